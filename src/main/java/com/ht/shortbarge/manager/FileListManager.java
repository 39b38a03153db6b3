/*
 * Binds a GridView, found by id in a fragment's view or an activity, to a BaseJsonArrayAdapter
 * that fetches a JSON list from the given url and reads its "data" array, with each cell inflated
 * from item_file. Both constructors create the params map and find the grid before init runs, and
 * init makes this object the grid's click listener and the adapter's formatter. Callers add
 * request params with addParams and then call load to fetch.
 */
package com.ht.shortbarge.manager;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.ht.shortbarge.R;
import com.ht.shortbarge.adapter.BaseJsonArrayAdapter;
import com.ht.shortbarge.adapter.FormatListener;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class FileListManager implements FormatListener,AdapterView.OnItemClickListener{
    private BaseJsonArrayAdapter adapter;
    private GridView gridView;
    private FragmentActivity activity;
    private Map<String, String> params;
    private String url;
    private Fragment fragment;
    private String nameFiled="FName";
    private String pathFiled="FPath";

    public FileListManager(Fragment fragment,String url,int listview){
        this.params = new HashMap<String, String>();
        this.url=url;
        this.fragment = fragment;
        activity = fragment.getActivity();
        // The fragment's view must already exist here, so this constructor works only after the
        // fragment has created its view.
        gridView = (GridView) this.fragment.getView().findViewById(listview);
        init();
    }

    public FileListManager( FragmentActivity activity,String url,int listview){
        this.params = new HashMap<String, String>();
        this.url=url;
        this.activity=activity;
        gridView = (GridView) activity.findViewById(listview);
        init();
    }


    private void init(){
        gridView.setOnItemClickListener(this);
        // The adapter is handed this same params map, and the empty string takes the slot where
        // the list managers pass "id".
        adapter=new BaseJsonArrayAdapter(activity,url,params,"data","", R.layout.item_file);
        adapter.setFormat(this);
        gridView.setAdapter(adapter);
    }

   public void addParams(String key,String value){
       params.put(key,value);
    }

    public void load(){
        adapter.loadData();
    }




    @Override
    public void Format(View view, JSONObject data) throws Exception {
    }




    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    }

    public BaseJsonArrayAdapter getAdapter() {
        return adapter;
    }



    public void setNameFiled(String nameFiled) {
        this.nameFiled = nameFiled;
    }

    public void setPathFiled(String pathFiled) {
        this.pathFiled = pathFiled;
    }
}
