/*
 * Immutable bundle of a flow draft's document data ID, packaged-files data ID and encryption key
 * ID; the fields are final and set once in the constructor, and null values are stored as they
 * are.
 */
package com.elverel.domain.content.flows.drafts;

public class FlowDraftEncryptionData
{
    private final String m_documentDataId;
    private final String m_packagedFilesDataId;
    private final String m_keyId;

    public FlowDraftEncryptionData(String documentDataId, String packagedFilesDataId, String keyId)
    {
        m_documentDataId = documentDataId;
        m_packagedFilesDataId = packagedFilesDataId;
        m_keyId = keyId;
    }

    public String getDocumentDataId()
    {
        return m_documentDataId;
    }

    public String getPackagedFilesDataId()
    {
        return m_packagedFilesDataId;
    }

    public String getKeyId()
    {
        return m_keyId;
    }
}
