/*
 * Lets the member pick a new avatar, shows a rounded preview, and uploads it as the "logoPic" part
 * of an info-update request. UserHeadSelectImage handles picking, and onActivityResult keeps the
 * last non-null file it returns. save posts that file with the account and access token. Status 1
 * stores the returned member in MyApplication, opens SetUserInfoActivity and closes this screen.
 */
package com.lx.app.user.userinfo.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.lx.app.R;
import com.lx.app.activity.BaseActivity;
import com.lx.app.app.ActionURL;
import com.lx.app.app.MyApplication;
import com.lx.app.model.Member;
import com.lx.app.response.ResponseMemberLogin;
import com.lx.app.util.ImageUtil;
import com.easemob.chatuidemo.JsonUtil;
import com.lx.app.util.UserHeadSelectImage;
import com.lx.app.util.http.HttpResponseHandler;
import com.lx.app.util.http.HttpUtil;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class SetHeadActivity extends BaseActivity {
	private ImageView userHeadImageView;
	private UserHeadSelectImage selectImage;
	/**
	 * Stays null until a pick yields a file, so calling save before that posts the request with a
	 * null file.
	 */
	private File file;
	private MyApplication instance;
	private Member member;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.head_upload_activity);
		instance = MyApplication.getInstance();
		member = instance.getMember();
		selectImage =  new UserHeadSelectImage(context);
		userHeadImageView = (ImageView) findViewById(R.id.user_head_imageview);
	}

	public void dialog(View view){
		selectImage.imageChooseItem();
	}
	
	public void save(View view){
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("account", member.getAccount());
		map.put("access_token", instance.getAccessToken());
		HttpUtil.post(context, ActionURL.UPDATE_INFO, file, "logoPic", map, 
				new UploadFileHandler(), "正在上传图片");
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		selectImage.onActivityResult(requestCode, resultCode, data);
		Bitmap bitmap = selectImage.getBitmap();
		// The preview changes only when a bitmap came back. If getFile returns null, the file from
		// an earlier pick is kept.
		if (bitmap != null) {
			userHeadImageView.setImageBitmap(ImageUtil.getRoundedBitmap(bitmap));
			File file = selectImage.getFile();
			if (file != null) {
				this.file = file;
			}
		}
	}

	private class UploadFileHandler implements HttpResponseHandler {
		
		@Override
		public void onSuccess(String response) throws Exception {
			ResponseMemberLogin data = JsonUtil.fromJson(response, ResponseMemberLogin.class);
			switch (data.getStatus()) {
			case 1 :
				// The member returned by the server replaces the one held by MyApplication before
				// the next screen is opened.
				instance.setMember(data.getMember());
				context.startActivity(new Intent(context, SetUserInfoActivity.class));
				finish();
				break;
			case -3 :
				Toast.makeText(context, "用户信息不能为空，请先登录！", Toast.LENGTH_LONG).show();
				break;
			default:
				Toast.makeText(context, "上传图片失败", Toast.LENGTH_LONG).show();
				break;
			}
		}

		@Override
		public void onFailure(Throwable error) {
			if (!HttpUtil.hasShowErrorToast(error)) {
				Toast.makeText(context, "上传图片失败", Toast.LENGTH_LONG).show();
			}
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Every Back press, repeats included, is consumed with a toast, so Back never leaves this
		// screen.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Toast.makeText(context, "做一个有头有脸的人物", Toast.LENGTH_SHORT).show();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
