/*
 * Drives a child ListView of orders that borrows the MaterialRefreshLayout of a parent
 * ListViewManager. It is built fluently: with finds the list and makes this object its item
 * listener, initAdper creates the params map and adapter, and setRefreshView takes over the
 * parent's layout with a listener that reloads page 1 of this adapter. setClickView must be called
 * before a load succeeds. Tapping a row opens OrderDetailActivity with that row's JSON.
 */
package com.ht.shortbarge.manager;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.cjj.MaterialRefreshLayout;
import com.cjj.MaterialRefreshListener;
import com.ht.shortbarge.OrderDetailActivity;
import com.ht.shortbarge.R;
import com.ht.shortbarge.adapter.BaseJsonArrayAdapter;
import com.ht.shortbarge.adapter.DataSuccessListener;
import com.ht.shortbarge.adapter.FormatListener;
import com.ht.shortbarge.adapter.JSONObjectList;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class OrderChildMananger implements FormatListener, DataSuccessListener,
        AdapterView.OnItemClickListener{
    BaseJsonArrayAdapter adapter;
    protected  int curpage;
    protected  String pagekey="curpage";
    MaterialRefreshLayout    mPullToRefreshView;
    ListView listView;
    Map<String, String> params;
    String url;
    int itemlayout;
    MaterialRefreshListener materialRefreshListener;
    ListViewManager parentListView;
    MaterialRefreshListener parentMaterialRefreshListener;
    View clickView;


    /**
     * The view must contain a ListView with id listView; adapter and params stay null until
     * initAdper runs.
     */
    public static OrderChildMananger with(View view){
        OrderChildMananger child=new OrderChildMananger();
        child.listView=(ListView) view.findViewById(R.id.listView);
        child.listView.setOnItemClickListener(child);
        return  child;
    }


    public OrderChildMananger initAdper(String url, int itemLayout, String datafiled) {
        this.url = url;
        params = new HashMap<String, String>();
        itemlayout = itemLayout;
        adapter = new BaseJsonArrayAdapter(listView.getContext(), url, params, datafiled, "id", itemLayout);
        adapter.setFormat(this);
        adapter.setDataSuccess(this);
        listView.setAdapter(adapter);
        return this;
    }
    public OrderChildMananger addParmas(String name,String value){
        params.put(name, value);
        return this;
    }

    public OrderChildMananger setRefreshView(ListViewManager manager){
        mPullToRefreshView = manager.getmPullToRefreshView();
        this.parentListView =manager;
        // The parent's own listener is saved in a field before this one replaces it on the shared
        // layout.
        this.parentMaterialRefreshListener =manager.getMaterialRefreshListener();
        mPullToRefreshView.setWaveColor(0xf90fffff);
        mPullToRefreshView.setIsOverLay(true);
        mPullToRefreshView.setWaveShow(true);
        mPullToRefreshView.setWaveHigher();
        materialRefreshListener=new MaterialRefreshListener() {
            @Override
            public void onRefresh(MaterialRefreshLayout materialRefreshLayout) {
                curpage = 1;
                params.put(pagekey, "" + curpage);
                adapter.refresh();
            }

            // Pull-up requests nothing for this list.
            @Override
            public void onRefreshLoadMore(MaterialRefreshLayout materialRefreshLayout) {

            }
        };
        mPullToRefreshView.setMaterialRefreshListener(materialRefreshListener);
        return this;
    }

    /**
     * Unlike the layout refresh, which calls adapter.refresh, this first load uses loadData with
     * page 1.
     */
    public OrderChildMananger onRefresh() {
        curpage=1;
        addParmas(pagekey,""+curpage);
        adapter.loadData();
        return this;
    }






    public OrderChildMananger setClickView(View view){
        this.clickView=view;
        return  this;
    }





    @Override
    public void Format(View view, JSONObject data) throws Exception {

    }

    @Override
    public void onSuccess() {
        mPullToRefreshView.finishRefresh();
        mPullToRefreshView.finishRefreshLoadMore();
        JSONObjectList datas = adapter.getDatas();
        // Once at least one row has loaded, the click listener on clickView is removed; an empty
        // result leaves it in place, and clickView must already be set.
        if(datas.size()>0){
            clickView.setOnClickListener(null);
        }

    }

    @Override
    public void onError() {
        mPullToRefreshView.finishRefresh();
        mPullToRefreshView.finishRefreshLoadMore();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        try {
            // position indexes straight into the adapter's data, and any failure, such as a bad
            // index, is printed instead of opening the screen.
            JSONObject data = adapter.getDatas().get(position);
            Intent intent = new Intent(listView.getContext(), OrderDetailActivity.class);
            intent.putExtra("data",data.toString());
            listView.getContext().startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


}
