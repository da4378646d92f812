/*
 * Holds one chat contact: the user name fixed at construction plus a mutable nick, group header
 * and unread count. UserDao stores only the name.
 */
package com.easemob.chatuidemo.domain;

/**
 * 聊天联系人
 */
public class User {
    private String username;
    private String nick;
    /** 分组首字母，"#" 为非字母 */
    private String header;
    /**
     * Kept only in memory; ChatInviteUtil raises it on the pseudo-contact and ContactAdapter shows
     * it.
     */
    private int unreadMsgCount;

    public User(String username) {
        this.username = username;
    }

    public String getUsername() {
        return username;
    }

    public String getNick() {
        return nick;
    }

    public void setNick(String nick) {
        this.nick = nick;
    }

    public String getHeader() {
        return header;
    }

    public void setHeader(String header) {
        this.header = header;
    }

    public int getUnreadMsgCount() {
        return unreadMsgCount;
    }

    public void setUnreadMsgCount(int unreadMsgCount) {
        this.unreadMsgCount = unreadMsgCount;
    }
}
