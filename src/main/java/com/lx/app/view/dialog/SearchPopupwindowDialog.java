/*
 * Shows a drop-down popup with three sex buttons. A click stores a code in sex and closes the
 * popup, and the owner reads the choice later through getSex. Until a button is clicked, getSex
 * returns null.
 */
package com.lx.app.view.dialog;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.PopupWindow;

import com.lx.app.R;

/**
 * 筛选对话框
 * 
 */
public class SearchPopupwindowDialog extends PopupWindow implements
		View.OnClickListener {

	/** 内容 */
	private View contentView;
	/** 性别选择 */
	private Button boyBtn, womenBtn, allBtn;
	/** 性别 1:男，0女 */
	private String sex;

	public SearchPopupwindowDialog(Activity activity) {

		LayoutInflater inflater = (LayoutInflater) activity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		contentView = inflater.inflate(R.layout.search_popup_dialog, null);

		setContentView(contentView);
		setWidth(ViewGroup.LayoutParams.MATCH_PARENT);

		// The height is a fixed 200 pixels, because setHeight takes pixels, while the width fills
		// the parent.
		setHeight(200);
		// Focusable and outside-touchable, together with the background set below, let a touch
		// outside the popup close it.
		setFocusable(true);
		setOutsideTouchable(true);
		update();
		ColorDrawable dw = new ColorDrawable(0x00000000);
		setBackgroundDrawable(dw);

		setAnimationStyle(R.style.AnimationPreview);

		boyBtn = (Button) contentView.findViewById(R.id.boy_btn);
		boyBtn.setOnClickListener(this);
		womenBtn = (Button) contentView.findViewById(R.id.women_btn);
		womenBtn.setOnClickListener(this);
		allBtn = (Button) contentView.findViewById(R.id.all_btn);
		allBtn.setOnClickListener(this);

	}

	/**
	 * Toggles the popup: when it is hidden, it drops down below parent; otherwise it closes. The x
	 * offset halves the layout-param width, not the measured width, so MATCH_PARENT (-1) gives 0
	 * and 300 px gives 150.
	 */
	public void showPopupWindow(View parent) {
		if (!this.isShowing()) {
			// 以下拉方式显示popupwindow
			this.showAsDropDown(parent, parent.getLayoutParams().width / 2, 0);
		} else {
			this.dismiss();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.boy_btn:
			sex = "1";
			dismiss();
			break;
		case R.id.women_btn:
			sex = "0";
			dismiss();
			break;
		case R.id.all_btn:
			// "2" marks the all button, next to 1 and 0 for the two sexes.
			sex = "2";
			dismiss();
			break;

		default:
			break;
		}
	}
	
	public String getSex(){
		return sex;
	}
}
