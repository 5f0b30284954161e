/*
 * Persists the per-revision state of one published-connection table: a row tied to a Revision that
 * holds the table's LUID and two property documents, revisable and system, each stored in one
 * column through the custom types registered in @TypeDefs. Most accessors are @Transient and only
 * forward to one of these documents, so the data reaches the database through those two columns.
 * The JPA lifecycle callbacks keep a deep-copied snapshot of the revisable properties. When a
 * flush changes them, or when the row is deleted, they bump the owning Revision's
 * revisable-properties version. cloneToRevision copies the state into a new, unsaved entity for
 * another revision.
 */
package com.elverel.domain.content.publishedconnections.entity;

import com.elverel.core.entity.BaseEntity;
import com.elverel.domain.content.publishedconnections.entity.doc.ITablePhysicalSource;
import com.elverel.domain.content.publishedconnections.entity.doc.RevisionTableColumn;
import com.elverel.domain.content.publishedconnections.entity.doc.RevisionTableRevisableProperties;
import com.elverel.domain.content.publishedconnections.entity.doc.RevisionTableSystemProperties;

import java.io.Serializable;
import java.time.Instant;
import java.util.List;
import java.util.Objects;
import java.util.UUID;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.PostLoad;
import javax.persistence.PostPersist;
import javax.persistence.PreRemove;
import javax.persistence.PreUpdate;
import javax.persistence.SequenceGenerator;
import javax.persistence.Transient;
import javax.persistence.Version;

import org.hibernate.annotations.DynamicInsert;
import org.hibernate.annotations.DynamicUpdate;
import org.hibernate.annotations.Type;
import org.hibernate.annotations.TypeDef;
import org.hibernate.annotations.TypeDefs;

@Entity
@DynamicInsert
@DynamicUpdate
@javax.persistence.Table(name = "published_connection_revision_tables", schema = "PUBLIC")
@TypeDefs({
    // Registers the type names used by the @Type annotations on getRevisableProperties and
    // getSystemProperties; the strings must match exactly or the columns cannot be mapped.
    @TypeDef(name = "pconn-revision-table-revisable-properties", typeClass = RevisionTableRevisableProperties.PGJsonbType.class),
    @TypeDef(name = "pconn-revision-table-system-properties", typeClass = RevisionTableSystemProperties.PGJsonbType.class)
})
public class RevisionTable extends BaseEntity implements Serializable {
  // Null until Hibernate assigns a value from the sequence on persist.
  private Integer m_id;
  private Integer m_siteId;
  // Maintained by Hibernate through @Version for optimistic locking; application code normally
  // leaves it alone.
  private Integer m_lockVersion;

  // Required before persisting, since revision_id is mapped as not nullable and the public
  // constructor does not set it.
  private Revision m_revision;
  private UUID m_publishedConnectionTableLuid;
  // Every field under the revisable-properties accessors below lives in this object, so any edit
  // through them counts as a revisable change.
  private RevisionTableRevisableProperties m_revisableProperties;
  private RevisionTableSystemProperties m_systemProperties;

  // Snapshot that beforeDatabaseUpdate compares against. It is taken on load and on insert, and
  // refreshed on each update, so later flushes in the same session compare against the last
  // written state.
  private RevisionTableRevisableProperties m_revisablePropertiesBeforeUpdate;

  // Starts with empty property documents so that the forwarding accessors can be used right away;
  // the revision and table LUID must still be set before saving.
  public RevisionTable(int siteId) {
    m_siteId = siteId;
    m_revisableProperties = new RevisionTableRevisableProperties();
    m_systemProperties = new RevisionTableSystemProperties();
  }

  // Hibernate requires a no-arg constructor
  protected RevisionTable() {
  }

  // The clone has no id or lock version, so persisting it inserts a new row; the deep copies keep
  // later edits on either side from leaking into the other. Because the LUID is shared, the clone
  // stands for the same logical table in destRevision and equals() treats the two as equal.
  public RevisionTable cloneToRevision(Revision destRevision) {
    RevisionTable cloned = new RevisionTable();
    cloned.m_revision = destRevision;
    cloned.m_siteId = m_siteId;
    cloned.m_revisableProperties = m_revisableProperties.deepCopy();
    cloned.m_systemProperties = m_systemProperties.deepCopy();
    cloned.m_publishedConnectionTableLuid = m_publishedConnectionTableLuid;

    return cloned;
  }

  // Putting the mapping annotations on getters gives the entity property access. Hibernate
  // therefore reads and writes through these getters and setters, and every computed getter below
  // needs @Transient so it is not mapped as a column.
  @Id
  @SequenceGenerator(name = "PublishedConnectionRevisionTablesIdGenerator",
      sequenceName = "published_connection_revision_tables_id_seq")
  @GeneratedValue(generator = "PublishedConnectionRevisionTablesIdGenerator", strategy = GenerationType.SEQUENCE)
  public Integer getId() {
    return m_id;
  }

  // Runs after a load and after an insert. A deep copy is needed because a plain reference would
  // change along with the live object, and beforeDatabaseUpdate would then never see a difference.
  @PostLoad
  @PostPersist
  public void afterDatabaseLoad() {
    m_revisablePropertiesBeforeUpdate = m_revisableProperties.deepCopy();
  }

  // Runs only when Hibernate flushes an update for this row. For example, setCaption("Sales")
  // followed by a flush makes the snapshot differ and bumps the version once; a second flush
  // without further edits finds them equal and does not.
  @PreUpdate
  public void beforeDatabaseUpdate() {
    // Bump revisable properties version if any revisable properties changed.
    if (!m_revisableProperties.equals(m_revisablePropertiesBeforeUpdate)) {
      // note: getRevision() doesn't trigger DB calls.
      getRevision().bumpRevisablePropertiesVersion();
    }
    m_revisablePropertiesBeforeUpdate = m_revisableProperties.deepCopy();
  }

  // Bumps unconditionally, since losing a table changes the revision's content whatever its
  // properties were.
  @PreRemove
  public void beforeDatabaseDelete() {
    // Bump revisable properties version when a table is removed.
    // note: getRevision() doesn't trigger DB calls.
    getRevision().bumpRevisablePropertiesVersion();
  }

  public void setId(Integer id) {
    this.m_id = id;
  }

  @Column(name = "site_id")
  public Integer getSiteId() {
    return m_siteId;
  }

  public void setSiteId(Integer siteId) {
    this.m_siteId = siteId;
  }

  @Version
  @Column(name = "lock_version")
  public Integer getLockVersion() {
    return m_lockVersion;
  }

  public void setLockVersion(Integer lockVersion) {
    this.m_lockVersion = lockVersion;
  }

  @Type(type = "pg-uuid")
  @Column(name = "published_connection_table_luid")
  public UUID getPublishedConnectionTableLuid() {
    return m_publishedConnectionTableLuid;
  }

  public void setPublishedConnectionTableLuid(UUID publishedConnectionTableLuid) {
    this.m_publishedConnectionTableLuid = publishedConnectionTableLuid;
  }

  // EAGER fetching loads the Revision together with this row, which is what lets the callbacks
  // above reach it without a query.
  @ManyToOne(fetch = FetchType.EAGER)
  @JoinColumn(name="revision_id", nullable = false)
  public Revision getRevision() {
    return m_revision;
  }

  public void setRevision(Revision revision) {
    this.m_revision = revision;
  }

  // Not nullable, so the revisable-properties object must never be set to null before a flush.
  @Type(type = "pconn-revision-table-revisable-properties")
  @Column(name = "revisable_properties", nullable = false)
  public RevisionTableRevisableProperties getRevisableProperties() {
    return m_revisableProperties;
  }

  public void setRevisableProperties(RevisionTableRevisableProperties revisableProperties) {
    this.m_revisableProperties = revisableProperties;
  }

  @Type(type = "pconn-revision-table-system-properties")
  @Column(name = "system_properties", nullable = false)
  public RevisionTableSystemProperties getSystemProperties() {
    return m_systemProperties;
  }

  public void setSystemProperties(RevisionTableSystemProperties systemProperties) {
    this.m_systemProperties = systemProperties;
  }

  // The physical source is part of the revisable properties, so replacing it triggers a version
  // bump at the next update.
  @Transient
  public ITablePhysicalSource getPhysicalSource() {
    return m_revisableProperties.getPhysicalSource();
  }

  public void setPhysicalSource(ITablePhysicalSource physicalSource) {
    m_revisableProperties.setPhysicalSource(physicalSource);
  }

  @Transient
  public String getName() {
    return m_revisableProperties.getName();
  }

  // The argument, although named alias, is stored as the table's name.
  public void setName(String alias) {
    m_revisableProperties.setName(alias);
  }

  @Transient
  public String getQualifiedName() {
    return m_revisableProperties.getQualifiedName();
  }

  public void setQualifiedName(String qualifiedName) {
    m_revisableProperties.setQualifiedName(qualifiedName);
  }

  @Transient
  public String getCaption() {
    return m_revisableProperties.getCaption();
  }

  public void setCaption(String caption) {
    m_revisableProperties.setCaption(caption);
  }

  @Transient
  public String getDatabaseName() {
    return m_revisableProperties.getDatabaseName();
  }

  public void setDatabaseName(String databaseName) {
    m_revisableProperties.setDatabaseName(databaseName);
  }

  @Transient
  public String getSchemaName() {
    return m_revisableProperties.getSchemaName();
  }

  public void setSchemaName(String schemaName) {
    m_revisableProperties.setSchemaName(schemaName);
  }

  @Transient
  public boolean getVisible() {
    return m_revisableProperties.getVisible();
  }

  public void setVisible(boolean visible) {
    m_revisableProperties.setVisible(visible);
  }

  @Transient
  public String getCustomSqlQuery() {
    return m_revisableProperties.getCustomSqlQuery();
  }

  public void setCustomSqlQuery(String query) {
    m_revisableProperties.setCustomSqlQuery(query);
  }

  // Treats a null query and an empty string alike as having no custom SQL: "" gives false, "SELECT
  // 1" gives true.
  @Transient
  public boolean hasCustomSql() {
    return getCustomSqlQuery() != null && !getCustomSqlQuery().isEmpty();
  }

  // Extract state lives in the system properties, so changing it never bumps the
  // revisable-properties version.
  @Transient
  public boolean isExtractValid() {
    return m_systemProperties.isExtractValid();
  }

  public void setExtractValid(boolean extractValid) {
    m_systemProperties.setExtractValid(extractValid);
  }

  @Transient
  public Instant getExtractRefreshedAt() {
    return m_systemProperties.getExtractRefreshedAt();
  }

  public void setExtractRefreshedAt(Instant time) {
    m_systemProperties.setExtractRefreshedAt(time);
  }

  // Lookup is done by the revisable-properties object; column edits made through these methods
  // count as revisable changes.
  @Transient
  public RevisionTableColumn getColumnByLuid(String columnLuid) {
    return m_revisableProperties.getColumnByLuid(columnLuid);
  }

  @Transient
  public List<RevisionTableColumn> getColumns() {
    return m_revisableProperties.getColumns();
  }

  @Transient
  public void setColumns(List<RevisionTableColumn> columns) {
    m_revisableProperties.setColumns(columns);
  }

  @Transient
  public void setColumn(RevisionTableColumn column) {
    m_revisableProperties.setColumn(column);
  }

  // Equality uses site id and table LUID rather than the database id, so a clone in another
  // revision equals its source, and hashCode hashes the same two fields to stay consistent.
  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    if (o == null || getClass() != o.getClass()) return false;
    RevisionTable that = (RevisionTable) o;
    return m_siteId.equals(that.m_siteId) && m_publishedConnectionTableLuid.equals(that.m_publishedConnectionTableLuid);
  }

  @Override
  public int hashCode() {
    return Objects.hash(m_siteId, m_publishedConnectionTableLuid);
  }

  // Appends BaseEntity's own toString after the closing brace.
  @Override
  public String toString() {
    return "RevisionTable{" +
        "m_id=" + m_id +
        ", m_siteId=" + m_siteId +
        ", m_lockVersion=" + m_lockVersion +
        ", m_publishedConnectionTableLuid=" + m_publishedConnectionTableLuid +
        ", m_revisableProperties=" + m_revisableProperties +
        ", m_systemProperties=" + m_systemProperties +
        "} " + super.toString();
  }
}
