/*
 * Multi-select image picker over the device media store. loadPhotos fills photoList once, newest
 * first, before the grid is built. The grid shows each path through FinalBitmap along with a check
 * icon. A tap toggles that Item in selectedList, which keeps tap order, then refreshes the count
 * label and the grid. The finish button returns selectedList.
 */
package com.lx.app.activity.photo;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.lx.app.R;
import com.lx.app.activity.BaseActivity;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalBitmap;

/**
 * 从手机相册多选图片：列出媒体库里的全部图片（最新的在前），点一张选中，再点取消。
 * 按完成后以 RESULT_OK 返回 "fileNames"：按选择顺序排列的 Item 列表；按取消则不返回结果。
 */
public class PhotoAlbumActivity extends BaseActivity implements View.OnClickListener {

	private List<Item> photoList = new ArrayList<Item>();
	private ArrayList<Item> selectedList = new ArrayList<Item>();
	private TextView chooseNumTxt;
	private PhotoAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.list_album);
		// Must run before the adapter is set, so the grid sees the full list.
		loadPhotos();

		chooseNumTxt = (TextView) findViewById(R.id.photo_album_chooseNum);
		findViewById(R.id.cancelBtn).setOnClickListener(this);
		findViewById(R.id.finishBtn).setOnClickListener(this);

		GridView gridView = (GridView) findViewById(R.id.album_gridview);
		adapter = new PhotoAdapter();
		gridView.setAdapter(adapter);
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Item item = photoList.get(position);
				// Item has no equals override, so contains and remove compare references. This
				// works because taps always pass the same objects held in photoList.
				if (selectedList.contains(item)) {
					selectedList.remove(item);
				} else {
					selectedList.add(item);
				}
				showChooseNum();
				adapter.notifyDataSetChanged();
			}
		});
		showChooseNum();
	}

	/**
	 * 从媒体库读出全部图片
	 */
	private void loadPhotos() {
		// This column order fixes the indexes 0 and 1 read below.
		String[] columns = {MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA};
		Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				columns, null, null, MediaStore.Images.Media.DATE_ADDED + " DESC");
		// A null cursor leaves the grid empty.
		if (cursor == null) {
			return;
		}
		while (cursor.moveToNext()) {
			photoList.add(new Item(cursor.getInt(0), cursor.getString(1)));
		}
		cursor.close();
	}

	private void showChooseNum() {
		chooseNumTxt.setText("已选择" + selectedList.size() + "张");
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.cancelBtn:
			// No result is set, so the caller receives RESULT_CANCELED with no data.
			finish();
			break;
		case R.id.finishBtn:
			Intent data = new Intent();
			// Item is Parcelable, so the whole list fits in the extra; it stays in tap order.
			data.putParcelableArrayListExtra("fileNames", selectedList);
			setResult(RESULT_OK, data);
			finish();
			break;
		}
	}

	private class PhotoAdapter extends BaseAdapter {

		private FinalBitmap fb;

		PhotoAdapter() {
			// One FinalBitmap per adapter, showing the placeholder while loading and on failure.
			fb = FinalBitmap.create(context);
			fb.configLoadingImage(R.drawable.empty_photo);
			fb.configLoadfailImage(R.drawable.empty_photo);
		}

		@Override
		public int getCount() {
			return photoList.size();
		}

		@Override
		public Object getItem(int position) {
			return photoList.get(position);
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
				convertView = LayoutInflater.from(context).inflate(R.layout.list_album_gridview_item, null);
				holder.photoImg = (ImageView) convertView.findViewById(R.id.photo_img_view);
				holder.selectImg = (ImageView) convertView.findViewById(R.id.photo_select);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			Item item = photoList.get(position);
			// A local file path is passed straight to FinalBitmap.
			fb.display(holder.photoImg, item.getPhotoPath());
			holder.selectImg.setImageResource(selectedList.contains(item)
					? R.drawable.image_selected_icon : R.drawable.image_unselected_icon);
			return convertView;
		}
	}

	private class ViewHolder {
		ImageView photoImg;
		ImageView selectImg;
	}
}
