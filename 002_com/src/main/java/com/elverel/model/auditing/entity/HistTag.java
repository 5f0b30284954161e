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
 *  Object representation of historical data from the hist_tags table.
 */
@Entity
@DynamicInsert
@DynamicUpdate
@Table(name = "hist_tags")
public class HistTag implements Serializable {

  /** Id for the record in the hist_tags table. */
  protected Integer m_id;
  /** Tag id from the archived table. */
  protected Integer m_tagId;
  /** Tag name from the archived table. */
  protected String m_name;

  /** Default Constructor. */
  public HistTag() {
  }

  /**
   * Key drawn from hist_tags_id_seq on persist, so new tags leave it null for the generator to
   * fill.
   */
  @Id
  @SequenceGenerator(name ="histTagGen", sequenceName="hist_tags_id_seq")
  @GeneratedValue(generator="histTagGen")
  public Integer getId() {
    return m_id;
  }

  public void setId(Integer id_) {
    m_id = id_;
  }

  /**
   * The archived tag's id, a separate column from the generated key.
   */
  @Column(name = "tag_id")
  public Integer getTagId() {
    return m_tagId;
  }

  public void setTagId(Integer tagId_) {
    m_tagId = tagId_;
  }

  /**
   * The column name defaults to name, following the property.
   */
  public String getName() {
    return m_name;
  }

  public void setName(String name_) {
    m_name = name_;
  }
}
