/*
 * Keeps camera and media metadata for one stored file: location, pixel size, camera settings,
 * format, comment and a recycle path name. parseWithJson builds an instance from the file_ext_info
 * object nested in a given JSON object. It turns the two pixel dimensions into ints and keeps the
 * other camera values as text. toString writes a subset of the fields back out as a JSON string,
 * and being Serializable lets a whole instance be passed between components.
 */
package com.rallerex.storage.bean;

import android.os.Build;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class FileMeta implements Serializable {

    private double longitude;
    private double latitude;
    /**
     * regeoLocation, takeTime and duration are never read by parseWithJson, so after parsing they
     * stay null, 0 and null until a setter is called.
     */
    private String regeoLocation;
    private long takeTime;
    /**
     * The pixel dimensions are the only size values held as int; parseWithJson converts them from
     * strings.
     */
    private int pixelX;
    private int pixelY;
    private String aperture;
    private String bitrate;
    private String deviceModel;
    private String duration;
    private String exposure_bias_value;
    private String exposureTime;
    private String focalLength;
    private String iso_speed_ratings;
    private String rotation;
    private String format;
    /**
     * comment and recycle_path_name start as empty strings rather than null, so an instance made
     * with new and never parsed returns "" from their getters, while the other strings return
     * null.
     */
    private String comment = "";
    private String recycle_path_name="";//回收站名称

    /**
     * 从 file_ext_info 对象解析 fileMeta
     */
    public static FileMeta parseWithJson(JSONObject jsonObject) throws JSONException {
        // Throws JSONException if file_ext_info is absent, and each getDouble or getString below
        // also throws when its key is missing. One missing key therefore fails the whole parse,
        // and no partly filled FileMeta is returned.
        JSONObject object = jsonObject.getJSONObject("file_ext_info");
        double longitude = object.getDouble("longitude");
        double latitude = object.getDouble("latitude");
        String recycle_path_name = object.getString("recycle_path_name");
        String comment = object.getString("comment");
        String pixel_x_dimensionStr = object.getString("pixel_x_dimension");
        String pixel_y_dimensionStr = object.getString("pixel_y_dimension");
        String device_modelStr = object.getString("device_model");
        String apertureStr = object.getString("aperture");
        String focal_lengthStr = object.getString("focal_length");
        String exposure_timeStr = object.getString("exposure_time");
        String exposure_bias_valueStr = object.getString("exposure_bias_value");
        // The key read here is iso, while toString writes iso_speed_ratings.
        String iso_speed_ratingsStr = object.getString("iso");
        // The compression_format key ends up in the format field.
        String compression_formatStr = object.getString("compression_format");
        String bitrateStr = object.getString("bitrate");
        String rotationStr = object.getString("rotation");
        FileMeta fileMeta = new FileMeta();
        fileMeta.setLongitude(longitude);
        fileMeta.setLatitude(latitude);
        // Integer.parseInt throws NumberFormatException, which is unchecked and not a
        // JSONException, when the text is not a plain integer. For example "1920" gives 1920, but
        // "1920.0" or an empty string throws.
        fileMeta.setPixelX(Integer.parseInt(pixel_x_dimensionStr));
        fileMeta.setPixelY(Integer.parseInt(pixel_y_dimensionStr));
        fileMeta.setDeviceModel(device_modelStr);
        fileMeta.setAperture(apertureStr);
        fileMeta.setFocalLength(focal_lengthStr);
        fileMeta.setExposureTime(exposure_timeStr);
        fileMeta.setExposure_bias_value(exposure_bias_valueStr);
        fileMeta.setIso_speed_ratings(iso_speed_ratingsStr);
        fileMeta.setBitrate(bitrateStr);
        fileMeta.setRotation(rotationStr);
        fileMeta.setFormat(compression_formatStr);
        fileMeta.setComment(comment);
        fileMeta.setRecycle_path_name(recycle_path_name);

        return fileMeta;
    }

    public String getAperture() {
        return aperture;
    }

    public String getBitrate() {
        return bitrate;
    }

    public String getComment() {
        return comment;
    }

    public String getDeviceModel() {
        return deviceModel;
    }

    public String getDuration() {
        return duration;
    }

    public String getExposureTime() {
        return exposureTime;
    }

    public String getExposure_bias_value() {
        return exposure_bias_value;
    }

    public String getFocalLength() {
        return focalLength;
    }

    public String getFormat() {
        return format;
    }

    public String getIso_speed_ratings() {
        return iso_speed_ratings;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public int getPixelX() {
        return pixelX;
    }

    public int getPixelY() {
        return pixelY;
    }

    public String getRecycle_path_name() {
        return recycle_path_name;
    }

    public String getRegeoLocation() {
        return regeoLocation;
    }

    public String getRotation() {
        return rotation;
    }

    public long getTakeTime() {
        return takeTime;
    }

    public void setAperture(String aperture) {
        this.aperture = aperture;
    }

    public void setBitrate(String bitrate) {
        this.bitrate = bitrate;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public void setDeviceModel(String deviceModel) {
        this.deviceModel = deviceModel;
    }

    public void setDuration(String duration) {
        this.duration = duration;
    }

    public void setExposureTime(String exposureTime) {
        this.exposureTime = exposureTime;
    }

    public void setExposure_bias_value(String exposure_bias_value) {
        this.exposure_bias_value = exposure_bias_value;
    }

    public void setFocalLength(String focalLength) {
        this.focalLength = focalLength;
    }

    public void setFormat(String format) {
        this.format = format;
    }

    public void setIso_speed_ratings(String iso_speed_ratings) {
        this.iso_speed_ratings = iso_speed_ratings;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public void setPixelX(int pixelX) {
        this.pixelX = pixelX;
    }

    public void setPixelY(int pixelY) {
        this.pixelY = pixelY;
    }

    public void setRecycle_path_name(String recycle_path_name) {
        this.recycle_path_name = recycle_path_name;
    }

    public void setRegeoLocation(String regeoLocation) {
        this.regeoLocation = regeoLocation;
    }

    public void setRotation(String rotation) {
        this.rotation = rotation;
    }

    public void setTakeTime(long takeTime) {
        this.takeTime = takeTime;
    }

    @Override
    public String toString() {
        // Twelve keys are written, and comment, format, bitrate, rotation, regeoLocation and
        // recycle_path_name are left out. Keys such as pixel_x_dimenstion and iso_speed_ratings
        // differ from those parseWithJson reads, so this output cannot be fed back into it.
        JSONObject o = new JSONObject();
        try {
            // The keys are added in chain order. org.json rejects NaN or infinite doubles, so a
            // NaN latitude stops the chain after the first seven keys. taken_time uses integer
            // division: a takeTime of 1500 is written as 1.
            o.put("aperture", getAperture())
                    .put("device_model", getDeviceModel())
                    .put("duration", duration)
                    .put("exposure_bias_value", exposure_bias_value)
                    .put("exposure_time", exposureTime)
                    .put("focal_length", focalLength)
                    .put("iso_speed_ratings", iso_speed_ratings)
                    .put("latitude", latitude)
                    .put("longitude", longitude)
                    .put("pixel_x_dimenstion", pixelX)
                    .put("pixel_y_dimenstion", pixelY)
                    .put("taken_time", takeTime / 1000);

        } catch (JSONException e) {
            // On failure the stack trace is printed and the keys already added are kept, so the
            // method still returns a JSON string instead of throwing.
            ThrowableExtension.printStackTrace(e);
        }
        return o.toString();
    }
}
