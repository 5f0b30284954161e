package com.elverel.tabadmin.certmanager;

import java.security.cert.Certificate;

/**
 * Keeps the certificates by which the controller of a cluster is trusted.
 */
public interface IControllerCertManager {
    void addCertificateToTrustedStore(Certificate certificate, String clusterId, boolean replaceExisting) throws Exception;

    void removeCertificateFromTrustedStore(Certificate certificate, String clusterId) throws Exception;
}
