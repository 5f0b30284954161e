package com.elverel.domain.usernotifications.models;

import com.google.errorprone.annotations.CanIgnoreReturnValue;

import java.time.Instant;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import javax.annotation.CheckReturnValue;
import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;
import javax.annotation.concurrent.Immutable;
import javax.annotation.concurrent.NotThreadSafe;

import org.immutables.value.Generated;

/**
 * Notification content fields and values.
 */
@ParametersAreNonnullByDefault
@CheckReturnValue
@Generated(from = "UserNotificationContentDefn", generator = "Immutables")
@Immutable
public final class UserNotificationContent
    extends UserNotificationContentDefn {
  private final Map<String, Integer> intFields;
  private final Map<String, Long> longFields;
  private final Map<String, Double> doubleFields;
  private final Map<String, Boolean> booleanFields;
  private final Map<String, String> stringFields;
  private final Map<String, TableauEntity> tableauEntityFields;
  private final Map<String, Instant> instantFields;
  private final Map<String, List<Integer>> intLists;
  private final Map<String, List<Long>> longLists;
  private final Map<String, List<Double>> doubleLists;
  private final Map<String, List<String>> stringLists;
  private final Map<String, List<TableauEntity>> tableauEntityLists;

  private UserNotificationContent(
      Map<String, ? extends Integer> intFields,
      Map<String, ? extends Long> longFields,
      Map<String, ? extends Double> doubleFields,
      Map<String, ? extends Boolean> booleanFields,
      Map<String, ? extends String> stringFields,
      Map<String, ? extends TableauEntity> tableauEntityFields,
      Map<String, ? extends Instant> instantFields,
      Map<String, ? extends List<Integer>> intLists,
      Map<String, ? extends List<Long>> longLists,
      Map<String, ? extends List<Double>> doubleLists,
      Map<String, ? extends List<String>> stringLists,
      Map<String, ? extends List<TableauEntity>> tableauEntityLists) {
    this.intFields = createUnmodifiableMap(true, false, intFields);
    this.longFields = createUnmodifiableMap(true, false, longFields);
    this.doubleFields = createUnmodifiableMap(true, false, doubleFields);
    this.booleanFields = createUnmodifiableMap(true, false, booleanFields);
    this.stringFields = createUnmodifiableMap(true, false, stringFields);
    this.tableauEntityFields = createUnmodifiableMap(true, false, tableauEntityFields);
    this.instantFields = createUnmodifiableMap(true, false, instantFields);
    this.intLists = createUnmodifiableMap(true, false, intLists);
    this.longLists = createUnmodifiableMap(true, false, longLists);
    this.doubleLists = createUnmodifiableMap(true, false, doubleLists);
    this.stringLists = createUnmodifiableMap(true, false, stringLists);
    this.tableauEntityLists = createUnmodifiableMap(true, false, tableauEntityLists);
  }

  private UserNotificationContent(
      UserNotificationContent original,
      Map<String, Integer> intFields,
      Map<String, Long> longFields,
      Map<String, Double> doubleFields,
      Map<String, Boolean> booleanFields,
      Map<String, String> stringFields,
      Map<String, TableauEntity> tableauEntityFields,
      Map<String, Instant> instantFields,
      Map<String, List<Integer>> intLists,
      Map<String, List<Long>> longLists,
      Map<String, List<Double>> doubleLists,
      Map<String, List<String>> stringLists,
      Map<String, List<TableauEntity>> tableauEntityLists) {
    this.intFields = intFields;
    this.longFields = longFields;
    this.doubleFields = doubleFields;
    this.booleanFields = booleanFields;
    this.stringFields = stringFields;
    this.tableauEntityFields = tableauEntityFields;
    this.instantFields = instantFields;
    this.intLists = intLists;
    this.longLists = longLists;
    this.doubleLists = doubleLists;
    this.stringLists = stringLists;
    this.tableauEntityLists = tableauEntityLists;
  }

  /**
   * {@inheritDoc}
   * <p>Integer fields in the notification.
   */
  @Override
  public Map<String, Integer> getIntFields() {
    return intFields;
  }

  /**
   * {@inheritDoc}
   * <p>Long integer fields in the notification.
   */
  @Override
  public Map<String, Long> getLongFields() {
    return longFields;
  }

  /**
   * {@inheritDoc}
   * <p>Double number fields in the notification.
   */
  @Override
  public Map<String, Double> getDoubleFields() {
    return doubleFields;
  }

  /**
   * {@inheritDoc}
   * <p>Boolean fields in the notification.
   */
  @Override
  public Map<String, Boolean> getBooleanFields() {
    return booleanFields;
  }

  /**
   * {@inheritDoc}
   * <p>String fields in the notification.
   */
  @Override
  public Map<String, String> getStringFields() {
    return stringFields;
  }

  /**
   * {@inheritDoc}
   * <p>{@link TableauEntity} entity. Entity field.
   */
  @Override
  public Map<String, TableauEntity> getTableauEntityFields() {
    return tableauEntityFields;
  }

  /**
   * {@inheritDoc}
   * <p>Timestamp fields in the notification.
   */
  @Override
  public Map<String, Instant> getInstantFields() {
    return instantFields;
  }

  /**
   * {@inheritDoc}
   * <p>Integer list fields in the notification.
   */
  @Override
  public Map<String, List<Integer>> getIntLists() {
    return intLists;
  }

  /**
   * {@inheritDoc}
   * <p>Long integer list fields in the notification.
   */
  @Override
  public Map<String, List<Long>> getLongLists() {
    return longLists;
  }

  /**
   * {@inheritDoc}
   * <p>Double number list fields in the notification.
   */
  @Override
  public Map<String, List<Double>> getDoubleLists() {
    return doubleLists;
  }

  /**
   * {@inheritDoc}
   * <p>String list fields in the notification.
   */
  @Override
  public Map<String, List<String>> getStringLists() {
    return stringLists;
  }

  /**
   * {@inheritDoc}
   * <p>{@link TableauEntity} entity.
   */
  @Override
  public Map<String, List<TableauEntity>> getTableauEntityLists() {
    return tableauEntityLists;
  }

  /**
   * Copy the current immutable object by setting a value for the {@link UserNotificationContentDefn#getIntFields() intFields} map.
   * A shallow reference equality check is used to prevent copying of the same value by returning {@code this}.Integer fields in the notification.
   * @param entries The entries to be added to the intFields map
   * @return A modified copy of {@code this} object
   */
  public final UserNotificationContent withIntFields(Map<String, ? extends Integer> entries) {
    if (this.intFields == entries) return this;
    Map<String, Integer> newValue = createUnmodifiableMap(true, false, entries);
    return new UserNotificationContent(this, newValue, this.longFields, this.doubleFields, this.booleanFields, this.stringFields, this.tableauEntityFields, this.instantFields, this.intLists, this.longLists, this.doubleLists, this.stringLists, this.tableauEntityLists);
  }

  /**
   * Copy the current immutable object by setting a value for the {@link UserNotificationContentDefn#getLongFields() longFields} map.
   * A shallow reference equality check is used to prevent copying of the same value by returning {@code this}.Long integer fields in the notification.
   * @param entries The entries to be added to the longFields map
   * @return A modified copy of {@code this} object
   */
  public final UserNotificationContent withLongFields(Map<String, ? extends Long> entries) {
    if (this.longFields == entries) return this;
    Map<String, Long> newValue = createUnmodifiableMap(true, false, entries);
    return new UserNotificationContent(this, this.intFields, newValue, this.doubleFields, this.booleanFields, this.stringFields, this.tableauEntityFields, this.instantFields, this.intLists, this.longLists, this.doubleLists, this.stringLists, this.tableauEntityLists);
  }

  /**
   * Copy the current immutable object by setting a value for the {@link UserNotificationContentDefn#getDoubleFields() doubleFields} map.
   * A shallow reference equality check is used to prevent copying of the same value by returning {@code this}.Double number fields in the notification.
   * @param entries The entries to be added to the doubleFields map
   * @return A modified copy of {@code this} object
   */
  public final UserNotificationContent withDoubleFields(Map<String, ? extends Double> entries) {
    if (this.doubleFields == entries) return this;
    Map<String, Double> newValue = createUnmodifiableMap(true, false, entries);
    return new UserNotificationContent(this, this.intFields, this.longFields, newValue, this.booleanFields, this.stringFields, this.tableauEntityFields, this.instantFields, this.intLists, this.longLists, this.doubleLists, this.stringLists, this.tableauEntityLists);
  }

  /**
   * Copy the current immutable object by setting a value for the {@link UserNotificationContentDefn#getBooleanFields() booleanFields} map.
   * A shallow reference equality check is used to prevent copying of the same value by returning {@code this}.Boolean fields in the notification.
   * @param entries The entries to be added to the booleanFields map
   * @return A modified copy of {@code this} object
   */
  public final UserNotificationContent withBooleanFields(Map<String, ? extends Boolean> entries) {
    if (this.booleanFields == entries) return this;
    Map<String, Boolean> newValue = createUnmodifiableMap(true, false, entries);
    return new UserNotificationContent(this, this.intFields, this.longFields, this.doubleFields, newValue, this.stringFields, this.tableauEntityFields, this.instantFields, this.intLists, this.longLists, this.doubleLists, this.stringLists, this.tableauEntityLists);
  }

  /**
   * Copy the current immutable object by setting a value for the {@link UserNotificationContentDefn#getStringFields() stringFields} map.
   * A shallow reference equality check is used to prevent copying of the same value by returning {@code this}.String fields in the notification.
   * @param entries The entries to be added to the stringFields map
   * @return A modified copy of {@code this} object
   */
  public final UserNotificationContent withStringFields(Map<String, ? extends String> entries) {
    if (this.stringFields == entries) return this;
    Map<String, String> newValue = createUnmodifiableMap(true, false, entries);
    return new UserNotificationContent(this, this.intFields, this.longFields, this.doubleFields, this.booleanFields, newValue, this.tableauEntityFields, this.instantFields, this.intLists, this.longLists, this.doubleLists, this.stringLists, this.tableauEntityLists);
  }

  /**
   * Copy the current immutable object by setting a value for the {@link UserNotificationContentDefn#getTableauEntityFields() tableauEntityFields} map.
   * A shallow reference equality check is used to prevent copying of the same value by returning {@code this}.{@link TableauEntity} entity. Entity field.
   * @param entries The entries to be added to the tableauEntityFields map
   * @return A modified copy of {@code this} object
   */
  public final UserNotificationContent withTableauEntityFields(Map<String, ? extends TableauEntity> entries) {
    if (this.tableauEntityFields == entries) return this;
    Map<String, TableauEntity> newValue = createUnmodifiableMap(true, false, entries);
    return new UserNotificationContent(this, this.intFields, this.longFields, this.doubleFields, this.booleanFields, this.stringFields, newValue, this.instantFields, this.intLists, this.longLists, this.doubleLists, this.stringLists, this.tableauEntityLists);
  }

  /**
   * Copy the current immutable object by setting a value for the {@link UserNotificationContentDefn#getInstantFields() instantFields} map.
   * A shallow reference equality check is used to prevent copying of the same value by returning {@code this}.Timestamp fields in the notification.
   * @param entries The entries to be added to the instantFields map
   * @return A modified copy of {@code this} object
   */
  public final UserNotificationContent withInstantFields(Map<String, ? extends Instant> entries) {
    if (this.instantFields == entries) return this;
    Map<String, Instant> newValue = createUnmodifiableMap(true, false, entries);
    return new UserNotificationContent(this, this.intFields, this.longFields, this.doubleFields, this.booleanFields, this.stringFields, this.tableauEntityFields, newValue, this.intLists, this.longLists, this.doubleLists, this.stringLists, this.tableauEntityLists);
  }

  /**
   * Copy the current immutable object by setting a value for the {@link UserNotificationContentDefn#getIntLists() intLists} map.
   * A shallow reference equality check is used to prevent copying of the same value by returning {@code this}.Integer list fields in the notification.
   * @param entries The entries to be added to the intLists map
   * @return A modified copy of {@code this} object
   */
  public final UserNotificationContent withIntLists(Map<String, ? extends List<Integer>> entries) {
    if (this.intLists == entries) return this;
    Map<String, List<Integer>> newValue = createUnmodifiableMap(true, false, entries);
    return new UserNotificationContent(this, this.intFields, this.longFields, this.doubleFields, this.booleanFields, this.stringFields, this.tableauEntityFields, this.instantFields, newValue, this.longLists, this.doubleLists, this.stringLists, this.tableauEntityLists);
  }

  /**
   * Copy the current immutable object by setting a value for the {@link UserNotificationContentDefn#getLongLists() longLists} map.
   * A shallow reference equality check is used to prevent copying of the same value by returning {@code this}.Long integer list fields in the notification.
   * @param entries The entries to be added to the longLists map
   * @return A modified copy of {@code this} object
   */
  public final UserNotificationContent withLongLists(Map<String, ? extends List<Long>> entries) {
    if (this.longLists == entries) return this;
    Map<String, List<Long>> newValue = createUnmodifiableMap(true, false, entries);
    return new UserNotificationContent(this, this.intFields, this.longFields, this.doubleFields, this.booleanFields, this.stringFields, this.tableauEntityFields, this.instantFields, this.intLists, newValue, this.doubleLists, this.stringLists, this.tableauEntityLists);
  }

  /**
   * Copy the current immutable object by setting a value for the {@link UserNotificationContentDefn#getDoubleLists() doubleLists} map.
   * A shallow reference equality check is used to prevent copying of the same value by returning {@code this}.Double number list fields in the notification.
   * @param entries The entries to be added to the doubleLists map
   * @return A modified copy of {@code this} object
   */
  public final UserNotificationContent withDoubleLists(Map<String, ? extends List<Double>> entries) {
    if (this.doubleLists == entries) return this;
    Map<String, List<Double>> newValue = createUnmodifiableMap(true, false, entries);
    return new UserNotificationContent(this, this.intFields, this.longFields, this.doubleFields, this.booleanFields, this.stringFields, this.tableauEntityFields, this.instantFields, this.intLists, this.longLists, newValue, this.stringLists, this.tableauEntityLists);
  }

  /**
   * Copy the current immutable object by setting a value for the {@link UserNotificationContentDefn#getStringLists() stringLists} map.
   * A shallow reference equality check is used to prevent copying of the same value by returning {@code this}.String list fields in the notification.
   * @param entries The entries to be added to the stringLists map
   * @return A modified copy of {@code this} object
   */
  public final UserNotificationContent withStringLists(Map<String, ? extends List<String>> entries) {
    if (this.stringLists == entries) return this;
    Map<String, List<String>> newValue = createUnmodifiableMap(true, false, entries);
    return new UserNotificationContent(this, this.intFields, this.longFields, this.doubleFields, this.booleanFields, this.stringFields, this.tableauEntityFields, this.instantFields, this.intLists, this.longLists, this.doubleLists, newValue, this.tableauEntityLists);
  }

  /**
   * Copy the current immutable object by setting a value for the {@link UserNotificationContentDefn#getTableauEntityLists() tableauEntityLists} map.
   * A shallow reference equality check is used to prevent copying of the same value by returning {@code this}.{@link TableauEntity} entity.
   * @param entries The entries to be added to the tableauEntityLists map
   * @return A modified copy of {@code this} object
   */
  public final UserNotificationContent withTableauEntityLists(Map<String, ? extends List<TableauEntity>> entries) {
    if (this.tableauEntityLists == entries) return this;
    Map<String, List<TableauEntity>> newValue = createUnmodifiableMap(true, false, entries);
    return new UserNotificationContent(this, this.intFields, this.longFields, this.doubleFields, this.booleanFields, this.stringFields, this.tableauEntityFields, this.instantFields, this.intLists, this.longLists, this.doubleLists, this.stringLists, newValue);
  }

  /**
   * This instance is equal to all instances of {@code UserNotificationContent} that have equal attribute values.
   * @return {@code true} if {@code this} is equal to {@code another} instance
   */
  @Override
  public boolean equals(@Nullable Object another) {
    if (this == another) return true;
    return another instanceof UserNotificationContent
        && equalTo((UserNotificationContent) another);
  }

  private boolean equalTo(UserNotificationContent another) {
    return intFields.equals(another.intFields)
        && longFields.equals(another.longFields)
        && doubleFields.equals(another.doubleFields)
        && booleanFields.equals(another.booleanFields)
        && stringFields.equals(another.stringFields)
        && tableauEntityFields.equals(another.tableauEntityFields)
        && instantFields.equals(another.instantFields)
        && intLists.equals(another.intLists)
        && longLists.equals(another.longLists)
        && doubleLists.equals(another.doubleLists)
        && stringLists.equals(another.stringLists)
        && tableauEntityLists.equals(another.tableauEntityLists);
  }

  /**
   * Computes a hash code from attributes: {@code intFields}, {@code longFields}, {@code doubleFields}, {@code booleanFields}, {@code stringFields}, {@code tableauEntityFields}, {@code instantFields}, {@code intLists}, {@code longLists}, {@code doubleLists}, {@code stringLists}, {@code tableauEntityLists}.
   * @return hashCode value
   */
  @Override
  public int hashCode() {
    int h = 5381;
    h += (h << 5) + intFields.hashCode();
    h += (h << 5) + longFields.hashCode();
    h += (h << 5) + doubleFields.hashCode();
    h += (h << 5) + booleanFields.hashCode();
    h += (h << 5) + stringFields.hashCode();
    h += (h << 5) + tableauEntityFields.hashCode();
    h += (h << 5) + instantFields.hashCode();
    h += (h << 5) + intLists.hashCode();
    h += (h << 5) + longLists.hashCode();
    h += (h << 5) + doubleLists.hashCode();
    h += (h << 5) + stringLists.hashCode();
    h += (h << 5) + tableauEntityLists.hashCode();
    return h;
  }

  /**
   * Creates an immutable instance of {@link UserNotificationContent}.
   * @param intFields Integer fields in the notification.
   * @param longFields Long integer fields in the notification.
   * @param doubleFields Double number fields in the notification.
   * @param booleanFields Boolean fields in the notification.
   * @param stringFields String fields in the notification.
   * @param tableauEntityFields {@link TableauEntity} entity. Entity field.
   * @param instantFields Timestamp fields in the notification.
   * @param intLists Integer list fields in the notification.
   * @param longLists Long integer list fields in the notification.
   * @param doubleLists Double number list fields in the notification.
   * @param stringLists String list fields in the notification.
   * @param tableauEntityLists {@link TableauEntity} entity.
   * @return An immutable UserNotificationContent instance
   */
  public static UserNotificationContent of(Map<String, ? extends Integer> intFields, Map<String, ? extends Long> longFields, Map<String, ? extends Double> doubleFields, Map<String, ? extends Boolean> booleanFields, Map<String, ? extends String> stringFields, Map<String, ? extends TableauEntity> tableauEntityFields, Map<String, ? extends Instant> instantFields, Map<String, ? extends List<Integer>> intLists, Map<String, ? extends List<Long>> longLists, Map<String, ? extends List<Double>> doubleLists, Map<String, ? extends List<String>> stringLists, Map<String, ? extends List<TableauEntity>> tableauEntityLists) {
    return new UserNotificationContent(intFields, longFields, doubleFields, booleanFields, stringFields, tableauEntityFields, instantFields, intLists, longLists, doubleLists, stringLists, tableauEntityLists);
  }

  /**
   * Creates an immutable copy of a {@link UserNotificationContentDefn} value.
   * Uses accessors to get values to initialize the new immutable instance.
   * If an instance is already immutable, it is returned as is.
   * @param instance The instance to copy
   * @return A copied immutable UserNotificationContent instance
   */
  static UserNotificationContent copyOf(UserNotificationContentDefn instance) {
    if (instance instanceof UserNotificationContent) {
      return (UserNotificationContent) instance;
    }
    return UserNotificationContent.builder()
        .from(instance)
        .build();
  }

  /**
   * Creates a builder for {@link UserNotificationContent UserNotificationContent}.
   * @return A new UserNotificationContent builder
   */
  public static UserNotificationContent.Builder builder() {
    return new UserNotificationContent.Builder();
  }

  /**
   * Builds instances of type {@link UserNotificationContent UserNotificationContent}.
   * Initialize attributes and then invoke the {@link #build()} method to create an
   * immutable instance.
   * <p><em>{@code Builder} is not thread-safe and generally should not be stored in a field or collection,
   * but instead used immediately to create instances.</em>
   */
  @Generated(from = "UserNotificationContentDefn", generator = "Immutables")
  @NotThreadSafe
  public static final class Builder {
    private Map<String, Integer> intFields = new LinkedHashMap<String, Integer>();
    private Map<String, Long> longFields = new LinkedHashMap<String, Long>();
    private Map<String, Double> doubleFields = new LinkedHashMap<String, Double>();
    private Map<String, Boolean> booleanFields = new LinkedHashMap<String, Boolean>();
    private Map<String, String> stringFields = new LinkedHashMap<String, String>();
    private Map<String, TableauEntity> tableauEntityFields = new LinkedHashMap<String, TableauEntity>();
    private Map<String, Instant> instantFields = new LinkedHashMap<String, Instant>();
    private Map<String, List<Integer>> intLists = new LinkedHashMap<String, List<Integer>>();
    private Map<String, List<Long>> longLists = new LinkedHashMap<String, List<Long>>();
    private Map<String, List<Double>> doubleLists = new LinkedHashMap<String, List<Double>>();
    private Map<String, List<String>> stringLists = new LinkedHashMap<String, List<String>>();
    private Map<String, List<TableauEntity>> tableauEntityLists = new LinkedHashMap<String, List<TableauEntity>>();

    private Builder() {
    }

    /**
     * Fill a builder with attribute values from the provided {@code UserNotificationContent} instance.
     * @param instance The instance from which to copy values
     * @return {@code this} builder for use in a chained invocation
     */
    public final Builder from(UserNotificationContent instance) {
      return from((UserNotificationContentDefn) instance);
    }

    @CanIgnoreReturnValue
    final Builder from(UserNotificationContentDefn instance) {
      Objects.requireNonNull(instance, "instance");
      putAllIntFields(instance.getIntFields());
      putAllLongFields(instance.getLongFields());
      putAllDoubleFields(instance.getDoubleFields());
      putAllBooleanFields(instance.getBooleanFields());
      putAllStringFields(instance.getStringFields());
      putAllTableauEntityFields(instance.getTableauEntityFields());
      putAllInstantFields(instance.getInstantFields());
      putAllIntLists(instance.getIntLists());
      putAllLongLists(instance.getLongLists());
      putAllDoubleLists(instance.getDoubleLists());
      putAllStringLists(instance.getStringLists());
      putAllTableauEntityLists(instance.getTableauEntityLists());
      return this;
    }

    /**
     * Put one entry to the {@link UserNotificationContentDefn#getIntFields() intFields} map.
     * @param key The key in the intFields map
     * @param value The associated value in the intFields map
     * @return {@code this} builder for use in a chained invocation
     */
    @CanIgnoreReturnValue
    public final Builder putIntField(String key, int value) {
      this.intFields.put(
          Objects.requireNonNull(key, "intFields key"),
          Objects.requireNonNull((Integer) value, "intFields value"));
      return this;
    }

    /**
     * Put one entry to the {@link UserNotificationContentDefn#getIntFields() intFields} map. Nulls are not permitted
     * @param entry The key and value entry
     * @return {@code this} builder for use in a chained invocation
     */
    @CanIgnoreReturnValue
    public final Builder putIntField(Map.Entry<String, ? extends Integer> entry) {
      String k = entry.getKey();
      Integer v = entry.getValue();
      this.intFields.put(
          Objects.requireNonNull(k, "intFields key"),
          Objects.requireNonNull(v, "intFields value"));
      return this;
    }

    /**
     * Sets or replaces all mappings from the specified map as entries for the {@link UserNotificationContentDefn#getIntFields() intFields} map.
     * If a key appears in both maps, only the value from the specified map will be in the result.
     * Nulls are not permitted
     * @param entries The entries that will be used to replace the intFields map
     * @return {@code this} builder for use in a chained invocation
     */
    @CanIgnoreReturnValue
    public final Builder withIntFields(Map<String, ? extends Integer> entries) {
      this.intFields.clear();
      return putAllIntFields(entries);
    }

    /**
     * Put all mappings from the specified map as entries to {@link UserNotificationContentDefn#getIntFields() intFields} map.
     * If a key appears in both maps, the value from the given map will be put in the result.
     * Nulls are not permitted
     * @param entries The entries that will be added to the intFields map
     * @return {@code this} builder for use in a chained invocation
     */
    @CanIgnoreReturnValue
    public final Builder putAllIntFields(Map<String, ? extends Integer> entries) {
      for (Map.Entry<String, ? extends Integer> e : entries.entrySet()) {
        String k = e.getKey();
        Integer v = e.getValue();
        this.intFields.put(
            Objects.requireNonNull(k, "intFields key"),
            Objects.requireNonNull(v, "intFields value"));
      }
      return this;
    }

    /**
     * Put one entry to the {@link UserNotificationContentDefn#getLongFields() longFields} map.
     * @param key The key in the longFields map
     * @param value The associated value in the longFields map
     * @return {@code this} builder for use in a chained invocation
     */
    @CanIgnoreReturnValue
    public final Builder putLongField(String key, long value) {
      this.longFields.put(
          Objects.requireNonNull(key, "longFields key"),
          Objects.requireNonNull((Long) value, "longFields value"));
      return this;
    }

    /**
     * Put one entry to the {@link UserNotificationContentDefn#getLongFields() longFields} map. Nulls are not permitted
     * @param entry The key and value entry
     * @return {@code this} builder for use in a chained invocation
     */
    @CanIgnoreReturnValue
    public final Builder putLongField(Map.Entry<String, ? extends Long> entry) {
      String k = entry.getKey();
      Long v = entry.getValue();
      this.longFields.put(
          Objects.requireNonNull(k, "longFields key"),
          Objects.requireNonNull(v, "longFields value"));
      return this;
    }

    /**
     * Sets or replaces all mappings from the specified map as entries for the {@link UserNotificationContentDefn#getLongFields() longFields} map.
     * If a key appears in both maps, only the value from the specified map will be in the result.
     * Nulls are not permitted
     * @param entries The entries that will be used to replace the longFields map
     * @return {@code this} builder for use in a chained invocation
     */
    @CanIgnoreReturnValue
    public final Builder withLongFields(Map<String, ? extends Long> entries) {
      this.longFields.clear();
      return putAllLongFields(entries);
    }

    /**
     * Put all mappings from the specified map as entries to {@link UserNotificationContentDefn#getLongFields() longFields} map.
     * If a key appears in both maps, the value from the given map will be put in the result.
     * Nulls are not permitted
     * @param entries The entries that will be added to the longFields map
     * @return {@code this} builder for use in a chained invocation
     */
    @CanIgnoreReturnValue
    public final Builder putAllLongFields(Map<String, ? extends Long> entries) {
      for (Map.Entry<String, ? extends Long> e : entries.entrySet()) {
        String k = e.getKey();
        Long v = e.getValue();
        this.longFields.put(
            Objects.requireNonNull(k, "longFields key"),
            Objects.requireNonNull(v, "longFields value"));
      }
      return this;
    }

    /**
     * Put one entry to the {@link UserNotificationContentDefn#getDoubleFields() doubleFields} map.
     * @param key The key in the doubleFields map
     * @param value The associated value in the doubleFields map
     * @return {@code this} builder for use in a chained invocation
     */
    @CanIgnoreReturnValue
    public final Builder putDoubleField(String key, double value) {
      this.doubleFields.put(
          Objects.requireNonNull(key, "doubleFields key"),
          Objects.requireNonNull((Double) value, "doubleFields value"));
      return this;
    }

    /**
     * Put one entry to the {@link UserNotificationContentDefn#getDoubleFields() doubleFields} map. Nulls are not permitted
     * @param entry The key and value entry
     * @return {@code this} builder for use in a chained invocation
     */
    @CanIgnoreReturnValue
    public final Builder putDoubleField(Map.Entry<String, ? extends Double> entry) {
      String k = entry.getKey();
      Double v = entry.getValue();
      this.doubleFields.put(
          Objects.requireNonNull(k, "doubleFields key"),
          Objects.requireNonNull(v, "doubleFields value"));
      return this;
    }

    /**
     * Sets or replaces all mappings from the specified map as entries for the {@link UserNotificationContentDefn#getDoubleFields() doubleFields} map.
     * If a key appears in both maps, only the value from the specified map will be in the result.
     * Nulls are not permitted
     * @param entries The entries that will be used to replace the doubleFields map
     * @return {@code this} builder for use in a chained invocation
     */
    @CanIgnoreReturnValue
    public final Builder withDoubleFields(Map<String, ? extends Double> entries) {
      this.doubleFields.clear();
      return putAllDoubleFields(entries);
    }

    /**
     * Put all mappings from the specified map as entries to {@link UserNotificationContentDefn#getDoubleFields() doubleFields} map.
     * If a key appears in both maps, the value from the given map will be put in the result.
     * Nulls are not permitted
     * @param entries The entries that will be added to the doubleFields map
     * @return {@code this} builder for use in a chained invocation
     */
    @CanIgnoreReturnValue
    public final Builder putAllDoubleFields(Map<String, ? extends Double> entries) {
      for (Map.Entry<String, ? extends Double> e : entries.entrySet()) {
        String k = e.getKey();
        Double v = e.getValue();
        this.doubleFields.put(
            Objects.requireNonNull(k, "doubleFields key"),
            Objects.requireNonNull(v, "doubleFields value"));
      }
      return this;
    }

    /**
     * Put one entry to the {@link UserNotificationContentDefn#getBooleanFields() booleanFields} map.
     * @param key The key in the booleanFields map
     * @param value The associated value in the booleanFields map
     * @return {@code this} builder for use in a chained invocation
     */
    @CanIgnoreReturnValue
    public final Builder putBooleanField(String key, boolean value) {
      this.booleanFields.put(
          Objects.requireNonNull(key, "booleanFields key"),
          Objects.requireNonNull((Boolean) value, "booleanFields value"));
      return this;
    }

    /**
     * Put one entry to the {@link UserNotificationContentDefn#getBooleanFields() booleanFields} map. Nulls are not permitted
     * @param entry The key and value entry
     * @return {@code this} builder for use in a chained invocation
     */
    @CanIgnoreReturnValue
    public final Builder putBooleanField(Map.Entry<String, ? extends Boolean> entry) {
      String k = entry.getKey();
      Boolean v = entry.getValue();
      this.booleanFields.put(
          Objects.requireNonNull(k, "booleanFields key"),
          Objects.requireNonNull(v, "booleanFields value"));
      return this;
    }

    /**
     * Sets or replaces all mappings from the specified map as entries for the {@link UserNotificationContentDefn#getBooleanFields() booleanFields} map.
     * If a key appears in both maps, only the value from the specified map will be in the result.
     * Nulls are not permitted
     * @param entries The entries that will be used to replace the booleanFields map
     * @return {@code this} builder for use in a chained invocation
     */
    @CanIgnoreReturnValue
    public final Builder withBooleanFields(Map<String, ? extends Boolean> entries) {
      this.booleanFields.clear();
      return putAllBooleanFields(entries);
    }

    /**
     * Put all mappings from the specified map as entries to {@link UserNotificationContentDefn#getBooleanFields() booleanFields} map.
     * If a key appears in both maps, the value from the given map will be put in the result.
     * Nulls are not permitted
     * @param entries The entries that will be added to the booleanFields map
     * @return {@code this} builder for use in a chained invocation
     */
    @CanIgnoreReturnValue
    public final Builder putAllBooleanFields(Map<String, ? extends Boolean> entries) {
      for (Map.Entry<String, ? extends Boolean> e : entries.entrySet()) {
        String k = e.getKey();
        Boolean v = e.getValue();
        this.booleanFields.put(
            Objects.requireNonNull(k, "booleanFields key"),
            Objects.requireNonNull(v, "booleanFields value"));
      }
      return this;
    }

    /**
     * Put one entry to the {@link UserNotificationContentDefn#getStringFields() stringFields} map.
     * @param key The key in the stringFields map
     * @param value The associated value in the stringFields map
     * @return {@code this} builder for use in a chained invocation
     */
    @CanIgnoreReturnValue
    public final Builder putStringField(String key, String value) {
      this.stringFields.put(
          Objects.requireNonNull(key, "stringFields key"),
          Objects.requireNonNull(value, "stringFields value"));
      return this;
    }

    /**
     * Put one entry to the {@link UserNotificationContentDefn#getStringFields() stringFields} map. Nulls are not permitted
     * @param entry The key and value entry
     * @return {@code this} builder for use in a chained invocation
     */
    @CanIgnoreReturnValue
    public final Builder putStringField(Map.Entry<String, ? extends String> entry) {
      String k = entry.getKey();
      String v = entry.getValue();
      this.stringFields.put(
          Objects.requireNonNull(k, "stringFields key"),
          Objects.requireNonNull(v, "stringFields value"));
      return this;
    }

    /**
     * Sets or replaces all mappings from the specified map as entries for the {@link UserNotificationContentDefn#getStringFields() stringFields} map.
     * If a key appears in both maps, only the value from the specified map will be in the result.
     * Nulls are not permitted
     * @param entries The entries that will be used to replace the stringFields map
     * @return {@code this} builder for use in a chained invocation
     */
    @CanIgnoreReturnValue
    public final Builder withStringFields(Map<String, ? extends String> entries) {
      this.stringFields.clear();
      return putAllStringFields(entries);
    }

    /**
     * Put all mappings from the specified map as entries to {@link UserNotificationContentDefn#getStringFields() stringFields} map.
     * If a key appears in both maps, the value from the given map will be put in the result.
     * Nulls are not permitted
     * @param entries The entries that will be added to the stringFields map
     * @return {@code this} builder for use in a chained invocation
     */
    @CanIgnoreReturnValue
    public final Builder putAllStringFields(Map<String, ? extends String> entries) {
      for (Map.Entry<String, ? extends String> e : entries.entrySet()) {
        String k = e.getKey();
        String v = e.getValue();
        this.stringFields.put(
            Objects.requireNonNull(k, "stringFields key"),
            Objects.requireNonNull(v, "stringFields value"));
      }
      return this;
    }

    /**
     * Put one entry to the {@link UserNotificationContentDefn#getTableauEntityFields() tableauEntityFields} map.
     * @param key The key in the tableauEntityFields map
     * @param value The associated value in the tableauEntityFields map
     * @return {@code this} builder for use in a chained invocation
     */
    @CanIgnoreReturnValue
    public final Builder putTableauEntityField(String key, TableauEntity value) {
      this.tableauEntityFields.put(
          Objects.requireNonNull(key, "tableauEntityFields key"),
          Objects.requireNonNull(value, "tableauEntityFields value"));
      return this;
    }

    /**
     * Put one entry to the {@link UserNotificationContentDefn#getTableauEntityFields() tableauEntityFields} map. Nulls are not permitted
     * @param entry The key and value entry
     * @return {@code this} builder for use in a chained invocation
     */
    @CanIgnoreReturnValue
    public final Builder putTableauEntityField(Map.Entry<String, ? extends TableauEntity> entry) {
      String k = entry.getKey();
      TableauEntity v = entry.getValue();
      this.tableauEntityFields.put(
          Objects.requireNonNull(k, "tableauEntityFields key"),
          Objects.requireNonNull(v, "tableauEntityFields value"));
      return this;
    }

    /**
     * Sets or replaces all mappings from the specified map as entries for the {@link UserNotificationContentDefn#getTableauEntityFields() tableauEntityFields} map.
     * If a key appears in both maps, only the value from the specified map will be in the result.
     * Nulls are not permitted
     * @param entries The entries that will be used to replace the tableauEntityFields map
     * @return {@code this} builder for use in a chained invocation
     */
    @CanIgnoreReturnValue
    public final Builder withTableauEntityFields(Map<String, ? extends TableauEntity> entries) {
      this.tableauEntityFields.clear();
      return putAllTableauEntityFields(entries);
    }

    /**
     * Put all mappings from the specified map as entries to {@link UserNotificationContentDefn#getTableauEntityFields() tableauEntityFields} map.
     * If a key appears in both maps, the value from the given map will be put in the result.
     * Nulls are not permitted
     * @param entries The entries that will be added to the tableauEntityFields map
     * @return {@code this} builder for use in a chained invocation
     */
    @CanIgnoreReturnValue
    public final Builder putAllTableauEntityFields(Map<String, ? extends TableauEntity> entries) {
      for (Map.Entry<String, ? extends TableauEntity> e : entries.entrySet()) {
        String k = e.getKey();
        TableauEntity v = e.getValue();
        this.tableauEntityFields.put(
            Objects.requireNonNull(k, "tableauEntityFields key"),
            Objects.requireNonNull(v, "tableauEntityFields value"));
      }
      return this;
    }

    /**
     * Put one entry to the {@link UserNotificationContentDefn#getInstantFields() instantFields} map.
     * @param key The key in the instantFields map
     * @param value The associated value in the instantFields map
     * @return {@code this} builder for use in a chained invocation
     */
    @CanIgnoreReturnValue
    public final Builder putInstantField(String key, Instant value) {
      this.instantFields.put(
          Objects.requireNonNull(key, "instantFields key"),
          Objects.requireNonNull(value, "instantFields value"));
      return this;
    }

    /**
     * Put one entry to the {@link UserNotificationContentDefn#getInstantFields() instantFields} map. Nulls are not permitted
     * @param entry The key and value entry
     * @return {@code this} builder for use in a chained invocation
     */
    @CanIgnoreReturnValue
    public final Builder putInstantField(Map.Entry<String, ? extends Instant> entry) {
      String k = entry.getKey();
      Instant v = entry.getValue();
      this.instantFields.put(
          Objects.requireNonNull(k, "instantFields key"),
          Objects.requireNonNull(v, "instantFields value"));
      return this;
    }

    /**
     * Sets or replaces all mappings from the specified map as entries for the {@link UserNotificationContentDefn#getInstantFields() instantFields} map.
     * If a key appears in both maps, only the value from the specified map will be in the result.
     * Nulls are not permitted
     * @param entries The entries that will be used to replace the instantFields map
     * @return {@code this} builder for use in a chained invocation
     */
    @CanIgnoreReturnValue
    public final Builder withInstantFields(Map<String, ? extends Instant> entries) {
      this.instantFields.clear();
      return putAllInstantFields(entries);
    }

    /**
     * Put all mappings from the specified map as entries to {@link UserNotificationContentDefn#getInstantFields() instantFields} map.
     * If a key appears in both maps, the value from the given map will be put in the result.
     * Nulls are not permitted
     * @param entries The entries that will be added to the instantFields map
     * @return {@code this} builder for use in a chained invocation
     */
    @CanIgnoreReturnValue
    public final Builder putAllInstantFields(Map<String, ? extends Instant> entries) {
      for (Map.Entry<String, ? extends Instant> e : entries.entrySet()) {
        String k = e.getKey();
        Instant v = e.getValue();
        this.instantFields.put(
            Objects.requireNonNull(k, "instantFields key"),
            Objects.requireNonNull(v, "instantFields value"));
      }
      return this;
    }

    /**
     * Put one entry to the {@link UserNotificationContentDefn#getIntLists() intLists} map.
     * @param key The key in the intLists map
     * @param value The associated value in the intLists map
     * @return {@code this} builder for use in a chained invocation
     */
    @CanIgnoreReturnValue
    public final Builder putIntList(String key, List<Integer> value) {
      this.intLists.put(
          Objects.requireNonNull(key, "intLists key"),
          Objects.requireNonNull(value, "intLists value"));
      return this;
    }

    /**
     * Put one entry to the {@link UserNotificationContentDefn#getIntLists() intLists} map. Nulls are not permitted
     * @param entry The key and value entry
     * @return {@code this} builder for use in a chained invocation
     */
    @CanIgnoreReturnValue
    public final Builder putIntList(Map.Entry<String, ? extends List<Integer>> entry) {
      String k = entry.getKey();
      List<Integer> v = entry.getValue();
      this.intLists.put(
          Objects.requireNonNull(k, "intLists key"),
          Objects.requireNonNull(v, "intLists value"));
      return this;
    }

    /**
     * Sets or replaces all mappings from the specified map as entries for the {@link UserNotificationContentDefn#getIntLists() intLists} map.
     * If a key appears in both maps, only the value from the specified map will be in the result.
     * Nulls are not permitted
     * @param entries The entries that will be used to replace the intLists map
     * @return {@code this} builder for use in a chained invocation
     */
    @CanIgnoreReturnValue
    public final Builder withIntLists(Map<String, ? extends List<Integer>> entries) {
      this.intLists.clear();
      return putAllIntLists(entries);
    }

    /**
     * Put all mappings from the specified map as entries to {@link UserNotificationContentDefn#getIntLists() intLists} map.
     * If a key appears in both maps, the value from the given map will be put in the result.
     * Nulls are not permitted
     * @param entries The entries that will be added to the intLists map
     * @return {@code this} builder for use in a chained invocation
     */
    @CanIgnoreReturnValue
    public final Builder putAllIntLists(Map<String, ? extends List<Integer>> entries) {
      for (Map.Entry<String, ? extends List<Integer>> e : entries.entrySet()) {
        String k = e.getKey();
        List<Integer> v = e.getValue();
        this.intLists.put(
            Objects.requireNonNull(k, "intLists key"),
            Objects.requireNonNull(v, "intLists value"));
      }
      return this;
    }

    /**
     * Put one entry to the {@link UserNotificationContentDefn#getLongLists() longLists} map.
     * @param key The key in the longLists map
     * @param value The associated value in the longLists map
     * @return {@code this} builder for use in a chained invocation
     */
    @CanIgnoreReturnValue
    public final Builder putLongList(String key, List<Long> value) {
      this.longLists.put(
          Objects.requireNonNull(key, "longLists key"),
          Objects.requireNonNull(value, "longLists value"));
      return this;
    }

    /**
     * Put one entry to the {@link UserNotificationContentDefn#getLongLists() longLists} map. Nulls are not permitted
     * @param entry The key and value entry
     * @return {@code this} builder for use in a chained invocation
     */
    @CanIgnoreReturnValue
    public final Builder putLongList(Map.Entry<String, ? extends List<Long>> entry) {
      String k = entry.getKey();
      List<Long> v = entry.getValue();
      this.longLists.put(
          Objects.requireNonNull(k, "longLists key"),
          Objects.requireNonNull(v, "longLists value"));
      return this;
    }

    /**
     * Sets or replaces all mappings from the specified map as entries for the {@link UserNotificationContentDefn#getLongLists() longLists} map.
     * If a key appears in both maps, only the value from the specified map will be in the result.
     * Nulls are not permitted
     * @param entries The entries that will be used to replace the longLists map
     * @return {@code this} builder for use in a chained invocation
     */
    @CanIgnoreReturnValue
    public final Builder withLongLists(Map<String, ? extends List<Long>> entries) {
      this.longLists.clear();
      return putAllLongLists(entries);
    }

    /**
     * Put all mappings from the specified map as entries to {@link UserNotificationContentDefn#getLongLists() longLists} map.
     * If a key appears in both maps, the value from the given map will be put in the result.
     * Nulls are not permitted
     * @param entries The entries that will be added to the longLists map
     * @return {@code this} builder for use in a chained invocation
     */
    @CanIgnoreReturnValue
    public final Builder putAllLongLists(Map<String, ? extends List<Long>> entries) {
      for (Map.Entry<String, ? extends List<Long>> e : entries.entrySet()) {
        String k = e.getKey();
        List<Long> v = e.getValue();
        this.longLists.put(
            Objects.requireNonNull(k, "longLists key"),
            Objects.requireNonNull(v, "longLists value"));
      }
      return this;
    }

    /**
     * Put one entry to the {@link UserNotificationContentDefn#getDoubleLists() doubleLists} map.
     * @param key The key in the doubleLists map
     * @param value The associated value in the doubleLists map
     * @return {@code this} builder for use in a chained invocation
     */
    @CanIgnoreReturnValue
    public final Builder putDoubleList(String key, List<Double> value) {
      this.doubleLists.put(
          Objects.requireNonNull(key, "doubleLists key"),
          Objects.requireNonNull(value, "doubleLists value"));
      return this;
    }

    /**
     * Put one entry to the {@link UserNotificationContentDefn#getDoubleLists() doubleLists} map. Nulls are not permitted
     * @param entry The key and value entry
     * @return {@code this} builder for use in a chained invocation
     */
    @CanIgnoreReturnValue
    public final Builder putDoubleList(Map.Entry<String, ? extends List<Double>> entry) {
      String k = entry.getKey();
      List<Double> v = entry.getValue();
      this.doubleLists.put(
          Objects.requireNonNull(k, "doubleLists key"),
          Objects.requireNonNull(v, "doubleLists value"));
      return this;
    }

    /**
     * Sets or replaces all mappings from the specified map as entries for the {@link UserNotificationContentDefn#getDoubleLists() doubleLists} map.
     * If a key appears in both maps, only the value from the specified map will be in the result.
     * Nulls are not permitted
     * @param entries The entries that will be used to replace the doubleLists map
     * @return {@code this} builder for use in a chained invocation
     */
    @CanIgnoreReturnValue
    public final Builder withDoubleLists(Map<String, ? extends List<Double>> entries) {
      this.doubleLists.clear();
      return putAllDoubleLists(entries);
    }

    /**
     * Put all mappings from the specified map as entries to {@link UserNotificationContentDefn#getDoubleLists() doubleLists} map.
     * If a key appears in both maps, the value from the given map will be put in the result.
     * Nulls are not permitted
     * @param entries The entries that will be added to the doubleLists map
     * @return {@code this} builder for use in a chained invocation
     */
    @CanIgnoreReturnValue
    public final Builder putAllDoubleLists(Map<String, ? extends List<Double>> entries) {
      for (Map.Entry<String, ? extends List<Double>> e : entries.entrySet()) {
        String k = e.getKey();
        List<Double> v = e.getValue();
        this.doubleLists.put(
            Objects.requireNonNull(k, "doubleLists key"),
            Objects.requireNonNull(v, "doubleLists value"));
      }
      return this;
    }

    /**
     * Put one entry to the {@link UserNotificationContentDefn#getStringLists() stringLists} map.
     * @param key The key in the stringLists map
     * @param value The associated value in the stringLists map
     * @return {@code this} builder for use in a chained invocation
     */
    @CanIgnoreReturnValue
    public final Builder putStringList(String key, List<String> value) {
      this.stringLists.put(
          Objects.requireNonNull(key, "stringLists key"),
          Objects.requireNonNull(value, "stringLists value"));
      return this;
    }

    /**
     * Put one entry to the {@link UserNotificationContentDefn#getStringLists() stringLists} map. Nulls are not permitted
     * @param entry The key and value entry
     * @return {@code this} builder for use in a chained invocation
     */
    @CanIgnoreReturnValue
    public final Builder putStringList(Map.Entry<String, ? extends List<String>> entry) {
      String k = entry.getKey();
      List<String> v = entry.getValue();
      this.stringLists.put(
          Objects.requireNonNull(k, "stringLists key"),
          Objects.requireNonNull(v, "stringLists value"));
      return this;
    }

    /**
     * Sets or replaces all mappings from the specified map as entries for the {@link UserNotificationContentDefn#getStringLists() stringLists} map.
     * If a key appears in both maps, only the value from the specified map will be in the result.
     * Nulls are not permitted
     * @param entries The entries that will be used to replace the stringLists map
     * @return {@code this} builder for use in a chained invocation
     */
    @CanIgnoreReturnValue
    public final Builder withStringLists(Map<String, ? extends List<String>> entries) {
      this.stringLists.clear();
      return putAllStringLists(entries);
    }

    /**
     * Put all mappings from the specified map as entries to {@link UserNotificationContentDefn#getStringLists() stringLists} map.
     * If a key appears in both maps, the value from the given map will be put in the result.
     * Nulls are not permitted
     * @param entries The entries that will be added to the stringLists map
     * @return {@code this} builder for use in a chained invocation
     */
    @CanIgnoreReturnValue
    public final Builder putAllStringLists(Map<String, ? extends List<String>> entries) {
      for (Map.Entry<String, ? extends List<String>> e : entries.entrySet()) {
        String k = e.getKey();
        List<String> v = e.getValue();
        this.stringLists.put(
            Objects.requireNonNull(k, "stringLists key"),
            Objects.requireNonNull(v, "stringLists value"));
      }
      return this;
    }

    /**
     * Put one entry to the {@link UserNotificationContentDefn#getTableauEntityLists() tableauEntityLists} map.
     * @param key The key in the tableauEntityLists map
     * @param value The associated value in the tableauEntityLists map
     * @return {@code this} builder for use in a chained invocation
     */
    @CanIgnoreReturnValue
    public final Builder putTableauEntityList(String key, List<TableauEntity> value) {
      this.tableauEntityLists.put(
          Objects.requireNonNull(key, "tableauEntityLists key"),
          Objects.requireNonNull(value, "tableauEntityLists value"));
      return this;
    }

    /**
     * Put one entry to the {@link UserNotificationContentDefn#getTableauEntityLists() tableauEntityLists} map. Nulls are not permitted
     * @param entry The key and value entry
     * @return {@code this} builder for use in a chained invocation
     */
    @CanIgnoreReturnValue
    public final Builder putTableauEntityList(Map.Entry<String, ? extends List<TableauEntity>> entry) {
      String k = entry.getKey();
      List<TableauEntity> v = entry.getValue();
      this.tableauEntityLists.put(
          Objects.requireNonNull(k, "tableauEntityLists key"),
          Objects.requireNonNull(v, "tableauEntityLists value"));
      return this;
    }

    /**
     * Sets or replaces all mappings from the specified map as entries for the {@link UserNotificationContentDefn#getTableauEntityLists() tableauEntityLists} map.
     * If a key appears in both maps, only the value from the specified map will be in the result.
     * Nulls are not permitted
     * @param entries The entries that will be used to replace the tableauEntityLists map
     * @return {@code this} builder for use in a chained invocation
     */
    @CanIgnoreReturnValue
    public final Builder withTableauEntityLists(Map<String, ? extends List<TableauEntity>> entries) {
      this.tableauEntityLists.clear();
      return putAllTableauEntityLists(entries);
    }

    /**
     * Put all mappings from the specified map as entries to {@link UserNotificationContentDefn#getTableauEntityLists() tableauEntityLists} map.
     * If a key appears in both maps, the value from the given map will be put in the result.
     * Nulls are not permitted
     * @param entries The entries that will be added to the tableauEntityLists map
     * @return {@code this} builder for use in a chained invocation
     */
    @CanIgnoreReturnValue
    public final Builder putAllTableauEntityLists(Map<String, ? extends List<TableauEntity>> entries) {
      for (Map.Entry<String, ? extends List<TableauEntity>> e : entries.entrySet()) {
        String k = e.getKey();
        List<TableauEntity> v = e.getValue();
        this.tableauEntityLists.put(
            Objects.requireNonNull(k, "tableauEntityLists key"),
            Objects.requireNonNull(v, "tableauEntityLists value"));
      }
      return this;
    }

    /**
     * Builds a new {@link UserNotificationContent UserNotificationContent}.
     * @return An immutable instance of UserNotificationContent
     */
    public UserNotificationContent build() {
      return new UserNotificationContent(null
          , createUnmodifiableMap(false, false, intFields)
          , createUnmodifiableMap(false, false, longFields)
          , createUnmodifiableMap(false, false, doubleFields)
          , createUnmodifiableMap(false, false, booleanFields)
          , createUnmodifiableMap(false, false, stringFields)
          , createUnmodifiableMap(false, false, tableauEntityFields)
          , createUnmodifiableMap(false, false, instantFields)
          , createUnmodifiableMap(false, false, intLists)
          , createUnmodifiableMap(false, false, longLists)
          , createUnmodifiableMap(false, false, doubleLists)
          , createUnmodifiableMap(false, false, stringLists)
          , createUnmodifiableMap(false, false, tableauEntityLists)
          );
    }
  }

  private static <K, V> Map<K, V> createUnmodifiableMap(boolean checkNulls, boolean skipNulls, Map<? extends K, ? extends V> map) {
    switch (map.size()) {
    case 0: return Collections.emptyMap();
    case 1: {
      Map.Entry<? extends K, ? extends V> e = map.entrySet().iterator().next();
      K k = e.getKey();
      V v = e.getValue();
      if (checkNulls) {
        Objects.requireNonNull(k, "key");
        Objects.requireNonNull(v, "value");
      }
      if (skipNulls && (k == null || v == null)) {
        return Collections.emptyMap();
      }
      return Collections.singletonMap(k, v);
    }
    default: {
      Map<K, V> linkedMap = new LinkedHashMap<>(map.size());
      if (skipNulls || checkNulls) {
        for (Map.Entry<? extends K, ? extends V> e : map.entrySet()) {
          K k = e.getKey();
          V v = e.getValue();
          if (skipNulls) {
            if (k == null || v == null) continue;
          } else if (checkNulls) {
            Objects.requireNonNull(k, "key");
            Objects.requireNonNull(v, "value");
          }
          linkedMap.put(k, v);
        }
      } else {
        linkedMap.putAll(map);
      }
      return Collections.unmodifiableMap(linkedMap);
    }
    }
  }
}
