/*
 * Checks the host name verifier the catalog client builds: given a session whose peer presents one
 * fixed certificate, it accepts the host that certificate names and refuses any other. The session
 * is a dynamic proxy, so the verifier runs without a TLS handshake or any network.
 */
package com.elverel.catalog;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLSession;

import org.junit.jupiter.api.Test;

class BuildApolloClientTest {
    /** A certificate whose only name is catalog.example.com. */
    private static final String CERTIFICATE = "-----BEGIN CERTIFICATE-----\n"
        + "MIIBsjCCAVmgAwIBAgIUTX4emRKvIxehkb/tGsUTkf9roj4wCgYIKoZIzj0EAwIw\n"
        + "HjEcMBoGA1UEAwwTY2F0YWxvZy5leGFtcGxlLmNvbTAgFw0yNjEyMjAwMzM0MzJa\n"
        + "GA8yMTI2MTEyNjAzMzQzMlowHjEcMBoGA1UEAwwTY2F0YWxvZy5leGFtcGxlLmNv\n"
        + "bTBZMBMGByqGSM49AgEGCCqGSM49AwEHA0IABDyjDx1N6gefvGEyPDbaV5BTp6lf\n"
        + "pqXIAcNrgPQDvtREp0W/99kqxiGYwELYWVn7g2q6XSqz8rIILdxnnRlia3yjczBx\n"
        + "MB0GA1UdDgQWBBSveURB7j/rat31OkyyE0jmAtWqNDAfBgNVHSMEGDAWgBSveURB\n"
        + "7j/rat31OkyyE0jmAtWqNDAPBgNVHRMBAf8EBTADAQH/MB4GA1UdEQQXMBWCE2Nh\n"
        + "dGFsb2cuZXhhbXBsZS5jb20wCgYIKoZIzj0EAwIDRwAwRAIgL8MphD2YCdg4jpl9\n"
        + "WICENXYP/8vOjfwwD8c/5olvO4ACIFVdk1YYC2XJbNwqaZukma4AjVCJUqxL5OCg\n"
        + "ZUZ1KT4p\n"
        + "-----END CERTIFICATE-----\n";

    @Test
    void hostNameCheckAcceptsOnlyTheHostTheCertificateNames() throws Exception {
        Certificate certificate = CertificateFactory.getInstance("X.509")
            .generateCertificate(new ByteArrayInputStream(CERTIFICATE.getBytes(StandardCharsets.US_ASCII)));
        // The proxy answers getPeerCertificates with the single certificate and returns null for
        // every other method, so the verifier passes only if peer certificates are all it reads
        // from the session.
        SSLSession session = (SSLSession) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] {SSLSession.class},
            (proxy, method, args) -> method.getName().equals("getPeerCertificates") ? new Certificate[] {certificate} : null);
        // The verifier is an inner class and needs an enclosing client instance; one built with a
        // null argument is enough for the check to work.
        HostnameVerifier verifier = new BuildApolloClient(null).new CustomHostNameVerifier();

        assertTrue(verifier.verify("catalog.example.com", session));
        assertFalse(verifier.verify("other.example.com", session));
    }
}
