/*
 * Binds the base comment DAO contract to CommentAttachmentEntity and adds no operations.
 */
package com.elverel.domain.commenting.dao;

import com.elverel.domain.commenting.entity.CommentAttachmentEntity;

public interface ICommentAttachmentDao extends IBaseCommentDao<CommentAttachmentEntity> {}
