/* Stand-in for the iFlytek speech service's SpeechUtility (not served by any registry): reports
 * the text-to-speech engines Android has, the same list TextToSpeech.getEngines() reads (the
 * services answering TextToSpeech.Engine.INTENT_ACTION_TTS_SERVICE). */
package com.iflytek.speech;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.speech.tts.TextToSpeech;

import java.util.ArrayList;
import java.util.List;

public class SpeechUtility {
	private static SpeechUtility instance;
	private final Context ctx;
	private String appid;

	private SpeechUtility(Context ctx) {
		this.ctx = ctx;
	}

	public static synchronized SpeechUtility getUtility(Context context) {
		if (context == null) {
			return instance;
		}
		Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
		if (instance == null || instance.ctx != app) {
			instance = new SpeechUtility(app);
		}
		return instance;
	}

	/** Package names of the installed engines; empty when there is none. */
	public String[] queryAvailableEngines() {
		List<String> names = new ArrayList<String>();
		try {
			// A TextToSpeech instance is not made here only to ask it: it would bind to an engine.
			List<ResolveInfo> ris = ctx.getPackageManager().queryIntentServices(
					new Intent(TextToSpeech.Engine.INTENT_ACTION_TTS_SERVICE), 0);
			if (ris != null) {
				for (ResolveInfo ri : ris) {
					if (ri.serviceInfo != null && !names.contains(ri.serviceInfo.packageName)) {
						names.add(ri.serviceInfo.packageName);
					}
				}
			}
		} catch (Exception e) {
			android.util.Log.e("SpeechUtility", "queryAvailableEngines " + e);
		}
		return names.toArray(new String[0]);
	}

	public void setAppid(String appid) {
		this.appid = appid;
	}
}
