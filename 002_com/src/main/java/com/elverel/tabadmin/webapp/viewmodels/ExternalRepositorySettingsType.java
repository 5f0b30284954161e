/*
 * Mutable settings bean whose setters store each value unchanged and return this for chaining;
 * nothing here checks the host, port or credentials.
 */
package com.elverel.tabadmin.webapp.viewmodels;

import javax.xml.bind.annotation.XmlType;

/**
 * The settings of an external repository database: where it is, how to log in, and its TLS certificates (Base64).
 */
@XmlType(name = "externalRepositorySettings")
public class ExternalRepositorySettingsType {

    /**
     * A free-form String rather than an enum, so any flavor name is stored as given.
     */
    private String m_flavor;
    private String m_host;
    /**
     * Boxed, so a port that was never set stays null rather than 0.
     */
    private Integer m_port;
    private String m_masterUsername;
    /**
     * Plain String paired with the master username; each is set on its own.
     */
    private String m_masterPassword;
    /**
     * Primitive, so it defaults to false: settings built without setRequireSsl do not require SSL,
     * and there is no unset state.
     */
    private boolean m_requireSsl;
    /**
     * Stored apart from the requireSsl flag; the setter does not check that certificates are
     * present when SSL is required.
     */
    private String m_sslCertificates;

    public String getFlavor() {
        return m_flavor;
    }

    public ExternalRepositorySettingsType setFlavor(String value) {
        m_flavor = value;
        return this;
    }

    public String getHost() {
        return m_host;
    }

    public ExternalRepositorySettingsType setHost(String value) {
        m_host = value;
        return this;
    }

    public Integer getPort() {
        return m_port;
    }

    public ExternalRepositorySettingsType setPort(Integer value) {
        m_port = value;
        return this;
    }

    public String getMasterUsername() {
        return m_masterUsername;
    }

    public ExternalRepositorySettingsType setMasterUsername(String value) {
        m_masterUsername = value;
        return this;
    }

    public String getMasterPassword() {
        return m_masterPassword;
    }

    public ExternalRepositorySettingsType setMasterPassword(String value) {
        m_masterPassword = value;
        return this;
    }

    public boolean isRequireSsl() {
        return m_requireSsl;
    }

    public ExternalRepositorySettingsType setRequireSsl(boolean value) {
        m_requireSsl = value;
        return this;
    }

    public String getSslCertificates() {
        return m_sslCertificates;
    }

    public ExternalRepositorySettingsType setSslCertificates(String value) {
        m_sslCertificates = value;
        return this;
    }

}
