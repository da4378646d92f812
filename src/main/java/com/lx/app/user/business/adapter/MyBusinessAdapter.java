/*
 * Shows a guide's orders as list rows, and from each order's status string it shows one group of
 * action buttons or none. A click either calls the server at once or first opens an ImportDialog
 * for an amount or a meeting code. Every request is an HttpUtil GET that carries the account, the
 * access token and the order number. Each handler parses the reply into ResponseOrder and toasts
 * by its status number; on success it casts the context to MyBusinessActivity to reload. The
 * holder field is shared by initView and showView, and importDialog is shared by StartLvOnClick
 * and StartTravelHandler.
 */
package com.lx.app.user.business.adapter;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.easemob.chatuidemo.JsonUtil;
import com.lx.app.R;
import com.lx.app.adapter.MyBaseAdpater;
import com.lx.app.app.ActionURL;
import com.lx.app.app.Dictionary;
import com.lx.app.app.MyApplication;
import com.lx.app.model.Member;
import com.lx.app.model.Order;
import com.lx.app.response.ResponseOrder;
import com.lx.app.user.business.activity.MyBusinessActivity;
import com.lx.app.user.userinfo.activity.LoginActivity;
import com.lx.app.util.DateUtils;
import com.lx.app.util.area.AreaSelector;
import com.lx.app.util.http.HttpResponseHandler;
import com.lx.app.util.http.HttpUtil;
import com.lx.app.view.dialog.ImportDialog;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.tsz.afinal.FinalBitmap;

/**
 * 我的业务（达人端订单列表）。每行显示订单号、下单时间、游客、行程日期、状态和收入，
 * 并按订单状态给出操作：200 同意/拒绝侣游，211、311、321、411 同意/拒绝退款，300 开始侣游。
 * context 必须是 MyBusinessActivity，操作成功后由它刷新各页。
 */
public class MyBusinessAdapter extends MyBaseAdpater<Order> {

	private Context context;
	private LayoutInflater inflater;
	private List<Order> orderList;
	/**
	 * Application singleton. The access token is read from it at the moment of each request, so a
	 * token renewed after construction is still picked up.
	 */
	private MyApplication instance;
	/**
	 * Read once in the constructor, so every request sends the account of the member who was
	 * logged in when this adapter was built.
	 */
	private Member member;
	/**
	 * Image loader for avatars. The head drawable is shown both while an image loads and when a
	 * load fails.
	 */
	private FinalBitmap fb;
	/** 当前绑定的行 */
	private ViewHolder holder;
	/** 开始侣游时输入验证码的对话框，验证成功后关闭 */
	private ImportDialog importDialog;

	public MyBusinessAdapter(Context context, List<Order> orderList) {
		super(context, orderList);
		this.context = context;
		this.orderList = orderList;
		instance = MyApplication.getInstance();
		member = instance.getMember();
		fb = FinalBitmap.create(context);
		fb.configLoadfailImage(R.drawable.head);
		fb.configLoadingImage(R.drawable.head);
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	/**
	 * Returns the row for a position. A new row is inflated from business_item, and its views are
	 * cached in a ViewHolder stored as the row's tag; a recycled row gets its holder back from
	 * that tag. Either way the holder field is pointed at this row first, because showView changes
	 * whichever row that field names.
	 */
	@Override
	public View initView(int position, View convertView) {
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.business_item, null);
			holder.numberTxt = (TextView) convertView.findViewById(R.id.business_number_txt);
			holder.startTimeTxt = (TextView) convertView.findViewById(R.id.business_start_time_txt);
			holder.headImageView = (ImageView) convertView.findViewById(R.id.business_guide_head_imageview);
			holder.nameTxt = (TextView) convertView.findViewById(R.id.business_guide_name_txt);
			holder.startEndTxt = (TextView) convertView.findViewById(R.id.business_start_end_txt);
			holder.statusTxt = (TextView) convertView.findViewById(R.id.business_status);
			holder.incomeTxt = (TextView) convertView.findViewById(R.id.income_txt);
			holder.paySuccOperationView = convertView.findViewById(R.id.pay_succ_operation_linear);
			holder.agreementBtn = (Button) convertView.findViewById(R.id.agreement_btn);
			holder.refuseBtn = (Button) convertView.findViewById(R.id.refuse_btn);
			holder.startOperationView = convertView.findViewById(R.id.start_operation_linear);
			holder.startLvBtn = (Button) convertView.findViewById(R.id.start_lv_btn);
			holder.payRefundView = convertView.findViewById(R.id.pay_refund_linear);
			holder.agreementRefundBtn = (Button) convertView.findViewById(R.id.agreement_refund_btn);
			holder.refuseRefundBtn = (Button) convertView.findViewById(R.id.refuse_refund_btn);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		Order order = orderList.get(position);
		if (order != null) {
			fb.display(holder.headImageView, "http://203.0.113.10:8080/lx" + order.getMemberLogoPicPath());
			holder.numberTxt.setText("订单号：" + order.getOrderNum());
			holder.startTimeTxt.setText("下单时间：" + DateUtils.NowDate(order.getCreateDate()));
			String cityName;
			// A new AreaSelector is built on every bind. Any exception from building it or from
			// the lookup falls back to a fixed city name, so the row still renders.
			try {
				AreaSelector selector = new AreaSelector(context);
				cityName = selector.getCityNameByCode(order.getAreaCode());
			} catch (Exception e) {
				e.printStackTrace();
				cityName = "广州市";
			}
			// A null nickname is replaced by a fixed placeholder. The line then joins the
			// nickname, a space, the city name, the day count and a day-trip suffix, so 3 days
			// ends the text with 3 followed by the suffix.
			holder.nameTxt.setText((order.getMemberNickName() == null ? "太懒了" : order.getMemberNickName())
					+ " " + cityName + order.getDays() + "日游");
			holder.startEndTxt.setText(DateUtils.NowDate(order.getStartDate()) + "/"
					+ DateUtils.NowDate(order.getEndDate()));
			// The status text is looked up in Dictionary.orderStatusMap by the raw status string,
			// the same string the branches below test.
			holder.statusTxt.setText(Dictionary.orderStatusMap.get(order.getStatus()));
			holder.incomeTxt.setText("¥" + order.getMoney());

			// 监听每次绑定都重新设置，回收的行操作的是它现在显示的订单
			String orderStatus = order.getStatus();
			// Both buttons get the same listener type; the two listeners differ only in the option
			// string they pass to guideOption.
			if ("200".equals(orderStatus)) {// 待回复
				showView(true, false, false);
				holder.agreementBtn.setOnClickListener(new GuideOptionOnClick(order, "accept"));
				holder.refuseBtn.setOnClickListener(new GuideOptionOnClick(order, "refuse"));
			} else if ("211".equals(orderStatus) || "311".equals(orderStatus)
					|| "321".equals(orderStatus) || "411".equals(orderStatus)) {// 游客申请退款
				// Accepting a refund opens an amount dialog first, while refusing sends the
				// request at once (see OptionRefundOnClick).
				showView(false, true, false);
				holder.agreementRefundBtn.setOnClickListener(new OptionRefundOnClick(order, "accept"));
				holder.refuseRefundBtn.setOnClickListener(new OptionRefundOnClick(order, "refuse"));
			} else if ("300".equals(orderStatus)) {// 已付款，等待开始
				showView(false, false, true);
				holder.startLvBtn.setOnClickListener(new StartLvOnClick(order));
			} else {
				showView(false, false, false);
			}
		}
		return convertView;
	}

	/**
	 * 操作按钮显示控制
	 */
	private void showView(boolean showPaySucc, boolean showPayRefund, boolean showStart) {
		// initView passes true for at most one group. GONE is used rather than INVISIBLE so that
		// hidden groups take up no space.
		holder.paySuccOperationView.setVisibility(showPaySucc ? View.VISIBLE : View.GONE);
		holder.payRefundView.setVisibility(showPayRefund ? View.VISIBLE : View.GONE);
		holder.startOperationView.setVisibility(showStart ? View.VISIBLE : View.GONE);
	}

	/**
	 * 接受或拒绝侣游预约
	 * @param option accept:接受，refuse:拒绝
	 */
	public void guideOption(String option, Order od) {
		// The option string goes to the server unchanged. Only the progress message depends on it:
		// "accept" gets the confirm text, and any other value gets the cancel text.
		Map<String, String> paramsMap = new HashMap<String, String>();
		paramsMap.put("account", member.getAccount());
		paramsMap.put("access_token", instance.getAccessToken());
		paramsMap.put("option", option);
		paramsMap.put("orderNum", od.getOrderNum());
		String msgStr = "accept".equals(option) ? "正在确定侣游..." : "正在取消侣游...";
		HttpUtil.get(context, ActionURL.GUIDE_OPTION, paramsMap, new GuideOptionHandler(), msgStr);
	}

	/**
	 * 同意或拒绝退款，同意时带上退款金额
	 */
	public void optionRefund(String option, Order od, String refundMoney) {
		// Sends the same parameters as guideOption plus an optional money value, and the reply
		// goes to OptionRefundHandler.
		Map<String, String> paramsMap = new HashMap<String, String>();
		paramsMap.put("account", member.getAccount());
		paramsMap.put("access_token", instance.getAccessToken());
		paramsMap.put("option", option);
		paramsMap.put("orderNum", od.getOrderNum());
		// money is sent only when it is non-empty. A refusal passes null, and an accept whose
		// dialog was left blank also sends no money; for example, "50" sends money=50, while ""
		// sends nothing.
		if (!TextUtils.isEmpty(refundMoney)) {
			paramsMap.put("money", refundMoney);
		}
		String msgStr = "accept".equals(option) ? "正在同意退款..." : "正在拒绝退款...";
		HttpUtil.get(context, ActionURL.REFUND_OPTION, paramsMap, new OptionRefundHandler(), msgStr);
	}

	/**
	 * 开始侣游
	 * @param yzm 游客告知的见面验证码
	 */
	public void startTravel(String yzm, Order od) {
		// The code from the dialog is sent as meetYzm with no local check, so an empty code still
		// reaches the server. Status 7 in the reply reports a wrong code.
		Map<String, String> paramsMap = new HashMap<String, String>();
		paramsMap.put("account", member.getAccount());
		paramsMap.put("access_token", instance.getAccessToken());
		paramsMap.put("orderNum", od.getOrderNum());
		paramsMap.put("meetYzm", yzm);
		HttpUtil.get(context, ActionURL.START_TRAVEL, paramsMap, new StartTravelHandler(), "正在验证");
	}

	/**
	 * One holder per inflated row. Each of the three operation groups holds the buttons shown for
	 * one set of statuses.
	 */
	private class ViewHolder {
		TextView numberTxt;
		TextView startTimeTxt;
		ImageView headImageView;
		TextView nameTxt;
		TextView startEndTxt;
		TextView statusTxt;
		TextView incomeTxt;
		View paySuccOperationView;
		Button agreementBtn;
		Button refuseBtn;
		View startOperationView;
		Button startLvBtn;
		View payRefundView;
		Button agreementRefundBtn;
		Button refuseRefundBtn;
	}

	/**
	 * Captures the order and the option at bind time and passes both to guideOption on click.
	 */
	private class GuideOptionOnClick implements View.OnClickListener {
		private Order od;
		private String option;

		public GuideOptionOnClick(Order od, String option) {
			this.od = od;
			this.option = option;
		}

		@Override
		public void onClick(View v) {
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
		public void onClick(View v) {
			// The accept path reuses the ImportDialog's text field for the refund amount. The
			// dialog is dismissed before the request is sent, and Cancel only dismisses it without
			// sending anything.
			if ("accept".equals(option)) {
				// 同意退款先输入退款金额
				final ImportDialog moneyDialog = new ImportDialog(context);
				moneyDialog.setTitle("退款金额");
				// The order amount is shown only as a reference. The client does not compare the
				// entered amount with it; status 5 in the reply reports an amount outside the
				// order amount.
				moneyDialog.setMsg("订单金额:" + od.getMoney());
				moneyDialog.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						String money = moneyDialog.getYzm();
						moneyDialog.dismiss();
						optionRefund(option, od, money);
					}
				});
				moneyDialog.setNegativeButton("取消", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						moneyDialog.dismiss();
					}
				});
				moneyDialog.show();
			} else {
				// A refusal needs no input and is sent at once, with no confirmation step.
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
		public void onClick(View v) {
			// A new dialog is created on each click and stored in the shared field. The verify
			// button does not dismiss it, so it stays open for retries until StartTravelHandler
			// gets status 1. The handler then dismisses whichever dialog the field holds at that
			// moment.
			importDialog = new ImportDialog(context);
			importDialog.setTitle("侣游验证码");
			importDialog.setPositiveButton("验证", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					startTravel(importDialog.getYzm(), od);
				}
			});
			importDialog.setNegativeButton("取消", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					importDialog.dismiss();
				}
			});
			importDialog.show();
		}
	}

	/** 接受/拒绝侣游的响应 */
	private class GuideOptionHandler implements HttpResponseHandler {

		@Override
		public void onSuccess(String content) throws Exception {
			// The reply's status selects the toast, and only status 1 reloads the list through
			// refreshPage.
			ResponseOrder response = JsonUtil.fromJson(content, ResponseOrder.class);
			switch (response.getStatus()) {
			case 1:
				// 拒绝后订单状态为 229
				if ("229".equals(response.getOrder().getStatus())) {
					Toast.makeText(context, "该订单已拒绝", Toast.LENGTH_SHORT).show();
				} else {
					// Any order status other than 229 is treated as accepted.
					Toast.makeText(context, "已同意侣游", Toast.LENGTH_SHORT).show();
				}
				((MyBusinessActivity) context).refreshPage();
				break;
			case 2:
				Toast.makeText(context, "参数不对", Toast.LENGTH_SHORT).show();
				break;
			case 3:
				Toast.makeText(context, "该订单不是您的", Toast.LENGTH_SHORT).show();
				break;
			case 4:
				Toast.makeText(context, "该订单不是等待确定的订单", Toast.LENGTH_SHORT).show();
				break;
			// Status 88 opens LoginActivity. If the user logs in there, its finish method flags
			// MyInfoActivity for a reload.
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
			// The generic toast is skipped when HttpUtil.hasShowErrorToast returns true for this
			// error.
			if (!HttpUtil.hasShowErrorToast(error)) {
				Toast.makeText(context, "操作失败", Toast.LENGTH_SHORT).show();
			}
		}
	}

	/** 同意/拒绝退款的响应 */
	private class OptionRefundHandler implements HttpResponseHandler {

		@Override
		public void onSuccess(String content) throws Exception {
			ResponseOrder response = JsonUtil.fromJson(content, ResponseOrder.class);
			switch (response.getStatus()) {
			case 1:
				// On status 1, the toast is chosen from the order's new status: 313, 323, 413 and
				// 423 give the refund-success toast, and 312, 322, 412 and 422 give the refusal
				// toast. For example, a returned 413 shows the success toast. Any other status
				// shows no toast, but the list is still reloaded.
				String orderStatus = response.getOrder().getStatus();
				if ("313".equals(orderStatus) || "323".equals(orderStatus)
						|| "413".equals(orderStatus) || "423".equals(orderStatus)) {
					Toast.makeText(context, "退款成功", Toast.LENGTH_SHORT).show();
				} else if ("312".equals(orderStatus) || "322".equals(orderStatus)
						|| "412".equals(orderStatus) || "422".equals(orderStatus)) {
					Toast.makeText(context, "拒绝退款", Toast.LENGTH_SHORT).show();
				}
				((MyBusinessActivity) context).refreshPage();
				break;
			case 2:
				Toast.makeText(context, "参数不对", Toast.LENGTH_SHORT).show();
				break;
			case 3:
				Toast.makeText(context, "该订单不是您的", Toast.LENGTH_SHORT).show();
				break;
			case 4:
				Toast.makeText(context, "该订单不在可做此操作的状态", Toast.LENGTH_SHORT).show();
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
			if (!HttpUtil.hasShowErrorToast(error)) {
				Toast.makeText(context, "操作失败", Toast.LENGTH_SHORT).show();
			}
		}
	}

	/** 开始侣游的响应：成功后关闭验证码对话框并转到“进行中”页 */
	private class StartTravelHandler implements HttpResponseHandler {

		@Override
		public void onSuccess(String content) throws Exception {
			// Unlike the other handlers, success here calls refreshing() instead of refreshPage()
			// and is the only place the code dialog is dismissed. For every other status the
			// dialog stays open, so the guide can correct the code and verify again.
			ResponseOrder response = JsonUtil.fromJson(content, ResponseOrder.class);
			switch (response.getStatus()) {
			case 1:
				Toast.makeText(context, "开始侣游", Toast.LENGTH_SHORT).show();
				importDialog.dismiss();
				((MyBusinessActivity) context).refreshing();
				break;
			case 2:
				Toast.makeText(context, "参数不对", Toast.LENGTH_SHORT).show();
				break;
			case 3:
				Toast.makeText(context, "用户不存在", Toast.LENGTH_SHORT).show();
				break;
			// Statuses 4 and 5 share one message.
			case 4:
			case 5:
				Toast.makeText(context, "该订单不存在", Toast.LENGTH_SHORT).show();
				break;
			case 6:
				Toast.makeText(context, "订单不在可做此操作的状态", Toast.LENGTH_SHORT).show();
				break;
			case 7:
				Toast.makeText(context, "验证码错误", Toast.LENGTH_SHORT).show();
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
			if (!HttpUtil.hasShowErrorToast(error)) {
				Toast.makeText(context, "验证错误", Toast.LENGTH_SHORT).show();
			}
		}
	}
}
