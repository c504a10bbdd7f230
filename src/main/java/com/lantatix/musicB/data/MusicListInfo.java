/*
 * Plain holder for a list's name, its path and the isLove flag.
 */
package com.lantatix.musicB.data;

public class MusicListInfo {
    public boolean isLove;
    public String name;
    public String path;
}
