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
import com.google.protobuf.SingleFieldBuilderV3;
import com.google.protobuf.Timestamp;
import com.google.protobuf.TimestampOrBuilder;
import com.google.protobuf.UnknownFieldSet;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;

/**
 * Protobuf type {@code com.elverel.domain.content.protobuf.GetFlowEventsRequest}
 */
public final class GetFlowEventsRequest extends GeneratedMessageV3 implements
    // @@protoc_insertion_point(message_implements:com.elverel.domain.content.protobuf.GetFlowEventsRequest)
    GetFlowEventsRequestOrBuilder {
private static final long serialVersionUID = 0L;
  // Use GetFlowEventsRequest.newBuilder() to construct.
  private GetFlowEventsRequest(GeneratedMessageV3.Builder<?> builder) {
    super(builder);
  }
  /**
   * Proto3 defaults; with no required fields, this empty state is already complete.
   */
  private GetFlowEventsRequest() {
    pageToken_ = "";
    pageSize_ = 0L;
  }

  @Override
  public final UnknownFieldSet
  getUnknownFields() {
    return this.unknownFields;
  }
  /**
   * Reads fields until the end of input. Each tag is the field number shifted left three bits plus
   * the wire type, so 26 is field 3 (3 << 3 = 24) with wire type 2, length-delimited. A scalar
   * seen twice keeps its last value, while message fields merge.
   */
  private GetFlowEventsRequest(
      CodedInputStream input,
      ExtensionRegistryLite extensionRegistry)
      throws InvalidProtocolBufferException {
    this();
    int mutable_bitField0_ = 0;
    UnknownFieldSet.Builder unknownFields =
        UnknownFieldSet.newBuilder();
    try {
      boolean done = false;
      while (!done) {
        int tag = input.readTag();
        switch (tag) {
          // readTag returns 0 at the end of input, which ends the loop.
          case 0:
            done = true;
            break;
          default: {
            // Unrecognised tags are kept in unknownFields so writeTo writes them back out. A false
            // return ends parsing.
            if (!parseUnknownFieldProto3(
                input, unknownFields, extensionRegistry, tag)) {
              done = true;
            }
            break;
          }
          case 10: {
            // Proto3 strings must be valid UTF-8; invalid bytes fail the parse here.
            String s = input.readStringRequireUtf8();

            pageToken_ = s;
            break;
          }
          case 16: {

            pageSize_ = input.readUInt64();
            break;
          }
          // A repeated created_after is merged into the Timestamp read earlier. If
          // minimum_event_id was read before, it is replaced, because the oneof holds one value.
          case 26: {
            Timestamp.Builder subBuilder = null;
            if (eventFilterCase_ == 3) {
              subBuilder = ((Timestamp) eventFilter_).toBuilder();
            }
            eventFilter_ =
                input.readMessage(Timestamp.parser(), extensionRegistry);
            if (subBuilder != null) {
              subBuilder.mergeFrom((Timestamp) eventFilter_);
              eventFilter_ = subBuilder.buildPartial();
            }
            eventFilterCase_ = 3;
            break;
          }
          // Tag 32 is field 4 as a varint. The boxed Long replaces whatever the oneof held,
          // including an earlier Timestamp.
          case 32: {
            eventFilterCase_ = 4;
            eventFilter_ = input.readUInt64();
            break;
          }
          // Tag 42 is field 5, length-delimited. A second occurrence merges into the first order.
          case 42: {
            EventOrder.Builder subBuilder = null;
            if (order_ != null) {
              subBuilder = order_.toBuilder();
            }
            order_ = input.readMessage(EventOrder.parser(), extensionRegistry);
            if (subBuilder != null) {
              subBuilder.mergeFrom(order_);
              order_ = subBuilder.buildPartial();
            }

            break;
          }
        }
      }
    } catch (InvalidProtocolBufferException e) {
      // The partly filled message travels with the exception, so Builder.mergeFrom can keep the
      // fields read before the error.
      throw e.setUnfinishedMessage(this);
    } catch (IOException e) {
      throw new InvalidProtocolBufferException(
          e).setUnfinishedMessage(this);
    } finally {
      // Runs on failure too, so an unfinished message still carries the unknown fields read so
      // far.
      this.unknownFields = unknownFields.build();
      makeExtensionsImmutable();
    }
  }
  public static final Descriptors.Descriptor
      getDescriptor() {
    return FlowServiceOuterClass.internal_static_com_elverel_domain_content_protobuf_GetFlowEventsRequest_descriptor;
  }

  @Override
  protected FieldAccessorTable
      internalGetFieldAccessorTable() {
    return FlowServiceOuterClass.internal_static_com_elverel_domain_content_protobuf_GetFlowEventsRequest_fieldAccessorTable
        .ensureFieldAccessorsInitialized(
            GetFlowEventsRequest.class, Builder.class);
  }

  /**
   * eventFilterCase_ says what eventFilter_ holds: 3 means a Timestamp, 4 a boxed Long, 0 nothing,
   * with eventFilter_ then null. Every read checks the case before casting.
   */
  private int eventFilterCase_ = 0;
  private Object eventFilter_;
  /**
   * Each constant's number equals the field number of its oneof member, and 0 means none.
   * forNumber returns null for any other number.
   */
  public enum EventFilterCase
      implements com.google.protobuf.Internal.EnumLite {
    CREATED_AFTER(3),
    MINIMUM_EVENT_ID(4),
    EVENTFILTER_NOT_SET(0);
    private final int value;
    private EventFilterCase(int value) {
      this.value = value;
    }
    /**
     * @param value The number of the enum to look for.
     * @return The enum associated with the given number.
     * @deprecated Use {@link #forNumber(int)} instead.
     */
    @Deprecated
    public static EventFilterCase valueOf(int value) {
      return forNumber(value);
    }

    public static EventFilterCase forNumber(int value) {
      switch (value) {
        case 3: return CREATED_AFTER;
        case 4: return MINIMUM_EVENT_ID;
        case 0: return EVENTFILTER_NOT_SET;
        default: return null;
      }
    }
    public int getNumber() {
      return this.value;
    }
  };

  public EventFilterCase
  getEventFilterCase() {
    return EventFilterCase.forNumber(
        eventFilterCase_);
  }

  public static final int PAGE_TOKEN_FIELD_NUMBER = 1;
  /**
   * Holds either a String or a ByteString. Each getter converts on demand and caches the converted
   * form, and volatile lets other threads see that cached form. Both forms encode the same value,
   * so a race only repeats the conversion.
   */
  private volatile Object pageToken_;
  /**
   * <pre>
   * This is paging token for the last page.
   * If user wants to get the events after this page, put page_token here.
   * </pre>
   *
   * <code>string page_token = 1;</code>
   */
  public String getPageToken() {
    Object ref = pageToken_;
    if (ref instanceof String) {
      return (String) ref;
    } else {
      ByteString bs = (ByteString) ref;
      String s = bs.toStringUtf8();
      pageToken_ = s;
      return s;
    }
  }
  /**
   * <pre>
   * This is paging token for the last page.
   * If user wants to get the events after this page, put page_token here.
   * </pre>
   *
   * <code>string page_token = 1;</code>
   */
  public ByteString
      getPageTokenBytes() {
    Object ref = pageToken_;
    if (ref instanceof String) {
      ByteString b =
          ByteString.copyFromUtf8(
              (String) ref);
      pageToken_ = b;
      return b;
    } else {
      return (ByteString) ref;
    }
  }

  public static final int PAGE_SIZE_FIELD_NUMBER = 2;
  /**
   * A uint64 kept in a signed long, so values of 2^63 and above read as negative; for example 2^64
   * − 1 comes back as -1.
   */
  private long pageSize_;
  /**
   * <pre>
   * When page_token is not set, this should be set.
   * If page_token is set, page_size can be ignored.
   * </pre>
   *
   * <code>uint64 page_size = 2;</code>
   */
  public long getPageSize() {
    return pageSize_;
  }

  public static final int CREATED_AFTER_FIELD_NUMBER = 3;
  /**
   * <pre>
   * Timestamp at which events created.
   * This will return those events created in the same time or created after this timestamp
   * A client MUST specifies this field or the minimum_event_id field when page_token is not set.
   * </pre>
   *
   * <code>.google.protobuf.Timestamp created_after = 3;</code>
   */
  public boolean hasCreatedAfter() {
    return eventFilterCase_ == 3;
  }
  /**
   * <pre>
   * Timestamp at which events created.
   * This will return those events created in the same time or created after this timestamp
   * A client MUST specifies this field or the minimum_event_id field when page_token is not set.
   * </pre>
   *
   * <code>.google.protobuf.Timestamp created_after = 3;</code>
   */
  public Timestamp getCreatedAfter() {
    if (eventFilterCase_ == 3) {
       return (Timestamp) eventFilter_;
    }
    return Timestamp.getDefaultInstance();
  }
  /**
   * <pre>
   * Timestamp at which events created.
   * This will return those events created in the same time or created after this timestamp
   * A client MUST specifies this field or the minimum_event_id field when page_token is not set.
   * </pre>
   *
   * <code>.google.protobuf.Timestamp created_after = 3;</code>
   */
  public TimestampOrBuilder getCreatedAfterOrBuilder() {
    if (eventFilterCase_ == 3) {
       return (Timestamp) eventFilter_;
    }
    return Timestamp.getDefaultInstance();
  }

  public static final int MINIMUM_EVENT_ID_FIELD_NUMBER = 4;
  /**
   * <pre>
   * Retrieve the events with earlier event ID
   * Pagination token is preferred
   * A client MUST specifies this field or the created_after filed when page_token is not set.
   * </pre>
   *
   * <code>uint64 minimum_event_id = 4;</code>
   */
  public boolean hasMinimumEventId() { return eventFilterCase_ == 4; }
  public long getMinimumEventId() {
    // Returns 0 both when the filter is unset and when it was set to 0; use getEventFilterCase to
    // tell them apart.
    if (eventFilterCase_ == 4) {
      return (Long) eventFilter_;
    }
    return 0L;
  }

  public static final int ORDER_FIELD_NUMBER = 5;
  private EventOrder order_;
  /**
   * <pre>
   * The order on created date
   * </pre>
   *
   * <code>.com.elverel.domain.content.protobuf.EventOrder order = 5;</code>
   */
  public boolean hasOrder() {
    return order_ != null;
  }
  /**
   * <pre>
   * The order on created date
   * </pre>
   *
   * <code>.com.elverel.domain.content.protobuf.EventOrder order = 5;</code>
   */
  public EventOrder getOrder() {
    return order_ == null ? EventOrder.getDefaultInstance() : order_;
  }
  /**
   * <pre>
   * The order on created date
   * </pre>
   *
   * <code>.com.elverel.domain.content.protobuf.EventOrder order = 5;</code>
   */
  public EventOrderOrBuilder getOrderOrBuilder() {
    // The message is immutable, so it serves as its own read view.
    return getOrder();
  }

  private byte memoizedIsInitialized = -1;
  @Override
  public final boolean isInitialized() {
    byte isInitialized = memoizedIsInitialized;
    // No field is required, so the check always succeeds; the result is cached in
    // memoizedIsInitialized.
    if (isInitialized == 1) return true;
    if (isInitialized == 0) return false;

    memoizedIsInitialized = 1;
    return true;
  }

  /**
   * Fields are written in field-number order. Scalars holding their default (empty token, zero
   * size) are skipped, but minimum_event_id is written even when 0, because the oneof case records
   * its presence. These conditions must match getSerializedSize exactly.
   */
  @Override
  public void writeTo(CodedOutputStream output)
                      throws IOException {
    // getPageTokenBytes caches the UTF-8 bytes in pageToken_, so the writeString below reuses them
    // instead of encoding again.
    if (!getPageTokenBytes().isEmpty()) {
      GeneratedMessageV3.writeString(output, 1, pageToken_);
    }
    if (pageSize_ != 0L) {
      output.writeUInt64(2, pageSize_);
    }
    if (eventFilterCase_ == 3) {
      output.writeMessage(3, (Timestamp) eventFilter_);
    }
    if (eventFilterCase_ == 4) {
      output.writeUInt64(
          4, (long)((Long) eventFilter_));
    }
    if (order_ != null) {
      output.writeMessage(5, getOrder());
    }
    unknownFields.writeTo(output);
  }

  @Override
  public int getSerializedSize() {
    // The message is immutable, so the size is computed once; -1 marks it as not yet computed.
    int size = memoizedSize;
    if (size != -1) return size;

    size = 0;
    if (!getPageTokenBytes().isEmpty()) {
      size += GeneratedMessageV3.computeStringSize(1, pageToken_);
    }
    if (pageSize_ != 0L) {
      size += CodedOutputStream
        .computeUInt64Size(2, pageSize_);
    }
    if (eventFilterCase_ == 3) {
      size += CodedOutputStream
        .computeMessageSize(3, (Timestamp) eventFilter_);
    }
    if (eventFilterCase_ == 4) {
      size += CodedOutputStream
        .computeUInt64Size(
            4, (long)((Long) eventFilter_));
    }
    if (order_ != null) {
      size += CodedOutputStream
        .computeMessageSize(5, getOrder());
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
    if (!(obj instanceof GetFlowEventsRequest)) {
      // Any other type falls back to the base-class comparison.
      return super.equals(obj);
    }
    GetFlowEventsRequest other = (GetFlowEventsRequest) obj;

    boolean result = true;
    result = result && getPageToken()
        .equals(other.getPageToken());
    result = result && (getPageSize()
        == other.getPageSize());
    result = result && (hasOrder() == other.hasOrder());
    if (hasOrder()) {
      result = result && getOrder()
          .equals(other.getOrder());
    }
    // The filter cases are compared before the values, so a Timestamp is never compared against a
    // Long. getEventFilterCase cannot return null here, because the case is only ever 0, 3 or 4.
    result = result && getEventFilterCase().equals(
        other.getEventFilterCase());
    if (!result) return false;
    switch (eventFilterCase_) {
      case 3:
        result = result && getCreatedAfter()
            .equals(other.getCreatedAfter());
        break;
      case 4:
        result = result && (getMinimumEventId()
            == other.getMinimumEventId());
        break;
      case 0:
      default:
    }
    result = result && unknownFields.equals(other.unknownFields);
    return result;
  }

  @Override
  public int hashCode() {
    // 0 marks the hash as not yet computed, so a hash that happens to be 0 is recomputed on each
    // call.
    if (memoizedHashCode != 0) {
      return memoizedHashCode;
    }
    int hash = 41;
    hash = (19 * hash) + getDescriptor().hashCode();
    // Each field number is mixed in before its value, so the same value in different fields gives
    // different hashes. The fields hashed are the same ones equals compares.
    hash = (37 * hash) + PAGE_TOKEN_FIELD_NUMBER;
    hash = (53 * hash) + getPageToken().hashCode();
    hash = (37 * hash) + PAGE_SIZE_FIELD_NUMBER;
    hash = (53 * hash) + Internal.hashLong(
        getPageSize());
    if (hasOrder()) {
      hash = (37 * hash) + ORDER_FIELD_NUMBER;
      hash = (53 * hash) + getOrder().hashCode();
    }
    switch (eventFilterCase_) {
      case 3:
        hash = (37 * hash) + CREATED_AFTER_FIELD_NUMBER;
        hash = (53 * hash) + getCreatedAfter().hashCode();
        break;
      case 4:
        hash = (37 * hash) + MINIMUM_EVENT_ID_FIELD_NUMBER;
        hash = (53 * hash) + Internal.hashLong(
            getMinimumEventId());
        break;
      case 0:
      default:
    }
    hash = (29 * hash) + unknownFields.hashCode();
    memoizedHashCode = hash;
    return hash;
  }

  public static GetFlowEventsRequest parseFrom(
      ByteBuffer data)
      throws InvalidProtocolBufferException {
    return PARSER.parseFrom(data);
  }
  public static GetFlowEventsRequest parseFrom(
      ByteBuffer data,
      ExtensionRegistryLite extensionRegistry)
      throws InvalidProtocolBufferException {
    return PARSER.parseFrom(data, extensionRegistry);
  }
  public static GetFlowEventsRequest parseFrom(ByteString data)
      throws InvalidProtocolBufferException {
    return PARSER.parseFrom(data);
  }
  public static GetFlowEventsRequest parseFrom(
      ByteString data,
      ExtensionRegistryLite extensionRegistry)
      throws InvalidProtocolBufferException {
    return PARSER.parseFrom(data, extensionRegistry);
  }
  public static GetFlowEventsRequest parseFrom(byte[] data)
      throws InvalidProtocolBufferException {
    return PARSER.parseFrom(data);
  }
  public static GetFlowEventsRequest parseFrom(
      byte[] data,
      ExtensionRegistryLite extensionRegistry)
      throws InvalidProtocolBufferException {
    return PARSER.parseFrom(data, extensionRegistry);
  }
  public static GetFlowEventsRequest parseFrom(InputStream input)
      throws IOException {
    // Unlike the byte-based overloads, stream-based parsing reports I/O failures as IOException.
    return GeneratedMessageV3.parseWithIOException(PARSER, input);
  }
  public static GetFlowEventsRequest parseFrom(
      InputStream input,
      ExtensionRegistryLite extensionRegistry)
      throws IOException {
    return GeneratedMessageV3.parseWithIOException(PARSER, input, extensionRegistry);
  }
  public static GetFlowEventsRequest parseDelimitedFrom(InputStream input)
      throws IOException {
    return GeneratedMessageV3.parseDelimitedWithIOException(PARSER, input);
  }
  public static GetFlowEventsRequest parseDelimitedFrom(
      InputStream input,
      ExtensionRegistryLite extensionRegistry)
      throws IOException {
    return GeneratedMessageV3.parseDelimitedWithIOException(PARSER, input, extensionRegistry);
  }
  public static GetFlowEventsRequest parseFrom(
      CodedInputStream input)
      throws IOException {
    return GeneratedMessageV3.parseWithIOException(PARSER, input);
  }
  public static GetFlowEventsRequest parseFrom(
      CodedInputStream input,
      ExtensionRegistryLite extensionRegistry)
      throws IOException {
    return GeneratedMessageV3.parseWithIOException(PARSER, input, extensionRegistry);
  }

  @Override
  public Builder newBuilderForType() { return newBuilder(); }
  public static Builder newBuilder() {
    return DEFAULT_INSTANCE.toBuilder();
  }
  public static Builder newBuilder(GetFlowEventsRequest prototype) {
    return DEFAULT_INSTANCE.toBuilder().mergeFrom(prototype);
  }
  @Override
  public Builder toBuilder() {
    // The default instance has nothing to copy, so a fresh Builder is returned without merging.
    return this == DEFAULT_INSTANCE
        ? new Builder() : new Builder().mergeFrom(this);
  }

  @Override
  protected Builder newBuilderForType(
      BuilderParent parent) {
    Builder builder = new Builder(parent);
    return builder;
  }
  /**
   * Protobuf type {@code com.elverel.domain.content.protobuf.GetFlowEventsRequest}
   */
  public static final class Builder extends
      GeneratedMessageV3.Builder<Builder> implements
      // @@protoc_insertion_point(builder_implements:com.elverel.domain.content.protobuf.GetFlowEventsRequest)
      GetFlowEventsRequestOrBuilder {
    public static final Descriptors.Descriptor
        getDescriptor() {
      return FlowServiceOuterClass.internal_static_com_elverel_domain_content_protobuf_GetFlowEventsRequest_descriptor;
    }

    @Override
    protected FieldAccessorTable
        internalGetFieldAccessorTable() {
      return FlowServiceOuterClass.internal_static_com_elverel_domain_content_protobuf_GetFlowEventsRequest_fieldAccessorTable
          .ensureFieldAccessorsInitialized(
              GetFlowEventsRequest.class, Builder.class);
    }

    // Construct using com.elverel.domain.content.protobuf.GetFlowEventsRequest.newBuilder()
    private Builder() {
      maybeForceBuilderInitialization();
    }

    private Builder(
        BuilderParent parent) {
      super(parent);
      maybeForceBuilderInitialization();
    }
    private void maybeForceBuilderInitialization() {
      if (com.google.protobuf.GeneratedMessageV3
              .alwaysUseFieldBuilders) {
      }
    }
    @Override
    public Builder clear() {
      super.clear();
      pageToken_ = "";

      pageSize_ = 0L;

      // As in clearOrder, the nested order builder is discarded rather than cleared.
      if (orderBuilder_ == null) {
        order_ = null;
      } else {
        order_ = null;
        orderBuilder_ = null;
      }
      eventFilterCase_ = 0;
      eventFilter_ = null;
      return this;
    }

    @Override
    public Descriptors.Descriptor
        getDescriptorForType() {
      return FlowServiceOuterClass.internal_static_com_elverel_domain_content_protobuf_GetFlowEventsRequest_descriptor;
    }

    @Override
    public GetFlowEventsRequest getDefaultInstanceForType() {
      return GetFlowEventsRequest.getDefaultInstance();
    }

    @Override
    public GetFlowEventsRequest build() {
      GetFlowEventsRequest result = buildPartial();
      if (!result.isInitialized()) {
        throw newUninitializedMessageException(result);
      }
      return result;
    }

    @Override
    public GetFlowEventsRequest buildPartial() {
      // Skips the isInitialized check. eventFilter_ is copied only for the active case, and the
      // case itself is set last. A nested builder, once created, owns its value and is built here.
      GetFlowEventsRequest result = new GetFlowEventsRequest(this);
      result.pageToken_ = pageToken_;
      result.pageSize_ = pageSize_;
      if (eventFilterCase_ == 3) {
        if (createdAfterBuilder_ == null) {
          result.eventFilter_ = eventFilter_;
        } else {
          result.eventFilter_ = createdAfterBuilder_.build();
        }
      }
      if (eventFilterCase_ == 4) {
        result.eventFilter_ = eventFilter_;
      }
      if (orderBuilder_ == null) {
        result.order_ = order_;
      } else {
        result.order_ = orderBuilder_.build();
      }
      result.eventFilterCase_ = eventFilterCase_;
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
      if (other instanceof GetFlowEventsRequest) {
        return mergeFrom((GetFlowEventsRequest)other);
      } else {
        super.mergeFrom(other);
        return this;
      }
    }

    /**
     * Non-default scalars in other overwrite this builder's, while an empty token or zero size
     * counts as unset and cannot clear a value here. A created_after merges into a Timestamp
     * already present, minimum_event_id replaces, and an unset filter leaves the current one
     * alone.
     */
    public Builder mergeFrom(GetFlowEventsRequest other) {
      if (other == GetFlowEventsRequest.getDefaultInstance()) return this;
      if (!other.getPageToken().isEmpty()) {
        // Copies the stored form, String or ByteString, so no conversion is needed.
        pageToken_ = other.pageToken_;
        onChanged();
      }
      if (other.getPageSize() != 0L) {
        setPageSize(other.getPageSize());
      }
      if (other.hasOrder()) {
        mergeOrder(other.getOrder());
      }
      switch (other.getEventFilterCase()) {
        case CREATED_AFTER: {
          mergeCreatedAfter(other.getCreatedAfter());
          break;
        }
        case MINIMUM_EVENT_ID: {
          setMinimumEventId(other.getMinimumEventId());
          break;
        }
        case EVENTFILTER_NOT_SET: {
          break;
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
      GetFlowEventsRequest parsedMessage = null;
      try {
        // On a parse error the partial message is still merged in the finally block before the
        // exception is rethrown, so the builder keeps the fields read before the failure.
        // unwrapIOException rethrows an underlying IOException as itself.
        parsedMessage = PARSER.parsePartialFrom(input, extensionRegistry);
      } catch (InvalidProtocolBufferException e) {
        parsedMessage = (GetFlowEventsRequest) e.getUnfinishedMessage();
        throw e.unwrapIOException();
      } finally {
        if (parsedMessage != null) {
          mergeFrom(parsedMessage);
        }
      }
      return this;
    }
    private int eventFilterCase_ = 0;
    private Object eventFilter_;
    public EventFilterCase
        getEventFilterCase() {
      return EventFilterCase.forNumber(
          eventFilterCase_);
    }

    public Builder clearEventFilter() {
      eventFilterCase_ = 0;
      eventFilter_ = null;
      onChanged();
      return this;
    }


    private Object pageToken_ = "";
    /**
     * <pre>
     * This is paging token for the last page.
     * If user wants to get the events after this page, put page_token here.
     * </pre>
     *
     * <code>string page_token = 1;</code>
     */
    public String getPageToken() {
      Object ref = pageToken_;
      if (!(ref instanceof String)) {
        ByteString bs = (ByteString) ref;
        String s = bs.toStringUtf8();
        pageToken_ = s;
        return s;
      } else {
        return (String) ref;
      }
    }
    /**
     * <pre>
     * This is paging token for the last page.
     * If user wants to get the events after this page, put page_token here.
     * </pre>
     *
     * <code>string page_token = 1;</code>
     */
    public ByteString
        getPageTokenBytes() {
      Object ref = pageToken_;
      if (ref instanceof String) {
        ByteString b =
            ByteString.copyFromUtf8(
                (String) ref);
        pageToken_ = b;
        return b;
      } else {
        return (ByteString) ref;
      }
    }
    /**
     * <pre>
     * This is paging token for the last page.
     * If user wants to get the events after this page, put page_token here.
     * </pre>
     *
     * <code>string page_token = 1;</code>
     */
    public Builder setPageToken(
        String value) {
      if (value == null) {
    throw new NullPointerException();
  }

      pageToken_ = value;
      onChanged();
      return this;
    }
    /**
     * <pre>
     * This is paging token for the last page.
     * If user wants to get the events after this page, put page_token here.
     * </pre>
     *
     * <code>string page_token = 1;</code>
     */
    public Builder clearPageToken() {

      // Resets to the default instance's token, the empty string.
      pageToken_ = getDefaultInstance().getPageToken();
      onChanged();
      return this;
    }
    /**
     * <pre>
     * This is paging token for the last page.
     * If user wants to get the events after this page, put page_token here.
     * </pre>
     *
     * <code>string page_token = 1;</code>
     */
    public Builder setPageTokenBytes(
        ByteString value) {
      if (value == null) {
    throw new NullPointerException();
  }
  // Rejects bytes that are not valid UTF-8, the same rule the parser applies to field 1.
  checkByteStringIsUtf8(value);

      pageToken_ = value;
      onChanged();
      return this;
    }

    private long pageSize_ ;
    /**
     * <pre>
     * When page_token is not set, this should be set.
     * If page_token is set, page_size can be ignored.
     * </pre>
     *
     * <code>uint64 page_size = 2;</code>
     */
    public long getPageSize() {
      return pageSize_;
    }
    /**
     * <pre>
     * When page_token is not set, this should be set.
     * If page_token is set, page_size can be ignored.
     * </pre>
     *
     * <code>uint64 page_size = 2;</code>
     */
    public Builder setPageSize(long value) {

      // No range check here; negative values stand for uint64 values of 2^63 and above.
      pageSize_ = value;
      onChanged();
      return this;
    }
    /**
     * <pre>
     * When page_token is not set, this should be set.
     * If page_token is set, page_size can be ignored.
     * </pre>
     *
     * <code>uint64 page_size = 2;</code>
     */
    public Builder clearPageSize() {

      pageSize_ = 0L;
      onChanged();
      return this;
    }

    private SingleFieldBuilderV3<
        Timestamp, Timestamp.Builder, TimestampOrBuilder> createdAfterBuilder_;
    /**
     * <pre>
     * Timestamp at which events created.
     * This will return those events created in the same time or created after this timestamp
     * A client MUST specifies this field or the minimum_event_id field when page_token is not set.
     * </pre>
     *
     * <code>.google.protobuf.Timestamp created_after = 3;</code>
     */
    public boolean hasCreatedAfter() {
      return eventFilterCase_ == 3;
    }
    /**
     * <pre>
     * Timestamp at which events created.
     * This will return those events created in the same time or created after this timestamp
     * A client MUST specifies this field or the minimum_event_id field when page_token is not set.
     * </pre>
     *
     * <code>.google.protobuf.Timestamp created_after = 3;</code>
     */
    public Timestamp getCreatedAfter() {
      if (createdAfterBuilder_ == null) {
        if (eventFilterCase_ == 3) {
          return (Timestamp) eventFilter_;
        }
        return Timestamp.getDefaultInstance();
      } else {
        if (eventFilterCase_ == 3) {
          return createdAfterBuilder_.getMessage();
        }
        return Timestamp.getDefaultInstance();
      }
    }
    /**
     * <pre>
     * Timestamp at which events created.
     * This will return those events created in the same time or created after this timestamp
     * A client MUST specifies this field or the minimum_event_id field when page_token is not set.
     * </pre>
     *
     * <code>.google.protobuf.Timestamp created_after = 3;</code>
     */
    public Builder setCreatedAfter(Timestamp value) {
      // Switches the oneof to created_after, dropping any minimum_event_id.
      if (createdAfterBuilder_ == null) {
        if (value == null) {
          throw new NullPointerException();
        }
        eventFilter_ = value;
        onChanged();
      } else {
        createdAfterBuilder_.setMessage(value);
      }
      eventFilterCase_ = 3;
      return this;
    }
    /**
     * <pre>
     * Timestamp at which events created.
     * This will return those events created in the same time or created after this timestamp
     * A client MUST specifies this field or the minimum_event_id field when page_token is not set.
     * </pre>
     *
     * <code>.google.protobuf.Timestamp created_after = 3;</code>
     */
    public Builder setCreatedAfter(
        Timestamp.Builder builderForValue) {
      // The builder is built now, so later changes to builderForValue do not reach this message.
      if (createdAfterBuilder_ == null) {
        eventFilter_ = builderForValue.build();
        onChanged();
      } else {
        createdAfterBuilder_.setMessage(builderForValue.build());
      }
      eventFilterCase_ = 3;
      return this;
    }
    /**
     * <pre>
     * Timestamp at which events created.
     * This will return those events created in the same time or created after this timestamp
     * A client MUST specifies this field or the minimum_event_id field when page_token is not set.
     * </pre>
     *
     * <code>.google.protobuf.Timestamp created_after = 3;</code>
     */
    public Builder mergeCreatedAfter(Timestamp value) {
      if (createdAfterBuilder_ == null) {
        // Merges only into a non-default Timestamp already held under case 3. In any other case,
        // including when minimum_event_id is set, value replaces the filter.
        if (eventFilterCase_ == 3 &&
            eventFilter_ != Timestamp.getDefaultInstance()) {
          eventFilter_ = Timestamp.newBuilder((Timestamp) eventFilter_)
              .mergeFrom(value).buildPartial();
        } else {
          eventFilter_ = value;
        }
        onChanged();
      } else {
        if (eventFilterCase_ == 3) {
          createdAfterBuilder_.mergeFrom(value);
        } else {
          createdAfterBuilder_.setMessage(value);
        }
      }
      eventFilterCase_ = 3;
      return this;
    }
    /**
     * <pre>
     * Timestamp at which events created.
     * This will return those events created in the same time or created after this timestamp
     * A client MUST specifies this field or the minimum_event_id field when page_token is not set.
     * </pre>
     *
     * <code>.google.protobuf.Timestamp created_after = 3;</code>
     */
    public Builder clearCreatedAfter() {
      // Clears only when created_after is the active case; a minimum_event_id that is set is left
      // alone.
      if (createdAfterBuilder_ == null) {
        if (eventFilterCase_ == 3) {
          eventFilterCase_ = 0;
          eventFilter_ = null;
          onChanged();
        }
      } else {
        if (eventFilterCase_ == 3) {
          eventFilterCase_ = 0;
          eventFilter_ = null;
        }
        createdAfterBuilder_.clear();
      }
      return this;
    }
    /**
     * <pre>
     * Timestamp at which events created.
     * This will return those events created in the same time or created after this timestamp
     * A client MUST specifies this field or the minimum_event_id field when page_token is not set.
     * </pre>
     *
     * <code>.google.protobuf.Timestamp created_after = 3;</code>
     */
    public Timestamp.Builder getCreatedAfterBuilder() {
      // Selects created_after as the oneof case even if nothing is then set on the returned
      // builder, so any minimum_event_id is dropped.
      return getCreatedAfterFieldBuilder().getBuilder();
    }
    /**
     * <pre>
     * Timestamp at which events created.
     * This will return those events created in the same time or created after this timestamp
     * A client MUST specifies this field or the minimum_event_id field when page_token is not set.
     * </pre>
     *
     * <code>.google.protobuf.Timestamp created_after = 3;</code>
     */
    public TimestampOrBuilder getCreatedAfterOrBuilder() {
      if ((eventFilterCase_ == 3) && (createdAfterBuilder_ != null)) {
        return createdAfterBuilder_.getMessageOrBuilder();
      } else {
        if (eventFilterCase_ == 3) {
          return (Timestamp) eventFilter_;
        }
        return Timestamp.getDefaultInstance();
      }
    }
    /**
     * <pre>
     * Timestamp at which events created.
     * This will return those events created in the same time or created after this timestamp
     * A client MUST specifies this field or the minimum_event_id field when page_token is not set.
     * </pre>
     *
     * <code>.google.protobuf.Timestamp created_after = 3;</code>
     */
    private SingleFieldBuilderV3<
        Timestamp, Timestamp.Builder, TimestampOrBuilder>
        getCreatedAfterFieldBuilder() {
      // When the oneof holds something else, the nested builder starts from the default Timestamp.
      // After creation eventFilter_ stays null and the nested builder owns the value.
      if (createdAfterBuilder_ == null) {
        if (!(eventFilterCase_ == 3)) {
          eventFilter_ = Timestamp.getDefaultInstance();
        }
        createdAfterBuilder_ = new SingleFieldBuilderV3<
            Timestamp, Timestamp.Builder, TimestampOrBuilder>(
                (Timestamp) eventFilter_,
                getParentForChildren(),
                isClean());
        eventFilter_ = null;
      }
      eventFilterCase_ = 3;
      onChanged();;
      return createdAfterBuilder_;
    }

    /**
     * <pre>
     * Retrieve the events with earlier event ID
     * Pagination token is preferred
     * A client MUST specifies this field or the created_after filed when page_token is not set.
     * </pre>
     *
     * <code>uint64 minimum_event_id = 4;</code>
     */
    public boolean hasMinimumEventId() { return eventFilterCase_ == 4; }
    public long getMinimumEventId() {
      if (eventFilterCase_ == 4) {
        return (Long) eventFilter_;
      }
      return 0L;
    }
    /**
     * <pre>
     * Retrieve the events with earlier event ID
     * Pagination token is preferred
     * A client MUST specifies this field or the created_after filed when page_token is not set.
     * </pre>
     *
     * <code>uint64 minimum_event_id = 4;</code>
     */
    public Builder setMinimumEventId(long value) {
      // Sets the oneof case even for 0, so a zero id is still present and is written.
      eventFilterCase_ = 4;
      eventFilter_ = value;
      onChanged();
      return this;
    }
    /**
     * <pre>
     * Retrieve the events with earlier event ID
     * Pagination token is preferred
     * A client MUST specifies this field or the created_after filed when page_token is not set.
     * </pre>
     *
     * <code>uint64 minimum_event_id = 4;</code>
     */
    public Builder clearMinimumEventId() {
      // Clears only when minimum_event_id is the active case.
      if (eventFilterCase_ == 4) {
        eventFilterCase_ = 0;
        eventFilter_ = null;
        onChanged();
      }
      return this;
    }

    private EventOrder order_ = null;
    private SingleFieldBuilderV3<
        EventOrder, EventOrder.Builder, EventOrderOrBuilder> orderBuilder_;
    /**
     * <pre>
     * The order on created date
     * </pre>
     *
     * <code>.com.elverel.domain.content.protobuf.EventOrder order = 5;</code>
     */
    public boolean hasOrder() {
      // True once a nested builder exists, so calling getOrderBuilder alone makes order present.
      return orderBuilder_ != null || order_ != null;
    }
    /**
     * <pre>
     * The order on created date
     * </pre>
     *
     * <code>.com.elverel.domain.content.protobuf.EventOrder order = 5;</code>
     */
    public EventOrder getOrder() {
      if (orderBuilder_ == null) {
        return order_ == null ? EventOrder.getDefaultInstance() : order_;
      } else {
        return orderBuilder_.getMessage();
      }
    }
    /**
     * <pre>
     * The order on created date
     * </pre>
     *
     * <code>.com.elverel.domain.content.protobuf.EventOrder order = 5;</code>
     */
    public Builder setOrder(EventOrder value) {
      if (orderBuilder_ == null) {
        if (value == null) {
          throw new NullPointerException();
        }
        order_ = value;
        onChanged();
      } else {
        orderBuilder_.setMessage(value);
      }

      return this;
    }
    /**
     * <pre>
     * The order on created date
     * </pre>
     *
     * <code>.com.elverel.domain.content.protobuf.EventOrder order = 5;</code>
     */
    public Builder setOrder(
        EventOrder.Builder builderForValue) {
      if (orderBuilder_ == null) {
        order_ = builderForValue.build();
        onChanged();
      } else {
        orderBuilder_.setMessage(builderForValue.build());
      }

      return this;
    }
    /**
     * <pre>
     * The order on created date
     * </pre>
     *
     * <code>.com.elverel.domain.content.protobuf.EventOrder order = 5;</code>
     */
    public Builder mergeOrder(EventOrder value) {
      // Merges into an existing order; with none set, value is stored as it is.
      if (orderBuilder_ == null) {
        if (order_ != null) {
          order_ =
            EventOrder.newBuilder(order_).mergeFrom(value).buildPartial();
        } else {
          order_ = value;
        }
        onChanged();
      } else {
        orderBuilder_.mergeFrom(value);
      }

      return this;
    }
    /**
     * <pre>
     * The order on created date
     * </pre>
     *
     * <code>.com.elverel.domain.content.protobuf.EventOrder order = 5;</code>
     */
    public Builder clearOrder() {
      // Once orderBuilder_ is dropped, buildPartial no longer reads a builder handed out earlier
      // by getOrderBuilder.
      if (orderBuilder_ == null) {
        order_ = null;
        onChanged();
      } else {
        order_ = null;
        orderBuilder_ = null;
      }

      return this;
    }
    /**
     * <pre>
     * The order on created date
     * </pre>
     *
     * <code>.com.elverel.domain.content.protobuf.EventOrder order = 5;</code>
     */
    public EventOrder.Builder getOrderBuilder() {

      onChanged();
      return getOrderFieldBuilder().getBuilder();
    }
    /**
     * <pre>
     * The order on created date
     * </pre>
     *
     * <code>.com.elverel.domain.content.protobuf.EventOrder order = 5;</code>
     */
    public EventOrderOrBuilder getOrderOrBuilder() {
      if (orderBuilder_ != null) {
        return orderBuilder_.getMessageOrBuilder();
      } else {
        return order_ == null ?
            EventOrder.getDefaultInstance() : order_;
      }
    }
    /**
     * <pre>
     * The order on created date
     * </pre>
     *
     * <code>.com.elverel.domain.content.protobuf.EventOrder order = 5;</code>
     */
    private SingleFieldBuilderV3<
        EventOrder, EventOrder.Builder, EventOrderOrBuilder>
        getOrderFieldBuilder() {
      // Seeds the nested builder with the current order, or the default when none is set. order_
      // is then nulled because the nested builder owns the value.
      if (orderBuilder_ == null) {
        orderBuilder_ = new SingleFieldBuilderV3<
                EventOrder, EventOrder.Builder, EventOrderOrBuilder>(
                getOrder(),
                getParentForChildren(),
                isClean());
        order_ = null;
      }
      return orderBuilder_;
    }
    @Override
    public final Builder setUnknownFields(
        final UnknownFieldSet unknownFields) {
      // Applies the proto3 rule for unknown fields.
      return super.setUnknownFieldsProto3(unknownFields);
    }

    @Override
    public final Builder mergeUnknownFields(
        final UnknownFieldSet unknownFields) {
      return super.mergeUnknownFields(unknownFields);
    }


    // @@protoc_insertion_point(builder_scope:com.elverel.domain.content.protobuf.GetFlowEventsRequest)
  }

  // @@protoc_insertion_point(class_scope:com.elverel.domain.content.protobuf.GetFlowEventsRequest)
  private static final GetFlowEventsRequest DEFAULT_INSTANCE;
  static {
    // Built with the private no-argument constructor: empty token, zero size, no filter and no
    // order.
    DEFAULT_INSTANCE = new GetFlowEventsRequest();
  }

  public static GetFlowEventsRequest getDefaultInstance() {
    return DEFAULT_INSTANCE;
  }

  private static final Parser<GetFlowEventsRequest>
      PARSER = new AbstractParser<GetFlowEventsRequest>() {
    @Override
    public GetFlowEventsRequest parsePartialFrom(
        CodedInputStream input,
        ExtensionRegistryLite extensionRegistry)
        throws InvalidProtocolBufferException {
      // Reads the stream straight into a new message; partial results reach callers only through
      // the exception's unfinished message.
      return new GetFlowEventsRequest(input, extensionRegistry);
    }
  };

  public static Parser<GetFlowEventsRequest> parser() {
    return PARSER;
  }

  @Override
  public Parser<GetFlowEventsRequest> getParserForType() {
    return PARSER;
  }

  @Override
  public GetFlowEventsRequest getDefaultInstanceForType() {
    return DEFAULT_INSTANCE;
  }

}
