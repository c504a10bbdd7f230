/* Stand-in for the iFlytek speech service's ISpeechModule (not served by any registry): the
 * module handed to InitListener.onInit; SpeechSynthesizer is one. */
package com.iflytek.speech;

public interface ISpeechModule {
}
