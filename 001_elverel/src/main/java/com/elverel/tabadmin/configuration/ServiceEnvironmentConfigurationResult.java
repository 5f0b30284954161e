package com.elverel.tabadmin.configuration;

import java.util.HashMap;
import java.util.Map;

//
// CLASS:           ServiceEnvironmentConfigurationResult
//
// NAME:            ServiceEnvironmentConfigurationResult
//
// DESCRIPTION:     defines all possible results that might occur when 
//                  reading and writing configuration files.
//
// IMPLEMENTATION:  Dumb list of potential return values with string mapping
//

public enum ServiceEnvironmentConfigurationResult
{
    SUCCESS(0, "config_success"),
    FAILED(1, "config_failed"),
    NEEDS_RESTART(2, "config_needs_restart"),
    TIMEDOUT(3, "config_timed_out"),
    UNCHANGED(4, "config_unchanged"),
    // The failures below are told apart by the control app's exit code; the numbers are this
    // project's choice and only need to stay unique.
    FAILED_VALIDATION(5, "config_failed_validation"),
    FAILED_OPEN_FIREWALL(6, "config_failed_open_firewall"),
    FAILED_SUDO_SETCAP(7, "config_failed_sudo_setcap"),
    FAILED_DEPLOY_WAR(8, "config_failed_deploy_war"),
    FAILED_WRITE_PROPERTY_FILES(9, "config_failed_write_property_files"),
    FAILED_WRITE_SERVICE_CONF_FILES(10, "config_failed_write_service_conf_files"),
    /**
     * Fallback for codes with no constant. Error codes must stay unique, or a later constant
     * replaces an earlier one in s_map.
     */
    UNKNOWN(-1, "unknown");

    ServiceEnvironmentConfigurationResult(
        int errorCode,
        String textCode)
    {
        m_errorCode = errorCode;
        m_textCode = textCode;
    }

    /**
     * Any code that is not listed, e.g. 7, maps to UNKNOWN and never to null.
     */
    public static ServiceEnvironmentConfigurationResult fromErrorCode(
        int errorCode)
    {
        ServiceEnvironmentConfigurationResult value = s_map.get(errorCode);
        if (value == null)
        {
            return UNKNOWN;
        }
        return value;
    }

    public int getErrorCode()
    {
        return m_errorCode;
    }

    public String getTextCode()
    {
        return m_textCode;
    }

    /**
     * Attaches what the configure command printed. The constants are shared, so the output is the
     * last one attached to this result by any caller; read it right after attaching it.
     */
    public ServiceEnvironmentConfigurationResult withOutput(String output)
    {
        m_output = output;
        return this;
    }

    public String getOutput()
    {
        return m_output;
    }

    private int                 m_errorCode;
    private String              m_textCode;
    private volatile String     m_output;
    private static Map<Integer, ServiceEnvironmentConfigurationResult> s_map =
        new HashMap<Integer, ServiceEnvironmentConfigurationResult>();

    /**
     * Filled here because enum constructors run before s_map is initialized and cannot register
     * themselves.
     */
    static
    {
        for (ServiceEnvironmentConfigurationResult value : 
            ServiceEnvironmentConfigurationResult.values())
        {
            s_map.put(value.getErrorCode(), value);
        }
    }
}
