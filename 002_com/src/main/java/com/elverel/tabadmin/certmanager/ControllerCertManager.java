package com.elverel.tabadmin.certmanager;

import com.elverel.service.ServiceEnvironment;
import com.vallalor.certificates.CertManager;

/**
 * Keeps the controller certificates trusted by the account the services run as, in that account's
 * private truststore.
 */
public class ControllerCertManager extends CertManager implements IControllerCertManager {
    private final ServiceEnvironment m_serviceEnvironment;

    public ControllerCertManager(ServiceEnvironment serviceEnvironment) {
        m_serviceEnvironment = serviceEnvironment;
    }

    public ServiceEnvironment getServiceEnvironment() {
        return m_serviceEnvironment;
    }
}
