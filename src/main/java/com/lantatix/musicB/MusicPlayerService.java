/*
 * Long-running service that keeps the headset listener in step with DataMng's headset flags and
 * builds the ongoing playback notification. Each start broadcasts ACTION_SERVICE_STARTED once,
 * from onCreate on the first start and from onStart afterwards. ACTION_NOTIFICATION broadcasts
 * carry a "type" extra: 0 pauses a playing track and leaves the foreground, 1 rebuilds the
 * notification and enters the foreground when a music list exists. onDestroy starts the service
 * again, and onStartCommand returns START_STICKY.
 */
package com.lantatix.musicB;

import android.annotation.SuppressLint;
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

import com.lantatix.musicB.data.DR;
import com.lantatix.musicB.data.DataMng;
import com.lantatix.musicB.data.HeadSet;

import hz.dodo.Logger;

/**
 * 播放服务，负责耳机监听和通知栏控制
 */
public class MusicPlayerService extends Service {
	/**
	 * Built once, then refreshed in place by updateNotification.
	 */
	Notification mNotification;
	Intent mIntent;
	DataMng dataMng;
	int sortNameIndex;
	String listLabel;
	/**
	 * True between onCreate and the first onStartCommand, so that start does not send the started
	 * broadcast twice.
	 */
	boolean isOnCreate=false;
	/**
	 * Set after type 0 pauses playback; the next ACTION_NOTIFICATION broadcast of any type is then
	 * dropped and the flag cleared.
	 */
	private boolean isStop;
	

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		try {
			if (dataMng == null) {
				dataMng = DataMng.getInstance(this);
			}
			IntentFilter it = new IntentFilter();
			it.addAction(DR.ACTION_NOTIFICATION);
			registerReceiver(receiver, it);
			sendBroadcast(new Intent(DR.ACTION_SERVICE_STARTED));
			//当服务启动成功之后，发送广播
			isOnCreate=true;
		} catch (Exception e) {
			Logger.e("MusicPlayerService onCreate() "+e.toString());
		}
	}
	
	@Override
	public void onDestroy() {
		try {
			if (receiver != null) {
				unregisterReceiver(receiver);
				receiver = null;
			}

			//重新启动当前服务
			startService(new Intent(this, MusicPlayerService.class));
		} catch (Exception e) {
			Logger.e("MusicPlayerService onDestroy:"+e.toString());
		}
		super.onDestroy();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		onStart();
		return Service.START_STICKY;//服务被关闭后由系统重新启动
	}
	private void onStart(){
		try {
			if(isOnCreate){
				//onCreate中已经发送过广播
				isOnCreate=false;
			}else{
				sendBroadcast(new Intent(DR.ACTION_SERVICE_STARTED));
			}
			//根据耳机状态开启或关闭耳机监听
			if((dataMng.headSet==null || dataMng.isHeadset || dataMng.isHeadsetBluetooth)){
				if(dataMng.headSet==null){
					dataMng.headSet=new HeadSet();
				}
				dataMng.headSet.open(this);
			}else {
				if(dataMng.headSet!=null){
					dataMng.headSet.close(this);
					dataMng.headSet=null;
				}
			}
		} catch (Exception e) {
			Logger.e("MusicPlayerService onStart() "+e.toString());
		}
	}

	/**
	 * 接受通知栏的弹框发来的所有广播，并做相应的操作
	 *
	 */
	BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			try {
				if(intent!=null){
					String action=intent.getAction();
					Logger.i("MusicPlayerService receiver() action= "+action);
					if (action != null && DR.ACTION_NOTIFICATION.equals(action)) {
						if(isStop){
							isStop=false;
						}else{
							// A missing or negative type is ignored; types other than 0 and 1 only
							// fetch DataMng.
							int type = intent.getIntExtra("type", -1);
							if (type>=0) {
								if (dataMng==null) {
									dataMng=DataMng.getInstance(MusicPlayerService.this);
								}
								if (type == 0) {
									//停止前台服务
									if(dataMng!=null && dataMng.playerStatus==5 && dataMng.dmPlayer!=null){
										dataMng.pause1(true);
										isStop=true;
									}
									MusicPlayerService.this.stopForeground(true);
								}else if(type == 1){
									if(dataMng.musicTotalList!=null){
										//有数据时才启动前台服务
										updateNotification();
										if(mNotification!=null){
											startForeground(123456121, mNotification);
										}
									}else{
										MusicPlayerService.this.stopForeground(true);
									}
								}
							}
						}
					}
				}
			} catch (Exception e) {
				Logger.e("LaunchServiceMusic receiver "+e.toString());
			}
		}
	};

	@SuppressLint("NewApi")
	private void updateNotification() {
		try {
			if(dataMng==null){
				dataMng=DataMng.getInstance(this);
			}

			RemoteViews views=null;
			RemoteViews bigViews=null;
			// Both layouts get the same buttons and texts, except previous, which only the
			// expanded one has.
			views = new RemoteViews(getPackageName(),R.layout.status_bar);
			bigViews = new RemoteViews(getPackageName(), R.layout.status_bar_expanded);
			Intent itIn;

			//控制
			itIn=new Intent(dataMng.ACTION_PLAY_OR_PAUSE);
			views.setOnClickPendingIntent(R.id.status_bar_play, PendingIntent.getBroadcast(this, 1, itIn, 1));
			bigViews.setOnClickPendingIntent(R.id.status_bar_play, PendingIntent.getBroadcast(this, 1, itIn, 1));

			itIn=new Intent(dataMng.ACTION_NEXT);
			views.setOnClickPendingIntent(R.id.status_bar_next, PendingIntent.getBroadcast(this, 1, itIn, 1));
			bigViews.setOnClickPendingIntent(R.id.status_bar_next, PendingIntent.getBroadcast(this, 1, itIn, 1));

			itIn=new Intent(dataMng.ACTION_PREV);
			bigViews.setOnClickPendingIntent(R.id.status_bar_prev, PendingIntent.getBroadcast(this, 1, itIn, 1));

			//结束栏目
			itIn=new Intent(DR.ACTION_NOTIFICATION);
			itIn.putExtra("type", 0);//0为退出栏目，1为控制栏目
			views.setOnClickPendingIntent(R.id.status_bar_collapse, PendingIntent.getBroadcast(this, 1, itIn, 1));
			bigViews.setOnClickPendingIntent(R.id.status_bar_collapse, PendingIntent.getBroadcast(this, 1, itIn, 1));

			views.setTextViewText(R.id.status_bar_track_name, dataMng.playMusicName);
			bigViews.setTextViewText(R.id.status_bar_track_name, dataMng.playMusicName);


			views.setTextViewText(R.id.status_bar_artist_name, dataMng.playMusicArtist);
			bigViews.setTextViewText(R.id.status_bar_artist_name, dataMng.playMusicArtist);

			// SORTNAME holds key/label pairs: with {k0,L0,k1,L1} and a path containing k1, the
			// index goes 0 then 2 and the label becomes L1. The bound length-1 keeps index+1 in
			// range; with no match playListName stays, and a null name skips the lookup.
			sortNameIndex=0;
			listLabel=dataMng.playListName;
			if(listLabel!=null){
				while (sortNameIndex<DR.SORTNAME.length-1) {
					if (dataMng.playListPath.contains(DR.SORTNAME[sortNameIndex])) {
						listLabel=DR.SORTNAME[sortNameIndex+1];
						break;
					}
					sortNameIndex+=2;
				}
			}
			views.setTextViewText(R.id.status_bar_album_name, listLabel);
			bigViews.setTextViewText(R.id.status_bar_album_name, listLabel);

			if(dataMng.playIsPlay){
				views.setImageViewResource(R.id.status_bar_play, R.drawable.n_pause);
				bigViews.setImageViewResource(R.id.status_bar_play, R.drawable.n_pause);
			}else{
				views.setImageViewResource(R.id.status_bar_play, R.drawable.n_play);
				bigViews.setImageViewResource(R.id.status_bar_play, R.drawable.n_play);
			}

			Bitmap bm = null;
			// The id is read as "musicId:albumId", so "12:34" gives 12 and 34; non-numeric parts
			// throw into the catch, leaving the notification fields unchanged.
			if ((dataMng.playMusicAlbumId != null)
					&& !dataMng.playMusicAlbumId.equals("")
					&& dataMng.playMusicAlbumId.contains(":")) {
				final long musicId = Integer.parseInt(dataMng.playMusicAlbumId.split(":")[0]);
				final long albumId = Integer.parseInt(dataMng.playMusicAlbumId.split(":")[1]);
				bm = dataMng.getArtwork(this, musicId, albumId);
			}

			// Without artwork the icon view is shown and the art view gets a fallback drawable.
			if (bm != null) {
				views.setViewVisibility(R.id.status_bar_icon, View.GONE);
				views.setViewVisibility(R.id.status_bar_album_art, View.VISIBLE);
				views.setImageViewBitmap(R.id.status_bar_album_art, bm);
				bigViews.setImageViewBitmap(R.id.status_bar_album_art, bm);
			} else {
				views.setViewVisibility(R.id.status_bar_icon, View.VISIBLE);
				views.setViewVisibility(R.id.status_bar_album_art, View.GONE);
				views.setImageViewResource(R.id.status_bar_album_art, R.drawable.w_icon);
				bigViews.setImageViewResource(R.id.status_bar_album_art, R.drawable.w_icon);
			}
			if (mNotification == null) {
				mNotification = new Notification.Builder(this).build();
			}
			if (mIntent == null) {
				mIntent = new Intent(this,MusicPlayerAt.class);
			}
			mNotification.contentView = views;
			mNotification.bigContentView = bigViews;
			mNotification.flags = Notification.FLAG_ONGOING_EVENT;
			mNotification.icon = R.drawable.stat_notify_music;
			mNotification.contentIntent = PendingIntent.getActivity(this, 0, mIntent, 0);
		} catch (Exception e) {
			Logger.e("MusicPlayerService updateNotification() "+e.toString());
		}
	}

}
