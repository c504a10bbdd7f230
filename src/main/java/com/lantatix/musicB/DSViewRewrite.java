/*
 * A vertically scrolling View base: subclasses pass touch events to touch_event, which drags the
 * content with scrollBy and, on release, snaps back into the range 0..totalh - vh or starts a
 * Scroller fling that computeScroll advances and clamps. onScrollChanged copies the scroll offset
 * into topy, which draw_scroller uses to place a rounded scrollbar thumb at the right edge. totalh
 * starts at 0 and is never set here, and no thumb is drawn unless sl_draw is true and totalh
 * exceeds vh.
 */
package com.lantatix.musicB;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.widget.Scroller;

import hz.dodo.HZDodo;
import hz.dodo.Logger;

public abstract class DSViewRewrite extends View implements Handler.Callback {

	protected Scroller scroller;

	protected VelocityTracker vt; 
	protected int velocityX, velocityY,
	vh, vw,
	topy, totalh, tth,
	sl_w, sl_radius, movedx, movedy;
	protected float sl_dy, sl_unith, tdx, tdy, tmx, tmy, tux, tuy, tlx,
	tly;
	protected static final int SNAP_VELOCITY = 600;
	protected RectF rectf;
	protected boolean bmoved, sl_draw;
	protected VelocityTracker tmpvt;
	Handler handler;
	/**
	 * Message id for the handler built in the constructor; messages go to this class as
	 * Handler.Callback, whose handleMessage the subclass supplies.
	 */
	protected final int msg_sl_delay_dismiss = 1;

	protected DSViewRewrite(Context context) {
		super(context);
	}

	public DSViewRewrite(Context context, int vw, int vh) {
		super(context);
		setWillNotDraw(false);
		this.vw = vw;
		this.vh = vh;
		topy = 0;
		totalh = 0;
		// tth is the top inset of the scrollbar track, e.g. vh = 1200 gives tth = 100.
		tth = vh / 12;
		scroller = new Scroller(context);
		rectf = new RectF();
		// Thumb width and corner radius scale with view width, e.g. vw = 1080 gives sl_w = 12 and
		// sl_radius = 6.
		sl_w = vw / 90;
		sl_radius = sl_w / 2;
		handler = new Handler(this);
	}

	protected void draw_scroller(Canvas cvs, Paint paint) {
		try {
			if (totalh > 0 && totalh > vh && sl_draw) {
				// Thumb height is the visible share of the track and its offset is proportional to
				// scroll, e.g. vh = 1200, tth = 100, totalh = 3000 gives sl_unith = 440, and topy
				// = 900 gives sl_dy = 330. Adding topy to the top edge keeps the thumb on screen,
				// because the canvas is translated by the scroll.
				sl_unith = (vh - tth) * vh * 1.0f / totalh;
				sl_dy = topy * (vh - tth) * 1.0f / totalh;
				rectf
				.set(vw - sl_w, topy + tth + sl_dy, vw, topy + tth
						+ sl_dy + sl_unith);
				cvs.drawRoundRect(rectf, sl_radius, sl_radius, paint);
			}
		} catch (Exception e) {
			Logger.e("DSView draw scroller = "+e.toString());
		}
	}

	protected void touch_event(MotionEvent event) {
		if (vt == null)
			vt = VelocityTracker.obtain();
		vt.addMovement(event);
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			tdx = event.getX();
			tdy = event.getY();
			tlx = tdx;
			tly = tdy;
			movedx = 0;
			movedy = 0;
			bmoved = false;
			// Touching during a fling stops it and marks the gesture as moved, so the stop is not
			// treated as a tap.
			if (scroller != null && !scroller.isFinished()) {
				bmoved = true;
				scroller.abortAnimation();
			}
			break;
		case MotionEvent.ACTION_MOVE:
			tmx = event.getX();
			tmy = event.getY();
			movedx += Math.abs(tmx - tlx);
			movedy += Math.abs(tmy - tly);
			// Scrolling starts only after the summed vertical travel passes HZDodo.sill; past
			// either end, the content follows only a tenth of the finger movement.
			if (movedy > HZDodo.sill) {
				if (getScrollY() < 0) {
					scrollBy(0, (int) ((tly - tmy) / 10));
				} else if (getScrollY() > totalh - vh) {
					scrollBy(0, (int) ((tly - tmy) / 10));
				} else {
					scrollBy(0, (int) (tly - tmy));
				}
			}
			tlx = tmx;
			tly = tmy;
			break;
		case MotionEvent.ACTION_CANCEL:
		case MotionEvent.ACTION_UP:
			tux = event.getX();
			tuy = event.getY();
			tmpvt = vt;
			// Velocity is in pixels per second.
			tmpvt.computeCurrentVelocity(1000);
			velocityX = (int) tmpvt.getXVelocity();
			velocityY = (int) tmpvt.getYVelocity();
			vt.recycle();
			vt = null;
			// The range snap takes precedence over a fling, so a release while overscrolled never
			// flings.
			if (totalh <= vh) {
				scrollTo(0, 0);
			} else if (getScrollY() < 0) {
				scrollTo(0, 0);
			} else if (getScrollY() > totalh - vh) {
				scrollTo(0, totalh - vh);
			}
			else if (Math.abs(velocityY) > SNAP_VELOCITY
					&& Math.abs(velocityY) > Math.abs(velocityX)
					&& Math.abs(tuy - tdy) > Math.abs(tux - tdx)) {
				// The velocity is negated because a downward swipe lowers the scroll offset; the
				// bounds are unlimited because computeScroll does the clamping.
				scroller.fling(0, getScrollY(), 0, -velocityY, 0, 0,
						Integer.MIN_VALUE, Integer.MAX_VALUE);
				postInvalidate();
			}
			// bmoved lets a subclass tell a drag from a tap after ACTION_UP.
			if (movedy > HZDodo.sill) {
				bmoved = true;
			}
			break;
		}
	}

	@Override
	public void computeScroll() {
		// Each animation step clamps to 0..totalh - vh and aborts the fling at either end.
		if (scroller.computeScrollOffset()) {
			if (scroller.getCurrY() < 0) {
				scrollTo(0, 0);
				scroller.abortAnimation();
			} else if (scroller.getCurrY() > totalh - vh) {
				scrollTo(0, totalh - vh);
				scroller.abortAnimation();
			} else {
				scrollTo(0, scroller.getCurrY());
			}
			postInvalidate();
		}
	}

	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		topy = t;
	}

	/**
	 * Takes focus and returns to the top whenever new content is shown.
	 */
	protected void update(Object obj) {
		setFocusable(true);
		setFocusableInTouchMode(true);
		requestFocus();
		scrollTo(0, 0);
	}

}
