/*
 * Receives the full system event list, either after a server sync or when events are being marked
 * read.
 */
package com.rallerex.storage.fragment.showDynamicFragment.model;

import com.rallerex.storage.bean.SystemEvent;

import java.util.List;

/**
 * 系统事件监听器
 */
public interface SystemEventListener {
    void onEventsLoaded(List<SystemEvent> events);
}
