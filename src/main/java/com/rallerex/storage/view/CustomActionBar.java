/*
 * Builds a title bar by inflating layout_main_title into itself, then fills its two icons, title,
 * title size and right-hand text from the CustomActionBar XML attributes. Every constructor goes
 * through initView. When leftType is 1, the left icon becomes a back arrow that calls the hosting
 * Activity's onBackPressed. The public setters replace click listeners or the title afterwards.
 */
package com.rallerex.storage.view;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.rallerex.storage.R;

public class CustomActionBar extends RelativeLayout {
	private ImageView leftButton;
	private ImageView rightButton;
	private TextView titleView;
	private TextView rightTextView;

	public CustomActionBar(Context context) {
		super(context);
		initView(context, null, 0);
	}

	public CustomActionBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context, attrs, 0);
	}

	public CustomActionBar(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		initView(context, attrs, defStyleAttr);
	}

	private void initBackButton() {
		leftButton.setImageResource(R.drawable.nav_back);
		leftButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				// The back action runs only when the context is itself an Activity; a wrapped
				// context fails this check and the click does nothing.
				if (getContext() instanceof Activity) {
					((Activity) getContext()).onBackPressed();
				}
			}
		});
	}

	private void initView(Context context, AttributeSet attrs, int defStyleAttr) {
		// Attaching to this bar makes the inflated views its children, which is why the
		// findViewById calls below find them.
		LayoutInflater.from(context).inflate(R.layout.layout_main_title, this, true);
		leftButton = this.findViewById(R.id.iv_left);
		rightButton = this.findViewById(R.id.iv_right);
		titleView = this.findViewById(R.id.tv_title);
		rightTextView = this.findViewById(R.id.tv_right);
		// With null attrs, as in the one-argument constructor, every lookup below falls back to
		// its default.
		TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.CustomActionBar);
		// An icon left unset resolves to 0, and setImageResource(0) leaves the image empty.
		int leftIcon = typedArray.getResourceId(R.styleable.CustomActionBar_leftIcon, 0);
		int rightIcon = typedArray.getResourceId(R.styleable.CustomActionBar_rightIcon, 0);
		String title = typedArray.getString(R.styleable.CustomActionBar_titleText);
		String rightText = typedArray.getString(R.styleable.CustomActionBar_rightText);
		// The size is read as a plain integer and applied as sp, 18 by default.
		int textSize = typedArray.getInt(R.styleable.CustomActionBar_titleSize, 18);
		// The default of 2, like any value other than 1, keeps the left button without the back
		// behaviour.
		int leftButtonType = typedArray.getInteger(R.styleable.CustomActionBar_leftType, 2);
		// The values have already been copied out, so the array can be recycled before they are
		// applied.
		typedArray.recycle();

		leftButton.setImageResource(leftIcon);
		rightButton.setImageResource(rightIcon);
		titleView.setText(title);
		titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
		rightTextView.setText(rightText);

		// A view holds one click listener, so a later setLeftButtonClickListener call replaces
		// this back handler.
		if (leftButtonType == 1) {
			initBackButton();
		}

	}

	public String getTitle() {
		return titleView.getText().toString();
	}

	public void setLeftButtonClickListener(OnClickListener listener) {
		leftButton.setOnClickListener(listener);
	}

	public void setRightButtonClickListener(OnClickListener listener) {
		rightButton.setOnClickListener(listener);
	}

	public void setRightTextViewClickListener(OnClickListener listener) {
		rightTextView.setOnClickListener(listener);
	}

	public void setTitle(String title) {
		titleView.setText(title);
	}
}
