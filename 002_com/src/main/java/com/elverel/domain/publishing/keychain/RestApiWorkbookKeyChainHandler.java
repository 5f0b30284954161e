package com.elverel.domain.publishing.keychain;

import com.elverel.core.localization.LanguageCode;
import com.elverel.domain.content.connections.ConnectionHandler;
import com.elverel.domain.publishing.workbook.PublishWorkbookParams;
import com.elverel.domain.user.IAuthenticatedUser;

import java.util.List;
import java.util.Map;
import java.util.Objects;

/**
 * The RestApiWorkbookKeyChainHandler processes the keychain of a workbook published through the REST API,
 * using the non-encrypted keychain of the publish parameters.
 */
public class RestApiWorkbookKeyChainHandler implements IWorkbookKeyChainHandler
{
    private final BaseWorkbookKeyChainHandler m_baseKeyChainHandler;
    private final KeychainAttributesList m_getKeyChainHandlerAttributesList;

    /**
     * The base handler is the one the factory shares with its other handlers; this class only
     * decides which keychain string goes to it.
     */
    public RestApiWorkbookKeyChainHandler(ConnectionHandler connectionHandler, BaseWorkbookKeyChainHandler baseWorkbookKeyChainHandler)
    {
        // The connection handler is null-checked here, so a missing one fails at construction
        // rather than at the first publish.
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
        // Attributes are read from the workbook at getTwbPath first, because
        // sharedPreprocessKeychain takes them as input alongside the non-encrypted keychain.
        List<Map<String, String>> keychainAttrsList = m_getKeyChainHandlerAttributesList.getKeychainAttributesList(publishParams.getTwbPath());
        // Populate Keychain so we can tag which sub-types are embedded/non-embedded/oauth
        m_baseKeyChainHandler.sharedPreprocessKeychain(publishParams, authUser, locale, keychainAttrsList, publishParams.getNonEncryptedKeychain(), publishingKeychain);

        // Process the keychain so we have an IPublishingKeychain to split into OAuth and non-embedded keychains
        return m_baseKeyChainHandler.processKeyChain(publishParams, authUser, locale, publishingKeychain);
    }

}
