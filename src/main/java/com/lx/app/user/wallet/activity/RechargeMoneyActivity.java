/*
 * Recharges the member's wallet through Alipay in two steps. Clicking recharge sends the typed
 * amount to the order endpoint via rechargeMoney, and on status 1 RechargeMoneyHandler hands the
 * returned Recharge to aliPay. aliPay passes it to AlipayUtil.pay together with mHandler, which
 * later receives the payment result string in msg.obj with what set to 1. mHandler extracts
 * resultStatus, checks the signature and finishes on "9000". moneyStr is shared state: it is set
 * at click time and reused by aliPay as the amount.
 */
package com.lx.app.user.wallet.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.lx.app.R;
import com.lx.app.activity.BaseActivity;
import com.lx.app.alipay.BaseHelper;
import com.lx.app.alipay.ResultChecker;
import com.lx.app.app.ActionURL;
import com.lx.app.app.MyApplication;
import com.lx.app.model.Member;
import com.lx.app.model.Recharge;
import com.lx.app.response.ResponseRecharge;
import com.lx.app.user.userinfo.activity.LoginActivity;
import com.lx.app.util.AlipayUtil;
import com.easemob.chatuidemo.JsonUtil;
import com.lx.app.util.http.HttpResponseHandler;
import com.lx.app.util.http.HttpUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * 
 * 充值界面
 *
 */
public class RechargeMoneyActivity extends BaseActivity{
	
	private MyApplication instance;
	private Member member;
	
	private EditText moneyEdt;

    /**
     * The amount paid comes from this string as typed, not from the order response.
     */
    String moneyStr;

    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_recharge_money);
		instance=MyApplication.getInstance();
		member = instance.getMember();
		moneyEdt=(EditText)findViewById(R.id.et_money);
		findViewById(R.id.recharge_btn).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// Not trimmed and not checked for format; only an empty field is rejected here.
				moneyStr= moneyEdt.getText().toString();
				if(!TextUtils.isEmpty(moneyStr)){
					rechargeMoney(moneyStr);
				}else{
					Toast.makeText(context, "请输入充值金额", Toast.LENGTH_SHORT).show();
				}
			}
		});
		
		findViewById(R.id.recharge_history_btn).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				startActivity(new Intent(context,RechargeMoneyHistroyActivity.class));
			}
		});
	
	}


	/**
	 * Only what == 1 is handled, and the result text is expected in msg.obj; the outer try keeps
	 * any exception from escaping the handler.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
            try {
                String strRet = null;
                strRet = (String) msg.obj;
    			switch (msg.what) {

                    case 1:
                        try {
                            // This literal is used only for its length of 14: for
                            // "resultStatus={9000};memo={…}" the start is 0 + 14 and the end is
                            // the index of "};memo=" (18), giving "9000".
                            String tradeStatus = "resultStatus={";
                            int imemoStart = strRet.indexOf("resultStatus=");
                            imemoStart += tradeStatus.length();
                            int imemoEnd = strRet.indexOf("};memo=");
                            tradeStatus = strRet.substring(imemoStart, imemoEnd);

                            // 解析返回内容，判断支付结果；验签返回 1 表示失败
                            int ret = new ResultChecker(strRet).checkSign("MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQCnxj/9qwVfgoUh/y2W89L6BkRAFljhNhgPdyPuBV64bfQNN1PjbCzkIM6qRdKBoLPXmKKMiFYnkd6rAoprih3/PrQEB/VsW8OoM8fxn67UDYuyBTqA23MML9q1+ilIZwBC2AQ2UBVOrFXfFl75p6/B5KsiNG9zpgmLCUYuLkxpLQIDAQAB");
                            if (ret == 1) {
                                BaseHelper.showDialog(RechargeMoneyActivity.this, "提示", "验签失败",R.drawable.infoicon);
                            } else {
                                // Only "9000" counts as success; any other status that passes the
                                // signature check shows the failure dialog.
                                if (tradeStatus.equals("9000")) {
                                    Toast.makeText(context, "支付成功", Toast.LENGTH_SHORT).show();
                                    // Stores back the same Member read in onCreate; no balance is
                                    // changed on this screen.
                                    instance.setMember(member);
                                    finish();
                                } else {
                                    BaseHelper.showDialog(RechargeMoneyActivity.this, "提示", "支付失败。",R.drawable.infoicon);
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            // Reached when either marker is missing (indexOf gives -1 and
                            // substring throws) or the check throws; the raw result string is then
                            // shown.
                            BaseHelper.showDialog(RechargeMoneyActivity.this, "提示", strRet,R.drawable.infoicon);
                        }
                        break;
                    default:
                        break;
                }
                super.handleMessage(msg);
            } catch (Exception e) {
                e.printStackTrace();
            }
		}
	};



   /**
    * On status 1 with no Recharge in the response, only the toast shows and no payment starts.
    */
   private class  RechargeMoneyHandler implements HttpResponseHandler{

	@Override
	public void onSuccess(String content) throws Exception {
        ResponseRecharge  response = JsonUtil.fromJson(content, ResponseRecharge.class);
        switch(response.getStatus()){
            case 1:{
                Toast.makeText(context, "正在跳转支付宝", Toast.LENGTH_SHORT).show();
                Recharge  recharge = response.getRecharge();
                if (recharge != null){
                    aliPay(recharge);
                }
            break;
 		    }
 		
            case 3:{
                Toast.makeText(context, "用户名不存在", Toast.LENGTH_SHORT).show();
                break;
 		    }
 		
            case 88:{
                Toast.makeText(context, "登录凭证失效，重新登陆", Toast.LENGTH_SHORT).show();
                startActivity(new Intent(context, LoginActivity.class));
                break;
                }
 		
            default:{
                Toast.makeText(context, "下订单失败", Toast.LENGTH_SHORT).show();
                break;
 		    }
        }
	}

	@Override
	public void onFailure(Throwable error) {
		// The generic order-failure toast appears only when HttpUtil.hasShowErrorToast returns
		// false for this error.
		if(HttpUtil.hasShowErrorToast(error)) return;
		Toast.makeText(context, "下订单失败", Toast.LENGTH_SHORT).show();
	}
	
   
}
	

	/**
	 * The amount goes to the server as the unparsed string from the field.
	 */
	public void rechargeMoney(String money){
		Map<String, String> map = new HashMap<String, String>();
		map.put("account", member.getAccount());
		map.put("access_token", instance.getAccessToken());
		map.put("money", money);
		HttpUtil.get(context, ActionURL.LOAD_RECHARGE_MONEY_TO_ORDER, map, new RechargeMoneyHandler(),"正在下订单");
	}


    /**
     * Passes the recharge number from the order response, two fixed text strings, the amount from
     * moneyStr and a notify URL, with mHandler receiving the result.
     */
    public void aliPay(Recharge recharge){
        String callbackUrl = "http://203.0.113.10:8080/lx/lxadmin/memberWalletAction!alipay_notify_url.do";
        String money = moneyStr;
        AlipayUtil.pay(this, recharge.getRechargeNum(), "充值", "暂无描述", money,callbackUrl, mHandler);
    }
	
}
