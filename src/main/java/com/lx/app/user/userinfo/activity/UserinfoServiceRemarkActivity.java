/*
 * Edits two parts of a guide's profile: the set of selected scenic spots and a free-text
 * description. On creation it fills the text box and the selects list from the guide data of the
 * cached member. It then requests the spot list for the guide's area and hands the grouped result,
 * together with selects, to a ScenicAdapter. save validates through check, joins the adapter's
 * selection into a comma-separated string and submits it with the text. On success the returned
 * member replaces the cached one and the screen closes.
 */
package com.lx.app.user.userinfo.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.lx.app.R;
import com.lx.app.activity.BaseActivity;
import com.lx.app.app.ActionURL;
import com.lx.app.app.MyApplication;
import com.lx.app.model.Guide;
import com.lx.app.model.Member;
import com.lx.app.model.Scenics;
import com.lx.app.model.Scenicspot;
import com.lx.app.response.ResponseMemberLogin;
import com.lx.app.response.Response_GuideService_Scenicspot_List;
import com.lx.app.user.guide.adapter.ScenicAdapter;
import com.easemob.chatuidemo.JsonUtil;
import com.lx.app.util.http.HttpResponseHandler;
import com.lx.app.util.http.HttpUtil;
import com.lx.app.widget.CustomListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 详细资料,我眼中的广州
 * 
 */
public class UserinfoServiceRemarkActivity extends BaseActivity {
	private CustomListView listView;
	/**
	 * Stays null until the spot list loads, which check relies on to refuse saving.
	 */
	ScenicAdapter adapter;
	private EditText comprehendTxt;
	private MyApplication instance;
	private Member member;

	/**
	 * 已选择的景点
	 */
	public List<String> selects = new ArrayList<String>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_userinfo_service_remark);
		instance = MyApplication.getInstance();
		member = instance.getMember();
		initView();
		loadData();
	}

	private void initView() {
		listView = (CustomListView) findViewById(R.id.scenic_listview);
		comprehendTxt = (EditText) findViewById(R.id.comprehend_txt);
	}

	public void loadData() {
		if (member != null) {
			Guide guide = member.getGuide();
			if (guide != null) {
				String scenicSpots = guide.getScenicSpots();
				// Each comma-separated item keeps only the part before its first colon, so
				// "a:x,b:y" adds "a" and "b" to selects.
				String[] sss = scenicSpots.split(",");
				for (int i = 0; i < sss.length; i++) {
					String[] ss = sss[i].split(":");
					selects.add(ss[0]);
				}
				String eye = guide.getCityInMyEye();
				if (!TextUtils.isEmpty(eye)) {
					comprehendTxt.setText(eye);
				}
			}

		}

		Map<String, String> map_normal = new HashMap<String, String>();
		map_normal.put("account", member.getAccount());
		Guide guide = member.getGuide();
		// areaCode is sent only when the member has guide data.
		if (guide != null) {
			map_normal.put("areaCode", guide.getAreaCode());
		}
		HttpUtil.get(context, "http://203.0.113.10:8080/lx/appMemberAction2!guideServiceScenicspotList.do",
				map_normal, new LoadDataHandler(), "正在加载数据");
	}

	private class LoadDataHandler implements HttpResponseHandler {

		@Override
		public void onSuccess(String content) throws Exception {
			Response_GuideService_Scenicspot_List response = JsonUtil.fromJson(
					content, Response_GuideService_Scenicspot_List.class);
			switch (response.getStatus()) {
			case 1:
				// Each map key becomes one Scenics group holding that key as its area code and the
				// entry's spot list; group order follows the map's iteration order.
				Map<String, List<Scenicspot>> ssmap = response.getSsmap();
				List<Scenics> scenicLList = new ArrayList<Scenics>();
				for (Map.Entry<String, List<Scenicspot>> entry : ssmap.entrySet()) {
					Scenics scenices = new Scenics();
					scenices.setAreaCode(entry.getKey());
					scenices.setSsmap(entry.getValue());
					scenicLList.add(scenices);
				}
				// The adapter is created only here, after a successful response, and receives the
				// selects seeded in loadData.
				adapter = new ScenicAdapter(context, scenicLList, selects);
				listView.setAdapter(adapter);
				adapter.notifyDataSetChanged();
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

	private boolean check() {
		boolean flag = false;
		String comprehend = comprehendTxt.getText().toString();
		// Reads the adapter's selection list; before the spot list loads, adapter is null and this
		// counts as an empty selection.
		List<String> selects = adapter != null ? adapter.selects : null;
		// The text is checked before the selection, so only the first problem is reported.
		if (TextUtils.isEmpty(comprehend)) {
			Toast.makeText(context, "我眼中的广州不能为空", Toast.LENGTH_SHORT).show();
			return flag;
		}
		if (selects == null || selects.size() == 0) {
			Toast.makeText(context, "美食和景点不能为空", Toast.LENGTH_SHORT).show();
			return flag;
		}
		flag = true;
		return flag;
	}

	public void save(View v) {
		if (!check()) {
			return;
		}
		StringBuffer buffer = new StringBuffer();
		List<String> selects = adapter.selects;
		for (int i = 0; i < selects.size(); i++) {
			buffer.append(selects.get(i) + ",");
		}
		// Drops the trailing comma: ["12","7"] builds "12,7," and sends "12,7"; check guarantees
		// at least one item, so the buffer is never empty here.
		String select = buffer.toString().substring(0,
				buffer.toString().length() - 1);
		Map<String, String> map_normal = new HashMap<String, String>();
		map_normal.put("account", member.getAccount());
		map_normal.put("access_token", instance.getAccessToken());
		map_normal.put("scenicSpots", select);
		map_normal.put("cityInMyEye", comprehendTxt.getText().toString());
		HttpUtil.get(context, ActionURL.UPDATE_INFO, map_normal,
				new updateHandler(), "正在更新");
	}

	private class updateHandler implements HttpResponseHandler {

		@Override
		public void onSuccess(String content) throws Exception {
			ResponseMemberLogin response = JsonUtil.fromJson(content,
					ResponseMemberLogin.class);
			switch (response.getStatus()) {
			case 1:
				Toast.makeText(context, "更新成功", Toast.LENGTH_SHORT).show();
				// Replaces the cached member with the one in the response, so later screens see
				// the saved spots and text.
				instance.setMember(response.getMember());
				finish();
				break;
			case 88:
				Toast.makeText(context, "登录凭证已失效，请重新登录", Toast.LENGTH_SHORT)
						.show();
				startActivity(new Intent(context, LoginActivity.class));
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
