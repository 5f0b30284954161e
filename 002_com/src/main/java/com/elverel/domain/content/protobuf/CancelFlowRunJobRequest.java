/*
 * Holds one unsigned 64-bit job identifier as an immutable protobuf message, written on the wire
 * as field 1, with a nested mutable Builder for making and changing copies. Incoming bytes pass
 * through the static parseFrom and parseDelimitedFrom overloads to PARSER, which runs the
 * stream-reading constructor; that constructor fills jobId_ and keeps unrecognized tags in
 * unknownFields. Outgoing bytes come from writeTo and getSerializedSize, which both leave out a
 * zero id. Builders start from DEFAULT_INSTANCE, and buildPartial copies the builder's id into a
 * new message. Size and hash are cached after their first computation.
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

/**
 * Protobuf type {@code com.elverel.domain.content.protobuf.CancelFlowRunJobRequest}
 */
public  final class CancelFlowRunJobRequest extends
    GeneratedMessageV3 implements
    // @@protoc_insertion_point(message_implements:com.elverel.domain.content.protobuf.CancelFlowRunJobRequest)
    CancelFlowRunJobRequestOrBuilder {
private static final long serialVersionUID = 0L;
  // Use CancelFlowRunJobRequest.newBuilder() to construct.
  private CancelFlowRunJobRequest(GeneratedMessageV3.Builder<?> builder) {
    super(builder);
  }
  /**
   * Leaves the id at its zero default; used for DEFAULT_INSTANCE and as the starting state of the
   * parsing constructor.
   */
  private CancelFlowRunJobRequest() {
    jobId_ = 0L;
  }

  @Override
  public final UnknownFieldSet
  getUnknownFields() {
    return this.unknownFields;
  }
  private CancelFlowRunJobRequest(
      CodedInputStream input,
      ExtensionRegistryLite extensionRegistry)
      throws InvalidProtocolBufferException {
    // Starting from the no-arg state means an input that lacks field 1 yields jobId_ equal to 0.
    this();
    int mutable_bitField0_ = 0;
    UnknownFieldSet.Builder unknownFields =
        UnknownFieldSet.newBuilder();
    try {
      boolean done = false;
      while (!done) {
        // readTag returns 0 at the end of the input, which is the case that stops the loop.
        int tag = input.readTag();
        switch (tag) {
          case 0:
            done = true;
            break;
          default: {
            // Tags other than 8 are stored in unknownFields so that writeTo can emit them again; a
            // false return ends the loop early.
            if (!parseUnknownFieldProto3(
                input, unknownFields, extensionRegistry, tag)) {
              done = true;
            }
            break;
          }
          // Tag 8 is (field number 1 << 3) | wire type 0 (varint). If the field appears twice, the
          // later value overwrites the earlier one.
          case 8: {

            // Java has no unsigned long, so ids above Long.MAX_VALUE come back negative; for
            // example 2^64-1 is read as -1.
            jobId_ = input.readUInt64();
            break;
          }
        }
      }
    } catch (InvalidProtocolBufferException e) {
      // Attaching the partly filled message lets Builder.mergeFrom keep whatever was read before
      // the failure.
      throw e.setUnfinishedMessage(this);
    } catch (IOException e) {
      // Any other I/O failure is wrapped so that callers only need to catch one exception type
      // here.
      throw new InvalidProtocolBufferException(
          e).setUnfinishedMessage(this);
    } finally {
      // Runs on success and on failure alike, so the unfinished message attached to an exception
      // still carries its unknown fields.
      this.unknownFields = unknownFields.build();
      makeExtensionsImmutable();
    }
  }
  public static final Descriptors.Descriptor
      getDescriptor() {
    return FlowServiceOuterClass.internal_static_com_elverel_domain_content_protobuf_CancelFlowRunJobRequest_descriptor;
  }

  @Override
  protected FieldAccessorTable
      internalGetFieldAccessorTable() {
    // Supplies the table used for reflective field get/set, initialized on first use for both this
    // class and its Builder.
    return FlowServiceOuterClass.internal_static_com_elverel_domain_content_protobuf_CancelFlowRunJobRequest_fieldAccessorTable
        .ensureFieldAccessorsInitialized(
            CancelFlowRunJobRequest.class, CancelFlowRunJobRequest.Builder.class);
  }

  /**
   * Also mixed into hashCode below.
   */
  public static final int JOB_ID_FIELD_NUMBER = 1;
  private long jobId_;
  /**
   * <pre>
   * The ID of the job.
   * </pre>
   *
   * <code>uint64 job_id = 1;</code>
   */
  public long getJobId() {
    return jobId_;
  }

  /**
   * -1 means not yet checked, 0 false and 1 true; with no required fields only 1 is ever stored.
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
                      throws IOException {
    // A zero id is not written, so a message with id 0 and no unknown fields serializes to zero
    // bytes.
    if (jobId_ != 0L) {
      output.writeUInt64(1, jobId_);
    }
    // Unknown fields are written after the known field, in the form they were parsed.
    unknownFields.writeTo(output);
  }

  public int getSerializedSize() {
    // -1 marks "not computed"; the cached value stays valid because the message does not change
    // after construction.
    int size = memoizedSize;
    if (size != -1) return size;

    size = 0;
    // Example: id 300 costs 1 tag byte plus 2 varint bytes, for 3 in total; a negative id always
    // takes a 10-byte varint.
    if (jobId_ != 0L) {
      size += com.google.protobuf.CodedOutputStream
        .computeUInt64Size(1, jobId_);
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
    // Objects of any other type are left to the inherited comparison.
    if (!(obj instanceof CancelFlowRunJobRequest)) {
      return super.equals(obj);
    }
    CancelFlowRunJobRequest other = (CancelFlowRunJobRequest) obj;

    boolean result = true;
    // Two messages are equal only when both the ids and the unknown fields match.
    result = result && (getJobId()
        == other.getJobId());
    result = result && unknownFields.equals(other.unknownFields);
    return result;
  }

  @Override
  public int hashCode() {
    // 0 marks "not computed", so a hash that really works out to 0 is recomputed on each call.
    if (memoizedHashCode != 0) {
      return memoizedHashCode;
    }
    int hash = 41;
    // Including the descriptor keeps messages of other types that have the same field values from
    // sharing a hash.
    hash = (19 * hash) + getDescriptor().hashCode();
    hash = (37 * hash) + JOB_ID_FIELD_NUMBER;
    // hashLong folds the 64-bit id into an int before mixing it in.
    hash = (53 * hash) + Internal.hashLong(
        getJobId());
    hash = (29 * hash) + unknownFields.hashCode();
    memoizedHashCode = hash;
    return hash;
  }

  public static CancelFlowRunJobRequest parseFrom(
      java.nio.ByteBuffer data)
      throws InvalidProtocolBufferException {
    // Each byte-based overload delegates to PARSER and reports malformed input as
    // InvalidProtocolBufferException.
    return PARSER.parseFrom(data);
  }
  public static CancelFlowRunJobRequest parseFrom(
      java.nio.ByteBuffer data,
      ExtensionRegistryLite extensionRegistry)
      throws InvalidProtocolBufferException {
    return PARSER.parseFrom(data, extensionRegistry);
  }
  public static CancelFlowRunJobRequest parseFrom(
      ByteString data)
      throws InvalidProtocolBufferException {
    return PARSER.parseFrom(data);
  }
  public static CancelFlowRunJobRequest parseFrom(
      ByteString data,
      ExtensionRegistryLite extensionRegistry)
      throws InvalidProtocolBufferException {
    return PARSER.parseFrom(data, extensionRegistry);
  }
  public static CancelFlowRunJobRequest parseFrom(byte[] data)
      throws InvalidProtocolBufferException {
    return PARSER.parseFrom(data);
  }
  public static CancelFlowRunJobRequest parseFrom(
      byte[] data,
      ExtensionRegistryLite extensionRegistry)
      throws InvalidProtocolBufferException {
    return PARSER.parseFrom(data, extensionRegistry);
  }
  public static CancelFlowRunJobRequest parseFrom(java.io.InputStream input)
      throws IOException {
    // The stream forms use parseWithIOException so that plain I/O errors surface as IOException
    // rather than wrapped.
    return GeneratedMessageV3
        .parseWithIOException(PARSER, input);
  }
  public static CancelFlowRunJobRequest parseFrom(
      java.io.InputStream input,
      ExtensionRegistryLite extensionRegistry)
      throws IOException {
    return GeneratedMessageV3
        .parseWithIOException(PARSER, input, extensionRegistry);
  }
  public static CancelFlowRunJobRequest parseDelimitedFrom(java.io.InputStream input)
      throws IOException {
    // Reads a varint length prefix and then exactly that many bytes, so several messages can be
    // read one after another from one stream.
    return GeneratedMessageV3
        .parseDelimitedWithIOException(PARSER, input);
  }
  public static CancelFlowRunJobRequest parseDelimitedFrom(
      java.io.InputStream input,
      ExtensionRegistryLite extensionRegistry)
      throws IOException {
    return GeneratedMessageV3
        .parseDelimitedWithIOException(PARSER, input, extensionRegistry);
  }
  public static CancelFlowRunJobRequest parseFrom(
      CodedInputStream input)
      throws IOException {
    return GeneratedMessageV3
        .parseWithIOException(PARSER, input);
  }
  public static CancelFlowRunJobRequest parseFrom(
      CodedInputStream input,
      ExtensionRegistryLite extensionRegistry)
      throws IOException {
    return GeneratedMessageV3
        .parseWithIOException(PARSER, input, extensionRegistry);
  }

  @Override
  public CancelFlowRunJobRequest.Builder newBuilderForType() { return newBuilder(); }
  public static CancelFlowRunJobRequest.Builder newBuilder() {
    // Gives a fresh builder with id 0 and no unknown fields.
    return DEFAULT_INSTANCE.toBuilder();
  }
  public static CancelFlowRunJobRequest.Builder newBuilder(CancelFlowRunJobRequest prototype) {
    // Only a nonzero id and the unknown fields of the prototype carry over, because of the merge
    // rule in mergeFrom.
    return DEFAULT_INSTANCE.toBuilder().mergeFrom(prototype);
  }
  @Override
  public CancelFlowRunJobRequest.Builder toBuilder() {
    // The default instance has nothing to merge, so an empty builder is returned directly.
    return this == DEFAULT_INSTANCE
        ? new CancelFlowRunJobRequest.Builder() : new CancelFlowRunJobRequest.Builder().mergeFrom(this);
  }

  @Override
  protected CancelFlowRunJobRequest.Builder newBuilderForType(
      BuilderParent parent) {
    // The parent is kept so that changes in this builder can be reported to an enclosing builder.
    CancelFlowRunJobRequest.Builder builder = new CancelFlowRunJobRequest.Builder(parent);
    return builder;
  }
  /**
   * Protobuf type {@code com.elverel.domain.content.protobuf.CancelFlowRunJobRequest}
   */
  public static final class Builder extends
      GeneratedMessageV3.Builder<CancelFlowRunJobRequest.Builder> implements
      // @@protoc_insertion_point(builder_implements:com.elverel.domain.content.protobuf.CancelFlowRunJobRequest)
      CancelFlowRunJobRequestOrBuilder {
    public static final Descriptors.Descriptor
        getDescriptor() {
      return FlowServiceOuterClass.internal_static_com_elverel_domain_content_protobuf_CancelFlowRunJobRequest_descriptor;
    }

    @Override
    protected FieldAccessorTable
        internalGetFieldAccessorTable() {
      return FlowServiceOuterClass.internal_static_com_elverel_domain_content_protobuf_CancelFlowRunJobRequest_fieldAccessorTable
          .ensureFieldAccessorsInitialized(
              CancelFlowRunJobRequest.class, CancelFlowRunJobRequest.Builder.class);
    }

    // Construct using com.elverel.domain.content.protobuf.CancelFlowRunJobRequest.newBuilder()
    private Builder() {
      maybeForceBuilderInitialization();
    }

    private Builder(
        BuilderParent parent) {
      super(parent);
      maybeForceBuilderInitialization();
    }
    private void maybeForceBuilderInitialization() {
      if (GeneratedMessageV3
              .alwaysUseFieldBuilders) {
      }
    }
    @Override
    public CancelFlowRunJobRequest.Builder clear() {
      // super.clear drops the unknown fields; the id is reset here.
      super.clear();
      jobId_ = 0L;

      return this;
    }

    @Override
    public Descriptors.Descriptor
        getDescriptorForType() {
      return FlowServiceOuterClass.internal_static_com_elverel_domain_content_protobuf_CancelFlowRunJobRequest_descriptor;
    }

    @Override
    public CancelFlowRunJobRequest getDefaultInstanceForType() {
      return CancelFlowRunJobRequest.getDefaultInstance();
    }

    @Override
    public CancelFlowRunJobRequest build() {
      // result.isInitialized only ever returns true for this type, so build does not throw here.
      CancelFlowRunJobRequest result = buildPartial();
      if (!result.isInitialized()) {
        throw newUninitializedMessageException(result);
      }
      return result;
    }

    @Override
    public CancelFlowRunJobRequest buildPartial() {
      // The builder-based constructor takes the builder's unknown fields; the id is copied
      // separately just below.
      CancelFlowRunJobRequest result = new CancelFlowRunJobRequest(this);
      result.jobId_ = jobId_;
      onBuilt();
      return result;
    }

    @Override
    public CancelFlowRunJobRequest.Builder clone() {
      return (CancelFlowRunJobRequest.Builder) super.clone();
    }
    @Override
    public CancelFlowRunJobRequest.Builder setField(
        Descriptors.FieldDescriptor field,
        Object value) {
      return (CancelFlowRunJobRequest.Builder) super.setField(field, value);
    }
    @Override
    public CancelFlowRunJobRequest.Builder clearField(
        Descriptors.FieldDescriptor field) {
      return (CancelFlowRunJobRequest.Builder) super.clearField(field);
    }
    @Override
    public CancelFlowRunJobRequest.Builder clearOneof(
        Descriptors.OneofDescriptor oneof) {
      return (CancelFlowRunJobRequest.Builder) super.clearOneof(oneof);
    }
    @Override
    public CancelFlowRunJobRequest.Builder setRepeatedField(
        Descriptors.FieldDescriptor field,
        int index, Object value) {
      return (CancelFlowRunJobRequest.Builder) super.setRepeatedField(field, index, value);
    }
    @Override
    public CancelFlowRunJobRequest.Builder addRepeatedField(
        Descriptors.FieldDescriptor field,
        Object value) {
      return (CancelFlowRunJobRequest.Builder) super.addRepeatedField(field, value);
    }
    @Override
    public CancelFlowRunJobRequest.Builder mergeFrom(Message other) {
      // A message of the same type takes the typed path; any other message is merged field by
      // field through reflection.
      if (other instanceof CancelFlowRunJobRequest) {
        return mergeFrom((CancelFlowRunJobRequest)other);
      } else {
        super.mergeFrom(other);
        return this;
      }
    }

    public CancelFlowRunJobRequest.Builder mergeFrom(CancelFlowRunJobRequest other) {
      // Merging the default instance changes nothing, so the method returns at once.
      if (other == CancelFlowRunJobRequest.getDefaultInstance()) return this;
      // Zero counts as unset: merging a message with id 0 into a builder holding 5 leaves 5.
      if (other.getJobId() != 0L) {
        setJobId(other.getJobId());
      }
      // onChanged notifies any parent builder that this one was modified.
      this.mergeUnknownFields(other.unknownFields);
      onChanged();
      return this;
    }

    @Override
    public final boolean isInitialized() {
      return true;
    }

    @Override
    public CancelFlowRunJobRequest.Builder mergeFrom(
        CodedInputStream input,
        ExtensionRegistryLite extensionRegistry)
        throws IOException {
      CancelFlowRunJobRequest parsedMessage = null;
      try {
        // If parsing fails partway, the finally block still merges the partial message, so the
        // builder keeps fields read up to the error before the exception propagates.
        parsedMessage = PARSER.parsePartialFrom(input, extensionRegistry);
      } catch (InvalidProtocolBufferException e) {
        parsedMessage = (CancelFlowRunJobRequest) e.getUnfinishedMessage();
        // unwrapIOException rethrows the underlying IOException when the parse error wraps one.
        throw e.unwrapIOException();
      } finally {
        if (parsedMessage != null) {
          mergeFrom(parsedMessage);
        }
      }
      return this;
    }

    /**
     * The builder's own copy of the id; later changes here do not affect messages already built.
     */
    private long jobId_ ;
    /**
     * <pre>
     * The ID of the job.
     * </pre>
     *
     * <code>uint64 job_id = 1;</code>
     */
    public long getJobId() {
      return jobId_;
    }
    /**
     * <pre>
     * The ID of the job.
     * </pre>
     *
     * <code>uint64 job_id = 1;</code>
     */
    public CancelFlowRunJobRequest.Builder setJobId(long value) {
      
      // Any long is accepted, including negative values, which encode as large unsigned ids.
      jobId_ = value;
      onChanged();
      return this;
    }
    /**
     * <pre>
     * The ID of the job.
     * </pre>
     *
     * <code>uint64 job_id = 1;</code>
     */
    public CancelFlowRunJobRequest.Builder clearJobId() {
      
      // Back at 0, the id is left out again when the built message is written.
      jobId_ = 0L;
      onChanged();
      return this;
    }
    @Override
    public final CancelFlowRunJobRequest.Builder setUnknownFields(
        final UnknownFieldSet unknownFields) {
      // Replaces the unknown fields under proto3 rules rather than merging them.
      return (CancelFlowRunJobRequest.Builder) super.setUnknownFieldsProto3(unknownFields);
    }

    @Override
    public final CancelFlowRunJobRequest.Builder mergeUnknownFields(
        final UnknownFieldSet unknownFields) {
      return (CancelFlowRunJobRequest.Builder) super.mergeUnknownFields(unknownFields);
    }


    // @@protoc_insertion_point(builder_scope:com.elverel.domain.content.protobuf.CancelFlowRunJobRequest)
  }

  // @@protoc_insertion_point(class_scope:com.elverel.domain.content.protobuf.CancelFlowRunJobRequest)
  private static final CancelFlowRunJobRequest DEFAULT_INSTANCE;
  static {
    // Shared empty message with id 0, returned by getDefaultInstance and used by newBuilder and by
    // the merge shortcut.
    DEFAULT_INSTANCE = new CancelFlowRunJobRequest();
  }

  public static CancelFlowRunJobRequest getDefaultInstance() {
    return DEFAULT_INSTANCE;
  }

  private static final Parser<CancelFlowRunJobRequest>
      PARSER = new AbstractParser<CancelFlowRunJobRequest>() {
    @Override
    public CancelFlowRunJobRequest parsePartialFrom(
        CodedInputStream input,
        ExtensionRegistryLite extensionRegistry)
        throws InvalidProtocolBufferException {
      // Every PARSER entry point ends here, building the message directly from the stream.
      return new CancelFlowRunJobRequest(input, extensionRegistry);
    }
  };

  public static Parser<CancelFlowRunJobRequest> parser() {
    return PARSER;
  }

  @Override
  public Parser<CancelFlowRunJobRequest> getParserForType() {
    return PARSER;
  }

  @Override
  public CancelFlowRunJobRequest getDefaultInstanceForType() {
    return DEFAULT_INSTANCE;
  }

}
