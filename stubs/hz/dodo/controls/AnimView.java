/* Stand-in for the hz.dodo framework's controls.AnimView (not served by any registry): slides two
 * views sideways by moving their layout position (so getLeft()/getX() tell where they ended) and
 * leaves them there; startAnim and endAnim come for each view (type 1 for v1, 2 for v2) on the
 * main thread, endAnim even when there is nothing to move. */
package hz.dodo.controls;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.animation.DecelerateInterpolator;

public class AnimView {
	private static final int DURATION = 300;
	private final Handler handler = new Handler(Looper.getMainLooper());

	public AnimView() {
	}

	public void slideLR(final Callback cb, final View v1, final int dx1, final View v2, final int dx2) {
		Runnable r = new Runnable() {
			@Override
			public void run() {
				slide(cb, v1, dx1, 1);
				slide(cb, v2, dx2, 2);
			}
		};
		if (Looper.myLooper() == Looper.getMainLooper()) {
			r.run();
		} else {
			handler.post(r);
		}
	}

	private void slide(final Callback cb, final View v, final int dx, final int type) {
		if (cb != null) {
			cb.startAnim(v, type);
		}
		if (v == null || dx == 0) {
			if (cb != null) {
				cb.endAnim(v, type);
			}
			return;
		}
		// done holds how far the view has been moved so far.
		final int[] done = { 0 };
		ValueAnimator a = ValueAnimator.ofInt(0, dx);
		a.setDuration(DURATION);
		a.setInterpolator(new DecelerateInterpolator());
		a.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator an) {
				int cur = (Integer) an.getAnimatedValue();
				v.offsetLeftAndRight(cur - done[0]);
				done[0] = cur;
			}
		});
		a.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator an) {
				// Also reached when the animation is cancelled or animations are off: finish the move.
				if (done[0] != dx) {
					v.offsetLeftAndRight(dx - done[0]);
					done[0] = dx;
				}
				v.invalidate();
				if (cb != null) {
					cb.endAnim(v, type);
				}
			}
		});
		a.start();
	}

	public interface Callback {
		void startAnim(View v, int type);

		void endAnim(View v, int type);
	}
}
