/*
 * Maps a published connection row in published_connections to a Hibernate entity that owns a
 * cascaded collection of Table children. Mapping annotations sit on the getters, so the
 * persistence provider reads and writes state through these accessors. Most IPublishedResource
 * members are transient placeholders: getters return null or zero, most setters discard their
 * input, and the two repository-id setters accept only null. Name length is checked only once the
 * connection is activated, so calling setActivated before setName changes whether a name is
 * validated. Equality and hashing rest on site id and luid rather than the generated id.
 */
package com.elverel.domain.content.publishedconnections.entity;

import com.vallalor.utils.preconditions.StringPreconditions;
import com.elverel.core.entity.BaseEntity;
import com.elverel.domain.content.AuthorizableType;
import com.elverel.domain.content.IAuthorizable;
import com.elverel.domain.content.publishedconnections.ChangeIds;
import com.elverel.domain.publishing.IPublishedResource;
import com.elverel.domain.user.auth.EncryptedAttribute;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.Objects;
import java.util.Optional;
import java.util.UUID;

import javax.persistence.CascadeType;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.OneToMany;
import javax.persistence.SequenceGenerator;
import javax.persistence.Transient;
import javax.persistence.Version;

import org.hibernate.annotations.DynamicInsert;
import org.hibernate.annotations.DynamicUpdate;

/**
 * Represents a Published Connection.
 */
@Entity
@DynamicInsert
@DynamicUpdate
@javax.persistence.Table(name = "published_connections")
public class PublishedConnection extends BaseEntity implements Serializable, IAuthorizable, IPublishedResource
{
    /**
     * Upper bound for setName, checked only while activated.
     */
    public static final int MAX_NAME_LENGTH = 255;
    /**
     * Upper bound for setDescription, which always checks it.
     */
    public static final int MAX_DESCRIPTION_LENGTH = 2048;

    private Integer  m_id;
    private Integer  m_ownerId;
    private Integer  m_projectId;
    private Integer  m_siteId;
    private UUID     m_luid;
    private Integer  m_lockVersion;
    private String   m_name;
    /**
     * Starts empty rather than null, so an untouched description has length 0, which is inside the
     * range setDescription accepts.
     */
    private String m_description = "";
    /**
     * While false, setName stores names without any length check.
     */
    private boolean m_activated;

    /**
     * Starts as an empty list so addTable works on a new instance; setTables can replace the whole
     * collection.
     */
    private Collection<Table> m_tables = new ArrayList<>();

    /**
     * Generates a fresh random luid. m_activated is still false when setName runs, so the name
     * here is not length-checked.
     */
    public PublishedConnection(String name, int ownerId, int siteId) {
        m_luid = UUID.randomUUID();
        m_ownerId = ownerId;
        m_siteId = siteId;
        setName(name);
    }

    /**
     * No-argument constructor for the persistence provider; all fields, including luid, stay unset
     * until populated.
     */
    protected PublishedConnection() {}

    /**
     * Id comes from the published_connections_id_seq sequence; it stays null until the entity is
     * persisted.
     */
    @Id
    @GeneratedValue(generator = "PublishedConnectionIdGenerator")
    @SequenceGenerator(name = "PublishedConnectionIdGenerator", sequenceName = "published_connections_id_seq")
    public Integer getId()
    {
        return m_id;
    }

    public void setId(Integer id)
    {
        this.m_id = id;
    }

    @Transient
    @Override
    public String getRepositoryUrl() {
        return null;
    }

    @Column(name = "owner_id")
    public Integer getOwnerId()
    {
        return m_ownerId;
    }

    @Override
    @Transient
    public EncryptedAttribute getEmbeddedAndAssetKey() {
        return null;
    }

    /**
     * Discards its argument; getEmbeddedAndAssetKey always returns null.
     */
    public void setEmbeddedAndAssetKey(EncryptedAttribute embeddedAndAssetKey) {}

    @Transient
    @Override
    public String getSosType() {
        return null;
    }

    @Transient
    @Override
    public String getReducedSosType() {
        return null;
    }

    /**
     * Only null is accepted; any non-null id throws UnsupportedOperationException, so callers
     * copying ids between resources must pass null here.
     */
    @Override
    public void setRepositoryDataId(Long repositoryUrl) {
        if (repositoryUrl != null) {
            throw new UnsupportedOperationException();
        }
    }

    @Transient
    @Override
    public Long getRepositoryDataId() {
        return null;
    }

    @Transient
    @Override
    public String getDataId() {
        return null;
    }

    @Override
    public void setDataId(String repositoryUrl) {}

    /**
     * Same rule as setRepositoryDataId: null is ignored and any other value throws.
     */
    @Override
    public void setRepositoryExtractDataId(Long repositoryId) {
        if (repositoryId != null) {
            throw new UnsupportedOperationException();
        }
    }

    @Transient
    @Override
    public Long getRepositoryExtractDataId() {
        return null;
    }

    @Transient
    @Override
    public String getReducedDataId() {
        return null;
    }

    @Override
    public void setReducedDataId(String reducedDataId) {}

    @Transient
    @Override
    @Column(name = "content_version")
    public Integer getContentVersion() {
        return 0;
    }

    /**
     * No-op; getContentVersion keeps returning 0 whatever is passed.
     */
    public void setContentVersion(int contentVersion) {}

    @Transient
    @Override
    public Long getSize() {
        return 0L;
    }

    /**
     * No-op; getSize keeps returning 0.
     */
    public void setSize(long size) {}

    @Transient
    @Override
    public Date getLastPublishedAt() {
        return null;
    }

    public void setLastPublishedAt(Date lastPublishedAt) {}

    @Transient
    @Override
    public String getRevision() {
        return null;
    }

    public void setOwnerId(Integer ownerId)
    {
        this.m_ownerId = ownerId;
    }

    @Column(name = "project_id")
    public Integer getProjectId() {
        return m_projectId;
    }

    @Deprecated
    public void setProjectId(Integer projectId)
    {
        this.m_projectId = projectId;
    }

    @Column(name = "site_id")
    public Integer getSiteId()
    {
        return m_siteId;
    }

    public void setSiteId(Integer siteId)
    {
        this.m_siteId = siteId;
    }

    /**
     * Stored with Hibernate's pg-uuid type, the PostgreSQL native uuid column type.
     */
    @org.hibernate.annotations.Type(type="pg-uuid")
    @Column(name="luid")
    public UUID getLuid() {
        return m_luid;
    }

    public void setLuid(UUID luid) {
        m_luid = luid;
    }

    /**
     * Optimistic-lock counter: Hibernate compares it on update and increments it, so an update
     * made from a stale copy fails. getChangeId also depends on it.
     */
    @Column(name = "lock_version")
    @Version
    public Integer getLockVersion() {
        return m_lockVersion;
    }

    public void setLockVersion(Integer lockVersion) {
        m_lockVersion = lockVersion;
    }

    @Column(name="name")
    public String getName()
    {
        return m_name;
    }

    @Override
    @Transient
    public Type getResourceType() {
        return Type.PublishedConnection;
    }

    /**
     * With activation on, the name must be 1 to 255 characters, so an empty name is rejected and
     * 255 characters is the longest accepted. With activation off, any value, including null, is
     * stored unchanged.
     */
    public void setName(String name)
    {
        if (m_activated) {
            StringPreconditions.requireLengthInRange(name, 1, MAX_NAME_LENGTH, "virtual connection name");
        }
        m_name = name;
    }

    @Column(name="description")
    public String getDescription()
    {
        return m_description;
    }

    /**
     * Checked regardless of activation: 0 to 2048 characters, so an empty string passes.
     */
    public void setDescription(String description)
    {
        StringPreconditions.requireLengthInRange(description, 0, MAX_DESCRIPTION_LENGTH, "virtual connection description");
        m_description = description;
    }

    @Column(name = "activated")
    public boolean isActivated() {
        return m_activated;
    }

    /**
     * The parameter shadows the field, so the explicit this. is what makes the assignment reach
     * the field.
     */
    public void setActivated(boolean m_activated) {
        this.m_activated = m_activated;
    }

    /**
     * Table is the owning side through its publishedConnection property. Cascade ALL carries
     * persist and delete to the tables, and orphanRemoval deletes a table that is dropped from
     * this collection.
     */
    @OneToMany(mappedBy = "publishedConnection", fetch = FetchType.LAZY, cascade = CascadeType.ALL, orphanRemoval = true)
    public Collection<Table> getTables() {
        return m_tables;
    }

    public void setTables(Collection<Table> tables) {
        m_tables = tables;
    }

    /**
     * Scans the loaded tables in order and returns the first whose luid equals the argument, or an
     * empty Optional when none matches.
     */
    @Transient
    public Optional<Table> getTableForLuid(UUID luid) {
        return m_tables.stream().filter(c -> c.getLuid().equals(luid)).findFirst();
    }

    /**
     * Sets both ends of the relationship. Because the Table side owns the mapping, skipping
     * setPublishedConnection would leave the link unsaved.
     */
    public void addTable(Table table) {
        m_tables.add(table);
        table.setPublishedConnection(this);
    }

    /**
     * Calls addTable for each element, so every added table gets its back-reference set.
     */
    public void addTables(Collection<Table> tables) {
        tables.forEach(this::addTable);
    }

    @Transient
    @Override
    public AuthorizableType getAuthorizableType()
    {
        return AuthorizableType.PublishedConnection;
    }

    @Override
    @Transient
    public String getAuthorizableLuid() {
        // Requires a non-null luid, which instances built with the public constructor always have.
        return getLuid().toString();
    }

    @Transient
    public String getChangeId() {
        // Combines the inherited update timestamp with the lock version. Both must be set, which
        // is normally true only after the entity has been saved.
        return ChangeIds.getChangeId(m_updatedAt.toInstant(), m_lockVersion);
    }

    @Override
    public String toString() {
        return "PublishedConnection{" +
                "id=" + m_id +
                ", luid=" + m_luid +
                ", name=" + m_name +
                ", siteId=" + m_siteId +
                ", ownerId=" + m_ownerId +
                ", projectId=" + m_projectId +
                ", lockVersion=" + m_lockVersion +
                ", createdAt=" + m_createdAt +
                ", updatedAt=" + m_updatedAt +
                ", activated=" + m_activated +
                '}';
    }

    /**
     * Two instances are equal when site id and luid match, whatever their generated ids. m_siteId
     * and m_luid must be non-null on this instance.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        PublishedConnection that = (PublishedConnection) o;
        return m_siteId.equals(that.m_siteId) && m_luid.equals(that.m_luid);
    }

    /**
     * Hashes the same two fields equals compares, keeping the two consistent.
     */
    @Override
    public int hashCode() {
        return Objects.hash(m_siteId, m_luid);
    }
}
