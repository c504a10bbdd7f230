/*
 * Draws a scrolling list of the tracks in vrl.musicListInfoTemp and turns touches into play, pause
 * and a per-track action menu. Touch events are relayed through a Handler. A press posts
 * TOUCH_DOWN after 70 ms; that highlights the row and schedules the menu message (what 0, arg1 1)
 * 400 ms later. A release cancels pending messages and posts TOUCH_UP, which plays or pauses when
 * it lands on the pressed row. The menu's actions pass the track path, kept in musicPathInfo, to
 * DataMng.fileOperation, MediaStore or vrl. isHandler gates input: 0 accepts touches, while 1 and
 * 2 block them as the menu or a follow-up dialog is open, and backing out of a dialog calls
 * showPrompt to reopen the menu.
 */
package com.lantatix.musicB.view;

import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.media.MediaMetadataRetriever;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.MotionEvent;

import com.lantatix.musicB.R;
import com.lantatix.musicB.data.DR;
import com.lantatix.musicB.data.DataMng;
import com.lantatix.musicB.data.MusicList;
import com.lantatix.musicB.data.MusicListInfo;

import hz.dodo.Logger;
import hz.dodo.PaintUtil;
import hz.dodo.controls.DDialog;
import hz.dodo.controls.VS;
import hz.dodo.media.DSound;

import java.util.ArrayList;
import java.util.List;

/**
 * A scrollable list of the tracks in vrl.musicListInfoTemp, one row of rowHeight each,
 * drawn from topy downward. Touch handling goes through the Handler so a held press can open the
 * per-track menu while a quick tap plays or pauses.
 */
public class VList extends VS implements Handler.Callback {

	private	Activity	activity;
	/**
	 * Source of the track list, row height, margins, the shared Paint and the image loader used
	 * for every row.
	 */
	private	VRL			vrl;
	private	DataMng			dataMng;
	
	public VList(Activity activity, VRL vrl, DataMng dataMng, int vw, int vh) {
		super(activity, vw, vh);
		
		// intLog records the last step reached, so the error log shows where construction failed.
		int intLog = 0;
		try {
			setWillNotDraw(false);
			intLog	= 1;
			this.activity		= activity;
			intLog	= 2;
			this.vrl	= vrl;
			intLog	= 3;
			this.dataMng	= dataMng;
			
			intLog	= 4;
			// touch starts at -1 so no row is highlighted, and isHandler at 0 so touches are
			// accepted.
			tth			= 0;
			isHandler	= 0;
			touch		= -1;
			
			intLog	= 5;
			// Handler(this) routes the delayed press, release and menu messages back into
			// handleMessage on the constructing thread's looper.
			handler		= new Handler(this);
		}
		catch(Exception e) {
			Logger.e("VList VList() intLog=" + intLog + " " + e.toString());
		}
	}
	private VList(Context context) {
		super(context);
	}
	
	/**
	 * Image ids of the digits 0 to 9, indexed by digit, so BM_NUMBER[d] draws digit d of a row
	 * number.
	 */
	final int[]		BM_NUMBER	= {
		R.drawable.bb_n_0, R.drawable.bb_n_1, R.drawable.bb_n_2, R.drawable.bb_n_3, R.drawable.bb_n_4, 
		R.drawable.bb_n_5, R.drawable.bb_n_6, R.drawable.bb_n_7, R.drawable.bb_n_8, R.drawable.bb_n_9};
	
	private	boolean			animator_isMove;
	private	ValueAnimator	animator;
	
	
	int							touch;			// 点触行下标
	int							dy;				// 绘制点的y位置
	int							tempInt0;		// 临时变量
	int							tempInt1;		// 临时变量
	String						tempStr0;		// 临时变量
	MusicListInfo				tempMLI;		// 临时数据
	MusicList					tempML;			// 临时数据
	public	int			isHandler;		// 1 处理消息中 ，0 空闲
	String		musicPathInfo;	// 当前音乐路径
	String		drawNum;		// 绘制序号临时数据存储 
	public	VSEdit		vsedit;			// 重命名编辑框
	
	/**
	 * Rows are drawn first and the scroll bar after, so the bar sits on top of any row background.
	 */
	@Override
	protected void onDraw(Canvas cvs) {
		try {
			cvs.setDrawFilter(PaintUtil.pfd);
			drawListInfo(cvs);
			vrl.paint.setColor(Color.LTGRAY);
			drawScroller(cvs, vrl.paint);
		}
		catch(Exception e) {
			Logger.e("VList onDraw() " + e.toString());
		}
	}
	
	@Override
	public void reDraw() {
		postInvalidate();
	}
	
	public void setTopy(int topy) {
		this.topy	= topy;
	}
	public int getTopy() {
		return topy;
	}
	
	/**
	 * Sets the scroll offset and repaints; after clamping, topy is zero or negative, and -topy is
	 * the distance scrolled past the first row.
	 */
	public void moveAnimation(int top) {
		try {
			this.topy	= top;
			// Clamps to vh - totalh so the last row cannot scroll above the bottom edge, then to
			// 0 so a list shorter than the view stays at the top.
			if(topy < this.vh - totalh) {
				topy	= this.vh - totalh;
			}
			if(topy > 0) {
				topy	= 0;
			}
			
			reDraw();
		}
		catch(Exception e) {
			Logger.e("VList moveAnimation() " + e.toString());
		}
	}
	/**
	 * Dropping the rename box means the next rename builds a new VSEdit.
	 */
	public void editDestory() {
		if(vsedit != null) {
			vsedit.destory(); vsedit	= null;
		}
	}
	
	/**
	 * 设置总高度totalh的值 ,并处理topy的值
	 */
	public void setTotalh() {
		try {
			if(vrl != null) {
				// totalh is rebuilt from the row count, e.g. 20 tracks at a rowHeight of 100 give
				// 2000; a null list gives 0.
				totalh	= 0;
				if(vrl.musicListInfoTemp != null) {
					totalh	= vrl.musicListInfoTemp.size() * vrl.rowHeight;
				}
			}
			// Keeps topy between vh - totalh and 0: with totalh 2000 and vh 800 it may not go
			// below -1200, and a list that fits the view is pinned to 0.
			if(topy > 0){
				topy	= 0;
			}
			else if(totalh > this.vh) {
				if(topy < this.vh - totalh) {
					topy	= this.vh - totalh;
				}
			}
			else {
				topy	= 0;
			}
		}
		catch(Exception e) {
			Logger.e("VHome setTotalh() " + e.toString());
		}
	}
	
	/**
	 * 绘制列表信息
	 */
	private void drawListInfo(Canvas cvs) {
		try {
			// dy walks down the rows from the scroll offset; rows ending above the view are
			// skipped without drawing and the loop stops once a row would start below fh.
			dy		= topy;
			if(vrl.musicListInfoTemp != null) {
				tempInt1 = vrl.musicListInfoTemp.size();
				if (tempInt1 > 0) {
					for (tempInt0 = 0; tempInt0 < tempInt1; tempInt0++) {
						if (dy < -vrl.rowHeight) {
							dy += vrl.rowHeight; continue;
						}
						else if (dy > vrl.fh) {
							break;
						}

						//绘制每一行 - 开始 --------------------- --------------------- ---------------------
						if (tempInt0 < vrl.musicListInfoTemp.size() &&
							(tempMLI = vrl.musicListInfoTemp.get(tempInt0)) != null) {
							// 绘制选中状态
							if (touch == tempInt0) {
								// The pressed row gets a filled background starting one pixel
								// below dy, so the separator drawn at the previous row's bottom
								// stays visible.
								vrl.paint.setColor(0xFF81CFED);
								cvs.drawRect(0, dy + 1, vw, dy + vrl.rowHeight, vrl.paint);
							}
							// 绘制播放音乐高亮
							if(dataMng != null && dataMng.playListPath != null && !dataMng.playListPath.equals("") &&
								dataMng.playMusicPath != null && tempMLI.path != null &&
								dataMng.playMusicPath.equals(tempMLI.path)) {
								// The name takes the highlight colour only when a play list is
								// active and its current path equals this row's path.
								vrl.paint.setColor(0xFF47B0ED);
							}
							else {
								vrl.paint.setColor(0xFF768082);
							}
							vrl.paint.setTextSize(PaintUtil.fontS_4);
							// 绘制名字
							if ((tempStr0 = tempMLI.name) != null) {
								
								// 判断是否超出绘制宽度
								if (vrl.paint.measureText(tempStr0) > vw - (vrl.marginLR + vrl.paint.measureText("1234 ")) * 2) {
									// The name gets the width left after reserving marginLR plus
									// the width of "1234 " on each side, room for the number on
									// the left and the love icon on the right; breakText counts
									// the characters that fit.
									tempStr0 = tempStr0.substring(0, vrl.paint.breakText(tempStr0, true, vw - (vrl.marginLR + vrl.paint.measureText("1234 ")) * 2, null));
								}
								// The baseline is the row's vertical centre plus
								// PaintUtil.fontHH_3.
								cvs.drawText(tempStr0, vrl.marginLR + vrl.paint.measureText("1234 "), dy + vrl.rowHeight / 2 + PaintUtil.fontHH_3, vrl.paint);
							}
							// 绘制排序
							try {
								// Numbers 1 to 9 use one digit image; e.g. index 11 gives "12",
								// drawn as digit 1 at marginLR and digit 2 one bitmap width to its
								// right, a third digit goes two widths over, and four or more
								// digits draw no number.
								if (tempInt0 + 1 < 10 && (vrl.tempBm = vrl.im.getBmId(BM_NUMBER[tempInt0 + 1])) != null) {
									cvs.drawBitmap(vrl.tempBm, vrl.marginLR, dy + vrl.rowHeight / 2 - vrl.tempBm.getHeight() * 0.5f, null);
								}
								else {
									drawNum	= (tempInt0 + 1) + "";
									if (drawNum.length() == 2) {
										if ((vrl.tempBm = vrl.im.getBmId(BM_NUMBER[Integer.parseInt(drawNum.substring(0, 1))])) != null) {
											cvs.drawBitmap(vrl.tempBm, vrl.marginLR, dy + vrl.rowHeight / 2 - vrl.tempBm.getHeight() * 0.5f, null);
										}
										if ((vrl.tempBm = vrl.im.getBmId(BM_NUMBER[Integer.parseInt(drawNum.substring(1, 2))])) != null) {
											cvs.drawBitmap(vrl.tempBm, vrl.marginLR + vrl.tempBm.getWidth(), dy + vrl.rowHeight / 2 - vrl.tempBm.getHeight() * 0.5f, null);
										}
									}
									else if (drawNum.length() == 3) {
										if ((vrl.tempBm = vrl.im.getBmId(BM_NUMBER[Integer.parseInt(drawNum.substring(0, 1))])) != null) {
											cvs.drawBitmap(vrl.tempBm, vrl.marginLR, dy + vrl.rowHeight / 2 - vrl.tempBm.getHeight() * 0.5f, null);
										}
										if ((vrl.tempBm = vrl.im.getBmId(BM_NUMBER[Integer.parseInt(drawNum.substring(1, 2))])) != null) {
											cvs.drawBitmap(vrl.tempBm, vrl.marginLR + vrl.tempBm.getWidth(), dy + vrl.rowHeight / 2 - vrl.tempBm.getHeight() * 0.5f, null);
										}
										if ((vrl.tempBm = vrl.im.getBmId(BM_NUMBER[Integer.parseInt(drawNum.substring(2, 3))])) != null) {
											cvs.drawBitmap(vrl.tempBm, vrl.marginLR + vrl.tempBm.getWidth() * 2, dy + vrl.rowHeight / 2 - vrl.tempBm.getHeight() * 0.5f, null);
										}
									}
								}
							}
							catch (Exception e) {
								// A failed digit image only skips the number; the rest of the row
								// still draws.
								Logger.e("VList drawListInfo() BM_NUMBER[" + (tempInt0 + 1) + "]  " + e.toString());
							}

							// 绘制喜欢状态
							if (tempMLI.isLove) {
								// The love icon is loaded once and kept in bm_love for all later
								// rows and frames.
								if (bm_love == null) {
									bm_love = vrl.im.getBmId(R.drawable.p_love_s);
								}
								if (bm_love != null) {
									// The icon is right-aligned at marginLR from the edge and
									// centred vertically in the row.
									cvs.drawBitmap(bm_love, vw - vrl.marginLR - bm_love.getWidth(), dy + (vrl.rowHeight - bm_love.getHeight()) / 2, null);
								}
							}
						}

						// dy advances before the separator, so the line lands on the bottom edge
						// of the row just drawn.
						dy += vrl.rowHeight;
						//绘制每一行 - 结束 --------------------- --------------------- ---------------------
						
						vrl.paint.setColor(Color.LTGRAY);
						cvs.drawLine(vrl.marginLR, dy, vw - vrl.marginLR, dy, vrl.paint);
					}
					// Reached after each paint of a non-empty list; an empty or null list never
					// makes this call.
					vrl.at.cancelDialog();
				}
			}
		}
		catch(Exception e) {
			Logger.e("VList drawListInfo() " + e.toString());
		}
	}
	
	public void setFocus() {
		setFocusable(true);
		setFocusableInTouchMode(true);
		requestFocus();
	}
	
	/**
	 * 滑动屏幕事件处理
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// While isHandler is non-zero a menu or dialog owns input, so every event is consumed
		// without scrolling or selecting.
		if(isHandler == 0) {
			// The base class does the drag scrolling and sets bmoved once the finger has
			// travelled; from then on the press counts as a scroll and the pending highlight and
			// menu messages are dropped.
			super.onTouchEvent(event);
			if (bmoved) {
				touch	= -1;
				if(handler != null) {
					handler.removeMessages(0);
					handler.removeMessages(DR.TOUCH_DOWN);
				}
				reDraw();
			}
			else {
				try {
					switch (event.getAction()) {
						case MotionEvent.ACTION_DOWN:
							tdx = (int) event.getX();
							tdy = (int) event.getY();
							
							// totalh is refreshed at each press so it matches the current row
							// count before a drag begins.
							totalh	= 0;
							if(vrl.musicListInfoTemp != null) {
								totalh	= vrl.musicListInfoTemp.size() * vrl.rowHeight;
							}
							
							if(handler != null) {
								// The 70 ms delay gives a drag time to start, and cancel this
								// message, before the row highlights.
								handler.sendEmptyMessageDelayed(DR.TOUCH_DOWN, 70);
							}
							break;
						case MotionEvent.ACTION_UP:
							tux = (int) event.getX();
							tuy = (int) event.getY();
							if(handler != null) {
								// Removing both messages stops a release before 70 ms from
								// highlighting late and a release before the 400 ms delay from
								// opening the menu.
								handler.removeMessages(0); handler.removeMessages(DR.TOUCH_DOWN);
							}
							// touchDown(false) sets touch from the press point without scheduling
							// the menu, so even a very short tap has a pressed row for touchUp to
							// compare with.
							touchDown(false);
							reDraw();
							
							if(handler != null) {
								// The release itself is handled by touchUp through the handler,
								// after the repaint has been requested.
								handler.sendEmptyMessage(DR.TOUCH_UP);
							}
							break;
						case MotionEvent.ACTION_MOVE:
							tmx = (int) event.getX();
							tmy = (int) event.getY();
							touchMove();
							break;
					}
				}
				catch(Exception e) {
					Logger.e("VList onTouchEvent() " + e.toString());
				}
			}
		}
		return true;
	}
	
	/**
	 * touch Move
	 */
	private void touchMove() {

	}
	
	/**
	 * touch Down
	 */
	private void touchDown(boolean isResponse) {
		try {
			// The row is the press y plus the scrolled distance, divided by the row height, e.g.
			// tdy 250, topy -300, rowHeight 100 give (250 + 300) / 100 = 5.
			touch	= (int)((tdy + (-topy)) / vrl.rowHeight);
			
			// 音乐列表弹窗
			if(isResponse && touch != -1 && 
				vrl.musicListInfoTemp != null && touch < vrl.musicListInfoTemp.size() &&
				vrl.musicListInfoTemp.get(touch) != null && handler != null) {
				
				// Schedules the long-press menu 400 ms after the highlight, carrying the row's
				// path; arg1 1 marks it as coming from a press.
				Message msg	= new Message();
				msg.what	= 0;
				msg.arg1	= 1;
				msg.obj		= vrl.musicListInfoTemp.get(touch).path;
				handler.sendMessageDelayed(msg, 400);
			}
			
			reDraw();
		}
		catch(Exception e) {
			Logger.e("VList touchUp() " + e.toString());
		}
	}
	
	/**
	 * touch Up
	 */
	private void touchUp() {
		try {
			// Uses the same formula as touchDown on the release point; the tap counts only when
			// press and release fall on the same row.
			int tempInt1	= (int)((tuy + (-topy)) / vrl.rowHeight);
			if(touch == tempInt1) {
				touch	= -1;
				reDraw();
				
				if(vrl.musicListInfoTemp != null &&
					tempInt1 >= 0 && tempInt1 < vrl.musicListInfoTemp.size()) {
					
					tempMLI		= vrl.musicListInfoTemp.get(tempInt1);
					if(tempMLI != null) {
						if(tempMLI.path != null && vrl != null && dataMng != null) {
							if(vrl != null && dataMng != null) {
								// Tapping the track already current in an active play list calls
								// startOrPause(false); any other track goes to setPlayerPath to
								// start playing.
								if(dataMng.playListPath != null && dataMng.playMusicPath != null &&
									!dataMng.playListPath.equals("") && tempMLI.path.equals(dataMng.playMusicPath)) {
									// 暂停
									dataMng.startOrPause(false);
								}
								else {
									// 点触列表播放
									dataMng.setPlayerPath(true, tempMLI.path, false);
								}
							}
						}
						DSound.playTouchSound(activity);
						if(vrl != null && vrl.vplayer != null) {
							// The player view is repainted so it reflects the new play or pause
							// state.
							vrl.vplayer.reDraw();
						}
					}
				}
			}
		}
		catch(Exception e) {
			Logger.e("VList touchUp() " + e.toString());
		}
	}
	
	Handler		handler;
	VPopUpBox	vpub;
	DDialog		ddl;
	Bitmap		bm_love;
	/**
	 * The popup and the dialog are created on first use and reused for every later menu.
	 */
	private VPopUpBox getVPopUpBox() {
		if(vpub == null) {
			vpub		= new VPopUpBox(activity, vrl, vrl.fw, vrl.fh);
		}
		return vpub;
	}
	private DDialog getDDialog() {
		if(ddl == null) {
			ddl			= new DDialog(activity, vrl.fw, vrl.fh);
		}
		return ddl;
	}
	/**
	 * Reopens the action menu for musicPathInfo with the same message a long press sends, but with
	 * arg1 0, so there is no vibration or highlight reset; dialogs call it when backed out of.
	 */
	public void showPrompt() {
		try {
			if(handler != null && musicPathInfo != null) {
				Message msg1	= new Message();
				msg1.what		= 0;
				msg1.arg1		= 0;
				msg1.obj		= musicPathInfo;

				handler.sendMessage(msg1);
			}
		}
		catch (Exception e) {
			Logger.e("VList showPrompt() " + e.toString());
		}
	}
	@Override
	public boolean handleMessage(Message msg) {
		try {
			switch(msg.what) {
				case	DR.TOUCH_UP:
					touchUp();
					break;
				case	DR.TOUCH_DOWN:
					touchDown(true);
					break;
				case	0:
					// 触发提示窗口
					if(msg.arg1 == 1 && vrl != null) {
						touch	= -1;
						reDraw();
						
						vrl.vibrate();
					}
					// 1 blocks touches while the menu is up; each menu choice first resets
					// isHandler to 0, and some raise it to 2 for a follow-up dialog.
					isHandler	= 1;
					musicPathInfo	= (String)msg.obj;
					
					// 判断文件是否为喜欢的文件
					final	boolean	isLove	= dataMng.pathLove
												.equals(musicPathInfo.substring(0,
														musicPathInfo
														.lastIndexOf("/")));
					
					// The track counts as loved when its folder, the path up to the last slash,
					// equals dataMng.pathLove; every popup below is given this flag.
					vpub	= getVPopUpBox();
					vpub.init(VPopUpBox.TYPE_SELECT, isLove);
					vpub.show("", new VPopUpBox.Callback() {

						@SuppressLint("NewApi")
						@Override
						public void status(int type) {
							isHandler	= 0;
							switch(type) {
								// 删除音乐
								case	VPopUpBox.STATUS_ADDLOVE:
									vpub.destory();
									if(vrl != null && dataMng != null) {
										// Code 1 passes only the track path; the other codes used
										// here are 2 in move, 3 in copy, 4 in rename and 5 in
										// delete.
										dataMng.fileOperation(1, musicPathInfo, null);
									}
									break;
								// 移动
								case	VPopUpBox.STATUS_MOVE:
									vpub.destory();
									isHandler	= 2;
									
									// 加载可选的音乐列表
									if(vrl.musicTotalListTemp != null) {
										// tempInt1 is both the list capacity and the loop bound
										// over musicTotalListTemp.
										tempInt1	= vrl.musicTotalListTemp.size();
									}
									final	List<String>	listMove		= new ArrayList<String>(tempInt1);
									final	List<String>	listMoveTemp	= new ArrayList<String>(tempInt1);
									if(listMove != null) {
										for(tempInt0 = 0; tempInt0 < tempInt1; tempInt0++) {
											tempML	= null;
											// Candidates exclude the love folder and the track's
											// own folder.
											if((tempML = vrl.musicTotalListTemp.get(tempInt0)) != null &&
												!tempML.path.equals(dataMng.pathLove) && !tempML.path.equals(musicPathInfo.substring(0, musicPathInfo.lastIndexOf("/")))) {
												String	tempStr0	= tempML.path;
												tempStr0	= tempStr0.substring(tempStr0.lastIndexOf("/") + 1);

												// DR.SORTNAME holds key and label pairs at even and
												// odd indexes; a folder path containing a key is
												// shown by its label, otherwise by its last path
												// segment.
												for(int tempInt2 = 0; tempInt2 < DR.SORTNAME.length - 1; tempInt2 += 2) {
													if(tempML.path.contains(DR.SORTNAME[tempInt2])) {
														tempStr0	= DR.SORTNAME[tempInt2 + 1]; break;
													}
												}

												// listMove holds labels and listMoveTemp the
												// matching paths at the same index, so the index the
												// popup returns picks the destination.
												listMove.add(tempStr0);
												listMoveTemp.add(tempML.path);
											}
										}
									}
									if(listMove == null || listMove.size() == 0) {
										isHandler	= 0;
										vrl.showToast("没有可移动列表");
										break;
									}
									VPopUpBox	vpub_move	= getVPopUpBox();
									vpub_move.init(VPopUpBox.TYPE_MOVE, isLove);
									vpub_move.setListMoveCopy(listMove);
									vpub_move.show("", new VPopUpBox.Callback() {

										@Override
										public void status(int type) {
											// STATUS_NA goes back to the action menu; any other
											// value is taken as the chosen row and checked against
											// the list size before moving.
											if(type == VPopUpBox.STATUS_NA) {
												isHandler	= 1;
												showPrompt();
											}
											else {
												isHandler	= 0;
												
												if(type >= 0 && type < listMoveTemp.size() && vrl != null && dataMng != null) {
													dataMng.fileOperation(2, musicPathInfo, listMoveTemp.get(type));
												}
											}
										}
									});
									break;
								// 复制
								case	VPopUpBox.STATUS_COPY:
									vpub.destory();
									isHandler	= 2;
									
									// 加载可选的音乐列表
									if(vrl.musicTotalListTemp != null) {
										tempInt1	= vrl.musicTotalListTemp.size();
									}
									// Builds the candidates exactly as the move branch does; the
									// chosen path goes to file operation 3.
									final	List<String>	listCopy		= new ArrayList<String>(tempInt1);
									final	List<String>	listCopyTemp	= new ArrayList<String>(tempInt1);
									if(listCopy != null) {
										// 跳过为空的项
										for(tempInt0 = 0; tempInt0 < tempInt1; tempInt0++) {
											tempML	= null;
											if((tempML = vrl.musicTotalListTemp.get(tempInt0)) != null) {
												if(!tempML.path.equals(dataMng.pathLove) && !tempML.path.equals(musicPathInfo.substring(0, musicPathInfo.lastIndexOf("/")))) {
													String	tempStr0	= tempML.path;
													tempStr0	= tempStr0.substring(tempStr0.lastIndexOf("/") + 1);
													
													for(int tempInt2 = 0; tempInt2 < DR.SORTNAME.length - 1; tempInt2 += 2) {
														if(tempML.path.contains(DR.SORTNAME[tempInt2])) {
															tempStr0	= DR.SORTNAME[tempInt2 + 1]; break;
														}
													}
													listCopy.add(tempStr0);
													listCopyTemp.add(tempML.path);
												}
											}
										}
									}
									if(listCopy == null || listCopy.size() == 0) {
										isHandler	= 0;
										vrl.showToast("没有可复制列表");
										break;
									}
									VPopUpBox	vpub_copy	= getVPopUpBox();
									vpub_copy.init(2, isLove);
									vpub_copy.setListMoveCopy(listCopy);
									vpub_copy.show("", new VPopUpBox.Callback() {

										@Override
										public void status(int type) {
											if(type == VPopUpBox.STATUS_NA) {
												isHandler	= 1;
												showPrompt();
											}
											else {
												isHandler	= 0;
												
												if(type >= 0 && type < listCopyTemp.size() && vrl != null && dataMng != null) {
													dataMng.fileOperation(3, musicPathInfo, listCopyTemp.get(type));
												}
											}
										}
									});
									break;
								// 删除确认
								case	VPopUpBox.STATUS_DETELE:
									vpub.destory();
									isHandler	= 2;
									
									DDialog ddl	= getDDialog();
									// Inside the love folder the action is worded as removal
									// instead of deletion; the file operation is code 5 either
									// way.
									String verb	= "删除";
									// 喜欢文件夹中的移除功能
									if(musicPathInfo != null && musicPathInfo.contains("/") && dataMng != null && dataMng.pathLove != null &&
										musicPathInfo.substring(0, musicPathInfo.lastIndexOf("/")).equals(dataMng.pathLove)) {
											verb	= "移除";
									}
									ddl.setTitle(verb + "提示");
									// The shown name is the file name without its extension, if it
									// has one.
									String fileName	= musicPathInfo.substring(musicPathInfo.lastIndexOf("/") + 1);
									ddl.setContent("是否" + verb + "“" + (fileName.contains(".") ? fileName.substring(0, fileName.lastIndexOf(".")) : fileName) + "”");
									ddl.setBtn("取消", "确定");
									ddl.show(new DDialog.Callback() {

										@Override
										public void onClick(int type, String msg) {
											isHandler	= 0;
											// Button 0 cancels, 1 confirms and 2 reopens the
											// action menu; isHandler is cleared before any of
											// them.
											switch(type) {
												// 取消
												case	0:
													DSound.playTouchSound(activity);
													break;
												// 确定
												case	1:
													// The delete runs on a new thread, so the callback
													// returns without waiting for the file operation.
													new Thread(new Runnable() {

														@Override
														public void run() {
															if(vrl != null && dataMng != null) {
																dataMng.fileOperation(5, musicPathInfo, null);
															}
														}
													}).start();
													
													DSound.playTouchSound(activity);
													break;
												// 重新显示提示窗口
												case	2:
													showPrompt();
													DSound.playTouchSound(activity);
													break;
											}
										}
									}, "删除提示");
									break;
									
								// 重命名
								case	VPopUpBox.STATUS_UPDATENAME:
									vpub.destory();
									// Rename needs a slash and a dot in the path to split off
									// folder and extension; otherwise nothing opens and isHandler
									// stays 0.
									if(musicPathInfo != null && musicPathInfo.contains("/") && musicPathInfo.contains(".")) {
										isHandler	= 2;
										if(vsedit == null) {
											// The edit box is created once and reused until
											// editDestory clears it.
											vsedit	= new VSEdit(activity, vrl, dataMng, vrl.fw, vrl.fh);
										}
										// oldName is the text between the last slash and the last
										// dot, e.g. "/music/a/song.mp3" gives "song".
										final	String	oldName	= musicPathInfo.substring(musicPathInfo.lastIndexOf("/") + 1, musicPathInfo.lastIndexOf("."));
										vsedit.setText(oldName);
										vsedit.layout(0, 0, vrl.fw, vrl.fh);
										vsedit.show(musicPathInfo, new VSEdit.Callback() {

											@Override
											public void destory() {
												isHandler	= 0;
											}

											@Override
											public void confirm(String tag, String name) {
												isHandler	= 0;
												if(!oldName.equals(name)) {
													// The new path keeps tag's folder and extension: tag
													// "/music/a/song.mp3" with name "tune" becomes
													// "/music/a/tune.mp3"; an unchanged name skips the
													// file operation.
													final	String	tempStr0	= tag.substring(0, tag.lastIndexOf("/") + 1) + name + tag.substring(tag.lastIndexOf("."));
													if(vrl != null && dataMng != null) {
														dataMng.fileOperation(4, tag, tempStr0);
													}
												}
												reDraw();
											}

											@Override
											public void onkeyDown() {
												// The back key returns to the action menu, so
												// touches stay blocked.
												isHandler	= 1;
												showPrompt();
											}
										});
									}
									break;
								// 详情
								case	VPopUpBox.STATUS_DETAILS:
									vpub.destory();
									isHandler	= 2;
									
									String[]	details	= new String[6];
									try {
										String		tempStr		= null;
										String		title		= null;
										String		album		= null;
										String		singer		= null;
										String		duration	= null;
										// Title, album, artist and duration come from the
										// MediaStore row whose DATA column equals the track path;
										// no match leaves all four null.
										Cursor	cursor	= activity.getContentResolver().query(
												MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, 
												null,
												MediaStore.Audio.Media.DATA + "=?", 
												new String[] { musicPathInfo },
												null);
										if (cursor != null && cursor.moveToFirst()) {
											title		= cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.TITLE));
											album		= cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.ALBUM));
											singer		= cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.ARTIST));
											duration	= cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.DURATION));
										}

										if(cursor != null) {
											cursor.close(); cursor	= null;
										}
										// MediaStore's "<unknown>" placeholder is treated as
										// missing, so it shows as 未知.
										if(album != null && album.equals("<unknown>")) {
											album	= null;
										}
										if(singer != null && singer.equals("<unknown>")) {
											singer	= null;
										}
										if(title != null && title.equals("")) {
											title	= null;
										}
										boolean		isError		= false;
										// The retriever fills in duration when MediaStore has none
										// and is the only source of bitrate; if it cannot open the
										// file, isError keeps those reads from running.
										MediaMetadataRetriever	mmr = new MediaMetadataRetriever();  
										try {
											mmr.setDataSource(musicPathInfo);
										}
										catch (Exception e) {
											isError	= true;
										}
										tempStr		= title;
										if(tempStr != null && tempStr.equals("")) {
											tempStr	= null;
										}
										details[0]	= "名称:   " + (tempStr == null ? "未知" : tempStr);
										tempStr		= album;
										if(tempStr != null && tempStr.equals("")) {
											tempStr	= null;
										}
										details[1]	= "专辑:   " + (tempStr == null ? "未知" : tempStr);
										tempStr		= singer;
										if(tempStr != null && tempStr.equals("")) {
											tempStr	= null;
										}
										details[2]	= "歌手:   " + (tempStr == null ? "未知" : tempStr);
										// The first three lines are cut to the width vrl.getW(814)
										// at the list font size; format, duration and bitrate are
										// not cut.
										int	showW	= vrl.getW(814);
										vrl.paint.setTextSize(PaintUtil.fontS_4);
										if(vrl.paint.measureText(details[0]) > showW) {
											details[0]	= details[0].substring(0, vrl.paint.breakText(details[0], true, showW, null));
										}
										if(vrl.paint.measureText(details[1]) > showW) {
											details[1]	= details[1].substring(0, vrl.paint.breakText(details[1], true, showW, null));
										}
										if(vrl.paint.measureText(details[2]) > showW) {
											details[2]	= details[2].substring(0, vrl.paint.breakText(details[2], true, showW, null));
										}
										// The format is the text after the last dot of the path.
										details[3]	= "格式:   " + musicPathInfo.substring(musicPathInfo.lastIndexOf(".") + 1);
										tempStr		= duration != null ? duration : isError ? null : mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
										if(tempStr != null && tempStr.equals("")) {
											tempStr	= null;
										}
										details[4]	= "时长:   " + (tempStr == null ? "未知" : 
											dataMng.format(Long.valueOf(tempStr == null ? "0" : tempStr)));
										// When the retriever failed, the bitrate line shows 128000
										// instead of 未知.
										tempStr		= isError ? "128000" : mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_BITRATE);
										if(tempStr != null && tempStr.equals("")) {
											tempStr	= null;
										}
										details[5]	= "比特率:   " + (tempStr == null ? "未知" : tempStr);
										if(mmr != null) {
											mmr.release();
										}
										
										VPopUpBox	vpub_des	= getVPopUpBox();
										vpub_des.init(VPopUpBox.TYPE_DETAILS, isLove);
										vpub_des.setDetails(details);
										vpub_des.show("", new VPopUpBox.Callback() {

											@Override
											public void status(int type) {
												// Only STATUS_NA is acted on, returning to the
												// action menu.
												if(type == VPopUpBox.STATUS_NA) {
													isHandler	= 1;
													showPrompt();
												}
											}

										});
									}
									catch(Exception e) {
										Logger.e("VList STATUS_DETAILS() " + e.toString());
									}
									break;
								// 设置铃声
								case	VPopUpBox.STATUS_RINGTONE:
									vpub.destory();
									// The ringtone is set without a follow-up dialog, so touches
									// are unblocked right away.
									vrl.setRingtone(musicPathInfo);
									isHandler	= 0;
									break;
							}
						}
					});
					break;
			}
		}
		catch(Exception e) {
			Logger.e("VList handleMessage() " + e.toString());
		}
		// Returning false tells the Handler the callback did not consume the message, so it also
		// runs its own handleMessage, which does nothing for a plain Handler.
		return false;
	}
}
