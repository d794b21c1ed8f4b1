/*
 * Robolectric tests of the game screen, plus static helpers that other tests reuse. start runs the
 * splash, clears GameConfig.keyList, builds the game for a mode and level, and waits until the
 * board's key list exists. board and map then replace that board with a hand-drawn layout in
 * GameConfig's static map and array and rebuild the sprites. touch finds a cell's sprite through
 * spriteMap and sends it a down event. Because game and GameConfig are static, each test ends with
 * stop.
 */
package com.pridevia.link.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Point;
import android.media.SoundPool;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import com.pridevia.link.AppStart;
import com.pridevia.link.R;
import com.pridevia.link.utils.Common;
import com.pridevia.link.utils.GameConfig;
import com.pridevia.link.utils.GameMathematics;
import com.pridevia.link.utils.GameMathematicsTest;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class PlayGameTest {
	private static PlayGameActivity game;

	/** The splash's loading behind the package check, then the game as the level grid starts it. */
	public static PlayGameActivity start(int model, int level) throws Exception {
		// Exits any game left from an earlier start, since only one is tracked in the static
		// field.
		stop();
		AppStart.splash();
		// Cleared so that the wait below passes only once the new game has filled it.
		GameConfig.keyList = null;
		Intent i = new Intent(RuntimeEnvironment.getApplication(), PlayGameActivity.class);
		i.putExtra("model", model);
		i.putExtra("level", level);
		game = Robolectric.buildActivity(PlayGameActivity.class, i).setup().get();
		AppStart.waitFor(() -> GameConfig.keyList != null);
		return game;
	}

	@After
	public void after() {
		stop();
		// Resets the endless time to 40 after the timeout test lowers it to 1.
		Common.endless_time = 40;
	}

	public static void stop() {
		if (game != null)
			game.exitGame();
		game = null;
	}

	/** '.' empty, '#' stone, '1'-'4' item tiles, 'a'-'x' tiles 5-28; missing rows and cells are empty. */
	public static int value(char c) {
		// For example, 'c' gives 7, '3' gives 3 and '#' gives -1.
		return c == '.' ? 0 : c == '#' ? -1 : c <= '4' ? c - '0' : c - 'a' + 5;
	}

	public static void map(String... rows) {
		// The 10 by 10 map keeps a ring of empty cells around the 8 by 8 playing area, and array
		// holds the same cells row by row, so map[i][j] is array[(i-1)*8+j-1]; row 2, column 3 is
		// index 10.
		GameConfig.map = new int[10][10];
		GameConfig.array = new int[64];
		for (int i = 1; i < 9; i++)
			for (int j = 1; j < 9; j++) {
				boolean in = i <= rows.length && j <= rows[i - 1].length();
				GameConfig.map[i][j] = GameConfig.array[(i - 1) * 8 + j - 1] = value(in ? rows[i - 1].charAt(j - 1) : '.');
			}
	}

	/** Lays a board and builds its sprites as startGame does. */
	public static void board(PlayGameActivity g, String... rows) {
		map(rows);
		// pokerNumber counts only positive cells, the tiles left, leaving out stones and empty
		// cells.
		g.pokerNumber = 0;
		for (int v : GameConfig.array)
			g.pokerNumber += v > 0 ? 1 : 0;
		// Both layouts are cleared before createPic so that the previous board's views do not
		// remain.
		g.mylayout.removeAllViews();
		g.mylayout1.removeAllViews();
		g.createPic();
	}

	public static void touch(int i, int j) {
		// The key is row then column as digits, as SpriteView.getKey builds it; the point found
		// indexes minSprite.
		Point s = GameConfig.spriteMap.get("" + i + j);
		GameConfig.minSprite[s.x][s.y].dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
	}

	/** A private field, read (v == null) or written. */
	public static Object field(Object o, String name, Object v) {
		try {
			Field f = o.getClass().getDeclaredField(name);
			f.setAccessible(true);
			// A null v means read only, so this helper cannot set a field to null.
			if (v != null)
				f.set(o, v);
			return f.get(o);
		} catch (ReflectiveOperationException e) {
			// Reflection failures become assertion errors, so the test fails and shows the cause.
			throw new AssertionError(e);
		}
	}

	public static Object get(Object o, String name) {
		return field(o, name, null);
	}

	private static void click(int id) {
		game.findViewById(id).performClick();
	}

	private static SharedPreferences prefs() {
		return RuntimeEnvironment.getApplication().getSharedPreferences("gameInfo", Context.MODE_PRIVATE);
	}

	private static void assertItems(String shown, boolean enabled) {
		// All three item counters must show the same text, and all three buttons must share one
		// enabled state.
		for (String n : new String[] { "resetNumber", "bombNumber", "searchNumber" })
			assertEquals(shown, get(get(game, n), "text"));
		for (int id : new int[] { R.id.reset, R.id.bomb, R.id.find })
			assertEquals(enabled, game.findViewById(id).isEnabled());
	}

	@Test
	public void aLevelStartsInEachMode() throws Exception {
		int[][] starts = { { 1, 1 }, { 2, 12 }, { 3, 45 } };
		for (int[] s : starts) {
			PlayGameActivity g = start(s[0], s[1]);
			// A started board has at least 56 tiles, each with one key entry and one sprite entry.
			assertTrue(g.pokerNumber >= 56);
			assertEquals(g.pokerNumber, GameConfig.keyList.size());
			assertEquals(g.pokerNumber, GameConfig.spriteMap.size());
			assertEquals(g.changeToLevelNumber(s[1]), get(get(g, "levelNumberView"), "text"));
			assertItems("1", true);
			Object bar = get(g, "timepb");
			AppStart.waitFor(() -> (Integer) get(bar, "progress") > 0);
		}
	}

	@Test
	public void touchedTilesVanishWhenJoinedOrMoveTheSelection() throws Exception {
		PlayGameActivity g = start(2, 1);
		// The c/d square is ringed by stones so it cannot be joined, while the a and e pairs on
		// the edges can.
		board(g, "a.a", "", "...##", "..#cd#", "..#dc#", "...##", "", "e......e");
		field(g, "pause", true);// the timer stands still so the bonus shows exactly
		field(g, "timeNumber", 50);
		// Touching the equal tiles at (4,4) and (5,5) only moves the selection, since no path
		// joins them.
		touch(4, 4);
		touch(5, 5);// same tile, but walled in
		assertEquals(new Point(5, 5), g.oldPoint);
		touch(1, 1);
		assertEquals(new Point(1, 1), g.oldPoint);
		touch(1, 3);
		assertEquals(0, GameConfig.map[1][1] + GameConfig.map[1][3]);
		assertEquals(10, g.score);
		// A match subtracts addtime times ten from timeNumber; if addtime were 2, 50 would become
		// 30.
		assertEquals(50 - Common.addtime * 10, get(g, "timeNumber"));
		touch(8, 1);
		touch(8, 8);
		assertEquals(20, g.score);
		assertEquals(1, get(g, "totalClick"));// the second match came within 3 s
		// c d / d c between the stones could not be joined: reshuffled until a pair can
		assertTrue(new GameMathematics(g, g.mylayout2).checkLink(false));
		GameMathematicsTest.assertConsistent();
	}

	@Test
	public void matchedItemTilesGiveItemsOrEffects() throws Exception {
		PlayGameActivity g = start(1, 16);
		// Row 1 holds pairs of item tiles 1, 2 and 3; after all three pairs are matched, every
		// item counter reads 2.
		board(g, "112233", "", "", "", "", "", "", "aabb");
		for (int j = 1; j <= 6; j++)
			touch(1, j);
		assertItems("2", true);
		// 4 draws an item or an effect at random: play it until every effect has shown
		boolean added = false, dark = false, mirrored = false;
		View frame = (View) get(g, "frameLayout");
		// Runs up to 100 rounds and stops once all three outcomes have appeared: new tiles added,
		// the frame overlay shown, or tile a moved to the corner at (8,8).
		for (int k = 0; k < 100 && !(added && dark && mirrored); k++) {
			board(g, "44", "", "", "", "", "", "", "aabb");
			// The overlay is hidden before each round so that a visible one can only come from
			// this match.
			frame.setVisibility(View.GONE);
			touch(1, 1);
			touch(1, 2);
			added |= GameConfig.keyList.size() > 4;
			dark |= frame.getVisibility() == View.VISIBLE;
			mirrored |= GameConfig.map[8][8] == value('a');
		}
		assertTrue(added && dark && mirrored);
	}

	@Test
	public void itemButtonsUseTheirItems() throws Exception {
		PlayGameActivity g = start(1, 1);
		board(g, "a.....a", "b......b", "c......c");
		// find draws a hint line, which is gone after one idled second.
		click(R.id.find);
		assertTrue(g.mylayout2.getChildCount() > 0);// the hint line
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals(0, g.mylayout2.getChildCount());
		// (1,1) is selected before the bomb so the test can check that the bomb leaves the
		// selection in place.
		touch(1, 1);
		click(R.id.bomb);
		// a pair went, not the selected tile
		assertEquals(value('a'), GameConfig.map[1][1]);
		assertEquals(new Point(1, 1), g.oldPoint);
		assertEquals(0, GameConfig.map[2][1] + GameConfig.map[2][8]);
		assertEquals(10, g.score);
		// Once find, bomb and reset have each spent their single item, every counter reads 0 and
		// every button is disabled.
		click(R.id.reset);
		assertItems("0", false);
		// A disabled bomb click changes nothing, so the four a and c tiles remain.
		click(R.id.bomb);
		assertEquals(4, GameConfig.spriteMap.size());
		GameMathematicsTest.assertConsistent();
	}

	@Test
	public void timeOutLosesAndEndlessKeepsTheBestScore() throws Exception {
		// One second of endless time makes the timeout come within the wait; after() restores the
		// value.
		Common.endless_time = 1;
		PlayGameActivity g = start(3, 1);
		g.score = 30;
		AppStart.waitFor(() -> ShadowDialog.getLatestDialog() != null);
		Dialog d = ShadowDialog.getLatestDialog();
		assertEquals(View.VISIBLE, d.findViewById(R.id.subscore).getVisibility());
		assertEquals(View.GONE, d.findViewById(R.id.nextbtn_dialog).getVisibility());
		assertEquals(30, prefs().getInt("top_score", 0));
		// the warning in the last 5 s
		assertTrue(shadowOf((SoundPool) get(Common.soundPlay, "soundPool")).wasResourcePlayed(R.raw.timeout));
	}

	@Test
	public void clearingTheBoardWinsAndSavesProgress() throws Exception {
		for (int model = 1; model <= 3; model++) {
			// Ratings are cleared so that level 1's saved string is exactly a 2 followed by 29
			// zeros.
			Arrays.fill(Common.classRatings, 0);
			Arrays.fill(Common.timeRatings, 0);
			PlayGameActivity g = start(model, 1);
			// A single pair on row 1; joining it clears the board and shows the result dialog.
			board(g, "a......a");
			touch(1, 1);
			touch(1, 8);
			Dialog d = ShadowDialog.getLatestDialog();
			assertTrue(d.isShowing());
			SharedPreferences p = prefs();
			String ratings = "2" + "0".repeat(29);// 2 stars for level 1
			if (model == 1) {
				assertEquals(1, p.getInt("class_leveled", 0));
				assertEquals(ratings, p.getString("class_ratings", ""));
				assertEquals(View.GONE, d.findViewById(R.id.stariv3).getVisibility());
				d.findViewById(R.id.nextbtn_dialog).performClick();
				assertEquals(2, g.levelNumber);
				assertEquals(g.pokerNumber, GameConfig.spriteMap.size());
			} else if (model == 2) {
				assertEquals(1, p.getInt("time_leveled", 0));
				assertEquals(ratings, p.getString("time_ratings", ""));
				d.findViewById(R.id.restartbtn_dialog).performClick();
				assertEquals(1, g.levelNumber);
				assertEquals(0, g.score);
				assertEquals(g.pokerNumber, GameConfig.spriteMap.size());
			} else {
				assertEquals(1, p.getInt("top_endless", 0));
				assertTrue(g.score > 10);// the time left is worth points
				assertEquals(g.score, p.getInt("top_score", 0));
				d.findViewById(R.id.backbtn_dialog).performClick();
				assertTrue(g.isFinishing());
			}
			assertFalse(d.isShowing());
		}
	}

	@Test
	public void pauseMenu() throws Exception {
		PlayGameActivity g = start(1, 1);
		View menu = g.findViewById(R.id.game_menu);
		click(R.id.pause);
		assertEquals(View.VISIBLE, menu.getVisibility());
		click(R.id.gamestart);
		assertEquals(View.GONE, menu.getVisibility());
		assertFalse((Boolean) get(g, "pause"));
		g.onKeyDown(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
		assertTrue((Boolean) get(g, "pause"));
		click(R.id.play_musicbtn);
		click(R.id.play_soundbtn);
		assertFalse(prefs().getBoolean("music", true) || Common.music);
		assertFalse(prefs().getBoolean("sound", true) || Common.sound);
		assertEquals(View.VISIBLE, g.findViewById(R.id.closemusic).getVisibility());
		assertEquals(View.VISIBLE, g.findViewById(R.id.closesound).getVisibility());
		click(R.id.play_aboutbtn);
		assertEquals(HelpActivity.class.getName(), shadowOf(g).getNextStartedActivity().getComponent().getClassName());
		g.score = 40;
		// A tile is selected before restarting, so the later check shows that restart drops the
		// selection.
		Point p = GameConfig.keyList.get(0);
		touch(p.x, p.y);
		click(R.id.play_restartbtn);
		assertEquals(View.GONE, menu.getVisibility());
		assertEquals(0, g.score);
		assertEquals(new Point(), g.oldPoint);// no selection carried onto the new board
		// Back during play shows the pause menu instead of leaving.
		g.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals(View.VISIBLE, menu.getVisibility());
		click(R.id.play_backbtn);
		assertTrue(g.isFinishing());
	}
}
