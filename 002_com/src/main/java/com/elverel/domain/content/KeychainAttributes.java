/*
 * Holds the credentials given for one connection as a value object whose six fields are set once
 * in the constructor and only read afterwards. equals and hashCode both use all six fields, so two
 * instances with equal maps, strings and flag are equal and hash alike.
 */
package com.elverel.domain.content;

import java.util.Map;
import java.util.Objects;

/**
 * Credentials given for one connection: the connection's attributes, the user name and password or
 * the OAuth key to use, and whether the credentials are to be embedded in the content.
 */
public class KeychainAttributes {
    private final Map<String, String> m_connectionAttributes;
    private final String m_username;
    private final String m_password;
    private final String m_authenticationMode;
    private final String m_oAuthKeyId;
    private final boolean m_embedCredentials;

    public KeychainAttributes(Map<String, String> connectionAttributes, String username, String password,
                              String authenticationMode, String oAuthKeyId, boolean embedCredentials) {
        // The map is kept as given, not copied, so it must not change while the object sits in a
        // hash-based set or map, as that would change its equality and hash.
        m_connectionAttributes = connectionAttributes;
        m_username = username;
        m_password = password;
        m_authenticationMode = authenticationMode;
        m_oAuthKeyId = oAuthKeyId;
        m_embedCredentials = embedCredentials;
    }

    public Map<String, String> getConnectionAttributes() {
        return m_connectionAttributes;
    }

    public String getUsername() {
        return m_username;
    }

    public String getPassword() {
        return m_password;
    }

    public String getAuthenticationMode() {
        return m_authenticationMode;
    }

    public String getOAuthKeyId() {
        return m_oAuthKeyId;
    }

    public boolean getEmbedCredentials() {
        return m_embedCredentials;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof KeychainAttributes)) {
            return false;
        }
        KeychainAttributes other = (KeychainAttributes) o;
        // Objects.equals lets a null field match a null field, so two instances with no password
        // are equal when the other fields agree.
        return m_embedCredentials == other.m_embedCredentials
                && Objects.equals(m_connectionAttributes, other.m_connectionAttributes)
                && Objects.equals(m_username, other.m_username)
                && Objects.equals(m_password, other.m_password)
                && Objects.equals(m_authenticationMode, other.m_authenticationMode)
                && Objects.equals(m_oAuthKeyId, other.m_oAuthKeyId);
    }

    @Override
    public int hashCode() {
        // Hashes the same six fields that equals compares, so equal objects always get equal
        // hashes; the flag is boxed for Objects.hash.
        return Objects.hash(m_connectionAttributes, m_username, m_password, m_authenticationMode, m_oAuthKeyId,
                m_embedCredentials);
    }
}
