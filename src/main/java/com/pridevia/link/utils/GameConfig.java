/*
 * Holds the board layout and shared game-state containers as statics. install derives tile size,
 * gap, cell pitch and centering padding from widthScale, SCREENWIDTH and SCREENHEIGH, so those
 * three must be set before it is called. The grid is 8 by 8, and the padding allows for two extra
 * cells on each axis. The maps, sprite arrays, lists and handler are not assigned here.
 */
package com.pridevia.link.utils;

import android.graphics.Point;
import android.os.Handler;

import com.pridevia.link.info.Poker;
import com.pridevia.link.view.Sprite;
import com.pridevia.link.view.SpriteView;

import java.util.List;
import java.util.Map;
import java.util.Vector;

public class GameConfig {


	//初始图片的宽和高
	public static int imgWidth;
	public static int imgHeight;

	//水平线上的图片数量
	public static int horizNum;
	//垂直线上的图片数量
	public static int vertNum;


	//每个小图之间的间隔距离
	public static int gap;

	//每个小图占的宽度
	public static int colWidth;

	//每个小图占的高度
	public static int colHeight;

	//存放地图图片的初始容器
	public static Vector<Sprite>picV;

	public static int[]array;
	public static int[][] map;

	public static int addPork;


	public static Map<String, Point> stoneMap;

	public static Map<String, Point> spriteMap;

	public static Map<String, Poker> bitMap;

	public static SpriteView[][] bigSprite;

	public static SpriteView[][] minSprite;


	public static int paddingLeft;
	public static int paddingTop;
	public static int baozaWidth;
	public static int baozaHeight;



	public static List<Point> removeList;

	public static int SLEEP_TIME=100;

	//键的引用
	public static List<Point> keyList;



	public static Vector<Sprite> bigV;


	public static Handler handler;


	public static void install(){
		// Height also uses widthScale, so tiles stay square; for example a scale of 1.5 gives 81
		// by 81, with gap 3 and colWidth 84.
		imgWidth = (int) (54 * widthScale);
		imgHeight = (int) (54 * widthScale);

		//水平线上的图片数量
		horizNum = 8;
		//垂直线上的图片数量
		vertNum = 8;


		//每个小图之间的间隔距离
		gap = (int) (2 * widthScale);

		//每个小图占的宽度
		colWidth = gap + imgWidth;

		//每个小图占的高度
		colHeight = imgHeight + gap;

		addPork = 8;

		// Centers horizNum + 2 cells; for example a width of 1080 and colWidth 84 give (1080 -
		// 840) / 2 = 120. The result is negative when the screen is narrower than ten cells.
		paddingLeft = (SCREENWIDTH - colWidth * (horizNum + 2)) / 2;
		paddingTop = (SCREENHEIGH - colHeight* (vertNum + 2)) / 2;
	}

	/**
	 * These fields default to 0 until assigned, so calling install first yields zero-size tiles.
	 */
	public static int SCREENWIDTH;
	public static int SCREENHEIGH;
	public static float widthScale;
	public static float heightScale;

}
