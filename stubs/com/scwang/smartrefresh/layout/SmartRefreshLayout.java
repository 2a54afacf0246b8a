package com.scwang.smartrefresh.layout;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import com.scwang.smartrefresh.layout.api.DefaultRefreshFooterCreator;
import com.scwang.smartrefresh.layout.api.DefaultRefreshHeaderCreator;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

/**
 * Stand-in for SmartRefreshLayout (com.scwang.smartrefresh.layout.SmartRefreshLayout, not served
 * by Maven Central). It hosts one content view. A downward drag while the content is at its top
 * starts a refresh, and scrolling the content to its end starts a load-more; the header or footer
 * from the default creators shows over the content until the app calls finishRefresh or
 * finishLoadMore.
 */
public class SmartRefreshLayout extends ViewGroup implements RefreshLayout {

    private static DefaultRefreshHeaderCreator headerCreator;
    private static DefaultRefreshFooterCreator footerCreator;

    private View content;
    private View header;
    private View footer;
    private OnRefreshListener refreshListener;
    private OnLoadMoreListener loadMoreListener;
    private boolean enableRefresh = true;
    private boolean enableLoadMore = true;
    private boolean enableAutoLoadMore = true;
    private boolean refreshing;
    private boolean loading;
    private boolean noMoreData;
    private float downY;
    private boolean dragging;
    private final int touchSlop;

    public SmartRefreshLayout(Context context) {
        this(context, null);
    }

    public SmartRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public static void setDefaultRefreshHeaderCreator(DefaultRefreshHeaderCreator creator) {
        headerCreator = creator;
    }

    public static void setDefaultRefreshFooterCreator(DefaultRefreshFooterCreator creator) {
        footerCreator = creator;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        if (getChildCount() > 0) {
            content = getChildAt(0);
            content.setOnScrollChangeListener((v, x, y, oldX, oldY) -> {
                // scrolled down to the end: a list that fits (or a layout pass) loads nothing more
                if (enableAutoLoadMore && content.canScrollVertically(-1) && !content.canScrollVertically(1)) {
                    startLoadMore();
                }
            });
        }
        Object made = headerCreator == null ? null : headerCreator.createRefreshHeader(getContext(), this);
        if (made instanceof View) {
            header = (View) made;
            header.setVisibility(GONE);
            addView(header);
        }
        made = footerCreator == null ? null : footerCreator.createRefreshFooter(getContext(), this);
        if (made instanceof View) {
            footer = (View) made;
            footer.setVisibility(GONE);
            addView(footer);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);
        int height = getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec);
        setMeasuredDimension(width, height);
        int innerWidth = MeasureSpec.makeMeasureSpec(width - getPaddingLeft() - getPaddingRight(), MeasureSpec.EXACTLY);
        int innerHeight = height - getPaddingTop() - getPaddingBottom();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            int mode = child == content ? MeasureSpec.EXACTLY : MeasureSpec.AT_MOST;
            child.measure(innerWidth, MeasureSpec.makeMeasureSpec(innerHeight, mode));
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int left = getPaddingLeft();
        int top = getPaddingTop();
        int bottom = b - t - getPaddingBottom();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            int childTop = child == footer ? bottom - child.getMeasuredHeight() : top;
            child.layout(left, childTop, left + child.getMeasuredWidth(), childTop + child.getMeasuredHeight());
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downY = ev.getY();
            dragging = false;
        } else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE && enableRefresh && !refreshing
                && ev.getY() - downY > touchSlop && (content == null || !content.canScrollVertically(-1))) {
            dragging = true;
        }
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (dragging && ev.getActionMasked() == MotionEvent.ACTION_UP) {
            dragging = false;
            autoRefresh();
        }
        return dragging || super.onTouchEvent(ev);
    }

    private void startLoadMore() {
        if (enableLoadMore && !noMoreData && !loading && !refreshing && loadMoreListener != null) {
            loading = true;
            if (footer != null) {
                footer.setVisibility(VISIBLE);
            }
            loadMoreListener.onLoadMore(this);
        }
    }

    @Override
    public RefreshLayout setOnRefreshListener(OnRefreshListener listener) {
        refreshListener = listener;
        return this;
    }

    @Override
    public RefreshLayout setOnLoadMoreListener(OnLoadMoreListener listener) {
        loadMoreListener = listener;
        return this;
    }

    @Override
    public RefreshLayout setEnableRefresh(boolean enabled) {
        enableRefresh = enabled;
        return this;
    }

    @Override
    public RefreshLayout setEnableLoadMore(boolean enabled) {
        enableLoadMore = enabled;
        return this;
    }

    @Override
    public RefreshLayout setEnableAutoLoadMore(boolean enabled) {
        enableAutoLoadMore = enabled;
        return this;
    }

    @Override
    public boolean autoRefresh() {
        if (!enableRefresh || refreshing) {
            return false;
        }
        refreshing = true;
        if (header != null) {
            header.setVisibility(VISIBLE);
        }
        // as the library's, the listener hears of it later on the main thread, not inside this call
        new Handler(Looper.getMainLooper()).post(() -> {
            if (refreshListener != null) {
                refreshListener.onRefresh(this);
            }
        });
        return true;
    }

    /** As the library's, from any thread: the header goes on the view's own thread. */
    @Override
    public RefreshLayout finishRefresh() {
        post(() -> {
            refreshing = false;
            if (header != null) {
                header.setVisibility(GONE);
            }
        });
        return this;
    }

    @Override
    public RefreshLayout finishRefresh(int delayed) {
        postDelayed(this::finishRefresh, delayed);
        return this;
    }

    @Override
    public RefreshLayout finishRefresh(boolean success) {
        return finishRefresh();
    }

    @Override
    public RefreshLayout finishLoadMore() {
        post(() -> {
            loading = false;
            if (footer != null) {
                footer.setVisibility(GONE);
            }
        });
        return this;
    }

    @Override
    public RefreshLayout finishLoadMore(boolean success) {
        return finishLoadMore();
    }

    /** As the library's: the load ends and no load-more starts till setNoMoreData(false). */
    public RefreshLayout finishLoadMoreWithNoMoreData() {
        noMoreData = true;
        return finishLoadMore();
    }

    public RefreshLayout setNoMoreData(boolean noMoreData) {
        this.noMoreData = noMoreData;
        return this;
    }
}
