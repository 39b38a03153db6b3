/*
 * Edits the driver's profile form and its document pictures. Init binds the form fields through a
 * ViewHolder, then loads the car-type table. Only after that table loads does loadData fill the
 * form, because the server's car-type key is shown through the table. Each picture slot loads its
 * saved image and, once loaded, keeps the image URL as its tag. Tapping a slot previews a tagged
 * picture or opens the single-image picker, whose result is uploaded and then shown. onSave
 * validates the form and asks for confirmation; save then sends the form with the car-type name
 * mapped back to its key.
 */
package com.ht.shortbarge;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ht.shortbarge.adapter.ViewHolder;
import com.ht.shortbarge.common.system.Config;
import com.ht.shortbarge.common.util.NetWorkService;
import com.ht.shortbarge.common.util.WorkResultListener;
import com.ht.shortbarge.dialog.ImageYlDialog;
import com.ht.shortbarge.dialog.SelectDialog;
import com.ht.shortbarge.manager.RefreshManager;
import com.ht.shortbarge.manager.UserManager;
import com.lzy.imagepicker.ImagePicker;
import com.lzy.imagepicker.bean.ImageItem;
import com.lzy.imagepicker.ui.ImageGridActivity;
import com.nanchen.compresshelper.StringUtil;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class CLAuthActivity extends BaseActivity implements View.OnClickListener{
	LinearLayout linSfz1,linSfz2,linCar1,linCar2,linxsz,linjsz,lintxz;
	ViewHolder holder;
	/**
	 * Request code matched in onActivityResult.
	 */
	private int IMAGE_PICKER = 1;
	/**
	 * Car-type names in the JSON key order, used as the list in the car-type dialog.
	 */
	private List<String> carttypes;//保存车型信息
	/**
	 * Reverse map from name to key; if two keys share a name, the later key wins.
	 */
	private Map<String,String> ctypeNames; //车型使用的名称
	/**
	 * Raw table from key to name, used by loadData to show the profile's car type.
	 */
	private JSONObject carttype;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_clauth);
		setBtnEvent();
		Init();
	}

	private void Init() {
		
		findViewById(R.id.linCX).setOnClickListener(this);
		findViewById(R.id.linregion).setOnClickListener(this);
		linSfz1 =(LinearLayout)findViewById(R.id.linSfz1);
		linSfz2 =(LinearLayout)findViewById(R.id.linSfz2);
		linCar1 =(LinearLayout)findViewById(R.id.linCar1);
		linCar2 =(LinearLayout)findViewById(R.id.linCar2);
		linxsz  =(LinearLayout)findViewById(R.id.linxsz);
		linjsz  =(LinearLayout)findViewById(R.id.linjsz);
		lintxz  =(LinearLayout)findViewById(R.id.lintxz);
		
		linSfz1.setOnClickListener(this);
		linSfz2.setOnClickListener(this);
		linCar1.setOnClickListener(this);
		linCar2.setOnClickListener(this);
		linxsz.setOnClickListener(this);
		linjsz.setOnClickListener(this);
		lintxz.setOnClickListener(this);
		
		// Single mode lets onActivityResult take only the first picked image.
		ImagePicker.getInstance().setMultiMode(false);
		
		holder = new ViewHolder();
		holder.initView((LinearLayout)this.findViewById(R.id.linContent));
		loadCardtype();
		loadPic();
	}
	
	
	private void loadData(){
		Map<String,String> params = new HashMap<>();
		NetWorkService work = new NetWorkService(this,Config.driverInfo,params,new WorkResultListener(){

			@Override
			public void success(JSONObject json) {
				try{
					holder.updateViewValue(json);
					// Replaces the raw key set by updateViewValue with the name stored under that
					// key in carttype.
					holder.setViewValue("cartype", carttype.getString(json.getString("cartype")));
				}catch(Exception e){
					e.printStackTrace();
				}
			}

			@Override
			public void error(String message) {
				
			}

			
			
		});
		work.work();
	}
	
	
	private void loadCardtype(){
		RefreshManager.context(this).url(Config.getcarttype).addLisenter(new WorkResultListener(){

			@Override
			public void success(JSONObject json) {
				try{
					//保存车型JSON
					carttype = json;
					//取得车型
					Iterator<?> it = json.keys();
					carttypes = new ArrayList<>();
					ctypeNames = new HashMap<>();
					while(it.hasNext()){
						String key =it.next().toString();
						String value =  json.getString(key);
						carttypes.add(value);
						ctypeNames.put(value, key);
					}
					// Called here rather than in Init so that carttype is set before the profile
					// arrives.
					loadData();
					
				}catch(Exception e){
					e.printStackTrace();
				}
			}

			@Override
			public void error(String message) {
				
			}				
			
		}).work();
		
	}
	
	private void loadPic(){
		List<LinearLayout> views = new ArrayList<>();
		views.add(linSfz1);
		views.add(linSfz2);
		views.add(linCar1);
		views.add(linCar2);
		views.add(linxsz);
		views.add(linjsz);
		views.add(lintxz);
		
		for(final LinearLayout v:views){
			// The image path joins the document base URL, the user id and the first child's tag,
			// so each slot's tag must name its picture file.
			final String url = Config.pic_zhengjian +  UserManager.instance(this).getUser().getId() + "/" + v.getChildAt(0).getTag().toString() + ".jpg";
			Picasso.with(this).load(url).error(R.mipmap.img_add).into(((ImageView)v.getChildAt(0)), new com.squareup.picasso.Callback() {

				@Override
				public void onSuccess() {
					// A tag marks the slot as holding a picture. On error the slot shows img_add
					// and its tag stays null, so the next tap opens the picker.
					v.setTag(url);
				}

				@Override
				public void onError() {
					
				}

			});
			
		}
		
	}

	
	@Override
	public void onClick(View v) {
		if(v.getId()==R.id.linCX){
			showCx();
		}else if(
				v==linSfz1 ||
				v==linSfz2 ||
				v==linCar1 ||
				v==linCar2 ||
				v==linxsz  ||
				v==linjsz  ||
				v==lintxz 
				){
			showImage((LinearLayout)v);			
		}
		else if(v.getId()==R.id.linregion){
			showRegion();
		}
		
	}
	
	private void showRegion(){
	 final List<String> regions = new ArrayList<>();
	 // split keeps the empty text before the leading separator, so position 0 of the list is an
	 // empty entry.
	 String strs = "、黄浦、徐汇、长宁、静安、普陀、虹口、杨浦、闵行、宝山、嘉定、浦东、金山、松江、青浦、奉贤、崇明";
	 for(String s:strs.split("、")){
		 regions.add(s);
	 } 
	 showMDialog(new SelectDialog.SelectDialogListener(){

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				((TextView)holder.getView("region")).setText(regions.get(position));				
			}
			 
		 },regions);			
	}
	 
	private void showCx(){
		// Does nothing until loadCardtype has filled the names.
		if (carttypes==null||carttypes.size()<=0)
			return;
		
		showMDialog(new SelectDialog.SelectDialogListener(){

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				((TextView)holder.getView("cartype")).setText(carttypes.get(position));				
			}
			 
		 },carttypes,15);		
		
	}
	
	/**
	 * Checks five fields in a fixed order and stops at the first empty one, showing that field's
	 * toast.
	 */
	private boolean validate(){
		Map<String,String> params = holder.getFormParams();
		
		if (StringUtil.isEmpty(params.get("username"))){
			showToast("姓名不能为空");
			return false;
		}
		if (StringUtil.isEmpty(params.get("region"))){
			showToast("区域不能为空");
			return false;
		}
		if (StringUtil.isEmpty(params.get("cartype"))){
			showToast("车辆不能为空");
			return false;
		}
		if (StringUtil.isEmpty(params.get("carno"))){
			showToast("车牌号不能为空");
			return false;
		}
		if (StringUtil.isEmpty(params.get("sfzno"))){
			showToast("身份证号不能为空");
			return false;
		}
		return true;
		
	}
	
	public void onSave(View view){
		if (validate()){
			showMessageDialog("修改后需要重新审核", new DialogInterface.OnClickListener(){

				@Override
				public void onClick(DialogInterface dialog, int which) {
					save();
				}
				
			});
		}
		
	}
	private void save(){
		Map<String,String> params = holder.getFormParams();
		// The form shows the name, but the server takes the key; a name missing from the map
		// becomes null. If the types never loaded, the shown text is sent unchanged.
		if (ctypeNames!=null){
			params.put("cartype", ctypeNames.get(params.get("cartype")));
		}
		NetWorkService work = new NetWorkService(this,Config.submitDriverInfo,params,new WorkResultListener(){

			@Override
			public void success(JSONObject json) {
				try{
					if (json.getBoolean("result")){
						showToast("保存成功!");
						finish();
					}else{
						showToast("保存失败!");	
					}
					
				}catch(Exception e){
					e.printStackTrace();
				}
			}

			@Override
			public void error(String message) {
				
			}			
			
		});
		work.work("正在保存...");
		
		
	}
	
	private void showImage(LinearLayout view){
		// Kept in fields because the picker's result arrives later in onActivityResult, with no
		// reference to the tapped slot.
		selectImageView = (ImageView)view.getChildAt(0);
		selectLinView = view;
		// A tag is either the server URL from loadPic or a local path from uploadImage; either one
		// goes to the preview dialog as imgpath.
		if (view.getTag()!=null){
			Bundle bundle = new Bundle();
			bundle.putString("imgpath", view.getTag().toString());
			ImageYlDialog dialog = new ImageYlDialog();
			dialog.setArguments(bundle);
			dialog.show(getSupportFragmentManager(), "ImageYlDialog");
		}else{
			selectImage();
		}
		
	}
	
	
	private ImageView selectImageView;
	private LinearLayout selectLinView;
	public void selectImage(){
        Intent intent = new Intent(this, ImageGridActivity.class);
        startActivityForResult(intent, IMAGE_PICKER);
	}
	
	private void uploadImage(final ImageItem item){
		Map<String,String> params = new HashMap<>();
		// The image view's tag is the field name for the upload, the same tag that names the file
		// in loadPic.
		params.put(selectImageView.getTag().toString(), item.path);
		// Copied to finals so that a slot tapped while this upload runs does not receive its
		// result.
		final ImageView imageView = selectImageView;
		final LinearLayout linView = selectLinView;
		NetWorkService work = new NetWorkService(this,Config.submitZhengjianPic,params,new WorkResultListener(){

			@Override
			public void success(JSONObject json) {
				// The preview and tag change only once the backend holds the picture.
				try{
					if (json.getBoolean("result")){
						imageView.setImageURI(Uri.fromFile(new File( item.path)));
						linView.setTag(item.path);
					}else{
						showToast("上传失败!");
					}
				}catch(Exception e){
					e.printStackTrace();
				}
			}

			@Override
			public void error(String message) {
				showToast("上传失败!");
			}
			
		});
		work.uploadFiles("上传中..");
		
	}
	
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the picker's item result is handled; any other result code is ignored.
        if (resultCode == ImagePicker.RESULT_CODE_ITEMS)
        {
            if (data != null && requestCode == IMAGE_PICKER)
            {
                ArrayList<ImageItem> images = (ArrayList<ImageItem>) data.getSerializableExtra(ImagePicker.EXTRA_RESULT_ITEMS);
                // Single mode means the first item is the picked image.
                uploadImage(images.get(0));
            } else
            {
                Toast.makeText(this, "没有数据", Toast.LENGTH_SHORT).show();
            }
        }
    }

	
}
