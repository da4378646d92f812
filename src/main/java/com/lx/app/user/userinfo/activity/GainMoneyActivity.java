/*
 * Shows the signed-in member's invite-reward history. onCreate reads the member from the
 * application, starts the loading animation and sends a GET keyed by the member id.
 * LoadDataHandler parses the JSON reply into GainMoney items appended to gainMoneyList. It also
 * toggles the loading, failed and empty layouts. The refresh button resets the layouts to loading
 * and clears the list before reloading, because the handler only appends.
 */
package com.lx.app.user.userinfo.activity;

import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.lx.app.R;
import com.lx.app.activity.BaseActivity;
import com.lx.app.app.MyApplication;
import com.lx.app.model.GainMoney;
import com.lx.app.model.Member;
import com.lx.app.user.userinfo.adapter.GainMoneyAdapter;
import com.lx.app.util.http.HttpResponseHandler;
import com.lx.app.util.http.HttpUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class GainMoneyActivity extends BaseActivity {
	// 等待界面
	private View loadLayout;
	// 显示加载数据失败的布局
	private View loadFailLayout;
	// 没有加载数据时的布局
	private View loadNullLayout;
	// 进度条
	private ImageView loadView;
	// 加载动画
	private AnimationDrawable animationDrawable;

	/**
	 * Filled by appending in onSuccess, so it must be cleared before each reload or entries would
	 * repeat.
	 */
	private List<GainMoney> gainMoneyList = new ArrayList<GainMoney>();
	private ListView listView;
	private Member user;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_gain_money);
		user = MyApplication.getInstance().getMember();
		initView();
		loadData();
	}

	private void initView() {
		loadLayout = (LinearLayout) findViewById(R.id.view_loading);
		loadFailLayout = (LinearLayout) findViewById(R.id.view_load_fail);
		loadNullLayout = (LinearLayout) findViewById(R.id.view_load_null);
		((TextView) findViewById(R.id.load_data_null))
				.setText("分享获得更多钱...");
		// 加载的动画显示
		loadView = (ImageView) findViewById(R.id.load_iv);
		loadView.setImageResource(R.drawable.load_and_refresh_anim);
		// The cast holds only if load_and_refresh_anim is an animation list; this class starts it
		// and never stops it.
		animationDrawable = (AnimationDrawable) loadView.getDrawable();
		animationDrawable.start();
		listView = (ListView) findViewById(R.id.gain_money_listview);

		findViewById(R.id.btn_refresh).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				loadLayout.setVisibility(View.VISIBLE);
				loadFailLayout.setVisibility(View.GONE);
				loadNullLayout.setVisibility(View.GONE);
				gainMoneyList.clear();
				loadData();

			}
		});
	}

	private void loadData() {
		HashMap<String, Object> params = new HashMap<String, Object>();
		// user is read from the application in onCreate, so a member must be signed in before this
		// runs.
		params.put("userInfoId", user.getMemberId());
		HttpUtil.get(context,
				"http://203.0.113.10:8080/lx/invite/inviteAction!inviteRewardDetial.do",
				params, new LoadDataHandler());
	}

	private class LoadDataHandler implements HttpResponseHandler {

		@Override
		public void onSuccess(String content) throws Exception {
			JSONObject jsonObject = new JSONObject(content);
			int status = jsonObject.optInt("status");

			String errMsg = jsonObject.optString("errMsg");
			// Statuses -1 and -3 show the failed layout with the server's errMsg, and 0 is
			// success. Any other status changes no view, so the loading layout stays on screen.
			switch (status) {
			case -1:
			case -3:
				loadLayout.setVisibility(View.GONE);
				loadFailLayout.setVisibility(View.VISIBLE);
				loadNullLayout.setVisibility(View.GONE);
				Toast.makeText(context, errMsg, Toast.LENGTH_SHORT).show();
				break;
			case 0:
				loadLayout.setVisibility(View.GONE);
				loadFailLayout.setVisibility(View.GONE);
				// getJSONArray throws if result is missing, and the exception escapes onSuccess.
				JSONArray resultArray = jsonObject.getJSONArray("result");
				for (int i = 0; i < resultArray.length(); i++) {
					GainMoney gainMoney = new GainMoney();
					JSONObject object = (JSONObject) resultArray.get(i);
					// optInt gives 0 for a missing rewardMoney.
					gainMoney.setMoney(object.optInt("rewardMoney"));
					gainMoney.setTime(object.optString("createTime"));
					gainMoney.setType(object.optString("type"));
					gainMoneyList.add(gainMoney);
				}

				if (gainMoneyList == null || gainMoneyList.size() <= 0) {
					loadNullLayout.setVisibility(View.VISIBLE);
				} else {
					loadNullLayout.setVisibility(View.GONE);
					// A new adapter over the same list instance is built on every successful load.
					GainMoneyAdapter adapter = new GainMoneyAdapter(context,
							gainMoneyList);
					listView.setAdapter(adapter);
					adapter.notifyDataSetChanged();
				}
				break;

			default:
				break;
			}
		}

		@Override
		public void onFailure(Throwable error) {
			// When HttpUtil has already shown an error toast, no layout changes here and the
			// loading layout stays visible.
			if (!HttpUtil.hasShowErrorToast(error)) {
				loadLayout.setVisibility(View.GONE);
				loadFailLayout.setVisibility(View.VISIBLE);
				loadNullLayout.setVisibility(View.GONE);
				Toast.makeText(context, "加载失败", Toast.LENGTH_SHORT).show();
			}
		}
	}

}
