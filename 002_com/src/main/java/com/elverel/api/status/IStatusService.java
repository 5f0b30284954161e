package com.elverel.api.status;

import com.elverel.service.status.rest.ServiceStatusResponse;

/**
 * Unhealthy or unready states are signalled by throwing, not by the returned value.
 */
public interface IStatusService
{
    /**
     * @return Current health status
     * @throws ServiceStatusException when the service would return an unhealthy status
     */
    ServiceStatusResponse getHealth();

    /**
     * @return Current ready status
     * @throws ServiceStatusException when the service would return an unready status
     */
    ServiceStatusResponse getReady();
}
