/*
 * Drives the player through the channels the system and other apps use: broadcasts, the media-key
 * PendingIntent, VIEW intents delivered through newIntent, the RemoteViews of the notification and
 * the widget, and a content provider for e-mail attachments. setUp prepares a fresh Host for each
 * test. launch() starts the activity and caches the VRL root view and the DataMng singleton, so it
 * must run before any helper that reads at, vrl or dm. Each test then fires an event and waits on
 * DataMng's play fields. WidgetHost and Attachments keep their data in static fields that tests
 * set or clear, because Robolectric creates the shadow and the provider itself.
 */
package com.lantatix.musicB;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.media.AudioManager;
import android.media.session.MediaSessionLegacyHelper;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RemoteViews;
import android.widget.TextView;

import com.lantatix.musicB.data.DataMng;
import com.lantatix.musicB.data.HZReceiver;
import com.lantatix.musicB.data.MusicList;
import com.lantatix.musicB.data.MusicListInfo;
import com.lantatix.musicB.view.VPopUpBox;
import com.lantatix.musicB.view.VRL;
import com.lantatix.musicB.view.VSet;
import com.lantatix.musicB.view.Widget4x1;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import hz.dodo.ImgMng;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;

/**
 * Notification, widget, media keys, opening a file from outside and interruptions, each reached
 * the way the system reaches the app: broadcasts, the views' own PendingIntents, VIEW intents.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = OutsideTest.WidgetHost.class)
public class OutsideTest {
	static final int NOTIFICATION_ID = 123456121;
	static final String EMAIL_AUTHORITY = "com.android.email.attachmentprovider";

	/** The home screen's part: keeps what the app pushes to its widget. */
	@Implements(AppWidgetManager.class)
	public static class WidgetHost extends ShadowAppWidgetManager {
		/**
		 * Last arguments passed to updateAppWidget, each call overwriting the previous ones;
		 * volatile so a write made on another thread is seen by the test thread's waits.
		 */
		static volatile RemoteViews views;
		static volatile ComponentName provider;

		/**
		 * Replaces the framework call: nothing is drawn, the arguments are only recorded.
		 */
		@Implementation
		protected void updateAppWidget(ComponentName c, RemoteViews v) {
			provider = c;
			views = v;
		}
	}

	/** The e-mail app's attachment provider: answers the display name of an attachment. */
	public static class Attachments extends ContentProvider {
		/**
		 * name is what query returns as the display name, set by attachment() before the provider
		 * is registered; data is the file whose bytes openFile serves for every URI.
		 */
		static String name;
		static File data;

		@Override
		public boolean onCreate() {
			return true;
		}

		/**
		 * Ignores uri, projection and selection: always one row holding the current name and a
		 * size of 1024.
		 */
		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			MatrixCursor c = new MatrixCursor(new String[] {"_display_name", "_size"});
			c.addRow(new Object[] {name, 1024});
			return c;
		}

		@Override
		public String getType(Uri uri) {
			// Reports audio/mpeg for every URI, whatever name query gives.
			return "audio/mpeg";
		}

		@Override
		public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
			return ParcelFileDescriptor.open(data, ParcelFileDescriptor.MODE_READ_ONLY);
		}

		/**
		 * Writes are not supported: insert returns null, and delete and update report zero rows.
		 */
		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String s, String[] a) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues v, String s, String[] a) {
			return 0;
		}
	}

	Host host;
	MusicPlayerAt at;
	VRL vrl;
	DataMng dm;
	final Application app = RuntimeEnvironment.getApplication();

	@Before
	public void setUp() throws Exception {
		// Cleared before the Host is prepared so a widget push left by an earlier test cannot
		// satisfy this test's waits.
		WidgetHost.views = null;
		host = new Host().prepare();
	}

	@After
	public void tearDown() {
		host.finish();
	}

	void launch(Intent intent) {
		// vrl is the first child of the content frame and dm comes from the singleton for the
		// application context.
		at = host.launch(intent);
		vrl = (VRL) ((ViewGroup) at.findViewById(android.R.id.content)).getChildAt(0);
		dm = DataMng.getInstance(app);
		// The first start's guide is tapped away, as a user does.
		ViewGroup content = at.findViewById(android.R.id.content);
		// Runs from the last child down to index 1, so index 0 (vrl) is never tapped and a popup
		// removed by its tap does not shift the children still to visit.
		for (int i = content.getChildCount() - 1; i > 0; i--)
			if (content.getChildAt(i) instanceof VPopUpBox)
				Host.tap(content.getChildAt(i), 10, 10);
	}

	void launch() {
		launch(new Intent(Intent.ACTION_MAIN));
	}

	static Intent view(Uri uri) {
		return new Intent(Intent.ACTION_VIEW, uri);
	}

	/** Another app asks the running activity to open a file. */
	void open(Uri uri) {
		// Delivered through newIntent to the activity that is already running rather than by
		// starting a new one, as when another app opens a file while the player is up.
		host.activity.newIntent(view(uri));
		Host.idle(0);
	}

	/** A phone has drawn the window before the user touches it. */
	void draw() {
		Host.draw(at.getWindow().getDecorView());
	}

	/** The user taps play/pause on the player bar. */
	void play() {
		draw();
		// The window is drawn first so the tap hit-tests against a laid-out bar; the bar is vrl's
		// last child, tapped at its horizontal middle and at height vrl.getH(280).
		View bar = vrl.getChildAt(vrl.getChildCount() - 1);
		Host.tap(bar, bar.getWidth() / 2f, vrl.getH(280));
		awaitPlaying(true);
	}

	void awaitPlaying(boolean playing) {
		// Playing needs playIsPlay true and playerStatus 5, paused needs false and 4, so a state
		// where only one field has changed does not pass.
		Host.await(() -> dm.playIsPlay == playing && dm.playerStatus == (playing ? 5 : 4), 10000);
	}

	void awaitView(int v) {
		Host.await(() -> vrl.curView == v, 5000);
		Host.idle(600); // the slide
	}

	void send(Intent intent) {
		app.sendBroadcast(intent);
		Host.idle(0);
	}

	void headset(int state) {
		send(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", state));
	}

	static List<String> names(List<MusicListInfo> rows) {
		List<String> names = new ArrayList<>();
		for (MusicListInfo row : rows)
			names.add(row.name);
		return names;
	}

	View child(Class<?> c) {
		for (int i = 0; i < vrl.getChildCount(); i++)
			if (c.isInstance(vrl.getChildAt(i)))
				return vrl.getChildAt(i);
		return null;
	}

	// ---- what the status bar and the home screen show ----

	Notification notification() {
		// Looks the notification up by NOTIFICATION_ID in Robolectric's NotificationManager
		// shadow; it is null once cancelled, which the collapse step relies on.
		return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
				.getNotification(NOTIFICATION_ID);
	}

	View apply(RemoteViews rv) {
		// Inflates the RemoteViews into a fresh FrameLayout parent, giving real views whose texts
		// and images can be read and whose click PendingIntents can be fired.
		return rv.apply(app, new FrameLayout(app));
	}

	View big() {
		return apply(notification().bigContentView);
	}

	View widget() {
		return apply(WidgetHost.views);
	}

	static String text(View root, int id) {
		return String.valueOf(((TextView) root.findViewById(id)).getText());
	}

	static int image(View root, int id) {
		// The resource id the ImageView's drawable was created from, compared against R.drawable
		// ids.
		return shadowOf(((ImageView) root.findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	/** A tap on a button of the notification or the widget: the view fires its PendingIntent. */
	static void click(View root, int id) {
		// performClick returns true only when a click listener is set, so the assert fails if the
		// button has no PendingIntent bound.
		assertTrue(root.findViewById(id).performClick());
		Host.idle(0);
	}

	// ---- jobs ----

	@Test
	public void notificationShowsTheSongAndItsButtonsPlaySkipGoBackAndCollapse() throws Exception {
		File song = new File(host.root, "ttpod/song/后来-刘若英.mp3");
		// 勇气 is the song next is expected to reach; the opened song gets its artist written into
		// the media store before launch.
		host.addSong(new File(host.root, "ttpod/song/勇气.mp3"), 240000, true);
		ContentValues artist = new ContentValues();
		artist.put(MediaStore.Audio.Media.ARTIST, "刘若英");
		app.getContentResolver().update(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, artist,
				MediaStore.Audio.Media.DATA + "=?", new String[] {song.getPath()});
		launch();
		open(Uri.fromFile(song));
		awaitPlaying(true);
		Host.await(() -> notification() != null, 5000);
		View small = apply(notification().contentView);
		assertEquals("后来-刘若英", text(small, R.id.status_bar_track_name));
		assertEquals("刘若英", text(small, R.id.status_bar_artist_name));
		assertEquals("天天", text(small, R.id.status_bar_album_name)); // DR.SORTNAME's label of /ttpod/song
		assertEquals(R.drawable.n_pause, image(small, R.id.status_bar_play));
		assertEquals(View.VISIBLE, small.findViewById(R.id.status_bar_icon).getVisibility()); // no cover
		assertEquals(View.GONE, small.findViewById(R.id.status_bar_album_art).getVisibility());
		assertEquals("后来-刘若英", text(big(), R.id.status_bar_track_name));

		// Next must move to 勇气 and rebuild the notification, and prev must return to the opened
		// song, each still playing.
		click(big(), R.id.status_bar_next);
		Host.await(() -> "勇气".equals(dm.playMusicName) && dm.playIsPlay, 10000);
		Host.await(() -> text(big(), R.id.status_bar_track_name).equals("勇气"), 5000);
		click(big(), R.id.status_bar_prev);
		Host.await(() -> "后来-刘若英".equals(dm.playMusicName) && dm.playIsPlay, 10000);

		// The play button keeps working: pause, then play again.
		click(big(), R.id.status_bar_play);
		awaitPlaying(false);
		Host.await(() -> image(big(), R.id.status_bar_play) == R.drawable.n_play, 5000);
		// Play is pressed on the small layout as well, so both layouts must carry the play
		// PendingIntent.
		click(apply(notification().contentView), R.id.status_bar_play);
		awaitPlaying(true);

		// Collapse pauses playback, and after a short idle the notification is gone.
		click(big(), R.id.status_bar_collapse);
		awaitPlaying(false);
		Host.idle(500);
		assertNull(notification());
	}

	@Test
	public void widgetUpdateShowsTheSongAndItsButtonsPlaySkipAndOpenTheApp() {
		launch();
		WidgetHost.views = null;
		// An update broadcast aimed at Widget4x1 with one widget id; the provider must then push
		// views through updateAppWidget, which WidgetHost records.
		send(new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE)
				.setComponent(new ComponentName(app, Widget4x1.class))
				.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, new int[] {1}));
		Host.await(() -> WidgetHost.views != null, 5000);
		assertEquals(new ComponentName(app, Widget4x1.class), WidgetHost.provider);
		View w = widget();
		assertEquals("十年", text(w, R.id.playerName));
		assertEquals(R.drawable.e_play_song, image(w, R.id.playSong));
		Bitmap cover = ((BitmapDrawable) ((ImageView) w.findViewById(R.id.image)).getDrawable()).getBitmap();
		// sameAs compares pixels, so the widget image must equal ImgMng's w_icon bitmap exactly.
		assertTrue(cover.sameAs(ImgMng.getInstance(app).getBmId(R.drawable.w_icon)));

		click(w, R.id.playSong);
		awaitPlaying(true);
		Host.await(() -> image(widget(), R.id.playSong) == R.drawable.e_pause_song, 5000);
		click(widget(), R.id.nextSong);
		Host.await(() -> "夜曲".equals(text(widget(), R.id.playerName)), 10000);
		assertTrue(dm.playIsPlay);

		// Cleared so the activity read below is the one the image tap started.
		shadowOf(app).clearNextStartedActivities();
		click(widget(), R.id.image);
		Intent started = shadowOf(app).getNextStartedActivity();
		assertEquals(MusicPlayerAt.class.getName(), started.getComponent().getClassName());
	}

	/** The system hands a media key to the receiver the app registered: a press is down then up. */
	void key(PendingIntent registered, int code) {
		// One press is two ordered broadcasts, ACTION_DOWN then ACTION_UP, each a copy of the
		// intent saved in the registered PendingIntent with the KeyEvent added, idling after each
		// so the receiver handles them in order.
		for (int action : new int[] {KeyEvent.ACTION_DOWN, KeyEvent.ACTION_UP}) {
			Intent it = new Intent(shadowOf(registered).getSavedIntent())
					.putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(action, code));
			app.sendOrderedBroadcast(it, null);
			Host.idle(0);
		}
	}

	@Test
	public void mediaKeysPlayPauseSkipAndGoBackThroughTheRegisteredReceiver() {
		launch();
		// FLAG_NO_CREATE makes getBroadcast return null unless a matching PendingIntent already
		// exists, so the non-null check proves the app built one for HZReceiver.
		PendingIntent registered = PendingIntent.getBroadcast(app, 0,
				new Intent(Intent.ACTION_MEDIA_BUTTON).setComponent(new ComponentName(app, HZReceiver.class)),
				PendingIntent.FLAG_NO_CREATE | PendingIntent.FLAG_IMMUTABLE);
		assertNotNull(registered);
		MediaSessionLegacyHelper sessions = MediaSessionLegacyHelper.getHelper(app);
		assertNotNull(sessions.getSession(registered)); // HeadSet registered it on start
		headset(0);
		assertNull(sessions.getSession(registered));
		headset(1); // plugging a headset in registers it again
		assertNotNull(sessions.getSession(registered));

		// PLAY_PAUSE and HEADSETHOOK toggle, PLAY and PAUSE set the state, and NEXT then PREVIOUS
		// go from 十年 to 夜曲 and back, playing each.
		key(registered, KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE);
		awaitPlaying(true);
		key(registered, KeyEvent.KEYCODE_HEADSETHOOK);
		awaitPlaying(false);
		key(registered, KeyEvent.KEYCODE_MEDIA_PLAY);
		awaitPlaying(true);
		key(registered, KeyEvent.KEYCODE_MEDIA_PAUSE);
		awaitPlaying(false);
		key(registered, KeyEvent.KEYCODE_MEDIA_NEXT);
		Host.await(() -> "夜曲".equals(dm.playMusicName) && dm.playIsPlay, 10000);
		key(registered, KeyEvent.KEYCODE_MEDIA_PREVIOUS);
		Host.await(() -> "十年".equals(dm.playMusicName) && dm.playIsPlay, 10000);

	}

	@Test
	public void shortClipOpenedAtLaunchPlaysAtOnceOnHome() {
		// Here the file comes with the launch intent itself rather than through newIntent.
		launch(view(Uri.fromFile(new File(host.root, "流行/短铃声.mp3"))));
		awaitPlaying(true);
		assertEquals(vrl.V_HOME, vrl.curView);
		assertEquals("", dm.playListPath);
		assertEquals("短铃声", dm.playMusicName); // the player bar, widget and notification read it
		Host.await(() -> WidgetHost.views != null && "短铃声".equals(text(widget(), R.id.playerName)), 5000);
	}

	@Test
	public void longFileOpenedInTheRunningAppOpensItsFolderPlayingIt() {
		launch();
		File song = new File(host.root, "流行/稻香.mp3");
		// Preparing the song takes a moment; the list shows its folder from the start.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(song.getPath()), new ShadowMediaPlayer.MediaInfo(223000, 1000));
		open(Uri.fromFile(song));
		assertFalse(dm.playIsPlay);
		assertEquals(song.getParent(), vrl.musicListPath);
		// The folder's two songs in list order, the opened one first.
		assertEquals(List.of("稻香", "晴天-周杰伦"), names(vrl.musicListInfoTemp));
		awaitView(vrl.V_LIST);
		// A left edge of 0 means the list has slid fully into place.
		assertEquals(0, vrl.vlist.getLeft());
		awaitPlaying(true);
		assertEquals(song.getPath(), dm.playMusicPath);
	}

	@Test
	public void longFileNotInTheLibraryIsScannedAndOpensOverSettings() throws Exception {
		launch();
		draw();
		Host.tap(vrl, vrl.getWidth() - 5, 5); // the settings icon
		awaitView(vrl.V_SET);
		// Added after launch, so it is missing from what the app loaded at start; its list holds
		// that song alone.
		File song = host.addSong(new File(host.root, "新歌/离开.mp3"), 200000, false);
		open(Uri.fromFile(song));
		awaitView(vrl.V_LIST);
		awaitPlaying(true);
		assertEquals(song.getPath(), dm.playMusicPath);
		assertEquals(List.of("离开"), names(vrl.musicListInfoTemp));
		assertEquals(0, vrl.vlist.getLeft());
		assertEquals(-vrl.getWidth(), child(VSet.class).getLeft()); // Settings slid away under the list

		// Back from the list returns to home, where the song's folder must now be among
		// musicTotalListTemp.
		at.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		awaitView(vrl.V_HOME);
		assertEquals(0, vrl.vhome.getLeft());
		boolean onHome = false;
		for (MusicList folder : vrl.musicTotalListTemp)
			onHome |= folder.path.equals(song.getParent());
		assertTrue(onHome);
	}

	void attachment(String name) {
		// query reads name on each call, so it must be set before open; setupContentProvider
		// registers the class under EMAIL_AUTHORITY.
		Attachments.name = name;
		Robolectric.setupContentProvider(Attachments.class, EMAIL_AUTHORITY);
	}

	@Test
	public void emailAttachmentPlaysFromItsContentUri() {
		Uri uri = Uri.parse("content://" + EMAIL_AUTHORITY + "/1/7/RAW");
		attachment("附件歌.mp3");
		// A 180 s duration with no preparation delay for the content URI, so it can play as soon
		// as it is opened.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, uri), new ShadowMediaPlayer.MediaInfo(180000, 0));
		launch();
		open(uri);
		awaitPlaying(true);
		assertEquals("附件歌", dm.playMusicName);
		assertEquals(uri, at.musicUri);
		assertEquals("", dm.playListPath);
		assertEquals(vrl.V_HOME, vrl.curView);

		// A short clip plays next; the heart on the player bar saves the attachment and the clip
		// plays on.
		File clip = new File(host.root, "流行/短铃声.mp3"), copy = new File(host.root, "Qeek/music/我喜欢/附件歌.mp3");
		// From here on openFile serves the clip's bytes for the attachment URI, which is why the
		// saved copy's length must equal the clip's.
		Attachments.data = clip;
		// The copy's path is where the heart tap is expected to save the attachment; a duration is
		// registered for it in advance.
		Host.registerDuration(copy, 180000);
		open(Uri.fromFile(clip));
		awaitPlaying(true);
		assertEquals("短铃声", dm.playMusicName);
		draw();
		// The heart sits on the player bar at x vrl.getW(98), at the same height as play.
		Host.tap(vrl.getChildAt(vrl.getChildCount() - 1), vrl.getW(98), vrl.getH(280));
		Host.await(() -> SongMenuTest.mediaStoreHas(copy), 10000);
		assertEquals(clip.length(), copy.length());
		assertEquals("短铃声", dm.playMusicName);
		assertTrue(dm.playIsPlay);
	}

	// ---- interruptions ----

	@Test
	public void ringingCallPausesAndItsEndResumesOnlyWithAHeadsetIn() {
		launch();
		TelephonyManager tm = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
		play();
		// Without a headset the end of the call leaves the music paused; after a headset is
		// plugged in, the same ring and idle resume it.
		shadowOf(tm).setCallState(TelephonyManager.CALL_STATE_RINGING);
		awaitPlaying(false);
		shadowOf(tm).setCallState(TelephonyManager.CALL_STATE_IDLE);
		Host.idle(500);
		assertFalse(dm.playIsPlay);

		headset(1);
		play();
		shadowOf(tm).setCallState(TelephonyManager.CALL_STATE_RINGING);
		awaitPlaying(false);
		shadowOf(tm).setCallState(TelephonyManager.CALL_STATE_IDLE);
		awaitPlaying(true);
	}

	@Test
	public void audioFocusLossPauses() {
		launch();
		play();
		AudioManager am = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
		// The listener of the app's last focus request is called directly with AUDIOFOCUS_LOSS.
		shadowOf(am).getLastAudioFocusRequest().listener.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS);
		awaitPlaying(false);
	}

	@Test
	public void headphonesUnpluggedPause() {
		launch();
		play();
		send(new Intent(AudioManager.ACTION_AUDIO_BECOMING_NOISY));
		awaitPlaying(false);
	}

	@Test
	public void siblingVideoAndAlarmAppsPause() {
		launch();
		play();
		send(new Intent("com.lantatix.video.ACTION_VIDEO_START"));
		awaitPlaying(false);
		// play() again, since the first broadcast left the music paused.
		play();
		send(new Intent("com.lantatix.alarm.ACTION_ALARM_START"));
		awaitPlaying(false);
	}

	// ---- error paths ----

	@Test
	public void unsupportedFormatsAndAFileMissingFromItsFolderAreLeftAlone() {
		launch();
		// Kept so the end can check that none of the three opens changed the current song.
		String before = dm.playMusicPath;

		// A document from the e-mail app: refused with a toast.
		attachment("说明.pdf");
		open(Uri.parse("content://" + EMAIL_AUTHORITY + "/1/8/RAW"));
		Host.await(() -> "音乐: 不支持此格式".equals(ShadowToast.getTextOfLatestToast()), 5000);

		// A file of another format: nothing happens.
		File text = new File(host.root, "Download/说明.txt");
		open(Uri.fromFile(text));

		// A long song that is not in its folder (gone from storage): the folder is scanned, the
		// loading dialog closes and nothing else changes.
		File gone = new File(host.root, "Download/不在.mp3");
		// The file is never created; only a duration is registered for its path.
		Host.registerDuration(gone, 200000);
		open(Uri.fromFile(gone));
		Host.idle(500);
		assertFalse(at.dialog.isShowing());

		// After all three opens the song, its name, the paused state and the home view are
		// unchanged.
		assertEquals(before, dm.playMusicPath);
		assertEquals("十年", dm.playMusicName);
		assertFalse(dm.playIsPlay);
		assertEquals(vrl.V_HOME, vrl.curView);
	}
}
