package com.elverel.api.webclient.util;

/**
 * Facts about the deployment that the web client is told about.
 */
public final class ConfigurationHelper {

    public static final String PRODUCT_ONLINE = "online";

    public static final String PRODUCT_SERVER = "server";

    private ConfigurationHelper() {
    }

    /**
     * The product the web client talks to: the hosted online service or an installed server.
     */
    public static String getProduct(boolean isOnlineEnvironment) {
        return isOnlineEnvironment ? PRODUCT_ONLINE : PRODUCT_SERVER;
    }
}
