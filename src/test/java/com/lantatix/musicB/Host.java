package com.lantatix.musicB;

import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;

import com.lantatix.musicB.data.DR;
import com.lantatix.musicB.data.DataMng;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import host.MediaStoreProvider;
import host.StandInServer;
import hz.dodo.PostLog;
import hz.dodo.UpVersion;

/**
 * The host's part under Robolectric: what a phone does by itself for the app. It makes a small
 * music library on the app's storage, indexes it in the MediaStore stand-in, starts the stand-in
 * server, launches MusicPlayerAt, creates MusicPlayerService when the activity starts it and
 * waits until the loading dialog has closed.
 */
public class Host {
	/** Folder name → songs (name, duration in ms). */
	public static final String[][] LIBRARY = {
			{"流行", "晴天-周杰伦:269000", "稻香:223000", "短铃声:30000"},
			{"ttpod/song", "后来-刘若英:341000"},
			{"Download", "夜曲:226000", "十年:205000"},
	};

	public final File root = Environment.getExternalStorageDirectory();
	public final StandInServer server;
	public ActivityController<MusicPlayerAt> activity;
	public ServiceController<MusicPlayerService> service;

	public Host() {
		server = new StandInServer(new File(root, "lrc-site"));
	}

	/** Makes the library and the server; call before launch(). */
	public Host prepare() throws Exception {
		// These singletons are cleared so state from an earlier test in the same JVM does not
		// carry into this one.
		resetStatic(DataMng.class, "instance");
		resetStatic(hz.dodo.ImgMng.class, "instance");
		// MediaStore URIs use the "media" authority, so the app's queries reach this provider.
		Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// The storage is reported as mounted with free space, so the app's storage checks pass.
		ShadowStatFs.registerStats(root, 100000, 50000, 50000);
		for (String[] folder : LIBRARY)
			for (int i = 1; i < folder.length; i++) {
				// Each entry is "name:ms". For example, "稻香:223000" gives 稻香.mp3 lasting 223 s. A
				// folder name with "/" makes nested folders.
				String[] song = folder[i].split(":");
				addSong(new File(root, folder[0] + "/" + song[0] + ".mp3"), Long.parseLong(song[1]), true);
			}
		// The sample song that VRL.copyFiles writes on the first start.
		registerDuration(new File(root + DR.PATH_AUDITION + "/秀才-示例歌手.mp3"), 100000);
		// Port 0 takes any free port, so baseUrl is read only after start.
		server.start(0);
		server.setLatestVersion("com.lantatix.musicB", 1);
		// The lyric, log and update clients all point at the local server. This must come after
		// start.
		DR.LRC_HOST = PostLog.BASE_URL = UpVersion.BASE_URL = server.baseUrl();
		return this;
	}

	/** Writes a song file, registers its duration and, when indexed, adds it to MediaStore. */
	public File addSong(File file, long duration, boolean indexed) throws Exception {
		file.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file)) {
			// The file holds 1024 zero bytes. Its length to the app comes only from the durations
			// registered next.
			out.write(new byte[1024]);
		}
		registerDuration(file, duration);
		// An unindexed file is found only by the app's own folder scan, as in pull-to-refresh.
		if (indexed) {
			ContentValues values = new ContentValues();
			values.put(MediaStore.Audio.Media.DATA, file.getPath());
			values.put(MediaStore.Audio.Media.DURATION, duration);
			RuntimeEnvironment.getApplication().getContentResolver()
					.insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values);
		}
		return file;
	}

	public static void registerDuration(File file, long duration) {
		// The duration is registered with both the metadata retriever and the player shadow, so
		// whichever the app asks reports the same length.
		ShadowMediaMetadataRetriever.addMetadata(file.getPath(),
				MediaMetadataRetriever.METADATA_KEY_DURATION, String.valueOf(duration));
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(file.getPath()),
				new ShadowMediaPlayer.MediaInfo((int) duration, 0));
	}

	/** Launches the app as the launcher does and waits until Home is up. */
	public MusicPlayerAt launch() {
		return launch(new Intent(Intent.ACTION_MAIN));
	}

	public MusicPlayerAt launch(Intent intent) {
		activity = Robolectric.buildActivity(MusicPlayerAt.class, intent).setup();
		MusicPlayerAt at = activity.get();
		// Idling first lets onCreate's posted work run and queue its startService calls.
		idle(300);
		startServices();
		// A dialog that is null or hidden means loading has finished. The 20 s limit is real time.
		await(() -> at.dialog == null || !at.dialog.isShowing(), 20000);
		idle(600);
		return at;
	}

	/** Creates the service the activity asked for, as Android would. */
	public void startServices() {
		Intent intent;
		// This drains every queued start. Only the first creates the service; later intents reach
		// the same instance as new start commands.
		while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
			if (service == null)
				service = Robolectric.buildService(MusicPlayerService.class, intent).create();
			service.startCommand(0, 1);
			idle(0);
		}
	}

	/** Runs the main looper for the given time, letting worker threads post to it. */
	public static void idle(long ms) {
		// Time passes in 100 ms slices with short real sleeps, so worker threads can post between
		// slices. For example, 250 ms runs 3 slices (300 ms); 0 runs none.
		shadowOf(Looper.getMainLooper()).idle();
		for (long t = 0; t < ms; t += 100) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			sleep(5);
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Idles the main looper until the condition holds; fails after the timeout (real time). */
	public static void await(BooleanSupplier condition, long timeoutMs) {
		long end = System.currentTimeMillis() + timeoutMs;
		while (!condition.getAsBoolean()) {
			// The timeout is wall-clock time, independent of the looper clock the loop advances.
			if (System.currentTimeMillis() > end)
				throw new AssertionError("timed out waiting");
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			sleep(20);
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** A finger's tap on a view, at a point in the view's own coordinates. */
	public static void tap(android.view.View v, float x, float y) {
		touch(v, android.view.MotionEvent.ACTION_DOWN, x, y);
		touch(v, android.view.MotionEvent.ACTION_UP, x, y);
		idle(0);
	}

	public static void touch(android.view.View v, int action, float x, float y) {
		long t = android.os.SystemClock.uptimeMillis();
		// The down time equals the event time, with no modifier keys held.
		android.view.MotionEvent e = android.view.MotionEvent.obtain(t, t, action, x, y, 0);
		v.dispatchTouchEvent(e);
		e.recycle();
	}

	/** Draws a view as the screen does: the views take some hit areas from their last draw. */
	public static void draw(android.view.View v) {
		// The bitmap takes the view's current size, so the view must already be laid out with a
		// non-zero width and height.
		v.draw(new android.graphics.Canvas(android.graphics.Bitmap.createBitmap(v.getWidth(), v.getHeight(),
				android.graphics.Bitmap.Config.ARGB_8888)));
	}

	/** A field of one of the program's objects, looked up in its class and its superclasses. */
	public static Object field(Object o, String name) {
		// The search walks up to Object. The first match wins, so a subclass field hides a
		// same-named one above it.
		for (Class<?> c = o.getClass(); c != null; c = c.getSuperclass())
			try {
				Field f = c.getDeclaredField(name);
				f.setAccessible(true);
				return f.get(o);
			} catch (NoSuchFieldException e) {
				// look in the superclass
			} catch (IllegalAccessException e) {
				throw new AssertionError(e);
			}
		throw new AssertionError("no field " + name);
	}

	public void finish() {
		server.stop();
		DataMng dm = DataMng.getInstance(RuntimeEnvironment.getApplication());
		dm.destory();
	}

	static void sleep(long ms) {
		try {
			Thread.sleep(ms);
		} catch (InterruptedException e) {
			// Restoring the interrupt flag keeps the interruption visible to the caller.
			Thread.currentThread().interrupt();
		}
	}

	static void resetStatic(Class<?> c, String name) throws Exception {
		Field f = c.getDeclaredField(name);
		f.setAccessible(true);
		// The field is static, so there is no target object. It must not be final.
		f.set(null, null);
	}
}
