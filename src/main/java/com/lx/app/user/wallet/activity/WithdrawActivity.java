/*
 * Two-page withdrawal screen: a ViewPager with the bank-card page at 0 and the Alipay page at 1,
 * two radio tabs, and a cursor image that slides under the selected tab. onCreate must call
 * initView before setView and initeCursor, because both use the bound views. Tapping a tab moves
 * the pager, and each page change checks the matching tab and animates the cursor. Replies from
 * the add-bank and add-Alipay screens switch to their page and reload it.
 */
package com.lx.app.user.wallet.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.lx.app.R;
import com.lx.app.activity.BaseActivity;
import com.lx.app.user.wallet.adapter.WithdrawPageAdapter;
import com.lx.app.user.wallet.view.BankView;

public class WithdrawActivity extends BaseActivity{
	
	/*
	 * UI
	 */
	private RadioGroup radioGroup;//切换键容器
	private RadioButton bankPayRb,alipayPayRb;//切换键，分别是：银行卡和支付宝
	private ImageView mIvCursor;
	private ViewPager viewPager; 
	/**
	 * Indexed by page position, so the order must match PAY_BANK (0) and PAY_ALIPAY (1).
	 */
	int[] paymentInts = new int[]{R.id.rb_bank_pay,R.id.rb_alipay_pay};//切换键
	WithdrawPageAdapter mWithDrawPageAdapter;//Adapter
	/*
	 * Paras
	 */
	private int mStatuses[]; //各Page的类型
	/**
	 * bmWidth is the cursor bitmap width and offSet the gap on each side of the cursor within a
	 * half-screen tab. currentItem is the page the cursor currently sits under.
	 */
	private int bmWidth,offSet,currentItem;
	private Bitmap cursor;
	private Matrix matrix = new Matrix();

	public static final int 
	PAY_BANK = 0,
	PAY_ALIPAY = 1;
	
	public static final int
	REQUEST_BANK = 111,
	REQUEST_ALIPAY = 222;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.withdraw_activity);
		
		initView();
		setView();
		initeCursor();
	};
	
	/**
	 * 初始化View
	 */
	private void initView(){
		radioGroup = (RadioGroup) findViewById(R.id.radio_group);
		bankPayRb = (RadioButton) findViewById(R.id.rb_bank_pay);
		alipayPayRb = (RadioButton) findViewById(R.id.rb_alipay_pay);
		viewPager = (ViewPager) findViewById(R.id.viewPager1);
		mIvCursor = (ImageView) findViewById(R.id.cursor);
	}

	
	/**
	 * 对属性进行赋值
	 */
	private void setView(){
		bankPayRb.setOnClickListener(onClickListener);
		alipayPayRb.setOnClickListener(onClickListener);
		// mStatuses[PAY_BANK] keeps the default 0, so the array is {0, 1}, one page type per
		// position.
		mStatuses = new int[2];
		mStatuses[PAY_ALIPAY] = PAY_ALIPAY;
		mWithDrawPageAdapter = new WithdrawPageAdapter(this,mStatuses);
		viewPager.setAdapter(mWithDrawPageAdapter);
		viewPager.setOnPageChangeListener(onPageChangeListener);
	}
	
	/**
	 * 初始化Cursor
	 */
	private void initeCursor(){
		cursor = BitmapFactory.decodeResource(getResources(), R.drawable.viewpager_cursor);
		bmWidth = cursor.getWidth();
		/*
		 * 获取分辨率宽度
		 */
		DisplayMetrics dm = getResources().getDisplayMetrics();
		// Example: a 1080px-wide screen and a 120px cursor give (1080 - 240) / 4 = 210. The cursor
		// then starts 210px in, centred in the left half (210 + 120 + 210 = 540).
		offSet = (dm.widthPixels - bmWidth * 2) / 4;
		// The matrix only places the image at offSet; later moves are done by animations.
		matrix.setTranslate(offSet, 0);
		mIvCursor.setImageMatrix(matrix);
		currentItem = PAY_BANK;
	}
	

	/**
	 * 点击事件处理
	 */
	View.OnClickListener onClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.rb_bank_pay:
				viewPager.setCurrentItem(PAY_BANK);
				break;
			case R.id.rb_alipay_pay:
				viewPager.setCurrentItem(PAY_ALIPAY);
				break;
			}
		}
	};
	
	/**
	 * 监听Page的改变事件
	 */
	ViewPager.OnPageChangeListener onPageChangeListener = new ViewPager.OnPageChangeListener() {
		private Animation animation;
		@Override
		public void onPageSelected(int arg0) {
			// Keeps the tab selection in step when the page is swiped rather than tapped.
			radioGroup.check(paymentInts[arg0]);
			/*
			 * 设置Cursor的移动
			 */
			switch (arg0) {
			case 0:
				if (currentItem == 1) {
					// bmWidth + 2 * offSet is one half-screen (540px in the example above), so the
					// cursor slides from the right tab back to the left.
					animation = new TranslateAnimation(bmWidth + offSet * 2, 0, 0, 0);
				}
				break;
			case 1:
				if (currentItem == 0) {
					animation = new TranslateAnimation(0, bmWidth + offSet * 2, 0,
							0);
				} 
				break;
			}
			currentItem = arg0;
			animation.setDuration(300);
			// The view itself never moves, so fill-after keeps the cursor drawn at the animation's
			// end point after the 300 ms run.
			animation.setFillAfter(true);
			mIvCursor.startAnimation(animation);
		}
		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
			
		}
		@Override
		public void onPageScrollStateChanged(int arg0) {
			
		}
	};
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		
		if (resultCode == RESULT_OK) {
			// The page is switched first so that getCurrentView returns the page to refresh. Both
			// pages are treated as BankView.
			if (requestCode == REQUEST_BANK){
				viewPager.setCurrentItem(0);
				BankView view = (BankView) mWithDrawPageAdapter.getCurrentView();
				view.load();// 添加银行卡后刷新
			} else if (requestCode == REQUEST_ALIPAY){
				viewPager.setCurrentItem(1);
				BankView view = (BankView) mWithDrawPageAdapter.getCurrentView();
				view.load();// 添加支付宝后刷新
			}
		}
	}
}
