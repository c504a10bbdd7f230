/*
 * Draws a scrollable two-column grid of folder playlists below a pull-to-refresh header, and turns
 * touches on it into scrolling, refreshing, playback and rename actions. onTouchEvent follows each
 * gesture through the scroll fields shared with VS (topy, totalh, tdx, tuy and the rest) and
 * updates the refresh state that lives in vrl. Tap work is deferred through a Handler, whose
 * messages call touchDown, touchUp or the long-press rename branch in handleMessage. onDraw reads
 * the same state to choose the header and then draws either the grid or an empty-list hint.
 * setTotalh has to run before scroll clamping so that totalh matches the current list size.
 */
package com.lantatix.musicB.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.VelocityTracker;

import com.lantatix.musicB.MusicPlayerAt;
import com.lantatix.musicB.R;
import com.lantatix.musicB.data.DR;
import com.lantatix.musicB.data.DataMng;
import com.lantatix.musicB.data.MusicList;

import hz.dodo.Logger;
import hz.dodo.PaintUtil;
import hz.dodo.SDCard;
import hz.dodo.StrUtil;
import hz.dodo.controls.VS;
import hz.dodo.media.DSound;

import java.util.List;

/**
 * Implements Handler.Callback so the delayed touch messages posted to handler come back into
 * handleMessage instead of running inline in onTouchEvent.
 */
public class VHome extends VS implements Handler.Callback {
	
	private MusicPlayerAt musicPlayer;
	private VRL vrl;
	private DataMng dataMng;

	/**
	 * All sizes below come from vrl.getW/getH, which scale design units to the actual view size.
	 */
	int bmWH;
	int listBgW,listBgH,listBgH_Img,listBgMarginLRTB,listTextH;
	int listBtnW,listBtnH;
	
	ShapeDrawable shapeDrawable;
	GradientDrawable btmDrawable;
	
	/**
	 * Records the last drawing stage reached inside an item, so a logged exception shows where
	 * that item failed.
	 */
	int intLog = 0;
	
	/**
	 * Index into IM_ID for the current card; it wraps after six, so each item's background depends
	 * only on its index mod 6.
	 */
	int imLoop;
	private ValueAnimator animator;
	private boolean animator_isMove;

	/**
	 * touch is the index of the card drawn with the pressed overlay; -1 means no card is pressed.
	 */
	int touch1,touch;
	int itemX,itemY;
	int listBgImH;
	int listBtnImgTouchW;
	
	/**
	 * Vertical bounds of the play-button hit band, measured in row units (row index plus a
	 * fraction of listBgImH).
	 */
	float playBtnTop;
	float playBtnBottom;
	final int[] IM_ID = new int[]{R.drawable.b_cd_img0,R.drawable.b_cd_img1,
			R.drawable.b_cd_img2,R.drawable.b_cd_img3,R.drawable.b_cd_img4,R.drawable.b_cd_img5};
	
	
	/**
	 * Set when the long-press message fires, so that the touchUp for the same gesture only clears
	 * the highlight and does not open the list.
	 */
	boolean isHandler;
	/**
	 * Index of the card (listInfo) or card play button (listSub) under the down point; -1 when
	 * there is none, which touchUp compares against its own hit.
	 */
	int listInfo,listSub;
	
	/**
	 * 处理用户触屏延时的handler
	 */
	Handler handler;

	/**
	 * Scratch values reused across draws and touch handling.
	 */
	MusicList tempML;
	String tempStr;
	String[] tempStrs;
	int tempInt0,tempInt1,tempInt2;
	float textX;
	
	private VHome(Context context) {
		super(context);
	}
	
	public VHome(MusicPlayerAt musicPlayer, VRL vrl, DataMng dm, int w, int h) {
		super(musicPlayer, w, h);
		setWillNotDraw(false);
		this.musicPlayer = musicPlayer;
		this.vrl = vrl;
		this.dataMng = dm;
		this.vw = w;
		this.vh = h;

		handler = new Handler(this);
		// tth starts at zero; the pull thresholds use vrl.tth, not this field.
		tth = 0;
		touch1 = touch = -1;

		bmWH = vrl.getW(450);
		listBgW = vrl.getW(495);
		listBgH = vrl.getH(656);
		listBgH_Img = vrl.getH(495);
		listBgMarginLRTB = vrl.getW(30);
		listTextH = vrl.getH(55); 
		listBtnW = vrl.getW(413);
		listBtnH = vrl.getH(415);
		// Row pitch: one card height plus one margin. Both drawing and hit testing divide
		// positions by it.
		listBgImH = listBgH + listBgMarginLRTB;
		listBtnImgTouchW = vrl.getW(179);
		
		// Shade drawn over the playing playlist's card, fading from transparent at the top to 40%
		// black at the bottom, with the same corner radius as the cards.
		btmDrawable=new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[] {Color.TRANSPARENT,DR.CLR_BLACK_40});
		btmDrawable.setGradientType(GradientDrawable.LINEAR_GRADIENT);
		btmDrawable.setCornerRadii(new float[]{vrl.radian30/2,vrl.radian30/2,
				vrl.radian30/2,vrl.radian30/2,
				vrl.radian30/2,vrl.radian30/2,
				vrl.radian30/2,vrl.radian30/2});
		
	}

	/**
	 * 绘制
	 */
	@Override
	protected void onDraw(Canvas cvs) {
		try {
			cvs.setDrawFilter(PaintUtil.pfd);
			cvs.drawColor(0xFFF4F4F4);
			
			//列表下拉刷新
			if (vrl.ifRefresh == 1 || vrl.ifRefresh == 2) {
				//画出刷新的提示
				if (vrl.b_arrow != null) {
					cvs.drawBitmap(vrl.b_arrow, vrl.rotateMatrix, null);
				}
				vrl.paint.setTextSize(PaintUtil.fontS_5);
				vrl.paint.setColor(0xFFC2C6C6);
				if (vrl.ifRefresh == 1) {
					tempStr = "下拉刷新";
				} else if (vrl.ifRefresh == 2) {
					tempStr = "释放刷新";
				}
				// The hint sits to the right of the arrow, with a gap of one character width, and
				// is offset by half of topy so it moves with the pull.
				cvs.drawText(tempStr, vrl.rotateMatrixX + vrl.b_arrow.getWidth()
						+ vrl.paint.measureText("拉"), vrl.rotateMatrixY + topy/2 + PaintUtil.fontHH_5*3, vrl.paint);
			} else if (vrl.ifRefresh == 3) {
				//刷新中，请稍候
				if (vrl.refresh != null) {
					vrl.paint.setTextSize(PaintUtil.fontS_5);
					vrl.paint.setColor(0xFFC2C6C6);
					if (vrl.rotateMatrix1 != null) {
						if (vrl.refresh1 != null) {
							cvs.drawBitmap(vrl.refresh1, vrl.rotateMatrixX1, vrl.rotateMatrixY1 + topy/2, null);
						}
						cvs.drawBitmap(vrl.refresh, vrl.rotateMatrix1, null);
					} else {
						cvs.drawBitmap(vrl.refresh1, vrl.rotateMatrixX1, vrl.rotateMatrixY1 + topy/2, null);
						cvs.drawBitmap(vrl.refresh, vrl.rotateMatrixX1, vrl.rotateMatrixY1 + topy/2, null);
					}
				}
				cvs.drawText("刷新中, 请稍候...", vrl.rotateMatrixX1 + vrl.refresh1.getWidth()
						+ vrl.paint.measureText("拉"), vrl.rotateMatrixY1 + topy/2 + PaintUtil.fontHH_5*3, vrl.paint);
			} else if (vrl.ifRefresh == 4) {
				//刷新成功
				vrl.paint.setTextSize(PaintUtil.fontS_5);
				vrl.paint.setColor(0xFFC2C6C6);
				cvs.drawText("刷新成功", (vw - vrl.paint.measureText("刷新成功")) / 2, vrl.rotateMatrixY1 + topy/2
								+ PaintUtil.fontHH_5*3, vrl.paint);					
			}
			
			//画主列表
			if (dataMng == null || vrl.musicTotalListTemp == null || vrl.musicTotalListTemp.size() <= 0) {
				drawIm(cvs);
			} else {
				drawMusicList(cvs);
			}
    		// setTotalh pads short content to exactly vh + 1, so the scrollbar shows only when the
    		// real content is taller than that padding.
    		if (totalh > vh + 1) {
    			vrl.paint.setColor(Color.LTGRAY);
    			drawScroller(cvs, vrl.paint);
    		}
		} catch (Exception e) {
			Logger.e("VHome onDraw() " + e.toString());
		}
	}
	
	/**
	 * 重画
	 */
	@Override
	public void reDraw() {
		// Redraws are requested only while dataMng is null or isPlayProcessingDraw is set; at
		// other times calls to reDraw have no effect.
		if (dataMng == null || dataMng.isPlayProcessingDraw) {
			this.postInvalidate();
		}
	}

	//取消动画
	private boolean cancelAnimation() {
		// A true result tells the touch handlers to swallow the event because it only stopped an
		// animation.
		if (animator != null && animator_isMove) {
			animator.cancel();
			return true;
		} else {
			return false;
		}
	}
	
	//执行动画
	public void moveAnimation(int toY) {
		try {
			// Only the lower bound vh - totalh is enforced here, so a positive topy (the list
			// pulled down under the header) is kept.
			this.topy = toY;
			if (topy < vh-totalh) {
				topy = vh-totalh;
			}
			reDraw();
		} catch (Exception e) {
			Logger.e("VList moveAnimation() " + e.toString());
		}
	}

	/**
	 * 画主列表
	 * @param cvs
	 */
	private void drawMusicList(Canvas cvs) {
		try {
			if (vrl.musicTotalListTemp != null && vrl.musicTotalListTemp.size() > 0) {
				intLog = 0;
				imLoop = 0;
				itemX = listBgMarginLRTB;
				// Layout starts one margin below the scrolled top; topy is zero or negative when
				// scrolled up and positive when pulled down.
				itemY = topy + listBgMarginLRTB;

				tempInt0 = 0;
				tempInt1 = vrl.musicTotalListTemp.size();
				while (tempInt0 < tempInt1) {
					try {
						intLog = 1;
						
						//换行
						if (tempInt0 >= 2 && tempInt0%2 == 0) {
							itemX = listBgMarginLRTB;
							itemY += listBgImH;
						}

						intLog = 2;
						//循环使用背景图
						if (imLoop >= 6) {
							imLoop = 0;
						}

						// Cards more than two rows above the view are skipped but still advance
						// imLoop so backgrounds stay tied to indexes. The first card starting
						// below vrl.fh ends the loop because every later card is lower.
						if (itemY < -listBgImH*2) {
							tempInt0++;
							imLoop++;
							continue;
						} else if (itemY > vrl.fh) {
							break;
						}
						intLog = 3;
						tempML = vrl.musicTotalListTemp.get(tempInt0);
						rectf.set(itemX, itemY,
							itemX + listBgW,  itemY + listBgH);
						//画背景----------------------------------------------S
						vrl.tempBm = vrl.im.getBmId(IM_ID[imLoop]);
						if (vrl.tempBm != null) {
							// The background bitmap is stretched into the card rect; without it a
							// rounded rect is drawn with whatever colour the paint currently
							// holds.
							cvs.drawBitmap(vrl.tempBm, null, rectf, null);
						} else {
							cvs.drawRoundRect(rectf, vrl.radian30/2, vrl.radian30/2, vrl.paint);
						}
						//画背景----------------------------------------------E
						
						intLog = 4;
						//画曲目数----------------------------------------------S
						vrl.paint.setColor(0xFFC2C6C6);
						vrl.paint.setTextSize(PaintUtil.fontS_6);
						if (tempML.count > 1) {
							tempStr = String.valueOf(tempML.count) + " songs";
						} else {
							tempStr = String.valueOf(tempML.count) + " song";
						}
						// rectf.height()*listBgH_Img/rectf.height() reduces to listBgH_Img, so the
						// count line sits two text lines below the image area of the card.
						cvs.drawText(tempStr, rectf.left + (rectf.width() - vrl.paint.measureText(tempStr)) / 2,
								itemY + rectf.height()*listBgH_Img/rectf.height() + listTextH*2 + PaintUtil.fontHH_6, 
								vrl.paint);
						//画曲目数----------------------------------------------E

						//画当前列表名----------------------------------------------S
						tempStr = tempML.path;
						vrl.paint.setColor(0xFF768082);
						vrl.paint.setTextSize(PaintUtil.fontS_4);
						// The shown name is the last path segment, cut to 90% of the card width
						// plus "..." when it is wider than 95%.
						tempStr = tempStr.substring(tempStr.lastIndexOf("/") + 1);
						if (vrl.paint.measureText(tempStr) > listBgW*0.95f) {
							tempStr = tempStr.substring(0, vrl.paint.breakText (tempStr, true, listBgW*0.90f, null)) + "...";
						}
						// SORTNAME is read as key/label pairs; a path containing a key shows that
						// label in place of the folder name. The length - 1 bound stops a trailing
						// odd entry from being read as a key.
						for (tempInt2=0; tempInt2<DR.SORTNAME.length - 1; tempInt2+=2) {
							if (tempML.path.contains(DR.SORTNAME[tempInt2])) {
								tempStr = DR.SORTNAME[tempInt2+1];
								break;
							}
						}
						cvs.drawText(tempStr, rectf.left + (rectf.width() - vrl.paint.measureText(tempStr)) / 2,
								itemY + rectf.height()*listBgH_Img/rectf.height() + listTextH + PaintUtil.fontHH_4, vrl.paint
						);
						//画当前列表名----------------------------------------------E
						
						intLog = 7;
						//画是否正在播放----------------------------------------------S
						if (!dataMng.playIsPlay && dataMng.isPlayProcessingDraw) {
							intLog = 9;
							vrl.tempBm = vrl.im.getBmId(R.drawable.play_s_n);
							if (vrl.tempBm != null) {
								cvs.drawBitmap(vrl.tempBm, rectf.left + listBtnW - vrl.tempBm.getWidth()*0.5f,
										rectf.top + listBtnH - vrl.tempBm.getHeight()*0.5f, null);
							}
						} else {
							intLog = 8;
							if (touch1 != tempInt0) {
								// The card whose path equals playListPath is the playing list: it
								// gets the pause icon and the dark shade, and its name is drawn
								// again in white over the shade.
								if (!tempML.path.equals(dataMng.playListPath)) {
									vrl.tempBm = vrl.im.getBmId(R.drawable.play_s_n);
								} else {
									//画当前正在播放的列表----------------------------------------------S
									vrl.tempBm = vrl.im.getBmId(R.drawable.pause_s_n);
									btmDrawable.setBounds((int)rectf.left, (int)rectf.top,
											(int)rectf.right, (int)rectf.bottom);
									btmDrawable.draw(cvs);
									//字体为白色
									vrl.paint.setColor(0xFFFFFFFF);
									cvs.drawText(tempStr, rectf.left + (rectf.width() - vrl.paint.measureText(tempStr)) / 2,
										itemY + rectf.height()*listBgH_Img/rectf.height() + listTextH + PaintUtil.fontHH_4, vrl.paint
									);
									//画当前正在播放的列表----------------------------------------------E
								}
							}
							if (vrl.tempBm != null) {
								// The icon is centred on the point (listBtnW, listBtnH) inside the
								// card, which is the area touchDown and touchUp treat as the
								// button.
								cvs.drawBitmap(vrl.tempBm, rectf.left + listBtnW - vrl.tempBm.getWidth()*0.5f,
										rectf.top + listBtnH - vrl.tempBm.getHeight()*0.5f, null);
							}
						}
						//画是否正在播放----------------------------------------------E

						intLog = 10;
						//按下的颜色----------------------------------------------S
						if (touch != -1 && touch == tempInt0) {
							// The pressed overlay is created once on first use and then only
							// rebounded and recoloured for each draw.
							if (shapeDrawable == null) {
								shapeDrawable = new ShapeDrawable(new RoundRectShape(
									new float[] {vrl.radian30/2,vrl.radian30/2,
									vrl.radian30/2,vrl.radian30/2,
									vrl.radian30/2,vrl.radian30/2,
									vrl.radian30/2,vrl.radian30/2}, null, null));
							}
							shapeDrawable.setBounds((int)rectf.left, (int)rectf.top, (int)rectf.right, (int)rectf.bottom);
							shapeDrawable.getPaint().setColor(DR.CLR_BLACK_10);
							shapeDrawable.draw(cvs);
						}
						//按下的颜色----------------------------------------------E
						
						itemX = vw - listBgW - listBgMarginLRTB;
						tempInt0++;
						imLoop++;
						
					} catch (Exception e) {
						Logger.e("VHome drawMusicList() while intLog=" + intLog + " tempInt0=" 
									+ tempInt0 + " tempInt1=" + tempInt1 + " " + e.toString());
					}
				}//end while
			}
		} catch (Exception e) {
			Logger.e("VHome drawMusicList() intLog=" + intLog + " " + e.toString());
		}
	}

	private void drawIm(Canvas cvs) {
		try {
			// The hint block's y includes topy, so it follows the pull-down like the grid does.
			itemY = topy + vrl.getH(620);
			//还未发现歌曲
			vrl.paint.setColor(0xFF768082);
			vrl.paint.setTextSize(PaintUtil.fontS_1);
			tempStr = "未发现歌曲, 尝试下拉刷新";
			textX = (vw - vrl.paint.measureText(tempStr)) * 0.5f;
			cvs.drawText(tempStr, textX, 
					itemY + PaintUtil.fontHH_1, vrl.paint);

			//添加歌曲方式：
			itemY += vrl.getH(100);
			vrl.paint.setColor(0xFFC2C6C6);
			vrl.paint.setTextSize(PaintUtil.fontS_3);
			cvs.drawText("添加歌曲方式：", textX, 
					itemY + PaintUtil.fontHH_3, vrl.paint);

			//手动拷贝音乐到手机SD卡中任意目录(下拉刷新)
			itemY += vrl.getH(76);
			tempStrs = null;
			tempStr = "手动拷贝音乐到手机SD卡中任意目录(下拉刷新)";
			// Text wider than the space from textX to 1035/1080 of the view width is split by
			// StrUtil; only the first two pieces are drawn.
			if (vrl.paint.measureText(tempStr) > (vw*1035/1080)-textX) {
				tempStrs = 
						StrUtil.getDesArray(tempStr, (int) ((vw*1035/1080)-textX), vrl.paint);
			}
			if (tempStrs != null && tempStrs.length > 1) {
				cvs.drawText(tempStrs[0], textX, 
						itemY + PaintUtil.fontHH_3, vrl.paint);
				itemY += vrl.getH(60);
				cvs.drawText(tempStrs[1], textX, 
						itemY + PaintUtil.fontHH_3, vrl.paint);
			} else {
				cvs.drawText(tempStr, textX, 
						itemY + PaintUtil.fontHH_3, vrl.paint);
			}
		} catch (Exception e) {
			Logger.e("VMListNot drawIm() " + e.toString());
		}
	}

	/**
	 * 处理触摸事件
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// While refreshing or showing success (3 and 4), touches are consumed without moving the
		// list.
		if (vrl.ifRefresh >= 3) {//刷新中，请稍候
			return true;
		}
		if (vt == null) {
			vt = VelocityTracker.obtain();//获取速度追踪器
		}
		vt.addMovement(event);//把当前事件加入队列，然后计算事件发生速度
		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN: {// 用户按下
				tdx = event.getX();
				tdy = event.getY();
				musicPlayer.setNotNeedMove();
				tlx = tdx;
				tly = tdy;
				movedx = movedy = 0;// 重置移动距离
				// A down that only stops a running animation is consumed and does not start a tap.
				if (cancelAnimation()) {
					return true;
				}
				bmoved = cancel();
				setTotalh();
				if (handler != null) {
					// touchDown runs 80 ms after the down, so a quick swipe that removes this
					// message never shows a press. touchDown then schedules the long press 400 ms
					// later, about 480 ms after the down.
					handler.sendEmptyMessageDelayed(DR.TOUCH_DOWN, 80);
				}
				break;
			}
			case MotionEvent.ACTION_UP: {//用户抬起
				tux = event.getX();
				tuy = event.getY();
				tmpvt = vt;
				// 计算x或y轴方向上每秒移动多少像素
				tmpvt.computeCurrentVelocity(1000);
				velocityX = (int) tmpvt.getXVelocity();//result每秒多少像素
				velocityY = (int) tmpvt.getYVelocity();//result每秒多少像素
				vt.recycle();
				vt = null;
				if (cancelAnimation()) {
					return true;
				}
				// After release, a list pulled past either end snaps back. A fling starts only
				// inside the range, when vertical speed is over 600 px/s and both the speed and
				// the distance are more vertical than horizontal.
				if(totalh <= vh) {
					if (topy > 0) {
						topy = 0;
						vrl.ifRefresh = -1;
					}
				} else if (topy > 0) {
					topy = 0;
				} else if (topy < vh-totalh) {
					topy = vh-totalh;
				} else {
					if (Math.abs(velocityY) > 600 
							&& Math.abs(velocityY) > Math.abs(velocityX) 
							&& Math.abs(tuy-tdy) > Math.abs(tux-tdx)) {
						fling(velocityY);
					}
				}
				handler.removeMessages(DR.TOUCH_DOWN);

				//-----------------刷新数据 

				if (vrl.ifRefresh == 2) {//释放刷新
					//开始刷新
					//刷新中，请稍候
					vrl.ifRefresh = 3;
					vrl.dropDown = vrl.tth*2;
					this.topy = vrl.dropDown;
					vrl.arrowDegrees = 0;
					vrl.arrowDirection = 0;
					vrl.rotateMatrix(1, 0);
					//扫描
					dataMng.scanFileThread();
					vrl.startAnimate(1, 0);
				} else {
					//取消刷新
					vrl.ifRefresh = -1;
				}

				//-----------------刷新数据 

				if (bmoved) {// 判断是否已经移动
					handler.removeMessages(0);
					touch = -1;
				} else {
					touchDown();
					reDraw();//调用postInvalidate才能产生onDraw(Canvas)
					if (handler != null) {
						handler.sendEmptyMessage(DR.TOUCH_UP);
					}
				}
				break;
			}
			case MotionEvent.ACTION_MOVE: {//用户滑动
				tmx = event.getX();
				tmy = event.getY();
				// 累计移动距离
				movedx += Math.abs(tmx-tlx);
				movedy += Math.abs(tmy-tly);
				// Movement is summed as absolute steps in both axes, so a gesture becomes a drag
				// once either total passes sill, even if it doubles back.
				if (!bmoved && (movedx > sill || movedy > sill)) {
					// 移动超过阈值，视为滑动
					bmoved = true;
				}
				if (bmoved) {// 判断是否已经移动
					// Once dragging, clearing the hit indices means touchUp can never match a
					// target for this gesture.
					listInfo = listSub = -1;
					handler.removeMessages(0);
					handler.removeMessages(DR.TOUCH_DOWN);
					touch = -1;
				}
				touchMove();
				// totalh is at least vh + 1 after setTotalh, so dragging depends only on vertical
				// movement passing sill; topy shifts by the finger's change since the last event.
				if (movedy > sill && totalh >= vh) {
					topy += (int)(tmy - tly);
					vrl.dropDown = topy;
					//下拉刷新
					if (vrl.ifRefresh == 0 || vrl.ifRefresh == 1 || vrl.ifRefresh == 2) {
						if (topy < 0) {
							vrl.ifRefresh = 0;
							//恢复正常
						} else if (topy > 0 && topy < vrl.tth*1.9f) {
							//下拉刷新
							vrl.ifRefresh = 1;
							//旋转图片
							if (vrl.arrowDirection == 0) {
								vrl.rotateMatrix(2, 0);
							} else if (vrl.arrowDirection == 1) {
								// arrowDegrees counts degrees of arrow rotation. At 180 the
								// flip is done, and arrowDirection records which way the arrow
								// now points.
								if (vrl.arrowDegrees == 0) {
									// The two arrow animations start with steps of opposite sign
									// (20 and -20), one for each rotation direction.
									vrl.startAnimate(0, 20);
								} else if (vrl.arrowDegrees >= 180) {
									vrl.stopAnimate();
									vrl.rotateMatrix(3, 0);
									vrl.arrowDegrees = vrl.arrowDirection = 0;
								}
							}
						} else if (topy > vrl.tth*2) {
							//可以放手释放刷新
							topy = vrl.tth*2;
							vrl.dropDown = topy;
							if (vrl.ifRefresh == 1) {
								vrl.ifRefresh = 2;
								vrl.rotateMatrix(2, 0);
							}
							if (vrl.arrowDirection == 0) {
								if (vrl.arrowDegrees == 0) {
									vrl.startAnimate(0, -20);
								} else if (vrl.arrowDegrees >= 180) {
									vrl.stopAnimate();
									vrl.rotateMatrix(2, 0);
									vrl.arrowDegrees = 0;
									vrl.arrowDirection = 1;
								}
							} 
						}
					} else {
						//修正下拉超过可以处理的范围ifRefresh
						if (topy > 0) {
							topy = 0;
							vrl.ifRefresh = 0;
						} else if (topy < vh - totalh) {
							topy = vh - totalh;
						}
					}
				}
				// Keeping the last point makes each move add only the change since the previous
				// event.
				tlx = tmx;
				tly = tmy;
				break;
			}
		}
		reDraw();
		return true;
	}

	public void setTopy(int topy) {
		this.topy = topy;
	}
	
	public int getTopy() {
		return topy;
	}

	private void touchMove() {
		
	}
	
	public void setTotalh() {
		try {
			if (vrl != null) {
				if (vrl.musicTotalListTemp != null) {
					//每行显示2个列表
					totalh = vrl.musicTotalListTemp.size()/2*listBgImH
								+ listBgMarginLRTB
								+ (vrl.musicTotalListTemp.size()%2 == 0?0:listBgImH);
				} else {
					totalh = 0;
				}
			}

			// Padding short content to vh + 1 keeps vh - totalh negative, so even a short list can
			// be dragged down for refresh.
			if (totalh <= vh) {
				totalh = vh + 1;
			}
			// Clamps topy into [vh - totalh, 0]; because this runs on every down, any leftover
			// pull offset is removed.
			if (topy > 0) {
				topy = 0;
			} else if(totalh > vh) {
				if (topy < vh-totalh) {
					topy = vh-totalh;
				}
			} else {
				topy = 0;
			}
			
		} catch (Exception e) {
			Logger.e("VHome setTotalh() " + e.toString());
		}
	}

	/**
	 * 执行isDown按下时的动作
	 */
	private void touchDown() {
		try {
			// -----------------touch
			if (vrl.musicTotalListTemp != null) {
				touch = -1;
				listSub = listInfo = -1;
				// Converts the screen y to content y (subtracting topy) and divides by the row
				// pitch, e.g. tdy 1000 with topy -100 and pitch 700 gives row 1.
				int row = (int)(tdy + -topy) / listBgImH;
				// The button band spans 50.8% to 75.5% of a row. In the example it covers screen y
				// 955 to 1128, so y 1000 falls on the button if x is within listBtnImgTouchW left
				// of the centre or of the right edge.
				playBtnTop = row + 0.50762194f;
				playBtnBottom = row + 0.75457317f;
				if (//触碰事件发生在播放图标内了
						tdy > listBgImH*playBtnTop - -topy
						&& tdy < listBgImH*playBtnBottom - -topy
						&& ((tdx > vw/2 - listBtnImgTouchW
							&& tdx < vw/2)
						|| (tdx > vw - listBtnImgTouchW
							&& tdx < vw))) {
					if (tdx < vw/2) {
						listSub = row*2;
					} else {
						listSub = row*2 + 1;
					}
				} else if (tdx < vw/2) {
					listInfo = row*2;
				} else if (tdx > vw/2) {
					listInfo = row*2 + 1;
				}

				// Only a card hit outside the button gets the pressed highlight and the 400 ms
				// long-press message 0.
				if (listSub == -1 && listInfo != -1
						&& listInfo < vrl.musicTotalListTemp.size()) {
					touch = listInfo;
					if (vrl.musicTotalListTemp != null && touch < vrl.musicTotalListTemp.size() && handler != null) {
						handler.sendEmptyMessageDelayed(0, 400);
					}
				}
			}
		} catch (Exception e) {
			Logger.e("VHome touchUp() " + e.toString());
		}
	}

	/**
	 * 对用户点击屏幕之处的处理
	 */
	private void touchUp() {
		try {
			if (handler != null) {
				handler.removeMessages(0);
			}
			// A tap ends here after a long press or while a dialog is open. Otherwise the up point
			// is resolved the same way and acts only if it hits the same target found at the down.
			if (this.isHandler) {
				this.isHandler = false;
				touch = -1;
			} else if (vrl.isDialog) {
				touch = -1;
			} else {
				int listSub1 = -1;
				int listInfo1 = -1;
				int row = (int)(tuy + -topy) / listBgImH;
				playBtnTop = row + 0.50762194f;
				playBtnBottom = row + 0.75457317f;
				if (//触碰事件发生在播放图标内了
						tuy > listBgImH*playBtnTop - -topy
						&& tuy < listBgImH*playBtnBottom - -topy
						&& ((tux > vw/2 - listBtnImgTouchW
							&& tux < vw/2)
						|| (tux > vw - listBtnImgTouchW
							&& tux < vw))) {
					if (tux < vw/2) {
						listSub1 = row*2;
					} else {
						listSub1 = row*2 + 1;
					}
				} else if (tux < vw/2) {
					listInfo1 = row*2;
				} else if (tux > vw/2) {
					listInfo1 = row*2 + 1;
				}

				//列表点击
				if (listSub1 == -1 && listInfo1 != -1
						&& listInfo == listInfo1	//且在按下的那个列表中
						&& vrl.musicTotalListTemp != null && listInfo1 < vrl.musicTotalListTemp.size()) {
					tempML = null;
					//当前为主列表界面
					if (vrl.curView == vrl.V_HOME
							&& (tempML = vrl.musicTotalListTemp.get(listInfo1)) != null
							&& vrl != null && dataMng != null) {
						DSound.playTouchSound(this.musicPlayer);
						if (vrl.musicListPath != null
								&& !vrl.musicListPath.equals(tempML.path) 
								&& vrl.vlist != null) {
							vrl.vlist.setTopy(0);
						}
						vrl.musicListPath = tempML.path;
						vrl.musicListInfoTemp = null;
						vrl.musicListInfoTemp = dataMng.getMusicListDes(true, tempML.path);
						if (vrl.musicListInfoTemp != null) {
							if (vrl.vlist == null) {
								vrl.initVList();
							}
							vrl.vlist.setTotalh();
							vrl.moveToPlayList();
							//切换到歌曲列表界面
							vrl.chgtoView(vrl.V_TO_L, vrl.V_HOME, vrl.V_LIST);
						}
					}
				} else if (vrl != null && dataMng != null
						&& listSub1 != -1 && listInfo1 == -1
						&& listSub == listSub1	//且在按下播放图标
						&& vrl.musicTotalListTemp != null && listSub1 < vrl.musicTotalListTemp.size()) {
					tempML = null;
					if ((tempML = vrl.musicTotalListTemp.get(listSub1)) != null) {
						if (tempML.path.equals(dataMng.playListPath)) {
							dataMng.startOrPause(false);
						} else {
							dataMng.startListMusicFirst(tempML.path);
						}
						DSound.playTouchSound(this.musicPlayer);						
					}
				}
				touch = -1;
			}
		} catch (Exception e) {
			Logger.e("VHome touchUp() " + e.toString());
		}
	}

    /**
     * 处理延迟消息
     */
	@Override
	public boolean handleMessage(Message msg) {
		try {
			switch (msg.what) {
				case DR.TOUCH_DOWN: {
					touchDown();
					break;
				}
				case DR.TOUCH_MOVE: {
					touchMove();
					break;
				}
				case DR.TOUCH_UP: {
					touchUp();
					break;
				}
				// Long press on a card: isHandler makes the following touchUp skip the tap. The
				// favourites and sort lists, SORTNAME lists and SD card root paths are refused
				// with a toast.
				case 0: {//重命名
					isHandler = true;
					if (vrl != null) {
						vrl.vibrate();//震动
					}
					if (vrl.musicTotalListTemp != null 
							&& touch >= 0 && touch < vrl.musicTotalListTemp.size()) {
						tempML = null;
						if ((tempML = vrl.musicTotalListTemp.get(touch)) != null) {
							boolean isExecute = true;
							if (dataMng != null && tempML.path.equals(dataMng.pathLove)
									|| tempML.path.equals(dataMng.pathSort)) {
								isExecute = false;
							}
							if (isExecute) {
								for (tempInt2=0; tempInt2<DR.SORTNAME.length - 1; tempInt2+=2) {
									if (tempML.path.contains(DR.SORTNAME[tempInt2])) {
										tempStr = DR.SORTNAME[tempInt2+1];
										isExecute = false;
										break;
									}
								}
							}
							if (isExecute) {
								List<String> paths = SDCard.getMemoryPaths(musicPlayer);
								if (paths != null) {
									int j = paths.size();
									while (j-- > 0) {
										if (tempML.path.equals(paths.get(j))) {
											isExecute = false;
											break;
										}
									}
								}
							}
							if (isExecute) {
								// isDialog stays set while the rename dialog is up, and touchUp
								// ignores taps until it is cleared.
								vrl.isDialog = true;
								vrl.showListRename(tempML.path);
							} else {
								vrl.showToast("此列表不能重命名");
							}
						}
					}
					reDraw();
					break;
				}
			}
		} catch (Exception e) {
			Logger.e("VHome handleMessage() " + e.toString());
		}
		// Every message counts as handled, including one whose handling threw and was logged.
		return true;
	}

}
