/*
 * Shows one board cell as a still bitmap or as a frame animation taken from a Sprite. setBitmap
 * and setBitmaps replace the content and cancel any pending frame. startAnimation then posts the
 * next runnable on the view's own queue. That runnable advances frame, redraws and reposts itself
 * after the new frame's time. Clearing running together with removeCallbacks keeps a stale post
 * from stepping a replaced sprite. A one-shot animation clears bitmap after its last frame, so
 * onDraw paints nothing.
 */
package com.pridevia.link.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Point;
import android.view.View;

/**
 * 游戏盘上的一张图片或一段动画。point 是它所显示的格子（x 行，y 列）。
 */
public class SpriteView extends View {
	private Sprite sprite;
	private Bitmap bitmap;
	private int frame;
	private boolean once;
	private boolean running;
	private Point point;

	private Runnable next = new Runnable() {
		public void run() {
			if (!running)
				return;
			// Looping example: with three frames, frame goes 0, 1, 2 and then back to 0, and each
			// wait uses the time of the frame just shown.
			if (frame + 1 < sprite.bitmaps.length) {
				frame++;
			} else if (once) {
				// 只播放一次的动画（爆炸）播完后不再显示
				running = false;
				bitmap = null;
				invalidate();
				return;
			} else {
				frame = 0;
			}
			bitmap = sprite.bitmaps[frame];
			invalidate();
			postDelayed(this, sprite.times[frame]);
		}
	};

	public SpriteView(Context context) {
		super(context);
	}

	public void setBitmap(Bitmap bitmap) {
		stopRunning();
		this.sprite = null;
		this.bitmap = bitmap;
		requestLayout();
		invalidate();
	}

	public void setBitmaps(Sprite sprite, boolean once) {
		stopRunning();
		this.sprite = sprite;
		this.once = once;
		frame = 0;
		bitmap = sprite.bitmaps[0];
		requestLayout();
		invalidate();
	}

	public void startAnimation() {
		if (sprite == null)
			return;
		stopRunning();
		running = true;
		frame = 0;
		bitmap = sprite.bitmaps[0];
		invalidate();
		postDelayed(next, sprite.times[0]);
	}

	public void stopAnimation() {
		stopRunning();
		if (sprite != null) {
			frame = 0;
			bitmap = sprite.bitmaps[0];
			invalidate();
		}
	}

	private void stopRunning() {
		running = false;
		removeCallbacks(next);
	}

	public void setPoint(Point point) {
		this.point = point;
	}

	public Point getPoint() {
		return point;
	}

	/**
	 * Row and column are joined as decimal digits with no separator, so point (1,2) gives "12".
	 */
	public String getKey() {
		return "" + point.x + point.y;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Falls back to the first frame, so a finished one-shot animation still measures at frame
		// 0's size while drawing nothing.
		Bitmap b = bitmap != null ? bitmap : (sprite != null ? sprite.bitmaps[0] : null);
		if (b == null) {
			setMeasuredDimension(0, 0);
		} else {
			setMeasuredDimension(b.getWidth(), b.getHeight());
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (bitmap != null)
			canvas.drawBitmap(bitmap, 0, 0, null);
	}
}
