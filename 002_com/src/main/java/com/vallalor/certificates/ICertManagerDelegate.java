package com.vallalor.certificates;

import java.io.IOException;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.cert.Certificate;

/**
 * Manages the certificates the administration clients of this machine trust for a cluster (the
 * certificate of the cluster's controller), kept apart from the certificates the operating system
 * trusts.
 */
public interface ICertManagerDelegate {

    /** The certificates the operating system (or the JVM, where the system has no store) trusts. */
    KeyStore getOsTrustedKeyStore();

    /**
     * Trusts the certificate for the cluster.
     *
     * @param replaceExisting whether a certificate already trusted for the cluster is replaced
     *     (otherwise it is kept and this one is not added)
     */
    void addCertificateToTrustedStore(Certificate certificate, String clusterId, boolean replaceExisting)
        throws GeneralSecurityException, IOException;

    /** Stops trusting the certificate for the cluster; nothing happens when it is not trusted. */
    void removeCertificateFromTrustedStore(Certificate certificate, String clusterId)
        throws GeneralSecurityException, IOException;
}
