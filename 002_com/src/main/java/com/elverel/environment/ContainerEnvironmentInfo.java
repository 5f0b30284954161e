package com.elverel.environment;

/**
 * What the container this process runs in says about itself, read from its environment
 * variables. A variable counts as set when it holds "true" or "1" (any case). The variable names
 * are this project's choice: ONPREM_CONTAINER_ENABLED marks a server run in containers on the
 * customer's own hosts, INDEPENDENT_SERVICE_CONTAINER a container that runs one service on its own.
 */
public final class ContainerEnvironmentInfo {

    static final String ONPREM_CONTAINER_ENABLED = "ONPREM_CONTAINER_ENABLED";
    static final String INDEPENDENT_SERVICE_CONTAINER = "INDEPENDENT_SERVICE_CONTAINER";

    private ContainerEnvironmentInfo() {
    }

    public static boolean isOnPremContainerEnabled() {
        return isSet(System.getenv(ONPREM_CONTAINER_ENABLED));
    }

    public static boolean isIndependentServiceContainer() {
        return isSet(System.getenv(INDEPENDENT_SERVICE_CONTAINER));
    }

    static boolean isSet(String value) {
        return value != null && ("true".equalsIgnoreCase(value.trim()) || "1".equals(value.trim()));
    }
}
