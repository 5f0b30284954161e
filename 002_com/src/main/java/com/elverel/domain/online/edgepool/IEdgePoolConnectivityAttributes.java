/*
 * Optional path, auth and viewer id values, plus a check that both path and auth are present.
 */
package com.elverel.domain.online.edgepool;

import java.util.Optional;

public interface IEdgePoolConnectivityAttributes {
    Optional<String> getRqsPath();

    Optional<String> getRqsAuth();

    Optional<String> getRqsViewerId();

    boolean containsRQSPathAndRQSAuth();
}
