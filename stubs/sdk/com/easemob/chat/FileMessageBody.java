// Replacement for the EaseMob 2.x chat SDK (com.easemob.*), which keeps the chat server's state in the
// process: a file sent in a message. The sender makes it from a local file; sending "uploads" it by
// giving it a remote URL (the sender's file as a file: URL, readable by every device in the JVM) and a
// secret. The receiver's copy names a local path for EMChatManager.downloadFile to fill.
package com.easemob.chat;

import java.io.File;
import java.util.UUID;

import android.os.Parcel;
import android.os.Parcelable;

public class FileMessageBody extends MessageBody implements Parcelable {

	private String fileName;
	private String localUrl;
	private String remoteUrl;
	private String secret;

	public FileMessageBody(File file) {
		this.fileName = file.getName();
		this.localUrl = file.getAbsolutePath();
	}

	private FileMessageBody() {
	}

	public String getFileName() {
		return fileName;
	}

	public String getLocalUrl() {
		return localUrl;
	}

	public String getRemoteUrl() {
		return remoteUrl;
	}

	public String getSecret() {
		return secret;
	}

	/** Called while sending: fails when the local file is gone. */
	boolean upload() {
		File file = new File(localUrl);
		if (!file.isFile()) {
			return false;
		}
		remoteUrl = file.toURI().toString();
		secret = UUID.randomUUID().toString();
		return true;
	}

	/** The receiver's copy: the same remote file, to be downloaded under the SDK's folder for that user. */
	FileMessageBody copyForReceiver(String receiver) {
		FileMessageBody copy = new FileMessageBody();
		copy.fileName = fileName;
		copy.remoteUrl = remoteUrl;
		copy.secret = secret;
		File folder = new File(new File(System.getProperty("java.io.tmpdir"), "easemob"), receiver);
		copy.localUrl = new File(folder, fileName).getAbsolutePath();
		return copy;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(fileName);
		dest.writeString(localUrl);
		dest.writeString(remoteUrl);
		dest.writeString(secret);
	}

	public static final Parcelable.Creator<FileMessageBody> CREATOR = new Parcelable.Creator<FileMessageBody>() {
		@Override
		public FileMessageBody createFromParcel(Parcel source) {
			FileMessageBody body = new FileMessageBody();
			body.fileName = source.readString();
			body.localUrl = source.readString();
			body.remoteUrl = source.readString();
			body.secret = source.readString();
			return body;
		}

		@Override
		public FileMessageBody[] newArray(int size) {
			return new FileMessageBody[size];
		}
	};
}
