/*
 * Unless public.enabled is exactly "false", inserts eight active, hidden schedules named as daily
 * runs, one every three hours from 12 AM to 9 PM.
 */
package com.elverel.dbmigration;

import java.sql.SQLException;
import java.sql.Statement;

public class Migration20160414011053AddSchedulesForPublicAutoRefresh extends AbstractWithConfigDatabaseMigration {

    @Override
    protected void migrate(Statement st) throws SQLException {
        if (getProperty("public.enabled", "false").equals("false")) {
            return;
        }

        // start_at_minute counts minutes after midnight. The 3 AM row has 3 × 60 = 180 and the 9
        // PM row has 21 × 60 = 1260, matching each name. Every row also shares priority 10,
        // schedule_type 1, scheduled_action 3, and created_at and updated_at set by now().
        st.execute("           INSERT INTO schedules (name, active, priority, schedule_type, start_at_minute, created_at, updated_at, hidden, scheduled_action) VALUES           ('Auto Refresh Daily 12 AM', true, 10, 1, 0, now(), now(), true, 3),           ('Auto Refresh Daily 3 AM', true, 10, 1, 180, now(), now(), true, 3),           ('Auto Refresh Daily 6 AM', true, 10, 1, 360, now(), now(), true, 3),           ('Auto Refresh Daily 9 AM', true, 10, 1, 540, now(), now(), true, 3),           ('Auto Refresh Daily 12 PM', true, 10, 1, 720, now(), now(), true, 3),           ('Auto Refresh Daily 3 PM', true, 10, 1, 900, now(), now(), true, 3),           ('Auto Refresh Daily 6 PM', true, 10, 1, 1080, now(), now(), true, 3),           ('Auto Refresh Daily 9 PM', true, 10, 1, 1260, now(), now(), true, 3);");
    }
}
