/*
 * Gives the data server its own AppEnvironment type, passing the registration holder unchanged to
 * the base class.
 */
package com.elverel.dataserver.config;

import com.elverel.config.ServiceRegistrationHolder;
import com.elverel.service.AppEnvironment;

public final class DataServerAppEnvironment extends AppEnvironment {
	public DataServerAppEnvironment(ServiceRegistrationHolder registration) {
		super(registration);
	}
}
