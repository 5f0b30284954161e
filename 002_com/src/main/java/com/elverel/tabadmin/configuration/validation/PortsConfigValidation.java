package com.elverel.tabadmin.configuration.validation;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Checks the port settings of a configuration: every key that names a port (ends in ".port", or is
 * one of the bounds of the port range) must hold a whole number from 1 to 65535.
 */
public final class PortsConfigValidation {
    static final int MIN_PORT = 1;
    static final int MAX_PORT = 65535;

    private PortsConfigValidation() {
    }

    /** The port keys whose values are not valid ports, with those values. */
    public static Map<String, Object> validatePortFormat(Map<String, Object> config) {
        Map<String, Object> violations = new LinkedHashMap<>();
        if (config == null) {
            return violations;
        }
        config.forEach((key, value) -> {
            if (isPortKey(key) && value != null && !isValidPort(value)) {
                violations.put(key, value);
            }
        });
        return violations;
    }

    static boolean isPortKey(String key) {
        return key.endsWith(".port") || key.equals("ports.range.min") || key.equals("ports.range.max");
    }

    static boolean isValidPort(Object value) {
        String text = value.toString().trim();
        if (!text.matches("\\d{1,5}")) {
            return false;
        }
        int port = Integer.parseInt(text);
        return port >= MIN_PORT && port <= MAX_PORT;
    }
}
