package com.rallerex.storage.schema;

import com.google.flatbuffers.FlatBufferBuilder;
import com.google.flatbuffers.Table;

/**
 * Writes a ten-slot table whose adders fill slots 0, 4, 5, 6, 8 and 9, leaving slots 1, 2, 3 and 7
 * absent for readers. Call start, the adders, then end.
 */
public final class ConfigBuilder extends Table {
  public static void start(FlatBufferBuilder builder) { builder.startObject(10); }
  public static void addFirst(FlatBufferBuilder builder, int firstOffset) { builder.addOffset(0, firstOffset, 0); }
  public static int end(FlatBufferBuilder builder) {
    return builder.endObject();
  }
  /**
   * Slot 4 lands at vtable byte offset 12, by the rule 4 + 2 × slot that readers' __offset calls
   * use.
   */
  public static void addSecond(FlatBufferBuilder builder, int secondOffset) { builder.addOffset(4, secondOffset, 0); }
  public static void addThird(FlatBufferBuilder builder, int thirdOffset) { builder.addOffset(5, thirdOffset, 0); }
  public static void addFourth(FlatBufferBuilder builder, int fourthOffset) { builder.addOffset(6, fourthOffset, 0); }
  public static void addFifth(FlatBufferBuilder builder, int fifthOffset) { builder.addOffset(8, fifthOffset, 0); }
  public static void addSixth(FlatBufferBuilder builder, int sixthOffset) { builder.addOffset(9, sixthOffset, 0); }
}
