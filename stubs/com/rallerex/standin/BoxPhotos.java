package com.rallerex.standin;

import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Locale;

/**
 * The box's photo side and what the photo screens ask of other hosts: the map API's reverse
 * geocoding (no map service here: it names the place by its coordinates).
 */
class BoxPhotos {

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
}
