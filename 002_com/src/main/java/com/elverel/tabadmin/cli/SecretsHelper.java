package com.elverel.tabadmin.cli;

/**
 * Gets the user's credentials where the configuration has none.
 */
public final class SecretsHelper {

    private SecretsHelper() {
    }

    /** The name of the user running the tool. */
    public static String getInferredUsername() {
        return System.getProperty("user.name");
    }

    /** Reads a secret from the console without echoing it. */
    public static String getSecretFromConsole(String prompt) {
        java.io.Console console = System.console();
        if (console == null) {
            throw new IllegalStateException("No console to read the secret from");
        }
        char[] secret = console.readPassword("%s", prompt);
        if (secret == null) {
            throw new IllegalStateException("No secret was entered");
        }
        return new String(secret);
    }
}
