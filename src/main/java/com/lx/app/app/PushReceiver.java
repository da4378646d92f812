/*
 * Saves each JPush custom message as a Message row through MessageDb.
 */
package com.lx.app.app;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import cn.jpush.android.api.JPushInterface;

import com.lx.app.db.MessageDb;
import com.lx.app.model.Message;

/**
 * 极光推送的自定义消息：保存为系统消息（标题、内容、附加字段），在系统消息页面列出
 */
public class PushReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		// Other broadcast actions delivered to this receiver fall through with nothing saved.
		if (JPushInterface.ACTION_MESSAGE_RECEIVED.equals(intent.getAction())) {
			Message message = new Message();
			message.setTitle(intent.getStringExtra(JPushInterface.EXTRA_TITLE));
			message.setMsg(intent.getStringExtra(JPushInterface.EXTRA_MESSAGE));
			// getStringExtra returns null for a missing extra, so that field is stored as null.
			message.setExtras(intent.getStringExtra(JPushInterface.EXTRA_EXTRA));
			new MessageDb(context).insert(message);
		}
	}
}
