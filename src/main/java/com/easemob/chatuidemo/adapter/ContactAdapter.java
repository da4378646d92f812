/*
 * Renders the contact list with a group letter above the first contact of each run of equal
 * headers, the best available name, and an unread badge for the request-and-notification entry. It
 * is also the SectionIndexer that Sidebar reads. The section letters are rebuilt on construction
 * and on every notifyDataSetChanged, after which the sidebar is redrawn.
 */
package com.easemob.chatuidemo.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.easemob.chatuidemo.R;
import com.easemob.chatuidemo.UserDetail;
import com.easemob.chatuidemo.domain.User;
import com.easemob.chatuidemo.widget.Sidebar;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

/**
 * 联系人列表：按首字母分组，“申请与通知”显示未读数；分组首字母供侧边索引使用
 */
public class ContactAdapter extends ArrayAdapter<User> implements SectionIndexer {
    /**
     * Row layout resource, inflated for each new row.
     */
    private int res;
    private LayoutInflater layoutInflater;
    private Sidebar sidebar;
    /**
     * Starts empty so getView works before setUserDetailMap is called.
     */
    private HashMap<String, UserDetail> userDetailMap = new HashMap<String, UserDetail>();
    private List<String> sections = new ArrayList<String>();

    public ContactAdapter(Context context, int resource, List<User> objects, Sidebar sidebar) {
        super(context, resource, objects);
        this.res = resource;
        this.sidebar = sidebar;
        layoutInflater = LayoutInflater.from(context);
        initSections();
    }

    /**
     * Keeps the caller's map itself, not a copy; call notifyDataSetChanged afterwards to show the
     * names.
     */
    public void setUserDetailMap(HashMap<String, UserDetail> userDetailMap) {
        this.userDetailMap = userDetailMap;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = layoutInflater.inflate(res, null);
        }
        TextView headerView = (TextView) convertView.findViewById(R.id.header);
        TextView nameView = (TextView) convertView.findViewById(R.id.name);
        TextView unreadView = (TextView) convertView.findViewById(R.id.unread_msg_number);

        User user = getItem(position);
        String header = user.getHeader();
        // Assumes the items are ordered by header: for headers A, A, B the letter shows at
        // positions 0 and 2 only, and an empty header, as on the pseudo-contact, never shows.
        if (!TextUtils.isEmpty(header)
                && (position == 0 || !header.equals(getItem(position - 1).getHeader()))) {
            headerView.setText(header);
            headerView.setVisibility(View.VISIBLE);
        } else {
            headerView.setVisibility(View.GONE);
        }

        String username = user.getUsername();
        UserDetail userDetail = userDetailMap.get(username);
        // The name falls back from the detail nick to the contact's own nick to the user name.
        if (userDetail != null && !TextUtils.isEmpty(userDetail.getNick())) {
            nameView.setText(userDetail.getNick());
        } else if (!TextUtils.isEmpty(user.getNick())) {
            nameView.setText(user.getNick());
        } else {
            nameView.setText(username);
        }

        // The literal matches ChatLogin's NEW_FRIENDS_USERNAME, so only that entry ever shows a
        // badge, and only for a positive count.
        if ("item_new_friends".equals(username) && user.getUnreadMsgCount() > 0) {
            unreadView.setText(String.valueOf(user.getUnreadMsgCount()));
            unreadView.setVisibility(View.VISIBLE);
        } else {
            unreadView.setVisibility(View.GONE);
        }
        return convertView;
    }

    @Override
    public void notifyDataSetChanged() {
        // The list is notified first so that initSections reads the new items before the sidebar
        // redraws from them.
        super.notifyDataSetChanged();
        initSections();
        // The sidebar passed to the constructor must be non-null.
        sidebar.invalidate();
    }

    /** 各分组首字母：A-Z 在前，"#" 在后 */
    private void initSections() {
        sections = new ArrayList<String>();
        for (int i = 0; i < getCount(); i++) {
            String header = getItem(i).getHeader();
            if (!TextUtils.isEmpty(header) && !sections.contains(header)) {
                sections.add(header);
            }
        }
        // In plain string order "#" comes before "A", so it is moved to the end: B, #, A becomes
        // A, B, #.
        Collections.sort(sections);
        if (sections.remove("#")) {
            sections.add("#");
        }
    }

    @Override
    public Object[] getSections() {
        return sections.toArray(new String[sections.size()]);
    }

    /** 该分组第一个联系人的位置 */
    @Override
    public int getPositionForSection(int section) {
        // section must be a valid index into the current sections; if no item has that header, 0
        // is returned.
        String header = sections.get(section);
        for (int i = 0; i < getCount(); i++) {
            if (header.equals(getItem(i).getHeader())) {
                // Finds the first matching item even if the list is not ordered.
                return i;
            }
        }
        return 0;
    }

    @Override
    public int getSectionForPosition(int position) {
        // The pseudo-contact's empty header is not a section, so indexOf gives -1 and the item
        // maps to section 0.
        return Math.max(sections.indexOf(getItem(position).getHeader()), 0);
    }
}
