/*
 * Accessor over one usage table reached through BoxTable.boxUsage: offset, length, capacity, used
 * and free as longs, plus a path string, each 0 or null when absent.
 */
package com.rallerex.storage.schema;

import com.google.flatbuffers.Table;

import java.nio.ByteBuffer;

public final class BoxUsage extends Table {
  public void init(int _i, ByteBuffer _bb) { bb_pos = _i; bb = _bb; }
  public BoxUsage __assign(int _i, ByteBuffer _bb) { init(_i, _bb); return this; }

  public long offset() { int o = __offset(4); return o != 0 ? bb.getLong(o + bb_pos) : 0; }
  public long length() { int o = __offset(6); return o != 0 ? bb.getLong(o + bb_pos) : 0; }
  public long capacity() { int o = __offset(8); return o != 0 ? bb.getLong(o + bb_pos) : 0; }
  public long used() { int o = __offset(10); return o != 0 ? bb.getLong(o + bb_pos) : 0; }
  /**
   * free is read as its own stored field and is not computed from capacity minus used.
   */
  public long free() { int o = __offset(12); return o != 0 ? bb.getLong(o + bb_pos) : 0; }
  public String path() { int o = __offset(14); return o != 0 ? __string(o + bb_pos) : null; }
};
