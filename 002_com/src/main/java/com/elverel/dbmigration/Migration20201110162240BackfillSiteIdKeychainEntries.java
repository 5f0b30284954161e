/*
 * Deletes keychain_entries with no user_id. It then copies each entry's user's site_id onto it, in
 * updates of at most BATCH_SIZE rows, until an update touches none.
 */
package com.elverel.dbmigration;

import java.sql.SQLException;
import java.sql.Statement;

public class Migration20201110162240BackfillSiteIdKeychainEntries extends AbstractDatabaseMigration {

  private static final int BATCH_SIZE = 5000;

  @Override
  protected void migrate(Statement st) throws SQLException {
    removeNullUserIdEntries(st);
    int numUpdated = updateKeychainEntries(st);
    // Each updated row now equals its user's site_id and drops out of the subquery. For 12000
    // mismatched rows the passes return 5000, 5000, 2000 and then 0.
    while (numUpdated > 0) {
      numUpdated = updateKeychainEntries(st);
    }
  }

  @Override
  protected boolean isRunningInTransaction() {
    return false;
  }

  private void removeNullUserIdEntries(Statement st) throws SQLException {
    final String statementStr = "DELETE FROM keychain_entries where user_id IS NULL";
    st.executeUpdate(statementStr);
  }

  private int updateKeychainEntries(Statement st) throws SQLException {
    // IS DISTINCT FROM treats null as a value, so entries with a null site_id are picked up and
    // rows already equal are skipped.
    final String statementStr =
            "UPDATE keychain_entries " +
                    "SET site_id = users.site_id " +
                    "FROM ( " +
                    "SELECT entries.id, users.site_id" +
                    " FROM public.keychain_entries AS entries" +
                    " INNER JOIN public.users" +
                    " ON entries.user_id = users.id" +
                    " AND entries.site_id IS DISTINCT FROM users.site_id" +
                    " LIMIT " + BATCH_SIZE+ ") users " +
                    "WHERE keychain_entries.id = users.id";
    return st.executeUpdate(statementStr);
  }
}
