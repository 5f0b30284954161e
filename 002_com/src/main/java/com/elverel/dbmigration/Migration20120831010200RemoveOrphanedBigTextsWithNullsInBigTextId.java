/*
 * When public.enabled is not "false", deletes every big_texts row whose id is not referenced by
 * any shared_views row through big_text_id.
 */
package com.elverel.dbmigration;

import java.sql.SQLException;
import java.sql.Statement;

public class Migration20120831010200RemoveOrphanedBigTextsWithNullsInBigTextId extends AbstractWithConfigDatabaseMigration {
	protected void migrate(Statement stmt) throws SQLException {
		if (getProperty("public.enabled", "false").equals("false")) {
	      return;
	    }
		
		// A shared_views row with a NULL big_text_id matches no b.id, so it keeps no big_texts row
		// alive.
		stmt.execute("DELETE FROM big_texts b WHERE NOT EXISTS (SELECT 1 FROM shared_views s WHERE b.id = s.big_text_id)");
	}
}
