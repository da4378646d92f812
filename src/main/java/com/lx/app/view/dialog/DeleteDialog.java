/*
 * Confirms removal of one member from the current user's history. The dialog shows the member's
 * nickname, and delete sends a GET request with the current account, its access token and the
 * member's guide id, whose reply goes to deleteHandler. The current member and application
 * instance are read once in the constructor, so an open dialog does not see a later login change.
 */
package com.lx.app.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.lx.app.R;
import com.lx.app.app.ActionURL;
import com.lx.app.app.MyApplication;
import com.lx.app.model.Member;
import com.lx.app.response.Response;
import com.easemob.chatuidemo.JsonUtil;
import com.lx.app.util.http.HttpResponseHandler;
import com.lx.app.util.http.HttpUtil;

import java.util.HashMap;

public class DeleteDialog extends Dialog {
	private Context context;
	private View mView;
	private Member member;
	private MyApplication instance;
	private Member currentMember;

	public DeleteDialog(Context context, Member member) {
	    super(context);
	    this.context = context;
	    this.member = member;
	    instance = MyApplication.getInstance();
		currentMember = instance.getMember();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mView = LayoutInflater.from(getContext()).inflate(
						R.layout.dialog_delete,
						null);
		setContentView(mView);
		setCanceledOnTouchOutside(true);
		initView();
	}
	
	public void initView(){
		TextView titleTxt = (TextView)mView.findViewById(R.id.guide_title);
		titleTxt.setText(member.getNickName());
	}
	
	public void delete(View v){
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("account", currentMember.getAccount());
		params.put("access_token", instance.getAccessToken());
		params.put("guideMemberIds", member.getGuide().getGuideId());
		HttpUtil.get(context, ActionURL.REMOVE_HISTORY, 
				params, new deleteHandler(), "正在删除");
	}
	
	private class deleteHandler implements HttpResponseHandler{
		@Override
		public void onSuccess(String response) throws Exception {
			Response r = JsonUtil.fromJson(response, Response.class);
			// Status 1 shows the success toast and closes the dialog, 88 shows the re-login toast
			// and leaves the dialog open, and any other status shows the failure toast.
			switch(r.getStatus()){
			case 1:
				Toast.makeText(context, "删除成功", Toast.LENGTH_SHORT).show();
				dismiss();
				break;
			case 88:
				Toast.makeText(context, "登录凭证已过期，请重新登陆", Toast.LENGTH_SHORT).show();
				break;
			default:
				Toast.makeText(context, "删除失败", Toast.LENGTH_SHORT).show();
				break;
			}
		}

		@Override
		public void onFailure(Throwable t) {
			// Shows its own failure toast only when HttpUtil reports that no error toast has been
			// shown for this error yet, so the user sees a single message.
			if(
				!HttpUtil.hasShowErrorToast(t)
			){
				Toast.makeText(context, "删除失败", Toast.LENGTH_SHORT).show();
			}
		}
	}
}
