package com.lantatix.musicB;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.lantatix.musicB.data.DataMng;
import com.lantatix.musicB.data.MusicList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * The start: launches MusicPlayerAt under Robolectric with the host's part (Host), prints what
 * Home lists and saves a picture of the window to target/start.png. Run it with
 * {@code mvn -q test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false}.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
	/**
	 * Asserts nothing. Native graphics mode lets draw paint real pixels, and target must exist for
	 * the write.
	 */
	@Test
	public void start() throws Exception {
		Host host = new Host().prepare();
		MusicPlayerAt at = host.launch();
		DataMng dm = DataMng.getInstance(at);
		System.out.println("Home lists " + dm.musicTotalList.size() + " folders:");
		for (MusicList ml : dm.musicTotalList)
			System.out.println("  " + ml.path.substring(host.root.getPath().length()) + "  " + ml.count + " 首");
		View window = at.getWindow().getDecorView();
		// createBitmap throws if the window has not been laid out to a non-zero size.
		Bitmap bm = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
		window.draw(new Canvas(bm));
		try (FileOutputStream out = new FileOutputStream("target/start.png")) {
			bm.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Window picture: target/start.png");
		host.finish();
	}
}
