/*
 * Draws one row per earnings record: finish time, a type label looked up in
 * Dictionary.earningsTypeMap, the signed amount and an in/out status. Rows reuse convertView
 * through a ViewHolder kept in the view's tag. The amount's sign and colour depend on the record's
 * isComing flag.
 */
package com.lx.app.user.wallet.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.lx.app.R;
import com.lx.app.adapter.MyBaseAdpater;
import com.lx.app.app.Dictionary;
import com.lx.app.model.Earnings;
import com.lx.app.util.DateUtils;

import java.util.List;

public class EarningAdapter extends MyBaseAdpater<Earnings>{
	private ViewHolder holder;
	private Context context;
	private List<Earnings> earningsList;
	private LayoutInflater inflater;
	
	public EarningAdapter(Context context, List<Earnings> earningsList) {
		super(context, earningsList);
		this.context = context;
		this.earningsList = earningsList;
		this.inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	@Override
	public View initView(int position, View convertView) {
		// Inflates only for a new row; a recycled row takes its holder from the tag.
		if(convertView == null){
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.item_bank_history,null);
			holder.timeTxt = (TextView) convertView.findViewById(R.id.tv_time);
			holder.typeTxt = (TextView) convertView.findViewById(R.id.tv_category);
			holder.moneyTxt = (TextView) convertView.findViewById(R.id.tv_earnings);
			holder.statusTxt = (TextView) convertView.findViewById(R.id.tv_status);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}
		
		Earnings earnings = earningsList.get(position);
		if (earnings != null) {
			// The finish date is shown with the pattern "yyyy-MM-dd HH:mm:ss", for example
			// "2020-01-31 08:05:00".
			holder.timeTxt.setText(DateUtils.getDate(earnings.getFinishDate(), "yyyy-MM-dd HH:mm:ss"));
			holder.typeTxt.setText(Dictionary.earningsTypeMap.get(earnings.getType()));
			holder.moneyTxt.setText(earnings.getMoney()+"");
			// Only "1" counts as incoming, shown with "+" in blue; every other value, null
			// included, counts as outgoing, shown with "-" in red. For example, money 20.0 shows
			// "+20.0" or "-20.0". The colour is set in both branches because recycled rows keep
			// the previous colour.
			if("1".equals(earnings.getIsComing())){
				holder.statusTxt.setText("入账");
				holder.moneyTxt.setText("+"+earnings.getMoney());
				holder.moneyTxt.setTextColor(context.getResources().getColor(R.color.blue));
			}else{
				holder.statusTxt.setText("出账");
				holder.moneyTxt.setText("-"+earnings.getMoney());
				holder.moneyTxt.setTextColor(context.getResources().getColor(R.color.red));
			}
		}
		return convertView;
	}

	private class ViewHolder {
		private TextView timeTxt,typeTxt,statusTxt,moneyTxt;
	}
}
