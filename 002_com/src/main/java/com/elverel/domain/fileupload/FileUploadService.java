/*
 * Manages resumable file uploads. createUpload stores a size-zero record whose id embeds a
 * numbered upload directory, a random UUID and this server's instance id. Each append call then
 * writes one chunk at the recorded size and stores the file's new length, so a client must send
 * chunks in order and may resend the offset it expects. getStatus reads that record back, and the
 * delete methods remove the record and its file. deleteExpiredUploads is a periodic sweep that
 * removes expired records first and then purges old files from the uploads root. Every operation
 * is annotated onto a metric and logged as a JSON line built by toLog.
 */
package com.elverel.domain.fileupload;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.google.common.collect.Lists;
import com.vallalor.core.config.IAppConfig;
import com.vallalor.publishing.metrics.contracts.IMetric;
import com.vallalor.publishing.metrics.contracts.IStoppable;
import com.vallalor.siteisolation.ICrossSiteQueryHandler;
import com.elverel.config.ServiceRegistrationHolder;
import com.elverel.core.service.IPurgeDirectoryService;
import com.elverel.domain.content.ContentNotFoundException;
import com.elverel.domain.exception.FileUploadException;
import com.elverel.domain.fileupload.appenders.IUploadAppender;
import com.elverel.domain.fileupload.entity.FileUpload;
import com.elverel.domain.user.IAuthenticatedUser;
import com.elverel.domain.user.IUser;
import com.elverel.instrumentation.Instrumented;

import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.BitSet;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.UUID;
import java.util.concurrent.ThreadLocalRandom;
import java.util.stream.Collectors;

import javax.persistence.NoResultException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

@Component
public class FileUploadService implements IFileUploadService {

    private final IAppConfig m_app;

    @Autowired
    private IFileUploadDao m_fileUploadDao;

    @Autowired
    private IPurgeDirectoryService m_purgeDirectoryService;

    @Autowired
    private IUploadAppender m_uploadAppender;

    @Autowired
    private ServiceRegistrationHolder m_registrationHolder;

    @Autowired
    private ICrossSiteQueryHandler m_crossSiteQueryHandler;

    protected Logger m_logger = LoggerFactory.getLogger(FileUploadService.class);

    @Autowired
    public IFileUploadServiceMetricSource m_metricSource;

    /**
     * Fixed at construction and unmodifiable; createUploadChecksum accepts only algorithms found
     * here.
     */
    private final Collection<SupportedChecksumHashAlgorithm> m_supportedChecksumHashAlgorithms;

    /**
     * Reads vizportal.supported_checksum_types as a list of enum names. A null or empty list means
     * every constant is allowed. Otherwise each name goes through valueOf, which is case-sensitive
     * and keeps the configured order and any duplicates. An unknown name throws
     * IllegalArgumentException and so makes construction fail.
     */
    private Collection<SupportedChecksumHashAlgorithm> createSupportedChecksumHashAlgorithms() {
        List<String> checksumAlgorithms = m_app.getPropertyAsList("vizportal.supported_checksum_types", String.class);
        if (checksumAlgorithms == null || checksumAlgorithms.isEmpty()) {
            // by default all algorithms are supported, in reverse declaration order
            List<SupportedChecksumHashAlgorithm> hashAlgorithmList = Arrays.stream(SupportedChecksumHashAlgorithm.values()).collect(Collectors.toList());
            // Reversal puts the last-declared constant first, giving the default collection its
            // documented order.
            Collections.reverse(hashAlgorithmList);
            return Collections.unmodifiableCollection(hashAlgorithmList);
        }
        return Collections.unmodifiableCollection(checksumAlgorithms.stream().map(algo -> SupportedChecksumHashAlgorithm.valueOf(algo)).collect(Collectors.toList()));
    }

    /**
     * Constructor injection ensures m_app is set when the algorithm list is built; field-injected
     * collaborators are not yet available here.
     */
    @Autowired
    public FileUploadService(final IAppConfig appConfig) {
        this.m_app = appConfig;
        this.m_supportedChecksumHashAlgorithms = createSupportedChecksumHashAlgorithms();
    }

    @Override
    public Collection<SupportedChecksumHashAlgorithm> getSupportedChecksumHashAlgorithms() {
        return m_supportedChecksumHashAlgorithms;
    }

    @Override
    public Optional<IUploadChecksum> createUploadChecksum(Optional<String> checksum) {
        // the supported format is [supported_checksum_hash_algorithm]:[hash] - i.e.) SHA1:CE71F60A743F103D65AB9102E14DDB4E1C387E83
        if (checksum.isPresent()) {
            String fullChecksumWithAlgorithmPrefix = checksum.get();
            String[] parts = fullChecksumWithAlgorithmPrefix.split(":");
            if (parts.length != 2) {
                throw new FileUploadException("errors.upload.integrity_check");
            }
            // Upper-casing lets "sha1" match; a name that is no enum constant is rejected with
            // FileUploadException.
            final SupportedChecksumHashAlgorithm checksumHashAlgorithm;
            try {
                checksumHashAlgorithm = SupportedChecksumHashAlgorithm.valueOf(parts[0].toUpperCase());
            } catch (IllegalArgumentException ex) {
                throw new FileUploadException("errors.upload.integrity_check");
            }
            // A name that is a valid constant but absent from the configured list falls through to
            // the exception below.
            if (getSupportedChecksumHashAlgorithms().stream().anyMatch(algo -> algo.equals(checksumHashAlgorithm))) {
                // The returned object captures the parsed algorithm and the hash string from the
                // split array.
                return Optional.of(new IUploadChecksum() {

                    @Override
                    public SupportedChecksumHashAlgorithm getChecksumHashAlgorithm() {
                        return checksumHashAlgorithm;
                    }

                    @Override
                    public String getChecksum() {
                        return parts[1];
                    }

                });
            }
             throw new FileUploadException("errors.upload.integrity_check");
        }
        return Optional.empty();
    }

    /**
     * Builds "<directory number>:<32 hex chars>-<instance id>", for example "17:...-node1". Each
     * call scans the uploads root through getUploadDirectory.
     */
    private String createUploadId(ProcessType processType) {
        String uuid = UUID.randomUUID().toString().replace("-", "");
        return String.format("%s:%s-%s",
                getUploadDirectory(),
                uuid,
                m_registrationHolder.getId().getInstanceId());
    }

    @Instrumented("service.fileUpload.createUpload")
    public String createUpload(IAuthenticatedUser user, ProcessType processType) {
        IMetric metric = m_metricSource.create();

        metric.annotate("operation", "create");
        addUserMetrics(user, metric);
        metric.annotate("process_type", processType.name());
        String uploadId = createUploadId(processType);

        String persistedUploadId = metric.run("persist", () ->
            createUploadTransactional(user, uploadId));
        m_logger.info(toLog("Creating the file upload", user, null,
                            "uploadId", persistedUploadId));
        metric.annotate("upload_id", persistedUploadId);
        metric.report();
        return persistedUploadId;
    }

    /**
     * Creates the record with size 0 and with the owner and site taken from the authenticated
     * user. A persist failure rolls back on any Exception.
     */
    @Transactional(
        rollbackFor = Exception.class,
        propagation = Propagation.REQUIRED)
    public String createUploadTransactional(IAuthenticatedUser authUser, String uploadId) {
        FileUpload fileUpload = new FileUpload();
        IUser user = authUser.getUser();
        fileUpload.setOwnerId(user.getId());
        fileUpload.setSiteId(user.getSiteId());
        fileUpload.setFileSize(0L);
        fileUpload.setUploadId(uploadId);
        m_fileUploadDao.persist(fileUpload);
        uploadId = fileUpload.getUploadId();
        return uploadId;
    }

    /**
     * Directory numbers range from 0 to 32767. The same value stands in as the file count of a
     * directory that cannot be listed.
     */
    static final int MAX_DIRECTORY_COUNT = 32768;;

    // 1. Prefer previously used directories.
    // 2. Consider all directories equally.
    @Instrumented("service.fileUpload.getUploadDirectory")
    String getUploadDirectory() {
        int selectedDirectory;

        File uploadsRoot = new File(m_app.getString("wgserver.file_uploads.dir"));

        if (!uploadsRoot.exists())
        {
            selectedDirectory = ThreadLocalRandom.current().nextInt(MAX_DIRECTORY_COUNT);
            return "" + selectedDirectory;
        }

        // File.list returns null when the root cannot be read, which is treated here as having no
        // subdirectories.
        String[] uploadDirectories = uploadsRoot.list(new UploadDirFileFilter()) == null ? new String [] {}: uploadsRoot.list(new UploadDirFileFilter());
        List<String> uploadDirNames = Lists.newArrayList(uploadDirectories);
        Collections.shuffle(uploadDirNames);
        // A directory is reused while it holds fewer files than there are upload directories
        int maxFileCount = uploadDirNames.size();

        BitSet usedDirs = new BitSet(MAX_DIRECTORY_COUNT);
        for (String uploadDirName : uploadDirNames) {
            File uploadDir = new File(uploadsRoot, uploadDirName);
            // A subdirectory that cannot be listed counts as full, so it is never picked for
            // reuse.
            int uploadFileCount = uploadDir.list() == null ? MAX_DIRECTORY_COUNT : uploadDir.list().length;
            String uploadDirNumber = uploadDir.getName().replace("uploads_", "");

            if (uploadFileCount < maxFileCount) {
                return uploadDirNumber;
            }
            // Full directories are marked in the bitset so the fallback avoids them. A suffix that
            // is not a decimal number throws NumberFormatException here.
            usedDirs.set(Integer.parseInt(uploadDirNumber, 10));
        }

        // all of the used directories are full, try an unused one.
        int selectedUnusedDir = ThreadLocalRandom.current().nextInt(MAX_DIRECTORY_COUNT);
        // nextClearBit searches upward from a random start. If every bit from there up to 32767 is
        // set, the search goes downward instead. Example: with start 100 and bits 100 to 102 set,
        // 103 is chosen.
        if (usedDirs.nextClearBit(selectedUnusedDir) < MAX_DIRECTORY_COUNT) {
            selectedUnusedDir = usedDirs.nextClearBit(selectedUnusedDir);
        } else {
            selectedUnusedDir = usedDirs.previousClearBit(selectedUnusedDir);
        }

        return "" + selectedUnusedDir ;
    }

    private boolean fileExists(IFileUpload fileUpload) {
        return Files.exists(fileUpload.getAbsolutePath());
    }

    /**
     * Missing parent directories are created first. createFile throws if the file already exists,
     * which is why callers check fileExists beforehand.
     */
    private void createUploadFile(IFileUpload upload) throws IOException {
        Path uploadFile = upload.getAbsolutePath();
        Files.createDirectories(uploadFile.getParent());
        Files.createFile(uploadFile);
    }

    @Override
    public IFileUpload append(IAuthenticatedUser user, String uploadId, InputStream inputStream, Optional<Long> offset,
                              Optional<IUploadChecksum> uploadChecksum) throws Exception {
        IMetric metric = m_metricSource.create();
        IStoppable appendDuration = metric.start("duration");

        try {
            metric.annotate("operation", "append");
            addUserMetrics(user, metric);
            metric.annotate("upload_id", uploadId);
            metric.annotate("has_checksum", uploadChecksum.isPresent());
            if (uploadChecksum.isPresent()) {
                metric.annotate("checksum_hash_algorithm", uploadChecksum.get().getChecksumHashAlgorithm());
            }
            IFileUpload fileUpload = findByOwnerAndUploadId(user, uploadId);

            if (offset.isPresent()) {
                Long offsetValue = offset.get();
                metric.annotate("offset", offsetValue);

                // Both sides are Long, so equals compares values rather than references.
                if (!fileUpload.getFileSize().equals(offsetValue)) {
                    m_logger.info(toLog("User tried to append to file upload with an offset that does not match recorded file size",
                                        user, fileUpload,
                                        "offset", offsetValue.toString()));
                    throw new FileUploadException("errors.upload.wrong_offset");
                }
            }

            return append(user, fileUpload, inputStream, uploadChecksum, metric);
        } catch (Exception e) {
            metric.annotate("success", "FALSE");
            metric.markException(e, "File Upload Append Failure");
            throw e;
        } finally {
            appendDuration.stop();
            metric.report();
        }
    }

    /**
     * Writes the stream at the recorded size, always closes the stream, and stores the file's
     * actual length as the new size. A failure while closing is only logged, so it does not hide
     * the append result.
     */
    private IFileUpload append(IAuthenticatedUser user, IFileUpload fileUpload, InputStream inputStream,
                               Optional<IUploadChecksum> uploadChecksum, IMetric metric) throws Exception {
        Long offset = fileUpload.getFileSize();
        Path uploadFilePath = fileUpload.getAbsolutePath();

        m_logger.info(toLog("User appending to file upload",
                            user,
                            fileUpload,
                            "offset",
                            offset.toString(),
                            "hasChecksum", Boolean.toString(uploadChecksum.isPresent())
        ));
        metric.annotate("file_path", uploadFilePath.toString());

        // Create the upload file if necessary.
        if (offset == 0 && !fileExists(fileUpload)) {
            metric.annotate("created_file", "true");
            createUploadFile(fileUpload);
            m_logger.info("Created upload file for user {}: {}", user, fileUpload);
        }

        File uploadFile = uploadFilePath.toFile();

        try {
            m_uploadAppender.append(uploadFile, offset, inputStream, uploadChecksum);
        } finally {
            try {
                inputStream.close();
            } catch (IOException ex) {
                m_logger.warn("Exception closing the upload inputstream", ex);
            }
        }

        // Only reached after a successful append. Example: an offset of 1024 and a final length of
        // 3072 record 2048 bytes written.
        long byteswritten = uploadFile.length() - offset; 
        metric.annotate("bytes_written", byteswritten);

        // The stored size is the on-disk length rather than offset plus stream length, so the next
        // offset check matches the file.
        return metric.run("update", () -> updateUploadEntry(user, fileUpload, uploadFile.length()));
    }

    @Transactional(
        rollbackFor = Exception.class,
        propagation = Propagation.REQUIRED)
    IFileUpload updateUploadEntry(IAuthenticatedUser user, IFileUpload fileUpload, long size) {
        IFileUpload uploadFile = null;
        long oldFileSize = fileUpload.getFileSize();
        FileUpload fileUploadEntity = m_fileUploadDao.findByUploadIdAndOwnerId(fileUpload.getUploadId(), user);
        fileUploadEntity.setFileSize(size);
        // set new ip Address if none was set before.
        if (fileUploadEntity.getIpAddress() == null) {
            fileUploadEntity.setIpAddress(m_registrationHolder.getInfo().getHost());
        }
        fileUploadEntity = m_fileUploadDao.merge(fileUploadEntity);
        uploadFile = new com.elverel.domain.fileupload.FileUpload(fileUploadEntity,
                                                                          m_app.getString("wgserver.file_uploads.dir"));
        m_logger.info(toLog("Persisted upload entry", user,
                            uploadFile,
                            "newFileSize", Long.toString(size),
                            "oldFileSize", Long.toString(oldFileSize)));
        return uploadFile;
    }
    
    @Override
    @Transactional(
            readOnly = true,
            noRollbackFor = Exception.class)
    public IFileUpload findByOwnerAndUploadId(IAuthenticatedUser user, String uploadId) {
        // Read-only lookup by both upload id and owner. noRollbackFor lets a failed lookup leave a
        // surrounding transaction able to commit.
        FileUpload fileUpload = m_fileUploadDao.findByUploadIdAndOwnerId(uploadId, user);
        return new com.elverel.domain.fileupload.FileUpload(fileUpload, m_app.getString("wgserver.file_uploads.dir"));
    }

    @Transactional(
        rollbackFor = Exception.class,
        propagation = Propagation.REQUIRED)
    @Override
    public void deleteByOwnerAndUploadId(IAuthenticatedUser user, String uploadId) {
        FileUpload entity;
        try {
            entity = m_fileUploadDao.findByUploadIdAndOwnerId(uploadId, user);
        } catch (NoResultException ex) {
            m_logger.warn("Cannot delete file associated with user id {} and upload id {} because it does not exist.",
                          user.getUserId(), uploadId, ex);
            return;
        }

        String uploadsDirectory = m_app.getString("wgserver.file_uploads.dir");
        // The record stores a path relative to the configured uploads root.
        Path twbPath = Paths.get(uploadsDirectory, entity.getRelativePath());
        m_logger.info("Deleting file {} for file upload {}", twbPath.toString(), uploadId);
        try {
            Files.deleteIfExists(twbPath);
            m_fileUploadDao.deleteByUploadIdAndOwnerId(uploadId, user);
        } catch (IOException ex) {
            m_logger.error("Error while deleting upload. " + ex.getMessage());
        }
    }

    @Override
    public void deleteByOwnerAndUploads(IAuthenticatedUser user, Collection<IFileUpload> uploadedFilesToDelete) {
        uploadedFilesToDelete.stream()
            .filter(Objects::nonNull)
            .forEach(fileUpload -> {
                        m_logger.info("Deleting file upload: " + fileUpload.getUploadId());
                        FileUploadService.this.deleteByOwnerAndUploadId(user, fileUpload.getUploadId());
                    }
                );
    }

    @Override
    public IFileUpload getStatus(IAuthenticatedUser user, String uploadId) {
        IFileUpload fileUpload = findByOwnerAndUploadId(user, uploadId);
        m_logger.info(toLog("Getting status of file upload",
                            user,
                            fileUpload));
        Path uploadFilePath = fileUpload.getAbsolutePath();

        if (!Files.exists(uploadFilePath)) {
            if (fileUpload.getFileSize() != 0) {
                throw new ContentNotFoundException(IFileUpload.class, uploadId);
            }
        }

        return fileUpload;
    }

    /**
     * Delete all file_uploads records that are older than the expiration time.
     */
    @Override
    public void deleteExpiredUploads() {
        try {
            String uploadsDir = m_app.getString("wgserver.file_uploads.dir");
            Integer expirationInSeconds = m_app.getInt("wgserver.file_uploads.expiry_s");

            deleteExpiredUploads(expirationInSeconds);
            m_purgeDirectoryService.purgeDirectory(uploadsDir, expirationInSeconds.intValue());
        } catch (Exception exc) {
            m_logger.info("Exception while deleting expired file_upload records: " + exc.getMessage());
        }
    }

    @Override
    @Transactional(
        rollbackFor = Exception.class,
        propagation = Propagation.REQUIRED)
    public void deleteBySiteId(IAuthenticatedUser user) {
        m_logger.info(toLog("deleting all file uploads for site ",
                            user,
                            null,
                            "siteID: ", "" + user.getSiteId()));
        m_fileUploadDao.deleteBySiteId(user.getSiteId());
    }

    @Transactional(
        rollbackFor = Exception.class,
        propagation = Propagation.REQUIRED)
    private void deleteExpiredUploads(Integer expirationInSeconds) {
        int cnt = 0;
        cnt = m_crossSiteQueryHandler.makeCrossSiteQuery(
                "Getting all expired uploads",
                () -> m_fileUploadDao.deleteExpiredUploads(expirationInSeconds));
        m_logger.info(String.format("Deleted %s file_upload records", cnt));
    }

    /**
     * Builds a one-line JSON log entry. args are read as key/value pairs, a trailing unpaired key
     * is ignored, and any pair with a null element is skipped. Example: ("offset","512","x") adds
     * only "offset":"512".
     */
    String toLog(String logText, IAuthenticatedUser user, IFileUpload upload,
                 String ... args) {
        ObjectMapper jsonBuilder = new ObjectMapper();
        ObjectNode json = jsonBuilder.createObjectNode();
        json.put("text", logText);

        if (user != null) {
            json.put("userId", user.getUserId());
            json.put("siteId", user.getSiteId());
        }

        if (upload != null) {
            json.put("uploadId", upload.getId());

            // A null path is logged as the string "null", so a view without a path still logs.
            String path = upload.getAbsolutePath() == null ? "null" : upload.getAbsolutePath().toString();
            json.put("filePath", path);
            json.put("fileSize", upload.getFileSize().toString());
        }

        for(int k = 0; k+1 < args.length; k += 2) {
            if (args[k] == null || args[k+1] == null) {
                continue;
            }
            json.put(args[k], args[k+1]);
        }

        return json.toString();
    }

    private void addUserMetrics(IAuthenticatedUser user, IMetric metric) {
        metric.annotate("user_id", Integer.toString(user.getUserId()));
        metric.annotate("site_id", Integer.toString(user.getSiteId()));
    }

    /**
     * Limits the scan of the uploads root to names carrying the "uploads_" prefix that
     * getUploadDirectory strips.
     */
    private static final class UploadDirFileFilter implements FilenameFilter {
        @Override
        public boolean accept(File dir, String name) {
            return dir.isDirectory() && name.startsWith("uploads_");
        }
    }
}
