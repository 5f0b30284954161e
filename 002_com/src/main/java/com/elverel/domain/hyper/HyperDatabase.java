/*
 * Presents a stored hyper database row through the IHyperDatabase interface by passing each getter
 * through to the wrapped entity, whose reference it keeps rather than copying values out.
 */
package com.elverel.domain.hyper;

import com.google.common.annotations.VisibleForTesting;
import com.elverel.domain.hyper.entity.HyperDatabaseEntity;

@VisibleForTesting
public class HyperDatabase implements IHyperDatabase
{

  @VisibleForTesting
  public HyperDatabase(
      HyperDatabaseEntity entity)
  {
    m_entity = entity;
  }

  @VisibleForTesting
  public HyperDatabaseEntity getEntity()
  {
    return m_entity;
  }

  @Override
  public int getId()
  {
    return m_entity.getId();
  }

  @Override
  public String getName()
  {
    return m_entity.getName();
  }

  public HyperDatabaseKind getKind()
  {
    // The entity stores only a short code, so the kind enum is rebuilt from it on every call
    // instead of being cached here.
    return HyperDatabaseKind.fromDbValue(m_entity.getKind());
  }

  public long getSize()
  {
    return m_entity.getSize();
  }

  public int getSiteId()
  {
    return m_entity.getSiteId();
  }

  private final HyperDatabaseEntity m_entity;
}
