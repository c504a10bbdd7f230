/*
 * Draws a full-width music player panel and turns touches on it into playback commands on DataMng.
 * onDraw paints the truncated song title, then drawMusicPlayer paints the play or pause, previous,
 * next, love and loop buttons, the elapsed and total time, and a progress bar with a dot, all read
 * from DataMng fields such as playTime, playIsPlay, playIsLove and playLoopType. onTouchEvent
 * stores raw coordinates in fields and hands off to touchDown, touchMove and touchUp, which share
 * the touch, isMove and dragPlay state. A press marks a region, a move either drags the progress
 * dot or cancels the press, and the lift seeks, starts work on a new thread or updates love and
 * loop settings. Redraws go through reDraw, which only posts an invalidate while DataMng allows
 * drawing.
 */
package com.lantatix.musicB.view;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;

import com.lantatix.musicB.MusicPlayerAt;
import com.lantatix.musicB.R;
import com.lantatix.musicB.data.DR;
import com.lantatix.musicB.data.DataMng;

import hz.dodo.FileUtil;
import hz.dodo.HZDodo;
import hz.dodo.ImgMng;
import hz.dodo.Logger;
import hz.dodo.PaintUtil;
import hz.dodo.media.DSound;

import java.util.List;

public class VPlayer extends View {
    private DataMng dataMng;
    private VRL vrl;
    int vw;// 界面宽
    int vh;// 界面高
    Paint paint;
    String titleText;
    Bitmap bm;
    Bitmap wallPaper;
    Bitmap bmVhome;
    Bitmap bmVhomeL;
    Bitmap bmVhomeR;
    VHome vhome;
    private MusicPlayerAt musicPlayer;
    FileUtil fileUtil;
    List<String> ListMusic;
    ImgMng imgMng;

    /**
     * Last move (tm), down (td) and up (tu) coordinates, written by onTouchEvent before the
     * matching touch handler reads them.
     */
    int tmx;
    int tmy;
    int tdx;
    int tdy;
    int tux;
    int tuy;
    /**
     * Set to 1 on each press and to -1 by touchMove once a button press drifts past HZDodo.sill.
     * touchUp then ignores the lift in the button row.
     */
    int isMove;
    // -1代表没有触屏，0:进度条区域　1:播放按钮　2:上一首　3:下一首
    int touch;
    /**
     * Clamped finger offset and track width in pixels, kept as doubles so seekX / seekWidth gives
     * a fraction rather than an integer quotient.
     */
    double seekX;
    double seekWidth;
    /**
     * Caches scaled positions and the progress bar bitmaps. The play, prev, next and pause bitmaps
     * are loaded lazily on the first draw.
     */
    @SuppressLint("SimpleDateFormat")
    public VPlayer(MusicPlayerAt musicPlayer, VRL vrl, DataMng dataMng, int w, int h) {
        super(musicPlayer);
        this.musicPlayer = musicPlayer;
        vw = w;
        vh = h;
        this.vrl = vrl;
        this.dataMng = dataMng;
        // With vw = 1080 and vh = 1920, ttw is 54 and tth is 640. Integer division drops any
        // remainder.
        ttw = vw / 20;
        tth = vh / 3;
        rectf = new RectF();
        rectft = new RectF();
        paint = PaintUtil.paint;
        fileUtil = new FileUtil();
        imgMng = ImgMng.getInstance(musicPlayer);

        bm_point=  imgMng.getBmId(R.drawable.progress_point);//圆点
        bm_progress_bar_d=  imgMng.getBmId(R.drawable.progress_bar_d);//体长
        bm_progress_bar_u=  imgMng.getBmId(R.drawable.progress_bar_u);//进度

        // Horizontal centres and vertical baselines come from vrl.getW and vrl.getH. Each button
        // bitmap is later centred on its pair of values, for example prevCentreW and btnH.
        progressMarginLR=vrl.getW(64);
        loveCentreW=vrl.getW(98);
        nextCentreW=vrl.getW(774);
        loopCentreW=vrl.getW(982);
        prevCentreW=vrl.getW(306);
        textH=vrl.getH(58);
        timeH=vrl.getH(162);
        progressH=vrl.getH(125);
        btnH=vrl.getH(280);

        // progress holds the played fraction (0..1) when not dragging, or the pixel offset into the
        // track while dragging.
        progress=0.001f;
        dragPlay=-1;//-1代表没有进行拖动动作　大于-1代表动作中
        touch=-1;//代表没有触屏
        // Picks the icon for the current mode. drawMusicPlayer picks it again from playLoopType on
        // every frame. Any value outside 0..2 leaves bm_loop as it was.
        if(dataMng.playLoopType == 0)bm_loop= imgMng.getBmId(R.drawable.lt_loop);//循环
        else if(dataMng.playLoopType == 1)bm_loop= imgMng.getBmId(R.drawable.lt_single);//单曲
        else if(dataMng.playLoopType == 2)bm_loop= imgMng.getBmId(R.drawable.lt_random);//随机
    }
    /**
     * Only clears the view's drawing cache. Bitmaps from ImgMng are not released here.
     */
    public void destory() {
        destroyDrawingCache();
    }

    String[] strs;
    int ttw;// 标题截断宽度的单位, 防止文字比屏幕宽
    int tth;// 界面高的三分之一, 用于划分触屏区域
    RectF rectf;// 播放进度条的矩形
    RectF rectft;// 进度条上已播放的部分
    @Override
    protected void onDraw(Canvas cvs) {
        try {
            cvs.setDrawFilter(PaintUtil.pfd);//抗锯齿
            // The whole view is first filled with a translucent black, then the title and controls
            // are drawn over it.
            cvs.drawColor(DR.CLR_BLACK_70);

            // The title is skipped when DataMng is null or the name is null or empty. The controls
            // are still drawn.
            if (dataMng != null && dataMng.playMusicName != null && !dataMng.playMusicName.equals("")) {
                paint.setTextSize(PaintUtil.fontS_4);
                // The limit is 11 ttw units, 11/20 of the width. With vw = 1080 that is 594 px.
                // breakText returns how many leading characters fit in that width, and "..." is
                // appended after them.
                if (paint.measureText(dataMng.playMusicName) > ttw * 11) {
                    titleText = dataMng.playMusicName.substring(0, paint.breakText(dataMng.playMusicName, true, ttw * 11, null)) + "...";
                } else {
                    titleText = dataMng.playMusicName;
                }
                paint.setColor(0xFFFFFFFF);
                cvs.drawText(titleText, vrl.marginLR, textH+PaintUtil.fontHH_4, paint);
            }

            // A failure here or in drawMusicPlayer is logged, and the rest of that frame is not
            // drawn.
            drawMusicPlayer(cvs);
        } catch (Exception e) {
            Logger.e("VPlayer onDraw()=" + e.toString());
        }
    }
    int secondsPart;
    int firstPart;
    int secondPart;
    int thirdPart;
    double durationSec;
    double elapsedSec;
    float ratio;
    float unitValue;
    /**
     * Draws all controls for one frame. step records the last section reached, so the error log
     * shows where an exception came from.
     */
    private void drawMusicPlayer(Canvas cvs) {
        int step=0;
    	try{
            // Bitmaps missing at construction are fetched again on each draw until ImgMng returns
            // them.
            if(imgMng==null)imgMng=ImgMng.getInstance(musicPlayer);
            if(bm_play==null)bm_play= imgMng.getBmId(R.drawable.p_play_n);//播放
            if(bm_prev==null)bm_prev= imgMng.getBmId(R.drawable.p_prev_n);//上一首
            if(bm_next==null)bm_next= imgMng.getBmId(R.drawable.p_next_n);//下一首
            if(bm_pause==null)bm_pause= imgMng.getBmId(R.drawable.p_pause_n);//暂停
            unitValue=0;
            rectf.top=tth*0.1f;
            rectf.bottom=tth*0.8f;
            step=1;
            // This paint is used only for the button under the finger. Its 0x99 alpha draws that
            // bitmap at about 60% opacity as pressed feedback, while null draws the others opaque.
            paint.setColor(0x99000000);
            //播放 上一首 下一首 暂停
            if(bm_play!=null){
                // The play icon shows only when DataMng says nothing is playing and drawing is
                // enabled. In every other case the pause icon is drawn.
                if(dataMng.playIsPlay==false && dataMng.isPlayProcessingDraw==true){
                    if(touch== 1)cvs.drawBitmap(bm_play,(vw-bm_play.getWidth())/2,btnH-bm_play.getHeight()*0.5f,paint);
                    else cvs.drawBitmap(bm_play,(vw-bm_play.getWidth())/2,btnH-bm_play.getHeight()*0.5f,null);
                }
                else {//暂停
                    if(touch==1)cvs.drawBitmap(bm_pause,(vw-bm_pause.getWidth())/2,btnH-bm_pause.getHeight()*0.5f,paint);
                    else cvs.drawBitmap(bm_pause,(vw-bm_pause.getWidth())/2,btnH-bm_pause.getHeight()*0.5f,null);
                }
            }
            if(bm_prev!=null) {
                if(touch== 2)cvs.drawBitmap(bm_prev,prevCentreW-bm_prev.getWidth()*0.5f,btnH-bm_prev.getHeight()*0.5f,paint);
                else cvs.drawBitmap(bm_prev,prevCentreW-bm_prev.getWidth()*0.5f,btnH-bm_prev.getHeight()*0.5f,null);
            }
            if(bm_next!=null) {
                if(touch== 3)cvs.drawBitmap(bm_next,nextCentreW-bm_next.getWidth()*0.5f,btnH-bm_next.getHeight()*0.5f,paint);
                else cvs.drawBitmap(bm_next,nextCentreW-bm_next.getWidth()*0.5f,btnH-bm_next.getHeight()*0.5f,null);
            }

            //喜爱
            step=2;
            // The love icon is always chosen again from playIsLove, so any icon set in touchDown
            // lasts only until the next draw.
            if(dataMng.playIsLove) bm_love= imgMng.getBmId(R.drawable.p_love_s);//已喜爱
            else bm_love= imgMng.getBmId(R.drawable.p_love_n);//标记喜爱
            if(bm_love!=null) cvs.drawBitmap(bm_love,loveCentreW-bm_love.getWidth()*0.5f,btnH-bm_love.getHeight()*0.5f,null);

            //循环
            step=3;
            if(dataMng.playLoopType == 0)bm_loop= imgMng.getBmId(R.drawable.lt_loop);//循环
            else if(dataMng.playLoopType == 1)bm_loop= imgMng.getBmId(R.drawable.lt_single);//单曲
            else if(dataMng.playLoopType == 2)bm_loop= imgMng.getBmId(R.drawable.lt_random);//随机
            if(bm_loop!=null) cvs.drawBitmap(bm_loop,loopCentreW-bm_loop.getWidth()*0.5f,btnH-bm_loop.getHeight()*0.5f,null);


            //播放进度时间---文字信息
            step=4;
            // playTime is "elapsed@@total". A missing value is replaced in DataMng itself, so both
            // split indexes below always exist.
            if(dataMng.playTime==null||dataMng.playTime.equals("null")||dataMng.playTime.equals("")) dataMng.playTime="00:00@@00:00";
            paint.setColor(0xFFFFFFFF);
            paint.setTextSize(PaintUtil.density *12);
            // While dragging, the left time shows the position under the finger instead of the
            // playing position.
            if(dragPlay==-1)//没拖动歌曲中
                cvs.drawText(dataMng.playTime.split("@@")[0], vrl.marginLR, timeH+PaintUtil.fontHH_6, paint);

            else {//拖动歌曲中
                cvs.drawText(dragPlayTransitionTime(dragPlay), vrl.marginLR, timeH+PaintUtil.fontHH_6, paint);
            }

            // The paint is shared, so alignment goes back to LEFT right after the total time is
            // drawn. Otherwise the next left-aligned text would shift.
            paint.setTextAlign(Paint.Align.RIGHT);
            cvs.drawText(dataMng.playTime.split("@@")[1], vw-vrl.marginLR, timeH+PaintUtil.fontHH_6, paint);
            paint.setTextAlign(Paint.Align.LEFT);

            //播放进度条
            step=5;
            if(dragPlay==-1)//没拖动歌曲中
            {
                // transitionTime returns ten times the played fraction. For "01:30@@03:00" it
                // gives 5, so progress is 0.5 and the played part ends halfway along the track.
                progress=transitionTime(dataMng.playTime)/10f;//已播放比例
                //上层进度条框
                rectft.set(progressMarginLR, progressH-bm_progress_bar_d.getHeight()/2, progressMarginLR+(vw-progressMarginLR*2)*progress,progressH+bm_progress_bar_d.getHeight()/2);
            }
            else {//拖动歌曲中
                // Here progress becomes a pixel offset. With vw = 1080 and a margin of 64, a
                // finger at x = 540 gives 476, and a finger past 1016 gives 952. The played
                // rectangle then ends at margin + offset, because the width multiply and divide
                // cancel.
                progress=dragPlay;
                if (progress < progressMarginLR) progress = 0;
                else if (progress > vw - progressMarginLR) progress = vw - progressMarginLR *2;
                else progress = progress-progressMarginLR;
                //上层进度条框
                rectft.set(progressMarginLR, progressH-bm_progress_bar_d.getHeight()/2, progressMarginLR+(vw-progressMarginLR*2)*progress/(vw-progressMarginLR*2),progressH+bm_progress_bar_d.getHeight()/2);
            }

            //底层进度条框
            rectf.set(progressMarginLR, progressH-bm_progress_bar_d.getHeight()/2, vw-progressMarginLR,progressH+bm_progress_bar_d.getHeight()/2);
            // Both bars are stretched into their rectangles: the full track first, then the played
            // part on top.
            if(bm_progress_bar_d!=null) cvs.drawBitmap(bm_progress_bar_d,null,rectf, null);
            if(bm_progress_bar_u!=null) cvs.drawBitmap(bm_progress_bar_u,null,rectft, null);


            //播放进度条--圆点
            step=6;
            // The dot is centred on the end of the played part. The same clamping is repeated
            // because progress may have been changed above.
            if(bm_point!=null){
                // The dot's centre sits on the right end of the played rectangle in both modes.
                if(dragPlay==-1)//没拖动歌曲中
                    cvs.drawBitmap(bm_point,progressMarginLR+(vw-progressMarginLR*2)*progress-bm_point.getWidth()*0.5f,progressH-bm_point.getHeight()/2, null);
                else  {//拖动歌曲中
                    progress=dragPlay;
                    if (progress < progressMarginLR) progress = 0;
                    else if (progress > vw - progressMarginLR) progress = vw - progressMarginLR *2;
                    else progress = progress-progressMarginLR;
                    cvs.drawBitmap(bm_point,progressMarginLR+(vw-progressMarginLR*2)*progress/(vw-progressMarginLR*2)-bm_point.getWidth()*0.5f,progressH-bm_point.getHeight()/2, null);
                }

            }

    	}catch(Exception e){
    		Logger.e("VPlayer drawMusicPlayerNew() int0="+ step +"  "+e.toString());
    	}
    }	

    /**
     * Decides from the press point which control is pressed and stores it in touch, which
     * drawMusicPlayer uses for pressed feedback. A press on the loop button sets no touch value.
     */
    private void touchDown() {
        int step=0;
        try {
            // The top band, up to 1.3 thirds of the height, counts as the progress bar. Touching
            // it locks vertical screen sliding on the scaler until the finger lifts.
            if(tdy<tth*1.3f){//播放中心进度条
                // A press anywhere across this band arms dragging. The position only changes when
                // touchMove supplies an x.
                step=1;
                touch=0;
                vrl.isDragPlay=true;//上下滑屏锁定--因拖动歌曲
                reDraw();

            }
            else if(tdy<vrl.fh){//播放的按键
                step=2;
                // Hit tests only compare x. The band check above already limits y. The play button
                // spans its bitmap width centred on vw / 2.
                if(tdx>=(vw-bm_play.getWidth())/2 && tdx<=(vw+bm_play.getWidth())/2) //播放按钮
                {
                    step=21;
                    touch=1;
                    reDraw();

                }
                else if (tdx >= prevCentreW-bm_prev.getWidth()*0.5f && tdx <= prevCentreW+bm_prev.getWidth()*0.5f) // 上一首
                {
                    step=22;
                    touch=2;
                    reDraw();

                }
                else if (tdx >= nextCentreW-bm_next.getWidth()*0.5f && tdx <= nextCentreW+bm_next.getWidth()*0.5f)  //下一首
                {
                    step=23;
                    touch=3;
                    reDraw();

                }
                else if(tdx>= loopCentreW-bm_loop.getWidth() && tdx<=loopCentreW+bm_loop.getWidth())
                {
                    // 循环按键按下时不处理
                }
                else if (tdx >= loveCentreW-bm_love.getWidth() && tdx <= loveCentreW+bm_love.getWidth())//喜爱
                {
                    step=25;
                    // Shows the selected icon at once as press feedback, but the next draw chooses
                    // it again from playIsLove.
                    bm_love= imgMng.getBmId(R.drawable.p_love_s);
                    reDraw();

                }

            }
            //标记为未移动
            isMove=1;
        } catch (Exception e) {
            Logger.e(" VPlayer touchDown(): int0="+step+"  "+e.toString());
        }
    }

    /**
     * During a progress drag every move stores the finger x and redraws. For any other press,
     * moving beyond HZDodo.sill in either axis cancels the press.
     */
    private void touchMove() {
        try {

            if(touch==0){
                dragPlay=tmx;//每次移动值变动进度条画多少
                reDraw();

            }
            else if (Math.abs(tmx - tdx) > HZDodo.sill
                    || Math.abs(tmy - tdy) > HZDodo.sill) {
                // 移动超过阈值时取消点击
                isMove = -1;
                touch=-1;//代表没有触屏
                reDraw();

            }
        } catch (Exception e) {
            Logger.e(" VPlayer touchMove():" + e.toString());
        }
    }

    /**
     * Acts on the lift. A progress drag becomes a seek, and a lift in the button row runs the
     * control under the finger. vrl.isDragPlay and touch are then cleared, except when the early
     * return below skips that.
     */
    private void touchUp() {
        try{
            // dragPlay stays above -1 after a drag until reDrawList clears it. touch == 0 makes
            // sure the drag started on the progress band.
            if(touch==0&&dragPlay>-1&&dragPlay<vw*1.1f)//抬手时才快进
            {
                // Uses the same clamping as drawing. Seeking from x = 540 with vw = 1080 and a
                // margin of 64 sends 476 / 952 = 0.5 to seekTo.
                seekX=dragPlay;
                if      (seekX < progressMarginLR)  seekX = 0;
                else if (seekX > vw-progressMarginLR) seekX = vw-progressMarginLR*2;
                else    seekX = seekX-progressMarginLR;
                seekWidth=vw-progressMarginLR*2;
                dataMng.seekTo(seekX/seekWidth);

            }
            else if (tuy < tth*1.3f) {
                // 进度条区域抬手不处理
            }
            else if (tuy < vrl.fh)//控制键
            {

                // A press cancelled by movement does nothing on lift, and the rest of this method
                // is skipped.
                if(isMove==-1) return;
                // Play, previous and next each run on a new thread, and the touch sound plays
                // after the DataMng call returns.
                if(tux>=(vw-bm_play.getWidth())/2 && tux<=(vw+bm_play.getWidth())/2) //播放按钮
                    //新线程执行
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            dataMng.startOrPause(false);//播放键功能
                            DSound.playTouchSound(musicPlayer);//播放点击声音
                        }
                    }).start();
                else if (tux >= prevCentreW-bm_prev.getWidth()*0.5f && tux <= prevCentreW+bm_prev.getWidth()*0.5f) // 上一首
                    //新线程执行
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            dataMng.playProcessing(1);//上一首
                            DSound.playTouchSound(musicPlayer);//播放点击声音
                        }
                    }).start();
                else if (tux >= nextCentreW-bm_next.getWidth()*0.5f && tux <= nextCentreW+bm_next.getWidth()*0.5f)  //下一首
                    //新线程执行
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                dataMng.playProcessing(-1);//下一首
                                DSound.playTouchSound(musicPlayer);//播放点击声音
                            }
                        }).start();
                else if (tux >= loveCentreW-bm_love.getWidth() && tux <= loveCentreW+bm_love.getWidth())//喜爱
                {
                    if(dataMng!=null){
                        // Without a playlist path the song is keyed by the activity's URI and
                        // name, and nothing is added if either is null.
                        if(dataMng.playListPath==null||dataMng.playListPath.equals("")){//无播放列表路径时按uri收藏
                            if((musicPlayer.musicUri!=null) && (musicPlayer.musicUriName!=null))
                                dataMng.addUriLoveList(musicPlayer.musicUri,musicPlayer.musicUriName );
                        }
                        else if (dataMng.playMusicPath!=null && dataMng.playMusicPath.contains("/")) {
                            // The removal path is pathLove plus the file name with its leading
                            // slash. For "/sdcard/Music/a.mp3" the suffix is "/a.mp3".
                            if(dataMng.playIsLove && dataMng.pathLove!=null)// 删除该歌的喜爱
                                dataMng.fileOperation(5, dataMng.pathLove+dataMng.playMusicPath.substring(dataMng.playMusicPath.lastIndexOf("/")), null);
                            else //添加该歌喜爱
                                dataMng.fileOperation(1, dataMng.playMusicPath, null);
                        }
                    }
                    DSound.playTouchSound(musicPlayer);//播放点击声音
                }
                else if(tux>= loopCentreW-bm_loop.getWidth() && tux<=loopCentreW+bm_loop.getWidth())
                {
                    if(dataMng.playLoopType == 0)bm_loop= imgMng.getBmId(R.drawable.lt_loop);//循环
                    else if(dataMng.playLoopType == 1)bm_loop= imgMng.getBmId(R.drawable.lt_single);//单曲
                    else if(dataMng.playLoopType == 2)bm_loop= imgMng.getBmId(R.drawable.lt_random);//随机

                    // The mode cycles 0, 1, 2, 0. The icon chosen just above reflects the old mode
                    // until the next draw picks it again.
                    dataMng.playLoopType++;
                    if(dataMng.playLoopType > 2) dataMng.playLoopType = 0;//循环赋值回0
                    DSound.playTouchSound(musicPlayer);//播放点击声音
                }
                // Only lifts in the button row trigger this redraw. Seeks and lifts elsewhere rely
                // on later redraws.
                reDraw();
            }
            // Always releases the vertical slide lock that touchDown set for a progress drag.
            vrl.isDragPlay=false;//界面上下都可滑屏
            touch=-1;//代表没有触屏
        }
        catch (Exception e) {
            Logger.e(" VPlayer touchUp():" + e.toString());
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Touches are handled only while vrl is null or its ifRefresh is below 3. Other events are
        // dropped, but still consumed.
        if (vrl == null
                || vrl.ifRefresh < 3) {
            try {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        tdx = (int) event.getX();
                        tdy = (int) event.getY();
                        touchDown();

                        break;
                    case MotionEvent.ACTION_MOVE:
                        tmx = (int) event.getX();
                        tmy = (int) event.getY();
                        touchMove();
                        break;
                    case MotionEvent.ACTION_UP:
                        tux = (int) event.getX();
                        tuy = (int) event.getY();
                        // Lifts are ignored while DataMng disables drawing. The state from the
                        // press and moves stays until the next gesture.
                        if(dataMng!=null &&dataMng.isPlayProcessingDraw==false) break;
                        touchUp();
                        break;
                }
            } catch (Exception e) {
                Logger.e("VSList::onTouchEvent()=" + e.toString());
            }
        }
        // Returns true so this view keeps receiving the MOVE and UP events of each gesture it gets
        // a DOWN for.
        return true;
    }

    /**
     * Makes the view focusable in both touch and non-touch modes, takes focus, then requests a
     * redraw.
     */
    public void update() {
        try {
            setFocusable(true);
            setFocusableInTouchMode(true);
            requestFocus();
        } catch (Exception e) {
            Logger.e("VMList::update=" + e.toString());
        }
        reDraw();

    }

    /**
     * postInvalidate can be called from any thread, including the worker threads started in
     * touchUp.
     */
    public void reDraw() {
        if (dataMng == null
                || dataMng.isPlayProcessingDraw == true) {
            postInvalidate();
        }
    }

    private float transitionTime(String playTime){
        float iT=0;
        if(playTime==null || playTime.equals("null") || playTime.equals("")|| playTime.equals(" @@ "))
        {

        }
        else{
            try {
                strs = playTime.split("@@")[0].split(":");
                if(strs.length==2){
                    elapsedSec = (Integer.parseInt(strs[0])*60 + Integer.parseInt(strs[1]));
                }
                else if(strs.length==3){
                    elapsedSec = (Integer.parseInt(strs[0])*3600 + Integer.parseInt(strs[1])*60 + Integer.parseInt(strs[2]));
                }
                strs = playTime.split("@@")[1].split(":");
                if(strs.length==2){
                    durationSec = (Integer.parseInt(strs[0])*60 + Integer.parseInt(strs[1]));}
                else if(strs.length==3){
                    durationSec = (Integer.parseInt(strs[0])*3600 + Integer.parseInt(strs[1])*60 + Integer.parseInt(strs[2]));
                }
                // 90 elapsed out of 180 total seconds gives 0.5 * 10 = 5. A total of zero gives 0
                // and avoids dividing by zero.
                if(durationSec>0) ratio = (float)((elapsedSec/durationSec)*10);
                else ratio=0;
            } catch (Exception e) {
                Logger.e("VPlayer transitionTime(): playTime:"+playTime+"\n"+e.toString());
            }
            // If parsing throws, ratio still holds its value from an earlier call, so the previous
            // position is returned.
            iT=ratio;
        }
        return iT;

    }

    //dragDistance为当前拖动进度条下的x值
    private String dragPlayTransitionTime(double dragDistance){
        //00:01@@00:19
        String note="";
        // Maps a drag x to a time string scaled from the total time. It gives "" when no time is
        // known and "00:00" when the total has neither two nor three fields.
        if(dataMng.playTime==null || dataMng.playTime.equals("null") || dataMng.playTime.equals("")|| dataMng.playTime.equals(" @@ "))
        {

        }
        else{
            note="00:00";
            try {
                // Clamps x to a pixel offset within the track, in the same way as drawMusicPlayer
                // and touchUp.
                if(dragDistance<progressMarginLR)dragDistance=0;
                else if (dragDistance > vw-progressMarginLR )dragDistance= vw-progressMarginLR*2;
                else dragDistance =dragDistance-progressMarginLR;

                strs = dataMng.playTime.split("@@")[1].split(":");
                // durationSec is reused here to hold the track width in pixels, not seconds.
                // Callers of transitionTime set it again before reading it.
                durationSec=vw-progressMarginLR*2;
                if(strs.length==2){
                    secondsPart = (Integer.parseInt(strs[0])*60 + Integer.parseInt(strs[1]));
                    // Total "03:00" is 180 s. At offset 476 of 952 that gives 90 s, so the result
                    // is "01:30", with each part padded to two digits.
                    secondsPart=(int)((secondsPart*dragDistance)/(durationSec));
                    firstPart=secondsPart/60;
                    secondPart =secondsPart%60;
                    note=(firstPart>9?""+firstPart:("0"+firstPart)) +":"+(secondPart>9?""+secondPart:("0"+secondPart));//分：秒

                }
                else if(strs.length==3){
                    secondsPart = (Integer.parseInt(strs[0])*3600 + Integer.parseInt(strs[1])*60 + Integer.parseInt(strs[2]));
                    secondsPart=(int)((secondsPart*dragDistance)/(durationSec));
                    // Three-field totals always give three fields. At 3600 s or more it shows real
                    // hours, otherwise it prefixes "00:". For example, 4000 s gives "01:06:40".
                    if(secondsPart/60>59){//时：分：秒
                        firstPart=secondsPart/3600;
                        secondPart =(secondsPart%3600)/60;
                        thirdPart =(secondsPart%3600)%60;
                        note=(firstPart>9?""+firstPart:("0"+firstPart)) +":"+(secondPart>9?""+secondPart:("0"+secondPart))+":"+(thirdPart>9?""+thirdPart:("0"+thirdPart));
                    }else{//分：秒
                        firstPart=secondsPart/60;//分
                        secondPart =secondsPart%60;//秒
                        note="00:"+(firstPart>9?""+firstPart:("0"+firstPart)) +":"+(secondPart>9?""+secondPart:("0"+secondPart));
                    }

                }

            } catch (Exception e) {
                Logger.e("VPlayer transitionTime(): playTime:"+dataMng.playTime+"\n"+e.toString());
            }
        }
        return note;
    }
    //未拖动时重绘, 拖动中则取消拖动状态
    public void reDrawList() {
        // Outside a drag this just redraws. During a drag it only clears dragPlay, and the change
        // shows on the next redraw.
        if(dragPlay==-1 ){
            reDraw();
        }
        else dragPlay=-1;//取消拖动状态


    }


    /**
     * Progress bar pieces and the loop icon. The loop icon is chosen again from playLoopType on
     * each draw.
     */
    Bitmap bm_point,bm_progress_bar_d,bm_progress_bar_u,bm_loop;
    int progressMarginLR,loveCentreW,nextCentreW,loopCentreW,prevCentreW;//两边余白,动按键的代表中点,进度条
    int textH,timeH,progressH,btnH; //文本内容高度位置,时间,
    Bitmap bm_play,bm_prev,bm_next,bm_pause,bm_love;
    /**
     * Either a 0..1 fraction or a pixel offset into the track, depending on dragPlay.
     */
    float progress;//绘图用的中位变量
    /**
     * Holds the last finger x of a progress drag. touchUp reads it but does not reset it.
     */
    int dragPlay;//-1代表没有进行拖动动作　大于-1代表动作中


}
