/*
 * Reads an index whose slot 0 is a vector of BlockInfoTable entries, plus an unsigned total size
 * in slot 1.
 */
package com.rallerex.storage.schema;

import com.google.flatbuffers.Table;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public final class FileIndexTable extends Table {
  public static FileIndexTable getRootAsFileIndexTable(ByteBuffer _bb) { return getRootAsFileIndexTable(_bb, new FileIndexTable()); }
  public static FileIndexTable getRootAsFileIndexTable(ByteBuffer _bb, FileIndexTable obj) { _bb.order(ByteOrder.LITTLE_ENDIAN); return (obj.wrap(_bb.getInt(_bb.position()) + _bb.position(), _bb)); }
  public void init(int _i, ByteBuffer _bb) { bb_pos = _i; bb = _bb; }
  public FileIndexTable wrap(int _i, ByteBuffer _bb) { init(_i, _bb); return this; }

  public int getCount() { int o = __offset(4); return o != 0 ? __vector_len(o) : 0; }
  public BlockInfoTable getEntry(int j) { return getEntry(new BlockInfoTable(), j); }
  /**
   * Each vector element is a 4-byte offset, so entry j sits j × 4 bytes past the vector start,
   * e.g. j = 2 gives 8, and __indirect follows it to the table. j is not range-checked, so keep it
   * below getCount; the result is null when the vector is absent.
   */
  public BlockInfoTable getEntry(BlockInfoTable obj, int j) { int o = __offset(4); return o != 0 ? obj.wrap(__indirect(__vector(o) + j * 4), bb) : null; }

  public long getTotalSize() { int o = __offset(6); return o != 0 ? (long)bb.getInt(o + bb_pos) & 0xFFFFFFFFL : 0; }
};
