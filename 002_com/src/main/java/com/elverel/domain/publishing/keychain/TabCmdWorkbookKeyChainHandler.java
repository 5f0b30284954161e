package com.elverel.domain.publishing.keychain;

import com.elverel.core.localization.LanguageCode;
import com.elverel.domain.content.connections.ConnectionHandler;
import com.elverel.domain.content.publishing.KeychainData;
import com.elverel.domain.publishing.workbook.PublishWorkbookParams;
import com.elverel.domain.user.IAuthenticatedUser;

import java.util.List;
import java.util.Map;
import java.util.Objects;

/**
 * The TabCmdWorkbookKeyChainHandler processes the keychain of a workbook published through tabcmd,
 * using the decrypted keychain of the publish parameters' keychain data.
 */
public class TabCmdWorkbookKeyChainHandler implements IWorkbookKeyChainHandler
{
    private final BaseWorkbookKeyChainHandler m_baseKeyChainHandler;
    private final KeychainAttributesList m_getKeyChainHandlerAttributesList;

    /**
     * The connection handler is null-checked at construction. The base handler is the instance
     * shared by all of the factory's handlers.
     */
    public TabCmdWorkbookKeyChainHandler(ConnectionHandler connectionHandler, BaseWorkbookKeyChainHandler baseWorkbookKeyChainHandler)
    {
        m_getKeyChainHandlerAttributesList = new KeychainAttributesList(Objects.requireNonNull(connectionHandler));
        m_baseKeyChainHandler = baseWorkbookKeyChainHandler;
    }

    /**
     * Process Keychain for the workbook
     * @param publishParams - The workbook publishing parameters
     * @param authUser - The Current user
     * @param locale - The applicable locale
     * @param publishingKeychain - The keychain to process
     * @return -  A keychain instance containing the oAuth and non embedded credentials
     * @throws Exception - if processing the keychain fails
     */
    @Override
    public IPublishingKeychain processKeyChain(PublishWorkbookParams publishParams, IAuthenticatedUser authUser,
                                               LanguageCode locale, PublishingKeychain publishingKeychain) throws Exception
    {
        // This stays null when the publish parameters carry no keychain data, and that null is
        // passed unchanged to sharedPreprocessKeychain.
        String nonEncryptedKeychainXML = null;
        final KeychainData keychainData = publishParams.getKeychainData();
        if (keychainData != null) {
            nonEncryptedKeychainXML = keychainData.getDecryptedKeychain();
        }

        // Attributes must be read before preprocessing, which takes them together with the
        // decrypted keychain. Preprocessing must run before processKeyChain, which works on the
        // keychain it populated.
        final List<Map<String, String>> keychainAttrsList = m_getKeyChainHandlerAttributesList
            .getKeychainAttributesList(publishParams.getTwbPath());
        // Populate Keychain so we can tag which sub-types are embedded/non-embedded/oauth
        m_baseKeyChainHandler.sharedPreprocessKeychain(publishParams, authUser, locale, keychainAttrsList,
                nonEncryptedKeychainXML, publishingKeychain);

        // Process the keychain so we have an IPublishingKeychain to split into OAuth and non-embedded keychains
        return m_baseKeyChainHandler.processKeyChain(publishParams, authUser, locale, publishingKeychain);
    }

}
