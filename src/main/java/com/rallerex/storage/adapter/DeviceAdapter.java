/*
 * Binds DeviceInfo entries to device rows. Each row shows an icon picked from the numeric type, a
 * connection icon that reflects the device state, and a status line built from whether the row is
 * this phone plus any sync or backup progress. The status line is hidden when nothing was appended
 * to it.
 */
package com.rallerex.storage.adapter;

import android.support.annotation.Nullable;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.rallerex.storage.R;
import com.rallerex.storage.bean.DeviceInfo;
import com.rallerex.storage.util.DeviceIdProvider;

import java.util.List;

public class DeviceAdapter extends BaseQuickAdapter<DeviceInfo, BaseViewHolder> {
    public DeviceAdapter(@Nullable List<DeviceInfo> data) {
        super(R.layout.item_me_device_manage, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, DeviceInfo info) {
        helper.setText(R.id.tv_device_name, info.getName());
        // Types 0 to 3 get their own icons, and any other type keeps the USB icon.
        int iconResId = R.drawable.device_usb;
        switch (info.getType()) {
            case 0:
                iconResId = R.drawable.device_iphone;
                break;
            case 1:
                iconResId = R.drawable.device_ipad;
                break;
            case 2:
                iconResId = R.drawable.device_tablet;
                break;
            case 3:
                iconResId = R.drawable.device_android;
                break;
        }
        helper.setImageResource(R.id.iv_device, iconResId);
        // setGone with true makes the view visible, so the indicator shows for every state except
        // NONE.
        helper.setGone(R.id.iv_connected, info.getState() != DeviceInfo.State.NONE);

        boolean isSync = info.getState() == DeviceInfo.State.SYNCING ||
                info.getState() == DeviceInfo.State.BACKUP;

        helper.setImageResource(R.id.iv_connected, isSync ? R.drawable.sync_indicator : R.drawable.status_usb);
        StringBuilder sb = new StringBuilder();
        String currentDeviceId = DeviceIdProvider.getDeviceId(mContext);
        // Marks the row whose uuid equals this phone's id from DeviceIdProvider; a null uuid
        // simply fails the equals.
        if (currentDeviceId.equals(info.getUuid())) {
            sb.append(mContext.getString(R.string.device_self));
        }

        // SYNCING formats the file count into its string and BACKUP formats the progress value;
        // other states add no text.
        if(info.getState() == DeviceInfo.State.SYNCING) {
            String backupImgage = mContext.getString(R.string.device_backup_image_count);
            backupImgage = String.format(backupImgage, info.getFiles());
            sb.append(backupImgage);
        }else if(info.getState() == DeviceInfo.State.BACKUP) {
            String backupSys = mContext.getString(R.string.device_backup_system_progress);
            backupSys = String.format(backupSys, info.getProgress());
            sb.append(backupSys);
        }

        String messageStr = sb.toString();
        helper.setText(R.id.tv_device_status, messageStr);
        helper.setGone(R.id.tv_device_status, !messageStr.isEmpty());
    }
}
