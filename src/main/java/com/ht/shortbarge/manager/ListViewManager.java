/*
 * Connects a MaterialRefreshLayout and a ListView, looked up by fixed ids in a fragment's view or
 * an activity, to a BaseJsonArrayAdapter that pages through a JSON list. The page number lives in
 * curpage and is written into the params map under pagekey before each adapter call: a pull-down
 * resets it to 1 and refreshes, and a pull-up advances it and loads more. onSuccess and onError,
 * called back by the adapter, close the refresh indicators and decide whether pulling up stays
 * enabled. Calls go in this order: constructor, initAdapter, addParams, onRefresh.
 */
package com.ht.shortbarge.manager;

import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ListView;

import com.cjj.MaterialHeadView;
import com.cjj.MaterialRefreshLayout;
import com.cjj.MaterialRefreshListener;
import com.ht.shortbarge.R;
import com.ht.shortbarge.adapter.BaseJsonArrayAdapter;
import com.ht.shortbarge.adapter.DataSuccessListener;
import com.ht.shortbarge.adapter.FormatListener;
import com.ht.shortbarge.adapter.JSONObjectList;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

public class ListViewManager  implements FormatListener, DataSuccessListener {
    protected BaseJsonArrayAdapter adapter;
    protected Handler handler;
    protected  int curpage;
    protected  int curselect;
    protected  String pagekey="curpage";
    protected  MaterialRefreshListener materialRefreshListener;
    protected  MaterialRefreshLayout    mPullToRefreshView;
    protected  ListView listView;
    protected  Map<String, String> params;
    protected  String url;

    protected  int itemlayout;
    protected Fragment fragment;
    protected FragmentActivity context;
    public ListViewManager(Fragment fragment){
        this.fragment=fragment;
        context=fragment.getActivity();
        init();

    }

    public ListViewManager(FragmentActivity context){
        this.context=context;
        init();
    }

    /**
     * Uses the fragment's view when built from a fragment and the activity otherwise; with a
     * fragment, its view must already be created.
     */
    private View getView(int id){
        if(fragment!=null){
            return fragment.getView().findViewById(id);
        }else{
            return context.findViewById(id);
        }
    }

    public MaterialRefreshListener getMaterialRefreshListener() {
        return materialRefreshListener;
    }

    /**
     * Both layout callbacks are routed to the private header and footer handlers, and the listener
     * object is kept so getMaterialRefreshListener can hand it out, as OrderChildMananger does.
     */
    protected  void init(){
        mPullToRefreshView = (MaterialRefreshLayout)getView(R.id.pull_refresh);
        materialRefreshListener=new MaterialRefreshListener() {
            @Override
            public void onRefresh(MaterialRefreshLayout materialRefreshLayout) {
                onHeaderRefresh(materialRefreshLayout);
            }

            @Override
            public void onRefreshLoadMore(MaterialRefreshLayout materialRefreshLayout) {
                onFooterRefresh(materialRefreshLayout);
            }
        };
        mPullToRefreshView.setMaterialRefreshListener(materialRefreshListener);
        listView = (ListView) getView(R.id.listView);
        handler=new Handler();
    }

    public MaterialRefreshLayout getmPullToRefreshView() {
        return mPullToRefreshView;
    }

    /**
     * params is created only here, so addParams called before initAdapter has no map to write
     * into.
     */
    public void initAdapter(String url, int itemLayout, String datafiled){
        this.url=url;
        params=new HashMap<String, String>();
        itemlayout=itemLayout;
        adapter=new BaseJsonArrayAdapter(context,url,params,datafiled,"id",itemLayout);
        adapter.setFormat(this);
        adapter.setDataSuccess(this);
        listView.setAdapter(adapter);
    }


    public void addParams(String key,String v){
        params.put(key,v);
    }

    /**
     * Copies each key of the JSON object as a string param; if reading a value throws, the loop
     * stops there, keys already copied stay in the map, and the error is only printed.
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
     * Starts a first load from code: page 1 is stored at once, and 100 ms later, on the handler's
     * thread, setProcessBar draws the header fully pulled and the layout is asked to autoRefresh.
     */
    public void onRefresh() {
        curpage=1;
        addParams(pagekey,""+curpage);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                setProcessBar(mPullToRefreshView);
                mPullToRefreshView.autoRefresh();
            }
        },100);
    }

    private void onFooterRefresh(MaterialRefreshLayout view) {
        // For example, after page 2 has loaded, a pull-up stores "3" under pagekey and then asks
        // the adapter to load more; onError takes it back to 2 if that request fails.
        curpage++;
        params.put(pagekey, "" + curpage);
        adapter.loadMore();
    }

    private void onHeaderRefresh(MaterialRefreshLayout view) {
        curpage = 1;
        params.put(pagekey, "" + curpage);
        adapter.refresh();
    }

    @Override
    public void onSuccess() {
        // Both indicators are closed because the callback does not say whether a header refresh or
        // a footer load finished.
        mPullToRefreshView.finishRefresh();
        mPullToRefreshView.finishRefreshLoadMore();
        JSONObjectList datas = adapter.getDatas();
        int pages=adapter.getPages();
        if(datas!=null&&datas.size()>0){
            // Load-more stays on while pages remain after curpage ("pages" is the number of
            // pages): with pages=5, pages 1–4 allow another pull-up and page 5 does not.
            if(curpage<pages){
                mPullToRefreshView.setLoadMore(true);
            }else {
                mPullToRefreshView.setLoadMore(false);
            }

        }else {
            mPullToRefreshView.setLoadMore(false);
        }

    }

    /**
     * Walks child views depth-first and descends into any FrameLayout that is not itself a
     * MaterialHeadView; the first MaterialHeadView met at a level is set to pulled fraction 1 and
     * begun, and the return skips that level's remaining siblings.
     */
    private void setProcessBar(ViewGroup vg){
        for(int i = 0 ;i<vg.getChildCount();i++){
            View v =vg.getChildAt(i);
            if(v instanceof FrameLayout&&!(v instanceof MaterialHeadView)){
                setProcessBar((ViewGroup) v);
            }else if((v instanceof MaterialHeadView)){
                ((MaterialHeadView)v).onPull(mPullToRefreshView,1);
                ((MaterialHeadView)v).onBegin(mPullToRefreshView);
                return;
            }

        }

    }



    @Override
    public void onError() {
        // A failed page is asked for again on the next pull-up.
        if(curpage>1)
            curpage--;
        mPullToRefreshView.finishRefresh();
        mPullToRefreshView.finishRefreshLoadMore();
    }


    @Override
    public void Format(View view, JSONObject data) throws Exception {

    }


    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
        // The adapter is given the new url too; this needs initAdapter to have created it.
        adapter.setUrl(url);
    }

    public BaseJsonArrayAdapter getAdapter() {
        return adapter;
    }

    public ListView getListView() {
        return listView;
    }

    /**
     * An absent key gives the empty string, while a key stored with a null value gives null.
     */
    public String getParamValue(String key){
        if(params.containsKey(key)){
            return params.get(key);
        }
       return "";
    }
}
