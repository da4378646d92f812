/*
 * Backs a list of member card authorization entries. Each row shows a type label looked up in
 * Dictionary.cardAuthTypeMap and a picture that FinalBitmap loads in the background from a fixed
 * server prefix plus the entry's picture path. The adapter keeps the caller's list by reference,
 * so a caller that changes it must call notifyDataSetChanged.
 */
package com.lx.app.user.userinfo.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lx.app.R;
import com.lx.app.app.Dictionary;
import com.lx.app.model.MemberCardAuth;

import java.util.List;

import net.tsz.afinal.FinalBitmap;

public class ApplyCardAuthAdapter extends BaseAdapter {
	
	private List<MemberCardAuth> cardAuthList;
	
	private Context context;
	
	private LayoutInflater mInflater;
	
	/**
	 * Set again on every getView call, so it only refers to the row being bound during that call.
	 */
	private ViewHolder holder;
	
	FinalBitmap fb;
	
	public ApplyCardAuthAdapter(Context context,List<MemberCardAuth> cardAuthList){
		this.context = context;
		this.cardAuthList = cardAuthList;
		//加载bitmap
    	fb = FinalBitmap.create(context);//初始化FinalBitmap模块
		mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		return cardAuthList.size();
	}

	@Override
	public Object getItem(int postion) {
		return cardAuthList.get(postion);
	}

	@Override
	public long getItemId(int postion) {
		// The position doubles as the row id, so ids follow positions when the list changes rather
		// than staying with an entry.
		return postion;
	}

	@Override
	public View getView(int postion, View convertView, ViewGroup parent) {
		// A row is inflated only when the ListView has no recycled view, and its two child views
		// are cached in the tag so that scrolling skips findViewById.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.item_guideinfo, null);
			holder.titleName = (TextView) convertView.findViewById(R.id.zz_name_txt);
			holder.titleImg = (ImageView) convertView.findViewById(R.id.zz_voucher_imageview);
			convertView.setTag(holder);
		}else {
			holder = (ViewHolder) convertView.getTag();
		}
		MemberCardAuth cardAuth = cardAuthList.get(postion);
		if(cardAuth!=null){
			holder.titleName.setText(Dictionary.cardAuthTypeMap.get(cardAuth.getType()));
			
			
			fb.display(holder.titleImg, "http://203.0.113.10:8080/lx"+cardAuth.getPicPath());
		}
		return convertView;
	}
	
	private class ViewHolder{
		TextView titleName;
		
		ImageView titleImg;
	}

}
