/*
 * Package-private unchecked exception that passes its message straight to RuntimeException.
 */
package com.elverel.domain.keychain;

class DuplicateGlobalKeychainForServerException extends RuntimeException {
    public DuplicateGlobalKeychainForServerException(String msg) {
        super(msg);
    }
}
