package com.elverel.tabadmin.webapp.security;

import com.elverel.service.IServiceEnvironment;
import com.elverel.service.ServiceEnvironment;
import com.elverel.tabadmin.certmanager.AbstractSecurityService;

/**
 * TLS of the services' JMX endpoints: makes the certificate and key secure JMX is set up with.
 */
public class JmxSecurityService extends AbstractSecurityService {
    public JmxSecurityService(ServiceEnvironment serviceEnvironment) {
        super(serviceEnvironment);
    }

    /** For callers that hold the environment by its interface; the certificate is made for this host either way. */
    public JmxSecurityService(IServiceEnvironment serviceEnvironment) {
        super(serviceEnvironment instanceof ServiceEnvironment ? (ServiceEnvironment) serviceEnvironment : null);
    }
}
