/* Stand-in for the hz.dodo framework's controls.VS (not served by any registry): a View whose
 * content is drawn from topy downwards; a drag scrolls topy, a fling keeps it going and slows
 * down, both within [vh - totalh, 0], and drawScroller paints a thumb at the right edge.
 * Subclasses call super.onTouchEvent first and then read bmoved to tell a drag from a tap. */
package hz.dodo.controls;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.Scroller;

public class VS extends View {
	public int topy, totalh, tth, vw, vh, velocityX, velocityY, sill, sl_w, sl_radius;
	public float tdx, tdy, tmx, tmy, tux, tuy, tlx, tly, sl_unith, sl_dy;
	public float movedx, movedy;
	public boolean bmoved;
	public RectF rectf;
	public VelocityTracker vt, tmpvt;

	// Private and oddly named so that no subclass (or VPopUpBox's inner list) binds to them.
	private final Handler vsHandler = new Handler(Looper.getMainLooper());
	private Scroller vsScroller;
	private float vsTravelX, vsTravelY;
	private final Runnable vsFlingStep = new Runnable() {
		@Override
		public void run() {
			if (vsScroller == null) {
				return;
			}
			boolean more = vsScroller.computeScrollOffset();
			topy = vsClamp(vsScroller.getCurrY());
			reDraw();
			if (more && !vsScroller.isFinished()) {
				vsHandler.postDelayed(this, 16);
			} else {
				vsScroller.forceFinished(true);
			}
		}
	};

	protected VS(Context ctx) {
		super(ctx);
		vsInit(ctx);
	}

	public VS(Activity at, int vw, int vh) {
		super(at);
		this.vw = vw;
		this.vh = vh;
		vsInit(at);
	}

	private void vsInit(Context ctx) {
		topy = totalh = tth = 0;
		rectf = new RectF();
		sill = ViewConfiguration.get(ctx).getScaledTouchSlop();
		float density = ctx.getResources().getDisplayMetrics().density;
		sl_w = Math.max(2, (int) (4 * density));
		sl_radius = sl_w / 2;
		setFocusable(true);
		setFocusableInTouchMode(true);
		setWillNotDraw(false);
	}

	public void reDraw() {
		postInvalidate();
	}

	private int vsClamp(int y) {
		if (totalh <= vh) {
			return 0;
		}
		return Math.max(vh - totalh, Math.min(0, y));
	}

	/** A thumb at the right edge, over the track from tth to vh, when the content is taller. */
	protected void drawScroller(Canvas cvs, Paint paint) {
		if (totalh > vh && vh > tth && rectf != null) {
			sl_unith = (vh - tth) * 1.0f * vh / totalh;
			sl_dy = -topy * (vh - tth) * 1.0f / totalh;
			rectf.set(vw - sl_w, tth + sl_dy, vw, tth + sl_dy + sl_unith);
			cvs.drawRoundRect(rectf, sl_radius, sl_radius, paint);
		}
	}

	/** Stops a running fling; true if one was running. */
	protected boolean cancel() {
		boolean ran = vsScroller != null && !vsScroller.isFinished();
		if (vsScroller != null) {
			vsScroller.forceFinished(true);
		}
		vsHandler.removeCallbacks(vsFlingStep);
		return ran;
	}

	/** Scrolls topy on with the given speed (px/s, positive moves the content down), slowing down. */
	protected void fling(int velocityY) {
		cancel();
		if (totalh <= vh) {
			return;
		}
		topy = vsClamp(topy);
		if (vsScroller == null) {
			vsScroller = new Scroller(getContext());
		}
		vsScroller.fling(0, topy, 0, velocityY, 0, 0, vh - totalh, 0);
		vsHandler.post(vsFlingStep);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		try {
			if (vt == null) {
				vt = VelocityTracker.obtain();
			}
			vt.addMovement(event);
			switch (event.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				tlx = tdx = event.getX();
				tly = tdy = event.getY();
				movedx = movedy = 0;
				vsTravelX = vsTravelY = 0;
				// A press that only stops a fling is not a tap.
				bmoved = cancel();
				break;
			case MotionEvent.ACTION_MOVE:
				tmx = event.getX();
				tmy = event.getY();
				vsTravelX += Math.abs(tmx - tlx);
				vsTravelY += Math.abs(tmy - tly);
				if (!bmoved && (vsTravelX > sill || vsTravelY > sill)) {
					bmoved = true;
				}
				if (bmoved && totalh > vh) {
					topy = vsClamp(topy + (int) (tmy - tly));
					reDraw();
				}
				tlx = tmx;
				tly = tmy;
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				tux = event.getX();
				tuy = event.getY();
				tmpvt = vt;
				tmpvt.computeCurrentVelocity(1000);
				velocityX = (int) tmpvt.getXVelocity();
				velocityY = (int) tmpvt.getYVelocity();
				vt.recycle();
				vt = null;
				topy = vsClamp(topy);
				if (event.getActionMasked() == MotionEvent.ACTION_UP && totalh > vh
						&& Math.abs(velocityY) > 600 && Math.abs(velocityY) > Math.abs(velocityX)) {
					bmoved = true;
					fling(velocityY);
				}
				reDraw();
				break;
			}
		} catch (Exception e) {
			android.util.Log.e("VS", "onTouchEvent " + e);
		}
		return true;
	}
}
