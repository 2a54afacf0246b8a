/*
 * Reads a quota record from a little-endian FlatBuffers buffer; absent numbers read as 0, and an
 * absent owner or token as null.
 */
package com.rallerex.storage.schema;

import com.google.flatbuffers.Table;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public final class QuotaTable extends Table {
  public static QuotaTable getRootAsQuotaTable(ByteBuffer _bb) { return getRootAsQuotaTable(_bb, new QuotaTable()); }
  public static QuotaTable getRootAsQuotaTable(ByteBuffer _bb, QuotaTable obj) { _bb.order(ByteOrder.LITTLE_ENDIAN); return (obj.wrap(_bb.getInt(_bb.position()) + _bb.position(), _bb)); }
  public void init(int _i, ByteBuffer _bb) { bb_pos = _i; bb = _bb; }
  public QuotaTable wrap(int _i, ByteBuffer _bb) { init(_i, _bb); return this; }

  /**
   * The 16-bit value is masked to unsigned, so the range is 0 to 65535 and stored bits FF FF give
   * 65535.
   */
  public int getMaxFiles() { int o = __offset(4); return o != 0 ? bb.getShort(o + bb_pos) & 0xFFFF : 0; }

  public int getUsedFiles() { int o = __offset(6); return o != 0 ? bb.getShort(o + bb_pos) & 0xFFFF : 0; }

  /**
   * Unsigned 32-bit, so the reported byte count tops out at 4294967295.
   */
  public long getUsedBytes() { int o = __offset(8); return o != 0 ? (long)bb.getInt(o + bb_pos) & 0xFFFFFFFFL : 0; }

  public String getOwner() { int o = __offset(10); return o != 0 ? __string(o + bb_pos) : null; }

  public long getExpiry() { int o = __offset(12); return o != 0 ? (long)bb.getInt(o + bb_pos) & 0xFFFFFFFFL : 0; }

  /**
   * Byte vector of slot 6, or null when absent.
   */
  public ByteBuffer getToken() { return __vector_as_bytebuffer(14, 1); }
}
