package com.elverel.domain.content;

import java.util.Map;

/**
 * One connection of a data source, as read from its file.
 */
public interface IConnectionInfo {

    Map<String, String> getConnectionAttributes();

    String getConnectionClass();

    String getConnectionDbName();

    String getCloudFileStorageProviderName();

    String getName();

    boolean isCloudFileConnection();
}
