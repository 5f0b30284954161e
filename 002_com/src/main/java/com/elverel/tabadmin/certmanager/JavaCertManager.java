/*
 * Creates and fills Java key stores. Empty stores, PEM-to-DER conversion and trusted-certificate
 * import go through the KeyStore and CertificateFactory APIs and are written back by store.
 * Bundling a certificate with its PEM key, which may be encrypted, into PKCS#12 starts openssl
 * pkcs12 -export through run. A store made by createEmptyKeystoreFile can take imports only if its
 * type is the JVM default type.
 */
package com.elverel.tabadmin.certmanager;

import com.google.common.base.Preconditions;
import com.elverel.service.ServiceEnvironment;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Builds Java key stores. Certificates are handled in Java; joining a PEM key (which may be
 * encrypted) with its certificate into PKCS#12 runs openssl.
 */
public class JavaCertManager implements IJavaCertManager {
    private static final Logger s_logger = LoggerFactory.getLogger(JavaCertManager.class);
    /**
     * How long run waits for the process to exit after its output ends; past that the process is
     * killed and an IOException thrown.
     */
    private static final long TOOL_TIMEOUT_SECONDS = 120;

    private final Path m_keytoolPath;
    private final Path m_opensslPath;

    /** Uses the tools the service environment provides. */
    public JavaCertManager(ServiceEnvironment env) {
        this(CertPathResolver.getKeytoolPath(env), CertPathResolver.getOpenSSLPath(env));
    }

    public JavaCertManager(Path keytoolPath, Path opensslPath) {
        m_keytoolPath = Preconditions.checkNotNull(keytoolPath);
        m_opensslPath = Preconditions.checkNotNull(opensslPath);
    }

    public Path getKeytoolPath() {
        return m_keytoolPath;
    }

    @Override
    public void generatePkcs12FromCertAndKey(Path certFile, Path keyFile, Path keystoreFile, Path keyPasswordFile,
                                             Path keystorePasswordFile, String alias) throws Exception {
        // A bare file name has no parent and skips this step.
        if (keystoreFile.getParent() != null) {
            Files.createDirectories(keystoreFile.getParent());
        }
        // The passwords reach openssl as file: references, so only the paths of the password files
        // appear in the process's arguments, not the passwords. The first file unlocks keyFile and
        // the second protects the output.
        run(Arrays.asList(m_opensslPath.toString(), "pkcs12", "-export",
            "-in", certFile.toString(),
            "-inkey", keyFile.toString(),
            "-out", keystoreFile.toString(),
            "-name", alias,
            "-passin", "file:" + keyPasswordFile,
            "-passout", "file:" + keystorePasswordFile));
    }

    @Override
    public void createEmptyKeystoreFile(String type, Path keystoreFile, String password) throws Exception {
        // load(null, null) starts an empty store of the type; an unknown type fails here in
        // getInstance.
        KeyStore keyStore = KeyStore.getInstance(type);
        keyStore.load(null, null);
        store(keyStore, keystoreFile, password);
    }

    @Override
    public void convertPkcs10CertFromPEMToDER(Path pemFile, Path derFile) throws Exception {
        // CertificateFactory reads PEM or DER, and getEncoded returns DER, so the output is DER
        // either way; the folder of derFile must already exist.
        Certificate certificate = readCertificate(pemFile);
        Files.write(derFile, certificate.getEncoded());
    }

    @Override
    public void importDERCertIntoJavaKeystore(Path derFile, String alias, Path keystoreFile, String password)
        throws Exception {
        // The file must be of the JVM default type; a trusted certificate already under the alias
        // is replaced.
        KeyStore keyStore = KeyStore.getInstance(KeyStore.getDefaultType());
        try (InputStream in = Files.newInputStream(keystoreFile)) {
            keyStore.load(in, password == null ? null : password.toCharArray());
        }
        keyStore.setCertificateEntry(alias, readCertificate(derFile));
        store(keyStore, keystoreFile, password);
    }

    private static Certificate readCertificate(Path file) throws Exception {
        try (InputStream in = Files.newInputStream(file)) {
            return CertificateFactory.getInstance("X.509").generateCertificate(in);
        }
    }

    private static void store(KeyStore keyStore, Path keystoreFile, String password) throws Exception {
        if (keystoreFile.getParent() != null) {
            Files.createDirectories(keystoreFile.getParent());
        }
        try (OutputStream out = Files.newOutputStream(keystoreFile)) {
            // A null password is stored as an empty one; the whole file is overwritten.
            keyStore.store(out, password == null ? new char[0] : password.toCharArray());
        }
    }

    private static void run(List<String> command) throws IOException, InterruptedException {
        // Only the tool and its subcommand, such as "openssl pkcs12", are logged, not the paths or
        // the alias.
        s_logger.debug("Running {}", command.get(0) + " " + command.get(1));
        // Merging stderr into stdout lets one read drain the child, and the failure message then
        // carries its error text.
        Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
        byte[] output;
        try (InputStream in = process.getInputStream()) {
            // Reading everything before waitFor keeps the child from blocking on a full pipe.
            output = in.readAllBytes();
        }
        if (!process.waitFor(TOOL_TIMEOUT_SECONDS, TimeUnit.SECONDS)) {
            process.destroyForcibly();
            throw new IOException(command.get(0) + " did not finish in " + TOOL_TIMEOUT_SECONDS + " seconds");
        }
        if (process.exitValue() != 0) {
            throw new IOException(command.get(0) + " " + command.get(1) + " failed with exit code " + process.exitValue()
                + ": " + new String(output, StandardCharsets.UTF_8));
        }
    }
}
