/* Stand-in for the hz.dodo framework's PaintUtil (not served by any registry): one shared
 * anti-aliased Paint and the text sizes (and their centring offsets) from the display density. */
package hz.dodo;

import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.util.DisplayMetrics;
import android.view.WindowManager;

public class PaintUtil {
	private static PaintUtil instance;

	public static Paint paint;
	public static PaintFlagsDrawFilter pfd;
	public static float density = 1f;
	// Text sizes in px, largest first (24, 18, 16, 14, 12 sp).
	public static int fontS_1, fontS_3, fontS_4, fontS_5, fontS_6;
	// Added to a centre y, the baseline that centres text of the matching size.
	public static int fontHH_1, fontHH_3, fontHH_4, fontHH_5, fontHH_6;

	private PaintUtil() {
	}

	public static synchronized PaintUtil getInstance(WindowManager wm) {
		if (instance == null) {
			try {
				DisplayMetrics dm = new DisplayMetrics();
				wm.getDefaultDisplay().getMetrics(dm);
				if (dm.density > 0)
					density = dm.density;
			} catch (Throwable e) {
				Logger.e("PaintUtil getInstance() " + e);
			}
			paint = new Paint(Paint.ANTI_ALIAS_FLAG);
			pfd = new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
			fontS_1 = size(24);
			fontS_3 = size(18);
			fontS_4 = size(16);
			fontS_5 = size(14);
			fontS_6 = size(12);
			fontHH_1 = centre(fontS_1);
			fontHH_3 = centre(fontS_3);
			fontHH_4 = centre(fontS_4);
			fontHH_5 = centre(fontS_5);
			fontHH_6 = centre(fontS_6);
			instance = new PaintUtil();
		}
		return instance;
	}

	private static int size(int sp) {
		return Math.round(sp * density);
	}

	private static int centre(int textSize) {
		Paint p = new Paint(Paint.ANTI_ALIAS_FLAG);
		p.setTextSize(textSize);
		Paint.FontMetrics fm = p.getFontMetrics();
		return Math.round(-(fm.ascent + fm.descent) / 2);
	}
}
