/*
 * Turns a local file into an UploadModel carrying its identity, size, times and target remote
 * path, plus a FileMeta with media details. Type code 2 is read as an image through EXIF tags and
 * type code 3 as a video through MediaMetadataRetriever; other types get no FileMeta. One builder
 * starts from a FileBean that already holds its ids, the other from a bare File and looks ids up
 * itself; both share parseGpsCoordinate for EXIF coordinates. toDisplayItem then reduces an
 * UploadModel to the fields a list row needs.
 */
package com.rallerex.storage.util;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.media.ExifInterface;
import android.media.MediaMetadataRetriever;
import android.text.TextUtils;
import android.util.Log;

import com.rallerex.storage.bean.FileMeta;
import com.rallerex.storage.bean.UploadModel;
import com.rallerex.storage.media.query.MediaQueryHelper;
import com.rallerex.storage.fragment.filelist.model.FileBean;
import com.rallerex.storage.fragment.showDynamicFragment.model.bean.DynamicFileBean;

import java.io.File;
import java.io.IOException;

/*
 三种文件类型：图片，视频，其他
 */
public class FileMetaUtil {

    /**
     * Converts an EXIF string of three rationals (degrees, minutes, seconds) into signed decimal
     * degrees, negating for S or W. Example: "40/1,26/1,4632/100" with ref "W" gives 40 + 26/60 +
     * 46.32/3600 ≈ 40.4462, returned as -40.4462. Null or empty input returns 0, which callers
     * read as no position; a missing part or a non-numeric value throws a runtime exception
     * instead.
     */
    private static float parseGpsCoordinate(String coords, String ref) {
        if (coords == null || ref == null || coords.equals("") || ref.equals("")) {
            return 0;
        }
        String[] coordArr = coords.split(",");
        String[] degreeArr = coordArr[0].split("/");
        double degreeFloat = (Double.parseDouble(degreeArr[0].trim()) / Double.parseDouble(degreeArr[1].trim()));
        String[] minuteArr = coordArr[1].split("/");
        double minuteFloat = Double.parseDouble(minuteArr[0].trim()) / Double.parseDouble(minuteArr[1].trim());
        String[] secondArr = coordArr[2].split("/");
        double secondFloat = Double.parseDouble(secondArr[0].trim()) / Double.parseDouble(secondArr[1].trim());
        double coordinate = degreeFloat + minuteFloat / 60 + secondFloat / 3600;
        if (ref.equals("S") || ref.equals("W")) {
            coordinate = -coordinate;
        }
        return (float) coordinate;
    }

    /**
     * Copies the FileBean's path, local id, type, device name, size and modified time into a new
     * UploadModel, then attaches metadata by type. The bean's device name becomes the model's
     * device id, and isAllowRepeat is stored as 1 or 0.
     */
    public static UploadModel buildUploadModel(FileBean fileBean, String parentRemotePath, Context context, boolean isAllowRepeat) {
        String path = fileBean.getPath();
        String localId = fileBean.getLocalId();
        int fileType = fileBean.getFileType();
        String deviceId = fileBean.getDeviceName();
        String name = FileUtil.getFileName(path);

        UploadModel uploadModel = new UploadModel();
        uploadModel.setAllowRepeat(isAllowRepeat ? 1 : 0);
        uploadModel.setFileSize(fileBean.getFileSize());
        uploadModel.setDeviceId(deviceId);
        uploadModel.setLocalId(localId);
        uploadModel.setPath(path);
        uploadModel.setRemotePath(parentRemotePath);
        uploadModel.setFileType(fileType);
        uploadModel.setName(name);
        uploadModel.setModifyTime(fileBean.getModifiedTime());

        FileMeta fileMeta = new FileMeta();

        switch (uploadModel.getFileType()) {
            case 2:
                // Only IOException is caught here, so a GPS string that fails to parse throws out
                // of this method; the finally block still runs first.
                try {
                    ExifInterface exif = new ExifInterface(path);
                    String rotation = exif.getAttribute(ExifInterface.TAG_ORIENTATION);
                    String deviceModel = exif.getAttribute(ExifInterface.TAG_MODEL);
                    int pixelY = exif.getAttributeInt(ExifInterface.TAG_IMAGE_LENGTH, 0);
                    int pixelX = exif.getAttributeInt(ExifInterface.TAG_IMAGE_WIDTH, 0);
                    String exposure_time_value = exif.getAttribute(ExifInterface.TAG_EXPOSURE_TIME);
                    String aperture = exif.getAttribute(ExifInterface.TAG_F_NUMBER);
                    String iso_speed_ratings = exif.getAttribute(ExifInterface.TAG_ISO_SPEED_RATINGS);
                    String focal_length = exif.getAttribute(ExifInterface.TAG_FOCAL_LENGTH);
                    String exposure_bias_value = exif.getAttribute(ExifInterface.TAG_EXPOSURE_BIAS_VALUE);

                    String takeTime = exif.getAttribute(ExifInterface.TAG_DATETIME);
                    String longitudeStr = exif.getAttribute(ExifInterface.TAG_GPS_LONGITUDE);
                    String longitudeRef = exif.getAttribute(ExifInterface.TAG_GPS_LONGITUDE_REF);
                    String latitudeStr = exif.getAttribute(ExifInterface.TAG_GPS_LATITUDE);
                    String latitudeRef = exif.getAttribute(ExifInterface.TAG_GPS_LATITUDE_REF);
                    // Format is the text after the last dot; a name with no dot yields the whole
                    // name, since lastIndexOf returns -1 and substring starts at 0.
                    fileMeta.setFormat(name.substring(name.lastIndexOf(".") + 1));
                    fileMeta.setRotation(rotation);
                    fileMeta.setAperture(aperture);
                    fileMeta.setDeviceModel(deviceModel);
                    fileMeta.setExposure_bias_value(exposure_bias_value);
                    fileMeta.setExposureTime(exposure_time_value);
                    fileMeta.setFocalLength(focal_length);
                    fileMeta.setIso_speed_ratings(iso_speed_ratings);


                    float longitude = parseGpsCoordinate(longitudeStr, longitudeRef);
                    float latitude = parseGpsCoordinate(latitudeStr, latitudeRef);
                    // Both parsed values must be non-zero to be used; otherwise
                    // ExifInterface.getLatLong is tried, and if it finds no position the array
                    // keeps its initial 0,0. A point exactly on the equator or prime meridian also
                    // takes this fallback.
                    if (longitude != 0 && latitude != 0) {
                        fileMeta.setLatitude(latitude);
                        fileMeta.setLongitude(longitude);
                    } else {
                        float[] latLong = new float[2];
                        exif.getLatLong(latLong);
                        // getLatLong fills index 0 with latitude and index 1 with longitude.
                        fileMeta.setLongitude(latLong[1]);
                        fileMeta.setLatitude(latLong[0]);
                    }
                    fileMeta.setPixelX(pixelX);
                    fileMeta.setPixelY(pixelY);
                    // Without an EXIF date the bean's modified time is multiplied by 1000,
                    // treating it as seconds and producing milliseconds; e.g. 90 becomes 90000.
                    if (takeTime == null) {
                        fileMeta.setTakeTime(fileBean.getModifiedTime() * 1000L);
                    } else {
                        fileMeta.setTakeTime(DateTimeUtils.parseDateTime(takeTime));
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                } finally {
                    // Runs even after an IOException: if EXIF gave no width or height, only the
                    // image header is decoded, without allocating pixels, and both dimensions are
                    // overwritten from it, with -1 when the file cannot be decoded.
                    if (fileMeta.getPixelX() == 0 || fileMeta.getPixelY() == 0) {
                        BitmapFactory.Options options = new BitmapFactory.Options();
                        options.inJustDecodeBounds = true;
                        BitmapFactory.decodeFile(path, options);
                        fileMeta.setPixelY(options.outHeight);
                        fileMeta.setPixelX(options.outWidth);
                    }
                }
                uploadModel.setData(fileMeta);
                break;
            case 3:
                // Any exception, such as a missing duration or dimension making the integer parses
                // throw, is caught; fields set before the failure stay in the FileMeta, which the
                // finally block attaches in every case.
                MediaMetadataRetriever retriever = new MediaMetadataRetriever();
                try {
                    retriever.setDataSource(path);
                    String rotationStr = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION);
                    String bitrateStr = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_BITRATE);
                    String durationStr = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
                    String heightStr = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
                    String widthStr = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
                    fileMeta.setRotation(rotationStr);
                    fileMeta.setFormat(name.substring(name.lastIndexOf(".") + 1));
                    fileMeta.setBitrate(bitrateStr);
                    // Duration arrives in milliseconds and is stored as whole seconds: "125432"
                    // becomes "125".
                    fileMeta.setDuration(String.valueOf(Integer.parseInt(durationStr) / 1000));
                    fileMeta.setPixelY(Integer.valueOf(heightStr));
                    fileMeta.setPixelX(Integer.valueOf(widthStr));
                    long takeTime = DateTimeUtils.parseUtcTime(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DATE));
                    // parseUtcTime returning 0 is taken as no usable date, so the file's
                    // last-modified time in milliseconds is used instead.
                    fileMeta.setTakeTime(takeTime == 0 ? new File(path).lastModified() : takeTime);
                    Log.d("", "createUploadModel: ");
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    uploadModel.setData(fileMeta);
                    try {
                        // release has its own try, so an exception from it is only printed and the
                        // method still returns the model.
                        retriever.release();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                break;
            default:
                break;
        }
        return uploadModel;
    }


    /**
     * Builds the same kind of UploadModel from a File without a FileBean: the type comes from the
     * file name, the local id from the media store for images and videos, and the device id from
     * AppPrefs.
     */
    public static UploadModel buildUploadModelFromFile(File file, String parentRemotePath, Context context, boolean isAllowRepeat) {
        String filePath = file.getAbsolutePath();
        String localId;
        int fileType = FileUtil.getFileType(file.getName());
        // Images and videos take their local id from MediaQueryHelper; any other type gets the
        // device id followed by the file name, so same-named files in different folders get the
        // same id.
        switch (fileType) {
            case 2:
                localId = MediaQueryHelper.getInstance().getImageLocalId(filePath, context);
                break;
            case 3:
                localId = MediaQueryHelper.getInstance().getVideoLocalId(filePath, context);
                break;
            default:
                localId = DeviceIdProvider.getDeviceId(context) + FileUtil.getFileName(filePath);
        }

        fileType = FileUtil.getFileType(file.getName());
        String deviceId = AppPrefs.getDeviceId(context);
        // modifyTime keeps milliseconds as a string, while the model's own modifyTime below is
        // whole seconds; e.g. 90500 ms gives "90500" here and 90 on the model.
        String modifyTime = String.valueOf(file.lastModified());
        String name = FileUtil.getFileName(filePath);

        UploadModel uploadModel = new UploadModel();
        uploadModel.setDeviceId(deviceId);
        uploadModel.setLocalId(localId);
        uploadModel.setPath(filePath);
        uploadModel.setRemotePath(parentRemotePath);
        uploadModel.setFileType(fileType);
        uploadModel.setName(name);
        uploadModel.setAllowRepeat(isAllowRepeat ? 1 : 0);
        uploadModel.setModifyTime(file.lastModified() / 1000L);
        uploadModel.setFileSize(file.length());

        FileMeta fileMeta = new FileMeta();

        // Unlike the FileBean variant, this branch has no bitmap-decode fallback, so missing EXIF
        // dimensions stay 0, and its fallback take time is already in milliseconds.
        switch (uploadModel.getFileType()) {
            case 2:
                try {
                    ExifInterface exif = new ExifInterface(filePath);
                    String rotation = exif.getAttribute(ExifInterface.TAG_ORIENTATION);
                    String deviceModel = exif.getAttribute(ExifInterface.TAG_MODEL);
                    int pixelY = exif.getAttributeInt(ExifInterface.TAG_IMAGE_LENGTH, 0);
                    int pixelX = exif.getAttributeInt(ExifInterface.TAG_IMAGE_WIDTH, 0);
                    String exposure_time_value = exif.getAttribute(ExifInterface.TAG_EXPOSURE_TIME);
                    String aperture = exif.getAttribute(ExifInterface.TAG_F_NUMBER);
                    String iso_speed_ratings = exif.getAttribute(ExifInterface.TAG_ISO_SPEED_RATINGS);
                    String focal_length = exif.getAttribute(ExifInterface.TAG_FOCAL_LENGTH);
                    String exposure_bias_value = exif.getAttribute(ExifInterface.TAG_EXPOSURE_BIAS_VALUE);
                    String takeTime = exif.getAttribute(ExifInterface.TAG_DATETIME);
                    String format = name.substring(name.lastIndexOf(".") + 1);
                    String longitudeStr = exif.getAttribute(ExifInterface.TAG_GPS_LONGITUDE);
                    String longitudeRef = exif.getAttribute(ExifInterface.TAG_GPS_LONGITUDE_REF);
                    String latitudeStr = exif.getAttribute(ExifInterface.TAG_GPS_LATITUDE);
                    String latitudeRef = exif.getAttribute(ExifInterface.TAG_GPS_LATITUDE_REF);

                    fileMeta.setFormat(format);
                    fileMeta.setRotation(rotation);
                    fileMeta.setAperture(aperture);
                    fileMeta.setDeviceModel(deviceModel);
                    fileMeta.setExposure_bias_value(exposure_bias_value);
                    fileMeta.setExposureTime(exposure_time_value);
                    fileMeta.setFocalLength(focal_length);
                    fileMeta.setIso_speed_ratings(iso_speed_ratings);
                    float longitude = parseGpsCoordinate(longitudeStr, longitudeRef);
                    float latitude = parseGpsCoordinate(latitudeStr, latitudeRef);
                    if (longitude != 0 && latitude != 0) {
                        fileMeta.setLatitude(latitude);
                        fileMeta.setLongitude(longitude);
                    } else {
                        float[] latLong = new float[2];
                        exif.getLatLong(latLong);
                        fileMeta.setLongitude(latLong[1]);
                        fileMeta.setLatitude(latLong[0]);
                    }

                    fileMeta.setPixelX(pixelX);
                    fileMeta.setPixelY(pixelY);
                    if (takeTime == null) {
                        fileMeta.setTakeTime(Long.valueOf(modifyTime));
                    } else {
                        fileMeta.setTakeTime(DateTimeUtils.parseDateTime(takeTime));
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                } finally {
                    // Attaches the FileMeta even after an IOException, with whatever fields were
                    // set before the failure.
                    uploadModel.setData(fileMeta);
                }
                break;
            case 3:
                MediaMetadataRetriever retriever = new MediaMetadataRetriever();
                // Here the FileMeta is attached only at the end of the try; any exception, such as
                // a missing duration failing Integer.parseInt, is swallowed and leaves the model
                // without metadata.
                try {
                    retriever.setDataSource(filePath);
                    String rotationStr = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION);
                    String bitrateStr = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_BITRATE);
                    String durationStr = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
                    String heightStr = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
                    String widthStr = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
                    fileMeta.setRotation(rotationStr);
                    fileMeta.setFormat(name.substring(name.lastIndexOf(".") + 1));
                    fileMeta.setBitrate(bitrateStr);
                    fileMeta.setDuration(String.valueOf(Integer.parseInt(durationStr) / 1000));
                    // Empty or absent dimensions are skipped rather than parsed, so they stay
                    // unset.
                    if (!TextUtils.isEmpty(heightStr)) {
                        fileMeta.setPixelY(Integer.valueOf(heightStr));
                    }

                    if (!TextUtils.isEmpty(widthStr)) {
                        fileMeta.setPixelX(Integer.valueOf(widthStr));
                    }
                    long takeTime = DateTimeUtils.parseUtcTime(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DATE));
                    fileMeta.setTakeTime(takeTime == 0 ? new File(filePath).lastModified() : takeTime);
                    uploadModel.setData(fileMeta);
                } catch (Exception ignored) {

                } finally {
                    try {
                        retriever.release();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                break;
            default:
                break;
        }
        return uploadModel;
    }

    /**
     * Copies local id, name, size and modified time into a display bean; a null model yields an
     * empty DynamicFileBean rather than null.
     */
    public static DynamicFileBean toDisplayItem(UploadModel uploadModel) {
        DynamicFileBean displayItem = new DynamicFileBean();
        if (uploadModel != null) {
            displayItem.setLocalId(uploadModel.getLocalId());
            displayItem.setFileName(uploadModel.getName());
            displayItem.setFileSize(uploadModel.getFileSize());
            displayItem.setModifiedTime(uploadModel.getModifyTime());
        }
        return displayItem;
    }
}
