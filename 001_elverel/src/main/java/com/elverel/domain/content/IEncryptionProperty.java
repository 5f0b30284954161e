/*
 * Carries the key id passed to reencryptEncryptedKeychains in both keychain services.
 */
package com.elverel.domain.content;

public interface IEncryptionProperty {
        int getEncryptToKeyId();
}
