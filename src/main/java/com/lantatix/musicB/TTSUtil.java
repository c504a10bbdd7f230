/*
 * Queues text and speaks it one item at a time through the iFlytek speech synthesizer, reporting
 * each state change to a CallBack. The constructor checks that the speech utility has an engine
 * and otherwise calls lxDisabled(). initTTS() builds the synthesizer, whose init callback marks it
 * ready and starts any queued text. toSpeek() appends text or pushes it to the front. speak()
 * takes the next non-empty item only while status is ready, paused, stopped or complete, and each
 * successful completion calls speak() again, so the queue drains in order.
 */
package com.lantatix.musicB;

import android.content.Context;
import android.os.RemoteException;

import com.iflytek.speech.ISpeechModule;
import com.iflytek.speech.InitListener;
import com.iflytek.speech.SpeechSynthesizer;
import com.iflytek.speech.SpeechUtility;
import com.iflytek.speech.SynthesizerListener;

import hz.dodo.Logger;

import java.util.ArrayList;
import java.util.List;

public class TTSUtil {

	public interface CallBack {
		void sendMessage(int status);

		void lxDisabled();
	}

	private final String PKGNAME_LX = "com.iflytek.cmcc";
	private final String LX_APPID = "YOUR_APP_ID";
	CallBack callback;
	/**
	 * Values of status, also passed to CallBack.sendMessage.
	 */
	public static final int TTS_UNKOWN = 0;
	public static final int TTS_INIT = 1;
	public static final int TTS_INITED = 2;
	public static final int TTS_PREPARE = 3;
	public static final int TTS_SPEAKING = 4;
	public static final int TTS_PAUSE = 5;
	public static final int TTS_COMPLETE = 6;
	public static final int TTS_STOP = 7;
	public static final int TTS_ERROR = 8;
	SpeechSynthesizer tts;
	Context ctx;
	/**
	 * -1 when there is no synthesizer, init failed or a rebuild is wanted; TTS_INIT while
	 * initialising; 0 once onInit reports success. initTTS() acts only at -1.
	 */
	int initsuccess;
	List<String> textQueue;
	int status;

	public TTSUtil(Context ctx, CallBack callBack) {
		this.ctx = ctx;
		this.callback = callBack;
		initsuccess = -1;
		// Starts with room for 6 items but grows without limit.
		textQueue = new ArrayList<String>(6);
		SpeechUtility su = SpeechUtility.getUtility(ctx);
		// Without an engine tts stays null and status stays TTS_UNKOWN, so queued text is held but
		// not spoken until installLX() succeeds.
		if (su == null || su.queryAvailableEngines() == null
				|| su.queryAvailableEngines().length <= 0) {
			if (callback != null) {
				callback.lxDisabled();
			}
		} else
			initTTS();
	}

	private void initTTS() {
		if (initsuccess == -1) {
			// A synthesizer left from an earlier init is destroyed first.
			if (tts != null)
				tts.destory();
			Logger.i("初始化TTS");
			initsuccess = TTS_INIT;
			status = TTS_INIT;
			SpeechUtility.getUtility(ctx).setAppid(LX_APPID);
			tts = new SpeechSynthesizer(ctx, new InitListener() {

				@Override
				public void onInit(ISpeechModule module, int code) {
					Logger.i("初始化回调:ISpeechModule:" + module.toString() + " - int:"
							+ code);
					// A non-zero code resets initsuccess to -1 so installLX() can retry; status
					// then stays TTS_INIT and speak() starts nothing.
					initsuccess = code == 0 ? 0 : -1;
					if (initsuccess == 0)
						status = TTS_INITED;
					todoSpeak();
				}
			});
			// Parameters are set right after construction, possibly before onInit runs, and their
			// return codes are only logged.
			int rst = tts
					.setParameter("engine_type", "local");
			Logger.i("设置引擎类型返回码:" + rst);
			rst = setVoiceName("xiaoyan");
			Logger.i("设置发音人返回码:" + rst);
			rst = setSpeed(50);
			Logger.i("设置语速返回码:" + rst);
			rst = setPitch(50);
			Logger.i("设置音调返回码:" + rst);
		}
	}

	/**
	 * Each setter returns -1 when no synthesizer exists and otherwise the synthesizer's own code.
	 */
	public int setVoiceName(String voiceName) {
		if (tts == null)
			return -1;
		return tts.setParameter("voice_name", voiceName);
	}

	public int setSpeed(int speed) {
		if (tts == null)
			return -1;
		return tts.setParameter("speed", "" + speed);
	}

	public int setPitch(int pitch) {
		if (tts == null)
			return -1;
		return tts.setParameter("pitch", "" + pitch);
	}

	public int getStatus() {
		return status;
	}

	public void destroy() {
		if (tts != null)
			tts.destory();
	}

	/**
	 * Type 1 puts the text first so it plays next without cutting off current speech; other types
	 * and null text are ignored.
	 */
	public void toSpeek(String text, int type) {
		if (text != null)
			switch (type) {
			case 0:
				add(text);
				break;
			case 1:
				insert(text);
				break;
			default:
				break;
			}
	}

	private void todoSpeak() {
		speak();
	}

	private synchronized void insert(String text) {
		textQueue.add(0, text);
		speak();
	}

	private synchronized void add(String text) {
		textQueue.add(text);
		speak();
	}

	// synchronized: the queue and status are also changed from the synthesizer's binder thread
	// (onCompleted), so only one caller can take an item and start it.
	private synchronized void speak() {
		try {
			if (textQueue.size() > 0
					&& (status == TTS_INITED || status == TTS_COMPLETE
							|| status == TTS_STOP || status == TTS_PAUSE)) {
				String tmp = null;
				// 跳过队列中的空文本
				while (textQueue.size() > 0) {
					tmp = textQueue.remove(0);
					if (tmp != null && tmp.length() > 0) {
						break;
					}
				}
				if (tmp != null && tmp.length() > 0) {
					// PREPARE blocks further starts until a callback sets a state that speak()
					// accepts.
					status = TTS_PREPARE;
					int rst = tts.startSpeaking(tmp, ttsl);
					Logger.i("语音合成返回码:" + rst);
					if (rst != 0) {
						status = TTS_ERROR;
						callback(status);
						status = TTS_STOP;
						// Tries the next queued item; this ends because each pass removes at least
						// one entry.
						speak();
					}
				}
			}
		} catch (Exception e) {
			Logger.e("Speaking()" + e.toString());
		}
	}

	com.iflytek.speech.SynthesizerListener ttsl = new SynthesizerListener.Stub() {

		@Override
		public void onBufferProgress(int progress) throws RemoteException {
			// Only full buffering counts as speaking; lower progress is ignored.
			if (progress >= 100) {
				Logger.i("缓冲进度:" + progress);
				status = TTS_SPEAKING;
				callback(status);
			}
		}

		@Override
		public void onCompleted(int code) throws RemoteException {
			Logger.i("结束回调:" + code);
			// Only a zero code moves on; any other code leaves status as it was, so the queue
			// waits until stop() or a pause sets an accepted state.
			if (code == 0) {
				status = TTS_COMPLETE;
				callback(status);
				speak();
			}
		}

		@Override
		public void onSpeakBegin() throws RemoteException {
			Logger.i("开始播放回调");
			status = TTS_SPEAKING;
			callback(status);
		}

		@Override
		public void onSpeakPaused() throws RemoteException {
			Logger.i("暂停回调");
			status = TTS_PAUSE;
			callback(status);
		}

		@Override
		public void onSpeakProgress(int progress) throws RemoteException {
		}

		@Override
		public void onSpeakResumed() throws RemoteException {
			// status stays TTS_PAUSE after a resume, and speak() accepts that state.
			Logger.i("重新播放回调");
		}
	};

	public void stop() {
		if (tts != null) {
			int rst = tts.stopSpeaking(ttsl);
			Logger.i("stop返回码:" + rst);
			// STOP is set and reported whatever stopSpeaking returns; pending text stays queued
			// and starts on the next add() or insert().
			status = TTS_STOP;
			callback(status);
		}
	}

	public void pause() {
		if (tts != null)
			if (tts.pauseSpeaking(ttsl) == 0)
				status = TTS_PAUSE;
	}

	public void resume() {
		if (tts != null) {
			tts.resumeSpeaking(ttsl);
		}
	}

	void callback(int s) {
		if (callback != null)
			callback.sendMessage(s);
	}

	public void installLX() {
		Logger.i("TTSUtil 安装讯飞了");
		initTTS();
	}

	public void unInstallLX() {
		Logger.i("TTSUtil 卸载讯飞了");
		// Destroys nothing; it only lets the next installLX() rebuild the synthesizer.
		initsuccess = -1;
	}

}
