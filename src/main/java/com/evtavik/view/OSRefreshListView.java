/*
 * A ListView with a pull-down header and a load-more footer. The header starts hidden by a
 * negative top padding equal to its height. onTouchEvent turns a downward drag that starts at the
 * list top into padding, moves through pull, release and refreshing states, and calls onRefresh on
 * a release past full height. onScroll shows the footer and calls onLoadMore when the last data
 * row comes into view, then makes no further calls until onLoadMoreComplete. Callers end a refresh
 * with onRefreshComplete; until then the header stays open and pull handling is off.
 */
package com.evtavik.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.evtavik.R;

/**
 * 下拉刷新、上拉加载更多的ListView。
 * 头部(refresh_list_header)占列表第0行，所以点击位置比数据下标大1；尾部(refresh_list_footer)只在加载时显示。
 * 只有设置了对应监听时才会刷新或加载更多。
 */
public class OSRefreshListView extends ListView implements AbsListView.OnScrollListener {

	/** 下拉距离与头部位移之比 */
	private static final int RATIO = 2;

	/**
	 * DONE means the header is hidden. PULL means it is dragged short of full height. RELEASE
	 * means it is dragged past full height, so letting go refreshes. REFRESHING means it is held
	 * open until onRefreshComplete.
	 */
	private static final int STATE_DONE = 0;
	private static final int STATE_PULL_TO_REFRESH = 1;
	private static final int STATE_RELEASE_TO_REFRESH = 2;
	private static final int STATE_REFRESHING = 3;

	private View mHeaderView;
	private View mHeaderCircle;
	private TextView mHeaderTips;
	private int mHeaderHeight;
	private int mState = STATE_DONE;
	/** 本次手势的起点，-1 表示未在顶部开始下拉 */
	private float mStartY = -1;
	/** 手指移动超过它才算下拉，以下仍是点击 */
	private int mTouchSlop;

	private View mFooterContent;
	private boolean mIsLoadingMore;

	private OnRefreshListener mRefreshListener;
	private OnLoadMoreListener mLoadMoreListener;

	public OSRefreshListView(Context context) {
		this(context, null);
	}

	public OSRefreshListView(Context context, AttributeSet attrs) {
		this(context, attrs, android.R.attr.listViewStyle);
	}

	public OSRefreshListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
		LayoutInflater inflater = LayoutInflater.from(context);
		mHeaderView = inflater.inflate(R.layout.refresh_list_header, this, false);
		mHeaderCircle = mHeaderView.findViewById(R.id.base_xsp_view_006_refresh_list_header_emptyCircleView);
		mHeaderTips = (TextView) mHeaderView.findViewById(R.id.base_xsp_view_006_refresh_list_header_tipsTextView);
		// Measured with an unspecified size before any layout, so the natural height is known for
		// the hiding padding.
		mHeaderView.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
				MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		mHeaderHeight = mHeaderView.getMeasuredHeight();
		// A negative top padding equal to the height moves the whole header above the list's top
		// edge.
		setHeaderPadding(-mHeaderHeight);
		// Added as not selectable, so taps on it do not reach the item click listener.
		addHeaderView(mHeaderView, null, false);

		View footer = inflater.inflate(R.layout.refresh_list_footer, this, false);
		// Only the footer's first child is toggled. The footer view itself stays in the list, so
		// getFooterViewsCount stays at 1.
		mFooterContent = ((ViewGroup) footer).getChildAt(0);
		mFooterContent.setVisibility(View.GONE);
		addFooterView(footer, null, false);

		// The list listens to its own scrolling, so a caller's setOnScrollListener would replace
		// this listener and stop load-more.
		setOnScrollListener(this);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	private void setHeaderPadding(int top) {
		mHeaderView.setPadding(mHeaderView.getPaddingLeft(), top, mHeaderView.getPaddingRight(),
				mHeaderView.getPaddingBottom());
	}

	private void setState(int state) {
		mState = state;
		switch (state) {
		case STATE_RELEASE_TO_REFRESH:
			mHeaderTips.setText(R.string.ua_rlv_list_head_up_update_str);
			break;
		case STATE_REFRESHING:
			// Padding 0 shows the full header while refreshing.
			setHeaderPadding(0);
			mHeaderCircle.setVisibility(View.VISIBLE);
			mHeaderTips.setText(R.string.ua_rlv_list_head_waitting_update_str);
			break;
		// Only DONE hides the header again. PULL falls into default and keeps the padding that the
		// drag set.
		case STATE_DONE:
			setHeaderPadding(-mHeaderHeight);
			// fall through
		default:
			mHeaderCircle.setVisibility(View.GONE);
			mHeaderTips.setText(R.string.ua_rlv_list_head_down_update_str);
			break;
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// While refreshing, or when no refresh listener is set, touches go straight to the list,
		// so no new pull can start.
		if (mRefreshListener != null && mState != STATE_REFRESHING) {
			switch (ev.getAction()) {
			case MotionEvent.ACTION_DOWN:
				// A start point is recorded only when position 0, the header row, is visible;
				// otherwise it is -1.
				mStartY = getFirstVisiblePosition() == 0 ? ev.getY() : -1;
				break;
			case MotionEvent.ACTION_MOVE:
				// A drag that began further down starts pulling from the point where the list
				// reaches the top again.
				if (mStartY < 0 && getFirstVisiblePosition() == 0) {
					mStartY = ev.getY();
				}
				// The touch slop applies only to the first pull. Once a pull state is entered,
				// every move counts, so moving back up shrinks the header.
				if (mStartY >= 0 && (mState != STATE_DONE || ev.getY() - mStartY > mTouchSlop)) {
					// With a 60 px header, a finger 150 px below the start gives offset 75,
					// padding 15 and RELEASE. At 100 px it gives offset 50, padding -10 and PULL.
					int offset = (int) (ev.getY() - mStartY) / RATIO;
					// When the finger is back at or above the start, state and padding are left
					// unchanged and the list may scroll.
					if (offset > 0) {
						setHeaderPadding(offset - mHeaderHeight);
						setState(offset >= mHeaderHeight ? STATE_RELEASE_TO_REFRESH : STATE_PULL_TO_REFRESH);
						// Returning true keeps the list from scrolling while the header moves.
						return true;
					}
				}
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				mStartY = -1;
				if (mState != STATE_DONE) {
					// 下拉结束不是点击：列表只收到取消
					ev.setAction(MotionEvent.ACTION_CANCEL);
				}
				// Letting go past full height starts a refresh; letting go short of it closes the
				// header.
				if (mState == STATE_RELEASE_TO_REFRESH) {
					setState(STATE_REFRESHING);
					// Called from touch handling on the UI thread; the listener must later call
					// onRefreshComplete to close the header.
					mRefreshListener.onRefresh();
				} else if (mState == STATE_PULL_TO_REFRESH) {
					setState(STATE_DONE);
				}
				break;
			}
		}
		return super.onTouchEvent(ev);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// 最后一行(尾部之前)出现在屏幕上时加载更多
		int rows = totalItemCount - getHeaderViewsCount() - getFooterViewsCount();
		// rows > 0 stops an empty list, which shows only the header and footer, from loading. With
		// a header, 10 rows and a footer, the total is 12, and the check fires once first +
		// visible reaches 11, that is, when the last data row is on screen.
		if (mLoadMoreListener != null && !mIsLoadingMore && rows > 0
				&& firstVisibleItem + visibleItemCount >= totalItemCount - getFooterViewsCount()) {
			// The flag is set before calling out, so scroll events during the load do not trigger
			// another call.
			mIsLoadingMore = true;
			mFooterContent.setVisibility(View.VISIBLE);
			mLoadMoreListener.onLoadMore();
		}
	}

	public void setOnRefreshListener(OnRefreshListener listener) {
		mRefreshListener = listener;
	}

	public void removeOnRefreshListener() {
		mRefreshListener = null;
		// Resets the header, so a refresh in progress does not leave it open.
		setState(STATE_DONE);
	}

	/** 刷新完毕 */
	public void onRefreshComplete() {
		setState(STATE_DONE);
	}

	public void setOnLoadMoreListener(OnLoadMoreListener listener) {
		mLoadMoreListener = listener;
	}

	public void removeOnLoadMoreListener() {
		mLoadMoreListener = null;
		// Also clears the loading flag and hides the footer.
		onLoadMoreComplete();
	}

	/** 加载更多完毕 */
	public void onLoadMoreComplete() {
		mIsLoadingMore = false;
		mFooterContent.setVisibility(View.GONE);
	}

	public interface OnRefreshListener {
		void onRefresh();
	}

	public interface OnLoadMoreListener {
		void onLoadMore();
	}
}
