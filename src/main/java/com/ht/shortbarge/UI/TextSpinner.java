/*
 * A TextView that works as a drop-down picker over a JSONArray, in two modes. When valueFiled is
 * null it is a single list, and each entry is both label and value. Otherwise it is a list of
 * objects whose valueFiled and textFiled keys give value and label. init must run before any show
 * or popup call, since it builds the ListView, the TextAdapter and the TextPopup that hosts them.
 * The adapter reads this spinner's datas directly and tags each row with its value; a row click
 * goes to setTextValue, which parses the tag, updates text, value and selectIndex, and dismisses
 * the popup.
 */
package com.ht.shortbarge.UI;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.ht.shortbarge.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TextSpinner extends TextView
{
	private ListView listView;
	private TextPopup popup;
	/**
	 * Set only by the one-argument constructor and null otherwise; the rest of the class uses
	 * getContext() instead.
	 */
	Context context;
	private TextAdapter adapter;

	public TextAdapter getAdapter()
	{
		return adapter;
	}

	private JSONArray datas;
	
	/**
	 * Key of the label in object mode; null in single-list mode.
	 */
	private String textFiled;

	public String getTextFiled()
	{
		return textFiled;
	}

	private String valueFiled;

	private String value;

	/**
	 * Starts at 0, so init shows the first entry until another is picked.
	 */
	private int selectIndex;

	public TextSpinner(Context context)
	{
		super(context);
		this.context = context;
	}

	/**
	 * Leaves the context field null.
	 */
	public TextSpinner(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	public TextSpinner(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
	}

	public void init(JSONArray datas, String valueFiled, String textFiled,
			int width, int height)
	{
		this.textFiled = textFiled;
		this.valueFiled = valueFiled;
		this.datas = datas;
		// Each call to init makes a new list, adapter and popup, replacing those from an earlier
		// call.
		listView = new ListView(getContext());		
		listView.setDivider(new ColorDrawable(Color.parseColor("#cecece")));
		listView.setDividerHeight(1);
		listView.setBackgroundResource(R.drawable.spinner_list_shap);
		listView.setCacheColorHint(0);
		// The cast makes init throw ClassCastException when the view's context is not an Activity.
		// The spinner itself is passed as the anchor for show and showTop.
		popup = new TextPopup(listView, (Activity) getContext(), this, width,
				height);
		// Replaces the empty BitmapDrawable that BasePopup.init set with one built from this
		// view's resources.
		popup.getMpopup().setBackgroundDrawable(new BitmapDrawable(getResources()));
		adapter = new TextAdapter(getContext(), valueFiled, textFiled);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id)
			{
				setTextValue(view, position);
			}
		});

		try
		{
			if (datas != null)
			{
				/*当单列表时*/
				if (valueFiled == null)
				{
					// Value and text both come from selectIndex. An empty array throws here and is
					// only logged, leaving both unset.
					value = datas.get(selectIndex).toString();
					setText(datas.get(selectIndex).toString());
				}
				/*当是数组时，value，name都应该存在*/
				else if(textFiled!=null && datas.length()!= 0)
				{
					value = ((JSONObject) datas.get(selectIndex)).getString(valueFiled);
					setText(((JSONObject) datas.get(selectIndex))
							.getString(textFiled));
				}
			}
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}
	}
	/**
	 * Object mode only. Every matching entry sets the text, so the last match wins. The value
	 * field is left unchanged. Any failure is swallowed silently, including null datas or
	 * single-list data, where getJSONObject throws.
	 */
	public void setTextForValue(String value)
	{
		JSONObject obj = null;
		
		try
		{
			for (int i = 0; i < datas.length(); i++)
			{
				obj = datas.getJSONObject(i);
				if(obj.getString(valueFiled).equals(value))
				setText(obj.getString(textFiled));
			}
		}
		catch (Exception e)
		{
		}
	}

	/**
	 * The view must be a row built by TextAdapter, whose tag carries the value.
	 */
	public void setTextValue(View view, int position)
	{
		TextView txt = (TextView) view;
		// In object mode the tag is "value,text", so "12,Red" gives value "12". A single-list tag,
		// or one with no comma or with one at index 0, is kept whole.
		String str = txt.getTag().toString();
		if(valueFiled != null && str.indexOf(",")>0)
		{
			// "12,Red" splits into ["12","Red"], so value becomes "12".
			value = str.split(",")[0];
		}
		else
		value = str;
		setText(txt.getText());
		selectIndex = position;
		// Dismisses the window directly, whether or not it is showing.
		popup.getMpopup().dismiss();
	}

	public void setPopupBackImage(int id)
	{
		Drawable d = getResources().getDrawable(id);
		popup.getMpopup().setBackgroundDrawable(d);
	}

	public void showTop()
	{
		popup.showTop();
	}	
	public void showAtBar(View v,int top,int right)
	{
		popup.showAtBar(v,top,right);
	}
	/**
	 *             右对齐显示	
	 * @param v
	 */
	public void showAtBottom(View v)
	{
		popup.showAtBottom(v);
	}
	
	public void showAtBottom(View v,int top,int left)
	{
		popup.showAtBottom(v,top,left);
	}
	
	public void showCenter(View v)
	{
		popup.showCenter(v);
	}
	public void showBottom(View v)
	{
		popup.showBottom(v);
	}

	/**
	 * Changes only the window's stored width, which takes effect at the next showing.
	 */
	public void setPopupWdith(int width)
	{
		popup.getMpopup().setWidth(width);
	}

	public void setPopupHeight(int height)
	{
		popup.getMpopup().setHeight(height);
	}

	public String getValue()
	{
		return value;
	}

	public void setValue(String value)
	{
		this.value = value;
	}

	public ListView getListView()
	{
		return listView;
	}

	public void setListView(ListView listView)
	{
		this.listView = listView;
	}

	public TextPopup getPopup()
	{
		return popup;
	}

	public void setPopup(TextPopup popup)
	{
		this.popup = popup;
	}

	public JSONArray getDatas()
	{
		return datas;
	}

	public void setDatas(JSONArray datas)
	{
		this.datas = datas;
	}

	public int getSelectIndex()
	{
		return selectIndex;
	}

	/**
	 * selectIndex is stored before the lookup, so an out-of-range index leaves it changed while
	 * text and value stay as they were, with the exception only logged. In single-list mode only
	 * the text changes and value is kept.
	 */
	public void setSelectIndex(int selectIndex)
	{
		this.selectIndex = selectIndex;
		try
		{
			// In object mode the item's text is shown and its value taken.
			if (valueFiled != null && textFiled != null)
			{
				value = getDatas().getJSONObject(selectIndex).getString(valueFiled);
				setText(getDatas().getJSONObject(selectIndex).getString(textFiled));
			}
			else
			setText(getDatas().getString(selectIndex));
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Reads the outer spinner's datas, so after setDatas a notifyDataSetChanged call shows the new
	 * rows. The field names are copies taken at construction.
	 */
	public class TextAdapter extends BaseAdapter
	{
		private Context context;
		String valueFiled ;
		String textFiled ;
		public TextAdapter(Context context,String valueFiled,String textFiled)
		{
			this.context = context;
			this.valueFiled = valueFiled;
			this.textFiled = textFiled;
		}

		@Override
		public int getCount()
		{
			// Null data gives an empty list rather than an error.
			return datas == null ? 0 : datas.length();
		}

		@Override
		public Object getItem(int position)
		{
			Object obj = null;
			try
			{
				obj = datas.get(position);
			}
			catch (JSONException e)
			{
				e.printStackTrace();
			}

			return obj;
		}

		@Override
		public long getItemId(int position)
		{
			// Every row reports id 0; selection is tracked by position instead.
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			TextView txt;

			// Styling happens only for new views; a recycled view keeps its style and gets new
			// text and tag below.
			if (convertView == null)
			{
				txt = new TextView(context);				
				AbsListView.LayoutParams params = new  AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT);
				txt.setLayoutParams(params);
				// Padding is 15 raw pixels, while text size is 16 scaled pixels.
				txt.setPadding(15, 15, 15, 15);
				txt.setGravity(Gravity.CENTER);
				txt.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
				txt.setTextColor(Color.parseColor("#000000"));
			}
			else
			{
				txt = (TextView) convertView;
			}

			try
			{
				//valueFiled为空的情况，为单列表形态
				if (valueFiled==null)
				{
					String str = datas.get(position).toString();
					txt.setText(str);
					txt.setTag(str);
				}
				else if(textFiled!=null)
				{
					
					JSONObject data = datas.getJSONObject(position);
					txt.setText(data.getString(textFiled));
					// Tag format "value,text" is what setTextValue splits.
					txt.setTag(data.getString(valueFiled) + "," + data.getString(textFiled));
				}				
			}
			catch (JSONException e)
			{
				e.printStackTrace();
			}

			return txt;
		}

	}

	/**
	 * Popup anchored to the owning spinner, stored as loactionView, for show and showTop.
	 */
	public class TextPopup extends BasePopup
	{

		private View loactionView;

		public TextPopup(View view, Activity context, View loactionView,
				int width, int height)
		{
			super(view, context,width,height);
			this.loactionView = loactionView;
			this.context = context;
		}

		public void show()
		{
			if (!isShow())
			{

				// The drop-down offset is relative to the anchor, so it leaves out the anchor's x.
				int x = - (mpopup.getWidth() - loactionView.getWidth()) / 2;
				
				// With a 300-px popup under a 200-px anchor, x is -50, so the popup is centred
				// just below the anchor.
				mpopup.showAsDropDown(loactionView, x, 0);																
			}

		}
		
		
		
		/**
		 * 标签顶部对齐
		 * @param loactionView
		 * @param top
		 * @param right
		 */
		public void showAtBar(View loactionView,int top,int right)
		{
			// The right argument is used as the x coordinate and top as y, both absolute within
			// the window. The animation style stays set for later showings of this window.
			mpopup.setAnimationStyle(R.style.popup_anim_down);//设置动画
			mpopup.showAtLocation(loactionView, Gravity.NO_GRAVITY, right, top);
		}


		/**
		 * 对屏幕中间对齐显示
		 * @param v
		 */
		public void showCenter(View v)
		{			
			// Setting a style here also affects later show and showTop calls, which set none
			// themselves.
			mpopup.setAnimationStyle(R.style.popup_anim);
			mpopup.showAtLocation(v, Gravity.CENTER, 0, 0);			
		}
		
		/**
		 * 在屏幕下方显示
		 * @param v
		 */
		public void showBottom(View v)
		{
			mpopup.setAnimationStyle(R.style.popup_anim_t);
			mpopup.showAtLocation(v, Gravity.BOTTOM, 0, 0);
		}


		/**
		 * 右对齐显示
		 * @param v
		 */
		public void showAtBottom(View v)
		{
			// x ignores v's screen x: with v 400 wide and the popup 200, x is 190. y puts the
			// popup's bottom at v's top: v at y 800 and popup height 300 give 500.
			int[] location = new int[2];
			v.getLocationOnScreen(location);
			mpopup.setAnimationStyle(R.style.popup_anim_t);
			mpopup.showAtLocation(v, Gravity.NO_GRAVITY,
				  v.getWidth()-mpopup.getWidth()-10,location[1]-mpopup.getHeight());
		}
		/**
		 * 自定义对齐
		 * @param v
		 * @param top
		 * @param left
		 */
		public void showAtBottom(View v,int top,int left)
		{
			mpopup.setAnimationStyle(R.style.popup_anim_t);
			// left and top are absolute coordinates; v only supplies the window to show in.
			mpopup.showAtLocation(v, Gravity.NO_GRAVITY,
				  left,top);
		}
		
		/***
		 * 标签顶部对齐
		 */
		public void showTop()
		{
			if (!isShow())
			{
				int[] location = new int[2];
				loactionView.getLocationOnScreen(location);
				
				// Anchor at x 100, width 200, popup 300 gives x 50, centring it above the anchor;
				// y sets the popup's bottom edge on the anchor's top.
				int x = location[0]	- (mpopup.getWidth() - loactionView.getWidth()) / 2;
				
				mpopup.showAtLocation(loactionView, Gravity.NO_GRAVITY, x,  location[1]-mpopup.getHeight());
			}
		}
	}
}
