// Stand-in for the Umeng feedback SDK's UMFeedbackService (not served by any registry here).
// There is no feedback server: the player's text is kept in this stand-in's SharedPreferences.
package com.feedback;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.util.Log;
import android.widget.EditText;

public class UMFeedbackService {
	public static final String PREFS = "umeng_feedback";

	public static void enableNewReplyNotification(Context context, NotificationType type) {
		Log.d("UMFeedbackService", "no feedback server to ask for replies");
	}

	public static void openUmengFeedbackSDK(final Context context) {
		final EditText text = new EditText(context);
		text.setHint("请写下您的意见");
		new AlertDialog.Builder(context).setTitle("反馈").setView(text)
				.setPositiveButton("提交", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						SharedPreferences sp = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
						int n = sp.getInt("count", 0);
						sp.edit().putString("feedback_" + n, text.getText().toString())
								.putInt("count", n + 1).commit();
					}
				}).setNegativeButton("取消", null).show();
	}
}
