package com.elverel.testsupport;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.UUID;

/**
 * The repository that .ci/run makes (PostgreSQL on 127.0.0.1:15432, database workgroup, as postgres; -Drepository.port
 * picks another), and the rows the integration tests write into it with parameterised SQL.
 */
public final class RepositoryRows {
    public static final String PORT = System.getProperty("repository.port", "15432");

    private RepositoryRows() {
    }

    public static Connection connect() throws SQLException {
        return DriverManager.getConnection("jdbc:postgresql://127.0.0.1:" + PORT + "/workgroup", "postgres", "");
    }

    /** Runs the statements, in one connection. */
    public static void execute(String... statements) throws SQLException {
        try (Connection db = connect(); Statement statement = db.createStatement()) {
            for (String sql : statements) {
                statement.execute(sql);
            }
        }
    }

    /** Runs the statement (an INSERT ... RETURNING, or a query) with its values: the first column of its first row. */
    public static int insert(Connection db, String sql, Object... values) throws SQLException {
        try (PreparedStatement statement = prepare(db, sql, values); ResultSet result = statement.executeQuery()) {
            result.next();
            return result.getInt(1);
        }
    }

    /** Runs the statement with its values. */
    public static void update(Connection db, String sql, Object... values) throws SQLException {
        try (PreparedStatement statement = prepare(db, sql, values)) {
            statement.executeUpdate();
        }
    }

    /** An active system user of the domain, no administrator: its id. */
    public static int systemUser(Connection db, String name, String friendlyName, int domainId) throws SQLException {
        return insert(db, "INSERT INTO system_users (id, name, friendly_name, domain_id, admin_level, state)"
                + " VALUES (nextval('system_users_id_seq'), ?, ?, ?, 0, 'active') RETURNING id", name, friendlyName, domainId);
    }

    /** The system user's user of the site, in the site role and the system user's domain: its id. */
    public static int siteUser(Connection db, int siteId, int systemUserId, int siteRoleId) throws SQLException {
        return insert(db, "INSERT INTO users (id, site_id, system_user_id, site_role_id, luid, domain_id) VALUES"
                + " (nextval('users_id_seq'), ?, ?, ?, ?, (SELECT domain_id FROM system_users WHERE id = ?)) RETURNING id",
                siteId, systemUserId, siteRoleId, UUID.randomUUID().toString(), systemUserId);
    }

    /** Each named system user's users get the site role that follows its name (name, site role id, name, ...). */
    public static void siteRoles(Connection db, Object... namesAndRoleIds) throws SQLException {
        for (int i = 0; i < namesAndRoleIds.length; i += 2) {
            update(db, "UPDATE users SET site_role_id = ? WHERE system_user_id = (SELECT id FROM system_users WHERE name = ?)",
                    namesAndRoleIds[i + 1], namesAndRoleIds[i]);
        }
    }

    /** A site of the given id, name and URL namespace (and a new luid), with every other value of the Default site. */
    public static void copyOfDefaultSite(Connection db, int id, String name, String urlNamespace) throws SQLException {
        update(db, "CREATE TEMP TABLE new_site AS SELECT * FROM sites WHERE url_namespace = ''");
        update(db, "UPDATE new_site SET id = ?, name = ?, url_namespace = ?, luid = gen_random_uuid()", id, name, urlNamespace);
        update(db, "INSERT INTO sites SELECT * FROM new_site");
        update(db, "DROP TABLE new_site");
    }

    private static PreparedStatement prepare(Connection db, String sql, Object... values) throws SQLException {
        final PreparedStatement statement = db.prepareStatement(sql);
        for (int i = 0; i < values.length; i++) {
            statement.setObject(i + 1, values[i]);
        }
        return statement;
    }
}
