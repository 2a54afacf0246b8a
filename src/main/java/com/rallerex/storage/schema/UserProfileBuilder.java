/*
 * Writes a seven-slot table whose adders fill slots 0, 1, 2, 5 and 6; slots 3 and 4 stay absent,
 * so readers get their defaults.
 */
package com.rallerex.storage.schema;

import com.google.flatbuffers.FlatBufferBuilder;
import com.google.flatbuffers.Table;

public final class UserProfileBuilder extends Table {
  public static void start(FlatBufferBuilder builder) { builder.startObject(7); }
  public static void addFirst(FlatBufferBuilder builder, int firstOffset) { builder.addOffset(0, firstOffset, 0); }
  public static int end(FlatBufferBuilder builder) {
    return builder.endObject();
  }
  public static void addSecond(FlatBufferBuilder builder, int secondOffset) { builder.addOffset(1, secondOffset, 0); }
  public static void addThird(FlatBufferBuilder builder, int thirdOffset) { builder.addOffset(2, thirdOffset, 0); }
  /**
   * addFourth writes slot 5, which readers find at vtable byte offset 14.
   */
  public static void addFourth(FlatBufferBuilder builder, int fourthOffset) { builder.addOffset(5, fourthOffset, 0); }
  public static void addFifth(FlatBufferBuilder builder, int fifthOffset) { builder.addOffset(6, fifthOffset, 0); }
}
