/*
 * Entry point for workbook publishing that adds nothing to the publish itself: both methods log
 * the caller's user id and pass user, params and language unchanged to the injected generic
 * operation. The synchronous path returns that operation's workbook as is, and the async path
 * returns a job handle copied into this domain's own model.
 */
package com.elverel.domain.publishing.workbook.operation;

import com.vallalor.publishing.orchestration.api.IPublishingOperation;
import com.elverel.core.localization.LanguageCode;
import com.elverel.domain.content.workbooks.IWorkbook;
import com.elverel.domain.publishing.PublishingJobModel;
import com.elverel.domain.publishing.workbook.PublishWorkbookParams;
import com.elverel.domain.user.IAuthenticatedUser;

import java.util.Objects;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Wraps the generic publishing operation for workbooks. It logs the calling user and converts
 * async job results to the local PublishingJobModel.
 */
public class PublishWorkbookOperation {
    private static final Logger LOGGER = LoggerFactory.getLogger(PublishWorkbookOperation.class);

    private final IPublishingOperation<PublishWorkbookParams, IWorkbook, IAuthenticatedUser, LanguageCode> m_operation;

    public PublishWorkbookOperation(IPublishingOperation<PublishWorkbookParams, IWorkbook, IAuthenticatedUser, LanguageCode> operation) {
        // A null operation is rejected here at construction, so the publish methods need no check
        // of their own.
        this.m_operation = Objects.requireNonNull(operation);
    }

    public IWorkbook publish(IAuthenticatedUser user, PublishWorkbookParams publishingInput, LanguageCode languageCode) throws Exception {
        // A null user fails here with a NullPointerException before anything is published.
        LOGGER.info("publish for user {}", user.getUserId());
        return m_operation.publish(user, publishingInput, languageCode);
    }

    public PublishingJobModel publishAsync(IAuthenticatedUser user, PublishWorkbookParams publishingInput, LanguageCode languageCode) throws Exception {
        LOGGER.info("publishAsync for user {}", user.getUserId());
        // Fully qualified because the library's job model has the same simple name as the imported
        // local PublishingJobModel.
        com.vallalor.publishing.orchestration.api.PublishingJobModel job = m_operation.publishAsync(user, publishingInput, languageCode);
        return new PublishingJobModel(job.getJobId(), job.getJobLuid(), job.getJobPollingInterval());
    }
}
