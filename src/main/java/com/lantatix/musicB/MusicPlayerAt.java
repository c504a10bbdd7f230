/*
 * Hosts the player's full-screen VRL view, shows a loading dialog and routes audio files opened
 * from outside the app into playback. onCreate posts message 0, and handleMessage then registers
 * the service-started receiver, starts MusicPlayerService and, if the launch intent carries data,
 * posts message 2 to run openAudio. That receiver fetches the shared DataMng and initialises the
 * view, so dataMng is null until the broadcast arrives or openAudio creates it. onNewIntent reuses
 * openAudio for files opened while the activity exists.
 */
package com.lantatix.musicB;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.AsyncQueryHandler;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.OpenableColumns;
import android.view.KeyEvent;

import com.lantatix.musicB.data.DR;
import com.lantatix.musicB.data.DataMng;
import com.lantatix.musicB.view.VRL;

import hz.dodo.FileUtil;
import hz.dodo.HZDodo;
import hz.dodo.Logger;
import hz.dodo.PaintUtil;
import hz.dodo.PkgMng;

import java.util.HashMap;

/**
 * 总界面activity界面
 *
 */
public class MusicPlayerAt extends Activity implements Handler.Callback{
	private VRL vrl;
	/**
	 * Set by the service-started receiver or by openAudio, whichever runs first; null before that.
	 */
	private DataMng dataMng;
	/** 后台运行重新打开时，是否需要让当前程序显示在首位 */
	public boolean isNeedMove=false;
	/**
	 * Set together with musicUri, and only in the email-attachment branch of openAudio.
	 */
	public String musicUriName;
	public Uri musicUri;
	public Handler handler;
	public ProgressDialog dialog;
	private String promptInfo;
	/**
	 * True from onCreate until the first onResume, so that onResume skips starting the service,
	 * which message 0 already does.
	 */
	private boolean isOnCreate=false;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The background color is set before the VRL view is attached, so the loading dialog
		// appears over a light background instead of a blank window.
		this.findViewById(android.R.id.content).setBackgroundColor(0xfffdfdfd);
		showDialog("  正在加载中，请稍候......      ");//加载提示

		// The VRL view is created before the first message is posted, because message 0 reads
		// vrl.SP_FIRST_START.
		HZDodo hzDodo = new HZDodo(this, false);
		vrl=new VRL(this, hzDodo.getFw(), hzDodo.getFh());
		setContentView(vrl);

		PaintUtil.getInstance(this.getWindowManager());

		// Created on the main thread, so messages 0, 1 and 2 run there after onCreate returns.
		handler=new Handler(this);
		handler.sendEmptyMessage(0);
		isOnCreate = true;
		Logger.i("MusicPlayerAt onCreate()");
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		if (dialog == null){
    		dialog = new ProgressDialog(this);//只创建一次，之后复用
			dialog.setCanceledOnTouchOutside(false);//传入false，只能按返回键取消
    	}
		dialog.setMessage(promptInfo);
        return dialog;
	}
    /**
     * Null or empty text is ignored; exceptions are only logged.
     */
    public void showDialog(String str){
    	try {
			if(str==null || str.equals("")){
				return;
			}
			promptInfo=str;
			showDialog(1);
		} catch (Exception e) {
			Logger.e("MusicPlayerAt sendDialog:"+e.toString());
		}
    }
    /**
     * Nothing happens unless the dialog is showing; the cancel itself runs later, as message 1.
     */
    public void cancelDialog(){
    	try {
			if (dialog!=null && dialog.isShowing() && handler!=null) {
				//通过handler来清除dialog
				handler.sendEmptyMessage(1);
			}
		} catch (Exception e) {
			Logger.e("MusicPlayerAt sendDialog:"+e.toString());
		}
    }

	@Override  
    public boolean onKeyDown(int keyCode, KeyEvent event) {  
        // True marks the key as consumed; headset-hook and the play, pause and next keys return
        // false and stay unconsumed.
        boolean isSuper=false; //是否调用super方法  
        boolean result=true; //不调用super方法时的返回值
        switch (keyCode) {  
        case KeyEvent.KEYCODE_MENU: //菜单  
        case KeyEvent.KEYCODE_SEARCH:
        	break;  
        // Back works in priority order: close the view's edit dialog, then leave list edit mode
        // (isHandler 2), then cancel a scan or refresh and reset home to the top, else let the
        // view go back; with no view the task moves to the background.
        case KeyEvent.KEYCODE_BACK:        //返回按钮
        	if (vrl!=null) {
        		if (vrl.isDialog) {
        			vrl.isDialog=false;
        			if(vrl.vsedit!=null){
        				vrl.vsedit.destory();
        			}
        			vrl.vsedit=null;
				}else if(vrl.vlist != null && vrl.vlist.isHandler == 2){
					vrl.vlist.showPrompt();
        			vrl.vlist.editDestory();
				}else if(dataMng != null && (dataMng.isScanFileRunning || (vrl.ifRefresh != -1 && vrl.ifRefresh != 0))){
					// The current total list is kept in the view's temporary list so the screen
					// keeps data after cancelling; ifRefresh -1 marks no refresh.
					dataMng.isScanFileRunningCancel=true;
					if(dataMng.musicTotalList!=null){
						vrl.musicTotalListTemp=dataMng.musicTotalList;
					}
					vrl.ifRefresh = -1;
					vrl.stopAnimate();
					vrl.vhome.setTopy(0);
					vrl.vhome.reDraw();
        		}else {
					vrl.pressBack(-1);
				}
			}else {
				 moveTaskToBack(true);
			}
        	break;  
        case KeyEvent.KEYCODE_VOLUME_UP:    //声音调高  
        case KeyEvent.KEYCODE_VOLUME_DOWN:  //声音降低  
        case KeyEvent.KEYCODE_MEDIA_PREVIOUS: 
        	isSuper=true;
        	break;  
        case KeyEvent.KEYCODE_HEADSETHOOK:
        case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
        case KeyEvent.KEYCODE_MEDIA_NEXT: 
        case KeyEvent.KEYCODE_MEDIA_PLAY:
        case KeyEvent.KEYCODE_MEDIA_PAUSE:
        	result=false;
            break;  
        default:
            break;
        }  
        if(isSuper){  
            return super.onKeyUp(keyCode, event);  
        }
        return result;
    }//end onKeyDown
	
	@Override
	protected void onNewIntent(Intent intent) {
		//onCreate方法进去过一次以后，如果在已启动的状态再次运行程序，则进入这里。
		openAudio(intent);
	}
	/**
	 * logStage records how far processing got, so the log line in the catch shows where an exception
	 * occurred.
	 */
	protected void openAudio(final Intent intent) {
		int logStage=0;
		try {
			Uri uri = intent.getData();
			if (uri != null) {
				Logger.i("MusicPlayerAt openAudio()");
				String path = uri.getPath();
				// Every "/mnt/" segment is collapsed, so "/mnt/sdcard/a.mp3" becomes
				// "/sdcard/a.mp3".
				path = path.replace("/mnt/", "/");
				
				// openAudio can run before the service broadcast has set things up, so the view
				// and DataMng are created here when missing.
				if(vrl==null){
					HZDodo hzDodo = new HZDodo(this, false);
					vrl=new VRL(this, hzDodo.getFw(), hzDodo.getFh());
				}
				if(dataMng==null){
					dataMng=DataMng.getInstance(this);
					vrl.init(dataMng);
				}
				logStage=1;
				if (dataMng.fileFormatEstimate(false, path)) {
					//文件格式通过判断，则开始进行播放
					MediaMetadataRetriever mmr = new MediaMetadataRetriever();
					// If metadata cannot be read, or extractMetadata returns null, the duration
					// stays "0" and the file is treated as short.
					String duration="0";
					try {
						mmr.setDataSource(path);
						duration = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
					} catch (Exception e) {
						//读取时长失败时保持默认值
					}
					if(duration==null){
						duration="0";
					}
					// Duration is in milliseconds: a 60000 clip plays at once on home with no
					// playlist, a 185000 track goes through its folder list. A non-numeric
					// duration throws into the outer catch with logStage 1.
					if(Long.parseLong(duration)<=90000l){//不超过90秒，则直接播放
						if(vrl.curView!=vrl.V_HOME){
							vrl.pressBack(vrl.V_HOME);
						}
						dataMng.playMusicName=dataMng.fileFormatCut(path.substring(path.lastIndexOf("/")+1));
						dataMng.setPlayerPath(true,path, true);
						dataMng.playListPath="";
					}else{
						logStage=2;
						// For "/sdcard/music/a.mp3" the folder "/sdcard/music" becomes the list;
						// the file must be a key in its map, and the folder is rescanned once if
						// it is not.
						String listPath=path.substring(0,path.lastIndexOf("/"));
						vrl.musicListPath=listPath;
						HashMap<String, Integer> tempMLI=dataMng.getMusicListDes(listPath);
						if(tempMLI==null || tempMLI.get(path)==null){
							showDialog("  正在加载中，请稍候......      ");//加载提示
							dataMng.scanAssignFile(listPath);//扫描该目录
							tempMLI=dataMng.getMusicListDes(listPath);
						}
						logStage=3;
						// A file still missing after the rescan only dismisses the dialog; nothing
						// plays.
						if(tempMLI!=null && tempMLI.get(path)!=null){
							logStage=31;
							//设置播放地址
							dataMng.setPlayerPath(true,path, false);
							logStage=32;
							vrl.musicListInfoTemp=dataMng.getMusicListDes(true, listPath);
							if(vrl.vlist==null){
								logStage=33;
								vrl.initVList();
							}
							vrl.vlist.setTotalh();
							logStage=4;
							//根据当前界面切换到音乐列表
							if(vrl.curView==vrl.V_HOME){
								logStage=71;
								vrl.chgtoView(vrl.V_LIST, vrl.V_HOME, 1);
							}else if(vrl.curView==vrl.V_LIST){
								logStage=8;
								vrl.postInvalidate();
								vrl.vlist.postInvalidate();
							}else{
								vrl.pressBack(vrl.V_LIST);
							}
						}else{
							cancelDialog();
						}
					}
				}else{
					//文件格式未通过判断，则查看是否是邮件信息
					if (intent.getDataString().contains("com.android.email.")) {
						if(uri!=null)
						{
							final String mimeType = intent.getType();
							String title=intent.getStringExtra("title");
							String displayName=intent.getStringExtra("displayName");
							// The query runs off the main thread; onQueryComplete runs on the
							// creating thread, where the display name decides whether the uri
							// plays.
							AsyncQueryHandler mAsyncQueryHandler = new AsyncQueryHandler(getContentResolver()) {
								@Override
								protected void onQueryComplete(int token, Object cookie, Cursor cursor) {
									try {
										if (cursor != null && cursor.moveToFirst()) {
											int displaynameIdx = cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME);
											if (displaynameIdx >= 0) {
												String name = cursor.getString(displaynameIdx);
												if (name != null 
														&& vrl!=null 
														&& dataMng != null) {

													if(dataMng.fileFormatEstimate(false, name)){//判断邮件中的文件格式是否满足播放条件
														dataMng.playMusicName=dataMng.fileFormatCut(name);
														dataMng.playListPath="";
														dataMng.setPlayerPath(true, uri.toString(), true);
														musicUriName=name;
														musicUri=uri;//保存邮件附件的uri，方便播放
														if(vrl.curView!=vrl.V_HOME){
															vrl.pressBack(vrl.V_HOME);
														}
														vrl.refreshPlayer();
													}else{
														vrl.showToast("不支持此格式");
													}
												}
											} else {
												if(vrl!=null){
													vrl.showToast("请保存此文件");
												}
											}
										} else {
											if(vrl!=null){
												vrl.showToast("文件路径错误");
											}
										}
										
										if (cursor != null) {
											cursor.close();
										}
									} catch (Exception e) {
										Logger.e("MusicPlayerAt openAudio() com.android.email. "+e.toString());
									}
								}
							};

							mAsyncQueryHandler.startQuery(0, null, uri, null, null, null, null);
						}
						else
						{
							if(vrl!=null){
								vrl.showToast("文件路径错误");
							}
						}
					}
				}
			}
		} catch (Exception e) {
			Logger.e("MusicPlayerAt openAudio() intLog="+logStage+" "+e.toString());
		}
	}
	
	
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (receiver!=null) {
			this.unregisterReceiver(receiver);
		}
	}
	
	@Override
	protected void onPause() {
		super.onPause();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		if (isOnCreate) {
			//onCreate代码段已经启动过该服务，就无需在启动
			isOnCreate = false;
		} else {
			//如果不是第一次走onCreate，那么需要重新启动一下该服务
			startService(new Intent(this, MusicPlayerService.class));
		}
		
		// Each resume returns the view to its play home and sets isNeedMove until setNotNeedMove
		// clears it.
		if(vrl!=null){
			vrl.moveToPlayHome();
		}
		isNeedMove=true;
	}
	
	/**
	 * 不需要移到最上层面
	 */
	public void setNotNeedMove(){
		if(isNeedMove){
			isNeedMove=false;
		}
	}

	/**
	 * The service sends this broadcast on each start, so the view is re-initialised after every
	 * service start, not only the first.
	 */
	private BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			try {
				if(intent!=null && intent.getAction().equals(DR.ACTION_SERVICE_STARTED)){//启动服务成功之后才向该通知发广播
					if(dataMng==null){
						dataMng=DataMng.getInstance(MusicPlayerAt.this);
					}
					if(vrl!=null){
						vrl.init(dataMng);
					}
				}
			} catch (Exception e) {
				Logger.e("MusicPlayerAt receiver() "+e.toString());
			}
		}
	};
	private void initReceiver(){
		try {
			IntentFilter itF=new IntentFilter();
			itF.addAction(DR.ACTION_SERVICE_STARTED);
			registerReceiver(receiver, itF);
		} catch (Exception e) {
			Logger.e("MusicPlayerAt initReceiver() "+e.toString());
		}
	}
	
	
	@Override
	public boolean handleMessage(Message msg) {
		try {
			switch (msg.what) {
			case 0://检查启动参数，如第一次启动则初始化各种参数
				initReceiver();
				startService(new Intent(this, MusicPlayerService.class));//这里第一次启动服务
				// copyFiles runs only when FileUtil reports the first-start marker missing from
				// the files directory.
				if(FileUtil.isExists(this.getFilesDir().getPath()+"/"+vrl.SP_FIRST_START)==null){
					//首次启动时复制文件
					vrl.copyFiles();
				}
				DR.CHANNEL=PkgMng.getApplicationMetaData(this, this.getPackageName(), "CHANNEL");
				if (DR.CHANNEL==null) {
					DR.CHANNEL="C00";//如果获取不到渠道号，则设置成C00
				}
				Logger.init(this, DR.CHANNEL.equals("C99"));//只有C99才显示log提示
				//是否通过外部打开了音频文件
				if(this.getIntent().getData()!=null){
					handler.sendEmptyMessage(2);
				}
				break;
			case 1:
				if (dialog!=null && dialog.isShowing()) {
					dialog.cancel();
				}
				break;
			case 2:
				openAudio(this.getIntent());
				break;
			}
		} catch (Exception e) {
			Logger.e("MusicPlayerAt handleMessage() "+e.toString());
		}
		return true;
	}

}
