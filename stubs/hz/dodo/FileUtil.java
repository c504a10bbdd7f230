/* Stand-in for the hz.dodo framework's FileUtil (not served by any registry): plain java.io file
 * helpers and the app's private files in getFilesDir(). */
package hz.dodo;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

public class FileUtil {

	public FileUtil() {
	}

	// The file or folder at path, or null when there is none.
	public static File isExists(String path) {
		try {
			if (path == null || path.length() == 0)
				return null;
			File f = new File(path);
			return f.exists() ? f : null;
		} catch (Throwable e) {
			return null;
		}
	}

	// Deletes a file, or a folder with all it holds.
	public static boolean delete(File f) {
		try {
			if (f == null || !f.exists())
				return false;
			if (f.isDirectory()) {
				File[] fs = f.listFiles();
				if (fs != null)
					for (File c : fs)
						delete(c);
			}
			return f.delete();
		} catch (Throwable e) {
			Logger.e("FileUtil delete() " + e);
			return false;
		}
	}

	public static boolean deletePrivate(Context context, String name) {
		try {
			return new File(context.getFilesDir(), name).delete();
		} catch (Throwable e) {
			Logger.e("FileUtil deletePrivate() " + e);
			return false;
		}
	}

	// The text of a private file, or null when it is missing.
	public String readPrivate(Context context, String name) {
		try {
			File f = new File(context.getFilesDir(), name);
			if (!f.isFile())
				return null;
			try (InputStream in = new FileInputStream(f)) {
				return new String(in.readAllBytes(), StandardCharsets.UTF_8);
			}
		} catch (Throwable e) {
			Logger.e("FileUtil readPrivate() " + e);
			return null;
		}
	}

	public boolean writePrivate(Context context, String name, String content) {
		try {
			File dir = context.getFilesDir();
			if (!dir.exists())
				dir.mkdirs();
			OutputStream out = new FileOutputStream(new File(dir, name));
			try {
				if (content != null)
					out.write(content.getBytes(StandardCharsets.UTF_8));
			} finally {
				out.close();
			}
			return true;
		} catch (Throwable e) {
			Logger.e("FileUtil writePrivate() " + e);
			return false;
		}
	}

	// Moves the folder src to dst, merging into dst when it exists: rename where it can, else
	// copy and delete.
	public boolean moveDirectory(String src, String dst) {
		try {
			File s = new File(src);
			File d = new File(dst);
			if (!s.exists())
				return false;
			return move(s, d);
		} catch (Throwable e) {
			Logger.e("FileUtil moveDirectory() " + e);
			return false;
		}
	}

	private boolean move(File s, File d) throws Exception {
		if (!d.exists() && s.renameTo(d))
			return true;
		if (s.isDirectory()) {
			if (!d.exists() && !d.mkdirs())
				return false;
			boolean ok = true;
			File[] fs = s.listFiles();
			if (fs != null)
				for (File c : fs)
					ok &= move(c, new File(d, c.getName()));
			return s.delete() && ok;
		}
		InputStream in = new FileInputStream(s);
		try {
			if (write(in, (int) s.length(), d.getPath()) != 0)
				return false;
		} finally {
			in.close();
		}
		return s.delete();
	}

	// Writes the stream to path, creating the parent folders; 0 on success, -1 on failure.
	public int write(InputStream is, int size, String path) {
		try {
			if (is == null || path == null)
				return -1;
			File f = new File(path);
			File p = f.getParentFile();
			if (p != null && !p.exists())
				p.mkdirs();
			try (OutputStream out = new FileOutputStream(f)) {
				is.transferTo(out);
			}
			return 0;
		} catch (Throwable e) {
			Logger.e("FileUtil write() " + e);
			return -1;
		}
	}
}
