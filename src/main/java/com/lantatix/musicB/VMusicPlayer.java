/*
 * Draws the now-playing screen (progress bar, elapsed and total time, and a bottom row of love,
 * previous, play/pause, next and loop-mode buttons) and turns touches into broadcasts and commands
 * sent through the MusicPlayerAt activity. onTouchEvent sets the touch coordinates and hands off
 * to touchDown, touchMove and touchUp, which share touchState, moveState and dragPlay across one
 * gesture and swap button bitmaps between pressed and normal images. Drawing reads playback state
 * held on the activity (playTime, playPause, loopType, iflove) on every frame, so the view keeps
 * no playback state of its own apart from the drag position.
 */
package com.lantatix.musicB;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;

import hz.dodo.HZDodo;
import hz.dodo.ImgMng;
import hz.dodo.Logger;
import hz.dodo.PaintUtil;
import hz.dodo.SDCard;

import java.util.List;

/**
 * 音乐播放界面
 */
public class VMusicPlayer extends View {

	// 系统上下文
	MusicPlayerAt at;
	// 宽/高
	int vw, vh;
	// 画笔
	Paint paint;
	/**
	 * rectBar is the full progress-bar track and rectProgress the filled part; both are reset on
	 * every draw, never allocated per frame.
	 */
	RectF rectBar;
	RectF rectProgress;
	// 文件处理
	hz.dodo.FileUtil fu;
	// 图片单例
	ImgMng im;
	// 返回按钮
	Bitmap bm_return;
	// 宽度的 1/20
	int titleTouchWidth;
	// 进度条区域高度
	int topHeight;
	// 触点坐标
	int touchDownX, touchDownY;
	/**
	 * Coordinates are stored per event phase so touchUp can test both where the gesture started
	 * (via touchState and moveState) and where it ended.
	 */
	int touchUpX, touchUpY;
	int touchMoveX, touchMoveY;
	int vw24;
	// 移动状态
	int moveState;
	// 触摸状态
	int touchState;
	// 退出触摸判定
	int exitTouch;
	// 播放暂停按钮
	Bitmap bm_play, bm_pause;
	// 上一首按钮
	Bitmap bm_prev;
	// 下一首按钮
	Bitmap bm_next;
	// 进度条背景/进度条/当前进度点
	Bitmap bm_progress_bar1, bm_progress_bar2, bm_point;
	/**
	 * Horizontal positions from a 1080-wide design, scaled to at.fw with integer division; for
	 * example, with at.fw 720, 540 becomes 360 and 64 becomes 42 (46080 / 1080 = 42.67,
	 * truncated).
	 */
	int scaled98, scaled64;
	int scaled306, scaled540, scaled774, scaled982;
	// 进度百分比
	float progressFraction;
	// 偏移
	float offset = 0;
	String lovePath;
	Bitmap bm;
	Bitmap wallPaper;
	Bitmap bmVhome, bmVhomeR, bmVhomeL;
	// 喜欢按钮/循环模式按钮
	Bitmap bm_love;
	Bitmap bm_loop;
	// 拖动进度条时的横坐标，-1 表示未拖动
	int dragPlay;
	String strTemp;

	VHome vhome;

	/**
	 * Keeps the size and owner references, loads the fixed bitmaps, precomputes scaled positions
	 * and picks the loop-mode icon from the current at.loopType; the play, pause, previous and
	 * next bitmaps are loaded lazily in drawMusicPlayerNew.
	 */
	@SuppressLint("SimpleDateFormat")
	public VMusicPlayer(MusicPlayerAt at, int vw, int vh, VHome vhome) {
		super(at);
		this.at = at;
		this.vw = vw;
		this.vh = vh;
		this.vhome = vhome;

		titleTouchWidth = vw / 20;
		topHeight = vh / 3;

		vw24 = vw / 24;

		rectBar = new RectF();
		rectProgress = new RectF();
		paint = PaintUtil.paint;

		fu = new hz.dodo.FileUtil();
		im = ImgMng.getInstance(at);
		bm_return = im.getBmId(R.drawable.b_return_n);

		bm_point = im.getBmId(R.drawable.b_point);
		bm_progress_bar1 = im.getBmId(R.drawable.b_progress_bar_1);
		bm_progress_bar2 = im.getBmId(R.drawable.b_progress_bar_2);

		scaled64 = 64 * at.fw / 1080;
		scaled98 = 98 * at.fw / 1080;
		scaled306 = 306 * at.fw / 1080;
		scaled540 = 540 * at.fw / 1080;
		scaled774 = 774 * at.fw / 1080;
		scaled982 = 982 * at.fw / 1080;

		// The love state is also shown when the currently playing list name equals this fixed
		// folder under the SD card root.
		lovePath = SDCard.getSDCardRootPath(at) + "/dodo/music" + "/"
				+ ("我喜欢");

		dragPlay = -1;

		// A loopType outside 0 to 2 leaves bm_loop null, and the loop button is then not drawn.
		if (at.loopType == 0) {
			// 列表循环
			bm_loop = im.getBmId(R.drawable.b_loop_n);
		} else if (at.loopType == 1) {
			// 单曲循环
			bm_loop = im.getBmId(R.drawable.b_single_n);
		} else if (at.loopType == 2) {
			// 随机播放
			bm_loop = im.getBmId(R.drawable.b_random_n);
		}

	}

	// 播放列表
	List<String> ListMusic;

	public void destory() {
		destroyDrawingCache();
	}

	/**
	 * Paints a white background, the player, then a 40% dark overlay while the home view is in
	 * edit mode; on an exception it resets the four transport buttons to their normal images and
	 * schedules another draw.
	 */
	@Override
	protected void onDraw(Canvas cvs) {
		try {
			cvs.setDrawFilter(PaintUtil.pfd);
			cvs.drawColor(Color.WHITE);

			drawMusicPlayerNew(cvs);

			if (at != null && at.vhome != null && at.vhome.editSwitch) {
				cvs.drawColor(DR.clr_area_bg_set_black_40);
			}

		} catch (Exception e) {
			bm_prev = im.getBmId(R.drawable.b_prev_n);
			bm_next = im.getBmId(R.drawable.b_next_n);
			bm_pause = im.getBmId(R.drawable.b_pause_n);
			bm_play = im.getBmId(R.drawable.b_play_n);

			this.postInvalidate();
			Logger.e("VMusicPlayer onDraw()=" + e.toString());
		}
	}

	// 按下
	private void touchDown() {
		// logStage records how far the method got, so the log line shows which hit test was
		// running when an exception was thrown.
		int logStage = 0;
		try {
			// A press in the top third starts a progress drag: touchState 2 makes touchMove track
			// the x position, and at.ifdragPlay is set so the activity can hold off progress
			// updates until touchUp clears it.
			if (touchDownY < topHeight) {
				logStage = 1;
				touchState = 2;
				at.ifdragPlay = true;
			} else if (touchDownY < at.fh) {
				logStage = 2;
				// Transport buttons are hit-tested by half their bitmap width either side of their
				// centre x; loop and love, further down, use a full width on each side, which
				// gives a hit zone twice as wide.
				if (touchDownX >= scaled540 - bm_play.getWidth() * 0.5f
						&& touchDownX <= scaled540 + bm_play.getWidth() * 0.5f) {
					logStage = 21;
					if (at.playPause) {
						bm_pause = im.getBmId(R.drawable.b_pause_s);
					} else {
						bm_play = im.getBmId(R.drawable.b_play_s);
					}
				} else if (touchDownX >= scaled306 - bm_prev.getWidth() * 0.5f
						&& touchDownX <= scaled306 + bm_prev.getWidth() * 0.5f) {
					logStage = 22;
					bm_prev = im.getBmId(R.drawable.b_prev_s);
				} else if (touchDownX >= scaled774 - bm_next.getWidth() * 0.5f
						&& touchDownX <= scaled774 + bm_next.getWidth() * 0.5f) {
					logStage = 23;
					bm_next = im.getBmId(R.drawable.b_next_s);
				} else if (touchDownX >= scaled982 - bm_loop.getWidth()
						&& touchDownX <= scaled982 + bm_loop.getWidth()) {
					logStage = 24;
					if (at.loopType == 0) {
						bm_loop = im.getBmId(R.drawable.b_loop_s);
					} else if (at.loopType == 1) {
						bm_loop = im.getBmId(R.drawable.b_single_s);
					} else if (at.loopType == 2) {
						bm_loop = im.getBmId(R.drawable.b_random_s);
					}
				} else if (touchDownX >= scaled98 - bm_love.getWidth()
						&& touchDownX <= scaled98 + bm_love.getWidth()) {
					logStage = 25;
					bm_love = im.getBmId(R.drawable.b_love_s);
					// touchState 1 marks a love press; it is not 2, so touchUp treats it as a tap.
					touchState = 1;
				}
			}
			// moveState 1 means the press is still a tap; touchMove sets it to -1 once the finger
			// travels past HZDodo.sill.
			moveState = 1;
		} catch (Exception e) {
			Logger.e(" VMusicPlayer touchDown(): logStage=" + logStage + "  "
					+ e.toString());
		}
	}

	// 移动
	private void touchMove() {
		try {
			// During a drag the position is taken as is, even off the bar; clamping to the track
			// happens at draw time and in touchUp.
			if (touchState == 2) {
				dragPlay = touchMoveX;
			} else if (Math.abs(touchMoveX - touchDownX) > HZDodo.sill
					|| Math.abs(touchMoveY - touchDownY) > HZDodo.sill) {
				// Past the threshold the gesture becomes a swipe: the pressed images revert and
				// touchUp will return before acting on any button.
				moveState = -1;
				touchState = -1;
				bm_prev = im.getBmId(R.drawable.b_prev_n);
				bm_next = im.getBmId(R.drawable.b_next_n);
				bm_pause = im.getBmId(R.drawable.b_pause_n);
				bm_play = im.getBmId(R.drawable.b_play_n);
			}
		} catch (Exception e) {
			Logger.e(" VMusicPlayer touchMove():" + e.toString());
		}

	}

	/**
	 * Ends a gesture: a drag becomes a seek broadcast, a tap in the lower area becomes a command
	 * through at.sendIntent, and the pressed images always revert first.
	 */
	private void touchUp() {
		try {

			bm_prev = im.getBmId(R.drawable.b_prev_n);
			bm_next = im.getBmId(R.drawable.b_next_n);
			bm_pause = im.getBmId(R.drawable.b_pause_n);
			bm_play = im.getBmId(R.drawable.b_play_n);

			// The seek fraction maps the x position onto the track between scaled64 and vw -
			// scaled64; with vw 1080 and scaled64 64, x 540 gives 476 / 952 = 0.5, x 30 gives 0,
			// and x 1050 gives 952 / 952 = 1.0.
			if (touchState == 2 && dragPlay > -1 && dragPlay < vw * 1.1f) {
				// 发送广播
				Intent intent = new Intent("b_send_dmplayer_seekTo");
				// 进度条范围
				seekValue = dragPlay;
				if (seekValue < scaled64) {
					seekValue = 0;
				} else if (seekValue > vw - scaled64) {
					seekValue = vw - scaled64 * 2;
				} else {
					seekValue -= scaled64;
				}

				seekRange = vw - scaled64 * 2;
				intent.putExtra("dragPlay", seekValue / seekRange);
				at.sendBroadcast(intent);
			} else {
				// Releases in the top 70% of the progress area are ignored unless they end a drag,
				// which is handled above.
				if (touchUpY < topHeight * 0.7f) {
					// 进度条上方区域不处理
				} else if (touchUpY < at.fh) {

					// This return skips the reset lines at the end, so touchState and dragPlay
					// keep their values until the next gesture changes them.
					if (moveState == -1) {
						return;
					}

					if (touchUpX >= scaled540 - bm_play.getWidth() * 0.5f
							&& touchUpX <= scaled540 + bm_play.getWidth() * 0.5f) {
						// 播放暂停
						if (at.playPause) {
							at.sendIntent(1, null);
						} else {
							at.sendIntent(1, null);
						}
					} else if (touchUpX >= scaled306 - bm_prev.getWidth() * 0.5f
							&& touchUpX <= scaled306 + bm_prev.getWidth() * 0.5f) {
						// 上一首
						at.sendIntent(5, "");
					} else if (touchUpX >= scaled774 - bm_next.getWidth() * 0.5f
							&& touchUpX <= scaled774 + bm_next.getWidth() * 0.5f) {
						// 下一首
						at.sendIntent(4, "");
					} else if (touchUpX >= scaled98 - bm_love.getWidth()
							&& touchUpX <= scaled98 + bm_love.getWidth()) {
						// 添加喜欢

						if (at.playInfoNow[1] != null
								&& !(at.playInfoNow[1].equals(""))) {

							// The love command payload is the string 0, the folder part of the
							// current track path (up to its last slash) and the full path,
							// separated by @#@.
							at.sendIntent(
									10,
									"0" + "@#@"
											+ at.playInfoNow[1].substring(0,
													at.playInfoNow[1]
															.lastIndexOf("/"))
											+ "@#@" + at.playInfoNow[1]);
						}
					} else if (touchUpX >= scaled982 - bm_loop.getWidth()
							&& touchUpX <= scaled982 + bm_loop.getWidth()) {
						// 循环
						if (at.loopType == 0) {
							bm_loop = im.getBmId(R.drawable.b_loop_n);
						} else if (at.loopType == 1) {
							bm_loop = im.getBmId(R.drawable.b_single_n);
						} else if (at.loopType == 2) {
							bm_loop = im.getBmId(R.drawable.b_random_n);
						}
						// Loop modes cycle 0, 1, 2, 0, and the new value is sent to the player as
						// a decimal string with command 3; the icon shown on the next draw follows
						// the new at.loopType.
						at.loopType = at.loopType + 1;
						if (at.loopType == 3) {
							at.loopType = 0;
						}
						at.sendIntent(3, at.loopType + "");
					}

				}
			}
			// Every release that does not return early ends with touchState -1 and no drag
			// position, and clears the drag flag that touchDown set, so the next gesture starts
			// clean and the activity's progress updates resume.
			dragPlay = -1;
			at.ifdragPlay = false;
			touchState = -1;
		} catch (Exception e) {
			Logger.e(" VMusicPlayer touchUp():" + e.toString());
		}
	}

	// 绘制音乐界面
	private void drawMusicPlayerNew(Canvas cvs) {
		// Lays out the whole screen from the current state on every call: buttons centred on one
		// row near the bottom, time labels just below the bar, and the bar in the band from
		// topHeight / 3 to topHeight / 2.
		int logStage = 0;

		try {

			if (im == null) {
				im = ImgMng.getInstance(at);
			}

			paint.setColor(Color.WHITE);
			cvs.drawRect(0, 0, vw, topHeight / 3, paint);

			// Bitmaps are loaded here on first use, and again after the error path in onDraw,
			// rather than in the constructor.
			if (bm_play == null) {
				bm_play = im.getBmId(R.drawable.b_play_n);
			}
			if (bm_prev == null) {
				bm_prev = im.getBmId(R.drawable.b_prev_n);
			}
			if (bm_next == null) {
				bm_next = im.getBmId(R.drawable.b_next_n);
			}
			if (bm_pause == null) {
				bm_pause = im.getBmId(R.drawable.b_pause_n);
			}

			if (bm_point == null) {
				bm_point = im.getBmId(R.drawable.b_point);
			}

			offset = 0;

			rectBar.top = topHeight * 0.1f;
			rectBar.bottom = topHeight * 0.8f;

			logStage = 1;
			if (bm_play != null) {
				if (at.playPause) {
					// The button row's centre y sits at at.fh * 123 / 1845 above the bottom edge;
					// with at.fh 1845 that is 123 pixels up.
					cvs.drawBitmap(bm_pause, scaled540 - bm_pause.getWidth()
							* 0.5f, vh - at.fh * 123 / 1845
							- bm_pause.getHeight() * 0.5f, null);
				} else {
					cvs.drawBitmap(bm_play, scaled540 - bm_play.getWidth()
							* 0.5f, vh - at.fh * 123 / 1845
							- bm_play.getHeight() * 0.5f, null);
				}
			}

			if (bm_prev != null) {
				cvs.drawBitmap(bm_prev, scaled306 - bm_prev.getWidth() * 0.5f,
						vh - at.fh * 123 / 1845 - bm_prev.getHeight() * 0.5f,
						null);
			}
			if (bm_next != null) {
				cvs.drawBitmap(bm_next, scaled774 - bm_next.getWidth() * 0.5f,
						vh - at.fh * 123 / 1845 - bm_next.getHeight() * 0.5f,
						null);
			}

			// bm_love and bm_loop are chosen again from activity state on every draw, so a pressed
			// image set in touchDown for either is replaced by the next redraw.
			logStage = 2;

			// 添加喜欢
			if (at.iflove
					|| (lovePath != null && at.nowplayName != null && at.nowplayName
							.equals(lovePath))) {
				bm_love = im.getBmId(R.drawable.b_love_s);
			} else {
				bm_love = im.getBmId(R.drawable.b_love_n);
			}
			if (bm_love != null) {
				cvs.drawBitmap(bm_love, scaled98 - bm_love.getWidth() * 0.5f,
						vh - at.fh * 123 / 1845 - bm_love.getHeight() * 0.5f,
						null);
			}

			logStage = 3;
			if (at.loopType == 0) {
				bm_loop = im.getBmId(R.drawable.b_loop_n);
			} else if (at.loopType == 1) {
				bm_loop = im.getBmId(R.drawable.b_single_n);
			} else if (at.loopType == 2) {
				bm_loop = im.getBmId(R.drawable.b_random_n);
			}
			if (bm_loop != null) {
				cvs.drawBitmap(bm_loop, scaled982 - bm_loop.getWidth() * 0.5f,
						vh - at.fh * 123 / 1845 - bm_loop.getHeight() * 0.5f,
						null);
			}

			logStage = 4;
			// An empty or literal null playTime becomes " / ", which splits into two single
			// spaces, so both labels draw blank instead of failing on index 1.
			if (at.playTime != null
					&& (at.playTime.equals("null") || at.playTime.equals(""))) {
				at.playTime = " / ";
			}
			// 当前播放时间
			paint.setColor(DR.clr_txt_gray);
			paint.setTextSize(PaintUtil.density * 12f);
			// While dragging, the left label shows the time under the finger rather than the
			// current playback time.
			if (dragPlay == -1) {
				cvs.drawText(at.playTime.split("/")[0], at.w60, topHeight * 1.1f,
						paint);
			} else {
				cvs.drawText(dragPlayTransitionTime(dragPlay), at.w60,
						topHeight * 1.1f, paint);
			}
			// 总播放时间
			paint.setTextAlign(Paint.Align.RIGHT);
			cvs.drawText(at.playTime.split("/")[1], vw - at.w60, topHeight
					* 1.1f, paint);

			paint.setTextAlign(Paint.Align.LEFT);

			logStage = 5;
			// 进度条

			if (dragPlay == -1) {
				// transitionTime returns 0 to 10, so dividing by 10 gives a 0 to 1 fraction of the
				// track width; for example, 01:30/03:00 gives 5, so the fill reaches halfway.
				progressFraction = transitionTime(at.playTime) / 10f;
				rectProgress.set(scaled64, topHeight / 3, scaled64
						+ (vw - scaled64 * 2) * progressFraction, topHeight
						* 1.5f / 3);
			} else {
				// In drag mode progressFraction holds a pixel offset along the track, clamped the
				// same way as the seek in touchUp, and the multiply and divide by the track width
				// cancel out.
				progressFraction = dragPlay;

				if (progressFraction < scaled64) {
					progressFraction = 0;
				} else if (progressFraction > vw - scaled64) {

					progressFraction = vw - scaled64 * 2;

				} else {
					progressFraction -= scaled64;
				}
				rectProgress.set(scaled64, topHeight / 3, scaled64
						+ (vw - scaled64 * 2) * progressFraction
						/ (vw - scaled64 * 2), topHeight * 1.5f / 3);
			}
			rectBar.set(scaled64, topHeight / 3, vw - scaled64, topHeight * 1.5f
					/ 3);

			if (bm_progress_bar1 != null) {
				cvs.drawBitmap(bm_progress_bar1, null, rectBar, null);
			}
			if (bm_progress_bar2 != null) {
				cvs.drawBitmap(bm_progress_bar2, null, rectProgress, null);
			}

			logStage = 6;
			if (bm_point != null) {
				// The point is centred horizontally on the end of the fill and vertically within
				// the bar band.
				if (dragPlay == -1) {
					cvs.drawBitmap(
							bm_point,
							(vw - scaled64 * 2) * progressFraction
									- bm_point.getWidth() * 0.5f + scaled64,
							topHeight / 3
									+ (topHeight * 0.5f / 3 - bm_point
											.getHeight()) * 0.5f, null);
				} else {
					progressFraction = dragPlay;

					if (progressFraction < scaled64) {
						progressFraction = 0;
					} else if (progressFraction > vw - scaled64) {

						progressFraction = vw - scaled64 * 2;

					} else {
						progressFraction -= scaled64;
					}

					cvs.drawBitmap(
							bm_point,
							(vw - scaled64 * 2) * progressFraction
									/ (vw - scaled64 * 2)
									- bm_point.getWidth() * 0.5f + scaled64,
							topHeight / 3
									+ (topHeight * 0.5f / 3 - bm_point
											.getHeight()) * 0.5f, null);
				}
			}

		} catch (Exception e) {
			Logger.e("VMusicPlayer drawMusicPlayerNew() logStage=" + logStage + "  "
					+ e.toString());
		}
	}

	/**
	 * Makes the view focusable and requests focus; postInvalidate is outside the try, so a redraw
	 * is requested even if the focus calls throw.
	 */
	public void update() {
		try {
			this.setFocusable(true);
			this.setFocusableInTouchMode(true);
			this.requestFocus();
		} catch (Exception e) {
			Logger.e("VMList::update=" + e.toString());
		}
		this.postInvalidate();
	}

	/**
	 * Scratch fields shared by transitionTime and dragPlayTransitionTime; lastProgress keeps the
	 * previous result across calls.
	 */
	String[] timeParts;
	double seekValue, seekRange;
	double currentSecond;
	double totalSecond;
	float lastProgress;

	/**
	 * 将播放时间字符串转换成进度（0~10）
	 */
	private float transitionTime(String playTime) {
		// Blank or placeholder times return 0 directly, without touching lastProgress.
		if (playTime == null || playTime.equals("null") || playTime.equals("")
				|| playTime.equals(" / ")) {
			return 0f;
		}
		try {

			// Each side of the slash accepts mm:ss or h:mm:ss; any other part count leaves the
			// previous currentSecond or totalSecond in place.
			timeParts = playTime.split("/")[0].split(":");
			if (timeParts.length == 2) {
				currentSecond = Integer.parseInt(timeParts[0]) * 60
						+ Integer.parseInt(timeParts[1]);
			} else if (timeParts.length == 3) {
				currentSecond = Integer.parseInt(timeParts[0]) * 3600
						+ Integer.parseInt(timeParts[1]) * 60
						+ Integer.parseInt(timeParts[2]);
			}
			timeParts = playTime.split("/")[1].split(":");
			if (timeParts.length == 2) {
				totalSecond = Integer.parseInt(timeParts[0]) * 60
						+ Integer.parseInt(timeParts[1]);
			} else if (timeParts.length == 3) {
				totalSecond = Integer.parseInt(timeParts[0]) * 3600
						+ Integer.parseInt(timeParts[1]) * 60
						+ Integer.parseInt(timeParts[2]);
			}
			// On a parse exception this assignment is skipped and the previous progress is
			// returned, so the bar does not jump back to 0 on one bad string.
			lastProgress = (float) (currentSecond / totalSecond * 10d);
		} catch (Exception e) {
			Logger.e("VMusicPlayer transitionTime(): playTime:" + playTime
					+ "\n" + e.toString());
		}

		// 解析失败时沿用上一次的进度
		return lastProgress;
	}

	int dragSecond;
	int timePart1;
	int timePart2;
	int timePart3;

	/**
	 * 将拖动位置转换成对应的播放时间字符串
	 */
	private String dragPlayTransitionTime(double progress) {
		// Returns an empty string for blank time, a formatted time for a parsable total, and 00:00
		// if the total has neither two nor three parts or parsing throws.
		String time = "";
		if (at.playTime == null || at.playTime.equals("null")
				|| at.playTime.equals("") || at.playTime.equals(" / ")) {
			return time;
		}
		try {

			double drag = 0.0;

			// Uses the same clamping as touchUp, so the label matches the position that would be
			// sent as a seek.
			if (progress < scaled64) {
				drag = 0;
			} else if (progress > vw - scaled64) {
				drag = vw - scaled64 * 2;
			} else {
				drag = progress - scaled64;
			}

			timeParts = at.playTime.split("/")[1].split(":");

			// totalSecond is reused here to hold the track width in pixels, not a duration.
			totalSecond = vw - scaled64 * 2;
			if (timeParts.length == 2) {

				dragSecond = Integer.parseInt(timeParts[0]) * 60
						+ Integer.parseInt(timeParts[1]);
				// Scales the total duration by the drag fraction and truncates; with a 04:00 total
				// and a halfway drag (476 of 952 pixels), 240 seconds becomes 120, shown as 02:00.
				dragSecond = (int) (dragSecond * drag / totalSecond);

				timePart1 = dragSecond / 60;
				timePart2 = dragSecond % 60;

				return (timePart1 > 9 ? timePart1 + "" : "0" + timePart1) + ":"
						+ (timePart2 > 9 ? timePart2 + "" : "0" + timePart2);

			} else if (timeParts.length == 3) {
				dragSecond = Integer.parseInt(timeParts[0]) * 3600
						+ Integer.parseInt(timeParts[1]) * 60
						+ Integer.parseInt(timeParts[2]);
				dragSecond = (int) (dragSecond * drag / totalSecond);

				// For an hour-format total, drags under one hour still print three parts with a
				// leading 00, for example 00:05:07.
				if (dragSecond / 60 > 59) {
					timePart1 = dragSecond / 3600;
					timePart2 = dragSecond % 3600 / 60;
					timePart3 = dragSecond % 3600 % 60;

					return (timePart1 > 9 ? timePart1 + "" : "0" + timePart1) + ":"
							+ (timePart2 > 9 ? timePart2 + "" : "0" + timePart2) + ":"
							+ (timePart3 > 9 ? timePart3 + "" : "0" + timePart3);
				} else {
					timePart1 = dragSecond / 60;
					timePart2 = dragSecond % 60;

					return "00:" + (timePart1 > 9 ? timePart1 + "" : "0" + timePart1) + ":"
							+ (timePart2 > 9 ? timePart2 + "" : "0" + timePart2);
				}

			}
		} catch (Exception e) {
			Logger.e("VMusicPlayer transitionTime(): playTime:" + at.playTime
					+ "\n" + e.toString());
		}

		// 总时长格式无法解析
		time = "00:00";
		return time;

	}

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        // While a delayed message is pending, or the list view is refreshing, every event is
        // consumed and ignored, with no redraw.
        if (at.msgDelayed) {
            return true;
        }

        if (vhome != null && vhome.vMList != null
                && vhome.vMList.ifRefresh != 0) {
            return true;
        }

        try {
            switch (e.getAction()) {
            case MotionEvent.ACTION_DOWN: {
                touchDownX = (int) e.getX();
                touchDownY = (int) e.getY();

                // Popup state 7 swallows both press and release; coordinates are still recorded
                // first.
                if (at.popupState == 7) {
                    return true;
                }

                // Pressing while the exit state is 1 only clears it; exitTouch -1 makes the
                // matching release return early as well.
                if (at.exitState == 1) {
                    at.exitState = 0;
                    exitTouch = -1;
                    return true;
                }

                exitTouch = 1;

                // Popup states 3 and 6 keep the buttons from reacting, but move events still reach
                // touchMove.
                if (at.popupState != 3
                        && at.popupState != 6) {
                    touchDown();
                }

                break;
            }
            case MotionEvent.ACTION_MOVE: {
                touchMoveX = (int) e.getX();
                touchMoveY = (int) e.getY();

                touchMove();
                break;
            }
            case MotionEvent.ACTION_UP: {

                touchUpX = (int) e.getX();
                touchUpY = (int) e.getY();

                if (exitTouch == -1 || at.popupState == 7) {
                    return true;
                }

                if (at.popupState != 3
                        && at.popupState != 6) {
                    touchUp();
                }

                break;
            }
            }
            // Each handled event redraws both this view and the activity; the early returns above
            // skip both.
            postInvalidate();
            at.reDraw();

        } catch (Exception ex) {
            Logger.e("VSList::onTouchEvent()=" + ex.toString());
        }
        // Returning true for every action keeps move and up events coming to this view for the
        // whole gesture.
        return true;
    }
}
