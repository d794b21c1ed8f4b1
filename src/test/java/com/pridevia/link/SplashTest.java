/*
 * Robolectric tests of the splash screen. One seeds the saved preferences, runs the splash's
 * loading steps through AppStart, and checks that Common holds the saved progress, settings and
 * pictures before the menu opens. The other runs the normal lifecycle and checks that the splash
 * neither opens another screen nor finishes.
 */
package com.pridevia.link;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.media.SoundPool;
import android.os.Looper;


import com.pridevia.link.activity.MenuActivity;
import com.pridevia.link.activity.PlayGameTest;
import com.pridevia.link.utils.Common;
import com.pridevia.link.utils.GameImage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SplashTest {

	@Test
	public void splashReadsSavedProgressLoadsPicturesAndOpensMenu() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		// Each digit of a ratings string is one level's stars, as the asserts below read at
		// positions 0, 3 and 29.
		app.getSharedPreferences("gameInfo", Context.MODE_PRIVATE).edit()
				.putInt("class_leveled", 4).putInt("time_leveled", 2)
				.putString("class_ratings", "321200000000000000000000000001")
				.putString("time_ratings", "230000000000000000000000000003")
				.putInt("top_endless", 7).putInt("top_score", 420)
				.putBoolean("sound", false).putBoolean("music", false).commit();

		Intent next = AppStart.splash();

		assertEquals(MenuActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(4, Common.class_leveled);
		assertEquals(2, Common.time_leveled);
		assertEquals(3, Common.classRatings[0]);
		assertEquals(2, Common.classRatings[3]);
		assertEquals(1, Common.classRatings[29]);
		assertEquals(3, Common.timeRatings[1]);
		assertEquals(3, Common.timeRatings[29]);
		assertEquals(7, Common.top_endless);
		assertEquals(420, Common.top_score);
		assertFalse(Common.sound);
		assertFalse(Common.music);
		// the sound effects follow the saved setting
		SoundPool pool = (SoundPool) PlayGameTest.get(Common.soundPlay, "soundPool");
		// With sound off, the choose effect must not reach the pool; setting Common.sound to true
		// makes the same call play the click resource.
		Common.soundPlay.play(Common.ID_SOUND_CHOOSE, 0);
		assertFalse(shadowOf(pool).wasResourcePlayed(R.raw.click));
		Common.sound = true;
		Common.soundPlay.play(Common.ID_SOUND_CHOOSE, 0);
		assertTrue(shadowOf(pool).wasResourcePlayed(R.raw.click));

		GameImage images = GameImage.getInstand();
		// four item tiles in front of the 24 tile kinds, in both sets
		assertEquals(28, images.aniImgSpr.size());
		assertEquals(28, images.bigImgSpr.size());
		// Big tiles are one and a half times the width of the animated ones, allowing one pixel
		// for rounding.
		assertEquals(images.aniImgSpr.get(4).bitmaps[0].getWidth() * 3 / 2,
				images.bigImgSpr.get(4).bitmaps[0].getWidth(), 1);
		for (int i = 0; i < 10; i++) {
			assertNotNull(images.guanka[i]);
			assertNotNull(images.score[i]);
			assertNotNull(images.number[i]);
			assertNotNull(images.levelNumber[i]);
		}
		assertEquals(6, images.baozaMap.length);
		assertNotNull(images.clearImg[1]);
		assertNotNull(images.fashBit[0]);
	}

	@Test
	public void packageCheckKeepsTheSplashWhenStartedAsTheHostStartsIt() throws Exception {
		Loading loading = Robolectric.buildActivity(Loading.class).setup().get();
		// The real sleep plus two idled seconds give any posted step time to run before the check
		// that nothing was started.
		Thread.sleep(300);
		shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2));
		assertNull(shadowOf(loading).getNextStartedActivity());
		assertFalse(loading.isFinishing());
	}
}
