/*
 * Defines a lookup of a configuration value by property name.
 */
package com.elverel.tabadmin.agent.util.configuration;

public interface IConfiguration
{
    public String getProperty(String name);
}
