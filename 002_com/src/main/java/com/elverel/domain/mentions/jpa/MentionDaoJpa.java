/*
 * A Spring repository for mentions: it passes the mention entity class to the shared comment JPA
 * DAO and implements the mention DAO interface.
 */
package com.elverel.domain.mentions.jpa;

import com.elverel.domain.commenting.jpa.BaseCommentDaoJpa;
import com.elverel.domain.mentions.dao.IMentionDao;
import com.elverel.domain.mentions.entity.MentionEntity;

import org.springframework.stereotype.Repository;

/**
 * Implementation of mentions DAO (JPA version)
 */
@Repository
public class MentionDaoJpa extends BaseCommentDaoJpa<MentionEntity> implements IMentionDao
{

	public MentionDaoJpa()
	{
		super(MentionEntity.class);
	}

}
