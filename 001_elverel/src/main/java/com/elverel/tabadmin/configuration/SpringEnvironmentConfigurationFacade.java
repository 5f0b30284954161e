package com.elverel.tabadmin.configuration;

import com.elverel.tabadmin.agent.util.configuration.IConfiguration;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.core.env.Environment;

//
// CLASS:           SpringEnvironmentConfigurationFacade
//
// NAME:            SpringEnvironmentConfigurationFacade
//
// DESCRIPTION:     A wrapper around the configuration given by the Spring 
//                  configuration system.
//
// IMPLEMENTATION:  The current implementation simply returns the environment
//                  data indexed by the key.
//

public class SpringEnvironmentConfigurationFacade implements IConfiguration
{
    /**
     * Spring injects the Environment through this constructor.
     */
    @Autowired
    public SpringEnvironmentConfigurationFacade(Environment env)
    {
        m_env = env;
    }

    @Override
    public String getProperty(String key)
    {
        // Returns null when no property source of the environment defines the key.
        return m_env.getProperty(key);
    }

    private Environment m_env;
}
