package com.lantatix.musicB;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.lantatix.musicB.data.DataMng;
import com.lantatix.musicB.data.MusicList;
import com.lantatix.musicB.data.MusicListInfo;
import com.lantatix.musicB.view.VHome;
import com.lantatix.musicB.view.VPopUpBox;
import com.lantatix.musicB.view.VRL;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

/**
 * Jobs 2, 3, 4 and 16: the library with pull-to-refresh and MediaObserver, the folder list,
 * playback from the list, the cards and the player bar, and the Back key; then the rules they
 * rest on. Everything runs from the launched app, through taps at the places the views' own
 * onTouchEvent tests.
 */
@RunWith(RobolectricTestRunner.class)
public class LibraryTest {
	Host host;
	MusicPlayerAt at;
	VRL vrl;
	VHome home;
	View bar;
	DataMng dm;

	@After
	public void tearDown() {
		host.finish();
	}

	/** Launches the app on Host's library and closes the first-start guide. */
	void start() throws Exception {
		host = new Host().prepare();
		at = host.launch();
		// VRL is the content view's first child. The player bar is taken as VRL's last child.
		vrl = (VRL) ((ViewGroup) at.findViewById(android.R.id.content)).getChildAt(0);
		home = vrl.vhome;
		bar = vrl.getChildAt(vrl.getChildCount() - 1);
		dm = DataMng.getInstance(at);
		// The guide appears only on a first start; when present, one tap closes it.
		VPopUpBox guide = StartTest.popup(at);
		if (guide != null)
			Host.tap(guide, 10, 10);
		// Some hit areas are set while drawing, so taps before a first frame would miss them.
		frame();
	}

	/** Draws the window as the screen does; the views take some hit areas from their last draw. */
	void frame() {
		Host.draw(at.getWindow().getDecorView());
	}

	static int geti(Object o, String name) {
		return ((Number) Host.field(o, name)).intValue();
	}

	/** The folders Home shows, as "/path:count", in their order. */
	String folders() {
		StringBuilder sb = new StringBuilder();
		for (MusicList ml : vrl.musicTotalListTemp)
			sb.append(ml.path.substring(host.root.getPath().length())).append(':').append(ml.count).append(' ');
		return sb.toString().trim();
	}

	String rows() {
		StringBuilder sb = new StringBuilder();
		for (MusicListInfo mli : vrl.musicListInfoTemp)
			sb.append(mli.name).append(' ');
		return sb.toString().trim();
	}

	String title() {
		frame();
		// tempStr holds the title set while drawing, hence the frame first.
		return (String) Host.field(vrl, "tempStr");
	}

	/** Drags Home down past the refresh threshold and lets go. */
	void pull() {
		float x = home.getWidth() / 2f, y = 20;
		// There are 20 moves of tth/6 each, which travels more than three times tth; each step is
		// at least 1 px. ifRefresh is 2 while the view says release, then 3 while refreshing.
		int step = Math.max(1, geti(vrl, "tth") / 6);
		Host.touch(home, MotionEvent.ACTION_DOWN, x, y);
		for (int i = 0; i < 20; i++)
			Host.touch(home, MotionEvent.ACTION_MOVE, x, y += step);
		assertEquals("release to refresh", 2, vrl.ifRefresh);
		Host.touch(home, MotionEvent.ACTION_UP, x, y);
		assertEquals("refreshing", 3, vrl.ifRefresh);
	}

	/** A point on card i of Home's grid: its body, or its play icon. */
	float[] card(int i, boolean playIcon) {
		// Cards sit in two columns, each listBgImH tall, and move with getTopy. For example, card
		// 3 is row 1, column 1.
		int h = geti(home, "listBgImH"), vw = home.getWidth(), row = i / 2, col = i % 2;
		if (playIcon)
			return new float[] {(col == 0 ? vw / 2f : vw) - geti(home, "listBtnImgTouchW") / 2f,
					home.getTopy() + row * h + h * 0.63f};
		// The body point is at the middle of the column, a quarter down the card.
		return new float[] {col == 0 ? vw / 4f : vw * 3 / 4f, home.getTopy() + row * h + h * 0.25f};
	}

	void tapCard(int i, boolean playIcon) {
		float[] p = card(i, playIcon);
		Host.tap(home, p[0], p[1]);
		Host.idle(500);
	}

	/** Opens the card whose folder ends with the name and returns its index. */
	int openFolder(String name) {
		for (int i = 0; i < vrl.musicTotalListTemp.size(); i++)
			if (vrl.musicTotalListTemp.get(i).path.endsWith("/" + name)) {
				tapCard(i, false);
				assertEquals(vrl.V_LIST, vrl.curView);
				return i;
			}
		throw new AssertionError("no folder " + name);
	}

	void tapRow(int i) {
		// This is the row's centre: topy plus rowHeight × (i + 0.5).
		Host.tap(vrl.vlist, vrl.vlist.getWidth() / 2f, vrl.vlist.getTopy() + vrl.rowHeight * (i + 0.5f));
		Host.idle(100);
	}

	/** Taps a player bar button (its centre x field) once the bar takes taps again. */
	void press(String button) {
		// The tests take isPlayProcessingDraw as the sign that the bar takes taps again.
		Host.await(() -> dm.isPlayProcessingDraw, 10000);
		frame();
		// "play" is at the bar's centre. Any other name is read as a field holding that button's
		// centre x.
		float x = button.equals("play") ? bar.getWidth() / 2f : geti(bar, button);
		Host.tap(bar, x, geti(bar, "btnH"));
		Host.idle(100);
	}

	/** Drags the player bar's progress dot to the fraction of its track and lets go. */
	void seek(double fraction) {
		int m = geti(bar, "progressMarginLR"), y = geti(bar, "progressH");
		// The track leaves progressMarginLR on each side. With width 1080, margin 60 and fraction
		// 0.5, x is 540. The drag starts at the track's left end.
		float x = (float) (m + (bar.getWidth() - 2 * m) * fraction);
		Host.touch(bar, MotionEvent.ACTION_DOWN, m, y);
		Host.touch(bar, MotionEvent.ACTION_MOVE, x, y);
		Host.touch(bar, MotionEvent.ACTION_UP, x, y);
		Host.idle(100);
	}

	void awaitPlaying(String name) {
		// In these tests playerStatus 5 means playing and 4 means paused.
		Host.await(() -> dm.playerStatus == 5 && name.equals(dm.playMusicName), 10000);
	}

	void back() {
		at.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		Host.idle(500);
	}

	void longPress(View v, float x, float y) {
		Host.touch(v, MotionEvent.ACTION_DOWN, x, y);
		// 600 ms of looper time passes while the finger is down, so the long press fires before
		// UP.
		Host.idle(600);
		Host.touch(v, MotionEvent.ACTION_UP, x, y);
		Host.idle(100);
	}

	// ---- job 2: library, pull-to-refresh, MediaObserver

	@Test
	public void libraryRefreshesByPullAndByMediaStoreChange() throws Exception {
		start();
		// Folders by their (label's) pinyin, songs under 90 s left out; 天天 is ttpod's label.
		assertEquals("/Download:2 /流行:2 /Qeek/music/试听目录:1 /ttpod/song:1", folders());

		// This file is not indexed, so only the pull's own scan can find it.
		host.addSong(new File(host.root, "新歌/告白气球.mp3"), 215000, false);
		pull();
		Host.await(() -> vrl.ifRefresh == 4, 20000); // REFRESH_SUCCESS
		assertTrue(folders(), folders().endsWith("/新歌:1"));
		Host.await(() -> vrl.ifRefresh == -1, 5000);
		assertEquals(0, home.getTopy());

		// An indexed insert reaches the app through MediaObserver with no pull, and Download goes
		// from 2 to 3.
		host.addSong(new File(host.root, "Download/稻香.mp3"), 223000, true);
		Host.await(() -> folders().startsWith("/Download:3 "), 10000);
	}

	@Test
	public void songsUnderNinetySecondsStayOutOfTheLibrary() throws Exception {
		start();
		// 90000 ms is kept and 89999 ms is dropped, so the floor is 90 s inclusive.
		host.addSong(new File(host.root, "边界/整九十.mp3"), 90000, true);
		host.addSong(new File(host.root, "边界/差一点.mp3"), 89999, true);
		Host.await(() -> folders().contains("/边界:"), 10000);
		assertTrue(folders(), folders().contains("/边界:1"));
		openFolder("边界");
		assertEquals("整九十", rows());
		back();

		// A file found by the refresh scan is held to the same floor.
		host.addSong(new File(host.root, "短曲/铃声.mp3"), 60000, false);
		pull();
		Host.await(() -> vrl.ifRefresh == -1, 20000);
		assertFalse(folders(), folders().contains("短曲"));
	}

	// ---- job 3: folder list

	@Test
	public void cardOpensItsFolderListAndBackReturns() throws Exception {
		start();
		openFolder("song");
		assertTrue(vrl.musicListPath.endsWith("/ttpod/song"));
		assertEquals("后来-刘若英", rows());
		assertEquals("天天", title()); // DR.SORTNAME label
		// This taps the left end of the header, half of tth down.
		Host.tap(vrl, 10, geti(vrl, "tth") / 2f); // header back arrow
		Host.idle(500);
		assertEquals(vrl.V_HOME, vrl.curView);
		assertEquals("音乐", title());

		openFolder("流行");
		// 稻香 (daoxiang) comes before 晴天 (qingtian), and 短铃声 stays out.
		assertEquals("稻香 晴天-周杰伦", rows());
		assertEquals("流行", title());
		assertEquals(0, vrl.vlist.getLeft());
		back();
		assertEquals(vrl.V_HOME, vrl.curView);
		assertEquals(0, home.getLeft());
	}

	// ---- job 4: playback

	@Test
	public void songsPlayFromListCardAndPlayerBar() throws Exception {
		start();
		openFolder("流行");
		tapRow(0);
		awaitPlaying("稻香");
		Host.await(() -> dm.playTime.startsWith("00:0") && !dm.playTime.startsWith("00:00"), 10000);
		// "03:43" is 223000 ms, the duration registered for 稻香.
		assertTrue(dm.playTime, dm.playTime.endsWith("@@03:43"));
		tapRow(0); // the playing song again: pause
		Host.await(() -> dm.playerStatus == 4 && !dm.playIsPlay, 5000);

		press("play");
		awaitPlaying("稻香");
		press("nextCentreW");
		awaitPlaying("晴天-周杰伦");
		press("prevCentreW"); // in its first seconds: the song before
		awaitPlaying("稻香");

		seek(0.5);
		// Half of 223000 ms is 111500 ms; 2 s of slack is allowed.
		Host.await(() -> Math.abs(dm.dmPlayer.getCurPos() - 111500) < 2000, 5000);

		// Each press moves the loop mode on: list, then single, then random, then list again.
		press("loopCentreW");
		assertEquals(dm.LT_SINGLE, dm.playLoopType);
		press("loopCentreW");
		assertEquals(dm.LT_RANDOM, dm.playLoopType);
		press("loopCentreW");
		assertEquals(dm.LT_LOOP, dm.playLoopType);

		// At the end of a song the next one follows.
		seek(0.99);
		// After a seek to 99%, about 2.2 s of 稻香 is left, and 3 s of looper time covers it.
		Host.idle(3000);
		awaitPlaying("晴天-周杰伦");

		back();
		// Card 0 is Download, and its first song by pinyin is 十年.
		tapCard(0, true); // Download's play icon: its first song
		awaitPlaying("十年");
		assertTrue(dm.playListPath.endsWith("/Download"));
	}

	// ---- job 16: Back key

	@Test
	public void backKeyUnwindsOneLayerAtATime() throws Exception {
		start();
		float[] p = card(0, false);
		longPress(home, p[0], p[1]); // rename box for the folder
		assertTrue(vrl.isDialog);
		assertNotNull(vrl.vsedit);
		back();
		assertFalse(vrl.isDialog);
		assertNull(vrl.vsedit);
		assertEquals(vrl.V_HOME, vrl.curView);

		pull();
		back(); // stops the running refresh
		assertEquals(-1, vrl.ifRefresh);
		// The scan thread stops only after the cancel flag, so the test waits for it before going
		// on.
		assertTrue(dm.isScanFileRunningCancel);
		assertEquals(0, home.getTopy());
		Host.await(() -> !dm.isScanFileRunning, 10000);

		openFolder("流行");
		longPress(vrl.vlist, vrl.vlist.getWidth() / 2f, vrl.rowHeight * 0.5f); // song menu
		VPopUpBox menu = StartTest.popup(at);
		assertNotNull(menu);
		frame();
		int rowH = geti(menu, "rowH");
		// The menu rows are counted from its middle, so 1.5 rows down lands on the fourth row.
		// isHandler is 2 for the rename box, 1 for the menu and 0 for neither.
		Host.tap(menu, menu.getWidth() / 2f, menu.getHeight() / 2f + rowH * 1.5f); // 重命名
		Host.idle(200);
		assertEquals(2, vrl.vlist.isHandler);
		assertNotNull(vrl.vlist.vsedit);
		back(); // rename box closes, the menu comes back
		assertNull(vrl.vlist.vsedit);
		assertEquals(1, vrl.vlist.isHandler);
		assertEquals(vrl.V_LIST, vrl.curView);
		frame();
		Host.tap(StartTest.popup(at), 1, 1); // tap outside the menu closes it
		assertEquals(0, vrl.vlist.isHandler);

		back();
		assertEquals(vrl.V_HOME, vrl.curView);
		// Back on Home moves the task to the back rather than finishing the activity.
		assertFalse(shadowOf(at).isTaskMovedToBack());
		back();
		assertTrue(shadowOf(at).isTaskMovedToBack());
	}

	// ---- rules

	@Test
	public void loopModesChooseTheSongThatFollows() throws Exception {
		start();
		openFolder("流行");
		tapRow(1);
		awaitPlaying("晴天-周杰伦");
		// List loop: past the last song comes the first.
		seek(0.99);
		// In list loop, the end of the last song wraps to the first.
		awaitPlaying("稻香");
		// Single: the same song again from its start.
		press("loopCentreW");
		seek(0.99);
		// In single mode, the same song restarts, so the position falls under 5 s.
		Host.await(() -> dm.playerStatus == 5 && dm.dmPlayer.getCurPos() < 5000, 10000);
		assertEquals("稻香", dm.playMusicName);
		// Random: another song of the folder, for next and at the end.
		press("loopCentreW");
		// With two songs in the folder, random play can only pick the other one.
		press("nextCentreW");
		awaitPlaying("晴天-周杰伦");
		seek(0.99);
		awaitPlaying("稻香");
	}

	@Test
	public void previousRestartsASongPlayedPastItsFirstSeconds() throws Exception {
		start();
		openFolder("Download");
		tapRow(1);
		awaitPlaying("夜曲");
		// After 6 s of play, previous restarts the song. A second press, within its first seconds,
		// goes to the song before.
		Host.idle(6000);
		assertTrue(dm.dmPlayer.getCurPos() > 5000);
		press("prevCentreW");
		Host.await(() -> dm.dmPlayer.getCurPos() < 3000, 5000);
		assertEquals("夜曲", dm.playMusicName);
		press("prevCentreW");
		awaitPlaying("十年");
	}
}
