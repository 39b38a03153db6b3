// Stand-in for the MaterialRefreshLayout library's MaterialHeadView (not served on the
// registries): the header of the pull-to-refresh layout, a spinner that grows with the pull and
// stays while a refresh is under way.
package com.cjj;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

public class MaterialHeadView extends FrameLayout {
    private final ProgressBar spinner;

    public MaterialHeadView(Context context) {
        super(context);
        spinner = new ProgressBar(context);
        addView(spinner, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        setVisibility(View.GONE);
    }

    /** fraction: how far the pull has come, 1 = far enough to refresh. */
    public void onPull(MaterialRefreshLayout layout, float fraction) {
        float f = Math.max(0f, Math.min(1f, fraction));
        setVisibility(View.VISIBLE);
        setAlpha(f);
        spinner.setScaleX(f);
        spinner.setScaleY(f);
    }

    public void onBegin(MaterialRefreshLayout layout) {
        onPull(layout, 1);
    }

    public void onComplete(MaterialRefreshLayout layout) {
        setVisibility(View.GONE);
    }
}
