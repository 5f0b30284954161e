/*
 * Reports a failure of a federated data source together with the failures of the connections it
 * joins. Those failures are kept in a private copy and handed out only as a read-only view.
 */
package com.elverel.nativeapi.exceptions;

import com.elverel.nativeapi.error.IErrorInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * A failure of a federated data source, holding the failures of the connections it joins.
 */
public class FederatedDataSourceException extends DataSourceException {
    private static final long serialVersionUID = 1L;

    private final List<DataSourceException> m_failedConnections;

    public FederatedDataSourceException(String message, IErrorInfo errorInfo, String dataSourceName,
                                        Map<String, String> attributes,
                                        List<DataSourceException> failedConnections) {
        // Fixes the exception type to FederatedError for every instance of this class.
        super(message, errorInfo, DataSourceExceptionType.FederatedError, null, dataSourceName, attributes);
        // Copying means later changes to the caller's list do not show here. A null list becomes
        // empty, so hasFailedConnections then returns false.
        m_failedConnections = (failedConnections == null) ? new ArrayList<>() : new ArrayList<>(failedConnections);
    }

    public boolean hasFailedConnections() {
        return !m_failedConnections.isEmpty();
    }

    public List<DataSourceException> getFailedConnectionsException() {
        return Collections.unmodifiableList(m_failedConnections);
    }
}
