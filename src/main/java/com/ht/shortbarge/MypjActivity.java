/*
 * Shows the user's reviews in a paged list built on ListViewManager, which requests
 * Config.mypingjia, reads items from the "rows" array, and renders each one with item_pj. The list
 * is seeded from the reviews cached in dataManager, and it is fetched from the server only when
 * that cache is empty.
 */
package com.ht.shortbarge;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.ht.shortbarge.common.system.Config;
import com.ht.shortbarge.manager.ListViewManager;

import org.json.JSONObject;

public class MypjActivity extends BaseActivity
{

    private MypjListView listView;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mypj);
        setBtnEvent();
        listView = new MypjListView(this);

        // With cached reviews, opening the screen triggers no request; for example, three cached
        // items are shown as they are, while zero items start onRefresh.
        listView.getAdapter().setDatas(dataManager.getMypjs());
        if(dataManager.getMypjs().size() == 0){
            listView.onRefresh();
        }
    }

    class MypjListView extends ListViewManager
    {

        public void init()
        {
            // Base setup runs first, then the page-number query key is named "page" and the
            // adapter is built against Config.mypingjia.
            super.init();
            pagekey = "page";
            setAdapter();
        }

        protected void setAdapter()
        {
            url = Config.mypingjia;
            initAdapter(url, R.layout.item_pj, "rows");
        }

        @Override
        public void Format(View view, JSONObject data) throws Exception
        {

        }

        public MypjListView(Fragment fragment)
        {
            super(fragment);
        }

        public MypjListView(FragmentActivity context)
        {
            super(context);
        }
    }
}
