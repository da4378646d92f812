/*
 * Lists the members the signed-in user follows, each with avatar, nickname, a sex|city line and a
 * signature, and puts fixed defaults in place of a missing nickname, city or signature. Each row's
 * button calls cancelAttention, which sends the REMOVE_FAVORITE request with the signed-in
 * account, the followed member's id and the access token. CancelAttentionHandler reads the
 * response status. Only status 1 removes that member from the shared list and refreshes the
 * adapter, and status 88 opens the login screen.
 */
package com.lx.app.user.userinfo.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.BitmapUtils;
import com.lx.app.R;
import com.lx.app.adapter.MyBaseAdpater;
import com.lx.app.app.ActionURL;
import com.lx.app.app.MyApplication;
import com.lx.app.model.Member;
import com.lx.app.response.Response;
import com.lx.app.user.userinfo.activity.LoginActivity;
import com.lx.app.util.DateUtils;
import com.easemob.chatuidemo.JsonUtil;
import com.lx.app.util.http.HttpResponseHandler;
import com.lx.app.util.http.HttpUtil;

import java.util.Date;
import java.util.HashMap;
import java.util.List;

import net.tsz.afinal.FinalBitmap;

public class MyAttentionListAdapter extends MyBaseAdpater<Member> {

	private List<Member> memberList;
	private Context context;
	private LayoutInflater inflater;
	/**
	 * The signed-in user, read once from MyApplication at construction. cancelAttention uses its
	 * account; inside initView the row's local member hides this field.
	 */
	private Member member;
	private MyApplication instance;
	private ViewHolder holder;
	private BitmapUtils bitMapUtils;
	
	private FinalBitmap fb;

	public MyAttentionListAdapter(Context context, List<Member> memberList) {
		super(context, memberList);
		this.context = context;
		this.memberList = memberList;
		instance = MyApplication.getInstance();
		member = instance.getMember();
		
		fb = FinalBitmap.create(context);//初始化FinalBitmap模块
		// The default head drawable serves as both the placeholder and the failure image, so the
		// avatar slot shows it while loading and when loading fails.
		fb.configLoadfailImage(R.drawable.head);
		fb.configLoadingImage(R.drawable.head);
		
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public View initView(int position, View convertView) {
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.attention_item, null);
			holder.attentionGuideHeadImageView = (ImageView) convertView
					.findViewById(R.id.attention_guide_head);
			holder.attentionGuideNicknameTxt = (TextView) convertView
					.findViewById(R.id.attention_guide_nickname_txt);
			holder.attentionGuideBasicTxt = (TextView) convertView
					.findViewById(R.id.attention_guide_basic_txt);
			holder.attentionSignatureTxt = (TextView) convertView
					.findViewById(R.id.attention_signature_txt);
			holder.cancelAttentionBtn = (Button) convertView
					.findViewById(R.id.cancel_attention_btn);
			
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// Final so that the click listener below can capture this row's member. The listener is
		// replaced on every bind, so a recycled button cancels the member the row now shows.
		final Member member = memberList.get(position);
		// 将数据设置到list的每个item项中的控件上

		if (member != null) {
			
			fb.display(holder.attentionGuideHeadImageView, "http://203.0.113.10:8080/lx" + member.getLogoPicPath());
			
			holder.attentionGuideNicknameTxt
					.setText(member.getNickName() == null ? "admin" : member
							.getNickName());

			String sex;
			Date birthday = member.getBirthDay();
			if (birthday == null) {
				birthday = DateUtils.format("1993-03-03");
			}
			DateUtils.NowDate(birthday);
			// Sex code "1" shows as male; any other value, null included, shows as female.
			if ("1".equals(member.getSex())) {
				sex = "男";
			} else {
				sex = "女";
			}
			// When the member's guide record has a null city, a fixed default city name is shown
			// instead.
			String city = member.getGuide().getCity()==null?"广州":member.getGuide().getCity();
			
			holder.attentionGuideBasicTxt.setText(sex + "|" + city);

			holder.attentionSignatureTxt
					.setText(member.getSignature() == null ? "本人性格开朗，具有亲和力，善于沟通,有需要请联系我..."
							: member.getSignature());
			
			holder.cancelAttentionBtn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					
					cancelAttention(member);
				}
				
			});

		}
		return convertView;
	}


	
	//取消关注
	public void cancelAttention(Member guideMember){
		// The handler gets the Member object itself, so on success it can remove that entry from
		// the list this adapter shows.
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("account", member.getAccount());
		map.put("guideMemberId", guideMember.getMemberId());
		map.put("access_token", instance.getAccessToken());
		HttpUtil.get(context, ActionURL.REMOVE_FAVORITE,
				map, new CancelAttentionHandler(guideMember),
				"正在取消关注...");
	}
	
	
	private class CancelAttentionHandler implements HttpResponseHandler{
		
		private Member guideMember;
		
		public CancelAttentionHandler(Member guideMember){
			this.guideMember = guideMember;
		}
		
		@Override
		public void onSuccess(String content) throws Exception {
			Response response = JsonUtil.fromJson(content, Response.class);

			switch (response.getStatus()) {

			case 1:
				
				Toast.makeText(context, "取消成功", Toast.LENGTH_SHORT).show();
				
				// List.remove(Object) drops the first element equal to guideMember.
				// notifyDataSetChanged then makes the ListView rebuild its rows, so the cancelled
				// member disappears.
				memberList.remove(guideMember);

				MyAttentionListAdapter.this.notifyDataSetChanged();
				
				break;
			// Status 2 only shows a toast, and the row stays in the list.
			case 2:
				
				Toast.makeText(context, "亲，该达人已取消关注", Toast.LENGTH_SHORT).show();

				break;

			case 88:
				Toast.makeText(context, "登录凭证已过期，请重新登陆", Toast.LENGTH_SHORT)
						.show();

				context.startActivity(new Intent(context, LoginActivity.class));

				break;
			default:
				Toast.makeText(context, "取消关注失败", Toast.LENGTH_SHORT).show();
				break;
			}

		}

		@Override
		public void onFailure(Throwable error) {
			 // The adapter shows its own failure toast only when HttpUtil.hasShowErrorToast
			 // returns false for this error.
			 if(!HttpUtil.hasShowErrorToast(error))
				 Toast.makeText(context, "取消关注失败", Toast.LENGTH_SHORT).show();
		}
		
	}

	private class ViewHolder {
		ImageView attentionGuideHeadImageView;

		TextView attentionGuideNicknameTxt;

		TextView attentionGuideBasicTxt;

		TextView attentionSignatureTxt;

		Button cancelAttentionBtn;
		
	}

}
