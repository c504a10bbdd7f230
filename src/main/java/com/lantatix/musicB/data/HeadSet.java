/*
 * Registers and unregisters HZReceiver with AudioManager as the media-button receiver. Both
 * methods build the same ComponentName from the package name and the receiver class, so close
 * undoes exactly what open set up.
 */
package com.lantatix.musicB.data;

import android.content.ComponentName;
import android.content.Context;
import android.media.AudioManager;

public class HeadSet {
    public void open(Context ctx) {
        AudioManager mAudioManager = (AudioManager) ctx.getSystemService(Context.AUDIO_SERVICE);
        ComponentName mComponentName = new ComponentName(ctx.getPackageName(), HZReceiver.class.getName());
        mAudioManager.registerMediaButtonEventReceiver(mComponentName);
    }

    public void close(Context ctx) {
        AudioManager mAudioManager = (AudioManager) ctx.getSystemService(Context.AUDIO_SERVICE);
        ComponentName mComponentName = new ComponentName(ctx.getPackageName(), HZReceiver.class.getName());
        mAudioManager.unregisterMediaButtonEventReceiver(mComponentName);
    }
}
