/*
 * Caps a list's height at 300 dp and, while it can scroll in the drag direction, stops its
 * grandparent from taking the touch stream. At either end it hands the gesture back to that
 * grandparent.
 */
package com.rallerex.storage.view;

import android.content.Context;
import android.os.Build;
import android.support.annotation.RequiresApi;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.widget.ListView;

public class MyFixHeightListView extends ListView {

	public MyFixHeightListView(Context context) {
		super(context);
	}

	public MyFixHeightListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MyFixHeightListView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	private float lastY;

	@Override
	@RequiresApi(api = Build.VERSION_CODES.KITKAT)
	public boolean dispatchTouchEvent(MotionEvent ev) {

		// The requests go to the parent's parent, so this view must sit two levels below the
		// scrolling container. A finger moving up (lastY greater than the new y) needs more
		// content below, checked with canScrollList(1).
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			// 按下的时候,就阻止父控件的拦截
			getParent().getParent().requestDisallowInterceptTouchEvent(true);
		} else if (ev.getAction() == MotionEvent.ACTION_MOVE) {
			// 滑动的时候,需要判断
			if (lastY > ev.getY()) {
				// 上拉
				if (!canScrollList(1)) {
					// 可以允许父控件拦截事件
					getParent().getParent().requestDisallowInterceptTouchEvent(false);
					// Returning false drops this move for the list, so the grandparent can take
					// over the drag.
					return false;
				}
			} else if (ev.getY() > lastY) {
				// 下拉
				if (!canScrollList(-1)) {
					// 可以允许父控件拦截事件
					getParent().getParent().requestDisallowInterceptTouchEvent(false);
					return false;
				}
			}
		}

		// lastY is not updated on the early returns above, so the next move is compared with the
		// last point the list handled.
		lastY = ev.getY();
		return super.dispatchTouchEvent(ev);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// At a density of 2 this is 600 px. AT_MOST lets a shorter list wrap its content, and the
		// parent's height constraint is discarded.
		int MAX_PIXEL = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 300f, getContext().getResources().getDisplayMetrics());
		heightMeasureSpec = MeasureSpec.makeMeasureSpec(MAX_PIXEL, MeasureSpec.AT_MOST);
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}
}
