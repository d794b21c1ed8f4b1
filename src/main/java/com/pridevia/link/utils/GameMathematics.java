/*
 * Applies the board rules to shared GameConfig state. map holds 0 for empty, -1 for stones and
 * positive picture values, and array mirrors its inner 8x8 in row-major order. spriteMap and
 * stoneMap key cells to view slots in minSprite and bigSprite, and keyList holds cell points.
 * findPath is the single link test that the other checks build on. Code that moves tiles must
 * update all of these together, as move and mirror do.
 */
package com.pridevia.link.utils;

import android.graphics.Point;
import android.widget.AbsoluteLayout;
import android.widget.AbsoluteLayout.LayoutParams;
import android.widget.ImageView;

import com.pridevia.link.activity.PlayGameActivity;
import com.pridevia.link.view.SpriteView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

/**
 * 游戏的规则：生成地图、连线判断、重排、移动、镜像、炸弹。
 * 地图 GameConfig.map 为 10x10，外圈 0/9 永远为空，Point.x 为行，Point.y 为列。
 */
public class GameMathematics {

	private PlayGameActivity game;
	private AbsoluteLayout lineLayer;// 放置连线的层
	private Random random = new Random();

	public GameMathematics(PlayGameActivity game, AbsoluteLayout lineLayer) {
		this.game = game;
		this.lineLayer = lineLayer;
	}

	/**
	 * 随机生成地图：关卡越高，图片种类、石头、道具越多（无尽模式按第30关封顶）
	 */
	public void randomPic(int level, int model) {
		// Example: level 1 gives 8 kinds, no stones, 1 item pair and 64 tiles; level 30 gives 24
		// kinds, 8 stones, 4 item pairs and 56 tiles.
		int l = Math.max(1, Math.min(level, Common.TOTALLEVEL));
		int kinds = 8 + (l - 1) * 16 / 29;// 8 到 24 种图片
		int stones = 2 * ((l + 2) / 8);// 0 到 8 个石头
		int itemPairs = 1 + l / 10;// 道具的对数
		int tiles = 64 - stones;
		List<Integer> values = new ArrayList<Integer>();
		// Each value is added twice, so every value occurs an even number of times; the first
		// itemPairs pairs are items 1 to 4.
		for (int k = 0; k < tiles / 2; k++) {
			int v = k < itemPairs ? random.nextInt(4) + 1 : 5 + random.nextInt(kinds);
			values.add(v);
			values.add(v);
		}
		// 石头每行每列最多一个，不会把格子围死
		List<Integer> rows = new ArrayList<Integer>();
		List<Integer> cols = new ArrayList<Integer>();
		for (int i = 1; i < 9; i++) {
			rows.add(i);
			cols.add(i);
		}
		// Shuffled once, so stone k sits at (rows[k], cols[k]) and every retry keeps the same
		// stone cells.
		Collections.shuffle(rows, random);
		Collections.shuffle(cols, random);
		// Only the values are reshuffled until a linkable pair exists; after 100 failures the last
		// fill stays.
		for (int tries = 0; tries < 100; tries++) {
			Collections.shuffle(values, random);
			GameConfig.map = new int[10][10];
			for (int k = 0; k < stones; k++)
				GameConfig.map[rows.get(k)][cols.get(k)] = -1;
			int n = 0;
			for (int i = 1; i < 9; i++)
				for (int j = 1; j < 9; j++)
					if (GameConfig.map[i][j] == 0)
						GameConfig.map[i][j] = values.get(n++);
			if (findPair() != null)
				break;
		}
		GameConfig.array = new int[64];
		syncArray();
		game.pokerNumber = tiles;
		Common.soundPlay.play(Common.ID_SOUND_APPEAR, 0);
	}

	/**
	 * 判断两点能否相连（最多两个拐角），返回 0 不能相连，1 直线，2 一个拐角，3 两个拐角
	 */
	public int checkout(Point a, Point b, boolean draw) {
		List<Point> path = findPath(a, b);
		if (path == null)
			return 0;
		if (draw) {
			// Each segment is walked cell by cell, including both ends, so a corner cell gets both
			// a horizontal and a vertical piece; the two tapped cells are skipped.
			for (int s = 0; s + 1 < path.size(); s++) {
				Point from = path.get(s), to = path.get(s + 1);
				int img = from.x == to.x ? 0 : 1;// 0 水平，1 垂直
				int dx = Integer.signum(to.x - from.x), dy = Integer.signum(to.y - from.y);
				for (int x = from.x, y = from.y;; x += dx, y += dy) {
					if (!(x == a.x && y == a.y) && !(x == b.x && y == b.y))
						drawLine(img, x, y);
					if (x == to.x && y == to.y)
						break;
				}
			}
		}
		return path.size() - 1;
	}

	/**
	 * 是否还有可以相连的一对，show 时为玩家标出这一对（查找道具）
	 */
	public boolean checkLink(boolean show) {
		Point[] pair = findPair();
		if (pair == null)
			return false;
		if (show) {
			checkout(pair[0], pair[1], true);
			game.handler.postDelayed(game.clearRun, 1000);
		}
		return true;
	}

	/**
	 * 重排：打乱剩下图片的值，直到有可以相连的一对（最多100次）
	 */
	public void reset() {
		// Only cells above 0 take part, so stones and empty cells keep their places; the values
		// themselves are unchanged and only their positions mix.
		List<Point> cells = new ArrayList<Point>();
		List<Integer> values = new ArrayList<Integer>();
		for (int i = 1; i < 9; i++)
			for (int j = 1; j < 9; j++)
				if (GameConfig.map[i][j] > 0) {
					cells.add(new Point(i, j));
					values.add(GameConfig.map[i][j]);
				}
		if (cells.isEmpty())
			return;
		for (int tries = 0; tries < 100; tries++) {
			Collections.shuffle(values, random);
			for (int k = 0; k < cells.size(); k++)
				GameConfig.map[cells.get(k).x][cells.get(k).y] = values.get(k);
			if (checkLink(false))
				break;
		}
		// Views stay in their slots; each view's images are swapped to match its cell's new value,
		// using index v-1.
		for (Point c : cells) {
			int v = GameConfig.map[c.x][c.y];
			Point slot = GameConfig.spriteMap.get(key(c.x, c.y));
			GameConfig.minSprite[slot.x][slot.y].setBitmaps(GameImage.getInstand().aniImgSpr.get(v - 1), false);
			GameConfig.bigSprite[slot.x][slot.y].setBitmaps(GameImage.getInstand().bigImgSpr.get(v - 1), false);
		}
		syncArray();
		Common.soundPlay.play(Common.ID_SOUND_PRESS, 0);
	}

	/**
	 * 消去 a、b 之后按关卡的方向移动图片：(level-1)%5 为 0 不动，1 下，2 上，3 左，4 右
	 */
	public void gameWay(Point a, Point b, int level) {
		int dir = (level - 1) % 5;
		if (dir == 0)
			return;
		// Down and up move tiles within a column, so each tapped cell's column is compacted; left
		// and right use its row. Example: level 10 gives dir 4, rightward.
		boolean column = dir <= 2;
		int la = column ? a.y : a.x, lb = column ? b.y : b.x;
		compact(la, dir);
		if (lb != la)
			compact(lb, dir);
	}

	/**
	 * 把一列（或一行）的图片压向 dir 一侧，石头不动，图片靠在石头上
	 */
	private void compact(int line, int dir) {
		Point[] cells = new Point[8];
		for (int k = 0; k < 8; k++) {
			// Cells are listed from the target edge: down walks rows 8 to 1, up rows 1 to 8, left
			// columns 1 to 8, right columns 8 to 1.
			int n = (dir == 1 || dir == 4) ? 8 - k : k + 1;// 从目标一侧开始
			cells[k] = dir <= 2 ? new Point(n, line) : new Point(line, n);
		}
		// dest is the next free index, and a stone sets it just past itself so tiles stack against
		// the stone. Example: a column falling down, with rows 8 to 1 holding 0, 5, -1, 0, 7: the
		// 5 moves to row 8, the stone sets dest to 3, and the 7 at row 4 moves to row 5.
		int dest = 0;
		for (int k = 0; k < 8; k++) {
			int v = GameConfig.map[cells[k].x][cells[k].y];
			if (v == -1) {
				dest = k + 1;
			} else if (v > 0) {
				if (dest != k)
					move(cells[k], cells[dest]);
				dest++;
			}
		}
	}

	/**
	 * 把图片从 from 移到空格 to，地图、数组、集合和精灵一起更新
	 */
	private void move(Point from, Point to) {
		GameConfig.map[to.x][to.y] = GameConfig.map[from.x][from.y];
		GameConfig.map[from.x][from.y] = 0;
		GameConfig.array[(to.x - 1) * 8 + to.y - 1] = GameConfig.map[to.x][to.y];
		GameConfig.array[(from.x - 1) * 8 + from.y - 1] = 0;
		Point slot = GameConfig.spriteMap.remove(key(from.x, from.y));
		GameConfig.spriteMap.put(key(to.x, to.y), slot);
		// indexOf matches by Point.equals, so the stored point for from is found by value and
		// replaced with a copy of to.
		GameConfig.keyList.set(GameConfig.keyList.indexOf(from), new Point(to));
		place(slot, to);
	}

	/**
	 * 镜像：整个棋盘左右翻转，石头一起翻转
	 */
	public void mirror() {
		// New maps are filled and swapped in at the end, so reading old cells never sees a
		// half-flipped board; column j goes to 9-j, so column 2 goes to 7.
		int[][] map = new int[10][10];
		Map<String, Point> sprites = new HashMap<String, Point>();
		Map<String, Point> stones = new HashMap<String, Point>();
		for (int i = 1; i < 9; i++) {
			for (int j = 1; j < 9; j++) {
				map[i][9 - j] = GameConfig.map[i][j];
				Point slot = GameConfig.spriteMap.get(key(i, j));
				Point stone = GameConfig.stoneMap.get(key(i, j));
				if (slot != null)
					sprites.put(key(i, 9 - j), slot);
				if (stone != null)
					stones.put(key(i, 9 - j), stone);
				if (slot != null || stone != null)
					place(slot != null ? slot : stone, new Point(i, 9 - j));
			}
		}
		for (int k = 0; k < GameConfig.keyList.size(); k++) {
			Point p = GameConfig.keyList.get(k);
			GameConfig.keyList.set(k, new Point(p.x, 9 - p.y));
		}
		GameConfig.map = map;
		GameConfig.spriteMap = sprites;
		GameConfig.stoneMap = stones;
		syncArray();
	}

	/**
	 * 炸弹：消去一对相同的图片（尽量不动玩家选中的那一个），与点击消去走同一路径
	 */
	public void baoza() {
		Point sel = game.oldPoint;
		// A pair that avoids the selected cell is tried first; only if none exists is a pair
		// containing it accepted.
		Point[] pair = findSame(sel);
		if (pair == null)
			pair = findSame(null);
		if (pair == null)
			return;
		// (0,0) marks no selection; the slot is read before xiaoqu because afterwards that cell
		// key may point elsewhere.
		Point selSlot = sel == null || sel.equals(0, 0) ? null : GameConfig.spriteMap.get(key(sel.x, sel.y));
		Point sa = GameConfig.spriteMap.get(key(pair[0].x, pair[0].y));
		Point sb = GameConfig.spriteMap.get(key(pair[1].x, pair[1].y));
		game.xiaoqu(pair[0], pair[1], GameConfig.minSprite[sa.x][sa.y], GameConfig.bigSprite[sa.x][sa.y], GameConfig.minSprite[sb.x][sb.y],
				GameConfig.bigSprite[sb.x][sb.y]);
		if (selSlot != null) {
			// 选中的图片可能被消去、移动或镜像，选中的位置跟着它
			Point now = GameConfig.minSprite[selSlot.x][selSlot.y].getPoint();
			if (sel.equals(pair[0]) || sel.equals(pair[1]))
				sel.set(0, 0);
			else
				sel.set(now.x, now.y);
		}
		if (!checkLink(false))
			reset();
	}

	/** 找两个值相同的图片（不论能否相连），跳过 skip */
	private Point[] findSame(Point skip) {
		Map<Integer, Point> seen = new HashMap<Integer, Point>();
		for (int i = 1; i < 9; i++) {
			for (int j = 1; j < 9; j++) {
				int v = GameConfig.map[i][j];
				if (v <= 0 || (skip != null && skip.equals(i, j)))
					continue;
				if (seen.containsKey(v))
					return new Point[] { seen.get(v), new Point(i, j) };
				seen.put(v, new Point(i, j));
			}
		}
		return null;
	}

	/** 找一对可以相连的图片 */
	private Point[] findPair() {
		// k encodes a cell as row*10 + column, so 11 to 88 covers the inner rows; columns 0 and 9
		// are skipped, and b starts after a so each pair is tested once.
		for (int k = 11; k < 89; k++) {
			Point a = new Point(k / 10, k % 10);
			if (a.y == 0 || a.y == 9 || GameConfig.map[a.x][a.y] <= 0)
				continue;
			for (int m = k + 1; m < 89; m++) {
				Point b = new Point(m / 10, m % 10);
				if (b.y != 0 && b.y != 9 && findPath(a, b) != null)
					return new Point[] { a, b };
			}
		}
		return null;
	}

	/** 连线经过的拐点（含两端），不能相连时为 null */
	private List<Point> findPath(Point a, Point b) {
		int v = GameConfig.map[a.x][a.y];
		if (a.equals(b.x, b.y) || v <= 0 || v != GameConfig.map[b.x][b.y])
			return null;
		if (clear(a, b))
			return path(a, b);
		// A one-corner route turns at a cell that shares a row with one end and a column with the
		// other; that corner must be empty.
		Point[] corners = { new Point(a.x, b.y), new Point(b.x, a.y) };
		for (Point c : corners)
			if (empty(c) && clear(a, c) && clear(c, b))
				return path(a, c, b);
		// 两个拐角：从 a 沿四个方向走过空格，再找一个拐角到 b
		int[][] dirs = { { 0, 1 }, { 0, -1 }, { 1, 0 }, { -1, 0 } };
		// k up to 9 lets the first leg reach the always-empty outer ring, so routes can run around
		// the edge. Example: a at (1,3) and b at (1,6) with tiles between: going up to (0,3) gives
		// e (0,6), then a drop to b.
		for (int k = 1; k < 10; k++) {
			for (int[] d : dirs) {
				Point c = new Point(a.x + d[0] * k, a.y + d[1] * k);
				if (c.x < 0 || c.x > 9 || c.y < 0 || c.y > 9 || !empty(c) || !clear(a, c))
					continue;
				Point e = d[0] == 0 ? new Point(b.x, c.y) : new Point(c.x, b.y);
				if (empty(e) && clear(c, e) && clear(e, b))
					return path(a, c, e, b);
			}
		}
		return null;
	}

	private List<Point> path(Point... points) {
		List<Point> list = new ArrayList<Point>();
		Collections.addAll(list, points);
		return list;
	}

	private boolean empty(Point c) {
		return GameConfig.map[c.x][c.y] == 0;
	}

	/** 同一行或同一列，且两点之间全是空格 */
	private boolean clear(Point a, Point b) {
		// Points that share neither a row nor a column fail. Only cells strictly between the two
		// points are checked, so neighbours are always clear and the end cells may hold tiles.
		if (a.x != b.x && a.y != b.y)
			return false;
		int dx = Integer.signum(b.x - a.x), dy = Integer.signum(b.y - a.y);
		for (int x = a.x + dx, y = a.y + dy; x != b.x || y != b.y; x += dx, y += dy)
			if (GameConfig.map[x][y] != 0)
				return false;
		return true;
	}

	/** 在连线层上画一格连线 */
	private void drawLine(int img, int x, int y) {
		ImageView view = new ImageView(game);
		view.setImageBitmap(GameImage.getInstand().clearImg[img]);
		lineLayer.addView(view, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, GameConfig.paddingLeft
				+ GameConfig.colWidth * y, GameConfig.paddingTop + GameConfig.colHeight * x));
	}

	/** 把一个精灵位置（slot）的大小图片放到格子 cell 上 */
	private void place(Point slot, Point cell) {
		SpriteView min = GameConfig.minSprite[slot.x][slot.y];
		min.setPoint(new Point(cell));
		int left = GameConfig.paddingLeft + GameConfig.colWidth * cell.y;
		int top = GameConfig.paddingTop + GameConfig.colHeight * cell.x;
		min.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, left, top));
		GameConfig.bigSprite[slot.x][slot.y].setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, left
				- GameConfig.imgWidth / 4, top - GameConfig.imgWidth / 4));
	}

	private String key(int x, int y) {
		// Joins the row and column digits, e.g. (3,7) gives "37"; keys stay unique because both
		// values lie within 0 to 9.
		return "" + x + y;
	}

	private void syncArray() {
		for (int i = 1; i < 9; i++)
			for (int j = 1; j < 9; j++)
				GameConfig.array[(i - 1) * 8 + j - 1] = GameConfig.map[i][j];
	}
}
