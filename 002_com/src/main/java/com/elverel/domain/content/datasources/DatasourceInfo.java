/*
 * Adapts a native datasource description to IDatasourceInfo. The constructor converts its
 * connection list once into domain ConnectionInfo wrappers, and the other getters read through to
 * the wrapped object on each call.
 */
package com.elverel.domain.content.datasources;

import com.elverel.domain.content.IConnectionInfo;
import com.elverel.nativeapi.connections.ConnectionInfo;

import java.util.List;
import java.util.stream.Collectors;

public class DatasourceInfo
        implements
        IDatasourceInfo {

    private final com.elverel.nativeapi.connections.DatasourceInfo m_wrapped;

    /**
     * Built once at construction, so later changes to the native object's connections are not
     * reflected here.
     */
    private final List<IConnectionInfo> m_connections;

    public DatasourceInfo(
            com.elverel.nativeapi.connections.DatasourceInfo wrapped) {

        m_wrapped = wrapped;
        // TODO - Figure out what is the cost of mapping these connections?
        // Should we do this mapping lazily?
        List<ConnectionInfo> connections = m_wrapped.getConnections();
        // A null native list stays null rather than becoming empty, so callers of getConnections
        // must handle null.
        m_connections = connections == null
                ? null
                : connections
                        .stream()
                        .map(
                                com.elverel.domain.content.dataconnections.ConnectionInfo::new)
                        .collect(Collectors.toList());
    }

    @Override
    public String getCaption() {
        return m_wrapped.getCaption();
    }

    @Override
    public List<IConnectionInfo> getConnections() {
        return m_connections;
    }

    @Override
    public String getName() {
        return m_wrapped.getName();
    }

    @Override
    public boolean isExtractActive() {
        return m_wrapped.isExtractActive();
    }
}
