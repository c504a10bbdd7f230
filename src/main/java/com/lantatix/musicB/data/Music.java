/*
 * Song record; equals(String) compares only the url, and compareTo always returns 0, so sorting by
 * it keeps the existing order.
 */
package com.lantatix.musicB.data;

public class Music implements Comparable<Music> {
    String album;
    long albumId;
    long duration;
    String name;
    String singer;
    long size;
    long songId;
    String title;
    String url;

    public boolean equals(String o) {
        return this.url.equals(o);
    }

    @Override // java.lang.Comparable
    public int compareTo(Music another) {
        return 0;
    }
}
