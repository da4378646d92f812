/*
 * Sends a friend request to the typed user name after rejecting empty input and names already in
 * the contact map. Nothing is added to the local contact map here.
 */
package com.easemob.chatuidemo.activity;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.easemob.chat.EMContactManager;
import com.easemob.chatuidemo.ChatLogin;
import com.easemob.chatuidemo.R;
import com.easemob.exceptions.EaseMobException;

/**
 * 添加好友：向输入的用户发送好友申请
 */
public class AddContactActivity extends Activity {
    private EditText editText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_contact);
        editText = (EditText) findViewById(R.id.edit_note);
        findViewById(R.id.search).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addContact(editText.getText().toString().trim());
            }
        });
    }

    private void addContact(String username) {
        if (TextUtils.isEmpty(username)) {
            Toast.makeText(this, "请输入用户名", Toast.LENGTH_SHORT).show();
            return;
        }
        // The contact map includes the request-and-notification entry, so typing its name is also
        // rejected as an existing friend.
        if (ChatLogin.getInstance(this).getContactList().containsKey(username)) {
            Toast.makeText(this, "此用户已是你的好友", Toast.LENGTH_SHORT).show();
            return;
        }
        try {
            // Every request carries the same fixed reason text.
            EMContactManager.getInstance().addContact(username, "加个好友呗");
            Toast.makeText(this, "发送请求成功，等待对方验证", Toast.LENGTH_SHORT).show();
            // The screen closes only on success; on failure the typed name stays for another try.
            finish();
        } catch (EaseMobException e) {
            Toast.makeText(this, "请求添加好友失败: " + e.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }
}
