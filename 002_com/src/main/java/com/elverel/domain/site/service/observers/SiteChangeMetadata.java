/*
 * An immutable record of one site change, holding the action type, the acting user and optional
 * snapshots of the site before and after. Its values are fixed at construction and read back
 * through the ISiteChangeMetadata getters.
 */
package com.elverel.domain.site.service.observers;

import com.elverel.domain.site.ISite;
import com.elverel.domain.user.IAuthenticatedUser;

import java.util.Optional;

public class SiteChangeMetadata implements ISiteChangeMetadata
{
  private final SiteChangeTypes m_action;
  private final IAuthenticatedUser m_actor;
  private final Optional<ISite> m_oldSite;
  private final Optional<ISite> m_newSite;

  public SiteChangeMetadata(SiteChangeTypes action, IAuthenticatedUser actor, ISite oldSite, ISite newSite)
  {
    m_action = action;
    m_actor = actor;
    // A null old or new site becomes an empty Optional, so callers pass null wherever one of the
    // two states does not exist.
    m_oldSite = Optional.ofNullable(oldSite);
    m_newSite = Optional.ofNullable(newSite);
  }

  public SiteChangeTypes getActionType()
  {
    return m_action;
  }

  public IAuthenticatedUser getActor()
  {
    return m_actor;
  }

  public Optional<ISite> getNewSiteState()
  {
    return m_newSite;
  }

  public Optional<ISite> getOldSiteState()
  {
    return m_oldSite;
  }
}
