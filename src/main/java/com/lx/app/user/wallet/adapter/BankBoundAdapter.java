/*
 * List adapter that draws one row per bound bank card. Each row has the bank name in bold, only
 * the last four digits of the card number, and a default marker. Rows reuse convertView through a
 * ViewHolder kept in the view's tag, and the holder field holds the row being bound.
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
import com.lx.app.model.BankCard;

import java.util.List;

public class BankBoundAdapter extends MyBaseAdpater<BankCard> {

	private ViewHolder holder;
	private List<BankCard> list;
	private LayoutInflater inflater;

	public BankBoundAdapter(Context context, List<BankCard> list) {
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
			convertView = inflater.inflate(R.layout.bank_item,null);
			holder.bankNameTxt = (TextView) convertView.findViewById(R.id.bank_name_txt);
			holder.bankNoTxt = (TextView) convertView.findViewById(R.id.bank_no_txt);
			holder.defaultImageview = (ImageView) convertView.findViewById(R.id.default_imageview);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}
		
		BankCard bank = list.get(position);
		// A null entry leaves the recycled row showing its previous card.
		if (bank != null) {
			holder.bankNameTxt.setText(bank.getBankName());
			holder.bankNameTxt.getPaint().setFakeBoldText(true);
			String bankNo = bank.getNo();
			// Example: "6222021234567890" yields "7890". The number must be non-null and at least
			// four characters long, or the call throws.
			String lastNo = bankNo.substring(bankNo.length()-4,bankNo.length());
			holder.bankNoTxt.setText("尾号:"+lastNo);
			String isDefault = bank.getIsDefault();
			// The marker shows only when isDefault is exactly "1". Both branches set visibility
			// because a recycled row keeps its last state.
			if("1".equals(isDefault)){
				holder.defaultImageview.setVisibility(View.VISIBLE);
			}else{
				holder.defaultImageview.setVisibility(View.GONE);
			}
		}
		
		return convertView;
	}
	
	private class ViewHolder {
		public TextView bankNameTxt;
		public TextView bankNoTxt;
		public ImageView defaultImageview;

	}
}
