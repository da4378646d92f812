/*
 * Lets the signed-in member write a text post with attached pictures and send it to the server.
 * Each picture chosen from the grid's add cell is added to the shared Bimp.drr list, shrunk to a
 * temporary thumbnail and uploaded at once. The id returned for each successful upload is appended
 * to a comma-terminated buffer. Pressing publish sends the text plus those ids in one GET request,
 * so only uploads that have already answered are included. The Back key and the onBack handler
 * both ask for confirmation before the edit is discarded.
 */
package com.lx.app.user.userinfo.activity;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.Toast;

import com.lx.app.R;
import com.lx.app.activity.BaseActivity;
import com.lx.app.app.ActionURL;
import com.lx.app.app.MyApplication;
import com.lx.app.model.Member;
import com.lx.app.model.Pic;
import com.lx.app.response.ResponsePic;
import com.lx.app.response.Response_MemberShareinfo;
import com.lx.app.user.userinfo.adapter.GridAdapter;
import com.lx.app.util.Bimp;
import com.lx.app.util.ImageUtils;
import com.easemob.chatuidemo.JsonUtil;
import com.lx.app.util.SelectImage;
import com.lx.app.util.http.HttpResponseHandler;
import com.lx.app.util.http.HttpUtil;
import com.lx.app.view.dialog.AvatorDialog;
import com.lx.app.view.dialog.CommonDialog;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * 发表说说
 */
public class PublishTalkActivity extends BaseActivity implements View.OnClickListener{
	
	private EditText talkEdt;
	private GridView noScrollGridView;
	private GridAdapter adapter;
	private AvatorDialog avatorDialog;
	private MyApplication instance;
	private Member member;
	private SelectImage selectImage;
	private String path;
	// 已上传图片的id，每个后面跟一个逗号
	private StringBuffer stringbuffer = new StringBuffer();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_publish_talk);
		selectImage = new SelectImage(context);
		instance = MyApplication.getInstance();
		member = instance.getMember();
		initView();
	}
	
	public void initView(){
		talkEdt = (EditText) findViewById(R.id.publish_talk_edt);
		
		noScrollGridView = (GridView) findViewById(R.id.noScrollgridview);
		adapter = new GridAdapter(this);
		// update is called here and again in onRestart, so the grid is rebuilt from Bimp each time
		// the screen comes back into view.
		adapter.update();
		noScrollGridView.setAdapter(adapter);
		noScrollGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// Only the position equal to Bimp.bmp.size(), one past the existing bitmaps, opens
				// the picker. For example, with 3 bitmaps, positions 0 to 2 do nothing here and
				// position 3 opens the dialog.
				if(arg2 == Bimp.bmp.size()){
					avatorDialog =  new AvatorDialog(context);
					avatorDialog.setTitle("选择照片");
				    avatorDialog.setPositiveButton("拍 照", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface arg0, int arg1) {
							// 调用系统相机
							selectImage.selectPicFromCamera();
							avatorDialog.dismiss();
						}
					});
				    avatorDialog.setNegativeButton("从手机相册中选择", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface arg0, int arg1) {
							// 打开系统相册
							selectImage.selectPicFromLocal();
							avatorDialog.dismiss();
						}
					});
				    avatorDialog.show();
				}
			}
		});
		findViewById(R.id.btn_publish).setOnClickListener(this);
	}

	public void onClick(View v){
		switch (v.getId()) {
		case R.id.btn_publish:
			String content = talkEdt.getText().toString();
			// An empty box stops the request with a toast, but whitespace-only text passes this
			// check.
			if(TextUtils.isEmpty(content)){
				Toast.makeText(context, "发表内容不能为空", Toast.LENGTH_SHORT).show();
				return;
			}
			publish(content);
			break;

		default:
			break;
		}
	}
	
	/**
	 * Runs whenever the stopped activity comes back, such as after the camera or gallery screen,
	 * so the grid picks up any path added to Bimp meanwhile.
	 */
	protected void onRestart() {
		adapter.update();
		super.onRestart();
	}
	
	/**
	 * 上传图片到服务器
	 */
	public void uploadImageView(){
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("account", member.getAccount());
		map.put("access_token", instance.getAccessToken());
		map.put("option", "7"); // 上传分享图片
		// If path is empty, file stays null and the request is still posted with no picture.
		File file = null;
		if(!TextUtils.isEmpty(path)){
			file = new File(path);
			// An IOException from this block leaves file on the original path, so the upload falls
			// back to the uncompressed image.
			try {
				// 图片压缩，压缩图另存，原图不变
				String thumbPath = File.createTempFile("upload", ".jpg", context.getCacheDir()).getPath();
				ImageUtils.createImageThumbnail(context, path, thumbPath, 480, 1);
				file = new File(thumbPath);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		HttpUtil.post(context, ActionURL.UPLOAD_IMAGE, file, "pic", map, 
				new UploadImageViewHandler(), "上传图片");
	}
	
	public void publish(String content){
		Map<String, String> map = new HashMap<String, String>();
		map.put("account", member.getAccount());
		map.put("access_token", instance.getAccessToken());
		map.put("option", "add");
		map.put("content", content);
		// The buffer's last character is always a trailing comma, which is cut off. For example,
		// "12,15," becomes picIds "12,15", and with no uploads the parameter is left out.
		String string = stringbuffer.toString();
		if(!TextUtils.isEmpty(string)){
			String picIds = string.substring(0, string.length() - 1);
			map.put("picIds", picIds);
		}
		HttpUtil.get(context, ActionURL.PUBLIC_URL, map, 
					new PublishHandler(), "正在发表中...");
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// A repeat count of 0 means holding Back opens only one dialog, and returning true stops
		// the default Back handling from closing the screen.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			showDialog();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	public void onBack(View v) {
		showDialog();
	}
	
	public void showDialog(){
		CommonDialog dialog = new CommonDialog(context);
		dialog.setTitle("发表说说");
		dialog.setMsg("退出此次编辑");
		dialog.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface arg0, int arg1) {
				// Only the confirm button closes the screen; the cancel listener does nothing.
				finish();
			}
		});
		dialog.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface arg0, int arg1) {}
		});
		dialog.show();
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// selectImage must handle the result first so that getImagePath reflects the new pick.
		// path is kept in a field because uploadImageView reads it instead of taking an argument.
		selectImage.onActivityResult(requestCode, resultCode, data);
		path = selectImage.getImagePath();
		// A result with no path, or any pick once Bimp.drr already holds eight paths, goes to the
		// else branch. For example, a ninth picture is neither added nor uploaded.
		if (!TextUtils.isEmpty(path) && Bimp.drr.size() < 8) {
			Bimp.drr.add(path);
			uploadImageView();
		} else {
			Toast.makeText(context, "已取消", Toast.LENGTH_SHORT).show();
		}
	}
	
	/**
	 * Maps the server status to a toast. Only status 1 sets the result and closes the screen, 88
	 * opens login without closing, and any status not listed shows nothing.
	 */
	private class PublishHandler implements HttpResponseHandler {

		@Override
		public void onSuccess(String response) throws Exception {
			Response_MemberShareinfo data = JsonUtil.fromJson(response, Response_MemberShareinfo.class);
			switch (data.getStatus()) {
			case 1 :
				Toast.makeText(context, "发表成功", Toast.LENGTH_SHORT).show();
				// RESULT_OK is set before finish so the calling screen can tell the post went
				// through.
				setResult(RESULT_OK);
				finish();
				break;
			case 2 :
				Toast.makeText(context, "参数不对", Toast.LENGTH_SHORT).show();
				break;
			case 3 :
				Toast.makeText(context, "找不到该分享内容", Toast.LENGTH_SHORT).show();
				break;
			case 4 :
				Toast.makeText(context, "分享图片错误", Toast.LENGTH_SHORT).show();
				break;
			case 88 :
				Toast.makeText(context, "登陆凭证失效，请重新登录", Toast.LENGTH_SHORT).show();
				startActivity(new Intent(context, LoginActivity.class));
				break;
			case 99 :
				Toast.makeText(context, "发表失败", Toast.LENGTH_SHORT).show();
				break;
			}
		}

		@Override
		public void onFailure(Throwable error) {
			// 提示错误
			if (!HttpUtil.hasShowErrorToast(error)) {
				Toast.makeText(context, "发表失败", Toast.LENGTH_SHORT).show();
			}
		}
		
	}
	
	/**
	 * On status 1, records the uploaded picture's id so a later publish can attach it. A success
	 * with no pic object records nothing, and any other status except 88 shows a failure toast.
	 */
	private class UploadImageViewHandler implements HttpResponseHandler {
		
		@SuppressLint("NewApi")
		@Override
		public void onSuccess(String response) throws Exception {
			ResponsePic data = JsonUtil.fromJson(response, ResponsePic.class);
			switch (data.getStatus()) {
			case 1 : 
				Toast.makeText(context, "上传成功", Toast.LENGTH_SHORT).show();
				Pic pic = data.getPic();
				if(pic != null){
					// Each id gets its own trailing comma. For example, ids 12 then 15 leave the
					// buffer as "12,15,".
					stringbuffer.append(pic.getPicId() + ",");
				}
				break;
			case 88 :
				Toast.makeText(context, "登录凭证已失效，请重新登录", Toast.LENGTH_SHORT).show();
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
