/*
 * Lists areas, where each row shows a city name and a grid of that area's scenic spots that the
 * user toggles in and out of a selection. The selects list is handed by reference to every
 * ScenicSelectAdapter, so a tap in any row changes the same list the caller holds. Each grid's
 * adapter then redraws its highlights from that list.
 */
package com.lx.app.user.guide.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.TextView;

import com.lx.app.R;
import com.lx.app.model.Scenics;
import com.lx.app.model.Scenicspot;
import com.lx.app.util.area.AreaSelector;

import java.util.List;

public class ScenicAdapter extends BaseAdapter {

	ViewHolder holder;
	private Context context;
	private List<Scenics> scenicLList;
	/**
	 * Holds the selected scenic spot IDs; an ID is added only when it is absent, so the list keeps
	 * no duplicates.
	 */
	public List<String> selects;
	
	private LayoutInflater inflater;
	

	public ScenicAdapter(Context context, List<Scenics> scenicLList,List<String> selects) {
		this.context = context;
		this.scenicLList = scenicLList;
		this.selects = selects;
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		return scenicLList.size();
	}

	@Override
	public Object getItem(int postion) {
		return scenicLList.get(postion);
	}

	@Override
	public long getItemId(int postion) {
		return postion;
	}

	@Override
	public View getView(final int postion, View convertView, ViewGroup viewGroup) {
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.item_scenics, null);
			holder.areaTxt = (TextView) convertView.findViewById(R.id.area_txt);
			holder.scenicGridView = (GridView) convertView.findViewById(R.id.gridview_scenic);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		Scenics scenic = scenicLList.get(postion);
		if (scenic != null) {
			final List<Scenicspot> scenicPotList = scenic.getSsmap();
			
			// A new AreaSelector is made on each bind to turn the area code into a city name.
			AreaSelector area = new AreaSelector(context);
			String cityName = area.getCityNameByCode(scenic.getAreaCode());
			holder.areaTxt.setText(cityName);
			// Clearing first means a recycled row whose area has no spots shows no grid content
			// from the previous area and ignores taps.
			holder.scenicGridView.setAdapter(null);
			holder.scenicGridView.setOnItemClickListener(null);
			
			if(scenicPotList != null && scenicPotList.size() > 0){
				final ScenicSelectAdapter adapter = new ScenicSelectAdapter(context, scenicPotList,selects);
				holder.scenicGridView.setAdapter(adapter);
				adapter.notifyDataSetChanged();
				
				holder.scenicGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> arg0, View arg1,
							int postion, long arg3) {
						Scenicspot scenicPot = scenicPotList.get(postion);
						if(scenicPot != null){
							// Toggles membership: with selects as [a], tapping a gives [], and
							// tapping b gives [a, b].
							if(!selects.contains(scenicPot.getScenicSportId())){
								selects.add(scenicPot.getScenicSportId());
							}else{
								selects.remove(scenicPot.getScenicSportId());
							}
							// Only this row's grid is redrawn; other rows pick up the change when
							// they are next bound.
							adapter.notifyDataSetChanged();
						}
						
					}
				});
			
			}
		}

		return convertView;
	}

	private class ViewHolder {
		TextView areaTxt;
		GridView scenicGridView;
	}

}
