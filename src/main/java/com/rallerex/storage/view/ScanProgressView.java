/*
 * Shows a scanning indicator: three stacked icons above a status line, switched between a scanning
 * state and a ready state. showScanning shows the inside and outside icons and spins the outside
 * one without end. showReady stops the spin, leaves only the refresh icon and shows the caller's
 * message. Attaching to a window starts scanning and detaching returns to ready with no text, so
 * status stays null until the first attach.
 */
package com.rallerex.storage.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.rallerex.storage.R;

public class ScanProgressView extends LinearLayout {

    private ImageView wifiInsideIcon;
    private ImageView wifiOutsideIcon;
    private ImageView wifiRefreshIcon;
    private TextView statusText;
    private ScanStatus status;
    public enum ScanStatus{
        SCAN_STATUS_READY,
        SCAN_STATUS_SCANNING
    }

    private Context context;

    public ScanProgressView(Context context) {
        super(context);
        this.context = context;
        buildViews();
    }

    public ScanProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        buildViews();
    }

    public ScanProgressView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        buildViews();
    }


    /**
     * Builds the child views once per constructor; the icons are added as inside, outside,
     * refresh, so the FrameLayout draws the refresh icon on top where they overlap.
     */
    private void buildViews(){
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);

        // One LayoutParams instance is shared by all three icons and the frame, each sized to its
        // content.
        LayoutParams layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
        final FrameLayout layout = new FrameLayout(getContext());

        wifiInsideIcon = new ImageView(context);
        wifiInsideIcon.setLayoutParams(layoutParams);
        wifiInsideIcon.setScaleType(ImageView.ScaleType.CENTER_CROP);
        wifiInsideIcon.setImageResource(R.drawable.search_wifi_inside);
        layout.addView(wifiInsideIcon);

        wifiOutsideIcon = new ImageView(context);
        wifiOutsideIcon.setLayoutParams(layoutParams);
        wifiOutsideIcon.setScaleType(ImageView.ScaleType.CENTER_CROP);
        wifiOutsideIcon.setImageResource(R.drawable.search_wifi_outside);
        layout.addView(wifiOutsideIcon);

        wifiRefreshIcon = new ImageView(context);
        wifiRefreshIcon.setLayoutParams(layoutParams);
        wifiRefreshIcon.setScaleType(ImageView.ScaleType.CENTER_CROP);
        wifiRefreshIcon.setImageResource(R.drawable.search_wifi_re);
        layout.addView(wifiRefreshIcon);

        addView(layout);
        layout.setLayoutParams(layoutParams);


        LayoutParams textLayoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
        statusText = new TextView(getContext());
        statusText.setText("example text");
        statusText.setTextColor(getResources().getColor(R.color.gray));
        // The 100 top margin is in pixels, so the gap under the icons changes with screen density.
        textLayoutParams.setMargins(0,100,0,0);
        statusText.setLayoutParams(textLayoutParams);
        statusText.setGravity(Gravity.CENTER);
        // Adds 1px of extra spacing and triples the normal line height for multi-line messages.
        statusText.setLineSpacing(1.0f, 3.0f);
        addView(statusText);
    }

    private String getConnectingText(){
        return getContext().getString(R.string.connect_wifi_establishing);
    }


    public void showScanning(){
        wifiRefreshIcon.setVisibility(View.GONE);
        wifiOutsideIcon.setVisibility(View.VISIBLE);
        wifiInsideIcon.setVisibility(View.VISIBLE);

        // The loaded rotation is set here to linear timing and endless repeats, replacing whatever
        // the resource gives for those two values.
        Animation rotateCenterAnim = AnimationUtils.loadAnimation(context, R.anim.center_rotate);
        rotateCenterAnim.setInterpolator(new LinearInterpolator());
        rotateCenterAnim.setRepeatCount(Animation.INFINITE);
        wifiOutsideIcon.startAnimation(rotateCenterAnim);

        statusText.setText(getConnectingText());
        status = ScanStatus.SCAN_STATUS_SCANNING;
    }

    /**
     * Clearing the animation stops the endless rotation started by showScanning; condition may be
     * null, which leaves the text empty.
     */
    public void showReady(String condition){
        wifiOutsideIcon.clearAnimation();
        wifiRefreshIcon.setVisibility(View.VISIBLE);
        wifiOutsideIcon.setVisibility(View.GONE);
        wifiInsideIcon.setVisibility(View.GONE);
        statusText.setText(condition);
        status = ScanStatus.SCAN_STATUS_READY;
    }

    /**
     * Null before the view is first attached, since only showScanning and showReady assign it.
     */
    public ScanStatus getCurrentStatus(){
        return status;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        showScanning();
    }

    @Override
    protected void onDetachedFromWindow() {
        // Switching to ready before super stops the rotation while the view is still attached; the
        // null text clears the message.
        showReady(null);
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

    }

    /**
     * The listener sits on the refresh icon, which is GONE while scanning, so clicks only arrive
     * in the ready state.
     */
    public void setOnRefreshClickListener(OnClickListener onClickListener){
        wifiRefreshIcon.setOnClickListener(onClickListener);
    }
}
