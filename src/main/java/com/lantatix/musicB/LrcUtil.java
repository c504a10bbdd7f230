/*
 * Parses LRC lyric text into parallel arrays of lyric times in whole seconds and lyric lines,
 * sorted by time, plus a static map from time to line, then lets a caller step through the lines.
 * The constructor or PaserFile reads a file's bytes. Paser(byte[]) decodes them, and Paser(String)
 * resets all state before it scans the text tag by tag. After a parse that returned true, next()
 * advances Line, getText() gives the current line and getTime() gives the time of the line after
 * it. The header tags ti, ar, al, by and offset go into LRCInfo, which no method here returns.
 */
package com.lantatix.musicB;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

public class LrcUtil
{
    /**
     * Null until a parse returns true, so next() and both getTime methods need a successful parse
     * first.
     */
    private int[] Time;//歌词时间轴
    /**
     * Static, so every instance shares it, and the last parse or init() replaces it for all of
     * them. Lines whose text is empty or a lone newline are stored here as a placeholder, while
     * LRCText keeps the raw text. When two lines have the same time, the map keeps only the one
     * parsed last.
     */
    public static Map<Integer, String> lrcMap;//key=时间轴上的时间，value=歌词   
    /**
     * Same length and order as Time after sort(); each entry is the raw text between a time tag
     * and the next '[', trailing newline included.
     */
    private String[] LRCText;//歌词
    /**
     * Index 0 holds ti, 1 ar, 2 al, 3 by and 4 offset, each as the raw tag value.
     */
    private String[] LRCInfo;//歌词附加信息
    /**
     * Ranges from 0 to Time.length; at Time.length getText() returns null.
     */
    private int Line;// 当前指示行若使用索引就从0开始
    /**
     * Trails Line by two, that is max(0, Line - 2); only Release() resets it.
     */
    private int pos;

    public LrcUtil(String f)
    {
        // init() runs first so LRCInfo and lrcMap exist even when opening the file fails.
        init();
        try
        {
            PaserFile(f);
        }
        catch (IOException e)
        {
            // A missing or unreadable file leaves Time and LRCText null, so another successful
            // PaserFile or Paser call is needed before next() or getTime().
            e.printStackTrace();
        }
    }

    // 将当前行向下移
    public boolean next()
    { // 若不使用索引,则返回true就说明移到末尾
        boolean result = false;
        if (Line < Time.length)
        {
            Line++;
            if (pos + 2 < Line)
                pos++;
        }
        else
            result = true;
        return result;
    }

    public int getPos()
    {
        return pos;
    }

    public int getLine()
    {
        return Line;
    }

    // 获得当前指示行的时间轴若使用索引就从0开始
    public int getTime()
    {
        return getTime(Line + 1);
    }

    //得到一行歌词的时间轴若使用索引就从0开始
    public int getTime(int eLine)
    {
        // Any index outside 0..Time.length-1 returns -1 instead of throwing.
        if (eLine <= -1 || eLine >= Time.length)
            return -1;
        else
            return Time[eLine];
    }

    // 得到当前指示行的歌词若使用索引就从0开始
    public String getText()
    {
        return getText(Line);
    }

    // 返回歌词
    public String getText(int eLine)
    { //若使用索引从0开始
        // Also returns null for Line == length, which next() reaches at the end.
        if (LRCText == null || eLine < 0 || eLine >= LRCText.length)
            return null;
        else
            return LRCText[eLine];
    }

    // 初使化
    private void init()
    {
        LRCInfo = new String[5];
        Line = 0;
        // Called by the constructor and again by every Paser(String), each time swapping in an
        // empty map.
        lrcMap = new HashMap<Integer, String>();
    }

    private void sort()
    {
        // Bubble sort on Time that swaps LRCText in step. It swaps only on a strict '<', so lines
        // with equal times keep their file order. Example: [30, 10, 20] becomes [10, 30, 20] after
        // i=1, then [10, 20, 30] after i=2.
        for (int i = 1; i < Time.length; i++)
        {
            for (int j = Time.length - 1; j >= i; j--)
            {
                if (Time[j] < Time[j - 1])
                {
                    int temp = Time[j];
                    Time[j] = Time[j - 1];
                    Time[j - 1] = temp;
                    String tt = LRCText[j];
                    LRCText[j] = LRCText[j - 1];
                    LRCText[j - 1] = tt;
                }
            }
        }
    }

    //文件输入流输入. @param Path 文件全路径
    public boolean PaserFile(String Path) throws IOException
    {
        boolean result = false;
        File file = new File(Path);
        // Opened before the try, so a missing file throws here and there is nothing to close.
        RandomAccessFile f = new RandomAccessFile(file, "r");
        try
        {
            // The buffer is sized from file.length(). If the file can't be read, Paser is not run,
            // result stays false and the previous parse is kept.
            byte[] buf = new byte[(int) file.length()];
            if (file.canRead())
            {
                f.read(buf);
                result = Paser(buf);
            }
        }
        finally
        {
            f.close();
        }
        return result;
    }

    /**
     * 分析歌词
     * @param text 歌词文本
     */
    private boolean Paser(String text)
    {
        // Null and empty text both parse to zero lines and return true.
        if (text == null || text.length() == 0)
            text = "";
        // Wipes the previous lyrics before parsing, so a failed parse leaves Time and LRCText null
        // rather than the old data.
        Release();
        init();
        boolean result = false;
        text = text.trim();
        // tmpTime holds times seen since the last lyric text; tmpLRC holds alternating time and
        // text strings, two entries per line.
        Vector tmpLRC = new Vector();
        Vector tmpTime = new Vector();
        for (;;)
        {
            if (text == null)
                break;
            int bPos = 0, ePos = 0;
            try
            {
                // Each pass handles the first '[' and the first ']' in the remaining text, then
                // cuts the text after that ']'.
                bPos = text.indexOf("[");
                ePos = text.indexOf("]");
                String temp;
                if (bPos != -1)
                { // 证明有歌词标记 分析附加歌词歌词说明
                    temp = text.substring(bPos + 1, ePos);
                    // Splits at the first ':', so the tag 01:02.50 gives tag 01 and Value 02.50.
                    int pos = temp.indexOf(":");
                    String tag = temp.substring(0, pos);
                    String Value = temp.substring(pos + 1, temp.length());
                    // 开始分析歌词的各项说明
                    if (tag.equals("ar"))
                        LRCInfo[1] = Value;
                    else
                    {
                        if (tag.equals("ti"))
                            LRCInfo[0] = Value;
                        else
                        {
                            if (tag.equals("al"))
                                LRCInfo[2] = Value;
                            else
                            {
                                if (tag.equals("by"))
                                    LRCInfo[3] = Value;
                                else
                                {
                                    if (tag.equals("offset"))
                                        LRCInfo[4] = Value;
                                    else if (tag.matches("\\d+"))
                                    { // 歌词部分分析
                                        // A numeric tag is the minutes, and Value is cut at '.'
                                        // and then at ':' to whole seconds, so [01:02.50] gives 1
                                        // * 60 + 2 = 62.
                                        if (Value.indexOf(".") > -1)
                                            Value = Value.substring(0,
                                                Value.indexOf("."));
                                        if (Value.indexOf(":") > -1)
                                            Value = Value.substring(0,
                                                Value.indexOf(":"));
                                        // 加入歌词的时间和内容到相应的Vector
                                        int t = Integer.parseInt(tag) * 60
                                            + Integer.parseInt(Value);
                                        // The time waits in tmpTime until text follows, so
                                        // [00:10][00:20]Hi yields two lines, both Hi.
                                        tmpTime.addElement(String.valueOf(t));
                                    }
                                }
                            }
                        }
                    }
                }
                if (ePos > -1)
                { // 歌词引导体取得
                    // Whatever runs up to the next '[' becomes the lyric for every waiting time.
                    // An empty piece, as between two adjacent tags, keeps the times waiting; the
                    // piece after a header tag finds tmpTime empty and is dropped.
                    text = text.substring(ePos + 1, text.length());
                    ePos = text.indexOf("[");
                    if (ePos > -1)
                        temp = text.substring(0, ePos);
                    else
                        temp = text;
                    if (!temp.equals(""))
                    {
                        for (int i = 0; i < tmpTime.size(); i++)
                        {
                            tmpLRC.addElement(tmpTime.elementAt(i));
                            tmpLRC.addElement(temp);
                        }
                        tmpTime.removeAllElements();
                    }
                }
                else
                { // 没有歌词引导体.
                    // No ']' is left, so parsing ends here; times still waiting with no text after
                    // them are dropped.
                    text = null;
                    LRCText = new String[tmpLRC.size() / 2];
                    Time = new int[tmpLRC.size() / 2];
                    lrcMap = new HashMap<Integer, String>();

                    for (int i = 0; i < LRCText.length; i++)
                    {
                        String songLrc = (String) tmpLRC.elementAt(i * 2 + 1);
                        if (songLrc == null || songLrc.equals("")
                                || songLrc.length() < 1 || songLrc.equals("\n"))
                        {
                            songLrc = "音乐～～\n";
                        }

                        lrcMap.put(Integer.parseInt((String) tmpLRC.elementAt(i * 2)), songLrc);

                        Time[i] = Integer.parseInt((String) tmpLRC.elementAt(i * 2));
                        LRCText[i] = (String) tmpLRC.elementAt(i * 2 + 1);
                    }
                    // Runs after lrcMap is filled, so the map doesn't depend on order, and the
                    // arrays end up in ascending time order.
                    sort();
                    tmpLRC.removeAllElements();
                    tmpTime.removeAllElements();
                    result = true;
                    break;
                }
            }
            catch (Exception e)
            {
                // Any parse error, such as a "[" with no ":", drops everything parsed so far and
                // returns false. Other header tags, such as length or re, are skipped above.
                text = null;
                break;
            }
        }
        return result;
    }

    public boolean Paser(byte[] aLRC)
    {
        String tmp = null;
        try
        {
            // Decodes with the platform default charset; no encoding is detected.
            tmp = new String(aLRC);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return Paser(tmp);
    }

    /**
     * Leaves lrcMap as it is; only init() replaces it.
     */
    public void Release()
    {
        LRCInfo = null;
        LRCText = null;
        Time = null;
        Line = 0;
        pos = 0;
    }

    /**
     * Returns the internal array itself, so changes a caller makes show up in this object.
     */
    public String[] getTexts()
    {
        return LRCText;
    }

    /**
     * Returns the internal array itself, in sorted order.
     */
    public int[] getTextsTime()
    {
        return Time;
    }
}
