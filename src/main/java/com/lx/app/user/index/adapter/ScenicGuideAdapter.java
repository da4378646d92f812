/*
 * Binds a list of Guide records to grid cells showing a head image, nickname, an age and city
 * line, a sex icon and a daily price. Missing nickname, birthday or city fall back to a fixed
 * text, age 20 or a default city name. Cells are reused through a holder kept in the view's tag,
 * and head images load asynchronously through FinalBitmap.
 */
package com.lx.app.user.index.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lx.app.R;
import com.lx.app.model.Guide;
import com.lx.app.util.DateUtils;
import com.lx.app.util.area.AreaSelector;

import java.util.Date;
import java.util.List;

import net.tsz.afinal.FinalBitmap;

public class ScenicGuideAdapter extends BaseAdapter {
	private Context context;

	private LayoutInflater inflater;
	/**
	 * Created without loading or failure placeholder images.
	 */
	FinalBitmap fb;
	private List<Guide> guideList;

	public ScenicGuideAdapter(Context context, List<Guide> guideList) {
		this.context = context;
		inflater = LayoutInflater.from(context);
		this.guideList = guideList;
		fb=FinalBitmap.create(context);
	}

	@Override
	public int getCount() {
		return guideList.size();
	}

	@Override
	public Object getItem(int postion) {
		return guideList.get(postion);
	}

	@Override
	public long getItemId(int postion) {
		// The id is the position, so ids shift when the list changes order.
		return postion;
	}

	@Override
	public View getView(int postion, View convertView, ViewGroup viewGroup) {
		ViewHolder holder=null;
		if (convertView == null) {
			holder=new ViewHolder();
			convertView=inflater.inflate(R.layout.item_mygridview, null);
			holder.nicknameTxt = (TextView)convertView.findViewById(R.id.guide_name_txt);
			holder.baseInfoTxt = (TextView)convertView.findViewById(R.id.guide_age_city_txt);
			holder.headImage = (ImageView)convertView.findViewById(R.id.bg_head_img);
			holder.priceTxt = (TextView)convertView.findViewById(R.id.guide_price_txt);
			holder.sexImage = (ImageView)convertView.findViewById(R.id.guide_sex_img);
			convertView.setTag(holder);
		}else{
			holder=(ViewHolder)convertView.getTag();
		}
		
		Guide guide = guideList.get(postion);
		if (guide != null) {
			// The logo path is appended unchanged to the fixed server prefix, so this grid loads
			// the full-size picture.
			fb.display(holder.headImage, "http://203.0.113.10:8080/lx"+guide.getLogoPicPath());
			String nickName = guide.getNickName();
			if (!TextUtils.isEmpty(nickName)) {
				holder.nicknameTxt.setText(guide.getNickName());
			} else {
				holder.nicknameTxt.setText("达人太懒了");
			}

			String cityName;
			int age = 20;
			// Age stays 20 when the birthday is null. It also stays 20 when the lookup throws,
			// such as on a null member, since the empty catch swallows it.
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
				// A lookup that throws prints the trace and shows a fixed default city name.
				AreaSelector selector=new AreaSelector(context);
				cityName = selector.getCityNameByCode(guide.getAreaCode());
			} catch (Exception e) {
				e.printStackTrace();
				cityName="广州市";
			}
			// Age comes first here, followed by two spaces: age 25 in city C gives "25岁  C".
			holder.baseInfoTxt.setText( age + "岁  "+cityName);
			// Only "1" selects the boy icon; null and any other value select the other icon.
			if ("1".equals(guide.getSex())) {
				holder.sexImage.setImageDrawable(context.getResources()
						.getDrawable(R.drawable.zp_boy_blue));
			} else {
				holder.sexImage.setImageDrawable(context.getResources()
						.getDrawable(R.drawable.zp_woman_icon));;
			}
		// Price 300 is shown as "300元/天"; the price is concatenated as is, so a null price shows
		// as text.
		holder.priceTxt.setText(guide.getPrice() + "元/天");
		}
		return convertView;
	}

	private class ViewHolder {
		public TextView nicknameTxt;
		public TextView baseInfoTxt;
		public ImageView sexImage;
		public TextView priceTxt;
		public ImageView headImage;
	}
}
