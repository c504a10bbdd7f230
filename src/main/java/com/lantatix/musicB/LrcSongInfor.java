/*
 * Loads lyrics for one file: onCreate stores the path, then fills the text and timestamp arrays
 * through LrcUtil. Each loader builds its own LrcUtil, so the file is parsed twice. A null or
 * empty path leaves both arrays null, and the getters return them as stored.
 */
package com.lantatix.musicB;

public class LrcSongInfor {
	private String filePath;
	private LrcUtil lrcUtil;
	private String[] LrcContent;
	private int[] LrcContentTime;

	public void onCreate(String s) {
		setFilePath(s);
		LrcContent = getLrcContent();
		LrcContentTime = getLrcContentTime();
	}

	public String[] getContent() {
		return LrcContent;
	}

	public int[] getContentTime() {
		return LrcContentTime;
	}

	private String[] getLrcContent() {
		if (filePath != null && !"".equals(filePath)) {
			lrcUtil = new LrcUtil(filePath);
			return lrcUtil.getTexts();
		} else
			return null;
	}

	private int[] getLrcContentTime() {
		if (filePath != null && !"".equals(filePath)) {
			lrcUtil = new LrcUtil(filePath);
			return lrcUtil.getTextsTime();
		} else
			return null;
	}

	public void setFilePath(String msg) {
		filePath = msg;
	}

}
