/*
 * Builds, and can read back, the body of a configuration request: a FlatBuffers table with one
 * field, the resource table. The steps are startGetPipelineConfigurationRequest, addResource,
 * endGetPipelineConfigurationRequest, then finishGetPipelineConfigurationRequestBuffer with the
 * returned offset. The create method does the first three in one call. The resource table must
 * already be built in the same builder, because an object cannot be built while another is open.
 */
package com.elverel.endeavour.protocol.v1.api;

import com.google.flatbuffers.FlatBufferBuilder;
import com.google.flatbuffers.Table;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * The body of a request for the pipeline configuration: the asking resource.
 */
@SuppressWarnings("unused")
public final class GetPipelineConfigurationRequest extends Table {
  public static GetPipelineConfigurationRequest getRootAsGetPipelineConfigurationRequest(ByteBuffer _bb) {
    return getRootAsGetPipelineConfigurationRequest(_bb, new GetPipelineConfigurationRequest());
  }

  public static GetPipelineConfigurationRequest getRootAsGetPipelineConfigurationRequest(ByteBuffer _bb, GetPipelineConfigurationRequest obj) {
    _bb.order(ByteOrder.LITTLE_ENDIAN);
    return (obj.__assign(_bb.getInt(_bb.position()) + _bb.position(), _bb));
  }

  public void __init(int _i, ByteBuffer _bb) {
    bb_pos = _i;
    bb = _bb;
    vtable_start = bb_pos - bb.getInt(bb_pos);
    vtable_size = bb.getShort(vtable_start);
  }

  public GetPipelineConfigurationRequest __assign(int _i, ByteBuffer _bb) {
    __init(_i, _bb);
    return this;
  }

  public static int createGetPipelineConfigurationRequest(FlatBufferBuilder builder,
      int resourceOffset) {
    // The slot count given to startObject must cover the highest slot used plus one; here only
    // slot 0.
    builder.startObject(1);
    GetPipelineConfigurationRequest.addResource(builder, resourceOffset);
    return GetPipelineConfigurationRequest.endGetPipelineConfigurationRequest(builder);
  }

  public static void startGetPipelineConfigurationRequest(FlatBufferBuilder builder) {
    builder.startObject(1);
  }

  public static void addResource(FlatBufferBuilder builder, int resourceOffset) {
    // The last argument is the default. An offset equal to 0 is not written unless the builder
    // forces defaults, so the field then reads as absent.
    builder.addOffset(0, resourceOffset, 0);
  }

  public static int endGetPipelineConfigurationRequest(FlatBufferBuilder builder) {
    // endObject writes the vtable and returns the table's offset, which is what finish or a parent
    // table needs.
    int o = builder.endObject();
    return o;
  }

  public static void finishGetPipelineConfigurationRequestBuffer(FlatBufferBuilder builder, int offset) {
    // Writes the root offset ahead of the data, which lets getRootAs... find the table from the
    // buffer's start.
    builder.finish(offset);
  }
}
