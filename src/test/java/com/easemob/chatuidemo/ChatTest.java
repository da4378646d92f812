/*
 * Robolectric tests of the chat features, driving real activities against StubServerRule. The
 * tests cover starting a chat from a guide page and finding it in the messages tab, sending,
 * accepting and deleting friend requests, and how the contact adapter groups users by initial.
 * Results that arrive asynchronously are awaited with server.await. setUp clears the ChatLogin
 * singleton, signs out and marks chat as disconnected. Inside a test, each step relies on the chat
 * state left by the step before it.
 */
package com.easemob.chatuidemo;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMContactManager;
import com.easemob.chat.EMConversation;
import com.easemob.chatuidemo.activity.AddContactActivity;
import com.easemob.chatuidemo.activity.ChatActivity;
import com.easemob.chatuidemo.activity.ContactListActivity;
import com.easemob.chatuidemo.activity.NewFriendsMsgActivity;
import com.easemob.chatuidemo.adapter.ContactAdapter;
import com.easemob.chatuidemo.db.UserDao;
import com.easemob.chatuidemo.domain.User;
import com.easemob.chatuidemo.widget.Sidebar;
import com.lx.app.activity.MainActivity;
import com.lx.app.testsupport.ShadowSdkSandboxActivityAuthority;
import com.lx.app.testsupport.StubServerRule;
import com.lx.app.testsupport.TestSignIn;
import com.lx.app.user.guide.activity.NewGuideDetailActivity;
import com.lx.app.util.ChatUtil;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowSdkSandboxActivityAuthority.class)
public class ChatTest {
    @Rule
    public StubServerRule server = new StubServerRule();

    private Application app;

    @Before
    public void setUp() throws Exception {
        // ChatLogin keeps the first context it gets; each test has a new application
        Field instance = ChatLogin.class.getDeclaredField("instance");
        // The field is private and static, so it is cleared through reflection.
        instance.setAccessible(true);
        instance.set(null, null);
        app = RuntimeEnvironment.getApplication();
        TestSignIn.out();
        ChatUtil.connected = false; // as at start: this app has not signed in to chat yet
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /** The names the list's rows show. */
    private static List<String> names(ListView list) {
        // Each row is built fresh with a null convertView, so the names reflect the adapter's
        // current data.
        List<String> names = new ArrayList<String>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            names.add(text(list.getAdapter().getView(i, null, list), R.id.name));
        }
        return names;
    }

    /** Long-presses the row and picks the item of the menu that opens. */
    private static void pickFromRowMenu(ListView list, int row, int item) {
        // The long-press listener is called directly with a null view, using the row as both
        // position and id. The menu is then found in the latest dialog shown.
        list.getOnItemLongClickListener().onItemLongClick(list, null, row, row);
        ListView menu = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.listView1);
        menu.performItemClick(null, item, item);
    }

    @Test
    public void memberChatsWithAGuideFromTheGuidePageAndFindsTheChatInTheMessagesTab() {
        TestSignIn.as(server, "13800000001");
        ChatLogin.getInstance(app).login("2");
        // With the member signed in to chat as user 2 and the connection marked down, the chat
        // button has to sign in to chat again as the member's own chat user.
        ChatUtil.connected = false; // another member used chat here, and the connection has dropped since
        // the guide page as the home list opens it
        Intent guidePage = new Intent(app, NewGuideDetailActivity.class).putExtra("type", "0").putExtra("guideId", 1);
        NewGuideDetailActivity page = Robolectric.buildActivity(NewGuideDetailActivity.class, guidePage).setup().get();
        // Waits for the guide's nickname to load before pressing the chat button.
        server.await(() -> "羊城阿珍".equals(text(page.getWindow().getDecorView(), com.lx.app.R.id.d_nickname_txt)));
        page.findViewById(com.lx.app.R.id.d_chat_btn_imageView).performClick();
        assertEquals("1", EMChatManager.getInstance().getCurrentUser()); // the chat button signed the member in to chat

        // The chat screen is built from the intent the guide page started.
        ChatActivity chat = Robolectric.buildActivity(ChatActivity.class, shadowOf(page).getNextStartedActivity()).setup().get();
        assertEquals("羊城阿珍", text(chat.getWindow().getDecorView(), R.id.name));
        // The test expects chat user 3 to be the guide's conversation.
        EMConversation conversation = EMChatManager.getInstance().getConversation("3");
        int before = conversation.getAllMessages().size();
        EditText input = (EditText) chat.findViewById(R.id.et_sendmessage);
        View send = chat.findViewById(R.id.btn_send);
        input.setText("你好");
        send.performClick();
        input.setText("   ");
        send.performClick();
        input.setText("明天见");
        send.performClick();
        // The whitespace-only message must not be sent: three presses add two messages, and the
        // input ends empty.
        assertEquals(before + 2, conversation.getAllMessages().size());
        assertEquals("", input.getText().toString());
        assertEquals(before + 2, ((ListView) chat.findViewById(R.id.list)).getAdapter().getCount());

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(com.lx.app.R.id.contacts).performClick();
        Activity tab = main.getLocalActivityManager().getCurrentActivity();
        ListView list = (ListView) tab.findViewById(com.lx.app.R.id.chatallhistoryview).findViewById(R.id.list);
        // Row 0 of the conversation list is expected to be this chat, showing its last message.
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("明天见", text(row, R.id.message));
        // the guide's nickname comes from the server and is kept for the next time
        server.await(() -> "羊城阿珍".equals(text(list.getAdapter().getView(0, null, list), R.id.name)));
        // Tapping the row must reopen the chat with the guide's user id and nickname as extras.
        list.performItemClick(row, 0, 0);
        Intent opened = shadowOf(main).getNextStartedActivity();
        assertEquals(ChatActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("3", opened.getStringExtra("userId"));
        assertEquals("羊城阿珍", opened.getStringExtra("nickname"));
    }

    /** The contact list as the messages tab's 联系人 opens it. */
    private ListView openContacts() {
        // Same path as a user: messages tab, then the contacts button, then the contact list
        // activity it starts.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(com.lx.app.R.id.contacts).performClick();
        main.getLocalActivityManager().getCurrentActivity().findViewById(com.lx.app.R.id.contactBtn).performClick();
        ContactListActivity contacts = Robolectric.buildActivity(ContactListActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        return (ListView) contacts.findViewById(R.id.list);
    }

    @Test
    public void seededFriendsAndAnAcceptedOneAreListedByNicknameAndADeletedOneStaysGone() {
        // member 5 and chat user 99 ask the visitor (chat user 1) to be friends, each on their own device
        ChatLogin chatLogin = ChatLogin.getInstance(app);
        // Each asker signs in to chat and sends a request to user 1, and the add screen finishes
        // after sending.
        for (String asker : new String[] {"5", "99"}) {
            chatLogin.login(asker);
            AddContactActivity add = Robolectric.buildActivity(AddContactActivity.class).setup().get();
            ((EditText) add.findViewById(R.id.edit_note)).setText("1");
            add.findViewById(R.id.search).performClick();
            assertTrue(add.isFinishing());
        }
        // the app starts with the visitor stored: with the network there it signs in to chat
        TestSignIn.as(server, "13800000001");
        ChatUtil.connected = false;
        // A connectivity broadcast is expected to make the app sign in to chat. Idling the main
        // looper runs the receivers before the assertions.
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("1", EMChatManager.getInstance().getCurrentUser());
        // Both requests count as unread on the new-friends item.
        assertEquals(2, chatLogin.getContactList().get("item_new_friends").getUnreadMsgCount());

        ListView list = openContacts(); // the seed's friends, by the initial of their nickname
        // The request entry comes first, followed by friends ordered by the initial of their
        // nickname.
        server.await(() -> names(list).equals(Arrays.asList("申请与通知", "老广阿强", "西湖边的周周", "羊城阿珍")));
        List<String> headers = new ArrayList<String>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            headers.add(((User) list.getAdapter().getItem(i)).getHeader());
        }
        // The request entry has an empty header, and each friend has its initial.
        assertEquals(Arrays.asList("", "L", "X", "Y"), headers);

        list.performItemClick(null, 0, 0); // 申请与通知
        NewFriendsMsgActivity requests = Robolectric.buildActivity(NewFriendsMsgActivity.class,
                shadowOf((Activity) list.getContext()).getNextStartedActivity()).setup().get();
        ListView asking = (ListView) requests.findViewById(R.id.list);
        assertEquals("5", text(asking.getAdapter().getView(0, null, asking), R.id.name));
        for (int i = 0; i < 2; i++) {
            asking.getAdapter().getView(0, null, asking).findViewById(R.id.user_state).performClick();
        }
        // The first row is accepted twice, and because the list updates after each accept, both
        // requests end up accepted.
        assertEquals(0, asking.getAdapter().getCount());
        // Accepting makes member 5 and user 1 contacts of each other.
        assertTrue(EMContactManager.getInstance().getContactsOf("5").contains("1"));

        ListView again = openContacts();
        // The accepted askers now appear. User 99, which has no nickname, is listed by its id.
        server.await(() -> names(again).equals(Arrays.asList("申请与通知", "99", "老广阿强", "鹏城小林", "西湖边的周周", "羊城阿珍")));
        // Deleting row 2 must shrink the list to 5 and remove user 4 from the local store.
        pickFromRowMenu(again, 2, 0); // 删除好友
        server.await(() -> again.getAdapter().getCount() == 5);
        assertFalse(new UserDao(app).getContactList().containsKey("4"));
        // the server knows no user 99: it refuses and the contact stays
        pickFromRowMenu(again, 1, 0);
        // The refusal is reported through a toast, and the row count stays at 5.
        server.await(() -> "用户不存在".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(5, again.getAdapter().getCount());

        // logged out and in again, the deleted friend stays gone
        TestSignIn.out();
        TestSignIn.as(server, "13800000001");
        chatLogin.login("1");
        ListView afterLogin = openContacts();
        // After signing in again, the deleted friend is still missing and user 99 is still listed.
        server.await(() -> names(afterLogin).equals(Arrays.asList("申请与通知", "99", "鹏城小林", "西湖边的周周", "羊城阿珍")));
    }

    @Test
    public void contactListShowsEachInitialOnceAndIndexesItForTheSidebar() {
        // A plain activity only hosts the views. The adapter and the sidebar are built directly,
        // without the server.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        User newFriends = new User("item_new_friends");
        newFriends.setNick("申请与通知");
        newFriends.setHeader("");
        newFriends.setUnreadMsgCount(2);
        List<User> users = new ArrayList<User>(Arrays.asList(newFriends, user("123", "#"), user("a1", "A"), user("ab", "A")));
        ContactAdapter adapter = new ContactAdapter(activity, R.layout.row_contact, users, new Sidebar(activity, null));
        ListView list = new ListView(activity);

        // Sections come out as "A" then "#" although the "#" row precedes the "A" rows. Section 0
        // maps to position 2, the first "A" row.
        assertArrayEquals(new Object[]{"A", "#"}, adapter.getSections());
        assertEquals(2, adapter.getPositionForSection(0));
        View first = adapter.getView(0, null, list);
        assertEquals("申请与通知", text(first, R.id.name));
        // The request entry shows its unread count.
        assertEquals("2", text(first, R.id.unread_msg_number));
        // The initial header is shown on the first row of each initial and hidden on repeats.
        assertEquals(View.VISIBLE, adapter.getView(2, null, list).findViewById(R.id.header).getVisibility());
        assertEquals(View.GONE, adapter.getView(3, null, list).findViewById(R.id.header).getVisibility());
    }

    private static User user(String username, String header) {
        User user = new User(username);
        user.setHeader(header);
        return user;
    }
}
