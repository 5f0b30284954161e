/*
 * Declares the web data connector operations: checking whether a url may be refreshed and reading
 * its secondary whitelist, building the OAuth request url, checking OAuth tokens and QuickBooks
 * user names, and making pairs of maps for keychains. The nested enum names the two whitelist
 * modes.
 */
package com.elverel.domain.content;

import org.apache.commons.lang3.tuple.Pair;

import java.util.Map;
import java.util.Set;

/**
 * Web data connectors: the whitelist of their urls and their OAuth and keychain handling.
 */
public interface IWebDataConnectorService {

    /**
     * Modes of the WDC whitelist, written in the configuration in lower case.
     */
    enum WhitelistModeType {
        FIXED("fixed"),
        MIXED("mixed");

        private final String m_name;

        WhitelistModeType(String name) {
            m_name = name;
        }

        /**
         * Returns the lower-case word rather than the constant name, so FIXED prints as fixed, and
         * a comparison of configuration text against name() would not match.
         */
        @Override
        public String toString() {
            return m_name;
        }
    }

    boolean urlCanBeRefreshed(String url);

    String getWDCOAuthRequestUrl(String encodedState, String dbClass);

    boolean isCustomOAuthQuickBooksEnabled();

    boolean isMatchingQuickbooksUsername(String password, String expectedUsername);

    Pair<Map<String, String>, Map<String, String>> getQuickBooksWDCKeyChainPair(String dbClass,
            String requestToken, String verifierCode, String realmId);

    boolean isValidOAuthToken(Map<String, String> tokenInfoMap, String dbClass);

    Set<String> getSecondaryWhitelist(String url);

    String convertQBOUserName(String originalUserName);

    Pair<Map<String, String>, Map<String, String>> getWDCKeyChainPair(String userName, String password, String dbClass);

    String getWDCKeychainAttributesJson(String usernameAlias);

    String getWDCUserNameWithOverride(String originalUserName, String attributeString);
}
