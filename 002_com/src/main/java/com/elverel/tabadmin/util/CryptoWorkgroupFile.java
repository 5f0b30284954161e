/*
 * Loads a workgroup.yml and decrypts its values in two passes. First the file is read with a no-op
 * crypto provider, so the values stay as stored. Then a real provider is built from the crypto
 * settings in that same file. Finally each entry is replaced in place with what that provider
 * returns for it. The order is needed because the provider's own settings come from the file being
 * decrypted.
 */
package com.elverel.tabadmin.util;

import com.vallalor.crypto.util.IConfigurationCryptoProvider;
import com.elverel.tabadmin.configuration.ConfigurationSettingsImpl;
import com.elverel.tabadmin.configuration.CryptoProviderFactory;
import com.elverel.tabadmin.configuration.IConfigurationSettings;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Path;
import java.util.Map;

/**
 * Reads a workgroup.yml whose secrets may be stored encrypted: the values come back decrypted with
 * the provider that the file's own crypto settings name.
 */
public final class CryptoWorkgroupFile {

    private CryptoWorkgroupFile() {
    }

    public static IConfigurationSettings load(Path workgroupYml) throws IOException {
        IConfigurationSettings settings =
            ConfigurationSettingsImpl.newConfigurationSettingsFromFile(workgroupYml, CryptoProviderFactory.getNoOpCryptoProvider());
        IConfigurationCryptoProvider cryptoProvider;
        try {
            cryptoProvider = CryptoProviderFactory.constructConfigurationCryptoProviderFromWorkgroupConfigSettings(settings);
        } catch (UncheckedIOException e) {
            // The cause is rethrown so callers see the IOException this method declares, not an
            // unchecked wrapper.
            throw e.getCause();
        }
        for (Map.Entry<String, Object> entry : settings.entrySet()) {
            // Writes back through the entry, so the returned settings object is the one that was
            // loaded, now holding the provider's values.
            entry.setValue(cryptoProvider.decryptValueIfNecessary(entry.getKey(), entry.getValue()));
        }
        return settings;
    }
}
