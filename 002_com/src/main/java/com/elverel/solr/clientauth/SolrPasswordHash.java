package com.elverel.solr.clientauth;

import org.apache.solr.security.Sha256AuthenticationProvider;

/**
 * The form in which Solr's basic authentication plugin stores a password: the Base64 of the
 * salted double SHA-256 hash, a space, and the Base64 of the salt.
 */
public final class SolrPasswordHash {

    private SolrPasswordHash() {
    }

    public static String getSaltedHashedValue(String password) {
        return Sha256AuthenticationProvider.getSaltedHashedValue(password);
    }
}
