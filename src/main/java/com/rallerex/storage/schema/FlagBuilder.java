/*
 * Writes a table with an offset in slot 0 and a boolean in slot 1, between start and end.
 */
package com.rallerex.storage.schema;

import com.google.flatbuffers.FlatBufferBuilder;
import com.google.flatbuffers.Table;

public final class FlagBuilder extends Table {
  public static void start(FlatBufferBuilder builder) { builder.startObject(2); }
  public static void addFirst(FlatBufferBuilder builder, int firstOffset) { builder.addOffset(0, firstOffset, 0); }
  /**
   * false equals the default, so it is not stored; readers get false from the absent field.
   */
  public static void addFlag(FlatBufferBuilder builder, boolean flag) { builder.addBoolean(1, flag, false); }
  public static int end(FlatBufferBuilder builder) {
    return builder.endObject();
  }
}
