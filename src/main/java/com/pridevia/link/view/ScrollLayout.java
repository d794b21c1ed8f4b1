/*
 * Lays its children out side by side as full-size pages and scrolls them by horizontal drags. On
 * release, a Scroller animates to a page chosen by fling speed or nearest position, and the
 * listener hears of page changes. Touches are taken from children once the finger passes the touch
 * slop, or while an animation still runs.
 */
package com.pridevia.link.view;

import android.content.Context;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Scroller;

/**
 * 左右滑动翻页的布局：每个子视图占满一页，并排放置
 */
public class ScrollLayout extends ViewGroup {
	/**
	 * Fling speed, in pixels per second, that turns a page regardless of position.
	 */
	private static final int SNAP_VELOCITY = 600;
	private Scroller scroller;
	private VelocityTracker velocityTracker;
	private int curScreen;
	private float lastX;
	private float downX;
	private boolean dragging;
	private int touchSlop;
	private OnItemSelectedListener listener;

	public interface OnItemSelectedListener {
		void onItemSelected(int index);
	}

	public ScrollLayout(Context context) {
		super(context);
		scroller = new Scroller(context);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public void setOnItemSelectedListener(OnItemSelectedListener listener) {
		this.listener = listener;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		for (int i = 0; i < getChildCount(); i++) {
			getChildAt(i).measure(MeasureSpec.makeMeasureSpec(getMeasuredWidth(), MeasureSpec.EXACTLY),
					MeasureSpec.makeMeasureSpec(getMeasuredHeight(), MeasureSpec.EXACTLY));
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int width = r - l;
		for (int i = 0; i < getChildCount(); i++) {
			getChildAt(i).layout(i * width, 0, (i + 1) * width, b - t);
		}
		// Only when no animation runs, so a relayout realigns to the current page without cutting
		// a scroll short.
		if (scroller.isFinished())
			scrollTo(curScreen * width, 0);
	}

	/**
	 * 直接显示第 index 页
	 */
	public void setToScreen(int index) {
		curScreen = Math.max(0, Math.min(index, getChildCount() - 1));
		scrollTo(curScreen * getWidth(), 0);
	}

	private void snapToScreen(int index) {
		index = Math.max(0, Math.min(index, getChildCount() - 1));
		int delta = index * getWidth() - getScrollX();
		// Duration equals the pixel distance in milliseconds, so 240 pixels takes 240 ms.
		scroller.startScroll(getScrollX(), 0, delta, 0, Math.abs(delta));
		invalidate();
		// The listener fires only when the page actually changes.
		if (index != curScreen) {
			curScreen = index;
			if (listener != null)
				listener.onItemSelected(index);
		}
	}

	@Override
	public void computeScroll() {
		if (scroller.computeScrollOffset()) {
			scrollTo(scroller.getCurrX(), scroller.getCurrY());
			postInvalidate();
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downX = lastX = ev.getX();
			// A touch that lands during an animation is taken at once, so the moving page can be
			// caught.
			dragging = !scroller.isFinished();
			break;
		case MotionEvent.ACTION_MOVE:
			if (Math.abs(ev.getX() - downX) > touchSlop)
				dragging = true;
			break;
		default:
			dragging = false;
		}
		return dragging;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (velocityTracker == null)
			velocityTracker = VelocityTracker.obtain();
		velocityTracker.addMovement(ev);
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			if (!scroller.isFinished())
				scroller.abortAnimation();
			lastX = ev.getX();
			break;
		case MotionEvent.ACTION_MOVE:
			// The scroll moves opposite to the finger: dragging right by 20 pixels scrolls 20
			// pixels left.
			scrollBy((int) (lastX - ev.getX()), 0);
			lastX = ev.getX();
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			velocityTracker.computeCurrentVelocity(1000);
			float velocity = velocityTracker.getXVelocity();
			// Positive velocity means the finger moved right, which goes back one page.
			if (velocity > SNAP_VELOCITY && curScreen > 0) {
				snapToScreen(curScreen - 1);
			} else if (velocity < -SNAP_VELOCITY && curScreen < getChildCount() - 1) {
				snapToScreen(curScreen + 1);
			} else {
				// Otherwise it rounds to the nearest page: width 480 and scrollX 700 give
				// (700+240)/480 = 1; max(1, ...) avoids dividing by zero before layout.
				snapToScreen((getScrollX() + getWidth() / 2) / Math.max(1, getWidth()));
			}
			velocityTracker.recycle();
			velocityTracker = null;
			break;
		}
		return true;
	}
}
