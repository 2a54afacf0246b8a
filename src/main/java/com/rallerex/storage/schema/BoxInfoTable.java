/*
 * Reads box registration data stored as a FlatBuffers root table: uuid, serial number, name, HTTP,
 * HTTPS and TCP addresses, remark, registration id, status, owner, location, description and two
 * flags. getRootAsBoxInfoTable locates the table in a received buffer, and each getter then reads
 * its own vtable slot, giving null, 0 or false for absent fields.
 */
package com.rallerex.storage.schema;

import com.google.flatbuffers.Table;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public final class BoxInfoTable extends Table {
  /**
   * This overload allocates a new accessor on each call; the second overload takes one to reuse.
   */
  public static BoxInfoTable getRootAsBoxInfoTable(ByteBuffer _bb) { return getRootAsBoxInfoTable(_bb, new BoxInfoTable()); }
  /**
   * Also sets the caller's buffer to little-endian order as a side effect; the table starts at the
   * buffer's position plus the offset stored there.
   */
  public static BoxInfoTable getRootAsBoxInfoTable(ByteBuffer _bb, BoxInfoTable obj) { _bb.order(ByteOrder.LITTLE_ENDIAN); return (obj.__assign(_bb.getInt(_bb.position()) + _bb.position(), _bb)); }
  // Points this accessor at the table starting at the given buffer position.
  public void init(int _i, ByteBuffer _bb) { bb_pos = _i; bb = _bb; }
  public BoxInfoTable __assign(int _i, ByteBuffer _bb) { init(_i, _bb); return this; }

  public String uuid() { int o = __offset(4); return o != 0 ? __string(o + bb_pos) : null; }
  public String serialNum() { int o = __offset(6); return o != 0 ? __string(o + bb_pos) : null; }
  public String name() { int o = __offset(8); return o != 0 ? __string(o + bb_pos) : null; }
  public String http() { int o = __offset(10); return o != 0 ? __string(o + bb_pos) : null; }
  public String https() { int o = __offset(12); return o != 0 ? __string(o + bb_pos) : null; }
  public String tcp() { int o = __offset(14); return o != 0 ? __string(o + bb_pos) : null; }
  public String remark() { int o = __offset(16); return o != 0 ? __string(o + bb_pos) : null; }
  public long reg_id() { int o = __offset(18); return o != 0 ? bb.getLong(o + bb_pos) : 0; }
  public long status() { int o = __offset(20); return o != 0 ? bb.getLong(o + bb_pos) : 0; }
  public String owner() { int o = __offset(22); return o != 0 ? __string(o + bb_pos) : null; }
  public String location() { int o = __offset(24); return o != 0 ? __string(o + bb_pos) : null; }
  public String description() { int o = __offset(26); return o != 0 ? __string(o + bb_pos) : null; }
  /**
   * Booleans are stored as single bytes, and any nonzero value reads as true.
   */
  public boolean online() { int o = __offset(30); return o != 0 ? 0!=bb.get(o + bb_pos) : false; }
  public boolean autoSync() { int o = __offset(32); return o != 0 ? 0!=bb.get(o + bb_pos) : false; }
};
