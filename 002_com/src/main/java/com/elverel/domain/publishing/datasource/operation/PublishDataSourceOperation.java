/*
 * Wraps the orchestration library's publishing operation for datasources, logging the user id and
 * delegating each call. publish runs the operation and returns the datasource. publishAsync starts
 * the operation as a job and converts the library's job model into the domain PublishingJobModel.
 */
package com.elverel.domain.publishing.datasource.operation;

import com.vallalor.publishing.orchestration.api.IPublishingOperation;
import com.elverel.core.localization.LanguageCode;
import com.elverel.domain.content.datasources.IDatasource;
import com.elverel.domain.publishing.PublishingJobModel;
import com.elverel.domain.publishing.datasource.PublishDatasourceParams;
import com.elverel.domain.user.IAuthenticatedUser;

import java.util.Objects;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PublishDataSourceOperation {
    private static final Logger LOGGER = LoggerFactory.getLogger(PublishDataSourceOperation.class);

    private final IPublishingOperation<PublishDatasourceParams, IDatasource, IAuthenticatedUser, LanguageCode> m_operation;

    public PublishDataSourceOperation(IPublishingOperation<PublishDatasourceParams, IDatasource, IAuthenticatedUser, LanguageCode> operation) {
        // A null operation fails here at construction rather than on the first publish.
        this.m_operation = Objects.requireNonNull(operation);
    }

    public IDatasource publish(IAuthenticatedUser user, PublishDatasourceParams publishingInput, LanguageCode languageCode) throws Exception {
        // user must not be null, because its id is read before delegating.
        LOGGER.info("publish for user {}", user.getUserId());
        return m_operation.publish(user, publishingInput, languageCode);
    }

    public PublishingJobModel publishAsync(IAuthenticatedUser user, PublishDatasourceParams publishingInput, LanguageCode languageCode) throws Exception {
        LOGGER.info("publishAsync for user {}", user.getUserId());
        com.vallalor.publishing.orchestration.api.PublishingJobModel publishingJobModelNew = m_operation.publishAsync(user, publishingInput, languageCode);
        return mapToMonolithType(publishingJobModelNew);
    }

    /**
     * Copies the job id, luid and polling interval into the domain type returned to callers.
     */
    private PublishingJobModel mapToMonolithType(com.vallalor.publishing.orchestration.api.PublishingJobModel job) {
        return new PublishingJobModel(job.getJobId(), job.getJobLuid(), job.getJobPollingInterval());
    }


}
