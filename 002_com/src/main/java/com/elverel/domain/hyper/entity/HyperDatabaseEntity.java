/*
 * Maps one row of the hyper_databases table, with the JPA annotations placed on the getters so
 * Hibernate reads and writes through these properties. New rows get their id from the
 * hyper_databases_id_seq sequence when saved. Dynamic insert and update make Hibernate put only
 * non-null or changed columns into the generated SQL.
 */
package com.elverel.domain.hyper.entity;

import com.google.common.base.Preconditions;
import com.google.common.base.Strings;
import com.elverel.core.entity.BaseEntity;
import com.elverel.domain.hyper.HyperDatabaseKind;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.SequenceGenerator;
import javax.persistence.Table;

import org.hibernate.annotations.DynamicInsert;
import org.hibernate.annotations.DynamicUpdate;

@Entity
@DynamicInsert
@DynamicUpdate
@Table(name = "hyper_databases")
public class HyperDatabaseEntity extends BaseEntity
{
  /**
   * The persistence provider needs this no-argument constructor to create rows it loads; it leaves
   * every field null.
   */
  @Deprecated
  public HyperDatabaseEntity()
  {

  }

  public HyperDatabaseEntity(
      int siteId,
      HyperDatabaseKind kind,
      String name,
      long size)
  {
    // A zero site id, a null kind, a null or empty name, or a size of zero or less throws
    // IllegalArgumentException before any field is assigned.
    Preconditions.checkArgument(siteId != 0);
    Preconditions.checkArgument(kind != null);
    Preconditions.checkArgument(!Strings.isNullOrEmpty(name));
    Preconditions.checkArgument(size > 0);
    m_siteId = siteId;
    m_name = name;
    m_size = size;
    // The kind is kept as its short database code, which HyperDatabase turns back into the enum
    // with fromDbValue.
    m_kind = kind.getDbValue();
  }

  @Id
  @SequenceGenerator(name = "HyperDatabaseGen",
                     sequenceName = "hyper_databases_id_seq")
  @GeneratedValue(generator = "HyperDatabaseGen")
  public Integer getId()
  {
    return m_id;
  }

  public void setId(Integer id)
  {
    m_id = id;
  }

  @Column(name = "name")
  public String getName()
  {
    return m_name;
  }

  public void setName(String name)
  {
    m_name = name;
  }

  @Column(name = "kind")
  public Short getKind()
  {
    return m_kind;
  }

  public void setKind(Short kind)
  {
    m_kind = kind;
  }

  @Column(name = "size")
  public Long getSize()
  {
    return m_size;
  }

  public void setSize(long size)
  {
    m_size = size;
  }

  @Column(name = "site_id")
  public Integer getSiteId()
  {
    return m_siteId;
  }

  public void setSiteId(Integer siteId)
  {
    m_siteId = siteId;
  }

  private Integer m_id;
  private String m_name;
  private Short m_kind;
  private Long m_size;
  private Integer m_siteId;
}
