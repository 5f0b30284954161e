/*
 * Reads per-service settings from Spring properties and validates them on each call. Directories
 * and the node id must be non-blank, the instance id must be non-negative, and the log level is
 * parsed into an enum with fallbacks instead of failing. Nothing is cached, so a missing or
 * invalid value throws when its getter is called.
 */
package com.elverel.automatedinsights.python;

import java.nio.file.Path;
import java.nio.file.Paths;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.core.env.Environment;
import org.springframework.stereotype.Component;

/**
 * A singleton class to encapsulate the environment variables needed for newly cut services. This class will drive directory/file lookup for
 * individual TSM services (i.e repository services and backgrounder services).
 */
@Component
public class TsmServiceEnvironment {
    protected final Environment m_environment;

    private static final String SERVICE_DIR = "service.dir";
    private static final String SERVICE_LOG_DIR = "service.log.dir";

    private static final String NODE_ID = "node_id";
    private static final String INSTANCE_ID = "service.instance_id";

    public enum LogLevel {
        off,
        fatal,
        error,
        warn,
        info,
        debug,
        trace,
        unknown,
    }

    @Autowired
    public TsmServiceEnvironment(final Environment environment) {
        this.m_environment = environment;
    }

    /**
     * getRequiredProperty throws if the key is absent; a present value that is empty or
     * whitespace-only is rejected here with RuntimeException.
     */
    private String getNonBlankStringProperty(final String propertyKey) {
        final String propertyString = m_environment.getRequiredProperty(propertyKey, String.class);
        if (StringUtils.isBlank(propertyString)) {
            throw new RuntimeException(String.format("Property '%s' is blank", propertyKey));
        }
        return propertyString;
    }

    public Path getServiceDir() {
        final String tsmServiceDirectory = getNonBlankStringProperty(SERVICE_DIR);
        return Paths.get(tsmServiceDirectory);
    }

    public Path getServiceLogDir() {
        final String serviceLogDir = getNonBlankStringProperty(SERVICE_LOG_DIR);
        return Paths.get(serviceLogDir);
    }

    public String getNodeID() {
        return getNonBlankStringProperty(NODE_ID);
    }

    /**
     * Zero is accepted and only negative ids throw; a missing or non-integer value fails in
     * getRequiredProperty.
     */
    public Integer getInstanceID() {
        final Integer instanceID = m_environment.getRequiredProperty(INSTANCE_ID, Integer.class);
        if (instanceID < 0) {
            throw new RuntimeException(String.format("Property '%s' %d should not be negative", INSTANCE_ID, instanceID));
        }
        return instanceID;
    }

    /**
     * Unlike the other getters this key is optional: unset or empty gives off. Enum.valueOf is
     * case-sensitive, so a value such as "DEBUG" gives unknown instead of throwing.
     */
    public LogLevel getLogLevel() {
        final String logLevel = m_environment.getProperty("backgrounder.log.level");
        if (StringUtils.isEmpty(logLevel)) {
            return LogLevel.off;
        }

        try {
            return LogLevel.valueOf(logLevel);
        } catch (IllegalArgumentException ie) {
            return LogLevel.unknown;
        }
    }
}
