/* Stand-in for the hz.dodo framework's RC_GET (not served by any registry): an HTTP GET on its
 * own thread; the answer goes to the callback on that thread. */
package hz.dodo;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class RC_GET {

	public interface NetGetCallBack {
		void recGetRes(InputStream is, int size, String tag1, String tag2);

		void recGetErr(String code, String tag1, String tag2);
	}

	public RC_GET(final NetGetCallBack cb, final String url, final String tag1, final String tag2) {
		if (url == null || url.length() == 0)
			return;
		new Thread(new Runnable() {
			@Override
			public void run() {
				get(cb, url, tag1, tag2);
			}
		}, "RC_GET").start();
	}

	private static void get(NetGetCallBack cb, String url, String tag1, String tag2) {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(15000);
			int code = conn.getResponseCode();
			if (code == HttpURLConnection.HTTP_OK) {
				InputStream is = conn.getInputStream();
				try {
					if (cb != null)
						cb.recGetRes(is, conn.getContentLength(), tag1, tag2);
				} finally {
					is.close();
				}
			} else if (cb != null) {
				cb.recGetErr(String.valueOf(code), tag1, tag2);
			}
		} catch (Throwable e) {
			Logger.e("RC_GET get() url=" + url + " " + e);
			if (cb != null) {
				try {
					cb.recGetErr(e.toString(), tag1, tag2);
				} catch (Throwable e1) {
				}
			}
		} finally {
			if (conn != null)
				conn.disconnect();
		}
	}
}
