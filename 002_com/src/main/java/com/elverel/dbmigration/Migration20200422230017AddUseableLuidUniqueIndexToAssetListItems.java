package com.elverel.dbmigration;

import java.sql.SQLException;
import java.sql.Statement;

public class Migration20200422230017AddUseableLuidUniqueIndexToAssetListItems extends AbstractDatabaseMigration
{
  @Override
  protected void migrate(final Statement st) throws SQLException
  {
    // Fails if duplicate (asset_list_id, useable_type, useable_luid) rows already exist.
    // CONCURRENTLY needs the transaction turned off below.
    // Any index left under this name by an earlier run is dropped first.
    st.execute("DROP INDEX CONCURRENTLY IF EXISTS unique_asset_list_id_and_useable_type_and_useable_luid;");
    st.execute("CREATE UNIQUE INDEX CONCURRENTLY unique_asset_list_id_and_useable_type_and_useable_luid " +
        "ON asset_list_items (asset_list_id, useable_type, useable_luid);");
  }

  @Override
  protected boolean isRunningInTransaction()
  {
    return false;
  }
}
