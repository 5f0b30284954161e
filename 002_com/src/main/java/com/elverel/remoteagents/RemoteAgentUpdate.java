/*
 * Holds an update about a remote agent with six optional fields (name, capacity set, concurrent
 * query limit, pooled flag, version, pool id) and moves it to and from Thrift protocols. Object
 * fields count as present when non-null, while the int and boolean fields track presence in a
 * private bitfield. Accessors, equals, hashCode, compareTo, toString and both serializers go by
 * those presence checks rather than the raw values. read and write pick a scheme from the
 * protocol: the standard scheme writes tagged fields and skips unknown ones, while the tuple
 * scheme writes a six-bit presence mask and then the present values in fixed order. Java
 * serialization reuses the same path through a compact protocol.
 */
package com.elverel.remoteagents;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.BitSet;
import java.util.Collections;
import java.util.EnumMap;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.apache.thrift.EncodingUtils;
import org.apache.thrift.TBase;
import org.apache.thrift.TBaseHelper;
import org.apache.thrift.TException;
import org.apache.thrift.TFieldIdEnum;
import org.apache.thrift.TFieldRequirementType;
import org.apache.thrift.annotation.Nullable;
import org.apache.thrift.meta_data.FieldMetaData;
import org.apache.thrift.meta_data.FieldValueMetaData;
import org.apache.thrift.meta_data.SetMetaData;
import org.apache.thrift.protocol.TCompactProtocol;
import org.apache.thrift.protocol.TField;
import org.apache.thrift.protocol.TProtocol;
import org.apache.thrift.protocol.TProtocolUtil;
import org.apache.thrift.protocol.TSet;
import org.apache.thrift.protocol.TStruct;
import org.apache.thrift.protocol.TTupleProtocol;
import org.apache.thrift.protocol.TType;
import org.apache.thrift.scheme.IScheme;
import org.apache.thrift.scheme.SchemeFactory;
import org.apache.thrift.scheme.StandardScheme;
import org.apache.thrift.scheme.TupleScheme;
import org.apache.thrift.transport.TIOStreamTransport;

/**
 * Implements TBase so Thrift code can handle it generically, and Comparable so instances order by
 * field presence, then value. It is Serializable by routing Java serialization through writeObject
 * and readObject below.
 */
@SuppressWarnings({"all", "unchecked", "unused"})
public class RemoteAgentUpdate implements TBase<RemoteAgentUpdate, RemoteAgentUpdate._Fields>, Serializable, Cloneable, Comparable<RemoteAgentUpdate> {
  // Struct name passed to writeStructBegin in the standard scheme.
  private static final TStruct STRUCT_DESC = new TStruct("RemoteAgentUpdate");

  // Peers match fields by these ids 1 to 6 and their wire types. If an id or type changes, the
  // standard scheme on the other side skips the field instead of reading it.
  private static final TField AGENT_NAME_FIELD_DESC = new TField("agentName", TType.STRING, (short)1);
  private static final TField CAPACITIES_FIELD_DESC = new TField("capacities", TType.SET, (short)2);
  private static final TField CONCURRENT_QUERY_LIMIT_FIELD_DESC = new TField("concurrentQueryLimit", TType.I32, (short)3);
  private static final TField POOLED_FIELD_DESC = new TField("pooled", TType.BOOL, (short)4);
  private static final TField VERSION_FIELD_DESC = new TField("version", TType.STRING, (short)5);
  private static final TField POOL_ID_FIELD_DESC = new TField("poolId", TType.STRING, (short)6);

  // The factories are static and shared; each getScheme call returns a new scheme, and scheme() at
  // the bottom picks one per protocol.
  private static final SchemeFactory STANDARD_SCHEME_FACTORY = new RemoteAgentUpdateStandardSchemeFactory();
  private static final SchemeFactory TUPLE_SCHEME_FACTORY = new RemoteAgentUpdateTupleSchemeFactory();

  // Public fields can be assigned directly. Doing so for concurrentQueryLimit or pooled does not
  // set their presence bits, so equals, hashCode, toString and both writers ignore those values
  // until the matching setter or setXIsSet(true) is called.
  public @Nullable String agentName; // optional
  // Holds whatever Set the caller passed to setCapacities; the copy constructor and both readers
  // build an EnumSet instead.
  public @Nullable Set<RemoteAgentCapacityType> capacities; // optional
  public int concurrentQueryLimit; // optional
  public boolean pooled; // optional
  public @Nullable String version; // optional
  public @Nullable String poolId; // optional

  /** The set of fields this struct contains, along with convenience methods for finding and manipulating them. */
  public enum _Fields implements TFieldIdEnum {
    AGENT_NAME((short)1, "agentName"),
    CAPACITIES((short)2, "capacities"),
    CONCURRENT_QUERY_LIMIT((short)3, "concurrentQueryLimit"),
    POOLED((short)4, "pooled"),
    VERSION((short)5, "version"),
    POOL_ID((short)6, "poolId");

    /**
     * Maps wire field names to constants; the static block below fills it once from every enum
     * value.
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
    public static @Nullable _Fields findByThriftId(int fieldId) {
      // Unknown ids, such as 0 or 7, reach the default and return null, which is how callers
      // detect fields this struct does not know.
      switch(fieldId) {
        case 1: // AGENT_NAME
          return AGENT_NAME;
        case 2: // CAPACITIES
          return CAPACITIES;
        case 3: // CONCURRENT_QUERY_LIMIT
          return CONCURRENT_QUERY_LIMIT;
        case 4: // POOLED
          return POOLED;
        case 5: // VERSION
          return VERSION;
        case 6: // POOL_ID
          return POOL_ID;
        default:
          return null;
      }
    }

    /**
     * Find the _Fields constant that matches fieldId, throwing an exception
     * if it is not found.
     */
    public static _Fields findByThriftIdOrThrow(int fieldId) {
      // Turns the null from findByThriftId into an IllegalArgumentException; for example, id 9
      // gives the message Field 9 doesn't exist!
      _Fields fields = findByThriftId(fieldId);
      if (fields == null) throw new IllegalArgumentException("Field " + fieldId + " doesn't exist!");
      return fields;
    }

    /**
     * Find the _Fields constant that matches name, or null if its not found.
     */
    public static @Nullable _Fields findByName(String name) {
      // Exact, case-sensitive lookup of a wire name such as poolId; an unknown name returns null.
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
  private static final int __CONCURRENTQUERYLIMIT_ISSET_ID = 0;
  // Bit positions inside __isset_bitfield: concurrentQueryLimit uses bit 0 and pooled uses bit 1.
  private static final int __POOLED_ISSET_ID = 1;
  // Presence flags for the two primitive fields, which cannot use null. For example, after
  // setConcurrentQueryLimit(5) and setPooled(false) the byte is 3, and unsetPooled brings it back
  // to 1.
  private byte __isset_bitfield = 0;
  private static final _Fields optionals[] = {_Fields.AGENT_NAME,_Fields.CAPACITIES,_Fields.CONCURRENT_QUERY_LIMIT,_Fields.POOLED,_Fields.VERSION,_Fields.POOL_ID};
  public static final Map<_Fields, FieldMetaData> metaDataMap;
  static {
    // EnumMap keeps entries in field order. The map is wrapped as unmodifiable and registered with
    // FieldMetaData so generic Thrift code can look up this struct's field types by class.
    Map<_Fields, FieldMetaData> tmpMap = new EnumMap<_Fields, FieldMetaData>(_Fields.class);
    tmpMap.put(_Fields.AGENT_NAME, new FieldMetaData("agentName", TFieldRequirementType.OPTIONAL, 
        new FieldValueMetaData(TType.STRING)));
    // capacities is described as a set of enum values, which is why both schemes carry each
    // element as an i32.
    tmpMap.put(_Fields.CAPACITIES, new FieldMetaData("capacities", TFieldRequirementType.OPTIONAL, 
        new SetMetaData(TType.SET, 
            new FieldValueMetaData(TType.ENUM, "RemoteAgentCapacityType"))));
    tmpMap.put(_Fields.CONCURRENT_QUERY_LIMIT, new FieldMetaData("concurrentQueryLimit", TFieldRequirementType.OPTIONAL, 
        new FieldValueMetaData(TType.I32)));
    tmpMap.put(_Fields.POOLED, new FieldMetaData("pooled", TFieldRequirementType.OPTIONAL, 
        new FieldValueMetaData(TType.BOOL)));
    tmpMap.put(_Fields.VERSION, new FieldMetaData("version", TFieldRequirementType.OPTIONAL, 
        new FieldValueMetaData(TType.STRING)));
    tmpMap.put(_Fields.POOL_ID, new FieldMetaData("poolId", TFieldRequirementType.OPTIONAL, 
        new FieldValueMetaData(TType.STRING)));
    metaDataMap = Collections.unmodifiableMap(tmpMap);
    FieldMetaData.addStructMetaDataMap(RemoteAgentUpdate.class, metaDataMap);
  }

  // All fields start unset: object fields are null, and the primitives are zero and false with no
  // presence bits.
  public RemoteAgentUpdate() {
  }

  /**
   * Performs a deep copy on <i>other</i>.
   */
  public RemoteAgentUpdate(RemoteAgentUpdate other) {
    // The bitfield is copied first so that presence of concurrentQueryLimit and pooled matches the
    // source, because those two values are copied below without any check.
    __isset_bitfield = other.__isset_bitfield;
    if (other.isSetAgentName()) {
      this.agentName = other.agentName;
    }
    if (other.isSetCapacities()) {
      // The capacity set is rebuilt as a new EnumSet so that later changes to either object's set
      // do not affect the other. Strings are shared because they are immutable.
      Set<RemoteAgentCapacityType> __this__capacities = EnumSet.noneOf(RemoteAgentCapacityType.class);
      for (RemoteAgentCapacityType other_element : other.capacities) {
        __this__capacities.add(other_element);
      }
      this.capacities = __this__capacities;
    }
    this.concurrentQueryLimit = other.concurrentQueryLimit;
    this.pooled = other.pooled;
    if (other.isSetVersion()) {
      this.version = other.version;
    }
    if (other.isSetPoolId()) {
      this.poolId = other.poolId;
    }
  }

  // Returns an independent copy made by the copy constructor.
  public RemoteAgentUpdate deepCopy() {
    return new RemoteAgentUpdate(this);
  }

  @Override
  public void clear() {
    // Object fields are nulled to mark them unset. The primitives need both their presence bit
    // cleared and their value reset, so a cleared struct equals a freshly constructed one.
    this.agentName = null;
    this.capacities = null;
    setConcurrentQueryLimitIsSet(false);
    this.concurrentQueryLimit = 0;
    setPooledIsSet(false);
    this.pooled = false;
    this.version = null;
    this.poolId = null;
  }

  public @Nullable String getAgentName() {
    return this.agentName;
  }

  public RemoteAgentUpdate setAgentName(@Nullable String agentName) {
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

  // Passing true has no effect here. Presence of object fields comes only from a non-null value,
  // so a value must be assigned to mark the field set.
  public void setAgentNameIsSet(boolean value) {
    if (!value) {
      this.agentName = null;
    }
  }

  // An unset set reports size 0, so size alone cannot tell an absent field from an empty one;
  // isSetCapacities makes that distinction.
  public int getCapacitiesSize() {
    return (this.capacities == null) ? 0 : this.capacities.size();
  }

  // Returns null rather than an empty iterator when the field is unset.
  public @Nullable Iterator<RemoteAgentCapacityType> getCapacitiesIterator() {
    return (this.capacities == null) ? null : this.capacities.iterator();
  }

  // Creates an EnumSet on first use so that elements can be added to an unset field. If a
  // different Set was stored through setCapacities, the element goes into that set.
  public void addToCapacities(RemoteAgentCapacityType elem) {
    if (this.capacities == null) {
      this.capacities = EnumSet.noneOf(RemoteAgentCapacityType.class);
    }
    this.capacities.add(elem);
  }

  public @Nullable Set<RemoteAgentCapacityType> getCapacities() {
    return this.capacities;
  }

  // Stores the reference as given, with no copy, so later changes by the caller show through; null
  // unsets the field.
  public RemoteAgentUpdate setCapacities(@Nullable Set<RemoteAgentCapacityType> capacities) {
    this.capacities = capacities;
    return this;
  }

  public void unsetCapacities() {
    this.capacities = null;
  }

  /** Returns true if field capacities is set (has been assigned a value) and false otherwise */
  public boolean isSetCapacities() {
    return this.capacities != null;
  }

  // As with agentName, only false has an effect.
  public void setCapacitiesIsSet(boolean value) {
    if (!value) {
      this.capacities = null;
    }
  }

  public int getConcurrentQueryLimit() {
    return this.concurrentQueryLimit;
  }

  // Setting the value always marks it present, even for 0. This is how a zero that was sent is
  // told apart from an absent limit.
  public RemoteAgentUpdate setConcurrentQueryLimit(int concurrentQueryLimit) {
    this.concurrentQueryLimit = concurrentQueryLimit;
    setConcurrentQueryLimitIsSet(true);
    return this;
  }

  // Only the presence bit is cleared. The old value stays in the field and is still returned by
  // getConcurrentQueryLimit and getFieldValue, but equals, hashCode and the writers ignore it.
  public void unsetConcurrentQueryLimit() {
    __isset_bitfield = EncodingUtils.clearBit(__isset_bitfield, __CONCURRENTQUERYLIMIT_ISSET_ID);
  }

  /** Returns true if field concurrentQueryLimit is set (has been assigned a value) and false otherwise */
  public boolean isSetConcurrentQueryLimit() {
    return EncodingUtils.testBit(__isset_bitfield, __CONCURRENTQUERYLIMIT_ISSET_ID);
  }

  public void setConcurrentQueryLimitIsSet(boolean value) {
    __isset_bitfield = EncodingUtils.setBit(__isset_bitfield, __CONCURRENTQUERYLIMIT_ISSET_ID, value);
  }

  // Returns false both when the field is unset and when it is set to false; use isSetPooled to
  // tell them apart.
  public boolean isPooled() {
    return this.pooled;
  }

  public RemoteAgentUpdate setPooled(boolean pooled) {
    this.pooled = pooled;
    setPooledIsSet(true);
    return this;
  }

  // As with unsetConcurrentQueryLimit, the stored flag is left as it was.
  public void unsetPooled() {
    __isset_bitfield = EncodingUtils.clearBit(__isset_bitfield, __POOLED_ISSET_ID);
  }

  /** Returns true if field pooled is set (has been assigned a value) and false otherwise */
  public boolean isSetPooled() {
    return EncodingUtils.testBit(__isset_bitfield, __POOLED_ISSET_ID);
  }

  public void setPooledIsSet(boolean value) {
    __isset_bitfield = EncodingUtils.setBit(__isset_bitfield, __POOLED_ISSET_ID, value);
  }

  public @Nullable String getVersion() {
    return this.version;
  }

  public RemoteAgentUpdate setVersion(@Nullable String version) {
    this.version = version;
    return this;
  }

  public void unsetVersion() {
    this.version = null;
  }

  /** Returns true if field version is set (has been assigned a value) and false otherwise */
  public boolean isSetVersion() {
    return this.version != null;
  }

  public void setVersionIsSet(boolean value) {
    if (!value) {
      this.version = null;
    }
  }

  public @Nullable String getPoolId() {
    return this.poolId;
  }

  public RemoteAgentUpdate setPoolId(@Nullable String poolId) {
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

  // Generic setter keyed by field: null unsets the field, and any other value is cast to the
  // field's type, so a wrong type throws ClassCastException. Primitives arrive boxed as Integer or
  // Boolean and are unboxed into the typed setters, which also mark them present.
  public void setFieldValue(_Fields field, @Nullable Object value) {
    switch (field) {
    case AGENT_NAME:
      if (value == null) {
        unsetAgentName();
      } else {
        setAgentName((String)value);
      }
      break;

    case CAPACITIES:
      if (value == null) {
        unsetCapacities();
      } else {
        setCapacities((Set<RemoteAgentCapacityType>)value);
      }
      break;

    case CONCURRENT_QUERY_LIMIT:
      if (value == null) {
        unsetConcurrentQueryLimit();
      } else {
        setConcurrentQueryLimit((Integer)value);
      }
      break;

    case POOLED:
      if (value == null) {
        unsetPooled();
      } else {
        setPooled((Boolean)value);
      }
      break;

    case VERSION:
      if (value == null) {
        unsetVersion();
      } else {
        setVersion((String)value);
      }
      break;

    case POOL_ID:
      if (value == null) {
        unsetPoolId();
      } else {
        setPoolId((String)value);
      }
      break;

    }
  }

  // Returns the raw value whether or not the field is present, boxing the primitives. An unset
  // concurrentQueryLimit therefore comes back as its stored int (0 on a new object) rather than
  // null. A null field argument fails at the switch with NullPointerException.
  public @Nullable Object getFieldValue(_Fields field) {
    switch (field) {
    case AGENT_NAME:
      return getAgentName();

    case CAPACITIES:
      return getCapacities();

    case CONCURRENT_QUERY_LIMIT:
      return getConcurrentQueryLimit();

    case POOLED:
      return isPooled();

    case VERSION:
      return getVersion();

    case POOL_ID:
      return getPoolId();

    }
    // Only reached if a constant is added to _Fields without a matching case above.
    throw new IllegalStateException();
  }

  /** Returns true if field corresponding to fieldID is set (has been assigned a value) and false otherwise */
  public boolean isSet(_Fields field) {
    // Unlike getFieldValue, this method rejects a null field with IllegalArgumentException before
    // the switch.
    if (field == null) {
      throw new IllegalArgumentException();
    }

    switch (field) {
    case AGENT_NAME:
      return isSetAgentName();
    case CAPACITIES:
      return isSetCapacities();
    case CONCURRENT_QUERY_LIMIT:
      return isSetConcurrentQueryLimit();
    case POOLED:
      return isSetPooled();
    case VERSION:
      return isSetVersion();
    case POOL_ID:
      return isSetPoolId();
    }
    throw new IllegalStateException();
  }

  @Override
  public boolean equals(Object that) {
    // Any object that is not a RemoteAgentUpdate, including null, is unequal.
    if (that instanceof RemoteAgentUpdate)
      return this.equals((RemoteAgentUpdate)that);
    return false;
  }

  public boolean equals(RemoteAgentUpdate that) {
    if (that == null)
      return false;
    if (this == that)
      return true;

    // Each field follows the same rule. If it is present on only one side, the objects differ; if
    // present on both, the values must match; if absent on both, the stored values are not
    // compared. So two objects with concurrentQueryLimit unset but holding 5 and 7 are still
    // equal.
    boolean this_present_agentName = true && this.isSetAgentName();
    boolean that_present_agentName = true && that.isSetAgentName();
    if (this_present_agentName || that_present_agentName) {
      if (!(this_present_agentName && that_present_agentName))
        return false;
      if (!this.agentName.equals(that.agentName))
        return false;
    }

    boolean this_present_capacities = true && this.isSetCapacities();
    boolean that_present_capacities = true && that.isSetCapacities();
    if (this_present_capacities || that_present_capacities) {
      if (!(this_present_capacities && that_present_capacities))
        return false;
      // Set equality ignores iteration order and the Set implementation, so an EnumSet and a
      // HashSet with the same members match.
      if (!this.capacities.equals(that.capacities))
        return false;
    }

    boolean this_present_concurrentQueryLimit = true && this.isSetConcurrentQueryLimit();
    boolean that_present_concurrentQueryLimit = true && that.isSetConcurrentQueryLimit();
    if (this_present_concurrentQueryLimit || that_present_concurrentQueryLimit) {
      if (!(this_present_concurrentQueryLimit && that_present_concurrentQueryLimit))
        return false;
      if (this.concurrentQueryLimit != that.concurrentQueryLimit)
        return false;
    }

    boolean this_present_pooled = true && this.isSetPooled();
    boolean that_present_pooled = true && that.isSetPooled();
    if (this_present_pooled || that_present_pooled) {
      if (!(this_present_pooled && that_present_pooled))
        return false;
      if (this.pooled != that.pooled)
        return false;
    }

    boolean this_present_version = true && this.isSetVersion();
    boolean that_present_version = true && that.isSetVersion();
    if (this_present_version || that_present_version) {
      if (!(this_present_version && that_present_version))
        return false;
      if (!this.version.equals(that.version))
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

    return true;
  }

  @Override
  public int hashCode() {
    // Mixes in a presence marker for each field (131071 when set, 524287 when not) and, only when
    // the field is set, its value. Unset fields with stale primitive values therefore hash the
    // same way equals treats them. For example, an unset agentName gives 1*8191+524287 = 532478
    // after the first step; later steps wrap on int overflow, which Java defines.
    int hashCode = 1;

    hashCode = hashCode * 8191 + ((isSetAgentName()) ? 131071 : 524287);
    if (isSetAgentName())
      hashCode = hashCode * 8191 + agentName.hashCode();

    hashCode = hashCode * 8191 + ((isSetCapacities()) ? 131071 : 524287);
    if (isSetCapacities())
      hashCode = hashCode * 8191 + capacities.hashCode();

    hashCode = hashCode * 8191 + ((isSetConcurrentQueryLimit()) ? 131071 : 524287);
    if (isSetConcurrentQueryLimit())
      hashCode = hashCode * 8191 + concurrentQueryLimit;

    hashCode = hashCode * 8191 + ((isSetPooled()) ? 131071 : 524287);
    // The boolean value reuses the same two constants: 131071 for true and 524287 for false.
    if (isSetPooled())
      hashCode = hashCode * 8191 + ((pooled) ? 131071 : 524287);

    hashCode = hashCode * 8191 + ((isSetVersion()) ? 131071 : 524287);
    if (isSetVersion())
      hashCode = hashCode * 8191 + version.hashCode();

    hashCode = hashCode * 8191 + ((isSetPoolId()) ? 131071 : 524287);
    if (isSetPoolId())
      hashCode = hashCode * 8191 + poolId.hashCode();

    return hashCode;
  }

  @Override
  public int compareTo(RemoteAgentUpdate other) {
    // Objects of different runtime classes, such as subclasses, are ordered by class name before
    // any field is examined.
    if (!getClass().equals(other.getClass())) {
      return getClass().getName().compareTo(other.getClass().getName());
    }

    int lastComparison = 0;

    // Fields are compared in id order. Each is compared first by presence, where unset sorts
    // before set because false < true, and then by value only when both are set; the first
    // difference decides. A struct with no agentName therefore sorts before any struct that has
    // one, whatever its other fields hold.
    lastComparison = Boolean.valueOf(isSetAgentName()).compareTo(other.isSetAgentName());
    if (lastComparison != 0) {
      return lastComparison;
    }
    if (isSetAgentName()) {
      lastComparison = TBaseHelper.compareTo(this.agentName, other.agentName);
      if (lastComparison != 0) {
        return lastComparison;
      }
    }
    lastComparison = Boolean.valueOf(isSetCapacities()).compareTo(other.isSetCapacities());
    if (lastComparison != 0) {
      return lastComparison;
    }
    if (isSetCapacities()) {
      // Set ordering is delegated to TBaseHelper.
      lastComparison = TBaseHelper.compareTo(this.capacities, other.capacities);
      if (lastComparison != 0) {
        return lastComparison;
      }
    }
    lastComparison = Boolean.valueOf(isSetConcurrentQueryLimit()).compareTo(other.isSetConcurrentQueryLimit());
    if (lastComparison != 0) {
      return lastComparison;
    }
    if (isSetConcurrentQueryLimit()) {
      lastComparison = TBaseHelper.compareTo(this.concurrentQueryLimit, other.concurrentQueryLimit);
      if (lastComparison != 0) {
        return lastComparison;
      }
    }
    lastComparison = Boolean.valueOf(isSetPooled()).compareTo(other.isSetPooled());
    if (lastComparison != 0) {
      return lastComparison;
    }
    if (isSetPooled()) {
      lastComparison = TBaseHelper.compareTo(this.pooled, other.pooled);
      if (lastComparison != 0) {
        return lastComparison;
      }
    }
    lastComparison = Boolean.valueOf(isSetVersion()).compareTo(other.isSetVersion());
    if (lastComparison != 0) {
      return lastComparison;
    }
    if (isSetVersion()) {
      lastComparison = TBaseHelper.compareTo(this.version, other.version);
      if (lastComparison != 0) {
        return lastComparison;
      }
    }
    lastComparison = Boolean.valueOf(isSetPoolId()).compareTo(other.isSetPoolId());
    if (lastComparison != 0) {
      return lastComparison;
    }
    if (isSetPoolId()) {
      lastComparison = TBaseHelper.compareTo(this.poolId, other.poolId);
      if (lastComparison != 0) {
        return lastComparison;
      }
    }
    return 0;
  }

  // Maps a wire id to its constant, or to null for any id other than 1 to 6.
  public @Nullable _Fields fieldForId(int fieldId) {
    return _Fields.findByThriftId(fieldId);
  }

  // read and write both dispatch through scheme(), so the same struct can be carried by a standard
  // or a tuple protocol.
  public void read(TProtocol iprot) throws TException {
    scheme(iprot).read(iprot, this);
  }

  public void write(TProtocol oprot) throws TException {
    scheme(oprot).write(oprot, this);
  }

  @Override
  public String toString() {
    // Lists only present fields, in id order and separated by commas; an empty struct prints
    // RemoteAgentUpdate().
    StringBuilder sb = new StringBuilder("RemoteAgentUpdate(");
    boolean first = true;

    if (isSetAgentName()) {
      sb.append("agentName:");
      if (this.agentName == null) {
        sb.append("null");
      } else {
        sb.append(this.agentName);
      }
      first = false;
    }
    if (isSetCapacities()) {
      if (!first) sb.append(", ");
      sb.append("capacities:");
      if (this.capacities == null) {
        sb.append("null");
      } else {
        sb.append(this.capacities);
      }
      first = false;
    }
    if (isSetConcurrentQueryLimit()) {
      if (!first) sb.append(", ");
      sb.append("concurrentQueryLimit:");
      sb.append(this.concurrentQueryLimit);
      first = false;
    }
    if (isSetPooled()) {
      if (!first) sb.append(", ");
      sb.append("pooled:");
      sb.append(this.pooled);
      first = false;
    }
    if (isSetVersion()) {
      if (!first) sb.append(", ");
      sb.append("version:");
      if (this.version == null) {
        sb.append("null");
      } else {
        sb.append(this.version);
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
    sb.append(")");
    return sb.toString();
  }

  // No field is required, so any combination of fields is accepted; both standard scheme methods
  // still call this.
  public void validate() throws TException {
  }

  // Java serialization writes the struct's Thrift compact encoding into the object stream instead
  // of using default field serialization. TException is wrapped in IOException because these
  // serialization hooks may only throw IOException.
  private void writeObject(ObjectOutputStream out) throws IOException {
    try {
      write(new TCompactProtocol(new TIOStreamTransport(out)));
    } catch (TException te) {
      throw new IOException(te);
    }
  }

  private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
    try {
      // Java deserialization doesn't run the default constructor, so the isset bits must be reset here.
      __isset_bitfield = 0;
      read(new TCompactProtocol(new TIOStreamTransport(in)));
    } catch (TException te) {
      throw new IOException(te);
    }
  }

  private static class RemoteAgentUpdateStandardSchemeFactory implements SchemeFactory {
    public RemoteAgentUpdateStandardScheme getScheme() {
      return new RemoteAgentUpdateStandardScheme();
    }
  }

  private static class RemoteAgentUpdateStandardScheme extends StandardScheme<RemoteAgentUpdate> {

    /**
     * Reads fields in whatever order they arrive, until a STOP marker. Fields missing from the
     * input keep whatever value the struct already held, because nothing is cleared first.
     */
    public void read(TProtocol iprot, RemoteAgentUpdate struct) throws TException {
      TField schemeField;
      iprot.readStructBegin();
      while (true)
      {
        schemeField = iprot.readFieldBegin();
        if (schemeField.type == TType.STOP) { 
          break;
        }
        // A known id that arrives with an unexpected wire type is skipped like an unknown id, so
        // mismatched peers lose that field rather than failing.
        switch (schemeField.id) {
          case 1: // AGENT_NAME
            if (schemeField.type == TType.STRING) {
              struct.agentName = iprot.readString();
              struct.setAgentNameIsSet(true);
            } else { 
              TProtocolUtil.skip(iprot, schemeField.type);
            }
            break;
          case 2: // CAPACITIES
            if (schemeField.type == TType.SET) {
              {
                TSet _set280 = iprot.readSetBegin();
                // Values for which findByValue returns null are dropped, so the resulting set can
                // be smaller than the size on the wire. The new set replaces any previous one.
                struct.capacities = EnumSet.noneOf(RemoteAgentCapacityType.class);
                for (int _i281 = 0; _i281 < _set280.size; ++_i281)
                {
                  RemoteAgentCapacityType _elem282;
                  _elem282 = RemoteAgentCapacityType.findByValue(iprot.readI32());
                  if (_elem282 != null)
                  {
                    struct.capacities.add(_elem282);
                  }
                }
                iprot.readSetEnd();
              }
              struct.setCapacitiesIsSet(true);
            } else { 
              TProtocolUtil.skip(iprot, schemeField.type);
            }
            break;
          case 3: // CONCURRENT_QUERY_LIMIT
            if (schemeField.type == TType.I32) {
              struct.concurrentQueryLimit = iprot.readI32();
              struct.setConcurrentQueryLimitIsSet(true);
            } else { 
              TProtocolUtil.skip(iprot, schemeField.type);
            }
            break;
          case 4: // POOLED
            if (schemeField.type == TType.BOOL) {
              struct.pooled = iprot.readBool();
              struct.setPooledIsSet(true);
            } else { 
              TProtocolUtil.skip(iprot, schemeField.type);
            }
            break;
          case 5: // VERSION
            if (schemeField.type == TType.STRING) {
              struct.version = iprot.readString();
              struct.setVersionIsSet(true);
            } else { 
              TProtocolUtil.skip(iprot, schemeField.type);
            }
            break;
          case 6: // POOL_ID
            if (schemeField.type == TType.STRING) {
              struct.poolId = iprot.readString();
              struct.setPoolIdIsSet(true);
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

      // Runs only after the whole struct is read, so any check here sees the final state.
      struct.validate();
    }

    /**
     * Validation runs before anything is written, so a failure leaves the protocol untouched.
     */
    public void write(TProtocol oprot, RemoteAgentUpdate struct) throws TException {
      struct.validate();

      oprot.writeStructBegin(STRUCT_DESC);
      // Only present fields are written, in id order, and the STOP marker at the end tells read
      // where the struct ends.
      if (struct.agentName != null) {
        if (struct.isSetAgentName()) {
          oprot.writeFieldBegin(AGENT_NAME_FIELD_DESC);
          oprot.writeString(struct.agentName);
          oprot.writeFieldEnd();
        }
      }
      if (struct.capacities != null) {
        if (struct.isSetCapacities()) {
          oprot.writeFieldBegin(CAPACITIES_FIELD_DESC);
          {
            // The set header gives the i32 element type and the count, and each enum is then
            // written as its getValue number.
            oprot.writeSetBegin(new TSet(TType.I32, struct.capacities.size()));
            for (RemoteAgentCapacityType _iter283 : struct.capacities)
            {
              oprot.writeI32(_iter283.getValue());
            }
            oprot.writeSetEnd();
          }
          oprot.writeFieldEnd();
        }
      }
      if (struct.isSetConcurrentQueryLimit()) {
        oprot.writeFieldBegin(CONCURRENT_QUERY_LIMIT_FIELD_DESC);
        oprot.writeI32(struct.concurrentQueryLimit);
        oprot.writeFieldEnd();
      }
      if (struct.isSetPooled()) {
        oprot.writeFieldBegin(POOLED_FIELD_DESC);
        oprot.writeBool(struct.pooled);
        oprot.writeFieldEnd();
      }
      if (struct.version != null) {
        if (struct.isSetVersion()) {
          oprot.writeFieldBegin(VERSION_FIELD_DESC);
          oprot.writeString(struct.version);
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
      oprot.writeFieldStop();
      oprot.writeStructEnd();
    }

  }

  private static class RemoteAgentUpdateTupleSchemeFactory implements SchemeFactory {
    public RemoteAgentUpdateTupleScheme getScheme() {
      return new RemoteAgentUpdateTupleScheme();
    }
  }

  // The tuple encoding has no field ids or type tags. Both sides must share this exact field order
  // and bit layout, or the reader will misinterpret the bytes.
  private static class RemoteAgentUpdateTupleScheme extends TupleScheme<RemoteAgentUpdate> {

    @Override
    public void write(TProtocol prot, RemoteAgentUpdate struct) throws TException {
      TTupleProtocol oprot = (TTupleProtocol) prot;
      // Bit i marks field i+1 as present; for example, if only agentName and pooled are set, bits
      // 0 and 3 are on.
      BitSet optionals = new BitSet();
      if (struct.isSetAgentName()) {
        optionals.set(0);
      }
      if (struct.isSetCapacities()) {
        optionals.set(1);
      }
      if (struct.isSetConcurrentQueryLimit()) {
        optionals.set(2);
      }
      if (struct.isSetPooled()) {
        optionals.set(3);
      }
      if (struct.isSetVersion()) {
        optionals.set(4);
      }
      if (struct.isSetPoolId()) {
        optionals.set(5);
      }
      // Exactly six bits are written, matching readBitSet(6) in read.
      oprot.writeBitSet(optionals, 6);
      if (struct.isSetAgentName()) {
        oprot.writeString(struct.agentName);
      }
      if (struct.isSetCapacities()) {
        {
          // Unlike the standard scheme, only the element count comes before the values, with no
          // element-type header.
          oprot.writeI32(struct.capacities.size());
          for (RemoteAgentCapacityType _iter284 : struct.capacities)
          {
            oprot.writeI32(_iter284.getValue());
          }
        }
      }
      if (struct.isSetConcurrentQueryLimit()) {
        oprot.writeI32(struct.concurrentQueryLimit);
      }
      if (struct.isSetPooled()) {
        oprot.writeBool(struct.pooled);
      }
      if (struct.isSetVersion()) {
        oprot.writeString(struct.version);
      }
      if (struct.isSetPoolId()) {
        oprot.writeString(struct.poolId);
      }
    }

    @Override
    public void read(TProtocol prot, RemoteAgentUpdate struct) throws TException {
      TTupleProtocol iprot = (TTupleProtocol) prot;
      // Reads the six-bit presence mask written by write, then the present values in the same
      // fixed order. Absent fields keep their prior values.
      BitSet incoming = iprot.readBitSet(6);
      if (incoming.get(0)) {
        struct.agentName = iprot.readString();
        struct.setAgentNameIsSet(true);
      }
      if (incoming.get(1)) {
        {
          // The element type is given as i32 here rather than read from the wire, matching the
          // count-only header that write produces.
          TSet _set285 = iprot.readSetBegin(TType.I32);
          struct.capacities = EnumSet.noneOf(RemoteAgentCapacityType.class);
          for (int _i286 = 0; _i286 < _set285.size; ++_i286)
          {
            RemoteAgentCapacityType _elem287;
            // As in the standard reader, values that findByValue cannot map are dropped.
            _elem287 = RemoteAgentCapacityType.findByValue(iprot.readI32());
            if (_elem287 != null)
            {
              struct.capacities.add(_elem287);
            }
          }
        }
        struct.setCapacitiesIsSet(true);
      }
      if (incoming.get(2)) {
        struct.concurrentQueryLimit = iprot.readI32();
        struct.setConcurrentQueryLimitIsSet(true);
      }
      if (incoming.get(3)) {
        struct.pooled = iprot.readBool();
        struct.setPooledIsSet(true);
      }
      if (incoming.get(4)) {
        struct.version = iprot.readString();
        struct.setVersionIsSet(true);
      }
      if (incoming.get(5)) {
        struct.poolId = iprot.readString();
        struct.setPoolIdIsSet(true);
      }
    }
  }

  // A protocol that reports StandardScheme gets the tagged-field scheme; any other, such as a
  // tuple protocol, gets the tuple scheme.
  private static <S extends IScheme> S scheme(TProtocol proto) {
    return (StandardScheme.class.equals(proto.getScheme()) ? STANDARD_SCHEME_FACTORY : TUPLE_SCHEME_FACTORY).getScheme();
  }
}
