/*
 * Sets site_role_id from 2 to 10 for users, one UPDATE per 5000-id range up to the highest user
 * id, then one UPDATE over the whole table. The per-range loop needs the max id first.
 */
package com.elverel.dbmigration;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

public class Migration20201203100000UpdateAllExplorerRolesToCreatorRolesOnPublic extends AbstractDatabaseMigration {

    private static final int BATCH_SIZE = 5000;
    protected boolean isRunningInTransaction() { return false; }

    protected void migrate(Statement st) throws SQLException {
        int batchStartId = 0;
        int batchEndId = BATCH_SIZE;
        int maxUserId = getMaxIdForUsersTable(st);

        // Example: max id 12000 runs ranges (0,5000] and (5000,10000], then stops at 15000,
        // leaving 10001–12000 to the final update.
        while (batchEndId < maxUserId) {
            batchUpdateExplorerRolesToCreatorRoles(st, batchStartId, batchEndId);
            batchStartId = batchEndId;
            batchEndId += BATCH_SIZE;
        }
        // Catches users above the last full batch
        finalUpdateForRemainingExplorerRolesToCreatorRoles(st);
    }

    private int getMaxIdForUsersTable(Statement st) throws SQLException {
        String query = "SELECT id FROM public.users ORDER BY id DESC LIMIT 1;";
        ResultSet rs = st.executeQuery(query);
        if (rs.next()) {
            return rs.getInt("id");
        }
        // An empty users table yields 0, so the loop is skipped and only the final update runs.
        return 0;
    }

    private void batchUpdateExplorerRolesToCreatorRoles(Statement st, int batchStartId, int batchEndId) throws SQLException {
        // Ranges are exclusive at the start and inclusive at the end, so consecutive batches never
        // overlap.
        String selectSubQuery = "SELECT id FROM public.users WHERE site_role_id =2 AND id > " + batchStartId + " AND id <= " + batchEndId;
        String updateQuery = "UPDATE public.users SET site_role_id = 10 WHERE site_role_id = 2 AND id IN (" + selectSubQuery + ");";
        st.execute(updateQuery);
    }

    private void finalUpdateForRemainingExplorerRolesToCreatorRoles(Statement st) throws SQLException {
        // Has no id bound, so it also catches rows added after the max id was read.
        String query = "UPDATE public.users SET site_role_id = 10 WHERE site_role_id = 2;";
        st.execute(query);
    }
}
