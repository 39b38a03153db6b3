/*
 * Ties a MaterialRefreshLayout, found by the id pull_refresh in the activity or fragment view, to
 * one network request. Calls are chained: context builds it, url creates the NetWorkService with
 * the params map, addParams and addLisenter supply parameters and the callback, and work triggers
 * a refresh. Every refresh runs the request. Its success or error first ends the refresh animation
 * and then goes to the listener, if one is set.
 */
package com.ht.shortbarge.manager;

import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.cjj.MaterialHeadView;
import com.cjj.MaterialRefreshLayout;
import com.cjj.MaterialRefreshListener;
import com.ht.shortbarge.R;
import com.ht.shortbarge.common.util.NetWorkService;
import com.ht.shortbarge.common.util.WorkResultListener;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class RefreshManager {

	protected MaterialRefreshLayout mPullToRefreshView;
	protected NetWorkService work;
	protected FragmentActivity context;
	/**
	 * 请求参数
	 */
	protected Map<String, String> params;

	protected String _url;
	protected Handler handler;
	protected WorkResultListener onResultListener;

	protected Fragment fragment;

	/**
	 * The fragment must already be attached and have created its view, because init looks up the
	 * layout through fragment.getView().
	 */
	public RefreshManager(Fragment fragment) {
		this.fragment = fragment;
		context = fragment.getActivity();
		handler = new Handler();
		init();
	}

	public RefreshManager(FragmentActivity context) {
		this.context = context;
		handler = new Handler();
		init();
	}

	public static RefreshManager context(FragmentActivity mContext) {
		return new RefreshManager(mContext);
	}

	public static RefreshManager context(Fragment fragment) {
		return new RefreshManager(fragment);
	}

	/**
	 * Passes the params map built in init; each call replaces the previous service, and until the
	 * first call a refresh sends no request.
	 */
	public RefreshManager url(String url) {
		_url = url;
		work = new NetWorkService(context, _url, params,
				new WorkResultListener() {
					@Override
					public void success(JSONObject json) {
						mPullToRefreshView.finishRefresh();
						if (onResultListener != null) {
							onResultListener.success(json);
						}
					}

					@Override
					public void error(String message) {
						mPullToRefreshView.finishRefresh();
						if (onResultListener != null) {
							onResultListener.error(message);
						}
					}
				});

		return this;
	}

	public RefreshManager addParams(String key, String value) {
		params.put(key, value);
		return this;
	}

	public RefreshManager addLisenter(WorkResultListener listener) {
		onResultListener = listener;
		return this;
	}

	/**
	 * Posts to the handler created in the constructor, so after 100 ms the work runs on that
	 * thread: it first shows the header progress and then calls autoRefresh.
	 */
	public void work() {
		handler.postDelayed(new Runnable() {

			@Override
			public void run() {
				setProcessBar(mPullToRefreshView);
				mPullToRefreshView.autoRefresh();
			}
		}, 100);
	}

	/**
	 * Descends only into FrameLayouts that are not MaterialHeadView, and stops scanning a level at
	 * its first MaterialHeadView, pulling it fully (fraction 1) and starting its animation.
	 */
	private void setProcessBar(ViewGroup vg) {
		for (int i = 0; i < vg.getChildCount(); i++) {
			View v = vg.getChildAt(i);
			if (v instanceof FrameLayout && !(v instanceof MaterialHeadView)) {
				setProcessBar((ViewGroup) v);
			} else if (v instanceof MaterialHeadView) {
				((MaterialHeadView) v).onPull(mPullToRefreshView, 1);
				((MaterialHeadView) v).onBegin(mPullToRefreshView);
				break;
			}
		}
	}

	private View getView(int id) {
		if (fragment != null) {
			return fragment.getView().findViewById(id);
		} else {
			return context.findViewById(id);
		}
	}

	protected void init() {
		params = new HashMap<String, String>();
		mPullToRefreshView = (MaterialRefreshLayout) getView(R.id.pull_refresh);
		mPullToRefreshView
				.setMaterialRefreshListener(new MaterialRefreshListener() {
					@Override
					public void onRefresh(
							MaterialRefreshLayout materialRefreshLayout) {
						if (work != null)
							work.work();
					}
				});
	}

	public MaterialRefreshLayout getmPullToRefreshView() {
		return mPullToRefreshView;
	}
}
