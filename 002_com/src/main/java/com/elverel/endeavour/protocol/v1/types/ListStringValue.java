/*
 * Reads and writes a FlatBuffers table whose slot 0 is a vector of strings. To write, create the
 * strings, pass their offsets to createValueVector, then hand the vector offset to
 * createListStringValue. Readers use ValueLength and Value(j).
 */
package com.elverel.endeavour.protocol.v1.types;

import com.google.flatbuffers.FlatBufferBuilder;
import com.google.flatbuffers.Table;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * A list of strings as the value of an attribute.
 */
@SuppressWarnings("unused")
public final class ListStringValue extends Table {
  public void __init(int _i, ByteBuffer _bb) {
    bb_pos = _i;
    bb = _bb;
    vtable_start = bb_pos - bb.getInt(bb_pos);
    vtable_size = bb.getShort(vtable_start);
  }

  public ListStringValue __assign(int _i, ByteBuffer _bb) {
    __init(_i, _bb);
    return this;
  }

  public String Value(int j) {
    int o = __offset(4);
    // Each element is a 4-byte offset to a string, so j=2 reads the entry 8 bytes past the vector
    // start. j is not checked against ValueLength().
    return o != 0 ? __string(__vector(o) + j * 4) : null;
  }

  public int ValueLength() {
    int o = __offset(4);
    return o != 0 ? __vector_len(o) : 0;
  }

  public static int createListStringValue(FlatBufferBuilder builder,
      int valueOffset) {
    builder.startObject(1);
    ListStringValue.addValue(builder, valueOffset);
    return ListStringValue.endListStringValue(builder);
  }

  public static void startListStringValue(FlatBufferBuilder builder) {
    builder.startObject(1);
  }

  public static void addValue(FlatBufferBuilder builder, int valueOffset) {
    builder.addOffset(0, valueOffset, 0);
  }

  public static int createValueVector(FlatBufferBuilder builder, int[] data) {
    builder.startVector(4, data.length, 4);
    // The builder writes back to front, so adding in reverse leaves data[0] first.
    for (int i = data.length - 1; i >= 0; i--) {
      builder.addOffset(data[i]);
    }
    return builder.endVector();
  }

  public static int endListStringValue(FlatBufferBuilder builder) {
    int o = builder.endObject();
    return o;
  }
}
