/*
 * Shows one order's details to the logged-in member and offers the actions its status allows.
 * onCreate binds the views, then loadOrderDetail requests the order named by the "orderNum" intent
 * extra. LoadOrderDetail stores the reply in the order field and calls initData, which fills the
 * text views and uses showView to choose the visible action panels from the status code. onClick
 * starts payment, refund, complaint, arbitration, trip completion or image picking, and each
 * request is answered by its own inner HttpResponseHandler. Picked images return through
 * onActivityResult, are sent by upload, and their server ids gather in listStr or complaintList
 * for later requests.
 */
package com.lx.app.user.order.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.easemob.chatuidemo.activity.ChatActivity;
import com.lx.app.R;
import com.lx.app.activity.BaseActivity;
import com.lx.app.adapter.RefundImageAdapter;
import com.lx.app.app.ActionURL;
import com.lx.app.app.Dictionary;
import com.lx.app.app.MyApplication;
import com.lx.app.model.Member;
import com.lx.app.model.Order;
import com.lx.app.model.Pic;
import com.lx.app.response.Response;
import com.lx.app.response.ResponseOrder;
import com.lx.app.response.ResponsePic;
import com.lx.app.user.guide.activity.CommentActivity;
import com.lx.app.user.userinfo.activity.LoginActivity;
import com.lx.app.user.userinfo.activity.MyInfoActivity;
import com.lx.app.util.ChatUtil;
import com.lx.app.util.DateUtils;
import com.easemob.chatuidemo.JsonUtil;
import com.lx.app.util.SelectImage;
import com.lx.app.util.area.AreaSelector;
import com.lx.app.util.http.HttpResponseHandler;
import com.lx.app.util.http.HttpUtil;
import com.lx.app.view.dialog.AvatorDialog;
import com.lx.app.view.dialog.CommonDialog;
import com.lx.app.view.dialog.HintDialog;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** 订单详情 */
public class OrderDetailsActivity extends BaseActivity implements android.view.View.OnClickListener {
	
	private TextView titleNameTxt; //导游昵称
	private TextView guidePhoneTxt; //导游电话
	private TextView orderNumTxt; //订单编号
	private TextView orderGetTimeTxt; //签约时间
	private TextView orderPriceTxt; //订单总额
	private TextView orderStatusTxt; //订单状态
	private TextView orderCityTxt; //城市
	private TextView orderDaysTxt; //天数
	private TextView orderTimesTxt; //时间
	private TextView orderMembersTxt; //同行人数
	private TextView myNameTxt; //我的姓名
	private TextView myPhoneTxt; //我的手机
	
	
	private Button applyMoreBtn; //申请退款(服务未开始)
	private Button gotoPayBtn; //去付款
	private Button payMoreBtn; //去付款(钱包支付)
	private Button agreeOperationBtn; //同意退款
	private Button refuseRefundBtn; //拒绝退款
	private Button orderApplyRefundBtn; //申请退款
	private Button finishBtn; //完成旅途
	private Button applyPlatformArbitramentBtn; //申请平台仲裁
	private Button applyComplaintBtn; //申请投诉
	private Button complaintSelectBtn; //选择投诉图片
	private Button evidenceSelectBtn; //选择证据图片
	private Button applyRefundBtn; //申请退款(服务进行中)
	
	
	private View payMoreView; //钱包足够的时候显示的view
	private View agreeOperationView; //申请退款后同意拒绝按钮界面
	private View finishView; //完成旅途按钮界面
	private View opearLinear;
	private View reasonView;
	
	private EditText moneyEdt;
	private EditText resonEdt;
	
	private EditText complaintEdt; //投诉编辑框
	private View complaintView; //投诉界面
	private GridView complaintGridView;
	
	private GridView evidenceGridView;
	
	private ImageView headImageView; //图像
	private ImageView callBtn; //打电话
	/**
	 * Application singleton that supplies the member and the access_token sent with every request.
	 */
	private MyApplication instance;
	/**
	 * Read once in onCreate; every request map takes its account from here.
	 */
	private Member member;
	/**
	 * Stays null until LoadOrderDetail gets status 1. The call button and chat() check for null;
	 * the other click paths and onActivityResult read it directly.
	 */
	private Order order;
	/**
	 * Refreshed from moneyEdt at the start of every onClick, so applayPlatform sends the value
	 * typed at click time.
	 */
	private String moneyStr;
	private String resonStr;
	/**
	 * One adapter over picList for both grids; it is bound to whichever grid gets the first
	 * successful upload.
	 */
	private RefundImageAdapter adapter;
	
	/**
	 * Its result is routed here by onActivityResult only for statuses 324, 414 and 412.
	 */
	private SelectImage imageSelect;	//选择证据图片
	/**
	 * Its result is routed here only for status 400.
	 */
	private SelectImage complaintImageSelect;	//选择投诉图片
	
	/**
	 * Request code for the re-login started from chat(); onActivityResult calls chat() again when
	 * a result comes back with this code.
	 */
	public static final int REQUEST_CODE_CHAT = 1322;
	
	/**
	 * Server ids of uploaded evidence images; applayPlatform joins them with commas into picIds.
	 */
	private List<String> listStr = new ArrayList<String>();
	/**
	 * applyRefund joins these ids the same way, so the complaint button sends them too.
	 */
	private List<String> complaintList = new ArrayList<String>(); //投诉图片ID集合
	/**
	 * Every uploaded Pic, of either kind, in upload order; this is the data behind adapter.
	 */
	private List<Pic> picList = new ArrayList<Pic>();

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_order_details);
		instance = MyApplication.getInstance();
		member = instance.getMember();
		// Views must be bound before the detail reply reaches initData, which writes into them.
		initView();
		loadOrderDetail();
		// The pickers are only used from clicks and activity results, so creating them after the
		// request starts is enough.
		imageSelect = new SelectImage(context);
		complaintImageSelect = new SelectImage(context);
		
		
	}
	
	/** 初始化界面信息 */
	public void loadOrderDetail(){
		// Order number passed by the opening screen; it is sent unchanged as the orderNum
		// parameter.
		String orderNum = getIntent().getStringExtra("orderNum");
		Map<String, String> map = new HashMap<String, String>();
		map.put("account", member.getAccount());
		map.put("access_token", instance.getAccessToken());
		map.put("orderNum", orderNum);
		// LoadOrderDetail handles the reply; the last argument is the message string passed to
		// HttpUtil.
		HttpUtil.get(context, ActionURL.LOAD_DETAIL, map,new LoadOrderDetail(),"正在加载");
	} 
	
	/** 事件初始化 */
	public void initView(){
		headImageView = (ImageView) findViewById(R.id.order_guid_head_imageview);
		titleNameTxt = (TextView) findViewById(R.id.order_guide_title_name);
		guidePhoneTxt = (TextView) findViewById(R.id.order_guide_phone_name);
		
		orderNumTxt = (TextView) findViewById(R.id.order_number_txt);
		orderGetTimeTxt = (TextView) findViewById(R.id.order_get_time_txt);
		orderPriceTxt = (TextView) findViewById(R.id.order_price_txt);
		orderStatusTxt = (TextView) findViewById(R.id.order_status_txt);
		callBtn = (ImageView) findViewById(R.id.call_phone_btn);
		callBtn.setOnClickListener(this);
		
		orderCityTxt = (TextView) findViewById(R.id.order_city_txt);
		orderDaysTxt = (TextView) findViewById(R.id.order_days_txt);
		orderTimesTxt = (TextView) findViewById(R.id.order_time_txt);
		orderMembersTxt = (TextView) findViewById(R.id.order_members_txt);
		
		myNameTxt = (TextView) findViewById(R.id.order_my_name_txt);
		myPhoneTxt = (TextView) findViewById(R.id.order_my_phone_txt);
		
		payMoreView = findViewById(R.id.pay_more_linear);
		payMoreBtn = (Button) findViewById(R.id.goto_pay_more_btn);
		payMoreBtn.setOnClickListener(this);
		applyMoreBtn = (Button) findViewById(R.id.apply_refund_more_btn); //申请退款
		applyMoreBtn.setOnClickListener(this);
		agreeOperationView = findViewById(R.id.order_agree_operation_layout); //是否同意拒绝
		finishView = findViewById(R.id.order_finish_lv_layout);  //完成按钮
		agreeOperationBtn = (Button) findViewById(R.id.order_agree_operation_btn); //同意
		agreeOperationBtn.setOnClickListener(this);
		refuseRefundBtn = (Button) findViewById(R.id.order_refuse_refund_btn);//拒绝
		refuseRefundBtn.setOnClickListener(this);
		orderApplyRefundBtn = (Button) findViewById(R.id.order_apply_refund_btn); //申请退款
		orderApplyRefundBtn.setOnClickListener(this);
		finishBtn = (Button) findViewById(R.id.finish_lv_btn); //完成
		finishBtn.setOnClickListener(this);
		applyPlatformArbitramentBtn = (Button) findViewById(R.id.order_apply_platform_arbitrament_btn);
		applyPlatformArbitramentBtn.setOnClickListener(this);
		applyComplaintBtn = (Button) findViewById(R.id.order_apply_complaint_btn); //申请投诉
		applyComplaintBtn.setOnClickListener(this);
		applyRefundBtn = (Button) findViewById(R.id.apply_refund_btn);
		applyRefundBtn.setOnClickListener(this);
		findViewById(R.id.start_travel_btn).setOnClickListener(this);
		opearLinear = findViewById(R.id.opear_linear);
		gotoPayBtn = (Button) findViewById(R.id.goto_pay_btn); //去付款
		gotoPayBtn.setOnClickListener(this);
		moneyEdt = (EditText) findViewById(R.id.refund_money_edt);
		resonEdt = (EditText) findViewById(R.id.reason_edt);
		reasonView = findViewById(R.id.reason_layout);
		complaintView = findViewById(R.id.complaint_layout);
		
		complaintSelectBtn = (Button) findViewById(R.id.complaint_select_btn);
		complaintSelectBtn.setOnClickListener(this);
		complaintGridView = (GridView) findViewById(R.id.complaint_gridview);
		complaintEdt = (EditText) findViewById(R.id.complaint_edt);
		
		evidenceSelectBtn = (Button) findViewById(R.id.evidence_select_btn);
		evidenceSelectBtn.setOnClickListener(this);
		evidenceGridView = (GridView) findViewById(R.id.evidence_gridview);
		
	}
	
	/** 加载数据 */
	public void initData(){
		// Called only from LoadOrderDetail after it stores a status-1 order.
		if(order != null){
			
			//设置头像和导游
			String logoPath = "http://203.0.113.10:8080/lx"+order.getGuideLogoPicPath();
			setAvatar(logoPath); //导游头像
			
			String title = "导游: "+ order.getGuideMemberNickName();
			titleNameTxt.setText(title); //导游昵称
			String guidePhone = "电话: "+ order.getGuideMemberPhone();
			guidePhoneTxt.setText(guidePhone); //导游电话
			
			orderNumTxt.setText(order.getOrderNum()); //订单编号
			// Status text comes from Dictionary.orderStatusMap, keyed by the raw status string.
			orderStatusTxt.setText(Dictionary.orderStatusMap.get(order.getStatus()));//订单状态
			orderGetTimeTxt.setText(DateUtils.formatDate(order.getCreateDate(), "yyyy-MM-dd HH:mm:ss")); //签约时间
			
			orderPriceTxt.setText("订单总额 : "+ order.getMoney()+" 元"); //订单总额
			String cityStr = "广州市";
			// A failed area lookup falls back to the default city name instead of stopping the
			// screen fill.
			try {
				AreaSelector selector = new AreaSelector(context);
				cityStr = selector.getCityNameByCode(order.getAreaCode());
			} catch (Exception e) {
				e.printStackTrace();
				cityStr = "广州市";
			}
			
			orderCityTxt.setText(cityStr); //城市
			
			// Appending "" turns the day count into a String, so setText receives text rather than
			// an int.
			orderDaysTxt.setText(order.getDays()+""); //天
			orderTimesTxt.setText(order.getOrderDays()); //时间
			myNameTxt.setText(order.getMemberNickName()); //我姓名
			myPhoneTxt.setText(order.getMemberPhone()); //手机
			orderMembersTxt.setText(order.getPersonNum()+"人"); //同行人数
			
			// Each branch passes nine flags to showView in this order: pay-more view, pay button,
			// opear_linear, agree/refuse view, refund button, finish view, arbitration button,
			// complaint view, reason view.
			String status = order.getStatus();
			double moeny = order.getMoneyWallet();
			// Status 100 splits on the wallet amount. For example, a wallet of 0 shows only the
			// plain pay button, while 12.5 shows only payMoreView.
			if("100".equals(status) && moeny == 0){ //待付款
				showView(false, true, false, false, false, false, false, false, false);
			}else if("100".equals(status) && moeny > 0){ //待付款(钱包足够)
				showView(true, false, false, false, false, false, false, false, false);
			}else if("199".equals(status)){//已取消
				showView(false, false, false, false, false, false, false, false, false);
			}else if("200".equals(status)){ //已付款等待开始
				showView(false, false, false, false, true, false, false, false, false);
			}else if("300".equals(status)){ //进行中
				showView(false, false, true, false, false, false, false, false, false);
			}else if("313".equals(status) || "323".equals(status) || "413".equals(status)){//退款成功
				showView(false, false, false, true, false, false, false, false, false);
			}else if("314".equals(status)){//退款拒绝更换申请
				showView(false, false, false, false, true, false, false, false, false);
			}else if("324".equals(status) || "414".equals(status) || "412".equals(status)){//退款拒绝
				showView(false, false, false, false, false, false, true, false, true);
			}else if("400".equals(status)){ //完结订单
				showView(false, false, false, false, false, true, false, true, false);
			}else{
				showView(false, false, false, false, false, false, false, false, false);
			}
		}
	}
	
	/**
	 * Initialises the shared ImageLoader on each call, then loads logoPath into headImageView as a
	 * rounded image.
	 */
	private void setAvatar(String logoPath) {
		// 图片下载工具配置
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context)
				.threadPriority(Thread.NORM_PRIORITY - 2)
				.denyCacheImageMultipleSizesInMemory()
				.discCacheFileNameGenerator(new Md5FileNameGenerator())
				.tasksProcessingOrder(QueueProcessingType.LIFO)
				.writeDebugLogs()
				.build();
		// Initialize ImageLoader with configuration.
		ImageLoader.getInstance().init(config);

		// A 40 dp corner radius converted to pixels; at density 2.0 this gives 80.
		int corner = (int) (40 * context.getResources().getDisplayMetrics().density);

		ImageLoader imageLoader = ImageLoader.getInstance();

		// 图片显示配置
		DisplayImageOptions options = new DisplayImageOptions.Builder()
				.showImageOnLoading(headImageView.getDrawable()) // 默认图片
				.showImageOnFail(R.drawable.my_account_avatar_default) // 加载失败图片
				.resetViewBeforeLoading(true)
				.cacheOnDisc(true)
				.imageScaleType(ImageScaleType.EXACTLY)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.considerExifParams(true)
				.displayer(new RoundedBitmapDisplayer(corner)).build();

		// 图片网络路径
		String imageUrl = logoPath;

		// 图片加载
		imageLoader.displayImage(imageUrl, headImageView, options);
	}
	
	/**
	 * Each flag sets one view to VISIBLE or GONE. GONE removes hidden panels from the layout, so
	 * they take no space.
	 */
	private void showView(boolean isVisbilePayMore, boolean isVisbleGotoPay, boolean isVisbleOpear, boolean isVisbleAgreeOpration, 
						  boolean isVisibleApplyRefund, boolean isVisible, boolean isVisibleApplyPlatform, boolean isVisibleComplaint, boolean isVisbileReason){
		payMoreView.setVisibility(isVisbilePayMore ? View.VISIBLE : View.GONE);
		gotoPayBtn.setVisibility(isVisbleGotoPay ? View.VISIBLE : View.GONE);
		opearLinear.setVisibility(isVisbleOpear ? View.VISIBLE : View.GONE);
		agreeOperationView.setVisibility(isVisbleAgreeOpration ? View.VISIBLE : View.GONE);
		orderApplyRefundBtn.setVisibility(isVisibleApplyRefund ? View.VISIBLE : View.GONE);
		finishView.setVisibility(isVisible ? View.VISIBLE : View.GONE);
		applyPlatformArbitramentBtn.setVisibility(isVisibleApplyPlatform ? View.VISIBLE : View.GONE);
		complaintView.setVisibility(isVisibleComplaint ? View.VISIBLE : View.GONE);
		reasonView.setVisibility(isVisbileReason ? View.VISIBLE : View.GONE);
	}

	public void onClick(View view){
		// Both edit fields are read on every click, whichever button was pressed.
		moneyStr = moneyEdt.getText().toString().trim();
		resonStr = resonEdt.getText().toString().trim();
		switch (view.getId()) {
		case R.id.call_phone_btn:
			
			// Before the detail reply arrives there is no phone number, so the click does nothing.
			if(order == null){
				break;
			}
			String num = order.getGuideMemberPhone();
			// An exception from starting the dial intent, such as when no activity handles it, is
			// printed instead of crashing.
			try {
				Intent myIntentDial = new Intent("android.intent.action.DIAL",
						Uri.parse("tel:" + num));
				startActivity(myIntentDial);
			} catch (Exception e) {
				System.out.println(e.getMessage());
			}
			
			break;
		// Only opens the camera or gallery; the picked image comes back through onActivityResult,
		// which uploads it.
		case R.id.evidence_select_btn:
			final AvatorDialog avatorDialog = new AvatorDialog(context);
			avatorDialog.setTitle("选择照片");
			avatorDialog.setPositiveButton("拍 照", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface arg0, int arg1) {
					imageSelect.selectPicFromCamera();
					avatorDialog.dismiss();
				}
			});
			avatorDialog.setNegativeButton("从手机相册中选择",  new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface arg0, int arg1) {
					imageSelect.selectPicFromLocal();
					avatorDialog.dismiss();
				}
			});
			avatorDialog.show();
			break;
		//选择投诉图片
		case R.id.complaint_select_btn:
				final AvatorDialog complaintDialog = new AvatorDialog(context);
				complaintDialog.setTitle("选择照片");
				complaintDialog.setPositiveButton("拍 照", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface arg0, int arg1) {
						complaintImageSelect.selectPicFromCamera();
						complaintDialog.dismiss();
					}
				});
				complaintDialog.setNegativeButton("从手机相册中选择",  new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface arg0, int arg1) {
						complaintImageSelect.selectPicFromLocal();
						complaintDialog.dismiss();
					}
				});
				complaintDialog.show();
			break;
		case R.id.goto_pay_more_btn:
		// Both pay buttons open PayOrderActivity with the serialized order. The extra type=1 is
		// added only while the status is 100, and this screen closes.
		case R.id.goto_pay_btn: //去支付
			Intent intent = new Intent(context, PayOrderActivity.class);
			Bundle bundle = new Bundle();
			if("100".equals(order.getStatus())){
				intent.putExtra("type", 1);
			}
			bundle.putSerializable("order", order);
			intent.putExtras(bundle);
			startActivity(intent);
			finish();
			break;
			//申请退款
		case R.id.apply_refund_more_btn:
		// Both refund buttons share applyRefund, which also sends any complaint text and complaint
		// image ids.
		case R.id.order_apply_refund_btn:
			
			applyRefund();
			
			break;
		case R.id.start_travel_btn:
			
			final HintDialog dialog1 = new HintDialog(context);
			dialog1.setTitle("开始侣游");
			// Shows the order's meeting code from the order; the dialog has only a close button.
			String msg = "\n验证码："+order.getMeetYzm()+" \n\n注：为了您的侣游愉快，请确定只有在和导游已经见面后才告知导游此验证码";
			dialog1.setMsg(msg);
			dialog1.setNegativeButton("关  闭", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog1.dismiss();
				}
			});
			dialog1.show();
			break;
			//服务开始后申请
		case R.id.apply_refund_btn:
			applyRefund();
			break;
			//同意退款
		case R.id.order_agree_operation_btn:
			// The option string "accept" or "refuse" goes to the server as is, and it also picks
			// the progress text in clientRefund.
			clientRefund("accept");
			break;
			//拒绝退款
		case R.id.order_refuse_refund_btn:
			clientRefund("refuse");
			break;
			//完成旅途
		case R.id.finish_lv_btn:
			
			// Ending the trip needs confirmation; only the positive button sends the request.
			final CommonDialog commonDialog = new CommonDialog(context);
			commonDialog.setTitle("完成侣游");
			commonDialog.setMsg("您确定完成侣游？");
			commonDialog.setPositiveButton("确定", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface arg0, int arg1) {
					comfirmEndOrder(); //结束按钮
				}
			});
			commonDialog.setNegativeButton("取消", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface arg0, int arg1) {
					
				}
			});
			commonDialog.show();
			break;
			
			//申请投诉
		case R.id.order_apply_complaint_btn:
			// Uses the same request as the refund buttons, so the complaint text and complaintList
			// ids travel through applyRefund.
			applyRefund();
			break;
		case R.id.order_apply_platform_arbitrament_btn: //申请仲裁
			// Money is checked before reason, so with both fields empty only the money toast
			// appears.
			if(!TextUtils.isEmpty(moneyStr)){
				if(!TextUtils.isEmpty(resonStr)){
					applayPlatform();
				}else{
					Toast.makeText(context, "请填写退款原因", Toast.LENGTH_SHORT).show();
				}
			}else{
				Toast.makeText(context, "请填写退款金额", Toast.LENGTH_SHORT).show();
			}
			
			
			break;

		default:
			break;
		}
	}
	
/**
 * Has three outcomes. With no member it opens login. With a member but ChatUtil.connected false it
 * offers a re-login for REQUEST_CODE_CHAT. Otherwise it opens ChatActivity with the guide's id as
 * a string.
 */
public void chat() {
		
		// Reads the member fresh from the application, not from the member field captured in
		// onCreate.
		Member user = MyApplication.getInstance().getMember();
		if (user == null || (ChatUtil.connected == false)) {
			if (user == null) {
				Intent intent = new Intent(context, LoginActivity.class);
				startActivity(intent);
			} else {
				new CommonDialog(context)
						.setMsg("聊天连接已经断开，请重新登录")
						.setPositiveButton("重新登录",
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface arg0,
											int arg1) {
										Intent intent = new Intent(context,
												LoginActivity.class);
										startActivityForResult(intent,
												REQUEST_CODE_CHAT);
									}
								}).setNegativeButton("取消", null).show();
			}
		} else{
			if(order != null){
				Intent intent = new Intent(context, ChatActivity.class);
				intent.putExtra("userId", order.getGuideMemberId()+"");
				intent.putExtra("nickname", order.getGuideMemberNickName());
				startActivity(intent);
			} else{
				Toast.makeText(context, "暂时无法联系导游", Toast.LENGTH_SHORT).show();
			}
		}
	}
	
	/** 申请退款 */
	public void applyRefund(){
		Map<String, String> map = new HashMap<String, String>();
		map.put("account", member.getAccount());
		map.put("access_token", instance.getAccessToken());
		// orderNum is added only once the order has loaded; account and token are always sent.
		if(order != null){
			map.put("orderNum", order.getOrderNum());
		}
		String complaint = complaintEdt.getText().toString();
		// An empty complaint box leaves out the reason parameter instead of sending "".
		if(!TextUtils.isEmpty(complaint)){
			map.put("reason", complaint); //文字说明
		}
		
		StringBuffer str = new StringBuffer();
		// The size check is needed because on an empty list s.length()-1 is -1 and substring would
		// throw. With ids "12" and "15", the loop builds "12,15," and substring trims it to
		// "12,15".
		if(complaintList.size() > 0){
			for (int i = 0; i < complaintList.size(); i++) {
				str.append(complaintList.get(i)+",");
			}
			String s = str.toString();
			String ss = s.substring(0, s.length()-1);
			map.put("picIds", ss);
		} 
		
		HttpUtil.get(context, ActionURL.APPLAY_REFUND, map, new ApplyRefundHandler(), "正在申请...");
	}
	
	
	public void upload(){
		Map<String, String> map_normal = new HashMap<String, String>();
		map_normal.put("account", member.getAccount());
		map_normal.put("access_token", instance.getAccessToken());

		
		// The option and file depend on the status: "5" with the evidence image for 324, 414 and
		// 412, or "6" with the complaint image for 400.
		String opation = null;
		File file = null;
		String status = order.getStatus();
		if("324".equals(status) || "414".equals(status) || "412".equals(status)){
			opation = "5";
			map_normal.put("option", opation);
			String filePath = imageSelect.getImagePath();
			file = new File(filePath);
		}
		if("400".equals(status)){
			opation = "6";
			map_normal.put("option", opation);
			String filePath = complaintImageSelect.getImagePath();
			file = new File(filePath);
		}
		
		// The image goes in the multipart field "pic"; UploadHandler adds the returned id to the
		// matching list.
		HttpUtil.post(context, ActionURL.UPLOAD_IMAGE, file, "pic", map_normal, new UploadHandler(), "正在上传");
	}
	
	/**
	 * 申请平台仲裁
	 */
	public void applayPlatform(){
		Map<String, String> map = new HashMap<String, String>();
		map.put("account", member.getAccount());
		map.put("access_token", instance.getAccessToken());
		map.put("orderNum", order.getOrderNum());
		// reason and money come from the fields read at the start of the arbitration click, which
		// onClick has already checked are non-empty.
		map.put("reason", resonStr);
		map.put("money", moneyStr);
		
		// Joins evidence ids the same way applyRefund joins complaint ids; with no uploads, picIds
		// is left out.
		if(listStr.size() > 0){
			StringBuffer str = new StringBuffer();
			for (int i = 0; i < listStr.size(); i++) {
				str.append(listStr.get(i)+",");
			}
			String s = str.toString();
			String ss = s.substring(0, s.length()-1);
			map.put("picIds", ss);
		}
		HttpUtil.get(context, ActionURL.APPLYJUDGMENT, map, new ApplyPlatformHandler(), "正在申请平台仲裁");
	}
	
	/**
	 * 订单完成
	 */
	public void comfirmEndOrder(){
		Map<String, String> map = new HashMap<String, String>();
		map.put("account", member.getAccount());
		map.put("access_token", instance.getAccessToken());
		map.put("orderNum", order.getOrderNum());
		// The handler is the inner class of the same name.
		HttpUtil.get(context, ActionURL.OMFIRM_END_ORDER, map, new comfirmEndOrder(), "正在结束订单");
	}
	
	/** 用户同意或拒绝退款 */
	public void clientRefund(String option){
		Map<String, String> map = new HashMap<String, String>();
		map.put("account", member.getAccount());
		map.put("access_token", instance.getAccessToken());
		map.put("option", option);
		map.put("orderNum", order.getOrderNum());
		// Only the progress text depends on option; both choices use the same URL and handler.
		String msg = "accept".equals(option) ? "正在接受退款..." : "正在拒绝接受退款...";
		HttpUtil.get(context, ActionURL.CLIENT_ACCEPT_REFUSE, map, new ClientRefundHandler(), msg);
	}
	
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The order status, not the request code, decides which picker gets the result; upload
		// runs only when resultCode is RESULT_OK.
		String status = order.getStatus();
		if("324".equals(status) || "414".equals(status) || "412".equals(status)){
			imageSelect.onActivityResult(requestCode, resultCode, data);
			if(resultCode == RESULT_OK){
				upload();
			}
		}
		if("400".equals(status)){
			complaintImageSelect.onActivityResult(requestCode, resultCode, data);
			if(resultCode == RESULT_OK){
				upload();
			}
		}
		
		// Requires a member, then returns to chat() after the re-login started there.
		if (requestCode == REQUEST_CODE_CHAT && member != null) {
			chat();
		}
	}
	
	/** 获取订单详情 */
	private class LoadOrderDetail implements HttpResponseHandler {

		@Override
		public void onSuccess(String content) throws Exception {
			ResponseOrder responseOrder = JsonUtil.fromJson(content, ResponseOrder.class);
			// Only status 1 stores the order and fills the screen. Code 88 also opens
			// LoginActivity, and other codes only show a toast.
			switch (responseOrder.getStatus()) {
			case 1:
				order = responseOrder.getOrder();
				initData();
				break;
			case 2:
				Toast.makeText(context, "参数错误", Toast.LENGTH_SHORT).show();
				break;
			case 3:
				Toast.makeText(context, "未有订单号对应的订单", Toast.LENGTH_SHORT).show();
				break;
			case 88:
				Toast.makeText(context, "登录凭证失效，请重新登陆", Toast.LENGTH_SHORT).show();
				startActivity(new Intent(context, LoginActivity.class));
				break;
			default:
				Toast.makeText(context, "加载失败", Toast.LENGTH_SHORT).show();
				break;
			}
		}

		@Override
		public void onFailure(Throwable error) {
			// Shows a toast only if HttpUtil has not already shown one for this error; the other
			// handlers' onFailure methods work the same way.
			if (!HttpUtil.hasShowErrorToast(error))
				Toast.makeText(context, "加载失败", Toast.LENGTH_SHORT).show();
		}
		
	}
	
	/** 申请退款 */
	private class ApplyRefundHandler implements HttpResponseHandler {

		@Override
		public void onSuccess(String content) throws Exception {
			ResponseOrder  responseOrder = JsonUtil.fromJson(content, ResponseOrder.class);
			switch (responseOrder.getStatus()) {
			// On success it sets the static MyInfoActivity.mRefresh flag and closes this screen.
			case 1:
				Toast.makeText(context, "申请成功", Toast.LENGTH_SHORT).show();
				MyInfoActivity.mRefresh = true;
				finish();
				break;
			case 2:
				Toast.makeText(context, "参数不正确", Toast.LENGTH_SHORT).show();
				break;
			case 3:
				Toast.makeText(context, "该订单不是用户的", Toast.LENGTH_SHORT).show();
				break;
			case 4:
				Toast.makeText(context, "申请失败，该订单失效", Toast.LENGTH_SHORT).show();
				break;
			case 5:
				Toast.makeText(context, "退款(投诉)图片ID没有对应的图片", Toast.LENGTH_SHORT).show();
				break;
			case 88:
				Toast.makeText(context, "登陆凭证失效，请重新登录", Toast.LENGTH_SHORT).show();
				startActivity(new Intent(context, LoginActivity.class));
				break;
			default:
				Toast.makeText(context, "申请失败", Toast.LENGTH_SHORT).show();
				break;
			}
		}

		@Override
		public void onFailure(Throwable error) {
			if (!HttpUtil.hasShowErrorToast(error))
				Toast.makeText(context, "申请失败", Toast.LENGTH_SHORT).show();
		}
		
	}
	
	private class UploadHandler implements HttpResponseHandler{

		@Override
		public void onSuccess(String content) throws Exception {
			ResponsePic responsePic = JsonUtil.fromJson(content, ResponsePic.class);
			switch (responsePic.getStatus()) {
			case 1:
				Toast.makeText(context, "上传成功", Toast.LENGTH_SHORT).show();
				Pic pic = responsePic.getPic();
				
				// The status is read again when the reply arrives. The Pic always joins picList,
				// and its id joins listStr or complaintList depending on the status.
				String status = order.getStatus();
				picList.add(pic);
				if("324".equals(status) || "414".equals(status) || "412".equals(status)){
					listStr.add(pic.getPicId()+"");
					// The adapter is created on the first upload and bound to the evidence grid;
					// later uploads only notify it.
					if(adapter == null){
						adapter = new RefundImageAdapter(context, picList);
						evidenceGridView.setAdapter(adapter);
					}else{
						adapter.notifyDataSetChanged();
					}
				}
				if("400".equals(status)){
					complaintList.add(pic.getPicId()+"");
					// Since adapter is shared, a complaint grid is bound here only if no evidence
					// upload created the adapter first.
					if(adapter == null){
						adapter = new RefundImageAdapter(context, picList);
						complaintGridView.setAdapter(adapter);
					}else{
						adapter.notifyDataSetChanged();
					}
				}
				
				break;
			case 2:
				Toast.makeText(context, "参数不对", Toast.LENGTH_SHORT).show();
				break;
			case 3:
				Toast.makeText(context, "用户不存在", Toast.LENGTH_SHORT).show();
				break;
			case 88:
				Toast.makeText(context, "登录凭证失效", Toast.LENGTH_SHORT).show();
				startActivity(new Intent(context, LoginActivity.class));
				break;
			default:
				Toast.makeText(context, "上传失败", Toast.LENGTH_SHORT).show();
				break;
			}
		
		}
		@Override
		public void onFailure(Throwable error) {
			if (!HttpUtil.hasShowErrorToast(error))
				Toast.makeText(context, "上传失败", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * 申请平台仲裁回调
	 */
	private class ApplyPlatformHandler implements HttpResponseHandler {
		
		@Override
		public void onSuccess(String content) throws Exception {
			Response response = JsonUtil.fromJson(content, Response.class);
			switch (response.getStatus()) {
			case 1:
				// Success sets MyInfoActivity.mRefresh and closes the screen, as the refund
				// handler does.
				Toast.makeText(context, "申请成功，请等待平台审核", Toast.LENGTH_SHORT).show();
				MyInfoActivity.mRefresh = true;
				finish();
				break;
			case 2:
				Toast.makeText(context, "申请失败，参数不对", Toast.LENGTH_SHORT).show();
				break;
			case 3:
				Toast.makeText(context, "申请失败，订单号不对", Toast.LENGTH_SHORT).show();
				break;
			case 4:
				Toast.makeText(context, "申请失败，此订单已申请仲裁", Toast.LENGTH_SHORT).show();
				break;
			case 5:
				Toast.makeText(context, "申请失败，订单不在可做此操作的状态", Toast.LENGTH_SHORT).show();
				break;
			case 6:
				Toast.makeText(context, "仲裁图片ID没有对应的图片", Toast.LENGTH_SHORT).show();
				break;
			case 88:
				Toast.makeText(context, "登陆凭证失效", Toast.LENGTH_SHORT).show();
				startActivity(new Intent(context, LoginActivity.class));
				break;
			default:
				Toast.makeText(context, "申请失败", Toast.LENGTH_SHORT).show();
				break;
			}
		}
		
		@Override
		public void onFailure(Throwable error) {
			if (!HttpUtil.hasShowErrorToast(error))
				Toast.makeText(context, "申请失败", Toast.LENGTH_SHORT).show();
		}
	}
	
	/**
	 * 用户接受或者拒绝退款
	 */
	private class ClientRefundHandler implements HttpResponseHandler {

		@Override
		public void onSuccess(String content) throws Exception {
			ResponseOrder responseOrder = JsonUtil.fromJson(content, ResponseOrder.class);
			switch (responseOrder.getStatus()) {
				case 1:
					Toast.makeText(context, "处理完成", Toast.LENGTH_SHORT).show();
					MyInfoActivity.mRefresh = true;
					finish();
					break;
				case 2:
					Toast.makeText(context, "参数不对", Toast.LENGTH_SHORT).show();
					break;
				case 3:
					Toast.makeText(context, "本用户未有订单号对应的订单", Toast.LENGTH_SHORT).show();
					break;
				case 4:
					Toast.makeText(context, "该订单不在可做此操作的状态", Toast.LENGTH_SHORT).show();
					break;
				// Unlike the load, refund, upload and arbitration handlers, code 88 here only
				// shows a toast and does not open LoginActivity.
				case 88:
					Toast.makeText(context, "登录凭证失效，请重新登录", Toast.LENGTH_SHORT).show();
					break;
				default:
					Toast.makeText(context, "处理失败", Toast.LENGTH_SHORT).show();
					break;
			}
			
		}

		@Override
		public void onFailure(Throwable error) {
			if (!HttpUtil.hasShowErrorToast(error))
				Toast.makeText(context, "处理失败", Toast.LENGTH_SHORT).show();
		}

	}

	/**
	 * 完成旅途回调
	 */
	private class comfirmEndOrder implements HttpResponseHandler {

		@Override
		public void onSuccess(String content) throws Exception {
			ResponseOrder responseOrder = JsonUtil.fromJson(content, ResponseOrder.class);
			switch (responseOrder.getStatus()) {
			// On success it passes the same order to CommentActivity and closes this screen.
			case 1:
				Toast.makeText(context, "订单完成，给导游一个好评！", Toast.LENGTH_SHORT).show();
				Intent intent = new Intent(context, CommentActivity.class);
				Bundle bundle = new Bundle();
				bundle.putSerializable("order", order);
				intent.putExtras(bundle);
				startActivity(intent);
				finish();
				break;
			case 2:
				Toast.makeText(context, "参数不对", Toast.LENGTH_SHORT).show();
				break;
			case 3:
				Toast.makeText(context, "订单号不对", Toast.LENGTH_SHORT).show();
				break;
			case 4:
				Toast.makeText(context, "订单不在可做此操作的状态", Toast.LENGTH_SHORT).show();
				break;
			case 88:
				// As in ClientRefundHandler, code 88 only shows a toast.
				Toast.makeText(context, "登录凭证失效，请重新登陆", Toast.LENGTH_SHORT).show();
				break;
			default:
				Toast.makeText(context, "完成订单失败", Toast.LENGTH_SHORT).show();
				break;
			}
			
		}

		@Override
		public void onFailure(Throwable error) {
			if (!HttpUtil.hasShowErrorToast(error))
				Toast.makeText(context, "完成订单失败", Toast.LENGTH_SHORT).show();
		}
		
	}

	
}
