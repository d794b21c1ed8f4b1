// Stand-in for the Umeng analytics SDK's MobclickAgent (not served by any registry here).
// Analytics, error reports and the update check are not rebuilt: those calls only log. The online
// parameters are real: getConfigParams reads the value kept in this stand-in's own SharedPreferences,
// where a run sets them as the online console would.
package com.mobclick.android;

import android.content.Context;
import android.util.Log;

public class MobclickAgent {
	public static final String PREFS = "mobclick_online_config";
	private static final String TAG = "MobclickAgent";

	public static void onResume(Context context) {
		Log.d(TAG, "onResume " + context.getClass().getSimpleName());
	}

	public static void onPause(Context context) {
		Log.d(TAG, "onPause " + context.getClass().getSimpleName());
	}

	public static void onEvent(Context context, String event, String label) {
		Log.d(TAG, "onEvent " + event + " " + label);
	}

	public static void onError(Context context) {
		Log.d(TAG, "onError");
	}

	public static void update(Context context) {
		Log.d(TAG, "update: no update server");
	}

	public static void updateOnlineConfig(Context context) {
		Log.d(TAG, "updateOnlineConfig: parameters kept in " + PREFS);
	}

	public static String getConfigParams(Context context, String key) {
		return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString(key, "");
	}
}
