/*
 * A small AlertDialog that lists area names. The caller supplies the names and a listener, and the
 * dialog reports only the position of the tapped item. The caller must map that position back to
 * its own list of provinces, cities or districts.
 */
package com.lx.app.util.area;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.lx.app.R;

import java.util.List;

/**
 * 地区选择对话框：列出省、市或区县的名称，点击一项后关闭对话框，并把该项在列表中的位置回调给监听器。
 *
 */
public class AreaSelctorDialog extends AlertDialog {

	private Context mContext;
	private List<String> mAreas;
	private OnItemClickListener mListener;

	public AreaSelctorDialog(Context context, List<String> areas, OnItemClickListener listener) {
		super(context);
		mContext = context;
		mAreas = areas;
		mListener = listener;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.area_dialog);
		setCanceledOnTouchOutside(true);

		// The width is set after setContentView and converted from dp using the display density.
		// For example, 250 dp on a screen of density 2 becomes 500 px.
		Window window = getWindow();
		WindowManager.LayoutParams attr = window.getAttributes();
		float density = mContext.getResources().getDisplayMetrics().density;
		// 宽度固定为250dp
		attr.width = (int) (250f * density);
		window.setAttributes(attr);

		ListView listView = (ListView) findViewById(R.id.listView1);
		listView.setAdapter(new ArrayAdapter<String>(mContext, R.layout.area_selector_item,
				R.id.textView1, mAreas));
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The dialog closes before the callback, so a listener that opens the next level's
				// dialog does so after this one is gone.
				dismiss();
				mListener.onItemClick(position);
			}
		});
	}

	/**
	 * position is an index into the areas list given to the constructor, counting from 0.
	 */
	public interface OnItemClickListener {
		public void onItemClick(int position);
	}
}
