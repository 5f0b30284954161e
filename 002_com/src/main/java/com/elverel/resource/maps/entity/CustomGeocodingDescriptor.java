/*
 * JPA entity for one row of the "geocoding" table, recording which site a custom geocoding file
 * belongs to, its SOS id and its size in bytes or units the caller supplies. Mapping annotations
 * sit on the getters, so the persistence provider reads and writes state through the getter/setter
 * pairs rather than the fields. @DynamicInsert and @DynamicUpdate make Hibernate emit only
 * non-null columns on insert and only changed columns on update. The resource type is fixed and
 * never stored.
 */
package com.elverel.resource.maps.entity;

import com.elverel.core.entity.BaseEntity;
import com.elverel.resource.maps.ICustomGeocodingDescriptor;
import com.elverel.resource.usage.ResourceType;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.SequenceGenerator;
import javax.persistence.Table;
import javax.persistence.Transient;

import org.hibernate.annotations.DynamicInsert;
import org.hibernate.annotations.DynamicUpdate;

/**
 * This class encapsulates some info on the underlying file that's used for
 * geocoding. We have this here so that we can clean unused files
 * asynchronously.
 */
@Entity
@DynamicInsert
@DynamicUpdate
@Table(name = "geocoding")
public class CustomGeocodingDescriptor extends BaseEntity
    implements Serializable, ICustomGeocodingDescriptor
{


  public CustomGeocodingDescriptor()
  {
  }

  /**
   * Leaves m_id null so the sequence generator assigns it when the entity is first persisted; the
   * no-arg constructor above is the one the provider uses when loading rows.
   */
  public CustomGeocodingDescriptor(
      int siteId,
      String sosId,
      long size)
  {
    super();

    m_siteId = siteId;
    m_sosId = sosId;
    m_size = size;
  }

  @Override
  @Column(name = "sos_id")
  public String getSosId()
  {
    return m_sosId;
  }

  public void setSosId(String sosId)
  {
    m_sosId = sosId;
  }

  /**
   * Returns the boxed Long, which is null for an instance built with the no-arg constructor until
   * a size is set.
   */
  @Override
  @Column(name = "size")
  public Long getSize()
  {
    return m_size;
  }

  /**
   * Takes a primitive, so this setter cannot clear the size back to null even though the column
   * and getter allow it.
   */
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

  /**
   * Ids come from the geocoding_id_seq database sequence; setId exists for the provider and should
   * not be called for new rows.
   */
  @Id
  @SequenceGenerator(name = "GeocodingDescriptorGen", sequenceName = "geocoding_id_seq")
  @GeneratedValue(generator = "GeocodingDescriptorGen")
  @Override
  public Integer getId()
  {
    return m_id;
  }

  public void setId(Integer id)
  {
    m_id = id;
  }

  @Override
  @Transient
  public ResourceType getResourceType()
  {
    return ResourceType.Geocoding;
  }

  private Integer m_id;

  private String m_sosId;
  private Long m_size;
  private Integer m_siteId;
}
