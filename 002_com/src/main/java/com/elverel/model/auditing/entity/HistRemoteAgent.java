package com.elverel.model.auditing.entity;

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
 *  Object representation of historical data from the hist_remote_agents table.
 */
@Entity
@DynamicInsert
@DynamicUpdate
@Table(name = "hist_remote_agents")
public class HistRemoteAgent implements Serializable {

  /** Id for the record in the hist_remote_agents table. */
  protected Integer m_id;
  /** Remote agent id from the archived table. */
  protected Integer m_remoteAgentId;
  /** Remote agent name from the archived table. */
  protected String m_name;

  /** Default constructor */
  public HistRemoteAgent() {
  }

  /**
   * Annotating this getter makes all mapping go through accessors, so each getter and setter must
   * keep matching names and types for its column.
   */
  @Id
  @SequenceGenerator(name ="histRemoteAgentGen", sequenceName="hist_remote_agents_id_seq")
  @GeneratedValue(generator="histRemoteAgentGen")
  public Integer getId() {
    return m_id;
  }

  public void setId(Integer id_) {
    m_id = id_;
  }

  @Column(name = "remote_agent_id")
  public Integer getRemoteAgentId() {
    return m_remoteAgentId;
  }

  public void setRemoteAgentId(Integer remoteAgentId_) {
    m_remoteAgentId = remoteAgentId_;
  }

  public String getName() {
    return m_name;
  }

  public void setName(String name_) {
    m_name = name_;
  }
}
