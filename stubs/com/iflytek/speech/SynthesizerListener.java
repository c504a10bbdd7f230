/* Stand-in for the iFlytek speech service's SynthesizerListener (not served by any registry): the
 * progress of one spoken text; onCompleted always ends it (0, or an error code). */
package com.iflytek.speech;

import android.os.RemoteException;

public interface SynthesizerListener {
	void onBufferProgress(int progress) throws RemoteException;

	void onCompleted(int code) throws RemoteException;

	void onSpeakBegin() throws RemoteException;

	void onSpeakPaused() throws RemoteException;

	void onSpeakProgress(int progress) throws RemoteException;

	void onSpeakResumed() throws RemoteException;

	abstract static class Stub implements SynthesizerListener {
	}
}
