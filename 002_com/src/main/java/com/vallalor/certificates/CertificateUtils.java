/*
 * Parses one X.509 certificate from a file path or a string, then runs it through optional
 * validator lists: certificate rules first, then key rules on its public key. Both entry points
 * share read and validated, and the first failing validator stops the check with its
 * ValidationException. writePasswordToFile is a separate helper that writes a secret to a file and
 * limits it to its owner where POSIX permissions exist.
 */
package com.vallalor.certificates;

import com.vallalor.certificates.validation.exceptions.ValidationException;
import com.vallalor.certificates.validators.CertificateValidator;
import com.vallalor.certificates.validators.KeyValidator;

import java.io.ByteArrayInputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.attribute.PosixFilePermissions;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.Base64;
import java.util.List;

/**
 * Reading X.509 certificates (PEM or DER; from a string also the bare base64 of the DER, as SAML metadata holds it)
 * and checking them against validators.
 */
public final class CertificateUtils {

    private CertificateUtils() {
    }

    public static X509Certificate getCertificateFromFile(String path, List<CertificateValidator> certificateValidators,
                                                         List<KeyValidator> keyValidators)
            throws IOException, CertificateException, ValidationException {
        // The stream is closed once parsing and validation finish or throw.
        try (InputStream in = new FileInputStream(path)) {
            return validated(read(in), certificateValidators, keyValidators);
        }
    }

    public static X509Certificate getCertificateFromString(String certificate, List<CertificateValidator> certificateValidators,
                                                           List<KeyValidator> keyValidators)
            throws CertificateException, ValidationException {
        // Unlike the file path, the string form also accepts bare Base64 of the DER: text that
        // contains the PEM armour anywhere is used as is, and anything else is MIME-decoded, so
        // line breaks are accepted. A null string throws NullPointerException.
        final byte[] bytes = certificate.contains("-----BEGIN")
                ? certificate.getBytes(StandardCharsets.US_ASCII) : Base64.getMimeDecoder().decode(certificate);
        return validated(read(new ByteArrayInputStream(bytes)), certificateValidators, keyValidators);
    }

    /** Writes the password into the file, readable by its owner only where the file system allows. */
    public static void writePasswordToFile(Path file, String password) throws IOException {
        Files.write(file, password.getBytes(StandardCharsets.UTF_8));
        try {
            // The owner-only mode is applied after the write; Files.write truncates an existing
            // file before writing.
            Files.setPosixFilePermissions(file, PosixFilePermissions.fromString("rw-------"));
        } catch (UnsupportedOperationException e) {
            // Not a POSIX file system; the file keeps its default permissions.
        }
    }

    private static X509Certificate read(InputStream in) throws CertificateException {
        return (X509Certificate) CertificateFactory.getInstance("X.509").generateCertificate(in);
    }

    private static X509Certificate validated(X509Certificate certificate, List<CertificateValidator> certificateValidators,
                                             List<KeyValidator> keyValidators) throws ValidationException {
        // A null list is skipped just as an empty one is, so callers may pass null to accept any
        // readable certificate.
        if (certificateValidators != null) {
            for (CertificateValidator validator : certificateValidators) {
                validator.validate(certificate);
            }
        }
        if (keyValidators != null) {
            for (KeyValidator validator : keyValidators) {
                validator.validate(certificate.getPublicKey());
            }
        }
        return certificate;
    }
}
