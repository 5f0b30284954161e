/*
 * Data access for the notifier row, adding a single-row lookup to the generic base DAO operations.
 */
package com.elverel.domain.slackversioning.dao;

import com.elverel.core.basedao.IBaseDao;
import com.elverel.domain.slackversioning.entity.SlackVersionNotifierEntity;

public interface ISlackVersionUpdateNotifierDao extends IBaseDao<SlackVersionNotifierEntity>
{
  SlackVersionNotifierEntity getSlackVersionNotifierEntity();
}
