/*
 * Logs the member into the chat service and owns the in-memory contact map shared across screens.
 * login stores the user name, and on success it replaces both the locally saved contacts and the
 * in-memory map. getContactList falls back to the saved list when no login has completed. Every
 * map it publishes also contains the request-and-notification pseudo-contact, which ChatInviteUtil
 * and ContactAdapter look up by the same name.
 */
package com.easemob.chatuidemo;

import android.content.Context;

import com.easemob.chat.EMCallBack;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMContactManager;
import com.easemob.chatuidemo.db.UserDao;
import com.easemob.chatuidemo.domain.User;
import com.easemob.exceptions.EaseMobException;
import com.lx.app.util.MyLog;
import com.lx.app.util.PreferencesConfig;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 登录聊天服务（用户名为会员id），并保管联系人列表
 */
public class ChatLogin {
    private static final String CHAT_USER_NAME = "chatUserName";
    private static final String NEW_FRIENDS_USERNAME = "item_new_friends";
    private static ChatLogin instance;

    private Context context;
    private Map<String, User> contactList;

    private ChatLogin(Context context) {
        // Keeping the application context stops the process-wide singleton from holding on to
        // whichever activity first asked for it.
        this.context = context.getApplicationContext();
    }

    public static synchronized ChatLogin getInstance(Context context) {
        if (instance == null) {
            instance = new ChatLogin(context);
        }
        return instance;
    }

    /**
     * 登录聊天服务，成功后从聊天服务取联系人列表并保存到本地
     */
    public void login(final String userName) {
        // Saved before the login attempt, so getUserName returns this name even if the login then
        // fails.
        new PreferencesConfig(context).setString(CHAT_USER_NAME, userName);
        EMChatManager.getInstance().login(userName, new EMCallBack() {
            @Override
            public void onSuccess() {
                Map<String, User> users = new HashMap<String, User>();
                try {
                    for (String username : EMContactManager.getInstance().getContactUserNames()) {
                        users.put(username, newContact(username));
                    }
                } catch (EaseMobException e) {
                    MyLog.e("取聊天联系人失败: " + e.getMessage());
                    // Returning here skips the save, so both the stored list and contactList stay
                    // as they were.
                    return;
                }
                // The pseudo-contact is added only after saving, so it is never written to the
                // database.
                new UserDao(context).saveContactList(new ArrayList<User>(users.values()));
                addNewFriendsItem(users);
                // Assigned only once the map is complete, including the pseudo-contact.
                contactList = users;
            }

            @Override
            public void onError(int code, String message) {
                MyLog.e("登录聊天服务失败: " + message);
            }
        });
    }

    /**
     * 最近登录聊天服务的用户名（保存在本地）
     */
    public String getUserName() {
        return new PreferencesConfig(context).getString(CHAT_USER_NAME);
    }

    /**
     * 联系人（用户名 -> 联系人），总含“申请与通知”一项；未登录时为本地保存的列表
     */
    public Map<String, User> getContactList() {
        if (contactList == null) {
            Map<String, User> users = new UserDao(context).getContactList();
            for (User user : users.values()) {
                // The database keeps only user names, so headers are recomputed on every load.
                user.setHeader(header(user.getUsername()));
            }
            addNewFriendsItem(users);
            contactList = users;
        }
        return contactList;
    }

    /**
     * 新加一个联系人（内存和本地）
     */
    public void addContact(String username) {
        User user = newContact(username);
        // Goes through getContactList so the saved list is loaded first if no login has completed.
        getContactList().put(username, user);
        new UserDao(context).saveContact(user);
    }

    private User newContact(String username) {
        User user = new User(username);
        user.setHeader(header(username));
        return user;
    }

    /** 用户名首字母（大写），不是字母时为 "#" */
    private String header(String username) {
        // The user name must be non-empty, as charAt(0) throws otherwise; "alice" gives "A", "7up"
        // gives "#", and a non-ASCII letter such as "é" upper-cases to a character outside A-Z and
        // also gives "#".
        char first = Character.toUpperCase(username.charAt(0));
        return first >= 'A' && first <= 'Z' ? String.valueOf(first) : "#";
    }

    private void addNewFriendsItem(Map<String, User> users) {
        User newFriends = new User(NEW_FRIENDS_USERNAME);
        newFriends.setNick("申请与通知");
        // An empty header keeps this entry out of the section index and gives it no group heading
        // in ContactAdapter.
        newFriends.setHeader("");
        // A real contact with this exact user name would be replaced.
        users.put(NEW_FRIENDS_USERNAME, newFriends);
    }
}
