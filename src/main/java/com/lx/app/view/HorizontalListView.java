/*
 * Horizontal adapter view that makes one child per adapter item, without recycling. It places the
 * children side by side from x = 0 and scrolls by moving its own scrollX between 0 and mMaxX. A
 * new adapter or a data change only raises mDataChanged, and the next measure or layout pass
 * rebuilds every child through fillViews. Touches go to a GestureDetector: drags move scrollX
 * directly, flings start the Scroller that computeScroll advances each frame, and a tap is matched
 * to the child under it in content coordinates.
 */
package com.lx.app.view;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.Scroller;

/**
 * 横向滑动的列表（如照片列表）：各行从左到右排开，手指左右滑动或甩动，点击某行回调OnItemClickListener。
 *
 */
public class HorizontalListView extends AdapterView<ListAdapter> {

	private ListAdapter mAdapter;
	/**
	 * Set by setAdapter and the observer, and cleared by fillViews. While true, the children on
	 * screen may not match the adapter.
	 */
	private boolean mDataChanged;
	/** 可滚动的最大距离 */
	private int mMaxX;
	private float mDownX;
	private final int mTouchSlop;
	private final Scroller mScroller;
	private final GestureDetector mGesture;

	/**
	 * onInvalidated is handled the same as onChanged: both only schedule a full rebuild on the
	 * next layout.
	 */
	private final DataSetObserver mDataObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			mDataChanged = true;
			requestLayout();
			invalidate();
		}

		@Override
		public void onInvalidated() {
			onChanged();
		}
	};

	public HorizontalListView(Context context) {
		this(context, null);
	}

	public HorizontalListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mScroller = new Scroller(context);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		mGesture = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e) {
				// Stops a running fling so that a touch halts the strip. Returning true is needed,
				// or the detector ignores the rest of the gesture.
				mScroller.forceFinished(true);
				return true;
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
				// distanceX is the previous x minus the current x. Dragging the finger left
				// therefore raises scrollX and brings later items into view, and clamp keeps it
				// within 0..mMaxX.
				scrollTo(clamp(getScrollX() + (int) distanceX), 0);
				return true;
			}

			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
				// The velocity is negated because a leftward fling has negative velocity but must
				// increase scrollX. The Scroller itself is bounded to 0..mMaxX.
				mScroller.fling(getScrollX(), 0, (int) -velocityX, 0, 0, mMaxX, 0, 0);
				invalidate();
				return true;
			}

			@Override
			public boolean onSingleTapUp(MotionEvent e) {
				// The tap is converted to content coordinates. For example, a tap at x = 50 with
				// scrollX 300 hits the child spanning 350. Child index equals adapter position
				// because fillViews adds children in adapter order.
				int x = (int) e.getX() + getScrollX();
				for (int i = 0; i < getChildCount(); i++) {
					View child = getChildAt(i);
					if (x >= child.getLeft() && x < child.getRight()) {
						performItemClick(child, i, mAdapter.getItemId(i));
						break;
					}
				}
				return true;
			}
		});
	}

	@Override
	public ListAdapter getAdapter() {
		return mAdapter;
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		// The old adapter's observer is removed so that its later changes no longer trigger
		// rebuilds here.
		if (mAdapter != null) {
			mAdapter.unregisterDataSetObserver(mDataObserver);
		}
		mAdapter = adapter;
		if (mAdapter != null) {
			mAdapter.registerDataSetObserver(mDataObserver);
		}
		mDataChanged = true;
		// A new adapter always starts scrolled to its first item.
		scrollTo(0, 0);
		requestLayout();
	}

	@Override
	public View getSelectedView() {
		// The view has no selection state.
		return null;
	}

	@Override
	public void setSelection(int position) {
		// Scrolls so the child's left edge sits at the view's left edge, clamped to the scroll
		// range. Positions with no child are ignored.
		if (position >= 0 && position < getChildCount()) {
			scrollTo(clamp(getChildAt(position).getLeft()), 0);
		}
	}

	/** 按适配器重建各行 */
	private void fillViews() {
		// Every child is discarded and re-created with a null convertView, so the rebuild cost
		// grows with the item count.
		removeAllViewsInLayout();
		if (mAdapter != null) {
			for (int i = 0; i < mAdapter.getCount(); i++) {
				View child = mAdapter.getView(i, null, this);
				ViewGroup.LayoutParams params = child.getLayoutParams();
				// Views without layout params default to content width and full height.
				if (params == null) {
					params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
							ViewGroup.LayoutParams.MATCH_PARENT);
				}
				// addViewInLayout with preventRequestLayout true adds the child without requesting
				// another layout pass while already inside measure or layout.
				addViewInLayout(child, -1, params, true);
			}
		}
		mDataChanged = false;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		if (mDataChanged) {
			fillViews();
		}
		int heightMode = MeasureSpec.getMode(heightMeasureSpec);
		int heightSize = MeasureSpec.getSize(heightMeasureSpec);
		// Children get this view's exact height when it has one. Otherwise they measure their
		// height unconstrained.
		int childHeightSpec = heightMode == MeasureSpec.EXACTLY
				? MeasureSpec.makeMeasureSpec(heightSize, MeasureSpec.EXACTLY)
				: MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
		int totalWidth = 0;
		int maxHeight = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			int childWidth = child.getLayoutParams().width;
			// Only a positive width in the params is fixed. WRAP_CONTENT and MATCH_PARENT are
			// negative constants, so those children measure their width freely.
			int childWidthSpec = childWidth > 0
					? MeasureSpec.makeMeasureSpec(childWidth, MeasureSpec.EXACTLY)
					: MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
			child.measure(childWidthSpec, childHeightSpec);
			totalWidth += child.getMeasuredWidth();
			maxHeight = Math.max(maxHeight, child.getMeasuredHeight());
		}
		// An exact height is used as given. AT_MOST takes the tallest child capped at the limit,
		// and an unspecified height takes the tallest child.
		int height = heightMode == MeasureSpec.EXACTLY ? heightSize
				: heightMode == MeasureSpec.AT_MOST ? Math.min(maxHeight, heightSize) : maxHeight;
		// The children's total width is reported only when the width is unconstrained. Otherwise
		// the given width is used, and any overflow is reached by scrolling.
		int width = MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED
				? totalWidth : MeasureSpec.getSize(widthMeasureSpec);
		setMeasuredDimension(width, height);
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		// Data can change between measure and layout. The children are then rebuilt and measured
		// at the final size here, so each one has a measured size before being placed.
		if (mDataChanged) {
			fillViews();
			measure(MeasureSpec.makeMeasureSpec(right - left, MeasureSpec.EXACTLY),
					MeasureSpec.makeMeasureSpec(bottom - top, MeasureSpec.EXACTLY));
		}
		int x = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			// Children are top-aligned and placed edge to edge. The running x after the loop is
			// the total content width.
			child.layout(x, 0, x + child.getMeasuredWidth(), child.getMeasuredHeight());
			x += child.getMeasuredWidth();
		}
		// For example, 900 px of children in a 360 px wide view give mMaxX 540. Content narrower
		// than the view gives 0.
		mMaxX = Math.max(0, x - (right - left));
		// Re-clamping after a rebuild keeps scrollX in range when the content has shrunk.
		scrollTo(clamp(getScrollX()), 0);
	}

	private int clamp(int x) {
		return Math.max(0, Math.min(x, mMaxX));
	}

	@Override
	public void computeScroll() {
		// Runs each frame while a fling is in progress. postInvalidate keeps frames coming until
		// the Scroller finishes.
		if (mScroller.computeScrollOffset()) {
			scrollTo(clamp(mScroller.getCurrX()), 0);
			postInvalidate();
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// The down event is recorded and fed to the detector here, because later events reach
		// onTouchEvent only after interception. A horizontal move past the touch slop takes the
		// gesture from the child and from the parent.
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mDownX = ev.getX();
			mGesture.onTouchEvent(ev);
			break;
		case MotionEvent.ACTION_MOVE:
			// 横向滑动交给自己处理
			if (Math.abs(ev.getX() - mDownX) > mTouchSlop) {
				getParent().requestDisallowInterceptTouchEvent(true);
				return true;
			}
			break;
		}
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Applies the same slop check when events arrive directly, for example when no child
		// consumed the down event.
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			mDownX = event.getX();
		} else if (event.getAction() == MotionEvent.ACTION_MOVE
				&& Math.abs(event.getX() - mDownX) > mTouchSlop) {
			getParent().requestDisallowInterceptTouchEvent(true);
		}
		return mGesture.onTouchEvent(event) || super.onTouchEvent(event);
	}
}
