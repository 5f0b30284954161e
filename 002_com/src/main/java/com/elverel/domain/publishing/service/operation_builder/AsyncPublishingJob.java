/*
 * Adapts a publishing job to the async worker interface: execute runs the job once, turns its
 * result into text for the job's notes, and on any exception stores a serialized form as the
 * detailed status before rethrowing it. All four collaborators are fixed at construction and must
 * be non-null.
 */
package com.elverel.domain.publishing.service.operation_builder;

import com.vallalor.publishing.orchestration.api.IAsyncJobExecutor;
import com.elverel.domain.asyncjobs.IAsyncJob;
import com.elverel.domain.asyncjobs.IAsyncWorker;
import com.elverel.domain.asyncjobs.IJobProgressHandler;

import java.util.Objects;
import java.util.function.Function;

/**
 * Wraps an async job to be executed so the result and metadata can be observed through an
 * IAsyncJob.
 * @param <TOutput> the type of result the underlying job returns.
 */
final class AsyncPublishingJob<TOutput> implements IAsyncWorker {
    private final IAsyncJob.Type m_type;
    private final IAsyncJobExecutor.IAsyncPublishingJob<TOutput> m_job;
    private final Function<Exception, String> m_exceptionSerializer;
    private final Function<TOutput, String> m_messageFormatter;

    AsyncPublishingJob(IAsyncJob.Type type,
                       IAsyncJobExecutor.IAsyncPublishingJob<TOutput> job,
                       Function<TOutput, String> messageFormatter,
                       Function<Exception, String> exceptionSerializer) {
        m_type = Objects.requireNonNull(type, "type cannot be null.");
        m_job = Objects.requireNonNull(job, "job cannot be null.");
        m_messageFormatter = Objects.requireNonNull(messageFormatter, "messageFormatter cannot be null.");
        m_exceptionSerializer = Objects.requireNonNull(exceptionSerializer, "exceptionSerializer cannot be null.");
    }

    @Override
    public void execute(IJobProgressHandler jobProgress) throws Exception {
        Objects.requireNonNull(jobProgress, "jobProgress cannot be null.");
        try {
            // An exception from the job, from the formatter or from setNotes lands in the catch
            // below, so a formatting failure is reported the same way as a job failure.
            final TOutput jobResult = m_job.run();
            final String notes = m_messageFormatter.apply(jobResult);
            jobProgress.setNotes(notes);
        }
        catch (Exception e) {
            jobProgress.setDetailedStatus(m_exceptionSerializer.apply(e));
            // Rethrown after recording so the caller still sees the job as failed; if the
            // serializer itself throws, that exception propagates instead and no detailed status
            // is set.
            throw e;
        }
    }

    @Override
    public IAsyncJob.Type getType() {
        return m_type;
    }
}
