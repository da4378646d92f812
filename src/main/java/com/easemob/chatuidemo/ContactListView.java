/*
 * Shows the signed-in user's contacts as a sorted list with a pinned new-friends entry, and lets
 * the user open chats, groups or friend requests, delete friends and blacklist them. Contact User
 * objects come from ChatLogin's shared contact map. Per-user detail records are cached in a local
 * DbUtils database and loaded into userDetailMap. getContactListMap uses them to set each
 * contact's nickname and index header, and getContactList then rebuilds and sorts contactList,
 * which the adapter displays. At construction the cached details are shown first; loadFriendList
 * then asks the server for fresh details, and FriendListHandler saves them, merges them into the
 * map and rebuilds the list. The context must be an Activity, because the listeners and the thread
 * hand-offs cast it.
 */
package com.easemob.chatuidemo;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMContactManager;
import com.easemob.chatuidemo.activity.AddContactActivity;
import com.easemob.chatuidemo.activity.ChatActivity;
import com.easemob.chatuidemo.activity.GroupsActivity;
import com.easemob.chatuidemo.activity.NewFriendsMsgActivity;
import com.easemob.chatuidemo.adapter.ContactAdapter;
import com.easemob.chatuidemo.db.UserDao;
import com.easemob.chatuidemo.domain.User;
import com.easemob.chatuidemo.widget.Sidebar;
import com.easemob.exceptions.EaseMobException;
import com.easemob.util.HanziToPinyin;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.exception.DbException;
import com.lx.app.util.http.HttpResponseHandler;
import com.lx.app.util.http.HttpUtil;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class ContactListView extends LinearLayout {
    private ContactAdapter adapter;
    /**
     * Rows the adapter shows: the new-friends entry first when present, then the other contacts
     * sorted by header. getContactList clears and refills this same list object rather than
     * replacing it.
     */
    private List<User> contactList;
    private ListView listView;
    private boolean hidden;
    private InputMethodManager inputMethodManager;
    private Sidebar sidebar;
    private Context context;
    /**
     * Request code passed with startActivityForResult when the new-friends page is opened.
     */
    public static final int REQUEST_ADD_FRIEND = 109;
    /**
     * Detail records keyed by userInfoId. They are filled from the local database and from the
     * server, are not cleared by this class, and are handed both to the adapter and to
     * getContactListMap.
     */
    private HashMap<String, UserDetail> userDetailMap = new HashMap<String, UserDetail>();
    /**
     * Set by initUserDetailMap, so that method must run before FriendListHandler writes server
     * results through this field.
     */
    private DbUtils dbUtils;
    /**
     * Non-final static: its value is read each time initUserDetailMap opens the database, so a
     * change affects later opens.
     */
    public static String DB_NAME = "contact.db";

    /**
     * Inflates the contact-list layout as a single full-size child, then wires everything up,
     * which includes sending a server request.
     */
    public ContactListView(Context context) {
        super(context);
        this.context = context;
        View contactView = LayoutInflater.from(context).inflate(
                R.layout.fragment_contact_list, null);
        LayoutParams params = new LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        addView(contactView, params);
        initView();
    }

    /**
     * 初始化组件
     */

    public void initView() {
        inputMethodManager = (InputMethodManager) context
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        listView = (ListView) findViewById(R.id.list);
        sidebar = (Sidebar) findViewById(R.id.sidebar);
        sidebar.setListView(listView);
        // contactList must exist before getContactList clears and fills it. The cached details are
        // loaded first so that the very first build already has nicknames and headers.
        contactList = new ArrayList<User>();
        initUserDetailMap();
        getContactList();
        adapter = new ContactAdapter(context, R.layout.row_contact,
                contactList, sidebar);
        adapter.setUserDetailMap(userDetailMap);
        // The adapter and dbUtils are both set before this request goes out, because its handler
        // rebuilds the list, writes to the database and notifies the adapter.
        loadFriendList();
        listView.setAdapter(adapter);

        // A long press on an ordinary contact offers delete or blacklist. Returning true consumes
        // the press, so the item click does not also fire.
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                final String userName = adapter.getItem(position)
                        .getUsername();
                String nickName = adapter.getItem(position)
                        .getNick();
                final User tobeDeleteUser = adapter.getItem(position);
                // 删除此联系人
                if (!"item_new_friends".equals(userName) && !"item_groups".equals(userName)) {
                    // Option index 0 deletes through the server; any other index blacklists the
                    // contact.
                    String[] strings = new String[]{"删除好友", "加入黑名单"};
                    // The title falls back to "admin" only when the nickname is null; an empty
                    // nickname is shown as it is.
                    new CustomDialog(context, nickName == null ? "admin" : nickName, strings, new CustomDialog.OnItemClickListener() {
                        @Override
                        public void onItemClick(int position) {
                            if (position == 0) {
                                String currentUser = EMChatManager.getInstance().getCurrentUser();
                                // Local data is removed only after the server confirms, in
                                // DeleteFriendHandler.
                                deleteFriend(currentUser, tobeDeleteUser);
                            }
                            // 删除此联系人
                            else {
                                // 移入黑名单
                                moveToBlacklist(userName);
                            }
                        }
                    }
                    ).show();
                }
                return true;
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String username = adapter.getItem(position).getUsername();

                if ("item_new_friends".equals(username)) {
                    // 进入申请与通知页面
                    User user = ChatLogin.getInstance(context).getContactList()
                            .get("item_new_friends");
                    // Resets the unread count on the entry held in ChatLogin's contact map, which
                    // is the same object the list row was built from.
                    user.setUnreadMsgCount(0);
                    ((Activity) context).startActivityForResult(new Intent((Activity) context, NewFriendsMsgActivity.class), REQUEST_ADD_FRIEND);
                }
                // 进入群聊列表
                else if ("item_groups".equals(username)) {
                    ((Activity) context).startActivity(new Intent((Activity) context, GroupsActivity.class));
                } else {
                    // demo中直接进入聊天页面，实际一般是进入用户详情页
                    ((Activity) context).startActivity(new Intent((Activity) context, ChatActivity.class).putExtra("userId",
                            adapter.getItem(position).getUsername()));
                }
            }

        });
        // Hides the soft keyboard when the list is touched while a view has focus and the window's
        // soft input mode is not set to hidden. Returning false lets the list still scroll and
        // handle clicks.
        listView.setOnTouchListener(new OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (((Activity) context).getWindow().getAttributes().softInputMode != WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN
                        && ((Activity) context).getCurrentFocus() != null)
                    inputMethodManager.hideSoftInputFromWindow(((Activity) context)
                            .getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                return false;
            }
        });

        // 点击进入添加联系人页面
        Button addContactView = (Button) findViewById(R.id.iv_new_contact);
        addContactView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                ((Activity) context).startActivity(new Intent((Activity) context, AddContactActivity.class));
            }
        });
        // The back button finishes the host Activity.
        findViewById(R.id.backBtn).setOnClickListener(new OnClickListener() {

            public void onClick(View arg0) {
                ((Activity) context).finish();
            }
        });
    }

    /**
     * Sends the current user id and the friend's username to the server; DeleteFriendHandler
     * decides from the reply whether anything is removed locally.
     */
    public void deleteFriend(String currentUserId, User tobeDeleteUser) {
        HashMap<String, Object> map = new HashMap<String, Object>();
        map.put("userId", currentUserId);
        String friendId = tobeDeleteUser.getUsername();
        map.put("friendId", friendId);
        HttpUtil.post(context, "http://im.app.example//app/appUserFriend!deleteFriend.do",
                map, new DeleteFriendHandler(tobeDeleteUser), "正在发送请求...");
    }

    /**
     * 删除联系人
     */
    public void deleteContact(final User tobeDeleteUser) {
        // The dialog cannot be closed by touching outside it; both the success and the failure
        // path dismiss it.
        final ProgressDialog pd = new ProgressDialog(context);
        pd.setMessage("正在删除...");
        pd.setCanceledOnTouchOutside(false);
        pd.show();
        new Thread(new Runnable() {
            public void run() {

                try {
                    // The contact is removed on the chat server first; if that throws, the
                    // database row and the shared map entry are left as they were.
                    EMContactManager.getInstance().deleteContact(tobeDeleteUser.getUsername());
                    // 删除db和内存中此用户的数据
                    UserDao dao = new UserDao(context);
                    dao.deleteContact(tobeDeleteUser.getUsername());
                    ChatLogin.getInstance(context).getContactList().remove(tobeDeleteUser.getUsername());
                    ((Activity) context).runOnUiThread(new Runnable() {
                        public void run() {
                            pd.dismiss();
                            adapter.remove(tobeDeleteUser);
                            adapter.notifyDataSetChanged();

                        }
                    });
                } catch (final Exception e) {
                    ((Activity) context).runOnUiThread(new Runnable() {
                        public void run() {
                            pd.dismiss();
                            Toast.makeText(context, "删除失败: " + e.getMessage(), Toast.LENGTH_LONG).show();
                        }
                    });

                }

            }
        }).start();

    }

    /**
     * 把user移入到黑名单
     */
    private void moveToBlacklist(final String username) {
        final ProgressDialog pd = new ProgressDialog(context);
        pd.setMessage("正在移入黑名单...");
        pd.setCanceledOnTouchOutside(false);
        pd.show();
        // The blacklist call blocks, so it runs on a new thread and posts its result back to the
        // UI thread.
        new Thread(new Runnable() {
            public void run() {

                try {
                    // 加入到黑名单
                    EMContactManager.getInstance().addUserToBlackList(username, true);
                    ((Activity) context).runOnUiThread(new Runnable() {
                        public void run() {
                            pd.dismiss();
                            Toast.makeText(context, "移入黑名单成功", Toast.LENGTH_SHORT).show();
                        }
                    });
                } catch (EaseMobException e) {
                    e.printStackTrace();
                    ((Activity) context).runOnUiThread(new Runnable() {
                        public void run() {
                            pd.dismiss();
                            Toast.makeText(context, "移入黑名单失败", Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            }
        }).start();

    }

    /**
     * Can be called from any thread, because the rebuild is posted to the UI thread.
     * getContactList runs before initUserDetailMap, so the rows use the details held before the
     * reload; freshly loaded rows take effect on the next rebuild.
     */
    public void refresh() {
        try {
            ((Activity) context).runOnUiThread(new Runnable() {
                public void run() {
                    getContactList();
                    initUserDetailMap();
                    adapter.notifyDataSetChanged();
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }
    }



    /**
     * Applies the cached details to ChatLogin's contacts, then drops the two special entries and
     * null users, sorts by header and puts the new-friends entry first. Example: headers "B", "#",
     * "A" sort to "#", "A", "B", since '#' orders before letters. Collections.sort is stable, so
     * contacts with equal headers keep the map's iteration order. The groups entry is never added
     * by this method.
     */
    private void getContactList() {
        contactList.clear();
        Collection<UserDetail> values = userDetailMap.values();
        Map<String, User> users = getContactListMap(values);
        if (users != null) {
            Iterator<Map.Entry<String, User>> iterator = users.entrySet()
                    .iterator();
            while (iterator.hasNext()) {
                Map.Entry<String, User> entry = iterator.next();
                if (!entry.getKey().equals("item_new_friends")
                        && !entry.getKey().equals("item_groups")) {
                    User user = entry.getValue();
                    if (user != null){
                        contactList.add(user);
                    }
                }
            }
            // 排序
            Collections.sort(contactList, new Comparator<User>() {
                @Override
                public int compare(User lhs, User rhs) {
                    return lhs.getHeader().compareTo(rhs.getHeader());
                }
            });
            User newFriends = users.get("item_new_friends");
            if (newFriends != null) {
                contactList.add(0, newFriends);
            }

        }
    }

    /**
     * Opens the detail database and merges every stored row into userDetailMap by userInfoId.
     * Existing entries are overwritten, not removed, and a later row with the same id wins. On
     * DbException the map keeps what it already had.
     */
    private void initUserDetailMap() {
        dbUtils = DbUtils.create(context, DB_NAME);
        try {
            List<UserDetail> userDetailList = dbUtils.findAll(UserDetail.class);
            if (userDetailList != null) {
                for (UserDetail userDetail : userDetailList) {
                    userDetailMap.put(userDetail.getUserInfoId(), userDetail);
                }
            }
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    /**
     * Asks the server for the detail records of the current user's friends; FriendListHandler
     * processes the reply.
     */
    private void loadFriendList() {
        HashMap<String, Object> map = new HashMap<String, Object>();
        try {
            String currentUser = EMChatManager.getInstance().getCurrentUser();
            map.put("userIds", currentUser);
        } catch (Exception e) {
            // 聊天服务不可用时使用本地保存的用户名
            String user = ChatLogin.getInstance(context).getUserName();
            map.put("userIds", user);
        }
        HttpUtil.post(context, "http://www.app.example//im/imUserInfoAction!list.do",
                map, new FriendListHandler());
    }


    /**
     * Carries the contact chosen for deletion through to the server reply.
     */
    private class DeleteFriendHandler implements HttpResponseHandler {
        private User tobeDeleteUser;

        public DeleteFriendHandler(User tobeDeleteUser) {
            this.tobeDeleteUser = tobeDeleteUser;
        }

        @Override
        public void onSuccess(String content) throws Exception {
            JSONObject object = new JSONObject(content);
            // optInt returns 0 when status is missing or not a number, so such a reply takes the
            // success branch. optString gives an empty string for a missing errMsg.
            int status = object.optInt("status");
            String errMsg = object.optString("errMsg");
            switch (status) {
                case 0:
                    // 删除db和内存中此用户的数据
                    UserDao dao = new UserDao(context);
                    dao.deleteContact(tobeDeleteUser.getUsername());
                    Map<String, User> contactList = ChatLogin.getInstance(context).getContactList();
                    contactList.remove(tobeDeleteUser.getUsername());
                    // The database row, the shared map entry and the adapter row are all removed,
                    // so the contact also stays gone after the next getContactList rebuild.
                    adapter.remove(tobeDeleteUser);
                    adapter.notifyDataSetChanged();
                    break;
                case -1:
                    Toast.makeText(context, R.string.system_error, Toast.LENGTH_LONG).show();
                    break;
                default:
                    Toast.makeText(context, errMsg, Toast.LENGTH_SHORT).show();
                    break;
            }
        }

        @Override
        public void onFailure(Throwable error) {
            // The request failed: nothing is removed locally.
            Toast.makeText(context, "删除好友失败", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Applies the server's friend detail list: it stores the records, merges them into
     * userDetailMap and rebuilds the rows.
     */
    private class FriendListHandler implements HttpResponseHandler {
        @Override
        public void onSuccess(String content) throws Exception {
            Log.e("mytag", "loadFriendList       success");
            JSONObject object = new JSONObject(content);
            int status = object.optInt("status");
            String errMsg = object.optString("errMsg");
            switch (status) {
                case 0:
                    // getString throws if result is absent, and onSuccess passes that exception on
                    // to its caller.
                    String resultString = object.getString("result");
                    Gson gson = JsonUtil.getGson();
                    Type type = new TypeToken<List<UserDetail>>() {
                    }.getType();
                    final List<UserDetail> userDetails = gson.fromJson(resultString, type);
                    if (userDetails != null) {
                        for (UserDetail userDetail : userDetails) {
                            // id is set to userInfoId so the stored row, the map key and the
                            // lookup in getContactListMap all use one identifier.
                            userDetail.setId(userDetail.getUserInfoId());
                        }
                        // Deleting these records before saving replaces older stored copies of the
                        // same ids. Stored rows for friends missing from this reply are kept.
                        dbUtils.deleteAll(userDetails);
                        dbUtils.saveAll(userDetails);
                        for (UserDetail userDetail : userDetails) {
                            userDetailMap.put(userDetail.getUserInfoId(), userDetail);
                        }
                    }
                    // The rows are rebuilt only when at least one detail is known; with an empty
                    // map nothing changes.
                    if (userDetailMap.size() != 0) {
                        getContactList();
                        adapter.setUserDetailMap(userDetailMap);
                        adapter.notifyDataSetChanged();
                    }
                    break;
                case -1:
                    Toast.makeText(context, R.string.system_error, Toast.LENGTH_LONG).show();
                    break;
                default:
                    Toast.makeText(context, errMsg, Toast.LENGTH_SHORT).show();
                    break;
            }
        }

        @Override
        public void onFailure(Throwable error) {
            // Shows a generic toast only if HttpUtil has not already shown one for this error.
            if (!HttpUtil.hasShowErrorToast(error)) {
                Toast.makeText(context, "查询失败", Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * 用详情中的昵称更新联系人,并设置其分组首字母
     */
    public Map<String, User> getContactListMap(Collection<UserDetail> userDetails) {
        // Works in place on ChatLogin's shared contact map and returns that same map, so the
        // nickname and header changes are visible to everything else that holds it.
        Map<String, User> contactListMap = ChatLogin.getInstance(context).getContactList();
        for (UserDetail userDetail : userDetails) {
            // Details are matched to contacts by id, which is set to userInfoId. A detail with no
            // matching contact is skipped.
            String username = userDetail.getId();
            User user = contactListMap.get(username);
            if (user != null) {
                // The nickname is overwritten even when the detail's nickname is empty; in that
                // case the header comes from the username.
                user.setNick(userDetail.getNick());
                String header = "";
                if (!TextUtils.isEmpty(user.getNick())) {
                    header = user.getNick();
                } else {
                    header = user.getUsername();
                }
                // Special entries get an empty header, and a leading digit gives "#" (for example,
                // nick "8ball" gives "#"). Otherwise the first character goes through
                // HanziToPinyin, and the first letter of the first token's target, uppercased,
                // becomes the header.
                if (username.equals("item_new_friends")
                        || username.equals("item_groups")) {
                    user.setHeader("");
                } else if (Character.isDigit(header.charAt(0))) {
                    user.setHeader("#");
                } else {
                    user.setHeader(HanziToPinyin.getInstance().get(header.substring(0, 1)).get(0).target.substring(0, 1).toUpperCase());
                    // A header whose lowercase form does not start with a letter from a to z
                    // becomes "#", which sorts ahead of the letter headers.
                    char header1 = user.getHeader().toLowerCase().charAt(0);
                    if (header1 < 'a' || header1 > 'z') {
                        user.setHeader("#");
                    }
                }
                contactListMap.put(username, user);
            }
        }
        return contactListMap;
    }

}
