/*
 * Lists the conversations that have at least one message, the newest last message first, and opens
 * ChatActivity for the one tapped. refresh reloads the stored user details and the conversations.
 * Names come from nickname, which prefers a stored detail's nick, then the contact's nick.
 * Otherwise it shows the user name and asks UserDetailUtil once for the details, which are saved
 * to the database and shown on the next redraw.
 */
package com.easemob.chatuidemo.activity;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMConversation;
import com.easemob.chat.EMMessage;
import com.easemob.chatuidemo.ChatLogin;
import com.easemob.chatuidemo.ContactListView;
import com.easemob.chatuidemo.R;
import com.easemob.chatuidemo.UserDetail;
import com.easemob.chatuidemo.UserDetailUtil;
import com.easemob.chatuidemo.domain.User;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.exception.DbException;
import com.lx.app.util.MyLog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * 会话历史列表：有消息的会话及其最后一条消息，最新的在前；点击进入聊天页面。
 * 对方的昵称取自本地保存的用户详情（与联系人列表同一数据库），没有时从服务器加载并保存
 */
public class ChatAllHistoryView extends LinearLayout {
    /**
     * Holds only conversations with a last message, so getView can read it without a null check.
     */
    private List<EMConversation> conversationList = new ArrayList<EMConversation>();
    private HistoryAdapter adapter;
    private DbUtils dbUtils;
    /**
     * Keyed by UserDetail id, which is the chat user name; entries are added or replaced on
     * refresh and never removed.
     */
    private HashMap<String, UserDetail> userDetailMap = new HashMap<String, UserDetail>();
    /** 已请求过详情的用户 */
    private Set<String> requested = new HashSet<String>();

    public ChatAllHistoryView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Inflated without attaching, then added with match-parent size so it fills this layout.
        View view = LayoutInflater.from(context).inflate(R.layout.fragment_conversation_history, this, false);
        addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        ListView listView = (ListView) view.findViewById(R.id.list);
        adapter = new HistoryAdapter();
        listView.setAdapter(adapter);
        // Opens the database named by ContactListView, which holds the UserDetail table read in
        // refresh.
        dbUtils = DbUtils.create(context, ContactListView.DB_NAME);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes conversationList directly, which is the same list the
                // adapter counts.
                String username = conversationList.get(position).getUserName();
                Intent intent = new Intent(getContext(), ChatActivity.class);
                intent.putExtra("userId", username);
                // This becomes ChatActivity's title, and it is the plain user name while no
                // details are known.
                intent.putExtra("nickname", nickname(username));
                getContext().startActivity(intent);
            }
        });
    }

    /**
     * 重新读取会话
     */
    public void refresh() {
        try {
            // A null result is treated as no stored details; a read error is only logged, and the
            // conversations are still loaded.
            List<UserDetail> details = dbUtils.findAll(UserDetail.class);
            if (details != null) {
                for (UserDetail detail : details) {
                    userDetailMap.put(detail.getId(), detail);
                }
            }
        } catch (DbException e) {
            MyLog.e("读取用户详情失败: " + e.getMessage());
        }
        // Cleared and rebuilt in place because the adapter and the click listener read this same
        // list.
        conversationList.clear();
        for (EMConversation conversation : EMChatManager.getInstance().getAllConversations().values()) {
            if (conversation.getLastMessage() != null) {
                conversationList.add(conversation);
            }
        }
        Collections.sort(conversationList, new Comparator<EMConversation>() {
            @Override
            public int compare(EMConversation lhs, EMConversation rhs) {
                // The arguments are reversed for descending order: last messages at times 100 and
                // 200 sort as 200, then 100.
                return Long.compare(rhs.getLastMessage().getMsgTime(), lhs.getLastMessage().getMsgTime());
            }
        });
        adapter.notifyDataSetChanged();
    }

    /** 对方的昵称；还不知道时为用户名，并从服务器加载详情 */
    private String nickname(String username) {
        UserDetail detail = userDetailMap.get(username);
        if (detail != null && !TextUtils.isEmpty(detail.getNick())) {
            return detail.getNick();
        }
        User user = ChatLogin.getInstance(getContext()).getContactList().get(username);
        if (user != null && !TextUtils.isEmpty(user.getNick())) {
            return user.getNick();
        }
        // add returns false when the name is already present, so each user name is requested at
        // most once per view, even if that request never answers.
        if (requested.add(username)) {
            UserDetailUtil.loadUserDetail(getContext(), username, new UserDetailUtil.UserDetailCallback() {
                @Override
                public void saveUserDetail(UserDetail userDetail) {
                    List<UserDetail> details = Collections.singletonList(userDetail);
                    try {
                        // Deleting first replaces any stored row with the same id instead of
                        // adding a duplicate.
                        dbUtils.deleteAll(details);
                        dbUtils.saveAll(details);
                    } catch (DbException e) {
                        MyLog.e("保存用户详情失败: " + e.getMessage());
                    }
                    // Updating the in-memory map and notifying makes the next getView call, and
                    // its nickname lookup, show the new nick.
                    userDetailMap.put(userDetail.getId(), userDetail);
                    adapter.notifyDataSetChanged();
                }
            });
        }
        return username;
    }

    private class HistoryAdapter extends BaseAdapter {
        private SimpleDateFormat format = new SimpleDateFormat("MM-dd HH:mm");

        @Override
        public int getCount() {
            return conversationList.size();
        }

        @Override
        public EMConversation getItem(int position) {
            return conversationList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.row_chat_history, parent, false);
            }
            // The name set below comes from nickname, which may start a detail request from inside
            // getView; the requested set keeps repeated redraws from repeating it.
            EMConversation conversation = getItem(position);
            EMMessage lastMessage = conversation.getLastMessage();
            ((TextView) convertView.findViewById(R.id.name)).setText(nickname(conversation.getUserName()));
            ((TextView) convertView.findViewById(R.id.message)).setText(lastMessage.getText());
            ((TextView) convertView.findViewById(R.id.time)).setText(format.format(new Date(lastMessage.getMsgTime())));
            TextView unreadView = (TextView) convertView.findViewById(R.id.unread_msg_number);
            int unread = conversation.getUnreadMsgCount();
            // A zero count hides the badge but keeps its space, since INVISIBLE still takes layout
            // room.
            if (unread > 0) {
                unreadView.setText(String.valueOf(unread));
                unreadView.setVisibility(View.VISIBLE);
            } else {
                unreadView.setVisibility(View.INVISIBLE);
            }
            return convertView;
        }
    }
}
