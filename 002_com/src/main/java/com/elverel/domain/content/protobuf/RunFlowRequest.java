/*
 * Holds a request made of a numeric flow id, a luid string, a run-mode enum kept as its raw number
 * and two repeated sub-message lists, and converts it to and from the protobuf binary wire format.
 * Bytes come in through the static parse methods, which all reach the private stream constructor
 * through PARSER, and go out through writeTo, with sizes from getSerializedSize. A built message
 * is never changed; the nested Builder collects values, lends its lists to the messages it builds,
 * and copies a list before changing it again. Scalars equal to zero, the empty string or
 * RunMode.FULL's number are left off the wire.
 */
package com.elverel.domain.content.protobuf;

public final class RunFlowRequest extends
        com.google.protobuf.GeneratedMessageV3 implements
        RunFlowRequestOrBuilder {
private static final long serialVersionUID = 0L;
  // Use RunFlowRequest.newBuilder() to construct.
  private RunFlowRequest(com.google.protobuf.GeneratedMessageV3.Builder<?> builder) {
    super(builder);
  }
  /**
   * Puts every field at its proto3 default. DEFAULT_INSTANCE uses this, and the parsing
   * constructor calls it first so that fields missing from the input keep these values. Both lists
   * start as the shared immutable empty list, so empty repeated fields allocate nothing.
   */
  private RunFlowRequest() {
    flowId_ = 0L;
    flowLuid_ = "";
    runMode_ = 0;
    flowOutputSteps_ = java.util.Collections.emptyList();
    parameterOverrides_ = java.util.Collections.emptyList();
  }

  @Override
  public final com.google.protobuf.UnknownFieldSet
  getUnknownFields() {
    return this.unknownFields;
  }
  /**
   * Reads tag and value pairs until tag 0 marks the end of input. Each tag is the field number
   * shifted left three bits, ORed with the wire type; field 4 as a length-delimited message gives
   * 4 << 3 | 2 = 34. When a scalar tag appears twice the later value overwrites the earlier one,
   * while a repeated message tag appends.
   */
  private RunFlowRequest(
      com.google.protobuf.CodedInputStream input,
      com.google.protobuf.ExtensionRegistryLite extensionRegistry)
      throws com.google.protobuf.InvalidProtocolBufferException {
    this();
    // Bit 0x08 records that flowOutputSteps_ has been swapped for a fresh ArrayList, and bit 0x10
    // does the same for parameterOverrides_. Until its bit is set a list is the shared empty list
    // and must not be added to.
    int mutable_bitField0_ = 0;
    com.google.protobuf.UnknownFieldSet.Builder unknownFields =
        com.google.protobuf.UnknownFieldSet.newBuilder();
    try {
      boolean done = false;
      while (!done) {
        int tag = input.readTag();
        switch (tag) {
          case 0:
            done = true;
            break;
          // Any tag not matched below goes to unknownFields so it is written out again later. This
          // includes a known field number sent with another wire type, such as field 1 as
          // length-delimited, tag 10. A false return ends the loop.
          default: {
            if (!parseUnknownFieldProto3(
                input, unknownFields, extensionRegistry, tag)) {
              done = true;
            }
            break;
          }
          // Tag 8 is field 1 as a varint. readUInt64 returns the raw 64-bit pattern, so a value
          // above Long.MAX_VALUE shows up as a negative Java long.
          case 8: {

            flowId_ = input.readUInt64();
            break;
          }
          // Tag 18 is field 2, length-delimited. readStringRequireUtf8 throws
          // InvalidProtocolBufferException on malformed UTF-8, so after parsing flowLuid_ always
          // holds a valid String.
          case 18: {
            java.lang.String s = input.readStringRequireUtf8();

            flowLuid_ = s;
            break;
          }
          // Tag 24 is field 3 as a varint. The number is stored without checking it against
          // RunMode, so an unknown value such as 99 is kept and written out again, while
          // getRunMode reports UNRECOGNIZED for it.
          case 24: {
            int rawValue = input.readEnum();

            runMode_ = rawValue;
            break;
          }
          // Tag 34 is field 4. Its first occurrence replaces the shared empty list with an
          // ArrayList, and every occurrence appends one element in wire order.
          case 34: {
            if (!((mutable_bitField0_ & 0x00000008) == 0x00000008)) {
              flowOutputSteps_ = new java.util.ArrayList<FlowOutputStep>();
              mutable_bitField0_ |= 0x00000008;
            }
            flowOutputSteps_.add(
                input.readMessage(FlowOutputStep.parser(), extensionRegistry));
            break;
          }
          // Tag 42 is field 5 and is handled the same way as field 4, using bit 0x10.
          case 42: {
            if (!((mutable_bitField0_ & 0x00000010) == 0x00000010)) {
              parameterOverrides_ = new java.util.ArrayList<FlowParameter>();
              mutable_bitField0_ |= 0x00000010;
            }
            parameterOverrides_.add(
                input.readMessage(FlowParameter.parser(), extensionRegistry));
            break;
          }
        }
      }
    } catch (com.google.protobuf.InvalidProtocolBufferException e) {
      // Attaching the half-filled message lets a caller such as Builder.mergeFrom keep the fields
      // read before the error.
      throw e.setUnfinishedMessage(this);
    } catch (java.io.IOException e) {
      // Other stream failures are wrapped, so callers see one exception type that still carries
      // the partial message.
      throw new com.google.protobuf.InvalidProtocolBufferException(
          e).setUnfinishedMessage(this);
    } finally {
      // Runs whether parsing succeeded or not, so even a partial message exposes only unmodifiable
      // lists. A list that was never allocated is still the immutable empty list and is left as it
      // is.
      if (((mutable_bitField0_ & 0x00000008) == 0x00000008)) {
        flowOutputSteps_ = java.util.Collections.unmodifiableList(flowOutputSteps_);
      }
      if (((mutable_bitField0_ & 0x00000010) == 0x00000010)) {
        parameterOverrides_ = java.util.Collections.unmodifiableList(parameterOverrides_);
      }
      // The unknown fields are built here so that everything collected before an error is kept
      // with the partial message.
      this.unknownFields = unknownFields.build();
      makeExtensionsImmutable();
    }
  }
  public static final com.google.protobuf.Descriptors.Descriptor
      getDescriptor() {
    return FlowServiceOuterClass.internal_static_com_elverel_domain_content_protobuf_RunFlowRequest_descriptor;
  }

  /**
   * Reflection-based field access uses this table. ensureFieldAccessorsInitialized fills it on
   * first use with accessors for both this class and Builder.
   */
  @Override
  protected FieldAccessorTable
      internalGetFieldAccessorTable() {
    return FlowServiceOuterClass.internal_static_com_elverel_domain_content_protobuf_RunFlowRequest_fieldAccessorTable
        .ensureFieldAccessorsInitialized(
            RunFlowRequest.class, Builder.class);
  }

  private int bitField0_;
  public static final int FLOW_ID_FIELD_NUMBER = 1;
  private long flowId_;
  @java.lang.Override
  public long getFlowId() {
    return flowId_;
  }

  public static final int FLOW_LUID_FIELD_NUMBER = 2;
  /**
   * Holds either a String or a ByteString of the same UTF-8 text. The two accessors below convert
   * on demand and store the converted form back here. The field is volatile so a form stored by
   * one thread is visible to others; two threads converting at once only repeat the work.
   */
  private volatile java.lang.Object flowLuid_;
  @java.lang.Override
  public java.lang.String getFlowLuid() {
    java.lang.Object ref = flowLuid_;
    if (ref instanceof java.lang.String) {
      return (java.lang.String) ref;
    } else {
      com.google.protobuf.ByteString bs = 
          (com.google.protobuf.ByteString) ref;
      java.lang.String s = bs.toStringUtf8();
      flowLuid_ = s;
      return s;
    }
  }
  @java.lang.Override
  public com.google.protobuf.ByteString
      getFlowLuidBytes() {
    java.lang.Object ref = flowLuid_;
    if (ref instanceof java.lang.String) {
      com.google.protobuf.ByteString b = 
          com.google.protobuf.ByteString.copyFromUtf8(
              (java.lang.String) ref);
      flowLuid_ = b;
      return b;
    } else {
      return (com.google.protobuf.ByteString) ref;
    }
  }

  public static final int RUN_MODE_FIELD_NUMBER = 3;
  /**
   * Raw enum number, kept even when RunMode has no constant for it.
   */
  private int runMode_;
  @java.lang.Override public int getRunModeValue() {
    return runMode_;
  }
  /**
   * RunMode.valueOf(int) returns null for a number it does not know, and that null is turned into
   * UNRECOGNIZED, so this getter never returns null.
   */
  @java.lang.Override public RunMode getRunMode() {
    @SuppressWarnings("deprecation")
    RunMode result = RunMode.valueOf(runMode_);
    return result == null ? RunMode.UNRECOGNIZED : result;
  }

  public static final int FLOW_OUTPUT_STEPS_FIELD_NUMBER = 4;
  /**
   * Read-only once the message exists: the parsing constructor and the plain-list path of
   * buildPartial store only the empty list or an unmodifiable wrapper here, so the getters below
   * can return it directly.
   */
  private java.util.List<FlowOutputStep> flowOutputSteps_;
  @java.lang.Override
  public java.util.List<FlowOutputStep> getFlowOutputStepsList() {
    return flowOutputSteps_;
  }
  @java.lang.Override
  public java.util.List<? extends FlowOutputStepOrBuilder> 
      getFlowOutputStepsOrBuilderList() {
    return flowOutputSteps_;
  }
  @java.lang.Override
  public int getFlowOutputStepsCount() {
    return flowOutputSteps_.size();
  }
  @java.lang.Override
  public FlowOutputStep getFlowOutputSteps(int index) {
    // Throws IndexOutOfBoundsException unless 0 <= index < getFlowOutputStepsCount().
    return flowOutputSteps_.get(index);
  }
  @java.lang.Override
  public FlowOutputStepOrBuilder getFlowOutputStepsOrBuilder(
      int index) {
    return flowOutputSteps_.get(index);
  }

  public static final int PARAMETER_OVERRIDES_FIELD_NUMBER = 5;
  /**
   * Read-only in the same way as flowOutputSteps_, holding field 5's elements in wire order.
   */
  private java.util.List<FlowParameter> parameterOverrides_;
  @java.lang.Override
  public java.util.List<FlowParameter> getParameterOverridesList() {
    return parameterOverrides_;
  }
  @java.lang.Override
  public java.util.List<? extends FlowParameterOrBuilder> 
      getParameterOverridesOrBuilderList() {
    return parameterOverrides_;
  }
  @java.lang.Override
  public int getParameterOverridesCount() {
    return parameterOverrides_.size();
  }
  @java.lang.Override
  public FlowParameter getParameterOverrides(int index) {
    return parameterOverrides_.get(index);
  }
  @java.lang.Override
  public FlowParameterOrBuilder getParameterOverridesOrBuilder(
      int index) {
    return parameterOverrides_.get(index);
  }

  /**
   * Cache for isInitialized: -1 means not yet checked, 1 means initialized, 0 means not
   * initialized.
   */
  private byte memoizedIsInitialized = -1;
  @java.lang.Override
  public final boolean isInitialized() {
    byte isInitialized = memoizedIsInitialized;
    if (isInitialized == 1) return true;
    if (isInitialized == 0) return false;

    // No field here needs checking, so the first call stores 1 and every call returns true.
    memoizedIsInitialized = 1;
    return true;
  }

  @java.lang.Override
  public void writeTo(com.google.protobuf.CodedOutputStream output)
                      throws java.io.IOException {
    // Scalars at their defaults are skipped: an id of zero, an empty luid, and a run mode equal to
    // RunMode.FULL's number.
    if (flowId_ != 0L) {
      output.writeUInt64(1, flowId_);
    }
    // Testing emptiness on the byte form also caches that form in flowLuid_, so writeString writes
    // those bytes without encoding again.
    if (!getFlowLuidBytes().isEmpty()) {
      com.google.protobuf.GeneratedMessageV3.writeString(output, 2, flowLuid_);
    }
    if (runMode_ != RunMode.FULL.getNumber()) {
      output.writeEnum(3, runMode_);
    }
    // Each element is written as its own tag followed by a length-prefixed sub-message, in list
    // order, so parsing appends them back in the same order.
    for (int i = 0; i < flowOutputSteps_.size(); i++) {
      output.writeMessage(4, flowOutputSteps_.get(i));
    }
    for (int i = 0; i < parameterOverrides_.size(); i++) {
      output.writeMessage(5, parameterOverrides_.get(i));
    }
    // Unknown fields kept from parsing are written after all the known fields.
    unknownFields.writeTo(output);
  }

  @java.lang.Override
  public int getSerializedSize() {
    // memoizedSize holds -1 until the first computation. The message never changes afterwards, so
    // the cached value stays correct.
    int size = memoizedSize;
    if (size != -1) return size;

    size = 0;
    // This must skip exactly the fields writeTo skips, or the size would not match the bytes
    // written. An id of 300 costs one tag byte plus a two-byte varint, 3 bytes in all.
    if (flowId_ != 0L) {
      size += com.google.protobuf.CodedOutputStream
        .computeUInt64Size(1, flowId_);
    }
    // For a luid of "abc" this adds one tag byte, one length byte and three data bytes, 5 in all.
    if (!getFlowLuidBytes().isEmpty()) {
      size += com.google.protobuf.GeneratedMessageV3.computeStringSize(2, flowLuid_);
    }
    if (runMode_ != RunMode.FULL.getNumber()) {
      size += com.google.protobuf.CodedOutputStream
        .computeEnumSize(3, runMode_);
    }
    // Each element adds its tag, its length varint and its own serialized size.
    for (int i = 0; i < flowOutputSteps_.size(); i++) {
      size += com.google.protobuf.CodedOutputStream
        .computeMessageSize(4, flowOutputSteps_.get(i));
    }
    for (int i = 0; i < parameterOverrides_.size(); i++) {
      size += com.google.protobuf.CodedOutputStream
        .computeMessageSize(5, parameterOverrides_.get(i));
    }
    size += unknownFields.getSerializedSize();
    memoizedSize = size;
    return size;
  }

  @java.lang.Override
  public boolean equals(final java.lang.Object obj) {
    if (obj == this) {
     return true;
    }
    // Any other type goes to the base class comparison, even a different message type with the
    // same fields.
    if (!(obj instanceof RunFlowRequest)) {
      return super.equals(obj);
    }
    RunFlowRequest other = (RunFlowRequest) obj;

    boolean result = true;
    // Fields are compared through their getters, so a luid held as a String in one message and as
    // a ByteString in the other is still compared by text. The run mode is compared as a raw
    // number, so two different unknown numbers are unequal even though both report UNRECOGNIZED.
    result = result && (getFlowId()
        == other.getFlowId());
    result = result && getFlowLuid()
        .equals(other.getFlowLuid());
    result = result && runMode_ == other.runMode_;
    result = result && getFlowOutputStepsList()
        .equals(other.getFlowOutputStepsList());
    result = result && getParameterOverridesList()
        .equals(other.getParameterOverridesList());
    // Unknown fields count too: two messages with the same known fields but different unknown data
    // are not equal.
    result = result && unknownFields.equals(other.unknownFields);
    return result;
  }

  @java.lang.Override
  public int hashCode() {
    // A stored hash of 0 counts as not yet computed, so a message whose hash really is 0
    // recomputes it on every call.
    if (memoizedHashCode != 0) {
      return memoizedHashCode;
    }
    // Mixes in each field number and then its value with fixed multipliers. A repeated field adds
    // nothing when it is empty, which matches equals treating an empty list and a missing one
    // alike.
    int hash = 41;
    hash = (19 * hash) + getDescriptor().hashCode();
    hash = (37 * hash) + FLOW_ID_FIELD_NUMBER;
    hash = (53 * hash) + com.google.protobuf.Internal.hashLong(
        getFlowId());
    hash = (37 * hash) + FLOW_LUID_FIELD_NUMBER;
    hash = (53 * hash) + getFlowLuid().hashCode();
    hash = (37 * hash) + RUN_MODE_FIELD_NUMBER;
    hash = (53 * hash) + runMode_;
    if (getFlowOutputStepsCount() > 0) {
      hash = (37 * hash) + FLOW_OUTPUT_STEPS_FIELD_NUMBER;
      hash = (53 * hash) + getFlowOutputStepsList().hashCode();
    }
    if (getParameterOverridesCount() > 0) {
      hash = (37 * hash) + PARAMETER_OVERRIDES_FIELD_NUMBER;
      hash = (53 * hash) + getParameterOverridesList().hashCode();
    }
    // Unknown fields are mixed in last, so messages that equals tells apart only by unknown data
    // usually hash differently.
    hash = (29 * hash) + unknownFields.hashCode();
    memoizedHashCode = hash;
    return hash;
  }

  /**
   * Every parseFrom overload hands its input to PARSER. The byte, ByteString and ByteBuffer forms
   * report malformed data as InvalidProtocolBufferException.
   */
  public static RunFlowRequest parseFrom(
      java.nio.ByteBuffer data)
      throws com.google.protobuf.InvalidProtocolBufferException {
    return PARSER.parseFrom(data);
  }
  public static RunFlowRequest parseFrom(
      java.nio.ByteBuffer data,
      com.google.protobuf.ExtensionRegistryLite extensionRegistry)
      throws com.google.protobuf.InvalidProtocolBufferException {
    return PARSER.parseFrom(data, extensionRegistry);
  }
  public static RunFlowRequest parseFrom(
      com.google.protobuf.ByteString data)
      throws com.google.protobuf.InvalidProtocolBufferException {
    return PARSER.parseFrom(data);
  }
  public static RunFlowRequest parseFrom(
      com.google.protobuf.ByteString data,
      com.google.protobuf.ExtensionRegistryLite extensionRegistry)
      throws com.google.protobuf.InvalidProtocolBufferException {
    return PARSER.parseFrom(data, extensionRegistry);
  }
  public static RunFlowRequest parseFrom(byte[] data)
      throws com.google.protobuf.InvalidProtocolBufferException {
    return PARSER.parseFrom(data);
  }
  public static RunFlowRequest parseFrom(
      byte[] data,
      com.google.protobuf.ExtensionRegistryLite extensionRegistry)
      throws com.google.protobuf.InvalidProtocolBufferException {
    return PARSER.parseFrom(data, extensionRegistry);
  }
  /**
   * parseWithIOException lets an IOException raised by the stream itself come through unwrapped
   * rather than inside InvalidProtocolBufferException.
   */
  public static RunFlowRequest parseFrom(java.io.InputStream input)
      throws java.io.IOException {
    return com.google.protobuf.GeneratedMessageV3
        .parseWithIOException(PARSER, input);
  }
  public static RunFlowRequest parseFrom(
      java.io.InputStream input,
      com.google.protobuf.ExtensionRegistryLite extensionRegistry)
      throws java.io.IOException {
    return com.google.protobuf.GeneratedMessageV3
        .parseWithIOException(PARSER, input, extensionRegistry);
  }
  /**
   * Reads a varint length first and parses only that many bytes, so several messages can follow
   * one another on one stream. Returns null when the stream is already at its end.
   */
  public static RunFlowRequest parseDelimitedFrom(java.io.InputStream input)
      throws java.io.IOException {
    return com.google.protobuf.GeneratedMessageV3
        .parseDelimitedWithIOException(PARSER, input);
  }
  public static RunFlowRequest parseDelimitedFrom(
      java.io.InputStream input,
      com.google.protobuf.ExtensionRegistryLite extensionRegistry)
      throws java.io.IOException {
    return com.google.protobuf.GeneratedMessageV3
        .parseDelimitedWithIOException(PARSER, input, extensionRegistry);
  }
  public static RunFlowRequest parseFrom(
      com.google.protobuf.CodedInputStream input)
      throws java.io.IOException {
    return com.google.protobuf.GeneratedMessageV3
        .parseWithIOException(PARSER, input);
  }
  public static RunFlowRequest parseFrom(
      com.google.protobuf.CodedInputStream input,
      com.google.protobuf.ExtensionRegistryLite extensionRegistry)
      throws java.io.IOException {
    return com.google.protobuf.GeneratedMessageV3
        .parseWithIOException(PARSER, input, extensionRegistry);
  }

  @java.lang.Override
  public Builder newBuilderForType() { return newBuilder(); }
  /**
   * The default instance's toBuilder returns a fresh, empty Builder without any merge.
   */
  public static Builder newBuilder() {
    return DEFAULT_INSTANCE.toBuilder();
  }
  /**
   * Copies only the non-default fields of prototype, using the merge rules of
   * mergeFrom(RunFlowRequest).
   */
  public static Builder newBuilder(RunFlowRequest prototype) {
    return DEFAULT_INSTANCE.toBuilder().mergeFrom(prototype);
  }
  @java.lang.Override
  public Builder toBuilder() {
    // For any instance other than the default, the new builder is filled through mergeFrom, so its
    // lists begin shared with this message and are copied only when first changed.
    return this == DEFAULT_INSTANCE
        ? new Builder() : new Builder().mergeFrom(this);
  }

  @java.lang.Override
  protected Builder newBuilderForType(
      BuilderParent parent) {
    // A builder with a parent reports its changes to that parent through onChanged.
    Builder builder = new Builder(parent);
    return builder;
  }
  /**
   * The mutable counterpart of the message. Each repeated field is kept in one of two forms. In
   * the first it is a plain list, with a bit in bitField0_ saying whether this builder owns it. In
   * the second, entered on first nested-builder access, it is a RepeatedFieldBuilderV3 and the
   * plain list is null. Every list method checks which form is active before acting.
   */
  public static final class Builder extends
      com.google.protobuf.GeneratedMessageV3.Builder<Builder> implements
      RunFlowRequestOrBuilder {
    public static final com.google.protobuf.Descriptors.Descriptor
        getDescriptor() {
      return FlowServiceOuterClass.internal_static_com_elverel_domain_content_protobuf_RunFlowRequest_descriptor;
    }

    @Override
    protected FieldAccessorTable
        internalGetFieldAccessorTable() {
      return FlowServiceOuterClass.internal_static_com_elverel_domain_content_protobuf_RunFlowRequest_fieldAccessorTable
          .ensureFieldAccessorsInitialized(
              RunFlowRequest.class, Builder.class);
    }

    // Construct using RunFlowRequest.newBuilder()
    private Builder() {
      maybeForceBuilderInitialization();
    }

    private Builder(
        BuilderParent parent) {
      super(parent);
      maybeForceBuilderInitialization();
    }
    /**
     * When the library-wide alwaysUseFieldBuilders flag is set, both repeated fields start
     * straight away in field-builder form.
     */
    private void maybeForceBuilderInitialization() {
      if (com.google.protobuf.GeneratedMessageV3
              .alwaysUseFieldBuilders) {
        getFlowOutputStepsFieldBuilder();
        getParameterOverridesFieldBuilder();
      }
    }
    @java.lang.Override
    public Builder clear() {
      // super.clear resets the state kept in the base class, including the unknown fields.
      super.clear();
      flowId_ = 0L;

      flowLuid_ = "";

      runMode_ = 0;

      // In plain-list form the list is replaced by the shared empty list and its ownership bit
      // cleared. The next add then allocates a new list rather than writing into one a built
      // message may hold.
      if (flowOutputStepsBuilder_ == null) {
        flowOutputSteps_ = java.util.Collections.emptyList();
        bitField0_ = (bitField0_ & ~0x00000008);
      } else {
        flowOutputStepsBuilder_.clear();
      }
      if (parameterOverridesBuilder_ == null) {
        parameterOverrides_ = java.util.Collections.emptyList();
        bitField0_ = (bitField0_ & ~0x00000010);
      } else {
        parameterOverridesBuilder_.clear();
      }
      return this;
    }

    @java.lang.Override
    public com.google.protobuf.Descriptors.Descriptor
        getDescriptorForType() {
      return FlowServiceOuterClass.internal_static_com_elverel_domain_content_protobuf_RunFlowRequest_descriptor;
    }

    @java.lang.Override
    public RunFlowRequest getDefaultInstanceForType() {
      return RunFlowRequest.getDefaultInstance();
    }

    @java.lang.Override
    public RunFlowRequest build() {
      RunFlowRequest result = buildPartial();
      // The message's isInitialized always returns true, so this never throws and build gives the
      // same result as buildPartial.
      if (!result.isInitialized()) {
        throw newUninitializedMessageException(result);
      }
      return result;
    }

    @java.lang.Override
    public RunFlowRequest buildPartial() {
      // Scalars are copied straight across, while the lists are handed over by reference without
      // copying.
      RunFlowRequest result = new RunFlowRequest(this);
      int from_bitField0_ = bitField0_;
      int to_bitField0_ = 0;
      result.flowId_ = flowId_;
      result.flowLuid_ = flowLuid_;
      result.runMode_ = runMode_;
      if (flowOutputStepsBuilder_ == null) {
        // If the builder owns a mutable list, it is wrapped as unmodifiable, shared with the
        // result and the ownership bit cleared. A later change to the builder then copies it first
        // through ensureFlowOutputStepsIsMutable, so the built message never changes.
        if (((bitField0_ & 0x00000008) == 0x00000008)) {
          flowOutputSteps_ = java.util.Collections.unmodifiableList(flowOutputSteps_);
          bitField0_ = (bitField0_ & ~0x00000008);
        }
        result.flowOutputSteps_ = flowOutputSteps_;
      } else {
        // In field-builder form the field builder produces the list given to the result.
        result.flowOutputSteps_ = flowOutputStepsBuilder_.build();
      }
      if (parameterOverridesBuilder_ == null) {
        if (((bitField0_ & 0x00000010) == 0x00000010)) {
          parameterOverrides_ = java.util.Collections.unmodifiableList(parameterOverrides_);
          bitField0_ = (bitField0_ & ~0x00000010);
        }
        result.parameterOverrides_ = parameterOverrides_;
      } else {
        result.parameterOverrides_ = parameterOverridesBuilder_.build();
      }
      // to_bitField0_ is never changed in this method, so the result's bitField0_ is always 0.
      result.bitField0_ = to_bitField0_;
      onBuilt();
      return result;
    }

    @java.lang.Override
    public Builder clone() {
      return super.clone();
    }
    @java.lang.Override
    public Builder setField(
        com.google.protobuf.Descriptors.FieldDescriptor field,
        java.lang.Object value) {
      return super.setField(field, value);
    }
    @java.lang.Override
    public Builder clearField(
        com.google.protobuf.Descriptors.FieldDescriptor field) {
      return super.clearField(field);
    }
    @java.lang.Override
    public Builder clearOneof(
        com.google.protobuf.Descriptors.OneofDescriptor oneof) {
      return super.clearOneof(oneof);
    }
    @java.lang.Override
    public Builder setRepeatedField(
        com.google.protobuf.Descriptors.FieldDescriptor field,
        int index, java.lang.Object value) {
      return super.setRepeatedField(field, index, value);
    }
    @java.lang.Override
    public Builder addRepeatedField(
        com.google.protobuf.Descriptors.FieldDescriptor field,
        java.lang.Object value) {
      return super.addRepeatedField(field, value);
    }
    @java.lang.Override
    public Builder mergeFrom(com.google.protobuf.Message other) {
      // A RunFlowRequest takes the typed merge below; any other message type falls back to the
      // base class's reflection-based merge.
      if (other instanceof RunFlowRequest) {
        return mergeFrom((RunFlowRequest)other);
      } else {
        super.mergeFrom(other);
        return this;
      }
    }

    public Builder mergeFrom(RunFlowRequest other) {
      // Merging the default instance changes nothing and returns at once.
      if (other == RunFlowRequest.getDefaultInstance()) return this;
      // Only non-default scalars overwrite, because these proto3 fields carry no presence flag. A
      // zero id, an empty luid or a run-mode number of 0 in other cannot replace a value set here,
      // so merging id 0 into a builder holding id 7 leaves 7.
      if (other.getFlowId() != 0L) {
        setFlowId(other.getFlowId());
      }
      if (!other.getFlowLuid().isEmpty()) {
        // Copies the raw field, so whichever String or ByteString form other holds is reused
        // without conversion.
        flowLuid_ = other.flowLuid_;
        onChanged();
      }
      if (other.runMode_ != 0) {
        setRunModeValue(other.getRunModeValue());
      }
      if (flowOutputStepsBuilder_ == null) {
        // If this builder's list is empty, it takes other's immutable list by reference and clears
        // the ownership bit, so nothing is copied until a later change. Otherwise a private
        // mutable copy is ensured and other's elements are appended after the existing ones.
        if (!other.flowOutputSteps_.isEmpty()) {
          if (flowOutputSteps_.isEmpty()) {
            flowOutputSteps_ = other.flowOutputSteps_;
            bitField0_ = (bitField0_ & ~0x00000008);
          } else {
            ensureFlowOutputStepsIsMutable();
            flowOutputSteps_.addAll(other.flowOutputSteps_);
          }
          onChanged();
        }
      } else {
        if (!other.flowOutputSteps_.isEmpty()) {
          // An empty field builder is discarded and the plain-list sharing shortcut is used
          // instead. The field builder is created again only when the global flag requires field
          // builders.
          if (flowOutputStepsBuilder_.isEmpty()) {
            flowOutputStepsBuilder_.dispose();
            flowOutputStepsBuilder_ = null;
            flowOutputSteps_ = other.flowOutputSteps_;
            bitField0_ = (bitField0_ & ~0x00000008);
            flowOutputStepsBuilder_ = 
              com.google.protobuf.GeneratedMessageV3.alwaysUseFieldBuilders ?
                 getFlowOutputStepsFieldBuilder() : null;
          } else {
            flowOutputStepsBuilder_.addAllMessages(other.flowOutputSteps_);
          }
        }
      }
      if (parameterOverridesBuilder_ == null) {
        if (!other.parameterOverrides_.isEmpty()) {
          if (parameterOverrides_.isEmpty()) {
            parameterOverrides_ = other.parameterOverrides_;
            bitField0_ = (bitField0_ & ~0x00000010);
          } else {
            ensureParameterOverridesIsMutable();
            parameterOverrides_.addAll(other.parameterOverrides_);
          }
          onChanged();
        }
      } else {
        if (!other.parameterOverrides_.isEmpty()) {
          // Same choice as for flowOutputSteps, using bit 0x10 and the parameterOverrides field
          // builder.
          if (parameterOverridesBuilder_.isEmpty()) {
            parameterOverridesBuilder_.dispose();
            parameterOverridesBuilder_ = null;
            parameterOverrides_ = other.parameterOverrides_;
            bitField0_ = (bitField0_ & ~0x00000010);
            parameterOverridesBuilder_ = 
              com.google.protobuf.GeneratedMessageV3.alwaysUseFieldBuilders ?
                 getParameterOverridesFieldBuilder() : null;
          } else {
            parameterOverridesBuilder_.addAllMessages(other.parameterOverrides_);
          }
        }
      }
      // Unknown fields are merged last, and the single onChanged after it covers every change made
      // above.
      this.mergeUnknownFields(other.unknownFields);
      onChanged();
      return this;
    }

    @java.lang.Override
    public final boolean isInitialized() {
      // There are no required fields, so any builder state can be built.
      return true;
    }

    @java.lang.Override
    public Builder mergeFrom(
        com.google.protobuf.CodedInputStream input,
        com.google.protobuf.ExtensionRegistryLite extensionRegistry)
        throws java.io.IOException {
      RunFlowRequest parsedMessage = null;
      try {
        // parsePartialFrom runs the parsing constructor. On malformed input the fields read before
        // the error are still merged in the finally block, and the exception is then rethrown,
        // unwrapped to the underlying IOException where one caused it.
        parsedMessage = PARSER.parsePartialFrom(input, extensionRegistry);
      } catch (com.google.protobuf.InvalidProtocolBufferException e) {
        parsedMessage = (RunFlowRequest) e.getUnfinishedMessage();
        throw e.unwrapIOException();
      } finally {
        if (parsedMessage != null) {
          mergeFrom(parsedMessage);
        }
      }
      return this;
    }
    /**
     * Bit 0x08 set means flowOutputSteps_ is an ArrayList owned by this builder alone, and bit
     * 0x10 means the same for parameterOverrides_. A bit is cleared whenever its list may be
     * shared with a message.
     */
    private int bitField0_;

    private long flowId_ ;
    @java.lang.Override
    public long getFlowId() {
      return flowId_;
    }
    /**
     * Each setter and clearer calls onChanged so that a parent builder hears of the change.
     */
    public Builder setFlowId(long value) {
      
      flowId_ = value;
      onChanged();
      return this;
    }
    public Builder clearFlowId() {
      
      flowId_ = 0L;
      onChanged();
      return this;
    }

    private java.lang.Object flowLuid_ = "";
    @java.lang.Override
    public java.lang.String getFlowLuid() {
      // Same lazy conversion as the message's getter, storing the decoded String back into the
      // builder field.
      java.lang.Object ref = flowLuid_;
      if (!(ref instanceof java.lang.String)) {
        com.google.protobuf.ByteString bs =
            (com.google.protobuf.ByteString) ref;
        java.lang.String s = bs.toStringUtf8();
        flowLuid_ = s;
        return s;
      } else {
        return (java.lang.String) ref;
      }
    }
    @java.lang.Override
    public com.google.protobuf.ByteString
        getFlowLuidBytes() {
      java.lang.Object ref = flowLuid_;
      if (ref instanceof String) {
        com.google.protobuf.ByteString b = 
            com.google.protobuf.ByteString.copyFromUtf8(
                (java.lang.String) ref);
        flowLuid_ = b;
        return b;
      } else {
        return (com.google.protobuf.ByteString) ref;
      }
    }
    /**
     * Null is rejected. The empty string is allowed, and since an empty luid is not written, it
     * has the same effect on the wire as clearFlowLuid.
     */
    public Builder setFlowLuid(
        java.lang.String value) {
      if (value == null) {
    throw new NullPointerException();
  }
  
      flowLuid_ = value;
      onChanged();
      return this;
    }
    public Builder clearFlowLuid() {
      
      // The default instance's luid is the empty string set by the private no-argument
      // constructor.
      flowLuid_ = getDefaultInstance().getFlowLuid();
      onChanged();
      return this;
    }
    public Builder setFlowLuidBytes(
        com.google.protobuf.ByteString value) {
      if (value == null) {
    throw new NullPointerException();
  }
  // Rejects bytes that are not valid UTF-8, giving the same guarantee the parser gives for field
  // 2.
  checkByteStringIsUtf8(value);
      
      flowLuid_ = value;
      onChanged();
      return this;
    }

    private int runMode_ = 0;
    @java.lang.Override public int getRunModeValue() {
      return runMode_;
    }
    /**
     * Accepts any int without checking it against RunMode. An unknown number is stored and written
     * out later, and getRunMode reports UNRECOGNIZED for it.
     */
    public Builder setRunModeValue(int value) {
      
      runMode_ = value;
      onChanged();
      return this;
    }
    @java.lang.Override
    public RunMode getRunMode() {
      @SuppressWarnings("deprecation")
      RunMode result = RunMode.valueOf(runMode_);
      return result == null ? RunMode.UNRECOGNIZED : result;
    }
    public Builder setRunMode(RunMode value) {
      if (value == null) {
        throw new NullPointerException();
      }
      
      // Stores only the constant's number, the same form the parser and setRunModeValue use.
      runMode_ = value.getNumber();
      onChanged();
      return this;
    }
    public Builder clearRunMode() {
      
      runMode_ = 0;
      onChanged();
      return this;
    }

    private java.util.List<FlowOutputStep> flowOutputSteps_ =
      java.util.Collections.emptyList();
    /**
     * Copy-on-write step. If the list is not owned, because it is the empty default or is shared
     * with a message or another builder, it is copied into a new ArrayList and bit 0x08 is set
     * before any write. Each plain-list mutator below calls this first.
     */
    private void ensureFlowOutputStepsIsMutable() {
      if (!((bitField0_ & 0x00000008) == 0x00000008)) {
        flowOutputSteps_ = new java.util.ArrayList<FlowOutputStep>(flowOutputSteps_);
        bitField0_ |= 0x00000008;
       }
    }

    /**
     * Null until first needed. Once created it holds the elements and flowOutputSteps_ is set to
     * null, so every method checks this field before touching the list.
     */
    private com.google.protobuf.RepeatedFieldBuilderV3<
        FlowOutputStep, FlowOutputStep.Builder, FlowOutputStepOrBuilder> flowOutputStepsBuilder_;

    public java.util.List<FlowOutputStep> getFlowOutputStepsList() {
      if (flowOutputStepsBuilder_ == null) {
        // Returns a read-only view, so callers cannot change the list without going through the
        // ownership check.
        return java.util.Collections.unmodifiableList(flowOutputSteps_);
      } else {
        return flowOutputStepsBuilder_.getMessageList();
      }
    }
    public int getFlowOutputStepsCount() {
      if (flowOutputStepsBuilder_ == null) {
        return flowOutputSteps_.size();
      } else {
        return flowOutputStepsBuilder_.getCount();
      }
    }
    public FlowOutputStep getFlowOutputSteps(int index) {
      if (flowOutputStepsBuilder_ == null) {
        return flowOutputSteps_.get(index);
      } else {
        return flowOutputStepsBuilder_.getMessage(index);
      }
    }
    public Builder setFlowOutputSteps(
        int index, FlowOutputStep value) {
      if (flowOutputStepsBuilder_ == null) {
        if (value == null) {
          throw new NullPointerException();
        }
        ensureFlowOutputStepsIsMutable();
        flowOutputSteps_.set(index, value);
        onChanged();
      } else {
        flowOutputStepsBuilder_.setMessage(index, value);
      }
      return this;
    }
    /**
     * builderForValue.build() takes a snapshot, so later changes to that builder do not reach the
     * stored element.
     */
    public Builder setFlowOutputSteps(
        int index, FlowOutputStep.Builder builderForValue) {
      if (flowOutputStepsBuilder_ == null) {
        ensureFlowOutputStepsIsMutable();
        flowOutputSteps_.set(index, builderForValue.build());
        onChanged();
      } else {
        flowOutputStepsBuilder_.setMessage(index, builderForValue.build());
      }
      return this;
    }
    public Builder addFlowOutputSteps(FlowOutputStep value) {
      if (flowOutputStepsBuilder_ == null) {
        if (value == null) {
          throw new NullPointerException();
        }
        ensureFlowOutputStepsIsMutable();
        flowOutputSteps_.add(value);
        onChanged();
      } else {
        flowOutputStepsBuilder_.addMessage(value);
      }
      return this;
    }
    public Builder addFlowOutputSteps(
        int index, FlowOutputStep value) {
      if (flowOutputStepsBuilder_ == null) {
        if (value == null) {
          throw new NullPointerException();
        }
        ensureFlowOutputStepsIsMutable();
        flowOutputSteps_.add(index, value);
        onChanged();
      } else {
        flowOutputStepsBuilder_.addMessage(index, value);
      }
      return this;
    }
    public Builder addFlowOutputSteps(
        FlowOutputStep.Builder builderForValue) {
      if (flowOutputStepsBuilder_ == null) {
        ensureFlowOutputStepsIsMutable();
        flowOutputSteps_.add(builderForValue.build());
        onChanged();
      } else {
        flowOutputStepsBuilder_.addMessage(builderForValue.build());
      }
      return this;
    }
    public Builder addFlowOutputSteps(
        int index, FlowOutputStep.Builder builderForValue) {
      if (flowOutputStepsBuilder_ == null) {
        ensureFlowOutputStepsIsMutable();
        flowOutputSteps_.add(index, builderForValue.build());
        onChanged();
      } else {
        flowOutputStepsBuilder_.addMessage(index, builderForValue.build());
      }
      return this;
    }
    public Builder addAllFlowOutputSteps(
        java.lang.Iterable<? extends FlowOutputStep> values) {
      if (flowOutputStepsBuilder_ == null) {
        ensureFlowOutputStepsIsMutable();
        // Appends every element of values, in iteration order, after the existing ones.
        com.google.protobuf.AbstractMessageLite.Builder.addAll(
            values, flowOutputSteps_);
        onChanged();
      } else {
        flowOutputStepsBuilder_.addAllMessages(values);
      }
      return this;
    }
    /**
     * Returns to the shared empty list rather than clearing in place, because the current list may
     * be shared with a built message.
     */
    public Builder clearFlowOutputSteps() {
      if (flowOutputStepsBuilder_ == null) {
        flowOutputSteps_ = java.util.Collections.emptyList();
        bitField0_ = (bitField0_ & ~0x00000008);
        onChanged();
      } else {
        flowOutputStepsBuilder_.clear();
      }
      return this;
    }
    public Builder removeFlowOutputSteps(int index) {
      if (flowOutputStepsBuilder_ == null) {
        ensureFlowOutputStepsIsMutable();
        flowOutputSteps_.remove(index);
        onChanged();
      } else {
        flowOutputStepsBuilder_.remove(index);
      }
      return this;
    }
    /**
     * Switches this field to field-builder form for good. The returned nested builder edits the
     * element in place and reports its changes back through the parent link.
     */
    public FlowOutputStep.Builder getFlowOutputStepsBuilder(
        int index) {
      return getFlowOutputStepsFieldBuilder().getBuilder(index);
    }
    /**
     * In plain-list form this returns the stored message; otherwise it returns the field builder's
     * view, which is a live nested builder if one was taken for that index.
     */
    public FlowOutputStepOrBuilder getFlowOutputStepsOrBuilder(
        int index) {
      if (flowOutputStepsBuilder_ == null) {
        return flowOutputSteps_.get(index);  } else {
        return flowOutputStepsBuilder_.getMessageOrBuilder(index);
      }
    }
    public java.util.List<? extends FlowOutputStepOrBuilder> 
         getFlowOutputStepsOrBuilderList() {
      if (flowOutputStepsBuilder_ != null) {
        return flowOutputStepsBuilder_.getMessageOrBuilderList();
      } else {
        return java.util.Collections.unmodifiableList(flowOutputSteps_);
      }
    }
    /**
     * Appends a default element and returns its builder, switching the field to field-builder
     * form.
     */
    public FlowOutputStep.Builder addFlowOutputStepsBuilder() {
      return getFlowOutputStepsFieldBuilder().addBuilder(
          FlowOutputStep.getDefaultInstance());
    }
    public FlowOutputStep.Builder addFlowOutputStepsBuilder(
        int index) {
      return getFlowOutputStepsFieldBuilder().addBuilder(
          index, FlowOutputStep.getDefaultInstance());
    }
    public java.util.List<FlowOutputStep.Builder> 
         getFlowOutputStepsBuilderList() {
      return getFlowOutputStepsFieldBuilder().getBuilderList();
    }
    /**
     * Creates the field builder lazily from the current list. It passes whether that list is
     * owned, so the field builder knows whether it may write into it or must copy first, and
     * passes the base class's change state from isClean. The plain list is then dropped.
     */
    private com.google.protobuf.RepeatedFieldBuilderV3<
        FlowOutputStep, FlowOutputStep.Builder, FlowOutputStepOrBuilder> 
        getFlowOutputStepsFieldBuilder() {
      if (flowOutputStepsBuilder_ == null) {
        flowOutputStepsBuilder_ = new com.google.protobuf.RepeatedFieldBuilderV3<
            FlowOutputStep, FlowOutputStep.Builder, FlowOutputStepOrBuilder>(
                flowOutputSteps_,
                ((bitField0_ & 0x00000008) == 0x00000008),
                getParentForChildren(),
                isClean());
        flowOutputSteps_ = null;
      }
      return flowOutputStepsBuilder_;
    }

    /**
     * Same two-form scheme as flowOutputSteps_, with bit 0x10 as its ownership flag.
     */
    private java.util.List<FlowParameter> parameterOverrides_ =
      java.util.Collections.emptyList();
    private void ensureParameterOverridesIsMutable() {
      if (!((bitField0_ & 0x00000010) == 0x00000010)) {
        parameterOverrides_ = new java.util.ArrayList<FlowParameter>(parameterOverrides_);
        bitField0_ |= 0x00000010;
       }
    }

    private com.google.protobuf.RepeatedFieldBuilderV3<
        FlowParameter, FlowParameter.Builder, FlowParameterOrBuilder> parameterOverridesBuilder_;

    public java.util.List<FlowParameter> getParameterOverridesList() {
      if (parameterOverridesBuilder_ == null) {
        return java.util.Collections.unmodifiableList(parameterOverrides_);
      } else {
        return parameterOverridesBuilder_.getMessageList();
      }
    }
    public int getParameterOverridesCount() {
      if (parameterOverridesBuilder_ == null) {
        return parameterOverrides_.size();
      } else {
        return parameterOverridesBuilder_.getCount();
      }
    }
    public FlowParameter getParameterOverrides(int index) {
      if (parameterOverridesBuilder_ == null) {
        return parameterOverrides_.get(index);
      } else {
        return parameterOverridesBuilder_.getMessage(index);
      }
    }
    public Builder setParameterOverrides(
        int index, FlowParameter value) {
      if (parameterOverridesBuilder_ == null) {
        if (value == null) {
          throw new NullPointerException();
        }
        ensureParameterOverridesIsMutable();
        parameterOverrides_.set(index, value);
        onChanged();
      } else {
        parameterOverridesBuilder_.setMessage(index, value);
      }
      return this;
    }
    public Builder setParameterOverrides(
        int index, FlowParameter.Builder builderForValue) {
      if (parameterOverridesBuilder_ == null) {
        ensureParameterOverridesIsMutable();
        parameterOverrides_.set(index, builderForValue.build());
        onChanged();
      } else {
        parameterOverridesBuilder_.setMessage(index, builderForValue.build());
      }
      return this;
    }
    public Builder addParameterOverrides(FlowParameter value) {
      if (parameterOverridesBuilder_ == null) {
        if (value == null) {
          throw new NullPointerException();
        }
        ensureParameterOverridesIsMutable();
        parameterOverrides_.add(value);
        onChanged();
      } else {
        parameterOverridesBuilder_.addMessage(value);
      }
      return this;
    }
    public Builder addParameterOverrides(
        int index, FlowParameter value) {
      if (parameterOverridesBuilder_ == null) {
        if (value == null) {
          throw new NullPointerException();
        }
        ensureParameterOverridesIsMutable();
        parameterOverrides_.add(index, value);
        onChanged();
      } else {
        parameterOverridesBuilder_.addMessage(index, value);
      }
      return this;
    }
    public Builder addParameterOverrides(
        FlowParameter.Builder builderForValue) {
      if (parameterOverridesBuilder_ == null) {
        ensureParameterOverridesIsMutable();
        parameterOverrides_.add(builderForValue.build());
        onChanged();
      } else {
        parameterOverridesBuilder_.addMessage(builderForValue.build());
      }
      return this;
    }
    public Builder addParameterOverrides(
        int index, FlowParameter.Builder builderForValue) {
      if (parameterOverridesBuilder_ == null) {
        ensureParameterOverridesIsMutable();
        parameterOverrides_.add(index, builderForValue.build());
        onChanged();
      } else {
        parameterOverridesBuilder_.addMessage(index, builderForValue.build());
      }
      return this;
    }
    public Builder addAllParameterOverrides(
        java.lang.Iterable<? extends FlowParameter> values) {
      if (parameterOverridesBuilder_ == null) {
        // Ensures a private copy first, then appends every element of values after the existing
        // ones.
        ensureParameterOverridesIsMutable();
        com.google.protobuf.AbstractMessageLite.Builder.addAll(
            values, parameterOverrides_);
        onChanged();
      } else {
        parameterOverridesBuilder_.addAllMessages(values);
      }
      return this;
    }
    /**
     * Like clearFlowOutputSteps, this swaps in the shared empty list rather than clearing a list a
     * message may share.
     */
    public Builder clearParameterOverrides() {
      if (parameterOverridesBuilder_ == null) {
        parameterOverrides_ = java.util.Collections.emptyList();
        bitField0_ = (bitField0_ & ~0x00000010);
        onChanged();
      } else {
        parameterOverridesBuilder_.clear();
      }
      return this;
    }
    public Builder removeParameterOverrides(int index) {
      if (parameterOverridesBuilder_ == null) {
        ensureParameterOverridesIsMutable();
        parameterOverrides_.remove(index);
        onChanged();
      } else {
        parameterOverridesBuilder_.remove(index);
      }
      return this;
    }
    /**
     * Switches parameterOverrides to field-builder form for good and returns a live builder for
     * the element at index.
     */
    public FlowParameter.Builder getParameterOverridesBuilder(
        int index) {
      return getParameterOverridesFieldBuilder().getBuilder(index);
    }
    public FlowParameterOrBuilder getParameterOverridesOrBuilder(
        int index) {
      if (parameterOverridesBuilder_ == null) {
        return parameterOverrides_.get(index);  } else {
        return parameterOverridesBuilder_.getMessageOrBuilder(index);
      }
    }
    public java.util.List<? extends FlowParameterOrBuilder> 
         getParameterOverridesOrBuilderList() {
      if (parameterOverridesBuilder_ != null) {
        return parameterOverridesBuilder_.getMessageOrBuilderList();
      } else {
        return java.util.Collections.unmodifiableList(parameterOverrides_);
      }
    }
    public FlowParameter.Builder addParameterOverridesBuilder() {
      return getParameterOverridesFieldBuilder().addBuilder(
          FlowParameter.getDefaultInstance());
    }
    public FlowParameter.Builder addParameterOverridesBuilder(
        int index) {
      return getParameterOverridesFieldBuilder().addBuilder(
          index, FlowParameter.getDefaultInstance());
    }
    public java.util.List<FlowParameter.Builder> 
         getParameterOverridesBuilderList() {
      return getParameterOverridesFieldBuilder().getBuilderList();
    }
    /**
     * Creates the field builder lazily from the current list and its ownership bit, then drops the
     * plain list.
     */
    private com.google.protobuf.RepeatedFieldBuilderV3<
        FlowParameter, FlowParameter.Builder, FlowParameterOrBuilder> 
        getParameterOverridesFieldBuilder() {
      if (parameterOverridesBuilder_ == null) {
        parameterOverridesBuilder_ = new com.google.protobuf.RepeatedFieldBuilderV3<
            FlowParameter, FlowParameter.Builder, FlowParameterOrBuilder>(
                parameterOverrides_,
                ((bitField0_ & 0x00000010) == 0x00000010),
                getParentForChildren(),
                isClean());
        parameterOverrides_ = null;
      }
      return parameterOverridesBuilder_;
    }
    @java.lang.Override
    public final Builder setUnknownFields(
        final com.google.protobuf.UnknownFieldSet unknownFields) {
      return super.setUnknownFieldsProto3(unknownFields);
    }

    @java.lang.Override
    public final Builder mergeUnknownFields(
        final com.google.protobuf.UnknownFieldSet unknownFields) {
      return super.mergeUnknownFields(unknownFields);
    }

  }

  /**
   * Single shared instance with every field at its default. newBuilder, getDefaultInstance and the
   * identity check in mergeFrom all rely on this one object.
   */
  private static final RunFlowRequest DEFAULT_INSTANCE;
  static {
    DEFAULT_INSTANCE = new RunFlowRequest();
  }

  public static RunFlowRequest getDefaultInstance() {
    return DEFAULT_INSTANCE;
  }

  /**
   * Holds no state and is shared by every parse method; parser() and getParserForType expose it to
   * callers.
   */
  private static final com.google.protobuf.Parser<RunFlowRequest>
      PARSER = new com.google.protobuf.AbstractParser<RunFlowRequest>() {
    @java.lang.Override
    public RunFlowRequest parsePartialFrom(
        com.google.protobuf.CodedInputStream input,
        com.google.protobuf.ExtensionRegistryLite extensionRegistry)
        throws com.google.protobuf.InvalidProtocolBufferException {
      // Returns the possibly partial message. AbstractParser's parseFrom methods then check
      // isInitialized, which always passes for this type.
      return new RunFlowRequest(input, extensionRegistry);
    }
  };

  public static com.google.protobuf.Parser<RunFlowRequest> parser() {
    return PARSER;
  }

  @java.lang.Override
  public com.google.protobuf.Parser<RunFlowRequest> getParserForType() {
    return PARSER;
  }

  @java.lang.Override
  public RunFlowRequest getDefaultInstanceForType() {
    return DEFAULT_INSTANCE;
  }

}
