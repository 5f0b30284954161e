/*
 * Holds the join settings as a mutable bean with one private field, getter and setter per setting,
 * grouped as configuration name, coordination service hosts and ensemble, crypto key references,
 * agent ports and port range, ZooKeeper authentication and TLS material, JMX options and Thrift
 * mTLS material. Each setter stores its argument unchanged and returns this, so an instance is
 * filled by one call chain, and nothing is validated or derived. Numbers and flags are boxed, so
 * null marks a setting that was never set.
 */
package com.elverel.tabadmin.webapp.viewmodels;

import javax.xml.bind.annotation.XmlType;

/**
 * The cluster settings the controller hands a node that joins it.
 */
@XmlType(name = "bootstrap")
public class BootstrapType {

    /**
     * Any String is accepted, including null or empty, and the class does not look it up.
     */
    private String m_configName;
    /**
     * Kept as one unparsed String whatever separator it carries; this class never splits it into
     * separate hosts.
     */
    private String m_coordinationServiceHosts;
    /**
     * Stored apart from the host list, and nothing here checks that the two belong to the same
     * ensemble.
     */
    private String m_coordinationServiceEnsembleId;
    /**
     * This field and the two after it describe the active configuration key as id, algorithm and
     * value, all plain Strings.
     */
    private String m_cryptoConfigurationActiveKeyId;
    private String m_cryptoConfigurationActiveKeyAlgorithm;
    /**
     * The key value itself travels in this String, so whatever serializes or prints this object
     * carries it along with the id and algorithm.
     */
    private String m_cryptoConfigurationActiveKeyValue;
    /**
     * The master key is described only by id and algorithm; unlike the configuration key, this
     * class has no field for its value.
     */
    private String m_cryptoMasterActiveKeyId;
    private String m_cryptoMasterActiveKeyAlgorithm;
    /**
     * Both agent ports are boxed, so a port never set is null, and no range check is made on
     * either.
     */
    private Integer m_agentFileTransferPort;
    private Integer m_agentColumboPort;
    /**
     * The setter stores the minimum without comparing it with the maximum, so a minimum of 9000
     * with a maximum of 8000 is held as given.
     */
    private Integer m_portRangeMin;
    /**
     * Null when unset, and like the minimum it is checked against nothing.
     */
    private Integer m_portRangeMax;
    /**
     * Boxed Boolean, so there are three states: true, false, and null when never set.
     */
    private Boolean m_portRemappingEnabled;
    /**
     * A free String rather than an enum, so any method name is stored as given.
     */
    private String m_zookeeperAuthMethod;
    /**
     * This username and the password below form one credential pair, but each is set separately,
     * so one can be present without the other.
     */
    private String m_TSMZookeeperUsername;
    private String m_TSMZookeeperPassword;
    /**
     * Stored next to the server and client certificate, key and password fields below; setting it
     * neither fills nor clears them.
     */
    private Boolean m_zookeeperMTLSFeatureFlag;
    /**
     * Server-side TLS material: certificate, key, key password and keystore password, each a
     * separate String.
     */
    private String m_zookeeperServerCertificate;
    private String m_zookeeperServerKey;
    private String m_zookeeperServerPassword;
    private String m_zookeeperServerKeystorePassword;
    /**
     * Client-side counterpart of the four server fields above, in the same order.
     */
    private String m_zookeeperClientCertificate;
    private String m_zookeeperClientKey;
    private String m_zookeeperClientPassword;
    private String m_zookeeperClientKeystorePassword;
    /**
     * There is only one truststore password, without the server and client split that the fields
     * above have.
     */
    private String m_zookeeperTruststorePassword;
    /**
     * JMX enabled, the secure JMX flag and SSL are three independent Booleans; the setters enforce
     * no combination, so SSL can be true while JMX is false.
     */
    private Boolean m_jmxEnabled;
    private Boolean m_secureJmxFeatureFlag;
    private Boolean m_jmxSslEnabled;
    /**
     * Name, password and access text of the JMX user, each set on its own.
     */
    private String m_jmxUserName;
    private String m_jmxUserPassword;
    private String m_jmxUserAccess;
    /**
     * The keystore password and the key passphrase for JMX SSL are kept in separate Strings.
     */
    private String m_jmxSslKeystorePassword;
    private String m_jmxSslKeyPassphrase;
    /**
     * Certificate and key file contents are held as Strings despite the Bytes names, and this
     * class does not fix their encoding.
     */
    private String m_jmxSslCertBytes;
    private String m_jmxSslKeyFileBytes;
    /**
     * Null when never set, which is distinct from an explicit false.
     */
    private Boolean m_jmxSslRequireClientAuth;
    /**
     * Thrift mTLS group: a flag, the private key and public certificate contents as Strings, the
     * key passphrase, and the keystore and truststore passwords.
     */
    private Boolean m_thriftMtlsFeatureFlag;
    private String m_thriftMtlsPrivateKeyBytes;
    private String m_thriftMtlsPublicCertBytes;
    private String m_thriftMtlsPrivateKeyPassphrase;
    private String m_thriftMtlsKeystorePassword;
    private String m_thriftMtlsTruststorePassword;

    public String getConfigName() {
        return m_configName;
    }

    /**
     * Like every setter in this class, it returns this so calls chain, for example new
     * BootstrapType().setConfigName(name).setPortRangeMin(8000).setPortRangeMax(9000).
     */
    public BootstrapType setConfigName(String value) {
        m_configName = value;
        return this;
    }

    public String getCoordinationServiceHosts() {
        return m_coordinationServiceHosts;
    }

    public BootstrapType setCoordinationServiceHosts(String value) {
        m_coordinationServiceHosts = value;
        return this;
    }

    public String getCoordinationServiceEnsembleId() {
        return m_coordinationServiceEnsembleId;
    }

    public BootstrapType setCoordinationServiceEnsembleId(String value) {
        m_coordinationServiceEnsembleId = value;
        return this;
    }

    public String getCryptoConfigurationActiveKeyId() {
        return m_cryptoConfigurationActiveKeyId;
    }

    public BootstrapType setCryptoConfigurationActiveKeyId(String value) {
        m_cryptoConfigurationActiveKeyId = value;
        return this;
    }

    public String getCryptoConfigurationActiveKeyAlgorithm() {
        return m_cryptoConfigurationActiveKeyAlgorithm;
    }

    public BootstrapType setCryptoConfigurationActiveKeyAlgorithm(String value) {
        m_cryptoConfigurationActiveKeyAlgorithm = value;
        return this;
    }

    public String getCryptoConfigurationActiveKeyValue() {
        return m_cryptoConfigurationActiveKeyValue;
    }

    public BootstrapType setCryptoConfigurationActiveKeyValue(String value) {
        m_cryptoConfigurationActiveKeyValue = value;
        return this;
    }

    public String getCryptoMasterActiveKeyId() {
        return m_cryptoMasterActiveKeyId;
    }

    public BootstrapType setCryptoMasterActiveKeyId(String value) {
        m_cryptoMasterActiveKeyId = value;
        return this;
    }

    public String getCryptoMasterActiveKeyAlgorithm() {
        return m_cryptoMasterActiveKeyAlgorithm;
    }

    public BootstrapType setCryptoMasterActiveKeyAlgorithm(String value) {
        m_cryptoMasterActiveKeyAlgorithm = value;
        return this;
    }

    public Integer getAgentFileTransferPort() {
        return m_agentFileTransferPort;
    }

    /**
     * Accepts null, which resets the port to unset.
     */
    public BootstrapType setAgentFileTransferPort(Integer value) {
        m_agentFileTransferPort = value;
        return this;
    }

    public Integer getAgentColumboPort() {
        return m_agentColumboPort;
    }

    public BootstrapType setAgentColumboPort(Integer value) {
        m_agentColumboPort = value;
        return this;
    }

    public Integer getPortRangeMin() {
        return m_portRangeMin;
    }

    public BootstrapType setPortRangeMin(Integer value) {
        m_portRangeMin = value;
        return this;
    }

    public Integer getPortRangeMax() {
        return m_portRangeMax;
    }

    public BootstrapType setPortRangeMax(Integer value) {
        m_portRangeMax = value;
        return this;
    }

    /**
     * Returns the boxed value, so code that unboxes it into a boolean throws NullPointerException
     * when the setting was never set.
     */
    public Boolean isPortRemappingEnabled() {
        return m_portRemappingEnabled;
    }

    /**
     * Passing null clears the flag back to unset.
     */
    public BootstrapType setPortRemappingEnabled(Boolean value) {
        m_portRemappingEnabled = value;
        return this;
    }

    public String getZookeeperAuthMethod() {
        return m_zookeeperAuthMethod;
    }

    public BootstrapType setZookeeperAuthMethod(String value) {
        m_zookeeperAuthMethod = value;
        return this;
    }

    public String getTSMZookeeperUsername() {
        return m_TSMZookeeperUsername;
    }

    public BootstrapType setTSMZookeeperUsername(String value) {
        m_TSMZookeeperUsername = value;
        return this;
    }

    public String getTSMZookeeperPassword() {
        return m_TSMZookeeperPassword;
    }

    public BootstrapType setTSMZookeeperPassword(String value) {
        m_TSMZookeeperPassword = value;
        return this;
    }

    public Boolean getZookeeperMTLSFeatureFlag() {
        return m_zookeeperMTLSFeatureFlag;
    }

    public BootstrapType setZookeeperMTLSFeatureFlag(Boolean value) {
        m_zookeeperMTLSFeatureFlag = value;
        return this;
    }

    public String getZookeeperServerCertificate() {
        return m_zookeeperServerCertificate;
    }

    public BootstrapType setZookeeperServerCertificate(String value) {
        m_zookeeperServerCertificate = value;
        return this;
    }

    public String getZookeeperServerKey() {
        return m_zookeeperServerKey;
    }

    public BootstrapType setZookeeperServerKey(String value) {
        m_zookeeperServerKey = value;
        return this;
    }

    public String getZookeeperServerPassword() {
        return m_zookeeperServerPassword;
    }

    public BootstrapType setZookeeperServerPassword(String value) {
        m_zookeeperServerPassword = value;
        return this;
    }

    public String getZookeeperServerKeystorePassword() {
        return m_zookeeperServerKeystorePassword;
    }

    public BootstrapType setZookeeperServerKeystorePassword(String value) {
        m_zookeeperServerKeystorePassword = value;
        return this;
    }

    public String getZookeeperClientCertificate() {
        return m_zookeeperClientCertificate;
    }

    public BootstrapType setZookeeperClientCertificate(String value) {
        m_zookeeperClientCertificate = value;
        return this;
    }

    public String getZookeeperClientKey() {
        return m_zookeeperClientKey;
    }

    public BootstrapType setZookeeperClientKey(String value) {
        m_zookeeperClientKey = value;
        return this;
    }

    public String getZookeeperClientPassword() {
        return m_zookeeperClientPassword;
    }

    public BootstrapType setZookeeperClientPassword(String value) {
        m_zookeeperClientPassword = value;
        return this;
    }

    public String getZookeeperClientKeystorePassword() {
        return m_zookeeperClientKeystorePassword;
    }

    public BootstrapType setZookeeperClientKeystorePassword(String value) {
        m_zookeeperClientKeystorePassword = value;
        return this;
    }

    public String getZookeeperTruststorePassword() {
        return m_zookeeperTruststorePassword;
    }

    public BootstrapType setZookeeperTruststorePassword(String value) {
        m_zookeeperTruststorePassword = value;
        return this;
    }

    /**
     * Null when never set; unboxing it then throws NullPointerException, as with every Boolean
     * getter here.
     */
    public Boolean getJmxEnabled() {
        return m_jmxEnabled;
    }

    public BootstrapType setJmxEnabled(Boolean value) {
        m_jmxEnabled = value;
        return this;
    }

    public Boolean getSecureJmxFeatureFlag() {
        return m_secureJmxFeatureFlag;
    }

    public BootstrapType setSecureJmxFeatureFlag(Boolean value) {
        m_secureJmxFeatureFlag = value;
        return this;
    }

    public Boolean getJmxSslEnabled() {
        return m_jmxSslEnabled;
    }

    public BootstrapType setJmxSslEnabled(Boolean value) {
        m_jmxSslEnabled = value;
        return this;
    }

    public String getJmxUserName() {
        return m_jmxUserName;
    }

    public BootstrapType setJmxUserName(String value) {
        m_jmxUserName = value;
        return this;
    }

    public String getJmxUserPassword() {
        return m_jmxUserPassword;
    }

    public BootstrapType setJmxUserPassword(String value) {
        m_jmxUserPassword = value;
        return this;
    }

    public String getJmxUserAccess() {
        return m_jmxUserAccess;
    }

    public BootstrapType setJmxUserAccess(String value) {
        m_jmxUserAccess = value;
        return this;
    }

    public String getJmxSslKeystorePassword() {
        return m_jmxSslKeystorePassword;
    }

    public BootstrapType setJmxSslKeystorePassword(String value) {
        m_jmxSslKeystorePassword = value;
        return this;
    }

    public String getJmxSslKeyPassphrase() {
        return m_jmxSslKeyPassphrase;
    }

    public BootstrapType setJmxSslKeyPassphrase(String value) {
        m_jmxSslKeyPassphrase = value;
        return this;
    }

    public String getJmxSslCertBytes() {
        return m_jmxSslCertBytes;
    }

    public BootstrapType setJmxSslCertBytes(String value) {
        m_jmxSslCertBytes = value;
        return this;
    }

    public String getJmxSslKeyFileBytes() {
        return m_jmxSslKeyFileBytes;
    }

    public BootstrapType setJmxSslKeyFileBytes(String value) {
        m_jmxSslKeyFileBytes = value;
        return this;
    }

    public Boolean getJmxSslRequireClientAuth() {
        return m_jmxSslRequireClientAuth;
    }

    public BootstrapType setJmxSslRequireClientAuth(Boolean value) {
        m_jmxSslRequireClientAuth = value;
        return this;
    }

    public Boolean getThriftMtlsFeatureFlag() {
        return m_thriftMtlsFeatureFlag;
    }

    public BootstrapType setThriftMtlsFeatureFlag(Boolean value) {
        m_thriftMtlsFeatureFlag = value;
        return this;
    }

    public String getThriftMtlsPrivateKeyBytes() {
        return m_thriftMtlsPrivateKeyBytes;
    }

    /**
     * Stores the reference as given; the class keeps no other copy, so a second call replaces the
     * earlier key text.
     */
    public BootstrapType setThriftMtlsPrivateKeyBytes(String value) {
        m_thriftMtlsPrivateKeyBytes = value;
        return this;
    }

    public String getThriftMtlsPublicCertBytes() {
        return m_thriftMtlsPublicCertBytes;
    }

    public BootstrapType setThriftMtlsPublicCertBytes(String value) {
        m_thriftMtlsPublicCertBytes = value;
        return this;
    }

    public String getThriftMtlsPrivateKeyPassphrase() {
        return m_thriftMtlsPrivateKeyPassphrase;
    }

    public BootstrapType setThriftMtlsPrivateKeyPassphrase(String value) {
        m_thriftMtlsPrivateKeyPassphrase = value;
        return this;
    }

    public String getThriftMtlsKeystorePassword() {
        return m_thriftMtlsKeystorePassword;
    }

    public BootstrapType setThriftMtlsKeystorePassword(String value) {
        m_thriftMtlsKeystorePassword = value;
        return this;
    }

    public String getThriftMtlsTruststorePassword() {
        return m_thriftMtlsTruststorePassword;
    }

    /**
     * Last setter of the class; like the others it returns this, so it can end a chain.
     */
    public BootstrapType setThriftMtlsTruststorePassword(String value) {
        m_thriftMtlsTruststorePassword = value;
        return this;
    }

}
