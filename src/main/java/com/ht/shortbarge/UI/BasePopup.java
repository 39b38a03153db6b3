/*
 * Holds a content view and wraps it in a focusable PopupWindow that subclasses place on screen in
 * show(). Only the view-and-context constructor builds the window, through init; the other two
 * leave it null. hide, isShow and getMpopup therefore rely on that constructor or on setMpopup
 * having supplied a window first.
 */
package com.ht.shortbarge.UI;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.PopupWindow;

/**
 * 气泡基类
 */
public abstract class BasePopup
{

	protected View view;
	protected Context context;
	
	protected PopupWindow mpopup;

	public View getView()
	{
		return view;
	}

	public BasePopup(View view, Context context,int width,int height)
	{
		this.view = view;
		this.context = context;	
		init(width,height);
	}
	public BasePopup(int viewResId, Activity context)
	{
		this.context = context;	
		
	}
	public BasePopup()
	{
		
	}
	
	/**
	 * Builds the window once, and only when a view is present. A later call with other sizes
	 * changes nothing once a window exists.
	 */
	protected void init(int width,int height)
	{
		if (mpopup==null)
		{
			if (view!=null)
			{
				//设置popup窗口大小
				mpopup = new PopupWindow(view,
						width,height , true);
				mpopup.setAnimationStyle(android.R.style.Animation_InputMethod);
				//如果不设置背景图片 点其他区域无法隐藏气泡
                Drawable d = new BitmapDrawable();
                mpopup.setBackgroundDrawable(d);
                //默认点击其他区域不消失，只能点取消按钮
                mpopup.setOutsideTouchable(false);
			}			
		}
	}

	public  abstract void show();	
	
	public void hide()
	{
		if(mpopup.isShowing())
		{
			mpopup.dismiss();
		}
	}
	public boolean isShow()
	{
		return mpopup.isShowing();
	}

	public PopupWindow getMpopup()
	{
		return mpopup;
	}

	public void setMpopup(PopupWindow mpopup)
	{
		this.mpopup = mpopup;
	}
	
}
