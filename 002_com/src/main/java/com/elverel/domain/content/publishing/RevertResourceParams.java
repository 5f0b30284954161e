/*
 * Carries request details for reverting a resource, built once through the nested Builder and read
 * through getters afterward. The builder collects values through chained with calls, and build
 * copies them into final fields. The result therefore does not change if the same builder is
 * altered and built again.
 */
package com.elverel.domain.content.publishing;

import com.elverel.domain.LocalizationInfo;
import com.elverel.domain.content.IRevertResourceParams;

public final class RevertResourceParams implements IRevertResourceParams
{
    /**
     * Url of web application.
     */
    private final String m_xmlBase;

    /**
     * Host of a server
     */
    private final String m_host;

    /**
     * Localization info of the request.
     */
    private final LocalizationInfo m_localizationInfo;

    /**
     * A unique identifier for a request.
     */
    private final String m_requestId;

    /**
     * A client identifier.
     */
    private final String m_userAgent;
    
    /**
     * Copies each builder field. Any setter that was never called leaves its field null, and
     * nothing here checks for missing values.
     */
    private RevertResourceParams(final Builder builder)
    {
        m_xmlBase = builder.m_xmlBase;
        m_host = builder.m_host;
        m_localizationInfo = builder.m_localizationInfo;
        m_requestId = builder.m_requestId;
        m_userAgent = builder.m_userAgent;
    }

    public String getXmlBase()
    {
        return m_xmlBase;
    }

    public String getHost()
    {
        return m_host;
    }

    @Override
    public LocalizationInfo getLocalizationInfo()
    {
        return m_localizationInfo;
    }

    public String getUserAgent()
    {
        return m_userAgent;
    }

    public String getRequestId()
    {
        return m_requestId;
    }

    /**
     * Standard builder class used to construct {@link RevertResourceParams}.
     */
    public static class Builder
    {
        /**
         * Mutable staging fields; each with method overwrites its value, so the last call wins.
         */
        private String m_xmlBase;
        private String m_host;
        private LocalizationInfo m_localizationInfo;
        private String m_requestId;
        private String m_userAgent;
        
        public Builder withXmlBase(final String xmlBase)
        {
            m_xmlBase = xmlBase;
            return this;
        }

        public Builder withHost(final String host)
        {
            m_host = host;
            return this;
        }

        /**
         * Named for locale but stores the whole LocalizationInfo that getLocalizationInfo later
         * returns.
         */
        public Builder withLocale(final LocalizationInfo localizationInfo)
        {
            m_localizationInfo = localizationInfo;
            return this;
        }

        public Builder withRequestId(final String requestId)
        {
            m_requestId = requestId;
            return this;
        }

        public Builder withUserAgent(final String userAgent)
        {
            m_userAgent = userAgent;
            return this;
        }

        /**
         * Can be called more than once; each call makes a new instance from the builder's current
         * values.
         */
        public RevertResourceParams build()
        {
            return new RevertResourceParams(this);
        }
    }
}
