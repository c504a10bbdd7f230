/* Stand-in for the hz.dodo framework's HZDodo (not served by any registry): the usable screen
 * size, the touch slop and the navigation bar height. */
package hz.dodo;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.util.DisplayMetrics;
import android.view.WindowManager;

public class HZDodo {
	// Touch slop in px (8 dp).
	public static int sill;

	static {
		int s = 8;
		try {
			s = Math.round(8 * Resources.getSystem().getDisplayMetrics().density);
		} catch (Throwable e) {
		}
		sill = s > 0 ? s : 8;
	}

	private int fw, fh;

	public HZDodo(Activity at, boolean fullScreen) {
		try {
			DisplayMetrics dm = new DisplayMetrics();
			at.getWindowManager().getDefaultDisplay().getMetrics(dm);
			fw = dm.widthPixels;
			fh = dm.heightPixels;
			if (!fullScreen)
				fh -= dimen(at.getResources(), "status_bar_height");
		} catch (Throwable e) {
			Logger.e("HZDodo HZDodo() " + e);
		}
	}

	public int getFw() {
		return fw;
	}

	public int getFh() {
		return fh;
	}

	// 0 unless the framework says the device shows a navigation bar.
	public static int getNavigationBarHeight(Context context, WindowManager wm) {
		try {
			Resources res = context.getResources();
			int id = res.getIdentifier("config_showNavigationBar", "bool", "android");
			if (id > 0 && res.getBoolean(id))
				return dimen(res, "navigation_bar_height");
		} catch (Throwable e) {
			Logger.e("HZDodo getNavigationBarHeight() " + e);
		}
		return 0;
	}

	private static int dimen(Resources res, String name) {
		try {
			int id = res.getIdentifier(name, "dimen", "android");
			if (id > 0)
				return res.getDimensionPixelSize(id);
		} catch (Throwable e) {
		}
		return 0;
	}
}
