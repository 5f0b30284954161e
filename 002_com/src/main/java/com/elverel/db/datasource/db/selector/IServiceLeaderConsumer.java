package com.elverel.db.datasource.db.selector;

import com.vallalor.service.discovery.ServiceInstanceInfo;

/**
 * Basic interface for the consumer shared by implementations of IServiceLeaderSelector
 */
public interface IServiceLeaderConsumer
{
    /**
     * Called with the current target. Null means no leader is known.
     */
    void setTarget(ServiceInstanceInfo newMasterInstanceInfo);
}
