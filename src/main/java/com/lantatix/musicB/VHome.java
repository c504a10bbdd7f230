/*
 * Builds the home screen of a music player as one RelativeLayout that paints its own title bar and
 * now-playing caption and hosts child views. Those children are a scrollable two-column grid of
 * playlists (VMList) or, when no songs exist, an empty-state page (VMListNot), plus the player
 * bar, a first-launch guide, a search prompt, a rename box and a menu. update() decides which
 * children are attached from the playlist string it receives, and onLayout places them at fixed
 * fractions of a 1080×1845 reference screen. Touches are filtered through the activity's shared
 * flags (popupState, exitState, msgDelayed, curview), which the home view and the lists check
 * before acting, so an open popup blocks the views under it. Pull-to-refresh is a state machine
 * held in VMList.ifRefresh and shared with VMListNot; releasing past the threshold broadcasts an
 * update request and runs a Timer-driven spinner while the state stays 3.
 */
package com.lantatix.musicB;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.widget.RelativeLayout;

import hz.dodo.HZDodo;
import hz.dodo.ImgMng;
import hz.dodo.Logger;
import hz.dodo.PaintUtil;
import hz.dodo.SDCard;
import hz.dodo.StrUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * The outer view and all its inner views share one Paint (PaintUtil.paint), the scratch rect rectf
 * and the text holder strTemp, so every draw step sets colour and text size itself rather than
 * relying on what an earlier step left behind.
 */
public class VHome extends RelativeLayout { 
	/*=========以下变量声明=========*/
	MusicPlayerAt at;
	/**
	 * fw and fh are the full view size in pixels, and every other dimension here is a fraction of
	 * them; for example fw=1080 gives ttw=54, widthfw36=30 and w450=450.
	 */
	int fw;
	int fh;
	int ttw;// 屏幕宽的二十分之一, 放置padding
	int tth;// 屏幕高的12份之一, 放置方块
	int widthfw36;// 屏幕宽的三十六分之一
	int w450;// 屏幕宽的450/1080
	/**
	 * Scratch rectangle: drawTitle sets it to the title bar and drawMusicList resets it for each
	 * playlist tile.
	 */
	RectF rectf;
	GuidancePage gp;
	ImgMng im;

	boolean ifSD; // ifSD用于判断SD卡中是否找到歌曲文件
	String strTemp;
	int intTemp0; // 存放循环 
	int intTemp1;
	float i0;
	float playIconTop; // 播放图标区域上边界比例
	float playIconBottom; // 播放图标区域下边界比例
	
	boolean play;
	Paint paint;
	//------------歌单列表----------------
	VMList vMList;
	VSEdit edit;
	VMenuDispose vmd;
	/**
	 * Exists only while the no-songs page is shown; update() nulls it once songs arrive, and
	 * onLayout and destroy test it for null.
	 */
	VMListNot vMListNot;
	VDownloadLink vdl;
	//-------------音乐播放器-------------
	VMusicPlayer vMListP;
	
	/**
	 * When true, both VHome.onDraw and VMList.onDraw paint a 40% black layer, and onLayout places
	 * the rename box.
	 */
	boolean editSwitch = false;
	
	/**
	 * Static, so it holds the paint's colour between the gray outline passes of drawTextFringe1
	 * and the final pass that restores it.
	 */
	static int savedColor;

	/*========以下触屏相关变量========*/
	int tdx, tdy, tux, tuy, tmx, tmy, touch;
	/**
	 * -1 marks a gesture whose DOWN only closed the exit hint, so the matching UP must do nothing;
	 * 1 means the UP is handled normally.
	 */
	int touchexit;
	Bitmap bm_return;
	Bitmap bm_d_r;
	Bitmap bm_d_l;

	Bitmap bmVhome;
	Bitmap bmVhomeL;// 搜索按钮 单独设计 用于改变按钮效果
	Bitmap bmVhomeR;// 设置按钮 单独设计 用于改变按钮效果
	Bitmap bm;// 引导页中的数字图片
	Bitmap wallPaper;
	/**
	 * Child heights come from the 1845-unit reference: the list gets 1270 units and the player
	 * 325, so fh=1920 gives 1321 and 338 px after integer division. Only the list, player and
	 * search prompt are made here; the empty page, guide, rename box and menu are created lazily
	 * on first need.
	 */
	public VHome(MusicPlayerAt at, int fw, int fh) {
		super(at);
		setWillNotDraw(false);// 声明对本容器中的View/ViewGroup的绘制,如果不主动绘制,则绘制不出来
		setDrawingCacheEnabled(true);// 缓存开启
		this.at = at;
		this.fw = fw;
		this.fh = fh;
		ttw = fw / 20; //每份宽度
		tth = fh / 12;
		widthfw36 = fw / 36;
		w450 = fw * 450 / 1080;
		rectf = new RectF();
		im = ImgMng.getInstance(at);
		paint = PaintUtil.paint;
		vMList = new VMList(at, fw, fh * 1270 / 1845, this);
		vMListP = new VMusicPlayer(at, fw, fh * 325 / 1845, this);
		vdl = new VDownloadLink(at, fw, fh);
		// Starts at 1 so the first UP on the screen is handled.
		touchexit = 1;
		bmVhomeR = im.getBmId(R.drawable.b_set_n);
		bmVhomeL = im.getBmId(R.drawable.search_u);
		
	}

	@Override
	protected void onDraw(Canvas cvs) {
		cvs.setDrawFilter(PaintUtil.pfd);// 抗锯齿
		// 清屏
		cvs.drawColor(Color.WHITE);
		// 标题栏
		drawTitle(cvs);
		
		// 音频文件名称
		if (ifSD) { // 如果SD卡中存在音频文件， 便进行操作
			// When the caption is wider than 11 ttw (594 px at fw=1080), breakText counts how many
			// characters fit in that width and the rest is replaced by "...", so the ellipsis
			// itself may extend slightly past the limit.
			if (at.nowplay != null && !at.nowplay.equals("")) {
				paint.setTextSize(PaintUtil.fontS_3);
				if (paint.measureText(at.nowplay) > ttw * 11) {
					strTemp = at.nowplay.substring(0, paint.breakText(at.nowplay, true, ttw * 11, null)) + "...";
				} else {
					strTemp = at.nowplay;
				}
				paint.setColor(DR.clr_text_6);
				// Centred horizontally; the baseline sits at 1470/1845 of the height plus
				// PaintUtil.fontHH_3, which falls in the gap between the list (ending at 1420) and
				// the player bar (starting at 1520) placed in onLayout.
				cvs.drawText(strTemp, (fw - paint.measureText(strTemp)) * 0.5f, fh * 1470f / 1845f
						+ PaintUtil.fontHH_3, paint);
			}
		}
		
		// While the rename box is open the whole screen is dimmed; VMList paints the same layer
		// over its own content.
		if (editSwitch) {
			paint.setColor(DR.clr_area_bg_set_black_40);
			cvs.drawRect(0, 0, fw, fh, paint);
		}

	}

	/**
	 * Always fills the bar of height at.h150 and draws a 1-px rule on its last row; the caption
	 * and both icons appear only on the main view (curview 0). The icons are inset by at.w60 from
	 * each side and centred on tth/2, not on the middle of the h150 bar.
	 */
	public void drawTitle(Canvas cvs) {
		paint.setColor(DR.clr_area_bg_white_3);
		rectf.set(0, 0, fw, at.h150); // left, top, right, bottom
		cvs.drawRect(rectf, paint);
		paint.setColor(DR.clr_area_bg_white_line);
		cvs.drawLine(0, at.h150 - 1, fw, at.h150 - 1, paint);
		if (at.curview == 0) { // 主界面
			paint.setColor(DR.clr_text_5);
			paint.setTextSize(at.fontS_22);
			cvs.drawText("音乐", (fw - paint.measureText("音乐")) * 0.5f, rectf.top + rectf.height() * 0.5f
					+ at.fontHH_22, paint);
			if (bmVhomeL != null) {
				cvs.drawBitmap(bmVhomeL, at.w60, tth * 0.5f - bmVhomeL.getHeight() * 0.5f, null);
			}
			if (bmVhomeR != null) {
				cvs.drawBitmap(bmVhomeR, fw - at.w60 - bmVhomeR.getWidth(), tth * 0.5f - bmVhomeR.getHeight() * 0.5f,
						null);
			}
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// 恢复播放器按钮图标
		if(vMListP != null) {
			vMListP.bm_prev = im.getBmId(R.drawable.b_prev_n);
			vMListP.bm_next = im.getBmId(R.drawable.b_next_n);
			vMListP.bm_pause = im.getBmId(R.drawable.b_pause_n);
			vMListP.bm_play = im.getBmId(R.drawable.b_play_n);
		}
		
		// A non-zero ifRefresh means a pull-to-refresh gesture is in progress; here only the lift
		// matters and other actions are ignored, which lets a finger lifted over the home view
		// finish a pull that began in the list.
		if (vMList != null && vMList.ifRefresh != 0) {
			if(event.getAction() == MotionEvent.ACTION_UP) {
				Logger.i("vhome onTouch--111");
				// This local tuy shadows the field. A lift at y=0 or lower than 2*h180 from the
				// top counts as a valid release.
				int tuy = (int)event.getY();//屏幕触点坐标
				// 开始刷新动画
				if(tuy == 0 || tuy > at.h180 * 2) {
					// State 2 (past the threshold) commits: it switches to spinning state 3, parks
					// the list at -vheight150 so the indicator above row 0 stays visible, starts
					// the 80 ms spinner, re-flips the arrow and broadcasts the update request.
					// State 1 just resets and scrolls back to the top.
					if (vMList.ifRefresh == 2) {
						vMList.ifRefresh = 3;
						vMList.startAnimateTemp0 = 0;
						vMList.startAnimateTemp1 = 0;
						vMList.scrollTo(0, -vMList.vheight150);
						vMList.startAnimate(1, 0);
						vMList.rotateMatrix(1, 0);
						Intent itIntent = new Intent("b_send_dmplayer_update");
						itIntent.putExtra("type", "update");
						at.sendBroadcast(itIntent);// 刷新广播
					} else if(vMList.ifRefresh == 1) {
						vMList.ifRefresh = 0;
						vMList.startAnimateTemp0 = 0;
						vMList.startAnimateTemp1 = 0;
						vMList.scrollTo(0, 0);
					}
				}
			} 
		} else {
			try {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					tdx = (int) event.getX();
					tdy = (int) event.getY();
					Logger.i("vhome onTouch--down");
					// popupState 7 is the first-launch guide; nothing under it reacts while it is
					// up.
					if(at.popupState == 7) {
						return true;
					}
					// exitState 1: this press only dismisses the exit hint, and touchexit -1 turns
					// the matching UP into a no-op.
					if (at.exitState == 1) {
						at.exitState = 0;
						touchexit = -1;
						return true;
					}
					touchexit = 1;

					// msgDelayed is set by the long-press rename path; while it is set, a press
					// changes nothing here but the view is still redrawn.
					if(at.msgDelayed) { //屏蔽action ： false为不屏蔽
						break;
					}

					// Exit-prompt buttons lie in a band from 5.5 to 6.5 tth high and 2.5 ttw in
					// from each edge, split at mid-width. With fw=1080 and fh=1920 that is y
					// 880–1040 and x 135–945, the left button ending at x=540.
					if (at.popupState == 6) {
						if (tdy > tth * 5.5f && tdy < tth * 6.5f && tdx > ttw * 2.5f && tdx < (fw - ttw * 2.5f)) {
							if (tdx < (fw / 2)) {
								touch = 1;
							} else {
								touch = 2;
							}
						}
					} else if (tdy < tth) {
						if (tdx > ttw * 16) {// 设置界面 
							bmVhomeR = im.getBmId(R.drawable.b_set_s);
						} else if(tdx < ttw * 4) {
							bmVhomeL = im.getBmId(R.drawable.search_d); 
							bm_return = im.getBmId(R.drawable.b_return_s);
						}
					}
					break;
				case MotionEvent.ACTION_UP:
					tux = (int) event.getX();
					tuy = (int) event.getY();
					Logger.i("vhome onTouch--up");
					// A gesture that closed the exit hint, or one made under the guide, is dropped
					// before anything is reset.
					if(touchexit == -1 || at.popupState == 7) //屏蔽action ： false为不屏蔽
						return true;
					
					// The icons return to normal before the msgDelayed return below, so a blocked
					// gesture never leaves a pressed image.
					bmVhomeL = im.getBmId(R.drawable.search_u); 
					bmVhomeR = im.getBmId(R.drawable.b_set_n);
					bm_return = im.getBmId(R.drawable.b_return_n);
					
					if(at.msgDelayed) { //屏蔽action ： false为不屏蔽
						return true;
					}
					
					// The button is chosen from the DOWN point (tdx, tdy), not the lift point;
					// touch != -1 only ensures the finger did not drag more than 10 px. The left
					// half closes the activity; the right half also cancels vibration, sends
					// command 2 and cancels the list timers through destroy() before finishing.
					if (at.popupState == 6 && touch != -1) { // 退出
						if (tdy > tth * 5.5f && tdy < tth * 6.5f && tdx > ttw * 2.5f && tdx < (fw - ttw * 2.5f)) {
							if (tdx < (fw / 2)) {// 仅退出界面
								at.finish();
							} else { // 停止服务并退出
								try {
									if (at.vibrator != null) {
										at.vibrator.cancel();
										at.vibrator = null;
									}
									at.sendIntent(2, null);
									destroy();
									at.finish();
								} catch (Exception e) {
									Logger.e("VHome:onTouchEvent" + e.toString());
								}
							}
						}
					} else { // 界面切换
						// On curview 2, the left four ttw of the title bar go back home. On
						// curview 0, right of 16 ttw opens settings and left of 4 ttw attaches the
						// search prompt and sets popupState 11.
						if (at.curview == 2) {
							if (tuy < tth && tux < ttw * 4) {// 返回主界面
								at.chgVHome();
							}
						} else if (at.curview == 0 && tuy < tth) {// 标题栏
							if(tux > ttw * 16) {// 设置界面
								at.chgVSet();
							} else if(tux < ttw*4) {// 搜索提示
								if(vdl != null) {
									addView(vdl);
								}
								at.popupState = 11;
							}
						}
					}
					// Cleared after every handled UP so the next exit-prompt tap needs a fresh
					// press.
					touch = -1;
					break;
				case MotionEvent.ACTION_MOVE:
					tmx = (int) event.getX();
					tmy = (int) event.getY();
					// A drag beyond 10 px on either axis cancels the press and restores the icons;
					// only the exit-prompt branch of UP checks touch, so title-bar lifts still act
					// on the lift position.
					if (Math.abs(tmx - tdx) > 10 || Math.abs(tmy - tdy) > 10) {
						touch = -1;
						bmVhomeL = im.getBmId(R.drawable.search_u); 
						bmVhomeR = im.getBmId(R.drawable.b_set_n);
						bm_return = im.getBmId(R.drawable.b_return_n);
					}
					break;
				default:
					break;
				}
				// Every action that does not return early redraws both this view and the list; an
				// exception skips the redraw, and true is returned either way so later events of
				// the gesture keep arriving.
				reDraw();
			} catch (Exception e) {
				Logger.e("VHome::onTouchEvent()=" + e.toString());
			}
		}
		return true;
	}

	/*
	 * 更新数据：为View对象动态分配数据需要绘制的数据源; postInvalidate 调用Ondraw()绘制视图
	 */
	protected void update(int type, String str) {
		// type picks how much is rebuilt: 1 or 2 re-attach the list and player, 0 only pushes the
		// new string into them, and a null or empty str always switches to the empty page. Any
		// other type with a non-empty str changes nothing but still closes the dialog and redraws.
		try {
			setFocusable(true);// 启用与键盘与鼠标获取焦点相关的设置
			setFocusableInTouchMode(true);// 启用与触屏获取焦点相关的设置
			requestFocus();
			// An activity dialog still on screen is dismissed first.
			if (at.dialog != null) {
				if (at.dialog.isShowing()) {
					at.dialog.dismiss();
				}
			}
			if (str == null || str.equals("")) { // SD卡中不存在音频文件
				ifSD = false;
				// Each child is removed before it is added, because a View that already has a
				// parent cannot be added again; removing a view that is not a child does nothing.
				removeView(vMList);
				removeView(vMListP);
				if (vMListNot == null) {
					// The empty page is 1695/1845 of the screen high, which is everything below
					// the title bar region.
					vMListNot = new VMListNot(at, fw, fh * 1695 / 1845, this);
				}
				removeView(vMListNot);
				addView(vMListNot);
				vMListNot.update();
			} else {
				if (type == 1 || type == 2) {
					ifSD = true;
					// While a rename is pending (msgDelayed) the current children and data are
					// kept, though ifSD is still set.
					if(!at.msgDelayed) {
						removeView(vMList);
						removeView(vMListP);
						// The empty page is detached and nulled so onLayout and destroy skip it.
						if (vMListNot != null) {
							removeView(vMListNot);
							vMListNot = null;
						}
						addView(vMList);
						addView(vMListP);
						// The player updates first, then VMList.update replaces its single stored
						// entry with str.
						vMListP.update();
						vMList.update(str);
						// The guide appears when reading the sp_first_launch key gives null;
						// GuidancePage writes that key when dismissed, so it shows on a first
						// launch only.
						if (at.fu != null) {// 首次启动显示引导页
							if(at.fu.readPrivate(at, "sp_first_launch") == null) {
								if(gp == null) {
									gp = new GuidancePage(at);
								}
								removeView(gp);
								addView(gp);
								gp.update("");
							}
						}
					}
				} else if (type == 0) {
					// type 0 refreshes data in place without touching which children are attached.
					ifSD = true;
					if(!at.msgDelayed) {
						vMListP.update();
						vMList.update(str);
					}
				}
			}
		} catch (Exception e) {
			Logger.e("VHome::update()=" + e.toString());
		}
		// Runs even after an exception, so the screen shows whatever state was reached.
		reDraw();
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		// RelativeLayout lays out first, then each known child is forced into a fixed rectangle.
		// With fh=1845 the list spans 151–1420 and the player 1520–1845, leaving 1420–1520 for the
		// caption; the empty page starts under the title bar (at.h150), and the guide and search
		// prompt cover the full screen.
		try {
			super.onLayout(changed, l, t, r, b);
			if(vMList != null) {
				vMList.layout(0, fh * 151 / 1845, fw, fh * 1420 / 1845);
			}
			
			if (vMListP != null) {
				vMListP.layout(0, fh * 1520 / 1845, fw, fh);
			}
			if (vMListNot != null) {
				vMListNot.layout(0, at.h150, fw, fh);
			}
			if(gp != null) {
				gp.layout(0, 0, fw, fh);
			}
			if(vdl != null) {
				vdl.layout(0, 0, fw, fh);
			}
			if (editSwitch && edit != null) {
				// The rename box is 914×560 reference units, the same size VSEdit is built with in
				// updateName, and is placed only while editSwitch is on.
				edit.layout(fw * 83 / 1080, fh * 300 / 1845, fw * 997 / 1080, fh * 860 / 1845);
			}
		} catch (Exception e) {
			Logger.e("VHome onLayout():" + e.toString());
		}
	}

	@Override
	protected boolean drawChild(Canvas canvas, View child, long drawingTime) {
		// Defers entirely to RelativeLayout.
		return super.drawChild(canvas, child, drawingTime);
	}

	public void onClick(String tag1, int type) {
		// Only tag "week" is recognised, and each of its three types just writes a log line; other
		// tags and types are ignored.
		if ("week".equals(tag1)) {
			switch (type) {
			case 1:
				Logger.i("点击了左侧");
				break;
			case 2:
				Logger.i("点击了右侧");
				break;
			case 3:
				Logger.i("点击了返回键");
				break;
			default:
				break;
			}
		}
	}

	public void reDraw() {
		// postInvalidate may be called from any thread, which is why the Timer tasks use it too;
		// the player bar is not invalidated here.
		postInvalidate();
		if (vMList != null) {
			vMList.postInvalidate();
		}
	}

	public static void drawTextFringe(Canvas cvs, String text, Float dw, Float dh, Paint paint) {
		// Draws the text once at (dw, dh) with the caller's paint; the Float arguments are
		// unboxed, so passing null throws.
		cvs.drawText(text, dw.floatValue(), dh.floatValue(), paint);
	}

	// 先用灰色错位绘制描边, 再用原颜色绘制文字
	public static void drawTextFringe1(Canvas cvs, String text, Float dw, Float dh, Paint paint) {
		// Example with density 3: gray copies land 2.4 px and 2.0 px to the right of and below the
		// point, then the caller's colour, restored from savedColor, is drawn on top at the exact
		// point.
		savedColor = paint.getColor();
		paint.setColor(DR.clr_txt_gray);
		cvs.drawText(text, dw.floatValue() + PaintUtil.density * 4f / 5f, dh.floatValue(), paint);
		cvs.drawText(text, dw.floatValue(), dh.floatValue() + PaintUtil.density * 4f / 5f, paint);
		cvs.drawText(text, dw.floatValue() + PaintUtil.density * 2f / 3f, dh.floatValue(), paint);
		cvs.drawText(text, dw.floatValue(), dh.floatValue() + PaintUtil.density * 2f / 3f, paint);
		paint.setColor(savedColor);
		cvs.drawText(text, dw.floatValue(), dh.floatValue(), paint);
	}

	public void destroy() {
		// Called from the exit-prompt path before finish(). Each step is guarded, and any
		// exception is logged so finishing still proceeds.
		try {
			destroyDrawingCache();
			if (edit != null) {
				edit.destory();
			}
			// Ends the refresh animation timers, whose threads would otherwise linger.
			if (vMList != null && vMList.timer != null) {
				vMList.timer.cancel();
				vMList.timer = null;
			}
			if (vMListNot != null && vMListNot.timer != null) {
				vMListNot.timer.cancel();
				vMListNot.timer = null;
			}
		} catch (Exception e) {
			Logger.e("VHome::destory()=" + e.toString());
		}
	}

	// 显示歌单重命名输入框
	public void updateName() {
		// editSwitch on dims everything and lets onLayout place the box; updateNameShow true stops
		// VMList.touchDown from starting another press. VMList.handleMessage sets msgDelayed
		// before calling this, and removeUpdateName is the counterpart that clears editSwitch and
		// updateNameShow.
		editSwitch = true;
		if (edit == null) {
			// Created once at 914×560 reference units and reused on later renames.
			edit = new VSEdit(at, fw * 914 / 1080, fh * 560 / 1845);
		}
		addView(edit);
		at.sendIntent(16, "2-450");
		// Focus is moved onto the inner edit field so typed input goes there.
		edit.dedit.showInput(this);
		edit.dedit.setFocusable(true);
		edit.dedit.setFocusableInTouchMode(true);
		edit.dedit.requestFocus();
		at.updateNameShow = true;
	}

	public void dismissInput() {
		// Relies on updateName having created edit; before that, edit is null.
		edit.destory();
	}

	public void removeUpdateName() {
		// Detaches the box and clears both switches, then redraws the player bar and this view so
		// the dim layer disappears.
		removeView(edit);
		at.updateNameShow = false;
		editSwitch = false;
		if (vMListP != null) {
			vMListP.postInvalidate();
		}
		postInvalidate();
	}

	public void addVMenuDispose() {
		try {
			// The menu is built once at full width and 1.2 tth high (192 px at fh=1920) and
			// re-attached on every call; onLayout sets no rectangle for it, so RelativeLayout
			// decides its position.
			if (vmd == null) {
				vmd = new VMenuDispose(at, fw, (int) (tth * 1.2f));
			}
			removeView(vmd);
			addView(vmd);
			vmd.update("");
		} catch (Exception e) {
			Logger.e("VHome addVMenuDispose" + e.toString());
		}
	}

	public void removeVMenuDispose() {
		try {
			if (vmd != null) {
				// Removing is skipped when the menu was never created.
				removeView(vmd);
			}
		} catch (Exception e) {
			Logger.e("VHome removeVMenuDispose" + e.toString());
		}
	}

	/**
	 * Full-screen overlay shown on a first launch: it dims the screen, draws a prompt image and
	 * overlays the number of playlists as digit images. update() sets popupState 7, which the home
	 * view and lists treat as blocking, and a lift anywhere on the page dismisses it.
	 */
	class GuidancePage extends View {

		float bgHeight;
		String strTemp;
		/**
		 * Loaded from assets when the page is built; each step that uses it is skipped when it is
		 * null.
		 */
		Bitmap bmbg = im.getBmAsset("b_guidance_bg.png");
		RectF rectfg = new RectF();
		float bmW, bmH;

		public GuidancePage(Context context) {
			super(context);
			if (bmbg != null) {
				// Width bands are 542–999 px, 1001 px and up, and everything else, so widths up to
				// 541 and exactly 1000 take the last branch. bmW uses integer division, e.g.
				// fw=720 gives 720*24/465 = 37.
				if(fw > 541 && fw < 1000) {
					bmW = fw * 24 / 465;
					bmH = fh * 0.5f * 9f / 232f;
				} else if(fw > 1000) {
					bmW = fw * 16 / 465;
					bmH = fh * 0.5f * 6f / 232f;
				} else {
					bmW = fw * 35 / 465;
					bmH = fh * 0.5f * 11f / 232f;
				}

			}
		}

		@Override
		protected void onDraw(Canvas cvs) {
			try {
				cvs.setDrawFilter(PaintUtil.pfd);
				cvs.drawColor(DR.clr_area_bg_set_black_80);
				// 提示背景
				if (bmbg != null) {
					// The background spans 90% of the width and keeps the bitmap's aspect ratio,
					// centred on one third of the height. Example: fw=1080 gives a 972-px rect, so
					// a 900×600 image becomes 648 px tall, from fh/3-324 to fh/3+324.
					rectfg.left = fw / 20;
					rectfg.right = fw * 19 / 20;
					bgHeight = (rectfg.width() * bmbg.getHeight()) / bmbg.getWidth();
					rectfg.top = fh * 4 / 12 - bgHeight * 0.5f;
					rectfg.bottom = fh * 4 / 12 + bgHeight * 0.5f;
					cvs.drawBitmap(bmbg, null, rectfg, null);

					// 音乐总个数
					if (vMList.ListMusicStr != null && vMList.ListMusicStr.length > 0) {
						strTemp = vMList.ListMusicStr.length + "";
						// A single digit is centred at 58% of the background's width and height.
						if (strTemp.length() == 1) {
							if((bm = im.getBmAsset("b_g_" + strTemp + ".png")) != null) {
								cvs.drawBitmap(bm, rectfg.left + rectfg.width() * 0.58f - bm.getWidth() * 0.5f,
										rectfg.top + rectfg.height() * 0.58f - bm.getHeight() * 0.5f, null);
							}
						} else if (strTemp.length() == 2) {
							// Two digits straddle the same point: the tens digit spans -0.9 to
							// +0.1 of its width around it and the units digit -0.1 to +0.9, so
							// equal-width digits overlap by a fifth.
							if((bm = im.getBmAsset("b_g_" + strTemp.substring(0, 1) + ".png")) != null) {
								cvs.drawBitmap(bm, rectfg.left + rectfg.width() * 0.58f - bm.getWidth() * 0.90f,
										rectfg.top + rectfg.height() * 0.58f - bm.getHeight() * 0.5f, null);
							}
							if((bm = im.getBmAsset("b_g_" + strTemp.substring(1, 2) + ".png")) != null) {
								cvs.drawBitmap(bm, rectfg.left + rectfg.width() * 0.58f - bm.getWidth() * 0.10f,
										rectfg.top + rectfg.height() * 0.58f - bm.getHeight() * 0.5f, null);
							}
						}
					}
				}
			} catch (Exception e) {
				Logger.e("GuidancePage onDraw:" + e.toString());
			}
		}

		/*
		 * 更新数据：为View对象动态分配数据需要绘制的数据源; postInvalidate 调用Ondraw()绘制视图
		 */
		protected void update(String pname) {
			try {
				setFocusable(true);// 启用与键盘与鼠标获取焦点相关的设置
				setFocusableInTouchMode(true);// 启用与触屏获取焦点相关的设置
				requestFocus();
				// popupState 7 keeps the home view and the list from reacting until this page is
				// dismissed.
				at.popupState = 7;
			} catch (Exception e) {
				Logger.e("GuidancePage update:" + e.toString());
			}
		}

		/*
		 * 触屏事件: 抬起时关闭引导页
		 */
		@Override
		public boolean onTouchEvent(MotionEvent event) {
			try {
				switch (event.getAction()) {
				case MotionEvent.ACTION_UP:
					// Any lift clears the popup, writes the first-launch key so update() will not
					// show the page again, and removes the page through the activity's vhome
					// reference.
					at.popupState = -1;
					if (at.fu != null) {// 更新缓存
						at.fu.writePrivate(at, "sp_first_launch", "");
					}
					removeView(at.vhome.gp);
					break;
				default:
					break;
				}
			} catch (Exception e) {
				Logger.e("GuidancePage onTouchEvent:" + e.toString());
			}
			return true;
		}
	}
	
	/**
	 * Modal confirmation box opened from the title bar's search icon. touchvdl tracks the press:
	 * -1 none, 0 inside the box but off the buttons, 1 the left (cancel) button, 2 the right
	 * (confirm) button; onDraw highlights 1 and 2. It writes the outer view's shared touch
	 * coordinate fields.
	 */
	class VDownloadLink extends View {
		
		int vw, vh;
		int touchvdl;
		/**
		 * Progress marker written into error logs to show how far a method got.
		 */
		int intLog;
		RectF rectfPrompt;
		
		ShapeDrawable drawable1, drawable2;
		
		public VDownloadLink(Context context) {
			super(context);
		}
		
		public VDownloadLink(MusicPlayerAt at, int fw, int fh) {
			super(at);
			vw = fw;
			vh = fh;

			touchvdl = -1;
			
			paint.setTextSize(PaintUtil.fontS_3);
			
			// The box spans 83–997 of 1080 horizontally and ±280/1845 of the height around fh/2 -
			// at.h150. Its top and bottom strips, each at.h150 tall, hold the title and the button
			// row.
			rectfPrompt = new RectF(fw * 83 / 1080, fh / 2 - at.h150 - fh * 280 / 1845, fw * 997 / 1080, fh / 2 - at.h150
			        + fh * 280 / 1845);
        }
		@Override
		protected void onDraw(Canvas canvas) {
			intLog = 0;
			try {
				canvas.setDrawFilter(PaintUtil.pfd); // 抗锯齿
				// 清屏
				canvas.drawColor(DR.clr_area_bg_set_black_40);
				
				paint.setColor(DR.clr_area_bg_white_2);
				canvas.drawRoundRect(rectfPrompt, at.h150 / 5, at.h150 / 5, paint);
				
				if (touchvdl == 1) {
					if (drawable1 == null) {
						// RoundRectShape radii run top-left, top-right, bottom-right, bottom-left;
						// only bottom-left is rounded here, matching the box's corner radius
						// at.h150/5 so the highlight fits the cancel button's corner.
						drawable1 = new ShapeDrawable(new RoundRectShape(new float[] { 0, 0, 0, 0, 0, 0, at.h150 / 5, at.h150 / 5 }, null, null));
					}
	                drawable1.setBounds((int) rectfPrompt.left, (int) (rectfPrompt.bottom - at.h150), vw / 2, (int) rectfPrompt.bottom);
	                drawable1.getPaint().setColor(DR.clr_area_bg_touch_down_1);
	                drawable1.draw(canvas);
                } else if (touchvdl == 2) {
                	if (drawable2 == null) {
						// Same as drawable1 but with only the bottom-right corner rounded, for the
						// confirm button.
						drawable2 = new ShapeDrawable(new RoundRectShape(new float[] { 0, 0, 0, 0, at.h150 / 5, at.h150 / 5, 0, 0 }, null, null));
					}
					drawable2.setBounds(vw / 2, (int) (rectfPrompt.bottom - at.h150), (int) rectfPrompt.right, (int) rectfPrompt.bottom);
					drawable2.getPaint().setColor(DR.clr_area_bg_touch_down_1);
					drawable2.draw(canvas);
                }
				
				// Two horizontal rules separate the title strip and the button row, and a vertical
				// rule at mid-width splits the buttons.
				paint.setColor(DR.clr_area_bg_white_line);
				canvas.drawLine(rectfPrompt.left, rectfPrompt.top + at.h150, rectfPrompt.right, rectfPrompt.top + at.h150, paint);
				canvas.drawLine(rectfPrompt.left, rectfPrompt.bottom - at.h150, rectfPrompt.right, rectfPrompt.bottom - at.h150, paint);
				canvas.drawLine(vw / 2, rectfPrompt.bottom - at.h150, vw / 2, rectfPrompt.bottom, paint);

				
				paint.setColor(DR.clr_text_5);
				paint.setTextSize(PaintUtil.fontS_3);
				// The title is centred in the top strip and the question is centred on the box's
				// middle; each button label is centred on the middle of its half.
				canvas.drawText("搜索提示", (vw - paint.measureText("搜索提示")) * 0.5f, rectfPrompt.top + at.h150 / 2 + PaintUtil.fontHH_3, paint);
				
				paint.setTextSize(PaintUtil.fontS_4);
				canvas.drawText("是否进入百度音乐搜索歌曲？", (vw - paint.measureText("是否进入百度音乐搜索歌曲？")) * 0.5f, rectfPrompt.top
				        + rectfPrompt.height() / 2f + PaintUtil.fontHH_4, paint);
				
				paint.setColor(DR.clr_text_6);
				paint.setTextSize(PaintUtil.fontS_3);
				canvas.drawText("取消", rectfPrompt.left + rectfPrompt.width() * 0.25f - paint.measureText("确定") * 0.5f, rectfPrompt.bottom - at.h150 / 2
				        + PaintUtil.fontHH_3, paint);
				paint.setColor(DR.clr_text_7);
				paint.setFakeBoldText(true);
				canvas.drawText("确定", rectfPrompt.right - rectfPrompt.width() * 0.25f - paint.measureText("确定") * 0.5f, rectfPrompt.bottom - at.h150 / 2
				        + PaintUtil.fontHH_3, paint);
				paint.setFakeBoldText(false);
			} catch (Exception e) {
				Logger.e("VDownloadLink onDraw() intLog=" + intLog + "  " + e.toString());
			}
		}
		@Override
		public boolean onTouchEvent(MotionEvent event) {
			intLog = 0;
			try {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					tdx = (int) event.getX();
					tdy = (int) event.getY();
					// A press outside the box leaves touchvdl at -1, so the later lift does
					// nothing and the box stays open.
					if(tdx > rectfPrompt.left && tdx < rectfPrompt.right && tdy > rectfPrompt.top && tdy < rectfPrompt.bottom) {
						touchvdl = 0;
						if(tdy > rectfPrompt.bottom - at.h150 && tdy < rectfPrompt.bottom) {
							if(tdx < vw/2) {
								touchvdl = 1;
							} else {
								touchvdl = 2;
							}
						}
					}
					break;
				case MotionEvent.ACTION_UP:
					tux = (int) event.getX();
					tuy = (int) event.getY();
					// Confirm fires only when pressed on the right button and lifted on the right
					// half of the button row; a press on either button lifted anywhere in that row
					// closes the box. Lifting outside the box keeps it open.
					if(tux > rectfPrompt.left && tux < rectfPrompt.right && tuy > rectfPrompt.top && tuy < rectfPrompt.bottom) {
						if(touchvdl == 1 || touchvdl == 2) {
							if(tuy > rectfPrompt.bottom - at.h150 && tuy < rectfPrompt.bottom) {
								if(touchvdl == 2 && tux > vw/2  && tux < rectfPrompt.right) {
									intLog = 1;
									// An ACTION_VIEW intent with an http URI asks the system to
									// open that page in a browser.
									Intent intent = new Intent();        
							        intent.setAction(Intent.ACTION_VIEW);    
									intLog = 2;
							        Uri content_url = Uri.parse("http://music.baidu.com");  
							        intent.setData(content_url);
							        at.startActivity(intent);
									intLog = 3;
								}
								// Removes this view from the outer layout and ends the popup.
								removeView(vdl);
								at.popupState = -1;
							}
						}
					}
					touchvdl = -1;
					break;
				case MotionEvent.ACTION_MOVE:
					tmx = (int) event.getX();
					tmy = (int) event.getY();
					// A drag leaves the pressed state as soon as the finger exits the region that
					// was pressed: the whole box for 0, or the matching half of the button row for
					// 1 and 2.
					if(touchvdl == 0) {
						if(tmx < rectfPrompt.left || tmx > rectfPrompt.right || tmy > rectfPrompt.bottom || tmy < rectfPrompt.top) {
							touchvdl = -1;
							break;
						}
					}
					if(touchvdl == 1) {
						if(tmx < rectfPrompt.left || tmx > vw/2 || tmy > rectfPrompt.bottom || tmy < rectfPrompt.bottom - at.h150) {
							touchvdl = -1;
							break;
						}
					}
					if(touchvdl == 2) {
						if(tmx < vw/2 || tmx > rectfPrompt.right || tmy > rectfPrompt.bottom || tmy < rectfPrompt.bottom - at.h150) {
							touchvdl = -1;
							break;
						}
					}
					break;
				}
			} catch (Exception e) {
				Logger.e("VDownloadLink onTouchEvent() intLog=" + intLog + "  " + e.toString());
			}
			// Redraws on every event so the highlight follows touchvdl.
			postInvalidate();
			return true;
		}
	}

	/**
	 * Scrollable grid of playlists, two per row. Scrolling, the scrollbar, topy, totalh, the
	 * scroller and velocity tracking come from DSViewRewrite; this class adds tile drawing, tap
	 * and long-press handling through a Handler, and a pull-to-refresh indicator drawn at negative
	 * y above the first row.
	 */
	class VMList extends DSViewRewrite implements Handler.Callback {
		/*=========以下变量声明=========*/
		MusicPlayerAt at; 
		VHome vhome;
		int vw;
		int vh;
		Paint paint;
		Bitmap bm;
		Bitmap bm_play;

		/**
		 * Index of the tile whose play icon was hit, -1 for none.
		 */
		int listSub;
		int listSub1 = -2;
		/**
		 * Index of the tile whose body was hit; drawMusicList shades that tile.
		 */
		int listInfo;
		int musiclistPress = -1;
		int vBrim;
		/**
		 * vtw is one column's width; vth is the row pitch used to turn a y position into a row.
		 */
		int vtw;
		int vth;
		int vlistLeft; // 音乐列表首位的偏移位置
		int vlistTop; // 音乐列表每位之间的偏移位置
		String[] playInfo;
		String[] ListMusicStr;
		String[] listFields;
		String strTmemp;
		List<String> ListMusic;
		/**
		 * Six cover images, cycled in order across the tiles.
		 */
		final int[] imId = { R.drawable.b_cd_img0, R.drawable.b_cd_img1, R.drawable.b_cd_img2, R.drawable.b_cd_img3,
		        R.drawable.b_cd_img4, R.drawable.b_cd_img5 };
		/**
		 * Tile whose play icon is held down; drawMusicList draws its icon in the pressed form.
		 */
		int touchTemp;
		float dw, dy;
		int listIndex; // 当前歌单序号
		float i2;
		int coverIndex; // 当前封面图片序号
		int intTemp;
		int rowIndex;
		int keyCondition;
		int liveCondition;
		int rectfInfoB;
		int startAnimateTemp2;
		Message msg;
		Handler handler;
		RectF rectfInfo;
		
		int vheight100;
		int vheight150;
		/**
		 * Refresh state shared with VMListNot: 0 idle, 1 pulling below the threshold, 2 past the
		 * threshold, 3 refreshing; onDraw also draws result text for 4 and 5. Touches are ignored
		 * from 3 up.
		 */
		int ifRefresh;
		int refreshHeight;
		
		/**
		 * Set when a long press landed on a protected list, so the lift that follows does not also
		 * open that list.
		 */
		boolean touchUpdateName;
		float rotateMatrixX;
		float rotateMatrixY;
		float rotateMatrixX1;
		float rotateMatrixY1;
		
		int startAnimateTemp0;
		int startAnimateTemp1;
		public VMList(MusicPlayerAt at, int fw, int fh, VHome vhome) {
			super(at, fw, fh);
			setDrawingCacheEnabled(true);
			this.at = at;
			this.vhome = vhome;
			vw = fw;
			vh = fh;
			paint = PaintUtil.paint;
			tth = 0;
			listSub = -1;
			listInfo = -1;
			at.listInfo1 = -1;
			vBrim = fw / 74;
			vtw = fw / 2;
			// With the list at 1270/1845 of the screen, vth = vh/2 equals the 635-unit row step
			// drawMusicList uses, so y/vth gives a row index.
			vth = fh / 2;
			vlistLeft = fw * 45 / 1080;
			vlistTop = at.fh * 3 / 123;
			playInfo = new String[4];
			handler = new Handler(this);
			rectfInfo = new RectF();
			ListMusic = new ArrayList<String>();
			touchTemp = -1;

			// Pull distances: at.fh=1845 gives vheight100=150 and vheight150=225 px; a pull past
			// -vheight150 arms the refresh.
			vheight100 = at.fh * 10 / 123;
			vheight150 = at.fh * 15 / 123;
			// The indicator's baseline sits refreshHeight above the content's top, so it is
			// visible only while the list is scrolled to a negative offset.
			refreshHeight = PaintUtil.fontS_5 * 2;
			b_arrow = VHome.this.im.getBmId(R.drawable.b_arrow);
			refresh = VHome.this.im.getBmId(R.drawable.loading_animation_s);
			refresh1 = VHome.this.im.getBmId(R.drawable.loading_animation_bg_s);
			paint.setTextSize(PaintUtil.fontS_5);
			rotateMatrix = new Matrix();
			// The measured string is one character longer than the drawn label, which accounts for
			// the one-character gap between arrow and text, so arrow and label together are
			// centred.
			rotateMatrixX = (vw - (b_arrow.getWidth() + paint.measureText("拉下拉刷新"))) * 0.5f;
			rotateMatrixY = -b_arrow.getHeight() * 0.5f + -refreshHeight;
			// The arrow starts pre-rotated by 180 degrees.
			rotateMatrix(1, 0);
			rotateMatrixX1 = (vw - (refresh1.getWidth() + paint.measureText("刷刷新中, 请稍候..."))) * 0.5f;
			rotateMatrixY1 = -refresh1.getHeight() * 0.5f + -refreshHeight;
			
			sl_draw = true;
		}
		
		public void destory() { 
			destroyDrawingCache();
		}

		/*
		 * 绘制图片布局
		 */
		@Override
		protected void onDraw(Canvas cvs) {
			try {
				cvs.setDrawFilter(PaintUtil.pfd);// 抗锯齿
				cvs.drawColor(Color.WHITE);
	
				// The indicator is drawn before the tiles; 1 and 2 show the arrow with its label,
				// 3 the spinner over its background ring, and 4 and 5 only a result line.
				if (ifRefresh == 1 || ifRefresh == 2) {
					if (b_arrow != null) {
						cvs.drawBitmap(b_arrow, rotateMatrix, null);
					}
					paint.setTextSize(PaintUtil.fontS_5);
					paint.setColor(DR.clr_text_4);
					if (ifRefresh == 1) {
						VHome.this.strTemp = "下拉刷新";
					} else if(ifRefresh == 2) {
						VHome.this.strTemp = "释放刷新";
					}
					cvs.drawText(VHome.this.strTemp, rotateMatrixX + b_arrow.getWidth() + paint.measureText("拉"), PaintUtil.fontHH_5
					        - refreshHeight, paint);
				} else if(ifRefresh == 3) {
					if (refresh != null) {
						paint.setTextSize(PaintUtil.fontS_5);
						paint.setColor(DR.clr_text_4);
						if (rotateMatrix1 != null) {
							if (refresh1 != null) {
								cvs.drawBitmap(refresh1, rotateMatrixX1, rotateMatrixY1, null);
							}
							cvs.drawBitmap(refresh, rotateMatrix1, null);
						} else {
							cvs.drawBitmap(refresh1, rotateMatrixX1, rotateMatrixY1, null);
							cvs.drawBitmap(refresh, rotateMatrixX1, rotateMatrixY1, null);
						}
						cvs.drawText("刷新中, 请稍候...", rotateMatrixX1 + refresh.getWidth() + paint.measureText("拉"), PaintUtil.fontHH_5
						        - refreshHeight, paint);
					}
				} else if(ifRefresh == 4) {
					if (refresh != null) {
						paint.setTextSize(PaintUtil.fontS_5);
						paint.setColor(DR.clr_text_4);
						cvs.drawText("刷新成功", (vw - paint.measureText("刷新成功")) * 0.5f, PaintUtil.fontHH_5
						        - refreshHeight, paint);
					}
				} else if(ifRefresh == 5) {
					if (refresh != null) {
						paint.setTextSize(PaintUtil.fontS_5);
						paint.setColor(DR.clr_text_4);
						cvs.drawText("刷新失败", (vw - paint.measureText("刷新成功")) * 0.5f, PaintUtil.fontHH_5
						        - refreshHeight, paint);
					}
				}
				
				drawMusicList(cvs);
				paint.setColor(DR.clr_scroll);
				draw_scroller(cvs, paint);
				// The dim layer runs from 0.3 screen heights above the top to a screen height past
				// totalh, so it also covers over-scrolled space.
				if (VHome.this.editSwitch) {
					paint.setColor(DR.clr_area_bg_set_black_40);
					cvs.drawRect(0, 0.3f * -at.fh, VHome.this.fw, totalh + at.fh, paint);
				}
			} catch (Exception e) {
				Logger.e("VMList onDraw()=" + e.toString());
			}
		}

		private void drawMusicList(Canvas cvs) {
			int logStage = 0;
			try {
				if (ListMusic.size() > 0) {
					listIndex = 0;
					coverIndex = 0;
					dw = 0;
					dy = 0;
					// ListMusic holds one string (update clears it first); entries are separated
					// by "#", and when the first entry is empty the "no songs" text is drawn
					// instead of tiles.
					ListMusicStr = ListMusic.get(listIndex).split("#");
					if (ListMusicStr != null && !ListMusicStr[listIndex].equals("")) {
						logStage = 2;
						intTemp = ListMusicStr.length;
						for (; listIndex < intTemp; listIndex++) {
							try {
								if (listIndex >= ListMusicStr.length) {
									continue;
								}
								// Each entry splits on "。" into path, display name and song count;
								// an entry with fewer fields throws inside this per-tile try and
								// is skipped without advancing dw or coverIndex, so the next entry
								// takes its slot.
								listFields = ListMusicStr[listIndex].split("。");
								logStage = 3;

								// Each even index from 2 starts a new row 635 reference units
								// lower; within a row the left tile starts at w60 and the right
								// one at 2*w60 + w450.
								if (listIndex >= 2 && listIndex % 2 == 0) {
									dw = 0;
									dy += at.fh * 635 / 1845;
								}
								// Covers repeat every six tiles: tile 6 reuses image 0.
								if (coverIndex == 6)
									coverIndex = 0;
								rectf.set(at.w60 + dw, vlistLeft + dy, at.w60 + dw + VHome.this.w450, vlistLeft + dy + VHome.this.fh * 450
								        / 1845);
								//画封底
								if ((bm = vhome.im.getBmId(imId[coverIndex])) != null) {
									// Narrow screens (fw at most 480) scale the cover into the
									// tile rect; wider ones draw it at its own size from the
									// tile's corner.
									if (VHome.this.fw <= 480) {
										cvs.drawBitmap(bm, null, rectf, null);
									} else {
										cvs.drawBitmap(bm, at.w60 + dw, vlistLeft + dy, null);
									}
								} else {
									cvs.drawRoundRect(rectf, at.radian20, at.radian20, paint);
								}
								// The tile under a pressed body gets a 30% black rounded overlay.
								if (listInfo != -1) {
									if (listInfo == listIndex) {
										paint.setColor(DR.clr_area_bg_set_black_30);
										cvs.drawRoundRect(rectf, at.radian20, at.radian20, paint);
									}
								}

								paint.setColor(DR.clr_area_bg);
								//画歌单名
								paint.setTextSize(PaintUtil.fontS_3);
								// A name wider than 0.75 column is cut where 0.74 column is
								// reached and given "...".
								if (paint.measureText(listFields[1]) > vtw * 0.75f) {
									listFields[1] = listFields[1].substring(0, paint.breakText(listFields[1], true, vtw * 0.74f, null)) + "...";
									VHome.this.strTemp = listFields[1];
								} else {
									VHome.this.strTemp = listFields[1];
								}
								// 内置歌单使用DR.listName中对应的显示名称
								for (VHome.this.intTemp0 = 0; VHome.this.intTemp0 < DR.listName.length - 1; VHome.this.intTemp0 += 2) {
									if(listFields[0].contains(DR.listName[VHome.this.intTemp0])) {
										VHome.this.strTemp = DR.listName[VHome.this.intTemp0 + 1];
										break;
									}
								}
								drawTextFringe(cvs, VHome.this.strTemp, rectf.left + vlistLeft / 3,
								        rectf.bottom + vlistTop * 0.8f + PaintUtil.fontHH_3, paint);
								//画包含文件个数
								paint.setColor(DR.clr_area_bg_lucency75);
								paint.setTextSize(PaintUtil.fontS_4);
								// This is a string comparison: "2" and "10" sort after "1" and get
								// "songs", while "1" and "0" get "song".
								if (listFields[2].compareTo("1") > 0) {
									listFields[2] += " songs";
								} else {
									listFields[2] += " song";
								}
								drawTextFringe(cvs, listFields[2], rectf.left + vlistLeft / 3, rectf.bottom + vlistTop * 2f
								        + PaintUtil.fontHH_4, paint);

								//画播放图标
								if (at.playPause) {
									if (touchTemp == listIndex) {
										if (!listFields[0].equals(at.nowplayName)) {
											bm = vhome.im.getBmId(R.drawable.b_play__s);
										} else {
											bm = vhome.im.getBmId(R.drawable.b_play_1_s);
										}
									} else {
										if (!listFields[0].equals(at.nowplayName)) {
											bm = vhome.im.getBmId(R.drawable.b_play__n);
										} else {
											bm = vhome.im.getBmId(R.drawable.b_play_1_n);
										}
									}
									if (bm != null)
										cvs.drawBitmap(bm, at.w60 + dw + VHome.this.w450 * 0.8f - bm.getWidth() * 0.5f,
										        vlistLeft + dy + VHome.this.w450 * 0.81f - bm.getHeight() * 0.5f, null);
								} else {
									if (touchTemp == listIndex) {
										bm = vhome.im.getBmId(R.drawable.b_play__s);
									} else {
										bm = vhome.im.getBmId(R.drawable.b_play__n);
									}
									if (bm != null)
										cvs.drawBitmap(bm, at.w60 + dw + VHome.this.w450 * 0.8f - bm.getWidth() * 0.5f,
										        vlistLeft + dy + VHome.this.w450 * 0.81f - bm.getHeight() * 0.5f, null);
								}

								dw += VHome.this.w450 + at.w60;//一排2个图片
								coverIndex++;
							} catch (Exception e) {
								Logger.e("VMList drawMusicList int0 = " + logStage + "  listIndex = " + listIndex + "  "
								        + e.toString());
							}
						}
						// Fewer than five entries fit on screen, so totalh 0 makes every release
						// snap back to the top. Example: six entries give rows at dy 0, 635 and
						// 1270 units, and totalh = 1270 + 640 = 1910 at fh=1845.
						if (ListMusicStr.length < 5) {
							totalh = 0;
						} else {
							totalh = (int) (dy + VHome.this.fh * 640 / 1845);
						}

					} else {
						logStage = 1;
						paint.setColor(DR.clr_txt_gray);
						paint.setTextSize(PaintUtil.fontS_1);
						drawTextFringe(cvs, "无歌曲文件", vtw - paint.measureText("无歌曲文件") * 0.5f, vth * 1.1f, paint);
					}
				}
			} catch (Exception e) {
				Logger.e("VMList drawMusicList int0 = " + logStage + "  " + e.toString());
			}
		}

		/*
		 * 触屏移动事件
		 */
		@Override
		public boolean onTouchEvent(MotionEvent event) {
			// 恢复播放器按钮图标
			if(VHome.this.vMListP != null) {
				VHome.this.vMListP.bm_prev = VHome.this.im.getBmId(R.drawable.b_prev_n);
				VHome.this.vMListP.bm_next = VHome.this.im.getBmId(R.drawable.b_next_n);
				VHome.this.vMListP.bm_pause = VHome.this.im.getBmId(R.drawable.b_pause_n);
				VHome.this.vMListP.bm_play = VHome.this.im.getBmId(R.drawable.b_play_n);
			}
			// Nothing is handled once the state reaches 3. Scrolling goes to touch_event1 unless a
			// popup or pending rename blocks it; once it reports bmoved, all press state is
			// cleared so a drag never counts as a tap.
			if (ifRefresh <= 2) {
				if(!at.msgDelayed && at.popupState != 6 && at.popupState != 7) { //屏蔽action ： false为不屏蔽
					touch_event1(event);
				}
				if (bmoved) {
					listSub = -1;
					listInfo = -1;
					touchTemp = -1;
					keyCondition = -1;
					musiclistPress = -1;
					postInvalidate();
				} else {
					try {
						switch (event.getAction()) {
						case MotionEvent.ACTION_DOWN:
							tdx = (int) event.getX();
							tdy = (int) event.getY();
							// DOWN under the guide or while closing the exit hint never reaches
							// touchDown, so no long press is scheduled.
							if(at.popupState == 7) 
								break;
							if (at.exitState == 1) {
								at.exitState = 0;
								VHome.this.touchexit = -1;
								break;
							}
							VHome.this.touchexit = 1;
							touchDown(event);
							break;
						case MotionEvent.ACTION_UP:
							Logger.d("VHome onTouch UP");
							tux = (int) event.getX();
							tuy = (int) event.getY();
							// Lifts belonging to a blocked gesture do nothing and leave press
							// state as it was.
							if(VHome.this.touchexit == -1 || at.popupState == 7 || at.msgDelayed)  { //屏蔽action ： false为不屏蔽
								break;
							}
							// Swallows the lift that follows the "cannot rename" toast.
							if(touchUpdateName) { //屏蔽action ： false为不屏蔽
								touchUpdateName = false;
								break;
							}
							
							// Removing pending long-press messages here is what makes a short tap
							// open a list instead of starting a rename.
							handler.removeMessages(0);
							handler.removeMessages(1);
							
							if (ListMusicStr != null && !ListMusicStr.equals("")) {
								// Converts the lift point to a row index in content coordinates.
								// Each row holds two playlists, so row rowIndex maps to list indices
								// rowIndex*2 (left) and rowIndex*2+1 (right). For example, with vth=300,
								// topy=0 and vBrim=14, a touch at tuy=620 falls in row 2, which
								// holds lists 4 and 5.
								rowIndex = (int) (tuy + topy - vBrim) / vth;
								listSub = -1;
								listInfo = -1;
								
								// Play icons sit between 0.5138 and 0.7795 of a row's height; with
								// vth=635, row 0's band is about 326–495 px before scrolling,
								// around the icon centred at vlistLeft + 0.81*w450.
								VHome.this.playIconTop = rowIndex + 0.5137795f;
								VHome.this.playIconBottom = rowIndex + 0.77952754f;
								
								// Icon zones start at 341.25/540 of a column: with vtw=540 the
								// left zone is 341.25 to 540 - w60/2 and the right 851.25 to fw -
								// w60. Outside those, anything above the band's bottom is a tile
								// tap; lower in the row, where the name is drawn, nothing is hit.
								if ((tuy > vth * VHome.this.playIconTop - topy && tuy < vth * VHome.this.playIconBottom - topy)
								        && ((tux > vtw * 341.25 / 540.0 && tux < vtw - at.w60 / 2) || (tux > vtw
								                * 851.25 / 540.0 && tux < VHome.this.fw - at.w60))) {
									if (tux > vtw * 341.25 / 540.0 && tux < vtw - at.w60 / 2) {
										listSub = rowIndex * 2;
									} else if (tux > vtw * 851.25 / 540.0 && tux < VHome.this.fw - at.w60) {
										listSub = rowIndex * 2 + 1;
									}
								} else if (tuy < vth * VHome.this.playIconBottom - topy) {
									if (tux < vtw) {
										listInfo = rowIndex * 2;
									} else if (tux > vtw) {
										listInfo = rowIndex * 2 + 1;
									}
								}
								if (listSub != -1 && listInfo == -1) { // 点击播放图标
									// Rows past the last tile produce indices beyond ListMusicStr
									// and are ignored; a valid icon tap sends command 0 with the
									// list's path.
									if (listSub < ListMusicStr.length) {
										listSub1 = listSub;
										String listPath = ListMusicStr[listSub].split("。")[0];
										at.sendIntent(0, listPath);
										
									}
								} else if (listInfo != -1 && listSub == -1) { // 点击歌单
									if (listInfo < ListMusicStr.length) {
										// Opening a list stores its path as the player's list
										// name, refreshes the list screen's data, then switches to
										// it.
										at.playerListName = playInfo[0] = ListMusicStr[listInfo].split("。")[0];
										at.updateVMusiclist("");
										at.chgVMusiclist();
									}
								}
							}
							listSub = -1;
							listInfo = -1;
							touchTemp = -1;
							musiclistPress = -1;
							postInvalidate();
							break;
						case MotionEvent.ACTION_MOVE:
							tmx = (int) event.getX();
							tmy = (int) event.getY();
							// 手指移动时取消长按
							if (Math.abs(tmx - tdx) > 20 || Math.abs(tmy - tdy) > 10) {
								handler.removeMessages(0);
								handler.removeMessages(1);
							}
							break;
						}
					} catch (Exception e) {
						Logger.e("VSList::onTouchEvent()=" + e.toString());
					}
				}
			} 
			
			return true;
		}

		private void touchDown(MotionEvent event) {
			// Runs only while no rename box is open and uses the same hit zones as the UP handler.
			if(!at.updateNameShow && ListMusicStr != null && !ListMusicStr.equals("")) {
				int rowIndex = (int) (tdy + topy) / vth;
				listInfo = -1;
				
				VHome.this.playIconTop = rowIndex + 0.5137795f;
				VHome.this.playIconBottom = rowIndex + 0.77952754f;
				
				if ((tdy > vth * VHome.this.playIconTop - topy && tdy < vth * VHome.this.playIconBottom - topy)
				        && ((tdx > vtw * 341.25 / 540.0 && tdx < vtw - at.w60 / 2) || (tdx > vtw
				                * 851.25 / 540.0 && tdx < VHome.this.fw - at.w60))) {
					if (tdx > vtw * 341.25 / 540.0 && tdx < vtw - at.w60 / 2) {
						listSub = rowIndex * 2;
					} else if (tdx > vtw * 851.25 / 540.0 && tdx < VHome.this.fw - at.w60) {
						listSub = rowIndex * 2 + 1;
					}
				} else if (tdy < vth * VHome.this.playIconBottom - topy) {
					if (tdx < vtw) {
						listInfo = rowIndex * 2;
					} else if (tdx > vtw) {
						listInfo = rowIndex * 2 + 1;
					}
				}
				if (listSub != -1 && listInfo == -1) { // 按下播放图标
					if (listSub < ListMusicStr.length) {
						// Only the press highlight is set here; playback starts on the lift.
						touchTemp = listSub;
					}
				} else if (listInfo != -1 && listSub == -1) { // 歌单重命名
					if (listInfo < ListMusicStr.length) {
						String listPath = ListMusicStr[listInfo].split("。")[0];
						playInfo[0] = listPath;
						at.playerListName = listPath;
						// A press on a tile body schedules message 0 (may rename) or 1 (protected)
						// after 400 ms; a lift or drag before then removes it, so only a held
						// press reaches handleMessage.
						msg = new Message();
						if (judgePath(playInfo[0])) {
							msg.what = 0;
							handler.sendMessageDelayed(msg, 400);
						} else {// 不能重命名
							msg.what = 1;
							handler.sendMessageDelayed(msg, 400);
						}
					}
				}
			}
			postInvalidate();
		}
		
		/**
		 * Returns false for the storage root, the two fixed folders under root + "/dodo/music",
		 * and any built-in list key appended to the root; any other path, or an exception while
		 * checking, gives true.
		 */
		private boolean judgePath(String str) {
			int intLog = -2;
			try {
				// 排除手机内存
				if (str.equals(SDCard.getSDCardRootPath(at))) {
					return false;
				}
				// 排除目录路径
				if (str.equals(SDCard.getSDCardRootPath(at) + "/dodo/music" + "/我喜欢")) {
					return false;
				}
				if (str.equals(SDCard.getSDCardRootPath(at) + "/dodo/music" + "/已整理")) {
					return false;
				}
				// Walks DR.listName from the end two at a time and tests index i-2; for an even
				// length 2n this covers keys 0, 2, …, 2n-2.
				for (int i=DR.listName.length; i>0; i-=2) { // 排除内置歌单
					intLog = i - 2;
					if (str.equals(SDCard.getSDCardRootPath(at) + DR.listName[i - 2])) {
						return false;
					}
				}
			} catch (Exception e) {
				Logger.e("VHome judgePath() intLog=" + intLog + "  " + e.toString());
			}
			return true;
		}
		
		public void update(String str) {
			// A null str is ignored; otherwise the view takes focus and its content becomes
			// exactly str.
			if (str != null) {
				setFocusable(true);// 启用与键盘与鼠标获取焦点相关的设置
				setFocusableInTouchMode(true);// 启用与触屏获取焦点相关的设置
				requestFocus();
				try {
					clear();
					ListMusic.add(str);
				} catch (Exception e) {
					Logger.e("VMList::update=" + e.toString());
					at.sendMsg("error=VMList::update()=" + e.toString());
				}
				postInvalidate();
			}
		}

		public void clear() {
			if (ListMusic != null)
				ListMusic.clear();
		}

		@Override
		public boolean handleMessage(Message msg) {
			try {
				at.vibrate();
				listInfo = -1;
				switch (msg.what) {
				case 0: // 长按可重命名的歌单
					at.msgDelayed = true;
					vhome.updateName();
					postInvalidate();
					break;
				case 1:
					at.showToast("此列表不能重命名");
					touchUpdateName = true;
					postInvalidate();
					break;
				default:
					break;
				}
			} catch (Exception e) {
				Logger.e("VMList hand message=" + e.toString());
			}
			return true;
		}
		
		Bitmap b_arrow;
		Bitmap refresh;
		Bitmap refresh1;
		Matrix rotateMatrix;
		Matrix rotateMatrix1;
		Timer timer;
		TimerTask ttask;
		/**
		 * Drives both indicator animations from one reused Timer: type 0 turns the arrow in steps
		 * of degrees, type 1 spins the refresh image.
		 */
		public void startAnimate(final int type, final int degrees) { // 旋转动画
			try {
				// The previous task is cancelled first, so at most one task per list runs at a
				// time.
				stopAnimate();
				if(timer == null) {
					timer = new Timer();
				}
				if(type == 1) { // 刷新中
					if (rotateMatrix1 == null) {
						rotateMatrix1 = new Matrix();
					}
					// The spinner matrix is reset to its start position before each refresh run.
					rotateMatrix1.setTranslate(rotateMatrixX1, rotateMatrixY1);
				}
				ttask = new TimerTask() {
					@Override
					public void run() {
                    	switch (type) {
						case 0: // 拉下拉刷新
							// Turns by degrees every 15 ms until the total reaches 180, i.e. 9
							// ticks at ±20; the task then keeps firing without effect until
							// cancelled, and the move handler takes the finished state once the
							// total reaches 170.
							if(startAnimateTemp0 < 180) {
								rotateMatrix(0, degrees);
								postInvalidate();
								startAnimateTemp0 += Math.abs(degrees);
							}
							break;
						case 1: // 刷新中
							// Every 80 ms the image turns another 45° about its horizontal centre
							// on the indicator baseline, so one full turn takes 8 ticks.
							rotateMatrix1.postRotate(45, rotateMatrixX1 +  refresh.getWidth() * 0.5f, -refreshHeight);
							postInvalidate();
							break;
						default:
							break;
						}
					}
				};
				switch (type) {
				case 0:
					timer.schedule(ttask, 0, 15); 
					break;
				case 1:
					timer.schedule(ttask, 0, 80);
					break;
				default:
					break;
				}
			} catch (Exception e) {
				Logger.e("VHome VMList startAnimate() " + e.toString());
			}
		}
		public void stopAnimate() {
			// Cancels only the task; the Timer and its thread stay for reuse until destroy()
			// cancels them.
			if(ttask != null) {
				ttask.cancel();
				ttask = null;
			}
		}
		private void rotateMatrix(int type, int degrees) { // 旋转动画 type=0 是转动degrees度  type=1 是旋转180度  type=2 是复位
			try {
				if (rotateMatrix != null && b_arrow != null) {
					if(type == 0) {
						// Each rotation pivots on the arrow's horizontal centre at y =
						// -refreshHeight, the indicator baseline.
						rotateMatrix.postRotate(degrees, rotateMatrixX + b_arrow.getWidth() * 0.5f, -refreshHeight);
					} else if(type == 1) {
						rotateMatrix.setTranslate(rotateMatrixX, rotateMatrixY);
						rotateMatrix.postRotate(180, rotateMatrixX + b_arrow.getWidth() * 0.5f, -refreshHeight);
					} else if(type == 2) {
						rotateMatrix.setTranslate(rotateMatrixX, rotateMatrixY);
					}
				}
			} catch (Exception e) {
				Logger.e("VHome VMList rotateMatrix() " + e.toString());
			}
		}
		/**
		 * Scroll and pull-to-refresh handling: it moves the content with the finger, turns the
		 * indicator through states 0–3, and on release either commits a refresh or clamps and
		 * flings the scroll.
		 */
		protected void touch_event1(MotionEvent event) {
			if (vt == null) {
				vt = VelocityTracker.obtain();
			}
			vt.addMovement(event);
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				tdx = event.getX();
				tdy = event.getY();
				tlx = tdx;
				tly = tdy;
				movedx = 0;
				movedy = 0;
				bmoved = false;
				// A DOWN during a fling stops it and counts as moved, so stopping a fling is never
				// taken as a tap.
				if (scroller != null) {
					if (!scroller.isFinished()) {
						bmoved = true;
						scroller.abortAnimation();
					}
				}
				
				break;
			case MotionEvent.ACTION_UP:
				tux = event.getX();
				tuy = event.getY();
				// Releasing in state 2 commits the refresh exactly as the home view's lift path
				// does.
				if(ifRefresh == 2) {
					ifRefresh = 3;
					startAnimateTemp0 = 0;
					startAnimateTemp1 = 0;
					scrollTo(0, -vheight150);
					startAnimate(1, 0);
					rotateMatrix(1, 0);
					Intent itIntent = new Intent("b_send_dmplayer_update");
					itIntent.putExtra("type", "update");
					at.sendBroadcast(itIntent);// 刷新广播
				} else {
					if(ifRefresh != 0) {
						ifRefresh = 0;
						startAnimateTemp0 = 0;
						startAnimateTemp1 = 0;
					}
					// Velocity is in px per second; the tracker is recycled and nulled so the next
					// DOWN obtains a fresh one.
					tmpvt = vt;
					tmpvt.computeCurrentVelocity(1000);
					velocityX = (int) tmpvt.getXVelocity();
					velocityY = (int) tmpvt.getYVelocity();
					vt.recycle();
					vt = null;
					// Content no taller than the view snaps to the top; otherwise over-scroll at
					// either end snaps back, and only a fast, mainly vertical release starts a
					// fling.
					if (totalh <= vh) {
						scrollTo(0, 0);
					} else {
						if (getScrollY() < 0) {
							scrollTo(0, 0);
						} else if (getScrollY() > totalh - vh) {
							scrollTo(0, totalh - vh);
						} else if (Math.abs(velocityY) > SNAP_VELOCITY && Math.abs(velocityY) > Math.abs(velocityX) && Math.abs(tuy - tdy) > Math.abs(tux - tdx)) {
							scroller.fling(0, getScrollY(), 0, -velocityY, 0, 0, Integer.MIN_VALUE, Integer.MAX_VALUE);
							postInvalidate();
						}
					}
				}
				// A release after more than twice the HZDodo.sill threshold of vertical travel
				// also counts as moved.
				if (movedy > HZDodo.sill * 2) {
					bmoved = true;
				}
				break;
			case MotionEvent.ACTION_MOVE:
				tmx = event.getX();
				tmy = event.getY();
				movedx += Math.abs(tmx - tlx);
				movedy += Math.abs(tmy - tly);
				// Nothing scrolls until vertical travel passes HZDodo.sill, which keeps small
				// jitters from scrolling.
				if (movedy > HZDodo.sill) {
					intTemp = getScrollY();
					if(intTemp < 0) {
						// Between 0 and -vheight150 the list follows the finger and state 0
						// becomes 1. In state 2, once the arrow had flipped (startAnimateTemp1 ==
						// 1), pulling back turns it +20 per step and returns to state 1 when the
						// turn ends.
						if(intTemp < 0 && intTemp > -vheight150) { //下拉
							scrollBy(0, (int) (tly - tmy));
							if(ifRefresh == 0) {
								ifRefresh = 1;
							} else if(ifRefresh == 2) {
								if(intTemp > -vheight150 && startAnimateTemp1 == 1) {
									if(startAnimateTemp0 == 0) {
										startAnimate(0, 20);
									} else if(startAnimateTemp0 >= 170) {
										stopAnimate();
										rotateMatrix(1, 0);
										ifRefresh = 1;
										startAnimateTemp0 = 0;
										startAnimateTemp1 = 0;
									}
								}
							}
						} else if(intTemp <= - vheight150){ // 拉下拉刷新
							if(startAnimateTemp1 == 0) {
								if(startAnimateTemp0 == 0) {
									startAnimate(0, -20);
								} else if(startAnimateTemp0 >= 170) {
									stopAnimate();
									rotateMatrix(2, 0);
									startAnimateTemp0 = 0;
									startAnimateTemp1 = 1;
								}
							}
							ifRefresh = 2;
							// Beyond 1.8*vheight100 (-270 px at at.fh=1845) a further downward
							// drag moves only a tenth as far, while an upward drag moves freely.
							if(intTemp > - vheight100 * 1.8f) { // 限制下拉距离
								scrollBy(0, (int) (tly - tmy));
							} else {
								if(tly < tmy) { 
									scrollBy(0, (int) ((tly - tmy) / 10f));
								} else {
									scrollBy(0, (int) (tly - tmy));
								}
							}
						}
					} else { // 上拉
						if (intTemp > totalh - vh) {
							scrollBy(0, (int) ((tly - tmy) / 10f));
						} else {
							scrollBy(0, (int) (tly - tmy));
							ifRefresh = 0;
						}
					}
				}
				tlx = tmx;
				tly = tmy;
				break;
			}
		}
	}

	/**
	 * Empty-state page shown when no song files were found. It draws instructions and supports the
	 * same pull-to-refresh as VMList, but reads and writes the state in vhome.vMList.ifRefresh and
	 * uses that list's pull distances, with its own arrow matrices and Timer.
	 */
	class VMListNot extends DSViewRewrite {
		/*=========以下变量声明=========*/
		MusicPlayerAt at;
		VHome vhome;
		int vw;
		int vh;
		Paint paint;

		int listSub;
		int listSub1 = -2;
		int listInfo;
		int musiclistPress = -1;
		int vBrim;
		int vtw;
		int vth;
		int vlistLeft;
		int vlistTop;
		String[] strsTemp;
		int t1;
		int rectfInfoB;
		float textLeft;
		float dy;
		float floatTemp;
		int scrollOffset;
		int liveCondition;
		int keyCondition;
		int startAnimateTemp2;
		
		int refreshHeight;
		
		int startAnimateTemp0;
		int startAnimateTemp1;
		float rotateMatrixX;
		float rotateMatrixY;
		float rotateMatrixX1;
		float rotateMatrixY1;

		public VMListNot(MusicPlayerAt at, int fw, int fh, VHome vhome) {
			super(at, fw, fh);
			setDrawingCacheEnabled(true);
			this.at = at;
			this.vhome = vhome;
			vw = fw;
			vh = fh;
			paint = PaintUtil.paint;
			tth = 0;
			listSub = -1;
			listInfo = -1;
			at.listInfo1 = -1;
			vBrim = fw / 74;
			vtw = fw / 2;
			vth = fh / 2;
			vlistLeft = fw * 3 / 72;
			vlistTop = at.fh * 3 / 123;
			// totalh equals the view height, so every release snaps the page back to the top.
			totalh = fh;

			refreshHeight = PaintUtil.fontS_5 * 2;
			b_arrow = VHome.this.im.getBmId(R.drawable.b_arrow);
			refresh = VHome.this.im.getBmId(R.drawable.loading_animation_s);
			refresh1 = VHome.this.im.getBmId(R.drawable.loading_animation_bg_s);
			paint.setTextSize(PaintUtil.fontS_5);
			rotateMatrix = new Matrix();
			// Centred arrow and label the same way as in VMList, with the arrow starting
			// pre-rotated by 180 degrees.
			rotateMatrixX = (vw - (b_arrow.getWidth() + paint.measureText("拉下拉刷新"))) * 0.5f;
			rotateMatrixY = -b_arrow.getHeight() * 0.5f + -refreshHeight;
			rotateMatrix(1, 0);
			rotateMatrixX1 = (vw - (refresh1.getWidth() + paint.measureText("刷刷新中, 请稍候..."))) * 0.5f;
			rotateMatrixY1 = -refresh1.getHeight() * 0.5f + -refreshHeight;
		}

		
		public void destory() { 
			destroyDrawingCache();
		}

		/*
		 * 绘制图片布局
		 */
		@Override
		protected void onDraw(Canvas cvs) {
			try {
				cvs.setDrawFilter(PaintUtil.pfd);// 抗锯齿
				cvs.drawColor(Color.WHITE);

				paint.setColor(DR.clr_scroll);
				draw_scroller(cvs, paint);
				// 拉下拉刷新
				if (vhome.vMList.ifRefresh == 1 || vhome.vMList.ifRefresh == 2) {
					if (b_arrow != null) {
						cvs.drawBitmap(b_arrow, rotateMatrix, null);
					}
					paint.setTextSize(PaintUtil.fontS_5);
					paint.setColor(DR.clr_text_4);
					if (vhome.vMList.ifRefresh == 1) {
						vhome.strTemp = "下拉刷新";
					} else if(vhome.vMList.ifRefresh == 2) {
						vhome.strTemp = "释放刷新";
					}
					cvs.drawText(vhome.strTemp, rotateMatrixX + b_arrow.getWidth() + paint.measureText("拉"), PaintUtil.fontHH_5
					        - refreshHeight, paint);
				} else if(vhome.vMList.ifRefresh == 3) {
					if (refresh != null) {
						paint.setTextSize(PaintUtil.fontS_5);
						paint.setColor(DR.clr_text_4);
						if (rotateMatrix1 != null) {
							if (refresh1 != null) {
								cvs.drawBitmap(refresh1, rotateMatrixX1, rotateMatrixY1, null);
							}
							cvs.drawBitmap(refresh, rotateMatrix1, null);
						} else {
							cvs.drawBitmap(refresh1, rotateMatrixX1, rotateMatrixY1, null);
							cvs.drawBitmap(refresh, rotateMatrixX1, rotateMatrixY1, null);
						}
						cvs.drawText("刷新中, 请稍候...", rotateMatrixX1 + refresh.getWidth() + paint.measureText("拉"), PaintUtil.fontHH_5
						        - refreshHeight, paint);
					}
				} else if(vhome.vMList.ifRefresh == 4) {
					if (refresh != null) {
						paint.setTextSize(PaintUtil.fontS_5);
						paint.setColor(DR.clr_text_4);
						cvs.drawText("刷新成功", (vw - paint.measureText("刷新成功")) * 0.5f, PaintUtil.fontHH_5
						        - refreshHeight, paint);
					}
				} else if(vhome.vMList.ifRefresh == 5) {
					if (refresh != null) {
						paint.setTextSize(PaintUtil.fontS_5);
						paint.setColor(DR.clr_text_4);
						cvs.drawText("刷新失败", (vw - paint.measureText("刷新成功")) * 0.5f, PaintUtil.fontHH_5
						        - refreshHeight, paint);
					}
				}

				drawIm(cvs);
			} catch (Exception e) {
				Logger.e("VMListNot onDraw()=" + e.toString());
			}
		}

		private void drawIm(Canvas cvs) {
			try {
				// 未发现音频文件， 提示用户SD卡中没有音频文件
				if (at.ifSD) {
					dy = at.fh * 620 / 1845;
					paint.setColor(DR.clr_text_5);
					paint.setTextSize(PaintUtil.fontS_1);
					vhome.strTemp = "未发现歌曲，尝试下拉刷新";
					textLeft = (vw - paint.measureText(vhome.strTemp)) * 0.5f;
					drawTextFringe(cvs, vhome.strTemp, textLeft, dy + PaintUtil.fontHH_1, paint);
					dy += at.fh * 100 / 1845;
					paint.setColor(DR.clr_text_4);
					paint.setTextSize(PaintUtil.fontS_3);
					drawTextFringe(cvs, "添加歌曲方式：", textLeft, dy + PaintUtil.fontHH_3, paint);
					dy += at.fh * 76 / 1845;
					strsTemp = null;
					vhome.strTemp = "1、手动拷贝音乐到手机SD卡中任意目录(下拉刷新)";
					floatTemp = paint.measureText(vhome.strTemp);
					// A line wider than the space up to 1035/1080 of the width is split with
					// StrUtil.getDesArray; only the first two pieces are drawn, the second
					// indented by the width of "2、".
					if (floatTemp > vw * 1035 / 1080 - textLeft) {
						strsTemp = StrUtil.getDesArray(vhome.strTemp, (int) (vw * 1035 / 1080 - textLeft),
						        paint);
					}
					if (strsTemp != null && strsTemp.length > 1) {
						drawTextFringe(cvs, strsTemp[0], textLeft, dy + PaintUtil.fontHH_3, paint);
						dy += at.fh * 60 / 1845;
						drawTextFringe(cvs, strsTemp[1], textLeft + paint.measureText("2、"), dy + PaintUtil.fontHH_3,
						        paint);
					} else {
						drawTextFringe(cvs, vhome.strTemp, textLeft, dy + PaintUtil.fontHH_3, paint);
					}
					dy += at.fh * 76 / 1845;

					strsTemp = null;
					vhome.strTemp = "2、点击左上角搜索按钮去对应音乐网站下载";
					floatTemp = paint.measureText(vhome.strTemp);
					if (floatTemp > vw * 1035 / 1080 - textLeft) {
						strsTemp = StrUtil.getDesArray(vhome.strTemp, (int) (vw * 1035 / 1080 - textLeft),
						        paint);
					}
					if (strsTemp != null && strsTemp.length > 1) {
						drawTextFringe(cvs, strsTemp[0], textLeft, dy + PaintUtil.fontHH_3, paint);
						dy += at.fh * 60 / 1845;
						drawTextFringe(cvs, strsTemp[1], textLeft + paint.measureText("2、"), dy + PaintUtil.fontHH_3,
						        paint);
					} else {
						drawTextFringe(cvs, vhome.strTemp, textLeft, dy + PaintUtil.fontHH_3, paint);
					}
				}
			} catch (Exception e) {
				Logger.e("VMListNot drawIm() " + e.toString());
			}
		}

		/*
		 * 触屏事件
		 */
		@Override
		public boolean onTouchEvent(MotionEvent event) {
			// Same gating as VMList: no scrolling while refreshing, during a rename, or under the
			// exit prompt or guide; every accepted event redraws.
			if (vhome.vMList.ifRefresh <= 2 && !at.msgDelayed && at.popupState != 6 && at.popupState != 7) {
				touch_event1(event);
				postInvalidate();
			}
			return true;
		}

		/*
		 * 更新数据：为View对象动态分配数据需要绘制的数据源; postInvalidate调用Ondraw()绘制视图
		 */
		public void update() {
			setFocusable(true);// 启用与键盘与鼠标获取焦点相关的设置
			setFocusableInTouchMode(true);// 启用与触屏获取焦点相关的设置
			requestFocus();
		}

		@Override
		public boolean handleMessage(Message msg) {
			return false;
		}

		
		Bitmap b_arrow;
		Bitmap refresh;
		Bitmap refresh1;
		Matrix rotateMatrix;
		Matrix rotateMatrix1;
		Timer timer;
		TimerTask ttask;
		/**
		 * Same Timer-driven arrow and spinner animation as VMList.startAnimate, running on this
		 * page's own Timer.
		 */
		public void startAnimate(final int type, final int degrees) { // 旋转动画
			try {
				stopAnimate();
				if(timer == null) {
					timer = new Timer();
				}
				if(type == 1) { // 刷新中
					if (rotateMatrix1 == null) {
						rotateMatrix1 = new Matrix();
					}
					rotateMatrix1.setTranslate(rotateMatrixX1, rotateMatrixY1);
				}
				ttask = new TimerTask() {
					@Override
					public void run() {
                    	switch (type) {
						case 0: // 拉下拉刷新
							if(startAnimateTemp0 < 180) {
								rotateMatrix(0, degrees);
								postInvalidate();
								startAnimateTemp0 += Math.abs(degrees);
							}
							break;
						case 1: // 刷新中
							rotateMatrix1.postRotate(45, rotateMatrixX1 +  refresh.getWidth() * 0.5f, -refreshHeight);
							postInvalidate();
							break;
						default:
							break;
						}
					}
				};
				switch (type) {
				case 0:
					timer.schedule(ttask, 0, 15); 
					break;
				case 1:
					timer.schedule(ttask, 0, 80);
					break;
				default:
					break;
				}
			} catch (Exception e) {
				Logger.e("VHome VMList startAnimate() " + e.toString());
			}
		}
		public void stopAnimate() {
			if(ttask != null) {
				ttask.cancel();
				ttask = null;
			}
		}
		private void rotateMatrix(int type, int degrees) { // 旋转动画 type=0 是转动degrees度  type=1 是旋转180度  type=2 是复位
			try {
				if (rotateMatrix != null && b_arrow != null) {
					if(type == 0) {
						rotateMatrix.postRotate(degrees, rotateMatrixX + b_arrow.getWidth() * 0.5f, -refreshHeight);
					} else if(type == 1) {
						rotateMatrix.setTranslate(rotateMatrixX, rotateMatrixY);
						rotateMatrix.postRotate(180, rotateMatrixX + b_arrow.getWidth() * 0.5f, -refreshHeight);
					} else if(type == 2) {
						rotateMatrix.setTranslate(rotateMatrixX, rotateMatrixY);
					}
				}
			} catch (Exception e) {
				Logger.e("VHome VMList rotateMatrix() " + e.toString());
			}
		}
		/**
		 * Same pull-to-refresh logic as VMList.touch_event1, but against the state and distances
		 * stored on vhome.vMList.
		 */
		protected void touch_event1(MotionEvent event) {
			if (vt == null) {
				vt = VelocityTracker.obtain();
			}
			vt.addMovement(event);
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				tdx = event.getX();
				tdy = event.getY();
				tlx = tdx;
				tly = tdy;
				movedx = 0;
				movedy = 0;
				bmoved = false;
				if (scroller != null) {
					if (!scroller.isFinished()) {
						bmoved = true;
						scroller.abortAnimation();
					}
				}
				
				break;
			case MotionEvent.ACTION_UP:
				tux = event.getX();
				tuy = event.getY();
				// Unlike VMList, the broadcast is sent before the page is parked at -vheight150
				// and the spinner starts.
				if(vhome.vMList.ifRefresh == 2) {
					vhome.vMList.ifRefresh = 3;
					startAnimateTemp0 = 0;
					startAnimateTemp1 = 0;
					Intent itIntent = new Intent("b_send_dmplayer_update");
					itIntent.putExtra("type", "update");
					at.sendBroadcast(itIntent);// 刷新广播
					scrollTo(0, -vhome.vMList.vheight150);
					startAnimate(1, 0);
					rotateMatrix(1, 0);
				} else {
					if(vhome.vMList.ifRefresh != 0) {
						vhome.vMList.ifRefresh = 0;
						startAnimateTemp0 = 0;
						startAnimateTemp1 = 0;
					}
					tmpvt = vt;
					tmpvt.computeCurrentVelocity(1000);
					velocityX = (int) tmpvt.getXVelocity();
					velocityY = (int) tmpvt.getYVelocity();
					vt.recycle();
					vt = null;
					if (totalh <= vh) {
						scrollTo(0, 0);
					} else {
						if (getScrollY() < 0) {
							scrollTo(0, 0);
						} else if (getScrollY() > totalh - vh) {
							scrollTo(0, totalh - vh);
						} else if (Math.abs(velocityY) > SNAP_VELOCITY && Math.abs(velocityY) > Math.abs(velocityX) && Math.abs(tuy - tdy) > Math.abs(tux - tdx)) {
							scroller.fling(0, getScrollY(), 0, -velocityY, 0, 0, Integer.MIN_VALUE, Integer.MAX_VALUE);
							postInvalidate();
						}
					}
				}
				if (movedy > HZDodo.sill * 2) {
					bmoved = true;
				}
				break;
			case MotionEvent.ACTION_MOVE:
				tmx = event.getX();
				tmy = event.getY();
				movedx += Math.abs(tmx - tlx);
				movedy += Math.abs(tmy - tly);
				if (movedy > HZDodo.sill) {
					scrollOffset = getScrollY();
					if(scrollOffset < 0) {
						// The pull band and the damping limits come from vMList's vheight150 and
						// vheight100, so both pages arm the refresh at the same distance.
						if(scrollOffset < 0 && scrollOffset > -vhome.vMList.vheight150) { //下拉
							scrollBy(0, (int) (tly - tmy));
							if(vhome.vMList.ifRefresh == 0) {
								vhome.vMList.ifRefresh = 1;
							} else if(vhome.vMList.ifRefresh == 2) {
								if(scrollOffset > -vhome.vMList.vheight150 && startAnimateTemp1 == 1) {
									if(startAnimateTemp0 == 0) {
										startAnimate(0, 20);
									} else if(startAnimateTemp0 >= 170) {
										stopAnimate();
										rotateMatrix(1, 0);
										vhome.vMList.ifRefresh = 1;
										startAnimateTemp0 = 0;
										startAnimateTemp1 = 0;
									}
								}
							}
						} else if(scrollOffset <= - vhome.vMList.vheight150){ // 拉下拉刷新
							if(startAnimateTemp1 == 0) {
								if(startAnimateTemp0 == 0) {
									startAnimate(0, -20);
								} else if(startAnimateTemp0 >= 170) {
									stopAnimate();
									rotateMatrix(2, 0);
									startAnimateTemp0 = 0;
									startAnimateTemp1 = 1;
								}
							}
							vhome.vMList.ifRefresh = 2;
							if(scrollOffset > - vhome.vMList.vheight100 * 1.8f) { // 限制下拉距离
								scrollBy(0, (int) (tly - tmy));
							} else {
								if(tly < tmy) { 
									scrollBy(0, (int) ((tly - tmy) / 10f));
								} else {
									scrollBy(0, (int) (tly - tmy));
								}
							}
						}
					} else { // 上拉
						if (scrollOffset > totalh - vh) {
							scrollBy(0, (int) ((tly - tmy) / 10f));
						} else {
							scrollBy(0, (int) (tly - tmy));
							vhome.vMList.ifRefresh = 0;
						}
					}
				}
				tlx = tmx;
				tly = tmy;
				break;
			}
		}
	}
}
