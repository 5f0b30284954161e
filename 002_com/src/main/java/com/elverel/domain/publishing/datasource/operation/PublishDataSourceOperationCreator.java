/*
 * Spring configuration that builds the datasource publish operation bean. It reads the job polling
 * interval from app config. The operation creator then combines the action, the annotator list,
 * the context factory, the async job type and the result serializer under the name
 * PUBLISH_DATASOURCE. The result is wrapped in PublishDataSourceOperation.
 */
package com.elverel.domain.publishing.datasource.operation;

import com.vallalor.core.config.IAppConfig;
import com.vallalor.publishing.orchestration.api.IPublishingOperation;
import com.elverel.core.localization.LanguageCode;
import com.elverel.domain.asyncjobs.IAsyncJob;
import com.elverel.domain.content.datasources.IDatasource;
import com.elverel.domain.publishing.datasource.PublishDatasourceParams;
import com.elverel.domain.publishing.service.operation_builder.IPublishingOperationCreator;
import com.elverel.domain.user.IAuthenticatedUser;

import java.util.Objects;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

@Configuration
public class PublishDataSourceOperationCreator {
    /**
     * Read once when the bean is built, so later config changes do not reach the operation.
     */
    private static final String DATASOURCE_JOB_POLLING_INTERVAL = "vizportal.jobs.datasource.polling_interval_in_millis";

    private final IAppConfig m_appConfig;
    private final IPublishingOperationCreator m_operationCreator;
    private final IPublishDataSourceAction m_publishDataSourceAction;

    @Autowired
    public PublishDataSourceOperationCreator(
            IAppConfig appConfig, IPublishingOperationCreator operationCreator,
            IPublishDataSourceAction publishDataSourceAction
    ) {
        // All three collaborators are required; a null one fails bean creation immediately.
        this.m_appConfig = Objects.requireNonNull(appConfig);
        this.m_operationCreator = Objects.requireNonNull(operationCreator);
        this.m_publishDataSourceAction = Objects.requireNonNull(publishDataSourceAction);
    }

    @Bean
    public PublishDataSourceOperation createPublishDataSourceOperation() {
        long asyncJobPollingInterval = m_appConfig.getLong(DATASOURCE_JOB_POLLING_INTERVAL);

        // The serializer passed here maps the published IDatasource to its repository URL.
        IPublishingOperation<PublishDatasourceParams, IDatasource, IAuthenticatedUser, LanguageCode> operation = m_operationCreator.create(
                "PUBLISH_DATASOURCE",
                m_publishDataSourceAction,
                PublishDataSourceMetricAnnotatorCollectionCreator.create(),
                new PublishDataSourceContextFactory(),
                IAsyncJob.Type.PUBLISH_DATASOURCE,
                asyncJobPollingInterval,
                new PublishDataSourceAsyncResultSerializer()
        );

        return new PublishDataSourceOperation(operation);
    }
}
