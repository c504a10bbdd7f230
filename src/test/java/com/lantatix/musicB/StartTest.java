/*
 * Launches the player on a prepared Host and checks the first screen: Home as the current view,
 * the folder cards with their song counts, the sample song copied into the audition folder, a
 * visible player bar, and a guide popup that one tap dismisses. The activity is then destroyed and
 * DataMng's singleton reset by reflection, so the second launch builds its state again. The guide
 * must not appear that time. popup is shared with SongMenuTest.
 */
package com.lantatix.musicB;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;

import com.lantatix.musicB.data.DR;
import com.lantatix.musicB.data.DataMng;
import com.lantatix.musicB.data.MusicList;
import com.lantatix.musicB.view.VPopUpBox;
import com.lantatix.musicB.view.VRL;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
	Host host;

	@After
	public void tearDown() {
		host.finish();
	}

	static VPopUpBox popup(MusicPlayerAt at) {
		// Returns the first VPopUpBox among the content frame's children, or null when none is
		// showing.
		ViewGroup content = at.findViewById(android.R.id.content);
		for (int i = 0; i < content.getChildCount(); i++)
			if (content.getChildAt(i) instanceof VPopUpBox)
				return (VPopUpBox) content.getChildAt(i);
		return null;
	}

	@Test
	public void launchShowsHomeWithFoldersPlayerBarAndGuideOnce() throws Exception {
		host = new Host().prepare();
		MusicPlayerAt at = host.launch();
		// The loading dialog has closed by the time launch returns.
		assertFalse(at.dialog.isShowing());
		VRL vrl = (VRL) ((ViewGroup) at.findViewById(android.R.id.content)).getChildAt(0);
		assertEquals(vrl.V_HOME, vrl.curView);

		Map<String, Integer> counts = new HashMap<>();
		for (MusicList ml : vrl.musicTotalListTemp)
			counts.put(ml.path.substring(host.root.getPath().length()), ml.count);
		Map<String, Integer> expected = new HashMap<>();
		expected.put("/流行", 2); // the 30 s clip is left out
		expected.put("/ttpod/song", 1);
		expected.put("/Download", 2);
		// The audition folder and its count are expected on first start even though prepare does
		// not add them.
		expected.put(DR.PATH_AUDITION, 1); // the sample song copied on the first start
		assertEquals(expected, counts);
		assertTrue(new File(host.root + DR.PATH_AUDITION + "/秀才-示例歌手.mp3").isFile());

		// The player bar is VRL's last child.
		View playerBar = vrl.getChildAt(vrl.getChildCount() - 1);
		assertEquals(View.VISIBLE, playerBar.getVisibility());

		VPopUpBox guide = popup(at);
		assertNotNull(guide);
		Host.tap(guide, 10, 10);
		assertNull(popup(at));

		host.activity.pause().stop().destroy();
		// Without this reset, the next launch would reuse the old DataMng and not show that the
		// state is rebuilt.
		Host.resetStatic(DataMng.class, "instance");
		at = host.launch();
		// Gives a guide that was posted late time to appear before the check.
		Host.idle(1000);
		assertNull(popup(at));
	}
}
