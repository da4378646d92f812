/*
 * Gathers profile fields that the caller sets on the public fields, then posts them with at most
 * one image file to the registration authentication URL through HttpUtil. On status 1 in the
 * reply, the application's access token and member are replaced with the returned ones.
 * imageChooseItem shows a dialog whose buttons start camera or gallery selection through a new
 * SelectImage. Null or empty fields are left out of the request.
 */
package com.lx.app.util;

import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.easemob.chatuidemo.JsonUtil;
import com.lx.app.R;
import com.lx.app.app.ActionURL;
import com.lx.app.app.MyApplication;
import com.lx.app.model.Member;
import com.lx.app.util.http.HttpResponseHandler;
import com.lx.app.util.http.HttpUtil;
import com.lx.app.view.dialog.AvatorDialog;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class UpdateInfo {

	public String nickname;
	/** 电话 */
	public String phone;
	/** 电子邮箱 */
	public String email;
	/** 身高 */
	public String height;
	/** 体重 */
	public String weight;
	/** 体型 */
	public String dicBodilyForm;
	/** 教育情况 */
	public String dicEducation;
	/** 职业类型编码 */
	public String dicProfession;
	/** 归属地市ID */
	public String hometown;
	/** 出生日期 */
	public String birthDay;
	public String logoPic;
	public String pics;
	/** 兴趣 */
	public String interest;

	/**
	 * Replaced with a new instance each time imageChooseItem runs.
	 */
	private SelectImage selectImage;

	private AvatorDialog avatorDialog;
	
	private Context context;
	
	
	public UpdateInfo(Context context) {
		this.context = context;
	}
	
	public void imageChooseItem( View view ) {
		selectImage = new SelectImage( context );
		avatorDialog = new AvatorDialog( context );
		// 定义弹出框内容
		avatorDialog.setTitle( "选择照片" );
		// Each button starts its selection before dismissing the dialog.
		avatorDialog.setPositiveButton( "拍 照", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface arg0, int arg1) {
				selectImage.selectPicFromCamera();
				avatorDialog.dismiss();
			}
		});
		
		avatorDialog.setNegativeButton( "从手机相册中选择" , new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface arg0, int arg1) {
				selectImage.selectPicFromLocal();
				avatorDialog.dismiss();
			}
		});
		// 显示弹出框
		avatorDialog.show();
	}
	
	/**
	 * checkInput returns true, so updateInfo always runs.
	 */
	public void confirm() {
		if( checkInput() ) {
			updateInfo();
		}
	}
	
	private boolean checkInput(){
		return true;
	}
	
	public void updateInfo() {
		Map<String, Object> map = new HashMap<String, Object>();
		MyApplication application = MyApplication.getInstance();
		// The account and access_token are always sent, so the application must already hold a
		// member.
		String account = application.getMember().getAccount();
		map.put("account", account);
		map.put("access_token", application.getAccessToken());
		// TextUtils.isEmpty is true for both null and "", so neither kind of field is sent.
		if( !TextUtils.isEmpty(nickname) ) {
			map.put( "nickName" , nickname );
		}
		
		if( !TextUtils.isEmpty( phone ) ) {
			map.put( "phone" , phone );
		}
		
		if( !TextUtils.isEmpty( email ) ) {
			map.put( "email" , email );
		}
		
		if( !TextUtils.isEmpty( height ) ) {
			map.put( "height" , height );
		}
		
		if( !TextUtils.isEmpty( weight ) ) {
			map.put( "weight" , weight );
		}
		
		if( !TextUtils.isEmpty( dicBodilyForm ) ) {
			map.put( "dicBodilyForm" , dicBodilyForm );
		}
		
		if( !TextUtils.isEmpty( dicEducation ) ) {
			map.put( "dicEducation" , dicEducation );
		}
		
		if( !TextUtils.isEmpty( dicProfession ) ) {
			map.put( "dicProfession" , dicProfession );
		}
		
		if( !TextUtils.isEmpty( hometown ) ) {
			map.put( "hometown" , hometown );
		}
		
		if( !TextUtils.isEmpty( birthDay ) ) {
			map.put( "birthDay" , birthDay );
		}
		
		if( !TextUtils.isEmpty( interest ) ) {
			map.put( "interest" , interest );
		}
		
		File file = null;
		String fileName = null;
		// Only one file is sent: if both logoPic and pics are set, pics is assigned last and wins,
		// with part name "pics".
		if( !TextUtils.isEmpty(logoPic) ) {
			file = new File( logoPic );
			fileName = "logoPic";
		}
		
		if( !TextUtils.isEmpty(pics) ) {
			file = new File( pics );
			fileName = "pics";
		}
		
		// With neither image set, file and fileName are both null and only the map is posted.
		HttpUtil.post(context , ActionURL.GUIDE_REGISTER_AUTHENTICATION , file , fileName, map , new UpdateInfoHandler(), "正在提交个人信息");
	}
	
	private class UpdateInfoHandler implements HttpResponseHandler {
		
		@Override
		public void onSuccess( String content ) throws Exception {
			JSONObject object = new JSONObject(content);
			// optInt gives 0 when status is missing, which falls to the default failure toast.
			int status = object.optInt("status");
			switch( status ) {
			
				case 1:
					Toast.makeText(context, "提交个人信息成功", Toast.LENGTH_LONG).show();
					String accessToken = object.optString("access_token");
					// getString throws if member is absent; onSuccess declares Exception, so the
					// error goes back to HttpUtil and the token and member are left unchanged.
					String memberStr = object.getString("member");
					Member member = JsonUtil.fromJson(memberStr, Member.class);
					MyApplication instance = MyApplication.getInstance();
					instance.setAccessToken(accessToken);
					instance.setMember(member);
					
					break;
					
				case 2:
					Toast.makeText(context, "必填项未输入", Toast.LENGTH_LONG).show();
					break;
					
				case 3:
					Toast.makeText(context, "用户名不存在", Toast.LENGTH_LONG).show();
					break;
					
				case 88:
					Toast.makeText(context, "未提交个人信息或凭证已过期", Toast.LENGTH_LONG).show();
					break;
					
				case 99:
					Toast.makeText(context, R.string.server_error, Toast.LENGTH_LONG).show();
					break;
						
				default: 
					Toast.makeText(context, "提交个人信息失败", Toast.LENGTH_LONG).show();
					break;
			}
		}
	
		@Override
		public void onFailure(Throwable error) {
			// The generic failure toast is shown only when HttpUtil.hasShowErrorToast returns
			// false for this error.
			if (!HttpUtil.hasShowErrorToast(error))
				Toast.makeText(context, "提交个人信息失败", Toast.LENGTH_LONG).show();
		}
	}
	
}
