/*
 * Relays content changes to a Handler: the first onChange after the counter is cleared sends empty
 * message 1, and later changes are dropped until setNotifiedCount(0) re-arms it.
 */
package com.rallerex.storage.util;

import android.content.Context;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Handler;

/**
 * 处理数据库变化的监听对象
 */
public class ChangeObserver extends ContentObserver {

    private Context context;
    /**
     * Zero means armed; any other value suppresses messages.
     */
    private int notifiedCount = 0;
    private Handler handler;

    public ChangeObserver(Context ctx, Handler handler) {
        super(handler);
        this.context = ctx;
        this.handler = handler;
    }

    public void setNotifiedCount(int notifiedCount) {
        this.notifiedCount = notifiedCount;
    }

    @Override
    public void onChange(boolean selfChange, Uri uri) {
        super.onChange(selfChange, uri);
        // notify only once until the count is reset
        if (notifiedCount == 0) {
            notifiedCount++;
            handler.sendEmptyMessage(1);
        }

    }
}
