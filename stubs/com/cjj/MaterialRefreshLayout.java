// Stand-in for the MaterialRefreshLayout library's MaterialRefreshLayout (not served on the
// registries): a FrameLayout around one content view (e.g. a ListView). A pull down on the content
// at its top refreshes, a pull up at its end loads more (while load-more is on); the header is a
// MaterialHeadView, the footer a spinner.
package com.cjj;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

public class MaterialRefreshLayout extends FrameLayout {
    private final MaterialHeadView header;
    private final ProgressBar footer;
    private final int touchSlop;
    private MaterialRefreshListener listener;
    private boolean loadMore = true;
    private boolean overLay;
    private boolean waveShow;
    private int waveColor = Color.LTGRAY;
    private int headHeight;
    private boolean refreshing;
    private boolean loadingMore;
    private float downY;

    public MaterialRefreshLayout(Context context) {
        this(context, null);
    }

    public MaterialRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        headHeight = dp(70);
        header = new MaterialHeadView(context);
        addView(header, new LayoutParams(LayoutParams.MATCH_PARENT, headHeight, Gravity.TOP));
        footer = new ProgressBar(context);
        footer.setVisibility(View.GONE);
        addView(footer, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL));
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The content came from the layout file after the header and footer: keep them on top.
        header.bringToFront();
        footer.bringToFront();
    }

    private int dp(int v) {
        return (int) (v * getResources().getDisplayMetrics().density);
    }

    private View content() {
        for (int i = 0; i < getChildCount(); i++) {
            View v = getChildAt(i);
            if (v != header && v != footer) {
                return v;
            }
        }
        return null;
    }

    public void setMaterialRefreshListener(MaterialRefreshListener listener) {
        this.listener = listener;
    }

    public void setLoadMore(boolean loadMore) {
        this.loadMore = loadMore;
    }

    public void setWaveColor(int color) {
        waveColor = color;
        paintHeader();
    }

    public void setWaveShow(boolean show) {
        waveShow = show;
        paintHeader();
    }

    /** Over the content, or pushing the content down while it shows. */
    public void setIsOverLay(boolean overLay) {
        this.overLay = overLay;
    }

    public void setWaveHigher() {
        headHeight = dp(100);
        header.getLayoutParams().height = headHeight;
        header.requestLayout();
    }

    /**
     * The wave is only a flat background colour here, while the MaterialRefreshLayout library
     * draws it as a curved wave across the header; setWaveShow and setWaveColor therefore just
     * switch or tint that background.
     */
    private void paintHeader() {
        header.setBackgroundColor(waveShow ? waveColor : Color.TRANSPARENT);
    }

    private void pullHeader(float fraction) {
        header.onPull(this, fraction);
        moveContent(Math.min(1f, fraction) * headHeight);
    }

    private void moveContent(float y) {
        View c = content();
        if (c != null) {
            c.setTranslationY(overLay ? 0 : y);
        }
    }

    /** Shows the header and calls onRefresh, as a pull down does. */
    public void autoRefresh() {
        refreshing = true;
        header.onBegin(this);
        moveContent(headHeight);
        if (listener != null) {
            listener.onRefresh(this);
        }
    }

    public void finishRefresh() {
        refreshing = false;
        header.onComplete(this);
        moveContent(0);
    }

    public void finishRefreshLoadMore() {
        loadingMore = false;
        footer.setVisibility(View.GONE);
    }

    private boolean atTop() {
        View c = content();
        return c == null || !c.canScrollVertically(-1);
    }

    private boolean atEnd() {
        View c = content();
        return c == null || !c.canScrollVertically(1);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downY = ev.getY();
            return false;
        }
        // A pull takes the gesture over from the content.
        float dy = ev.getY() - downY;
        return ev.getActionMasked() == MotionEvent.ACTION_MOVE && !refreshing && !loadingMore
                && ((dy > touchSlop && atTop()) || (dy < -touchSlop && loadMore && atEnd()));
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        float dy = ev.getY() - downY;
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                return true;
            case MotionEvent.ACTION_MOVE:
                if (!refreshing && !loadingMore && dy > 0 && atTop()) {
                    pullHeader(dy / headHeight);
                }
                return true;
            case MotionEvent.ACTION_UP:
                if (refreshing || loadingMore) {
                    return true;
                }
                if (dy >= headHeight && atTop()) {
                    autoRefresh();
                } else if (dy <= -headHeight && loadMore && atEnd()) {
                    loadingMore = true;
                    footer.setVisibility(View.VISIBLE);
                    if (listener != null) {
                        listener.onRefreshLoadMore(this);
                    }
                } else {
                    finishRefresh();
                }
                return true;
            case MotionEvent.ACTION_CANCEL:
                if (!refreshing) {
                    finishRefresh();
                }
                return true;
        }
        return super.onTouchEvent(ev);
    }
}
