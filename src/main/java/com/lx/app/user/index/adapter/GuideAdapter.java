/*
 * Binds Guide records to list rows showing the nickname, a city and age line, a sex icon, a head
 * image and the signature. Missing values fall back to fixed texts or defaults. The head image
 * loads asynchronously through FinalBitmap from a fixed server prefix, and rows are reused through
 * a holder stored in the view's tag.
 */
package com.lx.app.user.index.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lidroid.xutils.BitmapUtils;
import com.lx.app.R;
import com.lx.app.model.Guide;
import com.lx.app.util.DateUtils;
import com.lx.app.util.area.AreaSelector;

import java.util.Date;
import java.util.List;

import net.tsz.afinal.FinalBitmap;

public class GuideAdapter extends ArrayAdapter<Guide> {
	private Context context;
	private LayoutInflater inflater;
	private FinalBitmap fb;
	private BitmapUtils bitmapUtils;	

	public GuideAdapter(Context context, List<Guide> guides) {
		super(context, 0, guides);
		this.context = context;
		inflater = LayoutInflater.from(getContext());
		fb = FinalBitmap.create(context);
		// The same head drawable serves as both the loading and the load-failure placeholder, so a
		// row never shows an empty image slot while the picture is fetched.
		fb.configLoadfailImage(R.drawable.head);
		fb.configLoadingImage(R.drawable.head);
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = inflater.inflate(R.layout.item_index, null);
				holder.nicknameTxt = (TextView) convertView
						.findViewById(R.id.nicknameTxt);
				holder.baseInfoTxt = (TextView) convertView
						.findViewById(R.id.baseInfoTxt);
				holder.headImage = (ImageView) convertView
						.findViewById(R.id.headImage);
				holder.introduceTxt = (TextView) convertView
						.findViewById(R.id.introduce);
				holder.sexImage = (ImageView) convertView
						.findViewById(R.id.sex_image);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
		
		Guide guide = getItem(position);
		if (guide != null) {
			String nickName = guide.getNickName();
			if (!TextUtils.isEmpty(nickName)) {
				holder.nicknameTxt.setText(guide.getNickName());
			} else {
				holder.nicknameTxt.setText("达人太懒了");
			}

			String cityName;
			// Age starts at 20 and keeps it when the birthday is null. It also keeps it when the
			// lookup throws, for example on a null member, because the empty catch swallows the
			// exception.
			int age = 20;

			try {
				Date birthday=guide.getMember().getBirthDay();
				if(birthday!=null){
					age = DateUtils.getAgeNumYear(birthday);
				}else{
					age = 20;
				}		
			} catch (Exception e) {
			}
			try {
				// Any exception from the area lookup is printed, and a fixed default city name is
				// shown instead.
				AreaSelector selector=new AreaSelector(context);
				cityName = selector.getCityNameByCode(guide.getAreaCode());
			} catch (Exception e) {
				e.printStackTrace();
				cityName = "广州市";
			}
			// For a city name C and age 25, the text reads "C | 25岁".
			holder.baseInfoTxt.setText(cityName + " | " + age + "岁");
			// Only the sex value "1" picks the boy icon; every other value, including null, picks
			// the other icon.
			if ("1".equals(guide.getSex())) {
				holder.sexImage.setImageDrawable(context.getResources()
						.getDrawable(R.drawable.zp_boy_blue));
			} else {
				holder.sexImage.setImageDrawable(context.getResources()
						.getDrawable(R.drawable.zp_woman_icon));
			}

			// The URL is the fixed prefix plus the logo path with each ".jpg" replaced by
			// "_m.jpg", so "/p/a.jpg" loads "/p/a_m.jpg" under the prefix.
			fb.display(holder.headImage,
					"http://203.0.113.10:8080/lx"
							+ guide.getLogoPicPath().replace(".jpg",
									"_m.jpg"));

			holder.introduceTxt
					.setText(guide.getSignature() == null ? "达人太懒了..." : guide
							.getSignature());
		}
		return convertView;
	}

	private class ViewHolder {
		public TextView nicknameTxt;
		public TextView baseInfoTxt;
		public ImageView sexImage;
		public ImageView headImage;
		public TextView introduceTxt;
	}

}
