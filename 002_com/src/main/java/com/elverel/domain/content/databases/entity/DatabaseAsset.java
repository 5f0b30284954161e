/*
 * Maps one row of the database_assets table and holds every kind of data source in a single shape.
 * Server fields (host, port, service), file fields (path, embedded flag, extension), the connector
 * URL and cloud-file fields (file id, MIME type, request URL) sit side by side, and the ones a
 * given kind lacks stay null or false. Mapping annotations sit on the getters, so Hibernate reads
 * and writes through the accessors rather than the fields. With DynamicInsert and DynamicUpdate,
 * generated INSERTs leave out null properties and UPDATEs include only changed columns. The class
 * also tracks tombstoning, grouping, duplicate links and contact details.
 */
package com.elverel.domain.content.databases.entity;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.elverel.core.entity.BaseEntity;
import com.elverel.domain.content.AuthorizableType;
import com.elverel.domain.content.ContactType;
import com.elverel.domain.content.IAuthorizable;
import com.elverel.domain.content.IContactableAsset;
import com.elverel.domain.content.ITombstoneableAsset;
import com.elverel.domain.content.databases.IDatabase;
import com.elverel.domain.content.databases.SourceType;

import java.io.Serializable;
import java.util.Date;
import java.util.UUID;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.SequenceGenerator;
import javax.persistence.Table;
import javax.persistence.Transient;

import org.hibernate.annotations.DynamicInsert;
import org.hibernate.annotations.DynamicUpdate;
import org.hibernate.annotations.Type;

@Entity
@DynamicInsert
@DynamicUpdate
@Table(name = "database_assets")
public class DatabaseAsset extends BaseEntity implements Serializable,
        IAuthorizable, IContactableAsset, ITombstoneableAsset {
    /**
     * Static, so it is shared by all instances and is neither mapped to a column nor part of the
     * serialized state.
     */
    private static final ObjectMapper JSON_MAPPER = new ObjectMapper();
    /**
     * Stored by constant name in tombstoned_reason, so renaming a constant changes the value that
     * existing rows must contain.
     */
    public enum TombstoneReason {
        contentRepublished
    }

    /**
     * Primitive, so an unsaved asset reads as 0 rather than null through getId.
     */
    private int m_id;
    private String m_connectionType;
    private String m_extendedConnectionType;
    private String m_service;
    private String m_name;
    private String m_description;
    /**
     * Persisted through the private getLuidUUID; callers see it as a string through getLuid and
     * getAuthorizableLuid.
     */
    private UUID m_luid;
    private int m_siteId;
    private String m_hostName;
    private Integer m_port;
    private boolean m_controlledPermissionsEnabled;
    private Integer m_contactId;
    private ContactType m_contactType;
    private IDatabase.DatabaseType m_type;
    private String m_filePath;
    private boolean m_isEmbedded;
    private String m_connectorUrl;
    private String m_provider;
    private String m_fileExtension;
    private String m_mimeType;
    private String m_fileId;
    private String m_requestUrl;
    private SourceType m_sourceType;
    private Integer m_sourceId;
    private String m_internalIdentifier;
    private Integer m_duplicateId;
    private boolean m_isTombstoned;
    private Integer m_groupedParentId;
    private boolean m_isGroupedParent;
    private Date m_sourceDisconnectedAt;
    private TombstoneReason m_tombstonedReason;

    @Override
    @SequenceGenerator(name = "DatabaseIdGenerator", sequenceName = "database_assets_id_seq")
    @Id
    @GeneratedValue(generator = "DatabaseIdGenerator")
    public Integer getId() {
        return m_id;
    }

    /**
     * Takes an int while getId returns Integer, so null cannot be assigned back through this
     * setter.
     */
    public void setId(int id) {
        this.m_id = id;
    }

    /**
     * Not a column: every asset reports the Database authorizable type.
     */
    @Transient
    public AuthorizableType getAuthorizableType() {
        return AuthorizableType.Database;
    }

    @Column(name = "connection_type")
    public String getConnectionType() {
        return m_connectionType;
    }

    public void setConnectionType(String connectionType) {
        m_connectionType = connectionType;
    }

    @Column(name = "extended_connection_type")
    public String getExtendedConnectionType() {
        return m_extendedConnectionType;
    }

    public void setExtendedConnectionType(String extendedConnectionType) {
        m_extendedConnectionType = extendedConnectionType;
    }

    @Column(name = "service")
    public String getService() {
        return m_service;
    }

    public void setService(String service) {
        m_service = service;
    }

    /**
     * Both luid getters call toString on the UUID, so they throw NullPointerException while no
     * luid has been set.
     */
    @Transient
    public String getAuthorizableLuid() {
        return getLuidUUID().toString();
    }

    @Transient
    public String getLuid() {
        return getLuidUUID().toString();
    }

    /**
     * UUID.fromString throws IllegalArgumentException for a malformed string, so only canonical
     * UUID text can be assigned here.
     */
    @Transient
    public void setLuid(String luid) {
        setLuidUUID(UUID.fromString(luid));
    }

    /**
     * Private, so callers go through the string accessors; Hibernate still reaches it by
     * reflection, and the pg-uuid type maps it to a PostgreSQL uuid column.
     */
    @Type(type = "pg-uuid")
    @Column(name = "luid")
    private UUID getLuidUUID() {
        return m_luid;
    }

    /**
     * Public, unlike its getter, so code can assign a UUID directly without parsing a string.
     */
    public void setLuidUUID(UUID luid) {
        m_luid = luid;
    }

    @Column(name = "name")
    public String getName() {
        return m_name;
    }

    public void setName(String name) {
        m_name = name;
    }

    @Column(name = "description")
    public String getDescription() {
        return m_description;
    }

    public void setDescription(String description) {
        m_description = description;
    }

    /**
     * Boxes the primitive, so the site id is never null; if it was never set, it reads as 0.
     */
    @Column(name = "site_id")
    public Integer getSiteId() {
        return m_siteId;
    }

    public void setSiteId(int siteId) {
        m_siteId = siteId;
    }

    /**
     * Assets have no owner column, so this always reports null.
     */
    @Transient
    public Integer getOwnerId() {
        return null;
    }

    @Column(name = "host_name")
    public String getHostName() {
        return m_hostName;
    }

    public void setHostName(String hostName) {
        m_hostName = hostName;
    }

    /**
     * Nullable, so an asset without a port keeps the column null instead of storing 0.
     */
    @Column(name = "port")
    public Integer getPort() {
        return m_port;
    }

    public void setPort(Integer port) {
        m_port = port;
    }

    /**
     * Primitive boolean, so it is false until set and never null.
     */
    @Column(name = "controlled_permissions_enabled")
    public boolean getControlledPermissionsEnabled() {
        return m_controlledPermissionsEnabled;
    }

    public void setControlledPermissionsEnabled(boolean controlledPermissionsEnabled) {
        m_controlledPermissionsEnabled = controlledPermissionsEnabled;
    }

    @Override
    @Column(name = "contact_id")
    public Integer getContactId() {
        return m_contactId;
    }

    @Override
    public void setContactId(Integer contactId) {
        m_contactId = contactId;
    }

    /**
     * Stored by enum name, like type and sourceType, so renaming a ContactType constant changes
     * the value that existing rows must hold.
     */
    @Column(name = "contact_type")
    @Enumerated(EnumType.STRING)
    public ContactType getContactType() {
        return m_contactType;
    }

    @Override
    public void setContactType(ContactType contactType) {
        m_contactType = contactType;
    }

    @Column(name = "type")
    @Enumerated(EnumType.STRING)
    public IDatabase.DatabaseType getType() {
        return m_type;
    }

    public void setType(IDatabase.DatabaseType type) {
        m_type = type;
    }

    @Column(name = "file_path")
    public String getFilePath() {
        return m_filePath;
    }

    public void setFilePath(String filePath) {
        m_filePath = filePath;
    }

    /**
     * Primitive flag that findFile takes alongside filePath.
     */
    @Column(name = "is_embedded")
    public boolean getIsEmbedded() {
        return m_isEmbedded;
    }

    public void setIsEmbedded(boolean isEmbedded) {
        m_isEmbedded = isEmbedded;
    }

    @Column(name = "connector_url")
    public String getConnectorUrl() {
        return m_connectorUrl;
    }

    public void setConnectorUrl(String connectorUrl) {
        m_connectorUrl = connectorUrl;
    }

    @Column(name = "provider")
    public String getProvider() {
        return m_provider;
    }

    public void setProvider(String provider) {
        m_provider = provider;
    }

    @Column(name = "file_extension")
    public String getFileExtension() {
        return m_fileExtension;
    }

    public void setFileExtension(String fileExtension) {
        m_fileExtension = fileExtension;
    }

    @Column(name = "mime_type")
    public String getMimeType() {
        return m_mimeType;
    }

    public void setMimeType(String mimeType) {
        m_mimeType = mimeType;
    }

    @Column(name = "file_id")
    public String getFileId() {
        return m_fileId;
    }

    public void setFileId(String fileId) {
        m_fileId = fileId;
    }

    @Column(name = "request_url")
    public String getRequestUrl() {
        return m_requestUrl;
    }

    public void setRequestUrl(String requestUrl) {
        m_requestUrl = requestUrl;
    }

    /**
     * Stored by name; findFile and findWebDataConnector take it together with sourceId and
     * internalIdentifier.
     */
    @Column(name = "source_type")
    @Enumerated(EnumType.STRING)
    public SourceType getSourceType() {
        return m_sourceType;
    }

    public void setSourceType(SourceType sourceType) {
        m_sourceType = sourceType;
    }

    @Column(name = "source_id")
    public Integer getSourceId() {
        return m_sourceId;
    }

    public void setSourceId(Integer sourceId) {
        m_sourceId = sourceId;
    }

    @Column(name = "internal_identifier")
    public String getInternalIdentifier() {
        return m_internalIdentifier;
    }

    public void setInternalIdentifier(String internalIdentifier) {
        m_internalIdentifier = internalIdentifier;
    }

    /**
     * Nullable, so DynamicInsert leaves the column out of inserts while it is unset.
     */
    @Column(name = "duplicate_id")
    public Integer getDuplicateId() {
        return m_duplicateId;
    }

    public void setDuplicateId(Integer duplicateId) {
        m_duplicateId = duplicateId;
    }

    /**
     * Read through the tombstone contract this class implements; the DAO finders take a matching
     * isTombstoned argument.
     */
    @Override
    @Column(name = "is_tombstoned")
    public boolean getIsTombstoned() {
        return m_isTombstoned;
    }

    @Override
    public void setIsTombstoned(boolean isTombstoned) {
        m_isTombstoned = isTombstoned;
    }

    /**
     * Nullable, unlike the primitive isGroupedParent flag below, so an asset can be saved without
     * a grouped parent id.
     */
    @Column(name = "grouped_parent_id")
    public Integer getGroupedParentId() {
        return m_groupedParentId;
    }

    public void setGroupedParentId(Integer groupedParentId) {
        m_groupedParentId = groupedParentId;
    }

    /**
     * Primitive, so every asset is false until set; it is stored separately from the nullable
     * groupedParentId above.
     */
    @Column(name = "is_grouped_parent")
    public boolean getIsGroupedParent() {
        return m_isGroupedParent;
    }

    public void setIsGroupedParent(boolean isGroupedParent) {
        m_isGroupedParent = isGroupedParent;
    }

    public void setSourceDisconnectedAt(Date date ) {
        m_sourceDisconnectedAt = date;
    }

    @Column(name = "source_disconnected_at")
    public Date getSourceDisconnectedAt() {
        return m_sourceDisconnectedAt;
    }

    /**
     * Nullable reason stored by name; contentRepublished is the only value that TombstoneReason
     * defines.
     */
    @Column(name = "tombstoned_reason")
    @Enumerated(EnumType.STRING)
    public TombstoneReason getTombstonedReason() {
        return m_tombstonedReason;
    }
    public void setTombstonedReason(TombstoneReason tombstoneReason) {
        this.m_tombstonedReason = tombstoneReason;
    }
}
