/*
 * Reads one entry of the reply's scrubbed-attributes list in place: a name in field 0 and a vector
 * of ScrubbedAttribute tables in field 1. The reply's accessor positions it through __assign.
 */
package com.elverel.endeavour.protocol.v1.api;

import com.google.flatbuffers.FlatBufferBuilder;
import com.google.flatbuffers.Table;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * The attributes of an event that are scrubbed (masked or dropped) before sending.
 */
@SuppressWarnings("unused")
public final class ScrubbedAttributes extends Table {
  public void __init(int _i, ByteBuffer _bb) {
    bb_pos = _i;
    bb = _bb;
    vtable_start = bb_pos - bb.getInt(bb_pos);
    vtable_size = bb.getShort(vtable_start);
  }

  public ScrubbedAttributes __assign(int _i, ByteBuffer _bb) {
    __init(_i, _bb);
    return this;
  }

  public String Name() {
    int o = __offset(4);
    // __string follows the relative offset stored at the field's position to the string; it
    // returns null when the field is absent.
    return o != 0 ? __string(o + bb_pos) : null;
  }

  public ScrubbedAttribute Attributes(int j) {
    return Attributes(new ScrubbedAttribute(), j);
  }

  public ScrubbedAttribute Attributes(ScrubbedAttribute obj, int j) {
    int o = __offset(6);
    // Elements are 4-byte offsets, so entry j is read at the vector start plus 4j and then
    // followed to its table.
    return o != 0 ? obj.__assign(__indirect(__vector(o) + j * 4), bb) : null;
  }

  public int AttributesLength() {
    int o = __offset(6);
    return o != 0 ? __vector_len(o) : 0;
  }
}
