/*
 * Shows and sends text messages for one conversation, identified by the user name in the "userId"
 * extra. The adapter reloads the conversation's full message list from the chat manager when the
 * screen opens and after each successful send. Opening the screen also clears that conversation's
 * unread count, which ChatAllHistoryView displays.
 */
package com.easemob.chatuidemo.activity;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMMessage;
import com.easemob.chatuidemo.R;
import com.easemob.exceptions.EaseMobException;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 聊天页面：与 extra "userId" 的用户的会话（标题为 "nickname"，没有时为 userId）
 */
public class ChatActivity extends Activity {
    private String toChatUsername;
    private ListView listView;
    private EditText mEditTextContent;
    private MessageAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat);
        // Used as the conversation key for loading, sending and clearing unread messages.
        toChatUsername = getIntent().getStringExtra("userId");
        String nickname = getIntent().getStringExtra("nickname");
        ((TextView) findViewById(R.id.name)).setText(TextUtils.isEmpty(nickname) ? toChatUsername : nickname);

        listView = (ListView) findViewById(R.id.list);
        mEditTextContent = (EditText) findViewById(R.id.et_sendmessage);
        adapter = new MessageAdapter();
        listView.setAdapter(adapter);
        adapter.refresh();
        // Marks the conversation read as soon as it is opened, so the history list shows no unread
        // badge for it.
        EMChatManager.getInstance().getConversation(toChatUsername).resetUnreadMsgCount();

        findViewById(R.id.btn_send).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendText(mEditTextContent.getText().toString());
            }
        });
    }

    /**
     * 发送文字消息，空白不发
     */
    private void sendText(String content) {
        // Only whitespace is rejected; a message with surrounding spaces is sent as typed,
        // untrimmed.
        if (content.trim().length() == 0) {
            return;
        }
        EMMessage message = EMMessage.createTxtSendMessage(content, toChatUsername);
        try {
            EMChatManager.getInstance().sendMessage(message);
        } catch (EaseMobException e) {
            Toast.makeText(this, R.string.send_fail, Toast.LENGTH_SHORT).show();
            // The input is kept when sending fails, so the text can be resent.
            return;
        }
        mEditTextContent.setText("");
        adapter.refresh();
        // Scrolls to the newest message, the last one in the reloaded list.
        listView.setSelection(adapter.getCount() - 1);
    }

    private class MessageAdapter extends BaseAdapter {
        private List<EMMessage> messages = new ArrayList<EMMessage>();
        /**
         * Renders times as month-day hour:minute, e.g. "03-07 14:05", in the device's default time
         * zone.
         */
        private SimpleDateFormat format = new SimpleDateFormat("MM-dd HH:mm");

        void refresh() {
            messages = EMChatManager.getInstance().getConversation(toChatUsername).getAllMessages();
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return messages.size();
        }

        @Override
        public EMMessage getItem(int position) {
            return messages.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public int getViewTypeCount() {
            // Two view types make the ListView recycle sent rows only for sent messages and
            // received rows only for received ones.
            return 2;
        }

        @Override
        public int getItemViewType(int position) {
            // SEND maps to 0; every other direction counts as received and maps to 1.
            return getItem(position).getDirect() == EMMessage.Direct.SEND ? 0 : 1;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            EMMessage message = getItem(position);
            // The layout is chosen by direction only when inflating; a recycled view already has
            // the right layout because of getItemViewType.
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(message.getDirect() == EMMessage.Direct.SEND
                        ? R.layout.row_sent_message : R.layout.row_received_message, parent, false);
            }
            ((TextView) convertView.findViewById(R.id.timestamp)).setText(format.format(new Date(message.getMsgTime())));
            ((TextView) convertView.findViewById(R.id.tv_chatcontent)).setText(message.getText());
            return convertView;
        }
    }
}
