/*
 * Maps one row of the hist_published_connections table as a JPA entity keyed by a
 * sequence-generated id, alongside the published connection id and name it records. Annotations on
 * the getters make Hibernate read and write state through these accessors.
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
 * Object representation of historical published connection data.
 */
@Entity
@DynamicInsert
@DynamicUpdate
@Table(name = "hist_published_connections")
public class HistPublishedConnection implements Serializable {

  /** Unique identifier for the table. */
  protected Integer m_id;
  /** Id of the archived published connection. */
  protected Integer m_publishedConnectionId;
  /** Name of the archived published connection. */
  protected String m_name;

  /** Default constructor. */
  public HistPublishedConnection() {
  }

  /**
   * A new instance keeps a null id until persisting draws a value from
   * hist_published_connections_id_seq.
   */
  @Id
  @SequenceGenerator(name ="histPublishedConnectionGen", sequenceName="hist_published_connections_id_seq")
  @GeneratedValue(generator="histPublishedConnectionGen")
  public Integer getId() {
    return m_id;
  }

  public void setId(Integer id_) {
    m_id = id_;
  }

  @Column(name = "published_connection_id")
  public Integer getPublishedConnectionId() {
    return m_publishedConnectionId;
  }

  public void setPublishedConnectionId(Integer publishedConnectionId_) {
    m_publishedConnectionId = publishedConnectionId_;
  }

  /**
   * Unannotated, so it maps to the default column for the property name, and dynamic update
   * rewrites it only when the value has changed.
   */
  public String getName() {
    return m_name;
  }

  public void setName(String name_) {
    m_name = name_;
  }
}
