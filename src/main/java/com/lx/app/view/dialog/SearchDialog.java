/*
 * Shows a filter dialog with rows for age, body form, education, guide certificate and sex. Each
 * row opens a picker. The picked choice is written as a code into one SearchData object, and its
 * label goes into that row's TextView. initView reads the button texts and listeners once, inside
 * onCreate, so the setters must run before the dialog is first shown. The caller reads the result
 * through getSearchData, for example from the positive-button listener, which runs after the
 * dialog is dismissed.
 */
package com.lx.app.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lx.app.R;
import com.lx.app.util.MyLog;
import com.lx.app.util.SearchData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/**
 * 筛选对话框
 * 
 */
public class SearchDialog extends Dialog implements View.OnClickListener {

	/**
	 * Filled only by setPositiveButton and setNegativeButton. When a text is null or empty,
	 * initView hides that button.
	 */
	private CharSequence mPositiveButtonText;
	private CharSequence mNegativeButtonText;
	/**
	 * May be null. The button then only dismisses the dialog.
	 */
	private DialogInterface.OnClickListener mPositiveButtonListener;
	private DialogInterface.OnClickListener mNegativeButtonListener;

	private View mView;
	/** 取消，保存按钮重叠布局 */
	private LinearLayout mLinearOkAndCancel;
	/** 内容 */
	private View mContentView;
	private Context context;
	/**
	 * One filter object shared by every picker callback. Its fields hold codes, not labels. An
	 * empty ageStart or ageEnd means that bound has no limit.
	 */
	private SearchData data = new SearchData();

	/**
	 * The context is kept so that the child pickers and toasts can be built from click handlers.
	 */
	public SearchDialog(Context context) {
		super(context);
		this.context = context;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		// This must come before setContentView, because Android rejects window features requested
		// after content is set. The transparent background leaves only the inflated layout's own
		// background visible.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setBackgroundDrawable(new ColorDrawable(0x00000000));
		super.onCreate(savedInstanceState);
		mView = LayoutInflater.from(getContext()).inflate(
				R.layout.dialog_search, null);

		setContentView(mView);
		initView();
	}

	/**
	 * Binds the five rows to onClick, sets up the two buttons from the stored texts, then sizes
	 * the window and sets its animation.
	 */
	public void initView() {

		mView.findViewById(R.id.age_item_layout).setOnClickListener(this);
		mView.findViewById(R.id.weight_item_layout).setOnClickListener(this);
		mView.findViewById(R.id.education_item_layout).setOnClickListener(this);
		mView.findViewById(R.id.guide_item_layout).setOnClickListener(this);
		mView.findViewById(R.id.sex_item_layout).setOnClickListener(this);
		mLinearOkAndCancel = (LinearLayout) mView
				.findViewById(R.id.ll_ok_cacel);
		Button positiveBtn = (Button) mView
				.findViewById(R.id.positiveButton);
		Button negativeBtn = (Button) mView
				.findViewById(R.id.negativeButton);

		// 确定
		if (!TextUtils.isEmpty(mPositiveButtonText)) {
			positiveBtn.setVisibility(View.VISIBLE);
			positiveBtn.setText(mPositiveButtonText);
			positiveBtn.setOnClickListener(new View.OnClickListener() {
				public void onClick(View view) {
					// The dialog dismisses before notifying the listener, but data keeps every
					// pick, so the listener can still read getSearchData.
					dismiss();
					if (mPositiveButtonListener != null) {
						mPositiveButtonListener.onClick(SearchDialog.this,
								BUTTON_POSITIVE);
					}

				}
			});
		} else {
			// When only one button stays visible, that button takes the single-button background.
			// If both texts are empty, both buttons are hidden.
			positiveBtn.setVisibility(View.GONE);
			negativeBtn.setBackgroundResource(R.drawable.btn_single_selector);

		}

		// 取消
		if (!TextUtils.isEmpty(mNegativeButtonText)) {
			negativeBtn.setVisibility(View.VISIBLE);
			negativeBtn.setText(mNegativeButtonText);
			negativeBtn.setOnClickListener(new View.OnClickListener() {
				public void onClick(View view) {
					dismiss();
					if (mNegativeButtonListener != null) {
						mNegativeButtonListener.onClick(SearchDialog.this,
								BUTTON_NEGATIVE);
					}

				}
			});
		} else {
			positiveBtn.setBackgroundResource(R.drawable.btn_single_selector);
			negativeBtn.setVisibility(View.GONE);

		}

		Window w = getWindow();
		WindowManager.LayoutParams lp = w.getAttributes();
		int screenWidth = getContext().getResources().getDisplayMetrics().widthPixels;
		// The width is four fifths of the screen width; for example, 1080 px gives 864 px. The
		// height attribute is left unchanged.
		lp.width = (int) ((4.0f * screenWidth) / 5.0f);
		w.setAttributes(lp);
		w.setWindowAnimations(R.style.dialog_window_animation);

	}

	/**
	 * Same picker as the guide row in onClick. Position 0 or 1 stores code "0" or "1" in
	 * data.isHaveGuidIdCard, and the label goes into guideCertificateText.
	 */
	public void guideCertificate(View view) {
		String[] keys = new String[] { "无", "有" };
		final String[] values = new String[] { "0", "1" };
		CustomDialog.OnItemClickListener itemClickListener = new CustomDialog.OnItemClickListener() {

			@Override
			public void onItemClick(int position) {
				String size = keys[position];
				data.isHaveGuidIdCard = values[position];

				TextView guideCertificate = (TextView) findViewById(R.id.guideCertificateText);
				guideCertificate.setText(size);
			}
		};
		new CustomDialog(context, keys, itemClickListener).show();
	}

	/**
	 * Same picker as the sex row in onClick. Position 0 stores "0" and position 1 stores "1" in
	 * data.sex.
	 */
	public void sex(View view) {
		String[] keys = new String[] { "女", "男" };
		final String[] values = new String[] { "0", "1" };

		CustomDialog.OnItemClickListener itemClickListener = new CustomDialog.OnItemClickListener() {

			@Override
			public void onItemClick(int position) {

				String size = keys[position];
				data.sex = values[position];

				TextView sex = (TextView) findViewById(R.id.sexText);
				sex.setText(size);
			}
		};
		new CustomDialog(context, keys, itemClickListener).show();

	}

	/**
	 * Returns this so calls can be chained. It only takes effect if called before the first show,
	 * since the text is read in onCreate.
	 */
	public SearchDialog setPositiveButton(CharSequence text,
			DialogInterface.OnClickListener listener) {

		mPositiveButtonText = text;
		mPositiveButtonListener = listener;
		return this;
	}

	public SearchDialog setNegativeButton(CharSequence text,
			DialogInterface.OnClickListener listener) {

		mNegativeButtonText = text;
		mNegativeButtonListener = listener;
		return this;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.age_item_layout:
			AgeDialog.OnClickLocationListener itemClickListener = new AgeDialog.OnClickLocationListener() {

				@Override
				public void onClick(String ageStart, String ageEnd) {
					TextView ageTextView = (TextView) findViewById(R.id.ageText);
					// Either bound may come back as 不限, which gives four cases. With 20 and 30,
					// the data holds 20 and 30 and the row shows 20-30. With 30 and 20, the order
					// check fails: ageStart returns to its previous value, ageEnd is left
					// untouched, the text is not changed and a toast is shown.
					if (!"不限".equals(ageStart)) {
						String previousAgeStart = data.ageStart;
						data.ageStart = ageStart;
						if (!"不限".equals(ageEnd)) {
							// Here both bounds are not 不限, so each must be a numeric string;
							// parseInt throws on anything else.
							int ageStartInt = Integer.parseInt(ageStart);
							int ageEndInt = Integer.parseInt(ageEnd);
							if (ageStartInt <= ageEndInt) {
								data.ageStart = ageStart;
								data.ageEnd = ageEnd;
								ageTextView.setText(data.ageStart + "-"
										+ data.ageEnd);
							}else{
								data.ageStart = previousAgeStart;
								Toast.makeText(context, "您选择的年龄范围不正确", Toast.LENGTH_SHORT).show();
							}
						} else {
							// An empty ageEnd records an open upper bound, while ageStart keeps
							// the new value.
							data.ageEnd = "";
							ageTextView.setText(data.ageStart + "-" + "不限");
						}
					} else if (!"不限".equals(ageEnd)) {
						data.ageStart = "";
						data.ageEnd = ageEnd;
						ageTextView.setText("不限" + "-" + data.ageEnd);
					} else {
						data.ageStart = "";
						data.ageEnd = "";
						ageTextView.setText("不限");
					}
					MyLog.e("data.ageStart:"+data.ageStart+"  data.ageEnd:"+data.ageEnd);
				}
			};
			new AgeDialog(context, itemClickListener).show();
			break;
		case R.id.weight_item_layout:

			// Labels map to codes. The list order comes from HashMap key iteration, which need not
			// match insertion order. The callback turns a position back into a label through the
			// same list, then into a code through the map.
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("偏瘦", "001");
			map.put("偏胖", "002");

			Iterator<String> iterator = map.keySet().iterator();
			final List<String> Strings = new ArrayList<String>();
			while (iterator.hasNext()) {
				String key = iterator.next();
				Strings.add(key);
			}

			CustomDialog.OnItemClickListener weightItemClickListener = new CustomDialog.OnItemClickListener() {

				@Override
				public void onItemClick(int position) {
					String size = Strings.get(position);
					data.dicBodilyForm = map.get(size);

					TextView sizetextView = (TextView) findViewById(R.id.sizeText);
					sizetextView.setText(size);
				}
			};
			new CustomDialog(context, Strings, weightItemClickListener).show();
			break;
		case R.id.education_item_layout:
			// keys and values are parallel arrays: position 2 shows 高中 and stores code 003. Both
			// arrays must keep the same length and order.
			String[] keys = new String[] { "初中", "中专/职高/技校", "高中", "大专", "本科",
					"硕士", "博士", "博士后 " };
			final String[] values = new String[] { "001", "002", "003", "004",
					"005", "006", "007", "008", };

			CustomDialog.OnItemClickListener educationItemListener = new CustomDialog.OnItemClickListener() {

				@Override
				public void onItemClick(int position) {
					String size = keys[position];
					data.dicEducation = values[position];

					TextView educationTextView = (TextView) findViewById(R.id.educationText);
					educationTextView.setText(size);
				}
			};
			new CustomDialog(context, keys, educationItemListener).show();
			break;
		// Repeats guideCertificate: position 0 gives "0" and position 1 gives "1" in
		// data.isHaveGuidIdCard.
		case R.id.guide_item_layout:
			final String[] keys1 = new String[] { "无", "有" };
			final String[] values1 = new String[] { "0", "1" };

			CustomDialog.OnItemClickListener guideItemClickListener = new CustomDialog.OnItemClickListener() {

				@Override
				public void onItemClick(int position) {
					String size = keys1[position];
					data.isHaveGuidIdCard = values1[position];

					TextView educationTextView = (TextView) findViewById(R.id.guideCertificateText);
					educationTextView.setText(size);
				}
			};
			new CustomDialog(context, keys1, guideItemClickListener).show();
			break;
		// Repeats sex(): 女 gives "0" and 男 gives "1" in data.sex.
		case R.id.sex_item_layout:
			String[] keys2 = new String[] { "女", "男" };
			final String[] values2 = new String[] { "0", "1" };

			CustomDialog.OnItemClickListener sexItemClickListener = new CustomDialog.OnItemClickListener() {

				@Override
				public void onItemClick(int position) {
					String size = keys2[position];
					data.sex = values2[position];

					TextView educationTextView = (TextView) findViewById(R.id.sexText);
					educationTextView.setText(size);
				}
			};
			new CustomDialog(context, keys2, sexItemClickListener).show();
			break;
		default:
			break;
		}
		
	}
	
	/**
	 * Returns the live object, not a copy, so later picks in this dialog keep changing what the
	 * caller holds.
	 */
	public SearchData getSearchData(){
		return data;
	}

}
