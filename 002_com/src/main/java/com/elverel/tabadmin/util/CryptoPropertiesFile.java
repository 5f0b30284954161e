package com.elverel.tabadmin.util;

import com.vallalor.crypto.util.IConfigurationCryptoProvider;
import com.elverel.files.PropertiesFile;
import com.elverel.tabadmin.configuration.CryptoProviderFactory;

import java.io.IOException;
import java.nio.file.Path;
import java.util.Map;
import java.util.Properties;

/**
 * Reads an application.properties whose secrets may be stored encrypted: the values come back
 * decrypted with the provider that the file's own crypto settings name. A missing file reads as
 * no properties.
 */
public final class CryptoPropertiesFile {

    private CryptoPropertiesFile() {
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    public static Properties loadApplicationProperties(Path propertiesFile) throws IOException {
        Properties stored = PropertiesFile.loadOrDefault(propertiesFile);
        IConfigurationCryptoProvider cryptoProvider =
            CryptoProviderFactory.constructConfigurationCryptoProviderFromConfigMap((Map) stored);
        Properties decrypted = new Properties();
        for (String key : stored.stringPropertyNames()) {
            decrypted.setProperty(key, String.valueOf(cryptoProvider.decryptValueIfNecessary(key, stored.getProperty(key))));
        }
        return decrypted;
    }
}
