/*
 * Holds one song's metadata; every pair of songs compares as equal, and equals(String) matches on
 * name only.
 */
package com.lantatix.musicB;

@SuppressWarnings("unused")
public class Music implements Comparable<Music> {

	String album;
	String title;
	String url;
	String name;
	String singer;

	long songId;
	long albumId;
	long time;
	long size;

	@Override
	public int compareTo(Music another) {
		return 0;
	}

	public boolean equals(String o) {
		return this.name.equals(o);
	}
}
