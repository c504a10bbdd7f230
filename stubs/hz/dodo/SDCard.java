/* Stand-in for the hz.dodo framework's SDCard (not served by any registry): the storage root
 * and the mounted volumes, from Environment and StorageManager. */
package hz.dodo;

import android.content.Context;
import android.os.Environment;
import android.os.storage.StorageManager;
import android.os.storage.StorageVolume;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class SDCard {

	// The app's storage root, without a trailing '/'.
	public static String getSDCardRootPath(Context context) {
		try {
			return trim(Environment.getExternalStorageDirectory().getPath());
		} catch (Throwable e) {
			Logger.e("SDCard getSDCardRootPath() " + e);
			return "/sdcard";
		}
	}

	// The roots of the mounted volumes, the storage root first.
	public static List<String> getMemoryPaths(Context context) {
		List<String> paths = new ArrayList<String>();
		paths.add(getSDCardRootPath(context));
		try {
			StorageManager sm = (StorageManager) context.getSystemService(Context.STORAGE_SERVICE);
			if (sm != null) {
				for (StorageVolume v : sm.getStorageVolumes()) {
					File dir = v.getDirectory();
					if (dir != null && Environment.MEDIA_MOUNTED.equals(v.getState())) {
						String p = trim(dir.getPath());
						if (!paths.contains(p))
							paths.add(p);
					}
				}
			}
		} catch (Throwable e) {
			Logger.e("SDCard getMemoryPaths() " + e);
		}
		return paths;
	}

	public static boolean checkSdcard() {
		try {
			return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
		} catch (Throwable e) {
			return false;
		}
	}

	private static String trim(String p) {
		while (p.length() > 1 && p.endsWith("/"))
			p = p.substring(0, p.length() - 1);
		return p;
	}
}
