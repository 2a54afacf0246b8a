package com.rallerex.standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The box's photo side, on the file store (BoxFiles): uploads (the app's multipart POSTs to
 * /files/upload_v2 and /photos/upload_v2) stored as its files, each phone's backup folder, and
 * albums of its files (kept in memory). Also what the photo screens ask of another host, the map
 * API's reverse geocoding (no map service here: it names the place by its coordinates).
 */
class BoxPhotos {

    private static final int PARAMETER = 1, NON_EXISTENT = 19, INVALID_PATH = 22, EXISTENT = 23;

    /** One album: its name and its files' ids in the order added. */
    private static final class Album {
        String name;
        final Set<Integer> fileIds = new LinkedHashSet<>();

        Album(String name) {
            this.name = name;
        }
    }

    private final BoxFiles files;
    private final Map<Integer, Album> albums = new LinkedHashMap<>();
    private int nextAlbumId = 1;

    BoxPhotos(BoxFiles files) {
        this.files = files;
    }

    /** The paths Box hands over once the phone is logged in to the box. */
    static boolean serves(String path) {
        return path.startsWith("/album/") || path.equals("/files/upload_v2") || path.equals("/photos/upload_v2");
    }

    /** The folder on the box where this phone's photos are backed up (/devices?uuid= names it). */
    static String backupFolder(JsonObject device) {
        return device.get("folder_name").getAsString();
    }

    /** device: the phone that sent the request, as /devices lists it. */
    JsonObject answer(String path, Map<String, String> form, JsonObject device) {
        JsonObject reply = new JsonObject();
        if (path.endsWith("/upload_v2")) {
            return upload(form, device, path.startsWith("/photos/"));
        }
        String name = form.getOrDefault("album_name", "").trim();
        Album album = form.containsKey("album_id") ? albums.get(Integer.parseInt(form.get("album_id").trim())) : null;
        if (!path.equals("/album/list") && !path.equals("/album/add") && album == null) {
            return BoxFiles.error(reply, NON_EXISTENT, "no such album");
        }
        switch (path) {
            case "/album/list":
                JsonObject list = new JsonObject();
                for (Map.Entry<Integer, Album> a : albums.entrySet()) {
                    List<Integer> ids = liveIds(a.getValue());
                    JsonObject info = new JsonObject();
                    info.addProperty("album_name", a.getValue().name);
                    info.addProperty("photo_count", String.valueOf(ids.size()));
                    info.addProperty("last_file_id", String.valueOf(ids.isEmpty() ? 0 : ids.get(ids.size() - 1)));
                    list.add(String.valueOf(a.getKey()), info);
                }
                reply.add("album_info_list", list);
                return BoxFiles.ok(reply);
            case "/album/file/list":
                JsonArray ids = new JsonArray();
                for (int id : liveIds(album)) {
                    ids.add(id);
                }
                reply.add("file_id_list", ids);
                return BoxFiles.ok(reply);
            case "/album/add":
            case "/album/rename":
                if (name.isEmpty()) {
                    return BoxFiles.error(reply, PARAMETER, "album_name needed");
                }
                for (Album other : albums.values()) {
                    if (other.name.equals(name) && other != album) {
                        return BoxFiles.error(reply, EXISTENT, "an album " + name + " exists");
                    }
                }
                if (album == null) {
                    albums.put(nextAlbumId, new Album(name));
                    reply.addProperty("album_id", String.valueOf(nextAlbumId++));
                } else {
                    album.name = name;
                }
                return BoxFiles.ok(reply);
            case "/album/remove":
                albums.values().remove(album);
                return BoxFiles.ok(reply);
            case "/album/add_photo":
            case "/album/remove_photo":
                Set<Integer> live = liveIds();
                for (String id : form.getOrDefault("file_id_list", "").replaceAll("[\\[\\]\\s]", "").split(",")) {
                    if (id.isEmpty()) {
                        continue;
                    }
                    if (path.endsWith("remove_photo")) {
                        album.fileIds.remove(Integer.parseInt(id));
                    } else if (live.contains(Integer.parseInt(id))) {
                        album.fileIds.add(Integer.parseInt(id));
                    } else {
                        return BoxFiles.error(reply, NON_EXISTENT, "no file " + id);
                    }
                }
                return BoxFiles.ok(reply);
            default:
                return BoxFiles.error(reply, PARAMETER, "unknown path " + path);
        }
    }

    private Set<Integer> liveIds() {
        Set<Integer> ids = new HashSet<>();
        for (BoxFiles.Entry e : files.live()) {
            ids.add(e.id);
        }
        return ids;
    }

    /** The album's files that are still in place: trashed or deleted ones drop out. */
    private List<Integer> liveIds(Album album) {
        List<Integer> ids = new ArrayList<>(album.fileIds);
        ids.retainAll(liveIds());
        return ids;
    }

    /**
     * Stores the uploaded file through the file store: with no path it goes into the phone's
     * backup folder, made when missing; else into the folder at path, which a backup
     * (/photos/upload_v2) also makes when missing. A name already there is refused unless
     * allow_repeat is 1, which stores the file under a free name. A refusal is an HTTP error, so
     * the app's upload task fails. The photo details the app sends (meta) become the file's
     * file_ext_info.
     */
    private JsonObject upload(Map<String, String> form, JsonObject device, boolean backup) {
        JsonObject reply = new JsonObject();
        String path = form.getOrDefault("path", "");
        String data = form.get("file");
        String name = form.getOrDefault("file_name", form.get("file_filename"));
        if (data == null || name == null || name.isEmpty() || name.contains("/")) {
            reply.addProperty("status", 400);
            return BoxFiles.error(reply, PARAMETER, "file and file_name needed");
        }
        if (path.isEmpty()) {
            path = "/" + backupFolder(device);
        } else if (files.byPath(path) == null ? !backup : !files.byPath(path).folder) {
            reply.addProperty("status", 404);
            return BoxFiles.error(reply, INVALID_PATH, "no folder " + path);
        }
        if (files.byPath(path + "/" + name) != null && !"1".equals(form.get("allow_repeat"))) {
            reply.addProperty("status", 409);
            return BoxFiles.error(reply, EXISTENT, name + " is already in " + path);
        }
        JsonObject meta = new JsonObject();
        try {
            meta = JsonParser.parseString(form.getOrDefault("meta", "{}")).getAsJsonObject();
        } catch (RuntimeException e) {
            // no details
        }
        try {
            synchronized (files) {
                BoxFiles.Entry e = files.add(path, name, data.getBytes(StandardCharsets.ISO_8859_1),
                        device.get("uuid").getAsString(), form.get("local_id"), number(form.get("modify_time")),
                        meta.has("taken_time") ? meta.get("taken_time").getAsLong() : 0);
                for (String[] key : new String[][]{{"latitude", "latitude"}, {"longitude", "longitude"},
                        {"device_model", "device_model"}, {"aperture", "aperture"}, {"focal_length", "focal_length"},
                        {"exposure_time", "exposure_time"}, {"exposure_bias_value", "exposure_bias_value"},
                        {"iso_speed_ratings", "iso"}, {"pixel_x_dimenstion", "pixel_x_dimension"},
                        {"pixel_y_dimenstion", "pixel_y_dimension"}}) {
                    if (meta.has(key[0]) && !meta.get(key[0]).getAsString().equals("0")) {
                        e.meta.put(key[1], meta.get(key[0]).getAsString());
                    }
                }
                reply.addProperty("file_id", e.id);
                reply.addProperty("path", files.path(e));
            }
        } catch (IOException e) {
            reply.addProperty("status", 500);
            return BoxFiles.error(reply, BoxFiles.FILE, "disk: " + e);
        }
        return BoxFiles.ok(reply);
    }

    private static long number(String text) {
        try {
            return Long.parseLong(text.trim());
        } catch (RuntimeException e) {
            return 0;
        }
    }

    /**
     * The fields of a multipart/form-data body. A file part's bytes are kept as ISO-8859-1 text
     * under its field name, its file name under field + "_filename"; text fields are UTF-8.
     */
    static Map<String, String> multipart(String contentType, byte[] body) {
        Map<String, String> form = new HashMap<>();
        Matcher b = Pattern.compile("boundary=\"?([^\";]+)").matcher(contentType);
        if (!b.find()) {
            return form;
        }
        String text = new String(body, StandardCharsets.ISO_8859_1);
        for (String part : text.split(Pattern.quote("--" + b.group(1)))) {
            int end = part.indexOf("\r\n\r\n");
            if (end < 0 || !part.endsWith("\r\n")) {
                continue;
            }
            String headers = utf8(part.substring(0, end));
            String value = part.substring(end + 4, part.length() - 2);
            Matcher name = Pattern.compile("name=\"([^\"]*)\"").matcher(headers);
            Matcher fileName = Pattern.compile("filename=\"([^\"]*)\"").matcher(headers);
            if (!name.find()) {
                continue;
            }
            if (fileName.find()) {
                form.put(name.group(1) + "_filename", fileName.group(1));
                form.put(name.group(1), value);
            } else {
                form.put(name.group(1), utf8(value));
            }
        }
        return form;
    }

    private static String utf8(String latin1) {
        return new String(latin1.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8);
    }

    /**
     * GET /v3/geocode/regeo?location=lng,lat (setting map_host; the stand-in serves it on the login server's port), answered in the map API's form:
     * status "1" and the address parts, which name the latitude and longitude; status "0" for
     * coordinates off the globe.
     */
    void geocode(HttpExchange exchange) throws IOException {
        String query = exchange.getRequestURI().getRawQuery();
        int at = query == null ? -1 : query.indexOf("location=");
        String value = at < 0 ? "" : URLDecoder.decode(query.substring(at + 9).split("&")[0], "UTF-8");
        byte[] bytes = geocode(value).toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static JsonObject geocode(String lngLat) {
        JsonObject reply = new JsonObject();
        String[] location = lngLat.split(",");
        double lng = location.length == 2 ? parse(location[0]) : Double.NaN;
        double lat = location.length == 2 ? parse(location[1]) : Double.NaN;
        if (!(Math.abs(lat) <= 90 && Math.abs(lng) <= 180)) {
            reply.addProperty("status", "0");
            reply.addProperty("info", "INVALID_PARAMS");
            return reply;
        }
        JsonObject street = new JsonObject();
        street.addProperty("street", "");
        street.addProperty("number", "");
        JsonObject address = new JsonObject();
        address.addProperty("country", "");
        address.addProperty("province", String.format(Locale.ROOT, "%s%.4f°", lat >= 0 ? "北纬" : "南纬", Math.abs(lat)));
        address.addProperty("city", String.format(Locale.ROOT, "%s%.4f°", lng >= 0 ? "东经" : "西经", Math.abs(lng)));
        address.addProperty("district", "");
        address.addProperty("township", "");
        address.add("streetNumber", street);
        JsonObject regeocode = new JsonObject();
        regeocode.add("addressComponent", address);
        reply.addProperty("status", "1");
        reply.addProperty("info", "OK");
        reply.add("regeocode", regeocode);
        return reply;
    }

    private static double parse(String number) {
        try {
            return Double.parseDouble(number.trim());
        } catch (NumberFormatException e) {
            return Double.NaN;
        }
    }
}
