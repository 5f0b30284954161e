package com.elverel.domain.content.flows.drafts;

import com.elverel.domain.content.flows.FlowKind;

/**
 * Parameters used to control the behavior of {@link IFlowDraftService#save}.
 */
public final class FlowDraftSaveParams
{
    private final Integer m_draftId;
    private final Integer m_flowId;
    private final Integer m_projectId;
    private final String m_documentDataId;
    private final String m_packagedFilesDataId;
    private final boolean m_shouldDeletePackagedFilesDataId;
    private final Integer m_contentVersion;
    private final Integer m_flowContentVersion;
    private final FlowDraftSaveMode m_saveMode;
    /**
     * This is a boxed Boolean, so unlike the other two flags it stays null when setHasExtracts is
     * never called.
     */
    private final Boolean m_hasExtracts;
    private final String m_encryptionKeyId;
    private final boolean m_shouldUpdateVersion;
    private final FlowKind m_flowKind;

    private FlowDraftSaveParams(
        final Integer draftId,
        final Integer flowId,
        final Integer projectId,
        final String documentDataId,
        final String packagedFilesDataId,
        final boolean shouldDeletePackagedFilesDataId,
        final Integer version,
        final Integer flowContentVersion,
        final FlowDraftSaveMode saveMode,
        final Boolean hasExtracts,
        final String encryptionKeyId,
        final boolean shouldUpdateVersion,
        final FlowKind flowKind)
    {
        m_draftId = draftId;
        m_flowId = flowId;
        m_projectId = projectId;
        m_documentDataId = documentDataId;
        m_packagedFilesDataId = packagedFilesDataId;
        m_shouldDeletePackagedFilesDataId = shouldDeletePackagedFilesDataId;
        // The constructor parameter named version fills the content version field, not the flow
        // content version.
        m_contentVersion = version;
        m_flowContentVersion = flowContentVersion;
        m_saveMode = saveMode;
        m_hasExtracts = hasExtracts;
        m_encryptionKeyId = encryptionKeyId;
        m_shouldUpdateVersion = shouldUpdateVersion;
        m_flowKind = flowKind;
    }

    public Integer getDraftId() { return m_draftId; }
    public Integer getFlowId() { return m_flowId; }
    public Integer getProjectId() { return m_projectId; }
    public String getDocumentDataId() { return m_documentDataId; }
    public String getPackagedFilesDataId() { return m_packagedFilesDataId; }
    /**
     * Never null: the builder turns a missing delete request into false.
     */
    public boolean getShouldDeletePackagedFilesDataId() { return m_shouldDeletePackagedFilesDataId; }
    public Integer getContentVersion() { return m_contentVersion; }
    public Integer getFlowContentVersion() { return m_flowContentVersion; }
    public FlowDraftSaveMode getSaveMode() { return m_saveMode; }
    public Boolean getHasExtracts() { return m_hasExtracts; }
    public String getEncryptionKeyId() { return m_encryptionKeyId; }
    public boolean getShouldUpdateVersion() { return m_shouldUpdateVersion; }
    public FlowKind getFlowKind() { return m_flowKind; }

    public static class Builder
    {
        private Integer m_draftId;
        private Integer m_flowId;
        private Integer m_projectId;
        private String m_documentDataId;
        private String m_packagedFilesDataId;
        /**
         * Defaults when the setter is not called: do not delete the previous packaged files, save
         * mode AUTOSAVE, update version on, kind CLASSIC.
         */
        private boolean m_shouldDeletePackagedFilesDataId = false;
        private Integer m_contentVersion;
        private Integer m_flowContentVersion;
        private FlowDraftSaveMode m_saveMode = FlowDraftSaveMode.AUTOSAVE;
        private Boolean m_hasExtracts;
        private String m_encryptionKeyId;
        /**
         * Defaults to true, so a save updates the version, hash and timestamps unless the caller
         * turns this off.
         */
        private boolean m_shouldUpdateVersion = true;
        private FlowKind m_flowKind = FlowKind.CLASSIC;

        /**
         * Set the current draft ID value.
         * @param draftId is the current draft ID value or null if this draft has not yet been assigned an ID.
         */
        public Builder setDraftId(final Integer draftId)
        {
            m_draftId = draftId;
            return this;
        }

        /**
         * Set the default flow select fields.
         * @param flowId is null when the flow will be unlinked from this draft.
         */
        public Builder setFlowId(final Integer flowId)
        {
            m_flowId = flowId;
            return this;
        }

        /**
         * Set the new flow project ID.
         * @param projectId is null if the flow will be unparented.
         */
        public Builder setProjectId(final Integer projectId)
        {
            m_projectId = projectId;
            return this;
        }

        /**
         * Set the new flow data ID.
         * @param dataId containing the flow definition bytes.
         */
        public Builder setDocumentDataId(final String dataId)
        {
            m_documentDataId = dataId;
            return this;
        }

        /**
         * Set the new data ID for the packaged extract files if a previous copy exists.
         * @param dataId containing the stream of file data or null for no packaged file data.
         */
        public Builder setPackagedFilesDataId(final String dataId)
        {
            m_packagedFilesDataId = dataId;
            return this;
        }

        /**
         * Sets whether the previous value for Packaged Files Data Id should be deleted.
         * @param shouldDelete: if true, delete it, otherwise do not delete it.
         */
        public Builder setShouldDeletePackagedFilesDataId(final Boolean shouldDelete)
        {
            // Null counts as false, so the previous packaged files are kept unless deletion is
            // asked for explicitly.
            m_shouldDeletePackagedFilesDataId = Boolean.TRUE.equals(shouldDelete);
            return this;
        }

        /**
         * Set the version of the new flow content.
         * @param version of the draft's content.
         */
        public Builder setContentVersion(final Integer version)
        {
            m_contentVersion = version;
            return this;
        }

        /**
         * Set the content version of the flow when converted to a draft.
         * @param flowContentVersion of the flow's content.
         */
        public Builder setFlowContentVersion(final Integer flowContentVersion)
        {
            m_flowContentVersion = flowContentVersion;
            return this;
        }

        /**
         * Set the mode of save for information tracking.
         * @param saveMode is the mode of save operation that triggered this request.
         */
        public Builder setSaveMode(final FlowDraftSaveMode saveMode)
        {
            // Passing null replaces the AUTOSAVE default with null. Nothing restores it.
            m_saveMode = saveMode;
            return this;
        }

        /**
         * Set whether the flow has extracts to be encrypted
         * @param hasExtracts indicate the draft has extracts that needs to be encrypted
         */
        public Builder setHasExtracts(final Boolean hasExtracts)
        {
            m_hasExtracts = hasExtracts;
            return this;
        }

        /**
         * Set the key ID for the encryption at rest.
         * @param encryptionKeyId is the key ID for the encryption at rest
         */
        public Builder setEncryptionKeyId(final String encryptionKeyId)
        {
            m_encryptionKeyId = encryptionKeyId;
            return this;
        }

        /**
         * Set whether or not to update the draft version, hash, and timestamps
         * @param shouldIncrementVersion indicate whether the draft version, hash, and timestamps need to be updated
         */
        public Builder setShouldUpdateVersion(final boolean shouldIncrementVersion) {
            // Despite the parameter name, one flag controls updating the version, hash and
            // timestamps together.
            m_shouldUpdateVersion = shouldIncrementVersion;
            return this;
        }

        /**
         * Set the flow kind which IDE created it.
         * @param flowKind of the flow.
         */
        public Builder setFlowKind(final FlowKind flowKind)
        {
            // Passing null replaces the CLASSIC default with null. Nothing restores it.
            m_flowKind = flowKind;
            return this;
        }

        public FlowDraftSaveParams build()
        {
            // The argument order must match the private constructor. The two Integer versions and
            // the two String data ids can be swapped without a compile error.
            return new FlowDraftSaveParams(m_draftId, m_flowId, m_projectId,
                    m_documentDataId, m_packagedFilesDataId, m_shouldDeletePackagedFilesDataId,
                    m_contentVersion, m_flowContentVersion, m_saveMode, m_hasExtracts, m_encryptionKeyId,
                    m_shouldUpdateVersion, m_flowKind);
        }
    }
}
