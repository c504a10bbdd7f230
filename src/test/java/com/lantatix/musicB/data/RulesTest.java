/*
 * Plain JUnit tests, with no Robolectric, of the rules other jobs depend on: LrcSongInfor turning
 * a timed lyric file into parallel time and text arrays, and Utils.checkNameChese accepting only
 * Chinese characters, letters and digits.
 */
package com.lantatix.musicB.data;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/** The parsing and naming rules the jobs rest on. */
public class RulesTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void lyricFileGivesItsLinesAndTimesSortedByTime() throws Exception {
		File f = tmp.newFile("歌.drc");
		// Lines out of order, and one text under two times.
		Files.write(f.toPath(), "[ti:歌]\n[00:05.50]第二句\n[00:01.00][01:02.00]第一句\n"
				.getBytes(StandardCharsets.UTF_8));
		LrcSongInfor lsf = new LrcSongInfor();
		// onCreate takes a file path and parses it in one step.
		lsf.onCreate(f.getPath());
		// Whole seconds, sorted ascending: 00:01.00 gives 1, 00:05.50 gives 5 with the fraction
		// dropped, and 01:02.00 gives 62.
		assertArrayEquals(new int[] {1, 5, 62}, lsf.getContentTime());
		// Texts follow the sorted times, so the line listed under two times appears at both 1 and
		// 62.
		assertArrayEquals(new String[] {"第一句", "第二句\n", "第一句"}, lsf.getContent());
	}

	@Test
	public void namesTakeOnlyChineseLettersAndDigits() {
		assertTrue(Utils.checkNameChese("我的歌单2"));
		assertTrue(Utils.checkNameChese("Rock"));
		assertFalse(Utils.checkNameChese("a/b"));
		assertFalse(Utils.checkNameChese("歌单!"));
		// An empty name is refused.
		assertFalse(Utils.checkNameChese(""));
	}
}
