package com.elverel.domain.content.datasources.tdsservice.workers;

import com.google.common.base.Preconditions;

import java.util.List;

/**
 * Class to encapsulate the arguments used for the TDS Service transfer.
 */
class TdsServiceTransferArgs {

    private final int m_siteId;
    private final int m_datasourceId;

    /**
     * Constructor that assigns the argument values.
     */
    public TdsServiceTransferArgs(final int i_siteId, final int i_datasourceId) {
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
        // The order is site id, then datasource id, and fromArgs reads back the same order.
        return new Object[] { m_siteId, m_datasourceId };
    }

    /**
     * From an instance of {@link BackgroundJobParams#m_jobArgs} in an instance to {@link ITask#getArgs()}, get an instance of this class.
     */
    @SuppressWarnings("unchecked")
    public static TdsServiceTransferArgs fromArgs(final Object... i_args)
    {
        // The args must arrive as a List in i_args[0] holding exactly two Integers. An empty array
        // or a wrong size throws IllegalArgumentException, and other types throw
        // ClassCastException.
        Preconditions.checkArgument(i_args.length > 0, "Must have at least a first argument");

        final List<Object> list = (List<Object>)i_args[0];
        Preconditions.checkArgument(list.size() == 2, "Wrong number of job arguments: " + list.size());

        // Unboxing throws NullPointerException if either entry is null.
        return new TdsServiceTransferArgs((Integer)list.get(0), (Integer)list.get(1));
    }
}
