/*
 * Shows the summary of an order passed in the "order" intent extra: guide avatar, nickname and
 * price, city, start and end dates, total money and order number. initView must run before
 * initData, because initData fills the views it finds. With no extra, the fields keep their layout
 * contents. The only button opens MainActivity with action "index" and closes this screen.
 */
package com.lx.app.user.order.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.lx.app.R;
import com.lx.app.activity.BaseActivity;
import com.lx.app.activity.MainActivity;
import com.lx.app.model.Order;
import com.lx.app.util.DateUtils;
import com.lx.app.util.area.AreaSelector;

import net.tsz.afinal.FinalBitmap;

/**
 * 下单完成页面
 * 
 * 
 */
public class OrderFinishActivity extends BaseActivity {
	private Button finishBtn;

	private Order order;
	private TextView orderPriceTxt;
	private TextView ordernumTxt;
	private TextView areaTxt;
	private TextView startTimeTxt;
	private TextView endTimeTxt;
	private FinalBitmap fb;
	private TextView guidePriceTxt;
	private TextView titleNameTxt;
	private ImageView headImageView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_order_finish);
		order = (Order) getIntent().getSerializableExtra("order");
		fb = FinalBitmap.create(context);
		// The head drawable is shown both while the avatar loads and when loading fails.
		fb.configLoadfailImage(R.drawable.head);
		fb.configLoadingImage(R.drawable.head);
		initView();
		initData();
	}

	public void initView() {
		finishBtn = (Button) findViewById(R.id.finish_btn);
		finishBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// 回到首页
				Intent intent = new Intent();
				intent.setAction("index");
				intent.setClass(context, MainActivity.class);
				startActivity(intent);
				finish();
			}
		});

		headImageView = (ImageView) findViewById(R.id.finish_order_guid_head_imageview);

		titleNameTxt = (TextView) findViewById(R.id.finish_order_guide_title_name);
		guidePriceTxt = (TextView) findViewById(R.id.finish_order_guide_price);
		areaTxt = (TextView) findViewById(R.id.finish_order_area_txt);
		startTimeTxt = (TextView) findViewById(R.id.finish_order_start_time_txt);
		endTimeTxt = (TextView) findViewById(R.id.finish_order_end_time_txt);
		orderPriceTxt = (TextView) findViewById(R.id.finish_order_price_txt);
		ordernumTxt = (TextView) findViewById(R.id.finish_order_ordernum_txt);

	}

	public void initData() {
		if (order != null) {
			// The order's logo path is appended to a fixed server base address.
			fb.display(headImageView, "http://203.0.113.10:8080/lx" + order.getGuideLogoPicPath());
			titleNameTxt.setText(order.getGuideMemberNickName());
			guidePriceTxt
					.setText(new StringBuilder(String.valueOf(order.getPrice())).append("元").toString());
			AreaSelector area = new AreaSelector(context);
			String areaCode = order.getAreaCode();
			// Defaults to "广州市" when the area code is empty or the lookup returns null.
			String cityStr = "广州市";
			if(!TextUtils.isEmpty(areaCode)){
				cityStr = area.getCityNameByCode(order.getAreaCode());
				if (cityStr==null) {
					cityStr = "广州市";
				}
			}
			
			areaTxt.setText(cityStr);
			startTimeTxt.setText(DateUtils.NowDate(order.getStartDate()));
			endTimeTxt.setText(DateUtils.NowDate(order.getEndDate()));
			orderPriceTxt.setText(new StringBuilder(String.valueOf(order.getMoney())).append("元").toString());
			ordernumTxt.setText(order.getOrderNum());
			order.getStatus();
		}
	}

}
