/*
 * Moves .hyper extract files between storage accessed through IRegistry/IAccess and local
 * directories, and uploads local files into that storage. Each public download creates a fresh
 * temp directory and fills it by copying, linking or decrypting. A finally block deletes that
 * directory on failure, while success hands it to the caller. Hard links are tried when the source
 * is local or when both paths sit under the file-system provider root. Every failed link calls the
 * optional failure hook, is logged and falls back to a plain copy. Uploads move a file into an
 * injection's working destination, optionally link or copy it to a backup directory, then call
 * upload.
 */
package com.elverel.domain.extracts.storage;

import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.Preconditions;
import com.google.common.base.Strings;
import com.google.common.collect.Sets;
import com.vallalor.core.config.IAppConfig;
import com.vallalor.keymanagement.keys.IKey;
import com.elverel.domain.extracts.ExtractActionUtil;
import com.elverel.domain.extracts.encryption.HyperEncryptionUtil;
import com.elverel.nativeapi.session.IVqlSessionId;
import com.elverel.nativeapi.session.VqlSessionId;
import com.elverel.server.status.reporting.ServerStatusInfo;
import com.elverel.server.status.reporting.TableauErrorCode;
import com.elverel.server.status.reporting.TableauErrorSource;
import com.elverel.server.status.reporting.TableauRuntimeException;
import com.elverel.server.status.reporting.TableauStatusCode;
import com.elverel.sos.IAccess;
import com.elverel.sos.IRegistry;
import com.elverel.sos.Injection;
import com.elverel.utils.file.FileUtil;
import com.elverel.utils.logging.StructuredLogMessage;
import com.elverel.utils.logging.StructuredLogger;
import com.elverel.utils.logging.StructuredLogging;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.attribute.FileTime;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.stream.Collectors;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import org.apache.commons.io.FileUtils;
import org.apache.commons.lang3.mutable.MutableObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * Bulk copy methods operating on local .hyper files.
 *
 * Hyper file storage is keyed by storage id and storage type: "sos type"
 */
@Component
public class HyperFileStoreUtil implements IHyperFileStoreUtil {
    private static final Logger S_LOGGER = LoggerFactory.getLogger(HyperFileStoreUtil.class);
    /**
     * Resolved storage locations starting with this prefix are not local paths, so downloadExtract
     * never tries to hard link them.
     */
    private static final String S3_URI_PREFIX = "s3:";
    private final IAppConfig m_appConfig;
    private final HyperEncryptionUtil m_hyperEncryptionUtil;
    private final IRegistry m_registry;
    /**
     * Read once from sos.provider.fileSystem.dir at construction. linkOrCopy and
     * copyExtractsFromSos only hard link when their destination lies under this root.
     */
    private final Path m_fileSystemProviderRoot;

    /**
     * Every hard link in this class goes through this creator; by default it touches the target's
     * modification time and then links, with IOExceptions wrapped by ExtractActionUtil.
     */
    private IHardLinkCreator m_hardLinkCreator = HyperFileStoreUtil::createHardLinkImpl;

    /**
     * When not null, it receives the throwable from each failed hard link attempt before the error
     * is logged; the copy fallback runs either way.
     */
    private IHardLinkFailureHandler m_hardLinkFailureTestHook = null;

    @VisibleForTesting
    public interface IHardLinkCreator {
        /** Create a hard link. First parameter is the actual hardlink, second is what it will link to. */
        void create(Path hardLink, Path target);
    }

    @VisibleForTesting
    public interface IHardLinkFailureHandler {
        /** Handle failure creating hard link */
        void handle(Throwable t);
    }

    /**
     * Thrown by getRelativeDatabasePath when a destination lies outside dataengine.database_dir.
     */
    @VisibleForTesting
    public static class IllegalSOSDestinationException extends RuntimeException {
        IllegalSOSDestinationException(String message) {
            super(message);
        }
    }


    @Autowired
    public HyperFileStoreUtil(
            final IAppConfig appConfig,
            final HyperEncryptionUtil hyperEncryptionUtil,
            final IRegistry registry) {
        m_appConfig = appConfig;
        m_hyperEncryptionUtil = hyperEncryptionUtil;
        m_registry = registry;
        // The root is fixed for the object's lifetime; later config changes to this key are not
        // seen.
        m_fileSystemProviderRoot = Paths.get(m_appConfig.getString("sos.provider.fileSystem.dir"));
    }

    /**
     * Path.startsWith compares whole name elements, so with root /data/db, /data/db/site1/x yields
     * "site1/x", while /data/dbx/y is rejected rather than treated as under the root.
     */
    public String getRelativeDatabasePath(final String destination) {
        Path fullDestPath = Paths.get(destination);
        Path datasetRoot = Paths.get(m_appConfig.getString("dataengine.database_dir"));
        if (!fullDestPath.startsWith(datasetRoot)) {
            S_LOGGER.error("SOS destination folder {} is not under the root database path {}, this is not supported", destination, datasetRoot);
            throw new IllegalSOSDestinationException(
                    String.format("SOS destination folder %s is not under the root database path %s, this is not supported", destination, datasetRoot));
        }
        return datasetRoot.relativize(fullDestPath).toString();
    }

    public String getRelativeDatabasePath(final Injection injection) {
        // Uses the injection's final destination, not its working destination.
        String destination = injection.getLocations().getDest().getAbsolutePath();
        return getRelativeDatabasePath(destination);
    }

    /**
     * Only the top-level entries of srcDir are moved, each keeping its name; destDir is created
     * first if needed.
     */
    public void moveFiles(final Path srcDir, final Path destDir) {
        try {
            Files.createDirectories(destDir);
            // listFiles returns null when srcDir is not a readable directory, in which case
            // nothing is moved and no error is raised.
            File[] files = srcDir.toFile().listFiles();
            if (files != null) {
                for (File file : files) {
                    // Files.move without options fails when the target name already exists;
                    // entries moved before a failure stay in destDir.
                    Files.move(file.toPath(), destDir.resolve(file.getName()));
                }
            }
        } catch (IOException ex) {
            throw new TableauRuntimeException(new ServerStatusInfo(
                    new TableauErrorCode(-101640665),
                    TableauErrorSource.NeedsClassification,
                    TableauStatusCode.UNKNOWN), ex);
        }
    }

    /**
     * apply an operation to the extract directory for an extract stored in SOS.
     * Note:
     * the operation is only interested in readonly access to the extracts and promises
     * not to delete/modify in any way the extract files.
     *
     * @param extractsDescriptor the extracts SOS id to operate on
     * @param operation the operation to apply to the extracts
     * @param <T> the return value of the operation
     * @return return the return value of running the operation
     */
    public static <T> T operateOnReadonlyExtracts(
            final IRegistry registry,
            final String extractsDescriptor,
            final Function<File, T> operation) {
        // The lambda cannot assign a local, so the operation's result is passed out through this
        // holder and read after operateOnFile returns.
        MutableObject<T> retVal = new MutableObject<T>();
        IAccess access = registry.getAccess("extract");
        Consumer<File> wrapper = (File extractsDir) -> {
            S_LOGGER.info("got extract directory {} for descriptor {}",
                    extractsDir.getAbsolutePath(), extractsDescriptor);
            retVal.setValue(operation.apply(extractsDir));
        };
        S_LOGGER.info("about to invoke operation on extracts for descriptor {}", extractsDescriptor);
        // A false return means the extract directory could not be obtained, and it becomes a
        // runtime exception rather than a null result.
        if (!access.operateOnFile(extractsDescriptor, wrapper)) {
            throw new TableauRuntimeException(
                    String.format("Could not get extract directory for descriptor %s", extractsDescriptor),
                    new ServerStatusInfo(
                            new TableauErrorCode(138424275),
                            TableauErrorSource.NeedsClassification,
                            TableauStatusCode.UNKNOWN));
        }
        return retVal.getValue();
    }

    /**
     * The directory name starts with "Downloaded" plus the prefix, e.g. "DownloadedExtracts…". It
     * goes under service.temp.dir when that is configured, otherwise the JVM default temp
     * directory.
     */
    private File createTempDir(final String prefix) {
        final String rootTempDir = m_appConfig.getProperty("service.temp.dir", String.class).orElse(null);
        try {
            final Path tempDirPath;
            if (rootTempDir != null) {
                tempDirPath = Files.createTempDirectory(Paths.get(rootTempDir), "Downloaded" + prefix);
            } else {
                tempDirPath = Files.createTempDirectory("Downloaded" + prefix);
            }
            return tempDirPath.toFile();
        } catch (IOException ex) {
            throw new TableauRuntimeException(new ServerStatusInfo(
                    new TableauErrorCode(764257154),
                    TableauErrorSource.NeedsClassification,
                    TableauStatusCode.UNKNOWN), ex);
        }
    }

    /**
     * Decrypt all extract files found in source directory using the encryption key, temporarily storing
     * copies in the destination directory.
     *
     * @param srcDir the download directory
     * @param encryptionKey to use for decryption
     * @param vqlSessionId the VQL session id
     * @param destDir destination directory for saving decryption output
     * @param requestedExtracts names of the files to decrypt, null or empty for all
     * @return the list of all files successfully decrypted
     */
    private List<String> decryptExtracts(
            final File srcDir,
            final IKey encryptionKey,
            final IVqlSessionId vqlSessionId,
            final File destDir,
            final List<String> requestedExtracts) {
        final List<String> decryptedFiles = new ArrayList<>();
        // Walks the actual files in srcDir, so a requested name that is absent simply never
        // appears in the result; downloadExtractsFromFolder detects that by comparing counts.
        for (final File file : FileUtil.listFiles(srcDir)) {
            if (requestedExtracts != null && !requestedExtracts.isEmpty() && !requestedExtracts.contains(file.getName())) {
                continue;
            }
            final Path destPath = destDir.toPath().resolve(file.getName());
            // Each decrypted copy keeps its source file name inside destDir, while the encrypted
            // original is left untouched.
            m_hyperEncryptionUtil.decryptFile(file, encryptionKey, destPath.toFile(), vqlSessionId);
            decryptedFiles.add(file.getName());
        }
        return decryptedFiles;
    }

    private List<String> downloadAndDecryptExtracts(
            final String extractsDescriptor,
            final String encryptionKeyId,
            final int siteId,
            final IVqlSessionId vqlSessionId,
            @Nullable final List<String> idsToDownload,
            final File destDir
    ) {
        // The key is fetched before the extract storage is touched, so a key lookup failure
        // happens before any directory access.
        final IKey encryptionKey = m_hyperEncryptionUtil.retrieveEncryptionKey(siteId, encryptionKeyId);
        // Decryption runs inside the read-only callback, reading files in place from the storage
        // directory and writing only to destDir.
        return operateOnReadonlyExtracts(m_registry, extractsDescriptor, (File extractsDir) -> decryptExtracts(extractsDir, encryptionKey, vqlSessionId, destDir, idsToDownload));
    }

    private List<String> downloadUnencryptedExtracts(
            final String extractsDescriptor,
            @Nullable final List<String> extractsToGet,
            final File destDir
    ) {
        final IAccess access = m_registry.getAccess("extract");
        try {
            // Null and empty both mean the whole folder.
            if (extractsToGet == null || extractsToGet.isEmpty()) {
                // download all extracts
                final boolean success = access.copyFolder(extractsDescriptor, destDir);
                if (!success) {
                    throw new TableauRuntimeException(String.format("extracts with descriptor %s do not exist in the repository", extractsDescriptor),
                            new ServerStatusInfo(
                                    new TableauErrorCode(1758466897),
                                    TableauErrorSource.NeedsClassification,
                                    TableauStatusCode.UNKNOWN));
                }
                // destDir is a fresh temp directory, so listing it afterwards yields exactly the
                // copied names.
                return Arrays.stream(FileUtil.listFiles(destDir)).map(File::getName).collect(Collectors.toList());
            } else {
                // download specific extracts
                return access.copyFilesFromFolder(extractsDescriptor, extractsToGet, destDir);
            }
        } catch (Exception ex) {
            // This catch also wraps the "do not exist" exception thrown just above, which
            // therefore ends up as the cause of this one.
            throw new TableauRuntimeException(
                    String.format("failed to copy extracts for descriptor %s to %s: %s", extractsDescriptor, destDir, ex.getMessage()),
                    new ServerStatusInfo(
                            new TableauErrorCode(1107921335),
                            TableauErrorSource.NeedsClassification,
                            TableauStatusCode.UNKNOWN),
                    ex
            );
        }
    }

    /**
     * Downloads the extracts of a descriptor into a new temporary directory, decrypting them
     * when an encryption key id is given.
     * @param sessionId          VQL session ID, required
     * @param extractsDescriptor SOS id of the extracts folder
     * @param encryptionKeyId    for encrypted extracts
     * @param siteId             site ID corresponding to the encryption keyId
     * @param requestedExtracts  names of the extracts to download, null or empty for all
     * @return temporary location of the downloaded and decrypted files
     */
    @StructuredLogging("HyperFileStoreUtil.downloadExtractsFromFolder")
    public File downloadExtractsFromFolder(
            final String sessionId,
            final String extractsDescriptor,
            final String encryptionKeyId,
            final int siteId,
            @Nullable final List<String> requestedExtracts) {
        // A null or empty session id fails fast with IllegalArgumentException, before any temp
        // directory is created.
        Preconditions.checkArgument(!Strings.isNullOrEmpty(sessionId));
        final IVqlSessionId vqlSessionId = VqlSessionId.build(sessionId);
        // A null or empty key id selects the unencrypted copy path; siteId is only used when a key
        // id is given.
        boolean isEncrypted = !Strings.isNullOrEmpty(encryptionKeyId);
        StructuredLogger.addData("sessionId", vqlSessionId, "extractsDescriptor", extractsDescriptor, "encrypted", isEncrypted);


        // Holds the directory to delete on the way out; it is set right after creation and cleared
        // only once every check has passed.
        File cleanMe = null;
        try {
            final File destDir = createTempDir("Extracts");
            cleanMe = destDir;
            StructuredLogger.addData("destDir", destDir);
            List<String> copiedFiles;
            if (isEncrypted) {
                copiedFiles = downloadAndDecryptExtracts(extractsDescriptor, encryptionKeyId, siteId, vqlSessionId, requestedExtracts, destDir);
            } else {
                copiedFiles = downloadUnencryptedExtracts(extractsDescriptor, requestedExtracts, destDir);
            }
            // Only counts are compared. Requested [a,b] with copied [a] gives 2 != 1 and throws.
            // Requested [a,a] on the decrypt path copies a once, so 1 != 2 also throws, and the
            // temp directory is then deleted.
            if (requestedExtracts != null && !requestedExtracts.isEmpty() && copiedFiles.size() != requestedExtracts.size()) {
                String message = String.format(
                        "Failed to copy requested files. Expected to copy %s files: %s," +
                        "copied only %s files: %s",
                        requestedExtracts.size(), String.join(";", requestedExtracts),
                        copiedFiles.size(), String.join(";", copiedFiles));
                S_LOGGER.error(message);
                throw new TableauRuntimeException(message,
                        new ServerStatusInfo(
                                new TableauErrorCode(-337671684),
                                TableauErrorSource.NeedsClassification,
                                TableauStatusCode.UNKNOWN));
            }
            StructuredLogger.addData("copiedFiles", String.join(";", copiedFiles), "copiedBytes", FileUtils.sizeOfDirectory(destDir));
            // From here on the caller owns the directory and must remove it.
            cleanMe = null;
            return destDir;
        } finally {
            // Runs on both paths; on success cleanMe is null, so the returned directory is not the
            // one passed here.
            FileUtil.deleteAndLogFailure(cleanMe);
        }
    }

    private static void createHardLinkImpl(final Path hardlink, final Path target) {
        ExtractActionUtil.wrapIOException(() -> {
            // A hard link shares the target's file data and metadata, so this gives the new link a
            // fresh modification time as well. If createLink then fails, the target's time has
            // still been changed.
            Files.setLastModifiedTime(target, FileTime.fromMillis(System.currentTimeMillis()));
            Files.createLink(hardlink, target);
        });
    }

    /**
     * Download a single bulk data item (hyper file) from the specified sos type,
     * with the given id.  Download method is decided based on the file store location,
     * allowing for hardlinks when the source is the local file system.
     *
     * @param sosType the SOS type
     * @param sosId the SOS id
     * @param destDir  destination directory to hold the downloaded file (which will be sos id)
     * @param allowHardLink  allow hard linking from source to dest
     * @return the destination location
     */
    @StructuredLogging("HyperFileStoreUtil.downloadExtract")
    private Path downloadExtract(final String sosType, final String sosId, final Path destDir, final boolean allowHardLink) {
        StructuredLogger.addData("type", sosType, "id", sosId);
        final IAccess access = m_registry.getAccess(sosType);
        Path destPath = null;
        // A hard link is attempted only when allowed, when the resolved location is not null, does
        // not start with "s3:", and exists on the local disk.
        if (allowHardLink) {
            String sosSrc = access.resolveFileLocation(sosId);
            if (sosSrc != null && !sosSrc.startsWith(S3_URI_PREFIX)) {
                Path srcPath = Paths.get(sosSrc);
                if (srcPath.toFile().exists()) {
                    try {
                        // The downloaded file is named after the storage id.
                        destPath = destDir.resolve(sosId);
                        m_hardLinkCreator.create(destPath, srcPath);
                    } catch (Throwable t) {
                        // Clearing destPath routes this call to the copy fallback below instead of
                        // failing it.
                        destPath = null;
                        if (m_hardLinkFailureTestHook != null) {
                            m_hardLinkFailureTestHook.handle(t);
                        }
                        S_LOGGER.error(StructuredLogMessage.event("extract-bug-failed-to-create-hard-link",
                                "src", srcPath,
                                "dest", destDir.resolve(sosId)), t);
                    }
                }
            }
        }
        // Reached when linking was not allowed, not possible or failed.
        if (destPath == null) {
            destPath = downloadSingleFile(access, sosType, sosId, destDir);
        }
        // The logged size is read from the destination file, whether linked or copied.
        StructuredLogger.addData("size", destPath.toFile().length());
        return destPath;
    }

    private Path downloadSingleFile(
            final IAccess access,
            final String sosType,
            final String sosId,
            final Path destDir,
            final String destFilename) {
        final Path dest = destDir.resolve(destFilename);
        // A false return from copyFile means the id is missing from storage, reported as
        // UNAVAILABLE with a System source.
        if (!access.copyFile(sosId, dest.toFile())) {
            throw new TableauRuntimeException(String.format("file %s of type %s does not exist in file store", sosId, sosType),
                    new ServerStatusInfo(
                            new TableauErrorCode(442218552),
                            TableauErrorSource.System,
                            TableauStatusCode.UNAVAILABLE));
        }
        return dest;
    }

    private Path downloadSingleFile(
            final IAccess access,
            final String sosType,
            final String sosId,
            final Path destDir) {
        // Names the destination file after the storage id.
        return downloadSingleFile(access, sosType, sosId, destDir, sosId);
    }


    public void downloadExtract(final ExtractPointer ep, final Path destDir, final boolean allowHardLink) {
        // The pointer's storage type is mapped to a storage type string, and its name serves as
        // the storage id; the resulting path is discarded.
        downloadExtract(ExtractDatabaseType.fromExtractStorageType(ep.getType()).getSosType(), ep.getName(), destDir, allowHardLink);
    }

    @StructuredLogging("HyperFileStoreUtil.linkOrCopy")
    public void linkOrCopy(final Path source, final Path dest) {
        StructuredLogger.addData("src", source, "dest", dest);
        // Both paths must be under the provider root to try a link; otherwise, or after a failed
        // link, the file is copied.
        if (source.startsWith(m_fileSystemProviderRoot) && dest.startsWith(m_fileSystemProviderRoot)) {
            try {
                m_hardLinkCreator.create(dest, source);
                StructuredLogger.addData("usedHardLink", true);
                return;
            } catch (Throwable t) {
                if (m_hardLinkFailureTestHook != null) {
                    m_hardLinkFailureTestHook.handle(t);
                }
                S_LOGGER.error(StructuredLogMessage.event("extract-bug-failed-to-create-hard-link",
                        "src", source,
                        "dest", dest), t);
            }
        }
        StructuredLogger.addData("usedHardLink", false);
        // Files.copy without options fails if dest already exists.
        ExtractActionUtil.wrapIOException(() -> Files.copy(source, dest));
    }

    @StructuredLogging("HyperFileStoreUtil.downloadIndividualExtracts")
    public File downloadIndividualExtracts(final String sessionId, final ExtractLocator extractLocator) {
        Preconditions.checkArgument(!Strings.isNullOrEmpty(sessionId));
        final IVqlSessionId vqlSessionId = VqlSessionId.build(sessionId);
        StructuredLogger.addData("sessionId", vqlSessionId, "extracts", extractLocator);

        File cleanMe = null;
        try {
            final File destDir = createTempDir("Extracts");
            cleanMe = destDir;
            StructuredLogger.addData("destDir", destDir);
            // Each pointer is copied without hard linking; the first failure aborts the loop and
            // the finally block removes the whole directory, including files already copied.
            extractLocator.forEach((ExtractPointer ep) -> {
                downloadExtractToDir(destDir, ep);
            });
            StructuredLogger.addData("copiedBytes", FileUtils.sizeOfDirectory(destDir));
            cleanMe = null;
            return destDir;
        } finally {
            FileUtil.deleteAndLogFailure(cleanMe);
        }
    }

    /**
     * Downloads a geocoding database folder into destDir and returns the names of the copied files.
     */
    private List<String> downloadGeocodingFolder(File destDir, String sosType, String fileId) {
        // The sos type chooses which storage backend the folder is copied from.
        final IAccess access = m_registry.getAccess(sosType);
        try {
            final boolean success = access.copyFolder(fileId, destDir);
            if (!success) {
                throw new TableauRuntimeException(String.format("geocoding db with id %s does not exist in the repository", fileId),
                        new ServerStatusInfo(
                                new TableauErrorCode(-112296328),
                                TableauErrorSource.NeedsClassification,
                                TableauStatusCode.UNKNOWN));
            }
            // The temp directory is new, so its listing equals the copied file names.
            return Arrays.stream(FileUtil.listFiles(destDir)).map(File::getName).collect(Collectors.toList());
        } catch (Exception ex) {
            throw new TableauRuntimeException(
                    String.format("failed to download geocoding database for id %s: %s", fileId, ex.getMessage()),
                    new ServerStatusInfo(
                            new TableauErrorCode(303289350),
                            TableauErrorSource.NeedsClassification,
                            TableauStatusCode.UNKNOWN),
                    ex
            );
        }
    }

    /**
     * The single file is named after fileId in destDir.
     */
    private String downloadGeocodingSingleFile(File destDir, String sosType, String fileId) {
        final IAccess access = m_registry.getAccess(sosType);
        final Path destFile = downloadSingleFile(access, sosType, fileId, destDir.toPath());
        return destFile.getFileName().toString();
    }

    @StructuredLogging("HyperFileStoreUtil.downloadGeocodingFiles")
    public File downloadGeocodingFiles(final String sosType, final String sosId) {
        Preconditions.checkArgument(!Strings.isNullOrEmpty(sosId));
        StructuredLogger.addData("sosId", sosId);

        File cleanMe = null;
        try {
            final File destDir = createTempDir("Geocoding");
            cleanMe = destDir;
            StructuredLogger.addData("destDir", destDir);

            final List<String> copiedFiles = new ArrayList<>();
            // "geocoding" copies a whole folder and "hyper" copies one file; any other type
            // returns an empty temp directory without error.
            switch (sosType) {
                case "geocoding":
                    copiedFiles.addAll(downloadGeocodingFolder(destDir, sosType, sosId));
                    break;
                case "hyper":
                    copiedFiles.add(downloadGeocodingSingleFile(destDir, sosType, sosId));
                    break;
                default:
                    // Do nothing
                    break;
            }

            StructuredLogger.addData("copiedFiles", String.join(";", copiedFiles));
            StructuredLogger.addData("copiedBytes", FileUtils.sizeOfDirectory(destDir));
            cleanMe = null;
            return destDir;
        } finally {
            FileUtil.deleteAndLogFailure(cleanMe);
        }
    }

    @Override
    @StructuredLogging("HyperFileStoreUtil.uploadFile")
    public String uploadFile(
            @Nonnull final String sosType,
            @Nonnull final Path path,
            @Nullable final Path backupExtractDirectory) {
        StructuredLogger.addData("file", path);
        // Size is logged before the move, while path still exists.
        StructuredLogger.addData("size", path.toFile().length());
        final IAccess access = m_registry.getAccess(sosType);
        // The injection supplies the working location to fill; nothing is sent until upload is
        // called at the end.
        final Injection injection = access.injectFile();
        final File workingDest = injection.getLocations().getWorkingDest();
        StructuredLogger.addData("workingDest", workingDest, "id", injection.getId());
        try {
            // The working destination's parent may not exist yet, and Files.move would fail
            // without it.
            Files.createDirectories(workingDest.toPath().getParent());
            final Path destFilePath = injection.getLocations().getWorkingDest().toPath();

            // After this move the caller's file no longer exists at path.
            Files.move(path, destFilePath);

            if (backupExtractDirectory != null) {
                final String backupFileName = injection.getId();
                // The backup is named by the injection id and taken from the working file before
                // upload runs.
                linkOrCopy(destFilePath, backupExtractDirectory.resolve(backupFileName));
            }
        } catch (final IOException ex) {
            // On an IOException from creating directories or moving, upload is never called; the
            // injection is not cleaned up here.
            throw new UncheckedIOException(ex);
        }
        return injection.upload();
    }

    @StructuredLogging("HyperFileStoreUtil.downloadFile")
    @Nonnull
    @Override
    public Path downloadFile(
            @Nonnull final String sosType,
            @Nonnull final String sosId,
            @Nonnull final Path directory,
            @Nonnull final String filename) {
        // The directory must already exist, otherwise IllegalArgumentException is thrown; nothing
        // is created here.
        Preconditions.checkArgument(Files.exists(directory));
        StructuredLogger.addData("type", sosType);
        StructuredLogger.addData("id", sosId);
        final IAccess access = m_registry.getAccess(sosType);
        return downloadSingleFile(access, sosType, sosId, directory, filename);
    }

    @StructuredLogging("HyperFileStoreUtil.deleteFilesQuietly")
    @Override
    public int deleteFilesQuietly(
            final String sosType,
            final List<String> sosIds) {
        StructuredLogger.addData("sosIds", sosIds);
        // Each id is tried on its own; a failure is logged and collected, never rethrown. E.g.
        // three ids with one failing returns 2.
        int succesfulDeletes = 0;
        List<String> failedDeletions = new ArrayList<>();
        final IAccess access = m_registry.getAccess(sosType);
        for (final String sosId : sosIds) {
            try {
                access.delete(sosId);
                succesfulDeletes++;
            } catch (Throwable ex) {
                S_LOGGER.warn("Unable to delete file {}", sosId, ex);
                failedDeletions.add(sosId);
            }
        }
        StructuredLogger.addData("successfulDeleteCount", succesfulDeletes, "failedDeletion", failedDeletions);
        return succesfulDeletes;
    }

    private void verifyAllFilesCopied(
            @Nullable List<String> filesToCopy,
            List<String> copiedFiles,
            String extractsDescriptor) {
        // Null means all files were requested, so there is no list to check against.
        if (filesToCopy == null) {
            return;
        }
        Set<String> injectedIds = new HashSet<>(filesToCopy);
        Set<String> copiedFileSet = copiedFiles != null ? new HashSet<>(copiedFiles) : Collections.emptySet();
        // Set difference ignores extra and duplicate copied names: requested [a,b] and copied
        // [a,c] leaves {b} missing, which throws.
        Set<String> missingFiles = Sets.difference(injectedIds, copiedFileSet);
        if (!missingFiles.isEmpty()) {
            StructuredLogger.addData("missingFiles", missingFiles);
            S_LOGGER.error("Failed to copy some extracts from extract descriptor {}. Extracts missing: {}",
                    extractsDescriptor, missingFiles);
            throw new TableauRuntimeException("Failed to copy extracts, some are missing.",
                    new ServerStatusInfo(
                            new TableauErrorCode(32258393),
                            TableauErrorSource.NeedsClassification,
                            TableauStatusCode.UNKNOWN));
        }
    }

    private List<String> linkExtractsFromSos(
            IAccess access,
            String extractsDescriptor,
            @Nullable List<String> filesToCopy,
            Path destDir) {
        // A null list expands to the folder's listing; an empty or missing listing is an error
        // rather than an empty result.
        if (filesToCopy == null) {
            // caller asked to copy all files, so let's make a list of all files in the folder
            filesToCopy = access.listFilesInFolder(extractsDescriptor);
            if (filesToCopy == null || filesToCopy.isEmpty()) {
                throw new TableauRuntimeException(String.format("there are no extracts under %s", extractsDescriptor),
                        new ServerStatusInfo(
                                new TableauErrorCode(-1884228433),
                                TableauErrorSource.System,
                                TableauStatusCode.UNAVAILABLE));
            }
        }
        // Links come from the folder's resolved local location, and entries are matched by name
        // against filesToCopy with a linear list lookup.
        String srcFolderPath = access.resolveFolderLocation(extractsDescriptor);
        List<String> copiedFiles = new ArrayList<>(filesToCopy.size());
        File[] filesInSrcDir = FileUtil.listFiles(new File(srcFolderPath));
        for (File srcFile : filesInSrcDir) {
            if (filesToCopy.contains(srcFile.getName())) {
                Path dest = destDir.resolve(srcFile.getName());
                // An exception from any link aborts the loop and leaves earlier links in destDir;
                // copyExtractsFromSos then deletes them.
                m_hardLinkCreator.create(dest, srcFile.toPath());
                copiedFiles.add(srcFile.getName());
            }
        }
        return copiedFiles;
    }

    /**
     * Copies extract files from extractsDescriptor into destDir, using hardlinks if possible.
     * Fallback to regular copy in case hardlinking failed.
     *
     * Caveat: If hard linking fails part way, every file in destDir is deleted before falling back to copying.
     *
     * Warning: Whoever calls this API should therefore make sure that destDir is unique and empty.
     *
     * @param extractsDescriptor SOS storage ID to get files from
     * @param filesToCopy List of file names to copy from storage ID (use null to indicate all files)
     * @param destDir destination directory where to copy files to
     * @param allowHardLinks To allow hard linking or not
     * @return list of copied extract files from source to destination folder
     */
    @StructuredLogging("HyperFileStoreUtil.copyExtractsFromSos")
    public List<String> copyExtractsFromSos(
            String extractsDescriptor,
            @Nullable List<String> filesToCopy,
            Path destDir,
            boolean allowHardLinks) {
        StructuredLogger.addData(
                "extractsDescriptor", extractsDescriptor,
                "files", filesToCopy,
                "destDir", destDir);

        // An empty list returns at once, while null means copy everything.
        if (filesToCopy != null && filesToCopy.isEmpty()) {
            // No files to copy, Let's return to caller immediately
            return Collections.emptyList();
        }

        final IAccess access = m_registry.getAccess("extract");
        // Hard links require permission, a fileSystem primary extract store and a destDir under
        // the provider root; the source location is not checked here.
        if (allowHardLinks && m_appConfig.getString("sos.type.extract.primary").equals("fileSystem")
                && destDir.startsWith(m_fileSystemProviderRoot)) {
            List<String> copiedFiles = null;
            boolean hardLinksSuccess = false;
            try {
                copiedFiles = linkExtractsFromSos(access, extractsDescriptor, filesToCopy, destDir);
                hardLinksSuccess = true;
            } catch (Throwable t) {
                if (m_hardLinkFailureTestHook != null) {
                    m_hardLinkFailureTestHook.handle(t);
                }
                S_LOGGER.error(StructuredLogMessage.event("extract-bug-failed-to-create-hard-link",
                        "extractsDescriptor", extractsDescriptor,
                        "destDir", destDir), t);
                // Every file in destDir is deleted, including any that were there before this
                // call, which is why the method doc asks for a unique, empty destDir.
                for (final File copiedFile : FileUtil.listFiles(destDir.toFile())) {
                    FileUtil.deleteAndLogFailure(copiedFile);
                }
            }
            if (hardLinksSuccess) {
                StructuredLogger.addData("usedHardLinks", true);
                // Names requested but not found in the source folder make this throw even though
                // linking succeeded.
                verifyAllFilesCopied(filesToCopy, copiedFiles, extractsDescriptor);
                return copiedFiles;
            }
        }
        StructuredLogger.addData("usedHardLinks", false);
        if (filesToCopy != null) {
            // With an explicit list, the copy result is checked for missing names before it is
            // returned.
            List<String> copiedFiles = access.copyFilesFromFolder(extractsDescriptor, filesToCopy, destDir.toFile());
            verifyAllFilesCopied(filesToCopy, copiedFiles, extractsDescriptor);
            return copiedFiles;
        }
        // With null, the whole folder is copied, and the result is whatever destDir then contains,
        // including any entries present beforehand.
        if (!access.copyFolder(extractsDescriptor, destDir.toFile())) {
            throw new TableauRuntimeException(String.format("failed to copy extract folder %s", extractsDescriptor),
                    new ServerStatusInfo(new TableauErrorCode(-1604420474), TableauErrorSource.System, TableauStatusCode.UNAVAILABLE));
        }
        return Arrays.asList(FileUtil.list(destDir.toFile()));
    }

    /**
     * Copies a single extract file into the given directory, without hard linking.
     *
     * @param tempDir the destination directory
     * @param ep the extract file pointer
     */
    private void downloadExtractToDir(final File tempDir, final ExtractPointer ep) {
        // Hard linking is disabled, so the file is always a real copy.
        downloadExtract(ep, tempDir.toPath(), false);
    }


}
