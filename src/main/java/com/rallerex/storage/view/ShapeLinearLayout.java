/*
 * Clips a LinearLayout's drawing to a rounded rectangle with a 10dp corner radius. The radius is
 * converted to pixels at construction. onLayout resizes the bounds to the measured size and
 * rebuilds the path, and onDraw applies the clip, so the path only matches the view after a layout
 * pass.
 */
package com.rallerex.storage.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.rallerex.storage.util.DensityUtil;

public class ShapeLinearLayout extends LinearLayout {

    private float cornerRadius = 0;
    private float cornerRadiusDp = 10;
    private Path clipPath;
    private RectF bounds;

    public ShapeLinearLayout(Context context){
        super(context);
        this.cornerRadius = DensityUtil.dpToPx(context, cornerRadiusDp);
        initShape();
    }

    public ShapeLinearLayout(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        this.cornerRadius = DensityUtil.dpToPx(context, cornerRadiusDp);
        initShape();
    }

    public ShapeLinearLayout(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.cornerRadius = DensityUtil.dpToPx(context, cornerRadiusDp);
        initShape();
    }

    private void initShape(){
        // ViewGroups skip onDraw by default; without this the clip in onDraw would never be
        // applied.
        setWillNotDraw(false);
        clipPath = new Path();
        bounds = new RectF();
    }

    private void updateClipPath(){
        // Reset clears the previous shape so repeated layouts don't stack several rounded
        // rectangles in one path.
        clipPath.reset();
        clipPath.addRoundRect(bounds, cornerRadius, cornerRadius, Path.Direction.CW);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (cornerRadius > 0){
            canvas.clipPath(clipPath);
        }
        super.onDraw(canvas);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Uses the measured size, so the path starts at the view's own origin rather than at the
        // left and top it was given.
        this.bounds.set(0, 0, getMeasuredWidth(), getMeasuredHeight());
        updateClipPath();

    }
}
