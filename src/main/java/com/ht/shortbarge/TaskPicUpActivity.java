/*
 * Fragment that shows an order's photos in a four-column grid and lets the user add or remove
 * them, syncing each change with the server. The host calls setTaskId, setCanUpload and optionally
 * setOrderDetail before attaching it, because onActivityCreated builds the adapter and loads the
 * pictures from Config.getOrderPics using those values. Tapping the add cell offers a camera or
 * album choice that launches the image picker. Picked images come back in onActivityResult and are
 * uploaded. The preview screen returns the images the user kept, and the difference is sent for
 * deletion. selImageList is the local copy of the shown photos and changes only after the server
 * reports success.
 */
package com.ht.shortbarge;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.ht.shortbarge.adapter.ImagePickerAdapter;
import com.ht.shortbarge.common.system.Config;
import com.ht.shortbarge.common.util.NetWorkService;
import com.ht.shortbarge.common.util.WorkResultListener;
import com.ht.shortbarge.dialog.SelectDialog;
import com.ht.shortbarge.fragments.BaseFragment;
import com.lzy.imagepicker.ImagePicker;
import com.lzy.imagepicker.bean.ImageItem;
import com.lzy.imagepicker.ui.ImageGridActivity;
import com.lzy.imagepicker.ui.ImagePreviewActivity;
import com.lzy.imagepicker.ui.ImagePreviewDelActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 任务图片上传
 */
public class TaskPicUpActivity extends BaseFragment implements ImagePickerAdapter.OnRecyclerViewItemClickListener {

    /**
     * Position the adapter reports for the add cell. It is kept apart from real image indexes,
     * which are 0 or more and are handled by the default branch.
     */
    public static final int IMAGE_ITEM_ADD = -1;
    /**
     * The two request codes let onActivityResult tell preview returns, which lead to deletions,
     * from picker returns, which lead to uploads.
     */
    public static final int REQUEST_CODE_PREVIEW = 101;
    public static final int REQUEST_CODE_SELECT = 100;

    private String taskId;
    /**
     * isOrderDetail selects setImagesNoAdd and the plain preview screen. isCanUpload decides
     * whether the add action opens the picker.
     */
    private boolean isOrderDetail,isCanUpload;
    /**
     * Caps the total number of photos. Each pick is allowed this minus the photos already shown,
     * for example 99 - 5 = 94.
     */
    private int maxImgCount = 99;

    public void setTaskId(String id){
        taskId=id;
    }

    public void setOrderDetail(boolean bol){
        isOrderDetail=bol;
    }

    public void setCanUpload(boolean bol){
        isCanUpload=bol;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with a null parent, so layout parameters from the container are not applied to
        // the root view.
        return inflater.inflate(R.layout.activity_task_pic_up,null);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Widgets are built before loading, because the load callback writes into selImageList and
        // the adapter.
        initWidget();
        loadPic();
    }

    private void initWidget() {
        ImagePicker imagePicker = ImagePicker.getInstance();
        // ImagePicker is a shared singleton, and multi-select mode is set on it each time the
        // fragment is set up.
        imagePicker.setMultiMode(true);
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        // A fresh empty list is created for each setup. The adapter receives this same instance
        // and later gets it back through setImages.
        selImageList = new ArrayList<>();
        adapter = new ImagePickerAdapter(getActivity(), selImageList, maxImgCount);
        adapter.setOnItemClickListener(this);
        if(isOrderDetail){
            adapter.clear();
        }

        // Four cells per row.
        recyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 4));
        recyclerView.setHasFixedSize(true);
        recyclerView.setAdapter(adapter);

    }

    private void loadPic(){
        Map<String,String> params=new HashMap<>();
        // Uses the id set through setTaskId before the fragment was attached.
        params.put("id",taskId);
        new NetWorkService(getActivity(), Config.getOrderPics, params, new WorkResultListener() {
            @Override
            public void success(JSONObject json) {
                try{
                    if(json.getBoolean("result")) {
                        JSONArray array=json.getJSONArray("data");
                        for(int i=0;i<array.length();i++){
                            ImageItem im = new ImageItem();
                            // Backslashes in each returned path become forward slashes, and
                            // Config.server3 is prefixed. For example, "a\b.jpg" becomes server3 +
                            // "a/b.jpg".
                            im.path = Config.server3+array.getString(i).replace("\\","/");
                            System.out.println(im.path);
                            // Items are appended to the list the adapter already holds; nothing is
                            // cleared first.
                            selImageList.add(im);
                        }
                        if(!isOrderDetail){
                            adapter.setImages(selImageList);
                        }else{
                            adapter.setImagesNoAdd(selImageList);
                        }
                    }
                }catch(Exception ex){
                    ex.printStackTrace();
                }
            }
            @Override
            public void error(String message) {}
        }).work("请稍后...");
    }

    /**
     * The dialog is shown only while the host activity is not finishing, but it is returned in
     * either case.
     */
    private SelectDialog showDialog(SelectDialog.SelectDialogListener listener, List<String> names) {
        SelectDialog dialog = new SelectDialog(getActivity(), R.style.transparentFrameWindowStyle, listener, names);
        if (!getActivity().isFinishing()) {
            dialog.show();
        }
        return dialog;
    }

    @Override
    public void onItemClick(View view, int position) {
        switch (position) {
            case IMAGE_ITEM_ADD:
                // Without upload permission only a toast appears and no picker opens.
                if(isCanUpload){
                    List<String> names = new ArrayList<>();
                    names.add("拍照");
                    names.add("相册");
                    showDialog(new SelectDialog.SelectDialogListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            switch (position) {
                                // Both choices cap the pick at the remaining room, maxImgCount
                                // minus the photos already shown. Both return through
                                // REQUEST_CODE_SELECT.
                                case 0: // 直接调起相机
                                    //打开选择,本次允许选择的数量
                                    ImagePicker.getInstance().setSelectLimit(maxImgCount - selImageList.size());
                                    Intent intent = new Intent(getActivity(), ImageGridActivity.class);
                                    intent.putExtra("TAKE", true); // 是否是直接打开相机
                                    startActivityForResult(intent, REQUEST_CODE_SELECT);
                                    break;
                                case 1:
                                    //打开选择,本次允许选择的数量
                                    ImagePicker.getInstance().setSelectLimit(maxImgCount - selImageList.size());
                                    Intent intent1 = new Intent(getActivity(), ImageGridActivity.class);
                                    startActivityForResult(intent1, REQUEST_CODE_SELECT);
                                    break;
                            }
                        }
                    }, names);
                }else{
                    showToast("“开始工作后才能提交照片");
                }
                break;
            // Order-detail mode opens ImagePreviewActivity. Otherwise ImagePreviewDelActivity is
            // opened, and its returned list drives deletion in onActivityResult.
            default:
                //打开预览
                if(isOrderDetail){
                    Intent intentPreview = new Intent(getActivity(), ImagePreviewActivity.class);
                    // The cast expects getImages to return an ArrayList. The whole list is passed,
                    // with the tapped position as the first image shown.
                    intentPreview.putExtra(ImagePicker.EXTRA_IMAGE_ITEMS, (ArrayList<ImageItem>) adapter.getImages());
                    intentPreview.putExtra(ImagePicker.EXTRA_SELECTED_IMAGE_POSITION, position);
                    intentPreview.putExtra("extra_from_items", true);
                    startActivityForResult(intentPreview, REQUEST_CODE_PREVIEW);
                }else{
                    Intent intentPreview = new Intent(getActivity(), ImagePreviewDelActivity.class);
                    intentPreview.putExtra(ImagePicker.EXTRA_IMAGE_ITEMS, (ArrayList<ImageItem>) adapter.getImages());
                    intentPreview.putExtra(ImagePicker.EXTRA_SELECTED_IMAGE_POSITION, position);
                    intentPreview.putExtra("extra_from_items", true);
                    startActivityForResult(intentPreview, REQUEST_CODE_PREVIEW);
                }
                break;
        }
    }

    /**
     * Holds the latest picker or preview result. The upload and delete callbacks read this field
     * when the server answers; they do not take their own copy.
     */
    ArrayList<ImageItem> images = null;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // RESULT_CODE_ITEMS is only acted on with REQUEST_CODE_SELECT, and RESULT_CODE_BACK only
        // with REQUEST_CODE_PREVIEW. Any other pairing is ignored.
        if (resultCode == ImagePicker.RESULT_CODE_ITEMS) {
            if (data != null && requestCode == REQUEST_CODE_SELECT) {
                // A null list is ignored; otherwise every picked image is uploaded.
                images = (ArrayList<ImageItem>) data.getSerializableExtra(ImagePicker.EXTRA_RESULT_ITEMS);
                if(images!=null){
                    upPictrues(images);
                }
            }
        } else if (resultCode == ImagePicker.RESULT_CODE_BACK) {
            if (data != null && requestCode == REQUEST_CODE_PREVIEW) {
                images =  (ArrayList<ImageItem>) data.getSerializableExtra(ImagePicker.EXTRA_IMAGE_ITEMS);
                if(images!=null){
                    // The deletion set is every current photo whose path matches none in the
                    // returned list, compared by path string. For example, showing A, B, C and
                    // getting back A, C gives B.
                    ArrayList<ImageItem> deletsImags=new ArrayList<>();
                    for(ImageItem im:selImageList){
                        boolean isDelete=true;
                        for(ImageItem imd:images){
                            if(im.path.equals(imd.path)){
                                isDelete=false;
                                break;
                            }
                        }
                        if(isDelete){
                            deletsImags.add(im);
                        }
                    }
                    // An empty difference makes deletePictures return without sending a request.
                    deletePictures(deletsImags);
                }
            }
        }
    }

    /**上传图片*/
    private void upPictrues(ArrayList<ImageItem> imgs){
        // Returns without a request for a null or empty list.
        if(imgs==null||imgs.size()==0){
            return;
        }
        Map<String,String> params=new HashMap<>();
        String picName="";
        for(ImageItem im:imgs){
            System.out.println(im.path);
            // Takes the file name without its directory or last extension, so
            // /sdcard/DCIM/IMG_1.jpg gives IMG_1. A path with no dot makes substring throw.
            String fileName=im.path.substring(im.path.lastIndexOf(File.separator)+1,im.path.lastIndexOf("."));
            // Any ".jpg" still left in the name is removed, so x.jpg.png first becomes x.jpg and
            // then x.
            if(fileName.contains(".jpg")){
                fileName=fileName.replace(".jpg","");
            }
            // Each image goes in under its name, with its local path as the value. Two images with
            // the same name keep only the later path in the map, but both names appear in picName.
            params.put(fileName,im.path);
            picName+=fileName+",";
        }
        // Drops the trailing comma, so "a,b," becomes "a,b". The list is non-empty here, so a
        // comma is always present.
        picName=picName.substring(0,picName.lastIndexOf(","));
        params.put("picName",picName);
        params.put("id",taskId);

        // Sent with uploadFiles, whereas the other requests in this fragment use work.
        new NetWorkService(getActivity(), Config.submitOrderPic, params,new WorkResultListener() {
            @Override
            public void success(JSONObject json) {
                try{
                    if(json.getBoolean("result")) {
                        showToast("上传成功");
                        // On success the images field, holding the picker result that started this
                        // upload, is appended to the shown list.
                        selImageList.addAll(images);
                        adapter.setImages(selImageList);
                    }else{
                        showToast("上传失败！");
                    }
                }catch(Exception e){
                    e.printStackTrace();
                }
            }
            @Override
            public void error(String message) {}
        }).uploadFiles("正在上传...");
    }

    /**删除图片*/
    private void deletePictures(ArrayList<ImageItem> imgs){
        // Returns without a request for a null or empty list.
        if(imgs==null||imgs.size()==0){
            return;
        }
        Map<String,String> params=new HashMap<>();
        String picName="";
        for(ImageItem im:imgs){
            System.out.println(im.name);
            // Names are derived the same way as in upPictrues. Only picName and id are sent.
            String fileName=im.path.substring(im.path.lastIndexOf(File.separator)+1,im.path.lastIndexOf("."));
            if(fileName.contains(".jpg")){
                fileName=fileName.replace(".jpg","");
            }
            picName+=fileName+",";
        }
        picName=picName.substring(0,picName.lastIndexOf(","));
        params.put("picName",picName);
        params.put("id",taskId);

        new NetWorkService(getContext(),Config.deleteOrderPic, params, new WorkResultListener() {
            @Override
            public void success(JSONObject json) {
                try{
                    if(json.getBoolean("result")) {
                        showToast("删除成功");
                        // On success the local list is replaced by the preview's returned list,
                        // rather than having the difference removed, so it mirrors what the
                        // preview kept.
                        selImageList.clear();
                        selImageList.addAll(images);
                        adapter.setImages(selImageList);
                    }else{
                        showToast("删除失败！");
                    }
                }catch(Exception e){
                    e.printStackTrace();
                }
            }
            @Override
            public void error(String message) {}
        }).work("正在删除...");
    }

    /**
     * Created in initWidget, and the same instance is shared with the grid adapter.
     */
    private ArrayList<ImageItem> selImageList; //当前的所有图片
    private ImagePickerAdapter adapter;
}
