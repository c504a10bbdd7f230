/* Stand-in for the hz.dodo framework's NetStatus (not served by any registry): whether the
 * active network is connected. */
package hz.dodo;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetStatus {

	public static boolean getNetStatus(Context context) {
		try {
			ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo ni = cm == null ? null : cm.getActiveNetworkInfo();
			return ni != null && ni.isConnected();
		} catch (Throwable e) {
			Logger.e("NetStatus getNetStatus() " + e);
			return false;
		}
	}
}
