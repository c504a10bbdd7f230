/*
 * Draws a settings screen on a single canvas and handles its touches and keys. The screen has six
 * rows: a shake-to-skip switch, a voice time-announcement switch, a timed-exit slider, "organise
 * local music", feedback and about. The constructor fixes every row's top and bottom once. onDraw
 * then paints each row through helpers that all share one Paint and one RectF, and draws the
 * separator lines last. onTouchEvent records which row ACTION_DOWN landed in and drops that choice
 * if the finger leaves the row. On ACTION_UP it acts only when the finger is still inside the same
 * row: it switches views through vrl, flips dm flags, or passes the chosen minutes to dm. The two
 * switches animate their knob over several frames, with each draw moving the knob and calling
 * reDraw until it reaches its resting point.
 */
package com.lantatix.musicB.view;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.ShapeDrawable;
import android.net.Uri;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import com.lantatix.musicB.MusicPlayerAt;
import com.lantatix.musicB.R;
import com.lantatix.musicB.data.DR;
import com.lantatix.musicB.data.DataMng;
import com.lantatix.musicB.data.TTSUtil;

import hz.dodo.ImgMng;
import hz.dodo.Logger;
import hz.dodo.PaintUtil;
import hz.dodo.SDCard;
import hz.dodo.media.DSound;

/**
 * 设置View
 */
public class VSet extends View {

    /**
     * Selected timed-exit minutes. drawTimedOut marks the stop whose value is 0, 15, 30, 45 or 60,
     * and marks no stop for any other value, so starting at 0 marks "关闭".
     */
    int timing = 0;

    MusicPlayerAt at;
    /**
     * Width and height in pixels as passed in. Every layout value below is derived from them once,
     * in the constructor.
     */
    int vw, vh;
    DataMng dm;
    VRL vrl;
    Paint paint;
    Bitmap wallPaper;
    Intent it;
    int ttw;

    /**
     * Left edge of the timed-exit slider, 394/1080 of the width; for example vw = 1080 gives 394.
     * onTouchEvent also uses it as the origin when hit-testing the stops.
     */
    int timingW;
    int interval;
    /**
     * All three names refer to one RectF, so each helper must call set() before reading it. In
     * drawTimedOut the second set() replaces the row bounds with the slider bounds.
     */
    RectF rectfTimedOut, rectfCircle, rectf;
    int radius;
    ShapeDrawable leftDrawable;

    ShapeDrawable rightDrawable;

    /**
     * Text size for the slider labels: 10 density-independent units, so a density of 3 gives 30
     * px.
     */
    int fontS_5;
    ImgMng im;
    /**
     * timing1 is the marker drawn at every stop; timing2 is drawn over the selected stop.
     */
    Bitmap timing1;
    Bitmap timing2;
//设置界面小白块
    int SwitchNextT,SwitchNextB,
        Telltime_switchT,Telltime_switchB,
        TimedOutT,TimedOutB,
        TrimT,TrimB,
        ProblemFeedbackT,ProblemFeedbackB,
        ButtonT,ButtonB;
    //整理提示
    int TrimPromptL,TrimPromptR,TrimPromptT,TrimPromptB;
    String spath;
    /**
     * bm is scratch space that each draw helper reloads. bm_switchPoint is the round knob, and
     * bm_switch supplies the track width used to find the knob's left resting point.
     */
    Bitmap bm,bm_switchPoint,bm_switch;
    /**
     * The Fixation values are the knob centre x at its resting end. The Move values are the
     * animated x, which each draw moves by marginLR/5.
     */
    int bmFixationW_switch_next, bmMoveW_switch_next, bmFixationW_Telltime, bmMoveW_Telltime;

    /**
     * Must receive the final view size, because the row offsets, slider geometry and knob
     * positions are computed here once and are not updated on resize.
     */
    public VSet(MusicPlayerAt at, VRL vrl, DataMng dm, int vw, int vh) {
        super(at);
        this.setWillNotDraw(false);
        this.at = at;
        this.vw = vw;
        this.vh = vh;
        this.dm = dm;
        this.vrl = vrl;
        this.paint = PaintUtil.paint;

        ttw = vw / 20;
        timingW = vw * 394 / 1080;

        interval = vrl.getH(120);//小白块间隔宽度

        // 三个矩形共用同一个对象
        rectfTimedOut = rectfCircle = rectf = new RectF();

        radius = PaintUtil.fontHH_1;
        fontS_5 = (int) (10*PaintUtil.density);

        im = ImgMng.getInstance(at);
        timing1 = im.getBmId(R.drawable.timing1);
        timing2 = im.getBmId(R.drawable.timing2);

        // Rows are stacked with no gap inside a group and an interval gap between groups. For
        // example, with rowHeight 150 and interval 120: switch 120–270, time announcement 270–420,
        // timed exit 540–690, organise 690–840, feedback 960–1110, about 1110–1260.
        SwitchNextT = interval;
        SwitchNextB = SwitchNextT + vrl.rowHeight;
        Telltime_switchT=SwitchNextB;
        Telltime_switchB=Telltime_switchT + vrl.rowHeight;
        TimedOutT = Telltime_switchB + interval;
        TimedOutB = TimedOutT + vrl.rowHeight;
        TrimT = TimedOutB;
        TrimB = TrimT + vrl.rowHeight;// 小白块高度
        ProblemFeedbackT =TrimB+interval;
        ProblemFeedbackB=ProblemFeedbackT+vrl.rowHeight;
        ButtonT = ProblemFeedbackB;
        ButtonB = ButtonT + vrl.rowHeight;

        // Bounds for an organise prompt box: inset getW(83) on both sides, starting a quarter of
        // the way down and getH(560) tall.
        TrimPromptL=vrl.getW(83);
        TrimPromptR=vw-TrimPromptL;
        TrimPromptT= (int) (vh*0.25f);
        TrimPromptB=TrimPromptT+vrl.getH(560);

        spath = SDCard.getSDCardRootPath(at);

        bm_switchPoint = im.getBmId(R.drawable.on_off);
        bm_switch = im.getBmId(R.drawable.on_off_on);

        // The animated x starts marginLR/2 beyond the resting point, on the side the knob moves
        // toward. The first draw step therefore already passes the stop threshold, and the knob
        // appears at rest with no animation.
        if (dm.isSwitchNext) {
            bmFixationW_switch_next = vw - vrl.marginLR - bm_switchPoint.getWidth() / 2;
            bmMoveW_switch_next = bmFixationW_switch_next + vrl.marginLR / 2;
        } else {
            // Left resting point when off: the knob's centre sits half a knob width inside the
            // left end of the track.
            bmFixationW_switch_next = vw - vrl.marginLR - bm_switch.getWidth() +bm_switchPoint.getWidth() / 2;
            bmMoveW_switch_next = bmFixationW_switch_next - vrl.marginLR / 2;
        }
        if (dm.isSowingTime) {
            bmFixationW_Telltime = vw - vrl.marginLR - bm_switchPoint.getWidth() / 2;
            bmMoveW_Telltime = bmFixationW_Telltime + vrl.marginLR / 2;
        } else {
            bmFixationW_Telltime = vw - vrl.marginLR - bm_switch.getWidth() +bm_switchPoint.getWidth() / 2;
            bmMoveW_Telltime = bmFixationW_Telltime - vrl.marginLR / 2;
        }
    }
    /**
     * Releases the drawing cache. Any exception is logged rather than thrown.
     */
    public void destroy() {
        try {
            // 销毁自定义view
            destroyDrawingCache();
        } catch (Exception e) {
            Logger.e("VSet destory()=" + e.toString());
        }
    }

    /**
     * Each row helper leaves its own colour and text size in the shared paint. The separators
     * therefore set their colour afresh and are drawn after all rows so they sit on top of the row
     * fills.
     */
    @Override
    protected void onDraw(Canvas cvs) {
        try {
            cvs.setDrawFilter(PaintUtil.pfd);
            //背景色
            cvs.drawColor(0xFFF4F4F4);

            /** ***************甩动切歌************* */
            drawSwitchNext(cvs,SwitchNextT,SwitchNextB);

            //语音报时
            drawTelltimeSwitch(cvs,Telltime_switchT,Telltime_switchB);
            /** ***************定时退出************* */
            drawTimedOut(cvs, TimedOutT, TimedOutB);
            /** ***************整理本地音乐************* */
            drawTrim(cvs, TrimT,TrimB);
            /***************问题反馈************/
            drawProblemFeedback(cvs, ProblemFeedbackT,ProblemFeedbackB);
            /***************关于************/
            drawButton(cvs, ButtonT,ButtonB);

            /** ********************灰色分隔条************************* */
            paint.setColor(0xFFCCCCCC);
            // A hairline near the top edge. marginLR is an int, so marginLR = 50 puts it at y = 1,
            // and a margin under 50 puts it at y = 0.
            cvs.drawLine(0, vrl.marginLR/50, vw, vrl.marginLR/50, paint);
            // Lines inset by marginLR divide rows within a group; full-width lines bound each
            // group.
            cvs.drawLine(vrl.marginLR, TrimT, vw - vrl.marginLR, TrimT, paint);
            cvs.drawLine(0, TrimB,vw, TrimB, paint);

            cvs.drawLine(0,ProblemFeedbackT,vw,ProblemFeedbackT,paint);
            cvs.drawLine(vrl.marginLR,ProblemFeedbackB,vw-vrl.marginLR,ProblemFeedbackB,paint);
            cvs.drawLine(0,ButtonB,vw,ButtonB,paint);
            cvs.drawLine(0,TimedOutT,vw,TimedOutT,paint);
            cvs.drawLine(0,SwitchNextT,vw,SwitchNextT,paint);
            cvs.drawLine(vrl.marginLR,SwitchNextB,vw-vrl.marginLR,SwitchNextB,paint);
            cvs.drawLine(0,Telltime_switchB,vw,Telltime_switchB,paint);

        } catch (Exception e) {
            Logger.e("VSet::onDraw()=" + e.toString());
        }
    }

    /**
     * postInvalidate schedules onDraw from any thread. The switch helpers call it to request the
     * next animation frame.
     */
    public void reDraw() {
        this.postInvalidate();
    }

    /*************************语音报时绘制******************************/
    private void drawTelltimeSwitch(Canvas cvs,int dyt,int dyb){
        // Highlighted while touch is 6. The title baseline sits at 52/150 and the subtitle at
        // 102/150 of the row height.
        rectf.set(0, dyt,vw,dyb);
        paint.setColor(0xFFFFFFFF);
        cvs.drawRect(rectf, paint);
        if(touch==6){
            paint.setColor(0xFF81CFED);
            cvs.drawRect(rectf, paint);
        }
        paint.setColor(0xFF768082);
        paint.setTextSize(PaintUtil.fontS_4);
        cvs.drawText("语音报时", vrl.marginLR, (rectf.top+vrl.rowHeight * 52 / 150 + PaintUtil.fontHH_4), paint);
        paint.setColor(0xFFC2C6C6);
        paint.setTextSize(PaintUtil.fontS_6);
        cvs.drawText("播放中双击线控自动报时", vrl.marginLR, (rectf.top+vrl.rowHeight * 102 / 150 + PaintUtil.fontHH_6), paint);
        /************************左右选择贴图**********************/
        if (!dm.isSowingTime) {
            bm = im.getBmId(R.drawable.on_off_off);
            bmMoveW_Telltime -= (vrl.marginLR / 5);
        } else {
            bm = im.getBmId(R.drawable.on_off_on);
            bmMoveW_Telltime += (vrl.marginLR / 5);
        }
        if (bm != null) {
            cvs.drawBitmap(bm, rectf.right - vrl.marginLR
                    - bm.getWidth(), rectf.top + rectf.height() * 0.5f - bm.getHeight() * 0.5f, null);
        }

        // The animation ends once the knob has moved marginLR/2 past its resting point, and the
        // knob then snaps to that point. For example, with trackW 120, knob 60 and marginLR 50, a
        // 60 px trip in 10 px steps takes 8 animated frames, reaching 30 past rest on the ninth.
        if (!dm.isSowingTime) {
            if (bmMoveW_Telltime <= (bmFixationW_Telltime - (vrl.marginLR / 2))) {
                drawSwitchBM(cvs, bmFixationW_Telltime,rectf.top+rectf.height()* 0.5f);
            } else {
                drawSwitchBM(cvs, bmMoveW_Telltime,rectf.top+rectf.height()* 0.5f);
                reDraw();
            }
        } else {
            if (bmMoveW_Telltime >= (bmFixationW_Telltime + (vrl.marginLR / 2))) {
                drawSwitchBM(cvs, bmFixationW_Telltime,rectf.top+rectf.height()* 0.5f);
            } else {
                drawSwitchBM(cvs, bmMoveW_Telltime,rectf.top+rectf.height()* 0.5f);
                reDraw();
            }
        }


    }
    /*************************定时退出小白块*****************************/
    private void drawTimedOut(Canvas cvs,int dyt,int dyb) {
        // This row has no press highlight. Only the up position chooses a stop.
        try {
            rectf.set(0, dyt,vw,dyb);
            paint.setColor(0xFFFFFFFF);
            cvs.drawRect(rectf, paint);

            // The slider spans from timingW to the right margin at the row's full height.
            rectfTimedOut.set(timingW, dyt, vw - vrl.marginLR, dyb);

            paint.setColor(0xFF768082);
            paint.setTextSize(PaintUtil.fontS_4);
            cvs.drawText("定时退出", vrl.marginLR, (rectfTimedOut.top+rectfTimedOut.height()/2 + PaintUtil.fontHH_4), paint);

            // The five stops are spaced tempFloat/4 apart, so the last marker's right edge meets
            // the slider's right end. For example, a width of 636 and a marker of 36 give
            // tempFloat 600 and stops at +0, 150, 300, 450 and 600. The value is kept in a field
            // because onTouchEvent reads it.
            tempFloat = rectfTimedOut.width() - timing1.getWidth();
            paint.setColor(0xFFC2C6C6);
            paint.setTextSize(fontS_5);
            // Labels sit 11/15 of the row height down, left-aligned with their stops.
            cvs.drawText("关闭", rectfTimedOut.left-0, (rectfTimedOut.top+vrl.rowHeight*11/15 + PaintUtil.fontHH_5), paint);
            cvs.drawText("15′", rectfTimedOut.left +tempFloat*1/4f, (rectfTimedOut.top+vrl.rowHeight*11/15 + PaintUtil.fontHH_5), paint);
            cvs.drawText("30′", rectfTimedOut.left +tempFloat*2/4f, (rectfTimedOut.top+vrl.rowHeight*11/15 + PaintUtil.fontHH_5), paint);
            cvs.drawText("45′", rectfTimedOut.left +tempFloat*3/4f, (rectfTimedOut.top+vrl.rowHeight*11/15 + PaintUtil.fontHH_5), paint);
            cvs.drawText("60′", rectfTimedOut.left +tempFloat*1f, (rectfTimedOut.top+vrl.rowHeight*11/15 + PaintUtil.fontHH_5), paint);

            // The track runs between the centres of the first and last markers, 62/150 of the row
            // height down.
            cvs.drawLine(rectfTimedOut.left + timing1.getWidth() / 2, rectfTimedOut.top +vrl.rowHeight*62/150, rectfTimedOut.right- timing1.getWidth() / 2, rectfTimedOut.top +vrl.rowHeight*62/150, paint);
            cvs.drawBitmap(timing1, rectfTimedOut.left, rectfTimedOut.top +vrl.rowHeight*62/150-timing1.getHeight()*0.5f, null);
            cvs.drawBitmap(timing1, rectfTimedOut.left +tempFloat*1/4f, rectfTimedOut.top +vrl.rowHeight*62/150-timing1.getHeight()*0.5f, null);
            cvs.drawBitmap(timing1, rectfTimedOut.left +tempFloat*2/4f, rectfTimedOut.top +vrl.rowHeight*62/150-timing1.getHeight()*0.5f, null);
            cvs.drawBitmap(timing1, rectfTimedOut.left +tempFloat*3/4f, rectfTimedOut.top +vrl.rowHeight*62/150-timing1.getHeight()*0.5f, null);
            cvs.drawBitmap(timing1, rectfTimedOut.left +tempFloat*1f, rectfTimedOut.top +vrl.rowHeight*62/150-timing1.getHeight()*0.5f, null);

            // Exactly one of these branches can run, so at most one timing2 marker is drawn.
            if (timing == 0) {
                cvs.drawBitmap(timing2, rectfTimedOut.left, rectfTimedOut.top +vrl.rowHeight*62/150-timing2.getHeight()*0.5f, null);
            } else if (timing == 15) {
                cvs.drawBitmap(timing2, rectfTimedOut.left +tempFloat*1/4f, rectfTimedOut.top +vrl.rowHeight*62/150-timing2.getHeight()*0.5f, null);
            } else if (timing == 30) {
                cvs.drawBitmap(timing2, rectfTimedOut.left +tempFloat*2/4f, rectfTimedOut.top +vrl.rowHeight*62/150-timing2.getHeight()*0.5f, null);
            } else if (timing == 45) {
                cvs.drawBitmap(timing2, rectfTimedOut.left +tempFloat*3/4f, rectfTimedOut.top +vrl.rowHeight*62/150-timing2.getHeight()*0.5f, null);
            } else if (timing == 60) {
                cvs.drawBitmap(timing2, rectfTimedOut.left +tempFloat*1f, rectfTimedOut.top +vrl.rowHeight*62/150-timing2.getHeight()*0.5f, null);
            }


        } catch (Exception e) {
            Logger.e("VSet drawTrim() " + e.toString());
        }
    }
    /*************************绘制问题反馈小白块*****************************/
    private void drawProblemFeedback(Canvas cvs,int dyt,int dyb) {
        // Highlighted while touch is 5. The arrow is right-aligned and vertically centred, and the
        // label is centred on the row's midline.
        try {
            rectf.set(0, dyt,vw,dyb);
            paint.setColor(0xFFFFFFFF);
            cvs.drawRect(rectf, paint);
            if (touch == 5) {
                paint.setColor(0xFF81CFED);
                cvs.drawRect(rectf, paint);
            }
            paint.setColor(0xFF768082);
            if ((bm = im.getBmId(R.drawable.set_arrows_u)) != null) {
                cvs.drawBitmap(bm, rectf.right - vrl.marginLR-bm.getWidth(),rectf.top+rectf.height()* 0.5f-bm.getHeight()*0.5f,null);
            }

            paint.setTextSize(PaintUtil.fontS_4);
            cvs.drawText(DR.TEXT_FEEDBACK,vrl.marginLR,
                    (rectf.top+rectf.height()/2.0f+PaintUtil.fontHH_4),paint);
        } catch (Exception e) {
            Logger.e("VSet drawProblemFeedback:" + e.toString());
        }
    }
    /*************************绘制关于小白块*****************************/
    private void drawButton(Canvas cvs,int dyt,int dyb){
        // Same layout as the feedback row, but highlighted while touch is 2.
        try {
            rectf.set(0, dyt, vw, dyb);
            paint.setColor(0xFFFFFFFF);
            cvs.drawRect(rectf, paint);
            if (touch == 2) {
                paint.setColor(0xFF81CFED);
                cvs.drawRect(rectf, paint);
            }
            paint.setColor(0xFF768082);
            if ((bm = im.getBmId(R.drawable.set_arrows_u)) != null) {
                cvs.drawBitmap(bm, rectf.right - vrl.marginLR-bm.getWidth(),
                        rectf.top+rectf.height()* 0.5f-bm.getHeight()*0.5f,null);
            }
            paint.setTextSize(PaintUtil.fontS_4);
            cvs.drawText(DR.TEXT_ABOUT, vrl.marginLR, (rectf.top+rectf.height()/2.0f + PaintUtil.fontHH_4), paint);
        } catch (Exception e) {
            Logger.e("VSet drawButton:" + e.toString());
        }
    }

    /**************************甩动切歌小白块**********************************/
    private void drawSwitchNext(Canvas cvs,int dyt,int dyb){
        // Unlike the other rows, the press highlight here comes from switch_next rather than
        // touch.
        rectf.set(0, dyt,vw,dyb);
        // 小白块背景
        paint.setColor(0xFFFFFFFF);
        cvs.drawRect(rectf, paint);
        if (switch_next == 1) {
            paint.setColor(0xFF81CFED);
            cvs.drawRect(rectf, paint);
        }

        paint.setColor(0xFF768082);

        // 设置大小
        paint.setTextSize(PaintUtil.fontS_4);
        cvs.drawText("甩动切歌",
                vrl.marginLR,
                (rectf.top + rectf.height() / 2.0f + PaintUtil.fontHH_4),
                paint);
        /************************左右选择贴图**********************/
        if (!dm.isSwitchNext) {
            bm = im.getBmId(R.drawable.on_off_off);
            bmMoveW_switch_next -= (vrl.marginLR / 5);
        } else {
            bm = im.getBmId(R.drawable.on_off_on);
            bmMoveW_switch_next += (vrl.marginLR / 5);
        }
        if (bm != null) {
            cvs.drawBitmap(bm, rectf.right - vrl.marginLR
                    - bm.getWidth(), rectf.top + rectf.height() * 0.5f - bm.getHeight() * 0.5f, null);
        }

        if (!dm.isSwitchNext) {
            if (bmMoveW_switch_next <= (bmFixationW_switch_next - (vrl.marginLR / 2)))
            {
                drawSwitchBM(cvs, bmFixationW_switch_next,rectf.top+rectf.height()* 0.5f);
            } else {
                drawSwitchBM(cvs, bmMoveW_switch_next,rectf.top+rectf.height()* 0.5f);
                reDraw();
            }
        } else {
            if (bmMoveW_switch_next >= (bmFixationW_switch_next + (vrl.marginLR / 2))) {
                drawSwitchBM(cvs, bmFixationW_switch_next,rectf.top+rectf.height()* 0.5f);
            } else {
                drawSwitchBM(cvs, bmMoveW_switch_next,rectf.top+rectf.height()* 0.5f);
                reDraw();
            }
        }

    }
    /*************************绘制整理小白块***************************/
    private void drawTrim(Canvas cvs,int dyt,int dyb) {
        try {
            // Highlighted while touch is 1. The title baseline sits at 55/160 and the subtitle at
            // 110/160 of the row height.
            rectf.set(0, dyt,vw,dyb);

            // 整理小白块布局
            paint.setColor(0xFFFFFFFF);// 全局白色
            cvs.drawRect(rectf, paint);
            if (touch == 1) {
                paint.setColor(0xFF81CFED);
                cvs.drawRect(rectf, paint);
            }
            paint.setColor(0xFF768082);

            // 设置大小
            paint.setTextSize(PaintUtil.fontS_4);
            cvs.drawText("整理本地音乐", vrl.marginLR, (rectf.top+vrl.rowHeight * 55 / 160 + PaintUtil.fontHH_4), paint);

            // 副标题
            paint.setColor(0xFFC2C6C6);
            paint.setTextSize(PaintUtil.fontS_6);
            cvs.drawText("帮您把散乱的音乐集中起来", vrl.marginLR, (rectf.top+vrl.rowHeight * 110 / 160 + PaintUtil.fontHH_6), paint);

        } catch (Exception e1) {
            Logger.e("VSet::drawTrim()=" + e1.toString());
        }
    }

    /**
     * Gesture state. touch holds 1 (organise), 2 (about), 5 (feedback), 6 (time announcement) or
     * -1. timingTemp and switch_next are separate 1/-1 flags for the slider and shake rows. All
     * start at 0.
     */
    int tmx, tmy, tux, tuy, tdx, tdy, touch,timingTemp,switch_next;
    /**
     * Stop spacing basis, written by drawTimedOut and read for hit-testing. It stays 0 until the
     * first draw.
     */
    float tempFloat;
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Touches are ignored, and no redraw is requested, while a dialog is shown or a view is
        // sliding in or out.
        if (vrl.isDialog || vrl.isSlidingOut || vrl.isSlidingIn) {
            return true;
        }
        try {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    tdx = (int) event.getX();
                    tdy = (int) event.getY();
                    // The tests use strict bounds, so a press exactly on a shared row edge selects
                    // nothing. State is not cleared here; it is cleared on ACTION_UP.
                    if (tdy > TrimT && tdy < TrimB) {
                        touch = 1;
                    }else if (tdy > ButtonT && tdy < ButtonB) {
                        touch = 2;
                    } else if (tdy > TimedOutT && tdy < TimedOutB) {
                        timingTemp=1;
                    }else if (tdy > SwitchNextT && tdy < SwitchNextB) {
                        switch_next = 1;
                    }else if (tdy > ProblemFeedbackT && tdy < ProblemFeedbackB) {
                        touch = 5;
                    }
                    else if (tdy > Telltime_switchT && tdy < Telltime_switchB) {
                        touch = 6;
                    }

                    break;
                // Moving outside the pressed row's vertical bounds cancels it. Slider presses are
                // never cancelled by movement.
                case MotionEvent.ACTION_MOVE:
                    tmx = (int) event.getX();
                    tmy = (int) event.getY();
                    //甩动切歌
                    if (switch_next == 1) {
                        if (tmy < SwitchNextT || tmy > SwitchNextB) {
                            switch_next = -1;
                        }
                    }
                    //整理
                    if (touch == 1) {
                        if (tmy < TrimT || tmy > TrimB) {
                            touch = -1;
                        }
                    } else if (touch == 2) {
                        if (tmy < ButtonT || tmy > ButtonB) {
                            touch = -1;
                        }
                    }else if (touch == 5) {
                        if (tmy < ProblemFeedbackT || tmy > ProblemFeedbackB) {
                            touch = -1;
                        }
                    }
                    else if(touch==6){
                        if(tmy < Telltime_switchT || tmy > Telltime_switchB){
                            touch = -1;
                        }
                    }
                    break;
                case MotionEvent.ACTION_UP:
                    tux = (int) event.getX();
                    tuy = (int) event.getY();
                    //整理
                    if (touch == 1 && tuy > TrimT && tuy < TrimB) {
                        this.vrl.showTrim("一键整理");
                        DSound.playTouchSound(at);
                    } else if (timingTemp == 1 && tuy > TimedOutT && tuy < TimedOutB) {
                        // Each stop owns a band of ±tempFloat/8 around timingW + k·tempFloat/4.
                        // For example, with timingW 394 and tempFloat 600: 0 for 319–469, 15 for
                        // 469–619, 30 up to 769, 45 up to 919, and 60 above 919 up to 1069. A
                        // release outside every band keeps the previous timing but still passes it
                        // to dm.
                        if (tux >= timingW - tempFloat / 8f && tux < timingW + tempFloat / 8f) {
                            timing = 0;
                        } else if (tux >= timingW + tempFloat/ 8f
                                && tux < timingW + tempFloat * 3 / 8f) {
                            timing = 15;
                        } else if (tux >= timingW + tempFloat * 3 / 8f
                                && tux < timingW + tempFloat * 5 / 8f) {
                            timing = 30;
                        } else if (tux >= timingW + tempFloat * 5 / 8f
                                && tux < timingW + tempFloat * 7 / 8f) {
                            timing = 45;
                        } else if (tux > timingW + tempFloat * 7 / 8f && tux < timingW + tempFloat * 9/8f) {
                            timing = 60;
                        }
                        // Choosing 0 (关闭) cancels a running timer; 15, 30, 45 or 60 start one.
                        if (dm != null) {
                            dm.setTimedOut(timing);
                        }
                        DSound.playTouchSound(at);
                    }
                    else if (touch == 2 && tuy > ButtonT && tuy < ButtonB) {
                        this.vrl.chgtoView(vrl.V_TO_L, vrl.V_SET, vrl.V_ABOUT);
                        DSound.playTouchSound(at);
                    } else if (touch == 5 && tuy > ProblemFeedbackT && tuy < ProblemFeedbackB) {
                        this.vrl.chgtoView(vrl.V_TO_L, vrl.V_SET, vrl.V_FEEDBACK);
                        DSound.playTouchSound(at);
                    }
                    else if(switch_next == 1 && tuy > SwitchNextT && tuy < SwitchNextB){
                        // After the flip, the resting point moves to the new end and the animated
                        // x starts at the old end, so drawSwitchNext slides the knob across.
                        dm.isSwitchNext = !dm.isSwitchNext;
                        if(dm.isSwitchNext) {
                            bmFixationW_switch_next = vw - vrl.marginLR
                                    - bm_switchPoint.getWidth() / 2;
                            bmMoveW_switch_next = vw - vrl.marginLR
                                    - bm_switch.getWidth() + bm_switchPoint.getWidth() / 2;
                        }else{
                            bmFixationW_switch_next = vw - vrl.marginLR - bm_switch.getWidth()+ bm_switchPoint.getWidth() / 2;
                            bmMoveW_switch_next = vw - vrl.marginLR - bm_switchPoint.getWidth()/2;
                        }
                        // Called with 0 for this switch and 1 for the time-announcement switch.
                        vrl.saveSwitch(0);
                        if(dm != null)
                            dm.setSensorManager();
                        DSound.playTouchSound(at);
                    }else if(touch == 6 && tuy > Telltime_switchT && tuy < Telltime_switchB){
                        // Turning the feature on requires TTSUtil.isLxExist to return true.
                        // Otherwise the flag stays false and a dialog offers a download through an
                        // ACTION_VIEW intent. Turning it off is unconditional.
                        if (!dm.isSowingTime) {
                            if (TTSUtil.isLxExist(at)) {
                                dm.isSowingTime = true;
                            } else {
                                AlertDialog.Builder dialog = new AlertDialog.Builder(this.at);
                                dialog.setMessage("检测到您尚未安装语音组件，是否下载？");
                                dialog.setNegativeButton("取消", null);
                                dialog.setPositiveButton("下载", new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int which) {

                                        Intent intent = new Intent();
                                        intent.setAction(Intent.ACTION_VIEW);
                                        intent.setData(Uri.parse("http://apps.example/app/99/tts_component.apk"));
                                        at.startActivity(intent);
                                    }
                                });
                                dialog.show();
                            }
                        }else
                            dm.isSowingTime = false;
                        // The knob positions follow the flag's final value, which may still be
                        // false if the component check failed.
                        if(dm.isSowingTime){
                            bmFixationW_Telltime = vw - vrl.marginLR - bm_switchPoint.getWidth()/2;
                            bmMoveW_Telltime = vw - vrl.marginLR - bm_switch.getWidth()+ bm_switchPoint.getWidth()/2;
                        }else{
                            bmFixationW_Telltime = vw - vrl.marginLR - bm_switch.getWidth()+ bm_switchPoint.getWidth()/2;
                            bmMoveW_Telltime = vw - vrl.marginLR - bm_switchPoint.getWidth()/2;
                        }
                        vrl.saveSwitch(1);
                        DSound.playTouchSound(at);
                    }
                    // All three trackers are reset after every release so the next gesture starts
                    // clean.
                    touch = -1;
                    timingTemp = -1;
                    switch_next = -1;
                    break;
                default:
                    break;
            }
        } catch (Exception e) {
            Logger.e("VSet::onTouchEvent()=" + e.toString());
        }
        reDraw();
        return true;
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Back is passed to vrl.pressBack(-1), and Search is consumed with no action. Any other
        // key returns false so default handling still applies.
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                this.vrl.pressBack(-1);
                break;
            case KeyEvent.KEYCODE_SEARCH:
                break;
            default:
                return false;
        }
        return true;
    }

    /**
     * The knob bitmap is centred on (x, y); it is loaded again if the cached bitmap is null.
     */
    private void drawSwitchBM(Canvas cvs,int x,Float y) {
        try {
            if(bm_switchPoint==null){
                bm_switchPoint = im.getBmId(R.drawable.on_off);
            }
            // The knob width and height are halved with integer division. y is a Float
            // auto-unboxed here, so a null value would throw, and the exception would be caught
            // and logged.
            cvs.drawBitmap(bm_switchPoint,
                    x - bm_switchPoint.getWidth() / 2,
                    y - bm_switchPoint.getHeight() / 2,null);

        } catch (Exception e) {
            Logger.e("VSet drawSwitchBM() " + e.toString());
        }
    }

}
