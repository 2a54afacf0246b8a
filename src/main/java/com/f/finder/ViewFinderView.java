/*
 * Sizes a scan frame from the view's current size and the screen orientation, and draws a mask,
 * border and frame around it. The rectangle is stored in framingRect, and onDraw reads it back
 * through getFramingRect. viewFinderOffset moves all four edges of the rectangle inward. The
 * offset is only read when the rectangle is rebuilt.
 */
package com.f.finder;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.Rect;

import me.dm7.barcodescanner.core.DisplayUtils;

/**
 * Frames a scan area inside the view. The rectangle is rebuilt by updateFramingRect() on every size change, and
 * nothing is drawn until it exists.
 */
public class ViewFinderView extends me.dm7.barcodescanner.core.ViewFinderView {

    /**
     * Null until the first updateFramingRect call, which also covers the time before the view has
     * been laid out.
     */
    private Rect framingRect;
    private int viewFinderOffset;

    public ViewFinderView(Context context) {
        super(context);
    }

    @Override
    public Rect getFramingRect() {
        return framingRect;
    }

    public int getViewFinderOffset() {
        return viewFinderOffset;
    }

    @Override
    public void onDraw(Canvas canvas) {
        if (getFramingRect() == null) return;
        drawViewFinderMask(canvas);
        drawViewFinderBorder(canvas);
        drawFinderFrame(canvas);
    }

    private void drawFinderFrame(Canvas canvas) {
    }

    @Override
    public synchronized void updateFramingRect() {

        Point viewResolution = new Point(getWidth(), getHeight());
        int width;
        int height;

        int orientation = DisplayUtils.getScreenOrientation(getContext());

        if (mSquareViewFinder) {
            // square finder: edge taken from the shorter side of the current orientation
            int scanSquareEdgeSize = (int) ((orientation != Configuration.ORIENTATION_PORTRAIT ? getHeight() : getWidth()) * 0.625F);
            // Example: a 1080x1920 portrait view gives a 675x675 square. A 1920x1080 landscape
            // view gives the same size, taken from the height.
            width = scanSquareEdgeSize;
            height = scanSquareEdgeSize;
        }
        else {
            // Any orientation other than portrait takes 62.5% of the height and a width 1.4 times
            // that. For 1920x1080 that is a height of 675 and a width of 945.
            if (orientation != Configuration.ORIENTATION_PORTRAIT) {
                height = (int) (getHeight() * 0.625F);
                width = (int) (1.4F * height);
            }
            else {
                // Portrait takes 75% of the width and a height of 35% of that. A 1080-wide view
                // gives a width of 810 and a height of (int) 283.5 = 283.
                width = (int) (getWidth() * 0.75F);
                height = (int) (0.35F * width);
            }
        }

        // An oversized side is replaced by the view size minus 50 pixels. It is not scaled, so the
        // aspect ratio computed above is not kept.
        if (width > getWidth()) {
            width = getWidth() - 50;
        }

        if (height > getHeight()) {
            height = getHeight() - 50;
        }

        // The frame is centred horizontally but sits a quarter of the free vertical space from the
        // top, above centre. For a 1080x1920 portrait view with an 810x283 frame, left is 135 and
        // top is (1920 - 283) / 4 = 409.
        int leftOffset = (viewResolution.x - width) / 2;
        int topOffset = (viewResolution.y - height) / 4;

        // Left and top move inward by the offset, and right and bottom are pulled back by the same
        // amount. An offset of 10 shrinks the frame by 20 pixels on each axis.
        framingRect = new Rect(leftOffset + viewFinderOffset, topOffset + viewFinderOffset, leftOffset + width - viewFinderOffset,
                topOffset + height - viewFinderOffset);

    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // getWidth and getHeight already return the new size when this runs, so the rebuilt frame
        // matches w and h.
        updateFramingRect();
    }

    @Override
    public void setViewFinderOffset(int offset) {
        // The value is only stored. framingRect keeps its old bounds until updateFramingRect runs
        // again, for example on the next size change.
        viewFinderOffset = offset;
    }

}
