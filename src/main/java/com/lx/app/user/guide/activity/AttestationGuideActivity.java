/*
 * Lets a user apply for guide certification. It shows the saved real name, the masked ID number
 * and two ID photos from the application's Member, uploads new photos, and submits the
 * application. A photo tap opens a dialog that sets type and starts a camera or gallery picker.
 * onActivityResult then calls uploadImageView, whose handler stores the returned pic id in cardId
 * or guideId and calls update to save both ids to the profile; UpdateHandler then replaces the
 * shared Member. The submit button calls authentication, which sends only the account and token,
 * so the server judges what has already been saved. initData runs again on every resume, so edits
 * made on the name and ID screens appear.
 */
package com.lx.app.user.guide.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.BitmapUtils;
import com.lx.app.R;
import com.lx.app.activity.BaseActivity;
import com.lx.app.app.ActionURL;
import com.lx.app.app.MyApplication;
import com.lx.app.model.Guide;
import com.lx.app.model.Member;
import com.lx.app.model.Pic;
import com.lx.app.response.ResponseGuide;
import com.lx.app.response.ResponseMemberLogin;
import com.lx.app.response.ResponsePic;
import com.lx.app.user.userinfo.activity.LoginActivity;
import com.lx.app.user.userinfo.activity.UserInfoCardActivity;
import com.lx.app.user.userinfo.activity.UserInfoNickNameActivity;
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
 * 
 * @package com.lx.app.user.guide.activity
 * @Type AttestationGuideActivity
 * @Description 达人认证
 */
public class AttestationGuideActivity extends BaseActivity implements
		OnClickListener {
	/**
	 * Application singleton holding the logged-in Member and the access token sent with every
	 * request here.
	 */
	private MyApplication instance;
	/**
	 * Logged-in member. It is reread from instance in initData, so it picks up a Member replaced
	 * by UpdateHandler once the screen resumes.
	 */
	private Member member;
	// 真实姓名
	private TextView realNameTxt;
	// 证件号码
	private TextView voucherNumberTxt;
	// 身份证图片
	private ImageView icardImageView;
	// 本人携证照片
	private ImageView guideImageView;
	/**
	 * Loads the photos from server paths or local files, showing the add-picture icon while
	 * loading and on failure.
	 */
	private BitmapUtils bitmapUtils;
	/**
	 * Rebuilt on each tap of its photo; the dialog's buttons dismiss it through this field.
	 */
	private AvatorDialog cardDialog;
	private AvatorDialog guideDialog;
	// 手机摄像
	private SelectImage cardImage;
	private SelectImage guideImage;
	/**
	 * Submit button; its click runs authentication.
	 */
	private Button loinBtn;
	// 上传图片类型：1身份证图片，2本人携证照片
	private int type;
	/**
	 * Pic id from the last successful ID-card photo upload in this screen, 0 before that. update
	 * sends it together with guideId every time.
	 */
	private int cardId;
	private int guideId;
	/**
	 * bitmapUtils and both SelectImage helpers must exist before initView and initData, because
	 * initData displays images and the click handlers use the helpers.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_guide_attestation);
		instance = MyApplication.getInstance();
		member = instance.getMember();
		bitmapUtils=new BitmapUtils(context);
		bitmapUtils.configDefaultLoadFailedImage(R.drawable.icon_addpic_unfocused);
		bitmapUtils.configDefaultLoadingImage(R.drawable.icon_addpic_unfocused);
		cardImage=new SelectImage(context);
		guideImage=new SelectImage(context);
		initView();
		initCheckClick();
		initData();
	}

	/**
	 * 初始化控件
	 */
	private void initView() {
		realNameTxt = (TextView) findViewById(R.id.real_name_txt);
		voucherNumberTxt=(TextView) findViewById(R.id.voucher_number_txt);
		icardImageView=(ImageView) findViewById(R.id.icard_imageview);
		icardImageView.setOnClickListener(this);
		guideImageView=(ImageView) findViewById(R.id.guide_image_view);
		guideImageView.setOnClickListener(this);
		findViewById(R.id.realName_view).setOnClickListener(this);
		findViewById(R.id.voucher_number_view).setOnClickListener(this);
		loinBtn=(Button) findViewById(R.id.btn_login);
		loinBtn.setOnClickListener(this);
	}

	/**
	 * 达人认证协议点击事件
	 */
	private void initCheckClick() {
		// One span range runs from 0 to the text's length, so a tap anywhere on the text opens the
		// agreement screen and all of it takes the highlight color.
		SpannableString ss = new SpannableString("<达人认证协议>");
		int end = ss.length();
		int color = context.getResources().getColor(R.color.index_radio_bg);
		ss.setSpan(new Clickable(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(context,AttestationAgreementActivity.class);
				context.startActivity(intent);
			}
		}), 0, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		ss.setSpan(new ForegroundColorSpan(color), 0, end,
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		// 协议
		TextView agreement = (TextView) findViewById(R.id.agreement);
		agreement.setText(ss);
		// Without LinkMovementMethod the TextView would not pass taps to the ClickableSpan.
		agreement.setMovementMethod(LinkMovementMethod.getInstance());
	}

	/**
	 * 初始化内容
	 */
	private void initData() {
		// Rereads the member so that values saved by other screens or by UpdateHandler are shown.
		// Empty fields leave the layout's existing text and images unchanged.
		member = instance.getMember();
		if (member != null) {
			Guide guide = member.getGuide();
			if (guide != null) {
				// 处理真实姓名
				String name = guide.getName();
				if (!TextUtils.isEmpty(name)) {
					realNameTxt.setText(name);
				}
				// 处理证件号码
				String card = guide.getIdcard();
				if (!TextUtils.isEmpty(card)) {
					// Keeps the first 6 and last 4 characters with a fixed 13 asterisks between
					// them; for example, 123456789012345678 becomes 123456*************5678.
					String card1 = card.substring(0, 6);
					String card2=card.substring(card.length()-4,card.length());
					voucherNumberTxt.setText(card1+"*************"+card2);
				}
				//身份证图片
				String idPicPath=guide.getIdcardPicPath();
				if(!TextUtils.isEmpty(idPicPath)){
					// The guide record holds a relative path, which is appended to the fixed
					// server base before loading.
					bitmapUtils.display(icardImageView,"http://203.0.113.10:8080/lx"+idPicPath);
				}
				//本人携证图片
				String idPicPath1=guide.getIdcardPicPath2();
				if(!TextUtils.isEmpty(idPicPath1)){
					bitmapUtils.display(guideImageView,"http://203.0.113.10:8080/lx"+idPicPath1);
				}
			}
		}
	}

	/**
	 * class Clickable 点击事件
	 * 
	 * 
	 */
	class Clickable extends ClickableSpan implements OnClickListener {
		/**
		 * ClickableSpan requires onClick(View); this adapter forwards it to a plain
		 * OnClickListener. Implementing OnClickListener lets the same method satisfy both types.
		 */
		private final OnClickListener mListener;

		public Clickable(OnClickListener l) {
			mListener = l;
		}

		@Override
		public void onClick(View v) {
			mListener.onClick(v);
		}
	}

	@Override
	public void onClick(View arg0) {
		// Name and ID taps open their edit screens, and onResume reruns initData when they return.
		// Photo taps open a picker dialog.
		switch (arg0.getId()) {
		case R.id.realName_view:
			Intent intent=new Intent(context,UserInfoNickNameActivity.class);
			intent.putExtra("type",2);
			startActivity(intent);
			break;
		case R.id.voucher_number_view:
			startActivity(new Intent(context,UserInfoCardActivity.class));
			break;
		case R.id.icard_imageview:
			cardDialog = new AvatorDialog(context);
			cardDialog.setTitle("选择照片");
			cardDialog.setPositiveButton("拍 照",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							// type must be set before the picker starts, because the result leads
							// to uploadImageView, which reads type to choose which helper's path
							// to upload.
							type = 1;
							cardImage.selectPicFromCamera();
							cardDialog.dismiss();
						}
					});
			cardDialog.setNegativeButton("从手机相册中选择",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							type = 1;
							cardImage.selectPicFromLocal();
							cardDialog.dismiss();
						}
					});
			cardDialog.show();
			break;
		case R.id.guide_image_view:
			guideDialog = new AvatorDialog(context);
			guideDialog.setTitle("选择照片");
			guideDialog.setPositiveButton("拍 照",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							// type 2 routes the result to guideImage's path and to guideId.
							type = 2;
							guideImage.selectPicFromCamera();
							guideDialog.dismiss();
						}
					});
			guideDialog.setNegativeButton("从手机相册中选择",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							type = 2;
							guideImage.selectPicFromLocal();
							guideDialog.dismiss();
						}
					});
			guideDialog.show();
			break;
		case R.id.btn_login:
			authentication();
			break;
		default:
			break;
		}
	}
	/**
	 * Sends only the account and token. The server checks the name, ID number and photos already
	 * saved, and authenticationHandler maps the status for each missing item to a message.
	 */
	public void authentication(){
		Map<String,Object> map_normal=new HashMap<String,Object>();
		map_normal.put("account",member.getAccount());
		map_normal.put("access_token", instance.getAccessToken());
		HttpUtil.get(context, "http://203.0.113.10:8080/lx/appMemberAction2!apply_authGuide.do", map_normal,new authenticationHandler(), "正在提交审核，敬请期待");
	}
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Both helpers receive every result; type, not the request code, decides whose path
		// uploadImageView reads.
		cardImage.onActivityResult(requestCode, resultCode, data);
		guideImage.onActivityResult(requestCode, resultCode, data);
		if(resultCode==Activity.RESULT_OK){
			// 拍照或相册选图返回后上传
			if(requestCode==19||requestCode==18){
				uploadImageView();
			}
		}	
	}
	/**
	 * 上传证件
	 */
	public void uploadImageView() {
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("account", member.getAccount());
		map.put("access_token", instance.getAccessToken());
		File file = null;
		String path = null;
		// type selects the source: 1 reads cardImage and 2 reads guideImage; any other value
		// leaves path null.
		if (type == 1) {
			path = cardImage.getImagePath();
		} else if (type == 2) {
			path = guideImage.getImagePath();
		}
		if (!TextUtils.isEmpty(path)) {
			// file starts as the original image and is swapped for the thumbnail only after
			// thumbnail creation returns, so an IOException leaves the original to be sent.
			file = new File(path);
			try {
				String thumbPath = File.createTempFile("upload", ".jpg", context.getCacheDir()).getPath();
				ImageUtils.createImageThumbnail(context, path, thumbPath, 160, 1);
				file = new File(thumbPath);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		map.put("option", "1");
		// The current type is passed into the handler, so the result lands in the right id even if
		// type changes before the response arrives.
		HttpUtil.post(context, ActionURL.UPLOAD_IMAGE, file, "pic", map,
				new UploadImageViewHandler(type), "正在上传");
	}

	/**
	 * 证件上传
	 * @param type 1证件地址上传，2本人准证
	 */
	private class UploadImageViewHandler implements HttpResponseHandler {
		/**
		 * Copy of the outer type, taken when the upload started.
		 */
		private int type;
		public UploadImageViewHandler(int type) {
			this.type = type;
		}

		@Override
		public void onSuccess(String content) throws Exception {
			ResponsePic response = JsonUtil.fromJson(content,ResponsePic.class);
			switch (response.getStatus()) {
			case 1:
				Pic pic = response.getPic();
				if (type == 1) {
					cardId = pic.getPicId();
					// Shows the locally picked image rather than downloading the uploaded one.
					bitmapUtils.display(icardImageView, cardImage.getImagePath());
				} else {
					guideId = pic.getPicId();
					bitmapUtils.display(guideImageView,guideImage.getImagePath());
				}
				// Each successful upload is followed by a profile save, so the new pic id is
				// stored together with the one already held.
				update();
				break;
			// Status 88 means the login token is no longer valid. The login screen opens on top,
			// and this screen is not finished.
			case 88:
				Toast.makeText(context, "登录凭证已失效，请重新登录", Toast.LENGTH_SHORT).show();
				startActivity(new Intent(context, LoginActivity.class));
				break;
			default:
				Toast.makeText(context, "上传失败", Toast.LENGTH_SHORT).show();
				break;
			}
		}

		@Override
		public void onFailure(Throwable error) {
			// Shows the generic message only when HttpUtil has not already shown one for this
			// error.
			if (!HttpUtil.hasShowErrorToast(error))
				Toast.makeText(context, "上传失败", Toast.LENGTH_SHORT).show();
		}
	}

	public void update() {
		Map<String, Object> map_normal = new HashMap<String, Object>();
		map_normal.put("account", member.getAccount());
		map_normal.put("access_token", instance.getAccessToken());
		// Both ids are always sent together; each holds the last id uploaded in this screen, or 0.
		map_normal.put("idcardPicId", cardId);
		map_normal.put("idcardPicId2", guideId);
		HttpUtil.get(context, ActionURL.UPDATE_INFO, map_normal,
				new UpdateHandler(), "正在更新");
	}

	private class UpdateHandler implements HttpResponseHandler {
		@Override
		public void onSuccess(String content) throws Exception {
			ResponseMemberLogin response = JsonUtil.fromJson(content,ResponseMemberLogin.class);
			int status = response.getStatus();
			switch (status) {
			case 1:// 操作成功
				Toast.makeText(context, "更新成功", Toast.LENGTH_SHORT).show();
				// 重新设置member
				instance.setMember(response.getMember());
				break;
			case 2:// 参数不对
				Toast.makeText(context, "参数不对", Toast.LENGTH_SHORT).show();
				break;
			case 88: // 登录凭证失效
				Toast.makeText(context, "登录凭证失效，请重新登陆", Toast.LENGTH_SHORT).show();
				startActivity(new Intent(context, LoginActivity.class));
				break;
			default:
				Toast.makeText(context, "更新失败", Toast.LENGTH_SHORT).show();
				break;
			}
		}

		@Override
		public void onFailure(Throwable error) {
			if (!HttpUtil.hasShowErrorToast(error))
				Toast.makeText(context, "更新失败", Toast.LENGTH_SHORT).show();
		}
	}
	private class authenticationHandler implements HttpResponseHandler {
		@Override
		public void onSuccess(String content) throws Exception {
			ResponseGuide response = JsonUtil.fromJson(content,ResponseGuide.class);
			int status = response.getStatus();
			switch (status) {
			case 1:// 操作成功
				// Marks the guide record locally with check state "2" and stores it in the
				// application without fetching it again.
				member.getGuide().setIsCheckOK("2");
				instance.setMember(member);
				final CommonDialog dialog=new CommonDialog(context);
				dialog.setTitle("提示");
				dialog.setMsg("您的认证已经提交成功，请耐心等待审核，我们将在24小时内完成审核，请及时查看消息?");
				dialog.setPositiveButton("关闭",new DialogInterface.OnClickListener(){
					@Override
					public void onClick(DialogInterface arg0, int arg1) {
						// The 关闭 button finishes the screen; 取消 only dismisses the dialog and
						// stays here.
						finish();
					}
				});
				dialog.setNegativeButton("取消", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface arg0, int arg1) {
						dialog.dismiss();
					}
				});
				dialog.show();
				break;
			case 2:// 真实姓名不能为空
				Toast.makeText(context, "真实姓名不能为空", Toast.LENGTH_SHORT).show();
				break;
			case 3:// 身份证号不能为空
				Toast.makeText(context, "身份证号不能为空", Toast.LENGTH_SHORT).show();
				break;
			case 31:// 身份证的手持照片（正面）不能为空
				Toast.makeText(context, "身份证的手持照片（正面）不能为空", Toast.LENGTH_SHORT).show();
				break;
			case 32:// 身份证的手持照片（背面）不能为空
				Toast.makeText(context, "身份证的手持照片（背面）不能为空", Toast.LENGTH_SHORT).show();
				break;
			case 88: // 登录凭证失效
				Toast.makeText(context, "登录凭证失效，请重新登陆", Toast.LENGTH_SHORT).show();
				startActivity(new Intent(context, LoginActivity.class));
				break;
			default:
				Toast.makeText(context, "认证提交失败", Toast.LENGTH_SHORT).show();
				break;
			}
		}

		@Override
		public void onFailure(Throwable error) {
			if (!HttpUtil.hasShowErrorToast(error))
				Toast.makeText(context, "认证提交失败", Toast.LENGTH_SHORT).show();
		}
	}
	@Override
	public void onResume() {
		super.onResume();
		// Refreshes the fields after returning from the edit screens or a picker.
		initData();
	}
}
