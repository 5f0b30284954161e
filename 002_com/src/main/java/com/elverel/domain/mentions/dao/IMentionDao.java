package com.elverel.domain.mentions.dao;

import com.elverel.domain.commenting.dao.IBaseCommentDao;
import com.elverel.domain.mentions.entity.MentionEntity;

/**
 * DAO interface for mentions entity
 */
public interface IMentionDao extends IBaseCommentDao<MentionEntity>
{
}
