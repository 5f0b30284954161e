/*
 * Defines an immutable value pairing an entity type with a numeric id, without builder or copy
 * methods, plus static shortcuts that fix the type for workbooks, views and datasources.
 */
package com.elverel.domain.usernotifications.models;

import com.elverel.domain.usernotifications.internals.ImmutablesStyle;

import org.immutables.value.Value;

/**
 * Represents an object within Tableau (a user, workbook, etc).
 */
@Value.Immutable(builder = false, copy = false)
@ImmutablesStyle
abstract class TableauEntityDefn {

  private TableauEntityType m_type;
  private int m_id;

  /**
   * Each shortcut passes a constant type to TableauEntity.of, so callers supply only the id.
   */
  public static TableauEntity workbook(int id) {
    return TableauEntity.of(TableauEntityType.WORKBOOK, id);
  }

  public static TableauEntity view(int id) {
    return TableauEntity.of(TableauEntityType.VIEW, id);
  }

  public static TableauEntity datasource(int id) {
    return TableauEntity.of(TableauEntityType.DATASOURCE, id);
  }

  abstract TableauEntityType getType();

  abstract int getId();
}
