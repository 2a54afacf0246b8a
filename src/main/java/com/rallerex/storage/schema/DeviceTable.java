/*
 * Reads a device record from a FlatBuffers buffer: getRootAsDeviceTable switches the buffer to
 * little-endian and follows the 32-bit root offset at its current position to the table. Getters
 * return null or 0 for absent fields.
 */
package com.rallerex.storage.schema;

import com.google.flatbuffers.Table;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public final class DeviceTable extends Table {
  public static DeviceTable getRootAsDeviceTable(ByteBuffer _bb) { return getRootAsDeviceTable(_bb, new DeviceTable()); }
  /**
   * Passing obj lets a caller reuse one instance instead of allocating; the buffer's byte order is
   * changed in place.
   */
  public static DeviceTable getRootAsDeviceTable(ByteBuffer _bb, DeviceTable obj) { _bb.order(ByteOrder.LITTLE_ENDIAN); return (obj.wrap(_bb.getInt(_bb.position()) + _bb.position(), _bb)); }
  public void init(int _i, ByteBuffer _bb) { bb_pos = _i; bb = _bb; }
  public DeviceTable wrap(int _i, ByteBuffer _bb) { init(_i, _bb); return this; }

  public String getModel() { int o = __offset(4); return o != 0 ? __string(o + bb_pos) : null; }
  public String getSerial() { int o = __offset(6); return o != 0 ? __string(o + bb_pos) : null; }

  /**
   * Read as an unsigned 32-bit value, so the result is never negative.
   */
  public long getLastSeen() { int o = __offset(8); return o != 0 ? (long)bb.getInt(o + bb_pos) & 0xFFFFFFFFL : 0; }

  public String getOs() { int o = __offset(10); return o != 0 ? __string(o + bb_pos) : null; }
  public String getBrand() { int o = __offset(12); return o != 0 ? __string(o + bb_pos) : null; }
  public String getRegion() { int o = __offset(14); return o != 0 ? __string(o + bb_pos) : null; }
  public String getNote() { int o = __offset(16); return o != 0 ? __string(o + bb_pos) : null; }
}
