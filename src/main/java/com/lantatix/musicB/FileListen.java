/*
 * Watches one path with FileObserver and only logs move events. MOVED_FROM and MOVED_TO are logged
 * when both the watched path and the event path are non-null; MOVE_SELF is logged only when one of
 * them is null.
 */
package com.lantatix.musicB;

import android.os.FileObserver;

import hz.dodo.Logger;

public class FileListen extends FileObserver {

	String path=null;

	public FileListen(String path){
		super(path);
		this.path=path;
	}
	@Override
	public void onEvent(int event, String path) {
		if(this.path!=null&&path!=null){
			switch(event){
			case FileObserver.MOVED_FROM:
				Logger.i("该文件被剪走");
				PlayerUtil.LOG(null," FileListen 该文件被剪走 重新扫描数据库");
				break;
			case FileObserver.MOVED_TO:
				Logger.i("该文件被移动到这里");
				PlayerUtil.LOG(null," FileListen 该文件被移动到这里 重新扫描数据库");
				break;
			}
		}else if(event==FileObserver.MOVE_SELF){
			PlayerUtil.LOG(null," FileListen 文件重命名 重新扫描数据库");
		}
	}

}
