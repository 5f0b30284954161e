/*
 * JPA entity for a comments row: the target it belongs to (commentable type and id), the author's
 * user id, the text, two timestamps and an optional site id. Lifecycle callbacks fill created_at
 * and updated_at. Attachments load lazily and mentions eagerly, both joined through a comment_id
 * column on the child rows, and Hibernate writes only non-null columns on insert and only changed
 * columns on update.
 */
package com.elverel.domain.commenting.entity;

import com.elverel.domain.commenting.CommentableType;
import com.elverel.domain.commenting.utils.CommentableTypeConverter;
import com.elverel.domain.mentions.entity.MentionEntity;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

import javax.persistence.Column;
import javax.persistence.Convert;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.OneToMany;
import javax.persistence.PrePersist;
import javax.persistence.PreUpdate;
import javax.persistence.SequenceGenerator;
import javax.persistence.Table;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;

import org.hibernate.annotations.DynamicInsert;
import org.hibernate.annotations.DynamicUpdate;

@Entity
@Table(name = "comments")
@DynamicInsert
@DynamicUpdate
public class CommentEntity implements Serializable {

  /**
   * No-argument constructor that the persistence provider needs to create instances when loading
   * rows.
   */
  public CommentEntity() {
  }

  /**
   * Builds an unsaved comment; the id stays 0 and both timestamps stay null until persist, when
   * the sequence and onCreate fill them. The int userId is boxed into the Integer field.
   */
  public CommentEntity(CommentableType commentableType, int commentableId, int userId, String text,
      Integer siteId) {
    m_commentableType = commentableType;
    m_commentableId = commentableId;
    m_userId = userId;
    m_comment = text;
    m_siteId = siteId;
  }

  @PrePersist
  protected void onCreate() {
    final Date now = new Date();
    m_createdAt = now;
    m_updatedAt = now;
  }

  @PreUpdate
  protected void onUpdate() {
    m_updatedAt = new Date();
  }

  @Id
  @SequenceGenerator(name = "CommentIdGenerator", sequenceName = "comments_id_seq")
  @GeneratedValue(generator = "CommentIdGenerator")
  @Column(name = "id")
  public int getId() {
    return m_id;
  }

  /**
   * Private so only the provider writes the sequence-generated id.
   */
  private void setId(int id) {
    m_id = id;
  }

  @Column(name = "user_id")
  public Integer getUserId() {
    return m_userId;
  }

  public void setUserId(Integer userId) {
    m_userId = userId;
  }

  @Column(name = "commentable_type")
  @Convert(converter = CommentableTypeConverter.class)
  public CommentableType getCommentableType() {
    return m_commentableType;
  }

  public void setCommentableType(CommentableType commentableType) {
    m_commentableType = commentableType;
  }

  @Column(name = "commentable_id")
  public int getCommentableId() {
    return m_commentableId;
  }

  public void setCommentableId(int commentableId) {
    m_commentableId = commentableId;
  }

  @Column(name = "comment")
  public String getComment() {
    return m_comment;
  }

  public void setComment(String comment) {
    m_comment = comment;
  }

  @Temporal(TemporalType.TIMESTAMP)
  @Column(name = "created_at")
  public Date getCreatedAt() {
    return m_createdAt;
  }

  public void setCreatedAt(Date createdAt) {
    m_createdAt = createdAt;
  }

  @Temporal(TemporalType.TIMESTAMP)
  @Column(name = "updated_at")
  public Date getUpdatedAt() {
    return m_updatedAt;
  }

  public void setUpdatedAt(Date updatedAt) {
    m_updatedAt = updatedAt;
  }
  
  /**
   * Lazy, so the list loads on first access, which needs the persistence context still open;
   * Hibernate throws instead of loading once it has closed.
   */
  @OneToMany(fetch = FetchType.LAZY)
  @JoinColumn(name = "comment_id")
  public List<CommentAttachmentEntity> getCommentAttachments() {
    return m_commentAttachments;
  }
  
  public void setCommentAttachments(List<CommentAttachmentEntity> commentAttachments) {
    m_commentAttachments = commentAttachments;
  }
  
  /**
   * Eager, so mentions load with the comment and can still be read after the persistence context
   * closes.
   */
  @OneToMany(fetch = FetchType.EAGER)
  @JoinColumn(name = "comment_id")
  public List<MentionEntity> getMentions() {
    return m_mentions;
  }

  public void setMentions(List<MentionEntity> mentions) {
    m_mentions = mentions;
  }

  @Column(name = "site_id")
  public Integer getSiteId() {
    return m_siteId;
  }

  public void setSiteId(Integer siteId) {
    m_siteId = siteId;
  }

  private int m_id;
  private Integer m_userId;
  private CommentableType m_commentableType;
  private int m_commentableId;
  private String m_comment;
  private Date m_createdAt;
  private Date m_updatedAt;
  private List<CommentAttachmentEntity> m_commentAttachments;
  private List<MentionEntity> m_mentions;
  private Integer m_siteId;

}
