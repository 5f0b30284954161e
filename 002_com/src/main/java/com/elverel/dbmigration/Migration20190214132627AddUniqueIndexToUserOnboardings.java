/*
 * Deletes duplicate user_onboardings rows per system_user_id, then adds a unique index, so each
 * system user has at most one onboarding row.
 */
package com.elverel.dbmigration;

import java.sql.SQLException;
import java.sql.Statement;

public class Migration20190214132627AddUniqueIndexToUserOnboardings extends AbstractDatabaseMigration {
    @Override
    protected void migrate(final Statement st) throws SQLException {
        // The self-join keeps the lowest id per system_user_id. With ids 3, 7 and 9 for one user,
        // both 7 and 9 find a smaller id and are deleted. NULL system_user_id rows never match,
        // and the unique index accepts several NULLs.
        final String removeDuplicates = "DELETE FROM user_onboardings a " +
                                        "USING user_onboardings b " +
                                        "WHERE a.id > b.id " +
                                        "AND a.system_user_id = b.system_user_id";
        st.execute(removeDuplicates);
        // This must follow the delete, because any remaining duplicate makes the unique build
        // fail.
        st.execute("CREATE UNIQUE INDEX CONCURRENTLY index_user_onboardings_unique_system_user_id ON user_onboardings (system_user_id)");
    }

    @Override
    protected boolean isRunningInTransaction() {
        return false;
    }
}
