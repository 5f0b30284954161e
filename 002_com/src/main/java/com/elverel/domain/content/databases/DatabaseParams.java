/*
 * Defines DataDrivenAlertsDisabledException, a forbidden-operation error that always carries the
 * DDA_DISABLED code along with the caller's message.
 */
package com.elverel.domain.content.databases;

import com.elverel.domain.content.ContactType;

import java.util.Objects;

public class DatabaseParams {
    private final String m_name;
    private final String m_connectionType;
    private final int m_siteId;
    /**
     * Expected to be the nested class that matches m_databaseType, for example
     * DatabaseServerProperties for DatabaseServer; copyExtendedProperties relies on this when it
     * casts.
     */
    private final IExtendedProperties m_extendedProperties;
    private final SourceType m_sourceType;
    private final Integer m_sourceId;
    private final IDatabase.DatabaseType m_databaseType;
    private final String m_internalIdentifier;
    private final boolean m_isGroupedParent;
    private final String m_description;
    private final Integer m_contactId;
    /**
     * Boxed, so unlike m_isGroupedParent it may be null when the builder never set it.
     */
    private final Boolean m_isControlledPermissionsEnabled;
    private final ContactType m_contactType;

    /**
     * Whether the source is embedded is fixed for three of the implementations (DatabaseServer and
     * CloudFile false, WebDataConnector true); only FileProperties reports a stored value.
     */
    public interface IExtendedProperties {
        boolean getIsEmbedded();
    }

    /**
     * Filled by fromDatabase for the DatabaseServer type; port is an Integer and may be null.
     */
    public static class DatabaseServerProperties implements IExtendedProperties {
        private String m_hostName;
        private Integer m_port;
        private String m_extendedConnectionType;
        private String m_service;

        public DatabaseServerProperties(String hostName, Integer port,
                String extendedConnectionType, String service) {
            m_hostName = hostName;
            m_port = port;
            m_extendedConnectionType = extendedConnectionType;
            m_service = service;
        }

        public String getHostName() {
            return m_hostName;
        }

        public Integer getPort() {
            return m_port;
        }

        @Override
        public boolean getIsEmbedded() {
            return false;
        }

        public String getExtendedConnectionType() {
            return m_extendedConnectionType;
        }

        public String getService() {
            return m_service;
        }
    }

    /**
     * Used for the File type; the embedded flag is taken from IDatabase.getIsEmbedded rather than
     * being fixed.
     */
    public static class FileProperties implements IExtendedProperties {
        private String m_filePath;
        private boolean m_isEmbedded;

        public FileProperties(String filePath, boolean isEmbedded) {
            m_filePath = filePath;
            m_isEmbedded = isEmbedded;
        }

        public String getFilePath() {
            return m_filePath;
        }

        @Override
        public boolean getIsEmbedded() {
            return m_isEmbedded;
        }
    }

    /**
     * Used for the WebDataConnector type; it always reports itself as embedded.
     */
    public static class WebDataConnectorProperties implements IExtendedProperties {
        private String m_connectorUrl;

        public WebDataConnectorProperties(String connectorUrl) {
            m_connectorUrl = connectorUrl;
        }

        public String getConnectorUrl() {
            return m_connectorUrl;
        }

        @Override
        public boolean getIsEmbedded() {
            return true;
        }
    }

    /**
     * Used for the CloudFile type; all five strings are stored as given and are not checked.
     */
    public static class CloudFileProperties implements IExtendedProperties {
        private String m_provider;
        private String m_fileExtension;
        private String m_mimeType;
        private String m_fileId;
        private String m_requestUrl;

        public CloudFileProperties(String provider, String fileExtension, String mimeType, String fileId, String requestUrl) {
            m_provider = provider;
            m_fileExtension = fileExtension;
            m_mimeType = mimeType;
            m_fileId = fileId;
            m_requestUrl = requestUrl;
        }

        public String getProvider() {
            return m_provider;
        }

        public String getFileExtension() {
            return m_fileExtension;
        }

        public String getMimeType() {
            return m_mimeType;
        }

        public String getFileId() {
            return m_fileId;
        }

        public String getRequestUrl() {
            return m_requestUrl;
        }

        @Override
        public boolean getIsEmbedded() {
            return false;
        }
    }

    /**
     * Stores every argument without checks; the non-null rules are enforced only in
     * Builder.build(), so calling this directly can produce a value that build() would have
     * rejected.
     */
    public DatabaseParams(String name, String connectionType, int siteId, IExtendedProperties extendedProperties,
            SourceType sourceType, Integer sourceId, IDatabase.DatabaseType type, String internalIdentifier,
            boolean isGroupedParent, String description, Integer contactId, Boolean isControlledPermissionsEnabled,
            ContactType contactType) {
        m_name = name;
        m_connectionType = connectionType;
        m_siteId = siteId;
        m_extendedProperties = extendedProperties;
        m_sourceType = sourceType;
        m_sourceId = sourceId;
        m_databaseType = type;
        m_internalIdentifier = internalIdentifier;
        m_isGroupedParent = isGroupedParent;
        m_description = description;
        m_contactId = contactId;
        m_isControlledPermissionsEnabled = isControlledPermissionsEnabled;
        m_contactType = contactType;
    }

    public String getName() {
        return m_name;
    }

    public String getConnectionType() {
        return m_connectionType;
    }

    public int getSiteId() {
        return m_siteId;
    }

    public IExtendedProperties getExtendedProperties() {
        return m_extendedProperties;
    }

    public SourceType getSourceType() {
        return m_sourceType;
    }

    public Integer getSourceId() {
        return m_sourceId;
    }

    /**
     * Returns m_databaseType; the getter name is shorter than the field name.
     */
    public IDatabase.DatabaseType getType() {
        return m_databaseType;
    }

    public String getInternalIdentifier() {
        return m_internalIdentifier;
    }

    public boolean getIsGroupedParent() {
        return m_isGroupedParent;
    }

    public String getDescription() {
        return m_description;
    }

    public Integer getContactId() {
        return m_contactId;
    }

    public Boolean getIsControlledPermissionsEnabled() {
        return m_isControlledPermissionsEnabled;
    }

    public ContactType getContactType() {
        return m_contactType;
    }

    /**
     * The switch on getDbType chooses which database getters are read, so for a File database the
     * host and port are never consulted. A null type makes the enum switch throw
     * NullPointerException. The default branch is reached only by a constant outside the four
     * handled here.
     */
    public static DatabaseParams fromDatabase(IDatabase database, boolean isGroupedParent) {
        IExtendedProperties extendedProperties;
        switch (database.getDbType()) {
            case DatabaseServer:
                extendedProperties = new DatabaseServerProperties(database.getHostName(), database.getPort(),
                        database.getExtendedConnectionType(), database.getService());
                break;
            case File:
                extendedProperties = new FileProperties(database.getFilePath(), database.getIsEmbedded());
                break;
            case CloudFile:
                extendedProperties = new CloudFileProperties(database.getProvider(), database.getFileExtension(),
                        database.getMimeType(), database.getFileId(), database.getRequestUrl());
                break;
            case WebDataConnector:
                extendedProperties = new WebDataConnectorProperties(database.getConnectorUrl());
                break;
            default:
                throw new UnsupportedOperationException("Cannot create DatabaseParams from unsupported database type");
        }
        // Internal identifier is never set on this path, so the result's getInternalIdentifier is
        // null. Grouped-parent comes from the argument, not from the database, and the type set
        // here is the same one that chose extendedProperties above, which keeps the two
        // consistent.
        DatabaseParams databaseParams = new DatabaseParams.Builder().setExtendedProperties(extendedProperties)
                .setConnectionType(database.getConnectionType()).setName(database.getName())
                .setSiteId(database.getSiteId()).setSourceId(database.getSourceId())
                .setSourceType(database.getSourceType()).setType(database.getDbType())
                .setIsGroupedParent(isGroupedParent).setContactId(database.getContactId())
                .setDescription(database.getDescription()).setContactType(database.getContactType())
                .setIsControlledPermissionsEnabled(database.isControlledPermissionsEnabled()).build();
        return databaseParams;
    }

    /**
     * Mutable and chainable: every setter returns this, and build() may be called repeatedly, each
     * call producing a new DatabaseParams from the current field values.
     */
    public static class Builder {
        private String m_name;
        private String m_connectionType;
        /**
         * Kept boxed so build() can detect that setSiteId was never called. For example, new
         * Builder().setConnectionType("x").setType(t).setExtendedProperties(p).build() throws
         * NullPointerException because this field is still null.
         */
        private Integer m_siteId;
        private IExtendedProperties m_extendedProperties;
        private SourceType m_sourceType;
        private Integer m_sourceId;
        private IDatabase.DatabaseType m_type;
        private String m_internalIdentifier;
        /**
         * Primitive, so it defaults to false when setIsGroupedParent is not called.
         */
        private boolean m_isGroupedParent;
        private String m_description;
        private Integer m_contactId;
        private Boolean m_isControlledPermissionsEnabled;
        private ContactType m_contactType;

        public Builder() {
        }

        /**
         * The int siteId is autoboxed here, so a builder made with this constructor always passes
         * the site-id check in build().
         */
        public Builder(String name, String connectionType, int siteId, IExtendedProperties extendedProperties,
                SourceType sourceType, Integer sourceId, IDatabase.DatabaseType type, String internalIdentifier,
                boolean isGroupedParent, String description, Integer contactId,
                Boolean isControlledPermissionsEnabled, ContactType contactType) {
            m_name = name;
            m_connectionType = connectionType;
            m_siteId = siteId;
            m_extendedProperties = extendedProperties;
            m_sourceType = sourceType;
            m_sourceId = sourceId;
            m_type = type;
            m_internalIdentifier = internalIdentifier;
            m_isGroupedParent = isGroupedParent;
            m_description = description;
            m_contactId = contactId;
            m_isControlledPermissionsEnabled = isControlledPermissionsEnabled;
            m_contactType = contactType;
        }

        /**
         * Copies every field of params, including the internal identifier that fromDatabase leaves
         * null. The extended properties go through copyExtendedProperties, so the builder holds
         * its own properties object of the same class.
         */
        public static Builder fromDatabaseParams(DatabaseParams params) {
            return new Builder(params.getName(), params.getConnectionType(), params.getSiteId(),
                    copyExtendedProperties(params.getType(), params.getExtendedProperties()), params.getSourceType(),
                    params.getSourceId(), params.getType(), params.getInternalIdentifier(), params.getIsGroupedParent(),
                    params.getDescription(), params.getContactId(), params.getIsControlledPermissionsEnabled(),
                    params.getContactType());
        }

        /**
         * Casts properties according to type. A class that does not match the type throws
         * ClassCastException, and a null properties object passes the cast but fails on the first
         * getter call. Each branch rebuilds the object from its getters; FileProperties keeps its
         * stored embedded flag because getIsEmbedded returns it.
         */
        private static IExtendedProperties copyExtendedProperties(IDatabase.DatabaseType type, IExtendedProperties properties) {
            switch(type) {
                case DatabaseServer: {
                    DatabaseServerProperties databaseServerProperties  = (DatabaseServerProperties) properties;
                    return new DatabaseServerProperties(databaseServerProperties.getHostName(),
                            databaseServerProperties.getPort(), databaseServerProperties.getExtendedConnectionType(),
                            databaseServerProperties.getService());
                }
                case File: {
                    FileProperties fileProperties = (FileProperties) properties;
                    return new FileProperties(fileProperties.getFilePath(), fileProperties.getIsEmbedded());
                }
                case CloudFile: {
                    CloudFileProperties cloudFileProperties = (CloudFileProperties) properties;
                    return new CloudFileProperties(cloudFileProperties.getProvider(), cloudFileProperties.getFileExtension(),
                            cloudFileProperties.getMimeType(), cloudFileProperties.getFileId(), cloudFileProperties.getRequestUrl());
                }
                case WebDataConnector: {
                    WebDataConnectorProperties wdcProperties = (WebDataConnectorProperties) properties;
                    return new WebDataConnectorProperties(wdcProperties.getConnectorUrl());
                }
                default:
                    // Reached only for an enum constant outside the four above; the message names
                    // the properties class.
                    throw new IllegalArgumentException("Unrecognized database params copy: " + properties.getClass());
            }
        }

        public Builder setName(String name) {
            m_name = name;
            return this;
        }

        public Builder setConnectionType(String connectionType) {
            m_connectionType = connectionType;
            return this;
        }

        /**
         * The int is autoboxed, so after this call the site-id check in build() always passes.
         */
        public Builder setSiteId(int siteId) {
            m_siteId = siteId;
            return this;
        }

        public Builder setExtendedProperties(IExtendedProperties extendedProperties) {
            m_extendedProperties = extendedProperties;
            return this;
        }

        public Builder setSourceType(SourceType sourceType) {
            m_sourceType = sourceType;
            return this;
        }

        public Builder setSourceId(Integer sourceId) {
            m_sourceId = sourceId;
            return this;
        }

        public Builder setType(IDatabase.DatabaseType type) {
            m_type = type;
            return this;
        }

        public Builder setInternalIdentifier(String internalIdentifier) {
            m_internalIdentifier = internalIdentifier;
            return this;
        }

        public Builder setIsGroupedParent(boolean isGroupedParent) {
            m_isGroupedParent = isGroupedParent;
            return this;
        }

        public Builder setDescription(String description) {
            m_description = description;
            return this;
        }

        public Builder setContactId(Integer contactId) {
            m_contactId = contactId;
            return this;
        }

        public Builder setIsControlledPermissionsEnabled(Boolean isControlledPermissionsEnabled) {
            m_isControlledPermissionsEnabled = isControlledPermissionsEnabled;
            return this;
        }

        public Builder setContactType(ContactType contactType) {
            m_contactType = contactType;
            return this;
        }

        /**
         * The warning suppression silences an IDE inspection about null checks on fields that the
         * analysis considers constant.
         */
        @SuppressWarnings("ConstantConditions")
        public DatabaseParams build() {
            // Only these four fields are required. Name, source, description, contact and the
            // permission flag may stay null. Objects.requireNonNull throws NullPointerException
            // without a message.
            Objects.requireNonNull(m_connectionType);
            Objects.requireNonNull(m_siteId);
            Objects.requireNonNull(m_extendedProperties);
            Objects.requireNonNull(m_type);
            // m_siteId is unboxed to int here; the check above has already made sure it is not
            // null.
            return new DatabaseParams(m_name, m_connectionType, m_siteId, m_extendedProperties, m_sourceType,
                    m_sourceId, m_type, m_internalIdentifier, m_isGroupedParent, m_description, m_contactId,
                    m_isControlledPermissionsEnabled, m_contactType);
        }
    }
}
