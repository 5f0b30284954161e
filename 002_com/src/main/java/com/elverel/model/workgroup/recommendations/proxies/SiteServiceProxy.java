/*
 * Exposes site lookups to remote callers. Both methods unwrap the calling user, query the domain
 * site service, and wrap each returned site in a SiteWrapper inside a newly collected list.
 */
package com.elverel.model.workgroup.recommendations.proxies;

import com.elverel.domain.site.ISite;
import com.elverel.domain.site.ISiteService;
import com.elverel.recommendations.remote.interfaces.site.IRemoteSite;
import com.elverel.recommendations.remote.interfaces.site.IRemoteSiteService;
import com.elverel.recommendations.remote.interfaces.user.IRemoteAuthenticatedUser;

import java.util.Collection;
import java.util.List;
import java.util.stream.Collectors;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class SiteServiceProxy implements IRemoteSiteService
{
	@Override
  public List<IRemoteSite> getSites( IRemoteAuthenticatedUser user, int startPk, int maxItemCount )
  {
    // startPk and maxItemCount pass through unchanged, so the domain service sets the rules for
    // the paging start and limit.
    List<ISite> sites = m_siteService.getSites( AuthenticatedUserWrapper.getUser( user ), startPk, maxItemCount );
    return sites.stream().map( SiteWrapper::new ).collect( Collectors.toList() );
  }

	@Override
  public List<IRemoteSite> getSitesByIds( IRemoteAuthenticatedUser user, Collection<Integer> siteIds )
  {
    // The ids collection is handed on as it is; the domain service decides which ids produce
    // results and in what order.
    List<ISite> sites = m_siteService.getSitesByIds( AuthenticatedUserWrapper.getUser( user ), siteIds );
    return sites.stream().map( SiteWrapper::new ).collect( Collectors.toList() );
  }

  @Autowired
  private ISiteService m_siteService;
}
