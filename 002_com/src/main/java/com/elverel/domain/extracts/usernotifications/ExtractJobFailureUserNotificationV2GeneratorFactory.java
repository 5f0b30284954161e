/*
 * Spring configuration that receives the domain services through constructor injection, keeps each
 * one in a field, and exposes a single bean that builds the extract job failure generator from
 * them. The bean passes the services in the order the generator's constructor expects, followed by
 * a fixed event type string and a fixed scaling group string. The fields are not read anywhere
 * else in this class, so they exist only to carry the injected services from the constructor to
 * the bean method.
 */
package com.elverel.domain.extracts.usernotifications;

import com.vallalor.core.config.IAppConfig;
import com.elverel.domain.alerts.IExtractRefreshAlertService;
import com.elverel.domain.authorization.IAuthorizationService;
import com.elverel.domain.backgroundjobs.IBackgroundJobService;
import com.elverel.domain.content.dataconnections.IDataConnectionService;
import com.elverel.domain.content.datasources.IDatasourceService;
import com.elverel.domain.content.flows.IFlowService;
import com.elverel.domain.content.flows.drafts.IFlowDraftService;
import com.elverel.domain.content.publishedconnections.IPublishedConnectionExtractableObjectResolver;
import com.elverel.domain.content.workbooks.IWorkbookService;
import com.elverel.domain.extracts.dao.IMostRecentRefreshDao;
import com.elverel.domain.features.activation.IFeatureActivationService;
import com.elverel.domain.site.ISiteService;
import com.elverel.domain.user.IUserService;
import com.elverel.domain.usernotifications.interfaces.provider.IUserNotificationGenerator;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

/**
 * Defines the {@code IUserNotificationGenerator} objects for the use cases defined by this domain object.
 */
@Configuration
public class ExtractJobFailureUserNotificationV2GeneratorFactory {

    /**
     * Each field holds one constructor argument unchanged and is read only by the bean method.
     */
    private final IAppConfig m_app;
    private final IAuthorizationService m_authorizationService;
    private final ISiteService m_siteService;
    private final IUserService m_userService;
    private final IWorkbookService m_workbookService;
    private final IDatasourceService m_datasourceService;
    private final IBackgroundJobService m_backgroundJobService;
    private final IFlowService m_flowService;
    private final IFlowDraftService m_flowDraftService;
    private final IMostRecentRefreshDao m_mostRecentRefreshDao;
    private final IExtractRefreshAlertService m_extractRefreshAlertService;
    private final IDataConnectionService m_dataConnectionService;
    private final IFeatureActivationService m_featureActivationService;
    private final IPublishedConnectionExtractableObjectResolver m_pconnExtractableObjectResolver;

    /**
     * Spring supplies one bean for each parameter type. All of them are needed, because the
     * generator's constructor takes every one, including services it does not use itself.
     */
    @Autowired
    public ExtractJobFailureUserNotificationV2GeneratorFactory(
            IAppConfig app,
            IAuthorizationService authorizationService,
            ISiteService siteService,
            IUserService userService,
            IWorkbookService workbookService,
            IDatasourceService datasourceService,
            IBackgroundJobService backgroundJobService,
            IFlowService flowService,
            IFlowDraftService flowDraftService,
            IMostRecentRefreshDao mostRecentRefreshDao,
            IExtractRefreshAlertService extractRefreshAlertService,
            IDataConnectionService dataConnectionService,
            IFeatureActivationService featureActivationService,
            IPublishedConnectionExtractableObjectResolver pconnExtractableObjectResolver) {

        this.m_app = app;
        this.m_authorizationService = authorizationService;
        this.m_siteService = siteService;
        this.m_userService = userService;
        this.m_workbookService = workbookService;
        this.m_datasourceService = datasourceService;
        this.m_backgroundJobService = backgroundJobService;
        this.m_flowService = flowService;
        this.m_flowDraftService = flowDraftService;
        this.m_mostRecentRefreshDao = mostRecentRefreshDao;
        this.m_extractRefreshAlertService = extractRefreshAlertService;
        this.m_dataConnectionService = dataConnectionService;
        this.m_featureActivationService = featureActivationService;
        this.m_pconnExtractableObjectResolver = pconnExtractableObjectResolver;
    }

    /**
     * Notification about a failure of extract jobs.
     */
    @Bean
    IUserNotificationGenerator getExtractManualJobFailedGenerator() {
        // Arguments follow the generator's constructor order. The last two strings are the event
        // type and then the scaling group; both are Strings, so swapping them would still compile
        // but would put each value in the wrong role.
        return new ExtractJobFailureUserNotificationV2Generator(
                m_app,
                m_authorizationService,
                m_siteService,
                m_userService,
                m_workbookService,
                m_datasourceService,
                m_backgroundJobService,
                m_flowService,
                m_flowDraftService,
                m_mostRecentRefreshDao,
                m_extractRefreshAlertService,
                m_dataConnectionService,
                m_featureActivationService,
                m_pconnExtractableObjectResolver,
                "ExtractCreationFailedV2",
                "ExtractCreationFailedUNGV2");
    }
}
