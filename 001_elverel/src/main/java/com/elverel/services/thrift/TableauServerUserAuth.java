/*
 * Holds a Thrift struct with three optional nested structs: a site, basic credentials and bearer
 * credentials. A field counts as set exactly when its reference is non-null, so the setters, the
 * unset methods, setXIsSet(false) and clear all work by assigning or nulling those references.
 * read and write look up the protocol's scheme class in a static map. The standard scheme writes
 * tagged fields with ids 1 to 3 and a stop marker, and the tuple scheme writes a 3-bit presence
 * mask followed by the present values. Java serialization goes through the same code using the
 * compact protocol, and validate runs on the nested structs around each standard-scheme read and
 * write.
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

import org.apache.thrift.TBase;
import org.apache.thrift.TBaseHelper;
import org.apache.thrift.TException;
import org.apache.thrift.TFieldIdEnum;
import org.apache.thrift.TFieldRequirementType;
import org.apache.thrift.meta_data.FieldMetaData;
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

/**
 * Equality, hashing and ordering all look first at whether each field is present and only then at
 * its value, so an unset field and a set one never compare equal.
 */
public class TableauServerUserAuth implements TBase<TableauServerUserAuth, TableauServerUserAuth._Fields>, Serializable, Cloneable, Comparable<TableauServerUserAuth> {
  private static final TStruct STRUCT_DESC = new TStruct("TableauServerUserAuth");

  /**
   * These ids (1, 2, 3) must match both the _Fields ids and the case labels in the standard
   * scheme's read switch; if they disagree, written fields are skipped as unknown when read back.
   */
  private static final TField SITE_FIELD_DESC = new TField("site", TType.STRUCT, (short)1);
  private static final TField BASIC_AUTH_FIELD_DESC = new TField("basicAuth", TType.STRUCT, (short)2);
  private static final TField BEARER_AUTH_FIELD_DESC = new TField("bearerAuth", TType.STRUCT, (short)3);

  /**
   * Filled once in the static block below; read and write only work for protocols whose
   * getScheme() returns one of these two registered scheme classes.
   */
  private static final Map<Class<? extends IScheme>, SchemeFactory> schemes = new HashMap<Class<? extends IScheme>, SchemeFactory>();
  static {
    schemes.put(StandardScheme.class, new TableauServerUserAuthStandardSchemeFactory());
    schemes.put(TupleScheme.class, new TableauServerUserAuthTupleSchemeFactory());
  }

  /**
   * No isset bit vector is kept because every field is an object reference; null means unset.
   */
  private SiteId site; // optional
  private BasicUserAuth basicAuth; // optional
  private BearerAuth bearerAuth; // optional

  /** The set of fields this struct contains, along with convenience methods for finding and manipulating them. */
  public enum _Fields implements TFieldIdEnum {
    SITE((short)1, "site"),
    BASIC_AUTH((short)2, "basicAuth"),
    BEARER_AUTH((short)3, "bearerAuth");

    /**
     * Built in the static block from each constant's wire name, so findByName("basicAuth") returns
     * BASIC_AUTH, and a name not in the map yields null.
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
      // Ids outside 1 to 3 return null rather than throwing, which lets fieldForId report unknown
      // ids; callers that need a field use findByThriftIdOrThrow instead.
      switch(fieldId) {
        case 1: // SITE
          return SITE;
        case 2: // BASIC_AUTH
          return BASIC_AUTH;
        case 3: // BEARER_AUTH
          return BEARER_AUTH;
        default:
          return null;
      }
    }

    /**
     * Find the _Fields constant that matches fieldId, throwing an exception
     * if it is not found.
     */
    public static _Fields findByThriftIdOrThrow(int fieldId) {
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

  private static final _Fields optionals[] = {_Fields.SITE,_Fields.BASIC_AUTH,_Fields.BEARER_AUTH};
  public static final Map<_Fields, FieldMetaData> metaDataMap;
  static {
    // The EnumMap keeps entries in field-id order; the map is wrapped unmodifiable and registered
    // with Thrift's global metadata registry under this class.
    Map<_Fields, FieldMetaData> tmpMap = new EnumMap<_Fields, FieldMetaData>(_Fields.class);
    tmpMap.put(_Fields.SITE, new FieldMetaData("site", TFieldRequirementType.OPTIONAL, 
        new StructMetaData(TType.STRUCT, SiteId.class)));
    tmpMap.put(_Fields.BASIC_AUTH, new FieldMetaData("basicAuth", TFieldRequirementType.OPTIONAL, 
        new StructMetaData(TType.STRUCT, BasicUserAuth.class)));
    tmpMap.put(_Fields.BEARER_AUTH, new FieldMetaData("bearerAuth", TFieldRequirementType.OPTIONAL, 
        new StructMetaData(TType.STRUCT, BearerAuth.class)));
    metaDataMap = Collections.unmodifiableMap(tmpMap);
    FieldMetaData.addStructMetaDataMap(TableauServerUserAuth.class, metaDataMap);
  }

  public TableauServerUserAuth() {
  }

  /**
   * Performs a deep copy on <i>other</i>.
   */
  public TableauServerUserAuth(TableauServerUserAuth other) {
    // Each present child is rebuilt through its own copy constructor, so the copy does not share
    // these child references with other; absent fields stay null in the copy.
    if (other.isSetSite()) {
      this.site = new SiteId(other.site);
    }
    if (other.isSetBasicAuth()) {
      this.basicAuth = new BasicUserAuth(other.basicAuth);
    }
    if (other.isSetBearerAuth()) {
      this.bearerAuth = new BearerAuth(other.bearerAuth);
    }
  }

  @Override
  public TableauServerUserAuth deepCopy() {
    return new TableauServerUserAuth(this);
  }

  @Override
  public void clear() {
    // Nulling all three references makes every isSet method return false and leaves the struct in
    // the same state as a freshly constructed one.
    this.site = null;
    this.basicAuth = null;
    this.bearerAuth = null;
  }

  public SiteId getSite() {
    return this.site;
  }

  /**
   * Stores the caller's reference as is, so later changes to that object show through here;
   * passing null leaves the field unset. Returns this so setters can be chained.
   */
  public TableauServerUserAuth setSite(SiteId site) {
    this.site = site;
    return this;
  }

  public void unsetSite() {
    this.site = null;
  }

  /** Returns true if field site is set (has been assigned a value) and false otherwise */
  public boolean isSetSite() {
    return this.site != null;
  }

  /**
   * Only false has an effect; true is a no-op because presence comes from the reference itself,
   * which is why the readers assign the field before calling this with true.
   */
  public void setSiteIsSet(boolean value) {
    if (!value) {
      this.site = null;
    }
  }

  public BasicUserAuth getBasicAuth() {
    return this.basicAuth;
  }

  public TableauServerUserAuth setBasicAuth(BasicUserAuth basicAuth) {
    this.basicAuth = basicAuth;
    return this;
  }

  public void unsetBasicAuth() {
    this.basicAuth = null;
  }

  /** Returns true if field basicAuth is set (has been assigned a value) and false otherwise */
  public boolean isSetBasicAuth() {
    return this.basicAuth != null;
  }

  public void setBasicAuthIsSet(boolean value) {
    if (!value) {
      this.basicAuth = null;
    }
  }

  public BearerAuth getBearerAuth() {
    return this.bearerAuth;
  }

  public TableauServerUserAuth setBearerAuth(BearerAuth bearerAuth) {
    this.bearerAuth = bearerAuth;
    return this;
  }

  public void unsetBearerAuth() {
    this.bearerAuth = null;
  }

  /** Returns true if field bearerAuth is set (has been assigned a value) and false otherwise */
  public boolean isSetBearerAuth() {
    return this.bearerAuth != null;
  }

  public void setBearerAuthIsSet(boolean value) {
    if (!value) {
      this.bearerAuth = null;
    }
  }

  /**
   * A null value unsets the field, and a value of the wrong class fails with ClassCastException; a
   * null field argument makes the enum switch throw NullPointerException.
   */
  public void setFieldValue(_Fields field, Object value) {
    switch (field) {
    case SITE:
      if (value == null) {
        unsetSite();
      } else {
        setSite((SiteId)value);
      }
      break;

    case BASIC_AUTH:
      if (value == null) {
        unsetBasicAuth();
      } else {
        setBasicAuth((BasicUserAuth)value);
      }
      break;

    case BEARER_AUTH:
      if (value == null) {
        unsetBearerAuth();
      } else {
        setBearerAuth((BearerAuth)value);
      }
      break;

    }
  }

  /**
   * Returns null for an unset field; the exception after the switch is reached only if no case
   * matches.
   */
  public Object getFieldValue(_Fields field) {
    switch (field) {
    case SITE:
      return getSite();

    case BASIC_AUTH:
      return getBasicAuth();

    case BEARER_AUTH:
      return getBearerAuth();

    }
    throw new IllegalStateException();
  }

  /** Returns true if field corresponding to fieldID is set (has been assigned a value) and false otherwise */
  public boolean isSet(_Fields field) {
    // A null field is rejected with IllegalArgumentException before the switch, where it would
    // otherwise raise NullPointerException.
    if (field == null) {
      throw new IllegalArgumentException();
    }

    switch (field) {
    case SITE:
      return isSetSite();
    case BASIC_AUTH:
      return isSetBasicAuth();
    case BEARER_AUTH:
      return isSetBearerAuth();
    }
    throw new IllegalStateException();
  }

  @Override
  public boolean equals(Object that) {
    if (that == null)
      return false;
    if (that instanceof TableauServerUserAuth)
      return this.equals((TableauServerUserAuth)that);
    return false;
  }

  /**
   * For each field, both sides must agree on presence, and when both are present the children's
   * equals decides. For example, if this has a site and that does not, the result is false; if
   * neither has one, the check moves on.
   */
  public boolean equals(TableauServerUserAuth that) {
    if (that == null)
      return false;

    boolean this_present_site = true && this.isSetSite();
    boolean that_present_site = true && that.isSetSite();
    if (this_present_site || that_present_site) {
      if (!(this_present_site && that_present_site))
        return false;
      if (!this.site.equals(that.site))
        return false;
    }

    boolean this_present_basicAuth = true && this.isSetBasicAuth();
    boolean that_present_basicAuth = true && that.isSetBasicAuth();
    if (this_present_basicAuth || that_present_basicAuth) {
      if (!(this_present_basicAuth && that_present_basicAuth))
        return false;
      if (!this.basicAuth.equals(that.basicAuth))
        return false;
    }

    boolean this_present_bearerAuth = true && this.isSetBearerAuth();
    boolean that_present_bearerAuth = true && that.isSetBearerAuth();
    if (this_present_bearerAuth || that_present_bearerAuth) {
      if (!(this_present_bearerAuth && that_present_bearerAuth))
        return false;
      if (!this.bearerAuth.equals(that.bearerAuth))
        return false;
    }

    return true;
  }

  @Override
  public int hashCode() {
    // Mirrors equals by adding a presence flag before each value. With only basicAuth set, the
    // list is [false, true, basicAuth, false], and List.hashCode combines the elements in that
    // order.
    List<Object> list = new ArrayList<Object>();

    boolean present_site = true && (isSetSite());
    list.add(present_site);
    if (present_site)
      list.add(site);

    boolean present_basicAuth = true && (isSetBasicAuth());
    list.add(present_basicAuth);
    if (present_basicAuth)
      list.add(basicAuth);

    boolean present_bearerAuth = true && (isSetBearerAuth());
    list.add(present_bearerAuth);
    if (present_bearerAuth)
      list.add(bearerAuth);

    return list.hashCode();
  }

  @Override
  public int compareTo(TableauServerUserAuth other) {
    // Objects of different runtime classes are ordered by class name. Otherwise fields are
    // compared in id order: an unset field sorts before a set one because Boolean false is less
    // than true, so an unset site against a set one gives -1 before the values are looked at.
    if (!getClass().equals(other.getClass())) {
      return getClass().getName().compareTo(other.getClass().getName());
    }

    int lastComparison = 0;

    lastComparison = Boolean.valueOf(isSetSite()).compareTo(other.isSetSite());
    if (lastComparison != 0) {
      return lastComparison;
    }
    if (isSetSite()) {
      lastComparison = TBaseHelper.compareTo(this.site, other.site);
      if (lastComparison != 0) {
        return lastComparison;
      }
    }
    lastComparison = Boolean.valueOf(isSetBasicAuth()).compareTo(other.isSetBasicAuth());
    if (lastComparison != 0) {
      return lastComparison;
    }
    if (isSetBasicAuth()) {
      lastComparison = TBaseHelper.compareTo(this.basicAuth, other.basicAuth);
      if (lastComparison != 0) {
        return lastComparison;
      }
    }
    lastComparison = Boolean.valueOf(isSetBearerAuth()).compareTo(other.isSetBearerAuth());
    if (lastComparison != 0) {
      return lastComparison;
    }
    if (isSetBearerAuth()) {
      lastComparison = TBaseHelper.compareTo(this.bearerAuth, other.bearerAuth);
      if (lastComparison != 0) {
        return lastComparison;
      }
    }
    return 0;
  }

  public _Fields fieldForId(int fieldId) {
    return _Fields.findByThriftId(fieldId);
  }

  /**
   * A new scheme object is made by the factory on each call, so schemes hold no state between
   * reads.
   */
  public void read(TProtocol iprot) throws TException {
    schemes.get(iprot.getScheme()).getScheme().read(iprot, this);
  }

  public void write(TProtocol oprot) throws TException {
    schemes.get(oprot.getScheme()).getScheme().write(oprot, this);
  }

  @Override
  public String toString() {
    // Only set fields are printed, comma separated, so a struct with just bearerAuth set prints as
    // TableauServerUserAuth(bearerAuth:...) followed by the child's own toString.
    StringBuilder sb = new StringBuilder("TableauServerUserAuth(");
    boolean first = true;

    if (isSetSite()) {
      sb.append("site:");
      if (this.site == null) {
        sb.append("null");
      } else {
        sb.append(this.site);
      }
      first = false;
    }
    if (isSetBasicAuth()) {
      if (!first) sb.append(", ");
      sb.append("basicAuth:");
      if (this.basicAuth == null) {
        sb.append("null");
      } else {
        sb.append(this.basicAuth);
      }
      first = false;
    }
    if (isSetBearerAuth()) {
      if (!first) sb.append(", ");
      sb.append("bearerAuth:");
      if (this.bearerAuth == null) {
        sb.append("null");
      } else {
        sb.append(this.bearerAuth);
      }
      first = false;
    }
    sb.append(")");
    return sb.toString();
  }

  /**
   * This struct has no required fields of its own to check, so validation only cascades into the
   * children that are present.
   */
  public void validate() throws TException {
    // check for sub-struct validity
    if (site != null) {
      site.validate();
    }
    if (basicAuth != null) {
      basicAuth.validate();
    }
    if (bearerAuth != null) {
      bearerAuth.validate();
    }
  }

  /**
   * Java serialization is delegated to Thrift's compact encoding over the object stream; a
   * TException is rethrown as IOException so it fits the serialization contract.
   */
  private void writeObject(ObjectOutputStream out) throws IOException {
    try {
      write(new TCompactProtocol(new TIOStreamTransport(out)));
    } catch (TException te) {
      throw new IOException(te);
    }
  }

  /**
   * Deserialization does not run this class's constructors, so all fields start null and read
   * assigns only those present in the stream.
   */
  private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
    try {
      read(new TCompactProtocol(new TIOStreamTransport(in)));
    } catch (TException te) {
      throw new IOException(te);
    }
  }

  private static class TableauServerUserAuthStandardSchemeFactory implements SchemeFactory {
    public TableauServerUserAuthStandardScheme getScheme() {
      return new TableauServerUserAuthStandardScheme();
    }
  }

  private static class TableauServerUserAuthStandardScheme extends StandardScheme<TableauServerUserAuth> {

  @Override
    public void read(TProtocol iprot, TableauServerUserAuth struct) throws TException {
      TField schemeField;
      // Reads field headers until STOP, so fields may arrive in any order. A repeated id
      // overwrites the earlier value, and unknown ids or unexpected types are skipped rather than
      // failing the read.
      iprot.readStructBegin();
      while (true)
      {
        schemeField = iprot.readFieldBegin();
        if (schemeField.type == TType.STOP) { 
          break;
        }
        switch (schemeField.id) {
          case 1: // SITE
            if (schemeField.type == TType.STRUCT) {
              // A new child instance is created for each occurrence, so a value already in the
              // struct is replaced rather than merged.
              struct.site = new SiteId();
              struct.site.read(iprot);
              struct.setSiteIsSet(true);
            } else { 
              TProtocolUtil.skip(iprot, schemeField.type);
            }
            break;
          case 2: // BASIC_AUTH
            if (schemeField.type == TType.STRUCT) {
              struct.basicAuth = new BasicUserAuth();
              struct.basicAuth.read(iprot);
              struct.setBasicAuthIsSet(true);
            } else { 
              TProtocolUtil.skip(iprot, schemeField.type);
            }
            break;
          case 3: // BEARER_AUTH
            if (schemeField.type == TType.STRUCT) {
              struct.bearerAuth = new BearerAuth();
              struct.bearerAuth.read(iprot);
              struct.setBearerAuthIsSet(true);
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

      // Validation runs only after the whole struct has been consumed, so the stream stays
      // positioned past this struct even when validation throws.
      struct.validate();
    }

  @Override
    public void write(TProtocol oprot, TableauServerUserAuth struct) throws TException {
      // Validating before writeStructBegin means an invalid child fails the write before any bytes
      // of this struct are emitted.
      struct.validate();

      oprot.writeStructBegin(STRUCT_DESC);
      // Only non-null fields are written, in id order; an absent optional field produces no bytes
      // at all.
      if (struct.site != null) {
        if (struct.isSetSite()) {
          oprot.writeFieldBegin(SITE_FIELD_DESC);
          struct.site.write(oprot);
          oprot.writeFieldEnd();
        }
      }
      if (struct.basicAuth != null) {
        if (struct.isSetBasicAuth()) {
          oprot.writeFieldBegin(BASIC_AUTH_FIELD_DESC);
          struct.basicAuth.write(oprot);
          oprot.writeFieldEnd();
        }
      }
      if (struct.bearerAuth != null) {
        if (struct.isSetBearerAuth()) {
          oprot.writeFieldBegin(BEARER_AUTH_FIELD_DESC);
          struct.bearerAuth.write(oprot);
          oprot.writeFieldEnd();
        }
      }
      // The stop marker is what ends the reader's field loop, so it must come after every field
      // and before writeStructEnd.
      oprot.writeFieldStop();
      oprot.writeStructEnd();
    }

  }

  private static class TableauServerUserAuthTupleSchemeFactory implements SchemeFactory {
    public TableauServerUserAuthTupleScheme getScheme() {
      return new TableauServerUserAuthTupleScheme();
    }
  }

  private static class TableauServerUserAuthTupleScheme extends TupleScheme<TableauServerUserAuth> {

    @Override
    public void write(TProtocol prot, TableauServerUserAuth struct) throws TException {
      TTupleProtocol oprot = (TTupleProtocol) prot;
      // Bit i stands for field id i+1. With site and bearerAuth set, bits 0 and 2 are set, then
      // the two values follow in that order with no field headers, so both sides must share the
      // same field list and order.
      BitSet optionals = new BitSet();
      if (struct.isSetSite()) {
        optionals.set(0);
      }
      if (struct.isSetBasicAuth()) {
        optionals.set(1);
      }
      if (struct.isSetBearerAuth()) {
        optionals.set(2);
      }
      oprot.writeBitSet(optionals, 3);
      if (struct.isSetSite()) {
        struct.site.write(oprot);
      }
      if (struct.isSetBasicAuth()) {
        struct.basicAuth.write(oprot);
      }
      if (struct.isSetBearerAuth()) {
        struct.bearerAuth.write(oprot);
      }
    }

    @Override
    public void read(TProtocol prot, TableauServerUserAuth struct) throws TException {
      TTupleProtocol iprot = (TTupleProtocol) prot;
      // Reads the same 3-bit mask and then the values in order. Unlike the standard scheme, this
      // reader does not call validate, and a field whose bit is clear keeps whatever value the
      // struct already held.
      BitSet incoming = iprot.readBitSet(3);
      if (incoming.get(0)) {
        struct.site = new SiteId();
        struct.site.read(iprot);
        struct.setSiteIsSet(true);
      }
      if (incoming.get(1)) {
        struct.basicAuth = new BasicUserAuth();
        struct.basicAuth.read(iprot);
        struct.setBasicAuthIsSet(true);
      }
      if (incoming.get(2)) {
        struct.bearerAuth = new BearerAuth();
        struct.bearerAuth.read(iprot);
        struct.setBearerAuthIsSet(true);
      }
    }
  }

}
