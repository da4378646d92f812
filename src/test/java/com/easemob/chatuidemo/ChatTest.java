package com.easemob.chatuidemo;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMConversation;
import com.easemob.chatuidemo.activity.AddContactActivity;
import com.easemob.chatuidemo.activity.ChatActivity;
import com.easemob.chatuidemo.activity.ChatAllHistoryView;
import com.easemob.chatuidemo.activity.NewFriendsMsgActivity;
import com.easemob.chatuidemo.adapter.ContactAdapter;
import com.easemob.chatuidemo.db.UserDao;
import com.easemob.chatuidemo.domain.User;
import com.easemob.chatuidemo.widget.Sidebar;
import com.lx.app.util.ChatUtil;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ChatTest {
    private Application app;

    @Before
    public void setUp() throws Exception {
        // ChatLogin keeps the first context it gets; each test has a new application
        Field instance = ChatLogin.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        app = RuntimeEnvironment.getApplication();
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    @Test
    public void twoMessagesSentFromChatScreenLeaveTheLastOneShownInHistory() {
        ChatUtil.getInstance().init(app);
        ChatLogin.getInstance(app).login("u100");
        assertTrue(ChatUtil.connected);

        Intent intent = new Intent(app, ChatActivity.class).putExtra("userId", "u200").putExtra("nickname", "小王");
        ChatActivity chat = Robolectric.buildActivity(ChatActivity.class, intent).setup().get();
        assertEquals("小王", text(chat.getWindow().getDecorView(), R.id.name));
        EditText input = (EditText) chat.findViewById(R.id.et_sendmessage);
        View send = chat.findViewById(R.id.btn_send);
        input.setText("你好");
        send.performClick();
        input.setText("   ");
        send.performClick();
        input.setText("明天见");
        send.performClick();

        EMConversation conversation = EMChatManager.getInstance().getConversation("u200");
        assertEquals(2, conversation.getAllMessages().size());
        assertEquals("明天见", conversation.getLastMessage().getText());
        assertEquals("", input.getText().toString());
        assertEquals(2, ((ListView) chat.findViewById(R.id.list)).getAdapter().getCount());

        ChatAllHistoryView history = new ChatAllHistoryView(chat, null);
        history.refresh();
        ListView list = (ListView) history.findViewById(R.id.list);
        assertEquals(1, list.getAdapter().getCount());
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("u200", text(row, R.id.name));
        assertEquals("明天见", text(row, R.id.message));
        list.performItemClick(row, 0, 0);
        Intent opened = shadowOf(chat).getNextStartedActivity();
        assertEquals(ChatActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("u200", opened.getStringExtra("userId"));
    }

    @Test
    public void acceptedFriendRequestMakesBothUsersContacts() {
        new ChatInviteUtil(app).addInvite();
        ChatLogin chatLogin = ChatLogin.getInstance(app);
        chatLogin.login("u300");
        AddContactActivity add = Robolectric.buildActivity(AddContactActivity.class).setup().get();
        ((EditText) add.findViewById(R.id.edit_note)).setText("u400");
        add.findViewById(R.id.search).performClick();
        assertTrue(add.isFinishing());

        chatLogin.login("u400");
        assertEquals(1, chatLogin.getContactList().get("item_new_friends").getUnreadMsgCount());
        NewFriendsMsgActivity requests = Robolectric.buildActivity(NewFriendsMsgActivity.class).setup().get();
        ListView list = (ListView) requests.findViewById(R.id.list);
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("u300", text(row, R.id.name));
        row.findViewById(R.id.user_state).performClick();
        assertEquals(0, list.getAdapter().getCount());
        assertTrue(chatLogin.getContactList().containsKey("u300"));
        assertTrue(new UserDao(app).getContactList().containsKey("u300"));

        chatLogin.login("u300");
        assertTrue(chatLogin.getContactList().containsKey("u400"));
    }

    @Test
    public void contactListShowsEachInitialOnceAndIndexesItForTheSidebar() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        User newFriends = new User("item_new_friends");
        newFriends.setNick("申请与通知");
        newFriends.setHeader("");
        newFriends.setUnreadMsgCount(2);
        List<User> users = new ArrayList<User>(Arrays.asList(newFriends, user("123", "#"), user("a1", "A"), user("ab", "A")));
        ContactAdapter adapter = new ContactAdapter(activity, R.layout.row_contact, users, new Sidebar(activity, null));
        ListView list = new ListView(activity);

        assertArrayEquals(new Object[]{"A", "#"}, adapter.getSections());
        assertEquals(2, adapter.getPositionForSection(0));
        View first = adapter.getView(0, null, list);
        assertEquals("申请与通知", text(first, R.id.name));
        assertEquals("2", text(first, R.id.unread_msg_number));
        assertEquals(View.VISIBLE, adapter.getView(2, null, list).findViewById(R.id.header).getVisibility());
        assertEquals(View.GONE, adapter.getView(3, null, list).findViewById(R.id.header).getVisibility());
    }

    private static User user(String username, String header) {
        User user = new User(username);
        user.setHeader(header);
        return user;
    }
}
