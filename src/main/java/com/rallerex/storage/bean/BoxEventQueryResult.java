/*
 * Result of a box event query; errorCode stays -1 until a caller sets it.
 */
package com.rallerex.storage.bean;

import java.util.List;

public class BoxEventQueryResult {
    public List<T_BoxEvent> mBoxEventList;
    public List<T_BoxEventGroup> mBoxEventGroupList;
    public int errorCode = -1;
    public String msg;
}
