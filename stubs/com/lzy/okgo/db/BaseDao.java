package com.lzy.okgo.db;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.Progress;
import com.lzy.okgo.utils.IOUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * Stand-in for OkGo's db.BaseDao (com.lzy.okgo, not served by Maven Central): the saved transfer
 * tasks' Progress, by tag in the order saved. OkGo keeps them in its SQLite database; this keeps
 * them in one file in the app's files folder, written again on each change, so they outlive the
 * process.
 */
public abstract class BaseDao {

    private final String table;
    private LinkedHashMap<String, Progress> rows = new LinkedHashMap<>();
    private File loadedFrom;

    protected BaseDao(String table) {
        this.table = table;
    }

    public synchronized List<Progress> getAll() {
        return new ArrayList<>(load().values());
    }

    public synchronized void replace(Progress progress) {
        load().put(progress.tag, progress);
        write();
    }

    /** Saves the progress again if its task was saved before. */
    public synchronized void update(Progress progress) {
        if (load().containsKey(progress.tag)) {
            rows.put(progress.tag, progress);
            write();
        }
    }

    public synchronized void delete(String tag) {
        if (load().remove(tag) != null) {
            write();
        }
    }

    /** The rows of the current app's file; read once per file. */
    @SuppressWarnings("unchecked")
    private LinkedHashMap<String, Progress> load() {
        File file = file();
        if (!file.equals(loadedFrom)) {
            loadedFrom = file;
            rows = new LinkedHashMap<>();
            if (file.exists()) {
                try {
                    Object saved = IOUtils.toObject(Files.readAllBytes(file.toPath()));
                    if (saved != null) {
                        rows = (LinkedHashMap<String, Progress>) saved;
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return rows;
    }

    private void write() {
        byte[] bytes = IOUtils.toByteArray(rows);
        if (bytes == null) {
            return;
        }
        try (FileOutputStream out = new FileOutputStream(loadedFrom)) {
            out.write(bytes);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private File file() {
        return new File(OkGo.getInstance().getContext().getFilesDir(), "okgo_" + table);
    }
}
