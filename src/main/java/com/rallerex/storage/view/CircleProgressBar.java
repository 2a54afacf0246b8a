/*
 * Draws a thin full ring with a thicker arc on top of it. The arc starts at twelve o'clock and
 * sweeps clockwise in proportion to progress/maxProgress, and the view can show the percentage as
 * text. Progress can be set directly, animated over 200 ms, or set from another thread through
 * postInvalidate. Every path clamps the value to the range 0 to maxProgress before onDraw uses it.
 */
package com.rallerex.storage.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import com.rallerex.storage.R;

public class CircleProgressBar extends View {

	public CircleProgressBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		outerRect = new RectF();
		progressRect = new RectF();
		paint = new Paint();
		showNumber = false;
		// Field initialisers run before the rest of this constructor body, so these dp-based
		// widths replace the 4 and 8 px defaults.
		outerStrokeWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, context.getResources().getDisplayMetrics());
		progressStrokeWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 3, context.getResources().getDisplayMetrics());

	}

	private int maxProgress = 100;
	private int progress = 0;
	private int outerStrokeWidth = 4;
	private int progressStrokeWidth = 8;
	private Context context;
	RectF outerRect, progressRect;
	Paint paint;
	private boolean showNumber;
	private ValueAnimator progressAnimator;

	public void setProgressAnimated(int progress, boolean useAnimation) {
		// The value is clamped, so 150 with maxProgress 100 becomes 100 and −5 becomes 0.
		if (progress < 0) {
			progress = 0;
		} else if (progress > maxProgress) {
			progress = maxProgress;
		}

		// A running animation is cancelled first so two animators never write progress at the same
		// time. The new one starts from wherever the old one stopped.
		if (progressAnimator != null) {
			progressAnimator.cancel();
			progressAnimator = null;
		}
		if (useAnimation) {
			ValueAnimator animator = ValueAnimator.ofInt(this.progress, progress).setDuration(200);
			progressAnimator = animator;
			animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
				@Override
				public void onAnimationUpdate(ValueAnimator animation) {
					CircleProgressBar.this.progress = (int) animation.getAnimatedValue();
					invalidate();
				}
			});
			animator.start();
		} else {
			this.progress = progress;
			invalidate();
		}
	}

	public int getMaxProgress() {
		return maxProgress;
	}

	public int getProgress() {
		return progress;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int x = getWidth();
		int y = getHeight();
		// Both sides take the smaller dimension, so a 300×200 view draws its ring in the 200×200
		// square at its top-left.
		int w = x > y ? y : x;
		int h = x <= y ? x : y;

		paint.setAntiAlias(true); // 抗锯齿
		paint.setColor(ContextCompat.getColor(context, R.color.blue));
		canvas.drawColor(Color.TRANSPARENT); // 背景透明
		paint.setStrokeWidth(outerStrokeWidth);
		paint.setStyle(Paint.Style.STROKE);

		// The ring is inset by half the progress stroke, so a 6 px stroke gives a 3 px inset and
		// the thick arc is not clipped at the edges.
		outerRect.left = progressStrokeWidth / 2;
		outerRect.top = progressStrokeWidth / 2;
		outerRect.right = w - progressStrokeWidth / 2;
		outerRect.bottom = h - progressStrokeWidth / 2;

		canvas.drawArc(outerRect, -90, 360, false, paint); // 绘制出最外层的完整的环形

		// 绘制进度条:
		progressRect.left = outerRect.left + progressStrokeWidth / 2;
		// The progress arc sits a further half-stroke inside the outer ring.
		progressRect.top = outerRect.top + progressStrokeWidth / 2;
		progressRect.right = outerRect.right - progressStrokeWidth / 2;
		progressRect.bottom = outerRect.bottom - progressStrokeWidth / 2;
		paint.setColor(ContextCompat.getColor(context, R.color.blue));
		paint.setStrokeWidth(progressStrokeWidth);
		paint.setStrokeCap(Paint.Cap.ROUND);
		// For example, progress 25 of 100 sweeps 90 degrees from the −90 start, which is the top
		// of the circle.
		canvas.drawArc(progressRect, -90, 360 * (float) progress / (float) maxProgress, false, paint); // 根据进度画圆弧

		// 绘制数字进度
		paint.setStrokeWidth(1);
		if (showNumber) {
			String text = progress + "%";
			int textHeight = h / 4;
			paint.setTextSize(textHeight);
			int textWidth = (int) paint.measureText(text, 0, text.length());
			paint.setStyle(Paint.Style.FILL);
			// The text is centred using its measured width. The baseline is half the text size
			// below the centre, so for h = 200 the size is 50 and the baseline is 125.
			canvas.drawText(text, w / 2 - textWidth / 2, h / 2 + textHeight / 2, paint);
		}
	}

	/**
	 * 设置最大进度.
	 */
	public void setMaxProgress(int maxProgress) {
		// This does not redraw the view or re-clamp the current progress; the new maximum applies
		// from the next draw.
		this.maxProgress = maxProgress;
	}

	/**
	 * 设置进度.
	 */
	public void setProgress(int progress) {
		setProgressAnimated(progress, false);
	}

	/**
	 * 非UI线程设置进度.
	 */
	public void setProgressNotInUiThread(int progress) {
		// Same clamping as setProgressAnimated, but a running animator is not cancelled, so its
		// next frame overwrites this value.
		if (progress < 0) {
			this.progress = 0;
		} else if (progress > maxProgress) {
			this.progress = maxProgress;
		} else {
			this.progress = progress;
		}
		this.postInvalidate();
	}

	public void setShouldShowNumber(boolean showNumber) {
		// The change shows only at the next draw, because no invalidate is requested here.
		this.showNumber = showNumber;
	}
}
