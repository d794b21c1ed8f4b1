/*
 * Holds, in a lazily created singleton, the bitmaps the game draws, cut from sheet drawables at
 * atlas positions. parseImgByXml must run first, because it fills GameConfig.bitMap and the named
 * getters look up their regions there. Every cut goes through cut, which decodes each sheet once
 * into the sheets cache and then scales the piece. getImg turns same-named regions into animated
 * Sprites, and getDaojuImg then puts the four item images at the front of both sprite lists.
 */
package com.pridevia.link.utils;

import android.content.Context;
import android.content.res.XmlResourceParser;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.pridevia.link.R;
import com.pridevia.link.info.Poker;
import com.pridevia.link.view.Sprite;

import org.xmlpull.v1.XmlPullParser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

/**
 * 游戏图片：启动画面的工作线程里一次载入，各界面共用。图集（res/xml）列出图片（res/drawable）上
 * 各区域的位置，区域按 480 像素宽的屏幕给出，切下后按 GameConfig.widthScale 缩放。
 */
public class GameImage {
	private static GameImage instance;

	public Map<String, Bitmap> guanKaMap;
	public Bitmap[] guanka;
	public Map<String, Bitmap> scoreGuankaMap;
	public Bitmap[] score;
	public List<Poker> pokerList;
	public List<Poker> minPokerList;
	// 图片值 v 用第 v-1 个：0 到 3 是道具，其后是 5 到 28 的图片
	public Vector<Sprite> bigImgSpr;
	public Vector<Sprite> aniImgSpr;
	// 连线：[0] 横，[1] 竖
	public Bitmap[] clearImg;
	public Bitmap[] baozaMap;
	public Bitmap[] number;
	public Bitmap batter;
	public Bitmap[] batterNumber;
	public Bitmap[] levelNumber;
	public Bitmap[] fashBit;

	/**
	 * Decoded sheets keyed by drawable id; they stay in memory as long as the singleton does, so
	 * later cuts skip decoding.
	 */
	private Map<Integer, Bitmap> sheets = new HashMap<Integer, Bitmap>();

	/**
	 * Synchronized so the loader thread and the UI thread cannot each create an instance.
	 */
	public static synchronized GameImage getInstand() {
		if (instance == null)
			instance = new GameImage();
		return instance;
	}

	/**
	 * 读取图集的全部区域，按文件中的顺序
	 */
	public List<Poker> parseImgInfoByXml(Context context, int xml) {
		List<Poker> list = new ArrayList<Poker>();
		XmlResourceParser parser = context.getResources().getXml(xml);
		try {
			int sheet = 0;
			// Walks every event. A sheet tag sets the drawable for the regions that follow it, and
			// every other start tag becomes one region, with missing coordinates read as 0.
			for (int type = parser.getEventType(); type != XmlPullParser.END_DOCUMENT; type = parser.next()) {
				if (type != XmlPullParser.START_TAG)
					continue;
				if ("sheet".equals(parser.getName())) {
					sheet = parser.getAttributeResourceValue(null, "src", 0);
				} else {
					Poker poker = new Poker();
					poker.name = parser.getAttributeValue(null, "name");
					poker.sheet = sheet;
					poker.x = parser.getAttributeIntValue(null, "x", 0);
					poker.y = parser.getAttributeIntValue(null, "y", 0);
					poker.width = parser.getAttributeIntValue(null, "w", 0);
					poker.height = parser.getAttributeIntValue(null, "h", 0);
					list.add(poker);
				}
			}
		} catch (Exception e) {
			// Parse errors surface as an unchecked exception; the parser is closed either way.
			throw new RuntimeException(e);
		} finally {
			parser.close();
		}
		return list;
	}

	/**
	 * 切下图集中的每个区域，名称到图片
	 */
	public Map<String, Bitmap> parseImgInfoByXml(Context context, int xml, int drawable) {
		Map<String, Bitmap> map = new HashMap<String, Bitmap>();
		for (Poker poker : parseImgInfoByXml(context, xml)) {
			// The drawable argument replaces whatever sheet the atlas named, and a repeated name
			// keeps only the last region.
			poker.sheet = drawable;
			map.put(poker.name, cut(context, poker, 1f));
		}
		return map;
	}

	/**
	 * 同名的区域是一种图片的各帧，每种图片一个 Sprite
	 */
	public Vector<Sprite> getImg(Context context, List<Poker> list) {
		// LinkedHashMap keeps names in the order they first appear, so sprite indices follow atlas
		// order and each sprite's frames keep file order.
		Map<String, List<Bitmap>> frames = new LinkedHashMap<String, List<Bitmap>>();
		for (Poker poker : list) {
			if (!frames.containsKey(poker.name))
				frames.put(poker.name, new ArrayList<Bitmap>());
			frames.get(poker.name).add(cut(context, poker, 1f));
		}
		Vector<Sprite> sprites = new Vector<Sprite>();
		for (List<Bitmap> bits : frames.values()) {
			sprites.add(sprite(bits.toArray(new Bitmap[bits.size()])));
		}
		return sprites;
	}

	/**
	 * 四个道具放在两组图片的最前面
	 */
	public void getDaojuImg(Context context) {
		// Inserting at index 0 while counting down leaves daoju_1 to daoju_4 at indices 0 to 3.
		// The big copy is cut at 1.5 zoom. Both sprite lists and GameConfig.bitMap must already be
		// filled.
		for (int i = 4; i >= 1; i--) {
			Poker poker = GameConfig.bitMap.get("daoju_" + i);
			aniImgSpr.add(0, sprite(new Bitmap[] { cut(context, poker, 1f) }));
			bigImgSpr.add(0, sprite(new Bitmap[] { cut(context, poker, 1.5f) }));
		}
	}

	public void parseImgByXml(Context context) {
		GameConfig.bitMap = new HashMap<String, Poker>();
		for (Poker poker : parseImgInfoByXml(context, R.xml.game)) {
			GameConfig.bitMap.put(poker.name, poker);
		}
	}

	public void getClearImg(Context context) {
		clearImg = new Bitmap[] { cut(context, "line_h"), cut(context, "line_v") };
	}

	public void getBaozaImg(Context context) {
		baozaMap = frames(context, "baoza_", 6);
		GameConfig.baozaWidth = baozaMap[0].getWidth();
		GameConfig.baozaHeight = baozaMap[0].getHeight();
	}

	public void getNumberImg(Context context) {
		number = frames(context, "number_", 10);
	}

	public void getBatterNumberImg(Context context) {
		batter = cut(context, "batter");
		batterNumber = frames(context, "batter_", 10);
	}

	public void getLevelImg(Context context) {
		levelNumber = frames(context, "level_", 10);
	}

	public void getFashImg(Context context) {
		fashBit = frames(context, "fash_", 2);
	}

	/**
	 * Loads the n regions named prefix plus 0 to n-1, for example number_0 to number_9.
	 */
	private Bitmap[] frames(Context context, String prefix, int n) {
		Bitmap[] bits = new Bitmap[n];
		for (int i = 0; i < n; i++)
			bits[i] = cut(context, prefix + i);
		return bits;
	}

	private Bitmap cut(Context context, String name) {
		return cut(context, GameConfig.bitMap.get(name), 1f);
	}

	private Sprite sprite(Bitmap[] bits) {
		int[] times = new int[bits.length];
		for (int i = 0; i < times.length; i++)
			times[i] = 300;
		return new Sprite(bits, times);
	}

	private Bitmap cut(Context context, Poker poker, float zoom) {
		Bitmap sheet = sheets.get(poker.sheet);
		if (sheet == null) {
			BitmapFactory.Options options = new BitmapFactory.Options();
			// inScaled false keeps the sheet at its stored pixel size, so atlas coordinates land
			// on the right pixels at any screen density.
			options.inScaled = false;
			sheet = BitmapFactory.decodeResource(context.getResources(), poker.sheet, options);
			sheets.put(poker.sheet, sheet);
		}
		Bitmap part = Bitmap.createBitmap(sheet, poker.x, poker.y, poker.width, poker.height);
		// Example: a region 64 pixels wide with widthScale 1.5 becomes 96 pixels, or 144 at zoom
		// 1.5; max(1, ...) keeps a tiny result from reaching zero size.
		float scale = GameConfig.widthScale * zoom;
		return Bitmap.createScaledBitmap(part, Math.max(1, (int) (poker.width * scale)),
				Math.max(1, (int) (poker.height * scale)), true);
	}
}
