/*
 * ListView whose first header is a collapsible pull area and whose footer is a load-more bar, with
 * paging state kept in fields. A refresh starts from the posted automatic refresh, from a pull
 * released past the threshold, or from reset(). Load-more starts when the footer row scrolls into
 * view or when the footer is tapped. Each start moves the page number before calling the listener.
 * update() then ends the state, rolls the page back on failure, and picks the footer text.
 * mPendingRefreshes makes update ignore replies to first-page requests that have been superseded.
 */
package com.lx.app.view.listview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lx.app.R;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 分页列表：下拉刷新、滑到底部加载更多。
 * <p>
 * 页码由列表决定：刷新时回到第1页，加载更多时翻到下一页，监听器在onRefresh/onLoadMore里用
 * getCurrentPage()取页码去请求。请求结束后调用update(成功与否)结束加载状态，成功前先用
 * setPageCount设置总页数，列表据此判断是否还有下一页；从不设置总页数的列表，上一次加载带来了新行
 * 就还有下一页。isRefreshing()为true表示本次数据应替换原列表。
 * <p>
 * 设置监听器后，列表显示时自动刷新第1页；调用方已经用reset()开始加载的除外。自动刷新还没回来时
 * 调用方又用reset()请求第1页的，两次回复都替换原列表。
 * 下拉刷新的头部是列表的第一个头布局，算在getHeaderViewsCount()里。
 */
public class XListView extends ListView implements AbsListView.OnScrollListener {

	/** 下拉超过这个高度(dp)松开即刷新 */
	private static final int PULL_REFRESH_DP = 60;
	/** 手指移动距离与头部拉伸高度的比 */
	private static final float OFFSET_RADIO = 1.8f;

	private IXListViewListener mListViewListener;

	private View mHeaderContent;
	private TextView mHeaderHintTxt;
	private TextView mHeaderTimeTxt;
	private ProgressBar mHeaderProgressBar;
	private View mFooterContent;
	private TextView mFooterHintTxt;
	private ProgressBar mFooterProgressBar;

	private int mPullRefreshHeight;
	/**
	 * -1 means no previous y. It is set back to -1 on release so the next move measures from its
	 * own position.
	 */
	private float mLastY = -1;

	private int mCurrentPage = 1;
	private int mPageCount;
	/** 调用方设置过总页数 */
	private boolean mPageCountKnown;
	/** 本次加载开始时的数据行数（刷新为0） */
	private int mRowsBeforeLoad;
	/** 上一次成功的加载带来了新行 */
	private boolean mLastLoadAddedRows;
	private boolean mRefreshing;
	/** 还没回来的第1页请求数 */
	private int mPendingRefreshes;
	private boolean mLoadingMore;
	/** 已开始过加载（自动刷新、下拉刷新或reset） */
	private boolean mStarted;
	/** 本次刷新开始前的页码，刷新失败时恢复 */
	private int mPageBeforeRefresh = 1;
	/** 上次加载更多失败：不再自动加载，等用户滑动或点底部重试 */
	private boolean mLoadMoreFailed;

	/**
	 * The posted task checks the conditions again when it runs, because a refresh or another load
	 * may have started since onScroll posted it. Repeated posts start at most one load, since
	 * mLoadingMore blocks the rest.
	 */
	private final Runnable mLoadMoreTask = new Runnable() {
		@Override
		public void run() {
			if (!mLoadMoreFailed && canLoadMore()) {
				startLoadMore();
			}
		}
	};

	public XListView(Context context) {
		super(context);
		initView(context);
	}

	public XListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	public XListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView(context);
	}

	private void initView(Context context) {
		// Converts the 60 dp threshold to pixels. For example, density 3 gives 180 px.
		mPullRefreshHeight = (int) (PULL_REFRESH_DP * context.getResources().getDisplayMetrics().density);
		LayoutInflater inflater = LayoutInflater.from(context);

		View header = inflater.inflate(R.layout.xlistview_header, this, false);
		mHeaderContent = header.findViewById(R.id.xlistview_header_content);
		mHeaderHintTxt = (TextView) header.findViewById(R.id.xlistview_header_hint_textview);
		mHeaderTimeTxt = (TextView) header.findViewById(R.id.xlistview_header_time);
		mHeaderProgressBar = (ProgressBar) header.findViewById(R.id.xlistview_header_progressbar);
		// The header content starts with height 0. The header row is added as not selectable, so
		// it never reports item clicks.
		setHeaderHeight(0);
		addHeaderView(header, null, false);

		View footer = inflater.inflate(R.layout.xlistview_footer, this, false);
		mFooterContent = footer.findViewById(R.id.xlistview_footer_content);
		mFooterHintTxt = (TextView) footer.findViewById(R.id.xlistview_footer_hint_textview);
		mFooterProgressBar = (ProgressBar) footer.findViewById(R.id.xlistview_footer_progressbar);
		// Tapping the footer clears the failed flag, which allows a retry even right after a
		// failure.
		mFooterContent.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mLoadMoreFailed = false;
				if (canLoadMore()) {
					startLoadMore();
				}
			}
		});
		// The footer stays hidden until the first update() decides what it should show.
		mFooterContent.setVisibility(View.GONE);
		addFooterView(footer, null, false);

		// The list listens to its own scroll events to detect reaching the bottom.
		super.setOnScrollListener(this);
	}

	/**
	 * 设置刷新/加载更多的监听器；列表显示后自动刷新第1页
	 */
	public void setXListViewListener(IXListViewListener l) {
		mListViewListener = l;
		// Posting defers the automatic refresh until after the current message. A reset() made
		// before then sets mStarted and stops it from running.
		post(new Runnable() {
			@Override
			public void run() {
				if (!mStarted && mListViewListener != null) {
					startRefresh();
				}
			}
		});
	}

	/** 下次请求的页码，从1开始 */
	public int getCurrentPage() {
		return mCurrentPage;
	}

	public void setCurrentPage(int currentPage) {
		mCurrentPage = currentPage;
	}

	/** 服务器返回的总页数 */
	public void setPageCount(int pageCount) {
		mPageCount = pageCount;
		mPageCountKnown = true;
	}

	/** 正在刷新第1页（数据应替换原列表），而不是加载更多 */
	public boolean isRefreshing() {
		return mRefreshing;
	}

	/**
	 * 回到第1页重新加载：进入刷新状态但不回调监听器，由调用方自己请求第1页
	 */
	public void reset() {
		// Counts the first-page replies still to come. With nothing in flight the count is 1. A
		// reset during the automatic refresh gives 1 + 1 = 2. A reset during a load-more gives 0 +
		// 1 + 1 = 2, so that load-more's reply is also absorbed as a refresh reply.
		mPendingRefreshes = (mRefreshing ? mPendingRefreshes : 0) + (mLoadingMore ? 1 : 0) + 1;
		// After a reset, even a failed reply leaves the page at 1.
		mPageBeforeRefresh = 1;
		mStarted = true;
		mRefreshing = true;
		mLoadingMore = false;
		mCurrentPage = 1;
		mPageCount = 0;
		mRowsBeforeLoad = 0;
		mLoadMoreFailed = false;
		setHeaderHeight(0);
		mFooterContent.setVisibility(View.GONE);
	}

	/**
	 * 一次请求结束：结束刷新/加载更多状态。加载更多失败时页码退回，下次重新加载这一页。
	 */
	public void update(boolean success) {
		// Each reply lowers the count, and all but the last reply to a refresh return here,
		// keeping the refresh state on.
		if (mRefreshing && --mPendingRefreshes > 0) {
			return;
		}
		boolean wasLoadingMore = mLoadingMore;
		// A failed load-more steps back, so page 3 becomes 2 and the next load asks for 3 again. A
		// failed refresh restores the page from before the refresh.
		if (wasLoadingMore && !success) {
			mCurrentPage--;
		} else if (mRefreshing && !success) {
			mCurrentPage = mPageBeforeRefresh;
		}
		mLoadMoreFailed = wasLoadingMore && !success;
		if (success) {
			// Only successful loads update this. A refresh starts from 0 rows, so any row counts
			// as new.
			mLastLoadAddedRows = dataRows() > mRowsBeforeLoad;
		}
		if (mRefreshing && success) {
			// The last-update time is shown only after a successful refresh.
			mHeaderTimeTxt.setText("最后更新：" + new SimpleDateFormat("HH:mm").format(new Date()));
		}
		mRefreshing = false;
		mLoadingMore = false;
		setHeaderHeight(0);
		mHeaderProgressBar.setVisibility(View.GONE);
		mHeaderHintTxt.setText(R.string.xlistview_header_hint_normal);

		mFooterProgressBar.setVisibility(View.GONE);
		// Footer priority: a failed load-more shows the retry hint, more pages show the normal
		// hint, past page 1 with no more shows the complete hint, and a single page hides the
		// footer.
		if (mLoadMoreFailed) {
			mFooterContent.setVisibility(View.VISIBLE);
			mFooterHintTxt.setText(R.string.xlistview_footer_hint_failed);
		} else if (hasNextPage()) {
			mFooterContent.setVisibility(View.VISIBLE);
			mFooterHintTxt.setText(R.string.xlistview_footer_hint_normal);
		} else if (mCurrentPage > 1) {
			mFooterContent.setVisibility(View.VISIBLE);
			mFooterHintTxt.setText(R.string.xlistview_footer_hint_complete);
		} else {
			mFooterContent.setVisibility(View.GONE);
		}
	}

	private void startRefresh() {
		// Setting the count to 1 discards earlier pending replies, because this refresh replaces
		// them.
		mPendingRefreshes = 1;
		mStarted = true;
		mRefreshing = true;
		mPageBeforeRefresh = mCurrentPage;
		mCurrentPage = 1;
		mRowsBeforeLoad = 0;
		mLoadMoreFailed = false;
		mHeaderProgressBar.setVisibility(View.VISIBLE);
		mHeaderHintTxt.setText(R.string.xlistview_header_hint_loading);
		// The listener is called synchronously after the page is set to 1, so getCurrentPage()
		// already returns 1 inside onRefresh.
		mListViewListener.onRefresh();
	}

	private boolean canLoadMore() {
		return mListViewListener != null && !mRefreshing && !mLoadingMore
				&& hasNextPage();
	}

	/** 还有下一页：按总页数；没设置过总页数时看上一次加载是否带来了新行 */
	private boolean hasNextPage() {
		// With a known total, page 2 of 3 has a next page and page 3 of 3 does not. Without a
		// total, the answer depends on whether the last successful load added rows.
		return mPageCountKnown ? mCurrentPage < mPageCount : mLastLoadAddedRows;
	}

	/** 数据行数（不算头尾） */
	private int dataRows() {
		// getAdapter() here includes the header and footer rows added in initView, so they are
		// subtracted to count only data rows.
		return getAdapter() == null ? 0 : getAdapter().getCount() - getHeaderViewsCount() - getFooterViewsCount();
	}

	private void startLoadMore() {
		mLoadingMore = true;
		// The row count is taken before the request so update() can tell whether this page added
		// rows.
		mRowsBeforeLoad = dataRows();
		// The page is raised before the callback, and update(false) lowers it again.
		mCurrentPage++;
		mFooterContent.setVisibility(View.VISIBLE);
		mFooterProgressBar.setVisibility(View.VISIBLE);
		mFooterHintTxt.setText(R.string.xlistview_footer_hint_refreshing);
		mListViewListener.onLoadMore();
	}

	private int getHeaderHeight() {
		return mHeaderContent.getLayoutParams().height;
	}

	private void setHeaderHeight(int height) {
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mHeaderContent.getLayoutParams();
		// Negative heights, such as from pushing the header back up, are clamped to 0.
		lp.height = Math.max(height, 0);
		mHeaderContent.setLayoutParams(lp);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mLastY = ev.getRawY();
			break;
		case MotionEvent.ACTION_MOVE:
			// A move with no recorded down, for example one that arrives after a release, starts
			// measuring from itself.
			if (mLastY == -1) {
				mLastY = ev.getRawY();
			}
			float deltaY = ev.getRawY() - mLastY;
			mLastY = ev.getRawY();
			// Once the header is open, upward moves also count and shrink it.
			boolean pulling = getHeaderHeight() > 0 || deltaY > 0;
			if (mListViewListener != null && !mRefreshing && !mLoadingMore
					&& getFirstVisiblePosition() == 0 && pulling) {
				// Finger movement is damped. A 90 px move grows the header by 50 px.
				setHeaderHeight(getHeaderHeight() + (int) (deltaY / OFFSET_RADIO));
				mHeaderHintTxt.setText(getHeaderHeight() > mPullRefreshHeight
						? R.string.xlistview_header_hint_ready
						: R.string.xlistview_header_hint_normal);
				// Keeps the list pinned at the top while the header grows, and returning true
				// keeps the ListView from scrolling.
				setSelection(0);
				return true;
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mLastY = -1;
			// On UP past the threshold, the header snaps to the threshold height and refreshes. A
			// cancel or a short pull collapses it.
			if (getHeaderHeight() > 0 && !mRefreshing) {
				if (ev.getActionMasked() == MotionEvent.ACTION_UP
						&& getHeaderHeight() > mPullRefreshHeight) {
					setHeaderHeight(mPullRefreshHeight);
					startRefresh();
				} else {
					setHeaderHeight(0);
				}
				// 下拉过程中的触摸不算点击列表项
				MotionEvent cancel = MotionEvent.obtain(ev);
				// A copied event turned into CANCEL makes the ListView drop its pressed and tap
				// state. The copy is recycled afterwards.
				cancel.setAction(MotionEvent.ACTION_CANCEL);
				super.onTouchEvent(cancel);
				cancel.recycle();
				return true;
			}
			break;
		}
		return super.onTouchEvent(ev);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// A new user drag clears the failure, so reaching the bottom again retries automatically.
		if (scrollState == SCROLL_STATE_TOUCH_SCROLL) {
			mLoadMoreFailed = false;
		}
	}

	/**
	 * totalItemCount includes the header and footer rows, so the end is reached once the footer
	 * row is visible.
	 */
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// 底部的加载更多已经显示出来
		if (totalItemCount > 0 && firstVisibleItem + visibleItemCount >= totalItemCount
				&& !mLoadMoreFailed && canLoadMore()) {
			// 不在布局过程中回调监听器
			post(mLoadMoreTask);
		}
	}

	/**
	 * 刷新和加载更多的回调
	 */
	public interface IXListViewListener {
		/** 下拉刷新或首次显示：加载第getCurrentPage()页（第1页） */
		public void onRefresh();

		/** 加载更多：加载第getCurrentPage()页 */
		public void onLoadMore();
	}
}
