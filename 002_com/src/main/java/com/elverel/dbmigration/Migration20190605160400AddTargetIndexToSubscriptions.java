/*
 * Adds a composite index on subscriptions (target_type, target_id, user_id), serving lookups by
 * type, by type and id, or by all three.
 */
package com.elverel.dbmigration;

import java.sql.SQLException;
import java.sql.Statement;

public class Migration20190605160400AddTargetIndexToSubscriptions extends AbstractDatabaseMigration {
    @Override
    protected boolean isRunningInTransaction() {
        return false;
    }

    @Override
    protected void migrate(final Statement st) throws SQLException {
        // There is no IF NOT EXISTS, so a rerun fails once the index exists.
        st.execute("CREATE INDEX CONCURRENTLY index_subscriptions_on_target_type_target_id_user_id ON public.subscriptions(target_type, target_id, user_id);");
    }
}
