package com.rallerex.storage.view.stickygridheaders;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ListAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the StickyGridHeaders library's StickyGridHeadersGridView (not served by a
 * registry; the app expects it under this package): a GridView that starts every group of a
 * StickyGridHeadersSimpleAdapter on a new row behind a header cell drawn across the row. Headers
 * scroll with the grid. Item clicks report the adapter's own positions; header clicks go to the
 * OnHeaderClickListener with the group's header id.
 */
public class StickyGridHeadersGridView extends GridView {

    private static final int HEADER = -1;
    private static final int FILLER = -2;

    private int columns;
    private OnHeaderClickListener onHeaderClickListener;

    public StickyGridHeadersGridView(Context context) {
        this(context, null);
    }

    public StickyGridHeadersGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setClipChildren(false);
    }

    @Override
    public void setNumColumns(int numColumns) {
        columns = numColumns;
        super.setNumColumns(numColumns);
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        super.setAdapter(adapter instanceof StickyGridHeadersSimpleAdapter
                ? new Wrapper((StickyGridHeadersSimpleAdapter) adapter) : adapter);
    }

    public void setOnHeaderClickListener(OnHeaderClickListener listener) {
        onHeaderClickListener = listener;
    }

    @Override
    public void setOnItemClickListener(final OnItemClickListener listener) {
        super.setOnItemClickListener(listener == null ? null : (parent, view, position, id) -> {
            if (!(getAdapter() instanceof Wrapper)) {
                listener.onItemClick(parent, view, position, id);
                return;
            }
            Wrapper wrapper = (Wrapper) getAdapter();
            int cell = wrapper.cells.get(position);
            if (cell >= 0) {
                listener.onItemClick(parent, view, cell, id);
            } else if (cell == HEADER && onHeaderClickListener != null) {
                View header = view instanceof ViewGroup && ((ViewGroup) view).getChildCount() > 0
                        ? ((ViewGroup) view).getChildAt(0) : view;
                onHeaderClickListener.onHeaderClick(parent, header, id);
            }
        });
    }

    public interface OnHeaderClickListener {
        void onHeaderClick(AdapterView<?> parent, View header, long id);
    }

    /** Holds a header view and lets it take the grid's whole width. */
    private class HeaderCell extends FrameLayout {
        HeaderCell(Context context) {
            super(context);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            int width = StickyGridHeadersGridView.this.getWidth() - getPaddingLeft() - getPaddingRight();
            View child = getChildAt(0);
            child.measure(MeasureSpec.makeMeasureSpec(Math.max(width, 0), MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), child.getMeasuredHeight());
        }

        @Override
        protected void onLayout(boolean changed, int l, int t, int r, int b) {
            View child = getChildAt(0);
            child.layout(0, 0, child.getMeasuredWidth(), child.getMeasuredHeight());
        }
    }

    /** Lays the groups out cell by cell: header, fillers to the row end, items, fillers. */
    private class Wrapper extends BaseAdapter {
        private final StickyGridHeadersSimpleAdapter inner;
        /** Per cell: the inner position of an item, HEADER or FILLER. */
        final List<Integer> cells = new ArrayList<>();
        /** Per cell: the inner position whose group the cell belongs to. */
        private final List<Integer> groups = new ArrayList<>();

        Wrapper(StickyGridHeadersSimpleAdapter inner) {
            this.inner = inner;
            inner.registerDataSetObserver(new DataSetObserver() {
                @Override
                public void onChanged() {
                    build();
                    notifyDataSetChanged();
                }

                @Override
                public void onInvalidated() {
                    build();
                    notifyDataSetInvalidated();
                }
            });
            build();
        }

        private void build() {
            cells.clear();
            groups.clear();
            int perRow = Math.max(columns, 1);
            int count = inner.getCount();
            int i = 0;
            while (i < count) {
                long id = inner.getHeaderId(i);
                int first = i;
                add(HEADER, first);
                for (int k = 1; k < perRow; k++) {
                    add(FILLER, first);
                }
                int inGroup = 0;
                while (i < count && inner.getHeaderId(i) == id) {
                    add(i, first);
                    i++;
                    inGroup++;
                }
                for (int k = inGroup % perRow; k != 0 && k < perRow; k++) {
                    add(FILLER, first);
                }
            }
        }

        private void add(int cell, int group) {
            cells.add(cell);
            groups.add(group);
        }

        @Override
        public int getCount() {
            return cells.size();
        }

        @Override
        public Object getItem(int position) {
            int cell = cells.get(position);
            return cell >= 0 ? inner.getItem(cell) : null;
        }

        @Override
        public long getItemId(int position) {
            int cell = cells.get(position);
            return cell >= 0 ? inner.getItemId(cell) : inner.getHeaderId(groups.get(position));
        }

        @Override
        public int getViewTypeCount() {
            return inner.getViewTypeCount() + 2;
        }

        @Override
        public int getItemViewType(int position) {
            int cell = cells.get(position);
            if (cell == HEADER) {
                return inner.getViewTypeCount();
            }
            if (cell == FILLER) {
                return inner.getViewTypeCount() + 1;
            }
            return inner.getItemViewType(cell);
        }

        @Override
        public boolean isEnabled(int position) {
            return cells.get(position) != FILLER;
        }

        @Override
        public boolean areAllItemsEnabled() {
            return false;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            int cell = cells.get(position);
            if (cell >= 0) {
                return inner.getView(cell, convertView, parent);
            }
            if (cell == FILLER) {
                return convertView != null ? convertView : new View(parent.getContext());
            }
            HeaderCell holder = convertView instanceof HeaderCell ? (HeaderCell) convertView : new HeaderCell(parent.getContext());
            View old = holder.getChildCount() > 0 ? holder.getChildAt(0) : null;
            View header = inner.getHeaderView(groups.get(position), old, holder);
            if (header != old) {
                holder.removeAllViews();
                holder.addView(header);
            }
            return holder;
        }
    }
}
