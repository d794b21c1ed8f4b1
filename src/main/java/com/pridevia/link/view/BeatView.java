/*
 * Draws a combo counter: the label bitmap, then one digit bitmap per character of the combo
 * string, all top-aligned in one row.
 */
package com.pridevia.link.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

/**
 * 连击数：“连击”字样后面跟着本次的连击数
 */
public class BeatView extends View {
	private Bitmap label;
	private Bitmap[] digits;
	private String combo = "";

	public BeatView(Context context, Bitmap label, Bitmap[] digits) {
		super(context);
		this.label = label;
		this.digits = digits;
	}

	/**
	 * 显示本次的连击数 combo；best 是本关最高的连击数，不显示
	 */
	public void setText(String combo, String best) {
		this.combo = combo;
		// requestLayout is needed because the width grows with the number of digits.
		requestLayout();
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = label.getWidth();
		int height = label.getHeight();
		// Each character must be 0 to 9, because it indexes digits directly. Example: "12" adds
		// the widths of digits[1] and digits[2] to the label's width.
		for (int i = 0; i < combo.length(); i++) {
			width += digits[combo.charAt(i) - '0'].getWidth();
			height = Math.max(height, digits[combo.charAt(i) - '0'].getHeight());
		}
		setMeasuredDimension(width, height);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		canvas.drawBitmap(label, 0, 0, null);
		int left = label.getWidth();
		for (int i = 0; i < combo.length(); i++) {
			Bitmap b = digits[combo.charAt(i) - '0'];
			canvas.drawBitmap(b, left, 0, null);
			left += b.getWidth();
		}
	}
}
