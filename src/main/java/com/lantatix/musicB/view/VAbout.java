/*
 * Draws an about screen with a logo, the app name, a version-and-channel line, two tappable rows
 * (function and update check) and a footer name, and turns taps on those rows into Callback calls.
 * The layout is scaled from a 1080×1846 reference size. The field touch (0 none, 1 function row, 2
 * update row) is set by onTouchEvent and read by onDraw to highlight the pressed row. A tap on the
 * update row sets isAnimate, and onDraw then keeps spinning the refresh icon until stopAnimate
 * clears the flag.
 */
package com.lantatix.musicB.view;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;

import com.lantatix.musicB.R;
import com.lantatix.musicB.data.DR;

import hz.dodo.ImgMng;
import hz.dodo.Logger;
import hz.dodo.PaintUtil;
import hz.dodo.media.DSound;

/**
 * 关于
 */
public class VAbout extends View {

    public interface Callback {
        void onClickUpdateVersion();

        void onClickFunction();
    }

    Activity at;
    int vw, vh;
    Callback cb;
    String channel, version;
    Paint paint;
    ImgMng im;
    Bitmap logo, refresh, arrow;
    RectF rectf;
    int rowH, marginLR, FunctionT, FunctionB, UpdateT, UpdateB;
    int touch, degrees;
    volatile boolean isAnimate;

    public VAbout(Activity at, int fw, int fh, String channel, Callback cb) {
        super(at);
        this.setWillNotDraw(false);
        this.at = at;
        this.vw = fw;
        this.vh = fh;
        this.channel = channel;
        this.cb = cb;
        this.paint = PaintUtil.paint;
        rectf = new RectF();
        // Row height scales with the frame height: fh 1846 gives 160, and fh 923 gives 80.
        rowH = fh * 160 / 1846;
        marginLR = fw * 50 / 1080;
        im = ImgMng.getInstance(at);
        logo = im.getBmId(R.drawable.qeek_logo);
        refresh = im.getBmId(R.drawable.refresh);
        arrow = im.getBmId(R.drawable.set_arrows_u);
        // 图标、名称和版本号在上，两行按钮在其下
        FunctionT = fh * 700 / 1846;
        // The rows touch, since UpdateT equals FunctionB. With fh 1846 they span 700–860 and
        // 860–1020.
        FunctionB = FunctionT + rowH;
        UpdateT = FunctionB;
        UpdateB = UpdateT + rowH;
        // If this lookup fails, version stays null and the drawn version line reads "Vnull"
        // followed by the channel.
        try {
            version = at.getPackageManager().getPackageInfo(at.getPackageName(), 0).versionName;
        } catch (Exception e) {
            Logger.e("VAbout getPackageInfo() " + e.toString());
        }
    }

    /**
     * 停止检测更新的旋转动画，任意线程可调用
     */
    public void stopAnimate() {
        // The flag is volatile and postInvalidate is used so that a non-UI thread can stop the
        // spin. The next onDraw then resets degrees to 0.
        isAnimate = false;
        postInvalidate();
    }

    @Override
    protected void onDraw(Canvas cvs) {
        try {
            cvs.setDrawFilter(PaintUtil.pfd);
            cvs.drawColor(0xFFF4F4F4);
            cvs.drawBitmap(logo, (vw - logo.getWidth()) / 2f, vh * 200 / 1846f, null);
            paint.setColor(0xFF768082);
            paint.setTextSize(PaintUtil.fontS_3);
            float y = vh * 200 / 1846f + logo.getHeight() + rowH / 2f;
            cvs.drawText(DR.TEXT_NAME, (vw - paint.measureText(DR.TEXT_NAME)) / 2, y + PaintUtil.fontHH_3, paint);
            String strVersion = "V" + version + " " + channel;
            paint.setColor(0xFFC2C6C6);
            paint.setTextSize(PaintUtil.fontS_5);
            cvs.drawText(strVersion, (vw - paint.measureText(strVersion)) / 2, y + rowH / 2f + PaintUtil.fontHH_5, paint);

            drawRow(cvs, FunctionT, FunctionB, DR.TEXT_FUNCTION, touch == 1);
            drawRow(cvs, UpdateT, UpdateB, "检查更新", touch == 2);
            cvs.save();
            // The rotation pivots on the refresh icon's centre, and save/restore confines it to
            // that one bitmap.
            cvs.rotate(degrees, vw - marginLR - refresh.getWidth() / 2f, (UpdateT + UpdateB) / 2f);
            cvs.drawBitmap(refresh, vw - marginLR - refresh.getWidth(), (UpdateT + UpdateB - refresh.getHeight()) / 2f, null);
            cvs.restore();
            cvs.drawBitmap(arrow, vw - marginLR - arrow.getWidth(), (FunctionT + FunctionB - arrow.getHeight()) / 2f, null);
            paint.setColor(0xFFCCCCCC);
            cvs.drawLine(0, FunctionT, vw, FunctionT, paint);
            // Only the divider between the two rows is inset by marginLR; the top and bottom
            // borders span the full width.
            cvs.drawLine(marginLR, FunctionB, vw - marginLR, FunctionB, paint);
            cvs.drawLine(0, UpdateB, vw, UpdateB, paint);

            paint.setColor(0xFFC2C6C6);
            paint.setTextSize(PaintUtil.fontS_6);
            // The footer sits one row above the view's real height (getHeight), not the vh passed
            // to the constructor.
            cvs.drawText(DR.MANAGER_NAME, (vw - paint.measureText(DR.MANAGER_NAME)) / 2, getHeight() - rowH + PaintUtil.fontHH_6, paint);

            // Each frame adds 30 degrees and asks for another frame 80 ms later, so one turn takes
            // 12 frames, about 0.96 s plus drawing time.
            if (isAnimate) {
                degrees = (degrees + 30) % 360;
                postInvalidateDelayed(80);
            } else {
                degrees = 0;
            }
        } catch (Exception e) {
            Logger.e("VAbout onDraw() " + e.toString());
        }
    }

    /**
     * Fills a full-width band, white or highlighted, and draws the label at marginLR, centred
     * vertically by the font's half-height offset.
     */
    private void drawRow(Canvas cvs, int dyt, int dyb, String text, boolean touched) {
        rectf.set(0, dyt, vw, dyb);
        paint.setColor(touched ? 0xFF81CFED : 0xFFFFFFFF);
        cvs.drawRect(rectf, paint);
        paint.setColor(0xFF768082);
        paint.setTextSize(PaintUtil.fontS_4);
        cvs.drawText(text, marginLR, rectf.centerY() + PaintUtil.fontHH_4, paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int y = (int) event.getY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // The bounds are strict, so y exactly 860 (the shared edge) selects neither row.
                touch = y > FunctionT && y < FunctionB ? 1 : y > UpdateT && y < UpdateB ? 2 : 0;
                break;
            case MotionEvent.ACTION_MOVE:
                // Leaving the pressed row cancels the press, and coming back does not restore it,
                // so the later UP fires nothing.
                if ((touch == 1 && (y < FunctionT || y > FunctionB)) || (touch == 2 && (y < UpdateT || y > UpdateB)))
                    touch = 0;
                break;
            case MotionEvent.ACTION_UP:
                if (touch == 1 && cb != null) {
                    DSound.playTouchSound(at);
                    cb.onClickFunction();
                } else if (touch == 2 && cb != null && !isAnimate) {
                    DSound.playTouchSound(at);
                    isAnimate = true;
                    cb.onClickUpdateVersion();
                }
                touch = 0;
                break;
        }
        // Every event redraws to update the highlight, and returning true keeps the rest of the
        // gesture coming to this view.
        invalidate();
        return true;
    }
}
