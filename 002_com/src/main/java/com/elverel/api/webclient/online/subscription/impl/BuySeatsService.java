/*
 * Exposes one remoted web client method that expands the user quota for the calling user's site.
 * It first resolves the user's site, then checks that the BuyLicenses feature is active for that
 * site's LUID, and only then delegates to the online subscription manager client. The class is
 * conditioned on the features.OSMClient app configuration. Its three collaborators are set once in
 * the constructor.
 */
package com.elverel.api.webclient.online.subscription.impl;

import com.vallalor.modules.apiregistry.ApiRegistry;
import com.elverel.core.spring.ConditionalOnAppConfiguration;
import com.elverel.domain.exceptions.FeatureNotEnabledException;
import com.elverel.domain.exceptions.errorcodes.CommonErrorCode;
import com.elverel.domain.features.activation.IFeatureActivationService;
import com.elverel.domain.online.services.IOnlineSubscriptionManagerClient;
import com.elverel.domain.online.subscription.ExpandUserQuotaResponse;
import com.elverel.domain.online.subscription.UserQuotaIncrease;
import com.elverel.domain.site.ISiteService;
import com.elverel.domain.user.IAuthenticatedUser;
import com.elverel.webclient.PayloadParameter;
import com.elverel.webclient.RemotedMethod;
import com.elverel.webclient.WebClientApiMethodCollection;

@ApiRegistry (teamAlias = "Cloud-Commerce-Services")
@ConditionalOnAppConfiguration(key =  "features.OSMClient")
@WebClientApiMethodCollection
public class BuySeatsService
{
    private IOnlineSubscriptionManagerClient m_onlineSubscriptionManagerClient;
    private IFeatureActivationService m_featureActivationService;
    private ISiteService m_siteService;

    // The feature name passed to the feature activation check, scoped to the caller's site.
    private static final String BUY_LICENSES_FEATURE_FLAG = "BuyLicenses";

    public BuySeatsService(IOnlineSubscriptionManagerClient onlineSubscriptionManagerClient,
                           IFeatureActivationService featureActivationService,
                           ISiteService siteService)
    {
        m_onlineSubscriptionManagerClient = onlineSubscriptionManagerClient;
        m_featureActivationService = featureActivationService;
        m_siteService = siteService;
    }

    @ApiRegistry (teamAlias = "cloudcommerceservices",
            criticalityProfile = ApiRegistry.CriticalityProfile.DEFAULT,
            latencyProfile = ApiRegistry.LatencyProfile.SLOW,
            dependencies = "Zeus",
            supports = {"BuySeats" })
    @RemotedMethod
    public ExpandUserQuotaResponse expandUserQuota(IAuthenticatedUser user,
                                                   @PayloadParameter ("userOrderIncrease") UserQuotaIncrease userOrderIncrease)
    {
        // The site is resolved from the authenticated user, so the flag is checked for the
        // caller's own site rather than for any site named in the payload.
        String siteLuid = m_siteService.getSite(user).getLuid();
        // When the flag is inactive for that site, the request fails with FEATURE_NOT_ENABLED
        // before any call reaches the subscription manager client.
        if (!m_featureActivationService.isFeatureActive(BUY_LICENSES_FEATURE_FLAG, siteLuid, false))
        {
            throw new FeatureNotEnabledException(CommonErrorCode.FEATURE_NOT_ENABLED);
        }

        // The client's response is returned to the web client unchanged.
        return m_onlineSubscriptionManagerClient.expandUserQuota(user, userOrderIncrease);
    }

}
