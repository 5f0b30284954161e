/*
 * A site resource that reports data engine extracts and has a settable extract encryption state.
 */
package com.elverel.domain.publishing;

public interface ISiteResourceWithExtracts extends ISiteResource
{
    Boolean getDataEngineExtracts();

    Integer getExtractEncryptionState();

    void setExtractEncryptionState(Integer encryptionLevel);
}
