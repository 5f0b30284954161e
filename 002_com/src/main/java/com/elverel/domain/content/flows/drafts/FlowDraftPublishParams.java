package com.elverel.domain.content.flows.drafts;

import com.elverel.domain.content.flows.FlowConnection;

import java.util.List;

/**
 * Parameters used to control the behavior of {@link IFlowDraftService#publish}.
 */
public final class FlowDraftPublishParams
{
    public enum PublishDraftCredentialsEmbeddingMode
    {
        Embedded,
        NotEmbedded,
        Implicit
    }

    /**
     * Fields are not final but have no setters, so after build() only the connections list, which
     * is shared by reference, can change.
     */
    private Integer m_draftId;
    private Integer m_contentVersion;
    private Integer m_projectId;
    private String m_name;
    private List<FlowConnection> m_connections;
    /**
     * Stays null unless the builder's setter is called. No default mode is chosen.
     */
    private PublishDraftCredentialsEmbeddingMode m_shouldEmbedCredentials;
    private String m_description;
    private boolean m_allowOverwrite;

    private FlowDraftPublishParams(
        final Integer draftId,
        final Integer contentVersion,
        final Integer projectId,
        final String name,
        final List<FlowConnection> connections,
        final String description,
        final boolean allowOverwrite,
        final PublishDraftCredentialsEmbeddingMode shouldEmbedCredentials)
    {
        m_draftId = draftId;
        m_contentVersion = contentVersion;
        m_projectId = projectId;
        m_name = name;
        m_connections = connections;
        m_description = description;
        m_allowOverwrite = allowOverwrite;
        m_shouldEmbedCredentials = shouldEmbedCredentials;
    }

    public Integer getDraftId() { return m_draftId; }
    public Integer getContentVersion() { return m_contentVersion; }
    public Integer getProjectId() { return m_projectId; }
    public String getName() { return m_name; }
    public List<FlowConnection> getConnections() { return m_connections; }
    public String getDescription() { return m_description; }
    /**
     * Never null: the builder turns a missing overwrite value into false.
     */
    public boolean getAllowOverwrite() { return m_allowOverwrite; }
    public PublishDraftCredentialsEmbeddingMode shouldEmbedCredentials() { return m_shouldEmbedCredentials; }

    public static class Builder
    {
        private Integer m_draftId;
        private Integer m_contentVersion;
        private Integer m_projectId;
        private String m_name;
        private List<FlowConnection> m_connections;
        private String m_description;
        /**
         * With this primitive false default, build() without setAllowOverwrite never allows
         * overwrite.
         */
        private boolean m_allowOverwrite = false;
        private PublishDraftCredentialsEmbeddingMode m_shouldEmbedCreds;

        /**
         * Set the new draft select fields.
         * @param draftId is the new draft ID value.
         */
        public Builder setDraftId(final Integer draftId)
        {
            m_draftId = draftId;
            return this;
        }

        /**
         * Set whether to embed credentials after publish.
         * @param shouldEmbedCredentials to select whether to embed after publish.
         */
        public Builder setShouldEmbedCredentials(final PublishDraftCredentialsEmbeddingMode shouldEmbedCredentials)
        {
            m_shouldEmbedCreds = shouldEmbedCredentials;
            return this;
        }

        /**
         * Set the version of the draft content expected to be published.
         * @param version of the draft's content.
         */
        public Builder setContentVersion(final Integer version)
        {
            m_contentVersion = version;
            return this;
        }

        /**
         * Set the new flow project ID.
         * @param projectId of the flow.
         */
        public Builder setProjectId(final Integer projectId)
        {
            m_projectId = projectId;
            return this;
        }

        /**
         * Set the new flow name.
         * @param name of the flow.
         */
        public Builder setName(final String name)
        {
            m_name = name;
            return this;
        }

        /**
         * Set the new flow's connections.
         * @param connections of the flow.
         */
        public Builder setConnections(final List<FlowConnection> connections)
        {
            m_connections = connections;
            return this;
        }

        /**
         * Set the new flow description.
         * @param description of the flow.
         */
        public Builder setDescription(final String description)
        {
            m_description = description;
            return this;
        }

        /**
         * Whether the destination of a flow should allowed to be overwritten if its contents already exist.
         * @param allowOverwrite whether overwriting destinations is allowed; null counts as false.
         */
        public Builder setAllowOverwrite(final Boolean allowOverwrite)
        {
            // Boolean.TRUE.equals maps both null and FALSE to false, so an absent request value
            // cannot enable overwrite.
            m_allowOverwrite = Boolean.TRUE.equals(allowOverwrite);
            return this;
        }

        public FlowDraftPublishParams build()
        {
            // build() does no validation. Any Integer, String or list not set reaches the params
            // as null. The argument order must match the private constructor.
            return new FlowDraftPublishParams(m_draftId, m_contentVersion, m_projectId, m_name,
                m_connections, m_description, m_allowOverwrite, m_shouldEmbedCreds);
        }
    }
}
