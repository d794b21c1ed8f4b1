/*
 * Reads the score and game id from the launching intent and prefills the last saved name. On a
 * click it checks and stores the name, then submits on a background thread while a progress dialog
 * covers the screen. The handler closes the dialog and either finishes the activity on success or
 * keeps it open for another try.
 */
package com.pridevia.link.score;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.pridevia.link.R;
import com.pridevia.link.utils.Common;

/**
 * 无尽模式结束后提交分数：显示分数，玩家输入名字后在子线程中提交。
 * 名字保存为 "gameInfo" 中的 userName，排行榜据此高亮玩家自己的行。
 */
public class ScoreSubmit extends Activity implements View.OnClickListener {

	private EditText nameEdit;
	private String score;
	private String gameid;
	private ProgressDialogManage pdm;

	// 在主线程创建，子线程的结果在这里处理：1 成功，0 失败
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			pdm.disProgressDialog();
			if (msg.what == 1) {
				Toast.makeText(ScoreSubmit.this, "提交成功", Toast.LENGTH_SHORT).show();
				finish();
			} else {
				Toast.makeText(ScoreSubmit.this, "提交失败，请检查网络", Toast.LENGTH_SHORT).show();
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.submit);
		score = getIntent().getStringExtra("score");
		gameid = getIntent().getStringExtra("gameid");
		// Common.sharedPreferences is a shared static that another screen may already have opened;
		// it is opened here only while still null.
		if (Common.sharedPreferences == null)
			Common.sharedPreferences = getSharedPreferences("gameInfo", Context.MODE_PRIVATE);
		((TextView) findViewById(R.id.submit_score)).setText(score + "分");
		nameEdit = (EditText) findViewById(R.id.submit_name);
		nameEdit.setText(Common.sharedPreferences.getString("userName", ""));
		findViewById(R.id.submit_btn).setOnClickListener(this);
	}

	public void onClick(View v) {
		// The name is trimmed, so a name made only of spaces counts as empty.
		final String name = nameEdit.getText().toString().trim();
		if ("".equals(name)) {
			Toast.makeText(this, "请输入您的名字", Toast.LENGTH_SHORT).show();
			return;
		}
		// 保存名字，下次提交时预填，排行榜用它高亮
		SharedPreferences.Editor editor = Common.sharedPreferences.edit();
		editor.putString("userName", name);
		// commit writes synchronously, so the name is stored before the upload starts.
		editor.commit();
		pdm = new ProgressDialogManage(this);
		pdm.createProgressDialog(null, "正在提交...");
		new Thread(new Runnable() {
			public void run() {
				try {
					// Any exception from the call, including the IOException for a non-200 status,
					// is reported as failure; the reply text itself is not checked.
					IntegralManage.submitScore(gameid, name, score);
					handler.sendEmptyMessage(1);
				} catch (Exception e) {
					handler.sendEmptyMessage(0);
				}
			}
		}).start();
	}
}
