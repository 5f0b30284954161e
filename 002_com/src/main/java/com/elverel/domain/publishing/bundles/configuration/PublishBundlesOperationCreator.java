/*
 * Spring configuration that exposes the bundle-publishing operation as a bean. It combines the
 * injected IPublishBundlesAction workflow with a metric annotator collection, a context factory,
 * the PUBLISH_BUNDLES async job type and a polling interval read from application config. It then
 * delegates assembly of the operation to IPublishingOperationCreator.
 */
package com.elverel.domain.publishing.bundles.configuration;

import com.vallalor.core.config.IAppConfig;
import com.vallalor.publishing.orchestration.api.IPublishingOperation;
import com.elverel.core.localization.LanguageCode;
import com.elverel.domain.asyncjobs.IAsyncJob;
import com.elverel.domain.content.projects.IContainerParams;
import com.elverel.domain.publishing.bundles.PublishBundlesContext;
import com.elverel.domain.publishing.bundles.PublishBundlesMetricAnnotatorCollectionCreator;
import com.elverel.domain.publishing.bundles.PublishBundlesParams;
import com.elverel.domain.publishing.bundles.interfaces.IPublishBundlesAction;
import com.elverel.domain.publishing.service.operation_builder.IPublishingOperationCreator;
import com.elverel.domain.user.IAuthenticatedUser;

import static java.util.Objects.requireNonNull;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

@Configuration
public class PublishBundlesOperationCreator {

    private static final String JOB_POLLING_INTERVAL = "vizportal.jobs.bundles.polling_interval_in_millis";

    private final IAppConfig m_appConfig;

    private final IPublishBundlesAction m_publishBundlesAction;

    private final IPublishingOperationCreator m_operationCreator;

    @Autowired
    public PublishBundlesOperationCreator(IAppConfig appConfig,
                                          IPublishBundlesAction publishBundlesAction,
                                          IPublishingOperationCreator operationCreator) {
        // Each null check fails at construction with a named message, so a missing dependency
        // shows up when the configuration is created rather than when the bean method runs.
        m_appConfig = requireNonNull(appConfig, "IAppConfig must not be null");
        m_publishBundlesAction = requireNonNull(publishBundlesAction, "IPublishBundlesAction must not be null");
        m_operationCreator = requireNonNull(operationCreator, "IPublishingOperationCreator must not be null");
    }

    @Bean
    public IPublishingOperation<PublishBundlesParams, IContainerParams, IAuthenticatedUser, LanguageCode>
    createPublishBundlesOperation() {

        // The interval is read each time this bean method runs, so a config change applies only
        // when the bean is created again.
        long ASYNC_JOB_POLLING_INTERVAL = m_appConfig.getLong(JOB_POLLING_INTERVAL);

        // The context factory builds a fresh PublishBundlesContext on every call from the user,
        // params and language, so no context is shared between operations. The container params
        // are serialized with their own toString().
        return m_operationCreator.create(
                // Unique operation request prefix
                "PUBLISH_BUNDLES",
                // Bundle publishing actions.
                m_publishBundlesAction,
                // Metric annotators for bundle publishing
                PublishBundlesMetricAnnotatorCollectionCreator.create(),
                // Context Factory
                (IAuthenticatedUser authUser, PublishBundlesParams params, LanguageCode language) -> new PublishBundlesContext(authUser, params, language),
                // Job type
                IAsyncJob.Type.PUBLISH_BUNDLES,
                // Asynchronous polling interval.
                ASYNC_JOB_POLLING_INTERVAL,
                // Serialize container
                tbResourcesParams -> tbResourcesParams.toString());
    }
}
