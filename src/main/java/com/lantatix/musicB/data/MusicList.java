/*
 * Plain holder pairing a folder path with a song count.
 */
package com.lantatix.musicB.data;

public class MusicList {
    public int count;
    public String path;
}
