/*
 * Lists reviews in a paged ListViewManager that requests Config.getMyPingjia with the page number
 * under "pageno", reads the "rows" array, and renders items with item_pj. The list is always
 * fetched from the server when the screen opens.
 */
package com.ht.shortbarge;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.ht.shortbarge.common.system.Config;
import com.ht.shortbarge.manager.ListViewManager;

import org.json.JSONObject;

public class PingjiaListActivity extends BaseActivity
{

    private OrderListView listView;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pingjia_list);
        init();
        setBtnEvent();
    }

    private void init()
    {
        // Any exception while building or first loading the list is swallowed, leaving the screen
        // empty.
        try
        {
            listView = new OrderListView(this);
            listView.onRefresh();
        }
        catch (Exception e)
        {
        }
    }

    class OrderListView extends ListViewManager
    {

        public OrderListView(FragmentActivity context)
        {
            super(context);

        }

        public void init()
        {
            super.init();
            // This endpoint takes its page number as "pageno", unlike the "page" key used by
            // MypjActivity.
            pagekey = "pageno";
            setAdapter();
        }

        protected void setAdapter()
        {
            url = Config.getMyPingjia;
            initAdapter(url, R.layout.item_pj, "rows");
        }

        @Override
        public void Format(View view, JSONObject data) throws Exception
        {

        }
    }
}
