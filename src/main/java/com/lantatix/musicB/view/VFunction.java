/*
 * Renders a page of feature descriptions parsed once from the asset function_info.txt. The
 * constructor sets row sizes and the paint's text size, then readFiles parses the file into
 * titleInfo, a title-to-subtitles map and a name-to-wrapped-lines map, and returns the content
 * height that is stored in totalh. onDraw walks those structures from topy downward. It draws a
 * shaded band for each title, followed by subtitle and description lines spaced textRowH apart.
 * destroy releases the parsed data, after which onDraw draws nothing.
 */
package com.lantatix.musicB.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import hz.dodo.ImgMng;
import hz.dodo.Logger;
import hz.dodo.PaintUtil;
import hz.dodo.StrUtil;
import hz.dodo.controls.VS;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;

public class VFunction extends VS {
    Paint paint;
    ImgMng im;
    /**
     * fw and fh are the bases for getW and getH; vw is the drawn width and equals fw.
     */
    int fw, fh;
    int vw;
    float textRowH;
    int titleRowH;
    float dy;
    /**
     * Loop counters and the subTitles, descriptions and tempStr arrays are fields, so each onDraw
     * pass overwrites them; readFiles declares locals with some of the same names that shadow
     * them.
     */
    int rowIndex, subIndex, descIndex, titleCount, subTitleCount, descCount;
    /**
     * Keyed by title; a title with no % section maps to a one-element array holding the title
     * itself.
     */
    HashMap<String, String[]> subTitleInfo;
    /**
     * Keyed by subtitle, or by title for a title without subtitles, holding the description
     * already split into the lines onDraw draws.
     */
    HashMap<String, String[]> describe;
    String[] titleInfo, descriptions, subTitles;
    String tempStr;
    int marginLR;

    private VFunction(Context context) {
        super(context);
    }

    /**
     * @param width 以1080宽度为基准的尺寸
     */
    private int getW(int width) {
        // Scales from fw: with fw 720, getW(50) is 36000 / 1080 = 33.
        return fw * width / 1080;
    }

    /**
     * @param height 以1846高度为基准的尺寸
     */
    private int getH(int height) {
        return fh * height / 1846;
    }

    public VFunction(Activity activity, int fw, int fh) {
        // The height passed up is reduced by 150 basis units; with fh 1846 that is 1846 - 150 =
        // 1696.
        super(activity, fw, fh - fh * 150 / 1846);
        PaintUtil.getInstance(activity.getWindowManager());
        paint = PaintUtil.paint;
        im = ImgMng.getInstance(activity);
        this.fw = fw;
        this.fh = fh;
        vw = fw;
        marginLR = getW(50);
        tth = getH(160);
        // Each text line takes 11/6 of the font size, about 66 px for a 36 px font.
        textRowH = PaintUtil.fontS_5 * 1.8333333F;
        titleRowH = getH(120);
        // Set before readFiles, which hands this paint to StrUtil.getDesArray, so the descriptions
        // are split with the text size onDraw uses to draw them.
        paint.setTextSize(PaintUtil.fontS_5);
        totalh = readFiles(fw - marginLR * 2);
    }

    /**
     * 完全销毁内存，防止泄露
     */
    public void destroy() {
        // Once these are null, the checks at the top of onDraw skip all drawing.
        try {
            if (tempStr != null) {
                tempStr = null;
            }
            if (titleInfo != null) {
                titleInfo = null;
            }
            if (subTitles != null) {
                subTitles = null;
            }
            if (descriptions != null) {
                descriptions = null;
            }
            if (subTitleInfo != null) {
                subTitleInfo.clear();
                subTitleInfo = null;
            }
            if (describe != null) {
                describe.clear();
                describe = null;
            }
        } catch (Exception e) {
            Logger.e("VFeedback destory:" + e.toString());
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.setDrawFilter(PaintUtil.pfd);
        try {
            // Drawing starts at topy, and dy advances by the same amounts readFiles summed into
            // totalh.
            dy = topy;
            if (titleInfo != null && subTitleInfo != null
                    && describe != null
                    && (titleCount = titleInfo.length) > 0) {
                for (rowIndex = 0; rowIndex < titleCount; rowIndex++) {
                    paint.setColor(-723724);
                    canvas.drawRect(0, dy, vw, dy + titleRowH, paint);
                    paint.setColor(Color.LTGRAY);
                    if (rowIndex != 0) {
                        canvas.drawLine(0, dy, vw, dy, paint);
                    }
                    canvas.drawLine(0, dy + titleRowH, vw, dy + titleRowH, paint);
                    paint.setColor(-9011070);
                    paint.setTextSize(PaintUtil.fontS_4);
                    canvas.drawText(titleInfo[rowIndex], marginLR, dy + titleRowH / 2 + PaintUtil.fontHH_4, paint);
                    // Moves past the band so the first line's baseline, dy + fontHH_5, lands
                    // exactly textRowH below the band bottom.
                    dy += titleRowH + textRowH - PaintUtil.fontHH_5;
                    paint.setTextSize(PaintUtil.fontS_5);
                    if ((subTitles = subTitleInfo.get(titleInfo[rowIndex])) != null
                            && (subTitleCount = subTitles.length) > 0) {
                        for (subIndex = 0; subIndex < subTitleCount; subIndex++) {
                            // 子标题与标题相同时只绘制描述
                            if (subTitles[subIndex].equals(titleInfo[rowIndex])) {
                                if ((descriptions = describe.get(titleInfo[rowIndex])) != null
                                        && (descCount = descriptions.length) > 0) {
                                    paint.setColor(-4275517);
                                    for (descIndex = 0; descIndex < descCount; descIndex++) {
                                        canvas.drawText(descriptions[descIndex], marginLR, dy + PaintUtil.fontHH_5, paint);
                                        dy += textRowH;
                                    }
                                }
                            } else {
                                paint.setColor(-9011070);
                                canvas.drawText(subTitles[subIndex], marginLR, dy + PaintUtil.fontHH_5, paint);
                                dy += textRowH;
                                if ((descriptions = describe.get(subTitles[subIndex])) != null
                                        && (descCount = descriptions.length) > 0) {
                                    paint.setColor(-4275517);
                                    for (descIndex = 0; descIndex < descCount; descIndex++) {
                                        canvas.drawText(descriptions[descIndex], marginLR, dy + PaintUtil.fontHH_5, paint);
                                        dy += textRowH;
                                    }
                                }
                            }
                        }
                        // Together with the fontHH_5 taken at the band step, each title uses 2 *
                        // fontHH_5 less than its full rows, which readFiles subtracts up front.
                        dy -= PaintUtil.fontHH_5;
                    }
                }
            }
        } catch (Exception e) {
            Logger.e("VFunction onDraw() " + e.toString());
        }
    }

    /**
     * 读取功能说明文件：标题以#分隔，子标题以%分隔，描述跟在$之后
     */
    private int readFiles(int w) {
        String fileString;
        InputStream is = null;
        String[] itemS;
        int totalh = 0;
        try {
            is = getResources().getAssets().open("function_info.txt");
            // available() is taken as the whole asset size, and the asset is read in one call.
            int length = is.available();
            if (length > 0) {
                byte[] buffer = new byte[length];
                is.read(buffer);
                fileString = new String(buffer, "UTF-8");
                fileString = fileString.trim();
                if (fileString != null) {
                    // Line breaks are removed, so the lines of the file join directly.
                    fileString = fileString.replace("\r\n", "");
                    // Drops the first character, the '#' opening the first title, so splitting on
                    // '#' yields no empty leading item.
                    fileString = fileString.substring(1);
                    itemS = fileString.split("#");
                    if (itemS != null && (length = itemS.length) > 0) {
                        titleInfo = new String[length];
                        subTitleInfo = new HashMap<String, String[]>(length);
                        describe = new HashMap<String, String[]>();
                        // Starts negative by 2 * fontHH_5 per title less one fontHH_5, matching
                        // the two fontHH_5 steps onDraw takes back per title; the one fontHH_5
                        // left over becomes space below the last line.
                        totalh -= (PaintUtil.fontHH_5 * 2 * length - PaintUtil.fontHH_5);
                        String[] subTitles = null;
                        // Items are parsed from last to first, each filling titleInfo at its own
                        // index.
                        while (length > 0) {
                            length--;
                            String tempStr = itemS[length];
                            if (tempStr.contains("%")) {
                                // With '%', the title is the text before the first '%'; each later
                                // '%' section holds a subtitle before its '$' and a description
                                // after it.
                                titleInfo[length] = tempStr.substring(0, tempStr.indexOf("%"));
                                String[] sub = tempStr.substring(tempStr.indexOf("%") + 1).split("%");
                                int subTitleCount = sub.length;
                                if (subTitleCount > 0) {
                                    subTitles = new String[subTitleCount];
                                }
                                for (int k = 0; k < subTitleCount; k++) {
                                    subTitles[k] = sub[k].substring(0, sub[k]
                                            .indexOf("$"));
                                    String[] descriptions = StrUtil.getDesArray(sub[k].substring(sub[k].indexOf("$") + 1), w, paint);
                                    describe.put(subTitles[k], descriptions);
                                    // The += with float textRowH truncates back to int at each
                                    // step.
                                    totalh += descriptions.length * textRowH;
                                }
                                subTitleInfo.put(titleInfo[length], subTitles);
                                totalh += subTitles.length * textRowH;
                            } else if (tempStr.contains("$")) {
                                titleInfo[length] = tempStr.substring(0, tempStr.indexOf("$"));
                                subTitleInfo.put(titleInfo[length], new String[]{titleInfo[length]});
                                String[] descriptions = StrUtil.getDesArray(tempStr.substring(tempStr.indexOf("$") + 1), w, paint);
                                describe.put(titleInfo[length], descriptions);
                                totalh += descriptions.length * textRowH;
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            Logger.e("VFunction readFiles() " + e.toString());
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                }
            }
        }
        if (titleInfo != null) {
            // Adds one band and one row per title: with titleRowH 120, textRowH 55, fontHH_5 15
            // and one title of two description lines, totalh = -15 + 110 + 175 = 270, while onDraw
            // advances 160 + 110 - 15 = 255, leaving 15 below the text.
            totalh += titleInfo.length * (titleRowH + textRowH);
        }
        return totalh;
    }
}
