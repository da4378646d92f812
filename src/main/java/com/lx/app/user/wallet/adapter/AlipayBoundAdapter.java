/*
 * List adapter that draws one row per bound Alipay account. Each row has a fixed "支付宝" title, the
 * account number and a default marker. Rows reuse convertView through a ViewHolder kept in the
 * view's tag.
 */
package com.lx.app.user.wallet.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lx.app.R;
import com.lx.app.adapter.MyBaseAdpater;
import com.lx.app.model.AlipayNo;

import java.util.List;

public class AlipayBoundAdapter extends MyBaseAdpater<AlipayNo> {

	/**
	 * Shared across calls; valid only for the row being bound in the current initView.
	 */
	private ViewHolder holder;
	private List<AlipayNo> list;
	private LayoutInflater inflater;

	public AlipayBoundAdapter(Context context, List<AlipayNo> list) {
		super(context, list);
		this.list = list;
		this.inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@SuppressLint("InflateParams")
	@Override
	public View initView(int position, View convertView) {
		// Inflates and binds child views only for a new row; a recycled row takes its holder from
		// the tag.
		if(convertView == null){
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.alipay_item,null);
			holder.alipayNameTxt = (TextView) convertView.findViewById(R.id.alipay_name_txt);
			holder.alipayNoTxt = (TextView) convertView.findViewById(R.id.alipay_no_txt);
			holder.defaultImageview = (ImageView) convertView.findViewById(R.id.default_imageview);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}
		
		AlipayNo alipay = list.get(position);
		// A null entry leaves the recycled row showing its previous account.
		if (alipay != null) {
			holder.alipayNameTxt.setText("支付宝");
			holder.alipayNameTxt.getPaint().setFakeBoldText(true);
			String bankNo = alipay.getNo();
			holder.alipayNoTxt.setText("账号:"+bankNo);
			String isDefault = alipay.getIsDefault();
			// The marker shows only when isDefault is exactly "1"; null or any other value hides
			// it. Both branches set visibility because a recycled row keeps the last state.
			if("1".equals(isDefault)){
				holder.defaultImageview.setVisibility(View.VISIBLE);
			}else{
				holder.defaultImageview.setVisibility(View.GONE);
			}
		}
		
		return convertView;
	}
	
	private class ViewHolder {
		public TextView alipayNameTxt;
		public TextView alipayNoTxt;
		public ImageView defaultImageview;

	}
}
