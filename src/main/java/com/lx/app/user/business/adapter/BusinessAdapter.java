package com.lx.app.user.business.adapter;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.lx.app.R;
import com.lx.app.adapter.MyBaseAdpater;
import com.lx.app.app.ActionURL;
import com.lx.app.app.Dictionary;
import com.lx.app.app.MyApplication;
import com.lx.app.model.Member;
import com.lx.app.model.Order;
import com.lx.app.response.ResponseOrder;
import com.lx.app.user.userinfo.activity.LoginActivity;
import com.lx.app.user.userinfo.activity.MyInfoActivity;
import com.lx.app.util.DateUtils;
import com.easemob.chatuidemo.JsonUtil;
import com.lx.app.util.area.AreaSelector;
import com.lx.app.util.http.HttpResponseHandler;
import com.lx.app.util.http.HttpUtil;
import com.lx.app.view.dialog.ImportDialog;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * List adapter for the business-side order list. Each row shows one of three button groups, or a
 * status text, depending on the order's status code.
 */
public class BusinessAdapter extends MyBaseAdpater<Order>{


	private Context context;
	private LayoutInflater inflater;
	private List<Order> orderList;
	private MyApplication instance;
	private Member member;

	public BusinessAdapter(Context context, List<Order> orderList) {
		super(context, orderList);
		this.context = context;
		this.orderList = orderList;
		instance = MyApplication.getInstance();
		member = instance.getMember();
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

	}

	@Override
	public int getCount() {
		return orderList.size();
	}

	@Override
	public Object getItem(int postion) {
		return orderList.get(postion);

	}

	@Override
	public long getItemId(int postion) {
		return postion;
	}

	@Override
	public View initView(int position, View convertView) {

		// Rows are recycled. The holder is stored as the view's tag, so a reused row skips the
		// inflate and the findViewById lookups.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.item_my_business, null);

			holder.timeCityTxt = (TextView) convertView
					.findViewById(R.id.time_city_txt);
			holder.nicknamePhoneTxt = (TextView) convertView
					.findViewById(R.id.nickname_phone_txt);
			holder.orderGuidePriceTxt = (TextView) convertView
					.findViewById(R.id.order_guide_price_txt);

			holder.agreementBtn = (Button) convertView
					.findViewById(R.id.agreement_btn);
			holder.refuseBtn = (Button) convertView
					.findViewById(R.id.refuse_btn);
			
			holder.orderStatusTxt = (TextView) convertView
					.findViewById(R.id.order_status_txt);

			holder.paySuccOperationLinearView = convertView.findViewById(R.id.pay_succ_operation_linear);
			holder.payRefundLinearView = convertView.findViewById(R.id.pay_refund_linear);
			holder.agreementRefundBtn = (Button) convertView
					.findViewById(R.id.agreement_refund_btn);
			holder.refuseRefundBtn = (Button) convertView
					.findViewById(R.id.refuse_refund_btn);
			
			holder.startLvBtn = (Button) convertView
					.findViewById(R.id.start_lv_btn);
			convertView.setTag(holder);
		} else {
			// The holder field now points at this row, and showView depends on that.
			holder = (ViewHolder) convertView.getTag();
		}
		final Order order = orderList.get(position);
		if (order != null) {
			//得到出发时间的年月日
			String startTime = DateUtils.NowDate(order.getStartDate());
			//得到出发城市
			String cityName;
			try {
				AreaSelector selector = new AreaSelector(context);
				cityName = selector.getCityNameByCode(order.getAreaCode());
			} catch (Exception e) {
				e.printStackTrace();
				// If the area lookup throws, the row falls back to a fixed city name instead of
				// failing to bind.
				cityName = "广州市";
			}
			holder.timeCityTxt.setText(startTime+"  "+cityName);
			String nickName;
			String phone;
			// A missing nickname is replaced by a placeholder. The phone is appended as it is.
			if(order.getMemberNickName() == null) {
				nickName = "太懒了";
			}
			else {
				nickName = order.getMemberNickName();
			}
			phone = order.getMemberPhone();
			holder.nicknamePhoneTxt.setText(nickName+" "+phone);
			holder.orderGuidePriceTxt.setText("¥"+order.getMoney());
			String orderStatus = order.getStatus();
			Log.w("mytag", "orderStatus："+orderStatus);
			// Status "200" shows accept and refuse. "211", "311", "321" and "411" show the refund
			// pair. "300" shows the start button. Any other status hides every button and shows
			// its text from Dictionary.orderStatusMap.
			if("200".equals(orderStatus)) {
				showView(true, false, false);
				holder.orderStatusTxt.setVisibility(View.GONE);
				// Listeners are set again on every bind, because a recycled button would otherwise
				// keep the previous row's order.
				holder.agreementBtn.setOnClickListener(new GuideOptionOnClick(order, "accept"));
				holder.refuseBtn.setOnClickListener(new GuideOptionOnClick(order, "refuse"));
			}
			else if ("211".equals(orderStatus) || "311".equals(orderStatus) || "321".equals(orderStatus) || "411".equals(orderStatus)){
				showView(false, true, false);
				holder.orderStatusTxt.setVisibility(View.GONE);
				holder.agreementRefundBtn.setOnClickListener(new OptionRefundOnClick(order,"accept"));
				holder.refuseRefundBtn.setOnClickListener(new OptionRefundOnClick(order,"refuse"));
			}
			else if ("300".equals(orderStatus)){
				showView(false, false, true);
				holder.orderStatusTxt.setVisibility(View.GONE);
				holder.startLvBtn.setOnClickListener(new StartLvOnClick(order));
			}
			else {
				showView(false, false, false);
				holder.orderStatusTxt.setVisibility(View.VISIBLE);
				holder.orderStatusTxt.setText(Dictionary.orderStatusMap.get(order.getStatus()));
			}
			
		}
		
		
		return convertView;
	}
	
	/**
	 * 按钮显示控制
	 */
	private void showView(boolean showPaySucc, boolean showPayRefund, boolean showStartLv) {
		holder.paySuccOperationLinearView.setVisibility(showPaySucc ? View.VISIBLE
				: View.GONE);
		holder.payRefundLinearView.setVisibility(showPayRefund ? View.VISIBLE
				: View.GONE);
		holder.startLvBtn.setVisibility(showStartLv ? View.VISIBLE
				: View.GONE);
	}
	
	/**
	 * Sends the accept or refuse choice for an order that is waiting for confirmation.
	 * guideOptionHandler shows the result.
	 */
	public void guideOption(String option, Order od) {
		Map<String, String> paramsMap = new HashMap<String, String>();
		paramsMap.put("account", member.getAccount());
		paramsMap.put("access_token", instance.getAccessToken());
		paramsMap.put("option", option);
		paramsMap.put("orderNum", od.getOrderNum());
		String msgStr = "accept".equals(option)? "正在确定侣游..." : "正在取消侣游...";
		HttpUtil.get(context, ActionURL.GUIDE_OPTION, paramsMap, new guideOptionHandler(), msgStr);
	}
	
	
	public void optionRefund(String option, Order od, String refundMoney) {
		Map<String, String> paramsMap = new HashMap<String, String>();
		paramsMap.put("account", member.getAccount());
		paramsMap.put("access_token", instance.getAccessToken());
		paramsMap.put("option", option);
		paramsMap.put("orderNum", od.getOrderNum());
		// The amount is sent only when it is non-empty. Refusing passes null, so no money
		// parameter is sent.
		if(!TextUtils.isEmpty(refundMoney)) {
			paramsMap.put("money", refundMoney);
		}
		String msgStr = "accept".equals(option)? "正在同意退款..." : "正在拒绝退款...";
		HttpUtil.get(context, ActionURL.REFUND_OPTION, paramsMap, new OptionRefundHandler(), msgStr);
	}
	
	/**
	 * yzm is the meeting code typed into the dialog that StartLvOnClick opens.
	 */
	public void startTravel(String yzm, Order od) {
		Map<String, String> paramsMap = new HashMap<String, String>();
		paramsMap.put("account", member.getAccount());
		paramsMap.put("access_token", instance.getAccessToken());
		paramsMap.put("orderNum", od.getOrderNum());
		paramsMap.put("meetYzm", yzm);
		HttpUtil.get(context, ActionURL.START_TRAVEL, paramsMap, new StartTravelHandler(),"正在验证");
	}

	//持有类
	private class ViewHolder {

		private TextView timeCityTxt;
		private TextView nicknamePhoneTxt;
		private TextView orderGuidePriceTxt;
		public Button agreementBtn;
		public Button refuseBtn;
		private TextView orderStatusTxt;

		public View paySuccOperationLinearView;
		public View payRefundLinearView;
		public Button agreementRefundBtn;
		public Button refuseRefundBtn;
		public Button startLvBtn;

	}
	
	/**
	 * Holds the holder of the row bound most recently.
	 */
	private ViewHolder holder;
	
	
	private class GuideOptionOnClick implements View.OnClickListener {
		private Order od;
		private String option;
		
		public GuideOptionOnClick(Order od, String option) {
			this.od = od;
			this.option = option;
		}
		@Override
		public void onClick(View arg0) {
			guideOption(option, od);
		}
		
	}
	
	
	private class OptionRefundOnClick implements View.OnClickListener {
		private Order od;
		private String option;
		
		public OptionRefundOnClick(Order od, String option) {
			this.od = od;
			this.option = option;
		}
		@Override
		public void onClick(View arg0) {
			if("accept".equals(option)) {
				// Only accepting a refund asks for an amount. The dialog is closed before the
				// request is sent.
				final ImportDialog importDialog  = new ImportDialog(context);
				importDialog.setTitle("退款金额");
				importDialog.setMsg("订单金额:" + od.getMoney() );
				importDialog.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface arg0, int arg1) {
						String money = importDialog.getYzm();
						importDialog.dismiss();
						optionRefund(option, od, money);
					}
				});
				importDialog.setNegativeButton("取消", new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface arg0, int arg1) {
						importDialog.dismiss();
					}
				});
				importDialog.show();
			}
			else {
				optionRefund(option, od, null);
			}
			
		}
		
	}
	
	private class StartLvOnClick implements View.OnClickListener {
		private Order od;

		
		public StartLvOnClick(Order od) {
			this.od = od;
		}
		@Override
		public void onClick(View arg0) {
			// Kept in a field so that StartTravelHandler can close it on success. The verify
			// button does not close it, so a wrong code can be retyped. Each click replaces the
			// field with a new dialog.
			importDialog  = new ImportDialog(context);
			importDialog.setTitle("侣游验证码");
			importDialog.setPositiveButton("验证", new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface arg0, int arg1) {
					String yzm = importDialog.getYzm();
					startTravel(yzm, od);
				}
			});
			importDialog.setNegativeButton("取消", new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface arg0, int arg1) {
					importDialog.dismiss();
				}
			});
			importDialog.show();	
		}
		
	}
	
	//出导响应处理
	private class guideOptionHandler implements HttpResponseHandler {

		@Override
		public void onSuccess(String content) throws Exception {
			ResponseOrder response = JsonUtil.fromJson(content,ResponseOrder.class);
			switch(response.getStatus()) {
			case 1:
				String orderStatus = response.getOrder().getStatus();
				// A reply order status of "229" is reported as refused. Any other status is
				// reported as accepted.
				if("229".equals(orderStatus)) {
					Toast.makeText(context, "该订单已拒绝", Toast.LENGTH_SHORT).show();
				}
				else {
					Toast.makeText(context, "已同意侣游", Toast.LENGTH_SHORT).show();
				}
				// The refresh flag is set before initData. The cast requires the adapter's context
				// to be a MyInfoActivity.
				MyInfoActivity.mRefresh = true;
				((MyInfoActivity) context).initData();
				break;
			case 3:
				Toast.makeText(context, "该订单不是您的", Toast.LENGTH_SHORT).show();
				break;
			case 4:
				Toast.makeText(context, "该订单不是等待确定的订单", Toast.LENGTH_SHORT).show();
				break;
			case 88:
				// Status 88 means the login credential has expired. The user is sent to the login
				// screen.
				Toast.makeText(context, "登陆凭证失效，请重新登陆", Toast.LENGTH_SHORT).show();
				context.startActivity(new Intent(context, LoginActivity.class));
				break;
			default:
				Toast.makeText(context, "操作失败", Toast.LENGTH_SHORT).show();
				break;
			}
			
		}

		@Override
		public void onFailure(Throwable error) {
			// Shows a toast only if HttpUtil has not already shown one for this error.
			if (!HttpUtil.hasShowErrorToast(error))
				Toast.makeText(context, "操作失败", Toast.LENGTH_SHORT).show();
		}
		
	}
	
	public class OptionRefundHandler implements HttpResponseHandler {

		@Override
		public void onSuccess(String content) throws Exception {
			ResponseOrder response = JsonUtil.fromJson(content,ResponseOrder.class);
			switch(response.getStatus()) {
			case 1:
				String orderStatus = response.getOrder().getStatus();
				// "313", "323", "413" and "423" are reported as refunded. "312", "322", "412" and
				// "422" are reported as refused. Any other status shows no toast, but the list is
				// still refreshed.
				if("313".equals(orderStatus) || "323".equals(orderStatus) || "413".equals(orderStatus) || "423".equals(orderStatus)) {
					Toast.makeText(context, "退款成功", Toast.LENGTH_SHORT).show();
				}
				else if("312".equals(orderStatus) || "322".equals(orderStatus) || "412".equals(orderStatus) || "422".equals(orderStatus)) {
					Toast.makeText(context, "拒绝退款", Toast.LENGTH_SHORT).show();
				}
				
				MyInfoActivity.mRefresh = true;
				((MyInfoActivity) context).initData();
				break;
				
			case 3:
				Toast.makeText(context, "该订单不是您的", Toast.LENGTH_SHORT).show();
				break;
				
			case 4:
				Toast.makeText(context, "该订单不是等待确定的订单", Toast.LENGTH_SHORT).show();
				break;
			case 5:
				Toast.makeText(context, "退款金额范围应在订单金额范围内", Toast.LENGTH_SHORT).show();
				break;
			case 88:
				Toast.makeText(context, "登陆凭证失效，请重新登陆", Toast.LENGTH_SHORT).show();
				context.startActivity(new Intent(context, LoginActivity.class));
				break;
			default:
				Toast.makeText(context, "操作失败", Toast.LENGTH_SHORT).show();
				break;
			}
		}

		@Override
		public void onFailure(Throwable error) {
			if (!HttpUtil.hasShowErrorToast(error))
				Toast.makeText(context, "操作失败", Toast.LENGTH_SHORT).show();
		}
		
	}
	/**
	 * Shared by StartLvOnClick and StartTravelHandler. It is null until the start button has been
	 * clicked once.
	 */
	ImportDialog importDialog;
	private class StartTravelHandler implements HttpResponseHandler{

		@Override
		public void onSuccess(String content) throws Exception {
			ResponseOrder responseOrder = JsonUtil.fromJson(content, ResponseOrder.class);
			switch(responseOrder.getStatus()) {
				case 1:
					Toast.makeText(context, "开始侣游", Toast.LENGTH_SHORT).show();
					// The dialog closes only on success. Every error code leaves it open so the
					// code can be entered again.
					importDialog.dismiss();
					MyInfoActivity.mRefresh = true;
					((MyInfoActivity) context).initData();
					break;
				case 2:
					Toast.makeText(context, "参数不对", Toast.LENGTH_SHORT).show();
					break;
				case 3:
					Toast.makeText(context, "用户不存在", Toast.LENGTH_SHORT).show();
					break;
				case 4:
					Toast.makeText(context, "该订单不存在", Toast.LENGTH_SHORT).show();
					break;
				case 5:
					Toast.makeText(context, "该订单不存在", Toast.LENGTH_SHORT).show();
					break;
				case 6:
					Toast.makeText(context, "订单不在可做此操作的状态", Toast.LENGTH_SHORT).show();
					break;
				case 7:
					Toast.makeText(context, "验证码错误 ", Toast.LENGTH_SHORT).show();
					break;
				case 88:
					Toast.makeText(context, "登录凭证失效，请重新登录", Toast.LENGTH_SHORT).show();
					context.startActivity(new Intent(context, LoginActivity.class));
					break;
				default: 
					Toast.makeText(context, "验证错误", Toast.LENGTH_SHORT).show();
					break;
			}
		}

		@Override
		public void onFailure(Throwable error) {
			if (!HttpUtil.hasShowErrorToast(error))
				Toast.makeText(context, "验证错误", Toast.LENGTH_SHORT).show();
		}
		
	}
}
