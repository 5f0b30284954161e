/*
 * Holds a flow's extract encryption settings: whether it uses data engine extracts, its encryption
 * key id and its extract encryption state. All three are final and set only by the constructor;
 * the key id and the state may be null.
 */
package com.elverel.domain.content.flows;

public class FlowEncryptionProperties {
    private final boolean m_dataEngineExtracts;
    private final String m_encryptionKeyId;
    private final Integer m_extractEncryptionState;

    public FlowEncryptionProperties(boolean dataEngineExtracts, String encryptionKeyId, Integer extractEncryptionState) {
        m_dataEngineExtracts = dataEngineExtracts;
        m_encryptionKeyId = encryptionKeyId;
        m_extractEncryptionState = extractEncryptionState;
    }

    public boolean getDataEngineExtracts() { return m_dataEngineExtracts; }
    public String getEncryptionKeyId() { return m_encryptionKeyId; }
    public Integer getExtractEncryptionState() { return m_extractEncryptionState; }
}
