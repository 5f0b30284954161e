package com.elverel.domain.content.datasources;

import com.elverel.domain.content.IConnectionInfo;

import java.util.List;

/**
 * A data source as read from its file: its names, its connections and whether an extract is active.
 */
public interface IDatasourceInfo {

    String getCaption();

    List<IConnectionInfo> getConnections();

    String getName();

    boolean isExtractActive();
}
