/*
 * Creates a project named default_digital, created and owned by user 1. It then grants twelve
 * capabilities on project 2 to user 2, each with permission 3. This happens only when
 * public.enabled is not "false". The grants use the literal project id 2, not the id the insert
 * returns, so they apply to the new project only if it gets id 2.
 */
package com.elverel.dbmigration;

import java.sql.SQLException;
import java.sql.Statement;

public class Migration20101203223702AddTemplateDigitalProject extends AbstractWithConfigDatabaseMigration {
  protected void migrate(Statement stmt) throws SQLException {
    // Only the exact string "false", which is also the default when the property is unset, skips
    // the migration; any other value runs it.
    if (getProperty("public.enabled", "false").equals("false")) {
      return;
    }

    // RETURNING id produces a result set that execute does not read, and nothing later uses the
    // returned id.
    stmt.execute("INSERT INTO projects (name, creator_id, owner_id, created_at, updated_at, state, description) VALUES ('default_digital', 1, 1, NOW(), NOW(), 'active', NULL) RETURNING id");
    // Each of these rows grants one capability to grantee 2 of type 'User' on project 2 with
    // permission 3. Together they cover capability ids 1, 3 to 10, 17, 21 and 31, each once.
    stmt.execute("INSERT INTO next_gen_permissions (authorizable_type, authorizable_id, grantee_id, grantee_type, capability_id, permission) VALUES ('Project', 2, 2, 'User', 5, 3) RETURNING id");
    stmt.execute("INSERT INTO next_gen_permissions (authorizable_type, authorizable_id, grantee_id, grantee_type, capability_id, permission) VALUES ('Project', 2, 2, 'User', 6, 3) RETURNING id");
    stmt.execute("INSERT INTO next_gen_permissions (authorizable_type, authorizable_id, grantee_id, grantee_type, capability_id, permission) VALUES ('Project', 2, 2, 'User', 4, 3) RETURNING id");
    stmt.execute("INSERT INTO next_gen_permissions (authorizable_type, authorizable_id, grantee_id, grantee_type, capability_id, permission) VALUES ('Project', 2, 2, 'User', 7, 3) RETURNING id");
    stmt.execute("INSERT INTO next_gen_permissions (authorizable_type, authorizable_id, grantee_id, grantee_type, capability_id, permission) VALUES ('Project', 2, 2, 'User', 8, 3) RETURNING id");
    stmt.execute("INSERT INTO next_gen_permissions (authorizable_type, authorizable_id, grantee_id, grantee_type, capability_id, permission) VALUES ('Project', 2, 2, 'User', 1, 3) RETURNING id");
    stmt.execute("INSERT INTO next_gen_permissions (authorizable_type, authorizable_id, grantee_id, grantee_type, capability_id, permission) VALUES ('Project', 2, 2, 'User', 3, 3) RETURNING id");
    stmt.execute("INSERT INTO next_gen_permissions (authorizable_type, authorizable_id, grantee_id, grantee_type, capability_id, permission) VALUES ('Project', 2, 2, 'User', 9, 3) RETURNING id");
    stmt.execute("INSERT INTO next_gen_permissions (authorizable_type, authorizable_id, grantee_id, grantee_type, capability_id, permission) VALUES ('Project', 2, 2, 'User', 10, 3) RETURNING id");
    stmt.execute("INSERT INTO next_gen_permissions (authorizable_type, authorizable_id, grantee_id, grantee_type, capability_id, permission) VALUES ('Project', 2, 2, 'User', 21, 3) RETURNING id");
    stmt.execute("INSERT INTO next_gen_permissions (authorizable_type, authorizable_id, grantee_id, grantee_type, capability_id, permission) VALUES ('Project', 2, 2, 'User', 17, 3) RETURNING id");
    stmt.execute("INSERT INTO next_gen_permissions (authorizable_type, authorizable_id, grantee_id, grantee_type, capability_id, permission) VALUES ('Project', 2, 2, 'User', 31, 3) RETURNING id");
  }
}
