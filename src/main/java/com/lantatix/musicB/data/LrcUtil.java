/*
 * Parses LRC lyric text into two parallel arrays, line texts and their start times in whole
 * seconds, sorted by time, plus a static map from time to text. The constructor reads the whole
 * file and calls Paser, which clears the old state with Release and init, walks the bracket tags
 * in order, and fills the arrays once no closing bracket is left. After that, next, getLine and
 * getText step through the lines, with pos trailing Line by two. lrcMap is static, so every parse
 * replaces it for all instances and the last file parsed wins.
 */
package com.lantatix.musicB.data;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

public class LrcUtil {
    /**
     * Keys are times in seconds; texts that are empty or a bare newline are stored here as a
     * placeholder line, while the arrays keep the raw text.
     */
    public static Map<Integer, String> lrcMap;
    /**
     * Slots 0 to 4 take the values of the ti, ar, al, by and offset tags; the offset is stored but
     * never applied to the times.
     */
    private String[] LRCInfo;
    private String[] LRCText;
    private int Line;
    private int[] Time;
    private int pos;

    public LrcUtil(String FileName) {
        init();
        try {
            // A missing or unreadable file only prints the error, leaving the text and time arrays
            // null.
            PaserFile(FileName);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public boolean next() {
        if (this.Line < this.Time.length) {
            this.Line++;
            if (this.pos + 2 < this.Line) {
                this.pos++;
                return false;
            }
            return false;
        }
        return true;
    }

    public int getPos() {
        return this.pos;
    }

    public int getLine() {
        return this.Line;
    }

    /**
     * Returns the start time of the line after the current one, or -1 when that line is past the
     * end.
     */
    public int getTime() {
        return getTime(this.Line + 1);
    }

    public int getTime(int aLine) {
        if (aLine <= -1 || aLine >= this.Time.length) {
            return -1;
        }
        return this.Time[aLine];
    }

    public String getText() {
        return getText(this.Line);
    }

    public String getText(int aLine) {
        if (this.LRCText == null || aLine < 0 || aLine >= this.LRCText.length) {
            return null;
        }
        return this.LRCText[aLine];
    }

    private void init() {
        this.LRCInfo = new String[5];
        this.Line = 0;
        lrcMap = new HashMap();
    }

    /**
     * Bubble sort on the times that swaps the texts in step, keeping the arrays parallel; equal
     * times keep their file order because only strictly smaller values are swapped.
     */
    private void sort() {
        for (int i = 1; i < this.Time.length; i++) {
            for (int j = this.Time.length - 1; j >= i; j--) {
                if (this.Time[j] < this.Time[j - 1]) {
                    int temp = this.Time[j];
                    this.Time[j] = this.Time[j - 1];
                    this.Time[j - 1] = temp;
                    String tt = this.LRCText[j];
                    this.LRCText[j] = this.LRCText[j - 1];
                    this.LRCText[j - 1] = tt;
                }
            }
        }
    }

    public boolean PaserFile(String Path) throws IOException {
        File file1 = new File(Path);
        RandomAccessFile raf = new RandomAccessFile(file1, "r");
        try {
            // The buffer is sized to the whole file and filled by a single read call.
            byte[] buf = new byte[(int) file1.length()];
            if (file1.canRead()) {
                raf.read(buf);
                return Paser(buf);
            }
            return false;
        } finally {
            // Closes the file on every path, including a failed parse.
            raf.close();
        }
    }

    private boolean Paser(String aLRC) {
        if (aLRC == null || aLRC.length() == 0) {
            aLRC = "";
        }
        // Clears the previous result before init resets the counters and lrcMap, so a failed parse
        // leaves null arrays rather than stale ones.
        Release();
        init();
        try {
            // Trimming keeps trailing whitespace after the last lyric from becoming part of its
            // text.
            aLRC = aLRC.trim();
            Vector tmpLRC = new Vector();
            Vector tmpTime = new Vector();
            while (aLRC != null) {
                String temp = null;
                int bPos = aLRC.indexOf("[");
                int ePos = aLRC.indexOf("]");
                if (bPos != -1) {
                    // Takes the first tag still in the text; a tag without a colon makes substring
                    // throw, and the whole parse then returns false.
                    temp = aLRC.substring(bPos + 1, ePos);
                    int pos = temp.indexOf(":");
                    String tag = temp.substring(0, pos);
                    String Value = temp.substring(pos + 1, temp.length());
                    if (tag.equals("ar")) {
                        this.LRCInfo[1] = Value;
                    } else if (tag.equals("ti")) {
                        this.LRCInfo[0] = Value;
                    } else if (tag.equals("al")) {
                        this.LRCInfo[2] = Value;
                    } else if (tag.equals("by")) {
                        this.LRCInfo[3] = Value;
                    } else if (tag.equals("offset")) {
                        this.LRCInfo[4] = Value;
                    } else if (tag.matches("\\d+")) {
                        // time tag: minutes before the colon, whole seconds after it; other
                        // metadata tags are skipped
                        int dot = Value.indexOf(".");
                        if (dot > -1) {
                            Value = Value.substring(0, Value.indexOf("."));
                        }
                        int colon = Value.indexOf(":");
                        if (colon > -1) {
                            Value = Value.substring(0, Value.indexOf(":"));
                        }
                        // Example: [01:23.45] gives tag 01 and Value 23.45, which is cut to 23, so
                        // t = 1*60 + 23 = 83.
                        int t = (Integer.parseInt(tag) * 60) + Integer.parseInt(Value);
                        tmpTime.addElement(String.valueOf(t));
                    }
                }
                if (ePos > -1) {
                    // Drops everything up to the closing bracket, then takes the text up to the
                    // next tag, line break included, as this line's text.
                    aLRC = aLRC.substring(ePos + 1, aLRC.length());
                    ePos = aLRC.indexOf("[");
                    if (ePos > -1) {
                        temp = aLRC.substring(0, ePos);
                    } else {
                        temp = aLRC;
                    }
                    // the text after the tags belongs to every time collected so far
                    if (!temp.equals("")) {
                        // Example: for [00:10][00:20]Hi the text between the two tags is empty, so
                        // 10 stays pending; after the second tag, both 10 and 20 are paired with
                        // Hi.
                        for (int i = 0; i < tmpTime.size(); i++) {
                            tmpLRC.addElement(tmpTime.elementAt(i));
                            tmpLRC.addElement(temp);
                        }
                        tmpTime.removeAllElements();
                    }
                } else {
                    // No closing bracket is left. tmpLRC alternates a time string and a text, so
                    // it holds size/2 lines.
                    this.LRCText = new String[tmpLRC.size() / 2];
                    this.Time = new int[tmpLRC.size() / 2];
                    lrcMap = new HashMap();
                    for (int i = 0; i < this.LRCText.length; i++) {
                        String songLrc = (String) tmpLRC.elementAt((i * 2) + 1);
                        if (songLrc == null || songLrc.equals("") || songLrc.length() < 1 || songLrc.equals("\n")) {
                            songLrc = "音乐～～\n";
                        }
                        // A duplicate time overwrites the earlier map entry, while both lines stay
                        // in the arrays.
                        lrcMap.put(Integer.parseInt((String) tmpLRC.elementAt(i * 2)), songLrc);
                        this.Time[i] = Integer.parseInt((String) tmpLRC.elementAt(i * 2));
                        this.LRCText[i] = (String) tmpLRC.elementAt((i * 2) + 1);
                    }
                    sort();
                    tmpLRC.removeAllElements();
                    tmpTime.removeAllElements();
                    return true;
                }
            }
        } catch (Exception e) {
            // Any exception, such as a non-numeric seconds value, makes the parse return false.
            return false;
        }
        return false;
    }

    public boolean Paser(byte[] aLRC) {
        String tmp = null;
        try {
            // Decodes with the platform default charset.
            tmp = new String(aLRC);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return Paser(tmp);
    }

    public void Release() {
        this.LRCInfo = null;
        this.LRCText = null;
        this.Time = null;
        this.Line = 0;
        this.pos = 0;
    }

    public String[] getTexts() {
        return this.LRCText;
    }

    public int[] getTextsTime() {
        return this.Time;
    }
}
