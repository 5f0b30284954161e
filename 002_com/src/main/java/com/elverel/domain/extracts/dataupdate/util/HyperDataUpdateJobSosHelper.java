/*
 * Turns an uploaded file into a stored source artifact for a data update job and cleans up both
 * uploads and job artifacts. uploadSourceArtifacts checks the upload's size against a configured
 * limit and classifies the file by its content bytes through FileTypeDetector. A Parquet file must
 * also pass a per-site enablement check. The file is then stored through the artifact service, and
 * the stored artifact is described as a single SourceArtifact. Whether this succeeds or throws,
 * the upload itself is deleted at the end, so callers must not touch it afterwards.
 */
package com.elverel.domain.extracts.dataupdate.util;

import com.vallalor.core.config.IAppConfig;
import com.elverel.core.FeatureFlags;
import com.elverel.domain.content.extracts.ExtractApiErrorCode;
import com.elverel.domain.exceptions.FeatureNotEnabledException;
import com.elverel.domain.exceptions.FileTooLargeException;
import com.elverel.domain.extracts.dataupdate.DataUpdateErrorCode;
import com.elverel.domain.extracts.dataupdate.IDataUpdateJobArtifact;
import com.elverel.domain.extracts.dataupdate.IDataUpdateJobArtifactService;
import com.elverel.domain.extracts.dataupdate.SourceArtifact;
import com.elverel.domain.extracts.dataupdate.SourceFileType;
import com.elverel.domain.featureservice.IOnlineFeatureService;
import com.elverel.domain.fileupload.IFileUpload;
import com.elverel.domain.fileupload.IFileUploadService;
import com.elverel.domain.server.exception.TableauServerException;
import com.elverel.domain.user.IAuthenticatedUser;
import com.elverel.server.status.reporting.ServerStatusInfo;
import com.elverel.server.status.reporting.TableauErrorCode;
import com.elverel.server.status.reporting.TableauErrorSource;
import com.elverel.server.status.reporting.TableauRuntimeException;
import com.elverel.server.status.reporting.TableauStatusCode;

import java.io.IOException;
import java.nio.file.Path;
import java.util.Collections;
import java.util.List;

import javax.annotation.Nonnull;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class HyperDataUpdateJobSosHelper {
    /**
     * Configuration key whose value is read as megabytes and converted to bytes before the size
     * comparison.
     */
    private static final String MAX_CHANGE_SIZE = "api.server.update_uploaded_file.max_size_in_mb";

    private final IAppConfig m_appConfig;
    private final IFileUploadService m_fileUploadService;
    private final IDataUpdateJobArtifactService m_dataUpdateJobArtifactService;
    private final IOnlineFeatureService m_onlineFeatureService;

    @Autowired
    public HyperDataUpdateJobSosHelper(
        IAppConfig appConfig,
        IFileUploadService fileUploadService,
        IDataUpdateJobArtifactService dataUpdateJobArtifactService,
        IOnlineFeatureService onlineFeatureService
    ) {
        m_appConfig = appConfig;
        m_fileUploadService = fileUploadService;
        m_dataUpdateJobArtifactService = dataUpdateJobArtifactService;
        m_onlineFeatureService = onlineFeatureService;
    }

    /**
     * Maps the detector's type to the artifact service's file type, and a null input gives null.
     * There is no default branch, so the throw after the switch is reached only for a constant
     * that no case lists.
     */
    private static IDataUpdateJobArtifact.FileType toDataUpdateJobArtifactFileType(FileTypeDetector.Type type) {
        if (type == null) {
            return null;
        }
        switch (type) {
            case HYPER:
                return IDataUpdateJobArtifact.FileType.HYPER;
            case PARQUET:
                return IDataUpdateJobArtifact.FileType.PARQUET;
        }
        throw new IllegalArgumentException();
    }

    /**
     * Same mapping as above, but for the type recorded in the returned SourceArtifact. The default
     * branch throws for any type that is not listed.
     */
    private static SourceFileType toSourceFileType(FileTypeDetector.Type type) {
        if (type == null) {
            return null;
        }
        switch (type) {
            case HYPER:
                return SourceFileType.HYPER;
            case PARQUET:
                return SourceFileType.PARQUET;
            default:
                throw new IllegalArgumentException();
        }
    }

    public IFileUploadService getFileUploadService() {
        return m_fileUploadService;
    }

    /**
     * Returns a one-element list. fileUpload and authUser must be non-null because the finally
     * block dereferences them even on failure.
     */
    @Nonnull
    public List<SourceArtifact> uploadSourceArtifacts(
        IFileUpload fileUpload,
        IAuthenticatedUser authUser,
        Integer jobId
    ) {
        // The finally block deletes the upload after every outcome, including a size rejection, an
        // unrecognised type, a disabled feature or a storage failure.
        try {
            // Validate file size.

            Path fileUploadPath = fileUpload.getAbsolutePath();
            // The arithmetic is done in long. For example, a configured 100 gives 100 * 1024 *
            // 1024 = 104,857,600 bytes. Because the test is strictly greater-than, a file of
            // exactly that size is accepted.
            long fileSizeLimit = m_appConfig.getLong(MAX_CHANGE_SIZE) * 1024 * 1024;
            if (fileUpload.getFileSize() > fileSizeLimit) {
                String message = String.format("Size of extract change file exceeded the size limit."
                    + " Extract file size %s."
                    + " Size limit %s",
                    fileUpload.getFileSize(),
                    fileSizeLimit);
                throw new FileTooLargeException(ExtractApiErrorCode.EXTRACT_FILE_TOO_LARGE, message);
            }

            // Detect the file type.

            FileTypeDetector.Type type;
            // Classification reads the file's bytes, not its extension. Types are tried in enum
            // order, HYPER then PARQUET, and the first whose magic matches wins.
            try {
                type = FileTypeDetector.detectFileType(fileUploadPath);
            } catch (IOException ex) {
                throw new TableauRuntimeException(
                    "An I/O error occurred during `uploadSourceArtifacts()`.",
                    new ServerStatusInfo(
                        new TableauErrorCode(-354280594),
                        TableauErrorSource.System,
                        TableauStatusCode.INTERNAL),
                    ex);
            }
            // A null type means no magic matched, which covers empty files and files too short to
            // hold the magic.
            if (type == null) {
                throw new TableauServerException(DataUpdateErrorCode.ERROR_INVALID_SOURCE_DATA_FILE,
                    "The uploaded source data file is invalid or of a type"
                    + " that is not supported.",
                        new ServerStatusInfo(
                            new TableauErrorCode(-1030962644),
                            TableauErrorSource.Client,
                            TableauStatusCode.INVALID_ARGUMENT));
            }
            // Only Parquet is gated here. A HYPER file goes straight on to storage.
            if (type == FileTypeDetector.Type.PARQUET) {
                if (!isParquetEnabledForSite(authUser.getUser().getLuid(), authUser.getSiteLuid())) {
                    throw new FeatureNotEnabledException(
                        "Support for source data files of type Apache Parquet is not enabled for this site.");
                }
            }

            // Store the file using DataUpdateJobArtifactService.

            IDataUpdateJobArtifact artifact = m_dataUpdateJobArtifactService.uploadArtifact(fileUpload.getSiteId(),
                fileUpload.getAbsolutePath(),
                toDataUpdateJobArtifactFileType(type),
                jobId);

            // We simply use the artifact name as the logical name.

            String logicalName = artifact.getName();

            // The numeric artifact id becomes the string storage id that lets the artifact be
            // found again later.
            String storageId = String.valueOf(artifact.getId());

            SourceArtifact info =
                new SourceArtifact(SourceArtifact.StorageType.DATA_UPDATE_JOB_ARTIFACT,
                    storageId,
                    logicalName,
                    toSourceFileType(type));
            return Collections.singletonList(info);
        } finally {
            // Delete upload.

            m_fileUploadService.deleteByOwnerAndUploadId(authUser, fileUpload.getUploadId());
        }
    }

    /** Deletes the data update job artifacts of the given job. */
    public void deleteResourceUsageEntries(int jobId) {
        // Passes the single job id as a one-element list to the bulk delete.
        m_dataUpdateJobArtifactService.deleteArtifactsByJobIds(Collections.singletonList(jobId));
    }

    /**
     * The flag is checked first, and while it is off the online feature service is never called.
     * When the flag is on, the result comes from the service, and true is passed as that call's
     * default value.
     */
    private boolean isParquetEnabledForSite(String userLuid, String siteLuid) {
        // Check feature flag:

        if (!FeatureFlags.isFeatureFlagSet(m_appConfig, "Hyper_ParquetForPushUpdateAPI")) {
            return false;
        }

        // Check online feature service:

        return m_onlineFeatureService.getTreatmentBooleanWithDefault("hyper.upload_parquet.enabled",
            userLuid,
            siteLuid,
            true);
    }

}
