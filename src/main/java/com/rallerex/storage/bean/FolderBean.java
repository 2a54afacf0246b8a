/*
 * Represents one folder record (id, name, path id, modification time and version) and maps it to
 * and from an Android database row. getContentValues turns a bean into ContentValues keyed by the
 * five column-name constants. parseCursorToBean reads the same five columns from the cursor's
 * current row into a new bean. The constants are the shared contract between writing and reading,
 * so renaming one changes both sides.
 */
package com.rallerex.storage.bean;

import android.content.ContentValues;
import android.database.Cursor;

import java.io.Serializable;

public class FolderBean implements Serializable {

    private static final long serialVersionUID = 4960734264363861193L;

    private int id;//编号
    private String name;//名字
    private long pathId;//路径
    private long modifiedTime;//修改时间
    private int version;//版本
    /**
     * These column names serve both getContentValues and parseCursorToBean; PATH_ID is the
     * lowercase pathid while the field is pathId.
     */
    public static final String ID = "id";
    public static final String NAME = "name";
    public static final String PATH_ID = "pathid";
    public static final String MODIFIED_TIME = "modifiedTime";
    public static final String VERSION = "version";

    public FolderBean(int id, String name, long pathId, long modifiedTime, int version) {
        this.id = id;
        this.name = name;
        this.pathId = pathId;
        this.modifiedTime = modifiedTime;
        this.version = version;
    }

    public static ContentValues getContentValues(FolderBean bean) {
        ContentValues values = new ContentValues();
        // The id is included, so these values carry the bean's own id into the row.
        values.put(ID, bean.id);
        values.put(NAME, bean.name);
        values.put(PATH_ID, bean.pathId);
        values.put(MODIFIED_TIME, bean.modifiedTime);
        values.put(VERSION, bean.version);
        return values;
    }

    public static long getSerialVersionUID() {
        return serialVersionUID;
    }

    /**
     * Reads from the cursor's current position, so the caller must have moved it onto a row first.
     * getColumnIndex returns -1 for a column absent from the query, so the cursor must include all
     * five columns.
     */
    public static FolderBean parseCursorToBean(Cursor cursor) {
        int id = cursor.getInt(cursor.getColumnIndex(ID));
        String name = cursor.getString(cursor.getColumnIndex(NAME));
        long pathId = cursor.getLong(cursor.getColumnIndex(PATH_ID));
        long modifiedTime = cursor.getLong(cursor.getColumnIndex(MODIFIED_TIME));
        int version = cursor.getInt(cursor.getColumnIndex(VERSION));
        return new FolderBean(id, name, pathId, modifiedTime, version);
    }

    public int getId() {
        return id;
    }

    public long getModifiedTime() {
        return modifiedTime;
    }

    public String getName() {
        return name;
    }

    public long getPathId() {
        return pathId;
    }

    public int getVersion() {
        return version;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setModifiedTime(long modifiedTime) {
        this.modifiedTime = modifiedTime;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPathId(long pathId) {
        this.pathId = pathId;
    }

    public void setVersion(int version) {
        this.version = version;
    }

    @Override
    public String toString() {
        // Fields are joined with no separator between them: id 3 and name a give
        // "id:3name:apathid:...".
        return "id:" + id + "name:" + name + "pathid:" + pathId + "modifiedTime:" + modifiedTime + "version:" + version;
    }

}
