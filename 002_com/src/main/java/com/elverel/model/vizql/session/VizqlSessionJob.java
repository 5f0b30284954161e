package com.elverel.model.vizql.session;

import com.vallalor.vizqlworkerservice.proto.v1.Session;

import java.util.concurrent.TimeUnit;

/**
 * A unit of work that is to be run at a specified interval. This is used by {@link VizqlSession}
 * objects to perform various tasks such as checkpointing and expiry.
 */
public final class VizqlSessionJob implements Runnable {
    // The actual work unit to perform
    private final Runnable m_job;

    // Job parameters
    private final VizqlSessionJobParameters m_params;

    /**
     * Private, so jobs are only made through createJob and createExpireJob.
     */
    private VizqlSessionJob(Runnable job, VizqlSessionJobParameters params) {
        m_job = job;
        m_params = params;
    }

    /**
     * @return the parameters used by this job, e.g. how frequently it should run
     */
    public VizqlSessionJobParameters getParams() {
        return m_params;
    }

    @Override
    public void run() {
        m_job.run();
    }

    /**
     * Creates a job for the given session.
     * 
     * @param session
     *        parent session
     * @param vizqlSessionHandler
     *        service layer for sessions
     * @param params
     *        job parameters
     * @return created job
     */
    public static VizqlSessionJob createJob(VizqlSession session,
        VizqlSessionHandler vizqlSessionHandler, VizqlSessionJobParameters params) {

        // Job types other than CHECKPOINT and EXPIRE give null, so callers must handle a null job.
        switch (params.getType()) {
        case CHECKPOINT:
            // A checkpoint is reported with reason INACTIVITY. The boolean result of
            // checkpointSession is ignored.
            return new VizqlSessionJob(() -> {
                vizqlSessionHandler
                    .checkpointSession(session.getSessionId(),
                        Session.CheckpointSessionParams.CheckpointSessionReason.INACTIVITY);
            }, params);
        case EXPIRE:
            return createExpireJob(session, vizqlSessionHandler, params);
        default:
            return null;
        }
    }

    /**
     * Gets the default job parameters for session expiry.
     * 
     * @param vizqlSessionHandler
     *        service layer for sessions
     * @return default parameters
     */
    public static VizqlSessionJobParameters getDefaultExpirySessionJobParams(
        VizqlSessionHandler vizqlSessionHandler) {
        // The config value is read as whole minutes; for example, 30 gives a job every 30 minutes.
        return new VizqlSessionJobParameters(
            VizqlSessionJobParameters.JobType.EXPIRE,
            vizqlSessionHandler.getAppConfig().getInt("vizqlserver.session.expiry.timeout"),
            TimeUnit.MINUTES);
    }

    private static VizqlSessionJob createExpireJob(VizqlSession session,
        VizqlSessionHandler vizqlSessionHandler, VizqlSessionJobParameters params) {
        // Expiry destroys the whole session through the handler, not only its native worker
        // session.
        return new VizqlSessionJob(
            () -> vizqlSessionHandler.destroySession(session),
            params);
    }
}
