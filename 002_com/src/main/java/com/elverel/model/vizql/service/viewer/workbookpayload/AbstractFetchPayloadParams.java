/*
 * Base for payload fetch params. It stores the session and the force-load-latest flag through
 * setters, and by default reports non-authoring with no draft loading; DraftFetchPayloadParams
 * overrides these defaults.
 */
package com.elverel.model.vizql.service.viewer.workbookpayload;

import com.elverel.domain.user.auth.ISession;

public abstract class AbstractFetchPayloadParams implements IFetchPayloadParams
{
  public ISession wgsession;
  protected boolean m_forceLoadLatestPublished;

  @Override
  public void setWgSession(ISession session)
  {
    wgsession = session;
  }

  @Override
  public void setLoadNewestRevision(boolean forceLoadLatestPublished)
  {
    m_forceLoadLatestPublished = forceLoadLatestPublished;
  }

  @Override
  public boolean isAuthoring()
  {
    return false;
  }

  @Override
  public boolean mayAttemptToLoadDraftWorkbook()
  {
    return false;
  }
}
