/*
 * Shows a list of area codes as city names, with a check mark on the one row whose code equals the
 * code given at construction. Each bound row looks its name up through AreaSelector, and row views
 * are reused through a holder stored in the view's tag.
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
import com.lx.app.util.area.AreaSelector;

import java.util.List;

public class CityAdapter extends BaseAdapter{

	private Context context;
	private List<String> listStr;
	/**
	 * A scratch reference that each getView call reassigns from a new or recycled row; it carries
	 * nothing from one row to the next.
	 */
	private ViewHolder holder;
	private LayoutInflater inflater;
	private String selectCode;
	
	public CityAdapter(Context context,List<String> listStr,String selectCode) {
		this.context=context;
		this.listStr=listStr;
		this.selectCode=selectCode;
		this.inflater=(LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	
	@Override
	public int getCount() {
		return listStr.size();
	}

	@Override
	public Object getItem(int postion) {
		return listStr.get(postion);
	}

	@Override
	public long getItemId(int postion) {
		// The id is the position itself, so ids follow list order rather than the codes.
		return postion;
	}

	@Override
	public View getView(int postion, View convertView, ViewGroup viewGroup) {
		
		if(convertView==null){
			holder=new ViewHolder();
			convertView=inflater.inflate(R.layout.item_city, null);
			holder.cityTxt=(TextView)convertView.findViewById(R.id.city_txt);
			holder.isSelectImg=(ImageView)convertView.findViewById(R.id.is_select_city_img);
			convertView.setTag(holder);
		}else{
			holder=(ViewHolder)convertView.getTag();
		}
		
		String cityStr=listStr.get(postion);
		// An empty code clears the row, so a recycled row shows no text or check mark from whatever
		// position it showed before.
		if(!TextUtils.isEmpty(cityStr)){
			// A new AreaSelector is built for every row that is bound, including each time a row
			// scrolls back into view.
			AreaSelector area=new AreaSelector(context);
			String city=area.getCityNameByCode(cityStr);
			// A code with no known name shows a fixed default city name rather than the text null.
			if(city==null){
				city="广州市";
			}
			holder.cityTxt.setText(city);
			// Only a code equal to selectCode gets the check mark; a null selectCode leaves every
			// row unchecked.
			if(cityStr.equals(selectCode)){
				holder.isSelectImg.setVisibility(View.VISIBLE);
			}else{
				holder.isSelectImg.setVisibility(View.GONE);
			}
		}else{
			holder.cityTxt.setText("");
			holder.isSelectImg.setVisibility(View.GONE);
		}
		
		return convertView;
	}
	
	private class ViewHolder{
		TextView cityTxt;
		ImageView isSelectImg;
	}
}
