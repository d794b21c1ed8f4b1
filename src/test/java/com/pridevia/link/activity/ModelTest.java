/*
 * Robolectric tests of the mode and level selection screen. Setup saves four passed classic levels
 * with known ratings and the endless records, runs the splash so Common loads them, and builds the
 * screen with setup(). The tests pick modes from the gallery, inspect and swipe the level grid
 * pages, and check the intents that start games. They also apply online parameters to Common's
 * timing settings and restore them afterwards, because those settings are static and shared
 * between tests.
 */
package com.pridevia.link.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;


import com.mobclick.android.MobclickAgent;
import com.pridevia.link.AppStart;
import com.pridevia.link.R;
import com.pridevia.link.utils.Common;
import com.pridevia.link.utils.MusicService;
import com.pridevia.link.view.ScrollLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ModelTest {
	private Application app;
	private ModelActivity model;

	@Before
	public void start() throws Exception {
		app = RuntimeEnvironment.getApplication();
		// Ratings 3, 2, 1, 2 for levels 1 to 4 with class_leveled 4: the grid asserts below expect
		// level 5 open with no stars and level 6 locked.
		app.getSharedPreferences("gameInfo", Context.MODE_PRIVATE).edit().putInt("class_leveled", 4)
				.putString("class_ratings", "321200000000000000000000000000").putInt("top_endless", 12)
				.putInt("top_score", 3456).commit();
		AppStart.splash();
		model = Robolectric.buildActivity(ModelActivity.class).setup().get();
	}

	private int background(int id) {
		// Reads which drawable resource a view's background was created from.
		return shadowOf(model.findViewById(id).getBackground()).getCreatedFromResId();
	}

	private AdapterView<?> gallery() {
		return (AdapterView<?>) model.findViewById(R.id.modelgallery);
	}

	private static Object text(View v) {
		// Reads the private text field of the custom number view through reflection.
		return PlayGameTest.get(v, "text");
	}

	@Test
	public void classicLevelsShowStarsLocksAndPagesAndStartTheGame() throws Exception {
		assertEquals(R.drawable.classicmodelcontent, background(R.id.modelcontent));
		// Gallery position 1 switches the content background; the looper is idled so that the
		// selection callback runs first.
		gallery().setSelection(1);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(R.drawable.timemodelcontent, background(R.id.modelcontent));

		// Clicking position 0 opens the classic level grid and hides the gallery.
		gallery().performItemClick(null, 0, 0);
		assertEquals(View.GONE, gallery().getVisibility());
		ScrollLayout pages = (ScrollLayout) ((ViewGroup) model.findViewById(R.id.modelLayout)).getChildAt(0);
		assertEquals(3, pages.getChildCount());
		int[] counts = new int[3];
		for (int i = 0; i < 3; i++)
			counts[i] = ((GridView) pages.getChildAt(i)).getAdapter().getCount();
		// Thirty levels at twelve per page give pages of 12, 12 and 6.
		assertArrayEquals(new int[] { 12, 12, 6 }, counts);

		GridView first = (GridView) pages.getChildAt(0);
		View level1 = first.getAdapter().getView(0, null, first);
		assertEquals("1", text(level1.findViewById(R.id.levelnums)));
		assertEquals(View.VISIBLE, level1.findViewById(R.id.star3).getVisibility());
		View level2 = first.getAdapter().getView(1, null, first);
		assertEquals(View.VISIBLE, level2.findViewById(R.id.star2).getVisibility());
		assertEquals(View.GONE, level2.findViewById(R.id.star3).getVisibility());
		View level5 = first.getAdapter().getView(4, null, first);
		assertEquals(View.GONE, level5.findViewById(R.id.star1).getVisibility());
		assertEquals(View.GONE, level5.findViewById(R.id.levellock).getVisibility());
		View level6 = first.getAdapter().getView(5, null, first);
		assertEquals(View.VISIBLE, level6.findViewById(R.id.levellock).getVisibility());

		// a locked level does nothing, an open one starts the game with its mode and level
		level6.findViewById(R.id.levelbutton).performClick();
		assertNull(shadowOf(model).getNextStartedActivity());
		level5.findViewById(R.id.levelbutton).performClick();
		Intent game = shadowOf(model).getNextStartedActivity();
		assertEquals(PlayGameActivity.class.getName(), game.getComponent().getClassName());
		assertEquals(1, game.getIntExtra("model", 0));
		assertEquals(5, game.getIntExtra("level", 0));
		// a cell recycled from an open level to a locked one does nothing
		first.getAdapter().getView(5, level5, first).findViewById(R.id.levelbutton).performClick();
		assertNull(shadowOf(model).getNextStartedActivity());

		// a swipe to the left turns to page two and the dots follow
		shadowOf(Looper.getMainLooper()).idle();
		int w = pages.getWidth();
		assertTrue(w > 0);
		long t = SystemClock.uptimeMillis();
		// The finger moves from 80% to 10% of the width over 400 ms, far enough left to turn the
		// page.
		float[] xs = { w * 0.8f, w * 0.7f, w * 0.4f, w * 0.1f };
		for (int i = 0; i < xs.length; i++) {
			int action = i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE;
			pages.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 100, action, xs[i], 50, 0));
		}
		pages.dispatchTouchEvent(MotionEvent.obtain(t, t + 400, MotionEvent.ACTION_UP, xs[3], 50, 0));
		assertEquals(R.drawable.pagecurrent, background(R.id.levellocal2));
		assertEquals(R.drawable.pageno, background(R.id.levellocal1));

		// back returns to the modes, then leaves
		model.findViewById(R.id.m_backbt).performClick();
		assertEquals(View.VISIBLE, gallery().getVisibility());
		assertEquals(View.GONE, model.findViewById(R.id.modelLayout).getVisibility());
		assertFalse(model.isFinishing());
		model.findViewById(R.id.m_backbt).performClick();
		assertTrue(model.isFinishing());
	}

	@Test
	public void endlessShowsTopLevelAndScoreAndPlaysLevelOne() throws Exception {
		// Position 2 is the endless mode; its panel shows the saved top level and score as text.
		gallery().performItemClick(null, 2, 2);
		assertEquals(View.VISIBLE, model.findViewById(R.id.endlessmodelayout).getVisibility());
		assertEquals("12", text(model.findViewById(R.id.toplevelnum)));
		assertEquals("3456", text(model.findViewById(R.id.topsorcenum)));
		model.findViewById(R.id.levelplaybt).performClick();
		Intent game = shadowOf(model).getNextStartedActivity();
		assertEquals(3, game.getIntExtra("model", 0));
		assertEquals(1, game.getIntExtra("level", 0));
		// Starting a game also stops the menu music.
		assertEquals(MusicService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
	}

	@Test
	public void onlineParametersAreAppliedAndABadValueStopsTheRest() {
		// Copies of Common's static settings, restored in finally so that other tests see the
		// earlier values.
		int[] classTimes = Common.class_times.clone();
		int[] timeTimes = Common.time_times.clone();
		int addtime = Common.addtime, endless = Common.endless_time;
		try {
			app.getSharedPreferences(MobclickAgent.PREFS, Context.MODE_PRIVATE).edit()
					.putString("class_times", "30,31").putString("time_times", "15")
					.putString("addtime", "3").putString("endless_time", "50").commit();
			// class_times "30,31" overwrites only the first two entries, so index 2 keeps its old
			// value.
			model.getConfigParams();
			assertEquals(30, Common.class_times[0]);
			assertEquals(31, Common.class_times[1]);
			assertEquals(classTimes[2], Common.class_times[2]);
			assertEquals(15, Common.time_times[0]);
			assertEquals(3, Common.addtime);
			assertEquals(50, Common.endless_time);

			app.getSharedPreferences(MobclickAgent.PREFS, Context.MODE_PRIVATE).edit()
					.putString("class_times", "20,x").putString("addtime", "4").commit();
			model.getConfigParams();
			assertEquals(20, Common.class_times[0]);
			assertEquals(3, Common.addtime);
		} finally {
			Common.class_times = classTimes;
			Common.time_times = timeTimes;
			Common.addtime = addtime;
			Common.endless_time = endless;
		}
	}
}
