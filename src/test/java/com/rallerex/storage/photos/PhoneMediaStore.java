package com.rallerex.storage.photos;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The phone's media store, which Robolectric leaves out: the photos are the image files put into
 * the phone's storage (no videos), each with its path, folder and times, as the media scanner
 * would list them. Only "_data like ?" and "_data = ?" selections are read.
 */
public class PhoneMediaStore extends ContentProvider {
    public static final List<File> PHOTOS = new ArrayList<>();
    private static final String[] COLUMNS = {MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA,
            "bucket_id", "bucket_display_name", MediaStore.Images.Media.DATE_ADDED,
            MediaStore.MediaColumns.DATE_MODIFIED, MediaStore.MediaColumns.SIZE, MediaStore.MediaColumns.DISPLAY_NAME,
            MediaStore.Video.Media.DURATION};

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
        String[] columns = projection == null ? COLUMNS : projection;
        MatrixCursor cursor = new MatrixCursor(columns);
        if (!uri.toString().contains("/images/")) {
            return cursor;
        }
        for (int i = 0; i < PHOTOS.size(); i++) {
            File f = PHOTOS.get(i);
            String path = f.getAbsolutePath();
            boolean like = selection != null && selection.contains("like");
            if (args != null && !(like ? path.startsWith(args[0].replace("%", "")) : path.equals(args[0]))) {
                continue;
            }
            Object[] row = new Object[columns.length];
            for (int c = 0; c < columns.length; c++) {
                switch (columns[c]) {
                    case MediaStore.Images.Media._ID: row[c] = i + 1; break;
                    case MediaStore.Images.Media.DATA: row[c] = path; break;
                    case "bucket_id": row[c] = String.valueOf(f.getParent().hashCode()); break;
                    case "bucket_display_name": row[c] = f.getParentFile().getName(); break;
                    case MediaStore.MediaColumns.DATE_ADDED:
                    case MediaStore.MediaColumns.DATE_MODIFIED: row[c] = f.lastModified() / 1000; break;
                    case MediaStore.MediaColumns.SIZE: row[c] = f.length(); break;
                    case MediaStore.MediaColumns.DISPLAY_NAME: row[c] = f.getName(); break;
                    default: row[c] = null;
                }
            }
            cursor.addRow(row);
        }
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
