package com.elverel.cluster.zk;

/**
 * Where the active repository (the PostgreSQL master) runs.
 */
public interface IMasterNodeValue {
    String getHost();

    int getPort();
}
