/*
 * Wraps a generic publishing operation for extract updates. Each call logs the user ID and then
 * forwards the user, parameters and language unchanged. The synchronous path returns the updated
 * datasource directly. The asynchronous path returns a job handle, translated from the framework's
 * job model into the domain's own PublishingJobModel.
 */
package com.elverel.domain.publishing.extracts.operation;

import com.vallalor.publishing.orchestration.api.IPublishingOperation;
import com.elverel.core.localization.LanguageCode;
import com.elverel.domain.content.datasources.IDatasource;
import com.elverel.domain.publishing.PublishingJobModel;
import com.elverel.domain.publishing.extracts.UpdateExtractParams;
import com.elverel.domain.user.IAuthenticatedUser;

import java.util.Objects;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class UpdateExtractOperation {
    private static final Logger LOGGER = LoggerFactory.getLogger(UpdateExtractOperation.class);

    private final IPublishingOperation<UpdateExtractParams, IDatasource, IAuthenticatedUser, LanguageCode> m_operation;

    public UpdateExtractOperation(IPublishingOperation<UpdateExtractParams, IDatasource, IAuthenticatedUser, LanguageCode> operation) {
        // A null operation fails here, at construction, rather than at the first publish.
        m_operation = Objects.requireNonNull(operation);
    }

    public IDatasource publish(IAuthenticatedUser authenticatedUser, UpdateExtractParams params, LanguageCode languageCode) throws Exception {
        LOGGER.info("publish for user {}", authenticatedUser.getUserId());
        return m_operation.publish(authenticatedUser, params, languageCode);
    }

    public PublishingJobModel publishAsync(IAuthenticatedUser authenticatedUser, UpdateExtractParams params, LanguageCode languageCode) throws Exception {
        LOGGER.info("publishAsync for user {}", authenticatedUser.getUserId());
        return mapToMonolithType(m_operation.publishAsync(authenticatedUser, params, languageCode));
    }


    /**
     * Copies the job ID, job LUID and polling interval field by field, because the framework's and
     * the domain's PublishingJobModel are separate classes that share a simple name.
     */
    private PublishingJobModel mapToMonolithType(com.vallalor.publishing.orchestration.api.PublishingJobModel job){
        return new PublishingJobModel(job.getJobId(), job.getJobLuid(),job.getJobPollingInterval());
    }

}
