/*
 * Spring configuration that publishes three IUserNotificationGenerator beans, for extract rekey,
 * encryption and decryption failures, all built from the same failed-job generator class. The
 * constructor receives the shared services once, and each bean method passes them on in the
 * generator's parameter order together with its own event type and scaling group. The beans differ
 * only in those two strings, so recipients, timing and empty content behave the same for all
 * three.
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

/**
 * As a configuration class, its bean methods are invoked by Spring, and with default proxying a
 * repeated call returns the existing singleton instead of a new generator.
 */
@Configuration
public class ExtractEncryptionEventUserNotificationGeneratorFactory
{
    /**
     * These services are held only to be forwarded into each generator; the factory never calls
     * them itself.
     */
    private final ISiteService m_siteService;
    private final IWorkbookService m_workbookService;
    private final IDatasourceService m_datasourceService;
    private final IAuthorizationService m_authorizationService;
    private final IBackgroundJobService m_backgroundJobService;
    private final IFlowService m_flowService;
    private final IFlowDraftService m_flowDraftService;
    private final IAppConfig m_appConfig;
    private final IFeatureActivationService m_featureActivationService;
    private final IPublishedConnectionExtractableObjectResolver m_pconnExtractableObjectResolver;
    private final IUserService m_userService;

    /**
     * Injected once, so all three beans share these same service instances.
     */
    @Autowired
    ExtractEncryptionEventUserNotificationGeneratorFactory(IAuthorizationService authorizationService,
                                                           ISiteService siteService, IWorkbookService workbookService,
                                                           IDatasourceService datasourceService, IBackgroundJobService backgroundJobService,
                                                           IFlowService flowService, IFlowDraftService flowDraftService,
                                                           IAppConfig appConfig, IFeatureActivationService featureActivationService,
                                                           IPublishedConnectionExtractableObjectResolver pconnExtractableObjectResolver,
                                                           IUserService userService)
    {
        m_authorizationService = authorizationService;
        m_siteService = siteService;
        m_workbookService = workbookService;
        m_datasourceService = datasourceService;
        m_backgroundJobService = backgroundJobService;
        m_flowService = flowService;
        m_flowDraftService = flowDraftService;
        m_appConfig = appConfig;
        m_featureActivationService = featureActivationService;
        m_pconnExtractableObjectResolver = pconnExtractableObjectResolver;
        m_userService = userService;
    }

    /**
     * No bean name is given, so the bean takes this method's name.
     */
    @Bean
    IUserNotificationGenerator getExtractRekeyFailedUserNotificationGenerator()
    {
        // The arguments follow the generator's constructor order, which differs from the
        // superclass's. The services all have distinct types, but the two trailing arguments are
        // both Strings, so swapping event type and scaling group would still compile.
        return new ExtractEncryptDecryptRekeyFailedUserNotificationGenerator(m_authorizationService, m_siteService, m_workbookService,
                                                                             m_datasourceService, m_backgroundJobService, m_flowService,
                                                                             m_flowDraftService, m_appConfig, m_featureActivationService,
                                                                             m_pconnExtractableObjectResolver, m_userService,
                                                                             "ExtractRekeyFailed", "ExtractRekeyFailedUNG");
    }

    /**
     * Same construction as the rekey bean; only the event type and scaling group strings differ.
     */
    @Bean
    IUserNotificationGenerator getExtractEncryptFailedUserNotificationGenerator()
    {
        return new ExtractEncryptDecryptRekeyFailedUserNotificationGenerator(m_authorizationService, m_siteService, m_workbookService,
                                                                             m_datasourceService, m_backgroundJobService, m_flowService,
                                                                             m_flowDraftService, m_appConfig, m_featureActivationService,
                                                                             m_pconnExtractableObjectResolver, m_userService,
                                                                             "ExtractEncryptionFailed", "ExtractEncryptionFailedUNG");
    }

    /**
     * Same construction again, for decryption failures; each bean gets its own generator instance
     * with its own scaling group.
     */
    @Bean
    IUserNotificationGenerator getExtractDecryptFailedUserNotificationGenerator()
    {
        return new ExtractEncryptDecryptRekeyFailedUserNotificationGenerator(m_authorizationService, m_siteService, m_workbookService,
                                                                             m_datasourceService, m_backgroundJobService, m_flowService,
                                                                             m_flowDraftService, m_appConfig, m_featureActivationService,
                                                                             m_pconnExtractableObjectResolver, m_userService,
                                                                             "ExtractDecryptionFailed", "ExtractDecryptionFailedUNG");
    }
}
