/*
 * Runs the picture step of registration. Tapping the head or car row opens the single-select
 * ImagePicker grid with ROW_PICKER. The chosen path is shown in that row and stored as its
 * ImageView tag, and btnSubmit later gathers those tags through addPath as "txpic" and "carpic"
 * for Config.submitPic. The ID picture in linCheTou uses IMAGE_PICKER instead. Its pick is
 * uploaded at once to Config.submitZhengjianPic and kept in selectImageItem, after which a tap
 * opens a preview dialog instead of the picker. btnYhSubmit leaves the flow.
 */
package com.ht.shortbarge.fragments;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ht.shortbarge.MainActivity;
import com.ht.shortbarge.R;
import com.ht.shortbarge.RegisterActivity;
import com.ht.shortbarge.common.system.Config;
import com.ht.shortbarge.common.util.ContextUtil;
import com.ht.shortbarge.common.util.NetWorkService;
import com.ht.shortbarge.common.util.WorkResultListener;
import com.ht.shortbarge.dialog.ImageYlDialog;
import com.lzy.imagepicker.ImagePicker;
import com.lzy.imagepicker.bean.ImageItem;
import com.lzy.imagepicker.ui.ImageGridActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class Register_info_Fragment extends BaseFragment implements View.OnClickListener{
    /**
     * Request code of the ID picture's picker; the head and car pictures use their own, so each
     * result reaches its image.
     */
    private int IMAGE_PICKER = 1, ROW_PICKER = 2;
    /**
     * Set when the ID row is tapped, before the picker opens, so showImage knows which view to
     * draw into.
     */
    private ImageView selectImageView;
    /**
     * The row last tapped for ROW_PICKER; onActivityResult writes the picked image and its path
     * tag into curImage.
     */
    private ImageView curImage;private TextView curTxtView;
    /**
     * Last ID picture picked; once non-null, tapping the ID row previews it instead of picking
     * again.
     */
    private ImageItem selectImageItem;
    private ContextUtil mContextUtil;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_register_info, null);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        init();
    }

    private void init(){
        mContextUtil = new ContextUtil();
        // Single-select mode is why onActivityResult reads only item 0 of the returned list.
        ImagePicker.getInstance().setMultiMode(false);
        findViewById(R.id.linHead).setOnClickListener(this);
        findViewById(R.id.linjz).setOnClickListener(this);
        findViewById(R.id.btnSubmit).setOnClickListener(this);
        findViewById(R.id.btnYhSubmit).setOnClickListener(this);
        findViewById(R.id.linCheTou).findViewWithTag("linPicUp").setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // findViewWithTag also matches v itself as well as its descendants.
                selectImageView=(ImageView)v.findViewWithTag("imgPicUp");
                if(selectImageItem!=null){

                    Bundle bundle = new Bundle();
                    bundle.putString("imgpath", selectImageItem.path);
                    ImageYlDialog dialog = new ImageYlDialog();
                    dialog.setArguments(bundle);
                    dialog.show(getFragmentManager(),"ImageYlDialog");
                }
                else{
                    selectImage();
                }
            }
        });
    }
    /**
     * Launches with IMAGE_PICKER so the result is routed to showImage.
     */
    public  void selectImage(){
        Intent intent = new Intent(getContext(), ImageGridActivity.class);
        startActivityForResult(intent, IMAGE_PICKER);
    }

    /**
     * Reads the row's image through getCurView index 0. The tag is added only when it is non-null
     * and non-empty, so a row never picked is left out of params instead of being sent blank.
     */
    private void addPath( Map<String,String> params,String key, int id){
        ImageView img=(ImageView)getCurView(findViewById(id),0);
        if(img.getTag()!=null&&!img.getTag().toString().equals(""))
            params.put(key,img.getTag().toString());
    }

    @Override
    public void onClick(View view) {
        if(view.getId()==R.id.btnSubmit){
            // If neither row has a picture, params stays empty and the request is still sent.
            Map<String,String> params=new HashMap<String, String>();

               addPath(params,"txpic",R.id.linHead);
                addPath(params,"carpic",R.id.linjz);
                NetWorkService work = new NetWorkService(getActivity(), Config.submitPic, params, new WorkResultListener() {
                    @Override
                    public void success(JSONObject json) {
                        try {
                            if (json.getBoolean("result")) {
                                showToast("上传成功!");


                            } else {
                                showToast("上传失败!");
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void error(String message) {

                    }
                });
                work.uploadFiles("正在上传...");


        }
        else if(view.getId()==R.id.btnYhSubmit){
           // When RegisterActivity holds a login screen, MainActivity starts, that screen is
           // finished and the static reference cleared; otherwise only this activity closes.
           if(RegisterActivity.loginActivity!=null) {
               startActivity(MainActivity.class);
               RegisterActivity.loginActivity.finish();
               RegisterActivity.loginActivity=null;
               getActivity().finish();
           }else{
               getActivity().finish();
           }
        }
        else{
            // The other views with this listener are linHead and linjz; the image is child 0 and
            // the text child 1 of their inner RelativeLayout.
            curImage=(ImageView) getCurView(view,0);
            curTxtView=((TextView)getCurView(view,1));
            startActivityForResult(new Intent(getContext(), ImageGridActivity.class), ROW_PICKER);
        }
    }
    /**
     * Expects a LinearLayout whose first child is a RelativeLayout, otherwise the casts throw;
     * index 0 gives the image and index 1 the text.
     */
    private View getCurView(View view,int index){
        RelativeLayout  relview=(RelativeLayout)((LinearLayout)view).getChildAt(0);
        return relview.getChildAt(index);
    }

    /**
     * The callbacks ignore the server's answer, so the preview and selectImageItem are set
     * whatever the upload returns.
     */
    private void showImage(ImageItem item){
        Map<String,String> params=new HashMap<String, String>();
        params.put("sfz1",item.path);
        NetWorkService work = new NetWorkService(getContext(), Config.submitZhengjianPic, params, new WorkResultListener() {
            @Override
            public void success(JSONObject json) {

            }

            @Override
            public void error(String message) {

            }
        });
        work.uploadFiles("上传中..");
        selectImageView.setImageURI(Uri.fromFile(new File(item.path)));
        selectImageItem = item;
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only results carrying RESULT_CODE_ITEMS are handled; a cancelled picker is ignored
        // silently.
        if (resultCode == ImagePicker.RESULT_CODE_ITEMS) {
            if (data != null && requestCode == IMAGE_PICKER) {
                ArrayList<ImageItem> images = (ArrayList<ImageItem>) data.getSerializableExtra(ImagePicker.EXTRA_RESULT_ITEMS);
                showImage(images.get(0));

            } else if (data != null && requestCode == ROW_PICKER) {
                // The picked file's path is the tag that addPath sends.
                ArrayList<ImageItem> images = (ArrayList<ImageItem>) data.getSerializableExtra(ImagePicker.EXTRA_RESULT_ITEMS);
                curImage.setImageURI(Uri.fromFile(new File(images.get(0).path)));
                curImage.setTag(images.get(0).path);
            } else {
                // Reached when data is null or the request code is neither picker's.
                Toast.makeText(getActivity(), "没有数据", Toast.LENGTH_SHORT).show();
            }
        }
    }
}
