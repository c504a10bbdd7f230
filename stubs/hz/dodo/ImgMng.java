/* Stand-in for the hz.dodo framework's ImgMng (not served by any registry): decodes drawables
 * and asset images once and keeps them. */
package hz.dodo;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

public class ImgMng {
	private static ImgMng instance;

	private final Context context;
	private final Map<Integer, Bitmap> ids = new HashMap<Integer, Bitmap>();
	private final Map<String, Bitmap> assets = new HashMap<String, Bitmap>();

	private ImgMng(Context context) {
		Context app = context.getApplicationContext();
		this.context = app != null ? app : context;
	}

	public static synchronized ImgMng getInstance(Context context) {
		if (instance == null && context != null)
			instance = new ImgMng(context);
		return instance;
	}

	public synchronized Bitmap getBmId(int id) {
		Bitmap bm = ids.get(id);
		if (bm == null || bm.isRecycled()) {
			try {
				bm = BitmapFactory.decodeResource(context.getResources(), id);
				if (bm != null)
					ids.put(id, bm);
			} catch (Throwable e) {
				Logger.e("ImgMng getBmId() id=" + id + " " + e);
			}
		}
		return bm;
	}

	public synchronized Bitmap getBmAsset(String name) {
		Bitmap bm = assets.get(name);
		if (bm == null || bm.isRecycled()) {
			try {
				InputStream in = context.getAssets().open(name);
				try {
					bm = BitmapFactory.decodeStream(in);
				} finally {
					in.close();
				}
				if (bm != null)
					assets.put(name, bm);
			} catch (Throwable e) {
				Logger.e("ImgMng getBmAsset() name=" + name + " " + e);
			}
		}
		return bm;
	}
}
