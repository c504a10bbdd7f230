/* Stand-in for the hz.dodo framework's PostLog (not served by any registry): POSTs a feedback
 * form to the feedback server (the loopback stand-in server in stubs/ by default). */
package hz.dodo;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

public class PostLog {
	// The feedback server's base address; the form goes to BASE_URL + "/feedback".
	public static String BASE_URL = "http://127.0.0.1:8731";

	public interface Callback {
		void rscMsg(int rsc, String remark);
	}

	private final Callback cb;
	private final String pkg;
	private final Handler handler = new Handler(Looper.getMainLooper());

	public PostLog(Callback cb, Activity at) {
		this.cb = cb;
		String p = null;
		try {
			p = at.getPackageName();
		} catch (Throwable e) {
		}
		pkg = p;
	}

	// Posts the fields type, content, remark and pkg; the callback gets 0 on HTTP 200, the HTTP
	// code otherwise, -1 when the server cannot be reached.
	public void post(final int type, final String content, final String remark) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				int rsc = -1;
				HttpURLConnection conn = null;
				try {
					String body = "type=" + enc(String.valueOf(type)) + "&content=" + enc(content)
							+ "&remark=" + enc(remark) + "&pkg=" + enc(pkg);
					byte[] data = body.getBytes(StandardCharsets.UTF_8);
					conn = (HttpURLConnection) new URL(BASE_URL + "/feedback").openConnection();
					conn.setConnectTimeout(10000);
					conn.setReadTimeout(15000);
					conn.setRequestMethod("POST");
					conn.setDoOutput(true);
					conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
					conn.setFixedLengthStreamingMode(data.length);
					OutputStream out = conn.getOutputStream();
					try {
						out.write(data);
					} finally {
						out.close();
					}
					int code = conn.getResponseCode();
					rsc = code == HttpURLConnection.HTTP_OK ? 0 : code;
					if (code == HttpURLConnection.HTTP_OK) {
						InputStream in = conn.getInputStream();
						in.close();
					}
				} catch (Throwable e) {
					Logger.e("PostLog post() " + e);
				} finally {
					if (conn != null)
						conn.disconnect();
				}
				final int result = rsc;
				handler.post(new Runnable() {
					@Override
					public void run() {
						try {
							if (cb != null)
								cb.rscMsg(result, remark);
						} catch (Throwable e) {
							Logger.e("PostLog rscMsg() " + e);
						}
					}
				});
			}
		}, "PostLog").start();
	}

	private static String enc(String s) throws Exception {
		return URLEncoder.encode(s == null ? "" : s, "UTF-8");
	}
}
