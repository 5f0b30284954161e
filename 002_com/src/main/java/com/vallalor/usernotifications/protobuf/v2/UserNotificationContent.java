/*
 * Holds twelve string-keyed maps as one protocol buffer message: ints, longs, doubles, booleans,
 * strings, timestamps, four kinds of list message, an entity message and an entity-list message.
 * Bytes come in through the static parseFrom methods, which go to PARSER and then to the private
 * parsing constructor; that loop creates each map the first time its field number shows up on the
 * wire. Messages assembled in code come from Builder.buildPartial, which gives the builder's maps
 * to the new message and freezes them. The builder then copies a map before changing it again.
 * writeTo, getSerializedSize, equals and hashCode all walk the same twelve maps in field-number
 * order and then the unknown fields, caching size and hash after the first call.
 */
package com.vallalor.usernotifications.protobuf.v2;

import com.google.protobuf.AbstractParser;
import com.google.protobuf.ByteString;
import com.google.protobuf.CodedInputStream;
import com.google.protobuf.CodedOutputStream;
import com.google.protobuf.Descriptors;
import com.google.protobuf.ExtensionRegistryLite;
import com.google.protobuf.GeneratedMessageV3;
import com.google.protobuf.InvalidProtocolBufferException;
import com.google.protobuf.MapEntry;
import com.google.protobuf.MapField;
import com.google.protobuf.Message;
import com.google.protobuf.Parser;
import com.google.protobuf.Timestamp;
import com.google.protobuf.UnknownFieldSet;
import com.google.protobuf.WireFormat;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.util.Map;

/**
 * Protobuf type {@code tableau.usernotifications.v2.UserNotificationContent}
 */
public final class UserNotificationContent extends GeneratedMessageV3 implements UserNotificationContentOrBuilder {
    /**
     * Version tag for Java serialization, which the message takes on through its protobuf base
     * class.
     */
    private static final long serialVersionUID = 0L;

    /**
     * Only Builder.buildPartial uses this constructor. The base constructor takes the builder's
     * unknown fields, and buildPartial then assigns each map field directly on the result.
     */
    private UserNotificationContent(GeneratedMessageV3.Builder<?> builder) {
        super((GeneratedMessageV3.Builder) builder);
    }

    /**
     * Leaves every map field null. Readers always go through the internalGet methods, which return
     * a shared empty map for null, so this yields an empty message such as DEFAULT_INSTANCE.
     */
    private UserNotificationContent() {
    }

    /**
     * Hook the base class uses to create a fresh empty instance by reflection. The unused
     * parameter type only limits who can call it.
     */
    protected Object newInstance(UnusedPrivateParameter unused) {
        return new UserNotificationContent();
    }

    /**
     * Returns the fields the parsing loop did not recognise. They are kept so that writeTo,
     * getSerializedSize, equals and hashCode carry them along with the known maps.
     */
    public final UnknownFieldSet getUnknownFields() {
        return this.unknownFields;
    }

    /**
     * Parsing constructor, reached only through PARSER.parsePartialFrom. It reads one tag after
     * another until the input ends or an end-group tag appears, and fills whichever maps occur, in
     * whatever order they arrive.
     */
    private UserNotificationContent(CodedInputStream input, ExtensionRegistryLite extensionRegistry)
            throws InvalidProtocolBufferException {
        this();
        // A null registry is refused with NullPointerException before any byte is read, because it
        // is passed on to every nested readMessage and parseUnknownField call below.
        if (extensionRegistry == null) {
            throw new NullPointerException();
        } else {
            // One bit per map field records which maps this parse has already created, so each is
            // allocated once. Bit value 1 stands for field 1, and bit value 2048 (1 << 11) stands
            // for field 12.
            int mutable_bitField0_ = 0;
            // Collects every tag with no case below, so fields this class does not define survive
            // a parse followed by writeTo instead of being dropped.
            UnknownFieldSet.Builder unknownFields = UnknownFieldSet.newBuilder();

            try {
                boolean done = false;

                while (!done) {
                    // readTag returns 0 once the input is exhausted, and case 0 then ends the loop
                    // normally.
                    int tag = input.readTag();
                    // Each tag is (field number << 3) | length-delimited wire type.
                    switch (tag) {
                        // Clean end of input; whatever maps were filled so far make up the
                        // message.
                        case 0:
                            done = true;
                            break;
                        // Tag 10 is field 1, because 1 << 3 is 8 and the length-delimited wire
                        // type 2 brings it to 10. The same arithmetic gives 18 for field 2, rising
                        // by 8 per field up to 98 for field 12.
                        case 10:
                            // The first field 1 entry creates the map and sets bit value 1. Later
                            // field 1 entries skip this block and add to the same map.
                            if ((mutable_bitField0_ & 1) == 0) {
                                this.intFields_ = MapField.newMapField(IntFieldsDefaultEntryHolder.defaultEntry);
                                mutable_bitField0_ |= 1;
                            }

                            // Each map entry arrives as its own small length-delimited message
                            // holding a key and a value. It is decoded with the parser of the int
                            // default entry, which knows the key is a string and the value an
                            // int32.
                            MapEntry<String, Integer> intFields__ =
                                    (MapEntry) input.readMessage(IntFieldsDefaultEntryHolder.defaultEntry.getParserForType(),
                                            extensionRegistry);
                            // put lets a key repeated on the wire keep only its last value. For
                            // example, entries a=1 then a=5 leave a mapped to 5, and the count
                            // stays at one.
                            this.intFields_.getMutableMap().put((String) intFields__.getKey(), intFields__.getValue());
                            break;
                        // Field 2 arrives under tag 18, which is (2 << 3) | 2, and its creation is
                        // flagged by bit value 2.
                        case 18:
                            if ((mutable_bitField0_ & 2) == 0) {
                                this.longFields_ = MapField.newMapField(LongFieldsDefaultEntryHolder.defaultEntry);
                                mutable_bitField0_ |= 2;
                            }

                            MapEntry<String, Long> longFields__ =
                                    (MapEntry) input.readMessage(LongFieldsDefaultEntryHolder.defaultEntry.getParserForType(),
                                            extensionRegistry);
                            // An entry whose value part is missing on the wire decodes to the
                            // default entry's value, which is 0L for this map.
                            this.longFields_.getMutableMap().put((String) longFields__.getKey(), longFields__.getValue());
                            break;
                        // Field 3 arrives under tag 26 and is flagged by bit value 4. Its entries
                        // decode to double values.
                        case 26:
                            if ((mutable_bitField0_ & 4) == 0) {
                                this.doubleFields_ = MapField.newMapField(DoubleFieldsDefaultEntryHolder.defaultEntry);
                                mutable_bitField0_ |= 4;
                            }

                            MapEntry<String, Double> doubleFields__ =
                                    (MapEntry) input.readMessage(DoubleFieldsDefaultEntryHolder.defaultEntry.getParserForType(),
                                            extensionRegistry);
                            this.doubleFields_.getMutableMap().put((String) doubleFields__.getKey(),
                                    doubleFields__.getValue());
                            break;
                        // Field 4 arrives under tag 34 and is flagged by bit value 8. A missing
                        // value in an entry decodes to false.
                        case 34:
                            if ((mutable_bitField0_ & 8) == 0) {
                                this.booleanFields_ = MapField.newMapField(BooleanFieldsDefaultEntryHolder.defaultEntry);
                                mutable_bitField0_ |= 8;
                            }

                            MapEntry<String, Boolean> booleanFields__ =
                                    (MapEntry) input.readMessage(BooleanFieldsDefaultEntryHolder.defaultEntry.getParserForType(),
                                            extensionRegistry);
                            this.booleanFields_.getMutableMap().put((String) booleanFields__.getKey(),
                                    booleanFields__.getValue());
                            break;
                        // Field 5 arrives under tag 42 and is flagged by bit value 16. Both key
                        // and value of each entry are strings.
                        case 42:
                            if ((mutable_bitField0_ & 16) == 0) {
                                this.stringFields_ = MapField.newMapField(StringFieldsDefaultEntryHolder.defaultEntry);
                                mutable_bitField0_ |= 16;
                            }

                            MapEntry<String, String> stringFields__ =
                                    (MapEntry) input.readMessage(StringFieldsDefaultEntryHolder.defaultEntry.getParserForType(),
                                            extensionRegistry);
                            this.stringFields_.getMutableMap().put((String) stringFields__.getKey(),
                                    stringFields__.getValue());
                            break;
                        // Field 6 arrives under tag 50 and is flagged by bit value 32. Each value
                        // is a Timestamp message nested inside the entry.
                        case 50:
                            if ((mutable_bitField0_ & 32) == 0) {
                                this.instantFields_ = MapField.newMapField(InstantFieldsDefaultEntryHolder.defaultEntry);
                                mutable_bitField0_ |= 32;
                            }

                            MapEntry<String, Timestamp> instantFields__ =
                                    (MapEntry) input.readMessage(InstantFieldsDefaultEntryHolder.defaultEntry.getParserForType(),
                                            extensionRegistry);
                            this.instantFields_.getMutableMap().put((String) instantFields__.getKey(),
                                    instantFields__.getValue());
                            break;
                        // Field 7 arrives under tag 58 and is flagged by bit value 64, which is 1
                        // << 6. From here on every value is a list message rather than a scalar.
                        case 58:
                            if ((mutable_bitField0_ & 64) == 0) {
                                this.intLists_ = MapField.newMapField(IntListsDefaultEntryHolder.defaultEntry);
                                mutable_bitField0_ |= 64;
                            }

                            MapEntry<String, Int32List> intLists__ =
                                    (MapEntry) input.readMessage(IntListsDefaultEntryHolder.defaultEntry.getParserForType(),
                                            extensionRegistry);
                            this.intLists_.getMutableMap().put((String) intLists__.getKey(), intLists__.getValue());
                            break;
                        // Field 8 arrives under tag 66, which is (8 << 3) | 2, and is flagged by
                        // bit value 128.
                        case 66:
                            if ((mutable_bitField0_ & 128) == 0) {
                                this.longLists_ = MapField.newMapField(LongListsDefaultEntryHolder.defaultEntry);
                                mutable_bitField0_ |= 128;
                            }

                            MapEntry<String, Int64List> longLists__ =
                                    (MapEntry) input.readMessage(LongListsDefaultEntryHolder.defaultEntry.getParserForType(),
                                            extensionRegistry);
                            this.longLists_.getMutableMap().put((String) longLists__.getKey(), longLists__.getValue());
                            break;
                        // Field 9 arrives under tag 74 and is flagged by bit value 256.
                        case 74:
                            if ((mutable_bitField0_ & 256) == 0) {
                                this.doubleLists_ = MapField.newMapField(DoubleListsDefaultEntryHolder.defaultEntry);
                                mutable_bitField0_ |= 256;
                            }

                            MapEntry<String, DoubleList> doubleLists__ =
                                    (MapEntry) input.readMessage(DoubleListsDefaultEntryHolder.defaultEntry.getParserForType(),
                                            extensionRegistry);
                            this.doubleLists_.getMutableMap().put((String) doubleLists__.getKey(),
                                    doubleLists__.getValue());
                            break;
                        // Field 10 arrives under tag 82 and is flagged by bit value 512.
                        case 82:
                            if ((mutable_bitField0_ & 512) == 0) {
                                this.stringLists_ = MapField.newMapField(StringListsDefaultEntryHolder.defaultEntry);
                                mutable_bitField0_ |= 512;
                            }

                            MapEntry<String, StringList> stringLists__ =
                                    (MapEntry) input.readMessage(StringListsDefaultEntryHolder.defaultEntry.getParserForType(),
                                            extensionRegistry);
                            this.stringLists_.getMutableMap().put((String) stringLists__.getKey(), stringLists__.getValue());
                            break;
                        // Field 11 arrives under tag 90 and is flagged by bit value 1024. Its
                        // values are entity messages.
                        case 90:
                            if ((mutable_bitField0_ & 1024) == 0) {
                                this.referencedEntities_ =
                                        MapField.newMapField(ReferencedEntitiesDefaultEntryHolder.defaultEntry);
                                mutable_bitField0_ |= 1024;
                            }

                            MapEntry<String, TableauEntity> referencedEntities__ =
                                    (MapEntry) input.readMessage(ReferencedEntitiesDefaultEntryHolder.defaultEntry.getParserForType(),
                                            extensionRegistry);
                            this.referencedEntities_.getMutableMap().put((String) referencedEntities__.getKey(),
                                    referencedEntities__.getValue());
                            break;
                        // Field 12 arrives under tag 98, which is 96 + 2, and is flagged by bit
                        // value 2048, the highest bit this loop uses.
                        case 98:
                            if ((mutable_bitField0_ & 2048) == 0) {
                                this.referencedEntityLists_ =
                                        MapField.newMapField(ReferencedEntityListsDefaultEntryHolder.defaultEntry);
                                mutable_bitField0_ |= 2048;
                            }

                            MapEntry<String, TableauEntityList> referencedEntityLists__ =
                                    (MapEntry) input.readMessage(ReferencedEntityListsDefaultEntryHolder.defaultEntry.getParserForType(),
                                            extensionRegistry);
                            this.referencedEntityLists_.getMutableMap().put((String) referencedEntityLists__.getKey(),
                                    referencedEntityLists__.getValue());
                            break;
                        // Every other tag goes to parseUnknownField, including a known field
                        // number sent with another wire type, such as tag 8 (field 1 as a varint).
                        // parseUnknownField returns false on an end-group tag, which stops the
                        // loop like tag 0.
                        default:
                            if (!this.parseUnknownField(input, unknownFields, extensionRegistry, tag)) {
                                done = true;
                            }
                    }
                }
            } catch (InvalidProtocolBufferException e) {
                // Attaching this half-filled message lets a caller such as Builder.mergeFrom
                // recover the entries read before the error.
                throw e.setUnfinishedMessage(this);
            } catch (IOException e) {
                // Any other I/O failure is wrapped, so checked failures always leave as
                // InvalidProtocolBufferException, again carrying the partial message.
                throw new InvalidProtocolBufferException(e).setUnfinishedMessage(this);
            } finally {
                // Runs on success and failure alike, so even an unfinished message carries the
                // unknown fields gathered up to the error.
                this.unknownFields = unknownFields.build();
                // Freezes extension state kept by the base class. This class extends the plain
                // message base, not an extendable one, so it declares no extension fields of its
                // own.
                this.makeExtensionsImmutable();
            }

        }
    }

    /**
     * Schema descriptor for this message, held by the outer class. The accessor table and hashCode
     * both rely on it.
     */
    public static final Descriptors.Descriptor getDescriptor() {
        return UserNotificationOuterClass.internal_static_tableau_usernotifications_v2_UserNotificationContent_descriptor;
    }

    /**
     * Looks up the MapField for a field number for reflective access. Numbers 1 to 12 match the
     * *_FIELD_NUMBER constants; any other number throws RuntimeException naming that number.
     */
    protected MapField internalGetMapField(int number) {
        switch (number) {
            case 1:
                return this.internalGetIntFields();
            case 2:
                return this.internalGetLongFields();
            case 3:
                return this.internalGetDoubleFields();
            case 4:
                return this.internalGetBooleanFields();
            case 5:
                return this.internalGetStringFields();
            case 6:
                return this.internalGetInstantFields();
            case 7:
                return this.internalGetIntLists();
            case 8:
                return this.internalGetLongLists();
            case 9:
                return this.internalGetDoubleLists();
            case 10:
                return this.internalGetStringLists();
            case 11:
                return this.internalGetReferencedEntities();
            case 12:
                return this.internalGetReferencedEntityLists();
            default:
                throw new RuntimeException("Invalid map field number: " + number);
        }
    }

    /**
     * Binds the reflective accessors to this class and its Builder the first time this is called.
     * Later calls get the table that is already set up.
     */
    protected GeneratedMessageV3.FieldAccessorTable internalGetFieldAccessorTable() {
        return UserNotificationOuterClass.internal_static_tableau_usernotifications_v2_UserNotificationContent_fieldAccessorTable
                .ensureFieldAccessorsInitialized(UserNotificationContent.class, Builder.class);
    }

    /**
     * Wire field number of the int map. It matches tag 10 in the parser and the 1 passed to
     * serializeStringMapTo in writeTo.
     */
    public static final int INT_FIELDS_FIELD_NUMBER = 1;
    /**
     * Null until a parse meets field 1 or buildPartial installs a map. Every read in this class
     * goes through internalGetIntFields.
     */
    private MapField<String, Integer> intFields_;

    /**
     * Returns the shared empty map in place of a null field, so callers never see null. The empty
     * map is not stored back into the field.
     */
    private MapField<String, Integer> internalGetIntFields() {
        return this.intFields_ == null ?
                MapField.emptyMapField(IntFieldsDefaultEntryHolder.defaultEntry) :
                this.intFields_;
    }

    /**
     * Counts the entries of the map. A field that was never set counts as 0.
     */
    public int getIntFieldsCount() {
        return this.internalGetIntFields().getMap().size();
    }

    /**
     * A null key is rejected with NullPointerException rather than answered false.
     */
    public boolean containsIntFields(String key) {
        if (key == null) {
            throw new NullPointerException();
        } else {
            return this.internalGetIntFields().getMap().containsKey(key);
        }
    }

    /**
     * Alias of getIntFieldsMap, marked deprecated.
     */
    @Deprecated
    public Map<String, Integer> getIntFields() {
        return this.getIntFieldsMap();
    }

    /**
     * Returns the map held by this message, or the shared empty one when the field was never set.
     */
    public Map<String, Integer> getIntFieldsMap() {
        return this.internalGetIntFields().getMap();
    }

    /**
     * containsKey decides the branch, so a stored 0 is still returned. With {n=0},
     * getIntFieldsOrDefault("n", 7) gives 0, while getIntFieldsOrDefault("m", 7) gives 7.
     */
    public int getIntFieldsOrDefault(String key, int defaultValue) {
        if (key == null) {
            throw new NullPointerException();
        } else {
            Map<String, Integer> map = this.internalGetIntFields().getMap();
            return map.containsKey(key) ? (Integer) map.get(key) : defaultValue;
        }
    }

    /**
     * A missing key throws IllegalArgumentException with no message text, so the failing key is
     * not reported.
     */
    public int getIntFieldsOrThrow(String key) {
        if (key == null) {
            throw new NullPointerException();
        } else {
            Map<String, Integer> map = this.internalGetIntFields().getMap();
            if (!map.containsKey(key)) {
                throw new IllegalArgumentException();
            } else {
                // The key is known to be present, so the unboxing cast cannot meet a missing entry
                // here.
                return (Integer) map.get(key);
            }
        }
    }

    /**
     * Field number of the long map, written under tag 18 by writeTo.
     */
    public static final int LONG_FIELDS_FIELD_NUMBER = 2;
    private MapField<String, Long> longFields_;

    /**
     * Same null-to-empty rule as the int map, using the long default entry.
     */
    private MapField<String, Long> internalGetLongFields() {
        return this.longFields_ == null ?
                MapField.emptyMapField(LongFieldsDefaultEntryHolder.defaultEntry) :
                this.longFields_;
    }

    /**
     * Entry count of the long map; 0 for a message where field 2 never appeared.
     */
    public int getLongFieldsCount() {
        return this.internalGetLongFields().getMap().size();
    }

    public boolean containsLongFields(String key) {
        if (key == null) {
            throw new NullPointerException();
        } else {
            return this.internalGetLongFields().getMap().containsKey(key);
        }
    }

    @Deprecated
    public Map<String, Long> getLongFields() {
        return this.getLongFieldsMap();
    }

    public Map<String, Long> getLongFieldsMap() {
        return this.internalGetLongFields().getMap();
    }

    /**
     * Returns the stored long whenever the key exists, even 0L. The caller's default only covers a
     * missing key.
     */
    public long getLongFieldsOrDefault(String key, long defaultValue) {
        if (key == null) {
            throw new NullPointerException();
        } else {
            Map<String, Long> map = this.internalGetLongFields().getMap();
            return map.containsKey(key) ? (Long) map.get(key) : defaultValue;
        }
    }

    /**
     * Throws IllegalArgumentException when the key is absent; otherwise unboxes the stored Long.
     */
    public long getLongFieldsOrThrow(String key) {
        if (key == null) {
            throw new NullPointerException();
        } else {
            Map<String, Long> map = this.internalGetLongFields().getMap();
            if (!map.containsKey(key)) {
                throw new IllegalArgumentException();
            } else {
                return (Long) map.get(key);
            }
        }
    }

    /**
     * Field number of the double map, written under tag 26; its entries default to 0.0.
     */
    public static final int DOUBLE_FIELDS_FIELD_NUMBER = 3;
    private MapField<String, Double> doubleFields_;

    /**
     * Returns the empty double map when field 3 was never set.
     */
    private MapField<String, Double> internalGetDoubleFields() {
        return this.doubleFields_ == null ?
                MapField.emptyMapField(DoubleFieldsDefaultEntryHolder.defaultEntry) :
                this.doubleFields_;
    }

    public int getDoubleFieldsCount() {
        return this.internalGetDoubleFields().getMap().size();
    }

    public boolean containsDoubleFields(String key) {
        if (key == null) {
            throw new NullPointerException();
        } else {
            return this.internalGetDoubleFields().getMap().containsKey(key);
        }
    }

    @Deprecated
    public Map<String, Double> getDoubleFields() {
        return this.getDoubleFieldsMap();
    }

    public Map<String, Double> getDoubleFieldsMap() {
        return this.internalGetDoubleFields().getMap();
    }

    /**
     * Presence decides, so a stored NaN or -0.0 comes back exactly as stored rather than being
     * replaced by the default.
     */
    public double getDoubleFieldsOrDefault(String key, double defaultValue) {
        if (key == null) {
            throw new NullPointerException();
        } else {
            Map<String, Double> map = this.internalGetDoubleFields().getMap();
            return map.containsKey(key) ? (Double) map.get(key) : defaultValue;
        }
    }

    /**
     * An absent key throws IllegalArgumentException instead of returning 0.0.
     */
    public double getDoubleFieldsOrThrow(String key) {
        if (key == null) {
            throw new NullPointerException();
        } else {
            Map<String, Double> map = this.internalGetDoubleFields().getMap();
            if (!map.containsKey(key)) {
                throw new IllegalArgumentException();
            } else {
                return (Double) map.get(key);
            }
        }
    }

    /**
     * Field number of the boolean map, written under tag 34; its entries default to false.
     */
    public static final int BOOLEAN_FIELDS_FIELD_NUMBER = 4;
    private MapField<String, Boolean> booleanFields_;

    /**
     * Returns the empty boolean map when field 4 was never set.
     */
    private MapField<String, Boolean> internalGetBooleanFields() {
        return this.booleanFields_ == null ?
                MapField.emptyMapField(BooleanFieldsDefaultEntryHolder.defaultEntry) :
                this.booleanFields_;
    }

    public int getBooleanFieldsCount() {
        return this.internalGetBooleanFields().getMap().size();
    }

    public boolean containsBooleanFields(String key) {
        if (key == null) {
            throw new NullPointerException();
        } else {
            return this.internalGetBooleanFields().getMap().containsKey(key);
        }
    }

    @Deprecated
    public Map<String, Boolean> getBooleanFields() {
        return this.getBooleanFieldsMap();
    }

    public Map<String, Boolean> getBooleanFieldsMap() {
        return this.internalGetBooleanFields().getMap();
    }

    /**
     * With {x=false}, getBooleanFieldsOrDefault("x", true) yields false, because the presence of
     * the key picks the branch, not its value.
     */
    public boolean getBooleanFieldsOrDefault(String key, boolean defaultValue) {
        if (key == null) {
            throw new NullPointerException();
        } else {
            Map<String, Boolean> map = this.internalGetBooleanFields().getMap();
            return map.containsKey(key) ? (Boolean) map.get(key) : defaultValue;
        }
    }

    /**
     * An absent key throws IllegalArgumentException, so false is only ever returned for a key that
     * is really stored.
     */
    public boolean getBooleanFieldsOrThrow(String key) {
        if (key == null) {
            throw new NullPointerException();
        } else {
            Map<String, Boolean> map = this.internalGetBooleanFields().getMap();
            if (!map.containsKey(key)) {
                throw new IllegalArgumentException();
            } else {
                return (Boolean) map.get(key);
            }
        }
    }

    /**
     * Field number of the string map, written under tag 42. Key and value are both strings, and
     * the value defaults to the empty string.
     */
    public static final int STRING_FIELDS_FIELD_NUMBER = 5;
    private MapField<String, String> stringFields_;

    /**
     * Returns the empty string map when field 5 was never set.
     */
    private MapField<String, String> internalGetStringFields() {
        return this.stringFields_ == null ?
                MapField.emptyMapField(StringFieldsDefaultEntryHolder.defaultEntry) :
                this.stringFields_;
    }

    public int getStringFieldsCount() {
        return this.internalGetStringFields().getMap().size();
    }

    public boolean containsStringFields(String key) {
        if (key == null) {
            throw new NullPointerException();
        } else {
            return this.internalGetStringFields().getMap().containsKey(key);
        }
    }

    @Deprecated
    public Map<String, String> getStringFields() {
        return this.getStringFieldsMap();
    }

    public Map<String, String> getStringFieldsMap() {
        return this.internalGetStringFields().getMap();
    }

    /**
     * The default may be null, in which case a missing key returns null.
     */
    public String getStringFieldsOrDefault(String key, String defaultValue) {
        if (key == null) {
            throw new NullPointerException();
        } else {
            Map<String, String> map = this.internalGetStringFields().getMap();
            return map.containsKey(key) ? (String) map.get(key) : defaultValue;
        }
    }

    /**
     * Throws IllegalArgumentException when the key is absent; otherwise returns the stored string.
     */
    public String getStringFieldsOrThrow(String key) {
        if (key == null) {
            throw new NullPointerException();
        } else {
            Map<String, String> map = this.internalGetStringFields().getMap();
            if (!map.containsKey(key)) {
                throw new IllegalArgumentException();
            } else {
                return (String) map.get(key);
            }
        }
    }

    /**
     * Field number of the timestamp map, written under tag 50. Its values default to Timestamp's
     * default instance.
     */
    public static final int INSTANT_FIELDS_FIELD_NUMBER = 6;
    private MapField<String, Timestamp> instantFields_;

    /**
     * Returns the empty timestamp map when field 6 was never set.
     */
    private MapField<String, Timestamp> internalGetInstantFields() {
        return this.instantFields_ == null ?
                MapField.emptyMapField(InstantFieldsDefaultEntryHolder.defaultEntry) :
                this.instantFields_;
    }

    public int getInstantFieldsCount() {
        return this.internalGetInstantFields().getMap().size();
    }

    public boolean containsInstantFields(String key) {
        if (key == null) {
            throw new NullPointerException();
        } else {
            return this.internalGetInstantFields().getMap().containsKey(key);
        }
    }

    @Deprecated
    public Map<String, Timestamp> getInstantFields() {
        return this.getInstantFieldsMap();
    }

    public Map<String, Timestamp> getInstantFieldsMap() {
        return this.internalGetInstantFields().getMap();
    }

    /**
     * A missing key returns the caller's default unchanged, including null.
     */
    public Timestamp getInstantFieldsOrDefault(String key, Timestamp defaultValue) {
        if (key == null) {
            throw new NullPointerException();
        } else {
            Map<String, Timestamp> map = this.internalGetInstantFields().getMap();
            return map.containsKey(key) ? (Timestamp) map.get(key) : defaultValue;
        }
    }

    /**
     * Throws IllegalArgumentException when the key is absent.
     */
    public Timestamp getInstantFieldsOrThrow(String key) {
        if (key == null) {
            throw new NullPointerException();
        } else {
            Map<String, Timestamp> map = this.internalGetInstantFields().getMap();
            if (!map.containsKey(key)) {
                throw new IllegalArgumentException();
            } else {
                return (Timestamp) map.get(key);
            }
        }
    }

    /**
     * Field number of the map from keys to Int32List messages, written under tag 58.
     */
    public static final int INT_LISTS_FIELD_NUMBER = 7;
    private MapField<String, Int32List> intLists_;

    /**
     * Returns the empty Int32List map when field 7 was never set.
     */
    private MapField<String, Int32List> internalGetIntLists() {
        return this.intLists_ == null ?
                MapField.emptyMapField(IntListsDefaultEntryHolder.defaultEntry) :
                this.intLists_;
    }

    public int getIntListsCount() {
        return this.internalGetIntLists().getMap().size();
    }

    public boolean containsIntLists(String key) {
        if (key == null) {
            throw new NullPointerException();
        } else {
            return this.internalGetIntLists().getMap().containsKey(key);
        }
    }

    @Deprecated
    public Map<String, Int32List> getIntLists() {
        return this.getIntListsMap();
    }

    public Map<String, Int32List> getIntListsMap() {
        return this.internalGetIntLists().getMap();
    }

    /**
     * Returns the stored Int32List when the key is present, else the caller's default, which may
     * be null.
     */
    public Int32List getIntListsOrDefault(String key, Int32List defaultValue) {
        if (key == null) {
            throw new NullPointerException();
        } else {
            Map<String, Int32List> map = this.internalGetIntLists().getMap();
            return map.containsKey(key) ? (Int32List) map.get(key) : defaultValue;
        }
    }

    /**
     * Throws IllegalArgumentException when no Int32List is stored under the key.
     */
    public Int32List getIntListsOrThrow(String key) {
        if (key == null) {
            throw new NullPointerException();
        } else {
            Map<String, Int32List> map = this.internalGetIntLists().getMap();
            if (!map.containsKey(key)) {
                throw new IllegalArgumentException();
            } else {
                return (Int32List) map.get(key);
            }
        }
    }

    /**
     * Field number of the map from keys to Int64List messages, written under tag 66.
     */
    public static final int LONG_LISTS_FIELD_NUMBER = 8;
    private MapField<String, Int64List> longLists_;

    /**
     * Returns the empty Int64List map when field 8 was never set.
     */
    private MapField<String, Int64List> internalGetLongLists() {
        return this.longLists_ == null ?
                MapField.emptyMapField(LongListsDefaultEntryHolder.defaultEntry) :
                this.longLists_;
    }

    public int getLongListsCount() {
        return this.internalGetLongLists().getMap().size();
    }

    public boolean containsLongLists(String key) {
        if (key == null) {
            throw new NullPointerException();
        } else {
            return this.internalGetLongLists().getMap().containsKey(key);
        }
    }

    @Deprecated
    public Map<String, Int64List> getLongLists() {
        return this.getLongListsMap();
    }

    public Map<String, Int64List> getLongListsMap() {
        return this.internalGetLongLists().getMap();
    }

    /**
     * Returns the stored Int64List when the key is present, else the caller's default.
     */
    public Int64List getLongListsOrDefault(String key, Int64List defaultValue) {
        if (key == null) {
            throw new NullPointerException();
        } else {
            Map<String, Int64List> map = this.internalGetLongLists().getMap();
            return map.containsKey(key) ? (Int64List) map.get(key) : defaultValue;
        }
    }

    /**
     * Throws IllegalArgumentException when no Int64List is stored under the key.
     */
    public Int64List getLongListsOrThrow(String key) {
        if (key == null) {
            throw new NullPointerException();
        } else {
            Map<String, Int64List> map = this.internalGetLongLists().getMap();
            if (!map.containsKey(key)) {
                throw new IllegalArgumentException();
            } else {
                return (Int64List) map.get(key);
            }
        }
    }

    /**
     * Field number of the map from keys to DoubleList messages, written under tag 74.
     */
    public static final int DOUBLE_LISTS_FIELD_NUMBER = 9;
    private MapField<String, DoubleList> doubleLists_;

    /**
     * Returns the empty DoubleList map when field 9 was never set.
     */
    private MapField<String, DoubleList> internalGetDoubleLists() {
        return this.doubleLists_ == null ?
                MapField.emptyMapField(DoubleListsDefaultEntryHolder.defaultEntry) :
                this.doubleLists_;
    }

    public int getDoubleListsCount() {
        return this.internalGetDoubleLists().getMap().size();
    }

    public boolean containsDoubleLists(String key) {
        if (key == null) {
            throw new NullPointerException();
        } else {
            return this.internalGetDoubleLists().getMap().containsKey(key);
        }
    }

    @Deprecated
    public Map<String, DoubleList> getDoubleLists() {
        return this.getDoubleListsMap();
    }

    public Map<String, DoubleList> getDoubleListsMap() {
        return this.internalGetDoubleLists().getMap();
    }

    /**
     * Returns the stored DoubleList when the key is present, else the caller's default.
     */
    public DoubleList getDoubleListsOrDefault(String key, DoubleList defaultValue) {
        if (key == null) {
            throw new NullPointerException();
        } else {
            Map<String, DoubleList> map = this.internalGetDoubleLists().getMap();
            return map.containsKey(key) ? (DoubleList) map.get(key) : defaultValue;
        }
    }

    /**
     * Throws IllegalArgumentException when no DoubleList is stored under the key.
     */
    public DoubleList getDoubleListsOrThrow(String key) {
        if (key == null) {
            throw new NullPointerException();
        } else {
            Map<String, DoubleList> map = this.internalGetDoubleLists().getMap();
            if (!map.containsKey(key)) {
                throw new IllegalArgumentException();
            } else {
                return (DoubleList) map.get(key);
            }
        }
    }

    /**
     * Field number of the map from keys to StringList messages, written under tag 82.
     */
    public static final int STRING_LISTS_FIELD_NUMBER = 10;
    private MapField<String, StringList> stringLists_;

    /**
     * Returns the empty StringList map when field 10 was never set.
     */
    private MapField<String, StringList> internalGetStringLists() {
        return this.stringLists_ == null ?
                MapField.emptyMapField(StringListsDefaultEntryHolder.defaultEntry) :
                this.stringLists_;
    }

    public int getStringListsCount() {
        return this.internalGetStringLists().getMap().size();
    }

    public boolean containsStringLists(String key) {
        if (key == null) {
            throw new NullPointerException();
        } else {
            return this.internalGetStringLists().getMap().containsKey(key);
        }
    }

    @Deprecated
    public Map<String, StringList> getStringLists() {
        return this.getStringListsMap();
    }

    public Map<String, StringList> getStringListsMap() {
        return this.internalGetStringLists().getMap();
    }

    /**
     * Returns the stored StringList when the key is present, else the caller's default.
     */
    public StringList getStringListsOrDefault(String key, StringList defaultValue) {
        if (key == null) {
            throw new NullPointerException();
        } else {
            Map<String, StringList> map = this.internalGetStringLists().getMap();
            return map.containsKey(key) ? (StringList) map.get(key) : defaultValue;
        }
    }

    /**
     * Throws IllegalArgumentException when no StringList is stored under the key.
     */
    public StringList getStringListsOrThrow(String key) {
        if (key == null) {
            throw new NullPointerException();
        } else {
            Map<String, StringList> map = this.internalGetStringLists().getMap();
            if (!map.containsKey(key)) {
                throw new IllegalArgumentException();
            } else {
                return (StringList) map.get(key);
            }
        }
    }

    /**
     * Field number of the map from keys to entity messages, written under tag 90. Values default
     * to the entity type's default instance.
     */
    public static final int REFERENCED_ENTITIES_FIELD_NUMBER = 11;
    private MapField<String, TableauEntity> referencedEntities_;

    /**
     * Returns the empty entity map when field 11 was never set.
     */
    private MapField<String, TableauEntity> internalGetReferencedEntities() {
        return this.referencedEntities_ == null ?
                MapField.emptyMapField(ReferencedEntitiesDefaultEntryHolder.defaultEntry) :
                this.referencedEntities_;
    }

    public int getReferencedEntitiesCount() {
        return this.internalGetReferencedEntities().getMap().size();
    }

    public boolean containsReferencedEntities(String key) {
        if (key == null) {
            throw new NullPointerException();
        } else {
            return this.internalGetReferencedEntities().getMap().containsKey(key);
        }
    }

    @Deprecated
    public Map<String, TableauEntity> getReferencedEntities() {
        return this.getReferencedEntitiesMap();
    }

    public Map<String, TableauEntity> getReferencedEntitiesMap() {
        return this.internalGetReferencedEntities().getMap();
    }

    /**
     * Returns the stored entity when the key is present, else the caller's default.
     */
    public TableauEntity getReferencedEntitiesOrDefault(String key, TableauEntity defaultValue) {
        if (key == null) {
            throw new NullPointerException();
        } else {
            Map<String, TableauEntity> map = this.internalGetReferencedEntities().getMap();
            return map.containsKey(key) ? (TableauEntity) map.get(key) : defaultValue;
        }
    }

    /**
     * Throws IllegalArgumentException when no entity is stored under the key.
     */
    public TableauEntity getReferencedEntitiesOrThrow(String key) {
        if (key == null) {
            throw new NullPointerException();
        } else {
            Map<String, TableauEntity> map = this.internalGetReferencedEntities().getMap();
            if (!map.containsKey(key)) {
                throw new IllegalArgumentException();
            } else {
                return (TableauEntity) map.get(key);
            }
        }
    }

    /**
     * Field number of the last map, from keys to entity-list messages, written under tag 98.
     */
    public static final int REFERENCED_ENTITY_LISTS_FIELD_NUMBER = 12;
    private MapField<String, TableauEntityList> referencedEntityLists_;

    /**
     * Returns the empty entity-list map when field 12 was never set.
     */
    private MapField<String, TableauEntityList> internalGetReferencedEntityLists() {
        return this.referencedEntityLists_ == null ?
                MapField.emptyMapField(ReferencedEntityListsDefaultEntryHolder.defaultEntry) :
                this.referencedEntityLists_;
    }

    public int getReferencedEntityListsCount() {
        return this.internalGetReferencedEntityLists().getMap().size();
    }

    public boolean containsReferencedEntityLists(String key) {
        if (key == null) {
            throw new NullPointerException();
        } else {
            return this.internalGetReferencedEntityLists().getMap().containsKey(key);
        }
    }

    @Deprecated
    public Map<String, TableauEntityList> getReferencedEntityLists() {
        return this.getReferencedEntityListsMap();
    }

    public Map<String, TableauEntityList> getReferencedEntityListsMap() {
        return this.internalGetReferencedEntityLists().getMap();
    }

    /**
     * Returns the stored entity list when the key is present, else the caller's default.
     */
    public TableauEntityList getReferencedEntityListsOrDefault(String key, TableauEntityList defaultValue) {
        if (key == null) {
            throw new NullPointerException();
        } else {
            Map<String, TableauEntityList> map = this.internalGetReferencedEntityLists().getMap();
            return map.containsKey(key) ? (TableauEntityList) map.get(key) : defaultValue;
        }
    }

    /**
     * Throws IllegalArgumentException when no entity list is stored under the key.
     */
    public TableauEntityList getReferencedEntityListsOrThrow(String key) {
        if (key == null) {
            throw new NullPointerException();
        } else {
            Map<String, TableauEntityList> map = this.internalGetReferencedEntityLists().getMap();
            if (!map.containsKey(key)) {
                throw new IllegalArgumentException();
            } else {
                return (TableauEntityList) map.get(key);
            }
        }
    }

    /**
     * Cache for isInitialized: -1 means not yet checked, 1 means checked.
     */
    private byte memoizedIsInitialized = -1;

    /**
     * This message has no required fields, so the first call stores 1 and returns true, and later
     * calls return the cached 1.
     */
    public final boolean isInitialized() {
        byte isInitialized = this.memoizedIsInitialized;
        if (isInitialized == 1) {
            return true;
        } else if (isInitialized == 0) {
            return false;
        } else {
            this.memoizedIsInitialized = 1;
            return true;
        }
    }

    /**
     * Writes each map in ascending field number, one length-delimited entry per key under that
     * field's tag, then the unknown fields. An empty or never-set map writes nothing.
     */
    public void writeTo(CodedOutputStream output) throws IOException {
        GeneratedMessageV3.serializeStringMapTo(output,
                this.internalGetIntFields(),
                IntFieldsDefaultEntryHolder.defaultEntry,
                1);
        GeneratedMessageV3.serializeStringMapTo(output,
                this.internalGetLongFields(),
                LongFieldsDefaultEntryHolder.defaultEntry,
                2);
        GeneratedMessageV3.serializeStringMapTo(output,
                this.internalGetDoubleFields(),
                DoubleFieldsDefaultEntryHolder.defaultEntry,
                3);
        GeneratedMessageV3.serializeStringMapTo(output,
                this.internalGetBooleanFields(),
                BooleanFieldsDefaultEntryHolder.defaultEntry,
                4);
        GeneratedMessageV3.serializeStringMapTo(output,
                this.internalGetStringFields(),
                StringFieldsDefaultEntryHolder.defaultEntry,
                5);
        GeneratedMessageV3.serializeStringMapTo(output,
                this.internalGetInstantFields(),
                InstantFieldsDefaultEntryHolder.defaultEntry,
                6);
        GeneratedMessageV3.serializeStringMapTo(output,
                this.internalGetIntLists(),
                IntListsDefaultEntryHolder.defaultEntry,
                7);
        GeneratedMessageV3.serializeStringMapTo(output,
                this.internalGetLongLists(),
                LongListsDefaultEntryHolder.defaultEntry,
                8);
        GeneratedMessageV3.serializeStringMapTo(output,
                this.internalGetDoubleLists(),
                DoubleListsDefaultEntryHolder.defaultEntry,
                9);
        GeneratedMessageV3.serializeStringMapTo(output,
                this.internalGetStringLists(),
                StringListsDefaultEntryHolder.defaultEntry,
                10);
        GeneratedMessageV3.serializeStringMapTo(output,
                this.internalGetReferencedEntities(),
                ReferencedEntitiesDefaultEntryHolder.defaultEntry,
                11);
        GeneratedMessageV3.serializeStringMapTo(output,
                this.internalGetReferencedEntityLists(),
                ReferencedEntityListsDefaultEntryHolder.defaultEntry,
                12);
        // Unknown fields are appended after all twelve maps.
        this.unknownFields.writeTo(output);
    }

    /**
     * The base class starts memoizedSize at -1. The first call sums all entries and caches the
     * total, and later calls return the cached value.
     */
    public int getSerializedSize() {
        int size = this.memoizedSize;
        if (size != -1) {
            return size;
        } else {
            size = 0;

            for (Map.Entry<String, Integer> entry : this.internalGetIntFields().getMap().entrySet()) {
                // Rebuilds each key and value as a MapEntry only to measure it, so the count
                // matches the bytes writeTo produces for that key.
                MapEntry<String, Integer> intFields__ = IntFieldsDefaultEntryHolder.defaultEntry.newBuilderForType().setKey(
                        (String) entry.getKey()).setValue(entry.getValue()).build();
                // computeMessageSize adds the tag and a varint length prefix to the entry's own
                // size. An entry a=1 takes 3 bytes for the key and 2 for the value, 5 in all, so
                // under field 1 it costs 1 + 1 + 5 = 7 bytes.
                size += CodedOutputStream.computeMessageSize(1, intFields__);
            }

            for (Map.Entry<String, Long> entry : this.internalGetLongFields().getMap().entrySet()) {
                MapEntry<String, Long> longFields__ = LongFieldsDefaultEntryHolder.defaultEntry.newBuilderForType().setKey(
                        (String) entry.getKey()).setValue(entry.getValue()).build();
                size += CodedOutputStream.computeMessageSize(2, longFields__);
            }

            for (Map.Entry<String, Double> entry : this.internalGetDoubleFields().getMap().entrySet()) {
                MapEntry<String, Double> doubleFields__ = DoubleFieldsDefaultEntryHolder.defaultEntry.newBuilderForType().setKey(
                        (String) entry.getKey()).setValue(entry.getValue()).build();
                size += CodedOutputStream.computeMessageSize(3, doubleFields__);
            }

            for (Map.Entry<String, Boolean> entry : this.internalGetBooleanFields().getMap().entrySet()) {
                MapEntry<String, Boolean> booleanFields__ = BooleanFieldsDefaultEntryHolder.defaultEntry.newBuilderForType().setKey(
                        (String) entry.getKey()).setValue(entry.getValue()).build();
                size += CodedOutputStream.computeMessageSize(4, booleanFields__);
            }

            for (Map.Entry<String, String> entry : this.internalGetStringFields().getMap().entrySet()) {
                MapEntry<String, String> stringFields__ = StringFieldsDefaultEntryHolder.defaultEntry.newBuilderForType().setKey(
                        (String) entry.getKey()).setValue(entry.getValue()).build();
                size += CodedOutputStream.computeMessageSize(5, stringFields__);
            }

            for (Map.Entry<String, Timestamp> entry : this.internalGetInstantFields().getMap().entrySet()) {
                MapEntry<String, Timestamp> instantFields__ = InstantFieldsDefaultEntryHolder.defaultEntry.newBuilderForType().setKey(
                        (String) entry.getKey()).setValue(entry.getValue()).build();
                size += CodedOutputStream.computeMessageSize(6, instantFields__);
            }

            for (Map.Entry<String, Int32List> entry : this.internalGetIntLists().getMap().entrySet()) {
                MapEntry<String, Int32List> intLists__ = IntListsDefaultEntryHolder.defaultEntry.newBuilderForType().setKey(
                        (String) entry.getKey()).setValue(entry.getValue()).build();
                size += CodedOutputStream.computeMessageSize(7, intLists__);
            }

            for (Map.Entry<String, Int64List> entry : this.internalGetLongLists().getMap().entrySet()) {
                MapEntry<String, Int64List> longLists__ = LongListsDefaultEntryHolder.defaultEntry.newBuilderForType().setKey(
                        (String) entry.getKey()).setValue(entry.getValue()).build();
                size += CodedOutputStream.computeMessageSize(8, longLists__);
            }

            for (Map.Entry<String, DoubleList> entry : this.internalGetDoubleLists().getMap().entrySet()) {
                MapEntry<String, DoubleList> doubleLists__ = DoubleListsDefaultEntryHolder.defaultEntry.newBuilderForType().setKey(
                        (String) entry.getKey()).setValue(entry.getValue()).build();
                size += CodedOutputStream.computeMessageSize(9, doubleLists__);
            }

            for (Map.Entry<String, StringList> entry : this.internalGetStringLists().getMap().entrySet()) {
                MapEntry<String, StringList> stringLists__ = StringListsDefaultEntryHolder.defaultEntry.newBuilderForType().setKey(
                        (String) entry.getKey()).setValue(entry.getValue()).build();
                size += CodedOutputStream.computeMessageSize(10, stringLists__);
            }

            for (Map.Entry<String, TableauEntity> entry : this.internalGetReferencedEntities().getMap().entrySet()) {
                // Entity values are measured the same way, including their own nested size inside
                // the entry.
                MapEntry<String, TableauEntity> referencedEntities__ = ReferencedEntitiesDefaultEntryHolder.defaultEntry.newBuilderForType()
                        .setKey((String) entry.getKey())
                        .setValue(entry.getValue())
                        .build();
                size += CodedOutputStream.computeMessageSize(11, referencedEntities__);
            }

            for (Map.Entry<String, TableauEntityList> entry : this.internalGetReferencedEntityLists().getMap().entrySet()) {
                MapEntry<String, TableauEntityList> referencedEntityLists__ = ReferencedEntityListsDefaultEntryHolder.defaultEntry.newBuilderForType()
                        .setKey((String) entry.getKey())
                        .setValue(entry.getValue())
                        .build();
                size += CodedOutputStream.computeMessageSize(12, referencedEntityLists__);
            }

            // Unknown fields are counted last, in the same place writeTo puts them.
            size += this.unknownFields.getSerializedSize();
            // A total of 0 is cached as well, since only -1 means not yet computed.
            this.memoizedSize = size;
            return size;
        }
    }

    /**
     * Two messages are equal when all twelve maps and the unknown fields match.
     */
    public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        } else if (!(obj instanceof UserNotificationContent)) {
            // Objects of any other type go to the base class comparison, which checks descriptors
            // and fields generically.
            return super.equals(obj);
        } else {
            UserNotificationContent other = (UserNotificationContent) obj;
            // Maps are compared one after another in field order, and the first mismatch returns
            // false. MapField equality compares contents, not object identity.
            if (!this.internalGetIntFields().equals(other.internalGetIntFields())) {
                return false;
            } else if (!this.internalGetLongFields().equals(other.internalGetLongFields())) {
                return false;
            } else if (!this.internalGetDoubleFields().equals(other.internalGetDoubleFields())) {
                return false;
            } else if (!this.internalGetBooleanFields().equals(other.internalGetBooleanFields())) {
                return false;
            } else if (!this.internalGetStringFields().equals(other.internalGetStringFields())) {
                return false;
            } else if (!this.internalGetInstantFields().equals(other.internalGetInstantFields())) {
                return false;
            } else if (!this.internalGetIntLists().equals(other.internalGetIntLists())) {
                return false;
            } else if (!this.internalGetLongLists().equals(other.internalGetLongLists())) {
                return false;
            } else if (!this.internalGetDoubleLists().equals(other.internalGetDoubleLists())) {
                return false;
            } else if (!this.internalGetStringLists().equals(other.internalGetStringLists())) {
                return false;
            } else if (!this.internalGetReferencedEntities().equals(other.internalGetReferencedEntities())) {
                return false;
            } else if (!this.internalGetReferencedEntityLists().equals(other.internalGetReferencedEntityLists())) {
                return false;
            } else {
                // Known fields can all match and the messages still differ if their unknown fields
                // differ.
                return this.unknownFields.equals(other.unknownFields);
            }
        }
    }

    /**
     * memoizedHashCode 0 means not yet computed, so a hash that happens to come out as 0 is worked
     * out again on every call.
     */
    public int hashCode() {
        if (this.memoizedHashCode != 0) {
            return this.memoizedHashCode;
        } else {
            // Mixes in the descriptor first, so messages of other types with the same contents
            // tend to hash differently.
            int hash = 41;
            hash = 19 * hash + getDescriptor().hashCode();
            // Empty maps are skipped, so an unset field and an empty one add nothing and hash
            // alike. A non-empty field first adds 37 * hash + its number (1 here), then 53 * hash
            // + the map's hash.
            if (!this.internalGetIntFields().getMap().isEmpty()) {
                hash = 37 * hash + 1;
                hash = 53 * hash + this.internalGetIntFields().hashCode();
            }

            if (!this.internalGetLongFields().getMap().isEmpty()) {
                hash = 37 * hash + 2;
                hash = 53 * hash + this.internalGetLongFields().hashCode();
            }

            if (!this.internalGetDoubleFields().getMap().isEmpty()) {
                hash = 37 * hash + 3;
                hash = 53 * hash + this.internalGetDoubleFields().hashCode();
            }

            if (!this.internalGetBooleanFields().getMap().isEmpty()) {
                hash = 37 * hash + 4;
                hash = 53 * hash + this.internalGetBooleanFields().hashCode();
            }

            if (!this.internalGetStringFields().getMap().isEmpty()) {
                hash = 37 * hash + 5;
                hash = 53 * hash + this.internalGetStringFields().hashCode();
            }

            if (!this.internalGetInstantFields().getMap().isEmpty()) {
                hash = 37 * hash + 6;
                hash = 53 * hash + this.internalGetInstantFields().hashCode();
            }

            // From field 7 onward the same two steps fold in the list-valued maps, each tagged
            // with its own number so equal maps under different fields do not cancel out.
            if (!this.internalGetIntLists().getMap().isEmpty()) {
                hash = 37 * hash + 7;
                hash = 53 * hash + this.internalGetIntLists().hashCode();
            }

            if (!this.internalGetLongLists().getMap().isEmpty()) {
                hash = 37 * hash + 8;
                hash = 53 * hash + this.internalGetLongLists().hashCode();
            }

            if (!this.internalGetDoubleLists().getMap().isEmpty()) {
                hash = 37 * hash + 9;
                hash = 53 * hash + this.internalGetDoubleLists().hashCode();
            }

            if (!this.internalGetStringLists().getMap().isEmpty()) {
                hash = 37 * hash + 10;
                hash = 53 * hash + this.internalGetStringLists().hashCode();
            }

            if (!this.internalGetReferencedEntities().getMap().isEmpty()) {
                hash = 37 * hash + 11;
                hash = 53 * hash + this.internalGetReferencedEntities().hashCode();
            }

            if (!this.internalGetReferencedEntityLists().getMap().isEmpty()) {
                hash = 37 * hash + 12;
                hash = 53 * hash + this.internalGetReferencedEntityLists().hashCode();
            }

            // Unknown fields are folded in last, with multiplier 29.
            hash = 29 * hash + this.unknownFields.hashCode();
            this.memoizedHashCode = hash;
            return hash;
        }
    }

    /**
     * Parses a whole buffer. Failures come out as InvalidProtocolBufferException. The base
     * parser's initialisation check cannot fail, because this message has no required fields.
     */
    public static UserNotificationContent parseFrom(ByteBuffer data) throws InvalidProtocolBufferException {
        return (UserNotificationContent) PARSER.parseFrom(data);
    }

    public static UserNotificationContent parseFrom(ByteBuffer data, ExtensionRegistryLite extensionRegistry)
            throws InvalidProtocolBufferException {
        return (UserNotificationContent) PARSER.parseFrom(data, extensionRegistry);
    }

    /**
     * Same as the buffer variant, reading from an immutable ByteString.
     */
    public static UserNotificationContent parseFrom(ByteString data) throws InvalidProtocolBufferException {
        return (UserNotificationContent) PARSER.parseFrom(data);
    }

    public static UserNotificationContent parseFrom(ByteString data, ExtensionRegistryLite extensionRegistry)
            throws InvalidProtocolBufferException {
        return (UserNotificationContent) PARSER.parseFrom(data, extensionRegistry);
    }

    /**
     * Same as the buffer variant, reading the whole byte array.
     */
    public static UserNotificationContent parseFrom(byte[] data) throws InvalidProtocolBufferException {
        return (UserNotificationContent) PARSER.parseFrom(data);
    }

    public static UserNotificationContent parseFrom(byte[] data, ExtensionRegistryLite extensionRegistry)
            throws InvalidProtocolBufferException {
        return (UserNotificationContent) PARSER.parseFrom(data, extensionRegistry);
    }

    /**
     * Stream variants go through parseWithIOException, which unwraps a wrapped IOException so
     * stream failures reach the caller as IOException.
     */
    public static UserNotificationContent parseFrom(InputStream input) throws IOException {
        return (UserNotificationContent) GeneratedMessageV3.parseWithIOException(PARSER, input);
    }

    public static UserNotificationContent parseFrom(InputStream input, ExtensionRegistryLite extensionRegistry)
            throws IOException {
        return (UserNotificationContent) GeneratedMessageV3.parseWithIOException(PARSER, input, extensionRegistry);
    }

    /**
     * Reads a varint length prefix and then exactly that many bytes, so several messages can share
     * one stream. A stream already at its end yields null instead of a message.
     */
    public static UserNotificationContent parseDelimitedFrom(InputStream input) throws IOException {
        return (UserNotificationContent) GeneratedMessageV3.parseDelimitedWithIOException(PARSER, input);
    }

    public static UserNotificationContent parseDelimitedFrom(InputStream input, ExtensionRegistryLite extensionRegistry)
            throws IOException {
        return (UserNotificationContent) GeneratedMessageV3.parseDelimitedWithIOException(PARSER,
                input,
                extensionRegistry);
    }

    /**
     * Reads from the coded stream's current position up to its end or current limit; the caller
     * keeps ownership of the stream.
     */
    public static UserNotificationContent parseFrom(CodedInputStream input) throws IOException {
        return (UserNotificationContent) GeneratedMessageV3.parseWithIOException(PARSER, input);
    }

    public static UserNotificationContent parseFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry)
            throws IOException {
        return (UserNotificationContent) GeneratedMessageV3.parseWithIOException(PARSER, input, extensionRegistry);
    }

    public UserNotificationContent.Builder newBuilderForType() {
        return newBuilder();
    }

    /**
     * Every new builder starts from DEFAULT_INSTANCE, which toBuilder turns into a fresh empty
     * Builder without any merge.
     */
    public static UserNotificationContent.Builder newBuilder() {
        return DEFAULT_INSTANCE.toBuilder();
    }

    /**
     * Starts empty and then copies the prototype's maps and unknown fields in through mergeFrom.
     */
    public static UserNotificationContent.Builder newBuilder(UserNotificationContent prototype) {
        return DEFAULT_INSTANCE.toBuilder().mergeFrom(prototype);
    }

    /**
     * Skips the merge for the default instance, whose maps are all empty anyway; any other message
     * is merged into a new builder.
     */
    public UserNotificationContent.Builder toBuilder() {
        return this == DEFAULT_INSTANCE ? new Builder() : (new Builder()).mergeFrom(this);
    }

    /**
     * Builder tied to a parent builder, so that edits to it are reported to the parent through the
     * base class's change notification.
     */
    protected UserNotificationContent.Builder newBuilderForType(BuilderParent parent) {
        UserNotificationContent.Builder builder = new Builder(parent);
        return builder;
    }

    /**
     * Each holder class is initialised only when first touched, so a map field's default entry is
     * created the first time that field is used.
     */
    private static final class ReferencedEntityListsDefaultEntryHolder {
        /**
         * Key type STRING with default "", value type MESSAGE with the entity-list default
         * instance. This entry provides the parser, builder and size logic for field 12 entries.
         */
        static final MapEntry<String, TableauEntityList> defaultEntry =
                MapEntry.newDefaultInstance(UserNotificationOuterClass.internal_static_tableau_usernotifications_v2_UserNotificationContent_ReferencedEntityListsEntry_descriptor,
                        WireFormat.FieldType.STRING,
                        "",
                        WireFormat.FieldType.MESSAGE,
                        TableauEntityList.getDefaultInstance());
    }

    private static final class ReferencedEntitiesDefaultEntryHolder {
        /**
         * Default entry for field 11: string keys and entity message values, defaulting to the
         * entity default instance.
         */
        static final MapEntry<String, TableauEntity> defaultEntry =
                MapEntry.newDefaultInstance(UserNotificationOuterClass.internal_static_tableau_usernotifications_v2_UserNotificationContent_ReferencedEntitiesEntry_descriptor,
                        WireFormat.FieldType.STRING,
                        "",
                        WireFormat.FieldType.MESSAGE,
                        TableauEntity.getDefaultInstance());
    }

    private static final class StringListsDefaultEntryHolder {
        /**
         * Default entry for field 10: string keys and StringList message values.
         */
        static final MapEntry<String, StringList> defaultEntry =
                MapEntry.newDefaultInstance(UserNotificationOuterClass.internal_static_tableau_usernotifications_v2_UserNotificationContent_StringListsEntry_descriptor,
                        WireFormat.FieldType.STRING,
                        "",
                        WireFormat.FieldType.MESSAGE,
                        StringList.getDefaultInstance());
    }

    private static final class DoubleListsDefaultEntryHolder {
        /**
         * Default entry for field 9: string keys and DoubleList message values.
         */
        static final MapEntry<String, DoubleList> defaultEntry =
                MapEntry.newDefaultInstance(UserNotificationOuterClass.internal_static_tableau_usernotifications_v2_UserNotificationContent_DoubleListsEntry_descriptor,
                        WireFormat.FieldType.STRING,
                        "",
                        WireFormat.FieldType.MESSAGE,
                        DoubleList.getDefaultInstance());
    }

    private static final class LongListsDefaultEntryHolder {
        /**
         * Default entry for field 8: string keys and Int64List message values.
         */
        static final MapEntry<String, Int64List> defaultEntry =
                MapEntry.newDefaultInstance(UserNotificationOuterClass.internal_static_tableau_usernotifications_v2_UserNotificationContent_LongListsEntry_descriptor,
                        WireFormat.FieldType.STRING,
                        "",
                        WireFormat.FieldType.MESSAGE,
                        Int64List.getDefaultInstance());
    }

    private static final class IntListsDefaultEntryHolder {
        /**
         * Default entry for field 7: string keys and Int32List message values.
         */
        static final MapEntry<String, Int32List> defaultEntry =
                MapEntry.newDefaultInstance(UserNotificationOuterClass.internal_static_tableau_usernotifications_v2_UserNotificationContent_IntListsEntry_descriptor,
                        WireFormat.FieldType.STRING,
                        "",
                        WireFormat.FieldType.MESSAGE,
                        Int32List.getDefaultInstance());
    }

    private static final class InstantFieldsDefaultEntryHolder {
        /**
         * Default entry for field 6: string keys and Timestamp message values, defaulting to
         * Timestamp's default instance.
         */
        static final MapEntry<String, Timestamp> defaultEntry =
                MapEntry.newDefaultInstance(UserNotificationOuterClass.internal_static_tableau_usernotifications_v2_UserNotificationContent_InstantFieldsEntry_descriptor,
                        WireFormat.FieldType.STRING,
                        "",
                        WireFormat.FieldType.MESSAGE,
                        Timestamp.getDefaultInstance());
    }

    private static final class StringFieldsDefaultEntryHolder {
        /**
         * Default entry for field 5: both key and value are STRING, each defaulting to "".
         */
        static final MapEntry<String, String> defaultEntry =
                MapEntry.newDefaultInstance(UserNotificationOuterClass.internal_static_tableau_usernotifications_v2_UserNotificationContent_StringFieldsEntry_descriptor,
                        WireFormat.FieldType.STRING,
                        "",
                        WireFormat.FieldType.STRING,
                        "");
    }

    private static final class BooleanFieldsDefaultEntryHolder {
        /**
         * Default entry for field 4: BOOL values defaulting to false.
         */
        static final MapEntry<String, Boolean> defaultEntry =
                MapEntry.newDefaultInstance(UserNotificationOuterClass.internal_static_tableau_usernotifications_v2_UserNotificationContent_BooleanFieldsEntry_descriptor,
                        WireFormat.FieldType.STRING,
                        "",
                        WireFormat.FieldType.BOOL,
                        false);
    }

    private static final class DoubleFieldsDefaultEntryHolder {
        /**
         * Default entry for field 3: DOUBLE values defaulting to 0.0.
         */
        static final MapEntry<String, Double> defaultEntry =
                MapEntry.newDefaultInstance(UserNotificationOuterClass.internal_static_tableau_usernotifications_v2_UserNotificationContent_DoubleFieldsEntry_descriptor,
                        WireFormat.FieldType.STRING,
                        "",
                        WireFormat.FieldType.DOUBLE,
                        0.0);
    }

    private static final class LongFieldsDefaultEntryHolder {
        /**
         * Default entry for field 2: INT64 values defaulting to 0L.
         */
        static final MapEntry<String, Long> defaultEntry =
                MapEntry.newDefaultInstance(UserNotificationOuterClass.internal_static_tableau_usernotifications_v2_UserNotificationContent_LongFieldsEntry_descriptor,
                        WireFormat.FieldType.STRING,
                        "",
                        WireFormat.FieldType.INT64,
                        0L);
    }

    private static final class IntFieldsDefaultEntryHolder {
        /**
         * Default entry for field 1: INT32 values defaulting to 0, so an entry written without a
         * value parses as its key mapped to 0.
         */
        static final MapEntry<String, Integer> defaultEntry =
                MapEntry.newDefaultInstance(UserNotificationOuterClass.internal_static_tableau_usernotifications_v2_UserNotificationContent_IntFieldsEntry_descriptor,
                        WireFormat.FieldType.STRING,
                        "",
                        WireFormat.FieldType.INT32,
                        0);
    }

    /**
     * Mutable counterpart of the message. It keeps its own references to the twelve maps, creates
     * each on first write, and hands them over to every message it builds.
     */
    public static final class Builder extends GeneratedMessageV3.Builder<Builder> implements
            UserNotificationContentOrBuilder {
        private int bitField0_;
        /**
         * Null until first written. Reads go through internalGetIntFields and writes through
         * internalGetMutableIntFields; the other eleven map fields follow the same rule.
         */
        private MapField<String, Integer> intFields_;
        private MapField<String, Long> longFields_;
        private MapField<String, Double> doubleFields_;
        private MapField<String, Boolean> booleanFields_;
        private MapField<String, String> stringFields_;
        private MapField<String, Timestamp> instantFields_;
        private MapField<String, Int32List> intLists_;
        private MapField<String, Int64List> longLists_;
        private MapField<String, DoubleList> doubleLists_;
        private MapField<String, StringList> stringLists_;
        private MapField<String, TableauEntity> referencedEntities_;
        private MapField<String, TableauEntityList> referencedEntityLists_;

        public static final Descriptors.Descriptor getDescriptor() {
            return UserNotificationOuterClass.internal_static_tableau_usernotifications_v2_UserNotificationContent_descriptor;
        }

        /**
         * Read-only lookup by field number for reflection. It never creates or copies a map.
         */
        protected MapField internalGetMapField(int number) {
            switch (number) {
                case 1:
                    return this.internalGetIntFields();
                case 2:
                    return this.internalGetLongFields();
                case 3:
                    return this.internalGetDoubleFields();
                case 4:
                    return this.internalGetBooleanFields();
                case 5:
                    return this.internalGetStringFields();
                case 6:
                    return this.internalGetInstantFields();
                case 7:
                    return this.internalGetIntLists();
                case 8:
                    return this.internalGetLongLists();
                case 9:
                    return this.internalGetDoubleLists();
                case 10:
                    return this.internalGetStringLists();
                case 11:
                    return this.internalGetReferencedEntities();
                case 12:
                    return this.internalGetReferencedEntityLists();
                default:
                    throw new RuntimeException("Invalid map field number: " + number);
            }
        }

        /**
         * Writable lookup by field number for reflection. Each call marks the builder changed and
         * may create or copy the map; numbers outside 1 to 12 throw.
         */
        protected MapField internalGetMutableMapField(int number) {
            switch (number) {
                case 1:
                    return this.internalGetMutableIntFields();
                case 2:
                    return this.internalGetMutableLongFields();
                case 3:
                    return this.internalGetMutableDoubleFields();
                case 4:
                    return this.internalGetMutableBooleanFields();
                case 5:
                    return this.internalGetMutableStringFields();
                case 6:
                    return this.internalGetMutableInstantFields();
                case 7:
                    return this.internalGetMutableIntLists();
                case 8:
                    return this.internalGetMutableLongLists();
                case 9:
                    return this.internalGetMutableDoubleLists();
                case 10:
                    return this.internalGetMutableStringLists();
                case 11:
                    return this.internalGetMutableReferencedEntities();
                case 12:
                    return this.internalGetMutableReferencedEntityLists();
                default:
                    throw new RuntimeException("Invalid map field number: " + number);
            }
        }

        protected GeneratedMessageV3.FieldAccessorTable internalGetFieldAccessorTable() {
            return UserNotificationOuterClass.internal_static_tableau_usernotifications_v2_UserNotificationContent_fieldAccessorTable
                    .ensureFieldAccessorsInitialized(UserNotificationContent.class, Builder.class);
        }

        /**
         * A fresh builder holds no maps; each one is created on its first write.
         */
        private Builder() {
            this.maybeForceBuilderInitialization();
        }

        private Builder(GeneratedMessageV3.BuilderParent parent) {
            super(parent);
            this.maybeForceBuilderInitialization();
        }

        private void maybeForceBuilderInitialization() {
            if (UserNotificationContent.alwaysUseFieldBuilders) {
            }

        }

        /**
         * Empties all twelve maps. Because it uses the mutable getters, each map is created or
         * copied first, so a cleared builder holds twelve empty maps rather than nulls.
         * super.clear resets the unknown fields.
         */
        public UserNotificationContent.Builder clear() {
            super.clear();
            this.internalGetMutableIntFields().clear();
            this.internalGetMutableLongFields().clear();
            this.internalGetMutableDoubleFields().clear();
            this.internalGetMutableBooleanFields().clear();
            this.internalGetMutableStringFields().clear();
            this.internalGetMutableInstantFields().clear();
            this.internalGetMutableIntLists().clear();
            this.internalGetMutableLongLists().clear();
            this.internalGetMutableDoubleLists().clear();
            this.internalGetMutableStringLists().clear();
            this.internalGetMutableReferencedEntities().clear();
            this.internalGetMutableReferencedEntityLists().clear();
            return this;
        }

        public Descriptors.Descriptor getDescriptorForType() {
            return UserNotificationOuterClass.internal_static_tableau_usernotifications_v2_UserNotificationContent_descriptor;
        }

        public UserNotificationContent getDefaultInstanceForType() {
            return UserNotificationContent.getDefaultInstance();
        }

        /**
         * isInitialized returns true for this message, so build never throws here and returns the
         * same result buildPartial would.
         */
        public UserNotificationContent build() {
            UserNotificationContent result = this.buildPartial();
            if (!result.isInitialized()) {
                throw newUninitializedMessageException(result);
            } else {
                return result;
            }
        }

        /**
         * Gives each of the builder's map objects to the result and freezes it. The builder keeps
         * the same references, so its next write copies the map first and the built message stays
         * unchanged.
         */
        public UserNotificationContent buildPartial() {
            UserNotificationContent result = new UserNotificationContent(this);
            int from_bitField0_ = this.bitField0_;
            // If this builder never touched field 1, this is the shared empty map, which is frozen
            // in the same way.
            result.intFields_ = this.internalGetIntFields();
            result.intFields_.makeImmutable();
            result.longFields_ = this.internalGetLongFields();
            result.longFields_.makeImmutable();
            result.doubleFields_ = this.internalGetDoubleFields();
            result.doubleFields_.makeImmutable();
            result.booleanFields_ = this.internalGetBooleanFields();
            result.booleanFields_.makeImmutable();
            result.stringFields_ = this.internalGetStringFields();
            result.stringFields_.makeImmutable();
            result.instantFields_ = this.internalGetInstantFields();
            result.instantFields_.makeImmutable();
            result.intLists_ = this.internalGetIntLists();
            result.intLists_.makeImmutable();
            result.longLists_ = this.internalGetLongLists();
            result.longLists_.makeImmutable();
            result.doubleLists_ = this.internalGetDoubleLists();
            result.doubleLists_.makeImmutable();
            result.stringLists_ = this.internalGetStringLists();
            result.stringLists_.makeImmutable();
            result.referencedEntities_ = this.internalGetReferencedEntities();
            result.referencedEntities_.makeImmutable();
            result.referencedEntityLists_ = this.internalGetReferencedEntityLists();
            result.referencedEntityLists_.makeImmutable();
            // Tells the base builder a message was built, so that a later change notifies a parent
            // builder again.
            this.onBuilt();
            return result;
        }

        public UserNotificationContent.Builder clone() {
            return (UserNotificationContent.Builder) super.clone();
        }

        /**
         * Reflective setters pass to the base class, which reaches map fields through
         * internalGetMutableMapField.
         */
        public UserNotificationContent.Builder setField(Descriptors.FieldDescriptor field, Object value) {
            return (UserNotificationContent.Builder) super.setField(field, value);
        }

        public UserNotificationContent.Builder clearField(Descriptors.FieldDescriptor field) {
            return (UserNotificationContent.Builder) super.clearField(field);
        }

        public UserNotificationContent.Builder clearOneof(Descriptors.OneofDescriptor oneof) {
            return (UserNotificationContent.Builder) super.clearOneof(oneof);
        }

        public UserNotificationContent.Builder setRepeatedField(Descriptors.FieldDescriptor field, int index,
                Object value) {
            return (UserNotificationContent.Builder) super.setRepeatedField(field, index, value);
        }

        public UserNotificationContent.Builder addRepeatedField(Descriptors.FieldDescriptor field, Object value) {
            return (UserNotificationContent.Builder) super.addRepeatedField(field, value);
        }

        /**
         * A message of this same type takes the typed merge below; anything else goes through the
         * base class's reflective merge.
         */
        public UserNotificationContent.Builder mergeFrom(Message other) {
            if (other instanceof UserNotificationContent) {
                return this.mergeFrom((UserNotificationContent) other);
            } else {
                super.mergeFrom(other);
                return this;
            }
        }

        /**
         * Merging the default instance changes nothing, checked by identity. Otherwise each map
         * takes all of other's entries, and other's value wins on a shared key: {a=1} merged with
         * {a=2, b=3} gives {a=2, b=3}.
         */
        public UserNotificationContent.Builder mergeFrom(UserNotificationContent other) {
            if (other == UserNotificationContent.getDefaultInstance()) {
                return this;
            } else {
                // The mutable getter creates or copies this map even when other's map is empty.
                this.internalGetMutableIntFields().mergeFrom(other.internalGetIntFields());
                this.internalGetMutableLongFields().mergeFrom(other.internalGetLongFields());
                this.internalGetMutableDoubleFields().mergeFrom(other.internalGetDoubleFields());
                this.internalGetMutableBooleanFields().mergeFrom(other.internalGetBooleanFields());
                this.internalGetMutableStringFields().mergeFrom(other.internalGetStringFields());
                this.internalGetMutableInstantFields().mergeFrom(other.internalGetInstantFields());
                this.internalGetMutableIntLists().mergeFrom(other.internalGetIntLists());
                this.internalGetMutableLongLists().mergeFrom(other.internalGetLongLists());
                this.internalGetMutableDoubleLists().mergeFrom(other.internalGetDoubleLists());
                this.internalGetMutableStringLists().mergeFrom(other.internalGetStringLists());
                this.internalGetMutableReferencedEntities().mergeFrom(other.internalGetReferencedEntities());
                this.internalGetMutableReferencedEntityLists().mergeFrom(other.internalGetReferencedEntityLists());
                // Unknown fields are merged as well, and a final onChanged covers the whole merge.
                this.mergeUnknownFields(other.unknownFields);
                this.onChanged();
                return this;
            }
        }

        /**
         * No required fields exist, so a builder is always complete.
         */
        public final boolean isInitialized() {
            return true;
        }

        /**
         * Parses a whole message from the stream with PARSER and merges it into this builder.
         */
        public UserNotificationContent.Builder mergeFrom(CodedInputStream input,
                                                         ExtensionRegistryLite extensionRegistry) throws IOException {
            UserNotificationContent parsedMessage = null;

            try {
                parsedMessage = (UserNotificationContent) UserNotificationContent.PARSER.parsePartialFrom(input,
                        extensionRegistry);
            } catch (InvalidProtocolBufferException e) {
                // On a parse error, takes the partly read message from the exception.
                // unwrapIOException turns a wrapped stream failure back into IOException before it
                // propagates.
                parsedMessage = (UserNotificationContent) e.getUnfinishedMessage();
                throw e.unwrapIOException();
            } finally {
                // The finally block merges whatever was read, so after a failure the builder still
                // holds the entries parsed before the error.
                if (parsedMessage != null) {
                    this.mergeFrom(parsedMessage);
                }

            }

            return this;
        }

        /**
         * Read-side access to field 1 without creating or copying anything; null becomes the
         * shared empty map.
         */
        private MapField<String, Integer> internalGetIntFields() {
            return this.intFields_ == null ?
                    MapField.emptyMapField(IntFieldsDefaultEntryHolder.defaultEntry) :
                    this.intFields_;
        }

        /**
         * Every call counts as a change, even when the caller only reads afterwards. The map is
         * created on first use, and a map frozen by buildPartial is replaced by a mutable copy so
         * the built message is not altered.
         */
        private MapField<String, Integer> internalGetMutableIntFields() {
            this.onChanged();
            if (this.intFields_ == null) {
                this.intFields_ = MapField.newMapField(IntFieldsDefaultEntryHolder.defaultEntry);
            }

            // isMutable is false after buildPartial has frozen the map, so this copy is what keeps
            // earlier built messages independent of later edits.
            if (!this.intFields_.isMutable()) {
                this.intFields_ = this.intFields_.copy();
            }

            return this.intFields_;
        }

        public int getIntFieldsCount() {
            return this.internalGetIntFields().getMap().size();
        }

        public boolean containsIntFields(String key) {
            if (key == null) {
                throw new NullPointerException();
            } else {
                return this.internalGetIntFields().getMap().containsKey(key);
            }
        }

        @Deprecated
        public Map<String, Integer> getIntFields() {
            return this.getIntFieldsMap();
        }

        public Map<String, Integer> getIntFieldsMap() {
            return this.internalGetIntFields().getMap();
        }

        /**
         * Presence decides: a stored 0 is returned even when the default is something else.
         */
        public int getIntFieldsOrDefault(String key, int defaultValue) {
            if (key == null) {
                throw new NullPointerException();
            } else {
                Map<String, Integer> map = this.internalGetIntFields().getMap();
                return map.containsKey(key) ? (Integer) map.get(key) : defaultValue;
            }
        }

        /**
         * An absent key throws IllegalArgumentException, just as on the built message.
         */
        public int getIntFieldsOrThrow(String key) {
            if (key == null) {
                throw new NullPointerException();
            } else {
                Map<String, Integer> map = this.internalGetIntFields().getMap();
                if (!map.containsKey(key)) {
                    throw new IllegalArgumentException();
                } else {
                    return (Integer) map.get(key);
                }
            }
        }

        /**
         * Clears only field 1's entries; the other maps and the unknown fields stay.
         */
        public UserNotificationContent.Builder clearIntFields() {
            this.internalGetMutableIntFields().getMutableMap().clear();
            return this;
        }

        /**
         * Removing an absent key leaves the entries as they were but still marks the builder
         * changed and may create or copy the map.
         */
        public UserNotificationContent.Builder removeIntFields(String key) {
            if (key == null) {
                throw new NullPointerException();
            } else {
                this.internalGetMutableIntFields().getMutableMap().remove(key);
                return this;
            }
        }

        /**
         * Returns the live mutable map. Writes through it skip the null checks of putIntFields,
         * and onChanged runs only when this method is called, not on each later write.
         */
        @Deprecated
        public Map<String, Integer> getMutableIntFields() {
            return this.internalGetMutableIntFields().getMutableMap();
        }

        /**
         * A null key throws before anything changes. The int is boxed, so no value check is
         * needed, and an existing key is overwritten.
         */
        public UserNotificationContent.Builder putIntFields(String key, int value) {
            if (key == null) {
                throw new NullPointerException();
            } else {
                this.internalGetMutableIntFields().getMutableMap().put(key, value);
                return this;
            }
        }

        /**
         * Each entry of values goes straight into the mutable map, overwriting equal keys.
         */
        public UserNotificationContent.Builder putAllIntFields(Map<String, Integer> values) {
            this.internalGetMutableIntFields().getMutableMap().putAll(values);
            return this;
        }

        private MapField<String, Long> internalGetLongFields() {
            return this.longFields_ == null ?
                    MapField.emptyMapField(LongFieldsDefaultEntryHolder.defaultEntry) :
                    this.longFields_;
        }

        /**
         * Same create, copy-on-write and change-marking steps as the int map, applied to field 2.
         */
        private MapField<String, Long> internalGetMutableLongFields() {
            this.onChanged();
            if (this.longFields_ == null) {
                this.longFields_ = MapField.newMapField(LongFieldsDefaultEntryHolder.defaultEntry);
            }

            if (!this.longFields_.isMutable()) {
                this.longFields_ = this.longFields_.copy();
            }

            return this.longFields_;
        }

        public int getLongFieldsCount() {
            return this.internalGetLongFields().getMap().size();
        }

        public boolean containsLongFields(String key) {
            if (key == null) {
                throw new NullPointerException();
            } else {
                return this.internalGetLongFields().getMap().containsKey(key);
            }
        }

        @Deprecated
        public Map<String, Long> getLongFields() {
            return this.getLongFieldsMap();
        }

        public Map<String, Long> getLongFieldsMap() {
            return this.internalGetLongFields().getMap();
        }

        /**
         * Returns the stored long even when it is 0L; the default only covers a missing key.
         */
        public long getLongFieldsOrDefault(String key, long defaultValue) {
            if (key == null) {
                throw new NullPointerException();
            } else {
                Map<String, Long> map = this.internalGetLongFields().getMap();
                return map.containsKey(key) ? (Long) map.get(key) : defaultValue;
            }
        }

        public long getLongFieldsOrThrow(String key) {
            if (key == null) {
                throw new NullPointerException();
            } else {
                Map<String, Long> map = this.internalGetLongFields().getMap();
                if (!map.containsKey(key)) {
                    throw new IllegalArgumentException();
                } else {
                    return (Long) map.get(key);
                }
            }
        }

        /**
         * Clears only field 2's entries.
         */
        public UserNotificationContent.Builder clearLongFields() {
            this.internalGetMutableLongFields().getMutableMap().clear();
            return this;
        }

        public UserNotificationContent.Builder removeLongFields(String key) {
            if (key == null) {
                throw new NullPointerException();
            } else {
                this.internalGetMutableLongFields().getMutableMap().remove(key);
                return this;
            }
        }

        /**
         * Live mutable long map. Later writes through it call no onChanged.
         */
        @Deprecated
        public Map<String, Long> getMutableLongFields() {
            return this.internalGetMutableLongFields().getMutableMap();
        }

        /**
         * A null key throws; otherwise the boxed long replaces any earlier value for the key.
         */
        public UserNotificationContent.Builder putLongFields(String key, long value) {
            if (key == null) {
                throw new NullPointerException();
            } else {
                this.internalGetMutableLongFields().getMutableMap().put(key, value);
                return this;
            }
        }

        /**
         * Copies every entry of values into the long map, replacing equal keys.
         */
        public UserNotificationContent.Builder putAllLongFields(Map<String, Long> values) {
            this.internalGetMutableLongFields().getMutableMap().putAll(values);
            return this;
        }

        private MapField<String, Double> internalGetDoubleFields() {
            return this.doubleFields_ == null ?
                    MapField.emptyMapField(DoubleFieldsDefaultEntryHolder.defaultEntry) :
                    this.doubleFields_;
        }

        /**
         * Same create, copy-on-write and change-marking steps, applied to field 3.
         */
        private MapField<String, Double> internalGetMutableDoubleFields() {
            this.onChanged();
            if (this.doubleFields_ == null) {
                this.doubleFields_ = MapField.newMapField(DoubleFieldsDefaultEntryHolder.defaultEntry);
            }

            if (!this.doubleFields_.isMutable()) {
                this.doubleFields_ = this.doubleFields_.copy();
            }

            return this.doubleFields_;
        }

        public int getDoubleFieldsCount() {
            return this.internalGetDoubleFields().getMap().size();
        }

        public boolean containsDoubleFields(String key) {
            if (key == null) {
                throw new NullPointerException();
            } else {
                return this.internalGetDoubleFields().getMap().containsKey(key);
            }
        }

        @Deprecated
        public Map<String, Double> getDoubleFields() {
            return this.getDoubleFieldsMap();
        }

        public Map<String, Double> getDoubleFieldsMap() {
            return this.internalGetDoubleFields().getMap();
        }

        /**
         * A stored NaN or -0.0 is returned as stored, since presence and not value picks the
         * branch.
         */
        public double getDoubleFieldsOrDefault(String key, double defaultValue) {
            if (key == null) {
                throw new NullPointerException();
            } else {
                Map<String, Double> map = this.internalGetDoubleFields().getMap();
                return map.containsKey(key) ? (Double) map.get(key) : defaultValue;
            }
        }

        public double getDoubleFieldsOrThrow(String key) {
            if (key == null) {
                throw new NullPointerException();
            } else {
                Map<String, Double> map = this.internalGetDoubleFields().getMap();
                if (!map.containsKey(key)) {
                    throw new IllegalArgumentException();
                } else {
                    return (Double) map.get(key);
                }
            }
        }

        /**
         * Clears only field 3's entries.
         */
        public UserNotificationContent.Builder clearDoubleFields() {
            this.internalGetMutableDoubleFields().getMutableMap().clear();
            return this;
        }

        public UserNotificationContent.Builder removeDoubleFields(String key) {
            if (key == null) {
                throw new NullPointerException();
            } else {
                this.internalGetMutableDoubleFields().getMutableMap().remove(key);
                return this;
            }
        }

        @Deprecated
        public Map<String, Double> getMutableDoubleFields() {
            return this.internalGetMutableDoubleFields().getMutableMap();
        }

        /**
         * A null key throws; otherwise the boxed double replaces any earlier value.
         */
        public UserNotificationContent.Builder putDoubleFields(String key, double value) {
            if (key == null) {
                throw new NullPointerException();
            } else {
                this.internalGetMutableDoubleFields().getMutableMap().put(key, value);
                return this;
            }
        }

        /**
         * Copies every entry of values into the double map, replacing equal keys.
         */
        public UserNotificationContent.Builder putAllDoubleFields(Map<String, Double> values) {
            this.internalGetMutableDoubleFields().getMutableMap().putAll(values);
            return this;
        }

        private MapField<String, Boolean> internalGetBooleanFields() {
            return this.booleanFields_ == null ?
                    MapField.emptyMapField(BooleanFieldsDefaultEntryHolder.defaultEntry) :
                    this.booleanFields_;
        }

        /**
         * Same create, copy-on-write and change-marking steps, applied to field 4.
         */
        private MapField<String, Boolean> internalGetMutableBooleanFields() {
            this.onChanged();
            if (this.booleanFields_ == null) {
                this.booleanFields_ = MapField.newMapField(BooleanFieldsDefaultEntryHolder.defaultEntry);
            }

            if (!this.booleanFields_.isMutable()) {
                this.booleanFields_ = this.booleanFields_.copy();
            }

            return this.booleanFields_;
        }

        public int getBooleanFieldsCount() {
            return this.internalGetBooleanFields().getMap().size();
        }

        public boolean containsBooleanFields(String key) {
            if (key == null) {
                throw new NullPointerException();
            } else {
                return this.internalGetBooleanFields().getMap().containsKey(key);
            }
        }

        @Deprecated
        public Map<String, Boolean> getBooleanFields() {
            return this.getBooleanFieldsMap();
        }

        public Map<String, Boolean> getBooleanFieldsMap() {
            return this.internalGetBooleanFields().getMap();
        }

        /**
         * With {x=false}, a default of true still yields false, because the key is present.
         */
        public boolean getBooleanFieldsOrDefault(String key, boolean defaultValue) {
            if (key == null) {
                throw new NullPointerException();
            } else {
                Map<String, Boolean> map = this.internalGetBooleanFields().getMap();
                return map.containsKey(key) ? (Boolean) map.get(key) : defaultValue;
            }
        }

        public boolean getBooleanFieldsOrThrow(String key) {
            if (key == null) {
                throw new NullPointerException();
            } else {
                Map<String, Boolean> map = this.internalGetBooleanFields().getMap();
                if (!map.containsKey(key)) {
                    throw new IllegalArgumentException();
                } else {
                    return (Boolean) map.get(key);
                }
            }
        }

        /**
         * Clears only field 4's entries.
         */
        public UserNotificationContent.Builder clearBooleanFields() {
            this.internalGetMutableBooleanFields().getMutableMap().clear();
            return this;
        }

        public UserNotificationContent.Builder removeBooleanFields(String key) {
            if (key == null) {
                throw new NullPointerException();
            } else {
                this.internalGetMutableBooleanFields().getMutableMap().remove(key);
                return this;
            }
        }

        @Deprecated
        public Map<String, Boolean> getMutableBooleanFields() {
            return this.internalGetMutableBooleanFields().getMutableMap();
        }

        /**
         * A null key throws; otherwise the boxed boolean replaces any earlier value.
         */
        public UserNotificationContent.Builder putBooleanFields(String key, boolean value) {
            if (key == null) {
                throw new NullPointerException();
            } else {
                this.internalGetMutableBooleanFields().getMutableMap().put(key, value);
                return this;
            }
        }

        /**
         * Copies every entry of values into the boolean map, replacing equal keys.
         */
        public UserNotificationContent.Builder putAllBooleanFields(Map<String, Boolean> values) {
            this.internalGetMutableBooleanFields().getMutableMap().putAll(values);
            return this;
        }

        private MapField<String, String> internalGetStringFields() {
            return this.stringFields_ == null ?
                    MapField.emptyMapField(StringFieldsDefaultEntryHolder.defaultEntry) :
                    this.stringFields_;
        }

        /**
         * Same create, copy-on-write and change-marking steps, applied to field 5.
         */
        private MapField<String, String> internalGetMutableStringFields() {
            this.onChanged();
            if (this.stringFields_ == null) {
                this.stringFields_ = MapField.newMapField(StringFieldsDefaultEntryHolder.defaultEntry);
            }

            if (!this.stringFields_.isMutable()) {
                this.stringFields_ = this.stringFields_.copy();
            }

            return this.stringFields_;
        }

        public int getStringFieldsCount() {
            return this.internalGetStringFields().getMap().size();
        }

        public boolean containsStringFields(String key) {
            if (key == null) {
                throw new NullPointerException();
            } else {
                return this.internalGetStringFields().getMap().containsKey(key);
            }
        }

        @Deprecated
        public Map<String, String> getStringFields() {
            return this.getStringFieldsMap();
        }

        public Map<String, String> getStringFieldsMap() {
            return this.internalGetStringFields().getMap();
        }

        /**
         * A null default is allowed and comes back for a missing key.
         */
        public String getStringFieldsOrDefault(String key, String defaultValue) {
            if (key == null) {
                throw new NullPointerException();
            } else {
                Map<String, String> map = this.internalGetStringFields().getMap();
                return map.containsKey(key) ? (String) map.get(key) : defaultValue;
            }
        }

        public String getStringFieldsOrThrow(String key) {
            if (key == null) {
                throw new NullPointerException();
            } else {
                Map<String, String> map = this.internalGetStringFields().getMap();
                if (!map.containsKey(key)) {
                    throw new IllegalArgumentException();
                } else {
                    return (String) map.get(key);
                }
            }
        }

        /**
         * Clears only field 5's entries.
         */
        public UserNotificationContent.Builder clearStringFields() {
            this.internalGetMutableStringFields().getMutableMap().clear();
            return this;
        }

        public UserNotificationContent.Builder removeStringFields(String key) {
            if (key == null) {
                throw new NullPointerException();
            } else {
                this.internalGetMutableStringFields().getMutableMap().remove(key);
                return this;
            }
        }

        @Deprecated
        public Map<String, String> getMutableStringFields() {
            return this.internalGetMutableStringFields().getMutableMap();
        }

        /**
         * Key and value must both be non-null. Either null throws before the mutable getter runs,
         * so a failed put neither marks the builder changed nor copies the map.
         */
        public UserNotificationContent.Builder putStringFields(String key, String value) {
            if (key == null) {
                throw new NullPointerException();
            } else if (value == null) {
                throw new NullPointerException();
            } else {
                this.internalGetMutableStringFields().getMutableMap().put(key, value);
                return this;
            }
        }

        /**
         * Copies every entry of values into the string map, replacing equal keys.
         */
        public UserNotificationContent.Builder putAllStringFields(Map<String, String> values) {
            this.internalGetMutableStringFields().getMutableMap().putAll(values);
            return this;
        }

        private MapField<String, Timestamp> internalGetInstantFields() {
            return this.instantFields_ == null ?
                    MapField.emptyMapField(InstantFieldsDefaultEntryHolder.defaultEntry) :
                    this.instantFields_;
        }

        /**
         * Same create, copy-on-write and change-marking steps, applied to field 6.
         */
        private MapField<String, Timestamp> internalGetMutableInstantFields() {
            this.onChanged();
            if (this.instantFields_ == null) {
                this.instantFields_ = MapField.newMapField(InstantFieldsDefaultEntryHolder.defaultEntry);
            }

            if (!this.instantFields_.isMutable()) {
                this.instantFields_ = this.instantFields_.copy();
            }

            return this.instantFields_;
        }

        public int getInstantFieldsCount() {
            return this.internalGetInstantFields().getMap().size();
        }

        public boolean containsInstantFields(String key) {
            if (key == null) {
                throw new NullPointerException();
            } else {
                return this.internalGetInstantFields().getMap().containsKey(key);
            }
        }

        @Deprecated
        public Map<String, Timestamp> getInstantFields() {
            return this.getInstantFieldsMap();
        }

        public Map<String, Timestamp> getInstantFieldsMap() {
            return this.internalGetInstantFields().getMap();
        }

        /**
         * Returns the stored Timestamp or, for a missing key, the caller's default, which may be
         * null.
         */
        public Timestamp getInstantFieldsOrDefault(String key, Timestamp defaultValue) {
            if (key == null) {
                throw new NullPointerException();
            } else {
                Map<String, Timestamp> map = this.internalGetInstantFields().getMap();
                return map.containsKey(key) ? (Timestamp) map.get(key) : defaultValue;
            }
        }

        public Timestamp getInstantFieldsOrThrow(String key) {
            if (key == null) {
                throw new NullPointerException();
            } else {
                Map<String, Timestamp> map = this.internalGetInstantFields().getMap();
                if (!map.containsKey(key)) {
                    throw new IllegalArgumentException();
                } else {
                    return (Timestamp) map.get(key);
                }
            }
        }

        /**
         * Clears only field 6's entries.
         */
        public UserNotificationContent.Builder clearInstantFields() {
            this.internalGetMutableInstantFields().getMutableMap().clear();
            return this;
        }

        public UserNotificationContent.Builder removeInstantFields(String key) {
            if (key == null) {
                throw new NullPointerException();
            } else {
                this.internalGetMutableInstantFields().getMutableMap().remove(key);
                return this;
            }
        }

        @Deprecated
        public Map<String, Timestamp> getMutableInstantFields() {
            return this.internalGetMutableInstantFields().getMutableMap();
        }

        /**
         * A null key or null Timestamp throws before the map is touched, leaving the builder
         * unchanged.
         */
        public UserNotificationContent.Builder putInstantFields(String key, Timestamp value) {
            if (key == null) {
                throw new NullPointerException();
            } else if (value == null) {
                throw new NullPointerException();
            } else {
                this.internalGetMutableInstantFields().getMutableMap().put(key, value);
                return this;
            }
        }

        /**
         * Copies every entry of values into the timestamp map, replacing equal keys.
         */
        public UserNotificationContent.Builder putAllInstantFields(Map<String, Timestamp> values) {
            this.internalGetMutableInstantFields().getMutableMap().putAll(values);
            return this;
        }

        private MapField<String, Int32List> internalGetIntLists() {
            return this.intLists_ == null ?
                    MapField.emptyMapField(IntListsDefaultEntryHolder.defaultEntry) :
                    this.intLists_;
        }

        /**
         * Same create, copy-on-write and change-marking steps, applied to field 7.
         */
        private MapField<String, Int32List> internalGetMutableIntLists() {
            this.onChanged();
            if (this.intLists_ == null) {
                this.intLists_ = MapField.newMapField(IntListsDefaultEntryHolder.defaultEntry);
            }

            if (!this.intLists_.isMutable()) {
                this.intLists_ = this.intLists_.copy();
            }

            return this.intLists_;
        }

        public int getIntListsCount() {
            return this.internalGetIntLists().getMap().size();
        }

        public boolean containsIntLists(String key) {
            if (key == null) {
                throw new NullPointerException();
            } else {
                return this.internalGetIntLists().getMap().containsKey(key);
            }
        }

        @Deprecated
        public Map<String, Int32List> getIntLists() {
            return this.getIntListsMap();
        }

        public Map<String, Int32List> getIntListsMap() {
            return this.internalGetIntLists().getMap();
        }

        public Int32List getIntListsOrDefault(String key, Int32List defaultValue) {
            if (key == null) {
                throw new NullPointerException();
            } else {
                Map<String, Int32List> map = this.internalGetIntLists().getMap();
                return map.containsKey(key) ? (Int32List) map.get(key) : defaultValue;
            }
        }

        public Int32List getIntListsOrThrow(String key) {
            if (key == null) {
                throw new NullPointerException();
            } else {
                Map<String, Int32List> map = this.internalGetIntLists().getMap();
                if (!map.containsKey(key)) {
                    throw new IllegalArgumentException();
                } else {
                    return (Int32List) map.get(key);
                }
            }
        }

        /**
         * Clears only field 7's entries.
         */
        public UserNotificationContent.Builder clearIntLists() {
            this.internalGetMutableIntLists().getMutableMap().clear();
            return this;
        }

        public UserNotificationContent.Builder removeIntLists(String key) {
            if (key == null) {
                throw new NullPointerException();
            } else {
                this.internalGetMutableIntLists().getMutableMap().remove(key);
                return this;
            }
        }

        @Deprecated
        public Map<String, Int32List> getMutableIntLists() {
            return this.internalGetMutableIntLists().getMutableMap();
        }

        /**
         * Null key or null Int32List throws before the map is touched; otherwise the list replaces
         * any earlier value for the key.
         */
        public UserNotificationContent.Builder putIntLists(String key, Int32List value) {
            if (key == null) {
                throw new NullPointerException();
            } else if (value == null) {
                throw new NullPointerException();
            } else {
                this.internalGetMutableIntLists().getMutableMap().put(key, value);
                return this;
            }
        }

        /**
         * Copies every entry of values into the Int32List map, replacing equal keys.
         */
        public UserNotificationContent.Builder putAllIntLists(Map<String, Int32List> values) {
            this.internalGetMutableIntLists().getMutableMap().putAll(values);
            return this;
        }

        private MapField<String, Int64List> internalGetLongLists() {
            return this.longLists_ == null ?
                    MapField.emptyMapField(LongListsDefaultEntryHolder.defaultEntry) :
                    this.longLists_;
        }

        /**
         * Same create, copy-on-write and change-marking steps, applied to field 8.
         */
        private MapField<String, Int64List> internalGetMutableLongLists() {
            this.onChanged();
            if (this.longLists_ == null) {
                this.longLists_ = MapField.newMapField(LongListsDefaultEntryHolder.defaultEntry);
            }

            if (!this.longLists_.isMutable()) {
                this.longLists_ = this.longLists_.copy();
            }

            return this.longLists_;
        }

        public int getLongListsCount() {
            return this.internalGetLongLists().getMap().size();
        }

        public boolean containsLongLists(String key) {
            if (key == null) {
                throw new NullPointerException();
            } else {
                return this.internalGetLongLists().getMap().containsKey(key);
            }
        }

        @Deprecated
        public Map<String, Int64List> getLongLists() {
            return this.getLongListsMap();
        }

        public Map<String, Int64List> getLongListsMap() {
            return this.internalGetLongLists().getMap();
        }

        public Int64List getLongListsOrDefault(String key, Int64List defaultValue) {
            if (key == null) {
                throw new NullPointerException();
            } else {
                Map<String, Int64List> map = this.internalGetLongLists().getMap();
                return map.containsKey(key) ? (Int64List) map.get(key) : defaultValue;
            }
        }

        public Int64List getLongListsOrThrow(String key) {
            if (key == null) {
                throw new NullPointerException();
            } else {
                Map<String, Int64List> map = this.internalGetLongLists().getMap();
                if (!map.containsKey(key)) {
                    throw new IllegalArgumentException();
                } else {
                    return (Int64List) map.get(key);
                }
            }
        }

        /**
         * Clears only field 8's entries.
         */
        public UserNotificationContent.Builder clearLongLists() {
            this.internalGetMutableLongLists().getMutableMap().clear();
            return this;
        }

        public UserNotificationContent.Builder removeLongLists(String key) {
            if (key == null) {
                throw new NullPointerException();
            } else {
                this.internalGetMutableLongLists().getMutableMap().remove(key);
                return this;
            }
        }

        @Deprecated
        public Map<String, Int64List> getMutableLongLists() {
            return this.internalGetMutableLongLists().getMutableMap();
        }

        /**
         * Null key or null Int64List throws before the map is touched.
         */
        public UserNotificationContent.Builder putLongLists(String key, Int64List value) {
            if (key == null) {
                throw new NullPointerException();
            } else if (value == null) {
                throw new NullPointerException();
            } else {
                this.internalGetMutableLongLists().getMutableMap().put(key, value);
                return this;
            }
        }

        /**
         * Copies every entry of values into the Int64List map, replacing equal keys.
         */
        public UserNotificationContent.Builder putAllLongLists(Map<String, Int64List> values) {
            this.internalGetMutableLongLists().getMutableMap().putAll(values);
            return this;
        }

        private MapField<String, DoubleList> internalGetDoubleLists() {
            return this.doubleLists_ == null ?
                    MapField.emptyMapField(DoubleListsDefaultEntryHolder.defaultEntry) :
                    this.doubleLists_;
        }

        /**
         * Same create, copy-on-write and change-marking steps, applied to field 9.
         */
        private MapField<String, DoubleList> internalGetMutableDoubleLists() {
            this.onChanged();
            if (this.doubleLists_ == null) {
                this.doubleLists_ = MapField.newMapField(DoubleListsDefaultEntryHolder.defaultEntry);
            }

            if (!this.doubleLists_.isMutable()) {
                this.doubleLists_ = this.doubleLists_.copy();
            }

            return this.doubleLists_;
        }

        public int getDoubleListsCount() {
            return this.internalGetDoubleLists().getMap().size();
        }

        public boolean containsDoubleLists(String key) {
            if (key == null) {
                throw new NullPointerException();
            } else {
                return this.internalGetDoubleLists().getMap().containsKey(key);
            }
        }

        @Deprecated
        public Map<String, DoubleList> getDoubleLists() {
            return this.getDoubleListsMap();
        }

        public Map<String, DoubleList> getDoubleListsMap() {
            return this.internalGetDoubleLists().getMap();
        }

        public DoubleList getDoubleListsOrDefault(String key, DoubleList defaultValue) {
            if (key == null) {
                throw new NullPointerException();
            } else {
                Map<String, DoubleList> map = this.internalGetDoubleLists().getMap();
                return map.containsKey(key) ? (DoubleList) map.get(key) : defaultValue;
            }
        }

        public DoubleList getDoubleListsOrThrow(String key) {
            if (key == null) {
                throw new NullPointerException();
            } else {
                Map<String, DoubleList> map = this.internalGetDoubleLists().getMap();
                if (!map.containsKey(key)) {
                    throw new IllegalArgumentException();
                } else {
                    return (DoubleList) map.get(key);
                }
            }
        }

        /**
         * Clears only field 9's entries.
         */
        public UserNotificationContent.Builder clearDoubleLists() {
            this.internalGetMutableDoubleLists().getMutableMap().clear();
            return this;
        }

        public UserNotificationContent.Builder removeDoubleLists(String key) {
            if (key == null) {
                throw new NullPointerException();
            } else {
                this.internalGetMutableDoubleLists().getMutableMap().remove(key);
                return this;
            }
        }

        @Deprecated
        public Map<String, DoubleList> getMutableDoubleLists() {
            return this.internalGetMutableDoubleLists().getMutableMap();
        }

        /**
         * Null key or null DoubleList throws before the map is touched.
         */
        public UserNotificationContent.Builder putDoubleLists(String key, DoubleList value) {
            if (key == null) {
                throw new NullPointerException();
            } else if (value == null) {
                throw new NullPointerException();
            } else {
                this.internalGetMutableDoubleLists().getMutableMap().put(key, value);
                return this;
            }
        }

        /**
         * Copies every entry of values into the DoubleList map, replacing equal keys.
         */
        public UserNotificationContent.Builder putAllDoubleLists(Map<String, DoubleList> values) {
            this.internalGetMutableDoubleLists().getMutableMap().putAll(values);
            return this;
        }

        private MapField<String, StringList> internalGetStringLists() {
            return this.stringLists_ == null ?
                    MapField.emptyMapField(StringListsDefaultEntryHolder.defaultEntry) :
                    this.stringLists_;
        }

        /**
         * Same create, copy-on-write and change-marking steps, applied to field 10.
         */
        private MapField<String, StringList> internalGetMutableStringLists() {
            this.onChanged();
            if (this.stringLists_ == null) {
                this.stringLists_ = MapField.newMapField(StringListsDefaultEntryHolder.defaultEntry);
            }

            if (!this.stringLists_.isMutable()) {
                this.stringLists_ = this.stringLists_.copy();
            }

            return this.stringLists_;
        }

        public int getStringListsCount() {
            return this.internalGetStringLists().getMap().size();
        }

        public boolean containsStringLists(String key) {
            if (key == null) {
                throw new NullPointerException();
            } else {
                return this.internalGetStringLists().getMap().containsKey(key);
            }
        }

        @Deprecated
        public Map<String, StringList> getStringLists() {
            return this.getStringListsMap();
        }

        public Map<String, StringList> getStringListsMap() {
            return this.internalGetStringLists().getMap();
        }

        public StringList getStringListsOrDefault(String key, StringList defaultValue) {
            if (key == null) {
                throw new NullPointerException();
            } else {
                Map<String, StringList> map = this.internalGetStringLists().getMap();
                return map.containsKey(key) ? (StringList) map.get(key) : defaultValue;
            }
        }

        public StringList getStringListsOrThrow(String key) {
            if (key == null) {
                throw new NullPointerException();
            } else {
                Map<String, StringList> map = this.internalGetStringLists().getMap();
                if (!map.containsKey(key)) {
                    throw new IllegalArgumentException();
                } else {
                    return (StringList) map.get(key);
                }
            }
        }

        /**
         * Clears only field 10's entries.
         */
        public UserNotificationContent.Builder clearStringLists() {
            this.internalGetMutableStringLists().getMutableMap().clear();
            return this;
        }

        public UserNotificationContent.Builder removeStringLists(String key) {
            if (key == null) {
                throw new NullPointerException();
            } else {
                this.internalGetMutableStringLists().getMutableMap().remove(key);
                return this;
            }
        }

        @Deprecated
        public Map<String, StringList> getMutableStringLists() {
            return this.internalGetMutableStringLists().getMutableMap();
        }

        /**
         * Null key or null StringList throws before the map is touched.
         */
        public UserNotificationContent.Builder putStringLists(String key, StringList value) {
            if (key == null) {
                throw new NullPointerException();
            } else if (value == null) {
                throw new NullPointerException();
            } else {
                this.internalGetMutableStringLists().getMutableMap().put(key, value);
                return this;
            }
        }

        /**
         * Copies every entry of values into the StringList map, replacing equal keys.
         */
        public UserNotificationContent.Builder putAllStringLists(Map<String, StringList> values) {
            this.internalGetMutableStringLists().getMutableMap().putAll(values);
            return this;
        }

        private MapField<String, TableauEntity> internalGetReferencedEntities() {
            return this.referencedEntities_ == null ?
                    MapField.emptyMapField(ReferencedEntitiesDefaultEntryHolder.defaultEntry) :
                    this.referencedEntities_;
        }

        /**
         * Same create, copy-on-write and change-marking steps, applied to field 11.
         */
        private MapField<String, TableauEntity> internalGetMutableReferencedEntities() {
            this.onChanged();
            if (this.referencedEntities_ == null) {
                this.referencedEntities_ = MapField.newMapField(ReferencedEntitiesDefaultEntryHolder.defaultEntry);
            }

            if (!this.referencedEntities_.isMutable()) {
                this.referencedEntities_ = this.referencedEntities_.copy();
            }

            return this.referencedEntities_;
        }

        public int getReferencedEntitiesCount() {
            return this.internalGetReferencedEntities().getMap().size();
        }

        public boolean containsReferencedEntities(String key) {
            if (key == null) {
                throw new NullPointerException();
            } else {
                return this.internalGetReferencedEntities().getMap().containsKey(key);
            }
        }

        @Deprecated
        public Map<String, TableauEntity> getReferencedEntities() {
            return this.getReferencedEntitiesMap();
        }

        public Map<String, TableauEntity> getReferencedEntitiesMap() {
            return this.internalGetReferencedEntities().getMap();
        }

        /**
         * Returns the stored entity for a present key, else the caller's default.
         */
        public TableauEntity getReferencedEntitiesOrDefault(String key, TableauEntity defaultValue) {
            if (key == null) {
                throw new NullPointerException();
            } else {
                Map<String, TableauEntity> map = this.internalGetReferencedEntities().getMap();
                return map.containsKey(key) ? (TableauEntity) map.get(key) : defaultValue;
            }
        }

        public TableauEntity getReferencedEntitiesOrThrow(String key) {
            if (key == null) {
                throw new NullPointerException();
            } else {
                Map<String, TableauEntity> map = this.internalGetReferencedEntities().getMap();
                if (!map.containsKey(key)) {
                    throw new IllegalArgumentException();
                } else {
                    return (TableauEntity) map.get(key);
                }
            }
        }

        /**
         * Clears only field 11's entries.
         */
        public UserNotificationContent.Builder clearReferencedEntities() {
            this.internalGetMutableReferencedEntities().getMutableMap().clear();
            return this;
        }

        public UserNotificationContent.Builder removeReferencedEntities(String key) {
            if (key == null) {
                throw new NullPointerException();
            } else {
                this.internalGetMutableReferencedEntities().getMutableMap().remove(key);
                return this;
            }
        }

        @Deprecated
        public Map<String, TableauEntity> getMutableReferencedEntities() {
            return this.internalGetMutableReferencedEntities().getMutableMap();
        }

        /**
         * Null key or null entity throws before the map is touched; otherwise the entity replaces
         * any earlier value for the key.
         */
        public UserNotificationContent.Builder putReferencedEntities(String key, TableauEntity value) {
            if (key == null) {
                throw new NullPointerException();
            } else if (value == null) {
                throw new NullPointerException();
            } else {
                this.internalGetMutableReferencedEntities().getMutableMap().put(key, value);
                return this;
            }
        }

        /**
         * Copies every entry of values into the entity map, replacing equal keys.
         */
        public UserNotificationContent.Builder putAllReferencedEntities(Map<String, TableauEntity> values) {
            this.internalGetMutableReferencedEntities().getMutableMap().putAll(values);
            return this;
        }

        private MapField<String, TableauEntityList> internalGetReferencedEntityLists() {
            return this.referencedEntityLists_ == null ?
                    MapField.emptyMapField(ReferencedEntityListsDefaultEntryHolder.defaultEntry) :
                    this.referencedEntityLists_;
        }

        /**
         * Same create, copy-on-write and change-marking steps, applied to field 12, the last map.
         */
        private MapField<String, TableauEntityList> internalGetMutableReferencedEntityLists() {
            this.onChanged();
            if (this.referencedEntityLists_ == null) {
                this.referencedEntityLists_ = MapField.newMapField(ReferencedEntityListsDefaultEntryHolder.defaultEntry);
            }

            if (!this.referencedEntityLists_.isMutable()) {
                this.referencedEntityLists_ = this.referencedEntityLists_.copy();
            }

            return this.referencedEntityLists_;
        }

        public int getReferencedEntityListsCount() {
            return this.internalGetReferencedEntityLists().getMap().size();
        }

        public boolean containsReferencedEntityLists(String key) {
            if (key == null) {
                throw new NullPointerException();
            } else {
                return this.internalGetReferencedEntityLists().getMap().containsKey(key);
            }
        }

        @Deprecated
        public Map<String, TableauEntityList> getReferencedEntityLists() {
            return this.getReferencedEntityListsMap();
        }

        public Map<String, TableauEntityList> getReferencedEntityListsMap() {
            return this.internalGetReferencedEntityLists().getMap();
        }

        /**
         * Returns the stored entity list for a present key, else the caller's default.
         */
        public TableauEntityList getReferencedEntityListsOrDefault(String key, TableauEntityList defaultValue) {
            if (key == null) {
                throw new NullPointerException();
            } else {
                Map<String, TableauEntityList> map = this.internalGetReferencedEntityLists().getMap();
                return map.containsKey(key) ? (TableauEntityList) map.get(key) : defaultValue;
            }
        }

        public TableauEntityList getReferencedEntityListsOrThrow(String key) {
            if (key == null) {
                throw new NullPointerException();
            } else {
                Map<String, TableauEntityList> map = this.internalGetReferencedEntityLists().getMap();
                if (!map.containsKey(key)) {
                    throw new IllegalArgumentException();
                } else {
                    return (TableauEntityList) map.get(key);
                }
            }
        }

        /**
         * Clears only field 12's entries.
         */
        public UserNotificationContent.Builder clearReferencedEntityLists() {
            this.internalGetMutableReferencedEntityLists().getMutableMap().clear();
            return this;
        }

        public UserNotificationContent.Builder removeReferencedEntityLists(String key) {
            if (key == null) {
                throw new NullPointerException();
            } else {
                this.internalGetMutableReferencedEntityLists().getMutableMap().remove(key);
                return this;
            }
        }

        @Deprecated
        public Map<String, TableauEntityList> getMutableReferencedEntityLists() {
            return this.internalGetMutableReferencedEntityLists().getMutableMap();
        }

        /**
         * Null key or null entity list throws before the map is touched.
         */
        public UserNotificationContent.Builder putReferencedEntityLists(String key, TableauEntityList value) {
            if (key == null) {
                throw new NullPointerException();
            } else if (value == null) {
                throw new NullPointerException();
            } else {
                this.internalGetMutableReferencedEntityLists().getMutableMap().put(key, value);
                return this;
            }
        }

        /**
         * Copies every entry of values into the entity-list map, replacing equal keys.
         */
        public UserNotificationContent.Builder putAllReferencedEntityLists(Map<String, TableauEntityList> values) {
            this.internalGetMutableReferencedEntityLists().getMutableMap().putAll(values);
            return this;
        }

        /**
         * Replaces the whole unknown-field set, discarding any unknown fields held before.
         */
        public final UserNotificationContent.Builder setUnknownFields(UnknownFieldSet unknownFields) {
            return (UserNotificationContent.Builder) super.setUnknownFields(unknownFields);
        }

        /**
         * Combines the given unknown fields with those already held;
         * mergeFrom(UserNotificationContent) relies on this.
         */
        public final UserNotificationContent.Builder mergeUnknownFields(UnknownFieldSet unknownFields) {
            return (UserNotificationContent.Builder) super.mergeUnknownFields(unknownFields);
        }
    }

    /**
     * Shared empty message with all twelve maps null. newBuilder, toBuilder and mergeFrom compare
     * against it by identity.
     */
    private static final UserNotificationContent DEFAULT_INSTANCE = new UserNotificationContent();

    /**
     * Returns the shared empty instance; reading any map from it gives an empty map.
     */
    public static UserNotificationContent getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    /**
     * Parser behind every static parseFrom. parsePartialFrom runs the parsing constructor and
     * skips the initialisation check, which the inherited parseFrom methods add.
     */
    private static final Parser<UserNotificationContent> PARSER = new AbstractParser<UserNotificationContent>() {
        public UserNotificationContent parsePartialFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry)
                throws InvalidProtocolBufferException {
            return new UserNotificationContent(input, extensionRegistry);
        }
    };

    public static Parser<UserNotificationContent> parser() {
        return PARSER;
    }

    /**
     * Returns the same shared PARSER as parser(), so instance and static parsing behave the same
     * way.
     */
    public Parser<UserNotificationContent> getParserForType() {
        return PARSER;
    }

    /**
     * Returns the shared empty instance, the same object getDefaultInstance returns.
     */
    public UserNotificationContent getDefaultInstanceForType() {
        return DEFAULT_INSTANCE;
    }
}
