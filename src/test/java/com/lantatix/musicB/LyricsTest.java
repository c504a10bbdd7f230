package com.lantatix.musicB;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.lantatix.musicB.data.DataMng;
import com.lantatix.musicB.data.HZReceiver;
import com.lantatix.musicB.data.LrcSongInfor;
import com.lantatix.musicB.data.LrcUtil;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.function.BooleanSupplier;

/** Job 13: the floating lyrics, from a local .drc or from the lyric site. */
@RunWith(RobolectricTestRunner.class)
public class LyricsTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	Host host;
	DataMng dm;

	@After
	public void tearDown() {
		if (host != null)
			host.finish();
	}

	// ---- helpers ----

	void start() throws Exception {
		host = new Host().prepare();
		launch();
	}

	void launch() {
		dm = DataMng.getInstance(host.launch());
	}

	/** A restart: the old process ends (its DataMng goes), the app is launched anew. */
	void restart() throws Exception {
		dm.destory();
		Host.idle(0);
		// DataMng goes before the activity, as at the end of a process.
		host.activity.pause().stop().destroy();
		Host.resetStatic(DataMng.class, "instance");
		// The new process has a new HZReceiver, which has not yet cached the old DataMng.
		java.lang.reflect.Field cached = HZReceiver.class.getDeclaredField("dataMng");
		cached.setAccessible(true);
		// Each registered HZReceiver drops its cached DataMng, so the next broadcast finds the new
		// one.
		for (ShadowApplication.Wrapper w : shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers())
			if (w.broadcastReceiver instanceof HZReceiver)
				cached.set(w.broadcastReceiver, null);
		launch();
	}

	static void send(String action) {
		// The action gets the package prefix; "ACTION_NEXT" becomes
		// "com.lantatix.musicB.ACTION_NEXT". Only due tasks run, and no time passes.
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent("com.lantatix.musicB." + action));
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The notification's play/pause button, then waits for the player to report it. */
	void playOrPause() {
		boolean playing = dm.playerStatus == 5;
		send("ACTION_PLAY_OR_PAUSE");
		// This waits for the state to flip from what it was before the broadcast.
		until(() -> (dm.playerStatus == 5) != playing);
	}

	void next() {
		String was = dm.playMusicName;
		send("ACTION_NEXT");
		// This waits for a different song that is playing, not just any change.
		until(() -> dm.playerStatus == 5 && !was.equals(dm.playMusicName));
	}

	File drc(String song) {
		return new File(host.root, "Qeek/music/歌词/" + song + ".drc");
	}

	static void write(File f, String text) throws Exception {
		f.getParentFile().mkdirs();
		Files.write(f.toPath(), text.getBytes(StandardCharsets.UTF_8));
	}

	/** The overlay LrcView put in the WindowManager, or null. */
	static View overlay() {
		ShadowWindowManagerImpl wm = Shadow.extract(RuntimeEnvironment.getApplication().getSystemService(Context.WINDOW_SERVICE));
		for (View v : wm.getViews())
			if (v.getId() == R.id.fl1)
				return v;
		return null;
	}

	static String shown() {
		View v = overlay();
		return v == null ? null : ((TextView) v.findViewById(R.id.tv1)).getText().toString().trim();
	}

	/** Waits in real time, with the playback clock held still, until the condition holds. */
	static void until(BooleanSupplier condition, String what) {
		long end = System.currentTimeMillis() + 20000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end)
				throw new AssertionError("timed out waiting: " + what + " (overlay: " + shown() + ")");
			// idle() runs only tasks already due, so the playback clock moves only through
			// playFor.
			shadowOf(Looper.getMainLooper()).idle();
			Host.sleep(50);
		}
	}

	static void until(BooleanSupplier condition) {
		until(condition, "");
	}

	static void awaitShown(String text) {
		until(() -> text.equals(shown()), "\"" + text + "\"");
	}

	/** Moves the playback clock on; the player's position follows it. */
	static void playFor(int ms) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	/**
	 * The lines fall at 0 s, 4.2 s and 9 s.
	 */
	static final String SHINIAN = "[ti:十年]\n[00:00.00]十年 - 陈奕迅\n[00:04.20]如果那两个字没有颤抖\n[00:09.00]我不会发现我难受\n";

	// ---- the job ----

	@Test
	public void lyricsFollowPlaybackFromLocalFileOrDownloadedFromSite() throws Exception {
		host = new Host().prepare();
		write(drc("十年"), SHINIAN);
		String yequ = "[00:00.00]夜曲\n[00:03.00]一群嗜血的蚂蚁\n";
		// The local server serves files from lrc-site, named by the song.
		write(new File(host.root, "lrc-site/夜曲.lrc"), yequ);
		launch();
		assertEquals("十年", dm.playMusicName);
		playOrPause();
		send("ACTION_LRC");
		assertNotNull(overlay());
		awaitShown("十年 - 陈奕迅");
		// 4.5 s passes the 4.2 s line, and 5 s more reaches 9.5 s, past the 9 s line.
		playFor(4500);
		awaitShown("如果那两个字没有颤抖");
		playFor(5000);
		awaitShown("我不会发现我难受");

		next();
		assertEquals("夜曲", dm.playMusicName);
		until(() -> drc("夜曲").isFile());
		awaitShown("夜曲");
		assertEquals(yequ, new String(Files.readAllBytes(drc("夜曲").toPath()), StandardCharsets.UTF_8));
		// 3.2 s passes the 3.0 s line.
		playFor(3200);
		awaitShown("一群嗜血的蚂蚁");
	}

	// ---- the parser's rules (LrcUtil, beyond RulesTest) ----

	String[] parse(String text) throws Exception {
		File f = tmp.newFile();
		write(f, text);
		LrcSongInfor lsf = new LrcSongInfor();
		lsf.onCreate(f.getPath());
		return lsf.getContent();
	}

	@Test
	public void parserSkipsMetadataMarksEmptyLinesAndRejectsBadTags() throws Exception {
		// Metadata tags give no line, and offset does not move the times.
		File f = tmp.newFile();
		write(f, "[ar:陈奕迅]\n[al:黑白灰]\n[by:某人]\n[offset:500]\n[00:01.00]一\n[00:03.00]\n[00:05]二");
		LrcUtil lu = new LrcUtil(f.getPath());
		// Times are whole seconds, and "[00:05]" without hundredths still parses.
		assertArrayEquals(new int[] {1, 3, 5}, lu.getTextsTime());
		// An empty line keeps its raw text, while the timer's map shows the placeholder for it.
		assertArrayEquals(new String[] {"一\n", "\n", "二"}, lu.getTexts());
		assertEquals("一\n", LrcUtil.lrcMap.get(1));
		assertEquals("音乐～～\n", LrcUtil.lrcMap.get(3));
		assertEquals("二", LrcUtil.lrcMap.get(5));
		assertEquals(3, LrcUtil.lrcMap.size());

		// Each parse replaces the shared map: the next song's file drops the last one's lines.
		assertArrayEquals(new String[] {"甲"}, parse("[00:07.00]甲"));
		assertNull(LrcUtil.lrcMap.get(1));
		assertEquals("甲", LrcUtil.lrcMap.get(7));

		// Other metadata tags are skipped too; a missing file is only read, never made.
		assertArrayEquals(new String[] {"一\n", "二"}, parse("[length:03:45]\n[re:编辑器]\n[00:01.00]一\n[00:02.00]二\n"));
		File missing = new File(tmp.getRoot(), "无.lrc");
		new LrcUtil(missing.getPath());
		assertFalse(missing.exists());

		// One tag without a colon, or a time that is not a number, voids the whole file.
		assertNull(parse("[00:01.00]一\n[intro]\n[00:02.00]二\n"));
		assertNull(parse("[00:01.00]一\n[00:bb]二\n"));
	}

	// ---- error paths and the switch ----

	@Test
	public void failuresShowTheirMessage() throws Exception {
		start();
		playOrPause();
		send("ACTION_LRC");
		// The site has no lyric for 十年.
		awaitShown("未搜索到歌词");
		// A pause removes the overlay; playing again brings it back with the last message.
		playOrPause();
		assertNull(overlay());
		playOrPause();
		awaitShown("未搜索到歌词");
		// The site cannot be reached: the next song (searched afresh, though the last one was paused).
		host.server.stop();
		next();
		awaitShown("查询歌词失败，请检查网络");
		// A local file with fewer than two timed lines.
		write(drc("十年"), "[00:01.00]只有一句\n");
		next();
		awaitShown("歌词文件错误");
	}

	@Test
	public void overlayFollowsPauseAndTheSwitchSurvivesRestart() throws Exception {
		host = new Host().prepare();
		write(drc("十年"), SHINIAN);
		launch();
		// This file marks the lyrics switch as on; the switch outlives a restart through it.
		File marker = new File(RuntimeEnvironment.getApplication().getFilesDir(), ".switch_lrc");
		playOrPause();
		send("ACTION_LRC");
		awaitShown("十年 - 陈奕迅");
		assertTrue(marker.exists());
		playOrPause();
		assertNull(overlay());
		playOrPause();
		awaitShown("十年 - 陈奕迅");

		// A tap shows the close mark; a tap left of it keeps the lyrics, a tap on it turns them off.
		View v = overlay();
		View close = v.findViewById(R.id.cancel);
		assertEquals(View.INVISIBLE, close.getVisibility());
		float x = close.getLeft() + close.getWidth() / 2f, y = close.getTop() + close.getHeight() / 2f;
		Host.tap(v, x, y);
		assertEquals(View.VISIBLE, close.getVisibility());
		Host.tap(v, 10, y);
		assertNotNull(overlay());
		// A press on the mark dragged off it keeps them; the mark hides 2 s later, so a later tap
		// that ends on its place keeps them too.
		Host.touch(v, MotionEvent.ACTION_DOWN, x, y);
		Host.touch(v, MotionEvent.ACTION_MOVE, 10, y);
		Host.touch(v, MotionEvent.ACTION_UP, 10, y);
		// 2.1 s is past the 2 s hide delay.
		Host.idle(2100);
		assertEquals(View.INVISIBLE, close.getVisibility());
		Host.touch(v, MotionEvent.ACTION_DOWN, 10, y);
		// Only the UP lands on the mark here, and that does not close the overlay.
		Host.touch(v, MotionEvent.ACTION_UP, x, y);
		assertNotNull(overlay());
		Host.tap(v, x, y); // shows the mark again
		Host.tap(v, x, y);
		assertNull(overlay());
		assertFalse(dm.isSwitchLrc);
		assertFalse(marker.exists());

		// The switch was off at restart, so playing alone shows nothing until ACTION_LRC.
		restart();
		playOrPause();
		assertNull(overlay());
		send("ACTION_LRC");
		awaitShown("十年 - 陈奕迅");

		// The switch is now on from before the restart, so playing brings the overlay back by
		// itself.
		restart();
		assertNull(overlay());
		playOrPause();
		awaitShown("十年 - 陈奕迅");
		send("ACTION_LRC");
		assertNull(overlay());
		assertFalse(marker.exists());
	}
}
