/* Stand-in for Android's MediaStore provider (authority "media"), which Robolectric lacks: the
 * audio rows of content://media/<volume>/audio/media[/<id>] in one in-memory SQLite table.
 * Register it with Robolectric.setupContentProvider(MediaStoreProvider.class, "media").
 * A row inserted with only _data (and duration), as DataMng's scan does, gets the other columns
 * from its file as the phone's scanner would: name, title, folder as album, "<unknown>" artist,
 * size, mime type and dates. "internal" is its own volume; every other volume name is external. */
package host;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

public class MediaStoreProvider extends ContentProvider {
	static final String TABLE = "audio";
	SQLiteOpenHelper helper;

	@Override
	public boolean onCreate() {
		helper = new SQLiteOpenHelper(getContext(), null, null, 1) {
			@Override
			public void onCreate(SQLiteDatabase db) {
				db.execSQL("CREATE TABLE " + TABLE + " (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
						+ " volume_name TEXT, _data TEXT, _display_name TEXT, title TEXT,"
						+ " artist TEXT, artist_id INTEGER, album TEXT, album_id INTEGER,"
						+ " duration INTEGER, _size INTEGER, mime_type TEXT,"
						+ " date_added INTEGER, date_modified INTEGER, is_music INTEGER,"
						+ " is_ringtone INTEGER, is_notification INTEGER, is_alarm INTEGER)");
			}
			@Override
			public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			}
		};
		return true;
	}

	// Path segments <volume>/audio/media[/<id>]; anything else is not served.
	private static List<String> check(Uri uri) {
		List<String> seg = uri.getPathSegments();
		if ((seg.size() != 3 && seg.size() != 4) || !"audio".equals(seg.get(1)) || !"media".equals(seg.get(2))) {
			throw new IllegalArgumentException("Unknown URI " + uri);
		}
		return seg;
	}

	private static String volume(List<String> seg) {
		return "internal".equals(seg.get(0)) ? "internal" : "external";
	}

	// The volume (and the row id) joined to the caller's selection; args follow in that order.
	private static String where(List<String> seg, String selection, String[] args, List<String> out) {
		out.add(volume(seg));
		String w = "volume_name=?";
		if (seg.size() == 4) {
			out.add(String.valueOf(Long.parseLong(seg.get(3))));
			w += " AND _id=?";
		}
		if (selection != null && selection.length() > 0) {
			w += " AND (" + selection + ")";
			if (args != null) {
				out.addAll(Arrays.asList(args));
			}
		}
		return w;
	}

	private Uri collection(List<String> seg) {
		return Uri.parse("content://media/" + seg.get(0) + "/audio/media");
	}

	private void changed(List<String> seg) {
		getContext().getContentResolver().notifyChange(collection(seg), null);
		if (!"internal".equals(seg.get(0)) && !"external".equals(seg.get(0))) {
			getContext().getContentResolver().notifyChange(Uri.parse("content://media/external/audio/media"), null);
		}
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		List<String> seg = check(uri);
		List<String> args = new ArrayList<String>();
		String w = where(seg, selection, selectionArgs, args);
		Cursor c = helper.getReadableDatabase().query(TABLE, projection, w, args.toArray(new String[0]), null, null, sortOrder);
		c.setNotificationUri(getContext().getContentResolver(), collection(seg));
		return c;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		List<String> seg = check(uri);
		ContentValues v = values == null ? new ContentValues() : new ContentValues(values);
		v.put("volume_name", volume(seg));
		String data = v.getAsString("_data");
		long now = System.currentTimeMillis() / 1000;
		if (data != null) {
			File f = new File(data);
			String name = f.getName();
			int dot = name.lastIndexOf('.');
			String ext = dot < 0 ? "" : name.substring(dot + 1).toLowerCase(Locale.ROOT);
			File dir = f.getParentFile();
			String album = dir == null ? "<unknown>" : dir.getName();
			// Title and artist come only from the file name and a fixed "<unknown>". The platform
			// scanner reads them from the file's own tags instead.
			def(v, "_display_name", name);
			def(v, "title", dot < 0 ? name : name.substring(0, dot));
			def(v, "artist", "<unknown>");
			def(v, "album", album);
			if (!v.containsKey("album_id")) {
				v.put("album_id", album.hashCode() & 0x7fffffff);
			}
			if (!v.containsKey("_size")) {
				v.put("_size", f.length());
			}
			if (!v.containsKey("date_modified")) {
				v.put("date_modified", f.exists() ? f.lastModified() / 1000 : now);
			}
			def(v, "mime_type", mime(ext));
		}
		if (!v.containsKey("date_added")) {
			v.put("date_added", now);
		}
		// Every row counts as music unless the caller says otherwise. The platform scanner instead
		// sets is_music and the ringtone, notification and alarm flags from the folder that holds
		// the file.
		if (!v.containsKey("is_music")) {
			v.put("is_music", 1);
		}
		long id = helper.getWritableDatabase().insert(TABLE, null, v);
		if (id < 0) {
			return null;
		}
		changed(seg);
		return ContentUris.withAppendedId(collection(seg), id);
	}

	private static void def(ContentValues v, String key, String value) {
		if (v.getAsString(key) == null) {
			v.put(key, value);
		}
	}

	private static String mime(String ext) {
		switch (ext) {
			case "mp3": return "audio/mpeg";
			case "m4a": case "m4r": return "audio/mp4";
			case "aac": return "audio/aac";
			case "ogg": return "audio/ogg";
			case "wav": return "audio/x-wav";
			case "mid": return "audio/midi";
			case "amr": return "audio/amr";
			case "ape": return "audio/x-ape";
			case "flac": return "audio/flac";
			default: return "audio/*";
		}
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		List<String> seg = check(uri);
		List<String> args = new ArrayList<String>();
		String w = where(seg, selection, selectionArgs, args);
		ContentValues v = new ContentValues(values);
		// A moved or renamed file gets the name and title of its new path.
		String data = v.getAsString("_data");
		if (data != null && !v.containsKey("_display_name")) {
			String name = new File(data).getName();
			v.put("_display_name", name);
			if (!v.containsKey("title")) {
				v.put("title", name.lastIndexOf('.') < 0 ? name : name.substring(0, name.lastIndexOf('.')));
			}
		}
		int n = helper.getWritableDatabase().update(TABLE, v, w, args.toArray(new String[0]));
		if (n > 0) {
			changed(seg);
		}
		return n;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		List<String> seg = check(uri);
		List<String> args = new ArrayList<String>();
		String w = where(seg, selection, selectionArgs, args);
		// Only the table row goes; the audio file on disk stays. The platform provider also
		// deletes the file behind a deleted media row.
		int n = helper.getWritableDatabase().delete(TABLE, w, args.toArray(new String[0]));
		if (n > 0) {
			changed(seg);
		}
		return n;
	}

	// RingtoneManager.setActualDefaultRingtoneUri keeps a row's URI only when its type is audio.
	@Override
	public String getType(Uri uri) {
		List<String> seg = uri.getPathSegments();
		if (seg.size() < 3 || seg.size() > 4 || !"audio".equals(seg.get(1)) || !"media".equals(seg.get(2))) {
			return null;
		}
		if (seg.size() == 3) {
			return "vnd.android.cursor.dir/audio";
		}
		Cursor c = query(uri, new String[] { "mime_type" }, null, null, null);
		try {
			return c.moveToFirst() ? c.getString(0) : null;
		} finally {
			c.close();
		}
	}
}
