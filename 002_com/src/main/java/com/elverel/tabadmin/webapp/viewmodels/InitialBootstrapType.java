/*
 * Plain data holder with no logic: each field has a getter and a setter, and every setter returns
 * this so a caller can build the whole set of bootstrap settings in one chained expression. No
 * field has a default, so anything never set reads back as null.
 */
package com.elverel.tabadmin.webapp.viewmodels;

import javax.xml.bind.annotation.XmlType;

/**
 * The settings a new node needs to join the cluster, as the bootstrap file holds them.
 */
@XmlType(name = "initialBootstrap")
public class InitialBootstrapType {

    private String m_clusterId;
    private String m_machineAddress;
    /**
     * An Integer rather than an int, so an absent port stays null instead of reading as 0.
     */
    private Integer m_port;
    private String m_configurationName;
    private String m_nodeId;
    private String m_certificate;
    /**
     * A Boolean, not a boolean, so null means unset; unboxing getCryptoEnabled() without a null
     * check throws NullPointerException.
     */
    private Boolean m_cryptoEnabled;
    /**
     * The two keystore fields are independent, and their accessor names differ in case
     * (CryptoKeyStore against ToksCryptoKeystore), so the property names that serializers derive
     * differ the same way.
     */
    private String m_cryptoKeyStore;
    private String m_toksCryptoKeystore;
    /**
     * The session cookie value, user, name and max age are set one by one, and nothing here checks
     * that they are set together.
     */
    private String m_sessionCookieValue;
    private String m_sessionCookieUser;
    private String m_sessionCookieName;
    /**
     * A Long, so null stands for a max age that was never given rather than 0.
     */
    private Long m_sessionCookieMaxAge;

    public String getClusterId() {
        return m_clusterId;
    }

    /**
     * Each setter hands back the same instance, so new
     * InitialBootstrapType().setClusterId(id).setPort(port) ends with one object holding both
     * values.
     */
    public InitialBootstrapType setClusterId(String value) {
        m_clusterId = value;
        return this;
    }

    public String getMachineAddress() {
        return m_machineAddress;
    }

    public InitialBootstrapType setMachineAddress(String value) {
        m_machineAddress = value;
        return this;
    }

    public Integer getPort() {
        return m_port;
    }

    public InitialBootstrapType setPort(Integer value) {
        m_port = value;
        return this;
    }

    public String getConfigurationName() {
        return m_configurationName;
    }

    public InitialBootstrapType setConfigurationName(String value) {
        m_configurationName = value;
        return this;
    }

    public String getNodeId() {
        return m_nodeId;
    }

    public InitialBootstrapType setNodeId(String value) {
        m_nodeId = value;
        return this;
    }

    public String getCertificate() {
        return m_certificate;
    }

    public InitialBootstrapType setCertificate(String value) {
        m_certificate = value;
        return this;
    }

    public Boolean getCryptoEnabled() {
        return m_cryptoEnabled;
    }

    public InitialBootstrapType setCryptoEnabled(Boolean value) {
        m_cryptoEnabled = value;
        return this;
    }

    public String getCryptoKeyStore() {
        return m_cryptoKeyStore;
    }

    public InitialBootstrapType setCryptoKeyStore(String value) {
        m_cryptoKeyStore = value;
        return this;
    }

    public String getToksCryptoKeystore() {
        return m_toksCryptoKeystore;
    }

    public InitialBootstrapType setToksCryptoKeystore(String value) {
        m_toksCryptoKeystore = value;
        return this;
    }

    public String getSessionCookieValue() {
        return m_sessionCookieValue;
    }

    public InitialBootstrapType setSessionCookieValue(String value) {
        m_sessionCookieValue = value;
        return this;
    }

    public String getSessionCookieUser() {
        return m_sessionCookieUser;
    }

    public InitialBootstrapType setSessionCookieUser(String value) {
        m_sessionCookieUser = value;
        return this;
    }

    public String getSessionCookieName() {
        return m_sessionCookieName;
    }

    public InitialBootstrapType setSessionCookieName(String value) {
        m_sessionCookieName = value;
        return this;
    }

    public Long getSessionCookieMaxAge() {
        return m_sessionCookieMaxAge;
    }

    public InitialBootstrapType setSessionCookieMaxAge(Long value) {
        m_sessionCookieMaxAge = value;
        return this;
    }

}
