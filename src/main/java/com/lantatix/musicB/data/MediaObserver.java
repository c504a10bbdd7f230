/*
 * Debounces media-store change notifications into a reload of the music data. Each change cancels
 * any pending run and schedules a new one two seconds later on the given handler. When it runs, it
 * waits another two seconds for as long as a file scan or a data-format pass is still going, and
 * then calls formatMusicData(true).
 */
package com.lantatix.musicB.data;

import android.content.Context;
import android.database.ContentObserver;
import android.os.Handler;

import hz.dodo.Logger;

public class MediaObserver extends ContentObserver implements Runnable {
    Context context;
    DataMng dm;
    Handler handler;

    public MediaObserver(Handler handler, Context context) {
        super(handler);
        this.handler = handler;
        this.context = context;
    }

    @Override // android.database.ContentObserver
    public void onChange(boolean selfChange) {
        super.onChange(selfChange);
        // DataMng is obtained here, and run is only posted from this method, so dm is set before
        // run uses it.
        if (this.dm == null) {
            this.dm = DataMng.getInstance(this.context);
        }
        Logger.i("媒体数据库发生变化,延迟两秒发送更新");
        this.handler.removeCallbacks(this);
        this.handler.postDelayed(this, 2000L);
    }

    @Override // java.lang.Runnable
    public void run() {
        Logger.i("重新加载媒体库数据=" + (!this.dm.isScanFileRunning) + " " + (!this.dm.isFormatMusicDataRunning));
        if (this.dm.isScanFileRunning || this.dm.isFormatMusicDataRunning) {
            Logger.i("再次延迟两秒发送更新");
            this.handler.removeCallbacks(this);
            this.handler.postDelayed(this, 2000L);
            return;
        }
        this.dm.formatMusicData(true);
    }
}
