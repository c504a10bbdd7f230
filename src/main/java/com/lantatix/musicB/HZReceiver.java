/*
 * Turns media button key-ups into the app's player broadcasts: next, previous, and play/pause (the
 * play/pause family carries type "headset"). Boot completion or BOOT_MY_APP_ACTION starts
 * LaunchServiceMusic.
 */
package com.lantatix.musicB;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.view.KeyEvent;

import hz.dodo.Logger;


public class HZReceiver extends BroadcastReceiver {
	
	/**
	 * LaunchServiceMusic sends this in onDestroy, so this receiver starts the service again.
	 */
	public static final String BOOT_MY_APP_ACTION = "com.lantatix.musicB_ACTION";
	Intent itL;
	KeyEvent event;
	Handler handler;
	@Override
	public void onReceive(Context context, Intent intent) {
		if (Intent.ACTION_MEDIA_BUTTON.equals(intent.getAction())) {
			event = intent.getParcelableExtra(Intent.EXTRA_KEY_EVENT);
			if (event == null) {
				return;
			}
			try {
				// Key-downs are only logged; all actions fire on key-up.
				if (event.getAction() == KeyEvent.ACTION_DOWN) {
					Logger.i("---------按下:" + event.getKeyCode());

				}
				if (event.getAction() == KeyEvent.ACTION_UP) {
					Logger.i("---------抬起:" + event.getKeyCode());
					switch (event.getKeyCode()) {
					case KeyEvent.KEYCODE_MEDIA_NEXT:
						context.sendBroadcast(new Intent("b_send_dmplayer_next"));
						break;
					case KeyEvent.KEYCODE_MEDIA_PREVIOUS:
						context.sendBroadcast(new Intent("b_send_dmplayer_before"));
						break;
					case KeyEvent.KEYCODE_HEADSETHOOK:
					case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
					case KeyEvent.KEYCODE_MEDIA_PLAY:
					case KeyEvent.KEYCODE_MEDIA_PAUSE:
						Intent itMS = new Intent("b_send_dmplayer_start");
						itMS.putExtra("type", "headset");
						context.sendBroadcast(itMS);
					}
				}
				// Stops an ordered media button broadcast from reaching other receivers; this runs
				// for key-down and key-up alike.
				abortBroadcast();
			} catch (Exception e) {
				Logger.e("HZReceiver event=" + event.getAction() + "  "+ e.toString());
			}
		}
		if (Intent.ACTION_BOOT_COMPLETED.equals(intent.getAction())
				|| HZReceiver.BOOT_MY_APP_ACTION.equals(intent.getAction())) {
			Logger.i("---启动服务");
			context.startService(new Intent(context, LaunchServiceMusic.class));
		}
		
	}


}
