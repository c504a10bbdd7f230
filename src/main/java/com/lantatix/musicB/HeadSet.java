/*
 * Registers or unregisters HZReceiver with AudioManager as the media button receiver. Both calls
 * build the same component name from the package and class, so close undoes open.
 */
package com.lantatix.musicB;

import android.content.ComponentName;
import android.content.Context;
import android.media.AudioManager;

import hz.dodo.Logger;

public class HeadSet {

	public void open(Context mContext) {
		AudioManager mAudioManager = (AudioManager) mContext
				.getSystemService(Context.AUDIO_SERVICE);
		ComponentName mComponentName = new ComponentName(
				mContext.getPackageName(), HZReceiver.class.getName());
		mAudioManager.registerMediaButtonEventReceiver(mComponentName);
		Logger.i("-----"+" HeadSet open() ");
	}

	public void close(Context mContext) {
		AudioManager mAudioManager = (AudioManager) mContext
				.getSystemService(Context.AUDIO_SERVICE);
		ComponentName mComponentName = new ComponentName(
				mContext.getPackageName(), HZReceiver.class.getName());
		mAudioManager.unregisterMediaButtonEventReceiver(mComponentName);
		Logger.i("-----"+" HeadSet close() ");
	}
}
