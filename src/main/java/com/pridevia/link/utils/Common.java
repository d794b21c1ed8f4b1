/*
 * Holds process-wide game settings as mutable statics: a per-level time table for each of two
 * level modes, endless-mode values, per-level rating arrays, sound and music flags, screen flags
 * and the shared SoundPlay instance. Any class that writes one of these fields changes it for
 * every other reader. initSound must run before soundPlay is used, because it creates the player
 * and registers each raw clip under one of the ID_SOUND_* constants.
 */
package com.pridevia.link.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.pridevia.link.R;

public class Common {

	public static int model;

	// 关卡模式
	public static final String CLASS_ID = "class_level";
	public static int class_leveled;
	public static final int MODEL_CLASS = 1;
	/**
	 * Thirty entries, one per level, matching TOTALLEVEL and GUANKA; for example class_times[9] is
	 * 55, while class_times[0] is 40.
	 */
	public static int[] class_times = new int[] { 40, 40, 40, 40, 40, 45, 45,
			45, 45, 55, 55, 60, 60, 60, 60, 65, 65, 65, 65, 65, 70, 70, 70, 70,
			65, 65, 60, 60, 55, 55 };

	// 时间模式

	public static final String TIME_ID = "time_level";
	public static int time_leveled;
	public static final int MODEL_TIME = 2;
	/**
	 * Also thirty entries, one per level, with smaller values than class_times at the same index,
	 * for example 20 against 40 at index 0.
	 */
	public static int[] time_times = new int[] { 20, 20, 20, 25, 25, 25, 25,
			30, 30, 30, 30, 35, 35, 35, 35, 35, 35, 40, 40, 40, 45, 45, 45, 45,
			40, 40, 35, 35, 30, 30 };

	// 无限模式

	public static final String ENDLESS_ID = "endless_level";
	public static int top_endless;
	public static int top_score;
	public static final int MODEL_ENDLESS = 3;
	/**
	 * Not final, so other code can change the endless starting value and the increment at run
	 * time.
	 */
	public static int endless_time = 40;
	public static int addtime = 1;

	// 闯关关卡总数
	public static final int TOTALLEVEL = 30;

	/**
	 * Has the same value as TOTALLEVEL and sizes both rating arrays, so each level gets exactly
	 * one slot.
	 */
	public static final int GUANKA = 30;

	// 闯关每關分数
	public static int[] classRatings = new int[GUANKA];

	// 限时每關分数
	public static int[] timeRatings = new int[GUANKA];

	// 声音
	public static boolean sound = true;

	/**
	 * The ID_SOUND_* values run 0 to 8 without gaps, and initSound loads one raw clip into each of
	 * these slots.
	 */
	public static final int ID_SOUND_CHOOSE = 0;
	// 消去
	public static final int ID_SOUND_DISAPEAR = 1;
	// 铺子的声音
	public static final int ID_SOUND_APPEAR = 2;
	// 提示，重排的声音
	public static final int ID_SOUND_PRESS = 3;
	// 赢
	public static final int ID_SOUND_WIN = 4;
	//输
	public static final int ID_SOUND_LOSE = 5;
	// 错误提示
	public static final int ID_SOUND_WRONG = 6;

	public static final int ID_SOUND_DAOJU = 7;

	public static final int ID_SOUND_TIMEOUT = 8;

	// 音乐
	public static boolean music = true;

	// 音乐控制类
	public static SoundPlay soundPlay;

	//用于标识所在的界面，用于实现音乐是循环方式
	public static boolean isInMenuActivity = true;
	public static boolean isInModelActivity = true;
	public static boolean isInHelpActivity = true;

	public static boolean isInCheckList = true;

	//三个道具数量
	public static final int DJ_SEARCH = 1;
	/**
	 * All three item constants have the value 1.
	 */
	public static final int DJ_RESET = 1;
	public static final int DJ_BOMB = 1;

	//提交分数时使用的游戏ID，与菜单打开排行榜时的ID相同
	public static final String gameid = "100013236";

	// 声音加载方法
	public static void initSound(Context context) {
		// Each call builds a new player and replaces the previous one for every reader of
		// soundPlay.
		soundPlay = new SoundPlay();
		soundPlay.initSounds(context);
		soundPlay.loadSfx(context, R.raw.click, ID_SOUND_CHOOSE);
		soundPlay.loadSfx(context, R.raw.xiaoqu, ID_SOUND_DISAPEAR);
		soundPlay.loadSfx(context, R.raw.appear, ID_SOUND_APPEAR);
		soundPlay.loadSfx(context, R.raw.press, ID_SOUND_PRESS);
		soundPlay.loadSfx(context, R.raw.win, ID_SOUND_WIN);
		soundPlay.loadSfx(context, R.raw.lose, ID_SOUND_LOSE);
		soundPlay.loadSfx(context, R.raw.wrong, ID_SOUND_WRONG);
		soundPlay.loadSfx(context, R.raw.daoju, ID_SOUND_DAOJU);
		soundPlay.loadSfx(context, R.raw.timeout, ID_SOUND_TIMEOUT);

	}

	/**
	 * Not assigned in this class, so it stays null until other code sets it.
	 */
	public static SharedPreferences sharedPreferences;

}
