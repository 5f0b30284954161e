/*
 * Adapts Java string maps to the native StringOptionTable so that the native keychain-attribute
 * extraction and the OAuth-prompt check can run on them. Both public methods first copy the input
 * through toStringOptionTable.
 */
package com.elverel.domain.keychain;

import com.elverel.nativeapi.dll.OAuthSessionAction;
import com.elverel.nativeapi.dll.StringOptionTable;
import com.elverel.nativeapi.dll.VQLServerHelpers;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.stereotype.Component;

/**
 * Implementation of INativeProxy on top of the native API functions.
 */
@Component
class NativeProxy implements INativeProxy {

    @Override
    public Map<String, String> extractKeychainAttributes(Map<String, String> attrs) {
        StringOptionTable newAttrs = toStringOptionTable(attrs);
        // The result is read back from newAttrs after this call, so whatever the native side
        // leaves in that table becomes the output.
        VQLServerHelpers.ExtractKeychainAttributes(newAttrs);

        List<String> newAttrKeys = newAttrs.getKeys();
        Map<String, String> result = new HashMap<>();
        // Copies every key the table reports into a fresh HashMap, so the output can differ from
        // the input keys.
        newAttrKeys.forEach(s -> result.put(s, newAttrs.get(s)));

        return result;
    }

    @Override
    public boolean isOAuthConnectionWithPrompt(Map<String, String> attrs) {
        return OAuthSessionAction.IsConnectionOAuthWithPrompt(toStringOptionTable(attrs));
    }

    /**
     * Copies entries in the map's iteration order. A null map would throw when entrySet is called.
     */
    private StringOptionTable toStringOptionTable(Map<String, String> attrs) {
        StringOptionTable newAttrs = new StringOptionTable();
        for (Map.Entry<String, String> attr : attrs.entrySet()) {
            newAttrs.put(attr.getKey(), attr.getValue());
        }
        return newAttrs;
    }
}
