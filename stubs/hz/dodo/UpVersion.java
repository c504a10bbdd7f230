/* Stand-in for the hz.dodo framework's UpVersion (not served by any registry): asks the update
 * server (the loopback stand-in server in stubs/ by default) for the latest versionCode and
 * compares it with the app's own. When the server's is newer it tells the user itself, on the
 * manual and the silent check, with a plain 发现新版本 prompt; nothing is downloaded or installed. */
package hz.dodo;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

public class UpVersion {
	// The update server's base address; the check is GET BASE_URL + "/version?pkg=<package>".
	public static String BASE_URL = "http://127.0.0.1:8731";

	/**
	 * status: -1 the server could not be reached or the check failed, 0 the server's answer was
	 * not a version (not HTTP 200 or not a number), 2 this is the latest version, 3 a newer version
	 * exists and the prompt has been shown.
	 */
	public interface Callback {
		void upVersionStatus(int status);
	}

	private final Context context;
	private final int fw, fh;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private volatile long latest;

	public UpVersion(Activity at, int fw, int fh) {
		this.context = at;
		this.fw = fw;
		this.fh = fh;
	}

	// cb may be null (a silent check).
	public void update(final Callback cb) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				final int status = check();
				Logger.i("UpVersion update() status=" + status);
				handler.post(new Runnable() {
					@Override
					public void run() {
						try {
							if (status == 3)
								prompt();
							if (cb != null)
								cb.upVersionStatus(status);
						} catch (Throwable e) {
							Logger.e("UpVersion upVersionStatus() " + e);
						}
					}
				});
			}
		}, "UpVersion").start();
	}

	private void prompt() {
		try {
			new AlertDialog.Builder(context).setTitle("发现新版本").setMessage("发现新版本 " + latest)
					.setPositiveButton("确定", null).show();
		} catch (Exception e) {
			Logger.e("UpVersion prompt() " + e);
		}
	}

	@SuppressWarnings("deprecation")
	private int check() {
		HttpURLConnection conn = null;
		try {
			String pkg = context.getPackageName();
			long own = context.getPackageManager().getPackageInfo(pkg, 0).versionCode;
			conn = (HttpURLConnection) new URL(BASE_URL + "/version?pkg=" + URLEncoder.encode(pkg, "UTF-8")).openConnection();
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(15000);
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK)
				return 0;
			byte[] body;
			try (InputStream in = conn.getInputStream()) {
				body = in.readAllBytes();
			}
			try {
				latest = Long.parseLong(new String(body, StandardCharsets.UTF_8).trim());
			} catch (NumberFormatException e) {
				return 0;
			}
			return latest > own ? 3 : 2;
		} catch (Throwable e) {
			Logger.e("UpVersion check() " + e);
			return -1;
		} finally {
			if (conn != null)
				conn.disconnect();
		}
	}
}
