package com.rallerex.storage.adapter;

import android.support.annotation.Nullable;
import android.widget.TextView;

import com.b.a.a.a.b_2;
import com.b.a.a.a.c_2;
import com.rallerex.storage.R;
import com.rallerex.storage.bean.SystemEvent;
import com.rallerex.storage.util.DateTimeUtils;
import com.google.a.a.a.a.a.a_2;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class SystemEventAdapter extends b_2<SystemEvent,c_2> {

    public SystemEventAdapter(@Nullable List<SystemEvent> data) {
        super(R.layout.item_system_event, data);
    }

    @Override
    protected void a(c_2 helper, SystemEvent item) {
        helper.a(R.id.tv_device_name, item.getDeviceName());

        long eventTime = item.getEvent_time();
        // Event time is in seconds and is scaled to milliseconds for formatting.
        helper.a(R.id.tv_date, DateTimeUtils.formatDate(eventTime * 1000));

        TextView deviceNameTextView = helper.b(R.id.tv_device_name);
        // Unread events are bold in all three text views.
        deviceNameTextView.getPaint().setFakeBoldText(!item.isRead());
        TextView dateView = helper.b(R.id.tv_date);
        dateView.getPaint().setFakeBoldText(!item.isRead());

        TextView detailTextView = helper.b(R.id.tv_detail);
        detailTextView.getPaint().setFakeBoldText(!item.isRead());

        // Kept as the shown text whenever the message is not valid JSON or lacks an int
        // file_count.
        String eventMsg = item.getEventMessage();

        try {
            JSONObject object = new JSONObject(item.getEventMessage());
            // Only type 1 reads file_count. Other types ignore the JSON contents, but the message
            // must still parse.
            if (item.getEvent_type() == 1) {
                int fileCount = object.getInt("file_count");
                eventMsg = String.format(b.getString(R.string.system_event_pic_backup), fileCount);
            } else {
                eventMsg = b.getString(R.string.system_event_system_backup);
            }
        } catch (JSONException e) {
            a_2.a(e);
        }

        helper.a(R.id.tv_detail, eventMsg);
    }
}
