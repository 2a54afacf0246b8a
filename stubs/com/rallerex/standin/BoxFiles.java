package com.rallerex.standin;

import com.google.flatbuffers.FlatBufferBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.io.UnsupportedEncodingException;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.stream.ImageInputStream;

/**
 * The box's file store. The folder the stand-in is started with is the box's disk: every file and
 * folder under it has a numeric id (the folder itself is 1, the rest numbered at start in name
 * order, depth first) and a version that grows with each change. Trashed entries wait in its
 * ".trash" folder.
 * Every request first picks up what was changed on disk by hand, then answers from that state:
 * listings in the FlatBuffers form of the app's schema/ (BindingResponse, payload BoxDetailList),
 * file info as JSON, downloads with Range, and mkdir, rename, move, copy, trash, restore, delete,
 * encrypted backup and comment, each done on disk. The box has no image scaler: a thumbnail or a
 * preview is the original's bytes. Other stand-in files use byId, byPath, live, add and changes.
 */
class BoxFiles {

    static final int PARAMETER = 1, NON_EXISTENT = 19, FILE = 21, INVALID_PATH = 22, EXISTENT_PATH = 23;
    private static final String TRASH = ".trash";
    private static final List<String> PHOTO = Arrays.asList("jpg", "jpeg", "png", "gif", "bmp", "webp", "heic", "heif");
    private static final List<String> VIDEO = Arrays.asList("mp4", "mov", "avi", "mkv", "3gp", "wmv", "flv", "m4v", "rmvb", "ts");
    private static final List<String> AUDIO = Arrays.asList("mp3", "wav", "aac", "flac", "m4a", "ogg", "wma", "amr", "ape");
    private static final List<String> DOCUMENT = Arrays.asList("txt", "pdf", "doc", "docx", "xls", "xlsx", "ppt", "pptx");
    private static final List<String> PATHS = Arrays.asList("/files/list_file", "/files/fetch_diff_file_info",
            "/files/file_info", "/files/file_ext_info", "/files/download_v2", "/photos/download_v2", "/files/mkdir_v2",
            "/files/rename_v2", "/files/move_v2", "/files/copy_v2", "/files/delete_v2", "/files/list_recycle_file",
            "/files/restore_v2", "/encrypt_backup", "/delete_encrypt_backup", "/files/comment");

    /** One file or folder. Times in seconds. deleteStatus: 0 in place, 1 in the trash, 2 deleted for good. */
    static final class Entry {
        final int id;
        final boolean folder;
        int parent;
        String name;
        long size, addTime, modified, taken, version, deleteTime;
        int deleteStatus;
        boolean encrypted;
        String device = "", localId = "", comment = "";
        /** file_ext_info values an upload brought (device_model, longitude, iso, ...). */
        final Map<String, String> meta = new HashMap<>();

        Entry(int id, int parent, String name, boolean folder) {
            this.id = id;
            this.parent = parent;
            this.name = name;
            this.folder = folder;
        }

        /** The box's FileType: 1 folder, 2 photo, 3 video, 4 audio, 5 document, 0 other. */
        int type() {
            if (folder) {
                return 1;
            }
            String ext = name.substring(name.lastIndexOf('.') + 1).toLowerCase(Locale.US);
            return PHOTO.contains(ext) ? 2 : VIDEO.contains(ext) ? 3 : AUDIO.contains(ext) ? 4 : DOCUMENT.contains(ext) ? 5 : 0;
        }
    }

    /** A change for the feed: action "add", "trash", "restore" or "delete", by the client id (or "" for the box itself). */
    static final class Change {
        final String action;
        final int fileId;
        final long time;
        final String device;

        Change(String action, int fileId, long time, String device) {
            this.action = action;
            this.fileId = fileId;
            this.time = time;
            this.device = device;
        }
    }

    private final File root;
    private final File trash;
    private final Map<Integer, Entry> entries = new LinkedHashMap<>();
    private final List<Change> changes = new ArrayList<>();
    private int nextId = 1;
    private long generation;

    BoxFiles(File root) {
        this.root = root;
        this.trash = new File(root, TRASH);
        root.mkdirs();
        trash.mkdirs();
        newEntry(0, "", true, "");
        sync();
    }

    // ---- the API for the other stand-in files ----

    /** Any entry that ever was, or null. */
    synchronized Entry byId(int id) {
        return entries.get(id);
    }

    /** The entry in place at a box path such as "/Photos/a.jpg" ("/" is the root), or null. */
    synchronized Entry byPath(String path) {
        Entry e = entries.get(1);
        for (String part : path.split("/")) {
            if (!part.isEmpty()) {
                e = e == null ? null : child(e.id, part);
            }
        }
        return e;
    }

    /** The file_info of the folder in place at a box path, or null. */
    synchronized JsonObject folderInfo(String path) {
        sync();
        Entry e = byPath(path);
        return e == null || !e.folder ? null : info(e);
    }

    /** Every file and folder in place, the root left out. */
    synchronized List<Entry> live() {
        sync();
        List<Entry> list = new ArrayList<>();
        for (Entry e : entries.values()) {
            if (e.id != 1 && live(e)) {
                list.add(e);
            }
        }
        return list;
    }

    /** The box path of an entry in place, e.g. "/Photos/a.jpg". */
    synchronized String path(Entry e) {
        return e.id == 1 ? "/" : (e.parent == 1 ? "" : path(entries.get(e.parent))) + "/" + e.name;
    }

    /**
     * Stores an uploaded file under folderPath (made if missing), with a free name like "a(1).jpg"
     * if the name is taken. Times in seconds; 0 means now.
     */
    synchronized Entry add(String folderPath, String name, byte[] bytes, String device, String localId,
                           long modified, long taken) throws IOException {
        sync();
        Entry dir = entries.get(1);
        for (String part : folderPath.split("/")) {
            if (!part.isEmpty()) {
                Entry next = child(dir.id, part);
                if (next == null) {
                    next = newEntry(dir.id, part, true, device);
                    file(next).mkdir();
                }
                dir = next;
            }
        }
        Entry e = newEntry(dir.id, freeName(dir.id, name), false, device);
        Files.write(file(e).toPath(), bytes);
        long now = System.currentTimeMillis() / 1000;
        e.size = bytes.length;
        e.modified = modified > 0 ? modified : now;
        e.taken = taken > 0 ? taken : e.modified;
        e.localId = localId == null ? "" : localId;
        file(e).setLastModified(e.modified * 1000);
        return e;
    }

    /** The record of changes, oldest first. */
    synchronized List<Change> changes() {
        sync();
        return new ArrayList<>(changes);
    }

    /** A factory reset: every file and folder, the trash's too, deleted for good. */
    synchronized void wipe() {
        sync();
        long now = System.currentTimeMillis() / 1000;
        for (Entry e : new ArrayList<>(entries.values())) {
            if (e.id != 1 && e.deleteStatus != 2 && (e.parent == 1 && e.deleteStatus == 0 || e.deleteStatus == 1)) {
                delete(file(e));
                forSubtree(e, x -> x.deleteStatus = 2);
                changes.add(new Change("delete", e.id, now, ""));
            }
        }
    }

    // ---- HTTP ----

    static boolean serves(String path) {
        return PATHS.contains(path);
    }

    /** client: the client id of the access token that came with the request, or null (403). */
    void handle(HttpExchange exchange, String client) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Map<String, String> form = new HashMap<>();
        String raw = exchange.getRequestURI().getRawQuery();
        for (String pair : (raw == null ? "" : raw).split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                // a raw box path in the query keeps its '+'
                form.put(decode(pair.substring(0, eq)), decode(pair.substring(eq + 1).replace("+", "%2B")));
            }
        }
        for (String pair : new String(StandIn.readAll(exchange.getRequestBody()), StandardCharsets.UTF_8).split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                form.put(decode(pair.substring(0, eq)), decode(pair.substring(eq + 1)));
            }
        }
        JsonObject reply = new JsonObject();
        if (client == null) {
            send(exchange, 403, error(reply, PARAMETER, "log in to the box first"));
            return;
        }
        File download = null;
        byte[] list = null;
        synchronized (this) {
            sync();
            try {
                switch (path) {
                    case "/files/list_file":
                        Entry dir = entries.get(number(form, "file_id"));
                        list = dir == null || !dir.folder || !live(dir) ? listReply(Collections.emptyList(), NON_EXISTENT, "no such folder")
                                : listReply(children(dir.id), 0, "ok");
                        break;
                    case "/files/fetch_diff_file_info":
                        list = listReply(diff(Long.parseLong(form.get("generation")), number(form, "count")), 0, "ok");
                        break;
                    case "/files/list_recycle_file":
                        List<Entry> trashed = new ArrayList<>();
                        for (Entry e : entries.values()) {
                            if (e.deleteStatus == 1) {
                                trashed.add(e);
                            }
                        }
                        list = listReply(trashed, 0, "ok");
                        break;
                    case "/files/download_v2":
                        download = downloadable(byPath(form.get("path")));
                        break;
                    case "/photos/download_v2":
                        download = downloadable(entries.get(number(form, "file_id")));
                        break;
                    default:
                        reply = answer(path, form, client);
                }
            } catch (RuntimeException e) {
                reply = error(new JsonObject(), PARAMETER, "bad request: " + e);
            } catch (IOException e) {
                reply = error(new JsonObject(), FILE, "disk: " + e);
            }
        }
        if (list != null) {
            exchange.getResponseHeaders().set("Content-Type", "application/octet-stream");
            exchange.sendResponseHeaders(200, list.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(list);
            }
        } else if (download != null) {
            sendFile(exchange, download);
        } else if (path.endsWith("download_v2")) {
            send(exchange, 404, reply.has("error_code") ? reply : error(reply, NON_EXISTENT, "no such file"));
        } else {
            send(exchange, 200, reply);
        }
    }

    private JsonObject answer(String path, Map<String, String> form, String client) throws IOException {
        JsonObject reply = new JsonObject();
        long now = System.currentTimeMillis() / 1000;
        switch (path) {
            case "/files/file_info": {
                Entry e = entries.get(number(form, "file_id"));
                if (e == null) {
                    return error(reply, NON_EXISTENT, "no such file");
                }
                reply.add("file_info", info(e));
                return ok(reply);
            }
            case "/files/file_ext_info": {
                Entry e = entries.get(number(form, "file_id"));
                if (e == null) {
                    return error(reply, NON_EXISTENT, "no such file");
                }
                reply.add("file_ext_info", extInfo(e));
                return ok(reply);
            }
            case "/files/mkdir_v2": {
                String target = form.getOrDefault("path", "");
                int slash = target.lastIndexOf('/');
                String name = target.substring(slash + 1);
                Entry dir = byPath(target.substring(0, Math.max(slash, 0)));
                if (dir == null || !dir.folder) {
                    return error(reply, INVALID_PATH, "no such folder");
                }
                if (!validName(name)) {
                    return error(reply, PARAMETER, "bad folder name");
                }
                if (child(dir.id, name) != null && !"1".equals(form.get("allow_repeat"))) {
                    return error(reply, EXISTENT_PATH, "exists");
                }
                Entry e = newEntry(dir.id, freeName(dir.id, name), true, client);
                if (!file(e).mkdir()) {
                    throw new IOException("mkdir failed");
                }
                reply.addProperty("file_id", e.id);
                return ok(reply);
            }
            case "/files/rename_v2": {
                Entry e = entries.get(number(form, "file_id"));
                String name = form.getOrDefault("new_name", "");
                if (e == null || e.id == 1 || !live(e)) {
                    return error(reply, NON_EXISTENT, "no such file");
                }
                if (!validName(name)) {
                    return error(reply, PARAMETER, "bad name");
                }
                if (!name.equals(e.name)) {
                    if (child(e.parent, name) != null) {
                        return error(reply, EXISTENT_PATH, "exists");
                    }
                    File from = file(e);
                    e.name = name;
                    Files.move(from.toPath(), file(e).toPath());
                    bump(e);
                }
                return ok(reply);
            }
            case "/files/move_v2":
            case "/files/copy_v2": {
                Entry dir = byPath(form.getOrDefault("new_path", ""));
                if (dir == null || !dir.folder) {
                    return error(reply, INVALID_PATH, "no such folder");
                }
                boolean repeat = "1".equals(form.get("allow_repeat"));
                JsonArray succeeded = new JsonArray();
                JsonArray failed = new JsonArray();
                for (int id : ids(form)) {
                    Entry e = entries.get(id);
                    boolean done = e != null && e.id != 1 && live(e) && !within(dir, e)
                            && (repeat || child(dir.id, e.name) == null);
                    if (done && path.equals("/files/copy_v2")) {
                        copy(e, dir, freeName(dir.id, e.name), client);
                    } else if (done && e.parent != dir.id) {
                        File from = file(e);
                        e.name = freeName(dir.id, e.name);
                        e.parent = dir.id;
                        Files.move(from.toPath(), file(e).toPath());
                        bump(e);
                    } else {
                        done = false;
                    }
                    (done ? succeeded : failed).add(id);
                }
                return counts(reply, succeeded, failed);
            }
            case "/files/delete_v2": {
                boolean force = "1".equals(form.get("force"));
                JsonArray succeeded = new JsonArray();
                JsonArray failed = new JsonArray();
                for (int id : ids(form)) {
                    Entry e = entries.get(id);
                    boolean done = e != null && e.id != 1 && (live(e) || force && e.deleteStatus == 1);
                    if (done && force) {
                        delete(file(e));
                        forSubtree(e, x -> x.deleteStatus = 2);
                        e.deleteTime = now;
                        changes.add(new Change("delete", id, now, client));
                    } else if (done) {
                        Files.move(file(e).toPath(), new File(trash, String.valueOf(id)).toPath());
                        e.deleteStatus = 1;
                        e.deleteTime = now;
                        forSubtree(e, x -> { });
                        changes.add(new Change("trash", id, now, client));
                    }
                    (done ? succeeded : failed).add(id);
                }
                return counts(reply, succeeded, failed);
            }
            case "/files/restore_v2": {
                JsonArray succeeded = new JsonArray();
                JsonArray failed = new JsonArray();
                for (int id : ids(form)) {
                    Entry e = entries.get(id);
                    if (e == null || e.deleteStatus != 1) {
                        failed.add(id);
                        continue;
                    }
                    File from = file(e);
                    Entry dir = entries.get(e.parent);
                    e.parent = live(dir) ? dir.id : 1;
                    e.name = freeName(e.parent, e.name);
                    e.deleteStatus = 0;
                    Files.move(from.toPath(), file(e).toPath());
                    forSubtree(e, x -> { });
                    changes.add(new Change("restore", id, now, client));
                    succeeded.add(id);
                }
                return counts(reply, succeeded, failed);
            }
            case "/encrypt_backup":
            case "/delete_encrypt_backup":
                for (int id : ids(form)) {
                    Entry e = entries.get(id);
                    if (e == null || !live(e)) {
                        return error(reply, NON_EXISTENT, "no such file " + id);
                    }
                    e.encrypted = path.equals("/encrypt_backup");
                    bump(e);
                }
                return ok(reply);
            case "/files/comment": {
                Entry e = entries.get(number(form, "file_id"));
                if (e == null || !live(e)) {
                    return error(reply, NON_EXISTENT, "no such file");
                }
                e.comment = form.getOrDefault("comment", "");
                bump(e);
                return ok(reply);
            }
            default:
                return error(reply, PARAMETER, "unknown path " + path);
        }
    }

    // ---- state ----

    private Entry newEntry(int parent, String name, boolean folder, String device) {
        return newEntry(parent, name, folder, device, System.currentTimeMillis() / 1000);
    }

    private Entry newEntry(int parent, String name, boolean folder, String device, long time) {
        Entry e = new Entry(nextId++, parent, name, folder);
        e.device = device;
        e.addTime = e.modified = e.taken = time;
        e.version = ++generation;
        entries.put(e.id, e);
        if (e.id != 1) {
            changes.add(new Change("add", e.id, e.addTime, device));
        }
        return e;
    }

    private void bump(Entry e) {
        e.version = ++generation;
    }

    /** In place: neither it nor a folder above it is trashed or deleted. */
    private boolean live(Entry e) {
        return e.deleteStatus == 0 && (e.id == 1 || live(entries.get(e.parent)));
    }

    /** Where it lies on disk: under the box folder, or in the trash by its id. */
    private File file(Entry e) {
        return e.id == 1 ? root : e.deleteStatus == 1 ? new File(trash, String.valueOf(e.id)) : new File(file(entries.get(e.parent)), e.name);
    }

    /** dir is e or lies inside it. */
    private boolean within(Entry dir, Entry e) {
        return dir.id == e.id || dir.id != 1 && within(entries.get(dir.parent), e);
    }

    private Entry child(int dir, String name) {
        for (Entry e : entries.values()) {
            if (e.parent == dir && e.deleteStatus == 0 && e.id != 1 && e.name.equals(name)) {
                return e;
            }
        }
        return null;
    }

    /** Folders first, then files, each by name. */
    private List<Entry> children(int dir) {
        List<Entry> list = new ArrayList<>();
        for (Entry e : entries.values()) {
            if (e.parent == dir && e.deleteStatus == 0 && e.id != 1) {
                list.add(e);
            }
        }
        list.sort((a, b) -> a.folder != b.folder ? (a.folder ? -1 : 1) : a.name.compareTo(b.name));
        return list;
    }

    /** Entries changed after generation, oldest change first, at most count. */
    private List<Entry> diff(long after, int count) {
        List<Entry> list = new ArrayList<>();
        for (Entry e : entries.values()) {
            if (e.version > after && e.id != 1) {
                list.add(e);
            }
        }
        list.sort((a, b) -> Long.compare(a.version, b.version));
        return list.subList(0, Math.min(count, list.size()));
    }

    /** "a.jpg", else "a(1).jpg", "a(2).jpg", ... whichever is free in the folder. */
    private String freeName(int dir, String name) {
        int dot = name.lastIndexOf('.');
        String base = dot > 0 ? name.substring(0, dot) : name;
        String ext = dot > 0 ? name.substring(dot) : "";
        String free = name;
        for (int i = 1; child(dir, free) != null; i++) {
            free = base + "(" + i + ")" + ext;
        }
        return free;
    }

    private static boolean validName(String name) {
        return !name.trim().isEmpty() && !name.contains("/") && !name.equals(".") && !name.equals("..")
                && !name.equals(TRASH);
    }

    private interface Visit {
        void visit(Entry e);
    }

    /** Visits e and everything below it, and gives each a new version so the diff reports it. */
    private void forSubtree(Entry e, Visit visit) {
        visit.visit(e);
        bump(e);
        for (Entry x : new ArrayList<>(entries.values())) {
            if (x.parent == e.id && x.id != 1 && x.deleteStatus == 0) {
                forSubtree(x, visit);
            }
        }
    }

    private void copy(Entry from, Entry dir, String name, String client) throws IOException {
        Entry e = newEntry(dir.id, name, from.folder, client);
        e.size = from.size;
        e.modified = from.modified;
        e.taken = from.taken;
        if (from.folder) {
            file(e).mkdir();
            for (Entry x : children(from.id)) {
                copy(x, e, x.name, client);
            }
        } else {
            Files.copy(file(from).toPath(), file(e).toPath(), StandardCopyOption.COPY_ATTRIBUTES);
        }
    }

    private static void delete(File f) {
        File[] inside = f.listFiles();
        if (inside != null) {
            for (File x : inside) {
                delete(x);
            }
        }
        f.delete();
    }

    /** Takes in what was changed in the box folder by hand: new, changed and vanished files. */
    private void sync() {
        sync(entries.get(1), root);
    }

    private void sync(Entry dir, File disk) {
        Map<String, Entry> known = new HashMap<>();
        for (Entry e : children(dir.id)) {
            known.put(e.name, e);
        }
        File[] files = disk.listFiles();
        Arrays.sort(files == null ? new File[0] : files);
        for (File f : files == null ? new File[0] : files) {
            if (dir.id == 1 && f.getName().equals(TRASH)) {
                continue;
            }
            Entry e = known.remove(f.getName());
            if (e == null || e.folder != f.isDirectory()) {
                if (e != null) {
                    forSubtree(e, x -> x.deleteStatus = 2);
                }
                e = newEntry(dir.id, f.getName(), f.isDirectory(), "", f.lastModified() / 1000);
            }
            if (!e.folder && (e.size != f.length() || e.modified != f.lastModified() / 1000)) {
                e.size = f.length();
                e.modified = f.lastModified() / 1000;
                bump(e);
            }
            if (e.folder) {
                sync(e, f);
            }
        }
        for (Entry gone : known.values()) {
            forSubtree(gone, x -> x.deleteStatus = 2);
            changes.add(new Change("delete", gone.id, System.currentTimeMillis() / 1000, ""));
        }
    }

    // ---- replies ----

    private File downloadable(Entry e) {
        return e != null && !e.folder && live(e) ? file(e) : null;
    }

    /** The whole file, or the part a "Range: bytes=a-b" header asks for (206). */
    private static void sendFile(HttpExchange exchange, File file) throws IOException {
        long length = file.length();
        long start = 0;
        long end = length - 1;
        String range = exchange.getRequestHeaders().getFirst("Range");
        int status = 200;
        if (range != null && range.startsWith("bytes=") && length > 0) {
            String[] ends = range.substring(6).split("-", -1);
            start = ends[0].isEmpty() ? Math.max(0, length - Long.parseLong(ends[1])) : Long.parseLong(ends[0]);
            end = ends[0].isEmpty() || ends[1].isEmpty() ? end : Math.min(end, Long.parseLong(ends[1]));
            if (start > end) {
                exchange.getResponseHeaders().set("Content-Range", "bytes */" + length);
                exchange.sendResponseHeaders(416, -1);
                exchange.close();
                return;
            }
            status = 206;
            exchange.getResponseHeaders().set("Content-Range", "bytes " + start + "-" + end + "/" + length);
        }
        exchange.getResponseHeaders().set("Accept-Ranges", "bytes");
        exchange.getResponseHeaders().set("Content-Type", contentType(file.getName()));
        long count = end - start + 1;
        exchange.sendResponseHeaders(status, count > 0 ? count : -1);
        try (RandomAccessFile in = new RandomAccessFile(file, "r"); OutputStream out = exchange.getResponseBody()) {
            in.seek(start);
            byte[] buf = new byte[65536];
            while (count > 0) {
                int n = in.read(buf, 0, (int) Math.min(buf.length, count));
                if (n < 0) {
                    break;
                }
                out.write(buf, 0, n);
                count -= n;
            }
        } catch (IOException e) {
            // the player stopped reading
        }
    }

    private static String contentType(String name) {
        String type = URLConnection.guessContentTypeFromName(name);
        return type == null ? "application/octet-stream" : type;
    }

    /** The BindingResponse envelope: code, message, and the BoxDetailList payload (union type 1). */
    private byte[] listReply(List<Entry> list, int code, String message) {
        FlatBufferBuilder b = new FlatBufferBuilder();
        int[] items = new int[list.size()];
        for (int i = 0; i < items.length; i++) {
            Entry e = list.get(i);
            int name = b.createString(e.name);
            int localId = b.createString(e.localId);
            // BoxDetail as ProtocolCodec.parseFileList reads it into a FileBean
            b.startObject(15);
            b.addLong(0, e.id, 0);
            b.addOffset(1, name, 0);
            b.addLong(2, e.parent, 0);
            b.addLong(3, e.version, 0);
            b.addOffset(5, localId, 0);
            b.addLong(6, e.size, 0);
            b.addInt(7, e.type(), 0);
            b.addLong(8, e.addTime, 0);
            b.addLong(9, e.modified, 0);
            b.addLong(10, e.taken, 0);
            b.addBoolean(12, e.encrypted, false);
            b.addInt(13, deleteStatus(e), 0);
            b.addInt(14, e.encrypted ? 1 : 0, 0);
            items[i] = b.endObject();
        }
        b.startVector(4, items.length, 4);
        for (int i = items.length - 1; i >= 0; i--) {
            b.addOffset(items[i]);
        }
        int vector = b.endVector();
        b.startObject(1);
        b.addOffset(0, vector, 0);
        int payload = b.endObject();
        int text = b.createString(message);
        b.startObject(4);
        b.addInt(0, code, 0);
        b.addOffset(1, text, 0);
        b.addByte(2, (byte) 1, 0);
        b.addOffset(3, payload, 0);
        b.finish(b.endObject());
        return b.sizedByteArray();
    }

    /** What the app sees: an entry inside a trashed folder counts as trashed. */
    private int deleteStatus(Entry e) {
        return e.deleteStatus != 0 || live(e) ? e.deleteStatus : 1;
    }

    private JsonObject info(Entry e) {
        JsonObject o = new JsonObject();
        o.addProperty("file_id", e.id);
        o.addProperty("file_name", e.name);
        o.addProperty("path_id", e.parent);
        o.addProperty("version", e.version);
        o.addProperty("local_id", e.localId);
        o.addProperty("size", e.size);
        o.addProperty("type", e.type());
        o.addProperty("add_time", e.addTime);
        o.addProperty("modified_time", e.modified);
        o.addProperty("taken_time", e.taken);
        o.addProperty("duration", 0);
        o.addProperty("need_backup", e.encrypted);
        o.addProperty("backup_status", e.encrypted ? 1 : 0);
        o.addProperty("delete_time", e.deleteTime);
        o.addProperty("delete_status", deleteStatus(e));
        o.addProperty("device_id", e.device);
        return o;
    }

    private JsonObject extInfo(Entry e) {
        JsonObject o = new JsonObject();
        o.addProperty("longitude", Double.parseDouble(e.meta.getOrDefault("longitude", "0")));
        o.addProperty("latitude", Double.parseDouble(e.meta.getOrDefault("latitude", "0")));
        o.addProperty("recycle_path_name", e.deleteStatus == 1 ? path(entries.get(e.parent)) : "");
        o.addProperty("comment", e.comment);
        int[] size = e.type() == 2 && e.deleteStatus != 2 ? pixels(file(e)) : new int[2];
        o.addProperty("pixel_x_dimension", e.meta.getOrDefault("pixel_x_dimension", String.valueOf(size[0])));
        o.addProperty("pixel_y_dimension", e.meta.getOrDefault("pixel_y_dimension", String.valueOf(size[1])));
        for (String key : new String[]{"device_model", "aperture", "focal_length", "exposure_time",
                "exposure_bias_value", "iso", "compression_format", "bitrate", "rotation"}) {
            o.addProperty(key, e.meta.getOrDefault(key, ""));
        }
        return o;
    }

    /** Width and height from the image's header, or 0 and 0. */
    private static int[] pixels(File file) {
        try (ImageInputStream in = ImageIO.createImageInputStream(file)) {
            java.util.Iterator<ImageReader> readers = ImageIO.getImageReaders(in);
            if (readers.hasNext()) {
                ImageReader reader = readers.next();
                reader.setInput(in);
                return new int[]{reader.getWidth(0), reader.getHeight(0)};
            }
        } catch (IOException | RuntimeException e) {
            // not an image the JDK reads
        }
        return new int[2];
    }

    private static int number(Map<String, String> form, String key) {
        return Integer.parseInt(form.get(key).trim());
    }

    /** file_id_list as the app sends it: "[3, 17]". */
    private static List<Integer> ids(Map<String, String> form) {
        List<Integer> ids = new ArrayList<>();
        for (String id : form.getOrDefault("file_id_list", "").replaceAll("[\\[\\]\\s]", "").split(",")) {
            if (!id.isEmpty()) {
                ids.add(Integer.parseInt(id));
            }
        }
        return ids;
    }

    private static JsonObject counts(JsonObject reply, JsonArray succeeded, JsonArray failed) {
        JsonObject extra = new JsonObject();
        extra.add("succeed_list", succeeded);
        extra.add("failed_list", failed);
        reply.add("extra", extra);
        return ok(reply);
    }

    /** The box API's success and error fields (BoxPhotos answers with them too). */
    static JsonObject ok(JsonObject reply) {
        reply.addProperty("error_code", 0);
        reply.addProperty("error_msg", "ok");
        return reply;
    }

    static JsonObject error(JsonObject reply, int code, String message) {
        reply.addProperty("error_code", code);
        reply.addProperty("error_msg", message);
        return reply;
    }

    private static void send(HttpExchange exchange, int status, JsonObject reply) throws IOException {
        byte[] bytes = reply.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static String decode(String text) {
        try {
            return URLDecoder.decode(text, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
}
