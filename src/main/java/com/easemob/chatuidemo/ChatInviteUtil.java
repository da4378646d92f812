/*
 * Records friend requests received while a chat user is logged in and raises the unread count on
 * the contact list's request-and-notification entry. addInvite installs the contact listener, and
 * each invite is then stored through getInvites, which creates the per-user map on first use.
 * NewFriendsMsgActivity later reads and removes entries from that same static map.
 */
package com.easemob.chatuidemo;

import android.content.Context;

import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMContactListener;
import com.easemob.chat.EMContactManager;
import com.easemob.chatuidemo.domain.User;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 接收好友申请：记下申请，并在“申请与通知”上加未读数
 */
public class ChatInviteUtil {
    /** 聊天用户 -> (申请人 -> 理由)，按收到的顺序 */
    private static final Map<String, Map<String, String>> invites = new HashMap<String, Map<String, String>>();
    /**
     * Used only to reach the ChatLogin singleton when an invite arrives.
     */
    private Context context;

    public ChatInviteUtil(Context context) {
        this.context = context;
    }

    /**
     * 开始接收好友申请
     */
    public void addInvite() {
        EMContactManager.getInstance().setContactListener(new EMContactListener() {
            @Override
            public void onContactInvited(String username, String reason) {
                // A repeated request from the same requester overwrites the reason but keeps its
                // first position in the LinkedHashMap, while the unread count below still rises.
                getInvites(EMChatManager.getInstance().getCurrentUser()).put(username, reason);
                // getContactList always contains this entry, since both of its loading paths add
                // it.
                User newFriends = ChatLogin.getInstance(context).getContactList().get("item_new_friends");
                newFriends.setUnreadMsgCount(newFriends.getUnreadMsgCount() + 1);
            }
        });
    }

    /**
     * 该用户收到、还没有同意的好友申请（申请人 -> 理由）
     */
    public static synchronized Map<String, String> getInvites(String username) {
        Map<String, String> received = invites.get(username);
        if (received == null) {
            received = new LinkedHashMap<String, String>();
            invites.put(username, received);
        }
        return received;
    }
}
