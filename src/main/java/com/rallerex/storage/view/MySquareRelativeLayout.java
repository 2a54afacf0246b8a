/*
 * A relative layout whose height is always made equal to its width, so its children are laid out
 * in a square.
 */
package com.rallerex.storage.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class MySquareRelativeLayout extends RelativeLayout {


    public MySquareRelativeLayout(Context context) {
        super(context);
    }

    public MySquareRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MySquareRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // With a minimum of 0, getDefaultSize returns the size given by the parent for exact and
        // at-most specs.
        final int width = getDefaultSize(0, widthMeasureSpec);
        final int height = getDefaultSize(0, heightMeasureSpec);
        setMeasuredDimension(width, height);

        final int childWidthSize = getMeasuredWidth();
        widthMeasureSpec = MeasureSpec.makeMeasureSpec(childWidthSize, MeasureSpec.EXACTLY);
        // The height spec is built from the measured width, so a width of 300 gives a 300×300
        // layout.
        final int childHeightSize = getMeasuredWidth();
        heightMeasureSpec = MeasureSpec.makeMeasureSpec(childHeightSize, MeasureSpec.EXACTLY);
        // The super call measures the children within the square and records that square as the
        // final size.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
