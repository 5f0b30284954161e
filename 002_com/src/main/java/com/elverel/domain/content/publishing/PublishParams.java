package com.elverel.domain.content.publishing;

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
}
