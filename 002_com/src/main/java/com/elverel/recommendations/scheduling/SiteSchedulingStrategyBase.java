/*
 * Chooses which sites a recommendations run covers. It fetches sites from the remote site service
 * as the authenticated service-process user, either every site or the sites with the given ids,
 * and keeps only those for which the subclass's isSiteEnabled returns true. The scheduler base
 * builds its training queue from getSites, and the trainer base's trainBySites uses getSitesByIds,
 * so both paths share the same eligibility rule. The rollout flag is read once in the constructor,
 * so a later change to the property has no effect on an existing instance.
 */
package com.elverel.recommendations.scheduling;

import com.google.common.base.Preconditions;
import com.elverel.recommendations.remote.interfaces.authorization.IRemoteAuthorizationService;
import com.elverel.recommendations.remote.interfaces.featureservice.IRemoteOnlineFeatureService;
import com.elverel.recommendations.remote.interfaces.site.IRemoteSite;
import com.elverel.recommendations.remote.interfaces.site.IRemoteSiteService;
import com.elverel.recommendations.remote.interfaces.user.IRemoteAuthenticatedUser;

import java.util.List;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import org.springframework.core.env.Environment;

public abstract class SiteSchedulingStrategyBase {
    protected final Environment m_environment;
    protected final IRemoteSiteService m_siteService;
    protected final IRemoteOnlineFeatureService m_featureService;
    protected final IRemoteAuthorizationService m_authorizationService;
    protected final boolean m_shouldCheckLaunchControl;

    public SiteSchedulingStrategyBase(
            Environment environment,
            IRemoteSiteService siteService,
            IRemoteOnlineFeatureService featureService,
            IRemoteAuthorizationService authorizationService) {
        m_environment = environment;
        m_siteService = siteService;
        m_featureService = featureService;
        m_authorizationService = authorizationService;
        // Boolean.valueOf gives true only for the text "true" in any letter case; a missing
        // property (null) or any other value gives false, which leaves launch-control checks off.
        m_shouldCheckLaunchControl = Boolean.valueOf(m_environment.getProperty("recommendations.feature.rollout"));
    }

    public List<IRemoteSite> getSites() {
        IRemoteAuthenticatedUser user = m_authorizationService.getAuthenticatedServiceProcessUser();
        return filterRecommendationsEnabledSites(m_siteService.getSites(user, 0, Integer.MAX_VALUE));
    }

    public List<IRemoteSite> getSitesByIds(List<Integer> siteIds) {
        Preconditions.checkNotNull(siteIds, "siteIds cannot be null");
        IRemoteAuthenticatedUser user = m_authorizationService.getAuthenticatedServiceProcessUser();
        return filterRecommendationsEnabledSites(m_siteService.getSitesByIds(user, siteIds));
    }

    /**
     * Called once for each site in every list fetched by getSites or getSitesByIds; returning
     * false drops the site from that list.
     */
    protected abstract boolean isSiteEnabled(IRemoteSite site);

    private List<IRemoteSite> filterRecommendationsEnabledSites(List<IRemoteSite> sites) {
        Preconditions.checkNotNull(sites, "sites cannot be null");
        Predicate<IRemoteSite> siteFilter = site -> isSiteEnabled(site);
        m_authorizationService.getAuthenticatedServiceProcessUser();
        return sites.stream().filter(siteFilter).collect(Collectors.toList());
    }
}
