/*
 * Stores the Postgres master in two local files whose paths come from app config. getCurrentMaster
 * reads pgsql.host and pgsql.port from the properties file. setCurrentMaster rewrites that file,
 * including a JDBC URL, and then a YAML file holding the host and port.
 */
package com.elverel.cluster.postgres;

import com.vallalor.core.config.IAppConfig;
import com.elverel.cluster.zk.postgres.MasterNodeValue;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.PrintStream;
import java.util.Properties;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Reads and writes configuration for connecting to Postgres cluster from file
 *
 */
public class ConnectionsFile implements IPostgresConfiguration {
    private static Logger s_logger = LoggerFactory.getLogger(ConnectionsFile.class);
    private final String m_propertiesFile;
    private final String m_ymlFile;
    /**
     * When set, the SSL query parameters are added to the written JDBC URL.
     */
    private final boolean m_sslEnabled;

    public ConnectionsFile(IAppConfig app) {
        m_propertiesFile = app.getString("pgsql.connections.properties");
        m_ymlFile = app.getString("pgsql.connections.yml");
        m_sslEnabled = app.getBool("pgsql.ssl.enabled");
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public MasterNodeValue getCurrentMaster() {
        Properties props = new Properties();

        // Returns null when the file cannot be read. The port must parse as an int, since only
        // IOException is caught here.
        try (FileInputStream fileInputStream = new FileInputStream(m_propertiesFile)) {
            props.load(fileInputStream);
            return MasterNodeValue.create(props.getProperty("pgsql.host"),
                Integer.valueOf(Integer.parseInt(props.getProperty("pgsql.port"))));
        } catch (IOException e) {
            s_logger.error(String.format("Unable to read connections file %s", m_propertiesFile), e);
            return null;
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void setCurrentMaster(MasterNodeValue newMaster) {
        String host = newMaster.getHost();
        int port = newMaster.getPort();
        String sslParam = "";
        if (m_sslEnabled) {
            sslParam = "ssl=true&sslmode=verify-ca&sslfactory=org.postgresql.ssl.DefaultJavaSSLFactory";
        }
        try {
            String conf = String.format("jdbc.url=jdbc:postgresql://%s:%d/workgroup?%s\npgsql.host=%s\npgsql.port=%d\n\nprimary.host=%s\nprimary.port=%d\n",
                    host, port, sslParam, host, port, host, port);
            writeConfigFile(conf, m_propertiesFile);

            conf = String.format("--- \npgsql.host: %s\npgsql.port: %d", host, port);
            writeConfigFile(conf, m_ymlFile);
        } catch (FileNotFoundException e) {
            s_logger.error("Error updating configuration files", e);
        }
    }

    private static void writeConfigFile(String conf, String fileName) throws FileNotFoundException {
        File confFile = new File(fileName);
        // PrintStream on a File replaces any existing contents, and println ends the file with a
        // newline.
        try (PrintStream confOut = new PrintStream(confFile)) {
            confOut.println(conf);
            confOut.flush();
            s_logger.info(String.format("Updated configuration file %s", confFile.getAbsolutePath()));
        }
    }

    /**
     * Returns a plain ConnectionsFile and does nothing else.
     */
    public static IPostgresConfiguration newWithProcessesRestart(IAppConfig app) {
        return new ConnectionsFile(app);
    }
}
