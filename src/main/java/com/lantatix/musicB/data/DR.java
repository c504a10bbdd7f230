/*
 * Shared constants for the music app: broadcast action names, ARGB colours, touch-phase codes,
 * storage paths and on-screen labels, added on top of what HZDR declares.
 */
package com.lantatix.musicB.data;

import hz.dodo.data.HZDR;

public class DR extends HZDR {
    public static final String ACTION_LRC = "com.lantatix.musicB.ACTION_LRC";
    public static final String ACTION_NOTIFICATION = "com.lantatix.musicB.ACTION_NOTIFICATION";
    public static final String ACTION_SERVICE_STARTED = "com.lantatix.musicB.ACTION_SERVICE_STARTED";
    /**
     * Colours are ARGB ints with black RGB and the alpha in the top byte; for example 436207616 is
     * 0x1A000000, alpha 26 of 255, about 10%.
     */
    public static final int CLR_BLACK_10 = 436207616;
    public static final int CLR_BLACK_100 = -16777216;
    public static final int CLR_BLACK_40 = 1711276032;
    public static final int CLR_BLACK_70 = -1291845632;
    public static final String MANAGER_NAME = "产品负责人：张三 李四";
    public static final String PATH_ROOT = "/Qeek/music";
    public static final int TOUCH_DOWN = -1;
    public static final int TOUCH_MOVE = -2;
    public static final int TOUCH_UP = -3;
    public static String CHANNEL = "C00";
    /**
     * Not final, so the lyric site's address can be pointed elsewhere at runtime.
     */
    public static String LRC_HOST = "http://music.baidu.com";
    public static final String TEXT_NAME = "音乐";

    /**
     * Built from PATH_ROOT, so changing the root moves this folder too.
     */
    public static final String PATH_AUDITION = PATH_ROOT + "/试听目录";
    public static final String TEXT_FUNCTION = "功能介绍";
    public static final String TEXT_FEEDBACK = "问题反馈";
    public static final String TEXT_SET = "设置";
    public static final String TEXT_ABOUT = "关于";

    /**
     * Flat list of pairs: each even index holds a folder path and the following odd index holds
     * its display label, so readers step through it by two.
     */
    public static final String[] SORTNAME = {"/ttpod/song", "天天", "/qqmusic/song", "QQ", "/DUOMI/down", "多米", "/KuwoMusic/music", "酷我", "/kgmusic/download", "酷狗", "/iMusicBox/shared", "爱音乐", "/Baidu_music/download", "百度", "/Baidu_music/offlinecache", "百度离线", "/netease/cloudmusic/Music", "网易云"};
}
