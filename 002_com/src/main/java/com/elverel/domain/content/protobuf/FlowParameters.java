/*
 * Holds a protocol-buffers message made of three text fields, one boolean and one enum number,
 * together with its binary reader, its writer and a mutable Builder. Raw bytes come in through the
 * static parseFrom overloads or parser(), and every path goes through PARSER to the private stream
 * constructor, which reads tags until the input ends and keeps any field it does not recognise.
 * Otherwise a message is made by calling newBuilder(), then setters, then build(); build copies
 * the builder's field values into a new instance. Text fields are held either as a String or as a
 * ByteString, and the getters swap between the two forms lazily. getSerializedSize and hashCode
 * cache their results, and those caches rely on field values not changing after construction.
 */
package com.elverel.domain.content.protobuf;

import com.google.protobuf.AbstractParser;
import com.google.protobuf.ByteString;
import com.google.protobuf.CodedInputStream;
import com.google.protobuf.CodedOutputStream;
import com.google.protobuf.Descriptors;
import com.google.protobuf.ExtensionRegistryLite;
import com.google.protobuf.GeneratedMessageV3;
import com.google.protobuf.Internal;
import com.google.protobuf.InvalidProtocolBufferException;
import com.google.protobuf.Message;
import com.google.protobuf.Parser;
import com.google.protobuf.UnknownFieldSet;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;

/**
 * Field values are written only by the constructors and Builder.buildPartial. The lazy getters may
 * later replace a field with the same text in its other form, but never with a different value.
 */
public final class FlowParameters extends GeneratedMessageV3
    implements FlowParametersOrBuilder {
private static final long serialVersionUID = 0L;
  // Use FlowParameters.newBuilder() to construct.
  private FlowParameters(GeneratedMessageV3.Builder<?> builder) {
    // Used by Builder.buildPartial, which assigns every field value right after this call returns.
    super(builder);
  }
  /**
   * Sets the proto3 defaults: empty strings, false and enum number 0. A field that is absent from
   * the input therefore reads as these values. DEFAULT_INSTANCE is built this way, and the parsing
   * constructor starts from it through this().
   */
  private FlowParameters() {
    projectLuid_ = "";
    flowName_ = "";
    description_ = "";
    allowOverwrite_ = false;
    embedMode_ = 0;
  }

  @Override
  public final UnknownFieldSet getUnknownFields() {
    return this.unknownFields;
  }
  private FlowParameters(
      CodedInputStream input,
      ExtensionRegistryLite extensionRegistry)
      throws InvalidProtocolBufferException {
    this();
    int mutable_bitField0_ = 0;
    // Collects every field whose tag is not one of the five handled below, so that writeTo can
    // emit it again unchanged.
    UnknownFieldSet.Builder unknownFields =
        UnknownFieldSet.newBuilder();
    try {
      boolean done = false;
      while (!done) {
        // Each tag packs the field number and the wire type as number * 8 + type. readTag returns
        // 0 when the input is exhausted, which ends the loop.
        int tag = input.readTag();
        switch (tag) {
          case 0:
            done = true;
            break;
          // 10 = 1 * 8 + 2, so field 1 with the length-delimited wire type. readStringRequireUtf8
          // throws on malformed UTF-8 instead of storing it. If the field appears twice, the later
          // value wins.
          case 10: {
            String s = input.readStringRequireUtf8();

            projectLuid_ = s;
            break;
          }
          // 18 = 2 * 8 + 2, so field 2, length-delimited.
          case 18: {
            String s = input.readStringRequireUtf8();

            flowName_ = s;
            break;
          }
          // 26 = 3 * 8 + 2, so field 3, length-delimited.
          case 26: {
            String s = input.readStringRequireUtf8();

            description_ = s;
            break;
          }
          // 32 = 4 * 8 + 0, so field 4 with the varint wire type.
          case 32: {

            allowOverwrite_ = input.readBool();
            break;
          }
          // 40 = 5 * 8 + 0, so field 5, varint. The raw number is stored without checking it
          // against the EmbedMode constants. An unknown number therefore survives a round trip,
          // and getEmbedMode reports it as UNRECOGNIZED.
          case 40: {
            int rawValue = input.readEnum();

            embedMode_ = rawValue;
            break;
          }
          // Any other tag lands here, including a known field number that arrives with a different
          // wire type; it is kept in unknownFields. A false return ends parsing.
          default: {
            if (!parseUnknownFieldProto3(
                input, unknownFields, extensionRegistry, tag)) {
              done = true;
            }
            break;
          }
        }
      }
    } catch (InvalidProtocolBufferException e) {
      // Attaches the partly filled message, so that callers such as Builder.mergeFrom can still
      // use the fields read before the failure.
      throw e.setUnfinishedMessage(this);
    } catch (IOException e) {
      // Plain I/O errors are wrapped into the same exception type and also carry the partial
      // message.
      throw new InvalidProtocolBufferException(
          e).setUnfinishedMessage(this);
    } finally {
      // Runs on both success and failure, so a partial message also receives the unknown fields
      // read so far.
      this.unknownFields = unknownFields.build();
      makeExtensionsImmutable();
    }
  }
  public static final Descriptors.Descriptor
      getDescriptor() {
    return FlowDraftServiceOuterClass.internal_static_com_elverel_domain_content_protobuf_FlowParameters_descriptor;
  }

  @Override
  protected FieldAccessorTable
      internalGetFieldAccessorTable() {
    // Binds the shared accessor table to this class and its Builder on first use. Reflective field
    // access, such as Builder.setField, goes through this table.
    return FlowDraftServiceOuterClass.internal_static_com_elverel_domain_content_protobuf_FlowParameters_fieldAccessorTable
        .ensureFieldAccessorsInitialized(
            FlowParameters.class, FlowParameters.Builder.class);
  }

  public static final int PROJECT_LUID_FIELD_NUMBER = 1;
  /**
   * Holds either a String or a ByteString of UTF-8 bytes, and both forms stand for the same text.
   * The field is volatile so that a form stored by one thread's getter is seen whole by other
   * threads.
   */
  private volatile Object projectLuid_;
  /**
   * <pre>
   * project LUID
   * </pre>
   *
   * <code>string project_luid = 1;</code>
   * @return The projectLuid.
   */
  @Override
  public String getProjectLuid() {
    // If parsing left bytes here, this decodes them once and stores the String, so later calls
    // return it without decoding again.
    Object ref = projectLuid_;
    if (ref instanceof String) {
      return (String) ref;
    } else {
      ByteString bs = 
          (ByteString) ref;
      String s = bs.toStringUtf8();
      projectLuid_ = s;
      return s;
    }
  }
  /**
   * <pre>
   * project LUID
   * </pre>
   *
   * <code>string project_luid = 1;</code>
   * @return The bytes for projectLuid.
   */
  @Override
  public ByteString
      getProjectLuidBytes() {
    // Encodes the String to UTF-8 and caches the ByteString. writeTo and getSerializedSize call
    // this for their emptiness test, so the encoding happens only once.
    Object ref = projectLuid_;
    if (ref instanceof String) {
      ByteString b = 
          ByteString.copyFromUtf8(
              (String) ref);
      projectLuid_ = b;
      return b;
    } else {
      return (ByteString) ref;
    }
  }

  public static final int FLOW_NAME_FIELD_NUMBER = 2;
  /**
   * Uses the same lazy String/ByteString swap as projectLuid_.
   */
  private volatile Object flowName_;
  /**
   * <pre>
   * flow name
   * </pre>
   *
   * <code>string flow_name = 2;</code>
   * @return The flowName.
   */
  @Override
  public String getFlowName() {
    Object ref = flowName_;
    if (ref instanceof String) {
      return (String) ref;
    } else {
      ByteString bs = 
          (ByteString) ref;
      // Decoding replaces the bytes with the String here as well; the two getters for this field
      // keep swapping the stored form each time they alternate.
      String s = bs.toStringUtf8();
      flowName_ = s;
      return s;
    }
  }
  /**
   * <pre>
   * flow name
   * </pre>
   *
   * <code>string flow_name = 2;</code>
   * @return The bytes for flowName.
   */
  @Override
  public ByteString
      getFlowNameBytes() {
    Object ref = flowName_;
    if (ref instanceof String) {
      ByteString b = 
          ByteString.copyFromUtf8(
              (String) ref);
      flowName_ = b;
      return b;
    } else {
      return (ByteString) ref;
    }
  }

  public static final int DESCRIPTION_FIELD_NUMBER = 3;
  /**
   * Uses the same dual representation as the other two text fields.
   */
  private volatile Object description_;
  /**
   * <code>string description = 3;</code>
   * @return The description.
   */
  @Override
  public String getDescription() {
    Object ref = description_;
    if (ref instanceof String) {
      return (String) ref;
    } else {
      ByteString bs = 
          (ByteString) ref;
      String s = bs.toStringUtf8();
      description_ = s;
      return s;
    }
  }
  /**
   * <code>string description = 3;</code>
   * @return The bytes for description.
   */
  @Override
  public ByteString
      getDescriptionBytes() {
    Object ref = description_;
    if (ref instanceof String) {
      ByteString b = 
          ByteString.copyFromUtf8(
              (String) ref);
      description_ = b;
      return b;
    } else {
      return (ByteString) ref;
    }
  }

  public static final int ALLOW_OVERWRITE_FIELD_NUMBER = 4;
  private boolean allowOverwrite_;
  /**
   * <code>bool allow_overwrite = 4;</code>
   * @return The allowOverwrite.
   */
  @Override
  public boolean getAllowOverwrite() {
    return allowOverwrite_;
  }

  public static final int EMBED_MODE_FIELD_NUMBER = 5;
  /**
   * Stores the raw wire number, kept even when no EmbedMode constant matches it.
   */
  private int embedMode_;
  /**
   * <code>.com.elverel.domain.content.protobuf.EmbedMode embed_mode = 5;</code>
   * @return The enum numeric value on the wire for embedMode.
   */
  @Override public int getEmbedModeValue() {
    return embedMode_;
  }
  /**
   * <code>.com.elverel.domain.content.protobuf.EmbedMode embed_mode = 5;</code>
   * @return The embedMode.
   */
  @Override public EmbedMode getEmbedMode() {
    // valueOf returns null for a number that has no constant. Such a number is reported as
    // UNRECOGNIZED here, while getEmbedModeValue still returns the stored number.
    @SuppressWarnings("deprecation")
    EmbedMode result = EmbedMode.valueOf(embedMode_);
    return result == null ? EmbedMode.UNRECOGNIZED : result;
  }

  /**
   * -1 means not yet computed, 1 means initialized and 0 means not initialized. The method below
   * only ever stores 1.
   */
  private byte memoizedIsInitialized = -1;
  @Override
  public final boolean isInitialized() {
    byte isInitialized = memoizedIsInitialized;
    if (isInitialized == 1) return true;
    if (isInitialized == 0) return false;

    // No field here is required, so the first call caches true and every later call returns it at
    // once.
    memoizedIsInitialized = 1;
    return true;
  }

  @Override
  public void writeTo(CodedOutputStream output)
                      throws IOException {
    // Each field equal to its default is left out of the output, as proto3 does. The check goes
    // through the Bytes getter, so projectLuid_ already holds the encoded form that writeString
    // then emits.
    if (!getProjectLuidBytes().isEmpty()) {
      GeneratedMessageV3.writeString(output, 1, projectLuid_);
    }
    if (!getFlowNameBytes().isEmpty()) {
      GeneratedMessageV3.writeString(output, 2, flowName_);
    }
    if (!getDescriptionBytes().isEmpty()) {
      GeneratedMessageV3.writeString(output, 3, description_);
    }
    if (allowOverwrite_ != false) {
      output.writeBool(4, allowOverwrite_);
    }
    // The enum is written only when its number differs from IMPLICIT's number.
    if (embedMode_ != EmbedMode.IMPLICIT.getNumber()) {
      output.writeEnum(5, embedMode_);
    }
    // Unrecognised fields kept from parsing are appended after the known ones, so they are passed
    // on rather than lost.
    unknownFields.writeTo(output);
  }

  @Override
  public int getSerializedSize() {
    // memoizedSize is -1 until the first call. The checks below must mirror writeTo exactly, or
    // the cached size would differ from the bytes written.
    int size = memoizedSize;
    if (size != -1) return size;

    size = 0;
    // Example: with only flowName set to "ab", field 2 contributes 1 tag byte + 1 length byte + 2
    // data bytes = 4, and the total is 4 plus the unknown fields.
    if (!getProjectLuidBytes().isEmpty()) {
      size += GeneratedMessageV3.computeStringSize(1, projectLuid_);
    }
    if (!getFlowNameBytes().isEmpty()) {
      size += GeneratedMessageV3.computeStringSize(2, flowName_);
    }
    if (!getDescriptionBytes().isEmpty()) {
      size += GeneratedMessageV3.computeStringSize(3, description_);
    }
    if (allowOverwrite_ != false) {
      size += CodedOutputStream.computeBoolSize(4, allowOverwrite_);
    }
    if (embedMode_ != EmbedMode.IMPLICIT.getNumber()) {
      size += CodedOutputStream.computeEnumSize(5, embedMode_);
    }
    size += unknownFields.getSerializedSize();
    memoizedSize = size;
    return size;
  }

  @Override
  public boolean equals(final Object obj) {
    if (obj == this) {
     return true;
    }
    if (!(obj instanceof FlowParameters)) {
      // Any other object goes to the superclass comparison.
      return super.equals(obj);
    }
    FlowParameters other = (FlowParameters) obj;

    // Comparing the decoded Strings makes a field held as a ByteString equal to the same text held
    // as a String.
    if (!getProjectLuid()
        .equals(other.getProjectLuid())) return false;
    if (!getFlowName()
        .equals(other.getFlowName())) return false;
    if (!getDescription()
        .equals(other.getDescription())) return false;
    if (getAllowOverwrite()
        != other.getAllowOverwrite()) return false;
    // Raw numbers are compared, so two different unrecognised numbers are unequal even though both
    // read as UNRECOGNIZED.
    if (embedMode_ != other.embedMode_) return false;
    if (!unknownFields.equals(other.unknownFields)) return false;
    return true;
  }

  @Override
  public int hashCode() {
    // 0 marks the hash as not yet computed. A hash that happens to compute to 0 is therefore
    // recomputed on every call, with the same result.
    if (memoizedHashCode != 0) {
      return memoizedHashCode;
    }
    // Each field number is mixed in before its value, so the same text stored in different fields
    // yields different hashes. The descriptor is mixed in first.
    int hash = 41;
    hash = (19 * hash) + getDescriptor().hashCode();
    hash = (37 * hash) + PROJECT_LUID_FIELD_NUMBER;
    hash = (53 * hash) + getProjectLuid().hashCode();
    hash = (37 * hash) + FLOW_NAME_FIELD_NUMBER;
    hash = (53 * hash) + getFlowName().hashCode();
    hash = (37 * hash) + DESCRIPTION_FIELD_NUMBER;
    hash = (53 * hash) + getDescription().hashCode();
    hash = (37 * hash) + ALLOW_OVERWRITE_FIELD_NUMBER;
    hash = (53 * hash) + Internal.hashBoolean(
        getAllowOverwrite());
    hash = (37 * hash) + EMBED_MODE_FIELD_NUMBER;
    hash = (53 * hash) + embedMode_;
    hash = (29 * hash) + unknownFields.hashCode();
    memoizedHashCode = hash;
    return hash;
  }

  /**
   * The in-memory overloads delegate straight to PARSER and report malformed data as
   * InvalidProtocolBufferException.
   */
  public static FlowParameters parseFrom(
      ByteBuffer data)
      throws InvalidProtocolBufferException {
    return PARSER.parseFrom(data);
  }
  public static FlowParameters parseFrom(
      ByteBuffer data,
      ExtensionRegistryLite extensionRegistry)
      throws InvalidProtocolBufferException {
    return PARSER.parseFrom(data, extensionRegistry);
  }
  public static FlowParameters parseFrom(
      ByteString data)
      throws InvalidProtocolBufferException {
    return PARSER.parseFrom(data);
  }
  public static FlowParameters parseFrom(
      ByteString data,
      ExtensionRegistryLite extensionRegistry)
      throws InvalidProtocolBufferException {
    return PARSER.parseFrom(data, extensionRegistry);
  }
  public static FlowParameters parseFrom(byte[] data)
      throws InvalidProtocolBufferException {
    return PARSER.parseFrom(data);
  }
  public static FlowParameters parseFrom(
      byte[] data,
      ExtensionRegistryLite extensionRegistry)
      throws InvalidProtocolBufferException {
    return PARSER.parseFrom(data, extensionRegistry);
  }
  public static FlowParameters parseFrom(InputStream input)
      throws IOException {
    // The stream overloads use parseWithIOException, so a failure of the stream itself surfaces as
    // a plain IOException rather than a protocol error.
    return GeneratedMessageV3.parseWithIOException(PARSER, input);
  }
  public static FlowParameters parseFrom(
      InputStream input,
      ExtensionRegistryLite extensionRegistry)
      throws IOException {
    return GeneratedMessageV3.parseWithIOException(PARSER, input, extensionRegistry);
  }
  public static FlowParameters parseDelimitedFrom(InputStream input)
      throws IOException {
    // Reads a varint length prefix first and then exactly that many bytes, so several messages can
    // be read one after another from one stream.
    return GeneratedMessageV3.parseDelimitedWithIOException(PARSER, input);
  }
  public static FlowParameters parseDelimitedFrom(
      InputStream input,
      ExtensionRegistryLite extensionRegistry)
      throws IOException {
    return GeneratedMessageV3.parseDelimitedWithIOException(PARSER, input, extensionRegistry);
  }
  public static FlowParameters parseFrom(
      CodedInputStream input)
      throws IOException {
    return GeneratedMessageV3.parseWithIOException(PARSER, input);
  }
  public static FlowParameters parseFrom(
      CodedInputStream input,
      ExtensionRegistryLite extensionRegistry)
      throws IOException {
    return GeneratedMessageV3.parseWithIOException(PARSER, input, extensionRegistry);
  }

  @Override
  public Builder newBuilderForType() { return newBuilder(); }
  public static Builder newBuilder() {
    // toBuilder on the default instance returns a fresh Builder with every field at its default.
    return DEFAULT_INSTANCE.toBuilder();
  }
  public static Builder newBuilder(FlowParameters prototype) {
    // Only the prototype's non-default fields are copied in, following the merge rules of
    // Builder.mergeFrom(FlowParameters).
    return DEFAULT_INSTANCE.toBuilder().mergeFrom(prototype);
  }
  @Override
  public Builder toBuilder() {
    // The default instance has nothing to copy, so merging it is skipped.
    return this == DEFAULT_INSTANCE
        ? new Builder() : new Builder().mergeFrom(this);
  }

  @Override
  protected Builder newBuilderForType(
      BuilderParent parent) {
    // A builder with a parent notifies that parent through onChanged whenever a setter runs.
    Builder builder = new Builder(parent);
    return builder;
  }
  /**
   * Protobuf type {@code com.elverel.domain.content.protobuf.FlowParameters}
   */
  public static final class Builder extends
      GeneratedMessageV3.Builder<Builder> implements
      // @@protoc_insertion_point(builder_implements:com.elverel.domain.content.protobuf.FlowParameters)
      FlowParametersOrBuilder {
    public static final Descriptors.Descriptor
        getDescriptor() {
      return FlowDraftServiceOuterClass.internal_static_com_elverel_domain_content_protobuf_FlowParameters_descriptor;
    }

    @Override
    protected FieldAccessorTable
        internalGetFieldAccessorTable() {
      return FlowDraftServiceOuterClass.internal_static_com_elverel_domain_content_protobuf_FlowParameters_fieldAccessorTable
          .ensureFieldAccessorsInitialized(
              FlowParameters.class, FlowParameters.Builder.class);
    }

    // Construct using com.elverel.domain.content.protobuf.FlowParameters.newBuilder()
    private Builder() {
      maybeForceBuilderInitialization();
    }

    private Builder(
        BuilderParent parent) {
      super(parent);
      maybeForceBuilderInitialization();
    }
    private void maybeForceBuilderInitialization() {
      if (FlowParameters.alwaysUseFieldBuilders) {
      }
    }
    @Override
    public Builder clear() {
      // Resets to the same defaults as the message's no-arg constructor, so a cleared builder
      // builds a message equal to the default instance.
      super.clear();
      projectLuid_ = "";

      flowName_ = "";

      description_ = "";

      allowOverwrite_ = false;

      embedMode_ = 0;

      return this;
    }

    @Override
    public Descriptors.Descriptor
        getDescriptorForType() {
      return FlowDraftServiceOuterClass.internal_static_com_elverel_domain_content_protobuf_FlowParameters_descriptor;
    }

    @Override
    public FlowParameters getDefaultInstanceForType() {
      return FlowParameters.getDefaultInstance();
    }

    @Override
    public FlowParameters build() {
      // isInitialized always returns true for this type, so this check never throws here.
      FlowParameters result = buildPartial();
      if (!result.isInitialized()) {
        throw newUninitializedMessageException(result);
      }
      return result;
    }

    @Override
    public FlowParameters buildPartial() {
      // Copies field references in whichever form they are held. Setters called later replace the
      // builder's references rather than changing the built message.
      FlowParameters result = new FlowParameters(this);
      result.projectLuid_ = projectLuid_;
      result.flowName_ = flowName_;
      result.description_ = description_;
      result.allowOverwrite_ = allowOverwrite_;
      result.embedMode_ = embedMode_;
      onBuilt();
      return result;
    }

    @Override
    public Builder clone() {
      return super.clone();
    }
    @Override
    public Builder setField(
        Descriptors.FieldDescriptor field,
        Object value) {
      return super.setField(field, value);
    }
    @Override
    public Builder clearField(
        Descriptors.FieldDescriptor field) {
      return super.clearField(field);
    }
    @Override
    public Builder clearOneof(
        Descriptors.OneofDescriptor oneof) {
      return super.clearOneof(oneof);
    }
    @Override
    public Builder setRepeatedField(
        Descriptors.FieldDescriptor field,
        int index, Object value) {
      return super.setRepeatedField(field, index, value);
    }
    @Override
    public Builder addRepeatedField(
        Descriptors.FieldDescriptor field,
        Object value) {
      return super.addRepeatedField(field, value);
    }
    @Override
    public Builder mergeFrom(Message other) {
      // A FlowParameters takes the typed path below; any other Message is merged reflectively by
      // the superclass.
      if (other instanceof FlowParameters) {
        return mergeFrom((FlowParameters)other);
      } else {
        super.mergeFrom(other);
        return this;
      }
    }

    public Builder mergeFrom(FlowParameters other) {
      // The default instance has only default values, so there is nothing to merge.
      if (other == FlowParameters.getDefaultInstance()) return this;
      // Only non-empty text overwrites the builder's value. Proto3 cannot tell an unset field from
      // an empty one, so merging in a flowName of "" keeps the builder's existing name.
      if (!other.getProjectLuid().isEmpty()) {
        projectLuid_ = other.projectLuid_;
        onChanged();
      }
      if (!other.getFlowName().isEmpty()) {
        flowName_ = other.flowName_;
        onChanged();
      }
      if (!other.getDescription().isEmpty()) {
        description_ = other.description_;
        onChanged();
      }
      // Only true is merged. If the builder holds true and other holds false, the builder stays
      // true.
      if (other.getAllowOverwrite() != false) {
        setAllowOverwrite(other.getAllowOverwrite());
      }
      // Any nonzero raw number replaces the builder's value, including a number that has no
      // constant.
      if (other.embedMode_ != 0) {
        setEmbedModeValue(other.getEmbedModeValue());
      }
      // The incoming unknown fields are combined with those the builder already holds.
      this.mergeUnknownFields(other.unknownFields);
      onChanged();
      return this;
    }

    @Override
    public final boolean isInitialized() {
      // There are no required fields, so a builder is always ready to build.
      return true;
    }

    @Override
    public Builder mergeFrom(
        CodedInputStream input,
        ExtensionRegistryLite extensionRegistry)
        throws IOException {
      FlowParameters parsedMessage = null;
      try {
        parsedMessage = PARSER.parsePartialFrom(input, extensionRegistry);
      } catch (InvalidProtocolBufferException e) {
        // On failure, the fields read before the error are still merged in the finally block
        // before the exception is rethrown. The builder can therefore be partly updated after this
        // method throws.
        parsedMessage = (FlowParameters) e.getUnfinishedMessage();
        throw e.unwrapIOException();
      } finally {
        if (parsedMessage != null) {
          mergeFrom(parsedMessage);
        }
      }
      return this;
    }

    /**
     * Uses the same String/ByteString dual form as the message field, but without volatile.
     */
    private Object projectLuid_ = "";
    /**
     * <pre>
     * project LUID
     * </pre>
     *
     * <code>string project_luid = 1;</code>
     * @return The projectLuid.
     */
    public String getProjectLuid() {
      Object ref = projectLuid_;
      if (!(ref instanceof String)) {
        ByteString bs = (ByteString) ref;
        String s = bs.toStringUtf8();
        projectLuid_ = s;
        return s;
      } else {
        return (String) ref;
      }
    }
    /**
     * <pre>
     * project LUID
     * </pre>
     *
     * <code>string project_luid = 1;</code>
     * @return The bytes for projectLuid.
     */
    public ByteString
        getProjectLuidBytes() {
      Object ref = projectLuid_;
      if (ref instanceof String) {
        ByteString b = 
            ByteString.copyFromUtf8(
                (String) ref);
        projectLuid_ = b;
        return b;
      } else {
        return (ByteString) ref;
      }
    }
    /**
     * <pre>
     * project LUID
     * </pre>
     *
     * <code>string project_luid = 1;</code>
     * @param value The projectLuid to set.
     * @return This builder for chaining.
     */
    public Builder setProjectLuid(
        String value) {
      // Null is rejected. An empty string is accepted and has the same effect as clearProjectLuid,
      // since empty values are not serialised.
      if (value == null) {
    throw new NullPointerException();
  }
  
      projectLuid_ = value;
      onChanged();
      return this;
    }
    /**
     * <pre>
     * project LUID
     * </pre>
     *
     * <code>string project_luid = 1;</code>
     * @return This builder for chaining.
     */
    public Builder clearProjectLuid() {
      
      // The default instance's value is the empty string set by the no-arg constructor.
      projectLuid_ = getDefaultInstance().getProjectLuid();
      onChanged();
      return this;
    }
    /**
     * <pre>
     * project LUID
     * </pre>
     *
     * <code>string project_luid = 1;</code>
     * @param value The bytes for projectLuid to set.
     * @return This builder for chaining.
     */
    public Builder setProjectLuidBytes(
        ByteString value) {
      if (value == null) {
    throw new NullPointerException();
  }
  // Bytes that are not valid UTF-8 are rejected with an exception, so the String getters can
  // always decode what is stored.
  checkByteStringIsUtf8(value);
      
      projectLuid_ = value;
      onChanged();
      return this;
    }

    private Object flowName_ = "";
    /**
     * <pre>
     * flow name
     * </pre>
     *
     * <code>string flow_name = 2;</code>
     * @return The flowName.
     */
    public String getFlowName() {
      Object ref = flowName_;
      if (!(ref instanceof String)) {
        ByteString bs = (ByteString) ref;
        String s = bs.toStringUtf8();
        flowName_ = s;
        return s;
      } else {
        return (String) ref;
      }
    }
    /**
     * <pre>
     * flow name
     * </pre>
     *
     * <code>string flow_name = 2;</code>
     * @return The bytes for flowName.
     */
    public ByteString
        getFlowNameBytes() {
      Object ref = flowName_;
      if (ref instanceof String) {
        ByteString b = 
            ByteString.copyFromUtf8(
                (String) ref);
        flowName_ = b;
        return b;
      } else {
        return (ByteString) ref;
      }
    }
    /**
     * <pre>
     * flow name
     * </pre>
     *
     * <code>string flow_name = 2;</code>
     * @param value The flowName to set.
     * @return This builder for chaining.
     */
    public Builder setFlowName(
        String value) {
      // The same null rule applies as for setProjectLuid; an empty name equals the default and is
      // left out of the output.
      if (value == null) {
    throw new NullPointerException();
  }
  
      flowName_ = value;
      onChanged();
      return this;
    }
    /**
     * <pre>
     * flow name
     * </pre>
     *
     * <code>string flow_name = 2;</code>
     * @return This builder for chaining.
     */
    public Builder clearFlowName() {
      
      flowName_ = getDefaultInstance().getFlowName();
      onChanged();
      return this;
    }
    /**
     * <pre>
     * flow name
     * </pre>
     *
     * <code>string flow_name = 2;</code>
     * @param value The bytes for flowName to set.
     * @return This builder for chaining.
     */
    public Builder setFlowNameBytes(
        ByteString value) {
      if (value == null) {
    throw new NullPointerException();
  }
  // Checked for UTF-8 for the same reason as setProjectLuidBytes.
  checkByteStringIsUtf8(value);
      
      flowName_ = value;
      onChanged();
      return this;
    }

    private Object description_ = "";
    /**
     * <code>string description = 3;</code>
     * @return The description.
     */
    public String getDescription() {
      Object ref = description_;
      if (!(ref instanceof String)) {
        ByteString bs = (ByteString) ref;
        String s = bs.toStringUtf8();
        description_ = s;
        return s;
      } else {
        return (String) ref;
      }
    }
    /**
     * <code>string description = 3;</code>
     * @return The bytes for description.
     */
    public ByteString
        getDescriptionBytes() {
      Object ref = description_;
      if (ref instanceof String) {
        ByteString b = 
            ByteString.copyFromUtf8(
                (String) ref);
        description_ = b;
        return b;
      } else {
        return (ByteString) ref;
      }
    }
    /**
     * <code>string description = 3;</code>
     * @param value The description to set.
     * @return This builder for chaining.
     */
    public Builder setDescription(
        String value) {
      // Null is rejected, and an empty description is treated as unset.
      if (value == null) {
    throw new NullPointerException();
  }
  
      description_ = value;
      onChanged();
      return this;
    }
    /**
     * <code>string description = 3;</code>
     * @return This builder for chaining.
     */
    public Builder clearDescription() {
      
      description_ = getDefaultInstance().getDescription();
      onChanged();
      return this;
    }
    /**
     * <code>string description = 3;</code>
     * @param value The bytes for description to set.
     * @return This builder for chaining.
     */
    public Builder setDescriptionBytes(
        ByteString value) {
      if (value == null) {
    throw new NullPointerException();
  }
  // The UTF-8 check keeps getDescription able to decode the stored bytes.
  checkByteStringIsUtf8(value);
      
      description_ = value;
      onChanged();
      return this;
    }

    private boolean allowOverwrite_ ;
    /**
     * <code>bool allow_overwrite = 4;</code>
     * @return The allowOverwrite.
     */
    @Override
    public boolean getAllowOverwrite() {
      return allowOverwrite_;
    }
    /**
     * <code>bool allow_overwrite = 4;</code>
     * @param value The allowOverwrite to set.
     * @return This builder for chaining.
     */
    public Builder setAllowOverwrite(boolean value) {
      
      // Setting false has the same effect as clearAllowOverwrite, since false is the default and
      // is not written.
      allowOverwrite_ = value;
      onChanged();
      return this;
    }
    /**
     * <code>bool allow_overwrite = 4;</code>
     * @return This builder for chaining.
     */
    public Builder clearAllowOverwrite() {
      
      allowOverwrite_ = false;
      onChanged();
      return this;
    }

    private int embedMode_ = 0;
    /**
     * <code>.com.elverel.domain.content.protobuf.EmbedMode embed_mode = 5;</code>
     * @return The enum numeric value on the wire for embedMode.
     */
    @Override public int getEmbedModeValue() {
      return embedMode_;
    }
    /**
     * <code>.com.elverel.domain.content.protobuf.EmbedMode embed_mode = 5;</code>
     * @param value The enum numeric value on the wire for embedMode to set.
     * @return This builder for chaining.
     */
    public Builder setEmbedModeValue(int value) {
      
      // Any int is accepted unchecked. A number with no constant reads back as UNRECOGNIZED
      // through getEmbedMode but is still serialised as is.
      embedMode_ = value;
      onChanged();
      return this;
    }
    /**
     * <code>.com.elverel.domain.content.protobuf.EmbedMode embed_mode = 5;</code>
     * @return The embedMode.
     */
    @Override
    public EmbedMode getEmbedMode() {
      @SuppressWarnings("deprecation")
      EmbedMode result = EmbedMode.valueOf(embedMode_);
      return result == null ? EmbedMode.UNRECOGNIZED : result;
    }
    /**
     * <code>.com.elverel.domain.content.protobuf.EmbedMode embed_mode = 5;</code>
     * @param value The embedMode to set.
     * @return This builder for chaining.
     */
    public Builder setEmbedMode(EmbedMode value) {
      if (value == null) {
        throw new NullPointerException();
      }
      
      // Stores the constant's wire number, so the builder always keeps the raw int form.
      embedMode_ = value.getNumber();
      onChanged();
      return this;
    }
    /**
     * <code>.com.elverel.domain.content.protobuf.EmbedMode embed_mode = 5;</code>
     * @return This builder for chaining.
     */
    public Builder clearEmbedMode() {
      
      // Returns the field to the number-0 default used by the constructors and by clear.
      embedMode_ = 0;
      onChanged();
      return this;
    }
    @Override
    public final Builder setUnknownFields(
        final UnknownFieldSet unknownFields) {
      // The proto3 variant of the superclass method sets the unknown field set this builder will
      // pass on.
      return super.setUnknownFieldsProto3(unknownFields);
    }

    @Override
    public final Builder mergeUnknownFields(
        final UnknownFieldSet unknownFields) {
      return super.mergeUnknownFields(unknownFields);
    }


    // @@protoc_insertion_point(builder_scope:com.elverel.domain.content.protobuf.FlowParameters)
  }

  // @@protoc_insertion_point(class_scope:com.elverel.domain.content.protobuf.FlowParameters)
  private static final FlowParameters DEFAULT_INSTANCE;
  static {
    // Built once when the class loads, through the no-arg constructor. getDefaultInstance,
    // newBuilder and the identity check in Builder.mergeFrom all share this object.
    DEFAULT_INSTANCE = new FlowParameters();
  }

  public static FlowParameters getDefaultInstance() {
    return DEFAULT_INSTANCE;
  }

  /**
   * A single shared parser that keeps no state of its own. AbstractParser's parseFrom variants
   * call parsePartialFrom and then check that the result is initialized.
   */
  private static final Parser<FlowParameters>
      PARSER = new AbstractParser<FlowParameters>() {
    @Override
    public FlowParameters parsePartialFrom(
        CodedInputStream input,
        ExtensionRegistryLite extensionRegistry)
        throws InvalidProtocolBufferException {
      // Every parse path ends in the stream constructor, which fills a new instance field by
      // field.
      return new FlowParameters(input, extensionRegistry);
    }
  };

  /**
   * Returns the same PARSER that every static parseFrom overload uses.
   */
  public static Parser<FlowParameters> parser() {
    return PARSER;
  }

  @Override
  public Parser<FlowParameters> getParserForType() {
    return PARSER;
  }

  @Override
  public FlowParameters getDefaultInstanceForType() {
    // Returns the same shared object as getDefaultInstance.
    return DEFAULT_INSTANCE;
  }

}
