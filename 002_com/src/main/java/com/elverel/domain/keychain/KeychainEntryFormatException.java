/*
 * Unchecked exception that only carries a message about entry format.
 */
package com.elverel.domain.keychain;

public class KeychainEntryFormatException extends RuntimeException {
    public KeychainEntryFormatException(String msg) {
        super(msg);
    }
}
