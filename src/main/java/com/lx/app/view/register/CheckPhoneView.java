/*
 * Inflates the phone-entry layout and passes a non-empty phone number to the owning
 * RegisterNewActivity to request a verification code, but only when the agreement checkbox is
 * ticked. It also turns the agreement label into a coloured link that opens UserAgreementActivity.
 * The constructor builds the layout before it wires the link, because the link's TextView only
 * exists once the layout is inflated.
 */
package com.lx.app.view.register;

import android.content.Context;
import android.content.Intent;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lx.app.R;
import com.lx.app.user.userinfo.activity.RegisterNewActivity;
import com.lx.app.user.userinfo.activity.UserAgreementActivity;

/**
 * 验证手机
 */
public class CheckPhoneView  extends LinearLayout{
	private Context context;
	private RegisterNewActivity activity;
	public String msg;
	
	//获取验证码按钮
	private Button commitCodeBtn;
	private EditText mobilePhoneEdt;
	private CheckBox ischeck ;
	/**
	 * initView must run before initCheckClick, because initCheckClick looks up R.id.agreement
	 * inside the layout that initView adds.
	 */
	public CheckPhoneView(Context context,RegisterNewActivity activity) {
		super(context);
		this.activity = activity;
		this.context = context;
		initView();
		initCheckClick();
	}
	public void initView(){
		// With a null parent the inflated root's own layout params are dropped, so addView
		// supplies MATCH_PARENT params to make it fill this view.
		View view = LayoutInflater.from(context).inflate(R.layout.view_check_phone, null);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		addView(view,params);
		mobilePhoneEdt = (EditText) findViewById(R.id.mobilePhoneEdt);
		ischeck = (CheckBox) findViewById(R.id.ischeck);
		commitCodeBtn = (Button) findViewById(R.id.commit_code_btn);
		commitCodeBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				String phoneField = mobilePhoneEdt.getText().toString() ;
				// Only emptiness is checked, so any non-empty text, such as "123", gets through to
				// the agreement check.
				if(!TextUtils.isEmpty(phoneField)){
					if(ischeck.isChecked()){//如果已经阅读用户协议
						// The number is stored on the activity, where SetPasswordView later reads
						// it for display and for the register request; this view passes 1 to
						// getPhoneCode, while the resend button in SetPasswordView passes 2.
						activity.phone=phoneField;
						activity.getPhoneCode(1);//请求验证码
					}else{
						Toast.makeText(context, "请阅读达人注册协议", Toast.LENGTH_LONG).show();
						return ;
					}
				}else{
					Toast.makeText(context, "手机号码输入错误", Toast.LENGTH_LONG).show();
					return ;
				}
			}
		});
	}
	/**
	 * Lets a plain OnClickListener act as a ClickableSpan; when LinkMovementMethod detects a tap
	 * on the span it calls onClick, which forwards to the wrapped listener.
	 */
	class Clickable extends ClickableSpan implements View.OnClickListener {  
	    private final View.OnClickListener mListener;  
	    public Clickable(View.OnClickListener l) {  
	        mListener = l;  
	    }  
	    public void onClick(View v) {  
	        mListener.onClick(v);  
	    }  
	}
	/**
	 * 设置可点击的用户协议文字
	 */
	private void initCheckClick() {       
		SpannableString spStr = new SpannableString("<用户协议>");    
		// Both spans run from 0 to the full text length, so the whole label is clickable and
		// coloured.
		int end = spStr.length();         
		//设置文字的单击事件       
		spStr.setSpan(new Clickable(new OnClickListener() {            
			public void onClick(View v) {
				Intent intent = new Intent(context,UserAgreementActivity.class);       
				context.startActivity(intent);               
			}
		}), 0, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);        
		//设置文字的前景色       
		int color = context.getResources().getColor(R.color.title_bar_bg);                 
		spStr.setSpan(new ForegroundColorSpan(color), 0, end ,Spanned. SPAN_EXCLUSIVE_EXCLUSIVE);    
		//获取TextView对象        
		TextView textView = (TextView) findViewById(R.id.agreement);       
		//给TextView加载这文本        
		textView.setText(spStr);      
		//更换TextView的默认点击状态      
		textView.setMovementMethod(LinkMovementMethod.getInstance());    
	}  
}
