package com.rallerex.storage.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A row of segments, one per label of the layout's android:entries array, with one segment
 * selected at a time. A tap selects the segment and tells the listener its index.
 */
public class SegmentControlView extends LinearLayout {
    private int selectedIndex;
    private OnSegmentChangedListener listener;

    public SegmentControlView(Context context) {
        this(context, null);
    }

    public SegmentControlView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        TypedArray a = context.obtainStyledAttributes(attrs, new int[]{android.R.attr.entries});
        CharSequence[] labels = a.getTextArray(0);
        a.recycle();
        if (labels != null) {
            for (int i = 0; i < labels.length; i++) {
                final int index = i;
                TextView segment = new TextView(context);
                segment.setText(labels[i]);
                segment.setGravity(Gravity.CENTER);
                segment.setPadding(24, 12, 24, 12);
                segment.setOnClickListener(v -> {
                    setSelectedIndex(index);
                    if (listener != null) {
                        listener.onSegmentChanged(index);
                    }
                });
                addView(segment, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
            }
        }
        setSelectedIndex(0);
    }

    public void setOnSegmentChangedListener(OnSegmentChangedListener listener) {
        this.listener = listener;
    }

    public int getSelectedIndex() {
        return selectedIndex;
    }

    /** Marks the segment as selected without telling the listener. */
    public void setSelectedIndex(int index) {
        selectedIndex = index;
        for (int i = 0; i < getChildCount(); i++) {
            TextView segment = (TextView) getChildAt(i);
            segment.setSelected(i == index);
            segment.setBackgroundColor(i == index ? Color.parseColor("#1E88E5") : Color.WHITE);
            segment.setTextColor(i == index ? Color.WHITE : Color.parseColor("#1E88E5"));
        }
    }

    public interface OnSegmentChangedListener {
        void onSegmentChanged(int index);
    }
}
