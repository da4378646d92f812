/*
 * Binds the comments on one share to list rows, each with the commenter's avatar, account, time
 * and text. A reply block under a comment is shown only when the comment has reply text, and it is
 * labelled with the share owner's nickname. The adapter supplies initView for MyBaseAdpater and
 * passes it the same comment list, recycling rows through a ViewHolder tag. Avatars load
 * asynchronously through xUtils BitmapUtils, and its callback either rounds the loaded bitmap or
 * falls back to initDefaultHead.
 */
package com.lx.app.user.guide.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.bitmap.callback.BitmapLoadCallBack;
import com.lidroid.xutils.bitmap.callback.BitmapLoadFrom;
import com.lx.app.R;
import com.lx.app.adapter.MyBaseAdpater;
import com.lx.app.model.MemberShareinfo;
import com.lx.app.model.MemberShareinfoComment;
import com.lx.app.util.DateUtils;
import com.lx.app.util.ImageUtil;

import java.util.List;

public class MemberCommentListAdapter
	extends
		MyBaseAdpater<MemberShareinfoComment> {

	private ViewHolder holder;
	private Context context;
	private List<MemberShareinfoComment> commentList;
	private MemberShareinfo memberShareInfo;
	private BitmapUtils bitMapUtils;
	private LayoutInflater inflater;

	public MemberCommentListAdapter(Context context,
			List<MemberShareinfoComment> commentList, MemberShareinfo memberShareInfo) {
		super(context, commentList);
		this.context = context;
		this.commentList = commentList;
		this.memberShareInfo = memberShareInfo;
		// The head drawable appears while loading and on failure; the load callback below then
		// replaces it with a rounded image.
		bitMapUtils = new BitmapUtils(context);
		bitMapUtils.configDefaultLoadFailedImage(R.drawable.head);
		bitMapUtils.configDefaultLoadingImage(R.drawable.head);
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public View initView(int position, View convertView) {
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.item_reply_comment, null);
			holder.memberHeadImageview = (ImageView) convertView
					.findViewById(R.id.member_head_imageview);
			holder.memberNickNameTxt = (TextView) convertView
					.findViewById(R.id.member_nickname_txt);
			holder.memberCommentTxt = (TextView) convertView
					.findViewById(R.id.member_comment_txt);
			holder.memberCreateTimeTxt = (TextView) convertView
					.findViewById(R.id.member_create_time_txt);

			holder.guideNickName = (TextView) convertView
					.findViewById(R.id.guide_nickname);
			holder.guideCommentTxt = (TextView) convertView
					.findViewById(R.id.guide_comment_txt);
			holder.guideCreateTimeTxt = (TextView) convertView
					.findViewById(R.id.guide_create_time_txt);

			holder.commentView = convertView
					.findViewById(R.id.comment_linearlayout);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// Reads from the list field, which is the same list handed to the superclass.
		MemberShareinfoComment comment = commentList.get(position);

		if (comment != null) {
			holder.memberNickNameTxt.setText(comment.getCommentMemberAccount());
			holder.memberNickNameTxt.getPaint().setFakeBoldText(true);
			holder.memberCreateTimeTxt.setText(DateUtils.formatDate(
					comment.getCreateDate(), "yy-MM-dd HH:mm:ss"));
			holder.memberCommentTxt.setText(comment.getComment());

			// TextUtils.isEmpty treats null and "" alike, and in both cases the reply block is
			// hidden.
			if (!TextUtils.isEmpty(comment.getRecomment())) {
				holder.commentView.setVisibility(View.VISIBLE);
				// The reply author's name comes from the share owner rather than from the comment.
				holder.guideNickName.setText(memberShareInfo.getNickName());
				holder.guideCommentTxt.setText(comment.getRecomment());
				holder.guideCreateTimeTxt.setText(DateUtils.formatDate(
						comment.getRecommentDate(), "yy-MM-dd HH:mm:ss"));
			} else {
				holder.commentView.setVisibility(View.GONE);
			}

			// The callback works on the view it receives rather than on holder, because by the
			// time loading ends holder may point at a different row.
			bitMapUtils.display(holder.memberHeadImageview,
				"http://203.0.113.10:8080/lx" + comment.getCommentMemberPicPath(),
				new BitmapLoadCallBack<View>() {
					@Override
					public void onLoadCompleted(View arg0, String arg1,
							Bitmap bitmap, BitmapDisplayConfig arg3,
							BitmapLoadFrom arg4) {
						// A completed load with no bitmap falls back to the default avatar, in the
						// same way as a failed load.
						if (bitmap != null) {
							Bitmap roundedCornerBitmap = ImageUtil
									.getRoundedBitmap(bitmap);
							((ImageView) arg0)
									.setScaleType(ImageView.ScaleType.CENTER_CROP);
							((ImageView) arg0)
									.setImageBitmap(roundedCornerBitmap);
						} else {
							initDefaultHead((ImageView) arg0);
						}
					}

					@Override
					public void onLoadFailed(View arg0, String arg1,
							Drawable arg2) {
						initDefaultHead((ImageView) arg0);
					}
				});
		}

		return convertView;
	}

	/**
	 * Decodes and rounds the default avatar with CENTER_INSIDE, on the given row's head view.
	 */
	public void initDefaultHead(ImageView headImageview) {
		Bitmap headbitmap = BitmapFactory.decodeResource(
				context.getResources(), R.drawable.my_account_avatar_default);
		Bitmap roundedCornerBitmap = ImageUtil.getRoundedBitmap(headbitmap);
		// The default avatar is fitted inside the view, while a loaded avatar is center-cropped.
		headImageview.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
		headImageview.setImageBitmap(roundedCornerBitmap);
	}

	private class ViewHolder {
		public ImageView memberHeadImageview;
		public TextView memberNickNameTxt;
		public TextView memberCommentTxt;
		public TextView memberCreateTimeTxt;
		public TextView guideNickName;
		public TextView guideCommentTxt;
		public TextView guideCreateTimeTxt;
		public View commentView;
	}

}
