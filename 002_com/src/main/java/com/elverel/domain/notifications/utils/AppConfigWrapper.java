/*
 * Reads typed values from an IAppConfig and logs each one. The optional getters fall back to a
 * caller default, and the mandatory getters throw instead. Every getter goes through get(), which
 * turns a NoSuchElementException, a null Optional or an empty Optional into null. That null is the
 * only signal the optional and mandatory paths act on.
 */
package com.elverel.domain.notifications.utils;

import com.google.common.base.Strings;
import com.vallalor.core.config.IAppConfig;

import java.util.NoSuchElementException;
import java.util.Optional;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AppConfigWrapper {

    private final Logger m_logger;
    private final IAppConfig m_appConfig;

    public AppConfigWrapper(IAppConfig appConfig, Logger logger){
        m_appConfig = appConfig;
        m_logger = logger;
    }

    public AppConfigWrapper(IAppConfig appConfig){
        m_appConfig = appConfig;
        m_logger = LoggerFactory.getLogger(getClass());
    }

    /**
     * Returns false when the lookup yields null or when the value's toString() is empty. For
     * example, a String value "" gives false, while an Integer 0 gives true because "0" is not
     * empty.
     */
    public <T> boolean keyExistsAndHasValue(String configKey, Class<T> clazz){
        T value = get(configKey, clazz);
        return (value != null && !Strings.isNullOrEmpty(value.toString()));
    }

    public String getString(String configKey, String defaultValue){
        return getOptionalParameter(configKey, String.class, defaultValue);
    }

    public Integer getInt(String configKey, Integer defaultValue){
        return getOptionalParameter(configKey, Integer.class, defaultValue);
    }

    public Boolean getBool(String configKey, Boolean defaultValue){
        return getOptionalParameter(configKey, Boolean.class, defaultValue);
    }

    public String getString(String configKey){
        return getMandatoryParameter(configKey, String.class);
    }

    public Integer getInt(String configKey){
        return getMandatoryParameter(configKey, Integer.class);
    }

    public Boolean getBool(String configKey){
        return getMandatoryParameter(configKey, Boolean.class);
    }
    




    /**
     * The default may itself be null, in which case null is returned and logged as the default.
     */
    private <T> T getOptionalParameter(String configKey, Class<T> clazz, T defaultValue){
        T reply = get(configKey, clazz);

        if (reply != null){
            m_logger.info("{} = {}", configKey, reply);
            return reply;
        } 
        
        m_logger.info("{} = {} (default value because config is empty)", configKey, defaultValue);
        return defaultValue;
    }




    /**
     * A missing key, an empty Optional and a lookup exception all reach the same error path, so
     * callers cannot tell them apart.
     */
    private <T> T getMandatoryParameter(String configKey, Class<T> clazz){
        T reply = get(configKey, clazz);

        if (reply != null){
            m_logger.info("{} = {}", configKey, reply);
            return reply;
        } 
        
        m_logger.error("{} is mandatory but null. Throw Exception.", configKey);
        String errorMessage = "The following app config key is null but must not be: " + configKey;
        throw new MissingMandatoryConfigurationException(errorMessage);
    }

    /**
     * The single lookup path shared by both the optional and mandatory getters.
     */
    private <T> T get(String configKey, Class<T> clazz)
    {
        Optional<T> configValue = null;
        
        // getProperty may throw a NoSuchElementException; treat it as a missing value
        try
        {
            configValue = m_appConfig.getProperty(configKey, clazz);
        }
        catch(NoSuchElementException e)
        {
            m_logger.error("AppConfig.getProperty threw exception", e);
            return null;
        }
        
        // The null check covers getProperty returning null rather than an Optional.
        if( configValue != null && configValue.isPresent())
            return configValue.get();

        return null;
    }

    /**
     * Unchecked, so the mandatory getters need no throws clause. Being package-private, code
     * outside this package can only catch it as a RuntimeException.
     */
    static class MissingMandatoryConfigurationException extends RuntimeException {

        MissingMandatoryConfigurationException(String details) {
            super(details);
        }

    }
}
