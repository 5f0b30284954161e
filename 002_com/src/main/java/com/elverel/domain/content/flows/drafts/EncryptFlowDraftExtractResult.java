/*
 * Immutable result type of IFlowDraftService.encryptFlowDraftExtract, carrying a data ID, the
 * sosType value and a new encryption key ID exactly as passed to the constructor.
 */
package com.elverel.domain.content.flows.drafts;

public class EncryptFlowDraftExtractResult
{
    private final String m_dataId;
    private final String m_sosType;
    private final String m_newKeyId;

    public EncryptFlowDraftExtractResult(String dataId, String sosType, String newKeyId)
    {
        m_dataId = dataId;
        m_sosType = sosType;
        m_newKeyId = newKeyId;
    }

    public String getDataId()
    {
        return m_dataId;
    }

    public String getSosType()
    {
        return m_sosType;
    }

    public String getNewEncryptionKeyId()
    {
        return m_newKeyId;
    }
}
