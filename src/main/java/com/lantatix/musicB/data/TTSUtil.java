/*
 * Speaks queued text through an iFlytek SpeechSynthesizer and reports each status change to a
 * CallBack. The constructor sets up the engine only when one is available. The init listener then
 * drains any text queued during setup. toSpeek appends text or puts it at the head of a shared
 * list and calls speak(). speak() starts at most one utterance, and only when status is idle. The
 * synthesizer listener updates the same status field and, after a successful completion, calls
 * speak() again, so the list plays in order. installLX runs initialisation again, but only after
 * unInstallLX has reset initsuccess to -1.
 */
package com.lantatix.musicB.data;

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
	public final static int TTS_UNKOWN = 0;
	public final static int TTS_INIT = 1;
	public final static int TTS_INITED = 2;
	public final static int TTS_PREPARE = 3;
	public final static int TTS_SPEAKING = 4;
	public final static int TTS_PAUSE = 5;
	public final static int TTS_COMPLETE = 6;
	public final static int TTS_STOP = 7;
	public final static int TTS_ERROR = 8;
	
	/**
	 * Holds one of the TTS_ constants; speak() reads it to decide whether a new utterance may
	 * start.
	 */
	int status;
	private final String PKGNAME_LX = "com.iflytek.cmcc";
	private final String LX_APPID = "YOUR_IFLYTEK_APPID";
	
	SpeechSynthesizer tts;
	List<String> ltVls;
	/**
	 * -1 means not initialised or failed, TTS_INIT (1) means waiting for onInit, and 0 means the
	 * engine reported success; initTTS proceeds only at -1.
	 */
	int initsuccess;
	Context ctx;
	CallBack callback;
	
	public TTSUtil(Context context,CallBack callBack){
		ctx = context;
		callback = callBack;
		initsuccess = -1;
		ltVls = new ArrayList<String>(6);
		// With no engine, tts stays null, so the setters return -1 and speak, stop and pause do
		// nothing, while toSpeek still queues text.
		if (isLxExist(ctx))
		{
			initTTS();
		}		
	}

	public static boolean isLxExist(Context context) {
		SpeechUtility su = SpeechUtility.getUtility(context);

		if (su != null && su.queryAvailableEngines() != null && su.queryAvailableEngines().length > 0) {
			return true;
		} else {
			return false;
		}
	}
	
	private void initTTS(){
		if (initsuccess == -1)
		{
			if(tts != null){
				tts.destory();
			}
			initsuccess = TTS_INIT;
			status = initsuccess;
			SpeechUtility.getUtility(ctx).setAppid(LX_APPID);
			tts = new SpeechSynthesizer(ctx,new InitListener() {
				@Override
				public void onInit(ISpeechModule module, int code) {
					initsuccess = code == 0?0:-1;
					if(initsuccess == 0){
						status = TTS_INITED;
					}
					todoSpeak();
				}
			});
			
			tts.setParameter("engine_type", "local");	// 语音合成所使用的引擎模式
			setVoiceName("xiaoyan");	// 设定默认播音人
			setSpeed(50);				// 默认语速
			setPitch(50);				// 默认音调
		}	
	}
	
	public int setVoiceName(String name){	//小燕:xiaoyan   小峰:xiaofeng
		if (tts == null) return -1;
		return tts.setParameter("voice_name", name);
	}
	public int setSpeed(int value){
		if (tts == null) return -1;
		return tts.setParameter("speed", ""+value);
	}
	public int setPitch(int value){
		if (tts == null) return -1;
		return tts.setParameter("pitch", ""+value);
	}
	
	public int getStatus(){
		return status;
	}
	
	public void destroy(){		
		if(tts != null){
			tts.destory();
		}
		if(ltVls != null){
			ltVls.clear();
		}
		tts = null;
		ltVls = null;
		ctx = null;
		callback = null;
	}
	
	/**
	 * Type 0 appends to the end of the queue, type 1 puts the text at the head so it plays next;
	 * null text and other types are ignored.
	 */
	public void toSpeek(String txt,int type){
			if (txt != null)
			{
				switch (type)
				{
					case 0:
						add(txt);
						break;
					case 1:
						insert(txt);
						break;
					default:
						break;
				}
			}
	}
	
	private void todoSpeak(){
		speak();
	}
	private void insert(String txt){
		ltVls.add(0, txt);
		speak();
	}
	private void add(String txt){
		ltVls.add(txt);
		speak();
	}
	
	SynthesizerListener ttsl = new SynthesizerListener.Stub(){

		@Override
		public void onBufferProgress(int progress) throws RemoteException {
			if (progress >= 100) {
				status = TTS_SPEAKING;
				callback(status);			
			}
		}

		@Override
		public void onCompleted(int code) throws RemoteException {
			// A successful completion chains straight into the next queued text; a non-zero
			// completion code reports TTS_ERROR, and the queue waits for the next add or insert.
			status = code == 0 ? TTS_COMPLETE : TTS_ERROR;
			callback(status);
			if (code == 0)
			{
				speak();
			}
		}

		@Override
		public void onSpeakBegin() throws RemoteException {
			status = TTS_SPEAKING;
			callback(status);
		}

		@Override
		public void onSpeakPaused() throws RemoteException {
			status = TTS_PAUSE;
			callback(status);			
		}

		@Override
		public void onSpeakProgress(int progress) throws RemoteException {
			
		}

		@Override
		public void onSpeakResumed() throws RemoteException {
			// Unlike the other events, a resume updates status without notifying the callback.
			Logger.i("重新播放回调");
			status = TTS_SPEAKING;
		}		
	};
	
	private void speak(){
		try
		{
			// Only idle states may start speech; PREPARE, SPEAKING and PAUSE block it so that add
			// and insert only queue while audio is in progress or paused.
			if (ltVls != null && ltVls.size() > 0 && tts != null
					&& (status == TTS_INITED
							|| status == TTS_COMPLETE
							|| status == TTS_STOP
							|| status == TTS_ERROR)
					)
			{
				String tmp = null;
				// Discards null and empty entries; for a queue of "" and "hi", the "" is removed
				// and "hi" is spoken, while a queue holding only "" leaves tmp empty and starts
				// nothing.
				while (ltVls.size() > 0)
				{
					tmp = ltVls.remove(0);
					if (tmp != null && tmp.length() > 0)
					{
						break;
					}
				}
				if (tmp != null && tmp.length() > 0)
				{
					// PREPARE is set before startSpeaking, so add or insert calls arriving during
					// the start only queue text instead of starting a second utterance.
					status = TTS_PREPARE;
					int rst = tts.startSpeaking(tmp, ttsl);
					// A failed start reports ERROR, then sets STOP so the recursive speak() passes
					// the idle check and tries the next entry; each failure consumes one entry, so
					// the recursion ends when the queue empties.
					if (rst != 0)
					{
						status = TTS_ERROR;
						callback(status);
						status = TTS_STOP;
						speak();
					}
				}
			}
		}
		catch (Exception e)
		{
			Logger.e("Speaking()" + e.toString());
		}
	}
	
	public void stop(){
		if (tts != null)
		{
			// The queue is not cleared, and STOP counts as idle, so the next add or insert resumes
			// with the remaining entries.
			tts.stopSpeaking(ttsl);
			status = TTS_STOP;
			callback(status);
		}
	}
	
	public void pause(){
		if (tts != null)
		{
			int rst = tts.pauseSpeaking(ttsl);
			if (rst == 0)
			{
				status = TTS_PAUSE;
			}
		}
	}
	
	public void resume(){
		if (tts != null)
		{
			tts.resumeSpeaking(ttsl);
		}
	}
	
	void callback(int stt){
		if(callback != null)callback.sendMessage(stt);
	}
	
	public void installLX(){
		initTTS();
	}
	public void unInstallLX(){
		initsuccess = -1;
	}
	
	public interface CallBack{
		void sendMessage(int stt);
	}
}
