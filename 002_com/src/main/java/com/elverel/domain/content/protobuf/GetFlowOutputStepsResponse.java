/*
 * Holds a single repeated field, a list of FlowOutputStep messages under field number 1, and
 * converts it to and from the protobuf binary format. Bytes enter through the static parseFrom
 * overloads, which pass them to PARSER; PARSER runs the private stream constructor, which reads
 * tags until the input ends. The resulting message is read-only: its list is wrapped or shared,
 * and its serialized size and hash are cached after the first call. Changes go through the nested
 * Builder, which keeps the list in one of two forms and hands it to a new message in buildPartial.
 * Builders start from DEFAULT_INSTANCE, the shared empty message.
 */
package com.elverel.domain.content.protobuf;

import com.google.protobuf.ByteString;
import com.google.protobuf.CodedInputStream;
import com.google.protobuf.CodedOutputStream;
import com.google.protobuf.Descriptors;
import com.google.protobuf.ExtensionRegistryLite;
import com.google.protobuf.GeneratedMessageV3;
import com.google.protobuf.InvalidProtocolBufferException;
import com.google.protobuf.Message;
import com.google.protobuf.RepeatedFieldBuilderV3;
import com.google.protobuf.UnknownFieldSet;

import java.util.List;

/**
 * Protobuf type {@code com.elverel.domain.content.protobuf.GetFlowOutputStepsResponse}
 */
public  final class GetFlowOutputStepsResponse extends
    GeneratedMessageV3 implements
    GetFlowOutputStepsResponseOrBuilder {
private static final long serialVersionUID = 0L;
  // Use GetFlowOutputStepsResponse.newBuilder() to construct.
  private GetFlowOutputStepsResponse(GeneratedMessageV3.Builder<?> builder) {
    super(builder);
  }
  /**
   * Used for DEFAULT_INSTANCE and as the first step of the parsing constructor. It stores the
   * shared empty list, so outputSteps_ is never null even when no field 1 is ever read.
   */
  private GetFlowOutputStepsResponse() {
    outputSteps_ = java.util.Collections.emptyList();
  }

  @java.lang.Override
  public final UnknownFieldSet
  getUnknownFields() {
    return this.unknownFields;
  }
  /**
   * Reads tags until readTag returns 0 (end of input) or parseUnknownFieldProto3 returns false.
   * Tag 10 is field 1 with the length-delimited wire type, because (1 << 3) | 2 = 10. Any other
   * tag goes into unknownFields, so fields this type does not know are kept and written back out
   * by writeTo.
   */
  private GetFlowOutputStepsResponse(
      CodedInputStream input,
      ExtensionRegistryLite extensionRegistry)
      throws InvalidProtocolBufferException {
    this();
    // Bit 0x1 records whether outputSteps_ has been replaced by a fresh ArrayList. The empty list
    // set by this() cannot be added to, so the first field-1 record must make the swap.
    int mutable_bitField0_ = 0;
    UnknownFieldSet.Builder unknownFields =
        UnknownFieldSet.newBuilder();
    try {
      boolean done = false;
      while (done == false) {
        int tag = input.readTag();
        // Java matches switch cases by value, so placing default ahead of case 10 does not change
        // which branch a tag takes.
        switch (tag) {
          case 0:
            done = true;
            break;
          default: {
            if (!parseUnknownFieldProto3(
                input, unknownFields, extensionRegistry, tag)) {
              done = true;
            }
            break;
          }
          case 10: {
            // The first field-1 record allocates the list and every later one appends to it, so
            // records keep their order in the stream; three records give a list of size 3, even if
            // other fields sit between them.
            if (!((mutable_bitField0_ & 0x00000001) == 0x00000001)) {
              outputSteps_ = new java.util.ArrayList<FlowOutputStep>();
              mutable_bitField0_ |= 0x00000001;
            }
            outputSteps_.add(
                    input.readMessage(FlowOutputStep.parser(), extensionRegistry));
            break;
          }
        }
      }
    } catch (InvalidProtocolBufferException e) {
      throw e.setUnfinishedMessage(this);
    } catch (java.io.IOException e) {
      throw new InvalidProtocolBufferException(e).setUnfinishedMessage(this);
    } finally {
      // This runs on success and on failure alike. The list is wrapped read-only only if it was
      // allocated; otherwise it is still the empty list from this(). Either way, a partial message
      // handed out through an exception cannot be changed afterwards.
      if (((mutable_bitField0_ & 0x00000001) == 0x00000001)) {
        outputSteps_ = java.util.Collections.unmodifiableList(outputSteps_);
      }
      this.unknownFields = unknownFields.build();
      makeExtensionsImmutable();
    }
  }
  public static final Descriptors.Descriptor
      getDescriptor() {
    return FlowServiceOuterClass.internal_static_com_elverel_domain_content_protobuf_GetFlowOutputStepsResponse_descriptor;
  }

  protected FieldAccessorTable
      internalGetFieldAccessorTable() {
    return FlowServiceOuterClass.internal_static_com_elverel_domain_content_protobuf_GetFlowOutputStepsResponse_fieldAccessorTable
        .ensureFieldAccessorsInitialized(
            GetFlowOutputStepsResponse.class, Builder.class);
  }

  public static final int OUTPUT_STEPS_FIELD_NUMBER = 1;
  /**
   * Never null. It holds the empty list, a read-only wrapped list from parsing, or the list passed
   * over by Builder.buildPartial, and the message does not change it after construction.
   */
  private List<FlowOutputStep> outputSteps_;
  /**
   * <code>repeated .com.elverel.domain.content.protobuf.FlowOutputStep output_steps = 1;</code>
   */
  public List<FlowOutputStep> getOutputStepsList() {
    // Returns the stored list itself, not a copy; the OrBuilder variant below returns the same
    // object.
    return outputSteps_;
  }
  /**
   * <code>repeated .com.elverel.domain.content.protobuf.FlowOutputStep output_steps = 1;</code>
   */
  public List<? extends FlowOutputStepOrBuilder> 
      getOutputStepsOrBuilderList() {
    return outputSteps_;
  }
  /**
   * <code>repeated .com.elverel.domain.content.protobuf.FlowOutputStep output_steps = 1;</code>
   */
  public int getOutputStepsCount() {
    return outputSteps_.size();
  }
  /**
   * <code>repeated .com.elverel.domain.content.protobuf.FlowOutputStep output_steps = 1;</code>
   */
  public FlowOutputStep getOutputSteps(int index) {
    // List.get throws IndexOutOfBoundsException for an index outside 0 to getOutputStepsCount() -
    // 1.
    return outputSteps_.get(index);
  }
  /**
   * <code>repeated .com.elverel.domain.content.protobuf.FlowOutputStep output_steps = 1;</code>
   */
  public FlowOutputStepOrBuilder getOutputStepsOrBuilder(
      int index) {
    return outputSteps_.get(index);
  }

  /**
   * Cached result of isInitialized: -1 means not yet computed, 1 means true, 0 means false. The
   * method below only ever stores 1, because this message has no required fields to check.
   */
  private byte memoizedIsInitialized = -1;
  public final boolean isInitialized() {
    byte isInitialized = memoizedIsInitialized;
    if (isInitialized == 1) return true;
    if (isInitialized == 0) return false;

    memoizedIsInitialized = 1;
    return true;
  }

  public void writeTo(CodedOutputStream output)
                      throws java.io.IOException {
    // Each step is written as a length-delimited field 1 record, in list order, and unknown fields
    // come last. That matches the order the parsing constructor reads back.
    for (int i = 0; i < outputSteps_.size(); i++) {
      output.writeMessage(1, outputSteps_.get(i));
    }
    unknownFields.writeTo(output);
  }

  public int getSerializedSize() {
    // memoizedSize starts at -1, meaning not computed. Because the message never changes, the
    // first total stays valid. As an example, two steps whose bodies are 5 bytes each add 1 tag
    // byte + 1 length byte + 5 = 7 bytes apiece, 14 in all, before the unknown fields are counted.
    int size = memoizedSize;
    if (size != -1) return size;

    size = 0;
    for (int i = 0; i < outputSteps_.size(); i++) {
      size += CodedOutputStream
        .computeMessageSize(1, outputSteps_.get(i));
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
    // An object of another type falls back to super.equals. Otherwise lists are compared element
    // by element in order, so the same steps in a different order are not equal; unknown fields
    // must match as well.
    if (!(obj instanceof GetFlowOutputStepsResponse)) {
      return super.equals(obj);
    }
    GetFlowOutputStepsResponse other = (GetFlowOutputStepsResponse) obj;

    boolean result = true;
    result = result && getOutputStepsList()
        .equals(other.getOutputStepsList());
    result = result && unknownFields.equals(other.unknownFields);
    return result;
  }

  @Override
  public int hashCode() {
    // A value of 0 means the hash has not been computed yet, so a hash that happens to come out as
    // 0 is worked out again on every call. The list adds to the hash only when it is non-empty,
    // and the field number is mixed in ahead of it.
    if (memoizedHashCode != 0) {
      return memoizedHashCode;
    }
    int hash = 41;
    hash = (19 * hash) + getDescriptor().hashCode();
    if (getOutputStepsCount() > 0) {
      hash = (37 * hash) + OUTPUT_STEPS_FIELD_NUMBER;
      hash = (53 * hash) + getOutputStepsList().hashCode();
    }
    hash = (29 * hash) + unknownFields.hashCode();
    memoizedHashCode = hash;
    return hash;
  }

  /**
   * Every parseFrom overload hands its input to PARSER. The ByteBuffer, ByteString and byte[]
   * forms report bad data as InvalidProtocolBufferException; the stream forms below go through
   * parseWithIOException and may also throw a plain IOException.
   */
  public static GetFlowOutputStepsResponse parseFrom(
      java.nio.ByteBuffer data)
      throws InvalidProtocolBufferException {
    return PARSER.parseFrom(data);
  }
  public static GetFlowOutputStepsResponse parseFrom(
      java.nio.ByteBuffer data,
      ExtensionRegistryLite extensionRegistry)
      throws InvalidProtocolBufferException {
    return PARSER.parseFrom(data, extensionRegistry);
  }
  public static GetFlowOutputStepsResponse parseFrom(
      ByteString data)
      throws InvalidProtocolBufferException {
    return PARSER.parseFrom(data);
  }
  public static GetFlowOutputStepsResponse parseFrom(
      ByteString data,
      ExtensionRegistryLite extensionRegistry)
      throws InvalidProtocolBufferException {
    return PARSER.parseFrom(data, extensionRegistry);
  }
  public static GetFlowOutputStepsResponse parseFrom(byte[] data)
      throws InvalidProtocolBufferException {
    return PARSER.parseFrom(data);
  }
  public static GetFlowOutputStepsResponse parseFrom(
      byte[] data,
      ExtensionRegistryLite extensionRegistry)
      throws InvalidProtocolBufferException {
    return PARSER.parseFrom(data, extensionRegistry);
  }
  public static GetFlowOutputStepsResponse parseFrom(java.io.InputStream input)
      throws java.io.IOException {
    return GeneratedMessageV3
        .parseWithIOException(PARSER, input);
  }
  public static GetFlowOutputStepsResponse parseFrom(
      java.io.InputStream input,
      ExtensionRegistryLite extensionRegistry)
      throws java.io.IOException {
    return GeneratedMessageV3
        .parseWithIOException(PARSER, input, extensionRegistry);
  }
  /**
   * The delimited form first reads a varint length and then parses only that many bytes. This lets
   * several messages be read one after another from the same stream.
   */
  public static GetFlowOutputStepsResponse parseDelimitedFrom(java.io.InputStream input)
      throws java.io.IOException {
    return GeneratedMessageV3
        .parseDelimitedWithIOException(PARSER, input);
  }
  public static GetFlowOutputStepsResponse parseDelimitedFrom(
      java.io.InputStream input,
      ExtensionRegistryLite extensionRegistry)
      throws java.io.IOException {
    return GeneratedMessageV3
        .parseDelimitedWithIOException(PARSER, input, extensionRegistry);
  }
  public static GetFlowOutputStepsResponse parseFrom(
      CodedInputStream input)
      throws java.io.IOException {
    return GeneratedMessageV3
        .parseWithIOException(PARSER, input);
  }
  public static GetFlowOutputStepsResponse parseFrom(
      CodedInputStream input,
      ExtensionRegistryLite extensionRegistry)
      throws java.io.IOException {
    return GeneratedMessageV3
        .parseWithIOException(PARSER, input, extensionRegistry);
  }

  public Builder newBuilderForType() { return newBuilder(); }
  public static Builder newBuilder() {
    // DEFAULT_INSTANCE.toBuilder() takes the branch that returns a plain new Builder, so a fresh
    // builder starts empty without merging anything.
    return DEFAULT_INSTANCE.toBuilder();
  }
  public static Builder newBuilder(GetFlowOutputStepsResponse prototype) {
    // Copies the prototype's steps and unknown fields into a new builder. The prototype itself is
    // not changed.
    return DEFAULT_INSTANCE.toBuilder().mergeFrom(prototype);
  }
  public Builder toBuilder() {
    // The default instance skips mergeFrom, since merging it would add nothing; any other message
    // is merged into a new Builder.
    return this == DEFAULT_INSTANCE
        ? new Builder() : new Builder().mergeFrom(this);
  }

  @java.lang.Override
  protected Builder newBuilderForType(
      BuilderParent parent) {
    // The parent passed here is the one that later hears of changes through onChanged; it is used
    // when this message is edited as a field of an enclosing builder.
    Builder builder = new Builder(parent);
    return builder;
  }
  /**
   * Protobuf type {@code com.elverel.domain.content.protobuf.GetFlowOutputStepsResponse}
   */
  public static final class Builder extends
      GeneratedMessageV3.Builder<Builder> implements
      GetFlowOutputStepsResponseOrBuilder {
    public static final Descriptors.Descriptor
        getDescriptor() {
      return FlowServiceOuterClass.internal_static_com_elverel_domain_content_protobuf_GetFlowOutputStepsResponse_descriptor;
    }

    protected FieldAccessorTable
        internalGetFieldAccessorTable() {
      return FlowServiceOuterClass.internal_static_com_elverel_domain_content_protobuf_GetFlowOutputStepsResponse_fieldAccessorTable
          .ensureFieldAccessorsInitialized(
              GetFlowOutputStepsResponse.class, Builder.class);
    }

    // Construct using com.elverel.domain.content.protobuf.GetFlowOutputStepsResponse.newBuilder()
    private Builder() {
      maybeForceBuilderInitialization();
    }

    private Builder(
        BuilderParent parent) {
      super(parent);
      maybeForceBuilderInitialization();
    }
    private void maybeForceBuilderInitialization() {
      // When the shared alwaysUseFieldBuilders flag is set, the builder switches straight to the
      // RepeatedFieldBuilderV3 form instead of the plain list.
      if (GetFlowOutputStepsResponse.alwaysUseFieldBuilders) {
        getOutputStepsFieldBuilder();
      }
    }
    public Builder clear() {
      super.clear();
      // In the list form the builder goes back to the shared empty list and clears ownership bit
      // 0x1, so the next add makes a new copy. In the field-builder form the nested builder
      // empties itself.
      if (outputStepsBuilder_ == null) {
        outputSteps_ = java.util.Collections.emptyList();
        bitField0_ = (bitField0_ & ~0x00000001);
      } else {
        outputStepsBuilder_.clear();
      }
      return this;
    }

    public Descriptors.Descriptor
        getDescriptorForType() {
      return FlowServiceOuterClass.internal_static_com_elverel_domain_content_protobuf_GetFlowOutputStepsResponse_descriptor;
    }

    public GetFlowOutputStepsResponse getDefaultInstanceForType() {
      return GetFlowOutputStepsResponse.getDefaultInstance();
    }

    public GetFlowOutputStepsResponse build() {
      // isInitialized on this message type always returns true, so this check passes and build
      // gives the same result as buildPartial.
      GetFlowOutputStepsResponse result = buildPartial();
      if (!result.isInitialized()) {
        throw newUninitializedMessageException(result);
      }
      return result;
    }

    public GetFlowOutputStepsResponse buildPartial() {
      // In the list form the owned list is wrapped read-only and handed to the message, and the
      // ownership bit is cleared. A later edit on this builder then copies the list instead of
      // changing the message. For example, add A, build, then add B: the builder holds [A, B] and
      // the built message still holds [A].
      GetFlowOutputStepsResponse result = new GetFlowOutputStepsResponse(this);
      int from_bitField0_ = bitField0_;
      if (outputStepsBuilder_ == null) {
        if (((bitField0_ & 0x00000001) == 0x00000001)) {
          outputSteps_ = java.util.Collections.unmodifiableList(outputSteps_);
          bitField0_ = (bitField0_ & ~0x00000001);
        }
        result.outputSteps_ = outputSteps_;
      } else {
        result.outputSteps_ = outputStepsBuilder_.build();
      }
      onBuilt();
      return result;
    }

    public Builder clone() {
      return (Builder) super.clone();
    }
    public Builder setField(
        Descriptors.FieldDescriptor field,
        Object value) {
      return (Builder) super.setField(field, value);
    }
    public Builder clearField(
        Descriptors.FieldDescriptor field) {
      return (Builder) super.clearField(field);
    }
    public Builder clearOneof(
        Descriptors.OneofDescriptor oneof) {
      return (Builder) super.clearOneof(oneof);
    }
    public Builder setRepeatedField(
        Descriptors.FieldDescriptor field,
        int index, Object value) {
      return (Builder) super.setRepeatedField(field, index, value);
    }
    public Builder addRepeatedField(
        Descriptors.FieldDescriptor field,
        Object value) {
      return (Builder) super.addRepeatedField(field, value);
    }
    public Builder mergeFrom(Message other) {
      // A message of this exact type takes the typed merge below; any other Message type goes
      // through the field-by-field merge of the superclass.
      if (other instanceof GetFlowOutputStepsResponse) {
        return mergeFrom((GetFlowOutputStepsResponse)other);
      } else {
        super.mergeFrom(other);
        return this;
      }
    }

    public Builder mergeFrom(GetFlowOutputStepsResponse other) {
      // Merging the default instance returns at once and skips even onChanged. Merging appends
      // instead of replacing: merging [A] into a builder holding [B] gives [B, A].
      if (other == GetFlowOutputStepsResponse.getDefaultInstance()) return this;
      if (outputStepsBuilder_ == null) {
        if (!other.outputSteps_.isEmpty()) {
          // When this builder's list is empty it takes the other message's read-only list
          // directly, without copying, and clears the ownership bit so a later write copies it
          // first.
          if (outputSteps_.isEmpty()) {
            outputSteps_ = other.outputSteps_;
            bitField0_ = (bitField0_ & ~0x00000001);
          } else {
            ensureOutputStepsIsMutable();
            outputSteps_.addAll(other.outputSteps_);
          }
          onChanged();
        }
      } else {
        if (!other.outputSteps_.isEmpty()) {
          // An empty field builder is dropped and the other list is adopted as in the list form. A
          // new field builder is made right away only when alwaysUseFieldBuilders is set;
          // otherwise the builder returns to the list form.
          if (outputStepsBuilder_.isEmpty()) {
            outputStepsBuilder_.dispose();
            outputStepsBuilder_ = null;
            outputSteps_ = other.outputSteps_;
            bitField0_ = (bitField0_ & ~0x00000001);
            outputStepsBuilder_ = 
              GetFlowOutputStepsResponse.alwaysUseFieldBuilders ?
                 getOutputStepsFieldBuilder() : null;
          } else {
            outputStepsBuilder_.addAllMessages(other.outputSteps_);
          }
        }
      }
      this.mergeUnknownFields(other.unknownFields);
      onChanged();
      return this;
    }

    public final boolean isInitialized() {
      return true;
    }

    public Builder mergeFrom(
        CodedInputStream input,
        ExtensionRegistryLite extensionRegistry)
        throws java.io.IOException {
      // PARSER reads a whole message first and then merges it. The finally block merges whatever
      // was parsed even when parsing fails, so after an exception this builder may already hold
      // the records read before the error.
      GetFlowOutputStepsResponse parsedMessage = null;
      try {
        parsedMessage = PARSER.parsePartialFrom(input, extensionRegistry);
      } catch (InvalidProtocolBufferException e) {
        parsedMessage = (GetFlowOutputStepsResponse) e.getUnfinishedMessage();
        // unwrapIOException rethrows the underlying IOException when the parse failure came from
        // the stream; otherwise it rethrows the parse exception itself.
        throw e.unwrapIOException();
      } finally {
        if (parsedMessage != null) {
          mergeFrom(parsedMessage);
        }
      }
      return this;
    }
    /**
     * Bit 0x1 set means outputSteps_ is an ArrayList owned by this builder and may be changed in
     * place. When the bit is clear, the list may be the shared empty list or a list shared with a
     * built message, and it must be copied before any change.
     */
    private int bitField0_;

    /**
     * Used only while outputStepsBuilder_ is null; getOutputStepsFieldBuilder sets it to null once
     * it hands the list over, so only one of the two forms is live at a time.
     */
    private List<FlowOutputStep> outputSteps_ =
      java.util.Collections.emptyList();
    private void ensureOutputStepsIsMutable() {
      // Copy-on-write: the first change after a build, a clear or an adopted list copies the
      // current elements into a new ArrayList, and later changes reuse that copy until the bit is
      // cleared again.
      if (!((bitField0_ & 0x00000001) == 0x00000001)) {
        outputSteps_ = new java.util.ArrayList<FlowOutputStep>(outputSteps_);
        bitField0_ |= 0x00000001;
       }
    }

    /**
     * Null until a nested builder is asked for; from then on every accessor goes through it
     * instead of outputSteps_.
     */
    private RepeatedFieldBuilderV3<
        FlowOutputStep, FlowOutputStep.Builder, FlowOutputStepOrBuilder> outputStepsBuilder_;

    /**
     * <code>repeated .com.elverel.domain.content.protobuf.FlowOutputStep output_steps = 1;</code>
     */
    public List<FlowOutputStep> getOutputStepsList() {
      if (outputStepsBuilder_ == null) {
        // Returns a read-only view, not a copy, so a caller cannot change the builder's list
        // through it.
        return java.util.Collections.unmodifiableList(outputSteps_);
      } else {
        return outputStepsBuilder_.getMessageList();
      }
    }
    /**
     * <code>repeated .com.elverel.domain.content.protobuf.FlowOutputStep output_steps = 1;</code>
     */
    public int getOutputStepsCount() {
      if (outputStepsBuilder_ == null) {
        return outputSteps_.size();
      } else {
        return outputStepsBuilder_.getCount();
      }
    }
    /**
     * <code>repeated .com.elverel.domain.content.protobuf.FlowOutputStep output_steps = 1;</code>
     */
    public FlowOutputStep getOutputSteps(int index) {
      if (outputStepsBuilder_ == null) {
        return outputSteps_.get(index);
      } else {
        return outputStepsBuilder_.getMessage(index);
      }
    }
    /**
     * <code>repeated .com.elverel.domain.content.protobuf.FlowOutputStep output_steps = 1;</code>
     */
    public Builder setOutputSteps(
        int index, FlowOutputStep value) {
      if (outputStepsBuilder_ == null) {
        // In the list form a null value is refused here, before the list is copied or changed.
        // List.set throws for an index outside the current size.
        if (value == null) {
          throw new NullPointerException();
        }
        ensureOutputStepsIsMutable();
        outputSteps_.set(index, value);
        onChanged();
      } else {
        outputStepsBuilder_.setMessage(index, value);
      }
      return this;
    }
    /**
     * <code>repeated .com.elverel.domain.content.protobuf.FlowOutputStep output_steps = 1;</code>
     */
    public Builder setOutputSteps(
        int index, FlowOutputStep.Builder builderForValue) {
      if (outputStepsBuilder_ == null) {
        ensureOutputStepsIsMutable();
        // The value builder is built at this point, so later changes to builderForValue do not
        // reach the stored step.
        outputSteps_.set(index, builderForValue.build());
        onChanged();
      } else {
        outputStepsBuilder_.setMessage(index, builderForValue.build());
      }
      return this;
    }
    /**
     * <code>repeated .com.elverel.domain.content.protobuf.FlowOutputStep output_steps = 1;</code>
     */
    public Builder addOutputSteps(FlowOutputStep value) {
      // Appends at the end. In the list form a null value throws before the list is copied.
      if (outputStepsBuilder_ == null) {
        if (value == null) {
          throw new NullPointerException();
        }
        ensureOutputStepsIsMutable();
        outputSteps_.add(value);
        onChanged();
      } else {
        outputStepsBuilder_.addMessage(value);
      }
      return this;
    }
    /**
     * <code>repeated .com.elverel.domain.content.protobuf.FlowOutputStep output_steps = 1;</code>
     */
    public Builder addOutputSteps(
        int index, FlowOutputStep value) {
      // Inserts at index and shifts later steps one place right; index may equal the count, which
      // appends.
      if (outputStepsBuilder_ == null) {
        if (value == null) {
          throw new NullPointerException();
        }
        ensureOutputStepsIsMutable();
        outputSteps_.add(index, value);
        onChanged();
      } else {
        outputStepsBuilder_.addMessage(index, value);
      }
      return this;
    }
    /**
     * <code>repeated .com.elverel.domain.content.protobuf.FlowOutputStep output_steps = 1;</code>
     */
    public Builder addOutputSteps(
        FlowOutputStep.Builder builderForValue) {
      if (outputStepsBuilder_ == null) {
        ensureOutputStepsIsMutable();
        outputSteps_.add(builderForValue.build());
        onChanged();
      } else {
        outputStepsBuilder_.addMessage(builderForValue.build());
      }
      return this;
    }
    /**
     * <code>repeated .com.elverel.domain.content.protobuf.FlowOutputStep output_steps = 1;</code>
     */
    public Builder addOutputSteps(
        int index, FlowOutputStep.Builder builderForValue) {
      if (outputStepsBuilder_ == null) {
        ensureOutputStepsIsMutable();
        outputSteps_.add(index, builderForValue.build());
        onChanged();
      } else {
        outputStepsBuilder_.addMessage(index, builderForValue.build());
      }
      return this;
    }
    /**
     * <code>repeated .com.elverel.domain.content.protobuf.FlowOutputStep output_steps = 1;</code>
     */
    public Builder addAllOutputSteps(
        Iterable<? extends FlowOutputStep> values) {
      if (outputStepsBuilder_ == null) {
        // Ownership is secured first, then the values are appended in iteration order by the
        // library helper.
        ensureOutputStepsIsMutable();
        com.google.protobuf.AbstractMessageLite.Builder.addAll(
            values, outputSteps_);
        onChanged();
      } else {
        outputStepsBuilder_.addAllMessages(values);
      }
      return this;
    }
    /**
     * <code>repeated .com.elverel.domain.content.protobuf.FlowOutputStep output_steps = 1;</code>
     */
    public Builder clearOutputSteps() {
      if (outputStepsBuilder_ == null) {
        // The list form goes back to the shared empty list without copying, and the ownership bit
        // is cleared to match.
        outputSteps_ = java.util.Collections.emptyList();
        bitField0_ = (bitField0_ & ~0x00000001);
        onChanged();
      } else {
        outputStepsBuilder_.clear();
      }
      return this;
    }
    /**
     * <code>repeated .com.elverel.domain.content.protobuf.FlowOutputStep output_steps = 1;</code>
     */
    public Builder removeOutputSteps(int index) {
      // Later steps shift one place left; an out-of-range index throws from List.remove or from
      // the field builder.
      if (outputStepsBuilder_ == null) {
        ensureOutputStepsIsMutable();
        outputSteps_.remove(index);
        onChanged();
      } else {
        outputStepsBuilder_.remove(index);
      }
      return this;
    }
    /**
     * <code>repeated .com.elverel.domain.content.protobuf.FlowOutputStep output_steps = 1;</code>
     */
    public FlowOutputStep.Builder getOutputStepsBuilder(
        int index) {
      // Forces the switch to the field-builder form. The returned builder stays linked, so edits
      // made through it show up in this builder's list and in later builds.
      return getOutputStepsFieldBuilder().getBuilder(index);
    }
    /**
     * <code>repeated .com.elverel.domain.content.protobuf.FlowOutputStep output_steps = 1;</code>
     */
    public FlowOutputStepOrBuilder getOutputStepsOrBuilder(
        int index) {
      if (outputStepsBuilder_ == null) {
        // In the list form the stored message is returned; in the field-builder form the result
        // may be a live nested builder instead of a built message.
        return outputSteps_.get(index);  } else {
        return outputStepsBuilder_.getMessageOrBuilder(index);
      }
    }
    /**
     * <code>repeated .com.elverel.domain.content.protobuf.FlowOutputStep output_steps = 1;</code>
     */
    public List<? extends FlowOutputStepOrBuilder> 
         getOutputStepsOrBuilderList() {
      if (outputStepsBuilder_ != null) {
        return outputStepsBuilder_.getMessageOrBuilderList();
      } else {
        return java.util.Collections.unmodifiableList(outputSteps_);
      }
    }
    /**
     * <code>repeated .com.elverel.domain.content.protobuf.FlowOutputStep output_steps = 1;</code>
     */
    public FlowOutputStep.Builder addOutputStepsBuilder() {
      // Appends a new step seeded from the default FlowOutputStep and returns its builder for
      // editing in place; the insert-at-index form below places it at index instead.
      return getOutputStepsFieldBuilder().addBuilder(
          FlowOutputStep.getDefaultInstance());
    }
    /**
     * <code>repeated .com.elverel.domain.content.protobuf.FlowOutputStep output_steps = 1;</code>
     */
    public FlowOutputStep.Builder addOutputStepsBuilder(
        int index) {
      return getOutputStepsFieldBuilder().addBuilder(
          index, FlowOutputStep.getDefaultInstance());
    }
    /**
     * <code>repeated .com.elverel.domain.content.protobuf.FlowOutputStep output_steps = 1;</code>
     */
    public List<FlowOutputStep.Builder> 
         getOutputStepsBuilderList() {
      return getOutputStepsFieldBuilder().getBuilderList();
    }
    private RepeatedFieldBuilderV3<
        FlowOutputStep, FlowOutputStep.Builder, FlowOutputStepOrBuilder> 
        getOutputStepsFieldBuilder() {
      // Created lazily from the current list, a flag saying whether that list is owned and may be
      // changed in place, the parent for change notices, and isClean(). outputSteps_ is set to
      // null only after the handover, so the elements move to the new form and are not lost.
      if (outputStepsBuilder_ == null) {
        outputStepsBuilder_ = new RepeatedFieldBuilderV3<
            FlowOutputStep, FlowOutputStep.Builder, FlowOutputStepOrBuilder>(
                outputSteps_,
                ((bitField0_ & 0x00000001) == 0x00000001),
                getParentForChildren(),
                isClean());
        outputSteps_ = null;
      }
      return outputStepsBuilder_;
    }
    public final Builder setUnknownFields(
        final UnknownFieldSet unknownFields) {
      // The proto3 variant of the superclass setter is used, matching the proto3 unknown-field
      // handling the parsing constructor uses.
      return super.setUnknownFieldsProto3(unknownFields);
    }

    public final Builder mergeUnknownFields(
        final UnknownFieldSet unknownFields) {
      return super.mergeUnknownFields(unknownFields);
    }

  }

  /**
   * Shared empty message, created once when the class loads. newBuilder and getDefaultInstance
   * return it or start from it, and toBuilder and mergeFrom compare against it by identity.
   */
  private static final GetFlowOutputStepsResponse DEFAULT_INSTANCE;
  static {
    DEFAULT_INSTANCE = new GetFlowOutputStepsResponse();
  }

  public static GetFlowOutputStepsResponse getDefaultInstance() {
    return DEFAULT_INSTANCE;
  }

  private static final com.google.protobuf.Parser<GetFlowOutputStepsResponse>
      PARSER = new com.google.protobuf.AbstractParser<GetFlowOutputStepsResponse>() {
    public GetFlowOutputStepsResponse parsePartialFrom(
        CodedInputStream input,
        ExtensionRegistryLite extensionRegistry)
        throws InvalidProtocolBufferException {
        return new GetFlowOutputStepsResponse(input, extensionRegistry);
    }
  };

  public static com.google.protobuf.Parser<GetFlowOutputStepsResponse> parser() {
    return PARSER;
  }

  @java.lang.Override
  public com.google.protobuf.Parser<GetFlowOutputStepsResponse> getParserForType() {
    return PARSER;
  }

  public GetFlowOutputStepsResponse getDefaultInstanceForType() {
    return DEFAULT_INSTANCE;
  }

}
