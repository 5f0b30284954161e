package com.elverel.domain.content.publishing;

import com.elverel.domain.fileupload.IFileUpload;

import java.io.File;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

public class PublishParams
{
    private final String m_requestId;
    private final PublishingClientType m_publishingClientType;
    private final String m_userAgent;

    /**
     * All three values are required. A null for any of them throws NullPointerException here, so
     * the getters never return null.
     */
    public PublishParams(String requestId, PublishingClientType publishingClientType, String userAgent)
    {
        m_requestId = Objects.requireNonNull(requestId);
        m_publishingClientType = Objects.requireNonNull(publishingClientType);
        m_userAgent = Objects.requireNonNull(userAgent);
    }

    public String getRequestId()
    {
        return m_requestId;
    }

    public PublishingClientType getPublishingClientType()
    {
        return m_publishingClientType;
    }

    public String getUserAgent()
    {
        return m_userAgent;
    }

    /**
     * File uploads to delete once the publish is processed. None by default; subclasses that
     * collect them override this.
     */
    protected List<IFileUpload> getFileUploadsToDelete()
    {
        return Collections.emptyList();
    }

    /**
     * Temporary files to delete once the publish is processed. None by default; subclasses that
     * collect them override this.
     */
    protected List<File> getTempFilesToDelete()
    {
        return Collections.emptyList();
    }
}
