/*
 * Spring configuration that builds the vizql authorization service as a chain of decorators over
 * one core service. The core VizqlAuthorizationService is wrapped first by the claims filter and
 * then by the public filter. The outermost public filter is the returned bean, so each call enters
 * the public filter first and is passed inward from there.
 */
package com.elverel.model.vizql.util;

import com.vallalor.core.config.IAppConfig;
import com.elverel.domain.authorization.IAuthorizationService;
import com.elverel.domain.authorization.IUserCapabilityService;
import com.elverel.domain.content.projects.IProjectService;
import com.elverel.domain.content.views.dao.IViewDao;
import com.elverel.domain.features.activation.IFeatureActivationService;
import com.elverel.domain.publicservice.viewoption.IViewOptionService;
import com.elverel.domain.site.ISiteSettingsService;
import com.elverel.domain.user.IUserService;
import com.elverel.domain.user.connectedapps.IConnectedAppsService;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

@Configuration
public class VizqlAuthorizationServiceFactory {

    @Bean
    public IVizqlAuthorizationService rootVizqlAuthorizationService(
            IAppConfig app,
            IAuthorizationService authorizationService,
            IUserCapabilityService userCapabilityService,
            IUserService userService,
            ISiteSettingsService siteSettingsService,
            IViewOptionService viewOptionService,
            IViewDao viewDao,
            IFeatureActivationService featureActivationService,
            IProjectService projectService,
            IConnectedAppsService connectedAppsService) {

        IVizqlAuthorizationService coreAuthorizationServer;

        coreAuthorizationServer = new VizqlAuthorizationService(app, authorizationService, userCapabilityService,
               userService, siteSettingsService, viewOptionService, viewDao);

        // The claims filter sits between the core and the public filter. When the public filter
        // answers a non-authoring request on a public-enabled server by itself, neither the claims
        // filter nor the core is consulted.
        coreAuthorizationServer = new VizqlAuthorizationServiceClaimsFilter(coreAuthorizationServer,
                featureActivationService, viewDao, projectService, connectedAppsService, authorizationService);

        coreAuthorizationServer = new VizqlAuthorizationServicePublicFilter(
                coreAuthorizationServer, userService, viewOptionService, viewDao, app);

        return coreAuthorizationServer;
    }
}
