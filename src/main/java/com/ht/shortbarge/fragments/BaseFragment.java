/*
 * Shared base for the app's fragments, whose helpers subclasses call from their own handlers.
 * onActivityCreated builds a Handler, one reusable AlertDialog.Builder and a ProgressDialog that
 * ignores outside touches, so subclasses must call super.onActivityCreated before using mHandler,
 * builder or progress. The helpers cover JSON error checks, toasts and activity launches, placing
 * a spinner's popup list, a selection dialog, and date pickers that are seeded and bounded from
 * date strings. showMessageDialog works on the shared builder.
 */
package com.ht.shortbarge.fragments;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.WindowManager;
import android.widget.Toast;

import com.ht.shortbarge.R;
import com.ht.shortbarge.UI.TextSpinner;
import com.ht.shortbarge.common.util.DateUtil;
import com.ht.shortbarge.dialog.SelectDialog;
import com.ht.shortbarge.service.SysDataManager;
import com.nanchen.compresshelper.StringUtil;

import java.util.Calendar;
import java.util.List;

import org.json.JSONObject;

public class BaseFragment extends Fragment {
       protected Handler mHandler;
	protected SysDataManager dataManager = SysDataManager.getInstance();
	/**
	 * viewWidth and viewHeight hold the right and bottom edges of the visible window frame, and
	 * every showDown call refreshes them.
	 */
	protected  int dpwidth, dpheight, viewWidth, viewHeight;


	protected int dayOrMonth;
	protected String date;
	protected AlertDialog.Builder builder;

    CharSequence[] items = { "确定", "取消" };
	protected ProgressDialog progress;

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
        mHandler=new Handler();
        // The builder is kept for the fragment's whole life, so each showMessageDialog call
        // overwrites the message and buttons left by the previous one.
        builder = new AlertDialog.Builder(getActivity());
        builder.setTitle("操作");
        progress = new ProgressDialog(getActivity());
        progress.setMessage("正在获取数据...");
        progress.setCanceledOnTouchOutside(false);
	}
	public boolean isError(JSONObject json) throws Exception {
        // Returns true only when the key "error" exists and its string form is neither "null" nor
        // empty. org.json renders a JSON null as "null", so {"error": null} counts as no error.
        return json.has("error") && !json.getString("error").equals("null") && !json.getString("error").equals("");
	}

	protected void openDateDialog() {

	}

	/***
	 * 显示Toast
	 * 
	 * @param msg
	 */
	public void showToast(String msg) {
		Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
	}
	/***
	 * Activity跳转
	 * 
	 * @param page
	 */
	public void startActivity(Class<?> page) {
		// Launches through the host activity with no extras, so the fragment must be attached or
		// getActivity() is null.
		Intent intent = new Intent(getActivity(), page);
		getActivity().startActivity(intent);
	}

	/***
	 * Activity跳转
	 * 
	 * @param page
	 */
	public void startActivityForResult(Class<?> page) {
		Intent intent = new Intent(getActivity(), page);
		// Goes through Fragment.startActivityForResult with request code 0, so the result reaches
		// this fragment's onActivityResult.
		startActivityForResult(intent, 0);
	}

	

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public String getTimeFloat(int time) {
		// Pads to two characters: 7 gives "07" and 12 gives "12". Any value below 10, negatives
		// included, gets the "0" prefix.
		if (time < 10) {
			return "0" + time;
		} else {
			return time + "";
		}
	}

	protected View findViewById(int id) {
		// getView() is non-null only after onCreateView, so this works from onActivityCreated
		// onward.
		return getView().findViewById(id);
	}

    public void showDown(TextSpinner spinner) {
        Rect outRect = new Rect();
        getActivity().getWindow().getDecorView()
                .getWindowVisibleDisplayFrame(outRect);
        viewWidth = outRect.right;
        viewHeight = outRect.bottom;
        int itemHeight = getResources().getDimensionPixelSize(R.dimen.spinner_item_h);
        int length = spinner.getDatas().length();
        // The full list height is item height times entry count, e.g. 60 px times 5 entries gives
        // 300 px.
        final int height = itemHeight * length;
        spinner.getPopup().getMpopup().setWidth(spinner.getWidth());
        int dheight = viewHeight / 2;
        int location[] = new int[2];
        spinner.getLocationOnScreen(location);

        /**
         * 位于屏幕上半部时列表显示在下方，否则显示在上方
         */
        if (location[1] < dheight) {
            int y = location[1] + spinner.getHeight() + 2;
            int x = location[0];
            // In a 1920 px frame, a spinner with top 400 and height 100 gives y = 502 and 1920 -
            // 502 - 30 = 1388 px of room. A list of 1388 px or more is capped to that height, and
            // a shorter one wraps its content.
            if (viewHeight - y - 30 <= height) {
                spinner.getPopup().getMpopup().setHeight(viewHeight - y - 30);
            } else {
                spinner.getPopup().getMpopup()
                        .setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
            }
            spinner.showAtBar(spinner, y, x);
        } else {
            int y = location[1];
            int x = location[0];
            // Above the spinner there is y - 80 px of room. At y = 1500 a 300 px list fits and
            // opens at 1500 - 300 - 2 = 1198; a taller list is cut to y - 80 and moved up by the
            // height actually set.
            if (y - 80 < height) {
                spinner.getPopup().getMpopup().setHeight(y - 80);
                y = y - spinner.getPopup().getMpopup().getHeight();
            } else {
                spinner.getPopup().getMpopup().setHeight(height);
                y = y - height - 2;
            }
            spinner.showAtBottom(spinner, y, x);
        }
    }

	protected SelectDialog showMDialog(SelectDialog.SelectDialogListener listener,
                                       List<String> datas) {
		SelectDialog mDialogClass = new SelectDialog(
				getActivity(), R.style.transparentFrameWindowStyle, listener,
				datas);
		// The dialog is shown only while the activity is not finishing, but it is returned either
		// way so callers can keep it or dismiss it.
		if (!getActivity().isFinishing()) {
			mDialogClass.show();
		}
		return mDialogClass;
	}
	/***
	 * 时间选择
	 **/
	protected void showDate(DatePickerDialog.OnDateSetListener listener, String date) {
		int syear, smonth, sday;
		// An empty date, or one equal to a fixed placeholder text, falls back to today from
		// Calendar, whose MONTH is zero-based as DatePickerDialog expects.
		if (StringUtil.isEmpty(date) || date.equals("请输入车牌号")) {
			Calendar c = Calendar.getInstance();
			syear = c.get(Calendar.YEAR);
			smonth = c.get(Calendar.MONTH);
			sday = c.get(Calendar.DAY_OF_MONTH);

		} else {
			// The result of getDates is read as day at index 0, month at 1 and year at 2, and the
			// month is passed to the dialog unchanged.
			int[] ds = DateUtil.getDates(date);
			syear = ds[2];
			smonth = ds[1];
			sday = ds[0];
		}
		DatePickerDialog datePickerDialog = new DatePickerDialog(getActivity(),
				listener, syear, smonth, sday);
		datePickerDialog.show();
	}
    /***
     * 时间选择
     **/
    protected void showDate(DatePickerDialog.OnDateSetListener listener, String date, String mindate, String maxDate) {
        int syear, smonth, sday;
        if (StringUtil.isEmpty(date) || date.equals("请输入车牌号")) {
            Calendar c = Calendar.getInstance();
            syear = c.get(Calendar.YEAR);
            smonth = c.get(Calendar.MONTH);
            sday = c.get(Calendar.DAY_OF_MONTH);

        } else {
            int[] ds = DateUtil.getDates(date);
            syear = ds[2];
            smonth = ds[1];
            sday = ds[0];
        }
        DatePickerDialog datePickerDialog = new DatePickerDialog(getActivity(),
                listener, syear, smonth, sday);
        // A bound is set only for a non-empty string, converted by DateUtil.getLongTimes into the
        // milliseconds that setMinDate and setMaxDate take.
        if(!StringUtil.isEmpty(mindate))
        datePickerDialog.getDatePicker().setMinDate(DateUtil.getLongTimes(mindate));
        if(!StringUtil.isEmpty(maxDate))
        datePickerDialog.getDatePicker().setMaxDate(DateUtil.getLongTimes(maxDate));
        datePickerDialog.show();
    }

    /**
     * 通用提示对话框
     * @param msg
     * @param listener
     */
    protected void showMessageDialog(String msg, DialogInterface.OnClickListener
            listener){
        // Needs the builder created in onActivityCreated. The negative button only dismisses the
        // dialog.
        builder.setMessage(msg);
        builder.setPositiveButton("确认",listener);
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.create().show();
    }
}
