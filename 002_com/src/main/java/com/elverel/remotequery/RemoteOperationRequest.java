/*
 * Holds one request for a remote operation as a Thrift struct of thirteen optional fields, and
 * converts it to and from Thrift protocols in two wire layouts. Callers fill fields through
 * chained setters or through setFieldValue keyed by the nested _Fields enum, and presence is
 * tracked per field so that unset fields are skipped on the wire, in equals, hashCode, compareTo
 * and toString. Object fields count as set when non-null, while the primitive timeoutMillis keeps
 * its presence in a one-bit flag that setters, clear, the copy constructor and both readers must
 * keep in step. read and write hand off to a field-tagged scheme or a compact tuple scheme, picked
 * by the protocol's own scheme class. Java serialization goes through the same write and read
 * using the compact protocol.
 */
package com.elverel.remotequery;

import com.elverel.services.remoteagents.thrift.ServiceRequestInfo;
import com.elverel.services.remoteagents.thrift.TableauServerAuth;

import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.BitSet;
import java.util.Collections;
import java.util.EnumMap;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;

import org.apache.thrift.EncodingUtils;
import org.apache.thrift.TBase;
import org.apache.thrift.TException;
import org.apache.thrift.TFieldIdEnum;
import org.apache.thrift.TFieldRequirementType;
import org.apache.thrift.meta_data.FieldMetaData;
import org.apache.thrift.meta_data.FieldValueMetaData;
import org.apache.thrift.meta_data.MapMetaData;
import org.apache.thrift.meta_data.StructMetaData;
import org.apache.thrift.protocol.TCompactProtocol;
import org.apache.thrift.protocol.TField;
import org.apache.thrift.protocol.TProtocol;
import org.apache.thrift.protocol.TStruct;
import org.apache.thrift.protocol.TTupleProtocol;
import org.apache.thrift.protocol.TType;
import org.apache.thrift.scheme.IScheme;
import org.apache.thrift.scheme.SchemeFactory;
import org.apache.thrift.scheme.StandardScheme;
import org.apache.thrift.scheme.TupleScheme;
import org.apache.thrift.transport.TIOStreamTransport;

/**
 * Implements TBase so generic Thrift code can read, write, copy and inspect it by field id, and
 * Comparable so instances sort field by field in declaration order; Serializable is routed through
 * Thrift encoding by writeObject and readObject below.
 */
public class RemoteOperationRequest implements TBase<RemoteOperationRequest, RemoteOperationRequest._Fields>, java.io.Serializable, Cloneable, Comparable<RemoteOperationRequest> {
  /**
   * Struct name passed to writeStructBegin by the field-tagged scheme; protocols that emit names
   * use it, binary protocols may ignore it.
   */
  private static final TStruct STRUCT_DESC = new TStruct("RemoteOperationRequest");

  /**
   * Each descriptor pairs a wire field id with its wire type; the ids must stay equal to the
   * _Fields ids and to the case labels in the standard reader, or fields will be skipped as
   * unknown on read.
   */
  private static final TField INFO_FIELD_DESC = new TField("info", TType.STRUCT, (short)1);
  private static final TField AUTH_FIELD_DESC = new TField("auth", TType.STRUCT, (short)2);
  private static final TField SITE_URI_FIELD_DESC = new TField("siteUri", TType.STRING, (short)3);
  private static final TField DATASOURCE_URI_FIELD_DESC = new TField("datasourceUri", TType.STRING, (short)4);
  private static final TField CONNECTION_NAME_FIELD_DESC = new TField("connectionName", TType.STRING, (short)5);
  private static final TField REMOTE_AGENT_ID_FIELD_DESC = new TField("remoteAgentId", TType.STRING, (short)6);
  private static final TField SESSION_ID_FIELD_DESC = new TField("sessionId", TType.STRING, (short)7);
  /**
   * Declared as a map on the wire; key and value types are written separately in the map header.
   */
  private static final TField REQUEST_ATTRIBUTES_FIELD_DESC = new TField("requestAttributes", TType.MAP, (short)8);
  private static final TField OPERATION_TYPE_FIELD_DESC = new TField("operationType", TType.STRING, (short)9);
  /**
   * Binary data travels with the STRING wire type, so only the metadata flag and the use of
   * readBinary/writeBinary distinguish it from text fields.
   */
  private static final TField REQUEST_BINARY_DATA_FIELD_DESC = new TField("requestBinaryData", TType.STRING, (short)10);
  /**
   * The only non-object field; its presence cannot be told from null, which is why it needs the
   * isset bitfield.
   */
  private static final TField TIMEOUT_MILLIS_FIELD_DESC = new TField("timeoutMillis", TType.I32, (short)11);
  private static final TField POOL_ID_FIELD_DESC = new TField("poolId", TType.STRING, (short)12);
  private static final TField SITE_LUID_FIELD_DESC = new TField("siteLuid", TType.STRING, (short)13);

  /**
   * Both factories are shared and stateless; scheme() picks one per call based on the protocol,
   * and each getScheme call returns a new scheme object.
   */
  private static final SchemeFactory STANDARD_SCHEME_FACTORY = new RemoteOperationRequestStandardSchemeFactory();
  private static final SchemeFactory TUPLE_SCHEME_FACTORY = new RemoteOperationRequestTupleSchemeFactory();

  /**
   * Public so callers may assign directly; for every object field a null value is the same as
   * unset, so direct assignment also changes presence.
   */
  public @org.apache.thrift.annotation.Nullable ServiceRequestInfo info; // optional
  public @org.apache.thrift.annotation.Nullable TableauServerAuth auth; // optional
  public @org.apache.thrift.annotation.Nullable String siteUri; // optional
  public @org.apache.thrift.annotation.Nullable String datasourceUri; // optional
  public @org.apache.thrift.annotation.Nullable String connectionName; // optional
  public @org.apache.thrift.annotation.Nullable String remoteAgentId; // optional
  public @org.apache.thrift.annotation.Nullable String sessionId; // optional
  public @org.apache.thrift.annotation.Nullable Map<String,String> requestAttributes; // optional
  public @org.apache.thrift.annotation.Nullable String operationType; // optional
  /**
   * Holds the bytes as a ByteBuffer; equality, hashing and writing use only the bytes between
   * position and limit.
   */
  public @org.apache.thrift.annotation.Nullable ByteBuffer requestBinaryData; // optional
  /**
   * Defaults to 0; whether 0 means an explicit value or nothing is decided only by the bit at
   * __TIMEOUTMILLIS_ISSET_ID, not by this value.
   */
  public int timeoutMillis; // optional
  public @org.apache.thrift.annotation.Nullable String poolId; // optional
  public @org.apache.thrift.annotation.Nullable String siteLuid; // optional

  /** The set of fields this struct contains, along with convenience methods for finding and manipulating them. */
  public enum _Fields implements TFieldIdEnum {
    /**
     * Each constant carries the wire id and the field name; findByThriftId maps ids back, and
     * byName maps names back, so both lookups must agree with these pairs.
     */
    INFO((short)1, "info"),
    AUTH((short)2, "auth"),
    SITE_URI((short)3, "siteUri"),
    DATASOURCE_URI((short)4, "datasourceUri"),
    CONNECTION_NAME((short)5, "connectionName"),
    REMOTE_AGENT_ID((short)6, "remoteAgentId"),
    SESSION_ID((short)7, "sessionId"),
    REQUEST_ATTRIBUTES((short)8, "requestAttributes"),
    OPERATION_TYPE((short)9, "operationType"),
    REQUEST_BINARY_DATA((short)10, "requestBinaryData"),
    TIMEOUT_MILLIS((short)11, "timeoutMillis"),
    POOL_ID((short)12, "poolId"),
    SITE_LUID((short)13, "siteLuid");

    /**
     * Name index filled once at class load; lookups are exact and case-sensitive.
     */
    private static final Map<String, _Fields> byName = new HashMap<String, _Fields>();

    static {
      // Iterates every constant so adding a constant here automatically registers its name, with
      // no second list to maintain.
      for (_Fields field : EnumSet.allOf(_Fields.class)) {
        byName.put(field.getFieldName(), field);
      }
    }

    /**
     * Find the _Fields constant that matches fieldId, or null if its not found.
     */
    @org.apache.thrift.annotation.Nullable
    public static _Fields findByThriftId(int fieldId) {
      // Explicit switch over ids 1 to 13; any other id, including 0 or negative values, yields
      // null, which the standard reader treats by skipping the field.
      switch(fieldId) {
        case 1: // INFO
          return INFO;
        case 2: // AUTH
          return AUTH;
        case 3: // SITE_URI
          return SITE_URI;
        case 4: // DATASOURCE_URI
          return DATASOURCE_URI;
        case 5: // CONNECTION_NAME
          return CONNECTION_NAME;
        case 6: // REMOTE_AGENT_ID
          return REMOTE_AGENT_ID;
        case 7: // SESSION_ID
          return SESSION_ID;
        case 8: // REQUEST_ATTRIBUTES
          return REQUEST_ATTRIBUTES;
        case 9: // OPERATION_TYPE
          return OPERATION_TYPE;
        case 10: // REQUEST_BINARY_DATA
          return REQUEST_BINARY_DATA;
        case 11: // TIMEOUT_MILLIS
          return TIMEOUT_MILLIS;
        case 12: // POOL_ID
          return POOL_ID;
        case 13: // SITE_LUID
          return SITE_LUID;
        default:
          return null;
      }
    }

    /**
     * Find the _Fields constant that matches fieldId, throwing an exception
     * if it is not found.
     */
    public static _Fields findByThriftIdOrThrow(int fieldId) {
      // Wraps the nullable lookup; an id outside 1 to 13, for example 14, raises
      // IllegalArgumentException with that id in the message.
      _Fields fields = findByThriftId(fieldId);
      if (fields == null) throw new IllegalArgumentException("Field " + fieldId + " doesn't exist!");
      return fields;
    }

    /**
     * Find the _Fields constant that matches name, or null if its not found.
     */
    @org.apache.thrift.annotation.Nullable
    public static _Fields findByName(String name) {
      // Returns null for names not in the table, such as "SiteUri" with a capital S.
      return byName.get(name);
    }

    /**
     * Kept as short because Thrift field ids are 16-bit on the wire.
     */
    private final short _thriftId;
    private final String _fieldName;

    _Fields(short thriftId, String fieldName) {
      _thriftId = thriftId;
      _fieldName = fieldName;
    }

    public short getThriftFieldId() {
      return _thriftId;
    }

    public String getFieldName() {
      return _fieldName;
    }
  }

  // isset id assignments
  private static final int __TIMEOUTMILLIS_ISSET_ID = 0;
  /**
   * Bit 0 records whether timeoutMillis is set; the other seven bits are unused since no other
   * field is primitive.
   */
  private byte __isset_bitfield = 0;
  /**
   * Lists all thirteen fields, since none is required.
   */
  private static final _Fields optionals[] = {_Fields.INFO,_Fields.AUTH,_Fields.SITE_URI,_Fields.DATASOURCE_URI,_Fields.CONNECTION_NAME,_Fields.REMOTE_AGENT_ID,_Fields.SESSION_ID,_Fields.REQUEST_ATTRIBUTES,_Fields.OPERATION_TYPE,_Fields.REQUEST_BINARY_DATA,_Fields.TIMEOUT_MILLIS,_Fields.POOL_ID,_Fields.SITE_LUID};
  public static final Map<_Fields, FieldMetaData> metaDataMap;
  static {
    // EnumMap keeps entries in enum order, the same order as the wire ids.
    Map<_Fields, FieldMetaData> tmpMap = new EnumMap<_Fields, FieldMetaData>(_Fields.class);
    tmpMap.put(_Fields.INFO, new FieldMetaData("info", TFieldRequirementType.OPTIONAL, 
        new StructMetaData(TType.STRUCT, ServiceRequestInfo.class)));
    tmpMap.put(_Fields.AUTH, new FieldMetaData("auth", TFieldRequirementType.OPTIONAL, 
        new StructMetaData(TType.STRUCT, TableauServerAuth.class)));
    tmpMap.put(_Fields.SITE_URI, new FieldMetaData("siteUri", TFieldRequirementType.OPTIONAL, 
        new FieldValueMetaData(TType.STRING)));
    tmpMap.put(_Fields.DATASOURCE_URI, new FieldMetaData("datasourceUri", TFieldRequirementType.OPTIONAL, 
        new FieldValueMetaData(TType.STRING)));
    tmpMap.put(_Fields.CONNECTION_NAME, new FieldMetaData("connectionName", TFieldRequirementType.OPTIONAL, 
        new FieldValueMetaData(TType.STRING)));
    tmpMap.put(_Fields.REMOTE_AGENT_ID, new FieldMetaData("remoteAgentId", TFieldRequirementType.OPTIONAL, 
        new FieldValueMetaData(TType.STRING)));
    tmpMap.put(_Fields.SESSION_ID, new FieldMetaData("sessionId", TFieldRequirementType.OPTIONAL, 
        new FieldValueMetaData(TType.STRING)));
    // Map metadata records both key and value as strings, matching the map header written by the
    // standard scheme.
    tmpMap.put(_Fields.REQUEST_ATTRIBUTES, new FieldMetaData("requestAttributes", TFieldRequirementType.OPTIONAL, 
        new MapMetaData(TType.MAP, 
            new FieldValueMetaData(TType.STRING), 
            new FieldValueMetaData(TType.STRING))));
    tmpMap.put(_Fields.OPERATION_TYPE, new FieldMetaData("operationType", TFieldRequirementType.OPTIONAL, 
        new FieldValueMetaData(TType.STRING)));
    tmpMap.put(_Fields.REQUEST_BINARY_DATA, new FieldMetaData("requestBinaryData", TFieldRequirementType.OPTIONAL, 
        new FieldValueMetaData(TType.STRING        , true)));
    tmpMap.put(_Fields.TIMEOUT_MILLIS, new FieldMetaData("timeoutMillis", TFieldRequirementType.OPTIONAL, 
        new FieldValueMetaData(TType.I32)));
    tmpMap.put(_Fields.POOL_ID, new FieldMetaData("poolId", TFieldRequirementType.OPTIONAL, 
        new FieldValueMetaData(TType.STRING)));
    tmpMap.put(_Fields.SITE_LUID, new FieldMetaData("siteLuid", TFieldRequirementType.OPTIONAL, 
        new FieldValueMetaData(TType.STRING)));
    // Exposed read-only so metadata registered below cannot be changed by callers.
    metaDataMap = Collections.unmodifiableMap(tmpMap);
    // Registers this struct's metadata in Thrift's global registry under the class, so
    // reflection-style code can look it up without an instance.
    FieldMetaData.addStructMetaDataMap(RemoteOperationRequest.class, metaDataMap);
  }

  /**
   * Leaves every object field null, timeoutMillis at 0 and its bit cleared, so a new instance has
   * no field set.
   */
  public RemoteOperationRequest() {
  }

  /**
   * Performs a deep copy on <i>other</i>.
   */
  public RemoteOperationRequest(RemoteOperationRequest other) {
    // Copying the whole bitfield first carries over timeoutMillis presence; the value itself is
    // copied further down without a check.
    __isset_bitfield = other.__isset_bitfield;
    if (other.isSetInfo()) {
      // Nested structs are copied through their own copy constructors so later changes to the
      // source's sub-struct do not reach this copy.
      this.info = new ServiceRequestInfo(other.info);
    }
    if (other.isSetAuth()) {
      this.auth = new TableauServerAuth(other.auth);
    }
    if (other.isSetSiteUri()) {
      // Strings are immutable, so sharing the reference is enough for a deep copy.
      this.siteUri = other.siteUri;
    }
    if (other.isSetDatasourceUri()) {
      this.datasourceUri = other.datasourceUri;
    }
    if (other.isSetConnectionName()) {
      this.connectionName = other.connectionName;
    }
    if (other.isSetRemoteAgentId()) {
      this.remoteAgentId = other.remoteAgentId;
    }
    if (other.isSetSessionId()) {
      this.sessionId = other.sessionId;
    }
    if (other.isSetRequestAttributes()) {
      // A new HashMap gives this copy its own entry set; keys and values are strings and can be
      // shared.
      Map<String,String> __this__requestAttributes = new HashMap<String,String>(other.requestAttributes);
      this.requestAttributes = __this__requestAttributes;
    }
    if (other.isSetOperationType()) {
      this.operationType = other.operationType;
    }
    if (other.isSetRequestBinaryData()) {
      // Copies the remaining bytes into a fresh buffer, so the copy does not share storage or
      // position with the source.
      this.requestBinaryData = org.apache.thrift.TBaseHelper.copyBinary(other.requestBinaryData);
    }
    // Copied regardless of presence; with the bit also copied, an unset source gives an unset copy
    // holding the same stale number.
    this.timeoutMillis = other.timeoutMillis;
    if (other.isSetPoolId()) {
      this.poolId = other.poolId;
    }
    if (other.isSetSiteLuid()) {
      this.siteLuid = other.siteLuid;
    }
  }

  /**
   * Satisfies TBase by delegating to the copy constructor, so both paths copy the same way.
   */
  public RemoteOperationRequest deepCopy() {
    return new RemoteOperationRequest(this);
  }

  @Override
  public void clear() {
    // Returns the struct to the same state as the no-argument constructor: all objects null, bit
    // cleared, number zeroed.
    this.info = null;
    this.auth = null;
    this.siteUri = null;
    this.datasourceUri = null;
    this.connectionName = null;
    this.remoteAgentId = null;
    this.sessionId = null;
    this.requestAttributes = null;
    this.operationType = null;
    this.requestBinaryData = null;
    // The bit is cleared before the value is reset; either order works, but both steps are needed,
    // since zeroing alone would still report the field as set.
    setTimeoutMillisIsSet(false);
    this.timeoutMillis = 0;
    this.poolId = null;
    this.siteLuid = null;
  }

  @org.apache.thrift.annotation.Nullable
  public ServiceRequestInfo getInfo() {
    return this.info;
  }

  /**
   * Passing null here unsets the field, because presence for object fields is just a null check.
   */
  public RemoteOperationRequest setInfo(@org.apache.thrift.annotation.Nullable ServiceRequestInfo info) {
    this.info = info;
    return this;
  }

  public void unsetInfo() {
    this.info = null;
  }

  /** Returns true if field info is set (has been assigned a value) and false otherwise */
  public boolean isSetInfo() {
    // Presence test used by equals, hashCode, compareTo, toString and both writers.
    return this.info != null;
  }

  /**
   * Passing true does nothing for an object field; it only has an effect when false, where it
   * clears the value. Readers call it with true after assigning, so presence comes from the
   * assignment.
   */
  public void setInfoIsSet(boolean value) {
    if (!value) {
      this.info = null;
    }
  }

  @org.apache.thrift.annotation.Nullable
  public TableauServerAuth getAuth() {
    return this.auth;
  }

  public RemoteOperationRequest setAuth(@org.apache.thrift.annotation.Nullable TableauServerAuth auth) {
    this.auth = auth;
    return this;
  }

  public void unsetAuth() {
    this.auth = null;
  }

  /** Returns true if field auth is set (has been assigned a value) and false otherwise */
  public boolean isSetAuth() {
    return this.auth != null;
  }

  public void setAuthIsSet(boolean value) {
    if (!value) {
      this.auth = null;
    }
  }

  @org.apache.thrift.annotation.Nullable
  public String getSiteUri() {
    return this.siteUri;
  }

  public RemoteOperationRequest setSiteUri(@org.apache.thrift.annotation.Nullable String siteUri) {
    this.siteUri = siteUri;
    return this;
  }

  public void unsetSiteUri() {
    this.siteUri = null;
  }

  /** Returns true if field siteUri is set (has been assigned a value) and false otherwise */
  public boolean isSetSiteUri() {
    return this.siteUri != null;
  }

  public void setSiteUriIsSet(boolean value) {
    if (!value) {
      this.siteUri = null;
    }
  }

  @org.apache.thrift.annotation.Nullable
  public String getDatasourceUri() {
    return this.datasourceUri;
  }

  public RemoteOperationRequest setDatasourceUri(@org.apache.thrift.annotation.Nullable String datasourceUri) {
    this.datasourceUri = datasourceUri;
    return this;
  }

  public void unsetDatasourceUri() {
    this.datasourceUri = null;
  }

  /** Returns true if field datasourceUri is set (has been assigned a value) and false otherwise */
  public boolean isSetDatasourceUri() {
    return this.datasourceUri != null;
  }

  public void setDatasourceUriIsSet(boolean value) {
    if (!value) {
      this.datasourceUri = null;
    }
  }

  @org.apache.thrift.annotation.Nullable
  public String getConnectionName() {
    return this.connectionName;
  }

  public RemoteOperationRequest setConnectionName(@org.apache.thrift.annotation.Nullable String connectionName) {
    this.connectionName = connectionName;
    return this;
  }

  public void unsetConnectionName() {
    this.connectionName = null;
  }

  /** Returns true if field connectionName is set (has been assigned a value) and false otherwise */
  public boolean isSetConnectionName() {
    return this.connectionName != null;
  }

  public void setConnectionNameIsSet(boolean value) {
    if (!value) {
      this.connectionName = null;
    }
  }

  @org.apache.thrift.annotation.Nullable
  public String getRemoteAgentId() {
    return this.remoteAgentId;
  }

  public RemoteOperationRequest setRemoteAgentId(@org.apache.thrift.annotation.Nullable String remoteAgentId) {
    this.remoteAgentId = remoteAgentId;
    return this;
  }

  public void unsetRemoteAgentId() {
    this.remoteAgentId = null;
  }

  /** Returns true if field remoteAgentId is set (has been assigned a value) and false otherwise */
  public boolean isSetRemoteAgentId() {
    return this.remoteAgentId != null;
  }

  public void setRemoteAgentIdIsSet(boolean value) {
    if (!value) {
      this.remoteAgentId = null;
    }
  }

  @org.apache.thrift.annotation.Nullable
  public String getSessionId() {
    return this.sessionId;
  }

  public RemoteOperationRequest setSessionId(@org.apache.thrift.annotation.Nullable String sessionId) {
    this.sessionId = sessionId;
    return this;
  }

  public void unsetSessionId() {
    this.sessionId = null;
  }

  /** Returns true if field sessionId is set (has been assigned a value) and false otherwise */
  public boolean isSetSessionId() {
    return this.sessionId != null;
  }

  public void setSessionIdIsSet(boolean value) {
    if (!value) {
      this.sessionId = null;
    }
  }

  /**
   * Reports 0 when the map is absent, so callers can size without a null check, though 0 does not
   * tell absent from empty.
   */
  public int getRequestAttributesSize() {
    return (this.requestAttributes == null) ? 0 : this.requestAttributes.size();
  }

  /**
   * Creates the map on first use, so calling this on an unset field makes it set; a repeated key
   * replaces the earlier value as HashMap does.
   */
  public void putToRequestAttributes(String key, String val) {
    if (this.requestAttributes == null) {
      this.requestAttributes = new HashMap<String,String>();
    }
    this.requestAttributes.put(key, val);
  }

  @org.apache.thrift.annotation.Nullable
  public Map<String,String> getRequestAttributes() {
    // Returns the live map, so changes made through it are changes to this struct.
    return this.requestAttributes;
  }

  /**
   * Stores the caller's map by reference rather than copying it.
   */
  public RemoteOperationRequest setRequestAttributes(@org.apache.thrift.annotation.Nullable Map<String,String> requestAttributes) {
    this.requestAttributes = requestAttributes;
    return this;
  }

  public void unsetRequestAttributes() {
    this.requestAttributes = null;
  }

  /** Returns true if field requestAttributes is set (has been assigned a value) and false otherwise */
  public boolean isSetRequestAttributes() {
    return this.requestAttributes != null;
  }

  public void setRequestAttributesIsSet(boolean value) {
    if (!value) {
      this.requestAttributes = null;
    }
  }

  @org.apache.thrift.annotation.Nullable
  public String getOperationType() {
    return this.operationType;
  }

  public RemoteOperationRequest setOperationType(@org.apache.thrift.annotation.Nullable String operationType) {
    this.operationType = operationType;
    return this;
  }

  public void unsetOperationType() {
    this.operationType = null;
  }

  /** Returns true if field operationType is set (has been assigned a value) and false otherwise */
  public boolean isSetOperationType() {
    return this.operationType != null;
  }

  public void setOperationTypeIsSet(boolean value) {
    if (!value) {
      this.operationType = null;
    }
  }

  /**
   * Replaces the field with a right-sized buffer before reading its array, because a buffer with
   * an offset or extra capacity would expose bytes beyond the value; the setter copies again, so
   * each call allocates a fresh buffer and returns that buffer's array, which stays the field's
   * storage until the next change.
   */
  public byte[] getRequestBinaryData() {
    setRequestBinaryData(org.apache.thrift.TBaseHelper.rightSize(requestBinaryData));
    // Returns null when unset; for an empty value it returns a zero-length array.
    return requestBinaryData == null ? null : requestBinaryData.array();
  }

  /**
   * Hands out a separate copy of the remaining bytes so callers cannot shift the field's position
   * or change its contents.
   */
  public ByteBuffer bufferForRequestBinaryData() {
    return org.apache.thrift.TBaseHelper.copyBinary(requestBinaryData);
  }

  public RemoteOperationRequest setRequestBinaryData(byte[] requestBinaryData) {
    // Copies the array so later writes by the caller into their own array do not change this
    // struct; null unsets the field.
    this.requestBinaryData = requestBinaryData == null ? (ByteBuffer)null : ByteBuffer.wrap(Arrays.copyOf(requestBinaryData, requestBinaryData.length));
    return this;
  }

  public RemoteOperationRequest setRequestBinaryData(@org.apache.thrift.annotation.Nullable ByteBuffer requestBinaryData) {
    // Copies the remaining bytes of the given buffer; null passes through and unsets the field.
    this.requestBinaryData = org.apache.thrift.TBaseHelper.copyBinary(requestBinaryData);
    return this;
  }

  public void unsetRequestBinaryData() {
    this.requestBinaryData = null;
  }

  /** Returns true if field requestBinaryData is set (has been assigned a value) and false otherwise */
  public boolean isSetRequestBinaryData() {
    return this.requestBinaryData != null;
  }

  public void setRequestBinaryDataIsSet(boolean value) {
    if (!value) {
      this.requestBinaryData = null;
    }
  }

  public int getTimeoutMillis() {
    return this.timeoutMillis;
  }

  /**
   * Assigning the value and setting the bit go together; writing the public field directly would
   * leave the bit unchanged and the value unwritten.
   */
  public RemoteOperationRequest setTimeoutMillis(int timeoutMillis) {
    this.timeoutMillis = timeoutMillis;
    setTimeoutMillisIsSet(true);
    return this;
  }

  /**
   * Clears only the bit; the old number stays in the field but is no longer written, compared,
   * hashed or printed.
   */
  public void unsetTimeoutMillis() {
    __isset_bitfield = EncodingUtils.clearBit(__isset_bitfield, __TIMEOUTMILLIS_ISSET_ID);
  }

  /** Returns true if field timeoutMillis is set (has been assigned a value) and false otherwise */
  public boolean isSetTimeoutMillis() {
    // Tests bit 0 of the bitfield; this is the sole presence rule for timeoutMillis.
    return EncodingUtils.testBit(__isset_bitfield, __TIMEOUTMILLIS_ISSET_ID);
  }

  /**
   * Unlike the object fields, true really marks the field present here, and the readers rely on
   * that after assigning the value.
   */
  public void setTimeoutMillisIsSet(boolean value) {
    __isset_bitfield = EncodingUtils.setBit(__isset_bitfield, __TIMEOUTMILLIS_ISSET_ID, value);
  }

  @org.apache.thrift.annotation.Nullable
  public String getPoolId() {
    return this.poolId;
  }

  public RemoteOperationRequest setPoolId(@org.apache.thrift.annotation.Nullable String poolId) {
    this.poolId = poolId;
    return this;
  }

  public void unsetPoolId() {
    this.poolId = null;
  }

  /** Returns true if field poolId is set (has been assigned a value) and false otherwise */
  public boolean isSetPoolId() {
    return this.poolId != null;
  }

  public void setPoolIdIsSet(boolean value) {
    if (!value) {
      this.poolId = null;
    }
  }

  @org.apache.thrift.annotation.Nullable
  public String getSiteLuid() {
    return this.siteLuid;
  }

  public RemoteOperationRequest setSiteLuid(@org.apache.thrift.annotation.Nullable String siteLuid) {
    this.siteLuid = siteLuid;
    return this;
  }

  public void unsetSiteLuid() {
    this.siteLuid = null;
  }

  /** Returns true if field siteLuid is set (has been assigned a value) and false otherwise */
  public boolean isSetSiteLuid() {
    return this.siteLuid != null;
  }

  public void setSiteLuidIsSet(boolean value) {
    if (!value) {
      this.siteLuid = null;
    }
  }

  /**
   * Generic setter keyed by field: null unsets, anything else is cast to the field's type, so a
   * value of the wrong type fails with ClassCastException before any change is made.
   */
  public void setFieldValue(_Fields field, @org.apache.thrift.annotation.Nullable Object value) {
    switch (field) {
    case INFO:
      if (value == null) {
        unsetInfo();
      } else {
        setInfo((ServiceRequestInfo)value);
      }
      break;

    case AUTH:
      if (value == null) {
        unsetAuth();
      } else {
        setAuth((TableauServerAuth)value);
      }
      break;

    case SITE_URI:
      if (value == null) {
        unsetSiteUri();
      } else {
        setSiteUri((String)value);
      }
      break;

    case DATASOURCE_URI:
      if (value == null) {
        unsetDatasourceUri();
      } else {
        setDatasourceUri((String)value);
      }
      break;

    case CONNECTION_NAME:
      if (value == null) {
        unsetConnectionName();
      } else {
        setConnectionName((String)value);
      }
      break;

    case REMOTE_AGENT_ID:
      if (value == null) {
        unsetRemoteAgentId();
      } else {
        setRemoteAgentId((String)value);
      }
      break;

    case SESSION_ID:
      if (value == null) {
        unsetSessionId();
      } else {
        setSessionId((String)value);
      }
      break;

    case REQUEST_ATTRIBUTES:
      if (value == null) {
        unsetRequestAttributes();
      } else {
        setRequestAttributes((Map<String,String>)value);
      }
      break;

    case OPERATION_TYPE:
      if (value == null) {
        unsetOperationType();
      } else {
        setOperationType((String)value);
      }
      break;

    case REQUEST_BINARY_DATA:
      if (value == null) {
        unsetRequestBinaryData();
      } else {
        // Accepts either a byte array or a ByteBuffer for the binary field; any other type fails
        // at the ByteBuffer cast.
        if (value instanceof byte[]) {
          setRequestBinaryData((byte[])value);
        } else {
          setRequestBinaryData((ByteBuffer)value);
        }
      }
      break;

    case TIMEOUT_MILLIS:
      if (value == null) {
        unsetTimeoutMillis();
      } else {
        // Unboxes the Integer and goes through the typed setter so the presence bit is set too.
        setTimeoutMillis((Integer)value);
      }
      break;

    case POOL_ID:
      if (value == null) {
        unsetPoolId();
      } else {
        setPoolId((String)value);
      }
      break;

    case SITE_LUID:
      if (value == null) {
        unsetSiteLuid();
      } else {
        setSiteLuid((String)value);
      }
      break;

    }
  }

  @org.apache.thrift.annotation.Nullable
  public Object getFieldValue(_Fields field) {
    switch (field) {
    case INFO:
      return getInfo();

    case AUTH:
      return getAuth();

    case SITE_URI:
      return getSiteUri();

    case DATASOURCE_URI:
      return getDatasourceUri();

    case CONNECTION_NAME:
      return getConnectionName();

    case REMOTE_AGENT_ID:
      return getRemoteAgentId();

    case SESSION_ID:
      return getSessionId();

    case REQUEST_ATTRIBUTES:
      return getRequestAttributes();

    case OPERATION_TYPE:
      return getOperationType();

    case REQUEST_BINARY_DATA:
      return getRequestBinaryData();

    case TIMEOUT_MILLIS:
      // Boxes the stored int even when the field is unset, so an unset timeout reads as 0 here;
      // use isSet to tell them apart.
      return getTimeoutMillis();

    case POOL_ID:
      return getPoolId();

    case SITE_LUID:
      return getSiteLuid();

    }
    // Reached only if a constant has no case above; a null field fails earlier, since switching on
    // a null enum throws NullPointerException.
    throw new IllegalStateException();
  }

  /** Returns true if field corresponding to fieldID is set (has been assigned a value) and false otherwise */
  public boolean isSet(_Fields field) {
    // Rejects null explicitly, so the caller sees IllegalArgumentException rather than a
    // NullPointerException from the switch.
    if (field == null) {
      throw new IllegalArgumentException();
    }

    switch (field) {
    case INFO:
      return isSetInfo();
    case AUTH:
      return isSetAuth();
    case SITE_URI:
      return isSetSiteUri();
    case DATASOURCE_URI:
      return isSetDatasourceUri();
    case CONNECTION_NAME:
      return isSetConnectionName();
    case REMOTE_AGENT_ID:
      return isSetRemoteAgentId();
    case SESSION_ID:
      return isSetSessionId();
    case REQUEST_ATTRIBUTES:
      return isSetRequestAttributes();
    case OPERATION_TYPE:
      return isSetOperationType();
    case REQUEST_BINARY_DATA:
      return isSetRequestBinaryData();
    case TIMEOUT_MILLIS:
      return isSetTimeoutMillis();
    case POOL_ID:
      return isSetPoolId();
    case SITE_LUID:
      return isSetSiteLuid();
    }
    throw new IllegalStateException();
  }

  @Override
  public boolean equals(Object that) {
    // Any non-RemoteOperationRequest argument, including null, is unequal.
    if (that instanceof RemoteOperationRequest)
      return this.equals((RemoteOperationRequest)that);
    return false;
  }

  public boolean equals(RemoteOperationRequest that) {
    if (that == null)
      return false;
    if (this == that)
      return true;

    // Two fields match when both are unset, or both are set with equal values; exactly one set
    // means unequal.
    boolean this_present_info = true && this.isSetInfo();
    boolean that_present_info = true && that.isSetInfo();
    if (this_present_info || that_present_info) {
      if (!(this_present_info && that_present_info))
        return false;
      if (!this.info.equals(that.info))
        return false;
    }

    boolean this_present_auth = true && this.isSetAuth();
    boolean that_present_auth = true && that.isSetAuth();
    if (this_present_auth || that_present_auth) {
      if (!(this_present_auth && that_present_auth))
        return false;
      if (!this.auth.equals(that.auth))
        return false;
    }

    boolean this_present_siteUri = true && this.isSetSiteUri();
    boolean that_present_siteUri = true && that.isSetSiteUri();
    if (this_present_siteUri || that_present_siteUri) {
      if (!(this_present_siteUri && that_present_siteUri))
        return false;
      if (!this.siteUri.equals(that.siteUri))
        return false;
    }

    boolean this_present_datasourceUri = true && this.isSetDatasourceUri();
    boolean that_present_datasourceUri = true && that.isSetDatasourceUri();
    if (this_present_datasourceUri || that_present_datasourceUri) {
      if (!(this_present_datasourceUri && that_present_datasourceUri))
        return false;
      if (!this.datasourceUri.equals(that.datasourceUri))
        return false;
    }

    boolean this_present_connectionName = true && this.isSetConnectionName();
    boolean that_present_connectionName = true && that.isSetConnectionName();
    if (this_present_connectionName || that_present_connectionName) {
      if (!(this_present_connectionName && that_present_connectionName))
        return false;
      if (!this.connectionName.equals(that.connectionName))
        return false;
    }

    boolean this_present_remoteAgentId = true && this.isSetRemoteAgentId();
    boolean that_present_remoteAgentId = true && that.isSetRemoteAgentId();
    if (this_present_remoteAgentId || that_present_remoteAgentId) {
      if (!(this_present_remoteAgentId && that_present_remoteAgentId))
        return false;
      if (!this.remoteAgentId.equals(that.remoteAgentId))
        return false;
    }

    boolean this_present_sessionId = true && this.isSetSessionId();
    boolean that_present_sessionId = true && that.isSetSessionId();
    if (this_present_sessionId || that_present_sessionId) {
      if (!(this_present_sessionId && that_present_sessionId))
        return false;
      if (!this.sessionId.equals(that.sessionId))
        return false;
    }

    boolean this_present_requestAttributes = true && this.isSetRequestAttributes();
    boolean that_present_requestAttributes = true && that.isSetRequestAttributes();
    if (this_present_requestAttributes || that_present_requestAttributes) {
      if (!(this_present_requestAttributes && that_present_requestAttributes))
        return false;
      // HashMap equality: same key set and equal values, regardless of insertion order.
      if (!this.requestAttributes.equals(that.requestAttributes))
        return false;
    }

    boolean this_present_operationType = true && this.isSetOperationType();
    boolean that_present_operationType = true && that.isSetOperationType();
    if (this_present_operationType || that_present_operationType) {
      if (!(this_present_operationType && that_present_operationType))
        return false;
      if (!this.operationType.equals(that.operationType))
        return false;
    }

    boolean this_present_requestBinaryData = true && this.isSetRequestBinaryData();
    boolean that_present_requestBinaryData = true && that.isSetRequestBinaryData();
    if (this_present_requestBinaryData || that_present_requestBinaryData) {
      if (!(this_present_requestBinaryData && that_present_requestBinaryData))
        return false;
      // ByteBuffer equality compares only the bytes from position to limit, so two buffers with
      // different capacities but the same remaining bytes are equal.
      if (!this.requestBinaryData.equals(that.requestBinaryData))
        return false;
    }

    boolean this_present_timeoutMillis = true && this.isSetTimeoutMillis();
    boolean that_present_timeoutMillis = true && that.isSetTimeoutMillis();
    if (this_present_timeoutMillis || that_present_timeoutMillis) {
      if (!(this_present_timeoutMillis && that_present_timeoutMillis))
        return false;
      // Compared only when both bits are set, so two requests with the timeout unset are equal
      // even if their stale numbers differ.
      if (this.timeoutMillis != that.timeoutMillis)
        return false;
    }

    boolean this_present_poolId = true && this.isSetPoolId();
    boolean that_present_poolId = true && that.isSetPoolId();
    if (this_present_poolId || that_present_poolId) {
      if (!(this_present_poolId && that_present_poolId))
        return false;
      if (!this.poolId.equals(that.poolId))
        return false;
    }

    boolean this_present_siteLuid = true && this.isSetSiteLuid();
    boolean that_present_siteLuid = true && that.isSetSiteLuid();
    if (this_present_siteLuid || that_present_siteLuid) {
      if (!(this_present_siteLuid && that_present_siteLuid))
        return false;
      if (!this.siteLuid.equals(that.siteLuid))
        return false;
    }

    return true;
  }

  @Override
  public int hashCode() {
    // Mixes a presence marker and then the value for each field in order; with nothing set, the
    // first step gives 1 * 8191 + 524287 = 532478, and each later step repeats the
    // multiply-and-add with int overflow wrapping silently.
    int hashCode = 1;

    // Different markers for set and unset keep a set field and an unset field from hashing alike,
    // matching equals, which treats them as different.
    hashCode = hashCode * 8191 + ((isSetInfo()) ? 131071 : 524287);
    if (isSetInfo())
      hashCode = hashCode * 8191 + info.hashCode();

    hashCode = hashCode * 8191 + ((isSetAuth()) ? 131071 : 524287);
    if (isSetAuth())
      hashCode = hashCode * 8191 + auth.hashCode();

    hashCode = hashCode * 8191 + ((isSetSiteUri()) ? 131071 : 524287);
    if (isSetSiteUri())
      hashCode = hashCode * 8191 + siteUri.hashCode();

    hashCode = hashCode * 8191 + ((isSetDatasourceUri()) ? 131071 : 524287);
    if (isSetDatasourceUri())
      hashCode = hashCode * 8191 + datasourceUri.hashCode();

    hashCode = hashCode * 8191 + ((isSetConnectionName()) ? 131071 : 524287);
    if (isSetConnectionName())
      hashCode = hashCode * 8191 + connectionName.hashCode();

    hashCode = hashCode * 8191 + ((isSetRemoteAgentId()) ? 131071 : 524287);
    if (isSetRemoteAgentId())
      hashCode = hashCode * 8191 + remoteAgentId.hashCode();

    hashCode = hashCode * 8191 + ((isSetSessionId()) ? 131071 : 524287);
    if (isSetSessionId())
      hashCode = hashCode * 8191 + sessionId.hashCode();

    hashCode = hashCode * 8191 + ((isSetRequestAttributes()) ? 131071 : 524287);
    if (isSetRequestAttributes())
      hashCode = hashCode * 8191 + requestAttributes.hashCode();

    hashCode = hashCode * 8191 + ((isSetOperationType()) ? 131071 : 524287);
    if (isSetOperationType())
      hashCode = hashCode * 8191 + operationType.hashCode();

    hashCode = hashCode * 8191 + ((isSetRequestBinaryData()) ? 131071 : 524287);
    // ByteBuffer's hash covers only the remaining bytes, consistent with its equals used above.
    if (isSetRequestBinaryData())
      hashCode = hashCode * 8191 + requestBinaryData.hashCode();

    hashCode = hashCode * 8191 + ((isSetTimeoutMillis()) ? 131071 : 524287);
    // The int value is added directly; an unset timeout contributes only the marker, so stale
    // numbers do not affect the hash.
    if (isSetTimeoutMillis())
      hashCode = hashCode * 8191 + timeoutMillis;

    hashCode = hashCode * 8191 + ((isSetPoolId()) ? 131071 : 524287);
    if (isSetPoolId())
      hashCode = hashCode * 8191 + poolId.hashCode();

    hashCode = hashCode * 8191 + ((isSetSiteLuid()) ? 131071 : 524287);
    if (isSetSiteLuid())
      hashCode = hashCode * 8191 + siteLuid.hashCode();

    return hashCode;
  }

  @Override
  public int compareTo(RemoteOperationRequest other) {
    // Orders instances of different runtime classes, such as subclasses, by class name before any
    // field is compared.
    if (!getClass().equals(other.getClass())) {
      return getClass().getName().compareTo(other.getClass().getName());
    }

    int lastComparison = 0;

    // For each field, presence is compared first: Boolean.compare(false, true) is -1, so an
    // instance with the field unset sorts before one with it set.
    lastComparison = Boolean.compare(isSetInfo(), other.isSetInfo());
    if (lastComparison != 0) {
      return lastComparison;
    }
    if (isSetInfo()) {
      // Values are compared only when both sides have the field, since the presence check just
      // returned on a mismatch.
      lastComparison = org.apache.thrift.TBaseHelper.compareTo(this.info, other.info);
      if (lastComparison != 0) {
        return lastComparison;
      }
    }
    lastComparison = Boolean.compare(isSetAuth(), other.isSetAuth());
    if (lastComparison != 0) {
      return lastComparison;
    }
    if (isSetAuth()) {
      lastComparison = org.apache.thrift.TBaseHelper.compareTo(this.auth, other.auth);
      if (lastComparison != 0) {
        return lastComparison;
      }
    }
    lastComparison = Boolean.compare(isSetSiteUri(), other.isSetSiteUri());
    if (lastComparison != 0) {
      return lastComparison;
    }
    if (isSetSiteUri()) {
      lastComparison = org.apache.thrift.TBaseHelper.compareTo(this.siteUri, other.siteUri);
      if (lastComparison != 0) {
        return lastComparison;
      }
    }
    lastComparison = Boolean.compare(isSetDatasourceUri(), other.isSetDatasourceUri());
    if (lastComparison != 0) {
      return lastComparison;
    }
    if (isSetDatasourceUri()) {
      lastComparison = org.apache.thrift.TBaseHelper.compareTo(this.datasourceUri, other.datasourceUri);
      if (lastComparison != 0) {
        return lastComparison;
      }
    }
    lastComparison = Boolean.compare(isSetConnectionName(), other.isSetConnectionName());
    if (lastComparison != 0) {
      return lastComparison;
    }
    if (isSetConnectionName()) {
      lastComparison = org.apache.thrift.TBaseHelper.compareTo(this.connectionName, other.connectionName);
      if (lastComparison != 0) {
        return lastComparison;
      }
    }
    lastComparison = Boolean.compare(isSetRemoteAgentId(), other.isSetRemoteAgentId());
    if (lastComparison != 0) {
      return lastComparison;
    }
    if (isSetRemoteAgentId()) {
      lastComparison = org.apache.thrift.TBaseHelper.compareTo(this.remoteAgentId, other.remoteAgentId);
      if (lastComparison != 0) {
        return lastComparison;
      }
    }
    lastComparison = Boolean.compare(isSetSessionId(), other.isSetSessionId());
    if (lastComparison != 0) {
      return lastComparison;
    }
    if (isSetSessionId()) {
      lastComparison = org.apache.thrift.TBaseHelper.compareTo(this.sessionId, other.sessionId);
      if (lastComparison != 0) {
        return lastComparison;
      }
    }
    lastComparison = Boolean.compare(isSetRequestAttributes(), other.isSetRequestAttributes());
    if (lastComparison != 0) {
      return lastComparison;
    }
    if (isSetRequestAttributes()) {
      lastComparison = org.apache.thrift.TBaseHelper.compareTo(this.requestAttributes, other.requestAttributes);
      if (lastComparison != 0) {
        return lastComparison;
      }
    }
    lastComparison = Boolean.compare(isSetOperationType(), other.isSetOperationType());
    if (lastComparison != 0) {
      return lastComparison;
    }
    if (isSetOperationType()) {
      lastComparison = org.apache.thrift.TBaseHelper.compareTo(this.operationType, other.operationType);
      if (lastComparison != 0) {
        return lastComparison;
      }
    }
    lastComparison = Boolean.compare(isSetRequestBinaryData(), other.isSetRequestBinaryData());
    if (lastComparison != 0) {
      return lastComparison;
    }
    if (isSetRequestBinaryData()) {
      // Binary values are compared through the Thrift helper rather than by ByteBuffer's own
      // ordering.
      lastComparison = org.apache.thrift.TBaseHelper.compareTo(this.requestBinaryData, other.requestBinaryData);
      if (lastComparison != 0) {
        return lastComparison;
      }
    }
    lastComparison = Boolean.compare(isSetTimeoutMillis(), other.isSetTimeoutMillis());
    if (lastComparison != 0) {
      return lastComparison;
    }
    if (isSetTimeoutMillis()) {
      lastComparison = org.apache.thrift.TBaseHelper.compareTo(this.timeoutMillis, other.timeoutMillis);
      if (lastComparison != 0) {
        return lastComparison;
      }
    }
    lastComparison = Boolean.compare(isSetPoolId(), other.isSetPoolId());
    if (lastComparison != 0) {
      return lastComparison;
    }
    if (isSetPoolId()) {
      lastComparison = org.apache.thrift.TBaseHelper.compareTo(this.poolId, other.poolId);
      if (lastComparison != 0) {
        return lastComparison;
      }
    }
    lastComparison = Boolean.compare(isSetSiteLuid(), other.isSetSiteLuid());
    if (lastComparison != 0) {
      return lastComparison;
    }
    if (isSetSiteLuid()) {
      lastComparison = org.apache.thrift.TBaseHelper.compareTo(this.siteLuid, other.siteLuid);
      if (lastComparison != 0) {
        return lastComparison;
      }
    }
    // Zero only when every field matched in presence and value, which agrees with equals.
    return 0;
  }

  @org.apache.thrift.annotation.Nullable
  public _Fields fieldForId(int fieldId) {
    // Same lookup as _Fields.findByThriftId, exposed for generic TBase callers.
    return _Fields.findByThriftId(fieldId);
  }

  public void read(TProtocol iprot) throws TException {
    // The protocol decides the wire layout through scheme(); this method just dispatches.
    scheme(iprot).read(iprot, this);
  }

  public void write(TProtocol oprot) throws TException {
    // Writing goes through the same dispatch, so read and write always pick matching schemes for a
    // given protocol.
    scheme(oprot).write(oprot, this);
  }

  @Override
  public String toString() {
    // Only set fields are printed, separated by commas, in field order.
    StringBuilder sb = new StringBuilder("RemoteOperationRequest(");
    boolean first = true;

    if (isSetInfo()) {
      sb.append("info:");
      if (this.info == null) {
        sb.append("null");
      } else {
        sb.append(this.info);
      }
      first = false;
    }
    if (isSetAuth()) {
      if (!first) sb.append(", ");
      sb.append("auth:");
      if (this.auth == null) {
        sb.append("null");
      } else {
        sb.append(this.auth);
      }
      first = false;
    }
    if (isSetSiteUri()) {
      if (!first) sb.append(", ");
      sb.append("siteUri:");
      if (this.siteUri == null) {
        sb.append("null");
      } else {
        sb.append(this.siteUri);
      }
      first = false;
    }
    if (isSetDatasourceUri()) {
      if (!first) sb.append(", ");
      sb.append("datasourceUri:");
      if (this.datasourceUri == null) {
        sb.append("null");
      } else {
        sb.append(this.datasourceUri);
      }
      first = false;
    }
    if (isSetConnectionName()) {
      if (!first) sb.append(", ");
      sb.append("connectionName:");
      if (this.connectionName == null) {
        sb.append("null");
      } else {
        sb.append(this.connectionName);
      }
      first = false;
    }
    if (isSetRemoteAgentId()) {
      if (!first) sb.append(", ");
      sb.append("remoteAgentId:");
      if (this.remoteAgentId == null) {
        sb.append("null");
      } else {
        sb.append(this.remoteAgentId);
      }
      first = false;
    }
    if (isSetSessionId()) {
      if (!first) sb.append(", ");
      sb.append("sessionId:");
      if (this.sessionId == null) {
        sb.append("null");
      } else {
        sb.append(this.sessionId);
      }
      first = false;
    }
    if (isSetRequestAttributes()) {
      if (!first) sb.append(", ");
      sb.append("requestAttributes:");
      if (this.requestAttributes == null) {
        sb.append("null");
      } else {
        sb.append(this.requestAttributes);
      }
      first = false;
    }
    if (isSetOperationType()) {
      if (!first) sb.append(", ");
      sb.append("operationType:");
      if (this.operationType == null) {
        sb.append("null");
      } else {
        sb.append(this.operationType);
      }
      first = false;
    }
    if (isSetRequestBinaryData()) {
      if (!first) sb.append(", ");
      sb.append("requestBinaryData:");
      if (this.requestBinaryData == null) {
        sb.append("null");
      } else {
        // Binary contents are formatted by the Thrift helper from the buffer's remaining bytes
        // rather than printing the buffer object.
        org.apache.thrift.TBaseHelper.toString(this.requestBinaryData, sb);
      }
      first = false;
    }
    if (isSetTimeoutMillis()) {
      if (!first) sb.append(", ");
      sb.append("timeoutMillis:");
      // Printed only when its bit is set, like the object fields.
      sb.append(this.timeoutMillis);
      first = false;
    }
    if (isSetPoolId()) {
      if (!first) sb.append(", ");
      sb.append("poolId:");
      if (this.poolId == null) {
        sb.append("null");
      } else {
        sb.append(this.poolId);
      }
      first = false;
    }
    if (isSetSiteLuid()) {
      if (!first) sb.append(", ");
      sb.append("siteLuid:");
      if (this.siteLuid == null) {
        sb.append("null");
      } else {
        sb.append(this.siteLuid);
      }
      first = false;
    }
    sb.append(")");
    return sb.toString();
  }

  /**
   * No field is required, so the only checks are the nested structs' own validation; both schemes'
   * callers run this before writing and after standard reading.
   */
  public void validate() throws TException {
    // check for sub-struct validity
    if (info != null) {
      info.validate();
    }
    if (auth != null) {
      auth.validate();
    }
  }

  /**
   * Java serialization writes this struct with the compact protocol over the object stream rather
   * than default field-by-field serialization.
   */
  private void writeObject(java.io.ObjectOutputStream out) throws java.io.IOException {
    try {
      write(new TCompactProtocol(new TIOStreamTransport(out)));
    } catch (TException te) {
      // Wraps Thrift failures so they surface through the IOException that Java serialization
      // expects.
      throw new java.io.IOException(te);
    }
  }

  private void readObject(java.io.ObjectInputStream in) throws java.io.IOException, ClassNotFoundException {
    try {
      // reset isset flags before reading
      __isset_bitfield = 0;
      // Reads back the compact encoding produced by writeObject; the reset above matters because
      // deserialization does not run the constructor, so the bitfield might otherwise hold a
      // leftover value.
      read(new TCompactProtocol(new TIOStreamTransport(in)));
    } catch (TException te) {
      throw new java.io.IOException(te);
    }
  }

  /**
   * Supplies the field-tagged scheme, used for any protocol that reports StandardScheme as its
   * scheme.
   */
  private static class RemoteOperationRequestStandardSchemeFactory implements SchemeFactory {
    public RemoteOperationRequestStandardScheme getScheme() {
      return new RemoteOperationRequestStandardScheme();
    }
  }

  /**
   * Field-tagged layout: each present field is written with its id and type, so readers can skip
   * unknown ids and tolerate fields in any order.
   */
  private static class RemoteOperationRequestStandardScheme extends StandardScheme<RemoteOperationRequest> {

    public void read(org.apache.thrift.protocol.TProtocol iprot, RemoteOperationRequest struct) throws org.apache.thrift.TException {
      org.apache.thrift.protocol.TField schemeField;
      // Reads fields until the protocol reports a STOP marker; fields absent from the input stay
      // as they were on the target struct.
      iprot.readStructBegin();
      while (true)
      {
        // Each iteration handles one field header; the loop ends only on STOP.
        schemeField = iprot.readFieldBegin();
        if (schemeField.type == org.apache.thrift.protocol.TType.STOP) { 
          break;
        }
        // Dispatches on the wire id; a known id with an unexpected wire type is skipped rather
        // than failing, leaving that field unchanged.
        switch (schemeField.id) {
          case 1: // INFO
            if (schemeField.type == org.apache.thrift.protocol.TType.STRUCT) {
              // A fresh sub-struct is created and filled in place, replacing any previous value.
              struct.info = new ServiceRequestInfo();
              struct.info.read(iprot);
              struct.setInfoIsSet(true);
            } else { 
              // Skipping consumes the value of the given type so the next header is read from the
              // right place.
              org.apache.thrift.protocol.TProtocolUtil.skip(iprot, schemeField.type);
            }
            break;
          case 2: // AUTH
            if (schemeField.type == org.apache.thrift.protocol.TType.STRUCT) {
              struct.auth = new TableauServerAuth();
              struct.auth.read(iprot);
              struct.setAuthIsSet(true);
            } else { 
              org.apache.thrift.protocol.TProtocolUtil.skip(iprot, schemeField.type);
            }
            break;
          case 3: // SITE_URI
            if (schemeField.type == org.apache.thrift.protocol.TType.STRING) {
              struct.siteUri = iprot.readString();
              struct.setSiteUriIsSet(true);
            } else { 
              org.apache.thrift.protocol.TProtocolUtil.skip(iprot, schemeField.type);
            }
            break;
          case 4: // DATASOURCE_URI
            if (schemeField.type == org.apache.thrift.protocol.TType.STRING) {
              struct.datasourceUri = iprot.readString();
              struct.setDatasourceUriIsSet(true);
            } else { 
              org.apache.thrift.protocol.TProtocolUtil.skip(iprot, schemeField.type);
            }
            break;
          case 5: // CONNECTION_NAME
            if (schemeField.type == org.apache.thrift.protocol.TType.STRING) {
              struct.connectionName = iprot.readString();
              struct.setConnectionNameIsSet(true);
            } else { 
              org.apache.thrift.protocol.TProtocolUtil.skip(iprot, schemeField.type);
            }
            break;
          case 6: // REMOTE_AGENT_ID
            if (schemeField.type == org.apache.thrift.protocol.TType.STRING) {
              struct.remoteAgentId = iprot.readString();
              struct.setRemoteAgentIdIsSet(true);
            } else { 
              org.apache.thrift.protocol.TProtocolUtil.skip(iprot, schemeField.type);
            }
            break;
          case 7: // SESSION_ID
            if (schemeField.type == org.apache.thrift.protocol.TType.STRING) {
              struct.sessionId = iprot.readString();
              struct.setSessionIdIsSet(true);
            } else { 
              org.apache.thrift.protocol.TProtocolUtil.skip(iprot, schemeField.type);
            }
            break;
          case 8: // REQUEST_ATTRIBUTES
            if (schemeField.type == org.apache.thrift.protocol.TType.MAP) {
              {
                org.apache.thrift.protocol.TMap _map0 = iprot.readMapBegin();
                // Initial capacity is twice the declared size; for 3 entries the map starts with
                // capacity 6, which keeps it under HashMap's default load factor without
                // rehashing.
                struct.requestAttributes = new HashMap<String,String>(2*_map0.size);
                String _key1;
                String _val2;
                for (int _i3 = 0; _i3 < _map0.size; ++_i3)
                {
                  _key1 = iprot.readString();
                  _val2 = iprot.readString();
                  // Duplicate keys in the input keep the last value read.
                  struct.requestAttributes.put(_key1, _val2);
                }
                iprot.readMapEnd();
              }
              struct.setRequestAttributesIsSet(true);
            } else { 
              org.apache.thrift.protocol.TProtocolUtil.skip(iprot, schemeField.type);
            }
            break;
          case 9: // OPERATION_TYPE
            if (schemeField.type == org.apache.thrift.protocol.TType.STRING) {
              struct.operationType = iprot.readString();
              struct.setOperationTypeIsSet(true);
            } else { 
              org.apache.thrift.protocol.TProtocolUtil.skip(iprot, schemeField.type);
            }
            break;
          case 10: // REQUEST_BINARY_DATA
            if (schemeField.type == org.apache.thrift.protocol.TType.STRING) {
              // Reads the value as bytes into a buffer rather than decoding it as text.
              struct.requestBinaryData = iprot.readBinary();
              struct.setRequestBinaryDataIsSet(true);
            } else { 
              org.apache.thrift.protocol.TProtocolUtil.skip(iprot, schemeField.type);
            }
            break;
          case 11: // TIMEOUT_MILLIS
            if (schemeField.type == org.apache.thrift.protocol.TType.I32) {
              // The bit is set right after the value so the field reads as present.
              struct.timeoutMillis = iprot.readI32();
              struct.setTimeoutMillisIsSet(true);
            } else { 
              org.apache.thrift.protocol.TProtocolUtil.skip(iprot, schemeField.type);
            }
            break;
          case 12: // POOL_ID
            if (schemeField.type == org.apache.thrift.protocol.TType.STRING) {
              struct.poolId = iprot.readString();
              struct.setPoolIdIsSet(true);
            } else { 
              org.apache.thrift.protocol.TProtocolUtil.skip(iprot, schemeField.type);
            }
            break;
          case 13: // SITE_LUID
            if (schemeField.type == org.apache.thrift.protocol.TType.STRING) {
              struct.siteLuid = iprot.readString();
              struct.setSiteLuidIsSet(true);
            } else { 
              org.apache.thrift.protocol.TProtocolUtil.skip(iprot, schemeField.type);
            }
            break;
          // Unknown ids are skipped, so input written with extra fields still reads.
          default:
            org.apache.thrift.protocol.TProtocolUtil.skip(iprot, schemeField.type);
        }
        iprot.readFieldEnd();
      }
      iprot.readStructEnd();
      // Validation runs after the whole struct has been read, so nested structs are checked in
      // their final state.
      struct.validate();
    }

    public void write(org.apache.thrift.protocol.TProtocol oprot, RemoteOperationRequest struct) throws org.apache.thrift.TException {
      // Validation happens before anything is written, so an invalid nested struct fails without
      // emitting a partial struct.
      struct.validate();

      oprot.writeStructBegin(STRUCT_DESC);
      // The null check and the isSet check are the same test for object fields; unset fields are
      // omitted entirely from the output.
      if (struct.info != null) {
        if (struct.isSetInfo()) {
          oprot.writeFieldBegin(INFO_FIELD_DESC);
          struct.info.write(oprot);
          oprot.writeFieldEnd();
        }
      }
      if (struct.auth != null) {
        if (struct.isSetAuth()) {
          oprot.writeFieldBegin(AUTH_FIELD_DESC);
          struct.auth.write(oprot);
          oprot.writeFieldEnd();
        }
      }
      if (struct.siteUri != null) {
        if (struct.isSetSiteUri()) {
          oprot.writeFieldBegin(SITE_URI_FIELD_DESC);
          oprot.writeString(struct.siteUri);
          oprot.writeFieldEnd();
        }
      }
      if (struct.datasourceUri != null) {
        if (struct.isSetDatasourceUri()) {
          oprot.writeFieldBegin(DATASOURCE_URI_FIELD_DESC);
          oprot.writeString(struct.datasourceUri);
          oprot.writeFieldEnd();
        }
      }
      if (struct.connectionName != null) {
        if (struct.isSetConnectionName()) {
          oprot.writeFieldBegin(CONNECTION_NAME_FIELD_DESC);
          oprot.writeString(struct.connectionName);
          oprot.writeFieldEnd();
        }
      }
      if (struct.remoteAgentId != null) {
        if (struct.isSetRemoteAgentId()) {
          oprot.writeFieldBegin(REMOTE_AGENT_ID_FIELD_DESC);
          oprot.writeString(struct.remoteAgentId);
          oprot.writeFieldEnd();
        }
      }
      if (struct.sessionId != null) {
        if (struct.isSetSessionId()) {
          oprot.writeFieldBegin(SESSION_ID_FIELD_DESC);
          oprot.writeString(struct.sessionId);
          oprot.writeFieldEnd();
        }
      }
      if (struct.requestAttributes != null) {
        if (struct.isSetRequestAttributes()) {
          oprot.writeFieldBegin(REQUEST_ATTRIBUTES_FIELD_DESC);
          {
            // The map header carries key type, value type and entry count, so the reader can size
            // the map and skip it when needed.
            oprot.writeMapBegin(new org.apache.thrift.protocol.TMap(org.apache.thrift.protocol.TType.STRING, org.apache.thrift.protocol.TType.STRING, struct.requestAttributes.size()));
            // Entries are written in HashMap iteration order, which is not guaranteed to match
            // insertion order.
            for (Map.Entry<String, String> _iter4 : struct.requestAttributes.entrySet())
            {
              oprot.writeString(_iter4.getKey());
              oprot.writeString(_iter4.getValue());
            }
            oprot.writeMapEnd();
          }
          oprot.writeFieldEnd();
        }
      }
      if (struct.operationType != null) {
        if (struct.isSetOperationType()) {
          oprot.writeFieldBegin(OPERATION_TYPE_FIELD_DESC);
          oprot.writeString(struct.operationType);
          oprot.writeFieldEnd();
        }
      }
      if (struct.requestBinaryData != null) {
        if (struct.isSetRequestBinaryData()) {
          oprot.writeFieldBegin(REQUEST_BINARY_DATA_FIELD_DESC);
          oprot.writeBinary(struct.requestBinaryData);
          oprot.writeFieldEnd();
        }
      }
      // Presence for the timeout comes from the bit alone, so a set timeout of 0 is still written.
      if (struct.isSetTimeoutMillis()) {
        oprot.writeFieldBegin(TIMEOUT_MILLIS_FIELD_DESC);
        oprot.writeI32(struct.timeoutMillis);
        oprot.writeFieldEnd();
      }
      if (struct.poolId != null) {
        if (struct.isSetPoolId()) {
          oprot.writeFieldBegin(POOL_ID_FIELD_DESC);
          oprot.writeString(struct.poolId);
          oprot.writeFieldEnd();
        }
      }
      if (struct.siteLuid != null) {
        if (struct.isSetSiteLuid()) {
          oprot.writeFieldBegin(SITE_LUID_FIELD_DESC);
          oprot.writeString(struct.siteLuid);
          oprot.writeFieldEnd();
        }
      }
      // The STOP marker ends the field list; the reader loops until it sees it.
      oprot.writeFieldStop();
      oprot.writeStructEnd();
    }

  }

  /**
   * Supplies the tuple scheme, chosen for protocols that report TupleScheme, in practice
   * TTupleProtocol.
   */
  private static class RemoteOperationRequestTupleSchemeFactory implements SchemeFactory {
    public RemoteOperationRequestTupleScheme getScheme() {
      return new RemoteOperationRequestTupleScheme();
    }
  }

  /**
   * Tuple layout: a bitset of present fields followed by their values in fixed order with no field
   * ids, so both sides must use this exact field order and count.
   */
  private static class RemoteOperationRequestTupleScheme extends TupleScheme<RemoteOperationRequest> {

    @Override
    public void write(org.apache.thrift.protocol.TProtocol prot, RemoteOperationRequest struct) throws org.apache.thrift.TException {
      // The cast requires a TTupleProtocol; any other protocol passed here fails with
      // ClassCastException.
      TTupleProtocol oprot = (TTupleProtocol) prot;
      // Bit i marks the i-th field in declaration order; with only siteUri and timeoutMillis set,
      // bits 2 and 10 are set and only those two values follow.
      BitSet optionals = new BitSet();
      if (struct.isSetInfo()) {
        optionals.set(0);
      }
      if (struct.isSetAuth()) {
        optionals.set(1);
      }
      if (struct.isSetSiteUri()) {
        optionals.set(2);
      }
      if (struct.isSetDatasourceUri()) {
        optionals.set(3);
      }
      if (struct.isSetConnectionName()) {
        optionals.set(4);
      }
      if (struct.isSetRemoteAgentId()) {
        optionals.set(5);
      }
      if (struct.isSetSessionId()) {
        optionals.set(6);
      }
      if (struct.isSetRequestAttributes()) {
        optionals.set(7);
      }
      if (struct.isSetOperationType()) {
        optionals.set(8);
      }
      if (struct.isSetRequestBinaryData()) {
        optionals.set(9);
      }
      if (struct.isSetTimeoutMillis()) {
        optionals.set(10);
      }
      if (struct.isSetPoolId()) {
        optionals.set(11);
      }
      if (struct.isSetSiteLuid()) {
        optionals.set(12);
      }
      // Always writes 13 bits, one per field, so the reader can read a bitset of the same width.
      oprot.writeBitSet(optionals, 13);
      // Values follow in the same order as the bits; writing them in another order would shift
      // every later value on read.
      if (struct.isSetInfo()) {
        struct.info.write(oprot);
      }
      if (struct.isSetAuth()) {
        struct.auth.write(oprot);
      }
      if (struct.isSetSiteUri()) {
        oprot.writeString(struct.siteUri);
      }
      if (struct.isSetDatasourceUri()) {
        oprot.writeString(struct.datasourceUri);
      }
      if (struct.isSetConnectionName()) {
        oprot.writeString(struct.connectionName);
      }
      if (struct.isSetRemoteAgentId()) {
        oprot.writeString(struct.remoteAgentId);
      }
      if (struct.isSetSessionId()) {
        oprot.writeString(struct.sessionId);
      }
      if (struct.isSetRequestAttributes()) {
        {
          // Only the entry count is written, with no key or value types, because both sides know
          // the map holds strings.
          oprot.writeI32(struct.requestAttributes.size());
          for (Map.Entry<String, String> _iter5 : struct.requestAttributes.entrySet())
          {
            oprot.writeString(_iter5.getKey());
            oprot.writeString(_iter5.getValue());
          }
        }
      }
      if (struct.isSetOperationType()) {
        oprot.writeString(struct.operationType);
      }
      if (struct.isSetRequestBinaryData()) {
        oprot.writeBinary(struct.requestBinaryData);
      }
      if (struct.isSetTimeoutMillis()) {
        oprot.writeI32(struct.timeoutMillis);
      }
      if (struct.isSetPoolId()) {
        oprot.writeString(struct.poolId);
      }
      if (struct.isSetSiteLuid()) {
        oprot.writeString(struct.siteLuid);
      }
    }

    @Override
    public void read(org.apache.thrift.protocol.TProtocol prot, RemoteOperationRequest struct) throws org.apache.thrift.TException {
      TTupleProtocol iprot = (TTupleProtocol) prot;
      // Reads the 13-bit presence set first; each set bit means the next value on the wire belongs
      // to that field.
      BitSet incoming = iprot.readBitSet(13);
      if (incoming.get(0)) {
        struct.info = new ServiceRequestInfo();
        struct.info.read(iprot);
        struct.setInfoIsSet(true);
      }
      if (incoming.get(1)) {
        struct.auth = new TableauServerAuth();
        struct.auth.read(iprot);
        struct.setAuthIsSet(true);
      }
      if (incoming.get(2)) {
        struct.siteUri = iprot.readString();
        struct.setSiteUriIsSet(true);
      }
      if (incoming.get(3)) {
        struct.datasourceUri = iprot.readString();
        struct.setDatasourceUriIsSet(true);
      }
      if (incoming.get(4)) {
        struct.connectionName = iprot.readString();
        struct.setConnectionNameIsSet(true);
      }
      if (incoming.get(5)) {
        struct.remoteAgentId = iprot.readString();
        struct.setRemoteAgentIdIsSet(true);
      }
      if (incoming.get(6)) {
        struct.sessionId = iprot.readString();
        struct.setSessionIdIsSet(true);
      }
      if (incoming.get(7)) {
        {
          // Reads just the entry count; the key and value types come from the call, not from the
          // wire.
          org.apache.thrift.protocol.TMap _map6 = iprot.readMapBegin(org.apache.thrift.protocol.TType.STRING, org.apache.thrift.protocol.TType.STRING);
          // Same sizing as the standard reader: twice the entry count.
          struct.requestAttributes = new HashMap<String,String>(2*_map6.size);
          String _key7;
          String _val8;
          for (int _i9 = 0; _i9 < _map6.size; ++_i9)
          {
            _key7 = iprot.readString();
            _val8 = iprot.readString();
            struct.requestAttributes.put(_key7, _val8);
          }
        }
        struct.setRequestAttributesIsSet(true);
      }
      if (incoming.get(8)) {
        struct.operationType = iprot.readString();
        struct.setOperationTypeIsSet(true);
      }
      if (incoming.get(9)) {
        struct.requestBinaryData = iprot.readBinary();
        struct.setRequestBinaryDataIsSet(true);
      }
      if (incoming.get(10)) {
        // The bit is set with the value so isSetTimeoutMillis agrees with what was read.
        struct.timeoutMillis = iprot.readI32();
        struct.setTimeoutMillisIsSet(true);
      }
      if (incoming.get(11)) {
        struct.poolId = iprot.readString();
        struct.setPoolIdIsSet(true);
      }
      if (incoming.get(12)) {
        struct.siteLuid = iprot.readString();
        // Unlike the standard reader, this path does not call validate after reading.
        struct.setSiteLuidIsSet(true);
      }
    }
  }

  /**
   * Chooses the layout from the protocol: the field-tagged scheme when the protocol reports
   * StandardScheme, otherwise the tuple scheme.
   */
  private static <S extends IScheme> S scheme(org.apache.thrift.protocol.TProtocol proto) {
    // A new scheme instance is returned per call from the shared factory; the unchecked cast lets
    // read and write use it without casting at the call site.
    return (S) (org.apache.thrift.scheme.StandardScheme.class.equals(proto.getScheme()) ? STANDARD_SCHEME_FACTORY : TUPLE_SCHEME_FACTORY).getScheme();
  }
}
