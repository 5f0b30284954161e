/*
 * Decides whether database and service names compare case-sensitively for a connection type, using
 * fixed rules plus one boolean app config setting read again on each call.
 */
package com.elverel.domain.content.databases;

import com.vallalor.core.config.IAppConfig;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * classes to track whether the database name case for a connection type is sensitive
 */
@Component
public class DatabaseConnectionTypeProperties {

    // feature settings to decide if oracle dbname is case sensitive
    private final static String ORACLE_DBNAME_CASE_INSENSITIVE_SETTING = "databaseservice.dbname_case_insensitive_oracle";

    private final IAppConfig m_app;

    /**
     * Uses exact, case-sensitive string matches, and a null type throws. Example: "sqlserver"
     * always gives false; "oracle" gives false only when the setting is true; any other type, or
     * oracle with the setting false or absent, gives true.
     */
    public boolean isDatabaseNameCaseSensitive(String databaseConnectionType) {
        if (databaseConnectionType.equals("sqlserver")) {
            return false;
        }
        boolean isOracleSensitive = m_app.getProperty(ORACLE_DBNAME_CASE_INSENSITIVE_SETTING, Boolean.class).orElse(false);
        if (databaseConnectionType.equals("oracle") && isOracleSensitive) {
            return false;
        }
        return true;
    }

    /**
     * Unlike the database name check, sqlserver has no special case here; only "oracle" with the
     * setting true yields false.
     */
    public boolean isServiceNameCaseSensitive(String databaseConnectionType) {
        boolean isOracleServiceSensitive = m_app.getProperty(ORACLE_DBNAME_CASE_INSENSITIVE_SETTING, Boolean.class).orElse(false);
        if (databaseConnectionType.equals("oracle") && isOracleServiceSensitive) {
            return false;
        }
        return true;
    }

    @Autowired
    public DatabaseConnectionTypeProperties(IAppConfig appConfig) {
        m_app = appConfig;
    }
}
