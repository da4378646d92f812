package com.lx.app.user.business.activity;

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

import com.lx.app.R;
import com.lx.app.activity.BaseActivity;
import com.lx.app.adapter.RefundImageAdapter;
import com.lx.app.app.ActionURL;
import com.lx.app.app.Dictionary;
import com.lx.app.app.MyApplication;
import com.lx.app.model.Member;
import com.lx.app.model.Order;
import com.lx.app.model.OrderRefund;
import com.lx.app.model.Pic;
import com.lx.app.response.ResponseOrder;
import com.lx.app.response.Response_OrderRefund;
import com.lx.app.user.userinfo.activity.LoginActivity;
import com.lx.app.user.userinfo.activity.MyInfoActivity;
import com.lx.app.util.DateUtils;
import com.easemob.chatuidemo.JsonUtil;
import com.lx.app.util.area.AreaSelector;
import com.lx.app.util.http.HttpResponseHandler;
import com.lx.app.util.http.HttpUtil;
import com.lx.app.view.dialog.ImportDialog;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Order detail screen for the guide side. It loads one order by the "orderNum" intent extra, then
 * that order's refund info. It lets the user accept or refuse the booking, accept or refuse a
 * refund, and start the trip with a code. Every request sends the member account and access token.
 */
public class VisitorDetailActivity extends BaseActivity implements View.OnClickListener {
	private MyApplication instance;
	private Member member;
	private Order order;
	
	private ImageView headImageView;
	private TextView nickNameTxt;
	private TextView phoneTxt;
	private TextView orderNumTxt;
	private TextView orderGetTimeTxt;
	private TextView orderStatus;
	private TextView orderPriceTxt;
	private TextView areaTxt;
	private TextView startTxt;
	private TextView numberTxt;
	private TextView remarkTxt;
	private TextView serviceDayTxt;
	private View isRefundView;
	private TextView reasonTxt;
	private EditText moneyEdt;
	private View acceptView;
	private Button agreeBtn;
	private Button refuseBtn;
	private View refundView;
	private Button agreeRefundBtn;
	private Button refuseRefund;
	private Button startBtn;
	private ImageView callBtn;
	private GridView refundGridView;
	
	private TextView refundDateTxt;//申请时间
	private TextView nameTxt;
	private TextView memberPhoneTxt;
	
@Override
protected void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
	setContentView(R.layout.activity_visitor_detail);
	
	// A logged-in member is required, because every request reads its account without a null
	// check.
	instance = MyApplication.getInstance();
	member = instance.getMember();
	// Views must be bound before loading, because the response handlers write straight into them.
	initView();
	loadOrderDetail();
}
	
	/**
	 * 加载订单数据
	 */
	public void loadOrderDetail(){
		// The caller must put "orderNum" into the launching intent.
		String orderNum = getIntent().getStringExtra("orderNum");
		Map<String, String> map = new HashMap<String, String>();
		map.put("account", member.getAccount());
		map.put("access_token", instance.getAccessToken());
		map.put("orderNum", orderNum);
		HttpUtil.get(context, ActionURL.LOAD_DETAIL, map, new LoadOrderDetail(), "正在加载");
	}
	
	/**
	 * 加载退款相关信息
	 */
	public void loadRefundInfo(){
		String orderNum = getIntent().getStringExtra("orderNum");
		Map<String, String> map = new HashMap<String, String>();
		map.put("account", member.getAccount());
		map.put("access_token", instance.getAccessToken());
		map.put("orderNum", orderNum);
		HttpUtil.get(context, ActionURL.QUERY_ORDER_REFUND_URL, map, new LoadRefundInfoHandler());
		
	}
	
	/**
	 * 初始化view
	 */
	public void initView(){
		headImageView = (ImageView)findViewById(R.id.visitor_head_imageview);
		nickNameTxt = (TextView)findViewById(R.id.visitor_title_name);
		phoneTxt = (TextView)findViewById(R.id.visitor_phone_txt);
		orderNumTxt = (TextView)findViewById(R.id.order_number_txt);
		orderGetTimeTxt = (TextView)findViewById(R.id.order_get_time_txt);
		orderStatus = (TextView)findViewById(R.id.order_status_txt);
		orderPriceTxt = (TextView)findViewById(R.id.order_price_txt);
		areaTxt = (TextView)findViewById(R.id.visitor_area_txt);
		startTxt = (TextView)findViewById(R.id.visitor_starttime_txt);
		numberTxt = (TextView)findViewById(R.id.order_members_txt);
		remarkTxt = (TextView)findViewById(R.id.visitor_remark_txt);
		serviceDayTxt = (TextView)findViewById(R.id.visitor_days_txt);
		isRefundView = findViewById(R.id.is_refund_view);
		reasonTxt = (TextView)findViewById(R.id.reason_txt);
		moneyEdt = (EditText)findViewById(R.id.money_edt);
		
		acceptView = findViewById(R.id.accept_view);
		agreeBtn = (Button)findViewById(R.id.agree_lx_btn);
		agreeBtn.setOnClickListener(this);
		refuseBtn = (Button)findViewById(R.id.refuse_lx_btn);
		refuseBtn.setOnClickListener(this);
		refundView = findViewById(R.id.refund_view);
		agreeRefundBtn = (Button)findViewById(R.id.agree_refund_btn);
		agreeRefundBtn.setOnClickListener(this);
		refuseRefund = (Button)findViewById(R.id.refuse_refund_btn);
		refuseRefund.setOnClickListener(this);
		startBtn = (Button)findViewById(R.id.start_btn);
		startBtn.setOnClickListener(this);
		callBtn = (ImageView)findViewById(R.id.call_phone_btn);
		callBtn.setOnClickListener(this);
		
		refundGridView = (GridView)findViewById(R.id.refund_pic_gridview);
		refundDateTxt = (TextView)findViewById(R.id.refund_date_txt);
		
		nameTxt = (TextView)findViewById(R.id.v_my_name_txt);
		memberPhoneTxt = (TextView)findViewById(R.id.v_my_phone_txt);
	}
	
	/**
	 * 初始化数据
	 */
	private void initData(){
		// When order is null nothing is filled in, so the layout's default texts stay.
		if(order != null){
			// The avatar URL is a fixed server prefix joined with the member's logo path.
			String path ="http://203.0.113.10:8080/lx" + order.getMemberLogoPicPath() ;
			setAvatar(path);
			String nickName = "" ;
			if (order.getMemberNickName() == null) {
				nickName = "未设置";
			} else {
				nickName = order.getMemberNickName();
			}
			nickNameTxt.setText("游客: "+nickName);
			phoneTxt.setText("电话: " + order.getMemberPhone());
			orderNumTxt.setText(order.getOrderNum());
			orderGetTimeTxt.setText(DateUtils.formatDate(order.getCreateDate(),"yyyy-MM-dd HH:mm:ss"));
			orderStatus.setText(Dictionary.orderStatusMap.get(order.getStatus()));
			orderPriceTxt.setText("总额 : " + order.getMoney() + " 元");
			remarkTxt.setText(order.getRemark());
			AreaSelector area = new AreaSelector(context);
			String areaCode = order.getAreaCode();
			// The default city name is used both when no area code is set and when the selector
			// cannot resolve the code.
			String cityStr = "广州市";
			if (!TextUtils.isEmpty(areaCode)) {
				cityStr = area.getCityNameByCode(areaCode);
				if (cityStr == null) {
					cityStr = "广州市";
				}
			}
			
			areaTxt.setText(cityStr);
			startTxt.setText(order.getOrderDays());
			serviceDayTxt.setText(order.getDays()
					+ "天");
			numberTxt.setText(order.getPersonNum() + "人");
			
			nameTxt.setText(order.getGuideMemberNickName());
			memberPhoneTxt.setText(order.getGuideMemberPhone());
			
			// The status picks which panels are visible. "200" shows accept/refuse of the booking.
			// "211", "311", "321" and "411" show the refund reason with its agree/refuse buttons.
			// "300" shows only the start button. Any other status hides all four.
			String status = order.getStatus();
			if("200".equals(status)){//待回复
				showView(false, true, false, false);
			}else if("211".equals(status) || "311".equals(status) || "321".equals(status) || "411".equals(status)){
				showView(true, false, true, false);
			}else if("300".equals(status)){
				showView(false, false, false, true);
			}else {
				showView(false, false, false, false);
			}
			
		}
	}
	
	private void setAvatar(String path){
		// This configures the process-wide ImageLoader singleton. LIFO means the most recently
		// queued image is loaded first.
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context).threadPriority(Thread.NORM_PRIORITY - 2)  
				.denyCacheImageMultipleSizesInMemory()
				.discCacheFileNameGenerator(new Md5FileNameGenerator())
				.tasksProcessingOrder(QueueProcessingType.LIFO)       
				.writeDebugLogs()
				.build();   
		ImageLoader.getInstance().init(config);  //ImageLoader全局配置                                                                       
		// 40 dp in pixels, used as the corner radius of the rounded avatar. For example, density
		// 2.0 gives 80 px.
		int avatarWidth = (int) (40 * context.getResources().getDisplayMetrics().density); //头像宽度
		ImageLoader imageLoader = ImageLoader.getInstance();
		// RGB_565 stores 2 bytes per pixel instead of 4 and has no alpha. The current drawable
		// shows while loading, and the default avatar shows on failure.
		DisplayImageOptions options = new DisplayImageOptions.Builder()
																										 .showImageOnLoading(headImageView.getDrawable()) // resource or drawable
																										 .showImageOnFail(R.drawable.my_account_avatar_default) // resource or drawable
																										 .resetViewBeforeLoading(true)
																										 .cacheOnDisc(true)
																										 .imageScaleType(ImageScaleType.EXACTLY)
																										 .bitmapConfig(Bitmap.Config.RGB_565)
																										 .considerExifParams(true)
																										 .displayer(new RoundedBitmapDisplayer(avatarWidth))
																										 .build();
		
		imageLoader.displayImage(path, headImageView, options);
	}
	
	/**
	 * 显示相关view
	 */
	private void showView(boolean isOpRefund, boolean isAccept, boolean isRefund, boolean isStart){
		// GONE rather than INVISIBLE, so hidden panels take no space. The argument order matches
		// these four views.
		isRefundView.setVisibility(isOpRefund? View.VISIBLE : View.GONE);
		acceptView.setVisibility(isAccept? View.VISIBLE : View.GONE);
		refundView.setVisibility(isRefund? View.VISIBLE : View.GONE);
		startBtn.setVisibility(isStart? View.VISIBLE : View.GONE);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.call_phone_btn:
			if(order == null){
				break;
			}
			String tel = order.getMemberPhone();
			try {
				// DIAL only opens the dialer with the number filled in; the user still places the
				// call.
				Intent myIntentDial = new Intent("android.intent.action.DIAL",Uri.parse("tel:" + tel));
				startActivity(myIntentDial); // 直接进入拨号界面
			} catch (Exception e) {
				// If no app handles the intent, the exception is printed and the tap does nothing
				// else.
				System.out.println(e.getMessage());
			}
			break;
		case R.id.agree_lx_btn://点击同意接受旅行预约
			guideOption("accept");
			break;
		case R.id.refuse_lx_btn:////点击拒绝接受旅行预约
			guideOption("refuse");
			break;
		
		case R.id.agree_refund_btn://点击同意旅行退款
			// The amount is stored in a field because optionRefund reads it from there. An empty
			// amount makes this tap do nothing.
			money = moneyEdt.getText().toString().trim();
			if(!TextUtils.isEmpty(money)){
				optionRefund("accept");
			}
			
			break;
		case R.id.refuse_refund_btn://点击拒绝旅行退款
			optionRefund("refuse");
			break;
		case R.id.start_btn://确定开始旅行
			// Each tap creates a new dialog. The field keeps the latest one so StartTravelHandler
			// can dismiss it, which happens only on status 1.
			importDialog = new ImportDialog(context) ;
			
			importDialog.setTitle("侣游验证码");
			importDialog.setPositiveButton("验证", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface arg0, int arg1) {
					String message = importDialog.getYzm() ;
					startTravel(message);
				}
			});
			importDialog.setNegativeButton("取消", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface arg0, int arg1) {
					importDialog.dismiss();
				}
			});
			importDialog.show();
			
			break;
		}
	}

	ImportDialog importDialog;
	String money;
	
	/**
	 * 处理接受，拒绝侣游
	 * @param option  accept:接受，refuse 拒绝
	 */
	public void guideOption(String option){
		Map<String, String> map = new HashMap<String, String>();
		map.put("account", member.getAccount());
		map.put("access_token", instance.getAccessToken());
		map.put("option", option);
		map.put("orderNum", order.getOrderNum());
		String s= "accept".equals(option)? "正在确定侣游...":"正在取消侣游...";
		HttpUtil.get(context, ActionURL.GUIDE_OPTION, map, new guideOptionHandler(), s);
	}
	
	/**
	 * 处理接受拒绝退款
	 * @param option  accept:接受，refuse 拒绝
	 */
	public void optionRefund(String option){
		Map<String, String> map = new HashMap<String, String>();
		map.put("account", member.getAccount());
		map.put("access_token", instance.getAccessToken());
		map.put("option", option);
		map.put("orderNum", order.getOrderNum());
		// The amount is sent only when non-empty. Only the agree tap sets it, so a refuse request
		// carries an amount only if an earlier agree tap read one.
		if(!TextUtils.isEmpty(money)){
			map.put("money", money);
		}
		String s= "accept".equals(option)? "正在同意退款...":"正在拒绝退款...";
		HttpUtil.get(context, ActionURL.REFUND_OPTION, map, new OptionRefundHandler(),s);
	}
	
	/**
	 * 开始旅行
	 * @param yzm  验证码
	 */
	public void startTravel(String yzm){
		Map<String, String> map = new HashMap<String, String>();
		map.put("account", member.getAccount());
		map.put("access_token", instance.getAccessToken());
		map.put("orderNum", order.getOrderNum());
		map.put("meetYzm", yzm);
		HttpUtil.get(context, ActionURL.START_TRAVEL, map, new StartTravelHandler(), "正在验证");
	}
	
	/**
	 * 加载订单信息的处理类
	 */
	private class LoadOrderDetail implements HttpResponseHandler{

		@Override
		public void onSuccess(String content) throws Exception {
			ResponseOrder response = JsonUtil.fromJson(content, ResponseOrder.class);
			// On status 1 the order is stored and the views are filled before refund info is
			// requested, so refund fields are filled after the panels are chosen. Status 88 opens
			// login without closing this screen.
			switch (response.getStatus()) {
			case 1:
				order = response.getOrder();
				initData();
				loadRefundInfo();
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
			// The fallback toast appears only when HttpUtil has not already shown one for this
			// error.
			if(!HttpUtil.hasShowErrorToast(error)){
				Toast.makeText(context, "加载失败", Toast.LENGTH_SHORT).show();
			}
		}
		
	}
	
	/**
	 * 加载退款信息的处理类
	 */
	private class LoadRefundInfoHandler implements HttpResponseHandler{

		@Override
		public void onSuccess(String content) throws Exception {
			Response_OrderRefund response = JsonUtil.fromJson(content, Response_OrderRefund.class);
			int status = response.getStatus();
			switch (response.getStatus()) {
			case 1:////旅行退款
				// With no refund record, as with status 3, the refund fields keep their layout
				// defaults and no message is shown.
				OrderRefund orderRefund = response.getOr();
				if(orderRefund != null){
					reasonTxt.setText(TextUtils.isEmpty(orderRefund.getReason())? "申请原因:暂无": "申请原因:"+orderRefund.getReason());
					refundDateTxt.setText("申请时间: "+ DateUtils.getDate(orderRefund.getCreateDate()));
					List<Pic> picList = orderRefund.getPics();
					// A null picture list leaves the grid without an adapter.
					if(picList != null){
						RefundImageAdapter adapter = new RefundImageAdapter(context, picList);
						refundGridView.setAdapter(adapter);
						adapter.notifyDataSetChanged();
					}
				}
				break;
			case 2:
				Toast.makeText(context, "参数错误", Toast.LENGTH_SHORT).show();
				break;
			case 3:
				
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
			if(!HttpUtil.hasShowErrorToast(error)){
				Toast.makeText(context, "加载失败", Toast.LENGTH_SHORT).show();
			}
		}
	}
	
	public class OptionRefundHandler implements HttpResponseHandler{

		@Override
		public void onSuccess(String content) throws Exception {
			ResponseOrder response = JsonUtil.fromJson(content, ResponseOrder.class);
			switch (response.getStatus()) {
			case 1:
				// Only the listed codes get a toast. Any other status still sets the refresh flag
				// and closes the screen.
				String status = response.getOrder().getStatus();
				if("313".equals(status) || "323".equals(status) || "413".equals(status) || "423".equals(status)){
					Toast.makeText(context, "退款成功", Toast.LENGTH_SHORT).show();
				}else if("312".equals(status) || "322".equals(status) || "412".equals(status) || "422".equals(status)){
					Toast.makeText(context, "拒绝退款", Toast.LENGTH_SHORT).show();
				}
				// Tells MyInfoActivity to refresh before this screen closes.
				MyInfoActivity.mRefresh = true;
				finish();
				break;
			case 88:
				Toast.makeText(context, "登陆凭证失效，请重新登陆", Toast.LENGTH_SHORT).show();
				startActivity(new Intent(context, LoginActivity.class));
				break;
			case 3:
				Toast.makeText(context, "该订单不是您的", Toast.LENGTH_SHORT).show();
				break;
			case 4:
				Toast.makeText(context, "该订单不是等待确定的订单", Toast.LENGTH_SHORT).show();
				break;
			default:
				Toast.makeText(context, "操作失败", Toast.LENGTH_SHORT).show();
				break;
			}
		
		}

		@Override
		public void onFailure(Throwable error) {
			if(!HttpUtil.hasShowErrorToast(error)){
				Toast.makeText(context, "操作失败", Toast.LENGTH_SHORT).show();
			}
		}
	}
	
	private class StartTravelHandler implements HttpResponseHandler{

		@Override
		public void onSuccess(String content) throws Exception {
			ResponseOrder response = JsonUtil.fromJson(content, ResponseOrder.class) ;
			switch (response.getStatus()){
			// Only status 1 dismisses the dialog and closes the screen. Every other result,
			// including a wrong code (7), only shows a toast.
			case 1:
				Toast.makeText(context, "开始侣游", Toast.LENGTH_SHORT).show();
				importDialog.dismiss();
				MyInfoActivity.mRefresh = true;
				finish();
				break ;
			case 2:
				Toast.makeText(context, "参数不对", Toast.LENGTH_SHORT).show();
				break ;
			case 3:
				Toast.makeText(context, "用户不存在", Toast.LENGTH_SHORT).show();
				break ;
			case 4:
				Toast.makeText(context, "该订单不存在", Toast.LENGTH_SHORT).show();
				break ;
			case 5:
				Toast.makeText(context, "该订单不存在", Toast.LENGTH_SHORT).show();
				break ;
			case 6:
				Toast.makeText(context, "订单不在可做此操作的状态", Toast.LENGTH_SHORT).show();
				break ;
			case 7:
				Toast.makeText(context, "验证码错误 ", Toast.LENGTH_SHORT).show();
				break ;
			case 88:
				Toast.makeText(context, "登录凭证失效，请重新登录", Toast.LENGTH_SHORT).show();
				startActivity(new Intent(context, LoginActivity.class));
				break ;
			default:
				Toast.makeText(context, "验证错误", Toast.LENGTH_SHORT).show();
				break ;
			}
		}

		@Override
		public void onFailure(Throwable error) {
			if(!HttpUtil.hasShowErrorToast(error)){
				Toast.makeText(context, "验证错误", Toast.LENGTH_SHORT).show();
			}
		}
		
	}


	private class guideOptionHandler implements HttpResponseHandler{

		@Override
		public void onSuccess(String content) throws Exception {
			ResponseOrder response = JsonUtil.fromJson(content, ResponseOrder.class);
			switch (response.getStatus()) {
			case 1:
				String status = response.getOrder().getStatus();
				// Only "229" counts as refused; every other returned status is reported as agreed.
				if("229".equals(status)){
					Toast.makeText(context, "该订单已拒绝", Toast.LENGTH_SHORT).show();
				}else{
					Toast.makeText(context, "已同意侣游", Toast.LENGTH_SHORT).show();
				}
				MyInfoActivity.mRefresh = true;
				finish();
				break;
			case 88:
				Toast.makeText(context, "登陆凭证失效，请重新登陆", Toast.LENGTH_SHORT).show();
				startActivity(new Intent(context, LoginActivity.class));
				break;
			case 3:
				Toast.makeText(context, "该订单不是您的", Toast.LENGTH_SHORT).show();
				break;
			case 4:
				Toast.makeText(context, "该订单不是等待确定的订单", Toast.LENGTH_SHORT).show();
				break;
			default:
				Toast.makeText(context, "操作失败", Toast.LENGTH_SHORT).show();
				break;
			}
		}

		@Override
		public void onFailure(Throwable error) {
			if(!HttpUtil.hasShowErrorToast(error)){
				Toast.makeText(context, "操作失败", Toast.LENGTH_SHORT).show();
			}
		}
		
	}
}
