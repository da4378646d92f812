/*
 * Turns a list of GainMoney records into income detail rows. Each row shows the amount in bold
 * after a yuan sign, the time, and a reward kind worked out from the record's type code. Rows are
 * recycled through a ViewHolder kept in each view's tag. The adapter reads the caller's list
 * directly, so edits to it show only after notifyDataSetChanged.
 */
package com.lx.app.user.userinfo.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lx.app.R;
import com.lx.app.model.GainMoney;

import java.util.List;

public class GainMoneyAdapter extends BaseAdapter {
	
	List<GainMoney> gainMoneyList;
	private Context context;
	private LayoutInflater mInflater;
	private ViewHolder holder;
	
	
	public GainMoneyAdapter(Context context,List<GainMoney> gainMoneyList){
		this.context = context;
		this.gainMoneyList = gainMoneyList;
		mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		return gainMoneyList.size();
	}

	@Override
	public Object getItem(int postion) {
		return gainMoneyList.get(postion);
	}

	@Override
	public long getItemId(int postion) {
		return postion;
	}

	@Override
	public View getView(int postion, View convertView, ViewGroup viewGroup) {
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.item_gain_money_detail,null);
			holder.gainMoneyTxt = (TextView) convertView.findViewById(R.id.gain_money_txt);
			holder.gainMoneyTimeTxt = (TextView) convertView.findViewById(R.id.gain_money_time_txt);
			holder.gainMoneyTypeTxt = (TextView) convertView.findViewById(R.id.gain_money_type_txt);
			convertView.setTag(holder);
		}else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		GainMoney gainMoneyBean = gainMoneyList.get(postion);
		
		if(gainMoneyBean!=null){
			// The amount is joined as it is after "¥ ", so a money value of 12.5 reads "¥ 12.5".
			// setFakeBoldText thickens the strokes on this view's paint rather than switching to a
			// bold font.
			holder.gainMoneyTxt.setText("¥ "+gainMoneyBean.getMoney());
			holder.gainMoneyTxt.getPaint().setFakeBoldText(true);//加粗
			holder.gainMoneyTimeTxt.setText(gainMoneyBean.getTime());
			
			// Only type "1" is labelled as a share reward. Any other value, null included, gets
			// the registration reward label. Calling equals on the constant keeps a null type from
			// throwing.
			if("1".equals(gainMoneyBean.getType())){
				holder.gainMoneyTypeTxt.setText("分享奖励");
			}else{
				holder.gainMoneyTypeTxt.setText("注册奖励");
			}
			
		}
		
		return convertView;
	}
	
	private class ViewHolder{
		
		/**入帐金额*/
		TextView gainMoneyTxt;
		
		/**收款时间*/
		TextView gainMoneyTimeTxt;
		
		/**收款类型*/
		TextView gainMoneyTypeTxt;

	}

}
