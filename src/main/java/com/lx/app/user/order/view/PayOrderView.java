/*
 * Builds the payment step of OrderActivity. It shows the order's guide, price, days, area and
 * dates, fetches the member's usable wallet balance, and lets the user pay from that balance,
 * through Alipay, or both. The constructor wires the views, starts the balance request and fills
 * in the order data. The balance response and the checkbox listener then set the shared fields
 * balances, totalMoney, residue and isBalance, and they show or hide the password and pay-type
 * sections. The pay button reads those fields: a wallet payment is sent with the MD5 of the typed
 * password, and when it succeeds any remaining residue goes on to Alipay.
 */
package com.lx.app.user.order.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lx.app.R;
import com.lx.app.app.ActionURL;
import com.lx.app.app.MyApplication;
import com.lx.app.model.Member;
import com.lx.app.model.Order;
import com.lx.app.response.ResponseMemberLogin;
import com.lx.app.response.ResponseOrder;
import com.lx.app.user.order.activity.OrderActivity;
import com.lx.app.user.userinfo.activity.LoginActivity;
import com.lx.app.user.wallet.activity.FindPayPasswordActivity;
import com.lx.app.util.AlipayUtil;
import com.lx.app.util.DateUtils;
import com.lx.app.util.DoubleUtil;
import com.easemob.chatuidemo.JsonUtil;
import com.lx.app.util.MD5Util;
import com.lx.app.util.area.AreaSelector;
import com.lx.app.util.http.HttpResponseHandler;
import com.lx.app.util.http.HttpUtil;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.Map;

/**
 * 订单支付页面 type(支付类型)：0:全款支付 1:优先支付
 */
public class PayOrderView extends LinearLayout implements View.OnClickListener {
	private Context context;
	private ImageView payGuideHeadImageView;
	private TextView payGuideNameTxt, guidePriceTxt, dayNumberTxt, sumNumberTxt,
			playAreaTxt, playStartTimeTxt, playEndTimeTxt, balanceTxt,
			residueTxt;
	private EditText payPasswordEdt;
	private View payPasswordView, payTypeView;
	private OrderActivity orderActivity;
	private MyApplication instance;
	private Member member;
	/**
	 * Copied from OrderActivity.type. 0 means full payment; any other value takes the 优先支付 path,
	 * where the wallet share comes from order.getMoneyWallet().
	 */
	private int type;
	/**
	 * balances is the usable wallet money from the server, totalMoney is the order total set in
	 * initData, and residue is the part left for Alipay. All three start at 0 until the response
	 * and initData fill them.
	 */
	private double balances, totalMoney, residue;
	private Order order;
	/**
	 * True when the next pay click should charge the wallet first; the checkbox listener and the
	 * balance response keep it in step.
	 */
	private boolean isBalance;
	private CheckBox isBalanceCheckBox;

	public PayOrderView(Context context, OrderActivity orderActivity) {
		super(context);
		this.context = context;
		this.orderActivity = orderActivity;
		instance = MyApplication.getInstance();
		member = instance.getMember();
		type = this.orderActivity.type;
		order = this.orderActivity.order;
		// Stores 1 in the static OrderActivity.index; PayFinishView stores 2.
		OrderActivity.index = 1;
		// 加载布局
		View view = LayoutInflater.from(context).inflate(R.layout.view_pay,
				null);
		LayoutParams params = new LayoutParams(LayoutParams.FILL_PARENT,
				LayoutParams.FILL_PARENT);
		addView(view, params);

		initView(view);
		// The balance handler compares against totalMoney, which initData sets, so it relies on
		// initData having run before the response is handled.
		loadUserInfo();// 加载余额
		initData();

	}

	/**
	 * 初始化
	 * 
	 * @param view
	 */
	private void initView(View view) {
		((Button) view.findViewById(R.id.btn_pay)).setOnClickListener(this);
		payGuideHeadImageView = (ImageView) view
				.findViewById(R.id.pay_guid_head_imageview);
		payGuideNameTxt = (TextView) view
				.findViewById(R.id.pay_guide_title_name);
		guidePriceTxt = (TextView) view.findViewById(R.id.guide_price);
		dayNumberTxt = (TextView) view.findViewById(R.id.day_number_txt);
		sumNumberTxt = (TextView) view.findViewById(R.id.sum_number_txt);
		playAreaTxt = (TextView) view.findViewById(R.id.play_area_txt);
		playStartTimeTxt = (TextView) view
				.findViewById(R.id.play_start_time_txt);
		playEndTimeTxt = (TextView) view.findViewById(R.id.play_end_time_txt);
		payPasswordView = view.findViewById(R.id.pay_type_linear);
		payTypeView = view.findViewById(R.id.pay_type_linearlayout);
		payPasswordEdt = (EditText) view.findViewById(R.id.pay_password_edt);
		balanceTxt = (TextView) view.findViewById(R.id.pay_balance_txt);
		view.findViewById(R.id.find_pay_password).setOnClickListener(this);
		isBalanceCheckBox = (CheckBox) view.findViewById(R.id.cb_balance);
		isBalanceCheckBox
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean vlaue) {
						// When checked and the balance exceeds the total, the wallet covers
						// everything, so the Alipay section hides and residue is 0. Otherwise both
						// sections show and residue is the total less the balance. When unchecked,
						// only Alipay remains and residue is the full total.
						if (vlaue) {
							isBalance = true;
							if (balances > totalMoney) {
								payTypeView.setVisibility(View.GONE);
								payPasswordView.setVisibility(View.VISIBLE);
								residueTxt.setText("0  元");
								residue = 0;
							} else {
								payTypeView.setVisibility(View.VISIBLE);
								payPasswordView.setVisibility(View.VISIBLE);
								residue = DoubleUtil.sub(totalMoney, balances);
								residueTxt
										.setText(formatDouble(residue) + " 元");
							}

						} else {
							isBalance = false;
							payTypeView.setVisibility(View.VISIBLE);
							payPasswordView.setVisibility(View.GONE);
							residueTxt.setText(totalMoney + " 元");
							residue = totalMoney;
						}
					}
				});
		// This lookup comes after the listener is attached, but the listener only touches
		// residueTxt when the box changes, which happens after this line has run.
		residueTxt = (TextView) findViewById(R.id.residue_txt);
	}

	/**
	 * 头像 考虑优化
	 * 
	 * @param path
	 */
	private void setAvatar(String path) {
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
				context).threadPriority(Thread.NORM_PRIORITY - 2)
				.denyCacheImageMultipleSizesInMemory()
				.discCacheFileNameGenerator(new Md5FileNameGenerator())
				.tasksProcessingOrder(QueueProcessingType.LIFO).writeDebugLogs()
				.build();
		// The loader's global configuration is built and applied on every call, before the image
		// is displayed.
		ImageLoader.getInstance().init(config);

		// The corner radius is 40 dp converted to pixels; for example, a density of 2.0 gives 80
		// px.
		float density = context.getResources().getDisplayMetrics().density;
		int px = (int) (40.0F * density);
		ImageLoader imageLoader = ImageLoader.getInstance();
		// While loading, the view keeps its current drawable; on failure the default avatar is
		// shown.
		DisplayImageOptions options = new DisplayImageOptions.Builder()
				.showImageOnLoading(payGuideHeadImageView.getDrawable())
				.showImageOnFail(R.drawable.my_account_avatar_default)
				.resetViewBeforeLoading(true).cacheOnDisc(true)
				.imageScaleType(ImageScaleType.EXACTLY)
				.bitmapConfig(Bitmap.Config.RGB_565).considerExifParams(true)
				.displayer(new RoundedBitmapDisplayer(px)).build();

		imageLoader.displayImage(path, payGuideHeadImageView, options);
	}

	/**
	 * 初始化数据
	 */
	public void initData() {
		if (order != null) {
			// The avatar URL is formed by appending the order's guide logo path to a fixed server
			// base.
			String headPath = "http://203.0.113.10:8080/lx"
					+ order.getGuideLogoPicPath();
			setAvatar(headPath);
			payGuideNameTxt.setText(order.getGuideMemberNickName());
			guidePriceTxt.setText(order.getPrice() + "元");
			dayNumberTxt.setText(order.getDays() + "天");
			sumNumberTxt.setText(order.getMoney() + "元");
			// 地区
			AreaSelector area = new AreaSelector(context);
			String areaCode = order.getAreaCode();
			String cityStr;
			// An empty area code and an unresolvable one both show 广州市.
			if (!TextUtils.isEmpty(areaCode)) {
				cityStr = area.getCityNameByCode(order.getAreaCode());
				if (cityStr == null) {
					cityStr = "广州市";
				}
			} else {
				cityStr = "广州市";
			}
			playAreaTxt.setText(cityStr);
			// 时间
			playStartTimeTxt.setText(DateUtils.NowDate(order.getStartDate()));
			playEndTimeTxt.setText(DateUtils.NowDate(order.getEndDate()));
			// totalMoney drives every later balance and residue calculation.
			totalMoney = order.getMoney();
		}
	}

	/**
	 * 加载余额信息
	 */
	public void loadUserInfo() {
		Map<String, String> map = new HashMap<String, String>();
		map.put("account", member.getAccount());
		// The request identifies the member by account and the current access token.
		map.put("access_token", instance.getAccessToken());
		HttpUtil.get(context, ActionURL.LOAD_WALLET_MONEY, map,
				new LoadUserInfo(), "正在获取钱包信息");
	}

	/**
	 * 余额信息加载返回处理
	 */
	private class LoadUserInfo implements HttpResponseHandler {

		@Override
		public void onSuccess(String content) throws Exception {
			ResponseMemberLogin response = JsonUtil.fromJson(content,
					ResponseMemberLogin.class);
			// Status 1 carries the member. 2 means the user name is unknown, 88 means an expired
			// login and opens LoginActivity, and any other status shows a generic failure.
			switch (response.getStatus()) {
			case 1:
				Member newMember = response.getMember();
				if (newMember != null) {
					balances = newMember.getMoneyCanUse();
					balanceTxt.setText(balances + "元");
					// The shared Member is updated and stored back on the application, so the new
					// balances are kept there.
					member.setMoneyCanUse(newMember.getMoneyCanUse());
					member.setMoneyTotal(newMember.getMoneyTotal());
					instance.setMember(member);
					if (type == 0) {// 全款支付
						// With a zero balance, the wallet option is hidden and the full total goes
						// to Alipay.
						if (balances == 0) {
							isBalance = false;
							balanceTxt.setText("0 元");
							residueTxt.setText(totalMoney + "  元");
							residue = totalMoney;
							payTypeView.setVisibility(View.VISIBLE);
							isBalanceCheckBox.setVisibility(View.GONE);
							payPasswordView.setVisibility(View.GONE);
						} else {
							balanceTxt.setText(balances + "元");
							isBalanceCheckBox.setVisibility(View.VISIBLE);
							// Wallet payment is preselected. If the total fits within the balance
							// (equal counts), residue is 0 and the Alipay section hides. Otherwise
							// residue is the total less the balance and Alipay is shown too.
							isBalanceCheckBox.setChecked(true);
							isBalance = true;
							payPasswordView.setVisibility(View.VISIBLE);
							if (totalMoney <= balances) {
								payTypeView.setVisibility(View.GONE);
								residueTxt.setText("0  元");
								residue = 0;

							} else {
								payTypeView.setVisibility(View.VISIBLE);
								residue = DoubleUtil.sub(totalMoney, balances);
								residueTxt.setText(formatDouble(residue)
										+ " 元");
							}
						}
					} else {// 优先支付
						// On the 优先支付 path the wallet share is fixed by the order, so the checkbox
						// hides and Alipay is asked for the total less order.getMoneyWallet().
						isBalance = false;
						isBalanceCheckBox.setVisibility(View.GONE);
						double wallet = order.getMoneyWallet();
						residue = DoubleUtil.sub(totalMoney, wallet);
						residueTxt.setText(formatDouble(residue) + " 元");
						payTypeView.setVisibility(View.VISIBLE);
					}
				}
				break;
			case 2:
				Toast.makeText(context, "用户名不存在", Toast.LENGTH_SHORT)
						.show();
				break;
			case 88:
				Toast.makeText(context, "登陆凭证失效,请重新登录", Toast.LENGTH_SHORT)
						.show();
				context.startActivity(new Intent(context, LoginActivity.class));
				break;
			default:
				Toast.makeText(context, "加载失败", Toast.LENGTH_SHORT).show();
				break;
			}
		}

		@Override
		public void onFailure(Throwable error) {
			// Shows a toast only when HttpUtil has not already shown an error for this failure.
			if (!HttpUtil.hasShowErrorToast(error)) {
				Toast.makeText(context, "加载失败", Toast.LENGTH_SHORT).show();
			}

		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_pay:
			// Wallet payment charges the smaller of total and balance. A 300 元 order with 120 元 of
			// balance sends 120, and BalanceHandler then passes the residue to Alipay.
			if (isBalance) {
				if (totalMoney > balances) {// 支付的points数大于总余额,余额支付为余额总数
					payPassword(balances);

				} else {
					payPassword(totalMoney);
				}

			} else {
				// Without wallet payment, full payment sends the whole total to Alipay, while the
				// other path sends the residue worked out from the order's wallet share.
				if (type == 0) {
					aliPay(totalMoney);
				} else {
					aliPay(residue);
				}
			}
			break;
		case R.id.find_pay_password:
			context.startActivity(new Intent(context,
					FindPayPasswordActivity.class));
			break;
		default:
			break;
		}
	}

	/**
	 * 余额支付
	 * 
	 * @param money
	 */
	public void payPassword(double money) {
		String payPasswordStr = payPasswordEdt.getText().toString();
		// An empty password is rejected locally, and no request is sent.
		if (!TextUtils.isEmpty(payPasswordStr)) {
			balance(payPasswordStr, money);
		} else {
			Toast.makeText(context, "支付密码不能为空", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * 调用支付宝支付
	 */
	public void aliPay(double payMoney) {
		String callbackUrl = "http://203.0.113.10:8080/lx/lxadmin/orderAction!alipay_notify_url.do";
		// The order number, the guide's nickname, a fixed description and the amount rounded to
		// two decimals go to AlipayUtil.pay, with orderActivity.mHandler passed along for the
		// result.
		AlipayUtil.pay(orderActivity, order.getOrderNum(),
				order.getGuideMemberNickName(), "暂无描述",
				formatDouble(payMoney), callbackUrl, orderActivity.mHandler);
	}

	/**
	 * 余额支付
	 * 
	 * @param password
	 * @param money
	 */
	public void balance(String password, double money) {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("account", member.getAccount());
		map.put("access_token", instance.getAccessToken());
		map.put("orderNum", order.getOrderNum());
		// The password is sent as its MD5 digest, and the amount is sent as an unformatted double.
		map.put("payPassword", MD5Util.getMD5(password));
		map.put("money", money);
		HttpUtil.get(context, ActionURL.WALLET_PAY_ORDER_BALANCE, map,
				new BalanceHandler(), "正在支付");
	}

	/**
	 * response处理
	 * 
	 */
	private class BalanceHandler implements HttpResponseHandler {

		@Override
		public void onSuccess(String content) throws Exception {
			ResponseOrder response = JsonUtil.fromJson(content,
					ResponseOrder.class);
			// Statuses 2 to 7 and 88 each map to a specific message; 88 also opens LoginActivity.
			switch (response.getStatus()) {
			case 1:
				Toast.makeText(context, "余额支付成功", Toast.LENGTH_SHORT).show();
				// On success, the order is finished when the balance covered the total; otherwise
				// the rest (residue) continues to Alipay.
				if (totalMoney <= balances) {// 全款支付
					payFinishToActivity();
				} else {
					Toast.makeText(context, "正在跳转支付宝", Toast.LENGTH_SHORT)
							.show();
					aliPay(residue);
				}
				break;
			case 2:
				Toast.makeText(context, "参数错误", Toast.LENGTH_SHORT).show();
				break;
			case 3:
				Toast.makeText(context, "用户名不存在 ", Toast.LENGTH_SHORT).show();
				break;
			case 4:
				Toast.makeText(context, "此用户未有订单号对应的订单 ", Toast.LENGTH_SHORT)
						.show();
				break;
			case 5:
				Toast.makeText(context, "订单不是待支付状态", Toast.LENGTH_SHORT).show();
				break;
			case 6:
				Toast.makeText(context, "支付密码错误", Toast.LENGTH_SHORT).show();
				break;
			case 7:
				Toast.makeText(context, "余额不足", Toast.LENGTH_SHORT).show();
				break;
			case 88:
				Toast.makeText(context, "登录凭证失效，请重新登录", Toast.LENGTH_SHORT)
						.show();
				context.startActivity(new Intent(context, LoginActivity.class));
				break;
			default:
				Toast.makeText(context, "余额支付失败", Toast.LENGTH_SHORT).show();
				break;
			}
		}

		@Override
		public void onFailure(Throwable error) {
			if (!HttpUtil.hasShowErrorToast(error)) {
				Toast.makeText(context, "余额支付失败", Toast.LENGTH_SHORT).show();
			}
		}
	}

	/**
	 * 跳转订单完成界面
	 */
	public void payFinishToActivity() {
		// OrderActivity switches to its finish view.
		orderActivity.finishView();
	}

	// Double数字格式化，小数点后保留两位数
	private static String formatDouble(double sourceNum) {
		// Rounds to cents before formatting. For example, 3.14159 becomes 314.159, rounds to 314,
		// divides back to 3.14 and prints "3.14"; 2.5 prints "2.50".
		double targetNum = Math.round(sourceNum * 100);
		targetNum = targetNum / 100;
		DecimalFormat df = new DecimalFormat("0.00");
		String numString = df.format(targetNum);
		return numString;
	}
}
