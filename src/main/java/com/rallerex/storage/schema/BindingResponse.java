/*
 * Reads a binding reply stored as a FlatBuffers table: a numeric code, a message string and a
 * union payload, each giving 0 or null when the field is absent.
 */
package com.rallerex.storage.schema;

import com.google.flatbuffers.Table;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public final class BindingResponse extends Table {
  public static BindingResponse getRootAsBindingResponse(ByteBuffer _bb) { return getRootAsBindingResponse(_bb, new BindingResponse()); }
  /**
   * Switches the caller's buffer to little-endian order, then finds the root table by adding the
   * offset stored at the buffer's current position to that position.
   */
  public static BindingResponse getRootAsBindingResponse(ByteBuffer _bb, BindingResponse obj) { _bb.order(ByteOrder.LITTLE_ENDIAN); return (obj.__assign(_bb.getInt(_bb.position()) + _bb.position(), _bb)); }
  public void init(int _i, ByteBuffer _bb) { bb_pos = _i; bb = _bb; }
  public BindingResponse __assign(int _i, ByteBuffer _bb) { init(_i, _bb); return this; }

  public int code() { int o = __offset(4); return o != 0 ? bb.getInt(o + bb_pos) : 0; }
  // Reads the union payload into the given table accessor.
  public Table payload(Table obj) { int o = __offset(10); return o != 0 ? __union(obj, o) : null; }
  public String message() { int o = __offset(6); return o != 0 ? __string(o + bb_pos) : null; }
};
