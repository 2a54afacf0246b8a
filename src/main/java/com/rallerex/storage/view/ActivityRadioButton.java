/*
 * Draws a bitmap over a radio button's top compound drawable and can spin it endlessly. The
 * bitmaps and the animator's timing and listener are set up once, on the first size change.
 * setSpinning starts or cancels the rotation. Each animation frame stores the angle and
 * invalidates, and onDraw rotates the canvas by that angle before drawing. onDraw needs a top
 * compound drawable and must run after onSizeChanged has loaded the bitmaps.
 */
package com.rallerex.storage.view;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.AppCompatRadioButton;
import android.util.AttributeSet;
import android.view.animation.LinearInterpolator;

import com.rallerex.storage.R;

public class ActivityRadioButton extends AppCompatRadioButton {
	private ValueAnimator animator;
	private Paint paint;
	private float rotationAngle;
	private Bitmap uncheckedBitmap;
	private Bitmap checkedBitmap;

	public ActivityRadioButton(Context context) {
		super(context);
		// The animator only produces a bare float from 0 to 360 with no target object; the update
		// listener added in onSizeChanged is what applies it.
		animator = ObjectAnimator.ofFloat(0f, 360f);
		paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	}

	public ActivityRadioButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		animator = ObjectAnimator.ofFloat(0f, 360f);
		paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	}

	public void setSpinning(boolean spinning) {
		if (spinning) {
			// Calling this again while the animator runs does nothing, so the rotation does not
			// jump back to 0.
			if (!animator.isStarted()) {
				animator.start();
			}
		} else {
			// Cancelling stops updates but leaves rotationAngle at its last value, so the bitmap
			// stays at that angle.
			animator.cancel();
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// Stops the infinite animator so it does not keep invalidating a view that is off screen.
		animator.cancel();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		Drawable drawableTop = getCompoundDrawables()[1];
		Rect rect = new Rect();
		drawableTop.getPadding(rect);

		int drawableWidth = drawableTop.getIntrinsicWidth();
		int drawableHeight = drawableTop.getIntrinsicHeight();

		float x = canvas.getWidth() / 2f;
		float y = canvas.getHeight();

		// The coloured bitmap shows while the button is checked or held down, and the grey one
		// otherwise.
		Bitmap bitmapToDraw = (isChecked() || isPressed()) ? checkedBitmap : uncheckedBitmap;
		// For a 200 px wide canvas and an 80×80 drawable with a 40 px bitmap, the pivot is (100 +
		// 20, 80 − 20) = (120, 60). The bitmap is centred on the pivot, so it turns in place.
		float pivotX = x + drawableWidth / 2f * 0.5f;
		float pivotY = drawableHeight - bitmapToDraw.getHeight() / 2f;
		canvas.save();
		canvas.rotate(rotationAngle, pivotX, pivotY);
		canvas.drawBitmap(bitmapToDraw, pivotX - bitmapToDraw.getWidth() / 2f, pivotY - bitmapToDraw.getHeight() / 2f,
				paint);
		canvas.restore();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// Set-up runs only once; otherwise each later size change would decode the bitmaps again
		// and add another update listener.
		if (uncheckedBitmap != null) {
			return;
		}
		uncheckedBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.tab_me_trans_gray);
		checkedBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.tab_me_trans);

		animator.setDuration(1000);
		animator.setInterpolator(new LinearInterpolator());
		animator.setRepeatCount(ValueAnimator.INFINITE);
		animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				rotationAngle = (float) animation.getAnimatedValue();
				invalidate();
			}
		});
	}
}
