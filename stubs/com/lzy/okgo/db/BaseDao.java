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
 * them in one file in the app's files folder, read and written again on each change, so they
 * outlive the process.
 */
public abstract class BaseDao {

    private final String table;

    protected BaseDao(String table) {
        this.table = table;
    }

    public synchronized List<Progress> getAll() {
        return new ArrayList<>(load().values());
    }

    public synchronized void replace(Progress progress) {
        LinkedHashMap<String, Progress> rows = load();
        rows.put(progress.tag, progress);
        write(rows);
    }

    /** Saves the progress again if its task was saved before. */
    public synchronized void update(Progress progress) {
        LinkedHashMap<String, Progress> rows = load();
        if (rows.containsKey(progress.tag)) {
            rows.put(progress.tag, progress);
            write(rows);
        }
    }

    public synchronized void delete(String tag) {
        LinkedHashMap<String, Progress> rows = load();
        if (rows.remove(tag) != null) {
            write(rows);
        }
    }

    @SuppressWarnings("unchecked")
    private LinkedHashMap<String, Progress> load() {
        File file = file();
        if (file.exists()) {
            try {
                Object saved = IOUtils.toObject(Files.readAllBytes(file.toPath()));
                if (saved != null) {
                    return (LinkedHashMap<String, Progress>) saved;
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return new LinkedHashMap<>();
    }

    private void write(LinkedHashMap<String, Progress> rows) {
        byte[] bytes = IOUtils.toByteArray(rows);
        if (bytes == null) {
            return;
        }
        try (FileOutputStream out = new FileOutputStream(file())) {
            out.write(bytes);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private File file() {
        return new File(OkGo.getInstance().getContext().getFilesDir(), "okgo_" + table);
    }
}
