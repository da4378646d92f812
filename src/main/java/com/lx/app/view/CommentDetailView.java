/*
 * Builds a read-only view of one shared post. It binds the author's avatar, nickname, formatted
 * creation time and text, and fills a list through DynamicImageAdapter when the post has pictures.
 * The avatar loads asynchronously through xUtils BitmapUtils from a fixed server prefix plus the
 * post's head-logo path. A loaded bitmap is rounded and center-cropped, while a null result or
 * failed load falls back to the rounded default avatar. initView must run before initData, as the
 * constructor ensures, because initData writes to the views that initView looks up.
 */
package com.lx.app.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.bitmap.callback.BitmapLoadCallBack;
import com.lidroid.xutils.bitmap.callback.BitmapLoadFrom;
import com.lx.app.R;
import com.lx.app.adapter.DynamicImageAdapter;
import com.lx.app.model.MemberShareinfo;
import com.lx.app.model.Pic;
import com.lx.app.util.DateUtils;
import com.lx.app.util.ImageUtil;
import com.lx.app.widget.CustomListView;

import java.util.List;

/**
 * 评论详情
 * 
 */
public class CommentDetailView extends LinearLayout {

	private Context context;
	private View layout;
	private ImageView headImageView;
	private TextView nickNameTxt;

	private TextView createTimeTxt;
	private TextView commentTxt;
	private CustomListView listview;
	private BitmapUtils bitmapUtils;
	private MemberShareinfo memberShareinfo;

	public CommentDetailView(Context context,
			MemberShareinfo memberShareinfoResponse) {
		super(context);
		this.context = context;
		this.memberShareinfo = memberShareinfoResponse;
		bitmapUtils = new BitmapUtils(context);
		
		// Inflating with this as root attaches the content here and returns this view, so lookups
		// on layout search this view.
		layout = LayoutInflater.from(context).inflate(
				R.layout.view_comment_detail, this);
		
		initView();
		
		initData();
	}

	public void initView() {
		headImageView = (ImageView) layout
				.findViewById(R.id.guide_head_imageview);
		nickNameTxt = (TextView) layout.findViewById(R.id.guide_nickname_txt);

		createTimeTxt = (TextView) layout.findViewById(R.id.create_time_txt);
		commentTxt = (TextView) layout.findViewById(R.id.guide_comment_txt);
		listview = (CustomListView) layout.findViewById(R.id.listview);
	}

	public void initData() {
		bitmapUtils.display(headImageView, "http://203.0.113.10:8080/lx"
				+ memberShareinfo.getHeadLogo(),
				new BitmapLoadCallBack<View>() {

					@Override
					public void onLoadCompleted(View arg0, String arg1,
							Bitmap bitmap,
							BitmapDisplayConfig arg3, BitmapLoadFrom arg4) {

						// A successful load is rounded and center-cropped to fill the avatar view.
						if (bitmap != null) {
							Bitmap bm = ImageUtil
									.getRoundedBitmap(bitmap);
							headImageView
									.setScaleType(ImageView.ScaleType.CENTER_CROP);
							headImageView.setImageBitmap(bm);
						} else {

							// A null bitmap is handled like a failed load.
							initDefaultHead();
						}

					}

					@Override
					public void onLoadFailed(View arg0, String arg1,
							Drawable arg2) {
						initDefaultHead();
					}
				});
		
		nickNameTxt.setText(memberShareinfo.getNickName());
		createTimeTxt.setText(DateUtils.formatDate(
				memberShareinfo.getCreateDate(), "yyyy-MM-dd HH:mm:ss"));
		commentTxt.setText(memberShareinfo.getContent());

		List<Pic> pics = memberShareinfo.getPics();
		// With null or no pictures the list gets no adapter and stays empty.
		if (pics != null && pics.size() > 0) {
			DynamicImageAdapter adapter = new DynamicImageAdapter(context, pics);
			listview.setAdapter(adapter);
			adapter.notifyDataSetChanged();
		}

	}
	
	/**
	 * The default avatar is rounded and center-inside, so it is shrunk to fit rather than cropped.
	 */
	public void initDefaultHead(){
		Bitmap headbitmap = BitmapFactory.decodeResource(
				context.getResources(), R.drawable.my_account_avatar_default);
		Bitmap bm = ImageUtil.getRoundedBitmap(headbitmap);
		headImageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
		headImageView.setImageBitmap(bm);
	}
}
