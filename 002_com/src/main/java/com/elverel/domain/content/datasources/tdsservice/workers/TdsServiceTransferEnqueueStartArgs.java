package com.elverel.domain.content.datasources.tdsservice.workers;

import java.util.List;

/**
 * Class to encapsulate the arguments used for enqueuing the {@link TdsServiceTransferEnqueueWorker} job.
 */
class TdsServiceTransferEnqueueStartArgs {

    private final int m_siteId;
    private final int m_datasourceId;

    /**
     * Constructor that assigns the argument values.
     */
    public TdsServiceTransferEnqueueStartArgs(final int i_siteId, final int i_datasourceId) {
        m_siteId = i_siteId;
        m_datasourceId = i_datasourceId;
    }

    public int getSiteId() {
        return m_siteId;
    }

    public int getDatasourceId() {
        return m_datasourceId;
    }

    /**
     * Creates an array of objects suitable passing into the {@link BackgroundJobParams.BackgroundJobParamsBuilder#withArgs(Object...)} method.
     */
    public Object[] toBackgroundJobArgs()
    {
        return new Object[] { m_siteId, m_datasourceId };
    }

    /**
     * From an instance of {@link BackgroundJobParams#m_jobArgs} in an instance to {@link ITask#getArgs()}, get an instance of this class.
     *
     * Returns start args of (-1, -1) if the args are empty or in the wrong format.
     */
    @SuppressWarnings("unchecked")
    public static TdsServiceTransferEnqueueStartArgs fromArgs(final Object... i_args)
    {
        // Unlike TdsServiceTransferArgs.fromArgs, missing or wrongly sized args do not throw here.
        // They yield (-1, -1), so a job queued without args, as addTaskToBackgroundJobQueue does,
        // still runs.
        List<Object> list = null;

        if (i_args.length > 0) {
            // Only a null or wrongly sized list is tolerated. A first argument that is not a List
            // still throws ClassCastException.
            list = (List<Object>)i_args[0];
        }

        if (list == null || list.size() != 2) {
            return new TdsServiceTransferEnqueueStartArgs(-1, -1);
        }

        return new TdsServiceTransferEnqueueStartArgs((Integer)list.get(0), (Integer)list.get(1));
    }
}
