package com.elverel.domain.publishing.extracts;

import com.elverel.domain.content.publishing.Metrics;
import com.elverel.domain.content.publishing.PublishParams;
import com.elverel.domain.content.publishing.PublishingClientType;
import com.elverel.domain.fileupload.IFileUpload;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * Parameters for the update extract action.
 */
public final class UpdateExtractParams extends PublishParams
{
    // The path to the extract residing in the filestore.
    private final String m_extractPath;

    // The name of the extract.
    private final String m_datasourceName;

    // The project ID to store the extract in.
    private final Integer m_projectId;

    // This is the URL name of the tenant.
    private final String m_repositoryUrl;

    // This determines how the extract is updated.
    private final String m_updateMode;

    // This determines if the extract will be encrypted
    // If null, the encryption state of the current extract will be preserved
    // If false, the encryption is removed, if true the extract is encrypted during
    // compute.
    private final Boolean m_encryptExtracts;

    // The language to use for computing metadata.
    private final String m_languageCode;

    // Additional information for publishing that is not specific to the
    // datasources being updated.
    private final Metrics m_metrics;

    // List of FileUploads to be deleted after process execution
    private final List<IFileUpload> m_fileUploadsToDelete;

    // List of files (temp datasource executions, etc) to be deleted after process execution.
    private final List<File> m_tempFilesToDelete;

    /**
     * Reachable only through build(). Every field is copied straight from the builder. Optional
     * fields the caller never set stay null here.
     */
    private UpdateExtractParams(UpdateExtractParamsBuilder builder)
    {
        // The request id and user agent are read from metrics. The builder constructor rejects
        // null metrics, so this dereference cannot fail on metrics itself.
        super(builder.m_metrics.getRequestId(),
                builder.m_publishingClientType,
                builder.m_metrics.getUserAgent());

        this.m_extractPath = builder.m_extractPath;
        this.m_datasourceName = builder.m_datasourceName;
        this.m_projectId = builder.m_projectId;
        this.m_repositoryUrl = builder.m_repositoryUrl;
        this.m_updateMode = builder.m_updateMode;
        this.m_languageCode = builder.m_languageCode;
        this.m_metrics = builder.m_metrics;
        this.m_encryptExtracts = builder.m_encryptExtracts;
        // The builder's own lists are passed by reference, not copied. Anything added to the
        // builder after build() is also seen by every instance it already built.
        this.m_fileUploadsToDelete = builder.m_fileUploadsToDelete;
        this.m_tempFilesToDelete = builder.m_tempFilesToDelete;
    }

    public String getExtractPath()
    {
        return m_extractPath;
    }

    public String getDatasourceName()
    {
        return m_datasourceName;
    }

    public Integer getProjectId()
    {
        return m_projectId;
    }

    public String getRepositoryUrl()
    {
        return m_repositoryUrl;
    }

    public String getUpdateMode()
    {
        return m_updateMode;
    }

    public String getLanguageCode()
    {
        return m_languageCode;
    }

    public Metrics getMetrics()
    {
        return m_metrics;
    }

    public Boolean getEncryptExtracts()
    {
        return m_encryptExtracts;
    }

    /**
     * Overrides the PublishParams hook. It returns the live list, which is never null and is empty
     * when nothing was added.
     */
    @Override
    protected List<IFileUpload> getFileUploadsToDelete()
    {
        return m_fileUploadsToDelete;
    }

    @Override
    protected List<File> getTempFilesToDelete()
    {
        return m_tempFilesToDelete;
    }

    /**
     * The only way to create params. Metrics and client type are mandatory and fail fast. All
     * other values are optional.
     */
    public static UpdateExtractParamsBuilder builder(Metrics metrics, PublishingClientType publishingClientType)
    {
        return new UpdateExtractParamsBuilder(metrics, publishingClientType);
    }

    /**
     * Builds UpdateExtractParams.
     */
    public static final class UpdateExtractParamsBuilder
    {
        private String m_extractPath;

        private String m_datasourceName;

        // The project ID to store the extract in.
        private Integer m_projectId;

        // This is the URL name of the tenant.
        private String m_repositoryUrl;

        private String m_updateMode;

        private Boolean m_encryptExtracts;

        private String m_languageCode ;

        // List of FileUploads to be deleted after process execution
        private final List<IFileUpload> m_fileUploadsToDelete;

        // List of files (temp datasource executions, etc) to be deleted after process execution.
        private final List<File> m_tempFilesToDelete;

        private final PublishingClientType m_publishingClientType;

        // Additional information for Publish Extract that is not specific to the datasource being updated.
        private final Metrics m_metrics;

        /**
         * The lists are created here, so the deletion getters never return null.
         */
        private UpdateExtractParamsBuilder(Metrics metrics, PublishingClientType publishingClientType)
        {
            //Fail if metrics are null.
            m_metrics = Objects.requireNonNull(metrics);

            //Fail if publishingClientType is null.
            m_publishingClientType = Objects.requireNonNull(publishingClientType);

            m_fileUploadsToDelete = new ArrayList<>();
            m_tempFilesToDelete = new ArrayList<>();
        }

        public UpdateExtractParamsBuilder setExtractPath(String extractPath)
        {
            m_extractPath = extractPath;
            return this;
        }

        public UpdateExtractParamsBuilder setDatasourceName(String datasourceName)
        {
            m_datasourceName = datasourceName;
            return this;
        }

        public UpdateExtractParamsBuilder setProjectId(Integer projectId)
        {
            m_projectId = projectId;
            return this;
        }

        public UpdateExtractParamsBuilder setRepositoryUrl(String repositoryUrl)
        {
            m_repositoryUrl = repositoryUrl;
            return this;
        }

        public UpdateExtractParamsBuilder setUpdateMode(String updateMode)
        {
            m_updateMode = updateMode;
            return this;
        }

        public UpdateExtractParamsBuilder setLanguageCode(String languageCode)
        {
            m_languageCode = languageCode;
            return this;
        }

        public UpdateExtractParamsBuilder setEncryptExtracts(Boolean encryptedExtracts)
        {
            m_encryptExtracts = encryptedExtracts;
            return this;
        }

        /**
         * The file upload to be deleted after the request processing.
         *
         * @param fileUpload   the file upload
         * @return  builder
         */
        public UpdateExtractParamsBuilder setFileUploadToDelete(IFileUpload fileUpload)
        {
            // Despite its name, this appends rather than replaces. Null is ignored, so an optional
            // upload can be passed without a check. Duplicates are not filtered.
            if (fileUpload != null) {
                m_fileUploadsToDelete.add(fileUpload);
            }
            return this;
        }

        /**
         * Adds a temporary file to be deleted after the request processing is finished.
         *
         * @param file   the temp file
         * @return  builder
         */
        public UpdateExtractParamsBuilder setFileToDelete(File file)
        {
            // Appends, like setFileUploadToDelete. Null files are skipped, and the same file may
            // be added twice.
            if (file != null)
            {
                m_tempFilesToDelete.add(file);
            }
            return this;
        }

        /**
         * Does no validation. Repeated calls give separate instances that share the same deletion
         * lists.
         */
        public UpdateExtractParams build()
        {
            return new UpdateExtractParams(this);
        }
    }
}
