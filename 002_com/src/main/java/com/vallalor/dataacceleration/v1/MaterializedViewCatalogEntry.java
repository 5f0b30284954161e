package com.vallalor.dataacceleration.v1;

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
import com.google.protobuf.SingleFieldBuilderV3;
import com.google.protobuf.Timestamp;
import com.google.protobuf.TimestampOrBuilder;
import com.google.protobuf.UnknownFieldSet;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;

/**
 * <pre>
 * Entry for a single MV in the MV Catalog
 * </pre>
 *
 * Protobuf type {@code tableau.dataacceleration.v1.MaterializedViewCatalogEntry}
 */
public final class MaterializedViewCatalogEntry extends
    GeneratedMessageV3 implements
    // @@protoc_insertion_point(message_implements:tableau.dataacceleration.v1.MaterializedViewCatalogEntry)
    MaterializedViewCatalogEntryOrBuilder {
private static final long serialVersionUID = 0L;
  // Use MaterializedViewCatalogEntry.newBuilder() to construct.
  private MaterializedViewCatalogEntry(GeneratedMessageV3.Builder<?> builder) {
    super(builder);
  }
  /**
   * Every string starts as "" so the getters never meet null. The timestamp stays null, meaning
   * unset.
   */
  private MaterializedViewCatalogEntry() {
    logicalQuery_ = "";
    metadata_ = "";
    sourceConnectionAttributes_ = "";
    mvConnectionAttributes_ = "";
    relationXml_ = "";
    tableName_ = "";
    mvIndexingKey_ = "";
  }

  @Override
  @SuppressWarnings({"unused"})
  protected Object newInstance(
      UnusedPrivateParameter unused) {
    return new MaterializedViewCatalogEntry();
  }

  @Override
  public final UnknownFieldSet
  getUnknownFields() {
    return this.unknownFields;
  }
  private MaterializedViewCatalogEntry(
      CodedInputStream input,
      ExtensionRegistryLite extensionRegistry)
      throws InvalidProtocolBufferException {
    // The no-argument constructor runs first, so any field missing from the stream keeps its ""
    // default instead of staying null.
    this();
    // A null registry fails before any input is consumed.
    if (extensionRegistry == null) {
      throw new NullPointerException();
    }
    UnknownFieldSet.Builder unknownFields =
        UnknownFieldSet.newBuilder();
    try {
      boolean done = false;
      while (!done) {
        // readTag returns 0 at the end of input. Any other tag is field number * 8 + wire type,
        // and every field here is length-delimited (type 2), so field 1 arrives as 10, field 2 as
        // 18 and field 8 as 66.
        int tag = input.readTag();
        switch (tag) {
          case 0:
            done = true;
            break;
          case 10: {
            // readStringRequireUtf8 rejects invalid UTF-8 with InvalidProtocolBufferException, so
            // a parsed string field always holds valid text. A later copy of the same tag replaces
            // the earlier value.
            String s = input.readStringRequireUtf8();

            logicalQuery_ = s;
            break;
          }
          case 18: {
            String s = input.readStringRequireUtf8();

            metadata_ = s;
            break;
          }
          case 26: {
            String s = input.readStringRequireUtf8();

            sourceConnectionAttributes_ = s;
            break;
          }
          case 34: {
            String s = input.readStringRequireUtf8();

            mvConnectionAttributes_ = s;
            break;
          }
          case 42: {
            String s = input.readStringRequireUtf8();

            relationXml_ = s;
            break;
          }
          case 50: {
            String s = input.readStringRequireUtf8();

            tableName_ = s;
            break;
          }
          case 58: {
            // Field 7 arrives as tag 7 * 8 + 2 = 58. If it appears more than once, each later copy
            // is merged into the value already read rather than replacing it. A first copy
            // {seconds 5, nanos 0} followed by {seconds 0, nanos 7} yields {seconds 5, nanos 7}.
            Timestamp.Builder subBuilder = null;
            if (queryExecutionTimestamp_ != null) {
              subBuilder = queryExecutionTimestamp_.toBuilder();
            }
            queryExecutionTimestamp_ = input.readMessage(Timestamp.parser(), extensionRegistry);
            if (subBuilder != null) {
              subBuilder.mergeFrom(queryExecutionTimestamp_);
              queryExecutionTimestamp_ = subBuilder.buildPartial();
            }

            break;
          }
          case 66: {
            String s = input.readStringRequireUtf8();

            mvIndexingKey_ = s;
            break;
          }
          // Tags not listed above, including any field number this entry does not define, are kept
          // in unknownFields and written back out unchanged. parseUnknownField returns false only
          // on an end-group tag, which ends this message.
          default: {
            if (!parseUnknownField(
                input, unknownFields, extensionRegistry, tag)) {
              done = true;
            }
            break;
          }
        }
      }
    } catch (InvalidProtocolBufferException e) {
      // The partially filled entry is attached so callers can recover the fields read before the
      // error.
      throw e.setUnfinishedMessage(this);
    } catch (IOException e) {
      throw new InvalidProtocolBufferException(
          e).setUnfinishedMessage(this);
    } finally {
      // This runs even when parsing fails, so the unfinished entry attached above still carries
      // the unknown fields seen so far.
      this.unknownFields = unknownFields.build();
      makeExtensionsImmutable();
    }
  }
  public static final Descriptors.Descriptor
      getDescriptor() {
    return DataAccelerationServiceOuterClass.internal_static_tableau_dataacceleration_v1_MaterializedViewCatalogEntry_descriptor;
  }

  @Override
  protected FieldAccessorTable
      internalGetFieldAccessorTable() {
    // ensureFieldAccessorsInitialized binds the reflective accessors for this class and its
    // Builder on first use.
    return DataAccelerationServiceOuterClass.internal_static_tableau_dataacceleration_v1_MaterializedViewCatalogEntry_fieldAccessorTable
        .ensureFieldAccessorsInitialized(
            MaterializedViewCatalogEntry.class, Builder.class);
  }

  /**
   * Each field number must agree with the tag read by the parsing constructor (number * 8 + 2): 1
   * gives 10 and 8 gives 66.
   */
  public static final int LOGICAL_QUERY_FIELD_NUMBER = 1;
  /**
   * This holds either a String or a UTF-8 ByteString. Each getter converts on first use and caches
   * the result in place. volatile makes the converted value visible to other threads, and a race
   * only repeats the conversion to an equal value.
   */
  private volatile Object logicalQuery_;
  /**
   * <pre>
   * query plan for SqlRel, with identifiers stripped
   * </pre>
   *
   * <code>string logical_query = 1;</code>
   * @return The logicalQuery.
   */
  @Override
  public String getLogicalQuery() {
    // Strings read by the parser are already String. A ByteString appears here only after
    // getLogicalQueryBytes has cached the encoding, and is then decoded and cached back, so the
    // stored form may flip but the content never changes.
    Object ref = logicalQuery_;
    if (ref instanceof String) {
      return (String) ref;
    } else {
      ByteString bs =
          (ByteString) ref;
      String s = bs.toStringUtf8();
      logicalQuery_ = s;
      return s;
    }
  }
  /**
   * <pre>
   * query plan for SqlRel, with identifiers stripped
   * </pre>
   *
   * <code>string logical_query = 1;</code>
   * @return The bytes for logicalQuery.
   */
  @Override
  public ByteString
      getLogicalQueryBytes() {
    Object ref = logicalQuery_;
    if (ref instanceof String) {
      // The encoded form is cached because writeTo and getSerializedSize each ask for it.
      ByteString b = ByteString.copyFromUtf8(
          (String) ref);
      logicalQuery_ = b;
      return b;
    } else {
      return (ByteString) ref;
    }
  }

  public static final int METADATA_FIELD_NUMBER = 2;
  private volatile Object metadata_;
  /**
   * <pre>
   * more metadata
   * </pre>
   *
   * <code>string metadata = 2;</code>
   * @return The metadata.
   */
  @Override
  public String getMetadata() {
    Object ref = metadata_;
    if (ref instanceof String) {
      return (String) ref;
    } else {
      ByteString bs =
          (ByteString) ref;
      String s = bs.toStringUtf8();
      metadata_ = s;
      return s;
    }
  }
  /**
   * <pre>
   * more metadata
   * </pre>
   *
   * <code>string metadata = 2;</code>
   * @return The bytes for metadata.
   */
  @Override
  public ByteString
      getMetadataBytes() {
    Object ref = metadata_;
    if (ref instanceof String) {
      ByteString b = ByteString.copyFromUtf8(
          (String) ref);
      metadata_ = b;
      return b;
    } else {
      return (ByteString) ref;
    }
  }

  public static final int SOURCE_CONNECTION_ATTRIBUTES_FIELD_NUMBER = 3;
  private volatile Object sourceConnectionAttributes_;
  /**
   * <pre>
   * source connection attributes
   * </pre>
   *
   * <code>string source_connection_attributes = 3;</code>
   * @return The sourceConnectionAttributes.
   */
  @Override
  public String getSourceConnectionAttributes() {
    Object ref = sourceConnectionAttributes_;
    if (ref instanceof String) {
      return (String) ref;
    } else {
      ByteString bs =
          (ByteString) ref;
      String s = bs.toStringUtf8();
      sourceConnectionAttributes_ = s;
      return s;
    }
  }
  /**
   * <pre>
   * source connection attributes
   * </pre>
   *
   * <code>string source_connection_attributes = 3;</code>
   * @return The bytes for sourceConnectionAttributes.
   */
  @Override
  public ByteString
      getSourceConnectionAttributesBytes() {
    Object ref = sourceConnectionAttributes_;
    if (ref instanceof String) {
      ByteString b = ByteString.copyFromUtf8(
          (String) ref);
      sourceConnectionAttributes_ = b;
      return b;
    } else {
      return (ByteString) ref;
    }
  }

  public static final int MV_CONNECTION_ATTRIBUTES_FIELD_NUMBER = 4;
  private volatile Object mvConnectionAttributes_;
  /**
   * <pre>
   * MV connection attributes
   * </pre>
   *
   * <code>string mv_connection_attributes = 4;</code>
   * @return The mvConnectionAttributes.
   */
  @Override
  public String getMvConnectionAttributes() {
    Object ref = mvConnectionAttributes_;
    if (ref instanceof String) {
      return (String) ref;
    } else {
      ByteString bs =
          (ByteString) ref;
      String s = bs.toStringUtf8();
      mvConnectionAttributes_ = s;
      return s;
    }
  }
  /**
   * <pre>
   * MV connection attributes
   * </pre>
   *
   * <code>string mv_connection_attributes = 4;</code>
   * @return The bytes for mvConnectionAttributes.
   */
  @Override
  public ByteString
      getMvConnectionAttributesBytes() {
    Object ref = mvConnectionAttributes_;
    if (ref instanceof String) {
      ByteString b = ByteString.copyFromUtf8(
          (String) ref);
      mvConnectionAttributes_ = b;
      return b;
    } else {
      return (ByteString) ref;
    }
  }

  public static final int RELATION_XML_FIELD_NUMBER = 5;
  private volatile Object relationXml_;
  /**
   * <pre>
   * The source server target of the materialized view.
   * The source join relation of the materialized view.
   * atomic relation XML emitted by DumpRelationToXmlVisitor
   * </pre>
   *
   * <code>string relation_xml = 5;</code>
   * @return The relationXml.
   */
  @Override
  public String getRelationXml() {
    Object ref = relationXml_;
    if (ref instanceof String) {
      return (String) ref;
    } else {
      ByteString bs =
          (ByteString) ref;
      String s = bs.toStringUtf8();
      relationXml_ = s;
      return s;
    }
  }
  /**
   * <pre>
   * The source server target of the materialized view.
   * The source join relation of the materialized view.
   * atomic relation XML emitted by DumpRelationToXmlVisitor
   * </pre>
   *
   * <code>string relation_xml = 5;</code>
   * @return The bytes for relationXml.
   */
  @Override
  public ByteString
      getRelationXmlBytes() {
    Object ref = relationXml_;
    if (ref instanceof String) {
      ByteString b = ByteString.copyFromUtf8(
          (String) ref);
      relationXml_ = b;
      return b;
    } else {
      return (ByteString) ref;
    }
  }

  public static final int TABLE_NAME_FIELD_NUMBER = 6;
  private volatile Object tableName_;
  /**
   * <pre>
   * The name of the materialized view in the hyper file.
   * </pre>
   *
   * <code>string table_name = 6;</code>
   * @return The tableName.
   */
  @Override
  public String getTableName() {
    Object ref = tableName_;
    if (ref instanceof String) {
      return (String) ref;
    } else {
      ByteString bs =
          (ByteString) ref;
      String s = bs.toStringUtf8();
      tableName_ = s;
      return s;
    }
  }
  /**
   * <pre>
   * The name of the materialized view in the hyper file.
   * </pre>
   *
   * <code>string table_name = 6;</code>
   * @return The bytes for tableName.
   */
  @Override
  public ByteString
      getTableNameBytes() {
    Object ref = tableName_;
    if (ref instanceof String) {
      ByteString b = ByteString.copyFromUtf8(
          (String) ref);
      tableName_ = b;
      return b;
    } else {
      return (ByteString) ref;
    }
  }

  public static final int QUERY_EXECUTION_TIMESTAMP_FIELD_NUMBER = 7;
  private Timestamp queryExecutionTimestamp_;
  /**
   * <pre>
   * Time stamp when query was executed
   * </pre>
   *
   * <code>.google.protobuf.Timestamp query_execution_timestamp = 7;</code>
   * @return Whether the queryExecutionTimestamp field is set.
   */
  @Override
  public boolean hasQueryExecutionTimestamp() {
    return queryExecutionTimestamp_ != null;
  }
  /**
   * <pre>
   * Time stamp when query was executed
   * </pre>
   *
   * <code>.google.protobuf.Timestamp query_execution_timestamp = 7;</code>
   * @return The queryExecutionTimestamp.
   */
  @Override
  public Timestamp getQueryExecutionTimestamp() {
    // This never returns null: an unset timestamp reads as the default instance (seconds 0, nanos
    // 0). Use hasQueryExecutionTimestamp to tell unset apart from zero.
    return queryExecutionTimestamp_ == null ? Timestamp.getDefaultInstance() : queryExecutionTimestamp_;
  }
  /**
   * <pre>
   * Time stamp when query was executed
   * </pre>
   *
   * <code>.google.protobuf.Timestamp query_execution_timestamp = 7;</code>
   */
  @Override
  public TimestampOrBuilder getQueryExecutionTimestampOrBuilder() {
    return getQueryExecutionTimestamp();
  }

  public static final int MV_INDEXING_KEY_FIELD_NUMBER = 8;
  private volatile Object mvIndexingKey_;
  /**
   * <pre>
   * a serialized string that represents a set of concepts used to compute the reliance of a query on an MV.
   * </pre>
   *
   * <code>string mv_indexing_key = 8;</code>
   * @return The mvIndexingKey.
   */
  @Override
  public String getMvIndexingKey() {
    Object ref = mvIndexingKey_;
    if (ref instanceof String) {
      return (String) ref;
    } else {
      ByteString bs =
          (ByteString) ref;
      String s = bs.toStringUtf8();
      mvIndexingKey_ = s;
      return s;
    }
  }
  /**
   * <pre>
   * a serialized string that represents a set of concepts used to compute the reliance of a query on an MV.
   * </pre>
   *
   * <code>string mv_indexing_key = 8;</code>
   * @return The bytes for mvIndexingKey.
   */
  @Override
  public ByteString
      getMvIndexingKeyBytes() {
    Object ref = mvIndexingKey_;
    if (ref instanceof String) {
      ByteString b = ByteString.copyFromUtf8(
          (String) ref);
      mvIndexingKey_ = b;
      return b;
    } else {
      return (ByteString) ref;
    }
  }

  /**
   * -1 means not yet checked, 1 means initialized and 0 means not. No field here is required, so
   * the check always ends in true.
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
    // Empty strings are not written, so an entry with "" and one with the field absent read back
    // identically. Asking for the bytes form also caches it for writeString.
    if (!getLogicalQueryBytes().isEmpty()) {
      GeneratedMessageV3.writeString(output, 1, logicalQuery_);
    }
    if (!getMetadataBytes().isEmpty()) {
      GeneratedMessageV3.writeString(output, 2, metadata_);
    }
    if (!getSourceConnectionAttributesBytes().isEmpty()) {
      GeneratedMessageV3.writeString(output, 3, sourceConnectionAttributes_);
    }
    if (!getMvConnectionAttributesBytes().isEmpty()) {
      GeneratedMessageV3.writeString(output, 4, mvConnectionAttributes_);
    }
    if (!getRelationXmlBytes().isEmpty()) {
      GeneratedMessageV3.writeString(output, 5, relationXml_);
    }
    if (!getTableNameBytes().isEmpty()) {
      GeneratedMessageV3.writeString(output, 6, tableName_);
    }
    // The timestamp is written whenever it is set, even to the all-zero default, so its presence
    // survives a round trip, unlike the string fields.
    if (queryExecutionTimestamp_ != null) {
      output.writeMessage(7, getQueryExecutionTimestamp());
    }
    if (!getMvIndexingKeyBytes().isEmpty()) {
      GeneratedMessageV3.writeString(output, 8, mvIndexingKey_);
    }
    unknownFields.writeTo(output);
  }

  @Override
  public int getSerializedSize() {
    // -1 means not yet computed; the entry is immutable, so the size is cached after the first
    // call. Every condition below must match writeTo exactly, or a length prefix written for a
    // nested or delimited copy will disagree with the bytes actually written.
    int size = memoizedSize;
    if (size != -1) return size;

    size = 0;
    if (!getLogicalQueryBytes().isEmpty()) {
      size += GeneratedMessageV3.computeStringSize(1, logicalQuery_);
    }
    if (!getMetadataBytes().isEmpty()) {
      size += GeneratedMessageV3.computeStringSize(2, metadata_);
    }
    if (!getSourceConnectionAttributesBytes().isEmpty()) {
      size += GeneratedMessageV3.computeStringSize(3, sourceConnectionAttributes_);
    }
    if (!getMvConnectionAttributesBytes().isEmpty()) {
      size += GeneratedMessageV3.computeStringSize(4, mvConnectionAttributes_);
    }
    if (!getRelationXmlBytes().isEmpty()) {
      size += GeneratedMessageV3.computeStringSize(5, relationXml_);
    }
    if (!getTableNameBytes().isEmpty()) {
      size += GeneratedMessageV3.computeStringSize(6, tableName_);
    }
    if (queryExecutionTimestamp_ != null) {
      size += CodedOutputStream
        .computeMessageSize(7, getQueryExecutionTimestamp());
    }
    if (!getMvIndexingKeyBytes().isEmpty()) {
      size += GeneratedMessageV3.computeStringSize(8, mvIndexingKey_);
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
    // Anything that is not this class, including a dynamic message built from the same descriptor,
    // falls back to the base class comparison.
    if (!(obj instanceof MaterializedViewCatalogEntry)) {
      return super.equals(obj);
    }
    MaterializedViewCatalogEntry other = (MaterializedViewCatalogEntry) obj;

    if (!getLogicalQuery()
        .equals(other.getLogicalQuery())) return false;
    if (!getMetadata()
        .equals(other.getMetadata())) return false;
    if (!getSourceConnectionAttributes()
        .equals(other.getSourceConnectionAttributes())) return false;
    if (!getMvConnectionAttributes()
        .equals(other.getMvConnectionAttributes())) return false;
    if (!getRelationXml()
        .equals(other.getRelationXml())) return false;
    if (!getTableName()
        .equals(other.getTableName())) return false;
    // Presence is compared before the value. An entry whose timestamp is set to the default
    // instance is not equal to one with no timestamp, even though both getters return the same
    // Timestamp.
    if (hasQueryExecutionTimestamp() != other.hasQueryExecutionTimestamp()) return false;
    if (hasQueryExecutionTimestamp()) {
      if (!getQueryExecutionTimestamp()
          .equals(other.getQueryExecutionTimestamp())) return false;
    }
    if (!getMvIndexingKey()
        .equals(other.getMvIndexingKey())) return false;
    // Unknown fields take part, so entries with identical known fields but different unrecognized
    // data are not equal.
    if (!unknownFields.equals(other.unknownFields)) return false;
    return true;
  }

  @Override
  public int hashCode() {
    // 0 marks a hash not yet computed. A hash that really is 0 is recomputed on every call but
    // stays correct.
    if (memoizedHashCode != 0) {
      return memoizedHashCode;
    }
    int hash = 41;
    // Each field number is mixed in before its value, so the same text in two different fields
    // yields different hashes. The timestamp is mixed in only when present, matching equals.
    hash = (19 * hash) + getDescriptor().hashCode();
    hash = (37 * hash) + LOGICAL_QUERY_FIELD_NUMBER;
    hash = (53 * hash) + getLogicalQuery().hashCode();
    hash = (37 * hash) + METADATA_FIELD_NUMBER;
    hash = (53 * hash) + getMetadata().hashCode();
    hash = (37 * hash) + SOURCE_CONNECTION_ATTRIBUTES_FIELD_NUMBER;
    hash = (53 * hash) + getSourceConnectionAttributes().hashCode();
    hash = (37 * hash) + MV_CONNECTION_ATTRIBUTES_FIELD_NUMBER;
    hash = (53 * hash) + getMvConnectionAttributes().hashCode();
    hash = (37 * hash) + RELATION_XML_FIELD_NUMBER;
    hash = (53 * hash) + getRelationXml().hashCode();
    hash = (37 * hash) + TABLE_NAME_FIELD_NUMBER;
    hash = (53 * hash) + getTableName().hashCode();
    if (hasQueryExecutionTimestamp()) {
      hash = (37 * hash) + QUERY_EXECUTION_TIMESTAMP_FIELD_NUMBER;
      hash = (53 * hash) + getQueryExecutionTimestamp().hashCode();
    }
    hash = (37 * hash) + MV_INDEXING_KEY_FIELD_NUMBER;
    hash = (53 * hash) + getMvIndexingKey().hashCode();
    hash = (29 * hash) + unknownFields.hashCode();
    memoizedHashCode = hash;
    return hash;
  }

  public static MaterializedViewCatalogEntry parseFrom(
      ByteBuffer data)
      throws InvalidProtocolBufferException {
    return PARSER.parseFrom(data);
  }
  public static MaterializedViewCatalogEntry parseFrom(
      ByteBuffer data,
      ExtensionRegistryLite extensionRegistry)
      throws InvalidProtocolBufferException {
    return PARSER.parseFrom(data, extensionRegistry);
  }
  public static MaterializedViewCatalogEntry parseFrom(
      ByteString data)
      throws InvalidProtocolBufferException {
    return PARSER.parseFrom(data);
  }
  public static MaterializedViewCatalogEntry parseFrom(
      ByteString data,
      ExtensionRegistryLite extensionRegistry)
      throws InvalidProtocolBufferException {
    return PARSER.parseFrom(data, extensionRegistry);
  }
  public static MaterializedViewCatalogEntry parseFrom(byte[] data)
      throws InvalidProtocolBufferException {
    return PARSER.parseFrom(data);
  }
  public static MaterializedViewCatalogEntry parseFrom(
      byte[] data,
      ExtensionRegistryLite extensionRegistry)
      throws InvalidProtocolBufferException {
    return PARSER.parseFrom(data, extensionRegistry);
  }
  public static MaterializedViewCatalogEntry parseFrom(InputStream input)
      throws IOException {
    // parseWithIOException lets a stream IOException surface as such instead of wrapping it.
    return GeneratedMessageV3.parseWithIOException(PARSER, input);
  }
  public static MaterializedViewCatalogEntry parseFrom(
      InputStream input,
      ExtensionRegistryLite extensionRegistry)
      throws IOException {
    return GeneratedMessageV3.parseWithIOException(PARSER, input, extensionRegistry);
  }
  /**
   * A varint length prefix is read first, and null is returned when the stream is already at its
   * end.
   */
  public static MaterializedViewCatalogEntry parseDelimitedFrom(InputStream input)
      throws IOException {
    return GeneratedMessageV3.parseDelimitedWithIOException(PARSER, input);
  }
  public static MaterializedViewCatalogEntry parseDelimitedFrom(
      InputStream input,
      ExtensionRegistryLite extensionRegistry)
      throws IOException {
    return GeneratedMessageV3.parseDelimitedWithIOException(PARSER, input, extensionRegistry);
  }
  public static MaterializedViewCatalogEntry parseFrom(
      CodedInputStream input)
      throws IOException {
    return GeneratedMessageV3.parseWithIOException(PARSER, input);
  }
  public static MaterializedViewCatalogEntry parseFrom(
      CodedInputStream input,
      ExtensionRegistryLite extensionRegistry)
      throws IOException {
    return GeneratedMessageV3.parseWithIOException(PARSER, input, extensionRegistry);
  }

  @Override
  public Builder newBuilderForType() { return newBuilder(); }
  public static Builder newBuilder() {
    // Starts from the shared default instance. toBuilder skips the merge in that case and returns
    // an empty builder.
    return DEFAULT_INSTANCE.toBuilder();
  }
  public static Builder newBuilder(MaterializedViewCatalogEntry prototype) {
    // Merge rules apply, so empty strings in the prototype leave the builder's "" defaults.
    // Starting from an empty builder, that gives the same result as a copy.
    return DEFAULT_INSTANCE.toBuilder().mergeFrom(prototype);
  }
  @Override
  public Builder toBuilder() {
    // Only the default instance gets a bare builder; any other entry is merged into a new one.
    return this == DEFAULT_INSTANCE
        ? new Builder() : new Builder().mergeFrom(this);
  }

  @Override
  protected Builder newBuilderForType(
      BuilderParent parent) {
    // A builder with a parent reports its changes upward through onChanged, so an enclosing
    // builder can refresh its cached message.
    Builder builder = new Builder(parent);
    return builder;
  }
  /**
   * <pre>
   * Entry for a single MV in the MV Catalog
   * </pre>
   *
   * Protobuf type {@code tableau.dataacceleration.v1.MaterializedViewCatalogEntry}
   */
  public static final class Builder extends
      GeneratedMessageV3.Builder<Builder> implements
      // @@protoc_insertion_point(builder_implements:tableau.dataacceleration.v1.MaterializedViewCatalogEntry)
      MaterializedViewCatalogEntryOrBuilder {
    public static final Descriptors.Descriptor
        getDescriptor() {
      return DataAccelerationServiceOuterClass.internal_static_tableau_dataacceleration_v1_MaterializedViewCatalogEntry_descriptor;
    }

    @Override
    protected FieldAccessorTable
        internalGetFieldAccessorTable() {
      return DataAccelerationServiceOuterClass.internal_static_tableau_dataacceleration_v1_MaterializedViewCatalogEntry_fieldAccessorTable
          .ensureFieldAccessorsInitialized(
              MaterializedViewCatalogEntry.class, Builder.class);
    }

    // Construct using com.vallalor.dataacceleration.v1.MaterializedViewCatalogEntry.newBuilder()
    private Builder() {
      maybeForceBuilderInitialization();
    }

    private Builder(
        BuilderParent parent) {
      super(parent);
      maybeForceBuilderInitialization();
    }
    private void maybeForceBuilderInitialization() {
      if (MaterializedViewCatalogEntry.alwaysUseFieldBuilders) {
      }
    }
    @Override
    public Builder clear() {
      super.clear();
      logicalQuery_ = "";

      metadata_ = "";

      sourceConnectionAttributes_ = "";

      mvConnectionAttributes_ = "";

      relationXml_ = "";

      tableName_ = "";

      // Both branches leave the timestamp unset. The second also drops the field builder,
      // detaching any child builder handed out before.
      if (queryExecutionTimestampBuilder_ == null) {
        queryExecutionTimestamp_ = null;
      } else {
        queryExecutionTimestamp_ = null;
        queryExecutionTimestampBuilder_ = null;
      }
      mvIndexingKey_ = "";

      return this;
    }

    @Override
    public Descriptors.Descriptor
        getDescriptorForType() {
      return DataAccelerationServiceOuterClass.internal_static_tableau_dataacceleration_v1_MaterializedViewCatalogEntry_descriptor;
    }

    @Override
    public MaterializedViewCatalogEntry getDefaultInstanceForType() {
      return MaterializedViewCatalogEntry.getDefaultInstance();
    }

    @Override
    public MaterializedViewCatalogEntry build() {
      MaterializedViewCatalogEntry result = buildPartial();
      // This never throws, since isInitialized is always true for this entry.
      if (!result.isInitialized()) {
        throw newUninitializedMessageException(result);
      }
      return result;
    }

    @Override
    public MaterializedViewCatalogEntry buildPartial() {
      // String fields are handed over by reference in whichever form they hold. The result is
      // immutable, so later setter calls on this builder do not affect it.
      MaterializedViewCatalogEntry result = new MaterializedViewCatalogEntry(this);
      result.logicalQuery_ = logicalQuery_;
      result.metadata_ = metadata_;
      result.sourceConnectionAttributes_ = sourceConnectionAttributes_;
      result.mvConnectionAttributes_ = mvConnectionAttributes_;
      result.relationXml_ = relationXml_;
      result.tableName_ = tableName_;
      // Without a field builder the plain value is used, and null means unset. Otherwise the field
      // builder's current state is built.
      if (queryExecutionTimestampBuilder_ == null) {
        result.queryExecutionTimestamp_ = queryExecutionTimestamp_;
      } else {
        result.queryExecutionTimestamp_ = queryExecutionTimestampBuilder_.build();
      }
      result.mvIndexingKey_ = mvIndexingKey_;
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
      // Messages of another class are merged reflectively by the base class through their field
      // descriptors.
      if (other instanceof MaterializedViewCatalogEntry) {
        return mergeFrom((MaterializedViewCatalogEntry)other);
      } else {
        super.mergeFrom(other);
        return this;
      }
    }

    public Builder mergeFrom(MaterializedViewCatalogEntry other) {
      // Merging the shared default instance changes nothing and is skipped by identity.
      if (other == MaterializedViewCatalogEntry.getDefaultInstance()) return this;
      // Only non-empty strings overwrite, so a merge can never reset a string field to ""; the
      // clear methods do that. The stored form, String or ByteString, is copied as it stands.
      if (!other.getLogicalQuery().isEmpty()) {
        logicalQuery_ = other.logicalQuery_;
        onChanged();
      }
      if (!other.getMetadata().isEmpty()) {
        metadata_ = other.metadata_;
        onChanged();
      }
      if (!other.getSourceConnectionAttributes().isEmpty()) {
        sourceConnectionAttributes_ = other.sourceConnectionAttributes_;
        onChanged();
      }
      if (!other.getMvConnectionAttributes().isEmpty()) {
        mvConnectionAttributes_ = other.mvConnectionAttributes_;
        onChanged();
      }
      if (!other.getRelationXml().isEmpty()) {
        relationXml_ = other.relationXml_;
        onChanged();
      }
      if (!other.getTableName().isEmpty()) {
        tableName_ = other.tableName_;
        onChanged();
      }
      if (other.hasQueryExecutionTimestamp()) {
        // The timestamp is merged field by field instead of being replaced; see
        // mergeQueryExecutionTimestamp.
        mergeQueryExecutionTimestamp(other.getQueryExecutionTimestamp());
      }
      if (!other.getMvIndexingKey().isEmpty()) {
        mvIndexingKey_ = other.mvIndexingKey_;
        onChanged();
      }
      this.mergeUnknownFields(other.unknownFields);
      // onChanged fires on every call, even when nothing was copied.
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
      MaterializedViewCatalogEntry parsedMessage = null;
      try {
        parsedMessage = PARSER.parsePartialFrom(input, extensionRegistry);
      } catch (InvalidProtocolBufferException e) {
        // This is the entry as parsed up to the failure. The finally block below merges it into
        // this builder before the exception leaves, so the builder keeps every field read before
        // the error.
        parsedMessage = (MaterializedViewCatalogEntry) e.getUnfinishedMessage();
        // Rethrows the underlying IOException when the failure came from the stream; otherwise the
        // parse exception itself is thrown.
        throw e.unwrapIOException();
      } finally {
        if (parsedMessage != null) {
          mergeFrom(parsedMessage);
        }
      }
      return this;
    }

    private Object logicalQuery_ = "";
    /**
     * <pre>
     * query plan for SqlRel, with identifiers stripped
     * </pre>
     *
     * <code>string logical_query = 1;</code>
     * @return The logicalQuery.
     */
    public String getLogicalQuery() {
      Object ref = logicalQuery_;
      if (!(ref instanceof String)) {
        ByteString bs = (ByteString) ref;
        String s = bs.toStringUtf8();
        logicalQuery_ = s;
        return s;
      } else {
        return (String) ref;
      }
    }
    /**
     * <pre>
     * query plan for SqlRel, with identifiers stripped
     * </pre>
     *
     * <code>string logical_query = 1;</code>
     * @return The bytes for logicalQuery.
     */
    public ByteString
        getLogicalQueryBytes() {
      Object ref = logicalQuery_;
      if (ref instanceof String) {
        ByteString b = ByteString.copyFromUtf8(
            (String) ref);
        logicalQuery_ = b;
        return b;
      } else {
        return (ByteString) ref;
      }
    }
    /**
     * <pre>
     * query plan for SqlRel, with identifiers stripped
     * </pre>
     *
     * <code>string logical_query = 1;</code>
     * @param value The logicalQuery to set.
     * @return This builder for chaining.
     */
    public Builder setLogicalQuery(
        String value) {
      // Null is rejected; clearLogicalQuery resets the field. An empty string is accepted but is
      // not serialized.
      if (value == null) {
    throw new NullPointerException();
  }
  
      logicalQuery_ = value;
      onChanged();
      return this;
    }
    /**
     * <pre>
     * query plan for SqlRel, with identifiers stripped
     * </pre>
     *
     * <code>string logical_query = 1;</code>
     * @return This builder for chaining.
     */
    public Builder clearLogicalQuery() {
      
      // This resets to the default instance's value, which is "".
      logicalQuery_ = getDefaultInstance().getLogicalQuery();
      onChanged();
      return this;
    }
    /**
     * <pre>
     * query plan for SqlRel, with identifiers stripped
     * </pre>
     *
     * <code>string logical_query = 1;</code>
     * @param value The bytes for logicalQuery to set.
     * @return This builder for chaining.
     */
    public Builder setLogicalQueryBytes(
        ByteString value) {
      if (value == null) {
    throw new NullPointerException();
  }
  // Bytes that are not valid UTF-8 are rejected with IllegalArgumentException. This keeps build
  // from producing an entry whose serialized form readStringRequireUtf8 would refuse when read
  // back.
  checkByteStringIsUtf8(value);
      
      logicalQuery_ = value;
      onChanged();
      return this;
    }

    private Object metadata_ = "";
    /**
     * <pre>
     * more metadata
     * </pre>
     *
     * <code>string metadata = 2;</code>
     * @return The metadata.
     */
    public String getMetadata() {
      Object ref = metadata_;
      if (!(ref instanceof String)) {
        ByteString bs = (ByteString) ref;
        String s = bs.toStringUtf8();
        metadata_ = s;
        return s;
      } else {
        return (String) ref;
      }
    }
    /**
     * <pre>
     * more metadata
     * </pre>
     *
     * <code>string metadata = 2;</code>
     * @return The bytes for metadata.
     */
    public ByteString
        getMetadataBytes() {
      Object ref = metadata_;
      if (ref instanceof String) {
        ByteString b = ByteString.copyFromUtf8(
            (String) ref);
        metadata_ = b;
        return b;
      } else {
        return (ByteString) ref;
      }
    }
    /**
     * <pre>
     * more metadata
     * </pre>
     *
     * <code>string metadata = 2;</code>
     * @param value The metadata to set.
     * @return This builder for chaining.
     */
    public Builder setMetadata(
        String value) {
      if (value == null) {
    throw new NullPointerException();
  }
  
      metadata_ = value;
      onChanged();
      return this;
    }
    /**
     * <pre>
     * more metadata
     * </pre>
     *
     * <code>string metadata = 2;</code>
     * @return This builder for chaining.
     */
    public Builder clearMetadata() {
      
      metadata_ = getDefaultInstance().getMetadata();
      onChanged();
      return this;
    }
    /**
     * <pre>
     * more metadata
     * </pre>
     *
     * <code>string metadata = 2;</code>
     * @param value The bytes for metadata to set.
     * @return This builder for chaining.
     */
    public Builder setMetadataBytes(
        ByteString value) {
      if (value == null) {
    throw new NullPointerException();
  }
  checkByteStringIsUtf8(value);
      
      metadata_ = value;
      onChanged();
      return this;
    }

    private Object sourceConnectionAttributes_ = "";
    /**
     * <pre>
     * source connection attributes
     * </pre>
     *
     * <code>string source_connection_attributes = 3;</code>
     * @return The sourceConnectionAttributes.
     */
    public String getSourceConnectionAttributes() {
      Object ref = sourceConnectionAttributes_;
      if (!(ref instanceof String)) {
        ByteString bs = (ByteString) ref;
        String s = bs.toStringUtf8();
        sourceConnectionAttributes_ = s;
        return s;
      } else {
        return (String) ref;
      }
    }
    /**
     * <pre>
     * source connection attributes
     * </pre>
     *
     * <code>string source_connection_attributes = 3;</code>
     * @return The bytes for sourceConnectionAttributes.
     */
    public ByteString
        getSourceConnectionAttributesBytes() {
      Object ref = sourceConnectionAttributes_;
      if (ref instanceof String) {
        ByteString b = ByteString.copyFromUtf8(
            (String) ref);
        sourceConnectionAttributes_ = b;
        return b;
      } else {
        return (ByteString) ref;
      }
    }
    /**
     * <pre>
     * source connection attributes
     * </pre>
     *
     * <code>string source_connection_attributes = 3;</code>
     * @param value The sourceConnectionAttributes to set.
     * @return This builder for chaining.
     */
    public Builder setSourceConnectionAttributes(
        String value) {
      if (value == null) {
    throw new NullPointerException();
  }
  
      sourceConnectionAttributes_ = value;
      onChanged();
      return this;
    }
    /**
     * <pre>
     * source connection attributes
     * </pre>
     *
     * <code>string source_connection_attributes = 3;</code>
     * @return This builder for chaining.
     */
    public Builder clearSourceConnectionAttributes() {
      
      sourceConnectionAttributes_ = getDefaultInstance().getSourceConnectionAttributes();
      onChanged();
      return this;
    }
    /**
     * <pre>
     * source connection attributes
     * </pre>
     *
     * <code>string source_connection_attributes = 3;</code>
     * @param value The bytes for sourceConnectionAttributes to set.
     * @return This builder for chaining.
     */
    public Builder setSourceConnectionAttributesBytes(
        ByteString value) {
      if (value == null) {
    throw new NullPointerException();
  }
  checkByteStringIsUtf8(value);
      
      sourceConnectionAttributes_ = value;
      onChanged();
      return this;
    }

    private Object mvConnectionAttributes_ = "";
    /**
     * <pre>
     * MV connection attributes
     * </pre>
     *
     * <code>string mv_connection_attributes = 4;</code>
     * @return The mvConnectionAttributes.
     */
    public String getMvConnectionAttributes() {
      Object ref = mvConnectionAttributes_;
      if (!(ref instanceof String)) {
        ByteString bs = (ByteString) ref;
        String s = bs.toStringUtf8();
        mvConnectionAttributes_ = s;
        return s;
      } else {
        return (String) ref;
      }
    }
    /**
     * <pre>
     * MV connection attributes
     * </pre>
     *
     * <code>string mv_connection_attributes = 4;</code>
     * @return The bytes for mvConnectionAttributes.
     */
    public ByteString
        getMvConnectionAttributesBytes() {
      Object ref = mvConnectionAttributes_;
      if (ref instanceof String) {
        ByteString b = ByteString.copyFromUtf8(
            (String) ref);
        mvConnectionAttributes_ = b;
        return b;
      } else {
        return (ByteString) ref;
      }
    }
    /**
     * <pre>
     * MV connection attributes
     * </pre>
     *
     * <code>string mv_connection_attributes = 4;</code>
     * @param value The mvConnectionAttributes to set.
     * @return This builder for chaining.
     */
    public Builder setMvConnectionAttributes(
        String value) {
      if (value == null) {
    throw new NullPointerException();
  }
  
      mvConnectionAttributes_ = value;
      onChanged();
      return this;
    }
    /**
     * <pre>
     * MV connection attributes
     * </pre>
     *
     * <code>string mv_connection_attributes = 4;</code>
     * @return This builder for chaining.
     */
    public Builder clearMvConnectionAttributes() {
      
      mvConnectionAttributes_ = getDefaultInstance().getMvConnectionAttributes();
      onChanged();
      return this;
    }
    /**
     * <pre>
     * MV connection attributes
     * </pre>
     *
     * <code>string mv_connection_attributes = 4;</code>
     * @param value The bytes for mvConnectionAttributes to set.
     * @return This builder for chaining.
     */
    public Builder setMvConnectionAttributesBytes(
        ByteString value) {
      if (value == null) {
    throw new NullPointerException();
  }
  checkByteStringIsUtf8(value);
      
      mvConnectionAttributes_ = value;
      onChanged();
      return this;
    }

    private Object relationXml_ = "";
    /**
     * <pre>
     * The source server target of the materialized view.
     * The source join relation of the materialized view.
     * atomic relation XML emitted by DumpRelationToXmlVisitor
     * </pre>
     *
     * <code>string relation_xml = 5;</code>
     * @return The relationXml.
     */
    public String getRelationXml() {
      Object ref = relationXml_;
      if (!(ref instanceof String)) {
        ByteString bs = (ByteString) ref;
        String s = bs.toStringUtf8();
        relationXml_ = s;
        return s;
      } else {
        return (String) ref;
      }
    }
    /**
     * <pre>
     * The source server target of the materialized view.
     * The source join relation of the materialized view.
     * atomic relation XML emitted by DumpRelationToXmlVisitor
     * </pre>
     *
     * <code>string relation_xml = 5;</code>
     * @return The bytes for relationXml.
     */
    public ByteString
        getRelationXmlBytes() {
      Object ref = relationXml_;
      if (ref instanceof String) {
        ByteString b = ByteString.copyFromUtf8(
            (String) ref);
        relationXml_ = b;
        return b;
      } else {
        return (ByteString) ref;
      }
    }
    /**
     * <pre>
     * The source server target of the materialized view.
     * The source join relation of the materialized view.
     * atomic relation XML emitted by DumpRelationToXmlVisitor
     * </pre>
     *
     * <code>string relation_xml = 5;</code>
     * @param value The relationXml to set.
     * @return This builder for chaining.
     */
    public Builder setRelationXml(
        String value) {
      if (value == null) {
    throw new NullPointerException();
  }
  
      relationXml_ = value;
      onChanged();
      return this;
    }
    /**
     * <pre>
     * The source server target of the materialized view.
     * The source join relation of the materialized view.
     * atomic relation XML emitted by DumpRelationToXmlVisitor
     * </pre>
     *
     * <code>string relation_xml = 5;</code>
     * @return This builder for chaining.
     */
    public Builder clearRelationXml() {
      
      relationXml_ = getDefaultInstance().getRelationXml();
      onChanged();
      return this;
    }
    /**
     * <pre>
     * The source server target of the materialized view.
     * The source join relation of the materialized view.
     * atomic relation XML emitted by DumpRelationToXmlVisitor
     * </pre>
     *
     * <code>string relation_xml = 5;</code>
     * @param value The bytes for relationXml to set.
     * @return This builder for chaining.
     */
    public Builder setRelationXmlBytes(
        ByteString value) {
      if (value == null) {
    throw new NullPointerException();
  }
  checkByteStringIsUtf8(value);
      
      relationXml_ = value;
      onChanged();
      return this;
    }

    private Object tableName_ = "";
    /**
     * <pre>
     * The name of the materialized view in the hyper file.
     * </pre>
     *
     * <code>string table_name = 6;</code>
     * @return The tableName.
     */
    public String getTableName() {
      Object ref = tableName_;
      if (!(ref instanceof String)) {
        ByteString bs = (ByteString) ref;
        String s = bs.toStringUtf8();
        tableName_ = s;
        return s;
      } else {
        return (String) ref;
      }
    }
    /**
     * <pre>
     * The name of the materialized view in the hyper file.
     * </pre>
     *
     * <code>string table_name = 6;</code>
     * @return The bytes for tableName.
     */
    public ByteString
        getTableNameBytes() {
      Object ref = tableName_;
      if (ref instanceof String) {
        ByteString b = ByteString.copyFromUtf8(
            (String) ref);
        tableName_ = b;
        return b;
      } else {
        return (ByteString) ref;
      }
    }
    /**
     * <pre>
     * The name of the materialized view in the hyper file.
     * </pre>
     *
     * <code>string table_name = 6;</code>
     * @param value The tableName to set.
     * @return This builder for chaining.
     */
    public Builder setTableName(
        String value) {
      if (value == null) {
    throw new NullPointerException();
  }
  
      tableName_ = value;
      onChanged();
      return this;
    }
    /**
     * <pre>
     * The name of the materialized view in the hyper file.
     * </pre>
     *
     * <code>string table_name = 6;</code>
     * @return This builder for chaining.
     */
    public Builder clearTableName() {
      
      tableName_ = getDefaultInstance().getTableName();
      onChanged();
      return this;
    }
    /**
     * <pre>
     * The name of the materialized view in the hyper file.
     * </pre>
     *
     * <code>string table_name = 6;</code>
     * @param value The bytes for tableName to set.
     * @return This builder for chaining.
     */
    public Builder setTableNameBytes(
        ByteString value) {
      if (value == null) {
    throw new NullPointerException();
  }
  checkByteStringIsUtf8(value);
      
      tableName_ = value;
      onChanged();
      return this;
    }

    /**
     * The timestamp lives in exactly one of two places: this plain value, or the field builder
     * once one has been created. Creating the field builder moves the value over and nulls this
     * field, so every accessor checks the builder first.
     */
    private Timestamp queryExecutionTimestamp_;
    private SingleFieldBuilderV3<
        Timestamp, Timestamp.Builder, TimestampOrBuilder> queryExecutionTimestampBuilder_;
    /**
     * <pre>
     * Time stamp when query was executed
     * </pre>
     *
     * <code>.google.protobuf.Timestamp query_execution_timestamp = 7;</code>
     * @return Whether the queryExecutionTimestamp field is set.
     */
    public boolean hasQueryExecutionTimestamp() {
      // This is true as soon as a field builder exists, even if nothing was set on it. Calling
      // getQueryExecutionTimestampBuilder alone therefore makes the timestamp present, so it is
      // written out and counted in equals.
      return queryExecutionTimestampBuilder_ != null || queryExecutionTimestamp_ != null;
    }
    /**
     * <pre>
     * Time stamp when query was executed
     * </pre>
     *
     * <code>.google.protobuf.Timestamp query_execution_timestamp = 7;</code>
     * @return The queryExecutionTimestamp.
     */
    public Timestamp getQueryExecutionTimestamp() {
      if (queryExecutionTimestampBuilder_ == null) {
        return queryExecutionTimestamp_ == null ? Timestamp.getDefaultInstance() : queryExecutionTimestamp_;
      } else {
        return queryExecutionTimestampBuilder_.getMessage();
      }
    }
    /**
     * <pre>
     * Time stamp when query was executed
     * </pre>
     *
     * <code>.google.protobuf.Timestamp query_execution_timestamp = 7;</code>
     */
    public Builder setQueryExecutionTimestamp(Timestamp value) {
      if (queryExecutionTimestampBuilder_ == null) {
        // Null is refused; clearQueryExecutionTimestamp is the way to unset the field.
        if (value == null) {
          throw new NullPointerException();
        }
        queryExecutionTimestamp_ = value;
        onChanged();
      } else {
        queryExecutionTimestampBuilder_.setMessage(value);
      }

      return this;
    }
    /**
     * <pre>
     * Time stamp when query was executed
     * </pre>
     *
     * <code>.google.protobuf.Timestamp query_execution_timestamp = 7;</code>
     */
    public Builder setQueryExecutionTimestamp(
        Timestamp.Builder builderForValue) {
      if (queryExecutionTimestampBuilder_ == null) {
        // The given builder is built at call time. Later changes to it do not reach this entry,
        // and a null builder throws NullPointerException from the build call.
        queryExecutionTimestamp_ = builderForValue.build();
        onChanged();
      } else {
        queryExecutionTimestampBuilder_.setMessage(builderForValue.build());
      }

      return this;
    }
    /**
     * <pre>
     * Time stamp when query was executed
     * </pre>
     *
     * <code>.google.protobuf.Timestamp query_execution_timestamp = 7;</code>
     */
    public Builder mergeQueryExecutionTimestamp(Timestamp value) {
      if (queryExecutionTimestampBuilder_ == null) {
        // With no timestamp yet, the given value is adopted unchanged. Otherwise its non-zero
        // seconds and nanos overwrite the existing ones: {seconds 5, nanos 7} merged with {seconds
        // 9} gives {seconds 9, nanos 7}.
        if (queryExecutionTimestamp_ != null) {
          queryExecutionTimestamp_ =
            Timestamp.newBuilder(queryExecutionTimestamp_).mergeFrom(value).buildPartial();
        } else {
          queryExecutionTimestamp_ = value;
        }
        onChanged();
      } else {
        queryExecutionTimestampBuilder_.mergeFrom(value);
      }

      return this;
    }
    /**
     * <pre>
     * Time stamp when query was executed
     * </pre>
     *
     * <code>.google.protobuf.Timestamp query_execution_timestamp = 7;</code>
     */
    public Builder clearQueryExecutionTimestamp() {
      // Dropping the field builder detaches any Timestamp.Builder handed out earlier. Edits made
      // through it no longer reach this entry.
      if (queryExecutionTimestampBuilder_ == null) {
        queryExecutionTimestamp_ = null;
        onChanged();
      } else {
        queryExecutionTimestamp_ = null;
        queryExecutionTimestampBuilder_ = null;
      }

      return this;
    }
    /**
     * <pre>
     * Time stamp when query was executed
     * </pre>
     *
     * <code>.google.protobuf.Timestamp query_execution_timestamp = 7;</code>
     */
    public Timestamp.Builder getQueryExecutionTimestampBuilder() {
      
      // The builder is marked changed up front, because edits through the returned builder alter
      // this field.
      onChanged();
      return getQueryExecutionTimestampFieldBuilder().getBuilder();
    }
    /**
     * <pre>
     * Time stamp when query was executed
     * </pre>
     *
     * <code>.google.protobuf.Timestamp query_execution_timestamp = 7;</code>
     */
    public TimestampOrBuilder getQueryExecutionTimestampOrBuilder() {
      if (queryExecutionTimestampBuilder_ != null) {
        return queryExecutionTimestampBuilder_.getMessageOrBuilder();
      } else {
        return queryExecutionTimestamp_ == null ?
            Timestamp.getDefaultInstance() : queryExecutionTimestamp_;
      }
    }
    /**
     * <pre>
     * Time stamp when query was executed
     * </pre>
     *
     * <code>.google.protobuf.Timestamp query_execution_timestamp = 7;</code>
     */
    private SingleFieldBuilderV3<
        Timestamp, Timestamp.Builder, TimestampOrBuilder>
        getQueryExecutionTimestampFieldBuilder() {
      if (queryExecutionTimestampBuilder_ == null) {
        // The child builder is seeded with the current value, or the default instance when unset.
        // isClean tells it whether changes must be reported up to this builder.
        queryExecutionTimestampBuilder_ = new SingleFieldBuilderV3<
            Timestamp, Timestamp.Builder, TimestampOrBuilder>(
                getQueryExecutionTimestamp(),
                getParentForChildren(),
                isClean());
        // The plain field is nulled so the field builder is the only holder of the value from here
        // on.
        queryExecutionTimestamp_ = null;
      }
      return queryExecutionTimestampBuilder_;
    }

    private Object mvIndexingKey_ = "";
    /**
     * <pre>
     * a serialized string that represents a set of concepts used to compute the reliance of a query on an MV.
     * </pre>
     *
     * <code>string mv_indexing_key = 8;</code>
     * @return The mvIndexingKey.
     */
    public String getMvIndexingKey() {
      Object ref = mvIndexingKey_;
      if (!(ref instanceof String)) {
        ByteString bs = (ByteString) ref;
        String s = bs.toStringUtf8();
        mvIndexingKey_ = s;
        return s;
      } else {
        return (String) ref;
      }
    }
    /**
     * <pre>
     * a serialized string that represents a set of concepts used to compute the reliance of a query on an MV.
     * </pre>
     *
     * <code>string mv_indexing_key = 8;</code>
     * @return The bytes for mvIndexingKey.
     */
    public ByteString
        getMvIndexingKeyBytes() {
      Object ref = mvIndexingKey_;
      if (ref instanceof String) {
        ByteString b = ByteString.copyFromUtf8(
            (String) ref);
        mvIndexingKey_ = b;
        return b;
      } else {
        return (ByteString) ref;
      }
    }
    /**
     * <pre>
     * a serialized string that represents a set of concepts used to compute the reliance of a query on an MV.
     * </pre>
     *
     * <code>string mv_indexing_key = 8;</code>
     * @param value The mvIndexingKey to set.
     * @return This builder for chaining.
     */
    public Builder setMvIndexingKey(
        String value) {
      if (value == null) {
    throw new NullPointerException();
  }
  
      mvIndexingKey_ = value;
      onChanged();
      return this;
    }
    /**
     * <pre>
     * a serialized string that represents a set of concepts used to compute the reliance of a query on an MV.
     * </pre>
     *
     * <code>string mv_indexing_key = 8;</code>
     * @return This builder for chaining.
     */
    public Builder clearMvIndexingKey() {
      
      mvIndexingKey_ = getDefaultInstance().getMvIndexingKey();
      onChanged();
      return this;
    }
    /**
     * <pre>
     * a serialized string that represents a set of concepts used to compute the reliance of a query on an MV.
     * </pre>
     *
     * <code>string mv_indexing_key = 8;</code>
     * @param value The bytes for mvIndexingKey to set.
     * @return This builder for chaining.
     */
    public Builder setMvIndexingKeyBytes(
        ByteString value) {
      if (value == null) {
    throw new NullPointerException();
  }
  checkByteStringIsUtf8(value);
      
      mvIndexingKey_ = value;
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


    // @@protoc_insertion_point(builder_scope:tableau.dataacceleration.v1.MaterializedViewCatalogEntry)
  }

  // @@protoc_insertion_point(class_scope:tableau.dataacceleration.v1.MaterializedViewCatalogEntry)
  private static final MaterializedViewCatalogEntry DEFAULT_INSTANCE;
  static {
    // The shared default has every string set to "" and no timestamp. getDefaultInstance returns
    // it, and newBuilder starts from it.
    DEFAULT_INSTANCE = new MaterializedViewCatalogEntry();
  }

  public static MaterializedViewCatalogEntry getDefaultInstance() {
    return DEFAULT_INSTANCE;
  }

  private static final Parser<MaterializedViewCatalogEntry>
      PARSER = new AbstractParser<MaterializedViewCatalogEntry>() {
    @Override
    public MaterializedViewCatalogEntry parsePartialFrom(
        CodedInputStream input,
        ExtensionRegistryLite extensionRegistry)
        throws InvalidProtocolBufferException {
      // Parsing goes through the constructor that reads the stream, so any error carries the
      // unfinished entry.
      return new MaterializedViewCatalogEntry(input, extensionRegistry);
    }
  };

  public static Parser<MaterializedViewCatalogEntry> parser() {
    return PARSER;
  }

  @Override
  public Parser<MaterializedViewCatalogEntry> getParserForType() {
    return PARSER;
  }

  @Override
  public MaterializedViewCatalogEntry getDefaultInstanceForType() {
    return DEFAULT_INSTANCE;
  }

}
