/*
 * Maps one row of the hist_flow_drafts table as a JPA entity whose columns Hibernate reaches
 * through the getters and setters, because the mapping annotations sit on the getters. The
 * generated key is separate from the flow draft id and flow id that the row records.
 */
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
 * Historical flow draft.
 */
@Entity
@DynamicInsert
@DynamicUpdate
@Table(name = "hist_flow_drafts")
public class HistFlowDraft implements Serializable {

  /** Unique identifier. */
  protected Integer m_id;
  /** Flow draft ID from archived table. */
  protected Integer m_flowDraftId;
  /** Flow ID from archived table. */
  protected Integer m_flowId;
  /** Flow draft name. */
  protected String m_name;
  /** Flow draft size. */
  protected Long m_size;

  /** Default constructor. */
  public HistFlowDraft() {
  }

  /**
   * The key comes from the hist_flow_drafts_id_seq sequence when the entity is persisted, so it
   * stays null on a new instance until then.
   */
  @Id
  @SequenceGenerator(name ="histFlowDraftGen", sequenceName="hist_flow_drafts_id_seq")
  @GeneratedValue(generator="histFlowDraftGen")
  public Integer getId() {
    return m_id;
  }

  public void setId(Integer id_) {
    m_id = id_;
  }

  @Column(name = "flow_draft_id")
  public Integer getFlowDraftId() {
    return m_flowDraftId;
  }

  public void setFlowDraftId(Integer flowDraftId_) {
    m_flowDraftId = flowDraftId_;
  }

  @Column(name = "flow_id")
  public Integer getFlowId() {
    return m_flowId;
  }

  public void setFlowId(Integer flowId) {
    this.m_flowId = flowId;
  }

  @Column(name = "name")
  public String getName() {
    return m_name;
  }

  public void setName(String name_) {
    m_name = name_;
  }

  /**
   * Because of dynamic insert, a null size is left out of the INSERT statement instead of being
   * written as an explicit null.
   */
  @Column(name = "size")
  public Long getSize() {
    return m_size;
  }

  public void setSize(Long size_) {
    m_size = size_;
  }
}
