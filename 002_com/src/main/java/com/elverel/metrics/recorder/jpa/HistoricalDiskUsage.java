/*
 * JPA entity mapped to the historical_disk_usage table, one row per reading of a worker's storage
 * path with total and used bytes, resource type, state and timestamp. The mapping annotations sit
 * on the getters, so the provider uses property access, reading and writing through the accessors
 * rather than the fields.
 */
package com.elverel.metrics.recorder.jpa;

import java.io.Serializable;
import java.util.Date;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.SequenceGenerator;
import javax.persistence.Table;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;

/**
 * One recorded disk usage reading of a worker's storage.
 */
@Entity
@Table(name = "historical_disk_usage")
public class HistoricalDiskUsage implements Serializable {

  /**
   * Null until persisted; the id then comes from historical_disk_usage_id_seq through the
   * generator declared on getId.
   */
  protected Integer m_id;
  protected String m_workerId;
  protected int m_resourceType;
  protected String m_path;
  /**
   * Byte counts are longs, so sizes beyond 2^31-1 bytes fit.
   */
  protected long m_totalSpaceBytes;
  protected long m_usedSpaceBytes;
  protected int m_state;
  protected Date m_recordTimestamp;

  /**
   * No-argument constructor the JPA provider uses when loading rows.
   */
  public HistoricalDiskUsage() {
  }

  /**
   * Sets every column except the id, which is left null for the sequence to fill on persist.
   */
  public HistoricalDiskUsage(String workerId, int resourceType, String path, long totalSpaceBytes,
                             long usedSpaceBytes, int state, Date recordTimestamp) {
    m_workerId = workerId;
    m_resourceType = resourceType;
    m_path = path;
    m_totalSpaceBytes = totalSpaceBytes;
    m_usedSpaceBytes = usedSpaceBytes;
    m_state = state;
    m_recordTimestamp = recordTimestamp;
  }

  @Id
  @SequenceGenerator(name = "historicalDiskUsageGen", sequenceName = "historical_disk_usage_id_seq")
  @GeneratedValue(generator = "historicalDiskUsageGen")
  public Integer getId() {
    return m_id;
  }

  public void setId(Integer id) {
    m_id = id;
  }

  @Column(name = "worker_id")
  public String getWorkerId() {
    return m_workerId;
  }

  public void setWorkerId(String workerId) {
    m_workerId = workerId;
  }

  @Column(name = "resource_type")
  public int getResourceType() {
    return m_resourceType;
  }

  public void setResourceType(int resourceType) {
    m_resourceType = resourceType;
  }

  @Column(name = "path")
  public String getPath() {
    return m_path;
  }

  public void setPath(String path) {
    m_path = path;
  }

  @Column(name = "total_space_bytes")
  public long getTotalSpaceBytes() {
    return m_totalSpaceBytes;
  }

  public void setTotalSpaceBytes(long totalSpaceBytes) {
    m_totalSpaceBytes = totalSpaceBytes;
  }

  @Column(name = "used_space_bytes")
  public long getUsedSpaceBytes() {
    return m_usedSpaceBytes;
  }

  public void setUsedSpaceBytes(long usedSpaceBytes) {
    m_usedSpaceBytes = usedSpaceBytes;
  }

  @Column(name = "state")
  public int getState() {
    return m_state;
  }

  public void setState(int state) {
    m_state = state;
  }

  /**
   * Stored with date and time; the property name recordTimestamp is what
   * HistoricalDiskUsageDaoJpa's delete query names, so renaming this getter breaks that query.
   */
  @Temporal(TemporalType.TIMESTAMP)
  @Column(name = "record_timestamp")
  public Date getRecordTimestamp() {
    return m_recordTimestamp;
  }

  public void setRecordTimestamp(Date recordTimestamp) {
    m_recordTimestamp = recordTimestamp;
  }
}
