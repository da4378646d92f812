/*
 * Shows an order passed in the intent (guide name and image, price, days, city, start and end
 * dates) and takes payment from the wallet balance, from Alipay, or from both, with Alipay paying
 * what the balance leaves. onCreate wires the views, asks the server for the spendable balance and
 * fills the order fields. The LoadUserInfo response and the balance checkbox set the shared fields
 * balances, isBalance and residue, and they show or hide the password and pay-type sections. The
 * pay button sends the request either to balance(), whose BalanceHandler may then pass residue on
 * to Alipay, or to aliPay(), whose result comes back through mHandler.
 */
package com.lx.app.user.order.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.lx.app.R;
import com.lx.app.activity.BaseActivity;
import com.lx.app.alipay.BaseHelper;
import com.lx.app.alipay.ResultChecker;
import com.lx.app.app.ActionURL;
import com.lx.app.app.MyApplication;
import com.lx.app.model.Member;
import com.lx.app.model.Order;
import com.lx.app.response.ResponseMemberLogin;
import com.lx.app.response.ResponseOrder;
import com.lx.app.user.userinfo.activity.LoginActivity;
import com.lx.app.util.AlipayUtil;
import com.lx.app.util.DateUtils;
import com.lx.app.util.DoubleUtil;
import com.easemob.chatuidemo.JsonUtil;
import com.lx.app.util.MD5Util;
import com.lx.app.util.area.AreaSelector;
import com.lx.app.util.http.HttpResponseHandler;
import com.lx.app.util.http.HttpUtil;

import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.Map;

import net.tsz.afinal.FinalBitmap;

public class PayOrderActivity extends BaseActivity implements View.OnClickListener{

	/**
	 * Read from the intent extra "type", default 0. Zero offers the balance checkbox and opens
	 * OrderFinishActivity after Alipay succeeds. Any other value hides the checkbox, charges
	 * totalMoney minus the order's wallet amount through Alipay, and only finishes the activity.
	 */
	private int type;
	private MyApplication instance;
	private Member member;
	/**
	 * Spendable wallet money taken from the LOAD_WALLET_MONEY response; it stays 0 until that
	 * response arrives.
	 */
	private double balances;
	private Order order;
	private TextView payGuideNameTxt;
	private ImageView payGuideHeadImageView;
	private TextView guidePriceTxt;
	private TextView dayNumberTxt;
	private TextView sumNumberTxt;
	private TextView playAreaTxt;
	private TextView playStartTimeTxt;
	private TextView playEndTimeTxt;
	private EditText payPasswordEdt;
	private TextView balanceTxt;
	private TextView residueTxt;
	/**
	 * True while the balance checkbox is on, which sends the pay button to the password and
	 * balance path.
	 */
	private boolean isBalance;
	private double totalMoney;
	/**
	 * Amount left to pay after any balance is used, shown in residueTxt and sent to Alipay when
	 * balance alone is not enough.
	 */
	private double residue;
	private CheckBox isBalanceCheckBox;
	private FinalBitmap fb;
	private View payPasswordView;
	private View payTypeView;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pay);
		instance = MyApplication.getInstance();
		member=instance.getMember();
		fb=FinalBitmap.create(context);
		fb.configLoadingImage(R.drawable.head);//设置默认图片
		fb.configLoadfailImage(R.drawable.head);//设置图片加载失败时显示的图片
		// initView runs first because loadUserInfo's handler and initData write to the views it
		// finds. The handler also reads totalMoney and order, which initData sets.
		initView();
		loadUserInfo();
		initData();
	}

	public void initView() {
		((Button)findViewById(R.id.btn_pay)).setOnClickListener(this);
		payGuideHeadImageView=(ImageView) findViewById(R.id.pay_guid_head_imageview);
		payGuideNameTxt=(TextView)findViewById(R.id.pay_guide_title_name);
		guidePriceTxt=(TextView)findViewById(R.id.guide_price);
		dayNumberTxt=(TextView)findViewById(R.id.day_number_txt);
		sumNumberTxt=(TextView)findViewById(R.id.sum_number_txt);
		playAreaTxt=(TextView) findViewById(R.id.play_area_txt);
		playStartTimeTxt=(TextView) findViewById(R.id.play_start_time_txt);
		playEndTimeTxt=(TextView)findViewById(R.id.play_end_time_txt);
		payPasswordView=findViewById(R.id.pay_type_linear);
		payTypeView=findViewById(R.id.pay_type_linearlayout);
		payPasswordEdt=(EditText) findViewById(R.id.pay_password_edt);
		balanceTxt=(TextView) findViewById(R.id.pay_balance_txt);
		isBalanceCheckBox=(CheckBox)findViewById(R.id.cb_balance);
		// Recomputes the split whenever the checkbox changes. For example, with total 300 and
		// balance 100, residue becomes 200 and both the Alipay section and the password section
		// stay visible.
		isBalanceCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton arg0, boolean vlaue) {
				if (vlaue) {
					isBalance=true;
					// The test is strict, so a balance equal to the total goes to the else branch.
					if (balances>totalMoney) {
						payTypeView.setVisibility(View.GONE);
						payPasswordView.setVisibility(View.VISIBLE);
						residueTxt.setText(totalMoney+" 元");
						residue=totalMoney;
					}else {
						payTypeView.setVisibility(View.VISIBLE);
						payPasswordView.setVisibility(View.VISIBLE);
						residue=DoubleUtil.sub(totalMoney, balances);
						residueTxt.setText(formatDouble(residue)+" 元");
					}
				}else {
					isBalance=false;
					payTypeView.setVisibility(View.VISIBLE);
					payPasswordView.setVisibility(View.GONE);
					residueTxt.setText(totalMoney+" 元");
					residue=totalMoney;
				}
				
			}
		});
		// Looked up after the listener is attached; this works because the listener only reads it
		// when the box changes later.
		residueTxt=(TextView) findViewById(R.id.residue_txt);
	}

	public void initData() {
		// The order extra is used at once without a null check, so callers must always supply it.
		type=getIntent().getIntExtra("type", 0);
		order = (Order) getIntent().getSerializableExtra("order");
		fb.display(payGuideHeadImageView, "http://203.0.113.10:8080/lx"+order.getGuideLogoPicPath());
		payGuideNameTxt.setText(order.getGuideMemberNickName());
		guidePriceTxt.setText(order.getPrice()+"元");
		dayNumberTxt.setText(order.getDays()+"天");
		sumNumberTxt.setText(order.getMoney()+"元");
		String cityStr=null;
		AreaSelector area = new AreaSelector(context);
		String areaCode=order.getAreaCode();
		// Falls back to a fixed city when the area code is empty or the selector finds no name for
		// it.
		if (!TextUtils.isEmpty(areaCode)) {
			cityStr=area.getCityNameByCode(order.getAreaCode());
			if (cityStr == null) {
				cityStr = "广州市";
			}
		}else {
			cityStr = "广州市";
		}
		playAreaTxt.setText(cityStr);
		playStartTimeTxt.setText(DateUtils.NowDate(order.getStartDate()));
		playEndTimeTxt.setText(DateUtils.NowDate(order.getEndDate()));
		// The whole order price; the balance and residue calculations are measured against it.
		totalMoney=order.getMoney();
	}
	
	//加载用户信息
	public void loadUserInfo() {
		Map<String, String> map = new HashMap<String, String>();
		map.put("account", member.getAccount());
		map.put("access_token", instance.getAccessToken());
		// The reply is handled by LoadUserInfo, which sets balances and the initial payment split.
		HttpUtil.get(context, ActionURL.LOAD_WALLET_MONEY, map, new LoadUserInfo(),"正在获取钱包信息");
	}
	
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		// With balance on, residue below the total means the balance only covers part, so all of
		// it is spent. Example: total 300 and residue 200 pay 100 from the wallet. When residue
		// equals the total, the balance covers everything and the full total is charged to it.
		case R.id.btn_pay:
			if (isBalance) {
				if (totalMoney>residue) {
					payPassword(balances);
				}else {
					payPassword(totalMoney);
				}
			}else {
				// Without balance, type 0 pays the full total and other types pay residue, which
				// LoadUserInfo set to total minus the order's wallet amount.
				if (type == 0) {
					aliPay(totalMoney);
				}else {
					aliPay(residue);
				}
			}
			break;

		default:
			break;
		}
	}
	
	public void payPassword(double money) {
		String payPasswordStr=payPasswordEdt.getText().toString();
		if(!TextUtils.isEmpty(payPasswordStr)){
			balance(payPasswordStr, money);
		}else {
			Toast.makeText(context, "支付密码不能为空", Toast.LENGTH_SHORT).show();
		}
	}
	public void aliPay(double payMoney) {
		String callbackUrl="http://203.0.113.10:8080/lx/lxadmin/orderAction!alipay_notify_url.do";
		// The amount goes through formatDouble, so Alipay gets a two-decimal string. The result is
		// posted back to mHandler.
		AlipayUtil.pay(this, order.getOrderNum(), order.getGuideMemberNickName(), "暂无描述", formatDouble(payMoney), callbackUrl, mHandler);
	}

	/**
	 * Receives the Alipay result string in msg.obj when msg.what is 1. Other message codes are
	 * only passed on to the superclass.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			String strRet = null;
			try {
				strRet = (String) msg.obj;
				switch (msg.what) {
				case 1: {
					try {
						// 获取交易状态码,具体状态代码请参看文档
						String tradeStatus = "resultStatus={";
						// Takes the text between "resultStatus={" and "};memo=". For example,
						// "resultStatus={9000};memo=..." gives "9000". If either marker is
						// missing, substring throws, and the catch below shows the raw string.
						int imemoStart = strRet.indexOf("resultStatus=");
						imemoStart += tradeStatus.length();
						int imemoEnd = strRet.indexOf("};memo=");
						tradeStatus = strRet.substring(imemoStart, imemoEnd);

						// 先验签通知
						ResultChecker resultChecker = new ResultChecker(strRet);
						int retVal = resultChecker.checkSign("MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQCnxj/9qwVfgoUh/y2W89L6BkRAFljhNhgPdyPuBV64bfQNN1PjbCzkIM6qRdKBoLPXmKKMiFYnkd6rAoprih3/PrQEB/VsW8OoM8fxn67UDYuyBTqA23MML9q1+ilIZwBC2AQ2UBVOrFXfFl75p6/B5KsiNG9zpgmLCUYuLkxpLQIDAQAB");
						// 验签失败
						if (retVal == 1) {
							BaseHelper.showDialog(PayOrderActivity.this, "提示", "验签失败", R.drawable.infoicon);

						} else

						if (tradeStatus.equals("9000")) {// 判断交易状态码，只有9000表示交易成功
							Toast.makeText(context, "支付成功", Toast.LENGTH_SHORT).show();
							// Same type rule as the field: type 0 opens the finish screen, and any
							// other type closes this activity.
							if (type==0) {
								payFinishToActivity();
							}else {
								PayOrderActivity.this.finish();
							}
						} else {
							BaseHelper.showDialog(PayOrderActivity.this, "提示", "支付失败。",
									R.drawable.infoicon);

						}
					} catch (Exception e) {
						e.printStackTrace();
						BaseHelper.showDialog(PayOrderActivity.this, "提示", strRet,
								R.drawable.infoicon);

					}

					break;
				}

				default:
					break;
				}
				super.handleMessage(msg);
			} catch (Exception e) {
				e.printStackTrace();
			}
		};
	};
	//余额支付
	public void balance(String password,double money) {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("account", member.getAccount());
		map.put("access_token", instance.getAccessToken());
		map.put("orderNum",order.getOrderNum());
		// The password is sent as an MD5 hash, and money is the amount chosen in onClick.
		map.put("payPassword", MD5Util.getMD5(password));
		map.put("money", money);
		HttpUtil.get(context, ActionURL.WALLET_PAY_ORDER_BALANCE, map, new BalanceHandler(),"正在支付");
	}
	//支付完成跳转界面
	public void payFinishToActivity() {
		Intent intent=new Intent(context, OrderFinishActivity.class);
		Bundle bundle=new Bundle();
		bundle.putSerializable("order", order);
		intent.putExtras(bundle);
		startActivity(intent);
	}

	private class LoadUserInfo implements HttpResponseHandler {
		@Override
		public void onSuccess(String content) throws Exception {
			ResponseMemberLogin response = JsonUtil.fromJson(content, ResponseMemberLogin.class);
			switch (response.getStatus()) {

			case 1:
				Member newMember = response.getMember();
				// Stores the new balances on the shared Member and saves it back to the
				// application, so other screens see the updated amounts.
				balances=newMember.getMoneyCanUse();
				balanceTxt.setText(balances+"元");
				member.setMoneyCanUse(newMember.getMoneyCanUse());
				member.setMoneyTotal(newMember.getMoneyTotal());
				instance.setMember(member);
				if (type==0) {
					// A zero balance hides the checkbox and password entry and leaves Alipay for
					// the whole total.
					if(balances==0){
						isBalance=false;
						balanceTxt.setText("0 元");
						residueTxt.setText(totalMoney+"  元");
						residue=totalMoney;
						payTypeView.setVisibility(View.VISIBLE);
						isBalanceCheckBox.setVisibility(View.GONE);
						payPasswordView.setVisibility(View.GONE);
					}else {
						balanceTxt.setText(balances+"元");
						isBalanceCheckBox.setVisibility(View.VISIBLE);
						// Checking the box may also trigger the checkbox listener. The branches
						// below then set the same residue and visibility again.
						isBalanceCheckBox.setChecked(true);
						isBalance=true;
						payPasswordView.setVisibility(View.VISIBLE);
						// Uses <=, so a balance equal to the total counts as full cover here,
						// unlike the listener's strict test.
						if (totalMoney<=balances) {
							payTypeView.setVisibility(View.GONE);
							residueTxt.setText(totalMoney+" 元");
							residue=totalMoney;
						}else {
							payTypeView.setVisibility(View.VISIBLE);
							residue=DoubleUtil.sub(totalMoney, balances);
							residueTxt.setText(formatDouble(residue)+" 元");
						}
					}
				}else {
					isBalance=false;
					isBalanceCheckBox.setVisibility(View.GONE);
					double wallet=order.getMoneyWallet();
					// For types other than 0, the wallet amount recorded on the order is
					// subtracted. Example: total 300 and wallet 120 leave 180 for Alipay.
					residue=DoubleUtil.sub(totalMoney, wallet);
					residueTxt.setText(formatDouble(residue)+" 元");
					payTypeView.setVisibility(View.VISIBLE);
				}
				break;
			case 2:
				Toast.makeText(context, "用户名不存在", Toast.LENGTH_SHORT).show();
				break;
			// Status 88 sends the user to LoginActivity and keeps this screen open.
			case 88:
				Toast.makeText(context, "登陆凭证失效,请重新登录", Toast.LENGTH_SHORT).show();
				startActivity(new Intent(context, LoginActivity.class));
				break;
			default:
				Toast.makeText(context, "加载失败", Toast.LENGTH_SHORT).show();
				break;
			}
		}

		@Override
		public void onFailure(Throwable error) {
			if (!HttpUtil.hasShowErrorToast(error))
				Toast.makeText(context, "加载失败", Toast.LENGTH_SHORT).show();
		}
	}
	private class BalanceHandler implements HttpResponseHandler {
		@Override
		public void onSuccess(String content) throws Exception {
			ResponseOrder response = JsonUtil.fromJson(content, ResponseOrder.class);
			switch (response.getStatus()) {
			case 1:
				Toast.makeText(context, "余额支付成功", Toast.LENGTH_SHORT).show();
				// After the balance debit succeeds, the finish screen opens only if the balance
				// covered the whole total. Otherwise residue is charged through Alipay.
				if (totalMoney<=balances) {
					payFinishToActivity();
				}else {
					Toast.makeText(context, "正在跳转支付宝", Toast.LENGTH_SHORT).show();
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
				Toast.makeText(context, "此用户未有订单号对应的订单 ", Toast.LENGTH_SHORT).show();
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
				Toast.makeText(context, "登录凭证失效，请重新登录", Toast.LENGTH_SHORT).show();
				startActivity(new Intent(context, LoginActivity.class));
				break;
			default:
				Toast.makeText(context, "余额支付失败", Toast.LENGTH_SHORT).show();
				break;
			}
		}

		@Override
		public void onFailure(Throwable error) {
			// A toast is shown only when HttpUtil reports that it has not already shown one for
			// this error.
			if (!HttpUtil.hasShowErrorToast(error))
				Toast.makeText(context, "余额支付失败", Toast.LENGTH_SHORT).show();
		}
	}
	/**
	 * Rounds to cents through a long, then formats with two decimals. Example: 3.14159 becomes
	 * 314.159, then 314, then 3.14, giving "3.14". 200.5 gives "200.50".
	 */
	private static String formatDouble(double sourceNum) {
		long LnewRet=(long)(Math.round(sourceNum*100));
		double dnewRet=(double)(LnewRet/100.0);
		DecimalFormat decimalFormat=new DecimalFormat("0.00");  
		String numString=decimalFormat.format(dnewRet);
		return numString;
	}
}
