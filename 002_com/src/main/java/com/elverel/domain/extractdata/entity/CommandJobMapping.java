/*
 * Persists the link between an extract command's UUID, a background job id and a site id as a row
 * of command_job_mappings. The mapping annotations sit on the getters, so JPA reads and writes
 * through the accessors. The dynamic insert and update settings leave unset or unchanged columns
 * out of the generated SQL.
 */
package com.elverel.domain.extractdata.entity;

import com.elverel.core.entity.BaseEntity;

import java.io.Serializable;
import java.util.UUID;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.SequenceGenerator;
import javax.persistence.Table;

import org.hibernate.annotations.DynamicInsert;
import org.hibernate.annotations.DynamicUpdate;

@Entity
@Table(name = "command_job_mappings")
@DynamicInsert
@DynamicUpdate
public class CommandJobMapping extends BaseEntity implements Serializable {

  private Integer m_id;
  private UUID m_extractCommandLuid;
  private Integer m_backgroundJobId;
  private Integer m_siteId;

  /**
   * The id comes from the command_job_mappings_id_seq sequence when the row is first persisted, so
   * it stays null on a new object until then.
   */
  @Id
  @SequenceGenerator(name = "CommandJobMappingIdGenerator", sequenceName = "command_job_mappings_id_seq")
  @GeneratedValue(generator = "CommandJobMappingIdGenerator")
  public Integer getId() {
      return m_id;
  }

  public void setId(Integer id) {
      m_id = id;
  }

  @Column(name = "extract_command_luid")
  public UUID getExtractCommandLuid() {
      return m_extractCommandLuid;
  }

  public void setExtractCommandLuid(String extractCommandLuid) {
      // UUID.fromString throws NullPointerException on null and IllegalArgumentException on text
      // that is not in UUID form.
      m_extractCommandLuid = UUID.fromString(extractCommandLuid);
  }

  private void setExtractCommandLuid(UUID extractCommandLuid) {
      m_extractCommandLuid = extractCommandLuid;
  }

  @Column(name = "background_job_id")
  public Integer getBackgroundJobId() {
      return m_backgroundJobId;
  }

  public void setBackgroundJobId(Integer backgroundJobId) {
      m_backgroundJobId = backgroundJobId;
  }

  @Column(name = "site_id")
  public Integer getSiteId() {
      return m_siteId;
  }

  public void setSiteId(Integer siteId) {
      m_siteId = siteId;
  }
}
