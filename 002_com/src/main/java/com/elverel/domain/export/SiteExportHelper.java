/*
 * Builds, from the stored definition of the SITE exportable type, the per-table copy actions and
 * column metadata that an export run reads through IExportHelper. The constructor loads the type
 * and turns each exportable table into a TableAction: either its custom SQL with schema and
 * site-id placeholders filled in, or a copy of the whole table. It also gathers every table's
 * repository-id columns and column transformations, then moves workbook_extension_connections to
 * the end. The getters only return what the constructor built.
 */
package com.elverel.domain.export;

import com.elverel.domain.export.entity.ExportableColumnTransformation;
import com.elverel.domain.export.entity.ExportableRepositoryIdColumn;
import com.elverel.domain.export.entity.ExportableTable;
import com.elverel.domain.export.entity.ExportableType;
import com.elverel.domain.site.ISite;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import javax.persistence.Query;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SiteExportHelper implements IExportHelper {
  /**
   * Placeholders inside a table's custom SQL; every occurrence is replaced when the action runs.
   */
  private static final String SOURCE_SCHEMA_MARKER = "#source_schema#";
  private static final String TARGET_SCHEMA_MARKER = "#target_schema#";
  private static final String SITE_ID_MARKER = "#site_id#";
  private static final Pattern SOURCE_SCHEMA_PATTERN = Pattern.compile(SOURCE_SCHEMA_MARKER);
  private static final Pattern TARGET_SCHEMA_PATTERN = Pattern.compile(TARGET_SCHEMA_MARKER);
  private static final Pattern SITE_ID_PATTERN = Pattern.compile(SITE_ID_MARKER);
  private final Logger m_logger = LoggerFactory.getLogger(SiteExportHelper.class);
  private final List<TableAction> m_tableActions;
  private final List<ExportableColumnTransformation> m_columnTransformations;
  private final List<ExportableRepositoryIdColumn> m_repoIdColumns;
  private final ExportableType.ExportableTypeName m_exportableTypeName = ExportableType.ExportableTypeName.SITE;
  private final ISite m_site;

  public SiteExportHelper(ISite site, IExportableTypeDao exportableTypeDao) {
    ExportableType siteExportable = exportableTypeDao.findByName(m_exportableTypeName);
    // Without this type there is nothing to export, so construction fails at once.
    if (siteExportable == null)
      throw new IllegalStateException("couldn't retrieve the site ExportableType");
    m_site = site;
    // Computed once and captured by every custom-SQL lambda built below.
    String siteId = Integer.toString(site.getId());
    m_tableActions = new ArrayList<TableAction>();
    m_repoIdColumns = new ArrayList<ExportableRepositoryIdColumn>();
    m_columnTransformations = new ArrayList<ExportableColumnTransformation>();
    for (ExportableTable table : siteExportable.getExportableTables()) {
      ICopyAction action;
      if (table.hasCustomSql()) {
        // The lambda runs later with the caller's EntityManager and schema names; source schema,
        // target schema and site id are substituted in that order.
        action = (em, srcSchema, destSchema) ->
        {
          String queryString = table.getCustomSql();
          // Matcher.replaceAll interprets $ and backslash in the replacement string, so schema
          // names are inserted under that rule.
          queryString = SOURCE_SCHEMA_PATTERN.matcher(queryString).replaceAll(srcSchema);
          queryString = TARGET_SCHEMA_PATTERN.matcher(queryString).replaceAll(destSchema);
          queryString = SITE_ID_PATTERN.matcher(queryString).replaceAll(siteId);

          Query query = em.createNativeQuery(queryString);
          if (m_logger.isDebugEnabled())
            m_logger.debug(query.toString());

          // The action's result is the row count reported by the native update.
          return query.executeUpdate();
        };
      } else {
        // Tables without custom SQL are copied whole, identified only by name.
        action = new CopyAllAction(table.getName());
      }
      m_tableActions.add(new TableAction(table.getName(), action));
      // Metadata lists keep table order; the reorder below touches only m_tableActions.
      for (ExportableRepositoryIdColumn column : table.getExportableRepositoryIdColumns()) {
        m_repoIdColumns.add(column);
      }
      for (ExportableColumnTransformation column : table.getExportableColumnTransformations()) {
        m_columnTransformations.add(column);
      }
    }
    // Move workbook_extension_connections to the end so it is copied after the other tables.
    for (TableAction tableInfo : m_tableActions) {
      // Only the first action with this name is moved; the break right after the list changes
      // keeps the for-each loop from throwing ConcurrentModificationException.
      if (tableInfo.getTableName().equals("workbook_extension_connections")) {
        m_tableActions.remove(m_tableActions.indexOf(tableInfo));
        m_tableActions.add(tableInfo);
        break;
      }
    }
  }

  @Override
  public List<TableAction> getTableActions() {
    // Returns the internal list itself, so callers share it with this helper.
    return m_tableActions;
  }

  @Override
  public List<ExportableRepositoryIdColumn> getRepoIdColumns() {
    return m_repoIdColumns;
  }

  @Override
  public String getExportableName() {
    return m_site.getName();
  }

  @Override
  public ExportableType.ExportableTypeName getExportType() {
    return m_exportableTypeName;
  }

  @Override
  public List<ExportableColumnTransformation> getColumnTransformations() {
    return m_columnTransformations;
  }

  @Override
  public ISite getSite() {
    return m_site;
  }
}
