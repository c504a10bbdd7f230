/* Stand-in for the hz.dodo framework's DEdit (not served by any registry): an EditText (its direct
 * superclass, as VSEdit and VFeedback reach TextView by getSuperclass().getSuperclass()) that
 * reports its IME action and taps on its compound drawables to a callback, and opens and closes
 * the soft keyboard. */
package hz.dodo;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

public class DEdit extends EditText {
	private final Callback callback;

	// imeAction is an EditorInfo.IME_ACTION_* value; w and h give the default layout size.
	public DEdit(Activity at, Callback cb, int imeAction, int w, int h) {
		super(at);
		callback = cb;
		setImeOptions(imeAction);
		if (w > 0 && h > 0) {
			setLayoutParams(new ViewGroup.LayoutParams(w, h));
		}
		if (cb != null) {
			setOnEditorActionListener(new TextView.OnEditorActionListener() {
				@Override
				public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
					// A hardware Enter arrives twice (down and up): act once, on the up.
					if (event == null || event.getAction() == KeyEvent.ACTION_UP) {
						callback.onEditorAction();
					}
					return true;
				}
			});
		}
	}

	public void showInput() {
		try {
			requestFocus();
			InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
			if (imm != null) {
				imm.showSoftInput(this, InputMethodManager.SHOW_IMPLICIT);
			}
		} catch (Exception e) {
			android.util.Log.e("DEdit", "showInput " + e);
		}
	}

	public void dismissInput() {
		try {
			InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
			if (imm != null) {
				imm.hideSoftInputFromWindow(getWindowToken(), 0);
			}
		} catch (Exception e) {
			android.util.Log.e("DEdit", "dismissInput " + e);
		}
	}

	public void setFocus() {
		setFocusable(true);
		setFocusableInTouchMode(true);
		requestFocus();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (callback != null && event.getAction() == MotionEvent.ACTION_UP) {
			// A release on the left or right compound drawable counts as a press of that button.
			Drawable[] ds = getCompoundDrawables();
			float x = event.getX();
			boolean left = ds[0] != null && x < getPaddingLeft() + ds[0].getBounds().width();
			boolean right = ds[2] != null && x > getWidth() - getPaddingRight() - ds[2].getBounds().width();
			if (left || right) {
				callback.onTouchBtn(left, right);
			}
		}
		return super.onTouchEvent(event);
	}

	public interface Callback {
		void onEditorAction();

		void onTouchBtn(boolean left, boolean right);
	}
}
