/*
 * Holds one data source's refresh record as a Thrift struct of 31 optional fields, and turns it
 * into and out of Thrift protocols. The fourteen primitive fields track presence in one shared bit
 * mask. The object fields count as present whenever they are non-null. The accessors, equals,
 * hashCode, compareTo, toString and both write paths all test that presence rather than the raw
 * value. Reading and writing go through scheme(), which picks either the field-tagged standard
 * scheme or the compact tuple scheme; the tuple scheme needs both sides to agree on field order.
 * Java serialization is routed through the compact protocol, so the same presence rules apply
 * there.
 */
package com.elverel.datasourcerefresh;

import org.apache.thrift.annotation.Nullable;

// Refresh information about the data source.
@SuppressWarnings({"all", "unchecked", "SpellCheckingInspection"})
public class DatasourceRefreshProperties implements org.apache.thrift.TBase<com.elverel.datasourcerefresh.DatasourceRefreshProperties, com.elverel.datasourcerefresh.DatasourceRefreshProperties._Fields>, java.io.Serializable, Cloneable, Comparable<com.elverel.datasourcerefresh.DatasourceRefreshProperties> {
  // Struct descriptor handed to writeStructBegin by the standard scheme. On input the reader calls
  // readStructBegin but does not look at any struct name, so matching relies on field ids alone.
  private static final org.apache.thrift.protocol.TStruct STRUCT_DESC = new org.apache.thrift.protocol.TStruct("DatasourceRefreshProperties");

  // Each descriptor pairs a field's wire name with its Thrift type and its id from 1 to 31. The
  // standard writer emits these as field headers. The standard reader matches incoming headers by
  // id and then checks the type, and never uses the name. If an id or type here changes without
  // the matching reader case changing too, values written under the old id or type are skipped on
  // input instead of being stored.
  private static final org.apache.thrift.protocol.TField DATASOURCE_ID_FIELD_DESC = new org.apache.thrift.protocol.TField("datasourceId", org.apache.thrift.protocol.TType.I32, (short)1);
  private static final org.apache.thrift.protocol.TField DATASOURCE_NAME_FIELD_DESC = new org.apache.thrift.protocol.TField("datasourceName", org.apache.thrift.protocol.TType.STRING, (short)2);
  private static final org.apache.thrift.protocol.TField DATASOURCE_URI_FIELD_DESC = new org.apache.thrift.protocol.TField("datasourceUri", org.apache.thrift.protocol.TType.STRING, (short)3);
  private static final org.apache.thrift.protocol.TField FIRST_PUBLISHED_AT_FIELD_DESC = new org.apache.thrift.protocol.TField("firstPublishedAt", org.apache.thrift.protocol.TType.I64, (short)4);
  private static final org.apache.thrift.protocol.TField EXTRACTS_REFRESHED_AT_FIELD_DESC = new org.apache.thrift.protocol.TField("extractsRefreshedAt", org.apache.thrift.protocol.TType.I64, (short)5);
  private static final org.apache.thrift.protocol.TField EXTRACTS_INCREMENTED_AT_FIELD_DESC = new org.apache.thrift.protocol.TField("extractsIncrementedAt", org.apache.thrift.protocol.TType.I64, (short)6);
  private static final org.apache.thrift.protocol.TField LAST_REFRESH_ERROR_AT_FIELD_DESC = new org.apache.thrift.protocol.TField("lastRefreshErrorAt", org.apache.thrift.protocol.TType.I64, (short)7);
  // The refresh mode travels as I32 because the enum is written with getValue and read back with
  // findByValue. Any change here must keep the I32 checks in the reader in step.
  private static final org.apache.thrift.protocol.TField REFRESH_MODE_FIELD_DESC = new org.apache.thrift.protocol.TField("refreshMode", org.apache.thrift.protocol.TType.I32, (short)8);
  // Only LIST is declared here. The element type, STRUCT, and the element count are written later
  // by writeListBegin inside the standard scheme.
  private static final org.apache.thrift.protocol.TField REFRESH_SCHEDULES_FIELD_DESC = new org.apache.thrift.protocol.TField("refreshSchedules", org.apache.thrift.protocol.TType.LIST, (short)9);
  private static final org.apache.thrift.protocol.TField REMOTE_AGENT_NAME_FIELD_DESC = new org.apache.thrift.protocol.TField("remoteAgentName", org.apache.thrift.protocol.TType.STRING, (short)10);
  private static final org.apache.thrift.protocol.TField REMOTE_AGENT_TIME_ZONE_ID_FIELD_DESC = new org.apache.thrift.protocol.TField("remoteAgentTimeZoneId", org.apache.thrift.protocol.TType.STRING, (short)11);
  private static final org.apache.thrift.protocol.TField DATABASE_CLASS_FIELD_DESC = new org.apache.thrift.protocol.TField("databaseClass", org.apache.thrift.protocol.TType.STRING, (short)12);
  private static final org.apache.thrift.protocol.TField DATABASE_NAME_FIELD_DESC = new org.apache.thrift.protocol.TField("databaseName", org.apache.thrift.protocol.TType.STRING, (short)13);
  private static final org.apache.thrift.protocol.TField DATABASE_TABLE_NAME_FIELD_DESC = new org.apache.thrift.protocol.TField("databaseTableName", org.apache.thrift.protocol.TType.STRING, (short)14);
  private static final org.apache.thrift.protocol.TField DATABASE_SERVER_NAME_FIELD_DESC = new org.apache.thrift.protocol.TField("databaseServerName", org.apache.thrift.protocol.TType.STRING, (short)15);
  private static final org.apache.thrift.protocol.TField DATABASE_SERVER_PORT_FIELD_DESC = new org.apache.thrift.protocol.TField("databaseServerPort", org.apache.thrift.protocol.TType.I32, (short)16);
  private static final org.apache.thrift.protocol.TField DATABASE_USER_NAME_FIELD_DESC = new org.apache.thrift.protocol.TField("databaseUserName", org.apache.thrift.protocol.TType.STRING, (short)17);
  private static final org.apache.thrift.protocol.TField IN_ERROR_STATE_FIELD_DESC = new org.apache.thrift.protocol.TField("inErrorState", org.apache.thrift.protocol.TType.BOOL, (short)18);
  private static final org.apache.thrift.protocol.TField ERROR_SERVER_CODE_FIELD_DESC = new org.apache.thrift.protocol.TField("errorServerCode", org.apache.thrift.protocol.TType.I32, (short)19);
  private static final org.apache.thrift.protocol.TField ERROR_DETAILS_FIELD_DESC = new org.apache.thrift.protocol.TField("errorDetails", org.apache.thrift.protocol.TType.STRING, (short)20);
  private static final org.apache.thrift.protocol.TField ERROR_AT_FIELD_DESC = new org.apache.thrift.protocol.TField("errorAt", org.apache.thrift.protocol.TType.I64, (short)21);
  private static final org.apache.thrift.protocol.TField NEXT_REFRESH_AT_FIELD_DESC = new org.apache.thrift.protocol.TField("nextRefreshAt", org.apache.thrift.protocol.TType.I64, (short)22);
  private static final org.apache.thrift.protocol.TField NEXT_REFRESH_TYPE_FIELD_DESC = new org.apache.thrift.protocol.TField("nextRefreshType", org.apache.thrift.protocol.TType.I32, (short)23);
  private static final org.apache.thrift.protocol.TField UNIFIED_DATASOURCE_ID_FIELD_DESC = new org.apache.thrift.protocol.TField("unifiedDatasourceId", org.apache.thrift.protocol.TType.I32, (short)24);
  private static final org.apache.thrift.protocol.TField PROJECT_NAME_FIELD_DESC = new org.apache.thrift.protocol.TField("projectName", org.apache.thrift.protocol.TType.STRING, (short)25);
  private static final org.apache.thrift.protocol.TField CONNECTIONS_FIELD_DESC = new org.apache.thrift.protocol.TField("connections", org.apache.thrift.protocol.TType.LIST, (short)26);
  private static final org.apache.thrift.protocol.TField CLIENT_ERROR_TYPE_NAME_FIELD_DESC = new org.apache.thrift.protocol.TField("clientErrorTypeName", org.apache.thrift.protocol.TType.STRING, (short)27);
  private static final org.apache.thrift.protocol.TField LAST_PUBLISHED_AT_FIELD_DESC = new org.apache.thrift.protocol.TField("lastPublishedAt", org.apache.thrift.protocol.TType.I64, (short)28);
  private static final org.apache.thrift.protocol.TField REMOTE_AGENT_RESERVATION_ID_FIELD_DESC = new org.apache.thrift.protocol.TField("remoteAgentReservationId", org.apache.thrift.protocol.TType.STRING, (short)29);
  private static final org.apache.thrift.protocol.TField ASSIGNED_FOR_LIVE_QUERYING_FIELD_DESC = new org.apache.thrift.protocol.TField("assignedForLiveQuerying", org.apache.thrift.protocol.TType.BOOL, (short)30);
  private static final org.apache.thrift.protocol.TField EXPECTED_REFRESH_DURATION_FIELD_DESC = new org.apache.thrift.protocol.TField("expectedRefreshDuration", org.apache.thrift.protocol.TType.I32, (short)31);

  // Two stateless factories. scheme() picks one of them on every read and write, and each
  // getScheme call returns a fresh scheme object, so no scheme state carries over between calls.
  private static final org.apache.thrift.scheme.SchemeFactory STANDARD_SCHEME_FACTORY = new DatasourceRefreshPropertiesStandardSchemeFactory();
  private static final org.apache.thrift.scheme.SchemeFactory TUPLE_SCHEME_FACTORY = new DatasourceRefreshPropertiesTupleSchemeFactory();

  // The public primitive fields can be assigned directly. Such a write does not set the field's
  // bit in __isset_bitfield, so write, equals, hashCode and toString keep ignoring the value until
  // the setter or setDatasourceIdIsSet(true) is called. For example, assigning datasourceId = 5 on
  // a new instance and then writing it leaves field 1 out of the output.
  public int datasourceId; // optional
  // For object fields, presence means non-null. Assigning null directly is therefore the same as
  // unsetting the field, and assigning any value, including an empty string, makes it present.
  public @Nullable java.lang.String datasourceName; // optional
  public @Nullable java.lang.String datasourceUri; // optional
  public long firstPublishedAt; // optional
  public long extractsRefreshedAt; // optional
  public long extractsIncrementedAt; // optional
  public long lastRefreshErrorAt; // optional
  // Starts as SERVER when the no-argument constructor runs, so a new instance already reports this
  // field as present and writes it. It is null only after an explicit unset, a null assignment, or
  // construction by the copy constructor or by deserialization from a source that lacked it.
  public @Nullable com.elverel.datasourcerefresh.DatasourceRefreshMode refreshMode; // optional
  // The setter stores the caller's list reference as given. Readers replace this reference with a
  // new ArrayList, and addToRefreshSchedules creates one when the field is null.
  public @Nullable java.util.List<com.elverel.datasourcerefresh.DatasourceRefreshSchedule> refreshSchedules; // optional
  public @Nullable java.lang.String remoteAgentName; // optional
  public @Nullable java.lang.String remoteAgentTimeZoneId; // optional
  public @Nullable java.lang.String databaseClass; // optional
  public @Nullable java.lang.String databaseName; // optional
  public @Nullable java.lang.String databaseTableName; // optional
  public @Nullable java.lang.String databaseServerName; // optional
  public int databaseServerPort; // optional
  public @Nullable java.lang.String databaseUserName; // optional
  public boolean inErrorState; // optional
  public int errorServerCode; // optional
  public @Nullable java.lang.String errorDetails; // optional
  public long errorAt; // optional
  public long nextRefreshAt; // optional
  // Starts as FULL under the no-argument constructor and is reset to FULL by clear(), so it
  // behaves like refreshMode: present by default until it is unset.
  public @Nullable com.elverel.datasourcerefresh.ExtractRefreshType nextRefreshType; // optional
  public int unifiedDatasourceId; // optional
  public @Nullable java.lang.String projectName; // optional
  // Handled like refreshSchedules. The setter stores the reference it is given, readers build a
  // new ArrayList, and addToConnections creates a list when the field is null.
  public @Nullable java.util.List<com.elverel.datasourcerefresh.DatasourceRefreshPropertiesConnection> connections; // optional
  public @Nullable java.lang.String clientErrorTypeName; // optional
  public long lastPublishedAt; // optional
  public @Nullable java.lang.String remoteAgentReservationId; // optional
  public boolean assignedForLiveQuerying; // optional
  public int expectedRefreshDuration; // optional

  /** The set of fields this struct contains, along with convenience methods for finding and manipulating them. */
  public enum _Fields implements org.apache.thrift.TFieldIdEnum {
    /**
     * Each constant pairs the numeric id used on the wire with the field name. findByThriftId,
     * byName, the standard reader's switch and the tuple bit positions (id minus one) all depend
     * on this numbering, so an id must not change once data has been written with it.
     */
    DATASOURCE_ID((short)1, "datasourceId"),
    DATASOURCE_NAME((short)2, "datasourceName"),
    DATASOURCE_URI((short)3, "datasourceUri"),
    FIRST_PUBLISHED_AT((short)4, "firstPublishedAt"),
    EXTRACTS_REFRESHED_AT((short)5, "extractsRefreshedAt"),
    EXTRACTS_INCREMENTED_AT((short)6, "extractsIncrementedAt"),
    LAST_REFRESH_ERROR_AT((short)7, "lastRefreshErrorAt"),
    REFRESH_MODE((short)8, "refreshMode"),
    REFRESH_SCHEDULES((short)9, "refreshSchedules"),
    REMOTE_AGENT_NAME((short)10, "remoteAgentName"),
    REMOTE_AGENT_TIME_ZONE_ID((short)11, "remoteAgentTimeZoneId"),
    DATABASE_CLASS((short)12, "databaseClass"),
    DATABASE_NAME((short)13, "databaseName"),
    DATABASE_TABLE_NAME((short)14, "databaseTableName"),
    DATABASE_SERVER_NAME((short)15, "databaseServerName"),
    DATABASE_SERVER_PORT((short)16, "databaseServerPort"),
    DATABASE_USER_NAME((short)17, "databaseUserName"),
    IN_ERROR_STATE((short)18, "inErrorState"),
    ERROR_SERVER_CODE((short)19, "errorServerCode"),
    ERROR_DETAILS((short)20, "errorDetails"),
    ERROR_AT((short)21, "errorAt"),
    NEXT_REFRESH_AT((short)22, "nextRefreshAt"),
    NEXT_REFRESH_TYPE((short)23, "nextRefreshType"),
    UNIFIED_DATASOURCE_ID((short)24, "unifiedDatasourceId"),
    PROJECT_NAME((short)25, "projectName"),
    CONNECTIONS((short)26, "connections"),
    CLIENT_ERROR_TYPE_NAME((short)27, "clientErrorTypeName"),
    LAST_PUBLISHED_AT((short)28, "lastPublishedAt"),
    REMOTE_AGENT_RESERVATION_ID((short)29, "remoteAgentReservationId"),
    ASSIGNED_FOR_LIVE_QUERYING((short)30, "assignedForLiveQuerying"),
    EXPECTED_REFRESH_DURATION((short)31, "expectedRefreshDuration");

    /**
     * Name-to-constant index used by findByName. It is filled once during class initialization and
     * is never changed afterwards, so concurrent lookups only read it.
     */
    private static final java.util.Map<java.lang.String, _Fields> byName = new java.util.HashMap<java.lang.String, _Fields>();

    static {
      // Iterates in declaration order. Every field name is distinct, so no put overwrites an
      // earlier entry and the map ends with 31 entries.
      for (_Fields field : java.util.EnumSet.allOf(_Fields.class)) {
        byName.put(field.getFieldName(), field);
      }
    }

    /**
     * Find the _Fields constant that matches fieldId, or null if its not found.
     */
    public static @Nullable _Fields findByThriftId(int fieldId) {
      // Any id outside 1 to 31, including 0 and negative values, falls to the default branch and
      // yields null. The standard reader does not call this method; it has its own switch on the
      // same ids.
      switch(fieldId) {
        case 1: // DATASOURCE_ID
          return DATASOURCE_ID;
        case 2: // DATASOURCE_NAME
          return DATASOURCE_NAME;
        case 3: // DATASOURCE_URI
          return DATASOURCE_URI;
        case 4: // FIRST_PUBLISHED_AT
          return FIRST_PUBLISHED_AT;
        case 5: // EXTRACTS_REFRESHED_AT
          return EXTRACTS_REFRESHED_AT;
        case 6: // EXTRACTS_INCREMENTED_AT
          return EXTRACTS_INCREMENTED_AT;
        case 7: // LAST_REFRESH_ERROR_AT
          return LAST_REFRESH_ERROR_AT;
        case 8: // REFRESH_MODE
          return REFRESH_MODE;
        case 9: // REFRESH_SCHEDULES
          return REFRESH_SCHEDULES;
        case 10: // REMOTE_AGENT_NAME
          return REMOTE_AGENT_NAME;
        case 11: // REMOTE_AGENT_TIME_ZONE_ID
          return REMOTE_AGENT_TIME_ZONE_ID;
        case 12: // DATABASE_CLASS
          return DATABASE_CLASS;
        case 13: // DATABASE_NAME
          return DATABASE_NAME;
        case 14: // DATABASE_TABLE_NAME
          return DATABASE_TABLE_NAME;
        case 15: // DATABASE_SERVER_NAME
          return DATABASE_SERVER_NAME;
        case 16: // DATABASE_SERVER_PORT
          return DATABASE_SERVER_PORT;
        case 17: // DATABASE_USER_NAME
          return DATABASE_USER_NAME;
        case 18: // IN_ERROR_STATE
          return IN_ERROR_STATE;
        case 19: // ERROR_SERVER_CODE
          return ERROR_SERVER_CODE;
        case 20: // ERROR_DETAILS
          return ERROR_DETAILS;
        case 21: // ERROR_AT
          return ERROR_AT;
        case 22: // NEXT_REFRESH_AT
          return NEXT_REFRESH_AT;
        case 23: // NEXT_REFRESH_TYPE
          return NEXT_REFRESH_TYPE;
        case 24: // UNIFIED_DATASOURCE_ID
          return UNIFIED_DATASOURCE_ID;
        case 25: // PROJECT_NAME
          return PROJECT_NAME;
        case 26: // CONNECTIONS
          return CONNECTIONS;
        case 27: // CLIENT_ERROR_TYPE_NAME
          return CLIENT_ERROR_TYPE_NAME;
        case 28: // LAST_PUBLISHED_AT
          return LAST_PUBLISHED_AT;
        case 29: // REMOTE_AGENT_RESERVATION_ID
          return REMOTE_AGENT_RESERVATION_ID;
        case 30: // ASSIGNED_FOR_LIVE_QUERYING
          return ASSIGNED_FOR_LIVE_QUERYING;
        case 31: // EXPECTED_REFRESH_DURATION
          return EXPECTED_REFRESH_DURATION;
        default:
          return null;
      }
    }

    /**
     * Find the _Fields constant that matches fieldId, throwing an exception
     * if it is not found.
     */
    public static _Fields findByThriftIdOrThrow(int fieldId) {
      // Wraps findByThriftId for callers that treat an unknown id as an error. For example, an id
      // of 32 raises IllegalArgumentException with the message "Field 32 doesn't exist!".
      _Fields fields = findByThriftId(fieldId);
      if (fields == null) throw new java.lang.IllegalArgumentException("Field " + fieldId + " doesn't exist!");
      return fields;
    }

    /**
     * Find the _Fields constant that matches name, or null if its not found.
     */
    public static @Nullable _Fields findByName(java.lang.String name) {
      // Lookup is an exact, case-sensitive match on the camel-case field name. "datasourceId"
      // gives DATASOURCE_ID, while "DatasourceId" or "DATASOURCE_ID" give null. A null name also
      // gives null, because HashMap accepts a null key.
      return byName.get(name);
    }

    /**
     * Kept as short because Thrift field ids are 16-bit on the wire. getThriftFieldId returns it
     * unchanged.
     */
    private final short _thriftId;
    private final java.lang.String _fieldName;

    _Fields(short thriftId, java.lang.String fieldName) {
      _thriftId = thriftId;
      _fieldName = fieldName;
    }

    public short getThriftFieldId() {
      return _thriftId;
    }

    /**
     * Returns the same camel-case name used as the key in byName and passed to the matching field
     * descriptor, so findByName(f.getFieldName()) returns f for every constant.
     */
    public java.lang.String getFieldName() {
      return _fieldName;
    }
  }

  // isset id assignments
  private static final int __DATASOURCEID_ISSET_ID = 0;
  // Bit positions 0 to 13 in __isset_bitfield, one for each primitive field in field-id order.
  // Object fields need no bit because null already marks them absent. For example, after
  // setDatasourceId(7) and setErrorAt(100), bits 0 and 8 are set and the mask equals 1 + 256 =
  // 257.
  private static final int __FIRSTPUBLISHEDAT_ISSET_ID = 1;
  private static final int __EXTRACTSREFRESHEDAT_ISSET_ID = 2;
  private static final int __EXTRACTSINCREMENTEDAT_ISSET_ID = 3;
  private static final int __LASTREFRESHERRORAT_ISSET_ID = 4;
  private static final int __DATABASESERVERPORT_ISSET_ID = 5;
  private static final int __INERRORSTATE_ISSET_ID = 6;
  private static final int __ERRORSERVERCODE_ISSET_ID = 7;
  private static final int __ERRORAT_ISSET_ID = 8;
  private static final int __NEXTREFRESHAT_ISSET_ID = 9;
  private static final int __UNIFIEDDATASOURCEID_ISSET_ID = 10;
  private static final int __LASTPUBLISHEDAT_ISSET_ID = 11;
  private static final int __ASSIGNEDFORLIVEQUERYING_ISSET_ID = 12;
  private static final int __EXPECTEDREFRESHDURATION_ISSET_ID = 13;
  // All presence bits for primitive fields share this 16-bit value, and 14 of the bits are in use.
  // The copy constructor copies it whole, readObject zeroes it before reading, and each primitive
  // setter and unset method changes one bit through EncodingUtils. A primitive field beyond a
  // sixteenth would need a wider type here.
  private short __isset_bitfield = 0;
  // Lists all 31 fields in id order. Each of them is also marked OPTIONAL in metaDataMap, which is
  // why validate has nothing to check.
  private static final _Fields optionals[] = {_Fields.DATASOURCE_ID,_Fields.DATASOURCE_NAME,_Fields.DATASOURCE_URI,_Fields.FIRST_PUBLISHED_AT,_Fields.EXTRACTS_REFRESHED_AT,_Fields.EXTRACTS_INCREMENTED_AT,_Fields.LAST_REFRESH_ERROR_AT,_Fields.REFRESH_MODE,_Fields.REFRESH_SCHEDULES,_Fields.REMOTE_AGENT_NAME,_Fields.REMOTE_AGENT_TIME_ZONE_ID,_Fields.DATABASE_CLASS,_Fields.DATABASE_NAME,_Fields.DATABASE_TABLE_NAME,_Fields.DATABASE_SERVER_NAME,_Fields.DATABASE_SERVER_PORT,_Fields.DATABASE_USER_NAME,_Fields.IN_ERROR_STATE,_Fields.ERROR_SERVER_CODE,_Fields.ERROR_DETAILS,_Fields.ERROR_AT,_Fields.NEXT_REFRESH_AT,_Fields.NEXT_REFRESH_TYPE,_Fields.UNIFIED_DATASOURCE_ID,_Fields.PROJECT_NAME,_Fields.CONNECTIONS,_Fields.CLIENT_ERROR_TYPE_NAME,_Fields.LAST_PUBLISHED_AT,_Fields.REMOTE_AGENT_RESERVATION_ID,_Fields.ASSIGNED_FOR_LIVE_QUERYING,_Fields.EXPECTED_REFRESH_DURATION};
  // Public, read-only description of every field, keyed by _Fields. Generic Thrift tooling can
  // reach it through the registration done at the end of the static block.
  public static final java.util.Map<_Fields, org.apache.thrift.meta_data.FieldMetaData> metaDataMap;
  static {
    // The map is filled through a temporary EnumMap and published only after it is wrapped, so
    // metaDataMap is never seen half-built. EnumMap also keeps keys in enum declaration order.
    java.util.Map<_Fields, org.apache.thrift.meta_data.FieldMetaData> tmpMap = new java.util.EnumMap<_Fields, org.apache.thrift.meta_data.FieldMetaData>(_Fields.class);
    tmpMap.put(_Fields.DATASOURCE_ID, new org.apache.thrift.meta_data.FieldMetaData("datasourceId", org.apache.thrift.TFieldRequirementType.OPTIONAL, 
        new org.apache.thrift.meta_data.FieldValueMetaData(org.apache.thrift.protocol.TType.I32)));
    tmpMap.put(_Fields.DATASOURCE_NAME, new org.apache.thrift.meta_data.FieldMetaData("datasourceName", org.apache.thrift.TFieldRequirementType.OPTIONAL, 
        new org.apache.thrift.meta_data.FieldValueMetaData(org.apache.thrift.protocol.TType.STRING)));
    tmpMap.put(_Fields.DATASOURCE_URI, new org.apache.thrift.meta_data.FieldMetaData("datasourceUri", org.apache.thrift.TFieldRequirementType.OPTIONAL, 
        new org.apache.thrift.meta_data.FieldValueMetaData(org.apache.thrift.protocol.TType.STRING)));
    tmpMap.put(_Fields.FIRST_PUBLISHED_AT, new org.apache.thrift.meta_data.FieldMetaData("firstPublishedAt", org.apache.thrift.TFieldRequirementType.OPTIONAL, 
        new org.apache.thrift.meta_data.FieldValueMetaData(org.apache.thrift.protocol.TType.I64)));
    tmpMap.put(_Fields.EXTRACTS_REFRESHED_AT, new org.apache.thrift.meta_data.FieldMetaData("extractsRefreshedAt", org.apache.thrift.TFieldRequirementType.OPTIONAL, 
        new org.apache.thrift.meta_data.FieldValueMetaData(org.apache.thrift.protocol.TType.I64)));
    tmpMap.put(_Fields.EXTRACTS_INCREMENTED_AT, new org.apache.thrift.meta_data.FieldMetaData("extractsIncrementedAt", org.apache.thrift.TFieldRequirementType.OPTIONAL, 
        new org.apache.thrift.meta_data.FieldValueMetaData(org.apache.thrift.protocol.TType.I64)));
    tmpMap.put(_Fields.LAST_REFRESH_ERROR_AT, new org.apache.thrift.meta_data.FieldMetaData("lastRefreshErrorAt", org.apache.thrift.TFieldRequirementType.OPTIONAL, 
        new org.apache.thrift.meta_data.FieldValueMetaData(org.apache.thrift.protocol.TType.I64)));
    // The enum fields are described as ENUM together with their enum class, even though their
    // descriptors and the wire format use I32. This metadata is for reflection, not for encoding.
    tmpMap.put(_Fields.REFRESH_MODE, new org.apache.thrift.meta_data.FieldMetaData("refreshMode", org.apache.thrift.TFieldRequirementType.OPTIONAL, 
        new org.apache.thrift.meta_data.EnumMetaData(org.apache.thrift.protocol.TType.ENUM, com.elverel.datasourcerefresh.DatasourceRefreshMode.class)));
    // List metadata nests the element description, which here names the DatasourceRefreshSchedule
    // class directly.
    tmpMap.put(_Fields.REFRESH_SCHEDULES, new org.apache.thrift.meta_data.FieldMetaData("refreshSchedules", org.apache.thrift.TFieldRequirementType.OPTIONAL, 
        new org.apache.thrift.meta_data.ListMetaData(org.apache.thrift.protocol.TType.LIST, 
            new org.apache.thrift.meta_data.StructMetaData(org.apache.thrift.protocol.TType.STRUCT, com.elverel.datasourcerefresh.DatasourceRefreshSchedule.class))));
    tmpMap.put(_Fields.REMOTE_AGENT_NAME, new org.apache.thrift.meta_data.FieldMetaData("remoteAgentName", org.apache.thrift.TFieldRequirementType.OPTIONAL, 
        new org.apache.thrift.meta_data.FieldValueMetaData(org.apache.thrift.protocol.TType.STRING)));
    tmpMap.put(_Fields.REMOTE_AGENT_TIME_ZONE_ID, new org.apache.thrift.meta_data.FieldMetaData("remoteAgentTimeZoneId", org.apache.thrift.TFieldRequirementType.OPTIONAL, 
        new org.apache.thrift.meta_data.FieldValueMetaData(org.apache.thrift.protocol.TType.STRING)));
    tmpMap.put(_Fields.DATABASE_CLASS, new org.apache.thrift.meta_data.FieldMetaData("databaseClass", org.apache.thrift.TFieldRequirementType.OPTIONAL, 
        new org.apache.thrift.meta_data.FieldValueMetaData(org.apache.thrift.protocol.TType.STRING)));
    tmpMap.put(_Fields.DATABASE_NAME, new org.apache.thrift.meta_data.FieldMetaData("databaseName", org.apache.thrift.TFieldRequirementType.OPTIONAL, 
        new org.apache.thrift.meta_data.FieldValueMetaData(org.apache.thrift.protocol.TType.STRING)));
    tmpMap.put(_Fields.DATABASE_TABLE_NAME, new org.apache.thrift.meta_data.FieldMetaData("databaseTableName", org.apache.thrift.TFieldRequirementType.OPTIONAL, 
        new org.apache.thrift.meta_data.FieldValueMetaData(org.apache.thrift.protocol.TType.STRING)));
    tmpMap.put(_Fields.DATABASE_SERVER_NAME, new org.apache.thrift.meta_data.FieldMetaData("databaseServerName", org.apache.thrift.TFieldRequirementType.OPTIONAL, 
        new org.apache.thrift.meta_data.FieldValueMetaData(org.apache.thrift.protocol.TType.STRING)));
    tmpMap.put(_Fields.DATABASE_SERVER_PORT, new org.apache.thrift.meta_data.FieldMetaData("databaseServerPort", org.apache.thrift.TFieldRequirementType.OPTIONAL, 
        new org.apache.thrift.meta_data.FieldValueMetaData(org.apache.thrift.protocol.TType.I32)));
    tmpMap.put(_Fields.DATABASE_USER_NAME, new org.apache.thrift.meta_data.FieldMetaData("databaseUserName", org.apache.thrift.TFieldRequirementType.OPTIONAL, 
        new org.apache.thrift.meta_data.FieldValueMetaData(org.apache.thrift.protocol.TType.STRING)));
    tmpMap.put(_Fields.IN_ERROR_STATE, new org.apache.thrift.meta_data.FieldMetaData("inErrorState", org.apache.thrift.TFieldRequirementType.OPTIONAL, 
        new org.apache.thrift.meta_data.FieldValueMetaData(org.apache.thrift.protocol.TType.BOOL)));
    tmpMap.put(_Fields.ERROR_SERVER_CODE, new org.apache.thrift.meta_data.FieldMetaData("errorServerCode", org.apache.thrift.TFieldRequirementType.OPTIONAL, 
        new org.apache.thrift.meta_data.FieldValueMetaData(org.apache.thrift.protocol.TType.I32)));
    tmpMap.put(_Fields.ERROR_DETAILS, new org.apache.thrift.meta_data.FieldMetaData("errorDetails", org.apache.thrift.TFieldRequirementType.OPTIONAL, 
        new org.apache.thrift.meta_data.FieldValueMetaData(org.apache.thrift.protocol.TType.STRING)));
    tmpMap.put(_Fields.ERROR_AT, new org.apache.thrift.meta_data.FieldMetaData("errorAt", org.apache.thrift.TFieldRequirementType.OPTIONAL, 
        new org.apache.thrift.meta_data.FieldValueMetaData(org.apache.thrift.protocol.TType.I64)));
    tmpMap.put(_Fields.NEXT_REFRESH_AT, new org.apache.thrift.meta_data.FieldMetaData("nextRefreshAt", org.apache.thrift.TFieldRequirementType.OPTIONAL, 
        new org.apache.thrift.meta_data.FieldValueMetaData(org.apache.thrift.protocol.TType.I64)));
    tmpMap.put(_Fields.NEXT_REFRESH_TYPE, new org.apache.thrift.meta_data.FieldMetaData("nextRefreshType", org.apache.thrift.TFieldRequirementType.OPTIONAL, 
        new org.apache.thrift.meta_data.EnumMetaData(org.apache.thrift.protocol.TType.ENUM, com.elverel.datasourcerefresh.ExtractRefreshType.class)));
    tmpMap.put(_Fields.UNIFIED_DATASOURCE_ID, new org.apache.thrift.meta_data.FieldMetaData("unifiedDatasourceId", org.apache.thrift.TFieldRequirementType.OPTIONAL, 
        new org.apache.thrift.meta_data.FieldValueMetaData(org.apache.thrift.protocol.TType.I32)));
    tmpMap.put(_Fields.PROJECT_NAME, new org.apache.thrift.meta_data.FieldMetaData("projectName", org.apache.thrift.TFieldRequirementType.OPTIONAL, 
        new org.apache.thrift.meta_data.FieldValueMetaData(org.apache.thrift.protocol.TType.STRING)));
    // The connections elements are described by the type name string
    // "DatasourceRefreshPropertiesConnection" instead of a class reference. Tools that read this
    // entry get a name to resolve, not a Class object, unlike the refreshSchedules entry.
    tmpMap.put(_Fields.CONNECTIONS, new org.apache.thrift.meta_data.FieldMetaData("connections", org.apache.thrift.TFieldRequirementType.OPTIONAL, 
        new org.apache.thrift.meta_data.ListMetaData(org.apache.thrift.protocol.TType.LIST, 
            new org.apache.thrift.meta_data.FieldValueMetaData(org.apache.thrift.protocol.TType.STRUCT        , "DatasourceRefreshPropertiesConnection"))));
    tmpMap.put(_Fields.CLIENT_ERROR_TYPE_NAME, new org.apache.thrift.meta_data.FieldMetaData("clientErrorTypeName", org.apache.thrift.TFieldRequirementType.OPTIONAL, 
        new org.apache.thrift.meta_data.FieldValueMetaData(org.apache.thrift.protocol.TType.STRING)));
    tmpMap.put(_Fields.LAST_PUBLISHED_AT, new org.apache.thrift.meta_data.FieldMetaData("lastPublishedAt", org.apache.thrift.TFieldRequirementType.OPTIONAL, 
        new org.apache.thrift.meta_data.FieldValueMetaData(org.apache.thrift.protocol.TType.I64)));
    tmpMap.put(_Fields.REMOTE_AGENT_RESERVATION_ID, new org.apache.thrift.meta_data.FieldMetaData("remoteAgentReservationId", org.apache.thrift.TFieldRequirementType.OPTIONAL, 
        new org.apache.thrift.meta_data.FieldValueMetaData(org.apache.thrift.protocol.TType.STRING)));
    tmpMap.put(_Fields.ASSIGNED_FOR_LIVE_QUERYING, new org.apache.thrift.meta_data.FieldMetaData("assignedForLiveQuerying", org.apache.thrift.TFieldRequirementType.OPTIONAL, 
        new org.apache.thrift.meta_data.FieldValueMetaData(org.apache.thrift.protocol.TType.BOOL)));
    tmpMap.put(_Fields.EXPECTED_REFRESH_DURATION, new org.apache.thrift.meta_data.FieldMetaData("expectedRefreshDuration", org.apache.thrift.TFieldRequirementType.OPTIONAL, 
        new org.apache.thrift.meta_data.FieldValueMetaData(org.apache.thrift.protocol.TType.I32)));
    // Wrapping makes the public map read-only. Any put or remove on metaDataMap throws
    // UnsupportedOperationException.
    metaDataMap = java.util.Collections.unmodifiableMap(tmpMap);
    // Registers the map under this class in Thrift's shared metadata registry. This happens once,
    // at class initialization, so code that holds only the Class object can look up the field
    // descriptions.
    org.apache.thrift.meta_data.FieldMetaData.addStructMetaDataMap(com.elverel.datasourcerefresh.DatasourceRefreshProperties.class, metaDataMap);
  }

  // Leaves every primitive at zero with its bit clear, and every object field null except the two
  // enums set below. Writing a freshly built instance with the standard scheme therefore emits
  // only fields 8 and 23.
  public DatasourceRefreshProperties() {
    // Assigning this default makes isSetRefreshMode true straight away. To send no refresh mode,
    // callers must call unsetRefreshMode.
    this.refreshMode = com.elverel.datasourcerefresh.DatasourceRefreshMode.SERVER;

    this.nextRefreshType = com.elverel.datasourcerefresh.ExtractRefreshType.FULL;

  }

  /**
   * Performs a deep copy on <i>other</i>.
   */
  public DatasourceRefreshProperties(com.elverel.datasourcerefresh.DatasourceRefreshProperties other) {
    // The mask is copied first because the primitive fields below are copied without any
    // condition. Copying the mask keeps each field's presence exactly as in other, including raw
    // values that sit behind a cleared bit.
    __isset_bitfield = other.__isset_bitfield;
    this.datasourceId = other.datasourceId;
    // Strings are immutable, so sharing the reference gives the copy the same value with no way
    // for later changes to leak between the two objects.
    if (other.isSetDatasourceName()) {
      this.datasourceName = other.datasourceName;
    }
    if (other.isSetDatasourceUri()) {
      this.datasourceUri = other.datasourceUri;
    }
    this.firstPublishedAt = other.firstPublishedAt;
    this.extractsRefreshedAt = other.extractsRefreshedAt;
    this.extractsIncrementedAt = other.extractsIncrementedAt;
    this.lastRefreshErrorAt = other.lastRefreshErrorAt;
    // This constructor does not call the no-argument one. If other has refreshMode unset, the copy
    // keeps the Java default of null instead of SERVER, so presence matches the source.
    if (other.isSetRefreshMode()) {
      this.refreshMode = other.refreshMode;
    }
    // Builds a new ArrayList sized to the source and fills it with copies made by
    // DatasourceRefreshSchedule's own copy constructor. Adding or removing elements on the copy
    // therefore leaves other's list untouched.
    if (other.isSetRefreshSchedules()) {
      java.util.List<com.elverel.datasourcerefresh.DatasourceRefreshSchedule> __this__refreshSchedules = new java.util.ArrayList<com.elverel.datasourcerefresh.DatasourceRefreshSchedule>(other.refreshSchedules.size());
      for (com.elverel.datasourcerefresh.DatasourceRefreshSchedule other_element : other.refreshSchedules) {
        __this__refreshSchedules.add(new com.elverel.datasourcerefresh.DatasourceRefreshSchedule(other_element));
      }
      this.refreshSchedules = __this__refreshSchedules;
    }
    if (other.isSetRemoteAgentName()) {
      this.remoteAgentName = other.remoteAgentName;
    }
    if (other.isSetRemoteAgentTimeZoneId()) {
      this.remoteAgentTimeZoneId = other.remoteAgentTimeZoneId;
    }
    if (other.isSetDatabaseClass()) {
      this.databaseClass = other.databaseClass;
    }
    if (other.isSetDatabaseName()) {
      this.databaseName = other.databaseName;
    }
    if (other.isSetDatabaseTableName()) {
      this.databaseTableName = other.databaseTableName;
    }
    if (other.isSetDatabaseServerName()) {
      this.databaseServerName = other.databaseServerName;
    }
    this.databaseServerPort = other.databaseServerPort;
    if (other.isSetDatabaseUserName()) {
      this.databaseUserName = other.databaseUserName;
    }
    this.inErrorState = other.inErrorState;
    this.errorServerCode = other.errorServerCode;
    if (other.isSetErrorDetails()) {
      this.errorDetails = other.errorDetails;
    }
    this.errorAt = other.errorAt;
    this.nextRefreshAt = other.nextRefreshAt;
    if (other.isSetNextRefreshType()) {
      this.nextRefreshType = other.nextRefreshType;
    }
    this.unifiedDatasourceId = other.unifiedDatasourceId;
    if (other.isSetProjectName()) {
      this.projectName = other.projectName;
    }
    // Copies connections the same way: a fresh list of the same size, filled by
    // DatasourceRefreshPropertiesConnection's copy constructor, one element at a time and in the
    // same order.
    if (other.isSetConnections()) {
      java.util.List<com.elverel.datasourcerefresh.DatasourceRefreshPropertiesConnection> __this__connections = new java.util.ArrayList<com.elverel.datasourcerefresh.DatasourceRefreshPropertiesConnection>(other.connections.size());
      for (com.elverel.datasourcerefresh.DatasourceRefreshPropertiesConnection other_element : other.connections) {
        __this__connections.add(new com.elverel.datasourcerefresh.DatasourceRefreshPropertiesConnection(other_element));
      }
      this.connections = __this__connections;
    }
    if (other.isSetClientErrorTypeName()) {
      this.clientErrorTypeName = other.clientErrorTypeName;
    }
    this.lastPublishedAt = other.lastPublishedAt;
    if (other.isSetRemoteAgentReservationId()) {
      this.remoteAgentReservationId = other.remoteAgentReservationId;
    }
    this.assignedForLiveQuerying = other.assignedForLiveQuerying;
    this.expectedRefreshDuration = other.expectedRefreshDuration;
  }

  @Override
  public com.elverel.datasourcerefresh.DatasourceRefreshProperties deepCopy() {
    // Delegates to the copy constructor. The result has the same presence pattern as this instance
    // and its own list objects.
    return new com.elverel.datasourcerefresh.DatasourceRefreshProperties(this);
  }

  @Override
  public void clear() {
    // Clearing the bit alone would leave the old number readable through the getter. Zeroing the
    // value as well makes a cleared instance return 0, false or null from every getter except the
    // two enum fields.
    setDatasourceIdIsSet(false);
    this.datasourceId = 0;
    this.datasourceName = null;
    this.datasourceUri = null;
    setFirstPublishedAtIsSet(false);
    this.firstPublishedAt = 0;
    setExtractsRefreshedAtIsSet(false);
    this.extractsRefreshedAt = 0;
    setExtractsIncrementedAtIsSet(false);
    this.extractsIncrementedAt = 0;
    setLastRefreshErrorAtIsSet(false);
    this.lastRefreshErrorAt = 0;
    // Reset to the constructor default, not to null. After clear(), isSetRefreshMode is true and
    // the standard writer still emits field 8, so clear() is not the same as unsetting every
    // field.
    this.refreshMode = com.elverel.datasourcerefresh.DatasourceRefreshMode.SERVER;

    this.refreshSchedules = null;
    this.remoteAgentName = null;
    this.remoteAgentTimeZoneId = null;
    this.databaseClass = null;
    this.databaseName = null;
    this.databaseTableName = null;
    this.databaseServerName = null;
    setDatabaseServerPortIsSet(false);
    this.databaseServerPort = 0;
    this.databaseUserName = null;
    setInErrorStateIsSet(false);
    this.inErrorState = false;
    setErrorServerCodeIsSet(false);
    this.errorServerCode = 0;
    this.errorDetails = null;
    setErrorAtIsSet(false);
    this.errorAt = 0;
    setNextRefreshAtIsSet(false);
    this.nextRefreshAt = 0;
    // Reset to FULL for the same reason as refreshMode. A cleared instance still writes field 23.
    this.nextRefreshType = com.elverel.datasourcerefresh.ExtractRefreshType.FULL;

    setUnifiedDatasourceIdIsSet(false);
    this.unifiedDatasourceId = 0;
    this.projectName = null;
    this.connections = null;
    this.clientErrorTypeName = null;
    setLastPublishedAtIsSet(false);
    this.lastPublishedAt = 0;
    this.remoteAgentReservationId = null;
    setAssignedForLiveQueryingIsSet(false);
    this.assignedForLiveQuerying = false;
    setExpectedRefreshDurationIsSet(false);
    this.expectedRefreshDuration = 0;
  }

  // Returns the stored value whether or not it is present. After unsetDatasourceId the previous
  // number is still returned, so callers that must tell 0 from absent should check
  // isSetDatasourceId first.
  public int getDatasourceId() {
    return this.datasourceId;
  }

  // Sets the value and its presence bit together, then returns this so calls can be chained, for
  // example new DatasourceRefreshProperties().setDatasourceId(3).setDatasourceName("a").
  public com.elverel.datasourcerefresh.DatasourceRefreshProperties setDatasourceId(int datasourceId) {
    this.datasourceId = datasourceId;
    setDatasourceIdIsSet(true);
    return this;
  }

  // Clears only the presence bit and keeps the stored number, which stays visible through
  // getDatasourceId and getFieldValue.
  public void unsetDatasourceId() {
    __isset_bitfield = org.apache.thrift.EncodingUtils.clearBit(__isset_bitfield, __DATASOURCEID_ISSET_ID);
  }

  /** Returns true if field datasourceId is set (has been assigned a value) and false otherwise */
  public boolean isSetDatasourceId() {
    return org.apache.thrift.EncodingUtils.testBit(__isset_bitfield, __DATASOURCEID_ISSET_ID);
  }

  // Marks presence without touching the value. Both readers assign datasourceId directly and then
  // call this with true, so the stored value and its bit stay in step.
  public void setDatasourceIdIsSet(boolean value) {
    __isset_bitfield = org.apache.thrift.EncodingUtils.setBit(__isset_bitfield, __DATASOURCEID_ISSET_ID, value);
  }

  public @Nullable java.lang.String getDatasourceName() {
    return this.datasourceName;
  }

  // A null argument unsets the field, because presence for object fields is just a non-null test.
  public com.elverel.datasourcerefresh.DatasourceRefreshProperties setDatasourceName(@Nullable java.lang.String datasourceName) {
    this.datasourceName = datasourceName;
    return this;
  }

  public void unsetDatasourceName() {
    this.datasourceName = null;
  }

  /** Returns true if field datasourceName is set (has been assigned a value) and false otherwise */
  public boolean isSetDatasourceName() {
    // An empty string is non-null, so it counts as present and is written to the wire.
    return this.datasourceName != null;
  }

  // Passing true has no effect, because presence here comes only from the field being non-null.
  // The readers call it with true after storing a string that is already non-null, so nothing
  // changes there.
  public void setDatasourceNameIsSet(boolean value) {
    if (!value) {
      this.datasourceName = null;
    }
  }

  public @Nullable java.lang.String getDatasourceUri() {
    return this.datasourceUri;
  }

  public com.elverel.datasourcerefresh.DatasourceRefreshProperties setDatasourceUri(@Nullable java.lang.String datasourceUri) {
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

  public long getFirstPublishedAt() {
    return this.firstPublishedAt;
  }

  // Stores the long unchanged, with no range check, and marks it present. Any long value,
  // including zero or a negative one, is then written by both schemes.
  public com.elverel.datasourcerefresh.DatasourceRefreshProperties setFirstPublishedAt(long firstPublishedAt) {
    this.firstPublishedAt = firstPublishedAt;
    setFirstPublishedAtIsSet(true);
    return this;
  }

  // Like the other primitive unset methods, this leaves the old long in the field. clear() is the
  // path that also zeroes it.
  public void unsetFirstPublishedAt() {
    __isset_bitfield = org.apache.thrift.EncodingUtils.clearBit(__isset_bitfield, __FIRSTPUBLISHEDAT_ISSET_ID);
  }

  /** Returns true if field firstPublishedAt is set (has been assigned a value) and false otherwise */
  public boolean isSetFirstPublishedAt() {
    return org.apache.thrift.EncodingUtils.testBit(__isset_bitfield, __FIRSTPUBLISHEDAT_ISSET_ID);
  }

  public void setFirstPublishedAtIsSet(boolean value) {
    __isset_bitfield = org.apache.thrift.EncodingUtils.setBit(__isset_bitfield, __FIRSTPUBLISHEDAT_ISSET_ID, value);
  }

  public long getExtractsRefreshedAt() {
    return this.extractsRefreshedAt;
  }

  public com.elverel.datasourcerefresh.DatasourceRefreshProperties setExtractsRefreshedAt(long extractsRefreshedAt) {
    this.extractsRefreshedAt = extractsRefreshedAt;
    setExtractsRefreshedAtIsSet(true);
    return this;
  }

  public void unsetExtractsRefreshedAt() {
    __isset_bitfield = org.apache.thrift.EncodingUtils.clearBit(__isset_bitfield, __EXTRACTSREFRESHEDAT_ISSET_ID);
  }

  /** Returns true if field extractsRefreshedAt is set (has been assigned a value) and false otherwise */
  public boolean isSetExtractsRefreshedAt() {
    return org.apache.thrift.EncodingUtils.testBit(__isset_bitfield, __EXTRACTSREFRESHEDAT_ISSET_ID);
  }

  public void setExtractsRefreshedAtIsSet(boolean value) {
    __isset_bitfield = org.apache.thrift.EncodingUtils.setBit(__isset_bitfield, __EXTRACTSREFRESHEDAT_ISSET_ID, value);
  }

  public long getExtractsIncrementedAt() {
    return this.extractsIncrementedAt;
  }

  public com.elverel.datasourcerefresh.DatasourceRefreshProperties setExtractsIncrementedAt(long extractsIncrementedAt) {
    this.extractsIncrementedAt = extractsIncrementedAt;
    setExtractsIncrementedAtIsSet(true);
    return this;
  }

  public void unsetExtractsIncrementedAt() {
    __isset_bitfield = org.apache.thrift.EncodingUtils.clearBit(__isset_bitfield, __EXTRACTSINCREMENTEDAT_ISSET_ID);
  }

  /** Returns true if field extractsIncrementedAt is set (has been assigned a value) and false otherwise */
  public boolean isSetExtractsIncrementedAt() {
    return org.apache.thrift.EncodingUtils.testBit(__isset_bitfield, __EXTRACTSINCREMENTEDAT_ISSET_ID);
  }

  public void setExtractsIncrementedAtIsSet(boolean value) {
    __isset_bitfield = org.apache.thrift.EncodingUtils.setBit(__isset_bitfield, __EXTRACTSINCREMENTEDAT_ISSET_ID, value);
  }

  public long getLastRefreshErrorAt() {
    return this.lastRefreshErrorAt;
  }

  public com.elverel.datasourcerefresh.DatasourceRefreshProperties setLastRefreshErrorAt(long lastRefreshErrorAt) {
    this.lastRefreshErrorAt = lastRefreshErrorAt;
    setLastRefreshErrorAtIsSet(true);
    return this;
  }

  public void unsetLastRefreshErrorAt() {
    __isset_bitfield = org.apache.thrift.EncodingUtils.clearBit(__isset_bitfield, __LASTREFRESHERRORAT_ISSET_ID);
  }

  /** Returns true if field lastRefreshErrorAt is set (has been assigned a value) and false otherwise */
  public boolean isSetLastRefreshErrorAt() {
    return org.apache.thrift.EncodingUtils.testBit(__isset_bitfield, __LASTREFRESHERRORAT_ISSET_ID);
  }

  public void setLastRefreshErrorAtIsSet(boolean value) {
    __isset_bitfield = org.apache.thrift.EncodingUtils.setBit(__isset_bitfield, __LASTREFRESHERRORAT_ISSET_ID, value);
  }

  /**
   * 
   * @see com.elverel.datasourcerefresh.DatasourceRefreshMode
   */
  public @Nullable com.elverel.datasourcerefresh.DatasourceRefreshMode getRefreshMode() {
    // Returns SERVER on a fresh instance, whatever was last assigned after that, and null only
    // after an unset or when the instance came from the copy constructor or deserialization
    // without a mode.
    return this.refreshMode;
  }

  /**
   * 
   * @see com.elverel.datasourcerefresh.DatasourceRefreshMode
   */
  public com.elverel.datasourcerefresh.DatasourceRefreshProperties setRefreshMode(@Nullable com.elverel.datasourcerefresh.DatasourceRefreshMode refreshMode) {
    // Passing null here removes the field from the wire output, because isSetRefreshMode is a
    // plain non-null test.
    this.refreshMode = refreshMode;
    return this;
  }

  public void unsetRefreshMode() {
    this.refreshMode = null;
  }

  /** Returns true if field refreshMode is set (has been assigned a value) and false otherwise */
  public boolean isSetRefreshMode() {
    return this.refreshMode != null;
  }

  // Only false has an effect, and it nulls the field. true cannot bring back a default mode.
  public void setRefreshModeIsSet(boolean value) {
    if (!value) {
      this.refreshMode = null;
    }
  }

  // Returns 0 both when the list is absent and when it is present but empty. isSetRefreshSchedules
  // is the only way to tell these apart, and the two cases differ on the wire: an empty present
  // list is still written with a zero count.
  public int getRefreshSchedulesSize() {
    return (this.refreshSchedules == null) ? 0 : this.refreshSchedules.size();
  }

  // Returns null, not an empty iterator, when the field is absent, so callers must check for null
  // before iterating.
  public @Nullable java.util.Iterator<com.elverel.datasourcerefresh.DatasourceRefreshSchedule> getRefreshSchedulesIterator() {
    return (this.refreshSchedules == null) ? null : this.refreshSchedules.iterator();
  }

  // Creates an ArrayList the first time it is called, which also makes the field present. When the
  // list came from setRefreshSchedules, the element is added to the caller's own list object; if
  // that list does not support add, such as one from List.of, the add throws
  // UnsupportedOperationException.
  public void addToRefreshSchedules(com.elverel.datasourcerefresh.DatasourceRefreshSchedule elem) {
    if (this.refreshSchedules == null) {
      this.refreshSchedules = new java.util.ArrayList<com.elverel.datasourcerefresh.DatasourceRefreshSchedule>();
    }
    this.refreshSchedules.add(elem);
  }

  // Returns the live list, so changes made by the caller change this struct's content and its
  // equals and hashCode results.
  public @Nullable java.util.List<com.elverel.datasourcerefresh.DatasourceRefreshSchedule> getRefreshSchedules() {
    return this.refreshSchedules;
  }

  // Stores the reference without copying it. Later changes the caller makes to the list show up
  // here, and passing null unsets the field.
  public com.elverel.datasourcerefresh.DatasourceRefreshProperties setRefreshSchedules(@Nullable java.util.List<com.elverel.datasourcerefresh.DatasourceRefreshSchedule> refreshSchedules) {
    this.refreshSchedules = refreshSchedules;
    return this;
  }

  public void unsetRefreshSchedules() {
    this.refreshSchedules = null;
  }

  /** Returns true if field refreshSchedules is set (has been assigned a value) and false otherwise */
  public boolean isSetRefreshSchedules() {
    return this.refreshSchedules != null;
  }

  public void setRefreshSchedulesIsSet(boolean value) {
    if (!value) {
      this.refreshSchedules = null;
    }
  }

  public @Nullable java.lang.String getRemoteAgentName() {
    return this.remoteAgentName;
  }

  public com.elverel.datasourcerefresh.DatasourceRefreshProperties setRemoteAgentName(@Nullable java.lang.String remoteAgentName) {
    this.remoteAgentName = remoteAgentName;
    return this;
  }

  public void unsetRemoteAgentName() {
    this.remoteAgentName = null;
  }

  /** Returns true if field remoteAgentName is set (has been assigned a value) and false otherwise */
  public boolean isSetRemoteAgentName() {
    return this.remoteAgentName != null;
  }

  public void setRemoteAgentNameIsSet(boolean value) {
    if (!value) {
      this.remoteAgentName = null;
    }
  }

  // Kept as a plain string. Nothing here parses or checks it as a time zone, so any text is
  // accepted and sent.
  public @Nullable java.lang.String getRemoteAgentTimeZoneId() {
    return this.remoteAgentTimeZoneId;
  }

  public com.elverel.datasourcerefresh.DatasourceRefreshProperties setRemoteAgentTimeZoneId(@Nullable java.lang.String remoteAgentTimeZoneId) {
    this.remoteAgentTimeZoneId = remoteAgentTimeZoneId;
    return this;
  }

  public void unsetRemoteAgentTimeZoneId() {
    this.remoteAgentTimeZoneId = null;
  }

  /** Returns true if field remoteAgentTimeZoneId is set (has been assigned a value) and false otherwise */
  public boolean isSetRemoteAgentTimeZoneId() {
    return this.remoteAgentTimeZoneId != null;
  }

  public void setRemoteAgentTimeZoneIdIsSet(boolean value) {
    if (!value) {
      this.remoteAgentTimeZoneId = null;
    }
  }

  public @Nullable java.lang.String getDatabaseClass() {
    return this.databaseClass;
  }

  public com.elverel.datasourcerefresh.DatasourceRefreshProperties setDatabaseClass(@Nullable java.lang.String databaseClass) {
    this.databaseClass = databaseClass;
    return this;
  }

  public void unsetDatabaseClass() {
    this.databaseClass = null;
  }

  /** Returns true if field databaseClass is set (has been assigned a value) and false otherwise */
  public boolean isSetDatabaseClass() {
    return this.databaseClass != null;
  }

  public void setDatabaseClassIsSet(boolean value) {
    if (!value) {
      this.databaseClass = null;
    }
  }

  public @Nullable java.lang.String getDatabaseName() {
    return this.databaseName;
  }

  public com.elverel.datasourcerefresh.DatasourceRefreshProperties setDatabaseName(@Nullable java.lang.String databaseName) {
    this.databaseName = databaseName;
    return this;
  }

  public void unsetDatabaseName() {
    this.databaseName = null;
  }

  /** Returns true if field databaseName is set (has been assigned a value) and false otherwise */
  public boolean isSetDatabaseName() {
    return this.databaseName != null;
  }

  public void setDatabaseNameIsSet(boolean value) {
    if (!value) {
      this.databaseName = null;
    }
  }

  public @Nullable java.lang.String getDatabaseTableName() {
    return this.databaseTableName;
  }

  public com.elverel.datasourcerefresh.DatasourceRefreshProperties setDatabaseTableName(@Nullable java.lang.String databaseTableName) {
    this.databaseTableName = databaseTableName;
    return this;
  }

  public void unsetDatabaseTableName() {
    this.databaseTableName = null;
  }

  /** Returns true if field databaseTableName is set (has been assigned a value) and false otherwise */
  public boolean isSetDatabaseTableName() {
    return this.databaseTableName != null;
  }

  public void setDatabaseTableNameIsSet(boolean value) {
    if (!value) {
      this.databaseTableName = null;
    }
  }

  public @Nullable java.lang.String getDatabaseServerName() {
    return this.databaseServerName;
  }

  public com.elverel.datasourcerefresh.DatasourceRefreshProperties setDatabaseServerName(@Nullable java.lang.String databaseServerName) {
    this.databaseServerName = databaseServerName;
    return this;
  }

  public void unsetDatabaseServerName() {
    this.databaseServerName = null;
  }

  /** Returns true if field databaseServerName is set (has been assigned a value) and false otherwise */
  public boolean isSetDatabaseServerName() {
    return this.databaseServerName != null;
  }

  public void setDatabaseServerNameIsSet(boolean value) {
    if (!value) {
      this.databaseServerName = null;
    }
  }

  // The port is stored as any int, with no range check. A value of 0 is indistinguishable from
  // absent unless isSetDatabaseServerPort is checked.
  public int getDatabaseServerPort() {
    return this.databaseServerPort;
  }

  // Accepts any int, including negative or out-of-range port numbers, and marks it present.
  public com.elverel.datasourcerefresh.DatasourceRefreshProperties setDatabaseServerPort(int databaseServerPort) {
    this.databaseServerPort = databaseServerPort;
    setDatabaseServerPortIsSet(true);
    return this;
  }

  public void unsetDatabaseServerPort() {
    __isset_bitfield = org.apache.thrift.EncodingUtils.clearBit(__isset_bitfield, __DATABASESERVERPORT_ISSET_ID);
  }

  /** Returns true if field databaseServerPort is set (has been assigned a value) and false otherwise */
  public boolean isSetDatabaseServerPort() {
    return org.apache.thrift.EncodingUtils.testBit(__isset_bitfield, __DATABASESERVERPORT_ISSET_ID);
  }

  public void setDatabaseServerPortIsSet(boolean value) {
    __isset_bitfield = org.apache.thrift.EncodingUtils.setBit(__isset_bitfield, __DATABASESERVERPORT_ISSET_ID, value);
  }

  public @Nullable java.lang.String getDatabaseUserName() {
    return this.databaseUserName;
  }

  public com.elverel.datasourcerefresh.DatasourceRefreshProperties setDatabaseUserName(@Nullable java.lang.String databaseUserName) {
    this.databaseUserName = databaseUserName;
    return this;
  }

  public void unsetDatabaseUserName() {
    this.databaseUserName = null;
  }

  /** Returns true if field databaseUserName is set (has been assigned a value) and false otherwise */
  public boolean isSetDatabaseUserName() {
    return this.databaseUserName != null;
  }

  public void setDatabaseUserNameIsSet(boolean value) {
    if (!value) {
      this.databaseUserName = null;
    }
  }

  // An unset flag and an explicit false both return false. isSetInErrorState tells them apart, and
  // only the set case is written.
  public boolean isInErrorState() {
    return this.inErrorState;
  }

  // Setting false still marks the field present, so false is then sent on the wire instead of the
  // field being left out.
  public com.elverel.datasourcerefresh.DatasourceRefreshProperties setInErrorState(boolean inErrorState) {
    this.inErrorState = inErrorState;
    setInErrorStateIsSet(true);
    return this;
  }

  public void unsetInErrorState() {
    __isset_bitfield = org.apache.thrift.EncodingUtils.clearBit(__isset_bitfield, __INERRORSTATE_ISSET_ID);
  }

  /** Returns true if field inErrorState is set (has been assigned a value) and false otherwise */
  public boolean isSetInErrorState() {
    return org.apache.thrift.EncodingUtils.testBit(__isset_bitfield, __INERRORSTATE_ISSET_ID);
  }

  public void setInErrorStateIsSet(boolean value) {
    __isset_bitfield = org.apache.thrift.EncodingUtils.setBit(__isset_bitfield, __INERRORSTATE_ISSET_ID, value);
  }

  // Returns the stored code even when its bit is clear, so 0 may mean either absent or a real zero
  // code.
  public int getErrorServerCode() {
    return this.errorServerCode;
  }

  public com.elverel.datasourcerefresh.DatasourceRefreshProperties setErrorServerCode(int errorServerCode) {
    this.errorServerCode = errorServerCode;
    setErrorServerCodeIsSet(true);
    return this;
  }

  public void unsetErrorServerCode() {
    __isset_bitfield = org.apache.thrift.EncodingUtils.clearBit(__isset_bitfield, __ERRORSERVERCODE_ISSET_ID);
  }

  /** Returns true if field errorServerCode is set (has been assigned a value) and false otherwise */
  public boolean isSetErrorServerCode() {
    return org.apache.thrift.EncodingUtils.testBit(__isset_bitfield, __ERRORSERVERCODE_ISSET_ID);
  }

  public void setErrorServerCodeIsSet(boolean value) {
    __isset_bitfield = org.apache.thrift.EncodingUtils.setBit(__isset_bitfield, __ERRORSERVERCODE_ISSET_ID, value);
  }

  // Returns null when no details are present. Because presence is a non-null test, an empty string
  // is a present value and is serialized.
  public @Nullable java.lang.String getErrorDetails() {
    return this.errorDetails;
  }

  public com.elverel.datasourcerefresh.DatasourceRefreshProperties setErrorDetails(@Nullable java.lang.String errorDetails) {
    this.errorDetails = errorDetails;
    return this;
  }

  public void unsetErrorDetails() {
    this.errorDetails = null;
  }

  /** Returns true if field errorDetails is set (has been assigned a value) and false otherwise */
  public boolean isSetErrorDetails() {
    return this.errorDetails != null;
  }

  public void setErrorDetailsIsSet(boolean value) {
    if (!value) {
      this.errorDetails = null;
    }
  }

  // Stored and compared as a raw long with no unit conversion. Equality and ordering compare the
  // numbers directly.
  public long getErrorAt() {
    return this.errorAt;
  }

  public com.elverel.datasourcerefresh.DatasourceRefreshProperties setErrorAt(long errorAt) {
    this.errorAt = errorAt;
    setErrorAtIsSet(true);
    return this;
  }

  public void unsetErrorAt() {
    __isset_bitfield = org.apache.thrift.EncodingUtils.clearBit(__isset_bitfield, __ERRORAT_ISSET_ID);
  }

  /** Returns true if field errorAt is set (has been assigned a value) and false otherwise */
  public boolean isSetErrorAt() {
    return org.apache.thrift.EncodingUtils.testBit(__isset_bitfield, __ERRORAT_ISSET_ID);
  }

  public void setErrorAtIsSet(boolean value) {
    __isset_bitfield = org.apache.thrift.EncodingUtils.setBit(__isset_bitfield, __ERRORAT_ISSET_ID, value);
  }

  public long getNextRefreshAt() {
    return this.nextRefreshAt;
  }

  // Marks presence together with the value. Like every primitive setter, it is the way to make a
  // direct field write visible to the writers.
  public com.elverel.datasourcerefresh.DatasourceRefreshProperties setNextRefreshAt(long nextRefreshAt) {
    this.nextRefreshAt = nextRefreshAt;
    setNextRefreshAtIsSet(true);
    return this;
  }

  public void unsetNextRefreshAt() {
    __isset_bitfield = org.apache.thrift.EncodingUtils.clearBit(__isset_bitfield, __NEXTREFRESHAT_ISSET_ID);
  }

  /** Returns true if field nextRefreshAt is set (has been assigned a value) and false otherwise */
  public boolean isSetNextRefreshAt() {
    return org.apache.thrift.EncodingUtils.testBit(__isset_bitfield, __NEXTREFRESHAT_ISSET_ID);
  }

  public void setNextRefreshAtIsSet(boolean value) {
    __isset_bitfield = org.apache.thrift.EncodingUtils.setBit(__isset_bitfield, __NEXTREFRESHAT_ISSET_ID, value);
  }

  /**
   * 
   * @see com.elverel.datasourcerefresh.ExtractRefreshType
   */
  public @Nullable com.elverel.datasourcerefresh.ExtractRefreshType getNextRefreshType() {
    // Defaults to FULL on a fresh instance. It returns null only after an unset or an explicit
    // null assignment, or when the instance was built by the copy constructor or deserialization
    // without this field.
    return this.nextRefreshType;
  }

  /**
   * 
   * @see com.elverel.datasourcerefresh.ExtractRefreshType
   */
  public com.elverel.datasourcerefresh.DatasourceRefreshProperties setNextRefreshType(@Nullable com.elverel.datasourcerefresh.ExtractRefreshType nextRefreshType) {
    // Passing null unsets the field, and the next write then leaves out field 23.
    this.nextRefreshType = nextRefreshType;
    return this;
  }

  public void unsetNextRefreshType() {
    this.nextRefreshType = null;
  }

  /** Returns true if field nextRefreshType is set (has been assigned a value) and false otherwise */
  public boolean isSetNextRefreshType() {
    return this.nextRefreshType != null;
  }

  public void setNextRefreshTypeIsSet(boolean value) {
    if (!value) {
      this.nextRefreshType = null;
    }
  }

  // Kept apart from datasourceId with its own presence bit, so either one can be present without
  // the other.
  public int getUnifiedDatasourceId() {
    return this.unifiedDatasourceId;
  }

  public com.elverel.datasourcerefresh.DatasourceRefreshProperties setUnifiedDatasourceId(int unifiedDatasourceId) {
    this.unifiedDatasourceId = unifiedDatasourceId;
    setUnifiedDatasourceIdIsSet(true);
    return this;
  }

  public void unsetUnifiedDatasourceId() {
    __isset_bitfield = org.apache.thrift.EncodingUtils.clearBit(__isset_bitfield, __UNIFIEDDATASOURCEID_ISSET_ID);
  }

  /** Returns true if field unifiedDatasourceId is set (has been assigned a value) and false otherwise */
  public boolean isSetUnifiedDatasourceId() {
    return org.apache.thrift.EncodingUtils.testBit(__isset_bitfield, __UNIFIEDDATASOURCEID_ISSET_ID);
  }

  public void setUnifiedDatasourceIdIsSet(boolean value) {
    __isset_bitfield = org.apache.thrift.EncodingUtils.setBit(__isset_bitfield, __UNIFIEDDATASOURCEID_ISSET_ID, value);
  }

  public @Nullable java.lang.String getProjectName() {
    return this.projectName;
  }

  public com.elverel.datasourcerefresh.DatasourceRefreshProperties setProjectName(@Nullable java.lang.String projectName) {
    this.projectName = projectName;
    return this;
  }

  public void unsetProjectName() {
    this.projectName = null;
  }

  /** Returns true if field projectName is set (has been assigned a value) and false otherwise */
  public boolean isSetProjectName() {
    return this.projectName != null;
  }

  public void setProjectNameIsSet(boolean value) {
    if (!value) {
      this.projectName = null;
    }
  }

  // Like getRefreshSchedulesSize, it returns 0 for both an absent list and an empty one.
  public int getConnectionsSize() {
    return (this.connections == null) ? 0 : this.connections.size();
  }

  public @Nullable java.util.Iterator<com.elverel.datasourcerefresh.DatasourceRefreshPropertiesConnection> getConnectionsIterator() {
    return (this.connections == null) ? null : this.connections.iterator();
  }

  // Creates the list lazily, which makes the field present. It appends to whatever list object
  // setConnections last stored, so a list shared with a caller grows on both sides.
  public void addToConnections(com.elverel.datasourcerefresh.DatasourceRefreshPropertiesConnection elem) {
    if (this.connections == null) {
      this.connections = new java.util.ArrayList<com.elverel.datasourcerefresh.DatasourceRefreshPropertiesConnection>();
    }
    this.connections.add(elem);
  }

  public @Nullable java.util.List<com.elverel.datasourcerefresh.DatasourceRefreshPropertiesConnection> getConnections() {
    return this.connections;
  }

  // Keeps the caller's reference, so the struct and the caller share one list. Passing null unsets
  // the field.
  public com.elverel.datasourcerefresh.DatasourceRefreshProperties setConnections(@Nullable java.util.List<com.elverel.datasourcerefresh.DatasourceRefreshPropertiesConnection> connections) {
    this.connections = connections;
    return this;
  }

  public void unsetConnections() {
    this.connections = null;
  }

  /** Returns true if field connections is set (has been assigned a value) and false otherwise */
  public boolean isSetConnections() {
    return this.connections != null;
  }

  public void setConnectionsIsSet(boolean value) {
    if (!value) {
      this.connections = null;
    }
  }

  public @Nullable java.lang.String getClientErrorTypeName() {
    return this.clientErrorTypeName;
  }

  public com.elverel.datasourcerefresh.DatasourceRefreshProperties setClientErrorTypeName(@Nullable java.lang.String clientErrorTypeName) {
    this.clientErrorTypeName = clientErrorTypeName;
    return this;
  }

  public void unsetClientErrorTypeName() {
    this.clientErrorTypeName = null;
  }

  /** Returns true if field clientErrorTypeName is set (has been assigned a value) and false otherwise */
  public boolean isSetClientErrorTypeName() {
    return this.clientErrorTypeName != null;
  }

  public void setClientErrorTypeNameIsSet(boolean value) {
    if (!value) {
      this.clientErrorTypeName = null;
    }
  }

  // Holds its own presence bit, separate from firstPublishedAt, so either timestamp can be absent
  // on its own.
  public long getLastPublishedAt() {
    return this.lastPublishedAt;
  }

  public com.elverel.datasourcerefresh.DatasourceRefreshProperties setLastPublishedAt(long lastPublishedAt) {
    this.lastPublishedAt = lastPublishedAt;
    setLastPublishedAtIsSet(true);
    return this;
  }

  public void unsetLastPublishedAt() {
    __isset_bitfield = org.apache.thrift.EncodingUtils.clearBit(__isset_bitfield, __LASTPUBLISHEDAT_ISSET_ID);
  }

  /** Returns true if field lastPublishedAt is set (has been assigned a value) and false otherwise */
  public boolean isSetLastPublishedAt() {
    return org.apache.thrift.EncodingUtils.testBit(__isset_bitfield, __LASTPUBLISHEDAT_ISSET_ID);
  }

  public void setLastPublishedAtIsSet(boolean value) {
    __isset_bitfield = org.apache.thrift.EncodingUtils.setBit(__isset_bitfield, __LASTPUBLISHEDAT_ISSET_ID, value);
  }

  // Present only when non-null. The empty string is a distinct present value.
  public @Nullable java.lang.String getRemoteAgentReservationId() {
    return this.remoteAgentReservationId;
  }

  public com.elverel.datasourcerefresh.DatasourceRefreshProperties setRemoteAgentReservationId(@Nullable java.lang.String remoteAgentReservationId) {
    this.remoteAgentReservationId = remoteAgentReservationId;
    return this;
  }

  public void unsetRemoteAgentReservationId() {
    this.remoteAgentReservationId = null;
  }

  /** Returns true if field remoteAgentReservationId is set (has been assigned a value) and false otherwise */
  public boolean isSetRemoteAgentReservationId() {
    return this.remoteAgentReservationId != null;
  }

  public void setRemoteAgentReservationIdIsSet(boolean value) {
    if (!value) {
      this.remoteAgentReservationId = null;
    }
  }

  // Returns false when unset. Use isSetAssignedForLiveQuerying to tell an explicit false from
  // absence.
  public boolean isAssignedForLiveQuerying() {
    return this.assignedForLiveQuerying;
  }

  public com.elverel.datasourcerefresh.DatasourceRefreshProperties setAssignedForLiveQuerying(boolean assignedForLiveQuerying) {
    this.assignedForLiveQuerying = assignedForLiveQuerying;
    setAssignedForLiveQueryingIsSet(true);
    return this;
  }

  public void unsetAssignedForLiveQuerying() {
    __isset_bitfield = org.apache.thrift.EncodingUtils.clearBit(__isset_bitfield, __ASSIGNEDFORLIVEQUERYING_ISSET_ID);
  }

  /** Returns true if field assignedForLiveQuerying is set (has been assigned a value) and false otherwise */
  public boolean isSetAssignedForLiveQuerying() {
    return org.apache.thrift.EncodingUtils.testBit(__isset_bitfield, __ASSIGNEDFORLIVEQUERYING_ISSET_ID);
  }

  public void setAssignedForLiveQueryingIsSet(boolean value) {
    __isset_bitfield = org.apache.thrift.EncodingUtils.setBit(__isset_bitfield, __ASSIGNEDFORLIVEQUERYING_ISSET_ID, value);
  }

  // A plain int with no unit applied here. Overflow checks and conversions, if any, are up to the
  // callers.
  public int getExpectedRefreshDuration() {
    return this.expectedRefreshDuration;
  }

  public com.elverel.datasourcerefresh.DatasourceRefreshProperties setExpectedRefreshDuration(int expectedRefreshDuration) {
    this.expectedRefreshDuration = expectedRefreshDuration;
    setExpectedRefreshDurationIsSet(true);
    return this;
  }

  public void unsetExpectedRefreshDuration() {
    __isset_bitfield = org.apache.thrift.EncodingUtils.clearBit(__isset_bitfield, __EXPECTEDREFRESHDURATION_ISSET_ID);
  }

  /** Returns true if field expectedRefreshDuration is set (has been assigned a value) and false otherwise */
  public boolean isSetExpectedRefreshDuration() {
    return org.apache.thrift.EncodingUtils.testBit(__isset_bitfield, __EXPECTEDREFRESHDURATION_ISSET_ID);
  }

  public void setExpectedRefreshDurationIsSet(boolean value) {
    __isset_bitfield = org.apache.thrift.EncodingUtils.setBit(__isset_bitfield, __EXPECTEDREFRESHDURATION_ISSET_ID, value);
  }

  // Generic setter keyed by _Fields. Null unsets the field, and any other value is cast to the
  // field's boxed type and passed to the typed setter. A value of the wrong boxed type fails with
  // ClassCastException: for example, an Integer given for FIRST_PUBLISHED_AT fails because the
  // cast is to Long.
  public void setFieldValue(_Fields field, @Nullable java.lang.Object value) {
    switch (field) {
    case DATASOURCE_ID:
      if (value == null) {
        unsetDatasourceId();
      } else {
        // Unboxing the Integer into the int parameter of setDatasourceId happens after the null
        // check, so it cannot throw NullPointerException.
        setDatasourceId((java.lang.Integer)value);
      }
      break;

    case DATASOURCE_NAME:
      if (value == null) {
        unsetDatasourceName();
      } else {
        setDatasourceName((java.lang.String)value);
      }
      break;

    case DATASOURCE_URI:
      if (value == null) {
        unsetDatasourceUri();
      } else {
        setDatasourceUri((java.lang.String)value);
      }
      break;

    case FIRST_PUBLISHED_AT:
      if (value == null) {
        unsetFirstPublishedAt();
      } else {
        setFirstPublishedAt((java.lang.Long)value);
      }
      break;

    case EXTRACTS_REFRESHED_AT:
      if (value == null) {
        unsetExtractsRefreshedAt();
      } else {
        setExtractsRefreshedAt((java.lang.Long)value);
      }
      break;

    case EXTRACTS_INCREMENTED_AT:
      if (value == null) {
        unsetExtractsIncrementedAt();
      } else {
        setExtractsIncrementedAt((java.lang.Long)value);
      }
      break;

    case LAST_REFRESH_ERROR_AT:
      if (value == null) {
        unsetLastRefreshErrorAt();
      } else {
        setLastRefreshErrorAt((java.lang.Long)value);
      }
      break;

    case REFRESH_MODE:
      if (value == null) {
        unsetRefreshMode();
      } else {
        setRefreshMode((com.elverel.datasourcerefresh.DatasourceRefreshMode)value);
      }
      break;

    case REFRESH_SCHEDULES:
      if (value == null) {
        unsetRefreshSchedules();
      } else {
        // An unchecked cast. The element type is not checked here, so a list holding the wrong
        // objects fails only later, when the elements are hashed, compared or written.
        setRefreshSchedules((java.util.List<com.elverel.datasourcerefresh.DatasourceRefreshSchedule>)value);
      }
      break;

    case REMOTE_AGENT_NAME:
      if (value == null) {
        unsetRemoteAgentName();
      } else {
        setRemoteAgentName((java.lang.String)value);
      }
      break;

    case REMOTE_AGENT_TIME_ZONE_ID:
      if (value == null) {
        unsetRemoteAgentTimeZoneId();
      } else {
        setRemoteAgentTimeZoneId((java.lang.String)value);
      }
      break;

    case DATABASE_CLASS:
      if (value == null) {
        unsetDatabaseClass();
      } else {
        setDatabaseClass((java.lang.String)value);
      }
      break;

    case DATABASE_NAME:
      if (value == null) {
        unsetDatabaseName();
      } else {
        setDatabaseName((java.lang.String)value);
      }
      break;

    case DATABASE_TABLE_NAME:
      if (value == null) {
        unsetDatabaseTableName();
      } else {
        setDatabaseTableName((java.lang.String)value);
      }
      break;

    case DATABASE_SERVER_NAME:
      if (value == null) {
        unsetDatabaseServerName();
      } else {
        setDatabaseServerName((java.lang.String)value);
      }
      break;

    case DATABASE_SERVER_PORT:
      if (value == null) {
        unsetDatabaseServerPort();
      } else {
        setDatabaseServerPort((java.lang.Integer)value);
      }
      break;

    case DATABASE_USER_NAME:
      if (value == null) {
        unsetDatabaseUserName();
      } else {
        setDatabaseUserName((java.lang.String)value);
      }
      break;

    case IN_ERROR_STATE:
      if (value == null) {
        unsetInErrorState();
      } else {
        setInErrorState((java.lang.Boolean)value);
      }
      break;

    case ERROR_SERVER_CODE:
      if (value == null) {
        unsetErrorServerCode();
      } else {
        setErrorServerCode((java.lang.Integer)value);
      }
      break;

    case ERROR_DETAILS:
      if (value == null) {
        unsetErrorDetails();
      } else {
        setErrorDetails((java.lang.String)value);
      }
      break;

    case ERROR_AT:
      if (value == null) {
        unsetErrorAt();
      } else {
        setErrorAt((java.lang.Long)value);
      }
      break;

    case NEXT_REFRESH_AT:
      if (value == null) {
        unsetNextRefreshAt();
      } else {
        setNextRefreshAt((java.lang.Long)value);
      }
      break;

    case NEXT_REFRESH_TYPE:
      if (value == null) {
        unsetNextRefreshType();
      } else {
        setNextRefreshType((com.elverel.datasourcerefresh.ExtractRefreshType)value);
      }
      break;

    case UNIFIED_DATASOURCE_ID:
      if (value == null) {
        unsetUnifiedDatasourceId();
      } else {
        setUnifiedDatasourceId((java.lang.Integer)value);
      }
      break;

    case PROJECT_NAME:
      if (value == null) {
        unsetProjectName();
      } else {
        setProjectName((java.lang.String)value);
      }
      break;

    case CONNECTIONS:
      if (value == null) {
        unsetConnections();
      } else {
        setConnections((java.util.List<com.elverel.datasourcerefresh.DatasourceRefreshPropertiesConnection>)value);
      }
      break;

    case CLIENT_ERROR_TYPE_NAME:
      if (value == null) {
        unsetClientErrorTypeName();
      } else {
        setClientErrorTypeName((java.lang.String)value);
      }
      break;

    case LAST_PUBLISHED_AT:
      if (value == null) {
        unsetLastPublishedAt();
      } else {
        setLastPublishedAt((java.lang.Long)value);
      }
      break;

    case REMOTE_AGENT_RESERVATION_ID:
      if (value == null) {
        unsetRemoteAgentReservationId();
      } else {
        setRemoteAgentReservationId((java.lang.String)value);
      }
      break;

    case ASSIGNED_FOR_LIVE_QUERYING:
      if (value == null) {
        unsetAssignedForLiveQuerying();
      } else {
        setAssignedForLiveQuerying((java.lang.Boolean)value);
      }
      break;

    case EXPECTED_REFRESH_DURATION:
      if (value == null) {
        unsetExpectedRefreshDuration();
      } else {
        setExpectedRefreshDuration((java.lang.Integer)value);
      }
      break;

    }
  }

  // Generic getter that boxes primitives. It returns the stored value even when the field is
  // unset, so an unset DATASOURCE_ID yields 0, while an unset object field yields null. A null
  // field argument throws NullPointerException from the switch.
  @org.apache.thrift.annotation.Nullable
  public java.lang.Object getFieldValue(_Fields field) {
    switch (field) {
    case DATASOURCE_ID:
      return getDatasourceId();

    case DATASOURCE_NAME:
      return getDatasourceName();

    case DATASOURCE_URI:
      return getDatasourceUri();

    case FIRST_PUBLISHED_AT:
      return getFirstPublishedAt();

    case EXTRACTS_REFRESHED_AT:
      return getExtractsRefreshedAt();

    case EXTRACTS_INCREMENTED_AT:
      return getExtractsIncrementedAt();

    case LAST_REFRESH_ERROR_AT:
      return getLastRefreshErrorAt();

    case REFRESH_MODE:
      return getRefreshMode();

    case REFRESH_SCHEDULES:
      return getRefreshSchedules();

    case REMOTE_AGENT_NAME:
      return getRemoteAgentName();

    case REMOTE_AGENT_TIME_ZONE_ID:
      return getRemoteAgentTimeZoneId();

    case DATABASE_CLASS:
      return getDatabaseClass();

    case DATABASE_NAME:
      return getDatabaseName();

    case DATABASE_TABLE_NAME:
      return getDatabaseTableName();

    case DATABASE_SERVER_NAME:
      return getDatabaseServerName();

    case DATABASE_SERVER_PORT:
      return getDatabaseServerPort();

    case DATABASE_USER_NAME:
      return getDatabaseUserName();

    case IN_ERROR_STATE:
      return isInErrorState();

    case ERROR_SERVER_CODE:
      return getErrorServerCode();

    case ERROR_DETAILS:
      return getErrorDetails();

    case ERROR_AT:
      return getErrorAt();

    case NEXT_REFRESH_AT:
      return getNextRefreshAt();

    case NEXT_REFRESH_TYPE:
      return getNextRefreshType();

    case UNIFIED_DATASOURCE_ID:
      return getUnifiedDatasourceId();

    case PROJECT_NAME:
      return getProjectName();

    case CONNECTIONS:
      return getConnections();

    case CLIENT_ERROR_TYPE_NAME:
      return getClientErrorTypeName();

    case LAST_PUBLISHED_AT:
      return getLastPublishedAt();

    case REMOTE_AGENT_RESERVATION_ID:
      return getRemoteAgentReservationId();

    case ASSIGNED_FOR_LIVE_QUERYING:
      return isAssignedForLiveQuerying();

    case EXPECTED_REFRESH_DURATION:
      return getExpectedRefreshDuration();

    }
    // Reached only if a _Fields constant has no case above. Every constant present today has one.
    throw new java.lang.IllegalStateException();
  }

  /** Returns true if field corresponding to fieldID is set (has been assigned a value) and false otherwise */
  public boolean isSet(_Fields field) {
    // Rejects null explicitly, unlike getFieldValue and setFieldValue, where a null argument fails
    // inside the switch instead.
    if (field == null) {
      throw new java.lang.IllegalArgumentException();
    }

    switch (field) {
    case DATASOURCE_ID:
      return isSetDatasourceId();
    case DATASOURCE_NAME:
      return isSetDatasourceName();
    case DATASOURCE_URI:
      return isSetDatasourceUri();
    case FIRST_PUBLISHED_AT:
      return isSetFirstPublishedAt();
    case EXTRACTS_REFRESHED_AT:
      return isSetExtractsRefreshedAt();
    case EXTRACTS_INCREMENTED_AT:
      return isSetExtractsIncrementedAt();
    case LAST_REFRESH_ERROR_AT:
      return isSetLastRefreshErrorAt();
    case REFRESH_MODE:
      return isSetRefreshMode();
    case REFRESH_SCHEDULES:
      return isSetRefreshSchedules();
    case REMOTE_AGENT_NAME:
      return isSetRemoteAgentName();
    case REMOTE_AGENT_TIME_ZONE_ID:
      return isSetRemoteAgentTimeZoneId();
    case DATABASE_CLASS:
      return isSetDatabaseClass();
    case DATABASE_NAME:
      return isSetDatabaseName();
    case DATABASE_TABLE_NAME:
      return isSetDatabaseTableName();
    case DATABASE_SERVER_NAME:
      return isSetDatabaseServerName();
    case DATABASE_SERVER_PORT:
      return isSetDatabaseServerPort();
    case DATABASE_USER_NAME:
      return isSetDatabaseUserName();
    case IN_ERROR_STATE:
      return isSetInErrorState();
    case ERROR_SERVER_CODE:
      return isSetErrorServerCode();
    case ERROR_DETAILS:
      return isSetErrorDetails();
    case ERROR_AT:
      return isSetErrorAt();
    case NEXT_REFRESH_AT:
      return isSetNextRefreshAt();
    case NEXT_REFRESH_TYPE:
      return isSetNextRefreshType();
    case UNIFIED_DATASOURCE_ID:
      return isSetUnifiedDatasourceId();
    case PROJECT_NAME:
      return isSetProjectName();
    case CONNECTIONS:
      return isSetConnections();
    case CLIENT_ERROR_TYPE_NAME:
      return isSetClientErrorTypeName();
    case LAST_PUBLISHED_AT:
      return isSetLastPublishedAt();
    case REMOTE_AGENT_RESERVATION_ID:
      return isSetRemoteAgentReservationId();
    case ASSIGNED_FOR_LIVE_QUERYING:
      return isSetAssignedForLiveQuerying();
    case EXPECTED_REFRESH_DURATION:
      return isSetExpectedRefreshDuration();
    }
    throw new java.lang.IllegalStateException();
  }

  @Override
  public boolean equals(java.lang.Object that) {
    // Any other type, and null, fails the instanceof test and gives false. Matching instances go
    // to the typed overload.
    if (that instanceof com.elverel.datasourcerefresh.DatasourceRefreshProperties)
      return this.equals((com.elverel.datasourcerefresh.DatasourceRefreshProperties)that);
    return false;
  }

  // Compares field by field in id order. If both sides lack a field it is skipped; if only one
  // side has it, the result is false; if both have it, the values must match. Values behind a
  // cleared bit are ignored, so an unset datasourceId holding 9 equals an unset one holding 0.
  public boolean equals(com.elverel.datasourcerefresh.DatasourceRefreshProperties that) {
    if (that == null)
      return false;
    if (this == that)
      return true;

    // The leading true && does not change the result. Presence comes entirely from
    // isSetDatasourceId.
    boolean this_present_datasourceId = true && this.isSetDatasourceId();
    boolean that_present_datasourceId = true && that.isSetDatasourceId();
    if (this_present_datasourceId || that_present_datasourceId) {
      if (!(this_present_datasourceId && that_present_datasourceId))
        return false;
      if (this.datasourceId != that.datasourceId)
        return false;
    }

    boolean this_present_datasourceName = true && this.isSetDatasourceName();
    boolean that_present_datasourceName = true && that.isSetDatasourceName();
    if (this_present_datasourceName || that_present_datasourceName) {
      if (!(this_present_datasourceName && that_present_datasourceName))
        return false;
      // String comparison is exact and case-sensitive. The non-null check above makes this
      // dereference safe from NullPointerException.
      if (!this.datasourceName.equals(that.datasourceName))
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

    boolean this_present_firstPublishedAt = true && this.isSetFirstPublishedAt();
    boolean that_present_firstPublishedAt = true && that.isSetFirstPublishedAt();
    if (this_present_firstPublishedAt || that_present_firstPublishedAt) {
      if (!(this_present_firstPublishedAt && that_present_firstPublishedAt))
        return false;
      if (this.firstPublishedAt != that.firstPublishedAt)
        return false;
    }

    boolean this_present_extractsRefreshedAt = true && this.isSetExtractsRefreshedAt();
    boolean that_present_extractsRefreshedAt = true && that.isSetExtractsRefreshedAt();
    if (this_present_extractsRefreshedAt || that_present_extractsRefreshedAt) {
      if (!(this_present_extractsRefreshedAt && that_present_extractsRefreshedAt))
        return false;
      if (this.extractsRefreshedAt != that.extractsRefreshedAt)
        return false;
    }

    boolean this_present_extractsIncrementedAt = true && this.isSetExtractsIncrementedAt();
    boolean that_present_extractsIncrementedAt = true && that.isSetExtractsIncrementedAt();
    if (this_present_extractsIncrementedAt || that_present_extractsIncrementedAt) {
      if (!(this_present_extractsIncrementedAt && that_present_extractsIncrementedAt))
        return false;
      if (this.extractsIncrementedAt != that.extractsIncrementedAt)
        return false;
    }

    boolean this_present_lastRefreshErrorAt = true && this.isSetLastRefreshErrorAt();
    boolean that_present_lastRefreshErrorAt = true && that.isSetLastRefreshErrorAt();
    if (this_present_lastRefreshErrorAt || that_present_lastRefreshErrorAt) {
      if (!(this_present_lastRefreshErrorAt && that_present_lastRefreshErrorAt))
        return false;
      if (this.lastRefreshErrorAt != that.lastRefreshErrorAt)
        return false;
    }

    boolean this_present_refreshMode = true && this.isSetRefreshMode();
    boolean that_present_refreshMode = true && that.isSetRefreshMode();
    if (this_present_refreshMode || that_present_refreshMode) {
      if (!(this_present_refreshMode && that_present_refreshMode))
        return false;
      // Enum constants are singletons, so this equality amounts to checking they are the same
      // constant.
      if (!this.refreshMode.equals(that.refreshMode))
        return false;
    }

    boolean this_present_refreshSchedules = true && this.isSetRefreshSchedules();
    boolean that_present_refreshSchedules = true && that.isSetRefreshSchedules();
    if (this_present_refreshSchedules || that_present_refreshSchedules) {
      if (!(this_present_refreshSchedules && that_present_refreshSchedules))
        return false;
      // List equality needs the same size, the same order and element-wise equals. The same
      // schedules in a different order make the structs unequal.
      if (!this.refreshSchedules.equals(that.refreshSchedules))
        return false;
    }

    boolean this_present_remoteAgentName = true && this.isSetRemoteAgentName();
    boolean that_present_remoteAgentName = true && that.isSetRemoteAgentName();
    if (this_present_remoteAgentName || that_present_remoteAgentName) {
      if (!(this_present_remoteAgentName && that_present_remoteAgentName))
        return false;
      if (!this.remoteAgentName.equals(that.remoteAgentName))
        return false;
    }

    boolean this_present_remoteAgentTimeZoneId = true && this.isSetRemoteAgentTimeZoneId();
    boolean that_present_remoteAgentTimeZoneId = true && that.isSetRemoteAgentTimeZoneId();
    if (this_present_remoteAgentTimeZoneId || that_present_remoteAgentTimeZoneId) {
      if (!(this_present_remoteAgentTimeZoneId && that_present_remoteAgentTimeZoneId))
        return false;
      if (!this.remoteAgentTimeZoneId.equals(that.remoteAgentTimeZoneId))
        return false;
    }

    boolean this_present_databaseClass = true && this.isSetDatabaseClass();
    boolean that_present_databaseClass = true && that.isSetDatabaseClass();
    if (this_present_databaseClass || that_present_databaseClass) {
      if (!(this_present_databaseClass && that_present_databaseClass))
        return false;
      if (!this.databaseClass.equals(that.databaseClass))
        return false;
    }

    boolean this_present_databaseName = true && this.isSetDatabaseName();
    boolean that_present_databaseName = true && that.isSetDatabaseName();
    if (this_present_databaseName || that_present_databaseName) {
      if (!(this_present_databaseName && that_present_databaseName))
        return false;
      if (!this.databaseName.equals(that.databaseName))
        return false;
    }

    boolean this_present_databaseTableName = true && this.isSetDatabaseTableName();
    boolean that_present_databaseTableName = true && that.isSetDatabaseTableName();
    if (this_present_databaseTableName || that_present_databaseTableName) {
      if (!(this_present_databaseTableName && that_present_databaseTableName))
        return false;
      if (!this.databaseTableName.equals(that.databaseTableName))
        return false;
    }

    boolean this_present_databaseServerName = true && this.isSetDatabaseServerName();
    boolean that_present_databaseServerName = true && that.isSetDatabaseServerName();
    if (this_present_databaseServerName || that_present_databaseServerName) {
      if (!(this_present_databaseServerName && that_present_databaseServerName))
        return false;
      if (!this.databaseServerName.equals(that.databaseServerName))
        return false;
    }

    boolean this_present_databaseServerPort = true && this.isSetDatabaseServerPort();
    boolean that_present_databaseServerPort = true && that.isSetDatabaseServerPort();
    if (this_present_databaseServerPort || that_present_databaseServerPort) {
      if (!(this_present_databaseServerPort && that_present_databaseServerPort))
        return false;
      if (this.databaseServerPort != that.databaseServerPort)
        return false;
    }

    boolean this_present_databaseUserName = true && this.isSetDatabaseUserName();
    boolean that_present_databaseUserName = true && that.isSetDatabaseUserName();
    if (this_present_databaseUserName || that_present_databaseUserName) {
      if (!(this_present_databaseUserName && that_present_databaseUserName))
        return false;
      if (!this.databaseUserName.equals(that.databaseUserName))
        return false;
    }

    boolean this_present_inErrorState = true && this.isSetInErrorState();
    boolean that_present_inErrorState = true && that.isSetInErrorState();
    if (this_present_inErrorState || that_present_inErrorState) {
      if (!(this_present_inErrorState && that_present_inErrorState))
        return false;
      if (this.inErrorState != that.inErrorState)
        return false;
    }

    boolean this_present_errorServerCode = true && this.isSetErrorServerCode();
    boolean that_present_errorServerCode = true && that.isSetErrorServerCode();
    if (this_present_errorServerCode || that_present_errorServerCode) {
      if (!(this_present_errorServerCode && that_present_errorServerCode))
        return false;
      if (this.errorServerCode != that.errorServerCode)
        return false;
    }

    boolean this_present_errorDetails = true && this.isSetErrorDetails();
    boolean that_present_errorDetails = true && that.isSetErrorDetails();
    if (this_present_errorDetails || that_present_errorDetails) {
      if (!(this_present_errorDetails && that_present_errorDetails))
        return false;
      if (!this.errorDetails.equals(that.errorDetails))
        return false;
    }

    boolean this_present_errorAt = true && this.isSetErrorAt();
    boolean that_present_errorAt = true && that.isSetErrorAt();
    if (this_present_errorAt || that_present_errorAt) {
      if (!(this_present_errorAt && that_present_errorAt))
        return false;
      if (this.errorAt != that.errorAt)
        return false;
    }

    boolean this_present_nextRefreshAt = true && this.isSetNextRefreshAt();
    boolean that_present_nextRefreshAt = true && that.isSetNextRefreshAt();
    if (this_present_nextRefreshAt || that_present_nextRefreshAt) {
      if (!(this_present_nextRefreshAt && that_present_nextRefreshAt))
        return false;
      if (this.nextRefreshAt != that.nextRefreshAt)
        return false;
    }

    boolean this_present_nextRefreshType = true && this.isSetNextRefreshType();
    boolean that_present_nextRefreshType = true && that.isSetNextRefreshType();
    if (this_present_nextRefreshType || that_present_nextRefreshType) {
      if (!(this_present_nextRefreshType && that_present_nextRefreshType))
        return false;
      if (!this.nextRefreshType.equals(that.nextRefreshType))
        return false;
    }

    boolean this_present_unifiedDatasourceId = true && this.isSetUnifiedDatasourceId();
    boolean that_present_unifiedDatasourceId = true && that.isSetUnifiedDatasourceId();
    if (this_present_unifiedDatasourceId || that_present_unifiedDatasourceId) {
      if (!(this_present_unifiedDatasourceId && that_present_unifiedDatasourceId))
        return false;
      if (this.unifiedDatasourceId != that.unifiedDatasourceId)
        return false;
    }

    boolean this_present_projectName = true && this.isSetProjectName();
    boolean that_present_projectName = true && that.isSetProjectName();
    if (this_present_projectName || that_present_projectName) {
      if (!(this_present_projectName && that_present_projectName))
        return false;
      if (!this.projectName.equals(that.projectName))
        return false;
    }

    boolean this_present_connections = true && this.isSetConnections();
    boolean that_present_connections = true && that.isSetConnections();
    if (this_present_connections || that_present_connections) {
      if (!(this_present_connections && that_present_connections))
        return false;
      // Order-sensitive like refreshSchedules, using DatasourceRefreshPropertiesConnection's
      // equals for each pair of elements.
      if (!this.connections.equals(that.connections))
        return false;
    }

    boolean this_present_clientErrorTypeName = true && this.isSetClientErrorTypeName();
    boolean that_present_clientErrorTypeName = true && that.isSetClientErrorTypeName();
    if (this_present_clientErrorTypeName || that_present_clientErrorTypeName) {
      if (!(this_present_clientErrorTypeName && that_present_clientErrorTypeName))
        return false;
      if (!this.clientErrorTypeName.equals(that.clientErrorTypeName))
        return false;
    }

    boolean this_present_lastPublishedAt = true && this.isSetLastPublishedAt();
    boolean that_present_lastPublishedAt = true && that.isSetLastPublishedAt();
    if (this_present_lastPublishedAt || that_present_lastPublishedAt) {
      if (!(this_present_lastPublishedAt && that_present_lastPublishedAt))
        return false;
      if (this.lastPublishedAt != that.lastPublishedAt)
        return false;
    }

    boolean this_present_remoteAgentReservationId = true && this.isSetRemoteAgentReservationId();
    boolean that_present_remoteAgentReservationId = true && that.isSetRemoteAgentReservationId();
    if (this_present_remoteAgentReservationId || that_present_remoteAgentReservationId) {
      if (!(this_present_remoteAgentReservationId && that_present_remoteAgentReservationId))
        return false;
      if (!this.remoteAgentReservationId.equals(that.remoteAgentReservationId))
        return false;
    }

    boolean this_present_assignedForLiveQuerying = true && this.isSetAssignedForLiveQuerying();
    boolean that_present_assignedForLiveQuerying = true && that.isSetAssignedForLiveQuerying();
    if (this_present_assignedForLiveQuerying || that_present_assignedForLiveQuerying) {
      if (!(this_present_assignedForLiveQuerying && that_present_assignedForLiveQuerying))
        return false;
      if (this.assignedForLiveQuerying != that.assignedForLiveQuerying)
        return false;
    }

    boolean this_present_expectedRefreshDuration = true && this.isSetExpectedRefreshDuration();
    boolean that_present_expectedRefreshDuration = true && that.isSetExpectedRefreshDuration();
    if (this_present_expectedRefreshDuration || that_present_expectedRefreshDuration) {
      if (!(this_present_expectedRefreshDuration && that_present_expectedRefreshDuration))
        return false;
      if (this.expectedRefreshDuration != that.expectedRefreshDuration)
        return false;
    }

    return true;
  }

  @Override
  public int hashCode() {
    // Starts at 1 and, for each field in id order, folds in a presence marker followed by the
    // value when present, multiplying by 8191 each time with silent int wraparound. For example,
    // with only datasourceId = 5 considered, 1*8191+131071 = 139262, and then 139262*8191+5 =
    // 1140695047; the next step overflows and wraps.
    int hashCode = 1;

    // 131071 marks a present field and 524287 an absent one. Because of this, a field that is
    // present with value 0 still hashes differently from an absent field.
    hashCode = hashCode * 8191 + ((isSetDatasourceId()) ? 131071 : 524287);
    if (isSetDatasourceId())
      hashCode = hashCode * 8191 + datasourceId;

    hashCode = hashCode * 8191 + ((isSetDatasourceName()) ? 131071 : 524287);
    if (isSetDatasourceName())
      hashCode = hashCode * 8191 + datasourceName.hashCode();

    hashCode = hashCode * 8191 + ((isSetDatasourceUri()) ? 131071 : 524287);
    if (isSetDatasourceUri())
      hashCode = hashCode * 8191 + datasourceUri.hashCode();

    hashCode = hashCode * 8191 + ((isSetFirstPublishedAt()) ? 131071 : 524287);
    if (isSetFirstPublishedAt())
      hashCode = hashCode * 8191 + org.apache.thrift.TBaseHelper.hashCode(firstPublishedAt);

    hashCode = hashCode * 8191 + ((isSetExtractsRefreshedAt()) ? 131071 : 524287);
    if (isSetExtractsRefreshedAt())
      hashCode = hashCode * 8191 + org.apache.thrift.TBaseHelper.hashCode(extractsRefreshedAt);

    hashCode = hashCode * 8191 + ((isSetExtractsIncrementedAt()) ? 131071 : 524287);
    if (isSetExtractsIncrementedAt())
      hashCode = hashCode * 8191 + org.apache.thrift.TBaseHelper.hashCode(extractsIncrementedAt);

    hashCode = hashCode * 8191 + ((isSetLastRefreshErrorAt()) ? 131071 : 524287);
    if (isSetLastRefreshErrorAt())
      hashCode = hashCode * 8191 + org.apache.thrift.TBaseHelper.hashCode(lastRefreshErrorAt);

    hashCode = hashCode * 8191 + ((isSetRefreshMode()) ? 131071 : 524287);
    // Uses the enum's getValue rather than its hashCode, so this part of the hash is the same in
    // every JVM run for the same mode.
    if (isSetRefreshMode())
      hashCode = hashCode * 8191 + refreshMode.getValue();

    hashCode = hashCode * 8191 + ((isSetRefreshSchedules()) ? 131071 : 524287);
    // List hashCode depends on element order and element hashes, which matches the order-sensitive
    // list check in equals.
    if (isSetRefreshSchedules())
      hashCode = hashCode * 8191 + refreshSchedules.hashCode();

    hashCode = hashCode * 8191 + ((isSetRemoteAgentName()) ? 131071 : 524287);
    if (isSetRemoteAgentName())
      hashCode = hashCode * 8191 + remoteAgentName.hashCode();

    hashCode = hashCode * 8191 + ((isSetRemoteAgentTimeZoneId()) ? 131071 : 524287);
    if (isSetRemoteAgentTimeZoneId())
      hashCode = hashCode * 8191 + remoteAgentTimeZoneId.hashCode();

    hashCode = hashCode * 8191 + ((isSetDatabaseClass()) ? 131071 : 524287);
    if (isSetDatabaseClass())
      hashCode = hashCode * 8191 + databaseClass.hashCode();

    hashCode = hashCode * 8191 + ((isSetDatabaseName()) ? 131071 : 524287);
    if (isSetDatabaseName())
      hashCode = hashCode * 8191 + databaseName.hashCode();

    hashCode = hashCode * 8191 + ((isSetDatabaseTableName()) ? 131071 : 524287);
    if (isSetDatabaseTableName())
      hashCode = hashCode * 8191 + databaseTableName.hashCode();

    hashCode = hashCode * 8191 + ((isSetDatabaseServerName()) ? 131071 : 524287);
    if (isSetDatabaseServerName())
      hashCode = hashCode * 8191 + databaseServerName.hashCode();

    hashCode = hashCode * 8191 + ((isSetDatabaseServerPort()) ? 131071 : 524287);
    if (isSetDatabaseServerPort())
      hashCode = hashCode * 8191 + databaseServerPort;

    hashCode = hashCode * 8191 + ((isSetDatabaseUserName()) ? 131071 : 524287);
    if (isSetDatabaseUserName())
      hashCode = hashCode * 8191 + databaseUserName.hashCode();

    hashCode = hashCode * 8191 + ((isSetInErrorState()) ? 131071 : 524287);
    // The boolean value is folded in with the same two constants as the presence markers: 131071
    // for true and 524287 for false.
    if (isSetInErrorState())
      hashCode = hashCode * 8191 + ((inErrorState) ? 131071 : 524287);

    hashCode = hashCode * 8191 + ((isSetErrorServerCode()) ? 131071 : 524287);
    if (isSetErrorServerCode())
      hashCode = hashCode * 8191 + errorServerCode;

    hashCode = hashCode * 8191 + ((isSetErrorDetails()) ? 131071 : 524287);
    if (isSetErrorDetails())
      hashCode = hashCode * 8191 + errorDetails.hashCode();

    hashCode = hashCode * 8191 + ((isSetErrorAt()) ? 131071 : 524287);
    if (isSetErrorAt())
      hashCode = hashCode * 8191 + org.apache.thrift.TBaseHelper.hashCode(errorAt);

    hashCode = hashCode * 8191 + ((isSetNextRefreshAt()) ? 131071 : 524287);
    if (isSetNextRefreshAt())
      hashCode = hashCode * 8191 + org.apache.thrift.TBaseHelper.hashCode(nextRefreshAt);

    hashCode = hashCode * 8191 + ((isSetNextRefreshType()) ? 131071 : 524287);
    if (isSetNextRefreshType())
      hashCode = hashCode * 8191 + nextRefreshType.getValue();

    hashCode = hashCode * 8191 + ((isSetUnifiedDatasourceId()) ? 131071 : 524287);
    if (isSetUnifiedDatasourceId())
      hashCode = hashCode * 8191 + unifiedDatasourceId;

    hashCode = hashCode * 8191 + ((isSetProjectName()) ? 131071 : 524287);
    if (isSetProjectName())
      hashCode = hashCode * 8191 + projectName.hashCode();

    hashCode = hashCode * 8191 + ((isSetConnections()) ? 131071 : 524287);
    if (isSetConnections())
      hashCode = hashCode * 8191 + connections.hashCode();

    hashCode = hashCode * 8191 + ((isSetClientErrorTypeName()) ? 131071 : 524287);
    if (isSetClientErrorTypeName())
      hashCode = hashCode * 8191 + clientErrorTypeName.hashCode();

    hashCode = hashCode * 8191 + ((isSetLastPublishedAt()) ? 131071 : 524287);
    if (isSetLastPublishedAt())
      hashCode = hashCode * 8191 + org.apache.thrift.TBaseHelper.hashCode(lastPublishedAt);

    hashCode = hashCode * 8191 + ((isSetRemoteAgentReservationId()) ? 131071 : 524287);
    if (isSetRemoteAgentReservationId())
      hashCode = hashCode * 8191 + remoteAgentReservationId.hashCode();

    hashCode = hashCode * 8191 + ((isSetAssignedForLiveQuerying()) ? 131071 : 524287);
    if (isSetAssignedForLiveQuerying())
      hashCode = hashCode * 8191 + ((assignedForLiveQuerying) ? 131071 : 524287);

    hashCode = hashCode * 8191 + ((isSetExpectedRefreshDuration()) ? 131071 : 524287);
    if (isSetExpectedRefreshDuration())
      hashCode = hashCode * 8191 + expectedRefreshDuration;

    // Equal structs get equal hashes, because only present fields and their values feed in,
    // exactly the parts equals compares.
    return hashCode;
  }

  @Override
  public int compareTo(com.elverel.datasourcerefresh.DatasourceRefreshProperties other) {
    // Only distinct runtime classes reach here, for example a subclass against this class. They
    // are ordered by class-name string before any field is looked at.
    if (!getClass().equals(other.getClass())) {
      return getClass().getName().compareTo(other.getClass().getName());
    }

    int lastComparison = 0;

    // Presence is compared first for each field. Boolean.compare puts false before true, so an
    // instance without datasourceId sorts before one that has it, whatever the value.
    lastComparison = java.lang.Boolean.compare(isSetDatasourceId(), other.isSetDatasourceId());
    if (lastComparison != 0) {
      return lastComparison;
    }
    if (isSetDatasourceId()) {
      // Reached only when both sides have the field, since the presence comparison above returned
      // early otherwise. It compares the two ints numerically, so 3 sorts before 10.
      lastComparison = org.apache.thrift.TBaseHelper.compareTo(this.datasourceId, other.datasourceId);
      if (lastComparison != 0) {
        return lastComparison;
      }
    }
    lastComparison = java.lang.Boolean.compare(isSetDatasourceName(), other.isSetDatasourceName());
    if (lastComparison != 0) {
      return lastComparison;
    }
    if (isSetDatasourceName()) {
      // Strings are compared through TBaseHelper. Nothing here folds case before comparing.
      lastComparison = org.apache.thrift.TBaseHelper.compareTo(this.datasourceName, other.datasourceName);
      if (lastComparison != 0) {
        return lastComparison;
      }
    }
    lastComparison = java.lang.Boolean.compare(isSetDatasourceUri(), other.isSetDatasourceUri());
    if (lastComparison != 0) {
      return lastComparison;
    }
    if (isSetDatasourceUri()) {
      lastComparison = org.apache.thrift.TBaseHelper.compareTo(this.datasourceUri, other.datasourceUri);
      if (lastComparison != 0) {
        return lastComparison;
      }
    }
    lastComparison = java.lang.Boolean.compare(isSetFirstPublishedAt(), other.isSetFirstPublishedAt());
    if (lastComparison != 0) {
      return lastComparison;
    }
    if (isSetFirstPublishedAt()) {
      lastComparison = org.apache.thrift.TBaseHelper.compareTo(this.firstPublishedAt, other.firstPublishedAt);
      if (lastComparison != 0) {
        return lastComparison;
      }
    }
    lastComparison = java.lang.Boolean.compare(isSetExtractsRefreshedAt(), other.isSetExtractsRefreshedAt());
    if (lastComparison != 0) {
      return lastComparison;
    }
    if (isSetExtractsRefreshedAt()) {
      lastComparison = org.apache.thrift.TBaseHelper.compareTo(this.extractsRefreshedAt, other.extractsRefreshedAt);
      if (lastComparison != 0) {
        return lastComparison;
      }
    }
    lastComparison = java.lang.Boolean.compare(isSetExtractsIncrementedAt(), other.isSetExtractsIncrementedAt());
    if (lastComparison != 0) {
      return lastComparison;
    }
    if (isSetExtractsIncrementedAt()) {
      lastComparison = org.apache.thrift.TBaseHelper.compareTo(this.extractsIncrementedAt, other.extractsIncrementedAt);
      if (lastComparison != 0) {
        return lastComparison;
      }
    }
    lastComparison = java.lang.Boolean.compare(isSetLastRefreshErrorAt(), other.isSetLastRefreshErrorAt());
    if (lastComparison != 0) {
      return lastComparison;
    }
    if (isSetLastRefreshErrorAt()) {
      lastComparison = org.apache.thrift.TBaseHelper.compareTo(this.lastRefreshErrorAt, other.lastRefreshErrorAt);
      if (lastComparison != 0) {
        return lastComparison;
      }
    }
    lastComparison = java.lang.Boolean.compare(isSetRefreshMode(), other.isSetRefreshMode());
    if (lastComparison != 0) {
      return lastComparison;
    }
    if (isSetRefreshMode()) {
      lastComparison = org.apache.thrift.TBaseHelper.compareTo(this.refreshMode, other.refreshMode);
      if (lastComparison != 0) {
        return lastComparison;
      }
    }
    lastComparison = java.lang.Boolean.compare(isSetRefreshSchedules(), other.isSetRefreshSchedules());
    if (lastComparison != 0) {
      return lastComparison;
    }
    if (isSetRefreshSchedules()) {
      lastComparison = org.apache.thrift.TBaseHelper.compareTo(this.refreshSchedules, other.refreshSchedules);
      if (lastComparison != 0) {
        return lastComparison;
      }
    }
    lastComparison = java.lang.Boolean.compare(isSetRemoteAgentName(), other.isSetRemoteAgentName());
    if (lastComparison != 0) {
      return lastComparison;
    }
    if (isSetRemoteAgentName()) {
      lastComparison = org.apache.thrift.TBaseHelper.compareTo(this.remoteAgentName, other.remoteAgentName);
      if (lastComparison != 0) {
        return lastComparison;
      }
    }
    lastComparison = java.lang.Boolean.compare(isSetRemoteAgentTimeZoneId(), other.isSetRemoteAgentTimeZoneId());
    if (lastComparison != 0) {
      return lastComparison;
    }
    if (isSetRemoteAgentTimeZoneId()) {
      lastComparison = org.apache.thrift.TBaseHelper.compareTo(this.remoteAgentTimeZoneId, other.remoteAgentTimeZoneId);
      if (lastComparison != 0) {
        return lastComparison;
      }
    }
    lastComparison = java.lang.Boolean.compare(isSetDatabaseClass(), other.isSetDatabaseClass());
    if (lastComparison != 0) {
      return lastComparison;
    }
    if (isSetDatabaseClass()) {
      lastComparison = org.apache.thrift.TBaseHelper.compareTo(this.databaseClass, other.databaseClass);
      if (lastComparison != 0) {
        return lastComparison;
      }
    }
    lastComparison = java.lang.Boolean.compare(isSetDatabaseName(), other.isSetDatabaseName());
    if (lastComparison != 0) {
      return lastComparison;
    }
    if (isSetDatabaseName()) {
      lastComparison = org.apache.thrift.TBaseHelper.compareTo(this.databaseName, other.databaseName);
      if (lastComparison != 0) {
        return lastComparison;
      }
    }
    lastComparison = java.lang.Boolean.compare(isSetDatabaseTableName(), other.isSetDatabaseTableName());
    if (lastComparison != 0) {
      return lastComparison;
    }
    if (isSetDatabaseTableName()) {
      lastComparison = org.apache.thrift.TBaseHelper.compareTo(this.databaseTableName, other.databaseTableName);
      if (lastComparison != 0) {
        return lastComparison;
      }
    }
    lastComparison = java.lang.Boolean.compare(isSetDatabaseServerName(), other.isSetDatabaseServerName());
    if (lastComparison != 0) {
      return lastComparison;
    }
    if (isSetDatabaseServerName()) {
      lastComparison = org.apache.thrift.TBaseHelper.compareTo(this.databaseServerName, other.databaseServerName);
      if (lastComparison != 0) {
        return lastComparison;
      }
    }
    lastComparison = java.lang.Boolean.compare(isSetDatabaseServerPort(), other.isSetDatabaseServerPort());
    if (lastComparison != 0) {
      return lastComparison;
    }
    if (isSetDatabaseServerPort()) {
      lastComparison = org.apache.thrift.TBaseHelper.compareTo(this.databaseServerPort, other.databaseServerPort);
      if (lastComparison != 0) {
        return lastComparison;
      }
    }
    lastComparison = java.lang.Boolean.compare(isSetDatabaseUserName(), other.isSetDatabaseUserName());
    if (lastComparison != 0) {
      return lastComparison;
    }
    if (isSetDatabaseUserName()) {
      lastComparison = org.apache.thrift.TBaseHelper.compareTo(this.databaseUserName, other.databaseUserName);
      if (lastComparison != 0) {
        return lastComparison;
      }
    }
    lastComparison = java.lang.Boolean.compare(isSetInErrorState(), other.isSetInErrorState());
    if (lastComparison != 0) {
      return lastComparison;
    }
    if (isSetInErrorState()) {
      lastComparison = org.apache.thrift.TBaseHelper.compareTo(this.inErrorState, other.inErrorState);
      if (lastComparison != 0) {
        return lastComparison;
      }
    }
    lastComparison = java.lang.Boolean.compare(isSetErrorServerCode(), other.isSetErrorServerCode());
    if (lastComparison != 0) {
      return lastComparison;
    }
    if (isSetErrorServerCode()) {
      lastComparison = org.apache.thrift.TBaseHelper.compareTo(this.errorServerCode, other.errorServerCode);
      if (lastComparison != 0) {
        return lastComparison;
      }
    }
    lastComparison = java.lang.Boolean.compare(isSetErrorDetails(), other.isSetErrorDetails());
    if (lastComparison != 0) {
      return lastComparison;
    }
    if (isSetErrorDetails()) {
      lastComparison = org.apache.thrift.TBaseHelper.compareTo(this.errorDetails, other.errorDetails);
      if (lastComparison != 0) {
        return lastComparison;
      }
    }
    lastComparison = java.lang.Boolean.compare(isSetErrorAt(), other.isSetErrorAt());
    if (lastComparison != 0) {
      return lastComparison;
    }
    if (isSetErrorAt()) {
      lastComparison = org.apache.thrift.TBaseHelper.compareTo(this.errorAt, other.errorAt);
      if (lastComparison != 0) {
        return lastComparison;
      }
    }
    lastComparison = java.lang.Boolean.compare(isSetNextRefreshAt(), other.isSetNextRefreshAt());
    if (lastComparison != 0) {
      return lastComparison;
    }
    if (isSetNextRefreshAt()) {
      lastComparison = org.apache.thrift.TBaseHelper.compareTo(this.nextRefreshAt, other.nextRefreshAt);
      if (lastComparison != 0) {
        return lastComparison;
      }
    }
    lastComparison = java.lang.Boolean.compare(isSetNextRefreshType(), other.isSetNextRefreshType());
    if (lastComparison != 0) {
      return lastComparison;
    }
    if (isSetNextRefreshType()) {
      lastComparison = org.apache.thrift.TBaseHelper.compareTo(this.nextRefreshType, other.nextRefreshType);
      if (lastComparison != 0) {
        return lastComparison;
      }
    }
    lastComparison = java.lang.Boolean.compare(isSetUnifiedDatasourceId(), other.isSetUnifiedDatasourceId());
    if (lastComparison != 0) {
      return lastComparison;
    }
    if (isSetUnifiedDatasourceId()) {
      lastComparison = org.apache.thrift.TBaseHelper.compareTo(this.unifiedDatasourceId, other.unifiedDatasourceId);
      if (lastComparison != 0) {
        return lastComparison;
      }
    }
    lastComparison = java.lang.Boolean.compare(isSetProjectName(), other.isSetProjectName());
    if (lastComparison != 0) {
      return lastComparison;
    }
    if (isSetProjectName()) {
      lastComparison = org.apache.thrift.TBaseHelper.compareTo(this.projectName, other.projectName);
      if (lastComparison != 0) {
        return lastComparison;
      }
    }
    lastComparison = java.lang.Boolean.compare(isSetConnections(), other.isSetConnections());
    if (lastComparison != 0) {
      return lastComparison;
    }
    if (isSetConnections()) {
      lastComparison = org.apache.thrift.TBaseHelper.compareTo(this.connections, other.connections);
      if (lastComparison != 0) {
        return lastComparison;
      }
    }
    lastComparison = java.lang.Boolean.compare(isSetClientErrorTypeName(), other.isSetClientErrorTypeName());
    if (lastComparison != 0) {
      return lastComparison;
    }
    if (isSetClientErrorTypeName()) {
      lastComparison = org.apache.thrift.TBaseHelper.compareTo(this.clientErrorTypeName, other.clientErrorTypeName);
      if (lastComparison != 0) {
        return lastComparison;
      }
    }
    lastComparison = java.lang.Boolean.compare(isSetLastPublishedAt(), other.isSetLastPublishedAt());
    if (lastComparison != 0) {
      return lastComparison;
    }
    if (isSetLastPublishedAt()) {
      lastComparison = org.apache.thrift.TBaseHelper.compareTo(this.lastPublishedAt, other.lastPublishedAt);
      if (lastComparison != 0) {
        return lastComparison;
      }
    }
    lastComparison = java.lang.Boolean.compare(isSetRemoteAgentReservationId(), other.isSetRemoteAgentReservationId());
    if (lastComparison != 0) {
      return lastComparison;
    }
    if (isSetRemoteAgentReservationId()) {
      lastComparison = org.apache.thrift.TBaseHelper.compareTo(this.remoteAgentReservationId, other.remoteAgentReservationId);
      if (lastComparison != 0) {
        return lastComparison;
      }
    }
    lastComparison = java.lang.Boolean.compare(isSetAssignedForLiveQuerying(), other.isSetAssignedForLiveQuerying());
    if (lastComparison != 0) {
      return lastComparison;
    }
    if (isSetAssignedForLiveQuerying()) {
      lastComparison = org.apache.thrift.TBaseHelper.compareTo(this.assignedForLiveQuerying, other.assignedForLiveQuerying);
      if (lastComparison != 0) {
        return lastComparison;
      }
    }
    lastComparison = java.lang.Boolean.compare(isSetExpectedRefreshDuration(), other.isSetExpectedRefreshDuration());
    if (lastComparison != 0) {
      return lastComparison;
    }
    if (isSetExpectedRefreshDuration()) {
      lastComparison = org.apache.thrift.TBaseHelper.compareTo(this.expectedRefreshDuration, other.expectedRefreshDuration);
      if (lastComparison != 0) {
        return lastComparison;
      }
    }
    // Reached only when every field matched in presence and value, which is the same condition
    // under which equals returns true.
    return 0;
  }

  @org.apache.thrift.annotation.Nullable
  public _Fields fieldForId(int fieldId) {
    // Same lookup as _Fields.findByThriftId, so an unknown id returns null.
    return _Fields.findByThriftId(fieldId);
  }

  // The protocol decides the encoding through scheme(): a standard-scheme protocol gets the
  // field-tagged reader, and any other gets the tuple reader, which casts the protocol to
  // TTupleProtocol.
  public void read(org.apache.thrift.protocol.TProtocol iprot) throws org.apache.thrift.TException {
    scheme(iprot).read(iprot, this);
  }

  // Uses the same scheme choice as read, so data written with one protocol kind must be read back
  // with the same kind.
  public void write(org.apache.thrift.protocol.TProtocol oprot) throws org.apache.thrift.TException {
    scheme(oprot).write(oprot, this);
  }

  @Override
  public java.lang.String toString() {
    // Lists only present fields, in id order, separated by ", ". For example, after
    // unsetRefreshMode(), unsetNextRefreshType() and setDatasourceId(5), the result is
    // DatasourceRefreshProperties(datasourceId:5). A fresh instance also shows the two enum
    // defaults.
    java.lang.StringBuilder sb = new java.lang.StringBuilder("DatasourceRefreshProperties(");
    // Tracks whether a separator is needed. The first present field written, whichever it is,
    // clears the flag, so no leading comma appears.
    boolean first = true;

    if (isSetDatasourceId()) {
      sb.append("datasourceId:");
      sb.append(this.datasourceId);
      first = false;
    }
    if (isSetDatasourceName()) {
      if (!first) sb.append(", ");
      sb.append("datasourceName:");
      // An object field passing isSetDatasourceName is already non-null, so the "null" branch does
      // not run for these fields.
      if (this.datasourceName == null) {
        sb.append("null");
      } else {
        sb.append(this.datasourceName);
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
    if (isSetFirstPublishedAt()) {
      if (!first) sb.append(", ");
      sb.append("firstPublishedAt:");
      sb.append(this.firstPublishedAt);
      first = false;
    }
    if (isSetExtractsRefreshedAt()) {
      if (!first) sb.append(", ");
      sb.append("extractsRefreshedAt:");
      sb.append(this.extractsRefreshedAt);
      first = false;
    }
    if (isSetExtractsIncrementedAt()) {
      if (!first) sb.append(", ");
      sb.append("extractsIncrementedAt:");
      sb.append(this.extractsIncrementedAt);
      first = false;
    }
    if (isSetLastRefreshErrorAt()) {
      if (!first) sb.append(", ");
      sb.append("lastRefreshErrorAt:");
      sb.append(this.lastRefreshErrorAt);
      first = false;
    }
    if (isSetRefreshMode()) {
      if (!first) sb.append(", ");
      sb.append("refreshMode:");
      if (this.refreshMode == null) {
        sb.append("null");
      } else {
        sb.append(this.refreshMode);
      }
      first = false;
    }
    if (isSetRefreshSchedules()) {
      if (!first) sb.append(", ");
      sb.append("refreshSchedules:");
      if (this.refreshSchedules == null) {
        sb.append("null");
      } else {
        // Appends the list through its own toString, so each schedule's text form appears inside
        // the brackets.
        sb.append(this.refreshSchedules);
      }
      first = false;
    }
    if (isSetRemoteAgentName()) {
      if (!first) sb.append(", ");
      sb.append("remoteAgentName:");
      if (this.remoteAgentName == null) {
        sb.append("null");
      } else {
        sb.append(this.remoteAgentName);
      }
      first = false;
    }
    if (isSetRemoteAgentTimeZoneId()) {
      if (!first) sb.append(", ");
      sb.append("remoteAgentTimeZoneId:");
      if (this.remoteAgentTimeZoneId == null) {
        sb.append("null");
      } else {
        sb.append(this.remoteAgentTimeZoneId);
      }
      first = false;
    }
    if (isSetDatabaseClass()) {
      if (!first) sb.append(", ");
      sb.append("databaseClass:");
      if (this.databaseClass == null) {
        sb.append("null");
      } else {
        sb.append(this.databaseClass);
      }
      first = false;
    }
    if (isSetDatabaseName()) {
      if (!first) sb.append(", ");
      sb.append("databaseName:");
      if (this.databaseName == null) {
        sb.append("null");
      } else {
        sb.append(this.databaseName);
      }
      first = false;
    }
    if (isSetDatabaseTableName()) {
      if (!first) sb.append(", ");
      sb.append("databaseTableName:");
      if (this.databaseTableName == null) {
        sb.append("null");
      } else {
        sb.append(this.databaseTableName);
      }
      first = false;
    }
    if (isSetDatabaseServerName()) {
      if (!first) sb.append(", ");
      sb.append("databaseServerName:");
      if (this.databaseServerName == null) {
        sb.append("null");
      } else {
        sb.append(this.databaseServerName);
      }
      first = false;
    }
    if (isSetDatabaseServerPort()) {
      if (!first) sb.append(", ");
      sb.append("databaseServerPort:");
      sb.append(this.databaseServerPort);
      first = false;
    }
    if (isSetDatabaseUserName()) {
      if (!first) sb.append(", ");
      sb.append("databaseUserName:");
      if (this.databaseUserName == null) {
        sb.append("null");
      } else {
        sb.append(this.databaseUserName);
      }
      first = false;
    }
    if (isSetInErrorState()) {
      if (!first) sb.append(", ");
      sb.append("inErrorState:");
      sb.append(this.inErrorState);
      first = false;
    }
    if (isSetErrorServerCode()) {
      if (!first) sb.append(", ");
      sb.append("errorServerCode:");
      sb.append(this.errorServerCode);
      first = false;
    }
    if (isSetErrorDetails()) {
      if (!first) sb.append(", ");
      sb.append("errorDetails:");
      if (this.errorDetails == null) {
        sb.append("null");
      } else {
        sb.append(this.errorDetails);
      }
      first = false;
    }
    if (isSetErrorAt()) {
      if (!first) sb.append(", ");
      sb.append("errorAt:");
      sb.append(this.errorAt);
      first = false;
    }
    if (isSetNextRefreshAt()) {
      if (!first) sb.append(", ");
      sb.append("nextRefreshAt:");
      sb.append(this.nextRefreshAt);
      first = false;
    }
    if (isSetNextRefreshType()) {
      if (!first) sb.append(", ");
      sb.append("nextRefreshType:");
      if (this.nextRefreshType == null) {
        sb.append("null");
      } else {
        sb.append(this.nextRefreshType);
      }
      first = false;
    }
    if (isSetUnifiedDatasourceId()) {
      if (!first) sb.append(", ");
      sb.append("unifiedDatasourceId:");
      sb.append(this.unifiedDatasourceId);
      first = false;
    }
    if (isSetProjectName()) {
      if (!first) sb.append(", ");
      sb.append("projectName:");
      if (this.projectName == null) {
        sb.append("null");
      } else {
        sb.append(this.projectName);
      }
      first = false;
    }
    if (isSetConnections()) {
      if (!first) sb.append(", ");
      sb.append("connections:");
      if (this.connections == null) {
        sb.append("null");
      } else {
        sb.append(this.connections);
      }
      first = false;
    }
    if (isSetClientErrorTypeName()) {
      if (!first) sb.append(", ");
      sb.append("clientErrorTypeName:");
      if (this.clientErrorTypeName == null) {
        sb.append("null");
      } else {
        sb.append(this.clientErrorTypeName);
      }
      first = false;
    }
    if (isSetLastPublishedAt()) {
      if (!first) sb.append(", ");
      sb.append("lastPublishedAt:");
      sb.append(this.lastPublishedAt);
      first = false;
    }
    if (isSetRemoteAgentReservationId()) {
      if (!first) sb.append(", ");
      sb.append("remoteAgentReservationId:");
      if (this.remoteAgentReservationId == null) {
        sb.append("null");
      } else {
        sb.append(this.remoteAgentReservationId);
      }
      first = false;
    }
    if (isSetAssignedForLiveQuerying()) {
      if (!first) sb.append(", ");
      sb.append("assignedForLiveQuerying:");
      sb.append(this.assignedForLiveQuerying);
      first = false;
    }
    if (isSetExpectedRefreshDuration()) {
      if (!first) sb.append(", ");
      sb.append("expectedRefreshDuration:");
      sb.append(this.expectedRefreshDuration);
      first = false;
    }
    sb.append(")");
    return sb.toString();
  }

  // Both standard scheme paths call this, read after the stop marker and write before anything is
  // emitted. With every field optional, it never throws.
  public void validate() throws org.apache.thrift.TException {
    // all fields are optional, nothing to check
  }

  // Java serialization delegates to Thrift's compact protocol over the object stream. The bytes
  // therefore follow the same presence rules as any other Thrift write, and a TException is
  // rethrown as IOException.
  private void writeObject(java.io.ObjectOutputStream out) throws java.io.IOException {
    try {
      write(new org.apache.thrift.protocol.TCompactProtocol(new org.apache.thrift.transport.TIOStreamTransport(out)));
    } catch (org.apache.thrift.TException te) {
      throw new java.io.IOException(te);
    }
  }

  // Mirrors writeObject. Field initializers and constructors do not run on deserialization, so
  // refreshMode and nextRefreshType stay null unless the stream carries them. The result may
  // differ from a default-constructed instance.
  private void readObject(java.io.ObjectInputStream in) throws java.io.IOException, java.lang.ClassNotFoundException {
    try {
      // java serialization skips the default constructor, so reset the isset flags here
      __isset_bitfield = 0;
      read(new org.apache.thrift.protocol.TCompactProtocol(new org.apache.thrift.transport.TIOStreamTransport(in)));
    } catch (org.apache.thrift.TException te) {
      throw new java.io.IOException(te);
    }
  }

  // Returns a new standard scheme for each request. The scheme holds no fields, so these instances
  // can be thrown away freely.
  private static class DatasourceRefreshPropertiesStandardSchemeFactory implements org.apache.thrift.scheme.SchemeFactory {
    public DatasourceRefreshPropertiesStandardScheme getScheme() {
      return new DatasourceRefreshPropertiesStandardScheme();
    }
  }

  private static class DatasourceRefreshPropertiesStandardScheme extends org.apache.thrift.scheme.StandardScheme<com.elverel.datasourcerefresh.DatasourceRefreshProperties> {

    /**
     * Reads field headers until STOP, storing each field whose id and type match. Fields missing
     * from the input keep whatever value the target already held, so reading into a reused
     * instance can mix old and new data unless it was cleared first.
     */
    public void read(org.apache.thrift.protocol.TProtocol iprot, com.elverel.datasourcerefresh.DatasourceRefreshProperties struct) throws org.apache.thrift.TException {
      org.apache.thrift.protocol.TField schemeField;
      iprot.readStructBegin();
      while (true)
      {
        schemeField = iprot.readFieldBegin();
        // The STOP marker that ends the loop is the one the writer emits through writeFieldStop.
        // Without it the loop keeps reading headers.
        if (schemeField.type == org.apache.thrift.protocol.TType.STOP) { 
          break;
        }
        // Dispatches on the numeric id only. The wire name plays no part, so a renamed field still
        // reads as long as its id is unchanged.
        switch (schemeField.id) {
          case 1: // DATASOURCE_ID
            // The type must match as well as the id. If field 1 arrives as a STRING, it is
            // skipped, and datasourceId together with its presence bit stay as they were.
            if (schemeField.type == org.apache.thrift.protocol.TType.I32) {
              struct.datasourceId = iprot.readI32();
              struct.setDatasourceIdIsSet(true);
            } else { 
              org.apache.thrift.protocol.TProtocolUtil.skip(iprot, schemeField.type);
            }
            break;
          case 2: // DATASOURCE_NAME
            if (schemeField.type == org.apache.thrift.protocol.TType.STRING) {
              // Assigning the field and then marking it present keeps presence in step. For object
              // fields, the non-null string alone already makes it present.
              struct.datasourceName = iprot.readString();
              struct.setDatasourceNameIsSet(true);
            } else { 
              org.apache.thrift.protocol.TProtocolUtil.skip(iprot, schemeField.type);
            }
            break;
          case 3: // DATASOURCE_URI
            if (schemeField.type == org.apache.thrift.protocol.TType.STRING) {
              struct.datasourceUri = iprot.readString();
              struct.setDatasourceUriIsSet(true);
            } else { 
              org.apache.thrift.protocol.TProtocolUtil.skip(iprot, schemeField.type);
            }
            break;
          case 4: // FIRST_PUBLISHED_AT
            if (schemeField.type == org.apache.thrift.protocol.TType.I64) {
              struct.firstPublishedAt = iprot.readI64();
              struct.setFirstPublishedAtIsSet(true);
            } else { 
              org.apache.thrift.protocol.TProtocolUtil.skip(iprot, schemeField.type);
            }
            break;
          case 5: // EXTRACTS_REFRESHED_AT
            if (schemeField.type == org.apache.thrift.protocol.TType.I64) {
              struct.extractsRefreshedAt = iprot.readI64();
              struct.setExtractsRefreshedAtIsSet(true);
            } else { 
              org.apache.thrift.protocol.TProtocolUtil.skip(iprot, schemeField.type);
            }
            break;
          case 6: // EXTRACTS_INCREMENTED_AT
            if (schemeField.type == org.apache.thrift.protocol.TType.I64) {
              struct.extractsIncrementedAt = iprot.readI64();
              struct.setExtractsIncrementedAtIsSet(true);
            } else { 
              org.apache.thrift.protocol.TProtocolUtil.skip(iprot, schemeField.type);
            }
            break;
          case 7: // LAST_REFRESH_ERROR_AT
            if (schemeField.type == org.apache.thrift.protocol.TType.I64) {
              struct.lastRefreshErrorAt = iprot.readI64();
              struct.setLastRefreshErrorAtIsSet(true);
            } else { 
              org.apache.thrift.protocol.TProtocolUtil.skip(iprot, schemeField.type);
            }
            break;
          case 8: // REFRESH_MODE
            if (schemeField.type == org.apache.thrift.protocol.TType.I32) {
              // The integer on the wire is mapped to the enum constant through findByValue, which
              // is the inverse of the getValue call the writer uses.
              struct.refreshMode = com.elverel.datasourcerefresh.DatasourceRefreshMode.findByValue(iprot.readI32());
              struct.setRefreshModeIsSet(true);
            } else { 
              org.apache.thrift.protocol.TProtocolUtil.skip(iprot, schemeField.type);
            }
            break;
          case 9: // REFRESH_SCHEDULES
            if (schemeField.type == org.apache.thrift.protocol.TType.LIST) {
              {
                // The list header gives the element count, and the new ArrayList is sized from it.
                // Each element is built empty and reads itself, so nested structs use the same
                // protocol as this one.
                org.apache.thrift.protocol.TList _list36 = iprot.readListBegin();
                // This replaces any list already held by the target rather than appending to it,
                // so a field 9 in the input fully defines refreshSchedules.
                struct.refreshSchedules = new java.util.ArrayList<com.elverel.datasourcerefresh.DatasourceRefreshSchedule>(_list36.size);
                @org.apache.thrift.annotation.Nullable com.elverel.datasourcerefresh.DatasourceRefreshSchedule _elem37;
                for (int _i38 = 0; _i38 < _list36.size; ++_i38)
                {
                  _elem37 = new com.elverel.datasourcerefresh.DatasourceRefreshSchedule();
                  _elem37.read(iprot);
                  struct.refreshSchedules.add(_elem37);
                }
                iprot.readListEnd();
              }
              struct.setRefreshSchedulesIsSet(true);
            } else { 
              org.apache.thrift.protocol.TProtocolUtil.skip(iprot, schemeField.type);
            }
            break;
          case 10: // REMOTE_AGENT_NAME
            if (schemeField.type == org.apache.thrift.protocol.TType.STRING) {
              struct.remoteAgentName = iprot.readString();
              struct.setRemoteAgentNameIsSet(true);
            } else { 
              org.apache.thrift.protocol.TProtocolUtil.skip(iprot, schemeField.type);
            }
            break;
          case 11: // REMOTE_AGENT_TIME_ZONE_ID
            if (schemeField.type == org.apache.thrift.protocol.TType.STRING) {
              struct.remoteAgentTimeZoneId = iprot.readString();
              struct.setRemoteAgentTimeZoneIdIsSet(true);
            } else { 
              org.apache.thrift.protocol.TProtocolUtil.skip(iprot, schemeField.type);
            }
            break;
          case 12: // DATABASE_CLASS
            if (schemeField.type == org.apache.thrift.protocol.TType.STRING) {
              struct.databaseClass = iprot.readString();
              struct.setDatabaseClassIsSet(true);
            } else { 
              org.apache.thrift.protocol.TProtocolUtil.skip(iprot, schemeField.type);
            }
            break;
          case 13: // DATABASE_NAME
            if (schemeField.type == org.apache.thrift.protocol.TType.STRING) {
              struct.databaseName = iprot.readString();
              struct.setDatabaseNameIsSet(true);
            } else { 
              org.apache.thrift.protocol.TProtocolUtil.skip(iprot, schemeField.type);
            }
            break;
          case 14: // DATABASE_TABLE_NAME
            if (schemeField.type == org.apache.thrift.protocol.TType.STRING) {
              struct.databaseTableName = iprot.readString();
              struct.setDatabaseTableNameIsSet(true);
            } else { 
              org.apache.thrift.protocol.TProtocolUtil.skip(iprot, schemeField.type);
            }
            break;
          case 15: // DATABASE_SERVER_NAME
            if (schemeField.type == org.apache.thrift.protocol.TType.STRING) {
              struct.databaseServerName = iprot.readString();
              struct.setDatabaseServerNameIsSet(true);
            } else { 
              org.apache.thrift.protocol.TProtocolUtil.skip(iprot, schemeField.type);
            }
            break;
          case 16: // DATABASE_SERVER_PORT
            if (schemeField.type == org.apache.thrift.protocol.TType.I32) {
              struct.databaseServerPort = iprot.readI32();
              struct.setDatabaseServerPortIsSet(true);
            } else { 
              org.apache.thrift.protocol.TProtocolUtil.skip(iprot, schemeField.type);
            }
            break;
          case 17: // DATABASE_USER_NAME
            if (schemeField.type == org.apache.thrift.protocol.TType.STRING) {
              struct.databaseUserName = iprot.readString();
              struct.setDatabaseUserNameIsSet(true);
            } else { 
              org.apache.thrift.protocol.TProtocolUtil.skip(iprot, schemeField.type);
            }
            break;
          case 18: // IN_ERROR_STATE
            if (schemeField.type == org.apache.thrift.protocol.TType.BOOL) {
              struct.inErrorState = iprot.readBool();
              struct.setInErrorStateIsSet(true);
            } else { 
              org.apache.thrift.protocol.TProtocolUtil.skip(iprot, schemeField.type);
            }
            break;
          case 19: // ERROR_SERVER_CODE
            if (schemeField.type == org.apache.thrift.protocol.TType.I32) {
              struct.errorServerCode = iprot.readI32();
              struct.setErrorServerCodeIsSet(true);
            } else { 
              org.apache.thrift.protocol.TProtocolUtil.skip(iprot, schemeField.type);
            }
            break;
          case 20: // ERROR_DETAILS
            if (schemeField.type == org.apache.thrift.protocol.TType.STRING) {
              struct.errorDetails = iprot.readString();
              struct.setErrorDetailsIsSet(true);
            } else { 
              org.apache.thrift.protocol.TProtocolUtil.skip(iprot, schemeField.type);
            }
            break;
          case 21: // ERROR_AT
            if (schemeField.type == org.apache.thrift.protocol.TType.I64) {
              struct.errorAt = iprot.readI64();
              struct.setErrorAtIsSet(true);
            } else { 
              org.apache.thrift.protocol.TProtocolUtil.skip(iprot, schemeField.type);
            }
            break;
          case 22: // NEXT_REFRESH_AT
            if (schemeField.type == org.apache.thrift.protocol.TType.I64) {
              struct.nextRefreshAt = iprot.readI64();
              struct.setNextRefreshAtIsSet(true);
            } else { 
              org.apache.thrift.protocol.TProtocolUtil.skip(iprot, schemeField.type);
            }
            break;
          case 23: // NEXT_REFRESH_TYPE
            if (schemeField.type == org.apache.thrift.protocol.TType.I32) {
              struct.nextRefreshType = com.elverel.datasourcerefresh.ExtractRefreshType.findByValue(iprot.readI32());
              struct.setNextRefreshTypeIsSet(true);
            } else { 
              org.apache.thrift.protocol.TProtocolUtil.skip(iprot, schemeField.type);
            }
            break;
          case 24: // UNIFIED_DATASOURCE_ID
            if (schemeField.type == org.apache.thrift.protocol.TType.I32) {
              struct.unifiedDatasourceId = iprot.readI32();
              struct.setUnifiedDatasourceIdIsSet(true);
            } else { 
              org.apache.thrift.protocol.TProtocolUtil.skip(iprot, schemeField.type);
            }
            break;
          case 25: // PROJECT_NAME
            if (schemeField.type == org.apache.thrift.protocol.TType.STRING) {
              struct.projectName = iprot.readString();
              struct.setProjectNameIsSet(true);
            } else { 
              org.apache.thrift.protocol.TProtocolUtil.skip(iprot, schemeField.type);
            }
            break;
          case 26: // CONNECTIONS
            if (schemeField.type == org.apache.thrift.protocol.TType.LIST) {
              {
                // Same pattern as refreshSchedules: a fresh list sized from the header, filled by
                // each DatasourceRefreshPropertiesConnection reading itself in order.
                org.apache.thrift.protocol.TList _list39 = iprot.readListBegin();
                struct.connections = new java.util.ArrayList<com.elverel.datasourcerefresh.DatasourceRefreshPropertiesConnection>(_list39.size);
                @org.apache.thrift.annotation.Nullable com.elverel.datasourcerefresh.DatasourceRefreshPropertiesConnection _elem40;
                for (int _i41 = 0; _i41 < _list39.size; ++_i41)
                {
                  _elem40 = new com.elverel.datasourcerefresh.DatasourceRefreshPropertiesConnection();
                  _elem40.read(iprot);
                  struct.connections.add(_elem40);
                }
                iprot.readListEnd();
              }
              struct.setConnectionsIsSet(true);
            } else { 
              org.apache.thrift.protocol.TProtocolUtil.skip(iprot, schemeField.type);
            }
            break;
          case 27: // CLIENT_ERROR_TYPE_NAME
            if (schemeField.type == org.apache.thrift.protocol.TType.STRING) {
              struct.clientErrorTypeName = iprot.readString();
              struct.setClientErrorTypeNameIsSet(true);
            } else { 
              org.apache.thrift.protocol.TProtocolUtil.skip(iprot, schemeField.type);
            }
            break;
          case 28: // LAST_PUBLISHED_AT
            if (schemeField.type == org.apache.thrift.protocol.TType.I64) {
              struct.lastPublishedAt = iprot.readI64();
              struct.setLastPublishedAtIsSet(true);
            } else { 
              org.apache.thrift.protocol.TProtocolUtil.skip(iprot, schemeField.type);
            }
            break;
          case 29: // REMOTE_AGENT_RESERVATION_ID
            if (schemeField.type == org.apache.thrift.protocol.TType.STRING) {
              struct.remoteAgentReservationId = iprot.readString();
              struct.setRemoteAgentReservationIdIsSet(true);
            } else { 
              org.apache.thrift.protocol.TProtocolUtil.skip(iprot, schemeField.type);
            }
            break;
          case 30: // ASSIGNED_FOR_LIVE_QUERYING
            if (schemeField.type == org.apache.thrift.protocol.TType.BOOL) {
              struct.assignedForLiveQuerying = iprot.readBool();
              struct.setAssignedForLiveQueryingIsSet(true);
            } else { 
              org.apache.thrift.protocol.TProtocolUtil.skip(iprot, schemeField.type);
            }
            break;
          case 31: // EXPECTED_REFRESH_DURATION
            if (schemeField.type == org.apache.thrift.protocol.TType.I32) {
              struct.expectedRefreshDuration = iprot.readI32();
              struct.setExpectedRefreshDurationIsSet(true);
            } else { 
              org.apache.thrift.protocol.TProtocolUtil.skip(iprot, schemeField.type);
            }
            break;
          // Unknown ids are skipped, whatever their type, so data carrying fields added later is
          // still accepted and those values are dropped.
          default:
            org.apache.thrift.protocol.TProtocolUtil.skip(iprot, schemeField.type);
        }
        // Called after every field, including skipped ones, so the protocol's per-field framing
        // stays balanced.
        iprot.readFieldEnd();
      }
      iprot.readStructEnd();
      // Runs only after the whole struct, including the stop marker, has been consumed. It checks
      // nothing because all fields are optional.
      struct.validate();
    }

    /**
     * Writes only present fields, in ascending id order, each with its descriptor header, then a
     * stop marker. Absent fields take no space, and the reader relies on the stop marker, not a
     * field count.
     */
    public void write(org.apache.thrift.protocol.TProtocol oprot, com.elverel.datasourcerefresh.DatasourceRefreshProperties struct) throws org.apache.thrift.TException {
      struct.validate();

      oprot.writeStructBegin(STRUCT_DESC);
      // Primitive fields are tested through their presence bit alone. A value assigned directly to
      // the public field without setting the bit is left out.
      if (struct.isSetDatasourceId()) {
        oprot.writeFieldBegin(DATASOURCE_ID_FIELD_DESC);
        oprot.writeI32(struct.datasourceId);
        oprot.writeFieldEnd();
      }
      // The outer null test and isSetDatasourceName check the same condition, so a name is written
      // exactly when it is non-null.
      if (struct.datasourceName != null) {
        if (struct.isSetDatasourceName()) {
          oprot.writeFieldBegin(DATASOURCE_NAME_FIELD_DESC);
          oprot.writeString(struct.datasourceName);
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
      if (struct.isSetFirstPublishedAt()) {
        oprot.writeFieldBegin(FIRST_PUBLISHED_AT_FIELD_DESC);
        oprot.writeI64(struct.firstPublishedAt);
        oprot.writeFieldEnd();
      }
      if (struct.isSetExtractsRefreshedAt()) {
        oprot.writeFieldBegin(EXTRACTS_REFRESHED_AT_FIELD_DESC);
        oprot.writeI64(struct.extractsRefreshedAt);
        oprot.writeFieldEnd();
      }
      if (struct.isSetExtractsIncrementedAt()) {
        oprot.writeFieldBegin(EXTRACTS_INCREMENTED_AT_FIELD_DESC);
        oprot.writeI64(struct.extractsIncrementedAt);
        oprot.writeFieldEnd();
      }
      if (struct.isSetLastRefreshErrorAt()) {
        oprot.writeFieldBegin(LAST_REFRESH_ERROR_AT_FIELD_DESC);
        oprot.writeI64(struct.lastRefreshErrorAt);
        oprot.writeFieldEnd();
      }
      if (struct.refreshMode != null) {
        if (struct.isSetRefreshMode()) {
          oprot.writeFieldBegin(REFRESH_MODE_FIELD_DESC);
          // The enum travels as its integer value, which the reader turns back into a constant
          // with findByValue.
          oprot.writeI32(struct.refreshMode.getValue());
          oprot.writeFieldEnd();
        }
      }
      if (struct.refreshSchedules != null) {
        if (struct.isSetRefreshSchedules()) {
          oprot.writeFieldBegin(REFRESH_SCHEDULES_FIELD_DESC);
          {
            // The list header records STRUCT as the element type and the current size. Each
            // element then writes itself, so nested structs follow their own field layout.
            oprot.writeListBegin(new org.apache.thrift.protocol.TList(org.apache.thrift.protocol.TType.STRUCT, struct.refreshSchedules.size()));
            for (com.elverel.datasourcerefresh.DatasourceRefreshSchedule _iter42 : struct.refreshSchedules)
            {
              _iter42.write(oprot);
            }
            oprot.writeListEnd();
          }
          oprot.writeFieldEnd();
        }
      }
      if (struct.remoteAgentName != null) {
        if (struct.isSetRemoteAgentName()) {
          oprot.writeFieldBegin(REMOTE_AGENT_NAME_FIELD_DESC);
          oprot.writeString(struct.remoteAgentName);
          oprot.writeFieldEnd();
        }
      }
      if (struct.remoteAgentTimeZoneId != null) {
        if (struct.isSetRemoteAgentTimeZoneId()) {
          oprot.writeFieldBegin(REMOTE_AGENT_TIME_ZONE_ID_FIELD_DESC);
          oprot.writeString(struct.remoteAgentTimeZoneId);
          oprot.writeFieldEnd();
        }
      }
      if (struct.databaseClass != null) {
        if (struct.isSetDatabaseClass()) {
          oprot.writeFieldBegin(DATABASE_CLASS_FIELD_DESC);
          oprot.writeString(struct.databaseClass);
          oprot.writeFieldEnd();
        }
      }
      if (struct.databaseName != null) {
        if (struct.isSetDatabaseName()) {
          oprot.writeFieldBegin(DATABASE_NAME_FIELD_DESC);
          oprot.writeString(struct.databaseName);
          oprot.writeFieldEnd();
        }
      }
      if (struct.databaseTableName != null) {
        if (struct.isSetDatabaseTableName()) {
          oprot.writeFieldBegin(DATABASE_TABLE_NAME_FIELD_DESC);
          oprot.writeString(struct.databaseTableName);
          oprot.writeFieldEnd();
        }
      }
      if (struct.databaseServerName != null) {
        if (struct.isSetDatabaseServerName()) {
          oprot.writeFieldBegin(DATABASE_SERVER_NAME_FIELD_DESC);
          oprot.writeString(struct.databaseServerName);
          oprot.writeFieldEnd();
        }
      }
      if (struct.isSetDatabaseServerPort()) {
        oprot.writeFieldBegin(DATABASE_SERVER_PORT_FIELD_DESC);
        oprot.writeI32(struct.databaseServerPort);
        oprot.writeFieldEnd();
      }
      if (struct.databaseUserName != null) {
        if (struct.isSetDatabaseUserName()) {
          oprot.writeFieldBegin(DATABASE_USER_NAME_FIELD_DESC);
          oprot.writeString(struct.databaseUserName);
          oprot.writeFieldEnd();
        }
      }
      if (struct.isSetInErrorState()) {
        oprot.writeFieldBegin(IN_ERROR_STATE_FIELD_DESC);
        oprot.writeBool(struct.inErrorState);
        oprot.writeFieldEnd();
      }
      if (struct.isSetErrorServerCode()) {
        oprot.writeFieldBegin(ERROR_SERVER_CODE_FIELD_DESC);
        oprot.writeI32(struct.errorServerCode);
        oprot.writeFieldEnd();
      }
      if (struct.errorDetails != null) {
        if (struct.isSetErrorDetails()) {
          oprot.writeFieldBegin(ERROR_DETAILS_FIELD_DESC);
          oprot.writeString(struct.errorDetails);
          oprot.writeFieldEnd();
        }
      }
      if (struct.isSetErrorAt()) {
        oprot.writeFieldBegin(ERROR_AT_FIELD_DESC);
        oprot.writeI64(struct.errorAt);
        oprot.writeFieldEnd();
      }
      if (struct.isSetNextRefreshAt()) {
        oprot.writeFieldBegin(NEXT_REFRESH_AT_FIELD_DESC);
        oprot.writeI64(struct.nextRefreshAt);
        oprot.writeFieldEnd();
      }
      if (struct.nextRefreshType != null) {
        if (struct.isSetNextRefreshType()) {
          oprot.writeFieldBegin(NEXT_REFRESH_TYPE_FIELD_DESC);
          oprot.writeI32(struct.nextRefreshType.getValue());
          oprot.writeFieldEnd();
        }
      }
      if (struct.isSetUnifiedDatasourceId()) {
        oprot.writeFieldBegin(UNIFIED_DATASOURCE_ID_FIELD_DESC);
        oprot.writeI32(struct.unifiedDatasourceId);
        oprot.writeFieldEnd();
      }
      if (struct.projectName != null) {
        if (struct.isSetProjectName()) {
          oprot.writeFieldBegin(PROJECT_NAME_FIELD_DESC);
          oprot.writeString(struct.projectName);
          oprot.writeFieldEnd();
        }
      }
      if (struct.connections != null) {
        if (struct.isSetConnections()) {
          oprot.writeFieldBegin(CONNECTIONS_FIELD_DESC);
          {
            oprot.writeListBegin(new org.apache.thrift.protocol.TList(org.apache.thrift.protocol.TType.STRUCT, struct.connections.size()));
            for (com.elverel.datasourcerefresh.DatasourceRefreshPropertiesConnection _iter43 : struct.connections)
            {
              _iter43.write(oprot);
            }
            oprot.writeListEnd();
          }
          oprot.writeFieldEnd();
        }
      }
      if (struct.clientErrorTypeName != null) {
        if (struct.isSetClientErrorTypeName()) {
          oprot.writeFieldBegin(CLIENT_ERROR_TYPE_NAME_FIELD_DESC);
          oprot.writeString(struct.clientErrorTypeName);
          oprot.writeFieldEnd();
        }
      }
      if (struct.isSetLastPublishedAt()) {
        oprot.writeFieldBegin(LAST_PUBLISHED_AT_FIELD_DESC);
        oprot.writeI64(struct.lastPublishedAt);
        oprot.writeFieldEnd();
      }
      if (struct.remoteAgentReservationId != null) {
        if (struct.isSetRemoteAgentReservationId()) {
          oprot.writeFieldBegin(REMOTE_AGENT_RESERVATION_ID_FIELD_DESC);
          oprot.writeString(struct.remoteAgentReservationId);
          oprot.writeFieldEnd();
        }
      }
      if (struct.isSetAssignedForLiveQuerying()) {
        oprot.writeFieldBegin(ASSIGNED_FOR_LIVE_QUERYING_FIELD_DESC);
        oprot.writeBool(struct.assignedForLiveQuerying);
        oprot.writeFieldEnd();
      }
      if (struct.isSetExpectedRefreshDuration()) {
        oprot.writeFieldBegin(EXPECTED_REFRESH_DURATION_FIELD_DESC);
        oprot.writeI32(struct.expectedRefreshDuration);
        oprot.writeFieldEnd();
      }
      // The stop marker ends the struct, and the standard reader's loop breaks on it. Omitting it
      // would make the reader run into whatever data follows.
      oprot.writeFieldStop();
      oprot.writeStructEnd();
    }

  }

  // Factory for the tuple scheme. Like the standard factory, it creates a new scheme object on
  // every call.
  private static class DatasourceRefreshPropertiesTupleSchemeFactory implements org.apache.thrift.scheme.SchemeFactory {
    public DatasourceRefreshPropertiesTupleScheme getScheme() {
      return new DatasourceRefreshPropertiesTupleScheme();
    }
  }

  // Compact encoding with no field headers: a 31-bit presence mask followed by the present values
  // only. It depends on the writer and reader sharing this exact field order and these exact
  // types.
  private static class DatasourceRefreshPropertiesTupleScheme extends org.apache.thrift.scheme.TupleScheme<com.elverel.datasourcerefresh.DatasourceRefreshProperties> {

    @Override
    public void write(org.apache.thrift.protocol.TProtocol prot, com.elverel.datasourcerefresh.DatasourceRefreshProperties struct) throws org.apache.thrift.TException {
      // Requires a TTupleProtocol. Any other protocol object makes this cast throw
      // ClassCastException.
      org.apache.thrift.protocol.TTupleProtocol oprot = (org.apache.thrift.protocol.TTupleProtocol) prot;
      // Bit i stands for the field with id i + 1. For example, datasourceId is bit 0 and
      // expectedRefreshDuration is bit 30.
      java.util.BitSet optionals = new java.util.BitSet();
      if (struct.isSetDatasourceId()) {
        optionals.set(0);
      }
      if (struct.isSetDatasourceName()) {
        optionals.set(1);
      }
      if (struct.isSetDatasourceUri()) {
        optionals.set(2);
      }
      if (struct.isSetFirstPublishedAt()) {
        optionals.set(3);
      }
      if (struct.isSetExtractsRefreshedAt()) {
        optionals.set(4);
      }
      if (struct.isSetExtractsIncrementedAt()) {
        optionals.set(5);
      }
      if (struct.isSetLastRefreshErrorAt()) {
        optionals.set(6);
      }
      if (struct.isSetRefreshMode()) {
        optionals.set(7);
      }
      if (struct.isSetRefreshSchedules()) {
        optionals.set(8);
      }
      if (struct.isSetRemoteAgentName()) {
        optionals.set(9);
      }
      if (struct.isSetRemoteAgentTimeZoneId()) {
        optionals.set(10);
      }
      if (struct.isSetDatabaseClass()) {
        optionals.set(11);
      }
      if (struct.isSetDatabaseName()) {
        optionals.set(12);
      }
      if (struct.isSetDatabaseTableName()) {
        optionals.set(13);
      }
      if (struct.isSetDatabaseServerName()) {
        optionals.set(14);
      }
      if (struct.isSetDatabaseServerPort()) {
        optionals.set(15);
      }
      if (struct.isSetDatabaseUserName()) {
        optionals.set(16);
      }
      if (struct.isSetInErrorState()) {
        optionals.set(17);
      }
      if (struct.isSetErrorServerCode()) {
        optionals.set(18);
      }
      if (struct.isSetErrorDetails()) {
        optionals.set(19);
      }
      if (struct.isSetErrorAt()) {
        optionals.set(20);
      }
      if (struct.isSetNextRefreshAt()) {
        optionals.set(21);
      }
      if (struct.isSetNextRefreshType()) {
        optionals.set(22);
      }
      if (struct.isSetUnifiedDatasourceId()) {
        optionals.set(23);
      }
      if (struct.isSetProjectName()) {
        optionals.set(24);
      }
      if (struct.isSetConnections()) {
        optionals.set(25);
      }
      if (struct.isSetClientErrorTypeName()) {
        optionals.set(26);
      }
      if (struct.isSetLastPublishedAt()) {
        optionals.set(27);
      }
      if (struct.isSetRemoteAgentReservationId()) {
        optionals.set(28);
      }
      if (struct.isSetAssignedForLiveQuerying()) {
        optionals.set(29);
      }
      if (struct.isSetExpectedRefreshDuration()) {
        optionals.set(30);
      }
      // Writes exactly 31 bits. For example, an instance with only datasourceId and refreshMode
      // present produces bits 0 and 7, and then only those two values follow.
      oprot.writeBitSet(optionals, 31);
      // Values follow in the same order as the bits, with no type tags. The reader must take them
      // in exactly this sequence, or every later value is misread.
      if (struct.isSetDatasourceId()) {
        oprot.writeI32(struct.datasourceId);
      }
      if (struct.isSetDatasourceName()) {
        oprot.writeString(struct.datasourceName);
      }
      if (struct.isSetDatasourceUri()) {
        oprot.writeString(struct.datasourceUri);
      }
      if (struct.isSetFirstPublishedAt()) {
        oprot.writeI64(struct.firstPublishedAt);
      }
      if (struct.isSetExtractsRefreshedAt()) {
        oprot.writeI64(struct.extractsRefreshedAt);
      }
      if (struct.isSetExtractsIncrementedAt()) {
        oprot.writeI64(struct.extractsIncrementedAt);
      }
      if (struct.isSetLastRefreshErrorAt()) {
        oprot.writeI64(struct.lastRefreshErrorAt);
      }
      if (struct.isSetRefreshMode()) {
        oprot.writeI32(struct.refreshMode.getValue());
      }
      if (struct.isSetRefreshSchedules()) {
        {
          // The list length is written as a plain I32 with no element-type tag. The reader's
          // readListBegin(STRUCT) supplies the type and reads this count back.
          oprot.writeI32(struct.refreshSchedules.size());
          for (com.elverel.datasourcerefresh.DatasourceRefreshSchedule _iter44 : struct.refreshSchedules)
          {
            _iter44.write(oprot);
          }
        }
      }
      if (struct.isSetRemoteAgentName()) {
        oprot.writeString(struct.remoteAgentName);
      }
      if (struct.isSetRemoteAgentTimeZoneId()) {
        oprot.writeString(struct.remoteAgentTimeZoneId);
      }
      if (struct.isSetDatabaseClass()) {
        oprot.writeString(struct.databaseClass);
      }
      if (struct.isSetDatabaseName()) {
        oprot.writeString(struct.databaseName);
      }
      if (struct.isSetDatabaseTableName()) {
        oprot.writeString(struct.databaseTableName);
      }
      if (struct.isSetDatabaseServerName()) {
        oprot.writeString(struct.databaseServerName);
      }
      if (struct.isSetDatabaseServerPort()) {
        oprot.writeI32(struct.databaseServerPort);
      }
      if (struct.isSetDatabaseUserName()) {
        oprot.writeString(struct.databaseUserName);
      }
      if (struct.isSetInErrorState()) {
        oprot.writeBool(struct.inErrorState);
      }
      if (struct.isSetErrorServerCode()) {
        oprot.writeI32(struct.errorServerCode);
      }
      if (struct.isSetErrorDetails()) {
        oprot.writeString(struct.errorDetails);
      }
      if (struct.isSetErrorAt()) {
        oprot.writeI64(struct.errorAt);
      }
      if (struct.isSetNextRefreshAt()) {
        oprot.writeI64(struct.nextRefreshAt);
      }
      if (struct.isSetNextRefreshType()) {
        oprot.writeI32(struct.nextRefreshType.getValue());
      }
      if (struct.isSetUnifiedDatasourceId()) {
        oprot.writeI32(struct.unifiedDatasourceId);
      }
      if (struct.isSetProjectName()) {
        oprot.writeString(struct.projectName);
      }
      if (struct.isSetConnections()) {
        {
          // Same encoding as refreshSchedules: a bare count followed by each connection written in
          // order by its own tuple encoding.
          oprot.writeI32(struct.connections.size());
          for (com.elverel.datasourcerefresh.DatasourceRefreshPropertiesConnection _iter45 : struct.connections)
          {
            _iter45.write(oprot);
          }
        }
      }
      if (struct.isSetClientErrorTypeName()) {
        oprot.writeString(struct.clientErrorTypeName);
      }
      if (struct.isSetLastPublishedAt()) {
        oprot.writeI64(struct.lastPublishedAt);
      }
      if (struct.isSetRemoteAgentReservationId()) {
        oprot.writeString(struct.remoteAgentReservationId);
      }
      if (struct.isSetAssignedForLiveQuerying()) {
        oprot.writeBool(struct.assignedForLiveQuerying);
      }
      if (struct.isSetExpectedRefreshDuration()) {
        oprot.writeI32(struct.expectedRefreshDuration);
      }
    }

    @Override
    public void read(org.apache.thrift.protocol.TProtocol prot, com.elverel.datasourcerefresh.DatasourceRefreshProperties struct) throws org.apache.thrift.TException {
      // Fails with ClassCastException unless the protocol is a TTupleProtocol, matching the cast
      // in the writer.
      org.apache.thrift.protocol.TTupleProtocol iprot = (org.apache.thrift.protocol.TTupleProtocol) prot;
      // Reads the same 31-bit width the writer uses. Each set bit means one value follows, in
      // field-id order.
      java.util.BitSet incoming = iprot.readBitSet(31);
      // Fields whose bit is clear are not touched, so values already in the target survive the
      // read, just as with the standard reader.
      if (incoming.get(0)) {
        struct.datasourceId = iprot.readI32();
        struct.setDatasourceIdIsSet(true);
      }
      if (incoming.get(1)) {
        struct.datasourceName = iprot.readString();
        struct.setDatasourceNameIsSet(true);
      }
      if (incoming.get(2)) {
        struct.datasourceUri = iprot.readString();
        struct.setDatasourceUriIsSet(true);
      }
      if (incoming.get(3)) {
        struct.firstPublishedAt = iprot.readI64();
        struct.setFirstPublishedAtIsSet(true);
      }
      if (incoming.get(4)) {
        struct.extractsRefreshedAt = iprot.readI64();
        struct.setExtractsRefreshedAtIsSet(true);
      }
      if (incoming.get(5)) {
        struct.extractsIncrementedAt = iprot.readI64();
        struct.setExtractsIncrementedAtIsSet(true);
      }
      if (incoming.get(6)) {
        struct.lastRefreshErrorAt = iprot.readI64();
        struct.setLastRefreshErrorAtIsSet(true);
      }
      if (incoming.get(7)) {
        // Maps the integer back to an enum constant through findByValue, the inverse of the
        // writer's getValue.
        struct.refreshMode = com.elverel.datasourcerefresh.DatasourceRefreshMode.findByValue(iprot.readI32());
        struct.setRefreshModeIsSet(true);
      }
      if (incoming.get(8)) {
        {
          // Passing STRUCT here supplies the element type the writer never recorded. The call
          // reads back the I32 count that the writer emitted.
          org.apache.thrift.protocol.TList _list46 = iprot.readListBegin(org.apache.thrift.protocol.TType.STRUCT);
          // Replaces any existing list rather than appending to it. The list is sized from the
          // count just read.
          struct.refreshSchedules = new java.util.ArrayList<com.elverel.datasourcerefresh.DatasourceRefreshSchedule>(_list46.size);
          @org.apache.thrift.annotation.Nullable com.elverel.datasourcerefresh.DatasourceRefreshSchedule _elem47;
          for (int _i48 = 0; _i48 < _list46.size; ++_i48)
          {
            _elem47 = new com.elverel.datasourcerefresh.DatasourceRefreshSchedule();
            _elem47.read(iprot);
            struct.refreshSchedules.add(_elem47);
          }
        }
        struct.setRefreshSchedulesIsSet(true);
      }
      if (incoming.get(9)) {
        struct.remoteAgentName = iprot.readString();
        struct.setRemoteAgentNameIsSet(true);
      }
      if (incoming.get(10)) {
        struct.remoteAgentTimeZoneId = iprot.readString();
        struct.setRemoteAgentTimeZoneIdIsSet(true);
      }
      if (incoming.get(11)) {
        struct.databaseClass = iprot.readString();
        struct.setDatabaseClassIsSet(true);
      }
      if (incoming.get(12)) {
        struct.databaseName = iprot.readString();
        struct.setDatabaseNameIsSet(true);
      }
      if (incoming.get(13)) {
        struct.databaseTableName = iprot.readString();
        struct.setDatabaseTableNameIsSet(true);
      }
      if (incoming.get(14)) {
        struct.databaseServerName = iprot.readString();
        struct.setDatabaseServerNameIsSet(true);
      }
      if (incoming.get(15)) {
        struct.databaseServerPort = iprot.readI32();
        struct.setDatabaseServerPortIsSet(true);
      }
      if (incoming.get(16)) {
        struct.databaseUserName = iprot.readString();
        struct.setDatabaseUserNameIsSet(true);
      }
      if (incoming.get(17)) {
        struct.inErrorState = iprot.readBool();
        struct.setInErrorStateIsSet(true);
      }
      if (incoming.get(18)) {
        struct.errorServerCode = iprot.readI32();
        struct.setErrorServerCodeIsSet(true);
      }
      if (incoming.get(19)) {
        struct.errorDetails = iprot.readString();
        struct.setErrorDetailsIsSet(true);
      }
      if (incoming.get(20)) {
        struct.errorAt = iprot.readI64();
        struct.setErrorAtIsSet(true);
      }
      if (incoming.get(21)) {
        struct.nextRefreshAt = iprot.readI64();
        struct.setNextRefreshAtIsSet(true);
      }
      if (incoming.get(22)) {
        struct.nextRefreshType = com.elverel.datasourcerefresh.ExtractRefreshType.findByValue(iprot.readI32());
        struct.setNextRefreshTypeIsSet(true);
      }
      if (incoming.get(23)) {
        struct.unifiedDatasourceId = iprot.readI32();
        struct.setUnifiedDatasourceIdIsSet(true);
      }
      if (incoming.get(24)) {
        struct.projectName = iprot.readString();
        struct.setProjectNameIsSet(true);
      }
      if (incoming.get(25)) {
        {
          // Reads the bare count for connections and fills a fresh list with elements that each
          // read their own tuple encoding.
          org.apache.thrift.protocol.TList _list49 = iprot.readListBegin(org.apache.thrift.protocol.TType.STRUCT);
          struct.connections = new java.util.ArrayList<com.elverel.datasourcerefresh.DatasourceRefreshPropertiesConnection>(_list49.size);
          @org.apache.thrift.annotation.Nullable com.elverel.datasourcerefresh.DatasourceRefreshPropertiesConnection _elem50;
          for (int _i51 = 0; _i51 < _list49.size; ++_i51)
          {
            _elem50 = new com.elverel.datasourcerefresh.DatasourceRefreshPropertiesConnection();
            _elem50.read(iprot);
            struct.connections.add(_elem50);
          }
        }
        struct.setConnectionsIsSet(true);
      }
      if (incoming.get(26)) {
        struct.clientErrorTypeName = iprot.readString();
        struct.setClientErrorTypeNameIsSet(true);
      }
      if (incoming.get(27)) {
        struct.lastPublishedAt = iprot.readI64();
        struct.setLastPublishedAtIsSet(true);
      }
      if (incoming.get(28)) {
        struct.remoteAgentReservationId = iprot.readString();
        struct.setRemoteAgentReservationIdIsSet(true);
      }
      if (incoming.get(29)) {
        struct.assignedForLiveQuerying = iprot.readBool();
        struct.setAssignedForLiveQueryingIsSet(true);
      }
      if (incoming.get(30)) {
        struct.expectedRefreshDuration = iprot.readI32();
        struct.setExpectedRefreshDurationIsSet(true);
      }
    }
  }

  // Chooses the encoding for each call from the protocol's scheme class: StandardScheme selects
  // the field-tagged scheme, and anything else selects the tuple scheme.
  private static <S extends org.apache.thrift.scheme.IScheme> S scheme(org.apache.thrift.protocol.TProtocol proto) {
    // Builds a new scheme from the chosen factory on every call, so no scheme state is shared
    // between reads and writes.
    return (org.apache.thrift.scheme.StandardScheme.class.equals(proto.getScheme()) ? STANDARD_SCHEME_FACTORY : TUPLE_SCHEME_FACTORY).getScheme();
  }
}
