/*
 * Lets the member pick style tags in three groups and saves them to the server. initView splits
 * the member's comma-separated myStyles into three selection lists and gives each grid's
 * MyLoveAdapter its StyleData options plus its selection list. Taps toggle keys in these lists,
 * and save checks that no group has more than two before joining them into one comma-separated
 * update. On success the returned member replaces the app-wide one and the screen closes.
 */
package com.lx.app.user.userinfo.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.Toast;

import com.lx.app.R;
import com.lx.app.activity.BaseActivity;
import com.lx.app.app.ActionURL;
import com.lx.app.app.MyApplication;
import com.lx.app.app.StyleData;
import com.lx.app.model.Love;
import com.lx.app.model.Member;
import com.lx.app.response.ResponseMemberLogin;
import com.lx.app.user.userinfo.adapter.MyLoveAdapter;
import com.easemob.chatuidemo.JsonUtil;
import com.lx.app.util.http.HttpResponseHandler;
import com.lx.app.util.http.HttpUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 我的标签页面
 */
public class MyStyleActivity extends BaseActivity {

    GridView entertainmentGridView;
    GridView constellationGridView;
    GridView traitGridView;
    MyApplication instance;
    Member member;
    private List<String> entertainList = new ArrayList<String>();
    private List<String> constellList = new ArrayList<String>();
    private List<String> traitList = new ArrayList<String>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mystyle_activity);
        instance = MyApplication.getInstance();
        member = instance.getMember();
        initView();
    }

    public void initView() {
        // Needs a member with non-null myStyles, otherwise split throws.
        String myStyles = member.getMyStyles();
        String[] styleStr = myStyles.split(",");
        for (int i = 0; i < styleStr.length; i++) {
            String string = styleStr[i];
            // Keys are sorted by substring in this order, so a key containing both "10" and "20",
            // such as "2010", lands in the entertainment group. Tokens matching none, including
            // the single empty token from an empty string, are dropped.
            if (string.contains("10")) {
                entertainList.add(string);
            } else if (string.contains("20")) {
                constellList.add(string);
            } else if (string.contains("30")) {
                traitList.add(string);
            }
        }

        //娱乐
        entertainmentGridView = (GridView) findViewById(R.id.gridview_entertainment);
        // The adapter holds the same entertainList, so toggles in the click listener show after
        // notifyDataSetChanged.
        final MyLoveAdapter entertainmentAdapter = new MyLoveAdapter(context, StyleData.entertainmentList, entertainList);
        entertainmentGridView.setAdapter(entertainmentAdapter);
        entertainmentAdapter.notifyDataSetChanged();
        entertainmentGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int postion, long id) {
                // The grid has no header, so the click position indexes StyleData's list directly.
                Love love = StyleData.entertainmentList.get(postion);
                // This toggles the key with no limit on count; the two-per-group limit is only
                // enforced in save.
                if (!entertainList.contains(love.getKey())) {
                    entertainList.add(love.getKey());
                } else {
                    entertainList.remove(love.getKey());
                }
                entertainmentAdapter.notifyDataSetChanged();
            }
        });

        //星座
        constellationGridView = (GridView) findViewById(R.id.gridview_constellation);
        final MyLoveAdapter constellationAdapter = new MyLoveAdapter(context, StyleData.lifeList, constellList);
        constellationGridView.setAdapter(constellationAdapter);
        constellationAdapter.notifyDataSetChanged();
        constellationGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int postion, long id) {
                Love love = StyleData.lifeList.get(postion);
                if (!constellList.contains(love.getKey())) {
                    constellList.add(love.getKey());
                } else {
                    constellList.remove(love.getKey());
                }
                constellationAdapter.notifyDataSetChanged();
            }
        });

        //性格
        traitGridView = (GridView) findViewById(R.id.gridview_trait);
        final MyLoveAdapter traitAdapter = new MyLoveAdapter(context, StyleData.traitList, traitList);
        traitGridView.setAdapter(traitAdapter);
        traitAdapter.notifyDataSetChanged();
        traitGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int postion, long id) {
                Love love = StyleData.traitList.get(postion);
                if (!traitList.contains(love.getKey())) {
                    traitList.add(love.getKey());
                } else {
                    traitList.remove(love.getKey());
                }
                traitAdapter.notifyDataSetChanged();
            }
        });
    }


    public void save(View v) {
        StringBuffer tempIds = new StringBuffer();
        // For example, three entertainment picks block the whole save, even if the other groups
        // are valid.
        if (entertainList.size() > 2 || constellList.size() > 2 || traitList.size() > 2) {
            Toast.makeText(context, "每一个组别只能选择两个标签喔", Toast.LENGTH_SHORT).show();
            return;
        }
        for (int i = 0; i < entertainList.size(); i++) {
            tempIds.append(entertainList.get(i) + ",");
        }
        for (int i = 0; i < constellList.size(); i++) {
            tempIds.append(constellList.get(i) + ",");
        }
        for (int i = 0; i < traitList.size(); i++) {
            tempIds.append(traitList.get(i) + ",");
        }
        // The trailing comma is cut off, so lists [a], [b], [] give "a,b," and then "a,b". If
        // every group is empty, no request is sent, so all tags can't be cleared this way.
        String ids = tempIds.toString();
        if (!TextUtils.isEmpty(ids))
            update(ids.substring(0, ids.length() - 1));
    }

    public void update(String myStyles) {
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("account", member.getAccount());
        params.put("access_token", instance.getAccessToken());
        params.put("myStyles", myStyles);
        HttpUtil.get(context, ActionURL.UPDATE_INFO, params, new UpdateHandler(), "正在更新");
    }

    private class UpdateHandler implements HttpResponseHandler {
        @Override
        public void onSuccess(String jsonData) throws Exception {
            ResponseMemberLogin response = JsonUtil.fromJson(jsonData, ResponseMemberLogin.class);
            switch (response.getStatus()) {
                case 1:
                    Toast.makeText(context, "更新成功", Toast.LENGTH_SHORT).show();
                    // This replaces the app-wide member, so later reads of getMyStyles see the
                    // saved tags.
                    instance.setMember(response.getMember());
                    finish();
                    break;
                case 88:
                    Toast.makeText(context, "登录凭证已失效，请重新登录", Toast.LENGTH_SHORT).show();
                    startActivity(new Intent(context, LoginActivity.class));
                    break;
                default:
                    Toast.makeText(context, "更新失败", Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        public void onFailure(Throwable arg0) {
            // No toast is shown here when HttpUtil reports that it has already shown an error
            // toast, which avoids a second message.
            if (!HttpUtil.hasShowErrorToast(arg0))
                Toast.makeText(context, "更新失败", Toast.LENGTH_SHORT).show();
        }
    }


}
