/*
 * Shows a guide's masked identity details and ID photos, lists occupation-certification records,
 * and submits new certification applications. The constructor sets FinalBitmap placeholders,
 * inflates the layout and binds widgets, then requests the record list with load() and fills the
 * identity fields with initData. An application needs three steps: choose a voucher type from a
 * dialog, which sets type; pick a photo, whose path is passed to the public uploadImageView, whose
 * handler stores picId; then press apply, where check() requires both before applay() sends them.
 * A successful application clears type, picId and the preview image, then reloads the list.
 */
package com.lx.app.user.userinfo.view;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lx.app.R;
import com.lx.app.app.ActionURL;
import com.lx.app.app.MyApplication;
import com.lx.app.model.Guide;
import com.lx.app.model.Member;
import com.lx.app.response.Response;
import com.lx.app.response.ResponsePic;
import com.lx.app.response.Response_Card_Auth_List;
import com.lx.app.user.userinfo.activity.LoginActivity;
import com.lx.app.user.userinfo.activity.UpdateUserInfoActivity;
import com.lx.app.user.userinfo.adapter.ApplyCardAuthAdapter;
import com.lx.app.util.ImageUtils;
import com.easemob.chatuidemo.JsonUtil;
import com.lx.app.util.http.HttpResponseHandler;
import com.lx.app.util.http.HttpUtil;
import com.lx.app.view.dialog.AvatorDialog;
import com.lx.app.view.dialog.CustomDialog;
import com.lx.app.widget.CustomListView;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import net.tsz.afinal.FinalBitmap;

public class GuideInfoView extends LinearLayout implements View.OnClickListener {

	private Context context;
	private CustomListView listView;
	private TextView applyTypeTxt, nameTxt, phoneTxt, numberTxt;
	private ImageView idcard, idcard1, voucherImageView;

	/**
	 * Both the loading and failure images are the upload placeholder, so the ID photos and the
	 * voucher preview show it until a real image arrives.
	 */
	private FinalBitmap fb;

	private MyApplication instance;
	private Member member;
	private AvatorDialog avatorDialog;
	/**
	 * Code of the chosen voucher type; null until a dialog choice is made and again after a
	 * successful application.
	 */
	private String type;
	/**
	 * Zero means no voucher image has been uploaded; only a successful upload response sets it.
	 */
	private int picId = 0;

	public GuideInfoView(Context context) {
		super(context);

		this.context = context;

		instance = MyApplication.getInstance();
		member = instance.getMember();
		fb = FinalBitmap.create(context);
		fb.configLoadfailImage(R.drawable.upload_default);
		fb.configLoadingImage(R.drawable.upload_default);

		View view = LayoutInflater.from(context).inflate(
				R.layout.guideinfo_view, null);
		LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT);
		this.addView(view, params);

		// load() only starts the request; its response arrives asynchronously, so initData fills
		// the fields before the list is shown.
		initView(view);
		load();
		initData();

	}

	private void initView(View view) {
		nameTxt = (TextView) view.findViewById(R.id.name_txt);
		phoneTxt = (TextView) view.findViewById(R.id.phone_txt);
		numberTxt = (TextView) view.findViewById(R.id.number_txt);
		idcard = (ImageView) view.findViewById(R.id.idcard_imageview);
		idcard1 = (ImageView) view.findViewById(R.id.idcard_imageview1);

		view.findViewById(R.id.voucher_view).setOnClickListener(this);
		voucherImageView = (ImageView) view.findViewById(R.id.voucher_imageview);
		voucherImageView.setOnClickListener(this);

		listView = (CustomListView) view
				.findViewById(R.id.guideinfo_listView);

		applyTypeTxt = (TextView) view.findViewById(R.id.applay_type_txt);
		view.findViewById(R.id.applay_button).setOnClickListener(this);

	}

	/**
	 * Asks for the first page of 10 certification records with isAuth "1"; called again after each
	 * successful application.
	 */
	private void load() {

		Map<String, String> params = new HashMap<String, String>();
		params.put("account", member.getAccount());
		params.put("access_token", instance.getAccessToken());
		params.put("isAuth", "1");
		params.put("pageNo", "1");
		params.put("pageSize", "10");

		HttpUtil.get(context,
				"http://203.0.113.10:8080/lx/appMemberAction2!guide_card_auth_list.do",
				params, new LoadHandler(), "正在查询");

	}

	public void initData() {

		member = instance.getMember();
		if (member != null) {
			Guide guide = member.getGuide();
			if (guide != null) {
				String name = guide.getName();
				if (!TextUtils.isEmpty(name)) {
					nameTxt.setText(name);
				}

				String phone = member.getPhone();

				if (!TextUtils.isEmpty(phone)) {
					// Keeps the first 3 and last 4 characters, so "12345678901" is shown as
					// "123****8901"; the number needs at least 4 characters for the tail.
					String pp = phone.substring(0, 3);
					String pp1 = phone.substring(phone.length() - 4,
							phone.length());

					phoneTxt.setText(pp + "****" + pp1);
				}

				String card = guide.getIdcard();

				if (!TextUtils.isEmpty(card)) {
					// Keeps the first 5 and last 4 characters with 15 stars between, so
					// "123456789012345678" shows as "12345***************5678".
					String cc = card.substring(0, 5);
					String cc1 = card.substring(card.length() - 4,
							card.length());

					numberTxt.setText(cc + "***************" + cc1);
				}

				String idPicPath = guide.getIdcardPicPath();

				if (!TextUtils.isEmpty(idPicPath)) {

					// Picture paths are relative to the server, so they are appended to its base
					// URL.
					fb.display(idcard, "http://203.0.113.10:8080/lx" + idPicPath);

				}
				String idPicPath1 = guide.getIdcardPicPath2();

				if (!TextUtils.isEmpty(idPicPath1)) {

					fb.display(idcard1, "http://203.0.113.10:8080/lx" + idPicPath1);

				}

			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.applay_button:
			if (check()) {
				applay();
			}
			break;

		case R.id.voucher_view: {

			// 凭证类型
			final String[] vouchers = new String[] { "学生证", "导游证", "教师证" };

			// Codes run parallel to the labels by index; picking position 1 shows the second label
			// and stores "002".
			final String[] vouchers_values = new String[] { "001", "002",
					"003" };

			// 弹出对话框
			CustomDialog.OnItemClickListener listener = new CustomDialog.OnItemClickListener() {

				@Override
				public void onItemClick(int position) {
					applyTypeTxt.setText(vouchers[position]);
					type = vouchers_values[position];
				}
			};
			CustomDialog dialog = new CustomDialog(context, vouchers, listener);
			dialog.show();

		}
			break;
		case R.id.voucher_imageview:
			avatorDialog = new AvatorDialog(context);
			avatorDialog.setTitle("选择照片");
			avatorDialog.setPositiveButton("拍 照",
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							// 直接调用手机相机程序
							UpdateUserInfoActivity.selectImages.selectPicFromCamera();
							avatorDialog.dismiss();
						}
					});
			avatorDialog.setNegativeButton("从手机相册中选择",
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							// 从手机相册选取照片
							UpdateUserInfoActivity.selectImages.selectPicFromLocal();
							avatorDialog.dismiss();
						}
					});
			avatorDialog.show();
			break;
		default:
			break;
		}

	}

	/**
	 * Checks the type before the picture, showing a toast for the first one that is missing;
	 * returns true only when both are set.
	 */
	private boolean check() {
		if (TextUtils.isEmpty(type)) {
			Toast.makeText(context, "请选择需要认证的职业", Toast.LENGTH_SHORT)
					.show();
		} else if (picId == 0) {
			Toast.makeText(context, "请上传职业证", Toast.LENGTH_SHORT).show();
		} else {
			return true;
		}

		return false;
	}

	private void applay() {

		Map<String, Object> params = new HashMap<String, Object>();
		params.put("account", member.getAccount());
		params.put("access_token", instance.getAccessToken());
		params.put("type", type);
		// picId is sent as an Integer object, which is why this map holds Object values.
		params.put("picId", picId);

		HttpUtil.get(
				context,
				"http://203.0.113.10:8080/lx/appMemberAction2!guide_apply_card_auth.do",
				params, new ApplayHandler(), "正在提交");

	}

	/**
	 * Uploads the chosen picture with option "11"; the success handler keeps the returned picId
	 * for the next application.
	 */
	public void uploadImageView(String path) {

		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("account", member.getAccount());
		params.put("access_token", instance.getAccessToken());
		params.put("option", 11 + "");

		// 上传文件
		File picFile = null;
		if (!TextUtils.isEmpty(path)) {
			picFile = new File(path);
			try {
				// A temporary ".jpg" file in the cache directory receives a thumbnail made with
				// 480 and 1 passed to createImageThumbnail; if creating it throws IOException, the
				// original file is uploaded instead.
				String thumbPath = File.createTempFile("upload", ".jpg", context.getCacheDir()).getPath();
				ImageUtils.createImageThumbnail(context, path, thumbPath, 480, 1);
				picFile = new File(thumbPath);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		// The handler is given the original path, not the thumbnail, so the preview shows the full
		// picture. With an empty path, picFile stays null.
		HttpUtil.post(context, ActionURL.UPLOAD_IMAGE, picFile, "pic", params,
				new UploadImageViewHandler(path), "上传图片");

	}

	private class ApplayHandler implements HttpResponseHandler {
		@Override
		public void onSuccess(String content) throws Exception {
			Response response = JsonUtil.fromJson(content, Response.class);
			switch (response.getStatus()) {
			case 1:
				// Clearing type and picId and resetting the preview makes check() refuse a repeat
				// submission until a new type is chosen and a new image uploaded.
				Toast.makeText(context, "申请成功", Toast.LENGTH_SHORT).show();
				applyTypeTxt.setText("");
				type = null;
				picId = 0;
				voucherImageView.setImageDrawable(context.getResources()
						.getDrawable(R.drawable.upload_default));
				// Reloads the record list so the new application appears.
				load();

				break;
			case 88:
				context.startActivity(new Intent(context, LoginActivity.class));
				break;
			default:
				Toast.makeText(context, "申请失败", Toast.LENGTH_SHORT).show();
				break;
			}

		}

		@Override
		public void onFailure(Throwable error) {
			if (!HttpUtil.hasShowErrorToast(error)) {
				Toast.makeText(context, "申请失败", Toast.LENGTH_SHORT).show();
			}

		}
	}

	/**
	 * Builds a new ApplyCardAuthAdapter from the returned records on each successful load,
	 * replacing the previous adapter.
	 */
	private class LoadHandler implements HttpResponseHandler {
		@Override
		public void onSuccess(String content) throws Exception {
			Response_Card_Auth_List response = JsonUtil.fromJson(content,
					Response_Card_Auth_List.class);
			switch (response.getStatus()) {
			case 1:
				ApplyCardAuthAdapter applyCardAuthAdapter = new ApplyCardAuthAdapter(
						context, response.getAuths());
				listView.setAdapter(applyCardAuthAdapter);
				applyCardAuthAdapter.notifyDataSetChanged();

				break;
			case 88:
				context.startActivity(new Intent(context, LoginActivity.class));
				break;
			default:
				Toast.makeText(context, "查询失败", Toast.LENGTH_SHORT).show();
				break;
			}

		}

		@Override
		public void onFailure(Throwable error) {
			if (!HttpUtil.hasShowErrorToast(error)) {
				Toast.makeText(context, "查询失败", Toast.LENGTH_SHORT).show();
			}

		}
	}

	private class UploadImageViewHandler implements HttpResponseHandler {

		private String path;

		public UploadImageViewHandler(String path) {
			this.path = path;
		}

		@Override
		public void onSuccess(String content) throws Exception {
			ResponsePic response = JsonUtil.fromJson(content,
					ResponsePic.class);
			switch (response.getStatus()) {
			case 1:
				Toast.makeText(context, "上传成功", Toast.LENGTH_SHORT).show();
				// Shows the local picture and records the server's picId; other statuses leave
				// picId unchanged, so check() keeps blocking submission.
				fb.display(voucherImageView, path);
				picId = response.getPic().getPicId();

				break;
			case 88:
				// Status 88 means the login session is no longer valid, so the user is told and
				// sent to the login screen.
				Toast.makeText(context, "登录凭证已失效，请重新登录",
						Toast.LENGTH_SHORT).show();
				((Activity) context).startActivity(new Intent(context,
						LoginActivity.class));
				break;
			default:
				Toast.makeText(context, "上传失败", Toast.LENGTH_SHORT).show();
			}

		}

		@Override
		public void onFailure(Throwable error) {
			if (!HttpUtil.hasShowErrorToast(error)) {
				Toast.makeText(context, "上传失败", Toast.LENGTH_SHORT).show();
			}

		}
	}

}
