/*
 * Accessor over one FlatBuffers record table, reached through BoxTable.record, giving creation
 * time, name, size and count; absent fields read as 0 or null.
 */
package com.rallerex.storage.schema;

import com.google.flatbuffers.Table;

import java.nio.ByteBuffer;

public final class BoxRecord extends Table {
  public void init(int _i, ByteBuffer _bb) { bb_pos = _i; bb = _bb; }
  /**
   * Returns this instance re-pointed, so a reused accessor reflects only its last assignment.
   */
  public BoxRecord __assign(int _i, ByteBuffer _bb) { init(_i, _bb); return this; }

  public long created_at() { int o = __offset(4); return o != 0 ? bb.getLong(o + bb_pos) : 0; }
  public String name() { int o = __offset(6); return o != 0 ? __string(o + bb_pos) : null; }
  public long size() { int o = __offset(8); return o != 0 ? bb.getLong(o + bb_pos) : 0; }
  public int count() { int o = __offset(10); return o != 0 ? bb.getInt(o + bb_pos) : 0; }
};
