/*
 * Describes one disk or partition and builds the list of them from a JSON reply. Each bean holds a
 * serial number, model, device node, size, file-system type, whether it is a partition, and a
 * selection flag. getPartitionList checks "error_code" before touching "partition_info", and it
 * marks only the first entry as selected, like the file-system list. Instances are Parcelable, and
 * the write and read paths must keep the same field order.
 */
package com.rallerex.storage.bean.cHardDiskBean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PartitionBean implements Parcelable {
    private String serial_number;
    private String model_number;
    private String dev_node;
    private String disk_size;
    private String fstype;
    private boolean is_partition;
    private boolean isFlag;

    /**
     * There are three outcomes. Unparseable JSON, or a missing or mistyped required key, returns
     * null. A non-zero error_code returns an empty list. Otherwise the list holds one bean per
     * entry. Example: error_code 0 with two entries whose is_partition values are 1 and 0 gives
     * two beans: the first is selected and is a partition, the second is neither.
     */
    public static List<PartitionBean> getPartitionList(String json) {
        List<PartitionBean> list = new ArrayList<>();
        try {
            JSONObject jsonObject = new JSONObject(json);
            int error_code = jsonObject.getInt("error_code");
            // A non-zero code is reported as an empty list rather than null. Callers therefore
            // cannot tell a device error from a device with no partitions.
            if(0 == error_code){
                JSONArray jsonArray = jsonObject.getJSONArray("partition_info");
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject partitionObject = jsonArray.getJSONObject(i);
                    String serial_number = partitionObject.getString("serial_number");
                    String model_number = partitionObject.getString("model_number");
                    String dev_node = partitionObject.getString("dev_node");
                    String disk_size = partitionObject.getString("disk_size");
                    String fstype = partitionObject.getString("fstype");
                    // Only the exact value 1 counts as a partition. A value of 0, 2 or -1 all give
                    // false.
                    boolean is_partition = partitionObject.getInt("is_partition") == 1;

                    // The first entry starts selected so a default target exists.
                    if(i == 0){
                        list.add(new PartitionBean(serial_number, model_number, dev_node, disk_size, fstype, is_partition, true));
                    }else {
                        list.add(new PartitionBean(serial_number, model_number, dev_node, disk_size, fstype, is_partition, false));
                    }
                }
            }else{
                return list;
            }
            return list;
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }


    /**
     * Stores every argument as given. The parser passes true for isFlag only for the first entry.
     */
    public PartitionBean(String serial_number, String model_number, String dev_node, String disk_size, String fstype, boolean is_partition, boolean isFlag) {
        this.serial_number = serial_number;
        this.model_number = model_number;
        this.dev_node = dev_node;
        this.disk_size = disk_size;
        this.fstype = fstype;
        this.is_partition = is_partition;
        this.isFlag = isFlag;
    }

    public String getSerial_number() {
        return serial_number;
    }

    public void setSerial_number(String serial_number) {
        this.serial_number = serial_number;
    }

    public String getModel_number() {
        return model_number;
    }

    public void setModel_number(String model_number) {
        this.model_number = model_number;
    }

    public String getDev_node() {
        return dev_node;
    }

    public void setDev_node(String dev_node) {
        this.dev_node = dev_node;
    }

    public String getDisk_size() {
        return disk_size;
    }

    public void setDisk_size(String disk_size) {
        this.disk_size = disk_size;
    }

    public String getFstype() {
        return fstype;
    }

    public void setFstype(String fstype) {
        this.fstype = fstype;
    }

    public boolean isIs_partition() {
        return is_partition;
    }

    public void setIs_partition(boolean is_partition) {
        this.is_partition = is_partition;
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
        // Order: five strings, then is_partition, then isFlag. The Parcel constructor must read
        // them the same way, or the two boolean bytes would swap.
        dest.writeString(this.serial_number);
        dest.writeString(this.model_number);
        dest.writeString(this.dev_node);
        dest.writeString(this.disk_size);
        dest.writeString(this.fstype);
        dest.writeByte(this.is_partition ? (byte) 1 : (byte) 0);
        dest.writeByte(this.isFlag ? (byte) 1 : (byte) 0);
    }

    protected PartitionBean(Parcel in) {
        this.serial_number = in.readString();
        this.model_number = in.readString();
        this.dev_node = in.readString();
        this.disk_size = in.readString();
        this.fstype = in.readString();
        // Any non-zero byte reads as true, matching the 1/0 that writeToParcel writes.
        this.is_partition = in.readByte() != 0;
        this.isFlag = in.readByte() != 0;
    }

    public static final Creator<PartitionBean> CREATOR = new Creator<PartitionBean>() {
        @Override
        public PartitionBean createFromParcel(Parcel source) {
            return new PartitionBean(source);
        }

        @Override
        public PartitionBean[] newArray(int size) {
            return new PartitionBean[size];
        }
    };
}
