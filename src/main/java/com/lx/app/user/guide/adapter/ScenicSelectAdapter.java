/*
 * Renders scenic spots as text chips in a grid, and highlights a chip when its spot ID is in the
 * selection list passed in by the caller. This adapter only reads that list; ScenicAdapter's click
 * listener changes it and then calls notifyDataSetChanged so the chips redraw.
 */
package com.lx.app.user.guide.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lx.app.R;
import com.lx.app.model.Scenicspot;

import java.util.List;

public class ScenicSelectAdapter extends BaseAdapter {

	private ViewHolder holder;
	private Context context;
	private List<Scenicspot> scenicPotList;
	private List<String> selectScenicList;
	private LayoutInflater inflater;

	public ScenicSelectAdapter(Context context, List<Scenicspot> scenicPotList,List<String> selectScenicList) {
		this.context = context;
		this.scenicPotList = scenicPotList;
		this.selectScenicList = selectScenicList;
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		// The chip count is the size of the spot list, which ScenicAdapter only passes in when it
		// is non-empty.
		return scenicPotList.size();
	}

	@Override
	public Object getItem(int postion) {
		return scenicPotList.get(postion);
	}

	@Override
	public long getItemId(int postion) {
		return postion;
	}

	@Override
	public View getView(int postion, View convertView, ViewGroup viewGroup) {
		if (convertView == null) {
			holder = new ViewHolder();
			// Each chip reuses the item_love layout and its hobby_txt text view.
			convertView = inflater.inflate(R.layout.item_love, null);
			holder.hobbyTxt = (TextView) convertView.findViewById(R.id.hobby_txt);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		Scenicspot scenicspot = scenicPotList.get(postion);
		if (scenicspot != null) {
			// A null or empty selection list shows every chip unselected.
			if(selectScenicList != null && selectScenicList.size() > 0){
				// contains compares with equals, so a chip is highlighted when an equal ID string
				// is in the list.
				if(selectScenicList.contains(scenicspot.getScenicSportId())){
					holder.hobbyTxt.setText(scenicspot.getName());
					// Every branch sets the text, background and color, so a recycled chip never
					// keeps the style of the spot it showed before.
					holder.hobbyTxt.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.style_selector));
					holder.hobbyTxt.setTextColor(context.getResources().getColor(R.color.white));
				}else{
					holder.hobbyTxt.setText(scenicspot.getName());
					holder.hobbyTxt.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.white_round_selector));
					holder.hobbyTxt.setTextColor(context.getResources().getColor(R.color.index_radio_bg));
				}
			}else{
				holder.hobbyTxt.setText(scenicspot.getName());
				holder.hobbyTxt.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.white_round_selector));
				holder.hobbyTxt.setTextColor(context.getResources().getColor(R.color.index_radio_bg));

			}
		}

		return convertView;
	}

	private class ViewHolder {
		TextView hobbyTxt;
	}

}
