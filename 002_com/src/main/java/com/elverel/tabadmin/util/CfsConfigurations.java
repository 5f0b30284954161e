package com.elverel.tabadmin.util;

/**
 * The files that the cluster keeps in the client file service: each constant names the
 * configuration key whose value is the id of the file in the service (its toString).
 */
public enum CfsConfigurations {
    CFS_SSOS_KEYSTORE_FILE("cfs.ssos.keystore.file_id"),
    CFS_SSOS_TOKS_KEYSTORE_FILE("cfs.ssos.toks_keystore.file_id"),
    CFS_SAML_CERT_CONFIG("cfs.saml.cert.file_id"),
    CFS_SAML_KEY_CONFIG("cfs.saml.key.file_id"),
    CFS_SAML_IDPMETADATA_CONFIG("cfs.saml.idp_metadata.file_id"),
    CFS_LDAP_CONFIG("cfs.ldap.config.file_id"),
    CFS_LDAP_KEYTAB("cfs.ldap.keytab.file_id"),
    CFS_KERBEROS_KEYTAB("cfs.kerberos.keytab.file_id"),
    CFS_SAP_HANA_CERT_FILE("cfs.sap_hana.cert.file_id"),
    CFS_SAP_HANA_KEY_FILE("cfs.sap_hana.key.file_id"),
    CFS_MUTUAL_SSL_CACERT("cfs.mutual_ssl.ca_cert.file_id"),
    CFS_MUTUAL_SSL_REVOCATION_FILE("cfs.mutual_ssl.revocation.file_id"),
    CFS_OPENID_STATIC_FILE("cfs.openid.static.file_id"),
    CFS_HEADER_LOGO_FILE("cfs.header_logo.file_id"),
    CFS_SIGNIN_LOGO_FILE("cfs.signin_logo.file_id"),
    CFS_COMPACT_LOGO_FILE("cfs.compact_logo.file_id");

    private final String m_configKey;

    CfsConfigurations(String configKey) {
        m_configKey = configKey;
    }

    /** The configuration key that holds the file's id. */
    @Override
    public String toString() {
        return m_configKey;
    }
}
