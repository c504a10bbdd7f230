package com.lantatix.musicB;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import hz.dodo.ImgMng;

/**
 * Checks that every id in the hand-written R.java equals the one in the built R classes, and that
 * a drawable, a layout and an asset load through the app's context.
 */
@RunWith(RobolectricTestRunner.class)
public class ResourcesTest {
	@Test
	public void builtRHasTheHandKeptIds() throws Exception {
		String kept = new String(Files.readAllBytes(Paths.get("src/main/java/com/lantatix/musicB/R.java")),
				StandardCharsets.UTF_8);
		// Each "class X {…}" block, up to its first closing brace, gives a class name and a body;
		// each "int name = number;" in the body must equal the int field of that name in the
		// compiled R$X, read by reflection.
		Matcher type = Pattern.compile("class (\\w+) \\{([^}]*)\\}").matcher(kept);
		int n = 0;
		while (type.find()) {
			Matcher id = Pattern.compile("int (\\w+) = (\\d+);").matcher(type.group(2));
			while (id.find()) {
				Class<?> c = Class.forName("com.lantatix.musicB.R$" + type.group(1));
				assertEquals(type.group(1) + "." + id.group(1), Integer.parseInt(id.group(2)),
						c.getField(id.group(1)).getInt(null));
				n++;
			}
		}
		// More than 100 matches guards against the patterns silently matching nothing.
		assertTrue(n > 100);
	}

	@Test
	public void drawableLayoutAndAssetResolve() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		assertNotNull(ImgMng.getInstance(app).getBmId(R.drawable.p_play_n));
		View v = View.inflate(app, R.layout.ctrl_window, null);
		// ctrl_window's background starts INVISIBLE, and the asset's text must begin with "#".
		assertEquals(View.INVISIBLE, v.findViewById(R.id.background).getVisibility());
		try (InputStream in = app.getAssets().open("function_info.txt")) {
			assertTrue(new String(in.readAllBytes(), StandardCharsets.UTF_8).startsWith("#"));
		}
	}
}
