/*
 * Chooses the plaintext keychain placed on a workbook publish builder. If a vizql session is
 * attached and saveDbPasswords is non-null, the keychain comes from the session keychain manager;
 * otherwise the OAuth encrypted attribute is decrypted. The same saveDbPasswords flag then decides
 * whether the builder is told to discard the keychain.
 */
package com.elverel.model.vizql.service.publishing;

import com.google.common.annotations.VisibleForTesting;
import com.elverel.core.encryption.IEncryptedAttributesService;
import com.elverel.domain.publishing.workbook.PublishWorkbookParams;
import com.elverel.domain.user.auth.EncryptedAttribute;
import com.elverel.model.vizql.keychain.IVizqlSessionKeychainManager;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * Handler for keychain type <code>NON_ENCRYPTED</code>.
 */
@Component
public class PublishingNonEncryptedKeychainSetup {

    private final IEncryptedAttributesService m_encryptedAttributesService;
    private final IVizqlSessionKeychainManager m_vizqlSessionKeychainManager;

    @Autowired
    public PublishingNonEncryptedKeychainSetup(final IEncryptedAttributesService encryptedAttributesService,
                                               final IVizqlSessionKeychainManager vizqlSessionKeychainManager) {
        m_encryptedAttributesService = encryptedAttributesService;
        m_vizqlSessionKeychainManager = vizqlSessionKeychainManager;
    }

    @VisibleForTesting
    protected String getNonEncryptedKeychain(final PublishSessionParams publishParams,
                                             final EncryptedAttribute oauthEncryptedKeychains) {

        // The null check on saveDbPasswords only asks whether the flag was given, so false also
        // takes the session path. Only a null flag or a missing session falls through to
        // decryption.
        if (publishParams.getVizqlSession() != null && isSaveDbPasswordsSet(publishParams.saveDbPasswords)) {
            return m_vizqlSessionKeychainManager.getKeychainForContent(publishParams.getVizqlSession(), "");
        }
        return m_encryptedAttributesService.decryptAttribute(oauthEncryptedKeychains).getPlainText();
    }

    protected PublishWorkbookParams.Builder setupKeychainAttributesInParams(final PublishWorkbookParams.Builder paramsBuilder, final PublishSessionParams publishSessionParams, final EncryptedAttribute oauthEncryptedKeychains) {
        paramsBuilder.withNonEncryptedKeychain(getNonEncryptedKeychain(publishSessionParams, oauthEncryptedKeychains));
        // If the flag is null, withDiscardKeychain is not called and the builder keeps its own
        // default. Otherwise the flag is negated: saveDbPasswords false gives discardKeychain
        // true, and true gives false.
        if (isSaveDbPasswordsSet(publishSessionParams.saveDbPasswords)) {
            paramsBuilder.withDiscardKeychain(!publishSessionParams.saveDbPasswords);
        }

        return paramsBuilder;
    }

    /**
     * Null means the caller left the flag unset.
     */
    private boolean isSaveDbPasswordsSet(final Boolean saveDbPasswords) {
        return saveDbPasswords != null;
    }
}
