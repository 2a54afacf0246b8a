/*
 * Writes a three-slot table: start, then addFirst, addSecond and addThird for slots 0, 1 and 2,
 * then end for the table offset.
 */
package com.rallerex.storage.schema;

import com.google.flatbuffers.FlatBufferBuilder;
import com.google.flatbuffers.Table;

public final class UploadTaskBuilder extends Table {
  public static void start(FlatBufferBuilder builder) { builder.startObject(3); }
  public static void addFirst(FlatBufferBuilder builder, int firstOffset) { builder.addOffset(0, firstOffset, 0); }
  public static int end(FlatBufferBuilder builder) {
    return builder.endObject();
  }
  public static void addSecond(FlatBufferBuilder builder, int secondOffset) { builder.addOffset(1, secondOffset, 0); }
  /**
   * Slot 2 maps to vtable byte offset 8 for readers.
   */
  public static void addThird(FlatBufferBuilder builder, int thirdOffset) { builder.addOffset(2, thirdOffset, 0); }
}
