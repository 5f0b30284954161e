/*
 * Builds and finalizes the keychain used to publish a workbook, keeping intermediate results on a
 * mutable PublishingKeychain supplied by the caller. sharedPreprocessKeychain builds a base
 * keychain from the connection attributes, then merges in the user's OAuth credentials when an
 * OAuth username is given. It adds global credentials, stores the result as the compute-metadata
 * keychain and marks shared processing done. processKeyChain picks the non-encrypted or decrypted
 * input keychain, rectifies its OAuth connections and stores it as the final keychain. If the
 * shared step has not run, processKeyChain loads its input from the workbook parameters instead.
 */
package com.elverel.domain.publishing.keychain;

import com.google.common.annotations.VisibleForTesting;
import com.elverel.core.localization.LanguageCode;
import com.elverel.domain.content.KeychainAttributes;
import com.elverel.domain.content.KeychainFromDataConnectionInfoFactory;
import com.elverel.domain.content.publishing.KeychainData;
import com.elverel.domain.content.publishing.Metrics;
import com.elverel.domain.content.publishing.PublishingErrorCode;
import com.elverel.domain.content.publishing.PublishingExceptionFactory;
import com.elverel.domain.keychain.IKeychainService;
import com.elverel.domain.publishing.shared.PublishingHelperService;
import com.elverel.domain.publishing.workbook.PublishWorkbookParams;
import com.elverel.domain.user.IAuthenticatedUser;
import com.elverel.keychain.Keychain;

import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class BaseWorkbookKeyChainHandler implements IWorkbookKeyChainHandler {

    // SLF4j Logger
    protected final Logger m_logger = LoggerFactory.getLogger(BaseWorkbookKeyChainHandler.class);

    private final IKeychainService m_keychainService;
    private final PublishingExceptionFactory m_publishingExceptionFactory;
    private final PublishingHelperService m_publishingHelperService;

    public BaseWorkbookKeyChainHandler(
            IKeychainService keychainService, PublishingExceptionFactory publishingExceptionFactory,
            PublishingHelperService publishingHelperService) {
        m_keychainService = keychainService;
        m_publishingExceptionFactory = publishingExceptionFactory;
        m_publishingHelperService = publishingHelperService;
    }

    /**
     * The order is required: OAuth merging needs the base keychain, and global credentials are
     * added last, to the merged result. The non-encrypted keychain stored along the way is the
     * base one, without OAuth or global credentials; only the compute-metadata keychain carries
     * them.
     */
    public void sharedPreprocessKeychain(
            PublishWorkbookParams workbookParams, IAuthenticatedUser user, LanguageCode language,
            List<Map<String, String>> attributesMapList, String credentialsKeychain,
            PublishingKeychain keyChain) {
        String completeKeyChain = getCompleteKeyChain(
                user, attributesMapList, workbookParams, credentialsKeychain, keyChain);

        String completeCompleteChainWithCreds = addOAuthCredentials(
                user, attributesMapList, workbookParams, language, completeKeyChain, keyChain);

        // Add global credentials for kerberos support
        completeCompleteChainWithCreds = addGlobalCredentials(
                workbookParams, completeCompleteChainWithCreds);
        // With the done flag set, a later processKeyChain keeps the keychain stored by
        // getCompleteKeyChain instead of reloading it from the workbook parameters.
        keyChain.setComputeMetadataKeychain(completeCompleteChainWithCreds)
                .setSharedProcessingDone(true);
    }

    /**
     * Returns the keychain unchanged when no OAuth username is set. Otherwise it looks up that
     * user's OAuth credentials for the given connection attributes and stores the raw credentials
     * on the keychain. It returns the keychain with those credentials merged in. Missing
     * credentials raise MISSING_OAUTH_CREDENTIAL with the OAuth username as detail.
     */
    @VisibleForTesting
    public String addOAuthCredentials(
            IAuthenticatedUser user, List<Map<String, String>> attributesMapList,
            PublishWorkbookParams workbookParams, LanguageCode language, String completeKeyChain,
            PublishingKeychain keyChain) {
        if (workbookParams.getOauthUsername() == null) {
            return completeKeyChain;
        }
        m_logger.debug(
                "OAuth username found, looking for oauth credentials for workbook {}",
                workbookParams.getWorkbookName());
        String oAuthCredentials =
                m_keychainService.getOAuthCredentials(
                        user, workbookParams.getOauthUsername(), attributesMapList);
        if (oAuthCredentials == null) {
            throw m_publishingExceptionFactory.buildPublishingException(
                    PublishingErrorCode.MISSING_OAUTH_CREDENTIAL, workbookParams.getMetrics(),
                    language, workbookParams.getOauthUsername());
        }
        // Stored before merging, so the raw credentials remain on the keychain even if the merge
        // below throws.
        keyChain.setOAuthCredentials(oAuthCredentials);
        String completeCompleteChainWithCreds =
                addUserOAuthCredentialsToPublishKeychain(
                        completeKeyChain, oAuthCredentials, workbookParams.getMetrics(), language);
        return completeCompleteChainWithCreds;
    }

    @VisibleForTesting
    public String addGlobalCredentials(
            PublishWorkbookParams workbookParams, String keychain) {
        m_logger.debug(
                "Adding global credential to support kerberos for workbook {}",
                workbookParams.getWorkbookName());
        String keyChainWithGlobalCred = m_keychainService.addGlobalCredentials(keychain);
        return keyChainWithGlobalCred;
    }

    /**
     * Builds the user's base keychain from the workbook's connections mapping when one is present,
     * and from the credentials keychain otherwise. It clears any encrypted keychain data and
     * records the result as the non-encrypted keychain, so later steps read this value rather than
     * the input from the parameters.
     */
    @VisibleForTesting
    public String getCompleteKeyChain(
            IAuthenticatedUser user, List<Map<String, String>> attributesMapList,
            PublishWorkbookParams workbookParams, String credentialsKeychain,
            PublishingKeychain keyChain) {
        Map<String, KeychainAttributes> connectionsMapping = workbookParams.getConnectionsMapping();
        String completeKeyChain = connectionsMapping != null ?
                KeychainFromDataConnectionInfoFactory
                        .createKeychainFromDataConnectionInfo(
                                user.getUserId(), attributesMapList, connectionsMapping) :
                KeychainFromDataConnectionInfoFactory.createKeychainFromDataConnectionInfo(
                        user.getUserId(), attributesMapList, credentialsKeychain);
        keyChain.setKeychainData(null).setNonEncryptedKeychain(completeKeyChain);
        return completeKeyChain;
    }

    /**
     * Parses both strings as keychains, flags the first OAuth connection with
     * publish-metadata-only set to yes, merges the OAuth keychain into the base one and returns
     * the serialized result. An OAuth keychain with no connections fails with
     * MISSING_OAUTH_CREDENTIAL, carrying the credentials string as the detail.
     */
    @VisibleForTesting
    public String addUserOAuthCredentialsToPublishKeychain(
            String keychainXml, String oauthCredentials, Metrics metrics,
            LanguageCode languageCode) {
        Keychain updated = new Keychain(keychainXml);
        Keychain oauthCredentialsCopy = new Keychain(oauthCredentials);

        List<Keychain.KeychainItem> connections = oauthCredentialsCopy.getConnections();

        if (connections.isEmpty()) {
            throw m_publishingExceptionFactory.buildPublishingException(
                    PublishingErrorCode.MISSING_OAUTH_CREDENTIAL, metrics, languageCode,
                    oauthCredentials);
        }

        // Only the first connection gets the publish-metadata-only flag; any further connections
        // are merged without it.
        Keychain.KeychainItem connectionAttrs = oauthCredentialsCopy.getConnections().get(0);

        connectionAttrs.setConnectionAttribute("publish-metadata-only", "yes");
        updated.mergeWith(oauthCredentialsCopy);

        return updated.getString();
    }

    /**
     * Resolves the final keychain: the non-encrypted keychain wins over encrypted KeychainData,
     * and if neither is set a null keychain is passed on to OAuth rectification. The rectified
     * keychain is stored, and the same PublishingKeychain object is returned.
     */
    @Override
    public IPublishingKeychain processKeyChain(
            PublishWorkbookParams workbookParams, IAuthenticatedUser user, LanguageCode language,
            PublishingKeychain keyChain) throws Exception {

        String keychain = null;

        // Must run before the branch below, because without shared processing this is the only
        // place the input keychain is loaded.
        initializePublishingKeychainIfNeeded(workbookParams, keyChain);

        if (keyChain.getNonEncryptedKeychain() != null) {
            keychain = keyChain.getNonEncryptedKeychain();
        } else if (keyChain.getKeychainData() != null) {
            m_logger.info("Got keychain from KeychainData");
            KeychainData keychainData = keyChain.getKeychainData();
            keychain = keychainData.getDecryptedKeychain();
        }

        keychain =
                m_publishingHelperService.rectifyKeychainOAuthConnections(
                        user.getUserId(), keychain, workbookParams.isSkipOAuthUsernameLookup(),
                        language);

        keyChain.setKeychain(keychain);

        return keyChain;
    }

    /**
     * Copies both input keychain forms from the parameters only when shared processing has not
     * run, so the values set by getCompleteKeyChain are not overwritten.
     */
    private void initializePublishingKeychainIfNeeded(
            PublishWorkbookParams workbookParams, PublishingKeychain keyChain) {
        // Store keychain information if shared processing is not done
        if (!keyChain.isSharedProcessingDone()) {
            keyChain.setNonEncryptedKeychain(workbookParams.getNonEncryptedKeychain())
                    .setKeychainData(workbookParams.getKeychainData());
        }
    }

}
