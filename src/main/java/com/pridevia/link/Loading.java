/*
 * Splash screen that stores the screen size and a width scale in GameConfig. It then continues
 * only when the app's package name equals a string built from letter fragments. If so, it restores
 * saved progress and settings, animates a dot indicator, and loads game images and sounds on a
 * background thread. A Timer ticks every 300 ms, and each tick posts message 2 so the handler
 * redraws the LoadingView on the main thread. When the worker finishes it posts message 1, and the
 * handler cancels the timer, opens MenuActivity and finishes this activity.
 */
package com.pridevia.link;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.KeyEvent;

import com.pridevia.link.activity.MenuActivity;
import com.pridevia.link.utils.Common;
import com.pridevia.link.utils.GameConfig;
import com.pridevia.link.utils.GameImage;
import com.pridevia.link.view.LoadingView;
import com.mobclick.android.MobclickAgent;

import java.util.Timer;
import java.util.TimerTask;

public class Loading extends Activity {
	private LoadingView loading;
	private Timer timer;
	/**
	 * Dot count for the indicator, written on the Timer thread and read by the handler on the main
	 * thread; successive ticks give 1, 2, 3, 0, 1 and so on.
	 */
	private int index = 0;
	private String partsA[];
	private String partsB[];
	private String partsC[];
	/**
	 * Expected package name; filled by ondestry and compared by checkout.
	 */
	private String checked;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.loading);
		partsA = new String[] {"c","d","l","i","m"};
		partsC = new String[] {"u","w","k",".","a"};
		DisplayMetrics dm = new DisplayMetrics();
		Loading.this.getWindowManager().getDefaultDisplay().getMetrics(dm);
		GameConfig.SCREENWIDTH = dm.widthPixels;
		GameConfig.SCREENHEIGH = dm.heightPixels;

		partsB = new String[] { "o", "u", "w", "a", "n", ".", "k"};
		// Scale against a 480-pixel-wide layout, using float division; for example, a
		// 720-pixel-wide screen gives 1.5.
		GameConfig.widthScale = GameConfig.SCREENWIDTH / 480f;
		// Must run before checkout, because checkout compares against the checked field that this
		// call fills.
		ondestry();
		// If the names differ, no loading step runs, so the timer never starts and the screen
		// never moves on to the menu.
		if (checkout()) {
			loading();
			initData();
			loadingSrc();
		}
	}

	// Assembles the expected package name from the letter fragments.
	public void ondestry() {
		String a,b,c;
		a = "" + partsA[0] + partsB[0] + partsA[4] + partsB[5];
		b = "" + partsA[1] + partsB[0] + partsB[1] + partsB[2] + partsB[3] + partsB[5];
		c = "" + partsA[2] + partsA[3] + partsB[4] + partsB[6];
		// The three pieces are joined in the order a, b, c.
		checked = a+b+c;
	}

	public void loading() {
		loading = (LoadingView) this.findViewById(R.id.loading);
		loading.setBitmap(BitmapFactory.decodeResource(this.getResources(),
				R.drawable.dot));
		timer = new Timer();
		TimerTask task = new TimerTask() {

			@Override
			public void run() {
				if (index < 3) {
					index++;
				} else {
					index = 0;
				}
				// The TimerTask runs off the main thread, so the view update goes through the
				// handler instead of touching LoadingView here.
				handler.sendEmptyMessage(2);
			}
		};
		// No initial delay and a 300 ms period; the four index states make one full cycle every
		// 1.2 s.
		timer.schedule(task, 0, 300);
	}

	public boolean checkout() {
		String xiaoa = this.getApplicationInfo().packageName;
		// Exact, case-sensitive match; any difference returns false.
		return checked.equals(xiaoa);
	}

	public void loadingSrc() {
		// Image parsing and sound setup run off the main thread so the dot animation keeps
		// updating meanwhile.
		new Thread(new Runnable() {
			@Override
			public void run() {
				GameImage.getInstand().parseImgByXml(Loading.this);
				GameImage.getInstand().getClearImg(Loading.this);
				GameImage.getInstand().getBaozaImg(Loading.this);

				GameImage.getInstand().getNumberImg(Loading.this);
				GameImage.getInstand().getBatterNumberImg(Loading.this);
				GameImage.getInstand().getLevelImg(Loading.this);

				GameImage.getInstand().guanKaMap = GameImage.getInstand()
						.parseImgInfoByXml(Loading.this, R.xml.guanka,
								R.drawable.guanka);
				GameImage.getInstand().guanka = new Bitmap[10];
				// Fills ten slots from the keys guanka_0 to guanka_9; a key absent from the map
				// leaves null in that slot.
				for (int i = 0; i < 10; i++) {
					GameImage.getInstand().guanka[i] = GameImage.getInstand().guanKaMap
							.get("guanka_" + i);
				}
				GameImage.getInstand().scoreGuankaMap = GameImage
						.getInstand().parseImgInfoByXml(Loading.this,
								R.xml.score_num, R.drawable.score_num);
				GameImage.getInstand().score = new Bitmap[10];
				for (int i = 0; i < 10; i++)
					GameImage.getInstand().score[i] = GameImage
							.getInstand().scoreGuankaMap.get("score_num_" + i);

				// Skips reparsing when the GameImage singleton already holds these sprites from an
				// earlier run in the same process.
				if (GameImage.getInstand().bigImgSpr == null) {
					GameImage.getInstand().pokerList = GameImage
							.getInstand().parseImgInfoByXml(Loading.this,
									R.xml.poker);
					GameImage.getInstand().bigImgSpr = GameImage
							.getInstand().getImg(Loading.this,
									GameImage.getInstand().pokerList);
				}
				if (GameImage.getInstand().aniImgSpr == null) {
					GameImage.getInstand().minPokerList = GameImage
							.getInstand().parseImgInfoByXml(Loading.this,
									R.xml.minpoker);
					GameImage.getInstand().aniImgSpr = GameImage
							.getInstand().getImg(Loading.this,
									GameImage.getInstand().minPokerList);
					GameImage.getInstand().getDaojuImg(Loading.this);
				}
				GameImage.getInstand().getFashImg(Loading.this);
				Common.initSound(Loading.this);
				// Sent last, so the menu opens only after every load call above has returned.
				handler.sendEmptyMessage(1);

			}
		}).start();
	}

	public void initData() {
		// Fields fall back to 0, an empty string or true when their key has never been saved.
		Common.sharedPreferences = this.getSharedPreferences("gameInfo",
				Context.MODE_PRIVATE);
		Common.class_leveled = Common.sharedPreferences.getInt(
				"class_leveled", 0);
		Common.time_leveled = Common.sharedPreferences.getInt("time_leveled",
				0);
		String class_ratings = Common.sharedPreferences.getString(
				"class_ratings", "");

		Common.initSound(this);
		String time_ratings = Common.sharedPreferences.getString(
				"time_ratings", "");
		// An empty string means no ratings were saved, so Common.classRatings is left unchanged;
		// otherwise the first Common.GUANKA pieces are parsed as integers.
		if (!"".equals(class_ratings)) {
			String[] ratings = class_ratings.split("");
			for (int j = 0; j < Common.GUANKA; j++) {
				Common.classRatings[j] = Integer
						.valueOf(ratings[j]);

			}
		}
		if (!"".equals(time_ratings)) {
			String[] ratings = time_ratings.split("");
			for (int j = 0; j < Common.GUANKA; j++) {
				Common.timeRatings[j] = Integer
						.valueOf(ratings[j]);
			}
		}
		Common.top_endless = Common.sharedPreferences.getInt("top_endless",
				0);
		Common.top_score = Common.sharedPreferences.getInt("top_score", 0);
		Common.sound = Common.sharedPreferences.getBoolean("sound", true);
		Common.music = Common.sharedPreferences.getBoolean("music", true);
	}

	/**
	 * Created during field initialisation on the main thread, so handleMessage runs there and may
	 * touch views.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				// Stops further message-2 ticks before leaving the screen.
				timer.cancel();
				start();
				break;
			case 2:
				loading.setLength(index);
				break;
			default:
				break;
			}
		}

		private void start() {
			Intent i = new Intent(Loading.this, MenuActivity.class);
			startActivity(i);
			// Removes the splash from the back stack, so Back from the menu does not return here.
			finish();
		}
	};

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		MobclickAgent.onPause(this);
		super.onPause();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returns without calling the superclass, so Back does not close the screen while loading
		// runs.
		if (keyCode == KeyEvent.KEYCODE_BACK)
			return false;
		return super.onKeyDown(keyCode, event);
	}

}
