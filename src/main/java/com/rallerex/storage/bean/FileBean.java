/*
 * Holds one file record and converts it to and from a database row. getContentValues writes every
 * field under the column-name constants, and parseCursorToBean reads the same columns back from a
 * cursor already positioned on a row. Both constructors are private and the class has no setters,
 * so beans are made only through the nested Builder and keep their fields as built. The shared
 * constants are the only place the column names are spelled, so renaming one changes the write and
 * read paths together.
 */
package com.rallerex.storage.bean;

import android.content.ContentValues;
import android.database.Cursor;

import java.io.Serializable;

public class FileBean implements Serializable {


    /**
     * Fixed, so beans serialized earlier stay readable after edits to the class, as long as the
     * field types stay compatible.
     */
    private static final long serialVersionUID = 4234964698840751395L;
    /**
     * Column names used as keys on both the write and read paths. A misspelling here affects both
     * paths the same way, so a round trip within this class still matches.
     */
    private static final String FILE_NAME = "filename";
    private static final String PATH_ID = "pathid";
    private static final String VERSION = "version";
    private static final String FILE_ID = "fileid";
    private static final String LOCAL_ID = "localid";
    private static final String SIZE = "size";
    private static final String TYPE = "type";
    private static final String ADD_TIME = "addtime";
    private static final String MODIFIED_TIME = "modifiedtime";
    private static final String TAKEN_TIME = "takentime";
    private static final String DURATION = "duration";
    private static final String NEED_BACKUP = "needbackup";
    private static final String BACKUP_STATUS = "backstatus";

    private long version;
    private String fileName;
    private long fileId;
    private long pathId;

    public long getVersion() {
        return version;
    }

    public String getFileName() {
        return fileName;
    }

    public long getFileId() {
        return fileId;
    }

    public String getLocalId() {
        return localId;
    }

    public long getSize() {
        return size;
    }

    public int getType() {
        return type;
    }

    public long getAddTime() {
        return addTime;
    }

    public long getModifiedTime() {
        return modifiedTime;
    }

    public long getTakenTime() {
        return takenTime;
    }

    public int getDuration() {
        return duration;
    }

    public boolean isNeedBackup() {
        return needBackup;
    }

    public int getBackupStatus() {
        return backupStatus;
    }

    public long getPathId() {
        return pathId;
    }

    /**
     * Declared after the getters but part of the same record. All thirteen fields have a getter
     * and a matching Builder setter.
     */
    private String localId;
    private long size;
    private int type;
    private long addTime;
    private long modifiedTime;
    private long takenTime;
    private int duration;
    private boolean needBackup;
    private int backupStatus;

    /**
     * Copies all thirteen fields into a new ContentValues keyed by the column constants, and a
     * null bean throws at the first getter. needBackup is put as a Boolean, which SQLite stores as
     * 1 or 0, so it matches the 1 == check in parseCursorToBean.
     */
    public static ContentValues getContentValues(FileBean bean){
        ContentValues cv = new ContentValues();
        cv.put(FILE_ID,bean.getFileId());
        cv.put(FILE_NAME,bean.getFileName());
        cv.put(PATH_ID,bean.getPathId());
        cv.put(VERSION,bean.getVersion());
        cv.put(LOCAL_ID,bean.getLocalId());
        cv.put(SIZE,bean.getSize());
        cv.put(TYPE,bean.getType());
        cv.put(ADD_TIME,bean.getAddTime());
        cv.put(MODIFIED_TIME,bean.getModifiedTime());
        cv.put(TAKEN_TIME,bean.getTakenTime());
        cv.put(DURATION,bean.getDuration());
        cv.put(NEED_BACKUP,bean.isNeedBackup());
        cv.put(BACKUP_STATUS,bean.getBackupStatus());
        return cv;
    }
    /**
     * The cursor must already point at a row that contains every column above. This method neither
     * moves nor closes it. A bean read back from a row written by getContentValues has the stored
     * localId.
     */
    public static FileBean parseCursorToBean(Cursor cursor){
        // Each column is found by name, so the column order in the query does not matter.
        long fileId = cursor.getLong(cursor.getColumnIndex(FILE_ID));
        String fileName = cursor.getString(cursor.getColumnIndex(FILE_NAME));
        long pathId = cursor.getLong(cursor.getColumnIndex(PATH_ID));
        long version = cursor.getLong(cursor.getColumnIndex(VERSION));
        // the local id is read and carried over into the bean
        String localId = cursor.getString(cursor.getColumnIndex(LOCAL_ID));
        long size = cursor.getLong(cursor.getColumnIndex(SIZE));
        int type = cursor.getInt(cursor.getColumnIndex(TYPE));
        long addTime = cursor.getLong(cursor.getColumnIndex(ADD_TIME));
        long modifiedTime = cursor.getLong(cursor.getColumnIndex(MODIFIED_TIME));
        long takenTime = cursor.getLong(cursor.getColumnIndex(TAKEN_TIME));
        int duration = cursor.getInt(cursor.getColumnIndex(DURATION));
        // Only the stored value 1 reads as true. 0, or any other integer, gives false.
        boolean needBackup = (1 == cursor.getInt(cursor.getColumnIndex(NEED_BACKUP)));
        int backupStatus = cursor.getInt(cursor.getColumnIndex(BACKUP_STATUS));
        // Every value read above goes to its matching setter, so writing a bean with
        // getContentValues and reading the row back reproduces all fields.
        return new FileBean.Builder()
                .setFileId(fileId)
                .setFileName(fileName)
                .setPathId(pathId)
                .setVersion(version)
                .setLocalId(localId)
                .setSize(size)
                .setType(type)
                .setAddTime(addTime)
                .setModifiedTime(modifiedTime)
                .setTakenTime(takenTime)
                .setDuration(duration)
                .setNeedBackup(needBackup)
                .setBackupStatus(backupStatus)
                .build();
    }

    private FileBean(){}

    /**
     * Copies the builder's current values. The bean keeps no link to the builder, so setter calls
     * after build() do not alter beans already built.
     */
    private FileBean(Builder builder) {
        this.fileId = builder.fileId;
        this.fileName = builder.fileName;
        this.pathId = builder.pathId;
        this.version = builder.version;
        this.localId = builder.localId;
        this.size = builder.size;
        this.type = builder.type;
        this.addTime = builder.addTime;
        this.modifiedTime = builder.modifiedTime;
        this.takenTime = builder.takenTime;
        this.duration = builder.duration;
        this.needBackup = builder.needBackup;
        this.backupStatus = builder.backupStatus;
    }

    /**
     * Builder for FileBean
     */
    public static class Builder{
        /**
         * Unset fields keep Java defaults: the numeric fields are 0, needBackup is false and the
         * strings are null, and a bean built without a setter call gets those values.
         */
        private long fileId;
        private String fileName;
        private long pathId;
        private long version;
        private String localId;
        private long size;
        private int type;
        private long addTime;
        private long modifiedTime;
        private long takenTime;
        private int duration;
        private boolean needBackup;
        private int backupStatus;

        /**
         * Each setter returns this so calls can be chained, as parseCursorToBean does.
         */
        public Builder setFileId(long fileId) {
            this.fileId = fileId;
            return this;
        }

        public Builder setFileName(String fileName) {
            this.fileName = fileName;
            return this;
        }

        public Builder setPathId(long pathId) {
            this.pathId = pathId;
            return this;
        }

        public Builder setVersion(long version) {
            this.version = version;
            return this;
        }

        public Builder setLocalId(String localId) {
            this.localId = localId;
            return this;
        }

        public Builder setSize(long size) {
            this.size = size;
            return this;
        }

        public Builder setType(int type) {
            this.type = type;
            return this;
        }

        public Builder setAddTime(long addTime) {
            this.addTime = addTime;
            return this;
        }

        public Builder setModifiedTime(long modifiedTime) {
            this.modifiedTime = modifiedTime;
            return this;
        }

        public Builder setTakenTime(long takenTime) {
            this.takenTime = takenTime;
            return this;
        }

        public Builder setDuration(int duration) {
            this.duration = duration;
            return this;
        }

        public Builder setNeedBackup(boolean needBackup) {
            this.needBackup = needBackup;
            return this;
        }

        public Builder setBackupStatus(int backupStatus) {
            this.backupStatus = backupStatus;
            return this;
        }

        /**
         * Can be called more than once; each call makes a new bean from the values set so far.
         */
        public FileBean build(){
            return new FileBean(this);
        }
    }
}
