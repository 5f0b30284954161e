package com.elverel.model.repository.service.impl;

/**
 * Revision Filestore configuration constants
 */
public final class RevisionFilestoreConfig {

    /**
     * When this key is absent or set to "tdfs", RevisionFileStoreService is the active store.
     */
    public static final String TYPE_KEY                 = "revisionfilestore.type";

    public static final String TDFS_TYPE_VALUE          = "tdfs";
    public static final String FILESYSTEM_TYPE_VALUE    = "filesystem";

    public static final String FILESYSTEM_ROOT_KEY                  = "revisionfilestore.filesystem.root";
    public static final String FILESYSTEM_CLEANUP_BACKOFF_SECONDS   = "revisionfilestore.cleanup.backoffseconds";

    /**
     * Enumeration of possible store specializations.
     */
    public enum Type {
        /**
         * Friendly names equal the config values, so getFriendlyName() can be written back under
         * TYPE_KEY.
         */
        TDFS(TDFS_TYPE_VALUE),
        FILE_SYSTEM(FILESYSTEM_TYPE_VALUE);

        private final String m_friendlyName;

        private Type(final String friendlyName) {
            m_friendlyName = friendlyName;
        }

        /**
         * @return a friendly name for this enum, suitable for use in config files.
         */
        public String getFriendlyName() {
            return m_friendlyName;
        }
    }
}
