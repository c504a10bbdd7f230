/* Stand-in for the hz.dodo framework's StrUtil (not served by any registry): text wrapping by
 * measured width and a day-granular date string. */
package hz.dodo;

import android.graphics.Paint;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class StrUtil {

	// Wraps text into lines no wider than maxW px (a line holds at least one character).
	public static String[] getDesArray(String text, int maxW, Paint paint) {
		if (text == null)
			return new String[0];
		List<String> lines = new ArrayList<String>();
		try {
			for (String part : text.split("\n", -1)) {
				int start = 0;
				while (start < part.length()) {
					int end = start + 1;
					while (end < part.length()
							&& (maxW <= 0 || paint.measureText(part, start, end + 1) <= maxW))
						end++;
					lines.add(part.substring(start, end));
					start = end;
				}
				if (part.length() == 0)
					lines.add("");
			}
		} catch (Throwable e) {
			Logger.e("StrUtil getDesArray() " + e);
			lines.clear();
			lines.add(text);
		}
		return lines.toArray(new String[0]);
	}

	// yyyy-MM-dd
	public static String formatTime1(long time) {
		return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date(time));
	}
}
