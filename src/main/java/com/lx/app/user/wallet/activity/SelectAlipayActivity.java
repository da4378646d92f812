/*
 * Shows the member's bound Alipay accounts and lets the user pick one as the default. onResume
 * calls loadData, which fetches the bound-account lists using the member's account and access
 * token. LoadDataHandler then replaces the list field and builds a fresh adapter over it. A row
 * tap passes the matching entry of that same list to update, which sends an edit request with
 * isDefault set. UpdateHandler reports RESULT_OK and closes the screen on status 1. Row positions
 * line up with list indexes only because the adapter wraps exactly the list the click listener
 * reads.
 */
package com.lx.app.user.wallet.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.Toast;

import com.lx.app.R;
import com.lx.app.activity.BaseActivity;
import com.lx.app.app.ActionURL;
import com.lx.app.app.MyApplication;
import com.lx.app.model.AlipayNo;
import com.lx.app.model.Member;
import com.lx.app.response.Response_BankCardAlipayNo;
import com.lx.app.response.Response_BankCardAlipayNo_List;
import com.lx.app.user.userinfo.activity.LoginActivity;
import com.lx.app.user.wallet.adapter.AlipayBoundAdapter;
import com.easemob.chatuidemo.JsonUtil;
import com.lx.app.util.http.HttpResponseHandler;
import com.lx.app.util.http.HttpUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SelectAlipayActivity extends BaseActivity {
    private MyApplication instance;
    private Member member;

    /**
     * Starts empty and has no adapter until the first status-1 load. Each such load swaps in the
     * server's list instead of adding to this one.
     */
    private List<AlipayNo> list = new ArrayList<AlipayNo>();
    private ListView listView;
    private AlipayBoundAdapter bankCardAdapter;
    private ImageButton addBtn;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.select_alipay_pay);
        instance = MyApplication.getInstance();
        member = instance.getMember();
        listView = (ListView) findViewById(R.id.alipay_listview);
        // The position is used directly as an index into the list field. This works because the
        // adapter set in LoadDataHandler is built over that same list.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int postion,
                                    long id) {
                AlipayNo alipayNo = list.get(postion);
                if (alipayNo != null) {
                    update(alipayNo);
                }
            }
        });

        addBtn = (ImageButton) findViewById(R.id.add_alipay_btn);
        addBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Nothing comes back from the add screen. A newly added account appears because
                // onResume reloads the list when this screen is shown again.
                startActivity(new Intent(context, AddAlipayBoundActivity.class));
            }
        });
    }

    /**
     * Uses the same bound-list endpoint as the bank picker. Only the Alipay part of the response
     * is read here.
     */
    public void loadData() {
        Map<String, String> params = new HashMap<String, String>();
        params.put("account", member.getAccount());
        params.put("access_token", instance.getAccessToken());
        HttpUtil.get(context, ActionURL.BOUND_BANK_URL, params, new LoadDataHandler());
    }

    /**
     * Sends the entry's existing id and number to the add-binding endpoint with option edit.
     * isDefault is always 1, because this screen only chooses a default.
     */
    public void update(final AlipayNo alipayNo) {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("account", member.getAccount());
        params.put("access_token", instance.getAccessToken());
        params.put("option", "edit");
        params.put("type", "AlipayNo");

        params.put("id", alipayNo.getAlipayNoId());
        params.put("no", alipayNo.getNo());
        params.put("isDefault", "1");
        HttpUtil.get(context, ActionURL.ADD_BANK_BOUND_URL, params, new UpdateHandler(), "正在设置");
    }

    @Override
    public void onResume() {
        super.onResume();
        loadData();
    }

    private class LoadDataHandler implements HttpResponseHandler {
        @Override
        public void onSuccess(String content) throws Exception {
            Response_BankCardAlipayNo_List response = JsonUtil.fromJson(content,
                    Response_BankCardAlipayNo_List.class);
            int status = response.getStatus();
            // Status 88 shows a toast and opens LoginActivity without finishing this screen.
            // Status 1 installs the new list. Any other status leaves the old rows in place and
            // shows a load-failure toast.
            switch (status) {
                case 88:
                    Toast.makeText(context, "登录凭证失效,请重新登陆",
                            Toast.LENGTH_SHORT).show();
                    startActivity(new Intent(context, LoginActivity.class));
                    break;
                case 1:
                    list = response.getAlipayNos();
                    bankCardAdapter = new AlipayBoundAdapter(context, list);
                    listView.setAdapter(bankCardAdapter);
                    bankCardAdapter.notifyDataSetChanged();
                    break;

                default:
                    Toast.makeText(context, "加载失败", Toast.LENGTH_SHORT)
                            .show();
                    break;
            }
        }

        @Override
        public void onFailure(Throwable arg0) {
            // The toast appears only when HttpUtil.hasShowErrorToast returns false for the error,
            // which keeps a second message from being stacked on one HttpUtil already showed.
            if (!HttpUtil.hasShowErrorToast(arg0)) {
                Toast.makeText(context, "加载失败", Toast.LENGTH_SHORT).show();
            }

        }

    }

    private class UpdateHandler implements HttpResponseHandler {
        @Override
        public void onSuccess(String content) throws Exception {
            Response_BankCardAlipayNo resonse = JsonUtil.fromJson(content,
                    Response_BankCardAlipayNo.class);
            // Status 1 gives the caller RESULT_OK and closes the picker. Status 88 opens
            // LoginActivity with no toast of its own. Other statuses keep the picker open so the
            // user can tap again.
            switch (resonse.getStatus()) {
                case 1:
                    setResult(Activity.RESULT_OK);
                    finish();
                    break;
                case 88:
                    startActivity(new Intent(context, LoginActivity.class));
                    break;
                default:
                    Toast.makeText(context, "设置失败", Toast.LENGTH_SHORT).show();
                    break;
            }
        }

        @Override
        public void onFailure(Throwable arg0) {
            if (!HttpUtil.hasShowErrorToast(arg0)) {
                Toast.makeText(context, "设置失败", Toast.LENGTH_SHORT).show();
            }

        }

    }

}
