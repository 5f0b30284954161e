/*
 * Holds the report of one extract refresh attempt as a Thrift struct with sixteen optional fields,
 * and converts it to and from Thrift protocols and Java serialization. Reference fields count as
 * set when non-null. The nine long fields keep their presence in one short bitfield, so equals,
 * hashCode, compareTo, toString and both wire schemes go through the isSet methods rather than the
 * raw values. Reading and writing pass through scheme(), which hands the struct to either a
 * field-tagged standard scheme or a positional tuple scheme, depending on the protocol. The
 * _Fields enum and metaDataMap let generic Thrift code address each field by id or by name.
 */
package com.elverel.remoteagents;

import com.elverel.services.remoteagents.thrift.ServiceRequestInfo;
import com.elverel.services.remoteagents.thrift.TableauServerAuth;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.BitSet;
import java.util.Collections;
import java.util.EnumMap;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;

import org.apache.thrift.EncodingUtils;
import org.apache.thrift.TBase;
import org.apache.thrift.TBaseHelper;
import org.apache.thrift.TException;
import org.apache.thrift.TFieldIdEnum;
import org.apache.thrift.annotation.Nullable;
import org.apache.thrift.meta_data.FieldMetaData;
import org.apache.thrift.meta_data.FieldValueMetaData;
import org.apache.thrift.meta_data.StructMetaData;
import org.apache.thrift.protocol.TCompactProtocol;
import org.apache.thrift.protocol.TField;
import org.apache.thrift.protocol.TProtocol;
import org.apache.thrift.protocol.TProtocolUtil;
import org.apache.thrift.protocol.TStruct;
import org.apache.thrift.protocol.TTupleProtocol;
import org.apache.thrift.scheme.IScheme;
import org.apache.thrift.scheme.SchemeFactory;
import org.apache.thrift.scheme.StandardScheme;
import org.apache.thrift.scheme.TupleScheme;
import org.apache.thrift.transport.TIOStreamTransport;

/**
 * Information on an attempted refresh of an extract
 */
@SuppressWarnings("serial")
public class ReportAgentRefreshRequest
    implements TBase<ReportAgentRefreshRequest, ReportAgentRefreshRequest._Fields>, Serializable,
               Cloneable, Comparable<ReportAgentRefreshRequest> {
  /**
   * Supplies the struct name passed to writeStructBegin in the standard scheme's write.
   */
  @SuppressWarnings({"FieldCanBeLocal", "unused"})
  private static final TStruct STRUCT_DESC = new TStruct("ReportAgentRefreshRequest");

  /**
   * Each descriptor pairs a wire name with a wire type and a Thrift id, and the standard scheme
   * writes it ahead of each value. The ids 1 to 16 must stay in step with _Fields, findByThriftId
   * and the case labels of the standard read, or a peer would file values under the wrong field.
   */
  private static final TField INFO_FIELD_DESC = new TField("info", org.apache.thrift.protocol.TType.STRUCT, (short)1);
  private static final TField AUTH_FIELD_DESC = new TField("auth", org.apache.thrift.protocol.TType.STRUCT, (short)2);
  private static final TField AGENT_NAME_FIELD_DESC = new TField("agentName", org.apache.thrift.protocol.TType.STRING, (short)3);
  private static final TField ERROR_FIELD_DESC = new TField("error", org.apache.thrift.protocol.TType.STRUCT, (short)4);
  /**
   * The timing, size and duration fields are I64 on the wire and Java long here, and each one has
   * its own presence bit in __isset_bitfield.
   */
  private static final TField START_TIME_FIELD_DESC = new TField("startTime", org.apache.thrift.protocol.TType.I64, (short)5);
  private static final TField END_TIME_FIELD_DESC = new TField("endTime", org.apache.thrift.protocol.TType.I64, (short)6);
  private static final TField EXTRACT_START_TIME_FIELD_DESC = new TField("extractStartTime", org.apache.thrift.protocol.TType.I64, (short)7);
  private static final TField EXTRACT_END_TIME_FIELD_DESC = new TField("extractEndTime", org.apache.thrift.protocol.TType.I64, (short)8);
  private static final TField UPLOAD_START_TIME_FIELD_DESC = new TField("uploadStartTime", org.apache.thrift.protocol.TType.I64, (short)9);
  private static final TField UPLOAD_END_TIME_FIELD_DESC = new TField("uploadEndTime", org.apache.thrift.protocol.TType.I64, (short)10);
  private static final TField SCHEDULED_START_TIME_FIELD_DESC = new TField("scheduledStartTime", org.apache.thrift.protocol.TType.I64, (short)11);
  /**
   * The three string fields and agentName travel as Thrift STRING, and a null value means the
   * field is absent.
   */
  private static final TField DATASOURCE_URI_FIELD_DESC = new TField("datasourceUri", org.apache.thrift.protocol.TType.STRING, (short)12);
  private static final TField CLIENT_EXECUTION_MODE_FIELD_DESC = new TField("clientExecutionMode", org.apache.thrift.protocol.TType.STRING, (short)13);
  private static final TField REFRESH_TYPE_FIELD_DESC = new TField("refreshType", org.apache.thrift.protocol.TType.STRING, (short)14);
  private static final TField EXTRACT_FILE_SIZE_FIELD_DESC = new TField("extractFileSize", org.apache.thrift.protocol.TType.I64, (short)15);
  private static final TField EXTRACT_UPLOAD_DURATION_MS_FIELD_DESC = new TField("extractUploadDurationMs", org.apache.thrift.protocol.TType.I64, (short)16);

  /**
   * Both factories are built once per class. scheme() picks one of them on every read or write,
   * and each getScheme call returns a new scheme object.
   */
  private static final SchemeFactory STANDARD_SCHEME_FACTORY = new ReportAgentRefreshRequestStandardSchemeFactory();
  private static final SchemeFactory TUPLE_SCHEME_FACTORY = new ReportAgentRefreshRequestTupleSchemeFactory();

  /**
   * Request specific information
   */
  public @Nullable ServiceRequestInfo info; // optional
  /**
   * Tableau Server credential for server communication
   */
  public @Nullable TableauServerAuth auth; // optional
  /**
   * unique agent name for identification
   */
  public @Nullable String agentName; // optional
  /**
   * Error state of the refresh
   */
  public @Nullable ReportAgentErrorRequest error; // optional
  /**
   * Start time of the refresh
   */
  public long startTime; // optional
  /**
   * End time of the refresh
   */
  public long endTime; // optional
  /**
   * Time the extract started
   */
  public long extractStartTime; // optional
  /**
   * Time the extract ended
   */
  public long extractEndTime; // optional
  /**
   * Time the upload started
   */
  public long uploadStartTime; // optional
  /**
   * Time the upload ended
   */
  public long uploadEndTime; // optional
  /**
   * Scheduled start time of the refresh
   */
  public long scheduledStartTime; // optional
  /**
   * URI of the datasource
   */
  public @Nullable String datasourceUri; // optional
  /**
   * mode of execution
   */
  public @Nullable String clientExecutionMode; // optional
  /**
   * reason for extract refresh
   */
  public @Nullable String refreshType; // optional
  /**
   * Extract file size in bytes (optional)
   */
  public long extractFileSize; // optional
  /**
   * Time to upload extract in ms
   */
  public long extractUploadDurationMs; // optional

  /** The set of fields this struct contains, along with convenience methods for finding and manipulating them. */
  @SuppressWarnings("PublicInnerClass")
  public enum _Fields implements TFieldIdEnum {
    /**
     * Request specific information
     */
    INFO((short)1, "info"),
    /**
     * Tableau Server credential for server communication
     */
    AUTH((short)2, "auth"),
    /**
     * unique agent name for identification
     */
    AGENT_NAME((short)3, "agentName"),
    /**
     * Error state of the refresh
     */
    ERROR((short)4, "error"),
    /**
     * Start time of the refresh
     */
    START_TIME((short)5, "startTime"),
    /**
     * End time of the refresh
     */
    END_TIME((short)6, "endTime"),
    /**
     * Time the extract started
     */
    EXTRACT_START_TIME((short)7, "extractStartTime"),
    /**
     * Time the extract ended
     */
    EXTRACT_END_TIME((short)8, "extractEndTime"),
    /**
     * Time the upload started
     */
    UPLOAD_START_TIME((short)9, "uploadStartTime"),
    /**
     * Time the upload ended
     */
    UPLOAD_END_TIME((short)10, "uploadEndTime"),
    /**
     * Scheduled start time of the refresh
     */
    SCHEDULED_START_TIME((short)11, "scheduledStartTime"),
    /**
     * URI of the datasource
     */
    DATASOURCE_URI((short)12, "datasourceUri"),
    /**
     * mode of execution
     */
    CLIENT_EXECUTION_MODE((short)13, "clientExecutionMode"),
    /**
     * reason for extract refresh
     */
    REFRESH_TYPE((short)14, "refreshType"),
    /**
     * Extract file size in bytes (optional)
     */
    EXTRACT_FILE_SIZE((short)15, "extractFileSize"),
    /**
     * Time to upload extract in ms
     */
    EXTRACT_UPLOAD_DURATION_MS((short)16, "extractUploadDurationMs");

    /**
     * Indexes the constants by wire name for findByName. The static block below fills it once, for
     * example "agentName" maps to AGENT_NAME.
     */
    private static final Map<String, _Fields> byName = new HashMap<String, _Fields>();

    static {
      // This block runs during enum class initialization, after every constant exists, so the map
      // is complete before findByName can be reached. All sixteen wire names differ, so no put
      // replaces an earlier entry.
      for (_Fields field : EnumSet.allOf(_Fields.class)) {
        byName.put(field.getFieldName(), field);
      }
    }

    /**
     * Find the _Fields constant that matches fieldId, or null if its not found.
     */
    @Nullable
    public static _Fields findByThriftId(int fieldId) {
      // Maps a wire id to its constant. Ids outside 1 to 16, such as 0 or 17, fall to default and
      // return null, which lets callers skip the field instead of failing.
      switch(fieldId) {
        case 1: // INFO
          return INFO;
        case 2: // AUTH
          return AUTH;
        case 3: // AGENT_NAME
          return AGENT_NAME;
        case 4: // ERROR
          return ERROR;
        case 5: // START_TIME
          return START_TIME;
        case 6: // END_TIME
          return END_TIME;
        case 7: // EXTRACT_START_TIME
          return EXTRACT_START_TIME;
        case 8: // EXTRACT_END_TIME
          return EXTRACT_END_TIME;
        case 9: // UPLOAD_START_TIME
          return UPLOAD_START_TIME;
        case 10: // UPLOAD_END_TIME
          return UPLOAD_END_TIME;
        case 11: // SCHEDULED_START_TIME
          return SCHEDULED_START_TIME;
        case 12: // DATASOURCE_URI
          return DATASOURCE_URI;
        case 13: // CLIENT_EXECUTION_MODE
          return CLIENT_EXECUTION_MODE;
        case 14: // REFRESH_TYPE
          return REFRESH_TYPE;
        case 15: // EXTRACT_FILE_SIZE
          return EXTRACT_FILE_SIZE;
        case 16: // EXTRACT_UPLOAD_DURATION_MS
          return EXTRACT_UPLOAD_DURATION_MS;
        default:
          return null;
      }
    }

    /**
     * Find the _Fields constant that matches fieldId, throwing an exception
     * if it is not found.
     */
    public static _Fields findByThriftIdOrThrow(int fieldId) {
      // Serves callers that treat an unknown id as an error. For example,
      // findByThriftIdOrThrow(17) throws IllegalArgumentException with "Field 17 doesn't exist!".
      _Fields fields = findByThriftId(fieldId);
      if (fields == null) throw new IllegalArgumentException("Field " + fieldId + " doesn't exist!");
      return fields;
    }

    /**
     * Find the _Fields constant that matches name, or null if its not found.
     */
    @Nullable
    public static _Fields findByName(String name) {
      // The HashMap lookup is exact and case-sensitive, so "agentname" or "AGENT_NAME" returns
      // null and only the camel-case wire names match.
      return byName.get(name);
    }

    /**
     * Each constant fixes these two values at construction, and getThriftFieldId and getFieldName
     * expose them to Thrift's generic code.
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
  private static final int __STARTTIME_ISSET_ID = 0;
  /**
   * These are bit positions inside __isset_bitfield for the nine long fields, while the reference
   * fields use null for absence and need no bit. Positions 0 to 8 fit in the 16-bit short, and
   * each must stay distinct or two fields would share one presence flag.
   */
  private static final int __ENDTIME_ISSET_ID = 1;
  private static final int __EXTRACTSTARTTIME_ISSET_ID = 2;
  private static final int __EXTRACTENDTIME_ISSET_ID = 3;
  private static final int __UPLOADSTARTTIME_ISSET_ID = 4;
  private static final int __UPLOADENDTIME_ISSET_ID = 5;
  private static final int __SCHEDULEDSTARTTIME_ISSET_ID = 6;
  private static final int __EXTRACTFILESIZE_ISSET_ID = 7;
  private static final int __EXTRACTUPLOADDURATIONMS_ISSET_ID = 8;
  /**
   * Starts at 0, so a new instance reports every long field unset even though each holds 0. The
   * copy constructor copies it whole, clear() lowers each bit, and readObject resets it to 0.
   */
  private short __isset_bitfield = 0;
  /**
   * Lists all sixteen fields in id order, matching the OPTIONAL requirement that metaDataMap
   * records for each of them.
   */
  private static final _Fields optionals[] = {_Fields.INFO, _Fields.AUTH, _Fields.AGENT_NAME, _Fields.ERROR, _Fields.START_TIME, _Fields.END_TIME, _Fields.EXTRACT_START_TIME, _Fields.EXTRACT_END_TIME, _Fields.UPLOAD_START_TIME, _Fields.UPLOAD_END_TIME, _Fields.SCHEDULED_START_TIME, _Fields.DATASOURCE_URI, _Fields.CLIENT_EXECUTION_MODE, _Fields.REFRESH_TYPE, _Fields.EXTRACT_FILE_SIZE, _Fields.EXTRACT_UPLOAD_DURATION_MS};
  public static final Map<_Fields, FieldMetaData> metaDataMap;

  static {
    // EnumMap keeps entries in _Fields declaration order, which is also id order. The map is
    // wrapped read-only before it is published.
    Map<_Fields, FieldMetaData> tmpMap = new EnumMap<_Fields, FieldMetaData>(_Fields.class);
    tmpMap.put(_Fields.INFO, new FieldMetaData("info", org.apache.thrift.TFieldRequirementType.OPTIONAL, 
        new StructMetaData(org.apache.thrift.protocol.TType.STRUCT, ServiceRequestInfo.class)));
    tmpMap.put(_Fields.AUTH, new FieldMetaData("auth", org.apache.thrift.TFieldRequirementType.OPTIONAL, 
        new StructMetaData(org.apache.thrift.protocol.TType.STRUCT, TableauServerAuth.class)));
    tmpMap.put(_Fields.AGENT_NAME, new FieldMetaData("agentName", org.apache.thrift.TFieldRequirementType.OPTIONAL, 
        new FieldValueMetaData(org.apache.thrift.protocol.TType.STRING)));
    // Unlike info and auth, the error entry names its struct type by a string rather than by
    // class.
    tmpMap.put(_Fields.ERROR, new FieldMetaData("error", org.apache.thrift.TFieldRequirementType.OPTIONAL, 
        new FieldValueMetaData(org.apache.thrift.protocol.TType.STRUCT, "ReportAgentErrorRequest")));
    tmpMap.put(_Fields.START_TIME, new FieldMetaData("startTime", org.apache.thrift.TFieldRequirementType.OPTIONAL, 
        new FieldValueMetaData(org.apache.thrift.protocol.TType.I64)));
    tmpMap.put(_Fields.END_TIME, new FieldMetaData("endTime", org.apache.thrift.TFieldRequirementType.OPTIONAL, 
        new FieldValueMetaData(org.apache.thrift.protocol.TType.I64)));
    tmpMap.put(_Fields.EXTRACT_START_TIME, new FieldMetaData("extractStartTime", org.apache.thrift.TFieldRequirementType.OPTIONAL, 
        new FieldValueMetaData(org.apache.thrift.protocol.TType.I64)));
    tmpMap.put(_Fields.EXTRACT_END_TIME, new FieldMetaData("extractEndTime", org.apache.thrift.TFieldRequirementType.OPTIONAL, 
        new FieldValueMetaData(org.apache.thrift.protocol.TType.I64)));
    tmpMap.put(_Fields.UPLOAD_START_TIME, new FieldMetaData("uploadStartTime", org.apache.thrift.TFieldRequirementType.OPTIONAL, 
        new FieldValueMetaData(org.apache.thrift.protocol.TType.I64)));
    tmpMap.put(_Fields.UPLOAD_END_TIME, new FieldMetaData("uploadEndTime", org.apache.thrift.TFieldRequirementType.OPTIONAL, 
        new FieldValueMetaData(org.apache.thrift.protocol.TType.I64)));
    tmpMap.put(_Fields.SCHEDULED_START_TIME, new FieldMetaData("scheduledStartTime", org.apache.thrift.TFieldRequirementType.OPTIONAL, 
        new FieldValueMetaData(org.apache.thrift.protocol.TType.I64)));
    tmpMap.put(_Fields.DATASOURCE_URI, new FieldMetaData("datasourceUri", org.apache.thrift.TFieldRequirementType.OPTIONAL, 
        new FieldValueMetaData(org.apache.thrift.protocol.TType.STRING)));
    tmpMap.put(_Fields.CLIENT_EXECUTION_MODE, new FieldMetaData("clientExecutionMode", org.apache.thrift.TFieldRequirementType.OPTIONAL, 
        new FieldValueMetaData(org.apache.thrift.protocol.TType.STRING)));
    tmpMap.put(_Fields.REFRESH_TYPE, new FieldMetaData("refreshType", org.apache.thrift.TFieldRequirementType.OPTIONAL, 
        new FieldValueMetaData(org.apache.thrift.protocol.TType.STRING)));
    tmpMap.put(_Fields.EXTRACT_FILE_SIZE, new FieldMetaData("extractFileSize", org.apache.thrift.TFieldRequirementType.OPTIONAL, 
        new FieldValueMetaData(org.apache.thrift.protocol.TType.I64)));
    tmpMap.put(_Fields.EXTRACT_UPLOAD_DURATION_MS, new FieldMetaData("extractUploadDurationMs", org.apache.thrift.TFieldRequirementType.OPTIONAL, 
        new FieldValueMetaData(org.apache.thrift.protocol.TType.I64)));
    // Callers receive an unmodifiable view, so a put on metaDataMap throws
    // UnsupportedOperationException instead of changing shared metadata.
    metaDataMap = Collections.unmodifiableMap(tmpMap);
    // Registers the map with FieldMetaData under this class, so generic code can look up the field
    // metadata from the struct class. This happens once, when the class is initialized.
    FieldMetaData.addStructMetaDataMap(ReportAgentRefreshRequest.class, metaDataMap);
  }

  /**
   * Leaves every reference null and the bitfield at 0, so all sixteen fields start unset.
   */
  public ReportAgentRefreshRequest() {
  }

  /**
   * Performs a deep copy on <i>other</i>.
   */
  public ReportAgentRefreshRequest(ReportAgentRefreshRequest other) {
    // Copying the whole bitfield first carries all nine long presence flags in one step. That is
    // why the long values below are copied without a presence test: an unset long keeps its bit
    // clear whatever value it holds.
    __isset_bitfield = other.__isset_bitfield;
    if (other.isSetInfo()) {
      // Each nested struct gets a new instance from its own copy constructor, so later edits to
      // this copy's info, auth or error objects do not reach the source. Strings are shared
      // because Java strings are immutable.
      this.info = new ServiceRequestInfo(other.info);
    }
    if (other.isSetAuth()) {
      this.auth = new TableauServerAuth(other.auth);
    }
    if (other.isSetAgentName()) {
      this.agentName = other.agentName;
    }
    if (other.isSetError()) {
      this.error = new ReportAgentErrorRequest(other.error);
    }
    this.startTime = other.startTime;
    this.endTime = other.endTime;
    this.extractStartTime = other.extractStartTime;
    this.extractEndTime = other.extractEndTime;
    this.uploadStartTime = other.uploadStartTime;
    this.uploadEndTime = other.uploadEndTime;
    this.scheduledStartTime = other.scheduledStartTime;
    if (other.isSetDatasourceUri()) {
      this.datasourceUri = other.datasourceUri;
    }
    if (other.isSetClientExecutionMode()) {
      this.clientExecutionMode = other.clientExecutionMode;
    }
    if (other.isSetRefreshType()) {
      this.refreshType = other.refreshType;
    }
    this.extractFileSize = other.extractFileSize;
    this.extractUploadDurationMs = other.extractUploadDurationMs;
  }

  @Override
  public ReportAgentRefreshRequest deepCopy() {
    // Returns the result of the copy constructor, which is how Thrift code holding only a TBase
    // obtains a copy.
    return new ReportAgentRefreshRequest(this);
  }

  @Override
  public void clear() {
    // Nulling a reference is enough to unset it. Each long needs both its bit cleared and its
    // value zeroed, because zeroing alone would leave the field reported as set with value 0.
    this.info = null;
    this.auth = null;
    this.agentName = null;
    this.error = null;
    setStartTimeIsSet(false);
    this.startTime = 0;
    setEndTimeIsSet(false);
    this.endTime = 0;
    setExtractStartTimeIsSet(false);
    this.extractStartTime = 0;
    setExtractEndTimeIsSet(false);
    this.extractEndTime = 0;
    setUploadStartTimeIsSet(false);
    this.uploadStartTime = 0;
    setUploadEndTimeIsSet(false);
    this.uploadEndTime = 0;
    setScheduledStartTimeIsSet(false);
    this.scheduledStartTime = 0;
    this.datasourceUri = null;
    this.clientExecutionMode = null;
    this.refreshType = null;
    setExtractFileSizeIsSet(false);
    this.extractFileSize = 0;
    setExtractUploadDurationMsIsSet(false);
    this.extractUploadDurationMs = 0;
  }

  /**
   * Request specific information
   */
  @Nullable
  public ServiceRequestInfo getInfo() {
    return this.info;
  }

  /**
   * Request specific information
   */
  public ReportAgentRefreshRequest setInfo(@Nullable ServiceRequestInfo info) {
    // Returns this so setters can be chained. Passing null has the same effect as unsetInfo,
    // because presence for info is just non-null.
    this.info = info;
    return this;
  }

  public void unsetInfo() {
    this.info = null;
  }

  /** Returns true if field info is set (has been assigned a value) and false otherwise */
  public boolean isSetInfo() {
    return this.info != null;
  }

  /**
   * Only false has an effect. True cannot mark a null reference as set, so presence always follows
   * the value.
   */
  public void setInfoIsSet(boolean value) {
    if (!value) {
      this.info = null;
    }
  }

  /**
   * Tableau Server credential for server communication
   */
  @Nullable
  public TableauServerAuth getAuth() {
    return this.auth;
  }

  /**
   * Tableau Server credential for server communication
   */
  public ReportAgentRefreshRequest setAuth(@Nullable TableauServerAuth auth) {
    // Passing null here unsets auth, because no separate flag backs the reference.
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

  /**
   * Ignores true, since a non-null auth is already set and a null one cannot become set without a
   * value.
   */
  public void setAuthIsSet(boolean value) {
    if (!value) {
      this.auth = null;
    }
  }

  /**
   * unique agent name for identification
   */
  @Nullable
  public String getAgentName() {
    return this.agentName;
  }

  /**
   * unique agent name for identification
   */
  public ReportAgentRefreshRequest setAgentName(@Nullable String agentName) {
    // Stores the reference as given, and an empty string still counts as set because only null
    // means absent.
    this.agentName = agentName;
    return this;
  }

  public void unsetAgentName() {
    this.agentName = null;
  }

  /** Returns true if field agentName is set (has been assigned a value) and false otherwise */
  public boolean isSetAgentName() {
    return this.agentName != null;
  }

  /**
   * False nulls agentName, and true leaves it as it is.
   */
  public void setAgentNameIsSet(boolean value) {
    if (!value) {
      this.agentName = null;
    }
  }

  /**
   * Error state of the refresh
   */
  @Nullable
  public ReportAgentErrorRequest getError() {
    return this.error;
  }

  /**
   * Error state of the refresh
   */
  public ReportAgentRefreshRequest setError(@Nullable ReportAgentErrorRequest error) {
    // Returns this for chaining, and a null argument unsets error.
    this.error = error;
    return this;
  }

  public void unsetError() {
    this.error = null;
  }

  /** Returns true if field error is set (has been assigned a value) and false otherwise */
  public boolean isSetError() {
    return this.error != null;
  }

  /**
   * Works like the other reference setIsSet methods: false clears error and true changes nothing.
   */
  public void setErrorIsSet(boolean value) {
    if (!value) {
      this.error = null;
    }
  }

  /**
   * Start time of the refresh
   */
  public long getStartTime() {
    // Returns the stored long whether or not it is set. An unset startTime reads as 0 or as
    // whatever was last stored, so callers should check isSetStartTime first.
    return this.startTime;
  }

  /**
   * Start time of the refresh
   */
  public ReportAgentRefreshRequest setStartTime(long startTime) {
    // Stores the value and then raises bit 0, so even setStartTime(0) counts as set and is
    // written, compared and hashed.
    this.startTime = startTime;
    setStartTimeIsSet(true);
    return this;
  }

  public void unsetStartTime() {
    // Clears only the presence bit. The old value stays in startTime but is no longer written,
    // compared, hashed or printed.
    __isset_bitfield = EncodingUtils.clearBit(__isset_bitfield, __STARTTIME_ISSET_ID);
  }

  /** Returns true if field startTime is set (has been assigned a value) and false otherwise */
  public boolean isSetStartTime() {
    // Tests bit 0 of the bitfield. For example, a bitfield of 3 (binary 11) means startTime and
    // endTime are both set.
    return EncodingUtils.testBit(__isset_bitfield, __STARTTIME_ISSET_ID);
  }

  public void setStartTimeIsSet(boolean value) {
    // Unlike the reference-field versions, true here does mark the field set, and it keeps
    // whatever value startTime already holds.
    __isset_bitfield = EncodingUtils.setBit(__isset_bitfield, __STARTTIME_ISSET_ID, value);
  }

  /**
   * End time of the refresh
   */
  public long getEndTime() {
    return this.endTime;
  }

  /**
   * End time of the refresh
   */
  public ReportAgentRefreshRequest setEndTime(long endTime) {
    // Raises bit 1 (mask 2) after storing, so setEndTime(0) still reports the field as set.
    this.endTime = endTime;
    setEndTimeIsSet(true);
    return this;
  }

  public void unsetEndTime() {
    // Clears bit 1 only, so endTime keeps its old value but drops out of write, equals, hashCode,
    // compareTo and toString.
    __isset_bitfield = EncodingUtils.clearBit(__isset_bitfield, __ENDTIME_ISSET_ID);
  }

  /** Returns true if field endTime is set (has been assigned a value) and false otherwise */
  public boolean isSetEndTime() {
    return EncodingUtils.testBit(__isset_bitfield, __ENDTIME_ISSET_ID);
  }

  public void setEndTimeIsSet(boolean value) {
    __isset_bitfield = EncodingUtils.setBit(__isset_bitfield, __ENDTIME_ISSET_ID, value);
  }

  /**
   * Time the extract started
   */
  public long getExtractStartTime() {
    return this.extractStartTime;
  }

  /**
   * Time the extract started
   */
  public ReportAgentRefreshRequest setExtractStartTime(long extractStartTime) {
    // Stores the value and then raises bit 2 (mask 4). On a new instance this leaves the bitfield
    // at 4.
    this.extractStartTime = extractStartTime;
    setExtractStartTimeIsSet(true);
    return this;
  }

  public void unsetExtractStartTime() {
    // Clearing bit 2 subtracts 4 from the bitfield if it was set and leaves the other flags alone.
    __isset_bitfield = EncodingUtils.clearBit(__isset_bitfield, __EXTRACTSTARTTIME_ISSET_ID);
  }

  /** Returns true if field extractStartTime is set (has been assigned a value) and false otherwise */
  public boolean isSetExtractStartTime() {
    return EncodingUtils.testBit(__isset_bitfield, __EXTRACTSTARTTIME_ISSET_ID);
  }

  public void setExtractStartTimeIsSet(boolean value) {
    __isset_bitfield = EncodingUtils.setBit(__isset_bitfield, __EXTRACTSTARTTIME_ISSET_ID, value);
  }

  /**
   * Time the extract ended
   */
  public long getExtractEndTime() {
    return this.extractEndTime;
  }

  /**
   * Time the extract ended
   */
  public ReportAgentRefreshRequest setExtractEndTime(long extractEndTime) {
    // Uses bit 3 (mask 8). After setEndTime and setExtractEndTime on a new instance, the bitfield
    // is 2 + 8 = 10.
    this.extractEndTime = extractEndTime;
    setExtractEndTimeIsSet(true);
    return this;
  }

  public void unsetExtractEndTime() {
    __isset_bitfield = EncodingUtils.clearBit(__isset_bitfield, __EXTRACTENDTIME_ISSET_ID);
  }

  /** Returns true if field extractEndTime is set (has been assigned a value) and false otherwise */
  public boolean isSetExtractEndTime() {
    return EncodingUtils.testBit(__isset_bitfield, __EXTRACTENDTIME_ISSET_ID);
  }

  public void setExtractEndTimeIsSet(boolean value) {
    __isset_bitfield = EncodingUtils.setBit(__isset_bitfield, __EXTRACTENDTIME_ISSET_ID, value);
  }

  /**
   * Time the upload started
   */
  public long getUploadStartTime() {
    return this.uploadStartTime;
  }

  /**
   * Time the upload started
   */
  public ReportAgentRefreshRequest setUploadStartTime(long uploadStartTime) {
    // Uses bit 4 (mask 16), and the value is recorded before the flag is raised.
    this.uploadStartTime = uploadStartTime;
    setUploadStartTimeIsSet(true);
    return this;
  }

  public void unsetUploadStartTime() {
    __isset_bitfield = EncodingUtils.clearBit(__isset_bitfield, __UPLOADSTARTTIME_ISSET_ID);
  }

  /** Returns true if field uploadStartTime is set (has been assigned a value) and false otherwise */
  public boolean isSetUploadStartTime() {
    return EncodingUtils.testBit(__isset_bitfield, __UPLOADSTARTTIME_ISSET_ID);
  }

  public void setUploadStartTimeIsSet(boolean value) {
    __isset_bitfield = EncodingUtils.setBit(__isset_bitfield, __UPLOADSTARTTIME_ISSET_ID, value);
  }

  /**
   * Time the upload ended
   */
  public long getUploadEndTime() {
    return this.uploadEndTime;
  }

  /**
   * Time the upload ended
   */
  public ReportAgentRefreshRequest setUploadEndTime(long uploadEndTime) {
    // Uses bit 5 (mask 32), so setting only this field gives a bitfield of 32.
    this.uploadEndTime = uploadEndTime;
    setUploadEndTimeIsSet(true);
    return this;
  }

  public void unsetUploadEndTime() {
    __isset_bitfield = EncodingUtils.clearBit(__isset_bitfield, __UPLOADENDTIME_ISSET_ID);
  }

  /** Returns true if field uploadEndTime is set (has been assigned a value) and false otherwise */
  public boolean isSetUploadEndTime() {
    return EncodingUtils.testBit(__isset_bitfield, __UPLOADENDTIME_ISSET_ID);
  }

  public void setUploadEndTimeIsSet(boolean value) {
    __isset_bitfield = EncodingUtils.setBit(__isset_bitfield, __UPLOADENDTIME_ISSET_ID, value);
  }

  /**
   * Scheduled start time of the refresh
   */
  public long getScheduledStartTime() {
    return this.scheduledStartTime;
  }

  /**
   * Scheduled start time of the refresh
   */
  public ReportAgentRefreshRequest setScheduledStartTime(long scheduledStartTime) {
    // Uses bit 6 (mask 64) and, like the other long setters, marks the field set even for a 0
    // argument.
    this.scheduledStartTime = scheduledStartTime;
    setScheduledStartTimeIsSet(true);
    return this;
  }

  public void unsetScheduledStartTime() {
    __isset_bitfield = EncodingUtils.clearBit(__isset_bitfield, __SCHEDULEDSTARTTIME_ISSET_ID);
  }

  /** Returns true if field scheduledStartTime is set (has been assigned a value) and false otherwise */
  public boolean isSetScheduledStartTime() {
    return EncodingUtils.testBit(__isset_bitfield, __SCHEDULEDSTARTTIME_ISSET_ID);
  }

  public void setScheduledStartTimeIsSet(boolean value) {
    __isset_bitfield = EncodingUtils.setBit(__isset_bitfield, __SCHEDULEDSTARTTIME_ISSET_ID, value);
  }

  /**
   * URI of the datasource
   */
  @Nullable
  public String getDatasourceUri() {
    return this.datasourceUri;
  }

  /**
   * URI of the datasource
   */
  public ReportAgentRefreshRequest setDatasourceUri(@Nullable String datasourceUri) {
    // Passing null unsets datasourceUri, and any non-null string, including an empty one, sets it.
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

  /**
   * Only false acts here, by nulling datasourceUri.
   */
  public void setDatasourceUriIsSet(boolean value) {
    if (!value) {
      this.datasourceUri = null;
    }
  }

  /**
   * mode of execution
   */
  @Nullable
  public String getClientExecutionMode() {
    return this.clientExecutionMode;
  }

  /**
   * mode of execution
   */
  public ReportAgentRefreshRequest setClientExecutionMode(@Nullable String clientExecutionMode) {
    // Presence of clientExecutionMode is just non-null, so this setter is the only thing that
    // decides it.
    this.clientExecutionMode = clientExecutionMode;
    return this;
  }

  public void unsetClientExecutionMode() {
    this.clientExecutionMode = null;
  }

  /** Returns true if field clientExecutionMode is set (has been assigned a value) and false otherwise */
  public boolean isSetClientExecutionMode() {
    return this.clientExecutionMode != null;
  }

  public void setClientExecutionModeIsSet(boolean value) {
    if (!value) {
      this.clientExecutionMode = null;
    }
  }

  /**
   * reason for extract refresh
   */
  @Nullable
  public String getRefreshType() {
    return this.refreshType;
  }

  /**
   * reason for extract refresh
   */
  public ReportAgentRefreshRequest setRefreshType(@Nullable String refreshType) {
    // Setting null here matches unsetRefreshType.
    this.refreshType = refreshType;
    return this;
  }

  public void unsetRefreshType() {
    this.refreshType = null;
  }

  /** Returns true if field refreshType is set (has been assigned a value) and false otherwise */
  public boolean isSetRefreshType() {
    return this.refreshType != null;
  }

  /**
   * Like the other reference setIsSet methods, true leaves refreshType unchanged.
   */
  public void setRefreshTypeIsSet(boolean value) {
    if (!value) {
      this.refreshType = null;
    }
  }

  /**
   * Extract file size in bytes (optional)
   */
  public long getExtractFileSize() {
    return this.extractFileSize;
  }

  /**
   * Extract file size in bytes (optional)
   */
  public ReportAgentRefreshRequest setExtractFileSize(long extractFileSize) {
    // Uses bit 7 (mask 128). For example, setEndTime(5) and setExtractFileSize(10) on a new
    // instance leave the bitfield at 2 + 128 = 130.
    this.extractFileSize = extractFileSize;
    setExtractFileSizeIsSet(true);
    return this;
  }

  public void unsetExtractFileSize() {
    __isset_bitfield = EncodingUtils.clearBit(__isset_bitfield, __EXTRACTFILESIZE_ISSET_ID);
  }

  /** Returns true if field extractFileSize is set (has been assigned a value) and false otherwise */
  public boolean isSetExtractFileSize() {
    return EncodingUtils.testBit(__isset_bitfield, __EXTRACTFILESIZE_ISSET_ID);
  }

  public void setExtractFileSizeIsSet(boolean value) {
    __isset_bitfield = EncodingUtils.setBit(__isset_bitfield, __EXTRACTFILESIZE_ISSET_ID, value);
  }

  /**
   * Time to upload extract in ms
   */
  public long getExtractUploadDurationMs() {
    return this.extractUploadDurationMs;
  }

  /**
   * Time to upload extract in ms
   */
  public ReportAgentRefreshRequest setExtractUploadDurationMs(long extractUploadDurationMs) {
    // Uses bit 8 (mask 256), the highest bit in use. With all nine long fields set, the bitfield
    // is 511.
    this.extractUploadDurationMs = extractUploadDurationMs;
    setExtractUploadDurationMsIsSet(true);
    return this;
  }

  public void unsetExtractUploadDurationMs() {
    __isset_bitfield = EncodingUtils.clearBit(__isset_bitfield, __EXTRACTUPLOADDURATIONMS_ISSET_ID);
  }

  /** Returns true if field extractUploadDurationMs is set (has been assigned a value) and false otherwise */
  public boolean isSetExtractUploadDurationMs() {
    return EncodingUtils.testBit(__isset_bitfield, __EXTRACTUPLOADDURATIONMS_ISSET_ID);
  }

  public void setExtractUploadDurationMsIsSet(boolean value) {
    __isset_bitfield = EncodingUtils.setBit(__isset_bitfield, __EXTRACTUPLOADDURATIONMS_ISSET_ID, value);
  }

  /**
   * Generic setter reached through TBase. A null value unsets the field, and any other value is
   * cast to the field's Java type, so a wrong type fails with ClassCastException before any state
   * changes.
   */
  public void setFieldValue(_Fields field, @Nullable Object value) {
    switch (field) {
    case INFO:
      if (value == null) {
        unsetInfo();
      } else {
        // The cast must name the exact nested struct type; passing an object of any other type
        // throws ClassCastException.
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

    case AGENT_NAME:
      if (value == null) {
        unsetAgentName();
      } else {
        setAgentName((String)value);
      }
      break;

    case ERROR:
      if (value == null) {
        unsetError();
      } else {
        setError((ReportAgentErrorRequest)value);
      }
      break;

    case START_TIME:
      if (value == null) {
        unsetStartTime();
      } else {
        // The value is cast to Long and then unboxed into setStartTime, so an Integer such as 5
        // fails the cast even though the number would fit.
        setStartTime((Long)value);
      }
      break;

    case END_TIME:
      if (value == null) {
        unsetEndTime();
      } else {
        setEndTime((Long)value);
      }
      break;

    case EXTRACT_START_TIME:
      if (value == null) {
        unsetExtractStartTime();
      } else {
        setExtractStartTime((Long)value);
      }
      break;

    case EXTRACT_END_TIME:
      if (value == null) {
        unsetExtractEndTime();
      } else {
        setExtractEndTime((Long)value);
      }
      break;

    case UPLOAD_START_TIME:
      if (value == null) {
        unsetUploadStartTime();
      } else {
        setUploadStartTime((Long)value);
      }
      break;

    case UPLOAD_END_TIME:
      if (value == null) {
        unsetUploadEndTime();
      } else {
        setUploadEndTime((Long)value);
      }
      break;

    case SCHEDULED_START_TIME:
      if (value == null) {
        unsetScheduledStartTime();
      } else {
        setScheduledStartTime((Long)value);
      }
      break;

    case DATASOURCE_URI:
      if (value == null) {
        unsetDatasourceUri();
      } else {
        setDatasourceUri((String)value);
      }
      break;

    case CLIENT_EXECUTION_MODE:
      if (value == null) {
        unsetClientExecutionMode();
      } else {
        setClientExecutionMode((String)value);
      }
      break;

    case REFRESH_TYPE:
      if (value == null) {
        unsetRefreshType();
      } else {
        setRefreshType((String)value);
      }
      break;

    case EXTRACT_FILE_SIZE:
      if (value == null) {
        unsetExtractFileSize();
      } else {
        setExtractFileSize((Long)value);
      }
      break;

    case EXTRACT_UPLOAD_DURATION_MS:
      if (value == null) {
        unsetExtractUploadDurationMs();
      } else {
        setExtractUploadDurationMs((Long)value);
      }
      break;

    }
  }

  /**
   * Returns the raw value, boxed where needed. For a long field this is a Long even when the field
   * is unset, so a new instance yields 0L for START_TIME and callers should pair this with isSet.
   */
  @Nullable
  public Object getFieldValue(_Fields field) {
    // A null field makes the enum switch throw NullPointerException. Every non-null constant
    // returns from its case, so the trailing throw is reached only by a constant that has no case
    // here.
    switch (field) {
    case INFO:
      return getInfo();

    case AUTH:
      return getAuth();

    case AGENT_NAME:
      return getAgentName();

    case ERROR:
      return getError();

    case START_TIME:
      return getStartTime();

    case END_TIME:
      return getEndTime();

    case EXTRACT_START_TIME:
      return getExtractStartTime();

    case EXTRACT_END_TIME:
      return getExtractEndTime();

    case UPLOAD_START_TIME:
      return getUploadStartTime();

    case UPLOAD_END_TIME:
      return getUploadEndTime();

    case SCHEDULED_START_TIME:
      return getScheduledStartTime();

    case DATASOURCE_URI:
      return getDatasourceUri();

    case CLIENT_EXECUTION_MODE:
      return getClientExecutionMode();

    case REFRESH_TYPE:
      return getRefreshType();

    case EXTRACT_FILE_SIZE:
      return getExtractFileSize();

    case EXTRACT_UPLOAD_DURATION_MS:
      return getExtractUploadDurationMs();

    }
    throw new IllegalStateException();
  }

  /** Returns true if field corresponding to fieldID is set (has been assigned a value) and false otherwise */
  public boolean isSet(_Fields field) {
    // Rejects null with IllegalArgumentException. getFieldValue and setFieldValue would instead
    // fail inside their switch with NullPointerException.
    if (field == null) {
      throw new IllegalArgumentException();
    }

    switch (field) {
    case INFO:
      return isSetInfo();
    case AUTH:
      return isSetAuth();
    case AGENT_NAME:
      return isSetAgentName();
    case ERROR:
      return isSetError();
    case START_TIME:
      return isSetStartTime();
    case END_TIME:
      return isSetEndTime();
    case EXTRACT_START_TIME:
      return isSetExtractStartTime();
    case EXTRACT_END_TIME:
      return isSetExtractEndTime();
    case UPLOAD_START_TIME:
      return isSetUploadStartTime();
    case UPLOAD_END_TIME:
      return isSetUploadEndTime();
    case SCHEDULED_START_TIME:
      return isSetScheduledStartTime();
    case DATASOURCE_URI:
      return isSetDatasourceUri();
    case CLIENT_EXECUTION_MODE:
      return isSetClientExecutionMode();
    case REFRESH_TYPE:
      return isSetRefreshType();
    case EXTRACT_FILE_SIZE:
      return isSetExtractFileSize();
    case EXTRACT_UPLOAD_DURATION_MS:
      return isSetExtractUploadDurationMs();
    }
    throw new IllegalStateException();
  }

  @Override
  public boolean equals(Object that) {
    // Accepts any instance of this class or a subclass and rejects everything else, including
    // null, since instanceof is false for null.
    if (that instanceof ReportAgentRefreshRequest)
      return this.equals((ReportAgentRefreshRequest)that);
    return false;
  }

  /**
   * Compares field by field in id order and stops at the first difference. A field must be set on
   * both sides or on neither, and values are compared only when both are set. Two instances whose
   * startTime bits are clear are therefore equal even if one holds 5 and the other 0.
   */
  public boolean equals(ReportAgentRefreshRequest that) {
    if (that == null)
      return false;
    if (this == that)
      return true;

    boolean this_present_info = true && this.isSetInfo();
    boolean that_present_info = true && that.isSetInfo();
    if (this_present_info || that_present_info) {
      if (!(this_present_info && that_present_info))
        return false;
      // Uses the nested struct's equals, and the presence checks above ensure info is non-null on
      // both sides at this point.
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

    boolean this_present_agentName = true && this.isSetAgentName();
    boolean that_present_agentName = true && that.isSetAgentName();
    if (this_present_agentName || that_present_agentName) {
      if (!(this_present_agentName && that_present_agentName))
        return false;
      // String equality is by content, so two separately built names with the same characters
      // match.
      if (!this.agentName.equals(that.agentName))
        return false;
    }

    boolean this_present_error = true && this.isSetError();
    boolean that_present_error = true && that.isSetError();
    if (this_present_error || that_present_error) {
      if (!(this_present_error && that_present_error))
        return false;
      if (!this.error.equals(that.error))
        return false;
    }

    boolean this_present_startTime = true && this.isSetStartTime();
    boolean that_present_startTime = true && that.isSetStartTime();
    if (this_present_startTime || that_present_startTime) {
      if (!(this_present_startTime && that_present_startTime))
        return false;
      // Longs are compared by value with !=, and an unset field never reaches this test because
      // presence was checked first.
      if (this.startTime != that.startTime)
        return false;
    }

    boolean this_present_endTime = true && this.isSetEndTime();
    boolean that_present_endTime = true && that.isSetEndTime();
    if (this_present_endTime || that_present_endTime) {
      if (!(this_present_endTime && that_present_endTime))
        return false;
      if (this.endTime != that.endTime)
        return false;
    }

    boolean this_present_extractStartTime = true && this.isSetExtractStartTime();
    boolean that_present_extractStartTime = true && that.isSetExtractStartTime();
    if (this_present_extractStartTime || that_present_extractStartTime) {
      if (!(this_present_extractStartTime && that_present_extractStartTime))
        return false;
      if (this.extractStartTime != that.extractStartTime)
        return false;
    }

    boolean this_present_extractEndTime = true && this.isSetExtractEndTime();
    boolean that_present_extractEndTime = true && that.isSetExtractEndTime();
    if (this_present_extractEndTime || that_present_extractEndTime) {
      if (!(this_present_extractEndTime && that_present_extractEndTime))
        return false;
      if (this.extractEndTime != that.extractEndTime)
        return false;
    }

    boolean this_present_uploadStartTime = true && this.isSetUploadStartTime();
    boolean that_present_uploadStartTime = true && that.isSetUploadStartTime();
    if (this_present_uploadStartTime || that_present_uploadStartTime) {
      if (!(this_present_uploadStartTime && that_present_uploadStartTime))
        return false;
      if (this.uploadStartTime != that.uploadStartTime)
        return false;
    }

    boolean this_present_uploadEndTime = true && this.isSetUploadEndTime();
    boolean that_present_uploadEndTime = true && that.isSetUploadEndTime();
    if (this_present_uploadEndTime || that_present_uploadEndTime) {
      if (!(this_present_uploadEndTime && that_present_uploadEndTime))
        return false;
      if (this.uploadEndTime != that.uploadEndTime)
        return false;
    }

    boolean this_present_scheduledStartTime = true && this.isSetScheduledStartTime();
    boolean that_present_scheduledStartTime = true && that.isSetScheduledStartTime();
    if (this_present_scheduledStartTime || that_present_scheduledStartTime) {
      if (!(this_present_scheduledStartTime && that_present_scheduledStartTime))
        return false;
      if (this.scheduledStartTime != that.scheduledStartTime)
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

    boolean this_present_clientExecutionMode = true && this.isSetClientExecutionMode();
    boolean that_present_clientExecutionMode = true && that.isSetClientExecutionMode();
    if (this_present_clientExecutionMode || that_present_clientExecutionMode) {
      if (!(this_present_clientExecutionMode && that_present_clientExecutionMode))
        return false;
      if (!this.clientExecutionMode.equals(that.clientExecutionMode))
        return false;
    }

    boolean this_present_refreshType = true && this.isSetRefreshType();
    boolean that_present_refreshType = true && that.isSetRefreshType();
    if (this_present_refreshType || that_present_refreshType) {
      if (!(this_present_refreshType && that_present_refreshType))
        return false;
      if (!this.refreshType.equals(that.refreshType))
        return false;
    }

    boolean this_present_extractFileSize = true && this.isSetExtractFileSize();
    boolean that_present_extractFileSize = true && that.isSetExtractFileSize();
    if (this_present_extractFileSize || that_present_extractFileSize) {
      if (!(this_present_extractFileSize && that_present_extractFileSize))
        return false;
      if (this.extractFileSize != that.extractFileSize)
        return false;
    }

    boolean this_present_extractUploadDurationMs = true && this.isSetExtractUploadDurationMs();
    boolean that_present_extractUploadDurationMs = true && that.isSetExtractUploadDurationMs();
    if (this_present_extractUploadDurationMs || that_present_extractUploadDurationMs) {
      if (!(this_present_extractUploadDurationMs && that_present_extractUploadDurationMs))
        return false;
      if (this.extractUploadDurationMs != that.extractUploadDurationMs)
        return false;
    }

    return true;
  }

  /**
   * Folds each field into a running int with multiplier 8191. A set field adds 131071 and an unset
   * one adds 524287, and only a set field then mixes in its value. Int overflow wraps silently.
   * For example, the first step for an instance without info gives 1 * 8191 + 524287 = 532478.
   * Skipping unset values keeps the hash consistent with equals.
   */
  @Override
  public int hashCode() {
    int hashCode = 1;

    // Every field contributes its presence marker even when unset, so instances that differ only
    // in which fields are present usually hash differently.
    hashCode = hashCode * 8191 + ((isSetInfo()) ? 131071 : 524287);
    if (isSetInfo())
      hashCode = hashCode * 8191 + info.hashCode();

    hashCode = hashCode * 8191 + ((isSetAuth()) ? 131071 : 524287);
    if (isSetAuth())
      hashCode = hashCode * 8191 + auth.hashCode();

    hashCode = hashCode * 8191 + ((isSetAgentName()) ? 131071 : 524287);
    if (isSetAgentName())
      hashCode = hashCode * 8191 + agentName.hashCode();

    hashCode = hashCode * 8191 + ((isSetError()) ? 131071 : 524287);
    if (isSetError())
      hashCode = hashCode * 8191 + error.hashCode();

    hashCode = hashCode * 8191 + ((isSetStartTime()) ? 131071 : 524287);
    // TBaseHelper reduces each 64-bit long to an int before it is mixed into the running hash.
    if (isSetStartTime())
      hashCode = hashCode * 8191 + TBaseHelper.hashCode(startTime);

    hashCode = hashCode * 8191 + ((isSetEndTime()) ? 131071 : 524287);
    if (isSetEndTime())
      hashCode = hashCode * 8191 + TBaseHelper.hashCode(endTime);

    hashCode = hashCode * 8191 + ((isSetExtractStartTime()) ? 131071 : 524287);
    if (isSetExtractStartTime())
      hashCode = hashCode * 8191 + TBaseHelper.hashCode(extractStartTime);

    hashCode = hashCode * 8191 + ((isSetExtractEndTime()) ? 131071 : 524287);
    if (isSetExtractEndTime())
      hashCode = hashCode * 8191 + TBaseHelper.hashCode(extractEndTime);

    hashCode = hashCode * 8191 + ((isSetUploadStartTime()) ? 131071 : 524287);
    if (isSetUploadStartTime())
      hashCode = hashCode * 8191 + TBaseHelper.hashCode(uploadStartTime);

    hashCode = hashCode * 8191 + ((isSetUploadEndTime()) ? 131071 : 524287);
    if (isSetUploadEndTime())
      hashCode = hashCode * 8191 + TBaseHelper.hashCode(uploadEndTime);

    hashCode = hashCode * 8191 + ((isSetScheduledStartTime()) ? 131071 : 524287);
    if (isSetScheduledStartTime())
      hashCode = hashCode * 8191 + TBaseHelper.hashCode(scheduledStartTime);

    hashCode = hashCode * 8191 + ((isSetDatasourceUri()) ? 131071 : 524287);
    if (isSetDatasourceUri())
      hashCode = hashCode * 8191 + datasourceUri.hashCode();

    hashCode = hashCode * 8191 + ((isSetClientExecutionMode()) ? 131071 : 524287);
    if (isSetClientExecutionMode())
      hashCode = hashCode * 8191 + clientExecutionMode.hashCode();

    hashCode = hashCode * 8191 + ((isSetRefreshType()) ? 131071 : 524287);
    if (isSetRefreshType())
      hashCode = hashCode * 8191 + refreshType.hashCode();

    hashCode = hashCode * 8191 + ((isSetExtractFileSize()) ? 131071 : 524287);
    if (isSetExtractFileSize())
      hashCode = hashCode * 8191 + TBaseHelper.hashCode(extractFileSize);

    hashCode = hashCode * 8191 + ((isSetExtractUploadDurationMs()) ? 131071 : 524287);
    if (isSetExtractUploadDurationMs())
      hashCode = hashCode * 8191 + TBaseHelper.hashCode(extractUploadDurationMs);

    return hashCode;
  }

  /**
   * Orders by class name when the classes differ, and otherwise field by field in id order. For
   * each field, presence is compared first and then, when both sides have it, the values; the
   * first nonzero result decides. A null argument throws NullPointerException at other.getClass().
   */
  @Override
  public int compareTo(ReportAgentRefreshRequest other) {
    if (!getClass().equals(other.getClass())) {
      return getClass().getName().compareTo(other.getClass().getName());
    }

    int lastComparison = 0;

    // Boolean ordering puts false before true. The result is -1 when only other has info, 1 when
    // only this does, and 0 when both or neither do.
    lastComparison = Boolean.valueOf(isSetInfo()).compareTo(other.isSetInfo());
    if (lastComparison != 0) {
      return lastComparison;
    }
    if (isSetInfo()) {
      // Runs only when both sides have info, since unequal presence already returned above.
      // TBaseHelper orders the two nested values.
      lastComparison = TBaseHelper.compareTo(this.info, other.info);
      if (lastComparison != 0) {
        return lastComparison;
      }
    }
    lastComparison = Boolean.valueOf(isSetAuth()).compareTo(other.isSetAuth());
    if (lastComparison != 0) {
      return lastComparison;
    }
    if (isSetAuth()) {
      lastComparison = TBaseHelper.compareTo(this.auth, other.auth);
      if (lastComparison != 0) {
        return lastComparison;
      }
    }
    lastComparison = Boolean.valueOf(isSetAgentName()).compareTo(other.isSetAgentName());
    if (lastComparison != 0) {
      return lastComparison;
    }
    if (isSetAgentName()) {
      // Strings are ordered lexicographically, so an agentName of "a" sorts before "b".
      lastComparison = TBaseHelper.compareTo(this.agentName, other.agentName);
      if (lastComparison != 0) {
        return lastComparison;
      }
    }
    lastComparison = Boolean.valueOf(isSetError()).compareTo(other.isSetError());
    if (lastComparison != 0) {
      return lastComparison;
    }
    if (isSetError()) {
      lastComparison = TBaseHelper.compareTo(this.error, other.error);
      if (lastComparison != 0) {
        return lastComparison;
      }
    }
    lastComparison = Boolean.valueOf(isSetStartTime()).compareTo(other.isSetStartTime());
    if (lastComparison != 0) {
      return lastComparison;
    }
    if (isSetStartTime()) {
      // Longs are ordered numerically, so a startTime of 100 sorts before 200.
      lastComparison = TBaseHelper.compareTo(this.startTime, other.startTime);
      if (lastComparison != 0) {
        return lastComparison;
      }
    }
    lastComparison = Boolean.valueOf(isSetEndTime()).compareTo(other.isSetEndTime());
    if (lastComparison != 0) {
      return lastComparison;
    }
    if (isSetEndTime()) {
      lastComparison = TBaseHelper.compareTo(this.endTime, other.endTime);
      if (lastComparison != 0) {
        return lastComparison;
      }
    }
    lastComparison = Boolean.valueOf(isSetExtractStartTime()).compareTo(other.isSetExtractStartTime());
    if (lastComparison != 0) {
      return lastComparison;
    }
    if (isSetExtractStartTime()) {
      lastComparison = TBaseHelper.compareTo(this.extractStartTime, other.extractStartTime);
      if (lastComparison != 0) {
        return lastComparison;
      }
    }
    lastComparison = Boolean.valueOf(isSetExtractEndTime()).compareTo(other.isSetExtractEndTime());
    if (lastComparison != 0) {
      return lastComparison;
    }
    if (isSetExtractEndTime()) {
      lastComparison = TBaseHelper.compareTo(this.extractEndTime, other.extractEndTime);
      if (lastComparison != 0) {
        return lastComparison;
      }
    }
    lastComparison = Boolean.valueOf(isSetUploadStartTime()).compareTo(other.isSetUploadStartTime());
    if (lastComparison != 0) {
      return lastComparison;
    }
    if (isSetUploadStartTime()) {
      lastComparison = TBaseHelper.compareTo(this.uploadStartTime, other.uploadStartTime);
      if (lastComparison != 0) {
        return lastComparison;
      }
    }
    lastComparison = Boolean.valueOf(isSetUploadEndTime()).compareTo(other.isSetUploadEndTime());
    if (lastComparison != 0) {
      return lastComparison;
    }
    if (isSetUploadEndTime()) {
      lastComparison = TBaseHelper.compareTo(this.uploadEndTime, other.uploadEndTime);
      if (lastComparison != 0) {
        return lastComparison;
      }
    }
    lastComparison = Boolean.valueOf(isSetScheduledStartTime()).compareTo(other.isSetScheduledStartTime());
    if (lastComparison != 0) {
      return lastComparison;
    }
    if (isSetScheduledStartTime()) {
      lastComparison = TBaseHelper.compareTo(this.scheduledStartTime, other.scheduledStartTime);
      if (lastComparison != 0) {
        return lastComparison;
      }
    }
    lastComparison = Boolean.valueOf(isSetDatasourceUri()).compareTo(other.isSetDatasourceUri());
    if (lastComparison != 0) {
      return lastComparison;
    }
    if (isSetDatasourceUri()) {
      lastComparison = TBaseHelper.compareTo(this.datasourceUri, other.datasourceUri);
      if (lastComparison != 0) {
        return lastComparison;
      }
    }
    lastComparison = Boolean.valueOf(isSetClientExecutionMode()).compareTo(other.isSetClientExecutionMode());
    if (lastComparison != 0) {
      return lastComparison;
    }
    if (isSetClientExecutionMode()) {
      lastComparison = TBaseHelper.compareTo(this.clientExecutionMode, other.clientExecutionMode);
      if (lastComparison != 0) {
        return lastComparison;
      }
    }
    lastComparison = Boolean.valueOf(isSetRefreshType()).compareTo(other.isSetRefreshType());
    if (lastComparison != 0) {
      return lastComparison;
    }
    if (isSetRefreshType()) {
      lastComparison = TBaseHelper.compareTo(this.refreshType, other.refreshType);
      if (lastComparison != 0) {
        return lastComparison;
      }
    }
    lastComparison = Boolean.valueOf(isSetExtractFileSize()).compareTo(other.isSetExtractFileSize());
    if (lastComparison != 0) {
      return lastComparison;
    }
    if (isSetExtractFileSize()) {
      lastComparison = TBaseHelper.compareTo(this.extractFileSize, other.extractFileSize);
      if (lastComparison != 0) {
        return lastComparison;
      }
    }
    lastComparison = Boolean.valueOf(isSetExtractUploadDurationMs()).compareTo(other.isSetExtractUploadDurationMs());
    if (lastComparison != 0) {
      return lastComparison;
    }
    if (isSetExtractUploadDurationMs()) {
      lastComparison = TBaseHelper.compareTo(this.extractUploadDurationMs, other.extractUploadDurationMs);
      if (lastComparison != 0) {
        return lastComparison;
      }
    }
    // Zero means every field agreed in both presence and value, which matches what equals checks.
    return 0;
  }

  /**
   * Maps a wire id to its constant for generic code. Unknown ids return null rather than throwing.
   */
  @Nullable
  public _Fields fieldForId(int fieldId) {
    return _Fields.findByThriftId(fieldId);
  }

  /**
   * Hands off to the scheme chosen for iprot. Fields absent from the input keep whatever this
   * instance already held, because neither scheme clears the struct before reading.
   */
  public void read(TProtocol iprot) throws TException {
    scheme(iprot).read(iprot, this);
  }

  /**
   * Writes through the scheme chosen for oprot. On the standard path validate runs before the
   * first byte, so a validation failure surfaces as a TException with nothing written.
   */
  public void write(TProtocol oprot) throws TException {
    scheme(oprot).write(oprot, this);
  }

  /**
   * Prints only the set fields, as name:value pairs separated by ", ". For example, an instance
   * with only agentName "a1" and startTime 5 prints ReportAgentRefreshRequest(agentName:a1,
   * startTime:5), and an empty instance prints ReportAgentRefreshRequest().
   */
  @Override
  public String toString() {
    StringBuilder sb = new StringBuilder("ReportAgentRefreshRequest(");
    // first tracks whether a separator is needed and becomes false once the first set field has
    // been appended.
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
    if (isSetAgentName()) {
      if (!first) sb.append(", ");
      sb.append("agentName:");
      if (this.agentName == null) {
        sb.append("null");
      } else {
        sb.append(this.agentName);
      }
      first = false;
    }
    if (isSetError()) {
      if (!first) sb.append(", ");
      sb.append("error:");
      if (this.error == null) {
        sb.append("null");
      } else {
        sb.append(this.error);
      }
      first = false;
    }
    if (isSetStartTime()) {
      if (!first) sb.append(", ");
      sb.append("startTime:");
      // Long fields print their decimal value with no unit, so a startTime of 5 prints as
      // startTime:5.
      sb.append(this.startTime);
      first = false;
    }
    if (isSetEndTime()) {
      if (!first) sb.append(", ");
      sb.append("endTime:");
      sb.append(this.endTime);
      first = false;
    }
    if (isSetExtractStartTime()) {
      if (!first) sb.append(", ");
      sb.append("extractStartTime:");
      sb.append(this.extractStartTime);
      first = false;
    }
    if (isSetExtractEndTime()) {
      if (!first) sb.append(", ");
      sb.append("extractEndTime:");
      sb.append(this.extractEndTime);
      first = false;
    }
    if (isSetUploadStartTime()) {
      if (!first) sb.append(", ");
      sb.append("uploadStartTime:");
      sb.append(this.uploadStartTime);
      first = false;
    }
    if (isSetUploadEndTime()) {
      if (!first) sb.append(", ");
      sb.append("uploadEndTime:");
      sb.append(this.uploadEndTime);
      first = false;
    }
    if (isSetScheduledStartTime()) {
      if (!first) sb.append(", ");
      sb.append("scheduledStartTime:");
      sb.append(this.scheduledStartTime);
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
    if (isSetClientExecutionMode()) {
      if (!first) sb.append(", ");
      sb.append("clientExecutionMode:");
      if (this.clientExecutionMode == null) {
        sb.append("null");
      } else {
        sb.append(this.clientExecutionMode);
      }
      first = false;
    }
    if (isSetRefreshType()) {
      if (!first) sb.append(", ");
      sb.append("refreshType:");
      if (this.refreshType == null) {
        sb.append("null");
      } else {
        sb.append(this.refreshType);
      }
      first = false;
    }
    if (isSetExtractFileSize()) {
      if (!first) sb.append(", ");
      sb.append("extractFileSize:");
      sb.append(this.extractFileSize);
      first = false;
    }
    if (isSetExtractUploadDurationMs()) {
      if (!first) sb.append(", ");
      sb.append("extractUploadDurationMs:");
      sb.append(this.extractUploadDurationMs);
      first = false;
    }
    sb.append(")");
    return sb.toString();
  }

  /**
   * No field is required at this level, so this only asks the nested info and auth structs to
   * validate themselves when they are non-null. The standard scheme calls it after reading and
   * before writing.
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
   * Java serialization hook. Instead of default field serialization, the whole struct is written
   * with Thrift's compact protocol over the object stream. A TException is rethrown wrapped in
   * IOException, because the hook can only declare IOException.
   */
  private void writeObject(ObjectOutputStream out) throws IOException {
    try {
      write(new TCompactProtocol(new TIOStreamTransport(out)));
    } catch (TException te) {
      throw new IOException(te);
    }
  }

  private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
    try {
      // java serialization doesn't call the default constructor, so the isset bits are reset here.
      __isset_bitfield = 0;
      // The compact protocol reports the standard scheme, so fields are read by id, unknown ids
      // are skipped, and validate runs at the end of the read.
      read(new TCompactProtocol(new TIOStreamTransport(in)));
    } catch (TException te) {
      throw new IOException(te);
    }
  }

  private static class ReportAgentRefreshRequestStandardSchemeFactory implements SchemeFactory {
    /**
     * Returns a new scheme each time, and the scheme keeps no state between calls.
     */
    public ReportAgentRefreshRequestStandardScheme getScheme() {
      return new ReportAgentRefreshRequestStandardScheme();
    }
  }

  /**
   * Field-tagged encoding: each value carries its id and type, so fields may arrive in any order,
   * unknown ids can be skipped, and a STOP marker ends the struct.
   */
  private static class ReportAgentRefreshRequestStandardScheme extends StandardScheme<ReportAgentRefreshRequest> {

    public void read(TProtocol iprot, ReportAgentRefreshRequest struct) throws TException {
      org.apache.thrift.protocol.TField schemeField;
      iprot.readStructBegin();
      while (true)
      {
        // Reads field headers until STOP. The id picks a case, and the header's type must match
        // the expected wire type or the value is skipped rather than misread. For example, an id 5
        // field sent as STRING is discarded and startTime stays unset.
        schemeField = iprot.readFieldBegin();
        if (schemeField.type == org.apache.thrift.protocol.TType.STOP) { 
          break;
        }
        switch (schemeField.id) {
          case 1: // INFO
            if (schemeField.type == org.apache.thrift.protocol.TType.STRUCT) {
              // Builds a new nested struct and fills it from the stream, replacing any earlier
              // info. The setInfoIsSet(true) call changes nothing, since info is already non-null.
              struct.info = new ServiceRequestInfo();
              struct.info.read(iprot);
              struct.setInfoIsSet(true);
            } else { 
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
          case 3: // AGENT_NAME
            if (schemeField.type == org.apache.thrift.protocol.TType.STRING) {
              // A repeated id 3 simply overwrites the earlier agentName, so the last occurrence
              // wins.
              struct.agentName = iprot.readString();
              struct.setAgentNameIsSet(true);
            } else { 
              org.apache.thrift.protocol.TProtocolUtil.skip(iprot, schemeField.type);
            }
            break;
          case 4: // ERROR
            if (schemeField.type == org.apache.thrift.protocol.TType.STRUCT) {
              struct.error = new ReportAgentErrorRequest();
              struct.error.read(iprot);
              struct.setErrorIsSet(true);
            } else { 
              org.apache.thrift.protocol.TProtocolUtil.skip(iprot, schemeField.type);
            }
            break;
          case 5: // START_TIME
            if (schemeField.type == org.apache.thrift.protocol.TType.I64) {
              // Reads the value and then raises its bit, which mirrors setStartTime. A repeated id
              // 5 overwrites the earlier value.
              struct.startTime = iprot.readI64();
              struct.setStartTimeIsSet(true);
            } else { 
              org.apache.thrift.protocol.TProtocolUtil.skip(iprot, schemeField.type);
            }
            break;
          case 6: // END_TIME
            if (schemeField.type == org.apache.thrift.protocol.TType.I64) {
              struct.endTime = iprot.readI64();
              struct.setEndTimeIsSet(true);
            } else { 
              org.apache.thrift.protocol.TProtocolUtil.skip(iprot, schemeField.type);
            }
            break;
          case 7: // EXTRACT_START_TIME
            if (schemeField.type == org.apache.thrift.protocol.TType.I64) {
              struct.extractStartTime = iprot.readI64();
              struct.setExtractStartTimeIsSet(true);
            } else { 
              org.apache.thrift.protocol.TProtocolUtil.skip(iprot, schemeField.type);
            }
            break;
          case 8: // EXTRACT_END_TIME
            if (schemeField.type == org.apache.thrift.protocol.TType.I64) {
              struct.extractEndTime = iprot.readI64();
              struct.setExtractEndTimeIsSet(true);
            } else { 
              org.apache.thrift.protocol.TProtocolUtil.skip(iprot, schemeField.type);
            }
            break;
          case 9: // UPLOAD_START_TIME
            if (schemeField.type == org.apache.thrift.protocol.TType.I64) {
              struct.uploadStartTime = iprot.readI64();
              struct.setUploadStartTimeIsSet(true);
            } else { 
              org.apache.thrift.protocol.TProtocolUtil.skip(iprot, schemeField.type);
            }
            break;
          case 10: // UPLOAD_END_TIME
            if (schemeField.type == org.apache.thrift.protocol.TType.I64) {
              struct.uploadEndTime = iprot.readI64();
              struct.setUploadEndTimeIsSet(true);
            } else { 
              org.apache.thrift.protocol.TProtocolUtil.skip(iprot, schemeField.type);
            }
            break;
          case 11: // SCHEDULED_START_TIME
            if (schemeField.type == org.apache.thrift.protocol.TType.I64) {
              struct.scheduledStartTime = iprot.readI64();
              struct.setScheduledStartTimeIsSet(true);
            } else { 
              org.apache.thrift.protocol.TProtocolUtil.skip(iprot, schemeField.type);
            }
            break;
          case 12: // DATASOURCE_URI
            if (schemeField.type == org.apache.thrift.protocol.TType.STRING) {
              struct.datasourceUri = iprot.readString();
              struct.setDatasourceUriIsSet(true);
            } else { 
              org.apache.thrift.protocol.TProtocolUtil.skip(iprot, schemeField.type);
            }
            break;
          case 13: // CLIENT_EXECUTION_MODE
            if (schemeField.type == org.apache.thrift.protocol.TType.STRING) {
              struct.clientExecutionMode = iprot.readString();
              struct.setClientExecutionModeIsSet(true);
            } else { 
              org.apache.thrift.protocol.TProtocolUtil.skip(iprot, schemeField.type);
            }
            break;
          case 14: // REFRESH_TYPE
            if (schemeField.type == org.apache.thrift.protocol.TType.STRING) {
              struct.refreshType = iprot.readString();
              struct.setRefreshTypeIsSet(true);
            } else { 
              org.apache.thrift.protocol.TProtocolUtil.skip(iprot, schemeField.type);
            }
            break;
          case 15: // EXTRACT_FILE_SIZE
            if (schemeField.type == org.apache.thrift.protocol.TType.I64) {
              struct.extractFileSize = iprot.readI64();
              struct.setExtractFileSizeIsSet(true);
            } else { 
              org.apache.thrift.protocol.TProtocolUtil.skip(iprot, schemeField.type);
            }
            break;
          case 16: // EXTRACT_UPLOAD_DURATION_MS
            if (schemeField.type == org.apache.thrift.protocol.TType.I64) {
              struct.extractUploadDurationMs = iprot.readI64();
              struct.setExtractUploadDurationMsIsSet(true);
            } else { 
              org.apache.thrift.protocol.TProtocolUtil.skip(iprot, schemeField.type);
            }
            break;
          // Ids this struct does not know, such as 17, are read and dropped, so input carrying
          // extra fields still parses.
          default:
            org.apache.thrift.protocol.TProtocolUtil.skip(iprot, schemeField.type);
        }
        // The field end is read inside the loop and the struct end after STOP. These calls pair
        // with the writer's begin and end calls and must stay in that order.
        iprot.readFieldEnd();
      }
      iprot.readStructEnd();

      // Runs once every field has been read, so the nested info and auth are checked in their
      // final state.
      struct.validate();
    }

    /**
     * Validates first and then writes the set fields in id order 1 to 16, each behind its
     * descriptor. Unset fields are left out entirely.
     */
    public void write(TProtocol oprot, ReportAgentRefreshRequest struct) throws TException {
      struct.validate();

      oprot.writeStructBegin(STRUCT_DESC);
      // For reference fields, the null test and isSetInfo give the same answer, so a null info is
      // never written.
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
      if (struct.agentName != null) {
        if (struct.isSetAgentName()) {
          oprot.writeFieldBegin(AGENT_NAME_FIELD_DESC);
          oprot.writeString(struct.agentName);
          oprot.writeFieldEnd();
        }
      }
      if (struct.error != null) {
        if (struct.isSetError()) {
          oprot.writeFieldBegin(ERROR_FIELD_DESC);
          struct.error.write(oprot);
          oprot.writeFieldEnd();
        }
      }
      // Long fields depend only on their presence bit, so a set value of 0 is written and an unset
      // value is not, whatever it holds.
      if (struct.isSetStartTime()) {
        oprot.writeFieldBegin(START_TIME_FIELD_DESC);
        oprot.writeI64(struct.startTime);
        oprot.writeFieldEnd();
      }
      if (struct.isSetEndTime()) {
        oprot.writeFieldBegin(END_TIME_FIELD_DESC);
        oprot.writeI64(struct.endTime);
        oprot.writeFieldEnd();
      }
      if (struct.isSetExtractStartTime()) {
        oprot.writeFieldBegin(EXTRACT_START_TIME_FIELD_DESC);
        oprot.writeI64(struct.extractStartTime);
        oprot.writeFieldEnd();
      }
      if (struct.isSetExtractEndTime()) {
        oprot.writeFieldBegin(EXTRACT_END_TIME_FIELD_DESC);
        oprot.writeI64(struct.extractEndTime);
        oprot.writeFieldEnd();
      }
      if (struct.isSetUploadStartTime()) {
        oprot.writeFieldBegin(UPLOAD_START_TIME_FIELD_DESC);
        oprot.writeI64(struct.uploadStartTime);
        oprot.writeFieldEnd();
      }
      if (struct.isSetUploadEndTime()) {
        oprot.writeFieldBegin(UPLOAD_END_TIME_FIELD_DESC);
        oprot.writeI64(struct.uploadEndTime);
        oprot.writeFieldEnd();
      }
      if (struct.isSetScheduledStartTime()) {
        oprot.writeFieldBegin(SCHEDULED_START_TIME_FIELD_DESC);
        oprot.writeI64(struct.scheduledStartTime);
        oprot.writeFieldEnd();
      }
      if (struct.datasourceUri != null) {
        if (struct.isSetDatasourceUri()) {
          oprot.writeFieldBegin(DATASOURCE_URI_FIELD_DESC);
          oprot.writeString(struct.datasourceUri);
          oprot.writeFieldEnd();
        }
      }
      if (struct.clientExecutionMode != null) {
        if (struct.isSetClientExecutionMode()) {
          oprot.writeFieldBegin(CLIENT_EXECUTION_MODE_FIELD_DESC);
          oprot.writeString(struct.clientExecutionMode);
          oprot.writeFieldEnd();
        }
      }
      if (struct.refreshType != null) {
        if (struct.isSetRefreshType()) {
          oprot.writeFieldBegin(REFRESH_TYPE_FIELD_DESC);
          oprot.writeString(struct.refreshType);
          oprot.writeFieldEnd();
        }
      }
      if (struct.isSetExtractFileSize()) {
        oprot.writeFieldBegin(EXTRACT_FILE_SIZE_FIELD_DESC);
        oprot.writeI64(struct.extractFileSize);
        oprot.writeFieldEnd();
      }
      if (struct.isSetExtractUploadDurationMs()) {
        oprot.writeFieldBegin(EXTRACT_UPLOAD_DURATION_MS_FIELD_DESC);
        oprot.writeI64(struct.extractUploadDurationMs);
        oprot.writeFieldEnd();
      }
      // The STOP marker is what ends the reader's loop, which would otherwise run on into the
      // following data.
      oprot.writeFieldStop();
      oprot.writeStructEnd();
    }

  }

  private static class ReportAgentRefreshRequestTupleSchemeFactory implements SchemeFactory {
    public ReportAgentRefreshRequestTupleScheme getScheme() {
      return new ReportAgentRefreshRequestTupleScheme();
    }
  }

  /**
   * Positional encoding for TTupleProtocol: a 16-bit presence mask followed by the values of the
   * set fields only, with no ids or types. The writer and the reader must therefore agree on both
   * the bit order and the value order.
   */
  private static class ReportAgentRefreshRequestTupleScheme extends TupleScheme<ReportAgentRefreshRequest> {

    @Override
    public void write(TProtocol prot, ReportAgentRefreshRequest struct) throws TException {
      // This scheme is chosen whenever the protocol does not report the standard scheme, and the
      // cast assumes such a protocol is a TTupleProtocol.
      TTupleProtocol oprot = (TTupleProtocol) prot;
      // Bit i marks field id i + 1. For example, with only agentName (id 3) and extractFileSize
      // (id 15) set, bits 2 and 14 are raised.
      BitSet optionals = new BitSet();
      if (struct.isSetInfo()) {
        optionals.set(0);
      }
      if (struct.isSetAuth()) {
        optionals.set(1);
      }
      if (struct.isSetAgentName()) {
        optionals.set(2);
      }
      if (struct.isSetError()) {
        optionals.set(3);
      }
      if (struct.isSetStartTime()) {
        optionals.set(4);
      }
      if (struct.isSetEndTime()) {
        optionals.set(5);
      }
      if (struct.isSetExtractStartTime()) {
        optionals.set(6);
      }
      if (struct.isSetExtractEndTime()) {
        optionals.set(7);
      }
      if (struct.isSetUploadStartTime()) {
        optionals.set(8);
      }
      if (struct.isSetUploadEndTime()) {
        optionals.set(9);
      }
      if (struct.isSetScheduledStartTime()) {
        optionals.set(10);
      }
      if (struct.isSetDatasourceUri()) {
        optionals.set(11);
      }
      if (struct.isSetClientExecutionMode()) {
        optionals.set(12);
      }
      if (struct.isSetRefreshType()) {
        optionals.set(13);
      }
      if (struct.isSetExtractFileSize()) {
        optionals.set(14);
      }
      if (struct.isSetExtractUploadDurationMs()) {
        optionals.set(15);
      }
      // Writes exactly 16 bits, one per optional field, and the reader's readBitSet(16) must use
      // the same width.
      oprot.writeBitSet(optionals, 16);
      // Values follow in bit order with no tags, so dropping or reordering one write here shifts
      // every later value the reader sees.
      if (struct.isSetInfo()) {
        struct.info.write(oprot);
      }
      if (struct.isSetAuth()) {
        struct.auth.write(oprot);
      }
      if (struct.isSetAgentName()) {
        oprot.writeString(struct.agentName);
      }
      if (struct.isSetError()) {
        struct.error.write(oprot);
      }
      if (struct.isSetStartTime()) {
        oprot.writeI64(struct.startTime);
      }
      if (struct.isSetEndTime()) {
        oprot.writeI64(struct.endTime);
      }
      if (struct.isSetExtractStartTime()) {
        oprot.writeI64(struct.extractStartTime);
      }
      if (struct.isSetExtractEndTime()) {
        oprot.writeI64(struct.extractEndTime);
      }
      if (struct.isSetUploadStartTime()) {
        oprot.writeI64(struct.uploadStartTime);
      }
      if (struct.isSetUploadEndTime()) {
        oprot.writeI64(struct.uploadEndTime);
      }
      if (struct.isSetScheduledStartTime()) {
        oprot.writeI64(struct.scheduledStartTime);
      }
      if (struct.isSetDatasourceUri()) {
        oprot.writeString(struct.datasourceUri);
      }
      if (struct.isSetClientExecutionMode()) {
        oprot.writeString(struct.clientExecutionMode);
      }
      if (struct.isSetRefreshType()) {
        oprot.writeString(struct.refreshType);
      }
      if (struct.isSetExtractFileSize()) {
        oprot.writeI64(struct.extractFileSize);
      }
      if (struct.isSetExtractUploadDurationMs()) {
        oprot.writeI64(struct.extractUploadDurationMs);
      }
    }

    @Override
    public void read(TProtocol prot, ReportAgentRefreshRequest struct) throws TException {
      TTupleProtocol iprot = (TTupleProtocol) prot;
      // Reads the 16-bit mask and then the value of each set field in bit order. A clear bit
      // leaves its field as it was.
      BitSet incoming = iprot.readBitSet(16);
      if (incoming.get(0)) {
        // Nested structs are read through the same tuple protocol, so they must also have been
        // written in tuple form.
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
        struct.agentName = iprot.readString();
        struct.setAgentNameIsSet(true);
      }
      if (incoming.get(3)) {
        struct.error = new ReportAgentErrorRequest();
        struct.error.read(iprot);
        struct.setErrorIsSet(true);
      }
      if (incoming.get(4)) {
        // Value and presence bit are set together, so the field counts as set even when the value
        // read is 0.
        struct.startTime = iprot.readI64();
        struct.setStartTimeIsSet(true);
      }
      if (incoming.get(5)) {
        struct.endTime = iprot.readI64();
        struct.setEndTimeIsSet(true);
      }
      if (incoming.get(6)) {
        struct.extractStartTime = iprot.readI64();
        struct.setExtractStartTimeIsSet(true);
      }
      if (incoming.get(7)) {
        struct.extractEndTime = iprot.readI64();
        struct.setExtractEndTimeIsSet(true);
      }
      if (incoming.get(8)) {
        struct.uploadStartTime = iprot.readI64();
        struct.setUploadStartTimeIsSet(true);
      }
      if (incoming.get(9)) {
        struct.uploadEndTime = iprot.readI64();
        struct.setUploadEndTimeIsSet(true);
      }
      if (incoming.get(10)) {
        struct.scheduledStartTime = iprot.readI64();
        struct.setScheduledStartTimeIsSet(true);
      }
      if (incoming.get(11)) {
        // Only fields whose bit was raised consume bytes, so a value read here is the next string
        // in the stream after all earlier set fields.
        struct.datasourceUri = iprot.readString();
        struct.setDatasourceUriIsSet(true);
      }
      if (incoming.get(12)) {
        struct.clientExecutionMode = iprot.readString();
        struct.setClientExecutionModeIsSet(true);
      }
      if (incoming.get(13)) {
        struct.refreshType = iprot.readString();
        struct.setRefreshTypeIsSet(true);
      }
      if (incoming.get(14)) {
        struct.extractFileSize = iprot.readI64();
        struct.setExtractFileSizeIsSet(true);
      }
      if (incoming.get(15)) {
        struct.extractUploadDurationMs = iprot.readI64();
        struct.setExtractUploadDurationMsIsSet(true);
      }
    }
  }

  /**
   * Uses the standard factory when the protocol reports StandardScheme and the tuple factory for
   * any other scheme, then returns a new scheme from it. The unchecked generic return lets read
   * and write call it without a cast.
   */
  private static <S extends IScheme> S scheme(TProtocol proto) {
    return (org.apache.thrift.scheme.StandardScheme.class.equals(proto.getScheme()) ? STANDARD_SCHEME_FACTORY : TUPLE_SCHEME_FACTORY).getScheme();
  }
}
