/*
 * Unless public.enabled is exactly "false", deletes the GuidMakerTask tasks and then the Guid
 * Maker Schedule row, clearing tasks before their schedule.
 */
package com.elverel.dbmigration;

import java.sql.SQLException;
import java.sql.Statement;

public class Migration20130705095612RemoveGuidScheduleAndTask extends AbstractWithConfigDatabaseMigration {
    @Override
    protected void migrate(Statement st) throws SQLException {
        if (getProperty("public.enabled", "false").equals("false")) {
            return;
        }

        st.execute("DELETE FROM tasks WHERE type = 'GuidMakerTask'");
        st.execute("DELETE FROM schedules WHERE name = 'Guid Maker Schedule'");
    }
};
