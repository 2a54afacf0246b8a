/*
 * Lists download tasks from TransferManager in two sections, active downloads (0) and history (1),
 * each with a header and swipeable rows. Each bind registers a TransferListener on the row's task
 * under a "_"-prefixed key. Progress callbacks update that row in place, and a finish or error
 * reloads both lists and redraws everything. Header 0 pauses or resumes every download, header 1
 * clears history after confirmation, and row taps toggle or delete one task. Most changes end with
 * loadTasks followed by notifyDataSetChanged, which keeps the lists and the rows drawn from them
 * in step.
 */
package com.rallerex.storage.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.text.format.Formatter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.afollestad.sectionedrecyclerview.SectionedRecyclerViewAdapter;
import com.afollestad.sectionedrecyclerview.SectionedViewHolder;
import com.rallerex.storage.R;
import com.rallerex.storage.bean.DownloadModel;
import com.rallerex.storage.util.ApiUrls;
import com.rallerex.storage.util.FileUtil;
import com.rallerex.storage.util.ImageLoader;
import com.rallerex.storage.util.TransferManager;
import com.rallerex.storage.view.CircleProgressBar;
import com.rallerex.storage.view.SwipeLayout;
import com.rallerex.storage.view.SwipeLayoutManager;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.lzy.okgo.model.Progress;
import com.lzy.okserver.OkDownload;
import com.lzy.okserver.download.DownloadListener;
import com.lzy.okserver.download.DownloadTask;

import java.io.File;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class TransferAdapter extends SectionedRecyclerViewAdapter {
    /**
     * Section 0 rows, replaced by each loadTasks call and indexed by childIndex in bindChild.
     */
    private List<DownloadTask> downloadingTasks;
    /**
     * Section 1 rows, also replaced by loadTasks.
     */
    private List<DownloadTask> downloadedTasks;

    /**
     * Used for strings, colors, image loading and the clear-history dialog.
     */
    private Context context;

    /**
     * Notified only by clearDownloads, after its reload has run on the main thread.
     */
    UploadListAdapter.DataChangeListener dataChangeListener;
    /**
     * Bound to the main looper, so work posted from background threads runs on the UI thread.
     */
    private Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Decides the start/stop label in header 0. Refreshed on every header bind and whenever a task
     * reaches FINISH or ERROR.
     */
    private boolean allRunning;


    public TransferAdapter(Context context) {
        this.context = context;
        // Lists are loaded first so getItemCount never reads null lists at the first layout.
        loadTasks();
        allRunning = isAllRunning();
    }

    /**
     * bindChild and unregisterListeners must both use this "_"-prefixed key format.
     */
    private String taskKey(DownloadTask task) {
        // A tag of "a.jpg" gives the key "_a.jpg".
        return "_" + task.progress.tag;
    }

    private void loadTasks() {
        downloadingTasks = TransferManager.getInstance().getDownloadTasks();
        downloadedTasks = TransferManager.getInstance().getDownloadHistory();

        // Sorted by status, descending. With the codes used in updateStatus, 5 (downloading) comes
        // first, then 4, 3, 2 and so on.
        Collections.sort(downloadingTasks, new Comparator<DownloadTask>() {
            @Override
            public int compare(DownloadTask o1, DownloadTask o2) {
                return o2.progress.status - o1.progress.status;
            }
        });
    }
    private boolean isAllRunning() {
        // True when TransferManager reports at least one active download; this drives the header 0
        // button label.
        return TransferManager.getInstance().hasActiveDownloads();
    }

    @Override
    public int getSectionCount() {
        // The group count is fixed at two. getItemCount(int) returns 0 for any other index.
        return 2;
    }

    @Override
    public int getItemCount(int groupIndex) {
        switch (groupIndex) {
            case 0:
                return downloadingTasks.size();
            case 1:
                return downloadedTasks.size();
            default:
                return 0;
        }
    }

    /**
     * Only HEADER_ITEM_VIEW_TYPE inflates the header layout. Any other viewType inflates a
     * download row.
     */
    public TransferViewHolder createItemViewHolder(ViewGroup parent, int itemType) {
        View v;
        v = LayoutInflater.from(parent.getContext()).inflate(
                itemType != TransferViewHolder.HEADER_ITEM_VIEW_TYPE ?
                        R.layout.transfer_list_downloading_item : R.layout.transfer_ing_item_header, parent, false);
        // Every holder, header or row, is a TransferViewHolder, so the bind overrides can cast
        // without checking.
        return new TransferViewHolder(v);
    }

    @Override
    public void onBindFooterViewHolder(SectionedViewHolder holder, int groupIndex) {
        TransferViewHolder transferViewHolder = (TransferViewHolder) holder;
        bindFooter(transferViewHolder, groupIndex);
    }

    @Override
    public void onBindViewHolder(SectionedViewHolder holder, int groupIndex, int childIndex, int flatIndex) {
        TransferViewHolder transferViewHolder = (TransferViewHolder) holder;
        bindChild(transferViewHolder, groupIndex, childIndex, flatIndex);
    }

    @Override
    public void onBindHeaderViewHolder(SectionedViewHolder holder, int groupIndex, boolean expand) {
        TransferViewHolder transferViewHolder = (TransferViewHolder) holder;
        bindHeader(transferViewHolder, groupIndex, expand);
    }



    /**
     * Left empty, so footers are bound with no data.
     */
    public void bindFooter(final TransferViewHolder viewHolder, int groupIndex) {
    }

    /**
     * Resolves the task from the section and position, ties the holder to it through a fresh
     * listener and key, draws the name, thumbnail and status, and wires tap and delete. This runs
     * on every bind, so a recycled holder is fully redrawn for its new task.
     */
    public void bindChild(final TransferViewHolder viewHolder, int groupIndex, int childIndex, int flatIndex) {
        DownloadTask task;
        // Section 0 reads the active list; any other section reads the history list.
        if (groupIndex == 0) {
            task = downloadingTasks.get(childIndex);
        } else {
            task = downloadedTasks.get(childIndex);
        }

        String key = taskKey(task);
        // The listener keeps this holder, so progress for the task reaches the row it was last
        // bound to.
        task.register(new TransferListener(key, viewHolder));

        // The holder's key and the listener's tag are the same string object. onProgress compares
        // them with ==, so only the listener from this holder's latest bind passes.
        viewHolder.setTaskKey(key);
        viewHolder.setTask(task);
        viewHolder.refreshItem();
        // No animation on bind, so a rebound row jumps straight to the current fraction.
        viewHolder.updateStatus(task.progress, false);

        viewHolder.swipeLayout.setOnItemClickListener(new SwipeLayout.OnItemClickListener() {
            @Override
            public void onItemClick() {
                viewHolder.toggleTask();
                // Rebinds every row so the headers and other rows reflect the toggled state.
                notifyDataSetChanged();
            }
        });

        viewHolder.deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closes the open swipe layout before the row is removed and the list reloads.
                SwipeLayoutManager.getInstance().resetCurrentLayout();
                viewHolder.deleteTask();
            }
        });
    }

    /**
     * Sets each header's title with its section's count and gives its button a click action. Any
     * section index other than 0 or 1 gets no listener.
     */
    public void bindHeader(TransferViewHolder holder, int groupIndex, boolean expand) {
        final TextView titleView = (TextView) holder.itemView.findViewById(R.id.tv_title_information);
        final Button clearButton = (Button) holder.itemView.findViewById(R.id.btn_clear);
        View.OnClickListener clearClickListener;
        if (groupIndex == 0) {
            titleView.setText(String.format(context.getString(R.string.transmission_download_sum_header_title), downloadingTasks.size()));
            allRunning = isAllRunning();
            clearButton.setText(allRunning ? R.string.transmission_stop_all : R.string.transmission_start_all);
            clearClickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The action is picked by comparing the button's current label with the two
                    // strings. The label set at bind or by the previous click therefore decides
                    // whether this tap stops or starts.
                    String actionTitle = clearButton.getText().toString();
                    if (actionTitle.equals(context.getString(R.string.transmission_stop_all))) {
                        TransferManager.getInstance().pauseDownloads();
                        clearButton.setText(R.string.transmission_start_all);
                        allRunning = false;
                    } else if (actionTitle.equals(context.getString(R.string.transmission_start_all))) {
                        TransferManager.getInstance().resumeDownloads();
                        clearButton.setText(R.string.transmission_stop_all);
                        allRunning = true;
                    } else {
                        // A label matching neither string does nothing and skips the reload.
                        return;
                    }
                    // Reloads and resorts section 0 because statuses changed, then redraws, which
                    // also rebinds this header.
                    loadTasks();
                    notifyDataSetChanged();
                }
            };
        } else if (groupIndex == 1) {
            titleView.setText(String.format(context.getString(R.string.transmission_downloaded_sum_header_title), downloadedTasks.size()));
            // Nothing else changes this label, so the comparison below always opens the dialog for
            // header 1.
            clearButton.setText(R.string.global_clean_all);
            clearClickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String title = clearButton.getText().toString();
                    final String confirmTitle = context.getString(R.string.global_clean_all);
                    // History is cleared only after the user confirms. Each task gets remove(), then
                    // both lists reload.
                    if (title.equals(confirmTitle)) {
                        // A null negative listener lets Cancel just dismiss the dialog with
                        // nothing removed.
                        new AlertDialog.Builder(context).setIcon(null).setMessage(R.string.confirm_clean_all).setNegativeButton(R.string.global_cancel, null).setPositiveButton(R.string.global_confirm, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Removal here runs on the UI thread, unlike clearDownloads.
                                for (DownloadTask task : downloadedTasks) {
                                    task.remove();
                                }
                                loadTasks();
                                notifyDataSetChanged();
                            }
                        }).show();
                    }
                }
            };
        } else {
            return;
        }
        clearButton.setOnClickListener(clearClickListener);
    }

    public void setListener(UploadListAdapter.DataChangeListener dataChanageListener) {
        this.dataChangeListener = dataChanageListener;
    }

    /**
     * remove() runs off the main thread. Reloading and notifying are posted back to the main looper,
     * because adapter updates must happen on the UI thread.
     */
    public void clearDownloads() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Covers the active section only; history is cleared through header 1.
                for (DownloadTask task : downloadingTasks) {
                    task.remove();
                }
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        loadTasks();
                        notifyDataSetChanged();

                        if (dataChangeListener != null) {
                            // Fires after the redraw, so the listener sees the reloaded lists.
                            dataChangeListener.onChanged();
                        }
                    }
                });
            }
        }).start();
    }

    public void unregisterListeners() {
        // Uses the same key format as bindChild for every task returned by getTaskMap().
        for (DownloadTask task : OkDownload.getInstance().getTaskMap().values()) {
            task.unRegister(taskKey(task));
        }
    }

        @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Headers and rows both go through createItemViewHolder, which picks the layout from
        // viewType.
        return createItemViewHolder(parent,viewType);
    }

    public class TransferViewHolder extends SectionedViewHolder {
        /**
         * Mirrors the library's header view type so createItemViewHolder can tell headers from
         * rows.
         */
        public final static int HEADER_ITEM_VIEW_TYPE = VIEW_TYPE_HEADER;

        private ImageView thumbnail;
        private TextView nameView;
        private TextView statusView;
        private TextView speedView;
        private CircleProgressBar progressBar;
        private View progressLayout;
        private Button deleteButton;
        private ImageView statusIcon;
        private SwipeLayout swipeLayout;

        /**
         * Set on each bind; getTaskKey lets a listener check that the holder still belongs to it.
         */
        private String taskKey;
        /**
         * The task this holder last bound. refreshItem, toggleTask and deleteTask act on it, so
         * setTask must run first.
         */
        private DownloadTask task;

        public TransferViewHolder(View itemView) {
            super(itemView);
            bindViews(itemView);
        }

        /**
         * In a header holder these lookups return null, since the header layout lacks the row ids;
         * bindHeader finds its own views instead.
         */
        private void bindViews(View itemView) {
            thumbnail = itemView.findViewById(R.id.item_image);
            nameView = itemView.findViewById(R.id.item_name);
            statusView = itemView.findViewById(R.id.tv_status);
            speedView = itemView.findViewById(R.id.tv_transfer_speed);
            progressBar = itemView.findViewById(R.id.pb);
            progressLayout = itemView.findViewById(R.id.layout_progress);
            deleteButton = itemView.findViewById(R.id.btn_delete);
            swipeLayout = itemView.findViewById(R.id.swipeLayout);
            statusIcon = itemView.findViewById(R.id.iv_status_change);
        }

        public void refreshItem() {
            Progress progress = task.progress;
            // Without a DownloadModel, the row shows progress.fileName as its name and keeps whatever
            // thumbnail it had.
            DownloadModel model = (DownloadModel) progress.extra1;
            if (model != null) {
                nameView.setText(model.getName());
                int resId = FileUtil.getFileIconRes(model.getName());
                // Types 2 and 3 from FileUtil.getFileType load a server thumbnail by file id;
                // other types show the local icon for the file name.
                if (FileUtil.getFileType(model.getName()) == 2 || FileUtil.getFileType(model.getName()) == 3) {
                    ImageLoader.loadUrl(context, ApiUrls.getPhotoThumbnailUrl(model.getFileId()), thumbnail);
                } else {
                    ImageLoader.loadResource(context, resId, thumbnail);
                }
            } else {
                nameView.setText(progress.fileName);
            }
        }

        /**
         * Redraws the status text, color, progress, icon and speed for the given Progress. animate
         * is true only when called from onProgress.
         */
        public void updateStatus(Progress progress, boolean animate) {
            // Formatted like "1.5 MB/s". Only LOADING displays it.
            String speed = String.format("%s/s", Formatter.formatFileSize(context, progress.speed));
            // NONE shows as paused, like PAUSE. Any other value leaves the row as previously drawn.
            switch (progress.status) {
                case Progress.LOADING:
                    statusView.setText(R.string.transmission_downloading);
                    statusView.setTextColor(ContextCompat.getColor(context, R.color.text_gray));
                    progressLayout.setVisibility(View.VISIBLE);
                    // fraction runs from 0 to 1, e.g. 0.42 becomes 42.
                    progressBar.setProgressAnimated((int) (progress.fraction * 100), animate);
                    // LOADING shows the pause icon because a tap on the row pauses it; the other
                    // states show the start icon.
                    statusIcon.setImageResource(R.drawable.icn_list_pause);
                    speedView.setText(speed);
                    break;
                case Progress.WAITING:
                    statusView.setText(R.string.transmission_download_pend);
                    statusView.setTextColor(ContextCompat.getColor(context, R.color.text_gray));
                    progressLayout.setVisibility(View.VISIBLE);
                    progressBar.setProgressAnimated((int) (progress.fraction * 100), animate);
                    statusIcon.setImageResource(R.drawable.icn_list_start);
                    speedView.setText("");
                    break;
                case Progress.FINISH:
                    statusView.setText(R.string.transmission_downloaded_to_local);
                    statusView.setTextColor(ContextCompat.getColor(context, R.color.text_gray));
                    // INVISIBLE rather than GONE keeps the row height the same as in the other
                    // states.
                    progressLayout.setVisibility(View.INVISIBLE);
                    speedView.setText("");
                    statusIcon.setImageResource(R.drawable.icn_list_start);
                    break;
                case Progress.ERROR:
                    statusView.setText(R.string.transmission_download_error);
                    statusView.setTextColor(ContextCompat.getColor(context, R.color.red_error));
                    // Progress stays visible but is not updated, so it shows whatever fraction was
                    // last drawn.
                    progressLayout.setVisibility(View.VISIBLE);
                    statusIcon.setImageResource(R.drawable.icn_list_start);
                    speedView.setText("");
                    break;
                case Progress.PAUSE:
                case Progress.NONE:
                    statusView.setText(R.string.transmission_download_pause);
                    statusView.setTextColor(ContextCompat.getColor(context, R.color.text_gray));
                    progressLayout.setVisibility(View.VISIBLE);
                    progressBar.setProgressAnimated((int) (progress.fraction * 100), animate);
                    statusIcon.setImageResource(R.drawable.icn_list_start);
                    speedView.setText("");
                    break;
            }
        }

        public void setTask(DownloadTask task) {
            this.task = task;
        }

        public void setTaskKey(String taskKey) {
            this.taskKey = taskKey;
        }

        public String getTaskKey() {
            return taskKey;
        }

        /**
         * After start or pause, the row is redrawn at once, with animation off, from the same
         * Progress object.
         */
        public void toggleTask() {
            Progress progress = task.progress;
            // ERROR, PAUSE and NONE start the task, WAITING and LOADING pause it. FINISH does
            // nothing.
            switch (progress.status) {
                case Progress.ERROR:
                case Progress.PAUSE:
                case Progress.NONE:
                    task.start();
                    break;
                case Progress.WAITING:
                case Progress.LOADING:
                    task.pause();
                    break;
            }
            updateStatus(progress, false);
        }

        /**
         * Removes the task, then reloads both lists so the row disappears from whichever section
         * held it.
         */
        public void deleteTask() {
            task.remove();

            loadTasks();
            notifyDataSetChanged();
        }
    }

    /**
     * Per-row download callback keyed by the row's task key. It redraws the row on progress and
     * reloads the lists on finish or error; other callbacks do nothing except log errors.
     */
    private class TransferListener extends DownloadListener {
        /**
         * Holder captured at bind time. It may since have been rebound to another task, which the
         * tag check in onProgress detects.
         */
        TransferViewHolder viewHolder;

        public TransferListener(Object key, TransferViewHolder viewHolder) {
            super(key);
            this.viewHolder = viewHolder;
        }

        @Override
        public void onStart(Progress progress) {

        }

        @Override
        public void onFinish(File file, Progress progress) {

        }

        @Override
        public void onRemove(Progress progress) {

        }

        @Override
        public void onProgress(Progress progress) {
            // only animate the row that is still bound to this task
            if (tag == viewHolder.getTaskKey() && progress.status == Progress.LOADING) {
                // Animated only here, so live progress moves smoothly while binds jump.
                viewHolder.updateStatus(progress, true);
            }

            // On FINISH or ERROR the task leaves the current list, so both lists and allRunning are
            // refreshed.
            if (progress.status == Progress.FINISH || progress.status == Progress.ERROR) {
                loadTasks();
                allRunning = isAllRunning();
                notifyDataSetChanged();
            }
        }

        @Override
        public void onError(Progress progress) {
            // Only logs the exception; the ERROR display comes from updateStatus on the next bind.
            Throwable ex = progress.exception;

            if (ex != null) {
                ThrowableExtension.printStackTrace(ex);
            }
        }

    }
}
