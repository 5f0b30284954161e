package com.elverel.dbmigration;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

public class Migration20200810221243BackfillSiteIdGroupUsers extends AbstractDatabaseMigration {

    @Override
    protected void migrate(Statement st) throws SQLException {

        // Starting at 0 makes the first pass consider every id from 1 upward.
        int maxId = 0;
        int batchSize = 5000;
        String tableName = "group_users";

        // Each pass finds the highest id among the next 5000 rows with a null site_id; rows given
        // a non-null site_id stop matching, and the loop ends when max_id is 0.
        do {
            // Subquery is just to limit the number of updates in a single query by using LIMIT
            // But the results of this subquery is no longer required, we just need the maxId from it

            String query = "SELECT COALESCE(MAX(id), 0) AS max_id " 
                    + "FROM (SELECT id " 
                         + "FROM group_users " 
                         + " WHERE site_id IS NULL "
                         + "AND id > " + maxId + " "
                         + "ORDER BY id "
                         + "LIMIT " + batchSize + ") a;";

            ResultSet rs = st.executeQuery(query);
            while(rs.next()) {
                maxId = rs.getInt("max_id");
            }

            batchUpdateSiteId(st, maxId);
        }
        while(maxId > 0);
    }

    @Override
    protected boolean isRunningInTransaction() {
        // The batch update issues its own BEGIN and COMMIT, so each batch commits separately.
        return false;
    }

    private void batchUpdateSiteId(Statement st, int maxId) throws SQLException {

        if(maxId > 0) {
            // Fills site_id from the row's group for every null row up to maxId.
            st.execute("BEGIN TRANSACTION; "
                    + "UPDATE public."+ "group_users" +" AS group_users "
                    + "SET site_id = groups.site_id "
                    + "FROM public.groups AS groups "
                    + "WHERE group_users.group_id = groups.id "
                    + "AND group_users.site_id IS NULL "
                    + "AND group_users.id <= " + maxId + ";"
                    + "COMMIT TRANSACTION;");
        }
    }
}
