/*
 * FlatBuffers table that pairs a name string with a one-byte method code. Reading starts at
 * getRootAsScrubbedAttribute, which follows the root offset at the buffer's position; __init then
 * finds the vtable so Name and Method can look up their slots and return null or 0 when a field is
 * absent. Writing uses createScrubbedAttribute, or start, add and end called in that order, with
 * the name string created beforehand.
 */
package com.elverel.endeavour.protocol.v1.api;

import com.google.flatbuffers.FlatBufferBuilder;
import com.google.flatbuffers.Table;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

@SuppressWarnings("unused")
public final class ScrubbedAttribute extends Table {
  public static ScrubbedAttribute getRootAsScrubbedAttribute(ByteBuffer _bb) {
    return getRootAsScrubbedAttribute(_bb, new ScrubbedAttribute());
  }

  public static ScrubbedAttribute getRootAsScrubbedAttribute(ByteBuffer _bb, ScrubbedAttribute obj) {
    // Sets the caller's buffer to little-endian, the byte order FlatBuffers stores.
    _bb.order(ByteOrder.LITTLE_ENDIAN);
    return (obj.__assign(_bb.getInt(_bb.position()) + _bb.position(), _bb));
  }

  public void __init(int _i, ByteBuffer _bb) {
    bb_pos = _i;
    bb = _bb;
    // The table's first int is a signed distance back to its vtable.
    vtable_start = bb_pos - bb.getInt(bb_pos);
    vtable_size = bb.getShort(vtable_start);
  }

  public ScrubbedAttribute __assign(int _i, ByteBuffer _bb) {
    __init(_i, _bb);
    return this;
  }

  public String Name() {
    int o = __offset(4);
    return o != 0 ? __string(o + bb_pos) : null;
  }

  public ByteBuffer NameAsByteBuffer() {
    return __vector_as_bytebuffer(4, 1);
  }

  public ByteBuffer NameInByteBuffer(ByteBuffer _bb) {
    return __vector_in_bytebuffer(_bb, 4, 1);
  }

  public byte Method() {
    int o = __offset(6);
    return o != 0 ? bb.get(o + bb_pos) : 0;
  }

  public static int createScrubbedAttribute(FlatBufferBuilder builder,
                                            int nameOffset,
                                            byte method) {
    builder.startObject(2);
    ScrubbedAttribute.addName(builder, nameOffset);
    ScrubbedAttribute.addMethod(builder, method);
    return ScrubbedAttribute.endScrubbedAttribute(builder);
  }

  public static void startScrubbedAttribute(FlatBufferBuilder builder) {
    builder.startObject(2);
  }

  public static void addName(FlatBufferBuilder builder, int nameOffset) {
    builder.addOffset(0, nameOffset, 0);
  }

  public static void addMethod(FlatBufferBuilder builder, byte method) {
    // A method of 0 equals the default and is not written; Method still reads back 0.
    builder.addByte(1, method, 0);
  }

  public static int endScrubbedAttribute(FlatBufferBuilder builder) {
    int o = builder.endObject();
    return o;
  }
}
