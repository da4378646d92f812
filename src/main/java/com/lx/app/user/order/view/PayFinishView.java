/*
 * Shows the final paid-order screen inside OrderActivity. The constructor takes the activity's
 * order, inflates the layout, looks up the views and then fills them from that order. The finish
 * button hands the order number to MainActivity and closes the order activity.
 */
package com.lx.app.user.order.view;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lx.app.R;
import com.lx.app.activity.MainActivity;
import com.lx.app.model.Order;
import com.lx.app.user.order.activity.OrderActivity;
import com.lx.app.util.area.AreaSelector;

import net.tsz.afinal.FinalBitmap;

/**
 * 支付完成view
 */
public class PayFinishView extends LinearLayout {
	private Context context;
	private Order order;
	private TextView areaTxt,orderPriceTxt,ordernumTxt;
	private TextView serviceTxt;
	private OrderActivity orderActivity;
	private Button finishBtn;
	private FinalBitmap fb;

	public PayFinishView(Context context, OrderActivity orderActivity) {
		super(context);
		this.context = context;
		this.orderActivity = orderActivity;
		this.order=this.orderActivity.order;
		// Stores 2 in the static OrderActivity.index shared by the order views; PayOrderView
		// stores 1.
		OrderActivity.index=2;
		fb = FinalBitmap.create(context);
		fb.configLoadfailImage(R.drawable.head);
		fb.configLoadingImage(R.drawable.head);
		// 加载布局
		View view = LayoutInflater.from(context).inflate(R.layout.view_pay_finish, null);
		LayoutParams params = new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
		addView(view, params);

		// initView must run first, because initData writes into the text views that it looks up.
		initView(view);
		initData();

	}

	/**
	 * 初始化
	 * @param view
	 */
	public void initView(View view) {
		finishBtn=(Button) view.findViewById(R.id.finish_btn);
		finishBtn.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The order number is read when the button is clicked and is sent to MainActivity
				// under the "index" action before OrderActivity is finished.
				String orderNum=order.getOrderNum();
				Intent intent=new Intent();
				intent.setAction("index");
				intent.setClass(orderActivity, MainActivity.class);
				intent.putExtra("orderNum", orderNum);
				context.startActivity(intent);
				orderActivity.finish();
			}
		});
		areaTxt=(TextView) view.findViewById(R.id.finish_order_area_txt);
		serviceTxt=(TextView) view.findViewById(R.id.order_service_time_txt);
		orderPriceTxt=(TextView) view.findViewById(R.id.finish_order_price_txt);
		ordernumTxt=(TextView) view.findViewById(R.id.finish_order_ordernum_txt);
	}

	/**
	 * 初始化数据
	 */
	public void initData() {
		// With no order, every label keeps its layout default.
		if (order != null) {
			//地区
			AreaSelector area = new AreaSelector(context);
			String areaCode = order.getAreaCode();
			String cityStr;
			// An empty area code and a code that AreaSelector cannot resolve to a name both fall
			// back to 广州市.
			if (!TextUtils.isEmpty(areaCode)) {
				cityStr = area.getCityNameByCode(order.getAreaCode());
				if (cityStr == null) {
					cityStr = "广州市";
				}
			} else {
				cityStr = "广州市";
			}
			areaTxt.setText(cityStr);
			//日期
			String orderDays =order.getOrderDays();
			serviceTxt.setText(orderDays);
			//金额
			orderPriceTxt.setText(order.getMoney()+"元");
			ordernumTxt.setText(order.getOrderNum());
		}
	}
}
