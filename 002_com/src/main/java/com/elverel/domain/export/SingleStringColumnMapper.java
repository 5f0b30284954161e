/*
 * Narrows ColumnMapper to exactly one mapped column by passing a one-element array to the parent,
 * so each accessor reads index 0 of the parent's mapped, target or source column list.
 */
package com.elverel.domain.export;

/**
 * Base class for ColumnMappers that operate on a single string column.
 */
abstract class SingleStringColumnMapper extends ColumnMapper
{
  public SingleStringColumnMapper (String mappedTable, String mappedColumn, String pkColumn, boolean allowManyToOne) {
    super (mappedTable, new String[] {mappedColumn}, pkColumn, allowManyToOne);
  }

  protected String getMappedColumn() {
    return m_mappedColumns.get(0);
  }

  protected String getTargetColumn() {
    return m_targetColumns.get(0);
  }

  protected String getSourceColumn() {
    return m_sourceColumns.get(0);
  }
}
