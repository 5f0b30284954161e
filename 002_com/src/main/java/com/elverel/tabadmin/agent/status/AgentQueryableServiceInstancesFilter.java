package com.elverel.tabadmin.agent.status;

import com.vallalor.service.discovery.IServiceInstanceFilter;
import com.vallalor.service.discovery.ServiceInstanceInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * A filter which filters the list of service instances based upon
 * whether the Agent needs to check their status.
 */
public class AgentQueryableServiceInstancesFilter implements IServiceInstanceFilter
{
    /**
     * The filter has no fields, so one shared instance serves every caller.
     */
    private static AgentQueryableServiceInstancesFilter s_instance = new AgentQueryableServiceInstancesFilter();

    public static AgentQueryableServiceInstancesFilter getInstance()
    {
        return s_instance;
    }

    /**
     * Keeps only the service instances whose status needs to be checked
     *
     * @param serviceInstancesInfo The list of service instances to be filtered
     * @return new instance of list with filter applied
     */
    @Override
    public List<ServiceInstanceInfo> filter(List<ServiceInstanceInfo> serviceInstancesInfo)
    {
        // Returns a new list and leaves the input untouched. Input order is kept, and an empty
        // input gives an empty list.
        List<ServiceInstanceInfo> filtered = new ArrayList<>();
        for (ServiceInstanceInfo svcInstanceInfo: serviceInstancesInfo)
        {
            if (svcInstanceInfo.getNeedsStatusCheck())
            {
                filtered.add(svcInstanceInfo);
            }
        }

        return filtered;
    }
}
