/*
 * Binds one travel order per list row, showing its number, creation time, guide nickname with city
 * and day count, price, date range and status label, then revealing one action panel chosen from
 * the adapter's tab filter and the order's status code. Buttons in those panels open the pay
 * screen or the order details, send a refund accept/refuse request, confirm the end of the trip
 * and then open the comment screen, or show the meeting code in a dialog. Both HTTP flows build a
 * map of account, access token and order number, send it through HttpUtil.get, and turn the
 * numeric status in the response into a toast. Several handlers cast the context to
 * MyTravelActivity, so the adapter must be created with that activity as its context.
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
import android.widget.ImageView;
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
import com.lx.app.user.order.activity.MyTravelActivity;
import com.lx.app.user.order.activity.OrderDetailsActivity;
import com.lx.app.user.order.activity.PayOrderActivity;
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

import net.tsz.afinal.FinalBitmap;

/**
 * The rows come from the list passed to the constructor, which is also handed to the superclass,
 * so both read the same list object.
 */
public class MyTravelAdapter extends MyBaseAdpater<Order> {
	private Context context;
	/**
	 * Holder of the row currently being bound; initView overwrites it on every call before the
	 * visibility helpers read it.
	 */
	private ViewHolder holder;
	private LayoutInflater inflater;
	private FinalBitmap fb;
	/**
	 * Same list reference given to super; initView reads rows from it by position, so the caller's
	 * changes to that list show on the next bind.
	 */
	private List<Order> orderList;
	private MyApplication instance;
	private Member member;
	/**
	 * Tab filter chosen by the caller; 0 derives the panel from each order's status, while 1 to 4
	 * each force a fixed panel (see initView).
	 */
	public int status;

	/**
	 * Reads the logged-in member and application instance once, so a request sent later uses the
	 * account captured here and the access token read at send time.
	 */
	public MyTravelAdapter(Context context, List<Order> orderList, int status) {
		super(context, orderList);
		this.context = context;
		this.status = status;
		this.orderList = orderList;
		instance = MyApplication.getInstance();
		member = instance.getMember();
		// The same head drawable is set as both the loading and load-failure image, so a missing
		// or unreachable guide picture still shows a placeholder.
		fb = FinalBitmap.create(context);
		fb.configLoadfailImage(R.drawable.head);
		fb.configLoadingImage(R.drawable.head);
		this.inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	/**
	 * Standard view recycling: a new row is inflated and its views looked up only when convertView
	 * is null; otherwise the holder stored in the view's tag is reused. Every visibility and
	 * listener is then set again, because a recycled row still carries the previous order's state.
	 */
	@Override
	public View initView(int position, View convertView) {
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.order_item, null);

			holder.orderNumberTxt = (TextView) convertView
					.findViewById(R.id.order_number_txt);
			holder.orderStartTimeTxt = (TextView) convertView
					.findViewById(R.id.order_start_time_txt);
			holder.orderGuideNameTxt = (TextView) convertView
					.findViewById(R.id.order_guide_name_txt);
			holder.orderGuidePriceTxt = (TextView) convertView
					.findViewById(R.id.order_guide_price_txt);
			holder.guideHeadImageView = (ImageView) convertView
					.findViewById(R.id.guide_head_imageview);

			holder.startlvbtn = (Button) convertView
					.findViewById(R.id.start_lx_btn);
			holder.immediatelyPayBtn = (Button) convertView
					.findViewById(R.id.immediately_pay_btn);

			holder.paySuccOperationLinearView = convertView
					.findViewById(R.id.order_succ_operation_linear);
			holder.payLinearView = convertView
					.findViewById(R.id.pay_linear);
			holder.finishTravelLinearView = convertView
					.findViewById(R.id.finish_travel_linear);
			holder.finishTravelBtn = (Button) convertView
					.findViewById(R.id.finish_travel_btn);
			holder.orderStatusTxt = (TextView) convertView
					.findViewById(R.id.order_status_txt);

			holder.optionOrderFrameLayoutView = convertView
					.findViewById(R.id.option_order_frame_layout);
			holder.orderStarttimeEndtimeTxt = (TextView) convertView
					.findViewById(R.id.order_starttime_endtime_txt);
			holder.agreeOperationLayoutView = convertView
					.findViewById(R.id.agree_operation_layout);
			holder.applyRefundOperationLayoutView = convertView
					.findViewById(R.id.apply_refund_operation_layout);
			holder.applyPlatformArbitrationLayoutView = convertView
					.findViewById(R.id.apply_platform_arbitration_layout);
			holder.commentOperationLayoutView = convertView
					.findViewById(R.id.comment_operation_layout);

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
			// Storing the holder in the tag is what lets the else branch skip the findViewById
			// lookups for recycled rows.
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		Order order = orderList.get(position);
		// A null entry leaves the row as inflated or recycled, with its old text and panels
		// untouched.
		if (order != null) {
			// The picture URL is the fixed server prefix joined directly to the order's relative
			// logo path, so the path is expected to start with a slash.
			fb.display(holder.guideHeadImageView,
					"http://203.0.113.10:8080/lx" + order.getGuideLogoPicPath());
			holder.orderNumberTxt.setText("订单号：" + order.getOrderNum());
			holder.orderStartTimeTxt.setText("下单时间：" + DateUtils.NowDate(order.getCreateDate()));
			String cityName;
			// A new AreaSelector is built for every row; if the city lookup throws, the row falls
			// back to a fixed default city name instead of failing the bind.
			try {
				AreaSelector areaSelector = new AreaSelector(context);
				cityName = areaSelector.getCityNameByCode(order.getAreaCode());
			} catch (Exception e) {
				e.printStackTrace();
				cityName = "广州市";
			}
			// Builds "nickname city + days + day-trip suffix"; for example a null nickname, city X
			// and 3 days gives the placeholder nickname, a space, X3 and the suffix. The null
			// check covers the nickname only.
			holder.orderGuideNameTxt.setText(((order.getGuideMemberNickName() == null) 
					? "太懒了" : order.getGuideMemberNickName())
					+ " "
					+ cityName
					+ order.getDays()
					+ "日游 ");
			holder.orderGuidePriceTxt.setText("¥" + order.getMoney());
			holder.orderStarttimeEndtimeTxt.setText(DateUtils.NowDate(order.getStartDate()) + "/"
					+ DateUtils.NowDate(order.getEndDate()));
			// The label comes from the shared status dictionary keyed by the raw status string.
			holder.orderStatusTxt.setText(Dictionary.orderStatusMap.get(order
					.getStatus()));

			// Listeners are replaced on every bind so that a recycled row's buttons act on the
			// order now shown, not the one it displayed before.
			holder.immediatelyPayBtn
					.setOnClickListener(new ImmediatelyPayOnClick(order));//付款
			holder.startlvbtn.setOnClickListener(new popupDilogOnClick(order));//开始侣游
			holder.visitorAgreeRefundBtn.setOnClickListener(new IsClientRefundOnClick(
					order, "accept"));//接受
			holder.visitorRefuseRefundBtn.setOnClickListener(new IsClientRefundOnClick(
					order, "refuse"));//拒绝
			// Both the apply-refund and the arbitration buttons use StartLxOnClick, which opens
			// the order details screen rather than sending a request itself.
			holder.visitorApplyRefundBtn.setOnClickListener(new StartLxOnClick(order));//申请退款
			holder.applyPlatformArbitrationBtn.setOnClickListener(new StartLxOnClick(order));
			holder.finishTravelBtn
					.setOnClickListener(new ComfirmEndOrderOnClick(order));//完成侣游
			holder.commentGuideBtn.setOnClickListener(new Comment(order));

			// Each branch below calls exactly one panel helper with true, which makes the outer
			// panel visible and at most one inner panel visible, hiding the rest.
			String orderStatus = order.getStatus();
			// Tab 0 shows every order, so the panel is derived from the status code; for example
			// "313" shows the accept/refuse panel and "400" shows the finish-trip panel.
			if (status == 0) {// 全部选项
				if ("100".equals(orderStatus)) {// [付款]
					payment(true, holder);//付款
				} else if ("300".equals(orderStatus)) {// [开始侣游]
					startTravel(true, holder);//开始侣游
				} else if ("313".equals(orderStatus)
						|| "323".equals(orderStatus)
						|| "413".equals(orderStatus)) {
					// [接受退款]
					acceptRefund(true, holder);//接收退款
				} else if ("314".equals(orderStatus)) {// [申请平台仲裁]
					// Status "314" shows the apply-refund panel, whose button opens the order
					// details screen.
					applyRefund(true, holder);//申请退款
				} else if ("324".equals(orderStatus)
						|| "414".equals(orderStatus)
						|| "412".equals(orderStatus)) {
					// [等待]
					platformArbitration(true, holder);
				} else if ("400".equals(orderStatus)) {
					// Status "400" shows the finish-trip panel, whose button asks for confirmation
					// before ending the order.
					finishOrder(true, holder);
				} else if ("319".equals(orderStatus)
						|| "329".equals(orderStatus)
						|| "399".equals(orderStatus)
						|| "419".equals(orderStatus)
						|| "499".equals(orderStatus)
						|| "599".equals(orderStatus)) {
					// 未评论的订单显示评论按钮
					if ("0".equals(order.getIsComment())) {
						// The comment panel appears only when isComment is exactly "0"; any other
						// value, null included, falls to endOrder, which hides every inner panel.
						commentGuide(true, holder);
					} else {
						endOrder(true, holder);
					}
				} else {// 其它状态
					endOrder(true, holder);
				}
			} else if (status == 1) {// [付款]
				// Tab 1 always shows the pay panel, whatever the order's own status.
				payment(true, holder);
			} else if (status == 2) {
				// In tab 2 only status "200" gets no inner panel; every other status there gets
				// the start-trip panel.
				if ("200".equals(orderStatus)) {
					endOrder(true, holder);
				} else {// [开始侣游]
					startTravel(true, holder);
				}
			} else if (status == 3) {
				// Tab 3 always shows the finish-trip panel.
				finishOrder(true, holder);
			} else if (status == 4) {
				// Tab 4 shows the comment button only for orders whose isComment is "0".
				if ("0".equals(order.getIsComment())) {
					commentGuide(true, holder);
				} else {
					endOrder(true, holder);
				}
			}
		}
		return convertView;
	}

	/**
	 * 待付款
	 * 
	 * @param isShow
	 * @param viewHolder
	 */
	public void payment(boolean isShow, ViewHolder viewHolder) {
		// Pay panel: with isShow true the outer layout and the pay row are visible and the other
		// six panels are gone; false flips all eight. Each helper sets all eight views so no panel
		// from a recycled row stays visible.
		viewHolder.optionOrderFrameLayoutView.setVisibility(isShow ? View.VISIBLE
				: View.GONE);
		viewHolder.paySuccOperationLinearView
				.setVisibility(isShow ? View.GONE : View.VISIBLE);
		viewHolder.payLinearView.setVisibility(isShow ? View.VISIBLE : View.GONE);
		viewHolder.finishTravelLinearView.setVisibility(isShow ? View.GONE
				: View.VISIBLE);
		viewHolder.agreeOperationLayoutView.setVisibility(isShow ? View.GONE
				: View.VISIBLE);
		viewHolder.applyRefundOperationLayoutView
				.setVisibility(isShow ? View.GONE : View.VISIBLE);
		viewHolder.applyPlatformArbitrationLayoutView
				.setVisibility(isShow ? View.GONE : View.VISIBLE);
		viewHolder.commentOperationLayoutView
				.setVisibility(isShow ? View.GONE : View.VISIBLE);
	}

	/**
	 * With isShow true only the outer layout stays visible and every inner panel is gone, leaving
	 * the row with no action button.
	 */
	public void endOrder(boolean isShow, ViewHolder viewHolder) {
		viewHolder.optionOrderFrameLayoutView.setVisibility(isShow ? View.VISIBLE
				: View.GONE);
		viewHolder.paySuccOperationLinearView
				.setVisibility(isShow ? View.GONE : View.VISIBLE);
		viewHolder.payLinearView.setVisibility(isShow ? View.GONE : View.VISIBLE);
		viewHolder.finishTravelLinearView.setVisibility(isShow ? View.GONE
				: View.VISIBLE);
		viewHolder.agreeOperationLayoutView.setVisibility(isShow ? View.GONE
				: View.VISIBLE);
		viewHolder.applyRefundOperationLayoutView
				.setVisibility(isShow ? View.GONE : View.VISIBLE);
		viewHolder.applyPlatformArbitrationLayoutView
				.setVisibility(isShow ? View.GONE : View.VISIBLE);
		viewHolder.commentOperationLayoutView
				.setVisibility(isShow ? View.GONE : View.VISIBLE);
	}

	// 已付款
	public void startTravel(boolean isShow, ViewHolder viewHolder) {
		// With isShow true the outer layout and the paid-order row holding the start-trip button
		// are visible; all other inner panels are gone.
		viewHolder.optionOrderFrameLayoutView.setVisibility(isShow ? View.VISIBLE
				: View.GONE);
		viewHolder.paySuccOperationLinearView
				.setVisibility(isShow ? View.VISIBLE : View.GONE);
		viewHolder.payLinearView.setVisibility(isShow ? View.GONE : View.VISIBLE);
		viewHolder.finishTravelLinearView.setVisibility(isShow ? View.GONE
				: View.VISIBLE);
		viewHolder.agreeOperationLayoutView.setVisibility(isShow ? View.GONE
				: View.VISIBLE);
		viewHolder.applyRefundOperationLayoutView
				.setVisibility(isShow ? View.GONE : View.VISIBLE);
		viewHolder.applyPlatformArbitrationLayoutView
				.setVisibility(isShow ? View.GONE : View.VISIBLE);
		viewHolder.commentOperationLayoutView
				.setVisibility(isShow ? View.GONE : View.VISIBLE);
	}

	/**
	 * 接受退款
	 * 
	 * @param isShow
	 * @param viewHolder
	 */
	public void acceptRefund(boolean isShow, ViewHolder viewHolder) {
		// With isShow true only the accept/refuse refund panel is shown inside the outer layout.
		viewHolder.optionOrderFrameLayoutView.setVisibility(isShow ? View.VISIBLE
				: View.GONE);
		viewHolder.paySuccOperationLinearView
				.setVisibility(isShow ? View.GONE : View.VISIBLE);
		viewHolder.payLinearView.setVisibility(isShow ? View.GONE : View.VISIBLE);
		viewHolder.finishTravelLinearView.setVisibility(isShow ? View.GONE
				: View.VISIBLE);
		viewHolder.agreeOperationLayoutView.setVisibility(isShow ? View.VISIBLE
				: View.GONE);
		viewHolder.applyRefundOperationLayoutView
				.setVisibility(isShow ? View.GONE : View.VISIBLE);
		viewHolder.applyPlatformArbitrationLayoutView
				.setVisibility(isShow ? View.GONE : View.VISIBLE);
		viewHolder.commentOperationLayoutView
				.setVisibility(isShow ? View.GONE : View.VISIBLE);
	}

	/**
	 * With isShow true only the apply-refund panel is shown inside the outer layout.
	 */
	public void applyRefund(boolean isShow, ViewHolder viewHolder) {
		viewHolder.optionOrderFrameLayoutView.setVisibility(isShow ? View.VISIBLE
				: View.GONE);
		viewHolder.paySuccOperationLinearView
				.setVisibility(isShow ? View.GONE : View.VISIBLE);
		viewHolder.payLinearView.setVisibility(isShow ? View.GONE : View.VISIBLE);
		viewHolder.finishTravelLinearView.setVisibility(isShow ? View.GONE
				: View.VISIBLE);
		viewHolder.agreeOperationLayoutView.setVisibility(isShow ? View.GONE
				: View.VISIBLE);
		viewHolder.applyRefundOperationLayoutView
				.setVisibility(isShow ? View.VISIBLE : View.GONE);
		viewHolder.applyPlatformArbitrationLayoutView
				.setVisibility(isShow ? View.GONE : View.VISIBLE);
		viewHolder.commentOperationLayoutView
				.setVisibility(isShow ? View.GONE : View.VISIBLE);
	}

	/**
	 * With isShow true only the platform-arbitration panel is shown inside the outer layout.
	 */
	public void platformArbitration(boolean isShow, ViewHolder viewHolder) {
		viewHolder.optionOrderFrameLayoutView.setVisibility(isShow ? View.VISIBLE
				: View.GONE);
		viewHolder.paySuccOperationLinearView
				.setVisibility(isShow ? View.GONE : View.VISIBLE);
		viewHolder.payLinearView.setVisibility(isShow ? View.GONE : View.VISIBLE);
		viewHolder.finishTravelLinearView.setVisibility(isShow ? View.GONE
				: View.VISIBLE);
		viewHolder.agreeOperationLayoutView.setVisibility(isShow ? View.GONE
				: View.VISIBLE);
		viewHolder.applyRefundOperationLayoutView
				.setVisibility(isShow ? View.GONE : View.VISIBLE);
		viewHolder.applyPlatformArbitrationLayoutView
				.setVisibility(isShow ? View.VISIBLE : View.GONE);
		viewHolder.commentOperationLayoutView
				.setVisibility(isShow ? View.GONE : View.VISIBLE);
	}

	// 已经完成
	public void finishOrder(boolean isShow, ViewHolder viewHolder) {
		// With isShow true only the finish-trip panel is shown inside the outer layout.
		viewHolder.optionOrderFrameLayoutView.setVisibility(isShow ? View.VISIBLE
				: View.GONE);
		viewHolder.paySuccOperationLinearView
				.setVisibility(isShow ? View.GONE : View.VISIBLE);
		viewHolder.payLinearView.setVisibility(isShow ? View.GONE : View.VISIBLE);
		viewHolder.finishTravelLinearView.setVisibility(isShow ? View.VISIBLE
				: View.GONE);
		viewHolder.agreeOperationLayoutView.setVisibility(isShow ? View.GONE
				: View.VISIBLE);
		viewHolder.applyRefundOperationLayoutView
				.setVisibility(isShow ? View.GONE : View.VISIBLE);
		viewHolder.applyPlatformArbitrationLayoutView
				.setVisibility(isShow ? View.GONE : View.VISIBLE);
		viewHolder.commentOperationLayoutView
				.setVisibility(isShow ? View.GONE : View.VISIBLE);
	}

	/**
	 * With isShow true only the comment panel is shown inside the outer layout.
	 */
	public void commentGuide(boolean isShow, ViewHolder viewHolder) {
		viewHolder.optionOrderFrameLayoutView.setVisibility(isShow ? View.VISIBLE
				: View.GONE);
		viewHolder.paySuccOperationLinearView
				.setVisibility(isShow ? View.GONE : View.VISIBLE);
		viewHolder.payLinearView.setVisibility(isShow ? View.GONE : View.VISIBLE);
		viewHolder.finishTravelLinearView.setVisibility(isShow ? View.GONE
				: View.VISIBLE);
		viewHolder.agreeOperationLayoutView.setVisibility(isShow ? View.GONE
				: View.VISIBLE);
		viewHolder.applyRefundOperationLayoutView
				.setVisibility(isShow ? View.GONE : View.VISIBLE);
		viewHolder.applyPlatformArbitrationLayoutView
				.setVisibility(isShow ? View.GONE : View.VISIBLE);
		viewHolder.commentOperationLayoutView
				.setVisibility(isShow ? View.VISIBLE : View.GONE);
	}

	/**
	 * 立即付款的点击事件
	 */
	private class ImmediatelyPayOnClick implements View.OnClickListener {
		private Order order;

		public ImmediatelyPayOnClick(Order order) {
			this.order = order;
		}

		/**
		 * Passes the whole order as a Serializable extra; the "type" extra of 1 is added only when
		 * the status is "100", so for other statuses PayOrderActivity receives no type at all.
		 */
		public void onClick(View v) {
			Bundle bundle = new Bundle();
			Intent intent = new Intent(context, PayOrderActivity.class);
			if ("100".equals(order.getStatus())) {// 待支付
				intent.putExtra("type", 1);
			}
			bundle.putSerializable("order", order);
			intent.putExtras(bundle);
			((Activity) context).startActivity(intent);
		}
	}

	/**
	 * Sends only the order number, so the details screen must load the rest of the order itself.
	 */
	private class StartLxOnClick implements View.OnClickListener {
		private Order order;

		public StartLxOnClick(Order order) {
			this.order = order;
		}

		public void onClick(View v) {
			Intent intent = new Intent(context, OrderDetailsActivity.class);
			intent.putExtra("orderNum", order.getOrderNum());
			((Activity) context).startActivity(intent);
		}
	}

	/**
	 * Holds the order and the option word; the accept button is built with "accept" and the refuse
	 * button with "refuse", and the word is sent to the server unchanged.
	 */
	private class IsClientRefundOnClick implements View.OnClickListener {
		private Order order;
		private String option;

		public IsClientRefundOnClick(Order order, String option) {
			this.order = order;
			this.option = option;
		}

		public void onClick(View v) {
			clientRefund(order.getOrderNum(), option);
		}
	}

	/**
	 * 游客同意或拒绝导游退款的请求
	 * 
	 * @param orderNum
	 * @param option
	 */
	public void clientRefund(String orderNum, String option) {

		// The request carries the member account, current access token, option word and order
		// number; only the progress text depends on whether the option equals "accept".
		Map<String, String> params = new HashMap<String, String>();
		params.put("account", member.getAccount());
		params.put("access_token", instance.getAccessToken());
		params.put("option", option);
		params.put("orderNum", orderNum);

		String alertMsg = "accept".equals(option)
				? "正在接受退款..." : "正在拒绝接受退款...";
		HttpUtil.get(context, ActionURL.CLIENT_ACCEPT_REFUSE, params,
				new ClientRefundHandler(), alertMsg);
	}

	/**
	 * 【游客】同意或者拒绝导游提交的退款申请
	 */
	private class ClientRefundHandler implements HttpResponseHandler {
		/**
		 * Parses the body into ResponseOrder and maps its status: 1 shows a success toast and
		 * reloads the list through MyTravelActivity.refresh, while 2, 3, 4 and 88 each get their
		 * own message and anything else gets a generic failure toast. The list is reloaded only on
		 * 1.
		 */
		public void onSuccess(String response) throws Exception {
			ResponseOrder resOrder = JsonUtil.fromJson(response,
					ResponseOrder.class);
			switch (resOrder.getStatus()) {
			case 1:
				Toast.makeText(context, "处理完成", Toast.LENGTH_SHORT)
						.show();
				((MyTravelActivity) context).refresh();
				break;
			case 2:
				Toast.makeText(context, "参数不对", Toast.LENGTH_SHORT)
						.show();
				break;
			case 3:
				Toast.makeText(context, "本用户未有订单号对应的订单", Toast.LENGTH_SHORT)
						.show();
				break;
			case 4:
				Toast.makeText(context, "该订单不在可做此操作的状态", Toast.LENGTH_SHORT)
						.show();
				break;
			case 88:
				Toast.makeText(context, "登录凭证失效，请重新登录", Toast.LENGTH_SHORT)
						.show();
				break;
			default:
				Toast.makeText(context, "处理失败", Toast.LENGTH_SHORT)
						.show();
				break;
			}
		}

		/**
		 * A generic failure toast is shown only when HttpUtil reports that it has not already
		 * shown one for this exception, so the user sees one message, not two.
		 */
		@Override
		public void onFailure(Throwable exception) {
			if (!HttpUtil.hasShowErrorToast(exception)) {
				Toast.makeText(context, "处理失败", Toast.LENGTH_SHORT).show();
			}
		}
	}

	/**
	 * 游客点击“完成行程”按钮后调用此接口通知服务器结束订单
	 * 
	 * @param orderNumber
	 */
	public void comfirmEndOrder(final String orderNumber) {

		// Sends account, access token and order number; the order's new state and the follow-up
		// screen come from the response, not from the local Order.
		Map<String, String> params = new HashMap<String, String>();
		params.put("account", member.getAccount());
		params.put("access_token", instance.getAccessToken());
		params.put("orderNum", orderNumber);

		HttpUtil.get(context, ActionURL.OMFIRM_END_ORDER, params,
				new comfirmEndOrder(), "正在完成订单");
	}

	/**
	 * 处理结束订单请求的结果，成功后跳转到评论页面
	 */
	private class comfirmEndOrder implements HttpResponseHandler {
		/**
		 * On status 1 the comment screen receives the order returned by the server, not the order
		 * held by the row, and is started for result with request code 1102 on MyTravelActivity.
		 * Statuses 2, 3, 4 and 88 and any other value only show toasts.
		 */
		public void onSuccess(String response) throws Exception {
			ResponseOrder resOrder = JsonUtil.fromJson(response,
					ResponseOrder.class);
			switch (resOrder.getStatus()) {
			case 1:
				Toast.makeText(context, "完成订单成功，给达人一些评论吧", Toast.LENGTH_SHORT).show();

				// Request code 1102 matches the one the Comment button uses, so the activity can
				// handle both paths in the same way.
				Intent intent = new Intent(context, CommentActivity.class);
				Bundle bundle = new Bundle();
				bundle.putSerializable("order", resOrder.getOrder());
				intent.putExtras(bundle);
				((MyTravelActivity) context).startActivityForResult(intent, 1102);
				break;
			case 2:
				Toast.makeText(context, "参数不对", Toast.LENGTH_SHORT).show();
				break;
			case 3:
				Toast.makeText(context, "订单号不对", Toast.LENGTH_SHORT).show();
				break;
			case 4:
				Toast.makeText(context, "订单不在可做此操作的状态", Toast.LENGTH_SHORT)
						.show();
				break;
			case 88:
				Toast.makeText(context, "登录凭证失效，请重新登陆", Toast.LENGTH_SHORT)
						.show();
				break;
			default:
				Toast.makeText(context, "完成订单失败", Toast.LENGTH_SHORT).show();
				break;
			}
		}

		/**
		 * Same rule as the refund handler: the fallback toast appears only if HttpUtil has not
		 * already shown an error.
		 */
		public void onFailure(Throwable arg) {
			if (!HttpUtil.hasShowErrorToast(arg)) {
				Toast.makeText(context, "完成订单失败", Toast.LENGTH_SHORT).show();
			}
		}
	}

	/**
	 * 点击完成行程弹出
	 */
	private class ComfirmEndOrderOnClick implements View.OnClickListener {
		private Order order;

		public ComfirmEndOrderOnClick(Order order) {
			this.order = order;
		}

		@Override
		public void onClick(View v) {
			// The end-order request is sent only from the positive button, so dismissing or
			// cancelling the dialog leaves the order unchanged on the server.
			final CommonDialog commonDialog = new CommonDialog(context);
			commonDialog.setTitle("完成侣游");
			commonDialog.setMsg("您确定完成侣游？");
			commonDialog.setPositiveButton("确定", new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					comfirmEndOrder(order.getOrderNum());
				}
			});
			// The negative listener is empty; closing the dialog is left to CommonDialog.
			commonDialog.setNegativeButton("取消", new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
				}
			});
			commonDialog.show();
		}

	}

	/**
	 * Shows the order's meeting code in a hint dialog; no request is sent, and the code is
	 * displayed as stored in the local Order.
	 */
	private class popupDilogOnClick implements View.OnClickListener {
		private Order order;

		public popupDilogOnClick(Order order) {
			this.order = order;
		}

		public void onClick(View v) {
			final HintDialog dialog = new HintDialog(context);
			dialog.setTitle("开始侣游");
			String msg = "\n"
					+ "验证码：" + order.getMeetYzm() + " \n\n"
					+ "注：为了您的侣游愉快，请确定只有在和达人已经见面后才告知达人此验证码";
			dialog.setMsg(msg);
			// Closing reloads the list before dismissing, so the row is bound again with whatever
			// status the activity reloads.
			dialog.setNegativeButton("关  闭", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog1, int which) {
					((MyTravelActivity) context).refresh();
					dialog.dismiss();
				}
			});
			dialog.show();
		}
	}

	/**
	 * Opens the comment screen for the row's own order, using the same request code 1102 as the
	 * end-order success path.
	 */
	public class Comment implements View.OnClickListener {
		private Order order;

		public Comment(Order order) {
			this.order = order;
		}

		@Override
		public void onClick(View v) {
			Intent intent = new Intent(context, CommentActivity.class);
			Bundle bundle = new Bundle();
			bundle.putSerializable("order", order);
			intent.putExtras(bundle);
			((MyTravelActivity) context).startActivityForResult(intent, 1102);
		}
	}

	/**
	 * Caches every view a row uses, so binding a recycled row skips the findViewById lookups; the
	 * outer layout contains the inner panels switched by the helper methods.
	 */
	private class ViewHolder {
		// 用于开始旅行
		public TextView orderNumberTxt;
		public TextView orderStartTimeTxt;
		public TextView orderGuideNameTxt;
		public TextView orderGuidePriceTxt;
		public ImageView guideHeadImageView;

		public Button startlvbtn,immediatelyPayBtn;
		public View paySuccOperationLinearView,payLinearView;

		public View optionOrderFrameLayoutView, finishTravelLinearView;
		public TextView orderStatusTxt;
		public TextView orderStarttimeEndtimeTxt;
		public Button finishTravelBtn;
		// 用于游客和导游关于退订
		public View agreeOperationLayoutView, applyRefundOperationLayoutView,
				applyPlatformArbitrationLayoutView;
		/**
		 * These buttons are private but still reachable from the adapter, because Java lets an
		 * outer class read its nested class's private fields.
		 */
		private Button visitorAgreeRefundBtn, visitorRefuseRefundBtn,
				visitorApplyRefundBtn, applyPlatformArbitrationBtn;
		// 游客用于评论
		private Button commentGuideBtn;
		private View commentOperationLayoutView;
	}

}
