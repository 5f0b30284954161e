/*
 * Carries the status response produced by a failed check, so an exception handler can still send
 * it as the body; getServiceStatus returns the same object given to the constructor.
 */
package com.elverel.api.status;

import com.elverel.domain.server.exception.TableauServerException;
import com.elverel.service.status.rest.ServiceStatusResponse;

public class ServiceStatusException extends TableauServerException
{
    private ServiceStatusResponse m_serviceStatusResponse;

    public ServiceStatusException( final ServiceStatusResponse serviceStatusResponse )
    {
        m_serviceStatusResponse = serviceStatusResponse;
    }

    public ServiceStatusResponse getServiceStatus()
    {
        return m_serviceStatusResponse;
    }
}
