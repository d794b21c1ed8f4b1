/*
 * Draws a time bar stretched to the view: first the empty bar, then the remaining part clipped to
 * left/max of the width, and in the last fifth a flashing overlay chosen by progress.
 */
package com.pridevia.link.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

/**
 * 时间条：显示剩余的时间，最后五分之一时换成告急的颜色并闪烁。
 * bitmap[0] 是空的时间条，bitmap[1] 是剩余时间，bitmap[2] 是告急时的剩余时间。
 */
public class TimeView extends View {
	private Bitmap[] bitmap;
	private Bitmap[] flash;
	private int max = 1;
	private int progress;
	private Rect dst = new Rect();

	public TimeView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setBitmap(Bitmap[] bitmap, Bitmap[] flash) {
		this.bitmap = bitmap;
		this.flash = flash;
		invalidate();
	}

	public void setMax(int max) {
		this.max = max;
		invalidate();
	}

	/**
	 * progress 是已用的时间
	 */
	public void setProgress(int progress) {
		this.progress = progress;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (bitmap == null)
			return;
		int left = Math.max(0, max - progress);
		// Urgent when under a fifth remains: with max 100 and progress 81, left is 19 and 19*5 =
		// 95 < 100.
		boolean less = left * 5 < max;
		dst.set(0, 0, getWidth(), getHeight());
		canvas.drawBitmap(bitmap[0], null, dst, null);
		dst.right = getWidth() * left / max;
		canvas.drawBitmap(less ? bitmap[2] : bitmap[1], null, dst, null);
		if (less && flash != null) {
			dst.right = getWidth();
			// The overlay image changes every 5 progress units: progress 83 with 2 flash images
			// picks 83/5 % 2 = 16 % 2 = 0.
			canvas.drawBitmap(flash[progress / 5 % flash.length], null, dst, null);
		}
	}
}
