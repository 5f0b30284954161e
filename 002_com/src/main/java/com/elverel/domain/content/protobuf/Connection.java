/*
 * Holds one immutable message with a text id and an ordered list of ConnectionParam entries, plus
 * a mutable Builder that creates or edits such messages. Bytes enter through the static PARSER,
 * which runs the private stream constructor: it loops over wire tags, stores tags it does not know
 * in an unknown-field set, and freezes the list at the end. writeTo and getSerializedSize walk the
 * same fields in field-number order. The id is held either as a String or as a UTF-8 ByteString
 * and is converted lazily, with the converted form cached in place. The Builder keeps the list
 * either as a plain copy-on-write list or, once a nested builder is requested, inside a
 * RepeatedFieldBuilderV3, and every list method branches on which of the two is active.
 */
package com.elverel.domain.content.protobuf;

import com.google.protobuf.AbstractMessageLite;
import com.google.protobuf.AbstractParser;
import com.google.protobuf.ByteString;
import com.google.protobuf.CodedInputStream;
import com.google.protobuf.CodedOutputStream;
import com.google.protobuf.Descriptors;
import com.google.protobuf.ExtensionRegistryLite;
import com.google.protobuf.GeneratedMessageV3;
import com.google.protobuf.InvalidProtocolBufferException;
import com.google.protobuf.Message;
import com.google.protobuf.Parser;
import com.google.protobuf.RepeatedFieldBuilderV3;
import com.google.protobuf.UnknownFieldSet;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Protobuf type {@code com.elverel.domain.content.protobuf.Connection}
 */
public  final class Connection extends
    GeneratedMessageV3 implements
    // @@protoc_insertion_point(message_implements:com.elverel.domain.content.protobuf.Connection)
    ConnectionOrBuilder {
  private static final long serialVersionUID = 0L;
  private int bitField0_;
  // Use Connection.newBuilder() to construct.
  private Connection(GeneratedMessageV3.Builder<?> builder) {
    super(builder);
  }
  /**
   * Called by the static initializer for DEFAULT_INSTANCE and as the first step of the parsing
   * constructor, so every parsed message starts with an empty id and the shared empty list.
   */
  private Connection() {
    id_ = "";
    connectionParams_ = Collections.emptyList();
  }

  @Override
  public final UnknownFieldSet
  getUnknownFields() {
    return this.unknownFields;
  }
  private Connection(
      CodedInputStream input,
      ExtensionRegistryLite extensionRegistry)
      throws InvalidProtocolBufferException {
    this();
    // Local flag, with bit 0x2 set once connectionParams_ has been replaced by a fresh ArrayList
    // during this parse; the finally block wraps the list only when that bit is set.
    int mutable_bitField0_ = 0;
    UnknownFieldSet.Builder unknownFields =
        UnknownFieldSet.newBuilder();
    try {
      boolean done = false;
      while (!done) {
        // A tag of 0 means the input ran out, which ends the loop normally.
        int tag = input.readTag();
        switch (tag) {
          case 0:
            done = true;
            break;
          // Switch cases match by value, so the position of default before the other cases does
          // not matter. Unrecognised tags are kept in unknownFields so they are written back out
          // unchanged. A false return, for example on an end-group tag, stops the loop.
          default: {
            if (!parseUnknownFieldProto3(
                input, unknownFields, extensionRegistry, tag)) {
              done = true;
            }
            break;
          }
          // A tag is the field number shifted left three bits, ORed with the wire type, and wire
          // type 2 means length-delimited: (1 << 3) | 2 = 10 for the id. The read fails on invalid
          // UTF-8, and if field 1 repeats, the last value read wins.
          case 10: {
            String s = input.readStringRequireUtf8();

            id_ = s;
            break;
          }
          // For field 2, (2 << 3) | 2 = 18. The first occurrence swaps the shared empty list for a
          // new ArrayList and later ones append, so three field-2 records in the input give a list
          // of three entries in wire order.
          case 18: {
            if (!((mutable_bitField0_ & 0x00000002) == 0x00000002)) {
              connectionParams_ = new ArrayList<ConnectionParam>();
              mutable_bitField0_ |= 0x00000002;
            }
            connectionParams_.add(
                input.readMessage(ConnectionParam.parser(), extensionRegistry));
            break;
          }
        }
      }
    } catch (InvalidProtocolBufferException e) {
      // Attaching the partly filled message lets Builder.mergeFrom keep whatever fields were read
      // before the failure.
      throw e.setUnfinishedMessage(this);
    } catch (IOException e) {
      // Any other I/O failure is wrapped so that callers of the parser see one exception type,
      // which also carries the partial message.
      throw new InvalidProtocolBufferException(
          e).setUnfinishedMessage(this);
    } finally {
      // Runs on success and on failure, so even a partial message has an unmodifiable list and
      // built unknown fields.
      if (((mutable_bitField0_ & 0x00000002) == 0x00000002)) {
        connectionParams_ = Collections.unmodifiableList(connectionParams_);
      }
      this.unknownFields = unknownFields.build();
      makeExtensionsImmutable();
    }
  }
  public static final Descriptors.Descriptor
      getDescriptor() {
    return FlowServiceOuterClass.internal_static_com_elverel_domain_content_protobuf_Connection_descriptor;
  }

  protected FieldAccessorTable
      internalGetFieldAccessorTable() {
    return FlowServiceOuterClass.internal_static_com_elverel_domain_content_protobuf_Connection_fieldAccessorTable
        .ensureFieldAccessorsInitialized(
            Connection.class, Builder.class);
  }

  public static final int ID_FIELD_NUMBER = 1;
  /**
   * Holds either a String or a UTF-8 ByteString. The parser stores a String, while a Builder
   * filled through setIdBytes passes a ByteString through buildPartial. The two getters below may
   * swap the held form, but never the text it encodes.
   */
  private volatile Object id_;
  /**
   * <code>string id = 1;</code>
   */
  public String getId() {
    // Decodes a ByteString once and caches the String, so repeated getId calls do not decode
    // again.
    Object ref = id_;
    if (ref instanceof String) {
      return (String) ref;
    } else {
      ByteString bs = 
          (ByteString) ref;
      String s = bs.toStringUtf8();
      id_ = s;
      return s;
    }
  }
  /**
   * <code>string id = 1;</code>
   */
  public ByteString
      getIdBytes() {
    Object ref = id_;
    // writeTo, getSerializedSize and mergeFrom's emptiness check all reach this path, so after the
    // first serialization id_ usually holds the ByteString form.
    if (ref instanceof String) {
      ByteString b = 
          ByteString.copyFromUtf8(
              (String) ref);
      id_ = b;
      return b;
    } else {
      return (ByteString) ref;
    }
  }

  public static final int CONNECTION_PARAMS_FIELD_NUMBER = 2;
  private List<ConnectionParam> connectionParams_;
  /**
   * <code>repeated .com.elverel.domain.content.protobuf.ConnectionParam connection_params = 2;</code>
   */
  public List<ConnectionParam> getConnectionParamsList() {
    // Returns the field's own list rather than a copy. The parser and buildPartial wrap any list
    // they filled as unmodifiable before it reaches here.
    return connectionParams_;
  }
  /**
   * <code>repeated .com.elverel.domain.content.protobuf.ConnectionParam connection_params = 2;</code>
   */
  public List<? extends ConnectionParamOrBuilder>
      getConnectionParamsOrBuilderList() {
    return connectionParams_;
  }
  /**
   * <code>repeated .com.elverel.domain.content.protobuf.ConnectionParam connection_params = 2;</code>
   */
  public int getConnectionParamsCount() {
    return connectionParams_.size();
  }
  /**
   * <code>repeated .com.elverel.domain.content.protobuf.ConnectionParam connection_params = 2;</code>
   */
  public ConnectionParam getConnectionParams(int index) {
    // Throws IndexOutOfBoundsException for an index outside 0 to getConnectionParamsCount() - 1.
    return connectionParams_.get(index);
  }
  /**
   * <code>repeated .com.elverel.domain.content.protobuf.ConnectionParam connection_params = 2;</code>
   */
  public ConnectionParamOrBuilder getConnectionParamsOrBuilder(
      int index) {
    return connectionParams_.get(index);
  }

  /**
   * Cache with three states: -1 not yet computed, 1 initialized, 0 not. This message has no
   * required fields, so the first call stores 1 and every call returns true.
   */
  private byte memoizedIsInitialized = -1;
  @Override
  public final boolean isInitialized() {
    byte isInitialized = memoizedIsInitialized;
    if (isInitialized == 1) return true;
    if (isInitialized == 0) return false;

    memoizedIsInitialized = 1;
    return true;
  }

  @Override
  public void writeTo(CodedOutputStream output)
                      throws IOException {
    // Follows the proto3 rule that an empty string is the default and is not written. Output order
    // is field 1, then each list entry as field 2, then unknown fields, the same order
    // getSerializedSize counts.
    if (!getIdBytes().isEmpty()) {
      GeneratedMessageV3.writeString(output, 1, id_);
    }
    for (int i = 0; i < connectionParams_.size(); i++) {
      output.writeMessage(2, connectionParams_.get(i));
    }
    unknownFields.writeTo(output);
  }

  @Override
  public int getSerializedSize() {
    // -1 means not yet computed. The cached value stays correct because the fields of a built
    // message are not reassigned, and getId or getIdBytes only change how the id is held.
    int size = memoizedSize;
    if (size != -1) return size;

    size = 0;
    // For example, id "ab" costs 1 tag byte, 1 length byte and 2 data bytes, so computeStringSize
    // returns 4.
    if (!getIdBytes().isEmpty()) {
      size += GeneratedMessageV3.computeStringSize(1, id_);
    }
    for (int i = 0; i < connectionParams_.size(); i++) {
      size += CodedOutputStream
        .computeMessageSize(2, connectionParams_.get(i));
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
    if (!(obj instanceof Connection)) {
      // Objects of any other class are passed to the superclass comparison.
      return super.equals(obj);
    }
    Connection other = (Connection) obj;

    boolean result = true;
    result = result && getId()
        .equals(other.getId());
    // List equality depends on order, so the same entries in a different order make the messages
    // unequal.
    result = result && getConnectionParamsList()
        .equals(other.getConnectionParamsList());
    result = result && unknownFields.equals(other.unknownFields);
    return result;
  }

  @Override
  public int hashCode() {
    // 0 means not yet computed, so a message whose hash really comes out as 0 recomputes it on
    // every call.
    if (memoizedHashCode != 0) {
      return memoizedHashCode;
    }
    int hash = 41;
    // Mixes the descriptor, then each field's number and value. The id is always mixed in, even
    // when empty. The list is mixed in only when it is non-empty, so an empty list leaves the hash
    // unchanged.
    hash = (19 * hash) + getDescriptor().hashCode();
    hash = (37 * hash) + ID_FIELD_NUMBER;
    hash = (53 * hash) + getId().hashCode();
    if (getConnectionParamsCount() > 0) {
      hash = (37 * hash) + CONNECTION_PARAMS_FIELD_NUMBER;
      hash = (53 * hash) + getConnectionParamsList().hashCode();
    }
    hash = (29 * hash) + unknownFields.hashCode();
    memoizedHashCode = hash;
    return hash;
  }

  /**
   * Every parseFrom overload delegates to PARSER. The in-memory overloads throw
   * InvalidProtocolBufferException for malformed data, while the stream overloads go through
   * parseWithIOException and can also report plain IOException.
   */
  public static Connection parseFrom(
      ByteBuffer data)
      throws InvalidProtocolBufferException {
    return PARSER.parseFrom(data);
  }
  public static Connection parseFrom(
      ByteBuffer data,
      ExtensionRegistryLite extensionRegistry)
      throws InvalidProtocolBufferException {
    return PARSER.parseFrom(data, extensionRegistry);
  }
  public static Connection parseFrom(
      ByteString data)
      throws InvalidProtocolBufferException {
    return PARSER.parseFrom(data);
  }
  public static Connection parseFrom(
      ByteString data,
      ExtensionRegistryLite extensionRegistry)
      throws InvalidProtocolBufferException {
    return PARSER.parseFrom(data, extensionRegistry);
  }
  public static Connection parseFrom(byte[] data)
      throws InvalidProtocolBufferException {
    return PARSER.parseFrom(data);
  }
  public static Connection parseFrom(
      byte[] data,
      ExtensionRegistryLite extensionRegistry)
      throws InvalidProtocolBufferException {
    return PARSER.parseFrom(data, extensionRegistry);
  }
  public static Connection parseFrom(InputStream input)
      throws IOException {
    return GeneratedMessageV3.parseWithIOException(PARSER, input);
  }
  public static Connection parseFrom(
      InputStream input,
      ExtensionRegistryLite extensionRegistry)
      throws IOException {
    return GeneratedMessageV3.parseWithIOException(PARSER, input, extensionRegistry);
  }
  /**
   * Reads a varint length prefix first and then exactly that many bytes, so several messages can
   * be read one after another from one stream.
   */
  public static Connection parseDelimitedFrom(InputStream input)
      throws IOException {
    return GeneratedMessageV3.parseDelimitedWithIOException(PARSER, input);
  }
  public static Connection parseDelimitedFrom(
      InputStream input,
      ExtensionRegistryLite extensionRegistry)
      throws IOException {
    return GeneratedMessageV3.parseDelimitedWithIOException(PARSER, input, extensionRegistry);
  }
  public static Connection parseFrom(
      CodedInputStream input)
      throws IOException {
    return GeneratedMessageV3.parseWithIOException(PARSER, input);
  }
  public static Connection parseFrom(
      CodedInputStream input,
      ExtensionRegistryLite extensionRegistry)
      throws IOException {
    return GeneratedMessageV3.parseWithIOException(PARSER, input, extensionRegistry);
  }

  @Override
  public Builder newBuilderForType() { return newBuilder(); }
  public static Builder newBuilder() {
    // DEFAULT_INSTANCE.toBuilder() skips merging, so this returns a fresh, empty Builder.
    return DEFAULT_INSTANCE.toBuilder();
  }
  public static Builder newBuilder(Connection prototype) {
    // Starts from an empty Builder and copies the prototype in using mergeFrom's rules.
    return DEFAULT_INSTANCE.toBuilder().mergeFrom(prototype);
  }
  @Override
  public Builder toBuilder() {
    // The default instance has nothing to merge, so its copy is skipped.
    return this == DEFAULT_INSTANCE
        ? new Builder() : new Builder().mergeFrom(this);
  }

  /**
   * Used when this message is edited as a child of another builder, so that changes here notify
   * the parent.
   */
  @Override
  protected Builder newBuilderForType(
      BuilderParent parent) {
    Builder builder = new Builder(parent);
    return builder;
  }
  /**
   * Protobuf type {@code com.elverel.domain.content.protobuf.Connection}
   */
  public static final class Builder extends
      GeneratedMessageV3.Builder<Builder> implements
      // @@protoc_insertion_point(builder_implements:com.elverel.domain.content.protobuf.Connection)
      ConnectionOrBuilder {
    public static final Descriptors.Descriptor
        getDescriptor() {
      return FlowServiceOuterClass.internal_static_com_elverel_domain_content_protobuf_Connection_descriptor;
    }

    protected FieldAccessorTable
        internalGetFieldAccessorTable() {
      return FlowServiceOuterClass.internal_static_com_elverel_domain_content_protobuf_Connection_fieldAccessorTable
          .ensureFieldAccessorsInitialized(
              Connection.class, Builder.class);
    }

    // Construct using com.elverel.domain.content.protobuf.Connection.newBuilder()
    private Builder() {
      maybeForceBuilderInitialization();
    }

    private Builder(
        BuilderParent parent) {
      super(parent);
      maybeForceBuilderInitialization();
    }
    /**
     * When the library-wide alwaysUseFieldBuilders flag is set, the nested list builder is created
     * at once, and the plain list path below is never used for this Builder.
     */
    private void maybeForceBuilderInitialization() {
      if (com.google.protobuf.GeneratedMessageV3
              .alwaysUseFieldBuilders) {
        getConnectionParamsFieldBuilder();
      }
    }
    @Override
    public Builder clear() {
      super.clear();
      id_ = "";

      // Resets whichever storage is active. The plain path switches back to the shared empty list
      // and clears the ownership bit, instead of clearing a list that a built message may already
      // hold.
      if (connectionParamsBuilder_ == null) {
        connectionParams_ = Collections.emptyList();
        bitField0_ = (bitField0_ & ~0x00000002);
      } else {
        connectionParamsBuilder_.clear();
      }
      return this;
    }

    @Override
    public Descriptors.Descriptor
        getDescriptorForType() {
      return FlowServiceOuterClass.internal_static_com_elverel_domain_content_protobuf_Connection_descriptor;
    }

    @Override
    public Connection getDefaultInstanceForType() {
      return Connection.getDefaultInstance();
    }

    @Override
    public Connection build() {
      Connection result = buildPartial();
      // isInitialized always returns true for this type, so build returns the same result as
      // buildPartial.
      if (!result.isInitialized()) {
        throw newUninitializedMessageException(result);
      }
      return result;
    }

    @Override
    public Connection buildPartial() {
      // The private constructor ties the new message to this Builder through the superclass. The
      // field values are copied in by the lines below.
      Connection result = new Connection(this);
      int from_bitField0_ = bitField0_;
      int to_bitField0_ = 0;
      result.id_ = id_;
      if (connectionParamsBuilder_ == null) {
        // If the Builder owns a mutable copy, it wraps it unmodifiable, hands it to the message
        // and clears bit 0x2. A later addConnectionParams on this Builder then copies the list
        // before changing it, so the built message is left alone.
        if (((bitField0_ & 0x00000002) == 0x00000002)) {
          connectionParams_ = Collections.unmodifiableList(connectionParams_);
          bitField0_ = (bitField0_ & ~0x00000002);
        }
        result.connectionParams_ = connectionParams_;
      } else {
        // In field-builder mode the nested builder produces the immutable list itself.
        result.connectionParams_ = connectionParamsBuilder_.build();
      }
      // The message's own bit field is set to zero, since neither field here has a presence bit.
      result.bitField0_ = to_bitField0_;
      onBuilt();
      return result;
    }

    @Override
    public Builder clone() {
      return (Builder) super.clone();
    }
    @Override
    public Builder setField(
        Descriptors.FieldDescriptor field,
        Object value) {
      return (Builder) super.setField(field, value);
    }
    @Override
    public Builder clearField(
        Descriptors.FieldDescriptor field) {
      return (Builder) super.clearField(field);
    }
    @Override
    public Builder clearOneof(
        Descriptors.OneofDescriptor oneof) {
      return (Builder) super.clearOneof(oneof);
    }
    @Override
    public Builder setRepeatedField(
        Descriptors.FieldDescriptor field,
        int index, Object value) {
      return (Builder) super.setRepeatedField(field, index, value);
    }
    @Override
    public Builder addRepeatedField(
        Descriptors.FieldDescriptor field,
        Object value) {
      return (Builder) super.addRepeatedField(field, value);
    }
    @Override
    public Builder mergeFrom(Message other) {
      if (other instanceof Connection) {
        return mergeFrom((Connection)other);
      } else {
        super.mergeFrom(other);
        return this;
      }
    }

    public Builder mergeFrom(Connection other) {
      // Merging the shared default instance is a no-op, so this identity check returns early.
      if (other == Connection.getDefaultInstance()) return this;
      // Under proto3 merge rules an empty id in other leaves this id as it is, while a non-empty
      // one replaces it. The raw id_ is copied in whichever form it is held.
      if (!other.getId().isEmpty()) {
        id_ = other.id_;
        onChanged();
      }
      if (connectionParamsBuilder_ == null) {
        if (!other.connectionParams_.isEmpty()) {
          // If this list is empty, the Builder shares other's list without copying and clears the
          // ownership bit, so the first edit makes a copy. Otherwise it copies if needed and
          // appends: two existing entries plus three merged ones give five, in that order.
          if (connectionParams_.isEmpty()) {
            connectionParams_ = other.connectionParams_;
            bitField0_ = (bitField0_ & ~0x00000002);
          } else {
            ensureConnectionParamsIsMutable();
            connectionParams_.addAll(other.connectionParams_);
          }
          onChanged();
        }
      } else {
        if (!other.connectionParams_.isEmpty()) {
          // An empty nested builder is thrown away so that other's list can be shared directly. A
          // new nested builder is made again only when alwaysUseFieldBuilders demands it.
          if (connectionParamsBuilder_.isEmpty()) {
            connectionParamsBuilder_.dispose();
            connectionParamsBuilder_ = null;
            connectionParams_ = other.connectionParams_;
            bitField0_ = (bitField0_ & ~0x00000002);
            connectionParamsBuilder_ = 
              com.google.protobuf.GeneratedMessageV3.alwaysUseFieldBuilders ?
                 getConnectionParamsFieldBuilder() : null;
          } else {
            connectionParamsBuilder_.addAllMessages(other.connectionParams_);
          }
        }
      }
      this.mergeUnknownFields(other.unknownFields);
      onChanged();
      return this;
    }

    @Override
    public final boolean isInitialized() {
      return true;
    }

    @Override
    public Builder mergeFrom(
        CodedInputStream input,
        ExtensionRegistryLite extensionRegistry)
        throws IOException {
      Connection parsedMessage = null;
      try {
        // Parses into a new message first and then merges it, so fields already set in this
        // Builder are combined with the input rather than replaced wholesale.
        parsedMessage = PARSER.parsePartialFrom(input, extensionRegistry);
      } catch (InvalidProtocolBufferException e) {
        // Even when parsing fails, the partial message taken from the exception is merged by the
        // finally block before the IOException reaches the caller.
        parsedMessage = (Connection) e.getUnfinishedMessage();
        throw e.unwrapIOException();
      } finally {
        if (parsedMessage != null) {
          mergeFrom(parsedMessage);
        }
      }
      return this;
    }
    private int bitField0_;

    /**
     * Holds a String or a ByteString, like the message's field, with the same lazy conversion in
     * the getters below.
     */
    private Object id_ = "";
    /**
     * <code>string id = 1;</code>
     */
    public String getId() {
      Object ref = id_;
      if (!(ref instanceof String)) {
        ByteString bs = (ByteString) ref;
        String s = bs.toStringUtf8();
        id_ = s;
        return s;
      } else {
        return (String) ref;
      }
    }
    /**
     * <code>string id = 1;</code>
     */
    public ByteString
        getIdBytes() {
      Object ref = id_;
      if (ref instanceof String) {
        ByteString b = 
            ByteString.copyFromUtf8(
                (String) ref);
        id_ = b;
        return b;
      } else {
        return (ByteString) ref;
      }
    }
    /**
     * <code>string id = 1;</code>
     */
    public Builder setId(
        String value) {
      // Rejects null. An empty string is accepted and means the id is left out when the message is
      // written.
      if (value == null) {
    throw new NullPointerException();
  }
  
      id_ = value;
      onChanged();
      return this;
    }
    /**
     * <code>string id = 1;</code>
     */
    public Builder clearId() {
      
      // Resets to the default instance's id, which is the empty string.
      id_ = getDefaultInstance().getId();
      onChanged();
      return this;
    }
    /**
     * <code>string id = 1;</code>
     */
    public Builder setIdBytes(
        ByteString value) {
      if (value == null) {
    throw new NullPointerException();
  }
  // Rejects bytes that are not valid UTF-8, matching the check the parser applies to field 1.
  checkByteStringIsUtf8(value);
      
      id_ = value;
      onChanged();
      return this;
    }

    /**
     * Starts as the shared immutable empty list. Bit 0x2 of bitField0_ set means this Builder owns
     * a private, mutable list.
     */
    private List<ConnectionParam> connectionParams_ = Collections.emptyList();
    private void ensureConnectionParamsIsMutable() {
      // Copy-on-write: the first change copies the current contents into a new ArrayList and sets
      // the bit, and later changes reuse that copy until buildPartial, clear or a shared-list
      // merge clears the bit again.
      if (!((bitField0_ & 0x00000002) == 0x00000002)) {
        connectionParams_ = new ArrayList<ConnectionParam>(connectionParams_);
        bitField0_ |= 0x00000002;
       }
    }

    /**
     * Null until a nested builder is first requested. After that, all list reads and writes go
     * through it and connectionParams_ is null.
     */
    private RepeatedFieldBuilderV3<
        ConnectionParam, ConnectionParam.Builder, ConnectionParamOrBuilder> connectionParamsBuilder_;

    /**
     * <code>repeated .com.elverel.domain.content.protobuf.ConnectionParam connection_params = 2;</code>
     */
    public List<ConnectionParam> getConnectionParamsList() {
      if (connectionParamsBuilder_ == null) {
        // Wrapped so that callers cannot change the list without going through
        // ensureConnectionParamsIsMutable.
        return Collections.unmodifiableList(connectionParams_);
      } else {
        return connectionParamsBuilder_.getMessageList();
      }
    }
    /**
     * <code>repeated .com.elverel.domain.content.protobuf.ConnectionParam connection_params = 2;</code>
     */
    public int getConnectionParamsCount() {
      if (connectionParamsBuilder_ == null) {
        return connectionParams_.size();
      } else {
        return connectionParamsBuilder_.getCount();
      }
    }
    /**
     * <code>repeated .com.elverel.domain.content.protobuf.ConnectionParam connection_params = 2;</code>
     */
    public ConnectionParam getConnectionParams(int index) {
      if (connectionParamsBuilder_ == null) {
        return connectionParams_.get(index);
      } else {
        return connectionParamsBuilder_.getMessage(index);
      }
    }
    /**
     * <code>repeated .com.elverel.domain.content.protobuf.ConnectionParam connection_params = 2;</code>
     */
    public Builder setConnectionParams(
        int index, ConnectionParam value) {
      if (connectionParamsBuilder_ == null) {
        // On the plain list path, a null value throws here, before the list is copied.
        if (value == null) {
          throw new NullPointerException();
        }
        ensureConnectionParamsIsMutable();
        connectionParams_.set(index, value);
        onChanged();
      } else {
        connectionParamsBuilder_.setMessage(index, value);
      }
      return this;
    }
    /**
     * <code>repeated .com.elverel.domain.content.protobuf.ConnectionParam connection_params = 2;</code>
     */
    public Builder setConnectionParams(
        int index, ConnectionParam.Builder builderForValue) {
      if (connectionParamsBuilder_ == null) {
        ensureConnectionParamsIsMutable();
        // builderForValue is built once at this point, so later edits to that builder do not reach
        // the list.
        connectionParams_.set(index, builderForValue.build());
        onChanged();
      } else {
        connectionParamsBuilder_.setMessage(index, builderForValue.build());
      }
      return this;
    }
    /**
     * <code>repeated .com.elverel.domain.content.protobuf.ConnectionParam connection_params = 2;</code>
     */
    public Builder addConnectionParams(ConnectionParam value) {
      if (connectionParamsBuilder_ == null) {
        if (value == null) {
          throw new NullPointerException();
        }
        ensureConnectionParamsIsMutable();
        connectionParams_.add(value);
        onChanged();
      } else {
        connectionParamsBuilder_.addMessage(value);
      }
      return this;
    }
    /**
     * <code>repeated .com.elverel.domain.content.protobuf.ConnectionParam connection_params = 2;</code>
     */
    public Builder addConnectionParams(
        int index, ConnectionParam value) {
      if (connectionParamsBuilder_ == null) {
        if (value == null) {
          throw new NullPointerException();
        }
        ensureConnectionParamsIsMutable();
        connectionParams_.add(index, value);
        onChanged();
      } else {
        connectionParamsBuilder_.addMessage(index, value);
      }
      return this;
    }
    /**
     * <code>repeated .com.elverel.domain.content.protobuf.ConnectionParam connection_params = 2;</code>
     */
    public Builder addConnectionParams(
        ConnectionParam.Builder builderForValue) {
      if (connectionParamsBuilder_ == null) {
        ensureConnectionParamsIsMutable();
        connectionParams_.add(builderForValue.build());
        onChanged();
      } else {
        connectionParamsBuilder_.addMessage(builderForValue.build());
      }
      return this;
    }
    /**
     * <code>repeated .com.elverel.domain.content.protobuf.ConnectionParam connection_params = 2;</code>
     */
    public Builder addConnectionParams(
        int index, ConnectionParam.Builder builderForValue) {
      if (connectionParamsBuilder_ == null) {
        ensureConnectionParamsIsMutable();
        connectionParams_.add(index, builderForValue.build());
        onChanged();
      } else {
        connectionParamsBuilder_.addMessage(index, builderForValue.build());
      }
      return this;
    }
    /**
     * <code>repeated .com.elverel.domain.content.protobuf.ConnectionParam connection_params = 2;</code>
     */
    public Builder addAllConnectionParams(
        Iterable<? extends ConnectionParam> values) {
      if (connectionParamsBuilder_ == null) {
        ensureConnectionParamsIsMutable();
        // Appends each element of values in iteration order after making sure the list is owned by
        // this Builder.
        AbstractMessageLite.Builder.addAll(
            values, connectionParams_);
        onChanged();
      } else {
        connectionParamsBuilder_.addAllMessages(values);
      }
      return this;
    }
    /**
     * <code>repeated .com.elverel.domain.content.protobuf.ConnectionParam connection_params = 2;</code>
     */
    public Builder clearConnectionParams() {
      if (connectionParamsBuilder_ == null) {
        // Switches back to the shared empty list instead of clearing in place, because the current
        // list may already be held by a built message.
        connectionParams_ = Collections.emptyList();
        bitField0_ = (bitField0_ & ~0x00000002);
        onChanged();
      } else {
        connectionParamsBuilder_.clear();
      }
      return this;
    }
    /**
     * <code>repeated .com.elverel.domain.content.protobuf.ConnectionParam connection_params = 2;</code>
     */
    public Builder removeConnectionParams(int index) {
      if (connectionParamsBuilder_ == null) {
        ensureConnectionParamsIsMutable();
        connectionParams_.remove(index);
        onChanged();
      } else {
        connectionParamsBuilder_.remove(index);
      }
      return this;
    }
    /**
     * <code>repeated .com.elverel.domain.content.protobuf.ConnectionParam connection_params = 2;</code>
     */
    public ConnectionParam.Builder getConnectionParamsBuilder(
        int index) {
      // Calling any of the nested-builder accessors moves this Builder into field-builder mode for
      // the rest of its life.
      return getConnectionParamsFieldBuilder().getBuilder(index);
    }
    /**
     * <code>repeated .com.elverel.domain.content.protobuf.ConnectionParam connection_params = 2;</code>
     */
    public ConnectionParamOrBuilder getConnectionParamsOrBuilder(
        int index) {
      if (connectionParamsBuilder_ == null) {
        return connectionParams_.get(index);  } else {
        return connectionParamsBuilder_.getMessageOrBuilder(index);
      }
    }
    /**
     * <code>repeated .com.elverel.domain.content.protobuf.ConnectionParam connection_params = 2;</code>
     */
    public List<? extends ConnectionParamOrBuilder>
         getConnectionParamsOrBuilderList() {
      if (connectionParamsBuilder_ != null) {
        return connectionParamsBuilder_.getMessageOrBuilderList();
      } else {
        return Collections.unmodifiableList(connectionParams_);
      }
    }
    /**
     * <code>repeated .com.elverel.domain.content.protobuf.ConnectionParam connection_params = 2;</code>
     */
    public ConnectionParam.Builder addConnectionParamsBuilder() {
      // Appends a default ConnectionParam and returns its builder, so later edits to that builder
      // change the new last entry.
      return getConnectionParamsFieldBuilder().addBuilder(
          ConnectionParam.getDefaultInstance());
    }
    /**
     * <code>repeated .com.elverel.domain.content.protobuf.ConnectionParam connection_params = 2;</code>
     */
    public ConnectionParam.Builder addConnectionParamsBuilder(
        int index) {
      return getConnectionParamsFieldBuilder().addBuilder(
          index, ConnectionParam.getDefaultInstance());
    }
    /**
     * <code>repeated .com.elverel.domain.content.protobuf.ConnectionParam connection_params = 2;</code>
     */
    public List<ConnectionParam.Builder>
         getConnectionParamsBuilderList() {
      return getConnectionParamsFieldBuilder().getBuilderList();
    }
    private RepeatedFieldBuilderV3<
        ConnectionParam, ConnectionParam.Builder, ConnectionParamOrBuilder>
        getConnectionParamsFieldBuilder() {
      if (connectionParamsBuilder_ == null) {
        // The nested builder receives the current list, whether this Builder owns it (bit 0x2),
        // the parent to notify and the current clean state.
        connectionParamsBuilder_ = new RepeatedFieldBuilderV3<
            ConnectionParam, ConnectionParam.Builder, ConnectionParamOrBuilder>(
                connectionParams_,
                ((bitField0_ & 0x00000002) == 0x00000002),
                getParentForChildren(),
                isClean());
        // Cleared so that no plain-list path can read stale data, since every list method checks
        // connectionParamsBuilder_ first.
        connectionParams_ = null;
      }
      return connectionParamsBuilder_;
    }
    @Override
    public final Builder setUnknownFields(
        final UnknownFieldSet unknownFields) {
      // Routes through the proto3 variant of the superclass setter for unknown fields.
      return super.setUnknownFieldsProto3(unknownFields);
    }

    @Override
    public final Builder mergeUnknownFields(
        final UnknownFieldSet unknownFields) {
      return super.mergeUnknownFields(unknownFields);
    }


    // @@protoc_insertion_point(builder_scope:com.elverel.domain.content.protobuf.Connection)
  }

  // @@protoc_insertion_point(class_scope:com.elverel.domain.content.protobuf.Connection)
  private static final Connection DEFAULT_INSTANCE;
  static {
    // Built with the no-argument constructor, so it has an empty id and the shared empty list, and
    // it is what getDefaultInstance and newBuilder start from.
    DEFAULT_INSTANCE = new Connection();
  }

  public static Connection getDefaultInstance() {
    return DEFAULT_INSTANCE;
  }

  private static final Parser<Connection>
      PARSER = new AbstractParser<Connection>() {
    @Override
    public Connection parsePartialFrom(
        CodedInputStream input,
        ExtensionRegistryLite extensionRegistry)
        throws InvalidProtocolBufferException {
      // Each parse creates a new message through the stream constructor. Partial results travel
      // inside the thrown InvalidProtocolBufferException.
      return new Connection(input, extensionRegistry);
    }
  };

  /**
   * Used by other messages that hold a Connection as a field, and by the static parseFrom methods
   * above.
   */
  public static Parser<Connection> parser() {
    return PARSER;
  }

  @Override
  public Parser<Connection> getParserForType() {
    return PARSER;
  }

  @Override
  public Connection getDefaultInstanceForType() {
    return DEFAULT_INSTANCE;
  }

}
