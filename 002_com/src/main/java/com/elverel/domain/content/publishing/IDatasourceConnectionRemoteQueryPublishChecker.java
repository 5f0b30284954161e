package com.elverel.domain.content.publishing;

import com.elverel.domain.content.Connection;

/**
 * Checks if a datasource connection is recommended for remote query when published.
 *
 */
public interface IDatasourceConnectionRemoteQueryPublishChecker
{

    /**
     * Determines if a connection should have a remote query recommendation.
     *
     * @param connection The connection for evaluation.
     *
     * @return True if this is a connection which remote query is recommended for (or required). False otherwise.
     */
    boolean isRemoteQueryRecommended(Connection connection);
}
