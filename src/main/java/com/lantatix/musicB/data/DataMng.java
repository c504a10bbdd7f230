/*
 * Keeps one shared instance that owns the local music library, the playback state and the features
 * around playback for the whole app. Library data flows from the system media store, refreshed by
 * a recursive storage scan, through formatMusicData into musicList, a map from folder path to
 * tracks; arrangeMapAndList then turns that map into the ordered folder list musicTotalList that
 * screens read. Playback goes through setPlayerPath, which loads a file into DMPlayer, and the
 * player reports back through sendStatus, which drives a one-second progress timer, lyric display,
 * a notification broadcast and the home-screen widget. File operations, sorting, the library scan
 * and media-store updates run on their own threads and write the same public fields the UI reads
 * through Callback. Receivers and the phone, sensor and audio-focus listeners registered here
 * pause, resume or skip tracks, and destory releases them.
 */
package com.lantatix.musicB.data;

import android.annotation.SuppressLint;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.SensorListener;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.ParcelFileDescriptor;
import android.os.StatFs;
import android.os.Vibrator;
import android.provider.MediaStore;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.FloatMath;
import android.widget.RemoteViews;

import com.lantatix.musicB.R;
import com.lantatix.musicB.view.LrcView;
import com.lantatix.musicB.view.Widget4x1;

import hz.dodo.FileUtil;
import hz.dodo.ImgMng;
import hz.dodo.Logger;
import hz.dodo.RC_GET;
import hz.dodo.SDCard;
import hz.dodo.media.DMPlayer;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLEncoder;
import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import net.sourceforge.pinyin4j.PinyinHelper;

/**
 * Acts as the handler callback for messages posted from timer and worker threads, as DMPlayer's
 * status listener through sendStatus, and as the accelerometer listener for shake-to-skip.
 */
public class DataMng implements Handler.Callback,DMPlayer.Callback,SensorListener{

	/**
	 * Fetched lazily from context by formatMusicData and queryMedia, then reused.
	 */
	ContentResolver contentResolver;

	/**
	 * Set while formatMusicData runs; while either this or isScanFileRunning is set, further calls
	 * to formatMusicData return at once.
	 */
	public boolean isFormatMusicDataRunning;
	public boolean isScanFileRunning;
	/**
	 * Checked by scanFile between entries; when set, the walk stops and scanFileThread discards
	 * listMedia, so formatMusicData deletes no media rows for files the walk never reached.
	 */
	public boolean isScanFileRunningCancel;
	/**
	 * Folder entries built by arrangeMapAndList: the love folder first when it has songs, then the
	 * sorted folder, then every other folder ordered by the pinyin key of its name; null when
	 * musicList is null.
	 */
	public List<MusicList> musicTotalList;
	//文件路径同时作为 key 和 value，记录媒体库中已有的音乐文件
	private HashMap<String,String> listMedia;
	//文件夹路径为 key，该文件夹下的歌曲列表为 value
	private HashMap<String,List<Music>> musicList;
	/**
	 * Folder the constructor uses to choose a default track when nothing was saved;
	 * arrangeMapAndList sets it to the first key it visits and then to pathLove when that folder
	 * has songs.
	 */
	private String firstList;
	private final Uri sArtworkUri = Uri.parse("content://media/external/audio/albumart"); //专辑封面的uri
	/**
	 * Folder last opened through either getMusicListDes overload.
	 */
	public String nowPathList;

	public boolean playIsPlay;
	public boolean playIsLove;
	public String playMusicName;
	public String playMusicPath;
	public String playListName;
	public String playListPath;
	public String playTime;
	public String playTotalTimeStr;
	public long playTotalTime;
	public long playRunTime;
	public String playMusicArtist;
	/**
	 * Holds songId:albumId from the media store, split again by updateWidget to load album art;
	 * null when the song is not found in its folder's list.
	 */
	public String playMusicAlbumId;
	/**
	 * Values set by sendStatus: -1 error, 2 prepared, 4 paused, 5 playing, 8 complete; 0 until the
	 * first status arrives. Many branches test for 5 to mean playing.
	 */
	public int playerStatus;//播放状态

	public final String ACTION_PREV = "com.lantatix.musicB.ACTION_PREV";
	public final String ACTION_NEXT = "com.lantatix.musicB.ACTION_NEXT";
	public final String ACTION_SEEKED = "com.lantatix.musicB.ACTION_SEEKED";
	public final String ACTION_PLAY_OR_PAUSE = "com.lantatix.musicB.ACTION_PLAY_OR_PAUSE";
	private final String ACTION_MUSIC_START = "com.lantatix.musicB.ACTION_MUSIC_START";
	private final String ACTION_VIDEO_START = "com.lantatix.video.ACTION_VIDEO_START";
	private final String ACTION_ALARM_START = "com.lantatix.alarm.ACTION_ALARM_START";
	/**
	 * Checked by init; when this folder exists under pathSD, its contents are moved to the current
	 * root folder and a scan follows.
	 */
	public final String PATH_ROOTOLD = "/dodo/music";
	public final String PATH_LOVE = "/Qeek/music/我喜欢";
	public final String PATH_SORT = "/Qeek/music/已整理";
	/**
	 * Private file holding the last played path with the loop type appended as its final
	 * character; written by sortPlayingInfo, read in the constructor, deleted by cancel(false).
	 */
	public final String PATH_DATA = ".data";
	public final String PATH_RINGTONE = "/Qeek/music/.ringtone";
	private final String TENCENT_MICROMSG = "/tencent/micromsg/";
	/**
	 * Each switch is on when a private file of this name exists under pathData; the file's content
	 * is never read.
	 */
	public final String SP_SWITCH_NEXT = ".switch_next";
	public final String SP_SWITCH_TELLTIME = ".switch_telltime";
	public final String SP_SWITCH_LRC = ".switch_lrc";
	String qeek_music;

	/**
	 * Set together with inOperationPath while a collect (1) or copy (3) is streaming bytes, so
	 * setPlayerPath can refuse to open a file that is only partly written.
	 */
	private int inOperationType = 0;//0 表示当前没有正在进行的文件操作
	private String inOperationPath;//正在写入的目标文件路径
	//使用线程的标志
	private boolean isSortMusicFilesRunning;
	/**
	 * Guards playProcessing against re-entry, for example when a shake and the end-of-track timer
	 * fire together; cleared in its finally block.
	 */
	private boolean playProcessIsRunning;
	public boolean isAudioFocus;
	AudioManager mAudioManager;
	/**
	 * Records whether the last pause1 released audio focus; requestAudioFocus releases the old
	 * request first when it did not.
	 */
	private boolean isAbandonAudioFocus = true;
	/**
	 * Set after a pause or seek so lrcOperation shows the stored lrcText instead of searching
	 * again; setPlayerPath and a found lyric file clear it.
	 */
	public boolean isPauseToPlay;
	/**
	 * When false, sendStatus and the progress timer skip callback.refreshPlayer, and sendStatus
	 * skips the widget update; playProcessing clears it before changing track and the PLAYING
	 * status sets it again.
	 */
	public boolean isPlayProcessingDraw = true;
	public boolean isHeadset;
	public boolean isHeadsetBluetooth;
	public boolean isPhoneState;
	public HeadSet headSet;
	private boolean isAllowPlay;//准备完成后是否自动播放
	public boolean isSwitchLrc;//是否显示歌词
	public boolean isSwitchNext;//是否开启摇晃切歌
	public boolean isSowingTime;//是否开启耳机报时
	SensorManager sensorManager;//手机硬件 晃动切歌

	//播放循环模式 + 随机播放
	public int playLoopType;
	/**
	 * The saved state stores the loop type as one character, so these values must stay single
	 * digits.
	 */
	public final int LT_LOOP = 0;//0列表循环
	public final int LT_SINGLE = 1;//1 单曲循环
	public final int LT_RANDOM = 2;//2 随机播放

	Vibrator vibrator;
	/**
	 * Compared with the scaled change computed in onSensorChanged: a raw change of length 18 gives
	 * 18 / 120 * 10000 = 1500, so only larger jolts skip to the next track.
	 */
	public int shakeThreshold = 1500;
	/**
	 * Latched after a shake so one shake skips only once; released when the scaled change falls
	 * below 150, which is a raw change of length 1.8.
	 */
	boolean shakeTriggered = false;
	/**
	 * Last accelerometer reading on each axis; the next reading is compared with these.
	 */
	float mLastX;
	float mLastY;
	float mLastZ;
	float deltaX;
	float deltaY;
	float deltaZ;
	float delta;
	/**
	 * Vibration pattern for shake feedback: wait 100 ms, then vibrate for 100 ms.
	 */
	long[] pattern = new long[] { 100, 100 };

	/**
	 * What codes for handleMessage; view work and the delayed start go through the handler so they
	 * run on the looper of the thread that built this instance rather than on timer or worker
	 * threads.
	 */
	private final int MSG_PLAY = 0;
	private final int MSG_LRC_UPDATE = 1;
	private final int MSG_LRC_ADDVIEW = 2;
	private final int MSG_LRC_REMOVEVIEW = 3;
	private final int MSG_MEDIA_ERROR = 4;
	/**
	 * Suppresses callback.refreshPlayer while set; addUriLoveList sets it around its reload and
	 * seek, and the SEEKED status, startOrPause and playProcessing clear it.
	 */
	public boolean isNotRefresh;

	MediaObserver mediaObserver;
	public DMPlayer dmPlayer;
	private static DataMng instance;
	/**
	 * One Timer runs the progress task, the lyric task and the sleep task; each task is cancelled
	 * on its own, the timer itself only in destory.
	 */
	Timer timer;
	TimerTask ttPlayTime;//定时刷新播放进度
	TimerTask ttLrc;//控制歌词滚动
	TimerTask tting;//定时停止播放
	Handler handler;
	private Context context;
	/**
	 * Elapsed-time text from the latest progress tick.
	 */
	String tempStr1;
	/**
	 * Scratch string shared by several methods; each use assigns it before reading it.
	 */
	private String tempStr0;

	public String pathSD;
	public String pathData;//存取私有数据的目录
	public String pathLove;
	public String pathSort;
	FileUtil fileUtil;

	TTSUtil tts;
	TTSUtil.CallBack callbackTTSUtil;
	/**
	 * Last state reported by the TTS callback; startOrPause checks it to stop speech still in
	 * progress.
	 */
	private int stateTTSUtil;
	/**
	 * Time of the headset pause that may be followed by a time announcement; zeroed after an
	 * announcement.
	 */
	private long timeInterval;

	/**
	 * Message kept by a stopping setLrcText and shown again by lrcOperation after a pause, so the
	 * online search is not repeated.
	 */
	private String lrcText;
	LrcView lrcView;
	LrcSongInfor lsf;
	/**
	 * Allows one automatic reload after a player error; set on the first error and cleared when a
	 * track prepares.
	 */
	boolean errorRetried = false;

	AppWidgetManager widgetManager;

	Callback callback;

	/**
	 * Implemented by the screen that shows the library and player; it may be unset, so every use
	 * is guarded by a null check. Calls can arrive from worker and timer threads.
	 */
	public interface Callback{
		public void refreshList();

		public void refreshPlayer();

		public void showToast(String str);

		public void timedOut();
	}

	public void setCallback(Callback callback){
		this.callback = callback;
	}

	/**
	 * Creates the single instance on first use; later calls ignore their context, so the first
	 * caller's context is kept for the life of the object.
	 */
	public static DataMng getInstance(Context context) {
		if (instance == null) {
			instance = new DataMng(context);
		}
		return instance;
	}

	/**
	 * The handler, player and lyric view exist before init and formatMusicData, because those may
	 * start a scan or load a default track, and the saved track is restored only after musicList
	 * is built. Any exception stops the remaining steps and is only logged.
	 */
	private DataMng(Context context) {
		try {
			this.context = context;
			playIsPlay = false;
			pathSD = SDCard.getSDCardRootPath(context);
			pathData = context.getFilesDir().getPath()+"/";
			handler = new Handler(this);
			dmPlayer = new DMPlayer(this);
			lrcView = new LrcView(context);
			lsf = new LrcSongInfor();
			init();
			// With an empty path, the default-track test in formatMusicData is decided by its
			// later clauses; the saved or first track chosen below then replaces any default it
			// picked.
			playMusicPath = "";
			//初始化 MusicList 数据
			formatMusicData(false);
			tempStr0 = null;
			if(fileUtil == null){
				fileUtil = new FileUtil();
			}
			if(context != null && PATH_DATA != null){
				tempStr0 = fileUtil.readPrivate(context,PATH_DATA);
			}
			if(tempStr0 != null){
				//保存的内容为 歌曲路径 + 循环模式(最后一位)
				tempStr0 = tempStr0.replace("\n", "");
				// The saved value is a path followed by one loop digit: /music/a.mp3 saved with
				// LT_RANDOM is stored as /music/a.mp32, giving loop type 2 and path /music/a.mp3.
				// Newlines are removed first so a trailing line break is not taken as the digit.
				playLoopType = Integer.parseInt(tempStr0.substring(tempStr0.length() - 1, tempStr0.length()));
				setPlayerPath(false, tempStr0.substring(0, tempStr0.length() - 1), false);
			}else{
				if(musicList != null){
					if(firstList != null){
						playLoopType = LT_LOOP;
						List<Music> list = musicList.get(firstList);
						if(list != null && list.size() > 0){
							// Descending pinyin order, so the alphabetically first song ends up
							// last in the list.
							Collections.sort(list, new Comparator<Music>() {
								@Override
								public int compare(Music lhs, Music rhs) {
									return getFirstSpell(rhs.name).compareTo(getFirstSpell(lhs.name));
								}
							});
							// Loads the alphabetically first song of firstList without autoplay.
							setPlayerPath(false,list.get(list.size() - 1).url, false);
						}
					}
				}
			}
			initReceiver();
			// Each feature switch is read from whether its marker file exists; changeLrcSwitch
			// writes or deletes such a file.
			if(FileUtil.isExists(pathData + SP_SWITCH_TELLTIME)!= null){
				isSowingTime = true;
			}
			if(FileUtil.isExists(pathData + SP_SWITCH_NEXT)!= null){
				isSwitchNext = true;
			}
			if(FileUtil.isExists(pathData + SP_SWITCH_LRC)!= null){
				isSwitchLrc = true;
			}
			// The accelerometer is registered only when shake-to-skip is on; setSensorManager does
			// the same when the switch changes later.
			if(isSwitchNext){
				sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
				//注册加速度传感器
				sensorManager.registerListener(this, SensorManager.SENSOR_ACCELEROMETER,SensorManager.SENSOR_DELAY_NORMAL);
			}
			// Watches the external audio table of the media store; destory unregisters the
			// observer.
			mediaObserver = new MediaObserver(new Handler(),context);
			context.getContentResolver().registerContentObserver(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,false,mediaObserver);
			//电话状态监听
			((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).listen(listener,PhoneStateListener.LISTEN_CALL_STATE);
			// Covers a Bluetooth headset already connected before this instance existed, since the
			// ACL broadcasts report only later changes.
			isHeadsetBluetooth = isBlueToothHeadsetConnected();
		} catch (Exception e) {
			Logger.e("DataMng DataMng() "+e.toString());
		}
	}
	/**
	 * Derives the love, sorted and root folder paths from pathSD, then migrates the old root
	 * folder if it still exists.
	 */
	private void init() {
		if (pathSD == null) {
			pathSD = SDCard.getSDCardRootPath(context);
		}
		pathLove = pathSD+PATH_LOVE;
		pathSort = pathSD+PATH_SORT;
		qeek_music = pathSD+DR.PATH_ROOT;
		//旧目录存在时，迁移到新目录
		if(FileUtil.isExists(pathSD + PATH_ROOTOLD)!= null){
			File dodo_music = new File(pathSD + PATH_ROOTOLD);
			File qeek_music = new File(pathSD+ DR.PATH_ROOT);
			if (!qeek_music.exists()){
				qeek_music.mkdirs();
			}
			// File.renameTo fails, for example, across mount points, so a recursive move is tried
			// next; a library scan runs only after the migration succeeded.
			boolean status = dodo_music.renameTo(qeek_music);
			if(!status){
				if(fileUtil == null){
					fileUtil = new FileUtil();
				}
				status = fileUtil.moveDirectory(dodo_music.getPath(),qeek_music.getPath());
			}
			if(status){
				scanFileThread();
			}
		}
	}

	//通过蓝牙协议接口 查看蓝牙耳机状态
	private boolean isBlueToothHeadsetConnected(){
		// Any profile state other than disconnected, including connecting, counts as connected; on
		// a device without Bluetooth getDefaultAdapter returns null, which ends in the catch and
		// false.
		try {
			BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
			int con = bluetoothAdapter.getProfileConnectionState(BluetoothProfile.HEADSET);

			if(con != BluetoothProfile.STATE_DISCONNECTED){
				//说明已经连接
				return true;
			}else{
				return false;
			}

		} catch (Exception e) {
			Logger.i("DataMng isBlueToothHeadsetConnected() "+e.toString());
		}
		return false;
	}
	//注册 广播监听器
	private void initReceiver(){
		// One receiver handles pause triggers from other apps' actions, the lyric toggle, clock
		// changes and wired or Bluetooth headset events.
		try {
			if(context != null){
				IntentFilter itF = new IntentFilter();
				itF.addAction(ACTION_VIDEO_START);
				itF.addAction(ACTION_ALARM_START);
				itF.addAction(DR.ACTION_LRC);
				itF.addAction(Intent.ACTION_TIME_CHANGED);
				itF.addAction(AudioManager.ACTION_AUDIO_BECOMING_NOISY);//耳机拔出
				itF.addAction(BluetoothDevice.ACTION_ACL_CONNECTED);//蓝牙耳机连接
				itF.addAction(BluetoothDevice.ACTION_ACL_DISCONNECTED);//蓝牙耳机断开连接
				itF.addAction(Intent.ACTION_HEADSET_PLUG);//插拔耳机广播
				// Registered on the application context, so the receiver is not tied to the
				// lifetime of the context passed to getInstance.
				context.getApplicationContext().registerReceiver(receiver, itF);
			}
		} catch (Exception e) {
			Logger.e("DataMng initReceiver() "+e.toString());
		}
	}
	private BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context con, Intent intent) {
			if(intent != null){
				String action = null;
				try {
					action = intent.getAction();
					Logger.i("DataMng receiver() action= "+action);
					// Audio becoming noisy, sent when output is about to fall back to the speaker,
					// pauses and releases focus; isPhoneState is cleared so the end of a call does
					// not restart playback.
					if(action.equals(AudioManager.ACTION_AUDIO_BECOMING_NOISY)){
						//耳机拔出
						Logger.i("耳机拔出0");
						pause1(true);
						isPhoneState = false;
					}else if(action.equals(BluetoothDevice.ACTION_ACL_CONNECTED)){
						Logger.i("蓝牙耳机连接");
						// Marks the Bluetooth headset and calls HeadSet.open; HeadSet is created
						// on first use by whichever headset branch runs first.
						isHeadsetBluetooth = true;
						if(headSet == null){
							headSet = new HeadSet();
						}
						headSet.open(context);
					}else if(action.equals(BluetoothDevice.ACTION_ACL_DISCONNECTED)){//断开连接
						Logger.i("蓝牙耳机断开连接");
						// HeadSet is closed only when no wired headset is still plugged in.
						if(!isHeadset){
							if(headSet == null){
								headSet = new HeadSet();
							}
							headSet.close(context);
						}
						isHeadsetBluetooth = false;
						isPhoneState = false;
					}else if(action.equals(Intent.ACTION_HEADSET_PLUG)){
						if(intent != null && intent.hasExtra("state")){
							if(headSet == null){
								headSet = new HeadSet();
							}
							// state 0 is unplug and 1 is plug; unplugging closes HeadSet only when
							// no Bluetooth headset remains.
							if(intent.getIntExtra("state", 0) == 0){
								Logger.i("耳机拔出");
								isHeadset = false;
								isPhoneState = false;
								if(!isHeadsetBluetooth){
									headSet.close(context);
								}
							}else if(intent.getIntExtra("state", 0) == 1){
								Logger.i("耳机连接");
								headSet.open(context);
								isHeadset = true;
							}
						}
					}else if(action.equals(Intent.ACTION_TIME_CHANGED)){
						// A clock change restarts the progress timer while playing; in other
						// states it stays stopped.
						if (playerStatus == 5) {
							startTT();
						}
					}else if (action.equals(DR.ACTION_LRC)) {
						// Toggles the lyric display from the current switch value.
						changeLrcSwitch(!isSwitchLrc);
					}else if(action.equals(ACTION_VIDEO_START) || action.equals(ACTION_ALARM_START)){
						// Another app starting video or an alarm pauses music and releases audio
						// focus.
						if(dmPlayer != null){
							pause1(true);
						}
					}
				} catch (Exception e) {
					Logger.e("DataMng receiver() action="+action+" "+e.toString());
				}
			}
		}
	};

	private PhoneStateListener listener = new PhoneStateListener() {//电话状态监听
		@Override
		public void onCallStateChanged(int state, String inNum) {
			Logger.i("DataMng listener() state= "+state);
			try {
				switch (state) {
				case TelephonyManager.CALL_STATE_IDLE:
					// Resumes after a call only if this listener paused for it, and only with a
					// wired or Bluetooth headset present; otherwise the track stays paused.
					if(isPhoneState){
						isPhoneState = false;
						if(isHeadset || isHeadsetBluetooth){
							dmPlayer.start();
						}
					}
					break;
				case TelephonyManager.CALL_STATE_RINGING:
				case TelephonyManager.CALL_STATE_OFFHOOK://接听状态
					// Ringing or an active call pauses only a playing track and sets isPhoneState
					// so the idle state can resume it.
					if (playerStatus == 5 && dmPlayer != null) {
						pause1(true);
						isPhoneState = true;
					}
					break;
				default:
					Logger.d("listener 其他状态 -"+" state :"+state+", num:"+inNum);
					break;
				}
			} catch (Exception e) {
				Logger.e("call state changed error: "+e.toString());
			}
			super.onCallStateChanged(state, inNum);
		}
	};

	/**
	 * Clears the library map and the playback fields; with isRetain false it also clears the
	 * current path and name and deletes the saved state file.
	 */
	private void cancel(boolean isRetain){
		Logger.i("DataMng cancel() 是否清空正在播放的路径 "+!isRetain);
		if(musicList != null){
			musicList.clear();
		}
		musicList = null;
		playTotalTimeStr = null;
		playTime = null;
		playMusicArtist = null;
		playMusicAlbumId = null;
		playListPath = null;
		playListName = null;
		playTotalTime = 0;
		playRunTime = 0;
		playIsPlay = false;
		if(!isRetain){
			Logger.i("----- playMusicPath = null");
			playMusicPath = null;
			playMusicName = null;
			if(context != null && PATH_DATA != null){
				FileUtil.deletePrivate(context, PATH_DATA);
			}
		}
	}

	/**
	 * Releases the player, phone listener, sensors, observer, TTS, receiver, timers and audio focus. The singleton
	 * instance itself is not cleared, so a later getInstance returns this object with dmPlayer ==
	 * null.
	 */
	public void destory(){
		Logger.i("datamng destroy");
		try {
			if(dmPlayer != null){
				dmPlayer.pause();
				dmPlayer.recycle();
				dmPlayer = null;
			}
			if(context != null){
				((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).listen(listener,PhoneStateListener.LISTEN_NONE);
			}
			if(sensorManager != null){
				sensorManager.unregisterListener(this);
				sensorManager = null;
			}
			if(mediaObserver != null && context != null){
				context.getContentResolver().unregisterContentObserver(mediaObserver);
				mediaObserver = null;
			}
			if(vibrator != null){
				vibrator.cancel();
				vibrator = null;
			}
			if(tts != null){
				tts.destroy();
			}
			tts = null;
			callbackTTSUtil = null;
			if(receiver != null && context != null){
				context.unregisterReceiver(receiver);
				receiver = null;
			}
			cancelTT();
			cancelTTing();
			cancelTTLrc();
			if(timer != null){
				timer.cancel();
				timer = null;
			}
			abandonAudioFocus();
		} catch (Exception e) {
			Logger.e("DataMng: destory() "+e.toString());
		}
	}

	//time 单位为分钟，0 为关闭
	public void setTimedOut(final int time) {
		// Schedules a one-shot sleep task; time is in minutes, so 30 gives 30 * 1000 * 60 =
		// 1,800,000 ms. Any previous sleep task is cancelled first, so a value of zero or less
		// only cancels.
		try {
			if(tting != null){
				cancelTTing();
			}
			if(time <= 0){
				return;
			}
			if(timer == null){
				timer = new Timer();
			}
			TimerTask tt = new TimerTask() {
				@Override
				public void run() {
					Logger.i("DataMng setTimedOut()");
					// When it fires, playback pauses with focus released, the UI is told through
					// timedOut, and the task clears its own reference.
					pause1(true);
					if(callback != null){
						callback.timedOut();
					}
					if(tting != null){
						cancelTTing();
					}
				}
			};
			tting = tt;
			timer.schedule(tting, time*1000*60);
		} catch (Exception e) {
			Logger.e("DataMng setTimedOut() "+e.toString());
		}
	}
	private void cancelTTing() {
		if(tting != null){
			tting.cancel();
			tting = null;
		}
	}
	//重命名文件夹，根目录下的歌曲逐个复制到新文件夹
	public boolean rename(String oldPath,String newPath){
		// Renames a folder and returns whether it worked; a storage root cannot be renamed itself,
		// so its songs are copied one by one into newPath and the originals deleted.
		boolean status = false;
		int intLog = 0;
		if(musicList == null || context == null || oldPath == null || newPath == null){
			return status;
		}
		try {
			boolean isRoot = false;
			// A folder counts as a root when it equals one of the storage paths.
			List<String> paths =SDCard.getMemoryPaths(context);//获取sd卡的 本地存储路径
			if(paths != null){
				for (int i = paths.size(); i > 0; i--) {
					if(oldPath.equals(paths.get(i-1))){
						isRoot = true;
					}
				}
			}
			if(isRoot){
				intLog = 1;
				//创建 新的文件夹
				File newFile = new File(newPath);
				if(!newFile.exists()){
					newFile.mkdirs();
				}
				// Only songs listed in musicList for the root are copied. status ends with the
				// outcome of the last file handled, which is the first in the list because the
				// loop runs backwards.
				List<Music> list = musicList.get(oldPath);
				if(list != null){
					intLog = 2;
					for (int i = list.size(); i > 0; i--) {
						Music music = list.get(i-1);
						intLog = 3;
						if(FileUtil.isExists(music.url) != null){
							File dF = new File(music.url);
							FileInputStream fis = new FileInputStream(dF);
							intLog = 4;
							// Free space is compared with fis.available(), which for a local file
							// stream is the bytes left to read, here the whole file size.
							if(getSDFreeSpace()< fis.available()){
								intLog = 5;
								if(callback != null){
									callback.showToast("空间不足");
								}
								status = false;
								fis.close();
							}else{
								fis.close();
								intLog = 6;
								InputStream inStream = new FileInputStream(music.url); //读入原文件
								intLog = 7;
								// The copy keeps the original file name: newPath /sd/new and song
								// /sd/a.mp3 give /sd/new/a.mp3.
								FileOutputStream fs = new FileOutputStream(newPath+music.url.substring(music.url.lastIndexOf("/")));
								intLog = 8;
								byte[] buffer = new byte[1444];
								int byteread;
								while ((byteread = inStream.read(buffer)) != -1) {
									fs.write(buffer, 0, byteread);
								}
								inStream.close();
								fs.close();
								status = true;
								//复制完成后删除原文件
								File file = new File(music.url);
								if(file.exists() && file.isFile()){
									file.delete();
								}
							}
						}
					}
				}
				// musicList and the media store are updated only after a successful copy.
				if(status){
					updateMusicList(oldPath, newPath);
				}
			}else{
				intLog = 9;
				if(FileUtil.isExists(oldPath) != null){
					File oldFile = new File(oldPath);
					intLog = 10;
					File newFile = new File(newPath);
					// A folder that is not a root is renamed in place with File.renameTo.
					status = oldFile.renameTo(newFile);
					if(status){
						updateMusicList(oldPath, newPath);
					}
				}
			}
		} catch (Exception e) {
			Logger.e("DataMng rename() intLog= "+intLog+" "+e.toString());
		}
		return status;
	}

	/**
	 * Rewrites every song path of the renamed folder, tells the media store about each new path
	 * and moves the list to the new key. replace acts on the whole string: with oldPath /sd/a and
	 * newPath /sd/b, /sd/a/x.mp3 becomes /sd/b/x.mp3.
	 */
	private void updateMusicList(String oldPath,String newPath){
		try {
			List<Music> list = musicList.get(oldPath);
			String tempStr1;
			String tempStr0;
			for(int i = list.size(); i > 0; i--){
				tempStr1 = list.get(i-1).url;
				tempStr0 = tempStr1;
				if(tempStr0 != null){
					Music music = list.get(i-1);
					tempStr0 = tempStr0.replace(oldPath, newPath);
					music.url = tempStr0;
					updateMedia(2, tempStr1, tempStr0);
				}
			}
			// The same list object, now holding the new paths, is stored under newPath.
			musicList.remove(oldPath);
			musicList.put(newPath, list);
			Logger.i("DataMng updateMusicList() arrangeMapAndList()");
			arrangeMapAndList(true);
		} catch (Exception e) {
			Logger.e("DataMng updateMusicList() "+e.toString());
		}
	}

	//歌曲文件的操作 1收藏 2移动 3复制 4重命名 5删除
	public boolean fileOperation(final int type,final String oldPath,final String newPath){
		// type selects collect into pathLove (1), move (2), copy (3), rename (4) or delete (5).
		// Types 1 to 3 do their work on a new thread and return false at once, reporting the
		// outcome through showToast; types 4 and 5 run synchronously and return whether the
		// file-system call succeeded.
		boolean status = false;
		if(musicList == null || context == null || oldPath == null){
			return status;
		}
		try {
			switch (type) {
			case 1:
				if(FileUtil.isExists(oldPath) != null){
					//先判断收藏列表中有没有同名歌曲
					HashMap<String,Music> musicListInfo = getMusicList(pathLove);
					// Songs are matched by name without extension, so a.mp3 and a.flac count as
					// the same song in the love folder.
					String tempStr0 = oldPath.substring(oldPath.lastIndexOf("/")+1,oldPath.lastIndexOf("."));
					if(musicListInfo != null && musicListInfo.get(tempStr0) != null){
						if(callback != null){
							callback.showToast("此歌曲已存在");
						}
						return status;
					}
					File dF = new File(oldPath);
					FileInputStream fis = new FileInputStream(dF);
					// A song larger than the free space is not copied; fis is closed after either
					// branch.
					if(getSDFreeSpace()< fis.available()){
						if(callback != null){
							callback.showToast("空间不足");
						}
					}else{
						new Thread(new Runnable() {
							@Override
							public void run() {
								try {
									String newPath = pathLove;
									File oldFile = new File(oldPath);
									File newFile = new File(newPath);
									//如果文件夹不存在 就创建它
									if(!newFile.exists()){
										newFile.mkdirs();
									}
									newPath = pathLove+oldPath.substring(oldPath.lastIndexOf("/"));

									if(oldFile.exists()){
										FileInputStream inStream = null; //读入原文件
										FileOutputStream fs = null;
										try {
											inStream = new FileInputStream(oldPath);
											fs = new FileOutputStream(newPath);
											if (inStream != null && fs != null) {
												// The target is marked as in progress and the list
												// and media store are updated before the bytes are
												// written, so the song shows up at once while
												// setPlayerPath refuses to open it until the copy
												// ends. updateMedia reads the duration from the
												// source file, which is why it can run this early.
												inOperationType = 1;
												inOperationPath = newPath;
												try {
													//收藏后更新列表
													updateMusicList(true, 1, null, newPath, pathLove);
													//收藏的是正在播放的歌曲时，更新播放信息
													if(oldPath.equals(playMusicPath)){
														sortPlayingInfo(playMusicPath);
													}
													updateMedia(1, oldPath, newPath);
												} catch (Exception e2) {
												}
												byte[] buffer = new byte[1444];
												int byteread;
												while ((byteread = inStream.read(buffer)) != -1) {
													fs.write(buffer, 0, byteread);
												}
											}
										} catch (Exception e) {
											Logger.e("fileOperation 1 copy "+e.toString());
										}finally{
											// Cleared in finally so a failed copy does not leave
											// the target blocked for playback.
											inOperationType = 0;
											inOperationPath = null;
											if(inStream != null){
												inStream.close();
											}
											if(fs != null){
												fs.close();
											}
										}
									}
								} catch (Exception e) {
									Logger.e("fileOperation 1"+e.toString());
								}
							}
						}).start();
					}
					fis.close();
				}else{
					// A missing source is handed to isMusicFileExist, which drops it from its list
					// and may switch track.
					isMusicFileExist(false, oldPath);
				}
				break;
			case 2:
			case 3:
				if(newPath != null){
					HashMap<String,Music> musicListInfo = getMusicList(newPath);
					// Same name check as for collecting, done against the target folder.
					String tempStr1 = oldPath.substring(oldPath.lastIndexOf("/")+1,oldPath.lastIndexOf("."));
					if(musicListInfo != null && musicListInfo.get(tempStr1) != null){
						if(callback != null){
							callback.showToast("此歌曲已存在");
						}
						return status;
					}
					File dF = new File(oldPath);
					FileInputStream fis = new FileInputStream(dF);
					if(getSDFreeSpace()< fis.available()){
						if(callback != null){
							callback.showToast("空间不足");
						}
					}else{
						new Thread(new Runnable() {
							@Override
							public void run() {
								try {
									String newPath1 = newPath;
									File oldFile = new File(oldPath);
									File newFile = new File(newPath1);
									//如果文件夹不存在 就创建它
									if(!newFile.exists()){
										newFile.mkdirs();
									}
									newPath1 = newPath + oldPath.substring(oldPath.lastIndexOf("/"));

									if(oldFile.exists()){
										boolean status;
										// A move is a single File.renameTo; when it returns false
										// a permission message is shown and nothing else changes.
										if(type == 2){
											File newFile1 = new File(newPath1);
											status = oldFile.renameTo(newFile1);
											if(!status && callback != null){
												callback.showToast("移动失败,无权限");
											}
										}else{
											FileOutputStream fs = null;
											try {
												// For a copy, opening the target file serves as the
												// permission check; failure to open it ends the copy
												// with a message.
												fs = new FileOutputStream(newPath1);
												status = true;
											} catch (Exception e) {
												if(fs != null){
													fs.close();
												}
												status = false;
												if(callback != null){
													callback.showToast("复制失败,无权限");
												}
											}
											if(status){
												// inOperationType is non-zero only on the copy
												// branch. It stays 0 after a move, and that is what
												// makes the updates below happen after the
												// fact.
												inOperationType = type;
												inOperationPath = newPath1;
												if(type == 2){
													updateMusicList(true, 3, oldPath, newPath1, newPath);
												}else{
													updateMusicList(true, 1, oldPath, newPath1, newPath);
												}
												InputStream inStream = new FileInputStream(oldPath); //读入原文件
												if (fs != null) {
													byte[] buffer = new byte[1444];
													int byteread;
													while ((byteread = inStream.read(buffer)) != -1) {
														fs.write(buffer, 0, byteread);
													}
													inStream.close();
													fs.close();
													status = true;
												}
											}
										}
										if(status){
											if(type == 2){
												if(oldFile.exists() && oldFile.isFile()){
													oldFile.delete();
												}
												if(callback != null){
													callback.showToast("移动成功");
												}
												if(inOperationType == 0){
													updateMusicList(true, 3, oldPath, newPath1, newPath);
												}
												//移走的是正在播放的歌曲时，切换到列表中的其他歌曲
												if(!oldPath.equals(playMusicPath)){
													// When another song was moved, the playing song's
													// info is refreshed, since its love flag and artist
													// come from the lists just changed.
													sortPlayingInfo(playMusicPath);
												}else{
													isMusicFileExist(false,playMusicPath);
												}
												updateMedia(2, oldPath, newPath1);
											}else if(type == 3){
												if(callback != null){
													callback.showToast("复制成功");
												}
												if(inOperationType == 0){
													updateMusicList(true, 1, oldPath, newPath1, newPath);
												}
												updateMedia(1, oldPath, newPath1);
											}
										}
										if(inOperationType != 0){
											inOperationType = 0;
											inOperationPath = null;
										}
									}else{
										if(callback != null){
											callback.showToast("原文件不存在");
										}
									}
								} catch (Exception e) {
									if(callback != null){
										callback.showToast((type == 2)?"移动失败":"复制失败");
									}
									if(inOperationType != 0){
										inOperationType = 0;
										inOperationPath = null;
									}
									Logger.e("fileOperation type="+type+e.toString());
								}
							}
						}).start();
					}
					fis.close();
				}
				break;
			case 4:
				// Renames within the same folder; the new name is refused when a song with the
				// same name without extension is already listed there.
				HashMap<String,Music> musicListInfo = getMusicList(oldPath.substring(0,oldPath.lastIndexOf("/")));
				String tempStr0 = newPath.substring(newPath.lastIndexOf("/")+1,newPath.lastIndexOf("."));
				if(musicListInfo.get(tempStr0) == null){
					File oldFile = new File(oldPath);
					File newFile = new File(newPath);
					// After a successful rename the entry moves within its own folder and the
					// media store row gets the new path.
					status = oldFile.renameTo(newFile);
					if(status){
						updateMusicList(true, 3, oldPath, newPath, oldPath.substring(0,oldPath.lastIndexOf("/")));
						updateMedia(2, oldPath, newPath);
					}
				}
				if(callback != null && !status){
					callback.showToast("修改失败,无权限");
				}
				break;
			case 5:
				// Only regular files are deleted; a missing path or a folder gives false and a
				// permission message.
				File file = new File(oldPath);
				if(file.exists() && file.isFile()){
					status = file.delete();
				}
				if(status){
					// A deleted song that is not playing is removed from its list and, when a list
					// is playing, the playing info is refreshed; deleting the playing song lets
					// isMusicFileExist remove it and choose another.
					if(!oldPath.equals(playMusicPath)){
						//更新列表信息
						updateMusicList(false, 2, oldPath, null, oldPath.substring(0,oldPath.lastIndexOf("/")));
						if(playListPath != null && !playListPath.equals("")){
							sortPlayingInfo(playMusicPath);
						}
					}else{
						//删除的是正在播放的歌曲，切换歌曲
						isMusicFileExist(false,playMusicPath);
					}
					//更新数据库
					updateMedia(3, oldPath, null);
				}else{
					if(callback != null){
						callback.showToast("删除失败,无权限");
					}
				}
				break;
			default:
				break;
			}
		} catch (Exception e) {
			Logger.e("DataMng fileOperation() type="+type+" "+e.toString());
		}
		return status;
	}

	/**
	 * Copies a song from a content Uri into the love folder on a new thread, unless a song with
	 * the same name without extension is already there.
	 */
	public void addUriLoveList(final Uri uri,final String name){
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					//先判断收藏列表中没有同名的歌曲
					if(context != null && uri != null && name != null && pathLove != null){
						HashMap<String,Music> musicListInfo = getMusicList(pathLove);
						// name must contain a dot; without one substring throws and the thread
						// only logs the error.
						String tempStr0 = name.substring(0, name.lastIndexOf("."));
						if(musicListInfo == null || musicListInfo.get(tempStr0) == null){
							File fileLove = new File(pathLove);
							//如果文件夹不存在 就创建它
							if(!fileLove.exists()){
								fileLove.mkdirs();
							}
							String path = pathLove + "/" + name;
							//从内容提供器打开输入流，复制到收藏目录
							InputStream in = context.getContentResolver().openInputStream(uri);
							FileOutputStream fos = new FileOutputStream(path);
							if (fos != null) {
								inOperationType = 1;
								inOperationPath = path;
								updateMusicList(true, 1, null, path, pathLove);
								byte[] buffer = new byte[1444];
								int ch = 0;
								while ((ch = in.read(buffer)) != -1) {
									fos.write(buffer, 0, ch);
								}
								fos.close();
								in.close();
								inOperationType = 0;
								inOperationPath = null;
								// When the playing song has the same name, the player is pointed
								// at the new copy and moved to the old position; isNotRefresh
								// keeps the player screen still until the SEEKED status clears it.
								if(playerStatus == 5 && dmPlayer != null && tempStr0.equals(playMusicName)){
									isNotRefresh = true;
									int tempInt0 = dmPlayer.getCurPos();
									dmPlayer.pause();
									sortPlayingInfo(path);
									dmPlayer.setResPath(path,null,null,context);
									dmPlayer.seekTo(tempInt0);
								}
								//向数据库内 插入更新
								updateMedia(1, path, path);
							}
						}else{
							if(callback != null){
								callback.showToast("此歌曲已存在");
							}
						}
					}
				} catch (Exception e) {
					Logger.e("save addUriLoveList "+e.toString());
				}
			}
		}).start();
	}

	//根据 fileOperation 进行操作后对 musicList 对象数据进行更新 1添加 2删除 3移动
	private void updateMusicList(boolean isRefresh,int type,String oldPath,String path,String aimPath){
		// Applies one change to musicList: type 1 adds path under aimPath, 2 removes oldPath from
		// aimPath, 3 adds path under aimPath and removes oldPath from its parent folder. A folder
		// whose list becomes empty is dropped. It always ends with arrangeMapAndList(true), so
		// with isRefresh the list callback fires twice.
		Logger.i("DataMng updateMusicList() ");
		if(aimPath == null || musicList == null){
			return;
		}
		try {
			if(type == 1 && path != null){
				Music music1 = new Music();
				music1.url = path;
				// Name is the file name without extension: /sd/love/a.mp3 gives a.
				music1.name = path.substring(path.lastIndexOf("/")+1,path.lastIndexOf("."));
				if(musicList.get(aimPath) != null){
					musicList.get(aimPath).add(music1);
				}else{
					List<Music> list = new ArrayList<Music>();
					list.add(music1);
					musicList.put(aimPath, list);
				}
			}else if(type == 2 && oldPath != null){
				List<Music> list1 = musicList.get(aimPath);
				Music music1 = null;
				if(list1 != null){
					for (int i = list1.size(); i > 0; i--) {
						if(list1.get(i-1).url.equals(oldPath)){
							music1 = list1.get(i-1);
							break;
						}
					}
				}
				if(music1 != null && list1 != null){
					list1.remove(music1);
				}
				if(list1 != null && list1.size() <= 0){
					musicList.remove(aimPath);
				}
			}else if(type == 3 && path != null && oldPath != null){
				Music music2 = new Music();
				music2.url = path;
				music2.name = path.substring(path.lastIndexOf("/")+1,path.lastIndexOf("."));
				if(musicList.get(aimPath) != null){
					musicList.get(aimPath).add(music2);
				}else{
					List<Music> list = new ArrayList<Music>();
					list.add(music2);
					musicList.put(aimPath, list);
				}
				List<Music> list2 = musicList.get(oldPath.substring(0,oldPath.lastIndexOf("/")));
				if(list2 != null){
					for (int i = list2.size(); i > 0; i--) {
						if(list2.get(i-1).url.equals(oldPath)){
							music2 = list2.get(i-1);
							break;
						}
					}
				}
				if(music2 != null && list2 != null){
					list2.remove(music2);
				}
				if(list2 != null && list2.size() <= 0){
					musicList.remove(oldPath.substring(0,oldPath.lastIndexOf("/")));
				}
			}
		} catch (Exception e) {
			Logger.e("DataMng updateMusicList() "+e.toString());
		}
		if(isRefresh && callback != null){
			Logger.i("updateMusicList  refreshList");
			callback.refreshList();
		}
		Logger.i("DataMng updateMusicList() 修改musicList arrangeMapAndList()");
		arrangeMapAndList(true);
	}

	/**
	 * Tidies every folder under pathSD that is not directly inside the root music folder, working
	 * on one background thread; returns at once when a previous run is still marked as running.
	 */
	public void sortMusicFiles(){
		if(musicList == null || musicTotalList == null){
			if(callback != null){
				callback.showToast("暂时无法整理");
			}
			return;
		}
		if(isSortMusicFilesRunning){
			return;
		}
		try {
			if(musicTotalList != null && qeek_music != null){
				new Thread(new Runnable() {
					@Override
					public void run() {
						isSortMusicFilesRunning = true;
						int intLog = 0;
						try {
							if(musicTotalList != null){
								boolean isSuccess = true;
								boolean isNeedSort = false;
								boolean isSuccessTemp;
								intLog = 1;
								for (int i = musicTotalList.size(); i > 0; i--) {
									intLog = 2;
									MusicList tempML = musicTotalList.get(i-1);
									// A folder is handled only when it lies under pathSD and its
									// parent is not qeek_music, so folders already directly in the
									// root are left alone.
									if(tempML != null && pathSD != null && qeek_music != null && tempML.path != null && tempML.path.contains(pathSD) && !qeek_music.equals(tempML.path.substring(0,tempML.path.lastIndexOf("/")))){
										intLog = 3;
										isNeedSort = true;
										boolean isSortName = false;
										// DR.SORTNAME holds pairs, a pattern at each even index
										// and a label after it; stepping by 2 from the end checks
										// each pattern once. With four entries, j takes 4 and 2,
										// testing indices 2 and 0.
										for (int j = DR.SORTNAME.length; j > 0; j = j - 2) {
											if(tempML.path.contains(DR.SORTNAME[j-2])){
												isSortName = true;
											}
										}
										intLog = 4;
										// A folder matching a pattern has its audio files moved
										// one by one into pathSort; a file whose name already
										// exists there is left in place.
										if(isSortName && pathSort != null && tempML.path != null){
											//歌曲移动到已整理目录
											if(FileUtil.isExists(pathSort) == null){
												new File(pathSort).mkdirs();
											}
											File tempFile = new File(tempML.path);
											if(tempFile != null){
												String[] filenames = tempFile.list();
												String tempStr0;
												intLog = 5;
												for (int j = filenames.length; j > 0; j--) {
													tempStr0 = new StringBuilder().append(tempML.path).append("/").append(filenames[j-1]).toString();
													intLog = 6;
													if(fileFormatEstimate(true,tempStr0.substring(tempStr0.lastIndexOf(".")+1))){
														boolean isExists;
														File tempFile1 = new File(new StringBuilder().append(pathSort).append("/").append(filenames[j-1]).toString());
														intLog = 7;
														if(!tempFile1.exists()){
															isExists = false;
														}else{
															isExists = true;
														}
														if(!isExists){
															File tempFile0 = new File(tempStr0);
															// Success is judged by whether the target exists
															// afterwards rather than by renameTo's result.
															tempFile0.renameTo(tempFile1);
															if(FileUtil.isExists(tempFile1.getPath()) != null){
																isSuccessTemp = true;
															}else{
																isSuccessTemp = false;
															}
															intLog = 8;
															if(isSuccess){
																intLog = 9;
																isSuccess = isSuccessTemp;
																updateMedia(2, tempFile0.getPath(), tempFile1.getPath());
																updateMusicList(false, 3, tempFile0.getPath(), tempFile1.getPath(), pathSort);
															}
														}
													}
												}
											}
										}else{
											intLog = 10;
											if(qeek_music != null && tempML.path != null){
												//整个文件夹移动到 /Qeek/music 下，重名时在名称后补 0
												String tempStr0 = tempML.path.substring(tempML.path.lastIndexOf("/")+1);
												File tempFile;
												intLog = 11;
												boolean isExists;
												// Picks a free folder name under the root by
												// appending 0: if abc exists, abc0 is tried, then
												// abc00. The chosen folder is created, then rename
												// moves the songs into it.
												do {
													tempFile = new File(new StringBuilder().append(qeek_music).append("/").append(tempStr0).toString());
													if(tempFile.exists()){
														isExists = true;
														tempStr0 = new StringBuilder().append(tempStr0).append("0").toString();
													}else{
														isExists = false;
														tempFile.mkdirs();
													}
												} while (isExists);
												intLog = 12;
												isSuccessTemp = rename(tempML.path,tempFile.getPath());
												if(isSuccess){
													isSuccess = isSuccessTemp;
												}
											}
										}
									}
								}
								// refreshList runs only if some folder needed tidying; the toast
								// reports whether every move succeeded.
								if(callback != null){
									if(isNeedSort){
										callback.refreshList();
									}
									if(isSuccess){
										callback.showToast("整理成功");
									}else{
										callback.showToast("整理失败");
									}
								}
							}
						} catch (Exception e) {
							Logger.e("DataMng sortMusicFiles() run() intLog= "+intLog+" "+e.toString());
						}
						isSortMusicFilesRunning = false;
					}
				}).start();
			}
		} catch (Exception e) {
			Logger.e("DataMng sortMusicFiles() "+e.toString());
		}
	}

	//歌曲名称为 key 的列表
	public HashMap<String,Music> getMusicList(String pathList){
		// Maps each song name without extension to its Music object; with duplicate names the
		// entry nearest the start of the list wins because the loop runs backwards. Returns null
		// for an unknown folder.
		HashMap<String,Music> musicListInfo = null;
		if(pathList == null || musicList == null){
			return musicListInfo;
		}
		try {
			List<Music> list = musicList.get(pathList);
			if(list != null){
				musicListInfo = new HashMap<String,Music>(list.size());
				for (int i = list.size(); i > 0; i--) {
					musicListInfo.put(list.get(i-1).name,list.get(i-1));
				}
			}
		} catch (Exception e) {
			Logger.e("DataMng getMusicListDes() "+e.toString());
		}
		return musicListInfo;
	}

	//从列表的第一首开始播放
	public void startListMusicFirst(String pathList) {
		// Sorts the folder in descending pinyin order and starts its last element, the
		// alphabetically first song, with autoplay.
		Logger.i("DataMng startListMusicFirst");
		if(pathList == null || musicList == null){
			return;
		}
		try {
			List<Music> list = musicList.get(pathList);
			if(list != null){
				Collections.sort(list, new Comparator<Music>() {
					@Override
					public int compare(Music lhs, Music rhs) {
						return getFirstSpell(rhs.name).compareTo(getFirstSpell(lhs.name));
					}
				});
				setPlayerPath(true, list.get(list.size() - 1).url, false);
			}
		} catch (Exception e) {
			Logger.e("DataMng startListMusicFirst() "+e.toString());
		}
	}

	/**
	 * Builds the display rows for a folder and records it in nowPathList. An empty or unknown
	 * folder is removed from musicList and the folder list rebuilt, giving null. Love-folder rows
	 * come back in reverse stored order without sorting; other folders get isLove by name match
	 * and are sorted ascending by pinyin key.
	 */
	public List<MusicListInfo> getMusicListDes(boolean isCallback,String pathList){
		Logger.i("DataMng getMusicListDes  isCallback: "+ isCallback+"  pathList: "+pathList);
		List<MusicListInfo> tempMLI = null;
		if(pathList == null){
			return tempMLI;
		}
		nowPathList = pathList;
		try {
			if(musicList == null){
				return tempMLI;
			}
			List<Music> list1 = musicList.get(pathList);
			if(list1 == null || list1.size() <= 0){
				musicList.remove(pathList);
				Logger.i("DataMng getMusicListDes() arrangeMapAndList()");
				arrangeMapAndList(false);
				if(isCallback && callback != null){
					callback.showToast("文件夹无歌曲");
				}
				return tempMLI;
			}
			tempMLI = new ArrayList<MusicListInfo>(list1.size());
			//进入的列表是收藏夹
			if(pathList.equals(pathLove)){
				MusicListInfo mli;
				for (int i = list1.size(); i > 0; i--) {
					Music music1 = list1.get(i-1);
					if(music1 != null){
						mli = new MusicListInfo();
						mli.name = music1.name;
						mli.path = music1.url;
						tempMLI.add(mli);
						mli = null;
					}
				}
				return tempMLI;
			}
			List<Music> listLove = musicList.get(pathLove);
			if(listLove != null){
				HashMap<String,String> hashList = new HashMap<String,String>(listLove.size());
				for (int i = listLove.size(); i > 0; i--) {
					hashList.put(listLove.get(i-1).name,"");
				}
				MusicListInfo mli;
				for (int i = list1.size(); i > 0; i--) {
					Music music1 = list1.get(i-1);
					if(music1 != null){
						mli = new MusicListInfo();
						mli.name = music1.name;
						mli.path = music1.url;
						mli.isLove = (hashList.get(music1.name) != null);
						tempMLI.add(mli);
						mli = null;
					}
				}
			}else{
				MusicListInfo mli;
				for (int i = list1.size(); i > 0; i--) {
					Music music1 = list1.get(i-1);
					if(music1 != null){
						mli = new MusicListInfo();
						mli.name = music1.name;
						mli.path = music1.url;
						tempMLI.add(mli);
						mli = null;
					}
				}
			}
			if(tempMLI != null && tempMLI.size() > 1){
				Collections.sort(tempMLI, new Comparator<MusicListInfo>() {
					@Override
					public int compare(MusicListInfo lhs, MusicListInfo rhs) {
						return getFirstSpell(lhs.name).compareTo(getFirstSpell(rhs.name))<0?-1:1;
					}
				});
			}
		} catch (Exception e) {
			Logger.e("DataMng getMusicListDes() "+e.toString());
		}
		return tempMLI;
	}

	/**
	 * Maps each song path to its position counted from the end of the stored list. For three
	 * songs, index 0 maps to 2, index 1 to 1 and index 2 to 0, which matches ascending order when
	 * the stored list is in descending pinyin order.
	 */
	public HashMap<String,Integer> getMusicListDes(String pathList){
		Logger.i("DataMng getMusicListDes pathList: "+pathList);
		HashMap<String,Integer> tempMLI = null;
		if(pathList == null){
			return tempMLI;
		}
		nowPathList = pathList;
		try {
			if(musicList == null){
				return tempMLI;
			}
			List<Music> list1 = musicList.get(pathList);
			if(list1 == null || list1.size() <= 0){
				return tempMLI;
			}
			tempMLI = new HashMap<String,Integer>(list1.size());
			int tempInt1 = list1.size();
			for (int i = tempInt1; i > 0; i--) {
				Music music1 = list1.get(i-1);
				if(music1 != null){
					//歌曲的url 为 key，倒序后的位置为 value
					tempMLI.put(music1.url, tempInt1-(i-1)-1);
				}
			}
		} catch (Exception e) {
			Logger.e("DataMng getMusicListDes() "+e.toString());
		}
		return tempMLI;
	}
	/**
	 * Adds one folder, not its subfolders, to musicList, replacing any list already stored for it.
	 * Paths containing TENCENT_MICROMSG or PATH_RINGTONE are skipped.
	 */
	public void scanAssignFile(String path){
		if(path.contains(TENCENT_MICROMSG) || path.contains(PATH_RINGTONE)){
			Logger.i("scanAssignFile path: "+path+"  扫描路径被限制 ");
			return;
		}
		try {
			File folder = new File(path);
			String[] filenames = folder.list();//文件夹下全部的文件名称
			if(filenames != null){
				List<Music> list = new ArrayList<Music>();
				if(filenames != null){
					MediaMetadataRetriever mmr = null;
					String name;
					String duration;
					Music music;
					for (int i = filenames.length; i > 0; i--) {
						name = filenames[i-1];
						//判断名称的格式正确与否
						boolean fileFormatEstimate = fileFormatEstimate(true, name.substring(name.lastIndexOf(".")+1));
						if(fileFormatEstimate){
							tempStr0 = new StringBuilder().append(path).append("/").append(name).toString();
							if(mmr == null){
								mmr = new MediaMetadataRetriever();
							}
							try {
								// A file the retriever cannot read gets duration 0 and is
								// therefore left out.
								mmr.setDataSource(tempStr0);
								duration = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
							} catch (Exception e) {
								duration = "0";
							}
							//只收录时长超过 90 秒的歌曲
							if(Long.parseLong(duration) > 90000){
								music = new Music();
								music.url = tempStr0;
								music.name = name.substring(0, name.lastIndexOf("."));
								list.add(music);
								// Each accepted song is also inserted into the media store on a
								// worker thread.
								updateMedia(1, music.url, music.url);
							}
						}
					}
				}
				if(list != null && list.size() > 0){
					// Only a non-empty result replaces the folder's list and rebuilds the folder
					// order.
					musicList.put(path, list);
					arrangeMapAndList(true);
				}
			}
		} catch (Exception e) {
			Logger.e("DataMng scanAssignFile() "+e.toString());
		}
	}

	//整理正在播放的歌曲信息，并保存播放路径和循环模式
	private void sortPlayingInfo(String musicPath){
		// Derives list path, list name and song name from musicPath: /sd/Music/a.mp3 gives
		// /sd/Music, Music and a. Artist and ids come from that folder's list, the love flag from
		// a name match in the love folder, and the path plus loop digit is saved for the next
		// start.
		if(musicPath == null){
			return;
		}
		int ingLog = 0;
		try {
			playListPath = musicPath.substring(0, musicPath.lastIndexOf("/"));
			playListName = playListPath.substring(playListPath.lastIndexOf("/") + 1);
			playMusicPath = musicPath;
			playMusicName = fileFormatCut(musicPath.substring(musicPath.lastIndexOf("/") + 1));
			playMusicAlbumId = null;
			playMusicArtist = null;
			ingLog = 1;
			HashMap<String,Music> musicH = getMusicList(playListPath);
			if(musicH != null){
				Music music = musicH.get(playMusicName);
				if(music != null){
					playMusicArtist = music.singer;
					playMusicAlbumId = new StringBuilder().append(music.songId).append(":").append(music.albumId).toString();
				}
			}
			ingLog = 2;
			if(pathLove != null){
				musicH = getMusicList(pathLove);
				ingLog = 3;
				if(musicH != null){
					if(musicH.get(playMusicName) != null){
						playIsLove = true;
					}else{
						playIsLove = false;
					}
				}else{
					playIsLove = false;
				}
			}else{
				playIsLove = false;
			}
			if(fileUtil == null){
				fileUtil = new FileUtil();
			}
			ingLog = 6;
			if(context != null && PATH_DATA != null){
				fileUtil.writePrivate(context,PATH_DATA,new StringBuilder().append(musicPath).append(playLoopType).toString());
			}
		} catch (Exception e) {
			Logger.e("DataMng sortPlayingInfo() ingLog="+ingLog+" "+e.toString());
		}
	}

	//从媒体库读取音乐数据，按文件夹整理到 musicList
	public void formatMusicData(boolean isRefresh){
		// Rebuilds musicList from the media store. Rows left in listMedia by the last scan, files
		// the scan did not find on disk, are deleted first. Then each row of at least 90000 ms
		// with a known extension, under a storage path and outside the excluded folders, is
		// grouped by parent folder, each folder is sorted in descending pinyin order and the
		// folder list rebuilt.
		if(context == null || isScanFileRunning || isFormatMusicDataRunning){
			return;
		}
		Logger.i("DataMng formatMusicData() 获取数据");
		HashMap<String,Music> musicExistList;
		Cursor cursor;
		Music music;
		String singer;
		String sbr;
		long duration;
		List<String> paths;
		isFormatMusicDataRunning = true;
		int intLog = 0;
		try {
			if(contentResolver == null){
				contentResolver = context.getContentResolver();
			}
			if(contentResolver != null){
				intLog = 1;
				//删除媒体库中扫描时已不存在的文件记录
				if(listMedia != null && listMedia.size() > 0){
					intLog = 2;
					Iterator<?> it = null;
					try {
						it = listMedia.keySet().iterator();
					} catch (Exception e) {
						Logger.e("formatMusicData() hashMap迭代 出现错误");
					}
					intLog = 21;
					while(it != null && it.hasNext()){
						String url = (String)it.next();
						if(url != null){
							intLog = 22;
							// Each leftover path is a media-store row whose file scanFile did not
							// find; deleting by DATA removes that row.
							contentResolver.delete(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, MediaStore.Audio.Media.DATA+"=?",new String[]{url});
						}
					}
					if(listMedia != null){
						listMedia.clear();
					}
					listMedia = null;
				}
				intLog = 3;
				cursor = contentResolver.query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, null, null, null, null);
				musicExistList = new HashMap<String,Music>();
				if(cursor != null && cursor.moveToFirst()){
					intLog = 4;
					paths = SDCard.getMemoryPaths(context);
					do {
						try {
							music = new Music();
							duration = cursor.getLong(cursor.getColumnIndex(MediaStore.Audio.AudioColumns.DURATION));
							music.url = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.AudioColumns.DATA));
							//文件扩展名
							sbr = music.url.substring(music.url.lastIndexOf(".")+1);
							// The extension is lower-cased here, so MP3 and Mp3 both pass
							// fileFormatEstimate.
							if(duration >= 90000 && fileFormatEstimate(true,sbr.toLowerCase(Locale.getDefault()))){
								singer = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.AudioColumns.ARTIST));
								if(MediaStore.UNKNOWN_STRING.equals(singer)){
									singer = "未知艺术家";
								}
								if(!music.url.contains(TENCENT_MICROMSG) && !music.url.contains(PATH_RINGTONE) && paths != null){
									//只收录位于本机存储路径下的文件
									for (int i = paths.size(); i > 0; i--) {
										// Only the first storage path found in the file path
										// counts; keying musicExistList by path keeps one Music
										// per file even if the store lists it twice.
										if(music.url.contains(paths.get(i-1))){
											if(musicExistList.get(music.url) == null){
												music.duration = duration;
												music.singer = singer;
												music.name = fileFormatCut(music.url.substring(music.url.lastIndexOf("/")+1));
												music.title = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.AudioColumns.TITLE));
												music.album = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.AudioColumns.ALBUM));
												music.size = cursor.getLong(cursor.getColumnIndex(MediaStore.Audio.AudioColumns.SIZE));
												music.albumId = cursor.getLong(cursor.getColumnIndex(MediaStore.Audio.AudioColumns.ALBUM_ID));
												music.songId = cursor.getLong(cursor.getColumnIndex(MediaStore.Audio.AudioColumns._ID));
												musicExistList.put(music.url, music);
											}
											break;
										}
									}
								}
							}
						} catch (Exception e) {
							Logger.e("DataMng formatMusicData() while do"+e.toString());
						}
					} while (cursor.moveToNext());
				}
				if(cursor != null){
					try {
						cursor.close();
					} catch (Exception e) {
					}
				}
				if(pathSD == null){
					init();
				}
				intLog = 5;
				if(musicExistList != null && musicExistList.size() > 0){
					intLog = 6;
					if(musicList != null){
						musicList.clear();
					}
					if(musicList == null){
						musicList = new HashMap<String, List<Music>>();
					}
					intLog = 7;

					Iterator<?> it = musicExistList.keySet().iterator();
					String url;
					String musicPath;
					while(it.hasNext()){
						url = (String)it.next();
						music = musicExistList.get(url);
						// The folder key is everything before the last slash, e.g. /sd/Music for
						// /sd/Music/a.mp3.
						musicPath = url.substring(0, url.lastIndexOf("/"));//所在文件夹路径
						List<Music> oneMusicList = musicList.get(musicPath);
						if(oneMusicList == null || oneMusicList.size() == 0){
							oneMusicList = new ArrayList<Music>();
							oneMusicList.add(music);
							musicList.put(musicPath, oneMusicList);
						}else{
							oneMusicList.add(music);
							musicList.put(musicPath, oneMusicList);
						}
					}
					intLog = 8;
					Iterator<?> it1 = musicList.keySet().iterator();
					String keyStr;
					while (it1.hasNext()) {
						keyStr = (String) it1.next();
						List<Music> List1 = musicList.get(keyStr);
						if(List1 != null){
							Collections.sort(List1, new Comparator<Music>() {
								@Override
								public int compare(Music lhs, Music rhs) {
									return getFirstSpell(rhs.name).compareTo(getFirstSpell(lhs.name));
								}
							});
						}
					}
					//将所有集合数据进行更新
					arrangeMapAndList(true);
				}else{
					// With no usable songs, musicList becomes null while the current path is kept,
					// and musicTotalList becomes null.
					cancel(true);
					arrangeMapAndList(true);
				}
			}
		} catch (Exception e) {
			Logger.e("DataMng formatMusicData() intLog= "+intLog+" "+e.toString());
		}
		// Picks a default track when there is no current path, when the path is empty and only the
		// audition folder exists, or when something is set but neither prepared nor playing and
		// any folder exists. With playListPath 1 and path 1/2, isMusicFileExist finds no list
		// under key 1 and, if 1/2 is not an existing file, loads the first folder's alphabetically
		// first song without autoplay.
		if(musicList != null && (playMusicPath == null || (playMusicPath.equals("") && musicList.size() == 1 && musicList.containsKey(pathSD+DR.PATH_AUDITION)) || (playMusicPath != null && ((playerStatus != 2 && playerStatus != 5 && musicList != null && musicList.size() > 0))))){
			playListPath = "1";
			//传递默认参数
			isMusicFileExist(isRefresh,"1/2");
		}
		isFormatMusicDataRunning = false;
	}

	//使用线程更新系统媒体库 1插入 2修改路径 3删除
	private void updateMedia(final int type, final String oldPath, final String newPath){
		// Applies one media-store change on a new thread: 1 inserts newPath with a duration read
		// from oldPath, 2 changes the DATA path of oldPath's row, 3 deletes oldPath's row. Errors
		// on that thread are dropped, so callers never learn the result.
		if(context == null){
			return;
		}
		try {
			new Thread(new Runnable() {
				@Override
				@SuppressLint("NewApi")
				public void run() {
					try {
						ContentResolver cr = context.getContentResolver();
						if(type == 1 && oldPath != null && newPath != null){
							MediaMetadataRetriever mmr = new MediaMetadataRetriever();
							mmr.setDataSource(oldPath);
							String duration = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
							ContentValues values = new ContentValues();
							values.put(MediaStore.Audio.AudioColumns.DATA, newPath);
							values.put(MediaStore.Audio.AudioColumns.DURATION, duration);
							cr.insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values);
							mmr.release();
						}else if(type == 2 && oldPath != null && newPath != null){
							ContentValues values = new ContentValues();
							values.put(MediaStore.Audio.AudioColumns.DATA, newPath);
							cr.update(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values, MediaStore.Audio.AudioColumns.DATA+"=?", new String[]{oldPath});
						}else if(type == 3 && oldPath != null){
							cr.delete(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, MediaStore.Audio.AudioColumns.DATA+"=?", new String[]{oldPath});
						}
					} catch (Exception e) {
					}
				}
			}).start();
		} catch (Exception e) {
			Logger.e("DataMng updateMedia() "+e.toString());
		}
	}

	//message 消息处理
	@Override
	public boolean handleMessage(Message msg) {
		// Runs on the handler's looper; always returns true so every message counts as handled.
		try {
			switch (msg.what) {
			//开始播放
			case MSG_PLAY:
				if (dmPlayer != null) {
					dmPlayer.start();
				}
				break;
			//歌词更新
			case MSG_LRC_UPDATE:
				if(lrcView != null){
					lrcView.setTextView((String)msg.obj);
				}
				break;
			case MSG_LRC_ADDVIEW:
				if(lrcView != null){
					lrcView.addView();
					lrcView.setTextView("");
				}
				break;
			case MSG_LRC_REMOVEVIEW:
				if(lrcView != null){
					lrcView.removeView();
				}
				break;
			// A single retry: if the file still exists it is reloaded, otherwise another track is
			// chosen. errorRetried in sendStatus stops a second error from looping.
			case MSG_MEDIA_ERROR:
				if (dmPlayer != null) {
					dmPlayer.recycle();
				}
				if (FileUtil.isExists(playMusicPath) == null) {
					isMusicFileExist(false,playMusicPath);
				}else{
					setPlayerPath(false,playMusicPath,false);
				}
				break;
			default:
				break;
			}
		} catch (Exception e) {
			Logger.e("DataMng handleMessage "+e.toString());
		}
		return true;
	}

	/**
	 * Stops only the progress task; the shared timer keeps running for the other tasks.
	 */
	private void cancelTT(){
		if(ttPlayTime != null){
			ttPlayTime.cancel();
			ttPlayTime = null;
		}
	}

	/**
	 * Restarts the once-per-second progress task. Each tick refreshes playRunTime and playTime
	 * while playing, advances or repeats the track near its end or otherwise redraws the player,
	 * and finally checks that the current file still exists.
	 */
	private void startTT(){
		try {
			cancelTT();
			if(timer == null){
				timer = new Timer();
			}
			ttPlayTime = new TimerTask() {
				@Override
				public void run() {
					try {
						if(playerStatus == 5 && dmPlayer != null){
							playIsPlay = true;
							playRunTime = dmPlayer.getCurPos();
							tempStr1 = format(playRunTime);

							// playTotalTimeStr is null after cancel, so the first tick refills the
							// track info and the total.
							if(playTotalTimeStr == null){
								sortPlayingInfo(playMusicPath);
								playTotalTime = dmPlayer.getDuration();
								playTotalTimeStr = format(playTotalTime);
							}
							// Pads the elapsed part with 00: when the total has hours: total
							// 01:02:05 and elapsed 03:10 give 00:03:10@@01:02:05.
							if(playTotalTimeStr != null && playTotalTimeStr.length() > 5 && tempStr1 != null && tempStr1.length() <= 5){
								playTime = "00:"+tempStr1+"@@"+playTotalTimeStr;
							}else{
								playTime = tempStr1+"@@"+playTotalTimeStr;
							}
						}
						// A track counts as finished within 500 ms of its total or on a COMPLETE
						// status; playTotalTime is zeroed first so the next tick does not trigger
						// again. Single loop calls playProcessing(0), which reloads the same
						// index.
						if((playTotalTime > 0 && playTotalTime - playRunTime <= 500) || playerStatus == 8){
							playTotalTime = 0;//当前歌曲播放完成
							if(playLoopType == LT_SINGLE){
								playProcessing(0);//从头重新播放
							}else{
								playProcessing(-1);
							}
						}else{
							if(!isNotRefresh && isPlayProcessingDraw && callback != null){
								callback.refreshPlayer();
							}
						}
						//查看当前播放路径的合法性
						isMusicFileExist(false, playMusicPath);
					} catch (Exception e) {
						Logger.e("DataMng startTT run "+e.toString());
					}
				}
			};
			//立即启动，每隔 1000毫秒执行一次
			timer.schedule(ttPlayTime,0,1000);
		} catch (Exception e) {
			Logger.e("DataMng startTT() "+e.toString());
		}
	}

	//DMPlayer 播放器的回调
	@Override
	public void sendStatus(int status, String info,String tag1,String tag2) {
		// Receives player states. Each branch updates playerStatus and the timers; afterwards the
		// player screen is redrawn unless the track is playing or isNotRefresh is set, and the
		// widget is updated when drawing is allowed.
		Logger.i("sendStatus");
		try {
			switch (status) {
			case -1:
				Logger.i("ERROR");
				playerStatus = -1;
				playIsPlay = false;
				cancelTT();
				sendNotification();
				if(handler != null){
					handler.sendEmptyMessage(MSG_LRC_REMOVEVIEW);
				}
				if(!errorRetried){
					if(playMusicPath != null){
						if(handler != null){
							handler.sendEmptyMessage(MSG_MEDIA_ERROR);
						}
					}
					errorRetried = true;
				}
				break;
			case 2:
				Logger.i("PREPARED");
				playerStatus = 2;
				playTotalTime = dmPlayer.getDuration();
				playTotalTimeStr = format(playTotalTime);
				if(playTotalTimeStr == null){
					playTime = null;
				}else{
					if(playTotalTimeStr.length() > 5){
						playTime = "00:00:00@@"+playTotalTimeStr;
					}else{
						playTime = "00:00@@"+playTotalTimeStr;
					}
				}
				// The autoplay request from setPlayerPath is served by posting MSG_PLAY, so start
				// runs on the handler's looper.
				if(isAllowPlay && handler != null){
					handler.sendEmptyMessage(MSG_PLAY);
				}
				playIsPlay = false;
				errorRetried = false;
				break;
			case 4:
				Logger.i("PAUSE");
				playerStatus = 4;
				playIsPlay = false;
				sendNotification();
				if(handler != null){
					handler.sendEmptyMessage(MSG_LRC_REMOVEVIEW);
				}
				cancelTT();
				cancelTTLrc();
				// Marks the pause so the next lrcOperation shows lrcText instead of searching
				// again.
				isPauseToPlay = true;
				if(callback != null){
					callback.refreshList();
				}
				break;
			case 5:
				Logger.i("PLAYING");
				playerStatus = 5;
				playIsPlay = true;
				isPlayProcessingDraw = true;
				if(callback != null){
					callback.refreshList();
				}
				sendNotification();
				// PLAYING starts the progress timer and lyrics, broadcasts ACTION_MUSIC_START and
				// requests audio focus.
				startTT();
				lrcOperation();
				context.sendBroadcast(new Intent(ACTION_MUSIC_START));
				requestAudioFocus();
				break;
			case 7:
				Logger.i("SEEKED");
				isPauseToPlay = true;
				startTT();
				setLrcText("音乐～～",false);
				break;
			case 8:
				Logger.i("COMPLETE");
				playerStatus = 8;
				break;
			default:
				break;
			}
		} catch (Exception e) {
			Logger.e("DataMng sendStatus() info="+info+" "+e.toString());
		}
		if(!isNotRefresh && playerStatus != 5){
			if(isPlayProcessingDraw){
				Logger.i("toDraw");
				if(callback != null){
					callback.refreshPlayer();
				}
			}
		}else if(status == 7){
			// A seek while playing or while quiet clears isNotRefresh, ending the quiet period
			// started by addUriLoveList.
			isNotRefresh = false;
		}
		if(isPlayProcessingDraw){
			updateWidget();
		}
	}

	/**
	 * Posts info as the lyric line when lyrics are on. With isStop the text is also kept in
	 * lrcText for replay after a pause, and the lyric timer stops.
	 */
	private void setLrcText(String info,boolean isStop){
		if(isSwitchLrc){
			if(handler != null){
				Message msg = new Message();
				msg.what = MSG_LRC_UPDATE;
				msg.obj = new StringBuilder().append(info).append("\n").toString();
				handler.sendMessage(msg);
			}
		}
		if(isStop){
			lrcText = info;
			cancelTTLrc();
		}
	}

	/**
	 * Persists the switch as a marker file, then reapplies the lyric display; the reapply runs
	 * even when the switch did not change.
	 */
	public void changeLrcSwitch(boolean isOpen){
		try {
			if(isSwitchLrc != isOpen){
				if(isOpen && context != null && SP_SWITCH_LRC != null){
					fileUtil.writePrivate(context,SP_SWITCH_LRC,"");
				}else if(pathData != null && SP_SWITCH_LRC != null){
					FileUtil.delete(new File(pathData+SP_SWITCH_LRC));
				}
				isSwitchLrc = isOpen;
			}
			lrcOperation();
		} catch (Exception e) {
			Logger.e("DataMng changeLrcSwitch() isOpen= "+isOpen+" "+e.toString());
		}
	}

	/**
	 * With lyrics on and a song selected, shows the lyric view and uses the local .drc file when
	 * present; otherwise it searches online, or after a pause shows the stored message. With
	 * lyrics off the view is removed. The widget and notification are refreshed either way.
	 */
	public void lrcOperation(){
		try {
			if(isSwitchLrc && playMusicName != null){
				if(pathSD == null){
					return;
				}
				if(handler != null){
					handler.sendEmptyMessage(MSG_LRC_ADDVIEW);
				}
				//本地歌词文件路径
				String pathLrc = new StringBuilder().append(pathSD).append(DR.PATH_ROOT).append("/歌词/").append(playMusicName).append(".drc").toString();
				if(FileUtil.isExists(pathLrc) == null){
					if(!isPauseToPlay){
						// Looks up the song's media-store row by path to get the artist for the
						// search text.
						Cursor cursor = context.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, null, MediaStore.Audio.Media.DATA+"=?",new String[]{playMusicPath}, null);
						String title = null;
						String album = null;
						String singer = null;
						if (cursor != null && cursor.moveToFirst()) {
							title = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.AudioColumns.TITLE));
							album = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.AudioColumns.ALBUM));
							singer = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.AudioColumns.ARTIST));
						}
						if(cursor != null){
							cursor.close();
						}
						if(album != null && album.equals(MediaStore.UNKNOWN_STRING)){
							album = null;
						}
						if(singer != null && singer.equals(MediaStore.UNKNOWN_STRING)){
							singer = null;
						}
						if(title != null && title.equals("")){
							title = null;
						}
						// The artist is kept only when Utils.checkNameChese accepts it; the query
						// becomes the song name, a space and the artist.
						if(singer != null){
							if(!Utils.checkNameChese(singer)){
								singer = null;
							}
						}
						searchLrc(new StringBuilder().append(playMusicName).append(singer!=null?(" "+singer):"").toString());
					}else{
						if(lrcText != null){
							setLrcText(lrcText,true);
						}
					}
				}else{
					isPauseToPlay = false;
					if(playerStatus == 5 && handler != null){
						if(lsf != null){
							lsf.onCreate(pathLrc);
						}
						// More than one timed entry is needed before the lyric timer starts;
						// otherwise an error line is shown and kept in lrcText.
						if(lsf != null && lsf.getContentTime() != null && lsf.getContentTime().length > 1){
							Message msg = new Message();
							msg.what = MSG_LRC_UPDATE;
							msg.obj = "音乐～～\n";
							handler.sendMessage(msg);
							startTTLrc();
						}else{
							setLrcText("歌词文件错误",true);
						}
					}
				}
				updateWidget();
				sendNotification();
			}else{
				if(handler != null){
					handler.sendEmptyMessage(MSG_LRC_REMOVEVIEW);
				}
				updateWidget();
				sendNotification();
			}
		} catch (Exception e) {
			Logger.e("DataMng lrcOperation() "+e.toString());
		}
	}

	/**
	 * URLEncoder encodes spaces as +, which is replaced with %20 for the query.
	 */
	private void searchLrc(String songName){
		try {
			String songName1 = URLEncoder.encode(songName);
			songName1 = songName1.replace("+", "%20");
			String url = DR.LRC_HOST + "/search/lrc?key="+songName1;
			new RC_GET_STRING(new RC_GET_STRING.NetGetCallBack() {
				@Override
				public void recGetRes(String code,String songName,String tag2) {
					try {
						// The reply is used only when it holds all three markers the parsing below
						// relies on; otherwise a not-found message is stored.
						if(code == null || songName == null || !code.contains("down-lrc-btn") || !code.contains("/data2/lrc") || !code.contains("}\" href=\"#\"")){
							setLrcText("未搜索到歌词",true);
							return;
						}
						//从搜索结果页面中截取歌词下载地址
						String s = code.substring(code.indexOf("down-lrc-btn"));
						// Cuts from the download-button marker to the end marker, then takes from
						// /data2/lrc through .lrc inclusive, where +4 covers the four characters
						// of .lrc. If s1 contains /data2/lrc/1/x.lrc, that is the link.
						String s1 = s.substring(0, s.indexOf("}\" href=\"#\""));
						String download;
						if(s1.contains("/data2/lrc") && s1.contains(".lrc")){
							download = s1.substring(s1.indexOf("/data2/lrc"), s1.indexOf(".lrc")+4);
							//下载歌词
							downloadLrc(download,songName);
						}else{
							setLrcText("未搜索到歌词",true);
						}
					} catch (Exception e) {
						setLrcText("未搜索到歌词",true);
						Logger.e("DataMng searchLrc() recGetRes() songName= "+songName+" "+e.toString());
					}
				}
				@Override
				public void recGetErr(String code, String songName, String tag2) {
					setLrcText("查询歌词失败，请检查网络",true);
					Logger.i("DataMng searchLrc() recGetErr() songName= "+songName+" "+code);
				}
			},url,playMusicName,null);
		} catch (Exception e) {
			Logger.e("DataMng searchLrc() songName= "+songName+" "+e.toString());
		}
	}

	private void downloadLrc(String downloadLink,String songName){
		if(downloadLink == null || songName == null){
			return;
		}
		try {
			// The link is relative to DR.LRC_HOST.
			String url = DR.LRC_HOST + downloadLink;
			new RC_GET(new RC_GET.NetGetCallBack(){
				@Override
				public void recGetRes(InputStream is, int size, String songName,String tag2) {
					if(is == null || songName == null){
						return;
					}
					try {
						Logger.i("歌词下载完成"+" songName："+songName);
						if(pathSD == null && context != null){
							pathSD = SDCard.getSDCardRootPath(context);
						}
						if(pathSD != null){
							if(fileUtil == null){
								fileUtil = new FileUtil();
							}
							//保存歌词文件后重新加载歌词
							if(fileUtil.write(is, size, new StringBuilder().append(pathSD).append(DR.PATH_ROOT).append("/歌词/").append(songName).append(".drc").toString()) == 0){
								// write returning 0 counts as saved; lrcOperation then finds the
								// new .drc file and starts the lyrics.
								lrcOperation();
							}else{
								setLrcText("未搜索到歌词",true);
							}
						}
					} catch (Exception e) {
						setLrcText("未搜索到歌词",true);
						Logger.e("DataMng downloadLrc() recGetRes() songName= "+songName+" "+e.toString());
					}
				}
				@Override
				public void recGetErr(String code, String songName, String tag2) {
					setLrcText("下载歌词失败，请检查网络",true);
					Logger.i("DataMng downloadLrc() recGetErr() songName= "+songName+" "+code);
				}
			},url,songName,null);
		} catch (Exception e) {
			Logger.e("DataMng downloadLrc() download= "+downloadLink+" "+e.toString());
		}
	}

	/**
	 * Asks for a notification refresh by broadcasting DR.ACTION_NOTIFICATION with type 1.
	 */
	private void sendNotification(){
		try {
			Logger.i("DataMng sendNotification");
			if(context != null){
				Intent itnotification = new Intent(DR.ACTION_NOTIFICATION);
				itnotification.putExtra("type", 1);
				context.sendBroadcast(itnotification);
			}
		} catch (Exception e) {
			Logger.e("DataMng sendNotification() "+e.toString());
		}
	}

	/**
	 * Builds the 4x1 widget layout with its click actions: the cover opens the MusicPlayerAt
	 * activity and the three buttons broadcast play-or-pause, previous and next. All use request
	 * code 0; their actions differ, so each PendingIntent stays distinct.
	 */
	private RemoteViews initView4x1(Context context) {
		RemoteViews	rv = null;
		if(rv == null){
			rv = new RemoteViews(context.getPackageName(),R.layout.widget_layout4x1);
		}
		Intent it = new Intent(Intent.ACTION_MAIN);
		it.setComponent(new ComponentName(context.getPackageName(),new StringBuilder().append(context.getPackageName()).append(".MusicPlayerAt").toString()));
		PendingIntent image = PendingIntent.getActivity(context, 0, it, 0);
		rv.setOnClickPendingIntent(R.id.image, image);
		// 播放/暂停
		PendingIntent play_or_pause = PendingIntent.getBroadcast(context,0, new Intent(ACTION_PLAY_OR_PAUSE),0);
		rv.setOnClickPendingIntent(R.id.playSong, play_or_pause);
		// 上一曲
		PendingIntent prev = PendingIntent.getBroadcast(context,0, new Intent(ACTION_PREV), 0);
		rv.setOnClickPendingIntent(R.id.prevSong, prev);
		// 下一曲
		PendingIntent next = PendingIntent.getBroadcast(context,0, new Intent(ACTION_NEXT),0);
		rv.setOnClickPendingIntent(R.id.nextSong, next);

		return rv;
	}
	/**
	 * Works on a new thread because album art is read from a content provider. Shows the song
	 * name, a pause icon while playing and the album art or the app icon.
	 */
	public void updateWidget() {
		if(context != null){
			try {
				new Thread(new Runnable() {
					@Override
					public void run() {
						Logger.i("Widget4x1 updateWidget()");
						RemoteViews views4x1 = initView4x1(context);
						views4x1.setTextViewText(R.id.playerName, playMusicName);
						if (playIsPlay) {
							views4x1.setImageViewResource(R.id.playSong, R.drawable.e_pause_song);
						} else {
							views4x1.setImageViewResource(R.id.playSong, R.drawable.e_play_song);
						}
						long song;
						long album;
						// playMusicAlbumId is songId:albumId, so 12:34 gives song 12 and album 34.
						if(playMusicAlbumId != null && !playMusicAlbumId.equals("") && playMusicAlbumId.contains(":")){
							song = Integer.parseInt(playMusicAlbumId.split(":")[0]);
							album = Integer.parseInt(playMusicAlbumId.split(":")[1]);
							Bitmap bm = getArtwork(context, song, album);
							if(bm != null){
								views4x1.setImageViewBitmap(R.id.image, bm);
							}else{
								bm = ImgMng.getInstance(context).getBmId(R.drawable.w_icon);
								if(bm != null){
									views4x1.setImageViewBitmap(R.id.image, bm);
								}
							}
						}else{
							Bitmap bm = ImgMng.getInstance(context).getBmId(R.drawable.w_icon);
							if(bm != null){
								views4x1.setImageViewBitmap(R.id.image, bm);
							}
						}
						pushUpdate(context,null,views4x1);
					}
				}).start();
			} catch (Exception e) {
				Logger.e("DataMng updateWidget()="+e.toString());
			}
		}
	}
	//刷新桌面小部件
	private void pushUpdate(Context ctx, int[] appWidgetIds, RemoteViews views) {
		if(ctx != null && views != null){
			try {
				if(widgetManager == null){
					widgetManager = AppWidgetManager.getInstance(ctx);
				}
				// Updates every placed instance of the Widget4x1 provider at once.
				widgetManager.updateAppWidget(new ComponentName(ctx, Widget4x1.class), views);
			} catch (Exception e) {
				Logger.e("DataMng pushUpdate()="+e.toString());
			}
		}
	}

	/**
	 * A negative album id falls back to the song's own album-art entry; otherwise the album-art
	 * Uri is read, and when it has no file getArtworkFromFile is tried. Returns null when nothing
	 * decodes.
	 */
	public Bitmap getArtwork(Context context, long song_id, long album_id) {
		try {
			if (album_id < 0) {
				if (song_id >= 0) {
					Bitmap bm = getArtworkFromFile(context, song_id, -1);
					if (bm != null) {
						return bm;
					}
				}
			} else {
				ContentResolver res = context.getContentResolver();
				Uri uri = ContentUris.withAppendedId(sArtworkUri, album_id);
				if (uri != null) {
					InputStream in = null;
					try {
						in = res.openInputStream(uri);
						return BitmapFactory.decodeStream(in);
					} catch (FileNotFoundException ex) {
						// 专辑封面缩略图不存在时，直接从文件读取
						Bitmap bm = getArtworkFromFile(context, song_id, album_id);
						if (bm != null) {
							return bm;
						}
					} finally {
						try {
							if (in != null) {
								in.close();
							}
						} catch (IOException ex) {
						}
					}
				}
			}
		} catch (Exception e) {
			Logger.e("DataMng getArtwork() "+e.toString());
		}
		return null;
	}
	/**
	 * At least one id must be non-negative. A missing art file returns null.
	 */
	private Bitmap getArtworkFromFile(Context context, long songid, long albumid) {
		// Both ids negative throws IllegalArgumentException; getArtwork calls it only with a
		// non-negative song id or album id.
		Bitmap bm = null;
		if (albumid < 0 && songid < 0) {
			throw new IllegalArgumentException("Must specify an album or a song id");
		}
		try {
			if (albumid < 0) {
				Uri uri = Uri.parse("content://media/external/audio/media/"+ songid + "/albumart");
				ParcelFileDescriptor pfd = context
						.getContentResolver().openFileDescriptor(uri, "r");
				if (pfd != null) {
					FileDescriptor fd = pfd.getFileDescriptor();
					bm = BitmapFactory.decodeFileDescriptor(fd);
					pfd.close();
				}
			} else {
				Uri uri = ContentUris.withAppendedId(sArtworkUri, albumid);
				ParcelFileDescriptor pfd = context
						.getContentResolver().openFileDescriptor(uri, "r");
				if (pfd != null) {
					FileDescriptor fd = pfd.getFileDescriptor();
					bm = BitmapFactory.decodeFileDescriptor(fd);
					pfd.close();
				}
			}
		} catch (IOException ex) {
		}
		return bm;
	}

	// 将毫秒数格式化为 mm:ss 或 HH:mm:ss
	public String format(double doubFormat) {
		// Formats milliseconds as mm:ss, or as HH:mm:ss from one hour up. 3725000 is 62 minutes
		// and 5 seconds, giving 01:02:05; 65000 gives 01:05. Hours above 99 are printed in full.
		String strTemp = "00:00";
		try {
			int intTemp0 = (int) (doubFormat / (1000 * 60));
			int intTemp1 = (int) ((doubFormat) % (1000 * 60));
			intTemp1 = intTemp1 / 1000;
			if (intTemp0 >= 60) {
				if (intTemp0 / 60 > 9) {
					strTemp = new StringBuilder().append(intTemp0 / 60).append(":").toString();
				} else {
					strTemp = "0" + (intTemp0 / 60) + ":";
				}
				if ((intTemp0 % 60) > 9) {
					strTemp = new StringBuilder().append(strTemp).append((intTemp0 % 60)).append(":").toString();
				} else {
					strTemp = new StringBuilder().append(strTemp).append("0")
							.append((intTemp0 % 60)).append(":").toString();
				}
				if (intTemp1 > 9) {
					strTemp = new StringBuilder().append(strTemp)
							.append(intTemp1).toString();
				} else {
					strTemp = new StringBuilder().append(strTemp).append("0")
							.append(intTemp1).toString();
				}
			} else {
				if (intTemp0 > 9) {
					strTemp = new StringBuilder().append(intTemp0)
							.append(":").toString();
				} else {
					strTemp = "0" + intTemp0 + ":";
				}
				if (intTemp1 > 9) {
					strTemp = new StringBuilder().append(strTemp)
							.append(intTemp1).toString();
				} else {
					strTemp = new StringBuilder().append(strTemp).append("0")
							.append(intTemp1).toString();
				}
			}
			// Keeps two characters after the last colon, so the seconds field always has two
			// digits.
			strTemp = strTemp.substring(0, strTemp.lastIndexOf(":") + 3);
		} catch (Exception e) {
			strTemp = "00:00";
			Logger.e("DataMng format() "+e.toString());
		}
		return strTemp;
	}
	//把名称转换为用于排序的拼音字符串，非字母数字开头时以 ~ 开头
	@SuppressLint("DefaultLocale")
	private String getFirstSpell(String str) {
		// Builds the sort key: ASCII letters and digits are kept, Chinese characters become
		// toneless pinyin, other characters stay as they are. A name not starting with a letter or
		// digit gets a leading ~, which sorts after letters and digits, so 你好 gives ~nihao.
		// Returns null for an empty or blank name.
		String stre = null;
		try {
			str = str.trim(); // 去掉前后空格
			str = new String(str.getBytes("UTF-8"), "UTF-8");
			if (str == null){
				return stre;
			}
			if (str.equals("")){
				return stre;
			}
			str = str.toLowerCase();
			char[] chinese = str.toCharArray();
			str = "";
			if (chinese != null) {
				for (int i = 0; i < chinese.length; i++) {
					// 非特殊字符处理
					if ((chinese[i] >= '0' && chinese[i] <= '9')
							|| (chinese[i] >= 'A' && chinese[i] <= 'Z')
							|| (chinese[i] >= 'a' && chinese[i] <= 'z')) {
						str += String.valueOf(chinese[i]);
					} else {
						if(i == 0){
							// str is still empty at i == 0, so it becomes just the ~ marker before
							// this character is added.
							str = "~";
						}
						// 特殊字符处理
						Character.UnicodeBlock ub = Character.UnicodeBlock.of(chinese[i]);
						if (ub != Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS
								&& ub != Character.UnicodeBlock.CJK_COMPATIBILITY_IDEOGRAPHS
								&& ub != Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS_EXTENSION_A
								&& ub != Character.UnicodeBlock.GENERAL_PUNCTUATION
								&& ub != Character.UnicodeBlock.CJK_SYMBOLS_AND_PUNCTUATION
								&& ub != Character.UnicodeBlock.HALFWIDTH_AND_FULLWIDTH_FORMS) {

							str += chinese[i];
						} else {
							// pinyin4j returns readings ending in a tone digit, such as ni3; only
							// the first reading is used and its last character is cut.
							String[] strs = PinyinHelper.toHanyuPinyinStringArray(chinese[i]);
							if (strs != null && strs[0] != null) {
								//去掉拼音末尾的声调数字
								str += strs[0].substring(0, strs[0].length()-1);
							}
						}
					}
				}
			} else {
				return stre;
			}
		} catch (Exception e) {
			Logger.e("DataMng getFirstSpell() str="+str+"  "+e.toString());
		}
		stre = str;
		return stre;
	}

	//整理 musicList，生成排序后的文件夹列表 musicTotalList
	private void arrangeMapAndList(boolean refresh){
		// Rebuilds musicTotalList from musicList, dropping folders that are empty or named
		// sound_recorder, ringtone, alarms or ui. Keys are copied into a list first so entries can
		// be removed from the map during the walk.
		Logger.i("DataMng arrangeMapAndList() refresh: "+refresh);
		if(musicList == null){
			musicTotalList = null;
		}else{
			try {
				if(pathSort != null && pathLove != null){
					List<String> list = new ArrayList<String>();
					Iterator<?> it = musicList.keySet().iterator();
					String key;
					while(it.hasNext()){
						key = (String)it.next();
						if(key != null && list != null){
							list.add(key);
						}
					}
					List<MusicList> musicListTemp = new ArrayList<MusicList>();
					if(list != null && list.size() > 0){
						List<Music> oneMusicList;
						String listName = "";
						String[] tempStrs;
						MusicList ml;
						for (int i = 0,length = list.size(); i < length; i++) {
							key = list.get(i);
							if(key == null){
								continue;
							}
							//列表中的第一项
							if(i == 0){
								firstList = key;
							}
							oneMusicList = musicList.get(key);
							tempStrs = key.split("/");
							if(tempStrs != null && tempStrs.length > 0){
								listName = tempStrs[tempStrs.length - 1];
							}
							//去掉空列表和系统铃声、录音等目录
							if(oneMusicList == null || oneMusicList.size() < 1 || "sound_recorder".equals(listName) || "ringtone".equals(listName) || "alarms".equals(listName) || "ui".equals(listName)){
								musicList.remove(key);
								continue;
							}else{
								if(!key.equals(pathLove) && !key.equals(pathSort)){
									ml = new MusicList();
									ml.path = key;
									ml.count = oneMusicList.size();
									musicListTemp.add(ml);
								}
							}
						}
					}
					if(musicListTemp != null && musicListTemp.size() > 1){
						Collections.sort(musicListTemp, new Comparator<MusicList>() {
							@Override
							public int compare(MusicList lhs, MusicList rhs) {
								String tempLhs = lhs.path;
								String tempRhs = rhs.path;
								// A folder whose path matches a DR.SORTNAME pattern is ranked by
								// the paired label instead of its own name; the comparison then
								// uses the pinyin key of the last path segment.
								for (int j = DR.SORTNAME.length; j > 0; j = j-2) {
									if(tempLhs.contains(DR.SORTNAME[j-2])){
										tempLhs = new StringBuilder().append(tempLhs.substring(0,tempLhs.lastIndexOf("/")+1)).append(DR.SORTNAME[j-1]).toString();
									}
									if(tempRhs.contains(DR.SORTNAME[j-2])){
										tempRhs = new StringBuilder().append(tempRhs.substring(0,tempRhs.lastIndexOf("/")+1)).append(DR.SORTNAME[j-1]).toString();
									}
								}
								//去掉上级路径，留下文件夹的名称
								tempLhs = tempLhs.substring(tempLhs.lastIndexOf("/")+1);
								tempRhs = tempRhs.substring(tempRhs.lastIndexOf("/")+1);
								//文件夹按字母/拼音排序
								return getFirstSpell(tempLhs).compareTo(getFirstSpell(tempRhs));
							}
						});

					}
					// Inserted at index 0 after sorting, then the love folder goes in front of it,
					// giving love, sorted, then the rest.
					if(musicList.get(pathSort) != null){
						MusicList ml = new MusicList();
						ml.path = pathSort;
						ml.count = musicList.get(pathSort).size();
						musicListTemp.add(0, ml);
					}
					if(musicList.get(pathLove) != null){
						MusicList ml = new MusicList();
						ml.path = pathLove;
						ml.count = musicList.get(pathLove).size();
						musicListTemp.add(0, ml);
						firstList = pathLove;
					}
					musicTotalList = musicListTemp;
				}
			} catch (Exception e) {
				Logger.e("DataMng arrangeMapAndList_ "+e.toString());
			}
		}
		if(refresh && callback != null){
			callback.refreshList();
		}
	}

	/**
	 * Walks every storage path on a new thread. queryMedia first records existing media-store
	 * paths in listMedia; scanFile removes each one it finds and inserts new files, so what
	 * remains afterwards are rows for vanished files. formatMusicData runs here only when the
	 * store was empty or the scan was cancelled.
	 */
	public void scanFileThread(){
		try {
			Logger.i("DataMng scanFileThread() 扫描开始");
			isScanFileRunningCancel = false;
			new Thread(new Runnable() {
				@Override
				public void run() {
					if(context == null){
						return;
					}
					isScanFileRunning = true;
					List<String> paths = SDCard.getMemoryPaths(context);
					boolean isScan = queryMedia(paths);
					if(paths != null){
						for (int i = paths.size(); i > 0; i--) {
							scanFile(paths.get(i-1));
						}
					}
					isScanFileRunning = false;
					if(isScan || isScanFileRunningCancel){
						// A cancelled scan did not visit every file, so its leftovers are
						// discarded instead of being deleted by formatMusicData.
						if(isScanFileRunningCancel && listMedia != null){
							listMedia.clear();
							listMedia = null;
						}
						formatMusicData(true);
					}
					Logger.i("DataMng scanFileThread() 扫描完成");
				}
			}).start();
		} catch (Exception e) {
			Logger.e("PlayerUtil scanFile()  "+e.toString());
		}
	}
	//把媒体库中位于存储路径下的文件记录到 listMedia，媒体库为空时返回 true
	private boolean queryMedia(List<String> paths){
		// Returns true when the store has no rows or no resolver is available, telling
		// scanFileThread to rebuild afterwards. Paths outside the storage paths are not recorded.
		boolean status = false;
		try {
			if(contentResolver == null && context != null){
				contentResolver = context.getContentResolver();
			}
			if(contentResolver == null){
				status = true;
				return status;
			}
			Cursor cursor = contentResolver.query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, new String[] { MediaStore.Audio.Media.DATA }, null, null,null);
			if (cursor != null && cursor.moveToFirst()) {
				if(listMedia == null){
					listMedia = new HashMap<String,String>();
				}else{
					listMedia.clear();
				}
				String strTemp;
				int intTemp = 0;
				do {
					if(paths != null){
						intTemp = paths.size();
					}
					strTemp = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.DATA));
					while(intTemp > 0){
						intTemp--;
						if(strTemp.contains(paths.get(intTemp))){
							listMedia.put(strTemp, strTemp);
							break;
						}
					}
					strTemp = null;
				} while (cursor.moveToNext());
			}else{
				status = true;
			}
			if(cursor != null){
				cursor.close();
			}
		} catch (Exception e) {
			Logger.e("PlayerUtil queryMedia() "+e.toString());
		}
		return status;
	}

	//递归扫描文件夹，把音乐文件写入媒体库
	@SuppressLint("NewApi")
	private void scanFile(String path) {
		// Visits path recursively. An audio file already in listMedia is removed from it and its
		// duration updated; a new one is inserted when its duration is unknown, 0 or over 90000
		// ms, or, when the store was empty, only when over 90000 ms. Any other entry that is a
		// directory is entered. Stops once isScanFileRunningCancel is set.
		if(isScanFileRunningCancel){
			return;
		}
		int intLog = 0;
		try {
			if(path == null){
				return;
			}
			File file = new File(path);
			if(file != null){
				intLog = 1;
				//文件夹下的文件列表
				String[] filenames = file.list();
				if(filenames != null){
					MediaMetadataRetriever mmr = null;
					intLog = 2;
					String strTemp;
					int intTemp = filenames.length;
					while (intTemp > 0 && !isScanFileRunningCancel) {
						intTemp--;
						strTemp = new StringBuilder().append(path).append("/").append(filenames[intTemp]).toString();
						// A name without a dot is compared whole as an extension, so directories
						// normally fail here and reach the directory branch.
						if(strTemp != null && fileFormatEstimate(true, strTemp.substring(strTemp.lastIndexOf(".")+1))){
							intLog = 3;
							if(mmr == null){
								mmr = new MediaMetadataRetriever();
							}

							String duration;
							if(listMedia != null){
								duration = null;
								try {
									mmr.setDataSource(strTemp);
									duration = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
								} catch (Exception e) {
								}
								if(listMedia != null && strTemp != null && listMedia.get(strTemp) != null){
									//已在媒体库中，更新时长
									intLog = 6;
									try {
										listMedia.remove(strTemp);
										ContentValues values = new ContentValues();
										try {
											values.put(MediaStore.Audio.AudioColumns.DURATION, duration);
											contentResolver.update(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values, MediaStore.Audio.AudioColumns.DATA+"=?", new String[]{strTemp});
										} catch (Exception e) {
										}
									} catch (Exception e) {
									}
								}else{
									if(duration == null || Long.parseLong(duration) > 90000 || Long.parseLong(duration) == 0){
										intLog = 5;
										try {
											ContentValues values = new ContentValues();
											try {
												values.put(MediaStore.Audio.AudioColumns.DATA, strTemp);
												values.put(MediaStore.Audio.AudioColumns.DURATION, duration);
												contentResolver.insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values);
											} catch (Exception e) {
											}
										} catch (Exception e) {
										}
									}
								}
							}else{
								intLog = 7;
								try {
									mmr.setDataSource(strTemp);
									duration = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
									if(duration != null && Long.parseLong(duration) > 90000){
										ContentValues values = new ContentValues();
										try {
											values.put(MediaStore.Audio.AudioColumns.DATA, strTemp);
											values.put(MediaStore.Audio.AudioColumns.DURATION, duration);
											contentResolver.insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values);
										} catch (Exception e) {
										}
									}
								} catch (Exception e) {
								}
							}
						}else{
							intLog = 8;
							if(strTemp != null){
								File tempFile = new File(strTemp);
								if(tempFile != null && tempFile.isDirectory()){
									scanFile(tempFile.toString());
								}
							}
						}
					}
				}
			}
		} catch (Exception e) {
			Logger.e("PlayerUtil scanFile()  intLog="+intLog+" "+e.toString());
		}
	}

	//isEquals 为 true 时 str 为扩展名，否则判断 str 中是否包含音乐扩展名
	public boolean fileFormatEstimate(boolean isEquals,String str){
		// With isEquals the argument must be exactly a known extension in all lower or all upper
		// case, so Mp3 is refused; otherwise the text must contain a dot followed by one.
		try {
			if(isEquals){
				if(str.equals("mp3") || str.equals("MP3") || str.equals("m4a") || str.equals("M4A") || str.equals("aac") || str.equals("AAC") || str.equals("ogg") || str.equals("OGG") || str.equals("wav") || str.equals("WAV") || str.equals("mid") || str.equals("MID") || str.equals("amr") || str.equals("AMR") || str.equals("ape") || str.equals("APE") || str.equals("m4r") || str.equals("M4R") || str.equals("flac") || str.equals("FLAC")){
					return true;
				}
			}else{
				if(str.contains(".mp3") || str.contains(".MP3") || str.contains(".m4a") || str.contains(".M4A") || str.contains(".aac") || str.contains(".AAC") || str.contains(".ogg") || str.contains(".OGG") || str.contains(".wav") || str.contains(".WAV") || str.contains(".mid") || str.contains(".MID") || str.contains(".amr") || str.contains(".AMR") || str.contains(".ape") || str.contains(".APE") || str.contains(".m4r") || str.contains(".M4R") || str.contains(".flac") || str.contains(".FLAC")){
					return true;
				}
			}
		} catch (Exception e) {
			Logger.e("DataMng fileFormatEstimate() "+e.toString());
		}
		return false;
	}
	//去掉文件名中的音乐扩展名
	public String fileFormatCut(String str){
		// Strips the first matching extension in the fixed order below, cutting at its last
		// occurrence: song.FLAC gives song. Names without a known extension come back unchanged.
		try {
			if(str.contains(".mp3")){
				str = str.substring(0,str.lastIndexOf(".mp3"));
			}else if(str.contains(".MP3")){
				str = str.substring(0,str.lastIndexOf(".MP3"));
			}else if(str.contains(".m4a")){
				str = str.substring(0,str.lastIndexOf(".m4a"));
			}else if(str.contains(".M4A")){
				str = str.substring(0,str.lastIndexOf(".M4A"));
			}else if(str.contains(".aac")){
				str = str.substring(0,str.lastIndexOf(".aac"));
			}else if(str.contains(".AAC")){
				str = str.substring(0,str.lastIndexOf(".AAC"));
			}else if(str.contains(".ogg")){
				str = str.substring(0,str.lastIndexOf(".ogg"));
			}else if(str.contains(".OGG")){
				str = str.substring(0,str.lastIndexOf(".OGG"));
			}else if(str.contains(".wav")){
				str = str.substring(0,str.lastIndexOf(".wav"));
			}else if(str.contains(".WAV")){
				str = str.substring(0,str.lastIndexOf(".WAV"));
			}else if(str.contains(".mid")){
				str = str.substring(0,str.lastIndexOf(".mid"));
			}else if(str.contains(".MID")){
				str = str.substring(0,str.lastIndexOf(".MID"));
			}else if(str.contains(".amr")){
				str = str.substring(0,str.lastIndexOf(".amr"));
			}else if(str.contains(".AMR")){
				str = str.substring(0,str.lastIndexOf(".AMR"));
			}else if(str.contains(".ape")){
				str = str.substring(0,str.lastIndexOf(".ape"));
			}else if(str.contains(".APE")){
				str = str.substring(0,str.lastIndexOf(".APE"));
			}else if(str.contains(".m4r")){
				str = str.substring(0,str.lastIndexOf(".m4r"));
			}else if(str.contains(".M4R")){
				str = str.substring(0,str.lastIndexOf(".M4R"));
			}else if(str.contains(".flac")){
				str = str.substring(0,str.lastIndexOf(".flac"));
			}else if(str.contains(".FLAC")){
				str = str.substring(0,str.lastIndexOf(".FLAC"));
			}
		} catch (Exception e) {
			Logger.e("DateMng FileFormatCut() "+e.toString());
		}
		return str;
	}


	/**
	 * Free bytes on the primary external storage as block count times block size: 1000 available
	 * blocks of 4096 bytes give 4,096,000.
	 */
	public long getSDFreeSpace() {
		StatFs stat = new StatFs(Environment.getExternalStorageDirectory().getPath());
		long blockSize = stat.getBlockSize();
		long availableBlocks = stat.getAvailableBlocks();
		return availableBlocks * blockSize;
	}

	/**
	 * 通过摇晃手机切换下一首
	 */
	public void setSensorManager(){
		// Applies isSwitchNext, which the caller sets first: registers the accelerometer listener
		// when on, unregisters it and drops the manager when off.
		try {
			if(isSwitchNext){
				if(sensorManager == null){
					sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
				}
				//注册加速度传感器
				sensorManager.registerListener(this, SensorManager.SENSOR_ACCELEROMETER,SensorManager.SENSOR_DELAY_NORMAL);
			}else{
				if(sensorManager != null){
					sensorManager.unregisterListener(this);
				}
				sensorManager = null;
			}
		} catch (Exception e) {
			Logger.e("DataMng setSensorManager() "+e.toString());
		}
	}

	@Override
	public void onAccuracyChanged(int sensor, int accuracy) {

	}
	/**
	 * Acts only while playing with the switch on. The change from the previous reading is measured
	 * as a length and scaled by 10000 / 120: a change of (3, 4, 0) has length 5 and gives about
	 * 417, below the default threshold.
	 */
	@Override
	public void onSensorChanged(int sensor, float[] values) {
		try {
			if(playerStatus == 5 && isSwitchNext){
				deltaX = values[0] - mLastX;
				deltaY = values[1] - mLastY;
				deltaZ = values[2] - mLastZ;
				mLastX = values[0];
				mLastY = values[1];
				mLastZ = values[2];
				delta = FloatMath.sqrt(deltaX * deltaX + deltaY * deltaY + deltaZ* deltaZ) / 120 * 10000;
				//晃动幅度回落后才允许再次触发
				if (shakeTriggered && delta < 150) {
					shakeTriggered = false;
				}
				if (delta > shakeThreshold && !shakeTriggered) {
					shakeTriggered = true;
					playProcessing(-1);
					vibrate();
				}
			}
		} catch (Exception e) {
			Logger.e("DataMng onSensorChanged:"+e.toString());
		}
	}
	/**
	 * Runs the pattern once; the vibrator service is fetched on first use.
	 */
	private void vibrate() {
		try {
			if(vibrator == null && context != null){
				vibrator  = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
			}
			//第二个参数为 -1 时只震动一次
			vibrator.vibrate(pattern, -1);
		} catch (Exception e) {
			Logger.e("DataMng vibrate Error:"+e.toString());
		}
	}

	//播放的文件不存在时，从列表中移除并切换到其他歌曲
	private void isMusicFileExist(boolean isAllowPlay, String musicPath){
		// When musicPath is no longer a file, pauses and releases the player, drops the song or
		// its whole vanished folder from the lists and the media store, and loads a replacement
		// without autoplay. Nothing happens while playListPath is empty or the file exists.
		int intLog = 0;
		try {
			if (playListPath == null || playListPath.equals("") || musicPath == null) {
				return;
			}
			if(FileUtil.isExists(musicPath) == null){
				Logger.i("DataMng isMusicFileExist()");
				if (dmPlayer != null) {
					pause1(true);
					dmPlayer.recycle();
				}
				List<Music> list = null;
				String tempStr0 = null;
				intLog = 1;
				if(musicPath.contains("/") && (musicPath.lastIndexOf("/") < musicPath.length())){
					intLog = 11;
					tempStr0 = musicPath.substring(0, musicPath.lastIndexOf("/"));
				}
				if(tempStr0 != null){
					intLog = 13;
					if(musicList != null){
						list = musicList.get(tempStr0);
					}
					File file = new File(tempStr0);
					intLog = 14;
					// Folder key 1 is exempt here, so the default-track call from formatMusicData
					// is never treated as a vanished folder.
					if(!tempStr0.equals("1") && !file.exists()){
						intLog = 2;
						Logger.i("DataMng isMusicFileExist 路径： " +musicPath.substring(0, musicPath.lastIndexOf("/"))+ " 不存在！");
						//文件夹已不存在，从媒体库中删除其下的全部歌曲
						if (list != null) {
							for (int i = list.size(); i > 0; i--) {
								updateMedia(3, list.get(i-1).url, null);
							}
							list.clear();
						}
						intLog = 3;
						list = null;
						if(musicList != null){
							musicList.remove(musicPath.substring(0, musicPath.lastIndexOf("/")));
						}
						if(callback != null){
							callback.showToast("文件夹无歌曲");
						}
					}
					if (list != null) {
						intLog = 4;
						int playPosition = -1;
						int index = list.size();
						while (index > 0) {
							index--;
							// The replacement is the element before the missing one, wrapping to
							// the end: with five songs and the missing one at index 0, index 4 is
							// chosen. If it is not found, index ends at 0 and the last element is
							// chosen.
							if(list.get(index).url.equals(musicPath)){
								//取列表中的前一项作为下一首
								playPosition = index - 1;
								if (playPosition == list.size()) {
									playPosition = 0;
								}else if (playPosition == -1) {
									playPosition = list.size() - 1;
								}
								break;
							}
						}
						intLog = 5;
						if(list != null && list.size() > 0){
							intLog = 6;
							if (playPosition == -1) {
								playPosition = list.size() - 1;
							}
							tempStr0 = list.get(playPosition).url;
							// Removed only when the search really found it; after an unsuccessful
							// search index is 0, and this check keeps that entry.
							if(musicPath.equals(list.get(index).url)){
								updateMedia(3, list.get(index).url, null);
								list.remove(index);
							}
						}else if(musicList != null && musicTotalList != null && musicTotalList.size() > 0){
							intLog = 7;
							// A folder with no songs left falls back to the first folder of
							// musicTotalList and its alphabetically first song.
							tempStr0 = musicTotalList.get(0).path;
							list = musicList.get(tempStr0);
							if(list != null && list.size() > 0){
								Collections.sort(list, new Comparator<Music>() {
									@Override
									public int compare(Music lhs, Music rhs) {
										return getFirstSpell(rhs.name).compareTo(getFirstSpell(lhs.name));
									}
								});
								tempStr0 = list.get(list.size() - 1).url;
							}
						}
						if(callback != null && playerStatus == 5){
							callback.showToast("文件不存在");
						}
						intLog = 8;
					}else{
						intLog = 9;
						if(musicList != null && musicTotalList != null && musicTotalList.size() > 0){
							tempStr0 = musicTotalList.get(0).path;
							list = musicList.get(tempStr0);
							if(list != null && list.size() > 0){
								Collections.sort(list, new Comparator<Music>() {
									@Override
									public int compare(Music lhs, Music rhs) {
										return getFirstSpell(rhs.name).compareTo(getFirstSpell(lhs.name));
									}
								});
								tempStr0 = list.get(list.size() - 1).url;
							}
						}
						intLog = 10;
					}
					playMusicPath = tempStr0;
					// A folder left without songs is removed; with no folders left, all playback
					// state is cleared.
					if(musicList != null && (list == null || list.size() == 0)){
						musicList.remove(musicPath.substring(0, musicPath.lastIndexOf("/")));
					}
					if(musicList == null || musicList.size() <= 0){
						cancel(false);
					}
					Logger.i("DataMng isMusicFileExist() arrangeMapAndList()");
					arrangeMapAndList(true);
					setPlayerPath(false, playMusicPath,false);
				}
			}
		} catch (Exception e) {
			Logger.e("DataMng isMusicFileExist() intLog="+intLog+"  "+e.toString());
		}
	}

	//设置播放路径
	public void setPlayerPath(boolean isAllowPlay,String playPath,boolean isSpecial) {
		// Loads playPath into the player; autoplay happens later, on PREPARED, when isAllowPlay is
		// true. A file still being written by a collect or copy is refused with a message.
		// isSpecial plays any path without touching the playing info; otherwise a missing file is
		// handed to isMusicFileExist.
		Logger.i("DataMng setPlayerPath");
		if(musicList == null){
			return;
		}
		int intLog = 0;
		try {
			if(inOperationType != 0 && inOperationPath != null && inOperationPath.equals(playPath)){
				//文件还在写入中，不能播放
				tempStr0 = null;
				if(inOperationType == 1){
					tempStr0 = "正在收藏中";
				}else if(inOperationType == 2){
					tempStr0 = "正在移动中";
				}else if(inOperationType == 3){
					tempStr0 = "正在复制中";
				}
				if(tempStr0 != null && callback != null){
					callback.showToast(tempStr0);
				}
				return;
			}
			intLog =1;
			this.isAllowPlay = isAllowPlay;
			if(isSpecial){//特殊播放歌曲
				playIsLove = false;
				if (dmPlayer != null && context != null) {
					dmPlayer.setResPath(playPath,null,null,context);
				}
			}else{
				intLog =2;
				// Without a current list the player is paused before loading.
				if (playListPath==null||playListPath.equals("")) {
					intLog =3;
					pause1(true);
				}
				intLog =4;
				playMusicPath = playPath;//正在播放的歌曲的路径
				isPauseToPlay = false;
				if (FileUtil.isExists(playMusicPath)!=null) {
					intLog =5;
					sortPlayingInfo(playMusicPath);
					intLog =6;
					if (dmPlayer != null && context != null) {
						dmPlayer.setResPath(playMusicPath,null,null,context);
					}
				}else{
					isMusicFileExist(isAllowPlay,playPath);
				}
			}
		} catch (Exception e) {
			Logger.e("DataMng setPlayerPath: intLog= "+intLog+" playMusicPath="+playMusicPath+" "+e.toString());
		}
	}

	/**
	 * Pauses and, when asked, releases audio focus; a pause that keeps focus is used for transient
	 * focus loss so a later gain can resume.
	 */
	public void pause1(boolean isAbandonAudioFocus){
		Logger.i("pause1()");
		try {
			this.isAbandonAudioFocus = isAbandonAudioFocus;
			if (dmPlayer != null) {
				dmPlayer.pause();
			}
			if(isAbandonAudioFocus){
				abandonAudioFocus();
			}
		} catch (Exception e) {
			Logger.e("DataMng pause() isAbandonAudioFocus="+isAbandonAudioFocus+" "+e.toString());
		}
	}
	//播放和暂停，耳机按键时可语音报时
	public void startOrPause(boolean isHeadsetEvent) {
		// Toggles playback. For a headset press with time announcement on, a headset connected and
		// TTSUtil.isLxExist true: a press while playing pauses and notes the time, a second press
		// within 2000 ms speaks the time, later presses stop speech or resume. A player neither
		// prepared nor paused reloads the current song with autoplay.
		Logger.i("DataMng startOrPause()");
		try {
			if(dmPlayer != null && musicList != null){
				isNotRefresh = false;
				if(!playIsPlay && callback != null){
					callback.refreshList();
				}
				if(!isHeadsetEvent){
					if(playIsPlay){
						pause1(true);
					}else{
						dmPlayer.start();
					}
				}else{
					if(callbackTTSUtil == null){
						// When speech completes, stops or fails, the engine is destroyed and
						// playback restarts 500 ms later through MSG_PLAY.
						callbackTTSUtil = new TTSUtil.CallBack() {
							@Override
							public void sendMessage(int state) {
								stateTTSUtil = state;
								if((stateTTSUtil == TTSUtil.TTS_COMPLETE || stateTTSUtil == TTSUtil.TTS_STOP || stateTTSUtil == TTSUtil.TTS_ERROR) && handler != null){
									tts.destroy();
									tts = null;
									if(handler != null){
										handler.sendEmptyMessageDelayed(MSG_PLAY, 500);
									}
								}
							}
						};
					}
					if((isHeadset||isHeadsetBluetooth)&&isSowingTime&&TTSUtil.isLxExist(context.getApplicationContext())){
						if(playerStatus == 5){
							pause1(true);
							timeInterval = System.currentTimeMillis();
						}else if(playerStatus != 2 && playerStatus != 4){
							setPlayerPath(true,playMusicPath,false);
						}else{
							if(handler != null){
								// Drops any pending restart so this press decides what happens
								// next.
								handler.removeMessages(MSG_PLAY);
							}
							if(tts == null){
								tts = new TTSUtil(context.getApplicationContext(), callbackTTSUtil);
							}
							//暂停后 2 秒内再次按键则播报时间
							if((System.currentTimeMillis() - timeInterval) < 2000){
								// On the hour, 08点00分 becomes 08点整 and then 8点整, dropping the
								// leading zero of the hour.
								String tempStr = new SimpleDateFormat("HH点mm分",Locale.CHINESE).format(new Date(System.currentTimeMillis()));
								if(tempStr.contains("点00分")){
									tempStr = tempStr.replace("点00分", "点整");
									tempStr = new StringBuilder().append(Integer.parseInt(tempStr.split("点")[0])).append("点").append(tempStr.split("点")[1]).toString();
								}
								tts.toSpeek(tempStr,0);
								timeInterval = 0;
							}else{
								if(tts != null && stateTTSUtil == TTSUtil.TTS_SPEAKING){
									tts.stop();
								}else{
									dmPlayer.start();
								}
							}
						}
					}else{
						if(playerStatus == 5){
							pause1(true);
						}else if(playerStatus != 2 && playerStatus != 4){
							setPlayerPath(true,playMusicPath,false);
						}else{
							dmPlayer.start();
						}
					}
				}
			}
		} catch (Exception e) {
			Logger.e("DataMng startOrPause: "+e.toString());
		}
	}

	/**
	 * pos is a fraction of the track: 0.5 on a 200000 ms track seeks to 100000. While
	 * playTotalTime is 0, as after a track ends, any seek goes to 0.
	 */
	public void seekTo(double pos) {
		try {
			if (dmPlayer != null && musicList != null) {
				dmPlayer.seekTo((int) (playTotalTime * pos));
			}
		} catch (Exception e) {
			Logger.e("DataMng seekTo: "+e.toString());
		}
	}

	//切换歌曲 -1 下一首，1 上一首，0 当前歌曲
	public void playProcessing(int upOrDown) {
		// Moves to the next (-1), previous (1) or same (0) song of the playing folder; other
		// values do nothing. Steps follow the stored list, which formatMusicData leaves in
		// descending pinyin order, so -1 goes to the alphabetically next song.
		if(playProcessIsRunning || musicList == null){
			return;
		}
		if(upOrDown == 0 || upOrDown == -1 || upOrDown == 1){
		}else{
			playProcessIsRunning = false;
			return;
		}
		try {
			isNotRefresh = false;
			playProcessIsRunning = true;
			cancelTT();
			boolean isPrevNext = true;
			// A previous-track request after position 4268 restarts the current song instead of
			// going back.
			if(musicList != null && musicList.size() > 0 && upOrDown == 1 && dmPlayer != null && dmPlayer.getCurPos() >= 4268){
				//已播放一段时间时，上一首改为从头播放
				seekTo(0);
				isPrevNext = false;
			}
			if(isPrevNext){
				List<Music> list = null;
				if(musicList != null && playListPath != null){
					list = musicList.get(playListPath);
				}
				if(list != null){
					int tempInt = 0;
					int tempInt0 = list.size();
					while(tempInt0 > 0){
						tempInt0--;
						// Music.equals(String) compares the song's path.
						if(list.get(tempInt0).equals(playMusicPath)){
							// Loop and single loop both step by upOrDown; startTT passes 0 for
							// single loop so the same index reloads.
							if(playLoopType == LT_LOOP || playLoopType == LT_SINGLE){
								tempInt = tempInt0 + upOrDown;
							}else if(playLoopType == LT_RANDOM){
								// Random picks any index other than the current one; with a single
								// song tempInt 1 equals the size and wraps to 0, replaying it.
								if(list.size() > 1){
									do {
										tempInt = (int) (Math.random()*list.size());
									} while (tempInt == tempInt0);
								}else{
									tempInt = 1;
								}
							}
							// Wraps past either end: the size becomes 0 and -1 becomes the last
							// index.
							if (tempInt == list.size()) {
								tempInt = 0;
							}else if (tempInt == -1) {
								tempInt = list.size() -1;
							}
							// Player redraws stay off until the new track reports PLAYING.
							isPlayProcessingDraw=false;
							setPlayerPath(true,list.get(tempInt).url,false);
							break;
						}
					}
				}else{
					// When the playing folder has no list, the first folder's alphabetically first
					// song is played.
					if(musicList != null && musicTotalList != null && musicTotalList.size() > 0){
						tempStr0 = musicTotalList.get(0).path;
						List<Music> list1 = musicList.get(tempStr0);
						if(list1 != null && list1.size() > 0){
							Collections.sort(list1, new Comparator<Music>() {
								@Override
								public int compare(Music lhs, Music rhs) {
									return getFirstSpell(rhs.name).compareTo(getFirstSpell(lhs.name));
								}
							});
							tempStr0 = list1.get(list1.size() - 1).url;
							isPlayProcessingDraw=false;
							setPlayerPath(true,tempStr0,false);
						}
					}
				}
			}
		} catch (Exception e) {
			Logger.e("DataMng playProcessing: "+e.toString());
		} finally{
			playProcessIsRunning = false;
		}
	}

	/**
	 * 音频焦点变化监听
	 */
	private AudioManager.OnAudioFocusChangeListener afChangeListener = new AudioManager.OnAudioFocusChangeListener() {
		// Permanent loss pauses and releases focus; transient loss pauses but keeps focus and sets
		// isAudioFocus, so the next gain resumes. A gain without an earlier transient pause
		// changes nothing.
		@Override
		public void onAudioFocusChange(int focusChange) {
			Logger.i("DataMng OnAudioFocusChangeListener focusChange= "+focusChange);
			if (focusChange == AudioManager.AUDIOFOCUS_LOSS) {
				if (playerStatus == 5 && dmPlayer != null) {
					pause1(true);
				}
			} else if (focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT
					|| focusChange ==AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK) {
				// 暂时失去音频焦点
				if (playerStatus == 5 && dmPlayer != null) {
					pause1(false);
					isAudioFocus = true;
				}
			} else {
				// 获得音频焦点
				try {
					if (focusChange == AudioManager.AUDIOFOCUS_GAIN && isAudioFocus && dmPlayer != null) {
						dmPlayer.start();
						isAudioFocus = false;
					}
				} catch (Exception e) {
					Logger.e("DataMng afChangeListener AudioManager.AUDIOFOCUS_GAIN "+e.toString());
				}
			}
		}
	};

	/**
	 * Called on each PLAYING status. When the last pause kept focus, that request is released
	 * before a new one is made.
	 */
	private void requestAudioFocus(){
		try {
			if(mAudioManager == null && context != null){
				mAudioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
			}
			if(!isAbandonAudioFocus){
				abandonAudioFocus();
			}
			if(mAudioManager != null){
				mAudioManager.requestAudioFocus(afChangeListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
			}
		} catch (Exception e) {
			Logger.e("DataMng requestAudioFocus() "+e.toString());
		}
	}

	private void abandonAudioFocus(){
		if(mAudioManager != null && afChangeListener != null){
			mAudioManager.abandonAudioFocus(afChangeListener);
		}
	}

	private void cancelTTLrc() {
		Logger.i("cancelTTLrc");
		if (ttLrc != null) {
			ttLrc.cancel();
			ttLrc = null;
		}
	}
	//每 800 毫秒按播放进度刷新一次歌词
	public void startTTLrc() {
		// Every 800 ms looks up the lyric for the current whole second: position 65432 reads key
		// 65. Sampling faster than once a second means no second is skipped. A missing entry sends
		// nothing; a text that is empty or the word null shows the placeholder line.
		Logger.i("startTTLrc");
		cancelTTLrc();
		if (dmPlayer !=null) {
			try {
				if(timer == null){
					timer = new Timer();
				}
				ttLrc = new TimerTask() {
					Message msg;
					String songLrc = "";
					@Override
					public void run() {
						if(lsf.getContent() != null){
							//当前秒数对应的歌词
							songLrc = LrcUtil.lrcMap.get(dmPlayer.getCurPos()/1000);
							if (songLrc != null) {
								if(songLrc.equals("null") || songLrc.equals("")){
									songLrc = "音乐～～\n";
								}
								msg = new Message();
								msg.what = MSG_LRC_UPDATE;
								msg.obj = songLrc;
								handler.sendMessage(msg);
							}
						}
					}
				};
				timer.schedule(ttLrc, 0, 800);
			}catch(Exception e){
				Logger.e("startTTLrc: "+e.toString());
			}
		}

	}
}
