/*
 * Creates and updates PostgreSQL roles over a JDBC connection by installing PL/pgSQL helper
 * functions in the session's pg_temp schema and calling them with bound parameters. The wide
 * createOrUpdateUser overload runs the bundled createOrUpdateUser.sql script and then calls its
 * ten-argument function. The narrower overloads, and the IRole and IRepositoryUserInfo methods,
 * fill in those arguments, and createOrUpdateRoles walks a whole set through createOrUpdateRole.
 * createOrUpdateLoginRole instead installs an inline function through setupStoredProcs before each
 * call, and createOrUpdateLoginRoles drives it from login_roles.json plus a configuration blob.
 * Each upsert turns autocommit off, commits once, logs error chains with the password replaced,
 * and restores the caller's autocommit mode.
 */
package com.elverel.db.maintenance.operations.impl;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.common.base.Preconditions;
import com.elverel.service.repository.user.IRepositoryUserInfo;
import com.elverel.service.repository.user.IRole;

import java.io.IOException;
import java.io.InputStream;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import java.util.Iterator;
import java.util.Optional;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class UserOperationHelper
{
    private static final Logger LOGGER = LoggerFactory.getLogger(UserOperationHelper.class);

    // Only allow alphanumerics, dollar sign, underscore, dash and spaces in user names
    private static final Pattern SQL_IDENTIFIER_PATTERN = Pattern.compile("^[a-zA-Z0-9_\\$\\- ]*$");

    enum Verb
    {
        CREATE,
        ALTER
    }

    /**
     * JSON field names read from each login_roles.json entry; their values are not credentials
     * themselves but further key names to look up in the configuration blob.
     */
    static final String USERKEY = "userkey";
    static final String USERPASSWORDKEY = "userpasswordkey";
    static final String USERBASEROLE = "baserole";

    /**
     * Matches the name literally through a bound parameter and returns true only when pg_roles
     * yields a row whose value is 1; an unknown name gives false, and a null name fails the
     * precondition with NullPointerException before any query runs.
     */
    public boolean doesUserExist(final Connection connection, final String username) throws SQLException
    {
        Preconditions.checkNotNull(username);
        try(PreparedStatement stmt =
                connection.prepareStatement("SELECT 1 FROM pg_roles WHERE rolname = ?"))
        {
            stmt.setString(1, username);
            final ResultSet results = stmt.executeQuery();
            return (results.next() && results.getInt(1) == 1);
        }
    }

    /**
     * Passes null for roles, an empty Optional for every attribute flag and false for bypassRls,
     * so only the login flag, password and requirePassword carry caller values.
     */
    public void createOrUpdateUser(final Connection conn, boolean requirePassword,
                                     final String username, final String password,
                                     final Optional<Boolean> loginEligible)
            throws SQLException, IOException
    {
        createOrUpdateUser(conn, requirePassword, username, password, loginEligible, null,
                Optional.empty(), Optional.empty(), Optional.empty(), Optional.empty(), false
        );
    }

    /**
     * Parameters 1 to 10 map in order to username, password, requirePassword, login, roles,
     * superuser, createdb, createrole, inherit and bypassRls. An empty Optional is sent as SQL
     * NULL rather than false, so the SQL script decides what an unspecified attribute means.
     */
    public void createOrUpdateUser(final Connection conn, boolean requirePassword,
                                   final String username, final String password,
                                   final Optional<Boolean> loginEligible, String[] roles,
                                   final Optional<Boolean> superuser,
                                   final Optional<Boolean> createdb,
                                   final Optional<Boolean> createrole,
                                   final Optional<Boolean> inherit,
                                   boolean bypassRls
                                   ) throws SQLException, IOException
    {
        validateUsername(username);
        final String createText;
        // The script is read from this class's class loader on every call and must define
        // pg_temp.createOrUpdateUser, because that is the name the prepared call targets.
        try (InputStream scriptStream = getClass()
            .getClassLoader()
            .getResourceAsStream("createOrUpdateUser.sql"))
        {
            createText = new String(scriptStream.readAllBytes());
        }
        // Starts as true so the finally block has a value to restore even if getAutoCommit itself
        // throws.
        boolean autoCommit = true;
        try
        {
            autoCommit = conn.getAutoCommit();
            // With autocommit off, the function definition and the call run in one transaction
            // that is committed only at conn.commit().
            conn.setAutoCommit(false);

            try (Statement  statement = conn.createStatement();
                 CallableStatement cs =
                    conn.prepareCall("{call pg_temp.createOrUpdateUser(?, ?, ?, ?, ?, ?, ?, ?, ?, ?)}"))
            {
                LOGGER.debug("Creating function createOrUpdateUser");
                // The function is defined in pg_temp, the session's temporary schema, so it exists
                // only for this connection's session and must be defined again on each call.
                statement.execute(createText);

                // Prints " not" unless loginEligible is exactly Optional.of(true), so an empty
                // Optional is logged as "will not" even though NULL, not false, is what gets sent.
                LOGGER.info("Performing UPSERT on user {} in database; user will{} have login enabled: ",
                        username,
                        loginEligible.equals(Optional.of(Boolean.valueOf(true))) ? "" : " not");

                cs.setString(1, username);
                // A blank password such as "" or "  " is sent as NULL instead of as text.
                cs.setString(2, StringUtils.isBlank(password) ? null : password);
                cs.setBoolean(3, requirePassword);
                if (!loginEligible.isPresent())
                {
                    cs.setNull(4, Types.BOOLEAN);
                } else
                {
                    cs.setBoolean(4, loginEligible.get().booleanValue());
                }

                cs.setArray(5, conn.createArrayOf("varchar", roles));
                if (!superuser.isPresent())
                {
                    cs.setNull(6, Types.BOOLEAN);
                } else
                {
                    cs.setBoolean(6, superuser.get().booleanValue());
                }
                if (!createdb.isPresent())
                {
                    cs.setNull(7, Types.BOOLEAN);
                } else
                {
                    cs.setBoolean(7, createdb.get().booleanValue());
                }
                if (!createrole.isPresent())
                {
                    cs.setNull(8, Types.BOOLEAN);
                } else
                {
                    cs.setBoolean(8, createrole.get().booleanValue());
                }

                if (!inherit.isPresent())
                {
                    cs.setNull(9, Types.BOOLEAN);
                } else
                {
                    cs.setBoolean(9, inherit.get().booleanValue());
                }

                // bypassRls is a plain boolean, so this parameter is always a concrete value and
                // never NULL.
                cs.setBoolean(10, bypassRls);
                cs.executeQuery();

            }

            conn.commit();

        }
        catch (SQLException e)
        {
            // SQLException iterates over its chained causes and next-exceptions, so each nested
            // message is logged, with every occurrence of a non-blank password replaced in case a
            // message contains it.
            for (Throwable t : e)
            {
                // redact the password in the message.
                String message = t.getMessage();
                if (!StringUtils.isBlank(password))
                {
                    message = message.replace(password, "<REDACTED>");
                }

                LOGGER.error("Alter/Create user {} failed: {}", username, message);
            }

            // The new exception carries only the username and no cause, so none of the original
            // messages leaves this method through it.
            throw new SQLException("Failed to alter/create user " + username);
        }
        finally
        {
            conn.setAutoCommit(autoCommit);
        }
    }

    /**
     * A role that does not exist is left alone rather than created; an existing one is upserted
     * with login false, no password and every other attribute empty.
     */
    public void disableLoginForRole(final Connection connection, final String role)
            throws SQLException, IOException
    {
        LOGGER.info("Disabling login for role: {}", role);

        if (doesUserExist(connection, role))
        {
            createOrUpdateUser(connection, false, role, null, Optional.of(Boolean.valueOf(false)));
        }
    }

    /**
     * Create or update the login roles listed in login_roles.json, taking their
     * names and passwords from the given configuration.
     */
    public void createOrUpdateLoginRoles(final Connection connection,
                                         final JsonNode configKeys)
            throws IOException, SQLException
    {
        final ObjectMapper objectMapper = new ObjectMapper();
        // Read through the system class loader, unlike the createOrUpdateUser script, which is
        // loaded through this class's own loader.
        final InputStream stream = ClassLoader.getSystemResourceAsStream("login_roles.json");
        JsonNode root = objectMapper.readTree(stream);
        // Handle case of root node being multi-valued
        Iterator<JsonNode> iter = root.iterator();
        while (iter.hasNext())
        {
            JsonNode item = iter.next();
            // Each entry must carry all three fields; a missing one makes get return null, and
            // textValue on it then throws NullPointerException.
            String userkey = item.get(USERKEY).textValue();
            String userpasswordkey = item.get(USERPASSWORDKEY).textValue();
            String userbaserole = item.get(USERBASEROLE).textValue();
            // findValue searches the whole configuration tree for the first field with that name
            // at any depth. For example, entry {userkey: "a.user", userpasswordkey: "a.pass",
            // baserole: "r"} with config {"a.user": "svc", "a.pass": "x"} upserts login role svc
            // with password x in role r.
            JsonNode key = configKeys.findValue(userkey);
            if (key == null)
            {
                throw new IllegalArgumentException("Missing key " + userkey + " in configuration blob");
            }
            // textValue returns null for a non-string node, and validateUsername later rejects
            // that null with IllegalArgumentException.
            String username = key.textValue();
            key = configKeys.findValue(userpasswordkey);
            if (key == null)
            {
                throw new IllegalArgumentException("Missing key " + userpasswordkey + " in configuration blob");
            }
            String password = key.textValue();
            createOrUpdateLoginRole(connection, username, password, new String[] {userbaserole});
        }
    }

    /**
     * Set up the createOrUpdateLoginRole stored procedure in the database.
     */
    void setupStoredProcs(final Connection connection) throws SQLException
    {
        // The function quotes the name and each role with quote_ident and the password with
        // quote_literal. For an existing role it builds "ALTER ROLE svc WITH PASSWORD 'x' LOGIN
        // INHERIT ; GRANT base TO svc", and for a new one "CREATE ROLE ... IN ROLE base". An empty
        // roles array has a NULL array_length, so no role clause is added.
        final String createText =
            "DROP FUNCTION IF EXISTS createOrUpdatLoginRole;\n" +
            "CREATE OR REPLACE FUNCTION pg_temp.createOrUpdateLoginRole(\n" +
                    "    uname varchar,\n" +
                    "    passwd varchar,\n" +
                    "    roles varchar[]\n" +
                    ") RETURNS VOID \n" +
                    "AS $$\n" +
                    "    DECLARE\n" +
                    "        loginExists boolean;\n" +
                    "        stmt text;\n" +
                    "    BEGIN\n" +
                    "        loginExists = EXISTS (SELECT 1 FROM pg_roles r WHERE r.rolname = uname);\n" +
                    "        stmt = 'ROLE ' || quote_ident(uname) || ' WITH PASSWORD  ' || quote_literal(passwd) || " +
                    "         ' LOGIN INHERIT ';\n" +
                    "\n" +
                    "        roles = ARRAY(SELECT quote_ident(unnest(roles)));\n" +
                    "        IF array_length(roles, 1) > 0 THEN\n" +
                    "            IF loginExists THEN\n" +
                    "                stmt = stmt || '; GRANT ' || array_to_string(roles, ',') || ' TO '" +
                    "                       || quote_ident(uname);\n" +
                    "            ELSE\n" +
                    "                stmt = stmt || ' IN ROLE ' || array_to_string(roles, ',');\n" +
                    "            END IF;\n" +
                    "        END IF;\n" +
                    "\n" +
                    "        IF loginExists THEN\n" +
                    "            EXECUTE 'ALTER ' || stmt;\n" +
                    "        ELSE\n" +
                    "            EXECUTE 'CREATE ' || stmt;\n" +
                    "        END IF;\n" +
                    "    END;\n" +
                    "$$ LANGUAGE plpgsql;";
        // Under JDBC, switching to autocommit while a transaction is open commits that
        // transaction, so any work the caller left pending is committed here.
        boolean prevAutoCommit = connection.getAutoCommit();

        // Create the function in autocommit mode, restoring the previous mode afterwards.
        connection.setAutoCommit(true);
        try (Statement statement = connection.createStatement())
        {
            LOGGER.debug("Creating function createOrLoginRole");
            statement.execute(createText);
        }
        finally
        {
            connection.setAutoCommit(prevAutoCommit);
        }
    }

    /**
     * Create or update the specified user, granting membership to the specified roles
     */
    public void createOrUpdateLoginRole(final Connection conn,
                                        final String username,
                                        final String password, String[] roles)
            throws SQLException
    {
        // Installs the pg_temp function on every call, so it exists in whatever session this
        // connection belongs to.
        setupStoredProcs(conn);
        validateUsername(username);
        boolean autoCommit = true;
        try
        {
            autoCommit = conn.getAutoCommit();
            conn.setAutoCommit(false);

            try (CallableStatement cs =
                    conn.prepareCall("{call pg_temp.createOrUpdateLoginRole(?, ?, ?)}"))
            {
                LOGGER.info("Performing UPSERT on login user {} in database", username);

                cs.setString(1, username);
                // Unlike createOrUpdateUser, this binds the password exactly as given, so a blank
                // value is not turned into NULL.
                cs.setString(2, password);
                cs.setArray(3, conn.createArrayOf("varchar", roles));

                cs.executeQuery();
            }

            conn.commit();

        }
        catch (SQLException e)
        {
            for (Throwable t : e)
            {
                // redact the password in the message.
                String message = t.getMessage();
                if (!StringUtils.isBlank(password))
                {
                    message = message.replace(password, "<REDACTED>");
                }

                LOGGER.error("Create login user {} failed: {}", username, message);
            }

            throw new SQLException("Failed to create login user " + username);
        }
        finally
        {
            conn.setAutoCommit(autoCommit);
        }
    }

    /**
     *
     * Create or Update a user with the given parameters.
     * @param connection
     * @param requirePassword - true if the password must be set (by supplying a password
     *                        parameter), false otherwise.
     * @param user
     * @throws SQLException
     * @throws IOException
     */
    public void createOrUpdateUser(final Connection connection,
                                   boolean requirePassword,
                                   final IRole user)
            throws SQLException, IOException
    {
        // A null user is skipped silently, which lets createOrUpdateRole pass absent primary or
        // secondary users through.
        if (user == null) return;

        // First make sure every member role exists
        for (String role : user.getRoleMembership())
        {
            if (!doesUserExist(connection, role))
            {
                createOrUpdateUser(connection, requirePassword, role, null, Optional.empty());
            }
        }

        // isEnabled always becomes a concrete login value, while the other attribute Optionals
        // pass through unchanged and may still become SQL NULL.
        createOrUpdateUser(
            connection, requirePassword,
            user.getUsername(), user.getSecret(),
            Optional.of(Boolean.valueOf(user.isEnabled())),
            user.getRoleMembership().toArray(new String[0]),
            user.isSuperuser(),
            user.getCreatedb(),
            user.getCreaterole(),
            user.getInherit(),
            user.getBypassRls()
        );
    }

    /**
     *
     * Create or update a role in the database for the associated
     * repository user.  These are the base role and the primary and
     * secondary users.
     *
     * @param connection - database connection
     * @param requirePassword - true if must have passwords, false if the system
     *                        is to have no passwords.
     * @param userInfo
     * @throws SQLException
     * @throws IOException
     */
    public void createOrUpdateRole(final Connection connection,
                                   boolean requirePassword,
                                   final IRepositoryUserInfo userInfo)
            throws SQLException, IOException
    {
        Preconditions.checkNotNull(connection);
        Preconditions.checkNotNull(userInfo);

        LOGGER.info("creating or updating role {} bypassRls: {}",
                userInfo.getUsername(), userInfo.getPrimaryUser().getBypassRls());

        // Be sure the base role is created, unless the base role
        // and user are the same.
        if (!userInfo.getBaseRole().getUsername().
                equals(userInfo.getUsername()))
        {
            createOrUpdateUser(connection, requirePassword,
                userInfo.getBaseRole());
        }

        // next do each of the primary and secondary users.
        createOrUpdateUser(connection, requirePassword,
                userInfo.getPrimaryUser());

        createOrUpdateUser(connection, requirePassword,
                userInfo.getSecondaryUser());
    }

    public void createOrUpdateRoles(final Connection connection,
                                   boolean requirePassword,
                                   final Set<IRepositoryUserInfo> userInfoSet)
            throws SQLException, IOException
    {
        Preconditions.checkNotNull(connection);
        Preconditions.checkNotNull(userInfoSet);

        LOGGER.info("creating or updating roles");

        // The set's iteration order decides the order of upserts. Each element commits on its own,
        // so an exception partway through leaves the earlier elements already applied.
        for (IRepositoryUserInfo userInfo : userInfoSet)
        {
            createOrUpdateRole(connection, requirePassword,
                    userInfo);
        }
    }

    /**
     * Grant the specified role (grantRoleInfo) to the given user. This results in
     * the user having member privileges of the given role.
     *
     * @param connection
     * @param grantRoleInfo
     * @param target
     * @throws SQLException
     */
    void grantRoleMembership(final Connection connection,
                             final IRepositoryUserInfo grantRoleInfo,
                             final IRepositoryUserInfo target)
        throws SQLException, IOException
    {
        // Names go inside double-quoted identifiers with any inner quote doubled, so a"b becomes
        // "a""b". Quoted identifiers are case-sensitive and must match pg_roles exactly, and
        // String.valueOf turns a null name into the text null. The GRANT runs in whatever
        // autocommit mode the caller has set.
        LOGGER.info("Granting role {} to {}", grantRoleInfo.getUsername(), target.getUsername());

        // Double any embedded quotes so the names stay quoted identifiers
        String sql = String.format("GRANT \"%s\" TO \"%s\"",
            String.valueOf(grantRoleInfo.getUsername()).replace("\"", "\"\""),
            String.valueOf(target.getUsername()).replace("\"", "\"\""));

        try (Statement statement = connection.createStatement())
        {
            statement.execute(sql);
        }
    }

    //
    // Defense-in-depth when creating/refreshing a user.
    //
    public void validateUsername(final String value)
    {
        // A null or blank value fails with IllegalArgumentException, because the pattern alone
        // would accept an empty string. The pattern then allows only letters, digits, _, $, - and
        // space, so "app_user 1" passes and "a;b" throws.
        Preconditions.checkArgument(StringUtils.isNotBlank(value));
        Matcher matcher = SQL_IDENTIFIER_PATTERN.matcher(value);
        if (!matcher.matches())
        {
            throw new IllegalArgumentException(String.format("Value '%s' contains invalid characters.", value));
        }
    }

}
