/*
 * Runs a three-step booking flow in one container: SubmitOrderView first, then PayOrderView from
 * payView, then PayFinishView from finishView. Each step replaces the container's only child and
 * highlights its step label. The static index, set outside this activity, decides what Back does:
 * finish on 0 or 2, a cancel prompt on 1, nothing otherwise. Cancelling reads order, so order must
 * be set first. Payment results arrive as messages on mHandler, which checks the signature, then
 * the trade status, before advancing or closing.
 */
package com.lx.app.user.order.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.Toast;

import com.lx.app.R;
import com.lx.app.activity.BaseActivity;
import com.lx.app.alipay.BaseHelper;
import com.lx.app.alipay.ResultChecker;
import com.lx.app.app.MyApplication;
import com.lx.app.model.Guide;
import com.lx.app.model.Member;
import com.lx.app.model.Order;
import com.lx.app.response.Response;
import com.lx.app.user.order.view.PayFinishView;
import com.lx.app.user.order.view.PayOrderView;
import com.lx.app.user.order.view.SubmitOrderView;
import com.lx.app.user.userinfo.activity.LoginActivity;
import com.easemob.chatuidemo.JsonUtil;
import com.lx.app.util.http.HttpResponseHandler;
import com.lx.app.util.http.HttpUtil;
import com.lx.app.view.dialog.CommonDialog;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 下单 确认订单信息 1下单 2在线支付 3开始行程（确认订单）
 * 
 */
public class OrderActivity extends BaseActivity {
	public static final int CALENDAR_REQUEST = 5656;
	private static final String STEP = "step";
	/**
	 * Static, so it is shared by all instances and outlives this activity. Only option() reads it.
	 */
	public static int index = 0;
	private ViewGroup viewGroup;// 布局

	private RadioButton goOrderRb;

	private RadioButton OnlinePayRb;

	private RadioButton startRb;

	private PayFinishView payFinishView;

	PayOrderView payOrderView;
	public SubmitOrderView submitOrderView;

	private int mStep = 1;
	private Guide guide;
	private MyApplication instance;
	private Member member;
	public Order order;

	/**
	 * 支付成功后的处理方式：0 交给支付视图跳转，其他值直接关闭页面
	 */
	public int type;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_order);
		// The guide from the intent is handed only to the first step's view.
		guide = (Guide) getIntent().getSerializableExtra("guide");
		instance = MyApplication.getInstance();
		member = instance.getMember();
		initView();

	}

	private void initView() {
		viewGroup = (ViewGroup) findViewById(R.id.contentlayout);
		goOrderRb = (RadioButton) findViewById(R.id.go_order_rb);
		OnlinePayRb = (RadioButton) findViewById(R.id.online_pay_rb);
		startRb = (RadioButton) findViewById(R.id.start_rb);
		submitOrderView = new SubmitOrderView(context, guide, this);
		viewGroup.addView(submitOrderView);
	}

	/**
	 * 在线支付 视图
	 */
	public void payView() {
		// Only the current step's label gets the highlight colour; the other two are reset.
		goOrderRb.setTextColor(getResources().getColor(R.color.register_txt));
		OnlinePayRb.setTextColor(getResources().getColor(
				R.color.check_register_txt));
		startRb.setTextColor(getResources().getColor(R.color.register_txt));
		// Clearing first keeps exactly one step view in the container.
		viewGroup.removeAllViews();

		payOrderView = new PayOrderView(context, this);
		viewGroup.addView(payOrderView);
	}

	/**
	 * 开始行程 视图
	 */
	public void finishView() {
		goOrderRb.setTextColor(getResources().getColor(R.color.register_txt));
		OnlinePayRb.setTextColor(getResources().getColor(R.color.register_txt));
		startRb.setTextColor(getResources().getColor(R.color.check_register_txt));
		viewGroup.removeAllViews();
		payFinishView = new PayFinishView(context, this);
		viewGroup.addView(payFinishView);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The calendar screen returns its chosen dates as the string list "listStr", which the
		// submit view redraws from.
		if (resultCode == RESULT_OK && requestCode == CALENDAR_REQUEST) {// 勾选日历页面返回的日期集合
			List<String> dateStrList = data.getStringArrayListExtra("listStr");
			submitOrderView.refersh(dateStrList);
		}
	}

	@Override
	public void onBack(View v) {
		option();
	}

	public void option() {
		switch (index) {
		case 0:
		case 2:
			finish();
			break;
		case 1:
			showDialog();
			break;

		default:
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean flag = false;
		// Back is always reported as handled, even when index matches no case and nothing happens.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			option();
			flag = true;
		} else {
			flag = super.onKeyDown(keyCode, event);
		}
		return flag;
	}

	public void showDialog() {
		final CommonDialog dialog = new CommonDialog(context);
		dialog.setTitle("提示");
		dialog.setMsg("返回操作将取消订单？");
		// "继续" only closes the dialog. "返回" sends the cancel request, and the screen closes only
		// if the server confirms.
		dialog.setPositiveButton("继续", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialogInterface, int which) {
				dialog.dismiss();
			}
		});

		dialog.setNegativeButton("返回", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialogInterface, int which) {
				cancelNoPayOrder();
			}
		});
		dialog.show();
	}

	/**
	 * Uses order.getOrderNum(), so order must already be set by a later step.
	 */
	private void cancelNoPayOrder() {
		Map<String, String> map = new HashMap<String, String>();
		map.put("account", member.getAccount());
		map.put("access_token", instance.getAccessToken());
		map.put("orderNum", order.getOrderNum());

		HttpUtil.get(context, "http://203.0.113.10:8080/lx/appOrderAction!toCancelNoPayOrder.do", map,
				new CancelNoPayOrderHandler(), "正在取消订单");

	}

	private class CancelNoPayOrderHandler implements HttpResponseHandler {

		@Override
		public void onSuccess(String content) throws Exception {
			Response response = JsonUtil.fromJson(content, Response.class);
			// Only status 1 closes the screen. Statuses 2–4 and failures show a toast and leave
			// the flow open, and 88 also opens login.
			switch (response.getStatus()) {
			case 1:
				Toast.makeText(context, "取消成功", Toast.LENGTH_SHORT).show();
				finish();
				break;
			case 2:
				Toast.makeText(context, "参数异常", Toast.LENGTH_SHORT).show();
				break;
			case 3:
				Toast.makeText(context, "订单号异常", Toast.LENGTH_SHORT).show();
				break;
			case 4:
				Toast.makeText(context, "该订单已支付", Toast.LENGTH_SHORT).show();
				break;
			case 88:
				Toast.makeText(context, "登录凭证失效，请重新登录",
						Toast.LENGTH_SHORT).show();
				startActivity(new Intent(context, LoginActivity.class));
				break;
			case 0:
			default:
				Toast.makeText(context, "取消失败", Toast.LENGTH_SHORT).show();
				break;
			}
		}

		@Override
		public void onFailure(Throwable error) {
			if (!HttpUtil.hasShowErrorToast(error)) {
				Toast.makeText(context, "取消失败", Toast.LENGTH_SHORT).show();
			}
		}

	}

	/**
	 * 处理支付宝支付结果
	 */
    public Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
        	// The outer catch covers anything the inner one misses, such as a message whose obj is
        	// not a String.
        	try {
        		String strRet = (String) msg.obj;
	            switch (msg.what) {
	            // Only what == 1 is treated as a payment result; other messages are ignored.
	            case 1: {
	
	                // 处理交易结果
	                try {
	
	                    // 获取交易状态码
	                    String tradeStatus = "resultStatus={";
	                    // For a result such as resultStatus={9000};memo={...}, the start index
	                    // moves past "resultStatus={" (14 characters) and the end is the "};memo="
	                    // index, so the substring is "9000". If either marker is missing,
	                    // substring throws and the raw result is shown below.
	                    int imemoStart = strRet.indexOf("resultStatus=");
	                    imemoStart += tradeStatus.length();
	                    int imemoEnd = strRet.indexOf("};memo=");
	                    tradeStatus = strRet.substring(imemoStart, imemoEnd);
	
	                    // 先验签通知
	                    ResultChecker resultChecker = new ResultChecker(strRet);
	                    // Checks the result with the embedded key. A return of 1 is treated as
	                    // failed; any other value counts as passed.
	                    int retVal = resultChecker.checkSign("MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQCnxj/9qwVfgoUh/y2W89L6BkRAFljhNhgPdyPuBV64bfQNN1PjbCzkIM6qRdKBoLPXmKKMiFYnkd6rAoprih3/PrQEB/VsW8OoM8fxn67UDYuyBTqA23MML9q1+ilIZwBC2AQ2UBVOrFXfFl75p6/B5KsiNG9zpgmLCUYuLkxpLQIDAQAB");
	
	                    // 验签失败
	                    if (retVal == 1) {
	                        BaseHelper.showDialog(OrderActivity.this, "提示", "验签失败", R.drawable.infoicon);
	                    } else {// 验签成功。验签成功后再判断交易状态码
	                        if (tradeStatus.equals("9000")) {// 判断交易状态码，只有9000表示成功
	                            Toast.makeText(context, "支付成功", Toast.LENGTH_SHORT).show();
	                            // With type 0, the pay view moves the flow on, which needs
	                            // payOrderView to exist from payView(). Any other type just closes
	                            // the activity.
	                            if(type==0){
									payOrderView.payFinishToActivity();
								}else{
									finish();
								}
	
	                        } else {
	                            BaseHelper.showDialog(OrderActivity.this, "提示", "支付失败。",
	                                    R.drawable.infoicon);
	                        }
	                    }
	                } catch (Exception e) {
	                    e.printStackTrace();
	                    // Any parse or check error shows the raw result string in a dialog.
	                    BaseHelper.showDialog(OrderActivity.this, "提示", strRet, R.drawable.infoicon);
	                }
	
	                break;
	            }
	            }
	            super.handleMessage(msg);
	            
			} catch (Exception e) {
				e.printStackTrace();
			}
        }
        
    };

}
