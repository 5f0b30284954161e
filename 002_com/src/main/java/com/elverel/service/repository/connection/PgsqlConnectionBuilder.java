package com.elverel.service.repository.connection;

import com.google.common.base.Preconditions;
import com.google.common.base.Strings;
import com.vallalor.core.config.IAppConfig;
import com.elverel.service.repository.RepositoryConstants;
import com.elverel.service.repository.RepositoryFlavor;
import com.elverel.service.repository.user.IBasicRepositoryUserInfo;
import com.elverel.service.repository.user.IRepositoryUser;
import com.elverel.service.repository.user.RepositoryUserInfo;
import com.elverel.service.repository.user.RepositoryUserInfoReader;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.Properties;

/**
 * Builds JDBC connections to the repository's PostgreSQL. What is not given is read from the
 * configuration: host and port (pgsql.host, pgsql.port), TLS (pgsql.ssl.enabled, pgsql.ssl.sslmode,
 * the server certificate in pgsql.ssl.cert.bytes) and the credentials of the repository user asked
 * for. The database defaults to workgroup.
 */
public class PgsqlConnectionBuilder implements IFlavoredConnectionBuilder {

    static final String DEFAULT_DATABASE = "workgroup";

    private final IAppConfig m_app;
    private IRepositoryUser m_user;
    private String m_login;
    private String m_secret;
    private String m_database;
    private String m_applicationName;
    private boolean m_disablePreparedStatements;
    private String m_host;
    private Integer m_port;
    private RepositoryFlavor m_flavor;
    private Boolean m_sslEnabled;
    private String m_sslMode;
    private String m_certPems;

    /** A builder that takes everything from its with* calls. */
    public PgsqlConnectionBuilder() {
        this(null);
    }

    public PgsqlConnectionBuilder(IAppConfig app) {
        m_app = app;
    }

    /** The repository user whose configured credentials are used. */
    public PgsqlConnectionBuilder withUser(IRepositoryUser user) {
        m_user = user;
        return this;
    }

    public PgsqlConnectionBuilder withLoginName(String login) {
        m_login = login;
        return this;
    }

    public PgsqlConnectionBuilder withSecret(String secret) {
        m_secret = secret;
        return this;
    }

    public PgsqlConnectionBuilder withDatabase(String database) {
        m_database = database;
        return this;
    }

    public PgsqlConnectionBuilder withApplicationName(String applicationName) {
        m_applicationName = applicationName;
        return this;
    }

    public PgsqlConnectionBuilder withDisablePreparedStatements(boolean disablePreparedStatements) {
        m_disablePreparedStatements = disablePreparedStatements;
        return this;
    }

    public PgsqlConnectionBuilder withHost(String host) {
        m_host = host;
        return this;
    }

    public PgsqlConnectionBuilder withPort(Integer port) {
        m_port = port;
        return this;
    }

    /** The flavor whose user credentials are looked up; the configured one when not given. */
    @Override
    public PgsqlConnectionBuilder withFlavor(RepositoryFlavor flavor) {
        m_flavor = flavor;
        return this;
    }

    public PgsqlConnectionBuilder sslEnabled(boolean sslEnabled) {
        m_sslEnabled = sslEnabled;
        return this;
    }

    public PgsqlConnectionBuilder withSSLMode(String sslMode) {
        m_sslMode = sslMode;
        return this;
    }

    /** The PEM certificates the server's certificate must be signed by (or be). */
    public PgsqlConnectionBuilder withCertPems(String certPems) {
        m_certPems = certPems;
        return this;
    }

    public String getHost() {
        return m_host != null ? m_host : required(RepositoryConstants.PGSQL_HOST, String.class);
    }

    public int getPort() {
        return m_port != null ? m_port : required(RepositoryConstants.PGSQL_PORT, Integer.class);
    }

    public String getDatabase() {
        return Strings.isNullOrEmpty(m_database) ? DEFAULT_DATABASE : m_database;
    }

    private boolean isSslEnabled() {
        if (m_sslEnabled != null) {
            return m_sslEnabled;
        }
        return m_app != null && m_app.getProperty(RepositoryConstants.PGSQL_SSL_ENABLED, Boolean.class).orElse(false);
    }

    private String getSslMode() {
        if (!Strings.isNullOrEmpty(m_sslMode)) {
            return m_sslMode;
        }
        String configured = m_app == null ? null
            : m_app.getProperty(RepositoryConstants.PGSQL_SSL_SSLMODE, String.class).orElse(null);
        return Strings.isNullOrEmpty(configured) ? "require" : configured;
    }

    private String getCertPems() {
        if (m_certPems != null) {
            return m_certPems;
        }
        return m_app == null ? null : m_app.getProperty(RepositoryConstants.PGSQL_CERT_BYTES, String.class).orElse(null);
    }

    @Override
    public String getConnectionString(ConnectionStringOptions options) {
        StringBuilder url = new StringBuilder("jdbc:postgresql://")
            .append(getHost()).append(':').append(getPort()).append('/').append(getDatabase());
        if (options == ConnectionStringOptions.INCLUDE_SSL && isSslEnabled()) {
            url.append("?ssl=true&sslmode=").append(getSslMode());
        }
        return url.toString();
    }

    /**
     * The driver properties besides the URL: application name, no server-side prepared
     * statements when they are disabled, and the TLS settings (the server certificate checked
     * against the given PEMs).
     */
    @Override
    public Properties getConnectionProperties() {
        Properties properties = new Properties();
        if (!Strings.isNullOrEmpty(m_applicationName)) {
            properties.setProperty("ApplicationName", m_applicationName);
        }
        if (m_disablePreparedStatements) {
            properties.setProperty("prepareThreshold", "0");
        }
        if (isSslEnabled()) {
            properties.setProperty("ssl", "true");
            properties.setProperty("sslmode", getSslMode());
            String pems = getCertPems();
            if (!Strings.isNullOrEmpty(pems)) {
                properties.setProperty("sslfactory", "org.postgresql.ssl.SingleCertValidatingFactory");
                properties.setProperty("sslfactoryarg", pems.trim());
            }
        }
        return properties;
    }

    /**
     * The login and secret to connect with: those given, else the configured credentials of the
     * repository user, for the flavor asked for when one was.
     */
    @Override
    public IBasicRepositoryUserInfo resolveUser() {
        if (m_login != null) {
            return new RepositoryUserInfo(m_login, m_login, m_secret, true);
        }
        Preconditions.checkState(m_user != null, "No user or login given");
        Preconditions.checkState(m_app != null, "No configuration to look up user %s in", m_user);
        RepositoryUserInfoReader reader = new RepositoryUserInfoReader(m_app);
        return m_flavor == null ? reader.getUserInfo(m_user) : reader.getUserInfoForFlavor(m_user, m_flavor);
    }

    @Override
    public Connection buildConnection() throws SQLException {
        IBasicRepositoryUserInfo user = resolveUser();
        Properties properties = getConnectionProperties();
        if (user.getLogin() != null) {
            properties.setProperty("user", user.getLogin());
        }
        if (user.getSecret() != null) {
            properties.setProperty("password", user.getSecret());
        }
        return DriverManager.getConnection(getConnectionString(ConnectionStringOptions.EXCLUDE_SSL), properties);
    }

    private <T> T required(String key, Class<T> type) {
        Preconditions.checkState(m_app != null, "%s is not given", key);
        return m_app.getProperty(key, type)
            .orElseThrow(() -> new IllegalStateException(key + " is not configured"));
    }
}
