/*
 * Describes disk entries parsed from a JSON response: serial number, model, device node, a
 * partition marker and an optional size string, carried between Android components as a
 * Parcelable. Two static parsers turn a response into a list of these beans. They differ only in
 * where the disk array sits, and both reorder the list so entries with a larger is_partition come
 * first. The flag field is never read from JSON; only setFlag or a parcel changes it.
 */
package com.rallerex.storage.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HardDiskBean implements Parcelable {

    /**
     * Absent from both JSON formats; in a parcel it travels as one byte, 1 for true and 0 for
     * false.
     */
    private boolean isFlag;
    /**
     * 硬件序列号
     */
    private String serial_number;
    /**
     * 磁盘型号
     */
    private String model_number;
    /**
     * 磁盘节点
     */
    private String dev_node;
    /**
     * 是否为分区
     */
    private int is_partition;
    /**
     * 磁盘大小
     */
    private String disk_size;

    /**
     * Reads fields in exactly the order writeToParcel writes them: serial, model, node, partition
     * int, flag byte, size. Changing one side without the other shifts every later field.
     */
    protected HardDiskBean(Parcel in) {
        serial_number = in.readString();
        model_number = in.readString();
        dev_node = in.readString();
        is_partition = in.readInt();
        isFlag = in.readByte() != 0;
        disk_size = in.readString();
    }

    /**
     * Lets Android rebuild single beans and bean arrays from a parcel through the parcel
     * constructor.
     */
    public static final Creator<HardDiskBean> CREATOR = new Creator<HardDiskBean>() {
        @Override
        public HardDiskBean createFromParcel(Parcel in) {
            return new HardDiskBean(in);
        }

        @Override
        public HardDiskBean[] newArray(int size) {
            return new HardDiskBean[size];
        }
    };

    /**
     * Sets only serial and model; node and size stay null and is_partition stays 0.
     */
    public HardDiskBean(String serial_number, String model_number) {
        this.serial_number = serial_number;
        this.model_number = model_number;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(serial_number);
        dest.writeString(model_number);
        dest.writeString(dev_node);
        dest.writeInt(is_partition);
        dest.writeByte((byte) (isFlag ? 1 : 0));
        dest.writeString(disk_size);
    }

    public HardDiskBean() {

    }

    public String getDev_node() {
        return dev_node;
    }

    public String getDisk_size() {
        return disk_size;
    }

    public int getIs_partition() {
        return is_partition;
    }

    public String getModel_number() {
        return model_number;
    }

    /**
     * True only when is_partition is exactly 1; 0, 2 or any other value gives false.
     */
    public boolean getPartition() {
        return is_partition == 1;
    }

    public String getSerial_number() {
        return serial_number;
    }

    public boolean isFlag() {
        return isFlag;
    }

    public void setDev_node(String dev_node) {
        this.dev_node = dev_node;
    }

    public void setDisk_size(String disk_size) {
        this.disk_size = disk_size;
    }

    public void setFlag(boolean flag) {
        isFlag = flag;
    }

    public void setIs_partition(int is_partition) {
        this.is_partition = is_partition;
    }

    public void setModel_number(String model_number) {
        this.model_number = model_number;
    }

    public void setSerial_number(String serial_number) {
        this.serial_number = serial_number;
    }

    /**
     * Expects a top-level error_code and, when it is 0, a "disk_info" array whose items each need
     * serial_number, model_number, dev_node and is_partition. A non-zero error_code yields an
     * empty list. A JSONException, even on the third item, returns the beans already added,
     * unsorted, because the early return skips sortPartitionsFirst.
     */
    public static List<HardDiskBean> getHardDiskList(String response) {
        List<HardDiskBean> hardDiskBeanList = new ArrayList<>();
        try {
            JSONObject jsonObject = new JSONObject(response);
            int error = jsonObject.getInt("error_code");
            if (error == 0) {
                JSONArray jsonArray = jsonObject.getJSONArray("disk_info");
                for (int i = 0; i < jsonArray.length(); i++) {
                    HardDiskBean bean = new HardDiskBean();
                    JSONObject jsonObject1 = jsonArray.getJSONObject(i);
                    String serial_number = jsonObject1.getString("serial_number");
                    String model_number = jsonObject1.getString("model_number");
                    String dev_node = jsonObject1.getString("dev_node");
                    int is_partition = jsonObject1.getInt("is_partition");
                    // disk_size is the only optional key, so a missing size leaves the field null
                    // instead of ending the parse.
                    if (jsonObject1.has("disk_size")) {
                        String diskSize = jsonObject1.getString("disk_size");
                        bean.setDisk_size(diskSize);
                    }
                    bean.setSerial_number(serial_number);
                    bean.setModel_number(model_number);
                    bean.setDev_node(dev_node);
                    bean.setIs_partition(is_partition);
                    hardDiskBeanList.add(bean);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            return hardDiskBeanList;
        }
        sortPartitionsFirst(hardDiskBeanList);
        return hardDiskBeanList;
    }

    /**
     * 解析 disk_info.disk_infos 格式的磁盘列表
     */
    public static List<HardDiskBean> getHardDiskList_v2(String response) {
        // Item keys, the error_code check and the failure handling match getHardDiskList. If
        // disk_info arrives as an array rather than an object, getJSONObject throws and the list
        // comes back empty.
        List<HardDiskBean> hardDiskBeanList = new ArrayList<>();
        try {
            JSONObject jsonObject = new JSONObject(response);
            int error = jsonObject.getInt("error_code");
            if (error == 0) {
                JSONObject diskObject = jsonObject.getJSONObject("disk_info");
                JSONArray jsonArray = diskObject.getJSONArray("disk_infos");
                for (int i = 0; i < jsonArray.length(); i++) {
                    HardDiskBean bean = new HardDiskBean();
                    JSONObject jsonObject1 = jsonArray.getJSONObject(i);
                    String serial_number = jsonObject1.getString("serial_number");
                    String model_number = jsonObject1.getString("model_number");
                    String dev_node = jsonObject1.getString("dev_node");
                    int is_partition = jsonObject1.getInt("is_partition");
                    if (jsonObject1.has("disk_size")) {
                        String diskSize = jsonObject1.getString("disk_size");
                        bean.setDisk_size(diskSize);
                    }
                    bean.setSerial_number(serial_number);
                    bean.setModel_number(model_number);
                    bean.setDev_node(dev_node);
                    bean.setIs_partition(is_partition);
                    hardDiskBeanList.add(bean);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            return hardDiskBeanList;
        }
        sortPartitionsFirst(hardDiskBeanList);
        return hardDiskBeanList;
    }

    /**
     * 按 is_partition 降序排列
     */
    private static void sortPartitionsFirst(List<HardDiskBean> hardDiskList) {
        // Collections.sort is stable, so entries with equal is_partition keep their JSON order:
        // values 0, 1, 0 become 1, 0, 0, with the two zeros in their original order.
        Collections.sort(hardDiskList, new Comparator<HardDiskBean>() {
            @Override
            public int compare(HardDiskBean lhs, HardDiskBean rhs) {
                return rhs.getIs_partition() - lhs.getIs_partition();
            }
        });

    }
}
