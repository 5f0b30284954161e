package com.vallalor.grpc.channels.monolithforked;

import com.elverel.config.ServiceRegistrationHolder;

import org.springframework.stereotype.Component;

/**
 * The ports of a process forked from the monolith (backgrounder, data server): those registered for
 * the process.
 */
@Component
public class PortConfiguration {

    private final ServiceRegistrationHolder m_registration;

    public PortConfiguration(ServiceRegistrationHolder registration) {
        m_registration = registration;
    }

    /** The registered port of the given name. */
    public int getServicePort(String portName) {
        return m_registration.getInfo().getPort(portName);
    }
}
