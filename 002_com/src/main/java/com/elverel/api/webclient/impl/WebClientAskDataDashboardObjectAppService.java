/*
 * Builds a configuration view model for the web client from three sources: the app's feature
 * flags, the caller's language and locale codes, and details of the caller's own site from the
 * site service. The single remoted method copies the flag, localization and site-id values first
 * and then fetches the site. If that lookup throws, no model is returned.
 */
package com.elverel.api.webclient.impl;

import com.vallalor.core.config.IAppConfig;
import com.vallalor.modules.apiregistry.ApiRegistry;
import com.elverel.api.webclient.remoting.AllowRestrictedTrustedUser;
import com.elverel.api.webclient.viewmodels.AskDataDashboardExtensionConfigViewModel;
import com.elverel.core.FeatureFlags;
import com.elverel.domain.LocalizationInfo;
import com.elverel.domain.site.ISite;
import com.elverel.domain.site.ISiteService;
import com.elverel.domain.user.IAuthenticatedUser;
import com.elverel.instrumentation.Instrumented;
import com.elverel.webclient.RemotedMethod;
import com.elverel.webclient.WebClientApiMethodCollection;

import org.springframework.beans.factory.annotation.Autowired;

/**
 * WebClient api to return DOEx config for Ask Data.
 */
@WebClientApiMethodCollection
@ApiRegistry(teamAlias = "nlp-workflow")
public class WebClientAskDataDashboardObjectAppService {
    /**
     * This is the source that FeatureFlags.getFeatureFlags reads when building each response.
     */
    private final IAppConfig m_app;
    /**
     * Supplies the caller's site, which gives the repository URL namespace and the Ask Data mode.
     */
    private final ISiteService m_siteService;

    /**
     * Constructor
     *
     * @param app app config used for feature flags
     * @param siteService required site service
     */
    @Autowired
    public WebClientAskDataDashboardObjectAppService(
        final IAppConfig app,
        final ISiteService siteService) {
        this.m_app = app;
        this.m_siteService = siteService;
    }

    /**
     * Each call builds a new view model, and nothing is kept between calls.
     */
    @Instrumented("api.webClient.getAskDataDashboardExtensionConfig")
    @RemotedMethod
    @AllowRestrictedTrustedUser
    public AskDataDashboardExtensionConfigViewModel getAskDataDashboardExtensionConfig(
        final IAuthenticatedUser user, final LocalizationInfo localizationInfo) {
        AskDataDashboardExtensionConfigViewModel vm = new AskDataDashboardExtensionConfigViewModel();
        vm.setFeatureFlags(FeatureFlags.getFeatureFlags(m_app, true));
        vm.setLanguage(localizationInfo.getLanguageCode());
        vm.setLocale(localizationInfo.getLocaleCode());
        // The site id set here and the id used in the lookup below both come from
        // user.getSiteId(), so every site field in the model describes the same site.
        vm.setSiteId(user.getSiteId());

        ISite site = m_siteService.getSite(user, user.getSiteId());
        // The model's repository URL is the site's URL namespace, not a full address built here.
        vm.setSiteRepositoryUrl(site.getUrlNamespace());
        vm.setAskDataMode(site.getAskDataMode());
        return vm;
    }
}
