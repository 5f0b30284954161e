/*
 * Reads the notifier row with a native query for id 1 and maps the result onto
 * SlackVersionNotifierEntity, while other persistence comes from BaseDaoJpa.
 */
package com.elverel.domain.slackversioning.jpa;

import com.elverel.core.basedao.BaseDaoJpa;
import com.elverel.domain.slackversioning.dao.ISlackVersionUpdateNotifierDao;
import com.elverel.domain.slackversioning.entity.SlackVersionNotifierEntity;

import java.util.List;

import javax.persistence.Query;

import org.springframework.stereotype.Repository;

@Repository
public class SlackVersionUpdateNotifierDaoJpa extends BaseDaoJpa<SlackVersionNotifierEntity> implements ISlackVersionUpdateNotifierDao
{
  public SlackVersionUpdateNotifierDaoJpa()
  {
    super(SlackVersionNotifierEntity.class);
  }

  public SlackVersionNotifierEntity getSlackVersionNotifierEntity()
  {
    Query query = m_entityManager.createNativeQuery("SELECT * FROM public.slack_version_update WHERE id=1",
      SlackVersionNotifierEntity.class);
    List entityList = query.getResultList();
    // Returns the first result, and if the row is absent, get(0) throws IndexOutOfBoundsException.
    return (SlackVersionNotifierEntity)entityList.get(0);
  }
}
