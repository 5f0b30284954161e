/*
 * Reads one blocked-span condition in place. It holds the span name in field 0, a vector of
 * StandardKeyAnyValue tables in field 1 and a vector of StringKeyAnyValue tables in field 2. It is
 * reached through the reply's blockedSpans accessor. Each absent vector reports length 0, and each
 * absent name reads as null.
 */
package com.elverel.endeavour.protocol.v1.api;

import com.google.flatbuffers.FlatBufferBuilder;
import com.google.flatbuffers.Table;
import com.elverel.endeavour.protocol.v1.types.StandardKeyAnyValue;
import com.elverel.endeavour.protocol.v1.types.StringKeyAnyValue;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * Spans of this name that have one of these attribute values are blocked (or, for an allow
 * list, let through).
 */
@SuppressWarnings("unused")
public final class SpanCondition extends Table {
  public void __init(int _i, ByteBuffer _bb) {
    bb_pos = _i;
    bb = _bb;
    vtable_start = bb_pos - bb.getInt(bb_pos);
    vtable_size = bb.getShort(vtable_start);
  }

  public SpanCondition __assign(int _i, ByteBuffer _bb) {
    __init(_i, _bb);
    return this;
  }

  public String spanName() {
    int o = __offset(4);
    // A null name means the field was not written, which is different from an empty string.
    return o != 0 ? __string(o + bb_pos) : null;
  }

  public StandardKeyAnyValue standardAttributes(int j) {
    return standardAttributes(new StandardKeyAnyValue(), j);
  }

  public StandardKeyAnyValue standardAttributes(StandardKeyAnyValue obj, int j) {
    int o = __offset(6);
    // Vtable offset 6 is field 1. The element is found at the vector start plus 4j and followed to
    // its table; j is not bounds-checked.
    return o != 0 ? obj.__assign(__indirect(__vector(o) + j * 4), bb) : null;
  }

  public int standardAttributesLength() {
    int o = __offset(6);
    return o != 0 ? __vector_len(o) : 0;
  }

  public StringKeyAnyValue customAttributes(int j) {
    return customAttributes(new StringKeyAnyValue(), j);
  }

  public StringKeyAnyValue customAttributes(StringKeyAnyValue obj, int j) {
    int o = __offset(8);
    // Vtable offset 8 is field 2. It is laid out the same way as the standard attributes, but each
    // element is a StringKeyAnyValue.
    return o != 0 ? obj.__assign(__indirect(__vector(o) + j * 4), bb) : null;
  }

  public int customAttributesLength() {
    int o = __offset(8);
    return o != 0 ? __vector_len(o) : 0;
  }
}
