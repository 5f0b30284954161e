/*
 * An extract-bearing site resource whose encryption key id can also be read and set.
 */
package com.elverel.domain.publishing;

public interface IEncryptableSiteResourceWithExtracts
    extends ISiteResourceWithExtracts
{
    String getEncryptionKeyId();
    void setEncryptionKeyId(String keyId);
}
