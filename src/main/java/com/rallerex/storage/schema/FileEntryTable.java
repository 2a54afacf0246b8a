/*
 * Reads a file entry rooted at the buffer's current position, in little-endian order. Strings come
 * back null and the time 0 when absent.
 */
package com.rallerex.storage.schema;

import com.google.flatbuffers.Table;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public final class FileEntryTable extends Table {
  public static FileEntryTable getRootAsFileEntryTable(ByteBuffer _bb) { return getRootAsFileEntryTable(_bb, new FileEntryTable()); }
  public static FileEntryTable getRootAsFileEntryTable(ByteBuffer _bb, FileEntryTable obj) { _bb.order(ByteOrder.LITTLE_ENDIAN); return (obj.wrap(_bb.getInt(_bb.position()) + _bb.position(), _bb)); }
  public void init(int _i, ByteBuffer _bb) { bb_pos = _i; bb = _bb; }
  public FileEntryTable wrap(int _i, ByteBuffer _bb) { init(_i, _bb); return this; }

  public String getName() { int o = __offset(4); return o != 0 ? __string(o + bb_pos) : null; }
  /**
   * Returns the byte vector in slot 1 as a ByteBuffer, or null when the field is absent; element
   * size 1 means plain bytes.
   */
  public ByteBuffer getHash() { return __vector_as_bytebuffer(6, 1); }

  /**
   * Unsigned 32-bit: stored bits FF FF FF FF read as 4294967295.
   */
  public long getModifiedTime() { int o = __offset(8); return o != 0 ? (long)bb.getInt(o + bb_pos) & 0xFFFFFFFFL : 0; }

  public ByteBuffer getThumbnail() { return __vector_as_bytebuffer(10, 1); }
  public String getMimeType() { int o = __offset(12); return o != 0 ? __string(o + bb_pos) : null; }
  public String getParentPath() { int o = __offset(14); return o != 0 ? __string(o + bb_pos) : null; }
};
