/*
 * Runs the app's playback engine as one shared instance. It plays local files through a DMPlayer
 * and keeps the current list, track, loop type, progress and flags in the playInfo array. It saves
 * that state through PlayerUtil as one string joined by "@#@", so a later start can restore it.
 * Screens, the widget and system events reach it as broadcasts handled by the receiver, and it
 * answers with broadcasts for play state, progress, loop type, list contents and toasts. DMPlayer
 * reports back through sendStatus, which picks the next track with loopPlay or drops broken files
 * through ifExists and playerErrorDispose, while timer tasks only post Handler messages so updates
 * land on the constructing thread. It also fetches lyrics and songs from web services, runs a
 * download queue, streams previews on a second player, and pauses for calls, alarms, unplugged
 * headsets, lost audio focus or a sleep timer.
 */
package com.lantatix.musicB;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.hardware.SensorListener;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.provider.MediaStore;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.FloatMath;
import android.widget.RemoteViews;
import android.widget.Toast;

import hz.dodo.ImgMng;
import hz.dodo.Logger;
import hz.dodo.NetStatus;
import hz.dodo.PkgMng;
import hz.dodo.RC_GET;
import hz.dodo.RC_WEB;
import hz.dodo.SDCard;
import hz.dodo.StrUtil;
import hz.dodo.media.DMPlayer;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import net.sourceforge.pinyin4j.PinyinHelper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DataMng implements Handler.Callback, DMPlayer.Callback, SensorListener {
	/**
	 * Folder under the SD card root that holds every list folder, among them the 我喜欢 and 已整理
	 * folders, which are put ahead of the other lists in the list text whenever PlayerUtil reports
	 * a value for them.
	 */
	private static final String DODO_MUSIC = "/dodo/music";
	/**
	 * Lyrics folder under DODO_MUSIC; a track's lyrics are looked up there as its file name
	 * without extension plus ".drc", so "/Pop/a.mp3" uses DODO_LRC + "/a.drc".
	 */
	private static final String DODO_LRC = "/歌词";
	// Signature-level permission declared in AndroidManifest.xml; only this app (and apps signed
	// with its key) may send the list and player actions.
	private static final String PERMISSION_PLAYER = "com.lantatix.musicB.permission.PLAYER";
	/**
	 * The single instance handed out by getInstance; destory sets it back to null, so the next
	 * getInstance builds a new one with fresh timers, receivers and listeners.
	 */
	private static DataMng dm = null;
	Context context = null;
	IntentFilter it = null;
	IntentFilter it1 = null;
	/**
	 * Main player for local files, created lazily by whichever handler first needs it; its events
	 * arrive in sendStatus.
	 */
	DMPlayer dmPlayer = null;
	/**
	 * Second player used only for streamed previews, whose progress is tracked by ifAudition; it
	 * shares the sendStatus callback with the main player, so that method tells the two apart by
	 * whether this field is set.
	 */
	DMPlayer admPlayer = null;// 试听播放器
	// 播放所需参数：列表路径，播放地址，循环类型，播放时间，歌曲名，songId:albumId，是否喜欢，歌手
	String[] playInfo = null;
	String url = null; // 解析的URL
	String nameAndSize = null; // 解析的name和size '_'分隔
	String iLike = null; // 解析的我喜欢
	String download = null; // 解析已整理
	String[] listEntries = null; // 歌单数组
	List<Music> musicList = null; // 音乐列表
	List<Music> musicListTemp = null; // 临时音乐列表-我喜欢
	List<Music> musicListTemp1 = null; // 临时音乐列表
	List<String> muiscListString = null;// 临时字符串歌单,个性化过滤
	List<String> downSongList = null;
	List<ActivityManager.RunningTaskInfo> tasks = null;// 获取正在运行的任务
	HashMap<String, Music> musicListIlove = null;
	Map<String, String> mapTemp = null;
	// PlayerUtil
	PlayerUtil playerUtil = null;
	/**
	 * Saved state string as kept by PlayerUtil's remember info, and the saved loop type;
	 * readRememberLoopInfo fills both at start-up and the receiver sends them to the screens.
	 */
	String RememberLoopInfo = null; // 记忆播放信息
	String LoopType = null;// 循环模式

	Music musicTemp = null;
	Music musicL = null;
	int intTemp;
	int intTemp0;
	int intTemp1;
	String strTemp = null;
	String name = null; // name后缀
	String size = null; // size后缀
	/**
	 * List text sent to the screens: one entry per list as path。name。size, each ended by "#", with
	 * name and size split from the name_size value PlayerUtil reports. A list "/x/dodo/music/Pop"
	 * reported as "Pop_12" gives "/x/dodo/music/Pop。Pop。12#". Several methods take its first entry
	 * as the fallback list.
	 */
	String musicListstr0 = "";// 播放列表
	// playerStatus 播放状态 -1错误 0未播 2准备 4停止 5正在播放 8播放完成
	int playerStatus = 0;
	int listIndex;
	int nextIndex;
	String path = null;
	File file = null; // 本地下载文件夹
	/**
	 * Count of repeated keyword searches that came back as "[]"; nwc retries the same search while
	 * it is below 10.
	 */
	int requeseNum = 0;// 网络请求数量计数
	/**
	 * Preview state: 0 none, 1 requested by searchType 4, 2 playing once the start event arrives,
	 * 3 paused by audio focus loss, which afChangeListener turns back into 1 and restarts when
	 * focus returns.
	 */
	int ifAudition = 0;// 是否正在试听

	ActivityManager activityManager = null;
	// Player
	Handler handler = null;
	Timer timer = null;
	Timer timeQuit = null;// 定时退出计时器
	TimerTask tt = null;
	TimerTask ttLrc = null;
	TimerTask tting = null;// 定时任务总线程
	String musicTime = null;
	boolean player = false; // 播放状态
	boolean iflove = false; // 是否喜欢

	// 布置音乐闹钟
	boolean ifalarmStrat = false;
	Vibrator vibrator = null;
	/**
	 * Vibration pattern for shake feedback: wait 100 ms, then vibrate 100 ms, played once because
	 * vibrate passes -1 as the repeat index.
	 */
	long pattern[] = { 100, 100 };
	AudioManager mAudioManager = null;
	Utils utils = null;
	File fileiLike = null;
	String iLikePath = null;
	boolean ifHeadsetBluetooth = false;
	boolean ifHeadset = false;
	HeadSet headSet = null;
	boolean isDown = false;
	FileUtil fu = null;
	boolean mediacontroller = false;
	/**
	 * Cleared by the next and previous handlers so the paused state of the new track is not
	 * broadcast, and set back to true by the following prepare event in sendStatus.
	 */
	boolean ifSend = true;
	MediaObserver mo = null;

	/**
	 * Watches storage mount, eject and scan-finished broadcasts; only the scan-finished case
	 * changes state, clearing PlayerUtil.isScan after a one second wait on the receiving thread.
	 */
	public BroadcastReceiver sdreceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String str = intent.getAction();
			try {
				Logger.d("receiver = " + str);
				if ("android.intent.action.MEDIA_EJECT".equals(str)) {
					Logger.d("移除");
				} else if ("android.intent.action.MEDIA_MOUNTED".equals(str)) {
					Logger.d("插入SD卡");
				} else if ("android.intent.action.MEDIA_SCANNER_FINISHED".equals(str)) {
					Logger.d("媒体库扫描完成-------------");
					try {
						Thread.sleep(1000);
						PlayerUtil.LOG(context, " 媒体库扫描完成--");
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					PlayerUtil.isScan = false;
				}
			} catch (Exception e) {
				Logger.e("DataMng: sdreceiver _onReceive" + e.toString());
			}
		}
	};
	/**
	 * Set only when a focus loss paused a playing track, so regaining focus resumes only what that
	 * loss paused.
	 */
	boolean AudioPlay = false;
	String songLrc = "";
	LrcView lrcView = null;
	LrcSongInfor lsf = null;
	int lrcSecond;
	boolean lrcSwitch = false;
	/**
	 * Both intents are reused for every send, so each send overwrites the previous extra instead
	 * of building a new intent.
	 */
	Intent prompt = new Intent("b_send_notification");
	Intent up = new Intent("b_send_play_time");
	public int shakeThreshold = 1500;// 不同环境下此数值上下浮动，以改变摇一摇的灵敏度，值越小灵敏度越高
	SensorManager sm = null;
	String action = "";
	String dataPath = null;// 手机内存路径
	boolean ifStart = false;// 是否重头开始播放
	boolean ifStart1 = false;
	/**
	 * Set when a call paused playback; the return to idle resumes only while it is still set, and
	 * headset or noisy events clear it.
	 */
	boolean ifPhoneState = false;// 电话监听开关
	boolean ifSowingTime = false;// 整点报时开关
	boolean ifSwitchNext = false;// 摇一摇下一曲开关
	TTSUtil tts = null;
	/**
	 * Time of the last headset pause; a headset play press within 2000 ms of it speaks the time
	 * instead of resuming.
	 */
	long timeInterval = 0;
	boolean ifExistLx = false;
	int stateTTSUtil;
	Intent itTemp = null;
	Intent it2 = null;
	boolean ifWidgetStart = false;
	TTSUtil.CallBack callbackTTSUtil = null;
	/**
	 * Previous accelerometer reading and the latest change on each axis, kept between
	 * onSensorChanged calls to measure how hard the phone moved.
	 */
	float mLastX;
	float mLastY;
	float mLastZ;
	float deltaX;
	float deltaY;
	float deltaZ;
	float delta;

	/**
	 * Releases what the constructor set up: both players, the sensor, vibration, audio focus, call
	 * listening, both timers, both receivers and the media observer. All of it sits in one try, so
	 * an exception skips the remaining steps; log reads 5 once the sensor step has passed, which
	 * narrows where it stopped. The singleton is cleared even then, and a cancelled Timer cannot
	 * be reused, so the next getInstance must build everything again.
	 */
	public void destory() {
		Logger.d("datamng destroy");
		int log = 0;
		try {
			if (this.dmPlayer != null) {
				this.dmPlayer.pause();
				this.dmPlayer = null;
			}
			if (this.admPlayer != null) {
				this.admPlayer.pause();
				this.admPlayer = null;
			}
			if (sm != null) {
				sm.unregisterListener(this);
			}
			log = 5;
			if (this.vibrator != null) {
				this.vibrator.cancel();
				this.vibrator = null;
			}
			if (this.mAudioManager != null) {
				this.mAudioManager.abandonAudioFocus(this.afChangeListener);
			}
			TelephonyManager telmng = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			telmng.listen(listener, PhoneStateListener.LISTEN_NONE);
			timer.cancel();
			timeQuit.cancel();
			this.context.unregisterReceiver(this.receiver);
			this.context.unregisterReceiver(sdreceiver);
			this.context.getContentResolver().unregisterContentObserver(this.mo);
		} catch (Exception e) {
			Logger.e("DataMng: destory-" + log + e.toString());
		}
		dm = null;// 下次getInstance重新创建
	}

	private DataMng(Context context) {
		// 需要发送筛选表单；发送音乐列表；发送音乐播放；更新列表名称；发送起始播放；发送操作状态；
		// 接收下一首；接收上一首；接收播放、暂停； 筛选表单；重命名列表名称；移动音乐；复制音乐
		this.context = context;
		// The Handler uses the looper of the thread running the constructor, so every message sent
		// by the timer tasks, the TTS callback and closeLrcView is handled on that thread in
		// handleMessage.
		handler = new Handler(this);
		it = new IntentFilter();
		IntentFilter itOut = new IntentFilter();
		it.addAction("b_send_dmplayer_setResPath");
		it.addAction("b_send_dmplayer_start");
		it.addAction("b_send_dmplayer_pause");
		it.addAction("b_send_dmplayer_seekTo");
		it.addAction("b_send_dmplayer_next");
		it.addAction("b_send_dmplayer_before");
		it.addAction("b_send_dmplayer_next_list");
		it.addAction("b_send_dmplayer_before_list");
		it.addAction("b_send_list_address");
		it.addAction("b_send_list_address_info");
		it.addAction("b_send_Loop");
		it.addAction("b_send_actielijst");
		it.addAction("b_send_dmplayer_update");
		it.addAction("b_send_update_list_name");
		it.addAction("b_send_music_to_sort");
		it.addAction("b_send_update_timing");
		it.addAction("b_send_search");
		it.addAction("b_send_widget_start");
		it.addAction("b_send_lrc");
		it.addAction("b_send_song_down");
		it.addAction("b_send_cancel_down");
		it.addAction("b_send_down_list");
		it.addAction("b_send_widget_start_activity");
		itOut.addAction("com.lantatix.mediacontroller");
		it.addAction("b_send_widget_update");
		// 闹钟设置
		itOut.addAction("com.lantatix.alarm.action_alarm");
		itOut.addAction("com.lantatix.alarm.cancel_alarm");
		// 设置开关
		itOut.addAction("android.intent.action.HEADSET_PLUG");
		itOut.addAction("android.bluetooth.device.action.ACL_CONNECTED");
		itOut.addAction("android.bluetooth.device.action.ACL_DISCONNECTED");
		itOut.addAction("android.media.AUDIO_BECOMING_NOISY");
		it.addAction("b_send_change_volume");
		it.addAction("update_switch");

		// The app's own actions (among them deleting, copying, moving and renaming files) are
		// taken only from senders holding PERMISSION_PLAYER; the system and sibling-app
		// broadcasts in itOut stay open.
		it.setPriority(Integer.MAX_VALUE);
		context.registerReceiver(receiver, it, PERMISSION_PLAYER, null);
		itOut.setPriority(Integer.MAX_VALUE);
		context.registerReceiver(receiver, itOut);

		playerUtil = new PlayerUtil(context);
		PlayerUtil.formatMusicData(false);

		// Announces that the engine is running; none of this class's filters listen for it.
		context.sendBroadcast(new Intent("b_service_launched_music"));

		this.it1 = new IntentFilter();
		this.it1.addAction("android.intent.action.MEDIA_EJECT");
		this.it1.addAction("android.intent.action.MEDIA_MOUNTED");
		this.it1.addAction("android.intent.action.MEDIA_SCANNER_FINISHED");
		// Media mount and scan broadcasts carry a file: URI, and an IntentFilter without a data
		// scheme would not match them.
		this.it1.addDataScheme("file");
		context.registerReceiver(this.sdreceiver, this.it1);

		// 监听电话状态
		TelephonyManager telmng = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		telmng.listen(listener, PhoneStateListener.LISTEN_CALL_STATE);

		// 内容监听
		mo = new MediaObserver(new Handler());
		// Observes the external audio table itself, not its descendants; MediaObserver decides
		// what a change triggers.
		context.getContentResolver().registerContentObserver(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, false, mo);

		playInfo = new String[8];
		fu = new FileUtil();
		downSongList = new ArrayList<String>();
		timer = new Timer();
		timeQuit = new Timer();
		lrcView = new LrcView(context);
		lsf = new LrcSongInfor();
		this.dataPath = (context.getFilesDir().getPath() + "/");
		// The lyrics switch is stored as a marker file in the app's files folder: a file that
		// reads back non-null means on.
		lrcSwitch = (fu.read(dataPath + ".sp_switch_lrc") == null ? false : true);
		vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
		this.mAudioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
		// Focus is requested once at start for music playback; from then on afChangeListener
		// pauses and resumes as focus moves.
		this.mAudioManager.requestAudioFocus(this.afChangeListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);

		// The time-telling and shake-to-skip switches are likewise marker files in the files
		// folder; missing files leave them off.
		if (FileUtil.isExists(this.dataPath + ".telltime_switch") != null) {
			this.ifSowingTime = true;
		}
		if (FileUtil.isExists(this.dataPath + ".sp_switch_next") != null) {
			this.ifSwitchNext = true;
		}

		// Shake listening starts here only if the switch was on at launch; later changes go
		// through the b_send_music_to_sort action with type shake.
		if (ifSwitchNext) {
			sm = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
			sm.registerListener(this, SensorManager.SENSOR_ACCELEROMETER,
					SensorManager.SENSOR_DELAY_NORMAL);
		}

		// Message 2 has no work in handleMessage, so this only queues an empty message.
		handler.sendEmptyMessage(2);

		// 预先加载拼音数据
		PinyinHelper.toHanyuPinyinStringArray('汉');
	}

	/**
	 * Lazily builds the single instance with the first caller's Context; contexts passed by later
	 * callers are ignored.
	 */
	public static DataMng getInstance(Context context) {
		if (dm == null) {
			dm = new DataMng(context);
		}
		return dm;
	}

	/**
	 * Loads a file into the main player. A path that no longer exists is rebuilt under DODO_MUSIC
	 * from its last folder and file name, so "/old/root/dodo/music/Pop/a.mp3" becomes root +
	 * DODO_MUSIC + "/Pop/a.mp3". If that is missing too, ifExists(true) moves to another track.
	 * startStatus and resType go to DMPlayer unchanged.
	 */
	private void setResPath(String resPath, String startStatus, String resType) {
		try {
			Logger.d("setResPath");

			if (FileUtil.isExists(resPath) == null) {
				strTemp = resPath.substring(0, resPath.lastIndexOf("/"));
				strTemp = strTemp.substring(strTemp.lastIndexOf("/"));
				resPath = SDCard.getSDCardRootPath(context) + DODO_MUSIC
						+ resPath.substring(resPath.lastIndexOf(strTemp));
			}

			if (FileUtil.isExists(resPath) != null) {
				if (dmPlayer == null) {
					dmPlayer = new DMPlayer(this);
				}
				dmPlayer.setResPath(resPath, startStatus, resType);
			} else {
				ifExists(true);
			}

		} catch (Exception e) {
			Logger.e("DataMng setResPath()" + e.toString());
		}
	}

	/**
	 * Event callback for both players: -1 error, 2 prepared, 4 stopped, 5 started, 8 completed;
	 * other values are ignored. playerStatus is written only here, so it mirrors the last event,
	 * and the control handlers read 5 as pause-on-press and 2 or 4 as start-on-press. tag1 and
	 * tag2 are matched against start tags callers pass to setResPath, such as "firstPlay" and
	 * "openModePlaySet".
	 */
	@Override
	public void sendStatus(int status, String info, String tag1, String tag2) {
		Logger.d("sendStatus");
		try {
			switch (status) {
			case -1: // 错误
				playerStatus = -1;
				sendToast("无法播放");
				cancelTT();
				player = false;
				playPauseState(player);// 暂停
				sendNotification();
				if (handler != null) {
					// Message 8 runs playerErrorDispose on the Handler thread, which drops the
					// broken track and loads the one after it.
					handler.sendEmptyMessage(8);
				}
				// A failed openModePlay start also sends the broadcast the sleep timer sends when
				// it ends.
				if (tag2.equals("openModePlaySet")) {
					context.sendBroadcast(new Intent("b_send_timing_finish"));
				}
				break;
			case 2: // 准备完成
				playerStatus = 2;
				// The total length is formatted once here; progress ticks in message 0 reuse
				// musicTime.
				musicTime = format(dmPlayer.getDuration());
				// List and display name both come from the file path: "/x/Pop/a.mp3" gives
				// "/x/Pop" and "a.mp3".
				playInfo[0] = playInfo[1].substring(0, playInfo[1].lastIndexOf("/"));
				playInfo[4] = playInfo[1].substring(playInfo[1].lastIndexOf("/") + 1);
				player = false;
				// The next and previous handlers clear ifSend so the paused state of a freshly
				// prepared track is not broadcast; the flag is restored here for the following
				// prepare.
				if (ifSend) {
					playPauseState(player);// 暂停
				} else {
					ifSend = true;
				}
				sendMusicTime();// 刷新播放进度
				// Start only when the caller asked for it through ifStart; a "firstPlay" load
				// restores the remembered track at launch and leaves it paused.
				if (ifStart && !tag1.equals("firstPlay")) {
					ifStart = false;
					dmPlayer.start();
				}
				break;
			case 4: // 停止
				playerStatus = 4;
				// While a preview is paused by focus loss, a stop event leaves all state alone so
				// the preview can resume.
				if (ifAudition == 3) {
					break;
				}
				if (admPlayer != null) {
					admPlayer = null;
				}
				playInfo[0] = playInfo[1].substring(0, playInfo[1].lastIndexOf("/"));
				playInfo[4] = playInfo[1].substring(playInfo[1].lastIndexOf("/") + 1);
				player = false;
				playPauseState(player);// 暂停
				sendNotification();
				cancelTT();
				cancelTTLrc();
				lrcView.setTextView("");
				lrcView.removeView();
				// The saved string is
				// list@#@path@#@loopType@#@progress@#@name@#@songId:albumId@#@liked@#@, seven
				// fields plus a trailing separator, which readRememberLoopInfo parses on the next
				// launch.
				playerUtil.setPlayerRememberInfo(playInfo[0] + "@#@" + playInfo[1] + "@#@"
						+ playInfo[2] + "@#@" + playInfo[3] + "@#@" + playInfo[4] + "@#@"
						+ playInfo[5] + "@#@" + playInfo[6] + "@#@");
				break;
			case 5: // 开始
				playerStatus = 5;
				// Because both players report here, a start while the preview player exists is
				// taken as a preview event: with ifAudition 0 the preview is paused, a requested
				// preview (1) becomes playing (2), and the main state is not touched.
				if (admPlayer != null) {
					if (ifAudition == 0) {
						admPlayer.pause();
					} else if (ifAudition == 1) {
						ifAudition = 2;
					}
					sendNotification();
					break;
				}
				playInfo[0] = playInfo[1].substring(0, playInfo[1].lastIndexOf("/"));
				playInfo[4] = playInfo[1].substring(playInfo[1].lastIndexOf("/") + 1);
				player = true;
				playPauseState(player);// 播放
				startTT();
				playIfLove();
				playerUtil.setPlayerRememberInfo(playInfo[0] + "@#@" + playInfo[1] + "@#@"
						+ playInfo[2] + "@#@" + playInfo[3] + "@#@" + playInfo[4] + "@#@"
						+ playInfo[5] + "@#@" + playInfo[6] + "@#@");

				// With lyrics on, the view is cleared and shown and the track's .drc file loaded.
				// A file with fewer than two timed lines is deleted and, like a missing one,
				// replaced by a b_send_lrc type 1 op down broadcast, which the receiver turns into
				// downLrc.
				if (lrcSwitch && playerStatus == 5) {
					Message msg = new Message();
					msg.what = 1;
					msg.obj = "";
					handler.sendMessage(msg);
					lrcView.addView();
					String path = SDCard.getSDCardRootPath(context) + DODO_MUSIC + DODO_LRC
							+ playInfo[1].substring(playInfo[1].lastIndexOf("/"),
									playInfo[1].lastIndexOf(".")) + ".drc";
					if (path != null) {
						if (FileUtil.isExists(path) != null) {
							lsf.onCreate(path);
							if (lsf.getContentTime() != null && lsf.getContentTime().length > 1) {
								startTTLrc();
							} else {
								FileUtil.delete(new File(path));// 歌词文件无有效内容，删除后重新下载
								Intent it = new Intent("b_send_lrc");
								it.putExtra("type", "1");
								it.putExtra("op", "down");
								context.sendBroadcast(it);
							}
						} else {
							Intent it = new Intent("b_send_lrc");
							it.putExtra("type", "1");
							it.putExtra("op", "down");
							context.sendBroadcast(it);
						}
					}
				}

				// The loop type is echoed on every start so each screen shows the current mode.
				it2 = new Intent("b_send_Loopat");// 播放 ，发送
				it2.putExtra("b_send_Loopat", playInfo[2]);
				context.sendBroadcast(it2);
				sendNotification();

				break;
			case 8: // 完成
				// On completion, loop type "1" replays the same file, falling back to the first
				// track of the list when the file was removed; every other type moves one step
				// through loopPlay. A null or non-numeric loop type lands in the catch and also
				// replays the current file.
				playerStatus = 8;
				cancelTT();
				try {
					if (playInfo[2].equals("1")) {
						if (FileUtil.isExists(playInfo[1]) == null) {
							playInfo[1] = (playerUtil.getListOfUrl(playInfo[0])).get(0).url;
							playInfo[4] = (playerUtil.getListOfUrl(playInfo[0])).get(0).name;
							playInfo[4] = FileFormatCut(playInfo[4]);
						}
						ifStart = true;
						setResPath(playInfo[1], "", "");
						return;
					}
					loopPlay(Integer.parseInt(playInfo[2]), 1, true);
				} catch (Exception e) {
					ifStart = true;
					setResPath(playInfo[1], "", "");
				}
				break;
			}
		} catch (Exception e) {
			Logger.e("DataMng_sendStatus:" + e.toString() + "||" + dmPlayer + "," + playInfo + ","
					+ lrcView);
		}
	}

	// 播放模式设置,循环模式，du跳转偏移，ifStart2是否播放
	private void loopPlay(int loopType, int du, boolean ifStart2) {
		// Picks the next track or list for loopType and loads it with setResPath; ifStart2 becomes
		// ifStart, which sendStatus reads after the prepare event to decide whether to start. In
		// types 0 and 1 nothing is loaded when the current file is not in the list.
		try {
			Logger.d("loopPlay");
			boolean ifExist = false;

			// The step is flipped, so the usual call with 1 moves to the lower index and -1 to the
			// higher. In a list of three with the current track at index 0, a call with 1 wraps to
			// index 2; at index 2 a call with -1 wraps to index 0.
			du = -du;
			ifStart = ifStart2;
			if (playerUtil == null) {
				playerUtil = new PlayerUtil(context);
				PlayerUtil.formatMusicData(false);
			}
			// When the current list folder is gone and playback should go on, the list text is
			// rebuilt from PlayerUtil's name_size map and its first entry becomes the current
			// list.
			if (FileUtil.isExists(playInfo[0]) == null && ifStart2) {
				if (playerUtil != null) {
					mapTemp = playerUtil.getListNameAndSize();
				}
				download = mapTemp.get(SDCard.getSDCardRootPath(context) + DODO_MUSIC + "/已整理");
				musicListstr0 = "";
				if (iLike != null && !iLike.equals("")) {
					name = iLike.split("_")[0];
					size = iLike.split("_")[1];
					musicListstr0 += SDCard.getSDCardRootPath(context) + DODO_MUSIC + "/我喜欢" + "。"
							+ name + "。" + size + "#";
				}
				if (download != null && !download.equals("")) {
					name = download.split("_")[0];
					size = download.split("_")[1];
					musicListstr0 += SDCard.getSDCardRootPath(context) + DODO_MUSIC + "/已整理" + "。"
							+ name + "。" + size + "#";
				}
				for (Iterator<?> iterator = mapTemp.keySet().iterator(); iterator.hasNext();) {
					url = (String) iterator.next();
					nameAndSize = mapTemp.get(url);
					if (url != null
							&& !url.equals(SDCard.getSDCardRootPath(context) + DODO_MUSIC + "/我喜欢")
							&& !url.equals(SDCard.getSDCardRootPath(context) + DODO_MUSIC + "/已整理")) {
						name = nameAndSize.split("_")[0];
						size = nameAndSize.split("_")[1];
						musicListstr0 += url + "。" + name + "。" + size + "#";
					}
				}
				playInfo[0] = musicListstr0.split("#")[0].split("。")[0];
			}

			try {
				// A missing current file is replaced by the first track of the list, with the
				// name's extension cut; any exception here, such as an unknown list, is ignored
				// and the code below carries on.
				if (FileUtil.isExists(playInfo[1]) == null) {
					playInfo[1] = (playerUtil.getListOfUrl(playInfo[0])).get(0).url;
					playInfo[4] = (playerUtil.getListOfUrl(playInfo[0])).get(0).name;
					playInfo[4] = FileFormatCut(playInfo[4]);
				}
			} catch (Exception e) {
			}

			musicList = playerUtil.getListOfUrl(playInfo[0]);
			try {
				// With no list for the path, the first key the map's iterator yields is used
				// instead.
				if (musicList == null) {
					Iterator<?> ito = PlayerUtil.musicOfListMap.keySet().iterator();
					if (ito.hasNext()) {
						musicList = playerUtil.getListOfUrl((String) ito.next());
					}
				}
			} catch (Exception e1) {
			}

			switch (loopType) {
			case 0:
			case 1:
				listIndex = 0;
				// Sequential step with wrap-around at both ends, as worked above.
				while (listIndex < musicList.size()) { // 获取当前播放音频url的位置
					if (musicList.get(listIndex).url.equals(playInfo[1])) {
						if (listIndex + du == musicList.size()) { // 判断后移是否溢出
							strTemp = musicList.get(0).url; // 如果溢出取第一个URL
						} else if (listIndex + du < 0) { // 判断前移是否溢出
							strTemp = musicList.get(musicList.size() - 1).url; // 如果溢出取最后一个URL
						} else {
							strTemp = musicList.get(listIndex + du).url; // 无溢出取下一个或上一个URL
						}
						playInfo[1] = strTemp;
						setResPath(strTemp, "", "");
						return;
					}
					listIndex++;
				}
				break;
			case 2:
				if (musicList == null) {
					return;
				}
				listIndex = 0;
				while (listIndex < musicList.size()) { // 获取当前播放音频url的位置
					if (musicList.get(listIndex).url.equals(playInfo[1])) {
						// Random mode: a single track replays, two tracks alternate, and larger
						// lists draw indices until one differs from the current. With five tracks
						// Math.random() * 5 truncates to 0..4, so at index 3 a draw of 3 is simply
						// drawn again.
						if (musicList.size() == 1) { // 没有下一首，重播当前
							setResPath(playInfo[1], "", "");
							return;
						}
						if (musicList.size() == 2) { // 播放两首交替播放
							if (playInfo[1].equals(musicList.get(0).url)) {
								playInfo[1] = musicList.get(1).url;
							} else {
								playInfo[1] = musicList.get(0).url;
							}
							setResPath(playInfo[1], "", "");
							return;
						}
						do {
							nextIndex = (int) (Math.random() * musicList.size()); // 按照音乐列表大小随机
						} while (nextIndex == listIndex); // 不与当前歌曲重复
						playInfo[1] = musicList.get(nextIndex).url;
						setResPath(playInfo[1], "", "");
						return;
					}
					listIndex++;
				}
				break;
			case 3:
				// The list text is rebuilt only when empty, here with short names. An all-ASCII
				// letter-or-digit name longer than 9 characters keeps 7 plus "...", and any other
				// name longer than 5 keeps 4 plus "...", so "Favorites12" becomes "Favorit...".
				// mapTemp is fetched only if it was never loaded.
				if (musicListstr0 == null || musicListstr0.equals("") || musicListstr0.length() <= 0) {
					if (playerUtil != null && mapTemp == null) {
						mapTemp = playerUtil.getListNameAndSize();
					}
					download = mapTemp.get(SDCard.getSDCardRootPath(context) + DODO_MUSIC + "/已整理");
					musicListstr0 = "";
					if (iLike != null && !iLike.equals("")) {
						name = iLike.split("_")[0];
						size = iLike.split("_")[1];
						musicListstr0 += SDCard.getSDCardRootPath(context) + DODO_MUSIC + "/我喜欢" + "。"
								+ name + "。" + size + "#";
					}
					if (download != null && !download.equals("")) {
						name = download.split("_")[0];
						size = download.split("_")[1];
						musicListstr0 += SDCard.getSDCardRootPath(context) + DODO_MUSIC + "/已整理" + "。"
								+ name + "。" + size + "#";
					}
					for (Iterator<?> iterator = mapTemp.keySet().iterator(); iterator.hasNext();) {
						url = (String) iterator.next();
						nameAndSize = mapTemp.get(url);
						if (url != null
								&& !url.equals(SDCard.getSDCardRootPath(context) + DODO_MUSIC + "/我喜欢")
								&& !url.equals(SDCard.getSDCardRootPath(context) + DODO_MUSIC + "/已整理")) {
							name = nameAndSize.split("_")[0];
							if (isUnicodeExist(name)) {
								if (name.length() > 9) {
									name = (name.substring(0, 7)) + "...";
								}
							} else {
								if (name.length() > 5) {
									name = (name.substring(0, 4)) + "...";
								}
							}
							size = nameAndSize.split("_")[1];
							musicListstr0 += url + "。" + name + "。" + size + "#";
						}
					}
				}

				ifExist = false;
				listEntries = musicListstr0.split("#");
				nextIndex = 0;
				listIndex = 0;
				// Finds the current list's entry and steps with the same wrap rule as tracks: with
				// three lists and the current at 0, a call with 1 gives index 2. An unknown
				// current list falls back to entry 0, and either way the first track of the chosen
				// list is loaded.
				while (listIndex < listEntries.length) { // 获取当前播放列表的位置

					if (playInfo[0].equals(listEntries[listIndex].split("。")[0])) {
						if (listIndex + du < 0) {
							// 前移溢出取最后一个列表
							nextIndex = listEntries.length - 1;
						} else if (listIndex + du == listEntries.length) {
							// 后移溢出取第一个列表
							nextIndex = 0;
						} else {
							nextIndex = listIndex + du; // 无溢出取下一个或上一个列表
						}
						ifExist = true;
						break;
					}
					listIndex++;
				}
				if (!ifExist) {

					playInfo[0] = listEntries[0].split("。")[0];
					musicList = playerUtil.getListOfUrl(playInfo[0]);
					playInfo[1] = (musicList.get(0)).url;
					setResPath(playInfo[1], "", "");

				} else {
					playInfo[0] = listEntries[nextIndex].split("。")[0];
					musicList = playerUtil.getListOfUrl(playInfo[0]);
					playInfo[1] = (musicList.get(0)).url;
					setResPath(playInfo[1], "", "");
				}
				break;
			default:
				break;
			}
		} catch (Exception e) {
			Logger.e("__DataMng loopPlay:" + e.toString());
		}
	}

	/**
	 * Marks whether the current track is liked by looking up its file name without extension,
	 * "/x/Pop/a.mp3" giving "a", in the 我喜欢 list's hash. The result is broadcast and stored in
	 * index 6 as "2" for liked and "1" otherwise.
	 */
	private void playIfLove() {
		try {
			Logger.d("playIfLove");
			if (playerUtil != null) {
				listIndex = 0;
				iflove = false;
				musicListIlove = playerUtil.getHashListOfUrl(SDCard.getSDCardRootPath(context)
						+ DODO_MUSIC + "/我喜欢");

				if (musicListIlove != null
						&& musicListIlove.get(playInfo[1].substring(playInfo[1].lastIndexOf("/") + 1,
								playInfo[1].lastIndexOf("."))) != null) {
					iflove = true;
				}
				itTemp = new Intent("b_send_dmplayer_playPauseState");
				itTemp.putExtra("type", "iflove");
				itTemp.putExtra("ifLove", iflove);
				context.sendBroadcast(itTemp);
				playInfo[6] = (iflove == true ? "2" : "1");
			}
		} catch (Exception e) {
			Logger.e("DataMng playIfLove()" + e.toString());
		}
	}

	/**
	 * Refreshes index 5 (songId:albumId) and index 7 (singer) from PlayerUtil.musicHM keyed by
	 * file path, or blanks them and the name when the file is gone, then broadcasts the play state
	 * and updates the widget and media controller.
	 */
	private void playPauseState(boolean player) {
		try {
			Logger.d("playPauseState");
			if (FileUtil.isExists(playInfo[1]) == null) {
				Logger.i("DataMng widgetUpdate:" + playInfo[1] + " 无此文件\n");
				playInfo[5] = (playInfo[7] = "");
				playInfo[4] = "";
			} else {
				if (PlayerUtil.musicHM != null && PlayerUtil.musicHM.get(playInfo[1]) != null) {
					playInfo[5] = PlayerUtil.musicHM.get(playInfo[1]).songId + ":"
							+ PlayerUtil.musicHM.get(playInfo[1]).albumId; // 歌曲的songId:albumId
					playInfo[7] = PlayerUtil.musicHM.get(playInfo[1]).singer; // 歌手
				}

			}

			itTemp = new Intent("b_send_dmplayer_playPauseState");
			itTemp.putExtra("b_send_dmplayer_playPauseState", player);// 切换播放暂停按钮
			itTemp.putExtra("type", "player");
			itTemp.putExtra("nowplay", playInfo[4]);// 发送当前文件名字
			itTemp.putExtra("nowplayAddress", playInfo[1]);// 发送当前文件地址
			context.sendBroadcast(itTemp);
			widgetUpdate();
		} catch (Exception e) {
			Logger.e("DataMng playPauseState():" + e.toString());
		}
	}

	/**
	 * Resets the progress text to zero plus the total length and stops the progress task; with no
	 * main player neither happens.
	 */
	private void cancelTT() {
		Logger.d("cancelTT");
		if (dmPlayer != null) {
			playInfo[3] = "00:00/" + StrUtil.formatTimer("mm:ss", dmPlayer.getDuration());
			if (tt != null) {
				tt.cancel();
				tt = null;
			}
		}
	}

	/**
	 * Progress ticks every 950 ms on the shared timer, starting at once; each tick only posts
	 * message 0 and does nothing unless the status is 5. cancelTT runs first so restarts never
	 * leave two tasks running.
	 */
	private void startTT() {
		Logger.d("startTT");
		cancelTT();
		tt = new TimerTask() {
			public void run() {
				if (playerStatus != 5)
					return;
				handler.sendEmptyMessage(0);
			}
		};
		timer.schedule(tt, 0, 950);
	}

	private void cancelTTLrc() {
		Logger.d("cancelTTLrc");
		if (ttLrc != null) {
			ttLrc.cancel();
			ttLrc = null;
		}
	}

	// 关闭定时退出任务
	private void cancelTTing() {
		Logger.d("cancelTTing");
		if (tting != null) {
			tting.cancel();
			tting = null;
		}
	}

	// 歌词更新
	public void startTTLrc() {
		// Lyric ticker on the shared timer every 800 ms. The position in whole seconds is looked
		// up in LrcUtil.lrcMap, so 65432 ms reads key 65. A second with no entry sends nothing and
		// the previous line stays; an entry of "null" or empty text becomes a placeholder line.
		// Text reaches the view through message 1.
		Logger.d("startTTLrc");
		if (dmPlayer == null) {
			return;
		}
		try {
			cancelTTLrc();
			ttLrc = new TimerTask() {
				Message msg = null;
				String songLrc = "";

				public void run() {
					if (lsf.getContent() != null) {
						lrcSecond = dmPlayer.getCurPos() / 1000;
						songLrc = LrcUtil.lrcMap.get(lrcSecond);// 更新当前歌词
						if (songLrc != null) {
							if (songLrc.equals("null") || songLrc.equals("")) {
								songLrc = "音乐～～" + "\n";
							}
							msg = new Message();
							msg.what = 1;
							msg.obj = songLrc;
							handler.sendMessage(msg);
						}
					}
				}
			};
			timer.schedule(ttLrc, 0, 800);
		} catch (Exception e) {
			Logger.e("startTTLrc: " + e.toString());
		}
	}

	/**
	 * Runs on the Handler thread. 0 sends progress, 1 sets lyric text, 5 and 6 finish closing
	 * lyrics, 7 starts the main player, 8 handles a player error and 9 rebuilds music data after a
	 * rescan. Every message returns true.
	 */
	@SuppressWarnings("deprecation")
	@Override
	public boolean handleMessage(Message msg) {
		boolean ret = true;
		try {
			switch (msg.what) {
			case 0:
				// 播放更新发送 每秒发送一次
				try {
					if (dmPlayer != null && context != null) {
						// format is called for its side effect on strTemp, which then holds the
						// position text.
						format(dmPlayer.getCurPos());
						// When the total has hours and the position does not, the position gets
						// "00:" in front: total "01:02:03" and position "01:05" send
						// "00:01:05/01:02:03".
						if (musicTime.indexOf(":") != musicTime.lastIndexOf(":")
								&& strTemp.indexOf(":") == strTemp.lastIndexOf(":")) {
							strTemp = "00:" + strTemp;
						}
						up.putExtra("b_send_play_time", strTemp + "/" + musicTime);
						context.sendBroadcast(up);
						// While playing, each tick also checks that the file still exists;
						// ifExists moves on if it was deleted.
						if (playerStatus == 5) {
							ifExists(true);
						}
					}
				} catch (Exception e) {
					Logger.e("DataMng  " + e.toString());
				}
				break;
			case 1:
				// 更新歌词
				songLrc = (String) msg.obj;
				lrcView.setTextView(songLrc);
				break;
			case 2:
				break;
			case 4:
				String strMusicUrl = playInfo[1];
				loopPlay(0, 1, true);
				intTemp = 0;
				List<Music> musicListTemp = PlayerUtil.musicOfListMap.get(playInfo[0]);
				while (intTemp < musicListTemp.size()) {
					if (strMusicUrl.equals(musicListTemp.get(intTemp).url)) {
						musicListTemp.remove(intTemp);
						break;
					}
					intTemp++;
				}
				if (playerUtil != null) {
					mapTemp = playerUtil.getListNameAndSize();
				}
				intTemp = Integer.parseInt(mapTemp.get(playInfo[0]));
				intTemp--;
				mapTemp.put(playInfo[0], intTemp + "");
				context.sendBroadcast(new Intent("b_send_update"));
				break;
			case 5:
				// Second step of closeLrcView: the b_send_lrc type 0 broadcast reaches this
				// class's receiver, which toggles the switch, and message 6 updates the view one
				// second later.
				if (lrcSwitch) {
					it2 = new Intent("b_send_lrc");
					it2.putExtra("type", "0");
					context.sendBroadcast(it2);
					lrcView.setTextView("");
				}
				handler.sendEmptyMessageDelayed(6, 1000);
				break;
			case 6:
				if (lrcView != null) {
					lrcView.update(false);
				}
				break;
			case 7:
				if (dmPlayer != null) {
					dmPlayer.start();
				}
				break;
			case 8:
				playerErrorDispose();
				break;
			case 9:
				// Sent 3 s after a rescan request. When refreshStatus is not 1 and music files are
				// known, the screens are told the refresh was cancelled; otherwise the scan flags
				// are reset and the data rebuilt.
				if (PlayerUtil.refreshStatus != 1 && PlayerUtil.ifHaveMusicFiles) {
					if (context != null) {
						Intent it = new Intent("b_send_update_musicList");
						it.putExtra("type", "refreshCancel");
						context.sendBroadcast(it);
					}
					return ret;
				}
				PlayerUtil.refreshStatus = 0;
				PlayerUtil.isScan = false;
				PlayerUtil.formatMusicData(true);
				break;
			}
		} catch (Exception e) {
			Logger.e("DataMng receiveE=" + action + ":" + e.toString());
		}
		return ret;
	}

	/**
	 * Toasts are not shown here; the text goes out as the info extra of the reused
	 * b_send_notification intent for the screens to display.
	 */
	private void sendToast(String info) {
		Logger.d("sendToast");
		this.prompt.putExtra("info", info);
		context.sendBroadcast(this.prompt);
	}

	/**
	 * Sends play state, album ids and name to the home-screen widget and the external media
	 * controller, each only after it announced itself through b_send_widget_start or a controller
	 * "start".
	 */
	private void widgetUpdate() {

		// widgetUpdate
		try {
			Logger.d("widgetUpdate");
			if (ifWidgetStart) {
				itTemp = new Intent("b_send_widget_update");
				itTemp.putExtra("player", player);
				itTemp.putExtra("albumId", playInfo[5]);
				itTemp.putExtra("playerName", playInfo[4]);
				context.sendBroadcast(itTemp);
			}
			// MediaController
			if (mediacontroller) {
				itTemp = new Intent("com.lantatix.mediacontroller.Response");
				itTemp.putExtra("player", player);
				itTemp.putExtra("albumId", playInfo[5]);
				itTemp.putExtra("playerName", playInfo[4]);
				itTemp.putExtra("playerFileName", playInfo[0]);
				context.sendBroadcast(itTemp);
			}
		} catch (Exception e) {
			Logger.e("DataMng widgetUpdate():" + e.toString());
		}

	}

	public static String chinaToUnicode(String str) {
		Logger.d("chinaToUnicode");
		String result = "";
		for (int i = 0; i < str.length(); i++) {
			int chr1 = str.charAt(i);
			if (chr1 >= 19968 && chr1 <= 171941) {
				result += "\\u" + Integer.toHexString(chr1);
			} else {
				result += str.charAt(i);
			}
		}
		return result;
	}

	/**
	 * Shake-to-skip, active only while playing with the switch on. The change between readings is
	 * scaled by 10000/120, so the 1500 threshold needs a change longer than 18, while a change of
	 * (1, 1, 1) gives about 144.
	 */
	@Override
	public void onSensorChanged(int sensor, float[] values) {
		try {
			if (playerStatus != 5) {
				return;
			}

			if (this.fu == null) {
				this.fu = new FileUtil();
			}
			if (!ifSwitchNext) {
				return;
			}

			this.deltaX = (values[0] - this.mLastX);
			this.deltaY = (values[1] - this.mLastY);
			this.deltaZ = (values[2] - this.mLastZ);
			this.mLastX = values[0];
			this.mLastY = values[1];
			this.mLastZ = values[2];
			this.delta = (FloatMath
					.sqrt(this.deltaX * this.deltaX + this.deltaY * this.deltaY + this.deltaZ
							* this.deltaZ)
					/ 120.0F * 10000.0F);
			// After a shake, ifStart1 blocks further skips until a quiet reading below 150
			// arrives, so one shake gives one skip.
			if ((this.ifStart1) && (this.delta < 150.0F)) {
				this.ifStart1 = false;
			}
			if ((this.delta > this.shakeThreshold) && (!this.ifStart1)) {
				// During a preview, a shake stops the preview instead of skipping.
				if ((this.ifAudition != 0) && (this.admPlayer != null)) {
					this.admPlayer.pause();
					this.ifAudition = 0;
				} else {
					this.ifStart1 = true;
					this.ifStart = true;
					// Skips one step with the current loop type and vibrates; a non-numeric loop
					// type throws and is only logged.
					loopPlay(Integer.parseInt(this.playInfo[2]), 1, true);
					vibrate();
				}
			}
		} catch (Exception e) {
			Logger.e("DataMng onSensorChanged:" + e.toString());
		}
	}

	// 播放控制广播接收
	public BroadcastReceiver receiver = new BroadcastReceiver() {
		// Handles every action from both filters in one chain. action is kept in a field so
		// handleMessage can log it, and the block after the setResPath branch runs for every
		// action.
		public void onReceive(Context con, Intent intent) {
			if (intent == null) {
				return;
			}
			try {
				action = intent.getAction();
				Logger.d("receiver = " + action);

				// Start-up sync: rebuilds the list text from PlayerUtil and sends it with the
				// saved loop type and remembered state, then either replaces a remembered track
				// whose file is gone or loads it paused with the "firstPlay" tags.
				if ("b_send_dmplayer_setResPath".equals(action)) {
					// ===================更新整理列表================================================
					if (playerUtil == null) {
						playerUtil = new PlayerUtil(context);
						PlayerUtil.formatMusicData(false);
					}
					if (playerUtil != null) {
						mapTemp = playerUtil.getListNameAndSize();
						if (dmPlayer == null) {
							dmPlayer = new DMPlayer(DataMng.this);
						}
						if (mapTemp != null) {
							String dodo_ilike = SDCard.getSDCardRootPath(context) + DODO_MUSIC
									+ "/我喜欢";
							String dodo_download = SDCard.getSDCardRootPath(context) + DODO_MUSIC
									+ "/已整理";
							iLike = mapTemp.get(dodo_ilike);
							download = mapTemp.get(dodo_download);

							musicListstr0 = "";
							if (iLike != null && !iLike.equals("")) {
								name = iLike.split("_")[0];
								size = iLike.split("_")[1];
								musicListstr0 += SDCard.getSDCardRootPath(context) + DODO_MUSIC
										+ "/我喜欢" + "。" + name + "。" + size + "#";
							}
							if (download != null && !download.equals("")) {
								name = download.split("_")[0];
								size = download.split("_")[1];
								musicListstr0 += SDCard.getSDCardRootPath(context) + DODO_MUSIC
										+ "/已整理" + "。" + name + "。" + size + "#";
							}

							for (Iterator<?> iterator = mapTemp.keySet().iterator(); iterator
									.hasNext();) {
								url = (String) iterator.next();
								nameAndSize = mapTemp.get(url);
								if (url != null
										&& !url.equals(SDCard.getSDCardRootPath(context)
												+ DODO_MUSIC + "/我喜欢")
										&& !url.equals(SDCard.getSDCardRootPath(context)
												+ DODO_MUSIC + "/已整理")) {
									musicListstr0 += url + "。" + nameAndSize.split("_")[0] + "。"
											+ nameAndSize.split("_")[1] + "#";
								}
							}
						}

						it2 = new Intent("b_send_update_musicList");// 发送歌单名存列表大小
						it2.putExtra("b_send_update_musicList", musicListstr0);
						context.sendBroadcast(it2);

						if (!musicListstr0.equals("")) {
							readRememberLoopInfo();
							it2 = new Intent("b_send_Loopat");// 播放 ，发送
							it2.putExtra("b_send_Loopat", LoopType);
							context.sendBroadcast(it2);
							it2 = new Intent("b_send_RememberLoop");
							it2.putExtra("b_send_RememberLoop", RememberLoopInfo);
							context.sendBroadcast(it2);

							if (playerStatus != 5 && !playInfo[1].equals("")) {
								if (FileUtil.isExists(playInfo[1]) == null) {
									if (musicListstr0.equals("")) {
										playInfo = new String[8];
									} else {
										// Builds a saved string for the first list, ending in "2"
										// for the 我喜欢 list and "1" for others, saves it and copies
										// its fields into playInfo along with the saved loop type.
										RememberLoopInfo = musicListstr0.split("#")[0].split("。")[0];
										if (RememberLoopInfo.contains("/dodo/music/我喜欢")) {
											strTemp = "2";
										} else {
											strTemp = "1";
										}
										musicList = playerUtil.getListOfUrl(RememberLoopInfo);
										if (musicList != null && musicList.size() >= 1) {
											RememberLoopInfo += "@#@"
													+ musicList.get(musicList.size() - 1).url
													+ "@#@" + "0" + "@#@" + "@#@"
													+ musicList.get(0).name + "@#@"
													+ musicList.get(0).albumId + "@#@" + strTemp
													+ "@#@";
										} else {
											RememberLoopInfo += "@#@@#@" + "0"
													+ "@#@@#@@#@@#@" + strTemp + "@#@";
										}
										playerUtil.setPlayerRememberInfo(RememberLoopInfo);
										playInfo[0] = RememberLoopInfo.split("@#@")[0];
										playInfo[1] = RememberLoopInfo.split("@#@")[1];
										playInfo[2] = LoopType;
										playInfo[3] = RememberLoopInfo.split("@#@")[3];
										playInfo[4] = RememberLoopInfo.split("@#@")[4];
										playInfo[5] = RememberLoopInfo.split("@#@")[5];
										playInfo[6] = RememberLoopInfo.split("@#@")[6];
									}
								} else {
									ifStart = false;
									setResPath(playInfo[1], "firstPlay", "firstPlay");
								}
							}
							playIfLove();
						}
					}
					widgetUpdate();
				}
				// When lists exist but no track is current yet, the remembered list and track are
				// restored; a missing file is replaced by the first track of the first list, with
				// progress and ids cleared.
				if (!musicListstr0.equals("") && playInfo[1] == null) {
					// =============activity要及时更新播放状态===========================================
					if (playerUtil == null) {
						playerUtil = new PlayerUtil(context);
						PlayerUtil.formatMusicData(false);
					}
					RememberLoopInfo = playerUtil.getPlayerRememberInfo();
					if (RememberLoopInfo != null) {
						playInfo[0] = RememberLoopInfo.split("@#@")[0];
						playInfo[1] = RememberLoopInfo.split("@#@")[1];
						if (FileUtil.isExists(playInfo[1]) == null) {
							playInfo[0] = musicListstr0.split("#")[0].split("。")[0];
							playInfo[1] = (playerUtil.getListOfUrl(playInfo[0])).get(0).url;
							playInfo[4] = (playerUtil.getListOfUrl(playInfo[0])).get(0).name;
							playInfo[5] = "";
							playInfo[3] = "";
							playInfo[6] = ((playInfo[0].contains("/dodo/music/我喜欢")) ? "2" : "1");
							playInfo[4] = FileFormatCut(playInfo[4]);
						} else {
							playInfo[3] = RememberLoopInfo.split("@#@")[3];
							playInfo[4] = RememberLoopInfo.split("@#@")[4];
							playInfo[5] = RememberLoopInfo.split("@#@")[5];
							playInfo[6] = RememberLoopInfo.split("@#@")[6];
						}
					}
				}
				// Refresh requests by type: "list" rebuilds the list text, "music" builds one
				// list's song text, "update" rescans storage and "update_stop" only sets a flag.
				// Liked and play state are resent afterwards in every case.
				if ("b_send_dmplayer_update".equals(action)) {
					Logger.d("b_send_dmplayer_update  收到");
					if (playerUtil == null) {
						playerUtil = new PlayerUtil(context);
						PlayerUtil.formatMusicData(false);
					}
					String type = intent.getStringExtra("type");
					Intent it2 = new Intent("b_send_update_musicList");
					it2.putExtra("type", type);
					// ==============新增歌单==========================================================
					if (type.equals("list")) {
						Logger.d("更新整体列表--" + type);
						if (utils == null) {
							utils = new Utils();
						}
						handler.sendEmptyMessage(2);
						if (playerUtil != null) {
							mapTemp = playerUtil.getListNameAndSize();
						}
						if (mapTemp != null) {
							String dodo_ilike = SDCard.getSDCardRootPath(context) + DODO_MUSIC
									+ "/我喜欢";
							String dodo_download = SDCard.getSDCardRootPath(context) + DODO_MUSIC
									+ "/已整理";
							iLike = mapTemp.get(dodo_ilike);
							download = mapTemp.get(dodo_download);

							musicListstr0 = "";
							if (iLike != null && !iLike.equals("")) {
								name = iLike.split("_")[0];
								size = iLike.split("_")[1];
								musicListstr0 += dodo_ilike + "。" + name + "。" + size + "#";
							}
							if (download != null && !download.equals("")) {
								name = download.split("_")[0];
								size = download.split("_")[1];
								musicListstr0 += dodo_download + "。" + name + "。" + size + "#";
							}
							// Entries gathered by scanFile have the form name_size_path; those
							// whose path is neither in the map nor already in the text, and that
							// have songs, are appended as extra lists.
							if (muiscListString != null && muiscListString.size() > 0) {
								intTemp = 0;
								while (intTemp < muiscListString.size()) {
									if (muiscListString.get(intTemp).split("_").length >= 3
											&& mapTemp.get(muiscListString.get(intTemp).split("_")[2]) != null) {
										muiscListString.remove(mapTemp.get(muiscListString.get(
												intTemp).split("_")[2]));
									} else if (!musicListstr0.contains(muiscListString.get(intTemp).split(
											"_")[2])
											&& playerUtil.getListOfUrl(muiscListString.get(intTemp)
													.split("_")[2]) != null) {
										name = muiscListString.get(intTemp).split("_")[0];
										size = muiscListString.get(intTemp).split("_")[1];
										musicListstr0 += muiscListString.get(intTemp).split("_")[2]
												+ "。" + name + "。" + size + "#";
									}
									intTemp++;
								}
							}

							for (Iterator<?> iterator = mapTemp.keySet().iterator(); iterator
									.hasNext();) {
								url = (String) iterator.next();
								nameAndSize = mapTemp.get(url);
								if (url != null
										&& !url.equals(SDCard.getSDCardRootPath(context)
												+ DODO_MUSIC + "/我喜欢")
										&& !url.equals(SDCard.getSDCardRootPath(context)
												+ DODO_MUSIC + "/已整理")) {
									musicListstr0 += url + "。" + nameAndSize.split("_")[0] + "。"
											+ nameAndSize.split("_")[1] + "#";
								}
							}
							it2.putExtra("b_send_update_musicList", musicListstr0);
						}
					} else if (type.equals("music")) {
						Logger.d("更新列表下内容--" + type);
						StringBuffer info = new StringBuffer();
						if (playerUtil == null) {
							playerUtil = new PlayerUtil(context);
						}
						String pathLove = SDCard.getSDCardRootPath(context) + DODO_MUSIC + "/我喜欢";

						String pathList = intent.getStringExtra("listName");
						List<Music> list = playerUtil.getListOfUrl(pathList);

						if (list != null) {
							// Songs are sorted by getFirstSpell in descending order and then
							// appended from the end, so the text comes out ascending: keys "b",
							// "c", "a" sort to c, b, a and are written a, b, c.
							Collections.sort(list, new Comparator<Music>() {
								@Override
								public int compare(Music lhs, Music rhs) {
									return getFirstSpell(rhs.name)
											.compareTo(getFirstSpell(lhs.name));
								}
							});
						}

						int index;
						if (pathList.equals(pathLove)) {
							if (list != null) {
								index = list.size();
								while (index > 0) {
									index--;
									Music music1 = list.get(index);
									// Each song record is name@#@@#@path@#@@#@@#@@#@flag ended by
									// "@。", so splitting on "@#@" puts the path at index 2. Flag
									// "0" marks a liked song and "1" any other; every record of
									// the 我喜欢 list itself gets "0".
									info.append(music1.name + "@#@@#@" + music1.url
											+ "@#@@#@@#@@#@" + "0" + "@。");
								}
							} else {
								info.append("");
							}
						} else {
							HashMap<String, Music> hashListLove = playerUtil.getHashListOfUrl(pathLove);
							// A list not yet known to PlayerUtil is scanned from disk once and
							// read again.
							if (list == null) {
								scanFile(pathList);
								list = playerUtil.getListOfUrl(pathList);
							}
							if (list != null) {
								index = list.size();
								if (hashListLove == null) {
									while (index > 0) {
										index--;
										Music music1 = list.get(index);
										info.append(music1.name + "@#@@#@" + music1.url
												+ "@#@@#@@#@@#@" + "1" + "@。");
									}
								} else {
									while (index > 0) {
										index--;
										Music music1 = list.get(index);
										// Liked state is looked up by the song name with its audio
										// extension cut, as in playIfLove.
										info.append(music1.name
												+ "@#@@#@"
												+ music1.url
												+ "@#@@#@@#@@#@"
												+ (hashListLove.get(FileFormatCut(music1.name)) == null ? "1"
														: "0") + "@。");
									}
								}
							} else {
								info.append("");
							}
						}
						it2.putExtra("b_send_list_address_info_at", info.toString());
						// With the extra list set to "list", the first record's path is started at
						// once, tagged "Next List".
						if (intent.getStringExtra("list") != null
								&& "list".equals(intent.getStringExtra("list"))) {
							it2.putExtra("list", "list");
							playInfo[1] = info.toString().split("@。")[0].split("@#@")[2];
							ifStart = true;
							setResPath(playInfo[1], "Next List", "");
						}
					} else if (type.equals("update")) {
						// The rebuild itself happens 3 s later in message 9.
						PlayerUtil.scanFileSD();
						if (handler != null) {
							handler.sendEmptyMessageDelayed(9, 3000);
						}
					} else if ((type.equals("update_stop")) && (!PlayerUtil.scanFile)) {
						Logger.i("update_stop");
						PlayerUtil.scanFile = true;
					}
					// Rescan types send no list broadcast.
					if ((!type.equals("update")) && (!type.equals("update_stop"))) {
						context.sendBroadcast(it2);
					}
					playIfLove();
					playPauseState(player);
				} else if ("b_send_music_to_sort".equals(action)) {// ==============个性化============================================
					// Without type "shake" this organizes music: PlayerUtil.musicToSort is called
					// only when some list lies outside "/dodo/music/", and its result 2 means
					// success and -1 no space. With type "shake", listening is turned on or off to
					// match ifSwitchNext.
					if (intent.getStringExtra("type") == null
							|| !intent.getStringExtra("type").equals("shake")) {
						boolean ifToSort = false;
						Iterator<?> ito = PlayerUtil.musicOfListMap.keySet().iterator();
						while (ito.hasNext()) {
							strTemp = ito.next().toString();
							if (!strTemp.contains("/dodo/music/")) {
								ifToSort = true;
								break;
							}
						}
						if (ifToSort) {
							int status = playerUtil.musicToSort();
							if (status == 2) {
								sendToast("整理成功");
							} else if (status == -1) {
								sendToast("空间不足");
							} else {
								sendToast("整理失败");
							}
						} else {
							sendToast("整理成功");
						}
					} else if (ifSwitchNext) {
						sm = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
						sm.registerListener(DataMng.this, SensorManager.SENSOR_ACCELEROMETER,
								SensorManager.SENSOR_DELAY_NORMAL);
					} else if (sm != null) {
						sm.unregisterListener(DataMng.this);
					}
				} else if ("b_send_update_timing".equals(action)) {// ==============定时退出==========================================================
					// The timing extra is in minutes and "0" cancels: "30" schedules the task 30 *
					// 1000 * 60 = 1800000 ms later. The task pauses the main player, broadcasts
					// b_send_timing_finish and clears itself. A non-numeric value throws before
					// scheduling and reaches only the outer catch.
					String strTime = intent.getStringExtra("timing");
					if (strTime.equals("0")) {
						cancelTTing();
					} else {
						long duration = Integer.parseInt(strTime);
						try {
							if (tting != null) {
								cancelTTing();
							}
							tting = new TimerTask() {
								public void run() {
									if (dmPlayer == null) {
										dmPlayer = new DMPlayer(DataMng.this);
									}
									dmPlayer.pause();

									sendToQuit();
									if (tting != null) {
										cancelTTing();
									}
								}
							};
							timer.schedule(tting, duration * 1000L * 60L);
						} catch (Exception e) {
							Logger.e(" DataMng_DRb_send_update_timing :" + e.toString());
						}
					}
				} else if ("b_send_list_address".equals(action)) { // ==============Activity------------------------------------------------
					// Playback requests from the screens, ignored without a main player.
					// "ListPlay0" starts the first song of a different list or toggles the current
					// one, "ListPlay1" plays a chosen file, and "openModePlay" plays an existing
					// file given in the extra.
					String type = intent.getStringExtra("type");
					if (playerUtil == null || intent.getStringExtra("b_send_list_address") == null) {
						return;
					}
					if (dmPlayer == null) {
						return;
					}
					if (type.equals("ListPlay0")) {
						if (intent.getStringExtra("b_send_list_address") == null
								|| !playInfo[0].equals(intent
										.getStringExtra("b_send_list_address"))) {
							playInfo[0] = intent.getStringExtra("b_send_list_address");
							musicList = playerUtil.getListOfUrl(playInfo[0]);
							String[] info = new String[musicList.size()];
							for (int i = 0; i < musicList.size(); i++) {
								Music musicL = musicList.get(i);
								info[i] = musicL.url;
							}
							playInfo[1] = info[0];
							ifStart = true;
							setResPath(info[0], "des1", "des2");
						} else {
							if (playerStatus == 5) {
								dmPlayer.pause();
							} else if (playerStatus == 2 || playerStatus == 4) {
								dmPlayer.start();
							}
						}
					} else if (type.equals("ListPlay1")) {
						if (playerStatus != 5
								|| !playInfo[1].equals(intent
										.getStringExtra("b_send_list_address"))) {
							// The same file resumes only when stopped with a non-zero position;
							// any other case reloads it from the start.
							if (playInfo[1].equals(intent.getStringExtra("b_send_list_address"))
									&& playerStatus == 4 && dmPlayer != null
									&& dmPlayer.getCurPos() != 0) {
								dmPlayer.start();
							} else {
								playInfo[1] = intent.getStringExtra("b_send_list_address");
								playInfo[0] = playInfo[1].substring(0,
										playInfo[1].lastIndexOf("/"));
								ifStart = true;
								setResPath(playInfo[1], "des1", "des2");
							}

						}
					} else if (type.equals("openModePlay")) {
						strTemp = intent.getStringExtra("b_send_list_address");
						if (strTemp != null && FileUtil.isExists(strTemp) != null) {
							playInfo[1] = strTemp;
							playInfo[0] = playInfo[1].substring(0, playInfo[1].lastIndexOf("/"));
							ifStart = true;
							setResPath(playInfo[1], "", "openModePlaySet");

						}
					}
				} else if ("b_send_Loop".equals(action)) {
					if (playerUtil != null) {
						// Stores, persists and echoes the new loop type.
						playInfo[2] = intent.getStringExtra("b_send_Loop");
						playerUtil.setPlayerLoopType(playInfo[2]);
						it2 = new Intent("b_send_Loopat");
						it2.putExtra("b_send_Loopat", playInfo[2]);
						context.sendBroadcast(it2);
					}
				} else if ("b_send_dmplayer_start".equals(action)) {// ==============广播开始接收--我喜欢-播放暂停-------------------------------------
					// A search result path starts at once. Otherwise ifExists gates the press:
					// when the current file is gone it has already moved to another track and the
					// press is dropped.
					String searchPlayer = intent.getStringExtra("searchPlayer");
					if (searchPlayer != null && !searchPlayer.equals("")) {
						playInfo[0] = searchPlayer.substring(0, searchPlayer.lastIndexOf("/"));
						playInfo[1] = searchPlayer;
						ifStart = true;
						setResPath(searchPlayer, "searchPlayer", "searchPlayer");
					} else {
						if (ifExists(true)) {
							if (dmPlayer == null) {
								dmPlayer = new DMPlayer(DataMng.this);
							}
							if (dmPlayer != null) {
								String str = intent.getStringExtra("type");// ========发送播放语音===============================================
								// Headset presses can speak the time. The plain toggle is used
								// when no headset of either kind is connected, the time switch is
								// off, or the TTS helper reported itself unavailable. Otherwise a
								// press while playing pauses and notes the time, a second press
								// within 2 s speaks the time, and a later press stops speech in
								// progress or resumes.
								if (str != null && str.equals("headset")) {
									// type为headset说明是蓝牙耳机或耳机触发
									if (callbackTTSUtil == null) {
										ifExistLx = true;
										callbackTTSUtil = new TTSUtil.CallBack() {
											@Override
											public void sendMessage(int state) {
												stateTTSUtil = state;
												if ((stateTTSUtil == TTSUtil.TTS_COMPLETE
														|| stateTTSUtil == TTSUtil.TTS_STOP || stateTTSUtil == TTSUtil.TTS_ERROR)
														&& handler != null) {
													// After speech ends, stops or fails, message 7
													// resumes the main player a second later, and tts
													// and the callback are cleared so the next press
													// builds new ones.
													handler.sendEmptyMessageDelayed(7, 1000);
													tts = null;
													callbackTTSUtil = null;
												}
											}

											@Override
											public void lxDisabled() {
												ifExistLx = false;
											}
										};
									}
									new TTSUtil(con, callbackTTSUtil);
									if ((!ifHeadset && !ifHeadsetBluetooth) || !ifSowingTime
											|| !ifExistLx) {
										if (playerStatus == 5) {
											dmPlayer.pause();
										} else if (playerStatus == 2
												|| playerStatus == 4) {
											dmPlayer.start();
										} else {
											ifStart = true;
											setResPath(playInfo[1], "", "");
										}
									} else {
										if (playerStatus == 5) {
											dmPlayer.pause();
											timeInterval = System.currentTimeMillis();
										} else if (playerStatus == 2
												|| playerStatus == 4) {
											if (tts == null) {
												tts = new TTSUtil(con, callbackTTSUtil);
											}
											if (System.currentTimeMillis() - timeInterval < 2000) {
												// On the hour the minute part becomes "点整" and the
												// hour loses its leading zero, so "09点00分" is spoken
												// as "9点整"; other minutes keep the form "09点05分".
												SimpleDateFormat ft = new SimpleDateFormat(
														"HH点mm分", Locale.CHINESE);
												strTemp = ft.format(
														new Date(System.currentTimeMillis()))
														.toString();
												if (strTemp.contains("点00分")) {
													strTemp = strTemp.replace("点00分", "点整");
													strTemp = (Integer.parseInt(strTemp.split("点")[0]))
															+ "点" + strTemp.split("点")[1];
												}
												tts.toSpeek(strTemp, 0);
												timeInterval = 0;
											} else {
												if (stateTTSUtil == TTSUtil.TTS_SPEAKING && tts != null) {
													tts.stop();
												} else {
													dmPlayer.start();
												}
											}
										} else {
											ifStart = true;
											setResPath(playInfo[1], "", "");
										}
									}
								} else {
									if (playerStatus == 5) {
										dmPlayer.pause();
									} else if (playerStatus == 2
											|| playerStatus == 4) {
										dmPlayer.start();
									} else {
										ifStart = true;
										setResPath(playInfo[1], "", "");
									}
								}
							}
						}
					}
				} else if ("b_send_dmplayer_pause".equals(action)) { // ==============广播暂停接收-------------------------------------
					if (dmPlayer == null) {
						dmPlayer = new DMPlayer(DataMng.this);
					}
					if (dmPlayer != null) {
						dmPlayer.pause();
					}
				} else if ("b_send_dmplayer_seekTo".equals(action)) {// ==============拖动播放进度---------------------------------------
					// dragPlay is a fraction of the length and -1 means the extra was absent; 0.25
					// of a 200000 ms track seeks to 50000 ms.
					double dragPlay = intent.getDoubleExtra("dragPlay", -1);
					if (dmPlayer != null && dragPlay > -1) {
						dmPlayer.seekTo((int) (dmPlayer.getDuration() * dragPlay));
					}
				} else if ("b_send_dmplayer_next".equals(action)) {// ==============广播接收下一曲------------------------------------
					if (dmPlayer == null) {
						dmPlayer = new DMPlayer(DataMng.this);
					}
					if (dmPlayer != null) {
						// An empty loop type falls back to the saved one and then to "0".
						if (playInfo[2] == null || playInfo[2].equals("")) {
							playInfo[2] = playerUtil.getPlayerLoopType();
							if (playInfo[2] == null || playInfo[2].equals("")) {
								playInfo[2] = "0"; // 默认循环
							}
						}
						ifSend = false;
						loopPlay(Integer.parseInt(playInfo[2]), 1, true);
					}
				} else if ("b_send_dmplayer_before".equals(action)) {// ==============广播接收上一曲----------------------------------
					if (dmPlayer == null) {
						dmPlayer = new DMPlayer(DataMng.this);
					}
					long timeLong = dmPlayer.getCurPos();
					// At or past 4268 ms the current track restarts; earlier presses step one
					// track the other way.
					if (timeLong >= 4268) {
						setResPath(playInfo[1], "", "");
						dmPlayer.start();
					} else {
						if (playInfo[2] == null || playInfo[2].equals("")) {
							playInfo[2] = playerUtil.getPlayerLoopType();
							if (playInfo[2] == null || playInfo[2].equals("")) {
								playInfo[2] = "0"; // 默认循环
							}
						}
						ifSend = false;
						loopPlay(Integer.parseInt(playInfo[2]), -1, true);
					}
				} else if ("b_send_dmplayer_next_list".equals(action)) {// ==============下一列表---------------------------------------
					if (dmPlayer == null) {
						dmPlayer = new DMPlayer(DataMng.this);
					}
					if (dmPlayer != null) {
						// List switching always uses mode 3 with autostart.
						loopPlay(3, 1, true);
					}
				} else if ("b_send_dmplayer_before_list".equals(action)) {// ==============上一列表--------------------------------------
					if (dmPlayer == null) {
						dmPlayer = new DMPlayer(DataMng.this);
					}
					if (dmPlayer != null) {
						loopPlay(3, -1, true);
					}
				} else if ("b_send_actielijst".equals(action)) {// ==============操作列表-----------------------------------------

					// Menu commands joined by "@#@". Code 0 copies the file at index 1 into 我喜欢,
					// named after the last path part of index 2; 1 copies to the folder at index
					// 3; 2 moves through moveFile; 3 deletes the file at index 2 and removes it
					// from the list at index 1. copyFile returns -1 for no space, 0 when the song
					// exists, 1 for failure and 2 for success.
					String menuAction = intent.getStringExtra("b_send_actielijst");
					if (menuAction != null) {
						String[] str = menuAction.split("@#@");
						if (str[0].equals("0")) {// 移入我喜欢
							switch (playerUtil.copyFile(str[1], SDCard.getSDCardRootPath(context)
									+ DODO_MUSIC + "/我喜欢",
									str[2].substring(str[2].lastIndexOf("/") + 1), false)) {
							case -1:
								sendToast("空间不足");
								break;
							default:
								break;
							}
							playIfLove();
						} else if (str[0].equals("1")) {// 复制
							String info = "复制";
							switch (playerUtil.copyFile(str[1], str[3],
									str[2].substring(str[2].lastIndexOf("/") + 1), false)) {
							case -1:
								info = "空间不足";
								break;
							case 0:
								info = "此歌曲已存在";
								break;
							case 1:
								info += "失败";
								break;
							case 2:
								info += "成功";
								break;
							default:
								break;
							}
							sendToast(info);
						} else if (str[0].equals("2")) {
							if (playerUtil.moveFile(str[1], str[2], str[3], false) == 0) {
								sendToast("列表已存在该歌曲");
							}
						} else if (str[0].equals("3")) {
							// Deleting the playing track pauses it, marks a scan in progress and
							// lets ifExists(false) pick another track without a toast.
							if (str[2].equals(playInfo[1])) {
								if (playerStatus == 5 && dmPlayer != null) {
									dmPlayer.pause();
								}
								PlayerUtil.isScan = true;
								playerUtil.deleteFile(str[2]);
								ifExists(false);
							} else {
								playerUtil.deleteFile(str[2]);
							}
							playerUtil.removeMusicOfList(str[1], str[2], false, false);
							if (str[1].substring(str[1].lastIndexOf("/")).equals("/我喜欢")) {
								playerUtil.deleteFile(str[2]);
							}
						}
					}
				} else if ("b_send_update_list_name".equals(action)) {// ==============重命名条目--------------------------------------
					String strtype = intent.getStringExtra("type");
					String[] str;
					if (strtype == null) {
						str = null;
					} else {
						str = strtype.split("@#@");
					}
					// Song rename "0@#@oldPath@#@newName" keeps folder and extension, so
					// "/x/Pop/a.mp3" with "b" becomes "/x/Pop/b.mp3". It is refused when the
					// folder's list already has a song keyed "b". On result 2 a renamed current
					// track is reloaded from its new path; result 1 gives a failure toast.
					if (str != null && str.length > 0 && str[0].equals("0")) { // 修改歌曲名称

						String newPath = (str[1].substring(0, str[1].lastIndexOf("/") + 1))
								+ str[2] + (str[1].substring(str[1].lastIndexOf(".")));
						String newPathNoExt = newPath.substring(0, newPath.lastIndexOf("."));
						boolean nameTaken = false;
						if (playerUtil != null) {
							HashMap<String, Music> musicList = playerUtil
									.getHashListOfUrl(str[1]
											.substring(0, str[1].lastIndexOf("/")));
							if (musicList != null
									&& musicList.size() > 0
									&& musicList.get(newPathNoExt.substring(newPathNoExt.lastIndexOf("/") + 1)) != null) {
								nameTaken = true;
							}
						}
						if (nameTaken) {
							sendToast("修改失败");
						} else {
							int state = playerUtil.renameOfList(2, str[1], newPath, null, false);
							if (state == 2) {
								if (playInfo[1].equals(str[1])) {
									playInfo[1] = newPath;
									setResPath(newPath, "", "");
								}
							} else if (state == 1) {
								sendToast("修改失败");
							}
						}
					} else {
						// List rename "oldPath@#@newName" replaces the last path part, so
						// "/x/dodo/music/Pop" with "Rock" becomes "/x/dodo/music/Rock"; a path
						// equal to the SD root gets the name appended. Any result other than 2 is
						// reported as failed.
						String[] renameInfo = intent.getStringExtra("updateListName").split("@#@");

						if (playerUtil != null && renameInfo.length > 1) { // 修改列表名称
							String strPath = renameInfo[0];
							if (strPath.equals(SDCard.getSDCardRootPath(con))) {
								strPath += "/" + renameInfo[1];
							} else {
								strPath = strPath.substring(0, strPath.lastIndexOf("/") + 1)
										+ renameInfo[1];
							}
							if (playerUtil.renameOfList(1, renameInfo[0], strPath, renameInfo[1], true) != 2) {
								sendToast("修改失败");
							}
						}
					}
				} else if ("b_send_widget_start".equals(action)) {
					ifWidgetStart = true;
					widgetUpdate();
				} else if ("b_send_lrc".equals(action)) {// ==============歌词-------------------------------------------
					if (fu == null) {
						fu = new FileUtil();
					}
					lrcSwitch = (fu.read(dataPath + ".sp_switch_lrc") == null ? false : true);
					String type = intent.getStringExtra("type");
					if (type == null || type.equals("")) {
						return;
					}
					if (type.substring(0, 1).equals("0")) {
						if (lrcView == null) {
							lrcView = new LrcView(context);
						}
						if (lrcSwitch) {
							Logger.i("关闭歌词");
							cancelTTLrc();
							lrcView.removeView();
							FileUtil.delete(new File(dataPath + ".sp_switch_lrc"));
							lrcSwitch = false;
						} else {
							Logger.i("开启歌词");
							// Turning lyrics on while playing reuses a valid .drc file, or asks
							// for a download when online; offline the view is closed with a
							// message.
							fu.writePublic(context, ".sp_switch_lrc", "");
							lrcSwitch = true;
							if (playerStatus == 5) {
								lrcView.addView();
							}
							if (player && playerStatus == 5) {
								path = SDCard.getSDCardRootPath(context) + DODO_MUSIC + DODO_LRC
										+ playInfo[1].substring(playInfo[1].lastIndexOf("/"),
												playInfo[1].lastIndexOf("."))
										+ ".drc";
								if (FileUtil.isExists(path) != null) {
									lrcView.setTextView("");
									if (lsf == null) {
										lsf = new LrcSongInfor();
									}
									lsf.onCreate(path);
									if (lsf.getContentTime() != null
											&& lsf.getContentTime().length > 1) {
										startTTLrc();
									} else {
										if (NetStatus.getNetStatus(context)) {
											Intent it3 = new Intent("b_send_lrc");
											it3.putExtra("type", "1");
											it3.putExtra("op", "down");
											context.sendBroadcast(it3);
										} else {
											// The marker is written again before closeLrcView,
											// whose message 5 later sends the type 0 toggle back
											// through this receiver.
											fu.writePublic(context, ".sp_switch_lrc", "");
											closeLrcView("未下载到歌词");
										}
									}
								} else {
									if (NetStatus.getNetStatus(context)) {
										Intent it3 = new Intent("b_send_lrc");
										it3.putExtra("type", "1");
										it3.putExtra("op", "down");
										context.sendBroadcast(it3);
									} else {
										fu.writePublic(context, ".sp_switch_lrc", "");
										closeLrcView("未下载到歌词");
									}
								}
							}
						}
						if (mediacontroller) {
							itTemp = new Intent("com.lantatix.mediacontroller.Response");
							itTemp.putExtra("type", lrcSwitch == true ? "1" : "0");
							context.sendBroadcast(itTemp);
						}
						sendNotification();
					} else if (type.substring(0, 1).equals("1")) {
						if (lrcSwitch) {
							if (!player) {
								return;
							}
							String op = intent.getStringExtra("op");
							// "refurbish" follows a finished lyric download: the new file is
							// loaded and the ticker started, or the file is deleted when it holds
							// fewer than two timed lines.
							if (op != null && op.equals("refurbish")) {
								if (lsf == null) {
									lsf = new LrcSongInfor();
								}
								path = SDCard.getSDCardRootPath(context) + DODO_MUSIC + DODO_LRC
										+ playInfo[1].substring(playInfo[1].lastIndexOf("/"),
												playInfo[1].lastIndexOf("."))
										+ ".drc";
								if (FileUtil.isExists(path) != null) {
									lrcView.update(false);
									lsf.onCreate(path);
									if (lsf.getContentTime() != null
											&& lsf.getContentTime().length > 1) {
										startTTLrc();
										if (lrcView == null) {
											lrcView = new LrcView(context);
										}
										lrcView.setTextView("\n");
									} else {
										FileUtil.delete(new File(path));
										closeLrcView("未下载到歌词");
									}
								}
							} else if (op.equals("down")) {
								if (lsf == null) {
									lsf = new LrcSongInfor();
								}
								// "down" clears the loaded lyrics with an empty path, then
								// searches online for the current track's lyrics.
								lsf.onCreate("");
								if (NetStatus.getNetStatus(context)) {
									Logger.i("DataMng : 发送下载歌词广播:"
											+ playInfo[1].substring(
													playInfo[1].lastIndexOf("/"),
													playInfo[1].lastIndexOf(".")));
									downLrc();
								} else {
									fu.writePublic(context, ".sp_switch_lrc", "");
									closeLrcView("未下载到歌词");
								}
							}

						}
					} else if (type.substring(0, 1).equals("2")) {
						if (lrcSwitch && lrcView != null) {
							// Type "2" is followed by a number: "2300" calls refreshViewNew(0,
							// 300).
							lrcView.refreshViewNew(0, Integer.parseInt(type.substring(1)));
						}
					}
				} else if ("b_send_search".equals(action)) {
					// searchType selects the web request: "1" keyword search, "2" song download,
					// "3" lyric link for a song id, "4" preview, "5" stop preview; "0" does
					// nothing.
					String searchType = intent.getStringExtra("searchType");
					String key = intent.getStringExtra("search");
					if (!searchType.equals("0")) {
						if (searchType.equals("1")) {
							if (key != null) {
								String type = intent.getStringExtra("type");
								key = URLEncoder.encode(key);
								new RC_WEB(
										nwc,
										"http://mp3.baidu.com/dev/api/?tn=getinfo&ct=0&ie=utf-8&word="
												+ key + "&format=json", "search", key + "_" + type);
							}
						} else if (searchType.equals("2")) {
							if (!intent.getStringExtra("downloadType").equals("0")) {
								String[] infos = key.split("@#@");
								// A downloadType other than "0" requeues a listed song: the entry
								// whose id matches field 1 of the key is rewritten with status 2
								// and "0%", and downSong starts at once if nothing is downloading.
								for (int i = 0; i < downSongList.size(); i++) {
									String id = (downSongList.get(i)).split("@#@")[1];
									if (!id.equals(infos[1])) {
										continue;
									} else {
										key = "2" + "@#@" + infos[1] + "@#@" + infos[2] + "@#@"
												+ infos[3] + "@#@" + infos[4] + "@#@0%";
										downSongList.remove(i);
										downSongList.add(i, key);
										if (!isDown) {
											downSong();
										}
										break;
									}
								}
								context.sendBroadcast(new Intent("b_send_down_list"));
								return;
							} else {
								if (key != null && !key.equals("")) {
									new RC_WEB(
											nwc,
											"http://ting.baidu.com/data/music/links?songIds="
													+ key, "songurl", "song");
								}
							}
						} else if (searchType.equals("3")) { // 下载歌词
							if (key != null && !key.equals("")) {
								String songName = intent.getStringExtra("songName");
								new RC_WEB(
										nwc,
										"http://ting.baidu.com/data/music/links?songIds=" + key,
										"songurl", "lrc" + "@@" + songName);
							}
						} else if (searchType.equals("4")) {
							if (lrcSwitch) {
								cancelTTLrc();
								it2 = new Intent("b_send_lrc");
								it2.putExtra("type", "0");
								context.sendBroadcast(it2);
							}
							// Starting a preview pauses main playback and its progress; the link
							// lookup tagged "listen" then starts the stream in nwc while
							// ifAudition is still 1.
							if (playerStatus == 5 && dmPlayer != null) {
								dmPlayer.pause();
								player = false;
								playPauseState(player);
								cancelTT();
							}
							new RC_WEB(nwc, "http://ting.baidu.com/data/music/links?songIds="
									+ key, "songurl", "listen");
							ifAudition = 1;
						} else if (searchType.equals("5")) {
							// Stops a requested or playing preview; only a playing one needs a
							// pause.
							if (ifAudition == 1 || ifAudition == 2) {
								if (admPlayer == null) {
									admPlayer = new DMPlayer(DataMng.this);
								}
								if (ifAudition == 2) {
									admPlayer.pause();
								}
								ifAudition = 0;
							}
						}
					}
				} else if ("b_send_song_down".equals(action)) {
					// Progress goes to the entry with status 0: 0.456 becomes "45%". A final 1.0
					// for an entry still at "0%" keeps "0%".
					float progress = intent.getFloatExtra("progress", 0);
					for (int i = 0; i < downSongList.size(); i++) {
						String[] infos = (downSongList.get(i)).split("@#@");
						if (!infos[0].equals("0")) {
							continue;
						} else {
							String info = infos[0] + "@#@" + infos[1] + "@#@" + infos[2] + "@#@"
									+ infos[3] + "@#@" + infos[4] + "@#@";
							if (progress == 1f && infos[5].equals("0%")) {
								info += "0%";
							} else {
								info += (int) (100 * progress) + "%";
							}
							downSongList.remove(i);
							downSongList.add(i, info);
							break;
						}
					}
					context.sendBroadcast(new Intent("b_send_down_list"));
					return;
				} else if ("b_send_cancel_down".equals(action)) {
					// down "0" means the running download: its FileUtil is told to stop and
					// dropped, the entry with the given id removed, its partial ".mp3.hdd" file
					// under 已整理 deleted, and the next waiting entry started.
					String isNowDown = intent.getStringExtra("down");
					String id = intent.getStringExtra("_id");
					if (isNowDown != null && fu != null && isNowDown.equals("0")) {
						fu.isContinue = false;
						fu = null;
					}
					for (int i = 0; downSongList.size() > i; i++) {
						String info = downSongList.get(i);
						String[] infos = info.split("@#@");
						String songId = infos[1];
						if (id != null && id.equals(songId)) {
							downSongList.remove(i);
							Logger.i("取消下载：" + infos[2]);
							file = new File(SDCard.getSDCardRootPath(context) + DODO_MUSIC
									+ "/已整理" + "/" + infos[2] + ".mp3.hdd");
							file.delete();
							break;
						}
					}
					if (isNowDown != null && isNowDown.equals("0")) {
						downSong();
					}
					context.sendBroadcast(new Intent("b_send_down_list"));
					return;
				} else if ("b_send_down_list".equals(action)) {
					String info = "";
					for (int i = 0; downSongList.size() > i; i++) {
						info += downSongList.get(i) + "@@";
					}
				} else if ("b_send_change_volume".equals(action)) {
					if (mAudioManager == null) {
						mAudioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
					}
				} else if ("b_send_widget_start_activity".equals(action)) {
					// Opens the app's launch activity with FLAG_ACTIVITY_SINGLE_TOP and the
					// startService extra.
					if (PkgMng.isInstalled(context, "com.lantatix.musicB")) {
						Intent it = context.getPackageManager().getLaunchIntentForPackage(
								"com.lantatix.musicB");
						it.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
						it.putExtra("startService", "1");
						context.startActivity(it);
					} else {
						Toast.makeText(context, "您尚未安装音乐", Toast.LENGTH_LONG).show();
					}
				} else if ("com.lantatix.mediacontroller".equals(action)) {

					// The external media controller registers with "start", which turns on
					// mirrored updates and sends loop type, progress and state at once; "end"
					// stops them.
					strTemp = intent.getStringExtra("type");
					if (strTemp != null && !strTemp.equals("")) {
						if (strTemp.equals("start")) {
							mediacontroller = true;
							it2 = new Intent("b_send_Loopat");
							it2.putExtra("b_send_Loopat", playInfo[2]);
							context.sendBroadcast(it2);
							sendMusicTime();
							startTT();
							widgetUpdate();
						} else if (strTemp.equals("end")) {
							mediacontroller = false;
						}
					}
				} else if ("b_send_widget_update".equals(action)) {
					// Rebuilds the 4x1 widget from the broadcast widgetUpdate sends: play or pause
					// icon, name without extension, and album art for "songId:albumId" such as
					// "12:34" (song 12, album 34), falling back to the app icon.
					int type = 0;
					RemoteViews rv = null;
					Widget4x1 wg = null;
					if (wg == null) {
						wg = new Widget4x1();
					}
					if (type == 0) {
						rv = wg.initView4x1(con);
					}
					if (intent.getBooleanExtra("player", false)) {
						rv.setImageViewResource(R.id.playSong, R.drawable.e_pause_song);
					} else {
						rv.setImageViewResource(R.id.playSong, R.drawable.e_play_song);
					}
					String playerName = intent.getStringExtra("playerName");
					if (playerName == null) {
						playerName = "";
					} else {
						playerName = FileFormatCut(playerName);
					}
					rv.setImageViewResource(R.id.prevSong, R.drawable.e_prev_song);
					rv.setImageViewResource(R.id.nextSong, R.drawable.e_next_song);
					rv.setTextViewText(R.id.playerName, playerName);
					String albumId = intent.getStringExtra("albumId");
					if (albumId != null && !albumId.equals("") && albumId.contains(":")) {
						long song = Integer.parseInt(albumId.split(":")[0]);
						long album = Integer.parseInt(albumId.split(":")[1]);
						Bitmap bm = AlbumUtil.getArtwork(context, song, album);
						if (bm != null) {
							rv.setImageViewBitmap(R.id.image, bm);
						} else {
							bm = ImgMng.getInstance(context).getBmId(R.drawable.w_icon);
							if (bm != null) {
								rv.setImageViewBitmap(R.id.image, bm);
							}
						}
					} else {
						Bitmap bm = ImgMng.getInstance(context).getBmId(R.drawable.w_icon);
						if (bm != null) {
							rv.setImageViewBitmap(R.id.image, bm);
						}
					}
					wg.pushUpdate(context, null, rv);
				} else if ("com.lantatix.alarm.action_alarm".equals(action)) {
					// An alarm pauses only a playing track and remembers doing so, so cancelling
					// the alarm resumes only what it paused.
					if (playerStatus == 5 && dmPlayer != null) {
						ifalarmStrat = true;
						dmPlayer.pause();
					}
				} else if ("com.lantatix.alarm.cancel_alarm".equals(action)) {
					if (ifalarmStrat && dmPlayer != null) {
						dmPlayer.start();
						ifalarmStrat = false;
					}
				} else if ("android.bluetooth.device.action.ACL_CONNECTED".equals(action)) {
					Logger.i("-----蓝牙连接");
					// Bluetooth and wired headsets share one HeadSet helper, closed only when
					// neither kind stays connected. ifPhoneState is cleared so a call ending later
					// does not resume playback.
					if (headSet == null) {
						headSet = new HeadSet();
					}
					headSet.open(context);
					ifHeadsetBluetooth = true;
					ifPhoneState = false;
				} else if ("android.bluetooth.device.action.ACL_DISCONNECTED".equals(action)) {
					Logger.i("-----蓝牙断开连接");
					if (!ifHeadset) {
						if (headSet == null) {
							headSet = new HeadSet();
						}
						headSet.close(context);
					}
					ifHeadsetBluetooth = false;
					ifPhoneState = false;// 需要按下播放暂停按钮改为false
				} else if ("android.intent.action.HEADSET_PLUG".equals(intent.getAction())) {
					// state 0 is unplugged and 1 plugged; other values only clear ifPhoneState.
					if (intent.hasExtra("state")) {
						if (headSet == null) {
							headSet = new HeadSet();
						}
						if (intent.getIntExtra("state", 0) == 0) {
							if (!ifHeadsetBluetooth) {
								headSet.close(context);
							}
							ifHeadset = false;
						} else if (intent.getIntExtra("state", 0) == 1) {
							headSet.open(context);
							ifHeadset = true;
						}
						ifPhoneState = false; // 需要按下播放暂停按钮改为false
					}
				} else if ("android.media.AUDIO_BECOMING_NOISY".equals(intent.getAction())) {
					// Audio becoming noisy, such as a headset being pulled, pauses a playing
					// track.
					if (dmPlayer != null && playerStatus == 5) {
						dmPlayer.pause();
					}
					ifPhoneState = false;// 需要按下播放暂停按钮改为false
				} else if ("update_switch".equals(intent.getAction())) {
					// type 0 is shake-to-skip and type 1 time telling; "1" switches on and any
					// other value off. Sensor registration is not changed here.
					int type = intent.getIntExtra("type", -1);
					String str = intent.getStringExtra("switch");
					if (type > -1 && str != null) {
						if (type == 0) {
							if (str.equals("1")) {
								ifSwitchNext = true;
							} else {
								ifSwitchNext = false;
							}
						} else if (type == 1) {
							if (str.equals("1")) {
								ifSowingTime = true;
							} else {
								ifSowingTime = false;
							}
						}
					}
				}
			} catch (Exception e) {
				// Any failure in another action asks for a full start-up sync by sending
				// b_send_dmplayer_setResPath to this same receiver.
				if (fu == null) {
					fu = new FileUtil();
				}
				// Not when setResPath itself failed: it would resend to itself without end.
				if (!"b_send_dmplayer_setResPath".equals(action)) {
					it2 = new Intent("b_send_dmplayer_setResPath");
					it2.putExtra("b_send_dmplayer_setResPath", true);
					context.sendBroadcast(it2);
				}
				Logger.e("DataMng receiveE=" + action + ":" + e.toString());
			}
		}
	};

	/**
	 * Signals the screens that the sleep timer, or a failed openModePlay start, has finished.
	 */
	private void sendToQuit() {
		context.sendBroadcast(new Intent("b_send_timing_finish"));
	}

	/**
	 * Handles message 8 after a player error. An empty list makes the engine switch to the next
	 * list without autostart, drop the old list and broadcast a refresh. Otherwise the failed
	 * track is removed and the one after it, wrapping to the first, is loaded paused: with "a",
	 * "b", "c", a failure on "c" loads "a". A single-track list has no other track and is handled
	 * like an empty one.
	 */
	private void playerErrorDispose() {
		try {
			Logger.d("playerErrorDispose");
			if (dmPlayer == null) {
				dmPlayer = new DMPlayer(this);
			}
			if (playerUtil == null) {
				playerUtil = new PlayerUtil(context);
				PlayerUtil.formatMusicData(false);
			}
			if (playerUtil != null) {
				musicList = playerUtil.getListOfUrl(playInfo[0]);
				if (musicList == null || musicList.size() <= 0
						|| (musicList.get(0).url == null) || musicList.get(0).url.equals("")) {
					String listPath = playInfo[0];
					loopPlay(3, 1, false);
					PlayerUtil.musicOfListMap.remove(listPath);
					PlayerUtil.sendRadiate(context);
					return;
				}

				strTemp = playInfo[1];
				intTemp = 0;
				while (intTemp < musicList.size()) {
					if (strTemp.equals(musicList.get(intTemp).url)) {
						if (intTemp + 1 < musicList.size()) {
							playInfo[1] = musicList.get(intTemp + 1).url;
							break;
						}
						if (intTemp + 1 == musicList.size()) {
							playInfo[1] = musicList.get(0).url;
							break;
						}
					}
					intTemp++;
				}
				try {
					playerUtil.removeMusicOfList(playInfo[0], strTemp, false, false);// 清除此音频
					PlayerUtil.sendRadiate(context);
				} catch (Exception e) {
				}
				if (!strTemp.equals(playInfo[1])) {
					if (FileUtil.isExists(playInfo[1]) != null) {
						ifStart = false;
						setResPath(playInfo[1], "", "");
					}
					return;
				}
				String listPath = playInfo[0];
				loopPlay(3, 1, false);
				PlayerUtil.musicOfListMap.remove(listPath);
				PlayerUtil.sendRadiate(context);
				return;
			}
			String listPath = playInfo[0];
			loopPlay(3, 1, false);
			PlayerUtil.musicOfListMap.remove(listPath);
			PlayerUtil.sendRadiate(context);
			sendMusicTime();
		} catch (Exception e) {
			Logger.e("DataMng ifExists():" + e.toString());
		}
	}

	/**
	 * Returns true when the current file exists, and also when an exception is caught. Otherwise
	 * it pauses, removes the missing file from its list and loads the track before it, wrapping to
	 * the last: with "a", "b", "c", a missing "b" loads "a" and a missing "a" loads "c". A file
	 * not in the list falls back to the last track; when no other track remains the list is
	 * dropped and the method runs again.
	 */
	private boolean ifExists(boolean ifSendToast) {

		try {
			if (FileUtil.isExists(playInfo[1]) == null) {
				if (dmPlayer == null) {
					dmPlayer = new DMPlayer(this);
				}
				dmPlayer.pause();
				if (playerUtil == null) {
					playerUtil = new PlayerUtil(context);
					PlayerUtil.formatMusicData(false);
				}
				if (playerUtil != null) {
					musicList = playerUtil.getListOfUrl(playInfo[0]);
					if (musicList == null || musicList.size() <= 0
							|| (musicList.get(0).url == null) || musicList.get(0).url.equals("")) {
						String listPath = playInfo[0];
						loopPlay(3, 1, false);
						if (ifSendToast) {
							sendToast("文件夹无歌曲");
						}
						PlayerUtil.musicOfListMap.remove(listPath);
						PlayerUtil.sendRadiate(context);
						PlayerUtil.LOG(context, " 文件夹无歌曲, 发送刷新请求");
						sendMusicTime();
						return false;
					}

					if (ifSendToast) {
						// The "file not found" toast is shown only while the list folder itself
						// still exists.
						if (FileUtil.isExists(playInfo[0]) != null) {
							sendToast("文件不存在");
						}
					}
					strTemp = playInfo[1];
					intTemp = 0;
					while (intTemp < musicList.size()) {
						if (strTemp.equals(musicList.get(intTemp).url)) {
							if (intTemp - 1 >= 0) {
								playInfo[1] = musicList.get(intTemp - 1).url;
								break;
							}
							if (intTemp - 1 <= 0) {
								playInfo[1] = musicList.get(musicList.size() - 1).url;
								break;
							}
						}
						intTemp++;
					}
					if (strTemp.equals(playInfo[1])) {
						if (musicList.size() > 0) {
							playInfo[1] = musicList.get(musicList.size() - 1).url;
						}
					}
					try {
						playerUtil.removeMusicOfList(playInfo[0], strTemp, true, false);
					} catch (Exception e) {
					}
					if (!strTemp.equals(playInfo[1])) {
						if (FileUtil.isExists(playInfo[1]) != null) {
							setResPath(playInfo[1], "", "");
						}
						return false;
					}
					PlayerUtil.musicOfListMap.remove(playInfo[0]);
					ifExists(ifSendToast);
					return false;
				}

				String listPath = playInfo[0];
				loopPlay(3, 1, false);
				if (ifSendToast) {
					sendToast("文件夹无歌曲");
				}
				PlayerUtil.musicOfListMap.remove(listPath);
				PlayerUtil.sendRadiate(context);
				PlayerUtil.LOG(context, " 文件夹无歌曲, 发送刷新请求");
				sendMusicTime();
				return false;

			}
		} catch (Exception e) {
			Logger.e("DataMng ifExists():" + e.toString());
		}
		return true;
	}

	private void stratIlike() {
		try {
			Logger.d("stratIlike");
			if (musicListTemp == null) {
				musicListTemp = new ArrayList<Music>();
			} else {
				musicListTemp.clear();
			}
			iLikePath = SDCard.getSDCardRootPath(context) + DODO_MUSIC + "/我喜欢";
			fileiLike = new File(iLikePath);
			if (utils == null) {
				utils = new Utils();
			}
			String str = utils.simpleScanning(fileiLike);
			intTemp = Integer.parseInt(str.split("@_@")[0]);
			if (str.split("@_@").length >= 2) {
				str = str.split("@_@")[1];
			} else {
				str = "";
			}
			if (intTemp > 0) {
				iLike = "/我喜欢".substring(1) + "_" + intTemp;
				listIndex = 0;
				while (listIndex < str.split("@@").length) {
					musicTemp = new Music();
					musicTemp.url = iLikePath + "/" + str.split("@@")[listIndex];
					musicTemp.name = str.split("@@")[listIndex];
					musicListTemp.add(musicTemp);
					listIndex++;
				}
				PlayerUtil.musicOfListMap.put(iLikePath, musicListTemp);
			} else {
				iLike = "";
			}
		} catch (Exception e) {
			Logger.e("DataMng stratIlike() " + e.toString());
		}
		Logger.d("stratIlike end");

	}

	private void scanFile(String path) {
		try {
			Logger.d("scanFile");
			if (musicListTemp1 == null) {
				musicListTemp1 = new ArrayList<Music>();
			} else {
				musicListTemp1.clear();
			}
			if (muiscListString == null) {
				muiscListString = new ArrayList<String>();
			}
			File file = new File(path);
			if (utils == null) {
				utils = new Utils();
			}
			strTemp = utils.simpleScanning(file);
			intTemp = Integer.parseInt(strTemp.split("@_@")[0]);
			if (strTemp.split("@_@").length >= 2) {
				strTemp = strTemp.split("@_@")[1];
			} else {
				strTemp = "";
			}
			if (intTemp > 0) {
				listIndex = 0;
				while (listIndex < strTemp.split("@@").length) {
					muiscListString.add(path.substring(path.lastIndexOf("/") + 1) + "_" + intTemp
							+ "_" + path);
					musicTemp = new Music();
					musicTemp.url = path + "/" + strTemp.split("@@")[listIndex];
					musicTemp.name = strTemp.split("@@")[listIndex];
					musicListTemp1.add(musicTemp);
					listIndex++;
				}
				PlayerUtil.musicOfListMap.put(path, musicListTemp1);
			}
		} catch (Exception e) {
			Logger.e("DataMng scanFile() path=" + path + "  " + e.toString());
		}

	}

	/**
	 * Derives title and artist for the lyric search, first from the current track's Music entry,
	 * otherwise from a file name like "Singer - Song (Live).mp3", split at the first dash and cut
	 * at "(", giving artist "Singer" and title "Song". With an artist the query uses both,
	 * otherwise the title alone, each URL-encoded with "+" turned into "%20". The tag carries the
	 * title and the file name, which later names the .drc file.
	 */
	private void downLrc() {
		try {
			Logger.d("downLrc");
			String songName = "";
			String artist = "";
			if (playerUtil != null) {
				Music musicTemp0 = null;
				musicList = playerUtil.getListOfUrl(playInfo[0]);
				intTemp = 0;
				intTemp0 = musicList.size();
				while (intTemp < intTemp0) {
					if ((musicList.get(intTemp)).url.equals(playInfo[1])) {
						musicTemp0 = musicList.get(intTemp);
						break;
					}
					intTemp++;
				}
				if (musicTemp0 != null) {
					songName = musicTemp0.name;
					artist = musicTemp0.singer;
				}
			}
			String playSongName = FileFormatCut(playInfo[1].substring(playInfo[1].lastIndexOf("/") + 1));// 切后缀
			if (songName == null || songName.equals("") || artist == null || artist.equals("")) {
				songName = playSongName;
				if (songName.contains("-")) {
					artist = songName.substring(0, songName.indexOf("-")).trim();
					songName = songName.substring(songName.indexOf("-") + 1).trim();
				}
			}
			songName = FileFormatCut(songName);
			if (songName.contains("(")) {
				songName = songName.substring(0, songName.indexOf("("));
			}
			if (songName.contains("-")) {
				artist = songName.substring(0, songName.indexOf("-")).trim();
				songName = songName.substring(songName.indexOf("-") + 1).trim();
			}
			strTemp = songName;
			if (artist != null && !artist.equals("")) {
				Logger.i("查询歌词 songName: " + songName + " artist: " + artist);
				artist = artist.trim();
				songName = songName.trim();
				artist = URLEncoder.encode(artist);
				songName = URLEncoder.encode(songName);
				artist = artist.replace("+", "%20");
				songName = songName.replace("+", "%20");
				new RC_WEB(callback, "http://geci.me/api/lyric/" + songName + "/" + artist, "search",
						strTemp + "@#@" + playSongName);
			} else {
				Logger.i("查询歌词 songName: " + songName);
				songName = URLEncoder.encode(songName.trim()).replace("+", "%20");
				new RC_WEB(callback, "http://geci.me/api/lyric/" + songName, "search",
						strTemp + "@#@" + playSongName);
			}
		} catch (Exception e) {
			Logger.e("DataMng downLrc() " + e.toString());
			// Any failure turns lyrics off through the receiver's type 0 toggle.
			if (lrcSwitch) {
				it2 = new Intent("b_send_lrc");
				it2.putExtra("type", "0");
				context.sendBroadcast(it2);
			}
		}
	}

	/**
	 * Reads lyric search replies as plain text: the count is the text between the first ":" and
	 * the first ",", compared as a string with "0". A positive count takes the text from seven
	 * characters after the first "lrc" to the end of the first ".lrc" as the file link and fetches
	 * it through callback2. A first search with no hit retries with the title alone; a second miss
	 * or an error closes the view.
	 */
	RC_WEB.NetWebCallBack callback = new RC_WEB.NetWebCallBack() {
		@Override
		public void recGetRes(InputStream is, int size, String type, String songName) {
			String str = StrUtil.getString(is);
			lrcSwitch = (fu.read(dataPath + ".sp_switch_lrc") == null ? false : true);
			if (type.equals("search")) {
				strTemp = str.substring(str.indexOf(":") + 1, str.indexOf(",")).trim();
				Logger.i("查询结果 count：" + strTemp);
				if (strTemp.compareTo("0") > 0) {
					strTemp = str.substring(str.indexOf("lrc") + 7, str.indexOf(".lrc") + 4);
					new RC_GET(callback2, strTemp, "downLrc", songName);
					Logger.i("下载歌词 songName：" + songName);
				} else {
					strTemp = songName.split("@#@")[0];
					strTemp = strTemp.trim();
					Logger.i("按照歌名再次查询 strTemp: " + strTemp + " songName" + songName);
					strTemp = URLEncoder.encode(strTemp);
					strTemp = strTemp.replace("+", "%20");
					new RC_WEB(callback, "http://geci.me/api/lyric/" + strTemp, "searchAgain",
							songName);
				}
			} else if (type.equals("searchAgain")) {
				strTemp = str.substring(str.indexOf(":") + 1, str.indexOf(",")).trim();
				Logger.i("再次查询结果 count：" + strTemp);
				if (strTemp.compareTo("0") > 0) {
					strTemp = str.substring(str.indexOf("lrc") + 7, str.indexOf(".lrc") + 4);
					new RC_GET(callback2, strTemp, "downLrc", songName);
					Logger.i("下载歌词 songName：" + songName);
				} else {
					closeLrcView("未下载到歌词");
				}
			} else {
				Logger.i("查询歌词迷type出错 " + type);
				closeLrcView("未下载到歌词");
			}
		}

		@Override
		public void recGetErr(String code, String tag1, String tag2) {
			Logger.i("查询歌词迷出错 songName: " + tag1 + " artist: " + tag2 + " code: " + code);
			lrcSwitch = (fu.read(dataPath + ".sp_switch_lrc") == null ? false : true);
			closeLrcView("未下载到歌词");
		}
	};

	/**
	 * Stops the lyric ticker, drops pending text and view messages, shows str, and queues message
	 * 5 a second later, which turns lyrics off while the switch is on and then updates the view
	 * again.
	 */
	private void closeLrcView(String str) {
		try {
			Logger.d("closeLrcView");
			cancelTTLrc();
			if (handler != null) {
				handler.removeMessages(1);
				if (lrcView != null) {
					handler.removeMessages(6);
					lrcView.update(true);
					Message msg = new Message();
					msg.what = 1;
					msg.obj = str;
					handler.sendMessage(msg);
				}
				handler.sendEmptyMessageDelayed(5, 1000);
			}
		} catch (Exception e) {
			Logger.e("DataMng closeLrcView() " + e.toString());
		}
	}

	/**
	 * Writes a fetched lyric file into DODO_LRC as the file name after "@#@" in the tag plus
	 * ".drc"; a zero return counts as success and asks the receiver to reload through op
	 * "refurbish". Any other result or error closes the view.
	 */
	RC_GET.NetGetCallBack callback2 = new RC_GET.NetGetCallBack() {
		@Override
		public void recGetRes(InputStream is, int size, String type, String songName) {
			lrcSwitch = (fu.read(dataPath + ".sp_switch_lrc") == null ? false : true);
			if (type.equals("downLrc")) {
				try {
					if (fu == null) {
						fu = new FileUtil();
					}
					Logger.i("歌词下载完成 songName：" + songName);
					if (0 == fu.write(is, size, SDCard.getSDCardRootPath(context) + DODO_MUSIC
							+ DODO_LRC + "/" + songName.split("@#@")[1] + ".drc", 1, context)) {
						Logger.i("歌词写入SDK完成" + songName + ".drc");
						Intent it1 = new Intent("b_send_lrc");
						it1.putExtra("type", "1");
						it1.putExtra("op", "refurbish");
						context.sendBroadcast(it1);
					} else {
						Logger.i("下载歌词完成 但写入歌词出错");
						closeLrcView("未下载到歌词");
					}
				} catch (IOException e) {
					e.printStackTrace();
					closeLrcView("未下载到歌词");
				}
			} else {
				Logger.i("下载歌词迷type出错 " + type);
				closeLrcView("未下载到歌词");
			}
		}

		@Override
		public void recGetErr(String code, String tag1, String tag2) {
			Logger.i("下载歌词迷出错 songName: " + tag1 + " artist: " + tag2 + " code: " + code);
			lrcSwitch = (fu.read(dataPath + ".sp_switch_lrc") == null ? false : true);
			closeLrcView("未下载到歌词");
		}
	};

	RC_WEB.NetWebCallBack nwc = new RC_WEB.NetWebCallBack() {
		public void recGetRes(InputStream is, int size, String tag1, String tag2) {

			if ("search".equals(tag1)) {
				String tempName = tag2.split("_")[0];
				String temp = StrUtil.getString(is);
				if (temp.equals("[]") && requeseNum < 10) {
					requeseNum = (requeseNum + 1);
					new RC_WEB(
							nwc,
							"http://mp3.baidu.com/dev/api/?tn=getinfo&ct=0&ie=utf-8&word="
									+ tempName + "&format=json", "search", tag2);
				} else {
					// Once the retries run out, a search of type "1" also turns lyrics off, and
					// the counter starts over.
					if (requeseNum > 9) {
						if (tag2.split("_")[1].equals("1")) {
							fu.writePublic(context, ".sp_switch_lrc", "");
							it2 = new Intent("b_send_lrc");
							it2.putExtra("type", "0");
							context.sendBroadcast(it2);
						}
						requeseNum = 0;
					}
					if (temp.length() > 2) {
						try {
							JSONArray songArray = new JSONArray(temp);
							String searchInfos = "";
							for (int i = 0; i < songArray.length(); i++) {
								JSONObject songInfo = songArray.getJSONObject(i);
								String songName1 = songInfo.getString("song");// 歌名
								String singerName = songInfo.getString("singer");// 歌手
								String songId1 = songInfo.getString("song_id"); // 歌曲的id
								searchInfos += songName1 + "@@" + singerName + "@@" + songId1
										+ "@#@";
								Logger.d(songName1 + " -- " + singerName);
							}
							Logger.d(searchInfos);
							it2 = new Intent("b_send_search_at");// 发送搜索结果
							it2.putExtra("b_send_search_at", searchInfos);
							context.sendBroadcast(it2);
						} catch (JSONException e) {
							Logger.e("nwc recGetRes search :" + e.toString());
						}
					}
				}
			} else if ("songurl".equals(tag1)) {
				String temp = StrUtil.getString(is);
				try {
					JSONObject jsonObject = new JSONObject(temp);
					JSONObject data = jsonObject.getJSONObject("data");
					JSONArray songList = data.getJSONArray("songList");
					JSONObject songInfo = songList.getJSONObject(0);
					if (songInfo != null && !songInfo.equals("")) {
						int songId1 = songInfo.getInt("songId"); // 歌曲的id
						String songName1 = songInfo.getString("songName");// 歌名
						String artistName = songInfo.getString("artistName");// 歌手
						String songLink = songInfo.getString("songLink");// 歌曲链接
						String songLrcLink = songInfo.getString("lrcLink");// 歌词链接
						String[] tempStr = tag2.split("@@");
						if (tag2.equals("song")) {
							// New queue entry: status 2, the song id, "artist - title" as the file
							// name, the lyric link made absolute, the song link and "0%"; downSong
							// runs only when no download is active.
							String info = songId1 + "@#@" + artistName + " - " + songName1 + "@#@"
									+ "http://music.baidu.com" + songLrcLink + "@#@" + songLink
									+ "@#@" + "0%";
							info = "2" + "@#@" + info;
							downSongList.add(info);

							String info1 = "";
							for (int i = 0; downSongList.size() > i; i++) {
								info1 += downSongList.get(i) + "@@";
							}

							Logger.i("加入下载列表..." + songName1);

							if (!isDown) {
								downSong();
							}
						} else if (tempStr[0].equals("lrc")) {
							Logger.i(artistName + " - " + songName1 + "+++++++" + tempStr[1]);

							new RC_GET(ngc, "http://music.baidu.com" + songLrcLink, "lrc",
									tempStr[1]);
						} else {
							if (tag2.equals("listen")) {
								if (ifAudition == 1) {
									if (admPlayer == null) {
										admPlayer = new DMPlayer(DataMng.this);
									}
									admPlayer.setResPath(songLink, "", "");
									admPlayer.start();
								}
							}
						}
					}
				} catch (JSONException e) {
					Logger.e("nwc recGetRes songurl :" + e.toString());
				}
			}
		}

		public void recGetErr(String code, String tag1, String tag2) {
		}
	};

	/**
	 * Song and lyric file fetches. The song tag is lyricLink_fileName_songId_entry, split on "_"
	 * so index 3 is the queue entry whose field 1 is the song id.
	 */
	RC_GET.NetGetCallBack ngc = new RC_GET.NetGetCallBack() {
		public void recGetErr(String code, String tag1, String tag2) {
			// A failed song fetch marks its entry 1 and moves it to the end of the queue before
			// the next download starts; lyric failures are only logged.
			if (!tag1.equals("song")) {// 歌词下载失败，tag2只是歌名
				Logger.e("下载歌词出错！" + code);
				return;
			}
			String[] tempArray = tag2.split("_");
			String tempSongId = (tempArray[3].split("@#@"))[1];
			for (int i = 0; i < downSongList.size(); i++) {
				String info = downSongList.get(i);
				String tempId = (info.split("@#@"))[1];
				if (!tempSongId.equals(tempId)) {
					continue;
				} else {
					String[] infos = info.split("@#@");
					info = "1" + "@#@" + infos[1] + "@#@" + infos[2] + "@#@" + infos[3] + "@#@"
							+ infos[4] + "@#@" + infos[5];
					downSongList.remove(i);
					downSongList.add(info);
					break;
				}
			}
			context.sendBroadcast(new Intent("b_send_down_list"));
			downSong();
		}

		// A finished song is written to 已整理 as fileName.mp3, added to that list, its lyrics
		// fetched under the same name, its entry removed, and the next download started. On
		// IOException the entry is marked failed as in recGetErr.
		public void recGetRes(InputStream is, int size, String tag1, String tag2) {
			if (tag1.equals("song")) {
				String[] tempArray = tag2.split("_");
				PlayerUtil.isScan = true;
				fu = new FileUtil();
				int songId1 = Integer.parseInt(tempArray[2]);
				try {
					if (0 == fu.write(is, size, SDCard.getSDCardRootPath(context) + DODO_MUSIC
							+ "/已整理" + "/" + tempArray[1] + ".mp3", songId1, context)) {
						Logger.i("下载完成。" + tempArray[1]);
						playerUtil.addSongToList(SDCard.getSDCardRootPath(context) + DODO_MUSIC
								+ "/已整理", SDCard.getSDCardRootPath(context) + DODO_MUSIC
								+ "/已整理" + "/" + tempArray[1] + ".mp3");
						Logger.i("正在下载歌词...");
						new RC_GET(this, tempArray[0], "lrc", tempArray[1]);
						int i = 0;
						String id = (tempArray[3].split("@#@"))[1];
						while (downSongList.size() > i) {
							String tempSongId = downSongList.get(i).split("@#@")[1];
							if (id.equals(tempSongId)) {
								downSongList.remove(i);
								break;
							} else {
								i++;
								continue;
							}
						}
						Logger.d(tempArray[3]);
						downSong();
						context.sendBroadcast(new Intent("b_send_down_list"));
					}
				} catch (IOException e1) {
					Logger.e("下载歌曲出错！" + e1.toString());
					int i = 0;
					String tempSongId = (tempArray[3].split("@#@"))[1];
					while (i < downSongList.size()) {
						String info = downSongList.get(i);
						String tempId = (info.split("@#@"))[1];
						if (!tempSongId.equals(tempId)) {
							i++;
							continue;
						} else {
							String[] infos = info.split("@#@");
							info = "1" + "@#@" + infos[1] + "@#@" + infos[2] + "@#@" + infos[3]
									+ "@#@" + infos[4] + "@#@" + infos[5];
							downSongList.remove(i);
							downSongList.add(info);
							break;
						}
					}
					context.sendBroadcast(new Intent("b_send_down_list"));
					downSong();
				}
			} else if (tag1.equals("lrc")) {
				// Lyrics fetched after a song download are written as tag2 + ".drc", and the
				// receiver is asked to reload them.
				try {
					if (0 == fu.write(is, size, SDCard.getSDCardRootPath(context) + DODO_MUSIC
							+ DODO_LRC + "/" + tag2 + ".drc", 1, context)) {
						Logger.d("歌词下载完成。" + tag2 + ".drc");
						Intent it1 = new Intent("b_send_lrc");
						it1.putExtra("type", "1");
						it1.putExtra("op", "refurbish");
						context.sendBroadcast(it1);
					}
				} catch (IOException e) {
					Logger.e("下载歌词出错！" + e.toString());
				}
			}
		}
	};

	/**
	 * Starts the first waiting entry: marks it 0 in place and fetches its link with lyric link,
	 * name, id and the new entry in the tag. isDown stays true until a call finds no waiting
	 * entry, and the handlers that check it start only one download at a time.
	 */
	private void downSong() {
		if (downSongList.size() > 0) {
			String[] temp;
			String tempSongLrcLink;
			String fileName;
			String tempSongId;
			String tempSongLink;
			String info;
			boolean isHave2 = false;
			for (int i = 0; i < downSongList.size(); i++) {
				temp = (downSongList.get(i)).split("@#@");
				if (!temp[0].equals("2")) {
					continue;
				} else {
					isDown = true;
					isHave2 = true;
					tempSongLrcLink = temp[3];
					fileName = temp[2];
					tempSongId = temp[1];
					tempSongLink = temp[4];
					info = "0" + "@#@" + temp[1] + "@#@" + temp[2] + "@#@" + temp[3] + "@#@"
							+ temp[4] + "@#@" + temp[5];
					downSongList.remove(i);
					downSongList.add(i, info);
					new RC_GET(ngc, tempSongLink, "song", tempSongLrcLink + "_" + fileName + "_"
							+ tempSongId + "_" + info);
					Logger.i("正在下载歌曲..." + fileName);
					Logger.i("状态：" + downSongList.get(i));
					Logger.i("歌曲列表数量：" + downSongList.size());
					break;
				}
			}
			if (!isHave2) {
				isDown = false;
			}
		} else {
			isDown = false;
			Logger.i("下载任务全部完成");
		}
	}

	public void vibrate() {
		try {
			vibrator.vibrate(pattern, -1);
		} catch (Exception e) {
			Logger.e("DataMng vibrate Error:" + e.toString());
		}
	}

	@Override
	public void onAccuracyChanged(int sensor, int accuracy) {
		Logger.i("____DataMng onAccuracyChanged");
	}

	/**
	 * A ringing or active call pauses a playing track and drops any preview; ifPhoneState records
	 * this so the return to idle resumes playback.
	 */
	private PhoneStateListener listener = new PhoneStateListener() {
		@Override
		public void onCallStateChanged(int state, String inNum) {
			try {
				Logger.d("listener");
				switch (state) {
				case TelephonyManager.CALL_STATE_IDLE:
					Logger.i("call state idle - num:" + inNum);
					if (ifPhoneState) {
						if (mAudioManager == null) {
							mAudioManager = (AudioManager) context
									.getSystemService(Context.AUDIO_SERVICE);
						}
						ifPhoneState = false;
						dmPlayer.start();
					}
					break;
				case TelephonyManager.CALL_STATE_OFFHOOK:
				case TelephonyManager.CALL_STATE_RINGING:
					if (playerStatus == 5) {
						ifPhoneState = true;
						if (dmPlayer != null) {
							dmPlayer.pause();
						}
						if (admPlayer != null) {
							ifAudition = 0;
							admPlayer.pause();
							admPlayer = null;
						}
					}
					break;
				default:
					Logger.d("listener 其他状态 - state :" + state + ", num:" + inNum);
					break;
				}
			} catch (Exception e) {
				Logger.e("call state changed error: " + e.toString());
			}
			super.onCallStateChanged(state, inNum);
		}
	};

	/**
	 * Asks the notification, with type 1, to refresh from the current state.
	 */
	private void sendNotification() {
		try {
			Logger.d("sendNotification");
			if (context != null) {
				Intent itnotification = new Intent("b_music_notification_execute");
				itnotification.putExtra("type", 1);
				context.sendBroadcast(itnotification);
			}
		} catch (Exception e) {
			Logger.e("DataMng sendNotification() " + e.toString());
		}
	}

	/**
	 * True only when every char is an ASCII digit or letter; the first other char returns false,
	 * and an empty name is false too.
	 */
	private boolean isUnicodeExist(String name) {
		char[] cTemp = name.toCharArray();
		boolean b = false;
		for (int ci = 0; ci < cTemp.length; ci++) {
			if ((cTemp[ci] >= '0' && cTemp[ci] <= '9') || (cTemp[ci] >= 'A' && cTemp[ci] <= 'Z')
					|| (cTemp[ci] >= 'a' && cTemp[ci] <= 'z')) {
				b = true;
			} else {
				b = false;
				break;
			}
		}
		return b;
	}

	/**
	 * Any loss of focus pauses a playing track and sets AudioPlay, and a playing preview becomes
	 * ifAudition 3. Regaining focus resumes only when AudioPlay was set: a paused preview returns
	 * to 1 and restarts, otherwise the main player starts.
	 */
	AudioManager.OnAudioFocusChangeListener afChangeListener = new AudioManager.OnAudioFocusChangeListener() {
		public void onAudioFocusChange(int focusChange) {
			Logger.d("----音频焦点:" + focusChange);
			if (focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK
					|| focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT
					|| focusChange == AudioManager.AUDIOFOCUS_LOSS) {
				Logger.d("----失去音频焦点:" + focusChange + "暂停音乐");
				if (playerStatus == 5) {
					if (dmPlayer == null) {
						dmPlayer = new DMPlayer(DataMng.this);
					}
					dmPlayer.pause();
					DataMng.this.AudioPlay = true;
					if (admPlayer != null) {
						if (ifAudition == 2) {
							admPlayer.pause();
							ifAudition = 3;
						}
					}
				}
			} else if (focusChange == AudioManager.AUDIOFOCUS_GAIN) {
				Logger.d("----获得音频焦点:" + focusChange + "开始播放");
				if (AudioPlay) {
					AudioPlay = false;
					if (dmPlayer == null) {
						dmPlayer = new DMPlayer(DataMng.this);
					}
					if (ifAudition == 3) {
						ifAudition = 1;
						admPlayer.start();
					} else {

						dmPlayer.start();
					}

					if (mAudioManager == null) {
						mAudioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
					}
				}
			}
		}
	};

	/**
	 * Cuts the first listed extension found, from its last occurrence: "a.mp3" gives "a". Only
	 * all-lowercase or all-uppercase extensions match, so "a.Mp3" comes back unchanged. A null
	 * input is caught and returned as null.
	 */
	public String FileFormatCut(String str) {
		try {
			if (str.contains(".mp3")) {
				str = str.substring(0, str.lastIndexOf(".mp3"));
			} else if (str.contains(".m4a")) {
				str = str.substring(0, str.lastIndexOf(".m4a"));
			} else if (str.contains(".aac")) {
				str = str.substring(0, str.lastIndexOf(".aac"));
			} else if (str.contains(".ogg")) {
				str = str.substring(0, str.lastIndexOf(".ogg"));
			} else if (str.contains(".wav")) {
				str = str.substring(0, str.lastIndexOf(".wav"));
			} else if (str.contains(".flac")) {
				str = str.substring(0, str.lastIndexOf(".flac"));
			} else if (str.contains(".wma")) {
				str = str.substring(0, str.lastIndexOf(".wma"));
			} else if (str.contains(".MP3")) {
				str = str.substring(0, str.lastIndexOf(".MP3"));
			} else if (str.contains(".M4A")) {
				str = str.substring(0, str.lastIndexOf(".M4A"));
			} else if (str.contains(".AAC")) {
				str = str.substring(0, str.lastIndexOf(".AAC"));
			} else if (str.contains(".OGG")) {
				str = str.substring(0, str.lastIndexOf(".OGG"));
			} else if (str.contains(".WAV")) {
				str = str.substring(0, str.lastIndexOf(".WAV"));
			} else if (str.contains(".FLAC")) {
				str = str.substring(0, str.lastIndexOf(".FLAC"));
			} else if (str.contains(".WMA")) {
				str = str.substring(0, str.lastIndexOf(".WMA"));
			}
		} catch (Exception e) {
			Logger.e("DateMng FileFormatCut() " + e.toString());
		}
		return str;
	}

	private boolean getRunningTasks() {
		boolean equals;
		try {
			if (activityManager == null) {
				activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
			}
			tasks = activityManager.getRunningTasks(1);
			equals = tasks.get(0).baseActivity.getPackageName().equals("com.lantatix.musicB");
		} catch (Exception e) {
			Logger.e("DataMng ");
			equals = false;
		}
		return equals;
	}

	/**
	 * Loads the remembered state into playInfo. A saved string containing ";" is discarded and
	 * cleared, and an empty one is rebuilt from the first list as in the receiver. A missing loop
	 * type is saved as "0". RememberLoopInfo ends up as the seven fields joined by "@#@" without a
	 * trailing separator.
	 */
	private void readRememberLoopInfo() {
		try {
			Logger.d("readRememberLoopInfo");
			if (playerUtil != null) {
				RememberLoopInfo = playerUtil.getPlayerRememberInfo();
				if (RememberLoopInfo != null && RememberLoopInfo.contains(";")) {
					RememberLoopInfo = null;
					playerUtil.setPlayerRememberInfo("");
				}
				LoopType = playerUtil.getPlayerLoopType();
				if ((RememberLoopInfo == null || RememberLoopInfo.equals("")) && musicListstr0 != null
						&& !musicListstr0.equals("") && musicListstr0.contains("#")) {
					RememberLoopInfo = musicListstr0.split("#")[0].split("。")[0];
					strTemp = RememberLoopInfo.contains("/dodo/music/我喜欢") ? "2" : "1";
					musicList = playerUtil.getListOfUrl(RememberLoopInfo);
					if (musicList != null && musicList.size() >= 1) {
						RememberLoopInfo += "@#@" + musicList.get(musicList.size() - 1).url
								+ "@#@0@#@@#@" + musicList.get(0).name + "@#@"
								+ musicList.get(0).albumId + "@#@" + strTemp + "@#@";
					} else {
						RememberLoopInfo += "@#@@#@0@#@@#@@#@@#@" + strTemp + "@#@";
					}
					playerUtil.setPlayerRememberInfo(RememberLoopInfo);
					Logger.i("__读取记忆文件出错RememberLoopInfo:" + RememberLoopInfo);
				}
				if (LoopType == null) {
					LoopType = "0";
					playerUtil.setPlayerLoopType(LoopType);
					Logger.i("__读取循环方式出错:" + LoopType);
				}
				// String.split drops trailing empty fields, so seven fields are seen only when the
				// liked flag in field 6 is non-empty; otherwise playInfo keeps its values.
				if (RememberLoopInfo.split("@#@").length >= 7) {
					if (playInfo == null) {
						playInfo = new String[8];
					}
					playInfo[0] = RememberLoopInfo.split("@#@")[0];
					playInfo[1] = RememberLoopInfo.split("@#@")[1];
					if (FileUtil.isExists(playInfo[1]) == null) {
						playInfo[0] = musicListstr0.split("#")[0].split("。")[0];
						playInfo[1] = (playerUtil.getListOfUrl(playInfo[0])).get(0).url;
						playInfo[4] = (playerUtil.getListOfUrl(playInfo[0])).get(0).name;
						playInfo[5] = "";
						playInfo[3] = "";
						playInfo[6] = playInfo[0].contains("/dodo/music/我喜欢") ? "2" : "1";
						playInfo[4] = FileFormatCut(playInfo[4]);
					} else {
						playInfo[3] = RememberLoopInfo.split("@#@")[3];
						playInfo[4] = RememberLoopInfo.split("@#@")[4];
						playInfo[5] = RememberLoopInfo.split("@#@")[5];
						playInfo[6] = RememberLoopInfo.split("@#@")[6];
					}
					playInfo[2] = LoopType;
				}
				RememberLoopInfo = playInfo[0] + "@#@" + playInfo[1] + "@#@" + playInfo[2] + "@#@"
						+ playInfo[3] + "@#@" + playInfo[4] + "@#@" + playInfo[5] + "@#@"
						+ playInfo[6];
			}
		} catch (Exception e) {
			Logger.e("DataMng readRememberLoopInfo() " + e.toString());
		}
	}

	// 毫秒转换为 mm:ss 或 HH:mm:ss
	private String format(double doubFormat) {
		// Splits milliseconds into whole minutes and seconds: 65000 gives "01:05", and 3723000 is
		// 62 minutes and 3 seconds, shown as "01:02:03". The result is also left in strTemp, which
		// message 0 relies on; any exception returns "00:00".
		try {
			intTemp0 = (int) (doubFormat / 60000.0);
			intTemp1 = (int) (doubFormat % 60000.0);
			intTemp1 /= 1000;
			if (intTemp0 >= 60) {
				if (intTemp0 / 60 > 9) {
					strTemp = intTemp0 / 60 + ":";
				} else {
					strTemp = "0" + intTemp0 / 60 + ":";
				}
				if (intTemp0 % 60 > 9) {
					strTemp += intTemp0 % 60 + ":";
				} else {
					strTemp += "0" + intTemp0 % 60 + ":";
				}
				if (intTemp1 > 9) {
					strTemp += intTemp1;
				} else {
					strTemp += "0" + intTemp1;
				}
			} else {
				if (intTemp0 > 9) {
					strTemp = intTemp0 + ":";
				} else {
					strTemp = "0" + intTemp0 + ":";
				}
				if (intTemp1 > 9) {
					strTemp += intTemp1;
				} else {
					strTemp += "0" + intTemp1;
				}
			}
			strTemp = strTemp.substring(0, strTemp.lastIndexOf(":") + 3);
		} catch (Exception e) {
			strTemp = "00:00";
			Logger.e("DataMng format() " + e.toString());
		}
		return strTemp;
	}

	/**
	 * Posts an immediate progress message, which broadcasts the current position and total.
	 */
	private void sendMusicTime() {
		if (handler != null) {
			handler.sendEmptyMessage(0);
		}
	}

	/**
	 * Builds a sort key: ASCII letters and digits are kept, a name starting with any other char
	 * gets "~" first, and CJK chars and the listed punctuation blocks add their first pinyin
	 * reading without its trailing tone digit. A name of only "爱" becomes "~ai". An empty name
	 * returns null, and on an exception the key built so far is returned.
	 */
	private String getFirstSpell(String chinese) {
		StringBuffer pybf = null;
		try {
			chinese = chinese.trim();
			String str = new String(chinese.getBytes("UTF-8"), "UTF-8");
			if (str.equals("")) {
				return null;
			}
			char[] arr = str.toCharArray();
			pybf = new StringBuffer();
			for (int i = 0, len = arr.length; i < len; i++) {
				if ((arr[i] >= '0' && arr[i] <= '9') || (arr[i] >= 'A' && arr[i] <= 'Z')
						|| (arr[i] >= 'a' && arr[i] <= 'z')) {
					pybf.append(String.valueOf(arr[i]));
				} else {
					if (i == 0) {
						pybf.append("~");
					}
					if (Character.UnicodeBlock.of(arr[i]) == Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS
							|| Character.UnicodeBlock.of(arr[i]) == Character.UnicodeBlock.CJK_COMPATIBILITY_IDEOGRAPHS
							|| Character.UnicodeBlock.of(arr[i]) == Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS_EXTENSION_A
							|| Character.UnicodeBlock.of(arr[i]) == Character.UnicodeBlock.GENERAL_PUNCTUATION
							|| Character.UnicodeBlock.of(arr[i]) == Character.UnicodeBlock.CJK_SYMBOLS_AND_PUNCTUATION
							|| Character.UnicodeBlock.of(arr[i]) == Character.UnicodeBlock.HALFWIDTH_AND_FULLWIDTH_FORMS) {
						String[] temp = PinyinHelper.toHanyuPinyinStringArray(arr[i]);
						if (temp != null) {
							if (temp[0] != null) {
								pybf.append(temp[0].substring(0, temp[0].length() - 1));
							}
						}
					}
				}
			}
			return pybf.toString();
		} catch (Exception e) {
			String result = pybf == null ? chinese : pybf.toString();
			Logger.e("DataMng getFirstSpell() str=" + result + "  " + e.toString());
			return result;
		}
	}

}
