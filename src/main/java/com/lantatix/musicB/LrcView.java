/*
 * Shows a floating lyric line in a system overlay window that the user can drag and dismiss. The
 * constructor measures the visible display frame and inflates ctrl_window into a separate view.
 * addView() attaches that view through WindowManager and removeView() detaches it, while this
 * LrcView object only owns the window and handles its touches. Dragging moves the window, and a
 * press shows the cancel icon, which a handler message hides two seconds after release. A press
 * that starts and ends in the rightmost 15% while the icon shows broadcasts b_send_lrc with type 0
 * and removes the window.
 */
package com.lantatix.musicB;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import hz.dodo.ImgMng;
import hz.dodo.Logger;

@SuppressLint("InflateParams")
public class LrcView extends View implements View.OnTouchListener, Handler.Callback {

    TextView tv_area;
    ImageView ivCancel, ivBackground;
    Rect rect;
    Handler handler;
    Context ctx;
    ImgMng im;
    /**
     * touchCancel starts at 0 and is -1 when the cancel icon is hidden, 1 when it is shown, and 2
     * while a press that began in the cancel zone is held; fw and fh are the frame size, read
     * once.
     */
    int touchCancel, fw, fh;// 触摸取消
    boolean touchOne;
    /**
     * Raw screen coordinates of the last down, up and move events; tlx and tly hold the previous
     * point so a drag can use deltas.
     */
    int tdx, tdy, tux, tuy, tmx, tmy, tlx, tly;
    String inNum;
    Intent it;
    Message msg;

    Bitmap bm;
    private WindowManager windowManager;
    private WindowManager.LayoutParams layoutParams;
    private View view;
    /**
     * Lets addView() and removeView() make their WindowManager calls only when attaching or
     * detaching is needed.
     */
    private boolean viewAdded = false;

    protected LrcView(Context context) {
        super(context);
        ctx = context;
        rect = new Rect();
        this.getWindowVisibleDisplayFrame(rect);
        // fw sets the cancel threshold in onTouch: with fw 1080 the zone starts past 918 pixels.
        fw = rect.width();
        fh = rect.height();
        initView(context);
        handler = new Handler(this);
        im = ImgMng.getInstance(ctx);
    }

    public void initView(Context appContext) {
        // The overlay content is this separate view, not the LrcView itself, and all touch
        // handling is registered on it.
        view = View.inflate(appContext, R.layout.ctrl_window, null);
        tv_area = (TextView) view.findViewById(R.id.tv1);
        tv_area.setTypeface(Typeface.MONOSPACE, Typeface.BOLD);
        tv_area.setShadowLayer(3, 0, 3, DR.clr_txt_blue1);
        tv_area.setTextColor(DR.clr_txt_blue1);

        tv_area.setText("");
        ivCancel = (ImageView) view.findViewById(R.id.cancel);
        ivBackground = (ImageView) view.findViewById(R.id.background);
        windowManager = (WindowManager) appContext
                .getSystemService(Context.WINDOW_SERVICE);
        // Full width and content height, an overlay type that sits above other windows, not
        // focusable so that key input goes to the windows behind, and a transparent pixel format.
        layoutParams = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.TYPE_SYSTEM_ERROR,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                PixelFormat.TRANSPARENT);
        // With LEFT gravity, x and y act as offsets, which refreshView2 and refreshViewNew change.
        layoutParams.gravity = Gravity.LEFT;
        view.setOnTouchListener(this);
    }

    public void refresh() {
        Logger.i("refresh");
        // updateViewLayout needs an attached view; before addView() position changes are only
        // stored and apply on attach.
        if (viewAdded) {
            Logger.i("update view");
            windowManager.updateViewLayout(view, layoutParams);
        }
    }

    void addView() {
        if (!viewAdded) {
            windowManager.addView(view, layoutParams);
            viewAdded = true;
        }
    }

    public void removeView() {
        Logger.i("removeView()");
        if (viewAdded) {
            // Hides the cancel icon first, so after the window is added again the next press
            // starts from the hidden state.
            ivCancelVisibility(1);
            Logger.i("to call remove view");
            windowManager.removeView(view);
            viewAdded = false;
        }

    }

    public void setTextView(String t) {
        if (tv_area != null)
            tv_area.setText(t);
    }

    /**
     * Type 0 shows the icon and background and cancels a pending hide message 1; type 1 hides
     * them. touchCancel changes only when the visibility actually flips, so a show call while
     * already visible leaves it at 2 during a cancel press.
     */
    private void ivCancelVisibility(int type) {
        try {
            Logger.i("ivCancelVisibility() " + type);
            switch (type) {
                case 0:
                    handler.removeMessages(1);
                    if (ivCancel.getVisibility() == View.INVISIBLE) {
                        Logger.i("to call set visible true");
                        ivCancel.setVisibility(View.VISIBLE);
                        ivBackground.setVisibility(View.VISIBLE);
                        touchCancel = 1;
                    } else {
                        Logger.i("cur visible false");
                    }
                    break;
                case 1:
                    if (ivCancel.getVisibility() == View.VISIBLE) {
                        Logger.i("to call set visible false");
                        ivCancel.setVisibility(View.INVISIBLE);
                        ivBackground.setVisibility(View.INVISIBLE);
                        touchCancel = -1;
                    } else {
                        Logger.i("cur visible false");
                    }
                    break;
                default:
                    break;
            }
        } catch (Exception e) {
            Logger.e("LrcView ivCancelVisibility():" + e.toString());
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    @SuppressWarnings("deprecation")
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Only touches on the overlay view are handled; every event is consumed.
        if (view.equals(v)) {
            layoutParams.gravity = Gravity.LEFT;
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    // Raw coordinates are used because the window itself moves during a drag,
                    // which would shift coordinates local to the view.
                    tdx = (int) event.getRawX();
                    tdy = (int) event.getRawY();
                    tlx = tdx;
                    tly = tdy;
                    // 按在右侧的取消按钮上
                    if (touchCancel == 1 && tdx > fw * 0.85f
                            && ivCancel.getVisibility() == View.VISIBLE) {
                        // The zone is armed only if the icon was already shown before this press;
                        // the first press just reveals it.
                        touchCancel = 2;
                    }
                    // Runs after the zone check so that check sees the state from before this
                    // press.
                    ivCancelVisibility(0);
                    break;
                case MotionEvent.ACTION_UP:// 松开
                    tux = (int) event.getRawX();
                    tuy = (int) event.getRawY();

                    // The hide message 1 is posted 2 seconds after release and cancelled by the
                    // next press in ivCancelVisibility(0). A press on the cancel zone released
                    // outside it goes back to the shown state.
                    if (touchCancel == 2 && tux <= fw * 0.85f)
                        touchCancel = 1;
                    if (touchCancel == 1)
                        handler.sendEmptyMessageDelayed(1, 2000);
                    if (touchCancel == 2 && tux > fw * 0.85f) {
                        // Same broadcast and removal as message 0 in handleMessage; touchCancel is
                        // set to -1 first so the hide inside removeView() leaves it there.
                        it = new Intent("b_send_lrc");
                        it.putExtra("type", "0");
                        ctx.sendBroadcast(it);
                        touchCancel = -1;
                        removeView();
                    }
                    break;
                case MotionEvent.ACTION_MOVE:
                    tmx = (int) event.getRawX();
                    tmy = (int) event.getRawY();
                    // Moves by the delta from the previous event, not from the press: a press at x
                    // 100 and moves to 110 and then 125 shift the window by 10, then 15.
                    refreshView2(tmx - tlx, tmy - tly);
                    tlx = tmx;
                    tly = tmy;
                    break;
                default:
                    break;
            }
        }
        // 刷新
        postInvalidate();
        // 返回true
        return true;
    }

    /**
     * Adds to the current offsets, which suits drags; refreshViewNew sets absolute offsets
     * instead.
     */
    public void refreshView2(int updateX, int updateY) {
        Logger.i("refreshView2");
        layoutParams.x += updateX;
        layoutParams.y += updateY;
        refresh();
    }

    public void refreshViewNew(int updateX, int updateY) {
        Logger.i("refreshViewNew");
        layoutParams.x = updateX;
        layoutParams.y = updateY;
        refresh();
    }

    @Override
    public boolean handleMessage(Message msg) {
        try {
            switch (msg.what) {
                // Message 0 dismisses the overlay the same way as a release on the cancel zone.
                case 0:
                    it = new Intent("b_send_lrc");
                    it.putExtra("type", "0");
                    ctx.sendBroadcast(it);
                    removeView();
                    break;
                case 1:
                    ivCancelVisibility(1);
                    break;
                default:
                    break;
            }
        } catch (Exception e) {
            Logger.e("LrcView handleMessage:" + e.toString());
        }
        // Returning false lets the Handler's own handleMessage run too, which adds nothing for a
        // plain Handler.
        return false;
    }

    /**
     * isSmall switches to white text with a near-zero shadow; otherwise the blue text and shadow
     * from initView come back.
     */
    public void update(boolean isSmall) {
        try {
            if (isSmall) {
                tv_area.setTextColor(Color.WHITE);
                tv_area.setShadowLayer(0.01f, 0, 0, DR.clr_txt_blue1);
            } else {
                tv_area.setShadowLayer(3, 0, 3, DR.clr_txt_blue1);
                tv_area.setTextColor(DR.clr_txt_blue1);
            }
        } catch (Exception e) {
            Logger.e("LrcView update(update) " + isSmall + "  " + e.toString());
        }

    }

}
