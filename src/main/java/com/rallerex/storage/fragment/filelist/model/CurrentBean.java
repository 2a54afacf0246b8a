/*
 * Mutable holder for a list's scroll state: scrollPosition and scrollTop are written and read
 * through the accessors, while toString also prints pathId. All three ints stay zero until a
 * setter assigns them.
 */
package com.rallerex.storage.fragment.filelist.model;

public class CurrentBean {
    private int pathId;
    private int scrollPosition;
    private int scrollTop;

    public int getScrollPosition() {
        return scrollPosition;
    }

    public void setScrollPosition(int scrollPosition) {
        this.scrollPosition = scrollPosition;
    }

    public int getScrollTop() {
        return scrollTop;
    }

    public void setScrollTop(int scrollTop) {
        this.scrollTop = scrollTop;
    }

    @Override
    public String toString() {
        return "CurrentBean{" +
                "pathId=" + pathId +
                ", scrollPosition=" + scrollPosition +
                ", scrollTop=" + scrollTop +
                '}';
    }
}
