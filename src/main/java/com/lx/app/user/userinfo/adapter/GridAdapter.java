/*
 * Shows the images picked for a post from the static Bimp lists: drr holds file paths, and bmp
 * holds the decoded thumbnails at matching indexes. update decodes any paths not yet in bmp on the
 * main thread and then redraws. getView draws cell i from bmp and the extra cell after them as the
 * add button.
 */
package com.lx.app.user.userinfo.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.lx.app.R;
import com.lx.app.util.Bimp;

/**
 * 发表说说的图片九宫格：先是 Bimp.bmp 里已选的图片，最后一格（下标 Bimp.bmp.size()）是添加按钮。
 */
public class GridAdapter extends BaseAdapter {

	/** 缩略图的最长边（像素） */
	private static final int THUMB_SIZE = 200;

	private Context context;
	private LayoutInflater mInflater;
	/**
	 * Bound to the main looper, so update may be called from any thread while decoding and
	 * notifyDataSetChanged run on the UI thread.
	 */
	private Handler handler = new Handler(Looper.getMainLooper());

	public GridAdapter(Context context) {
		this.context = context;
		mInflater = LayoutInflater.from(context);
	}

	/**
	 * 把 Bimp.drr 里还没有缩略图的路径解码进 Bimp.bmp，然后刷新九宫格。
	 * 放到主线程队列里执行，这样在同一轮回到界面时 onActivityResult 新加入的路径也会被显示。
	 */
	public void update() {
		handler.post(new Runnable() {
			@Override
			public void run() {
				// bmp.size() is always the index of the next undecoded path. Removing a failed
				// path shifts the next one into that index, so the loop ends when the sizes match.
				// For example, with 3 paths and 1 bitmap, drr[1] is decoded; if it fails, it is
				// dropped and the former drr[2] is tried at index 1.
				while (Bimp.bmp.size() < Bimp.drr.size()) {
					Bitmap bitmap = decodeThumbnail(Bimp.drr.get(Bimp.bmp.size()));
					if (bitmap == null) {
						// 解不出图片的路径去掉，保持 drr 与 bmp 一一对应
						Bimp.drr.remove(Bimp.bmp.size());
					} else {
						Bimp.bmp.add(bitmap);
					}
				}
				notifyDataSetChanged();
			}
		});
	}

	/**
	 * Decodes in two passes: first the bounds only, then the pixels with the largest power-of-two
	 * sample that keeps both sides at least THUMB_SIZE. For example, a 1600x1200 image halves to
	 * 800x600 and then 400x300, both of which pass, while 200x150 fails; the sample is therefore 4
	 * and the thumbnail is 400x300. If the file cannot be decoded, the second call returns null.
	 */
	private Bitmap decodeThumbnail(String path) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		int sample = 1;
		while (options.outWidth / (sample * 2) >= THUMB_SIZE && options.outHeight / (sample * 2) >= THUMB_SIZE) {
			sample *= 2;
		}
		options.inJustDecodeBounds = false;
		options.inSampleSize = sample;
		return BitmapFactory.decodeFile(path, options);
	}

	@Override
	public int getCount() {
		// Adds one extra cell for the add button, so an empty selection still shows one cell.
		return Bimp.bmp.size() + 1;
	}

	@Override
	public Object getItem(int position) {
		// The add cell has no item, so it returns null.
		return position < Bimp.bmp.size() ? Bimp.bmp.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.item_published_grida, null);
			holder.image = (ImageView) convertView.findViewById(R.id.item_grida_image);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		if (position == Bimp.bmp.size()) {
			// 最后一格：添加图片
			holder.image.setImageResource(R.drawable.add_pic);
		} else {
			holder.image.setImageBitmap(Bimp.bmp.get(position));
		}
		return convertView;
	}

	private class ViewHolder {
		ImageView image;
	}
}
