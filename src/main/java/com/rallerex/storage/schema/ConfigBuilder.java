package com.rallerex.storage.schema;

import com.google.flatbuffers.FlatBufferBuilder;
import com.google.flatbuffers.Table;

public final class ConfigBuilder extends Table {
  /**
   * Ten slots are declared; the adders use indices 0, 4, 5, 6, 8 and 9, so slots 1 to 3 and 7 are
   * never set here.
   */
  public static void start(FlatBufferBuilder builder) { builder.startObject(10); }
  public static void addFirst(FlatBufferBuilder builder, int firstOffset) { builder.b(0, firstOffset, 0); }
  public static int end(FlatBufferBuilder builder) {
    return builder.endObject();
  }
  /**
   * Method names do not match slot numbers; addSecond writes slot 4.
   */
  public static void addSecond(FlatBufferBuilder builder, int secondOffset) { builder.b(4, secondOffset, 0); }
  public static void addThird(FlatBufferBuilder builder, int thirdOffset) { builder.b(5, thirdOffset, 0); }
  public static void addFourth(FlatBufferBuilder builder, int fourthOffset) { builder.b(6, fourthOffset, 0); }
  public static void addFifth(FlatBufferBuilder builder, int fifthOffset) { builder.b(8, fifthOffset, 0); }
  public static void addSixth(FlatBufferBuilder builder, int sixthOffset) { builder.b(9, sixthOffset, 0); }
}
