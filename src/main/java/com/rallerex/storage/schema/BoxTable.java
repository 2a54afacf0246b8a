/*
 * Reads a FlatBuffers table that holds two vectors, records in slot 4 and usage entries in slot 6,
 * each with its own count.
 */
package com.rallerex.storage.schema;

import com.google.flatbuffers.Table;

public final class BoxTable extends Table {
  public int recordCount() { int o = __offset(4); return o != 0 ? __vector_len(o) : 0; }
  public BoxRecord record(int j) { return record(new BoxRecord(), j); }
  /**
   * Entries are 4-byte offsets found at j*4; passing an existing accessor avoids allocating one
   * per index.
   */
  public BoxRecord record(BoxRecord obj, int j) { int o = __offset(4); return o != 0 ? obj.__assign(__indirect(__vector(o) + j * 4), bb) : null; }
  public BoxUsage boxUsage(int j) { return boxUsage(new BoxUsage(), j); }
  public BoxUsage boxUsage(BoxUsage obj, int j) { int o = __offset(6); return o != 0 ? obj.__assign(__indirect(__vector(o) + j * 4), bb) : null; }
  public int boxUsageCount() { int o = __offset(6); return o != 0 ? __vector_len(o) : 0; }
};
