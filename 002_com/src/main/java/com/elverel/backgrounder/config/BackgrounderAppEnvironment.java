/*
 * Backgrounder environment type that adds nothing to its base class and only passes the service
 * registration up.
 */
package com.elverel.backgrounder.config;

import com.elverel.config.ServiceRegistrationHolder;
import com.elverel.service.AppEnvironment;

public final class BackgrounderAppEnvironment extends AppEnvironment
{
    public BackgrounderAppEnvironment(ServiceRegistrationHolder serviceRegistration)
    {
        super(serviceRegistration);
    }
};
