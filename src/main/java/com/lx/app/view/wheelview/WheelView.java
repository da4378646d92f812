/*
 * Vertical picker drawn on the canvas. currentItem sits in the middle band, and scrollingOffset
 * shifts every row up by a remainder smaller than one item height. Drags, flings and the justify
 * animation all feed pixel deltas to doScroll, which turns whole item heights into changes of
 * currentItem and keeps the remainder. Once the finger is up and the Scroller is idle, justify
 * animates the remainder to 0 or to a neighbouring item. When that animation ends, computeScroll
 * calls finishScrolling.
 */
package com.lx.app.view.wheelview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Scroller;

/**
 * 滚轮选择器：上下拖动或甩动选择一项，停下时对齐到中间一项（当前项）。
 *
 */
public class WheelView extends View {

	/** 可见的项数 */
	private static final int VISIBLE_ITEMS = 5;
	/** 对齐动画时长 */
	private static final int JUSTIFY_DURATION = 300;

	/** 文字大小(像素)，调用方按屏幕宽度设置 */
	public int TEXT_SIZE = 30;

	private WheelAdapter adapter;
	private int currentItem;
	private boolean isCyclic;

	/** 当前项相对中间位置向上移动的像素 */
	private int scrollingOffset;
	private boolean isScrolling;
	private boolean isTouching;
	private boolean isJustifying;
	/**
	 * The Scroller reports absolute y starting from 0, so the previous y is kept to derive
	 * per-frame deltas.
	 */
	private int lastScrollY;

	private final Scroller scroller;
	private final GestureDetector gestureDetector;
	private final Paint itemPaint;
	private final Paint valuePaint;
	private final Paint linePaint;

	public WheelView(Context context) {
		this(context, null);
	}

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		scroller = new Scroller(context);
		gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e) {
				// A touch stops any fling or justify animation in progress.
				scroller.forceFinished(true);
				isJustifying = false;
				return true;
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
				startScrolling();
				// distanceY is positive when the finger moves up, which increases the offset and
				// moves toward later items.
				doScroll((int) distanceY);
				return true;
			}

			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
				startScrolling();
				// The fling starts from y 0 with nearly unbounded limits, so doScroll decides
				// where the wheel stops. The velocity is negated so an upward fling gives positive
				// deltas.
				lastScrollY = 0;
				scroller.fling(0, 0, 0, (int) -velocityY, 0, 0, -Integer.MAX_VALUE / 2, Integer.MAX_VALUE / 2);
				invalidate();
				return true;
			}
		});
		itemPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		itemPaint.setColor(Color.GRAY);
		itemPaint.setTextAlign(Paint.Align.CENTER);
		valuePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		valuePaint.setColor(Color.BLACK);
		valuePaint.setTextAlign(Paint.Align.CENTER);
		linePaint = new Paint();
		linePaint.setColor(Color.LTGRAY);
		linePaint.setStrokeWidth(2);
	}

	public void setAdapter(WheelAdapter adapter) {
		this.adapter = adapter;
		// The offset is cleared, but currentItem is kept and may point past the new adapter's
		// items.
		scrollingOffset = 0;
		requestLayout();
		invalidate();
	}

	/** 首尾相接循环滚动 */
	public void setCyclic(boolean isCyclic) {
		this.isCyclic = isCyclic;
		invalidate();
	}

	public int getCurrentItem() {
		return currentItem;
	}

	public void setCurrentItem(int index) {
		if (adapter == null || adapter.getItemsCount() == 0) {
			return;
		}
		int count = adapter.getItemsCount();
		if (isCyclic) {
			// Cyclic indices wrap. For example, -1 with 5 items gives 4, and 7 gives 2.
			index = ((index % count) + count) % count;
		} else if (index < 0 || index >= count) {
			return;
		}
		scrollingOffset = 0;
		currentItem = index;
		invalidate();
	}

	private int getItemHeight() {
		// Item height is twice the text size. TEXT_SIZE 30 gives 60 px rows and a 300 px high
		// wheel.
		return TEXT_SIZE * 2;
	}

	private void startScrolling() {
		isScrolling = true;
	}

	private void finishScrolling() {
		isJustifying = false;
		scrollingOffset = 0;
		isScrolling = false;
		invalidate();
	}

	/**
	 * 滚动delta像素（正数向后面的项），每满一项高度当前项换一项；不循环时到头为止
	 */
	private void doScroll(int delta) {
		if (adapter == null || adapter.getItemsCount() == 0) {
			return;
		}
		int count = adapter.getItemsCount();
		int itemHeight = getItemHeight();
		scrollingOffset += delta;
		// Integer division truncates toward zero. With 60 px rows, offset 130 gives 2 steps and
		// rest 10, and offset -70 gives -1 step and rest -10.
		int steps = scrollingOffset / itemHeight;
		int pos = currentItem + steps;
		if (!isCyclic) {
			pos = Math.max(0, Math.min(pos, count - 1));
			// After clamping the position to the ends, steps is recomputed so the rest keeps
			// whatever could not be applied.
			steps = pos - currentItem;
		}
		int rest = scrollingOffset - steps * itemHeight;
		if (!isCyclic) {
			// At either end, the edge item can be dragged at most half a row past the centre.
			if (pos == 0 && rest < 0) {
				rest = Math.max(rest, -itemHeight / 2);
			} else if (pos == count - 1 && rest > 0) {
				rest = Math.min(rest, itemHeight / 2);
			}
		}
		if (steps != 0) {
			// setCurrentItem resets scrollingOffset to 0, so the remainder is assigned after it.
			setCurrentItem(pos);
		}
		scrollingOffset = rest;
		invalidate();
	}

	/** 停下后对齐到最近的一项 */
	private void justify() {
		int itemHeight = getItemHeight();
		int count = adapter == null ? 0 : adapter.getItemsCount();
		boolean canNext = isCyclic || currentItem < count - 1;
		boolean canPrev = isCyclic || currentItem > 0;
		int target;
		// More than half a row goes on to the neighbour. With 60 px rows, offset 40 gives target
		// 20, which lands exactly on the next item. Otherwise the offset is undone.
		if (scrollingOffset > itemHeight / 2 && canNext) {
			target = itemHeight - scrollingOffset;
		} else if (scrollingOffset < -itemHeight / 2 && canPrev) {
			target = -itemHeight - scrollingOffset;
		} else {
			target = -scrollingOffset;
		}
		if (target == 0) {
			finishScrolling();
			return;
		}
		isJustifying = true;
		lastScrollY = 0;
		// The animation starts from y 0 and lastScrollY is reset, so computeScroll passes only the
		// increments to doScroll.
		scroller.startScroll(0, 0, 0, target, JUSTIFY_DURATION);
		invalidate();
	}

	@Override
	public void computeScroll() {
		if (scroller.computeScrollOffset()) {
			int y = scroller.getCurrY();
			int delta = y - lastScrollY;
			lastScrollY = y;
			if (delta != 0) {
				doScroll(delta);
			}
			postInvalidate();
		} else if (isScrolling && !isTouching) {
			if (isJustifying) {
				finishScrolling();
			} else {
				justify();
			}
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Without an adapter, events are consumed and ignored.
		if (adapter == null) {
			return true;
		}
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			isTouching = true;
			// Stops a scrolling parent from taking the vertical drag.
			getParent().requestDisallowInterceptTouchEvent(true);
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			isTouching = false;
			break;
		}
		gestureDetector.onTouchEvent(event);
		// A release after a plain drag justifies at once. After a fling, computeScroll justifies
		// when the fling ends.
		if (!isTouching && isScrolling && scroller.isFinished()) {
			justify();
		}
		return true;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int maxLength = adapter == null ? -1 : adapter.getMaximumLength();
		// Width is the maximum length times the text size. Without a positive length, it is 4
		// times the text size.
		int desiredWidth = maxLength > 0 ? maxLength * TEXT_SIZE : TEXT_SIZE * 4;
		int desiredHeight = getItemHeight() * VISIBLE_ITEMS;
		setMeasuredDimension(resolveSize(desiredWidth, widthMeasureSpec),
				resolveSize(desiredHeight, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (adapter == null || adapter.getItemsCount() == 0) {
			return;
		}
		int count = adapter.getItemsCount();
		int itemHeight = getItemHeight();
		int width = getWidth();
		int centerY = getHeight() / 2;
		// The two lines bracket the centre row.
		canvas.drawLine(0, centerY - itemHeight / 2, width, centerY - itemHeight / 2, linePaint);
		canvas.drawLine(0, centerY + itemHeight / 2, width, centerY + itemHeight / 2, linePaint);

		itemPaint.setTextSize(TEXT_SIZE * 0.85f);
		valuePaint.setTextSize(TEXT_SIZE);
		// half is 3, so seven rows are drawn: one beyond each visible edge, so rows sliding in are
		// already painted.
		int half = VISIBLE_ITEMS / 2 + 1;
		for (int i = -half; i <= half; i++) {
			int index = currentItem + i;
			if (isCyclic) {
				index = ((index % count) + count) % count;
			} else if (index < 0 || index >= count) {
				continue;
			}
			String text = adapter.getItem(index);
			if (text == null) {
				continue;
			}
			Paint paint = i == 0 ? valuePaint : itemPaint;
			// Each row's centre moves up by the offset. Subtracting the mean of ascent (negative)
			// and descent centres the text vertically on that point.
			float y = centerY + i * itemHeight - scrollingOffset;
			float baseline = y - (paint.ascent() + paint.descent()) / 2;
			canvas.drawText(text, width / 2f, baseline, paint);
		}
	}
}
