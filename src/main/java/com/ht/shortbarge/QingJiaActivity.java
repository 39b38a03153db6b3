/*
 * Lists the user's leave records in a paged ListViewManager backed by Config.getLeave, using the
 * "pageno" key and the item_qingjia layout. Each row's delete button asks for confirmation, posts
 * the row's id to Config.deleteLeave, and reloads the list on success. onOpenFreTime opens
 * QingjiaAddActivity with request code 1, and any return from it reloads the list.
 */
package com.ht.shortbarge;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.ht.shortbarge.common.system.Config;
import com.ht.shortbarge.common.util.NetWorkService;
import com.ht.shortbarge.common.util.WorkResultListener;
import com.ht.shortbarge.manager.ListViewManager;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class QingJiaActivity extends BaseActivity
{
    private OrderListView listView;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_qing_jia);
        init();
        setBtnEvent();
    }

    private void init()
    {
        // Exceptions during setup or the first load are swallowed, which leaves listView possibly
        // unset; refresh checks for that.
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

            pagekey = "pageno";
            setAdapter();
        }

        protected void setAdapter()
        {
            url = Config.getLeave;
            initAdapter(url, R.layout.item_qingjia, "rows");
        }

        @Override
        public void Format(View view, final JSONObject data) throws Exception
        {
            // Runs for each rendered row. Because the listener is set again every time, a reused
            // row view deletes the id of the record it currently shows, captured in the final data
            // parameter.
            view.findViewById(R.id.btn_del).setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    try
                    {
                        // A row without a numeric "id" throws here and is logged; no dialog
                        // appears.
                        delete(data.getLong("id"));
                    }
                    catch (Exception ex)
                    {
                        ex.printStackTrace();
                    }
                }
            });
        }

        private void delete(final long id)
        {
            // Only the confirming button sends the request; dismissing the dialog leaves the
            // record alone.
            showMessageDialog("确定删除吗?", new DialogInterface.OnClickListener()
            {

                @Override
                public void onClick(DialogInterface dialog, int which)
                {
                    Map<String, String> params = new HashMap<String, String>();
                    params.put("id", id + "");
                    new NetWorkService(QingJiaActivity.this, Config.deleteLeave, params, new WorkResultListener()
                    {

                        @Override
                        public void success(JSONObject json)
                        {
                            try
                            {
                                if (json.getBoolean("result"))
                                {
                                    showToast("删除成功");
                                    // onRefresh is the list manager's own reload, so the deleted
                                    // row drops out of the list.
                                    onRefresh();
                                }
                                else
                                {
                                    showToast("删除失败！");
                                }
                            }
                            catch (Exception e)
                            {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void error(String err)
                        {
                        }
                    }).work("正在删除...");
                }
            });
        }
    }

    public void onOpenFreTime(View view)
    {
        Intent intent = new Intent(this, QingjiaAddActivity.class);
        startActivityForResult(intent, 1);
    }

    public void refresh()
    {
        // Guards against a call before init has built the list or after init failed.
        if (listView != null && listView.getAdapter() != null)
        {
            listView.onRefresh();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // resultCode is not checked, so the list reloads even when the add screen is left without
        // saving, because QingjiaAddActivity never sets a result.
        if (requestCode == 1)
        {
            // 重新加载请假数据
            refresh();
        }
    }

}
