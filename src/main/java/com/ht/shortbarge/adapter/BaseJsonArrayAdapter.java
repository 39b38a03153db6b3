/*
 * A list adapter over JSON rows held in a JSONObjectList, binding each row to its item layout
 * through ViewHolder. Rows come either from a JSONArray given to the first constructor or from a
 * form POST to url with params, whose response array is read under the typeCodeFiled key. loadData
 * and refresh replace the rows and loadMore appends them, with isRefresh telling the shared
 * response handler which to do. Results reach the list through handler posts that call
 * notifyDataSetChanged and then the DataSuccessListener, and hide dismisses the progress dialog
 * after each response.
 */
package com.ht.shortbarge.adapter;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Toast;

import com.ht.shortbarge.common.util.NetUtil;
import com.ht.shortbarge.dialog.CustomProgressDialog;
import com.ht.shortbarge.manager.UserManager;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.builder.PostFormBuilder;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.Map;

import okhttp3.Call;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BaseJsonArrayAdapter extends BaseAdapter {

    /**
     * Called once per row in getView; if it throws, getView catches it and returns the recycled
     * view without binding the new row.
     */
    public interface OnChangeLayoutListner {
        /**
         * @param datas
         *            JSONObject for current row
         * @return layout resource for the row
         * @throws Exception
         *
         */
        public int changeLayout(JSONObject datas) throws Exception;
    }

    protected JSONObjectList    datas;
    protected Context           mContext;
    protected int               itemlayout;
    protected LayoutInflater    mInflater;
    protected String            url;
    protected Map<String, String> params;
    protected FormatListener      format;
    protected DataSuccessListener dataSuccess;
    protected String            typeCodeFiled;
    protected String            idField;
    protected CustomProgressDialog progress;
    /**
     * When true the next server response replaces datas, when false it is appended; loadData,
     * refresh and loadMore set it before each request.
     */
    private boolean isRefresh;
    /**
     * Read from the response's optional "pages" field, so it keeps the previous value when a
     * response omits it.
     */
    private int pages;

    protected OnChangeLayoutListner mOnChangeLayoutListner;

    public JSONObjectList getDatas() {
        return datas;
    }

    public void setDatas(JSONObjectList datas) {
        this.datas = datas;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public FormatListener getFormat() {
        return format;
    }

    public void setFormat(FormatListener format) {
        this.format = format;
    }

    public Map<String, String> getParams() {
        return params;
    }

    public void setParams(Map<String, String> params) {
        this.params = params;
    }

    /**
     * Created in the constructor, so its posts run on the constructing thread's looper; success,
     * error and hide rely on it for all list and dialog work.
     */
    protected Handler handler;

    /**
     * If the array cannot be wrapped, datas stays null and getCount reports zero rows; url and
     * params stay null here.
     */
    public BaseJsonArrayAdapter(Context context, JSONArray datas, int itemlayout) {
        this.mContext = context;
        try {
            this.datas = new JSONObjectList(datas);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        this.itemlayout = itemlayout;
        this.mInflater = LayoutInflater.from(context);
        this.handler = new Handler();
        this.progress = new CustomProgressDialog(this.mContext, "正在获取数据...");
        this.progress.setCanceledOnTouchOutside(false);
    }

    /**
     * Starts with an empty list; rows arrive only after loadData, refresh or loadMore posts to
     * url.
     */
    public BaseJsonArrayAdapter(Context context, String url,
                                Map<String, String> params, String typeCodeFiled, String idField,
                                int itemlayout) {
        this.datas = new JSONObjectList();
        this.mContext = context;
        this.mInflater = LayoutInflater.from(context);
        this.url = url;
        this.params = params;
        this.typeCodeFiled = typeCodeFiled;
        this.idField = idField;
        this.itemlayout = itemlayout;
        this.handler = new Handler();
        this.progress = new CustomProgressDialog(this.mContext, "正在获取数据...");
        this.progress.setCanceledOnTouchOutside(false);
    }

    @Override
    public int getCount() {

        return datas == null ? 0 : datas.size();
    }

    @Override
    public Object getItem(int position) {
        // An out-of-range position or a null datas is caught and yields null instead of an
        // exception.
        Object o = null;
        try {
            o = datas.get(position);

        } catch (Exception e) {
            e.printStackTrace();
        }
        return o;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        View it = convertView;
        JSONObject data;
        try {
            data = datas.get(position);
            if (mOnChangeLayoutListner != null) {
                // Overwrites the shared itemlayout; rows are then always inflated anew, since a
                // recycled convertView keeps the layout it was first inflated with.
                this.itemlayout = mOnChangeLayoutListner.changeLayout(data);
            }
            ViewHolder holder;
            if (convertView == null || mOnChangeLayoutListner != null) {
                it = mInflater.inflate(this.itemlayout, null);
                holder = new ViewHolder();
                it.setTag(holder);
            } else {
                it = convertView;
                holder = (ViewHolder) it.getTag();
            }

            holder.setViewForViewGroup((ViewGroup) it, data);

            // Runs after the holder has filled the tagged views, so a FormatListener can overwrite
            // what ViewHolder set.
            if (format != null) {
                format.Format(it, data);
            }

        } catch (Exception ex) {
            // Any failure in layout choice, inflation or binding is only logged; the row still
            // goes to bindView and is returned, possibly as the unbound convertView.
            ex.printStackTrace();
        }
        bindView(position, it, parent);
        return it;
    }

    /**
     * Empty hook for subclasses, called for every row after binding, even when binding failed.
     */
    public void bindView(int position, View convertView, ViewGroup parent) {

    }

    /**
     * The only method that shows the progress dialog. Offline, the current rows are redrawn and
     * the dialog dismissed without a request.
     */
    public void loadData() {

        isRefresh=true;
        this.progress.show();
        if (NetUtil.isNetworkAvailable(this.mContext)) {

            setDataFromServer();
        } else {
            setDataFromLocal();
        }
    }

    public void add(JSONObject json) {
        datas.add(0, json);
        notifyDataSetChanged();
    }

    public void delete(JSONObject json) {
        datas.remove(json);
        notifyDataSetChanged();
    }

    public void delete(int index) {
        datas.remove(index);
        notifyDataSetChanged();
    }

    public void update(int index, JSONObject json) {
        datas.set(index, json);
        notifyDataSetChanged();
    }

    /**
     * Replaces rows like loadData but shows no dialog; offline it toasts and posts error so the
     * listener's onError still fires.
     */
    public void refresh() {
        if (NetUtil.isNetworkAvailable(this.mContext)) {
            isRefresh=true;
            setDataFromServer();
        } else {
            Toast.makeText(this.mContext, "当前网络不可用！", Toast.LENGTH_SHORT).show();
            error();
        }
    }

    public void loadMore() {
        if (NetUtil.isNetworkAvailable(this.mContext)) {
            isRefresh=false;
            setDataFromServer();
        } else {
            Toast.makeText(this.mContext, "当前网络不可用！", Toast.LENGTH_SHORT).show();
            error();
        }
    }

    public void setDataFromServer() {
        // Passes the same params map to UserManager.setLoginCheckParams right before it is posted.
        UserManager.instance(null).setLoginCheckParams(params);
        System.out.println(url);
        PostFormBuilder post = OkHttpUtils.post();
        post.url(url).params(params).build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                BaseJsonArrayAdapter.this.error();
                hide();
            }

            @Override
            public void onResponse(String response, int id) {

                try {
                    JSONArray array;
                    JSONObject json;
                    JSONObject data;
                    // A body that is not a JSON object, or lacks an array under typeCodeFiled,
                    // throws before datas is touched and ends in the catch, which posts error.
                    data = new JSONObject(response);
                    if(data.has("pages")){
                        pages = data.getInt("pages");
                    }
                    array = data.getJSONArray(typeCodeFiled);
                    // Example: with 10 rows held and a 5-row response, loadMore leaves 15 rows
                    // while refresh or loadData leaves 5.
                    if(!isRefresh){
                        for (int i = 0; i < array.length(); i++) {
                            json = array.getJSONObject(i);
                            datas.add(json);
                        }
                    }else{
                        datas.clear();
                        datas.addArray(array);
                        System.out.println("数据有多少条："+datas.size());
                    }
                    BaseJsonArrayAdapter.this.success();
                } catch (Exception ex) {
                    ex.printStackTrace();
                    BaseJsonArrayAdapter.this.error();
                }
                // Runs after both parsed and failed responses, so the dialog is closed either way.
                hide();
            }
        });
    }

    private void setDatas(JSONArray array) throws JSONException {
        if (this.datas == null) {

            this.datas = new JSONObjectList(array);
        } else {
            this.datas.addArray(array);
        }
    }

    /**
     * No local store is read; it redraws the current rows and closes the dialog loadData opened.
     */
    private void setDataFromLocal() {
        try {

            this.notifyDataSetChanged();
            this.progress.dismiss();

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Dismisses only if showing, so calls after refresh or loadMore, which never show it, do
     * nothing.
     */
    private void hide() {
        // 隐藏等待框

        this.handler.post(new Runnable() {
            @Override
            public void run() {
                if (BaseJsonArrayAdapter.this.progress.isShowing()) {
                    BaseJsonArrayAdapter.this.progress.dismiss();
                }
            }
        });
    }

    /**
     * Posts so that notifyDataSetChanged and onSuccess run on the handler's thread, after the rows
     * are already in datas.
     */
    private void success() {
        this.handler.post(new Runnable() {
            @Override
            public void run() {
                BaseJsonArrayAdapter.this.notifyDataSetChanged();
                if(BaseJsonArrayAdapter.this.dataSuccess!=null){
                    BaseJsonArrayAdapter.this.dataSuccess.onSuccess();
                }
            }
        });
    }

    /**
     * Redraws like success, so rows kept from before stay visible, then calls onError.
     */
    private void error() {
        this.handler.post(new Runnable() {
            @Override
            public void run() {
                BaseJsonArrayAdapter.this.notifyDataSetChanged();
                if(BaseJsonArrayAdapter.this.dataSuccess!=null){
                    BaseJsonArrayAdapter.this.dataSuccess.onError();
                }
            }
        });
    }

    public DataSuccessListener getDataSuccess() {
        return dataSuccess;
    }

    public void setDataSuccess(DataSuccessListener dataSuccess) {
        this.dataSuccess = dataSuccess;
    }

    public int getPages(){
        return pages;
    }

    public void setPages(int pages){
        this.pages = pages;
    }

    public OnChangeLayoutListner getOnChangeLayoutListner() {
        return mOnChangeLayoutListner;
    }

    public void setOnChangeLayoutListner(
            OnChangeLayoutListner mOnChangeLayoutListner) {
        this.mOnChangeLayoutListner = mOnChangeLayoutListner;
    }
}
