/*
 * Draws a black bar across the bottom vh pixels of the screen with a centered exit label. A press
 * that starts in the bar sets touch to 1 and highlights it. Releasing inside the bar sends intent
 * 2, closes the popup and finishes the activity; any other release only closes the popup. update
 * makes the view focusable and asks for focus.
 */
package com.lantatix.musicB;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.MotionEvent;

import hz.dodo.DSView;
import hz.dodo.ImgMng;
import hz.dodo.Logger;
import hz.dodo.PaintUtil;

public class VMenuDispose extends DSView {

	Paint paint;
	int vw, vh;
	int interval;
	MusicPlayerAt at;
	int touch;
	ImgMng im;
	Bitmap bm;

	public VMenuDispose(MusicPlayerAt at, int vw, int vh) {
		super(at, vw, vh);
		this.at = at;
		this.vw = vw;
		this.vh = vh;
		touch = -1;
		interval = vw / 70;
		this.paint = PaintUtil.paint;
		im = ImgMng.getInstance(at);
	}

	@Override
	protected void onDraw(Canvas cvs) {
		try {
			cvs.setDrawFilter(PaintUtil.pfd);
			if (touch == 1)
				paint.setColor(DR.clr_area_bg_black_);
			else
				paint.setColor(0xff000000);
			cvs.drawRect(0, at.fh - vh, at.fw, at.fh, paint);

			paint.setColor(0xffffffff);
			paint.setTextSize(PaintUtil.fontS_1);
			String str = "退出";
			cvs.drawText(str, (at.fw - paint.measureText(str)) * 0.5f,
					at.fh - vh * 0.5f + PaintUtil.fontHH_1 * 0.5f, paint);

		} catch (Exception e) {
			Logger.e("VMenuDispose onDraw:" + e.toString());
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		try {
			// Once DSView reports movement, the pending press is dropped.
			if (bmoved)
				touch = -1;
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				tdx = event.getX();
				tdy = event.getY();
				if (tdy > at.fh - vh) {
					touch = 1;
				}
				break;
			case MotionEvent.ACTION_UP:
				tux = event.getX();
				tuy = event.getY();
				// Exit needs both the press and the release inside the bar; timing is cleared
				// before finish() only if the settings view exists.
				if (touch == 1 && tuy > at.fh - vh) {
					at.sendIntent(2, null);
					at.popupState = -1;
					at.vhome.removeVMenuDispose();
					if(at.vset != null)
						at.vset.timing = 0;
					at.finish();
				} else {
					at.popupState = -1;
					at.vhome.removeVMenuDispose();
				}
				touch = -1;
				break;
			}
		} catch (Exception e) {
			Logger.e("VMenuDispose onTouchEvent:" + e.toString());
		}
		postInvalidate();
		return true;
	}

	protected void update(String str) {
		try {
			this.setFocusable(true);
			this.setFocusableInTouchMode(true);
			this.requestFocus();
		} catch (Exception e) {
			Logger.e("VMenuDispose update:" + e.toString());
		}
	}

}
