/*
 * Serves the database maintenance Thrift interface as a Spring component for a PostgreSQL-backed
 * repository. Each long-running call hands a lambda to OperationRunner.run and returns a TFuture;
 * the caller then passes that future to the matching complete method with a wait time and an
 * expected result type. A typical sequence is initializeTemporaryDatabase to lay out a directory
 * and run initdb, then startDatabase on the returned path, then role, migration and localization
 * calls that name either that path or a service identity. Most targets resolve through
 * getRunningInstance, which picks a hosted external, remote external or local instance according
 * to ExternalPostgresConfiguration. Checks placed outside a lambda fail the call itself; failures
 * inside a lambda are left to OperationRunner to report.
 */
package com.elverel.db.maintenance;

import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.Preconditions;
import com.google.common.base.Throwables;
import com.google.common.collect.ImmutableList;
import com.sun.jna.Platform;
import com.vallalor.core.config.IAppConfig;
import com.vallalor.crypto.util.IConfigurationCryptoProvider;
import com.elverel.db.maintenance.endpoint.DatabaseMaintenance;
import com.elverel.db.maintenance.endpoint.TDatabaseInstanceNotFoundException;
import com.elverel.db.maintenance.endpoint.TDatabaseInstanceNotRunningException;
import com.elverel.db.maintenance.endpoint.TFuture;
import com.elverel.db.maintenance.endpoint.TRole;
import com.elverel.db.maintenance.endpoint.TSchemaSignatureMismatchException;
import com.elverel.db.maintenance.endpoint.TSignatureFileNotFoundException;
import com.elverel.db.maintenance.exceptions.DatabaseInstanceNotFoundException;
import com.elverel.db.maintenance.exceptions.DatabaseInstanceNotRunningException;
import com.elverel.db.maintenance.exceptions.SignatureFileNotFoundException;
import com.elverel.db.maintenance.migrations.MigrationApplicator;
import com.elverel.db.maintenance.migrations.SchemaSignatureMismatchException;
import com.elverel.db.maintenance.operations.ITableauRepository;
import com.elverel.db.maintenance.operations.TableauRepositoryFactory;
import com.elverel.dbmigration.MigrationContext;
import com.elverel.exec.FixedSizeQueueSinkProcessor;
import com.elverel.exec.ILineProcessor;
import com.elverel.exec.TabProcessRunner;
import com.elverel.service.ServiceEnvironment;
import com.elverel.service.ServiceIdentity;
import com.elverel.service.ServiceInstanceStatus;
import com.elverel.service.ServiceProcessStatus;
import com.elverel.service.Services;
import com.elverel.service.TabServiceEnvironment;
import com.elverel.service.external.services.ExternalPostgresConfiguration;
import com.elverel.service.repository.RepositoryFlavor;
import com.elverel.service.repository.user.IBasicRepositoryUserInfo;
import com.elverel.service.repository.user.IRepositoryUserInfo;
import com.elverel.service.repository.user.RepositoryUserInfo;
import com.elverel.service.repository.user.RepositoryUserInfoReader;
import com.elverel.service.repository.user.StandardRepositoryUser;
import com.elverel.service.status.ServiceInstanceStatusBuilder;
import com.elverel.tabadmin.configuration.ConfigurationSettingsImpl;
import com.elverel.tabadmin.configuration.CryptoProviderFactory;
import com.elverel.tabadmin.configuration.IConfigurationSettings;
import com.elverel.tabadmin.startup.ApplicationContextStartupListener;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.SQLException;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import org.apache.commons.io.FileUtils;
import org.apache.thrift.TException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class DatabaseMaintenanceServiceHandler
    implements DatabaseMaintenance.Iface
{
    private static final Logger LOGGER = LoggerFactory.getLogger(DatabaseMaintenanceServiceHandler.class);
    /*
     * An empty path or service identity denotes an external postgres instance.
     */
    static final String EXTERNAL_POSTGRES_INDICATOR = "";
        
    /**
     * Upper bound, in seconds, that TabProcessRunner waits for the initdb process in
     * initializeTemporaryDatabaseInternal.
     */
    static final int DB_CREATE_TIMEOUT_SECONDS = 120;
    /**
     * Key passed with every encrypted role password to the crypto provider in
     * getRepositoryUserCredentials.
     */
    private static final String THRIFT_META_KEY = "tsm.thrift";
    /**
     * Application property that, when true, makes applyMigrations skip schema signature
     * validation; it defaults to false when absent.
     */
    private static final String PGSQL_SKIP_SCHEMA_VALIDATION = "pgsql.skip_schema_verification";
        
    /**
     * Default-locale display name that getLocale compares against, ignoring case, to decide
     * whether initdb needs an explicit locale argument.
     */
    static final String POSIX_LOCALE = "C";
        
    private final IAppConfig m_appConfig;
    private final DatabaseMaintenanceAppEnvironment m_appEnvironment;
    /**
     * Environment of the service this handler runs in; its service, config and temp directories
     * anchor every path built here, including sibling pgsql service directories.
     */
    private final ServiceEnvironment m_currentService;
    private final DefaultInstanceStore m_defaultInstanceStore;
    /**
     * Registry of temporary instances keyed by path; startDatabase adds to it, stopDatabase
     * removes from it and getRunningLocalInstance reads it for non-identity arguments.
     */
    private final TemporaryRunningInstanceStore m_temporaryRunningInstanceStore;
    private final MigrationApplicator m_migrationApplicator;
    private final LocalizeTableauProjects m_localizer;
    private final OperationRunner m_operationRunner;
    /**
     * Built once in the constructor and used only to decrypt role passwords.
     */
    private final IConfigurationCryptoProvider m_cryptoProvider;
    private final ApplicationContextStartupListener m_applicationContextStartupListener;
    private final ExternalPostgresConfiguration m_externalPostgresConfiguration;
    private final TableauRepositoryFactory m_repositoryFactory;

    
    /**
     * Stores the collaborators and derives the current service environment and the crypto provider
     * from the app environment.
     */
    @Autowired
    public DatabaseMaintenanceServiceHandler(IAppConfig appConfig, 
            TableauRepositoryFactory tableauRepositoryFactory,
            ExternalPostgresConfiguration externalPostgresConfiguration,
            DatabaseMaintenanceAppEnvironment appEnvironment,
            DefaultInstanceStore defaultInstanceStore,
            TemporaryRunningInstanceStore temporaryRunningInstanceStore,
            MigrationApplicator migrationApplicator,
            LocalizeTableauProjects localizer,
            OperationRunner operationRunner,
            ApplicationContextStartupListener applicationContextStartupListener)
    {
        m_appConfig = appConfig;
        m_externalPostgresConfiguration = externalPostgresConfiguration;
        m_appEnvironment = appEnvironment;
        // Cached here because most path and service lookups below start from this environment.
        m_currentService = appEnvironment.getServiceEnvironment();
        m_defaultInstanceStore = defaultInstanceStore;
        m_temporaryRunningInstanceStore = temporaryRunningInstanceStore;
        m_migrationApplicator = migrationApplicator;
        m_localizer = localizer;
        m_operationRunner = operationRunner;
        try
        {
            // The provider is built from a TabServiceEnvironment wrapping the current service, so
            // it reads that service's configuration.
            m_cryptoProvider = CryptoProviderFactory.constructConfigurationCryptoProviderFromTabServiceEnvironment(
                TabServiceEnvironment.newEnvironment(m_currentService));
        }
        catch (IOException ioe)
        {
            // IOException is rethrown unchecked so bean creation fails, instead of leaving the
            // final provider field unset.
            throw new RuntimeException(ioe);
        }
        m_repositoryFactory = tableauRepositoryFactory;
        m_applicationContextStartupListener = applicationContextStartupListener;
    }
    
    @Override
    public boolean isServing() throws TException
    {
        // Returns true unconditionally, whatever the startup state; getStatus is what reflects
        // startup.
        return true;
    }


    @Override
    public ServiceInstanceStatus getStatus() throws TException
    {
        // Reports ACTIVE once the startup listener says the Spring context is initialized, so
        // callers can poll until the handler is ready.
        if (m_applicationContextStartupListener.isApplicationContextInitialized())
        {
            return ServiceInstanceStatusBuilder.newInstance()
                .withProcessStatus(ServiceProcessStatus.ACTIVE)
                .build();
        }

        // Before initialization the status is DOWN with an explanatory detail message.
        return ServiceInstanceStatusBuilder.newInstance()
            .withProcessStatus(ServiceProcessStatus.DOWN)
            .withDetailMessage("Spring application context hasn't been initialized yet.")
            .build();
    }


    @Override
    public TFuture initializeTemporaryDatabase() throws TException
    {
        // Only schedules the work; the directory path comes back from
        // completeInitializeTemporaryDatabase.
        return m_operationRunner.run(() -> initializeTemporaryDatabaseInternal());
    }

    
    @Override
    public String completeInitializeTemporaryDatabase(TFuture future, long waitTimeMilliseconds) throws TException
    {
        // The String result is the temporary instance directory, which later calls take as their
        // path argument.
        return m_operationRunner.complete(future, waitTimeMilliseconds, String.class);
    }

    
    /**
     * Builds a throwaway PostgreSQL layout under the service temp directory, runs initdb into it
     * unless the database is hosted, and copies connection configuration in so a DatabaseInstance
     * can later load it from that directory.
     */
    private String initializeTemporaryDatabaseInternal() throws TException
    {
        LOGGER.info("Started initializeTemporaryDatabase");

        // The packaged-flavor admin user supplies the superuser login given to initdb; its
        // username is also used by the failure diagnostics.
        RepositoryUserInfoReader uReader = new RepositoryUserInfoReader(m_appConfig);
        IBasicRepositoryUserInfo adminUser = uReader.getUserInfoForFlavor(
            StandardRepositoryUser.ADMIN, RepositoryFlavor.PACKAGED);

        /**
        * First create a temporary instance of the pgsql service in a service directory.
        * Initialize it using initdb into the data sub-directory of this instance.
        */
        Path temporaryInstanceDirectory = null;
        // Declared outside the try so they remain usable afterwards; any failure inside it throws,
        // so they are non-null past the catch.
        Path pgSqlData = null;
        Path pgSqlConfig = null;
        Path pgSqlServiceDiscovery = null;
        Path pgSqlLogs = null;
        try
        {
            // The layout mirrors a service install: unique/data/configName with data,
            // config/service, services and logs children. For temp dir T and unique name 2a3b4c5d,
            // the database files go to T/2a3b4c5d/data/configName/data.
            temporaryInstanceDirectory = createUniqueDirectory(m_currentService.getTempDir());
            Path mockServiceDir =
                temporaryInstanceDirectory.resolve("data").resolve(m_currentService.getConfigName());
            pgSqlData = mockServiceDir.resolve("data");
            pgSqlConfig = mockServiceDir.resolve("config").resolve(m_currentService.toString());
            pgSqlServiceDiscovery = mockServiceDir.resolve("services");
            pgSqlLogs = mockServiceDir.resolve("logs");
            Files.createDirectories(pgSqlData);
            Files.createDirectories(pgSqlConfig);
            Files.createDirectories(pgSqlServiceDiscovery);
            Files.createDirectories(pgSqlLogs);
        }
        catch (Exception ex)
        {
            LOGGER.error("Error while creating temporary database folders", ex);
            // Any failure here, including a name collision in createUniqueDirectory, becomes a
            // TException and initdb never runs.
            throw new TException(ex);
        }

        LOGGER.info("Creating Postgres data directory [{}].", pgSqlData.toString());
        // Hosted databases are not initialized locally, but the directories and copied
        // configuration are still produced and the path is still returned.
        if (!m_externalPostgresConfiguration.isHosted())
        {
            // initdb runs with the grandparent of the service directory as its working directory
            // and gets the data directory relative to it, so the -D value resolves back to
            // pgSqlData.
            Path workingDir = m_currentService.getServiceDir().getParent().getParent();
            Path relativeDir = workingDir.normalize().relativize(pgSqlData);
            /*
             * Capture a bounded number of initdb output lines for diagnostics.
             */
            ILineProcessor lineProcessor = new FixedSizeQueueSinkProcessor(50);
            try
            {
                // getLocale yields an argument only when the default locale is the POSIX one;
                // otherwise the argument is left out and initdb keeps its own default.
                String localeArg = getLocale(Locale.getDefault());
                List<String> commands;
                // Both command lists pass UTF8 encoding, trust authentication and the admin login
                // as superuser; they differ only in the optional locale argument.
                if (localeArg.isEmpty())
                    commands = ImmutableList.of(getInitDbExecutable().toString(), "-D", relativeDir.toString(), "-E", "UTF8", "-A", "trust", "-U", adminUser.getLogin());
                else
                    commands = ImmutableList.of(getInitDbExecutable().toString(), "-D", relativeDir.toString(), "-E", "UTF8", localeArg, "-A", "trust", "-U", adminUser.getLogin());
                // execute blocks for at most DB_CREATE_TIMEOUT_SECONDS and yields the process exit
                // code.
                int exitCode = TabProcessRunner.newInstance()
                    .withDirectory(workingDir)
                    .withCommands(commands)
                    .withLineProcessor(lineProcessor)
                    .execute(DB_CREATE_TIMEOUT_SECONDS, TimeUnit.SECONDS);
                if (exitCode != 0)
                {
                    LOGGER.error("initdb failed, exit code {}. Truncated output to follow.", exitCode);
                    LOGGER.error(lineProcessor.toString());
                    // This TException is caught by the catch below, which logs the output again,
                    // runs diagnostics and wraps it in a second TException.
                    throw new TException("Install failed.");
                }
            }
            catch (Exception ex)
            {
                LOGGER.error("Failed to init db.", ex);
                LOGGER.error("Output from initdb.");
                LOGGER.error(lineProcessor.toString());
                // DatabaseDiagnostics checks the admin user's access to the data directory; its
                // findings are only logged, and the original exception is what gets thrown.
                Optional<String> error =
                    new DatabaseDiagnostics(relativeDir, m_currentService.getConfigDir(), EXTERNAL_POSTGRES_INDICATOR).diagnoseAccess(
                        adminUser.getUsername(), pgSqlData);
                if (error.isPresent())
                {
                    LOGGER.error("Diagnosed errors: {}", error.get());
                }
                throw new TException(ex);
            }
        }
        else
        {
            LOGGER.info("Hosted PGSQL, not running pginit.");
        }

        /**
         * Place the connection configuration files in the temporary config and services directories so the
         * DatabaseInstance object can successfully load them.
         */
        try
        {
            // workgroup.yml comes from the current config directory; connections.properties and
            // connections.yml come from the parent of the service directory and go into services.
            FileUtils.copyFileToDirectory(m_currentService.getConfigDir().resolve("workgroup.yml").toFile(), pgSqlConfig.toFile());
            FileUtils.copyFileToDirectory(m_currentService.getServiceDir().getParent().resolve("connections.properties").toFile(),
                pgSqlServiceDiscovery.toFile());
            FileUtils.copyFileToDirectory(m_currentService.getServiceDir().getParent().resolve("connections.yml").toFile(),
                pgSqlServiceDiscovery.toFile());
        }
        catch (Exception ex)
        {
            LOGGER.error("Failed to copy configuration file to temporary config directory.");
            // Unchecked exceptions propagate unchanged; checked ones, such as an IOException for a
            // missing source file, are wrapped in RuntimeException.
            Throwables.throwIfUnchecked(ex);
            throw new RuntimeException(ex);
        }

        LOGGER.info("Done installing postgres.");
        LOGGER.info("Completed initializeTemporaryDatabase.");
        // The caller keeps this string as the path for startDatabase, makeDefaultDatabaseInstance
        // and the other path-or-identity calls.
        return temporaryInstanceDirectory.toString();
    }


    @Override
    public TFuture makeDefaultDatabaseInstance(String path, String serviceIdentity) throws TException
    {
        // With external PostgreSQL enabled, the returned future only logs and yields null, so no
        // instance is built or copied.
        if (m_externalPostgresConfiguration.isEnabled())
        {
            return m_operationRunner.run(() ->
            {
                LOGGER.info("Using RDS not creating default instance.");
                return null;
            });
        }
        return m_operationRunner.run(() ->
        {
            LOGGER.info("Started makeDefaultDatabaseInstance.");
            // Loads the temporary instance from the path returned by initializeTemporaryDatabase,
            // with no port given.
            TemporaryDatabaseInstance instance = new TemporaryDatabaseInstance(m_currentService, path, Optional.empty());
            // getPostgresDatabaseInstance throws IllegalStateException if the target service is
            // running, so copy is only reached for a stopped instance.
            DatabaseInstance pgSqlInstance = getPostgresDatabaseInstance(serviceIdentity);
            instance.copy(pgSqlInstance);

            LOGGER.info("Completed makeDefaultDatabaseInstance.");
            return null;
        });
    }


    @Override
    public void completeMakeDefaultDatabaseInstance(TFuture future, long waitTimeMillis) throws TException
    {
        // The operation yields null, so Void.class is the expected type.
        m_operationRunner.complete(future, waitTimeMillis, Void.class);
    }


    @Override
    public TFuture createRolesAndDatabases(String pathOrServiceIdentity) throws TException
    {
        return m_operationRunner.run(() ->
        {
            LOGGER.info("Started createRolesAndDatabases.");

            // The repository is opened for this one call and closed by try-with-resources even
            // when initializeRepository fails.
            try (ITableauRepository tableauRepository = getTableauRepository(pathOrServiceIdentity))
            {
                tableauRepository.initializeRepository();
            }

            LOGGER.info("Completed createRolesAndDatabases.");
            return null;
        });
    }


    @Override
    public void completeCreateRolesAndDatabases(TFuture future, long waitTimeMillis) throws TException
    {
        m_operationRunner.complete(future, waitTimeMillis, Void.class);
    }


    @Override
    public TFuture recreateRelationshipDatabase(String pathOrServiceIdentity) throws TException
    {
        return m_operationRunner.run(() ->
        {
            LOGGER.info("Started recreateRelationshipDatabase.");
            // Uses getRelationshipRepository, which differs from getTableauRepository only when
            // external PostgreSQL is hosted.
            try (ITableauRepository relationshipRepository = getRelationshipRepository(pathOrServiceIdentity))
            {
                relationshipRepository.recreateRelationshipDatabase();
            }

            LOGGER.info("Completed recreateRelationshipDatabase.");
            return null;
        });
    }


    @Override
    public void completeRecreateRelationshipDatabase(TFuture future, long waitTimeMillis) throws TException
    {
        m_operationRunner.complete(future, waitTimeMillis, Void.class);
    }


    @Override
    public TFuture updateRoles(String pathOrServiceIdentity, List<TRole> roles) throws TException
    {
        return m_operationRunner.run(() ->
        {
            LOGGER.info("Started updateRoles.");
            // Passwords are decrypted before any repository is opened, so a decryption failure
            // aborts without touching the database.
            Set<IRepositoryUserInfo> creds = getRepositoryUserCredentials(roles);

            try (ITableauRepository tableauRepository = getTableauRepository(pathOrServiceIdentity))
            {
                tableauRepository.updateBaseRoles(creds);
            }
            LOGGER.info("Completed updateRoles.");
            return null;
        });
    }


    @Override
    public void completeUpdateRoles(TFuture future, long waitTimeMillis) throws TException
    {
        m_operationRunner.complete(future, waitTimeMillis, Void.class);
    }


    @Override
    public TFuture updateLoginRoles(String pathOrServiceIdentity) throws TException
    {
        return m_operationRunner.run(() ->
        {
            LOGGER.info("Started updateLoginRoles.");

            // Takes no role list, unlike updateRoles; the repository works from its own
            // configuration.
            try (ITableauRepository tableauRepository = getTableauRepository(pathOrServiceIdentity))
            {
                tableauRepository.updateLoginRoles();
            }

            LOGGER.info("Completed updateLoginRoles.");
            return null;
        });
    }


    @Override
    public void completeUpdateLoginRoles(TFuture future, long waitTimeMillis) throws TException
    {
        m_operationRunner.complete(future, waitTimeMillis, Void.class);
    }


    /**
     * Given a raw {@link TRole}, create the raw data objects for our business layer to consume.</br>
     * </br>
     * The main bit of functionality is decrypting thrift passwords.
     */
    protected Set<IRepositoryUserInfo> getRepositoryUserCredentials(List<TRole> roles)
    {
        // Builds one RepositoryUserInfo per role with no database name. A null encrypted password
        // stays null instead of being decrypted, and an empty list yields an empty set.
        Set<IRepositoryUserInfo> creds = new HashSet<>();
        for (TRole role : roles)
        {
            String username = role.getUsername();
            String encryptedPassword = role.getEncryptedPassword();
            // decryptValueIfNecessary receives THRIFT_META_KEY and the encrypted value; its result
            // is converted with toString.
            String plaintextPassword = encryptedPassword == null ? null : m_cryptoProvider.decryptValueIfNecessary(
                THRIFT_META_KEY, encryptedPassword).toString();
            creds.add(new RepositoryUserInfo(null /* we do not have a database argument here */,
                username, plaintextPassword, role.isEnabled()));
        }
        return creds;
    }


    /**
     * Deprecated alias for {@link #updateBaseRoles(String)}.
     */
    @Deprecated 
    @Override
    public TFuture updateAllRoles(String pathOrServiceIdentity) throws TException
    {
        // Returns the very future of updateBaseRoles, so either completeUpdateAllRoles or
        // completeUpdateBaseRoles can complete it.
        return updateBaseRoles(pathOrServiceIdentity);
    }


    @Override
    public TFuture updateBaseRoles(String pathOrServiceIdentity) throws TException
    {
        return m_operationRunner.run(() ->
        {
            LOGGER.info("Started updateAllRoles.");
            try (ITableauRepository tableauRepository = getTableauRepository(pathOrServiceIdentity))
            {
                // Base roles are set up first, then login is disabled for each role named in the
                // pgsql.inactiveRoles list, all through one repository that is closed afterwards.
                tableauRepository.setupBaseRoles();
                List<String> inactiveRoles = m_appConfig.getPropertyAsList("pgsql.inactiveRoles", String.class);
                tableauRepository.disableLoginForRoles(inactiveRoles);
            }
            LOGGER.info("Completed updateAllRoles.");
            return null;
        });
    }


    @Deprecated 
    @Override
    public void completeUpdateAllRoles(TFuture future, long waitTimeMillis) throws TException
    {
        // Delegates so both completion names wait in the same way.
        completeUpdateBaseRoles(future, waitTimeMillis);
    }
    
    @Override
    public void completeUpdateBaseRoles(TFuture future, long waitTimeMillis) throws TException
    {
        m_operationRunner.complete(future, waitTimeMillis, Void.class);
    }


    @Override
    public TFuture getMissingMigrations(String pathOrServiceIdentity) throws TException
    {
        return m_operationRunner.run(
            () ->
            {
                LOGGER.info("Started getMissingMigrations.");
                // Every migration call in this class passes an empty Optional where a database
                // name could be given.
                IRunningInstance dbInstance = getRunningInstance(pathOrServiceIdentity);
                Set<Long> missingMigrations =
                    m_migrationApplicator.getMissingMigrations(dbInstance, Optional.<String> empty());
                LOGGER.info("Completed getMissingMigrations.");
                return missingMigrations;
            });
    }


    @Override
    public Set<Long> completeGetMissingMigrations(TFuture future, long waitTimeMillis) throws TException
    {
        // The raw Set.class stands for the Set of Long produced by getMissingMigrations.
        return m_operationRunner.complete(future, waitTimeMillis, Set.class);
    }


    @Override
    public TFuture applyMigrations(String pathOrServiceIdentity) throws TException
    {
        return m_operationRunner.run(
            () ->
            {
                LOGGER.info("Started applyMigrations.");
                IRunningInstance dbInstance = getRunningInstance(pathOrServiceIdentity);

                // runMigrations is called only when migrations are reported missing, so an
                // up-to-date database goes straight to validation.
                if (!m_migrationApplicator.getMissingMigrations(dbInstance, Optional.<String> empty()).isEmpty())
                {
                    m_migrationApplicator.runMigrations(dbInstance, MigrationContext.DEFAULT, Optional.<String> empty());
                }

                // Validation runs only for a non-external instance, with external PostgreSQL
                // disabled and PGSQL_SKIP_SCHEMA_VALIDATION unset or false; if any of these fails,
                // the warning branch runs instead.
                if (!dbInstance.getInstance().isExternal() && !m_externalPostgresConfiguration.isEnabled()
                    && !m_appEnvironment.getProperty(PGSQL_SKIP_SCHEMA_VALIDATION, Boolean.class, false))
                {
                    try
                    {
                        m_migrationApplicator.validateSchema(dbInstance, Optional.<String> empty());
                    }
                    catch (SignatureFileNotFoundException ex)
                    {
                        LOGGER.debug("Converting domain SignatureFileNotFoundException to thrift TSignatureFileNotFoundException");
                        // Domain exceptions are rebuilt as Thrift exceptions carrying the message
                        // and file names, so the client receives a typed error.
                        throw new TSignatureFileNotFoundException(ex.getMessage(), ex.getFileName());
                    }
                    catch (SchemaSignatureMismatchException ssme)
                    {
                        LOGGER.debug("Converting domain SchemaSignatureMismatchException to thrift TSchemaSignatureMismatchException");
                        throw new TSchemaSignatureMismatchException(ssme.getExpectedSchemaSignatureFile().toString(),
                            ssme.getActualSchemaSignatureFile().toString(), ssme.getMessage());
                    }
                }
                else
                {
                    LOGGER.warn("Skipping migration signature validation");
                }
                LOGGER.info("Completed applyMigrations.");
                return null;
            });
    }


    @Override
    public void completeApplyMigrations(TFuture future, long waitTimeMillis) throws TException
    {
        m_operationRunner.complete(future, waitTimeMillis, Void.class);
    }


    /**
     * Starts local trust for the given pgsql service unless the admin credentials already work.
     * 
     * @return a future that yields null
     */
    @Override
    public TFuture startLocalTrustIfNeeded(String serviceIdentity) throws TException
    {
        // The indicator is matched before any lookup, so no instance is resolved and the future
        // only logs.
        if (EXTERNAL_POSTGRES_INDICATOR.equals(serviceIdentity))
        {
            return m_operationRunner.run(() ->
            {
                LOGGER.info("External PGSql instance. Not starting local trust.");
                return null;
            });
        }

        try
        {
            // Opening an admin datasource on the workgroup database tests the stored credentials;
            // success means local trust is not needed, and a future yielding null is returned.
            getRunningLocalInstance(serviceIdentity).getDatasource("workgroup", StandardRepositoryUser.ADMIN);
            LOGGER.info("Skipping local trust - passwords are valid");
            return m_operationRunner.run(() -> null);
        }
        catch (SQLException ex)
        {
            // Only SQLException leads here. Identity validation happens now, so an invalid
            // identity fails the call itself rather than the future.
            LOGGER.info("Need to use local trust");
            if (!ServiceIdentity.isServiceIdentity(serviceIdentity))
            {
                throw new TException(serviceIdentity + " is not a valid service identity.");
            }
        }

        // The scheduled work resolves the sibling pgsql service directory and asks the default
        // instance store for its instance before starting local trust.
        return m_operationRunner.run(() ->
        {
            LOGGER.info("Started startLocalTrust");
            ServiceEnvironment pgsqlService = getServiceEnvironment(serviceIdentity);
            DatabaseInstance instance = m_defaultInstanceStore.getInstance(pgsqlService);
            instance.startLocalTrust();
            LOGGER.info("Completed startLocalTrust.");
            return null;
        });
    }


    @Override
    public void completeStartLocalTrust(TFuture future, long waitTimeMillis) throws TException
    {
        m_operationRunner.complete(future, waitTimeMillis, String.class);
    }


    @Override
    public TFuture endLocalTrust(String serviceIdentity) throws TException
    {

        // Both checks run synchronously: the indicator short-circuits, and an invalid service
        // identity throws before anything is scheduled.
        if (EXTERNAL_POSTGRES_INDICATOR.equals(serviceIdentity))
        {
            return m_operationRunner.run(() ->
            {
                LOGGER.info("External PGSql instance. Not ending local trust.");
                return null;
            });
        }
        else if (!ServiceIdentity.isServiceIdentity(serviceIdentity))
        {
            throw new TException(serviceIdentity + " is not a valid service identity.");
        }

        // Mirrors startLocalTrustIfNeeded but does not test credentials first; endLocalTrust is
        // always attempted for a valid identity.
        return m_operationRunner.run(() ->
        {
            LOGGER.info("Started endLocalTrust");
            ServiceEnvironment pgsqlService = getServiceEnvironment(serviceIdentity);
            DatabaseInstance instance = m_defaultInstanceStore.getInstance(pgsqlService);
            instance.endLocalTrust();
            LOGGER.info("Completed endLocalTrust.");
            return null;
        });
    }


    @Override
    public void completeEndLocalTrust(TFuture future, long waitTimeMillis) throws TException
    {
        m_operationRunner.complete(future, waitTimeMillis, String.class);
    }


    @Override
    public TFuture reloadConfiguration(String pathOrServiceIdentity) throws TException
    {
        // The indicator short-circuits here, so getRunningInstance is never asked to resolve a
        // remote instance for a reload.
        if (EXTERNAL_POSTGRES_INDICATOR.equals(pathOrServiceIdentity))
        {
            return m_operationRunner.run(() ->
            {
                LOGGER.info("External PgSql instance. Not forcing a config reload.");
                return null;
            });
        }

        return m_operationRunner.run(() ->
        {
            LOGGER.info("Started reload configuration");
            // getRunningInstance resolves a hosted, remote or local instance as usual; the reload
            // is then requested on its underlying DatabaseInstance.
            IRunningInstance runningInstance = getRunningInstance(pathOrServiceIdentity);
            DatabaseInstance instance = runningInstance.getInstance();
            instance.reloadDatabaseConfigurationIfRunning();
            LOGGER.info("Completed reload configuration");
            return null;
        });
    }


    @Override
    public void completeReloadConfiguration(TFuture future, long waitTimeMillis) throws TException
    {
        m_operationRunner.complete(future, waitTimeMillis, String.class);
    }


    @Override
    public TFuture localizeProjects(String pathOrServiceIdentity) throws TException
    {
        return m_operationRunner.run(
            () ->
            {
                LOGGER.info("Started localizeProjects.");
                IRunningInstance dbInstance = getRunningInstance(pathOrServiceIdentity);
                // The language property becomes a Locale by language code; for example "de" gives
                // Locale("de"). If the property is absent, the Locale constructor throws
                // NullPointerException.
                Locale locale = new Locale(m_appEnvironment.getProperty("tableau_projects.language"));
                try
                {
                    // Runs the localization over a connection opened as the application user on
                    // the workgroup database.
                    m_localizer.apply(dbInstance.getDatasource("workgroup", StandardRepositoryUser.APPUSER).getConnection(),
                        locale);
                }
                catch (Exception e)
                {
                    LOGGER.error("Exception applying localization to built-in projects", e);
                    // Errors are logged first; unchecked ones then pass through unchanged and
                    // checked ones are wrapped.
                    Throwables.throwIfUnchecked(e);
                    throw new RuntimeException(e);
                }

                LOGGER.info("Completed localizeProjects.");
                return null;
            });
    }


    @Override
    public void completeLocalizeProjects(TFuture future, long waitTimeMillis) throws TException
    {
        m_operationRunner.complete(future, waitTimeMillis, Void.class);
    }


    @Override
    public TFuture startDatabase(String path) throws TException
    {
        // A null path fails synchronously with NullPointerException from Guava's checkNotNull,
        // before any future is created.
        Preconditions.checkNotNull(path);
        // The indicator produces a logging-only future, so no temporary instance is registered for
        // it.
        if (EXTERNAL_POSTGRES_INDICATOR.equals(path))
        {
            return m_operationRunner.run(() ->
            {
                LOGGER.info("External PGSql instance. Not starting temporary instance.");
                return null;
            });
        }

        return m_operationRunner.run(() ->
        {
            LOGGER.info("Started startDatabase");
            // No port is given, so the choice is left to the temporary instance store;
            // startDatabaseOnPort passes an explicit one.
            m_temporaryRunningInstanceStore.createRunningInstance(path, Optional.<Integer> empty());
            LOGGER.info("Completed startDatabase.");
            return null;
        });
    }


    @Override
    public void completeStartDatabase(TFuture future, long waitTimeMillis) throws TException
    {
        m_operationRunner.complete(future, waitTimeMillis, Void.class);
    }


    @Override
    public TFuture startDatabaseOnPort(String path, int port) throws TException
    {
        Preconditions.checkNotNull(path);
        if (EXTERNAL_POSTGRES_INDICATOR.equals(path))
        {
            return m_operationRunner.run(() ->
            {
                LOGGER.info("External PGSql instance. Not starting temporary instance.");
                return null;
            });
        }

        return m_operationRunner.run(() ->
        {
            LOGGER.info("Started startDatabaseOnPort. port = {}", port);
            // The requested port is captured by the lambda and passed through as the instance's
            // port.
            m_temporaryRunningInstanceStore.createRunningInstance(path, Optional.<Integer> of(port));
            LOGGER.info("Completed startDatabaseOnPort.");
            return null;
        });
    }


    @Override
    public TFuture stopDatabase(String path) throws TException
    {
        Preconditions.checkNotNull(path);
        // Same synchronous null and indicator checks as startDatabase.
        if (EXTERNAL_POSTGRES_INDICATOR.equals(path))
        {
            return m_operationRunner.run(() ->
            {
                LOGGER.info("External PGSql instance. Not stopping temporary instance.");
                return null;
            });
        }

        return m_operationRunner.run(() ->
        {
            LOGGER.info("Started stopDatabase.");
            try
            {
                // Removes the instance registered under this path; an unknown path becomes
                // TDatabaseInstanceNotFoundException carrying the path.
                m_temporaryRunningInstanceStore.destroyRunningTemporaryInstance(path);
            }
            catch (DatabaseInstanceNotFoundException ex)
            {
                throw new TDatabaseInstanceNotFoundException(path, ex.getMessage());
            }
            LOGGER.info("Completed stopDatabase.");
            return null;
        });
    }


    @Override
    public void completeStopDatabase(TFuture future, long waitTimeMillis) throws TException
    {
        m_operationRunner.complete(future, waitTimeMillis, Void.class);
    }


    /*
     * Creates a directory with a name incorporating the epoch time for easier sorting.
     */
    private Path createUniqueDirectory(Path root) throws Exception
    {
        /*
         * Take the low 32 bits of the current time in milliseconds and format them as eight hex digits.
         */
        int lowBitsOfEpochTime = (int) (0xffffffff & System.currentTimeMillis());
        // Example: a time of 0x18F2A3B4C5D ms keeps 0x2A3B4C5D and becomes "2a3b4c5d". %08x
        // zero-pads shorter values, and a negative int prints its two's-complement digits.
        String now = String.format("%08x", lowBitsOfEpochTime);
        // createDirectory fails if the name already exists, for example on two calls in the same
        // millisecond, rather than reusing a directory; root must already exist.
        Path rval = Files.createDirectory(root.resolve(now));
        LOGGER.info("Creating temporary directory {}", rval);
        return rval;
    }


    private DatabaseInstance getPostgresDatabaseInstance(String serviceIdentity)
    {
        // Resolves the sibling service directory for the identity and rejects a running instance,
        // since makeDefaultDatabaseInstance copies onto it.
        ServiceEnvironment pgSqlService = getServiceEnvironment(serviceIdentity);
        LOGGER.debug("Found instance of pgsql installed in machine: {}", pgSqlService.getInstanceName());
        DatabaseInstance pgSqlInstance = new DatabaseInstance(pgSqlService);
        if (pgSqlInstance.isRunning())
        {
            throw new IllegalStateException("Instance of the pgsql service installed on this machine is running.");
        }

        return pgSqlInstance;
    }


    Path getInitDbExecutable()
    {
        // Resolves serviceDir/pgsql/bin/initdb plus the platform executable extension reported by
        // Services.
        return m_currentService.getServiceDir().resolve("pgsql").resolve("bin")
            .resolve("initdb" + Services.getExecutableFileExtension());
    }


    String getLocale(Locale defaultLocale)
    {
        // Only a default locale whose display name equals "C", ignoring case, gets an explicit
        // locale, chosen per platform through JNA. A locale whose display name is, for example,
        // "English (United States)" falls through and adds no argument.
        if (POSIX_LOCALE.equalsIgnoreCase(defaultLocale.getDisplayName()))
        {
            if (Platform.isWindows())
            {
                return "--locale=English_United States.1252";
            }
            return "--locale=en_US.utf8";
        }
        return "";
    }


    /**
     * Returns a repository that lets you execute repository functions.
     * 
     * @param dbPathOrServiceIdentity
     * 
     *        if this is a path: we are referring to a temporary database created by initializeTemporaryDatabase.
     *        if this is a service identity: we are referring to a service identified by this service identity.
     * 
     * @return a tableau repository to use to operate on
     * 
     * @throws TDatabaseInstanceNotFoundException
     * @throws TDatabaseInstanceNotRunningException
     */
    ITableauRepository getTableauRepository(String dbPathOrServiceIdentity)
        throws TDatabaseInstanceNotFoundException, TDatabaseInstanceNotRunningException
    {
        // Resolution goes through getRunningInstance, so not-found and not-running errors arrive
        // already as Thrift exceptions; the factory then wraps the instance as a repository.
        IRunningInstance runningInstance = getRunningInstance(dbPathOrServiceIdentity);
        return m_repositoryFactory.getDatabaseOperations(runningInstance);
    }


    /**
     * Returns a repository that lets you execute relationship service functions. Knows about Online-style External PGSQL
     * and can find the *actual* relationship service hosts/ports.
     * <p>
     * If Online-style External PGSQL is not enabled, returns the same as
     * {@link #getTableauRepository(String)}.
     * 
     * @throws TDatabaseInstanceNotFoundException
     * @throws TDatabaseInstanceNotRunningException
     */
    ITableauRepository getRelationshipRepository(String dbPathOrServiceIdentity)
        throws TDatabaseInstanceNotFoundException, TDatabaseInstanceNotRunningException
    {
        // In the hosted case, reads the relationship database URL from all app properties, parses
        // host and port from it, and starts a HostedExternalDatabaseInstance of RELATIONSHIP type.
        if (m_externalPostgresConfiguration.isHosted())
        {
            IConfigurationSettings config =
                ConfigurationSettingsImpl.newConfigurationSettings((java.util.Map) m_appConfig.getAllProperties());
            String relDbUrl = config.getString("relationship.graphsource.database_url");
            String host = HostedExternalDatabaseInstance.getRelationshipHostNameFromUrl(relDbUrl);
            int port = HostedExternalDatabaseInstance.getRelationshipPortFromUrl(relDbUrl);

            IRunningInstance runningInstance =
                new HostedExternalDatabaseInstance(m_currentService, config, dbPathOrServiceIdentity, host, port,
                    DatabaseInstance.InstanceType.RELATIONSHIP).startPrimary();
            return m_repositoryFactory.getDatabaseOperations(runningInstance);
        }
        // In every other configuration the argument is resolved exactly as for
        // getTableauRepository.
        return getTableauRepository(dbPathOrServiceIdentity);
    }


    /**
     * Returns a running instance that lets you execute functions operating on a database.
     * 
     * @param dbPathOrServiceIdentity
     * 
     *        if this is a path: we are referring to a temporary database created by initializeTemporaryDatabase.
     *        if this is a service identity: we are referring to a service identified by this service identity.
     * 
     * @return a database instance to use to operate on
     * 
     * @throws TDatabaseInstanceNotFoundException
     * @throws TDatabaseInstanceNotRunningException
     */
    @VisibleForTesting
    IRunningInstance getRunningInstance(String dbPathOrServiceIdentity)
        throws TDatabaseInstanceNotFoundException, TDatabaseInstanceNotRunningException
    {
        // The order of checks matters: a hosted configuration wins for any argument; the indicator
        // selects a remote instance only when external PostgreSQL is enabled; everything else,
        // including the indicator without external enabled, goes to local lookup.
        LOGGER.info("getRunningInstance for {}", dbPathOrServiceIdentity);

        try
        {
            if (m_externalPostgresConfiguration.isHosted())
            {
                // The argument is passed to the hosted instance unchanged, whether it is a path or
                // a service identity.
                LOGGER.debug("Online-style External PGSQL enabled. Returning HostedExternalDatabaseInstance.");
                return new HostedExternalDatabaseInstance(m_currentService,
                    ConfigurationSettingsImpl.newConfigurationSettings((java.util.Map) m_appConfig.getAllProperties()),
                    dbPathOrServiceIdentity).startPrimary();
            }
            
            if (EXTERNAL_POSTGRES_INDICATOR.equals(dbPathOrServiceIdentity) && m_externalPostgresConfiguration.isEnabled())
            {
                RepositoryFlavor flavor = m_externalPostgresConfiguration.getRepositoryFlavor();
                LOGGER.debug("Non-hosted External PGSQL of flavor {} enabled.", flavor);
                String host = m_appEnvironment.getProperty("pgsql.host");
                // Host and port come from the app environment; the port defaults to 0 when unset.
                int port = m_appEnvironment.getProperty("pgsql.port", Integer.class, 0);
                return new RemoteDatabaseInstance(m_currentService, host, port, flavor).getInstance();
            }
            
            LOGGER.debug("Packaged PGSQL enabled. Returning local DatabaseInstance.");
            return getRunningLocalInstance(dbPathOrServiceIdentity);
        }
        catch (DatabaseInstanceNotFoundException dbnf)
        {
            // Domain exceptions are translated with the original argument, so the Thrift caller
            // sees which path or identity failed.
            throw new TDatabaseInstanceNotFoundException(dbPathOrServiceIdentity, dbnf.getMessage());
        }
        catch (DatabaseInstanceNotRunningException dbnr)
        {
            throw new TDatabaseInstanceNotRunningException(dbPathOrServiceIdentity, dbnr.getMessage());
        }
    }


    protected IRunningInstance getRunningLocalInstance(String pathOrServiceIdentity)
    {
        // A value recognized as a service identity selects the installed service's default running
        // instance.
        if (ServiceIdentity.isServiceIdentity(pathOrServiceIdentity))
        {
            ServiceEnvironment pgsqlService = getServiceEnvironment(pathOrServiceIdentity);
            LOGGER.debug(
                "Supplied db path parameter {} is a valid service identity. Getting a default runningdatabase instance.",
                pathOrServiceIdentity);
            return m_defaultInstanceStore.getRunningInstance(pgsqlService);
        }

        LOGGER.debug(
            "Supplied db path parameter {} is not a valid service identity - getting a temporary runningdatabase instance.",
            pathOrServiceIdentity);
        // Any other value is treated as a temporary-instance path and looked up in the store that
        // startDatabase fills.
        return m_temporaryRunningInstanceStore.getRunningTemporaryInstance(pathOrServiceIdentity);
    }


    private ServiceEnvironment getServiceEnvironment(String serviceIdentity)
    {
        // Identities name directories beside the current service: for a service directory S/x,
        // identity i maps to S/i.
        Path pgsqlServiceDir = m_currentService.getServiceDir().getParent().resolve(serviceIdentity);
        return ServiceEnvironment.newEnvironmentFromDirectory(pgsqlServiceDir);
    }
}
