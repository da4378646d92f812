/*
 * Draws one row per withdrawal record: the amount with a 元 suffix, a status line, the destination
 * and the creation time. Rows reuse convertView through a ViewHolder kept in the view's tag.
 * Status and destination are chosen from string codes on the record.
 */
package com.lx.app.user.wallet.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.lx.app.R;
import com.lx.app.adapter.MyBaseAdpater;
import com.lx.app.model.Enchashment;
import com.lx.app.util.DateUtils;

import java.util.List;

public class EnchashmentHistoryAdapter extends MyBaseAdpater<Enchashment>{
	private ViewHolder holder;
	private List<Enchashment> enchashmentList;
	private Context context;
	private LayoutInflater inflater;
	
	public EnchashmentHistoryAdapter(Context context, List<Enchashment> enchashmentList) {
		super(context, enchashmentList);
		this.enchashmentList = enchashmentList;
		this.context = context;
		this.inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	
	@SuppressLint("InflateParams")
	@Override
	public View initView(int position, View convertView) {
		// Inflates only for a new row; a recycled row takes its holder from the tag.
		if(convertView == null){
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.view_history,null);
			holder.appleyMoneyTxt = (TextView) convertView.findViewById(R.id.appley_money_txt);
			holder.applyStatusTxt = (TextView) convertView.findViewById(R.id.apply_status_txt);
			holder.typeTxt = (TextView) convertView.findViewById(R.id.type_txt);
			holder.appleyTimeTxt = (TextView) convertView.findViewById(R.id.appley_time_txt);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}
		
		Enchashment enchashment = enchashmentList.get(position);
		// A null entry leaves the recycled row's previous texts in place.
		if (enchashment != null) {
			holder.appleyMoneyTxt.setText(enchashment.getMoney()+"元");
			String status = enchashment.getStatus();
			// Only "2" reads as transferred; every other status, null included, reads as under
			// review.
			if("2".equals(status)){
				holder.applyStatusTxt.setText("状态: 已转帐");
			}else{
				holder.applyStatusTxt.setText("状态: 审核中");
			}
			String type = enchashment.getType();
			// Type "1" shows Alipay; any other type shows the record's bank name.
			if("1".equals(type)){
				holder.typeTxt.setText("支付宝");
			}else{
				holder.typeTxt.setText(enchashment.getBankName());
			}
			// The creation time uses the pattern "yyyy/MM/dd HH:mm:ss", for example "2020/01/31
			// 08:05:00".
			holder.appleyTimeTxt.setText(DateUtils.formatDate(enchashment.getCreateDate(),"yyyy/MM/dd HH:mm:ss"));
		}
		return convertView;
	}

	private class ViewHolder {
		private TextView appleyMoneyTxt,applyStatusTxt,typeTxt,appleyTimeTxt;
	}
}
