/*
 * Binds GuideComment items to list rows, showing the account name in bold, the creation time, the
 * comment text and a round-cornered avatar. Recycled row views keep their child views in a
 * ViewHolder stored as the view's tag. The avatar is loaded through Universal Image Loader from a
 * fixed server prefix plus the member's logo path. initDefaultHead draws a rounded default avatar
 * into whichever holder was bound last.
 */
package com.lx.app.user.guide.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextPaint;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lidroid.xutils.BitmapUtils;
import com.lx.app.R;
import com.lx.app.adapter.MyBaseAdpater;
import com.lx.app.model.GuideComment;
import com.lx.app.util.DateUtils;
import com.lx.app.util.ImageUtil;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.util.List;

import net.tsz.afinal.FinalBitmap;

public class CommentListAdapter extends MyBaseAdpater<GuideComment> {

	private Context context;
	private LayoutInflater inflater;
	private List<GuideComment> commentList;
	/**
	 * Reassigned on every initView call, so it refers to the holder of the row bound most
	 * recently.
	 */
	private ViewHolder holder;
	private BitmapUtils bitMapUtils;
	private FinalBitmap fb;

	/**
	 * The list goes to the superclass and is also kept here, because initView reads rows from it
	 * by position.
	 */
	public CommentListAdapter(Context context, List<GuideComment> commentList) {
		super(context, commentList);
		this.context = context;
		this.commentList = commentList;
		fb = FinalBitmap.create(context);
		fb.configLoadfailImage(R.drawable.head);
		fb.configLoadingImage(R.drawable.head);
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public View initView(int position, View convertView) {

		// A new view is inflated and its children are looked up once; recycled views take the
		// cached holder from their tag.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.comment_itme, null);
			holder.commentGuideHeadImageView = (ImageView) convertView
					.findViewById(R.id.comment_guide_head_imageview);
			holder.commentGuideName = (TextView) convertView
					.findViewById(R.id.comment_guide_name);
			holder.commentTime = (TextView) convertView
					.findViewById(R.id.comment_time);
			holder.commentDesc = (TextView) convertView
					.findViewById(R.id.comment_desc);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		
		GuideComment comment = commentList.get(position);
		// Only a non-null comment binds data to the row.
		if(comment!=null){
			holder.commentGuideName.setText(comment.getMemberAccount());
			TextPaint tp = holder.commentGuideName.getPaint();
			tp.setFakeBoldText(true);
			// For example, a comment made on 5 March at 14:07:09 shows as "03-05 14:07:09".
			holder.commentTime.setText(DateUtils.formatDate(comment.getCreateDate(),"MM-dd HH:mm:ss"));
			holder.commentDesc.setText(comment.getComment());
			
			// The image loader is configured and initialised here, inside each row bind.
			ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
					context)
					.threadPriority(Thread.NORM_PRIORITY - 2)
					.denyCacheImageMultipleSizesInMemory()
					.discCacheFileNameGenerator(new Md5FileNameGenerator())
					.tasksProcessingOrder(QueueProcessingType.LIFO)
					.writeDebugLogs()
					.build();
			// Initialize ImageLoader with configuration.
			ImageLoader.getInstance().init(config);
			
			// A 40 dp size converted to pixels, e.g. 80 px at density 2.0, serves as the rounded
			// displayer's corner radius.
			int avatarWidth = (int) (40 * context.getResources().getDisplayMetrics().density);

			ImageLoader imageLoader = ImageLoader.getInstance();
			// While loading, the view keeps its current drawable; a failed load shows the default
			// avatar.
			DisplayImageOptions options = new DisplayImageOptions.Builder()
					.showImageOnLoading(holder.commentGuideHeadImageView.getDrawable())
					.showImageOnFail(R.drawable.my_account_avatar_default)
					.resetViewBeforeLoading(true)
					.cacheOnDisc(true)
					.imageScaleType(ImageScaleType.EXACTLY)
					.bitmapConfig(Bitmap.Config.RGB_565)
					.considerExifParams(true)
					.displayer(new RoundedBitmapDisplayer(avatarWidth))		// 图片倒圆角
					.build();
			imageLoader.displayImage("http://203.0.113.10:8080/lx"+comment.getMemberLogoPicPath(), holder.commentGuideHeadImageView, options);
		}
		return convertView;
	}

	/**
	 * Decodes the default avatar, rounds it with ImageUtil, and sets it centred inside the last
	 * bound holder's image view.
	 */
	public void initDefaultHead() {
		Bitmap headbitmap = BitmapFactory.decodeResource(context.getResources(),
				R.drawable.my_account_avatar_default);
		Bitmap roundedCornerBitmap = ImageUtil.getRoundedBitmap(headbitmap);
		holder.commentGuideHeadImageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
		holder.commentGuideHeadImageView.setImageBitmap(roundedCornerBitmap);
	}
	
	/**
	 * Caches one row's child views so that recycled rows skip findViewById.
	 */
	private class ViewHolder {
		public ImageView commentGuideHeadImageView;
		public TextView commentGuideName;
		public TextView commentDesc;
		public TextView commentTime;
	}
}
