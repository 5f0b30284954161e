/*
 * Persists the stable identity of a published-connection table: a random LUID, site id, a
 * validated name and description, and the owning PublishedConnection. Per-revision details sit in
 * RevisionTable rows that refer to this row by LUID. The class takes part in authorization as
 * IAuthorizable, giving its LUID string, a fixed type and the owner of its parent connection. A
 * named native query returns a connection's tables that are visible in revisions of a given type.
 * Equality uses LUID and site id.
 */
package com.elverel.domain.content.publishedconnections.entity;

import com.vallalor.utils.preconditions.StringPreconditions;
import com.elverel.core.entity.BaseEntity;
import com.elverel.domain.content.AuthorizableType;
import com.elverel.domain.content.IAuthorizable;

import java.io.Serializable;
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
import javax.persistence.NamedNativeQueries;
import javax.persistence.NamedNativeQuery;
import javax.persistence.SequenceGenerator;
import javax.persistence.Transient;
import javax.persistence.Version;

import org.hibernate.annotations.DynamicInsert;
import org.hibernate.annotations.DynamicUpdate;
import org.hibernate.annotations.Type;

/**
 * Table of a virtual connection. Per-revision properties are stored in {@link RevisionTable}.
 */
@Entity
@DynamicInsert
@DynamicUpdate
@javax.persistence.Table(name = "published_connection_tables", schema = "PUBLIC")
@NamedNativeQueries({
    // Joins each table to its revision-table rows by LUID, then to their revision and to the
    // owning connection. It keeps rows for the given site, connection LUID and revision type whose
    // JSON visible field, read as text, is not 'false'. A row without a visible key yields NULL
    // there, which the WHERE clause treats as not matching.
    @NamedNativeQuery(
        name = "getVisibleTablesForPublishedConnection",
        query =
            "SELECT t.* " +
            "FROM published_connection_tables t " +
            "INNER JOIN published_connection_revision_tables rt ON t.luid = rt.published_connection_table_luid " +
            "INNER JOIN published_connection_revisions pcr ON rt.revision_id = pcr.id " +
            "INNER JOIN published_connections pc ON t.published_connection_id = pc.id " +
            "WHERE t.site_id = :siteId " +
            "AND pc.luid = :pconnLuid " +
            "AND rt.revisable_properties ->> 'visible' <> 'false' " +
            "AND pcr.revision_type = :revisionType",
        resultClass = Table.class
    )})
public class Table extends BaseEntity implements Serializable, IAuthorizable {
  // Both limits are enforced in the setters below.
  public static final int MAX_NAME_LENGTH = 255;
  public static final int MAX_DESCRIPTION_LENGTH = 2048;

  private Integer m_id;
  private UUID m_luid;
  private Integer m_siteId;
  private Integer m_lockVersion;
  private String m_name;
  // Defaults to an empty string, which satisfies the description's 0-to-2048 length check.
  private String m_description = "";

  private PublishedConnection m_publishedConnection;

  // Generates a fresh random LUID and validates the name through setName, so an invalid name
  // throws before the object is usable.
  public Table(String name, int siteId) {
    m_luid = UUID.randomUUID();
    m_siteId = siteId;
    setName(name);
  }

  // Hibernate requires a no-arg constructor.
  protected Table() {
  }

  // As in RevisionTable, annotations on getters give property access, so Hibernate calls these
  // setters when loading rows.
  @Id
  @SequenceGenerator(name = "PublishedConnectionTablesIdGenerator",
      sequenceName = "published_connection_tables_id_seq")
  @GeneratedValue(generator = "PublishedConnectionTablesIdGenerator", strategy = GenerationType.SEQUENCE)
  public Integer getId() {
    return m_id;
  }

  public void setId(Integer id) {
    m_id = id;
  }

  @Type(type = "pg-uuid")
  @Column(name = "luid")
  public UUID getLuid() {
    return m_luid;
  }

  public void setLuid(UUID luid) {
    m_luid = luid;
  }

  @Override
  @Transient
  public String getAuthorizableLuid() {
    return getLuid().toString();
  }

  @Column(name = "site_id")
  public Integer getSiteId() {
    return m_siteId;
  }

  public void setSiteId(Integer siteId) {
    this.m_siteId = siteId;
  }

  // Stored as a clob column even though setName caps it at MAX_NAME_LENGTH characters.
  @Column(name = "name", columnDefinition = "clob")
  public String getName() {
    return m_name;
  }

  /**
   * @throws IllegalArgumentException if name is null or does not satisfy {@code 1 <= length <= MAX_NAME_LENGTH}
   */
  public void setName(String name) {
    // With property access this check also runs when Hibernate loads a row. For example, "" fails
    // the minimum of 1, a 256-character name fails, and a 255-character name passes.
    StringPreconditions.requireLengthInRange(name, 1, MAX_NAME_LENGTH, "virtual connection name");
    m_name = name;
  }

  @Version
  @Column(name = "lock_version")
  public Integer getLockVersion() {
    return m_lockVersion;
  }

  public void setLockVersion(Integer lockVersion) {
    m_lockVersion = lockVersion;
  }

  @Column(name = "description")
  public String getDescription() {
    return m_description;
  }

  /**
   * @throws IllegalArgumentException if description is null or does not satisfy {@code 0 <= length <= MAX_DESCRIPTION_LENGTH}
   */
  public void setDescription(String description) {
    // The minimum is 0, so "" is accepted, while a 2049-character description throws.
    StringPreconditions.requireLengthInRange(
        description, 0, MAX_DESCRIPTION_LENGTH, "virtual connection description");
    m_description = description;
  }

  // Loaded eagerly and required, so getOwnerId can read the parent connection directly.
  @ManyToOne(fetch = FetchType.EAGER)
  @JoinColumn(name="published_connection_id", nullable = false)
  public PublishedConnection getPublishedConnection() {
    return m_publishedConnection;
  }

  public void setPublishedConnection(PublishedConnection publishedConnection) {
    m_publishedConnection = publishedConnection;
  }

  @Transient
  public AuthorizableType getAuthorizableType() {
    return AuthorizableType.PConnTable;
  }

  // Has no owner of its own; it forwards to the parent connection, which must be set.
  @Override
  @Transient
  public Integer getOwnerId() {
    // The owner of a published connection table is the owner of the published connection itself.
    return getPublishedConnection().getOwnerId();
  }

  // createdAt and updatedAt are the fields inherited from BaseEntity.
  @Override
  public String toString() {
    return "Table{" +
        ", id=" + m_id +
        ", luid=" + m_luid +
        ", name='" + m_name + '\'' +
        ", siteId=" + m_siteId +
        ", lockVersion=" + m_lockVersion +
        ", createdAt=" + m_createdAt +
        ", updatedAt=" + m_updatedAt +
        '}';
  }

  // Compares LUID and site id rather than the database id, so the result stays the same before and
  // after the row is persisted, and hashCode uses the same two fields.
  @Override
  public boolean equals(final Object o) {
    if (this == o) return true;
    if (o == null || getClass() != o.getClass()) return false;
    final Table table = (Table) o;
    return m_luid.equals(table.m_luid) && m_siteId.equals(table.m_siteId);
  }

  @Override
  public int hashCode() {
    return Objects.hash(m_luid, m_siteId);
  }
}
