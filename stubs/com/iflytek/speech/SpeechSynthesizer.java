/* Stand-in for the iFlytek speech service's SpeechSynthesizer (not served by any registry): hands
 * the speaking on to Android's TextToSpeech. Each started text gets onSpeakBegin and then exactly
 * one onCompleted: 0 when spoken, an error code when it failed, was stopped or replaced. Listener
 * calls arrive on the main thread. */
package com.iflytek.speech;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;

import java.util.Locale;

public class SpeechSynthesizer implements ISpeechModule {
	private final Handler handler = new Handler(Looper.getMainLooper());
	private TextToSpeech tts;
	private boolean ready;
	private float rate = 1f, pitch = 1f;
	private int nextId;

	// The text being spoken: its id, text and listener; paused keeps it for resumeSpeaking.
	private String curId, curText;
	private SynthesizerListener curListener;
	private boolean paused;

	public SpeechSynthesizer(Context context, final InitListener listener) {
		tts = new TextToSpeech(context, new TextToSpeech.OnInitListener() {
			@Override
			public void onInit(final int status) {
				handler.post(new Runnable() {
					@Override
					public void run() {
						ready = status == TextToSpeech.SUCCESS && tts != null;
						if (ready) {
							try {
								tts.setLanguage(Locale.CHINA);
							} catch (Exception e) {
								android.util.Log.e("SpeechSynthesizer", "setLanguage " + e);
							}
						}
						if (listener != null) {
							listener.onInit(SpeechSynthesizer.this, ready ? 0 : (status != 0 ? status : -1));
						}
					}
				});
			}
		});
		tts.setOnUtteranceProgressListener(new UtteranceProgressListener() {
			@Override
			public void onStart(final String id) {
				handler.post(new Runnable() {
					@Override
					public void run() {
						begin(id);
					}
				});
			}

			@Override
			public void onDone(final String id) {
				post(id, 0);
			}

			@Override
			public void onError(String id) {
				post(id, TextToSpeech.ERROR);
			}

			@Override
			public void onError(String id, int errorCode) {
				post(id, errorCode != 0 ? errorCode : TextToSpeech.ERROR);
			}

			@Override
			public void onStop(String id, boolean interrupted) {
				post(id, TextToSpeech.STOPPED);
			}
		});
	}

	private void post(final String id, final int code) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (id != null && id.equals(curId) && !paused) {
					finish(code);
				}
			}
		});
	}

	private void begin(String id) {
		if (id != null && id.equals(curId) && curListener != null) {
			try {
				curListener.onSpeakBegin();
				curListener.onBufferProgress(100);
			} catch (Exception e) {
				android.util.Log.e("SpeechSynthesizer", "onSpeakBegin " + e);
			}
		}
	}

	// Ends the current text with onCompleted(code), once.
	private void finish(int code) {
		SynthesizerListener l = curListener;
		curId = null;
		curText = null;
		curListener = null;
		paused = false;
		if (l != null) {
			try {
				l.onCompleted(code);
			} catch (Exception e) {
				android.util.Log.e("SpeechSynthesizer", "onCompleted " + e);
			}
		}
	}

	/** speed and pitch (0..100, 50 normal) are applied; engine_type and voice_name are accepted. */
	public int setParameter(String key, String value) {
		try {
			if ("speed".equals(key)) {
				rate = Math.max(1, Integer.parseInt(value.trim())) / 50f;
			} else if ("pitch".equals(key)) {
				pitch = Math.max(1, Integer.parseInt(value.trim())) / 50f;
			}
			return 0;
		} catch (Exception e) {
			return -1;
		}
	}

	private int speak(String text) {
		curId = "dodo_tts_" + (++nextId);
		tts.setSpeechRate(rate);
		tts.setPitch(pitch);
		int rst = tts.speak(text, TextToSpeech.QUEUE_FLUSH, new Bundle(), curId);
		if (rst != TextToSpeech.SUCCESS) {
			curId = null;
		}
		return rst;
	}

	/** 0 when the text was started; its listener then gets onSpeakBegin and onCompleted. */
	public int startSpeaking(String text, SynthesizerListener listener) {
		if (tts == null || !ready || text == null || text.length() == 0) {
			return -1;
		}
		if (curId != null || paused) {
			finish(TextToSpeech.STOPPED);
		}
		curText = text;
		curListener = listener;
		int rst = speak(text);
		if (rst != TextToSpeech.SUCCESS) {
			curText = null;
			curListener = null;
			return rst != 0 ? rst : -1;
		}
		return 0;
	}

	public void stopSpeaking(SynthesizerListener listener) {
		if (tts != null) {
			tts.stop();
		}
		if (curId != null || paused) {
			finish(TextToSpeech.STOPPED);
		}
	}

	/** TextToSpeech cannot pause: the text is stopped and kept, resumeSpeaking says it again. */
	public int pauseSpeaking(SynthesizerListener listener) {
		if (tts == null || curId == null || paused) {
			return -1;
		}
		paused = true;
		tts.stop();
		try {
			if (curListener != null) {
				curListener.onSpeakPaused();
			}
		} catch (Exception e) {
			android.util.Log.e("SpeechSynthesizer", "onSpeakPaused " + e);
		}
		return 0;
	}

	public int resumeSpeaking(SynthesizerListener listener) {
		if (tts == null || !paused || curText == null) {
			return -1;
		}
		paused = false;
		try {
			if (curListener != null) {
				curListener.onSpeakResumed();
			}
		} catch (Exception e) {
			android.util.Log.e("SpeechSynthesizer", "onSpeakResumed " + e);
		}
		int rst = speak(curText);
		if (rst != TextToSpeech.SUCCESS) {
			finish(rst != 0 ? rst : -1);
			return -1;
		}
		return 0;
	}

	public void destory() {
		if (curId != null || paused) {
			finish(TextToSpeech.STOPPED);
		}
		ready = false;
		if (tts != null) {
			try {
				tts.stop();
				tts.shutdown();
			} catch (Exception e) {
				android.util.Log.e("SpeechSynthesizer", "destory " + e);
			}
			tts = null;
		}
	}
}
