/*
 * List screen for tixian records. A ListViewManager subclass pages through Config.getTixianRecords
 * using the "pageno" key. It renders the entries of the "rows" array with item_txorder. The
 * activity triggers the first load by calling onRefresh.
 */
package com.ht.shortbarge;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.ht.shortbarge.common.system.Config;
import com.ht.shortbarge.manager.ListViewManager;

import org.json.JSONObject;

/**
 * 提现记录
 */
public class TxOrderActivity extends BaseActivity {

    private OrderListView listView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tx_order);
        init();
        setBtnEvent();
    }

    private void init(){
        try{
            listView=new OrderListView(this);
            // The first page is requested right away. Any exception during setup is caught
            // silently.
            listView.onRefresh();
        }catch(Exception e){}
    }

    class OrderListView extends ListViewManager {
        public OrderListView(FragmentActivity context) {
            super(context);
        }

        @Override public void init() {
            super.init();
            // Set after super.init, so it takes precedence over any key the base sets there.
            pagekey = "pageno";
            this.setAdapter();
        }

        protected void setAdapter(){
            url= Config.getTixianRecords;
            initAdapter(url,R.layout.item_txorder, "rows");
        }

        @Override
        public void Format(View view, JSONObject data) throws Exception {
        }
    }

}
