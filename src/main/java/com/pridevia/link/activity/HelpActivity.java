/*
 * Help screen with a slide-in settings panel holding sound and music toggles, plus a back button.
 * Each toggle flips its flag in Common and saves it to Common.sharedPreferences under "sound" or
 * "music". The music toggle also starts or stops MusicService at once. Common.isInHelpActivity
 * tells onStop how the screen was left: onStart sets it and both back paths clear it before
 * finishing. Music is stopped only when the flag is still set, and onRestart starts music again if
 * it is enabled.
 */
package com.pridevia.link.activity;

import android.app.Activity;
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
import com.pridevia.link.utils.Common;
import com.pridevia.link.utils.MusicService;

public class HelpActivity extends Activity implements View.OnClickListener {
	private Button musicbtn,soundbtn;
	private LinearLayout settingbtn;
	private ImageButton backbt;
	private Animation rotateAnim, tansAnim, tansBackAnim;
	private ImageView settingiv, set;
	private LinearLayout settingLayout;
	/**
	 * Whether the settings panel is shown; it starts false, so the first tap opens the panel.
	 */
	private boolean open;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.help);

		findView();
		loadAnim();
		setListener();
	}

	private void findView() {
		settingbtn = (LinearLayout) findViewById(R.id.h_settingbtn);
		settingiv = (ImageView) findViewById(R.id.h_settingiv);
		settingLayout = (LinearLayout) findViewById(R.id.h_settingLayout);
		soundbtn = (Button) findViewById(R.id.h_soundbtn);
		musicbtn = (Button) findViewById(R.id.h_musicbtn);
		backbt = (ImageButton) findViewById(R.id.h_backbt);
	}

	private void setListener(){
		settingbtn.setOnClickListener(this);
		musicbtn.setOnClickListener(this);
		soundbtn.setOnClickListener(this);
		backbt.setOnClickListener(this);

		// The panel stays hidden until the settings button is first tapped.
		settingLayout.setVisibility(View.INVISIBLE);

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
	private void loadAnim() {
		rotateAnim = AnimationUtils.loadAnimation(this, R.anim.rotate_action);
		rotateAnim.setInterpolator(AnimationUtils.loadInterpolator(this,
				android.R.anim.linear_interpolator));
		// 位移变化
		tansAnim = new TranslateAnimation(
				TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
				TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
				TranslateAnimation.RELATIVE_TO_SELF, 1.0f,
				TranslateAnimation.RELATIVE_TO_SELF, 0.0f);
		// Slides the panel up from one of its own heights below into place over 500 ms;
		// tansBackAnim reverses this.
		tansAnim.setDuration(500);
		tansBackAnim = new TranslateAnimation(
				TranslateAnimation.RELATIVE_TO_SELF, 0,
				TranslateAnimation.RELATIVE_TO_SELF, 0,
				TranslateAnimation.RELATIVE_TO_SELF, 0,
				TranslateAnimation.RELATIVE_TO_SELF, 1.0f);
		tansBackAnim.setDuration(500);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK){
			// Cleared before finishing so onStop leaves MusicService running for the screen
			// underneath.
			Common.isInHelpActivity=false;
			finish();
			return false;
		}
		return super.onKeyDown(keyCode, event);
	}


	@Override
	protected void onStart() {
		super.onStart();
		Common.isInHelpActivity = true ;
	}

	protected void onStop() {
		super.onStop();
		// Still true only if the screen stopped without a back path, for example when the app goes
		// to the background, so music is stopped then.
		if (Common.isInHelpActivity){
			stopmusic();
			Common.isInHelpActivity = false;
		}
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		domusic();
		Common.isInHelpActivity = true ;
		// The music flag may have changed on another screen while this one was stopped, so its
		// icon is redrawn.
		if (Common.music) {
			musicbtn.setBackgroundResource(R.drawable.music);
		} else {
			musicbtn.setBackgroundResource(R.drawable.music_no);
		}
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.h_backbt: 
			Common.isInHelpActivity=false;
			finish();
			break;
		case R.id.h_musicbtn:
			Common.music = !Common.music;
			SharedPreferences.Editor musicEditor = Common.sharedPreferences.edit();
			musicEditor.putBoolean("music", Common.music);
			// commit writes the preference synchronously before the service is started or stopped.
			musicEditor.commit();
			domusic();
			if (Common.music) {
				musicbtn.setBackgroundResource(R.drawable.music);
			} else {
				musicbtn.setBackgroundResource(R.drawable.music_no);
			}
			break;
		case R.id.h_soundbtn:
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
		case R.id.h_settingbtn:
			settingiv.startAnimation(rotateAnim);
			// Each tap flips the state and spins the settings icon, whether the panel is opening
			// or closing.
			open = !open;
			if (open) {
				settingLayout.startAnimation(tansAnim);
				settingLayout.setVisibility(View.VISIBLE);
			} else {
				settingLayout.startAnimation(tansBackAnim);
				// INVISIBLE hides the panel but keeps its space in the layout.
				settingLayout.setVisibility(View.INVISIBLE);
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Keeps MusicService in line with Common.music by starting it when the flag is true and
	 * stopping it otherwise.
	 */
	private void domusic() {
		if (Common.music) {
			// 开启音乐
			Intent intent = new Intent(HelpActivity.this,
					MusicService.class);
			this.startService(intent);
		} else {
			// 关闭音乐
			Intent intent = new Intent(HelpActivity.this,
					MusicService.class);
			this.stopService(intent);
		}
	}
	private void stopmusic(){
		Intent intent = new Intent(HelpActivity.this,
				MusicService.class);
		this.stopService(intent);
	}
}
