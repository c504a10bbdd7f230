/*
 * Exercises the settings screen and the views reached from it by tapping the custom-drawn VRL at
 * coordinates read from private layout fields through Host.field. The test plays the device's
 * part: a speech engine registered with the package manager, accelerometer readings, the network
 * switched off through the ConnectivityManager shadow, and a Clock swapped into DataMng's timer
 * field. launch() must come first, since it fills host, at, vrl and dm, and awaitView() must
 * follow each navigation so the next tap hits the redrawn screen. Switch states are checked both
 * in DataMng and as marker files in the app's files directory.
 */
package com.lantatix.musicB;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.lantatix.musicB.data.DataMng;
import com.lantatix.musicB.data.HZReceiver;
import com.lantatix.musicB.view.VRL;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import host.StandInServer;

/** Settings (shake to next, voice time, sleep timer), spoken time on the headset key, Feedback and About. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
	Host host;
	MusicPlayerAt at;
	VRL vrl;
	DataMng dm;

	@After
	public void tearDown() {
		// host stays null when launch() throws before assigning it.
		if (host != null)
			host.finish();
	}

	void launch() throws Exception {
		launch(new Host().prepare());
	}

	/**
	 * Takes an already prepared Host so a test can set server data, such as the latest version,
	 * before the activity starts.
	 */
	void launch(Host prepared) {
		host = prepared;
		at = host.launch();
		vrl = (VRL) ((ViewGroup) at.findViewById(android.R.id.content)).getChildAt(0);
		dm = DataMng.getInstance(at);
	}

	static int i(Object o, String name) {
		// Reads a private field by name through Host.field and narrows any Number to int.
		return ((Number) Host.field(o, name)).intValue();
	}

	// ---- the host's part: screen, engine, sensors, network, clock ----

	/** Draws the window as the screen does (views hit-test against what they last drew). */
	void show() {
		Host.idle(100);
		Host.draw(vrl);
	}

	/** Installs a text-to-speech engine, as a phone with one has. */
	static void installSpeechEngine(Context ctx) {
		// A ResolveInfo for the TTS service intent is what a package manager query for an engine
		// finds; without it the app sees no engine, as in the refusal test.
		ResolveInfo ri = new ResolveInfo();
		ri.serviceInfo = new ServiceInfo();
		ri.serviceInfo.packageName = "com.example.tts";
		ri.serviceInfo.name = "com.example.tts.Engine";
		shadowOf(ctx.getPackageManager()).addResolveInfoForIntent(
				new Intent(TextToSpeech.Engine.INTENT_ACTION_TTS_SERVICE), ri);
	}

	/** The speech engine the app bound last finishes starting up (null when none was made). */
	static TextToSpeech engineReady() {
		// The engine is the last instance created; SUCCESS is delivered to its init listener by
		// hand, and the looper idles so the app's reaction runs before this returns.
		TextToSpeech engine = ShadowTextToSpeech.getLastTextToSpeechInstance();
		if (engine != null)
			shadowOf(engine).getOnInitListener().onInit(TextToSpeech.SUCCESS);
		Host.idle(0);
		return engine;
	}

	/** The app's Timer, on a clock the test moves: it notes the task and the delay asked for. */
	static class Clock extends Timer {
		/**
		 * asked is the delay of the app's last schedule call, -1 until one is made; task is that
		 * call's TimerTask.
		 */
		long asked = -1;
		TimerTask task;

		@Override
		public void schedule(TimerTask task, long delay) {
			asked = delay;
			this.task = task;
			// The real timer gets a one-day delay so the task cannot fire by itself during a test;
			// only pass() runs it.
			super.schedule(task, 24 * 3600 * 1000L);
		}

		/** The asked time passes: the task runs on a timer thread unless it was cancelled. */
		void pass() throws InterruptedException {
			// cancel() returns true only if the task was still scheduled, so a task the app has
			// cancelled meanwhile is not run; the join makes pass() return only after the task has
			// finished.
			if (task != null && task.cancel()) {
				Thread t = new Thread(task);
				t.start();
				t.join();
			}
		}
	}

	Clock clock() throws Exception {
		Clock c = new Clock();
		// Replaces DataMng's private timer by reflection; this must happen before a timer stop is
		// tapped, or the app schedules on its own Timer.
		Field f = DataMng.class.getDeclaredField("timer");
		f.setAccessible(true);
		f.set(dm, c);
		return c;
	}

	NetworkInfo network;

	void setNetwork(boolean on) {
		ConnectivityManager cm = (ConnectivityManager) at.getSystemService(Context.CONNECTIVITY_SERVICE);
		// The first active NetworkInfo is kept so that turning the network on restores it after
		// off set the active network to null.
		if (network == null)
			network = cm.getActiveNetworkInfo();
		shadowOf(cm).setActiveNetworkInfo(on ? network : null);
	}

	/** The notification's play/pause button; waits until the song plays. */
	void play() {
		// The broadcast toggles, so this starts playback only when the music is paused.
		at.sendBroadcast(new Intent(dm.ACTION_PLAY_OR_PAUSE));
		Host.await(() -> dm.playerStatus == 5, 10000);
	}

	/** A press of the headset key: the system sends its down and up to the registered receiver. */
	void pressHeadsetKey() {
		for (int action : new int[] { KeyEvent.ACTION_DOWN, KeyEvent.ACTION_UP }) {
			// Sent straight to HZReceiver by component; both down and up go out before a single
			// idle.
			Intent it = new Intent(Intent.ACTION_MEDIA_BUTTON)
					.setComponent(new ComponentName(at, HZReceiver.class))
					.putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(action, KeyEvent.KEYCODE_HEADSETHOOK));
			at.sendBroadcast(it);
		}
		Host.idle(0);
	}

	/** The phone's accelerometer, which the app finds once shake-to-next registers for it. */
	Sensor accelerometer() {
		Sensor acc = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
		shadowOf(sensors()).addSensor(acc);
		return acc;
	}

	SensorManager sensors() {
		return (SensorManager) at.getSystemService(Context.SENSOR_SERVICE);
	}

	void reading(Sensor acc, float x) {
		// Only x varies; y stays 0 and z 9.8.
		shadowOf(sensors()).sendSensorEventToListeners(SensorEventBuilder.newBuilder(acc, new float[] { x, 0, 9.8f }).build());
		Host.idle(0);
	}

	static boolean toasted(String text) {
		// Toasts carry the "音乐: " prefix, so callers pass only the message.
		return ShadowToast.showedToast("音乐: " + text);
	}

	// ---- driving the views ----

	int fw() {
		return i(vrl, "fw");
	}

	void tapHeader(float x) {
		// Taps at x, at half the header height tth.
		Host.tap(vrl, x, i(vrl, "tth") / 2f);
	}

	/** Taps the middle of a row of a view given by the names of its top and bottom fields. */
	static void tapRow(View v, String top, String bottom) {
		// Taps at one third of the width, at the midpoint of the row's top and bottom; for example
		// top 200 and bottom 300 give y 250.
		Host.tap(v, v.getWidth() / 3f, (i(v, top) + i(v, bottom)) / 2f);
	}

	/** Waits until the view has slid in and navigation is free again. */
	void awaitView(int view) {
		// Both sliding flags must be false as well as curView matching; show() then redraws so
		// later taps hit-test against the new view.
		Host.await(() -> vrl.curView == view && !(Boolean) Host.field(vrl, "isSlidingOut") && !(Boolean) Host.field(vrl, "isSlidingIn"), 10000);
		show();
	}

	View openSettings() {
		// fw - 5 is the right edge of the header, where the icon that opens Settings sits; the
		// same spot sends feedback.
		tapHeader(fw() - 5);
		awaitView(vrl.V_SET);
		return (View) Host.field(vrl, "vset");
	}

	View openFeedback() {
		tapRow(openSettings(), "ProblemFeedbackT", "ProblemFeedbackB");
		awaitView(vrl.V_FEEDBACK);
		return vrl.vfeedback;
	}

	View openAbout() {
		tapRow(openSettings(), "ButtonT", "ButtonB");
		awaitView(vrl.V_ABOUT);
		return (View) Host.field(vrl, "vabout");
	}

	/** Taps the sleep-timer stop n (0 关闭, 1 15′ … 4 60′) at its mark on the slider. */
	static void tapTimerStop(View vset, int n) {
		// x = timingW + tempFloat·n/4 + 1: with timingW 100 and tempFloat 400, stop 1 lands at 201
		// and stop 0 at 101, one pixel past each mark; y is the middle of the TimedOut row.
		float x = i(vset, "timingW") + ((Number) Host.field(vset, "tempFloat")).floatValue() * n / 4f + 1;
		Host.tap(vset, x, (i(vset, "TimedOutT") + i(vset, "TimedOutB")) / 2f);
	}

	File marker(String name) {
		// Marker files whose presence mirrors a switch being on.
		return new File(at.getFilesDir(), name);
	}

	// ---- one test a job ----

	@Test
	public void shakeSwitchIsKeptAndAShakePlaysTheNextSong() throws Exception {
		launch();
		Sensor acc = accelerometer();
		View vset = openSettings();
		tapRow(vset, "SwitchNextT", "SwitchNextB");
		assertTrue(dm.isSwitchNext);
		assertTrue(marker(".switch_next").exists());
		// One sensor listener while the switch is on, none once it is turned off.
		assertEquals(1, shadowOf(sensors()).getListeners().size());

		play();
		String first = dm.playMusicPath;
		reading(acc, 0);
		// From 0 to 25 the change exceeds the threshold of 18, so the next song plays.
		reading(acc, 25);
		Host.await(() -> !first.equals(dm.playMusicPath) && dm.playerStatus == 5, 10000);

		tapRow(vset, "SwitchNextT", "SwitchNextB");
		assertFalse(dm.isSwitchNext);
		assertFalse(marker(".switch_next").exists());
		assertTrue(shadowOf(sensors()).getListeners().isEmpty());
	}

	@Test
	public void voiceTimeSwitchTurnsOnWithASpeechEngineAndIsKept() throws Exception {
		launch();
		installSpeechEngine(at);
		View vset = openSettings();
		tapRow(vset, "Telltime_switchT", "Telltime_switchB");
		assertTrue(dm.isSowingTime);
		assertTrue(marker(".switch_telltime").exists());
		tapRow(vset, "Telltime_switchT", "Telltime_switchB");
		assertFalse(dm.isSowingTime);
		assertFalse(marker(".switch_telltime").exists());
	}

	@Test
	public void sleepTimerPausesTheMusicAndSendsTheAppBack() throws Exception {
		launch();
		play();
		Clock clock = clock();
		View vset = openSettings();
		tapTimerStop(vset, 1);
		// Stop 1 asks for 15 minutes; after pass() the music is paused (status 4), the task is
		// moved to the back and the slider is back at 0.
		assertEquals(15 * 60 * 1000L, clock.asked);
		clock.pass();
		Host.await(() -> dm.playerStatus == 4 && shadowOf(at).isTaskMovedToBack(), 10000);
		assertEquals(0, i(vset, "timing"));
	}

	@Test
	public void secondHeadsetPressWithin2sSpeaksTheTimeThenMusicResumes() throws Exception {
		launch();
		installSpeechEngine(at);
		tapRow(openSettings(), "Telltime_switchT", "Telltime_switchB");
		// A headset is plugged in and confirmed in dm.isHeadset before playback starts.
		at.sendBroadcast(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 1));
		Host.idle(0);
		assertTrue(dm.isHeadset);
		play();

		pressHeadsetKey();
		Host.await(() -> dm.playerStatus == 4, 10000);
		// The time is taken before the second press, and the assert accepts it or the time after
		// speaking, in case the minute turns over in between.
		String before = spokenTime();
		pressHeadsetKey();
		TextToSpeech engine = engineReady();
		Host.await(() -> shadowOf(engine).getLastSpokenText() != null, 10000);
		String said = shadowOf(engine).getLastSpokenText();
		assertTrue(said, said.equals(before) || said.equals(spokenTime()));
		Host.await(() -> dm.playerStatus == 5, 10000);
		// The engine is shut down once it has spoken.
		assertTrue(shadowOf(engine).isShutdown());

		// The engine fails while speaking: the music still resumes.
		pressHeadsetKey();
		Host.await(() -> dm.playerStatus == 4, 10000);
		pressHeadsetKey();
		TextToSpeech failing = ShadowTextToSpeech.getLastTextToSpeechInstance();
		UtteranceProgressListener speaking = shadowOf(failing).getUtteranceProgressListener();
		// The wrapper turns onDone into an error and is set before engineReady() delivers onInit,
		// so the app's listener sees a failure instead of completion.
		failing.setOnUtteranceProgressListener(new UtteranceProgressListener() {
			public void onStart(String id) {
				speaking.onStart(id);
			}

			public void onDone(String id) {
				speaking.onError(id, TextToSpeech.ERROR_SYNTHESIS);
			}

			public void onError(String id) {
			}
		});
		// A different instance shows that each spoken time uses a new engine.
		assertTrue(engineReady() != engine);
		Host.await(() -> dm.playerStatus == 5, 10000);
	}

	/** The time as the app says it: "HH点mm分", on the hour "H点整". */
	static String spokenTime() {
		String s = new SimpleDateFormat("HH点mm分", Locale.CHINESE).format(new Date());
		// For 09:00 the format gives "09点00分", which ends in "点00分", so "09" parses to 9 and the
		// result is "9点整"; 14:05 stays "14点05分".
		return s.endsWith("点00分") ? Integer.parseInt(s.split("点")[0]) + "点整" : s;
	}

	@Test
	public void feedbackIsPostedToTheServerAndTheViewGoesBack() throws Exception {
		launch();
		View fb = openFeedback();
		// & and = stay in the text; an untouched contact box is sent empty.
		((EditText) ((ViewGroup) fb).getChildAt(0)).setText("播放&暂停=好用");
		tapHeader(fw() - 5);
		Host.await(() -> toasted("发送成功"), 20000);
		awaitView(vrl.V_SET);
		tapRow((View) Host.field(vrl, "vset"), "ProblemFeedbackT", "ProblemFeedbackB");
		awaitView(vrl.V_FEEDBACK);
		((EditText) ((ViewGroup) fb).getChildAt(0)).setText("播放列表很好用");
		((EditText) ((ViewGroup) fb).getChildAt(1)).setText("qq 12345");
		tapHeader(fw() - 5);
		// Waits for both posts to reach the server; the second carries a contact.
		Host.await(() -> host.server.feedback().size() == 2, 20000);
		awaitView(vrl.V_SET);
		Map<String, String> post = host.server.feedback().get(1);
		assertEquals("feedback", post.get("remark"));
		// The first post's content must parse to exactly these four fields, with & and = kept and
		// tel empty.
		assertEquals(Map.of("action", "feedback", "content", "播放&暂停=好用", "tel", "", "channel", "C00"), sent(0));
		assertEquals("播放列表很好用", sent(1).get("content"));
		assertEquals("qq 12345", sent(1).get("tel"));
	}

	/** The form VFeedback sent in the content field of the i-th post, as the server reads it. */
	Map<String, String> sent(int i) {
		// Parses the content field of the i-th post with the server's form parser.
		return StandInServer.form(host.server.feedback().get(i).get("content"));
	}

	@Test
	public void updateCheckTellsOfANewerVersionOrThatTheAppIsCurrent() throws Exception {
		// A newer version on the server: the silent check at start and the manual one prompt.
		Host prepared = new Host().prepare();
		// Version 7 for the app's package: both the check at start and the manual one must show a
		// dialog naming version 7.
		prepared.server.setLatestVersion("com.lantatix.musicB", 7);
		launch(prepared);
		Host.await(() -> ShadowAlertDialog.getLatestAlertDialog() != null, 20000);
		assertNewVersionPrompt();
		View about = openAbout();
		tapRow(about, "UpdateT", "UpdateB");
		// isAnimate turning false marks the manual check as finished.
		Host.await(() -> !(Boolean) Host.field(about, "isAnimate"), 20000);
		assertNewVersionPrompt();
		assertFalse(toasted("检测失败"));

		// With version 1 the manual check must report the app as current and stop the icon.
		host.server.setLatestVersion("com.lantatix.musicB", 1);
		tapRow(about, "UpdateT", "UpdateB");
		Host.await(() -> toasted("当前已是最新版本"), 20000);
		assertFalse((Boolean) Host.field(about, "isAnimate"));
	}

	static void assertNewVersionPrompt() {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		assertEquals("发现新版本 7", shadowOf(dialog).getMessage().toString());
		// Pressing the positive button must close the dialog.
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Host.idle(0);
		assertFalse(dialog.isShowing());
	}

	@Test
	public void functionIntroductionShowsTheFileAndScrolls() throws Exception {
		launch();
		tapRow(openAbout(), "FunctionT", "FunctionB");
		awaitView(vrl.V_FUNCTION);
		View fn = (View) Host.field(vrl, "vfunction");
		String[] titles = (String[]) Host.field(fn, "titleInfo");
		assertEquals("音乐列表", titles[0]);
		// topy 0 is the top, and totalh > vh shows there is room to scroll.
		assertEquals(0, i(fn, "topy"));
		assertTrue(i(fn, "totalh") > i(fn, "vh"));
		float x = fn.getWidth() / 2f;
		// A drag from y 900 up to 300 in twelve moves of 50, then release; after a second of
		// idling topy must be negative, meaning the content moved up.
		Host.touch(fn, MotionEvent.ACTION_DOWN, x, 900);
		for (int y = 850; y >= 300; y -= 50)
			Host.touch(fn, MotionEvent.ACTION_MOVE, x, y);
		Host.touch(fn, MotionEvent.ACTION_UP, x, 300);
		Host.idle(1000);
		assertTrue("topy=" + i(fn, "topy"), i(fn, "topy") < 0);
	}

	// ---- refusals and error paths ----

	@Test
	public void voiceTimeWithoutSpeechEngineStaysOffAndOffersTheDownload() throws Exception {
		launch();
		// No engine installed: the tap leaves the switch off and shows a dialog whose positive
		// button starts a VIEW activity.
		tapRow(openSettings(), "Telltime_switchT", "Telltime_switchB");
		assertFalse(dm.isSowingTime);
		assertFalse(marker(".switch_telltime").exists());
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		assertEquals("检测到您尚未安装语音组件，是否下载？", shadowOf(dialog).getMessage().toString());
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Host.idle(0);
		Intent it = shadowOf(at).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, it.getAction());
	}

	@Test
	public void headsetKeyWithoutSpeakingOnlyPausesAndPlays() throws Exception {
		launch();
		installSpeechEngine(at);
		View vset = openSettings();
		tapRow(vset, "Telltime_switchT", "Telltime_switchB");
		at.sendBroadcast(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 1));
		play();
		// The second press comes after 2 s: the music plays on, nothing is said.
		pressHeadsetKey();
		Host.await(() -> dm.playerStatus == 4, 10000);
		Host.sleep(2300);
		pressHeadsetKey();
		// The engine made when the switch was turned on; after all four presses it must still be
		// the last instance and have spoken nothing.
		TextToSpeech engine = engineReady();
		Host.await(() -> dm.playerStatus == 5, 10000);
		// Voice time off: two quick presses pause and play.
		tapRow(vset, "Telltime_switchT", "Telltime_switchB");
		assertFalse(dm.isSowingTime);
		pressHeadsetKey();
		Host.await(() -> dm.playerStatus == 4, 10000);
		pressHeadsetKey();
		Host.await(() -> dm.playerStatus == 5, 10000);
		Host.idle(1000);
		assertNull(shadowOf(engine).getLastSpokenText());
		assertEquals(engine, ShadowTextToSpeech.getLastTextToSpeechInstance());
	}

	@Test
	public void aShakeSkipsOnceUntilThePhoneCalmsAndNotWhilePausedOrBelowTheThreshold() throws Exception {
		launch();
		Sensor acc = accelerometer();
		tapRow(openSettings(), "SwitchNextT", "SwitchNextB");
		play();
		String first = dm.playMusicPath;
		reading(acc, 0);
		reading(acc, 18); // a change of 18 is exactly the threshold: no skip
		Host.idle(500);
		assertEquals(first, dm.playMusicPath);
		// From 0 to 45 the change of 45 exceeds 18, so one skip follows.
		reading(acc, 45);
		Host.await(() -> !first.equals(dm.playMusicPath) && dm.playerStatus == 5, 10000);
		String second = dm.playMusicPath;
		reading(acc, 10); // the swing back belongs to the same shake
		Host.idle(500);
		assertEquals(second, dm.playMusicPath);
		reading(acc, 10); // calm: the next shake counts again
		reading(acc, 40);
		Host.await(() -> !second.equals(dm.playMusicPath) && dm.playerStatus == 5, 10000);
		String third = dm.playMusicPath;
		// 40 after 40 is no change; once paused, the move from 40 to 10, a change of 30, must not
		// skip.
		reading(acc, 40);
		at.sendBroadcast(new Intent(dm.ACTION_PLAY_OR_PAUSE));
		Host.await(() -> dm.playerStatus == 4, 10000);
		reading(acc, 10);
		Host.idle(500);
		assertEquals(third, dm.playMusicPath);
	}

	@Test
	public void sleepTimerOffCancelsTheEarlierTimer() throws Exception {
		launch();
		play();
		Clock clock = clock();
		View vset = openSettings();
		tapTimerStop(vset, 1);
		// Stop 0 after stop 1 must cancel the 15-minute task, so pass() runs nothing: still
		// playing (status 5) and not moved to the back.
		tapTimerStop(vset, 0);
		assertEquals(0, i(vset, "timing"));
		clock.pass();
		Host.idle(500);
		assertEquals(5, dm.playerStatus);
		assertFalse(shadowOf(at).isTaskMovedToBack());
	}

	@Test
	public void feedbackRefusesMiddleTouchEmptyTextNoNetworkAndSaysWhenTheServerFails() throws Exception {
		launch();
		View fb = openFeedback();
		int fw = fw(), tth = i(vrl, "tth");
		// A touch that starts in the middle of the header does not arm the send icon.
		Host.touch(vrl, MotionEvent.ACTION_DOWN, fw / 2f, tth / 2f);
		Host.touch(vrl, MotionEvent.ACTION_UP, fw - 5, tth / 2f);
		Host.idle(100);
		// No toast means the release on the send icon did nothing.
		assertEquals(0, ShadowToast.shownToastCount());

		// Then empty text, no network and a stopped server each give their own toast, and after
		// the failure the view stays on Feedback.
		tapHeader(fw - 5);
		Host.await(() -> toasted("请填写您的宝贵意见"), 5000);

		((EditText) ((ViewGroup) fb).getChildAt(0)).setText("歌词不同步");
		setNetwork(false);
		tapHeader(fw - 5);
		Host.await(() -> toasted("请检查网络"), 5000);

		setNetwork(true);
		host.server.stop();
		tapHeader(fw - 5);
		Host.await(() -> toasted("发送失败"), 20000);
		Host.idle(500);
		assertEquals(vrl.V_FEEDBACK, vrl.curView);
	}

	@Test
	public void updateCheckFailsWithoutNetworkOrServerAndTheIconStops() throws Exception {
		launch();
		View about = openAbout();
		// Both without network and with the server stopped, the check must toast failure and stop
		// the icon's animation.
		setNetwork(false);
		tapRow(about, "UpdateT", "UpdateB");
		Host.await(() -> toasted("检测失败"), 5000);
		assertFalse((Boolean) Host.field(about, "isAnimate"));

		setNetwork(true);
		host.server.stop();
		// Reset so the second wait cannot pass on the first check's toast.
		ShadowToast.reset();
		tapRow(about, "UpdateT", "UpdateB");
		Host.await(() -> toasted("检测失败"), 20000);
		assertFalse((Boolean) Host.field(about, "isAnimate"));
	}
}
