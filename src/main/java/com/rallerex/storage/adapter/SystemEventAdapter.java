/*
 * Binds system events to rows with the device name, date and a detail line, drawing all three
 * texts bold while the event is unread. The detail text comes from the event message parsed as
 * JSON, falling back to the raw message.
 */
package com.rallerex.storage.adapter;

import android.support.annotation.Nullable;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.rallerex.storage.R;
import com.rallerex.storage.bean.SystemEvent;
import com.rallerex.storage.util.DateTimeUtils;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class SystemEventAdapter extends BaseQuickAdapter<SystemEvent, BaseViewHolder> {

    public SystemEventAdapter(@Nullable List<SystemEvent> data) {
        super(R.layout.item_system_event, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, SystemEvent item) {
        helper.setText(R.id.tv_device_name, item.getDeviceName());

        long eventTime = item.getEvent_time();
        // Multiplied by 1000 before formatting, which treats event_time as seconds.
        helper.setText(R.id.tv_date, DateTimeUtils.formatDate(eventTime * 1000));

        TextView deviceNameTextView = helper.getView(R.id.tv_device_name);
        // setFakeBoldText changes the paint on each bind, so a recycled view that showed an unread
        // event returns to normal weight for a read one.
        deviceNameTextView.getPaint().setFakeBoldText(!item.isRead());
        TextView dateView = helper.getView(R.id.tv_date);
        dateView.getPaint().setFakeBoldText(!item.isRead());

        TextView detailTextView = helper.getView(R.id.tv_detail);
        detailTextView.getPaint().setFakeBoldText(!item.isRead());

        String eventMsg = item.getEventMessage();

        // If the message is not valid JSON, or a type 1 message lacks an integer file_count, the
        // exception leaves eventMsg as the raw message. Every other type uses the fixed
        // system-backup string and ignores the JSON content.
        try {
            JSONObject object = new JSONObject(item.getEventMessage());
            if (item.getEvent_type() == 1) {
                int fileCount = object.getInt("file_count");
                eventMsg = String.format(mContext.getString(R.string.system_event_pic_backup), fileCount);
            } else {
                eventMsg = mContext.getString(R.string.system_event_system_backup);
            }
        } catch (JSONException e) {
            ThrowableExtension.printStackTrace(e);
        }

        helper.setText(R.id.tv_detail, eventMsg);
    }
}
