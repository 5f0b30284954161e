/*
 * Holds a read-only message made of three 64-bit ids, several UTF-8 strings, a repeated Connection
 * list, a repeated string list and two string-keyed maps, together with a mutable Builder that
 * assembles it. Bytes enter through the private parsing constructor, which PARSER and every static
 * parseFrom overload drive, reading tagged fields until tag 0. writeTo and getSerializedSize emit
 * the same fields in field-number order, skip zero and empty values, and append any unrecognised
 * fields kept from parsing. The Builder uses bit flags to track whether it owns each list, copying
 * a shared list before its first change, and buildPartial passes its lists and maps to the new
 * message as read-only views. String fields hold either a String or a ByteString and convert
 * lazily, caching the converted form back in the same field.
 */
package com.elverel.domain.content.protobuf;

import com.google.protobuf.AbstractMessageLite;
import com.google.protobuf.AbstractParser;
import com.google.protobuf.ByteString;
import com.google.protobuf.CodedInputStream;
import com.google.protobuf.CodedOutputStream;
import com.google.protobuf.ExtensionRegistryLite;
import com.google.protobuf.GeneratedMessageV3;
import com.google.protobuf.Internal;
import com.google.protobuf.InvalidProtocolBufferException;
import com.google.protobuf.MapField;
import com.google.protobuf.Parser;
import com.google.protobuf.RepeatedFieldBuilderV3;
import com.google.protobuf.UnknownFieldSet;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * Once constructed, a message's field values do not change, which is what lets getSerializedSize
 * and hashCode cache their results. All changes go through Builder, and toBuilder, newBuilder and
 * mergeFrom copy state across by reference rather than by deep copy.
 */
public final class GetFlowRunSpecContextResponse extends GeneratedMessageV3 implements GetFlowRunSpecContextResponseOrBuilder {

  private static final long serialVersionUID = 0L;
  /**
   * Set only by buildPartial, which stores 0 in it. The list-ownership bits exist only in the
   * Builder and in the parser's local mutable_bitField0_.
   */
  private int bitField0_;

  @Override
  public final com.google.protobuf.UnknownFieldSet getUnknownFields() {
    return unknownFields;
  }

  private GetFlowRunSpecContextResponse(GeneratedMessageV3.Builder<?> builder) {
    super(builder);
  }

  /**
   * Gives every field its proto3 default, so DEFAULT_INSTANCE and the parsing constructor, which
   * calls this first, start from zeros, empty strings and shared empty lists. The two map fields
   * stay null and are read through the internalGet methods, which substitute an empty map.
   */
  private GetFlowRunSpecContextResponse() {
    flowRunSpecId_ = 0L;
    flowDataId_ = "";
    flowName_ = "";
    connections_ = Collections.emptyList();
    outputStepIds_ = com.google.protobuf.LazyStringArrayList.EMPTY;
    ownerId_ = 0L;
    hyperDecryptionKey_ = "";
    backgroundJobId_ = 0L;
    ownerName_ = "";
    ownerFullyQualifiedName_ = "";
    ownerDisplayName_ = "";
  }

  /**
   * Decodes one message from input field by field. Fields may arrive in any order and any number
   * of times, and the values read are stored directly into this new instance.
   */
  private GetFlowRunSpecContextResponse(
      CodedInputStream input,
      ExtensionRegistryLite extensionRegistry)
      throws InvalidProtocolBufferException {
    this();
    // Bits in mutable_bitField0_ record which repeated or map fields already have a fresh
    // container: 0x08 for connections (field 4), 0x10 for outputStepIds (field 5), 0x800 for field
    // 12 and 0x1000 for field 13. The shared empty defaults set by this() cannot take additions,
    // so the first element of each field allocates a new container.
    int mutable_bitField0_ = 0;
    // Collects the records of every tag that has no case below, so that writeTo can send them out
    // again unchanged.
    UnknownFieldSet.Builder unknownFields = UnknownFieldSet.newBuilder();
    try {
      boolean done = false;
      while (!done) {
        // A tag is (field number << 3) | wire type. For example, field 2 as a length-delimited
        // value gives 2*8+2 = 18, and field 6 as a varint gives 6*8+0 = 48. readTag returns 0 at
        // the end of input, which ends the loop.
        int tag = input.readTag();
        switch (tag) {
          case 0:
            done = true;
            continue;
          default: {
            // Any tag not listed below is stored in unknownFields, including a known field number
            // that arrives with an unexpected wire type (for example 10, which is field 1
            // length-delimited). A false return means an end-group tag and stops parsing.
            if (!parseUnknownFieldProto3(
                input, unknownFields, extensionRegistry, tag)) {
              done = true;
            }
            continue;
          }
          case 8: {

            // When a scalar field appears twice, the later value overwrites the earlier one.
            // readUInt64 fills all 64 bits of a long, so an unsigned value above Long.MAX_VALUE,
            // such as 2^64-1, is held as a negative number, here -1.
            flowRunSpecId_ = input.readUInt64();
            continue;
          }
          case 18: {
            // readStringRequireUtf8 throws InvalidProtocolBufferException for bytes that are not
            // valid UTF-8, so every string field read here holds decoded text.
            String s = input.readStringRequireUtf8();

            flowDataId_ = s;
            continue;
          }
          case 26: {
            String s = input.readStringRequireUtf8();

            flowName_ = s;
            continue;
          }
          case 34: {
            // The first element of field 4 replaces the shared empty list with a new ArrayList,
            // and later elements are appended in wire order.
            if (!((mutable_bitField0_ & 0x00000008) == 0x00000008)) {
              connections_ = new ArrayList<Connection>();
              mutable_bitField0_ |= 0x00000008;
            }
            // Each Connection is read as its own length-delimited message with Connection's parser
            // and the same extension registry.
            connections_.add(
                input.readMessage(Connection.parser(), extensionRegistry));
            continue;
          }
          case 42: {
            String s = input.readStringRequireUtf8();
            // Same first-element allocation as connections, using a LazyStringArrayList and bit
            // 0x10. Empty strings are kept as elements.
            if (!((mutable_bitField0_ & 0x00000010) == 0x00000010)) {
              outputStepIds_ = new com.google.protobuf.LazyStringArrayList();
              mutable_bitField0_ |= 0x00000010;
            }
            outputStepIds_.add(s);
            continue;
          }
          case 48: {

            ownerId_ = input.readUInt64();
            continue;
          }
          case 58: {
            String s = input.readStringRequireUtf8();

            hyperDecryptionKey_ = s;
            continue;
          }
          case 64: {

            backgroundJobId_ = input.readUInt64();
            continue;
          }
          case 74: {
            String s = input.readStringRequireUtf8();

            ownerName_ = s;
            continue;
          }
          case 82: {
            String s = input.readStringRequireUtf8();

            ownerFullyQualifiedName_ = s;
            continue;
          }
          case 90: {
            String s = input.readStringRequireUtf8();

            ownerDisplayName_ = s;
            continue;
          }
          case 98: {
            // Each field-12 record on the wire is one entry message holding a key and a value. A
            // repeated key replaces the earlier value, so entries ("a", x) then ("a", y) leave
            // only "a" mapped to y.
            if (!((mutable_bitField0_ & 0x00000800) == 0x00000800)) {
              flowRunSpecOutputStepParamsMap_ = MapField.newMapField(
                  FlowRunSpecOutputStepParamsMapDefaultEntryHolder.defaultEntry);
              mutable_bitField0_ |= 0x00000800;
            }
            com.google.protobuf.MapEntry<String, RunSpecOutputParam>
            flowRunSpecOutputStepParamsMap__ = input.readMessage(
                FlowRunSpecOutputStepParamsMapDefaultEntryHolder.defaultEntry.getParserForType(), extensionRegistry);
            flowRunSpecOutputStepParamsMap_.getMutableMap().put(
                flowRunSpecOutputStepParamsMap__.getKey(), flowRunSpecOutputStepParamsMap__.getValue());
            continue;
          }
          case 106: {
            // Entries of field 13 are read the same way, with string values. A missing key or
            // value inside an entry takes the prototype's default, the empty string.
            if (!((mutable_bitField0_ & 0x00001000) == 0x00001000)) {
              parameterOverrideValues_ = MapField.newMapField(
                  ParameterOverrideValuesDefaultEntryHolder.defaultEntry);
              mutable_bitField0_ |= 0x00001000;
            }
            com.google.protobuf.MapEntry<String, String>
            parameterOverrideValues__ = input.readMessage(
                ParameterOverrideValuesDefaultEntryHolder.defaultEntry.getParserForType(), extensionRegistry);
            parameterOverrideValues_.getMutableMap().put(
                parameterOverrideValues__.getKey(), parameterOverrideValues__.getValue());
            continue;
          }
        }
      }
    } catch (InvalidProtocolBufferException e) {
      // The partly filled message travels on the exception so that Builder.mergeFrom can still
      // merge whatever was read before the failure.
      throw e.setUnfinishedMessage(this);
    } catch (java.io.IOException e) {
      // Plain I/O failures are wrapped so that callers of the parser see a single exception type,
      // still carrying the unfinished message.
      throw new InvalidProtocolBufferException(
          e).setUnfinishedMessage(this);
    } finally {
      // This block runs on success and on failure, so even the unfinished message attached to an
      // exception exposes its lists only as read-only views.
      if (((mutable_bitField0_ & 0x00000008) == 0x00000008)) {
        connections_ = Collections.unmodifiableList(connections_);
      }
      if (((mutable_bitField0_ & 0x00000010) == 0x00000010)) {
        outputStepIds_ = outputStepIds_.getUnmodifiableView();
      }
      this.unknownFields = unknownFields.build();
      makeExtensionsImmutable();
    }
  }
  public static final com.google.protobuf.Descriptors.Descriptor
      getDescriptor() {
    return FlowServiceOuterClass.internal_static_com_elverel_domain_content_protobuf_GetFlowRunSpecContextResponse_descriptor;
  }

  /**
   * Gives reflection-based access to the two map fields by number. Only 12 and 13 are maps here,
   * and any other number throws RuntimeException.
   */
  @SuppressWarnings({"rawtypes"})
  @Override
  protected MapField internalGetMapField(
      int number) {
    switch (number) {
      case 12:
        return internalGetFlowRunSpecOutputStepParamsMap();
      case 13:
        return internalGetParameterOverrideValues();
      default:
        throw new RuntimeException(
            "Invalid map field number: " + number);
    }
  }
  /**
   * Binds the descriptor's field accessors to this class and its Builder the first time reflection
   * needs them.
   */
  @Override
  protected FieldAccessorTable
      internalGetFieldAccessorTable() {
    return FlowServiceOuterClass.internal_static_com_elverel_domain_content_protobuf_GetFlowRunSpecContextResponse_fieldAccessorTable
        .ensureFieldAccessorsInitialized(
            GetFlowRunSpecContextResponse.class, GetFlowRunSpecContextResponse.Builder.class);
  }

  public static final int FLOW_RUN_SPEC_ID_FIELD_NUMBER = 1;
  /**
   * Unsigned 64-bit field 1, held in a signed long. The value 0 counts as unset and is not
   * written.
   */
  private long flowRunSpecId_;

  public long getFlowRunSpecId() {
    return flowRunSpecId_;
  }

  public static final int FLOW_DATA_ID_FIELD_NUMBER = 2;
  /**
   * Holds either a String or a ByteString. Parsing stores a String, getFlowDataIdBytes swaps in
   * the UTF-8 bytes, and getFlowDataId swaps back. Because the field is volatile, a swapped
   * reference becomes visible to other threads reading the same message.
   */
  private volatile Object flowDataId_;

  /**
   * Decodes a cached ByteString once and stores the String back, so later calls return that object
   * without decoding again.
   */
  public String getFlowDataId() {
    Object ref = flowDataId_;
    if (ref instanceof String) {
      return (String) ref;
    } else {
      ByteString bs =
          (ByteString) ref;
      String s = bs.toStringUtf8();
      flowDataId_ = s;
      return s;
    }
  }

  /**
   * Encodes the String once and caches the bytes. writeTo and getSerializedSize call this to test
   * for emptiness, which also leaves the field holding bytes that are ready to write.
   */
  public ByteString
      getFlowDataIdBytes() {
    Object ref = flowDataId_;
    if (ref instanceof String) {
      ByteString b = 
          ByteString.copyFromUtf8(
              (String) ref);
      flowDataId_ = b;
      return b;
    } else {
      return (ByteString) ref;
    }
  }

  public static final int FLOW_NAME_FIELD_NUMBER = 3;
  /**
   * Field 3 uses the same String-or-ByteString caching as flowDataId_.
   */
  private volatile Object flowName_;

  public String getFlowName() {
    Object ref = flowName_;
    if (ref instanceof String) {
      return (String) ref;
    } else {
      ByteString bs =
          (ByteString) ref;
      String s = bs.toStringUtf8();
      flowName_ = s;
      return s;
    }
  }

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

  public static final int CONNECTIONS_FIELD_NUMBER = 4;
  /**
   * The getters return this list itself without copying. Parsing and buildPartial wrap any list
   * they filled in Collections.unmodifiableList before storing it here.
   */
  private List<Connection> connections_;

  public List<Connection> getConnectionsList() {
    return connections_;
  }

  /**
   * Each Connection acts as its own OrBuilder view, so the same list serves both getters.
   */
  public List<? extends ConnectionOrBuilder>
      getConnectionsOrBuilderList() {
    return connections_;
  }

  public int getConnectionsCount() {
    return connections_.size();
  }

  /**
   * Like the other indexed getters, this throws IndexOutOfBoundsException when index is outside 0
   * to count-1.
   */
  public Connection getConnections(int index) {
    return connections_.get(index);
  }

  public ConnectionOrBuilder getConnectionsOrBuilder(
      int index) {
    return connections_.get(index);
  }

  public static final int OUTPUT_STEP_IDS_FIELD_NUMBER = 5;
  /**
   * Entries may be stored as String or ByteString. getOutputStepIds decodes an entry and
   * getOutputStepIdsBytes encodes one, while writeTo uses getRaw to write whichever form is
   * stored.
   */
  private com.google.protobuf.LazyStringList outputStepIds_;

  public com.google.protobuf.ProtocolStringList
      getOutputStepIdsList() {
    return outputStepIds_;
  }

  public int getOutputStepIdsCount() {
    return outputStepIds_.size();
  }

  public String getOutputStepIds(int index) {
    return outputStepIds_.get(index);
  }

  public ByteString
      getOutputStepIdsBytes(int index) {
    return outputStepIds_.getByteString(index);
  }

  public static final int OWNER_ID_FIELD_NUMBER = 6;
  /**
   * Field 6, an unsigned 64-bit value in a signed long. Like field 1, it is written only when
   * non-zero.
   */
  private long ownerId_;

  public long getOwnerId() {
    return ownerId_;
  }

  public static final int HYPER_DECRYPTION_KEY_FIELD_NUMBER = 7;
  /**
   * Field 7 uses the same lazy String-or-ByteString caching as the other string fields.
   */
  private volatile Object hyperDecryptionKey_;

  public String getHyperDecryptionKey() {
    Object ref = hyperDecryptionKey_;
    if (ref instanceof String) {
      return (String) ref;
    } else {
      ByteString bs =
          (ByteString) ref;
      String s = bs.toStringUtf8();
      hyperDecryptionKey_ = s;
      return s;
    }
  }

  public ByteString
      getHyperDecryptionKeyBytes() {
    Object ref = hyperDecryptionKey_;
    if (ref instanceof String) {
      ByteString b = 
          ByteString.copyFromUtf8(
              (String) ref);
      hyperDecryptionKey_ = b;
      return b;
    } else {
      return (ByteString) ref;
    }
  }

  public static final int BACKGROUND_JOB_ID_FIELD_NUMBER = 8;
  /**
   * Field 8, an unsigned 64-bit value in a signed long, written only when non-zero.
   */
  private long backgroundJobId_;

  public long getBackgroundJobId() {
    return backgroundJobId_;
  }

  public static final int OWNER_NAME_FIELD_NUMBER = 9;
  /**
   * Fields 9, 10 and 11 repeat the same String-or-ByteString pattern, each with its own pair of
   * getters below.
   */
  private volatile Object ownerName_;

  public String getOwnerName() {
    Object ref = ownerName_;
    if (ref instanceof String) {
      return (String) ref;
    } else {
      ByteString bs =
          (ByteString) ref;
      String s = bs.toStringUtf8();
      ownerName_ = s;
      return s;
    }
  }

  public ByteString
      getOwnerNameBytes() {
    Object ref = ownerName_;
    if (ref instanceof String) {
      ByteString b = 
          ByteString.copyFromUtf8(
              (String) ref);
      ownerName_ = b;
      return b;
    } else {
      return (ByteString) ref;
    }
  }

  public static final int OWNER_FULLY_QUALIFIED_NAME_FIELD_NUMBER = 10;
  private volatile Object ownerFullyQualifiedName_;

  public String getOwnerFullyQualifiedName() {
    Object ref = ownerFullyQualifiedName_;
    if (ref instanceof String) {
      return (String) ref;
    } else {
      ByteString bs =
          (ByteString) ref;
      String s = bs.toStringUtf8();
      ownerFullyQualifiedName_ = s;
      return s;
    }
  }

  public ByteString
      getOwnerFullyQualifiedNameBytes() {
    Object ref = ownerFullyQualifiedName_;
    if (ref instanceof String) {
      ByteString b = 
          ByteString.copyFromUtf8(
              (String) ref);
      ownerFullyQualifiedName_ = b;
      return b;
    } else {
      return (ByteString) ref;
    }
  }

  public static final int OWNER_DISPLAY_NAME_FIELD_NUMBER = 11;
  private volatile Object ownerDisplayName_;

  public String getOwnerDisplayName() {
    Object ref = ownerDisplayName_;
    if (ref instanceof String) {
      return (String) ref;
    } else {
      ByteString bs =
          (ByteString) ref;
      String s = bs.toStringUtf8();
      ownerDisplayName_ = s;
      return s;
    }
  }

  public ByteString
      getOwnerDisplayNameBytes() {
    Object ref = ownerDisplayName_;
    if (ref instanceof String) {
      ByteString b = 
          ByteString.copyFromUtf8(
              (String) ref);
      ownerDisplayName_ = b;
      return b;
    } else {
      return (ByteString) ref;
    }
  }

  public static final int FLOW_RUN_SPEC_OUTPUT_STEP_PARAMS_MAP_FIELD_NUMBER = 12;
  /**
   * This nested holder creates the entry prototype, which reads the map-entry descriptor from
   * FlowServiceOuterClass, when the holder class is first used. The prototype fixes the key type
   * as STRING with default "" and the value type as MESSAGE with default
   * RunSpecOutputParam.getDefaultInstance(). It also supplies the parser and the builder used for
   * each wire entry.
   */
  private static final class FlowRunSpecOutputStepParamsMapDefaultEntryHolder {
    static final com.google.protobuf.MapEntry<
        String, RunSpecOutputParam> defaultEntry =
            com.google.protobuf.MapEntry
            .<String, RunSpecOutputParam>newDefaultInstance(
                FlowServiceOuterClass.internal_static_com_elverel_domain_content_protobuf_GetFlowRunSpecContextResponse_FlowRunSpecOutputStepParamsMapEntry_descriptor, 
                com.google.protobuf.WireFormat.FieldType.STRING,
                "",
                com.google.protobuf.WireFormat.FieldType.MESSAGE,
                RunSpecOutputParam.getDefaultInstance());
  }
  /**
   * Null until parsing meets a field-12 entry or buildPartial assigns a value. Outside the parsing
   * constructor, reads go through internalGetFlowRunSpecOutputStepParamsMap rather than this
   * field.
   */
  private MapField<
      String, RunSpecOutputParam> flowRunSpecOutputStepParamsMap_;
  private MapField<String, RunSpecOutputParam>
  internalGetFlowRunSpecOutputStepParamsMap() {
    // Returns an empty MapField when the field is absent, so counts, lookups, equals and hashCode
    // treat an unset map as empty.
    if (flowRunSpecOutputStepParamsMap_ == null) {
      return MapField.emptyMapField(
          FlowRunSpecOutputStepParamsMapDefaultEntryHolder.defaultEntry);
    }
    return flowRunSpecOutputStepParamsMap_;
  }


  public int getFlowRunSpecOutputStepParamsMapCount() {
    return internalGetFlowRunSpecOutputStepParamsMap().getMap().size();
  }

  /**
   * A null key is rejected up front with NullPointerException rather than passed to the map.
   */
  public boolean containsFlowRunSpecOutputStepParamsMap(
      String key) {
    if (key == null) { throw new NullPointerException(); }
    return internalGetFlowRunSpecOutputStepParamsMap().getMap().containsKey(key);
  }

  @Deprecated
  public Map<String, RunSpecOutputParam> getFlowRunSpecOutputStepParamsMap() {
    return getFlowRunSpecOutputStepParamsMapMap();
  }

  public Map<String, RunSpecOutputParam> getFlowRunSpecOutputStepParamsMapMap() {
    return internalGetFlowRunSpecOutputStepParamsMap().getMap();
  }

  /**
   * containsKey is checked before get, so a present key returns its stored value and only an
   * absent key yields defaultValue, which may itself be null. For example, looking up "x" in a map
   * holding only "y" returns defaultValue.
   */
  public RunSpecOutputParam getFlowRunSpecOutputStepParamsMapOrDefault(
      String key,
      RunSpecOutputParam defaultValue) {
    if (key == null) { throw new NullPointerException(); }
    Map<String, RunSpecOutputParam> map =
        internalGetFlowRunSpecOutputStepParamsMap().getMap();
    return map.containsKey(key) ? map.get(key) : defaultValue;
  }

  /**
   * An absent key throws IllegalArgumentException with no message. A null key throws
   * NullPointerException before the lookup.
   */
  public RunSpecOutputParam getFlowRunSpecOutputStepParamsMapOrThrow(
      String key) {
    if (key == null) { throw new NullPointerException(); }
    Map<String, RunSpecOutputParam> map =
        internalGetFlowRunSpecOutputStepParamsMap().getMap();
    if (!map.containsKey(key)) {
      throw new IllegalArgumentException();
    }
    return map.get(key);
  }

  public static final int PARAMETER_OVERRIDE_VALUES_FIELD_NUMBER = 13;
  /**
   * Same holder idiom for field 13, with both key and value typed STRING and defaulting to "".
   */
  private static final class ParameterOverrideValuesDefaultEntryHolder {
    static final com.google.protobuf.MapEntry<
        String, String> defaultEntry =
            com.google.protobuf.MapEntry
            .<String, String>newDefaultInstance(
                FlowServiceOuterClass.internal_static_com_elverel_domain_content_protobuf_GetFlowRunSpecContextResponse_ParameterOverrideValuesEntry_descriptor, 
                com.google.protobuf.WireFormat.FieldType.STRING,
                "",
                com.google.protobuf.WireFormat.FieldType.STRING,
                "");
  }
  /**
   * Null until first filled. Reads go through internalGetParameterOverrideValues, which stands in
   * an empty map.
   */
  private MapField<
      String, String> parameterOverrideValues_;
  private MapField<String, String>
  internalGetParameterOverrideValues() {
    if (parameterOverrideValues_ == null) {
      return MapField.emptyMapField(
          ParameterOverrideValuesDefaultEntryHolder.defaultEntry);
    }
    return parameterOverrideValues_;
  }


  /**
   * The count, contains, get and getOrThrow methods for field 13 follow the same null-key and
   * absent-key rules as those for field 12.
   */
  public int getParameterOverrideValuesCount() {
    return internalGetParameterOverrideValues().getMap().size();
  }

  public boolean containsParameterOverrideValues(
      String key) {
    if (key == null) { throw new NullPointerException(); }
    return internalGetParameterOverrideValues().getMap().containsKey(key);
  }

  @Deprecated
  public Map<String, String> getParameterOverrideValues() {
    return getParameterOverrideValuesMap();
  }

  public Map<String, String> getParameterOverrideValuesMap() {
    return internalGetParameterOverrideValues().getMap();
  }

  public String getParameterOverrideValuesOrDefault(
      String key,
      String defaultValue) {
    if (key == null) { throw new NullPointerException(); }
    Map<String, String> map =
        internalGetParameterOverrideValues().getMap();
    return map.containsKey(key) ? map.get(key) : defaultValue;
  }

  public String getParameterOverrideValuesOrThrow(
      String key) {
    if (key == null) { throw new NullPointerException(); }
    Map<String, String> map =
        internalGetParameterOverrideValues().getMap();
    if (!map.containsKey(key)) {
      throw new IllegalArgumentException();
    }
    return map.get(key);
  }

  /**
   * -1 means not yet checked. The check finds nothing to verify, so the first call stores 1 and
   * every call returns true.
   */
  private byte memoizedIsInitialized = -1;
  public final boolean isInitialized() {
    byte isInitialized = memoizedIsInitialized;
    if (isInitialized == 1) return true;
    if (isInitialized == 0) return false;

    memoizedIsInitialized = 1;
    return true;
  }

  /**
   * Emits fields in ascending number order and skips proto3 defaults: a zero id or an empty string
   * or list writes nothing, so an all-default message with no unknown fields serializes to zero
   * bytes. The output must match getSerializedSize byte for byte, because the library sizes its
   * output buffers from that result.
   */
  public void writeTo(CodedOutputStream output)
                      throws IOException {
    if (flowRunSpecId_ != 0L) {
      output.writeUInt64(1, flowRunSpecId_);
    }
    // getFlowDataIdBytes both tests for emptiness and caches the encoded bytes in flowDataId_, so
    // writeString then writes that cached ByteString without encoding again.
    if (!getFlowDataIdBytes().isEmpty()) {
      GeneratedMessageV3.writeString(output, 2, flowDataId_);
    }
    if (!getFlowNameBytes().isEmpty()) {
      GeneratedMessageV3.writeString(output, 3, flowName_);
    }
    // Each Connection is written as its own length-delimited record with tag 34, and an empty list
    // writes nothing.
    for (int i = 0; i < connections_.size(); i++) {
      output.writeMessage(4, connections_.get(i));
    }
    // Repeated strings are written as one record per element with tag 42, in list order, and
    // empty-string elements are included.
    for (int i = 0; i < outputStepIds_.size(); i++) {
      GeneratedMessageV3.writeString(output, 5, outputStepIds_.getRaw(i));
    }
    if (ownerId_ != 0L) {
      output.writeUInt64(6, ownerId_);
    }
    // Fields 7, 9, 10 and 11 follow the same test-then-write pattern as field 2.
    if (!getHyperDecryptionKeyBytes().isEmpty()) {
      GeneratedMessageV3.writeString(output, 7, hyperDecryptionKey_);
    }
    if (backgroundJobId_ != 0L) {
      output.writeUInt64(8, backgroundJobId_);
    }
    if (!getOwnerNameBytes().isEmpty()) {
      GeneratedMessageV3.writeString(output, 9, ownerName_);
    }
    if (!getOwnerFullyQualifiedNameBytes().isEmpty()) {
      GeneratedMessageV3.writeString(output, 10, ownerFullyQualifiedName_);
    }
    if (!getOwnerDisplayNameBytes().isEmpty()) {
      GeneratedMessageV3.writeString(output, 11, ownerDisplayName_);
    }
    // Each map entry becomes a separate field-12 message holding its key and value, and an empty
    // map writes nothing.
    GeneratedMessageV3
      .serializeStringMapTo(
        output,
        internalGetFlowRunSpecOutputStepParamsMap(),
        FlowRunSpecOutputStepParamsMapDefaultEntryHolder.defaultEntry,
        12);
    GeneratedMessageV3
      .serializeStringMapTo(
        output,
        internalGetParameterOverrideValues(),
        ParameterOverrideValuesDefaultEntryHolder.defaultEntry,
        13);
    // Fields kept from parsing that have no case in this class are appended last, so
    // re-serializing a parsed message keeps them.
    unknownFields.writeTo(output);
  }

  /**
   * The result is cached in memoizedSize, where -1 means not yet computed. The cache relies on
   * fields not changing after construction; the String/ByteString swaps in the getters change only
   * the form held, not the encoded bytes.
   */
  public int getSerializedSize() {
    int size = memoizedSize;
    if (size != -1) return size;

    size = 0;
    if (flowRunSpecId_ != 0L) {
      // computeUInt64Size counts one tag byte plus the varint length. For example, id 300 takes 1
      // + 2 = 3 bytes, while a negative long, meaning an unsigned value of 2^63 or more, takes 1 +
      // 10.
      size += CodedOutputStream
        .computeUInt64Size(1, flowRunSpecId_);
    }
    if (!getFlowDataIdBytes().isEmpty()) {
      size += GeneratedMessageV3.computeStringSize(2, flowDataId_);
    }
    if (!getFlowNameBytes().isEmpty()) {
      size += GeneratedMessageV3.computeStringSize(3, flowName_);
    }
    for (int i = 0; i < connections_.size(); i++) {
      size += CodedOutputStream
        .computeMessageSize(4, connections_.get(i));
    }
    {
      // Field 5 is counted as the sum of the length-prefixed string sizes plus one tag byte per
      // element, since tag 42 fits in a single varint byte. For ids "a" and "bc" that is (1+1) +
      // (1+2) = 5 data bytes plus 2 tag bytes, 7 in all.
      int dataSize = 0;
      for (int i = 0; i < outputStepIds_.size(); i++) {
        dataSize += computeStringSizeNoTag(outputStepIds_.getRaw(i));
      }
      size += dataSize;
      size += 1 * getOutputStepIdsList().size();
    }
    if (ownerId_ != 0L) {
      size += CodedOutputStream
        .computeUInt64Size(6, ownerId_);
    }
    if (!getHyperDecryptionKeyBytes().isEmpty()) {
      size += GeneratedMessageV3.computeStringSize(7, hyperDecryptionKey_);
    }
    if (backgroundJobId_ != 0L) {
      size += CodedOutputStream
        .computeUInt64Size(8, backgroundJobId_);
    }
    if (!getOwnerNameBytes().isEmpty()) {
      size += GeneratedMessageV3.computeStringSize(9, ownerName_);
    }
    if (!getOwnerFullyQualifiedNameBytes().isEmpty()) {
      size += GeneratedMessageV3.computeStringSize(10, ownerFullyQualifiedName_);
    }
    if (!getOwnerDisplayNameBytes().isEmpty()) {
      size += GeneratedMessageV3.computeStringSize(11, ownerDisplayName_);
    }
    // Each entry is rebuilt as a MapEntry message only to measure it: tag byte, length prefix and
    // the entry's own key and value fields, matching what serializeStringMapTo writes.
    for (Map.Entry<String, RunSpecOutputParam> entry
         : internalGetFlowRunSpecOutputStepParamsMap().getMap().entrySet()) {
      com.google.protobuf.MapEntry<String, RunSpecOutputParam>
      flowRunSpecOutputStepParamsMap__ = FlowRunSpecOutputStepParamsMapDefaultEntryHolder.defaultEntry.newBuilderForType()
          .setKey(entry.getKey())
          .setValue(entry.getValue())
          .build();
      size += CodedOutputStream.computeMessageSize(12, flowRunSpecOutputStepParamsMap__);
    }
    for (Map.Entry<String, String> entry
         : internalGetParameterOverrideValues().getMap().entrySet()) {
      com.google.protobuf.MapEntry<String, String>
      parameterOverrideValues__ = ParameterOverrideValuesDefaultEntryHolder.defaultEntry.newBuilderForType()
          .setKey(entry.getKey())
          .setValue(entry.getValue())
          .build();
      size += CodedOutputStream.computeMessageSize(13, parameterOverrideValues__);
    }
    // Unknown fields add exactly the bytes that writeTo appends last.
    size += unknownFields.getSerializedSize();
    memoizedSize = size;
    return size;
  }

  /**
   * Compares field by field through the getters, so a field held as a ByteString in one message
   * and as a String in the other still compares by text. Maps are compared through their MapField,
   * and unknown fields must match too. An object of any other type is passed to the base class
   * comparison.
   */
  @Override
  public boolean equals(final Object obj) {
    if (obj == this) {
     return true;
    }
    if (!(obj instanceof GetFlowRunSpecContextResponse)) {
      return super.equals(obj);
    }
    GetFlowRunSpecContextResponse other = (GetFlowRunSpecContextResponse) obj;

    boolean result = true;
    // The chain of result && stops evaluating at the first differing field.
    result = result && (getFlowRunSpecId()
        == other.getFlowRunSpecId());
    result = result && getFlowDataId()
        .equals(other.getFlowDataId());
    result = result && getFlowName()
        .equals(other.getFlowName());
    result = result && getConnectionsList()
        .equals(other.getConnectionsList());
    result = result && getOutputStepIdsList()
        .equals(other.getOutputStepIdsList());
    result = result && (getOwnerId()
        == other.getOwnerId());
    result = result && getHyperDecryptionKey()
        .equals(other.getHyperDecryptionKey());
    result = result && (getBackgroundJobId()
        == other.getBackgroundJobId());
    result = result && getOwnerName()
        .equals(other.getOwnerName());
    result = result && getOwnerFullyQualifiedName()
        .equals(other.getOwnerFullyQualifiedName());
    result = result && getOwnerDisplayName()
        .equals(other.getOwnerDisplayName());
    result = result && internalGetFlowRunSpecOutputStepParamsMap().equals(
        other.internalGetFlowRunSpecOutputStepParamsMap());
    result = result && internalGetParameterOverrideValues().equals(
        other.internalGetParameterOverrideValues());
    result = result && unknownFields.equals(other.unknownFields);
    return result;
  }

  /**
   * Memoized in memoizedHashCode, where 0 means not computed, so a hash that happens to come out
   * as 0 is recomputed on every call. The descriptor is mixed in first, then each field's number
   * and value with multipliers 37 and 53, and int overflow wraps.
   */
  @Override
  public int hashCode() {
    if (memoizedHashCode != 0) {
      return memoizedHashCode;
    }
    int hash = 41;
    hash = (19 * hash) + getDescriptor().hashCode();
    hash = (37 * hash) + FLOW_RUN_SPEC_ID_FIELD_NUMBER;
    hash = (53 * hash) + Internal.hashLong(
        getFlowRunSpecId());
    hash = (37 * hash) + FLOW_DATA_ID_FIELD_NUMBER;
    hash = (53 * hash) + getFlowDataId().hashCode();
    hash = (37 * hash) + FLOW_NAME_FIELD_NUMBER;
    hash = (53 * hash) + getFlowName().hashCode();
    // Repeated and map fields are mixed in only when non-empty while scalars always are, so an
    // empty list and an absent one hash alike, matching equals.
    if (getConnectionsCount() > 0) {
      hash = (37 * hash) + CONNECTIONS_FIELD_NUMBER;
      hash = (53 * hash) + getConnectionsList().hashCode();
    }
    if (getOutputStepIdsCount() > 0) {
      hash = (37 * hash) + OUTPUT_STEP_IDS_FIELD_NUMBER;
      hash = (53 * hash) + getOutputStepIdsList().hashCode();
    }
    hash = (37 * hash) + OWNER_ID_FIELD_NUMBER;
    hash = (53 * hash) + Internal.hashLong(
        getOwnerId());
    hash = (37 * hash) + HYPER_DECRYPTION_KEY_FIELD_NUMBER;
    hash = (53 * hash) + getHyperDecryptionKey().hashCode();
    hash = (37 * hash) + BACKGROUND_JOB_ID_FIELD_NUMBER;
    hash = (53 * hash) + Internal.hashLong(
        getBackgroundJobId());
    hash = (37 * hash) + OWNER_NAME_FIELD_NUMBER;
    hash = (53 * hash) + getOwnerName().hashCode();
    hash = (37 * hash) + OWNER_FULLY_QUALIFIED_NAME_FIELD_NUMBER;
    hash = (53 * hash) + getOwnerFullyQualifiedName().hashCode();
    hash = (37 * hash) + OWNER_DISPLAY_NAME_FIELD_NUMBER;
    hash = (53 * hash) + getOwnerDisplayName().hashCode();
    if (!internalGetFlowRunSpecOutputStepParamsMap().getMap().isEmpty()) {
      hash = (37 * hash) + FLOW_RUN_SPEC_OUTPUT_STEP_PARAMS_MAP_FIELD_NUMBER;
      hash = (53 * hash) + internalGetFlowRunSpecOutputStepParamsMap().hashCode();
    }
    if (!internalGetParameterOverrideValues().getMap().isEmpty()) {
      hash = (37 * hash) + PARAMETER_OVERRIDE_VALUES_FIELD_NUMBER;
      hash = (53 * hash) + internalGetParameterOverrideValues().hashCode();
    }
    // Unknown fields take part in the hash just as they do in equals.
    hash = (29 * hash) + unknownFields.hashCode();
    memoizedHashCode = hash;
    return hash;
  }

  /**
   * Every parseFrom overload delegates to PARSER, which builds the message through the parsing
   * constructor. The forms taking a buffer, ByteString or array throw
   * InvalidProtocolBufferException on malformed input.
   */
  public static GetFlowRunSpecContextResponse parseFrom(
      ByteBuffer data)
      throws InvalidProtocolBufferException {
    return PARSER.parseFrom(data);
  }
  public static GetFlowRunSpecContextResponse parseFrom(
      ByteBuffer data,
      ExtensionRegistryLite extensionRegistry)
      throws InvalidProtocolBufferException {
    return PARSER.parseFrom(data, extensionRegistry);
  }
  public static GetFlowRunSpecContextResponse parseFrom(
      ByteString data)
      throws InvalidProtocolBufferException {
    return PARSER.parseFrom(data);
  }
  public static GetFlowRunSpecContextResponse parseFrom(
      ByteString data,
      ExtensionRegistryLite extensionRegistry)
      throws InvalidProtocolBufferException {
    return PARSER.parseFrom(data, extensionRegistry);
  }
  public static GetFlowRunSpecContextResponse parseFrom(byte[] data)
      throws InvalidProtocolBufferException {
    return PARSER.parseFrom(data);
  }
  public static GetFlowRunSpecContextResponse parseFrom(
      byte[] data,
      ExtensionRegistryLite extensionRegistry)
      throws InvalidProtocolBufferException {
    return PARSER.parseFrom(data, extensionRegistry);
  }
  /**
   * The stream forms go through parseWithIOException, so a failing read surfaces as an IOException
   * rather than a wrapped protocol error.
   */
  public static GetFlowRunSpecContextResponse parseFrom(InputStream input)
      throws IOException {
    return GeneratedMessageV3
        .parseWithIOException(PARSER, input);
  }
  public static GetFlowRunSpecContextResponse parseFrom(
      InputStream input,
      ExtensionRegistryLite extensionRegistry)
      throws IOException {
    return GeneratedMessageV3
        .parseWithIOException(PARSER, input, extensionRegistry);
  }
  /**
   * Reads a varint length prefix first and parses only that many bytes, so several messages can be
   * read one after another from one stream. It returns null if the stream is already at its end.
   */
  public static GetFlowRunSpecContextResponse parseDelimitedFrom(InputStream input)
      throws IOException {
    return GeneratedMessageV3
        .parseDelimitedWithIOException(PARSER, input);
  }
  public static GetFlowRunSpecContextResponse parseDelimitedFrom(
      InputStream input,
      ExtensionRegistryLite extensionRegistry)
      throws IOException {
    return GeneratedMessageV3
        .parseDelimitedWithIOException(PARSER, input, extensionRegistry);
  }
  public static GetFlowRunSpecContextResponse parseFrom(
      CodedInputStream input)
      throws IOException {
    return GeneratedMessageV3
        .parseWithIOException(PARSER, input);
  }
  public static GetFlowRunSpecContextResponse parseFrom(
      CodedInputStream input,
      ExtensionRegistryLite extensionRegistry)
      throws IOException {
    return GeneratedMessageV3
        .parseWithIOException(PARSER, input, extensionRegistry);
  }

  @Override
  public Builder newBuilderForType() { return newBuilder(); }
  /**
   * DEFAULT_INSTANCE.toBuilder() takes its fast path here and returns a plain new Builder with
   * nothing merged.
   */
  public static Builder newBuilder() {
    return DEFAULT_INSTANCE.toBuilder();
  }
  /**
   * Copies prototype into a fresh builder with mergeFrom, which carries over only non-default
   * scalars and non-empty strings, lists and maps. Because the builder starts at all defaults, the
   * result equals prototype.
   */
  public static Builder newBuilder(GetFlowRunSpecContextResponse prototype) {
    return DEFAULT_INSTANCE.toBuilder().mergeFrom(prototype);
  }
  /**
   * Any instance other than the default is copied by mergeFrom, which shares its read-only lists
   * instead of copying them until the builder edits them.
   */
  @Override
  public Builder toBuilder() {
    return this == DEFAULT_INSTANCE
        ? new Builder() : new Builder().mergeFrom(this);
  }

  /**
   * Used for nested builders. The parent passed in is told through the base class whenever this
   * builder changes.
   */
  @Override
  protected Builder newBuilderForType(
      BuilderParent parent) {
    Builder builder = new Builder(parent);
    return builder;
  }
  /**
   * Its bitField0_ bits 0x08 and 0x10 say whether connections_ and outputStepIds_ are lists this
   * builder created and may change in place. When a bit is clear, the list may be shared with a
   * built or merged message and is copied before its first change.
   */
  public static final class Builder extends
      GeneratedMessageV3.Builder<Builder> implements
      GetFlowRunSpecContextResponseOrBuilder {
    public static final com.google.protobuf.Descriptors.Descriptor
        getDescriptor() {
      return FlowServiceOuterClass.internal_static_com_elverel_domain_content_protobuf_GetFlowRunSpecContextResponse_descriptor;
    }

    @SuppressWarnings({"rawtypes"})
    protected MapField internalGetMapField(
        int number) {
      switch (number) {
        case 12:
          return internalGetFlowRunSpecOutputStepParamsMap();
        case 13:
          return internalGetParameterOverrideValues();
        default:
          throw new RuntimeException(
              "Invalid map field number: " + number);
      }
    }
    /**
     * Mutable access for reflection goes through the internalGetMutable methods, so a map shared
     * with a built message is copied first.
     */
    @SuppressWarnings({"rawtypes"})
    protected MapField internalGetMutableMapField(
        int number) {
      switch (number) {
        case 12:
          return internalGetMutableFlowRunSpecOutputStepParamsMap();
        case 13:
          return internalGetMutableParameterOverrideValues();
        default:
          throw new RuntimeException(
              "Invalid map field number: " + number);
      }
    }
    @Override
    protected FieldAccessorTable
        internalGetFieldAccessorTable() {
      return FlowServiceOuterClass.internal_static_com_elverel_domain_content_protobuf_GetFlowRunSpecContextResponse_fieldAccessorTable
          .ensureFieldAccessorsInitialized(
              GetFlowRunSpecContextResponse.class, GetFlowRunSpecContextResponse.Builder.class);
    }

    private Builder() {
      maybeForceBuilderInitialization();
    }

    private Builder(
        BuilderParent parent) {
      super(parent);
      maybeForceBuilderInitialization();
    }
    /**
     * When the base-class flag alwaysUseFieldBuilders is set, the connections list switches to its
     * RepeatedFieldBuilderV3 right away instead of on the first builder request.
     */
    private void maybeForceBuilderInitialization() {
      if (GetFlowRunSpecContextResponse.alwaysUseFieldBuilders) {
        getConnectionsFieldBuilder();
      }
    }
    /**
     * Resets every field to its default. An existing connectionsBuilder_ is cleared but kept;
     * otherwise the list returns to the shared empty list and its ownership bit is dropped.
     */
    @Override
    public Builder clear() {
      super.clear();
      flowRunSpecId_ = 0L;

      flowDataId_ = "";

      flowName_ = "";

      if (connectionsBuilder_ == null) {
        connections_ = Collections.emptyList();
        bitField0_ = (bitField0_ & ~0x00000008);
      } else {
        connectionsBuilder_.clear();
      }
      // The shared empty list cannot take additions, so the ownership bit is cleared to make the
      // next add copy it first.
      outputStepIds_ = com.google.protobuf.LazyStringArrayList.EMPTY;
      bitField0_ = (bitField0_ & ~0x00000010);
      ownerId_ = 0L;

      hyperDecryptionKey_ = "";

      backgroundJobId_ = 0L;

      ownerName_ = "";

      ownerFullyQualifiedName_ = "";

      ownerDisplayName_ = "";

      // Clearing through the mutable accessor copies any map that buildPartial made immutable, so
      // a message built earlier keeps its entries.
      internalGetMutableFlowRunSpecOutputStepParamsMap().clear();
      internalGetMutableParameterOverrideValues().clear();
      return this;
    }

    @Override
    public com.google.protobuf.Descriptors.Descriptor
        getDescriptorForType() {
      return FlowServiceOuterClass.internal_static_com_elverel_domain_content_protobuf_GetFlowRunSpecContextResponse_descriptor;
    }

    @Override
    public GetFlowRunSpecContextResponse getDefaultInstanceForType() {
      return GetFlowRunSpecContextResponse.getDefaultInstance();
    }

    /**
     * buildPartial followed by isInitialized, which always returns true for this message, so build
     * does not throw for missing fields.
     */
    @Override
    public GetFlowRunSpecContextResponse build() {
      GetFlowRunSpecContextResponse result = buildPartial();
      if (!result.isInitialized()) {
        throw newUninitializedMessageException(result);
      }
      return result;
    }

    /**
     * Moves the builder's state into a new message without deep copying. Owned lists are wrapped
     * read-only and their bits cleared, so builder and message share them and the builder's next
     * edit copies first. Both maps are marked immutable for the same reason. The builder stays
     * usable afterwards, and later edits do not reach the built message.
     */
    @Override
    public GetFlowRunSpecContextResponse buildPartial() {
      GetFlowRunSpecContextResponse result = new GetFlowRunSpecContextResponse(this);
      int from_bitField0_ = bitField0_;
      // The message keeps no ownership bits, so its bitField0_ ends up 0.
      int to_bitField0_ = 0;
      result.flowRunSpecId_ = flowRunSpecId_;
      result.flowDataId_ = flowDataId_;
      result.flowName_ = flowName_;
      if (connectionsBuilder_ == null) {
        if (((bitField0_ & 0x00000008) == 0x00000008)) {
          connections_ = Collections.unmodifiableList(connections_);
          bitField0_ = (bitField0_ & ~0x00000008);
        }
        result.connections_ = connections_;
      } else {
        // With a field builder active, the list comes from connectionsBuilder_.build(), which
        // builds any nested Connection builders.
        result.connections_ = connectionsBuilder_.build();
      }
      if (((bitField0_ & 0x00000010) == 0x00000010)) {
        outputStepIds_ = outputStepIds_.getUnmodifiableView();
        bitField0_ = (bitField0_ & ~0x00000010);
      }
      result.outputStepIds_ = outputStepIds_;
      result.ownerId_ = ownerId_;
      result.hyperDecryptionKey_ = hyperDecryptionKey_;
      result.backgroundJobId_ = backgroundJobId_;
      result.ownerName_ = ownerName_;
      result.ownerFullyQualifiedName_ = ownerFullyQualifiedName_;
      result.ownerDisplayName_ = ownerDisplayName_;
      // Even a map that was never touched is passed across, as an empty MapField that is then
      // marked immutable too.
      result.flowRunSpecOutputStepParamsMap_ = internalGetFlowRunSpecOutputStepParamsMap();
      result.flowRunSpecOutputStepParamsMap_.makeImmutable();
      result.parameterOverrideValues_ = internalGetParameterOverrideValues();
      result.parameterOverrideValues_.makeImmutable();
      result.bitField0_ = to_bitField0_;
      onBuilt();
      return result;
    }

    @Override
    public Builder clone() {
      return (Builder) super.clone();
    }
    /**
     * These overrides only narrow the base-class return type to Builder so that reflective calls
     * can be chained.
     */
    @Override
    public Builder setField(
        com.google.protobuf.Descriptors.FieldDescriptor field,
        Object value) {
      return (Builder) super.setField(field, value);
    }
    @Override
    public Builder clearField(
        com.google.protobuf.Descriptors.FieldDescriptor field) {
      return (Builder) super.clearField(field);
    }
    @Override
    public Builder clearOneof(
        com.google.protobuf.Descriptors.OneofDescriptor oneof) {
      return (Builder) super.clearOneof(oneof);
    }
    @Override
    public Builder setRepeatedField(
        com.google.protobuf.Descriptors.FieldDescriptor field,
        int index, Object value) {
      return (Builder) super.setRepeatedField(field, index, value);
    }
    @Override
    public Builder addRepeatedField(
        com.google.protobuf.Descriptors.FieldDescriptor field,
        Object value) {
      return (Builder) super.addRepeatedField(field, value);
    }
    /**
     * A message of this same type takes the field-aware merge below. Any other Message goes
     * through the base class's descriptor-driven merge.
     */
    @Override
    public Builder mergeFrom(com.google.protobuf.Message other) {
      if (other instanceof GetFlowRunSpecContextResponse) {
        return mergeFrom((GetFlowRunSpecContextResponse)other);
      } else {
        super.mergeFrom(other);
        return this;
      }
    }

    /**
     * Follows proto3 merge rules: scalars and strings overwrite only when other's value is
     * non-default, so a 0 or "" in other never clears a value here. Lists are appended, and map
     * entries from other replace those with equal keys. For example, ownerId 5 merged with
     * other.ownerId 0 stays 5, but merged with 7 becomes 7. Merging the default instance returns
     * at once.
     */
    public Builder mergeFrom(GetFlowRunSpecContextResponse other) {
      if (other == GetFlowRunSpecContextResponse.getDefaultInstance()) return this;
      if (other.getFlowRunSpecId() != 0L) {
        setFlowRunSpecId(other.getFlowRunSpecId());
      }
      if (!other.getFlowDataId().isEmpty()) {
        // Copies the raw reference, String or ByteString, so no conversion happens during the
        // merge.
        flowDataId_ = other.flowDataId_;
        onChanged();
      }
      if (!other.getFlowName().isEmpty()) {
        flowName_ = other.flowName_;
        onChanged();
      }
      if (connectionsBuilder_ == null) {
        if (!other.connections_.isEmpty()) {
          // An empty local list adopts other's read-only list and clears the ownership bit, which
          // defers the copy until this builder next changes the list.
          if (connections_.isEmpty()) {
            connections_ = other.connections_;
            bitField0_ = (bitField0_ & ~0x00000008);
          } else {
            ensureConnectionsIsMutable();
            connections_.addAll(other.connections_);
          }
          onChanged();
        }
      } else {
        if (!other.connections_.isEmpty()) {
          // When the field builder holds nothing, it is discarded and rebuilt around other's list,
          // or left null if field builders are not forced, rather than adding each message into
          // it.
          if (connectionsBuilder_.isEmpty()) {
            connectionsBuilder_.dispose();
            connectionsBuilder_ = null;
            connections_ = other.connections_;
            bitField0_ = (bitField0_ & ~0x00000008);
            connectionsBuilder_ = 
              GetFlowRunSpecContextResponse.alwaysUseFieldBuilders ?
                 getConnectionsFieldBuilder() : null;
          } else {
            connectionsBuilder_.addAllMessages(other.connections_);
          }
        }
      }
      // Same adopt-or-append rule for the string list, with bit 0x10.
      if (!other.outputStepIds_.isEmpty()) {
        if (outputStepIds_.isEmpty()) {
          outputStepIds_ = other.outputStepIds_;
          bitField0_ = (bitField0_ & ~0x00000010);
        } else {
          ensureOutputStepIdsIsMutable();
          outputStepIds_.addAll(other.outputStepIds_);
        }
        onChanged();
      }
      if (other.getOwnerId() != 0L) {
        setOwnerId(other.getOwnerId());
      }
      if (!other.getHyperDecryptionKey().isEmpty()) {
        hyperDecryptionKey_ = other.hyperDecryptionKey_;
        onChanged();
      }
      if (other.getBackgroundJobId() != 0L) {
        setBackgroundJobId(other.getBackgroundJobId());
      }
      if (!other.getOwnerName().isEmpty()) {
        ownerName_ = other.ownerName_;
        onChanged();
      }
      if (!other.getOwnerFullyQualifiedName().isEmpty()) {
        ownerFullyQualifiedName_ = other.ownerFullyQualifiedName_;
        onChanged();
      }
      if (!other.getOwnerDisplayName().isEmpty()) {
        ownerDisplayName_ = other.ownerDisplayName_;
        onChanged();
      }
      // mergeFrom on the mutable MapField puts every entry of other's map, overwriting equal keys.
      // Getting the mutable field also copies a map that buildPartial froze.
      internalGetMutableFlowRunSpecOutputStepParamsMap().mergeFrom(
          other.internalGetFlowRunSpecOutputStepParamsMap());
      internalGetMutableParameterOverrideValues().mergeFrom(
          other.internalGetParameterOverrideValues());
      // Unknown fields from other are merged into this builder's own rather than replacing them.
      this.mergeUnknownFields(other.unknownFields);
      onChanged();
      return this;
    }

    /**
     * There are no required fields to check, so the builder always reports itself complete.
     */
    @Override
    public final boolean isInitialized() {
      return true;
    }

    /**
     * Parses into a separate message first and then merges it in. On a parse error, the finally
     * block still merges the partial message recovered from the exception before the unwrapped
     * IOException is rethrown, so fields read before the error remain in the builder.
     */
    @Override
    public Builder mergeFrom(
        CodedInputStream input,
        ExtensionRegistryLite extensionRegistry)
        throws IOException {
      GetFlowRunSpecContextResponse parsedMessage = null;
      try {
        parsedMessage = PARSER.parsePartialFrom(input, extensionRegistry);
      } catch (InvalidProtocolBufferException e) {
        parsedMessage = (GetFlowRunSpecContextResponse) e.getUnfinishedMessage();
        throw e.unwrapIOException();
      } finally {
        if (parsedMessage != null) {
          mergeFrom(parsedMessage);
        }
      }
      return this;
    }
    /**
     * Bit 0x08 marks connections_ and bit 0x10 marks outputStepIds_ as lists owned by this builder
     * and free to change in place.
     */
    private int bitField0_;

    private long flowRunSpecId_ ;

    public long getFlowRunSpecId() {
      return flowRunSpecId_;
    }

    /**
     * Any long is accepted. Negative values represent unsigned values of 2^63 and above on the
     * wire.
     */
    public Builder setFlowRunSpecId(long value) {
      
      flowRunSpecId_ = value;
      onChanged();
      return this;
    }

    public Builder clearFlowRunSpecId() {
      
      flowRunSpecId_ = 0L;
      onChanged();
      return this;
    }

    /**
     * Holds a String from the setter or a ByteString from setFlowDataIdBytes or mergeFrom, and
     * converts on demand like the message field.
     */
    private Object flowDataId_ = "";

    public String getFlowDataId() {
      Object ref = flowDataId_;
      if (!(ref instanceof String)) {
        ByteString bs = (ByteString) ref;
        String s = bs.toStringUtf8();
        flowDataId_ = s;
        return s;
      } else {
        return (String) ref;
      }
    }

    public ByteString
        getFlowDataIdBytes() {
      Object ref = flowDataId_;
      if (ref instanceof String) {
        ByteString b =
            ByteString.copyFromUtf8(
                (String) ref);
        flowDataId_ = b;
        return b;
      } else {
        return (ByteString) ref;
      }
    }

    /**
     * Null throws NullPointerException. An empty string is accepted and makes writeTo skip field
     * 2.
     */
    public Builder setFlowDataId(
        String value) {
      if (value == null) {
    throw new NullPointerException();
  }
  
      flowDataId_ = value;
      onChanged();
      return this;
    }

    /**
     * Resets to the default instance's value, the empty string.
     */
    public Builder clearFlowDataId() {

      flowDataId_ = getDefaultInstance().getFlowDataId();
      onChanged();
      return this;
    }

    /**
     * Stores the bytes as given after checking that they are valid UTF-8. They are decoded only
     * when getFlowDataId is later called.
     */
    public Builder setFlowDataIdBytes(
        ByteString value) {
      if (value == null) {
    throw new NullPointerException();
  }
  checkByteStringIsUtf8(value);
      
      flowDataId_ = value;
      onChanged();
      return this;
    }

    private Object flowName_ = "";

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
     * Same null rule and empty-string behaviour as setFlowDataId, for field 3.
     */
    public Builder setFlowName(
        String value) {
      if (value == null) {
    throw new NullPointerException();
  }
  
      flowName_ = value;
      onChanged();
      return this;
    }

    public Builder clearFlowName() {

      flowName_ = getDefaultInstance().getFlowName();
      onChanged();
      return this;
    }

    public Builder setFlowNameBytes(
        ByteString value) {
      if (value == null) {
    throw new NullPointerException();
  }
  checkByteStringIsUtf8(value);
      
      flowName_ = value;
      onChanged();
      return this;
    }

    /**
     * Starts as the shared immutable empty list. ensureConnectionsIsMutable replaces it with an
     * owned ArrayList before any change.
     */
    private List<Connection> connections_ = Collections.emptyList();

    /**
     * Copies the current elements into a new ArrayList only when bit 0x08 is clear, that is, when
     * the list may be shared with a message or is the empty default. Once the bit is set, later
     * calls do nothing.
     */
    private void ensureConnectionsIsMutable() {
      if (!((bitField0_ & 0x00000008) == 0x00000008)) {
        connections_ = new ArrayList<Connection>(connections_);
        bitField0_ |= 0x00000008;
       }
    }

    /**
     * Once created, this builder owns the element list and connections_ is set to null, so every
     * accessor below branches on it and uses only connectionsBuilder_ from then on.
     */
    private RepeatedFieldBuilderV3<
        Connection, Connection.Builder, ConnectionOrBuilder> connectionsBuilder_;

    /**
     * The owned list is wrapped read-only so that callers cannot edit the builder's state without
     * going through ensureConnectionsIsMutable.
     */
    public List<Connection> getConnectionsList() {
      if (connectionsBuilder_ == null) {
        return Collections.unmodifiableList(connections_);
      } else {
        return connectionsBuilder_.getMessageList();
      }
    }

    public int getConnectionsCount() {
      if (connectionsBuilder_ == null) {
        return connections_.size();
      } else {
        return connectionsBuilder_.getCount();
      }
    }

    public Connection getConnections(int index) {
      if (connectionsBuilder_ == null) {
        return connections_.get(index);
      } else {
        return connectionsBuilder_.getMessage(index);
      }
    }

    /**
     * The index must lie within the current size. On the plain-list path a shared list is copied
     * before the element is replaced.
     */
    public Builder setConnections(
        int index, Connection value) {
      if (connectionsBuilder_ == null) {
        if (value == null) {
          throw new NullPointerException();
        }
        ensureConnectionsIsMutable();
        connections_.set(index, value);
        onChanged();
      } else {
        connectionsBuilder_.setMessage(index, value);
      }
      return this;
    }

    /**
     * The given builder is built at once, so later changes to builderForValue do not reach this
     * list.
     */
    public Builder setConnections(
        int index, Connection.Builder builderForValue) {
      if (connectionsBuilder_ == null) {
        ensureConnectionsIsMutable();
        connections_.set(index, builderForValue.build());
        onChanged();
      } else {
        connectionsBuilder_.setMessage(index, builderForValue.build());
      }
      return this;
    }

    public Builder addConnections(Connection value) {
      if (connectionsBuilder_ == null) {
        if (value == null) {
          throw new NullPointerException();
        }
        ensureConnectionsIsMutable();
        connections_.add(value);
        onChanged();
      } else {
        connectionsBuilder_.addMessage(value);
      }
      return this;
    }

    /**
     * Inserting at index shifts the elements from index onward one place to the right, and index
     * may equal the current count to append.
     */
    public Builder addConnections(
        int index, Connection value) {
      if (connectionsBuilder_ == null) {
        if (value == null) {
          throw new NullPointerException();
        }
        ensureConnectionsIsMutable();
        connections_.add(index, value);
        onChanged();
      } else {
        connectionsBuilder_.addMessage(index, value);
      }
      return this;
    }

    public Builder addConnections(
        Connection.Builder builderForValue) {
      if (connectionsBuilder_ == null) {
        ensureConnectionsIsMutable();
        connections_.add(builderForValue.build());
        onChanged();
      } else {
        connectionsBuilder_.addMessage(builderForValue.build());
      }
      return this;
    }

    public Builder addConnections(
        int index, Connection.Builder builderForValue) {
      if (connectionsBuilder_ == null) {
        ensureConnectionsIsMutable();
        connections_.add(index, builderForValue.build());
        onChanged();
      } else {
        connectionsBuilder_.addMessage(index, builderForValue.build());
      }
      return this;
    }

    /**
     * AbstractMessageLite.Builder.addAll throws NullPointerException on a null element. Elements
     * are appended in iteration order.
     */
    public Builder addAllConnections(
        Iterable<? extends Connection> values) {
      if (connectionsBuilder_ == null) {
        ensureConnectionsIsMutable();
        AbstractMessageLite.Builder.addAll(
            values, connections_);
        onChanged();
      } else {
        connectionsBuilder_.addAllMessages(values);
      }
      return this;
    }

    /**
     * Drops back to the shared empty list without copying, and clears bit 0x08 so the next add
     * allocates.
     */
    public Builder clearConnections() {
      if (connectionsBuilder_ == null) {
        connections_ = Collections.emptyList();
        bitField0_ = (bitField0_ & ~0x00000008);
        onChanged();
      } else {
        connectionsBuilder_.clear();
      }
      return this;
    }

    public Builder removeConnections(int index) {
      if (connectionsBuilder_ == null) {
        ensureConnectionsIsMutable();
        connections_.remove(index);
        onChanged();
      } else {
        connectionsBuilder_.remove(index);
      }
      return this;
    }

    /**
     * Forces the switch to the field builder, so from then on connections_ is null and all edits
     * go through connectionsBuilder_.
     */
    public Connection.Builder getConnectionsBuilder(
        int index) {
      return getConnectionsFieldBuilder().getBuilder(index);
    }

    public ConnectionOrBuilder getConnectionsOrBuilder(
        int index) {
      if (connectionsBuilder_ == null) {
        return connections_.get(index);  } else {
        return connectionsBuilder_.getMessageOrBuilder(index);
      }
    }

    public List<? extends ConnectionOrBuilder>
         getConnectionsOrBuilderList() {
      if (connectionsBuilder_ != null) {
        return connectionsBuilder_.getMessageOrBuilderList();
      } else {
        return Collections.unmodifiableList(connections_);
      }
    }

    /**
     * Appends a builder seeded from the Connection default instance and returns it. Edits made to
     * it show up in this list.
     */
    public Connection.Builder addConnectionsBuilder() {
      return getConnectionsFieldBuilder().addBuilder(
          Connection.getDefaultInstance());
    }

    public Connection.Builder addConnectionsBuilder(
        int index) {
      return getConnectionsFieldBuilder().addBuilder(
          index, Connection.getDefaultInstance());
    }

    public List<Connection.Builder>
         getConnectionsBuilderList() {
      return getConnectionsFieldBuilder().getBuilderList();
    }
    /**
     * Creates the RepeatedFieldBuilderV3 around the current list. It passes whether that list is
     * owned (bit 0x08), so the field builder knows whether it may change the list in place, and
     * the parent, so nested edits call back into this builder.
     */
    private RepeatedFieldBuilderV3<
        Connection, Connection.Builder, ConnectionOrBuilder>
        getConnectionsFieldBuilder() {
      if (connectionsBuilder_ == null) {
        connectionsBuilder_ = new RepeatedFieldBuilderV3<
            Connection, Connection.Builder, ConnectionOrBuilder>(
                connections_,
                ((bitField0_ & 0x00000008) == 0x00000008),
                getParentForChildren(),
                isClean());
        connections_ = null;
      }
      return connectionsBuilder_;
    }

    /**
     * Same ownership scheme as connections_, using bit 0x10. Entries may be String or ByteString.
     */
    private com.google.protobuf.LazyStringList outputStepIds_ = com.google.protobuf.LazyStringArrayList.EMPTY;
    private void ensureOutputStepIdsIsMutable() {
      if (!((bitField0_ & 0x00000010) == 0x00000010)) {
        outputStepIds_ = new com.google.protobuf.LazyStringArrayList(outputStepIds_);
        bitField0_ |= 0x00000010;
       }
    }
    /**
     * Callers get a read-only view, not the builder's list itself.
     */
    public com.google.protobuf.ProtocolStringList
        getOutputStepIdsList() {
      return outputStepIds_.getUnmodifiableView();
    }
    public int getOutputStepIdsCount() {
      return outputStepIds_.size();
    }
    public String getOutputStepIds(int index) {
      return outputStepIds_.get(index);
    }
    public ByteString
        getOutputStepIdsBytes(int index) {
      return outputStepIds_.getByteString(index);
    }
    public Builder setOutputStepIds(
        int index, String value) {
      if (value == null) {
    throw new NullPointerException();
  }
  ensureOutputStepIdsIsMutable();
      outputStepIds_.set(index, value);
      onChanged();
      return this;
    }
    public Builder addOutputStepIds(
        String value) {
      if (value == null) {
    throw new NullPointerException();
  }
  ensureOutputStepIdsIsMutable();
      outputStepIds_.add(value);
      onChanged();
      return this;
    }
    /**
     * Copies a shared list first, then appends every value. addAll rejects null elements.
     */
    public Builder addAllOutputStepIds(
        Iterable<String> values) {
      ensureOutputStepIdsIsMutable();
      AbstractMessageLite.Builder.addAll(
          values, outputStepIds_);
      onChanged();
      return this;
    }
    /**
     * Returns to the shared empty list and clears bit 0x10, so the next add copies into a fresh
     * list.
     */
    public Builder clearOutputStepIds() {
      outputStepIds_ = com.google.protobuf.LazyStringArrayList.EMPTY;
      bitField0_ = (bitField0_ & ~0x00000010);
      onChanged();
      return this;
    }
    /**
     * Stores validated UTF-8 bytes as an entry, which getOutputStepIds decodes on demand.
     */
    public Builder addOutputStepIdsBytes(
        ByteString value) {
      if (value == null) {
    throw new NullPointerException();
  }
  checkByteStringIsUtf8(value);
      ensureOutputStepIdsIsMutable();
      outputStepIds_.add(value);
      onChanged();
      return this;
    }

    private long ownerId_ ;

    public long getOwnerId() {
      return ownerId_;
    }

    /**
     * Like the other id setters, this accepts any long, including 0, which writeTo then leaves
     * out.
     */
    public Builder setOwnerId(long value) {
      
      ownerId_ = value;
      onChanged();
      return this;
    }

    public Builder clearOwnerId() {
      
      ownerId_ = 0L;
      onChanged();
      return this;
    }

    private Object hyperDecryptionKey_ = "";

    public String getHyperDecryptionKey() {
      Object ref = hyperDecryptionKey_;
      if (!(ref instanceof String)) {
        ByteString bs = (ByteString) ref;
        String s = bs.toStringUtf8();
        hyperDecryptionKey_ = s;
        return s;
      } else {
        return (String) ref;
      }
    }

    public ByteString
        getHyperDecryptionKeyBytes() {
      Object ref = hyperDecryptionKey_;
      if (ref instanceof String) {
        ByteString b =
            ByteString.copyFromUtf8(
                (String) ref);
        hyperDecryptionKey_ = b;
        return b;
      } else {
        return (ByteString) ref;
      }
    }

    /**
     * Same null rule as the other string setters. The value is kept as given and written as field
     * 7 when non-empty.
     */
    public Builder setHyperDecryptionKey(
        String value) {
      if (value == null) {
    throw new NullPointerException();
  }
  
      hyperDecryptionKey_ = value;
      onChanged();
      return this;
    }

    public Builder clearHyperDecryptionKey() {

      hyperDecryptionKey_ = getDefaultInstance().getHyperDecryptionKey();
      onChanged();
      return this;
    }

    /**
     * Validates UTF-8 the same way as setFlowDataIdBytes before storing the bytes for field 7.
     */
    public Builder setHyperDecryptionKeyBytes(
        ByteString value) {
      if (value == null) {
    throw new NullPointerException();
  }
  checkByteStringIsUtf8(value);
      
      hyperDecryptionKey_ = value;
      onChanged();
      return this;
    }

    private long backgroundJobId_ ;

    public long getBackgroundJobId() {
      return backgroundJobId_;
    }

    /**
     * Field 8 setter. Like the other scalar setters, it always calls onChanged, even when the
     * value is unchanged.
     */
    public Builder setBackgroundJobId(long value) {
      
      backgroundJobId_ = value;
      onChanged();
      return this;
    }

    public Builder clearBackgroundJobId() {
      
      backgroundJobId_ = 0L;
      onChanged();
      return this;
    }

    private Object ownerName_ = "";

    public String getOwnerName() {
      Object ref = ownerName_;
      if (!(ref instanceof String)) {
        ByteString bs = (ByteString) ref;
        String s = bs.toStringUtf8();
        ownerName_ = s;
        return s;
      } else {
        return (String) ref;
      }
    }

    public ByteString
        getOwnerNameBytes() {
      Object ref = ownerName_;
      if (ref instanceof String) {
        ByteString b =
            ByteString.copyFromUtf8(
                (String) ref);
        ownerName_ = b;
        return b;
      } else {
        return (ByteString) ref;
      }
    }

    /**
     * Fields 9, 10 and 11 share the same String setter, clear and Bytes setter rules as field 2.
     */
    public Builder setOwnerName(
        String value) {
      if (value == null) {
    throw new NullPointerException();
  }
  
      ownerName_ = value;
      onChanged();
      return this;
    }

    public Builder clearOwnerName() {

      ownerName_ = getDefaultInstance().getOwnerName();
      onChanged();
      return this;
    }

    public Builder setOwnerNameBytes(
        ByteString value) {
      if (value == null) {
    throw new NullPointerException();
  }
  checkByteStringIsUtf8(value);
      
      ownerName_ = value;
      onChanged();
      return this;
    }

    private Object ownerFullyQualifiedName_ = "";

    public String getOwnerFullyQualifiedName() {
      Object ref = ownerFullyQualifiedName_;
      if (!(ref instanceof String)) {
        ByteString bs = (ByteString) ref;
        String s = bs.toStringUtf8();
        ownerFullyQualifiedName_ = s;
        return s;
      } else {
        return (String) ref;
      }
    }

    public ByteString
        getOwnerFullyQualifiedNameBytes() {
      Object ref = ownerFullyQualifiedName_;
      if (ref instanceof String) {
        ByteString b =
            ByteString.copyFromUtf8(
                (String) ref);
        ownerFullyQualifiedName_ = b;
        return b;
      } else {
        return (ByteString) ref;
      }
    }

    public Builder setOwnerFullyQualifiedName(
        String value) {
      if (value == null) {
    throw new NullPointerException();
  }
  
      ownerFullyQualifiedName_ = value;
      onChanged();
      return this;
    }

    public Builder clearOwnerFullyQualifiedName() {

      ownerFullyQualifiedName_ = getDefaultInstance().getOwnerFullyQualifiedName();
      onChanged();
      return this;
    }

    public Builder setOwnerFullyQualifiedNameBytes(
        ByteString value) {
      if (value == null) {
    throw new NullPointerException();
  }
  checkByteStringIsUtf8(value);
      
      ownerFullyQualifiedName_ = value;
      onChanged();
      return this;
    }

    private Object ownerDisplayName_ = "";

    public String getOwnerDisplayName() {
      Object ref = ownerDisplayName_;
      if (!(ref instanceof String)) {
        ByteString bs = (ByteString) ref;
        String s = bs.toStringUtf8();
        ownerDisplayName_ = s;
        return s;
      } else {
        return (String) ref;
      }
    }

    public ByteString
        getOwnerDisplayNameBytes() {
      Object ref = ownerDisplayName_;
      if (ref instanceof String) {
        ByteString b =
            ByteString.copyFromUtf8(
                (String) ref);
        ownerDisplayName_ = b;
        return b;
      } else {
        return (ByteString) ref;
      }
    }

    public Builder setOwnerDisplayName(
        String value) {
      if (value == null) {
    throw new NullPointerException();
  }
  
      ownerDisplayName_ = value;
      onChanged();
      return this;
    }

    public Builder clearOwnerDisplayName() {

      ownerDisplayName_ = getDefaultInstance().getOwnerDisplayName();
      onChanged();
      return this;
    }

    public Builder setOwnerDisplayNameBytes(
        ByteString value) {
      if (value == null) {
    throw new NullPointerException();
  }
  checkByteStringIsUtf8(value);
      
      ownerDisplayName_ = value;
      onChanged();
      return this;
    }

    /**
     * Null until first mutable access. buildPartial may pass this same MapField to a message after
     * making it immutable.
     */
    private MapField<
        String, RunSpecOutputParam> flowRunSpecOutputStepParamsMap_;
    private MapField<String, RunSpecOutputParam>
        internalGetFlowRunSpecOutputStepParamsMap() {
      if (flowRunSpecOutputStepParamsMap_ == null) {
        return MapField.emptyMapField(
            FlowRunSpecOutputStepParamsMapDefaultEntryHolder.defaultEntry);
      }
      return flowRunSpecOutputStepParamsMap_;
    }
    /**
     * Calls onChanged before anything else, then creates the map on first use and copies it if
     * buildPartial froze it, so a built message does not see later puts or removes.
     */
    private MapField<String, RunSpecOutputParam>
        internalGetMutableFlowRunSpecOutputStepParamsMap() {
      onChanged();;
      if (flowRunSpecOutputStepParamsMap_ == null) {
        flowRunSpecOutputStepParamsMap_ = MapField.newMapField(
            FlowRunSpecOutputStepParamsMapDefaultEntryHolder.defaultEntry);
      }
      if (!flowRunSpecOutputStepParamsMap_.isMutable()) {
        flowRunSpecOutputStepParamsMap_ = flowRunSpecOutputStepParamsMap_.copy();
      }
      return flowRunSpecOutputStepParamsMap_;
    }

    public int getFlowRunSpecOutputStepParamsMapCount() {
      return internalGetFlowRunSpecOutputStepParamsMap().getMap().size();
    }

    public boolean containsFlowRunSpecOutputStepParamsMap(
        String key) {
      if (key == null) { throw new NullPointerException(); }
      return internalGetFlowRunSpecOutputStepParamsMap().getMap().containsKey(key);
    }

    @Deprecated
    public Map<String, RunSpecOutputParam> getFlowRunSpecOutputStepParamsMap() {
      return getFlowRunSpecOutputStepParamsMapMap();
    }

    public Map<String, RunSpecOutputParam> getFlowRunSpecOutputStepParamsMapMap() {
      return internalGetFlowRunSpecOutputStepParamsMap().getMap();
    }

    public RunSpecOutputParam getFlowRunSpecOutputStepParamsMapOrDefault(
        String key,
        RunSpecOutputParam defaultValue) {
      if (key == null) { throw new NullPointerException(); }
      Map<String, RunSpecOutputParam> map =
          internalGetFlowRunSpecOutputStepParamsMap().getMap();
      return map.containsKey(key) ? map.get(key) : defaultValue;
    }

    public RunSpecOutputParam getFlowRunSpecOutputStepParamsMapOrThrow(
        String key) {
      if (key == null) { throw new NullPointerException(); }
      Map<String, RunSpecOutputParam> map =
          internalGetFlowRunSpecOutputStepParamsMap().getMap();
      if (!map.containsKey(key)) {
        throw new IllegalArgumentException();
      }
      return map.get(key);
    }

    /**
     * Clearing still creates or copies the MapField through the mutable accessor, even when the
     * map is already empty.
     */
    public Builder clearFlowRunSpecOutputStepParamsMap() {
      internalGetMutableFlowRunSpecOutputStepParamsMap().getMutableMap()
          .clear();
      return this;
    }

    /**
     * Removing an absent key leaves the map unchanged. A null key throws NullPointerException.
     */
    public Builder removeFlowRunSpecOutputStepParamsMap(
        String key) {
      if (key == null) { throw new NullPointerException(); }
      internalGetMutableFlowRunSpecOutputStepParamsMap().getMutableMap()
          .remove(key);
      return this;
    }

    @Deprecated
    public Map<String, RunSpecOutputParam>
        getMutableFlowRunSpecOutputStepParamsMap() {
      return internalGetMutableFlowRunSpecOutputStepParamsMap().getMutableMap();
    }

    /**
     * Both key and value must be non-null, and an existing key is overwritten.
     */
    public Builder putFlowRunSpecOutputStepParamsMap(
        String key,
        RunSpecOutputParam value) {
      if (key == null) { throw new NullPointerException(); }
      if (value == null) { throw new NullPointerException(); }
  internalGetMutableFlowRunSpecOutputStepParamsMap().getMutableMap()
          .put(key, value);
      return this;
    }

    /**
     * Copies every entry from values, and existing keys take the new values.
     */
    public Builder putAllFlowRunSpecOutputStepParamsMap(
        Map<String, RunSpecOutputParam> values) {
      internalGetMutableFlowRunSpecOutputStepParamsMap().getMutableMap()
          .putAll(values);
      return this;
    }

    private MapField<
        String, String> parameterOverrideValues_;
    private MapField<String, String>
        internalGetParameterOverrideValues() {
      if (parameterOverrideValues_ == null) {
        return MapField.emptyMapField(
            ParameterOverrideValuesDefaultEntryHolder.defaultEntry);
      }
      return parameterOverrideValues_;
    }
    /**
     * Same create-then-copy-if-frozen steps as the field-12 accessor, applied to the string map.
     */
    private MapField<String, String>
        internalGetMutableParameterOverrideValues() {
      onChanged();;
      if (parameterOverrideValues_ == null) {
        parameterOverrideValues_ = MapField.newMapField(
            ParameterOverrideValuesDefaultEntryHolder.defaultEntry);
      }
      if (!parameterOverrideValues_.isMutable()) {
        parameterOverrideValues_ = parameterOverrideValues_.copy();
      }
      return parameterOverrideValues_;
    }

    public int getParameterOverrideValuesCount() {
      return internalGetParameterOverrideValues().getMap().size();
    }

    public boolean containsParameterOverrideValues(
        String key) {
      if (key == null) { throw new NullPointerException(); }
      return internalGetParameterOverrideValues().getMap().containsKey(key);
    }

    @Deprecated
    public Map<String, String> getParameterOverrideValues() {
      return getParameterOverrideValuesMap();
    }

    public Map<String, String> getParameterOverrideValuesMap() {
      return internalGetParameterOverrideValues().getMap();
    }

    public String getParameterOverrideValuesOrDefault(
        String key,
        String defaultValue) {
      if (key == null) { throw new NullPointerException(); }
      Map<String, String> map =
          internalGetParameterOverrideValues().getMap();
      return map.containsKey(key) ? map.get(key) : defaultValue;
    }

    public String getParameterOverrideValuesOrThrow(
        String key) {
      if (key == null) { throw new NullPointerException(); }
      Map<String, String> map =
          internalGetParameterOverrideValues().getMap();
      if (!map.containsKey(key)) {
        throw new IllegalArgumentException();
      }
      return map.get(key);
    }

    public Builder clearParameterOverrideValues() {
      internalGetMutableParameterOverrideValues().getMutableMap()
          .clear();
      return this;
    }

    public Builder removeParameterOverrideValues(
        String key) {
      if (key == null) { throw new NullPointerException(); }
      internalGetMutableParameterOverrideValues().getMutableMap()
          .remove(key);
      return this;
    }

    @Deprecated
    public Map<String, String>
        getMutableParameterOverrideValues() {
      return internalGetMutableParameterOverrideValues().getMutableMap();
    }

    /**
     * Both key and value must be non-null. Putting an existing key replaces its value.
     */
    public Builder putParameterOverrideValues(
        String key,
        String value) {
      if (key == null) { throw new NullPointerException(); }
      if (value == null) { throw new NullPointerException(); }
  internalGetMutableParameterOverrideValues().getMutableMap()
          .put(key, value);
      return this;
    }

    public Builder putAllParameterOverrideValues(
        Map<String, String> values) {
      internalGetMutableParameterOverrideValues().getMutableMap()
          .putAll(values);
      return this;
    }
    /**
     * Replaces unknown fields through the proto3 variant of the base method.
     */
    @Override
    public final Builder setUnknownFields(
        final UnknownFieldSet unknownFields) {
      return super.setUnknownFieldsProto3(unknownFields);
    }

    @Override
    public final Builder mergeUnknownFields(
        final UnknownFieldSet unknownFields) {
      return super.mergeUnknownFields(unknownFields);
    }



  }

  /**
   * Built once in the static initializer from the no-argument constructor, so every field has its
   * default. newBuilder, toBuilder and mergeFrom compare against this instance by identity.
   */
  private static final GetFlowRunSpecContextResponse DEFAULT_INSTANCE;
  static {
    DEFAULT_INSTANCE = new GetFlowRunSpecContextResponse();
  }

  public static GetFlowRunSpecContextResponse getDefaultInstance() {
    return DEFAULT_INSTANCE;
  }

  /**
   * A stateless parser shared by every parseFrom method and by Builder.mergeFrom. parsePartialFrom
   * simply runs the parsing constructor.
   */
  private static final Parser<GetFlowRunSpecContextResponse>
      PARSER = new AbstractParser<GetFlowRunSpecContextResponse>() {
    public GetFlowRunSpecContextResponse parsePartialFrom(
        CodedInputStream input,
        ExtensionRegistryLite extensionRegistry)
        throws InvalidProtocolBufferException {
        return new GetFlowRunSpecContextResponse(input, extensionRegistry);
    }
  };

  public static Parser<GetFlowRunSpecContextResponse> parser() {
    return PARSER;
  }

  /**
   * Returns the same shared PARSER as parser(), so reflective and static parsing behave alike.
   */
  @Override
  public Parser<GetFlowRunSpecContextResponse> getParserForType() {
    return PARSER;
  }

  @Override
  public GetFlowRunSpecContextResponse getDefaultInstanceForType() {
    return DEFAULT_INSTANCE;
  }

}
