/*
 * A ViewPager that counts a nested ViewPager as scrollable, so horizontal drags inside a child
 * pager go to the child. It also catches some exceptions thrown by the base touch handling and
 * returns false instead.
 */
package com.rallerex.storage.showImagePagerActivity.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

public class HackyViewPager extends ViewPager {

	public HackyViewPager(Context context) {
		super(context);
	}

	public HackyViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected boolean canScroll(View v, boolean checkV, int dx, int x, int y) {
		// ViewPager does not intercept a drag when canScroll is true; the v != this check keeps
		// this pager from counting itself, so it still pages normally.
		return (v != this && v instanceof ViewPager) || super.canScroll(v, checkV, dx, x, y);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		try {
			return super.onInterceptTouchEvent(ev);
		} catch (IllegalArgumentException | ArrayIndexOutOfBoundsException e) {
			return false;
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		try {
			return super.onTouchEvent(ev);
		} catch (IllegalArgumentException e) {
            ThrowableExtension.printStackTrace(e);
			return false;
		}
	}
}
