/*
 * Package-private contract deriving keychain attributes and an OAuth-prompt flag from attribute
 * maps.
 */
package com.elverel.domain.keychain;

import java.util.Map;

interface INativeProxy {
    Map<String, String> extractKeychainAttributes(Map<String, String> attributes);
    boolean isOAuthConnectionWithPrompt(Map<String, String> attributes);
}
