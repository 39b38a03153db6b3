/*
 * Moves values between a JSONObject and the tagged views of a layout, and reads them back into
 * JSON or form parameters. initView walks the view tree and records tagged views in views under
 * their tag text; a tag is either a field name or a template with {field} placeholders.
 * setViewForViewGroup, updateViewValue and setView fill those views through setViewValue, while
 * getEntity, updateEntity, getFormParams, validate and enabled read or adjust the same map. The
 * static get helper is separate and caches findViewById results in a SparseArray stored as the
 * view's tag.
 */
package com.ht.shortbarge.adapter;

import android.content.Context;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.ht.shortbarge.UI.TextSpinner;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class ViewHolder {


	/**
	 * The view's tag must be null or a SparseArray, else the cast throws; an id that findViewById
	 * cannot find is cached as null and looked up again on each call.
	 */
	@SuppressWarnings("unchecked")
	public static <T extends View> T get(View view, int id) {
		SparseArray<View> viewHolder = (SparseArray<View>) view.getTag();
		if (viewHolder == null) {
			viewHolder = new SparseArray<View>();
			view.setTag(viewHolder);
		}
		View childView = viewHolder.get(id);
		if (childView == null) {
			childView = view.findViewById(id);
			viewHolder.put(id, childView);
		}
		return (T) childView;
	}
    /**
     * Tag text to view; initView and setView add entries and none are removed, so a holder reused
     * for another row keeps them.
     */
    private Map<String,View> views;
	/**
	 * Looks up the view tagged with each data key. Each {name} in that view's tag is replaced with
	 * data's value for name; getString throws when name is missing, unlike the two-space fallback
	 * in setViewForViewGroup.
	 */
	public void setView(View v, JSONObject data) throws JSONException {

        if(v==null||data==null){
            return;
        }
        Iterator<?> it;
		String key;
        it = data.keys();
        Object o;
        String tagvalue;
        String keyv;
        View view;
        while(it.hasNext()){
            key = it.next().toString();
            view=null;
            if(views.containsKey(key)){
                view = views.get(key);
            }
            if(view==null){
                view = v.findViewWithTag(key);
            }
            if(view!=null){
                if(!views.containsKey(key))
                    views.put(key, view);
                o = data.get(key);
                tagvalue = view.getTag().toString();
                Pattern p = Pattern.compile("\\{(\\w*)\\}");
                Matcher m = p.matcher(tagvalue);
                boolean bol=false;
                while (m.find()) {
                    keyv = m.group().replace("{", "").replace("}", "");
                    tagvalue=tagvalue.replace(m.group(), data.getString(keyv));
                    bol=true;
                }
                if(bol){
                    o=tagvalue;
                }
                setViewValue(view, o);
            }
        }
        // Views tagged with placeholders are not found by a field's name; they are filled here.
        if (v instanceof ViewGroup) {
            initView((ViewGroup) v);
            updateViewValue(data);
        }
	}

	/**
	 * Example: tag "{name}-{code}" with name "A" and no code gives "A-  ". A plain tag is a field
	 * name; when the row lacks it, the view is skipped and keeps whatever it showed before.
	 */
	public void setViewForViewGroup(ViewGroup parent, JSONObject data2)
			throws JSONException {
		initView(parent);
        JSONObject data = new JSONObject(data2.toString());
		String key;
		String value;
        for(String keyValue:views.keySet()){
            value=keyValue;
            View view = views.get(keyValue);
			Pattern p = Pattern.compile("\\{(\\w*)\\}");
			Matcher m = p.matcher(value);
			boolean bol=true;
			while (m.find()) {
				key = m.group().replace("{", "").replace("}", "");
				String str="  ";
				if (data.has(key)) {
					str=data.getString(key);
				}
				value = value.replace(m.group(),str);
				bol=false;
			}
			if(bol){
				if(data.has(value)){
					value=data.getString(keyValue);
				}else{
					continue;
				}
			}
			
			setViewValue(view, value);
		}
	}
	
	/**
	 * Same rules as setViewForViewGroup without rescanning the tree, so only views already in
	 * views are filled.
	 */
	public void updateViewValue( JSONObject data) throws JSONException {
        for(String keyValue:views.keySet()){
            String value=keyValue;
            View view = views.get(keyValue);
			Pattern p = Pattern.compile("\\{(\\w*)\\}");
			Matcher m = p.matcher(value);
			boolean bol=true;
			while (m.find()) {
				String key = m.group().replace("{", "").replace("}", "");
				String str="  ";
				if (data.has(key)) {
					str=data.getString(key);
				}
				value = value.replace(m.group(),str);
				bol=false;
			}
			if(bol){
				if(data.has(value)){
					value=data.getString(keyValue);
				}else{
					continue;
				}
			}
			
			setViewValue(view, value);
		}
	}

    public View getView(String key){
        return views.get(key);
    }
	public String getEditViewText(String key){
		return ((EditText)this.views.get(key)).getText().toString();
	}
	/**
	 * CheckBox and RadioButton extend TextView, so they are tested first; "1" checks them, any
	 * other integer unchecks them, and a non-numeric value throws NumberFormatException.
	 */
	public void setViewValue(View v, Object value) throws JSONException {
		if (v instanceof CheckBox) {
			int num = Integer.parseInt(value.toString());
			((CheckBox) v).setChecked(num == 1);
		} else if (v instanceof RadioButton) {
			int num = Integer.parseInt(value.toString());
			((RadioButton) v).setChecked(num == 1);
		} else if (v instanceof TextSpinner) {
			TextSpinner t=(TextSpinner) v;
			if(t.getTextFiled()!=null)
				t.setTextForValue(value.toString());
			else{
				int num = Integer.parseInt(value.toString());
				t.setSelectIndex(num);
			}
		} else if (v instanceof TextView) {
			// JSONObject.getString returns the text "null" for a JSON null, so both forms show as
			// empty.
			if (value == null || value.toString().equals("null")) {
				value = "";
			}
			((TextView) v).setText(value.toString());
		} else if (v instanceof EditText) {
			if (value == null || value.toString().equals("null")) {
				value = "";
			}
			((EditText) v).setText(value.toString());
		}
	}
	
	public void setViewValue(String key, String value) throws JSONException{
		if(views.containsKey(key)){
			setViewValue(views.get(key),value);
		}
	}
	
	public ViewHolder(){
        views=new HashMap<String,View>();
	}
	/**
	 * Recurses only into untagged ViewGroups; a tagged group is stored whole and its children are
	 * not scanned. A later view with the same tag replaces the earlier one.
	 */
	public  void initView(ViewGroup parent){
		View v;
        for(int i=0;i<parent.getChildCount();i++){
            v= parent.getChildAt(i);
            if(v.getTag()!=null) {
                String key = v.getTag().toString();
                views.put(key, v);
            }
            else if (v instanceof ViewGroup){
                initView((ViewGroup) v);
            }
        }
	}
	
	/**
	 * Each entry is "key:message", e.g. "phone:Enter a phone number"; an entry without a colon
	 * throws. Only EditTexts are checked, and the first empty one gets the toast and focus and
	 * ends the check with false.
	 */
	public boolean validate(List<String> params ){
        
		for (String str : params) {
					String key=str.split(":")[0];
					String message = str.split(":")[1] ;
					if(!views.containsKey(key)){
						continue;
					}
					View v=views.get(key);
					if(v instanceof EditText){
						EditText editText=(EditText) v;
						if(editText.getText().toString().equals("")){
							showToast(v.getContext(), message);
							editText.setFocusable(true);
							editText.setFocusableInTouchMode(true);
							editText.requestFocus();
							return false;
						}
					}
				
			}
		return true;
	}
	
	private void showToast(Context context,String message){
		Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
	}
	
	/**
	 * With no views getEntity returns null, json.keys() throws, and the catch yields an empty map.
	 * Check box values become "1" or "0".
	 */
	public Map<String, String> getFormParams(){
		JSONObject json;
		Map<String, String> map;
		try {
			json=getEntity();
			map=new HashMap<String, String>();
			Iterator<?> it= json.keys();
			String key;
			String value;
			while(it.hasNext()){
				key=it.next().toString();
				value=json.getString(key);
				map.put(key, value);
			}
		} catch (Exception e) {
			e.printStackTrace();
			map=new HashMap<String, String>();
		}
		return map;
	}
	/**
	 * Returns null when views is empty. A TextSpinner always contributes its index here, whereas
	 * updateEntity uses its value when a text field is set.
	 */
	public  JSONObject getEntity() {
		try {
			JSONObject data=null;
				if (views.size() != 0) {
					data=new JSONObject();
					View v;
					for(String key:views.keySet()){
						v = views.get(key);
						if (v instanceof EditText) {
							data.put(key, ((EditText) v).getText().toString());
						}else if (v instanceof CheckBox) {
							int value=0;
							if (((CheckBox) v).isChecked()) {
								value=1;
							}
							data.put(key, value);
						} else if (v instanceof RadioButton) {
							data.put(key, ((RadioButton) v).isChecked()?1:0);
						} else if (v instanceof TextSpinner) {
							data.put(key, ((TextSpinner) v).getSelectIndex());
						} else if (v instanceof TextView) {
							data.put(key, ((TextView) v).getText().toString());
						}
					
					}
				}
			return data;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Writes into and returns the given object; returns null when views is empty or any step
	 * throws, including when data is null.
	 */
	public  JSONObject updateEntity(JSONObject data) {
		try {
			if (views.size() == 0) {
				data=null;
			}else{
				for(String key:views.keySet()){
					View v = views.get(key);
					if (v instanceof EditText) {
						data.put(key, ((EditText) v).getText().toString());
					}else if (v instanceof CheckBox) {
						int value=0;
						if (((CheckBox) v).isChecked()) {
							value=1;
						}
						data.put(key, value);
					} else if (v instanceof RadioButton) {
						data.put(key, ((RadioButton) v).isChecked()?1:0);
					} else if (v instanceof TextSpinner) {
						TextSpinner t=(TextSpinner) v;
						if(t.getTextFiled()!=null){
							data.put(key, t.getValue());
						}else{
							data.put(key, t.getSelectIndex());
						}
						
					} else if (v instanceof TextView) {
						data.put(key, ((TextView) v).getText().toString());
					}
				
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			data=null;
		}
		return data;
	}
	
	/**
	 * EditTexts follow bol and lose their hint; a TextSpinner's click listener is removed whether
	 * bol is true or false.
	 */
	public void enabled(boolean bol){
		try {
			if (views.size() != 0) {
				View v;
				for(String key:views.keySet()){
					v = views.get(key);
					if (v instanceof EditText) {
						v.setEnabled(bol);
						v.setFocusable(bol);
						v.setFocusableInTouchMode(bol);
						((EditText) v).setHint("");
					} else if (v instanceof TextSpinner) {
						v.setOnClickListener(null);
					}
				
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
}
