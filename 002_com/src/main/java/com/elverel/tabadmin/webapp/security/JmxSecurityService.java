package com.elverel.tabadmin.webapp.security;

import com.elverel.service.ServiceEnvironment;
import com.elverel.tabadmin.certmanager.AbstractSecurityService;

/**
 * TLS of the services' JMX endpoints: makes the certificate and key secure JMX is set up with.
 */
public class JmxSecurityService extends AbstractSecurityService {
    public JmxSecurityService(ServiceEnvironment serviceEnvironment) {
        super(serviceEnvironment);
    }
}
