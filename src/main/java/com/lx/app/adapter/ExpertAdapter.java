/*
 * Binds Guide records into expert rows, each showing a background picture, a rounded avatar, a
 * nickname, a signature, an age-and-city line and a sex icon. Image paths on the Guide are
 * relative, and each is appended to a fixed server prefix before loading. FinalBitmap loads the
 * background and Universal Image Loader loads the avatar. Signature and birthday come from the
 * guide's Member, and the city name is looked up from the guide's area code through AreaSelector.
 * When the age or city cannot be worked out, the row falls back to 20 and 广州市. setBsetBitmap is a
 * separate centre-crop helper that getView does not call.
 */
package com.lx.app.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lx.app.R;
import com.lx.app.model.Guide;
import com.lx.app.model.Member;
import com.lx.app.util.DateUtils;
import com.lx.app.util.area.AreaSelector;
import com.lx.app.widget.SmartImageView;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.util.Date;
import java.util.List;

import net.tsz.afinal.FinalBitmap;

public class ExpertAdapter extends BaseAdapter {
	/** 上下文 */
	private Context context;
	/** 资源列表 */
	private List<Guide> list;
	/** 布局转换器 */
	private LayoutInflater inflater;
	/** FinalBitmap */
	private FinalBitmap fb;
	
	
	public ExpertAdapter(Context context, List<Guide> list) {
		this.context = context;
		this.list = list;
		// One FinalBitmap per adapter, showing default_guide both while a background loads and
		// when it fails.
		fb =FinalBitmap.create(context);
		fb.configLoadfailImage(R.drawable.default_guide);
		fb.configLoadingImage(R.drawable.default_guide);
        
        inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		 return list.size();
	}

	@Override
	public Object getItem(int postion) {
		return list.get(postion);
	}

	@Override
	public long getItemId(int postion) {
		return postion;
	}

	@Override
	public View getView(int postion, View convertView, ViewGroup parent) {
		ViewHolder holder;
        // Reuses the recycled row's holder from its tag; only new rows are inflated and looked up.
        if (convertView != null) {
            holder = (ViewHolder) convertView.getTag();
        } else {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.item_expert, null);
            holder.indexBg=(SmartImageView) convertView.findViewById(R.id.bg_index_imageView);
            holder.headBg=(ImageView) convertView.findViewById(R.id.head_imageView);
            holder.userDetailTxt=(TextView) convertView.findViewById(R.id.user_nickName_txt);
            holder.signatureTxt=(TextView) convertView.findViewById(R.id.signature_txt);
            holder.ageAreaTxt=(TextView) convertView.findViewById(R.id.age_area_txt);
            holder.sexBg=(ImageView) convertView.findViewById(R.id.sex_image);
            convertView.setTag(holder);
        }
        Guide guide = list.get(postion);
        // A null guide returns the row unbound, keeping whatever a recycled view last showed.
        if(guide!=null){
        	holder.indexBg.setRatio(1.5f);
        	Member member=guide.getMember();
        	// Full URL is the fixed server prefix followed by the guide's relative background
        	// path.
        	fb.display(holder.indexBg, "http://203.0.113.10:8080/lx"+guide.getLogoBgPicPath());
        	// Without a member, the signature and the age/area text are left as they were.
        	if(member!=null){
        		holder.signatureTxt.setText(member.getSignature());
        		String cityName;
                AreaSelector selector;
                // A new AreaSelector is built on each bind, and any exception during the lookup
                // falls back to 广州市.
                try {
    				selector = new AreaSelector(context);
    				cityName = selector.getCityNameByCode(guide.getAreaCode());
    			} catch (Exception e) {
    				e.printStackTrace();
    				cityName="广州市";
    			}
        		// The age stays 20 when the birthday is null or DateUtils throws; that exception
        		// is swallowed silently.
        		int age=20;
        		try {
					Date birthday=member.getBirthDay();
					if(birthday!=null){
						age=DateUtils.getAgeNumYear(birthday);
					}
				} catch (Exception e) {
				}
        		// Produces text such as "25岁  广州市": the age, the 岁 suffix, two spaces, then the
        		// city.
        		holder.ageAreaTxt.setText(age+"岁  "+cityName);
        	}
        	setAvatar(holder, "http://203.0.113.10:8080/lx"+guide.getLogoPicPath());
        	holder.userDetailTxt.setText(guide.getNickName());
        	holder.userDetailTxt.getPaint().setFakeBoldText(true);
        	//显示性别
        	if("1".equals(guide.getSex())){
        		holder.sexBg.setImageDrawable(context.getResources().getDrawable(R.drawable.zp_boy_blue));
        	}else{
        		holder.sexBg.setImageDrawable(context.getResources().getDrawable(R.drawable.zp_woman_icon));
        	}
        }
		return convertView;
	}
	/**
	 * 
	* @Title: setAvatar 
	* @Description: 设置头像
	* @param  holder
	* @param  path
	* @return void
	 */
	private void setAvatar(ViewHolder holder,String path){
		// Builds a loader configuration with lowered thread priority, MD5 disk-cache file names
		// and LIFO ordering, so the most recently requested avatars load first. The ImageLoader
		// singleton is then initialised with it.
		ImageLoaderConfiguration configuration = new ImageLoaderConfiguration.Builder(context)
        .threadPriority(Thread.NORM_PRIORITY - 2)
        .denyCacheImageMultipleSizesInMemory()
        .discCacheFileNameGenerator(new Md5FileNameGenerator())
        .tasksProcessingOrder(QueueProcessingType.LIFO)
        .writeDebugLogs()
        .build();
		ImageLoader.getInstance().init(configuration);
		// Converts 40dp to pixels for the corner radius, e.g. density 2.0 gives 80px.
		int avatarWidth=(int) (40*context.getResources().getDisplayMetrics().density);
		ImageLoader imageLoader =ImageLoader.getInstance();
  		
		DisplayImageOptions options = new DisplayImageOptions.Builder()
        .showImageOnLoading(holder.headBg.getDrawable()) // resource or drawable
        .showImageOnFail(R.drawable.my_account_avatar_default) // resource or drawable
        .resetViewBeforeLoading(true)
        .cacheOnDisc(true)
        .imageScaleType(ImageScaleType.EXACTLY) // default ImageScaleType.IN_SAMPLE_POWER_OF_2
        .bitmapConfig(Bitmap.Config.RGB_565)
        .considerExifParams(true)
        .displayer(new RoundedBitmapDisplayer(avatarWidth))
        .build();
  		imageLoader.displayImage(path, holder.headBg, options);
	}
	
	/**
	 * 按比例缩放bitmap并居中显示在ImageView中
	 * @param bitmap
	 * @param img
	 * @param width
	 * @param height
	 */
	public void setBsetBitmap(Bitmap bitmap, ImageView img,int width,int height)
	{
		// Picks the larger of the two scales so the bitmap covers the whole target, then centres
		// it. E.g. a 100x50 bitmap in 200x200 gives scaleX 2 and scaleY 4, so scale is 4. The
		// bitmap becomes 400x200 with dx = -100 and dy = 0, cropping 100px off each side.
		float scaleX=(float)width/bitmap.getWidth();
		float scaleY=(float)height/bitmap.getHeight();
		float scale = scaleX > scaleY ? scaleX : scaleY;
		float dx = (width - bitmap.getWidth() * scale) / 2;
		float dy = (height - bitmap.getHeight() * scale) / 2;
		Matrix mMatrix = new Matrix();
		// The MATRIX scale type is required for the image matrix set below to take effect.
		img.setScaleType(ImageView.ScaleType.MATRIX);
		mMatrix.postScale(scale, scale); 
		mMatrix.postTranslate(dx, dy); 
		img.setImageMatrix(mMatrix);
		img.setImageBitmap(bitmap);
	}

	/**
	 * Caches a row's child views so recycled rows skip findViewById.
	 */
	private class ViewHolder {
		/** 头像 */
		public ImageView headBg;
		/** 背景图片 */
		public SmartImageView indexBg;
		/** 用户名 */
        public TextView userDetailTxt;
		/** 签名 */
        public TextView signatureTxt;
		/** 年龄和区域文本 */
        public TextView ageAreaTxt;
    	/** 性别图标 */
        public ImageView sexBg; 
    	
	}
}
