/*
 * Registers one Spring bean that builds an ExtractJobCancellationUserNotificationV2Generator for
 * the ExtractCreationCanceledV2 name. The constructor stores eleven injected services in final
 * fields. The single bean method passes them, in fixed order, to the generator along with that
 * name and its UNG-suffixed partner.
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
public class ExtractCancelUserNotificationV2GeneratorFactory {
    /**
     * Spring supplies every argument at construction, so the bean method can rely on every field
     * being assigned. The parameter list is the same as the one in
     * ExtractCancelUserNotificationGeneratorFactory.
     */
    @Autowired
    public ExtractCancelUserNotificationV2GeneratorFactory(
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
        IAppConfig appConfig) {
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
     * The V2 suffix keeps these strings distinct from the ExtractCreationCanceled pair that
     * ExtractCancelUserNotificationGeneratorFactory registers, so the two generators do not share
     * a name. Both arguments are Strings, so the compiler does not check their order.
     */
    @Bean
    IUserNotificationGenerator getManualExtractCreationCancelGenerator() {
        return new ExtractJobCancellationUserNotificationV2Generator(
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
                "ExtractCreationCanceledV2",
                "ExtractCreationCanceledUNGV2");
    }

    /**
     * These fields are kept only for the bean method, which passes the same references to the
     * generator.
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
