/*
 * Holds settings read from the classpath resource /config.properties and turns timeout entries
 * into integers. Until loadConfigProperties succeeds, every getTimeout call returns the caller's
 * default.
 */
package com.elverel.catalog;

import java.io.InputStream;
import java.util.Properties;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ClientProperties {
    private static final String configFilename = "/config.properties";
    private Logger LOGGER = LoggerFactory.getLogger(ClientProperties.class);
    private Properties configProperties = new Properties();

    public Properties getConfigProperties() {
        return this.configProperties;
    }

    public void loadConfigProperties() {
        // A missing resource gives a null stream, which Properties.load rejects. The catch then
        // logs a warning and leaves the properties empty.
        try (InputStream stream = ClientProperties.class.getResourceAsStream("/config.properties")) {
            this.configProperties.load(stream);
        } catch (Exception e) {
            LOGGER.warn("Cannot load /config.properties  file", e);
        }
    }

    public int getTimeout(String property, int defaultTimeout){

        int timeout;

        try{
            String timeoutStr = configProperties.getProperty(property);
            if (timeoutStr == null || timeoutStr.isEmpty()) {
                timeout = defaultTimeout;
            } else {
                // Text such as "30" gives 30, while "abc" throws NumberFormatException and falls
                // back to the default with a warning.
                timeout = Integer.parseInt(timeoutStr);
            }
        } catch (Exception e) {
            timeout = defaultTimeout;
            LOGGER.warn("Error getting " + property + " property. Setting default value");
        }

        return timeout;
    }
}
