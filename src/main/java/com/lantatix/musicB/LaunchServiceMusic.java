/*
 * Long-running service that connects playback state in DataMng to a status bar notification.
 * onCreate gets the DataMng singleton, opens headset handling, asks the player to set its resource
 * path, and registers a receiver for "b_music_notification_execute". That receiver's type extra
 * picks the action: 1 rebuilds the notification from DataMng.playInfo and goes foreground, 2 only
 * rebuilds it, and 0 pauses playback when playerStatus is 5 and leaves the foreground.
 * onStartCommand matches the headset registration to DataMng's headset flags, and onDestroy
 * broadcasts BOOT_MY_APP_ACTION so that HZReceiver restarts the service.
 */
package com.lantatix.musicB;

import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.IBinder;
import android.view.View;
import android.widget.RemoteViews;

import hz.dodo.Logger;

public class LaunchServiceMusic extends Service {
	
	Notification mNotification;
	Intent mIntent;
	DataMng dataMng;
	BroadcastReceiver receiver;
	/**
	 * Set only when a type 0 broadcast paused playback; the next broadcast, whatever its type, is
	 * ignored and clears the flag.
	 */
	boolean ifStop;
	
	public LaunchServiceMusic() {
		super();
		receiver = new BroadcastReceiver() {
			public void onReceive(Context context, Intent intent) {
				try {
					if (intent != null
							&& "b_music_notification_execute".equals(intent.getAction())) {
						if(ifStop){
							ifStop=false;
						}else{
							int type = intent.getIntExtra("type", -1);
							if (type >= 0) {
								if (type == 0) {
									// Pauses only when playerStatus equals 5 and a player exists;
									// the service leaves the foreground either way.
									if (dataMng != null&& dataMng.playerStatus == 5&&dataMng.dmPlayer!=null) {
										dataMng.dmPlayer.pause();
										ifStop=true;
									}
									stopForeground(true);
								}
								else if (type == 1) {
									updateNotification();
									startForeground(123456111, mNotification);
								}
								else if (type == 2) {
									updateNotification();
								}
							}
						}
					}
				} catch (Exception e) {
					Logger.e("LaunchServiceMusic receiver "+e.toString());
				}
			}
		};
	}
	
	@Override
	public IBinder onBind(Intent intent) {
		Logger.i("---LaunchServiceMusic onBind");
		return null;
	}


	public void onCreate() {
		try {
			super.onCreate();
			Logger.i("---LaunchServiceMusic onCreate");
			// Exceptions are only logged, so dataMng may stay null; onStartCommand checks for this
			// and repeats the setup.
			dataMng = DataMng.getInstance(this);
			dataMng.headSet=new HeadSet();
			dataMng.headSet.open(this);
			sendBroadcast(new Intent("b_send_dmplayer_setResPath"));
			IntentFilter intentFilter=new IntentFilter();
			intentFilter.addAction("b_music_notification_execute");
			this.registerReceiver(receiver, intentFilter);
		} catch (Exception e) {
			Logger.e("LaunchServiceMusic onCreate() " + e.toString());
		}
	}

	public void onDestroy() {
		try {
			sendBroadcast(new Intent(HZReceiver.BOOT_MY_APP_ACTION));
			Logger.i("---LaunchServiceMusic onDestroy");
			Intent it=new Intent("b_send_timing_finish");
			it.putExtra("type", "LaunchService onDestroy");
			sendBroadcast(it);
			dataMng.destory();
			// headSet is null when onStartCommand ran without a headset connected.
			if(dataMng.headSet!=null){
				dataMng.headSet.close(this);
			}
			unregisterReceiver(receiver);
			super.onDestroy();
		} catch (Exception e) {
			Logger.e("LaunchServiceMusic onDestroy:"+e.toString());
		}
	}

	public int onStartCommand(Intent intent, int flags, int startId) {
		Logger.i("---LaunchServiceMusic onStart");
		// Repeats onCreate's setup when it failed before dataMng was assigned.
		if(dataMng==null){
			dataMng = DataMng.getInstance(this);
			sendBroadcast(new Intent("b_send_dmplayer_setResPath"));
			IntentFilter intentFilter=new IntentFilter();
			intentFilter.addAction("b_music_notification_execute");
			this.registerReceiver(receiver, intentFilter);
		}
		// Headset registration is created on demand and dropped when neither a wired nor a
		// Bluetooth headset is flagged.
		if(dataMng.ifHeadset||dataMng.ifHeadsetBluetooth){
			if(dataMng.headSet==null){
				dataMng.headSet=new HeadSet();
			}
			dataMng.headSet.open(this);
		}else{
			if(dataMng.headSet!=null){
				dataMng.headSet.close(this);
				dataMng.headSet=null;
			}
		}
		return super.onStartCommand(intent, flags, startId);
	}

	private void updateNotification() {
		try {
			if(dataMng==null){dataMng=DataMng.getInstance(this);}
			RemoteViews views = new RemoteViews(getPackageName(), R.layout.status_bar);
			RemoteViews bigViews = new RemoteViews(getPackageName(), R.layout.status_bar_expanded);
			
			// Every pending intent uses request code 1; they stay distinct because each has its
			// own action.
			views.setOnClickPendingIntent(R.id.status_bar_play,
					PendingIntent.getBroadcast(this, 1, new Intent(
							"b_send_dmplayer_start"), 1));
			bigViews.setOnClickPendingIntent(R.id.status_bar_play,
					PendingIntent.getBroadcast(this, 1, new Intent(
							"b_send_dmplayer_start"),	1));

			views.setOnClickPendingIntent(R.id.status_bar_next, PendingIntent
					.getBroadcast(this, 1, new Intent("b_send_dmplayer_next"),
							1));
			bigViews
			.setOnClickPendingIntent(R.id.status_bar_next, PendingIntent
					.getBroadcast(this, 1,
							new Intent("b_send_dmplayer_next"),
							1));

			bigViews
			.setOnClickPendingIntent(R.id.status_bar_prev, PendingIntent
					.getBroadcast(this, 1,
							new Intent("b_send_dmplayer_before"),
							1));

			// The collapse button sends type 0 back to this service's own receiver.
			Intent itCollapse = new Intent("b_music_notification_execute");
			itCollapse.putExtra("type", 0);
			views.setOnClickPendingIntent(R.id.status_bar_collapse, PendingIntent
					.getBroadcast(this, 1, itCollapse, 1));
			bigViews.setOnClickPendingIntent(R.id.status_bar_collapse, PendingIntent
					.getBroadcast(this, 1, itCollapse, 1));

			Intent itLrc = new Intent("b_send_lrc");
			itLrc.putExtra("type", "0");
			bigViews.setOnClickPendingIntent(R.id.status_bar_lrc, PendingIntent
					.getBroadcast(this, 1, itLrc, 1));
			if(dataMng.lrcSwitch){
				bigViews.setImageViewResource(R.id.status_bar_lrc,R.drawable.w_lrc_s_);
			}else{
				bigViews.setImageViewResource(R.id.status_bar_lrc,R.drawable.w_lrc_s);
			}

			// The track name is the file name in playInfo[1] without its extension, e.g.
			// "/music/Song.mp3" gives "Song"; a name with no dot after the last slash throws, and
			// the catch leaves the notification unchanged.
			dataMng.strTemp=dataMng.playInfo[1].substring(dataMng.playInfo[1].lastIndexOf("/")+1, dataMng.playInfo[1].lastIndexOf("."));
			views.setTextViewText(R.id.status_bar_track_name, dataMng.strTemp);
			bigViews.setTextViewText(R.id.status_bar_track_name, dataMng.strTemp);
			views.setTextViewText(R.id.status_bar_artist_name, dataMng.playInfo[7]);
			bigViews.setTextViewText(R.id.status_bar_artist_name, dataMng.playInfo[7]);
			dataMng.intTemp0=0;
			// The album label defaults to the last path segment of playInfo[0]; DR.listName is
			// read as key/label pairs, and the first key that playInfo[0] contains supplies the
			// label.
			dataMng.strTemp=dataMng.playInfo[0].substring(dataMng.playInfo[0].lastIndexOf("/")+1);
			while (dataMng.intTemp0 < DR.listName.length - 1) {
				if (dataMng.playInfo[0].contains(DR.listName[dataMng.intTemp0])) {
					dataMng.strTemp = DR.listName[dataMng.intTemp0 + 1];
					break;
				}
				dataMng.intTemp0+=2;
			}
			views.setTextViewText(R.id.status_bar_album_name, dataMng.strTemp);
			bigViews.setTextViewText(R.id.status_bar_album_name, dataMng.strTemp);
			// When dataMng.player is true, the button shows pause; otherwise it shows play.
			if(dataMng.player){
				views.setImageViewResource(R.id.status_bar_play, R.drawable.apollo_holo_dark_pause);
				bigViews.setImageViewResource(R.id.status_bar_play, R.drawable.apollo_holo_dark_pause);
			}else{
				views.setImageViewResource(R.id.status_bar_play, R.drawable.apollo_holo_dark_play);
				bigViews.setImageViewResource(R.id.status_bar_play, R.drawable.apollo_holo_dark_play);
			}
			
			Bitmap bm = null;
			// playInfo[5] holds "song:album" ids, e.g. "12:34" gives song 12 and album 34 for the
			// artwork lookup; ids that are not numbers throw into the catch.
			if (dataMng.playInfo[5] != null
					&& !dataMng.playInfo[5].equals("")&& dataMng.playInfo[5].contains(":")) {
				long song = Integer.parseInt(dataMng.playInfo[5].split(":")[0]);
				long album = Integer.parseInt(dataMng.playInfo[5].split(":")[1]);
				bm = AlbumUtil.getArtwork(this, song, album);
			}
			if (bm != null) {
				views.setViewVisibility(R.id.status_bar_icon, View.GONE);
				views.setViewVisibility(R.id.status_bar_album_art, View.VISIBLE);
				views.setImageViewBitmap(R.id.status_bar_album_art, bm);
				bigViews.setImageViewBitmap(R.id.status_bar_album_art, bm);
			} else {
				views.setViewVisibility(R.id.status_bar_icon, View.VISIBLE);
				views.setViewVisibility(R.id.status_bar_album_art, View.GONE);
				views.setImageViewResource(R.id.status_bar_album_art,R.drawable.w_icon);
				bigViews.setImageViewResource(R.id.status_bar_album_art,R.drawable.w_icon);
			}

			// The same Notification object is reused and its views are replaced on each rebuild.
			if (mNotification == null) {
				mNotification = new Notification.Builder(this).build();
			}
			if (mIntent == null) {
				mIntent = new Intent(this, MusicPlayerAt.class);
			}
			mNotification.contentView = views;
			mNotification.bigContentView = bigViews;
			mNotification.flags = Notification.FLAG_ONGOING_EVENT;
			mNotification.icon = R.drawable.stat_notify_music;
			// Tapping the notification opens MusicPlayerAt.
			mNotification.contentIntent = PendingIntent.getActivity(this, 0,mIntent, 0);

		} catch (Exception e) {
			Logger.e("DataMng updateNotification() " + e.toString());
		}
	}


}
