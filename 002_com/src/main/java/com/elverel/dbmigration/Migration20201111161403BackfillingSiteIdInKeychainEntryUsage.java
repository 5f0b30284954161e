/*
 * Fills keychain_entry_usage.site_id first from the linked datasource and then from the linked
 * workbook. Each pass repeats updates of at most BATCH_SIZE rows until one touches none. The
 * workbook pass runs second, so a row linked to both ends with the workbook's site_id.
 */
package com.elverel.dbmigration;

import java.sql.SQLException;
import java.sql.Statement;

public class Migration20201111161403BackfillingSiteIdInKeychainEntryUsage  extends AbstractDatabaseMigration {

  private static final int BATCH_SIZE = 5000;

  @Override
  protected void migrate(Statement st) throws SQLException {
    int numUpdated = updateFromDatasources(st);
    // Updated rows now equal their datasource's site_id and drop out of the subquery, so the count
    // falls to 0. For 7000 mismatched rows the passes return 5000, 2000 and then 0.
    while (numUpdated > 0) {
      numUpdated = updateFromDatasources(st);
    }
    int numUpdatedWorkbooks = updateFromWorkbooks(st);
    while (numUpdatedWorkbooks > 0) {
      numUpdatedWorkbooks = updateFromWorkbooks(st);
    }
  }

  @Override
  protected boolean isRunningInTransaction() {
    return false;
  }

  private int updateFromDatasources(Statement st) throws SQLException {
    // Rows whose datasource_id matches no datasource fail the inner join and are untouched by this
    // query.
    final String updateStmt =
            "UPDATE keychain_entry_usage "
                    + "SET site_id = datasources.site_id "
                    + "FROM ( "
                    + "SELECT entries.id, datasources.site_id"
                    + " FROM public.keychain_entry_usage AS entries"
                    + " INNER JOIN public.datasources"
                    + " ON entries.datasource_id = datasources.id"
                    + " AND entries.site_id IS DISTINCT FROM datasources.site_id"
                    + " LIMIT " + BATCH_SIZE+ ") datasources "
                    + "WHERE keychain_entry_usage.id = datasources.id";
    return st.executeUpdate(updateStmt);
  }


  private int updateFromWorkbooks(Statement st) throws SQLException {
    // The same scheme as the datasource pass, joined on workbook_id. IS DISTINCT FROM also catches
    // rows whose site_id is still null.
    final String updateStmt =
            "UPDATE keychain_entry_usage "
                    + "SET site_id = workbooks.site_id "
                    + "FROM ( "
                    + "SELECT entries.id, workbooks.site_id"
                    + " FROM public.keychain_entry_usage AS entries"
                    + " INNER JOIN public.workbooks"
                    + " ON entries.workbook_id = workbooks.id"
                    + " AND entries.site_id IS DISTINCT FROM workbooks.site_id"
                    + " LIMIT " + BATCH_SIZE+ ") workbooks "
                    + "WHERE keychain_entry_usage.id = workbooks.id";
    return st.executeUpdate(updateStmt);
  }
}
