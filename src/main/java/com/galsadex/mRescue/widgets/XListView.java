/*
 * Touch events resize the header's layout height and decide, on release, whether to call the
 * listener's onRefresh. Scroll-state changes and footer clicks both go through startLoadMore to
 * call onLoadMore. The listener is told which list called by the id given to setXListViewListener.
 * The mRefreshing and mLoading flags block a second request until the caller ends the first with
 * stopRefresh or stopLoadMore. Until then the header stays held open and the footer keeps its
 * loading text.
 */
package com.galsadex.mRescue.widgets;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.galsadex.mRescue.R;

/**
 * ListView with one pull-to-refresh header row (always row 0) and a load-more footer row.
 * Pulling down past the header height calls onRefresh; scrolling to the footer, or a tap on it,
 * calls onLoadMore while load-more is enabled.
 */
public class XListView extends ListView implements AbsListView.OnScrollListener {
	/**
	 * Divides finger travel before it is added to the header height: a 200 px move grows the
	 * header by 100 px.
	 */
	private static final float PULL_RATIO = 2f;

	private TextView mHeader;
	private TextView mFooter;
	/**
	 * 60 dp in pixels (120 px at density 2); release beyond it starts a refresh, and the header is
	 * held at exactly this height while refreshing.
	 */
	private int mHeaderMax;
	private IXListViewListener mListener;
	private int mId;
	private boolean mPullRefresh = true;
	private boolean mPullLoad = true;
	private boolean mRefreshing;
	private boolean mLoading;
	private boolean mFootAdded;
	/**
	 * -1 means no gesture has been seen; a MOVE with no DOWN before it takes its own y as the
	 * start, so its delta is 0.
	 */
	private float mLastY = -1;
	/**
	 * Direction of the last non-zero move, read and cleared by onScrollStateChanged.
	 */
	private boolean mUpward;
	private String mTime = "";

	public XListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mHeaderMax = (int) (60 * getResources().getDisplayMetrics().density);
		mHeader = new TextView(context);
		mHeader.setGravity(Gravity.CENTER);
		// The row wraps the header, whose exact height (0 until pulled) a ListView row could not
		// keep: the list measures a row of height 0 at its full height.
		FrameLayout headerRow = new FrameLayout(context);
		headerRow.addView(mHeader, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, 0));
		// Added as the only header and not selectable, so it is always position 0 and item clicks
		// on it are not dispatched.
		addHeaderView(headerRow, null, false);
		setHeaderText(R.string.xlistview_header_hint_normal);

		int pad = mHeaderMax / 4;
		mFooter = new TextView(context);
		mFooter.setGravity(Gravity.CENTER);
		mFooter.setPadding(0, pad, 0, pad);
		mFooter.setText(R.string.xlistview_footer_hint_normal);
		mFooter.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				startLoadMore();
			}
		});
		// Goes through addFoot so that mFootAdded matches whether the footer is in the list.
		addFoot();
		setOnScrollListener(this);
	}

	public void setPullRefreshEnable(boolean enable) {
		mPullRefresh = enable;
	}

	public void setPullLoadEnable(boolean enable) {
		mPullLoad = enable;
	}

	/** Records now as the time of the last refresh and shows it in the header. */
	public void setRefreshTime() {
		// After this mTime is non-empty, so every later setHeaderText call adds the last-time
		// line.
		mTime = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA).format(new Date());
		setHeaderText(mRefreshing ? R.string.xlistview_header_loading : R.string.xlistview_header_hint_normal);
	}

	public void setXListViewListener(IXListViewListener listener, int id) {
		mListener = listener;
		mId = id;
	}

	public void stopRefresh() {
		if (mRefreshing) {
			mRefreshing = false;
			setRefreshTime();
		}
		// Collapses the header even when no refresh was running.
		setHeaderHeight(0);
	}

	public void stopLoadMore() {
		mLoading = false;
		mFooter.setText(R.string.xlistview_footer_hint_normal);
	}

	public void addFoot() {
		if (!mFootAdded) {
			addFooterView(mFooter, null, false);
			mFootAdded = true;
		}
	}

	public void removeFoot() {
		if (mFootAdded) {
			removeFooterView(mFooter);
			mFootAdded = false;
		}
	}

	private void setHeaderText(int stateRes) {
		String text = getContext().getString(stateRes);
		// mTime stays empty until the first setRefreshTime, so before that the header shows only
		// the state text.
		if (mTime.length() > 0) {
			text += "\n" + getContext().getString(R.string.xlistview_header_last_time) + mTime;
		}
		mHeader.setText(text);
	}

	private void setHeaderHeight(int height) {
		ViewGroup.LayoutParams lp = mHeader.getLayoutParams();
		// Clamped so an upward drag cannot give a negative height; 0 hides the header.
		lp.height = Math.max(0, height);
		mHeader.setLayoutParams(lp);
	}

	private void startLoadMore() {
		// One load at a time: mLoading stays set until stopLoadMore, and with the footer removed
		// neither a scroll nor a tap can load.
		if (mPullLoad && mFootAdded && !mLoading) {
			mLoading = true;
			mFooter.setText(R.string.xlistview_footer_loading);
			if (mListener != null) {
				mListener.onLoadMore(mId);
			}
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			mLastY = ev.getRawY();
		} else if (ev.getAction() == MotionEvent.ACTION_MOVE) {
			if (mLastY == -1) {
				mLastY = ev.getRawY();
			}
			// Raw screen y keeps the delta unaffected by the list's own scrolling under the
			// finger.
			float delta = ev.getRawY() - mLastY;
			mLastY = ev.getRawY();
			if (delta != 0) {
				mUpward = delta < 0;
			}
			int height = mHeader.getLayoutParams().height;
			// Resizes only at the top of the list and when the header is already open or the
			// finger moves down; a negative delta then shrinks an open header.
			if (mPullRefresh && getFirstVisiblePosition() == 0 && (height > 0 || delta > 0)) {
				setHeaderHeight((int) (height + delta / PULL_RATIO));
				if (!mRefreshing) {
					// While not refreshing, the hint switches to the ready text as soon as the
					// height passes mHeaderMax and back when it drops below.
					setHeaderText(mHeader.getLayoutParams().height > mHeaderMax
							? R.string.xlistview_header_hint_ready : R.string.xlistview_header_hint_normal);
				}
				// Keeps row 0 in view so the list itself does not scroll while the header grows.
				setSelection(0);
			}
		} else if (ev.getAction() == MotionEvent.ACTION_UP || ev.getAction() == MotionEvent.ACTION_CANCEL) {
			mLastY = -1;
			// Example: 200 px of height against a mHeaderMax of 120 starts a refresh; at 100 px
			// the header closes to 0, or returns to mHeaderMax if a refresh is already running.
			if (!mRefreshing && mPullRefresh && mHeader.getLayoutParams().height > mHeaderMax) {
				mRefreshing = true;
				setHeaderText(R.string.xlistview_header_loading);
				setHeaderHeight(mHeaderMax);
				if (mListener != null) {
					mListener.onRefresh(mId);
				}
			} else {
				setHeaderHeight(mRefreshing ? mHeaderMax : 0);
			}
		}
		// The event always reaches ListView as well, so normal scrolling and clicks still work
		// during a pull.
		return super.onTouchEvent(ev);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Load more once an upward scroll stops with the footer in sight.
		if (scrollState == SCROLL_STATE_IDLE && mUpward && !mRefreshing
				&& getLastVisiblePosition() == getCount() - 1) {
			// Cleared so that a later idle without a new upward move does not load again.
			mUpward = false;
			startLoadMore();
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
	}

	public interface IXListViewListener {
		void onRefresh(int id);

		void onLoadMore(int id);
	}
}
