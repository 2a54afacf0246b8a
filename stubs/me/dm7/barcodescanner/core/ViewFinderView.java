package me.dm7.barcodescanner.core;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;

/**
 * Stand-in for the dm7 barcode scanner's view finder (the library is not served): dims the view
 * outside the framing rectangle and draws its border. Called members only.
 */
public class ViewFinderView extends View {
    /** A square finder instead of a wide one. */
    protected boolean mSquareViewFinder;
    private final Paint maskPaint = new Paint();
    private final Paint borderPaint = new Paint();
    private Rect framingRect;
    private int viewFinderOffset;

    public ViewFinderView(Context context) {
        super(context);
        maskPaint.setColor(Color.argb(0x60, 0, 0, 0));
        borderPaint.setColor(Color.GREEN);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(6);
    }

    public Rect getFramingRect() {
        return framingRect;
    }

    public void setViewFinderOffset(int offset) {
        viewFinderOffset = offset;
    }

    /** A centred rectangle, three quarters of the width, inset by the offset. */
    public synchronized void updateFramingRect() {
        int width = getWidth() * 3 / 4;
        int left = (getWidth() - width) / 2;
        int top = (getHeight() - width) / 2;
        framingRect = new Rect(left + viewFinderOffset, top + viewFinderOffset,
                left + width - viewFinderOffset, top + width - viewFinderOffset);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        updateFramingRect();
    }

    public void drawViewFinderMask(Canvas canvas) {
        Rect frame = getFramingRect();
        canvas.drawRect(0, 0, getWidth(), frame.top, maskPaint);
        canvas.drawRect(0, frame.top, frame.left, frame.bottom + 1, maskPaint);
        canvas.drawRect(frame.right + 1, frame.top, getWidth(), frame.bottom + 1, maskPaint);
        canvas.drawRect(0, frame.bottom + 1, getWidth(), getHeight(), maskPaint);
    }

    public void drawViewFinderBorder(Canvas canvas) {
        canvas.drawRect(getFramingRect(), borderPaint);
    }

    @Override
    public void onDraw(Canvas canvas) {
        if (getFramingRect() == null) {
            return;
        }
        drawViewFinderMask(canvas);
        drawViewFinderBorder(canvas);
    }
}
