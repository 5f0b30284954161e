/*
 * Spring configuration that assembles the workbook publish operation when the bean is built. It
 * reads the async polling interval from app config and hands the generic operation creator the
 * workbook action, the standard metric annotators, a fresh context factory, the PUBLISH_WORKBOOK
 * job type and a serializer that turns a published workbook into its repository URL. The generic
 * operation that comes back is wrapped in PublishWorkbookOperation, which callers use instead.
 */
package com.elverel.domain.publishing.workbook.operation;

import com.vallalor.core.config.IAppConfig;
import com.vallalor.publishing.orchestration.api.IPublishingOperation;
import com.elverel.core.localization.LanguageCode;
import com.elverel.domain.asyncjobs.IAsyncJob;
import com.elverel.domain.content.workbooks.IWorkbook;
import com.elverel.domain.publishing.service.operation_builder.IPublishingOperationCreator;
import com.elverel.domain.publishing.service.operation_builder.metric.MetricAnnotatorCollectionBuilder;
import com.elverel.domain.publishing.workbook.PublishWorkbookParams;
import com.elverel.domain.user.IAuthenticatedUser;

import java.util.Objects;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

/**
 * Spring configuration that builds the PublishWorkbookOperation bean used for workbook publishing.
 */
@Configuration
public class PublishWorkbookOperationCreator {
    /**
     * Config key whose long value becomes the polling interval of each async workbook publish job
     * the built operation starts.
     */
    private static final String WORKBOOK_JOB_POLLING_INTERVAL = "vizportal.jobs.workbook.polling_interval_in_millis";

    private final IAppConfig m_appConfig;
    private final IPublishingOperationCreator m_operationCreator;
    private final IPublishWorkbookAction m_publishWorkbookAction;

    @Autowired
    public PublishWorkbookOperationCreator(
            IAppConfig appConfig, IPublishingOperationCreator operationCreator,
            IPublishWorkbookAction publishWorkbookAction
    ) {
        this.m_appConfig = Objects.requireNonNull(appConfig);
        this.m_operationCreator = Objects.requireNonNull(operationCreator);
        this.m_publishWorkbookAction = Objects.requireNonNull(publishWorkbookAction);
    }

    @Bean
    public PublishWorkbookOperation createPublishWorkbookOperation() {
        // Read once, when the bean is built, not per request, so a later change to this config
        // value does not reach an operation that is already built.
        long asyncJobPollingInterval = m_appConfig.getLong(WORKBOOK_JOB_POLLING_INTERVAL);

        // The name string and the job type both identify workbook publishing, and the serializer
        // decides what string the async job's result becomes.
        IPublishingOperation<PublishWorkbookParams, IWorkbook, IAuthenticatedUser, LanguageCode> operation = m_operationCreator.create(
                "PUBLISH_WORKBOOK",
                m_publishWorkbookAction,
                MetricAnnotatorCollectionBuilder.createBuilderWithStandardAnnotators().build(),
                new PublishWorkbookContextFactory(),
                IAsyncJob.Type.PUBLISH_WORKBOOK,
                asyncJobPollingInterval,
                new PublishWorkbookAsyncResultSerializer()
        );

        return new PublishWorkbookOperation(operation);
    }
}
