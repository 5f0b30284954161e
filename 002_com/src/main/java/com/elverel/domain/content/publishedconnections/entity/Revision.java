/*
 * Maps a stored revision of a published connection to the published_connection_revisions table,
 * with three JSONB columns read and written through the custom types declared on the class.
 * Mapping annotations sit on the getters, so Hibernate reads and writes state through the
 * accessors. The name, extract, policy and connection-attribute accessors delegate into the JSONB
 * property objects rather than into columns. Lifecycle callbacks snapshot those objects after each
 * load, persist and update, and on the next update compare against the snapshot to bump the
 * revisable-properties version and timestamp. That pair feeds getChangeId, so any change to the
 * revisable properties yields a new change id.
 */
package com.elverel.domain.content.publishedconnections.entity;

import com.elverel.core.entity.BaseEntity;
import com.elverel.domain.content.IResourceVersion;
import com.elverel.domain.content.publishedconnections.ChangeIds;
import com.elverel.domain.content.publishedconnections.entity.doc.RevisionRevisableProperties;
import com.elverel.domain.content.publishedconnections.entity.doc.RevisionSystemProperties;
import com.elverel.domain.content.publishedconnections.entity.doc.RevisionTableRevisableProperties;
import com.elverel.domain.content.publishedconnections.entity.doc.SecuredConnectionAttributes;
import com.elverel.domain.content.publishedconnections.exceptions.WrongPublishedConnectionRevisionType;
import com.elverel.domain.user.auth.EncryptedAttribute;

import java.io.Serializable;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.UUID;
import java.util.stream.Collectors;

import javax.persistence.CascadeType;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.FetchType;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.OneToMany;
import javax.persistence.PostLoad;
import javax.persistence.PostPersist;
import javax.persistence.PostUpdate;
import javax.persistence.PreUpdate;
import javax.persistence.SequenceGenerator;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;
import javax.persistence.Transient;
import javax.persistence.Version;

import org.apache.commons.collections4.CollectionUtils;
import org.hibernate.annotations.DynamicInsert;
import org.hibernate.annotations.DynamicUpdate;
import org.hibernate.annotations.Type;
import org.hibernate.annotations.TypeDef;
import org.hibernate.annotations.TypeDefs;

/**
 * DynamicUpdate makes Hibernate write only changed columns in an UPDATE, and DynamicInsert leaves
 * null-valued columns out of the INSERT.
 */
@Entity
@DynamicInsert
@DynamicUpdate
@javax.persistence.Table(name = "published_connection_revisions")
@TypeDefs(value = {
    @TypeDef(
        name = "pconn-revision-secured-connection-attributes",
        typeClass = SecuredConnectionAttributes.PGJsonbType.class),
    @TypeDef(
        name = "pconn-revision-revisable-properties",
        typeClass = RevisionRevisableProperties.PGJsonbType.class),
    @TypeDef(
        name = "pconn-revision-system-properties",
        typeClass = RevisionSystemProperties.PGJsonbType.class)
})
public class Revision extends BaseEntity implements Serializable, IResourceVersion {
  private Integer m_id;
  private UUID m_luid;
  private Integer m_siteId;
  private Integer m_ownerId;
  private Integer m_lockVersion;
  private RevisionType m_revisionType;
  private Date m_revisablePropertiesUpdatedAt;
  private Integer m_revisablePropertiesVersion;
  private PublishedConnection m_publishedConnection;

  // Starts as an empty list so addTable works on a revision that has not yet been loaded or
  // persisted.
  private Collection<RevisionTable> m_tables = new ArrayList<>();

  private SecuredConnectionAttributes m_securedConnectionAttributes;
  private RevisionRevisableProperties m_revisableProperties;
  private RevisionSystemProperties m_systemProperties;

  // These snapshot fields have no getters, so with property access Hibernate never stores them;
  // they live only in memory between a load or write and the next flush.
  private RevisionSystemProperties m_systemPropertiesBeforeUpdate;
  private RevisionRevisableProperties m_revisablePropertiesBeforeUpdate;

  // A new revision gets a random luid, version 0, the current time as its revisable-properties
  // timestamp, and empty JSON property objects so the non-null JSONB columns have values.
  public Revision(final int ownerId, final int siteId, final RevisionType revisionType) {
    super();
    m_luid = UUID.randomUUID();
    m_ownerId = ownerId;
    m_siteId = siteId;
    m_revisionType = revisionType;
    m_revisablePropertiesUpdatedAt = new Date();
    m_revisablePropertiesVersion = 0;
    m_securedConnectionAttributes = new SecuredConnectionAttributes();
    m_revisableProperties = new RevisionRevisableProperties();
    m_systemProperties = new RevisionSystemProperties();
  }

  // No-argument constructor for JPA; every field stays null until Hibernate populates it through
  // the setters.
  protected Revision() {
  }

  // The id comes from the published_connection_revisions_id_seq sequence and stays null until the
  // entity is persisted.
  @SequenceGenerator(
        name = "PublishedConnectionRevisionIdGenerator",
        sequenceName = "published_connection_revisions_id_seq")
  @Id
  @GeneratedValue(generator = "PublishedConnectionRevisionIdGenerator")
  public Integer getId() {
    return m_id;
  }

  // The before-update snapshots are taken here after every load, persist and update, so each
  // flush compares against the state last read from or written to the database.
  @PostLoad
  @PostPersist
  @PostUpdate
  public void afterDatabaseLoad() {
    // Keep copies of the stored JSON-backed properties so changes can be detected before update.
    m_systemPropertiesBeforeUpdate = m_systemProperties.deepCopy();
    m_revisablePropertiesBeforeUpdate = m_revisableProperties.deepCopy();
  }

  @PreUpdate
  public void beforeDatabaseUpdate() {
    // The snapshot used here is set by afterDatabaseLoad, which runs after load and persist, so a
    // managed entity being updated has one.
    m_systemProperties.handleExtractChangedFrom(m_systemPropertiesBeforeUpdate);
    // The comparison relies on RevisionRevisableProperties.equals; a change there means the
    // version goes up by one per flushed update, not per setter call. For example, two setName
    // calls before one flush take the version from 3 to 4.
    if (!m_revisableProperties.equals(m_revisablePropertiesBeforeUpdate)) {
      bumpRevisablePropertiesVersion();
    }
  }

  /* package-private */ void bumpRevisablePropertiesVersion() {
    // Timestamp and version change together because getChangeId combines both.
    m_revisablePropertiesUpdatedAt = new Date();
    m_revisablePropertiesVersion++;
  }

  public void setId(final Integer id) {

    m_id = id;
  }

  @Type(type = "pg-uuid")
  @Column(name = "luid")
  public UUID getLuid() {
    return m_luid;
  }

  public void setLuid(final UUID luid) {
    m_luid = luid;
  }

  @Column(name = "site_id")
  public Integer getSiteId() {
    return m_siteId;
  }

  // The content, publisher, version number, publish date, size, key and type accessors from here
  // on have no backing column and always return null, and the two boolean ones always return
  // false.
  @Transient
  public Integer getContentId() {
    return null;
  }

  @Transient
  public Integer getPublisherId() {
    return null;
  }

  @Transient
  public Integer getVersionNumber() {
    return null;
  }

  @Transient
  public Date getPublishedAt() {
    return null;
  }

  @Transient
  public Long getSize() {
    return null;
  }

  @Transient
  public String getContentKey() {
    return null;
  }

  @Transient
  public String getSosType() {
    return null;
  }

  @Transient
  public boolean isContentDeleted() {
    return false;
  }

  @Transient
  public boolean isCurrentVersion() {
    return false;
  }

  public void setSiteId(final Integer siteId) {
    m_siteId = siteId;
  }

  @Column(name = "owner_id")
  public Integer getOwnerId() {
    return m_ownerId;
  }

  public void setOwnerId(final Integer ownerId) {
    m_ownerId = ownerId;
  }

  // Optimistic-lock counter: Hibernate increments it on each update and rejects an update whose
  // stored value no longer matches.
  @Version
  @Column(name = "lock_version")
  public Integer getLockVersion() {
    return m_lockVersion;
  }

  public void setLockVersion(final Integer lockVersion) {
    m_lockVersion = lockVersion;
  }

  // Stored by ordinal, so reordering or inserting RevisionType constants changes what existing
  // rows mean.
  @Column(name = "revision_type")
  @Enumerated(EnumType.ORDINAL)
  public RevisionType getRevisionType() {
    return m_revisionType;
  }

  public void setRevisionType(final RevisionType revisionType) {
    m_revisionType = revisionType;
  }

  @Temporal(TemporalType.TIMESTAMP)
  @Column(name = "revisable_properties_updated_at")
  public Date getRevisablePropertiesUpdatedAt() {
    return m_revisablePropertiesUpdatedAt;
  }

  public void setRevisablePropertiesUpdatedAt(final Date revisablePropertiesUpdatedAt) {
    m_revisablePropertiesUpdatedAt = revisablePropertiesUpdatedAt;
  }

  @Column(name = "revisable_properties_version")
  public Integer getRevisablePropertiesVersion() {
    return m_revisablePropertiesVersion;
  }

  public void setRevisablePropertiesVersion(final Integer revisablePropertiesVersion) {
    m_revisablePropertiesVersion = revisablePropertiesVersion;
  }

  // Loaded eagerly with every revision, and the join column is non-null, so a revision must be
  // attached to a published connection before it is persisted.
  @ManyToOne(fetch = FetchType.EAGER)
  @JoinColumn(name = "published_connection_id", nullable = false)
  public PublishedConnection getPublishedConnection() {
    return m_publishedConnection;
  }

  public void setPublishedConnection(final PublishedConnection publishedConnection) {
    m_publishedConnection = publishedConnection;
  }

  @Type(type = "pconn-revision-secured-connection-attributes")
  @Column(name = "secured_connection_attributes", nullable = false)
  public SecuredConnectionAttributes getSecuredConnectionAttributes() {
    return m_securedConnectionAttributes;
  }

  public void setSecuredConnectionAttributes(
      final SecuredConnectionAttributes securedConnectionAttributes) {
    m_securedConnectionAttributes = securedConnectionAttributes;
  }

  // Replaces the whole secured-attribute object, recording the encrypted value together with the
  // acting user id.
  @Transient
  public void setSecuredConnectionAttributes(
      final EncryptedAttribute encryptedAttribute, final int actorUserId) {

    m_securedConnectionAttributes =
        new SecuredConnectionAttributes(encryptedAttribute, actorUserId);
  }

  @Type(type = "pconn-revision-revisable-properties")
  @Column(name = "revisable_properties", nullable = false)
  public RevisionRevisableProperties getRevisableProperties() {
    return m_revisableProperties;
  }

  public void setRevisableProperties(final RevisionRevisableProperties revisableProperties) {
    m_revisableProperties = revisableProperties;
  }

  @Type(type = "pconn-revision-system-properties")
  @Column(name = "system_properties", nullable = false)
  public RevisionSystemProperties getSystemProperties() {
    return m_systemProperties;
  }

  public void setSystemProperties(RevisionSystemProperties systemProperties) {
    m_systemProperties = systemProperties;
  }

  // The RevisionTable side owns the foreign key, and with orphanRemoval a table removed from this
  // collection is deleted on flush.
  @OneToMany(mappedBy = "revision", fetch = FetchType.LAZY, cascade = CascadeType.ALL, orphanRemoval = true)
  public Collection<RevisionTable> getTables() {
    return m_tables;
  }

  public void setTables(final Collection<RevisionTable> tables) {
    m_tables = tables;
  }

  @Transient
  public Optional<RevisionTable> getTableForLuid(UUID tableLuid) {
    // Linear scan returning the first match; each table's published-connection-table luid must be
    // non-null because equals is called on it.
    return m_tables.stream()
        .filter(t -> t.getPublishedConnectionTableLuid().equals(tableLuid))
        .findFirst();
  }

  public void addTable(final RevisionTable table) {
    m_tables.add(table);
    // Sets the back-reference, which is what writes the foreign key, because the collection is the
    // mappedBy (inverse) side.
    table.setRevision(this);
  }

  @Transient
  public String getName() {
    return m_revisableProperties.getName();
  }

  public void setName(final String name) {
    m_revisableProperties.setName(name);
  }

  @Transient
  public boolean isExtractEnabled() {
    // A null or missing flag counts as disabled.
    return Boolean.TRUE.equals(m_revisableProperties.getExtractEnabled());
  }

  @Transient
  public boolean isExtractImmutable() {
    return m_systemProperties.isExtractImmutable();
  }

  public void setExtractImmutable(final boolean extractImmutable) {
    m_systemProperties.setExtractImmutable(extractImmutable);
  }

  @Transient
  public Optional<ExtractVersion> getExtractVersion() {
    return Optional.ofNullable(m_systemProperties.getExtractVersion());
  }

  public void setExtractVersion(ExtractVersion extractVersion) {
    m_systemProperties.setExtractVersion(extractVersion);
  }

  public void setExtractEnabled(final boolean extractEnabled) {
    m_revisableProperties.setExtractEnabled(extractEnabled);
  }

  @Transient
  public Optional<String> getExtractId() {
    return Optional.ofNullable(m_systemProperties.getExtractId());
  }

  public void setExtractId(String extractId) {
    m_systemProperties.setExtractId(extractId);
  }

  @Transient
  public Optional<Integer> getExtractResultVersion() {
    return Optional.ofNullable(m_systemProperties.getExtractResultVersion());
  }

  public void setExtractResultVersion(Integer result) {
    m_systemProperties.setExtractResultVersion(result);
  }

  @Transient
  public Optional<String> getExtractPendingCommandId() {
    return Optional.ofNullable(m_systemProperties.getExtractPendingCommandId());
  }

  public void setExtractPendingCommandId(String commandId) {
    m_systemProperties.setExtractPendingCommandId(commandId);
  }

  @Transient
  public Instant getExtractRefreshedAt() {
    return m_systemProperties.getExtractRefreshedAt();
  }

  public void setExtractRefreshedAt(final Instant time) {
    m_systemProperties.setExtractRefreshedAt(time);
  }

  @Transient
  public Long getExtractSize() {
    return m_systemProperties.getExtractSize();
  }

  public void setExtractSize(final Long size) {
    m_systemProperties.setExtractSize(size);
  }

  @Transient
  public Optional<UUID> getPolicyLuid() {
    return Optional.ofNullable(m_revisableProperties.getPolicyLuid());
  }

  public void setPolicyLuid(UUID policyLuid) {
    m_revisableProperties.setPolicyLuid(policyLuid);
  }

  @Transient
  public Map<String, String> getUnsecuredConnectionAttributes() {
    // Never returns null; when the JSON holds no attribute map an immutable empty map is returned,
    // so callers cannot add to it.
    return m_revisableProperties.getConnectionAttributes() == null
      ? Collections.emptyMap()
      : m_revisableProperties.getConnectionAttributes();
  }

  public void setUnsecuredConnectionAttributes(final Map<String, String> attributes) {
    m_revisableProperties.setConnectionAttributes(attributes);
  }

  @Transient
  public String getDbClass() {
    // Reads the "class" entry of the unsecured connection attributes; null when the map or that
    // key is absent.
    return m_revisableProperties.getConnectionAttributes() == null
            ? null : m_revisableProperties.getConnectionAttributes().get("class");
  }

  @Transient
  public Optional<EncryptedAttribute> getEncryptedValueAndAssetKey() {
    // Without an asset key id there is nothing that can be decrypted, so no attribute is built
    // even if content is present.
    if (m_securedConnectionAttributes.getAssetKeyId() == null) {
      return Optional.empty();
    }
    return Optional.of(new EncryptedAttribute(m_securedConnectionAttributes.getAssetKeyId(),
        m_securedConnectionAttributes.getContent())
        );
  }

  @Transient
  public String getChangeId() {
    // Changes whenever bumpRevisablePropertiesVersion runs, so callers can use it to detect edits
    // to the revisable properties.
    return ChangeIds.getChangeId(m_revisablePropertiesUpdatedAt.toInstant(),
        m_revisablePropertiesVersion);
  }

  public void validateRevisionTypeIs(RevisionType expected) {
    // Objects.toString renders a null type as "null" in the exception instead of failing.
    if (expected != m_revisionType) {
      throw new WrongPublishedConnectionRevisionType(
          Objects.toString(expected),
          Objects.toString(m_revisionType),
          m_luid);
    }
  }

  @Transient
  public boolean isOnlyViewableByEditors() {
    // True for every type other than ACTIVE, including INFLIGHT and a null type.
    return m_revisionType != RevisionType.ACTIVE;
  }

  @Transient
  public boolean isOnlyViewableByOwners() {
    // Only INFLIGHT is restricted to owners, which makes it a stricter case of the editor-only
    // rule above.
    return m_revisionType == RevisionType.INFLIGHT;
  }

    public boolean revisablePropertiesEquals(
            final Revision other) {
        // Revision-level properties must match first; the tables' properties are then compared
        // only when they do.
        if (m_revisableProperties.equals(other.m_revisableProperties)) {
          final List<RevisionTableRevisableProperties> tableProps = m_tables.stream()
              .map(RevisionTable::getRevisableProperties)
              .collect(Collectors.toList());
          final List<RevisionTableRevisableProperties> otherTableProps = other.getTables().stream()
              .map(RevisionTable::getRevisableProperties)
              .collect(Collectors.toList());
          // Compared as multisets, ignoring order: [A, B] equals [B, A], but [A, A] does not equal
          // [A, B]. Reading the other revision's tables may trigger a lazy load.
          return CollectionUtils.isEqualCollection(tableProps, otherTableProps);
        }
        return false;
    }

    @Override
  public String toString() {
    // The created and updated timestamps are inherited fields from BaseEntity.
    return "Revision{" +
      "id=" + m_id +
      ", luid=" + m_luid +
      ", siteId=" + m_siteId +
      ", ownerId=" + m_ownerId +
      ", lockVersion=" + m_lockVersion +
      ", revisionType=" + m_revisionType +
      ", securedAttributes=" + m_securedConnectionAttributes +
      ", revisableProperties=" + m_revisableProperties +
      ", systemProperties=" + m_systemProperties +
      ", createdAt=" + m_createdAt +
      ", updatedAt=" + m_updatedAt +
      "}";
  }

  @Override
    public boolean equals(final Object o) {
        if (this == o)
            return true;
        if (o == null || getClass() != o.getClass())
            return false;
        final Revision revision = (Revision) o;
        // Identity is the luid plus site id rather than the generated id, so equality and hash
        // stay the same before and after persisting.
        return m_luid.equals(revision.m_luid) && m_siteId.equals(revision.m_siteId);
    }

    @Override
    public int hashCode() {
        return Objects.hash(m_luid, m_siteId);
    }
}
