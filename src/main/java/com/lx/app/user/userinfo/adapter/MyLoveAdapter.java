/*
 * Shows every hobby option and styles each one as selected or unselected by whether its key
 * appears in a separate list of selected keys. Both lists are kept by reference. A caller that
 * changes a selection by editing selectLove must call notifyDataSetChanged to restyle the rows.
 */
package com.lx.app.user.userinfo.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lx.app.R;
import com.lx.app.model.Love;

import java.util.List;

public class MyLoveAdapter extends BaseAdapter{
	
	private Context context;
	
	private LayoutInflater inflater;
	
	private ViewHolder holder;
	
	private List<Love> allLove;
	
	private List<String> selectLove;
	
	public MyLoveAdapter(Context context,List<Love> allLove,List<String> selectLove){
		this.context = context;
		this.allLove = allLove;
		this.selectLove = selectLove;
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		return allLove.size();
	}

	@Override
	public Object getItem(int postion) {
		return allLove.get(postion);
	}

	@Override
	public long getItemId(int postion) {
		return postion;
	}

	@Override
	public View getView(int postion, View convertView, ViewGroup viewGroup) {
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.item_love,null);
			holder.hobbyTxt = (TextView) convertView.findViewById(R.id.hobby_txt);
			convertView.setTag(holder);
		}else {
			holder = (ViewHolder) convertView.getTag();
		}
	
		Love love = allLove.get(postion);
	
		if(love!=null){
			
			// Every branch sets the text, background and text colour. Rows are recycled, so a view
			// that last showed a selected item must be reset to the unselected look. If selectLove
			// holds a key equal to this item's key, the row gets the style_selector background and
			// white text. An empty selection list styles every row like a key that is not found.
			if(selectLove.size()>0){
				if(selectLove.contains(love.getKey())){
					holder.hobbyTxt.setText(love.getValue());
					holder.hobbyTxt.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.style_selector));
					holder.hobbyTxt.setTextColor(context.getResources().getColor(R.color.white));
				}else{
					holder.hobbyTxt.setText(love.getValue());
					holder.hobbyTxt.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.white_round_selector));
					holder.hobbyTxt.setTextColor(context.getResources().getColor(R.color.index_radio_bg));
				}
			}else{
				holder.hobbyTxt.setText(love.getValue());
				holder.hobbyTxt.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.white_round_selector));
				holder.hobbyTxt.setTextColor(context.getResources().getColor(R.color.index_radio_bg));
			}
			
			
		}
		
		
		return convertView;
	}
	
	private class ViewHolder{
		TextView hobbyTxt;
	}

}
