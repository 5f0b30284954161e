/*
 * Contract that resolves connection attributes for a published data source and picks a pool for an
 * extract from data connection attributes.
 */
package com.elverel.domain.online.edgepool;

import com.elverel.domain.user.IAuthenticatedUser;

import java.util.List;
import java.util.Map;
import java.util.Optional;

public interface IEdgePoolConnectivityService {

    /**
     * The result is an Optional holding path, auth and viewer values. additionalAttributes are
     * supplied by the caller. opType tells a live query apart from an extract refresh, as listed
     * in PublishedDataSourceOperationType.
     */
    Optional<IEdgePoolConnectivityAttributes> getAdditiveEdgePoolConnectionAttributes(final IAuthenticatedUser user,
                                                                                      final Map<String, String> additionalAttributes,
                                                                                      final String publishedDataSourceId,
                                                                                      final String siteId,
                                                                                      final PublishedDataSourceOperationType opType);

    /**
     * Takes one attribute map per data connection and returns a single string naming the pool.
     */
    String getPoolForExtract(IAuthenticatedUser user,
                             List<Map<String, String>> dataConnectionAttributes);

}
