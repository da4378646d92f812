/*
 * Shows every interest from Dictionary.interestMap in a grid and lets the user toggle which ones
 * are selected. The current selection is parsed from the Member's comma-terminated interest string
 * into selectLove. Each tap adds or removes a key, and MyLoveAdapter is refreshed. The save button
 * joins the selected keys back into the same comma-terminated form and sends them to
 * ActionURL.UPDATE_INFO. UpdateWeightHandler then caches the returned Member and closes the screen
 * on status 1, opens LoginActivity on status 88, and otherwise shows a failure toast.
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
import com.lx.app.app.Dictionary;
import com.lx.app.app.MyApplication;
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
import java.util.Map;
import java.util.Set;

public class UserInfoLoveActivity extends BaseActivity {

	private MyApplication instance;
	private Member member;

	private GridView gridView;
	/**
	 * Keys of the chosen interests, filled from the Member's interest string and toggled by grid
	 * taps; this is the list passed to MyLoveAdapter.
	 */
	private List<String> selectLove = new ArrayList<String>();
	/**
	 * One Love per entry of Dictionary.interestMap, in the map's key iteration order; grid
	 * positions index into this list.
	 */
	private List<Love> allLove = new ArrayList<Love>();
	private MyLoveAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		instance = MyApplication.getInstance();
		member = instance.getMember();
		setContentView(R.layout.activity_userinfo_love);
		initData();
	}

	/**
	 * 初始化界面
	 * */
	public void initData() {
		String remark = member.getInterest();
		// The stored string is expected to end with a comma, as updateLove writes it. The last
		// character is dropped before splitting, so "a,b," gives ["a","b"] and "a," gives ["a"]. A
		// value with no comma at all selects nothing.
		if (!TextUtils.isEmpty(remark) && remark.contains(",")) {
			String[] remarkes = remark.substring(0, remark.length() - 1)
					.split(",");
			for (int i = 0; i < remarkes.length; i++) {
				selectLove.add(remarkes[i]);
			}
		}

		Map<String, String> interestMap = Dictionary.interestMap;
		Set<String> set = interestMap.keySet();
		for (String key : set) {
			Love love = new Love();
			love.setKey(key);
			love.setValue(interestMap.get(key));
			allLove.add(love);
		}
		gridView = (GridView) findViewById(R.id.love_gridview);
		adapter = new MyLoveAdapter(context, allLove, selectLove);
		gridView.setAdapter(adapter);
		adapter.notifyDataSetChanged();
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int postion,
					long arg3) {
				// A tap toggles the key: it is added if absent and removed if present. remove
				// takes the String key as an Object, so it removes by value, not by index.
				Love love = allLove.get(postion);
				if (!selectLove.contains(love.getKey())) {
					selectLove.add(love.getKey());
				} else {
					selectLove.remove(love.getKey());
				}
				adapter.notifyDataSetChanged();
			}
		});
		findViewById(R.id.btn_userinfo_love).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View arg0) {
						updateLove();
					}
				});
	}

	/**
	 * 修改爱好
	 * */
	public void updateLove() {
		// Each selected key is followed by a comma, so keys a and c give "a,c,", the same form
		// initData parses back.
		StringBuffer str = new StringBuffer();

		// The request is built only when at least one interest is selected; with none selected,
		// nothing is sent and a toast asks for a choice.
		if (selectLove.size() > 0) {
			HashMap<String, Object> map = new HashMap<String, Object>();
			for (int i = 0; i < selectLove.size(); i++) {
				str.append(selectLove.get(i) + ",");
			}
			map.put("account", member.getAccount());
			map.put("access_token", instance.getAccessToken());
			map.put("interest", str.toString());

			HttpUtil.get(context, ActionURL.UPDATE_INFO, map,
					new UpdateWeightHandler(), "修改爱好");
		} else {
			Toast.makeText(context, "请选择爱好", Toast.LENGTH_SHORT).show();
		}
	}

	private class UpdateWeightHandler implements HttpResponseHandler {
		@Override
		public void onSuccess(String content) throws Exception {
			ResponseMemberLogin response = JsonUtil.fromJson(content,
					ResponseMemberLogin.class);
			switch (response.getStatus()) {
			case 1:
				Toast.makeText(context, "更新成功", Toast.LENGTH_SHORT).show();
				// The returned Member carries the new interest string, so reopening this screen
				// prefills the saved selection.
				instance.setMember(response.getMember());
				UserInfoLoveActivity.this.finish();
				break;

			case 88:
				Toast.makeText(context, "登录凭证已失效，请重新登录",
						Toast.LENGTH_SHORT).show();
				Intent intent = new Intent(context, LoginActivity.class);
				startActivity(intent);
				break;
			default:
				Toast.makeText(context, "更新失败", Toast.LENGTH_SHORT).show();
				break;
			}
		}

		@Override
		public void onFailure(Throwable error) {
			if (!HttpUtil.hasShowErrorToast(error)) {
				Toast.makeText(context, "更新失败", Toast.LENGTH_SHORT).show();
			}
		}
	}

}
