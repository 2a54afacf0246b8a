/*
 * Represents one selectable file-system choice and builds the list of choices from a JSON reply.
 * getFileSystemList reads the "fs_list" array of plain strings, pairs each name with its
 * upper-case form and marks only the first entry as selected. Later selection changes go through
 * setFlag. Beans travel as Parcels, with writeToParcel and the Parcel constructor keeping the same
 * field order.
 */
package com.rallerex.storage.bean.cHardDiskBean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FileSystemBean implements Parcelable {
    private String name;
    /**
     * Set by the parser from name.toUpperCase(), which uses the default locale; for example,
     * "ext4" gives "EXT4".
     */
    private String upperName;
    private String explain;
    private boolean isFlag;//   false表示不选中。 true表示选中

    /**
     * Example: {"fs_list":["ext4","ntfs"]} yields ext4/EXT4 selected and ntfs/NTFS unselected. An
     * empty array gives an empty list with nothing selected, and any JSON error returns null.
     */
    public static List<FileSystemBean> getFileSystemList(String json){
        List<FileSystemBean> list = new ArrayList<>();
        try {
            JSONObject jsonObject = new JSONObject(json);
            JSONArray jsonArray = jsonObject.getJSONArray("fs_list");
            for (int i = 0; i < jsonArray.length(); i++) {
                String fileSystemName = jsonArray.getString(i);
                // The first entry starts selected so the list has a default choice.
                if(i == 0){
                    list.add(new FileSystemBean(fileSystemName, fileSystemName.toUpperCase(), true));
                }else {
                    list.add(new FileSystemBean(fileSystemName, fileSystemName.toUpperCase(), false));
                }
            }
            return list;
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    public FileSystemBean(String name, String upperName, String explain, boolean isFlag) {
        this.name = name;
        this.upperName = upperName;
        this.explain = explain;
        this.isFlag = isFlag;
    }

    /**
     * Leaves explain null. Parsed beans are built this way, so their explain is null until
     * setExplain is called; writeString and readString carry that null through a Parcel.
     */
    public FileSystemBean(String name, String upperName, boolean isFlag) {
        this.name = name;
        this.upperName = upperName;
        this.isFlag = isFlag;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getUpperName() {
        return upperName;
    }

    public void setUpperName(String upperName) {
        this.upperName = upperName;
    }

    public String getExplain() {
        return explain;
    }

    public void setExplain(String explain) {
        this.explain = explain;
    }

    public boolean isFlag() {
        return isFlag;
    }

    public void setFlag(boolean flag) {
        isFlag = flag;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.name);
        dest.writeString(this.upperName);
        dest.writeString(this.explain);
        // The boolean is stored as one byte, 1 for true. The Parcel constructor treats any
        // non-zero byte as true.
        dest.writeByte(this.isFlag ? (byte) 1 : (byte) 0);
    }

    protected FileSystemBean(Parcel in) {
        this.name = in.readString();
        this.upperName = in.readString();
        this.explain = in.readString();
        this.isFlag = in.readByte() != 0;
    }

    public static final Creator<FileSystemBean> CREATOR = new Creator<FileSystemBean>() {
        @Override
        public FileSystemBean createFromParcel(Parcel source) {
            return new FileSystemBean(source);
        }

        @Override
        public FileSystemBean[] newArray(int size) {
            return new FileSystemBean[size];
        }
    };
}
