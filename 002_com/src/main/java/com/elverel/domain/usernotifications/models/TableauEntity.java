package com.elverel.domain.usernotifications.models;

import java.util.Objects;

import javax.annotation.CheckReturnValue;
import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;
import javax.annotation.concurrent.Immutable;

import org.immutables.value.Generated;

@Generated(from = "TableauEntityDefn", generator = "Immutables")
@ParametersAreNonnullByDefault
@Immutable
@CheckReturnValue
public final class TableauEntity extends TableauEntityDefn {
  private final TableauEntityType type;
  private final int id;

  private TableauEntity(
      TableauEntityType type,
      int id) {
    this.type = Objects.requireNonNull(type, "type");
    this.id = id;
  }

  @Override
  public TableauEntityType getType() {
    return type;
  }

  @Override
  public int getId() {
    return id;
  }

  /**
   * This instance is equal to all instances of {@code TableauEntity} that have equal attribute values.
   * @return {@code true} if {@code this} is equal to {@code another} instance
   */
  @Override
  public boolean equals(@Nullable Object another) {
    if (this == another) return true;
    return another instanceof TableauEntity
        && equalTo((TableauEntity) another);
  }

  private boolean equalTo(TableauEntity another) {
    return type.equals(another.type)
        && id == another.id;
  }

  /**
   * Computes a hash code from attributes: {@code type}, {@code id}.
   * @return hashCode value
   */
  @Override
  public int hashCode() {
    int h = 5381;
    h += (h << 5) + type.hashCode();
    h += (h << 5) + id;
    return h;
  }

  /**
   * Prints the immutable value {@code TableauEntity} with attribute values.
   * @return A string representation of the value
   */
  @Override
  public String toString() {
    return "TableauEntity{"
        + "type=" + type
        + ", id=" + id
        + "}";
  }

  /**
   * Construct a new immutable {@code TableauEntity} instance.
   * @param type The value for the {@code type} attribute
   * @param id The value for the {@code id} attribute
   * @return An immutable TableauEntity instance
   */
  public static TableauEntity of(TableauEntityType type, int id) {
    return new TableauEntity(type, id);
  }
}
