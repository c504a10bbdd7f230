/*
 * Shows lyric text in a floating overlay window attached through WindowManager above other apps.
 * Touching the window shows a cancel icon and background, and dragging moves the window by the
 * finger's raw deltas. Releasing schedules handler message 1, which hides the icon again after two
 * seconds. A press and release both in the right 15% of the screen width while the icon is shown
 * broadcasts DR.ACTION_LRC and removes the window; handler message 0 does the same. addView and
 * removeView use viewAdded so the window is attached at most once.
 */
package com.lantatix.musicB.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.lantatix.musicB.R;
import com.lantatix.musicB.data.DR;

import hz.dodo.ImgMng;
import hz.dodo.Logger;

public class LrcView extends View implements View.OnTouchListener,Handler.Callback
{
	ImageView ivCancel;
	ImageView ivBackground;
	TextView tv_area;

	/**
	 * tdx/tdy hold the ACTION_DOWN point and tlx/tly the previous point for drag deltas.
	 * touchCancel is -1 while the icon is hidden, 1 while it is shown and 2 while a press began on
	 * its region.
	 */
	int tdx, tdy, tlx, tly, tmx, tmy, tux, tuy,touchCancel;
	/**
	 * Width of the visible display frame at construction; the cancel region is everything right of
	 * 85% of it.
	 */
	int fw;
	int fh;
	Handler handler;
	ImgMng im;
	Bitmap bm;
	String inNum;
	Message msg;
	Context ctx;	
	Rect rect;
	
	private WindowManager.LayoutParams layoutParams;
	private View view;

	private WindowManager windowManager;

	private boolean viewAdded = false;
	public LrcView(Context context)
	{
		super(context);
		ctx = context;
		rect = new Rect();
		this.getWindowVisibleDisplayFrame(rect);
		fw = rect.width();
		fh = rect.height();
		initView(context);
		handler = new Handler(this);
		im = ImgMng.getInstance(context);
	}

	public void initView(Context appContext)
	{
		view = View.inflate(appContext, R.layout.ctrl_window, null);
		tv_area = view.findViewById(R.id.tv1);
		
		tv_area.setTypeface(Typeface.MONOSPACE,Typeface.BOLD);
		tv_area.setShadowLayer(3.0f, 0, 3.0f, 0xFF0B8DD9);
		tv_area.setTextColor(0xFF0B8DD9);

		tv_area.setText("");
		ivCancel = view.findViewById(R.id.cancel);
		ivBackground = view.findViewById(R.id.background);
		
		windowManager = (WindowManager) appContext
				.getSystemService(Context.WINDOW_SERVICE);
		// Full width and content height, drawn as a system window above other apps, not focusable
		// so key input stays with the app underneath, with a transparent format.
		layoutParams = new WindowManager.LayoutParams(
				WindowManager.LayoutParams.MATCH_PARENT,
				WindowManager.LayoutParams.WRAP_CONTENT,
				WindowManager.LayoutParams.TYPE_SYSTEM_ERROR,
				WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
				PixelFormat.TRANSPARENT);
		layoutParams.gravity = Gravity.LEFT;// 通过这个也可以改变其布局
		view.setOnTouchListener(this);
	}

	public void refresh()
	{
		Logger.i("refresh");
		if (viewAdded)
		{
			Logger.i("update view");
			// updateViewLayout is only valid for an attached view, hence the viewAdded guard.
			windowManager.updateViewLayout(view, layoutParams);
		}
	}

	public void addView()
	{
		if (!viewAdded)
		{
			windowManager.addView(view, layoutParams);
			viewAdded = true;
		}
	}

	public void removeView()
	{
		Logger.i("removeView()");
		if (viewAdded)
		{
			// Hides the icon first so touchCancel is back at -1 and a later addView starts with
			// the icon hidden.
			ivCancelVisibility(1);
			Logger.i("to call remove view");
			windowManager.removeView(view);
			viewAdded = false;
		}
	}

	public void setTextView(String textView)
	{
		if (tv_area != null)
		{
			tv_area.setText(textView);
		}

	}
	//0 visible   1  invisible
	private void ivCancelVisibility(int visible){
		try
		{
			Logger.i("ivCancelVisibility() " + visible);
			switch (visible){
				case 0:
					// Cancels a pending hide so the icon stays up while the window is being
					// touched.
					handler.removeMessages(1);
					if (ivCancel.getVisibility() == INVISIBLE)
					{
						Logger.i("to call set visible true");
						ivCancel.setVisibility(VISIBLE);
						ivBackground.setVisibility(VISIBLE);
						touchCancel = 1;
					}else{
						Logger.i("cur visible false");
					}
					break;
				case 1:
					if (ivCancel.getVisibility() == VISIBLE)
					{
						Logger.i("to call set visible false");
						ivCancel.setVisibility(INVISIBLE);
						ivBackground.setVisibility(INVISIBLE);
						touchCancel = -1;
					}else{
						Logger.i("cur visible false");
					}
					break;
			}
		}
		catch (Exception e)
		{
			Logger.e("LrcView ivCancelVisibility():" + e.toString());
		}
	}	

	public boolean onTouch(View view, MotionEvent e)
	{
		if (this.view.equals(view))
		{
			layoutParams.gravity = Gravity.LEFT;
			switch (e.getAction())
			{
				case MotionEvent.ACTION_DOWN:					
					tdx = (int) e.getRawX();
					tdy = (int) e.getRawY();

					tlx = tdx;
					tly = tdy;
					// For fw 1080 the threshold is 918, so a press at x 1000 while the icon is
					// shown marks a cancel press (2).
					if (touchCancel == 1 && tdx > fw * .85f && ivCancel.getVisibility() == VISIBLE)
					{
						touchCancel = 2;
					}
					ivCancelVisibility(0);
					break;
				case MotionEvent.ACTION_MOVE:
					tmx = (int) e.getRawX();
					tmy = (int) e.getRawY();
					// Shifts the window by the distance since the last move event, then stores
					// this point as the new reference.
					refreshView2(tmx-tlx,tmy-tly);
					tlx = tmx;
					tly = tmy;
					break;
				case MotionEvent.ACTION_UP:					
					tux = (int) e.getRawX();
					tuy = (int) e.getRawY();
					// A press on the icon released off it counts as a plain touch.
					if (touchCancel == 1 || touchCancel == 2 && tux <= fw * .85f)
					{
						touchCancel = 1;
						handler.sendEmptyMessageDelayed(1, 2000);
					}
					// Both press and release fell in the right region, so the overlay closes and
					// listeners are told via the broadcast.
					if (touchCancel == 2 && tux > fw * .85f)
					{
						if (ctx != null)
						{
							ctx.sendBroadcast(new Intent(DR.ACTION_LRC));
						}
						touchCancel = -1;
						removeView();
					}
					break;
			}
		}
		this.postInvalidate();
		// Consuming every event keeps ACTION_MOVE and ACTION_UP coming to this listener.
		return true;
	}
	
	public void refreshView2(int x,int y){
		Logger.i("refreshView2");
		layoutParams.x +=x;
		layoutParams.y +=y;
		refresh();
	}
	
	public void refreshViewNew(int x,int y){
		Logger.i("refreshViewNew");
		layoutParams.x = x;
		layoutParams.y = y;
		refresh();
	}
	
	@Override
	public boolean handleMessage(Message msg)
	{
		try
		{
			switch (msg.what)
			{
			case 0:
				if (ctx != null)
				{
					ctx.sendBroadcast(new Intent(DR.ACTION_LRC));
				}
				removeView();
				break;
			case 1:				
				ivCancelVisibility(1);
				break;
			}
		}
		catch (Exception e)
		{
			Logger.e("LrcView handleMessage:" + e.toString());
		}
		return false;
	}
	/**
	 * true switches to white text with an almost invisible shadow; false restores the blue text
	 * and shadow set in initView.
	 */
	public void update(boolean white){
		try{
			if (white)
			{
				tv_area.setTextColor(0xFFFFFFFF);
				tv_area.setShadowLayer(0.01f, 0, 0, 0xFFFFFFFF);
			}else{
				tv_area.setShadowLayer(3.0f, 0, 3.0f, 0xFF0B8DD9);
				tv_area.setTextColor(0xFF0B8DD9);
			}
		}catch(Exception e){}
	}
}
