/*
 * Builds and maintains an in-memory index of local music from the Android media store.
 * formatMusicData keeps audio rows of more than 90 seconds that have a known extension and lie
 * under a storage root, and groups them by parent folder into musicOfListMap; listMap holds a
 * "name_count" label for each folder. The file operations (move, copy, rename, delete, sort)
 * change files on disk and patch both maps in place. They then broadcast "b_send_update" so the
 * interface refreshes, and push the change to the media store on a background thread through
 * updateMedia. scanFileSD walks each storage root on its own thread and inserts or updates
 * media-store rows; while isScan or scanFile is true, formatMusicData will not run. All state is
 * static and shared, and formatMusicData returns false until an instance has set mContext.
 */
package com.lantatix.musicB;

import android.annotation.SuppressLint;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.media.MediaMetadataRetriever;
import android.os.Environment;
import android.os.StatFs;
import android.provider.MediaStore;
import android.provider.MediaStore.Audio.Media;

import hz.dodo.FileUtil;
import hz.dodo.Logger;
import hz.dodo.SDCard;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * 音乐工具类，用于本地音乐列表数据查询和操作
 *
 */
public class PlayerUtil{
	/** 真实音乐数据Map  key--url, value--音乐 */
	public static  HashMap<String,Music> musicHM = new HashMap<String, Music>();
	/** 列表名和大小Map */
	public static Map<String,String> listMap;
	/** 音乐所在列表Map  key --- url, value--音乐列表 */
	public static Map<String,List<Music>> musicOfListMap;
	/** 为true时不查询媒体数据库 */
	public static boolean isScan = false,scanFile;
	/**
	 * Cached resolver, assigned by formatMusicData, queryMedia and updateMedia. renameOfList and
	 * the scan walk use it without resolving it, so one of those must have run first.
	 */
	private static ContentResolver cr;
	/**外部音乐播放列表  key--url, value--url；扫描线程同时改动，用同步Map */
	private static Map<String,String> listMedia;
	/** 正在进行的目录扫描线程数 */
	private static volatile int scanCount = 0;
	/**
	 * Set to 1 by scanFile when a file found on disk already has a media-store row; nothing in
	 * this class sets it back.
	 */
	public static int refreshStatus = 0;
	/**
	 * Cleared by queryMedia at the start of each scan and set by scanFile as soon as any
	 * audio-named file is seen.
	 */
	public static boolean ifHaveMusicFiles = false;
	/**
	 * Loop index that renameOfList keeps on the instance; scanFile declares its own local of the
	 * same name.
	 */
	int intTemp = 0;

	/**
	 * Both fields written here are static, so the context of the most recently built instance is
	 * the one every static method uses.
	 */
	public PlayerUtil(Context context){
		fileUtil = new FileUtil();
		mContext = context;
	}
	/**
	 * 初始化数据
	 */
	@SuppressLint("SdCardPath")
	public static boolean formatMusicData(boolean isSend) {
		Logger.i("------------初始化数据----------isScan: "+isScan+"  scanFile: "+scanFile);
		// Returns without touching the maps, so callers keep the previous index while a walk or
		// media update is still changing rows.
		if (isScan||scanFile) return false;
		boolean result = true;
		List<Music> musicList = new ArrayList<Music>();
		try{
			// musicHM is rebuilt from nothing on each call and is also used below as the duplicate
			// filter by url.
			if (musicHM == null) musicHM = new HashMap<String, Music>();
			musicHM.clear();
			cr = mContext.getContentResolver();
			// Rows gathered into listMedia by queryMedia but not removed by scanFile are deleted
			// from the media store here, once, before the query; listMedia is then dropped so the
			// next scan rebuilds it.
			// Not while directory walks run: rows of files they have not reached yet are still in
			// listMedia.
			if (scanCount == 0&&listMedia!=null&&listMedia.size()>0&&cr!=null) {
				Iterator<?> listIt = listMedia.keySet().iterator();
				while (listIt.hasNext()) {
					String url = (String) listIt.next();
					if (url != null)
						cr.delete(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, MediaStore.Audio.Media.DATA+"=?", new String[]{url});
				}
				listMedia.clear();
				listMedia = null;
			}
			if (cr!=null) {
				Cursor cursor = cr.query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, null, null, null, null);
				if (cursor == null){
					result = false;
					Logger.i( "formatMusicData cursor==null");
				}
				if(cursor!=null&&cursor.moveToFirst()){
					// Storage roots; rows whose path contains none of them are never indexed.
					List<String> paths = SDCard.getMemoryPaths(mContext);
					do{
						try {
							Music m = new Music();
							long time = cursor.getLong(cursor.getColumnIndex(MediaStore.Audio.Media.DURATION));							
							String name = cursor.getString(cursor.getColumnIndex(
									MediaStore.Audio.Media.DISPLAY_NAME));
							// Text after the last dot, e.g. "Song.MP3" gives "MP3", which is
							// lowercased to "mp3" for the check below; a name with no dot yields
							// the whole name.
							String fileTypyName = name.substring(name.lastIndexOf(".")+1);
							String singer = cursor.getString(cursor
									.getColumnIndex(MediaStore.Audio.Media.ARTIST));
							// The store's "<unknown>" artist is replaced by the Chinese label for
							// an unknown artist.
							if("<unknown>".equals(singer))singer="未知艺术家";
							// A row of 60000 ms, or one with an extension outside the accepted
							// set, is skipped; continue in this do-while jumps to the moveToNext
							// test.
							if (time < 90000||!FileFormatEstimate(true,fileTypyName.toLowerCase(Locale.getDefault()))){
								continue;
							}
							m.url = cursor.getString(cursor.getColumnIndex(
									MediaStore.Audio.Media.DATA));
							if (paths != null) {
								int count = paths.size();
								// Roots are tried from last to first; the musicHM check keeps a
								// path that contains two roots from being added twice.
								while (count > 0) {
									count --;
									if (m.url.contains(paths.get(count))) {
										if (musicHM.get(m.url) == null) {
											m.time = time;
											m.singer = singer;
											// The name is the file name without its extension,
											// e.g. "/sdcard/Music/a.b.mp3" gives "a.b".
											m.name = m.url.substring(m.url.lastIndexOf("/")+1,m.url.lastIndexOf("."));
											m.title = cursor.getString(cursor
													.getColumnIndex(MediaStore.Audio.Media.TITLE));
											m.album = cursor.getString(cursor
													.getColumnIndex(MediaStore.Audio.Media.ALBUM));
											m.size = cursor.getLong(cursor
													.getColumnIndex(MediaStore.Audio.Media.SIZE));
											m.albumId = cursor.getLong(cursor
													.getColumnIndex(MediaStore.Audio.Media.ALBUM_ID));
											m.songId = cursor.getLong(cursor
													.getColumnIndex(MediaStore.Audio.Media._ID));

											musicList.add(m);

											musicHM.put(m.url, m);
										}
									}
								}
							}
						} catch (Exception e) {
							// A row that fails to read is logged and skipped; the loop goes on
							// with the next row.
							Logger.e("PlayerUtil: 1formatMusicData_ "+e.toString());
						}
					}while(cursor.moveToNext());
				}
				try {cursor.close();} catch (Exception e) {}
			}
			try{		
				// clearAllData installs new map objects, so anyone still holding the old maps
				// keeps seeing the old data.
				clearAllData();
				int i = 0;
				while (i<musicList.size()) {
					try {
						//列表名Map初始化
						Music mm = musicList.get(i);
						// The list key is the parent folder, e.g. "/sdcard/Music/x.mp3" is filed
						// under "/sdcard/Music".
						String listUrl = mm.url.substring(0, mm.url.lastIndexOf("/"));
						List<Music> oneMusicList = musicOfListMap.get(listUrl);
						if (oneMusicList == null || oneMusicList.size()==0) {
							List<Music> list = new ArrayList<Music>();
							list.add(mm);
							musicOfListMap.put(listUrl, list);
						}else{
							oneMusicList.add(mm);
							musicOfListMap.put(listUrl, oneMusicList);
						}
						i++;
					} catch (Exception e) {
						result = false;
						Logger.e( "PlayerUtil: 2formatMusicData_ " +e.toString());
					}
				}
				// Filtering happens after all songs are grouped, so each label gets the final
				// count of its folder.
				arrangeMapAndList(musicOfListMap.keySet().iterator());
			}catch (Exception e) {Logger.e( "PlayerUtil: Exception 3formatMusicData_ " +e.toString());}			
			if (isSend && mContext != null) {
				Logger.d("--------发送广播更新");
				sendRadiate(mContext);
				LOG(mContext, " 已获取数据媒体库数据, 发送刷新请求");
			}
		}catch (Exception e) {
			return false;
		}
		return result;
	}
	/**
	 * Removal goes through the key-set iterator, which also drops the entry from musicOfListMap.
	 * Folders named sound_recorder, ringtone, alarms or ui are dropped, as are empty lists. Every
	 * other folder gets its last path segment plus the count, e.g. "/sdcard/Music" with 3 songs
	 * becomes "Music_3".
	 */
	private static void arrangeMapAndList(Iterator<?> it){
		try {
			while (it.hasNext()) {
				String key = (String) it.next();
				List<Music> oneMusicList = musicOfListMap.get(key);
				String[] temp = key.split("/");
				String listName = temp[temp.length - 1];
				if (oneMusicList == null || oneMusicList.size() < 1||"sound_recorder".equals(listName)||
						"ringtone".equals(listName)||"alarms".equals(listName)||"ui".equals(listName) ) { //排除默认声音文件夹
					it.remove();
				}else{
					//显示在列表中
					listMap.put(key, listName + "_" + oneMusicList.size());
					Logger.d("listMap put");
				}
			}
		} catch (Exception e) {Logger.e("PlayerUtil: arrangeMapAndList_ "+e.toString());}
	}
	/**
	 * 根据列表url获取本地音乐列表
	 * @param url 列表url
	 * @return List<Music> 本地列表
	 */
	public List<Music> getListOfUrl(String url) {
		try {
			if (url == null||url.equals(""))return null;
			return musicOfListMap.get(url);
		} catch (Exception e) {Logger.e("PlayerUtil: getListOfUrl_ "+e.toString());return null;}
	}
	/**
	 * 根据列表url获取本地音乐列表
	 * @param url 列表url
	 * @return HashMap<String,Music> 本地列表
	 */
	public HashMap<String, Music> getHashListOfUrl(String url) {
		HashMap<String, Music> hashList = null;
		try {
			if (url == null||url.equals(""))return null;
			List<Music> list = musicOfListMap.get(url);
			if (list != null) {
				int count = list.size();
				int index;
				hashList = new HashMap<String, Music>(count);
				while (count > 0) {
					index = count - 1;
					Music music = list.get(index);
					if (FileFormatEstimate(false, music.name)) {
						hashList.put(music.name.substring(0, music.name.lastIndexOf(".")),music);
					} else {
						hashList.put(music.name,music);
					}
					count--;
				}
			}
		} catch (Exception e) {Logger.e("PlayerUtil: getListOfUrl_ "+e.toString());}
		return hashList;
	}
	/**
	 * 获取列表名和大小Map
	 */
	public Map<String,String> getListNameAndSize() {
		// Hands out the live shared map, not a snapshot.
		return listMap;
	}
	/**
	 * 获取播放器记忆信息：记住上一首播放信息
	 * @return
	 */
	public String getPlayerRememberInfo(){
		String str = null;
		if (mContext == null) {
			return str;
		}
		try {
			String sdpath = mContext.getFilesDir().getPath() + "/";
			if (FileUtil.isExists(sdpath + "player_remember") == null) {
				return str;
			}
			str = fileUtil.readPrivate(mContext,"player_remember");
			if(str!=null) {
				str = str.replace("\n", "");
				str = getNoneBomStr(str);
			}
		} catch (Exception e) {
			Logger.e( "PlayerUtil: getPlayerRememberInfo_ "+e.toString());
		}
		return str;
	}
	/**
	 * 设置播放器记忆信息：记住上一首播放信息
	 * @param info
	 */
	public void setPlayerRememberInfo(String info) {
		if (mContext == null) {
			return;
		}
		try {
			fileUtil.writePrivate(mContext,"player_remember",info);
		}catch (Exception e) {
			Logger.e( "PlayerUtil: setPlayerRememberInfo_ "+e.toString());
		}
	}
	/**
	 * 获取播放器记忆设置信息：列表循环、单曲循环、随机播放
	 * @return
	 */
	public String getPlayerLoopType(){
		// Same pattern as getPlayerRememberInfo, but for the private file "loopType".
		String str = null;
		if (mContext == null) {
			return str;
		}
		try {
			String sdpath = mContext.getFilesDir().getPath() + "/";
			if (FileUtil.isExists(sdpath + "loopType") == null) {
				return str;
			}
			str = fileUtil.readPrivate(mContext, "loopType");
			if(str!=null) {
				str = str.replace("\n", "");
				str = getNoneBomStr(str);
			}
		} catch (Exception e) {
			Logger.e( "PlayerUtil: getPlayerLoopType_ "+e.toString());
		}
		return str;
	}
	/**
	 * 设置播放器记忆设置信息：列表循环、单曲循环、随机播放
	 * @param info
	 */
	public void setPlayerLoopType(String info) {
		if (mContext == null) {
			return;
		}
		try {
			fileUtil.writePrivate(mContext, "loopType", info);
		}catch (Exception e) {
			Logger.e("PlayerUtil: setPlayerLoopType_ "+e.toString());
		}
	}
	/**
	 * 获取歌词颜色设置信息
	 * @return
	 */
	public String getLrcColor() {
		// The colour is stored in a plain text file under the storage root, not in app-private
		// storage; the same cleanup of newlines and BOM applies.
		String  str = null;
		try {
			String sdpath = SDCard.getSDCardRootPath(mContext);
			if (FileUtil.isExists(sdpath + "/dodo/music/color.txt") == null) {
				return str;
			}
			str = fileUtil.read(sdpath + "/dodo/music/color.txt");
			if(str!=null) {
				str = str.replace("\n", "");
				str = getNoneBomStr(str);
			}
		} catch (Exception e) {Logger.e( "PlayerUtil: getLrcColor_ "+e.toString());}		
		return str;
	}
	/**
	 * 设置歌词颜色信息
	 * @param info
	 */
	public void setLrcColor(String info) {
		try {
			String sdpath = SDCard.getSDCardRootPath(mContext);
			fileUtil.write(info,sdpath + "/dodo/music/color.txt");
		} catch (Exception e) {Logger.e( "PlayerUtil: setLrcColor_ "+e.toString());}		
	}
	/**
	 * 删除列表中与文件对应的音乐
	 * @param sPath 列表path
	 * @param fileUrl 删除文件url
	 * @param isDeleteFile 是否真实删除文件
	 * @param ifmove 是否移动文件,如果是移动，不能调用updataMedia删除数据库内容！！！！
	 * @return boolean
	 */
	public int removeMusicOfList(String sPath, String fileUrl, boolean isDeleteFile, boolean ifmove) {
		try {
			if (fileUrl==null||fileUrl.equals(""))
				return 1;
			if (sPath == null||sPath.equals(""))return 1;
			// The file is deleted before the maps change, so a failed delete leaves the index
			// untouched.
			if (isDeleteFile == true && !deleteFile(fileUrl))
				return 1;// 文件是否删除成功
			//列表名Map处理
			List<Music> musicList = musicOfListMap.get(sPath);
			// A copy is edited and then put in place of the old list, so a caller still holding
			// the old list keeps the song; only the first entry with a matching url is removed.
			List<Music> tempMusicList = new ArrayList<Music>();
			if (musicList==null)return 1;
			for (int jj=0; jj<musicList.size(); jj++) {
				tempMusicList.add(musicList.get(jj));
			}
			for (int i =0;i<tempMusicList.size();i++) {
				Music music = tempMusicList.get(i);
				if (fileUrl.equals(music.url)) {
					tempMusicList.remove(i);
					break;
				}
			}
			// When the last song is gone, the folder disappears from both maps rather than keeping
			// a "_0" label.
			if (tempMusicList.size()<1){
				musicOfListMap.remove(sPath);
				listMap.remove(sPath);
			}else{
				musicOfListMap.remove(sPath);
				musicOfListMap.put(sPath, tempMusicList);
				Logger.d("文件数据已删除"+fileUrl+"--"+tempMusicList.size());
				//更新列表标识
				String[] temp = sPath.split("/");
				String listName = temp[temp.length-1];
				listMap.put(sPath, listName+"_"+tempMusicList.size());
				Logger.d("删除后首页数据："+sPath+tempMusicList.size());
			}
			// A deleted file triggers a full rescan rather than a single-row update, and no row
			// delete is queued here.
			if (isDeleteFile == true) {
				sendRadiate(mContext);
				LOG(mContext, " 删除单个文件并删除服务数据, 发送刷新请求");
				sendRadiateToScan();
				LOG(mContext, " 删除单个文件并删除服务数据, 发送扫描数据库请求");
				return 2;
			}
			// moveFile passes true and afterwards rewrites the row's path itself with
			// updateMedia(2, …). A queued delete by the old path would race with that update on
			// another thread.
			if (!ifmove) {
				sendRadiate(mContext);
				updateMedia(3,fileUrl,null);	
			}
			return 2;
		} catch (Exception e) {Logger.e( "PlayerUtil: removeMusicOfList_ "+e.toString());}
		return 2;
	}
	/**
	 * 添加音乐到列表
	 * @param oldPath 列表path
	 * @param newPath 添加的path
	 * @param fileName 文件名
	 * @param isSend 是否发送广播
	 * @return
	 */
	private int addMusicOfList(String oldPath, String newPath, String fileName, boolean isSend) {
		try {
			if (oldPath == null||oldPath.equals(""))return 1;
			if (newPath == null||newPath.equals(""))return 2;
			if (fileName == null||fileName.equals(""))return 3;
			// The rebuilt url has to equal the stored url exactly, e.g. "/sdcard/A" and "x.mp3"
			// give "/sdcard/A/x.mp3".
			String fileUrl = oldPath+"/"+fileName;			
			//列表名Map处理
			List<Music> musicList = musicOfListMap.get(oldPath);
			Logger.d(oldPath);
			if (musicList == null) return 4;
			for (int i=0; i<musicList.size(); i++) {
				Music music = musicList.get(i);
				if (!fileUrl.equals(music.url))
					continue;
				Music newMusic = new Music();
				newMusic.album = music.album;
				newMusic.albumId = music.albumId;
				newMusic.name = music.name;
				newMusic.singer = music.singer;
				newMusic.size = music.size;
				newMusic.time = music.time;
				newMusic.title = music.title;
				newMusic.url = newPath+"/"+fileName;	
				List<Music> newMusicList = musicOfListMap.get(newPath);
				if (newMusicList == null)
					newMusicList = new ArrayList<Music>();
				newMusicList.add(newMusic);
				musicOfListMap.put(newPath, newMusicList);
				//更新列表标识
				String[] temp = newPath.split("/");
				String listName = temp[temp.length-1];
				listMap.put(newPath, listName+"_"+newMusicList.size());
				Logger.d("文件数据已添加到"+newPath+":"+newPath+"/"+fileName);
				break;
			}
			if (isSend) {
				sendRadiate(mContext);
				LOG(mContext, " 添加单个文件到服务数据, 发送刷新请求");
			}
			return 5;
		} catch (Exception e) {Logger.e("PlayerUtil: addMusicOfList_ "+e.toString());}
		return 5;
	}
	/**
	 * 添加歌曲到List
	 * @param path 列表path
	 * @param musicPath 歌曲path
	 */
	public void addSongToList(String path, String musicPath) {
		try {
			List<Music> list = musicOfListMap.get(path);
			if (list == null) {
				list = new ArrayList<Music>();
			}
			Music mm = new Music();
			mm.url = musicPath;
			mm.name = musicPath.substring(musicPath.lastIndexOf("/")+1);
			list.add(mm);
			musicOfListMap.put(path, list);
			listMap.remove(path);
			listMap.put(path, "已整理_"+list.size());
			Logger.d("加入"+path+"----已整理_"+list.size());
			sendRadiate(mContext);
			LOG(mContext, " 下载添加歌曲到list数据, 发送刷新请求");
			sendRadiateToScan();
			LOG(mContext, " 下载添加歌曲到list数据, 发送扫描数据库请求");
		} catch (Exception e) {Logger.e( "PlayerUtil: addSongToList_ "+e.toString());}			
	}
	/**
	 * 文件重命名
	 * @param type 1是文件夹，2是文件
	 * @param path 原来的路径
	 * @param newPath 重命名后的路径
	 * @param newName 重命名后的文件夹名字或文件名字
	 * @return
	 */
	public int renameOfList(int type, String path, String newPath, String newName, boolean isToScan) {
		// type 1 moves a whole folder list, type 2 renames one file. The result is 2 when status
		// ends true and 1 otherwise, except for the storage-root case, which can return a copyFile
		// code.
		boolean status = false;
		try {
			if (type == 1) {
				List<Music> list = musicOfListMap.get(path);
				// When the source folder is the storage root, each song is copied with copyFile
				// into newPath and its source deleted. The loop stops on -1 (no space) or 1
				// (error). Any last result other than 2 is returned as it is, e.g. 0 when that
				// name already exists in newPath.
				if (path.equals(SDCard.getSDCardRootPath(mContext))) {
					File destDir = new File(newPath);
					if (!destDir.exists()) {
						destDir.mkdirs();
					}
					int copyResult = 0;
					Music muc;
					for (int i=0; i<list.size(); i++) {
						muc = list.get(i);
						copyResult = copyFile(path, newPath, 
								muc.url.substring(muc.url.lastIndexOf("/")+1), true);
						if (copyResult == -1 || copyResult == 1)
							break;
					}
					if (copyResult != 2) return copyResult;
					status = true;
				} else {
					File newFile = new File(newPath);
					// An existing target blocks the rename, except for the sorted folder, into
					// which files are merged one by one.
					if (!newPath.contains("/dodo/music/已整理") && newFile.exists())
						return 1;
					String musicUrl;
					File oldFile,newFile1;
					// Blocks formatMusicData during the change; the flag stays set until a later
					// updateMedia run or the last scan walk clears it.
					isScan = true;
					if (newPath.contains("/dodo/music/已整理") && newFile.exists()) {
						intTemp = 0;
						while ( intTemp < list.size()) {
							musicUrl = list.get(intTemp).url;
							oldFile = new File(musicUrl);
							newFile1 = new File(newPath + "/"+musicUrl.substring(musicUrl.lastIndexOf("/")+1));
							// status ends as the result of the last file's rename.
							status = oldFile.renameTo(newFile1);

							intTemp ++;
						}
					} else {
						oldFile = new File(path);
						status = oldFile.renameTo(newFile);
					}

					if (status) {
						intTemp = 0;
						Music m;
						ContentValues cv = new ContentValues();
						// The same ContentValues is reused; each put replaces DATA before the row
						// of that songId is updated.
						while (intTemp < list.size()) {
							m = list.get(intTemp);
							cv.put(MediaStore.Audio.Media.DATA, newPath+"/"+m.url.substring(m.url.lastIndexOf("/")+1));
							cr.update(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, cv, MediaStore.Audio.Media._ID+ "=" + m.songId, null);
							intTemp ++;
						}
					} else {
						// When a direct folder rename fails, the files are copied through a
						// temporary folder on the storage root, the temporary folder renamed to
						// newPath, and then the sources deleted.
						status = copyDeleteFile(path, SDCard.getSDCardRootPath(mContext) +"/MusicTempFile", newPath);


						if (!status) return 1;
						intTemp = 0;
						Music m;
						ContentValues cv = new ContentValues();
						while (intTemp < list.size()) {
							m = list.get(intTemp);
							cv.put(MediaStore.Audio.Media.DATA, newPath+"/"+m.url.substring(m.url.lastIndexOf("/")+1));
							cr.update(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, cv, MediaStore.Audio.Media._ID+ "=" + m.songId, null);
							intTemp ++;
						}
					}
				}

				int i = 0;
				List<Music> tempList = null;
				//列表名Map处理
				if (path.equals(SDCard.getSDCardRootPath(mContext))) {
					if (i == 0 || tempList.size() == 0) {
						tempList = new ArrayList<Music>();
					}
				} else {
					tempList = musicOfListMap.get(newPath);
					if (tempList == null||tempList.size()==0)
						tempList = new ArrayList<Music>();
				}

				// The Music objects themselves move: each url is rewritten in place, e.g.
				// "/sdcard/A/x.mp3" with newPath "/sdcard/B" becomes "/sdcard/B/x.mp3".
				for (int j=0; j<list.size(); j++) {
					Music muc = list.get(j);
					String oldUrl = muc.url;
					String newUrl = newPath + oldUrl.substring(oldUrl.lastIndexOf("/"));
					muc.url = newUrl;
					tempList.add(muc);
				}
				musicOfListMap.remove(path);
				musicOfListMap.put(newPath, tempList);
				listMap.remove(path);
				// The label uses newName, not the last segment of newPath.
				listMap.put(newPath, newName+"_"+tempList.size());
			} else if (type == 2) {
				File oldFile = new File(path);
				File newFile = new File(newPath);
				status = oldFile.renameTo(newFile);
				// Success is judged by whether the new path exists, not by the value renameTo
				// returned.
				if (FileUtil.isExists(newPath) == null) {
					status = false;
				} else {
					status = true;
				}
				
				if (status) {
					// The old parent folder selects the list. The entry stays in that list and
					// gets the new url and a name that now includes the extension.
					String str = path.substring(0, path.lastIndexOf("/"));
					List<Music> list = musicOfListMap.get(str);
					for (int i=0; i<list.size(); i++) {
						Music muc = list.get(i);
						if (path.equals(muc.url)) {
							muc.url = newPath;
							String newFileName = newPath.substring(newPath.lastIndexOf("/")+1);
							muc.name = newFileName;
							break;
						}
					}
					sendRadiate(mContext);
					updateMedia(2,path,newPath);
				}
			}
			if (isToScan) {
				sendRadiate(mContext);
				sendRadiateToScan();
			}
		} catch (Exception e) {
			Logger.e("PlayerUtil: renameOfList_ "+e.toString());
		}
		if (status) {
			return 2;
		} else {
			return 1;
		}
	}
	/**
	 * 删除文件
	 * @param sPath 文件所在路径
	 * @return boolean true表示删除成功
	 */
	public boolean deleteFile(String sPath) {
		// Also true when the path is missing or is not a regular file. A sibling with the same
		// base name and a ".drc" extension is removed as well, e.g. "/a/x.mp3" takes "/a/x.drc"
		// with it.
		boolean flag = true;
		try {
			File file = new File(sPath);
			if (file.exists() && file.isFile()) {
				flag = file.delete();
				String s = sPath.substring(0, sPath.lastIndexOf("."))+".drc";
				File file1 = new File(s);
				if (file1.exists() && file1.isFile())
					file1.delete();
			}
		} catch (Exception e) {Logger.e( "PlayerUtil: deleteFile_ "+e.toString());}
		return flag;
	}
	/**
	 * 删除文件夹下所以文件（带缓存方式）
	 * @param oldPath 原文件路径如：c:/fqf
	 * @param newPath 复制后路径如：f:/fqf/ff
	 * @return boolean
	 */
	public boolean copyDeleteFile(String oldPath, String tempPath, String newPath) {
		try {
			File oldFile = new File(oldPath);
			String[] filenames = oldFile.list();
			if (filenames == null) return false;
			boolean status = false;
			File newF = new File(tempPath);
			if (!newF.exists()) {
				newF.mkdirs();
			} else {
				// An existing temporary folder is emptied by deleting and recreating it, so
				// leftovers from an earlier run cannot end up in newPath.
				FileUtil.delete(newF);
				newF.mkdirs();
			}
			for (String name : filenames) {
				if (!FileFormatEstimate(false, name)) continue;
				if (oldFile.exists()) { // 文件存在时
					int copyResult = 0;
					InputStream inStream = null;
					FileOutputStream fs = null;
					try {
						inStream = new FileInputStream(oldPath + "/" + name);
						fs = new FileOutputStream(tempPath + "/" + name);
						byte[] buffer = new byte[1444];
						int byteread = 0; // 读取的字节数
						while ((byteread = inStream.read(buffer)) != -1) {
							fs.write(buffer, 0, byteread);
						}
						inStream.close();
						fs.close();
						copyResult = 1;
						status = true;
					} catch (Exception e) {
						Logger.e("PlayerUtil: copyDeleteFile_oldFile.exists() int0 = "+copyResult+"  "+e.toString());
						try {inStream.close();} catch (Exception e1) {}
						try {fs.close();} catch (Exception e1) {}
						status = false;
					}
				}
				
				// The loop stops at the first failed copy; no source has been deleted yet, so the
				// copies left in the temporary folder are only duplicates.
				if (!status) break;
			}		
			// Sources are deleted only once every copy is in newPath.
			if (status && newF.renameTo(new File(newPath))) {
				for (String name : filenames) {
					if (FileFormatEstimate(false, name)) FileUtil.delete(new File(oldPath + "/" + name));
				}
				return true;
			} else {
				return false;
			}
		} catch (Exception e) {Logger.e("copyDeleteFile 1 "+e.toString());}
		
		return false;
	}
	/**
	 * 复制单个文件
	 * @param oldPath String 原文件路径如：c:/fqf
	 * @param newPath String 复制后路径如：f:/fqf/ff
	 * @return boolean
	 */
	public int copyFile(final String oldPath, final String newPath, final String fileName,final boolean ifdeleteFile) {

		try {
			List<Music> newList = musicOfListMap.get(newPath);
			if (newList != null) {
				// Only base names are compared, so "x.mp3" and "x.flac" count as the same song.
				String musicName = fileName.substring(0, fileName.lastIndexOf("."));
				Music mu;
				String musicFlieName;
				for (int i=0; i<newList.size(); i++) {
					mu = newList.get(i);
					musicFlieName = mu.url;
					musicFlieName = musicFlieName.substring(musicFlieName.lastIndexOf("/")+1, musicFlieName.lastIndexOf("."));
					if (musicFlieName.equals(musicName)) {
						if (ifdeleteFile){
							deleteFile(mu.url);
						}
						return 0;
					}
				}
			}
			File dF = new File(oldPath + "/" + fileName);
			FileInputStream fis = new FileInputStream(dF);
			
			// available() is used as the file size here.
			int available = fis.available();
			fis.close();
			// Compared with the free space of the primary external storage, whatever volume
			// newPath is on.
			if (available > getSDFreeSpace())
				return -1;
			
			// The list entry is added here on the caller's thread, before the bytes are copied, so
			// the interface can show the song while it is still being written and no copy thread
			// changes the shared maps.
			addMusicOfList(oldPath, newPath, fileName, true);
			new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						File oldFile = new File(oldPath + "/" + fileName);
						File newF = new File(newPath);
						if (!newF.exists()) {
							newF.mkdirs();
						}
						if (oldFile.exists()) { // 文件存在时
							sendRadiate(mContext);
							
							InputStream inStream = new FileInputStream(oldPath + "/" + fileName);
							FileOutputStream fs = null;
							try {
								fs = new FileOutputStream(newPath + "/" + fileName);
								byte[] buffer = new byte[1444];
								int byteread = 0; // 读取的字节数
								while ((byteread = inStream.read(buffer)) != -1) {
									fs.write(buffer, 0, byteread);
								}
							} finally {
								inStream.close();
								if (fs != null) fs.close();
							}

							// The source is deleted only after both streams are closed; an
							// exception during the copy skips both the delete and the media
							// insert.
							if (ifdeleteFile){
								deleteFile(oldPath + "/" + fileName);
							}

							// Adds a media-store row for the new copy, with its duration read from
							// the file.
							updateMedia(1, null,newPath + "/" + fileName);
						}
					} catch (Exception e) {Logger.e("copyFile 1"+e.toString());}
				}
			}).start();
		} catch (Exception e) {Logger.e("PlayerUtil: copyFile_ "+e.toString());return 1;}
		return 2;
	}
	/**
	 * 移动单个文件到其他列表
	 * @param oldPath 原路径
	 * @param fileUrl 文件路径
	 * @param newPath 新的列表路径
	 * @return int 0已存在 1失败 2成功
	 */
	public int moveFile(String oldPath, String fileUrl, String newPath, boolean isToScan) {		
		try {
			// 重名检查
			List<Music> newList = musicOfListMap.get(newPath);
			if (newList != null) {
				Music mu;
				String musicFlieName, oldFileName;
				for (int i=0; i<newList.size(); i++) {
					mu = newList.get(i);
					musicFlieName = mu.url;
					musicFlieName = musicFlieName.substring(musicFlieName.lastIndexOf("/")+1, musicFlieName.lastIndexOf("."));
					// Base names are compared, so a different extension with the same name still
					// counts as a clash and returns 0.
					oldFileName = fileUrl.substring(fileUrl.lastIndexOf("/")+1, fileUrl.lastIndexOf("."));
					if (musicFlieName.equals(oldFileName)) {
						return 0;
					}
				}
			}
			File oldFile = new File(fileUrl);
			if (!oldFile.exists())
				return 1;
			// 新文件路径判断
			File fnewPath = new File(newPath);
			if (!fnewPath.exists()) {
				fnewPath.mkdirs();
			}
			File fnew = new File(newPath + "/" + oldFile.getName());
			// isScan takes the caller's flag, so with true formatMusicData is blocked until a scan
			// or the media update below resets it.
			isScan = isToScan;
			oldFile.renameTo(fnew);// 重命名
			boolean status = FileUtil.isExists(newPath + "/" + oldFile.getName())!= null;
			if (status) {
				Logger.d("文件已移到"+fnew);
				addMusicOfList(oldPath, newPath, oldFile.getName(), false);
				removeMusicOfList(oldPath, fileUrl, false, true);
				sendRadiate(mContext);
				updateMedia(2, oldPath + "/" + oldFile.getName(), newPath + "/" + oldFile.getName());
			}
			return status ? 2 : 1;
		} catch (Exception e) {Logger.e( "PlayerUtil: moveFile_ "+e.toString());return 1;}
	}
	/**
	 * 整理音乐----（根据列表名创建文件目录，并将列表中的音乐文件移入该目录）
	 * @return boolean true 成功
	 */
	public int musicToSort() {
		try {
			int status = 0;
			isScan = true;// 不让查数据库
			String sdpath = SDCard.getSDCardRootPath(mContext);
			
			// Keys are copied out first, because renameOfList removes and adds keys of
			// musicOfListMap during the loop.
			Iterator<?> it = musicOfListMap.keySet().iterator();
			List<String> list = new ArrayList<String>();
			while (it.hasNext()) {
				String key = (String) it.next();
				list.add(key);
			}
			if (list.size() < 1) return status;
			
			Map<String, String> fileMap = new HashMap<String, String>();// 本地文件夹Map初始化
			File rootFile = new File(sdpath + "/dodo/music");
			if (FileUtil.isExists(sdpath + "/dodo/music") == null)
				rootFile.mkdirs();
			String[] files = rootFile.list();
			if (files != null) {
				for (int i=0; i<files.length; i++) {
					File temp = new File(sdpath + "/dodo/music/" + files[i]);
					if (temp.isDirectory()) {
						fileMap.put(sdpath + "/dodo/music/" + files[i], files[i]);
					}
				}
			}
			int j = 0;
			while (j < list.size()) {
				String key = list.get(j);
				// Lists already under the sort root are left where they are.
				if (key == null || key.equals("") || key.indexOf("/dodo/music/") != -1) {
					j++;
					continue;
				}
				String folderName = key.substring(key.lastIndexOf("/") + 1);
				String url = sdpath + "/dodo/music" + "/" + folderName;
				String tempName = fileMap.get(url);
				// Name clashes get a "1" appended until the name is free, e.g. an existing "Music"
				// leads to "Music1", then "Music11".
				while (tempName != null) {
					url +="1";
					folderName += "1";
					tempName = fileMap.get(url);
				}
				boolean ifContain = false;
				// Entries 0, 2, 4, … up to length − 2 are checked.
				for (int i=0; i<DR.listName.length-1; i+=2) {
					if (key.contains(DR.listName[i])) {
						ifContain = true;
						break;
					}
				}
				if (ifContain) {
					url = sdpath + "/dodo/music" + "/已整理";
					// Gives the folder name without its leading slash, matching the last segment
					// of url.
					folderName = "/已整理".substring(1);
				}
				status = renameOfList(1, key, url, folderName, false);
				// Records the folder just used, so a later list with the same name gets a suffix.
				fileMap.put(url, folderName);
				j++;
			}
			sendRadiate(mContext);
			sendRadiateToScan();
			return status;
		} catch (Exception e) {
			LOG(mContext, " 一键整理出错, 发送扫描数据库请求");
			Logger.e( "PlayerUtil: musicToSort_ "+e.toString());return 0;}
	}
	/**
	 * 搜索本地音乐
	 * @param songName 
	 * @return String url,namel,singer    @@
	 */
	public String searchSongOfLocal(String songName) {
		String infos = "";
		try {
			Iterator<?> it = musicOfListMap.keySet().iterator();
			while (it.hasNext()) {
				String key = (String) it.next();
				List<Music> musicList = musicOfListMap.get(key);
				String songName2, singer, fileUrl, fileName;
				for (int i=0; i<musicList.size(); i++) {
					Music mm = musicList.get(i);
					fileUrl = mm.url;
					fileName = fileUrl.substring(fileUrl.lastIndexOf("/")+1, fileUrl.lastIndexOf("."));
					if (fileName.indexOf(songName) != -1) {
						songName2 = mm.name;
						singer = mm.singer;
						infos = infos+fileUrl+"@@"+songName2+"@@"+singer+"@#@";
					}
				}
			}
		} catch(Exception e) {Logger.e( "PlayerUtil: searchSongOfLocal_ "+e.toString());}
		return infos;
	}
	private static void removeListen(String path){}
	private static void removeAllListen(){}
	private static FileUtil fileUtil;
	private static Context mContext;
	
	/**
	 * 清空数据
	 */
	public static void clearAllData(){
		try{
			listMap = new HashMap<String, String>();
			musicOfListMap = new HashMap<String, List<Music>>();
			removeAllListen();
		}catch(Exception e){Logger.e( "PlayerUtil: clearAllData_ "+e.toString());}
	}
	/**
	 * 发送刷新界面广播
	 * @param context
	 */
	public static void sendRadiate(Context context){
		context.sendBroadcast(new Intent("b_send_update"));
		Logger.d("发送广播，刷新界面");
	}
	/**
	 * 测试过程中使用的日志记录，当前为空实现
	 * @param context
	 * @param message
	 */
	public static void LOG(Context context,String message){
	}
	/**
	 * 更新媒体数据库：1插入，2修改路径，3删除
	 */
	public static void updateMedia(int type, String oldStr, String newStr){
		try {
			new Thread(new Runnable(){
				@Override
				public void run() {
					try{
						// Keeps formatMusicData from reading the media store while it is being
						// changed; cleared again when the change is done.
						isScan = true;
						if(cr == null&&mContext != null)
							cr = mContext.getContentResolver();
						if(type==1&&newStr!=null){
							MediaMetadataRetriever mmr = new MediaMetadataRetriever();
							mmr.setDataSource(newStr);
							String duration = mmr
									.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
							ContentValues values = new ContentValues();
							values.put(MediaStore.Audio.Media.DATA, newStr);
							values.put(MediaStore.Audio.Media.DURATION, duration);
							cr.insert(Media.EXTERNAL_CONTENT_URI, values);
						}else if (type == 2) {
							ContentValues cv = new ContentValues();
							cv.put(MediaStore.Audio.Media.DATA, newStr);
							cr.update(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, cv, "_data=?", new String[]{oldStr});
						} else if (type == 3) {
							cr.delete(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, "_data=?", new String[]{oldStr});
						}
					}catch (Exception e) {Logger.e( "PlayerUtil updateMedia() run "+e.toString());}
					// Placed after the catch, so the flag is cleared even when the store change
					// fails.
					isScan = false;
				}
			}).start();
		} catch (Exception e) {Logger.e( "PlayerUtil " + "updateMedia() "+e.toString());}
	}
	
	/**
	 * With ifEquals, the whole extension must match one of the listed forms; uppercase "AAC" is
	 * matched by contains. Otherwise the name only has to contain ".ext", so "a.mp3.bak" passes. A
	 * null name ends in the catch and gives false.
	 */
	private static boolean FileFormatEstimate(boolean ifEquals, String fileTypyName){
		try{
			boolean ifFileType = false;
			if (ifEquals) {
				ifFileType = fileTypyName.equals("mp3")|| fileTypyName.equals("m4a")
						|| fileTypyName.equals("aac")|| fileTypyName.equals("ogg")
						|| fileTypyName.equals("wav")|| fileTypyName.equals("flac")
						|| fileTypyName.equals("wma")|| fileTypyName.equals("MP3")
						|| fileTypyName.equals("M4A")|| fileTypyName.contains("AAC")
						|| fileTypyName.equals("OGG")|| fileTypyName.equals("WAV")
						|| fileTypyName.equals("FLAC")|| fileTypyName.equals("WMA");
			} else {
				ifFileType = fileTypyName.contains(".mp3")|| fileTypyName.contains(".m4a")
						|| fileTypyName.contains(".aac")|| fileTypyName.contains(".ogg")
						|| fileTypyName.contains(".wav")|| fileTypyName.contains(".flac")
						|| fileTypyName.contains(".wma")|| fileTypyName.contains(".MP3")
						|| fileTypyName.contains(".M4A")|| fileTypyName.contains(".AAC")
						|| fileTypyName.contains(".OGG")|| fileTypyName.contains(".WAV")
						|| fileTypyName.contains(".FLAC")|| fileTypyName.contains(".WMA");
			}
			if (ifFileType) return true;
			return false;
		}catch (Exception e) {Logger.e( "PlayerUtil " + "FileFormatEstimate() "+e.toString());}
		return false;
	}
	
	public static void sendRadiateToScan(){
		try{
			scanFileSD();
		}catch (Exception e) {Logger.e( "PlayerUtil: sendRadiateToScan_ "+e.toString());}
	}
	
	/**
	 * Resets scanFile, takes a snapshot of the media-store paths into listMedia on the caller's
	 * thread, and then starts one walk thread for each storage root.
	 */
	public static void scanFileSD(){

		try{
			if(mContext!=null){

				scanFile = false;
				List<String> paths = SDCard.getMemoryPaths(mContext);
				queryMedia(paths);
				if (paths != null) {
					int count = paths.size();
					while (count > 0) {
						count --;
						scanFileThread(paths.get(count));
					}
				}
			}
		}catch (Exception e) {Logger.e( "PlayerUtil scanFileSD()  "+e.toString());}
		
	}
	
	/**
	 * Collects the path of every row under a storage root. Each path that scanFile later finds on
	 * disk is removed, so what remains are rows without a file, which formatMusicData deletes.
	 */
	private static void queryMedia(List<String> paths){
		try {
			ifHaveMusicFiles = false;
			if (cr == null && mContext != null)
				cr = mContext.getContentResolver();

			if(cr!=null){
				Cursor pathCursor = cr.query(Media.EXTERNAL_CONTENT_URI,
						new String[]{Media.DATA}, null, null, null);
				if(pathCursor!=null&&pathCursor.moveToFirst()){
					String strTemp;
					// A synchronized map, since several walk threads remove entries at the same
					// time.
					if (listMedia==null) listMedia = Collections.synchronizedMap(new HashMap<String, String>());
					else listMedia.clear();
					int count;
					do{
						count = 0;
						if (paths != null) count = paths.size();
						strTemp = pathCursor.getString(pathCursor
								.getColumnIndex(Media.DATA));
						while (count > 0) {
							count --;
							if (strTemp.contains(paths.get(count))) {
								listMedia.put(strTemp, strTemp);
								break;
							}
						}
					}while(pathCursor.moveToNext());
				}
				pathCursor.close();
			}
		} catch (Exception e) {Logger.e("PlayerUtil queryMedia() "+e.toString());}
	}

	/**
	 * Walks path recursively, newest list index first, and stops early once scanFile turns true.
	 * For each audio-named file it reads the duration. A file with no snapshot row is inserted
	 * when it runs longer than 90 s; otherwise only the duration of an existing row is updated.
	 */
	private static void scanFile(String path){
		try {
			if(!scanFile&&path!=null){
				String strTemp = "";
				String duration = null;
				MediaMetadataRetriever mmr = null;
				File file = new File(path); 
				String[] filenames = file.list();
				if(filenames != null){
					
					// A local that hides the instance field of the same name.
					int intTemp = filenames.length;
					while(intTemp>0&&!scanFile){
						--intTemp;
						strTemp = path+"/"+filenames[intTemp];
						if(FileFormatEstimate(true,strTemp.substring(strTemp.lastIndexOf(".")+1))){
							ifHaveMusicFiles = true;
							if(mmr==null)mmr = new MediaMetadataRetriever();


							if (listMedia!=null) {
								duration = null;
								try {
									mmr.setDataSource(strTemp);
									duration = mmr
											.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
								} catch (Exception e) {
								}
								// remove marks the file as present, so its row survives the
								// deletion step in formatMusicData.
								if (listMedia.remove(strTemp)==null) {
									
									// 90*1000 ms is the same 90-second limit that formatMusicData
									// applies.
									if(duration!=null&&Long.parseLong(duration)>90*1000){
										ContentValues values = new ContentValues();
										values.put(MediaStore.Audio.Media.DATA, strTemp);
										values.put(MediaStore.Audio.Media.DURATION, duration);
										cr.insert(Media.EXTERNAL_CONTENT_URI, values);
									}else {
										ContentValues values = new ContentValues();
										values.put(MediaStore.Audio.Media.DURATION, duration);
										cr.update(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
												values, MediaStore.Audio.Media.DATA+"=?", new String[]{strTemp});
									}
								} else {
									refreshStatus = 1;
									ContentValues values = new ContentValues();
									values.put(MediaStore.Audio.Media.DURATION, duration);
									cr.update(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
											values, MediaStore.Audio.Media.DATA+"=?", new String[]{strTemp});
								}
							}else {
								
								try {
									mmr.setDataSource(strTemp);
									duration = mmr
											.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
								} catch (Exception e) {
								}
								if (duration != null&&Long.parseLong(duration) > 90*1000) {
									ContentValues values = new ContentValues();
									values.put(MediaStore.Audio.Media.DATA, strTemp);
									values.put(MediaStore.Audio.Media.DURATION, duration);
									cr.insert(Media.EXTERNAL_CONTENT_URI, values);
								}
								
							}
							
						} else {
							// Entries without an audio extension are recursed into when they are
							// directories and ignored otherwise.
							File tempFile = new File(path+"/"+filenames[intTemp]);
							if (tempFile.isDirectory()) {
								scanFile(tempFile.toString());
							}
						}
					}
				}
			}
		} catch (Exception e) {
			Logger.e("PlayerUtil scanFile()  "+e.toString());
		}
		
	}
	
	/**
	 * scanCount is raised before the thread starts, so formatMusicData's scanCount check already
	 * sees the walk as pending. If starting the thread fails, a "refreshCancel" broadcast tells
	 * the interface to stop waiting.
	 */
	private static void scanFileThread(final String path){
		try {
			synchronized (PlayerUtil.class) {scanCount++;}
			new Thread(new Runnable(){
				@Override
				public void run() {
					scanFile(path);
					// Only the last walk to finish clears isScan, which lets formatMusicData run
					// again.
					synchronized (PlayerUtil.class) {if (--scanCount == 0) isScan = false;}
				}
			}).start();
		} catch (Exception e) {
			if(mContext!=null){
				Intent it = new Intent("b_send_update_musicList");
				it.putExtra("type", "refreshCancel");
				mContext.sendBroadcast(it);
			}
			Logger.e("PlayerUtil scanFile()  "+e.toString());
		}
	}

	//剔除文件编码标识符
	private String getNoneBomStr(String s) {
		try {
			if (s != null && s.length() > 0) {
				if ((char)0xfeff == s.charAt(0)) {
					s = s.substring(1);
				}
			}
		}catch (Exception e) {Logger.e("getNoneBomStr", "s="+s+", "+e.toString());}
		return s;
	}


	/**
	 * 获取SD卡剩余空间
	 * @return long
	 */
	public long getSDFreeSpace(){
		StatFs stat = new StatFs(Environment.getExternalStorageDirectory()
				.getPath());
		long blockSize = stat.getBlockSize();
		long availableBlocks = stat.getAvailableBlocks();
		long freeSpace = availableBlocks * blockSize;
		return freeSpace;
	}

}
