/*
 * Draws one row per top-up record: time, status, recharge number and amount. Rows reuse
 * convertView through a ViewHolder kept in the view's tag. Where the record has a recharge date,
 * the row shows it in place of the creation date.
 */
package com.lx.app.user.wallet.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.lx.app.R;
import com.lx.app.adapter.MyBaseAdpater;
import com.lx.app.model.Recharge;
import com.lx.app.util.DateUtils;

import java.util.List;

public class RechargeHistoryAdapter extends MyBaseAdpater<Recharge>{

	private ViewHolder holder;
	private Context context;
	private List<Recharge> rechargeList;
	private LayoutInflater inflater;
	
	public RechargeHistoryAdapter(Context context, List<Recharge> rechargeList) {
		super(context, rechargeList);
		this.context = context;
		this.rechargeList = rechargeList;
		this.inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	
	@SuppressLint("InflateParams")
	@Override
	public View initView(int position, View convertView) {
		// Inflates only for a new row; a recycled row takes its holder from the tag.
		if(convertView == null){
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.view_recharge_history,null);
			holder.timeTxt = (TextView) convertView.findViewById(R.id.recharge_time_txt);
			holder.statusTxt = (TextView) convertView.findViewById(R.id.recharge_status_txt);
			holder.numberTxt = (TextView) convertView.findViewById(R.id.recharge_number_txt);
			holder.moneyTxt = (TextView) convertView.findViewById(R.id.recharge_money_txt);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}
		
		Recharge recharge = rechargeList.get(position);
		if (recharge != null) {
			// The recharge date is preferred when present; otherwise the creation date is shown.
			if(recharge.getRechargeDate()!=null){
				holder.timeTxt.setText(DateUtils.NowDate(recharge.getRechargeDate()));
			}else{
				holder.timeTxt.setText(DateUtils.NowDate(recharge.getCreateDate()));
			}
			String status = recharge.getIsRecharged();
			String statusTxt = null;
			// Only "1" reads as recharged; every other value, null included, reads as under
			// review.
			if("1".equals(status)){
				statusTxt = "已充值";
			}else{
				statusTxt = "审核中";
			}
			holder.statusTxt.setText(statusTxt);
			holder.numberTxt.setText(recharge.getRechargeNum());
			// Prefixing "" passes text rather than a number; TextView.setText(int) would take an
			// int as a string resource id.
			holder.moneyTxt.setText(""+recharge.getMoney());
		}
		return convertView;
	}

	private class ViewHolder {
		private TextView timeTxt,statusTxt,numberTxt,moneyTxt;
	}
}
