/*
 * Registers two Spring notification generator beans for cancelled extract jobs, one for refresh
 * and one for creation. The constructor receives eleven services once and stores them in final
 * fields. Each @Bean method passes those same service references, in the same order, to a new
 * ExtractJobCancellationUserNotificationGenerator; the two beans differ only in the two trailing
 * strings. Both beans have the IUserNotificationGenerator type, so an injection point that asks
 * for one bean of that type alone would be ambiguous. Consumers need a collection or the bean
 * name, which Spring takes from the method name.
 */
package com.elverel.domain.extracts.usernotifications;

import com.vallalor.core.config.IAppConfig;
import com.elverel.domain.authorization.IAuthorizationService;
import com.elverel.domain.backgroundjobs.IBackgroundJobService;
import com.elverel.domain.content.datasources.IDatasourceService;
import com.elverel.domain.content.flows.IFlowService;
import com.elverel.domain.content.flows.drafts.IFlowDraftService;
import com.elverel.domain.content.publishedconnections.IPublishedConnectionExtractableObjectResolver;
import com.elverel.domain.content.workbooks.IWorkbookService;
import com.elverel.domain.features.activation.IFeatureActivationService;
import com.elverel.domain.site.ISiteService;
import com.elverel.domain.user.IUserService;
import com.elverel.domain.usernotifications.interfaces.provider.IUserNotificationGenerator;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

@Configuration
public class ExtractCancelUserNotificationGeneratorFactory
{
    @Autowired
    public ExtractCancelUserNotificationGeneratorFactory(
        IAuthorizationService authorizationService,
        ISiteService siteService,
        IUserService userService,
        IWorkbookService workbookService,
        IDatasourceService datasourceService,
        IBackgroundJobService backgroundJobService,
        IFlowService flowService,
        IFlowDraftService flowDraftService,
        IFeatureActivationService featureActivationService,
        IPublishedConnectionExtractableObjectResolver pconnExtractableObjectResolver,
        IAppConfig appConfig)
    {
        m_authorizationService = authorizationService;
        m_siteService = siteService;
        m_userService = userService;
        m_workbookService = workbookService;
        m_datasourceService = datasourceService;
        m_backgroundJobService = backgroundJobService;
        m_flowService = flowService;
        m_flowDraftService = flowDraftService;
        m_featureActivationService = featureActivationService;
        m_pconnExtractableObjectResolver = pconnExtractableObjectResolver;

        m_appConfig = appConfig;
    }

    /**
     * Both trailing arguments are plain Strings, so swapping them would still compile. Keep the
     * plain name first and the UNG-suffixed form second.
     * ExtractCreationSuccessUserNotificationGenerator pairs the same two forms between its super
     * call and getScalingGroup.
     */
    @Bean
    IUserNotificationGenerator getExtractRefreshCancelGenerator()
    {
        return new ExtractJobCancellationUserNotificationGenerator(
                m_authorizationService,
                m_siteService,
                m_userService,
                m_workbookService,
                m_datasourceService,
                m_backgroundJobService,
                m_flowService,
                m_flowDraftService,
                m_featureActivationService,
                m_pconnExtractableObjectResolver,
                m_appConfig,
                "ExtractRefreshCanceled",
                "ExtractRefreshCanceledUNG");
    }

    /**
     * The wiring matches the refresh bean and only the two strings differ. A new service
     * dependency therefore has to be added to the constructor, the fields and both bean methods
     * together.
     */
    @Bean
    IUserNotificationGenerator getExtractCreationCancelGenerator()
    {
        return new ExtractJobCancellationUserNotificationGenerator(
                m_authorizationService,
                m_siteService,
                m_userService,
                m_workbookService,
                m_datasourceService,
                m_backgroundJobService,
                m_flowService,
                m_flowDraftService,
                m_featureActivationService,
                m_pconnExtractableObjectResolver,
                m_appConfig,
                "ExtractCreationCanceled",
                "ExtractCreationCanceledUNG");
    }

    /**
     * These fields are held only to pass to the generators, and both beans receive the same
     * references.
     */
    private final IAuthorizationService m_authorizationService;
    private final ISiteService m_siteService;
    private final IUserService m_userService;
    private final IWorkbookService m_workbookService;
    private final IDatasourceService m_datasourceService;
    private final IBackgroundJobService m_backgroundJobService;
    private final IFlowService m_flowService;
    private final IFlowDraftService m_flowDraftService;
    private final IFeatureActivationService m_featureActivationService;
    private final IPublishedConnectionExtractableObjectResolver m_pconnExtractableObjectResolver;
    private final IAppConfig m_appConfig;
}
