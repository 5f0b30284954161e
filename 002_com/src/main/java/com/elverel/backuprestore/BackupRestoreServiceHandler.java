/*
 * Serves the backup and restore remote interface on one node. Each call resolves a per-service
 * generator or consumer from the injected factories, runs it, and turns failures into
 * BackupRestoreException. Backups are delivered in one of two ways: if the caller's callback
 * address matches this machine, the backup is moved into a local staging directory under the temp
 * dir; otherwise it is archived and streamed to the controller over a file-transfer client, whose
 * file name field carries the JSON-serialized transfer parameters. Restores first report which
 * backup files, and how much disk, the requested services need, and then drive begin, commit and
 * rollback for each service. The remaining calls are maintenance tasks: database cleanups retried
 * on transaction errors, local Redis flushes, asset key metadata, network share copies and search
 * server resets.
 */
package com.elverel.backuprestore;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.Preconditions;
import com.google.common.base.Strings;
import com.google.common.base.Throwables;
import com.google.common.collect.ImmutableSet;
import com.sun.jna.Platform;
import com.vallalor.siteisolation.ICrossSiteQueryHandler;
import com.vallalor.utils.net.NetworkAddressProvider;
import com.elverel.backuprestore.consumer.IServiceBackupConsumer;
import com.elverel.backuprestore.consumer.ServiceBackupConsumerFactory;
import com.elverel.backuprestore.dao.SnapshotTagDaoJpa;
import com.elverel.backuprestore.endpoint.BackupRestore;
import com.elverel.backuprestore.endpoint.BackupRestoreException;
import com.elverel.backuprestore.endpoint.BackupRestoreWarning;
import com.elverel.backuprestore.endpoint.CallbackInfo;
import com.elverel.backuprestore.endpoint.CleanupCounts;
import com.elverel.backuprestore.endpoint.CleanupPorts;
import com.elverel.backuprestore.endpoint.DiskSpace;
import com.elverel.backuprestore.endpoint.RequiredFilesResponse;
import com.elverel.backuprestore.generators.IServiceBackupGenerator;
import com.elverel.backuprestore.generators.ServiceBackupGeneratorFactory;
import com.elverel.core.configuration.GlobalSetting;
import com.elverel.core.configuration.IGlobalSettingService;
import com.elverel.core.encryption.AssetKeyManagementService;
import com.elverel.core.encryption.AssetKeyMetaData;
import com.elverel.core.encryption.AssetKeyStoreException;
import com.elverel.core.encryption.EncryptionAlgorithmSelector;
import com.elverel.core.encryption.KeychainReencryptionRunner;
import com.elverel.domain.admin.IServerInitializationService;
import com.elverel.domain.authorization.IAuthorizationService;
import com.elverel.domain.dao.IHttpRequestModifyDao;
import com.elverel.domain.sheetimage.ISheetExportCleanupService;
import com.elverel.domain.user.auth.ISessionService;
import com.elverel.exec.LoggerSinkProcessor;
import com.elverel.exec.TabProcessRunner;
import com.elverel.file.transfer.compressor.Compressor;
import com.elverel.file.transfer.endpoint.FileInfo;
import com.elverel.file.transfer.endpoint.TabadminAgentFileTransferError;
import com.elverel.file.transfer.endpoint.TransferInfo;
import com.elverel.file.transfer.filetransferservice.client.FileTransferClient;
import com.elverel.service.ServiceConfiguration;
import com.elverel.service.ServiceEnvironment;
import com.elverel.service.ServiceIdentity;
import com.elverel.service.ServiceInstanceStatus;
import com.elverel.service.ServiceProcessStatus;
import com.elverel.service.Services;
import com.elverel.service.status.ServiceInstanceStatusBuilder;
import com.elverel.tabadmin.agent.util.filesystem.FileSystemDirectoryLinker;
import com.elverel.tabadmin.configuration.IConfigurationSettings;
import com.elverel.tabadmin.configuration.PortConfigurationExtractor;
import com.elverel.tabadmin.restore.RestoreFileTransferParams;
import com.elverel.tabadmin.restore.RestoreManifestOnDisk;
import com.elverel.tabadmin.restore.RestoreRequirements;
import com.elverel.tabadmin.startup.ApplicationContextStartupListener;
import com.elverel.tabadmin.util.CryptoWorkgroupFile;
import com.elverel.tabadmin.util.ISupplierThatThrows;
import com.elverel.tabadmin.webapp.asyncjobs.GenerateBackupJobParam;
import com.elverel.tdfs.client.FileStoreService;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.file.FileVisitResult;
import java.nio.file.FileVisitor;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.attribute.BasicFileAttributes;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.StringJoiner;
import java.util.UUID;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import javax.persistence.TransactionRequiredException;

import org.apache.commons.exec.CommandLine;
import org.apache.commons.io.FileUtils;
import org.apache.thrift.TException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

import redis.clients.jedis.Jedis;

/**
 * This class acts as the endpoint for the Backup Restore thrift service
 */
@Component
public class BackupRestoreServiceHandler implements BackupRestore.Iface
{

    private static final Logger LOGGER = LoggerFactory.getLogger(BackupRestoreServiceHandler.class);
    /**
     * Upper bound on calls made by tryUpdatingDatabase. With its linear back-off, 25 calls sleep
     * 100 ms times 1 through 24, which is 30 seconds in total, before the last failure is
     * rethrown.
     */
    private static final long MAX_UPDATE_DATABASE_ATTEMPTS = 25L;
    /**
     * Subdirectory that createDirectoryStructureOnExternalStorage creates under the external
     * storage root.
     */
    private static final String DATAENGINE_DIR_NAME = "dataengine";
    /**
     * Fixed name the repository backup gets on the network share, so each copy replaces the one
     * before it.
     */
    static final String REPOSITORY_BACKUP_FILENAME = "repository.tsbak";
    // reserve some space in restore disk space determination
    static final long RESTORE_DISK_SPACE_BUFFER = 10_000_000L;

    /**
     * Environment of this service. Its data dir, temp dir, config dir and service dir anchor every
     * local path the handler uses.
     */
    private final ServiceEnvironment m_currentService;
    private final SosRestore m_sosRestore;
    private final DataEngineBackup m_dataEngineBackup;
    private final ObjectMapper m_mapper;
    private final IGlobalSettingService m_globalSettingsService;
    private final ControlAppRunner m_controlAppRunner;
    private final NetworkAddressProvider m_networkAddressInfo;
    private final AssetKeyManagementService m_assetKeyManagementService;
    private final ApplicationContextStartupListener m_applicationContextStartupListener;
    private final FileStoreService m_fileStoreService;
    private final KeychainReencryptionRunner m_keychainReencryptionRunner;
    private final IHttpRequestModifyDao m_httpRequestModifyDao;
    private final IServerInitializationService m_serverInitializationService;
    private final ISessionService m_sessionService;
    private final IAuthorizationService m_authorizationService;
    private final ServiceBackupGeneratorFactory m_backupGeneratorFactory;
    private final ServiceBackupConsumerFactory m_backupConsumerFactory;
    private final ISheetExportCleanupService m_sheetExportCleanupService;
    private final SnapshotTagDaoJpa m_snapshotTagDaoJpa;
    private final ICrossSiteQueryHandler m_crossSiteQueryHandler;
    /**
     * Created here rather than injected. Only backupDataEngine uses it, passing the data engine
     * backup path to its deleteLink.
     */
    private final FileSystemDirectoryLinker m_directoryLinker = new FileSystemDirectoryLinker();

    /**
     * Spring supplies every collaborator, and the constructor only stores them in final fields.
     */
    @Autowired
    public BackupRestoreServiceHandler(ServiceEnvironment env,
                                       SosRestore sosRestore,
                                       DataEngineBackup dataEngineBackup,
                                       ObjectMapper mapper,
                                       IGlobalSettingService globalSettingsService,
                                       ControlAppRunner controlAppRunner,
                                       NetworkAddressProvider netInfo,
                                       AssetKeyManagementService assetKeyManagementService,
                                       ApplicationContextStartupListener applicationContextStartupListener,
                                       FileStoreService fileStoreService,
                                       KeychainReencryptionRunner keychainReencryptionRunner,
                                       IHttpRequestModifyDao httpRequestModifyDao,
                                       IServerInitializationService serverInitializationService,
                                       ISessionService sessionService,
                                       IAuthorizationService authorizationService,
                                       ServiceBackupGeneratorFactory genFactory,
                                       ServiceBackupConsumerFactory restoreFactory,
                                       ISheetExportCleanupService sheetExportCleanupService,
                                       SnapshotTagDaoJpa snapshotTagDaoJpa,
                                       ICrossSiteQueryHandler crossSiteQueryHandler)
    {
        m_currentService = env;
        m_sosRestore = sosRestore;
        m_dataEngineBackup = dataEngineBackup;
        m_mapper = mapper;
        m_globalSettingsService = globalSettingsService;
        m_controlAppRunner = controlAppRunner;
        m_networkAddressInfo = netInfo;
        m_assetKeyManagementService = assetKeyManagementService;
        m_applicationContextStartupListener = applicationContextStartupListener;
        m_fileStoreService = fileStoreService;
        m_keychainReencryptionRunner = keychainReencryptionRunner;
        m_httpRequestModifyDao = httpRequestModifyDao;
        m_serverInitializationService = serverInitializationService;
        m_sessionService = sessionService;
        m_authorizationService = authorizationService;
        m_backupGeneratorFactory = genFactory;
        m_backupConsumerFactory = restoreFactory;
        m_sheetExportCleanupService = sheetExportCleanupService;
        m_snapshotTagDaoJpa = snapshotTagDaoJpa;
        m_crossSiteQueryHandler = crossSiteQueryHandler;
    }

    /**
     * Reports true whatever the startup state; getStatus is the call that reflects readiness.
     */
    @Override public boolean isServing() throws TException
    {
        return true;
    }

    @Override public ServiceInstanceStatus getStatus() throws TException
    {
        // Status follows the startup listener: ACTIVE once the Spring context is initialized,
        // otherwise DOWN with an explanatory message.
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
     * Returns a response containing the list of required files needed from the
     * backup for the specified services.
     */
    @Override public RequiredFilesResponse determineRequiredFiles(String tsBakFileName, String manifestFileName,
        Set<String> servicesToRestore, CallbackInfo fileTransferCallback) throws BackupRestoreException
    {
        // Declared outside the try so the finally block can delete the manifest even when a later
        // step fails.
        Path manifestFile = null;
        try
        {
            // The name is confined to the data directory. A name that escapes it throws
            // IllegalArgumentException, which the catch converts like any other failure.
            manifestFile = resolveInDataDir(manifestFileName);
            LOGGER.info("determineRequiredFiles, tsBakFileName {}, manifestFile {}, servicesToRestore {}",
                tsBakFileName, manifestFile, servicesToRestore);

            RequiredFilesMetaData allRequiredFilesMetadata = new RequiredFilesMetaData();
            // Each service identity gets its own consumer, and the per-service file lists and
            // space needs merge into one set. With no services nothing is merged, but an empty
            // list is still sent to the controller.
            for (String identityString : servicesToRestore)
            {
                IServiceBackupConsumer restorer = m_backupConsumerFactory.createServiceBackupConsumer(identityString);

                RequiredFilesMetaData requiredFiles = restorer.getRequiredFiles(manifestFile);
                allRequiredFilesMetadata.merge(requiredFiles);
            }
            // When the controller runs on this node no transfer happens, so no data-dir space is
            // recorded for the files.
            if (!isControllerColocated(fileTransferCallback))
            {
                updateDiskSpaceForTransfer(allRequiredFilesMetadata, manifestFile);
            }

            LOGGER.debug("{} services are interested in {} files from the backup", servicesToRestore.size(),
                allRequiredFilesMetadata.getUniqueResults().size());

            // Address and port come from the callback, so the list file goes to the controller
            // that asked.
            return generateResponse(allRequiredFilesMetadata, fileTransferCallback.getMachineAddress(), fileTransferCallback.getPort());
        }
        catch (Exception ex)
        {
            LOGGER.error("determineRequiredFiles, tsBakFileName {}, manifestFile {}, servicesToRestore {}",
                tsBakFileName, manifestFile, servicesToRestore, ex);
            throw convertException(ex);
        }
        finally
        {
            // The manifest is consumed by this call: it is deleted on success and failure alike,
            // so a caller that retries must transfer it again first.
            if (manifestFile != null)
                FileUtils.deleteQuietly(manifestFile.toFile());
        }
    }

    /**
     * Builds the response from the merged metadata as two maps keyed by the same path strings, one
     * holding the bytes needed and one the bytes usable now. It then ships the file list to the
     * controller and returns the remote name.
     */
    private RequiredFilesResponse generateResponse(RequiredFilesMetaData metaData, String controllerMachineAddress, int controllerPort)
    {
        Map<String, Long> requiredSizes = metaData.getDiskSpaceRequired().entrySet().stream()
            .collect(Collectors.toMap(e -> e.getKey().toString(),
                                      e -> e.getValue()));

        // Keys are taken from the required map so both maps cover the same paths, and
        // File.getUsableSpace reports 0 for a path that does not exist. Example: a data dir
        // needing 260,000,000 bytes with 1,000,000,000 usable yields the same key in both maps,
        // holding those two values.
        Map<String, Long> availableSizes = metaData.getDiskSpaceRequired().entrySet().stream()
            .collect(Collectors.toMap(e -> e.getKey().toString(),
                                      e -> e.getKey().toFile().getUsableSpace()));

        availableSizes.forEach((k,v) -> {
            LOGGER.debug("{} has {} available bytes.", k, FileUtils.byteCountToDisplaySize(v));
        });

        // Runs after the maps are built, so a transfer failure, which is unchecked, discards them.
        String remoteRequiredFileName = transferRequiredFilesToRemoteController(metaData.getUniqueResults(), controllerMachineAddress,
            controllerPort);

        return new RequiredFilesResponse(remoteRequiredFileName, requiredSizes, availableSizes);
    }

    /**
     * Writes the required file names to a temp file in the data dir, one name per line. It sends
     * that file to the controller under a random name ending in -required.txt and returns that
     * name.
     */
    private String transferRequiredFilesToRemoteController(Set<String> requiredFiles, String controllerMachineAddress, int controllerPort)
    {
        Path localFile = null;
        try
        {
            localFile = Files.createTempFile(
                    m_currentService.getDataDir(),
                    this.getClass().getSimpleName(),
                    "-required.txt");
            Files.write(localFile, requiredFiles);

            // A fresh UUID per call keeps concurrent requests from overwriting each other's list
            // on the controller.
            String remoteName = UUID.randomUUID().toString() + "-required.txt";
            // The source is given relative to the data dir, while the destination is only the bare
            // remote name.
            RestoreFileTransferParams params =
                    new RestoreFileTransferParams(
                            RestoreFileTransferParams.Service.BACKUPRESTORE,
                            m_currentService.getDataDir().relativize(localFile).toString(),
                            RestoreFileTransferParams.Service.TABADMINCONTROLLER,
                            remoteName,
                            RestoreFileTransferParams.FileType.GENERIC_FILE);

            return transferFileToRemoteController(params, localFile, controllerMachineAddress, controllerPort);
        }
        catch (Exception e)
        {
            // Unchecked exceptions pass through unchanged. Checked ones, such as an IOException
            // from creating the temp file, are wrapped so this private method stays unchecked.
            Throwables.throwIfUnchecked(e);
            throw new RuntimeException(e);
        }
        finally
        {
            // The local list is always removed, whether or not the upload succeeded.
            if (localFile != null)
                FileUtils.deleteQuietly(localFile.toFile());
        }
    }

    /**
     * Streams one local file to the controller's RestoreFileTransferHandler and returns the
     * destination name from the params. The order matters: initTransfer yields the transfer
     * handle, send uploads the bytes against it, and processFile asks the controller to act on
     * them. Try-with-resources closes the client on every path.
     */
    @VisibleForTesting
    String transferFileToRemoteController(RestoreFileTransferParams params, Path localFile,
                                          String controllerMachineAddress, int controllerFileTransferPort) throws Exception
    {
        try (FileTransferClient remoteClient = new FileTransferClient(controllerMachineAddress, controllerFileTransferPort,
                "RestoreFileTransferHandler"))
        {
            LOGGER.debug("Transferring to controller: {}", params);
            final FileInfo fileInfo = new FileInfo();
            // The file name field carries the whole parameter object as JSON, giving the
            // controller's handler the source, destination and file type.
            fileInfo.setFileName(m_mapper.writeValueAsString(params));
            final TransferInfo transferInfo = remoteClient.initTransfer("RestoreFileTransferHandler", fileInfo);
            remoteClient.send(transferInfo, localFile.toFile());
            LOGGER.debug("Telling controller to process: {}", params);
            remoteClient.processFile(transferInfo);
            LOGGER.debug("Done transferring to controller: {}", params);

            return params.getDestinationName();
        }
        catch (TabadminAgentFileTransferError e)
        {
            // Only the file-transfer error is converted here, keeping the host and message; other
            // exceptions reach the caller unchanged.
            throw new BackupRestoreException("Failed to transfer file to remote controller on host " + controllerMachineAddress
                + " with error: " + e.getMessage());
        }
    }

    /**
     * Parse the backup manifest file to get the disk space required by the files the services on this node need,
     * and record it, plus a buffer, as the disk space required in the data directory.
     */
    @VisibleForTesting
    void updateDiskSpaceForTransfer(RequiredFilesMetaData allRequiredFilesMetadata,
                                    Path manifestPath) throws IOException
    {
        // With no required files the metadata is left untouched, so no data-dir entry appears in
        // the response maps.
        if (!allRequiredFilesMetadata.getUniqueResults().isEmpty())
        {
            Path dataDir = m_currentService.getDataDir();

            // only the files required by the services on this node are counted
            RestoreRequirements allFilesForThisNode = RestoreManifestOnDisk.toRestoreRequirements(manifestPath,
                (fileName) -> allRequiredFilesMetadata.getUniqueResults().contains(fileName),
                0L);

            // Example: if the manifest lists 250,000,000 bytes for the matching files, the data
            // dir is recorded as needing 260,000,000 bytes.
            allRequiredFilesMetadata.updateDiskSpaceRequired(dataDir,
                allFilesForThisNode.getSpaceRequired() + RESTORE_DISK_SPACE_BUFFER);
        }
    }

    /**
     * Returns true when the backup path exists. Otherwise it throws, converted to
     * BackupRestoreException, with a message naming the account the service runs as.
     */
    @Override public boolean validateBackupFileAccess(String backupPath) throws BackupRestoreException
    {
        try
        {
            if (!Files.exists(Paths.get(backupPath)))
            {
                IConfigurationSettings config = getWorkgroupConfig();
                // The account setting differs by platform, and a missing value becomes an empty
                // string so the message still formats.
                String runasUser = Optional.ofNullable(Platform.isWindows()
                        ? config.getString("service.runas.username")
                        : config.getString("service.linux.unprivileged_user"))
                    .orElse("");
                throw new FileNotFoundException(String.format("The run as service account %s does not have permission to read the backup file: %s", runasUser, backupPath.toString()));
            }

            return true;
        }
        catch (Exception e)
        {
            LOGGER.error("validateBackupFileAccess, backupPath " + backupPath, e);
            throw convertException(e);
        }
    }

    @Override public boolean restoreBegin(String serviceIdentity, String backupFile) throws BackupRestoreException
    {
        try
        {
            LOGGER.info("Finding backup consumer for service {} and backup file {}", serviceIdentity, backupFile);
            // A new consumer is created for each phase, so this handler keeps nothing between
            // begin, commit and rollback; the identity and backup file are passed again on each
            // call.
            IServiceBackupConsumer restorer = m_backupConsumerFactory.createServiceBackupConsumer(serviceIdentity);
            return restorer.restoreBegin(serviceIdentity, backupFile);
        }
        catch (Exception e)
        {
            LOGGER.error("restoreBegin, serviceIdentity " + serviceIdentity + ", backup " + backupFile, e);
            throw convertException(e);
        }
    }

    @Override public boolean restoreCommit(String serviceIdentity, String backupFile) throws BackupRestoreException
    {
        try
        {
            LOGGER.info("Finding backup consumer  for service {} and backup file {}", serviceIdentity, backupFile);
            // Same pattern as restoreBegin: a fresh consumer per call, its boolean returned as is,
            // and any failure converted.
            IServiceBackupConsumer restorer = m_backupConsumerFactory.createServiceBackupConsumer(serviceIdentity);
            return restorer.restoreCommit(serviceIdentity, backupFile);
        }
        catch (Exception e)
        {
            LOGGER.error("restoreCommit, serviceIdentity " + serviceIdentity + ", backup " + backupFile, e);
            throw convertException(e);
        }
    }

    @Override public boolean restoreRollback(String serviceIdentity, String backupFile) throws BackupRestoreException
    {
        try
        {
            LOGGER.info("Finding backup consumer  for service {} and backup file {}", serviceIdentity, backupFile);
            // Rollback also resolves a fresh consumer, and a failure here is converted like in the
            // other phases.
            IServiceBackupConsumer restorer = m_backupConsumerFactory.createServiceBackupConsumer(serviceIdentity);
            return restorer.restoreRollback(serviceIdentity, backupFile);
        }
        catch (Exception e)
        {
            LOGGER.error("restoreRollback, serviceIdentity " + serviceIdentity + ", backup " + backupFile, e);
            throw convertException(e);
        }
    }

    /**
     * Deletes a staged backup inside the data dir. A missing file still returns true, so repeating
     * the call is harmless, while a name outside the data dir is rejected.
     */
    @Override public boolean restoreCleanup(String backupName) throws BackupRestoreException
    {
        try
        {
            LOGGER.info("restoreCleanup, backupName {}", backupName);
            Path pathToBackup = resolveInDataDir(backupName);
            if (pathToBackup.toFile().exists())
            {
                LOGGER.debug("Backup {} exists, cleaning up", pathToBackup);
                FileUtils.deleteQuietly(pathToBackup.toFile());
            }
            else
            {
                LOGGER.debug("Backup {} does not exist, skipping", pathToBackup);
            }

            return true;
        }
        catch (Exception e)
        {
            LOGGER.error("restoreCleanup, backupName " + backupName, e);
            throw convertException(e);
        }
    }

    @Override public boolean restoreSos(String backupFile) throws BackupRestoreException
    {
        try
        {
            LOGGER.info("restoreSos, backup {}", backupFile);
            // The path is used as given, without the data-dir check applied to other names.
            Path backupPath = Paths.get(backupFile);
            // Hands the whole restore to the SosRestore component; true means it returned without
            // throwing.
            m_sosRestore.run(backupPath);
            return true;
        }
        catch (Exception e)
        {
            LOGGER.info("restoreSos, backup " + backupFile, e);
            throw convertException(e);
        }
    }



    /**
     * Backs up one data engine service, then transfers the result like any other backup unless it
     * comes back empty.
     */
    @Override
    public boolean backupDataEngine(String serviceIdentity, String jobParams, boolean forceSyncRequired,
                                    String filestoreHost, CallbackInfo callbackInfo) throws BackupRestoreException {
        Path backup = null;
        ServiceIdentity serviceIdentityObject = null;
        try
        {
            serviceIdentityObject = ServiceIdentity.valueOf(serviceIdentity);
            GenerateBackupJobParam generateBackupJobParams = parseJobParams(jobParams);
            // The data engine backup receives the callback and filestore host itself, and its
            // result may leave nothing to transfer.
            backup = m_dataEngineBackup.backup(serviceIdentityObject, generateBackupJobParams, forceSyncRequired, filestoreHost, callbackInfo);

            // Transfer only a non-empty backup directory; an empty one most likely means we are colocated.
            if (backup.toFile().isDirectory() && backup.toFile().listFiles().length > 0) {
                // A directory with at least one entry goes through the normal same-node or
                // multi-node transfer.
                transferBackup(backup, generateBackupJobParams, callbackInfo, serviceIdentityObject);
            } else {
                LOGGER.debug("DataEngine backup is empty - most likely because we are colocated. Skipping transfer.");
                // An empty or non-directory result means no staged copy is wanted, so any staging
                // directory left for this identity is removed.
                FileUtils.deleteQuietly(getColocatedTransferDirectory(serviceIdentityObject).toFile());
            }
            return true;
        }
        catch (Exception e)
        {
            // Null only when the identity string failed to parse, in which case there is no
            // staging directory to name.
            if (serviceIdentityObject != null) {
                FileUtils.deleteQuietly(getColocatedTransferDirectory(serviceIdentityObject).toFile());
            }
            LOGGER.error("Error calling dataEngineBackup", e);
            throw convertException(e);
        }
        finally
        {
            // Unlike backup(), the path goes to the directory linker's deleteLink rather than a
            // recursive delete, and only when it still exists.
            if (backup != null && backup.toFile().exists()) {
                m_directoryLinker.deleteLink(backup);
            }
        }
    }

    /**
     * Estimates the data engine backup size in bytes for the identity, running the estimate inside
     * the cross-site query wrapper.
     */
    @Override
    public long backupDataEngineEstimate(String serviceIdentityString, boolean forceSyncRequired,
                                         String filestoreHostName)
            throws BackupRestoreException {
        try {
            LOGGER.info("Start - Running dataengine backup estimation.");

            ServiceIdentity serviceIdentity = ServiceIdentity.valueOf(serviceIdentityString);
            // Wrapped as a cross-site query because no site context is available here; any
            // exception from the estimate is converted.
            Long backupSizeEstimate = m_crossSiteQueryHandler.makeCrossSiteQueryThrowsException(
                    "No valid site context available so we are using cross-site",
                    () -> m_dataEngineBackup.backupEstimate(serviceIdentity, forceSyncRequired, filestoreHostName));

            LOGGER.info("Done - Running dataengine backup estimation. Result = [{}]bytes", backupSizeEstimate);
            return backupSizeEstimate;
        } catch (Exception ex) {
            LOGGER.error("Error - Running dataengine backup estimation.", ex);
            throw convertException(ex);
        }
    }

    /**
     * Copies from source to target through the control app, for the file store service named by
     * the identity. Every failure, a bad identity string included, becomes a
     * BackupRestoreException carrying only its message.
     */
    @Override
    public boolean copyDataEngineData(String source, String target, String fileStoreServiceId) throws BackupRestoreException, TException {
        try
        {
            m_controlAppRunner.executeCopyDataCommand(Paths.get(source), Paths.get(target), ServiceIdentity.valueOf(fileStoreServiceId));
            return true;
        } catch (Exception e)
        {
            throw new BackupRestoreException("An error occurred while copying data to the share: " + e.getMessage());
        }
    }

    /**
     * Generic backup path: the factory picks a generator for the identity, the generator writes
     * the backup files, and transferBackup delivers them to the controller. The local output is
     * deleted afterwards.
     */
    @Override public boolean backup(String serviceIdentity, String jobParams, String controllerIdentity, CallbackInfo callbackInfo)
        throws BackupRestoreException, BackupRestoreWarning
    {
        Path backup = null;
        LOGGER.debug("Service identity for backup: {}", serviceIdentity);
        ServiceIdentity serviceIdentityObject = null;
        try
        {
            // Parsed inside the try so a malformed identity is converted like other failures; in
            // that case the object stays null, which the catch checks.
            serviceIdentityObject = ServiceIdentity.valueOf(serviceIdentity);
            LOGGER.debug("Service identity to resolve: {}", serviceIdentityObject.toString());
            GenerateBackupJobParam generateBackupJobParams = parseJobParams(jobParams);
            IServiceBackupGenerator backupAction = m_backupGeneratorFactory.createServiceBackupGenerator(serviceIdentityObject);
            // The generated path is a directory: same-node delivery moves it with moveDirectory,
            // and multi-node delivery archives it.
            backup = backupAction.generateBackupFiles(generateBackupJobParams, callbackInfo);
            LOGGER.debug("Generated {} backup at {}", serviceIdentity, backup);

            transferBackup(backup, generateBackupJobParams, callbackInfo, serviceIdentityObject);

            return true;
        }
        catch (BackupRestoreWarning ex)
        {
            // Warnings bypass both conversion and staging cleanup, so the caller still receives
            // the BackupRestoreWarning type.
            LOGGER.warn("Warning running backup on {}", serviceIdentity, ex);
            throw ex;
        }
        catch (Exception ex)
        {
            // After a failure, any partly moved staging copy for this identity is removed so it is
            // not left behind.
            if (serviceIdentityObject != null) {
                FileUtils.deleteQuietly(getColocatedTransferDirectory(serviceIdentityObject).toFile());
            }
            LOGGER.error(String.format("Error running backup on [%s]", serviceIdentity), ex);
            throw convertException(ex);
        }
        finally
        {
            // Always deletes the local output. After a same-node move the path no longer exists,
            // and deleteQuietly just returns false.
            if (backup != null)
                FileUtils.deleteQuietly(backup.toFile());
        }
    }

    /**
     * Chooses delivery by location: a local move when the controller is on this node, otherwise an
     * archive uploaded to the controller's address and port.
     */
    private void transferBackup(Path backup, GenerateBackupJobParam generateBackupJobParams, CallbackInfo callbackInfo, ServiceIdentity backedUpServiceId)
            throws Exception
    {
        if (isControllerColocated(callbackInfo))
        {
            transferBackupSameNode(backedUpServiceId, backup);
        }
        else
        {
            transferBackupMultiNode(generateBackupJobParams, backup, callbackInfo.getMachineAddress(), callbackInfo.getPort());
        }
    }

    /**
     * Colocation is a case-insensitive textual comparison of the callback address with this
     * machine's address. 'NODE1' and 'node1' therefore match, but no name resolution takes place.
     */
    private boolean isControllerColocated(CallbackInfo callbackInfo)
    {
        String localMachineAddress = m_networkAddressInfo.getLocalMachineAddress();
        LOGGER.debug("Callback host: '{}'", callbackInfo.getMachineAddress());
        LOGGER.debug("localMachineAddress: '{}'", localMachineAddress);
        return callbackInfo.getMachineAddress().equalsIgnoreCase(localMachineAddress);
    }

    @Override
    public long backupEstimate(String serviceIdentity) throws BackupRestoreException {
        try
        {
            LOGGER.info("Start - Running backup estimation for service [{}]", serviceIdentity);

            ServiceIdentity serviceIdentityObject = ServiceIdentity.valueOf(serviceIdentity);
            // A fresh generator per call reports the bytes it needs; failures are logged and
            // converted.
            IServiceBackupGenerator backupAction = m_backupGeneratorFactory.createServiceBackupGenerator(serviceIdentityObject);
            long estimate = backupAction.estimateRequiredDiskSpace();

            LOGGER.info("Done - Running backup estimation for service [{}]. Result = [{}]bytes",
                serviceIdentity, estimate);
            return estimate;
        } catch (Exception ex) {
            LOGGER.error(String.format("Error - Running backup estimation for service [%s]", serviceIdentity), ex);
            throw convertException(ex);
        }
    }

    /**
     * Creates the partial backup archive and returns file handle to that archive. Archive will not be compressed if skipCompression
     * param is set to true. If the param is false then the partial backup is compressed with Zstd.
     * @param generateBackupJobParams backup job params
     * @param backupPartial path to the directory containing un-archived partial backup
     * @throws IOException on compression or file write failure
     * @return path to the partial archive
     */
    @VisibleForTesting
    Path createBackupPartial(GenerateBackupJobParam generateBackupJobParams, Path backupPartial)
            throws IOException {
        // The archive is named with a .zip extension regardless of its tar format.
        Path archivePath = Files.createTempFile(
                m_currentService.getTempDir(),
                UUID.randomUUID().toString(),
                "-partial.zip");
        // The skip flag only selects the compressor overload: true passes the extra flag for a
        // plain tar, and false uses the default compressed form.
        if (generateBackupJobParams.isSkipCompression()) {
            LOGGER.debug("Skip compression param is true. Creating an uncompressed tar archive.");
            Compressor.compress(backupPartial.toFile(), archivePath.toString(), true);
        }
        else {
            LOGGER.debug("Skip compression param is false. Creating a tar archive compressed with Zstd.");
            Compressor.compress(backupPartial.toFile(), archivePath.toString());
        }

        // The caller owns the temp archive and must delete it; transferBackupMultiNode does so in
        // its finally block.
        return archivePath;
    }

    /**
     * Archives the backup directory, uploads the archive to the controller's backup_staging
     * destination, and always removes the local archive.
     */
    private void transferBackupMultiNode(GenerateBackupJobParam generateBackupJobParams, Path backup,
                                         String controllerMachineAddress, int controllerPort)
            throws Exception{
        Path backupArchive = null;

        try
        {
            backupArchive = createBackupPartial(generateBackupJobParams, backup);

            LOGGER.debug("Created backup archive {}", backupArchive);

            // The source name is the backup directory's own path string, and the declared file
            // type follows the same skip-compression flag that chose the archive format.
            RestoreFileTransferParams params =
                    new RestoreFileTransferParams(
                            RestoreFileTransferParams.Service.BACKUPRESTORE,
                            backup.toString(),
                            RestoreFileTransferParams.Service.TABADMINCONTROLLER,
                            Paths.get("backup_staging")
                                 .toString(),
                                   generateBackupJobParams.isSkipCompression()
                                 ? RestoreFileTransferParams.FileType.TAR_ARCHIVE
                                 : RestoreFileTransferParams.FileType.GZIP_ARCHIVE);

            // The returned remote name is not needed here, since the destination is the fixed
            // backup_staging name.
            transferFileToRemoteController(params, backupArchive, controllerMachineAddress, controllerPort);
        }
        catch (IOException ioe)
        {
            // IOExceptions from archiving or upload are wrapped unchecked, and the caller's catch
            // then converts them like other failures.
            throw new RuntimeException(ioe);
        }
        finally
        {
            if (backupArchive != null)
                FileUtils.deleteQuietly(backupArchive.toFile());
        }
    }

    /**
     * Same-node delivery: replaces this identity's staging directory with the backup by a move
     * rather than a copy.
     */
    private void transferBackupSameNode(ServiceIdentity serviceToBackup, Path backup) throws BackupRestoreException
    {
        Path targetPath = getColocatedTransferDirectory(serviceToBackup);
        LOGGER.debug("Colocated transfer: moving files from {} to {}", backup, targetPath);

        try
        {
            // Make sure the backup_staging directory exists
            Files.createDirectories(targetPath.getParent());
            // FileUtils.moveDirectory refuses an existing destination, so a previous staging copy
            // is removed first.
            FileUtils.deleteQuietly(targetPath.toFile());
            FileUtils.moveDirectory(backup.toFile(), targetPath.toFile());
            // On Windows the moved tree receives full-control grants for the network service
            // account named in the workgroup config.
            if (Platform.isWindows())
            {
                grantNetworkServiceFullControl(targetPath);
            }
        }
        catch (Exception e)
        {
            // Only the message survives the conversion; the cause and its stack trace are dropped.
            throw new BackupRestoreException(e.getMessage());
        }
    }

    /**
     * Staging path is tempDir/backup_staging/<identity string>. Backup, backupDataEngine and their
     * failure paths all use it, so each identity has exactly one staging slot.
     */
    private Path getColocatedTransferDirectory(ServiceIdentity serviceToBackup) {
        return m_currentService.getTempDir().resolve("backup_staging").resolve(serviceToBackup.toString());
    }

    /**
     * Grants the network service account full control over the given directory and everything below it, using icacls.
     * @param backup The directory we want to have permissions updated
     */
    @VisibleForTesting
    void grantNetworkServiceFullControl(Path backup) throws Exception
    {
        // Fails with IllegalStateException on other platforms, since icacls is a Windows tool.
        Preconditions.checkState(Platform.isWindows());
        IConfigurationSettings workgroupConfig = getWorkgroupConfig();
        String networkServiceAccount = workgroupConfig.getString("service.windows.network_service_user");
        // Builds 'icacls <dir> /grant <account>:(F) /T', where (F) is full access and /T applies
        // it to every file and subdirectory below.
        CommandLine command = new CommandLine("icacls");
        command.addArgument(backup.toString());
        command.addArgument("/grant");
        command.addArgument(networkServiceAccount + ":(F)");
        command.addArgument("/T");
        TabProcessRunner processRunner = TabProcessRunner.newInstance()
            .withCommand(command)
            .withLineProcessor(new LoggerSinkProcessor(LOGGER));
        // Output lines go to this class's logger; a failed run surfaces as an exception from
        // execute.
        processRunner.execute();
    }

    protected GenerateBackupJobParam parseJobParams(String jobParams) throws BackupRestoreException {
        try
        {
            // Any parse failure becomes a BackupRestoreException holding only the message, so the
            // backup entry points report it like other errors.
            GenerateBackupJobParam params = GenerateBackupJobParam.deserializeInput(jobParams);
            LOGGER.info("GenerateBackupJobParams, node: {}, skipVerification: {}, writePath: {}", params.getNode(), params.isSkipVerification(), params.getWritePath());

            return params;
        }
        catch (Exception e)
        {
            throw new BackupRestoreException(e.getMessage());
        }
    }

    boolean executeRestoreAction(String serviceIdentity, String mode, String... fileArgs) throws TException {
            // Package-private delegate to the control app runner for a service restore action,
            // passing the mode and file arguments unchanged.
            return m_controlAppRunner.executeServiceRestoreAction(serviceIdentity, mode, fileArgs);
    }

    /**
     * Keeps a BackupRestoreException as is and rebuilds anything else from its message alone. The
     * original type and stack trace are lost, and a null message stays null.
     */
    private BackupRestoreException convertException(Exception e)
    {
        if (e instanceof BackupRestoreException)
        {
            return (BackupRestoreException) e;
        }
        else
        {
            return new BackupRestoreException(e.getMessage());
        }
    }

    @Override public boolean preventGlobalReapExtracts(long seconds) throws BackupRestoreException, TException
    {
        try
        {
            // Pushes the do-not-reap-extracts timestamp to now plus the given seconds, retrying on
            // transaction errors; for example, 3600 seconds becomes 3,600,000 ms.
            int updatedRows = tryUpdatingDatabase(
                () -> m_globalSettingsService.updateTimestampToNowPlus(
                    GlobalSetting.Setting.DO_NOT_REAP_EXTRACTS_BEFORE,
                    TimeUnit.SECONDS.toMillis(seconds)),
                GlobalSetting.Setting.DO_NOT_REAP_EXTRACTS_BEFORE.toString());
            // True only when exactly one row changed; zero or several rows give false.
            return updatedRows == 1;
        }
        catch (Exception e)
        {
            // Errors are logged and reported as false rather than thrown, so callers must check
            // the result.
            LOGGER.error("Failed to update database.", e);
            return false;
        }
    }

    @Override public DiskSpace getDiskSpaceAvailable()
    {
        // Both figures describe the partition holding the data directory, and File returns 0 for
        // each when the directory does not exist.
        File dataDir = m_currentService.getDataDir().toFile();
        long totalDiskSpace = dataDir.getTotalSpace();
        long usableDiskSpace = dataDir.getUsableSpace();
        return new DiskSpace(totalDiskSpace, usableDiskSpace);
    }

    @Override
    public void createDirectoryStructureOnExternalStorage(String externalStorageBasePath)
    {
        LOGGER.info("creating NATS directory structure on external storage root: {}", externalStorageBasePath);
        try
        {
            // forceMkdir creates the base path and the dataengine directory below it as needed and
            // does nothing when they already exist; failures become unchecked.
            FileUtils.forceMkdir(Paths.get(externalStorageBasePath).resolve(DATAENGINE_DIR_NAME).toFile());
        }
        catch (Exception e)
        {
            throw new RuntimeException("failed to create NATS directory structure", e);
        }
    }

    @Override
    public void copyBackupToNetworkShare(String localBackupPath, String repositoryBackupPath)
    {
        LOGGER.info("copying backup ({}) to network share: {}", localBackupPath, repositoryBackupPath);
        Path targetPath = Paths.get(repositoryBackupPath);
        try {
            // Creates the share directory and any missing parents before the old file is touched.
            FileUtils.forceMkdir(targetPath.toFile());
        } catch (IOException e) {
            throw new RuntimeException("Attempt to create directories on the share failed.", e);
        }

        Path targetFile = targetPath.resolve(REPOSITORY_BACKUP_FILENAME);
        try
        {
            // A missing previous file raises FileNotFoundException, which is only logged; any
            // other delete failure stops the call before copying.
            FileUtils.forceDelete(targetFile.toFile());
        }
        catch (FileNotFoundException e)
        {
            LOGGER.debug("Previous repository backup file {} wasn't found, deletion not needed.", targetFile.toString());
        }
        catch (IOException e)
        {
            throw new RuntimeException("Attempt to delete the old repository backup file from the share failed", e);
        }

        try {
            // Copies under the fixed repository name whatever the local file is called.
            FileUtils.copyFile(Paths.get(localBackupPath).toFile(), targetFile.toFile());
        } catch (IOException e) {
            throw new RuntimeException("Attempt to copy the repository backup to the share failed.", e);
        }
    }

    @Override
    public void copyBackupFromNetworkShare(String repositoryBackupPath, String localBackupPath)
    {
        LOGGER.info("copying backup from network share ({}) to {}", repositoryBackupPath, localBackupPath);
        Path repositoryBackup = Paths.get(repositoryBackupPath);

        try {
            // Copies the share file to the local path, replacing a file already there; failures
            // are wrapped unchecked.
            FileUtils.copyFile(repositoryBackup.toFile(), Paths.get(localBackupPath).toFile());
        } catch (IOException e) {
            throw new RuntimeException("Attempt to copy the repository backup from the share failed.", e);
        }
    }

    @Override
    public void cleanupTemporaryFile(String localBackupPath) {
        LOGGER.info("Deleting temporary backup file {}", localBackupPath);
        // deleteQuietly returns false when nothing was deleted, including when the file was
        // already gone, and that only logs a warning.
        if (!FileUtils.deleteQuietly(Paths.get(localBackupPath).toFile()))
        {
            LOGGER.warn("Failed to delete temporary file {}", localBackupPath);
        }
    }

    @Override
    public void tagExternalRepositoryAndStorage(String snapshotMetadataPath, boolean includesPgBackup)
    {
        try {
            // Tags the repository and storage through the snapshot tag DAO using the metadata
            // path, wrapping any exception unchecked.
            m_snapshotTagDaoJpa.tag(snapshotMetadataPath, includesPgBackup);
        } catch (Exception e) {
            throw new RuntimeException("failed to tag external repository and storage share", e);
        }
    }

    @Override
    public void untagExternalRepositoryAndStorage(String snapshotMetadataPath)
    {
        try {
            // Removes those tags for the same metadata path, with failures wrapped the same way.
            m_snapshotTagDaoJpa.untag(snapshotMetadataPath);
        } catch (Exception e) {
            throw new RuntimeException("failed to untag external repository and storage share", e);
        }
    }

    @Override
    public boolean checkExternalRepositoryAndStorageTags(String snapshotMetadataPath)
    {
        try {
            // The boolean comes straight from the DAO's tag check, and any exception becomes
            // unchecked.
            return m_snapshotTagDaoJpa.checkTags(snapshotMetadataPath);
        } catch (Exception e) {
            throw new RuntimeException("snapshot metadata check failed!", e);
        }
    }

    @Override
    public void resetSearchServer(String serviceIdentity)
    {
        // The search server's environment is built from the sibling of this service's directory
        // named by the identity; a null environment aborts with an unchecked error.
        ServiceEnvironment searchserverEnv = ServiceEnvironment.newEnvironmentFromDirectory(m_currentService
                .getServiceDir().resolveSibling(serviceIdentity));
        if (searchserverEnv == null)
        {
            throw new RuntimeException("could not find searchserver service dir");
        }
        try
        {
            StringJoiner logMsg = new StringJoiner(",");
            // Walks the data dir to depth 2 without following links. Entries at depth 2 reach
            // visitFile even when they are directories, so a 'data' directory there is deleted
            // whole, while postVisitDirectory runs only for the root and depth-1 directories.
            Files.walkFileTree(searchserverEnv.getDataDir(), ImmutableSet.of(), 2, new FileVisitor<Path>()
            {
                @Override
                public FileVisitResult preVisitDirectory(Path dir, BasicFileAttributes attrs)
                {
                    return FileVisitResult.CONTINUE;
                }

                @Override
                public FileVisitResult visitFile(Path file, BasicFileAttributes attrs)
                {
                    String fileName = file.getFileName().toString();
                    // Matches exact names: core.properties files and entries named data are
                    // removed, with deleteQuietly deleting directories recursively.
                    if (fileName.equals("core.properties") || fileName.equals("data"))
                    {
                        logMsg.add(file.toString());
                        FileUtils.deleteQuietly(file.toFile());
                    }
                    return FileVisitResult.CONTINUE;
                }

                @Override
                public FileVisitResult visitFileFailed(Path file, IOException exc)
                {
                    // Unreadable entries are skipped so one failure does not stop the reset.
                    return FileVisitResult.CONTINUE;
                }

                @Override
                public FileVisitResult postVisitDirectory(Path dir, IOException exc)
                {
                    // Runs after a directory's children, so a directory whose name contains
                    // 'replica' is removed after its own matches; the walk's root is checked too.
                    if (dir.getFileName().toString().contains("replica"))
                    {
                        logMsg.add(dir.toString());
                        FileUtils.deleteQuietly(dir.toFile());
                    }
                    return FileVisitResult.CONTINUE;
                }
            });
            // Logs every deleted path joined by commas; when nothing matched, the list is empty.
            LOGGER.info("deleted searchserver files: {}", logMsg);
        }
        catch (IOException e)
        {
            throw new RuntimeException(e);
        }
    }

    private Path resolveInDataDir(String fileName)
    {
        // Normalizes the name and checks containment. Example: with data dir /d, 'a/../m.json'
        // gives /d/m.json and is accepted, while '../x' gives /x and an empty name gives /d, both
        // rejected. An absolute name is accepted only when it already lies under /d.
        Path dataDir = m_currentService.getDataDir().toAbsolutePath().normalize();
        Path resolved = dataDir.resolve(fileName).normalize();
        if (!resolved.startsWith(dataDir) || resolved.equals(dataDir))
        {
            throw new IllegalArgumentException("File name must refer to a file within the data directory: " + fileName);
        }
        return resolved;
    }

    private IConfigurationSettings getWorkgroupConfig() throws IOException {
        // Reads workgroup.yml from the config dir on every call, so each caller sees the current
        // file.
        return CryptoWorkgroupFile.load(
            m_currentService.getConfigDir().resolve("workgroup.yml"));
    }

    @Override
    public void saveAssetKeyMetadata(int id, String algorithmName) {
        LOGGER.info("Saving asset key metadata with id {}.", id);

        try {
            // Stores metadata for the key id with the named algorithm and fixed 'none' for the
            // last two fields. An unknown algorithm name throws IllegalArgumentException from
            // valueOf, which is not wrapped.
            m_assetKeyManagementService.saveAssetKeyMetadata(new AssetKeyMetaData(
                    id,
                    EncryptionAlgorithmSelector.Algorithm.valueOf(algorithmName),
                    "none",
                    "none"));
        } catch (IOException | AssetKeyStoreException e) {
            throw new RuntimeException(e);
        }

        LOGGER.info("Asset key metadata saved.");
    }

    @Override
    public void setCurrentAssetKeyMarker(int id, String algorithmName) {
        LOGGER.info("Saving asset key metadata with id {}.", id);

        try {
            // Builds the same metadata shape as saveAssetKeyMetadata, but marks that key as
            // current instead of saving it.
            m_assetKeyManagementService.setCurrentAssetKeyMarker(new AssetKeyMetaData(
                    id,
                    EncryptionAlgorithmSelector.Algorithm.valueOf(algorithmName),
                    "none",
                    "none"));
        } catch (IOException | AssetKeyStoreException e) {
            throw new RuntimeException(e);
        }

        LOGGER.info("Asset key metadata saved.");
    }

    @Override
    public boolean doesAssetKeyExist(int assetKeyId) {
        LOGGER.info("Checking if asset key metadata with id {} exists", assetKeyId);
        try {
            // The boolean comes straight from the key management service, and an IOException is
            // wrapped unchecked.
            return m_assetKeyManagementService.doesAssetKeyExist(assetKeyId);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    @Override
    public void runReEncryption(int batchSize) {
        LOGGER.info("Running re-encryption");
        // Runs keychain re-encryption in batches of the given size under the cross-site wrapper;
        // the call returns once the runner finishes.
        m_crossSiteQueryHandler.makeCrossSiteQuery(
                "No valid site context available so we are using cross-site",
                () -> m_keychainReencryptionRunner.runKeychainReencryption(batchSize));
        LOGGER.info("Re-encryption complete");
    }

    /**
     * Given a number and interval, find smallest multiple of interval that is
     * equal to or smaller than given number. e.g. 508 with interval 100 is
     * 500.
     */
    private static long roundDown(long value, long modulo)
    {
        // Valid for a non-negative value and a positive modulo; 12,345 with 1,000 gives 12,000.
        return value - (value % modulo);
    }


    /**
     * Deletes the HTTP_REQUESTS records that are older than the passed
     * retentionPeriodSeconds.
     */
    @Override
    public CleanupCounts cleanupHttpRequests(long retentionPeriodSeconds)
    {
        // Counts start at zero; the result reports either the rows deleted or one failure.
        int successes = 0;
        int failures = 0;
        try
        {
            // Cutoff in milliseconds. Example: at 5,000,750 ms with a 60-second retention, the
            // clock rounds down to 5,000,000 and the cutoff is 4,940,000; rows created before it
            // are deleted.
            final long maxTimestamp =
                roundDown(System.currentTimeMillis(), 1000L)
                    - retentionPeriodSeconds * 1000L;
            successes =
                tryUpdatingDatabase(
                    () -> {
                        return m_httpRequestModifyDao.deleteIfCreatedBefore(maxTimestamp);
                    }, "http_requests"
                );
            LOGGER.debug("{} http_requests entries were deleted", successes);
        }
        catch (Exception e)
        {
            LOGGER.error("Error deleting http_requests entries", e);
            // A failure leaves successes at 0 and reports a single failure instead of throwing.
            failures = 1;
        }

        return new CleanupCounts(successes, failures);
    }

    /**
     * Runs the sheet export cleanup.
     *
     * @return number of images deleted
     */
    @Override
    public int cleanupSheetImages()
    {
        LOGGER.info("Start - SheetExportCleanupService cleanUp.");
        // Passes the current time to the cleanup and returns its count of deleted images; the
        // query is cross-site because it spans sites.
        int result = m_crossSiteQueryHandler.makeCrossSiteQuery(
                "Underlying queries affect multiple sites so using cross-site",
                () -> m_sheetExportCleanupService.cleanUp(new Date()));
        LOGGER.info("Done - SheetExportCleanupService cleanUp. Result = [{}] images deleted", result);
        return result;
    }

    /**
     * Attempts to update the database, sleeping 100ms as the first retry,
     * 200ms for the second, 300ms for the third etc. up to defined max attempts.
     */
    private int tryUpdatingDatabase(ISupplierThatThrows<Integer, ? extends Exception> supplier, String name) throws Exception
    {
        // attempt counts the calls made. Only TransactionRequiredException triggers a retry; any
        // other exception from the supplier propagates at once.
        int attempt = 1;
        TransactionRequiredException tre = null;

        while (true)
        {
            LOGGER.debug("Setting {} in database: attempt #{}", name, attempt);
            try
            {
                return supplier.get();
            }
            catch (TransactionRequiredException e)
            {
                LOGGER.warn("Error setting " + name + " in database", e);
                tre = e;

                // Example: the first failure compares 1 < 25, bumps attempt to 2 and sleeps 100
                // ms; the 24th failure sleeps 2,400 ms; the 25th compares 25 < 25 and rethrows.
                if (attempt++ < MAX_UPDATE_DATABASE_ATTEMPTS) // increment after comparison
                {
                    final long millis = 100L * (attempt - 1);
                    LOGGER.debug("Sleeping {} sec...", millis / 1000.0);
                    // An interrupt during the sleep ends the retries with InterruptedException.
                    Thread.sleep(millis);
                }
                else
                {
                    // we're all out of ideas after this
                    throw tre;
                }
            }
        }
    }

    @Override
    public void pauseFilestoreReaping(String filestoreHostname, int secondsToPause) throws TException
    {
        try
        {
            // Asks the file store service on that host to hold off reaping for the given seconds;
            // failures are converted.
            m_fileStoreService.holdOffReapForNSeconds(filestoreHostname, secondsToPause);
        }
        catch (Exception e)
        {
            LOGGER.error("Failed to pause filestore reaping", e);
            throw convertException(e);
        }
    }

    @Override public CleanupPorts clearRedisCache() throws TException
    {
        // Collects which cache ports succeeded and which failed, instead of stopping at the first
        // error.
        CleanupPorts cleanupPorts = new CleanupPorts(new ArrayList<>(), new ArrayList<>());
        String localhost = m_networkAddressInfo.getLocalMachineAddress();

        IConfigurationSettings workgroupConfig;
        try {
            workgroupConfig = getWorkgroupConfig();
        } catch (IOException e) {
            // Without the workgroup config no ports are known, so the call fails outright.
            throw new TException(e);
        }

        PortConfigurationExtractor portEx = new PortConfigurationExtractor(workgroupConfig);
        // Only the cache server's primary ports from the workgroup config are flushed, always on
        // this machine's address.
        List<Integer> ports = portEx.getPrimaryPortsForService(ServiceConfiguration.CACHESERVER.getServiceName());

        // The timeout is configured in seconds and Jedis takes milliseconds, so 5 becomes 5000.
        int redisTimeout = (int) (workgroupConfig.getLong("redis.connection_timeout_s") * 1000L);
        // An empty password is treated as none, so no AUTH command is sent.
        String redisPassword = Strings.emptyToNull(workgroupConfig.getString("redis.password"));

        // Ports are handled one after another, and each records its own outcome.
        ports.stream().forEach(port -> clearRedisInstance(localhost, port, redisTimeout, redisPassword, cleanupPorts));

        return cleanupPorts;
    }

    private void clearRedisInstance(String host, int port, int timeout, String password, CleanupPorts cleanupPorts) {

        // Connects, authenticates when a password is given, deletes every key, then forces a
        // synchronous snapshot so the emptied dataset is persisted.
        try (Jedis connection = new Jedis(host, port, timeout))
        {
                if (password != null)
                    connection.auth(password);
                connection.flushAll();
                connection.save();
        }
        catch (Exception e)
        {
            LOGGER.warn("Couldn't clear redis instance on port " + port, e);
            // Any failure, including one on close, records the port as failed and skips the
            // success entry.
            cleanupPorts.getFailurePorts().add(port);
            return;
        }
        // Reached only when flush, save and close all succeeded.
        cleanupPorts.getSuccessPorts().add(port);
    }

    /**
     * Sets the server to reset mode, optionally deleting all active user sessions.
     */
    @Override
    public void setTableauServerToResetMode(boolean deleteAllActiveUserSessions)
    {
        LOGGER.debug("Setting Tableau Server to reset mode");
        try
        {
            // The reset-mode update runs first, with retries. The supplier returns a placeholder 0
            // because only the retry behavior is wanted.
            tryUpdatingDatabase(() -> {
                m_serverInitializationService.setServerToResetMode();
                return 0;
            }, "startup_infos");
            // Sessions are deleted only on request, and only after reset mode is set; if setting
            // reset mode fails, this step is skipped.
            if (deleteAllActiveUserSessions)
            {
                LOGGER.debug("Deleting all active user sessions");
                tryUpdatingDatabase(() -> {
                    // Deletion runs as the authenticated service process user.
                    m_sessionService.deleteAllSessions(m_authorizationService.getAuthenticatedServiceProcessUser());
                    return 0;
                }, "sessions");
                LOGGER.debug("Successfully removed all active user sessions");
            }
        }
        catch (Exception e)
        {
            // Any failure, including running out of retries, is wrapped unchecked.
            throw new RuntimeException(e);
        }
        LOGGER.debug("Tableau Server successfully set to reset mode");
    }

    @Override public boolean runPostUpgrade(boolean isPreTsmUpgrade) throws TException
    {
        // A fresh PostUpgrade is built from the flag on every call; its result is returned and
        // failures are converted.
        PostUpgrade postUpgrade = new PostUpgrade(isPreTsmUpgrade);
        LOGGER.info("Running post-upgrade on node.");
        try
        {
            return postUpgrade.run();
        }
        catch (Exception e)
        {
            LOGGER.error("Failed post upgrade task", e);
            throw convertException(e);
        }
    }

    @Override public void runIndexAndSearchServerInitialization(String serviceIdentity) throws TException {
        // Delegates to runServiceInitialization with the identity unchanged.
        runServiceInitialization(serviceIdentity);
    }

    private void runServiceInitialization(String serviceIdentity) throws TException {
        // Parsed outside the try, so a malformed identity propagates unconverted.
        ServiceIdentity serviceIdentityObject = ServiceIdentity.valueOf(serviceIdentity);
        String serviceDirectory = serviceIdentityObject.getDirectoryName();
        // The target is the sibling of this service's directory, named by the identity's directory
        // name.
        Path serviceDirectoryPath = m_currentService.getServiceDir().resolveSibling(serviceDirectory);
        String serverName = serviceIdentityObject.getInstanceName();
        LOGGER.info("Service directory path to resolve: {}", serviceDirectoryPath);
        ServiceEnvironment serviceEnvironment = ServiceEnvironment.newEnvironmentFromDirectory(serviceDirectoryPath);
        // The command line comes from the initialize action in that service's manifest.
        String commandLine = Services.getActionCommandLine(serviceEnvironment, serviceEnvironment.getManifest().getActions().getInitialize());
        LOGGER.info("{} initialize command info. {}", serverName, commandLine);
        try {
            LOGGER.info("Running {} initialize command.", serverName);
            // Runs in the target service's own directory, with output sent to this class's logger.
            TabProcessRunner processRunner = TabProcessRunner.newInstance()
                .withDirectory(serviceEnvironment.getServiceDir())
                .withCommandLine(commandLine)
                .withLineProcessor(new LoggerSinkProcessor(LOGGER));
            processRunner.execute();
            LOGGER.info("Finished running {} initialize command.", serverName);
        } catch (Exception e) {
            LOGGER.error("Failed to run {} initialization", serverName, e);
            // Failures surface as BackupRestoreException carrying only the message.
            throw new BackupRestoreException(e.getMessage());
        }
    }

}
