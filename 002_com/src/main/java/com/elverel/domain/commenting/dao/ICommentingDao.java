/*
 * Data access contract for CommentEntity that adds work over all comments on one target,
 * identified by commentable type and id: a filtered, sorted and paged listing, a matching count,
 * bulk deletion, and deletion of a single comment by id.
 */
package com.elverel.domain.commenting.dao;

import com.elverel.domain.FilterParams;
import com.elverel.domain.PagingParams;
import com.elverel.domain.SortOrderClause;
import com.elverel.domain.commenting.CommentableType;
import com.elverel.domain.commenting.entity.CommentEntity;

import java.util.List;

public interface ICommentingDao extends IBaseCommentDao<CommentEntity> {

  List<CommentEntity> getCommentsByCommentableTypeAndId(CommentableType commentableType,
      int commentableId, FilterParams filterParams, List<SortOrderClause> sortOrderClauses,
      PagingParams pagingParams);

  int getCountByCommentableTypeAndId(CommentableType commentableType, int commentableId,
      FilterParams filterParams);

  void deleteCommentsByCommentableTypeAndId(CommentableType commentableType, int commentableId);

  void deleteCommentById(int commentId);

}
