/*
 * Runs a screen that loads data from Config.accountInfo and hands its entry rows to a single click
 * dispatcher. onActivityCreated calls loadData before initViews, so a RefreshManager exists before
 * any row can be tapped. loadData binds a ViewHolder to the views under linContent and builds that
 * manager, whose success callback fills the holder. The manager is kept in a field so a successful
 * withdrawal request can call work() again and reload the figures shown. onClick maps each row id
 * to an activity launch, the withdrawal dialog, or a confirm-then-dial flow for phone numbers read
 * from tagged child views.
 */
package com.ht.shortbarge.fragments;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ht.shortbarge.CLAuthActivity;
import com.ht.shortbarge.FreTimeListActivity;
import com.ht.shortbarge.HisOrderActivity;
import com.ht.shortbarge.PassUpdateActivity;
import com.ht.shortbarge.PingjiaListActivity;
import com.ht.shortbarge.QingJiaActivity;
import com.ht.shortbarge.R;
import com.ht.shortbarge.TxOrderActivity;
import com.ht.shortbarge.UseFileActivity;
import com.ht.shortbarge.UserFkActivity;
import com.ht.shortbarge.adapter.ViewHolder;
import com.ht.shortbarge.common.system.Config;
import com.ht.shortbarge.common.util.NetWorkService;
import com.ht.shortbarge.common.util.SysUtil;
import com.ht.shortbarge.common.util.WorkResultListener;
import com.ht.shortbarge.manager.RefreshManager;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class Main_me_Fragment extends BaseFragment implements View.OnClickListener{
    ViewHolder holder;
    RefreshManager manager,refreshManager;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflating without a parent means the root's XML layout parameters are not applied.
        return inflater.inflate(R.layout.fragment_me_layout,null);
    }
    private void loadData() {
        // A new holder is created on each load and bound to the views under linContent;
        // updateViewValue later fills those views from the response's "data" object.
        holder = new ViewHolder();
        holder.initView((LinearLayout)getView().findViewById(R.id.linContent));
        manager = RefreshManager.context(this)
                .url(Config.accountInfo).addLisenter(new WorkResultListener() {
                    @Override
                    public void success(JSONObject json) {
                        try {
                            // Only a true "result" updates the views. A false result, the empty
                            // error callback or a parsing exception all leave the previous values
                            // on screen.
                            if (json.getBoolean("result")){
                                holder.updateViewValue(json.getJSONObject("data"));
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void error(String msg) {

                    }
                });
        manager.work();
    }



    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // loadData must come first because a successful withdrawal calls manager.work(), and
        // initViews is what enables that row.
        loadData();
        initViews();
    }

    private void initViews() {
        // Rows are found both through getView().findViewById and through the BaseFragment helper;
        // both search the same inflated view.
        getView().findViewById(R.id.btnCLXX).setOnClickListener(this);
        getView().findViewById(R.id.linSqtx).setOnClickListener(this);
        findViewById(R.id.linOrer).setOnClickListener(this);
        getView().findViewById(R.id.btnKxsj).setOnClickListener(this);
        getView().findViewById(R.id.btnUpPass).setOnClickListener(this);
        getView().findViewById(R.id.linTxjl).setOnClickListener(this);
        getView().findViewById(R.id.linYjfk).setOnClickListener(this);
        getView().findViewById(R.id.linKhpj).setOnClickListener(this);
        getView().findViewById(R.id.linLxwm).setOnClickListener(this);
        findViewById(R.id.linSjxy).setOnClickListener(this);
        findViewById(R.id.btnQJSJ).setOnClickListener(this);
        findViewById(R.id.btnYLJLPhone).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Dispatches on view id; an id not listed here does nothing.
        if (v.getId()==R.id.btnCLXX){
            startActivity(CLAuthActivity.class); // 车辆信息
        }else if (v.getId()==R.id.linSqtx){
            sqtx(); // 申请提现
        }else if (v.getId()==R.id.btnKxsj){
           onOpenFreTime(); // 空闲时间
        }else if (v.getId()==R.id.btnUpPass){
            onPassUpdate(); //密码修改
        }else if (v.getId()==R.id.linTxjl){
            openJxjl(); // 申请记录
        }else if (v.getId()==R.id.linYjfk){
            openYjfk(); // 意见反馈
        }else if (v.getId()==R.id.linKhpj){
            openKhpj(); // 客户评价
        }else if (v.getId()==R.id.linLxwm){
            // The number comes from the TextView tagged "telephone" inside the clicked row, so
            // that row must be a LinearLayout holding such a child. The btnYLJLPhone branch below
            // works the same way with the tag "yunlimgrtel".
            String phone=((TextView)(((LinearLayout)v).findViewWithTag("telephone"))).getText().toString();
            callMe(phone);// 联系我们
        }else if (v.getId()==R.id.linSjxy){
            openSjxy(); // 司机学院
        }else if (v.getId()==R.id.linOrer){
            openOrder(); // 历史订单
        }else if (v.getId()==R.id.btnQJSJ){
            openQingJia(); // 请假
        }else if(v.getId()==R.id.btnYLJLPhone){
            String phone=((TextView)(((LinearLayout)v).findViewWithTag("yunlimgrtel"))).getText().toString();
            callMe(phone);
        }
    }



    private void openQingJia() {
        startActivity(QingJiaActivity.class);
    }



    private void onOpenFreTime() {
        startActivity(FreTimeListActivity.class);
    }

    private void onPassUpdate() {
        startActivity(PassUpdateActivity.class);
    }

    private void openJxjl() {
        startActivity(TxOrderActivity.class);
    }

    private void sqtx(){
        View view = getActivity().getLayoutInflater().inflate(R.layout.sqtx_layout,null);
        final EditText et = (EditText)view.findViewById(R.id.edtTxje);
        et.setHint("提现金额");
        // The positive button gets a null listener here and its real handler after show().
        // AlertDialog.getButton returns null before the dialog is shown, and a listener passed to
        // the builder would close the dialog even when the amount is empty.
        final AlertDialog  dialog = new AlertDialog.Builder(getActivity()).setTitle("确认申请吗？")
                .setIcon(android.R.drawable.ic_dialog_info)
                .setView(view)
                .setPositiveButton("确认", null)
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).create();
                dialog.show();

                dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        final String txje = et.getText().toString();
                        // Only an exactly empty string is rejected, and the dialog stays open for
                        // another try. Any other text is sent as the "shenqingjine" parameter to
                        // Config.shenqingTixian.
                        if(txje.equals("")){
                            Toast.makeText(getContext(), "提现金额不能为空！"+txje,Toast.LENGTH_LONG).show();
                        }else{
                            Map<String, String> params = new HashMap<String, String>();
                            params.put("shenqingjine",txje);
                            new NetWorkService(getActivity(), Config.shenqingTixian, params, new WorkResultListener() {
                                @Override
                                public void success(JSONObject json) {
                                    try {
                                        if (json.getBoolean("result")) {
                                            showToast("申请成功");
                                            // On success, reloads the screen's data through the
                                            // manager created in loadData.
                                            manager.work();
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }

                                @Override
                                public void error(String msg) {

                                }
                            }).work("请稍后...");
                            // The dialog closes as soon as the request is started, without waiting
                            // for its result.
                            dialog.dismiss();
                        }
                    }
                });
    }

    private void openYjfk() {
        startActivity(UserFkActivity.class);
    }

    private void openKhpj() {
        startActivity(PingjiaListActivity.class);
    }

    private void openOrder() {
        startActivity(HisOrderActivity.class);
    }

    private void callMe(final String phone) {
        // Confirms through BaseFragment's shared builder, and dials only when the positive button
        // is pressed.
        showMessageDialog("确认拨打吗？", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                SysUtil.callphone(getActivity(),phone);
            }
        });
    }
    private void openSjxy() {
        // The Intent form is used instead of the Class-only helper so that a title and the
        // Config.sjxy address can be passed as extras to UseFileActivity.
        Intent intent =new Intent(getActivity(), UseFileActivity.class);
        intent.putExtra("title","司机学院");
        intent.putExtra("url", Config.sjxy);
        startActivity(intent);
    }
}
