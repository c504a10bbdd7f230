/*
 * Counts audio files by extension in one directory and checks names against a fixed character set.
 */
package com.lantatix.musicB.data;

import hz.dodo.Logger;

import java.io.File;
import java.util.regex.Matcher;

public class Utils {

	String strTemp;
	int countMusic;
	File file;
	Matcher matcher;
	String[] filenames;

	public String simpleScanning(File f) {
		filenames = f.list();
		countMusic = 0;
		strTemp = "";
		if (filenames != null)
			for (String filename : filenames) {
				file = new File(f, filename);
				// With no dot, lastIndexOf gives -1 and the whole name is taken as the extension,
				// so a file named mp3 counts.
				String d = filename.substring(filename.lastIndexOf(".") + 1);
				if (isMusic(d)) {
					countMusic++;
					strTemp += filename + "@@";
				}
			}
		return countMusic + "@_@" + strTemp;
	}

	/**
	 * 不包括amr。
	 */
	public boolean isMusic(String v) {
		// Matches only all-lowercase or all-uppercase extensions, so Mp3 gives false; null input
		// is caught and gives false.
		try {
			if (v.equals("mp3") || v.equals("m4a") || v.equals("aac")
					|| v.equals("ogg") || v.equals("wav") || v.equals("flac")
					|| v.equals("wma") || v.equals("MP3") || v.equals("M4A")
					|| v.equals("AAC") || v.equals("OGG") || v.equals("WAV")
					|| v.equals("FLAC") || v.equals("WMA"))
				return true;
		} catch (Exception e) {
			Logger.e("Utils isMusic() " + e.toString());
		}
		return false;
	}

	/**
	 * True when the text holds only Chinese characters, letters and digits.
	 */
	public static boolean checkNameChese(String v) {
		// Empty text also gives false, since the pattern needs at least one character.
		return v != null && v.matches("[\\u4e00-\\u9fa5a-zA-Z0-9]+");
	}
}
