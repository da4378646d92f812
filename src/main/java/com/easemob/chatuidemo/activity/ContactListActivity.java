/*
 * Hosts a ContactListView created in code. It asks the view to reload when a child screen started
 * with ContactListView.REQUEST_ADD_FRIEND returns.
 */
package com.easemob.chatuidemo.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.ViewGroup;

import com.easemob.chatuidemo.ContactListView;
import com.easemob.chatuidemo.R;

/**
 * 通讯录页面
 */
public class ContactListActivity extends Activity {
    private ContactListView contactListView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contact_list);
        // Built in code and added to the container, so the activity keeps a reference for the
        // refresh below.
        contactListView = new ContactListView(this);
        ((ViewGroup) findViewById(R.id.chatHistoryFragment)).addView(contactListView);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 从申请与通知页面返回时重新读取联系人
        if (requestCode == ContactListView.REQUEST_ADD_FRIEND) {
            // Reloads on this request code whatever the result code is.
            contactListView.refresh();
        }
    }
}
