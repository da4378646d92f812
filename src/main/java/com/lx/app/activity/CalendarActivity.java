/*
 * Lets the user pick a set of dates from a month grid and returns them sorted. Every date is
 * handled as a string in PATTERN, so membership in the selection, the not-before-today check and
 * the sort all work by plain string comparison. month holds the first day of the shown month; the
 * arrow buttons shift it and showMonth redraws the title and grid. DayAdapter derives every cell
 * from month, today and dateList on each draw. Tapping a cell toggles it in dateList, and the
 * confirm button sorts the list and returns it.
 */
package com.lx.app.activity;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.TextView;

import com.lx.app.R;
import com.lx.app.util.DateUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;

/**
 * 选择预约日期：按月显示日历，点一天选中，再点取消，今天以前的日期不能选。
 * 传入 "dateList"（已选日期，yyyy-MM-dd），按确定后以 RESULT_OK 返回 "listStr"：
 * 全部已选日期从早到晚排好，第一天就是出发日期。
 */
public class CalendarActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * A zero-padded, fixed-width format, which is what makes string order equal date order.
	 */
	private static final String PATTERN = "yyyy-MM-dd";

	private TextView monthTxt;
	private GridView calendarGridView;
	private DayAdapter adapter;

	/** 当前显示的月份（该月1号） */
	private Calendar month;
	/** 今天，早于它的日期不能选 */
	private String today;
	/** 已选日期 */
	private ArrayList<String> dateList = new ArrayList<String>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_calendar);

		// If the extra is missing, the selection starts empty.
		ArrayList<String> list = getIntent().getStringArrayListExtra("dateList");
		if (list != null) {
			dateList.addAll(list);
		}
		today = DateUtils.getDate(new Date(), PATTERN);
		month = Calendar.getInstance();
		// blankCount and getItem assume month is the first of its month, and the later add(MONTH,
		// ±1) calls keep the day at 1.
		month.set(Calendar.DAY_OF_MONTH, 1);

		monthTxt = (TextView) findViewById(R.id.popupwindow_calendar_month);
		findViewById(R.id.popupwindow_calendar_last_month).setOnClickListener(this);
		findViewById(R.id.popupwindow_calendar_next_month).setOnClickListener(this);
		findViewById(R.id.popupwindow_calendar_bt_enter).setOnClickListener(this);

		calendarGridView = (GridView) findViewById(R.id.popupwindow_calendar);
		adapter = new DayAdapter();
		calendarGridView.setAdapter(adapter);
		calendarGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				String date = adapter.getItem(position);
				// 空白格和今天以前的日期不能选
				if (date == null || date.compareTo(today) < 0) {
					return;
				}
				// Past dates return before this toggle. A past date that came in through dateList
				// therefore stays in the list and is still drawn as selected.
				if (dateList.contains(date)) {
					dateList.remove(date);
				} else {
					dateList.add(date);
				}
				adapter.notifyDataSetChanged();
			}
		});
		showMonth();
	}

	private void showMonth() {
		monthTxt.setText(month.get(Calendar.YEAR) + "年" + (month.get(Calendar.MONTH) + 1) + "月");
		// Cell count and blank count change with the month, so the whole grid is rebuilt from
		// month.
		adapter.notifyDataSetChanged();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.popupwindow_calendar_last_month:
			month.add(Calendar.MONTH, -1);
			showMonth();
			break;
		case R.id.popupwindow_calendar_next_month:
			month.add(Calendar.MONTH, 1);
			showMonth();
			break;
		case R.id.popupwindow_calendar_bt_enter:
			// yyyy-MM-dd 按字符串排序就是按日期排序
			Collections.sort(dateList);
			Intent data = new Intent();
			data.putStringArrayListExtra("listStr", dateList);
			setResult(RESULT_OK, data);
			finish();
			break;
		}
	}

	/**
	 * 一个月的日期格子：先是1号之前的空白格（周日为一周第一天），然后每天一格。
	 */
	private class DayAdapter extends BaseAdapter {

		/** 1号前面的空白格数 */
		private int blankCount() {
			// DAY_OF_WEEK runs from SUNDAY = 1 to SATURDAY = 7. A month starting on a Wednesday
			// (4) gets 3 blanks; one starting on a Sunday gets none.
			return month.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY;
		}

		@Override
		public int getCount() {
			// For example, 3 blanks plus a 30-day month gives 33 cells, so the last row may be
			// partly filled.
			return blankCount() + month.getActualMaximum(Calendar.DAY_OF_MONTH);
		}

		/** 该格的日期（yyyy-MM-dd），空白格为 null */
		@Override
		public String getItem(int position) {
			// With 3 blanks, position 3 gives day 1, and positions 0–2 give a day of 0 or less,
			// which makes them blank cells.
			int day = position - blankCount() + 1;
			if (day < 1) {
				return null;
			}
			// The clone lets the day be set without moving the shown month.
			Calendar c = (Calendar) month.clone();
			c.set(Calendar.DAY_OF_MONTH, day);
			return DateUtils.getDate(c.getTime(), PATTERN);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			TextView dayTxt = (TextView) convertView;
			if (dayTxt == null) {
				dayTxt = new TextView(context);
				dayTxt.setGravity(Gravity.CENTER);
				// 44 dp converted to pixels for the cell height.
				int height = (int) (44 * getResources().getDisplayMetrics().density);
				dayTxt.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
			}
			String date = getItem(position);
			if (date == null) {
				dayTxt.setText("");
				dayTxt.setBackgroundColor(Color.TRANSPARENT);
				return dayTxt;
			}
			// The same day number that getItem computes, shown as plain text.
			dayTxt.setText(String.valueOf(position - blankCount() + 1));
			dayTxt.setTypeface(null, date.equals(today) ? Typeface.BOLD : Typeface.NORMAL);
			// Selected is checked first, so a selected date keeps the highlight even if it is
			// before today.
			if (dateList.contains(date)) {// 已选
				dayTxt.setTextColor(Color.WHITE);
				dayTxt.setBackgroundColor(Color.rgb(0xFF, 0x88, 0x00));
			} else if (date.compareTo(today) < 0) {// 已过去，不能选
				dayTxt.setTextColor(Color.rgb(0xBB, 0xBB, 0xBB));
				dayTxt.setBackgroundColor(Color.TRANSPARENT);
			} else {
				dayTxt.setTextColor(Color.rgb(0x33, 0x33, 0x33));
				dayTxt.setBackgroundColor(Color.TRANSPARENT);
			}
			return dayTxt;
		}
	}
}
