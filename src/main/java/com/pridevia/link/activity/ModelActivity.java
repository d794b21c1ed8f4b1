/*
 * Runs the mode menu: a carousel offers three modes, and choosing one shows either a three-page
 * grid of levels (classic and timed) or the endless panel with top level, top score and a play
 * button. The ismodelselect flag records whether the carousel or a mode's view is showing, and the
 * on-screen back button and the back key both use it to return to the carousel or leave. The
 * background music service is started and stopped from Common.music, and the shared
 * Common.isInModelActivity flag decides whether onStop stops it. Setup in onCreate must run in
 * order: find views, build animations, attach listeners, fill adapters, then read remote tuning
 * values into Common.
 */
package com.pridevia.link.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.pridevia.link.R;
import com.pridevia.link.adapater.CarouselAdapater;
import com.pridevia.link.adapater.LevelitemAdapater;
import com.pridevia.link.info.LevelInfo;
import com.pridevia.link.utils.Common;
import com.pridevia.link.utils.GameConfig;
import com.pridevia.link.utils.GameImage;
import com.pridevia.link.utils.MusicService;
import com.pridevia.link.utils.MyGallery;
import com.pridevia.link.view.ImageNumberView;
import com.pridevia.link.view.ScrollLayout;
import com.mobclick.android.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 模式activity
 */
public class ModelActivity extends Activity implements View.OnClickListener,
		AdapterView.OnItemClickListener, AdapterView.OnItemSelectedListener {

	/**
	 * 返回按钮
	 */
	private ImageButton mback;

	/**
	 * 关卡的适配器
	 */
	private LevelitemAdapater[] adpater;

	/**
	 * 模式选择观镜适配器
	 */
	private CarouselAdapater carouseAdapater;

	/**
	 * 标识是否选择了模式
	 */
	private boolean ismodelselect = true;

	/**
	 * 小图标
	 */
	private LinearLayout leveliconLayout;

	/**
	 * 设置按钮
	 */
	private LinearLayout settingbtn;

	/**
	 * 设置按钮图片
	 */
	private ImageView settingiv;

	/**
	 * 设置按钮点击后的界面
	 */
	private LinearLayout settingLayout;

	/**
	 * 音效按钮
	 */
	private Button soundbtn;

	/**
	 * 音乐按钮
	 */
	private Button musicbtn;

	/**
	 * 无限模式的top level
	 */
	private ImageNumberView endlessModeltoplevel;

	/**
	 * 无限模式的top score
	 */
	private ImageNumberView endlesstopsorcenum;

	/**
	 * 无限模式的play按钮
	 */
	private ImageButton endlessModelPlay;

	/**
	 * 设置按钮动画
	 */
	private Animation rotateAnim;

	/**
	 * 动画展开
	 */
	private Animation tansAnim;

	/**
	 * 动画收回
	 */
	private Animation tansBackAnim;

	/**
	 * 配置按钮是否打开
	 */
	private boolean open;

	/**
	 * 关卡图标
	 */
	private LinearLayout levelicon;

	/**
	 * zero移动的Image
	 */
	private ImageView levellocal1;
	/**
	 * one移动的Image
	 */
	private ImageView levellocal2;
	/**
	 * two移动的Image
	 */
	private ImageView levellocal3;

	/**
	 * 关卡的列表
	 */
	private List<LevelInfo> levelInfolist;

	/**
	 * 关卡的list
	 */
	private List<List<LevelInfo>> list;

	/**
	 * 模式选择的图片列表
	 */
	private MyGallery modelGallery;

	/**
	 * 存放关卡序号的 grid
	 */
	private ScrollLayout levelGallery;

	/**
	 * 存放关卡表的RelativeLayout
	 */
	private RelativeLayout modelLayout;

	/**
	 * 存放三种模式不同的content的ImageView
	 */
	private ImageView modelContent;

	/**
	 * 存放无限模式相关内容的Layout
	 */
	private LinearLayout endlessModelayout;

	/**
	 * 数字图片
	 */
	private Bitmap myBitmap[];

	/**
	 * Reads four remote parameters from MobclickAgent and copies them into Common; an empty string
	 * keeps the built-in value. The two list parameters are comma-separated and fill the arrays by
	 * position, so "10,20" sets class_times[0]=10 and class_times[1]=20. A non-number, or more
	 * entries than the array holds, throws; everything sits in one try, so the values already
	 * written stay and the later parameters are not read.
	 */
	public void getConfigParams() {
		try {
			String class_para = MobclickAgent.getConfigParams(this,
					"class_times");
			if (!"".equals(class_para)) {
				String str[] = class_para.split(",");
				for (int i = 0; i < str.length; i++) {
					Common.class_times[i] = Integer.parseInt(str[i]);
				}
			}

			String time_para = MobclickAgent.getConfigParams(this, "time_times");
			if (!"".equals(time_para)) {
				String time_str[] = time_para.split(",");
				for (int i = 0; i < time_str.length; i++) {
					Common.time_times[i] = Integer.parseInt(time_str[i]);
				}
			}
			String addtime = MobclickAgent.getConfigParams(this, "addtime");
			if (!"".equals(addtime)) {
				Common.addtime = Integer.parseInt(addtime);
			}

			String endless_para = MobclickAgent.getConfigParams(this,
					"endless_time");
			if (!"".equals(endless_para)) {
				Common.endless_time = Integer.parseInt(endless_para);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// findView must come first because every later step uses the fields it sets, and init must
		// run before any setGallery call because it creates the adapters.
		setContentView(R.layout.model);
		findView();
		loadAnim();
		setListener();
		init();

		getConfigParams();
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Raising the flag here lets onStop tell a plain hide, such as the Home key, from the
		// exits that clear it first.
		Common.isInModelActivity = true;
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Music stops only if the flag is still set; the back and endless-play paths clear it
		// before leaving, so this block does nothing for them.
		if (Common.isInModelActivity) {
			stopmusic();
			Common.isInModelActivity = false;
		}
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// Coming back from a game: the music is restarted to match the setting, the level grid is
		// rebuilt for classic or timed mode on the page stored in index, and the top values are
		// read again from Common.
		domusic();
		Common.isInModelActivity = true;
		if (!ismodelselect) {
			if (Common.model != Common.MODEL_ENDLESS) {
				setGallery(Common.model);
			}
		}

		endlessModeltoplevel.setText(Common.top_endless + "");
		endlesstopsorcenum.setText(Common.top_score + "");

		if (Common.music) {
			musicbtn.setBackgroundResource(R.drawable.music);
		} else {
			musicbtn.setBackgroundResource(R.drawable.music_no);
		}
	}

	/**
	 * 加载动画
	 */
	private void loadAnim() {
		// Both slides last 500 ms and move by the panel's own height: tansAnim rises from one
		// height below into place, tansBackAnim drops from place to one height below.
		rotateAnim = AnimationUtils.loadAnimation(this, R.anim.rotate_action);
		rotateAnim.setInterpolator(AnimationUtils.loadInterpolator(this,
				android.R.anim.linear_interpolator));// 线行变化
		tansAnim = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0,
				Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 1,
				Animation.RELATIVE_TO_SELF, 0);
		tansAnim.setDuration(500);
		tansBackAnim = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0,
				Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0,
				Animation.RELATIVE_TO_SELF, 1);
		tansBackAnim.setDuration(500);
	}

	/**
	 * 设置各种模式的画廊
	 * 
	 * @param model
	 *            :选择的模式
	 */
	public void setGallery(int model) {
		// Each call throws away the previous pages and builds a new ScrollLayout with three
		// 3-column GridViews, one per page adapter, after setting the mode on each. Vertical
		// spacing scales with width, e.g. widthScale 1.5 gives 36 px.
		modelLayout.setVisibility(View.VISIBLE);
		levelicon.setVisibility(View.VISIBLE);
		modelLayout.removeAllViews();
		levelGallery = new ScrollLayout(this);

		for (int i = 0; i < 3; i++) {
			GridView appPage = new GridView(this);
			adpater[i].setModel(model);
			appPage.setAdapter(adpater[i]);
			appPage.setVerticalSpacing((int) (24 * GameConfig.widthScale));
			appPage.setNumColumns(3);

			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);

			levelGallery.addView(appPage, lp);
			appPage.setGravity(Gravity.CENTER);
		}
		// The dots are reset to the first page before setToScreen moves to the stored page, and
		// the listener is attached only after that move.
		levellocal1.setBackgroundResource(R.drawable.pagecurrent);
		levellocal2.setBackgroundResource(R.drawable.pageno);
		levellocal3.setBackgroundResource(R.drawable.pageno);

		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.FILL_PARENT,
				RelativeLayout.LayoutParams.FILL_PARENT);
		modelLayout.addView(levelGallery, lp);
		levelGallery.setToScreen(index);
		levelGallery.setOnItemSelectedListener(new ScrollLayout.OnItemSelectedListener() {
			@Override
			public void onItemSelected(int index) {
				// The page is stored in index so onRestart can reopen it; pages outside 0..2 leave
				// the dots unchanged.
				ModelActivity.this.index = index;
				switch (index) {
				case 0:
					levellocal1.setBackgroundResource(R.drawable.pagecurrent);
					levellocal2.setBackgroundResource(R.drawable.pageno);
					levellocal3.setBackgroundResource(R.drawable.pageno);
					break;
				case 1:
					levellocal1.setBackgroundResource(R.drawable.pageno);
					levellocal2.setBackgroundResource(R.drawable.pagecurrent);
					levellocal3.setBackgroundResource(R.drawable.pageno);
					break;
				case 2:
					levellocal1.setBackgroundResource(R.drawable.pageno);
					levellocal2.setBackgroundResource(R.drawable.pageno);
					levellocal3.setBackgroundResource(R.drawable.pagecurrent);
					break;
				default:
					break;
				}
			}
		});
	}

	/**
	 * 控件查询
	 */
	private void findView() {
		settingbtn = (LinearLayout) findViewById(R.id.m_settingbtn);
		settingiv = (ImageView) findViewById(R.id.m_settingiv);
		settingLayout = (LinearLayout) findViewById(R.id.m_settingLayout);
		soundbtn = (Button) findViewById(R.id.m_soundbtn);
		musicbtn = (Button) findViewById(R.id.m_musicbtn);
		mback = (ImageButton) findViewById(R.id.m_backbt);
		levelicon = (LinearLayout) findViewById(R.id.levelicon);
		levellocal1 = (ImageView) findViewById(R.id.levellocal1);
		levellocal2 = (ImageView) findViewById(R.id.levellocal2);
		levellocal3 = (ImageView) findViewById(R.id.levellocal3);
		modelGallery = (MyGallery) findViewById(R.id.modelgallery);
		modelContent = (ImageView) findViewById(R.id.modelcontent);
		endlessModelayout = (LinearLayout) findViewById(R.id.endlessmodelayout);
		endlessModeltoplevel = (ImageNumberView) findViewById(R.id.toplevelnum);
		endlesstopsorcenum = (ImageNumberView) findViewById(R.id.topsorcenum);
		endlessModelPlay = (ImageButton) findViewById(R.id.levelplaybt);
		modelLayout = (RelativeLayout) findViewById(R.id.modelLayout);
		// Placeholder only; setGallery replaces it with a new instance every time.
		levelGallery = new ScrollLayout(this);
	}

	/**
	 * 设置listener
	 */
	private void setListener() {
		modelGallery.setOnItemSelectedListener(this);
		modelGallery.setOnItemClickListener(this);
		settingbtn.setOnClickListener(this);
		musicbtn.setOnClickListener(this);
		soundbtn.setOnClickListener(this);
		mback.setOnClickListener(this);
		// 设置初始图标背景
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
		// Starts hidden to match open being false, so the first settings tap slides it in.
		settingLayout.setVisibility(View.INVISIBLE);
		// The same digit bitmaps feed both number views, which draw the top level and top score as
		// images.
		myBitmap = GameImage.getInstand().score;
		endlessModeltoplevel.setMyBitmap(myBitmap);
		endlesstopsorcenum.setMyBitmap(myBitmap);
		endlessModeltoplevel.setText(Common.top_endless + "");
		endlesstopsorcenum.setText(Common.top_score + "");
		endlessModelPlay.setOnClickListener(this);

	}

	/**
	 * 加载关卡信息，共30个关卡，分为三页
	 */
	private void init() {
		list = new ArrayList<List<LevelInfo>>();
		List<LevelInfo> levelInfolist1 = new ArrayList<LevelInfo>();
		List<LevelInfo> levelInfolist2 = new ArrayList<LevelInfo>();
		List<LevelInfo> levelInfolist3 = new ArrayList<LevelInfo>();

		// Levels are numbered from 1 and split by index: 0–11 go to page one, 12–23 to page two,
		// and every index from 24 up to page three, e.g. j=12 becomes level 13 on page two.
		for (int j = 0; j < Common.TOTALLEVEL; j++) {
			LevelInfo tempInfo = new LevelInfo();
			tempInfo.setLevleid(j + 1);
			if (j < 12) {
				levelInfolist1.add(tempInfo);
			} else if (j < 24 && j > 11) {
				levelInfolist2.add(tempInfo);
			} else {
				levelInfolist3.add(tempInfo);
			}
		}

		list.add(levelInfolist1);
		list.add(levelInfolist2);
		list.add(levelInfolist3);

		// 模式选择的适配图片
		List<Map<String, Integer>> imglist = new ArrayList<Map<String, Integer>>();
		// 经典模式
		Map<String, Integer> map4 = new HashMap<String, Integer>();
		// List order sets the carousel positions (0 classic, 1 timed, 2 endless), which
		// onItemSelected and onItemClick match by position.
		map4.put("modelbutton", R.drawable.classicmodelbg);
		imglist.add(map4);

		// 计时模式
		Map<String, Integer> map5 = new HashMap<String, Integer>();
		map5.put("modelbutton", R.drawable.timemodelbg);
		imglist.add(map5);

		// 无限模式
		Map<String, Integer> map6 = new HashMap<String, Integer>();
		map6.put("modelbutton", R.drawable.endlessmodelbg);
		imglist.add(map6);

		adpater = new LevelitemAdapater[3];
		for (int i = 0; i < 3; i++) {
			// The three page adapters live for the whole activity; setGallery reuses them and only
			// changes their mode.
			adpater[i] = new LevelitemAdapater(this, list.get(i));
		}
		carouseAdapater = new CarouselAdapater(this, imglist);
		modelGallery.setAdapter(carouseAdapater);
		// Selecting the first item together with the classic description keeps the text in step
		// with the carousel before any scroll.
		modelGallery.setSelection(0);
		modelContent.setBackgroundResource(R.drawable.classicmodelcontent);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.m_backbt:
			// On the carousel, back closes the activity; inside a mode it returns to the carousel
			// and resets the stored page to the first.
			if (ismodelselect) {
				Common.isInModelActivity = false;
				finish();
			} else {
				modelGallery.setVisibility(View.VISIBLE);
				modelContent.setVisibility(View.VISIBLE);
				modelLayout.setVisibility(View.GONE);
				levelicon.setVisibility(View.GONE);
				endlessModelayout.setVisibility(View.GONE);
				ismodelselect = true;
				index = 0;
			}
			break;
		case R.id.m_settingbtn:
			// 启动设置图标的旋转
			settingiv.startAnimation(rotateAnim);
			// The gear spins on every tap while open flips, so taps alternate between sliding the
			// panel in and out.
			open = !open;
			if (open) {
				settingLayout.startAnimation(tansAnim);
				settingLayout.setVisibility(View.VISIBLE);
			} else {
				settingLayout.startAnimation(tansBackAnim);
				settingLayout.setVisibility(View.INVISIBLE);
			}
			break;
		case R.id.m_soundbtn:
			Common.sound = !Common.sound;
			// The new value is written at once under "sound" so it survives a restart.
			SharedPreferences.Editor soundEditor = Common.sharedPreferences.edit();
			soundEditor.putBoolean("sound", Common.sound);
			soundEditor.commit();
			if (Common.sound) {
				soundbtn.setBackgroundResource(R.drawable.sound);
			} else {
				soundbtn.setBackgroundResource(R.drawable.sound_no);
			}
			break;
		case R.id.m_musicbtn:
			Common.music = !Common.music;
			SharedPreferences.Editor musicEditor = Common.sharedPreferences.edit();
			musicEditor.putBoolean("music", Common.music);
			musicEditor.commit();
			// domusic starts or stops the service to match the toggled value.
			domusic();
			if (Common.music) {
				musicbtn.setBackgroundResource(R.drawable.music);
			} else {
				musicbtn.setBackgroundResource(R.drawable.music_no);
			}
			break;
		case R.id.levelplaybt:
			// Clearing the flag keeps onStop from stopping the service a second time; the game
			// always starts in endless mode at level 1.
			Common.isInModelActivity = false;
			if (Common.music) {
				Intent intent = new Intent(this, MusicService.class);
				stopService(intent);
			}

			Intent intent = new Intent(this, PlayGameActivity.class);
			intent.putExtra("model", Common.MODEL_ENDLESS);
			intent.putExtra("level", 1);
			startActivity(intent);
			break;
		}
	}

	@Override
	public void onItemSelected(AdapterView<?> arg0, View arg1, int position,
			long arg3) {
		// Only swaps the description image as the carousel scrolls; the mode is chosen only on
		// click.
		switch (position) {
		case 0:
			modelContent.setBackgroundResource(R.drawable.classicmodelcontent);
			break;
		case 1:
			modelContent.setBackgroundResource(R.drawable.timemodelcontent);
			break;
		case 2:
			modelContent.setBackgroundResource(R.drawable.endlessmodelcontent);
			break;
		default:
			break;
		}
	}

	@Override
	public void onNothingSelected(AdapterView<?> arg0) {
	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int position,
			long arg3) {
		// Hiding the carousel and clearing ismodelselect makes both back paths return here instead
		// of leaving. The endless mode shows its own panel and never builds the level grid or the
		// page dots.
		modelGallery.setVisibility(View.GONE);
		modelContent.setVisibility(View.GONE);
		ismodelselect = false;
		switch (position) {
		case 0:
			Common.model = Common.MODEL_CLASS;
			setGallery(Common.model);
			break;
		case 1:
			Common.model = Common.MODEL_TIME;
			setGallery(Common.model);
			break;
		case 2:
			Common.model = Common.MODEL_ENDLESS;
			modelLayout.setVisibility(View.GONE);
			endlessModelayout.setVisibility(View.VISIBLE);
			break;
		}
	}

	/**
	 * Current page of the level grid, 0 to 2; set by page swipes and reset to 0 whenever the
	 * carousel comes back.
	 */
	private int index;

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Inside a mode, back returns to the carousel and skips super, so the activity stays open.
		if (keyCode == KeyEvent.KEYCODE_BACK && !ismodelselect) {
			modelGallery.setVisibility(View.VISIBLE);
			modelContent.setVisibility(View.VISIBLE);
			endlessModelayout.setVisibility(View.GONE);
			modelLayout.setVisibility(View.GONE);
			levelicon.setVisibility(View.GONE);
			ismodelselect = true;
			index = 0;
			return false;
		} else {
			if (keyCode == KeyEvent.KEYCODE_BACK && ismodelselect) {
				// On the carousel, the key falls through to super, which closes the activity.
				ismodelselect = false;
				// As with the on-screen back, onStop then leaves the music running.
				Common.isInModelActivity = false;
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * 启动或者停止播放音乐
	 */
	private void domusic() {
		// Both branches are safe to repeat: the service is only asked to start or stop to match
		// the current setting.
		if (Common.music) {
			Intent intent = new Intent(this, MusicService.class);
			startService(intent);
		} else {
			Intent intent = new Intent(this, MusicService.class);
			stopService(intent);
		}
	}

	/**
	 * Stops the service whatever the setting, since onStop must silence music when the screen is
	 * left by an outside path.
	 */
	private void stopmusic() {
		Intent intent = new Intent(this, MusicService.class);
		stopService(intent);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// MobclickAgent's resume and pause calls come in pairs so each visible period of this
		// screen is counted.
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		MobclickAgent.onPause(this);
		super.onPause();
	}
}
