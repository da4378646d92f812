/*
 * Binds Scenicspot records into scenic rows. Each row shows a background picture, the spot's name,
 * its description and a "wants to go" count. The picture path on each record is relative; it is
 * appended to a fixed server prefix and loaded through a FinalBitmap instance owned by the
 * adapter, with default_guide shown while loading and on failure. Rows are recycled through a tag
 * holding their looked-up views. A null entry is returned without rebinding.
 */
package com.lx.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lx.app.R;
import com.lx.app.model.Scenicspot;

import java.util.List;

import net.tsz.afinal.FinalBitmap;

public class ScenicAdapter extends BaseAdapter {
	/** 上下文 */
	private Context context;
	/** 资源列表 */
	private List<Scenicspot> scenicList;
	/** 布局转换器 */
	private LayoutInflater inflater;
	/**
	 * Downloads and caches background pictures for the rows of this adapter.
	 */
	private FinalBitmap fb;
	
	
	public ScenicAdapter(Context context, List<Scenicspot> list) {
		this.context = context;
		// Only the reference is kept, so changes to the caller's list appear on the next redraw.
		this.scenicList = list;
		fb =FinalBitmap.create(context);
		fb.configLoadfailImage(R.drawable.default_guide);
		fb.configLoadingImage(R.drawable.default_guide);
        
        inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return scenicList.size();
	}

	@Override
	public Object getItem(int postion) {
		return scenicList.get(postion);
	}

	@Override
	public long getItemId(int postion) {
		return postion;
	}

	@Override
	public View getView(int postion, View convertView, ViewGroup parent) {
		ViewHolder holder;
        // A recycled row brings its holder in its tag; only new rows are inflated and looked up.
        if (convertView != null) {
            holder = (ViewHolder) convertView.getTag();
        } else {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.item_scenic, null);
            holder.imageViewBg=(ImageView) convertView.findViewById(R.id.scenic_index_bg_imageview);
            holder.nameTxt=(TextView) convertView.findViewById(R.id.scenic_name_txt);
            holder.detailTxt=(TextView) convertView.findViewById(R.id.scenic_detail_txt);
            holder.numberTxt=(TextView) convertView.findViewById(R.id.number_txt);
            convertView.setTag(holder);
        }
        Scenicspot scenic = scenicList.get(postion);
        // A null entry keeps whatever text and image the recycled row last showed.
        if(scenic!=null){
        	// Full URL is the fixed server prefix followed by the spot's relative picture path.
        	fb.display(holder.imageViewBg, "http://203.0.113.10:8080/lx"+scenic.getPicPath());
        	holder.nameTxt.setText(scenic.getName());
            holder.detailTxt.setText(scenic.getDescription());
            // Appends the count to the suffix, e.g. 12 shows as "12人想去".
            holder.numberTxt.setText(scenic.getWantGoNum()+"人想去");
        }
		return convertView;
	}

	private class ViewHolder {
		/** 景点图片 */
		public ImageView imageViewBg;
        public TextView nameTxt;//景点名称
        public TextView detailTxt;//景点详情
        public TextView numberTxt;//景点人数
    	
	}
}
