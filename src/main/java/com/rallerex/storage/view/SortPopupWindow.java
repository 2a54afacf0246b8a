/*
 * A full-screen popup with four sort options, one per FileSort value that has a button. The popup
 * highlights the current option in blue and reports the chosen one to a listener. The window
 * animation is turned off; instead the options container slides in when the popup is shown and out
 * when it is dismissed. The real dismissal waits for the hide animation to finish. A touch on the
 * content view that no button handles also dismisses the popup.
 */
package com.rallerex.storage.view;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.rallerex.storage.R;
import com.rallerex.storage.fragment.filelist.FileSort;

public class SortPopupWindow extends PopupWindow implements View.OnClickListener {
    private Button filenameSortButton;
    private Button addTimeSortButton;
    private Button modifyTimeSortButton;
    private Button sizeSortButton;
    private Context context;
    private LinearLayout optionsContainer;
    private FileSort sortType;
    private SortListener listener;

    /**
     * The flag passed in only decides which button is highlighted; it is not updated when the user
     * picks another sort.
     */
    public SortPopupWindow(Context context, FileSort fileSortingFlag) {
        this.sortType = fileSortingFlag;
        this.context = context;
        // The window covers the whole area, so a touch anywhere on it closes the window.
        this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        this.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        this.setTouchable(true);
        this.setOutsideTouchable(true);
        this.setFocusable(true);
        this.setBackgroundDrawable(new ColorDrawable());
        // Style 0 turns off the window animation, so only the container animations in
        // showAsDropDown and dismiss play.
        this.setAnimationStyle(0);
        this.initViews();
    }

    private void initViews() {
        final View view = LayoutInflater.from(this.context).inflate(R.layout.file_sort_popupwindow, null, false);
        this.setContentView(view);
        this.filenameSortButton = view.findViewById(R.id.btn_sort_filename);
        this.addTimeSortButton = view.findViewById(R.id.btn_sort_fileaddtime);
        this.modifyTimeSortButton = view.findViewById(R.id.btn_sort_filemodifytime);
        this.sizeSortButton = view.findViewById(R.id.btn_sort_filesize);
        this.optionsContainer = view.findViewById(R.id.ll_sort);
        // Highlighting runs after the buttons are bound, because it sets the text color on one of
        // them.
        this.highlightSelectedSort();
        this.filenameSortButton.setOnClickListener(this);
        this.addTimeSortButton.setOnClickListener(this);
        this.modifyTimeSortButton.setOnClickListener(this);
        this.sizeSortButton.setOnClickListener(this);

        // 触摸内容区域时关闭弹窗
        this.getContentView().setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returns false, so the touch is not consumed.
                dismiss();
                return false;
            }
        });
    }

    /**
     * Maps each of the four sort values to its button. Any other value leaves every button in its
     * default color.
     */
    private void highlightSelectedSort() {
        final int color = ContextCompat.getColor(this.context, R.color.blue);
        Button textView = null;
        switch (this.sortType) {
            case FILE_NAME_ASC:
                textView = this.filenameSortButton;
                break;
            case UPLOAD_DATE_DESC:
                textView = this.addTimeSortButton;
                break;
            case MODIFY_DATE_DESC:
                textView = this.modifyTimeSortButton;
                break;
            case FILE_SIZE_DESC:
                textView = this.sizeSortButton;
                break;
        }

        if (textView != null) {
            textView.setTextColor(color);
        }
    }

    public void setListener(SortListener listener) {
        this.listener = listener;
    }

    /**
     * Starts the hide animation on the options container and calls the framework dismiss only when
     * the animation ends, so the window stays on screen for the animation's length. Calling this
     * again before then restarts the animation.
     */
    @Override
    public void dismiss() {
        final Animation animation = AnimationUtils.loadAnimation(this.context, R.anim.popwin_hide);
        this.optionsContainer.startAnimation(animation);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                SortPopupWindow.super.dismiss();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
    }

    /**
     * Maps the clicked button id to its sort value; an unknown id yields null, which is still
     * passed to the listener. The listener runs while the hide animation is still playing, before
     * the window is actually gone.
     */
    @Override
    public void onClick(View v) {
        FileSort fileSortingFlag;

        switch (v.getId()) {
            case R.id.btn_sort_fileaddtime:
                fileSortingFlag = FileSort.UPLOAD_DATE_DESC;
                break;
            case R.id.btn_sort_filemodifytime:
                fileSortingFlag = FileSort.MODIFY_DATE_DESC;
                break;
            case R.id.btn_sort_filename:
                fileSortingFlag = FileSort.FILE_NAME_ASC;
                break;
            case R.id.btn_sort_filesize:
                fileSortingFlag = FileSort.FILE_SIZE_DESC;
                break;
            default:
                fileSortingFlag = null;
                break;
        }
        this.dismiss();
        if (this.listener != null) {
            this.listener.onSortSelected(fileSortingFlag);
        }
    }

    /**
     * On API 24 and later, the height becomes the distance from the anchor's visible bottom to the
     * screen bottom. For example, a 1920-pixel screen with the anchor ending at 300 gives 1620.
     * The show animation starts after the window is shown.
     */
    @Override
    public void showAsDropDown(View parent) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            final Rect rect = new Rect();
            parent.getGlobalVisibleRect(rect);
            int h = parent.getResources().getDisplayMetrics().heightPixels - rect.bottom;
            this.setHeight(h);
        }
        super.showAsDropDown(parent);
        final Animation animation = AnimationUtils.loadAnimation(this.context, R.anim.popwin_show);
        this.optionsContainer.startAnimation(animation);
    }

    /**
     * Receives the chosen sort, or null if the click came from a view other than the four buttons.
     */
    public interface SortListener {
        void onSortSelected(FileSort fileSortingFlag);
    }
}
