/*
 * Loads a lyric file through LrcUtil and keeps its line texts and line times as two parallel
 * arrays.
 */
package com.lantatix.musicB.data;

public class LrcSongInfor {
    private String filePath;
    private LrcUtil lu;
    private String[] LrcContent = null;
    private int[] LrcContentTime = null;

    /**
     * The file is parsed twice, once for each array; both parses sort the same data the same way,
     * so index i in the texts matches index i in the times. A null or empty path leaves both
     * arrays null.
     */
    public void onCreate(String filePath) {
        setFilePath(filePath);
        this.LrcContent = getLrcContent();
        this.LrcContentTime = getLrcContentTime();
    }

    public String[] getContent() {
        return this.LrcContent;
    }

    public int[] getContentTime() {
        return this.LrcContentTime;
    }

    private String[] getLrcContent() {
        if (this.filePath == null || "".equals(this.filePath)) {
            return null;
        }
        this.lu = new LrcUtil(this.filePath);
        return this.lu.getTexts();
    }

    private int[] getLrcContentTime() {
        if (this.filePath == null || "".equals(this.filePath)) {
            return null;
        }
        this.lu = new LrcUtil(this.filePath);
        return this.lu.getTextsTime();
    }

    public void setFilePath(String path) {
        this.filePath = path;
    }
}
