package com.elverel.tabadmin.certmanager;

import com.elverel.tabadmin.configuration.IConfigurationSettings;

import java.nio.file.Path;
import java.util.Locale;

/**
 * The certificates of the index and search server: the root (CA) certificate, the node's
 * certificate and key and the admin client's certificate and key. Their Base64 contents travel in
 * the configuration under indexandsearchserver.ssl.&lt;type&gt;.cert.bytes and
 * indexandsearchserver.ssl.&lt;type&gt;.key.file_bytes; they are written as &lt;type&gt;.pem and
 * &lt;type&gt;-key.pem into the "indexandsearchserver_certs" directory of the service's config
 * directory.
 */
public class IndexAndSearchServerSecurityHelper {
    static final String CERT_GENERATION_DIR = "indexandsearchserver_certs";

    public enum IndexAndSearchServerCertType {
        ROOT,
        NODE,
        ADMIN;

        String getName() {
            return name().toLowerCase(Locale.ROOT);
        }
    }

    private final Path m_configDir;
    private final IConfigurationSettings m_config;

    /** The configuration may be null where only the file locations are needed. */
    public IndexAndSearchServerSecurityHelper(Path configDir, IConfigurationSettings config) {
        m_configDir = configDir;
        m_config = config;
    }

    public Path getIndexAndSearchServerCertGenerationDir() {
        return m_configDir.resolve(CERT_GENERATION_DIR);
    }

    public Path getCertFileGenerationPath(IndexAndSearchServerCertType type) {
        return getIndexAndSearchServerCertGenerationDir().resolve(type.getName() + ".pem");
    }

    public Path getKeyFileGenerationPath(IndexAndSearchServerCertType type) {
        return getIndexAndSearchServerCertGenerationDir().resolve(type.getName() + "-key.pem");
    }

    public String getCertBytesKey(IndexAndSearchServerCertType type) {
        return "indexandsearchserver.ssl." + type.getName() + ".cert.bytes";
    }

    public String getKeyBytesKey(IndexAndSearchServerCertType type) {
        return "indexandsearchserver.ssl." + type.getName() + ".key.file_bytes";
    }
}
