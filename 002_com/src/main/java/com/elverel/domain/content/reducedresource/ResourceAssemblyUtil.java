/*
 * Splits a packaged workbook or data source into a reduced file plus externally stored extracts
 * and geocoding data, and later rebuilds a complete file from those parts. Disassembly opens a
 * transient session and has native commands unpack the parts into a temp directory. It uploads
 * them either as one folder through a registry access object or as separate items through the
 * extract storage and geocoding services, then has a native command write the reduced file that
 * points at the uploads. Every upload adds an undo action to the caller's cleanup helper. Assembly
 * reads an ExternalFilesLocator, picks individual-extract or extract-folder mode, downloads the
 * parts into temp folders and writes a new temp file that the caller then owns.
 */
package com.elverel.domain.content.reducedresource;

import com.google.common.base.Preconditions;
import com.elverel.domain.content.extracts.ExtractStorageFormat;
import com.elverel.domain.content.util.ICleanupOnFailureHelper;
import com.elverel.domain.extracts.storage.ExtractLocator;
import com.elverel.domain.extracts.storage.ExtractStorageItemSet;
import com.elverel.domain.extracts.storage.ExtractStorageItemType;
import com.elverel.domain.extracts.storage.IExtractStorageConfigurationService;
import com.elverel.domain.extracts.storage.IExtractStorageItem;
import com.elverel.domain.extracts.storage.IExtractStorageService;
import com.elverel.domain.extracts.storage.IHyperFileStoreUtil;
import com.elverel.domain.extracts.storage.extract.IExtract;
import com.elverel.domain.extracts.storage.extract.IExtractService;
import com.elverel.domain.publishing.IPublishedResource;
import com.elverel.domain.publishing.reducedresource.IReducedResourcePublishingService;
import com.elverel.domain.user.IUser;
import com.elverel.domain.vql.ITransientSessionFactory;
import com.elverel.domain.vql.ITransientSessionHandle;
import com.elverel.nativeapi.commands.IReducedResourceCommands;
import com.elverel.nativeapi.commands.TypedExtractPath;
import com.elverel.nativeapi.session.IVqlSessionId;
import com.elverel.nativeapi.session.VqlSessionId;
import com.elverel.resource.maps.ICustomGeocodingDescriptor;
import com.elverel.resource.maps.IGeocodingConfigurationService;
import com.elverel.resource.maps.IGeocodingInfoService;
import com.elverel.resource.usage.ResourceType;
import com.elverel.server.status.reporting.ServerStatusInfo;
import com.elverel.server.status.reporting.TableauErrorCode;
import com.elverel.server.status.reporting.TableauErrorSource;
import com.elverel.server.status.reporting.TableauRuntimeException;
import com.elverel.server.status.reporting.TableauStatusCode;
import com.elverel.sos.IAccess;
import com.elverel.sos.Injection;
import com.elverel.sos.Registry;
import com.elverel.utils.file.FileUtil;
import com.elverel.utils.logging.StructuredLogger;
import com.elverel.utils.logging.StructuredLogging;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Collectors;

import org.apache.commons.io.FileUtils;
import org.apache.commons.lang3.tuple.Pair;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * Holds no per-call state in fields: each operation keeps its session, temp paths and upload
 * records in locals and in the cleanup helper it is given.
 */
@Component
class ResourceAssemblyUtil {

    private static final Logger S_LOGGER = LoggerFactory.getLogger(ResourceAssemblyUtil.class);

    @Autowired
    private ITransientSessionFactory m_transientSessionFactory;

    @Autowired
    private IReducedResourceCommands m_reducedResourceCommands;

    @Autowired
    private Registry m_registry;

    @Autowired
    private IHyperFileStoreUtil m_hyperFileStoreUtil;

    @Autowired
    private IExtractService m_extractService;

    @Autowired
    private IGeocodingInfoService m_geocodingInfoService;

    @Autowired
    private IExtractStorageService m_extractStorageService;

    @Autowired
    private IExtractStorageConfigurationService m_extractStorageConfigurationService;

    @Autowired
    private IGeocodingConfigurationService m_geocodingConfigurationService;

    /**
     * Session id plus keychain, as the native commands need them. SessionAction owns a transient
     * session it opens and closes; UnownedSessionHandle only wraps an id the caller already has.
     */
    interface ISessionHandle {
        IVqlSessionId getSessionId();
        String getSessionKeychain();
    }

    /**
     * Inner, not static, so it can reach m_transientSessionFactory; close() closes the transient
     * session, so it is always used in try-with-resources here.
     */
    class SessionAction implements AutoCloseable, ISessionHandle {

        private ITransientSessionHandle m_sessionHandle;

        SessionAction(IUser user, String cookieWorkgroupSessionId) {
            // If create succeeds but createSession or setKeychain throws, the handle is closed
            // before rethrowing, because a constructor that throws never hands back an object
            // whose close() the caller could run.
            try {
                m_sessionHandle = m_transientSessionFactory.create(user, cookieWorkgroupSessionId);
                m_sessionHandle.createSession(null, false);
                m_sessionHandle.setKeychain(null, null);
            } catch (Throwable t) {
                if (m_sessionHandle != null) {
                    m_sessionHandle.close();
                }
                // Rethrows the same Throwable unchanged; the try body throws no checked
                // exceptions, so Java's precise rethrow lets this compile without a throws clause.
                throw t;
            }
        }

        @Override
        public IVqlSessionId getSessionId() {
            return m_sessionHandle.getSessionId();
        }

        @Override
        public String getSessionKeychain() {
            return m_sessionHandle.getKeychain();
        }

        @Override
        public void close() {
            m_sessionHandle.close();
        }
    }

    /**
     * The workbook variant also gets the geocoding directory; the data source variant only gets
     * the extract directory. The result's extract path map and hasHyperGeocoding flag decide what
     * uploadExternalFiles uploads.
     */
    @StructuredLogging("ResourceAssemblyUtil.executeBeginDisassembleCommand")
    private IReducedResourceCommands.BeginDisassembleResult executeBeginDisassembleCommand(
            boolean isWorkbook, String resourceFile, SessionAction sessionAction, Path extractDir,
            Path geoDir) {
        return isWorkbook
                ? m_reducedResourceCommands.beginDisassembleWorkbook(sessionAction.getSessionId(), resourceFile,
                    sessionAction.getSessionKeychain(), extractDir.toString(), geoDir.toString())
                : m_reducedResourceCommands.beginDisassembleDatasource(sessionAction.getSessionId(), resourceFile,
                    sessionAction.getSessionKeychain(), extractDir.toString());
    }

    /**
     * Passes the store paths recorded in UploadedFileInfo. In individual storage mode
     * m_extractFileStorePath is null, and extractPathMap instead holds the stored item names
     * written by uploadIndividualExtracts. Only the workbook command receives the geocoding path.
     */
    @StructuredLogging("ResourceAssemblyUtil.executeFinishDisassembleCommand")
    private void executeFinishDisassembleCommand(boolean isWorkbook, SessionAction sessionAction, String documentName,
                                                 String destinationDocument, UploadedFileInfo uploadedFileInfo, Map<String, TypedExtractPath> extractPathMap,
                                                 boolean individualExtractStorage) {
        if (isWorkbook) {
            m_reducedResourceCommands.finishDisassembleWorkbook(
                    sessionAction.getSessionId(), sessionAction.getSessionKeychain(), documentName,
                    destinationDocument,
                    uploadedFileInfo.m_extractFileStorePath, extractPathMap,
                    uploadedFileInfo.m_geocodingFileStorePath, individualExtractStorage);
        } else {
            m_reducedResourceCommands.finishDisassembleDatasource(
                    sessionAction.getSessionId(), sessionAction.getSessionKeychain(), documentName,
                    destinationDocument,
                    uploadedFileInfo.m_extractFileStorePath, extractPathMap, individualExtractStorage);
        }
    }

    /**
     * Maps the file type to a registry access kind and reserves an injection. It computes the
     * store-relative path of the injection's final destination, moves the source contents into the
     * working destination and uploads. It returns the pointer (id, size, flag false) and that
     * store path.
     */
    @StructuredLogging("ResourceAssemblyUtil.uploadFileFolder")
    private Pair<ExternalFileInfo, String> uploadFileFolder(ExternalFileType type, Path srcDirectory) {
        String sosType;
        switch (type) {
            case GEOCODING:
                sosType = "geocoding";
                break;
            case EXTRACT_FOLDER:
                sosType = "extract";
                break;
            default:
                // Only GEOCODING and EXTRACT_FOLDER have a folder access kind here; any other
                // type, such as GEOCODING_HYPER, is rejected.
                throw new IllegalArgumentException(type.toString());
        }

        StructuredLogger.addData(
                new Object[]{"sosType", sosType, "path", srcDirectory});
        IAccess access = m_registry.getAccess(sosType);

        Injection injection = access.injectFolder();
        String sosId = injection.getId();
        String fileStorePath =
                m_hyperFileStoreUtil.getRelativeDatabasePath(
                        injection.getLocations().getDest().getAbsolutePath());

        // Logs the comma-joined names of the top-level entries in the source directory, read
        // before they are moved.
        StructuredLogger.addData("uploadedFiles",
                Arrays.stream(FileUtil.listFiles(srcDirectory.toFile()))
                        .map(File::getName)
                        .collect(Collectors.joining(",")));

        // Size is measured from srcDirectory before moveFiles runs, while the files are still at
        // that path.
        long size = FileUtils.sizeOfDirectory(srcDirectory.toFile());

        // The files must be in the working destination before upload() is called, so these two
        // steps cannot be swapped.
        m_hyperFileStoreUtil.moveFiles(srcDirectory, injection.getLocations().getWorkingDest().toPath());
        injection.upload();

        StructuredLogger.addData(new Object[]{"sosId", sosId, "sizeBytes", size});
        return Pair.of(new ExternalFileInfo(new ExternalFilePointer(type, sosId), size, false), fileStorePath);
    }

    /**
     * Cleanup callback: deletes the extract folder only when the extract service has no records
     * for the descriptor. A null or empty list both count as unused, so a folder the repository
     * already refers to survives a failed operation.
     */
    private void deleteExtractsIfUnused(String extractsDescriptor) {
        List<IExtract> extracts = m_extractService.getExtractsByDescriptor(extractsDescriptor);
        if (extracts == null || extracts.isEmpty()) {
            S_LOGGER.info("deleting extract folder {} from SOS because the operation failed", extractsDescriptor);
            IAccess access = m_registry.getAccess("extract");
            access.delete(extractsDescriptor);
        } else {
            S_LOGGER.warn("not deleting extract folder {} from SOS because it is recorded in the repository", extractsDescriptor);
        }
    }

    /**
     * Resolves the extract path against extractDirectory and maps tde to TDE_FILE and hyper to
     * HYPER_DATABASE; any other extract type throws. backupExtractDirectory is null when the site
     * does not save backups.
     */
    private IExtractStorageItem uploadIndividualExtract(int siteId, TypedExtractPath extract,
                                                        Path extractDirectory, Path backupExtractDirectory) {
        Path filePath = extractDirectory.resolve(extract.path);
        ExtractStorageItemType extractType;
        switch (extract.type) {
            case tde:
                extractType = ExtractStorageItemType.TDE_FILE;
                break;
            case hyper:
                extractType = ExtractStorageItemType.HYPER_DATABASE;
                break;
            default:
                throw new IllegalArgumentException(extract.type.toString());
        }
        return m_extractStorageService.publishFile(siteId, extractType, filePath, backupExtractDirectory);
    }

    /**
     * Optionally reserves a backup folder injection, then publishes each connection's extract as
     * its own storage item. It records each item in the builder with flag true and rewrites the
     * map so the finish command refers to stored names. Last, it uploads the backup folder.
     */
    private void uploadIndividualExtracts(int siteId, ExternalFileInfoList.Builder builder, Path extractDirectory,
                                          Map<String, TypedExtractPath> extractPathMap, ICleanupOnFailureHelper cleanupHelper) {
        // Set to null again once the backup upload succeeds, so the finally block deletes the
        // working folder only when something failed before that point.
        Path backupExtractDir = null;
        try {
            Injection extractInjection = null;
            if (m_extractStorageConfigurationService.shouldSaveBackupData(siteId)) {
                IAccess access = m_registry.getAccess("extract");
                extractInjection = access.injectFolder();
                backupExtractDir = extractInjection.getLocations().getWorkingDest().toPath();
                try {
                    // The backup working folder is created up front because each publishFile call
                    // may write into it.
                    Files.createDirectories(backupExtractDir);
                } catch (IOException e) {
                    throw new UncheckedIOException(e);
                }
            }

            // Loops over a copy of the keys, which keeps the iteration apart from the put below
            // that replaces entries in the same map.
            List<String> connNames = new ArrayList<>(extractPathMap.keySet());
            for (String connName : connNames) {
                TypedExtractPath extractFile = extractPathMap.get(connName);
                IExtractStorageItem extract = uploadIndividualExtract(siteId, extractFile, extractDirectory, backupExtractDir);
                // Cleanup is added right after each publish, so if the third extract fails, the
                // first two are still undone.
                cleanupHelper.add(() -> m_extractStorageService.deleteItemIfUnused(extract));
                // Any item type other than HYPER_DATABASE is recorded as TDE_FILE.
                ExternalFileType fileType = extract.getType() == ExtractStorageItemType.HYPER_DATABASE
                        ? ExternalFileType.HYPER_DATABASE
                        : ExternalFileType.TDE_FILE;
                builder.add(fileType, extract.getName(), extract.getSize(), true);
                // Keeps the original extract type but swaps in the stored item name, e.g. "conn1"
                // mapped to (hyper, "Data/a.hyper") becomes "conn1" mapped to (hyper, item name).
                // The caller's map is changed in place; uploadExternalFiles passes a copy.
                extractPathMap.put(connName, new TypedExtractPath(extractFile.type, extract.getName()));
            }
            // extractInjection is non-null only when the site saves backup data.
            if (extractInjection != null) {
                long size = FileUtils.sizeOfDirectory(backupExtractDir.toFile());
                // The descriptor returned by upload() is both the builder entry's name and the key
                // the cleanup action deletes by.
                String extractsDescriptor = extractInjection.upload();
                builder.add(ExternalFileType.EXTRACT_FOLDER, extractsDescriptor, size, false);
                cleanupHelper.add(() -> deleteExtractsIfUnused(extractsDescriptor));
                backupExtractDir = null;
            }
        } finally {
            FileUtil.deleteAndLogFailure(backupExtractDir);
        }
    }

    /**
     * Returns the folder's store path in folder mode and null in individual mode, where references
     * travel through extractPathMap instead.
     */
    private String uploadExtracts(int siteId, ExternalFileInfoList.Builder builder, Path extractDirectory,
                                  boolean individualExtractStorage, Map<String, TypedExtractPath> extractPathMap,
                                  ICleanupOnFailureHelper cleanupHelper) {

        if (individualExtractStorage) {
            uploadIndividualExtracts(siteId, builder, extractDirectory, extractPathMap, cleanupHelper);
            return null;
        } else {
            Pair<ExternalFileInfo, String> result =
                    uploadFileFolder(ExternalFileType.EXTRACT_FOLDER, extractDirectory);
            // Cleanup is keyed by the pointer's name, which is the injection id from
            // uploadFileFolder.
            cleanupHelper.add(() -> deleteExtractsIfUnused(result.getLeft().getName()));
            builder.add(result.getLeft());
            return result.getRight();
        }
    }

    /**
     * Cleanup callback for folder-mode geocoding: deletes the stored folder only when no custom
     * geocoding entry with that name exists.
     */
    private void deleteGeocodingIfUnused(ExternalFileInfo geocoding) {
        ICustomGeocodingDescriptor descriptor = m_geocodingInfoService
                .findCustomEntryByName(ResourceType.Geocoding, geocoding.getName());
        if (descriptor == null) {
            S_LOGGER.info("deleting geocoding database {} from SOS because the operation failed", geocoding.getName());
            IAccess access = m_registry.getAccess("geocoding");
            access.delete(geocoding.getName());
        } else {
            S_LOGGER.warn("not deleting geocoding database {} from SOS because it is recorded in the repository", geocoding.getName());
        }
    }

    /**
     * Publishes one geocoding file as a custom entry and returns its id, which becomes the
     * geocoding store path given to the finish command. An empty folder fails with a
     * FAILED_PRECONDITION status before anything is published.
     */
    String uploadGeocodingToNewStorage(int siteId, Path folderPath, ExternalFileInfoList.Builder builder,
                                       ICleanupOnFailureHelper cleanupHelper) {

        ExternalFileType type = ExternalFileType.GEOCODING_HYPER;
        File[] fileListing = FileUtil.listFiles(folderPath.toFile());
        if (fileListing.length == 0) {
            String msg = "custom geocoding folder is empty for {} external file type";
            S_LOGGER.error(msg, type.toString());
            throw new TableauRuntimeException(new ServerStatusInfo(new TableauErrorCode(-626305296),
                    TableauErrorSource.Content, TableauStatusCode.FAILED_PRECONDITION));
        }
        // Only the first entry that FileUtil.listFiles returns is published; any further files in
        // the folder are ignored.
        File file = fileListing[0];
        ICustomGeocodingDescriptor descriptor = m_geocodingInfoService.publishCustomEntry(siteId, file.toPath());
        // Registered right after publishing, so a later failure anywhere in the upload can undo
        // this entry.
        cleanupHelper.add(() -> m_geocodingInfoService.deleteEntryIfUnused(descriptor));
        builder.add(type, descriptor.getSosId(), descriptor.getSize(), true);
        return descriptor.getSosId();
    }

    /**
     * A per-site setting picks the storage: the new path publishes a single file as a custom
     * entry, and the old path uploads the whole folder.
     */
    private String uploadGeocoding(int siteId, Path geocodingDirectory, ExternalFileInfoList.Builder builder,
                                   ICleanupOnFailureHelper cleanupHelper) {
        if (m_geocodingConfigurationService.isNewStorageForCustomGeocodingEnabled(siteId)) {
            return uploadGeocodingToNewStorage(siteId, geocodingDirectory, builder, cleanupHelper);
        } else {
            Pair<ExternalFileInfo, String> result =
                    uploadFileFolder(ExternalFileType.GEOCODING, geocodingDirectory);
            builder.add(result.getLeft());
            cleanupHelper.add(() -> deleteGeocodingIfUnused(result.getLeft()));
            return result.getRight();
        }
    }

    /**
     * Mutable holder filled only by uploadFiles. The path fields stay null for parts that were not
     * uploaded or, for extracts, in individual mode.
     */
    static final class UploadedFileInfo {
        ExternalFileInfoList m_files;
        String m_extractFileStorePath;
        String m_geocodingFileStorePath;
        ExtractStorageFormat m_extractStorageFormat;

        /**
         * Private so that only this class creates instances, through uploadFiles.
         */
        private UploadedFileInfo() {
        }
    }

    /**
     * Uploads extracts first, then geocoding, into one builder, so the built list lists extract
     * entries before geocoding. A null directory skips that part; with no extract directory the
     * format stays NO_EXTRACTS.
     */
    private UploadedFileInfo uploadFiles(int siteId, Path extractDirectory, boolean individualExtractStorage,
                                         Map<String, TypedExtractPath> extractPathMap, Path geocodingDirectory,
                                         ICleanupOnFailureHelper cleanupHelper) {
        ExternalFileInfoList.Builder builder = ExternalFileInfoList.builder();
        UploadedFileInfo info = new UploadedFileInfo();
        info.m_extractStorageFormat = ExtractStorageFormat.NO_EXTRACTS;

        if (extractDirectory != null) {
            info.m_extractFileStorePath =
                    uploadExtracts(siteId, builder, extractDirectory, individualExtractStorage, extractPathMap, cleanupHelper);
            // INDIVIDUAL or EXTRACT_FOLDER is set only after the upload returns, so a failed
            // upload never marks the format.
            info.m_extractStorageFormat =
                    individualExtractStorage ? ExtractStorageFormat.INDIVIDUAL : ExtractStorageFormat.EXTRACT_FOLDER;
        }

        if (geocodingDirectory != null) {
            info.m_geocodingFileStorePath = uploadGeocoding(siteId, geocodingDirectory, builder, cleanupHelper);
        }

        info.m_files = builder.build();

        return info;
    }

    /**
     * Immutable result handed to the publishing service; all three values must be non-null.
     */
    private static final class UploadResult implements IReducedResourcePublishingService.IUploadResult {

        private final ExternalFileInfoList m_files;
        private final File m_reducedFile;
        private final ExtractStorageFormat m_extractStorageFormat;

        UploadResult(ExternalFileInfoList files, File reducedFile, ExtractStorageFormat extractStorageFormat) {
            Preconditions.checkArgument(files != null);
            Preconditions.checkArgument(reducedFile != null);
            Preconditions.checkArgument(extractStorageFormat != null);

            m_files = files;
            m_reducedFile = reducedFile;
            m_extractStorageFormat = extractStorageFormat;
        }

        @Override
        public ExternalFileInfoList getExternalFiles() {
            return m_files;
        }

        @Override
        public ExtractStorageFormat getExtractStorageFormat() {
            return m_extractStorageFormat;
        }

        @Override
        public File getReducedFile() {
            return m_reducedFile;
        }
    }

    /**
     * Main disassembly entry: unpacks the resource, uploads its parts, writes the reduced file and
     * returns it together with the uploaded file list. Uploads made before a failure stay
     * registered on cleanupHelper.
     */
    @StructuredLogging("ResourceAssemblyUtil.uploadExternalFiles")
    IReducedResourcePublishingService.IUploadResult uploadExternalFiles(IPublishedResource.Type resourceType,
                                                                        String resourceFile, String documentName, IUser user,
                                                                        String cookieWorkgroupSessionId,
                                                                        ICleanupOnFailureHelper cleanupHelper) {
        StructuredLogger.addData(
                new Object[]{"resourceType", resourceType, "resourceFile", resourceFile});

        Path tempDir = null;
        File reducedFile = null;
        // The session is opened first; try-with-resources closes it before the catch and finally
        // blocks below run.
        try (SessionAction sessionAction = new SessionAction(user, cookieWorkgroupSessionId)) {
            tempDir = Files.createTempDirectory("uploadExternalFiles");
            Path extractDir = tempDir.resolve("extract");
            Path geoDir = tempDir.resolve("geocoding");

            // Both subdirectories are created up front because the begin command receives their
            // paths, and the data source command still receives the extract path.
            Files.createDirectory(extractDir);
            Files.createDirectory(geoDir);

            boolean isWorkbook = resourceType == IPublishedResource.Type.Workbook;
            IReducedResourceCommands.BeginDisassembleResult beginResult =
                    executeBeginDisassembleCommand(isWorkbook, resourceFile, sessionAction, extractDir, geoDir);
            // Extracts count as present only when the map has at least one entry; otherwise the
            // extract folder is neither uploaded nor passed on.
            boolean hasExtract =
                    beginResult.extractPathMap != null && !beginResult.extractPathMap.isEmpty();
            boolean hasGeocoding = beginResult.hasHyperGeocoding;
            // Sizes are logged as 0 for parts that are absent, without scanning their directories.
            StructuredLogger.addData(new Object[]{"extractsSizeBytes",
                    hasExtract ? FileUtils.sizeOfDirectory(extractDir.toFile()) : 0L,
                    "geocodingSizeBytes",
                    hasGeocoding ? FileUtils.sizeOfDirectory(geoDir.toFile()) : 0L});

            boolean individualExtractStorage =
                    m_extractStorageConfigurationService.isNewStorageEnabled(user.getSiteId());
            // A copy, so the name rewrites in uploadIndividualExtracts do not touch beginResult's
            // map; null when there are no extracts.
            Map<String, TypedExtractPath> extractPathMap =
                    hasExtract ? new HashMap<>(beginResult.extractPathMap) : null;

            UploadedFileInfo uploadedFileInfo =
                    uploadFiles(
                            user.getSiteId(),
                            hasExtract ? extractDir : null,
                            individualExtractStorage,
                            extractPathMap,
                            hasGeocoding ? geoDir : null,
                            cleanupHelper);
            StructuredLogger.addData("uploadedFiles", uploadedFileInfo.m_files);

            // The reduced file is created only after the uploads succeed, and its path is the
            // destination the finish command writes to.
            reducedFile = File.createTempFile("Reduced" + (isWorkbook ? "Workbook" : "Datasource"), isWorkbook ? ".twbx" : ".tdsx");

            executeFinishDisassembleCommand(
                    isWorkbook, sessionAction, documentName, reducedFile.toString(),
                    uploadedFileInfo, extractPathMap, individualExtractStorage);

            StructuredLogger.addData(
                    new Object[]{"reducedFile", reducedFile, "reducedFileSizeBytes",
                            FileUtils.sizeOf(reducedFile)});

            UploadResult result =
                    new UploadResult(uploadedFileInfo.m_files, reducedFile, uploadedFileInfo.m_extractStorageFormat);
            // Clearing the local makes the finally block skip the returned file; any exception
            // before this line deletes it.
            reducedFile = null; // transfer ownership to result
            return result;
        } catch (IOException e) {
            throw new TableauRuntimeException(new ServerStatusInfo(
                    new TableauErrorCode(755952573),
                    TableauErrorSource.NeedsClassification, TableauStatusCode.UNKNOWN), e);
        } finally {
            // The temp directory, with any files left from disassembly, is removed on both success
            // and failure.
            FileUtil.deleteAndLogFailure(tempDir);
            FileUtil.deleteAndLogFailure(reducedFile);
        }
    }

    /**
     * A workbook needs at least one of the extract and geocoding directories, and a data source
     * needs an extract directory. Other resource types throw, and all paths go to the native
     * command as absolute paths.
     */
    @StructuredLogging("ResourceAssemblyUtil.executeAssembleCommand")
    private void executeAssembleCommand(
            ISessionHandle sessionHandle, IPublishedResource.Type resourceType, String documentName,
            File reducedFile, File extractDir, boolean individualExtractStorage, File geocodingDir, File completeFile) {
        switch (resourceType) {
            case Workbook:
                Preconditions.checkArgument(extractDir != null || geocodingDir != null);
                m_reducedResourceCommands.assembleWorkbook(
                        sessionHandle.getSessionId(), sessionHandle.getSessionKeychain(), documentName,
                        reducedFile.getAbsolutePath(),
                        completeFile.getAbsolutePath(), extractDir != null ? extractDir.getAbsolutePath() : null,
                        individualExtractStorage, geocodingDir != null ? geocodingDir.getAbsolutePath() : null);
                break;
            case Datasource:
                Preconditions.checkArgument(extractDir != null);
                m_reducedResourceCommands.assembleDatasource(
                        sessionHandle.getSessionId(), sessionHandle.getSessionKeychain(), documentName,
                        reducedFile.getAbsolutePath(),
                        completeFile.getAbsolutePath(), extractDir.getAbsolutePath(), individualExtractStorage);
                break;
            default:
                throw new IllegalArgumentException();
        }
    }

    /**
     * The encryption key id comes from the first extract record for the descriptor; with no
     * records it stays null and the download runs without one.
     */
    private File downloadExtracts(ISessionHandle sessionHandle, String extractsDescriptor, int siteId,
                                  List<String> requestedExtracts) {
        String encryptionKeyId = null;
        List<IExtract> extracts = m_extractService.getExtractsByDescriptor(extractsDescriptor);
        if (!extracts.isEmpty()) {
            encryptionKeyId = extracts.get(0).getEncryptionKeyId();
        }

        return m_hyperFileStoreUtil.downloadExtractsFromFolder(
                sessionHandle.getSessionId().toString(), extractsDescriptor, encryptionKeyId, siteId, requestedExtracts);
    }

    /**
     * Opens its own transient session for the assembly and closes it once the complete file is
     * written.
     */
    private File constructCompleteResourceFile(
            IUser user, IPublishedResource.Type resourceType, String documentName, int siteId,
            File reducedFilePath, String cookieWorkgroupSessionId, ExternalFilesLocator externalFilesLocator,
            List<String> requestedExtracts) {
        try (SessionAction sessionAction = new SessionAction(user, cookieWorkgroupSessionId)) {
            return constructCompleteResourceFile(sessionAction, resourceType, documentName, siteId, reducedFilePath,
                    externalFilesLocator, requestedExtracts);
        }
    }

    /**
     * With requestedExtracts null or empty every item qualifies; otherwise only items whose names
     * are listed do. Only TDE_FILE and HYPER_DATABASE pointers are added; folder and geocoding
     * pointers are skipped. The Optional decides whether extracts are downloaded at all.
     */
    private Optional<ExtractLocator> getIndividualExtractLocator(
            ExternalFilesLocator externalFilesLocator, List<String> requestedExtracts) {
        ExtractLocator.Builder builder = ExtractLocator.builder();
        externalFilesLocator.forEach(fp -> {
            if (requestedExtracts == null || requestedExtracts.isEmpty() || requestedExtracts.contains(fp.getName())) {
                switch (fp.getType()) {
                    case TDE_FILE:
                        builder.add(ExtractStorageItemType.TDE_FILE, fp.getName());
                        break;
                    case HYPER_DATABASE:
                        builder.add(ExtractStorageItemType.HYPER_DATABASE, fp.getName());
                        break;
                }
            }
        });
        return builder.buildIfNotEmpty();
    }

    /**
     * Rebuilds the complete file from a stored extract folder and/or geocoding data, downloading
     * each into its own temp directory before assembling.
     */
    @StructuredLogging("ResourceAssemblyUtil.constructCompleteResourceFileFromExtractFolder")
    private File constructCompleteResourceFileFromExtractFolder(
            ISessionHandle sessionHandle, IPublishedResource.Type resourceType, String documentName, int siteId,
            File reducedFilePath, ExternalFilesLocator externalFilesLocator, List<String> requestedExtracts) {

        Preconditions.checkArgument(externalFilesLocator != null);

        // Geocoding prefers a GEOCODING folder with access kind "geocoding" and falls back to
        // GEOCODING_HYPER with kind "hyper". A locator with only a GEOCODING_HYPER id g1 downloads
        // ("hyper", g1).
        String extractsDescriptor = externalFilesLocator.getIdByType(ExternalFileType.EXTRACT_FOLDER);
        String geoSosId = externalFilesLocator.getIdByType(ExternalFileType.GEOCODING);
        String geoSosType = "geocoding";
        if (geoSosId == null) {
            geoSosId = externalFilesLocator.getIdByType(ExternalFileType.GEOCODING_HYPER);
            geoSosType = "hyper";
        }

        // At least one part must exist. A data source with only geocoding passes here but then
        // fails the extract check in executeAssembleCommand.
        Preconditions.checkState(extractsDescriptor != null || geoSosId != null);

        StructuredLogger.addData(
                new Object[]{"resourceType", resourceType, "reducedFilePath", reducedFilePath,
                        "extractsDescriptor", extractsDescriptor, "geocodingSosId", geoSosId,
                        "requestedExtracts", ((requestedExtracts != null) ? String.join(",", requestedExtracts) : "")});

        File extractDir = null;
        File geocodingDir = null;
        File tempFile = null;

        try {
            if (extractsDescriptor != null) {
                extractDir = downloadExtracts(sessionHandle, extractsDescriptor, siteId, requestedExtracts);
                StructuredLogger.addData("extractsSizeBytes", FileUtils.sizeOfDirectory(extractDir));
            }

            if (geoSosId != null) {
                geocodingDir = m_hyperFileStoreUtil.downloadGeocodingFiles(geoSosType, geoSosId);
                StructuredLogger.addData("geocodingSizeBytes", FileUtils.sizeOfDirectory(geocodingDir));
            }

            // The output file is created before assembly so the command has a destination; its
            // suffix follows the resource type.
            tempFile = File.createTempFile("Complete" + resourceType, resourceType == IPublishedResource.Type.Workbook ? ".twbx" : ".tdsx");

            // false tells the command the extracts come from a folder rather than individual
            // storage items.
            executeAssembleCommand(sessionHandle, resourceType, documentName,
                    reducedFilePath, extractDir, false, geocodingDir, tempFile);

            File result = tempFile;
            // From here the caller owns the file; clearing the local stops the finally block from
            // deleting it.
            tempFile = null; // transfer ownership

            return result;
        } catch (IOException e) {
            throw new TableauRuntimeException(new ServerStatusInfo(new TableauErrorCode(240095256), TableauErrorSource.NeedsClassification, TableauStatusCode.UNKNOWN), e);
        } finally {
            // The downloaded folders are always removed, since the assembled file is complete
            // without them.
            FileUtil.deleteAndLogFailure(extractDir);
            FileUtil.deleteAndLogFailure(geocodingDir);
            FileUtil.deleteAndLogFailure(tempFile);
        }
    }

    /**
     * Same flow as the folder variant, but extracts are downloaded item by item from the locator.
     * There is no check of its own for an empty locator: with neither extracts nor geocoding,
     * executeAssembleCommand's precondition throws.
     */
    @StructuredLogging("ResourceAssemblyUtil.constructCompleteResourceFileFromIndividualExtracts")
    private File constructCompleteResourceFileFromIndividualExtracts(
            ISessionHandle sessionHandle, IPublishedResource.Type resourceType, String documentName,
            File reducedFilePath, ExternalFilesLocator externalFilesLocator, List<String> requestedExtracts) {
        Preconditions.checkArgument(externalFilesLocator != null);

        StructuredLogger.addData(
                new Object[]{"resourceType", resourceType, "reducedFilePath", reducedFilePath,
                        "externalFiles", externalFilesLocator, "requestedExtracts",
                        ((requestedExtracts != null) ? String.join(",", requestedExtracts) : "")});

        String geoSosId = externalFilesLocator.getIdByType(ExternalFileType.GEOCODING);
        String geoSosType = "geocoding";
        if (geoSosId == null) {
            geoSosId = externalFilesLocator.getIdByType(ExternalFileType.GEOCODING_HYPER);
            geoSosType = "hyper";
        }

        Optional<ExtractLocator> extracts = getIndividualExtractLocator(externalFilesLocator, requestedExtracts);

        File extractDir = null;
        File geocodingDir = null;
        File tempFile = null;

        try {
            if (extracts.isPresent()) {
                // The download is keyed by the session id string together with the filtered item
                // locator.
                extractDir = m_hyperFileStoreUtil.downloadIndividualExtracts(sessionHandle.getSessionId().toString(), extracts.get());
                StructuredLogger.addData("extractsSizeBytes", FileUtils.sizeOfDirectory(extractDir));
            }

            if (geoSosId != null) {
                geocodingDir = m_hyperFileStoreUtil.downloadGeocodingFiles(geoSosType, geoSosId);
                StructuredLogger.addData("geocodingSizeBytes", FileUtils.sizeOfDirectory(geocodingDir));
            }

            tempFile = File.createTempFile("Complete" + resourceType, resourceType == IPublishedResource.Type.Workbook ? ".twbx" : ".tdsx");

            // true tells the command that the extract directory holds individually stored items.
            executeAssembleCommand(sessionHandle, resourceType, documentName,
                    reducedFilePath, extractDir, true, geocodingDir, tempFile);

            File result = tempFile;
            tempFile = null; // transfer ownership

            return result;
        } catch (IOException e) {
            throw new TableauRuntimeException(new ServerStatusInfo(new TableauErrorCode(240095256), TableauErrorSource.NeedsClassification, TableauStatusCode.UNKNOWN), e);
        } finally {
            FileUtil.deleteAndLogFailure(extractDir);
            FileUtil.deleteAndLogFailure(geocodingDir);
            FileUtil.deleteAndLogFailure(tempFile);
        }
    }

    /**
     * Chooses individual mode when the locator has individual extract items and either has no
     * extract folder or the site has the new storage enabled. For example, {HYPER_DATABASE} goes
     * individual; {HYPER_DATABASE, EXTRACT_FOLDER} with new storage off uses the folder;
     * {GEOCODING} alone uses the folder path.
     */
    @StructuredLogging("ResourceAssemblyUtil.constructCompleteResourceFile")
    private File constructCompleteResourceFile(
            ISessionHandle sessionHandle, IPublishedResource.Type resourceType, String documentName, int siteId,
            File reducedFilePath, ExternalFilesLocator externalFilesLocator, List<String> requestedExtracts) {
        boolean hasIndividualExtracts =
                externalFilesLocator.stream().anyMatch(fp -> fp.getType().isExtractType() && fp.getType() != ExternalFileType.EXTRACT_FOLDER);
        boolean hasExtractFolder =
                externalFilesLocator.stream().anyMatch(fp -> fp.getType() == ExternalFileType.EXTRACT_FOLDER);

        if (hasIndividualExtracts && (!hasExtractFolder || m_extractStorageConfigurationService.isNewStorageEnabled(siteId))) {
            return constructCompleteResourceFileFromIndividualExtracts(sessionHandle,
                    resourceType, documentName, reducedFilePath, externalFilesLocator, requestedExtracts);
        } else {
            return constructCompleteResourceFileFromExtractFolder(sessionHandle,
                    resourceType, documentName, siteId, reducedFilePath, externalFilesLocator, requestedExtracts);
        }
    }

    /**
     * Assembles with a fresh session and no extract filter, so every stored extract is included.
     */
    File constructCompleteResourceFile(
            IUser user, IPublishedResource resource, File reducedFile, String cookieWorkgroupSessionId,
            ExternalFilesLocator externalFilesLocator) {
        return constructCompleteResourceFile(
                user, resource.getResourceType(), resource.getName(), resource.getSiteId(), reducedFile,
                cookieWorkgroupSessionId, externalFilesLocator, null);
    }

    /**
     * Runs in a session the caller already holds; UnownedSessionHandle has no close, so that
     * session stays open.
     */
    File constructCompleteResourceFile(String sessionId, IPublishedResource resource,
                                       File reducedFile, ExternalFilesLocator externalFilesLocator) {
        return constructCompleteResourceFile(
                new UnownedSessionHandle(sessionId), resource.getResourceType(), resource.getName(), resource.getSiteId(),
                reducedFile, externalFilesLocator, null);
    }

    /**
     * Converts storage items to locator pointers type for type, sized to the item count; any other
     * item type throws.
     */
    private ExternalFilesLocator getExternalFilesLocator(ExtractStorageItemSet extracts) {
        ExternalFilesLocator.Builder builder = ExternalFilesLocator.builderWithExpectedSize(extracts.size());
        extracts.forEach(esi -> {
            switch (esi.getType()) {
                case HYPER_DATABASE:
                    builder.add(ExternalFileType.HYPER_DATABASE, esi.getName());
                    break;
                case EXTRACT_FOLDER:
                    builder.add(ExternalFileType.EXTRACT_FOLDER, esi.getName());
                    break;
                case TDE_FILE:
                    builder.add(ExternalFileType.TDE_FILE, esi.getName());
                    break;
                default:
                    throw new IllegalArgumentException(esi.getType().toString());
            }
        });
        return builder.build();
    }

    /**
     * Rebuilds a data source from its parent's extract set, limited to requestedExtractFiles when
     * that list is non-empty.
     */
    File constructCompleteDatasourceFile(IUser user, int siteId, String datasourceName,
                                         File reducedTdsx, String cookieWorkgroupSessionId, ExtractStorageItemSet parentExtractSet,
                                         List<String> requestedExtractFiles) {
        return constructCompleteResourceFile(
                user, IPublishedResource.Type.Datasource, datasourceName, siteId,
                reducedTdsx, cookieWorkgroupSessionId, getExternalFilesLocator(parentExtractSet), requestedExtractFiles);
    }

    /**
     * Wraps a caller-supplied session id without opening or closing a session, and supplies a
     * fixed keychain.
     */
    private static class UnownedSessionHandle implements ISessionHandle {

        IVqlSessionId m_sessionId;

        UnownedSessionHandle(String sessionId) {
            m_sessionId = VqlSessionId.build(sessionId);
        }

        @Override
        public IVqlSessionId getSessionId() {
            return m_sessionId;
        }

        @Override
        public String getSessionKeychain() {
            // The same constant keychain XML is returned on every call, whatever the session.
            return "<?xml version=\"1.0\" encoding=\"UTF-8\"?><keychain version=\"6.3\">" +
                    "    <connection extract-engine=\"true\">" +
                    "        <value class=\"hyper\"/>" +
                    "    </connection>\n" +
                    "</keychain>";
        }
    }
}
