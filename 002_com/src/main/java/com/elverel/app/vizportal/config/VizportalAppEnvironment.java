package com.elverel.app.vizportal.config;

import com.elverel.config.ServiceRegistrationHolder;
import com.elverel.service.AppEnvironment;

// Vizportal-specific subclass of the generic app environment.
public final class VizportalAppEnvironment extends AppEnvironment
{
	/**
	 * Hands the holder to the generic environment and adds no state of its own.
	 */
	public VizportalAppEnvironment(ServiceRegistrationHolder registrationHolder)
	{
		super(registrationHolder);
	}
}
