package com.elverel.domain.content.protobuf;

import com.google.protobuf.ByteString;
import com.google.protobuf.MessageOrBuilder;

/**
 * Read-only view shared by FlowParameters and its Builder, so code that only reads fields can take
 * either. Each string field has a String getter and a UTF-8 ByteString getter. embed_mode has a
 * raw-number getter and an enum getter that falls back to UNRECOGNIZED.
 */
public interface FlowParametersOrBuilder extends
    // @@protoc_insertion_point(interface_extends:com.elverel.domain.content.protobuf.FlowParameters)
    MessageOrBuilder {

  /**
   * <pre>
   * project LUID
   * </pre>
   *
   * <code>string project_luid = 1;</code>
   * @return The projectLuid.
   */
  String getProjectLuid();
  /**
   * <pre>
   * project LUID
   * </pre>
   *
   * <code>string project_luid = 1;</code>
   * @return The bytes for projectLuid.
   */
  ByteString
      getProjectLuidBytes();

  /**
   * <pre>
   * flow name
   * </pre>
   *
   * <code>string flow_name = 2;</code>
   * @return The flowName.
   */
  String getFlowName();
  /**
   * <pre>
   * flow name
   * </pre>
   *
   * <code>string flow_name = 2;</code>
   * @return The bytes for flowName.
   */
  ByteString
      getFlowNameBytes();

  /**
   * <code>string description = 3;</code>
   * @return The description.
   */
  String getDescription();
  /**
   * <code>string description = 3;</code>
   * @return The bytes for description.
   */
  ByteString
      getDescriptionBytes();

  /**
   * <code>bool allow_overwrite = 4;</code>
   * @return The allowOverwrite.
   */
  boolean getAllowOverwrite();

  /**
   * <code>.com.elverel.domain.content.protobuf.EmbedMode embed_mode = 5;</code>
   * @return The enum numeric value on the wire for embedMode.
   */
  int getEmbedModeValue();
  /**
   * <code>.com.elverel.domain.content.protobuf.EmbedMode embed_mode = 5;</code>
   * @return The embedMode.
   */
  EmbedMode getEmbedMode();
}
