package com.elverel.tabadmin.configuration;

import java.util.Locale;

/**
 * Tells which configuration keys hold secrets: passwords, passphrases, shared secrets and private
 * key contents. Their values are stored encrypted when secure secret storage is on, and their
 * values are never logged. Feature flags are no secrets.
 */
public final class SecretsList {

    public static boolean isSecret(String key) {
        if (key == null || key.startsWith("features.")) {
            return false;
        }
        String lastSegment = key.substring(key.lastIndexOf('.') + 1).toLowerCase(Locale.ROOT);
        if (lastSegment.endsWith("password")) {
            // require_password and the like are switches, not passwords
            return !lastSegment.startsWith("require_");
        }
        return lastSegment.endsWith("secret")
            || lastSegment.endsWith("passphrase")
            || key.endsWith(".key.file_bytes");
    }

    private SecretsList() {
    }
}
