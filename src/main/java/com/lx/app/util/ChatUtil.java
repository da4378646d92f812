/*
 * Keeps a shared static flag of whether the chat service is connected, and logs the signed-in
 * member back in when connectivity changes. init registers a connection listener that sets and
 * clears the flag. It also registers a connectivity receiver that logs in with the member id as
 * text when the flag is false and a member is signed in.
 */
package com.lx.app.util;

import android.content.Context;
import android.content.IntentFilter;
import android.net.ConnectivityManager;

import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMConnectionListener;
import com.easemob.chatuidemo.ChatLogin;
import com.lx.app.app.MyApplication;
import com.lx.app.app.NetworkChangeReceiver;
import com.lx.app.model.Member;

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
	 * 启动时调用：登录聊天服务成功后记下已连接；有网络时（启动时及网络恢复时），已登录的会员还没有登录聊天服务就登录
	 */
	public void init(final Context context) {
		EMChatManager.getInstance().addConnectionListener(new EMConnectionListener() {
			@Override
			public void onConnected() {
				connected = true;
			}

			@Override
			public void onDisconnected(int error) {
				connected = false;
			}
		});
		// The receiver is registered on the context passed in and is not unregistered here. Each
		// call to init adds another listener and another receiver.
		context.registerReceiver(new NetworkChangeReceiver(new Runnable() {
			@Override
			public void run() {
				Member member = MyApplication.getInstance().getMember();
				// The flag stops a second login while already connected; with no signed-in member
				// there is no one to log in.
				if (!connected && member != null) {
					ChatLogin.getInstance(context).login(member.getMemberId().toString());
				}
			}
		}), new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
	}
}
