/*
 * Runs one round of the tile-matching board game. A worker thread loads the looping music, then
 * the main-thread handler builds the board from GameConfig.map and starts a Timer that advances
 * timeNumber every 100 ms until it reaches totalTime. Touching two small tiles asks
 * GameMathematics.checkout whether they link; if they do, xiaoqu clears both cells, grants items,
 * time and combo credit, and calls passLevel once spriteMap is empty. Board state lives in static
 * GameConfig fields shared with GameMathematics, and timer threads only post messages, so all view
 * changes happen on the main thread. onLoadScene must run before startGame, restartGame or
 * nextLevel, because it creates gameMath and the selection Points they use.
 */
package com.pridevia.link.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences.Editor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.AbsoluteLayout;
import android.widget.AbsoluteLayout.LayoutParams;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.pridevia.link.R;
import com.pridevia.link.utils.Common;
import com.pridevia.link.utils.GameConfig;
import com.pridevia.link.utils.GameDialog;
import com.pridevia.link.utils.GameImage;
import com.pridevia.link.utils.GameMathematics;
import com.pridevia.link.view.BeatView;
import com.pridevia.link.view.ImageNumberView;
import com.pridevia.link.view.Sprite;
import com.pridevia.link.view.SpriteView;
import com.pridevia.link.view.TimeView;
import com.mobclick.android.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Serves as the touch listener for every playable small tile and as the click listener for the
 * item buttons and every pause-menu button.
 */
public class PlayGameActivity extends Activity implements OnTouchListener, OnClickListener, AnimationListener {
	/**
	 * Every duration is stored in ticks of this length, so a 60 second level becomes 60 * 1000 /
	 * 100 = 600 ticks.
	 */
	private final int TIMESLEEP = 100;// 更新时间的间隔时间

	private MediaPlayer mPlayer;

	/**
	 * Used as levelNumber - 1 to index the Common time tables and rating arrays, so it must be at
	 * least 1.
	 */
	public int levelNumber;// 当前关卡
	/**
	 * Selects the time table in initGameData, which items carry over in restartGame and nextLevel,
	 * and the scoring branch in passLevel.
	 */
	private int model;// 模式，1过关，2计时，3无穷
	/**
	 * Read from a table in seconds, then converted to ticks by initGameData; from then on it is
	 * the progress bar maximum.
	 */
	private int totalTime;// 总时间
	/**
	 * Elapsed ticks shown on the time bar; the timer thread raises it and addTime lowers it, so it
	 * can move backwards.
	 */
	private int timeNumber;// 时间数
	private int dj_bombNumber;// 炸弹道具的数目
	private int dj_resetNumber;// 重排道具的数目
	private int dj_searchNumber;// 查找道具的数目
	public int pokerNumber;// 当前关卡的图片的数目
	public int score;// 积分

	private ImageNumberView bombNumber;// 炸弹道具的数目（显示）
	private ImageNumberView resetNumber;// 重拍道具的数目（显示）
	private ImageNumberView searchNumber;// 查找道具的数目（显示）
	public AbsoluteLayout mylayout;// 底层，放置小图片的
	public AbsoluteLayout mylayout1;// 上层，放置被选择的大图片
	public AbsoluteLayout mylayout2;// 放置动画以及连线的
	private ImageButton resetBtn;// 重排
	private ImageButton bombBtn;// 炸
	private ImageButton findBtn;// 找
	private ImageButton backBtn;// 暂停菜单中的返回按钮
	private ImageButton aboutBtn;// 暂停菜单中的关于按钮（显示帮助）
	private ImageButton restartBtn;// 暂停菜单中重新开始按钮
	private ImageButton musicBtn;// 暂停菜单中开关音乐的播放
	private ImageButton soundBtn;// 暂停菜单中开关音效的播放
	private RelativeLayout gameMenuLayout;// 暂停菜单界面
	private TimeView timepb;// 游戏中的时间条
	private Button pauseBtn;// 暂停按钮
	private Button startBtn;// 继续游戏的按钮
	private GameMathematics gameMath;// 游戏算法的类
	public Point oldPoint, newPoint;// 默认的点，用于比较
	public Runnable clearRun;// 用于清除动画的线程
	private SpriteView bigview;// 用于放置大的动画
	private SpriteView newBigview;
	private SpriteView minview;
	private SpriteView newMinview;
	/**
	 * Written on the main thread and read by the timer thread; while true the timer task skips its
	 * tick, which freezes the clock.
	 */
	private volatile boolean pause;// 标识游戏是否暂停
	private Timer gameTimer;// 定时器，更新时间条的
	private GameDialog gameDialog;// 通关后的提示框
	/**
	 * endTime and startTime are millisecond timestamps that countBeat uses to decide whether a
	 * match continues the combo.
	 */
	private long endTime;
	private long startTime;
	/**
	 * Longest combo run in the current round, reset to 0 by startGame and used in ratings and
	 * endless scoring.
	 */
	private int totalClick;
	private Animation leftAnim;// 向左移出去的动画
	private Animation backrightAnim;// 点击向左移出之后的移回的动画
	private Animation backrightAnim2;// 停止游戏时候的移出动画
	private ImageView closeMusic;
	private ImageView closeSound;
	private FrameLayout frameLayout;// 使背景变暗的帧布局
	private Animation darkAnim;
	private Animation beatAnim;
	private ImageNumberView levelNumberView;
	private BeatView beatView;
	/**
	 * Length of the current run of quick matches; countBeat sets it back to 0 after a gap longer
	 * than 3 seconds.
	 */
	private int click;// 暂时的连击计数
	/**
	 * Star rating from 1 to 3, set in passLevel before the result dialog is built.
	 */
	private int rating;// 星级
	private SpriteView baoza;// 爆炸的动画
	private SpriteView baoza1;
	/**
	 * The button target coordinates are filled once in onLoadScene, after layout, and serve as the
	 * end points of the fly-to-button animations in xiaoqu.
	 */
	private int resetX;
	private int resetY;// 重排按钮的y
	private int searchX;// 查找按钮的x
	private int searchY;// 查找按钮的y
	private int bombX;
	private int bombY;// 炸弹按钮的y
	/**
	 * Item counts left at the end of the last passed time-mode level; restartGame restores them in
	 * that mode instead of the defaults.
	 */
	private int lastdj_reset = Common.DJ_RESET;
	private int lastdj_bomb = Common.DJ_BOMB;
	private int lastdj_search = Common.DJ_SEARCH;// 上一关的道具数目

	/**
	 * One-shot timer for the dark overlay; it is null when no overlay is pending, which is how
	 * passLevel knows whether to cancel it.
	 */
	private Timer timer;
	/**
	 * Ticks elapsed in this level; unlike timeNumber, addTime never reduces it, so it gives the
	 * reported play time.
	 */
	private int times;

	/**
	 * Main-thread handler: message 1 builds the scene once the music is ready, and message 2
	 * empties the animation layer.
	 */
	public Handler handler;
	/**
	 * Receives messages from timer threads: 0 redraws the bar, 1 ends the game, 2 adds tiles, 3
	 * darkens, 4 removes the overlay.
	 */
	public Handler timeHandler;

	/**
	 * Called when the activity is first created.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Each setup step depends on the one before it.
		super.onCreate(savedInstanceState);

		this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setContentView(R.layout.playgame);

		GameConfig.install();
		// Views must be found before listeners and init use them, and the handlers must exist
		// before the loader thread below posts to handler.
		findView();
		setListener();
		setHandler();
		init();
		//创建一个新的线程载入游戏音乐
		new Thread(new Runnable() {
			public void run() {
				// The player is created off the main thread; only after it exists does message 1
				// build the board, so later calls to mPlayer find it set.
				mPlayer = MediaPlayer.create(getApplicationContext(), R.raw.gamemusic);
				mPlayer.setLooping(true);
				handler.sendEmptyMessage(1);
			}
		}).start();

	}

	@Override
	protected void onStart() {

		super.onStart();
	}

	/**
	 * Both handlers are created here on the main thread, so their messages are handled there even
	 * when a Timer thread sends them.
	 */
	public void setHandler() {
		handler = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				case 1:
					// 载入游戏
					onLoadScene();
					break;
				case 2:// 清空动画的层
					// Removes the explosion sprites that xiaoqu adds, plus anything gameMath
					// placed on this layer; clearRun posts this message 500 ms after each match.
					mylayout2.removeAllViews();
					break;

				default:
					break;
				}
			}
		};

		timeHandler = new Handler() {
			public void handleMessage(android.os.Message msg) {
				switch (msg.what) {
				case 0:
					// 更新时间条
					timepb.setProgress(timeNumber);
					break;
				case 1:
					// 时间到，游戏结束
					gameOver();
					break;
				case 2:
					// 调用增加图片的方法
					addPoker();
					break;
				case 3:
					dark();
					break;
				case 4:
					// Fades the overlay out over 500 ms and hides it, then nulls timer so
					// passLevel does not try to cancel it again.
					AlphaAnimation disappear = new AlphaAnimation(1.0f, 0.0f);
					disappear.setDuration(500);
					frameLayout.startAnimation(disappear);
					frameLayout.setVisibility(View.GONE);
					timer = null;
					break;
				default:
					break;
				}

			};
		};
	}

	/**
	 * 游戏结束
	 */
	public void gameOver() {
		// Music is paused only when enabled, because mPlayer is only started in that case.
		if (Common.music) {
			mPlayer.pause();
		}
		Common.soundPlay.play(Common.ID_SOUND_LOSE, 0);// 播放失败声音
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("guanka", levelNumber + "/" + Common.TOTALLEVEL);// 失败显示当前关卡数以及总关卡数
		map.put("model", model);
		// In endless mode the combo adds a bonus before the score is shown; for example, a best
		// run of 4 adds 20 points.
		if (model == Common.MODEL_ENDLESS) {// 无尽模式时
			score += totalClick*5;
			map.put("score", score);// 积分
			map.put("historyScore", Common.top_score);// 历史最佳积分
			// A new best score is saved to the "gameInfo" preferences, which are opened here if no
			// screen has opened them yet.
			if (Common.top_score < score) {// 更新历史最佳积分
				Common.top_score = score;
				if (Common.sharedPreferences == null)
					Common.sharedPreferences = getSharedPreferences("gameInfo", Activity.MODE_PRIVATE);
				Editor editor = Common.sharedPreferences.edit();
				editor.putInt("top_score", score);
				editor.commit();
			}
		}
		// The false flag asks the dialog for its failure form.
		gameDialog.showDialog(this, false, map);
	}

	/**
	 * 重新开始游戏
	 */
	public void restartGame() {
		// Replays the current level, except in endless mode, which starts again from level 1; the
		// score is always reset.
		if (Common.music) {
			mPlayer.start();
		}
		if (model == Common.MODEL_ENDLESS)
			levelNumber = 1;
		score = 0;
		// Time mode restores the item counts saved at the last passed level; the other modes go
		// back to the defaults.
		if (model != Common.MODEL_TIME) {
			initDaojuNumber();
		} else {
			dj_searchNumber = lastdj_search;
			dj_bombNumber = lastdj_bomb;
			dj_resetNumber = lastdj_reset;
			searchNumber.setText(dj_searchNumber + "");
			bombNumber.setText(dj_bombNumber + "");
			resetNumber.setText(dj_resetNumber + "");
			resetBtn.setEnabled(true);
			bombBtn.setEnabled(true);
			findBtn.setEnabled(true);
		}
		// initGameData resets the counters, and the running gameTimer is cancelled so that two
		// timers never advance timeNumber together.
		initGameData();
		gameTimer.cancel();
		startGame();
	}

	/**
	 * Expects the previous gameTimer to be stopped already, as passLevel does. Only class mode
	 * refills items; time and endless keep what is left.
	 */
	public void nextLevel() {
		levelNumber++;
		initGameData();
		if (model == Common.MODEL_CLASS) {
			initDaojuNumber();
		}
		startGame();
	}

	/**
	 * 从数字到字符串的转换
	 */
	public String changeToLevelNumber(int levelNumber) {
		// Pads to three digits for the level display: 7 becomes "007", 42 becomes "042", and 123
		// or more is kept as it is.
		String number;
		if (levelNumber < 10) {
			number = "00" + levelNumber;
		} else if (levelNumber < 100) {
			number = "0" + levelNumber;
		} else {
			number = levelNumber + "";
		}
		return number;
	}

	public void init() {
		Intent intent = this.getIntent();
		// The starting level defaults to 1 and the mode to MODEL_TIME when the intent carries no
		// extras.
		levelNumber = intent.getIntExtra("level", 1);
		model = intent.getIntExtra("model", Common.MODEL_TIME);
		Bitmap bit[] = GameImage.getInstand().levelNumber;
		levelNumberView.setMyBitmap(bit);
		initGameData();
		// The cross images over the music and sound buttons are shown only while that option is
		// off.
		if (Common.music) {
			closeMusic.setVisibility(View.GONE);
		} else {
			closeMusic.setVisibility(View.VISIBLE);
		}
		if (Common.sound) {
			closeSound.setVisibility(View.GONE);
		} else {
			closeSound.setVisibility(View.VISIBLE);
		}
		// The three backgrounds and the flash bitmap are handed to the time bar, which chooses
		// among them itself.
		Bitmap[] bitmap = { BitmapFactory.decodeResource(getResources(), R.drawable.rateoverbg),
				BitmapFactory.decodeResource(getResources(), R.drawable.ratebg), BitmapFactory.decodeResource(getResources(), R.drawable.ratelessbg), };
		timepb.setBitmap(bitmap, GameImage.getInstand().fashBit);
		searchNumber.setMyBitmap(GameImage.getInstand().number);
		bombNumber.setMyBitmap(GameImage.getInstand().number);
		resetNumber.setMyBitmap(GameImage.getInstand().number);
		// The counters show "00" until onLoadScene sets the real counts.
		searchNumber.setText("00");
		bombNumber.setText("00");
		resetNumber.setText("00");

		// A 500 ms fade-in that dark() reuses each time the overlay appears.
		darkAnim = new AlphaAnimation(0.0f, 1.0f);
		darkAnim.setDuration(500);

	}

	public void initDaojuNumber() {
		dj_searchNumber = Common.DJ_SEARCH;
		dj_bombNumber = Common.DJ_BOMB;
		dj_resetNumber = Common.DJ_RESET;
		searchNumber.setText(dj_searchNumber + "");
		bombNumber.setText(dj_bombNumber + "");
		resetNumber.setText(dj_resetNumber + "");
		resetBtn.setEnabled(true);
		bombBtn.setEnabled(true);
		findBtn.setEnabled(true);
	}

	/**
	 * 初始化游戏资料
	 */
	public void initGameData() {

		// Picks the level length in seconds from the mode's table; an unknown model leaves the
		// previous totalTime in place.
		switch (model) {
		case Common.MODEL_CLASS:
			totalTime = Common.class_times[levelNumber - 1];
			break;
		case Common.MODEL_TIME:
			totalTime = Common.time_times[levelNumber - 1];
			break;
		case Common.MODEL_ENDLESS:
			totalTime = Common.endless_time;
			break;
		default:
			break;
		}

		// Converts seconds to ticks, for example 60 * 1000 / 100 = 600.
		totalTime = totalTime * 1000 / TIMESLEEP;
		timeNumber = 0;// 时间重置
		times = 0;
		levelNumberView.setText(changeToLevelNumber(levelNumber));// 关卡数
	}

	/**
	 * 载入游戏
	 */
	private void onLoadScene() {
		// Runs once, after the music is ready; the Points and gameMath created here are reused by
		// every later start.
		oldPoint = new Point();
		newPoint = new Point();
		gameMath = new GameMathematics(this, mylayout2);
		// This centers a cell-wide target under the button. For example, a button 80 wide with
		// colWidth 40 gives left + 20.
		resetX = resetBtn.getLeft() + (resetBtn.getWidth() - GameConfig.colWidth) / 2;
		// Each Y value is the screen height minus the button's bottom edge; for example, an 800 px
		// screen and a bottom at 760 give 40.
		resetY = GameConfig.SCREENHEIGH - resetBtn.getBottom();
		searchX = findBtn.getLeft() + (findBtn.getWidth() - GameConfig.colWidth) / 2;
		searchY = GameConfig.SCREENHEIGH - findBtn.getBottom();
		bombX = bombBtn.getLeft() + (bombBtn.getWidth() - GameConfig.colWidth) / 2;
		bombY = GameConfig.SCREENHEIGH - bombBtn.getBottom();
		// Sets the starting item counts before the first board is dealt.
		initDaojuNumber();
		startGame();//开始游戏

	}

	/**
	 * 开始游戏
	 */
	public void startGame() {
		// Deals a fresh board and starts a new clock, using the level data that initGameData
		// prepared.
		if (Common.music) {
			mPlayer.start();
		}
		// 新的地图上没有选中的图片
		oldPoint.set(0, 0);
		minview = null;
		bigview = null;
		mylayout.removeAllViews();// 清空当前界面上的所有组件（以便游戏的重新开始）
		mylayout1.removeAllViews();
		// Must come before createPic, which reads GameConfig.map to decide each cell's content.
		gameMath.randomPic(levelNumber, model);// 用于随机生成地图
		createPic();// 用于创建图片
		totalClick = 0;// 连击计数增加
		timepb.setVisibility(View.VISIBLE);
		// The bar runs from 0 to totalTime ticks.
		timepb.setMax(totalTime);// 计算总的游戏时间
		timepb.setProgress(timeNumber);
		gameTimer = new Timer();// 定时器，每个TIMESLEEP更新时间条
		TimerTask mTimerTask = new TimerTask() {
			@Override
			public void run() {
				if (!pause) {
					// Plays a warning once per second during the last 50 ticks; with totalTime 600
					// it sounds at 560, 570, 580, 590 and 600.
					if ((timeNumber > totalTime - 50) && (timeNumber % 10 == 0)) {
						Common.soundPlay.play(Common.ID_SOUND_TIMEOUT, 0);
					}
					// At the limit the task cancels its own timer and sends game over to the main
					// thread instead of touching views itself.
					if (timeNumber >= totalTime) {// 游戏失败
						gameTimer.cancel();
						timeHandler.sendEmptyMessage(1);

					} else {
						synchronized (PlayGameActivity.this) {// addTime changes it on the main thread
							timeNumber++;
						}
						times++;
						timeHandler.sendEmptyMessage(0);// 更新时间条
					}
				}

			}
		};
		gameTimer.schedule(mTimerTask, 0, TIMESLEEP);
		// Only class and time modes report a level-start event to the analytics agent.
		if (model == Common.MODEL_CLASS) {
			MobclickAgent.onEvent(this, "class_level" + levelNumber, "startgame");
		} else if (model == Common.MODEL_TIME) {
			MobclickAgent.onEvent(this, "time_level" + levelNumber, "startgame");
		}

	}

	private void findView() {
		mylayout = (AbsoluteLayout) findViewById(R.id.mylayout);
		mylayout1 = (AbsoluteLayout) findViewById(R.id.mylayout1);
		mylayout2 = (AbsoluteLayout) findViewById(R.id.mylayout2);
		resetBtn = (ImageButton) findViewById(R.id.reset);
		bombBtn = (ImageButton) findViewById(R.id.bomb);
		findBtn = (ImageButton) findViewById(R.id.find);
		gameMenuLayout = (RelativeLayout) findViewById(R.id.game_menu);
		timepb = (TimeView) findViewById(R.id.timebar);
		pauseBtn = (Button) findViewById(R.id.pause);
		startBtn = (Button) findViewById(R.id.gamestart);
		levelNumberView = (ImageNumberView) findViewById(R.id.levelnumber);
		// The dialog object is made once and reused for every win and loss in this activity.
		gameDialog = new GameDialog(this);
		backBtn = (ImageButton) findViewById(R.id.play_backbtn);
		aboutBtn = (ImageButton) findViewById(R.id.play_aboutbtn);
		restartBtn = (ImageButton) findViewById(R.id.play_restartbtn);
		musicBtn = (ImageButton) findViewById(R.id.play_musicbtn);
		soundBtn = (ImageButton) findViewById(R.id.play_soundbtn);
		closeMusic = (ImageView) findViewById(R.id.closemusic);
		closeSound = (ImageView) findViewById(R.id.closesound);
		resetNumber = (ImageNumberView) findViewById(R.id.resetNumber);
		bombNumber = (ImageNumberView) findViewById(R.id.bombNumber);
		searchNumber = (ImageNumberView) findViewById(R.id.searchNumber);
		frameLayout = (FrameLayout) findViewById(R.id.frameLayout);
	}

	private void setListener() {
		resetBtn.setOnClickListener(this);
		pauseBtn.setOnClickListener(this);
		// The pause menu and the dark overlay both start hidden; pauseGame and dark() show them.
		gameMenuLayout.setVisibility(View.GONE);
		startBtn.setOnClickListener(this);
		findBtn.setOnClickListener(this);
		bombBtn.setOnClickListener(this);
		soundBtn.setOnClickListener(this);
		musicBtn.setOnClickListener(this);
		aboutBtn.setOnClickListener(this);
		backBtn.setOnClickListener(this);
		restartBtn.setOnClickListener(this);
		frameLayout.setVisibility(View.GONE);
		// Alpha 220 of 255 dims the board heavily but keeps a little of it visible.
		frameLayout.getBackground().setAlpha(220);
	}

	/**
	 * 随机生成图片
	 */
	public void randomPic() {
		// Fills 64 slots with 16 kinds, 4 copies each, values 5 to 20, then shuffles them.
		GameConfig.array = new int[64];
		for (int i = 0; i < 16; i++) {
			GameConfig.array[i * 4] = i + 5;
			GameConfig.array[i * 4 + 1] = i + 5;
			GameConfig.array[i * 4 + 2] = i + 5;
			GameConfig.array[i * 4 + 3] = i + 5;
		}

		// 设置随机打乱
		for (int i = GameConfig.array.length - 1; i > 0; i--) {
			// x is drawn from 0 to i - 1, so each slot swaps with an earlier one.
			int x = new Random().nextInt(i);
			int temp;
			temp = GameConfig.array[x];
			GameConfig.array[x] = GameConfig.array[i];
			GameConfig.array[i] = temp;
		}
	}

	/**
	 * 创建图片
	 */
	public void createPic() {
		// The loops below fill indices 1 to 8 only, so index 0 in each direction is never filled.
		GameConfig.minSprite = new SpriteView[GameConfig.horizNum + 2][GameConfig.vertNum + 2];
		GameConfig.bigSprite = new SpriteView[GameConfig.horizNum + 2][GameConfig.vertNum + 2];
		// 打乱动画图片
		for (int i = GameImage.getInstand().aniImgSpr.size() - 2; i > 4; i--) {
			// Gives x in the range 4 to i - 1.
			int x = new Random().nextInt(i - 4) + 4;
			Sprite temp = GameImage.getInstand().aniImgSpr.get(i);
			GameImage.getInstand().aniImgSpr.set(i, GameImage.getInstand().aniImgSpr.get(x));
			GameImage.getInstand().aniImgSpr.set(x, temp);
			Sprite temp2 = GameImage.getInstand().bigImgSpr.get(i);
			GameImage.getInstand().bigImgSpr.set(i, GameImage.getInstand().bigImgSpr.get(x));
			GameImage.getInstand().bigImgSpr.set(x, temp2);
		}
		// The shared collections are rebuilt for each new board, which drops the entries of the
		// old one.
		GameConfig.keyList = new ArrayList<Point>();
		GameConfig.removeList = new ArrayList<Point>();
		GameConfig.spriteMap = new HashMap<String, Point>();
		GameConfig.stoneMap = new HashMap<String, Point>();
		for (int i = 1; i < 9; i++) {
			for (int j = 1; j < 9; j++) {
				GameConfig.minSprite[i][j] = new SpriteView(this);
				GameConfig.bigSprite[i][j] = new SpriteView(this);
				// Builds the key by joining the two digits, so (3, 7) becomes "37"; keys are
				// distinct because both indices are single digits from 1 to 8.
				String key = i + "" + j;
				GameConfig.minSprite[i][j].setPoint(new Point(i, j));
				// Every cell gets both views, even when empty, so addPoker can later reuse the
				// hidden views at removed positions.
				mylayout.addView(GameConfig.minSprite[i][j]);
				mylayout1.addView(GameConfig.bigSprite[i][j]);
				// 如果地图与按坐标索引的数字不等于0
				if (GameConfig.map[i][j] != 0) {
					// A value of -1 marks a stone: it is drawn but has no touch listener and is
					// not put in spriteMap, so it does not hold up passLevel.
					if (GameConfig.map[i][j] == -1) {
						Bitmap bit = BitmapFactory.decodeResource(getResources(), R.drawable.stone);
						GameConfig.minSprite[i][j].setBitmap(bit);
						// Column j gives the x position and row i gives the y position: left =
						// paddingLeft + colWidth * j.
						LayoutParams lp = new AbsoluteLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, GameConfig.paddingLeft
								+ GameConfig.colWidth * j, GameConfig.paddingTop + GameConfig.colHeight * i);
						GameConfig.minSprite[i][j].setLayoutParams(lp);
						GameConfig.stoneMap.put(key, new Point(i, j));
					} else {
						GameConfig.minSprite[i][j].setOnTouchListener(this);
						// A map value v uses sprite v - 1, so the value decides both the picture
						// and, in xiaoqu, the reward.
						GameConfig.minSprite[i][j].setBitmaps(GameImage.getInstand().aniImgSpr.get(GameConfig.map[i][j] - 1), false);// 设置小动画图片
						GameConfig.bigSprite[i][j].setBitmaps(GameImage.getInstand().bigImgSpr.get(GameConfig.map[i][j] - 1), false);// 设置大动画图片
						LayoutParams lp = new AbsoluteLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, GameConfig.paddingLeft
								+ GameConfig.colWidth * j, GameConfig.paddingTop + GameConfig.colHeight * i);
						// The large image is shifted left and up by a quarter of imgWidth, for
						// example 16 px when imgWidth is 64.
						LayoutParams lp2 = new AbsoluteLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, GameConfig.paddingLeft
								+ GameConfig.colWidth * j - GameConfig.imgWidth / 4, GameConfig.paddingTop + GameConfig.colHeight * i - GameConfig.imgWidth
								/ 4);
						GameConfig.minSprite[i][j].setLayoutParams(lp);
						GameConfig.bigSprite[i][j].setLayoutParams(lp2);
						GameConfig.bigSprite[i][j].setVisibility(View.GONE);
						// spriteMap lists the tiles still in play and drives the end-of-level
						// check; keyList lists the same points.
						GameConfig.spriteMap.put(key, new Point(i, j));
						GameConfig.keyList.add(new Point(i, j));
						// m, from 1 to 6, spreads the entry animation over 50 to 300 ms; only when
						// m is 1, a one-in-six chance, does the tile keep its frame animation
						// running.
						int m = new Random().nextInt(6) + 1;// 随机数
						AnimationSet animSet = new AnimationSet(false);
						AlphaAnimation alp = new AlphaAnimation(0.2f, 1.0f);
						alp.setDuration(50 * m);
						ScaleAnimation scale = new ScaleAnimation(0.5f, 1.1f, 0.5f, 1.1f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
								0.5f);// 缩放动画（关于中心点）
						scale.setInterpolator(AnimationUtils.loadInterpolator(this, android.R.anim.accelerate_interpolator));
						scale.setDuration(50 * m);
						animSet.addAnimation(alp);
						animSet.addAnimation(scale);
						GameConfig.minSprite[i][j].startAnimation(animSet);
						if (m == 1) {
							GameConfig.minSprite[i][j].startAnimation();
						} else {
							GameConfig.minSprite[i][j].stopAnimation();
						}
					}
				} else {
					// Empty cells are recorded so addPoker can refill them.
					GameConfig.removeList.add(new Point(i, j));
				}
			}
		}
		/** 用于清除连线的动画 */
		clearRun = new Runnable() {
			@Override
			public void run() {
				handler.sendEmptyMessage(2);
			}
		};
		// Rebuilt for each board, because startGame clears mylayout1, which holds it.
		beatView = new BeatView(this, GameImage.getInstand().batter, GameImage.getInstand().batterNumber);// 连击动画
		beatView.setText(click + "", totalClick + "");
		mylayout1.addView(beatView);
		beatView.setVisibility(View.GONE);
		// The combo label rises two cell heights over 2 seconds and is hidden when the animation
		// ends.
		beatAnim = new TranslateAnimation(0, 0, 0, GameConfig.colHeight * (-2));
		beatAnim.setDuration(2000);
		beatAnim.setInterpolator(AnimationUtils.loadInterpolator(this, android.R.anim.linear_interpolator));
		beatAnim.setAnimationListener(new AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
				beatView.setVisibility(View.VISIBLE);
			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
				beatView.setVisibility(View.GONE);
			}
		});
	}

	/**
	 * 黑暗的效果
	 */
	public void dark() {
		// Shows and fades in the overlay, then removes it after 5 seconds through message 4.
		frameLayout.setVisibility(View.VISIBLE);
		frameLayout.startAnimation(darkAnim);
		timer = new Timer();
		TimerTask task = new TimerTask() {
			@Override
			public void run() {
				// The one-shot timer cancels itself before asking the main thread to remove the
				// overlay.
				if (timer != null)
					timer.cancel();
				timeHandler.sendEmptyMessage(4);
			}
		};
		timer.schedule(task, 5000);
	}

	/**
	 * 增加图片（游戏中）
	 */
	public void addPoker() {
		// Gathers every empty cell of the 8 by 8 board.
		List<Point> pList = new ArrayList<Point>();
		for (int i = 1; i < 9; i++) {
			for (int j = 1; j < 9; j++) {
				if (GameConfig.map[i][j] == 0) {//找出游戏盘中已经去除图片的位置
					pList.add(new Point(i, j));
				}
			}
		}
		// Tiles are added in pairs up to addPork, so an odd count rounds down; for example, 5
		// gives 2 pairs.
		int count = GameConfig.removeList.size();
		if (count >= GameConfig.addPork) {//如果数组的长度大于增加的图片数目
			count = GameConfig.addPork;
		}
		for (int i = 0; i < count / 2; i++) {//添加图片
			// Both tiles of a pair get the same value, from 5 to 28, so they can be matched with
			// each other.
			int num = new Random().nextInt(24) + 5;// 图片随机
			for (int j = 0; j < 2; j++) {
				int p = new Random().nextInt(GameConfig.removeList.size());
				Point point = GameConfig.removeList.get(p);
				Point viewpoint = pList.get(p);
				pList.remove(viewpoint);
				GameConfig.removeList.remove(point);
				// Reuses the hidden view at a removed grid position: its listener is restored and
				// its point is set to the cell it will now show.
				GameConfig.minSprite[point.x][point.y].setOnTouchListener(this);// 不用初始化，因为已经初始化过了（并且是透明的）
				GameConfig.minSprite[point.x][point.y].setPoint(viewpoint);// 需要设置以该位置的点作为数据对象的数据源
				GameConfig.minSprite[point.x][point.y].setBitmaps(GameImage.getInstand().aniImgSpr.get(num - 1), false);// 设置小动画图片
				GameConfig.bigSprite[point.x][point.y].setBitmaps(GameImage.getInstand().bigImgSpr.get(num - 1), false);// 设置大动画图片
				LayoutParams lp = new AbsoluteLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, GameConfig.paddingLeft
						+ viewpoint.y * GameConfig.colWidth, GameConfig.paddingTop + viewpoint.x * GameConfig.colHeight);
				LayoutParams lp2 = new AbsoluteLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, GameConfig.paddingLeft
						+ viewpoint.y * GameConfig.colWidth - GameConfig.imgWidth / 4, GameConfig.paddingTop + viewpoint.x * GameConfig.colHeight
						- GameConfig.imgWidth / 4);
				GameConfig.minSprite[point.x][point.y].setLayoutParams(lp);
				GameConfig.bigSprite[point.x][point.y].setLayoutParams(lp2);
				// The map gets the new value so checkout and the rebuilt flat array see the tile.
				GameConfig.map[viewpoint.x][viewpoint.y] = num;

				GameConfig.bigSprite[point.x][point.y].setVisibility(View.GONE);// 设置不可见
				GameConfig.minSprite[point.x][point.y].setVisibility(View.VISIBLE);

				// Links the shown cell to the grid slot that owns the views, which onTouch uses to
				// find the large image.
				GameConfig.spriteMap.put(viewpoint.x + "" + viewpoint.y, point);
				GameConfig.keyList.add(viewpoint);

				int m = new Random().nextInt(6) + 1;// 随机数
				// 创建动画，开始播放动画
				AnimationSet animSet = new AnimationSet(false);
				// 透明渐变动画
				AlphaAnimation alp = new AlphaAnimation(0.2f, 1.0f);
				alp.setDuration(50 * m);
				// 缩放动画（关于中心点）
				ScaleAnimation scale = new ScaleAnimation(0.5f, 1.1f, 0.5f, 1.1f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
				scale.setInterpolator(AnimationUtils.loadInterpolator(this, android.R.anim.accelerate_interpolator));
				scale.setDuration(50 * m);
				animSet.addAnimation(alp);
				animSet.addAnimation(scale);
				GameConfig.minSprite[point.x][point.y].startAnimation(animSet);
				// Only m equal to 6 keeps the frame animation looping.
				if (m < 6) {
					GameConfig.minSprite[point.x][point.y].stopAnimation();// 停止循环播放动画
				}
			}
		}
		// Rebuilds the flat array row by row at (i - 1) * horizNum + j - 1; row 2, column 3 with
		// horizNum 8 gives index 10.
		for (int i = 1; i <= GameConfig.vertNum; i++) {//动态更新位置
			for (int j = 1; j <= GameConfig.horizNum; j++) {
				GameConfig.array[(i - 1) * GameConfig.horizNum + j - 1] = GameConfig.map[i][j];
			}
		}
	}

	/**
	 * 通关
	 */
	public void passLevel() {
		// Stops the clock and removes any pending dark overlay before the result is shown.
		gameTimer.cancel();// 关闭定时器
		if (timer != null) {
			timer.cancel();
			timeHandler.sendEmptyMessage(4);
		}
		if (Common.music) {
			mPlayer.pause();
		}
		Common.soundPlay.play(Common.ID_SOUND_WIN, 0);// 播放通关声音
		float star;
		switch (model) {
		case Common.MODEL_CLASS: {
			// Combo ratio weighs 0.4 and time left 0.6. With pokerNumber 64, totalClick 8,
			// totalTime 600 and timeNumber 300: 0.25 * 0.4 + 300 / 440 * 0.6 ≈ 0.51, which gives 2
			// stars.
			star = (float) 2 * totalClick / pokerNumber * 0.4f + (float) (totalTime - timeNumber) / (totalTime - pokerNumber * 10 / 4)
					* 0.6f;
			// Above 2/3 gives 3 stars, above 1/3 gives 2, and anything else gives 1.
			if (star > (float) 2 / 3) {
				rating = 3;
			} else if (star > (float) 1 / 3) {
				rating = 2;
			} else {
				rating = 1;
			}
			levelCountResult();
			// The highest passed level is kept in memory and in preferences so that later levels
			// unlock.
			if (Common.class_leveled < levelNumber) {
				Common.class_leveled = levelNumber;
				if (Common.sharedPreferences == null) {
					Common.sharedPreferences = getSharedPreferences("gameInfo", Activity.MODE_PRIVATE);
				}
				Editor editor = Common.sharedPreferences.edit();
				editor.putInt("class_leveled", levelNumber);
				editor.commit();
			}
			// Only a better rating is saved; all per-level ratings are joined as one digit string,
			// so ratings 3, 2, 0 become "320".
			if (Common.classRatings[levelNumber - 1] < rating) {
				Common.classRatings[levelNumber - 1] = rating;
				String ratingString = "";
				for (int i = 0; i < Common.GUANKA; i++) {
					ratingString = ratingString + Common.classRatings[i];
				}
				if (Common.sharedPreferences == null) {
					Common.sharedPreferences = getSharedPreferences("gameInfo", Activity.MODE_PRIVATE);
				}
				Editor editor = Common.sharedPreferences.edit();
				editor.putString("class_ratings", ratingString);
				editor.commit();
			}
			MobclickAgent.onEvent(this, "class_level", "level" + levelNumber);
			MobclickAgent.onEvent(this, "class_level" + levelNumber, "rating" + rating);
			break;
		}
		case Common.MODEL_TIME:
			// Uses times, which the time bonus never reduces, plus pokerNumber * 5 spare ticks.
			// With 64 tiles, totalTime 600, times 500 and totalClick 8: 0.1 + 420 / 760 * 0.6 ≈
			// 0.43, which gives 2 stars.
			star = (float) 2 * totalClick / pokerNumber * 0.4f + (float) (totalTime + pokerNumber * 10 / 2 - times)
					/ (totalTime + pokerNumber * 10 / 4) * 0.6f;
			if (star > (float) 2 / 3) {
				rating = 3;
			} else if (star > (float) 1 / 3) {
				rating = 2;
			} else {
				rating = 1;
			}
			levelCountResult();
			if (Common.time_leveled < levelNumber) {
				Common.time_leveled = levelNumber;
				if (Common.sharedPreferences == null) {
					Common.sharedPreferences = getSharedPreferences("gameInfo", Activity.MODE_PRIVATE);
				}
				Editor editor = Common.sharedPreferences.edit();
				editor.putInt("time_leveled", levelNumber);
				editor.commit();
			}
			if (Common.timeRatings[levelNumber - 1] < rating) {
				Common.timeRatings[levelNumber - 1] = rating;
				String ratingString = "";
				for (int i = 0; i < Common.GUANKA; i++) {
					ratingString = ratingString + Common.timeRatings[i];
				}
				if (Common.sharedPreferences == null) {
					Common.sharedPreferences = getSharedPreferences("gameInfo", Activity.MODE_PRIVATE);
				}
				Editor editor = Common.sharedPreferences.edit();
				editor.putString("time_ratings", ratingString);
				editor.commit();
			}
			MobclickAgent.onEvent(this, "time_level", "level" + levelNumber);
			MobclickAgent.onEvent(this, "time_level" + levelNumber, "rating" + rating);

			// Whatever items are left carry over to the next time-mode level and to a restart.
			lastdj_reset = dj_resetNumber;// 记录本关卡剩下的道具数目（挑战模式中）
			lastdj_bomb = dj_bombNumber;
			lastdj_search = dj_searchNumber;
			break;
		case Common.MODEL_ENDLESS:
			// Seconds to spare: with totalTime 600, 64 tiles and times 500, (600 + 320 - 500) *
			// 100 / 1000 = 42, which adds 210 points plus 5 per combo.
			int time = (totalTime + pokerNumber * 10 / 2 - times) * TIMESLEEP / 1000;
			score = score + time * 5 + totalClick * 5;// 增加积分
			if (Common.top_endless < levelNumber) {
				Common.top_endless = levelNumber;
				if (Common.sharedPreferences == null) {
					Common.sharedPreferences = getSharedPreferences("gameInfo", Activity.MODE_PRIVATE);
				}
				Editor editor = Common.sharedPreferences.edit();
				editor.putInt("top_endless", levelNumber);
				editor.commit();
			}
			if (Common.top_score < score) {
				Common.top_score = score;
				if (Common.sharedPreferences == null) {
					Common.sharedPreferences = getSharedPreferences("gameInfo", Activity.MODE_PRIVATE);
				}
				Editor editor = Common.sharedPreferences.edit();
				editor.putInt("top_score", score);
				editor.commit();
			}
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("guanka", levelNumber);
			map.put("model", model);
			map.put("time", times * TIMESLEEP / 1000);
			map.put("combo", totalClick);
			map.put("score", score);
			MobclickAgent.onEvent(this, "endless_level", "level" + levelNumber);
			gameDialog.showDialog(this, true, map);
			break;
		default:
			break;
		}

	}

	/**
	 * 记录玩家闯关的记录
	 */
	public void levelCountResult() {
		// Packs the success dialog data; time is whole seconds, so 453 ticks are shown as 45.
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("level", levelNumber);// 关卡数
		map.put("model", model);
		map.put("time", times * TIMESLEEP / 1000);
		map.put("rating", rating);
		map.put("combo", totalClick);
		if (Common.music) {
			mPlayer.pause();
		}
		gameDialog.showDialog(this, true, map);
	}

	public void exitGame() {
		// The clock is stopped before finishing so its thread does not keep posting to this
		// activity.
		gameTimer.cancel();
		this.finish();
	}

	public boolean onTouch(View v, MotionEvent event) {
		try {
			newMinview = (SpriteView) v;
			// Only a press on a tile other than the selected one is handled; pressing the selected
			// tile again does nothing.
			if (event.getAction() == MotionEvent.ACTION_DOWN && (newMinview != minview)) {
				// Puts the previous selection back to its small image before the new tile is
				// enlarged.
				if (bigview != null)
					bigview.setVisibility(View.GONE);
				if (minview != null)
					minview.setVisibility(View.VISIBLE);
				newMinview.setVisibility(View.GONE);
				Point p = newMinview.getPoint();
				// 以上一指触摸和大图片的切换
				Point point = GameConfig.spriteMap.get(p.x + "" + p.y);
				newBigview = GameConfig.bigSprite[point.x][point.y];
				newBigview.setVisibility(View.VISIBLE);
				// With nothing selected, this tile becomes the first of a pair.
				if (oldPoint.equals(0, 0)) {
					oldPoint.set(p.x, p.y);
					Common.soundPlay.play(Common.ID_SOUND_CHOOSE, 0);
				} else {
					// A nonzero result means the two cells can be linked.
					int type = gameMath.checkout(oldPoint, p, true);
					if (type != 0) {
						xiaoqu(oldPoint, p, minview, bigview, newMinview, newBigview);
						// The views are cleared so the next touch starts a new selection.
						newMinview = null;
						newBigview = null;
						oldPoint.set(0, 0);
						// After a removal, a board with no possible link left is reshuffled.
						if (!gameMath.checkLink(false))
							gameMath.reset();
					} else {
						oldPoint.set(p.x, p.y);
						Common.soundPlay.play(Common.ID_SOUND_CHOOSE, 0);
					}
				}
				bigview = newBigview;
				minview = newMinview;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Returning true consumes the event, so later events of the same gesture come back to this
		// listener.
		return true;
	}

	/**
	 * 执行消去算法
	 */
	public void xiaoqu(Point oldPoint, Point p, SpriteView minview, SpriteView bigview, SpriteView newMinview, SpriteView newBigview) {
		// Removes a matched pair; oldPoint and p are its cells, and the four views are its small
		// and large images.
		minview.setVisibility(View.GONE);
		bigview.setVisibility(View.GONE);
		newMinview.setVisibility(View.GONE);
		newBigview.setVisibility(View.GONE);
		// The tile value is read now, before the cell is zeroed below, because it decides which
		// reward follows.
		int m = GameConfig.map[p.x][p.y];
		baoza = new SpriteView(this);
		baoza1 = new SpriteView(this);
		Bitmap[] baozaMap = GameImage.getInstand().baozaMap;
		// Six frames of 100 ms each, shared by both explosion views.
		int[] action = new int[] { 100, 100, 100, 100, 100, 100 };
		Sprite s = new Sprite(baozaMap, action);
		baoza.setBitmaps(s, true);
		baoza1.setBitmaps(s, true);
		// 爆炸动画
		int left = GameConfig.paddingLeft + p.y * GameConfig.colWidth - (GameConfig.baozaWidth - GameConfig.colWidth) / 2;
		int top = GameConfig.paddingTop + p.x * GameConfig.colHeight - (GameConfig.baozaHeight - GameConfig.colHeight) / 2;
		LayoutParams lp = new AbsoluteLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, left, top);
		int oldLeft = GameConfig.paddingLeft + oldPoint.y * GameConfig.colWidth - (GameConfig.baozaWidth - GameConfig.colWidth) / 2;
		int oldTop = GameConfig.paddingTop + oldPoint.x * GameConfig.colHeight - (GameConfig.baozaHeight - GameConfig.colHeight) / 2;
		LayoutParams lp2 = new AbsoluteLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, oldLeft, oldTop);

		this.mylayout2.addView(baoza, lp);
		this.mylayout2.addView(baoza1, lp2);

		baoza.startAnimation();
		baoza1.startAnimation();
		// 动画进行的同时，到图片的消去
		GameConfig.map[p.x][p.y] = 0;
		GameConfig.map[oldPoint.x][oldPoint.y] = 0;
		// Clears the same two cells in the flat copy, at the index (row - 1) * horizNum + column -
		// 1.
		GameConfig.array[(p.x - 1) * GameConfig.horizNum + p.y - 1] = 0;
		GameConfig.array[(oldPoint.x - 1) * GameConfig.horizNum + oldPoint.y - 1] = 0;
		// 从集合中移除，并且从图片集合中清除
		GameConfig.removeList.add(GameConfig.spriteMap.get(minview.getKey()));
		GameConfig.removeList.add(GameConfig.spriteMap.get(newMinview.getKey()));
		GameConfig.spriteMap.remove(newMinview.getKey());
		GameConfig.spriteMap.remove(minview.getKey());
		GameConfig.keyList.remove(newMinview.getPoint());
		GameConfig.keyList.remove(minview.getPoint());

		// Gives the time bonus before the path is handled and the combo counted.
		addTime();// 增加时间
		gameMath.gameWay(oldPoint, p, levelNumber);
		countBeat(p);// 连击
		// The animation layer is emptied half a second later.
		handler.postDelayed(clearRun, 500);
		// 增加道具
		Common.soundPlay.play(Common.ID_SOUND_DISAPEAR, 0);// 播放消去声音
		// Values 1 to 3 grant one item and fly the tile to that button; value 4 picks a random
		// item or board effect.
		switch (m) {
		case 1: {
			// 重拍
			float a = resetX - (GameConfig.paddingLeft + p.y * GameConfig.colWidth);
			float b = resetY - (GameConfig.paddingTop + p.x * GameConfig.colHeight);
			TranslateAnimation traAnim = new TranslateAnimation(0, a, 0, b);
			traAnim.setDuration(500);
			newMinview.startAnimation(traAnim);

			resetNumber.setText(++dj_resetNumber + "");
			if (dj_resetNumber == 0) {
				resetBtn.setEnabled(false);
			} else {
				resetBtn.setEnabled(true);
			}
			break;
		}
		case 2: {
			// 炸弹
			float a = bombX - (GameConfig.paddingLeft + p.y * GameConfig.colWidth);
			float b = bombY - (GameConfig.paddingTop + p.x * GameConfig.colHeight);
			TranslateAnimation traAnim = new TranslateAnimation(0, a, 0, b);
			traAnim.setDuration(500);
			newMinview.startAnimation(traAnim);

			bombNumber.setText(++dj_bombNumber + "");
			if (dj_bombNumber == 0) {
				bombBtn.setEnabled(false);
			} else {
				bombBtn.setEnabled(true);
			}
			break;
		}
		case 3: {
			// 查找
			float a = searchX - (GameConfig.paddingLeft + p.y * GameConfig.colWidth);
			float b = searchY - (GameConfig.paddingTop + p.x * GameConfig.colHeight);
			TranslateAnimation traAnim = new TranslateAnimation(0, a, 0, b);
			traAnim.setDuration(500);
			newMinview.startAnimation(traAnim);

			searchNumber.setText(++dj_searchNumber + "");
			if (dj_searchNumber == 0) {
				findBtn.setEnabled(false);
			} else {
				findBtn.setEnabled(true);
			}
			break;
		}
		case 4: {
			// 随机道具或效果，关卡越高效果的概率越大
			int n = 1;
			if (levelNumber <= 5) {
				n = new Random().nextInt(5) + 1;
				if (n >= 4) {
					n = new Random().nextInt(3) + 4;
				} else {
					n = new Random().nextInt(3) + 1;
				}
			} else if (levelNumber <= 10) {
				n = new Random().nextInt(8) + 1;
				if (n >= 6) {
					n = new Random().nextInt(3) + 4;
				} else {
					n = new Random().nextInt(3) + 1;
				}
			} else if (levelNumber <= 15) {
				n = new Random().nextInt(8) + 1;
				if (n >= 4) {
					n = new Random().nextInt(3) + 4;
				} else {
					n = new Random().nextInt(3) + 1;
				}
			} else {
				n = new Random().nextInt(3) + 1;
				if (n >= 2) {
					n = new Random().nextInt(3) + 4;
				} else {
					n = new Random().nextInt(3) + 1;
				}
			}

			switch (n) {
			case 1:
				// 重拍
				float a = resetX - (GameConfig.paddingLeft + p.y * GameConfig.colWidth);
				float b = resetY - (GameConfig.paddingTop + p.x * GameConfig.colHeight);
				TranslateAnimation traAnim = new TranslateAnimation(0, a, 0, b);
				traAnim.setDuration(500);
				newMinview.startAnimation(traAnim);

				resetNumber.setText(++dj_resetNumber + "");
				if (dj_resetNumber == 0) {
					resetBtn.setEnabled(false);
				} else {
					resetBtn.setEnabled(true);
				}
				break;
			case 2:
				// 炸弹
				float a1 = bombX - (GameConfig.paddingLeft + p.y * GameConfig.colWidth);
				float b1 = bombY - (GameConfig.paddingTop + p.x * GameConfig.colHeight);
				TranslateAnimation traAnim1 = new TranslateAnimation(0, a1, 0, b1);
				traAnim1.setDuration(500);
				newMinview.startAnimation(traAnim1);

				bombNumber.setText(++dj_bombNumber + "");
				if (dj_bombNumber == 0) {
					bombBtn.setEnabled(false);
				} else {
					bombBtn.setEnabled(true);
				}
				break;
			case 3:
				// 查找
				float a2 = searchX - (GameConfig.paddingLeft + p.y * GameConfig.colWidth);
				float b2 = searchY - (GameConfig.paddingTop + p.x * GameConfig.colHeight);
				TranslateAnimation traAnim2 = new TranslateAnimation(0, a2, 0, b2);
				traAnim2.setDuration(500);
				newMinview.startAnimation(traAnim2);

				searchNumber.setText(++dj_searchNumber + "");
				if (dj_searchNumber == 0) {
					findBtn.setEnabled(false);
				} else {
					findBtn.setEnabled(true);
				}
				break;
			// Outcomes 4 to 6 are board effects: more tiles, the dark overlay, or gameMath.mirror.
			case 4:
				addPoker();
				Common.soundPlay.play(Common.ID_SOUND_DAOJU, 0);// 播放道具增加声音
				break;
			case 5:
				dark();
				Common.soundPlay.play(Common.ID_SOUND_DAOJU, 0);// 播放道具增加声音
				break;
			case 6:
				gameMath.mirror();
				Common.soundPlay.play(Common.ID_SOUND_DAOJU, 0);// 播放道具增加声音
				break;
			default:
			}
			break;
		}
		default:
			break;
		}

		// Each removed pair is worth 10 points.
		score += 10;

		// The level ends when no playable tile is left; stones are not counted.
		if (GameConfig.spriteMap.size() == 0) {
			passLevel();
		}
	}

	/**
	 * 增加时间的加成
	 */
	public synchronized void addTime() {
		// Synchronized with the tick in the timer task. Outside class mode it moves the clock back
		// addtime seconds without going below zero: with addtime 2, that is 20 ticks, so 35
		// becomes 15 and 15 becomes 0.
		if (model != Common.MODEL_CLASS) {// 不是闯关模式
			if (timeNumber >= Common.addtime * 1000 / TIMESLEEP) {
				timeNumber = timeNumber - Common.addtime * 1000 / TIMESLEEP;
			} else {
				timeNumber = 0;
			}
		}
	}

	/**
	 * 连击的计数
	 */
	public void countBeat(Point p) {

		// A match within 3000 ms of the last one counted adds to the combo; the first match after
		// a longer gap resets click to 0, so the next quick match makes it 1.
		endTime = System.currentTimeMillis();
		if ((endTime - startTime) <= 3000) {
			click++;
			totalClick = (totalClick > click) ? totalClick : click;
			beatView.setText(click + "", totalClick + "");
			LayoutParams lp = new AbsoluteLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, 10, GameConfig.paddingTop - 5);
			beatView.setLayoutParams(lp);
			beatView.startAnimation(beatAnim);
			// The window starts again from each combo match, so a run goes on as long as the gaps
			// stay short.
			startTime = endTime;
		} else {
			click = 0;
			startTime = System.currentTimeMillis();
		}

	}

	/**
	 * 暂停游戏
	 */
	public void pauseGame() {
		// Hides the board so it can't be studied while paused; the pause flag stops the timer task
		// from counting ticks.
		if (Common.music) {
			mPlayer.pause();
		}
		leftAnim = AnimationUtils.loadAnimation(this, R.anim.go_left);
		backrightAnim = AnimationUtils.loadAnimation(this, R.anim.back_right);
		gameMenuLayout.startAnimation(leftAnim);
		mylayout.setVisibility(View.GONE);
		mylayout1.setVisibility(View.GONE);
		pauseBtn.setVisibility(View.GONE);
		gameMenuLayout.setVisibility(View.VISIBLE);
		pause = true;
	}

	public void onClick(View v) {

		// 按钮点击
		switch (v.getId()) {
		case R.id.pause:
			pauseGame();
			break;
		// An item is used only while its count is above zero; the button's enabled state then
		// follows the count.
		case R.id.reset:
			// 重排
			if (dj_resetNumber > 0) {
				// The enlarged selection goes back to its small image before the board is
				// reshuffled.
				if (bigview != null)
					bigview.setVisibility(View.GONE);
				if (minview != null)
					minview.setVisibility(View.VISIBLE);
				gameMath.reset();
				resetNumber.setText(--dj_resetNumber + "");
				Common.soundPlay.play(Common.ID_SOUND_DAOJU, 0);// 播放道具增加声音
			}
			if (dj_resetNumber == 0) {
				resetBtn.setEnabled(false);
			} else {
				resetBtn.setEnabled(true);
			}
			break;
		case R.id.bomb:
			// 炸弹
			if (dj_bombNumber > 0) {
				bombNumber.setText(--dj_bombNumber + "");
				gameMath.baoza();
			}
			if (dj_bombNumber == 0) {
				bombBtn.setEnabled(false);
			} else {
				bombBtn.setEnabled(true);
			}
			break;
		case R.id.find:
			// 查找
			if (dj_searchNumber > 0) {
				searchNumber.setText(--dj_searchNumber + "");
				// Called with true, unlike the false call after each match in onTouch.
				gameMath.checkLink(true);
				Common.soundPlay.play(Common.ID_SOUND_DAOJU, 0);// 播放道具增加声音
			}
			if (dj_searchNumber == 0) {
				findBtn.setEnabled(false);
			} else {
				findBtn.setEnabled(true);
			}
			break;
		// Undoes pauseGame: shows the board, brings the pause button back and lets the clock run
		// again.
		case R.id.gamestart:
			if (Common.music) {
				mPlayer.start();
			}
			backrightAnim2 = AnimationUtils.loadAnimation(this, R.anim.back_right);
			gameMenuLayout.startAnimation(backrightAnim2);
			gameMenuLayout.setVisibility(View.GONE);
			pauseBtn.setVisibility(View.VISIBLE);
			mylayout.setVisibility(View.VISIBLE);
			mylayout1.setVisibility(View.VISIBLE);
			pause = false;
			break;
		case R.id.play_backbtn:
			exitGame();

			break;
		// Closes the menu the same way as resume, then starts the level again.
		case R.id.play_restartbtn:
			backrightAnim2 = AnimationUtils.loadAnimation(this, R.anim.back_right);
			gameMenuLayout.startAnimation(backrightAnim2);
			gameMenuLayout.setVisibility(View.GONE);
			pauseBtn.setVisibility(View.VISIBLE);
			mylayout.setVisibility(View.VISIBLE);
			mylayout1.setVisibility(View.VISIBLE);
			pause = false;
			restartGame();
			break;
		case R.id.play_aboutbtn:
			// 帮助界面
			Intent i = new Intent(this, HelpActivity.class);
			this.startActivity(i);
			break;
		case R.id.play_musicbtn:
			// The new setting is saved at once and applied to the playing music immediately.
			Common.music = !Common.music;
			if (Common.sharedPreferences == null) {
				Common.sharedPreferences = this.getSharedPreferences("gameInfo", Activity.MODE_PRIVATE);
			}
			Editor musicEditor = Common.sharedPreferences.edit();
			musicEditor.putBoolean("music", Common.music);
			musicEditor.commit();
			if (Common.music) {
				mPlayer.start();
				closeMusic.setVisibility(View.GONE);
			} else {
				mPlayer.pause();
				closeMusic.setVisibility(View.VISIBLE);
			}
			break;
		case R.id.play_soundbtn:
			// Only the flag and the cross image change here; the saved value is read back on later
			// starts.
			Common.sound = !Common.sound;
			if (Common.sharedPreferences == null) {
				Common.sharedPreferences = this.getSharedPreferences("gameInfo", Activity.MODE_PRIVATE);
			}
			Editor soundEditor = Common.sharedPreferences.edit();
			soundEditor.putBoolean("sound", Common.sound);
			soundEditor.commit();
			if (Common.sound) {
				closeSound.setVisibility(View.GONE);
			} else {
				closeSound.setVisibility(View.VISIBLE);
			}
			break;
		default:
		}
	}

	public void onAnimationEnd(Animation animation) {
		// Animations are matched by hashCode: the end of backrightAnim reopens the menu with
		// leftAnim, and the end of backrightAnim2 hides it.
		if (animation.hashCode() == backrightAnim.hashCode()) {
			gameMenuLayout.setVisibility(View.VISIBLE);
			gameMenuLayout.startAnimation(leftAnim);
		} else if (animation.hashCode() == backrightAnim2.hashCode()) {
			gameMenuLayout.setVisibility(View.GONE);
		}
	}

	public void onAnimationRepeat(Animation animation) {

	}

	public void onAnimationStart(Animation animation) {

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back while paused leaves the game; otherwise it pauses. Menu pauses and consumes the
		// key, Home pauses and falls through to the default, and Search is swallowed.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (pause) {
				exitGame();
			} else {
				pauseGame();
			}
			return false;
		} else if (keyCode == KeyEvent.KEYCODE_MENU) {
			pauseGame();
			return true;
		} else if (keyCode == KeyEvent.KEYCODE_HOME) {
			pauseGame();
		} else if (keyCode == KeyEvent.KEYCODE_SEARCH) {
			return true;
		}

		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Music is stopped only when enabled, because only then was it started.
		if (Common.music) {
			mPlayer.stop();
		}
		// Both exist once the scene has loaded; the timer would otherwise keep running and hold
		// this activity.
		if (mPlayer != null)
			mPlayer.release();
		if (gameTimer != null)
			gameTimer.cancel();
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);//友盟
	}

	@Override
	protected void onPause() {
		MobclickAgent.onPause(this);//友盟
		super.onPause();
	}

	@Override
	protected void onStop() {
		// Pausing on stop means a returning player sees the pause menu with the clock frozen.
		super.onStop();
		pauseGame();
	}

}
