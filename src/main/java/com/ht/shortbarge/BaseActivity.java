/*
 * Shared base for the app's screens. onCreate hides the title bar, records the screen size in
 * pixels, and creates the Handler and UserManager that subclasses use. The other methods are
 * helpers a subclass calls after setContentView: opening activities, toasts, reading an "error"
 * field from server JSON, setting the header title, placing a TextSpinner's popup, and showing
 * list, date, time and confirm dialogs. setBtnEvent must run before showMessageDialog, because it
 * creates the shared AlertDialog.Builder and binds the back button found in the layout.
 */
package com.ht.shortbarge;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;
import android.widget.Toast;

import com.ht.shortbarge.UI.TextSpinner;
import com.ht.shortbarge.common.util.DateUtil;
import com.ht.shortbarge.dialog.SelectDialog;
import com.ht.shortbarge.dialog.TimePickerHelp;
import com.ht.shortbarge.manager.UserManager;
import com.ht.shortbarge.service.SysDataManager;
import com.nanchen.compresshelper.StringUtil;

import java.lang.reflect.Method;
import java.util.Calendar;
import java.util.List;

import org.json.JSONObject;

//所有窗口的父类 ,公用方法
public class BaseActivity extends FragmentActivity {

	/**
	 * Set by showDown from the visible window frame, not by onCreate.
	 */
	protected int viewWidth,viewHeight;  //控件的宽与高
	protected int dpwidth, dpheight; //分辨率的宽度与长度
	protected Handler handler;
	protected SysDataManager dataManager = SysDataManager.getInstance();
	
	/**
	 * Created in setBtnEvent and reused by every showMessageDialog call, so each call replaces the
	 * previous message and buttons.
	 */
	protected AlertDialog.Builder builder;// 弹出的对话框

	CharSequence[] items = { "编辑", "删除" };
	
	protected UserManager uManager;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before the subclass calls setContentView, which is why it sits in onCreate
		// ahead of any layout.
		requestWindowFeature(Window.FEATURE_NO_TITLE); // 去掉标题
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		dpwidth = dm.widthPixels;
		dpheight = dm.heightPixels;
		handler = new Handler();
		uManager = UserManager.instance(this);

	}

	/**
	 * Needs a layout that holds R.id.btnBack; otherwise findViewById returns null and setting the
	 * listener throws.
	 */
	public void setBtnEvent() {
		HeadClickLinster clicklinster = new HeadClickLinster();
		findViewById(R.id.btnBack).setOnClickListener(clicklinster);
		builder = new AlertDialog.Builder(this);
	}

	protected void startActivity(Class target) {
		Intent intent = new Intent(this, target);
		startActivity(intent);
	}

	protected void startActivity(Class target, Bundle bundle) {
		Intent intent = new Intent(this, target);
		intent.putExtras(bundle);
		startActivity(intent);
	}

	public void onBack(View view) {
		finish();
	}

	public void showToast(String message) {
		Toast toast = Toast.makeText(this, message, Toast.LENGTH_SHORT);
		toast.show();
	}

	/**
	 * Pads single digits to two characters for time text: 7 gives "07", and 12 stays "12".
	 */
	public String getTimeFloat(int value) {
		return (value < 10) ? ("0" + value) : ("" + value);
	}

	/**
	 * True only when the "error" key exists and its text is neither "null" nor empty. The has
	 * check keeps getString from throwing on a missing key.
	 */
	public boolean isError(JSONObject json) throws Exception {
		if (json.has("error") && !json.getString("error").equals("null")
				&& !json.getString("error").equals(""))
			return true;
		return false;
	}

	public void setTitleName(String title) {
		TextView txtTitle = (TextView) findViewById(R.id.txtTitle);
		txtTitle.setText(title);
	}

	private class HeadClickLinster implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			if (v.getId() == R.id.btnBack) {
				finish();
			}

		}
	}

	
	/**
	 * Calls Display.getRealMetrics through reflection and returns "width*height" in pixels. If the
	 * lookup or call fails, it prints the stack trace and returns null.
	 */
	private String getDpi() {
		String devirceHW = null;
		
		Display display = getWindowManager().getDefaultDisplay();
		DisplayMetrics dm = new DisplayMetrics();
		try {
			@SuppressWarnings("rawtypes")
			Class c = Class.forName("android.view.Display");
			Method method = c.getMethod("getRealMetrics", DisplayMetrics.class);
			method.invoke(display, dm);
			devirceHW = dm.widthPixels + "*" + dm.heightPixels;
		} catch (Exception e) {
			e.printStackTrace();
		}

		return devirceHW;

	}
	/**
	 * Opens the spinner's popup below the spinner when its top lies in the upper half of the
	 * visible frame, and above it otherwise. In both cases the popup height is capped to the room
	 * left.
	 */
	public void showDown(TextSpinner ts) {
		
		
		Rect outRect = new Rect();
		getWindow().getDecorView().getWindowVisibleDisplayFrame(outRect);

		viewWidth = outRect.right;
		viewHeight = outRect.bottom;

		int itemHeight = this.getResources().getDimensionPixelSize(
				R.dimen.spinner_item_h);

		// Full list height is one fixed item height per entry; for example, 10 entries at 120 px
		// give 1200.
		int listHeight = ts.getDatas().length() * itemHeight;

		ts.getPopup().getMpopup().setWidth(ts.getWidth());

		int dheight = viewHeight / 2;

		int[] locations = new int[2]; // 数组locations为一个长度为2，类型为int的数据。
		ts.getLocationOnScreen(locations); // 调用getLocationOnScreen()方法,得到控件左上顶点的纵坐标，并存储在locations[1]中。
										 
		if (locations[1] < dheight) {
			int y = locations[1] + ts.getHeight() + 2;
			int x = locations[0];
			// Below the spinner, the room is the frame bottom minus y minus a 30 px margin. For
			// example, bottom 1800 and y 402 leave 1368, which is more than 1200, so the popup
			// wraps its content.
			if ((viewHeight - y - 30) <= listHeight) {
				ts.getPopup().getMpopup().setHeight(viewHeight - y - 30);

			} else {
				ts.getPopup().getMpopup().setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
			}
			ts.showAtBar(ts, y, x);
		} else {
			int y = locations[1];
			int x = locations[0];
			// Above the spinner, an 80 px margin is kept. For example, a top of 1000 and a 1200 px
			// list give 920 < 1200, so the height is capped at 920 and y moves up by the height
			// just set.
			if ((y - 80) < listHeight) {
				ts.getPopup().getMpopup().setHeight(y - 80);
				y = y - ts.getPopup().getMpopup().getHeight();
			} else {
				ts.getPopup().getMpopup().setHeight(listHeight);
				// With enough room, the popup keeps the full list height and ends 2 px above the
				// spinner.
				y = y - listHeight - 2;
			}
			ts.showAtBottom(ts, y, x);
		}
		
	}

	
	/**
	 * The dialog is not shown while the activity is finishing, but it is returned either way so
	 * the caller can keep a reference.
	 */
	protected SelectDialog showMDialog(SelectDialog.SelectDialogListener listener,List<String> names){
		SelectDialog dialog = new SelectDialog(this,R.style.transparentFrameWindowStyle, listener,names);
		if (!this.isFinishing()){
			dialog.show();
		}
		return dialog;
	}
	
	protected SelectDialog showMDialog(SelectDialog.SelectDialogListener listener,List<String> names,float textSize){
		SelectDialog dialog = new SelectDialog(this,R.style.transparentFrameWindowStyle, listener,names);
		dialog.setTextSize(textSize);
		if (!this.isFinishing()){
			dialog.show();
		}
		return dialog;
	}
	
	/**
	 * With no date, or the placeholder text, the picker opens on today. Otherwise the result of
	 * DateUtil.getDates is read as day, month and year at indexes 0, 1 and 2.
	 */
	protected void showDate(DatePickerDialog.OnDateSetListener listener,String date){
		int mYear;
		int mMonth;
		int mDay;
		if (StringUtil.isEmpty(date)||date.equals("请输入车牌号")){
			Calendar ca = Calendar.getInstance();
	        mYear = ca.get(Calendar.YEAR);
	        mMonth = ca.get(Calendar.MONTH);
	        mDay = ca.get(Calendar.DAY_OF_MONTH);
		}else{
			int[] days = DateUtil.getDates(date);
			mYear = days[2];
	        // DatePickerDialog takes a zero-based month, the same form Calendar.MONTH gives above,
	        // so this value must already be zero-based.
	        mMonth = days[1];
	        mDay = days[0];	
		}
		DatePickerDialog dialog = new DatePickerDialog(BaseActivity.this,listener,mYear, mMonth, mDay);
		dialog.show();
	}
	protected void showDate(DatePickerDialog.OnDateSetListener listener,String date,String minDate,String maxDate){
		int mYear;
		int mMonth;
		int mDay;
		if (StringUtil.isEmpty(date)||date.equals("请输入车牌号")){
			Calendar ca = Calendar.getInstance();
	        mYear = ca.get(Calendar.YEAR);
	        mMonth = ca.get(Calendar.MONTH);
	        mDay = ca.get(Calendar.DAY_OF_MONTH);
		}else{
			int[] days = DateUtil.getDates(date);
			mYear = days[2];
	        mMonth = days[1];
	        mDay = days[0];	
		}
		DatePickerDialog dialog = new DatePickerDialog(BaseActivity.this,listener,mYear, mMonth, mDay);
		
		// Each bound is applied only when given, and is converted to milliseconds by
		// DateUtil.getLongTimes.
		if (!StringUtil.isEmpty(minDate))
			dialog.getDatePicker().setMinDate(DateUtil.getLongTimes(minDate));
		if (!StringUtil.isEmpty(maxDate))
			dialog.getDatePicker().setMaxDate(DateUtil.getLongTimes(maxDate));        
		
		dialog.show();
	}
	
	
	protected void showMessageDialog(String message,DialogInterface.OnClickListener listener) {
		builder.setMessage(message);
		builder.setPositiveButton("确认", listener);
		// Cancel only dismisses the dialog; the confirm button runs the caller's listener.
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.create().show();
	}
	
	
	/**
	 * Delegates to TimePickerHelp, passing the minutsInterval strings through unchanged.
	 */
	protected void showTime(TimePickerDialog.OnTimeSetListener listener,int houre,int minute,String[] minutsInterval){
		TimePickerHelp help = new TimePickerHelp();
		help.showTimePicker(this, listener, houre, minute,minutsInterval);
	}
	
	
}
