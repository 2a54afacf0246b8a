/*
 * Tracks the one SwipeLayout that is currently open, in a single shared instance. The instance is
 * created by the holder class on the first call to getInstance. Layouts register themselves with
 * setCurrentLayout and ask isAllowedToOpen before opening. closeCurrentLayout or
 * resetCurrentLayout then clears the record.
 */
package com.rallerex.storage.view;

public class SwipeLayoutManager {
    private SwipeLayout currentLayout;

    private SwipeLayoutManager() {
    }

    private static class Holder {
        private static final SwipeLayoutManager instance = new SwipeLayoutManager();
    }

    public static SwipeLayoutManager getInstance() {
        return Holder.instance;
    }

    public void setCurrentLayout(SwipeLayout currentLayout) {
        this.currentLayout = currentLayout;
    }

    /**
     * Closes the recorded layout and forgets it; nothing happens when none is recorded.
     */
    public void closeCurrentLayout() {
        if (this.currentLayout != null) {
            this.currentLayout.close();
            this.currentLayout = null;
        }
    }

    /**
     * Opening is allowed when the asking layout is already the current one or when none is
     * recorded. For example, while A is open, B gets false and A gets true.
     */
    public boolean isAllowedToOpen(SwipeLayout other) {
        return this.isCurrentLayout(other) ? true : this.currentLayout == null;
    }

    /**
     * Sets the layout's state straight back to its initialState and requests a new layout pass
     * instead of calling close, then forgets it.
     */
    public void resetCurrentLayout() {
        if (this.currentLayout != null) {
            this.currentLayout.state = this.currentLayout.initialState;
            this.currentLayout.requestLayout();
            this.currentLayout = null;
        }
    }

    public boolean isCurrentLayout(SwipeLayout swipeLayout) {
        return swipeLayout == this.currentLayout;
    }
}
