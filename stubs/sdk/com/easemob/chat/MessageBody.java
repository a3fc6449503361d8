// Replacement for the EaseMob 2.x chat SDK (com.easemob.*), which keeps the chat server's state in the
// process: the content of an EMMessage (TextMessageBody or FileMessageBody).
package com.easemob.chat;

public abstract class MessageBody {
}
