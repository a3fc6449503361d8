/*
 * Lets the user pick images, add a description and post them to an album. Selected image paths
 * build up in the shared static list Bimp.drr; the right action-bar button either creates a
 * default album first through submitAlbum, or goes straight to getTokenAndUploadImg. That method
 * fetches an upload token, and uploadImgToQiniu sends each prepared JPEG under a generated key
 * with the Qiniu UploadManager. When the counted completions reach the number of files, submitPic
 * posts the album id, keys and description. The chosen album comes back from
 * AlbumSelectListActivity through onActivityResult, and the static Constant flags tell the list
 * screens to reload.
 */
package com.seldavan.zhyqpark.activity.setting;

import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.welvenix.flduilibrary.simplehud.SimpleHUD;
import com.welvenix.flduilibrary.util.CommonUtil;
import com.welvenix.flduilibrary.util.DialogUtil;
import com.welvenix.flduilibrary.util.MyLog;
import com.welvenix.flduilibrary.view.NoScrollGridView;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.photoselector.model.PhotoModel;
import com.photoselector.ui.PhotoSelectorActivity;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UploadManager;
import com.seldavan.zhyqpark.Constant;
import com.seldavan.zhyqpark.MyApplication;
import com.seldavan.zhyqpark.R;
import com.seldavan.zhyqpark.adapter.AddImgGridAdapter;
import com.seldavan.zhyqpark.base.BaseActivity;
import com.seldavan.zhyqpark.bean.Useralbum;
import com.seldavan.zhyqpark.bean.ValidateEntity;
import com.seldavan.zhyqpark.utils.DataUtil;
import com.seldavan.zhyqpark.widget.picture.Bimp;
import com.seldavan.zhyqpark.widget.picture.FileUtils;
import com.seldavan.zhyqpark.widget.picture.PhotoActivity;
import com.seldavan.zhyqpark.widget.picture.PicListActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class AlbumPicPostActivity extends BaseActivity {
	@ViewInject(R.id.gridview)
	private NoScrollGridView gridview;
	private AddImgGridAdapter addImgGridAdapter;
	private BitmapUtils bitmapUtils;
	@ViewInject(R.id.et_input)
	private EditText et_input;
	@ViewInject(R.id.tv_post_album)
	private TextView tv_post_album;
	@ViewInject(R.id.rl_post_album)
	private RelativeLayout rl_post_album;
	InputMethodManager mInputMethodManager;
	/**
	 * Set from the album passed in, the album picked in AlbumSelectListActivity or the album made
	 * by submitAlbum; it is sent as-is in submitPic, so it stays null if none of these has
	 * supplied one.
	 */
	private String albumid;
	private Useralbum useralbum;
	@Override
	protected void onCreate(Bundle arg0) {
		setContentView(R.layout.activity_album_pic_post);
		super.onCreate(arg0);
		initView();
		initActionBar();
		setViewsValue();
	}

	@Override
	protected void initView() {
		ViewUtils.inject(this);
		mInputMethodManager =(InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
	}

	@Override
	protected void initActionBar() {
		super.initActionBar();
		setBack(false);
		barTitle.setText(R.string.add_pic);
		barRight.setText(getString(R.string.post));
		barRight.setOnClickListener(this);
	}


	@Override
	protected void setViewsValue() {
		// getExtras() must return a bundle; a missing "useralbum" entry only leaves useralbum
		// null, and setView then shows the default album label.
		useralbum = (Useralbum) getIntent().getExtras().getSerializable("useralbum");
		addImgGridAdapter = new AddImgGridAdapter(context);
		gridview.setAdapter(addImgGridAdapter);
		gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0,//The AdapterView where the click happened
					View arg1,//The view within the AdapterView that was clicked
					int arg2,//The position of the view in the adapter
					long arg3) {//The row id of the item that was clicked
				mInputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),InputMethodManager.HIDE_NOT_ALWAYS);
				// The cell at position Bimp.drr.size(), one past the last selected path, opens the
				// photo selector with request code 0. For example, with 3 paths position 3 opens
				// the selector, while positions 0–2 open PhotoActivity.
				if (arg2 == Bimp.drr.size()) {
					Intent intent= new Intent(context,PhotoSelectorActivity.class);
					startActivityForResult(intent, 0);
				} else {
					Intent intent = new Intent(context, PhotoActivity.class);
					startActivity(intent);
				}
			}
		});
		rl_post_album.setOnClickListener(this);
		setView();
	}
	/**
	 * With an album, shows its name and takes its id; without one, only the label changes and
	 * albumid keeps its previous value.
	 */
	private void setView(){
		if(useralbum!=null){
			tv_post_album.setText(useralbum.getAlbumname());
			albumid=useralbum.getAlbumid();
		} else{
			tv_post_album.setText(getString(R.string.default_album));
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Rebuilds the grid on every resume so that paths added to Bimp.drr while other screens
		// were open appear.
		if(addImgGridAdapter!=null)addImgGridAdapter.update();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
	}
	
	//创建新的相册
	public void submitAlbum(String albumname,String albumdesc){
		String createURL = "http://sns.album.example/sociality/app/sns/album/createAlbum.json";
		
		Map<String, String> map = new HashMap<String, String>();
		map.put("albumname", albumname);
		map.put("Userid", String.valueOf(MyApplication.userInfo.getUserid()));
		map.put("albumdesc", albumdesc);
		DataUtil.requestPost(context, createURL, Request.Method.POST,new DataUtil.OnRequestPostListener() {
					@Override
					public void onResponseFail(VolleyError error) {
						
					}

					@Override
					public void onResponseSuccess(String response) {
						SimpleHUD.dismiss();
						Constant.ALBUM_REFRESH=true;
						// The response wraps the created album in ValidateEntity; if its entity is
						// null, albumid keeps its old value and the upload still starts.
						ValidateEntity<Useralbum> validateEntity = gson.fromJson(response, new TypeToken<ValidateEntity<Useralbum>>(){}.getType());
						useralbum=validateEntity.getEntity();
						if(useralbum!=null) albumid = useralbum.getAlbumid();	
						getTokenAndUploadImg();
					}

					@Override
					public void noNetwork() {
						
					}
					
					@Override
					public void onResponseServerFail(String code, String serverMsg) {
						
					}
				},map);
	}
	
	
	/**
	 * Last step of the chain, called from the final upload callback. It sends the album id, user
	 * id, trimmed description and one "keys[n]" field per uploaded file.
	 */
	public void submitPic() {
		String imagedesc = et_input.getText().toString().trim();
		String createURL = "http://sns.album.example/sociality/app/sns/albumimage/createalbumimage.json";
		
		Map<String, String> map = new HashMap<String, String>();
		map.put("albumid",albumid);
		map.put("Userid", String.valueOf(MyApplication.userInfo.getUserid()));
		
		if(maps!=null&&maps.size()>0){
    		// Runs from 1 to size because uploadImgToQiniu stores keys under 1-based indexes. For
    		// example, two uploads give keys[1] and keys[2].
    		for(int i=1;i<=maps.size();i++){
    			map.put("keys["+i+"]", maps.get(i));
    			MyLog.i("keys"+i+" "+maps.get(i));
    		}
    	}
		map.put("imagedesc",imagedesc);
		MyLog.i("imagedesc "+imagedesc);
		DataUtil.requestPost(context, createURL, Request.Method.POST,
				new DataUtil.OnRequestPostListener() {

					@Override
					public void onResponseFail(VolleyError error) {
						CommonUtil.showToast(context, R.string.create_fail);
					}

					@Override
					public void onResponseSuccess(String response) {
						// On success both refresh flags are set so the album screens reload on
						// resume, and the shared selection is cleared before the activity closes.
						SimpleHUD.dismiss();
						CommonUtil.showToast(context, R.string.post_success);
						Constant.ALBUM_PICLIST_REFRESH=true;
						Constant.ALBUM_REFRESH=true;
						Bimp.cleanBitmapData();
						finish();
					}

					@Override
					public void noNetwork() {
						CommonUtil.showToast(context, R.string.network_error);
					}
					
					@Override
					public void onResponseServerFail(String code, String serverMsg) {
						CommonUtil.showToast(context, serverMsg);
					}
				},map);
	}
	
	@Override
	protected void onPressClick(View view) {
		switch(view.getId()){
		case R.id.ll_barleft:
			// With images selected, leaving asks for confirmation, and confirming calls
			// Bimp.cleanBitmapData before finishing. With none selected, it just closes.
			if(Bimp.drr.size()>0){
				DialogUtil.showSimpleDialog(context, getString(R.string.is_sure_exsit_release), new DialogUtil.DialogClickListener() {
					@Override
					public void onPositive() {
						Bimp.cleanBitmapData();
						hideKeyboard();
						AlbumPicPostActivity.this.finish();
					}
					
					@Override
					public void onNegative() {
						
					}
				});
			}
			else{
				hideKeyboard();
				finish();
			}
			break;
		case R.id.actionBar_right:
			// Posting needs at least one selected path. With no chosen album, a default-named
			// album with an empty description is created first, and its success callback starts
			// the upload.
			if(Bimp.drr.size()>0){
				if(useralbum!=null){
					getTokenAndUploadImg();
				}else{
					submitAlbum(getString(R.string.default_album),"");
				}
			}else{
				CommonUtil.showToast(context, "请选择图片");
			}
			break;
		case R.id.rl_post_album:
			Intent intent = new Intent(context, AlbumSelectListActivity.class);
			// Shares request code 0 with the photo selector; onActivityResult tells the two apart
			// by resultCode, not requestCode.
			startActivityForResult(intent, 0);
			break;
		}
	}
	
	 public   void   getTokenAndUploadImg(){
	    	// The HUD stays up through the whole chain. It is dismissed on an upload failure, when
	    	// no files are found, or in submitPic's success callback.
	    	SimpleHUD.showLoadingMessage(context, getString(R.string.submiting), true);
	    	String createURL = "http://sns.album.example/sociality/app/sns/common/getQiNiuToken.json";
			DataUtil.requestPost(context, createURL, Request.Method.POST,
					new DataUtil.OnRequestPostListener() {

						@Override
						public void onResponseFail(VolleyError error) {
							CommonUtil.showToast(context, R.string.network_error);
						}

						@Override
						public void onResponseSuccess(String response) {
							// parseCode yields "" when the server code is not "200", and that
							// empty token is still passed on to the upload.
							token=parseCode(response);
							MyLog.i("qiniu_token received");	
							uploadImgToQiniu(imageFile, token);
						}

						@Override
						public void noNetwork() {
							CommonUtil.showToast(context, R.string.network_error);
						}
							
						@Override
						public void onResponseServerFail(String code, String serverMsg) {
							CommonUtil.showToast(context, serverMsg);
						}
					});
	    	
	    }
	 protected String token;

	 /**
	  * Returns the "entity" string only when "code" equals "200". Any other code, or JSON that
	  * fails to parse, returns "".
	  */
	 public String parseCode(String json) {
			try {
				JSONObject get = new JSONObject(json);
				String result = get.getString("code");
				if ("200".equals(result)) {
					return get.getString("entity");
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}

			return "";
		}

	    /**
	     * Each selected path is mapped to FileUtils.SDPATH plus its base name plus ".JPEG", and
	     * only files that exist are kept. For example, ".../IMG_01.jpg" becomes SDPATH +
	     * "IMG_01.JPEG"; a path without "/" or "." makes substring throw.
	     */
	    public  void   uploadImgToQiniu(File  imageFile,String token){
			//原生SDK的上传
	    	uploadIndex=1;
	        List<String> list = new ArrayList<String>();
	        for (int i = 0; i < Bimp.drr.size(); i++) {
	            String Str = Bimp.drr.get(i).substring(Bimp.drr.get(i).lastIndexOf("/") + 1, Bimp.drr.get(i).lastIndexOf("."));
	            if (new File(FileUtils.SDPATH + Str + ".JPEG").isFile()) {
	                list.add(FileUtils.SDPATH + Str + ".JPEG");
	            }
	        }
	        // index is the number of uploads expected, and the completion callbacks count up to
	        // it. uploadIndex is reset to 1 at the start of every run.
	        final int index = list.size();
	        if (index == 0) {
	            SimpleHUD.dismiss();
	            CommonUtil.showToast(context, "图片上传失败");
	        }
	        // A fresh map per run, so keys from an earlier attempt are not sent again.
	        maps = new HashMap<>();
	        for (int i = 0; i < list.size(); i++) {
	            SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddHHmmsssss");
	            Log.i("qiniui:","qiniu i:"+i);
	            File data = new File(list.get(i));
	            // The key is "/user/<userid>/" plus a formatted timestamp plus the loop index. The
	            // index suffix keeps keys apart when files in one run share the same timestamp.
	            String key ="/user/" + MyApplication.userInfo.getUserid() + "/" + formatter.format(new Date())+i;
	            MyLog.i("qiniu data:"+data.getPath());
	            if (data.isFile()) {
	                UploadManager uploadManager = new UploadManager();
	                uploadManager.put(data, key, token,
	                		new UpCompletionHandler() {
							@Override
							public void complete(String key, ResponseInfo info, JSONObject response) {
								 MyLog.i("qiniu图片上传statusCode:"+info.statusCode);
				                 MyLog.i("qiniu图片上传error:"+info.error);
				                 MyLog.i("qiniu key:" + key + "'");	
								// A failed file dismisses the HUD and returns without counting, so
								// uploadIndex never reaches index and submitPic is not called for
								// this run.
								if (!info.isOK()) {
									SimpleHUD.dismiss();
									CommonUtil.showToast(context, "图片上传失败");
									return;
								}
								// Keys are numbered in the order completions arrive, not the order
								// of selection. When the count equals index, the temp directory is
								// deleted and submitPic posts the keys.
								maps.put(uploadIndex, key);
								MyLog.i("ds:"+uploadIndex+"--index:"+index);
								if(uploadIndex == index){
									FileUtils.deleteDir();
									submitPic();
                                }
								uploadIndex = uploadIndex + 1;
                            }
					}, null);
	            }
	        }
	    }
		/**
		 * Request codes 1–3 are the range that onActivityResult converts into a compressed image
		 * file.
		 */
		public static final String IMAGE_UNSPECIFIED = "image/*";
		/** 拍照，用于存储原图. */
		public static final int PHOTOHRAPH = 1;
		public static final int PHOTOZOOM = 2;
		public static final int PHOTORESOULT = 3;
		 /** 默认值. */
		public static final int NONE = 0;

		/**
		 * The MediaStore entry inserted for a camera capture; the camera app writes into it
		 * through EXTRA_OUTPUT.
		 */
		private static Uri photoUri;

		/**
		 * Used both as the MediaStore title and as the file name written in onActivityResult. The
		 * camera option makes it unique with the current time in milliseconds.
		 */
		private String temp = "temp.png";
		ArrayList<PhotoModel> selected;
		private File imageFile;
		 private int uploadIndex = 1;
		 private Map<Integer,String> maps = null;

		/**
		 * Shows a full-width dialog at the bottom of the screen. Camera starts a capture into a
		 * new MediaStore entry with PHOTOHRAPH, local opens PicListActivity without a result, and
		 * cancel only dismisses.
		 */
		private void onChoosePicDialog(){
			final Dialog dialog = new Dialog(context,R.style.ActionSheetDialogStyle);
			dialog.setContentView(R.layout.touxiang_dialog);
			
			Window dialogWindow = dialog.getWindow();  
	        WindowManager m = getWindowManager();  
	        m.getDefaultDisplay();  
	        WindowManager.LayoutParams p = dialogWindow.getAttributes(); // 获取对话框当前的参数值  
	        p.height = WindowManager.LayoutParams.WRAP_CONTENT;  
	        p.width = WindowManager.LayoutParams.MATCH_PARENT;  
	        dialogWindow.setGravity(Gravity.BOTTOM);  
	        dialogWindow.setAttributes(p);     //设置生效 
			dialog.findViewById(R.id.camera_photo).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);  
					temp = "temp" + System.currentTimeMillis() + ".png";
					ContentValues values = new ContentValues();
					values.put(MediaStore.Images.Media.TITLE,temp); 
					photoUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);  
					intent.putExtra(MediaStore.EXTRA_OUTPUT,photoUri);  
					startActivityForResult(intent, PHOTOHRAPH);  // 采用ForResult打开
					dialog.dismiss();
				}
			});
			dialog.findViewById(R.id.uploadLocalPhoto).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					Intent intent = new Intent(context, PicListActivity.class);
					startActivity(intent);
					dialog.dismiss();
				}
			});
			dialog.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					dialog.dismiss();
				}
			});
			dialog.show();
		}
		
		@Override
		protected void onActivityResult(int requestCode, int resultCode, Intent data) {
			super.onActivityResult(requestCode, resultCode, data);
			// With no result Intent, none of the branches below run.
			if (data == null)   return; 
			// For request codes 1–3, the image path is looked up and the image is reduced by
			// Bimp.revitionImageSize. It is then written as JPEG at quality 100 to the "zhyqpark"
			// folder on external storage under the current temp name and kept as imageFile.
			if (requestCode > 0 && requestCode < 4) {
				String imgPath = getimgPath(data);
				MyLog.e("getimgPath(data) : " + getimgPath(data));
				try {
					Bitmap bitmap=Bimp.revitionImageSize(imgPath);
					File filePath = new File(Environment.getExternalStorageDirectory(), "/zhyqpark");
					File file = new File(filePath.getAbsoluteFile(), "/" + temp);
					if (!filePath.exists()) {
						filePath.mkdir();
					}
					
					if (!file.exists()) {
						file.createNewFile();
					}
					FileOutputStream out = new FileOutputStream(file);
					// The stream is flushed and closed only when compress reports success.
					if (bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out)) {
						out.flush();
						out.close();
					}
					imageFile = file;
					MyLog.e("imageFile : "+imageFile.getAbsolutePath());
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			// Photos from the selector are added to Bimp.drr by original path without checking for
			// duplicates, and onResume then shows them in the grid.
			if(resultCode==Constant.SELECTOR_PIC_BACK){
				selected = (ArrayList<PhotoModel>) data.getSerializableExtra("photos");
				if(selected!=null&&selected.size()>0){
					for (PhotoModel photoModel : selected) {
						Bimp.drr.add(photoModel.getOriginalPath());
					}
				}
			}
			// A picked album replaces the current one, and setView updates the label and albumid.
			if(resultCode==Constant.RESULT_BACK_ALBUM){
				useralbum=(Useralbum) data.getSerializableExtra("useralbum");
				setView();
			}
		}

		/**
		 * 查询图片的绝对路径
		 */
		public String getimgPath(Intent data) {
			// Queries the DATA column of the returned content URI with managedQuery, moves to the
			// first row and returns that file path; a URI with no rows or no such column fails
			// here.
			String[] proj = { MediaStore.Images.Media.DATA };
			Cursor cursor = managedQuery(data.getData(), proj, null, null, null);

			int photocolumn = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
			cursor.moveToFirst();

			return cursor.getString(photocolumn);
		}
}
