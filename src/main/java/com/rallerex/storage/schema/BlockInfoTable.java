/*
 * Read-only view of one block record in a FlatBuffers buffer, positioned by init or wrap (as
 * FileIndexTable.getEntry does) rather than from a buffer root. Each getter looks up its vtable
 * slot and returns 0 or null when the field is absent.
 */
package com.rallerex.storage.schema;

import com.google.flatbuffers.Table;

import java.nio.ByteBuffer;

public final class BlockInfoTable extends Table {
  public void init(int _i, ByteBuffer _bb) { bb_pos = _i; bb = _bb; }
  public BlockInfoTable wrap(int _i, ByteBuffer _bb) { init(_i, _bb); return this; }

  public long getOffset() { int o = __offset(4); return o != 0 ? bb.getLong(o + bb_pos) : 0L; }

  /**
   * The stored 32-bit value is masked to unsigned, so bits FF FF FF FF read as 4294967295 instead
   * of -1.
   */
  public long getLength() { int o = __offset(6); return o != 0 ? (long)bb.getInt(o + bb_pos) & 0xFFFFFFFFL : 0; }

  public String getChecksum() { int o = __offset(8); return o != 0 ? __string(o + bb_pos) : null; }
  public String getEncoding() { int o = __offset(10); return o != 0 ? __string(o + bb_pos) : null; }
  public String getAlgorithm() { int o = __offset(12); return o != 0 ? __string(o + bb_pos) : null; }
  public String getOwner() { int o = __offset(14); return o != 0 ? __string(o + bb_pos) : null; }
  public String getLocation() { int o = __offset(16); return o != 0 ? __string(o + bb_pos) : null; }
  public String getTag() { int o = __offset(18); return o != 0 ? __string(o + bb_pos) : null; }
}
