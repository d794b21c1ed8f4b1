/*
 * Robolectric tests of the menu screens: the menu buttons, the settings panel shared by four
 * screens, the help screen and the background music service. Each test first runs the splash steps
 * and then forces music and sound on, so clicks that turn them off have something to change. Music
 * is tracked through the shadow application's queues of started and stopped services. The helpers
 * pop one intent from those queues at a time, so stale entries must be drained before asserting on
 * the next one.
 */
package com.pridevia.link.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;


import com.exchange.View.ListCurtainActivity;
import com.mobclick.android.MobclickAgent;
import com.pridevia.link.AppStart;
import com.pridevia.link.R;
import com.pridevia.link.score.CheckList;
import com.pridevia.link.utils.Common;
import com.pridevia.link.utils.MusicService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowApplication;

import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
public class MenuTest {
	private Application app;
	private ShadowApplication shadowApp;

	@Before
	public void start() throws Exception {
		app = RuntimeEnvironment.getApplication();
		shadowApp = shadowOf(app);
		// The splash runs first so that Common and the sound pool are loaded before any screen is
		// built; the two flags set afterwards override the settings it read.
		AppStart.splash();
		Common.music = true;
		Common.sound = true;
	}

	private String next(Activity a) {
		return shadowOf(a).getNextStartedActivity().getComponent().getClassName();
	}

	private boolean stoppedMusic() {
		// Pops the next stopped-service intent, so each call consumes one entry, and returns true
		// only if that entry names the music service.
		Intent i = shadowApp.getNextStoppedService();
		return i != null && i.getComponent().getClassName().equals(MusicService.class.getName());
	}

	private boolean startedMusic() {
		// Works the same way on started services; a non-music entry is consumed and gives false.
		Intent i = shadowApp.getNextStartedService();
		return i != null && i.getComponent().getClassName().equals(MusicService.class.getName());
	}

	@Test
	public void menuButtonsOpenTheirScreensAndExitAsksFirst() throws Exception {
		MenuActivity menu = AppStart.menu().get();
		menu.findViewById(R.id.play).performClick();
		assertEquals(ModelActivity.class.getName(), next(menu));
		menu.findViewById(R.id.sorcelistbt).performClick();
		Intent scores = shadowOf(menu).getNextStartedActivity();
		assertEquals(CheckList.class.getName(), scores.getComponent().getClassName());
		assertEquals("100013236", scores.getStringExtra("gameid"));
		menu.findViewById(R.id.m_aboutbt).performClick();
		assertEquals(HelpActivity.class.getName(), next(menu));
		// Feedback is expected to stop the music as well as show its dialog.
		menu.findViewById(R.id.m_feedback).performClick();
		assertTrue(stoppedMusic());
		assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());

		// the recommend button shows only when the online parameter says so
		assertEquals(View.INVISIBLE, menu.findViewById(R.id.commendbt).getVisibility());
		// The recommend button reads the online parameter named comment from this preferences
		// file, and init must run again to pick up the new value.
		app.getSharedPreferences(MobclickAgent.PREFS, Context.MODE_PRIVATE).edit()
				.putString("comment", "true").commit();
		menu.init();
		assertEquals(View.VISIBLE, menu.findViewById(R.id.commendbt).getVisibility());
		menu.findViewById(R.id.commendbt).performClick();
		assertEquals(ListCurtainActivity.class.getName(), next(menu));

		// exit and the back key ask first; "no" keeps the game, "yes" stops the music
		menu.findViewById(R.id.backbt).performClick();
		AlertDialog exit = ShadowAlertDialog.getLatestAlertDialog();
		exit.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		// Idles the looper so anything the dialog click posts has run before checking that the
		// activity stays and no service stopped.
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(menu.isFinishing());
		assertNull(shadowApp.getNextStoppedService());
		// Reset so that the latest dialog is the one the back key opens, not the earlier exit
		// dialog.
		ShadowAlertDialog.reset();
		assertTrue(menu.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(stoppedMusic());
		assertTrue(menu.isFinishing());
	}

	/** The settings panel of the menu, help, mode select and score list. */
	@Test
	public void settingsPanelTogglesAndSavesMusicAndSound() throws Exception {
		Intent list = new Intent(app, CheckList.class).putExtra("gameid", "100013236");
		// Each row of ids matches the screen at the same index: toggle button, panel, music
		// button, sound button.
		Activity[] screens = { AppStart.menu().get(), Robolectric.buildActivity(HelpActivity.class).setup().get(),
				Robolectric.buildActivity(ModelActivity.class).setup().get(),
				Robolectric.buildActivity(CheckList.class, list).setup().get() };
		int[][] ids = { { R.id.settingbtn, R.id.settingLayout, R.id.musicbtn, R.id.soundbtn },
				{ R.id.h_settingbtn, R.id.h_settingLayout, R.id.h_musicbtn, R.id.h_soundbtn },
				{ R.id.m_settingbtn, R.id.m_settingLayout, R.id.m_musicbtn, R.id.m_soundbtn },
				{ R.id.s_settingbtn, R.id.s_settingLayout, R.id.s_musicbtn, R.id.s_soundbtn } };
		for (int s = 0; s < screens.length; s++) {
			Activity a = screens[s];
			View panel = a.findViewById(ids[s][1]);
			a.findViewById(ids[s][0]).performClick();
			assertEquals(View.VISIBLE, panel.getVisibility());
			a.findViewById(ids[s][0]).performClick();
			assertNotEquals(View.VISIBLE, panel.getVisibility());

			View music = a.findViewById(ids[s][2]);
			// Drains stopped-service entries left by earlier screens so that the music click's
			// stop is the next entry read.
			while (shadowApp.getNextStoppedService() != null)
				;
			music.performClick();
			assertFalse(app.getSharedPreferences("gameInfo", 0).getBoolean("music", true));
			assertTrue(stoppedMusic());
			assertEquals(R.drawable.music_no, shadowOf(music.getBackground()).getCreatedFromResId());
			music.performClick();
			assertTrue(Common.music);
			// Skips unrelated started services; the loop ends when the queue empties or when the
			// music start has been consumed.
			while (shadowApp.peekNextStartedService() != null && !startedMusic())
				;
			assertEquals(R.drawable.music, shadowOf(music.getBackground()).getCreatedFromResId());

			View sound = a.findViewById(ids[s][3]);
			sound.performClick();
			assertFalse(Common.sound);
			assertFalse(app.getSharedPreferences("gameInfo", 0).getBoolean("sound", true));
			assertEquals(R.drawable.sound_no, shadowOf(sound.getBackground()).getCreatedFromResId());
			sound.performClick();
			// Turning sound back on is checked through the saved value, read with a false default
			// so that a missing key fails the test.
			assertTrue(app.getSharedPreferences("gameInfo", 0).getBoolean("sound", false));
		}
	}

	@Test
	public void helpShowsItsPageAndBackReturns() {
		ActivityController<HelpActivity> c = Robolectric.buildActivity(HelpActivity.class).setup();
		HelpActivity help = c.get();
		assertTrue(help.getString(R.string.help_text).length() > 20);
		help.findViewById(R.id.h_backbt).performClick();
		assertTrue(help.isFinishing());
		c.pause().stop();
		// a deliberate leave keeps the music for the screen returned to
		assertNull(shadowApp.getNextStoppedService());
	}

	/** Music loops while the menu screens show, stops when the app leaves them, resumes on return. */
	@Test
	public void menuMusicStopsWhenTheAppLeavesAndResumesOnReturn() throws Exception {
		ActivityController<MenuActivity> menu = AppStart.menu();
		menu.start();
		assertTrue(startedMusic());
		// Common.isInMenuActivity is set to true before the stop that is expected to stop the
		// music.
		Common.isInMenuActivity = true;
		menu.stop();
		assertTrue(stoppedMusic());
		menu.restart();
		assertTrue(startedMusic());

		ActivityController<ModelActivity> model = Robolectric.buildActivity(ModelActivity.class).setup();
		model.pause().stop();
		assertTrue(stoppedMusic());
		model.restart();
		assertTrue(startedMusic());

		// A started service is expected to hold a playing, looping player in its private player
		// field and to set that field to null on destroy.
		ServiceController<MusicService> service = Robolectric.buildService(MusicService.class).create().startCommand(0, 1);
		Field f = MusicService.class.getDeclaredField("player");
		f.setAccessible(true);
		MediaPlayer player = (MediaPlayer) f.get(service.get());
		assertTrue(player.isPlaying());
		assertTrue(player.isLooping());
		service.destroy();
		assertNull(f.get(service.get()));
	}
}
