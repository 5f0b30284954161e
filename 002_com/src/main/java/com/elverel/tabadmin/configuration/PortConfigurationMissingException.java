package com.elverel.tabadmin.configuration;

/**
 * The port configuration has no port for a service instance (yet): its ports file was not written,
 * or lacks the port.
 */
public class PortConfigurationMissingException extends IllegalStateException {
    private static final long serialVersionUID = 1L;

    public PortConfigurationMissingException(String message) {
        super(message);
    }
}
