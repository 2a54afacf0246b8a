/*
 * Backs a list view of FileBean rows, each showing name, modified time, size, thumbnail and an
 * expandable strip of actions. getView binds one row and records its ViewHolder under the position
 * in holders, so an expand click can find the row that is open now and animate it shut. The two
 * animator factories resize the strip by changing its layout height over 200 ms. State shared
 * across rows is expandedPosition, selectMode and each bean's flag, and each change this class
 * makes to them ends in notifyDataSetChanged so that rows rebind. Clicks in the action strip go to
 * the ItemActionListener, which affects only rows bound after it is set.
 */
package com.rallerex.storage.fragment.file.adapter;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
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
import com.rallerex.storage.fragment.showDynamicFragment.view.adapter.ItemActionListener;
import com.rallerex.storage.util.ApiUrls;
import com.rallerex.storage.util.DateTimeUtils;
import com.rallerex.storage.util.FileUtil;
import com.rallerex.storage.util.ImageLoader;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FileListAdapter extends BaseAdapter {
    /**
     * When false, the expand button is made INVISIBLE on every row; only the three-argument
     * constructor changes it.
     */
    private boolean expandable = true;
    private boolean selectMode = false;
    /**
     * Position of the row whose action strip is open, or -1 for none; a single int, so at most one
     * row is recorded as open.
     */
    private int expandedPosition = -1;
    private List<FileBean> items;
    private LayoutInflater inflater;
    private Context context;
    /**
     * Text to highlight in file names. getView lowercases it in place on each bind, and null turns
     * highlighting off.
     */
    private String keyword;
    ItemActionListener actionListener;
    /**
     * Maps a position to the holder that last bound it, so the expand click can reach the open
     * row's views. Entries exist only for positions bound so far and may point at views now
     * scrolled off screen.
     */
    private Map<Integer, ViewHolder> holders;

    public FileListAdapter(Context context, List<FileBean> items) {
        this.context = context;
        this.items = items;
        inflater = LayoutInflater.from(context);
        holders = new HashMap<>();
    }

    /**
     * Same as the two-argument constructor, but lets the caller hide the expand button on all
     * rows.
     */
    public FileListAdapter(Context context, List<FileBean> items, boolean expandable) {
        this.context = context;
        this.items = items;
        inflater = LayoutInflater.from(context);
        this.expandable = expandable;
        holders = new HashMap<>();
    }

    public void setActionListener(ItemActionListener actionListener) {
        this.actionListener = actionListener;
    }

    /**
     * Takes effect on the next bind; it does not refresh the list by itself.
     */
    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    /**
     * Entering or leaving select mode clears every bean's flag and closes the open strip. Holders
     * already bound get their select button toggled at once, before the refresh rebinds them.
     */
    public void setSelectMode(boolean selectMode) {
        for (FileBean bean : items) {
            bean.setFlag(false);
        }
        for (ViewHolder holder : holders.values()) {
            holder.selectButton.setVisibility(selectMode ? View.VISIBLE : View.GONE);
        }
        this.selectMode = selectMode;
        expandedPosition = -1;
        notifyDataSetChanged();
    }

    /**
     * Marks every bean and rebinds so that each select button shows the selected drawable; this
     * does not depend on select mode being on.
     */
    public void selectAll() {
        for (FileBean bean : items) {
            bean.setFlag(true);
        }
        notifyDataSetChanged();
    }

    public void deselectAll() {
        for (FileBean bean : items) {
            bean.setFlag(false);
        }
        notifyDataSetChanged();
    }

    public boolean isSelectMode() {
        return selectMode;
    }

    /**
     * Closes the open strip without animation, by rebinding with no expanded position.
     */
    public void collapseExpanded() {
        expandedPosition = -1;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so they shift when items are inserted or removed.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View view;
        ViewHolder viewHolder;
        // A fresh row looks up its child views once and stores the holder as the view's tag;
        // recycled rows read the holder back from the tag.
        if (convertView == null) {
            viewHolder = new ViewHolder();
            view = inflater.inflate(R.layout.file_list_item, null);
            viewHolder.expandButton = view.findViewById(R.id.ib_expand);
            viewHolder.selectButton = view.findViewById(R.id.ib_select);
            viewHolder.safeIcon = view.findViewById(R.id.iv_safe);
            viewHolder.thumbnail = view.findViewById(R.id.thumbnail);
            viewHolder.titleView = view.findViewById(R.id.tv_title);
            viewHolder.subtitleView = view.findViewById(R.id.tv_sub_title);
            viewHolder.sizeView = view.findViewById(R.id.tv_size);
            viewHolder.expandLayout = view.findViewById(R.id.layout_expand);
            viewHolder.downloadLayout = view.findViewById(R.id.ll_download);
            viewHolder.moreLayout = view.findViewById(R.id.ll_more);
            viewHolder.deleteLayout = view.findViewById(R.id.ll_delete);
            viewHolder.moveLayout = view.findViewById(R.id.ll_move);

            view.setTag(viewHolder);
        } else {
            view = convertView;
            viewHolder = (ViewHolder) view.getTag();
        }
        if (holders == null) {
            holders = new HashMap<>();
        }
        // Replaces any holder mapped earlier to this position, so the latest binding wins, and
        // drops the holder's mapping to the position it showed before.
        holders.values().remove(viewHolder);
        holders.put(position, viewHolder);
        final ViewHolder clickHolder = viewHolder;
        final FileBean file = items.get(position);
        // 1000L forces long arithmetic, so a value like 1,700,000,000 scales to 1,700,000,000,000
        // without int overflow before formatting.
        String timeText = DateTimeUtils.formatMonthDayTime(file.getModifiedTime() * 1000L);
        viewHolder.subtitleView.setText(timeText);
        viewHolder.sizeView.setText(FileUtil.formatFileSize(context, file.getFileSize()));
        // A recycled view may carry another row's open strip, so the strip's visibility and the
        // arrow are reset from expandedPosition on every bind.
        viewHolder.expandLayout.setVisibility(expandedPosition == position ? View.VISIBLE : View.GONE);
        viewHolder.expandButton.setImageResource(expandedPosition == position ? R.drawable.icn_list_arrow_up : R.drawable.icn_list_arrow_down);
        viewHolder.selectButton.setVisibility(selectMode ? View.VISIBLE : View.GONE);
        // INVISIBLE rather than GONE keeps the button's space, so the row layout does not shift
        // when select mode toggles or expansion is off.
        viewHolder.expandButton.setVisibility(expandable && !selectMode ? View.VISIBLE : View.INVISIBLE);
        viewHolder.safeIcon.setVisibility((selectMode ? View.GONE : View.VISIBLE));
        viewHolder.selectButton.setImageResource(file.isFlag() ? R.drawable.file_operation_selected :
                R.drawable.file_operation_unselected);

        String fileName = file.getFileName();
        SpannableString spanText = new SpannableString(fileName);
        // Only the first case-insensitive match is highlighted; for keyword "do" in "Doc.pdf",
        // start is 0 and end is 2, so "Do" is coloured.
        if (keyword != null) {
            keyword = keyword.toLowerCase();
            int start = fileName.toLowerCase().indexOf(keyword);
            int end = start + keyword.length();

            // With no match, start is -1 and setSpan throws; the catch leaves the title
            // unhighlighted instead of failing the bind.
            try {
                spanText.setSpan(new ForegroundColorSpan(ContextCompat.getColor(context, R.color.blue)), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            } catch (Exception e) {
                ThrowableExtension.printStackTrace(e);
            }
        }
        viewHolder.titleView.setText(spanText);

        // 显示安全状态
        if (file.isNeedBackup()) {
            viewHolder.safeIcon.setImageResource(R.drawable.photo_safe);
        } else {
            if (file.getBackupStatus() != 1) {
                viewHolder.safeIcon.setVisibility(View.GONE);
            } else {
                viewHolder.safeIcon.setImageResource(R.drawable.file_safe);
            }
        }
        viewHolder.safeIcon.setVisibility(View.GONE);

        // Each handler captures this bind's file, so a click reports the bean the row showed when
        // it was bound.
        if (actionListener != null) {
            viewHolder.downloadLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Of the four actions, only download also closes the open strip after
                    // forwarding the file.
                    actionListener.onItemDownloadClick(file);
                    expandedPosition = -1;
                    notifyDataSetChanged();
                }
            });
            viewHolder.moreLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    actionListener.onItemShareClick(file);
                }
            });
            viewHolder.deleteLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    actionListener.onItemMenuClick(file);
                }
            });
            viewHolder.moveLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    actionListener.onItemLongClick(file);
                }
            });
        }

        // Runs after the size text is set, because folder rows blank the size in bindItem.
        bindItem(file, viewHolder);

        // Reassigned on every bind so that the closure holds this row's position and holder.
        // expandedPosition changes only when an animation ends, so a rebind during those 200 ms
        // still shows the old state.
        viewHolder.expandButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ValueAnimator animator;
                Animator.AnimatorListener listener;
                // Clicking the open row collapses it: the arrow flips at the start, and the rebind
                // hides the strip once expandedPosition is -1.
                if (expandedPosition == position) {
                    animator = createCollapseAnimator(clickHolder.expandLayout);
                    listener = new Animator.AnimatorListener() {
                        @Override
                        public void onAnimationStart(Animator animation) {
                            clickHolder.expandButton.setImageResource(R.drawable.icn_list_arrow_down);
                        }

                        @Override
                        public void onAnimationEnd(Animator animation) {
                            expandedPosition = -1;
                            notifyDataSetChanged();

                        }

                        @Override
                        public void onAnimationCancel(Animator animation) {
                        }

                        @Override
                        public void onAnimationRepeat(Animator animation) {
                        }
                    };
                } else {
                    // Another row may be open; its holder is found by position and shrunk
                    // alongside, and its arrow flips right away. If no holder is mapped there, or
                    // expandedPosition is -1, nothing is collapsed.
                    ViewHolder last = holders.get(expandedPosition);
                    if (last != null) {
                        ValueAnimator lastAnimator = createCollapseAnimator(last.expandLayout);
                        last.expandButton.setImageResource(R.drawable.icn_list_arrow_down);
                        lastAnimator.start();
                    }
                    animator = createExpandAnimator(clickHolder.expandLayout);
                    listener = new Animator.AnimatorListener() {
                        @Override
                        public void onAnimationStart(Animator animation) {
                            // The strip is made visible before it grows from height 0, because its
                            // bound state is GONE.
                            clickHolder.expandLayout.setVisibility(View.VISIBLE);
                            clickHolder.expandButton.setImageResource(R.drawable.icn_list_arrow_up);
                        }

                        @Override
                        public void onAnimationEnd(Animator animation) {
                            // Only here does the clicked row become the open one; the rebind that
                            // follows hides the previous row's strip.
                            expandedPosition = position;
                            notifyDataSetChanged();
                        }

                        @Override
                        public void onAnimationCancel(Animator animation) {
                        }

                        @Override
                        public void onAnimationRepeat(Animator animation) {
                        }
                    };
                }
                animator.addListener(listener);
                animator.start();
            }
        });

        return view;
    }

    /**
     * Chooses the thumbnail by file type. Type 2 (unless FileUtil says its name has no thumbnail)
     * and type 3 load a remote thumbnail by file id, type 1 gets the folder icon, and other types
     * get an icon picked from the name.
     */
    private void bindItem(FileBean file, ViewHolder holder) {
        // Reset first, because a recycled view may come from a type 1 row that hid it.
        holder.downloadLayout.setVisibility(View.VISIBLE);
        if ((file.getFileType() == 2 && !FileUtil.hasNoThumbnail(file.getFileName())) || file.getFileType() ==
                3) {
            ImageLoader.loadUrl(context, ApiUrls.getPhotoThumbnailUrl(file.getFileId()), holder.thumbnail);
        } else if (file.getFileType() == 1) {
            ImageLoader.loadResource(context, R.drawable.icn_list_folder, holder.thumbnail);
            holder.downloadLayout.setVisibility(View.GONE);
            // Overwrites the size set in getView, so folders show no size.
            holder.sizeView.setText("");
        } else {
            ImageLoader.loadResource(context, FileUtil.getFileIcon(file.getFileName()), holder.thumbnail);
        }
    }

    @NonNull
    private ValueAnimator createCollapseAnimator(final View view) {
        // Measuring with UNSPECIFIED gives the strip's full content height, whatever its current
        // layout height.
        view.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        final int height = view.getMeasuredHeight();
        // Animates the layout height from that full height down to 0, for example from 120 to 0
        // over 200 ms.
        ValueAnimator animator = ObjectAnimator.ofInt(height, 0);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int value = (int) animation.getAnimatedValue();
                ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
                layoutParams.height = value;
                view.setLayoutParams(layoutParams);
            }
        });
        animator.setDuration(200);
        animator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Puts the full height back once the strip has shrunk, so it is not left at 0 the
                // next time it shows; hiding it is left to a later rebind.
                ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
                layoutParams.height = height;
                view.setLayoutParams(layoutParams);
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });
        return animator;
    }

    @NonNull
    private ValueAnimator createExpandAnimator(final View view) {
        view.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        final int height = view.getMeasuredHeight();
        ValueAnimator animator = ObjectAnimator.ofInt(0, height);
        animator.setDuration(200);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int value = (int) animation.getAnimatedValue();
                ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
                layoutParams.height = value;
                view.setLayoutParams(layoutParams);
            }
        });
        return animator;
    }

    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
    }

    /**
     * Child views of one row, found once at inflation and kept as the row view's tag.
     */
    class ViewHolder {
        ImageView selectButton;
        ImageButton expandButton;
        LinearLayout expandLayout;
        LinearLayout downloadLayout;
        LinearLayout moveLayout;
        LinearLayout deleteLayout;
        LinearLayout moreLayout;
        TextView titleView;
        TextView subtitleView;
        TextView sizeView;
        ImageView thumbnail;
        ImageView safeIcon;
    }
}
