package com.elverel.domain.publishing.service.operation_builder;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.vallalor.publishing.orchestration.api.IAsyncJobExecutor;
import com.vallalor.publishing.orchestration.api.PublishingJobModel;
import com.elverel.core.localization.ILocalizedStrings;
import com.elverel.core.localization.LanguageCode;
import com.elverel.domain.asyncjobs.IAsyncJob;
import com.elverel.domain.asyncjobs.IAsyncJobService;
import com.elverel.domain.content.publishing.PublishingErrorCode;
import com.elverel.domain.exception.PublishingException;
import com.elverel.domain.publishing.shared.PublishingJobStatusError;
import com.elverel.domain.user.IAuthenticatedUser;
import com.elverel.server.status.reporting.ServerStatusInfo;
import com.elverel.server.status.reporting.TableauErrorCode;
import com.elverel.server.status.reporting.TableauErrorSource;
import com.elverel.server.status.reporting.TableauStatusCode;

import java.io.IOException;
import java.util.Objects;
import java.util.function.BiFunction;
import java.util.function.Function;

/**
 * Runs jobs of type IAsyncPublishingJob asynchronously by wrapping them in an IAsyncJob.
 * @param <TOutput> the return type.
 */
final class AsyncPublishingJobExecutor<TOutput>
        implements IAsyncJobExecutor<IAuthenticatedUser, LanguageCode, TOutput> {
    private final IAsyncJobService m_asyncJobService;
    private final IAsyncJob.Type m_type;
    private final long m_jobPollingInterval;
    private final BiFunction<Exception, LanguageCode, PublishingJobStatusError> m_exceptionSerializer;
    private final Function<TOutput, String> m_messageFormatter;
    private final ILocalizedStrings m_localizedStrings;

    /**
     * Constructs the publishing job executor.
     * @param type                    the type of async job this is.
     * @param jobPollingInterval      The polling interval to suggest to the client; it is passed
     *                                through to the returned job model.
     * @param asyncJobService         the service used to start async jobs and retrieve their status
     * @param messageFormatter        a function which converts the result of the async job into a
     *                                description of the job results, stored as the job's notes.
     * @param exceptionSerializer     a function which converts the job's exception into an error
     *                                model that is serialized as the job's detailed status.
     * @param localizedStrings        A ILocalizedStrings instance for lookup of localized
     *                                strings.
     */
    public AsyncPublishingJobExecutor(IAsyncJob.Type type,
                                      final long jobPollingInterval,
                                      IAsyncJobService asyncJobService,
                                      Function<TOutput, String> messageFormatter,
                                      BiFunction<Exception, LanguageCode, PublishingJobStatusError> exceptionSerializer,
                                      ILocalizedStrings localizedStrings)
    {
        m_type = Objects.requireNonNull(type, "type cannot be null");
        m_jobPollingInterval = jobPollingInterval;
        m_asyncJobService = Objects.requireNonNull(asyncJobService, "asyncJobService cannot be null.");
        m_exceptionSerializer = Objects.requireNonNull(exceptionSerializer, "exceptionSerializer cannot be null.");
        m_messageFormatter = Objects.requireNonNull(messageFormatter, "messageFormatter cannot be null.");
        m_localizedStrings = localizedStrings;
    }

    /**
     * One mapper is shared by all instances. Jackson's ObjectMapper can be shared across threads
     * once configured, and this one is never reconfigured.
     */
    private static final ObjectMapper JSON_MAPPER = new ObjectMapper();
    /**
     * Builds the error model for the exception in the given language and returns it as a JSON
     * string. That string becomes the job's detailed status.
     */
    private String serializeException(Exception ex, LanguageCode languageCode) {
        // Serializes the error model built for the exception as JSON.
        try {
            return JSON_MAPPER.writeValueAsString(m_exceptionSerializer.apply(ex, languageCode));
        }
        catch (IOException e) {
            throw new PublishingException(
                    m_localizedStrings.get(PublishingErrorCode.SERIALIZATION_ERR.getMessageId(), languageCode),
                    new ServerStatusInfo(
                            new TableauErrorCode(-1807768180),
                            TableauErrorSource.NeedsClassification, TableauStatusCode.UNKNOWN),
                    e);
        }
    }


    @Override
    /**
     * Starts a job.
     * @param user          The user running the action.
     * @param languageCode  The ID of the language to use for any generated content
     *                      (e.g. job descriptions).
     * @return a model describing the status of the started job, including an identifier to track and view
     * its status.
     */
    public PublishingJobModel execute(IAuthenticatedUser user,
                                      LanguageCode languageCode,
                                      IAsyncPublishingJob<TOutput> job) {
        Objects.requireNonNull(user, "user cannot be null.");
        Objects.requireNonNull(languageCode, "languageCode cannot be null.");
        Objects.requireNonNull(job, "job cannot be null.");

        // The lambda captures the caller's language, so a failure raised later inside the worker
        // is still described in that language.
        AsyncPublishingJob<TOutput> worker = new AsyncPublishingJob<>(
                m_type,
                job, m_messageFormatter,
                (e) -> serializeException(e, languageCode));

        // The job's outcome is not returned here. It is recorded later on the job, as notes on
        // success or as detailed status on failure.
        final IAsyncJob jobStatus = m_asyncJobService.startAndGetJob(user, worker);

        // The polling interval is passed through unchanged. It is not checked here, so any value,
        // including zero or a negative one, reaches the model as given.
        return new PublishingJobModel(jobStatus.getId(), jobStatus.getLuid(), m_jobPollingInterval);
    }
}
