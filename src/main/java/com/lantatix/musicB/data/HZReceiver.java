/*
 * Turns media-button and app broadcasts into playback commands on the shared DataMng instance. A
 * hardware button release starts MusicPlayerService and then maps the key to next, previous or
 * play/pause. Play/pause is not run inside onReceive: it is queued as message 1 on a Handler, and
 * handleMessage later calls startOrPause(true). Other intents are matched against DataMng's action
 * strings for play/pause, previous, next and seek, and boot completion only starts the service.
 */
package com.lantatix.musicB.data;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;

import com.lantatix.musicB.MusicPlayerService;

import hz.dodo.Logger;

public class HZReceiver extends BroadcastReceiver implements Handler.Callback {
    /**
     * Fetched lazily on the first broadcast that needs it and then reused by this receiver
     * instance.
     */
    DataMng dataMng;
    KeyEvent event;
    /**
     * Created on the first play/pause key with this receiver as its callback, so message 1 lands
     * in handleMessage.
     */
    Handler handler;
    Intent lastIntent;

    @Override // android.content.BroadcastReceiver
    public void onReceive(Context context, Intent intent) {
        if (context != null && intent != null) {
            if (Intent.ACTION_MEDIA_BUTTON.equals(intent.getAction())) {
                this.event = intent.getParcelableExtra(Intent.EXTRA_KEY_EVENT);
                if (this.event != null) {
                    try {
                        // Only a key release acts, so a press and release pair triggers each
                        // command once.
                        if (this.event.getAction() == KeyEvent.ACTION_UP) {
                            context.startService(new Intent(context, MusicPlayerService.class));
                            if (this.dataMng == null) {
                                this.dataMng = DataMng.getInstance(context);
                            }
                            switch (this.event.getKeyCode()) {
                                case KeyEvent.KEYCODE_HEADSETHOOK:
                                case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
                                    // Sets the wired-headset flag before queueing the toggle that
                                    // handleMessage performs.
                                    this.dataMng.isHeadset = true;
                                    if (this.handler == null) {
                                        this.handler = new Handler(this);
                                    }
                                    this.handler.sendEmptyMessage(1);
                                    break;
                                case KeyEvent.KEYCODE_MEDIA_STOP:
                                case KeyEvent.KEYCODE_MEDIA_REWIND:
                                case KeyEvent.KEYCODE_MEDIA_FAST_FORWARD:
                                default:
                                    break;
                                // Direction convention of playProcessing: -1 moves to the next
                                // track and 1 to the previous, the same mapping the ACTION_NEXT
                                // and ACTION_PREV branches below use.
                                case KeyEvent.KEYCODE_MEDIA_NEXT:
                                    this.dataMng.playProcessing(-1);
                                    break;
                                case KeyEvent.KEYCODE_MEDIA_PREVIOUS:
                                    this.dataMng.playProcessing(1);
                                    break;
                                case KeyEvent.KEYCODE_MEDIA_PLAY:
                                case KeyEvent.KEYCODE_MEDIA_PAUSE:
                                    // Separate play and pause keys set the Bluetooth flag instead,
                                    // but queue the same toggle.
                                    this.dataMng.isHeadsetBluetooth = true;
                                    if (this.handler == null) {
                                        this.handler = new Handler(this);
                                    }
                                    this.handler.sendEmptyMessage(1);
                                    break;
                            }
                        }
                        // Runs for presses and releases alike, stopping lower-priority receivers
                        // of this ordered broadcast from also handling the button.
                        abortBroadcast();
                    } catch (Exception e) {
                        Logger.e("HZReceiver event=" + this.event.getAction() + "  " + e.toString());
                    }
                }
            } else {
                if (this.dataMng == null) {
                    this.dataMng = DataMng.getInstance(context);
                }
                String action = intent.getAction();
                if (action.equals(Intent.ACTION_BOOT_COMPLETED)) {
                    if (context != null) {
                        context.startService(new Intent(context, MusicPlayerService.class));
                    }
                } else if (action.equals(this.dataMng.ACTION_PLAY_OR_PAUSE)) {
                    this.dataMng.startOrPause(false);
                } else if (action.equals(this.dataMng.ACTION_PREV)) {
                    this.dataMng.playProcessing(1);
                } else if (action.equals(this.dataMng.ACTION_NEXT)) {
                    this.dataMng.playProcessing(-1);
                } else if (action.equals(this.dataMng.ACTION_SEEKED)) {
                    // -1 is the default when the extra is missing; any value above it, including
                    // 0, is passed on as the seek position.
                    double dragPlay = intent.getDoubleExtra("dragPlay", -1.0d);
                    if (dragPlay > -1.0d) {
                        this.dataMng.seekTo(dragPlay);
                    }
                }
            }
        }
    }

    @Override // android.os.Handler.Callback
    public boolean handleMessage(Message msg) {
        try {
            switch (msg.what) {
                case 1:
                    if (this.dataMng != null) {
                        // 1 is the only message code this class sends; it toggles playback with
                        // startOrPause(true).
                        this.dataMng.startOrPause(true);
                        break;
                    }
                    break;
            }
        } catch (Exception e) {
            Logger.i("HZReceiver handleMessage() " + e.toString());
        }
        // Always reports the message as handled, including unknown codes and caught failures.
        return true;
    }
}
