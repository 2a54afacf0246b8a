/*
 * Accessor over one FlatBuffers table of box detail, reached through BoxDetailList.item rather
 * than from a root buffer. Each getter looks up its vtable slot and returns the stored value, or
 * 0, null or false when the field was not written.
 */
package com.rallerex.storage.schema;

import com.google.flatbuffers.Table;

import java.nio.ByteBuffer;

public final class BoxDetail extends Table {
  public void init(int _i, ByteBuffer _bb) { bb_pos = _i; bb = _bb; }
  /**
   * Re-points this same instance and returns it, so a reused accessor shows only the table it was
   * last assigned.
   */
  public BoxDetail __assign(int _i, ByteBuffer _bb) { init(_i, _bb); return this; }

  public long reg_id() { int o = __offset(4); return o != 0 ? bb.getLong(o + bb_pos) : 0; }
  public String uuid() { int o = __offset(6); return o != 0 ? __string(o + bb_pos) : null; }
  public long status() { int o = __offset(8); return o != 0 ? bb.getLong(o + bb_pos) : 0; }
  /**
   * lastConnect_time and last_connect_time read different slots, 10 and 22, and are separate
   * values.
   */
  public long lastConnect_time() { int o = __offset(10); return o != 0 ? bb.getLong(o + bb_pos) : 0; }
  public String serial_number() { int o = __offset(14); return o != 0 ? __string(o + bb_pos) : null; }
  public long total_capacity() { int o = __offset(16); return o != 0 ? bb.getLong(o + bb_pos) : 0; }
  public int device_type() { int o = __offset(18); return o != 0 ? bb.getInt(o + bb_pos) : 0; }
  public long used_capacity() { int o = __offset(20); return o != 0 ? bb.getLong(o + bb_pos) : 0; }
  public long last_connect_time() { int o = __offset(22); return o != 0 ? bb.getLong(o + bb_pos) : 0; }
  public long files() { int o = __offset(24); return o != 0 ? bb.getLong(o + bb_pos) : 0; }
  public int folders() { int o = __offset(26); return o != 0 ? bb.getInt(o + bb_pos) : 0; }
  public boolean online() { int o = __offset(28); return o != 0 ? 0!=bb.get(o + bb_pos) : false; }
  public int progress() { int o = __offset(30); return o != 0 ? bb.getInt(o + bb_pos) : 0; }
  public int error_code() { int o = __offset(32); return o != 0 ? bb.getInt(o + bb_pos) : 0; }
};
