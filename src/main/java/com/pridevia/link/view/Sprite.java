/*
 * Holds parallel arrays, read by SpriteView, where times[i] is how long bitmaps[i] stays on
 * screen.
 */
package com.pridevia.link.view;

import android.graphics.Bitmap;

/**
 * 动画帧：每一帧图片及其持续时间（毫秒）
 */
public class Sprite {
	public Bitmap[] bitmaps;
	public int[] times;

	public Sprite(Bitmap[] bitmaps, int[] times) {
		this.bitmaps = bitmaps;
		this.times = times;
	}
}
