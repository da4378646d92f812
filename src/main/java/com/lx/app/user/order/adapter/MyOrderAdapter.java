/*
 * Binds each Order to a list row, filling in the start time and city, the guide's nickname and
 * phone, and the price, then picks which action buttons are visible from the order's status code
 * through showView. Every bind gives each button a fresh listener that captures that row's order.
 * Clicks either open another activity (pay, details, comment) or send an HTTP request, after a
 * confirm dialog in the case of ending the trip. The response handlers toast the server's status
 * code and then refresh MyInfoActivity or open CommentActivity. The holder field is shared:
 * initView assigns it, and showView reads it, so showView only styles the row being bound.
 */
package com.lx.app.user.order.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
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
import com.lx.app.user.guide.activity.CommentActivity;
import com.lx.app.user.order.activity.OrderDetailsActivity;
import com.lx.app.user.order.activity.PayOrderActivity;
import com.lx.app.user.userinfo.activity.MyInfoActivity;
import com.lx.app.util.DateUtils;
import com.easemob.chatuidemo.JsonUtil;
import com.lx.app.util.area.AreaSelector;
import com.lx.app.util.http.HttpResponseHandler;
import com.lx.app.util.http.HttpUtil;
import com.lx.app.view.dialog.CommonDialog;
import com.lx.app.view.dialog.HintDialog;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 订单adapter
 * 
 */
public class MyOrderAdapter extends MyBaseAdpater<Order> {
	/**
	 * Holder of the row currently being bound; it is overwritten on every initView call and is the
	 * only way showView finds its buttons.
	 */
	private ViewHolder holder;
	private Context context;
	/**
	 * The same list handed to the base adapter; initView reads the order for a row from it by
	 * position.
	 */
	private List<Order> orderList;
	private MyApplication instance;
	/**
	 * Read once in the constructor, so every request built here sends the account of the member
	 * logged in when the adapter was created.
	 */
	private Member member;
	private LayoutInflater inflater;

	public MyOrderAdapter(Context context, List<Order> orderList) {
		super(context, orderList);
		this.context = context;
		this.orderList = orderList;
		instance = MyApplication.getInstance();
		member = instance.getMember();
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

	}

	@Override
	public View initView(int position, View convertView) {

		// A recycled row already carries its holder as its tag, so its child views are looked up
		// only when the row is first inflated.
		if (null == convertView) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.item_my_order, null);
			// 初始化所有控件
			holder.timeCityTxt = (TextView) convertView
					.findViewById(R.id.time_city_txt);
			holder.nicknamePhoneTxt = (TextView) convertView
					.findViewById(R.id.nickname_phone_txt);
			holder.orderGuidePriceTxt = (TextView) convertView
					.findViewById(R.id.order_guide_price_txt);
			holder.startlvbtn = (Button) convertView
					.findViewById(R.id.start_lx_btn);
			holder.immediatelyPayBtn = (Button) convertView
					.findViewById(R.id.immediately_pay_btn);
			holder.finishTravelBtn = (Button) convertView
					.findViewById(R.id.finish_travel_btn);
			holder.agreeOperationLayoutView = convertView
					.findViewById(R.id.agree_operation_layout);
			holder.orderStatusTxt = (TextView) convertView
					.findViewById(R.id.order_status_txt);
			holder.visitorAgreeRefundBtn = (Button) convertView
					.findViewById(R.id.visitor_agree_refund_btn);
			holder.visitorRefuseRefundBtn = (Button) convertView
					.findViewById(R.id.visitor_refuse_refund_btn);
			holder.visitorApplyRefundBtn = (Button) convertView
					.findViewById(R.id.visitor_apply_refund_btn);
			holder.applyPlatformArbitrationBtn = (Button) convertView
					.findViewById(R.id.apply_platform_arbitration_btn);
			holder.commentGuideBtn = (Button) convertView
					.findViewById(R.id.comment_guide_btn);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Listeners are set again below on every bind, so a recycled row never keeps a listener
		// bound to the order it showed before.
		Order order = orderList.get(position);
		if (order != null) {
			// 和达时间
			String startTime = DateUtils.NowDate(order.getStartDate());
			// 和达城市
			String cityName;
			// Any exception from the area lookup falls back to a fixed city name, so the row still
			// shows a city.
			try {
				// 获取当前用户选择到的区域
				AreaSelector selector = new AreaSelector(context);
				// 获取区域名字
				cityName = selector.getCityNameByCode(order.getAreaCode());
			} catch (Exception e) {
				e.printStackTrace();
				cityName = "广州市";
			}

			// String.valueOf turns a null start time into the text "null" instead of throwing
			// inside the StringBuilder constructor.
			holder.timeCityTxt.setText(new StringBuilder(String.valueOf(startTime)).append("  ")
					.append(cityName).toString());
			// 昵称
			String nickName;
			// A missing nickname is replaced by a fixed placeholder text so the row never starts
			// with "null".
			if (order.getGuideMemberNickName() == null) {
				nickName = "太懒了";
			} else {
				nickName = order.getGuideMemberNickName();
			}
			// 手机号码
			String phone = order.getGuideMemberPhone();
			holder.nicknamePhoneTxt.setText(new StringBuilder(nickName)
					.append(" ").append(phone).toString());
			// 订单价格
			holder.orderGuidePriceTxt.setText("¥" + order.getMoney());
			// 立即支付
			holder.immediatelyPayBtn.setOnClickListener(new ImmediatelyPayOnClick(order));
			// 开始侣迅
			holder.startlvbtn.setOnClickListener(new popupDilogOnClick(order));
			// 达人接受退款
			holder.visitorAgreeRefundBtn
					.setOnClickListener(new IsClientRefundOnClick(order, "accept"));
			// 达人拒绝退款
			holder.visitorRefuseRefundBtn
					.setOnClickListener(new IsClientRefundOnClick(order, "refuse"));
			// 游客申请退款
			holder.visitorApplyRefundBtn.setOnClickListener(new StartLxOnClick(order));
			// 申请平台仲裁
			holder.applyPlatformArbitrationBtn.setOnClickListener(new StartLxOnClick(order));
			// 确认结束
			holder.finishTravelBtn.setOnClickListener(new ComfirmEndOrderOnClick(order));

			// 评论
			holder.commentGuideBtn.setOnClickListener(new Comment(order));
			// Statuses are compared as strings with the constant first, so a null status matches
			// no branch and falls through to the final one.
			String orderStatus = order.getStatus();
			// 待付款
			if ("100".equals(orderStatus)) {
				// Status 100 shows only the pay button, which opens PayOrderActivity with the type
				// extra set.
				holder.orderStatusTxt.setVisibility(View.GONE);
				showView(true, false, false, false, false,
						false, false);
				// 等待处理
			} else if ("300".equals(orderStatus)) {
				// Status 300 shows only the start button, whose dialog displays the meeting code.
				holder.orderStatusTxt.setVisibility(View.GONE);
				// 游客发起退款达人未同意
				showView(false, false, true, false, false,
						false, false);
				// 游客接受退款
			} else if ("313".equals(orderStatus) || "323".equals(orderStatus)
					|| "413".equals(orderStatus)) {
				// Statuses 313, 323 and 413 show the layout holding the accept and refuse buttons,
				// which post the option "accept" or "refuse".
				holder.orderStatusTxt.setVisibility(View.GONE);
				showView(false, true, false, false, false,
						false, false);
				// 平台同意退款给达人拒绝
			} else if ("314".equals(orderStatus)) {
				// Status 314 shows the apply-refund button, which like the arbitration button only
				// opens the order details page.
				holder.orderStatusTxt.setVisibility(View.GONE);
				showView(false, false, false, true, false,
						false, false);
				// 达人申请退款（两种状态）/ 达人申请平台仲裁
			} else if ("324".equals(orderStatus) || "414".equals(orderStatus) || "412".equals(orderStatus)) {
				// Statuses 324, 414 and 412 show only the arbitration button.
				holder.orderStatusTxt.setVisibility(View.GONE);
				showView(false, false, false, false, false,
						true, false);
				// 完成侣迅
			} else if ("400".equals(orderStatus)) {
				// Status 400 shows only the finish button, which asks for confirmation before
				// sending the end-order request.
				holder.orderStatusTxt.setVisibility(View.GONE);
				showView(false, false, false,
						false, true, false, false);
				// 达人完成退款 / 平台完成仲裁/被屏蔽（未完成侣信）/ 冻结/ 封号 / 同意仲裁运金退回游客 / 平台判定微信申请款退回游客
			} else if ("399".equals(orderStatus) || "499".equals(orderStatus) || "319".equals(orderStatus)
					|| "329".equals(orderStatus) || "419".equals(orderStatus) || "599".equals(orderStatus)) {
				// For these closed statuses, an isComment value of "0" shows the comment button.
				// Any other value, null included, hides every button and shows the status text
				// instead.
				if ("0".equals(order.getIsComment())) {
					holder.orderStatusTxt.setVisibility(View.GONE);
					showView(false, false, false, false, false, false, true);
				} else {
					showView(false, false, false, false, false, false, false);
					holder.orderStatusTxt.setVisibility(View.VISIBLE);
					holder.orderStatusTxt.setText(Dictionary.orderStatusMap.get(order.getStatus()));
				}
				// 其他，订单状态显示
			} else {
				// Every unlisted status hides all buttons and shows the text that
				// Dictionary.orderStatusMap maps to the raw status code.
				showView(false, false, false, false, false,
						false, false);
				holder.orderStatusTxt.setVisibility(View.VISIBLE);
				holder.orderStatusTxt.setText(Dictionary.orderStatusMap.get(order.getStatus()));
			}
		}
		return convertView;
	}

	/**
	 * 选择条目
	 * 
	 * @param isPay
	 *            是否立即支付
	 * @param isAgreeOperation
	 *            是否同意退款和拒绝退款
	 * @param isStartLv
	 *            是否开始侣迅
	 * @param isApplyRefund
	 *            是否申请退款
	 * @param isFinish
	 *            是否完成侣信
	 * @param isAplayPlatform
	 * 			  是否申请仲裁
	 * @param isComment
	 * 			  是否可以评论
	 */
	private void showView(boolean isPay, boolean isAgreeOperation,
			boolean isStartLv, boolean isApplyRefund, boolean isFinish, boolean isAplayPlatform, boolean isComment) {
		// 立即支付
		holder.immediatelyPayBtn.setVisibility(isPay ? View.VISIBLE
				: View.GONE);
		// 同意退款和拒绝退款
		holder.agreeOperationLayoutView
				.setVisibility(isAgreeOperation ? View.VISIBLE : View.GONE);
		// 开始侣迅
		holder.startlvbtn.setVisibility(isStartLv ? View.VISIBLE : View.GONE);
		// 申请退款
		holder.visitorApplyRefundBtn.setVisibility(isApplyRefund ? View.VISIBLE : View.GONE);
		// 完成侣信
		holder.finishTravelBtn.setVisibility(isFinish ? View.VISIBLE : View.GONE);
		// 申请平台仲裁
		holder.applyPlatformArbitrationBtn.setVisibility(isAplayPlatform ? View.VISIBLE : View.GONE);
		// 评论
		holder.commentGuideBtn.setVisibility(isComment ? View.VISIBLE : View.GONE);
	}

	// 确认侣信结束
	public void comfirmEndOrder(String orderNumber) {
		Map<String, String> map = new HashMap<String, String>();
		// The account and access token identify the user; the server answers status 88 when the
		// token has expired.
		map.put("account", member.getAccount());
		map.put("access_token", instance.getAccessToken());
		map.put("orderNum", orderNumber);
		// The last argument is the message string handed to HttpUtil with this request. The
		// response goes to the comfirmEndOrder handler.
		HttpUtil.get(context, ActionURL.OMFIRM_END_ORDER, map,
				new comfirmEndOrder(), "正在完成订单");
	}

	/**
	 * 达人接受或拒绝退款
	 * @param option                    参数选择类型（accept=接受 refuse=拒绝）
	 */
	public void clientRefund(String orderNum, String option) {
		Map<String, String> map = new HashMap<String, String>();
		map.put("account", member.getAccount());
		map.put("access_token", instance.getAccessToken());
		map.put("option", option);// 参数选择类型（accept=接受 refuse=拒绝）
		map.put("orderNum", orderNum);

		// Any option other than exactly "accept" keeps the refuse wording; the option itself is
		// still sent unchanged.
		String str = "正在拒绝接受退款...";

		if("accept".equals(option)) {
			str = "正在接受退款...";
		}
		HttpUtil.get(context, ActionURL.CLIENT_ACCEPT_REFUSE, map,
				new ClientRefundHandler(), str);
	}

	/**
	 * 接受退款
	 */
	private class ClientRefundHandler implements HttpResponseHandler {

		@Override
		public void onSuccess(String content) throws Exception {
			// The response body is parsed as a ResponseOrder, and its status code selects the
			// toast shown.
			ResponseOrder r = JsonUtil.fromJson(content, ResponseOrder.class);
			switch (r.getStatus()) {
				// Status 1 sets the refresh flag before calling initData, and the cast requires
				// the adapter's context to be a MyInfoActivity.
				case 1:
					// 1 处理完成
					Toast.makeText(context, "处理完成", Toast.LENGTH_SHORT).show();
					// 刷新我的侣迅页面
					MyInfoActivity.mRefresh = true;
					((MyInfoActivity)context).initData();
					break;
				case 2:
					// 2 参数不对
					Toast.makeText(context, "参数不对", Toast.LENGTH_SHORT).show();
					break;
				case 3:
					// 3 本用户未有订单号对应的订单
					Toast.makeText(context, "本用户未有订单号对应的订单",
							Toast.LENGTH_SHORT).show();
					break;
				case 4:
					// 4 该订单不在可做此操作的状态
					Toast.makeText(context, "该订单不在可做此操作的状态",
							Toast.LENGTH_SHORT).show();
					break;

				case 88:
					// 88登录凭证失效，请重新登录
					Toast.makeText(context, "登录凭证失效，请重新登录",
							Toast.LENGTH_SHORT).show();
					break;
				// Status codes not listed, such as 5, get the generic failure toast.
				default:
					Toast.makeText(context, "处理失败", Toast.LENGTH_SHORT).show();
					break;
			}

		}

		/**
		 * The generic toast appears only when HttpUtil reports that it has not already shown an
		 * error toast for this failure, so the user never sees two.
		 */
		@Override
		public void onFailure(Throwable error) {
			// 错误信息还是状态码由HttpUtil统一处理
			if (!HttpUtil.hasShowErrorToast(error))
				Toast.makeText(context, "处理失败", Toast.LENGTH_SHORT).show();
		}

	}

	/**
	 * 选择条目中的视图类
	 * 
	 */
	private class ViewHolder {
		// 和达时间和城市
		private TextView timeCityTxt;
		// 达人昵称和手机号码
		private TextView nicknamePhoneTxt;
		// 订单价格
		private TextView orderGuidePriceTxt;
		// 侣迅状态（已确认行程，已开始侣迅，已完成侣信...）
		private TextView orderStatusTxt;
		// 开始侣迅
		private Button startlvbtn;
		// 同意达人退款
		private Button visitorAgreeRefundBtn;
		// 拒绝达人退款
		private Button visitorRefuseRefundBtn;
		// 游客申请退款
		private Button visitorApplyRefundBtn;
		// 申请平台仲裁
		private Button applyPlatformArbitrationBtn;
		// 立即支付按钮
		private Button immediatelyPayBtn;
		// 完成侣信
		private Button finishTravelBtn;
		// 同意达人拒绝退款按钮布局
		private View agreeOperationLayoutView;
		// 评论
		private Button commentGuideBtn;
	}

	/**
	 * 展开订单结束确认对话框
	 */
	private class ComfirmEndOrderOnClick implements
			android.view.View.OnClickListener {
		/**
		 * The order of the row at the time its listener was created; the confirm button sends this
		 * order's number.
		 */
		private Order order;

		public ComfirmEndOrderOnClick(Order order) {
			this.order = order;
		}

		@Override
		public void onClick(View v) {
			CommonDialog commonDialog = new CommonDialog(context);
			commonDialog.setTitle("完成侣信");
			commonDialog.setMsg("您确定完成侣信？");
			commonDialog.setPositiveButton("确定", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialogInterface, int which) {
					// The request is sent only from the positive button; the negative button's
					// empty listener just closes the dialog.
					comfirmEndOrder(order.getOrderNum());
				}
			});
			commonDialog.setNegativeButton("取消", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialogInterface, int which) {
				}
			});
			commonDialog.show();
		}
	}

	/**
	 * 点击展开对话框的类
	 * 
	 */
	private class popupDilogOnClick implements
			android.view.View.OnClickListener {

		private Order order;

		public popupDilogOnClick(Order order) {
			this.order = order;
		}

		@Override
		public void onClick(View v) {
			// Declared final so the anonymous close listener below can dismiss it.
			final HintDialog dialog = new HintDialog(context);
			dialog.setTitle("开始侣迅");
			// The order's meeting code is shown verbatim between line breaks, with a note to
			// reveal it only after meeting the guide.
			String msg = "\n验证码：" + order.getMeetYzm()
					+ " \n\n注：为了您的侣迅愉快，请确定只有在和达人已经见面后才告知达人此验证码";
			dialog.setMsg(msg);
			dialog.setNegativeButton("关  闭", new DialogInterface.OnClickListener() {
				// Closing the dialog always reloads MyInfoActivity, so the list can pick up a
				// status change made by the guide entering the code.
				@Override
				public void onClick(DialogInterface dialogInterface, int which) {
					// 刷新我的侣迅页面
					MyInfoActivity.mRefresh = true;
					((MyInfoActivity)context).initData();
					dialog.dismiss();
				}
			});
			dialog.show();
		}

	}

	/**
	 * 完成侣信
	 */
	private class comfirmEndOrder implements HttpResponseHandler {

		@Override
		public void onSuccess(String content) throws Exception {
			ResponseOrder r = JsonUtil.fromJson(content, ResponseOrder.class);
			switch (r.getStatus()) {
				case 1:
					// 1 完成订单成功，进入评论页面
					Toast.makeText(context, "完成订单成功，给达人一些评论吧", Toast.LENGTH_SHORT).show();
					Intent intent = new Intent(context, CommentActivity.class);
					Bundle bundle = new Bundle();
					// The comment page gets the order returned in the response, not the row's
					// order captured by the adapter.
					bundle.putSerializable("order", r.getOrder());
					intent.putExtras(bundle);
					context.startActivity(intent);
					break;
				case 2:
					// 2 参数不对
					Toast.makeText(context, "参数不对", Toast.LENGTH_SHORT).show();
					break;
				case 3:
					// 3 本用户的订单号有问题
					Toast.makeText(context, "订单号不对", Toast.LENGTH_SHORT).show();
					break;
				case 4:
					// 4 订单不在可做此操作的状态
					Toast.makeText(context, "订单不在可做此操作的状态", Toast.LENGTH_SHORT).show();
					break;
				case 88:
					// 88登录凭证失效，请重新登陆
					Toast.makeText(context, "登录凭证失效，请重新登陆", Toast.LENGTH_SHORT)
							.show();
					break;
				default:
					Toast.makeText(context, "完成订单失败", Toast.LENGTH_SHORT).show();
					break;
			}
		}

		@Override
		public void onFailure(Throwable error) {
			// 错误信息还是状态码由HttpUtil统一处理
			if (!HttpUtil.hasShowErrorToast(error))
				Toast.makeText(context, "完成订单失败", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * 达人选择接受或拒绝
	 */
	private class IsClientRefundOnClick implements View.OnClickListener {

		private Order order;
		private String option;

		public IsClientRefundOnClick(Order order, String option) {
			this.order = order;
			this.option = option;
		}

		@Override
		public void onClick(View v) {
			// The option fixed when the listener was built ("accept" or "refuse") is forwarded to
			// clientRefund unchanged.
			clientRefund(order.getOrderNum(), option);
		}
	}

	/**
	 * 打开订单详情页面
	 */
	private class StartLxOnClick implements View.OnClickListener {
		private Order order;

		public StartLxOnClick(Order order) {
			this.order = order;
		}

		@Override
		public void onClick(View v) {
			// Used by both the apply-refund and arbitration buttons; the details page receives
			// only the order number and not the order object.
			Intent intent = new Intent(context,
					OrderDetailsActivity.class);
			intent.putExtra("orderNum", order.getOrderNum());
			context.startActivity(intent);
		}
	}

	// 评论
	public class Comment implements View.OnClickListener{

		private Order order;

		public Comment(Order order) {
			this.order = order;
		}

		@Override
		public void onClick(View v) {
			Intent intent = new Intent(context, CommentActivity.class);
			Bundle bundle = new Bundle();
			// The row's own Order object is passed in the bundle under the key "order", the same
			// key the end-order handler uses.
			bundle.putSerializable("order", order);
			intent.putExtras(bundle);
			context.startActivity(intent);
		}
	}

	// 立即支付
	private class ImmediatelyPayOnClick implements View.OnClickListener {

		private Order order;

		public ImmediatelyPayOnClick(Order order) {
			this.order = order;
		}

		@Override
		public void onClick(View v) {
			Bundle bundle = new Bundle();
			Intent intent = new Intent(context, PayOrderActivity.class);
			// The type extra is set to 1 only for status 100, which is also the only status that
			// shows this button.
			if ("100".equals(order.getStatus())) { // 付款
				intent.putExtra("type", 1);
			}
			bundle.putSerializable("order", order);
			intent.putExtras(bundle);
			((Activity)context).startActivity(intent);
		}
	}
}
