/*
 * Holds one data-alert event (a site id, five text fields and a list of recipient user ids) and
 * converts it to and from the protobuf wire format. Built messages are immutable. The Builder
 * collects values and buildPartial hands them to the private constructor, while the decoding
 * constructor, reached only through PARSER, reads bytes field by field. Each string field is
 * stored as either a String or a UTF-8 ByteString, and its getters switch the stored form to
 * whichever was last requested. writeTo depends on getSerializedSize running first, because that
 * call stores the packed byte length of the recipient list, which the writer emits as a length
 * prefix.
 */
package com.vallalor.dataalerts.protobuf.v1;

import com.google.protobuf.AbstractMessageLite;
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
import java.util.Collections;
import java.util.List;

/**
 * Protobuf type {@code tableau.dataalerts.v1.DataAlertEvent}
 */
public  final class DataAlertEvent extends
    GeneratedMessageV3 implements
    // @@protoc_insertion_point(message_implements:tableau.dataalerts.v1.DataAlertEvent)
    DataAlertEventOrBuilder {
private static final long serialVersionUID = 0L;
  // Use DataAlertEvent.newBuilder() to construct.
  private DataAlertEvent(GeneratedMessageV3.Builder<?> builder) {
    // Used by buildPartial, which assigns every field directly on the new object right after this
    // call.
    super(builder);
  }
  /**
   * Puts every field at its proto3 default: empty strings, the shared empty id list and,
   * implicitly, siteId_ 0. DEFAULT_INSTANCE and the decoding constructor both start from this
   * state.
   */
  private DataAlertEvent() {
    dataAlertLuid_ = "";
    attachmentId_ = "";
    measure_ = "";
    operation_ = "";
    threshold_ = "";
    recipientUserIds_ = emptyIntList();
  }

  @Override
  @SuppressWarnings({"unused"})
  protected Object newInstance(
      UnusedPrivateParameter unused) {
    return new DataAlertEvent();
  }

  @Override
  public final UnknownFieldSet
  getUnknownFields() {
    return this.unknownFields;
  }
  /**
   * Reads tags until the end of input (tag 0) or an end-group tag, storing each known field and
   * keeping the rest as unknown fields. A tag is the field number shifted left three bits, ORed
   * with the wire type. So 8 is field 1 as a varint, and 18 is field 2 as a length-delimited
   * value.
   */
  private DataAlertEvent(
      CodedInputStream input,
      ExtensionRegistryLite extensionRegistry)
      throws InvalidProtocolBufferException {
    this();
    // A null registry is rejected before any bytes are read.
    if (extensionRegistry == null) {
      throw new NullPointerException();
    }
    // Bit 0 records whether recipientUserIds_ has been replaced by a list this message owns. Until
    // then it still points at the shared empty list, which must not be added to.
    int mutable_bitField0_ = 0;
    UnknownFieldSet.Builder unknownFields =
        UnknownFieldSet.newBuilder();
    try {
      boolean done = false;
      while (!done) {
        int tag = input.readTag();
        switch (tag) {
          case 0:
            done = true;
            break;
          case 8: {

            siteId_ = input.readInt32();
            break;
          }
          case 18: {
            // readStringRequireUtf8 throws InvalidProtocolBufferException on malformed UTF-8, so
            // bad text aborts the parse instead of being stored.
            String s = input.readStringRequireUtf8();

            // If the same field appears twice in the input, the later value replaces the earlier
            // one.
            dataAlertLuid_ = s;
            break;
          }
          case 26: {
            String s = input.readStringRequireUtf8();

            attachmentId_ = s;
            break;
          }
          case 34: {
            String s = input.readStringRequireUtf8();

            measure_ = s;
            break;
          }
          case 42: {
            String s = input.readStringRequireUtf8();

            operation_ = s;
            break;
          }
          case 50: {
            String s = input.readStringRequireUtf8();

            threshold_ = s;
            break;
          }
          // Tag 56 is field 7 sent unpacked (7<<3 | 0). Each occurrence carries one id and appends
          // it.
          case 56: {
            if (!((mutable_bitField0_ & 0x00000001) != 0)) {
              recipientUserIds_ = newIntList();
              mutable_bitField0_ |= 0x00000001;
            }
            recipientUserIds_.addInt(input.readInt32());
            break;
          }
          // Tag 58 is field 7 in packed form (7<<3 | 2): a byte length followed by back-to-back
          // varints. pushLimit confines reads to that length. For example, length 3 covers ids 5
          // and 300, which take one and two bytes. popLimit then restores the outer limit.
          case 58: {
            int length = input.readRawVarint32();
            int limit = input.pushLimit(length);
            // A zero-length packed block allocates nothing and leaves the shared empty list in
            // place. Both encodings of field 7 may be mixed, and each one appends to the same
            // list.
            if (!((mutable_bitField0_ & 0x00000001) != 0) && input.getBytesUntilLimit() > 0) {
              recipientUserIds_ = newIntList();
              mutable_bitField0_ |= 0x00000001;
            }
            while (input.getBytesUntilLimit() > 0) {
              recipientUserIds_.addInt(input.readInt32());
            }
            input.popLimit(limit);
            break;
          }
          default: {
            // parseUnknownField keeps unrecognised fields in unknownFields and returns false on an
            // end-group tag, which ends this message.
            if (!parseUnknownField(
                input, unknownFields, extensionRegistry, tag)) {
              done = true;
            }
            break;
          }
        }
      }
    } catch (InvalidProtocolBufferException e) {
      // The partly filled message rides on the exception, so Builder.mergeFrom can still merge the
      // fields read before the error.
      throw e.setUnfinishedMessage(this);
    } catch (IOException e) {
      // Plain I/O failures are wrapped the same way, so this constructor reports every failure as
      // InvalidProtocolBufferException.
      throw new InvalidProtocolBufferException(e)
          .setUnfinishedMessage(this);
    } finally {
      // Runs even after an error, so the message attached to the exception has a frozen id list
      // and a built unknown-field set.
      if (((mutable_bitField0_ & 0x00000001) != 0)) {
        recipientUserIds_.makeImmutable();
      }
      this.unknownFields = unknownFields.build();
      makeExtensionsImmutable();
    }
  }
  public static final Descriptors.Descriptor
      getDescriptor() {
    // Schema descriptor shared with the Builder. It drives reflective access and is also mixed
    // into hashCode.
    return DataAlertEventOuterClass.internal_static_tableau_dataalerts_v1_DataAlertEvent_descriptor;
  }

  @Override
  protected FieldAccessorTable
      internalGetFieldAccessorTable() {
    // ensureFieldAccessorsInitialized binds reflective field access to this class and its Builder
    // when first needed.
    return DataAlertEventOuterClass.internal_static_tableau_dataalerts_v1_DataAlertEvent_fieldAccessorTable
        .ensureFieldAccessorsInitialized(
            DataAlertEvent.class, DataAlertEvent.Builder.class);
  }

  public static final int SITE_ID_FIELD_NUMBER = 1;
  private int siteId_;
  /**
   * <pre>
   * The site ID that this data-alert belongs to.
   * </pre>
   *
   * <code>int32 site_id = 1 [json_name = "siteId"];</code>
   */
  public int getSiteId() {
    // 0 is both the default and what an absent field reads back as, so an explicit 0 cannot be
    // told apart from a missing one.
    return siteId_;
  }

  public static final int DATA_ALERT_LUID_FIELD_NUMBER = 2;
  /**
   * Holds either a String or a UTF-8 ByteString. It is volatile so that the form cached by a
   * getter on one thread is published to other threads.
   */
  private volatile Object dataAlertLuid_;
  /**
   * <pre>
   * LUID associated with the data alert.
   * </pre>
   *
   * <code>string data_alert_luid = 2 [json_name = "dataAlertLuid"];</code>
   */
  public String getDataAlertLuid() {
    // Decodes once and caches the String, so later calls skip the UTF-8 decoding.
    Object ref = dataAlertLuid_;
    if (ref instanceof String) {
      return (String) ref;
    } else {
      ByteString bs =
          (ByteString) ref;
      String s = bs.toStringUtf8();
      dataAlertLuid_ = s;
      return s;
    }
  }
  /**
   * <pre>
   * LUID associated with the data alert.
   * </pre>
   *
   * <code>string data_alert_luid = 2 [json_name = "dataAlertLuid"];</code>
   */
  public ByteString
      getDataAlertLuidBytes() {
    // Encodes once and caches the bytes. writeTo and getSerializedSize call this to test for
    // emptiness, so after serialising, the field is held as bytes.
    Object ref = dataAlertLuid_;
    if (ref instanceof String) {
      ByteString b =
          ByteString.copyFromUtf8(
              (String) ref);
      dataAlertLuid_ = b;
      return b;
    } else {
      return (ByteString) ref;
    }
  }

  public static final int ATTACHMENT_ID_FIELD_NUMBER = 3;
  /**
   * Same String-or-ByteString storage and caching as dataAlertLuid_.
   */
  private volatile Object attachmentId_;
  /**
   * <pre>
   * LUID of the attachment associated with the alert.
   * </pre>
   *
   * <code>string attachment_id = 3 [json_name = "attachmentId"];</code>
   */
  public String getAttachmentId() {
    Object ref = attachmentId_;
    if (ref instanceof String) {
      return (String) ref;
    } else {
      ByteString bs =
          (ByteString) ref;
      String s = bs.toStringUtf8();
      attachmentId_ = s;
      return s;
    }
  }
  /**
   * <pre>
   * LUID of the attachment associated with the alert.
   * </pre>
   *
   * <code>string attachment_id = 3 [json_name = "attachmentId"];</code>
   */
  public ByteString
      getAttachmentIdBytes() {
    Object ref = attachmentId_;
    if (ref instanceof String) {
      ByteString b =
          ByteString.copyFromUtf8(
              (String) ref);
      attachmentId_ = b;
      return b;
    } else {
      return (ByteString) ref;
    }
  }

  public static final int MEASURE_FIELD_NUMBER = 4;
  /**
   * Same String-or-ByteString storage and caching as dataAlertLuid_.
   */
  private volatile Object measure_;
  /**
   * <pre>
   * The measure field that we're alerting on.
   * </pre>
   *
   * <code>string measure = 4 [json_name = "measure"];</code>
   */
  public String getMeasure() {
    Object ref = measure_;
    if (ref instanceof String) {
      return (String) ref;
    } else {
      ByteString bs =
          (ByteString) ref;
      String s = bs.toStringUtf8();
      measure_ = s;
      return s;
    }
  }
  /**
   * <pre>
   * The measure field that we're alerting on.
   * </pre>
   *
   * <code>string measure = 4 [json_name = "measure"];</code>
   */
  public ByteString
      getMeasureBytes() {
    Object ref = measure_;
    if (ref instanceof String) {
      ByteString b =
          ByteString.copyFromUtf8(
              (String) ref);
      measure_ = b;
      return b;
    } else {
      return (ByteString) ref;
    }
  }

  public static final int OPERATION_FIELD_NUMBER = 5;
  /**
   * Same dual storage; the value is free text with no format checked here.
   */
  private volatile Object operation_;
  /**
   * <code>string operation = 5 [json_name = "operation"];</code>
   */
  public String getOperation() {
    Object ref = operation_;
    if (ref instanceof String) {
      return (String) ref;
    } else {
      ByteString bs =
          (ByteString) ref;
      String s = bs.toStringUtf8();
      operation_ = s;
      return s;
    }
  }
  /**
   * <code>string operation = 5 [json_name = "operation"];</code>
   */
  public ByteString
      getOperationBytes() {
    Object ref = operation_;
    if (ref instanceof String) {
      ByteString b =
          ByteString.copyFromUtf8(
              (String) ref);
      operation_ = b;
      return b;
    } else {
      return (ByteString) ref;
    }
  }

  public static final int THRESHOLD_FIELD_NUMBER = 6;
  /**
   * Held as text, not a number, so no numeric parsing or range check happens in this class.
   */
  private volatile Object threshold_;
  /**
   * <code>string threshold = 6 [json_name = "threshold"];</code>
   */
  public String getThreshold() {
    Object ref = threshold_;
    if (ref instanceof String) {
      return (String) ref;
    } else {
      ByteString bs =
          (ByteString) ref;
      String s = bs.toStringUtf8();
      threshold_ = s;
      return s;
    }
  }
  /**
   * <code>string threshold = 6 [json_name = "threshold"];</code>
   */
  public ByteString
      getThresholdBytes() {
    Object ref = threshold_;
    if (ref instanceof String) {
      ByteString b =
          ByteString.copyFromUtf8(
              (String) ref);
      threshold_ = b;
      return b;
    } else {
      return (ByteString) ref;
    }
  }

  public static final int RECIPIENT_USER_IDS_FIELD_NUMBER = 7;
  /**
   * Either the shared empty list or a list frozen by parsing or buildPartial. Nothing in this
   * class adds to it once the message exists.
   */
  private Internal.IntList recipientUserIds_;
  /**
   * <pre>
   * User Ids of the users who should receive the notification
   * </pre>
   *
   * <code>repeated int32 recipient_user_ids = 7 [json_name = "recipientUserIds"];</code>
   */
  public List<Integer>
      getRecipientUserIdsList() {
    // Returns the stored list without copying. Whenever this class stores a list here, it first
    // freezes it or receives an immutable one.
    return recipientUserIds_;
  }
  /**
   * <pre>
   * User Ids of the users who should receive the notification
   * </pre>
   *
   * <code>repeated int32 recipient_user_ids = 7 [json_name = "recipientUserIds"];</code>
   */
  public int getRecipientUserIdsCount() {
    return recipientUserIds_.size();
  }
  /**
   * <pre>
   * User Ids of the users who should receive the notification
   * </pre>
   *
   * <code>repeated int32 recipient_user_ids = 7 [json_name = "recipientUserIds"];</code>
   */
  public int getRecipientUserIds(int index) {
    // Throws IndexOutOfBoundsException when index is outside 0 to count minus 1.
    return recipientUserIds_.getInt(index);
  }
  /**
   * Byte length of the packed id payload, excluding the tag and length prefix. getSerializedSize
   * fills it and writeTo reads it; -1 means not yet computed.
   */
  private int recipientUserIdsMemoizedSerializedSize = -1;

  /**
   * Cached answer for isInitialized: -1 means unknown, 1 means true and 0 means false.
   */
  private byte memoizedIsInitialized = -1;
  @Override
  public final boolean isInitialized() {
    byte isInitialized = memoizedIsInitialized;
    if (isInitialized == 1) return true;
    if (isInitialized == 0) return false;

    // The message has no required fields, so there is nothing to check and the answer is cached as
    // true.
    memoizedIsInitialized = 1;
    return true;
  }

  @Override
  public void writeTo(CodedOutputStream output)
                      throws IOException {
    // Must run first. It fills recipientUserIdsMemoizedSerializedSize, which the packed length
    // prefix below relies on.
    getSerializedSize();
    // Proto3 omits fields at their default, so 0 and empty strings write nothing and are read back
    // as the same defaults.
    if (siteId_ != 0) {
      output.writeInt32(1, siteId_);
    }
    if (!getDataAlertLuidBytes().isEmpty()) {
      GeneratedMessageV3.writeString(output, 2, dataAlertLuid_);
    }
    if (!getAttachmentIdBytes().isEmpty()) {
      GeneratedMessageV3.writeString(output, 3, attachmentId_);
    }
    if (!getMeasureBytes().isEmpty()) {
      GeneratedMessageV3.writeString(output, 4, measure_);
    }
    if (!getOperationBytes().isEmpty()) {
      GeneratedMessageV3.writeString(output, 5, operation_);
    }
    if (!getThresholdBytes().isEmpty()) {
      GeneratedMessageV3.writeString(output, 6, threshold_);
    }
    // Ids are written packed: tag 58, the byte length, then each value as a varint with no
    // per-element tag. For ids 5 and 300, this writes 58, then 3, then 5, then the two bytes of
    // 300.
    if (getRecipientUserIdsList().size() > 0) {
      output.writeUInt32NoTag(58);
      output.writeUInt32NoTag(recipientUserIdsMemoizedSerializedSize);
    }
    for (int i = 0; i < recipientUserIds_.size(); i++) {
      output.writeInt32NoTag(recipientUserIds_.getInt(i));
    }
    // Unknown fields kept from parsing are written back unchanged, after all known fields.
    unknownFields.writeTo(output);
  }

  @Override
  public int getSerializedSize() {
    // memoizedSize is -1 until first computed. The fields cannot change after building, so a
    // cached size stays valid.
    int size = memoizedSize;
    if (size != -1) return size;

    size = 0;
    if (siteId_ != 0) {
      size += CodedOutputStream
        .computeInt32Size(1, siteId_);
    }
    if (!getDataAlertLuidBytes().isEmpty()) {
      size += GeneratedMessageV3.computeStringSize(2, dataAlertLuid_);
    }
    if (!getAttachmentIdBytes().isEmpty()) {
      size += GeneratedMessageV3.computeStringSize(3, attachmentId_);
    }
    if (!getMeasureBytes().isEmpty()) {
      size += GeneratedMessageV3.computeStringSize(4, measure_);
    }
    if (!getOperationBytes().isEmpty()) {
      size += GeneratedMessageV3.computeStringSize(5, operation_);
    }
    if (!getThresholdBytes().isEmpty()) {
      size += GeneratedMessageV3.computeStringSize(6, threshold_);
    }
    {
      // Each non-negative int32 costs 1 to 5 bytes; a negative one costs 10 because it is
      // sign-extended to 64 bits. Ids 5 and 300 give a dataSize of 3. Adding one tag byte and one
      // length byte makes the whole field 5 bytes.
      int dataSize = 0;
      for (int i = 0; i < recipientUserIds_.size(); i++) {
        dataSize += CodedOutputStream
          .computeInt32SizeNoTag(recipientUserIds_.getInt(i));
      }
      size += dataSize;
      if (!getRecipientUserIdsList().isEmpty()) {
        size += 1;
        size += CodedOutputStream
          .computeInt32SizeNoTag(dataSize);
      }
      // Stored even when the list is empty (as 0), because writeTo reads it unconditionally.
      recipientUserIdsMemoizedSerializedSize = dataSize;
    }
    // Unknown fields add their own encoded size, matching what writeTo emits.
    size += unknownFields.getSerializedSize();
    memoizedSize = size;
    return size;
  }

  /**
   * Compares values, not identity. Strings are compared decoded, so a String-held field and a
   * ByteString-held field with the same text are equal. Objects of other types fall back to the
   * superclass comparison. Unknown fields also count, so messages differing only in unrecognised
   * data are unequal.
   */
  @Override
  public boolean equals(final Object obj) {
    if (obj == this) {
     return true;
    }
    if (!(obj instanceof DataAlertEvent)) {
      return super.equals(obj);
    }
    DataAlertEvent other = (DataAlertEvent) obj;

    if (getSiteId()
        != other.getSiteId()) return false;
    if (!getDataAlertLuid()
        .equals(other.getDataAlertLuid())) return false;
    if (!getAttachmentId()
        .equals(other.getAttachmentId())) return false;
    if (!getMeasure()
        .equals(other.getMeasure())) return false;
    if (!getOperation()
        .equals(other.getOperation())) return false;
    if (!getThreshold()
        .equals(other.getThreshold())) return false;
    if (!getRecipientUserIdsList()
        .equals(other.getRecipientUserIdsList())) return false;
    if (!unknownFields.equals(other.unknownFields)) return false;
    return true;
  }

  @Override
  public int hashCode() {
    // 0 marks the hash as not yet computed. A real hash of exactly 0 is recomputed on each call
    // but stays correct.
    if (memoizedHashCode != 0) {
      return memoizedHashCode;
    }
    int hash = 41;
    // Each field number is mixed in before its value, so the same value in two different fields
    // changes the hash differently.
    hash = (19 * hash) + getDescriptor().hashCode();
    hash = (37 * hash) + SITE_ID_FIELD_NUMBER;
    hash = (53 * hash) + getSiteId();
    hash = (37 * hash) + DATA_ALERT_LUID_FIELD_NUMBER;
    hash = (53 * hash) + getDataAlertLuid().hashCode();
    hash = (37 * hash) + ATTACHMENT_ID_FIELD_NUMBER;
    hash = (53 * hash) + getAttachmentId().hashCode();
    hash = (37 * hash) + MEASURE_FIELD_NUMBER;
    hash = (53 * hash) + getMeasure().hashCode();
    hash = (37 * hash) + OPERATION_FIELD_NUMBER;
    hash = (53 * hash) + getOperation().hashCode();
    hash = (37 * hash) + THRESHOLD_FIELD_NUMBER;
    hash = (53 * hash) + getThreshold().hashCode();
    // The id list is mixed in only when non-empty. An empty list adds nothing, matching equals,
    // which treats it as the default.
    if (getRecipientUserIdsCount() > 0) {
      hash = (37 * hash) + RECIPIENT_USER_IDS_FIELD_NUMBER;
      hash = (53 * hash) + getRecipientUserIdsList().hashCode();
    }
    // Unknown fields are hashed because equals compares them too.
    hash = (29 * hash) + unknownFields.hashCode();
    memoizedHashCode = hash;
    return hash;
  }

  public static DataAlertEvent parseFrom(
      ByteBuffer data)
      throws InvalidProtocolBufferException {
    // Each parseFrom overload delegates to PARSER. Unlike parsePartialFrom, it also checks
    // isInitialized, which cannot fail for this message.
    return PARSER.parseFrom(data);
  }
  public static DataAlertEvent parseFrom(
      ByteBuffer data,
      ExtensionRegistryLite extensionRegistry)
      throws InvalidProtocolBufferException {
    return PARSER.parseFrom(data, extensionRegistry);
  }
  public static DataAlertEvent parseFrom(
      ByteString data)
      throws InvalidProtocolBufferException {
    return PARSER.parseFrom(data);
  }
  public static DataAlertEvent parseFrom(
      ByteString data,
      ExtensionRegistryLite extensionRegistry)
      throws InvalidProtocolBufferException {
    return PARSER.parseFrom(data, extensionRegistry);
  }
  public static DataAlertEvent parseFrom(byte[] data)
      throws InvalidProtocolBufferException {
    return PARSER.parseFrom(data);
  }
  public static DataAlertEvent parseFrom(
      byte[] data,
      ExtensionRegistryLite extensionRegistry)
      throws InvalidProtocolBufferException {
    return PARSER.parseFrom(data, extensionRegistry);
  }
  public static DataAlertEvent parseFrom(InputStream input)
      throws IOException {
    // Stream overloads go through parseWithIOException, so read failures surface as IOException
    // instead of being wrapped as protocol errors.
    return GeneratedMessageV3
        .parseWithIOException(PARSER, input);
  }
  public static DataAlertEvent parseFrom(
      InputStream input,
      ExtensionRegistryLite extensionRegistry)
      throws IOException {
    return GeneratedMessageV3
        .parseWithIOException(PARSER, input, extensionRegistry);
  }
  public static DataAlertEvent parseDelimitedFrom(InputStream input)
      throws IOException {
    // Reads a varint length prefix and then exactly that many bytes, so several messages written
    // one after another can be read in turn from one stream.
    return GeneratedMessageV3
        .parseDelimitedWithIOException(PARSER, input);
  }
  public static DataAlertEvent parseDelimitedFrom(
      InputStream input,
      ExtensionRegistryLite extensionRegistry)
      throws IOException {
    return GeneratedMessageV3
        .parseDelimitedWithIOException(PARSER, input, extensionRegistry);
  }
  public static DataAlertEvent parseFrom(
      CodedInputStream input)
      throws IOException {
    return GeneratedMessageV3
        .parseWithIOException(PARSER, input);
  }
  public static DataAlertEvent parseFrom(
      CodedInputStream input,
      ExtensionRegistryLite extensionRegistry)
      throws IOException {
    return GeneratedMessageV3
        .parseWithIOException(PARSER, input, extensionRegistry);
  }

  @Override
  public Builder newBuilderForType() { return newBuilder(); }
  public static Builder newBuilder() {
    // Starts from the default instance, so a new Builder begins with every field at its default.
    return DEFAULT_INSTANCE.toBuilder();
  }
  public static Builder newBuilder(DataAlertEvent prototype) {
    // Copies only the prototype's non-default fields into a fresh builder.
    return DEFAULT_INSTANCE.toBuilder().mergeFrom(prototype);
  }
  @Override
  public Builder toBuilder() {
    // The default instance has nothing to copy, so the merge is skipped for it.
    return this == DEFAULT_INSTANCE
        ? new Builder() : new Builder().mergeFrom(this);
  }

  @Override
  protected Builder newBuilderForType(
      BuilderParent parent) {
    // A parent builder, if given, is told through onChanged whenever this builder is edited.
    Builder builder = new Builder(parent);
    return builder;
  }
  /**
   * Protobuf type {@code tableau.dataalerts.v1.DataAlertEvent}
   */
  public static final class Builder extends
      GeneratedMessageV3.Builder<Builder> implements
      // @@protoc_insertion_point(builder_implements:tableau.dataalerts.v1.DataAlertEvent)
      DataAlertEventOrBuilder {
    public static final Descriptors.Descriptor
        getDescriptor() {
      // Same descriptor as the message class, so reflection over a builder and over its built
      // message matches.
      return DataAlertEventOuterClass.internal_static_tableau_dataalerts_v1_DataAlertEvent_descriptor;
    }

    @Override
    protected FieldAccessorTable
        internalGetFieldAccessorTable() {
      return DataAlertEventOuterClass.internal_static_tableau_dataalerts_v1_DataAlertEvent_fieldAccessorTable
          .ensureFieldAccessorsInitialized(
              DataAlertEvent.class, DataAlertEvent.Builder.class);
    }

    // Construct using com.vallalor.dataalerts.protobuf.v1.DataAlertEvent.newBuilder()
    private Builder() {
      maybeForceBuilderInitialization();
    }

    private Builder(
        BuilderParent parent) {
      super(parent);
      maybeForceBuilderInitialization();
    }
    private void maybeForceBuilderInitialization() {
      if (DataAlertEvent.alwaysUseFieldBuilders) {
      }
    }
    @Override
    public Builder clear() {
      // Resets every field to its default and drops ownership of the id list. The next add
      // therefore copies into a new list instead of touching the shared empty one.
      super.clear();
      siteId_ = 0;

      dataAlertLuid_ = "";

      attachmentId_ = "";

      measure_ = "";

      operation_ = "";

      threshold_ = "";

      recipientUserIds_ = emptyIntList();
      bitField0_ = (bitField0_ & ~0x00000001);
      return this;
    }

    @Override
    public Descriptors.Descriptor
        getDescriptorForType() {
      return DataAlertEventOuterClass.internal_static_tableau_dataalerts_v1_DataAlertEvent_descriptor;
    }

    @Override
    public DataAlertEvent getDefaultInstanceForType() {
      return DataAlertEvent.getDefaultInstance();
    }

    @Override
    public DataAlertEvent build() {
      // isInitialized is true for this message, so build does not throw here and returns what
      // buildPartial returns.
      DataAlertEvent result = buildPartial();
      if (!result.isInitialized()) {
        throw newUninitializedMessageException(result);
      }
      return result;
    }

    @Override
    public DataAlertEvent buildPartial() {
      DataAlertEvent result = new DataAlertEvent(this);
      // Read but not used later in this method; the ownership bit is tested directly on bitField0_
      // below.
      int from_bitField0_ = bitField0_;
      result.siteId_ = siteId_;
      // Strings pass over in whatever String or ByteString form the builder holds. Both are
      // immutable, so the message and builder can share them.
      result.dataAlertLuid_ = dataAlertLuid_;
      result.attachmentId_ = attachmentId_;
      result.measure_ = measure_;
      result.operation_ = operation_;
      result.threshold_ = threshold_;
      // Freezes the builder's own list and hands it to the message without copying. Clearing the
      // bit makes the builder copy the list before its next edit, so later edits cannot reach the
      // built message.
      if (((bitField0_ & 0x00000001) != 0)) {
        recipientUserIds_.makeImmutable();
        bitField0_ = (bitField0_ & ~0x00000001);
      }
      result.recipientUserIds_ = recipientUserIds_;
      // onBuilt lets the superclass reset its change tracking; further edits will call onChanged
      // again.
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
      if (other instanceof DataAlertEvent) {
        return mergeFrom((DataAlertEvent)other);
      } else {
        super.mergeFrom(other);
        return this;
      }
    }

    /**
     * Follows proto3 merge rules: a non-zero scalar or non-empty string in other overwrites this
     * builder's value, while 0 and empty strings leave it alone. Merging from the default instance
     * does nothing. Ids are appended, so merging [4] into [1, 2] gives [1, 2, 4].
     */
    public Builder mergeFrom(DataAlertEvent other) {
      if (other == DataAlertEvent.getDefaultInstance()) return this;
      if (other.getSiteId() != 0) {
        setSiteId(other.getSiteId());
      }
      if (!other.getDataAlertLuid().isEmpty()) {
        // Copies the stored form directly, avoiding a decode or encode.
        dataAlertLuid_ = other.dataAlertLuid_;
        onChanged();
      }
      if (!other.getAttachmentId().isEmpty()) {
        attachmentId_ = other.attachmentId_;
        onChanged();
      }
      if (!other.getMeasure().isEmpty()) {
        measure_ = other.measure_;
        onChanged();
      }
      if (!other.getOperation().isEmpty()) {
        operation_ = other.operation_;
        onChanged();
      }
      if (!other.getThreshold().isEmpty()) {
        threshold_ = other.threshold_;
        onChanged();
      }
      if (!other.recipientUserIds_.isEmpty()) {
        // An empty builder list is simply replaced by other's immutable list. The ownership bit is
        // cleared so a later add copies the list first instead of changing other.
        if (recipientUserIds_.isEmpty()) {
          recipientUserIds_ = other.recipientUserIds_;
          bitField0_ = (bitField0_ & ~0x00000001);
        } else {
          ensureRecipientUserIdsIsMutable();
          recipientUserIds_.addAll(other.recipientUserIds_);
        }
        onChanged();
      }
      // Unknown fields from other are merged too, so data this schema does not recognise survives
      // a round trip through the builder.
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
      // Parses a whole message and then merges it in. If parsing fails partway, the finally block
      // still merges the fields read so far before the underlying exception is rethrown. The
      // builder can therefore end up partly updated after a failure.
      DataAlertEvent parsedMessage = null;
      try {
        parsedMessage = PARSER.parsePartialFrom(input, extensionRegistry);
      } catch (InvalidProtocolBufferException e) {
        parsedMessage = (DataAlertEvent) e.getUnfinishedMessage();
        throw e.unwrapIOException();
      } finally {
        if (parsedMessage != null) {
          mergeFrom(parsedMessage);
        }
      }
      return this;
    }
    /**
     * Bit 0 is set only while recipientUserIds_ is a list this builder owns and may change in
     * place.
     */
    private int bitField0_;

    private int siteId_ ;
    /**
     * <pre>
     * The site ID that this data-alert belongs to.
     * </pre>
     *
     * <code>int32 site_id = 1 [json_name = "siteId"];</code>
     */
    public int getSiteId() {
      return siteId_;
    }
    /**
     * <pre>
     * The site ID that this data-alert belongs to.
     * </pre>
     *
     * <code>int32 site_id = 1 [json_name = "siteId"];</code>
     */
    public Builder setSiteId(int value) {
      
      // Any int32 is accepted, including 0 and negatives. Setting 0 is the same as clearing, since
      // 0 is not written out.
      siteId_ = value;
      onChanged();
      return this;
    }
    /**
     * <pre>
     * The site ID that this data-alert belongs to.
     * </pre>
     *
     * <code>int32 site_id = 1 [json_name = "siteId"];</code>
     */
    public Builder clearSiteId() {
      
      siteId_ = 0;
      onChanged();
      return this;
    }

    /**
     * The builder's copy of the field, also held as either a String or a ByteString and swapped by
     * its getters.
     */
    private Object dataAlertLuid_ = "";
    /**
     * <pre>
     * LUID associated with the data alert.
     * </pre>
     *
     * <code>string data_alert_luid = 2 [json_name = "dataAlertLuid"];</code>
     */
    public String getDataAlertLuid() {
      Object ref = dataAlertLuid_;
      if (!(ref instanceof String)) {
        ByteString bs = (ByteString) ref;
        String s = bs.toStringUtf8();
        dataAlertLuid_ = s;
        return s;
      } else {
        return (String) ref;
      }
    }
    /**
     * <pre>
     * LUID associated with the data alert.
     * </pre>
     *
     * <code>string data_alert_luid = 2 [json_name = "dataAlertLuid"];</code>
     */
    public ByteString
        getDataAlertLuidBytes() {
      Object ref = dataAlertLuid_;
      if (ref instanceof String) {
        ByteString b = 
            ByteString.copyFromUtf8(
                (String) ref);
        dataAlertLuid_ = b;
        return b;
      } else {
        return (ByteString) ref;
      }
    }
    /**
     * <pre>
     * LUID associated with the data alert.
     * </pre>
     *
     * <code>string data_alert_luid = 2 [json_name = "dataAlertLuid"];</code>
     */
    public Builder setDataAlertLuid(
        String value) {
      // Null is rejected; call clearDataAlertLuid to return to the empty default.
      if (value == null) {
    throw new NullPointerException();
  }
  
      dataAlertLuid_ = value;
      onChanged();
      return this;
    }
    /**
     * <pre>
     * LUID associated with the data alert.
     * </pre>
     *
     * <code>string data_alert_luid = 2 [json_name = "dataAlertLuid"];</code>
     */
    public Builder clearDataAlertLuid() {
      
      // The default instance holds the empty string, so this is the same as setting "".
      dataAlertLuid_ = getDefaultInstance().getDataAlertLuid();
      onChanged();
      return this;
    }
    /**
     * <pre>
     * LUID associated with the data alert.
     * </pre>
     *
     * <code>string data_alert_luid = 2 [json_name = "dataAlertLuid"];</code>
     */
    public Builder setDataAlertLuidBytes(
        ByteString value) {
      if (value == null) {
    throw new NullPointerException();
  }
  // Bytes that are not valid UTF-8 are rejected here, so getDataAlertLuid can later decode them
  // into a String.
  checkByteStringIsUtf8(value);
      
      dataAlertLuid_ = value;
      onChanged();
      return this;
    }

    /**
     * Same dual String or ByteString storage as dataAlertLuid_ in this builder.
     */
    private Object attachmentId_ = "";
    /**
     * <pre>
     * LUID of the attachment associated with the alert.
     * </pre>
     *
     * <code>string attachment_id = 3 [json_name = "attachmentId"];</code>
     */
    public String getAttachmentId() {
      Object ref = attachmentId_;
      if (!(ref instanceof String)) {
        ByteString bs = (ByteString) ref;
        String s = bs.toStringUtf8();
        attachmentId_ = s;
        return s;
      } else {
        return (String) ref;
      }
    }
    /**
     * <pre>
     * LUID of the attachment associated with the alert.
     * </pre>
     *
     * <code>string attachment_id = 3 [json_name = "attachmentId"];</code>
     */
    public ByteString
        getAttachmentIdBytes() {
      Object ref = attachmentId_;
      if (ref instanceof String) {
        ByteString b = 
            ByteString.copyFromUtf8(
                (String) ref);
        attachmentId_ = b;
        return b;
      } else {
        return (ByteString) ref;
      }
    }
    /**
     * <pre>
     * LUID of the attachment associated with the alert.
     * </pre>
     *
     * <code>string attachment_id = 3 [json_name = "attachmentId"];</code>
     */
    public Builder setAttachmentId(
        String value) {
      if (value == null) {
    throw new NullPointerException();
  }
  
      attachmentId_ = value;
      onChanged();
      return this;
    }
    /**
     * <pre>
     * LUID of the attachment associated with the alert.
     * </pre>
     *
     * <code>string attachment_id = 3 [json_name = "attachmentId"];</code>
     */
    public Builder clearAttachmentId() {
      
      attachmentId_ = getDefaultInstance().getAttachmentId();
      onChanged();
      return this;
    }
    /**
     * <pre>
     * LUID of the attachment associated with the alert.
     * </pre>
     *
     * <code>string attachment_id = 3 [json_name = "attachmentId"];</code>
     */
    public Builder setAttachmentIdBytes(
        ByteString value) {
      if (value == null) {
    throw new NullPointerException();
  }
  // The same UTF-8 check as setDataAlertLuidBytes applies to this field.
  checkByteStringIsUtf8(value);
      
      attachmentId_ = value;
      onChanged();
      return this;
    }

    /**
     * Same dual String or ByteString storage as the other builder string fields.
     */
    private Object measure_ = "";
    /**
     * <pre>
     * The measure field that we're alerting on.
     * </pre>
     *
     * <code>string measure = 4 [json_name = "measure"];</code>
     */
    public String getMeasure() {
      Object ref = measure_;
      if (!(ref instanceof String)) {
        ByteString bs = (ByteString) ref;
        String s = bs.toStringUtf8();
        measure_ = s;
        return s;
      } else {
        return (String) ref;
      }
    }
    /**
     * <pre>
     * The measure field that we're alerting on.
     * </pre>
     *
     * <code>string measure = 4 [json_name = "measure"];</code>
     */
    public ByteString
        getMeasureBytes() {
      Object ref = measure_;
      if (ref instanceof String) {
        ByteString b = 
            ByteString.copyFromUtf8(
                (String) ref);
        measure_ = b;
        return b;
      } else {
        return (ByteString) ref;
      }
    }
    /**
     * <pre>
     * The measure field that we're alerting on.
     * </pre>
     *
     * <code>string measure = 4 [json_name = "measure"];</code>
     */
    public Builder setMeasure(
        String value) {
      if (value == null) {
    throw new NullPointerException();
  }
  
      measure_ = value;
      onChanged();
      return this;
    }
    /**
     * <pre>
     * The measure field that we're alerting on.
     * </pre>
     *
     * <code>string measure = 4 [json_name = "measure"];</code>
     */
    public Builder clearMeasure() {
      
      measure_ = getDefaultInstance().getMeasure();
      onChanged();
      return this;
    }
    /**
     * <pre>
     * The measure field that we're alerting on.
     * </pre>
     *
     * <code>string measure = 4 [json_name = "measure"];</code>
     */
    public Builder setMeasureBytes(
        ByteString value) {
      if (value == null) {
    throw new NullPointerException();
  }
  checkByteStringIsUtf8(value);
      
      measure_ = value;
      onChanged();
      return this;
    }

    /**
     * Same dual storage; any text, including the empty default, is accepted.
     */
    private Object operation_ = "";
    /**
     * <code>string operation = 5 [json_name = "operation"];</code>
     */
    public String getOperation() {
      Object ref = operation_;
      if (!(ref instanceof String)) {
        ByteString bs = (ByteString) ref;
        String s = bs.toStringUtf8();
        operation_ = s;
        return s;
      } else {
        return (String) ref;
      }
    }
    /**
     * <code>string operation = 5 [json_name = "operation"];</code>
     */
    public ByteString
        getOperationBytes() {
      Object ref = operation_;
      if (ref instanceof String) {
        ByteString b = 
            ByteString.copyFromUtf8(
                (String) ref);
        operation_ = b;
        return b;
      } else {
        return (ByteString) ref;
      }
    }
    /**
     * <code>string operation = 5 [json_name = "operation"];</code>
     */
    public Builder setOperation(
        String value) {
      if (value == null) {
    throw new NullPointerException();
  }
  
      operation_ = value;
      onChanged();
      return this;
    }
    /**
     * <code>string operation = 5 [json_name = "operation"];</code>
     */
    public Builder clearOperation() {
      
      operation_ = getDefaultInstance().getOperation();
      onChanged();
      return this;
    }
    /**
     * <code>string operation = 5 [json_name = "operation"];</code>
     */
    public Builder setOperationBytes(
        ByteString value) {
      if (value == null) {
    throw new NullPointerException();
  }
  checkByteStringIsUtf8(value);
      
      operation_ = value;
      onChanged();
      return this;
    }

    /**
     * Same dual storage; the value is text, so setThreshold performs no numeric validation.
     */
    private Object threshold_ = "";
    /**
     * <code>string threshold = 6 [json_name = "threshold"];</code>
     */
    public String getThreshold() {
      Object ref = threshold_;
      if (!(ref instanceof String)) {
        ByteString bs = (ByteString) ref;
        String s = bs.toStringUtf8();
        threshold_ = s;
        return s;
      } else {
        return (String) ref;
      }
    }
    /**
     * <code>string threshold = 6 [json_name = "threshold"];</code>
     */
    public ByteString
        getThresholdBytes() {
      Object ref = threshold_;
      if (ref instanceof String) {
        ByteString b = 
            ByteString.copyFromUtf8(
                (String) ref);
        threshold_ = b;
        return b;
      } else {
        return (ByteString) ref;
      }
    }
    /**
     * <code>string threshold = 6 [json_name = "threshold"];</code>
     */
    public Builder setThreshold(
        String value) {
      if (value == null) {
    throw new NullPointerException();
  }
  
      threshold_ = value;
      onChanged();
      return this;
    }
    /**
     * <code>string threshold = 6 [json_name = "threshold"];</code>
     */
    public Builder clearThreshold() {
      
      threshold_ = getDefaultInstance().getThreshold();
      onChanged();
      return this;
    }
    /**
     * <code>string threshold = 6 [json_name = "threshold"];</code>
     */
    public Builder setThresholdBytes(
        ByteString value) {
      if (value == null) {
    throw new NullPointerException();
  }
  checkByteStringIsUtf8(value);
      
      threshold_ = value;
      onChanged();
      return this;
    }

    /**
     * Starts as the shared empty list. It is replaced by a private copy only when first edited.
     */
    private Internal.IntList recipientUserIds_ = emptyIntList();
    /**
     * Copy-on-write: on the first edit after the list was shared, frozen or reset, replaces it
     * with a private mutable copy of its current contents and sets the ownership bit.
     */
    private void ensureRecipientUserIdsIsMutable() {
      if (!((bitField0_ & 0x00000001) != 0)) {
        recipientUserIds_ = mutableCopy(recipientUserIds_);
        bitField0_ |= 0x00000001;
      }
    }
    /**
     * <pre>
     * User Ids of the users who should receive the notification
     * </pre>
     *
     * <code>repeated int32 recipient_user_ids = 7 [json_name = "recipientUserIds"];</code>
     */
    public List<Integer>
        getRecipientUserIdsList() {
      // While the builder owns the list, callers get a read-only view, so edits must go through
      // the setters, which call onChanged. Otherwise the stored list is the shared empty one or a
      // frozen one.
      return ((bitField0_ & 0x00000001) != 0) ?
               Collections.unmodifiableList(recipientUserIds_) : recipientUserIds_;
    }
    /**
     * <pre>
     * User Ids of the users who should receive the notification
     * </pre>
     *
     * <code>repeated int32 recipient_user_ids = 7 [json_name = "recipientUserIds"];</code>
     */
    public int getRecipientUserIdsCount() {
      return recipientUserIds_.size();
    }
    /**
     * <pre>
     * User Ids of the users who should receive the notification
     * </pre>
     *
     * <code>repeated int32 recipient_user_ids = 7 [json_name = "recipientUserIds"];</code>
     */
    public int getRecipientUserIds(int index) {
      return recipientUserIds_.getInt(index);
    }
    /**
     * <pre>
     * User Ids of the users who should receive the notification
     * </pre>
     *
     * <code>repeated int32 recipient_user_ids = 7 [json_name = "recipientUserIds"];</code>
     */
    public Builder setRecipientUserIds(
        int index, int value) {
      // index must already exist. This replaces an element and does not grow the list.
      ensureRecipientUserIdsIsMutable();
      recipientUserIds_.setInt(index, value);
      onChanged();
      return this;
    }
    /**
     * <pre>
     * User Ids of the users who should receive the notification
     * </pre>
     *
     * <code>repeated int32 recipient_user_ids = 7 [json_name = "recipientUserIds"];</code>
     */
    public Builder addRecipientUserIds(int value) {
      ensureRecipientUserIdsIsMutable();
      recipientUserIds_.addInt(value);
      onChanged();
      return this;
    }
    /**
     * <pre>
     * User Ids of the users who should receive the notification
     * </pre>
     *
     * <code>repeated int32 recipient_user_ids = 7 [json_name = "recipientUserIds"];</code>
     */
    public Builder addAllRecipientUserIds(
        Iterable<? extends Integer> values) {
      // Appends values in iteration order after any existing ids; null elements are rejected.
      ensureRecipientUserIdsIsMutable();
      AbstractMessageLite.Builder.addAll(
          values, recipientUserIds_);
      onChanged();
      return this;
    }
    /**
     * <pre>
     * User Ids of the users who should receive the notification
     * </pre>
     *
     * <code>repeated int32 recipient_user_ids = 7 [json_name = "recipientUserIds"];</code>
     */
    public Builder clearRecipientUserIds() {
      // Replaces the list instead of emptying it and clears the ownership bit, so the next add
      // starts from a fresh copy.
      recipientUserIds_ = emptyIntList();
      bitField0_ = (bitField0_ & ~0x00000001);
      onChanged();
      return this;
    }
    @Override
    public final Builder setUnknownFields(
        final UnknownFieldSet unknownFields) {
      return super.setUnknownFields(unknownFields);
    }

    @Override
    public final Builder mergeUnknownFields(
        final UnknownFieldSet unknownFields) {
      return super.mergeUnknownFields(unknownFields);
    }


    // @@protoc_insertion_point(builder_scope:tableau.dataalerts.v1.DataAlertEvent)
  }

  // @@protoc_insertion_point(class_scope:tableau.dataalerts.v1.DataAlertEvent)
  private static final DataAlertEvent DEFAULT_INSTANCE;
  static {
    // The single shared default message. newBuilder, toBuilder and mergeFrom compare against it by
    // identity.
    DEFAULT_INSTANCE = new DataAlertEvent();
  }

  public static DataAlertEvent getDefaultInstance() {
    return DEFAULT_INSTANCE;
  }

  private static final Parser<DataAlertEvent>
      PARSER = new AbstractParser<DataAlertEvent>() {
    @Override
    public DataAlertEvent parsePartialFrom(
        CodedInputStream input,
        ExtensionRegistryLite extensionRegistry)
        throws InvalidProtocolBufferException {
      // Every parse path ends here. parsePartialFrom runs the decoding constructor with no
      // initialization check.
      return new DataAlertEvent(input, extensionRegistry);
    }
  };

  public static Parser<DataAlertEvent> parser() {
    return PARSER;
  }

  @Override
  public Parser<DataAlertEvent> getParserForType() {
    // Returns the same shared parser as parser(), so both routes decode identically.
    return PARSER;
  }

  @Override
  public DataAlertEvent getDefaultInstanceForType() {
    return DEFAULT_INSTANCE;
  }

}
