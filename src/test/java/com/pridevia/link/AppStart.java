package com.pridevia.link;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.pridevia.link.activity.MenuActivity;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.lang.reflect.Method;
import java.util.function.BooleanSupplier;

/**
 * Starts the app behind the package check, as NOTES.md says: the splash's guarded steps, then the
 * menu's.
 */
public class AppStart {

	/** Runs the splash's loading() initData() loadingSrc() and waits until it opens the menu. */
	public static Intent splash() throws Exception {
		ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(1000, 0));
		Loading loading = Robolectric.buildActivity(Loading.class).create().get();
		loading.loading();
		loading.initData();
		loading.loadingSrc();
		waitFor(() -> shadowOf(loading).peekNextStartedActivity() != null);
		return shadowOf(loading).getNextStartedActivity();
	}

	/** Idles the main looper until c holds, for up to 30 s. */
	public static void waitFor(BooleanSupplier c) throws InterruptedException {
		for (long end = System.currentTimeMillis() + 30000; !c.getAsBoolean() && System.currentTimeMillis() < end;) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue(c.getAsBoolean());
	}

	/** The menu built without create(), then what its onCreate does behind the check. */
	public static ActivityController<MenuActivity> menu() throws Exception {
		ActivityController<MenuActivity> c = Robolectric.buildActivity(MenuActivity.class);
		MenuActivity menu = c.get();
		menu.setContentView(R.layout.main);
		Method findView = MenuActivity.class.getDeclaredMethod("findView");
		findView.setAccessible(true);
		findView.invoke(menu);
		menu.loadAnima();
		menu.setListener();
		menu.init();
		return c;
	}
}
