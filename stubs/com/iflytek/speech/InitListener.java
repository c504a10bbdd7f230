/* Stand-in for the iFlytek speech service's InitListener (not served by any registry): told once
 * the synthesizer is ready (code 0) or failed (non-zero). */
package com.iflytek.speech;

public interface InitListener {
	void onInit(ISpeechModule module, int code);
}
