package com.elverel.tabadmin.certmanager;

import java.nio.file.Path;

/**
 * Builds and fills Java key stores from PEM certificates and keys.
 */
public interface IJavaCertManager {

    /**
     * Writes a PKCS#12 key store holding the key (whose passphrase is in the first password file)
     * and its certificate under the alias, protected by the password in the second file.
     */
    void generatePkcs12FromCertAndKey(Path certFile, Path keyFile, Path keystoreFile, Path keyPasswordFile,
                                      Path keystorePasswordFile, String alias) throws Exception;

    /** Writes an empty key store of the type ("pkcs12", "jks") protected by the password. */
    void createEmptyKeystoreFile(String type, Path keystoreFile, String password) throws Exception;

    /** Converts a PEM certificate into its DER (binary) form. */
    void convertPkcs10CertFromPEMToDER(Path pemFile, Path derFile) throws Exception;

    /** Adds the DER certificate to the key store as a trusted certificate under the alias. */
    void importDERCertIntoJavaKeystore(Path derFile, String alias, Path keystoreFile, String password) throws Exception;
}
