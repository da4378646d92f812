/*
 * Header of a feed that shows the logged-in member from MyApplication as an avatar plus a bold
 * nickname. afinal's FinalBitmap loads the avatar from a fixed server prefix plus the member's
 * logo path. The head drawable is shown while loading and when the load fails. initDefaultHead
 * sets a rounded default avatar stretched with FIT_XY; the constructor doesn't call it.
 */
package com.lx.app.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lidroid.xutils.BitmapUtils;
import com.lx.app.R;
import com.lx.app.app.MyApplication;
import com.lx.app.model.Member;
import com.lx.app.util.ImageUtil;

import net.tsz.afinal.FinalBitmap;

/**
 * 动态头部View：会员头像+会员名称
 * 
 */
public class DynamicHeadView extends LinearLayout {

	private Member member;

	private ImageView headImageView;
	private TextView nickNameTxt;

	private BitmapUtils bitmapUtils;
	
	private FinalBitmap fb;

	public DynamicHeadView(Context context) {
		super(context);
		LayoutInflater.from(context).inflate(R.layout.view_dynamic, this);
		member = MyApplication.getInstance().getMember();
		fb = FinalBitmap.create(context);
		
		// Both placeholders are configured before display, so they apply to the load started
		// below.
		fb.configLoadfailImage(R.drawable.head);
		fb.configLoadingImage(R.drawable.head);
		headImageView = (ImageView) findViewById(R.id.head_imageview);
		nickNameTxt = (TextView) findViewById(R.id.nickname_txt);
		// Bold comes from the text paint rather than a bold typeface.
		nickNameTxt.getPaint().setFakeBoldText(true);
		fb.display(headImageView,"http://203.0.113.10:8080/lx"+ member.getLogoPicPath());

		nickNameTxt.setText(member.getNickName());

	}
	
	public void initDefaultHead(){
		Bitmap headbitmap = BitmapFactory.decodeResource(
				getResources(), R.drawable.my_account_avatar_default);
		Bitmap bm = ImageUtil.getRoundedBitmap(headbitmap);
		headImageView.setScaleType(ImageView.ScaleType.FIT_XY);
		headImageView.setImageBitmap(bm);
	}
}
