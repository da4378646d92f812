package com.easemob.chatuidemo;

/**
 * A contact's details from the chat user service (imUserInfoAction), kept in contact.db (table
 * UserDetail) keyed by id, which is set to the contact's chat user name, userInfoId.
 */
public class UserDetail {

    private String id;
    private String userInfoId;
    private String nick;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getUserInfoId() {
        return userInfoId;
    }

    public String getNick() {
        return nick;
    }
}
