/*
 * Shows only the fixed fragment_groups layout; it reads no data and handles no input.
 */
package com.easemob.chatuidemo.activity;

import android.app.Activity;
import android.os.Bundle;

import com.easemob.chatuidemo.R;

/**
 * 群聊页面：本应用不建群，页面只说明没有群聊
 */
public class GroupsActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_groups);
    }
}
