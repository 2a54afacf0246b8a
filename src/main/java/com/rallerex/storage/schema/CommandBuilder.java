/*
 * Writes a two-slot table: start, then addFirst and addSecond for slots 0 and 1, then end for the
 * table offset.
 */
package com.rallerex.storage.schema;

import com.google.flatbuffers.FlatBufferBuilder;
import com.google.flatbuffers.Table;

public final class CommandBuilder extends Table {
  /**
   * Offsets passed in must come from objects finished before start, since the builder rejects
   * nested object construction.
   */
  public static void start(FlatBufferBuilder builder) { builder.startObject(2); }
  public static void addFirst(FlatBufferBuilder builder, int firstOffset) { builder.addOffset(0, firstOffset, 0); }
  public static int end(FlatBufferBuilder builder) {
    return builder.endObject();
  }
  public static void addSecond(FlatBufferBuilder builder, int secondOffset) { builder.addOffset(1, secondOffset, 0); }
}
