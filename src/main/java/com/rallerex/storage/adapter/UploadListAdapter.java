/*
 * Shows upload tasks in a RecyclerView with two sections: section 0 lists the tasks
 * TransferManager returns from getUploadTasks, and section 1 lists its upload history. reloadData
 * fetches both lists, sorts the first by status and reverses the second, and the bind methods draw
 * rows from them. Binding a row registers an UploadCallback on that row's task under a key from
 * buildKey, so upload progress redraws the row or reloads both lists. Header buttons pause or
 * resume all uploads or clear the history, and row taps start, pause or remove a single task.
 * unregisterListeners rebuilds the same keys to detach the callbacks that bindItem attached.
 */
package com.rallerex.storage.adapter;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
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
import com.lzy.okgo.model.Progress;
import com.lzy.okserver.upload.UploadListener;
import com.lzy.okserver.upload.UploadTask;
import com.rallerex.storage.R;
import com.rallerex.storage.bean.UploadModel;
import com.rallerex.storage.util.FileUtil;
import com.rallerex.storage.util.ImageLoader;
import com.rallerex.storage.util.LogUtil;
import com.rallerex.storage.util.TransferManager;
import com.rallerex.storage.view.CircleProgressBar;
import com.rallerex.storage.view.SwipeLayout;
import com.rallerex.storage.view.SwipeLayoutManager;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import java.io.File;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Relies on SectionedRecyclerViewAdapter to turn flat adapter positions into a section index plus
 * a child position, so every bind method gets groupPosition 0 or 1 directly.
 */
public class UploadListAdapter extends SectionedRecyclerViewAdapter {

    private Context context;
    private LayoutInflater inflater;
    /**
     * Bound to the main looper so deleteAllTasks can return from its worker thread before touching
     * the lists or notifying the RecyclerView.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Package-private and optional; the only caller in this class is deleteAllTasks, which checks
     * it for null first.
     */
    DataChangeListener listener;
    /**
     * Cached result of isAllRunning, refreshed on header binds, header clicks, onFinish and
     * finished or failed progress; bindHeaderState chooses the button label from it right after
     * refreshing it.
     */
    private boolean allRunning;
    /**
     * Both list references are replaced by reloadData; they stay null if the first load throws,
     * which getItemCount treats as zero rows.
     */
    private List<UploadTask<?>> uploadingTasks;
    private List<UploadTask<?>> uploadedTasks;

    public UploadListAdapter(Context ctx) {
        this.context = ctx;
        this.inflater = LayoutInflater.from(this.context);

        // Loading in the constructor means the first layout pass already has rows to count.
        reloadData();
    }

    /**
     * The key is "_" followed by task.progress.tag, so rebinding the same task always yields the same key.
     * unregisterListeners finds the callbacks by keys in the same format.
     */
    private String buildKey(final UploadTask task) {
        return "_"+task.progress.tag;
    }

    /**
     * Any exception is printed and swallowed, so fields assigned before the failure keep their new
     * value and the rest keep the old one; if getUploadHistory throws, uploadingTasks is already
     * replaced but uploadedTasks is not.
     */
    private void reloadData() {
            try {
                this.uploadingTasks = TransferManager.getInstance().getUploadTasks();
                this.uploadedTasks = TransferManager.getInstance().getUploadHistory();

                // Orders uploading tasks by status from high to low. For statuses 5 and 3, t2 - t1 =
                // -2, so the task with 5 is listed first.
                Collections.sort(this.uploadingTasks, new Comparator() {
                    // Status values are small enums, so the subtraction cannot overflow.
                    public int compareTasks(UploadTask<?> t1, UploadTask<?> t2) {
                        return t2.progress.status - t1.progress.status;
                    }

                    @Override
                    public int compare(Object o1, Object o2) {
                        // The raw Comparator receives Objects; a non-UploadTask element would
                        // throw ClassCastException, which the surrounding catch prints.
                        return this.compareTasks((UploadTask)o1, (UploadTask)o2);
                    }
                });
                // Reverses the order getUploadHistory returned, so its last entry becomes the
                // first history row.
                Collections.reverse(this.uploadedTasks);
                LogUtil.debug("updeteData");
            }catch (Exception e){
                ThrowableExtension.printStackTrace(e);
            }
    }

    /**
     * The header shows "stop all" whenever hasActiveUploads reports true, and "start all"
     * otherwise.
     */
    private boolean isAllRunning() {
        return TransferManager.getInstance().hasActiveUploads();
    }

    @Override
    public int getSectionCount() {
        // Fixed at two; index 0 is the uploading list and index 1 the history, the same mapping
        // getItemCount, bindItem and bindHeaderState use.
        return 2;
    }

    @Override
    public int getItemCount(int groupPosition) {
        // Any section index other than 0 or 1 has no rows.
        if (groupPosition == 0) {
            return this.uploadingTasks == null ? 0 : this.uploadingTasks.size();
        }
        if (groupPosition == 1) {
            return this.uploadedTasks == null ? 0 : this.uploadedTasks.size();
        }
        return 0;
    }

    public UploadViewHolder buildViewHolder(ViewGroup parent, int viewType) {
        // Only headers get the header layout; items and footers both use the item layout, and
        // footers are left unbound by bindFooter.
        int layoutId = viewType == VIEW_TYPE_HEADER ? R.layout.transfer_ing_item_header : R.layout.transfer_list_downloading_item;
        View itemView = LayoutInflater.from(parent.getContext()).inflate(layoutId, parent, false);
        return new UploadViewHolder(itemView);
    }

    @Override
    public void onBindFooterViewHolder(SectionedViewHolder holder, int groupPosition) {
        // bindFooter draws nothing, so footer rows keep their freshly inflated layout.
        bindFooter((UploadViewHolder)holder, groupPosition);
    }

    @Override
    public void onBindViewHolder(SectionedViewHolder holder, int groupPosition, int childPosition, int offset) {
        bindItem((UploadViewHolder)holder, groupPosition, childPosition, offset);
    }

    @Override
    public void onBindHeaderViewHolder(SectionedViewHolder holder, int groupPosition, boolean changed) {
        bindHeaderState((UploadViewHolder)holder, groupPosition, changed);
    }

    public void bindFooter(UploadViewHolder holder, int groupPosition) {

    }

    public void bindItem(final UploadViewHolder holder, int groupPosition, int childPosition, int offset) {
        // Any section other than 0 reads the history list; childPosition indexes that list
        // directly, so it must match the counts getItemCount reported.
        final UploadTask task = (groupPosition == 0 ? this.uploadingTasks : this.uploadedTasks).get(childPosition);
        // Setting the listener on every bind replaces whatever listener a recycled holder still
        // carried from an earlier row.
        holder.swipeLayout.setOnItemClickListener(new SwipeLayout.OnItemClickListener() {
            @Override
            public void onItemClick() {
                holder.toggleTask();
                // A full refresh also rebinds the section headers, so the header's start/stop
                // label is recomputed after the toggle.
                UploadListAdapter.this.notifyDataSetChanged();
            }
        });
        holder.deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closes the currently open swipe layout before the row disappears.
                SwipeLayoutManager.getInstance().resetCurrentLayout();
                holder.deleteTask();
            }
        });
        // Rebinding the same task always produces the same key, so the holder and its callback
        // agree on the tag that onProgress checks.
        String key = this.buildKey(task);
        task.register(new UploadCallback(key, holder));
        holder.setKey(key);
        holder.setTask(task);
        holder.bindTask();
        // The first draw after binding is not animated; only updates from onProgress animate the
        // progress bar.
        holder.updateStatus(task.progress, false);
    }

    /**
     * Reads the title and button views from the header row; the boolean argument is not read.
     */
    public void bindHeaderState(UploadViewHolder holder, int groupPosition, boolean flag) {
        TextView tv = (TextView)holder.itemView.findViewById(R.id.tv_title_information);
        final Button button = (Button)holder.itemView.findViewById(R.id.btn_clear);
        View.OnClickListener listener = null;
        if (groupPosition == 0) {
            // The title is filled with the current size of the uploading list through the format
            // string.
            tv.setText(String.format(this.context.getString(R.string.transmission_upload_sum_header_title), this.uploadingTasks.size()));
            // Recomputed on every header bind, so the label follows the state TransferManager
            // reports at bind time.
            this.allRunning = this.isAllRunning();
            button.setText(this.allRunning ? R.string.transmission_stop_all : R.string.transmission_start_all);
            listener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The action depends on the button's current text compared with the two
                    // resource strings; any other text returns before the reload and refresh.
                    String btnText = button.getText().toString();
                    if (btnText.equals(UploadListAdapter.this.context.getString(R.string.transmission_stop_all))) {
                        // After pausing, the label flips at once, and the reload re-sorts rows by
                        // their new statuses before the refresh.
                        TransferManager.getInstance().pauseUploads();
                        button.setText(R.string.transmission_start_all);
                        UploadListAdapter.this.allRunning = false;
                    } else if (btnText.equals(UploadListAdapter.this.context.getString(R.string.transmission_start_all))) {
                        TransferManager.getInstance().resumeUploads();
                        button.setText(R.string.transmission_stop_all);
                        UploadListAdapter.this.allRunning = true;
                    } else {
                        return;
                    }
                    UploadListAdapter.this.reloadData();
                    UploadListAdapter.this.notifyDataSetChanged();
                }
            };
        } else if (groupPosition == 1) {
            // The title is filled with the number of history entries.
            tv.setText(String.format(this.context.getString(R.string.transmission_uploaded_sum_header_title), this.uploadedTasks.size()));
            button.setText(R.string.global_clean_all);
            listener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (button.getText().toString().equals(UploadListAdapter.this.context.getString(R.string.global_clean_all))) {
                        // The negative button has no listener, so cancel only closes the dialog;
                        // the tasks are removed only on confirm.
                        new AlertDialog.Builder(UploadListAdapter.this.context).setIcon(null).setMessage(R.string.confirm_clean_all).setNegativeButton(R.string.global_cancel, null).setPositiveButton(R.string.global_confirm, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Calls remove() on every history task, then reloads so the header
                                // count and rows match what TransferManager returns.
                                Iterator iterator = UploadListAdapter.this.uploadedTasks.iterator();
                                while(iterator.hasNext()) {
                                    UploadTask task = (UploadTask)iterator.next();
                                    task.remove();
                                }

                                UploadListAdapter.this.reloadData();
                                UploadListAdapter.this.notifyDataSetChanged();
                            }
                        }).show();
                    }

                }
            };
        } else {
            return;
        }

        // Only sections 0 and 1 reach this point, so a listener is always set here.
        button.setOnClickListener(listener);
    }

    /**
     * One instance is registered per bind; its tag is the buildKey key, and holder is the view
     * holder that was bound when it was created, which may later show a different task.
     */
    private class UploadCallback extends UploadListener<String> {
        UploadListAdapter.UploadViewHolder holder;

        public UploadCallback(Object key, UploadListAdapter.UploadViewHolder holder) {
            // Passes the key to UploadListener, which keeps it as the tag that onProgress compares
            // against the holder's key.
            super(key);
            this.holder = holder;
        }

        @Override
        public void onStart(Progress progress) {

        }

        @Override
        public void onFinish(String message, Progress progress) {
            LogUtil.debug(message);
            // onFinish only recomputes the running flag and redraws; the list reload for a
            // finished task happens in onProgress.
            UploadListAdapter.this.allRunning = UploadListAdapter.this.isAllRunning();
            UploadListAdapter.this.notifyDataSetChanged();

        }

        @Override
        public void onProgress(Progress progress) {
            // Only refresh the holder while it is still bound to this callback's key
            if(this.tag == holder.getKey()) {
                // Progress is redrawn, with animation, only while LOADING.
                if (progress.status == Progress.LOADING) {
                    holder.updateStatus(progress, true);
                }
            }
            // For FINISH or ERROR both lists are reloaded and the whole adapter refreshed. Other
            // states update only the bound holder.
            if(progress.status == Progress.FINISH || progress.status == Progress.ERROR) {
                UploadListAdapter.this.reloadData();
                UploadListAdapter.this.allRunning = UploadListAdapter.this.isAllRunning();
                UploadListAdapter.this.notifyDataSetChanged();
            }
        }

        @Override
        public void onError(Progress progress) {
            // The failure is logged only when the task carries a throwable in exception.
            Throwable e = progress.exception;
            if(e != null) {
                ThrowableExtension.printStackTrace(e);
            }
        }

        @Override
        public void onRemove(Progress progress) {
        }
    }

    /**
     * Notified on the main thread once deleteAllTasks has reloaded the lists and refreshed the
     * adapter.
     */
    public interface DataChangeListener {
        void onChanged();
    }

    public void setListener(DataChangeListener listener) {
        this.listener = listener;
    }

    /**
     * The remove() calls run on a background thread. Reloading, notifying and the listener callback are
     * posted to the main looper, and the listener runs only after the lists are refreshed.
     */
    public void deleteAllTasks() {
        (new Thread(() -> {
            // Iterates the uploadingTasks list as it stands when the worker thread runs.
            Iterator iterator = UploadListAdapter.this.uploadingTasks.iterator();

            while(iterator.hasNext()) {
                UploadTask task = (UploadTask)iterator.next();
                task.remove();
            }

            // Everything that touches the lists or views is posted back to the main thread.
            UploadListAdapter.this.mainHandler.post(() -> {
                UploadListAdapter.this.reloadData();
                UploadListAdapter.this.notifyDataSetChanged();
                if(UploadListAdapter.this.listener != null) {
                    UploadListAdapter.this.listener.onChanged();
                }

            });
        })).start();
    }

    /**
     * Unregisters the callback under its buildKey key from every task in the upload map. An
     * exception is logged and the remaining tasks are skipped.
     */
    public void unregisterListeners() {
        // Walks every task in the upload map, not only those currently listed, so callbacks
        // registered during earlier binds are detached too.
        Map tasks = TransferManager.getInstance().getUploadTaskMap();

        try {
            Iterator iterator = tasks.values().iterator();

            while(iterator.hasNext()) {
                UploadTask task = (UploadTask)iterator.next();
                // Works because buildKey gives the same string for a task on every call.
                task.unRegister(this.buildKey(task));
            }
        }catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Delegates to buildViewHolder, which chooses the layout by view type.
        return buildViewHolder(parent, viewType);
    }

    /**
     * Keeps the row's views plus the task and key set by bindItem; toggleTask and deleteTask act
     * on whatever task was bound last.
     */
    public class UploadViewHolder extends SectionedViewHolder {
        private ImageView icon;
        private TextView nameView;
        private TextView statusView;
        private CircleProgressBar progressBar;
        private View progressLayout;
        private ImageView statusIcon;
        private SwipeLayout swipeLayout;
        private Button deleteButton;
        private ImageView changeIcon;
        private TextView speedView;
        private UploadTask task;
        private String key;

        public UploadViewHolder(View itemView) {
            super(itemView);
            this.initViews(itemView);
        }

        /**
         * Looks up the views once per holder, so binds reuse them; header rows use only the title
         * and button, which bindHeaderState finds itself.
         */
        private void initViews(View v) {
            this.icon = v.findViewById(R.id.item_image);
            this.nameView = v.findViewById(R.id.item_name);
            this.statusView = v.findViewById(R.id.tv_status);
            this.speedView = v.findViewById(R.id.tv_transfer_speed);
            this.progressBar = v.findViewById(R.id.pb);
            this.progressLayout = v.findViewById(R.id.layout_progress);
            this.statusIcon = v.findViewById(R.id.iv_status);
            this.deleteButton = v.findViewById(R.id.btn_delete);
            this.swipeLayout = v.findViewById(R.id.swipeLayout);
            this.changeIcon = v.findViewById(R.id.iv_status_change);
        }

        public void bindTask() {
            Progress progress = this.task.progress;
            // When extra1 holds no UploadModel, the name falls back to progress.fileName and the icon is not
            // changed, so a reused holder keeps its previous image.
            UploadModel data = (UploadModel)progress.extra1;
            if (data != null) {
                this.nameView.setText(data.getName());
                int resId = FileUtil.getIconRes(data.getName());
                // type 2 files get a thumbnail loaded from disk
                if (FileUtil.getFileType(data.getName()) == 2) {
                    // The thumbnail is loaded from the local file path held in the UploadModel.
                    ImageLoader.loadFile(UploadListAdapter.this.context, new File(data.getPath()), this.icon);
                } else {
                    this.icon.setImageResource(resId);
                }
            } else {
                this.nameView.setText(progress.fileName);
            }

            // Every row gets the upload status icon, whatever its state.
            this.statusIcon.setImageResource(R.drawable.icn_list_upload);
        }

        public void updateStatus(Progress progress, boolean animated) {
            // The speed text is progress.speed formatted by Formatter with "/s" appended. It is only
            // displayed when LOADING.
            String speed = String.format("%s/s", Formatter.formatFileSize(UploadListAdapter.this.context, progress.speed));
            // All six statuses are handled. Any other value leaves the views as they were from the
            // previous bind.
            switch (progress.status) {
                case Progress.FINISH:
                    // When extra1 holds no model, the status text and colour stay as the previous
                    // bind left them.
                    UploadModel model = (UploadModel)progress.extra1;
                    if (model != null) {
                        this.statusView.setText(model.getRemotePath());
                        this.statusView.setTextColor(ContextCompat.getColor(UploadListAdapter.this.context, R.color.text_gray));
                    }

                    // On FINISH the progress area is hidden and the status line shows the model's
                    // remote path instead.
                    this.progressLayout.setVisibility(View.INVISIBLE);
                    this.changeIcon.setImageResource(R.drawable.icn_list_start);
                    this.speedView.setText("");
                    break;
                // The message is only logged; the row shows the generic upload error string in the
                // error colour.
                case Progress.ERROR:
                    try {
                        if (progress.exception != null) {
                            LogUtil.debug(progress.exception.toString());
                        }
                    }catch (Exception e) {
                        ThrowableExtension.printStackTrace(e);
                    }

                    this.statusView.setText(R.string.transmission_upload_error);
                    this.statusView.setTextColor(ContextCompat.getColor(UploadListAdapter.this.context, R.color.red_error));
                    // The progress area stays visible on error, but its bar is not updated here,
                    // so it keeps the last value drawn.
                    this.progressLayout.setVisibility(View.VISIBLE);
                    this.changeIcon.setImageResource(R.drawable.icn_list_start);
                    this.speedView.setText("");
                    break;
                // PAUSE and NONE share the paused label, so a task that never started looks
                // paused.
                case Progress.PAUSE:
                case Progress.NONE:
                    this.statusView.setText(R.string.transmission_upload_pause);
                    this.statusView.setTextColor(ContextCompat.getColor(UploadListAdapter.this.context, R.color.text_gray));
                    this.progressLayout.setVisibility(View.VISIBLE);
                    // progress.fraction is scaled by 100 and truncated, so 0.456 gives 45.
                    this.progressBar.setProgressAnimated((int)(progress.fraction * 100.0F), animated);
                    this.changeIcon.setImageResource(R.drawable.icn_list_start);
                    this.speedView.setText("");
                    break;
                // Waiting tasks show the pending label with their current fraction and no speed.
                case Progress.WAITING:
                    this.statusView.setText(R.string.transmission_upload_pend);
                    this.statusView.setTextColor(ContextCompat.getColor(UploadListAdapter.this.context, R.color.text_gray));
                    this.progressLayout.setVisibility(View.VISIBLE);
                    this.progressBar.setProgressAnimated((int)(progress.fraction * 100.0F), animated);
                    this.changeIcon.setImageResource(R.drawable.icn_list_start);
                    this.speedView.setText("");
                    break;
                case Progress.LOADING:
                    this.statusView.setText(R.string.transmission_uploading);
                    this.statusView.setTextColor(ContextCompat.getColor(UploadListAdapter.this.context, R.color.text_gray));
                    this.progressLayout.setVisibility(View.VISIBLE);
                    this.progressBar.setProgressAnimated((int)(progress.fraction * 100.0F), animated);
                    // The pause icon marks that a tap will pause the task, matching the LOADING
                    // branch of toggleTask.
                    this.changeIcon.setImageResource(R.drawable.icn_list_pause);
                    this.speedView.setText(speed);
            }

        }

        /**
         * Set in bindItem after the callback is registered; toggleTask and deleteTask read it.
         */
        public void setTask(UploadTask task) {
            this.task = task;
        }

        /**
         * Set in bindItem; onProgress compares it with the callback's tag before touching this
         * holder.
         */
        public void setKey(String key) {
            this.key = key;
        }

        /**
         * ERROR, PAUSE and NONE start the task, and WAITING and LOADING pause it. FINISH does
         * neither, and the row is redrawn from the same progress object either way.
         */
        public void toggleTask() {
            Progress progress = this.task.progress;
            switch (progress.status) {
                case Progress.ERROR:
                case Progress.PAUSE:
                case Progress.NONE:
                    this.task.start();
                    break;
                case Progress.WAITING:
                case Progress.LOADING:
                    this.task.pause();
            }

            // The redraw is not animated and uses the same progress object the switch read.
            this.updateStatus(progress, false);
        }

        /**
         * Calls remove() on this holder's task, then reloads both lists and refreshes every row.
         */
        public void deleteTask() {
            this.task.remove();
            // The reload comes before the refresh so the rows are counted from the lists after
            // removal.
            UploadListAdapter.this.reloadData();
            UploadListAdapter.this.notifyDataSetChanged();
        }

        public String getKey() {
            // Read by UploadCallback.onProgress to check that the holder still shows the
            // callback's task.
            return this.key;
        }
    }
}
