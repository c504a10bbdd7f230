/* Stand-in for the hz.dodo framework's Logger (not served by any registry): android.util.Log
 * behind a switch; usable before init and never throws. */
package hz.dodo;

import android.content.Context;
import android.util.Log;

public class Logger {
	static String tag = "musicB";
	// Before init everything is logged; after init i/d follow the switch, e always logs.
	static boolean enabled = true;

	public static void init(Context context, boolean enabled) {
		try {
			Logger.enabled = enabled;
			if (context != null)
				tag = context.getPackageName();
		} catch (Throwable e) {
		}
	}

	public static void i(String msg) {
		try {
			if (enabled)
				Log.i(tag, String.valueOf(msg));
		} catch (Throwable e) {
		}
	}

	public static void d(String msg) {
		try {
			if (enabled)
				Log.d(tag, String.valueOf(msg));
		} catch (Throwable e) {
		}
	}

	public static void e(String msg) {
		try {
			Log.e(tag, String.valueOf(msg));
		} catch (Throwable e) {
		}
	}
}
