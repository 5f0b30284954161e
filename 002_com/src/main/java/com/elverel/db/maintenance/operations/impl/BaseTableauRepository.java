package com.elverel.db.maintenance.operations.impl;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.Throwables;
import com.google.common.collect.ImmutableList;
import com.elverel.db.maintenance.IRunningInstance;
import com.elverel.db.maintenance.operations.DatabaseDoesNotExistException;
import com.elverel.db.maintenance.operations.ITableauRepository;
import com.elverel.db.maintenance.operations.SchemaDoesNotExistException;
import com.elverel.service.repository.RepositoryFlavor;
import com.elverel.service.repository.user.IBasicRepositoryUserInfo;
import com.elverel.service.repository.user.IRepositoryUser;
import com.elverel.service.repository.user.IRepositoryUserInfo;
import com.elverel.service.repository.user.RelationshipRepositoryUser;
import com.elverel.service.repository.user.RepositoryUserInfoReader;
import com.elverel.service.repository.user.StandardRepositoryUser;
import com.elverel.service.repository.user.source.RepositoryUserNotConfiguredException;
import com.elverel.tabadmin.agent.util.configuration.IConfiguration;
import com.elverel.tabadmin.configuration.IAppConfigurationAdapter;

import java.io.IOException;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import net.jodah.failsafe.Failsafe;
import net.jodah.failsafe.RetryPolicy;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Implementation of a class that can perform operations that affect a tableau repository.
 */
public class BaseTableauRepository implements ITableauRepository {

    private final Logger m_logger;
    private static final String RELATIONSHIP_DB_NAME = "relationship";

    /**
     * Read by createOrUpdateRoles; a missing value counts as true.
     */
    public static final String REQUIRE_PASSWORD_KEY = "pgsql.require_password";
    /**
     * Installed into the workgroup database as the admin user by addStandardExtensions.
     */
    public static final ImmutableList<String> STANDARD_EXTENSIONS = new ImmutableList.Builder<String>()
            .add("uuid-ossp")
            .build();
    /**
     * Counts retries after the first attempt, so up to 4 attempts in all.
     */
    private static final int MAX_RETRIES = 3;

    /**
     * Only SQLException triggers a retry; any other exception fails at once. The delay starts at
     * 250 ms and doubles up to a 2000 ms cap, giving waits of 250, 500 and 1000 ms for the 3
     * retries.
     */
    private final RetryPolicy m_retryPolicy = new RetryPolicy()
            .retryOn(ImmutableList.of(SQLException.class))
            .withBackoff(250, 2000, TimeUnit.MILLISECONDS)
            .withMaxRetries(MAX_RETRIES);

    protected final IConfiguration m_configuration;
    private final RepositoryFlavor m_flavor;
    private final IRunningInstance m_dbInstance;
    private final RepositoryUserInfoReader m_reader;
    private final DatabaseOperationHelper m_dbHelper;
    private final UserOperationHelper m_userHelper;

    /**
     * Creates new instance of BaseTableauRepository.
     *
     * This is the default constructor for this class.
     * @param flavor Flavor of the repository
     * @param config config system for datacat
     * @param dbInstance running tableau instance to be interacted with.
     */
    public BaseTableauRepository(RepositoryFlavor flavor, IConfiguration config, IRunningInstance dbInstance) {
        // The default user reader is built from the cluster configuration of the wrapped instance.
        this(flavor,
                config,
                dbInstance,
                new RepositoryUserInfoReader(new IAppConfigurationAdapter(dbInstance.getInstance().getClusterConfiguration())),
                new DatabaseOperationHelper(),
                new UserOperationHelper());
    }

    /**
     * Creates new instance of BaseTableauRepository.
     *
     * @param flavor Flavor of the repository
     * @param config config system for datacat
     * @param dbInstance a running Tableau instance
     * @param reader repository user info reader to get user info from tabadmin configuration
     * @param dbHelper database helper to perform database operations
     * @param userHelper user helper to perform user operations
     */
    public BaseTableauRepository(RepositoryFlavor flavor,
                                 IConfiguration config,
                                 IRunningInstance dbInstance,
                                 RepositoryUserInfoReader reader,
                                 DatabaseOperationHelper dbHelper,
                                 UserOperationHelper userHelper) {
        // The logger is named after the runtime class, so subclasses log under their own name.
        m_logger = LoggerFactory.getLogger(this.getClass());
        m_flavor = flavor;
        m_configuration = config;
        m_dbInstance = dbInstance;
        m_reader = reader;
        m_dbHelper = dbHelper;
        m_userHelper = userHelper;
    }

    protected RepositoryFlavor getFlavor() {
        return m_flavor;
    }

    protected UserOperationHelper getUserHelper() {
        return m_userHelper;
    }

    protected DatabaseOperationHelper getDatabaseHelper() {
        return m_dbHelper;
    }

    /**
     * Initializes the tableau repository for a brand new installation.
     */
    @Override
    public void initializeRepository() {
        // Roles come first so the relationship owner role exists before ownership is assigned.
        // Extensions come last because they connect to the workgroup database created in between.
        try {
            createInitialRoles();
            createInitialDatabases();
            addStandardExtensions();
        } catch (Exception exc) {
            m_logger.error("Exception raised while creating roles and databases.", exc);
            // Unchecked exceptions pass through unchanged. Checked ones are wrapped because the
            // interface method declares none.
            Throwables.throwIfUnchecked(exc);
            throw new RuntimeException(exc);
        }
    }

    /**
     * Creates initial tableau databases.
     */
    @VisibleForTesting
    void createInitialDatabases() {
        try {
            // The migrations make the repository's schemas and tables as the application user, which
            // PostgreSQL 15 lets only the database's owner do in its public schema: a new packaged
            // workgroup database is the application user's, as an external one is.
            if (createDatabase("workgroup") && RepositoryFlavor.PACKAGED.equals(m_flavor)) {
                setDatabaseOwnership("workgroup", StandardRepositoryUser.APPUSER);
            }
            createRelationshipDatabase();
        } catch (Exception exc) {
            m_logger.error("Exception raised while creating roles and databases.", exc);
            Throwables.throwIfUnchecked(exc);
            throw new RuntimeException(exc);
        }
    }

    /**
     * Creates a relationship db if the relationshipDB feature flag is enabled.
     */
    @VisibleForTesting
    void createRelationshipDatabase() throws SQLException {
        // The flag defaults to false when unset.
        if (!m_configuration.getProperty("features.RelationshipDB", Boolean.class, false)) {
            m_logger.debug("relationshipDB feature flag is disabled, not creating additional relationship DB.");
            return;
        }

        // Ownership is only set when this call created the database; an existing relationship
        // database keeps its current owner.
        if (createDatabase(RELATIONSHIP_DB_NAME)) {
            m_logger.debug("Setting ownership of relationship DB to datacatdbowner");
            try {
                setDatabaseOwnership(RELATIONSHIP_DB_NAME, RelationshipRepositoryUser.RELAPPUSER);
            } catch (DatabaseDoesNotExistException e) {
                // createDatabase has just returned true, so a missing database here means
                // unexpected state rather than a normal case.
                throw new IllegalStateException("Error setting ownership of relationship database post-creation", e);
            }
        }
    }

    /**
     * Drops a relationship db if the relationshipDB feature flag is enabled.
     *
     * @return true if a relationship database was dropped
     */
    @VisibleForTesting
    boolean dropRelationshipDatabase() throws SQLException {
        if (!m_configuration.getProperty("features.RelationshipDB", Boolean.class, false)) {
            m_logger.debug("relationshipDB feature flag is disabled, not dropping relationship DB.");
            return false;
        }
        return dropDatabase(RELATIONSHIP_DB_NAME);
    }

    /**
     * Recreate the relationshipdb by dropping and creating it, each step retried on SQL errors.
     */
    @Override
    public void recreateRelationshipDatabase() {
        // The drop finishes, with its own retries, before the create starts. If the drop exhausts
        // its retries, the create is never attempted. With the flag off, both steps return without
        // doing anything.
        try {
            Failsafe.with(m_retryPolicy).run(() ->  dropRelationshipDatabase());
            Failsafe.with(m_retryPolicy).run(() -> createRelationshipDatabase());
        } catch (Exception exc) {
            m_logger.error("Exception raised while re-creating relationship database.", exc);
            Throwables.throwIfUnchecked(exc);
            throw new RuntimeException(exc);
        }
    }

    /**
     * Creates standard roles used by tableau.
     * @throws SQLException
     * @throws IOException
     */
    @VisibleForTesting
    void createInitialRoles() throws SQLException, IOException {
        // ADMIN is also a StandardRepositoryUser, so it is handled again in the bulk update. Here,
        // though, a missing admin configuration throws instead of being skipped.
        ensureAdminRole();
        Set<IRepositoryUserInfo> userCredentials = getAllRepositoryUserCredentialsFromConfig();
        createOrUpdateRoles(userCredentials);
    }

    /**
     * Creates or updates the admin role.
     * @throws SQLException
     * @throws IOException
     */
    void ensureAdminRole() throws SQLException, IOException  {
        createOrUpdateRoles(Set.of(getRepositoryUserInfo(StandardRepositoryUser.ADMIN)));
    }

    /**
     * Updates roles with the given roles.
     * @param roles a set of roles to update or to create if they do not exist.
     * @throws SQLException if failed to update roles.
     * @throws IOException if there is error reading configuration.
     */
    @Override
    public void updateBaseRoles(Set<IRepositoryUserInfo> roles) throws SQLException, IOException {
        createOrUpdateRoles(roles);
    }

    /**
     * Sets up base roles for tableau.
     * @throws SQLException if there was database problem while updating the roles.
     * @throws IOException if io error reading configuration.
     */
    @Override
    public void setupBaseRoles() throws SQLException, IOException {
        createInitialRoles();
    }

    /**
     * Disables login for the given roles.
     * @param rolesToDisable roles to disable.
     * @throws SQLException if there is error disabling roles.
     * @throws IOException if io error reading configuration.
     */
    @Override
    public void disableLoginForRoles(List<String> rolesToDisable) throws SQLException, IOException {
        // One admin connection serves every role. An SQLException stops the loop, and roles
        // already handled stay disabled. An empty list only opens and closes a connection.
        try (Connection connection = getConnection("postgres", StandardRepositoryUser.ADMIN)) {
            for (String role : rolesToDisable) {
                m_userHelper.disableLoginForRole(connection, role);
            }
        }
    }

    /**
     * Updates login roles from the service accounts configuration.
     * @throws SQLException if failed to update roles.
     * @throws IOException if there is error reading configuration.
     */
    @Override
    public void updateLoginRoles() throws SQLException, JsonProcessingException, IOException {
        ObjectMapper objectMapper = new ObjectMapper();
        String jsonBlob = m_configuration.getProperty("dbmaintenance.pgsql.serviceaccounts");
        // The property holds a JSON document that is passed as a tree to the user helper.
        JsonNode userInfo = objectMapper.readTree(jsonBlob);
        try (Connection connection = getConnection("postgres", StandardRepositoryUser.ADMIN)) {
            m_userHelper.createOrUpdateLoginRoles(connection, userInfo);
        }
    }

    /**
     * Returns a set of IRepositoryUserInfos for all the internally provisioned users that are configured.
     *
     * @return set of IRepositoryUserInfos containing credentials for all supported users
     */
    @VisibleForTesting
    Set<IRepositoryUserInfo> getAllRepositoryUserCredentialsFromConfig() {
        // Users whose credentials are not configured are logged and left out, so the set may be
        // smaller than the user list, or empty.
        Set<IRepositoryUserInfo> credSet = new HashSet<>();

        for (IRepositoryUser ruser : internallyProvisionedUsers()) {
            try {
                credSet.add(getRepositoryUserInfo(ruser));
            } catch (RepositoryUserNotConfiguredException e) {
                m_logger.warn("Could not get RepositoryUserInfo for {}", ruser, e);
            }
        }
        return credSet;
    }

    /**
     * @return List of users for which we internally manage database provisioning & credentials; these credentials are stored in TabAdminConfig
     */
    @VisibleForTesting
    static List<IRepositoryUser> internallyProvisionedUsers() {
        List<IRepositoryUser> internalRepositoryUsers = new ArrayList<>();

        // Standard users first, then relationship users. The order is lost once callers collect
        // them into a HashSet.
        internalRepositoryUsers.addAll(Arrays.asList(StandardRepositoryUser.values()));
        internalRepositoryUsers.addAll(Arrays.asList(RelationshipRepositoryUser.values()));

        return internalRepositoryUsers;
    }

    @VisibleForTesting
    void createOrUpdateRoles(Set<IRepositoryUserInfo> userInfoSet) throws SQLException, IOException {
        m_logger.info("Creating a connection for createorUpdateRoles");
        // Passwords are required unless the key is explicitly false.
        boolean requirePassword = m_configuration.getProperty(REQUIRE_PASSWORD_KEY, Boolean.class, true);
        try (Connection connection = getConnection("postgres", StandardRepositoryUser.ADMIN)) {
            m_userHelper.createOrUpdateRoles(connection, requirePassword, userInfoSet);
        }
    }

    @VisibleForTesting
    boolean createDatabase(String databaseName) throws SQLException {
        try (Connection connection = getConnection("postgres", StandardRepositoryUser.ADMIN)) {
            return m_dbHelper.createDatabase(connection, databaseName);
        }
    }

    @VisibleForTesting
    void setDatabaseOwnership(String databaseName, IRepositoryUser owner) throws SQLException, DatabaseDoesNotExistException {
        // Owner credentials are read before connecting, so an unconfigured owner fails without
        // touching the database.
        IBasicRepositoryUserInfo ownerInfo = getRepositoryUserInfo(owner);

        try (Connection connection = getConnection("postgres", StandardRepositoryUser.ADMIN)) {
            m_dbHelper.setDatabaseOwnership(connection, databaseName, ownerInfo);
        }
    }

    @VisibleForTesting
    void setSchemaOwnership(String databaseName, String schemaName, IRepositoryUser owner) throws SQLException, SchemaDoesNotExistException {
        IBasicRepositoryUserInfo ownerInfo = getRepositoryUserInfo(owner);

        // Schemas belong to one database, so this connects to that database rather than to
        // postgres.
        try (Connection connection = getConnection(databaseName, StandardRepositoryUser.ADMIN)) {
            m_dbHelper.setSchemaOwnership(connection, schemaName, ownerInfo);
        }
    }

    @VisibleForTesting
    boolean dropDatabase(String databaseName) throws SQLException {
        // Connects to postgres because PostgreSQL cannot drop the database the session is using.
        try (Connection connection = getConnection("postgres", StandardRepositoryUser.ADMIN)) {
            return m_dbHelper.dropDatabase(connection, databaseName);
        }
    }

    @VisibleForTesting
    void addStandardExtensions() {
        try {
            for (String extension : STANDARD_EXTENSIONS) {
                addExtension(extension, StandardRepositoryUser.ADMIN);
            }
        } catch (Exception exc) {
            m_logger.error("Exception raised while adding extensions to database.", exc);
            Throwables.throwIfUnchecked(exc);
            throw new RuntimeException(exc);
        }
    }

    @VisibleForTesting
    void addExtension(String extension, IRepositoryUser addingUser) throws SQLException {
        m_logger.info("Adding extension {} to workgroup workgroup as user {} on instance {}",
            extension, addingUser, m_dbInstance.getInstance().getDataDir());

        // Runs as the given user inside the workgroup database, which must already exist.
        try (Connection connection = getConnection("workgroup", addingUser)) {
            m_dbHelper.addExtension(connection, extension);
        }
    }

    /**
     * Gets IRepositoryUserInfo from configuration for the given user
     * @param user the user to get info for.
     * @return IRepositoryUserInfo containing credentials for the given user
     * @throws RepositoryUserNotConfiguredException if the username or password for the given user is not configured
     */
    protected IRepositoryUserInfo getRepositoryUserInfo(IRepositoryUser user) {
        return m_reader.getUserInfo(user);
    }

    /**
     * @param database database to connect to.
     * @param user user to connect as.
     * @return JDBC connection
     * @throws SQLException on database error.
     */
    protected synchronized Connection getConnection(String database, IRepositoryUser user) throws SQLException {
        // Synchronized, so datasource lookup and connection checkout happen one thread at a time
        // per repository.
        return m_dbInstance.getDatasource(database, user).getConnection();
    }

    /**
     * Close all datasources held by this database instance.
     */
    @Override
    public void close() throws Exception {
        m_logger.info("Closing BaseTableauRepository");
        // Closes every datasource of the instance, including ones not opened through this object.
        m_dbInstance.closeAllDataSources();
    }
}
