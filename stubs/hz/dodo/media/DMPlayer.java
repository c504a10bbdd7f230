/* Stand-in for the hz.dodo framework's DMPlayer (not served by any registry): wraps
 * android.media.MediaPlayer and reports its states to the callback on the main thread. */
package hz.dodo.media;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import hz.dodo.Logger;

public class DMPlayer implements MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener,
		MediaPlayer.OnErrorListener, MediaPlayer.OnSeekCompleteListener {

	public static final int ERROR = -1, PREPARED = 2, PAUSED = 4, PLAYING = 5, SEEKED = 7, COMPLETE = 8;

	public interface Callback {
		void sendStatus(int status, String info, String tag1, String tag2);
	}

	private final Callback cb;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private volatile MediaPlayer mp;
	private boolean prepared;
	// A seek asked for before the player is prepared, applied once it is (-1: none).
	private int pendingSeek = -1;
	private String path, tag1, tag2;

	public DMPlayer(Callback cb) {
		this.cb = cb;
	}

	// path: a file path, or a URI string such as content://...
	public void setResPath(String path, String tag1, String tag2, Context context) {
		String err = null;
		synchronized (this) {
			release();
			this.path = path;
			this.tag1 = tag1;
			this.tag2 = tag2;
			try {
				MediaPlayer p = new MediaPlayer();
				p.setOnPreparedListener(this);
				p.setOnCompletionListener(this);
				p.setOnErrorListener(this);
				p.setOnSeekCompleteListener(this);
				mp = p;
				if (path != null && path.contains("://"))
					p.setDataSource(context, Uri.parse(path));
				else
					p.setDataSource(path);
				p.prepareAsync();
			} catch (Throwable e) {
				Logger.e("DMPlayer setResPath() path=" + path + " " + e);
				release();
				err = e.toString();
			}
		}
		if (err != null)
			send(ERROR, err);
	}

	public void start() {
		synchronized (this) {
			if (mp == null || !prepared)
				return;
			try {
				mp.start();
			} catch (Throwable e) {
				Logger.e("DMPlayer start() " + e);
				return;
			}
		}
		send(PLAYING, path);
	}

	public void pause() {
		synchronized (this) {
			if (mp == null || !prepared)
				return;
			try {
				if (mp.isPlaying())
					mp.pause();
			} catch (Throwable e) {
				Logger.e("DMPlayer pause() " + e);
				return;
			}
		}
		send(PAUSED, path);
	}

	public synchronized void seekTo(int ms) {
		if (mp == null)
			return;
		if (!prepared) {
			pendingSeek = ms;
			return;
		}
		try {
			mp.seekTo(ms);
		} catch (Throwable e) {
			Logger.e("DMPlayer seekTo() " + e);
		}
	}

	public synchronized void recycle() {
		release();
	}

	public synchronized int getCurPos() {
		try {
			if (mp != null && prepared)
				return Math.max(0, mp.getCurrentPosition());
		} catch (Throwable e) {
			Logger.e("DMPlayer getCurPos() " + e);
		}
		return pendingSeek > 0 ? pendingSeek : 0;
	}

	public synchronized int getDuration() {
		try {
			if (mp != null && prepared)
				return Math.max(0, mp.getDuration());
		} catch (Throwable e) {
			Logger.e("DMPlayer getDuration() " + e);
		}
		return 0;
	}

	@Override
	public void onPrepared(MediaPlayer p) {
		synchronized (this) {
			if (p != mp)
				return;
			prepared = true;
			if (pendingSeek >= 0) {
				try {
					p.seekTo(pendingSeek);
				} catch (Throwable e) {
					Logger.e("DMPlayer onPrepared() seek " + e);
				}
				pendingSeek = -1;
			}
		}
		send(PREPARED, path);
	}

	@Override
	public void onSeekComplete(MediaPlayer p) {
		if (p == mp)
			send(SEEKED, path);
	}

	@Override
	public void onCompletion(MediaPlayer p) {
		if (p == mp)
			send(COMPLETE, path);
	}

	@Override
	public boolean onError(MediaPlayer p, int what, int extra) {
		synchronized (this) {
			if (p != mp)
				return true;
			release();
		}
		send(ERROR, "what=" + what + " extra=" + extra);
		return true;
	}

	private void release() {
		prepared = false;
		pendingSeek = -1;
		if (mp != null) {
			try {
				mp.release();
			} catch (Throwable e) {
				Logger.e("DMPlayer release() " + e);
			}
			mp = null;
		}
	}

	// Calls back on the main thread.
	private void send(final int status, final String info) {
		final String t1 = tag1, t2 = tag2;
		Runnable r = new Runnable() {
			@Override
			public void run() {
				try {
					if (cb != null)
						cb.sendStatus(status, info, t1, t2);
				} catch (Throwable e) {
					Logger.e("DMPlayer sendStatus() " + e);
				}
			}
		};
		if (Looper.myLooper() == Looper.getMainLooper())
			r.run();
		else
			handler.post(r);
	}
}
