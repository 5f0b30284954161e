/*
 * Passes the registration holder unchanged to AppEnvironment and gives the base class "vizql" as
 * its service name.
 */
package com.elverel.vqlweb.config;

import com.elverel.config.ServiceRegistrationHolder;
import com.elverel.service.AppEnvironment;

public final class VizqlAppEnvironment extends AppEnvironment
{
    public VizqlAppEnvironment(ServiceRegistrationHolder registration)
    {
        super(registration);
    }
    @Override
    protected String getServiceName()
    {
        return "vizql";
    }
}
