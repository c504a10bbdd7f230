/*
 * Drives the player activity under Robolectric with touches and key events on its custom views,
 * then checks the results on disk, in the MediaStore, in DataMng's play state and in VRL's cached
 * folder and song lists. Each test first builds a Host and launches the activity, through start or
 * through prepare and launch when songs or metadata must exist before launch. Then it opens a
 * folder card, long-presses a song row and taps a menu label. The helpers find tap points from
 * layout fields read by reflection, so a view must be drawn or laid out before its points are
 * taken. Results that arrive later are polled with Host.await, with a time limit in milliseconds.
 */
package com.lantatix.musicB;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ContentUris;
import android.database.Cursor;
import android.graphics.RectF;
import android.media.MediaMetadataRetriever;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import com.lantatix.musicB.data.DataMng;
import com.lantatix.musicB.data.MusicList;
import com.lantatix.musicB.data.MusicListInfo;
import com.lantatix.musicB.view.VPopUpBox;
import com.lantatix.musicB.view.VRL;
import com.lantatix.musicB.view.VSEdit;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Jobs 5, 6 and the organise entry of 7: the song menu, folder rename and organising music. */
@RunWith(RobolectricTestRunner.class)
public class SongMenuTest {
	/**
	 * Favourites folder as a path relative to host.root, the same form folders() returns, so it
	 * can be compared with that list directly.
	 */
	static final String LOVE = "/Qeek/music/我喜欢";
	/**
	 * Set by start or directly by a test before anything else; at and vrl are set by launch and
	 * used by every helper.
	 */
	Host host;
	MusicPlayerAt at;
	VRL vrl;

	@After
	public void tearDown() {
		// Each test assigns host before doing anything else, so this closes the host it prepared.
		host.finish();
	}

	// ---- the jobs ----

	@Test
	public void addToFavouritesCopiesTheSong() throws Exception {
		start();
		openFolder("/流行");
		play("晴天-周杰伦");
		// Before the copy, the playing song is not a favourite; playIsLove turning true afterwards
		// shows the play state follows the copy.
		assertFalse(dm().playIsLove);
		tapMenu(longPress("晴天-周杰伦"), "添至我喜欢");
		File copy = new File(host.root + LOVE + "/晴天-周杰伦.mp3");
		// The copy counts as done only when all 1024 bytes are written and the MediaStore lists
		// it; polling stops after 10000 ms.
		Host.await(() -> copy.length() == 1024 && mediaStoreHas(copy), 10000);
		assertTrue(dm().playIsLove);
		// Adding to favourites copies the song, so the original stays where it was.
		assertTrue(new File(host.root + "/流行/晴天-周杰伦.mp3").isFile());
		// The row in the open list is flagged, and Home now has the favourites folder as a card.
		assertTrue(song("晴天-周杰伦").isLove);
		assertTrue(folders().contains(LOVE));
	}

	@Test
	public void moveChoosesAFolderAndMovesTheSong() throws Exception {
		host = new Host().prepare();
		// Four extra folders make the chooser list taller than its visible area, which forces
		// tapChooser to drag before tapping.
		for (String f : new String[] {"甲", "乙", "丙", "丁"}) // more folders than the chooser shows
			host.addSong(new File(host.root + "/" + f + "/歌" + f + ".mp3"), 200000, true);
		launch();
		openFolder("/流行");
		tapMenu(longPress("晴天-周杰伦"), "移动");
		// Back in the chooser returns to the menu.
		at.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		Host.idle(100);
		VPopUpBox menu = StartTest.popup(at);
		// The popup is back at viewType 0, the plain menu, rather than at the chooser.
		assertEquals(0, Host.field(menu, "viewType"));
		assertEquals(0, menu.getChildCount()); // the chooser's list is gone
		tapMenu(menu, "移动");
		@SuppressWarnings("unchecked")
		List<String> rows = (List<String>) Host.field(StartTest.popup(at), "listMoveCopy");
		// Four prepared folders (/流行, /ttpod/song, /Download, the audition folder) plus the four
		// added ones make 8; leaving out the source folder gives 7.
		assertEquals(7, rows.size()); // all but 流行 itself
		String last = rows.get(rows.size() - 1);
		// The test does not fix the chooser's order; it only requires that the last row is one of
		// the added folders, so reaching it needs a scroll.
		assertTrue(Arrays.asList("甲", "乙", "丙", "丁").contains(last));
		tapChooser(last); // scrolls to it first
		File moved = new File(host.root + "/" + last + "/晴天-周杰伦.mp3");
		Host.await(() -> "音乐: 移动成功".equals(ShadowToast.getTextOfLatestToast()) && mediaStoreHas(moved), 10000);
		assertTrue(moved.isFile());
		assertFalse(new File(host.root + "/流行/晴天-周杰伦.mp3").exists());
		// A move also drops the old path from the MediaStore.
		assertFalse(mediaStoreHas(new File(host.root + "/流行/晴天-周杰伦.mp3")));
		// Only the other song is left in /流行.
		assertEquals(Arrays.asList("稻香"), names());
		// The target folder now holds its own song plus the moved one.
		assertEquals(2, count("/" + last));
	}

	@Test
	public void copyChoosesAFolderAndCopiesTheSong() throws Exception {
		start();
		openFolder("/流行");
		tapMenu(longPress("晴天-周杰伦"), "复制");
		tapChooser("天天"); // the DR.SORTNAME label of /ttpod/song
		File copy = new File(host.root + "/ttpod/song/晴天-周杰伦.mp3");
		Host.await(() -> "音乐: 复制成功".equals(ShadowToast.getTextOfLatestToast()) && mediaStoreHas(copy), 10000);
		// The copy is byte for byte the same size as the 1024-byte source.
		assertEquals(1024, copy.length());
		// Copying leaves the source file and its MediaStore row in place.
		assertTrue(mediaStoreHas(new File(host.root + "/流行/晴天-周杰伦.mp3")));
		// /ttpod/song held one song before the copy; /流行 keeps its two.
		assertEquals(2, count("/ttpod/song"));
		assertEquals(2, count("/流行"));
	}

	@Test
	public void deleteAsksAndDeletesTheSong() throws Exception {
		start();
		openFolder("/流行");
		play("晴天-周杰伦");
		tapMenu(longPress("晴天-周杰伦"), "删除");
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// The confirmation names the song being deleted.
		assertEquals("是否删除“晴天-周杰伦”", shadowOf(dialog).getMessage().toString());
		assertEquals("删除提示", shadowOf(dialog).getTitle().toString());
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		File f = new File(host.root + "/流行/晴天-周杰伦.mp3");
		String next = host.root + "/流行/稻香.mp3"; // the player moves on to the other song
		// All four conditions must hold together: the file is gone from disk and from the
		// MediaStore, the list has been refreshed, and play has moved on from the deleted song.
		Host.await(() -> !f.exists() && !mediaStoreHas(f) && names().equals(Arrays.asList("稻香"))
				&& next.equals(dm().playMusicPath), 10000);
		// The card count drops from 2 to 1.
		assertEquals(1, count("/流行"));
	}

	@Test
	public void removeInFavouritesRemovesOnlyTheCopy() throws Exception {
		start();
		openFolder("/流行");
		tapMenu(longPress("晴天-周杰伦"), "添至我喜欢");
		File copy = new File(host.root + LOVE + "/晴天-周杰伦.mp3");
		// Only the file is waited on here; the menu's isLove state is checked later, from inside
		// the favourites folder.
		Host.await(() -> copy.length() == 1024, 10000);
		at.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		// Waits until Home has slid fully into place (left at 0), because cardPoint assumes vhome
		// is not offset.
		Host.await(() -> vrl.curView == vrl.V_HOME && vrl.vhome.getLeft() == 0, 10000);
		openFolder(LOVE);
		VPopUpBox menu = longPress("晴天-周杰伦");
		// A menu opened inside the favourites folder has isLove set, so tapMenu reads
		// ACTION_LIST_LOVE, which holds the remove label.
		assertTrue((Boolean) Host.field(menu, "isLove"));
		tapMenu(menu, "移除");
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("移除提示", shadowOf(dialog).getTitle().toString());
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Removing the only song in favourites also removes that folder from Home.
		Host.await(() -> !copy.exists() && !folders().contains(LOVE), 10000);
		// Only the copy is removed; the song in /流行 is untouched.
		assertTrue(new File(host.root + "/流行/晴天-周杰伦.mp3").isFile());
	}

	@Test
	public void renameEditsTheSongName() throws Exception {
		start();
		openFolder("/流行");
		tapMenu(longPress("晴天-周杰伦"), "重命名");
		// Song renaming uses the list view's own VSEdit, not the one on VRL that folder renaming
		// uses.
		VSEdit edit = vrl.vlist.vsedit;
		// The field opens holding the current name without its extension.
		assertEquals("晴天-周杰伦", edit(edit).getText().toString());
		edit(edit).setText("晴天Live2");
		edit(edit).onEditorAction(EditorInfo.IME_ACTION_DONE); // the keyboard's Done
		Host.idle(100);
		File renamed = new File(host.root + "/流行/晴天Live2.mp3");
		Host.await(() -> mediaStoreHas(renamed), 10000);
		// A detached edit shows the rename closed its editor after success.
		assertNull(edit.getParent());
		assertTrue(renamed.isFile());
		assertFalse(new File(host.root + "/流行/晴天-周杰伦.mp3").exists());
		// Sorted because this test does not fix the order of the list after a rename.
		assertEquals(Arrays.asList("晴天Live2", "稻香"), sorted(names()));
	}

	@Test
	public void setAsRingtoneCopiesAndSetsTheDefault() throws Exception {
		start();
		openFolder("/流行");
		tapMenu(longPress("晴天-周杰伦"), "设为铃声");
		Host.await(() -> "音乐: 设置成功".equals(ShadowToast.getTextOfLatestToast()), 10000);
		File ring = new File(host.root + "/Qeek/music/.ringtone/晴天-周杰伦.mp3");
		// The ringtone is a full 1024-byte copy in the hidden ringtone folder, not the song file
		// itself.
		assertEquals(1024, ring.length());
		// The volume the platform gives the path (here the host's storage is not /storage/emulated).
		Uri volume = MediaStore.Audio.Media.getContentUriForPath(ring.getPath());
		// Finds the copy's MediaStore row by its DATA path on the volume found above.
		try (Cursor c = at.getContentResolver().query(volume, null, MediaStore.Audio.Media.DATA + "=?", new String[] {ring.getPath()}, null)) {
			assertTrue(c.moveToFirst());
			assertEquals(1, c.getInt(c.getColumnIndexOrThrow(MediaStore.Audio.Media.IS_RINGTONE)));
			Uri uri = ContentUris.withAppendedId(volume, c.getLong(c.getColumnIndexOrThrow("_id")));
			// The default ringtone must be this row's content URI: the volume URI with the row id
			// appended.
			assertEquals(uri, RingtoneManager.getActualDefaultRingtoneUri(at, RingtoneManager.TYPE_RINGTONE));
		}
		// A song gone from storage (the list not yet refreshed) is refused; the ringtone stays.
		Uri set = RingtoneManager.getActualDefaultRingtoneUri(at, RingtoneManager.TYPE_RINGTONE);
		// The file is deleted behind the app's back, so the list still shows the song.
		assertTrue(new File(host.root + "/流行/稻香.mp3").delete());
		tapMenu(longPress("稻香"), "设为铃声");
		Host.await(() -> "音乐: 设置失败".equals(ShadowToast.getTextOfLatestToast()), 10000);
		assertEquals(set, RingtoneManager.getActualDefaultRingtoneUri(at, RingtoneManager.TYPE_RINGTONE));
		// The earlier ringtone copy survives the failed attempt.
		assertEquals(1024, ring.length());
	}

	@Test
	public void detailsShowTheSongsFacts() throws Exception {
		host = new Host().prepare();
		// Robolectric's retriever reports a bitrate only when one is registered for the path; the
		// details box shows it unchanged.
		ShadowMediaMetadataRetriever.addMetadata(host.root + "/流行/晴天-周杰伦.mp3",
				MediaMetadataRetriever.METADATA_KEY_BITRATE, "320000");
		launch();
		openFolder("/流行");
		tapMenu(longPress("晴天-周杰伦"), "详情");
		VPopUpBox box = StartTest.popup(at);
		// Detail rows come in a fixed order: name, album (here the folder name), artist, format,
		// duration and bitrate, each joined to its label by three spaces.
		assertEquals(Arrays.asList("名称:   晴天-周杰伦", "专辑:   流行", "歌手:   未知", "格式:   mp3", "时长:   04:29", "比特率:   320000"),
				Arrays.asList((String[]) Host.field(box, "details")));
		Host.tap(box, 1, 1); // outside the box: back to the menu
		assertEquals(0, Host.field(StartTest.popup(at), "viewType"));
	}

	@Test
	public void folderRenameFromAHomeCard() throws Exception {
		start();
		// Holding a Home card, rather than tapping it, opens folder renaming on VRL's vsedit.
		hold(vrl.vhome, cardPoint(cardIndex("/流行")));
		VSEdit edit = vrl.vsedit;
		// An attached edit means the rename box is open.
		assertNotNull(edit.getParent());
		assertEquals("流行", edit(edit).getText().toString());
		edit(edit).setText("华语");
		tapConfirm(edit);
		// A valid name closes the box at once, and the folder on disk is renamed before these
		// checks.
		assertNull(edit.getParent());
		assertTrue(new File(host.root + "/华语/稻香.mp3").isFile());
		assertFalse(new File(host.root + "/流行").exists());
		// Home lists the new folder path and no longer lists the old one.
		assertTrue(folders().contains("/华语"));
		assertFalse(folders().contains("/流行"));
		// The MediaStore catches up later, so this check is polled.
		Host.await(() -> mediaStoreHas(new File(host.root + "/华语/稻香.mp3")), 10000);
	}

	@Test
	public void organiseMusicFromSettings() throws Exception {
		start();
		// A point 5 px in from the top-right corner of VRL.
		Host.tap(vrl, vrl.getWidth() - 5, 5); // the settings icon in the header
		Host.await(() -> vrl.curView == vrl.V_SET, 10000);
		// Lets the settings view finish laying out before its fields are read.
		Host.idle(500);
		View vset = (View) Host.field(vrl, "vset");
		// TrimT and TrimB bound the organise row in vset; the tap hits its vertical middle.
		int top = (Integer) Host.field(vset, "TrimT"), bottom = (Integer) Host.field(vset, "TrimB");
		Host.tap(vset, vset.getWidth() / 2f, (top + bottom) / 2f);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("是否整理本地音乐?", shadowOf(dialog).getMessage().toString());
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Organising goes through every song, so the limit is twice the usual 10000 ms.
		Host.await(() -> "音乐: 整理成功".equals(ShadowToast.getTextOfLatestToast()), 20000);
		Host.idle(300);
		assertTrue(new File(host.root + "/Qeek/music/已整理/后来-刘若英.mp3").isFile());
		assertTrue(new File(host.root + "/Qeek/music/流行/晴天-周杰伦.mp3").isFile());
		assertTrue(new File(host.root + "/Qeek/music/Download/夜曲.mp3").isFile());
		// Songs are moved, not copied, into /Qeek/music, and the old folder is emptied.
		assertFalse(new File(host.root + "/流行/晴天-周杰伦.mp3").exists());
		List<String> expected = Arrays.asList("/Qeek/music/Download", "/Qeek/music/已整理", "/Qeek/music/流行", "/Qeek/music/试听目录");
		// After organising, Home lists only these four folders, all under /Qeek/music.
		assertEquals(expected, sorted(folders()));
	}

	// ---- refusals and error paths ----

	@Test
	public void copiesRefusedWhenTheSongIsThereOrSpaceIsShort() throws Exception {
		start();
		openFolder("/流行");
		tapMenu(longPress("晴天-周杰伦"), "添至我喜欢");
		Host.await(() -> new File(host.root + LOVE + "/晴天-周杰伦.mp3").length() == 1024, 10000);
		// Gives the list time to refresh after the first copy before the second long press.
		Host.idle(300);
		tapMenu(longPress("晴天-周杰伦"), "添至我喜欢");
		// The second add is refused at once with a toast, and the favourites folder still holds a
		// single file.
		assertEquals("音乐: 此歌曲已存在", ShadowToast.getTextOfLatestToast());
		assertEquals(1, new File(host.root + LOVE).list().length);

		// Registers 100000 blocks with none free or available for host.root, so any free-space
		// check sees zero bytes.
		ShadowStatFs.registerStats(host.root, 100000, 0, 0); // the storage is full
		tapMenu(longPress("稻香"), "添至我喜欢");
		// The refusal comes straight after the tap, before any copy starts.
		assertEquals("音乐: 空间不足", ShadowToast.getTextOfLatestToast());
		tapMenu(longPress("稻香"), "复制");
		tapChooser("Download");
		assertEquals("音乐: 空间不足", ShadowToast.getTextOfLatestToast());
		// Waits so that a copy started in the background would have had time to appear.
		Host.idle(500);
		assertFalse(new File(host.root + LOVE + "/稻香.mp3").exists());
		assertFalse(new File(host.root + "/Download/稻香.mp3").exists());
	}

	@Test
	public void namesRefusedByVSEdit() throws Exception {
		start();
		openFolder("/流行");
		tapMenu(longPress("晴天-周杰伦"), "重命名");
		VSEdit edit = vrl.vlist.vsedit;
		// The dot makes the name fail the name rule, so the edit stays open and the file keeps its
		// name.
		edit(edit).setText("晴天.live");
		tapConfirm(edit);
		assertEquals("音乐: 请输入汉字、字母或数字", ShadowToast.getTextOfLatestToast());
		assertNotNull(edit.getParent());
		assertTrue(new File(host.root + "/流行/晴天-周杰伦.mp3").isFile());

		// Back first closes the edit and returns to the song menu.
		at.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)); // back to the menu
		Host.idle(100);
		assertNull(edit.getParent());
		VPopUpBox menu = StartTest.popup(at);
		Host.draw(menu);
		// Tapping at (1, 1), outside the drawn menu, closes the popup entirely.
		Host.tap(menu, 1, 1); // outside the menu: closed
		assertNull(StartTest.popup(at));
		at.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		Host.await(() -> vrl.curView == vrl.V_HOME && vrl.vhome.getLeft() == 0, 10000);
		hold(vrl.vhome, cardPoint(cardIndex("/Download")));
		edit(vrl.vsedit).setText("我喜欢");
		tapConfirm(vrl.vsedit);
		// Both reserved names are refused, and the box stays open for another try.
		assertEquals("音乐: 不能修改为“我喜欢”和“已整理”,请重新输入", ShadowToast.getTextOfLatestToast());
		assertNotNull(vrl.vsedit.getParent());
		// Whitespace only counts as empty, so confirm behaves like cancel.
		edit(vrl.vsedit).setText("  "); // an empty name closes it as cancel does
		tapConfirm(vrl.vsedit);
		assertNull(vrl.vsedit.getParent());
		// Closing by an empty name also clears VRL's dialog flag.
		assertFalse(vrl.isDialog);
		// Nothing was renamed: the folder remains on disk and on Home.
		assertTrue(new File(host.root + "/Download").isDirectory());
		assertTrue(folders().contains("/Download"));
	}

	@Test
	public void foldersThatMayNotBeRenamed() throws Exception {
		host = new Host().prepare();
		// Puts songs in the favourites and organised folders so both show up as Home cards.
		host.addSong(new File(host.root + LOVE + "/稻香.mp3"), 223000, true);
		host.addSong(new File(host.root + "/Qeek/music/已整理/十年.mp3"), 205000, true);
		// A song directly in the storage root gives a folder whose relative path is "", the last
		// case checked below.
		host.addSong(new File(host.root + "/根目录歌.mp3"), 200000, true);
		launch();
		for (String folder : new String[] {LOVE, "/Qeek/music/已整理", "/ttpod/song", ""}) {
			// Cleared each round so the toast check sees only this folder's toast.
			ShadowToast.reset();
			hold(vrl.vhome, cardPoint(cardIndex(folder)));
			// The folder is the assertion message, so a failure names the card that was renamed.
			assertEquals(folder, "音乐: 此列表不能重命名", ShadowToast.getTextOfLatestToast());
			// vsedit may still be null if no rename box has been created yet.
			assertTrue(vrl.vsedit == null || vrl.vsedit.getParent() == null);
		}
	}

	// ---- helpers ----

	DataMng dm() {
		// DataMng is a per-process singleton, so this reads the same state the activity uses.
		return DataMng.getInstance(at);
	}

	/** Taps the song's row in the open list, which plays it. */
	void play(String song) {
		// Row centre y is rowHeight × (index + 0.5); for example index 1 gives 1.5 rows. This
		// assumes the list is not scrolled.
		Host.tap(vrl.vlist, vrl.vlist.getWidth() / 2f, vrl.rowHeight * (names().indexOf(song) + 0.5f));
		Host.idle(300);
		// Only songs in /流行 can be played through this helper.
		assertEquals(host.root + "/流行/" + song + ".mp3", dm().playMusicPath);
	}

	void start() throws Exception {
		host = new Host().prepare();
		launch();
	}

	void launch() {
		at = host.launch();
		// VRL is taken to be the first child of the content frame; popups are added after it.
		vrl = (VRL) ((ViewGroup) at.findViewById(android.R.id.content)).getChildAt(0);
		VPopUpBox guide = StartTest.popup(at);
		// The guide shows on a first start only; a tap at (10, 10) dismisses it.
		if (guide != null)
			Host.tap(guide, 10, 10);
	}

	/** Taps the body (not the play icon) of the folder's Home card and waits for its list. */
	void openFolder(String rel) {
		float[] p = cardPoint(cardIndex(rel));
		Host.touch(vrl.vhome, MotionEvent.ACTION_DOWN, p[0], p[1]);
		// 100 ms is short of a long press, so down and up together count as a tap on the card
		// body.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		Host.touch(vrl.vhome, MotionEvent.ACTION_UP, p[0], p[1]);
		Host.await(() -> vrl.curView == vrl.V_LIST && vrl.vlist.getLeft() == 0, 10000);
		// Lets the list settle after it slides in.
		Host.idle(300);
	}

	int cardIndex(String rel) {
		List<String> f = folders();
		// Fails with the folder path as the message if Home does not list it.
		assertTrue(rel, f.contains(rel));
		return f.indexOf(rel);
	}

	/** A point on the card's body, as VHome.touchDown lays the cards out: two a row. */
	float[] cardPoint(int i) {
		// One card row is the card height getH(656) plus the gap getW(30). For example, i = 3
		// gives x = 0.75 × width and y = 1.25 × rowH, a quarter of the way into the second row.
		int rowH = vrl.getH(656) + vrl.getW(30);
		return new float[] {vrl.vhome.getWidth() * (i % 2 == 0 ? 0.25f : 0.75f), rowH * (i / 2) + rowH * 0.25f};
	}

	/** Holds a finger on a view past its long-press delay (the clock is advanced), then lifts it. */
	static void hold(View v, float[] p) {
		Host.touch(v, MotionEvent.ACTION_DOWN, p[0], p[1]);
		// 600 ms on the looper clock passes the long-press delay without waiting in real time.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
		Host.touch(v, MotionEvent.ACTION_UP, p[0], p[1]);
		Host.idle(100);
	}

	/** Long-presses the song's row in the open list; returns the menu it opens. */
	VPopUpBox longPress(String song) {
		List<String> names = names();
		assertTrue(song, names.contains(song));
		// The same row-centre formula as play, with no scrolling assumed.
		hold(vrl.vlist, new float[] {vrl.vlist.getWidth() / 2f, vrl.rowHeight * (names.indexOf(song) + 0.5f)});
		VPopUpBox box = StartTest.popup(at);
		assertNotNull(box);
		return box;
	}

	/** Taps the menu row with the label, where VPopUpBox.onTouchEvent places it. */
	static void tapMenu(VPopUpBox box, String label) throws Exception {
		// Drawing sets rectf and rowH, which are read next.
		Host.draw(box);
		// The favourites menu has its own list of labels, so the array depends on isLove.
		String[] rows = (String[]) Host.field(box, (Boolean) Host.field(box, "isLove") ? "ACTION_LIST_LOVE" : "ACTION_LIST");
		int k = Arrays.asList(rows).indexOf(label);
		assertTrue(label, k >= 0);
		RectF r = (RectF) Host.field(box, "rectf");
		int rowH = (Integer) Host.field(box, "rowH");
		// The first label lies one row below rectf.top; for example k = 0 is tapped at top + 1.5 ×
		// rowH.
		Host.tap(box, r.centerX(), r.top + rowH * (k + 1.5f));
		Host.idle(100);
	}

	/** Taps the folder's row in the move/copy chooser (VPopUpBox's inner VMoveCopy). */
	void tapChooser(String label) throws Exception {
		VPopUpBox box = StartTest.popup(at);
		Host.idle(0);
		Host.draw(box);
		View list = (View) Host.field(box, "moveCopyView");
		@SuppressWarnings("unchecked")
		List<String> rows = (List<String>) Host.field(box, "listMoveCopy");
		int k = rows.indexOf(label);
		assertTrue(rows + " " + label, k >= 0);
		int rowH = (Integer) Host.field(box, "rowH");
		// The drag starts 3.5 rows down inside the list, so the press lands on the list body.
		float x = list.getLeft() + list.getWidth() / 2f, y = list.getTop() + rowH * 3.5f;
		// How far row k's bottom lies below the visible height. For example, with rowH 100, k 6
		// and height 500, the drag is 700 - 500 = 200.
		int drag = Math.max(0, rowH * (k + 1) - list.getHeight());
		if (drag > 0) { // drag the list up, then rest so that the release does not fling
			Host.touch(box, MotionEvent.ACTION_DOWN, x, y);
			Host.idle(100);
			Host.touch(box, MotionEvent.ACTION_MOVE, x, y - drag);
			Host.idle(300);
			Host.touch(box, MotionEvent.ACTION_MOVE, x, y - drag);
			Host.touch(box, MotionEvent.ACTION_UP, x, y - drag);
			Host.idle(100);
			// topy equal to -drag confirms the list scrolled exactly that far without flinging.
			assertEquals(-drag, ((hz.dodo.controls.VS) list).topy);
		}
		// Adds topy, which is negative after a drag, so the tap lands on row k's centre where it
		// is now drawn.
		Host.tap(box, x, list.getTop() + ((hz.dodo.controls.VS) list).topy + rowH * (k + 0.5f));
	}

	/** Taps VSEdit's confirm button (the right half of its bottom row). */
	static void tapConfirm(VSEdit edit) throws Exception {
		RectF r = (RectF) Host.field(edit, "rectf");
		int rowH = (Integer) Host.field(edit, "rowH");
		// x is three quarters of the way across the box; y is the middle of its bottom row.
		Host.tap(edit, r.left + r.width() * 0.75f, r.bottom - rowH / 2f);
		Host.idle(100);
	}

	static TextView edit(VSEdit edit) throws Exception {
		// The text field inside VSEdit, read by reflection.
		return (TextView) Host.field(edit, "dedit");
	}

	List<String> folders() {
		List<String> out = new ArrayList<>();
		for (MusicList ml : vrl.musicTotalListTemp)
			out.add(ml.path.substring(host.root.getPath().length()));
		return out;
	}

	int count(String rel) {
		// Uses the card's count as Home holds it, which can differ from the files on disk.
		return vrl.musicTotalListTemp.get(cardIndex(rel)).count;
	}

	List<String> names() {
		List<String> out = new ArrayList<>();
		for (MusicListInfo m : vrl.musicListInfoTemp)
			out.add(m.name);
		return out;
	}

	MusicListInfo song(String name) {
		// A name that is not listed gives indexOf -1, so get throws instead of returning null.
		return vrl.musicListInfoTemp.get(names().indexOf(name));
	}

	static List<String> sorted(List<String> l) {
		// Sorts a copy, leaving the caller's list in its order.
		List<String> s = new ArrayList<>(l);
		java.util.Collections.sort(s);
		return s;
	}

	static Cursor query(File f) {
		// Searches only the external audio volume; the ringtone test uses getContentUriForPath
		// because the copy may sit on another volume.
		return RuntimeEnvironment.getApplication().getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, null,
				MediaStore.Audio.Media.DATA + "=?", new String[] {f.getPath()}, null);
	}

	static boolean mediaStoreHas(File f) {
		try (Cursor c = query(f)) {
			// A null cursor counts as absent; try-with-resources closes the cursor either way.
			return c != null && c.getCount() > 0;
		}
	}
}
