/* Stand-in for the hz.dodo framework's PkgMng (not served by any registry): reads a manifest
 * <meta-data> value. */
package hz.dodo;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

public class PkgMng {

	// The <meta-data> value named key of package pkg, or null.
	public static String getApplicationMetaData(Context context, String pkg, String key) {
		try {
			ApplicationInfo ai = context.getPackageManager().getApplicationInfo(pkg, PackageManager.GET_META_DATA);
			if (ai.metaData != null) {
				Object v = ai.metaData.get(key);
				if (v != null)
					return String.valueOf(v);
			}
		} catch (Throwable e) {
			Logger.e("PkgMng getApplicationMetaData() " + e);
		}
		return null;
	}
}
