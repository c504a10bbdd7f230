/*
 * Shows one playlist's songs and drives the per-song actions on them. Song rows arrive as one
 * string passed to update, split into rows on "@。" and into fields on "@#@": field 0 is the name,
 * 2 the full path, and 6 an optional favourite flag. A tap on a row asks the activity to play it
 * with sendIntent(9, path). A press held for 600 ms posts a handler message that opens the action
 * menu, whose choices are reported with sendIntent(10, ...) as "@#@"-joined fields led by a code:
 * 0 favourite, 1 copy, 2 move, 3 delete. The list, menu and picker share the chosen song through
 * the list's playInfo array and coordinate through the activity's popupState, actionListShown and
 * msgDelayed fields.
 */
package com.lantatix.musicB;

import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.media.MediaMetadataRetriever;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import hz.dodo.DSView;
import hz.dodo.HZDodo;
import hz.dodo.ImgMng;
import hz.dodo.Logger;
import hz.dodo.PaintUtil;
import hz.dodo.SDCard;

/**
 * Music-list screen: a title bar over a scrolling song list (VMListMusic) and a player strip
 * (VMusicPlayer). The long-press menu, copy/move target picker and rename editor are added and
 * removed as child views on demand, and their state is shared through the at.actionListShown and
 * at.popupState fields.
 */
public class VHomeMusicList extends RelativeLayout {

	/**
	 * Song list. It is built in the constructor and positioned in onLayout; the back gesture in
	 * onTouchEvent removes it.
	 */
	VMListMusic						vMListM;
	VMusicPlayer					vMListP;
	/**
	 * Action menu overlay. It is non-null only between addOperation and removeOperation, and
	 * handleMessage checks it for null to avoid opening a second menu.
	 */
	VMListMusicView					vMListMV;
	/**
	 * Copy/move target picker. It is created by addOperationCopyMove and set back to null on
	 * removal, so each opening starts with a fresh instance and touch = -5.
	 */
	VMListMusicViewCopyMove			vMListMVCM;

	MusicPlayerAt					at;
	/**
	 * Rename editor. It is created by addOperationRename and set to null by removeOperationRename.
	 */
	VSEdit							edit;
	ImgMng							im;
	Paint							paint;

	Bitmap							wallPaper;
	Bitmap							bm_return;
	Bitmap							bm_next, bm_play, bm_pause, bm_prev, bm_loop,
			bm_lrc, bm_love;
	Bitmap							bm;
	RectF							rectf;
	String							playInfo;
	String							playTime			= "";
	/**
	 * Folder of the favourites playlist. It is compared against a song's parent folder and against
	 * playInfo[0] to choose favourites-specific drawing and menu entries.
	 */
	String							lovePath;

	VHome							vhome;
	/**
	 * Playlist entries split on "#", filled by the move/copy checks in the menu and cleared in
	 * removeOperation.
	 */
	String[]						ListMusicStr;
	/**
	 * Picker targets with the song's current playlist removed. They are rebuilt on every picker
	 * draw and read back when a target is tapped.
	 */
	String[]						ListMusicStrTemp;
	/**
	 * Playlists other than a leading favourites entry. They are the intermediate step from which
	 * ListMusicStrTemp is built.
	 */
	String[]						ListMusicStrT;

	/**
	 * ttw is one twentieth of the width and tth one twelfth of the height; together they form the
	 * title hit box (4*ttw wide, tth high) and the text-width limits. w60 scales a 60 px margin
	 * from a 1080 px design, e.g. 1080 wide gives 60 and 720 wide gives 40.
	 */
	int								fw, fh;
	int								ttw, tth, w60;
	/**
	 * Row index under the finger, computed as (y + topy) / at.h150 by both the list and the
	 * picker.
	 */
	int								touchRow;
	/**
	 * Last down, move and up coordinates. The inner views without fields of their own write these
	 * shared fields, so only one gesture's values are held at a time.
	 */
	int								tdx, tdy, tmx, tmy, tux, tuy;
	/**
	 * touchTemp is -1 for an ordinary gesture and -2 when the down closed a menu, which makes the
	 * matching up return early. intTemp0 and intTemp1 are scratch counters shared by the title,
	 * list and picker drawing loops.
	 */
	int								touchTemp, intTemp0, intTemp1;
	String							tempStr;
	boolean							play, editSwitch;

	public VHomeMusicList(MusicPlayerAt ma, int w, int h, VHome vhome) {
		super(ma);
		// A ViewGroup skips onDraw unless this flag is cleared, and the title bar is painted in
		// onDraw.
		setWillNotDraw(false);
		setDrawingCacheEnabled(true);
		at = ma;
		this.fw = w;
		this.fh = h;
		this.vhome = vhome;
		ttw = w / 20;
		tth = h / 12;
		w60 = w * 60 / 1080;
		rectf = new RectF();
		im = ImgMng.getInstance(ma);
		paint = PaintUtil.paint;

		// The list gets 1369/1845 of the height and the player 325/1845; at h = 1845 that is 1369
		// and 325 px, which matches the bands onLayout gives them (151..1520 and 1520..1845).
		vMListM = new VMListMusic(ma, w, h * 1369 / 1845, this);
		vMListP = new VMusicPlayer(ma, w, h * 325 / 1845, vhome);
		addView(vMListP);

		// Favourites folder under the SD card root, the value held in lovePath.
		lovePath = SDCard.getSDCardRootPath(ma) + "/dodo/music" + "/我喜欢";

		bm_return = im.getBmId(R.drawable.b_return_n);
	}

	@Override
	protected void onDraw(Canvas cvs) {
		cvs.setDrawFilter(PaintUtil.pfd);
		cvs.drawColor(Color.WHITE);
		drawTitle(cvs);
	}

	public void drawTitle(Canvas cvs) {
		// Fills the title band from 0 to at.h150, draws its bottom divider and centres the return
		// icon vertically at x = at.w60.
		paint.setColor(DR.clr_area_bg_white_3);
		rectf.set(0, 0, fw, at.h150);
		cvs.drawRect(rectf, paint);
		paint.setColor(DR.clr_area_bg_white_line);
		cvs.drawLine(0, at.h150, fw, at.h150, paint);
		if (bm_return != null)
			cvs.drawBitmap(bm_return, at.w60, rectf.top
					+ (rectf.height() - bm_return.getHeight())
					* 0.5f, null);

		paint.setColor(Color.BLACK);
		paint.setTextSize(at.fontS_22);
		// The title is the last path segment of the current playlist. If it is wider than 11*ttw
		// it is cut to fit 10.5*ttw and given "..."; at 1080 px wide that is 594 px and 567 px.
		tempStr = at.playerListName.substring(at.playerListName
				.lastIndexOf("/") + 1);
		if (paint.measureText(tempStr) > ttw * 11)
			tempStr = tempStr.substring(0, paint.breakText(tempStr, true, ttw
					* 10.5f, null))
					+ "...";

		// DR.listName is read as pairs (path key, display name). The first key contained in the
		// playlist path replaces the title with its display name, which is not truncated.
		for (intTemp0 = 0; intTemp0 < DR.listName.length - 1; intTemp0 += 2) {
			if (at.playerListName.contains(DR.listName[intTemp0])) {
				tempStr = DR.listName[intTemp0 + 1];
				break;
			}
		}
		VHome.drawTextFringe(cvs, tempStr, fw / 2 - paint.measureText(tempStr)
				* 0.5f, tth/2+at.fontHH_22, paint);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		try {
			if (vMListP != null) {
				// Every touch on this screen restores the player's prev/next/play/pause icons to
				// their normal bitmaps, clearing any pressed look left on them.
				vMListP.bm_prev = im.getBmId(R.drawable.b_prev_n);
				vMListP.bm_next = im.getBmId(R.drawable.b_next_n);
				vMListP.bm_pause = im.getBmId(R.drawable.b_pause_n);
				vMListP.bm_play = im.getBmId(R.drawable.b_play_n);
			}
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				tdx = (int) event.getX();
				tdy = (int) event.getY();
				// The return icon shows as pressed only while no delete prompt (popupState 3) is
				// open and the down lands in the top-left box tth high and 4*ttw wide.
				if (at.popupState != 3) {
					if (tdy < tth && tdx < ttw * 4) {
						bm_return = im.getBmId(R.drawable.b_return_s);
					}
				}
				touchTemp = -1;
				// A down while the menu is shown only closes the picker and the menu. touchTemp -2
				// makes the following up return without acting.
				if (at.actionListShown) {
					touchTemp = -2;
					removeOperationCopyMove();
					removeOperation();
					return true;
				}
				break;
			case MotionEvent.ACTION_UP:
				tux = (int) event.getX();
				tuy = (int) event.getY();
				// The icon goes back to normal on every up, whether or not it leads to a back
				// action.
				bm_return = im.getBmId(R.drawable.b_return_n);
				if (touchTemp == -1) {
					at.msgDelayed = false;
				}
				if (touchTemp == -2) {
					at.msgDelayed = false;
					return true;
				}
				// Going back needs no delete prompt, curview 2 and an up inside the same top-left
				// box. It detaches the list and asks the activity to switch to the home view.
				if (at.popupState != 3)
					if (at.curview == 2) {
						if (tuy < tth && tux < ttw * 4) {
							removeView(vMListM);
							at.chgVHome();
						}
					}
				break;
			case MotionEvent.ACTION_MOVE:
				tmx = (int) event.getX();
				tmy = (int) event.getY();
				break;
			default:
				break;
			}
			// Every handled event repaints this view and the list. Exceptions are logged and the
			// event is still consumed.
			reDraw();
		} catch (Exception e) {
			Logger.e("VHomeMusicList::onTouchEvent()=" + e.toString());
		}
		return true;
	}

	/**
	 * Closes picker, editor and menu in that order and then repaints. Each removal resets
	 * popupState to -1, and removeOperation also clears actionListShown.
	 */
	public void removeUpdateFileName() {
		removeOperationCopyMove();
		removeOperationRename();
		removeOperation();
		editSwitch = false;
		if (vMListP != null)
			vMListP.postInvalidate();
		postInvalidate();
	}

	/**
	 * 更新歌曲列表
	 */
	protected void update(String obj) {
		// Takes focus so key events reach this screen, then hands the raw row string to the list.
		// A parse failure is logged and the repaint is still posted.
		try {
			setFocusable(true);
			setFocusableInTouchMode(true);
			requestFocus();
			vMListM.update(obj);
		} catch (Exception e) {
			Logger.e("VHomeMusicList::update()=" + e.toString());
		}
		postInvalidate();
	}

	/**
	 * The children are positioned by hand from the full size fw/fh, not from the measured sizes.
	 * The menu overlay covers the whole view only while actionListShown is set.
	 */
	@Override
	protected void onLayout(boolean changed, int left, int top, int right,
			int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		if (vMListM != null) {
			// At fh = 1845 the list spans y 151..1520 and the player 1520..1845, leaving the top
			// 151 px for the title.
			vMListM.layout(0, fh * 151 / 1845, fw, fh * 1520 / 1845);
		}
		if (vMListP != null) {
			vMListP.layout(0, fh * 1520 / 1845, fw, fh);
		}
		if (at.actionListShown && vMListMV != null) {
			vMListMV.layout(0, 0, fw, fh);
		}

		if (vMListMVCM != null) {
			// The picker is centred: x from 83/1080 to 997/1080 of the width (914/1080 wide, as it
			// is constructed) and y fh/2 ± 2.5*h150, i.e. five rows, matching its constructed
			// height at.h150*5.
			vMListMVCM.layout(fw * 83 / 1080, (int) (fh / 2 - at.h150 * 2.5f),
					fw * 997 / 1080, (int) (fh / 2 + at.h150 * 2.5f));
		}
		if (edit != null) {
			// The editor occupies y 300..860 of 1845, i.e. 560/1845 of the height, the size given
			// to VSEdit in addOperationRename.
			edit.layout(fw * 83 / 1080, fh * 300 / 1845, fw * 997 / 1080,
					fh * 860 / 1845);
		}
	}

	public void addOperation() {
		// The flag is set before the view is added so that onLayout gives the menu the full screen
		// when it is laid out.
		at.actionListShown = true;
		if (vMListMV == null) {
			vMListMV = new VMListMusicView(at, fw, fh, vMListM);
		}
		addView(vMListMV);
	}

	public void removeOperation() {
		// Resets the menu to its action-list state, drops the cached playlist split and details,
		// and destroys the view so the next long press builds a new menu.
		at.actionListShown = false;
		at.popupState = -1;
		ListMusicStr = null;
		if (vMListMV != null && vMListMV.details != null) {
			vMListMV.details = null;
		}
		if (vMListMV != null) {
			removeView(vMListMV);
			vMListMV = null;
		}
	}

	public void addOperationCopyMove() {
		// Callers set popupState to 1 (copy) or 2 (move) before this; the picker reads it when a
		// target is tapped.
		if (vMListMVCM == null) {
			vMListMVCM = new VMListMusicViewCopyMove(at, fw * 914 / 1080,
					at.h150 * 5, vMListM);
		}
		addView(vMListMVCM);
	}

	public void removeOperationCopyMove() {
		at.popupState = -1;
		if (vMListMVCM != null) {
			removeView(vMListMVCM);
			vMListMVCM = null;
		}
	}

	public void addOperationRename() {
		// Callers set at.updateFileName first. The editor's input is shown with this view as
		// anchor and given focus so typing goes straight to it.
		if (edit == null) {
			edit = new VSEdit(at, fw * 914 / 1080, fh * 560 / 1845);
		}
		addView(edit);
		edit.dedit.showInput(this);
		edit.dedit.setFocusable(true);
		edit.dedit.setFocusableInTouchMode(true);
		edit.dedit.requestFocus();
	}

	public void removeOperationRename() {
		at.popupState = -1;
		if (edit != null) {
			removeView(edit);
			edit = null;
		}
	}

	@Override
	protected boolean drawChild(Canvas canvas, View child, long drawingTime) {
		return super.drawChild(canvas, child, drawingTime);
	}

	/**
	 * Only the "week" id is handled; options 1, 2 and 3 (left, right, back) are just logged.
	 */
	public void onClick(String id, int options) {
		if ("week".equals(id)) {
			switch (options) {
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
		// Repaints both this view and the list, because row highlights live in the list's own
		// canvas.
		postInvalidate();
		if (vMListM != null) {
			vMListM.postInvalidate();
		}
	}

	public void destroy() {
		try {
			// Releases the drawing cache enabled in the constructor, then the editor's. When no
			// editor exists the resulting exception is caught and logged.
			destroyDrawingCache();
			edit.destory();
		} catch (Exception e) {
			Logger.e("VHomeMusicList::destory()=" + e.toString());
		}
	}

	/**
	 * Scrolling song list built on DSView, which supplies topy, totalh, bmoved, touch_event and
	 * draw_scroller. Rows are at.h150 tall. The class is its own Handler.Callback, so the delayed
	 * long-press message comes back to handleMessage.
	 */
	class VMListMusic extends DSView implements Handler.Callback {

		public VMListMusic(MusicPlayerAt ma, int w, int h,
				VHomeMusicList vhome) {
			super(ma, w, h);
			setDrawingCacheEnabled(true);
			at = ma;
			this.vhome = vhome;
			fw = w;
			fh = h;
			paint = PaintUtil.paint;
			rectfPrompt = new RectF();
			tth = 0;
			ttth = fh / 12;
			// -1 in listSub, listInfo and at.listInfo1 means no row is selected yet; at.listInfo1
			// later holds the last row sent for playback.
			listSub = -1;
			listInfo = -1;
			at.listInfo1 = -1;
			vBrim = w / 22;
			vtw = w / 2;
			// vth is a vertical drift threshold unit: moving more than 0.3*vth during a press
			// clears the row highlight.
			vth = (int) (h / 2.27f);
			playInfo = new String[5];
			// The handler is built with this class as callback, so messages posted by touchDown
			// are delivered to handleMessage.
			handler = new Handler(this);
			rectfInfo = new RectF();
			wallPaper = vhome.im.getWallPaper(fw, fh);
		}

		public void destory() {
			destroyDrawingCache();
		}

		/**
		 * musiclistPress holds the pressed row index for highlighting; -10 means none.
		 */
		int				listSub		= -2, drawRow;
		int				vBrim, vtw, vth;
		int				musiclistPress	= -10;
		int				fw, fh, ttth;
		int				listInfo, keyCondition, touchTemp;
		RectF			rectfInfo;
		float			heartWidth;
		Bitmap			bm;
		MusicPlayerAt	at;
		VHomeMusicList	vhome;
		ShapeDrawable	leftDrawable, rightDrawable;
		Message			msg;
		Handler			handler;
		Paint			paint;
		String[]		ListMusicInfoStr;
		/**
		 * Song slots shared with the menu and picker: [0] playlist path, [1] song path, [2]
		 * copy/move target, [4] raw string of the last tapped row.
		 */
		String[]		playInfo;
		RectF			rectfPrompt;
		String			songName, songPath, loveFlag, drawNum;

		/**
		 * Digit bitmaps indexed by value 0-9, used to draw row numbers.
		 */
		final int[]		bm_number	= new int[] { R.drawable.bb_n_0,
				R.drawable.bb_n_1, R.drawable.bb_n_2, R.drawable.bb_n_3,
				R.drawable.bb_n_4, R.drawable.bb_n_5, R.drawable.bb_n_6,
				R.drawable.bb_n_7, R.drawable.bb_n_8, R.drawable.bb_n_9, };

		@Override
		protected void onDraw(Canvas cvs) {
			try {
				cvs.setDrawFilter(PaintUtil.pfd);
				// Nothing is drawn unless the first row has more than three "@#@" fields.
				// nowplayName becomes the folder name of that row's path, e.g.
				// ".../music/Rock/a.mp3" gives ".../music/Rock" and then "Rock".
				if (ListMusicInfoStr != null && ListMusicInfoStr.length > 0) {
					if (ListMusicInfoStr[0].split("@#@").length > 3) {
						nowplayName = ListMusicInfoStr[0].split("@#@")[2];
						nowplayName = nowplayName.substring(0,
								nowplayName.lastIndexOf("/"));
						nowplayName = nowplayName.substring(nowplayName
								.lastIndexOf("/") + 1);
						drawMusicListInfo(cvs);
						paint.setColor(DR.clr_scroll);
						draw_scroller(cvs, paint);
					}
				}
			} catch (Exception e) {
				Logger.e("VMListMusic::onDraw() " + e.toString());
			}
		}

		private void drawMusicListInfo(Canvas cvs) {
			try {
				if (ListMusicInfoStr != null && ListMusicInfoStr.length > 0) {
					for (drawRow = 0, intTemp0 = ListMusicInfoStr.length; drawRow < intTemp0; drawRow++) {
						// Only visible rows are drawn. With h150 = 150, topy = 600 and fh = 1369,
						// rows at y < 450 are skipped (rows 0-2) and the loop stops once y > 1969,
						// so rows 3..13 are painted.
						intTemp1 = drawRow * at.h150;
						if (intTemp1 < topy - at.h150)
							continue;
						if (intTemp1 > topy + fh)
							break;

						// Field 6 is the favourite flag; rows with fewer than seven fields default
						// to "1", which shows no heart.
						songName = ListMusicInfoStr[drawRow].split("@#@")[0];
						songPath = ListMusicInfoStr[drawRow].split("@#@")[2];
						loveFlag = ListMusicInfoStr[drawRow].split("@#@").length >= 7 ? ListMusicInfoStr[drawRow]
								.split("@#@")[6] : "1";
						// While the delete prompt is up, neither the press highlight nor the row
						// dividers are drawn.
						if (at.popupState != 3) {
							if (musiclistPress == drawRow) {
								paint.setColor(DR.clr_area_bg_touch_down_1);
								rectf.set(0, drawRow * at.h150 + 1, fw,
										(drawRow + 1) * at.h150);
								cvs.drawRect(rectf, paint);
							}
						}

						if (at.popupState != 3) {
							paint.setColor(DR.clr_area_bg_white_line);
							cvs.drawLine(w60, intTemp1 + (float) at.h150, fw
									- w60, intTemp1 + (float) at.h150, paint);
						}

						paint.setColor(DR.clr_text_5);
						paint.setTextSize(PaintUtil.fontS_3);
						// The playing song is coloured when its folder equals at.nowplayName and
						// its name, without the extension when it has one, equals at.nowplay; e.g.
						// "a.mp3" in the playing folder matches nowplay "a".
						if (at.nowplayName != null
								&& at.nowplayName
										.equals(songPath.substring(0,
												songPath.lastIndexOf("/")))) {
							if (songName.contains(".")
									&& songName.substring(0,
											songName.lastIndexOf("."))
											.equals(at.nowplay)) {
								paint.setColor(DR.clr_text_7);
							} else if (songName.equals(at.nowplay)) {
								paint.setColor(DR.clr_text_7);
							}
						}
						// The format is cut before measuring. Names wider than 11*ttw are trimmed
						// to 10.5*ttw plus "...", the same rule as the title.
						songName = at.FileFormatCut(songName);
						if (paint.measureText(songName) > ttw * 11) {
							songName = songName.substring(
									0,
									paint.breakText(songName, true,
											ttw * 10.5f, null))
									+ "...";
						}
						cvs.drawText(songName, at.w60 * 3.5f, intTemp1 + at.h150
								/ 2 + PaintUtil.fontHH_3,
								paint);

						// A heart marks rows flagged "0" unless the file already sits in the
						// favourites folder. Its height is bitmap height minus 0.1*h150 (e.g. 60 -
						// 15 = 45), its width follows the bitmap's aspect ratio, and it is centred
						// at 11/12 of vw.
						if (!songPath.substring(0, songPath.lastIndexOf("/"))
								.equals(lovePath) && loveFlag.equals("0")) {
							bm = im.getBmId(R.drawable.b_love_s);
							if (bm != null) {
								rectf.top = drawRow * at.h150 + at.h150 * 0.55f
										- bm.getHeight()
										* 0.5f;
								rectf.bottom = (drawRow + 1) * at.h150 - at.h150
										* 0.55f + bm.getHeight()
										* 0.5f;
								heartWidth = rectf.height() * bm.getWidth()
										/ bm.getHeight();
								rectf.right = vw * 11 / 12 + heartWidth
										* 0.5f;
								rectf.left = vw * 11 / 12 - heartWidth
										* 0.5f;

								cvs.drawBitmap(bm, null, rectf, null);
							}
						}

						// Numbers are 1-based and built from digit bitmaps: one for rows 1-9, two
						// or three side by side for 10-999, each shifted by the previous bitmap's
						// width; row index 41 draws "4" then "2". Numbers of four or more digits
						// are not drawn.
						try {
							if (drawRow + 1 < 10) {
								bm = im.getBmId(bm_number[drawRow + 1]);
								if (bm != null)
									cvs.drawBitmap(
											bm,
											at.w60,
											drawRow
													* at.h150
													+ at.h150
													* 0.5f
													- bm.getHeight()
													* 0.5f,
											null);
							} else {
								drawNum = "" + (drawRow + 1);
								if (drawNum.length() == 2) {
									bm = im.getBmId(bm_number[Integer
											.parseInt(drawNum.substring(0, 1))]);
									if (bm != null)
										cvs.drawBitmap(
												bm,
												at.w60,
												drawRow
														* at.h150
														+ at.h150
														* 0.5f
														- bm.getHeight()
														* 0.5f,
												null);
									bm = im.getBmId(bm_number[Integer
											.parseInt(drawNum.substring(1, 2))]);
									if (bm != null)
										cvs.drawBitmap(
												bm,
												at.w60 + bm.getWidth(),
												drawRow
														* at.h150
														+ at.h150
														* 0.5f
														- bm.getHeight()
														* 0.5f,
												null);
								} else if (drawNum.length() == 3) {
									bm = im.getBmId(bm_number[Integer
											.parseInt(drawNum.substring(0, 1))]);
									if (bm != null)
										cvs.drawBitmap(
												bm,
												at.w60,
												drawRow
														* at.h150
														+ at.h150
														* 0.5f
														- bm.getHeight()
														* 0.5f,
												null);
									bm = im.getBmId(bm_number[Integer
											.parseInt(drawNum.substring(1, 2))]);
									if (bm != null)
										cvs.drawBitmap(
												bm,
												at.w60 + bm.getWidth(),
												drawRow
														* at.h150
														+ at.h150
														* 0.5f
														- bm.getHeight()
														* 0.5f,
												null);
									bm = im.getBmId(bm_number[Integer
											.parseInt(drawNum.substring(2, 3))]);
									if (bm != null)
										cvs.drawBitmap(
												bm,
												at.w60 + bm.getWidth()
														* 2,
												drawRow
														* at.h150
														+ at.h150
														* 0.5f
														- bm.getHeight()
														* 0.5f,
												null);
								}
							}
						} catch (Exception e) {
							Logger.e("VHomeMusicList drawMusicListInfo() bm_number drawRow="
									+ drawRow + "  " + e.toString());
						}
					}
					// totalh (rows * h150, e.g. 20 rows * 150 = 3000) is set after drawing and is
					// what the scroller uses.
					totalh = ListMusicInfoStr.length * at.h150;
				}
			} catch (Exception e) {
				Logger.e("VHomeMusicList drawMusicListInfo()  " + e.toString());
			}
		}

		@Override
		public boolean onTouchEvent(MotionEvent event) {
			// The list does not scroll while the delete prompt is open.
			if (at.popupState != 3)
				super.touch_event(event);
			if (vMListP != null) {
				vMListP.bm_prev = im.getBmId(R.drawable.b_prev_n);
				vMListP.bm_next = im.getBmId(R.drawable.b_next_n);
				vMListP.bm_pause = im.getBmId(R.drawable.b_pause_n);
				vMListP.bm_play = im.getBmId(R.drawable.b_play_n);
			}

			// When DSView flags the gesture as moved, it counts as a scroll: highlight and
			// selection are cleared and no tap or long press is handled.
			if (bmoved) {
				listSub = -1;
				listInfo = -1;
				keyCondition = -1;
				musiclistPress = -10;
				postInvalidate();
			} else {
				int logStage = 0;
				try {
					switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN:
						tdx = (int) event.getX();
						tdy = (int) event.getY();
						logStage = 1;
						touchTemp = -1;
						// A down while the menu shows only closes it. touchTemp -2 makes the
						// matching up return early, so the same gesture does not also play a song.
						if (at.popupState != 3) {
							if (at.actionListShown) {
								touchTemp = -2;
								removeOperation();
								return true;
							}
							logStage = 11;
							touchDown();
						}
						break;
					case MotionEvent.ACTION_UP:
						tux = (int) event.getX();
						tuy = (int) event.getY();
						logStage = 3;
						// Removing message 0 on release is what makes a press shorter than 600 ms
						// a tap rather than a menu opening.
						handler.removeMessages(0);
						if (touchTemp == -1) {
							at.msgDelayed = false;
						}
						if (touchTemp == -2) {
							at.msgDelayed = false;
							return true;
						}
						if (at.curview == 2) {
							logStage = 31;
							// Up position plus scroll gives the row, e.g. tuy 320 + topy 600 =
							// 920, / 150 = row 6. A row past the end returns with no action.
							touchRow = (int) ((tuy + topy) / at.h150);

							if (ListMusicInfoStr != null
									&& touchRow >= ListMusicInfoStr.length) {
								touchRow = -1;
								return true;
							}
							logStage = 32;
							// Taps must avoid a side margin of 2/3 of vBrim; at 1080 wide vBrim is
							// 49, so x must lie between 32 and 1048.
							if (tux > vBrim * 2 / 3
									&& tux < fw - vBrim * 2 / 3) {
								logStage = 33;
								// The song is sent for playback unless it is the row already sent
								// and at.playPause is true. This keeps a tap on the playing row
								// from restarting it.
								if ((at.listInfo1 != touchRow || !at.playPause)
										&& ListMusicInfoStr != null
										&& touchRow >= 0
										&& touchRow < ListMusicInfoStr.length) {
									logStage = 34;
									at.listInfo1 = touchRow;
									playInfo[4] = ListMusicInfoStr[touchRow];
									String[] str = ListMusicInfoStr[touchRow]
											.split("@#@");
									if (str.length >= 3) {
										at.sendIntent(9, str[2]);
									}
								}
							}
						}
						listSub = -1;
						listInfo = -1;
						musiclistPress = -10;
						at.msgDelayed = false;
						postInvalidate();
						break;
					case MotionEvent.ACTION_MOVE:
						tmx = (int) event.getX();
						tmy = (int) event.getY();
						logStage = 2;
						if (at.popupState != 3) {
							// Vertical drift beyond 0.3*vth drops the press highlight even before
							// the scroll threshold is reached.
							if (musiclistPress != -1) {
								if (Math.abs(tmy - tdy) > vth * 0.3f)
									musiclistPress = -10;
							}
						}
						// Moving past HZDodo.sill on either axis cancels the pending long press
						// and the selection.
						if (Math.abs(tmx - tdx) > HZDodo.sill
								|| Math.abs(tmy - tdy) > HZDodo.sill) {
							at.msgDelayed = false;
							handler.removeMessages(0);
							listSub = -1;
							listInfo = -1;
							keyCondition = -1;
						}
						break;
					}
				} catch (Exception e) {
					Logger.e("VMListMusic onTouchEvent() logStage = " + logStage + "  "
							+ e.toString());
				}
				postInvalidate();
			}
			return true;
		}

		private void touchDown() {
			if (at.curview == 2) {
				// The row comes from the down position plus scroll. The highlight and
				// playInfo[0..1] are set before the long press fires, so the menu finds the song
				// already recorded.
				touchRow = (int) ((tdy + topy) / at.h150);

				if (ListMusicInfoStr != null
						&& touchRow > ListMusicInfoStr.length - 1)
					return;
				if (ListMusicInfoStr != null && touchRow >= 0
						&& touchRow < ListMusicInfoStr.length) {
					if (tdx > vBrim * 2 / 3 && tdx < fw - vBrim * 2 / 3) {
						String[] str = ListMusicInfoStr[touchRow].split("@#@");
						musiclistPress = touchRow;
						playInfo[0] = at.playerListName;
						if (str.length >= 3) {
							playInfo[1] = str[2];
						}
						// Message 0 fires after 600 ms unless an up or a large move removes it
						// first.
						msg = new Message();
						msg.what = 0;
						if (handler != null) {
							// 长按弹出操作菜单
							handler.sendMessageDelayed(msg, 600);
						}
					}
				}
			}
			postInvalidate();
		}

		public void update(String obj) {
			if (obj == null) {
				postInvalidate();
			} else {
				try {
					setFocusable(true);
					setFocusableInTouchMode(true);
					requestFocus();
					// A string without any "@。" separator leaves the list empty; null only
					// repaints the current rows.
					if (obj.contains("@。")) {
						ListMusicInfoStr = obj.split("@。");
					} else {
						ListMusicInfoStr = null;
					}
				} catch (Exception e) {
					Logger.e("VMListMusic::update=" + e.toString());
				}
				postInvalidate();
			}
		}

		@Override
		public boolean handleMessage(Message msg) {
			try {
				// The check keeps a second menu from being added while one exists. touchTemp -2
				// makes the later up return early, so releasing the finger after the menu opens
				// does not also play the row.
				if (vMListMV == null) {
					at.vibrate();
					switch (msg.what) {
					case 0:
						musiclistPress = -10;
						touchTemp = -2;
						at.msgDelayed = true;
						at.actionListShown = true;
						addOperation();
						postInvalidate();
						break;
					}
				}
			} catch (Exception e) {
				Logger.e("VMListMusic hand message=" + e.toString());
			}
			return true;
		}

		/**
		 * Folder name of the first row's song, refreshed on every draw.
		 */
		String	nowplayName	= "";
	}

	/**
	 * Full-screen action menu for one song. at.popupState selects what is drawn and
	 * handled: -1 is the action list, 1 and 2 are copy/move (the picker draws), 3 is the delete
	 * confirmation, 9 is rename, and 10 is details.
	 */
	class VMListMusicView extends DSView {

		protected VMListMusicView(MusicPlayerAt ma, int w, int h,
				VMListMusic vhomeM) {
			super(ma, w, h);
			this.vhomeM = vhomeM;
			rectfPrompt_1 = new RectF();
			// -1 means neither prompt button is pressed; 1 is the left (cancel) half and 2 the
			// right (confirm) half.
			musiclistPress = -1;
		}

		/**
		 * Index of the pressed menu entry; -5 means none.
		 */
		int					touch		= -5;
		/**
		 * actionListLove drops the first entry for the favourites playlist, so its indexes are one
		 * lower; ACTION_UP adds one back so both lists map to the same action codes.
		 */
		final String[]		actionList	= new String[] { "添至我喜欢", "移动", "复制",
				"删除", "重命名", "详情" },
				actionListLove = new String[] { "移动", "复制", "删除", "重命名",
						"详情" };
		final String[]		popupIcon	= new String[] { "b_popup_love.png",
				"b_popup_copy.png", "b_popup_move.png", "b_popup_delete.png" };
		VMListMusic			vhomeM;
		ShapeDrawable		drawable_1;
		ShapeDrawable		leftDrawable, rightDrawable;
		/**
		 * Six lines filled by the details thread; the box shows no lines while this is null.
		 */
		String[]			details;
		float				ii;
		RectF				rectfPrompt_1;
		int					musiclistPress, tempI_V1;
		float				tempF_V;
		String				tempStr;

		@Override
		protected void onDraw(Canvas cvs) {
			try {
				cvs.setDrawFilter(PaintUtil.pfd);
				// The whole screen is dimmed first. States 1, 2 and 9 draw nothing more, because
				// the picker or the editor draws on top.
				cvs.drawColor(DR.clr_area_bg_set_black_40);
				if (at.popupState == 1
						|| at.popupState == 2
						|| at.popupState == 9) {
				} else if (at.popupState == 3) {
					// 删除提示弹出框
					rectfPrompt_1.set(vhome.fw * 83 / 1080, at.fh / 2 - at.h150
							* 3 + topy, vhome.fw * 997 / 1080, at.fh / 2
							+ at.h150 + topy);
					paint.setColor(Color.WHITE);
					cvs.drawRoundRect(rectfPrompt_1, at.radian20, at.radian20,
							paint);
					paint.setTextSize(PaintUtil.fontS_3);
					paint.setColor(Color.BLACK);
					VHome.drawTextFringe(cvs, "删除提示", rectfPrompt_1.left
							+ rectfPrompt_1.width() / 2 - paint.measureText("删除提示")/2,
							rectfPrompt_1.top + at.h150 / 2 + PaintUtil.fontHH_3, paint);
					// deleteName is shortened in place to 90% of the box width when too wide, so
					// the cut persists for later draws.
					if (paint.measureText(at.deleteName) > rectfPrompt_1
							.width()) {
						at.deleteName = at.deleteName.substring(0, paint
								.breakText(at.deleteName, true,
										rectfPrompt_1.width() * 0.9f, null));
					}

					// RoundRectShape takes radius pairs for top-left, top-right, bottom-right and
					// bottom-left, so the left highlight rounds only the bottom-left corner and
					// the right one only the bottom-right, matching the box corners.
					if (musiclistPress == 1) {
						if (leftDrawable == null) {
							leftDrawable = new ShapeDrawable(
									new RoundRectShape(
											new float[] { 0, 0, 0, 0, 0, 0,
													at.radian20, at.radian20 },
											null, null));
						}
						leftDrawable.setBounds((int) rectfPrompt_1.left,
								(int) (rectfPrompt_1.bottom - at.h150),
								(int) (rectfPrompt_1.left + rectfPrompt_1
										.width() * 0.5f),
								(int) (rectfPrompt_1.bottom));
						leftDrawable.getPaint().setColor(
								DR.clr_area_bg_touch_down_1);
						leftDrawable.draw(cvs);
					} else if (musiclistPress == 2) {
						if (rightDrawable == null) {
							rightDrawable = new ShapeDrawable(
									new RoundRectShape(
											new float[] { 0, 0, 0, 0,
													at.radian20, at.radian20,
													0, 0 }, null, null));
						}
						rightDrawable
								.setBounds(
										(int) (rectfPrompt_1.left + rectfPrompt_1
												.width() * 0.5f),
										(int) (rectfPrompt_1.bottom - at.h150),
										(int) rectfPrompt_1.right,
										(int) rectfPrompt_1.bottom);
						rightDrawable.getPaint().setColor(
								DR.clr_area_bg_touch_down_1);
						rightDrawable.draw(cvs);
					}

					paint.setColor(DR.clr_area_bg_white_line);
					cvs.drawLine(rectfPrompt_1.left, rectfPrompt_1.top + at.h150,
							rectfPrompt_1.right, rectfPrompt_1.top + at.h150,
							paint);
					// 分割上部与下部
					cvs.drawLine(rectfPrompt_1.left, rectfPrompt_1.bottom - at.h150,
							rectfPrompt_1.right, rectfPrompt_1.bottom - at.h150,
							paint);
					// 确定，取消之分割线
					cvs.drawLine(rectfPrompt_1.left + rectfPrompt_1.width()
							* 0.5f, rectfPrompt_1.bottom - at.h150, rectfPrompt_1.left
							+ rectfPrompt_1.width() * 0.5f,
							rectfPrompt_1.bottom, paint);

					paint.setColor(DR.clr_text_6);
					// Cancel is centred in the left quarter and confirm, in bold, in the right
					// quarter of the button row.
					VHome.drawTextFringe(cvs, "取消",
							rectfPrompt_1.left
									+ rectfPrompt_1.width() * 0.25f
									- paint.measureText("确定") * 0.5f,
							rectfPrompt_1.bottom - at.h150 / 2
									+ PaintUtil.fontHH_3, paint);
					paint.setColor(DR.clr_text_7);
					paint.setFakeBoldText(true);
					VHome.drawTextFringe(cvs, "确定",
							rectfPrompt_1.right - rectfPrompt_1.width() * 0.25f - paint.measureText("确定") * 0.5f,
							rectfPrompt_1.bottom - at.h150 / 2
									+ PaintUtil.fontHH_3, paint);
					paint.setFakeBoldText(false);
					paint.setColor(Color.BLACK);
					paint.setTextSize(PaintUtil.fontS_4);
					// ttw*10 is half the width, so the prompt is centred horizontally, at the
					// vertical middle (2.5/5) of the box.
					VHome.drawTextFringe(cvs, at.deleteName, ttw * 10 - paint.measureText(at.deleteName) * 0.5f,
							rectfPrompt_1.top + rectfPrompt_1.height() * 2.5f
							/ 5f, paint);
				} else if (at.popupState == 10) {
					// 详细信息弹出框
					rectfPrompt_1.set(at.fw * 83 / 1080, at.fh / 2 - at.h150
							* 3.5f, at.fw * 997 / 1080, at.fh / 2 + at.h150
							* 3.5f);
					paint.setColor(DR.clr_area_bg_white_2);
					cvs.drawRoundRect(rectfPrompt_1, at.radian30, at.radian30,
							paint);

					paint.setColor(DR.clr_text_5);
					paint.setTextSize(PaintUtil.fontS_3);
					tempStr = "详情";
					cvs.drawText(tempStr, (at.fw - paint.measureText(tempStr))
							* 0.5f, rectfPrompt_1.top+at.h150
							* 0.5f + PaintUtil.fontHH_3, paint);
					paint.setTextSize(PaintUtil.fontS_4);
					for (tempF_V = 0; details != null
							&& tempF_V < details.length; tempF_V++) {
						paint.setColor(DR.clr_area_bg_white_line);
						cvs.drawLine(rectfPrompt_1.left, rectfPrompt_1.top
								+ (tempF_V + 1) * at.h150 + topy,
								rectfPrompt_1.right, rectfPrompt_1.top
										+ (tempF_V + 1) * at.h150 + topy, paint);

						paint.setColor(DR.clr_text_5);
						tempStr = details[(int) tempF_V];
						if (paint.measureText(tempStr) > (rectfPrompt_1.width() - (at.w60 * 2))) {
							tempStr = tempStr.substring(
									0,
									paint.breakText(tempStr, true, rectfPrompt_1.width() - at.w60 * 2.2f,
											null))
									+ "...";
						}
						cvs.drawText(tempStr, rectfPrompt_1.left + at.w60, rectfPrompt_1.top
										+ (tempF_V + 1.5f) * at.h150 + topy
										+ PaintUtil.fontHH_4, paint);
					}
				} else if (vhomeM.playInfo[0].equals(lovePath)) {
					rectfPrompt_1.set(at.fw * 83 / 1080, at.fh / 2 - at.h150
							* 3f, at.fw * 997 / 1080, at.fh / 2 + at.h150 * 3f);
					paint.setColor(DR.clr_area_bg_white_2);
					cvs.drawRoundRect(rectfPrompt_1, at.radian30, at.radian30,
							paint);

					paint.setColor(DR.clr_text_5);
					paint.setTextSize(PaintUtil.fontS_3);
					tempStr = "请选择";
					cvs.drawText(tempStr, (at.fw - paint.measureText(tempStr)) * 0.5f,
							rectfPrompt_1.top + at.h150 * 0.5f
									+ PaintUtil.fontHH_3, paint);
					paint.setTextSize(PaintUtil.fontS_4);
					for (tempF_V = 0; tempF_V < actionListLove.length; tempF_V++) {
						if (touch == tempF_V) {
							// Index 4 is the last row here, so its highlight rounds the bottom
							// corners to match the box.
							if (touch == 4) {
								// 在点击最后一項是必须全圆角化
								if (drawable_1 == null) {
									drawable_1 = new ShapeDrawable(
											new RoundRectShape(
													new float[] { 0, 0, 0, 0,
															at.radian30,
															at.radian30,
															at.radian30,
															at.radian30 }, null,
													null));
								}
								drawable_1
										.setBounds(
												(int) rectfPrompt_1.left,
												(int) (rectfPrompt_1.top + (tempF_V + 1) * at.h150 + topy),
												(int) rectfPrompt_1.right,
												(int) (rectfPrompt_1.top + (tempF_V + 2) * at.h150 + topy));
								drawable_1.getPaint().setColor(
										DR.clr_area_bg_touch_down_1);
								drawable_1.draw(cvs);
							} else {
								paint.setColor(DR.clr_area_bg_touch_down_1);
								rectf.set(rectfPrompt_1.left,
										rectfPrompt_1.top
												+ (tempF_V + 1) * at.h150
												+ topy, rectfPrompt_1.right,
										rectfPrompt_1.top + (tempF_V + 2) * at.h150
												+ topy);
								cvs.drawRect(rectf, paint);
							}
						}

						paint.setColor(DR.clr_area_bg_white_line);
						cvs.drawLine(rectfPrompt_1.left, rectfPrompt_1.top
								+ (tempF_V + 1) * at.h150 + topy - 1,
								rectfPrompt_1.right, rectfPrompt_1.top
										+ (tempF_V + 1) * at.h150 + topy,
								paint);

						paint.setColor(DR.clr_text_5);
						cvs.drawText(actionListLove[(int) tempF_V],
								rectfPrompt_1.left + at.w60, rectfPrompt_1.top
										+ (tempF_V + 1.5f) * at.h150 + topy
										+ PaintUtil.fontHH_4, paint);
					}
				} else {
					// Other playlists get seven rows: a title and six actions, with index 5 the
					// last row.
					rectfPrompt_1.set(at.fw * 83 / 1080, at.fh / 2 - at.h150
							* 3.5f, at.fw * 997 / 1080, at.fh / 2 + at.h150
							* 3.5f);
					paint.setColor(DR.clr_area_bg_white_2);
					cvs.drawRoundRect(rectfPrompt_1, at.radian30, at.radian30,
							paint);

					paint.setColor(DR.clr_text_5);
					paint.setTextSize(PaintUtil.fontS_3);
					tempStr = "请选择";
					cvs.drawText(tempStr, (at.fw - paint.measureText(tempStr)) * 0.5f,
							rectfPrompt_1.top + at.h150 * 0.5f
									+ PaintUtil.fontHH_3, paint);
					paint.setTextSize(PaintUtil.fontS_4);
					for (tempF_V = 0; tempF_V < actionList.length; tempF_V++) {
						if (touch == tempF_V) {
							if (touch == 5) {
								// 在点击最后一項是必须全圆角化
								if (drawable_1 == null) {
									drawable_1 = new ShapeDrawable(
											new RoundRectShape(
													new float[] { 0, 0, 0, 0,
															at.radian30,
															at.radian30,
															at.radian30,
															at.radian30 }, null,
													null));
								}
								drawable_1
										.setBounds(
												(int) rectfPrompt_1.left,
												(int) (rectfPrompt_1.top + (tempF_V + 1) * at.h150 + topy),
												(int) rectfPrompt_1.right,
												(int) (rectfPrompt_1.top + (tempF_V + 2) * at.h150 + topy));
								drawable_1.getPaint().setColor(
										DR.clr_area_bg_touch_down_1);
								drawable_1.draw(cvs);
							} else {
								paint.setColor(DR.clr_area_bg_touch_down_1);
								rectf.set(rectfPrompt_1.left,
										rectfPrompt_1.top
												+ (tempF_V + 1) * at.h150
												+ topy, rectfPrompt_1.right,
										rectfPrompt_1.top + (tempF_V + 2) * at.h150
												+ topy);
								cvs.drawRect(rectf, paint);
							}
						}

						paint.setColor(DR.clr_area_bg_white_line);
						cvs.drawLine(rectfPrompt_1.left, rectfPrompt_1.top
								+ (tempF_V + 1) * at.h150 + topy - 1,
								rectfPrompt_1.right, rectfPrompt_1.top
										+ (tempF_V + 1) * at.h150 + topy,
								paint);

						paint.setColor(DR.clr_text_5);
						cvs.drawText(actionList[(int) tempF_V],
								rectfPrompt_1.left + at.w60, rectfPrompt_1.top
										+ (tempF_V + 1.5f) * at.h150 + topy
										+ PaintUtil.fontHH_4, paint);
					}
				}
			} catch (Exception e) {
				Logger.e("VMListMusicView::onDraw()=" + e.toString());
			}
		}

		@Override
		public boolean onTouchEvent(MotionEvent event) {
			try {
				// Only the picker states let DSView scroll this view; a drag there clears the
				// pressed states.
				if (at.popupState == 1
						|| at.popupState == 2) {
					super.touch_event(event);
					if (bmoved) {
						touch = -5;
						musiclistPress = -1;
						postInvalidate();
						return true;
					}
				}
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					tdx = (int) event.getX();
					tdy = (int) event.getY();
					if (at.popupState == 10) {
						return true;
					} else if (at.popupState == 3) {
						// The delete buttons occupy the bottom fh*94/1230 px of the box (141 px at
						// fh = 1845); the screen's midline splits cancel from confirm.
						if (tdy + topy > rectfPrompt_1.bottom - vhome.fh * 94 / 1230
								&& tdy + topy < rectfPrompt_1.bottom
								&& tdx > rectfPrompt_1.left
								&& tdx < rectfPrompt_1.right) {
							if (tdx < vhome.fw / 2) {
								musiclistPress = 1;
							} else {
								musiclistPress = 2;
							}
						}
					} else {
						if (tdx > rectfPrompt_1.left
								&& tdx < rectfPrompt_1.right
								&& tdy > rectfPrompt_1.top
								&& tdy < rectfPrompt_1.bottom) {
							// Row 0 is the title and is ignored. E.g. top 472, tdy 700, h150 150
							// gives row 1, so touch becomes entry 0.
							tempI_V1 = (int) ((tdy - rectfPrompt_1.top) / at.h150);
							if (tempI_V1 > 0)
								touch = --tempI_V1;
							// 稍稍提前一个手指点下反馈效果
						}
					}
					break;

				case MotionEvent.ACTION_UP:
					tux = (int) event.getX();
					tuy = (int) event.getY();
					// During rename the menu ignores ups, so taps reach the editor's area without
					// closing anything.
					if (at.popupState == 9) {
						return true;
					} else if (at.popupState == 3) {
						// An up in the button band closes the menu after a press started there.
						// Only the right half sends delete code 3 with the playlist and song
						// paths; the home view and player are then repainted.
						if (musiclistPress == 1 || musiclistPress == 2) {
							if (tuy + topy > rectfPrompt_1.bottom - vhome.fh * 94 / 1230
									&& tuy + topy < rectfPrompt_1.bottom) {
								if (tux > rectfPrompt_1.left
										&& tux < rectfPrompt_1.right) {
									if (tux < vhome.fw / 2) {
										at.popupState = -1;
									} else {
										at.sendIntent(10, "3@#@"
												+ vMListM.playInfo[0] + "@#@"
												+ vMListM.playInfo[1]);
										at.popupState = -1;
									}
								}
								musiclistPress = -1;
								removeOperation();
								at.vhometest.postInvalidate();
								at.vhometest.vMListP.postInvalidate();
							}
						}
					} else if (at.popupState == 10) {
						// In details, an up outside the box closes everything; inside, the box
						// stays open.
						if (!(tux > rectfPrompt_1.left
								&& tux < rectfPrompt_1.right
								&& tuy > rectfPrompt_1.top && tuy < rectfPrompt_1.bottom)) {
							at.popupState = -1;
							at.msgDelayed = false;
							at.actionListShown = false;
							removeOperationCopyMove();
							removeOperationRename();
							removeOperation();
						}
						return true;
					} else if (at.popupState == 1
							|| at.popupState == 2) {
						// 点在歌单选择框以外则关闭
						if (tux < VHomeMusicList.this.fw * 83 / 1080 || tux > VHomeMusicList.this.fw * 997 / 1080
								|| (tuy < VHomeMusicList.this.fh / 2 - at.h150 * 2.5f || tuy > VHomeMusicList.this.fh
										/ 2 + at.h150 * 2.5f)) {
							at.popupState = -1;
							at.msgDelayed = false;
							at.actionListShown = false;
							removeOperationCopyMove();
							removeOperationRename();
							removeOperation();
						}
					} else if (at.popupState == 9) {
						if (tux < VHomeMusicList.this.fh * 83 / 1080
								|| tux > VHomeMusicList.this.fh * 997 / 1080
								|| tuy < VHomeMusicList.this.fh * 300 / 1845
								|| tuy > VHomeMusicList.this.fh * 860 / 1845) {
							at.popupState = -1;
							at.msgDelayed = false;
							at.actionListShown = false;
							removeOperationCopyMove();
							removeOperationRename();
							removeOperation();
						}
					} else if (tux > rectfPrompt_1.left
							&& tux < rectfPrompt_1.right
							&& tuy > rectfPrompt_1.top
							&& tuy < rectfPrompt_1.bottom) {
						// The row comes from the down position, and the action fires only when
						// touch still names it, so a press cancelled by a move does nothing.
						tempI_V1 = (int) ((tdy - rectfPrompt_1.top) / at.h150);
						if (tempI_V1 > 0 && touch == tempI_V1 - 1) {
							tempI_V1 = -1;

							// 判断是否在我喜欢歌单里
							boolean ifLoveList = vhomeM.playInfo[0].equals(lovePath);
							// 如果在，则将条目加1
							if (ifLoveList)
								tempI_V1 = touch+1;
							else
								tempI_V1 = touch;
							if (tempI_V1 == 0) {
								// 我喜欢
								at.sendIntent(10, "0@#@" + vhomeM.playInfo[0]
										+ "@#@" + vhomeM.playInfo[1]);
								at.popupState = -1;
								at.msgDelayed = false;
								at.actionListShown = false;
								removeOperation();
							} else if (tempI_V1 == 1) {
								// 移动
								if (vhome.vMList.ListMusic.size() > 0) {
									// Playlists come from the first ListMusic entry split on "#".
									// A single playlist, or just favourites plus one other while
									// the song is outside favourites, gives a toast instead of the
									// picker.
									ListMusicStr = vhome.vMList.ListMusic
											.get(0).split("#");
									if (ListMusicStr.length > 1) {
										String nowPath = vhomeM.playInfo[1].substring(0, vhomeM.playInfo[1].lastIndexOf("/"));
										if (ListMusicStr.length == 2 && ListMusicStr[0].contains(lovePath) 
												&& !nowPath.equals(lovePath)) {
											at.showToast("没有可移动列表");
										} else {
											// State 2 makes the picker send code 2, a move.
											at.popupState = 2;
											addOperationCopyMove();
										}
									} else {
										at.showToast("没有可移动列表");
									}
								}
							} else if (tempI_V1 == 2) {
								// 复制
								if (vhome.vMList.ListMusic.size() > 0) {
									ListMusicStr = vhome.vMList.ListMusic
											.get(0).split("#");
									if (ListMusicStr.length > 1) {
										String nowPath = vhomeM.playInfo[1].substring(0, vhomeM.playInfo[1].lastIndexOf("/"));
										if (ListMusicStr.length == 2 && ListMusicStr[0].contains(lovePath) 
												&& !nowPath.equals(lovePath)) {
											at.showToast("没有可复制列表");
										} else {
											// State 1 makes the picker send code 1, a copy.
											at.popupState = 1;
											addOperationCopyMove();
										}
									} else {
										at.showToast("没有可复制列表");
									}
								}
							} else if (tempI_V1 == 3) {
								// 删除
								at.msgDelayed = false;
								// Takes the file name after the last "/", less any extension,
								// for the prompt.
								String name = vhomeM.playInfo[1].substring(
										vhomeM.playInfo[1].lastIndexOf("/") + 1);
								at.deleteName = name.contains(".") ? name.substring(0,
										name.lastIndexOf(".")) : name;
								at.popupState = 3;
								// Names longer than ten characters are cut to ten and given "..."
								// inside the quoted prompt, e.g. a 12-character name keeps its
								// first 10.
								if (at.deleteName.length() > 10) {
									at.deleteName = "是否删除歌曲“"
									+ at.deleteName.substring(0, 10)
									+ "...”";
								} else {
									at.deleteName = "是否删除歌曲“"
									+ at.deleteName + "”";
								}
							} else if (tempI_V1 == 4) {
								// 重命名
								at.updateFileName = vhomeM.playInfo[1];
								at.popupState = 9;
								addOperationRename();
							} else if (tempI_V1 == 5) {
								// 详情
								at.popupState = 10;
								new Thread(new Runnable() {
									@Override
									public void run() {
										String album = null;
										String singer = null;
										String duration = null;
										String title = null;
										// Looks up the song in the external MediaStore by exact
										// file path and takes title, album, artist and duration
										// from the first match, if any.
										Cursor cursor = at
												.getContentResolver()
												.query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
														null, MediaStore.Audio.Media.DATA + "=?",
														new String[] { vhomeM.playInfo[1] }, null);
										if (cursor != null) {
											if (cursor.moveToFirst()) {
												title = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.TITLE));
												album = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.ALBUM));
												singer = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.ARTIST));
												duration = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.DURATION));
											}
											cursor.close();
										}
										// MediaStore's "<unknown>" placeholders are treated as
										// missing, so they show as "未知".
										if (album != null && album.equals("<unknown>")) {
											album = null;
										}
										if (singer != null && singer.equals("<unknown>")) {
											singer = null;
										}
										if (title != null && title.equals("")) {
											title = null;
										}
										MediaMetadataRetriever retriever = new MediaMetadataRetriever();
										try {
											retriever.setDataSource(vhomeM.playInfo[1]);
										} catch (Exception e) {
											// A missing or unreadable file leaves the retriever's
											// values null, so they show as "未知".
										}

										// Filled in a local array and shown once complete, since
										// closing the box nulls the field meanwhile.
										String[] details = new String[6];
										String str = title;
										if (str != null && str.equals("")) {
											str = null;
										}
										details[0] = "名称:   " + (str == null ? "未知" : str);
										str = album;
										if (str != null && str.equals("")) {
											str = null;
										}
										details[1] = "专辑:   " + (str == null ? "未知" : str);
										str = singer;
										if (str != null && str.equals("")) {
											str = null;
										}
										details[2] = "歌手:   " + (str == null ? "未知" : str);
										// The format is the text after the last "."; a path
										// without "." shows in full.
										details[3] = "格式:   "
												+ vhomeM.playInfo[1].substring(vhomeM.playInfo[1]
														.lastIndexOf(".") + 1);
										// The MediaStore duration is preferred, with the file's
										// own metadata as fallback; at.format renders the value.
										str = duration != null ? duration
												: retriever
														.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
										if (str != null && str.equals("")) {
											str = null;
										}
										details[4] = "时长:   " + (str == null ? "未知" : at.format(str));
										str = retriever
												.extractMetadata(MediaMetadataRetriever.METADATA_KEY_BITRATE);
										if (str != null && str.equals("")) {
											str = null;
										}
										details[5] = "比特率:   "
												+ (str == null ? "未知" : str);
										retriever.release();
										// postInvalidate may be called from a background thread,
										// so the box repaints once the array is published.
										VMListMusicView.this.details = details;
										postInvalidate();
									}

								}).start();
							}
						}
					} else {
						// An up outside the box closes the menu and any overlay.
						at.popupState = -1;
						at.msgDelayed = false;
						at.actionListShown = false;
						removeOperationCopyMove();
						removeOperationRename();
						removeOperation();
					}
					// 初始化
					touch = -5;
					musiclistPress = -1;
					break;
				case MotionEvent.ACTION_MOVE:
					tmx = (int) event.getX();
					tmy = (int) event.getY();
					if (at.popupState == 10) {
						return true;
					} else if (at.popupState == 3
							&& (musiclistPress == 1 || musiclistPress == 2)) {
						// Leaving the button band sets -10, which is neither 1 nor 2. Moving back
						// in then no longer re-highlights, and the up does nothing.
						if (tmy + topy < rectfPrompt_1.bottom - vhome.fh * 94 / 1230
								|| tmy + topy > rectfPrompt_1.bottom
								|| tmx < rectfPrompt_1.left
								|| tmx > rectfPrompt_1.right) {
							musiclistPress = -10;
						} else {
							if (tmx < vhome.fw / 2) {
								musiclistPress = 1;
							} else {
								musiclistPress = 2;
							}
						}
					} else if (touch > -1) {
						// Drifting more than half a row vertically, or leaving the box, cancels
						// the pressed entry, so its up no longer matches and nothing fires.
						if (Math.abs(tmy - tdy) > at.h150 * 0.5f
								|| tmx < rectfPrompt_1.left || tmx > rectfPrompt_1.right 
								|| tmy < rectfPrompt_1.top || tmy > rectfPrompt_1.bottom) {
							touch = -5;
						}
					}
					break;

				}
			} catch (Exception e) {
				Logger.e("VMListMusicView::onTouchEvent()=" + e.toString());
			}
			postInvalidate();
			return true;
		}

		@Override
		public void update(Object obj) {
			// Only focus and scroll position are reset; the content is unaffected by obj.
			if (obj != null) {
				try {
					setFocusable(true);
					setFocusableInTouchMode(true);
					requestFocus();
					scrollTo(0, 0);
					if (at.curview == 2) {
						if (obj instanceof String) {

						} else {
						}
					}
				} catch (Exception e) {
					Logger.e("VMListMusicView:update=" + e.toString());
				}
				postInvalidate();
			}
		}

	}

	/**
	 * 选择目标歌单：popupState 1-复制 2-移动
	 */
	class VMListMusicViewCopyMove extends DSView {
		protected VMListMusicViewCopyMove(MusicPlayerAt ma, int w, int h,
				VMListMusic vhomeM) {
			super(ma, w, h);
			vw = w;
			vh = h;
			this.vhomeM = vhomeM;
			// tth is the height of the header row, which the scroller excludes from its track.
			tth = ma.h150;
			touch = -5;
			rectfPromptCopyMove_1 = new RectF();
		}

		VMListMusic			vhomeM;
		int					vw, vh, touch;
		ShapeDrawable		drawable_1, drawable_2;
		RectF				rectfPromptCopyMove_1;
		// 歌单列表
		String[]			ListMusicStr;
		int					copyIndex, shiftIndex, tempI_1;
		int					tempF_V;

		@Override
		protected void onDraw(Canvas cvs) {
			try {
				cvs.setDrawFilter(PaintUtil.pfd);
				// The background is offset by topy so it covers the visible area at any scroll
				// position.
				rectfPromptCopyMove_1.set(0, topy+0, vw, vh + topy);
				paint.setColor(DR.clr_area_bg_white_2);
				cvs.drawRoundRect(rectfPromptCopyMove_1, at.radian30,
						at.radian30, paint);

				paint.setTextSize(PaintUtil.fontS_4);
				if (vhome.vMList.ListMusic.size() > 0) {
					ListMusicStr = vhome.vMList.ListMusic.get(0).split("#");
				}
				// Entries are "path。..." strings. With [fav, A, B] and the song in A, T becomes
				// [A, B] and Temp gets room for one. When the song is in favourites nothing needs
				// excluding, so Temp has the same length as T.
				if (ListMusicStr[0].split("。")[0]
						.equals(lovePath)) {
					// 第一个歌单是我喜欢
					ListMusicStrT = new String[ListMusicStr.length-1];
					// 判断是否在我喜欢列表中
					if (vhomeM.playInfo[0].equals(lovePath))
						ListMusicStrTemp = new String[ListMusicStrT.length];
					else
						ListMusicStrTemp = new String[ListMusicStrT.length-1];
					for (copyIndex=0;copyIndex<ListMusicStr.length-1;copyIndex++) {
						ListMusicStrT[copyIndex] = ListMusicStr[copyIndex+1];
					}
				} else {
					ListMusicStrT = new String[ListMusicStr.length];
					ListMusicStrTemp = new String[ListMusicStrT.length-1];
					ListMusicStrT = ListMusicStr;
				}
				// 判断播放歌曲是那一个歌单的，并在列表中移除
				for (tempF_V = 0; tempF_V < ListMusicStrTemp.length; tempF_V++) {
					if (vhomeM.playInfo[0]
							.equals(ListMusicStrT[tempF_V].split("。")[0])) {
						for (shiftIndex=tempF_V;shiftIndex+1<ListMusicStrT.length;shiftIndex++) {
							ListMusicStrTemp[shiftIndex] = ListMusicStrT[shiftIndex+1];
						}
						break;
					}else {
						ListMusicStrTemp[tempF_V] = ListMusicStrT[tempF_V];
					}
				}

				for (tempF_V = 0; tempF_V < ListMusicStrTemp.length; tempF_V++) {
					// Rows scrolled under the header or past the bottom edge are skipped; row i's
					// text sits at (i + 1.5)*h150, below the one-row header.
					if (tempF_V * at.h150 + at.h150 * 1.5f - topy < at.h150 / 3) {
						continue;
					} else if ((tempF_V + 1) * at.h150 - topy > vh
							- at.h150 / 5) {
						continue;
					}
					if (touch == tempF_V) {
						// 在点击最后一個時必须全圆角化
						if ((tempF_V + 2) * at.h150 - topy > vh - at.h150 / 3) {
							if (drawable_2 == null) {
								drawable_2 = new ShapeDrawable(
										new RoundRectShape(new float[] { 0, 0,
												0, 0, at.radian30,
												at.radian30, at.radian30,
												at.radian30 }, null, null));
							}
							drawable_2.setBounds(0, (tempF_V + 1) * at.h150,
									vw, vh + topy);
							drawable_2.getPaint().setColor(
									DR.clr_area_bg_touch_down_1);
							drawable_2.draw(cvs);
						} else {
							paint.setColor(DR.clr_area_bg_touch_down_1);
							rectf.set(0, (tempF_V + 1) * at.h150, vw,
									(tempF_V + 2) * at.h150);
							cvs.drawRect(rectf, paint);
						}
					}

					paint.setColor(DR.clr_area_bg_white_line);
					cvs.drawLine(0, (tempF_V + 1) * at.h150, vw,
							(tempF_V + 1) * at.h150, paint);

					paint.setColor(DR.clr_text_5);
					if (ListMusicStrTemp[tempF_V] == null)
						break;
					// The label is the last path segment, or the display name from the DR.listName
					// pairs, trimmed to 15.2*ttw when wider than 16*ttw.
					tempStr = ListMusicStrTemp[tempF_V].split("。")[0]
							.substring(ListMusicStrTemp[tempF_V].split("。")[0]
									.lastIndexOf("/") + 1);

					for (intTemp0 = 0; intTemp0 < DR.listName.length - 1; intTemp0 += 2) {
						if (ListMusicStrTemp[tempF_V].split("。")[0]
								.contains(DR.listName[intTemp0])) {
							tempStr = DR.listName[intTemp0 + 1];
							break;
						}
					}

					if (paint.measureText(tempStr) > ttw * 16) {
						tempStr = tempStr.substring(
								0,
								paint.breakText(tempStr, true, ttw * 15.2f, null))
								+ "...";
					}
					cvs.drawText(tempStr, at.w60, tempF_V * at.h150 + at.h150
							* 1.5f + PaintUtil.fontHH_4, paint);
				}
				// One extra row accounts for the header when computing scroll range.
				totalh = ListMusicStrTemp.length * at.h150 + at.h150;

				paint.setColor(DR.clr_scroll);
				draw_scroller(cvs, paint);

				// 顶部
				if (drawable_1 == null) {
					drawable_1 = new ShapeDrawable(new RoundRectShape(
							new float[] { at.radian30, at.radian30,
									at.radian30, at.radian30, 0, 0, 0, 0 },
							null, null));
				}
				drawable_1.setBounds((int) rectfPromptCopyMove_1.left,
						(int) rectfPromptCopyMove_1.top,
						(int) rectfPromptCopyMove_1.right,
						(int) (rectfPromptCopyMove_1.top + at.h150));
				drawable_1.getPaint().setColor(DR.clr_area_bg_white_2);
				drawable_1.draw(cvs);
				paint.setColor(DR.clr_area_bg_white_line);
				cvs.drawLine(0, at.h150 + topy, vw, at.h150 + topy, paint);
				paint.setTextSize(PaintUtil.fontS_3);
				paint.setColor(DR.clr_text_5);
				cvs.drawText("请选择", (vw - paint.measureText("请选择")) * 0.5f,
						topy+at.h150 * 0.5f + PaintUtil.fontHH_3, paint);
			} catch (Exception e) {
				Logger.e("VMListMusicViewCopyMove onDraw() " + e.toString());
			}
		}

		@Override
		protected void draw_scroller(Canvas cvs, Paint scroller) {
			try {
				if (totalh > 0 && totalh > vh) {
					// The thumb track excludes the header. With vh 750, tth 150 and totalh 1500
					// the thumb is 600*750/1500 = 300 px, and at topy 300 it starts 300*600/1500 -
					// 30 = 90 px below the header.
					sl_unith = (vh - tth) * vh * 1.0F / totalh;
					sl_dy = topy * (vh - tth) * 1.0F / totalh - at.h150
							/ 5;
					rectf.set(vw - sl_w, (topy + tth) + sl_dy, vw, (topy + tth)
							+ sl_dy + sl_unith);
					cvs.drawRoundRect(rectf, sl_radius, sl_radius, scroller);
				}
			} catch (Exception e) {
				Logger.e("DSView draw scroller = " + e.toString());
			}
		}

		@Override
		public boolean onTouchEvent(MotionEvent event) {
			super.touch_event(event);
			if (bmoved) {
				touch = -5;
				postInvalidate();
				return true;
			} else {
				int logStage = 0;
				try {
					switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN:
						tdx = (int) event.getX();
						tdy = (int) event.getY();
						logStage = 1;
						// Downs on the header are ignored; otherwise touch is the content row, (y
						// + topy)/h150 - 1.
						if (tdy > at.h150) {
							tempI_1 = (int) ((tdy + topy) / at.h150);
							touch = tempI_1 - 1;
						}
						break;
					case MotionEvent.ACTION_UP:
						tux = (int) event.getX();
						tuy = (int) event.getY();
						logStage = 3;
						if (touch > -1) {
							// The target comes from the up position; row 0 is the header and
							// cancels.
							touchRow = (int) (tuy + topy) / at.h150;
							if(touchRow<=0) {
								touch = -5;
								return true;
							}
							logStage = 4;
							if (ListMusicStrTemp!=null && touchRow-1 >= 0
									&& touchRow-1 < ListMusicStrTemp.length
									&& ListMusicStrTemp[touchRow-1] != null) {
								// playInfo[2] is the target playlist path, the text before "。".
								vhomeM.playInfo[0] = (at.playerListName);
								vhomeM.playInfo[2] = (ListMusicStrTemp[touchRow - 1]
										.split("。")[0]);
								logStage = 5;
								// 复制或移动到选中的歌单
								if (at.popupState == 1) {
									at.sendIntent(10, "1@#@"
											+ vhomeM.playInfo[0] + "@#@"
											+ vhomeM.playInfo[1] + "@#@"
											+ vhomeM.playInfo[2]);
								} else if (at.popupState == 2) {
									at.sendIntent(10, "2@#@"
											+ vhomeM.playInfo[0] + "@#@"
											+ vhomeM.playInfo[1] + "@#@"
											+ vhomeM.playInfo[2]);
								}
								at.popupState = -1;
								at.msgDelayed = false;
								at.actionListShown = false;
								removeOperationCopyMove();
								removeOperation();
							}
						}
						touch = -5;
						break;
					case MotionEvent.ACTION_MOVE:
						tmx = (int) event.getX();
						tmy = (int) event.getY();
						break;
					}
				} catch (Exception e) {
					Logger.e("VMListMusicViewCopyMove onTouchEvent() logStage="
							+ logStage + "  " + e.toString());
				}
				postInvalidate();
			}
			return true;
		}

	}
}
