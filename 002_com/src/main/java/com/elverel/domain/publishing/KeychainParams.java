/*
 * Immutable set of keychain options for a publish, built through the nested Builder. It holds two
 * flags plus three key and file pairs, for the full keychain, the managed keychain and saved
 * credentials. build() copies every builder field into a final field, and nothing is validated, so
 * any combination is allowed, including a key with no file.
 */
package com.elverel.domain.publishing;

import org.springframework.web.multipart.MultipartFile;

public final class KeychainParams {
    /**
     * Both flags default to false when their with* methods are never called.
     */
    private final boolean m_discardKeychain;
    private final boolean m_connectionCredentialProvided;
    /**
     * Each key string is stored beside its file; neither requires the other, and both are null if
     * unset.
     */
    private final String m_keychainKey;
    private final MultipartFile m_fullKeychainFile;
    private final String m_managedKeychainKey;
    private final MultipartFile m_managedKeychainFile;
    private final String m_savedCredentialsKey;
    private final MultipartFile m_savedCredentialsFile;

    /**
     * Copies the builder's current values, so later builder calls do not affect this instance;
     * files are shared by reference.
     */
    private KeychainParams(Builder builder) {
        this.m_discardKeychain = builder.m_discardKeychain;
        this.m_connectionCredentialProvided = builder.m_connectionCredentialProvided;
        this.m_keychainKey = builder.m_keychainKey;
        this.m_fullKeychainFile = builder.m_fullKeychainFile;
        this.m_managedKeychainKey = builder.m_managedKeychainKey;
        this.m_managedKeychainFile = builder.m_managedKeychainFile;
        this.m_savedCredentialsKey = builder.m_savedCredentialsKey;
        this.m_savedCredentialsFile = builder.m_savedCredentialsFile;
    }

    public static Builder builder() {
        return new Builder();
    }

    public String getKeychainKey() {
        return m_keychainKey;
    }

    /**
     * Returns the builder's MultipartFile reference, or null.
     */
    public MultipartFile getFullKeychainFile() {
        return m_fullKeychainFile;
    }

    public String getManagedKeychainKey() {
        return m_managedKeychainKey;
    }

    public MultipartFile getManagedKeychainFile() {
        return m_managedKeychainFile;
    }

    public String getSavedCredentialsKey() {
        return m_savedCredentialsKey;
    }

    public MultipartFile getSavedCredentialsFile() {
        return m_savedCredentialsFile;
    }

    public boolean isDiscardKeychain() {
        return m_discardKeychain;
    }

    public boolean isConnectionCredentialProvided() {
        return m_connectionCredentialProvided;
    }

    /**
     * Each with* method overwrites one field and returns this for chaining; the last call for a
     * field wins.
     */
    public static final class Builder {
        private boolean m_discardKeychain;
        private boolean m_connectionCredentialProvided;
        private String m_keychainKey;
        private MultipartFile m_fullKeychainFile;
        private String m_managedKeychainKey;
        private MultipartFile m_managedKeychainFile;
        private String m_savedCredentialsKey;
        private MultipartFile m_savedCredentialsFile;

        /**
         * Private, so KeychainParams.builder() is the only entry point.
         */
        private Builder() {
        }

        public Builder withKeychainKey(String keychainKey) {
            this.m_keychainKey = keychainKey;
            return this;
        }

        public Builder withFullKeychainFile(MultipartFile fullKeychainFile) {
            this.m_fullKeychainFile = fullKeychainFile;
            return this;
        }

        public Builder withManagedKeychainKey(String managedKeychainKey) {
            this.m_managedKeychainKey = managedKeychainKey;
            return this;
        }

        public Builder withManagedKeychainFile(MultipartFile managedKeychainFile) {
            this.m_managedKeychainFile = managedKeychainFile;
            return this;
        }

        public Builder withSavedCredentialsKey(String savedCredentialsKey) {
            this.m_savedCredentialsKey = savedCredentialsKey;
            return this;
        }

        public Builder withSavedCredentialsFile(MultipartFile savedCredentialsFile) {
            this.m_savedCredentialsFile = savedCredentialsFile;
            return this;
        }

        /**
         * Example: builder().withDiscardKeychain(true).build() gives isDiscardKeychain true,
         * isConnectionCredentialProvided false, and null for every key and file.
         */
        public Builder withDiscardKeychain(boolean discardKeychain) {
            this.m_discardKeychain = discardKeychain;
            return this;
        }

        public Builder withConnectionCredentialProvided(boolean connectionCredentialProvided) {
            this.m_connectionCredentialProvided = connectionCredentialProvided;
            return this;
        }

        /**
         * May be called repeatedly; each call creates a separate instance.
         */
        public KeychainParams build() {
            return new KeychainParams(this);
        }
    }
}
