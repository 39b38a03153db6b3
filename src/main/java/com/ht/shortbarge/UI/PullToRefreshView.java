/*
 * Stacks a header label, the single content child from the layout and a footer label vertically.
 * It takes over a vertical drag once the content can no longer scroll that way. A drag longer than
 * threshold becomes a header-refresh or footer-load callback. onInterceptTouchEvent and
 * onTouchEvent share downY and pullState. The refreshing flag turns off all touch handling until
 * the caller calls onHeaderRefreshComplete or onFooterRefreshComplete. Drag labels come from
 * setLabel and stay empty until it is called.
 */
package com.ht.shortbarge.UI;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 下拉刷新、上拉加载的容器：布局中的唯一子视图（如ListView）到顶后下拉显示头部并刷新，
 * 到底后上拉显示尾部并加载下一页
 */
public class PullToRefreshView extends LinearLayout {

	public interface OnHeaderRefreshListener {
		public void onHeaderRefresh(PullToRefreshView view);
	}

	public interface OnFooterRefreshListener {
		public void onFooterRefresh(PullToRefreshView view);
	}

	/**
	 * The two values are signs, so dy * pullState is the drag distance in the pull direction and
	 * is positive for a real pull.
	 */
	private static final int PULL_DOWN = 1, PULL_UP = -1;

	private TextView header, footer;
	private String pullLabel, releaseLabel, loadMoreLabel, loadMoreReleaseLabel;
	private OnHeaderRefreshListener headerListener;
	private OnFooterRefreshListener footerListener;
	private boolean pullLoadEnabled = true, refreshing;
	private int pullState, touchSlop, threshold;
	private float downY;

	public PullToRefreshView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		// 60 dp in pixels; at density 2 the threshold is 120 px.
		threshold = (int) (60 * getResources().getDisplayMetrics().density);
		header = label(context);
		footer = label(context);
	}

	private TextView label(Context context) {
		TextView txt = new TextView(context);
		txt.setGravity(Gravity.CENTER);
		txt.setTextColor(0xff999999);
		// Depends on threshold being set first in the constructor: each label gets a quarter of
		// it, 15 dp, above and below.
		txt.setPadding(0, threshold / 4, 0, threshold / 4);
		txt.setVisibility(GONE);
		return txt;
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		addView(header, 0);
		// After the header is inserted at 0, index 1 is the inflated content. Zero height with
		// weight 1 makes it fill whatever the visible labels leave.
		getChildAt(1).setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
		addView(footer);
	}

	public void setOnHeaderRefreshListener(OnHeaderRefreshListener listener) {
		headerListener = listener;
	}

	public void setOnFooterRefreshListener(OnFooterRefreshListener listener) {
		footerListener = listener;
	}

	public void setLabel(String pullLabel, String releaseLabel, String loadMoreLabel, String loadMoreReleaseLabel) {
		this.pullLabel = pullLabel;
		this.releaseLabel = releaseLabel;
		this.loadMoreLabel = loadMoreLabel;
		this.loadMoreReleaseLabel = loadMoreReleaseLabel;
	}

	public void setPullLoadEnbled(boolean enabled) {
		pullLoadEnabled = enabled;
	}

	/**
	 * 代码发起的头部刷新
	 */
	public void onRefresh() {
		// The flag is set before the listener runs, so a listener that calls
		// onHeaderRefreshComplete synchronously still leaves it false.
		refreshing = true;
		show(header, "正在刷新...");
		if (headerListener != null)
			headerListener.onHeaderRefresh(this);
	}

	public void onHeaderRefreshComplete() {
		// Both complete methods clear the one shared flag that blocks touches.
		refreshing = false;
		header.setVisibility(GONE);
	}

	public void onFooterRefreshComplete() {
		refreshing = false;
		footer.setVisibility(GONE);
	}

	private void show(TextView txt, String text) {
		txt.setText(text);
		txt.setVisibility(VISIBLE);
	}

	/**
	 * 按拖动方向与内容是否已到顶/到底决定是否开始下拉或上拉
	 */
	private int pullDirection(float dy) {
		View content = getChildAt(1);
		// canScrollVertically(-1) is false only when the content is at its top.
		if (dy > touchSlop && !content.canScrollVertically(-1))
			return PULL_DOWN;
		// A pull-up also needs pullLoadEnabled, so turning it off leaves only pull-down.
		if (dy < -touchSlop && pullLoadEnabled && !content.canScrollVertically(1))
			return PULL_UP;
		return 0;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		// While refreshing, never intercepting lets the content scroll normally.
		if (refreshing)
			return false;
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			downY = event.getY();
			pullState = 0;
		} else if (event.getAction() == MotionEvent.ACTION_MOVE) {
			pullState = pullDirection(event.getY() - downY);
		}
		// Returning true once a direction is found takes the rest of the gesture from the child,
		// so later events arrive in onTouchEvent.
		return pullState != 0;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (refreshing)
			return false;
		// downY comes from whichever ACTION_DOWN this view saw, either in interception or here.
		float dy = event.getY() - downY;
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downY = event.getY();
			pullState = 0;
			break;
		case MotionEvent.ACTION_MOVE:
			// The direction is fixed for the rest of the gesture once chosen.
			if (pullState == 0)
				pullState = pullDirection(dy);
			// Example: threshold 120, pull-up (-1), dy -150 gives 150 > 120, so the release label
			// shows.
			boolean release = dy * pullState > threshold;
			if (pullState == PULL_DOWN)
				show(header, release ? releaseLabel : pullLabel);
			else if (pullState == PULL_UP)
				show(footer, release ? loadMoreReleaseLabel : loadMoreLabel);
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// Only ACTION_UP past the threshold starts work; a cancel or a short drag falls to the
			// else branch and hides both labels.
			if (event.getAction() == MotionEvent.ACTION_UP && pullState != 0 && dy * pullState > threshold) {
				if (pullState == PULL_DOWN) {
					onRefresh();
				} else {
					refreshing = true;
					show(footer, "正在加载...");
					if (footerListener != null)
						footerListener.onFooterRefresh(this);
				}
			} else {
				header.setVisibility(GONE);
				footer.setVisibility(GONE);
			}
			// Clears the direction so the next gesture starts undecided.
			pullState = 0;
			break;
		}
		return true;
	}
}
