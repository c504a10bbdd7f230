/* Stand-in for the hz.dodo framework's TstUtil (not served by any registry): shows a Toast from
 * any thread. */
package hz.dodo;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

public class TstUtil {
	private final Context context;
	private final int duration;
	private final Handler handler = new Handler(Looper.getMainLooper());

	// type 0 shows a short toast, any other a long one.
	public TstUtil(Activity at, int type) {
		context = at;
		duration = type == 0 ? Toast.LENGTH_SHORT : Toast.LENGTH_LONG;
	}

	public void showTst(final String text) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				try {
					Toast.makeText(context, text, duration).show();
				} catch (Throwable e) {
					Logger.e("TstUtil showTst() " + e);
				}
			}
		});
	}
}
