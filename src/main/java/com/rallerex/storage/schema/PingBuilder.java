/*
 * Writes a one-slot table: start, addFirst with an offset built beforehand, then end for the
 * table's offset.
 */
package com.rallerex.storage.schema;

import com.google.flatbuffers.FlatBufferBuilder;
import com.google.flatbuffers.Table;

public final class PingBuilder extends Table {
  public static void start(FlatBufferBuilder builder) { builder.startObject(1); }
  public static void addFirst(FlatBufferBuilder builder, int firstOffset) { builder.addOffset(0, firstOffset, 0); }
  public static int end(FlatBufferBuilder builder) {
    return builder.endObject();
  }
}
