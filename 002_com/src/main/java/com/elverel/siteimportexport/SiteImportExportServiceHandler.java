/*
 * Runs site export and site import requests received over Thrift by handing them to a site
 * exporter, site importer, site locker, resource validator and migration applicator, and by moving
 * archive files between local directories and remote storage. Export writes a zip into the
 * directory named by the export-location setting; the upload and delete calls then find that same
 * file by name. Import downloads files under generated names into configured directories, starts
 * an import job from them, and then runs mapping generation and the final import in a working
 * directory that must lie inside the import work directory. Every database and directory setting
 * comes from a workgroup configuration that is loaded on first use and cached in a shared field.
 * Most failures are logged and rethrown as a SiteImportExportException that carries only the
 * original message.
 */
package com.elverel.siteimportexport;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.Preconditions;
import com.google.common.base.Strings;
import com.google.common.base.Throwables;
import com.sun.jna.Platform;
import com.elverel.cluster.zk.IMasterNodeRetriever;
import com.elverel.db.maintenance.DatabaseInstance;
import com.elverel.db.maintenance.HostedExternalDatabaseInstance;
import com.elverel.db.maintenance.IRunningInstance;
import com.elverel.db.maintenance.RemoteDatabaseInstance;
import com.elverel.db.maintenance.migrations.MigrationApplicator;
import com.elverel.db.maintenance.migrations.SchemaSignatureMismatchException;
import com.elverel.dbmigration.MigrationContext;
import com.elverel.domain.export.Config;
import com.elverel.domain.export.IExportResult;
import com.elverel.domain.export.IImportJob;
import com.elverel.domain.export.ISiteExporter;
import com.elverel.domain.export.ISiteImporter;
import com.elverel.domain.export.IValidationResult;
import com.elverel.domain.site.IResourceValidationResult;
import com.elverel.domain.site.ISite;
import com.elverel.domain.site.ISiteResourcesValidator;
import com.elverel.file.transfer.endpoint.FileInfo;
import com.elverel.file.transfer.endpoint.TransferInfo;
import com.elverel.file.transfer.filetransferservice.client.FileTransferClient;
import com.elverel.service.ServiceEnvironment;
import com.elverel.service.ServiceInstanceStatus;
import com.elverel.service.ServiceProcessStatus;
import com.elverel.service.Services;
import com.elverel.service.external.services.ExternalPostgresConfiguration;
import com.elverel.service.repository.RepositoryFlavor;
import com.elverel.service.repository.user.StandardRepositoryUser;
import com.elverel.service.status.ServiceInstanceStatusBuilder;
import com.elverel.siteimportexport.endpoint.DatabaseSettings;
import com.elverel.siteimportexport.endpoint.GeneralSettings;
import com.elverel.siteimportexport.endpoint.ImportInfo;
import com.elverel.siteimportexport.endpoint.SiteExportException;
import com.elverel.siteimportexport.endpoint.SiteImportExport;
import com.elverel.siteimportexport.endpoint.SiteImportExportException;
import com.elverel.siteimportexport.endpoint.SiteResourcesValidationException;
import com.elverel.siteimportexport.endpoint.StorageSettings;
import com.elverel.siteimportexport.endpoint.TemporaryImportFiles;
import com.elverel.tabadmin.agent.util.configuration.IConfiguration;
import com.elverel.tabadmin.certmanager.PgsqlSecurityHelper;
import com.elverel.tabadmin.configuration.ConfigurationSettingsImpl;
import com.elverel.tabadmin.configuration.IConfigurationSettings;
import com.elverel.tabadmin.restore.RestoreFileTransferParams;
import com.elverel.tabadmin.startup.ApplicationContextStartupListener;
import com.elverel.tabadmin.util.CryptoWorkgroupFile;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.Optional;
import java.util.Set;

import org.apache.commons.io.FileUtils;
import org.apache.thrift.TException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * Thrift handler that hosts the interface to run a site export and import.
 */
@Component
public class SiteImportExportServiceHandler implements SiteImportExport.Iface
{
    private static final Logger LOGGER = LoggerFactory.getLogger(SiteImportExportServiceHandler.class);
    private final IConfiguration m_configuration;
    private final ISiteExporter m_siteExporter;
    private final ISiteImporter m_siteImporter;
    private final ISiteLocker m_siteLocker;
    private final ISiteResourcesValidator m_resourcesValidator;
    private final MigrationApplicator m_migrationApplicator;
    private final IMasterNodeRetriever m_masterNodeRetreiver;
    private final ServiceEnvironment m_serviceEnvironment;
    private final ObjectMapper m_mapper;
    private final ExternalPostgresConfiguration m_externalPostgresConfiguration;
    /**
     * Folder of the bundled Postgres client tools, set once in the constructor to the service
     * directory plus pgsql/bin; getExePath resolves every tool name against it.
     */
    private Path m_binPath;
    private StorageHandlerFactory m_storageHandlerFactory;
    /**
     * Holds the workgroup configuration once getConfiguration has loaded it; until then it is
     * null.
     */
    private IConfigurationSettings m_configSettings;
    private final ApplicationContextStartupListener m_applicationContextStartupListener;

    /**
     * Base names of tools in the bin folder; getExePath adds the platform's executable extension
     * to them.
     */
    private static final String CREATEDB = "createdb";
    private static final String PGDUMP = "pg_dump";
    private static final String PG_ADMIN = "pgsql.adminusername";
    private static final String PG_PWD = "pgsql.adminpassword";
    private static final String JDBC_USER = "jdbc.username";
    private static final String JDBC_PWD = "jdbc.password";
    private static final String PG_HOST = "pgsql.host";

    /**
     * Configuration keys whose values are directory paths: where exports are written, where
     * downloaded import archives and schedule mapper override files are put, and the import work
     * directory.
     */
    public static final String EXPORT_LOCATION_FOR_EXPORT_CONFIG = "basefilepath.site_export.exports";
    private static final String EXPORT_LOCATION_FOR_IMPORT_CONFIG = "basefilepath.site_import.exports";
    private static final String IMPORT_WORK_LOCATION_CONFIG = "basefilepath.site_import.working";
    private static final String IMPORT_OVERRIDES_LOCATION_CONFIG = "basefilepath.site_import.overrides";
    /**
     * Error keys passed to SiteImportExportException together with the offending path or name as
     * parameters.
     */
    private static final String IMPORT_FILE_NOT_FOUND = "siteimport.errors.import_file_not_found";
    private static final String INVALID_WORKING_DIRECTORY = "siteimport.errors.invalid_working_dir";
    private static final String WORKING_DIRECTORY_NOT_FOUND = "siteimport.errors.missing_working_dir";
    private static final String EXPORT_FILE_ALREADY_EXISTS = "siteexport.errors.export_file_already_exists";

    /**
     * Only stores the collaborators and works out the Postgres bin path from the service
     * directory; the workgroup configuration is not read here but on first use.
     */
    @Autowired
    public SiteImportExportServiceHandler(IConfiguration configuration,
                                          ISiteExporter siteExporter,
                                          ISiteImporter siteImporter,
                                          ISiteLocker siteLocker,
                                          ISiteResourcesValidator resourcesValidator,
                                          MigrationApplicator migrationApplicator,
                                          IMasterNodeRetriever masterNodeRetriever,
                                          ExternalPostgresConfiguration externalPostgresConfiguration,
                                          ServiceEnvironment env,
                                          ObjectMapper mapper,
                                          StorageHandlerFactory storageHandlerFactory,
                                          ApplicationContextStartupListener applicationContextStartupListener)
    {
        m_configuration = configuration;
        m_siteExporter = siteExporter;
        m_siteImporter = siteImporter;
        m_siteLocker = siteLocker;
        m_resourcesValidator = resourcesValidator;
        m_migrationApplicator = migrationApplicator;
        m_masterNodeRetreiver = masterNodeRetriever;
        m_externalPostgresConfiguration = externalPostgresConfiguration;
        m_serviceEnvironment = env;
        m_mapper = mapper;
        m_binPath = m_serviceEnvironment.getServiceDir()
                .resolve("pgsql")
                .resolve("bin");
        m_storageHandlerFactory = storageHandlerFactory;
        m_applicationContextStartupListener = applicationContextStartupListener;
    }

    /**
     * Answers true to any liveness check, whether or not the Spring context is ready; getStatus
     * gives the readiness state.
     */
    @Override
    public boolean isServing() throws TException
    {
        return true;
    }

    @Override
    public ServiceInstanceStatus getStatus() throws TException
    {
        // ACTIVE once the startup listener reports the Spring context as initialized; before that,
        // DOWN with a detail message, so callers can tell a starting service from a running one.
        if (m_applicationContextStartupListener.isApplicationContextInitialized())
        {
            return ServiceInstanceStatusBuilder.newInstance()
                    .withProcessStatus(ServiceProcessStatus.ACTIVE)
                    .build();
        }
        else
        {
            return ServiceInstanceStatusBuilder.newInstance()
                    .withProcessStatus(ServiceProcessStatus.DOWN)
                    .withDetailMessage("Spring application context hasn't been initialized yet.")
                    .build();
        }
    }

    /**
     * Exports one site into a zip in the configured export directory. A failed export is reported
     * in two ways: an exception from the exporter is wrapped in SiteImportExportException, and a
     * result that returns normally but is not successful is raised as SiteExportException with the
     * exporter's error messages.
     */
    @Override
    public void siteExport(String siteId, String exportFileName, DatabaseSettings dbSettings,
                           GeneralSettings generalSettings)
            throws SiteImportExportException, TException
    {
        File tempDir = m_serviceEnvironment.getTempDir().toFile();
        // The service temp directory serves as the exporter's scratch space; buildConfig also
        // resolves the tool paths and database credentials.
        Config config = buildConfig(tempDir, dbSettings, generalSettings);
        // Adds ".zip" when it is missing and confines the name to the export directory, so
        // uploadExportFile and deleteLocalFile given the same name reach the same file.
        File outputFile = getOutputFile(exportFileName);
        // Fails if the file exists and overwrite is off; otherwise creates the parent folders and
        // removes any old file before the exporter writes.
        validateAndPrepareExportFile(outputFile, generalSettings.isOverwriteExportFile());
        // Starts as null so the finally block can tell "export threw" (still null, no second
        // exception) from "export returned a failed result".
        IExportResult exportResult = null;
        try
        {
            LOGGER.info("Calling site exporter to export site {} to file {}", siteId, outputFile.getAbsolutePath());
            exportResult = m_siteExporter.export(config, siteId, outputFile);
            LOGGER.info("Finished exporting site {} into {}", siteId, outputFile.getAbsolutePath());
        }
        catch (Throwable t)
        {
            LOGGER.error("Unable to export site", t);
            throw new SiteImportExportException(t.getMessage(), null, null);
        }
        finally
        {
            // Runs only when export returned normally. An exception from the catch block leaves
            // exportResult null, so that exception is what propagates.
            if (exportResult != null && !exportResult.isSuccess())
            {
                throw new SiteExportException(exportResult.getErrorMessages());
            }
        }
    }

    /**
     * Uploads a finished export from the configured export directory to remote storage under the
     * given key. The local file stays on disk; deleteLocalFile removes it.
     */
    @Override
    public void uploadExportFile(String localExportFileName, String remoteExportFileName,
                                 StorageSettings storageSettings)
            throws TException
    {
        File file = getOutputFile(localExportFileName);
        try
        {
            // Try-with-resources closes the handler once the upload ends or fails. The handler
            // from getStorageHandler is the encrypting variant, as with the export archive
            // download.
            try (StorageHandler storageHandler = m_storageHandlerFactory.
                    getStorageHandler(getConfiguration(), storageSettings))
            {
                LOGGER.info("Uploading file {} to S3 bucket {} with key {} ", file.getAbsolutePath(),
                        storageSettings.getS3Settings().getBucketName(), remoteExportFileName);
                storageHandler.upload(remoteExportFileName, file);
            }

        }
        catch (Throwable t)
        {
            LOGGER.error("Failed to upload site export to S3.", t);
            throw new SiteImportExportException(t.getMessage(), null, null);
        }
    }

    @Override
    public void deleteLocalFile(String exportFileName)
            throws TException
    {
        try
        {
            File file = getOutputFile(exportFileName);
            // The boolean from delete is not checked, so a file that is already gone does not
            // raise an error.
            file.delete();
        }
        catch (Throwable t)
        {
            LOGGER.error("Failed to delete the local file that was uploaded. The file might still be on disk.", t);
            throw new SiteImportExportException(t.getMessage(), null, null);
        }
    }

    /**
     * Downloads the export archive, plus the schedule mapper overrides file if one is named, into
     * their configured import directories. It returns only the generated file names, which
     * startImport and deleteDownloadedFiles resolve again inside those same directories.
     */
    @Override
    public TemporaryImportFiles downloadFilesForImport(String remoteExportFileName, String remoteOverridesFileName, StorageSettings storageSettings) throws SiteImportExportException, TException
    {
        TemporaryImportFiles resultFiles = new TemporaryImportFiles();

        try
        {
            // createTempFile makes a unique name such as export123.zip, so parallel downloads do
            // not clash; the file is created empty before the download fills it.
            File exportFile = File.createTempFile("export", ".zip", locateConfiguredPath(EXPORT_LOCATION_FOR_IMPORT_CONFIG).toFile());
            LOGGER.info("Downloading export file from S3 path {} to location {}", remoteExportFileName, exportFile.getAbsolutePath());

            downloadFile(exportFile, remoteExportFileName, storageSettings, false);
            resultFiles.setExportFileName(exportFile.getName());

            // Overrides are optional; when the name is null, overridesFileName stays unset in the
            // result, and deleteDownloadedFiles checks for that with isSetOverridesFileName.
            if (remoteOverridesFileName != null)
            {
                File overridesFile = File.createTempFile("schedulemapperOverride", ".txt", locateConfiguredPath(IMPORT_OVERRIDES_LOCATION_CONFIG).toFile());
                LOGGER.info("Downloading schedule mapper overrides file from S3 path {} to location {}", remoteOverridesFileName, overridesFile.getAbsolutePath());

                // The overrides text file is fetched through the handler without encryption, while
                // the export archive above uses the encrypting handler.
                downloadFile(overridesFile, remoteOverridesFileName, storageSettings, true);
                resultFiles.setOverridesFileName(overridesFile.getName());
            }

            return resultFiles;
        }
        catch (Throwable t)
        {
            LOGGER.error("Failed to download files from S3 for site import.", t);
            throw new SiteImportExportException(t.getMessage(), null, null);
        }
    }

    /**
     * Opens a handler for one download and closes it when the download ends; skipEncryption picks
     * the factory method.
     */
    private void downloadFile(File target, String remoteFileName, StorageSettings storageSettings, boolean skipEncryption) throws Exception
    {
        try (StorageHandler storageHandler = getStorageHandler(storageSettings, skipEncryption))
        {
            storageHandler.download(remoteFileName, target);
        }
    }

    /**
     * Both branches share the lazily loaded workgroup configuration; the only difference is which
     * factory method builds the handler.
     */
    private StorageHandler getStorageHandler(StorageSettings storageSettings, boolean skipEncryption)
    {
        if (skipEncryption)
        {
            return m_storageHandlerFactory.getStorageHandlerWithoutEncryption(getConfiguration(), storageSettings);
        }
        else
        {
            return m_storageHandlerFactory.getStorageHandler(getConfiguration(), storageSettings);
        }
    }

    /**
     * Removes the files that downloadFilesForImport created, going by the names it returned.
     */
    @Override
    public void deleteDownloadedFiles(TemporaryImportFiles tempFiles) throws TException
    {
        try
        {
            // resolveWithin rejects names that leave the configured directory, such as "../x.zip",
            // or that point at the directory itself, so only files inside it can be deleted.
            Path exportFilePath = resolveWithin(locateConfiguredPath(EXPORT_LOCATION_FOR_IMPORT_CONFIG), tempFiles.getExportFileName());
            exportFilePath.toFile().delete();

            // Only deletes an overrides file when the caller's TemporaryImportFiles has that name
            // set.
            if (tempFiles.isSetOverridesFileName())
            {
                Path overridesFilePath = resolveWithin(locateConfiguredPath(IMPORT_OVERRIDES_LOCATION_CONFIG), tempFiles.getOverridesFileName());
                overridesFilePath.toFile().delete();
            }
        }
        catch (Throwable t)
        {
            LOGGER.error("Failed to delete the temporary files that were downloaded. They might still be on disk.", t);
            throw new SiteImportExportException(t.getMessage(), null, null);
        }

    }


    /**
     * Starts an import job for the given namespace from an archive already in the import exports
     * directory. The result gives the temp database name and the job's working and mapping
     * directories. The working directory is later passed to generateMappings and finishImport.
     */
    @Override
    public ImportInfo startImport(String siteUrlNamespace, String exportFileName,
                                  DatabaseSettings dbSettings, GeneralSettings generalSettings)
            throws TException
    {

        // A null file name fails here, before the try, as a NullPointerException rather than a
        // SiteImportExportException.
        Preconditions.checkNotNull(exportFileName);
        ImportInfo result = new ImportInfo();
        try
        {
            // Resolves the name inside the import exports directory and fails with
            // IMPORT_FILE_NOT_FOUND and the absolute path when the file is missing.
            File exportFileLoc = locateFile(exportFileName, EXPORT_LOCATION_FOR_IMPORT_CONFIG);
            // Uses the configured import work directory, or the service temp directory when none
            // is set, so a later validateWorkingDir call checks against the same base.
            File tempDir = getImportWorkPath();
            Config config = buildConfig(tempDir, dbSettings, generalSettings);
            LOGGER.info("Calling start import to import site {} from file {} ",
                    siteUrlNamespace, exportFileLoc.getAbsolutePath());
            // The schedule mapper override in generalSettings has already been resolved by
            // buildConfig to a file in the overrides directory.
            IImportJob importJob = m_siteImporter.startImport(config, siteUrlNamespace, exportFileLoc);
            result.setTempDbName(importJob.getTempDBName());
            String workingDirPath = importJob.getWorkingDirectory().getAbsolutePath();
            result.setWorkingDirectory(workingDirPath);
            String mappingDirPath = importJob.getMappingFilesDirectory().getAbsolutePath();
            result.setMappingDirectory(mappingDirPath);
            return result;
        }
        catch (SiteImportExportException se)
        {
            // Rethrown unchanged so that an error key and its parameters, such as
            // IMPORT_FILE_NOT_FOUND, reach the caller; other throwables below lose everything but
            // their message.
            LOGGER.error("Failed to start importing site {} due to exception: ", siteUrlNamespace, se);
            throw se;
        }
        catch (Throwable t)
        {
            LOGGER.error("Failed to start importing site {}:", siteUrlNamespace, t);
            throw new SiteImportExportException(t.getMessage(), null, null);
        }
    }

    /**
     * Brings the named database up to the current schema with the migration applicator. The
     * connection depends on the setup: a hosted external database is reached through an instance
     * built in a temporary config directory, and any other database through a remote instance at
     * the Postgres master's host and port.
     */
    @Override
    public void applyMigrations(String dbName) throws TException
    {
        Preconditions.checkNotNull(dbName);
        // Kept outside the try so the outer finally can delete the temporary directory; it stays
        // null when the database is not hosted.
        String tempConfigPathForExternalDb = null;
        try
        {
            LOGGER.info("Applying migrations to db {}.", dbName);
            IRunningInstance dbInstance = null;
            // PACKAGED unless an external Postgres is enabled, in which case the configured flavor
            // is used. Only the remote-instance branch uses it.
            RepositoryFlavor flavor = m_externalPostgresConfiguration.isEnabled()
                    ? m_externalPostgresConfiguration.getRepositoryFlavor() : RepositoryFlavor.PACKAGED;
            DatabaseInstance.RunningInstance instance;
            if (m_externalPostgresConfiguration.isHosted())
            {
                // The hosted instance reads its settings from a directory tree copied into the
                // temp area; the hosted instance gets the workgroup-configuration path, and
                // startPrimary gives the running instance.
                tempConfigPathForExternalDb = initializeTemporaryConfigDirForExternalDatabase();
                instance = new HostedExternalDatabaseInstance(
                        m_serviceEnvironment,
                        ConfigurationSettingsImpl.newConfigurationSettings(m_configuration.toMap()),
                        tempConfigPathForExternalDb)
                        .startPrimary();
            }
            else
            {
                // The master host and port come from getPgsqlMasterWithConfigFallback, which is
                // given the cached settings field directly.
                instance = new RemoteDatabaseInstance(m_serviceEnvironment,
                        m_masterNodeRetreiver.getPgsqlMasterWithConfigFallback(m_configSettings).getHost(),
                        m_masterNodeRetreiver.getPgsqlMasterWithConfigFallback(m_configSettings).getPort(),
                        flavor).getInstance();
            }
            try
            {
                // Every applicator call is limited to dbName through Optional.of, so other
                // databases on the same instance are not touched.
                Set<Long> missingDbMigrations = m_migrationApplicator.getMissingMigrations(instance, Optional.of(dbName));

                // Example: if the database lacks migrations 101 and 102, the set has two entries
                // and runMigrations applies the missing ones in the SITEIMPORT context; an empty
                // set skips the run.
                if (!missingDbMigrations.isEmpty())
                {
                    LOGGER.info("Found {} missing migrations. Applying...", missingDbMigrations.size());
                    m_migrationApplicator.runMigrations(instance, MigrationContext.SITEIMPORT,Optional.of(dbName));
                }
                else
                {
                    LOGGER.info("No missing migrations were found. Skipping apply migrations.");
                }

                // Schema validation runs only for non-hosted databases. A signature mismatch is
                // logged as a warning with both signature files and does not fail the call.
                if (!m_externalPostgresConfiguration.isHosted())
                {
                    try {
                        m_migrationApplicator.validateSchema(instance, Optional.of(dbName));
                    }
                    catch (SchemaSignatureMismatchException ssme) {
                        LOGGER.warn("Actual schema signature ({}) does not match expected schema signature of running database instance ({})",
                                ssme.getActualSchemaSignatureFile().toString(), ssme.getExpectedSchemaSignatureFile().toString());
                    }
                }
            }
            finally
            {
                // Runs even when migration or validation throws, so the applicator's resources for
                // dbName are released before the error is wrapped below.
                m_migrationApplicator.close(instance, Optional.of(dbName));
            }

            LOGGER.info("Completed applyMigrations.");
        }
        catch (Throwable t)
        {
            LOGGER.error("Failed to apply migrations on the site to be imported ", t);
            throw new SiteImportExportException(t.getMessage(), null, null);
        }
        finally
        {
            // The temporary config tree is deleted after success and after failure alike;
            // deleteQuietly ignores errors during removal.
            if(!Strings.isNullOrEmpty(tempConfigPathForExternalDb))
            {
                FileUtils.deleteQuietly(new File(tempConfigPathForExternalDb));
            }
        }
    }

    /**
     * Locks the site and returns its prior status as the enum name; callers must hand that exact
     * string back to unlockSite.
     */
    @Override
    public String lockSite(String siteUrlNamespace)
            throws SiteImportExportException
    {
        Preconditions.checkArgument(siteUrlNamespace != null);
        try
        {
            ISite.Status originalState = m_siteLocker.lockSite(siteUrlNamespace);
            // Example: a site that was ACTIVE before locking returns "ACTIVE", which
            // ISite.Status.valueOf turns back into the same constant in unlockSite.
            return originalState.toString();
        }
        catch (Throwable t)
        {
            LOGGER.error("Failed to lock site {}.", siteUrlNamespace, t);
            throw new SiteImportExportException(t.getMessage(), null, null);
        }
    }

    /**
     * Restores the site to the status lockSite reported. A null namespace or an empty state fails
     * the precondition checks before the try.
     */
    @Override
    public void unlockSite(String siteUrlNamespace, String originalState)
            throws SiteImportExportException
    {
        Preconditions.checkArgument(siteUrlNamespace != null);
        Preconditions.checkArgument(!Strings.isNullOrEmpty(originalState));
        try
        {
            // valueOf throws IllegalArgumentException for a string that names no status; the catch
            // below turns that into a SiteImportExportException.
            m_siteLocker.unlockSite(siteUrlNamespace, ISite.Status.valueOf(originalState));
        }
        catch (Throwable t)
        {
            LOGGER.error("Failed to unlock site {}.", siteUrlNamespace, t);
            throw new SiteImportExportException(t.getMessage(), null, null);
        }
    }

    /**
     * Checks the site's resources, repairing them when repairResources is true. Both a thrown
     * error and a failed result end as SiteResourcesValidationException, but only a failed result
     * carries the validator's error messages.
     */
    @Override
    public void validateResources(String siteUrlNamespace, boolean repairResources)
            throws TException
    {
        Preconditions.checkArgument(siteUrlNamespace != null);
        IResourceValidationResult validationResult = null;
        try
        {
            // If execute throws, validationResult stays null and the finally block adds no second
            // exception.
            validationResult = m_resourcesValidator.execute(siteUrlNamespace, repairResources);
        }
        catch (Throwable t)
        {
            LOGGER.error("Failed to validate resources for site {}.", siteUrlNamespace, t);
            throw new SiteResourcesValidationException(t.getMessage(), null, null);
        }
        finally
        {
            // Runs only after execute returned. A failed result raises an exception with a fixed
            // message and the validator's error list.
            if (validationResult != null && !validationResult.isSuccess())
            {
                throw new SiteResourcesValidationException(
                        "Validation failed for site",
                        null,
                        validationResult.getErrorMessages());
            }
        }
    }

    /**
     * Runs the importer's second step, which works in an existing import working directory. Any
     * failure, including a bad working directory, is wrapped with only its message.
     */
    @Override
    public void generateMappings(String siteUrlNamespace, String workingDir,
                                         DatabaseSettings dbSettings, GeneralSettings generalSettings)
            throws SiteImportExportException
    {
        try
        {
            File tempDir = getImportWorkPath();
            // Relative paths resolve against the work directory, and paths outside it are
            // rejected, so only directories made under the import work area are used.
            File workingDirFile = validateWorkingDir(workingDir, tempDir);
            Config config = buildConfig(tempDir, dbSettings, generalSettings);
            // Relies on startImport having created workingDirFile; the importer's second step is
            // given that directory and the rebuilt config.
            m_siteImporter.stepTwo(config, workingDirFile);
        }
        catch (Throwable t)
        {
            LOGGER.error("Failed in generateMappings in working directory {}:", workingDir, t);
            throw new SiteImportExportException(t.getMessage(), null, null);
        }
    }

    /**
     * Same directory checks as generateMappings, but they run outside any try, so their
     * SiteImportExportException reaches the caller with its error key and parameters intact. The
     * boolean from the private overload is not used.
     */
    @Override
    public void finishImport(String siteUrlNamespace, String workingDir, DatabaseSettings dbSettings,
                                     GeneralSettings generalSettings, boolean continueOnIgnorableErrors)
            throws SiteImportExportException
    {
        // The config is rebuilt from the caller's settings on every step rather than kept from
        // startImport, so each step must be given the same database and general settings.
        File tempDir = getImportWorkPath();
        File workingDirFile = validateWorkingDir(workingDir, tempDir);
        Config config = buildConfig(tempDir, dbSettings, generalSettings);
        finishImport(siteUrlNamespace, config, workingDirFile, continueOnIgnorableErrors);
    }

    /**
     * Validates the mapping file and executes site import
     * @param siteUrlNamespace
     * @param config
     * @param workingDirFile
     * @param continueOnIgnorableErrors
     * @return true if successful
     * @throws SiteImportExportException
     */
    private boolean finishImport(String siteUrlNamespace, Config config, File workingDirFile, boolean continueOnIgnorableErrors)
            throws SiteImportExportException
    {
        // The mapping-file validation failure thrown in this try is caught by the same catch and
        // rewrapped, keeping the message of the exception's root cause.
        try
        {
            // Checks the mapping files in the working directory before finishing. If they are
            // invalid, the importer's finishImport call never runs.
            IValidationResult validationResult = m_siteImporter.validateMappingFiles(config, workingDirFile);

            if (!validationResult.isSuccess())
            {
                logValidationErrors(validationResult, workingDirFile.getAbsolutePath());

                // Joins the messages one per line under a header; for two errors "a" and "b" the
                // message is "Validation failed for site import:\na\nb".
                String validationErrorMessage = "Validation failed for site import:\n" +
                        String.join("\n", validationResult.getErrorMessages());

                throw new SiteImportExportException(validationErrorMessage, null, null);
            }

            // continueOnIgnorableErrors is passed to the importer's finishImport unchanged.
            m_siteImporter.finishImport(config, workingDirFile, continueOnIgnorableErrors);
            return true;
        }
        catch (Throwable t)
        {
            LOGGER.error("Failed to import site {}:", siteUrlNamespace, t);
            // Reports the deepest cause's message instead of the wrapper's, so a nested database
            // or IO error shows its own text to the caller.
            Throwable rootCauseException = Throwables.getRootCause(t);
            throw new SiteImportExportException(rootCauseException.getMessage(), null, null);
        }
    }

    /**
     * Writes a header naming the working directory and then one error log line for each validation
     * message.
     */
    private void logValidationErrors(IValidationResult validationResult, String workingDirectoryPath)
    {
        LOGGER.error("The validation of mapping files in work directory {} has failed.", workingDirectoryPath);

        for (String errorMsg : validationResult.getErrorMessages())
        {
            LOGGER.error("Validation error: {}", errorMsg);
        }
    }

    /**
     * Builds the importer and exporter Config from the request settings and the workgroup
     * configuration. The credentials depend on the database setup: a hosted database uses the
     * flavor's master user, while any other database uses the pgsql admin user and, when an
     * external Postgres is enabled, also the app user as temp database owner plus SSL settings.
     */
    @VisibleForTesting
    Config buildConfig(File tempDir, DatabaseSettings dbSettings, GeneralSettings generalSettings)
            throws SiteImportExportException
    {
        IConfigurationSettings configSettings = getConfiguration();

        // An empty override name gives null, so the Config's schedule mapper override stays null;
        // a given name must exist in the overrides directory or IMPORT_FILE_NOT_FOUND is thrown.
        File overridesFile = getOverridesFile(generalSettings.getScheduleMapperOverride());
        String scheduleMapper = null;
        if (overridesFile != null)
        {
            scheduleMapper = overridesFile.getAbsolutePath();
        }

        // Tool paths are absolute paths in the bundled bin folder; on Windows psql is called
        // directly, elsewhere the psql.bin binary is used.
        Config.Builder builder = new Config.Builder()
                .setTempDirectory(tempDir)
                .setPgdump(getExePath(PGDUMP).toAbsolutePath().toString())
                .setPsql(getExePath(Platform.isWindows() ? "psql" : "psql.bin").toAbsolutePath().toString())
                .setCreatedb(getExePath(CREATEDB).toAbsolutePath().toString())
                .setDatabaseName(dbSettings.getDatabaseName())
                .setProductionSchema(dbSettings.getSourceSchema())
                .setDbHost(dbSettings.getDbHost())
                .setDbPort(dbSettings.getDbPort())
                .setSystemName(generalSettings.getSystemName())
                .setScheduleMapperOverride(scheduleMapper);
        // For a hosted database, user and password are read from the properties the repository
        // flavor names, and no temp database owner, certificate or sslmode is set.
        if (m_externalPostgresConfiguration.isHosted())
        {
            RepositoryFlavor flavor = m_externalPostgresConfiguration.getRepositoryFlavor();
            builder.setDbUser(configSettings.getString(flavor.getMasterUserPropertyName()));
            builder.setDbPassword(configSettings.getString(flavor.getMasterPasswordPropertyName()));
        }
        else
        {
            // External non-hosted Postgres: the app user owns the temp database, and the SSL
            // certificate and the pgsql.ssl.sslmode value are passed so the tools connect the same
            // way the service does.
            if (m_externalPostgresConfiguration.isEnabled())
            {
                StandardRepositoryUser appUser = StandardRepositoryUser.APPUSER;
                builder.setTempDbOwner(configSettings.getString(appUser.getUsernameKey()));
                builder.setTempDbOwnerPassword(configSettings.getString(appUser.getPasswordKey()));
                File certificate = new PgsqlSecurityHelper(m_serviceEnvironment.getConfigDir(), configSettings).getSslCertificate();
                String sslmode  = configSettings.getString("pgsql.ssl.sslmode");
                builder.setCertificate(certificate);
                builder.setSslmode(sslmode);
                // On RDS the app user is not made the privileged temp schema user, so that setting
                // stays unset.
                if (!RepositoryFlavor.RDS.equals(m_externalPostgresConfiguration.getRepositoryFlavor()))
                {
                    builder.setTempSchemaPrivilegedUser(configSettings.getString(appUser.getUsernameKey()));
                }
            }

            // Both the packaged and the external non-hosted setups connect as the pgsql admin
            // user.
            builder.setDbUser(configSettings.getString(PG_ADMIN));
            builder.setDbPassword(configSettings.getString(PG_PWD));
        }

        return builder.instance();
    }

    /**
     * Loads workgroup.yml on the first call and then returns the cached settings, so later edits
     * to the file are not seen by this handler.
     */
    private IConfigurationSettings getConfiguration()
    {
        if (m_configSettings == null)
        {
            m_configSettings = loadWorkgroupConfig(m_serviceEnvironment);
        }
        return m_configSettings;
    }

    /**
     * Returns the full path to where the executable should be
     */
    private Path getExePath(String exeName)
    {
        // Example: "pg_dump" becomes "pg_dump" plus the platform executable extension, resolved
        // under the bin folder.
        exeName += Services.getExecutableFileExtension();
        return m_binPath.resolve(exeName);
    }

    /**
     * Reads a directory path from the workgroup configuration and fails with a "Missing necessary
     * configuration" message when the key is missing or empty. It does not check that the
     * directory exists.
     */
    private Path locateConfiguredPath(String configName) throws SiteImportExportException
    {
        Path startPath = m_serviceEnvironment.getDataDir();
        String sharePath = getConfiguration().getString(configName);
        if (Strings.isNullOrEmpty(sharePath))
        {
            String errorMsg = String.format("Missing necessary configuration %s", configName);
            throw new SiteImportExportException(errorMsg, null, null);
        }
        startPath = Paths.get(sharePath);
        return startPath;
    }

    /**
     * Confines a file name to a base directory. It compares normalized absolute paths and returns
     * the base resolved with the name.
     */
    private static Path resolveWithin(Path basePath, String fileName) throws SiteImportExportException
    {
        Path base = basePath.toAbsolutePath().normalize();
        Path resolved = base.resolve(fileName).normalize();
        // Example with base /exports: "a.zip" gives /exports/a.zip and passes; "../a.zip"
        // normalizes to /a.zip and fails; "." normalizes to /exports itself and also fails.
        if (!resolved.startsWith(base) || resolved.equals(base))
        {
            throw new SiteImportExportException(String.format("Invalid file name %s", fileName), null, null);
        }
        return basePath.resolve(fileName);
    }
    /**
     * Resolves a name inside the directory configured under configName and requires the file to
     * exist there.
     */
    private File locateFile(String filename, String configName)
            throws SiteImportExportException
    {
        Path startPath = locateConfiguredPath(configName);
        Path filePath = resolveWithin(startPath, filename);
        File file = filePath.toFile();
        // The error carries IMPORT_FILE_NOT_FOUND and the absolute path as its single parameter,
        // so callers can show which file is missing.
        if (!file.exists())
        {
            String errorMsg = String.format("Unable to find file at location %s", file.getAbsolutePath());
            throw new SiteImportExportException(errorMsg, IMPORT_FILE_NOT_FOUND, Arrays.asList(file.getAbsolutePath()));
        }
        return file;
    }

    /**
     * Picks the base directory for import work: the configured location if it is set, otherwise
     * the service temp directory.
     */
    @VisibleForTesting
    File getImportWorkPath() throws SiteImportExportException
    {
        String tempPathString = getConfiguration().getString(IMPORT_WORK_LOCATION_CONFIG);

        // An unset or empty setting is not an error and falls back to the temp directory.
        if (Strings.isNullOrEmpty(tempPathString))
        {
            return m_serviceEnvironment.getTempDir().toFile();
        }

        Path tempPath = Paths.get(tempPathString);
        File tempFile = tempPath.toFile();
        // A configured path that does not exist is rejected instead of created.
        if (!tempFile.exists())
        {
            throw new SiteImportExportException("The configured location for import work directory does not exist.", null, null);
        }

        return tempFile;
    }

    /**
     * Turns a caller-supplied working directory into a File that must lie under workPath and
     * exist. Failures carry an error key and the original string so they can be reported back.
     */
    @VisibleForTesting
    File validateWorkingDir(String workingDir, File workPath)
            throws SiteImportExportException
    {
        // Example with workPath /work: "job1" becomes /work/job1 and passes; "/tmp/job1" stays
        // absolute and fails the containment check; "../x" becomes /work/../x, which normalizes to
        // /x and fails.
        Path workingDirPath = Paths.get(workingDir);

        if (!workingDirPath.isAbsolute())
        {
            // If only a relative path is given the resolution is performed against the default work directory
            workingDirPath = workPath.toPath().resolve(workingDir);
        }

        if (!workingDirPath.normalize().startsWith(workPath.toPath().normalize()))
        {
            // Make sure that the working directory path lands within the allowed working directory
            throw new SiteImportExportException("Invalid working directory detected.", INVALID_WORKING_DIRECTORY, Arrays.asList(workingDir));
        }

        File workingDirFile = workingDirPath.toFile();

        // Runs only after the containment check, so the missing-directory error is raised only for
        // paths inside the work area.
        if (!workingDirFile.exists())
        {
            throw new SiteImportExportException("Unable to find specified working directory",
                                                WORKING_DIRECTORY_NOT_FOUND,
                                                Arrays.asList(workingDir));
        }
        return workingDirFile;
    }

    /**
     * Maps an export file name to a File inside the configured export directory. The same mapping
     * is used by siteExport, uploadExportFile and deleteLocalFile.
     */
    private File getOutputFile(String exportFileName) throws SiteImportExportException
    {
        // Example: "site1" becomes "site1.zip", and "site1.zip" is left as is, so both spellings
        // reach the same file.
        if (!exportFileName.endsWith(".zip"))
            exportFileName += ".zip";

        String exportPathString = getConfiguration().getString(EXPORT_LOCATION_FOR_EXPORT_CONFIG);

        // An unset export location throws IllegalArgumentException from Guava, not a
        // SiteImportExportException.
        Preconditions.checkArgument(!Strings.isNullOrEmpty(exportPathString), "Export path for export must be configured: " +
                EXPORT_LOCATION_FOR_EXPORT_CONFIG);

        Path exportPath = Paths.get(exportPathString);

        if (!exportPath.toFile().exists())
        {
            throw new SiteImportExportException("The configured export location does not exist: " + exportPath.toString(), null, null);
        }

        // resolveWithin rejects names that step outside the export directory, e.g. "../../x".
        return resolveWithin(exportPath, exportFileName).toFile();
    }

    /**
     * Gets the target path ready for a fresh export: it applies the overwrite rule, makes sure the
     * parent exists, and clears any earlier file.
     */
    private void validateAndPrepareExportFile(File exportFile, boolean isOverwriteAllowed)
            throws SiteImportExportException
    {
        // With overwrite off, an existing file is an error with the EXPORT_FILE_ALREADY_EXISTS
        // key; with overwrite on, the file is deleted by prepareFileForOutput.
        if (exportFile.exists() && !isOverwriteAllowed)
        {
            throw new SiteImportExportException("Export file already exists and overwrite is not allowed.", EXPORT_FILE_ALREADY_EXISTS, null);
        }

        // getOutputFile already requires the export directory to exist; this creates any
        // subfolders that a name with a relative path adds.
        if (!exportFile.getParentFile().exists())
        {
            exportFile.getParentFile().mkdirs();
        }

        // By this point overwrite is either allowed or the file is absent, so deleting here never
        // removes a file the caller wanted to keep.
        prepareFileForOutput(exportFile);
        LOGGER.info("Output file is: absolute:{} & toString:{}", exportFile.getAbsolutePath(), exportFile.toString());
    }

    /**
     * Removes an existing file so the exporter starts from an empty path; if no file exists,
     * nothing is done.
     */
    private void prepareFileForOutput(File outputFile)
            throws SiteImportExportException
    {
        if (!outputFile.exists())
        {
            return;
        }

        // The boolean from delete is not checked, so a file that could not be removed is left for
        // the exporter to meet.
        outputFile.delete();
    }

    @VisibleForTesting
    File getOverridesFile(String overridesFileName) throws SiteImportExportException
    {
        // Null and empty names both mean no override is used.
        if (Strings.isNullOrEmpty(overridesFileName))
        {
            return null;
        }

        return locateFile(overridesFileName, IMPORT_OVERRIDES_LOCATION_CONFIG);
    }

    /**
     * Transfer a local file to a remote controller. Assume that all transferred files are relative to data dir.
     * @param localFile the file to transfer;
     * @param controllerMachineAddress the machine address to which to transfer the file;
     * @param controllerFileTransferPort the transfer port;
     * @return the remote equivalent file path.
     * @throws Exception if failed to transfer this file.
     */
    @VisibleForTesting
    String transferFileToRemoteController(final Path localFile,
                                           final String controllerMachineAddress,
                                           final int controllerFileTransferPort) throws Exception
    {
        // Try-with-resources closes the client once the transfer ends or fails. The handler name
        // "RestoreFileTransferHandler" is given both here and to initTransfer.
        try (FileTransferClient remoteClient =
                     new FileTransferClient(controllerMachineAddress, controllerFileTransferPort,
                             "RestoreFileTransferHandler"))
        {
            // Do file transfer.
            String remoteName = m_serviceEnvironment
                    .getDataDir().relativize(localFile).toString();
            // Source and destination paths are both the file's path relative to the data
            // directory, so the controller writes the file to the same relative location under its
            // own data directory.
            RestoreFileTransferParams params = new RestoreFileTransferParams(
                    RestoreFileTransferParams.Service.BACKUPRESTORE,
                    m_serviceEnvironment.getDataDir().relativize(localFile).toString(),
                    RestoreFileTransferParams.Service.TABADMINCONTROLLER,
                    m_serviceEnvironment.getDataDir().relativize(localFile).toString(),
                    RestoreFileTransferParams.FileType.GENERIC_FILE);
            LOGGER.debug("Transferring to controller: {}", params);
            FileInfo fileInfo = new FileInfo();
            // The transfer parameters travel as JSON in the file-name field of FileInfo,
            // serialized with the injected ObjectMapper.
            fileInfo.setFileName(m_mapper.writeValueAsString(params));
            // The calls must run in this order: initTransfer yields the TransferInfo that send and
            // processFile both need, and processFile asks the controller to act on the file once
            // the whole file has been sent.
            TransferInfo transferInfo = remoteClient.initTransfer("RestoreFileTransferHandler", fileInfo);
            remoteClient.send(transferInfo, localFile.toFile());
            LOGGER.debug("Telling controller to process: {}", params);
            remoteClient.processFile(transferInfo);
            LOGGER.debug("Done transferring to controller: {}", params);
            return remoteName;
        }
    }

    /**
     * Loads the workgroup configuration file
     * @return the configuration file.
     */
    protected IConfigurationSettings loadWorkgroupConfig(ServiceEnvironment serviceEnvironment)
    {
        // Reads workgroup.yml from the config directory through CryptoWorkgroupFile; being
        // protected, it can be overridden to supply other settings.
        try
        {
            IConfigurationSettings workgroupConfig = CryptoWorkgroupFile.load(serviceEnvironment.getConfigDir().
                    resolve("workgroup.yml"));
            return workgroupConfig;
        }
        catch (IOException e)
        {
            // The IOException is rethrown unchecked, so callers of getConfiguration see a
            // RuntimeException rather than a SiteImportExportException.
            throw new RuntimeException(e);
        }
    }

    /**
     * Creates a temporary directory layout for the hosted external database instance and copies
     * the configuration and service discovery files into it.
     * @return the path of the temporary directory.
     * @throws Exception in case of any failure.
     */
    private String initializeTemporaryConfigDirForExternalDatabase() throws Exception
    {
        // Creates the directory tree and copies that applyMigrations needs to start a hosted
        // external database instance. The caller deletes the returned root when it is done.
        LOGGER.info("Initializing temporary config directory for external database.");
        Path temporaryDirectoryForExternalDbEnvironment = null;
        Path pgSqlData = null;
        Path pgSqlConfig = null;
        Path pgSqlLogs = null;
        Path pgSqlServiceDiscovery = null;
        try
        {
            // The root is a new folder with the prefix "external" inside the service temp
            // directory, so repeated calls never share a tree.
            temporaryDirectoryForExternalDbEnvironment =
                    Files.createTempDirectory(m_serviceEnvironment.getTempDir(), "external");
            // The tree mirrors a service layout, root/data/<config name>, with data, config, logs
            // and services folders under it.
            Path mockServiceDir =
                    temporaryDirectoryForExternalDbEnvironment
                            .resolve("data")
                            .resolve(m_serviceEnvironment.getConfigName());
            pgSqlData = mockServiceDir.resolve("data");
            // The config folder gets one more level named after the ServiceEnvironment's toString
            // value.
            pgSqlConfig = mockServiceDir.resolve("config").resolve(m_serviceEnvironment.toString());
            pgSqlLogs = mockServiceDir.resolve("logs");
            pgSqlServiceDiscovery = mockServiceDir.resolve("services");
            // createDirectories also makes every missing parent and does not fail when a folder
            // already exists.
            Files.createDirectories(pgSqlData);
            Files.createDirectories(pgSqlConfig);
            Files.createDirectories(pgSqlLogs);
            Files.createDirectories(pgSqlServiceDiscovery);
        } catch (Exception ex)
        {
            LOGGER.error("Error while creating temporary database folders", ex);
            // Folder creation errors become a TException, which applyMigrations catches and wraps
            // as a SiteImportExportException.
            throw new TException(ex);
        }

        LOGGER.info("Creating Postgres data directory [{}].", pgSqlData.toString());
        try {
            // Copies the whole config directory plus connections.properties and connections.yml,
            // both found in the parent of the service directory, into the tree.
            FileUtils.copyDirectory(m_serviceEnvironment.getConfigDir().toFile(), pgSqlConfig.toFile());
            FileUtils.copyFileToDirectory(
                    m_serviceEnvironment.getServiceDir().getParent().resolve("connections.properties").toFile(),
                    pgSqlServiceDiscovery.toFile());
            FileUtils.copyFileToDirectory(
                    m_serviceEnvironment.getServiceDir().getParent().resolve("connections.yml").toFile(),
                    pgSqlServiceDiscovery.toFile());
        }
        catch (Exception ex) {
            LOGGER.error("Failed to copy configuration file to temporary config directory.");
            // Unchecked exceptions pass through unchanged and checked ones are wrapped in
            // RuntimeException; applyMigrations turns either into a SiteImportExportException.
            Throwables.throwIfUnchecked(ex);
            throw new RuntimeException(ex);
        }

        // Returns the tree's root rather than the inner service folder, so deleting it in
        // applyMigrations removes everything made here.
        return temporaryDirectoryForExternalDbEnvironment.toString();
    }
}
