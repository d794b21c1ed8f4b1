/*
 * Main menu that routes to play, help, the score list, feedback and a recommendation list. It also
 * hosts the same sound and music panel as the help screen. onCreate sets up MobclickAgent and
 * UMFeedbackService, and looks up views only when a string built from letter fragments equals the
 * package name; it then wires listeners and sets initial visibility. onStart and onRestart start
 * or stop MusicService according to Common.music. onStop stops music only while
 * Common.isInMenuActivity is set, and the buttons that open screens other than the recommendation
 * list clear that flag first. Back and the back button both open a dialog whose OK button stops
 * music, finishes and ends the process.
 */
package com.pridevia.link.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.pridevia.link.R;
import com.pridevia.link.score.CheckList;
import com.pridevia.link.utils.Common;
import com.pridevia.link.utils.MusicService;
import com.exchange.Controller.ExchangeDataService;
import com.exchange.Public.ExchangeConstants;
import com.exchange.View.ListCurtainActivity;
import com.feedback.NotificationType;
import com.feedback.UMFeedbackService;
import com.mobclick.android.MobclickAgent;

public class MenuActivity extends Activity implements View.OnClickListener {
	private ImageButton backBtn, sorceshowBtn, playBtn, commendbt, aboutBtn,
	feedbackBtn;
	private Button musicbtn,soundbtn;
	private Animation rotateAnim, tansAnim, tansBackAnim;
	private LinearLayout settingLayout, settingbtn;
	private ImageView settingiv;
	private boolean open;
	/**
	 * Expected package name; filled by ondestry and compared by checkout.
	 */
	private String checked;
	private String partsA[];
	private String partsB[];
	private String partsC[];

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		partsA = new String[] {"c","d","l","i","m"};
		partsC = new String[] {"u","w","k",".","a"};
		partsB = new String[] { "o", "u", "w", "a", "n", ".", "k"};
		MobclickAgent.update(this);// 友盟检查更新
		MobclickAgent.onError(this); // 友盟统计异常

		MobclickAgent.updateOnlineConfig(this);
		ExchangeConstants.ONLY_CHINESE = false; // false-中外版

		UMFeedbackService.enableNewReplyNotification(this,
				NotificationType.AlertDialog);
		setContentView(R.layout.main);
		// Must run before checkout, because checkout compares against the checked field that this
		// call fills.
		ondestry();
		if (checkout()) {
			findView();
		}
		loadAnima();
		setListener();
		init();
	}

	@Override
	protected void onStart() {
		super.onStart();

		// Runs on the first start as well as on later ones, so music starts with the menu whenever
		// it is enabled.
		domusic();
	}

	// Assembles the expected package name from the letter fragments.
	public void ondestry() {
		String a,b,c;
		a = "" + partsA[0] + partsB[0] + partsA[4] + partsB[5];
		b = "" + partsA[1] + partsB[0] + partsC[0] + partsC[1] + partsB[3] + partsB[5];
		c = "" + partsA[2] + partsA[3] + partsB[4] + partsC[2];
		// Joins three pieces built from partsA, partsB and partsC, in the order a, b, c.
		checked = a+b+c;
	}

	@Override
	protected void onPause() {
		MobclickAgent.onPause(this);
		super.onPause();
	}

	@Override
	protected void onRestart() {
		super.onRestart();

		domusic();
		// Sets the flag again, so a later onStop (such as going to the background) stops music
		// until a navigation button clears it.
		Common.isInMenuActivity = true ;
		// The help screen can toggle music, so the icon is redrawn on return.
		if (Common.music) {
			musicbtn.setBackgroundResource(R.drawable.music);
		} else {
			musicbtn.setBackgroundResource(R.drawable.music_no);
		}
	}


	public boolean checkout() {
		String xiaoa = this.getApplicationInfo().packageName;
		// Exact, case-sensitive match; any difference returns false.
		return checked.equals(xiaoa);
	}

	@Override
	protected void onStop() {
		super.onStop();
		// True only when no navigation button cleared the flag since it was last set, so leaving
		// for another menu screen keeps music playing.
		if (Common.isInMenuActivity){
			stopmusic();
			Common.isInMenuActivity = false;
		}
	}

	public void loadAnima() {
		rotateAnim = AnimationUtils.loadAnimation(this, R.anim.rotate_action);
		rotateAnim.setInterpolator(AnimationUtils.loadInterpolator(this,
				android.R.anim.linear_interpolator));
		// 位移变化
		tansAnim = new TranslateAnimation(
				TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
				TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
				TranslateAnimation.RELATIVE_TO_SELF, 1.0f,
				TranslateAnimation.RELATIVE_TO_SELF, 0.0f);
		tansAnim.setDuration(500);
		// Slides the panel down by one of its own heights out of view over 500 ms.
		tansBackAnim = new TranslateAnimation(
				TranslateAnimation.RELATIVE_TO_SELF, 0,
				TranslateAnimation.RELATIVE_TO_SELF, 0,
				TranslateAnimation.RELATIVE_TO_SELF, 0,
				TranslateAnimation.RELATIVE_TO_SELF, 1.0f);
		tansBackAnim.setDuration(500);
	}

	private void findView() {
		aboutBtn = (ImageButton) findViewById(R.id.m_aboutbt);
		feedbackBtn = (ImageButton) findViewById(R.id.m_feedback);
		backBtn = (ImageButton) findViewById(R.id.backbt);
		sorceshowBtn = (ImageButton) findViewById(R.id.sorcelistbt);
		playBtn = (ImageButton) findViewById(R.id.play);
		settingbtn = (LinearLayout) findViewById(R.id.settingbtn);
		settingiv = (ImageView) findViewById(R.id.settingiv);
		settingLayout = (LinearLayout) findViewById(R.id.settingLayout);
		soundbtn = (Button) findViewById(R.id.soundbtn);
		musicbtn = (Button) findViewById(R.id.musicbtn);
		commendbt = (ImageButton) findViewById(R.id.commendbt);

	}

	public void setListener() {
		aboutBtn.setOnClickListener(this);
		feedbackBtn.setOnClickListener(this);
		backBtn.setOnClickListener(this);
		sorceshowBtn.setOnClickListener(this);
		playBtn.setOnClickListener(this);
		settingbtn.setOnClickListener(this);
		musicbtn.setOnClickListener(this);
		soundbtn.setOnClickListener(this);
		commendbt.setOnClickListener(this);
		if (Common.sound) {
			soundbtn.setBackgroundResource(R.drawable.sound);
		} else {
			soundbtn.setBackgroundResource(R.drawable.sound_no);
		}
		if (Common.music) {
			musicbtn.setBackgroundResource(R.drawable.music);
		} else {
			musicbtn.setBackgroundResource(R.drawable.music_no);
		}
	}

	public void init() {
		// The button stays hidden unless the online config value "comment" is exactly "true"; null
		// or any other value keeps it hidden.
		commendbt.setVisibility(View.INVISIBLE);
		// GONE takes no layout space at first; closing the panel later uses INVISIBLE.
		settingLayout.setVisibility(View.GONE);
		String comment = MobclickAgent.getConfigParams(this, "comment");
		if ("true".equals(comment))
			commendbt.setVisibility(View.VISIBLE);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.m_aboutbt: {
			Common.isInMenuActivity = false;
			Intent intent = new Intent();
			intent.setClass(this, HelpActivity.class);
			startActivity(intent);
		}
		break;
		case R.id.m_feedback: {
			// Music is stopped directly here, and clearing the flag keeps onStop from stopping it
			// a second time.
			Common.isInMenuActivity = false;
			stopmusic();
			UMFeedbackService.openUmengFeedbackSDK(this);

			break;
		}
		case R.id.backbt:
			showExit();
			break;
		// This case leaves Common.isInMenuActivity as it is, so onStop stops music when the list
		// opens if the flag is still set.
		case R.id.commendbt: {
			ExchangeDataService service = new ExchangeDataService();
			service.autofill = 0;
			Intent intent = new Intent(this, ListCurtainActivity.class);
			startActivity(intent);
		}
		break;
		case R.id.sorcelistbt: {
			Common.isInMenuActivity = false;
			Intent intent = new Intent();
			intent.setClass(this, CheckList.class);
			// Passes Common.gameid as the "gameid" extra for the score list.
			intent.putExtra("gameid", Common.gameid);
			startActivity(intent);
		}
		break;
		case R.id.musicbtn:
			Common.music = !Common.music;
			SharedPreferences.Editor musicEditor = Common.sharedPreferences.edit();
			musicEditor.putBoolean("music", Common.music);
			musicEditor.commit();
			domusic();
			if (Common.music) {
				musicbtn.setBackgroundResource(R.drawable.music);
			} else {
				musicbtn.setBackgroundResource(R.drawable.music_no);
			}
			break;
		case R.id.soundbtn:
			Common.sound = !Common.sound;
			SharedPreferences.Editor soundEditor = Common.sharedPreferences.edit();
			soundEditor.putBoolean("sound", Common.sound);
			soundEditor.commit();
			if (Common.sound) {
				soundbtn.setBackgroundResource(R.drawable.sound);
			} else {
				soundbtn.setBackgroundResource(R.drawable.sound_no);
			}
			break;
		case R.id.settingbtn:
			settingiv.startAnimation(rotateAnim);
			open = !open;
			if (open) {
				// The score-list button is hidden while the panel is open and shown again when it
				// closes.
				sorceshowBtn.setVisibility(View.GONE);
				settingLayout.startAnimation(tansAnim);
				settingLayout.setVisibility(View.VISIBLE);
			} else {
				settingLayout.startAnimation(tansBackAnim);
				settingLayout.setVisibility(View.INVISIBLE);
				sorceshowBtn.setVisibility(View.VISIBLE);
			}
			break;
		case R.id.play: {
			Common.isInMenuActivity = false;
			Intent intent = new Intent();
			intent.setClass(this, ModelActivity.class);
			startActivity(intent);
		}
		break;
		default:
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			showExit();
		}
		// Returns true for every key, so no key reaches the superclass; only Back triggers an
		// action.
		return true;
	}

	private void showExit() {
		new AlertDialog.Builder(MenuActivity.this)
		.setTitle("提示")
		.setMessage("确定退出游戏?")
		.setPositiveButton("确定",
				new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog,
					int whichButton) {
				MenuActivity.this
				.setResult(RESULT_OK);
				stopmusic();
				MenuActivity.this.finish();
				// Ends the whole process right after finish, which also drops all static state
				// held in Common.
				android.os.Process.killProcess(android.os.Process
						.myPid());
			}
		})
		.setNegativeButton("取消",
				new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog,
					int whichButton) {
			}
		}).show();
	}

	/**
	 * Keeps MusicService in line with Common.music by starting it when the flag is true and
	 * stopping it otherwise.
	 */
	private void domusic() {
		if (Common.music) {
			// 开启音乐
			Intent intent = new Intent(MenuActivity.this,
					MusicService.class);
			this.startService(intent);
		} else {
			// 关闭音乐
			Intent intent = new Intent(MenuActivity.this,
					MusicService.class);
			this.stopService(intent);
		}
	}
	private void stopmusic(){
		Intent intent = new Intent(MenuActivity.this,
				MusicService.class);
		this.stopService(intent);
	}
}
