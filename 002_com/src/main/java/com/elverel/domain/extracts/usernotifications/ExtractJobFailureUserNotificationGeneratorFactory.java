/*
 * Spring configuration that registers three notification generator beans, one each for extract
 * creation failure, extract refresh failure and extract refresh suspension. The constructor
 * receives every collaborator the generator needs once and stores it. Each bean method then builds
 * a new ExtractJobFailureUserNotificationGenerator from those same instances, plus its own event
 * type string and scaling group label. The three beans therefore share all collaborators and
 * differ only in the two strings. Each scaling group is its event type with UNG appended.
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

@Configuration
class ExtractJobFailureUserNotificationGeneratorFactory {

    /**
     * These fields mirror the generator constructor's parameters and are kept only to be passed on
     * to each new generator.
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
    /**
     * The refresh DAO, alert service and data connection service are kept by the generator itself
     * rather than passed to its superclass.
     */
    private final IMostRecentRefreshDao m_mostRecentRefreshDao;
    private final IExtractRefreshAlertService m_extractRefreshAlertService;
    private final IDataConnectionService m_dataConnectionService;
    private final IFeatureActivationService m_featureActivationService;
    /**
     * Passed on to the generator, which hands it to its superclass as pconnObjectResolver.
     */
    private final IPublishedConnectionExtractableObjectResolver m_pconnExtractableObjectResolver;

    @Autowired
    public ExtractJobFailureUserNotificationGeneratorFactory(final IAppConfig app,
                                                             final IAuthorizationService authorizationService,
                                                             final ISiteService siteService,
                                                             final IUserService userService,
                                                             final IWorkbookService workbookService,
                                                             final IDatasourceService datasourceService,
                                                             final IBackgroundJobService backgroundJobService,
                                                             final IFlowService flowService,
                                                             final IFlowDraftService flowDraftService,
                                                             final IMostRecentRefreshDao mostRecentRefreshDao,
                                                             final IExtractRefreshAlertService extractRefreshAlertService,
                                                             final IDataConnectionService dataConnectionService,
                                                             final IFeatureActivationService featureActivationService,
                                                             final IPublishedConnectionExtractableObjectResolver pconnExtractableObjectResolver) {
        m_app = app;
        m_authorizationService = authorizationService;
        m_siteService = siteService;
        m_userService = userService;
        m_workbookService = workbookService;
        m_datasourceService = datasourceService;
        m_backgroundJobService = backgroundJobService;
        m_flowService = flowService;
        m_flowDraftService = flowDraftService;
        m_mostRecentRefreshDao = mostRecentRefreshDao;
        m_extractRefreshAlertService = extractRefreshAlertService;
        m_dataConnectionService = dataConnectionService;
        m_featureActivationService = featureActivationService;
        m_pconnExtractableObjectResolver = pconnExtractableObjectResolver;
    }

    /**
     * Bean for extract creation failures. Arguments must follow the generator constructor's order
     * exactly. The last two are both Strings, so swapping the event type and the scaling group
     * would compile without error.
     */
    @Bean
    IUserNotificationGenerator getExtractCreationFailedGenerator() {
        // ExtractCreationFailed goes to the superclass as the event type; ExtractCreationFailedUNG
        // is what getScalingGroup returns.
        return new ExtractJobFailureUserNotificationGenerator(m_app,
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
                                                              "ExtractCreationFailed",
                                                              "ExtractCreationFailedUNG");
    }

    /**
     * Bean for extract refresh failures, with the same collaborators as the creation bean; only
     * the event type and scaling group strings differ.
     */
    @Bean
    IUserNotificationGenerator getExtractRefreshFailedGenerator() {
        // ExtractRefreshFailed is the event type and ExtractRefreshFailedUNG the scaling group
        // label.
        return new ExtractJobFailureUserNotificationGenerator(m_app,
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
                                                              "ExtractRefreshFailed",
                                                              "ExtractRefreshFailedUNG");
    }

    /**
     * Bean for suspended extract refreshes. The generator's own methods do not branch on event
     * type, so the content is assembled the same way as for the two failure beans.
     */
    @Bean
    IUserNotificationGenerator getExtractRefreshSuspendedGenerator() {
        // Spring names each bean after its method by default, so the three beans of the same
        // interface type stay distinct in the container.
        return new ExtractJobFailureUserNotificationGenerator(m_app,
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
                                                              "ExtractRefreshSuspended",
                                                              "ExtractRefreshSuspendedUNG");
    }
}
