/*
 * Shows a user profile panel: it inflates the user-info layout, fills each row from the member
 * held by the application singleton, and turns taps on the rows into new screens or in-place
 * edits. Sex and profession are chosen from list dialogs and the birthday from a date dialog. Each
 * choice is staged in a field and sent by update(), which adds only the staged non-empty values to
 * the request and then clears them. On a status-1 reply the returned member replaces the global
 * one and initData() redraws every row, so the panel follows the last server answer. The
 * head-image row needs the host context to be an UpdateUserInfoActivity, and the password row
 * needs it to be an Activity.
 */
package com.lx.app.user.userinfo.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.DatePicker;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.bitmap.callback.BitmapLoadCallBack;
import com.lidroid.xutils.bitmap.callback.BitmapLoadFrom;
import com.lx.app.R;
import com.lx.app.app.ActionURL;
import com.lx.app.app.Dictionary;
import com.lx.app.app.MyApplication;
import com.lx.app.model.Member;
import com.lx.app.response.ResponseMemberLogin;
import com.lx.app.user.userinfo.activity.LoginActivity;
import com.lx.app.user.userinfo.activity.MyStyleActivity;
import com.lx.app.user.userinfo.activity.UpdateUserInfoActivity;
import com.lx.app.user.userinfo.activity.UserInfoNickNameActivity;
import com.lx.app.user.userinfo.activity.UserInfoPicsActivity;
import com.lx.app.user.userinfo.activity.UserPhoneBoundActivity;
import com.lx.app.user.userinfo.activity.UserinfoSignatureActivity;
import com.lx.app.user.userinfo.adapter.ImageAdapter;
import com.lx.app.user.wallet.activity.UserinfoPasswordManageActivity;
import com.lx.app.util.DateUtils;
import com.lx.app.util.ImageUtil;
import com.easemob.chatuidemo.JsonUtil;
import com.lx.app.util.http.HttpResponseHandler;
import com.lx.app.util.http.HttpUtil;
import com.lx.app.view.dialog.CustomDialog;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class UserInfoView extends LinearLayout implements View.OnClickListener{

	/**
	 * Host context; it starts every screen, shows toasts and dialogs, and is cast in onClick for
	 * the head and password rows.
	 */
	Context context;
	
	private GridView gridView;
	private TextView myStyleTxt;
	private TextView sexTxt;
	private TextView positionTxt;
	private TextView phoneTxt;
	private TextView nickNameTxt;
	private TextView signatureTxt;
	private TextView birthdayTxt;
	private ImageView userHeadImageView;
	private View isGuideLayoutView;
	/**
	 * Staged edit values: each stays null until a dialog sets it, and update() sends it and resets
	 * it to null.
	 */
	private String sex;
	private String dicProfession;
	private String birthday;
	private String dicBodilyForm;
	/**
	 * Last accepted date-picker values; the month is zero-based as DatePicker returns it.
	 */
	private int editYear;
	private int editMonth;
	private int editDay;
	private TextView calledTxt;
	
	/**
	 * Loads the remote head image, with the head drawable shown while loading and on failure.
	 */
	private BitmapUtils bitmapUtils;
	private MyApplication instance;
	/**
	 * Snapshot of the global member, read again at the start of every initData().
	 */
	private Member member;
	
	public UserInfoView(final Context context) {
		super(context);
		
		this.context = context;
		instance = MyApplication.getInstance();
		member = instance.getMember();
		//缓存图片
		bitmapUtils = new BitmapUtils(context);
		bitmapUtils.configDefaultLoadFailedImage(R.drawable.head);
		bitmapUtils.configDefaultLoadingImage(R.drawable.head);
		
		// Inflated without a parent and then added with fill-parent params, so the layout root's
		// own params are replaced.
		View view = LayoutInflater.from(context).inflate(R.layout.userinfo_view, null);
		LayoutParams params = new LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.FILL_PARENT);
		addView(view, params);
		// initView must run before initData, because initData writes into the views it looks up.
		initView(view);
		initData();
	}

	public void initView(final View view){
		sexTxt = (TextView) view.findViewById(R.id.text_sex);
		positionTxt = (TextView) view.findViewById(R.id.text_position);
		myStyleTxt = (TextView) view.findViewById(R.id.mystyle_txt);
		userHeadImageView = (ImageView)view.findViewById(R.id.user_head_image);
		birthdayTxt = (TextView)view.findViewById(R.id.birthday_txt);
		phoneTxt = (TextView)view.findViewById(R.id.user_phone);
		nickNameTxt = (TextView)view.findViewById(R.id.text_nickname);
		signatureTxt = (TextView) view.findViewById(R.id.signature_edt);
		// Looked up through this layout rather than the inflated view; it still resolves because
		// the inflated view is already a child.
		calledTxt = (TextView) findViewById(R.id.called_txt);
		
		gridView = (GridView) view.findViewById(R.id.gridview);
		//GridView的item点击事件
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				Intent intent=new Intent(context, UserInfoPicsActivity.class);
				context.startActivity(intent);
				
			}
			
		});
		
		// All rows share this listener, and onClick tells them apart by view id.
		view.findViewById(R.id.head_view).setOnClickListener(this);
		view.findViewById(R.id.nickname_button).setOnClickListener(this);
		view.findViewById(R.id.birthday_button).setOnClickListener(this);
		view.findViewById(R.id.sex_button).setOnClickListener(this);
		view.findViewById(R.id.position_button).setOnClickListener(this);
		view.findViewById(R.id.mystyle_button).setOnClickListener(this);
		view.findViewById(R.id.signature_button).setOnClickListener(this);
		view.findViewById(R.id.userphone_button).setOnClickListener(this);
		view.findViewById(R.id.passwordmanager_button).setOnClickListener(this);
		view.findViewById(R.id.clled_btn).setOnClickListener(this);
		view.findViewById(R.id.price_user_view).setOnClickListener(this);
		
	}
	
	/**
	 * 初始化数据
	 */
	public void initData(){
		// Reads the member again so that, after a successful update, the panel shows the member
		// the server returned; with a null member no row is touched.
		member = instance.getMember();
		if(member != null){
			// Local honorific suffix that shadows the staged sex field.
			String sex = "";
			//设置性别(男 1,女 0)
			if("1".equals(member.getSex())){
				sex = "先生";
				sexTxt.setText("男");
			}else{
				sex = "女士";
				sexTxt.setText("女");
			}
			//称呼
			String surname = member.getSurname();
			if(!TextUtils.isEmpty(surname)){
				// For example, surname "王" with sex "1" shows "王先生".
				calledTxt.setText(surname+sex);
			}else {
				calledTxt.setText("未设置");
			}
			//初始化职业字典
			String dic = member.getDicProfession();
			if(!TextUtils.isEmpty(dic)) {
				
				// The profession code is looked up in the dictionary map, so an unknown code gives
				// null text.
				positionTxt.setText(Dictionary.dicProfessionMap.get(dic));
			}else{
				positionTxt.setText("未设置");
			}
			//初始化我的风格
			String mystyle = member.getMyStyles();
			if(!TextUtils.isEmpty(mystyle)){
				//格式化显示值
				StringBuffer mystyleBuffer = new StringBuffer();
				// Each comma-separated code is mapped and followed by "、"; for example, "a,b"
				// becomes "A、B、" before the trailing separator is cut.
				String[] mystyles = mystyle.split(",");
				for(int i = 0;i < mystyles.length;i++){
					mystyleBuffer.append(Dictionary.myStlyeMap.get(mystyles[i])+"、");
				}
				String styles = mystyleBuffer.toString();
				if(!TextUtils.isEmpty(styles)){
					myStyleTxt.setText(styles.substring(0, styles.length()-1));
				}
			}else{

				myStyleTxt.setText("未设置");
			}
			//初始化生日
			birthdayTxt.setText(member.getBirthDay()==null?"未设置":DateUtils.NowDate(member.getBirthDay()));
			//初始化头像
			String logoPicPath = member.getLogoPicPath();
			if(!TextUtils.isEmpty(logoPicPath)){
				// The full URL is a fixed server prefix plus the relative path. A loaded bitmap is
				// rounded and center-cropped, and a null bitmap or a failed load falls back to the
				// default avatar. When the path is empty, the image view keeps whatever it showed
				// before.
				bitmapUtils.display(userHeadImageView,"http://203.0.113.10:8080/lx"+logoPicPath , new BitmapLoadCallBack<View>() {

					@Override
					public void onLoadCompleted(View container, String uri,
							Bitmap bitmap, BitmapDisplayConfig config,
							BitmapLoadFrom from) {
						if(bitmap != null) {
							// 使圆角功能
							Bitmap roundedCornerBitmap = ImageUtil.getRoundedBitmap(bitmap);
							  userHeadImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
							userHeadImageView.setImageBitmap(roundedCornerBitmap);
						}else {
								initDefaultHead();
						}
						
					}

					@Override
					public void onLoadFailed(View container, String uri,
							Drawable drawable) {
						
						initDefaultHead();
					}
				});
			}
			//初始化电话号码（隐藏中间四位）
			String phone = member.getPhone();
			if(!TextUtils.isEmpty(phone)){
				// Keeps the first three characters and everything from index 7, so "13812345678"
				// shows "138****5678".
				phoneTxt.setText(phone.substring(0, 3)+"****"+phone.substring(7, phone.length()));
			}else{
				phoneTxt.setText("立即绑定");
			}
			//初始化昵称
			nickNameTxt.setText(TextUtils.isEmpty(member.getNickName())?"未设置":member.getNickName());
			//初始化签名
			signatureTxt.setText(TextUtils.isEmpty(member.getSignature())?"未设置":member.getSignature());
			//初始化照片墙
			List<String> paths = member.getSelfPicPaths();
			// The adapter is set only for a non-empty list, so an empty list leaves any earlier
			// adapter in place.
			if(paths.size() > 0){
				final ImageAdapter adapter = new ImageAdapter(context,paths);
				gridView.setAdapter(adapter);
				//告知adapter数据已改变
				adapter.notifyDataSetChanged();
			}
		}
	}
	
	/**
	 * 初始化默认头像
	 */
	public void initDefaultHead(){
		Bitmap headbitmap = BitmapFactory
				.decodeResource(getResources(), R.drawable.my_account_avatar_default);
		// 设置圆角功能
		Bitmap roundedCornerBitmap = ImageUtil.getRoundedBitmap(headbitmap);
		// The default avatar uses CENTER_INSIDE, while a loaded head uses CENTER_CROP.
		userHeadImageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
		userHeadImageView.setImageBitmap(roundedCornerBitmap);
	}
	
	@Override
	public void onClick(View v) {
		// Shared intent; only the cases that call setClass use it.
		Intent intent = new Intent();
		switch (v.getId()) {
		//更新头像
		case R.id.head_view:
			//调用图片选择器
			((UpdateUserInfoActivity) context).selectImage.imageChooseItem();
			break;
		case R.id.nickname_button:
			intent.setClass(context, UserInfoNickNameActivity.class);
			// The same screen serves the nickname row (type 0) and the form-of-address row (type
			// 1); the extra tells them apart.
			intent.putExtra("type", 0);
			context.startActivity(intent);
			break;
		case R.id.clled_btn:
			intent.setClass(context, UserInfoNickNameActivity.class);
			intent.putExtra("type", 1);
			context.startActivity(intent);
			break;
		case R.id.birthday_button:
			
			showDataSetDialog();
			break;
		case R.id.sex_button:
			// Keys and values are index-aligned, so picking "男" at index 1 stages "1", which
			// matches the check in initData.
			final String[] keys = {"女","男"};
			final String[] values = {"0","1"};
			CustomDialog.OnItemClickListener listener = new CustomDialog.OnItemClickListener() {
				@Override
				public void onItemClick(int which) {
					sex = values[which];
					update();
				}
			};
			new CustomDialog(context, keys, listener).show();
			break;
		case R.id.position_button:
			final String[] key = {"大学生","老师"};
			// The picked profession code is staged and sent immediately through update().
			final String[] value = {"001","002"};
			CustomDialog.OnItemClickListener listeners = new CustomDialog.OnItemClickListener() {
				@Override
				public void onItemClick(int which) {
					dicProfession = value[which];
					update();
				}
			};
			new CustomDialog(context, key, listeners).show();
			break;
		case R.id.mystyle_button:
			context.startActivity(new Intent(context,MyStyleActivity.class));
			break;
		case R.id.signature_button:
			context.startActivity(new Intent(context,UserinfoSignatureActivity.class));
			break;
		case R.id.price_user_view:
			intent.setClass(context, UserInfoPicsActivity.class);
			context.startActivity(intent);
			break;
		case R.id.userphone_button:
			context.startActivity(new Intent(context,UserPhoneBoundActivity.class));
			break;
		case R.id.passwordmanager_button:
			intent.setClass(context, UserinfoPasswordManageActivity.class);
			intent.putExtra("type", "0");
			((Activity) context).startActivityForResult(intent, 10);
			break;
		default:
			break;
		
		}
	}
	@SuppressLint("NewApi")
	public void showDataSetDialog(){
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle("请选择生日");
	    final DatePicker datePicker = new DatePicker(context);
	    // Hides the calendar so only the date spinners show.
	    datePicker.setCalendarViewShown(false);
	    builder.setView(datePicker);

		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {

		    @Override
		    public void onClick(DialogInterface dialog, int which) {
		    	try {
					int year = datePicker.getYear();
					int monthOfYear = datePicker.getMonth();
					int dayOfMonth = datePicker.getDayOfMonth();
					// Unpadded text such as "2000-1-5" for year 2000, month index 0, day 5; it is
					// parsed only to compare it with the current time.
					String age = year+"-"+(monthOfYear+1)+"-"+dayOfMonth;
					//设置你的生日
					SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
					Date birthDate = dateFormat.parse(age);
					// Future dates are rejected with a toast, while today's date is accepted.
					if(birthDate.getTime() <= new Date().getTime()) {
						editYear = year;
						editMonth = monthOfYear;
						editDay = dayOfMonth;
						
						String userBirthday = null;
						Date birth = member.getBirthDay();
						if(birth != null){
							userBirthday = DateUtils.NowDate(member.getBirthDay());
						}
						String yearstr = ""+editYear;
						// Zero-pads month and day, so the example becomes "2000-01-05".
						String month = (editMonth+1<10)?("0"+(editMonth+1)):(editMonth+1)+"";
						String day = (editDay<10)?("0"+(editDay)):(editDay)+"";
						birthday = yearstr+"-"+month+"-"+day;
						
						// The request is sent when there is no stored birthday, or when the new
						// string differs from the stored one as formatted by DateUtils.NowDate;
						// picking the same date sends nothing.
						if(!TextUtils.isEmpty(userBirthday) && userBirthday != null){
							if(!birthday.equals(userBirthday)){
								update();
							}
						} else {
							update();
						}
					}else {
						Toast.makeText(context, "亲，你输入的日期不能大于当前时间，请重新输入！", Toast.LENGTH_SHORT).show();
					}
				} catch (ParseException e) {
					e.printStackTrace();
				}
		    }
		});
		builder.setNegativeButton("取消", null);
		builder.show();
	}
	
	/**
	 * 更改个人信息
	 */
	public void update(){
		HashMap<String,Object> map = new HashMap<String,Object>();
		// Account and access token go with every request.
		map.put("account",member.getAccount());
		map.put("access_token", instance.getAccessToken());
		// Each staged value is sent once and then cleared, so a later update from another row does
		// not resend it.
		if(!TextUtils.isEmpty(birthday)){
			map.put("birthDay", birthday);
			birthday = null;
		}
		if(!TextUtils.isEmpty(dicProfession)){
			map.put("dicProfession", dicProfession);
			dicProfession = null;
		}
		if(!TextUtils.isEmpty(sex)){
			map.put("sex", sex);
			sex = null;
		}
		// GET request that shows "正在更新" while it runs; the reply goes to UpdateHandler.
		HttpUtil.get(context, ActionURL.UPDATE_INFO,map, new UpdateHandler(),"正在更新");
	}
	
	/**
	 * 修改返回回调
	 */
	private class UpdateHandler implements HttpResponseHandler{
		@Override
		public void onSuccess(String content) throws Exception {
			// The body is parsed as a login-style response, and its status picks the branch.
			ResponseMemberLogin response = JsonUtil.fromJson(content, ResponseMemberLogin.class);
			switch (response.getStatus()) {
			case 1:
				Toast.makeText(context, "更新成功", Toast.LENGTH_SHORT).show();
				//更新全局Member
				instance.setMember(response.getMember());
				initData();
				break;
			// Status 88 opens the login screen; the stored member is left as it is here.
			case 88://登录凭证失效
				Toast.makeText(context, "登录凭证已失效，请重新登录", Toast.LENGTH_SHORT).show();
				context.startActivity(new Intent(context,LoginActivity.class));
				break;
			default:
				Toast.makeText(context, "更新失败", Toast.LENGTH_SHORT).show();
				break;
			}
		}

		@Override
		public void onFailure(Throwable error) {
			// A toast appears only when HttpUtil has not already shown one for this error.
			if(!HttpUtil.hasShowErrorToast(error)) {
				Toast.makeText(context, "更新失败", Toast.LENGTH_SHORT).show();
			}
		}
	};
		
}
