/*
 * Spring repository that gives CommentAttachmentEntity the inherited lookup, persist, merge,
 * refresh and flush operations by passing that class to the base constructor.
 */
package com.elverel.domain.commenting.jpa;

import com.elverel.domain.commenting.dao.ICommentAttachmentDao;
import com.elverel.domain.commenting.entity.CommentAttachmentEntity;

import org.springframework.stereotype.Repository;

@Repository
public class CommentAttachmentDaoJpa extends BaseCommentDaoJpa<CommentAttachmentEntity>
    implements ICommentAttachmentDao {

  protected CommentAttachmentDaoJpa() {
    super(CommentAttachmentEntity.class);
  }

}
