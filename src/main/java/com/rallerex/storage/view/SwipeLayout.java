package com.rallerex.storage.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

/**
 * A list row whose first child is the content and whose second child (the delete button) lies to
 * its right. Dragging the row left by more than half the button's width opens it and shows the
 * button; a tap on a closed row is an item click. SwipeLayoutManager keeps at most one row open.
 */
public class SwipeLayout extends FrameLayout {

    enum State {
        OPEN, CLOSE
    }

    State state = State.CLOSE;
    State initialState = State.CLOSE;
    private OnItemClickListener onItemClickListener;
    private final int touchSlop;
    private float downX;
    private float downY;
    private boolean dragging;

    public SwipeLayout(Context context) {
        this(context, null);
    }

    public SwipeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public void open() {
        state = State.OPEN;
        SwipeLayoutManager.getInstance().setCurrentLayout(this);
        requestLayout();
    }

    public void close() {
        state = State.CLOSE;
        requestLayout();
    }

    private View getMenuView() {
        return getChildCount() > 1 ? getChildAt(1) : null;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        if (getChildCount() == 0) {
            return;
        }
        View menu = getMenuView();
        int menuWidth = menu == null ? 0 : menu.getMeasuredWidth();
        int offset = state == State.OPEN ? -menuWidth : 0;
        int width = right - left;
        View content = getChildAt(0);
        content.layout(offset, 0, offset + width, content.getMeasuredHeight());
        if (menu != null) {
            menu.layout(offset + width, 0, offset + width + menuWidth, bottom - top);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float dx = Math.abs(ev.getX() - downX);
                if (dx > touchSlop && dx > Math.abs(ev.getY() - downY)) {
                    dragging = true;
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                break;
        }
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                return true;
            case MotionEvent.ACTION_MOVE:
                if (Math.abs(ev.getX() - downX) > touchSlop) {
                    dragging = true;
                }
                return true;
            case MotionEvent.ACTION_UP:
                View menu = getMenuView();
                float dx = ev.getX() - downX;
                if (dragging && menu != null) {
                    if (dx < -menu.getWidth() / 2f && SwipeLayoutManager.getInstance().isAllowedToOpen(this)) {
                        open();
                    } else if (dx > 0 && state == State.OPEN) {
                        SwipeLayoutManager.getInstance().closeCurrentLayout();
                    }
                } else if (state == State.OPEN || !SwipeLayoutManager.getInstance().isAllowedToOpen(this)) {
                    // A tap while a row is open only closes that row.
                    SwipeLayoutManager.getInstance().closeCurrentLayout();
                } else if (onItemClickListener != null) {
                    onItemClickListener.onItemClick();
                }
                dragging = false;
                return true;
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                return true;
        }
        return super.onTouchEvent(ev);
    }

    public interface OnItemClickListener {
        void onItemClick();
    }
}
