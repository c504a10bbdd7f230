/*
 * Builds a feedback form of two stacked text boxes: a multi-line suggestion box capped at 400
 * characters and a one-line contact box capped at 20, with divider lines and a live character
 * counter drawn around them. Text watchers copy each box's text into contentStr and telStr.
 * postFeedbackInfo reads those fields to build a form-encoded request sent through PostLog, and
 * reports progress and outcome through the Callback's showToast. Focus changes in either box are
 * posted as messages to handleMessage, which swaps hints and shows the keyboard. Sizes are scaled
 * from the 1080 by 1846 basis through getW and getH, and destroy drops the boxes, texts, handler
 * and callback.
 */
package com.lantatix.musicB.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lantatix.musicB.R;

import hz.dodo.DEdit;
import hz.dodo.ImgMng;
import hz.dodo.Logger;
import hz.dodo.NetStatus;
import hz.dodo.PaintUtil;
import hz.dodo.PostLog;

import java.lang.reflect.Field;
import java.net.URLEncoder;

/**
 * 反馈
 */
public class VFeedback extends RelativeLayout implements Handler.Callback {
    Activity activity;
    /**
     * Width of the view in pixels and the base for getW; every child and divider spans this full
     * width.
     */
    int vw;
    Callback cb;
    /**
     * Full height in pixels, the base for getH.
     */
    int fh;
    /**
     * Set when a send starts and cleared only in the PostLog callback, so a second tap while a
     * request is pending shows a toast instead of posting again.
     */
    boolean isSending;
    /**
     * Character count shown by the counter in onDraw, kept in step with the content box by
     * contentWatcher.
     */
    int textLength;
    /**
     * Height of the content area; the first divider is drawn at this y and the contact box starts
     * there.
     */
    int contentH;
    int marginLR;
    int telH;
    Handler handler;
    Paint paint;

    ImgMng imgMng;
    DEdit contentEdit;
    DEdit telEdit;
    /**
     * Latest text of each box, copied by the watchers; postFeedbackInfo reads these fields rather
     * than the boxes.
     */
    String contentStr;
    String telStr;
    int marginB;
    String channel;

    private VFeedback(Context context) {
        super(context);
    }

    /**
     * @param width 以1080宽度为基准的尺寸
     */
    private int getW(int width) {
        // Multiplies before dividing so truncation happens once: with vw 720, getW(50) gives 36000
        // / 1080 = 33.
        return vw * width / 1080;
    }

    /**
     * @param height 以1846高度为基准的尺寸
     */
    private int getH(int height) {
        // With fh 1280, getH(600) gives 768000 / 1846 = 416 after integer truncation.
        return fh * height / 1846;
    }

    private void setTextCursor(DEdit et) {
        try {
            Field cursor;
            // Sets the private cursor drawable field declared two superclass levels above DEdit by
            // reflection; if the field isn't found there, the lookup throws, the error is only
            // logged and the box keeps its default cursor.
            cursor = et.getClass().getSuperclass().getSuperclass()
                    .getDeclaredField("mCursorDrawableRes");
            cursor.setAccessible(true);
            cursor.set(et, R.drawable.text_cursor);
        } catch (Exception e) {
            Logger.e("VFeedback setTextCursor() DEdit "
                    + e.toString());
        }
    }

    public VFeedback(Activity activity, int fw, int fh, String channel, Callback cb) {
        super(activity);
        // A ViewGroup skips onDraw unless this is cleared, and onDraw is what paints the dividers
        // and the counter.
        this.setWillNotDraw(false);
        try {
            setFocusable(true);
            setFocusableInTouchMode(true); // 接受触摸焦点
            requestFocus(); // 获取焦点
            this.activity = activity;
            vw = fw;
            this.cb = cb;
            this.fh = fh;
            this.channel = channel;
            handler = new Handler(this);

            imgMng = ImgMng.getInstance(activity);
            PaintUtil.getInstance(activity.getWindowManager());
            paint = PaintUtil.paint;

            // Content area 600, contact row 160 and bottom margin 50 basis units; the content box
            // is contentH less two margins tall, leaving a strip below it for the counter.
            contentH = getH(600);
            telH = getH(160);
            marginB = getH(50);
            marginLR = getW(50);
            isSending = false;
            LinearLayout.LayoutParams lllpEt = new LinearLayout.LayoutParams(
                    vw, contentH - marginB * 2);
            contentEdit = new DEdit(activity, null, EditorInfo.IME_ACTION_NONE, vw, contentH - marginB * 2);
            contentEdit.setPadding(marginLR, marginLR / 5, marginLR, 0);
            contentEdit.setLayoutParams(lllpEt);
            contentEdit.setBackgroundColor(Color.TRANSPARENT);
            contentEdit.setTextColor(-4275517);
            contentEdit.setHintTextColor(-4275517);
            contentEdit.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                    PaintUtil.fontS_4);
            contentEdit.setHint("请输入您宝贵的建议、意见，或是您发现的产品缺陷，我们将为您不断改进。");
            if (contentStr != null && !"".equals(contentStr.trim())) {
                contentEdit.setText(contentStr.trim());
                textLength = contentStr.trim().length();
            }
            contentEdit.setSingleLine(false);
            contentEdit.setGravity(Gravity.LEFT | Gravity.TOP);
            contentEdit.addTextChangedListener(contentWatcher);

            contentEdit
                    .setFilters(new InputFilter[]{new InputFilter.LengthFilter(
                            400)});// 设置反馈内容长度上限为400
            contentEdit
                    .setOnFocusChangeListener(new OnFocusChangeListener() {

                        @Override
                        public void onFocusChange(View v, boolean hasFocus) {
                            // Sending a message defers the hint and keyboard change until after
                            // this focus callback returns; handleMessage treats code 0 as the
                            // content box.
                            Message msg = handler.obtainMessage();
                            msg.what = 0;
                            msg.obj = hasFocus;
                            handler.sendMessage(msg);
                        }
                    });
            contentEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {

                @Override
                public boolean onEditorAction(TextView v, int actionId,
                                              KeyEvent event) {
                    // Any editor action only hides the keyboard and is reported as handled.
                    contentEdit.dismissInput();
                    return true;
                }
            });
            setTextCursor(contentEdit);// 设置光标样式
            addView(contentEdit);

            telEdit = new DEdit(activity, null, EditorInfo.IME_ACTION_NONE, vw, fh);
            telEdit.setLayoutParams(lllpEt);
            telEdit.setBackgroundColor(Color.TRANSPARENT);
            telEdit.setTextColor(-4275517);
            telEdit.setHintTextColor(-4275517);
            telEdit.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                    PaintUtil.fontS_4);
            telEdit.setHint("请输入您的联系方式，如QQ或邮箱等。");
            if (telStr != null && !"".equals(telStr.trim())) {
                telEdit.setText(telStr.trim());
            }
            telEdit.setGravity(Gravity.CENTER_VERTICAL);
            telEdit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(20)});// 设置联系方式长度上限为20
            telEdit.addTextChangedListener(telWatcher);
            telEdit.setOnFocusChangeListener(new OnFocusChangeListener() {

                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    Message msg = handler.obtainMessage();
                    msg.what = 1;
                    msg.obj = hasFocus;
                    handler.sendMessage(msg);
                }
            });
            telEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {

                @Override
                public boolean onEditorAction(TextView v, int actionId,
                                              KeyEvent event) {
                    telEdit.dismissInput();
                    return true;
                }
            });
            setTextCursor(telEdit);// 设置光标样式
            // These params replace lllpEt set above, so the contact box is telH tall; onLayout
            // places it between the two divider lines.
            addView(telEdit, new LayoutParams(vw, telH));
        } catch (Exception e) {
            // A failure anywhere above leaves the form partly built and is only logged; onLayout
            // and handleMessage null-check the boxes.
            Logger.e("VFeedback VFeedback " + e.toString());
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.setDrawFilter(PaintUtil.pfd);
        try {
            paint.setColor(Color.LTGRAY);
            // Dividers at contentH and contentH + telH bracket the contact box.
            canvas.drawLine(0, contentH, vw, contentH, paint);
            canvas.drawLine(0, contentH + telH, vw, contentH + telH, paint);

            paint.setColor(-4275517);
            paint.setTextSize(PaintUtil.fontS_6);
            paint.setTextAlign(Paint.Align.RIGHT);
            // The counter is right-aligned at the right margin and drawn in the strip between the
            // content box bottom, contentH - 2 * marginB, and the first divider.
            canvas.drawText(textLength + "/400", vw - marginLR, contentH - marginB + PaintUtil.fontHH_6, paint);
            // paint is the shared PaintUtil.paint, so its alignment is put back to LEFT for other
            // users.
            paint.setTextAlign(Paint.Align.LEFT);
        } catch (Exception e) {
            Logger.e("VFeedback onDraw " + e.toString());
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right,
                            int bottom) {
        if (contentEdit != null) {
            // Children are placed by hand at fixed positions, ignoring the bounds passed in: the
            // content box at the top, the contact box from contentH to contentH + telH.
            contentEdit.layout(0, 0, vw, contentH - marginB * 2);
        }
        if (telEdit != null) {
            telEdit.layout(0, contentH, vw, contentH + telH);
        }
    }

    void postFeedbackInfo() {
        try {
            // Checks run in order: network, then non-blank content, then the sending flag; either
            // early return skips the dismissInput call at the end.
            if (!NetStatus.getNetStatus(activity)) {
                cb.showToast("请检查网络", 2);
                return;
            }

            if (contentStr == null || "".equals(contentStr.trim())) {
                cb.showToast("请填写您的宝贵意见", 2);
                return;
            }

            if (!isSending) {
                isSending = true;
                cb.showToast("正在发送", 2);
                PostLog pl = new PostLog(new PostLog.Callback() {

                    @Override
                    public void rscMsg(int rsc, String remark) {
                        // After destroy, cb is null and the result is dropped.
                        if ("feedback".equals(remark) && cb != null) {
                            // Clearing the flag here is what lets the next send go through.
                            isSending = false;
                            // rsc 0 shows the success toast with state 0; any other code shows the
                            // failure toast with state 1.
                            if (rsc == 0) {
                                cb.showToast("发送成功", 0);
                            } else {
                                cb.showToast("发送失败", 1);
                            }
                        }
                    }
                }, activity);
                String content;
                // Values are form-encoded; telStr is null here if the contact box was never edited.
                content = "action=feedback&content=" + URLEncoder.encode(contentStr, "UTF-8") + "&tel="
                        + URLEncoder.encode(telStr == null ? "" : telStr, "UTF-8") + "&channel=" + URLEncoder.encode(channel, "UTF-8");
                // The callback above only acts when its remark is "feedback", the same string
                // passed here.
                pl.post(0, content, "feedback");
            } else {
                cb.showToast("正在发送", 2);
            }
            // Hides the keyboard whether a new request was started or one was already pending.
            dismissInput();
        } catch (Exception e) {
            Logger.e("vfeedback postFeedbackInfo " + e.toString());
        }
    }

    @Override
    public boolean handleMessage(Message msg) {
        try {
            // Code 0 comes from the content box's focus listener and 1 from the contact box's;
            // gaining focus clears the hint and shows the keyboard, losing it restores the hint.
            switch (msg.what) {
                case 0:
                    if (msg.obj instanceof Boolean && contentEdit != null) {
                        if ((Boolean) msg.obj) {
                            contentEdit.setHint("");
                            contentEdit.showInput();
                        } else {
                            contentEdit
                                    .setHint("请输入您宝贵的建议、意见，或是您发现的产品缺陷，我们将为您不断改进。");
                        }
                    }
                    break;
                case 1:
                    if (telEdit != null && msg.obj instanceof Boolean) {
                        if ((Boolean) msg.obj) {
                            telEdit.setHint("");
                            telEdit.showInput();
                        } else {
                            telEdit.setHint("请输入您的联系方式，如QQ或邮箱等。");
                        }
                    }
                    break;
            }
        } catch (Exception exc) {
            Logger.e("handleMessage onFocusChange() "
                    + exc.toString());
        }
        // Reports every message as handled, including unknown codes.
        return true;
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        // Consumes every touch on the form's own area so it doesn't pass to views behind it.
        return true;
    }

    /**
     * Hides the keyboard of whichever box has focus and returns true only if either box had focus.
     */
    public boolean dismissInput() {
        boolean isFocused = false;
        try {
            if (contentEdit.isFocused()) {
                isFocused = true;
                contentEdit.dismissInput();
            }
            if (telEdit.isFocused()) {
                isFocused = true;
                telEdit.dismissInput();
            }
        } catch (Exception e) {
            Logger.e("VFeedback dismissInput() " + e.toString());
        }

        return isFocused;
    }

    /**
     * 完全销毁内存，防止泄露
     */
    public void destroy() {
        try {
            // Each box's keyboard is hidden before its reference is dropped.
            if (contentEdit != null) {
                contentEdit.dismissInput();
                contentEdit = null;
            }
            if (telEdit != null) {
                telEdit.dismissInput();
                telEdit = null;
            }
            telStr = null;
            contentStr = null;

            // After this, focus callbacks would find handler null; a late send result is dropped.
            handler = null;
            cb = null;
        } catch (Exception e) {
            Logger.e("VFeedback destory:" + e.toString());
        }
    }

    interface Callback {
        /**
         * @param text      提示文字
         * @param loadState 0:成功，1：失败，2：提示
         */
        void showToast(String text, int loadState);

    }

    /**
     * Each change refreshes contentStr and the count, and postInvalidate schedules onDraw so the
     * counter redraws; typing a third character shows 3/400.
     */
    TextWatcher contentWatcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {
            contentStr = s.toString();
            textLength = s.length();
            postInvalidate();
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    };

    TextWatcher telWatcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {
            // Only the stored text changes; the contact box has no counter to redraw.
            telStr = s.toString();
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    };

}
