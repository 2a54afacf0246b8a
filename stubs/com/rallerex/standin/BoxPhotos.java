package com.rallerex.standin;

import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The box's photo side: uploads (the app's multipart POSTs to /files/upload_v2 and
 * /photos/upload_v2), each phone's backup folder, albums; and what the photo screens ask of
 * another host, the map API's reverse geocoding (no map service here: it names the place by its
 * coordinates).
 */
class BoxPhotos {

    private static final int PARAMETER = 1, INVALID_PATH = 22, EXISTENT = 23;

    private final StandIn standIn;

    BoxPhotos(StandIn standIn) {
        this.standIn = standIn;
    }

    /** The paths Box hands over once the phone is logged in to the box. */
    static boolean serves(String path) {
        return path.startsWith("/album/") || path.equals("/files/upload_v2") || path.equals("/photos/upload_v2");
    }

    /** device: the phone that sent the request, as /devices lists it. */
    JsonObject answer(String path, Map<String, String> form, JsonObject device) {
        if (path.endsWith("/upload_v2")) {
            return upload(form, device, path.startsWith("/photos/"));
        }
        return error(new JsonObject(), PARAMETER, "unknown path " + path);
    }

    /** The folder on the box where this phone's photos are backed up. */
    static String backupFolder(JsonObject device) {
        return device.get("folder_name").getAsString();
    }

    /**
     * Stores the uploaded file: a backup (/photos/upload_v2, or no path) goes into the phone's
     * backup folder, made when missing; else into the folder at path. A name already there is
     * refused unless allow_repeat is 1, which stores the file under a free name. A refusal is
     * an HTTP error, so the app's upload task fails.
     */
    private JsonObject upload(Map<String, String> form, JsonObject device, boolean backup) {
        JsonObject reply = new JsonObject();
        String path = form.getOrDefault("path", "");
        String data = form.get("file");
        String name = form.getOrDefault("file_name", form.get("file_filename"));
        if (data == null || name == null || name.isEmpty() || name.contains("/")) {
            reply.addProperty("status", 400);
            return error(reply, PARAMETER, "file and file_name needed");
        }
        if (backup || path.isEmpty()) {
            path = "/" + backupFolder(device);
            new File(standIn.folder, path).mkdirs();
        }
        File folder = new File(standIn.folder, path);
        if (!folder.isDirectory() || path.contains("..")) {
            reply.addProperty("status", 404);
            return error(reply, INVALID_PATH, "no folder " + path);
        }
        File target = new File(folder, name);
        if (target.exists() && !"1".equals(form.get("allow_repeat"))) {
            reply.addProperty("status", 409);
            return error(reply, EXISTENT, name + " is already in " + path);
        }
        int dot = name.lastIndexOf('.') > 0 ? name.lastIndexOf('.') : name.length();
        for (int n = 1; target.exists(); n++) {
            target = new File(folder, name.substring(0, dot) + "(" + n + ")" + name.substring(dot));
        }
        try {
            Files.write(target.toPath(), data.getBytes(StandardCharsets.ISO_8859_1));
        } catch (IOException e) {
            reply.addProperty("status", 500);
            return error(reply, 21, e.toString());
        }
        reply.addProperty("path", (path.endsWith("/") ? path : path + "/") + target.getName());
        return ok(reply);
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
     * GET /v3/geocode/regeo?location=lng,lat (setting geocode_host), answered in the map API's form:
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

    private static JsonObject ok(JsonObject reply) {
        reply.addProperty("error_code", 0);
        reply.addProperty("error_msg", "ok");
        return reply;
    }

    private static JsonObject error(JsonObject reply, int code, String message) {
        reply.addProperty("error_code", code);
        reply.addProperty("error_msg", message);
        return reply;
    }
}
