/*
 * JPA entity for one row of the "global_geocoding" table, describing a shared geocoding database
 * by storage type, SOS id, version string, size and an active flag. As in the custom descriptor,
 * mapping sits on the getters so the provider goes through the accessors, and Hibernate writes
 * only non-null columns on insert and changed columns on update. Rows carry no site id, unlike
 * custom descriptors, which is why the SOS type wraps their ids in the global site context.
 */
package com.elverel.resource.maps.entity;

import com.elverel.core.entity.BaseEntity;
import com.elverel.resource.maps.IGlobalGeocodingDescriptor;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.SequenceGenerator;
import javax.persistence.Table;

import org.hibernate.annotations.DynamicInsert;
import org.hibernate.annotations.DynamicUpdate;

/**
 * This class encapsulates some info on the underlying file that's used
 * for geocoding. We have this here so that we can clean unused files
 * asynchronously.
 */
@Entity
@DynamicInsert
@DynamicUpdate
@Table(name = "global_geocoding")
public class GlobalGeocodingDescriptor extends BaseEntity
    implements Serializable, IGlobalGeocodingDescriptor
{
  /**
   * Used by the provider when loading; until row data is applied m_isActive is false and m_size is
   * 0 from Java defaults.
   */
  public GlobalGeocodingDescriptor()
  {
  }

  /**
   * Every descriptor created here starts active, and the id stays null for the sequence to fill on
   * persist.
   */
  public GlobalGeocodingDescriptor(
      Short storageType,
      String sosId,
      String version,
      long size)
  {
    super();

    m_storageType = storageType;
    m_sosId = sosId;
    m_version = version;
    m_size = size;
    m_isActive = true;
  }

  /**
   * Indicates how we store the underlying geocoding db.
   */
  @Column(name = "storage_type")
  public Short getStorageType()
  {
    return m_storageType;
  }

  public void setStorageType(Short storageType)
  {
    m_storageType = storageType;
  }

  @Column(name = "sos_id")
  @Override
  public String getSosId()
  {
    return m_sosId;
  }

  public void setSosId(String sosId)
  {
    m_sosId = sosId;
  }

  @Column(name = "version")
  @Override
  public String getVersion()
  {
    return m_version;
  }

  public void setVersion(String version)
  {
    m_version = version;
  }

  /**
   * Primitive long here, so a fresh instance reports 0 rather than null.
   */
  @Column(name = "size")
  public long getSize()
  {
    return m_size;
  }

  public void setSize(long size)
  {
    m_size = size;
  }

  // This is used by background reaper process.
  @Column(name = "active")
  public boolean isActive()
  {
    return m_isActive;
  }

  /**
   * Setter name pairs with the isActive getter under JavaBeans boolean naming, which property
   * access relies on.
   */
  public void setActive(boolean isActive)
  {
    m_isActive = isActive;
  }

  /**
   * Ids come from the global_geocoding_id_seq database sequence.
   */
  @Id
  @SequenceGenerator(name = "GlobalGeocodingDescriptorGen", sequenceName = "global_geocoding_id_seq")
  @GeneratedValue(generator = "GlobalGeocodingDescriptorGen")
  @Override
  public Integer getId()
  {
    return m_id;
  }

  public void setId(Integer id)
  {
    m_id = id;
  }

  private Integer m_id;

  private String m_sosId;
  private Short m_storageType;
  private String m_version;
  private long m_size;
  private boolean m_isActive;
}
