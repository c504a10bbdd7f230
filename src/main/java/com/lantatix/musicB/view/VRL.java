/*
 * Hosts the music player's screens in one layout and moves between them: a title bar drawn here, a
 * home list, a folder list, settings, feedback, about and function views, plus a player strip
 * along the bottom. chgtoView records the target view, updates the back stack in ltStack and posts
 * a message; handleMessage then creates both views on first use and slides them with AnimView.
 * DataMng reports changes through the Callback methods, which queue REFRESH_* messages that reload
 * musicTotalListTemp and redraw. Files are copied, ringtones registered and list positions
 * computed on worker threads, and a Timer drives the pull-to-refresh arrow and spinner. Sizes
 * scale from fixed reference units through getW and getH, so init must run before anything is
 * measured.
 */
package com.lantatix.musicB.view;

import android.content.ContentValues;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.drawable.GradientDrawable;
import android.media.MediaMetadataRetriever;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import com.lantatix.musicB.MusicPlayerAt;
import com.lantatix.musicB.R;
import com.lantatix.musicB.data.DR;
import com.lantatix.musicB.data.DataMng;
import com.lantatix.musicB.data.MusicList;
import com.lantatix.musicB.data.MusicListInfo;

import hz.dodo.FileUtil;
import hz.dodo.HZDodo;
import hz.dodo.ImgMng;
import hz.dodo.Logger;
import hz.dodo.NetStatus;
import hz.dodo.PaintUtil;
import hz.dodo.SDCard;
import hz.dodo.StrUtil;
import hz.dodo.TstUtil;
import hz.dodo.UpVersion;
import hz.dodo.controls.AnimView;
import hz.dodo.controls.DDialog;
import hz.dodo.media.DSound;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class VRL extends RelativeLayout implements Handler.Callback, DataMng.Callback {

	/**
	 * View ids are used three ways: as curView values, as back-stack entries in ltStack, and as
	 * arg1/arg2 of the slide message.
	 */
	public final int V_HOME = 0, V_LIST = 1, V_SET = 2, V_FEEDBACK = 3,
			V_ABOUT = 4, V_FUNCTION = 5;
	/**
	 * These values go into msg.what for slide messages. The refresh codes below start at 2, so
	 * handleMessage can tell the two kinds apart.
	 */
	public final int V_TO_R = 0, V_TO_L = 1;

	final int REFRESH_SUCCESS = 2, REFRESH_FAIL = 3, FIRST_START = 4,
			REFRESH_VIEW = 5, REFRESH_VIEW_NO_DATA = 6;

	MusicPlayerAt at;
	Handler handler;
	Paint paint;
	/**
	 * ifRefresh is -1 when idle and 4 just after a successful refresh. onTouchEvent ignores the
	 * title bar while it is REFRESH_FAIL or higher.
	 */
	public int curView, rowHeight, radian30, marginLR, ifRefresh, dropDown;
	int viewH;
	public int arrowDegrees, arrowDirection;
	public String musicListPath;
	public List<MusicList> musicTotalListTemp;
	public List<MusicListInfo> musicListInfoTemp;
	public boolean isDialog;
	private DataMng dm;
	/**
	 * Back stack of view ids with V_HOME at the bottom. push and pull keep each id at most once,
	 * and pressBack reads its top two entries.
	 */
	public List<Integer> ltStack;

	public VHome vhome;
	public VList vlist;
	public VSEdit vsedit;
	public VFeedback vfeedback;
	TstUtil toast;
	VAbout vabout;
	AnimView anim;
	Vibrator vibrator;
	UpVersion up;
	public final String SP_FIRST_START = ".first_start";
	final long[] PATTERN = { 100, 100 }; // 停止 开启 震动时长

	Bitmap b_arrow, refresh, refresh1, tempBm;
	Matrix rotateMatrix, rotateMatrix1;
	private GradientDrawable btmDrawable, btmDrawable1;

	/**
	 * touch holds the pressed title-bar zone: 2 is settings, 3 is back, 4 is send and -1 is none.
	 * virtual is the navigation bar height, and fhh is the reference height reduced by that bar's
	 * share of the screen.
	 */
	int touch, tth, fhh, virtual, tmx, tmy, tdx, tdy, tux, tuy;
	float rotateMatrixX, rotateMatrixY, rotateMatrixX1, rotateMatrixY1;
	/**
	 * Both sliding flags are set by chgtoView and cleared by the animation callbacks. While either
	 * is true, further view switches are refused.
	 */
	boolean isSlidingOut, isSlidingIn, isDragPlay;

	private VRL(Context context) {
		super(context);
	}

	public VRL(MusicPlayerAt at, int fw, int fh) {
		super(at);
		setWillNotDraw(false);
		this.at = at;
		this.fw = fw;
		this.fh = fh;
		// The Handler is bound to the looper of the thread that builds this layout, and this class
		// handles its messages in handleMessage.
		handler = new Handler(this);
		ltStack = new ArrayList<Integer>();
		// curView still holds its default 0 here, which equals V_HOME, so the back stack starts as
		// [V_HOME].
		push(curView);
	}

	/**
	 * Scales a width given in units where 1080 spans the full width. For example, fw=720 and w=50
	 * give 36000/1080 = 33.
	 */
	public int getW(int w) {
		return fw * w / 1080;
	}

	/**
	 * With no navigation bar the result is fh*h/1846. Otherwise h is first truncated to fhh units
	 * and then scaled back. For example, fh=1776, virtual=144 and fhh=1708 turn h=160 into 148 and
	 * then 1776*148/1708 = 153.
	 */
	public int getH(int h) {
		return virtual == 0 ? fh * h / 1846 : fh * (fhh * h / 1846)
				/ fhh;
	}

	int fw, fh, tempInt0;
	ImgMng im;
	String tempStr;
	Timer timer;
	TimerTask ttask;

	/**
	 * Runs its body only once: the first time it receives a non-null dm. Later calls, and calls
	 * with null, do nothing.
	 */
	public void init(DataMng dm) {
		try {
			if (dm != null && this.dm == null) {
				this.paint = PaintUtil.paint;
				im = ImgMng.getInstance(at);
				// virtual and fhh must be set before the first getH call below. The sizes tth,
				// viewH and rowHeight depend on them.
				virtual = HZDodo.getNavigationBarHeight(at,
						at.getWindowManager());
				// Example: fh=1776 and virtual=144 give 1846 - 265824/1920 = 1846 - 138 = 1708.
				fhh = 1846 - 1846 * virtual / (fh + virtual);
				tth = getH(160);
				viewH = getH(1275);
				rowHeight = getH(160);
				marginLR = getW(50);
				radian30 = getW(30);
				ifRefresh = -1;
				touch = -1;
				curView = V_HOME;
				anim = new AnimView();
				this.dm = dm;
				this.dm.setCallback(this);
				// The home view is added before the player, so the player is drawn on top of it in
				// child order.
				initVHome();
				initVPlayer();
				musicTotalListTemp = dm.musicTotalList;
				vhome.setTotalh();
				if (at.isNeedMove)
					moveToPlayHome();
				// With no lists loaded, the player strip is hidden until REFRESH_VIEW finds data.
				if (musicTotalListTemp == null || musicTotalListTemp.size() <= 0) {
					if (vplayer != null)
						vplayer.setVisibility(View.INVISIBLE);
				}
				b_arrow = im.getBmId(R.drawable.b_arrow);
				refresh = im.getBmId(R.drawable.loading_animation_s);
				refresh1 = im.getBmId(R.drawable.loading_animation_bg_s);
				paint.setTextSize(PaintUtil.fontS_5);
				// The arrow bitmap and its pull label, measured at fontS_5, are centered together:
				// x = (fw - (arrow width + text width)) / 2. rotateMatrix(1, 0) then sets the
				// arrow's starting flipped pose.
				rotateMatrix = new Matrix();
				// 拉刷新
				rotateMatrixX = (fw - (b_arrow.getWidth() + paint
						.measureText("拉下拉刷新"))) * 0.5f;
				rotateMatrixY = 0;
				rotateMatrix(1, 0);
				// 刷新中
				rotateMatrixX1 = (fw - (refresh1.getWidth() + paint
						.measureText("刷刷新中, 请稍候..."))) * 0.5f;
				// The spinner and its label are centered the same way. Its matrix is built later
				// in startAnimate, because it depends on dropDown at that moment.
				rotateMatrixY1 = 0;

				// The two title-bar gradients share the top color and differ only at the bottom.
				// Both cover the bar area, fw wide and tth high.
				btmDrawable = new GradientDrawable(
						GradientDrawable.Orientation.TOP_BOTTOM, new int[] {
								0xff0b8dd9, 0xff47b0ed });// 渐变 方向
				btmDrawable.setGradientType(GradientDrawable.LINEAR_GRADIENT);// 渐变类型
				btmDrawable.setCornerRadii(new float[] { 0, 0, 0, 0, 0, 0, 0,
						0 });// 设置圆角
				btmDrawable.setBounds(0, 0, fw, tth);// 绘制区域

				btmDrawable1 = new GradientDrawable(
						GradientDrawable.Orientation.TOP_BOTTOM, new int[] {
								0xff0b8dd9, 0xff1895dd });// 渐变 方向
				btmDrawable1.setGradientType(GradientDrawable.LINEAR_GRADIENT);// 渐变类型
				btmDrawable1.setCornerRadii(new float[] { 0, 0, 0, 0, 0, 0, 0,
						0 });// 设置圆角
				btmDrawable1.setBounds(0, 0, fw, tth);// 绘制区域

				// The first-start popup is queued only when a music list exists and
				// FileUtil.isExists gives null for the marker file. The marker is written once the
				// popup reports STATUS_NA.
				if (musicTotalListTemp != null
						&& FileUtil.isExists(at.getFilesDir().getPath() + "/"
								+ SP_FIRST_START) == null)
					handler.sendEmptyMessageDelayed(FIRST_START, 500);
				autoUpdate();

				// While the activity's dialog is still showing, message 1 is posted to the
				// activity's handler one second later.
				if (at != null && at.dialog != null && at.dialog.isShowing()
						&& at.handler != null)
					at.handler.sendEmptyMessageDelayed(1, 1000);
			}
		} catch (Exception e) {
			Logger.e("VRL init() " + e.toString());
		}
	}

	@Override
	protected void onDraw(Canvas cvs) {
		try {
			cvs.setDrawFilter(PaintUtil.pfd);
			if (curView == V_ABOUT && btmDrawable != null)
				btmDrawable1.draw(cvs);
			else if (btmDrawable1 != null)
				btmDrawable.draw(cvs);

			// tempStr is a field, so on V_LIST with a null musicListPath the title from the
			// previous draw is drawn again.
			if (curView == V_HOME) {
				tempStr = DR.TEXT_NAME;
			} else if (curView == V_LIST && musicListPath != null) {
				// The list title defaults to the last path segment. For example, "/a/b/Songs"
				// gives "Songs".
				tempStr = musicListPath.substring(musicListPath
						.lastIndexOf("/") + 1);
				// 分类列表显示对应名称
				tempInt0 = DR.SORTNAME.length;
				// DR.SORTNAME is read as key/label pairs, scanned from the last pair back, and the
				// first key the path contains picks the label. A length of 6 checks indices 4, 2
				// and 0.
				while (tempInt0 > 0) {
					tempInt0 -= 2;
					if (musicListPath.contains(DR.SORTNAME[tempInt0])) {
						tempStr = DR.SORTNAME[tempInt0 + 1];
						break;
					}
				}
			} else if (curView == V_SET)
				tempStr = DR.TEXT_SET;
			else if (curView == V_ABOUT)
				tempStr = DR.TEXT_ABOUT;
			else if (curView == V_FEEDBACK)
				tempStr = DR.TEXT_FEEDBACK;
			else if (curView == V_FUNCTION)
				tempStr = DR.TEXT_FUNCTION;
			if (paint != null) {
				paint.setTextSize(PaintUtil.fontS_3);
				paint.setColor(0xffffffff);
				// The text is centered horizontally, with its baseline at half the bar height plus
				// fontHH_3.
				cvs.drawText(tempStr,
						(fw - paint.measureText(tempStr)) / 2f,
						(tth / 2 + PaintUtil.fontHH_3), paint);

				if (im != null) {
					// 首页 设置
					if (curView == V_HOME) {
						// The pressed icon is shown only while touch still holds this button's
						// zone, so sliding off the button restores the normal icon.
						tempBm = (touch == 2) ? im
								.getBmId(R.drawable.set_s) : im.getBmId(R.drawable.set_n);
						if (tempBm != null)
							cvs.drawBitmap(tempBm,
									fw - marginLR - tempBm.getWidth(),
									tth * 0.5f - tempBm.getHeight()
											* 0.5f, null);
					} else if (curView == V_LIST || curView == V_SET
							|| curView == V_ABOUT || curView == V_FEEDBACK
							|| curView == V_FUNCTION) {
						tempBm = (touch == 3) ? im
								.getBmId(R.drawable.return_s) : im.getBmId(R.drawable.return_n);
						if (tempBm != null)
							cvs.drawBitmap(tempBm, marginLR, tth * 0.5f
									- tempBm.getHeight() * 0.5f, null);
						if (curView == V_FEEDBACK) {
							tempBm = (touch == 4) ? im
									.getBmId(R.drawable.send_s) : im
									.getBmId(R.drawable.send_n);
							if (tempBm != null)
								cvs.drawBitmap(tempBm, fw - marginLR
										- tempBm.getWidth(), tth * 0.5f
										- tempBm.getHeight() * 0.5f, null);
						}
					}
				}
			}
		} catch (Exception e) {
			Logger.e("VRL onDraw() " + e.toString());
		}
	}

	@Override
	public void refreshList() {
		Logger.i("vrl refreshList()");
		if (handler != null) {
			// Dropping a pending REFRESH_VIEW_NO_DATA lets new data cancel the earlier "no data"
			// outcome, which otherwise fires 200 ms after an empty REFRESH_VIEW.
			handler.removeMessages(REFRESH_VIEW_NO_DATA);
			handler.sendEmptyMessage(REFRESH_VIEW);
		}
	}

	@Override
	public void refreshPlayer() {
		try {
			// The player redraws when DataMng asks for play-progress drawing, or when no DataMng
			// is attached.
			if ((dm == null || dm.isPlayProcessingDraw) && vplayer != null)
				vplayer.reDrawList();
		} catch (Exception e) {
			Logger.e("VRL refreshPlayer() " + e.toString());
		}
	}

	@Override
	public void timedOut() {
		try {
			if (vset != null) {
				// The settings timer display is reset to 0 before the activity is sent to the
				// background.
				vset.timing = 0;
				vset.reDraw();
			}
			at.moveTaskToBack(true);
		} catch (Exception e) {
			Logger.e("VRL timedOut() " + e.toString());
		}
	}

	VPlayer vplayer;

	public void showListRename(final String path) {
		try {
			if (path != null && path.contains("/") && at != null && dm != null) {
				// The rename view is created once and reused. Each call refills its text and lays
				// it out full screen.
				if (vsedit == null)
					vsedit = new VSEdit(at, this, dm, fw, fh);
				// For example, "/a/b/Old" gives oldName "Old".
				final String oldName = path.substring(path
						.lastIndexOf("/") + 1);
				vsedit.setText(oldName);
				vsedit.layout(0, 0, fw, fh);
				vsedit.show(path, new VSEdit.Callback() {

					@Override
					public void destory() {
						isDialog = false;
					}

					@Override
					public void confirm(String tag, String name) {
						isDialog = false;
						// An unchanged name does nothing. Otherwise the entry is renamed in the
						// same directory, so tag "/a/b/Old" with name "New" becomes "/a/b/New". On
						// success the cached list is re-read from DataMng.
						if (!oldName.equals(name) && dm != null) {
							if (!dm.rename(
									tag,
									tag.substring(0, tag.lastIndexOf("/") + 1) + name))
								showToast("修改失败");
							else
								musicTotalListTemp = dm.musicTotalList;
						}
						if (vhome != null)
							vhome.reDraw();
					}

					@Override
					public void onkeyDown() {
						isDialog = false;
					}
				});
			}
		} catch (Exception e) {
			Logger.e("VRL showListRename() " + e.toString());
		}
	}

	public void showTrim(String str) {
		try {
			// isDialog stays true until a button is clicked, then both buttons clear it.
			isDialog = true;
			DDialog dd = new DDialog(at, fw, fh);
			dd.setTitle("提示");
			dd.setContent("是否整理本地音乐?");
			dd.setBtn("取消", "确认");
			dd.show(new DDialog.Callback() {

				@Override
				public void onClick(int type, String flag) {
					isDialog = false;
					switch (type) {
					case 0:
						DSound.playTouchSound(at);
						break;
					// Only the second button, type 1, starts DataMng.sortMusicFiles. Type 0 just
					// plays the click sound.
					case 1:
						if (dm != null)
							dm.sortMusicFiles();
						DSound.playTouchSound(at);
						break;
					}
				}
			}, str);
		} catch (Exception e) {
			Logger.e("VRL showTrim() " + e.toString());
		}
	}

	public void startAnimate(final int type, final int degrees) {
		try {
			// Stopping first ensures only one timer task runs and lets a type-1 start rebuild the
			// spinner matrix.
			stopAnimate();
			if (timer == null)
				timer = new Timer();
			if (type == 1) {
				if (rotateMatrix1 == null)
					rotateMatrix1 = new Matrix();
				// The spinner is placed at its centered x, offset down by half the current
				// dropDown. Each tick then rotates it about its own center.
				rotateMatrix1.setTranslate(rotateMatrixX1, rotateMatrixY1
						+ dropDown / 2);
			}
			ttask = new TimerTask() {
				@Override
				public void run() {
					switch (type) {
					case 0:// 上下拉刷新
						// Runs on the Timer thread, which is why it calls postInvalidate rather
						// than invalidate.
						rotateMatrix(4, degrees);
						postInvalidate();
						// The turn stops after a total of 180 degrees. With degrees=10 that is 18
						// ticks, about 360 ms at the 20 ms period.
						arrowDegrees += Math.abs(degrees);
						if (arrowDegrees >= 180) {
							arrowDegrees = 0;
							// arrowDirection records the final direction: 0 after a positive
							// turn, 1 after a negative one.
							if (degrees > 0)
								arrowDirection = 0;
							else
								arrowDirection = 1;
							stopAnimate();
						}
						break;
					case 1:// 刷新中
						// Adds 45 degrees every 80 ms with no end condition. The spinner turns
						// until stopAnimate cancels the timer.
						rotateMatrix1.postRotate(45, rotateMatrixX1
								+ refresh.getWidth() * 0.5f, rotateMatrixY1
								+ dropDown / 2 + refresh.getWidth() * 0.5f);
						if (vhome != null)
							vhome.reDraw();
						break;
					}
				}
			};
			switch (type) {
			case 0:
				timer.schedule(ttask, 0, 20);
				break;
			case 1:
				timer.schedule(ttask, 0, 80);
				break;
			}
		} catch (Exception e) {
			Logger.e("VRL startAnimate() " + e.toString());
		}
	}

	public void stopAnimate() {
		if (ttask != null) {
			ttask.cancel();
			ttask = null;
		}
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
		// Clearing the spinner matrix forces the next type-1 start to create and place it afresh.
		if (rotateMatrix1 != null)
			rotateMatrix1 = null;
	}

	protected void rotateMatrix(int type, int degrees) {
		try {
			if (rotateMatrix != null && b_arrow != null) {
				// Types 1 and 2 both place the arrow at the dropDown offset and flip it 180
				// degrees about its center. Types 3 and 5 only place it. Type 4 adds degrees on
				// top of the current matrix, pivoting at the bar height tth.
				if (type == 1) {
					rotateMatrix.setTranslate(rotateMatrixX, rotateMatrixY
							+ dropDown / 2);
					rotateMatrix.postRotate(180, rotateMatrixX
							+ b_arrow.getWidth() * 0.5f, rotateMatrixY
							+ dropDown / 2 + b_arrow.getHeight() * 0.5f);
				} else if (type == 2) {
					rotateMatrix.setTranslate(rotateMatrixX, rotateMatrixY
							+ dropDown / 2);
					rotateMatrix.postRotate(180, rotateMatrixX
							+ b_arrow.getWidth() * 0.5f, rotateMatrixY
							+ dropDown / 2 + b_arrow.getHeight() * 0.5f);
				} else if (type == 3)
					rotateMatrix.setTranslate(rotateMatrixX, rotateMatrixY
							+ dropDown / 2);
				else if (type == 4)
					rotateMatrix.postRotate(degrees, rotateMatrixX
							+ b_arrow.getWidth() * 0.5f, rotateMatrixY
							+ tth + b_arrow.getHeight() * 0.5f);
				else if (type == 5)
					rotateMatrix.setTranslate(rotateMatrixX, rotateMatrixY
							+ dropDown / 2);
			}
		} catch (Exception e) {
			Logger.e("VRL rotateMatrix() " + e.toString());
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// While ifRefresh is REFRESH_FAIL (3) or the success value 4, touches are not handled.
		// They are still consumed, because the method always returns true.
		if (ifRefresh < REFRESH_FAIL) {
			try {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					tdx = (int) event.getX();
					tdy = (int) event.getY();
					at.setNotNeedMove();
					if (curView == V_HOME) {
						// Hit zones are the right sixth of the bar on home (settings), the left
						// sixth on other views (back) and the right sixth on feedback (send). With
						// fw=1080 these are x > 900 and x < 180.
						if (tdx > fw * 5 / 6)
							touch = 2;
					} else if (curView == V_LIST || curView == V_SET
							|| curView == V_ABOUT || curView == V_FEEDBACK
							|| curView == V_FUNCTION) {
						if (tdx < fw / 6)
							touch = 3;
						if (curView == V_FEEDBACK && tdx > fw * 5 / 6)
							touch = 4;
					}
					break;
				case MotionEvent.ACTION_MOVE:
					tmx = (int) event.getX();
					tmy = (int) event.getY();
					// Leaving the pressed zone or the bar height tth cancels the press, so the up
					// event does nothing.
					if (touch == 2) {
						if (tmx < fw * 5 / 6 || tmx > fw
								|| tmy < 0 || tmy > tth)
							touch = -1;
					} else if (touch == 3) {
						if (tmx > fw / 6 || tmx < 0
								|| tmy < 0 || tmy > tth)
							touch = -1;
					} else if (touch == 4) {
						if (tmx < fw * 5 / 6 || tmx > fw
								|| tmy < 0 || tmy > tth)
							touch = -1;
					}
					// Moving more than HZDodo.sill in either axis cancels any press, so drags are
					// not read as taps.
					if (Math.abs(tmx - tdx) > HZDodo.sill
							|| Math.abs(tmy - tdy) > HZDodo.sill)
						touch = -1;
					break;
				case MotionEvent.ACTION_UP:
					tux = (int) event.getX();
					tuy = (int) event.getY();
					// An action fires only if the press survived the move checks and the up point
					// is still in its horizontal zone.
					if (touch == 2 && tux > fw * 5 / 6) {
						chgtoView(V_TO_L, V_HOME, V_SET);
						DSound.playTouchSound(at);
					} else if (touch == 3 && tux < fw / 6) {
						// When the feedback view exists and dismissInput returns true, back only
						// closes its input and the view stays.
						if (vfeedback != null) {
							if (!vfeedback.dismissInput())
								pressBack(-1);
						} else
							pressBack(-1);
						DSound.playTouchSound(at);
					} else if (touch == 4 && tux > fw * 5 / 6) {
						if (vfeedback != null)
							vfeedback.postFeedbackInfo();
						DSound.playTouchSound(at);
					}
					// The press state is cleared on every up, whatever it was.
					touch = -1;
					break;
				}
			} catch (Exception e) {
				Logger.e("VRL onTouchEvent() " + e.toString());
			}
			postInvalidate();
		}
		return true;
	}

	private void initVPlayer() {
		if (vplayer == null) {
			// The player occupies a band getH(410) tall at the bottom of the full height fh.
			addView(vplayer = new VPlayer(at, this, dm, fw, getH(410)));
			vplayer.layout(0, fh - getH(410), fw, fh);
		}
	}

	private void initVHome() {
		if (vhome == null) {
			addView(vhome = new VHome(at, this, dm, fw, viewH));
			vhome.setTopy(0);
			vhome.setTotalh();
			// The home view starts below the title bar (top tth) and runs to the bottom of the
			// screen.
			vhome.layout(0, tth, fw, fh);
		}
	}

	public void initVList() {
		int intLog = 0;
		try {
			if (vlist == null) {
				intLog = 1;
				addView(vlist = new VList(at, this, dm, fw, viewH));
				intLog = 2;
				if (vplayer != null) {
					intLog = 3;
					// Removing and re-adding the player moves it to the last child, so it stays
					// drawn above the newly added list.
					removeView(vplayer);
					addView(vplayer);
				}
				intLog = 4;
				vlist.setTotalh();
				intLog = 5;
				// New sub-views are laid out one screen width to the right, off screen, until the
				// slide animation brings them in.
				vlist.layout(fw, tth, fw * 2, fh);
			}
		} catch (Exception e) {
			Logger.e("VRL initVList() intLog= " + intLog + " " + e.toString());
		}
	}

	VSet vset;

	private void initVSet() {
		if (vset == null) {
			// Settings is laid out off screen to the right, like the list view.
			addView(vset = new VSet(at, this, dm, fw, fh));
			vset.layout(fw, tth, fw * 2, fh);
		}
	}

	private void initVFeedback() {
		try {
			if (vfeedback == null) {
				addView(vfeedback = new VFeedback(at, fw, fh, DR.CHANNEL,
						new VFeedback.Callback() {

							@Override
							public void showToast(String str, int status) {
								VRL.this.showToast(str);
								if (status == 0 && curView == V_FEEDBACK)
									VRL.this.pressBack(-1);
							}
						}));
				// Placed off screen to the right. onLayout later keeps its bottom matched to this
				// layout.
				vfeedback.layout(fw, tth, fw * 2, fh);
			}
		} catch (Exception e) {
			Logger.e("VRL initVSet() " + e.toString());
		}
	}

	VFunction vfunction;

	private void initVAbout() {
		try {
			if (vabout == null) {
				addView(vabout = new VAbout(at, fw, fh, DR.CHANNEL,
						new VAbout.Callback() {

							@Override
							public void onClickUpdateVersion() {
								updateVersion(false);
							}

							@Override
							public void onClickFunction() {
								chgtoView(V_TO_L, V_ABOUT, V_FUNCTION);
							}
						}));
				// Placed off screen to the right, like the other sub-views.
				vabout.layout(fw, tth, fw * 2, fh);
			}
		} catch (Exception e) {
			Logger.e("VRL initVSet() " + e.toString());
		}
	}

	private void initVFunction() {
		try {
			if (vfunction == null) {
				addView(vfunction = new VFunction(at, fw, fh));
				vfunction.layout(fw, tth, fw * 2, fh);
			}
		} catch (Exception e) {
			Logger.e("VRL initVSet() " + e.toString());
		}
	}

	/**
	 * keep the feedback view's bottom in line with this layout
	 */
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		// RelativeLayout's own layout pass is not run, so children keep the positions given by
		// their explicit layout calls. Only the feedback view is stretched to the new bottom b.
		if (vfeedback != null)
			vfeedback.layout(vfeedback.getLeft(), tth,
					vfeedback.getRight(), b);
	}

	public void chgtoView(int LR, int v1, int v2) {
		int intLog = 0;
		try {
			// Switches are ignored during a slide, and when v2 is already current.
			if (!isSlidingOut && !isSlidingIn && curView != v2) {
				curView = v2;
				intLog = 1;
				// The player is shown only on home or list, and only when at least one list
				// exists.
				if (vplayer != null) {
					if (musicTotalListTemp != null
							&& musicTotalListTemp.size() > 0
							&& (curView == V_HOME || curView == V_LIST))
						vplayer.setVisibility(View.VISIBLE);
					else
						vplayer.setVisibility(View.INVISIBLE);
				}
				intLog = 2;
				// If init never received a DataMng, the shared instance is fetched here so the
				// home branch can read its list.
				if (dm == null)
					dm = DataMng.getInstance(at);
				if (curView == V_HOME) {
					intLog = 3;
					if (dm != null && dm.musicTotalList != null)
						musicTotalListTemp = dm.musicTotalList;
					vhome.setTotalh();
					vhome.reDraw();
				} else if (curView == V_LIST && vlist != null) {
					intLog = 5;
					vlist.setTotalh();
					vlist.postInvalidate();
				}
				intLog = 6;
				// Both flags are set before the message is posted. The slide callbacks clear them
				// one at a time.
				isSlidingOut = isSlidingIn = true;
				Message msg = new Message();
				msg.what = LR;
				msg.arg1 = v1;
				msg.arg2 = v2;
				handler.sendMessage(msg);
				intLog = 7;
				// Sliding right (back) removes the leaving view from the stack. Sliding left
				// (forward) pushes the target view.
				if (LR == V_TO_R)
					pull(v1);
				else if (LR == V_TO_L)
					push(v2);
			}
		} catch (Exception e) {
			Logger.e("VRL chgtoView() intLog=" + intLog + " " + e.toString());
		}
	}

	@Override
	public void showToast(String str) {
		try {
			// The toast helper is created on first use, and every message gets the same prefix.
			if (toast == null)
				toast = new TstUtil(at, 0);
			toast.showTst("音乐: " + str);
		} catch (Exception e) {
			Logger.e("AppsManagerAt showToast() " + e.toString());
		}
	}

	private void autoUpdate() {
		boolean ifUpdate = false;
		try {
			if (fu == null)
				fu = new FileUtil();
			// A silent update check runs at most once per value of StrUtil.formatTime1. It runs
			// when the stamp file is missing, empty or differs from now, with newlines stripped.
			if (FileUtil.isExists(at.getFilesDir().getPath() + "/"
					+ ".auto_update") != null) {
				String strTime = fu.readPrivate(at, ".auto_update");
				if (strTime != null && !strTime.equals("")) {
					if (!StrUtil.formatTime1(System.currentTimeMillis())
							.equals(strTime.replace("\n", "")))
						ifUpdate = true;
				} else
					ifUpdate = true;
			} else
				ifUpdate = true;
		} catch (Exception e) {
			// Any failure while reading the stamp counts as needing a check.
			ifUpdate = true;
			Logger.e("AppsManager autoUpdate()" + e);
		}
		if (ifUpdate) {
			updateVersion(true);
			if (fu == null)
				fu = new FileUtil();
			// The current stamp is written after the check starts, so later launches with the same
			// formatted time skip it.
			fu.writePrivate(at, ".auto_update",
					StrUtil.formatTime1(System.currentTimeMillis()));
		}
	}

	private UpVersion getUpVersion() {
		try {
			if (up == null)
				up = new UpVersion(at, fw, fh);
			return up;
		} catch (Exception e) {
			Logger.e("VRL getUpVersion() " + e.toString());
		}
		return null;
	}

	public void updateVersion(boolean isAuto) {
		try {
			// Automatic checks skip the network and SD card tests and pass no callback. Manual
			// checks need both and report the result through toasts.
			if (NetStatus.getNetStatus(at) || isAuto) {
				if (SDCard.checkSdcard() || isAuto) {
					UpVersion uv = getUpVersion();
					if (isAuto)
						uv.update(null);
					else
						uv.update(new UpVersion.Callback() {

							@Override
							public void upVersionStatus(int status) {
								if (vabout != null)
									vabout.stopAnimate();
								// Statuses -1, 0 and 1 all show the failure toast, and 2 shows the
								// up-to-date toast. Any other status shows nothing after the about
								// spinner stops.
								switch (status) {
								case -1:
								case 0:
								case 1:
									showToast("检测失败");
									break;
								case 2:
									showToast("当前已是最新版本");
									break;
								}
							}
						});
				} else {
					showToast("检测失败");
					if (vabout != null)
						vabout.stopAnimate();
				}
			} else {
				showToast("检测失败");
				if (vabout != null)
					vabout.stopAnimate();
			}
		} catch (Exception e) {
			Logger.e("VRL updateVersion() isAuto=" + isAuto + "  "
					+ e.toString());
		}
	}

	FileUtil fu;

	public void saveSwitch(int flag) {
		if (dm != null && at != null && dm.pathData != null) {
			try {
				if (fu == null)
					fu = new FileUtil();
				// Each switch is stored as a marker file: writing it turns the switch on, deleting
				// it turns it off. flag 0 is continuous play and flag 1 is time telling.
				if (flag == 0) {// 连播模式
					if (dm.isSwitchNext)
						fu.writePrivate(at, ".switch_next", "");
					else
						FileUtil.delete(FileUtil.isExists(dm.pathData
								+ ".switch_next"));
				} else if (flag == 1) {// 报时开关
					if (dm.isSowingTime) {
						fu.writePrivate(at, ".switch_telltime", "");
					} else {
						FileUtil.delete(new File(dm.pathData
								+ ".switch_telltime"));
					}
				}
			} catch (Exception e) {
				Logger.e("VRL saveSwitch() " + e.toString());
			}
		}
	}

	public void vibrate() {
		try {
			if (vibrator == null)
				vibrator = (Vibrator) at.getSystemService(Context.VIBRATOR_SERVICE);
			// The pattern waits 100 ms, then vibrates 100 ms. A repeat index of -1 plays it once.
			vibrator.vibrate(PATTERN, -1);
		} catch (Exception e) {
			Logger.e("VRL vibrate() " + e.toString());
		}
	}

	protected void setRingtone(final String oldPath) {
		if (dm != null && dm.pathSD != null && oldPath != null) {
			Logger.i("VRL setRingtone oldPath: " + oldPath);
			// The copy and MediaStore work run on a new thread. Missing pathSD or a null path
			// fails at once with a toast.
			new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						String newPath = dm.pathSD + dm.PATH_RINGTONE;
						@SuppressWarnings("resource")
						InputStream inStream = null;
						FileOutputStream fs = null;
						File oldFile = new File(oldPath), newFile = new File(
								dm.pathSD + dm.PATH_RINGTONE);
						if (!newFile.exists())
							newFile.mkdirs();
						// The file name is kept. oldPath "/x/y/song.mp3" gives the ringtone folder
						// plus "/song.mp3", because the substring keeps the slash.
						newPath = newPath
								+ (oldPath.substring(oldPath.lastIndexOf("/")));
						int byteread = 0;
						try {
							// A missing source file or a failed copy shows the failure toast and
							// returns before anything is registered. The finally block still
							// closes both streams.
							if (oldFile.exists()) {
								inStream = new FileInputStream(oldPath);
								fs = new FileOutputStream(newPath);
								byte[] buffer = new byte[1444];
								while ((byteread = inStream.read(buffer)) != -1)
									fs.write(buffer, 0, byteread);
							} else {
								showToast("设置失败");
								return;
							}
						} catch (Exception e1) {
							// A missing song or a failed copy is not registered.
							showToast("设置失败");
							return;
						} finally {
							if (inStream != null)
								inStream.close();
							if (fs != null)
								fs.close();
						}

						// The copy is registered only as a ringtone, not as notification, alarm or
						// music.
						File file = new File(newPath);
						ContentValues values = new ContentValues();
						values.put(MediaStore.MediaColumns.DATA,
								file.getAbsolutePath());
						values.put(MediaStore.MediaColumns.TITLE,
								file.getName());
						values.put(MediaStore.MediaColumns.MIME_TYPE,
								"audio/*");
						values.put(MediaStore.Audio.Media.IS_RINGTONE, true);
						values.put(MediaStore.Audio.Media.IS_NOTIFICATION,
								false);
						values.put(MediaStore.Audio.Media.IS_ALARM, false);
						values.put(MediaStore.Audio.Media.IS_MUSIC, false);
						Uri uri = MediaStore.Audio.Media
								.getContentUriForPath(file.getAbsolutePath());
						if (uri != null) {
							// Any existing MediaStore row for the same path is deleted first, so
							// the insert is not rejected as a duplicate.
							at.getContentResolver().delete(
									uri,
									MediaStore.MediaColumns.DATA + "=?",
									new String[] { file.getAbsolutePath() });
							Uri newUri = at.getContentResolver().insert(uri,
									values);
							if (newUri != null) {
								// After the default ringtone is set, it is read back. Success is
								// reported only when the stored URI matches the inserted one.
								RingtoneManager.setActualDefaultRingtoneUri(at,
										RingtoneManager.TYPE_RINGTONE, newUri);
								Uri uri1 = RingtoneManager
										.getActualDefaultRingtoneUri(at,
												RingtoneManager.TYPE_RINGTONE);
								if (newUri.toString().equals(uri1.toString()))
									showToast("设置成功");
								else
									showToast("设置失败");
							} else
								showToast("设置失败");
						} else {
							showToast("设置失败");
						}
					} catch (Exception e) {
						showToast("设置失败");
						Logger.e("MusicPlayerAt setRingtone() " + e.toString());
					}
					// Cleanup always runs, even after a failure. When the folder holds more than
					// one file, every file except the newly chosen copy is deleted.
					try {
						File rtf = new File(dm.pathSD
								+ dm.PATH_RINGTONE);
						if (rtf.exists()) {
							String[] files = rtf.list();
							if (files != null && files.length > 1) {
								int t = files.length;
								String newPath = dm.pathSD
										+ dm.PATH_RINGTONE
										+ (oldPath.substring(oldPath
												.lastIndexOf("/")));
								while (t > 0) {
									String tempStr0 = rtf.getPath() + "/"
											+ files[--t];
									if (!tempStr0.equals(newPath))
										FileUtil.delete(new File(tempStr0));
								}
							}
						}
					} catch (Exception e) {
					}
				}
			}).start();
		} else
			showToast("设置失败");
	}

	public void copyFiles() {
		new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					// Copies the bundled audition asset to the SD card on a background thread and
					// adds it to the MediaStore audio table with its duration.
					String path = SDCard.getSDCardRootPath(at)
							+ DR.PATH_AUDITION;
					File file = new File(path);
					if (!file.exists())
						file.mkdirs();
					path = path + "/秀才-示例歌手.mp3";
					@SuppressWarnings("resource")
					InputStream inStream = null;
					FileOutputStream fs = null;
					int byteread = 0;
					try {
						inStream = getResources().getAssets().open(
								"auditionFile.mp3");
						fs = new FileOutputStream(path);
						byte[] buffer = new byte[1444];
						while ((byteread = inStream.read(buffer)) != -1) {
							fs.write(buffer, 0, byteread);
						}
						// Duration is read from the written copy after the copy loop finishes.
						// Errors in this block are dropped silently.
						MediaMetadataRetriever mmr = new MediaMetadataRetriever();
						mmr.setDataSource(path);
						String duration = mmr
								.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
						mmr.release();
						ContentValues values = new ContentValues();
						values.put(MediaStore.Audio.Media.DATA, path);
						values.put(MediaStore.Audio.Media.DURATION, duration);
						at.getContentResolver().insert(
								MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
								values);// 更新数据库
					} catch (Exception e1) {
					} finally {
						if (inStream != null)
							inStream.close();
						if (fs != null)
							fs.close();
					}
				} catch (Exception e) {
					Logger.e("VRL copyFiles() copy " + e.toString());
				}
			}
		}).start();
	}

	@Override
	public boolean handleMessage(Message msg) {
		View v1 = null;
		View v2 = null;
		// Empty messages carry arg1 = arg2 = 0, which matches V_HOME. For refresh codes these
		// switches therefore only ensure the home view exists.
		switch (msg.arg1) {
		case V_HOME:
			initVHome();
			v1 = vhome;
			break;
		case V_LIST:
			initVList();
			v1 = vlist;
			break;
		case V_SET:
			initVSet();
			v1 = vset;
			break;
		case V_FEEDBACK:
			initVFeedback();
			v1 = vfeedback;
			break;
		case V_ABOUT:
			initVAbout();
			v1 = vabout;
			break;
		case V_FUNCTION:
			initVFunction();
			v1 = vfunction;
			break;
		}
		switch (msg.arg2) {
		case V_HOME:
			initVHome();
			v2 = vhome;
			break;
		case V_LIST:
			initVList();
			v2 = vlist;
			break;
		case V_SET:
			initVSet();
			v2 = vset;
			break;
		case V_FEEDBACK:
			initVFeedback();
			v2 = vfeedback;
			break;
		case V_ABOUT:
			initVAbout();
			v2 = vabout;
			break;
		case V_FUNCTION:
			initVFunction();
			v2 = vfunction;
			break;
		}
		switch (msg.what) {
		case V_TO_R:
			// Forward and back slides differ only in the sign of the distance: fw here, -fw for
			// V_TO_L. endAnim type 1 ends the outgoing slide and type 2 the incoming one.
			anim.slideLR(new AnimView.Callback() {

				@Override
				public void startAnim(View v, int type) {
				}

				@Override
				public void endAnim(View v, int type) {
					if (type == 1)
						isSlidingOut = false;
					if (type == 2)
						isSlidingIn = false;
				}
			}, v1, fw, v2, fw);
			break;
		case V_TO_L:
			anim.slideLR(new AnimView.Callback() {

				@Override
				public void startAnim(View v, int type) {
				}

				@Override
				public void endAnim(View v, int type) {
					if (type == 1)
						isSlidingOut = false;
					if (type == 2)
						isSlidingIn = false;
				}
			}, v1, -fw, v2, -fw);
			break;
		case REFRESH_SUCCESS:// 刷新成功
			// Marks success and blocks title-bar touches. The REFRESH_FAIL queued 500 ms later
			// resets ifRefresh to -1 and scrolls home back to the top.
			ifRefresh = 4;
			if (dm != null && dm.musicTotalList != null) {
				musicTotalListTemp = dm.musicTotalList;
			}
			if (vhome != null)
				vhome.reDraw();
			stopAnimate();
			handler.sendEmptyMessageDelayed(REFRESH_FAIL, 500);
			break;
		case REFRESH_FAIL:
			ifRefresh = -1;
			if (vhome != null) {
				vhome.setTopy(0);
				vhome.reDraw();
			}
			break;
		case FIRST_START:
			// Shows the first-start popup with the current list count, or 0 when no list is
			// loaded.
			final VPopUpBox vpub_first_start = new VPopUpBox(at, this, fw, fh);
			vpub_first_start.init(VPopUpBox.TYPE_FIRST_START, false);
			vpub_first_start
					.setNumber(musicTotalListTemp != null ? musicTotalListTemp.size()
							: 0);
			vpub_first_start.show("first_start", new VPopUpBox.Callback() {
				@Override
				public void status(int status) {
					// Once dismissed with STATUS_NA, the marker file is written so init never
					// queues this popup again.
					if (status == VPopUpBox.STATUS_NA) {
						vpub_first_start.destory();
						if (fu == null)
							fu = new FileUtil();
						fu.writePrivate(at, SP_FIRST_START, "");
					}
				}
			});
			break;
		case REFRESH_VIEW:
			// The cached list always follows DataMng. It becomes null when DataMng has none, which
			// leads to the no-data branch.
			if (dm != null && dm.musicTotalList != null) {
				musicTotalListTemp = dm.musicTotalList;
			} else
				musicTotalListTemp = null;
			if (dm != null && musicTotalListTemp != null
					&& musicTotalListTemp.size() > 0) {
				if (curView == V_HOME || curView == V_LIST)
					vplayer.setVisibility(View.VISIBLE);
				if (curView == V_HOME) {
					if (vhome != null) {
						// A pull refresh waiting at REFRESH_FAIL is finished through
						// REFRESH_SUCCESS, but only after DataMng's file scan has stopped.
						if (ifRefresh == REFRESH_FAIL
								&& !dm.isScanFileRunning && handler != null)
							handler.sendEmptyMessage(REFRESH_SUCCESS);
						else {
							if (at.isNeedMove)
								moveToPlayHome();
							vhome.reDraw();
						}
					}
				} else if (curView == V_LIST && vlist != null) {
					// The list view re-reads its folder's entries. When that folder no longer
					// yields entries, the view steps back.
					musicListInfoTemp = null;
					if (dm != null && dm.nowPathList != null
							&& (musicListInfoTemp = dm.getMusicListDes(true,
									dm.nowPathList)) != null) {
						vlist.setTotalh();
						vlist.postInvalidate();
						moveToPlayList();
					} else
						pressBack(-1);
				}
			} else {
				// The empty case waits 200 ms, so a quick refreshList with data can still cancel
				// it.
				if (handler != null)
					handler.sendEmptyMessageDelayed(REFRESH_VIEW_NO_DATA, 200);
			}
			break;
		case REFRESH_VIEW_NO_DATA:
			// Resets home to an empty, unscrolled state and stops any spinner.
			if (vhome != null) {
				if (vplayer != null)
					vplayer.setVisibility(View.INVISIBLE);
				ifRefresh = -1;
				stopAnimate();
				vhome.setTotalh();
				vhome.setTopy(0);
				vhome.reDraw();
			}
			// About, feedback and function return straight to home. Settings and list go back one
			// step.
			if (curView == V_ABOUT || curView == V_FEEDBACK
					|| curView == V_FUNCTION)
				pressBack(0);
			else if (curView == V_SET || curView == V_LIST)
				pressBack(-1);
			break;
		}
		return true;
	}

	/**
	 * 移动到播放列表请求
	 */
	public void moveToPlayHome() {
		try {
			// Scrolls only while a song is playing and more than two lists exist.
			if (dm != null && vhome != null && dm.playIsPlay
					&& musicTotalListTemp != null
					&& musicTotalListTemp.size() > 2) {
				int index = 0;
				// If the playing list is not found, index ends equal to the list size and is used
				// as is.
				for (int m = musicTotalListTemp.size(); index < m; index++)
					if (musicTotalListTemp.get(index).path
							.equals(dm.playListPath))
						break;
				// 前两项直接回到顶部
				if (index < 2) {
					vhome.moveAnimation(0);
					return;
				}
				// Each pair of indices maps to one row height. For example, index 7 with
				// listBgImH=300 gives 900. It scrolls when 900 is above the current scroll or more
				// than 150 below it.
				int scrolled = -vhome.getTopy();
				index = index / 2 * vhome.listBgImH;
				if (index < scrolled) {
					vhome.moveAnimation(-index);
					return;
				} else if (index > scrolled + vhome.listBgImH / 2) {
					vhome.moveAnimation(-index);
					return;
				}
			}
		} catch (Exception e) {
			Logger.e("VRL moveToPlayList()" + e.toString());
		}
	}

	/**
	 * 移动到播放列表请求
	 */
	public void moveToPlayList() {
		// Runs only when the shown list is the one playing. The row lookup happens on a new
		// thread.
		if (vlist != null && dm != null && dm.nowPathList != null
				&& dm.playListPath != null
				&& dm.nowPathList.equals(dm.playListPath))
			new Thread(new Runnable() {
				@Override
				public void run() {
					int intLog = 1;
					try {
						if (dm.playMusicPath != null && dm.nowPathList != null) {
							HashMap<String, Integer> rowOfPath = dm
									.getMusicListDes(dm.nowPathList);
							// Lists of eight rows or fewer are left unscrolled.
							if (rowOfPath != null && rowOfPath.size() > 8) {
								intLog = 2;
								int temp0 = rowOfPath
										.containsKey(dm.playMusicPath) ? rowOfPath
										.get(dm.playMusicPath) : -1;
								if (temp0 >= 0 && temp0 < rowOfPath.size()) {
									intLog = 3;
									if (temp0 == 0)
										vlist.moveAnimation(0);
									else {
										int scrolled = -vlist.getTopy();
										// Example with rowHeight=153, viewH=1226, scrolled=0 and
										// row 20: 3060 > 1226 - 306, so it scrolls to -(3060 -
										// 918) = -2142, putting the row six rows down. A row above
										// the view lands one row from the top.
										temp0 = temp0 * rowHeight;
										if (temp0 < rowHeight + scrolled)
											vlist.moveAnimation(-temp0
													+ rowHeight);
										else if (temp0 > viewH + scrolled
												- rowHeight * 2)
											vlist.moveAnimation(-(temp0 - rowHeight * 6));
									}
								}
							}
						}
					} catch (Exception e) {
						Logger.e("VRL moveToPlayList() intLog= " + intLog
								+ " " + e.toString());
					}
				}
			}).start();
	}

	private void push(int key) {
		// Pushing an id already on the stack drops every entry above it. [HOME, SET, ABOUT] plus
		// SET gives [HOME, SET].
		int index = ltStack.indexOf(key);
		if (index >= 0) {
			// Removes from the top down to index + 1, so the shrinking list skips no entry.
			for (int t = ltStack.size() - 1; t > index; t--)
				pull(ltStack.get(t));
		} else
			ltStack.add(key);
	}

	private void pull(int key) {
		// Removes by value, the first matching entry, not by index.
		ltStack.remove(Integer.valueOf(key));
	}

	/** type=-1 视图过度或退出
	 *  type=0 退出到首页
	 *  type=1 强制退出到列表 */
	public void pressBack(int type) {
		if (curView == V_FEEDBACK && vfeedback != null)
			vfeedback.dismissInput();
		// With only home left, back sends the activity to the background instead of switching
		// views.
		if (ltStack.size() <= 1) {
			at.moveTaskToBack(true);
		} else {
			// Type 0 rebuilds the stack as [HOME, curView], drops settings (and about, when
			// leaving function), then slides back to home. That pull leaves [HOME].
			if (type == 0) {
				if (ltStack != null)
					ltStack.clear();
				ltStack.add(V_HOME);
				ltStack.add(curView);
				removeView(vset);
				vset = null;
				if(curView == V_FUNCTION) {
					removeView(vabout);
					vabout = null;
				}
				chgtoView(V_TO_R, ltStack.get(1), V_HOME);
			} else if (type == 1) {
				// Type 1 resets the stack to [HOME] and slides forward to the list, giving [HOME,
				// LIST].
				if (ltStack != null)
					ltStack.clear();
				ltStack.add(V_HOME);
				chgtoView(V_TO_L, curView, V_LIST);
			} else {
				// Default back slides from the top entry to the one below it. [HOME, SET, ABOUT]
				// becomes [HOME, SET].
				int v1 = ltStack.get(ltStack.size() - 1), v2 = ltStack
						.get(ltStack.size() - 2);
				chgtoView(V_TO_R, v1, v2);
			}
		}
	}
}
