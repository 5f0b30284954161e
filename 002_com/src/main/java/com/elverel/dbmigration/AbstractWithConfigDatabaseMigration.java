package com.elverel.dbmigration;

import java.util.Properties;

/**
 * Migration functions may require access to properties to run.
 */
public abstract class AbstractWithConfigDatabaseMigration extends AbstractDatabaseMigration
{
    private Properties m_properties;
    /**
      * Used within test migrations, normally false.
      * When set, getProperty returns the supplied default values.
      */
    private boolean m_UseMigrationDefaultsForTest = false;

    /**
     * Package-private. MigrationDriver sets this before each migration it is handed.
     */
    void setUseMigrationDefaultsForTest(boolean use)
    {
        m_UseMigrationDefaultsForTest = use;
    }

    boolean getUseMigrationDefaultsForTest()
    {
        return m_UseMigrationDefaultsForTest;
    }

    /**
     * A properties accessor with a certain flavor, which only for migrations, is safe for testing.
     */
    protected String getProperty(final String name, String defValue)
    {
        // This is checked before the properties, so defaults are returned even when setProperties
        // was never called.
        if (m_UseMigrationDefaultsForTest)
        {
            return defValue;
        }
        if (m_properties == null)
        {
            throw new MigrationException("Unexpected null m_properties for migrations");
        }
        String result = m_properties.getProperty(name);
        // Outside test mode, a missing property is an error. defValue is never used as a fallback
        // here.
        if (result == null)
        {
            throw new MigrationException("Unexpected null property: " + name);
        }
        return result;
    }

    /**
     * Sets the properties read by getProperty.
     *
     * @param properties
     */
    public void setProperties(Properties properties)
    {
        m_properties = properties;
    }
}
