package com.elverel.dbmigration;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

/**
 * Migration to backfill luid for those asset_list_items rows whose luid column is NULL, using the id and useable_type
 * columns to find the objects with the same id and type that have a luid.  If this finds a row it will update the
 * _luid_ column to the actual value from the object like _projects_, _workbooks_, etc.
 * <p>
 * In the cases where we can't find an object with the same id and type from which we can gather the luid, we just
 * delete the _asset_list_items_ row because those rows are useless without an identifier.
 */
public class Migration20210624171334BackfillThenRemoveNullLuidsInAssetListItems extends AbstractDatabaseMigration {

  /**
   * Counts rows per batch, not id values. With ids 1, 3 and 10 and a size of 2, the first batch is
   * (0, 3] and the second is (3, 10].
   */
  private static final int BATCH_SIZE = 5000;

  @Override
  protected void migrate(Statement st) throws SQLException {
    // Ids must be positive. A max id of 0 is the end signal, so rows with an id of 0 or below are
    // never visited.
    int minIdExclusive = 0;
    // Maximum Id observed in the current batch
    int maxId = findMaxIdForBatch(st, minIdExclusive);
    // The loop will terminate once we reach the end of the result set when
    // findMaxIdForBatch will return 0.
    while (maxId > 0) {
      // Perform the actual SQL statements for a batch
      batchHandleNullLuid(st, minIdExclusive, maxId);
      // The next batch starts just above this one, so no id is handled twice, even after rows in
      // this range were deleted.
      minIdExclusive = maxId;
      maxId = findMaxIdForBatch(st, minIdExclusive);
    }
  }

  @Override
  protected boolean isRunningInTransaction() {
    return false;
  }

  /*
   * Returns the maximum value of the id column taking into account the given idToStartFrom & BATCH_SIZE,
   * returns 0 otherwise. This is calculated using the given idToStartFrom value by querying for the set of all
   * asset_list_items that have an id value greater than idToStartFrom. This set is limited by BATCH_SIZE.  We then order
   * that set by id so that we can run through them in a consistent order & then find the max across that whole list.
   * We then use that for the maximum bound of the current batch.
   */
  private int findMaxIdForBatch(Statement st, int idToStartFrom) throws SQLException {
    int maxId = 0;

    // Order by id before limiting so that each batch covers the next consecutive range of ids.
    String findMaxQueryString = "SELECT COALESCE(MAX(id), 0) AS max_id " +
        "FROM (SELECT id FROM asset_list_items " +
        " WHERE id > " + idToStartFrom +
        " ORDER BY id LIMIT " + BATCH_SIZE + ") a;";
    // COALESCE turns the NULL from an empty set into 0, which stops the loop in migrate.
    try (ResultSet maxIdResultSet = st.executeQuery(findMaxQueryString)) {
      // The aggregate query returns a single row
      while (maxIdResultSet.next()) {
        maxId = maxIdResultSet.getInt("max_id");
      }
    }
    return maxId;
  }

  /*
   * Backfills or removes the null-luid asset_list_items rows of the given id range, once for each content table
   * and its matching useable_type.
   */
  private void batchHandleNullLuid(Statement st, int minIdExclusive, int maxId) throws SQLException {
    // Rows whose useable_type is none of these eight values are neither backfilled nor deleted.
    batchHandleNullLuidInternal(st, minIdExclusive, maxId, "asset_lists",  "Collection");
    batchHandleNullLuidInternal(st, minIdExclusive, maxId, "data_roles",   "Datarole");
    batchHandleNullLuidInternal(st, minIdExclusive, maxId, "datasources",  "Datasource");
    batchHandleNullLuidInternal(st, minIdExclusive, maxId, "flows",        "Flow");
    batchHandleNullLuidInternal(st, minIdExclusive, maxId, "metrics",      "Metric");
    batchHandleNullLuidInternal(st, minIdExclusive, maxId, "projects",     "Project");
    batchHandleNullLuidInternal(st, minIdExclusive, maxId, "views",        "View");
    batchHandleNullLuidInternal(st, minIdExclusive, maxId, "workbooks",    "Workbook");
  }

  /*
   * Handles one content table at a time.  Rows of the batch whose useable_type is the given content type and whose
   * luid is null get the luid of the object with the same id in the content table.  Rows for which no such object
   * exists still have a null luid afterwards and are deleted.
   */
  private void batchHandleNullLuidInternal(
      Statement st,
      int minIdExclusive,
      int maxId,
      String contentTableName,
      String contentType) throws SQLException {

    // The table name goes straight into the SQL text, so only the fixed names above may be passed.
    // This update must run before the delete below, or rows that could be backfilled would be
    // removed.
    st.execute("UPDATE public.asset_list_items AS asset_list_items SET useable_luid = " + contentTableName + ".luid " +
        "FROM public." + contentTableName + " AS " + contentTableName + " " +
        "WHERE asset_list_items.useable_luid IS NULL " +
        "AND asset_list_items.useable_id = " + contentTableName + ".id " +
        "AND asset_list_items.useable_type = '" + contentType + "' " +
        "AND asset_list_items.id > " + minIdExclusive + " " +
        "AND asset_list_items.id <= " + maxId
    );

    // Delete rows that still have no luid, meaning there is no object of the matching type with the same id
    st.execute("DELETE FROM public.asset_list_items AS asset_list_items " +
        "WHERE asset_list_items.useable_luid IS NULL " +
        "AND asset_list_items.useable_type = '" + contentType + "' " +
        "AND asset_list_items.id > " + minIdExclusive + " " +
        "AND asset_list_items.id <= " + maxId
    );
  }
}
