/*
 * Clips a LinearLayout and its children to a rectangle with 4dp rounded corners and strokes that
 * outline. onSizeChanged rebuilds the path from the new width and height, and dispatchDraw applies
 * it before the children draw, so nothing is clipped until the first size change.
 */
package com.rallerex.storage.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.LinearLayout;

public class RoundedLinearLayout extends LinearLayout {
    private Path clipPath;

    public RoundedLinearLayout(Context context) {
        super(context);
        initAttributes(context, null, 0);
    }

    public RoundedLinearLayout(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initAttributes(context, attrs, 0);
    }

    public RoundedLinearLayout(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initAttributes(context, attrs, defStyleAttr);
    }

    // No custom attributes are read.
    private void initAttributes(Context context, AttributeSet attrs, int defStyleAttr) {
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // The path stays null until the first onSizeChanged, so a draw before that shows the
        // children unclipped.
        if (clipPath != null) {
            canvas.clipPath(clipPath);
            // A default Paint in STROKE style draws a black hairline along the rounded edge, and a
            // new one is created on every draw.
            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            paint.setStyle(Paint.Style.STROKE);
            canvas.drawPath(clipPath, paint);
        }
        super.dispatchDraw(canvas);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // 4dp rounded corners over the whole view
        float roundCorner = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, getResources().getDisplayMetrics());
        // A fresh path per size change keeps it matching the current bounds; on a 2.0 density
        // screen the 4dp radius becomes 8px.
        clipPath = new Path();
        clipPath.addRoundRect(new RectF(0, 0, w, h), roundCorner, roundCorner, Path.Direction.CW);
    }
}
