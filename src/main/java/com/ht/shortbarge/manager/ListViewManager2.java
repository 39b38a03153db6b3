/*
 * Uses the same paging scheme as ListViewManager but is built on the app's PullToRefreshView, with
 * this object registered directly as its header and footer refresh listener. Views are found by
 * the ids pull_refresh and listView in a fragment's view or an activity. curpage is written into
 * the params map under pagekey before every adapter call, and the adapter's onSuccess and onError
 * close both indicators and set whether pull-up stays enabled. Use it in this order: constructor,
 * initAdapter, addParams, onRefresh.
 */
package com.ht.shortbarge.manager;

import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ListView;

import com.ht.shortbarge.R;
import com.ht.shortbarge.UI.PullToRefreshView;
import com.ht.shortbarge.adapter.BaseJsonArrayAdapter;
import com.ht.shortbarge.adapter.DataSuccessListener;
import com.ht.shortbarge.adapter.FormatListener;
import com.ht.shortbarge.adapter.JSONObjectList;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

public class ListViewManager2 implements PullToRefreshView.OnHeaderRefreshListener,PullToRefreshView.OnFooterRefreshListener,FormatListener, DataSuccessListener {
    protected BaseJsonArrayAdapter adapter;
    protected Handler handler;
    protected  int curpage;
    protected  int curselect;
    protected  String pagekey="curpage";
    protected  PullToRefreshView mPullToRefreshView;
    protected  ListView listView;
    protected  Map<String, String> params;
    protected  String url;

    protected  int itemlayout;
    protected Fragment fragment;
    protected FragmentActivity context;
    public ListViewManager2(Fragment fragment){
        this.fragment=fragment;
        context=fragment.getActivity();
        init();

    }

    public ListViewManager2(FragmentActivity context){
        this.context=context;
        init();
    }

    private View getView(int id){
        if(fragment!=null){
            return fragment.getView().findViewById(id);
        }else{
            return context.findViewById(id);
        }
    }

    protected  void init(){
        mPullToRefreshView = (PullToRefreshView)getView(R.id.pull_refresh);
        mPullToRefreshView.setOnHeaderRefreshListener(this);
        mPullToRefreshView.setOnFooterRefreshListener(this);
        // Sets the pull, release, load-next-page and release-to-load texts in the order setLabel
        // takes them; setRefreshLabel can replace them later.
        setRefreshLabel("下拉刷新","松开刷新","上拉加载下一页","松开后加载");
        listView = (ListView) getView(R.id.listView);
        handler=new Handler();
    }

    public PullToRefreshView getmPullToRefreshView() {
        return mPullToRefreshView;
    }

    public void initAdapter(String url, int itemLayout, String datafiled){
        this.url=url;
        // params exists only from here on, so addParams must not come before initAdapter.
        params=new HashMap<String, String>();
        itemlayout=itemLayout;
        adapter=new BaseJsonArrayAdapter(context,url,params,datafiled,"id",itemLayout);
        adapter.setFormat(this);
        adapter.setDataSuccess(this);
        listView.setAdapter(adapter);
    }

    public void setRefreshLabel(String pullLabel, String releaseLabel,
                                String loadMoreLabel, String loadMoreReleaseLabel){
        mPullToRefreshView.setLabel(pullLabel,releaseLabel,loadMoreLabel,loadMoreReleaseLabel);
    }

    public void addParams(String key,String v){
        params.put(key,v);
    }

    /**
     * Each JSON key becomes a string param; the first value that throws stops the copy, keeps the
     * keys already added, and only prints the error.
     */
    public void addParams(JSONObject jsonObject){
        try {

            Iterator<?> keys = jsonObject.keys();
            while( keys.hasNext() ){
                String key = keys.next().toString();
               String value = jsonObject.getString(key);
                params.put(key,value);
            }

        }catch (Exception e){
            e.printStackTrace();
        }

    }

    /**
     * Unlike ListViewManager, the refresh is started on the view at once, without a handler delay.
     */
    public void onRefresh() {
        curpage=1;
        addParams(pagekey,""+curpage);
        mPullToRefreshView.onRefresh();
    }


    @Override
    public void onFooterRefresh(PullToRefreshView view) {
        // The page advances before the request, for example from 2 to 3; onError steps it back to
        // 2 on failure.
        curpage++;
        params.put(pagekey, "" + curpage);
        adapter.loadMore();
    }

    @Override
    public void onHeaderRefresh(PullToRefreshView view) {
        curpage = 1;
        params.put(pagekey, "" + curpage);
        adapter.refresh();
    }

    @Override
    public void onSuccess() {
        // Both completions are signalled because either a header or a footer refresh may be the
        // one that finished.
        mPullToRefreshView.onFooterRefreshComplete();
        mPullToRefreshView.onHeaderRefreshComplete();
        JSONObjectList datas = adapter.getDatas();
        int pages=adapter.getPages();
        if(datas!=null&&datas.size()>0){
            // Pull-up stays enabled while pages remain after curpage. With pages=3, pages 1 and 2
            // allow loading more.
            if(curpage<pages){
                mPullToRefreshView.setPullLoadEnbled(true);
            }else {
                mPullToRefreshView.setPullLoadEnbled(false);
            }

        }else {
            // An empty or null list disables pull-up whatever the page count.
            mPullToRefreshView.setPullLoadEnbled(false);
        }

    }



    @Override
    public void onError() {
        // A failed page is asked for again on the next pull-up.
        if(curpage>1)
            curpage--;
        mPullToRefreshView.onFooterRefreshComplete();
        mPullToRefreshView.onHeaderRefreshComplete();
    }


    @Override
    public void Format(View view, JSONObject data) throws Exception {

    }


    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
        // Keeps the adapter's url in step with this field; initAdapter must have run first.
        adapter.setUrl(url);
    }

    public BaseJsonArrayAdapter getAdapter() {
        return adapter;
    }

    public ListView getListView() {
        return listView;
    }

    /**
     * Missing keys give the empty string; a key stored with null gives null.
     */
    public String getParamValue(String key){
        if(params.containsKey(key)){
            return params.get(key);
        }
       return "";
    }
}
