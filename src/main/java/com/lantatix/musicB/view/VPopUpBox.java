/*
 * Draws a full-window dimmed pop-up by hand on a canvas. The type given to init picks what it
 * shows: a list of file actions, a details panel, a scrollable move/copy target list, or a
 * first-start guidance image. Callers call init, plus setDetails, setListMoveCopy or setNumber as
 * the type needs, then show, which attaches the view to the activity's content root and, for
 * move/copy, adds the inner list view. Touches map to row indexes using the rectangle last drawn
 * in onDraw. A release on the same row as the press reports a status through Callback, while a tap
 * outside the box or the back key reports STATUS_NA and closes. The inner VMoveCopy shares the
 * outer listMoveCopy, rowH, rectf, scratch ints and callback, and reports the chosen list index
 * instead.
 */
package com.lantatix.musicB.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import hz.dodo.HZDodo;
import hz.dodo.Logger;
import hz.dodo.PaintUtil;
import hz.dodo.controls.VS;
import hz.dodo.media.DSound;

import java.util.List;

public class VPopUpBox extends LinearLayout
{
	/**
	 * Values passed to Callback.status. STATUS_NA means the box was dismissed with no action.
	 * VMoveCopy passes list indexes through the same int, so values 0 and up overlap these codes.
	 */
	public static final int STATUS_NA = -1;
	public static final int STATUS_ADDLOVE = 0;
	public static final int STATUS_MOVE = 1;
	public static final int STATUS_COPY = 2;
	public static final int STATUS_DETELE = 3;
	public static final int STATUS_UPDATENAME = 4;
	public static final int STATUS_DETAILS = 5;
	public static final int STATUS_RINGTONE = 6;
	/**
	 * Chosen through init; they decide which panel onDraw paints and how a release is read.
	 */
	public static final int TYPE_SELECT = 0;
	public static final int TYPE_DETAILS = 1;
	public static final int TYPE_MOVE = 2;
	public static final int TYPE_COPY = 3;
	public static final int TYPE_FIRST_START = 4;

	/**
	 * When true, the six-row ACTION_LIST_LOVE is used instead of the seven-row ACTION_LIST.
	 */
	boolean isLove;
	Callback callback;
	Activity activity;
	int viewWidth, viewHeight;
	VRL vrl;
	/**
	 * Horizontal edges of the box, scaled by vrl.getW from the design units 83 and 997.
	 */
	int rectfL, rectfR;
	int rowH;
	/**
	 * Rewritten by each onDraw and then read by onTouchEvent as the hit box, so touches are only
	 * mapped after a draw. VMoveCopy.drawScroller also writes it.
	 */
	RectF rectf;
	/**
	 * Pressed action row counted below the title bar, or -1 for none; onDraw highlights it.
	 */
	int touchDown;

	/**
	 * Blue title bar. Its bounds are reset to the current box's first row before every draw.
	 */
	GradientDrawable btmDrawable;
	/**
	 * Created lazily with only the bottom corners rounded, so a highlighted last row follows the
	 * box's rounded bottom edge.
	 */
	ShapeDrawable btmDrawableDown;
	
	/**
	 * onTouchEvent maps rows 0 to 5 to MOVE, COPY, DETELE, UPDATENAME, RINGTONE and DETAILS, in
	 * this order.
	 */
	final String ACTION_LIST_LOVE[] = { "移动", "复制", "移除", "重命名", "设为铃声", "详情" };
	/**
	 * Row order must match the index-to-status mapping in onTouchEvent. Index 0 is add-to-love,
	 * and the rest sit one place later than in ACTION_LIST_LOVE.
	 */
	final String ACTION_LIST[] = { "添至我喜欢", "移动", "复制", "删除", "重命名", "设为铃声", "详情" };
	VMoveCopy moveCopyView;
	int viewType;// 0弹出选项 1 详情 2移动或复制
	String tag;

	/**
	 * Sizes come from the caller and vrl. If setup throws, the error is logged and moveCopyView
	 * stays null, which onLayout and show check for.
	 */
	public VPopUpBox(Activity at, VRL vrl, int viewWidth, int viewHeight)
	{
		super(at);
		// LinearLayout skips onDraw by default; clearing willNotDraw lets the custom painting run.
		setDrawingCacheEnabled(true);
		setWillNotDraw(false);
		setOrientation(LinearLayout.HORIZONTAL);
		setGravity(Gravity.CENTER_VERTICAL);
		// The content frame is where show attaches this view as an overlay and where destory
		// removes it.
		vroot = at.findViewById(android.R.id.content);
		try
		{
			this.activity = at;
			this.viewWidth = viewWidth;
			this.viewHeight = viewHeight;
			this.vrl = vrl;
			rectfL = vrl.getW(83);
			rectfR = vrl.getW(997);
			rowH = vrl.getH(150);
			rectf = new RectF();
			touchDown = -1;
			btmDrawable = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[] { 0xff0b8dd9, 0xff47b0ed });
			btmDrawable.setGradientType(GradientDrawable.LINEAR_GRADIENT);
			// The radii pairs go top-left, top-right, bottom-right, bottom-left, so only the two
			// top corners are rounded.
			btmDrawable.setCornerRadii(new float[] {
			vrl.radian30,
			vrl.radian30,
			vrl.radian30,
			vrl.radian30, 0, 0, 0, 0 });
			// The list child is as wide as the box and four rows tall.
			moveCopyView = new VMoveCopy(at, rectfR - rectfL, rowH * 4);
		}
		catch (Exception e)
		{
			Logger.e("VPopUpBox VPopUpBox() " + e.toString());
		}
	}

	private VPopUpBox(Context ctx)
	{
		super(ctx);
	}

	/**
	 * Only moveCopyView is placed, from 1.5 rows above centre to 2.5 rows below, which sits under
	 * the title bar of the move/copy panel. Example: viewHeight 1920 and rowH 150 give a panel
	 * from 585 to 1335 with the title at 585–735, and the list at 735–1335.
	 */
	protected void onLayout(boolean changed, int l, int t, int r, int b)
	{
		if (moveCopyView != null)
			moveCopyView.layout(rectfL, (int) (viewHeight / 2 - rowH * 1.5f), rectfR, (int) (viewHeight / 2 + rowH * 2.5f));
	}

	ViewGroup vroot;

	/**
	 * init must come first, because viewType decides whether the list child is added. Focus is
	 * requested so that the back key reaches onKeyDown.
	 */
	public void show(String tag, Callback callback)
	{
		setFocus();
		this.tag = tag;
		this.callback = callback;
		if ((viewType == TYPE_MOVE || viewType == TYPE_COPY) && moveCopyView != null)
		{
			try
			{// 防止意外奔溃
				// addView throws if the child already has a parent, for example when show is
				// called twice; the error is ignored.
				addView(moveCopyView);
				moveCopyView.setFocus();
			}
			catch (Exception e)
			{
			}
		}
		// Checking getParent avoids adding the overlay to the root a second time.
		if (vroot != null && getParent() == null)
			vroot.addView(this);
	}

	/**
	 * Detaches the list child and the overlay. It is called for taps outside the box, the back
	 * key, and after a VMoveCopy selection.
	 */
	public void destory()
	{
		try
		{
			if ((viewType != TYPE_MOVE || viewType != TYPE_COPY) && moveCopyView != null)
			{
				try
				{
					removeView(moveCopyView);
				}
				catch (Exception e)
				{
				}
			}
			// Frees the drawing cache enabled in the constructor.
			destroyDrawingCache();
			if (vroot != null)
				vroot.removeView(this);
		}
		catch (Exception e)
		{
			Logger.e("VPopUpBox destory() " + e.toString());
		}
	}

	/**
	 * Only stores the values; they take effect at the next show and draw.
	 */
	public void init(int type, boolean isLove)
	{
		try
		{
			this.viewType = type;
			this.isLove = isLove;
		}
		catch (Exception e)
		{
			Logger.e("VPopUpBox setType() " + e.toString());
		}
	}

	String details[];

	/**
	 * Each string fills one row of the details panel under the title bar.
	 */
	public void setDetails(String details[])
	{
		try
		{
			this.details = details;
		}
		catch (Exception e)
		{
			Logger.e("VPopUpBox setDetails() " + e.toString());
		}
	}

	List<String> listMoveCopy;

	/**
	 * VMoveCopy reads this list on every draw and touch; the tapped entry's index is what the
	 * callback receives.
	 */
	public void setListMoveCopy(List<String> list)
	{
		try
		{
			this.listMoveCopy = list;
		}
		catch (Exception e)
		{
			Logger.e("VPopUpBox setList() " + e.toString());
		}
	}

	/**
	 * The first-start panel draws one digit image per character of this string and uses at most
	 * two characters. Example: 12 gives "b_g_1.png" then "b_g_2.png".
	 */
	public void setNumber(int num)
	{
		try
		{
			fileNum = num + "";
		}
		catch (Exception e)
		{
			Logger.e("VPopUpBox setList() " + e.toString());
		}
	}

	int touchDownX, touchDownY;
	int touchUpX, touchUpY;
	int touchMoveX, touchMoveY;
	int touchLastX, touchLastY;
	int movedx, movedy;
	/**
	 * Scratch counters shared by the outer and inner draw and touch code.
	 */
	int tempInt0, tempInt1;
	private Bitmap backgroundBitmap;
	private Bitmap bitmap;
	private String fileNum;
	private float tempFloat;

	@Override
	protected void onDraw(Canvas cvs)
	{
		try
		{
			cvs.setDrawFilter(PaintUtil.pfd);
			// Semi-transparent black over the whole view dims the activity behind it.
			cvs.drawColor(0x99000000);
			vrl.paint.setTextSize(PaintUtil.fontS_4);
			if (viewType == TYPE_SELECT)
			{
				if (isLove)
				{
					vrl.paint.setColor(Color.WHITE);
					// Seven rows, the title plus six actions, centred at 3.5 rows above and below
					// the middle.
					rectf.set(rectfL, viewHeight / 2 - rowH * 3.5f, rectfR, viewHeight / 2 + rowH * 3.5f);
					cvs.drawRoundRect(rectf, vrl.radian30, vrl.radian30, vrl.paint);
					// The index is advanced inside the body so that the divider check can use the
					// next row number.
					for (tempInt0 = 0, tempInt1 = ACTION_LIST_LOVE.length; tempInt0 < tempInt1;)// 操作列表
					{
						if (touchDown == tempInt0)
						{
							if (touchDown == tempInt1 - 1)// 最后一个
							{
								if (btmDrawableDown == null)
									btmDrawableDown = new ShapeDrawable(new RoundRectShape(new float[] {
									0,
									0,
									0,
									0,
									vrl.radian30,
									vrl.radian30,
									vrl.radian30,
									vrl.radian30 }, null, null));
								// The last row uses the bottom-rounded shape; other rows use a
								// plain rectangle.
								btmDrawableDown.setBounds((int) rectf.left, (int) (rectf.bottom - rowH), (int) rectf.right, (int) rectf.bottom);
								btmDrawableDown.getPaint().setColor(0xff81cfed);
								btmDrawableDown.draw(cvs);
							}
							else
							{
								vrl.paint.setColor(0xff81cfed);
								// Row i spans top + rowH*(i+1) to top + rowH*(i+2), because the
								// title takes the first row. Example: with rowH 150, row 0 spans
								// top+150 to top+300.
								cvs.drawRect(rectf.left, rectf.top + rowH * (tempInt0 + 1), rectf.right, rectf.top + rowH * (tempInt0 + 2), vrl.paint);
							}
							vrl.paint.setColor(Color.WHITE);
						}
						else
						{
							vrl.paint.setColor(0xff768082);
						}
						cvs.drawText(ACTION_LIST_LOVE[tempInt0], rectf.left + vrl.marginLR, rectf.top + rowH * (tempInt0 + 1.5f) + PaintUtil.fontHH_4, vrl.paint);
						if (++tempInt0 < tempInt1)
						{
							vrl.paint.setColor(0xffcccccc);
							// tempInt0 is already incremented here, so this line is the lower edge
							// of the row just drawn; the last row gets no line.
							cvs.drawLine(rectf.left, rectf.top + rowH * (tempInt0 + 1), rectf.right, rectf.top + rowH * (tempInt0 + 1), vrl.paint);
						}
					}
				}
				else
				{
					vrl.paint.setColor(Color.WHITE);
					// Eight rows: the title plus seven actions.
					rectf.set(rectfL, viewHeight / 2 - rowH * 4f, rectfR, viewHeight / 2 + rowH * 4f);
					cvs.drawRoundRect(rectf, vrl.radian30, vrl.radian30, vrl.paint);
					for (tempInt0 = 0, tempInt1 = ACTION_LIST.length; tempInt0 < tempInt1;)// 操作列表
					{
						if (touchDown == tempInt0)
						{
							if (touchDown == tempInt1 - 1)// 最后一个
							{
								if (btmDrawableDown == null)
									btmDrawableDown = new ShapeDrawable(new RoundRectShape(new float[] {
									0,
									0,
									0,
									0,
									vrl.radian30,
									vrl.radian30,
									vrl.radian30,
									vrl.radian30 }, null, null));
								btmDrawableDown.setBounds((int) rectf.left, (int) (rectf.bottom - rowH), (int) rectf.right, (int) rectf.bottom);
								btmDrawableDown.getPaint().setColor(0xff81cfed);
								btmDrawableDown.draw(cvs);
							}
							else
							{
								vrl.paint.setColor(0xff81cfed);
								cvs.drawRect(rectf.left, rectf.top + rowH * (tempInt0 + 1), rectf.right, rectf.top + rowH * (tempInt0 + 2), vrl.paint);
							}
							vrl.paint.setColor(Color.WHITE);
						}
						else
						{
							vrl.paint.setColor(0xff768082);
						}
						cvs.drawText(ACTION_LIST[tempInt0], rectf.left + vrl.marginLR, rectf.top + rowH * (tempInt0 + 1.5f) + PaintUtil.fontHH_4, vrl.paint);
						if (++tempInt0 < tempInt1 && tempInt0 > 0)
						{
							vrl.paint.setColor(0xffcccccc);
							cvs.drawLine(rectf.left, rectf.top + rowH * (tempInt0 + 1), rectf.right, rectf.top + rowH * (tempInt0 + 1), vrl.paint);
						}
					}
				}
				
				// 顶部栏
				btmDrawable.setBounds((int) rectf.left, (int) rectf.top, (int) rectf.right, (int) rectf.top + rowH);
				// The title bar is drawn after the white box so the gradient covers its rounded
				// top.
				btmDrawable.draw(cvs);
				vrl.paint.setColor(Color.WHITE);
				cvs.drawText("请选择", (viewWidth - vrl.paint.measureText("请选择")) / 2, rectf.top + rowH / 2 + PaintUtil.fontHH_4, vrl.paint);
			}
			else if (viewType == TYPE_DETAILS && details != null)
			{
				vrl.paint.setColor(Color.WHITE);
				// The height is fixed at seven rows, which fits the title and six entries.
				rectf.set(rectfL, viewHeight / 2 - rowH * 3.5f, rectfR, viewHeight / 2 + rowH * 3.5f);
				cvs.drawRoundRect(rectf, vrl.radian30, vrl.radian30, vrl.paint);
				for (tempInt0 = 0, tempInt1 = details.length; tempInt0 < tempInt1;)
				{
					vrl.paint.setColor(0xff768082);
					cvs.drawText(details[tempInt0], rectf.left + vrl.marginLR, rectf.top + rowH * (tempInt0 + 1.5f) + PaintUtil.fontHH_4, vrl.paint);
					if (++tempInt0 < tempInt1 && tempInt0 > 0)
					{
						vrl.paint.setColor(0xffcccccc);
						cvs.drawLine(rectf.left, rectf.top + rowH * (tempInt0 + 1), rectf.right, rectf.top + rowH * (tempInt0 + 1), vrl.paint);
					}
				}
				// 顶部栏
				btmDrawable.setBounds((int) rectf.left, (int) rectf.top, (int) rectf.right, (int) rectf.top + rowH);
				btmDrawable.draw(cvs);
				vrl.paint.setColor(Color.WHITE);
				cvs.drawText("详情", (viewWidth - vrl.paint.measureText("详情")) / 2, rectf.top + rowH / 2 + PaintUtil.fontHH_4, vrl.paint);
			}
			else if ((viewType == TYPE_MOVE || viewType == TYPE_COPY) && listMoveCopy != null)
			{
				vrl.paint.setColor(Color.WHITE);
				// Five rows: the title plus the four-row area filled by moveCopyView.
				rectf.set(rectfL, viewHeight / 2 - rowH * 2.5f, rectfR, viewHeight / 2 + rowH * 2.5f);
				cvs.drawRoundRect(rectf, vrl.radian30, vrl.radian30, vrl.paint);
				// 顶部栏
				btmDrawable.setBounds((int) rectf.left, (int) rectf.top, (int) rectf.right, (int) rectf.top + rowH);
				btmDrawable.draw(cvs);
				vrl.paint.setColor(Color.WHITE);
				cvs.drawText("请选择", (viewWidth - vrl.paint.measureText("请选择")) / 2, rectf.top + rowH / 2 + PaintUtil.fontHH_4, vrl.paint);
			}
			else if (viewType == TYPE_FIRST_START)
			{
				// The guidance background is loaded once and then reused.
				if (backgroundBitmap == null)
				{
					backgroundBitmap = vrl.im.getBmAsset("b_guidance_bg.png");
				}
				if (backgroundBitmap != null)
				{
					// The image spans 90% of the width with its aspect ratio kept, centred at one
					// third of the height. Example: fw 1080 and a 600x400 image give a height of
					// 648; with fh 1920, top is 316 and bottom is 964.
					rectf.left = vrl.fw/20;
					rectf.right = vrl.fw*19/20;
					tempFloat = rectf.width() *backgroundBitmap.getHeight()/backgroundBitmap.getWidth();
					rectf.top = vrl.fh*4/12-tempFloat*.5f;
					rectf.bottom = vrl.fh*4/12+tempFloat*.5f;
					cvs.drawBitmap(backgroundBitmap, null, rectf, null);
					// One digit is centred at 58% of the image. With two digits, the first is
					// shifted left by 0.9 of its width and the second by 0.1, so together they
					// straddle that point.
					if(fileNum.length()==1)
					{
					bitmap = vrl.im.getBmAsset("b_g_" + fileNum + ".png");
					if(bitmap!=null)
					{
						cvs.drawBitmap(bitmap, rectf.left+rectf.width()*.58f-bitmap.getWidth()*.5f, rectf.top+rectf.height()*.58f-bitmap.getHeight()*.5f, null);
					}
					}
					else
					{
						bitmap = vrl.im.getBmAsset("b_g_" + fileNum.substring(0, 1) + ".png");
						if(bitmap!=null)
						{
							cvs.drawBitmap(bitmap, rectf.left+rectf.width()*.58f-bitmap.getWidth()*.9f, rectf.top+rectf.height()*.58f-bitmap.getHeight()*.5f, null);
						}
						bitmap = vrl.im.getBmAsset("b_g_" + fileNum.substring(1, 2) + ".png");
						if(bitmap!=null)
						{
							cvs.drawBitmap(bitmap, rectf.left+rectf.width()*.58f-bitmap.getWidth()*.1f, rectf.top+rectf.height()*.58f-bitmap.getHeight()*.5f, null);
						}
					}
				}
			}
		}
		catch (Exception e)
		{
			Logger.e("VPopUpBox::onDraw()=" + e.toString());
		}
	}

	/**
	 * Always returns true, so touches never fall through to views under the overlay.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		try
		{
			switch (event.getAction())// 触摸事件类型
			{
			case MotionEvent.ACTION_DOWN:
				touchDownX = (int) event.getX();
				touchDownY = (int) event.getY();
				touchLastX = touchDownX;
				touchLastY = touchDownY;
				// A press inside the box but below the title picks row (y − top − rowH) / rowH.
				// Example: top 585, rowH 150 and y 900 give 165/150 = 1.
				if (touchDownX > rectf.left && touchDownX < rectf.right && touchDownY > rectf.top && touchDownY < rectf.bottom)
				{// 在点击范围内
					if (touchDownY > rectf.top + rowH)
					{
						touchDown = (int) (touchDownY - rectf.top - rowH) / rowH;
						postInvalidate();
					}
				}
				movedx = movedy = 0;
				break;
			case MotionEvent.ACTION_UP:
				touchUpX = (int) event.getX();
				touchUpY = (int) event.getY();
				// On the first-start panel, any release reports STATUS_NA without calling destory.
				if (viewType == TYPE_FIRST_START && callback!=null)
				{
					callback.status(STATUS_NA);
					postInvalidate();
				}
				else if (rectf != null && touchUpX > rectf.left && touchUpX < rectf.right && touchUpY > rectf.top && touchUpY < rectf.bottom)
				{
					// touchDown is -1 when the press landed on the title or outside the box, or
					// was cancelled by movement.
					if (callback != null && touchDown != -1)
					{
						if (viewType == TYPE_SELECT)
						{
							// The release row is computed the same way; an action fires only if it
							// equals the pressed row.
							tempInt1 = touchUpY > rectf.top + rowH ? (int) (touchUpY - rectf.top - rowH) / rowH : -1;
							if (touchDown == tempInt1)
							{
								if (isLove && tempInt1 >= 0 && tempInt1 <= 5)
								{
									if (tempInt1 == 0)
										callback.status(STATUS_MOVE);
									else if (tempInt1 == 1)
										callback.status(STATUS_COPY);
									else if (tempInt1 == 2)
										callback.status(STATUS_DETELE);
									else if (tempInt1 == 3)
										callback.status(STATUS_UPDATENAME);
									else if (tempInt1 == 4)
										callback.status(STATUS_RINGTONE);
									else if (tempInt1 == 5)
										callback.status(STATUS_DETAILS);
									DSound.playTouchSound(activity);
								}
								else if (tempInt1 >= 0 && tempInt1 <= 6)
								{
									if (tempInt1 == 0)
										callback.status(STATUS_ADDLOVE);
									else if (tempInt1 == 1)
										callback.status(STATUS_MOVE);
									else if (tempInt1 == 2)
										callback.status(STATUS_COPY);
									else if (tempInt1 == 3)
										callback.status(STATUS_DETELE);
									else if (tempInt1 == 4)
										callback.status(STATUS_UPDATENAME);
									else if (tempInt1 == 5)
										callback.status(STATUS_RINGTONE);
									else if (tempInt1 == 6)
										callback.status(STATUS_DETAILS);
									DSound.playTouchSound(activity);
								}
							}
						}
						else if (viewType != TYPE_MOVE)
						{
						}
					}
					// Redraws to clear the highlight.
					postInvalidate();
				}
				else
				{
					// A release outside the box reports a dismissal and closes the overlay.
					if (callback != null)
						callback.status(STATUS_NA);
					destory();
					DSound.playTouchSound(activity);
				}
				touchDown = -1;
				break;
			case MotionEvent.ACTION_MOVE:
				touchMoveX = (int) event.getX();
				touchMoveY = (int) event.getY();
				// Sums path length rather than net offset. A vertical path over four times
				// HZDodo.sill, or leaving the box, cancels the press.
				movedx += Math.abs(touchMoveX - touchLastX);
				movedy += Math.abs(touchMoveY - touchLastY);
				touchLastX = touchMoveX;
				touchLastY = touchMoveY;
				if (movedy > HZDodo.sill * 4 || touchMoveX < rectf.left
						|| touchMoveX > rectf.right || touchMoveY < rectf.top
						|| touchMoveY > rectf.bottom)
				{
					touchDown = -1;
					postInvalidate();
				}
				break;
			}
		}
		catch (Exception e)
		{
			Logger.e("VPopUpBox onTouchEvent() " + e.toString());
		}
		return true;
	}

	/**
	 * Being focusable in touch mode lets requestFocus succeed during touch use, so onKeyDown
	 * receives the back key.
	 */
	private void setFocus()
	{
		this.setFocusable(true);
		this.setFocusableInTouchMode(true);
		this.requestFocus();
	}

	/**
	 * Back reports STATUS_NA and closes; every key is consumed.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		switch (keyCode)
		{
		case KeyEvent.KEYCODE_BACK:
			if (callback != null)
				callback.status(STATUS_NA);
			destory();
			break;
		}
		return true;
	}

	/**
	 * Receives a STATUS_ value from the outer box, or a list index from VMoveCopy.
	 */
	public interface Callback
	{
		void status(int status);
	}

	class VMoveCopy extends VS
	{
		ShapeDrawable btmDrawableDown;
		String tempStr0;
		/**
		 * Pressed list row, or -1 for none.
		 */
		int touch;

		public VMoveCopy(Activity at, int vw, int vh)
		{
			super(at, vw, vh);
			setWillNotDraw(false);
			touch = -1;
		}

		@Override
		protected void drawScroller(Canvas cvs, Paint paint)
		{
			try
			{
				if (totalh > vh)
				{
					sl_unith = (vh - rowH*.15f - tth) * (vh - rowH*.15f) * 1.0f / totalh;
					sl_dy = -topy * (vh - rowH*.15f - tth) * 1.0f / totalh;
					rectf.set(vw - sl_w, tth + sl_dy, vw, tth + sl_dy + sl_unith);
					cvs.drawRoundRect(rectf, sl_radius, sl_radius, paint);
				}
			}
			catch (Exception e)
			{
				Logger.e("VMoveCopy drawScroller() " + e.toString());
			}
		}

		@Override
		protected void onDraw(Canvas cvs)
		{
			try
			{
				if (listMoveCopy != null)
				{
					vrl.paint.setTextSize(PaintUtil.fontS_4);
					for (tempInt0 = 0, tempInt1 = listMoveCopy.size(); tempInt0 < tempInt1;)
					{
						if (touch == tempInt0)
						{
							// A pressed row whose top is within one row of the bottom is filled
							// down to vh with the bottom-rounded shape.
							if (topy + rowH * touch >= vh - rowH)// 最后一个
							{
								if (btmDrawableDown == null)
									btmDrawableDown = new ShapeDrawable(new RoundRectShape(new float[] {
									0,
									0,
									0,
									0,
									vrl.radian30,
									vrl.radian30,
									vrl.radian30,
									vrl.radian30 }, null, null));
								btmDrawableDown.setBounds(0, topy + rowH * tempInt0, vw, vh);
								btmDrawableDown.getPaint().setColor(0xff81cfed);
								btmDrawableDown.draw(cvs);
							}
							else
							{
								vrl.paint.setColor(0xff81cfed);
								cvs.drawRect(0, topy + rowH * tempInt0, vw, topy + rowH * (tempInt0 + 1), vrl.paint);
							}
							vrl.paint.setColor(Color.WHITE);
						}
						else
						{
							vrl.paint.setColor(0xff768082);
						}
						tempStr0 = listMoveCopy.get(tempInt0);
						if (vrl.paint.measureText(tempStr0) > vw - vrl.marginLR * 2)// 过长
							tempStr0 = tempStr0.substring(0, vrl.paint.breakText(tempStr0, true, vw - vrl.marginLR * 2, null));
						cvs.drawText(tempStr0, vrl.marginLR, topy + rowH * (tempInt0 + 0.5f) + PaintUtil.fontHH_4, vrl.paint);// 文本
						// Dividers are skipped in the last 0.2 of a row, which keeps them off the
						// rounded bottom edge.
						if (++tempInt0 <= tempInt1 && tempInt0 >= 0 && topy + rowH * tempInt0 < vh - rowH * .2f)
						{
							vrl.paint.setColor(0xffcccccc);
							cvs.drawLine(0, topy + rowH * tempInt0, vw, topy + rowH * tempInt0, vrl.paint);
						}
					}
					vrl.paint.setColor(0xffcccccc);
					drawScroller(cvs, vrl.paint);// 进度条
				}
			}
			catch (Exception e)
			{
				Logger.e("VMoveCopy onDraw() " + e.toString());
			}
		}

		public void setFocus()
		{
			this.setFocusable(true);
			this.setFocusableInTouchMode(true);
			this.requestFocus();
		}

		@Override
		public boolean onTouchEvent(MotionEvent event)
		{
			// The superclass runs first; once bmoved is set, the press is cancelled instead of
			// selecting.
			super.onTouchEvent(event);
			if (bmoved)
			{
				touch = -1;
				postInvalidate();
			}
			else
			{
				try
				{
					switch (event.getAction())// 触摸事件类型
					{
					case MotionEvent.ACTION_DOWN:
						tdx = (int) event.getX();
						tdy = (int) event.getY();
						tlx = tdx;
						tly = tdy;
						// totalh is recomputed from the list size on each press, so the scroll
						// range follows the list.
						totalh = listMoveCopy != null?(listMoveCopy.size() * rowH):0;
						// Row under the finger, counting the scroll offset. Example: topy −300,
						// rowH 150 and tdy 100 give 400/150 = 2.
						touch = (int) (tdy - topy) / rowH;
						movedx = movedy = 0;
						break;
					case MotionEvent.ACTION_UP:
						tux = (int) event.getX();
						tuy = (int) event.getY();
						tempInt1 = (int) (tuy - topy) / rowH;
						if (touch == tempInt1 && listMoveCopy != null)
						{// 触摸和弹起项一样
							if (tempInt1 >= 0 && tempInt1 < listMoveCopy.size())
							{
								if (callback != null)
									callback.status(tempInt1);
								// topy is reset so the next showing starts at the top.
								topy = 0;
								destory();
							}
						}
						touch = -1;
						break;
					case MotionEvent.ACTION_MOVE:
						tmx = (int) event.getX();
						tmy = (int) event.getY();
						movedx += Math.abs(tmx - tlx);
						movedy += Math.abs(tmy - tly);
						tlx = tmx;
						tly = tmy;
						// A vertical path over four times HZDodo.sill drops the pressed row.
						if (movedy > HZDodo.sill * 4)
						{
							touch = -1;
						}
						break;
					}
				}
				catch (Exception e)
				{
					Logger.e("VMoveCopy onTouchEvent() " + e.toString());
				}
				postInvalidate();
			}
			return true;
		}

		/**
		 * Back reports STATUS_NA, resets the scroll and closes the whole overlay.
		 */
		public boolean onKeyDown(int keyCode, KeyEvent event)
		{
			switch (keyCode)
			{
			case KeyEvent.KEYCODE_BACK:
				if (callback != null)
					callback.status(STATUS_NA);
				topy = 0;
				destory();
				break;
			}
			return true;
		}
	}
}
