/*
 * Draws length copies of one dot bitmap in a row, centred vertically.
 */
package com.pridevia.link.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;

/**
 * 启动画面下方移动的点：显示 length 个点
 */
public class LoadingView extends View {
	private Bitmap bitmap;
	private int length;

	public LoadingView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setBitmap(Bitmap bitmap) {
		this.bitmap = bitmap;
		invalidate();
	}

	public void setLength(int length) {
		this.length = length;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (bitmap == null)
			return;
		int step = bitmap.getWidth() * 2;
		// The start is centred for three dots spaced two dot-widths apart. Example: a view 300
		// wide with a dot 10 wide gives step 20 and left 120, so dots at 120, 140 and 160.
		int left = (getWidth() - step * 3) / 2;
		for (int i = 0; i < length; i++) {
			canvas.drawBitmap(bitmap, left + i * step, (getHeight() - bitmap.getHeight()) / 2, null);
		}
	}
}
