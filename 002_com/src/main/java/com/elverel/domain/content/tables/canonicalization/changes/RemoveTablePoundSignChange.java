/*
 * Renames table assets by turning '#' into '.' in both the name and the full name, as one change
 * of the TableCanonicalizationChange kind. getFilterParams selects candidate tables whose name
 * contains '#', and recanonicalize takes one such table. It rewrites the strings, asks
 * ITableAssetDao whether another table already holds the new full name, and then either applies
 * the rename or records that other table as a duplicate. getChangeType and getSetting tie the
 * change to its enum value and its started setting.
 */
package com.elverel.domain.content.tables.canonicalization.changes;

import com.google.common.collect.ImmutableList;
import com.elverel.core.configuration.GlobalSetting;
import com.elverel.domain.FilterClause;
import com.elverel.domain.FilterParams;
import com.elverel.domain.content.databases.CanonicalizationHelper;
import com.elverel.domain.content.databases.DatabaseServiceHelper;
import com.elverel.domain.content.databases.IDatabaseService;
import com.elverel.domain.content.tables.canonicalization.TableCanonicalizationChange;
import com.elverel.domain.content.tables.dao.ITableAssetDao;
import com.elverel.domain.content.tables.entity.TableAsset;
import com.elverel.domain.observation.IVizportalNotificationService;

import java.util.Objects;
import java.util.regex.Matcher;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class RemoveTablePoundSignChange extends TableCanonicalizationChange {
  protected Logger m_logger = LoggerFactory.getLogger(RemoveTablePoundSignChange.class);

  @Autowired
  public RemoveTablePoundSignChange(ITableAssetDao tableDao,
                                    DatabaseServiceHelper databaseServiceHelper,
                                    IVizportalNotificationService vizportalNotificationService) {
    super(tableDao, databaseServiceHelper, vizportalNotificationService);
  }

  @Override
  public IDatabaseService.CanonicalizationChangeType getChangeType() {
    return IDatabaseService.CanonicalizationChangeType.RemoveTablePoundSignChange;
  }

  @Override
  public GlobalSetting.Setting getSetting() {
    return GlobalSetting.Setting.REMOVE_TABLE_POUND_SIGN_STARTED;
  }

  /**
   * The LIKE pattern %#% matches any name with at least one '#' anywhere in it. Only the name
   * column is filtered, not the full name.
   */
  @Override
  public FilterParams getFilterParams() {
    return new FilterParams(ImmutableList.of(new FilterClause("name",
        FilterClause.Operator.LIKE, "%#%")));
  }

  @Override
  public boolean recanonicalize(TableAsset table) {
    // Name and full name are tested and rewritten independently, so either one can change while
    // the other stays as it was.
    String newName = table.getName();
    String newFullName = table.getFullName();

    Matcher matcher = CanonicalizationHelper.TABLE_NAME_WITH_POUND_SYMBOL_REGEX.matcher(newName);
    if (matcher.matches()) {
      // The rewrite happens only when the whole string matches the helper pattern. replaceAll with
      // the pattern '#' then swaps every occurrence, so a#b#c becomes a.b.c.
      newName = newName.replaceAll("#", ".");
    }

    matcher = CanonicalizationHelper.TABLE_NAME_WITH_POUND_SYMBOL_REGEX.matcher(newFullName);
    if (matcher.matches()) {
      newFullName = newFullName.replaceAll("#", ".");
    }

    // The collision check uses the rewritten full name with the table's own site, schema and
    // database, and passes includeAll as true.
    TableAsset conflictingTable = m_tableDao.findByProperties(true, table.getSiteId(), newFullName, table.getSchema(), table.getDatabaseId());

    // A hit on the table itself counts as no conflict, so that table is still updated and true is
    // returned.
    if (conflictingTable == null || Objects.equals(conflictingTable.getId(), table.getId())) {
      table.setName(newName);
      table.setFullName(newFullName);
    } else {
      m_logger.warn("Couldn't update table {} due to conflicting table {}.", table.getId(), conflictingTable.getId());
      // On a conflict neither name is changed: the other table's id goes into duplicateId and
      // false is returned. Only the passed entity is touched; nothing is written through the DAO
      // here.
      table.setDuplicateId(conflictingTable.getId());
      return false;
    }
    return true;
  }
}
