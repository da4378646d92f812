package com.lx.app.util;

import android.content.Context;

import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMConnectionListener;

/**
 * 聊天服务的连接状态
 */
public class ChatUtil {
	/** 已登录聊天服务时为true */
	public static boolean connected = false;
	private static ChatUtil instance;

	public static ChatUtil getInstance() {
		if (instance == null) {
			instance = new ChatUtil();
		}
		return instance;
	}

	/**
	 * 启动时调用：登录聊天服务成功后记下已连接
	 */
	public void init(Context context) {
		EMChatManager.getInstance().addConnectionListener(new EMConnectionListener() {
			@Override
			public void onConnected() {
				connected = true;
			}
		});
	}
}
