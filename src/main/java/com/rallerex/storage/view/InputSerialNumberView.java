/*
 * Turns an EditText into a row of ten boxes, each drawing one uppercase character, with the box
 * for the next character highlighted. The real text is kept but drawn transparent, with no cursor
 * or selection menu, and a length filter keeps it to ten characters. onSizeChanged builds the
 * boxes from the view size and current text, onTextChanged updates their characters and highlight,
 * and onDraw paints them.
 */
package com.rallerex.storage.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.AppCompatEditText;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.util.AttributeSet;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;

import com.rallerex.storage.R;

import java.util.ArrayList;
import java.util.List;

public class InputSerialNumberView extends AppCompatEditText {
	private List<Cell> cells;
	private Paint paint;
	private Rect textBounds;
	private int cellWidth;
	private int cellHeight;
	/**
	 * The colour is static, so every instance shares it and each initView call overwrites it.
	 */
	private static int highlightColor = Color.BLUE;
	private Context context;

	public InputSerialNumberView(Context context) {
		super(context);
		initView(context, null);
	}

	public InputSerialNumberView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context, attrs);
	}

	private void initView(Context context, AttributeSet attrs) {
		setBackground(null);
		setSingleLine(true);
		setCursorVisible(false);
		setTextIsSelectable(false);
		setLongClickable(false);
		// onCreateActionMode returning false stops the copy and paste menu from appearing.
		setCustomSelectionActionModeCallback(new ActionMode.Callback() {
			@Override
			public boolean onCreateActionMode(ActionMode mode, Menu menu) {
				return false;
			}

			@Override
			public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
				return false;
			}

			@Override
			public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
				return false;
			}

			@Override
			public void onDestroyActionMode(ActionMode mode) {

			}
		});
		highlightColor = ContextCompat.getColor(context, R.color.blue);
		setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
		// The real text is transparent, so only the characters drawn inside the boxes are visible.
		setTextColor(Color.TRANSPARENT);
		// The limit of 10 matches the ten boxes built in onSizeChanged.
		setFilters(new InputFilter[] { new InputFilter.LengthFilter(10) });
		this.context = context;
		textBounds = new Rect();
		paint = new Paint();
		paint.setAntiAlias(true);
		paint.setColor(Color.GRAY);

		cells = new ArrayList<>();

	}

	@Override
	public Editable getText() {
		return super.getText();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		canvas.save();
		paint.setStyle(Paint.Style.STROKE);

		for (Cell cell : cells) {
			paint.setColor(cell.isActive() ? highlightColor : Color.GRAY);

			canvas.drawRect(cell.bounds, paint);
			// A box that was never given a character has null text, while a cleared box has "" and
			// draws nothing visible.
			if (cell.text != null) {
				paint.setColor(Color.BLACK);
				paint.setTextSize(getTextSize());
				paint.getTextBounds(cell.text, 0, cell.text.length(), textBounds);
				// Text bounds are measured from the baseline origin, so subtracting their centre
				// puts the glyph's centre on the box's centre.
				int textBottomXCoordinate = cell.bounds.centerX() - textBounds.centerX();
				int textBottomYCoordinate = cell.bounds.centerY() - textBounds.centerY();
				canvas.drawText(cell.text, textBottomXCoordinate, textBottomYCoordinate, paint);
			}
		}
		canvas.restore();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// nine gaps of 20px between the ten cells
		int marginTotal = 9 * 20;
		// For w = 780 with no padding, (780 − 180) / 10 = 60, so box i starts at 80 × i.
		cellWidth = (w - marginTotal - getPaddingLeft() - getPaddingRight()) / 10;
		cellHeight = h;
		// Rebuilt cells take the current text, and the cell just past the last character is active.
		cells.clear();
		CharSequence text = getText();
		int length = text == null ? 0 : text.length();
		for (int i = 0; i < 10; i++) {
			int left = (cellWidth + 20) * i + getPaddingLeft();
			Rect rect = new Rect(left, 0, left + cellWidth, cellHeight);
			Cell cell = new Cell(rect);
			if (i < length) {
				// Characters are upper-cased here as well, because the caps input type only asks
				// the keyboard for capitals.
				cell.setText(String.valueOf(text.charAt(i)).toUpperCase());
			}
			cell.active = (i == length);
			cells.add(cell);
		}
	}

	@Override
	protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
		super.onTextChanged(text, start, lengthBefore, lengthAfter);
		// TextView's constructor can set text before initView creates the list, so cells may still
		// be null here. Before the first size change the list is empty and the loop does nothing.
		if (cells != null) {
			for (int i = 0; i < cells.size(); i++) {
				if (i < text.length()) {
					cells.get(i).setText(String.valueOf(text.charAt(i)).toUpperCase());
				} else {
					cells.get(i).setText("");
				}

				boolean newInput = lengthAfter - lengthBefore > 0;
				// Typing at start 2 highlights box 3, deleting at start 2 highlights box 2, and
				// empty text highlights box 0.
				cells.get(i).active = (text.length() == 0 && i == 0) || (i == start + (newInput ? 1 : 0));
			}

			invalidate();
		}
	}

	private class Cell {
		private Rect bounds;
		private String text;
		private boolean active;

		public Cell(Rect bounds) {
			this.bounds = bounds;
		}

		public void setText(String text) {
			this.text = text;
		}

		public boolean isActive() {
			return active;
		}
	}

}
