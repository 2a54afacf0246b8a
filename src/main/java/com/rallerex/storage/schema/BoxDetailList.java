/*
 * Reads a FlatBuffers vector of BoxDetail tables.
 */
package com.rallerex.storage.schema;

import com.google.flatbuffers.Table;

public final class BoxDetailList extends Table {
  public int itemCount() { int o = __offset(4); return o != 0 ? __vector_len(o) : 0; }
  public BoxDetail item(int j) { return item(new BoxDetail(), j); }
  /**
   * Each vector entry is a 4-byte offset, so j*4 locates it; j must be below itemCount, since
   * nothing here checks it.
   */
  public BoxDetail item(BoxDetail obj, int j) { int o = __offset(4); return o != 0 ? obj.__assign(__indirect(__vector(o) + j * 4), bb) : null; }
};
