package com.scwang.smartrefresh.layout.header;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.scwang.smartrefresh.layout.api.RefreshHeader;

/**
 * Stand-in for SmartRefreshLayout's header.ClassicsHeader (not served by Maven Central): a title
 * line and a time line shown while a refresh runs.
 */
public class ClassicsHeader extends LinearLayout implements RefreshHeader {

    private final TextView title;
    private final TextView time;

    public ClassicsHeader(Context context) {
        super(context);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        title = new TextView(context);
        title.setText("正在刷新...");
        time = new TextView(context);
        addView(title);
        addView(time);
    }

    public ClassicsHeader setTextSizeTitle(float size) {
        title.setTextSize(TypedValue.COMPLEX_UNIT_SP, size);
        return this;
    }

    public ClassicsHeader setTextSizeTime(float size) {
        time.setTextSize(TypedValue.COMPLEX_UNIT_SP, size);
        return this;
    }
}
