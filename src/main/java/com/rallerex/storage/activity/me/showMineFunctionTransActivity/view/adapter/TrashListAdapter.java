/*
 * Backs a list of trashed FileBean items, where each row shows a thumbnail, name, date and size
 * and can open a panel with restore and delete actions. getView binds each row through a cached
 * holder and records that holder by position in viewHolders. An expand tap uses that map to find
 * and collapse the previously opened row while it animates the new one. expandedPosition holds the
 * one open row, or -1 for none. selectMode toggles the per-row selection icons, and each item's
 * flag is its selection state. Restore and delete taps go to a TrashItemListener.
 */
package com.rallerex.storage.activity.me.showMineFunctionTransActivity.view.adapter;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.support.annotation.NonNull;
import android.text.SpannableString;
import android.text.format.Formatter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.rallerex.storage.R;
import com.rallerex.storage.fragment.filelist.model.FileBean;
import com.rallerex.storage.util.ApiUrls;
import com.rallerex.storage.util.DateTimeUtils;
import com.rallerex.storage.util.FileUtil;
import com.rallerex.storage.util.ImageLoader;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TrashListAdapter extends BaseAdapter {

    private Context context;
    private LayoutInflater inflater;
    private List<FileBean> items;
    /**
     * Holder most recently bound at each position, filled by getView and read to collapse the open
     * row or to update select icons directly.
     */
    private Map<Integer, TrashViewHolder> viewHolders;
    /**
     * Combined with selectMode in getView: the expand button shows only while this is true and
     * select mode is off.
     */
    private boolean selectable = true;
    private boolean selectMode = false;
    /**
     * Position of the row whose action panel is open, or -1 when none; getView derives panel
     * visibility and the arrow icon from it.
     */
    private int expandedPosition = -1;

    /**
     * Receives the item whose restore or delete button was tapped in its open panel.
     */
    public interface TrashItemListener {

        void onRestore(FileBean item);

        void onDelete(FileBean item);

    }
    /**
     * Caches a row's child views so recycled rows skip findViewById; it is stored as the row
     * view's tag.
     */
    class TrashViewHolder {

        LinearLayout expandLayout;
        LinearLayout restoreLayout;
        LinearLayout deleteLayout;
        ImageView thumbnail;
        TextView subtitleText;
        TextView titleText;
        ImageButton expandButton;
        TextView sizeText;
        ImageView selectIcon;
        ImageView safeIcon;
    }

    TrashItemListener listener;

    public TrashListAdapter(Context context, List<FileBean> items) {
        this.context = context;
        this.items = items;
        inflater = LayoutInflater.from(context);
    }

    /**
     * Measures the view's natural height with no size limit and animates its layout height from
     * that down to 0, e.g. 120 to 0. On end the height is set back to the measured value, so the
     * view keeps its full size for a later expand. Hiding it is left to getView after a refresh.
     */
    @NonNull
    private ValueAnimator collapseAnimator(final View view) {
        view.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        final int height = view.getMeasuredHeight();
        ValueAnimator animator = ObjectAnimator.ofInt(height, 0);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // Each frame writes the current value into the layout params; setLayoutParams
                // makes the view lay out again at the new height.
                int height = (int) animation.getAnimatedValue();
                ViewGroup.LayoutParams params = view.getLayoutParams();
                params.height = height;
                view.setLayoutParams(params);
            }
        });
        animator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {}

            @Override
            public void onAnimationEnd(Animator animation) {
                ViewGroup.LayoutParams params = view.getLayoutParams();
                params.height = height;
                view.setLayoutParams(params);
            }

            @Override
            public void onAnimationCancel(Animator animation) {}

            @Override
            public void onAnimationRepeat(Animator animation) {}
        });
        return animator;
    }

    /**
     * Picks the thumbnail by file type: 2 loads the photo thumbnail URL for the file id, 1 shows
     * the folder icon and blanks the size, and anything else gets an icon chosen from the file
     * name. It runs after getView has set the size text, so for folders the blank wins.
     */
    private void bindItem(FileBean item, TrashViewHolder holder) {
        holder.restoreLayout.setVisibility(View.VISIBLE);
        if (item.getFileType() == 2) {
            ImageLoader.loadUrl(this.context, ApiUrls.getPhotoThumbnailUrl(item.getFileId()), holder.thumbnail);
        } else if (item.getFileType() == 1) {
            ImageLoader.loadResource(context, R.drawable.icn_list_folder, holder.thumbnail);
            holder.sizeText.setText("");
        } else {
            ImageLoader.loadResource(this.context, FileUtil.getFileIcon(item.getFileName()), holder.thumbnail);
        }

    }

    /**
     * Animates the view's layout height from 0 up to its natural measured height; unlike
     * collapseAnimator it adds no end listener, so the height stays at the measured value.
     */
    @NonNull
    private ValueAnimator expandAnimator(final View view) {
        view.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        final int height = view.getMeasuredHeight();
        ValueAnimator animator = ObjectAnimator.ofInt(0, height);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int height = (int) animation.getAnimatedValue();
                ViewGroup.LayoutParams params = view.getLayoutParams();
                params.height = height;
                view.setLayoutParams(params);
            }
        });
        return animator;
    }

    /**
     * Marks every item selected through its flag and refreshes so each bound row shows the
     * selected icon.
     */
    public void selectAll(){
        for (FileBean fileBean : this.items) {
            fileBean.setFlag(true);
        }
        notifyDataSetChanged();
    }

    public void setListener(TrashItemListener listener) {
        this.listener = listener;
    }

    /**
     * Entering or leaving select mode always clears every selection and closes any open panel.
     * Recorded holders get their select icon visibility changed at once, and notifyDataSetChanged
     * then rebinds rows from the new state.
     */
    public void setSelectMode(boolean selectMode) {
        for (FileBean item : this.items) {
            item.setFlag(false);
        }
        if (this.viewHolders != null) {
            for (TrashViewHolder viewHolder : this.viewHolders.values()) {
                viewHolder.selectIcon.setVisibility(selectMode ? View.VISIBLE : View.GONE);
            }
        }
        this.selectMode = selectMode;
        expandedPosition = -1;
        notifyDataSetChanged();
    }

    public boolean isSelectMode() {
        return this.selectMode;
    }

    @Override
    public int getCount() {
        return this.items.size();
    }

    @Override
    public Object getItem(int position) {
        return this.items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Reuses convertView's holder when one is given, otherwise inflates the row and caches its
     * children in a new holder. It then binds date, size, expansion, selection, title and backup
     * badge from the item and current state, and attaches the click handlers.
     */
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        TrashViewHolder holder;
        View row;
        if (null == convertView) {
            holder = new TrashViewHolder();
            // Inflating with a null parent means the root element's layout attributes from the XML
            // are not applied to the row.
            row = inflater.inflate(R.layout.me_function_trash_item, null);
            holder.expandButton = row.findViewById(R.id.ib_expand);
            holder.selectIcon = row.findViewById(R.id.ib_select);
            holder.safeIcon = row.findViewById(R.id.iv_safe);
            holder.thumbnail = row.findViewById(R.id.thumbnail);
            holder.titleText = row.findViewById(R.id.tv_title);
            holder.subtitleText = row.findViewById(R.id.tv_sub_title);
            holder.sizeText = row.findViewById(R.id.tv_size);
            holder.expandLayout = row.findViewById(R.id.layout_expand);
            holder.restoreLayout = row.findViewById(R.id.ll_restore);
            holder.deleteLayout = row.findViewById(R.id.ll_delete);
            row.setTag(holder);
        } else {
            holder = (TrashViewHolder) convertView.getTag();
            row = convertView;
        }

        if (viewHolders == null) {
            viewHolders = new HashMap<>();
        }
        // Recorded under this position so a later expand tap can reach this row's views; the map
        // is created on the first bind.
        viewHolders.put(position, holder);

        final FileBean item = items.get(position);

        // addTime is treated as seconds and multiplied by 1000 for the formatter, e.g. 1500000000
        // becomes 1500000000000 ms.
        String sub = DateTimeUtils.formatMonthDayTime(Long.valueOf(item.getAddTime()) * 1000L);
        holder.subtitleText.setText(sub);
        // Formatter.formatFileSize turns the byte count into short readable text; bindItem later
        // blanks it for folders.
        holder.sizeText.setText(Formatter.formatFileSize(context, item.getFileSize()));

        // Every bind resets panel visibility and arrow from expandedPosition, because a recycled
        // row may still show another row's state.
        holder.expandLayout.setVisibility(expandedPosition == position ? View.VISIBLE : View.GONE);
        holder.expandButton.setImageResource(expandedPosition == position ? R.drawable.icn_list_arrow_up : R.drawable.icn_list_arrow_down);
        holder.selectIcon.setVisibility(selectMode ? View.VISIBLE : View.GONE);

        // INVISIBLE rather than GONE keeps the button's space, so the row layout does not shift
        // when select mode toggles.
        holder.expandButton.setVisibility(selectable && !selectMode ? View.VISIBLE : View.INVISIBLE);
        // The item's flag is its selection state, so the icon follows selectAll and setSelectMode.
        holder.selectIcon.setImageResource(item.isFlag() ? R.drawable.file_operation_selected : R.drawable.file_operation_unselected);
        String title = item.getFileName();
        SpannableString spannableString = new SpannableString(title);
        holder.titleText.setText(spannableString);
        // Recycled rows may have hidden the icon, so show it again when needed
        if (item.isNeedBackup()) {
            holder.safeIcon.setVisibility(View.VISIBLE);
            holder.safeIcon.setImageResource(R.drawable.photo_safe);
        } else if (item.getBackupStatus() == 1) {
            holder.safeIcon.setVisibility(View.VISIBLE);
            holder.safeIcon.setImageResource(R.drawable.file_safe);
        } else {
            holder.safeIcon.setVisibility(View.GONE);
        }
        // Handlers are attached only when a listener is set at bind time; calling setListener
        // later takes effect on the next rebind.
        if (this.listener != null) {
            holder.restoreLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onRestore(item);
                    // Restoring also closes the panel and refreshes, while delete leaves
                    // expandedPosition as it is.
                    expandedPosition = -1;
                    notifyDataSetChanged();
                }
            });
            holder.deleteLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onDelete(item);
                }
            });
        }

        bindItem(item, holder);

        // Final copy so the click handler can reach this row's views; position is captured the
        // same way.
        final TrashViewHolder clickedHolder = holder;
        holder.expandButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ValueAnimator animator;
                // Tapping the open row collapses it: the arrow flips at animation start, and
                // expandedPosition is cleared only at the end, followed by a refresh that hides
                // the panel.
                if (expandedPosition == position) {
                    animator = collapseAnimator(clickedHolder.expandLayout);
                    animator.addListener(new Animator.AnimatorListener() {
                        @Override
                        public void onAnimationStart(Animator animation) {
                            clickedHolder.expandButton.setImageResource(R.drawable.icn_list_arrow_down);
                        }

                        @Override
                        public void onAnimationEnd(Animator animation) {
                            expandedPosition = -1;
                            notifyDataSetChanged();
                        }

                        @Override
                        public void onAnimationCancel(Animator animation) {}

                        @Override
                        public void onAnimationRepeat(Animator animation) {}
                    });
                } else {
                    // Looks up the row recorded for the open position; no entry is stored under
                    // -1, so with nothing open nothing is collapsed. This collapse never calls
                    // setDuration, so it runs for the animator's default length rather than 200
                    // ms.
                    TrashViewHolder prevExpandedViewHolder = viewHolders.get(expandedPosition);
                    if (prevExpandedViewHolder != null) {
                        ValueAnimator prevAnimator = collapseAnimator(prevExpandedViewHolder.expandLayout);
                        prevExpandedViewHolder.expandButton.setImageResource(R.drawable.icn_list_arrow_down);
                        prevAnimator.start();
                    }
                    animator = expandAnimator(clickedHolder.expandLayout);

                    animator.addListener(new Animator.AnimatorListener() {
                        @Override
                        public void onAnimationStart(Animator animation) {
                            // getView left the panel GONE, so it is shown here as its height
                            // starts growing from 0.
                            clickedHolder.expandLayout.setVisibility(View.VISIBLE);
                            clickedHolder.expandButton.setImageResource(R.drawable.icn_list_arrow_up);
                        }

                        @Override
                        public void onAnimationEnd(Animator animation) {
                            // Example: with row 3 open, tapping row 5 collapses row 3 and expands
                            // row 5; after 200 ms expandedPosition becomes 5 and the refresh
                            // rebinds row 3 closed and row 5 open.
                            expandedPosition = position;
                            notifyDataSetChanged();
                        }

                        @Override
                        public void onAnimationCancel(Animator animation) {}

                        @Override
                        public void onAnimationRepeat(Animator animation) {}
                    });
                }
                // Applies to the clicked row's animator only, in both branches.
                animator.setDuration(200);
                animator.start();
            }
        });

        return row;
    }
}
