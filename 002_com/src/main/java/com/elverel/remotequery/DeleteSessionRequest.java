/*
 * Holds the nine optional fields of a delete-session request and moves them to and from Thrift
 * protocols. A field counts as set exactly when it is non-null, because no separate presence bits
 * are kept. The getters, setters, isSet checks, equals, hashCode, compareTo and toString therefore
 * all hinge on null tests. read and write hand off to one of two schemes chosen by the protocol.
 * The standard scheme writes tagged fields by id and skips unknown ones, while the tuple scheme
 * writes a 9-bit presence mask and then the set values in a fixed order. Java serialization reuses
 * the same path through the compact protocol.
 */
package com.elverel.remotequery;

import com.elverel.services.remoteagents.thrift.ServiceRequestInfo;
import com.elverel.services.remoteagents.thrift.TableauServerAuth;

import java.util.BitSet;
import java.util.Collections;
import java.util.EnumMap;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;

import org.apache.thrift.TBase;
import org.apache.thrift.TException;
import org.apache.thrift.TFieldIdEnum;
import org.apache.thrift.TFieldRequirementType;
import org.apache.thrift.meta_data.FieldMetaData;
import org.apache.thrift.meta_data.FieldValueMetaData;
import org.apache.thrift.meta_data.StructMetaData;
import org.apache.thrift.protocol.TCompactProtocol;
import org.apache.thrift.protocol.TField;
import org.apache.thrift.protocol.TProtocol;
import org.apache.thrift.protocol.TProtocolUtil;
import org.apache.thrift.protocol.TStruct;
import org.apache.thrift.protocol.TTupleProtocol;
import org.apache.thrift.protocol.TType;
import org.apache.thrift.scheme.IScheme;
import org.apache.thrift.scheme.SchemeFactory;
import org.apache.thrift.scheme.StandardScheme;
import org.apache.thrift.scheme.TupleScheme;
import org.apache.thrift.transport.TIOStreamTransport;

@SuppressWarnings({"cast", "rawtypes", "serial", "unchecked", "unused"})
public class DeleteSessionRequest implements TBase<DeleteSessionRequest, DeleteSessionRequest._Fields>, java.io.Serializable, Cloneable, Comparable<DeleteSessionRequest> {
  // Struct name passed to writeStructBegin by the standard scheme; the tuple scheme writes no
  // struct header and never uses it.
  private static final TStruct STRUCT_DESC = new TStruct("DeleteSessionRequest");

  // Each descriptor pairs a field name with its wire type and id. The standard scheme writes the
  // descriptor ahead of each value, so these ids must agree with the case labels in its read
  // switch and with _Fields.
  private static final TField INFO_FIELD_DESC = new TField("info", TType.STRUCT, (short)1);
  private static final TField AUTH_FIELD_DESC = new TField("auth", TType.STRUCT, (short)2);
  private static final TField SITE_URI_FIELD_DESC = new TField("siteUri", TType.STRING, (short)3);
  private static final TField DATASOURCE_URI_FIELD_DESC = new TField("datasourceUri", TType.STRING, (short)4);
  private static final TField CONNECTION_NAME_FIELD_DESC = new TField("connectionName", TType.STRING, (short)5);
  private static final TField REMOTE_AGENT_ID_FIELD_DESC = new TField("remoteAgentId", TType.STRING, (short)6);
  private static final TField SESSION_ID_FIELD_DESC = new TField("sessionId", TType.STRING, (short)7);
  private static final TField POOL_ID_FIELD_DESC = new TField("poolId", TType.STRING, (short)8);
  private static final TField SITE_LUID_FIELD_DESC = new TField("siteLuid", TType.STRING, (short)9);

  // One factory per layout; scheme() chooses between them on every read or write, and each
  // getScheme call returns a new scheme object.
  private static final SchemeFactory STANDARD_SCHEME_FACTORY = new DeleteSessionRequestStandardSchemeFactory();
  private static final SchemeFactory TUPLE_SCHEME_FACTORY = new DeleteSessionRequestTupleSchemeFactory();

  // The fields are public, so callers may assign them directly; whatever is non-null here is
  // treated as set everywhere else in the class.
  public @org.apache.thrift.annotation.Nullable ServiceRequestInfo info;
  public @org.apache.thrift.annotation.Nullable TableauServerAuth auth;
  public @org.apache.thrift.annotation.Nullable String siteUri;
  public @org.apache.thrift.annotation.Nullable String datasourceUri;
  public @org.apache.thrift.annotation.Nullable String connectionName;
  public @org.apache.thrift.annotation.Nullable String remoteAgentId;
  public @org.apache.thrift.annotation.Nullable String sessionId;
  public @org.apache.thrift.annotation.Nullable String poolId;
  public @org.apache.thrift.annotation.Nullable String siteLuid;

  /** The set of fields this struct contains, along with convenience methods for finding and manipulating them. */
  public enum _Fields implements TFieldIdEnum {
    /**
     * Each constant pairs the wire id with the field name: findByThriftId matches on the id and
     * findByName matches on the name.
     */
    INFO((short)1, "info"),
    AUTH((short)2, "auth"),
    SITE_URI((short)3, "siteUri"),
    DATASOURCE_URI((short)4, "datasourceUri"),
    CONNECTION_NAME((short)5, "connectionName"),
    REMOTE_AGENT_ID((short)6, "remoteAgentId"),
    SESSION_ID((short)7, "sessionId"),
    POOL_ID((short)8, "poolId"),
    SITE_LUID((short)9, "siteLuid");

    /**
     * Name-to-constant index, filled once in the static block below and only read afterwards.
     */
    private static final Map<java.lang.String, _Fields> byName = new HashMap<java.lang.String, _Fields>();

    static {
      // Every constant is registered under its field name, so findByName covers all nine fields.
      for (_Fields field : EnumSet.allOf(_Fields.class)) {
        byName.put(field.getFieldName(), field);
      }
    }

    /**
     * Find the _Fields constant that matches fieldId, or null if its not found.
     */
    @org.apache.thrift.annotation.Nullable
    public static _Fields findByThriftId(int fieldId) {
      // Maps wire ids 1 to 9 onto constants. Any other id, including 0 and negative values, yields
      // null, and callers treat that as an unknown field.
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
        case 8: // POOL_ID
          return POOL_ID;
        case 9: // SITE_LUID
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
      // Same lookup as findByThriftId, but a missing id becomes an exception; for example, id 10
      // throws IllegalArgumentException with "Field 10 doesn't exist!".
      _Fields fields = findByThriftId(fieldId);
      if (fields == null) throw new java.lang.IllegalArgumentException("Field " + fieldId + " doesn't exist!");
      return fields;
    }

    /**
     * Find the _Fields constant that matches name, or null if its not found.
     */
    @org.apache.thrift.annotation.Nullable
    public static _Fields findByName(java.lang.String name) {
      // Exact, case-sensitive lookup: "siteUri" matches, while "SITE_URI" returns null. A null
      // name also returns null, since no null key is ever stored.
      return byName.get(name);
    }

    private final short _thriftId;
    private final java.lang.String _fieldName;

    _Fields(short thriftId, java.lang.String fieldName) {
      _thriftId = thriftId;
      _fieldName = fieldName;
    }

    public short getThriftFieldId() {
      return _thriftId;
    }

    public java.lang.String getFieldName() {
      return _fieldName;
    }
  }

  // All nine fields are optional; this order matches bit positions 0 to 8 of the tuple scheme's
  // presence mask.
  private static final _Fields optionals[] = {_Fields.INFO,_Fields.AUTH,_Fields.SITE_URI,_Fields.DATASOURCE_URI,_Fields.CONNECTION_NAME,_Fields.REMOTE_AGENT_ID,_Fields.SESSION_ID,_Fields.POOL_ID,_Fields.SITE_LUID};
  // Read-only per-field metadata, keyed in enum order, marking each field OPTIONAL and giving its
  // value type.
  public static final Map<_Fields, FieldMetaData> metaDataMap;
  static {
    Map<_Fields, FieldMetaData> tmpMap = new EnumMap<_Fields, FieldMetaData>(_Fields.class);
    // The two struct-valued fields record their nested class, so metadata readers can reach that
    // class's own field map.
    tmpMap.put(_Fields.INFO, new FieldMetaData("info", TFieldRequirementType.OPTIONAL, 
        new StructMetaData(TType.STRUCT, ServiceRequestInfo.class)));
    tmpMap.put(_Fields.AUTH, new FieldMetaData("auth", TFieldRequirementType.OPTIONAL, 
        new StructMetaData(TType.STRUCT, TableauServerAuth.class)));
    tmpMap.put(_Fields.SITE_URI, new FieldMetaData("siteUri", TFieldRequirementType.OPTIONAL, 
        new FieldValueMetaData(TType.STRING)));
    // The seven remaining fields are plain strings, with no length or format rule attached.
    tmpMap.put(_Fields.DATASOURCE_URI, new FieldMetaData("datasourceUri", TFieldRequirementType.OPTIONAL, 
        new FieldValueMetaData(TType.STRING)));
    tmpMap.put(_Fields.CONNECTION_NAME, new FieldMetaData("connectionName", TFieldRequirementType.OPTIONAL, 
        new FieldValueMetaData(TType.STRING)));
    tmpMap.put(_Fields.REMOTE_AGENT_ID, new FieldMetaData("remoteAgentId", TFieldRequirementType.OPTIONAL, 
        new FieldValueMetaData(TType.STRING)));
    tmpMap.put(_Fields.SESSION_ID, new FieldMetaData("sessionId", TFieldRequirementType.OPTIONAL, 
        new FieldValueMetaData(TType.STRING)));
    tmpMap.put(_Fields.POOL_ID, new FieldMetaData("poolId", TFieldRequirementType.OPTIONAL, 
        new FieldValueMetaData(TType.STRING)));
    tmpMap.put(_Fields.SITE_LUID, new FieldMetaData("siteLuid", TFieldRequirementType.OPTIONAL, 
        new FieldValueMetaData(TType.STRING)));
    metaDataMap = Collections.unmodifiableMap(tmpMap);
    // Registers the map with the Thrift library under this class, so code that holds only the
    // class object can look up its field metadata.
    FieldMetaData.addStructMetaDataMap(DeleteSessionRequest.class, metaDataMap);
  }

  // Leaves every field null, so a new instance has nothing set. It writes as an empty struct in
  // the standard layout, or as an all-clear mask in the tuple layout.
  public DeleteSessionRequest() {
  }

  /**
   * Performs a deep copy on <i>other</i>.
   */
  public DeleteSessionRequest(DeleteSessionRequest other) {
    // Nested structs are rebuilt through their own copy constructors rather than shared. Strings
    // are shared, which is harmless because String is immutable. Fields unset in other stay null
    // here.
    if (other.isSetInfo()) {
      this.info = new ServiceRequestInfo(other.info);
    }
    if (other.isSetAuth()) {
      this.auth = new TableauServerAuth(other.auth);
    }
    if (other.isSetSiteUri()) {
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
    if (other.isSetPoolId()) {
      this.poolId = other.poolId;
    }
    if (other.isSetSiteLuid()) {
      this.siteLuid = other.siteLuid;
    }
  }

  // Returns a new instance built by the copy constructor, so the nested info and auth objects are
  // new objects, not the originals.
  public DeleteSessionRequest deepCopy() {
    return new DeleteSessionRequest(this);
  }

  @Override
  public void clear() {
    // Resets every field to null, which is exactly what unset means here; the result matches a
    // freshly constructed request.
    this.info = null;
    this.auth = null;
    this.siteUri = null;
    this.datasourceUri = null;
    this.connectionName = null;
    this.remoteAgentId = null;
    this.sessionId = null;
    this.poolId = null;
    this.siteLuid = null;
  }

  // Returns the live nested object, so changes made through it alter this request too.
  @org.apache.thrift.annotation.Nullable
  public ServiceRequestInfo getInfo() {
    return this.info;
  }

  // Returns this so setters can be chained, e.g. new
  // DeleteSessionRequest().setSessionId(s).setPoolId(p). Passing null has the same effect as
  // unsetInfo.
  public DeleteSessionRequest setInfo(@org.apache.thrift.annotation.Nullable ServiceRequestInfo info) {
    this.info = info;
    return this;
  }

  public void unsetInfo() {
    this.info = null;
  }

  /** Returns true if field info is set (has been assigned a value) and false otherwise */
  public boolean isSetInfo() {
    // Presence is purely a null test; there is no separate flag to keep in step.
    return this.info != null;
  }

  // Only false has an effect, clearing the field. true is a no-op because presence comes from the
  // value, so the readers assign the value first and then call this with true.
  public void setInfoIsSet(boolean value) {
    if (!value) {
      this.info = null;
    }
  }

  @org.apache.thrift.annotation.Nullable
  public TableauServerAuth getAuth() {
    return this.auth;
  }

  // Like setInfo, returns this for chaining; a null argument leaves auth unset.
  public DeleteSessionRequest setAuth(@org.apache.thrift.annotation.Nullable TableauServerAuth auth) {
    this.auth = auth;
    return this;
  }

  // After this, the standard scheme omits auth from the output and the tuple scheme clears bit 1.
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

  public DeleteSessionRequest setSiteUri(@org.apache.thrift.annotation.Nullable String siteUri) {
    this.siteUri = siteUri;
    return this;
  }

  public void unsetSiteUri() {
    this.siteUri = null;
  }

  /** Returns true if field siteUri is set (has been assigned a value) and false otherwise */
  public boolean isSetSiteUri() {
    // An empty string still counts as set; only null means unset, so "" is written to the wire and
    // survives a round trip.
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

  public DeleteSessionRequest setDatasourceUri(@org.apache.thrift.annotation.Nullable String datasourceUri) {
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

  public DeleteSessionRequest setConnectionName(@org.apache.thrift.annotation.Nullable String connectionName) {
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

  public DeleteSessionRequest setRemoteAgentId(@org.apache.thrift.annotation.Nullable String remoteAgentId) {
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

  public DeleteSessionRequest setSessionId(@org.apache.thrift.annotation.Nullable String sessionId) {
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

  @org.apache.thrift.annotation.Nullable
  public String getPoolId() {
    return this.poolId;
  }

  // Any string is accepted without checks; the value goes to the wire unchanged.
  public DeleteSessionRequest setPoolId(@org.apache.thrift.annotation.Nullable String poolId) {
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

  public DeleteSessionRequest setSiteLuid(@org.apache.thrift.annotation.Nullable String siteLuid) {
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

  // Generic setter keyed by field. A null value routes to the matching unset method, and any other
  // value is cast to the field's type, so passing an Integer for SITE_URI throws
  // ClassCastException. A null field throws NullPointerException from the switch.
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

  // Returns the raw field value, or null when it is unset. All nine constants have a case that
  // returns, so the trailing throw is not reached for any of them.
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

    case POOL_ID:
      return getPoolId();

    case SITE_LUID:
      return getSiteLuid();

    }
    throw new IllegalStateException();
  }

  /** Returns true if field corresponding to fieldID is set (has been assigned a value) and false otherwise */
  public boolean isSet(_Fields field) {
    // Unlike getFieldValue, a null field is rejected up front with IllegalArgumentException rather
    // than failing inside the switch.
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
    case POOL_ID:
      return isSetPoolId();
    case SITE_LUID:
      return isSetSiteLuid();
    }
    throw new IllegalStateException();
  }

  // null or an object of any other type compares unequal; a DeleteSessionRequest goes to the typed
  // overload.
  @Override
  public boolean equals(Object that) {
    if (that instanceof DeleteSessionRequest)
      return this.equals((DeleteSessionRequest)that);
    return false;
  }

  public boolean equals(DeleteSessionRequest that) {
    if (that == null)
      return false;
    if (this == that)
      return true;

    // Fields are compared in id order. Unset on both sides matches, set on only one side fails at
    // once, and set on both defers to the value's own equals. So two requests that set only
    // sessionId "a" are equal.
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
    // Folds the fields in id order as h = h*8191 + marker, using 131071 when set and 524287 when
    // unset, then h = h*8191 + the value's hash when set. Presence alone therefore changes the
    // result. With info unset, the first step gives 1*8191 + 524287 = 532478. Later steps overflow
    // and wrap in int arithmetic, which is acceptable for a hash. It tests the same presence as
    // equals, so equal requests hash alike.
    int hashCode = 1;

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

    hashCode = hashCode * 8191 + ((isSetPoolId()) ? 131071 : 524287);
    if (isSetPoolId())
      hashCode = hashCode * 8191 + poolId.hashCode();

    hashCode = hashCode * 8191 + ((isSetSiteLuid()) ? 131071 : 524287);
    if (isSetSiteLuid())
      hashCode = hashCode * 8191 + siteLuid.hashCode();

    return hashCode;
  }

  @Override
  public int compareTo(DeleteSessionRequest other) {
    // Objects of a different runtime class, such as a subclass, are ordered by class name before
    // any field is looked at.
    if (!getClass().equals(other.getClass())) {
      return getClass().getName().compareTo(other.getClass().getName());
    }

    int lastComparison = 0;

    // Presence is compared first, and Boolean orders false before true, so a request without info
    // sorts before one with it. Values are compared only when both have the field. For example, if
    // both lack info and auth but only this one has siteUri, the result is 1 and no later field is
    // read.
    lastComparison = java.lang.Boolean.valueOf(isSetInfo()).compareTo(other.isSetInfo());
    if (lastComparison != 0) {
      return lastComparison;
    }
    if (isSetInfo()) {
      // TBaseHelper.compareTo defers to the values' own compareTo; for the string fields that
      // means lexicographic order.
      lastComparison = org.apache.thrift.TBaseHelper.compareTo(this.info, other.info);
      if (lastComparison != 0) {
        return lastComparison;
      }
    }
    lastComparison = java.lang.Boolean.valueOf(isSetAuth()).compareTo(other.isSetAuth());
    if (lastComparison != 0) {
      return lastComparison;
    }
    if (isSetAuth()) {
      lastComparison = org.apache.thrift.TBaseHelper.compareTo(this.auth, other.auth);
      if (lastComparison != 0) {
        return lastComparison;
      }
    }
    lastComparison = java.lang.Boolean.valueOf(isSetSiteUri()).compareTo(other.isSetSiteUri());
    if (lastComparison != 0) {
      return lastComparison;
    }
    if (isSetSiteUri()) {
      lastComparison = org.apache.thrift.TBaseHelper.compareTo(this.siteUri, other.siteUri);
      if (lastComparison != 0) {
        return lastComparison;
      }
    }
    lastComparison = java.lang.Boolean.valueOf(isSetDatasourceUri()).compareTo(other.isSetDatasourceUri());
    if (lastComparison != 0) {
      return lastComparison;
    }
    if (isSetDatasourceUri()) {
      lastComparison = org.apache.thrift.TBaseHelper.compareTo(this.datasourceUri, other.datasourceUri);
      if (lastComparison != 0) {
        return lastComparison;
      }
    }
    lastComparison = java.lang.Boolean.valueOf(isSetConnectionName()).compareTo(other.isSetConnectionName());
    if (lastComparison != 0) {
      return lastComparison;
    }
    if (isSetConnectionName()) {
      lastComparison = org.apache.thrift.TBaseHelper.compareTo(this.connectionName, other.connectionName);
      if (lastComparison != 0) {
        return lastComparison;
      }
    }
    lastComparison = java.lang.Boolean.valueOf(isSetRemoteAgentId()).compareTo(other.isSetRemoteAgentId());
    if (lastComparison != 0) {
      return lastComparison;
    }
    if (isSetRemoteAgentId()) {
      lastComparison = org.apache.thrift.TBaseHelper.compareTo(this.remoteAgentId, other.remoteAgentId);
      if (lastComparison != 0) {
        return lastComparison;
      }
    }
    lastComparison = java.lang.Boolean.valueOf(isSetSessionId()).compareTo(other.isSetSessionId());
    if (lastComparison != 0) {
      return lastComparison;
    }
    if (isSetSessionId()) {
      lastComparison = org.apache.thrift.TBaseHelper.compareTo(this.sessionId, other.sessionId);
      if (lastComparison != 0) {
        return lastComparison;
      }
    }
    lastComparison = java.lang.Boolean.valueOf(isSetPoolId()).compareTo(other.isSetPoolId());
    if (lastComparison != 0) {
      return lastComparison;
    }
    if (isSetPoolId()) {
      lastComparison = org.apache.thrift.TBaseHelper.compareTo(this.poolId, other.poolId);
      if (lastComparison != 0) {
        return lastComparison;
      }
    }
    lastComparison = java.lang.Boolean.valueOf(isSetSiteLuid()).compareTo(other.isSetSiteLuid());
    if (lastComparison != 0) {
      return lastComparison;
    }
    if (isSetSiteLuid()) {
      lastComparison = org.apache.thrift.TBaseHelper.compareTo(this.siteLuid, other.siteLuid);
      if (lastComparison != 0) {
        return lastComparison;
      }
    }
    // Reached only when all nine fields match in presence and compare equal.
    return 0;
  }

  @org.apache.thrift.annotation.Nullable
  public _Fields fieldForId(int fieldId) {
    return _Fields.findByThriftId(fieldId);
  }

  // Fills this instance using the scheme that matches the protocol. Fields absent from the input
  // keep their current values, so clear a reused instance first or stale values will remain.
  public void read(TProtocol iprot) throws TException {
    scheme(iprot).read(iprot, this);
  }

  // Serializes with the scheme that matches the protocol; only the standard scheme calls validate
  // before writing.
  public void write(TProtocol oprot) throws TException {
    scheme(oprot).write(oprot, this);
  }

  @Override
  public java.lang.String toString() {
    // Lists only set fields as name:value in id order, separated by commas, e.g.
    // DeleteSessionRequest(sessionId:s1, poolId:p2). An empty request prints
    // DeleteSessionRequest(). Nested structs appear through their own toString.
    StringBuilder sb = new StringBuilder("DeleteSessionRequest(");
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

  // Only the two nested structs are checked, by delegating to their validate. The string fields
  // carry no rules, and a request with everything unset passes.
  public void validate() throws TException {
    // check for sub-struct validity
    if (info != null) {
      info.validate();
    }
    if (auth != null) {
      auth.validate();
    }
  }

  // Java serialization writes the struct in the compact protocol over the object stream and wraps
  // any TException in IOException, so callers see an ordinary serialization failure.
  private void writeObject(java.io.ObjectOutputStream out) throws java.io.IOException {
    try {
      write(new TCompactProtocol(new TIOStreamTransport(out)));
    } catch (TException te) {
      throw new java.io.IOException(te);
    }
  }

  // Reads back what writeObject wrote through the normal read path, using the compact protocol to
  // match the writer.
  private void readObject(java.io.ObjectInputStream in) throws java.io.IOException, ClassNotFoundException {
    try {
      read(new TCompactProtocol(new TIOStreamTransport(in)));
    } catch (TException te) {
      throw new java.io.IOException(te);
    }
  }

  // Each call returns a new standard scheme; the scheme keeps no state between calls.
  private static class DeleteSessionRequestStandardSchemeFactory implements SchemeFactory {
    public DeleteSessionRequestStandardScheme getScheme() {
      return new DeleteSessionRequestStandardScheme();
    }
  }

  private static class DeleteSessionRequestStandardScheme extends StandardScheme<DeleteSessionRequest> {

    public void read(TProtocol iprot, DeleteSessionRequest struct) throws TException {
      TField schemeField;
      // Reads tagged fields until a STOP marker. Fields may arrive in any order, and a repeated id
      // overwrites the value read earlier.
      iprot.readStructBegin();
      while (true)
      {
        // Each field header carries its type and id, and the switch below uses both.
        schemeField = iprot.readFieldBegin();
        if (schemeField.type == TType.STOP) { 
          break;
        }
        switch (schemeField.id) {
          case 1: // INFO
            // A known id with the wrong wire type is skipped instead of failing, leaving info
            // unchanged.
            if (schemeField.type == TType.STRUCT) {
              // A new nested object is made before reading, so nothing from a previous value is
              // mixed into the result.
              struct.info = new ServiceRequestInfo();
              struct.info.read(iprot);
              struct.setInfoIsSet(true);
            } else { 
              TProtocolUtil.skip(iprot, schemeField.type);
            }
            break;
          case 2: // AUTH
            if (schemeField.type == TType.STRUCT) {
              struct.auth = new TableauServerAuth();
              struct.auth.read(iprot);
              struct.setAuthIsSet(true);
            } else { 
              TProtocolUtil.skip(iprot, schemeField.type);
            }
            break;
          case 3: // SITE_URI
            if (schemeField.type == TType.STRING) {
              // The string is assigned before setSiteUriIsSet(true), because presence is derived
              // from this assignment.
              struct.siteUri = iprot.readString();
              struct.setSiteUriIsSet(true);
            } else { 
              TProtocolUtil.skip(iprot, schemeField.type);
            }
            break;
          case 4: // DATASOURCE_URI
            if (schemeField.type == TType.STRING) {
              struct.datasourceUri = iprot.readString();
              struct.setDatasourceUriIsSet(true);
            } else { 
              TProtocolUtil.skip(iprot, schemeField.type);
            }
            break;
          case 5: // CONNECTION_NAME
            if (schemeField.type == TType.STRING) {
              struct.connectionName = iprot.readString();
              struct.setConnectionNameIsSet(true);
            } else { 
              TProtocolUtil.skip(iprot, schemeField.type);
            }
            break;
          case 6: // REMOTE_AGENT_ID
            if (schemeField.type == TType.STRING) {
              struct.remoteAgentId = iprot.readString();
              struct.setRemoteAgentIdIsSet(true);
            } else { 
              TProtocolUtil.skip(iprot, schemeField.type);
            }
            break;
          case 7: // SESSION_ID
            if (schemeField.type == TType.STRING) {
              struct.sessionId = iprot.readString();
              struct.setSessionIdIsSet(true);
            } else { 
              TProtocolUtil.skip(iprot, schemeField.type);
            }
            break;
          case 8: // POOL_ID
            if (schemeField.type == TType.STRING) {
              struct.poolId = iprot.readString();
              struct.setPoolIdIsSet(true);
            } else { 
              TProtocolUtil.skip(iprot, schemeField.type);
            }
            break;
          case 9: // SITE_LUID
            if (schemeField.type == TType.STRING) {
              struct.siteLuid = iprot.readString();
              struct.setSiteLuidIsSet(true);
            } else { 
              TProtocolUtil.skip(iprot, schemeField.type);
            }
            break;
          // Ids outside 1 to 9 are skipped whole, so input that carries extra fields still reads.
          default:
            TProtocolUtil.skip(iprot, schemeField.type);
        }
        // Closes the field before the next header is read; every branch, including the skips,
        // reaches this.
        iprot.readFieldEnd();
      }
      iprot.readStructEnd();

      // Runs after every field is consumed, so when it throws, this object already holds the
      // values read from the input.
      struct.validate();
    }

    public void write(TProtocol oprot, DeleteSessionRequest struct) throws TException {
      // Validates before any bytes are written, so a failing nested struct aborts the write with
      // nothing emitted for this struct.
      struct.validate();

      oprot.writeStructBegin(STRUCT_DESC);
      // Unset fields are omitted entirely. The others go out in id order, and the reader's loop
      // accepts any order anyway.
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
      // The null test alone decides here, because isSetSiteUri checks the same condition.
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
      // The STOP marker is what ends the read loop on the receiving side; without it the reader
      // would go on reading field headers.
      oprot.writeFieldStop();
      oprot.writeStructEnd();
    }

  }

  private static class DeleteSessionRequestTupleSchemeFactory implements SchemeFactory {
    public DeleteSessionRequestTupleScheme getScheme() {
      return new DeleteSessionRequestTupleScheme();
    }
  }

  // Compact layout with no field ids or types on the wire: a presence mask, then the set values.
  // The reader and writer must therefore agree exactly on field order and types.
  private static class DeleteSessionRequestTupleScheme extends TupleScheme<DeleteSessionRequest> {

    @Override
    public void write(TProtocol prot, DeleteSessionRequest struct) throws TException {
      // The cast assumes this scheme is only chosen for a TTupleProtocol; any other protocol type
      // here throws ClassCastException.
      TTupleProtocol oprot = (TTupleProtocol) prot;
      // Bit i marks the field with id i+1 as present. With only info and sessionId set, bits 0 and
      // 6 are set, and the info struct then the sessionId string follow the mask.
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
      if (struct.isSetPoolId()) {
        optionals.set(7);
      }
      if (struct.isSetSiteLuid()) {
        optionals.set(8);
      }
      // Writes exactly 9 bits, one per field, matching readBitSet(9) on the read side.
      oprot.writeBitSet(optionals, 9);
      // Values follow in bit order with no separators. Writing a value whose bit is clear, or
      // omitting one whose bit is set, would shift every later value for the reader.
      if (struct.isSetInfo()) {
        struct.info.write(oprot);
      }
      if (struct.isSetAuth()) {
        struct.auth.write(oprot);
      }
      if (struct.isSetSiteUri()) {
        // Strings are written bare, with no field header, since the mask has already said which
        // ones follow.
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
      if (struct.isSetPoolId()) {
        oprot.writeString(struct.poolId);
      }
      if (struct.isSetSiteLuid()) {
        oprot.writeString(struct.siteLuid);
      }
    }

    @Override
    public void read(TProtocol prot, DeleteSessionRequest struct) throws TException {
      TTupleProtocol iprot = (TTupleProtocol) prot;
      // Reads the 9-bit mask first, then only the values whose bits are set, in the order the
      // writer used. Fields whose bits are clear keep their current value.
      BitSet incoming = iprot.readBitSet(9);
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
        // Position in the stream alone identifies this as siteUri, so the order of these blocks
        // must match the writer's.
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
        struct.poolId = iprot.readString();
        struct.setPoolIdIsSet(true);
      }
      if (incoming.get(8)) {
        struct.siteLuid = iprot.readString();
        struct.setSiteLuidIsSet(true);
      }
    }
  }

  // Picks the layout from the protocol's getScheme(): StandardScheme gives the tagged layout and
  // any other value gives the tuple layout. A new scheme object is made on every call.
  private static <S extends IScheme> S scheme(TProtocol proto) {
    return (org.apache.thrift.scheme.StandardScheme.class.equals(proto.getScheme()) ? STANDARD_SCHEME_FACTORY : TUPLE_SCHEME_FACTORY).getScheme();
  }
}
