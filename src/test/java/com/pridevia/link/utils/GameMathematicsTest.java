package com.pridevia.link.utils;

import static com.pridevia.link.activity.PlayGameTest.board;
import static com.pridevia.link.activity.PlayGameTest.get;
import static com.pridevia.link.activity.PlayGameTest.map;
import static com.pridevia.link.activity.PlayGameTest.start;
import static com.pridevia.link.activity.PlayGameTest.value;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.widget.AbsoluteLayout.LayoutParams;
import android.widget.ImageView;

import com.pridevia.link.activity.PlayGameActivity;
import com.pridevia.link.activity.PlayGameTest;
import com.pridevia.link.view.SpriteView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GameMathematicsTest {

	@After
	public void after() {
		PlayGameTest.stop();
	}

	/** map, array, sprites, keyList, spriteMap, stoneMap and removeList all tell the same board. */
	public static void assertConsistent() {
		int tiles = 0, empty = 0;
		for (int i = 1; i < 9; i++) {
			for (int j = 1; j < 9; j++) {
				int v = GameConfig.map[i][j];
				assertEquals(v, GameConfig.array[(i - 1) * 8 + j - 1]);
				Point slot = (v > 0 ? GameConfig.spriteMap : GameConfig.stoneMap).get("" + i + j);
				if (v == 0) {
					empty++;
					continue;
				}
				SpriteView min = GameConfig.minSprite[slot.x][slot.y];
				assertEquals(new Point(i, j), min.getPoint());
				int x = GameConfig.paddingLeft + GameConfig.colWidth * j, y = GameConfig.paddingTop + GameConfig.colHeight * i;
				LayoutParams lp = (LayoutParams) min.getLayoutParams();
				assertEquals(x + "," + y, lp.x + "," + lp.y);
				if (v < 0)
					continue;
				tiles++;
				assertTrue(GameConfig.keyList.contains(new Point(i, j)));
				assertSame(GameImage.getInstand().aniImgSpr.get(v - 1), get(min, "sprite"));
				lp = (LayoutParams) GameConfig.bigSprite[slot.x][slot.y].getLayoutParams();
				assertEquals((x - GameConfig.imgWidth / 4) + "," + (y - GameConfig.imgWidth / 4), lp.x + "," + lp.y);
			}
		}
		assertEquals(tiles, GameConfig.keyList.size());
		assertEquals(tiles, GameConfig.spriteMap.size());
		assertEquals(empty, GameConfig.removeList.size());
	}

	/** checkout of the two 'a' cells of the board. */
	private static int join(GameMathematics gm, boolean draw, String... rows) {
		map(rows);
		Point[] a = new Point[2];
		for (int k = 11; k < 89; k++)
			if (GameConfig.map[k / 10][k % 10] == value('a'))
				a[a[0] == null ? 0 : 1] = new Point(k / 10, k % 10);
		return gm.checkout(a[0], a[1], draw);
	}

	@Test
	public void joinsWithUpToTwoTurnsThroughEmptyCellsAndTheRing() throws Exception {
		PlayGameActivity g = start(1, 1);
		GameMathematics gm = new GameMathematics(g, g.mylayout2);
		g.mylayout2.removeAllViews();
		assertEquals(1, join(gm, false, "xxxx", "xa.a", "xxxx"));
		assertEquals(2, join(gm, false, "a", "", "..a"));
		assertEquals(3, join(gm, false, "", ".a.x", "", ".x.a"));
		assertEquals(3, join(gm, false, "axa", "xxx"));// up, along the border ring, down
		assertEquals(0, join(gm, false, "xxxxxx", "xa.xxx", "xx..xx", "xxxaxx", "xxxxxx"));// three turns
		assertEquals(0, join(gm, false, "xxxx", "xa#a", "xxxx"));// a stone blocks
		assertEquals(0, gm.checkout(new Point(1, 1), new Point(1, 1), false));
		map("##bc");
		assertEquals(0, gm.checkout(new Point(1, 1), new Point(1, 2), false));// stones never join
		assertEquals(0, gm.checkout(new Point(1, 3), new Point(1, 4), false));// different tiles
		assertEquals(0, g.mylayout2.getChildCount());
		// drawn cell by cell between the tiles, the corner (1,3) gets both pieces
		assertEquals(2, join(gm, true, "a", "", "..a"));
		assertEquals(4, g.mylayout2.getChildCount());
		int[][] cells = { { 1, 2, 0 }, { 1, 3, 0 }, { 1, 3, 1 }, { 2, 3, 1 } };
		for (int k = 0; k < 4; k++) {
			ImageView v = (ImageView) g.mylayout2.getChildAt(k);
			LayoutParams lp = (LayoutParams) v.getLayoutParams();
			assertEquals(GameConfig.paddingLeft + GameConfig.colWidth * cells[k][1], lp.x);
			assertEquals(GameConfig.paddingTop + GameConfig.colHeight * cells[k][0], lp.y);
			assertSame(GameImage.getInstand().clearImg[cells[k][2]], ((BitmapDrawable) v.getDrawable()).getBitmap());
		}
	}

	@Test
	public void newBoardsHoldPairsAndGrowHarderWithTheLevel() throws Exception {
		PlayGameActivity g = start(1, 1);
		GameMathematics gm = new GameMathematics(g, g.mylayout2);
		int[] kinds = new int[32], stones = new int[32];
		for (int level = 1; level <= 31; level++) {
			gm.randomPic(level == 31 ? 99 : level, level == 31 ? 3 : 1);// 31: endless far on
			int[] count = new int[29];
			boolean[] row = new boolean[10], col = new boolean[10];
			for (int i = 0; i < 10; i++) {
				for (int j = 0; j < 10; j++) {
					int v = GameConfig.map[i][j];
					if (i == 0 || j == 0 || i == 9 || j == 9) {
						assertEquals(0, v);
					} else if (v == -1) {
						assertFalse(row[i] || col[j]);// one stone a row and a column at most
						row[i] = col[j] = true;
						stones[level]++;
					} else {
						assertEquals(v, GameConfig.array[(i - 1) * 8 + j - 1]);
						count[v]++;
					}
				}
			}
			for (int v = 1; v <= 28; v++) {
				assertEquals(0, count[v] % 2);
				kinds[level] += v > 4 && count[v] > 0 ? 1 : 0;
			}
			assertTrue(count[1] + count[2] + count[3] + count[4] >= 2);
			assertEquals(64 - stones[level], g.pokerNumber);
			assertTrue(gm.checkLink(false));
		}
		assertEquals(0, stones[1]);
		assertEquals(8, stones[30]);
		assertEquals(8, stones[31]);
		assertTrue(kinds[1] <= 8 && kinds[30] > 12);
	}

	@Test
	public void removedPairsLetTilesSlideByTheLevelsDirection() throws Exception {
		PlayGameActivity g = start(1, 1);
		// level 1 none, 2 down, 3 up, 4 left, 5 right: "row column tile" after the pair p went
		String[] expect = { "22a 42b 72b 53c 55d", "82b 72b 42. 22a", "12a 42b 52b 72.", "51c 53. 55d", "53c 58d 55." };
		for (int level = 1; level <= 5; level++) {
			board(g, "", ".a", ".#", ".b", ".pc#dp", "", ".b");
			g.levelNumber = level;
			Point a = new Point(5, 2), b = new Point(5, 6);
			Point sa = GameConfig.spriteMap.get("52"), sb = GameConfig.spriteMap.get("56");
			g.xiaoqu(a, b, GameConfig.minSprite[sa.x][sa.y], GameConfig.bigSprite[sa.x][sa.y], GameConfig.minSprite[sb.x][sb.y],
					GameConfig.bigSprite[sb.x][sb.y]);
			assertEquals(new Point(5, 2), a);
			for (String e : expect[level - 1].split(" "))
				assertEquals(level + " " + e, value(e.charAt(2)), GameConfig.map[e.charAt(0) - '0'][e.charAt(1) - '0']);
			assertEquals(-2, GameConfig.map[3][2] + GameConfig.map[5][4]);// stones stay
			assertConsistent();
		}
	}

	@Test
	public void mirrorFlipsTheBoardAndAnEmptyBoardStaysIdle() throws Exception {
		PlayGameActivity g = start(1, 1);
		GameMathematics gm = new GameMathematics(g, g.mylayout2);
		board(g, "ab#", "", "...c..#", "", "", "", "", "ba..c");
		int[][] before = new int[10][];
		for (int i = 0; i < 10; i++)
			before[i] = GameConfig.map[i].clone();
		gm.mirror();
		for (int i = 0; i < 10; i++)
			for (int j = 0; j < 10; j++)
				assertEquals(before[i][9 - j], GameConfig.map[i][j]);
		assertConsistent();
		board(g, "#");
		gm.reset();
		gm.baoza();
		assertEquals(-1, GameConfig.map[1][1]);
		assertEquals(0, g.score);
	}
}
