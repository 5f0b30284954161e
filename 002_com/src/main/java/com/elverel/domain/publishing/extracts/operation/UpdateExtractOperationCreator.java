/*
 * Spring configuration that assembles the update-extract operation bean. It reads the datasource
 * job polling interval from application config. It then passes the injected workflow action, the
 * metric annotators, a context factory, the async job type, that interval and a result serializer
 * to the shared operation creator. The generic operation it gets back is wrapped in
 * UpdateExtractOperation.
 */
package com.elverel.domain.publishing.extracts.operation;

import com.vallalor.core.config.IAppConfig;
import com.vallalor.publishing.orchestration.api.IPublishingOperation;
import com.elverel.core.localization.LanguageCode;
import com.elverel.domain.asyncjobs.IAsyncJob;
import com.elverel.domain.content.datasources.IDatasource;
import com.elverel.domain.publishing.extracts.UpdateExtractParams;
import com.elverel.domain.publishing.service.operation_builder.IPublishingOperationCreator;
import com.elverel.domain.user.IAuthenticatedUser;

import java.util.Objects;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

@Configuration
@SuppressWarnings("unused")
public class UpdateExtractOperationCreator {

    /**
     * Config key whose long value becomes the async job polling interval handed to the operation
     * creator.
     */
    private static final String DATASOURCE_JOB_POLLING_INTERVAL = "vizportal.jobs.datasource.polling_interval_in_millis";

    private final IAppConfig m_appConfig;
    private final IPublishingOperationCreator m_operationCreator;
    private final IUpdateExtractAction m_updateExtractAction;

    @Autowired
    public UpdateExtractOperationCreator(IAppConfig appConfig, IPublishingOperationCreator operationCreator, IUpdateExtractAction updateExtractAction) {
        m_appConfig = Objects.requireNonNull(appConfig);
        m_operationCreator = Objects.requireNonNull(operationCreator);
        m_updateExtractAction = Objects.requireNonNull(updateExtractAction);
    }

    @Bean
    public UpdateExtractOperation createPublishExtractOperation() {
        // The value is read only when this bean method runs, so a later config change does not
        // reach an already built operation.
        long asyncJobPollingInterval = m_appConfig.getLong(DATASOURCE_JOB_POLLING_INTERVAL);

        // Arguments are positional; the trailing serializer turns each async result datasource
        // into its repository URL.
        IPublishingOperation<UpdateExtractParams, IDatasource, IAuthenticatedUser, LanguageCode> operation =
                m_operationCreator.create(
                        "UPDATE_EXTRACT",
                        m_updateExtractAction,
                        UpdateExtractMetricAnnotatorCollectionCreator.create(),
                        new UpdateExtractContextFactory(),
                        IAsyncJob.Type.UPDATE_EXTRACT,
                        asyncJobPollingInterval,
                        new UpdateExtractAsyncResultSerializer());

        return new UpdateExtractOperation(operation);
    }

}
