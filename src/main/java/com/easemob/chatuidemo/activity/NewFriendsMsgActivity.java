/*
 * Lists pending friend requests for the stored chat user name and lets each one be accepted. It
 * works on the live per-user map from ChatInviteUtil plus a copied list of requester names that
 * fixes the row order. Accepting a request on the server removes it from both and adds the
 * requester to ChatLogin's contacts.
 */
package com.easemob.chatuidemo.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.easemob.chat.EMContactManager;
import com.easemob.chatuidemo.ChatInviteUtil;
import com.easemob.chatuidemo.ChatLogin;
import com.easemob.chatuidemo.R;
import com.easemob.exceptions.EaseMobException;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 申请与通知：收到的好友申请，同意后成为联系人
 */
public class NewFriendsMsgActivity extends Activity {
    private Map<String, String> invites;
    private List<String> requesters;
    private InviteAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_friends_msg);
        // The same map object that ChatInviteUtil's listener writes to, so removals here also
        // clear the stored request.
        invites = ChatInviteUtil.getInvites(ChatLogin.getInstance(this).getUserName());
        // A snapshot in arrival order; requests received while this screen is open are not listed
        // until it is recreated.
        requesters = new ArrayList<String>(invites.keySet());
        adapter = new InviteAdapter();
        ((ListView) findViewById(R.id.list)).setAdapter(adapter);
    }

    private void acceptInvitation(String username) {
        try {
            EMContactManager.getInstance().acceptInvitation(username);
        } catch (EaseMobException e) {
            // On failure nothing changes, so the row stays and can be tried again.
            Toast.makeText(this, "同意失败: " + e.getMessage(), Toast.LENGTH_SHORT).show();
            return;
        }
        // Local state changes only after the server accepted; removing from both structures keeps
        // getCount and the reason lookup consistent.
        invites.remove(username);
        requesters.remove(username);
        // Also writes the new contact to the local database.
        ChatLogin.getInstance(this).addContact(username);
        adapter.notifyDataSetChanged();
        Toast.makeText(this, "已同意", Toast.LENGTH_SHORT).show();
    }

    private class InviteAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return requesters.size();
        }

        @Override
        public String getItem(int position) {
            return requesters.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.row_invite_msg, parent, false);
            }
            // Final so the click listener below can capture it.
            final String username = getItem(position);
            ((TextView) convertView.findViewById(R.id.name)).setText(username);
            ((TextView) convertView.findViewById(R.id.message)).setText(invites.get(username));
            // Set again on each bind because a recycled row would otherwise accept the requester
            // it showed earlier.
            convertView.findViewById(R.id.user_state).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    acceptInvitation(username);
                }
            });
            return convertView;
        }
    }
}
