/*
 * Streams an InputStream into a temporary "<abspath>.hdd" file, creating parent directories and
 * replacing any old temp file first. It broadcasts "b_send_song_down" progress with the id after
 * each flushed chunk, then renames the temp file to abspath when the length matches. Clearing
 * isContinue from another caller stops the copy at its next read.
 */
package com.lantatix.musicB;

import android.content.Context;
import android.content.Intent;

import hz.dodo.Logger;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class FileUtil extends hz.dodo.FileUtil {

	boolean isContinue=true;
	int complete,size;

	// Returns 0 when written, 1 on failure, 2 when cancelled
	public int write(InputStream filefis, int size, String abspath, int id,Context context) throws IOException {
		FileOutputStream fos = null;
		Intent intent=new Intent("b_send_song_down");
		this.size=size;
		this.complete=0;
		Logger.i("写文件路径:"+abspath);
		File dirfile = new File(abspath.substring(0,
				abspath.lastIndexOf("/")));
		if (!dirfile.exists()) {
			dirfile.mkdirs();
		}
		// Writing to a separate temp file leaves abspath unchanged until the whole stream has
		// arrived.
		File filetmp = new File(abspath+".hdd");
		if (filetmp.exists()) {
			filetmp.delete();
		}
		try {
			if (filetmp.createNewFile()) {
				fos = new FileOutputStream(filetmp, true);
				int reading = 0;
				int writed = 0;
				ByteArrayOutputStream babuf = new ByteArrayOutputStream();
				byte[] buf = new byte[5 << 10];
				while ((reading = filefis.read(buf)) != -1) {
					// Cancellation returns before writing the pending buffer; finally closes fos.
					if (!isContinue) {
						return 2;
					}
					babuf.write(buf, 0, reading);
					writed+=reading;
					complete+=reading;
					// Data is flushed once at least 64 KiB is buffered; with 5 KiB reads that
					// happens every 13 reads (66560 bytes).
					if (writed >= 64<< 10) {
						fos.write(babuf.toByteArray());
						babuf.reset();
						writed=0;
						if(size>0&&isContinue){
							intent.putExtra("_id", id);
							// The progress fraction is complete/size, e.g. 1048576 of 4194304
							// bytes gives 0.25; it is not sent when size is 0 or less.
							intent.putExtra("progress", (float)complete/size);
							context.sendBroadcast(intent);
						}
					}
				}
				fos.write(babuf.toByteArray());
				// A negative size skips the length check; on a mismatch or a failed rename, the
				// temp file stays and 1 is returned.
				if (size < 0 || size == filetmp.length()) {
					File file = new File(abspath);
					if (file.exists()) {
						file.delete();
					}
					if(filetmp.renameTo(file)){
						intent.putExtra("_id", id);
						intent.putExtra("progress", (float)1);
						context.sendBroadcast(intent);
						return 0;
					}
				}
			}
		} finally {
			if (fos != null) {
				fos.flush();
				fos.close();
			}
		}
		return 1;
	}
}
