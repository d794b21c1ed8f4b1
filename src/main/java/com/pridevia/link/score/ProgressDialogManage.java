/*
 * Shows a spinning dialog the user cannot cancel, and dismisses it later; dismissing when no
 * dialog is showing does nothing.
 */
package com.pridevia.link.score;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * 等待服务器回复时显示的进度框。
 */
public class ProgressDialogManage {

	private Context context;
	private ProgressDialog dialog;

	public ProgressDialogManage(Context context) {
		this.context = context;
	}

	public void createProgressDialog(String title, String message) {
		dialog = ProgressDialog.show(context, title, message, true, false);
	}

	public void disProgressDialog() {
		if (dialog != null && dialog.isShowing())
			dialog.dismiss();
	}
}
