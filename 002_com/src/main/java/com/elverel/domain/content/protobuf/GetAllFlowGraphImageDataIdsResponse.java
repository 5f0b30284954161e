/*
 * Holds an immutable message whose only declared field is a repeated UTF-8 string list under field
 * number 1, and converts it to and from the protobuf wire format. Reading goes through PARSER,
 * which calls the private stream constructor; that constructor fills the list tag by tag, keeps
 * unrecognised tags, and then freezes everything. Writing uses the nested Builder, which shares or
 * copies the list under a copy-on-write bit flag and hands it to the message in buildPartial.
 * Serialized size and hash code are cached on the message, which is sound only because the message
 * never changes after construction.
 */
package com.elverel.domain.content.protobuf;

import com.google.protobuf.AbstractParser;
import com.google.protobuf.ByteString;
import com.google.protobuf.CodedInputStream;
import com.google.protobuf.CodedOutputStream;
import com.google.protobuf.Descriptors;
import com.google.protobuf.ExtensionRegistryLite;
import com.google.protobuf.GeneratedMessageV3;
import com.google.protobuf.InvalidProtocolBufferException;
import com.google.protobuf.LazyStringArrayList;
import com.google.protobuf.LazyStringList;
import com.google.protobuf.Message;
import com.google.protobuf.Parser;
import com.google.protobuf.ProtocolStringList;
import com.google.protobuf.UnknownFieldSet;

import java.io.IOException;
import java.io.InputStream;

/**
 * Protobuf type {@code com.elverel.domain.content.protobuf.GetAllFlowGraphImageDataIdsResponse}
 */
public  final class GetAllFlowGraphImageDataIdsResponse extends
    GeneratedMessageV3 implements
    // @@protoc_insertion_point(message_implements:com.elverel.domain.content.protobuf.GetAllFlowGraphImageDataIdsResponse)
    GetAllFlowGraphImageDataIdsResponseOrBuilder {
  private static final long serialVersionUID = 0L;
  // Use GetAllFlowGraphImageDataIdsResponse.newBuilder() to construct.
  private GetAllFlowGraphImageDataIdsResponse(GeneratedMessageV3.Builder<?> builder) {
    // The list field is left unset here; buildPartial assigns it straight after this constructor
    // returns.
    super(builder);
  }
  private GetAllFlowGraphImageDataIdsResponse() {
    // Used for DEFAULT_INSTANCE and as the first step of parsing, so the list starts as the shared
    // empty instance and the getters never see null.
    flowGraphImageDataIds_ = LazyStringArrayList.EMPTY;
  }

  @java.lang.Override
  public final UnknownFieldSet
  getUnknownFields() {
    return this.unknownFields;
  }
  private GetAllFlowGraphImageDataIdsResponse(
      CodedInputStream input,
      ExtensionRegistryLite extensionRegistry)
      throws InvalidProtocolBufferException {
    // Running the no-arg constructor first leaves the list non-null and empty when the input
    // carries no field 1 at all.
    this();
    // Bit 0 records whether a private mutable list has been allocated yet, so the shared EMPTY
    // list is never written to.
    int mutable_bitField0_ = 0;
    UnknownFieldSet.Builder unknownFields =
        UnknownFieldSet.newBuilder();
    try {
      boolean done = false;
      while (!done) {
        // readTag returns 0 at the end of input; any other tag is the field number shifted left by
        // three, OR'ed with the wire type.
        int tag = input.readTag();
        switch (tag) {
          case 0:
            done = true;
            break;
          default: {
            // Unrecognised fields are kept in unknownFields so they survive a round trip; a false
            // result (an end-group tag) stops the loop.
            if (!parseUnknownFieldProto3(
                input, unknownFields, extensionRegistry, tag)) {
              done = true;
            }
            break;
          }
          // Tag 10 is field 1 with wire type 2, length-delimited: (1 << 3) | 2 = 10.
          case 10: {
            // Bytes that are not valid UTF-8 raise InvalidProtocolBufferException here instead of
            // being stored.
            String s = input.readStringRequireUtf8();
            // Only the first string allocates a list; later ones append. Two entries "a" then "b"
            // give one allocation and the list [a, b].
            if (!((mutable_bitField0_ & 0x00000001) == 0x00000001)) {
              flowGraphImageDataIds_ = new LazyStringArrayList();
              mutable_bitField0_ |= 0x00000001;
            }
            flowGraphImageDataIds_.add(s);
            break;
          }
        }
      }
    } catch (InvalidProtocolBufferException e) {
      // The partly read message is attached so Builder.mergeFrom can keep the fields read before
      // the failure.
      throw e.setUnfinishedMessage(this);
    } catch (IOException e) {
      // Other I/O errors are wrapped so callers of the parser see a single exception type, still
      // carrying the partial message.
      throw new InvalidProtocolBufferException(e).setUnfinishedMessage(this);
    } finally {
      // The finally block runs on success and on failure, so even a partial message is frozen;
      // without a flag set, the list is still the immutable EMPTY.
      if (((mutable_bitField0_ & 0x00000001) == 0x00000001)) {
        flowGraphImageDataIds_ = flowGraphImageDataIds_.getUnmodifiableView();
      }
      // Unknown fields are fixed into an immutable set at the same point, whether parsing finished
      // or not.
      this.unknownFields = unknownFields.build();
      makeExtensionsImmutable();
    }
  }
  public static final Descriptors.Descriptor
      getDescriptor() {
    return com.elverel.domain.content.protobuf.FlowServiceOuterClass.internal_static_com_elverel_domain_content_protobuf_GetAllFlowGraphImageDataIdsResponse_descriptor;
  }

  protected FieldAccessorTable
      internalGetFieldAccessorTable() {
    // The reflection accessor table is filled on first use and binds the descriptor to this class
    // and its Builder.
    return com.elverel.domain.content.protobuf.FlowServiceOuterClass.internal_static_com_elverel_domain_content_protobuf_GetAllFlowGraphImageDataIdsResponse_fieldAccessorTable
        .ensureFieldAccessorsInitialized(
            com.elverel.domain.content.protobuf.GetAllFlowGraphImageDataIdsResponse.class, com.elverel.domain.content.protobuf.GetAllFlowGraphImageDataIdsResponse.Builder.class);
  }

  /**
   * Also mixed into hashCode, so the hash depends on the field number as well as the list
   * contents.
   */
  public static final int FLOW_GRAPH_IMAGE_DATA_IDS_FIELD_NUMBER = 1;
  /**
   * Holds either the shared EMPTY list or an unmodifiable view; elements may be stored as String
   * or ByteString and are converted on access.
   */
  private LazyStringList flowGraphImageDataIds_;
  /**
   * <code>repeated string flow_graph_image_data_ids = 1;</code>
   * @return A list containing the flowGraphImageDataIds.
   */
  public ProtocolStringList
      getFlowGraphImageDataIdsList() {
    // The internal list is returned as is; every path that assigns it leaves an unmodifiable list.
    return flowGraphImageDataIds_;
  }
  /**
   * <code>repeated string flow_graph_image_data_ids = 1;</code>
   * @return The count of flowGraphImageDataIds.
   */
  public int getFlowGraphImageDataIdsCount() {
    return flowGraphImageDataIds_.size();
  }
  /**
   * <code>repeated string flow_graph_image_data_ids = 1;</code>
   * @param index The index of the element to return.
   * @return The flowGraphImageDataIds at the given index.
   */
  public String getFlowGraphImageDataIds(int index) {
    // Converts a stored ByteString element to a String on demand; an index outside 0..count-1
    // throws from the list.
    return flowGraphImageDataIds_.get(index);
  }
  /**
   * <code>repeated string flow_graph_image_data_ids = 1;</code>
   * @param index The index of the value to return.
   * @return The bytes of the flowGraphImageDataIds at the given index.
   */
  public ByteString
      getFlowGraphImageDataIdsBytes(int index) {
    // Returns the UTF-8 bytes of the element, converting from String if that is how it is stored.
    return flowGraphImageDataIds_.getByteString(index);
  }

  /**
   * Cache state: -1 not yet checked, 0 false, 1 true; with no required fields the check always
   * ends at 1.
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
    // Each element is written as its own tag-10 length-delimited entry; getRaw passes whichever
    // form is stored, so no conversion happens.
    for (int i = 0; i < flowGraphImageDataIds_.size(); i++) {
      GeneratedMessageV3.writeString(output, 1, flowGraphImageDataIds_.getRaw(i));
    }
    // Unknown fields are written after the known ones so data kept from parsing is written out
    // again.
    unknownFields.writeTo(output);
  }

  public int getSerializedSize() {
    // -1 means not computed yet; caching is valid because the message never changes.
    int size = memoizedSize;
    if (size != -1) return size;

    size = 0;
    {
      int dataSize = 0;
      for (int i = 0; i < flowGraphImageDataIds_.size(); i++) {
        // Each element costs its varint length prefix plus its UTF-8 byte count.
        dataSize += computeStringSizeNoTag(flowGraphImageDataIds_.getRaw(i));
      }
      size += dataSize;
      // Field 1's tag fits in one byte, so each element adds one byte. For "ab" and "xyz": data 3
      // + 4 = 7, tags 2, size 9.
      size += 1 * getFlowGraphImageDataIdsList().size();
    }
    size += unknownFields.getSerializedSize();
    memoizedSize = size;
    return size;
  }

  @java.lang.Override
  public boolean equals(final Object obj) {
    if (obj == this) {
     return true;
    }
    // Objects of another type fall back to the superclass comparison instead of returning false
    // directly.
    if (!(obj instanceof com.elverel.domain.content.protobuf.GetAllFlowGraphImageDataIdsResponse)) {
      return super.equals(obj);
    }
    com.elverel.domain.content.protobuf.GetAllFlowGraphImageDataIdsResponse other = (com.elverel.domain.content.protobuf.GetAllFlowGraphImageDataIdsResponse) obj;

    boolean result = true;
    // List equality depends on order, so the same ids in a different order are not equal.
    result = result && getFlowGraphImageDataIdsList()
        .equals(other.getFlowGraphImageDataIdsList());
    result = result && unknownFields.equals(other.unknownFields);
    return result;
  }

  @java.lang.Override
  public int hashCode() {
    // 0 marks "not computed"; a hash that truly works out to 0 is recomputed on each call but
    // stays correct.
    if (memoizedHashCode != 0) {
      return memoizedHashCode;
    }
    int hash = 41;
    hash = (19 * hash) + getDescriptor().hashCode();
    // An empty list adds nothing, so a message without ids hashes only the descriptor and unknown
    // fields.
    if (getFlowGraphImageDataIdsCount() > 0) {
      hash = (37 * hash) + FLOW_GRAPH_IMAGE_DATA_IDS_FIELD_NUMBER;
      hash = (53 * hash) + getFlowGraphImageDataIdsList().hashCode();
    }
    hash = (29 * hash) + unknownFields.hashCode();
    memoizedHashCode = hash;
    return hash;
  }

  /**
   * Every parseFrom overload delegates to PARSER and throws InvalidProtocolBufferException on
   * malformed input.
   */
  public static com.elverel.domain.content.protobuf.GetAllFlowGraphImageDataIdsResponse parseFrom(
      java.nio.ByteBuffer data)
      throws InvalidProtocolBufferException {
    return PARSER.parseFrom(data);
  }
  public static com.elverel.domain.content.protobuf.GetAllFlowGraphImageDataIdsResponse parseFrom(
      java.nio.ByteBuffer data,
      ExtensionRegistryLite extensionRegistry)
      throws InvalidProtocolBufferException {
    return PARSER.parseFrom(data, extensionRegistry);
  }
  public static com.elverel.domain.content.protobuf.GetAllFlowGraphImageDataIdsResponse parseFrom(
      ByteString data)
      throws InvalidProtocolBufferException {
    return PARSER.parseFrom(data);
  }
  public static com.elverel.domain.content.protobuf.GetAllFlowGraphImageDataIdsResponse parseFrom(
      ByteString data,
      ExtensionRegistryLite extensionRegistry)
      throws InvalidProtocolBufferException {
    return PARSER.parseFrom(data, extensionRegistry);
  }
  public static com.elverel.domain.content.protobuf.GetAllFlowGraphImageDataIdsResponse parseFrom(byte[] data)
      throws InvalidProtocolBufferException {
    return PARSER.parseFrom(data);
  }
  public static com.elverel.domain.content.protobuf.GetAllFlowGraphImageDataIdsResponse parseFrom(
      byte[] data,
      ExtensionRegistryLite extensionRegistry)
      throws InvalidProtocolBufferException {
    return PARSER.parseFrom(data, extensionRegistry);
  }
  /**
   * The stream variants unwrap the parser's exception, so the caller sees the underlying
   * IOException.
   */
  public static com.elverel.domain.content.protobuf.GetAllFlowGraphImageDataIdsResponse parseFrom(InputStream input)
      throws IOException {
    return GeneratedMessageV3.parseWithIOException(PARSER, input);
  }
  public static com.elverel.domain.content.protobuf.GetAllFlowGraphImageDataIdsResponse parseFrom(
      InputStream input,
      ExtensionRegistryLite extensionRegistry)
      throws IOException {
    return GeneratedMessageV3.parseWithIOException(PARSER, input, extensionRegistry);
  }
  /**
   * The delimited variants first read a varint length and then exactly that many bytes, so several
   * messages can share one stream; at a clean end of stream they return null.
   */
  public static com.elverel.domain.content.protobuf.GetAllFlowGraphImageDataIdsResponse parseDelimitedFrom(InputStream input)
      throws IOException {
    return GeneratedMessageV3.parseDelimitedWithIOException(PARSER, input);
  }
  public static com.elverel.domain.content.protobuf.GetAllFlowGraphImageDataIdsResponse parseDelimitedFrom(
      InputStream input,
      ExtensionRegistryLite extensionRegistry)
      throws IOException {
    return GeneratedMessageV3.parseDelimitedWithIOException(PARSER, input, extensionRegistry);
  }
  public static com.elverel.domain.content.protobuf.GetAllFlowGraphImageDataIdsResponse parseFrom(
      CodedInputStream input)
      throws IOException {
    return GeneratedMessageV3.parseWithIOException(PARSER, input);
  }
  public static com.elverel.domain.content.protobuf.GetAllFlowGraphImageDataIdsResponse parseFrom(
      CodedInputStream input,
      ExtensionRegistryLite extensionRegistry)
      throws IOException {
    return GeneratedMessageV3.parseWithIOException(PARSER, input, extensionRegistry);
  }

  public com.elverel.domain.content.protobuf.GetAllFlowGraphImageDataIdsResponse.Builder newBuilderForType() { return newBuilder(); }
  public static com.elverel.domain.content.protobuf.GetAllFlowGraphImageDataIdsResponse.Builder newBuilder() {
    // Starting from DEFAULT_INSTANCE yields an empty builder, since toBuilder skips the merge for
    // it.
    return DEFAULT_INSTANCE.toBuilder();
  }
  public static com.elverel.domain.content.protobuf.GetAllFlowGraphImageDataIdsResponse.Builder newBuilder(com.elverel.domain.content.protobuf.GetAllFlowGraphImageDataIdsResponse prototype) {
    // The prototype's ids and unknown fields are copied in through the typed mergeFrom.
    return DEFAULT_INSTANCE.toBuilder().mergeFrom(prototype);
  }
  public com.elverel.domain.content.protobuf.GetAllFlowGraphImageDataIdsResponse.Builder toBuilder() {
    // Only a non-default instance needs its contents merged into the fresh builder.
    return this == DEFAULT_INSTANCE
        ? new com.elverel.domain.content.protobuf.GetAllFlowGraphImageDataIdsResponse.Builder() : new com.elverel.domain.content.protobuf.GetAllFlowGraphImageDataIdsResponse.Builder().mergeFrom(this);
  }

  @java.lang.Override
  protected com.elverel.domain.content.protobuf.GetAllFlowGraphImageDataIdsResponse.Builder newBuilderForType(
      BuilderParent parent) {
    // The parent builder is notified through onChanged when this builder is modified.
    com.elverel.domain.content.protobuf.GetAllFlowGraphImageDataIdsResponse.Builder builder = new com.elverel.domain.content.protobuf.GetAllFlowGraphImageDataIdsResponse.Builder(parent);
    return builder;
  }
  /**
   * Protobuf type {@code com.elverel.domain.content.protobuf.GetAllFlowGraphImageDataIdsResponse}
   */
  public static final class Builder extends
      GeneratedMessageV3.Builder<com.elverel.domain.content.protobuf.GetAllFlowGraphImageDataIdsResponse.Builder> implements    
      // @@protoc_insertion_point(builder_implements:com.elverel.domain.content.protobuf.GetAllFlowGraphImageDataIdsResponse)
 com.elverel.domain.content.protobuf.GetAllFlowGraphImageDataIdsResponseOrBuilder {
    public static final Descriptors.Descriptor
        getDescriptor() {
      // Returns the same descriptor as the message class, so reflection on the builder and on the
      // message agree.
      return com.elverel.domain.content.protobuf.FlowServiceOuterClass.internal_static_com_elverel_domain_content_protobuf_GetAllFlowGraphImageDataIdsResponse_descriptor;
    }

    protected FieldAccessorTable
        internalGetFieldAccessorTable() {
      return com.elverel.domain.content.protobuf.FlowServiceOuterClass.internal_static_com_elverel_domain_content_protobuf_GetAllFlowGraphImageDataIdsResponse_fieldAccessorTable
          .ensureFieldAccessorsInitialized(
              com.elverel.domain.content.protobuf.GetAllFlowGraphImageDataIdsResponse.class, com.elverel.domain.content.protobuf.GetAllFlowGraphImageDataIdsResponse.Builder.class);
    }

    // Construct using com.elverel.domain.content.protobuf.GetAllFlowGraphImageDataIdsResponse.newBuilder()
    private Builder() {
      // The list field starts as the shared EMPTY with bit 0 clear, so the first write will copy
      // it.
      maybeForceBuilderInitialization();
    }

    private Builder(
        BuilderParent parent) {
      super(parent);
      maybeForceBuilderInitialization();
    }
    private void maybeForceBuilderInitialization() {
      if (com.elverel.domain.content.protobuf.GetAllFlowGraphImageDataIdsResponse.alwaysUseFieldBuilders) {
      }
    }
    public Builder clear() {
      // The superclass clears unknown fields; the list goes back to the shared EMPTY and ownership
      // is dropped so the next write copies.
      super.clear();
      flowGraphImageDataIds_ = LazyStringArrayList.EMPTY;
      bitField0_ = (bitField0_ & ~0x00000001);
      return this;
    }

    public Descriptors.Descriptor
        getDescriptorForType() {
      return com.elverel.domain.content.protobuf.FlowServiceOuterClass.internal_static_com_elverel_domain_content_protobuf_GetAllFlowGraphImageDataIdsResponse_descriptor;
    }

    public com.elverel.domain.content.protobuf.GetAllFlowGraphImageDataIdsResponse getDefaultInstanceForType() {
      return com.elverel.domain.content.protobuf.GetAllFlowGraphImageDataIdsResponse.getDefaultInstance();
    }

    public com.elverel.domain.content.protobuf.GetAllFlowGraphImageDataIdsResponse build() {
      // With no required fields isInitialized is always true, so this returns the same message as
      // buildPartial.
      com.elverel.domain.content.protobuf.GetAllFlowGraphImageDataIdsResponse result = buildPartial();
      if (!result.isInitialized()) {
        throw newUninitializedMessageException(result);
      }
      return result;
    }

    public com.elverel.domain.content.protobuf.GetAllFlowGraphImageDataIdsResponse buildPartial() {
      // The new message receives the list itself, not a copy.
      com.elverel.domain.content.protobuf.GetAllFlowGraphImageDataIdsResponse result = new com.elverel.domain.content.protobuf.GetAllFlowGraphImageDataIdsResponse(this);
      int from_bitField0_ = bitField0_;
      // A list the builder owns is frozen and ownership is dropped, so the builder's next write
      // copies instead of changing the list now shared with the message. Example: add "a", build
      // gives [a]; add "b" copies first, so the builder holds [a, b] and the message still [a].
      if (((bitField0_ & 0x00000001) == 0x00000001)) {
        flowGraphImageDataIds_ = flowGraphImageDataIds_.getUnmodifiableView();
        bitField0_ = (bitField0_ & ~0x00000001);
      }
      result.flowGraphImageDataIds_ = flowGraphImageDataIds_;
      // Tells the base builder the result has been handed out, so later changes are reported to
      // any parent.
      onBuilt();
      return result;
    }

    public Builder clone() {
      return (com.elverel.domain.content.protobuf.GetAllFlowGraphImageDataIdsResponse.Builder) super.clone();
    }
    public com.elverel.domain.content.protobuf.GetAllFlowGraphImageDataIdsResponse.Builder setField(
        Descriptors.FieldDescriptor field,
        Object value) {
      // This and the following overrides only narrow the return type, so chained calls keep the
      // Builder type.
      return (com.elverel.domain.content.protobuf.GetAllFlowGraphImageDataIdsResponse.Builder) super.setField(field, value);
    }
    public com.elverel.domain.content.protobuf.GetAllFlowGraphImageDataIdsResponse.Builder clearField(
        Descriptors.FieldDescriptor field) {
      return (com.elverel.domain.content.protobuf.GetAllFlowGraphImageDataIdsResponse.Builder) super.clearField(field);
    }
    public com.elverel.domain.content.protobuf.GetAllFlowGraphImageDataIdsResponse.Builder clearOneof(
        Descriptors.OneofDescriptor oneof) {
      return (com.elverel.domain.content.protobuf.GetAllFlowGraphImageDataIdsResponse.Builder) super.clearOneof(oneof);
    }
    public com.elverel.domain.content.protobuf.GetAllFlowGraphImageDataIdsResponse.Builder setRepeatedField(
        Descriptors.FieldDescriptor field,
        int index, Object value) {
      return (com.elverel.domain.content.protobuf.GetAllFlowGraphImageDataIdsResponse.Builder) super.setRepeatedField(field, index, value);
    }
    public com.elverel.domain.content.protobuf.GetAllFlowGraphImageDataIdsResponse.Builder addRepeatedField(
        Descriptors.FieldDescriptor field,
        Object value) {
      return (com.elverel.domain.content.protobuf.GetAllFlowGraphImageDataIdsResponse.Builder) super.addRepeatedField(field, value);
    }
    public com.elverel.domain.content.protobuf.GetAllFlowGraphImageDataIdsResponse.Builder mergeFrom(Message other) {
      // A message of the same type takes the typed merge; any other message is merged field by
      // field through reflection.
      if (other instanceof com.elverel.domain.content.protobuf.GetAllFlowGraphImageDataIdsResponse) {
        return mergeFrom((com.elverel.domain.content.protobuf.GetAllFlowGraphImageDataIdsResponse)other);
      } else {
        super.mergeFrom(other);
        return this;
      }
    }

    public com.elverel.domain.content.protobuf.GetAllFlowGraphImageDataIdsResponse.Builder mergeFrom(com.elverel.domain.content.protobuf.GetAllFlowGraphImageDataIdsResponse other) {
      // Merging the default instance is a no-op, so even its unknown fields are skipped.
      if (other == com.elverel.domain.content.protobuf.GetAllFlowGraphImageDataIdsResponse.getDefaultInstance()) return this;
      if (!other.flowGraphImageDataIds_.isEmpty()) {
        // An empty builder just shares the other's unmodifiable list and clears ownership, putting
        // off the copy until the next write.
        if (flowGraphImageDataIds_.isEmpty()) {
          flowGraphImageDataIds_ = other.flowGraphImageDataIds_;
          bitField0_ = (bitField0_ & ~0x00000001);
        } else {
          // Otherwise the builder's list is made private before appending. Builder [a] merged with
          // [b, c] gives [a, b, c]; duplicates are kept.
          ensureFlowGraphImageDataIdsIsMutable();
          flowGraphImageDataIds_.addAll(other.flowGraphImageDataIds_);
        }
        onChanged();
      }
      // Unknown fields from the other message are merged in as well.
      this.mergeUnknownFields(other.unknownFields);
      onChanged();
      return this;
    }

    public final boolean isInitialized() {
      // No required fields exist, so a builder is always complete.
      return true;
    }

    public com.elverel.domain.content.protobuf.GetAllFlowGraphImageDataIdsResponse.Builder mergeFrom(
        CodedInputStream input,
        ExtensionRegistryLite extensionRegistry)
        throws IOException {
      com.elverel.domain.content.protobuf.GetAllFlowGraphImageDataIdsResponse parsedMessage = null;
      try {
        // Parses a standalone message first, then merges it into this builder.
        parsedMessage = PARSER.parsePartialFrom(input, extensionRegistry);
      } catch (InvalidProtocolBufferException e) {
        // On failure, the fields read so far are merged in the finally block before the exception
        // is thrown again as its underlying IOException where one exists.
        parsedMessage = (com.elverel.domain.content.protobuf.GetAllFlowGraphImageDataIdsResponse) e.getUnfinishedMessage();
        throw e.unwrapIOException();
      } finally {
        if (parsedMessage != null) {
          mergeFrom(parsedMessage);
        }
      }
      return this;
    }
    /**
     * Bit 0 set means flowGraphImageDataIds_ is a private mutable list this builder may change in
     * place.
     */
    private int bitField0_;

    /**
     * Starts shared and empty; the first mutation replaces it through
     * ensureFlowGraphImageDataIdsIsMutable.
     */
    private LazyStringList flowGraphImageDataIds_ = LazyStringArrayList.EMPTY;
    /**
     * Called before every in-place change: copies the current contents into a new list the builder
     * owns, at most once until ownership is dropped.
     */
    private void ensureFlowGraphImageDataIdsIsMutable() {
      if (!((bitField0_ & 0x00000001) == 0x00000001)) {
        flowGraphImageDataIds_ = new LazyStringArrayList(flowGraphImageDataIds_);
        bitField0_ |= 0x00000001;
       }
    }
    /**
     * <code>repeated string flow_graph_image_data_ids = 1;</code>
     * @return A list containing the flowGraphImageDataIds.
     */
    public ProtocolStringList
        getFlowGraphImageDataIdsList() {
      // Callers get a read-only view, so the builder can only be changed through its own methods.
      return flowGraphImageDataIds_.getUnmodifiableView();
    }
    /**
     * <code>repeated string flow_graph_image_data_ids = 1;</code>
     * @return The count of flowGraphImageDataIds.
     */
    public int getFlowGraphImageDataIdsCount() {
      return flowGraphImageDataIds_.size();
    }
    /**
     * <code>repeated string flow_graph_image_data_ids = 1;</code>
     * @param index The index of the element to return.
     * @return The flowGraphImageDataIds at the given index.
     */
    public String getFlowGraphImageDataIds(int index) {
      return flowGraphImageDataIds_.get(index);
    }
    /**
     * <code>repeated string flow_graph_image_data_ids = 1;</code>
     * @param index The index of the value to return.
     * @return The bytes of the flowGraphImageDataIds at the given index.
     */
    public ByteString
        getFlowGraphImageDataIdsBytes(int index) {
      return flowGraphImageDataIds_.getByteString(index);
    }
    /**
     * <code>repeated string flow_graph_image_data_ids = 1;</code>
     * @param index The index to set the value at.
     * @param value The flowGraphImageDataIds to set.
     * @return This builder for chaining.
     */
    public com.elverel.domain.content.protobuf.GetAllFlowGraphImageDataIdsResponse.Builder setFlowGraphImageDataIds(
        int index, String value) {
      // Null is rejected before the copy-on-write step; an out-of-range index throws from the list
      // after the copy.
      if (value == null) { throw new NullPointerException(); }
      ensureFlowGraphImageDataIdsIsMutable();
      flowGraphImageDataIds_.set(index, value);
      onChanged();
      return this;
    }
    /**
     * <code>repeated string flow_graph_image_data_ids = 1;</code>
     * @param value The flowGraphImageDataIds to add.
     * @return This builder for chaining.
     */
    public com.elverel.domain.content.protobuf.GetAllFlowGraphImageDataIdsResponse.Builder addFlowGraphImageDataIds(
        String value) {
      // Null is rejected before any change, so a failed call leaves the list untouched.
      if (value == null) { throw new NullPointerException(); }
      ensureFlowGraphImageDataIdsIsMutable();
      flowGraphImageDataIds_.add(value);
      onChanged();
      return this;
    }
    /**
     * <code>repeated string flow_graph_image_data_ids = 1;</code>
     * @param values The flowGraphImageDataIds to add.
     * @return This builder for chaining.
     */
    public com.elverel.domain.content.protobuf.GetAllFlowGraphImageDataIdsResponse.Builder addAllFlowGraphImageDataIds(
        Iterable<String> values) {
      // The list is made private before the library helper appends the values.
      ensureFlowGraphImageDataIdsIsMutable();
      com.google.protobuf.AbstractMessageLite.Builder.addAll(
          values, flowGraphImageDataIds_);
      onChanged();
      return this;
    }
    /**
     * <code>repeated string flow_graph_image_data_ids = 1;</code>
     * @return This builder for chaining.
     */
    public com.elverel.domain.content.protobuf.GetAllFlowGraphImageDataIdsResponse.Builder clearFlowGraphImageDataIds() {
      // Clearing reuses the shared EMPTY list instead of emptying a list that might be shared with
      // a built message.
      flowGraphImageDataIds_ =
        LazyStringArrayList.EMPTY;
      bitField0_ = (bitField0_ & ~0x00000001);;
      onChanged();
      return this;
    }
    /**
     * <code>repeated string flow_graph_image_data_ids = 1;</code>
     * @param value The bytes of the flowGraphImageDataIds to add.
     * @return This builder for chaining.
     */
    public com.elverel.domain.content.protobuf.GetAllFlowGraphImageDataIdsResponse.Builder addFlowGraphImageDataIdsBytes(
        ByteString value) {
      if (value == null) { throw new NullPointerException(); }
      // Invalid UTF-8 throws here, matching the UTF-8 check the parser applies to this field.
      checkByteStringIsUtf8(value);
      ensureFlowGraphImageDataIdsIsMutable();
      // The ByteString is stored as given and converted to a String only when read.
      flowGraphImageDataIds_.add(value);
      onChanged();
      return this;
    }
    public final com.elverel.domain.content.protobuf.GetAllFlowGraphImageDataIdsResponse.Builder setUnknownFields(
        final UnknownFieldSet unknownFields) {
      // Replaces the builder's unknown fields with the given set.
      return super.setUnknownFieldsProto3(unknownFields);
    }

    public final com.elverel.domain.content.protobuf.GetAllFlowGraphImageDataIdsResponse.Builder mergeUnknownFields(
        final UnknownFieldSet unknownFields) {
      // Merges the given set into the unknown fields already held by the builder.
      return super.mergeUnknownFields(unknownFields);
    }


    // @@protoc_insertion_point(builder_scope:com.elverel.domain.content.protobuf.GetAllFlowGraphImageDataIdsResponse)
  }

  // @@protoc_insertion_point(class_scope:com.elverel.domain.content.protobuf.GetAllFlowGraphImageDataIdsResponse)
  private static final com.elverel.domain.content.protobuf.GetAllFlowGraphImageDataIdsResponse DEFAULT_INSTANCE;
  static {
    // The default instance is built by the no-arg constructor, so its list is empty. newBuilder
    // uses it as the starting point, and toBuilder and mergeFrom test for it by identity.
    DEFAULT_INSTANCE = new com.elverel.domain.content.protobuf.GetAllFlowGraphImageDataIdsResponse();
  }

  public static com.elverel.domain.content.protobuf.GetAllFlowGraphImageDataIdsResponse getDefaultInstance() {
    return DEFAULT_INSTANCE;
  }

  private static final Parser<GetAllFlowGraphImageDataIdsResponse>
      PARSER = new AbstractParser<GetAllFlowGraphImageDataIdsResponse>() {
    // Only the stream constructor is used; there are no required fields, so partial and full
    // parsing give the same result.
    public GetAllFlowGraphImageDataIdsResponse parsePartialFrom(
        CodedInputStream input,
        ExtensionRegistryLite extensionRegistry)
        throws InvalidProtocolBufferException {
      return new GetAllFlowGraphImageDataIdsResponse(input, extensionRegistry);
    }
  };

  public static Parser<GetAllFlowGraphImageDataIdsResponse> parser() {
    // Returns the single shared parser instance used by every parseFrom overload.
    return PARSER;
  }

  @java.lang.Override
  public Parser<GetAllFlowGraphImageDataIdsResponse> getParserForType() {
    // Returns the same shared parser as the static parser() method.
    return PARSER;
  }

  public com.elverel.domain.content.protobuf.GetAllFlowGraphImageDataIdsResponse getDefaultInstanceForType() {
    // Returns the shared empty instance, the same object as getDefaultInstance.
    return DEFAULT_INSTANCE;
  }

}
