/*
 * JPA entity for a comment_attachments row that links one comment to one attached item, given by
 * attachment type and attachment id, with an optional site id. Mapping annotations sit on the
 * getters, so the provider reads and writes state through the getter and setter pairs. The id
 * comes from the comment_attachments_id_seq sequence on persist, and @DynamicInsert and
 * @DynamicUpdate make Hibernate write only non-null columns on insert and only changed columns on
 * update.
 */
package com.elverel.domain.commenting.entity;

import com.elverel.domain.commenting.CommentAttachmentType;
import com.elverel.domain.commenting.utils.CommentAttachmentTypeConverter;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Convert;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.SequenceGenerator;
import javax.persistence.Table;

import org.hibernate.annotations.DynamicInsert;
import org.hibernate.annotations.DynamicUpdate;

@Table(name = "comment_attachments")
@DynamicInsert
@DynamicUpdate
@Entity
public class CommentAttachmentEntity implements Serializable {

  /**
   * No-argument constructor that the persistence provider needs to create instances when loading
   * rows.
   */
  public CommentAttachmentEntity() {
  }

  /**
   * Builds an unsaved attachment; the id stays 0 until the sequence assigns one on persist.
   */
  public CommentAttachmentEntity(int commentId, CommentAttachmentType attachmentType,
      int attachmentId, Integer siteId) {
    m_commentId = commentId;
    m_attachmentType = attachmentType;
    m_attachmentId = attachmentId;
    m_siteId = siteId;
  }

  @SequenceGenerator(name = "CommentAttachmentIdGenerator",
                     sequenceName = "comment_attachments_id_seq")
  @Id
  @GeneratedValue(generator = "CommentAttachmentIdGenerator")
  public int getId() {
    return m_id;
  }

  /**
   * Private so callers cannot set the id; the provider uses it to store the generated value.
   */
  private void setId(int id) {
    m_id = id;
  }

  @Column(name = "comment_id")
  public int getCommentId() {
    return m_commentId;
  }

  public void setCommentId(int commentId) {
    m_commentId = commentId;
  }

  @Column(name = "attachment_type")
  @Convert(converter = CommentAttachmentTypeConverter.class)
  public CommentAttachmentType getAttachmentType() {
    return m_attachmentType;
  }

  public void setAttachmentType(CommentAttachmentType attachmentType) {
    m_attachmentType = attachmentType;
  }

  @Column(name = "attachment_id")
  public int getAttachmentId() {
    return m_attachmentId;
  }

  public void setAttachmentId(int attachmentId) {
    m_attachmentId = attachmentId;
  }
  
  @Column(name = "site_id")
  public Integer getSiteId() {
    return m_siteId;
  }

  public void setSiteId(Integer siteId) {
    m_siteId = siteId;
  }

  private int m_id;
  private int m_commentId;
  private CommentAttachmentType m_attachmentType;
  private int m_attachmentId;
  private Integer m_siteId;
}
