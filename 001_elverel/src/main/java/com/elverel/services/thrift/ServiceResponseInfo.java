/*
 * Holds one service response record with three optional fields (a nested ServiceMessageInfo and
 * two double durations) and converts it to and from Thrift protocols. read and write look up a
 * scheme in the static registry by the protocol's scheme class, and that scheme walks the fields.
 * The standard scheme writes tagged fields; the tuple scheme writes a presence bitset followed by
 * values. The struct tracks presence of the nested struct by its reference being non-null and
 * presence of each double by a bit in __isset_bitfield. equals, hashCode, compareTo and toString
 * look only at fields that are present.
 */
package com.elverel.services.thrift;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.BitSet;
import java.util.Collections;
import java.util.EnumMap;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.thrift.EncodingUtils;
import org.apache.thrift.TBase;
import org.apache.thrift.TBaseHelper;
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

public class ServiceResponseInfo implements TBase<ServiceResponseInfo, ServiceResponseInfo._Fields>, Serializable, Cloneable, Comparable<ServiceResponseInfo> {
  /**
   * Struct name passed to writeStructBegin by the standard scheme.
   */
  private static final TStruct STRUCT_DESC = new TStruct("ServiceResponseInfo");

  /**
   * Each descriptor's name, wire type and id must match the _Fields constant and the matching case
   * in the standard scheme's read switch, or written fields will be skipped on read.
   */
  private static final TField MESSAGE_INFO_FIELD_DESC = new TField("messageInfo", TType.STRUCT, (short)1);
  private static final TField BACK_OFF_DELAY_SECONDS_FIELD_DESC = new TField("backOffDelaySeconds", TType.DOUBLE, (short)2);
  private static final TField PROCESSING_TIME_FIELD_DESC = new TField("processingTime", TType.DOUBLE, (short)3);

  /**
   * Maps a scheme class to the factory that builds the reader/writer for it; read and write index
   * this map with the protocol's getScheme(), so a protocol whose scheme class is absent here gets
   * null from the lookup.
   */
  private static final Map<Class<? extends IScheme>, SchemeFactory> schemes = new HashMap<Class<? extends IScheme>, SchemeFactory>();
  static {
    schemes.put(StandardScheme.class, new ServiceResponseInfoStandardSchemeFactory());
    schemes.put(TupleScheme.class, new ServiceResponseInfoTupleSchemeFactory());
  }

  /**
   * Presence of this field is the reference itself: null means unset, so no isset bit exists for
   * it.
   */
  private ServiceMessageInfo messageInfo; // optional
  /**
   * Presence is bit 0 of __isset_bitfield, not the value; 0.0 can be either a set value or the
   * default of an unset field.
   */
  private double backOffDelaySeconds; // optional
  private double processingTime; // optional

  /** The set of fields this struct contains, along with convenience methods for finding and manipulating them. */
  public enum _Fields implements TFieldIdEnum {
    /**
     * Short ids here are the wire field ids; findByThriftId maps them back by a switch, not by
     * this list.
     */
    MESSAGE_INFO((short)1, "messageInfo"),
    BACK_OFF_DELAY_SECONDS((short)2, "backOffDelaySeconds"),
    PROCESSING_TIME((short)3, "processingTime");

    /**
     * Filled once in the static block below from every constant's field name, so findByName is a
     * plain map lookup.
     */
    private static final Map<String, _Fields> byName = new HashMap<String, _Fields>();

    static {
      for (_Fields field : EnumSet.allOf(_Fields.class)) {
        byName.put(field.getFieldName(), field);
      }
    }

    /**
     * Find the _Fields constant that matches fieldId, or null if its not found.
     */
    public static _Fields findByThriftId(int fieldId) {
      // Unknown ids return null rather than throwing, which lets callers such as fieldForId treat
      // an unrecognised field as absent.
      switch(fieldId) {
        case 1: // MESSAGE_INFO
          return MESSAGE_INFO;
        case 2: // BACK_OFF_DELAY_SECONDS
          return BACK_OFF_DELAY_SECONDS;
        case 3: // PROCESSING_TIME
          return PROCESSING_TIME;
        default:
          return null;
      }
    }

    /**
     * Find the _Fields constant that matches fieldId, throwing an exception
     * if it is not found.
     */
    public static _Fields findByThriftIdOrThrow(int fieldId) {
      // Same lookup as findByThriftId but turns a null result into IllegalArgumentException naming
      // the id.
      _Fields fields = findByThriftId(fieldId);
      if (fields == null) throw new IllegalArgumentException("Field " + fieldId + " doesn't exist!");
      return fields;
    }

    /**
     * Find the _Fields constant that matches name, or null if its not found.
     */
    public static _Fields findByName(String name) {
      return byName.get(name);
    }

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
  private static final int __BACKOFFDELAYSECONDS_ISSET_ID = 0;
  /**
   * Bit positions within __isset_bitfield used with EncodingUtils set, clear and test.
   */
  private static final int __PROCESSINGTIME_ISSET_ID = 1;
  /**
   * One byte holds presence for both doubles: bit 0 for backOffDelaySeconds and bit 1 for
   * processingTime, so with both set the byte is 3.
   */
  private byte __isset_bitfield = 0;
  private static final _Fields optionals[] = {_Fields.MESSAGE_INFO,_Fields.BACK_OFF_DELAY_SECONDS,_Fields.PROCESSING_TIME};
  public static final Map<_Fields, FieldMetaData> metaDataMap;
  static {
    // An EnumMap keyed by _Fields gives each field's name, requirement (all three are OPTIONAL)
    // and value type; the doubles carry the typedef name "DurationSeconds".
    Map<_Fields, FieldMetaData> tmpMap = new EnumMap<_Fields, FieldMetaData>(_Fields.class);
    tmpMap.put(_Fields.MESSAGE_INFO, new FieldMetaData("messageInfo", TFieldRequirementType.OPTIONAL, 
        new StructMetaData(TType.STRUCT, ServiceMessageInfo.class)));
    tmpMap.put(_Fields.BACK_OFF_DELAY_SECONDS, new FieldMetaData("backOffDelaySeconds", TFieldRequirementType.OPTIONAL, 
            new FieldValueMetaData(TType.DOUBLE, "DurationSeconds")));
    tmpMap.put(_Fields.PROCESSING_TIME, new FieldMetaData("processingTime", TFieldRequirementType.OPTIONAL, 
            new FieldValueMetaData(TType.DOUBLE, "DurationSeconds")));
    metaDataMap = Collections.unmodifiableMap(tmpMap);
    // Registers this map with FieldMetaData under this class so code that looks up struct metadata
    // by class can find it.
    FieldMetaData.addStructMetaDataMap(ServiceResponseInfo.class, metaDataMap);
  }

  public ServiceResponseInfo() {
  }

  /**
   * Performs a deep copy on <i>other</i>.
   */
  public ServiceResponseInfo(ServiceResponseInfo other) {
    // Copying the byte carries over both double presence bits in one step.
    __isset_bitfield = other.__isset_bitfield;
    if (other.isSetMessageInfo()) {
      // The nested struct is copied through its own copy constructor, so the copy does not share
      // that object with other; an unset nested struct stays null.
      this.messageInfo = new ServiceMessageInfo(other.messageInfo);
    }
    this.backOffDelaySeconds = other.backOffDelaySeconds;
    this.processingTime = other.processingTime;
  }

  public ServiceResponseInfo deepCopy() {
    return new ServiceResponseInfo(this);
  }

  @Override
  public void clear() {
    // Resets the nested struct to null and both doubles to unset with value 0.0.
    this.messageInfo = null;
    setBackOffDelaySecondsIsSet(false);
    this.backOffDelaySeconds = 0.0;
    setProcessingTimeIsSet(false);
    this.processingTime = 0.0;
  }

  public ServiceMessageInfo getMessageInfo() {
    return this.messageInfo;
  }

  /**
   * Passing null here leaves the field unset, since presence follows the reference.
   */
  public ServiceResponseInfo setMessageInfo(ServiceMessageInfo messageInfo) {
    this.messageInfo = messageInfo;
    return this;
  }

  public void unsetMessageInfo() {
    this.messageInfo = null;
  }

  /** Returns true if field messageInfo is set (has been assigned a value) and false otherwise */
  public boolean isSetMessageInfo() {
    return this.messageInfo != null;
  }

  /**
   * Passing true has no effect; only a non-null reference from setMessageInfo or a read makes the
   * field present.
   */
  public void setMessageInfoIsSet(boolean value) {
    if (!value) {
      this.messageInfo = null;
    }
  }

  public double getBackOffDelaySeconds() {
    return this.backOffDelaySeconds;
  }

  /**
   * Stores the value and sets its presence bit; returns this so setters can be chained.
   */
  public ServiceResponseInfo setBackOffDelaySeconds(double backOffDelaySeconds) {
    this.backOffDelaySeconds = backOffDelaySeconds;
    setBackOffDelaySecondsIsSet(true);
    return this;
  }

  /**
   * Clears only the presence bit; the stored double stays, so getBackOffDelaySeconds still returns
   * the old value after unsetting.
   */
  public void unsetBackOffDelaySeconds() {
    __isset_bitfield = EncodingUtils.clearBit(__isset_bitfield, __BACKOFFDELAYSECONDS_ISSET_ID);
  }

  /** Returns true if field backOffDelaySeconds is set (has been assigned a value) and false otherwise */
  public boolean isSetBackOffDelaySeconds() {
    return EncodingUtils.testBit(__isset_bitfield, __BACKOFFDELAYSECONDS_ISSET_ID);
  }

  public void setBackOffDelaySecondsIsSet(boolean value) {
    __isset_bitfield = EncodingUtils.setBit(__isset_bitfield, __BACKOFFDELAYSECONDS_ISSET_ID, value);
  }

  public double getProcessingTime() {
    return this.processingTime;
  }

  /**
   * Stores the value and sets bit 1; returns this for chaining.
   */
  public ServiceResponseInfo setProcessingTime(double processingTime) {
    this.processingTime = processingTime;
    setProcessingTimeIsSet(true);
    return this;
  }

  /**
   * Like unsetBackOffDelaySeconds, clears the bit but keeps the stored value.
   */
  public void unsetProcessingTime() {
    __isset_bitfield = EncodingUtils.clearBit(__isset_bitfield, __PROCESSINGTIME_ISSET_ID);
  }

  /** Returns true if field processingTime is set (has been assigned a value) and false otherwise */
  public boolean isSetProcessingTime() {
    return EncodingUtils.testBit(__isset_bitfield, __PROCESSINGTIME_ISSET_ID);
  }

  public void setProcessingTimeIsSet(boolean value) {
    __isset_bitfield = EncodingUtils.setBit(__isset_bitfield, __PROCESSINGTIME_ISSET_ID, value);
  }

  /**
   * Generic setter by field: null unsets the field, otherwise the value is cast to the field's
   * type, so a value of another type throws ClassCastException.
   */
  public void setFieldValue(_Fields field, Object value) {
    switch (field) {
    case MESSAGE_INFO:
      if (value == null) {
        unsetMessageInfo();
      } else {
        setMessageInfo((ServiceMessageInfo)value);
      }
      break;

    case BACK_OFF_DELAY_SECONDS:
      if (value == null) {
        unsetBackOffDelaySeconds();
      } else {
        setBackOffDelaySeconds((Double)value);
      }
      break;

    case PROCESSING_TIME:
      if (value == null) {
        unsetProcessingTime();
      } else {
        setProcessingTime((Double)value);
      }
      break;

    }
  }

  /**
   * Returns the stored value whether or not the field is set; the doubles come back boxed as
   * Double, so an unset double reads as its last stored value or 0.0.
   */
  public Object getFieldValue(_Fields field) {
    switch (field) {
    case MESSAGE_INFO:
      return getMessageInfo();

    case BACK_OFF_DELAY_SECONDS:
      return getBackOffDelaySeconds();

    case PROCESSING_TIME:
      return getProcessingTime();

    }
    throw new IllegalStateException();
  }

  /** Returns true if field corresponding to fieldID is set (has been assigned a value) and false otherwise */
  public boolean isSet(_Fields field) {
    // A null field is rejected up front instead of falling into the switch.
    if (field == null) {
      throw new IllegalArgumentException();
    }

    switch (field) {
    case MESSAGE_INFO:
      return isSetMessageInfo();
    case BACK_OFF_DELAY_SECONDS:
      return isSetBackOffDelaySeconds();
    case PROCESSING_TIME:
      return isSetProcessingTime();
    }
    throw new IllegalStateException();
  }

  @Override
  public boolean equals(Object that) {
    if (that == null)
      return false;
    if (that instanceof ServiceResponseInfo)
      return this.equals((ServiceResponseInfo)that);
    return false;
  }

  /**
   * Fields are compared only when present: if one side has a field and the other does not, the
   * result is false; if neither has it, its stored value is ignored, so two structs with unset
   * processingTime of 1.0 and 2.0 are equal.
   */
  public boolean equals(ServiceResponseInfo that) {
    if (that == null)
      return false;

    boolean this_present_messageInfo = true && this.isSetMessageInfo();
    boolean that_present_messageInfo = true && that.isSetMessageInfo();
    if (this_present_messageInfo || that_present_messageInfo) {
      if (!(this_present_messageInfo && that_present_messageInfo))
        return false;
      if (!this.messageInfo.equals(that.messageInfo))
        return false;
    }

    boolean this_present_backOffDelaySeconds = true && this.isSetBackOffDelaySeconds();
    boolean that_present_backOffDelaySeconds = true && that.isSetBackOffDelaySeconds();
    if (this_present_backOffDelaySeconds || that_present_backOffDelaySeconds) {
      if (!(this_present_backOffDelaySeconds && that_present_backOffDelaySeconds))
        return false;
      // Uses primitive != on doubles, so NaN never matches (a struct holding NaN is not equal to
      // itself) while 0.0 and -0.0 match.
      if (this.backOffDelaySeconds != that.backOffDelaySeconds)
        return false;
    }

    boolean this_present_processingTime = true && this.isSetProcessingTime();
    boolean that_present_processingTime = true && that.isSetProcessingTime();
    if (this_present_processingTime || that_present_processingTime) {
      if (!(this_present_processingTime && that_present_processingTime))
        return false;
      if (this.processingTime != that.processingTime)
        return false;
    }

    return true;
  }

  @Override
  public int hashCode() {
    // Builds a list of each field's presence flag followed by its value only when present, so
    // unset fields add just false and their stored values do not change the hash.
    List<Object> list = new ArrayList<Object>();

    boolean present_messageInfo = true && (isSetMessageInfo());
    list.add(present_messageInfo);
    if (present_messageInfo)
      list.add(messageInfo);

    boolean present_backOffDelaySeconds = true && (isSetBackOffDelaySeconds());
    list.add(present_backOffDelaySeconds);
    if (present_backOffDelaySeconds)
      list.add(backOffDelaySeconds);

    boolean present_processingTime = true && (isSetProcessingTime());
    list.add(present_processingTime);
    if (present_processingTime)
      list.add(processingTime);

    return list.hashCode();
  }

  @Override
  public int compareTo(ServiceResponseInfo other) {
    // Instances of different classes are ordered by class name before any field is looked at.
    if (!getClass().equals(other.getClass())) {
      return getClass().getName().compareTo(other.getClass().getName());
    }

    int lastComparison = 0;

    // Boolean ordering puts false before true, so a struct missing a field sorts before one that
    // has it; values are compared only when both sides have the field.
    lastComparison = Boolean.valueOf(isSetMessageInfo()).compareTo(other.isSetMessageInfo());
    if (lastComparison != 0) {
      return lastComparison;
    }
    if (isSetMessageInfo()) {
      lastComparison = TBaseHelper.compareTo(this.messageInfo, other.messageInfo);
      if (lastComparison != 0) {
        return lastComparison;
      }
    }
    lastComparison = Boolean.valueOf(isSetBackOffDelaySeconds()).compareTo(other.isSetBackOffDelaySeconds());
    if (lastComparison != 0) {
      return lastComparison;
    }
    if (isSetBackOffDelaySeconds()) {
      // Fields are compared in id order and the first nonzero result decides; here TBaseHelper
      // compares the two doubles.
      lastComparison = TBaseHelper.compareTo(this.backOffDelaySeconds, other.backOffDelaySeconds);
      if (lastComparison != 0) {
        return lastComparison;
      }
    }
    lastComparison = Boolean.valueOf(isSetProcessingTime()).compareTo(other.isSetProcessingTime());
    if (lastComparison != 0) {
      return lastComparison;
    }
    if (isSetProcessingTime()) {
      lastComparison = TBaseHelper.compareTo(this.processingTime, other.processingTime);
      if (lastComparison != 0) {
        return lastComparison;
      }
    }
    return 0;
  }

  /**
   * Returns null for an unknown id, as findByThriftId does.
   */
  public _Fields fieldForId(int fieldId) {
    return _Fields.findByThriftId(fieldId);
  }

  public void read(TProtocol iprot) throws TException {
    // Picks the scheme for the protocol's kind, for example the tuple scheme for a TTupleProtocol,
    // and lets it fill this instance.
    schemes.get(iprot.getScheme()).getScheme().read(iprot, this);
  }

  public void write(TProtocol oprot) throws TException {
    schemes.get(oprot.getScheme()).getScheme().write(oprot, this);
  }

  @Override
  public String toString() {
    // Lists only present fields, separated by ", "; with just processingTime 1.5 set the result is
    // ServiceResponseInfo(processingTime:1.5).
    StringBuilder sb = new StringBuilder("ServiceResponseInfo(");
    boolean first = true;

    if (isSetMessageInfo()) {
      sb.append("messageInfo:");
      if (this.messageInfo == null) {
        sb.append("null");
      } else {
        sb.append(this.messageInfo);
      }
      first = false;
    }
    if (isSetBackOffDelaySeconds()) {
      if (!first) sb.append(", ");
      sb.append("backOffDelaySeconds:");
      sb.append(this.backOffDelaySeconds);
      first = false;
    }
    if (isSetProcessingTime()) {
      if (!first) sb.append(", ");
      sb.append("processingTime:");
      sb.append(this.processingTime);
      first = false;
    }
    sb.append(")");
    return sb.toString();
  }

  /**
   * No field is required, so validation only recurses into the nested struct when it is present.
   */
  public void validate() throws TException {
    if (messageInfo != null) {
      messageInfo.validate();
    }
  }

  /**
   * Java serialization stores the struct in Thrift compact encoding, and a TException becomes an
   * IOException so the stream API can report it.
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
      // Java deserialization doesn't run the default constructor, so the isset bits are reset here.
      __isset_bitfield = 0;
      // Reads the compact encoding written by writeObject; the isset byte is reset just before,
      // since reading only sets bits for fields found.
      read(new TCompactProtocol(new TIOStreamTransport(in)));
    } catch (TException te) {
      throw new IOException(te);
    }
  }

  /**
   * Returns a fresh standard scheme object on each call.
   */
  private static class ServiceResponseInfoStandardSchemeFactory implements SchemeFactory {
    public ServiceResponseInfoStandardScheme getScheme() {
      return new ServiceResponseInfoStandardScheme();
    }
  }

  private static class ServiceResponseInfoStandardScheme extends StandardScheme<ServiceResponseInfo> {

    public void read(TProtocol iprot, ServiceResponseInfo struct) throws TException {
      TField schemeField;
      iprot.readStructBegin();
      while (true)
      {
        schemeField = iprot.readFieldBegin();
        if (schemeField.type == TType.STOP) { 
          break;
        }
        switch (schemeField.id) {
          case 1: // MESSAGE_INFO
            if (schemeField.type == TType.STRUCT) {
              // A new nested object is built and read in place, so the previous nested object is
              // replaced rather than modified.
              struct.messageInfo = new ServiceMessageInfo();
              struct.messageInfo.read(iprot);
              struct.setMessageInfoIsSet(true);
            } else { 
              TProtocolUtil.skip(iprot, schemeField.type);
            }
            break;
          case 2: // BACK_OFF_DELAY_SECONDS
            if (schemeField.type == TType.DOUBLE) {
              struct.backOffDelaySeconds = iprot.readDouble();
              struct.setBackOffDelaySecondsIsSet(true);
            } else { 
              TProtocolUtil.skip(iprot, schemeField.type);
            }
            break;
          case 3: // PROCESSING_TIME
            if (schemeField.type == TType.DOUBLE) {
              struct.processingTime = iprot.readDouble();
              struct.setProcessingTimeIsSet(true);
            } else { 
              TProtocolUtil.skip(iprot, schemeField.type);
            }
            break;
          default:
            TProtocolUtil.skip(iprot, schemeField.type);
        }
        iprot.readFieldEnd();
      }
      iprot.readStructEnd();

      // Validation runs after the whole struct is read, so the nested struct is checked only once
      // all fields are in.
      struct.validate();
    }

    public void write(TProtocol oprot, ServiceResponseInfo struct) throws TException {
      // Validates before anything is written, so a failing nested struct aborts the write before
      // the struct header is emitted.
      struct.validate();

      oprot.writeStructBegin(STRUCT_DESC);
      // Only present fields are written; an absent field produces no bytes at all rather than a
      // default value.
      if (struct.messageInfo != null) {
        if (struct.isSetMessageInfo()) {
          oprot.writeFieldBegin(MESSAGE_INFO_FIELD_DESC);
          struct.messageInfo.write(oprot);
          oprot.writeFieldEnd();
        }
      }
      if (struct.isSetBackOffDelaySeconds()) {
        oprot.writeFieldBegin(BACK_OFF_DELAY_SECONDS_FIELD_DESC);
        oprot.writeDouble(struct.backOffDelaySeconds);
        oprot.writeFieldEnd();
      }
      if (struct.isSetProcessingTime()) {
        oprot.writeFieldBegin(PROCESSING_TIME_FIELD_DESC);
        oprot.writeDouble(struct.processingTime);
        oprot.writeFieldEnd();
      }
      // The STOP marker is what ends the read loop on the other side; without it the reader would
      // run on into following data.
      oprot.writeFieldStop();
      oprot.writeStructEnd();
    }

  }

  /**
   * Returns a fresh tuple scheme object on each call.
   */
  private static class ServiceResponseInfoTupleSchemeFactory implements SchemeFactory {
    public ServiceResponseInfoTupleScheme getScheme() {
      return new ServiceResponseInfoTupleScheme();
    }
  }

  private static class ServiceResponseInfoTupleScheme extends TupleScheme<ServiceResponseInfo> {

    @Override
    public void write(TProtocol prot, ServiceResponseInfo struct) throws TException {
      TTupleProtocol oprot = (TTupleProtocol) prot;
      BitSet optionals = new BitSet();
      if (struct.isSetMessageInfo()) {
        optionals.set(0);
      }
      if (struct.isSetBackOffDelaySeconds()) {
        optionals.set(1);
      }
      if (struct.isSetProcessingTime()) {
        optionals.set(2);
      }
      oprot.writeBitSet(optionals, 3);
      if (struct.isSetMessageInfo()) {
        struct.messageInfo.write(oprot);
      }
      if (struct.isSetBackOffDelaySeconds()) {
        oprot.writeDouble(struct.backOffDelaySeconds);
      }
      if (struct.isSetProcessingTime()) {
        oprot.writeDouble(struct.processingTime);
      }
    }

    @Override
    public void read(TProtocol prot, ServiceResponseInfo struct) throws TException {
      TTupleProtocol iprot = (TTupleProtocol) prot;
      // Reads the same 3-bit presence set and then each flagged value in the order write used;
      // fields whose bit is clear keep their existing values and presence.
      BitSet incoming = iprot.readBitSet(3);
      if (incoming.get(0)) {
        struct.messageInfo = new ServiceMessageInfo();
        struct.messageInfo.read(iprot);
        struct.setMessageInfoIsSet(true);
      }
      if (incoming.get(1)) {
        struct.backOffDelaySeconds = iprot.readDouble();
        struct.setBackOffDelaySecondsIsSet(true);
      }
      if (incoming.get(2)) {
        struct.processingTime = iprot.readDouble();
        struct.setProcessingTimeIsSet(true);
      }
    }
  }

}
