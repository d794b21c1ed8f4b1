/*
 * Draws a decimal string left to right with one bitmap per digit. setMyBitmap must supply the
 * digit images before anything shows, and each text change remeasures the view.
 */
package com.pridevia.link.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;

/**
 * 用数字图片（0 到 9）显示一个数
 */
public class ImageNumberView extends View {
	private Bitmap[] myBitmap;
	private String text = "";

	public ImageNumberView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setMyBitmap(Bitmap[] myBitmap) {
		this.myBitmap = myBitmap;
		requestLayout();
		invalidate();
	}

	public void setText(String text) {
		this.text = text;
		requestLayout();
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = 0, height = 0;
		// Without digit images the view measures 0 by 0. Each character must be 0 to 9, since it
		// indexes myBitmap directly, and the height is the tallest digit's.
		if (myBitmap != null) {
			for (int i = 0; i < text.length(); i++) {
				Bitmap b = myBitmap[text.charAt(i) - '0'];
				width += b.getWidth();
				height = Math.max(height, b.getHeight());
			}
		}
		setMeasuredDimension(width, height);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (myBitmap == null)
			return;
		int left = 0;
		for (int i = 0; i < text.length(); i++) {
			Bitmap b = myBitmap[text.charAt(i) - '0'];
			canvas.drawBitmap(b, left, 0, null);
			left += b.getWidth();
		}
	}
}
