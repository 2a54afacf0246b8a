/*
 * A scroll view that jumps fully to the bottom or top when a finger is lifted after a vertical
 * drag of more than 20 px, and reports the jump to an optional callback.
 */
package com.rallerex.storage.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

public class MyScrollView extends ScrollView {
	private float downY;
	private float upY;
	private ScrollCallback scrollCallback;

	public MyScrollView(Context context) {
		super(context);

	}

	public MyScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MyScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			// The down event is also fed to onTouchEvent so downY is recorded even when a child
			// handles the gesture; returning false lets the children still receive it.
			onTouchEvent(ev);
			return false;
		}
		return super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		boolean handled = super.onTouchEvent(ev);

		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downY = ev.getY();
			break;
		case MotionEvent.ACTION_UP:
			// 手势向上为正
			upY = ev.getY();
			// A positive delta means the finger moved up, so going down at 500 and lifting at 450
			// gives 50, which jumps to the bottom and calls onScrollDown.
			float deltaY = downY - upY;
			if (deltaY > 0) {
				// 上滑
				if (deltaY > 20) {
					// Drags within 20 px in either direction trigger no jump and no callback.
					fullScroll(FOCUS_DOWN);
					if (null != scrollCallback) {
						scrollCallback.onScrollDown();
					}

				}
			} else {
				// 下滑
				if (deltaY < -20) {
					fullScroll(FOCUS_UP);
					if (null != scrollCallback) {
						scrollCallback.onScrollUp();
					}

				}
			}
			break;
		}
		return handled;
	}

	public void setScrollCallback(ScrollCallback scrollCallback) {
		this.scrollCallback = scrollCallback;
	}

	public interface ScrollCallback {
		void onScrollUp();

		void onScrollDown();
	}
}
