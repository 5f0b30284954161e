package com.elverel.security.windows;

import com.elverel.domain.user.UserIdentity;

/**
 * Reads the forms a Windows account name is written in: "DOMAIN\\user", "user@domain", or a bare
 * "user" in the default domain.
 */
public final class WindowsIdentityUtil {

    /** The domain and user name of the account (no identity provider). */
    public static UserIdentity splitUsernameDomainString(String username, String defaultDomain) {
        if (username == null) {
            return new UserIdentity(null, defaultDomain, null);
        }
        int backslash = username.indexOf('\\');
        if (backslash >= 0) {
            return new UserIdentity(null, username.substring(0, backslash), username.substring(backslash + 1));
        }
        int at = username.lastIndexOf('@');
        if (at > 0) {
            return new UserIdentity(null, username.substring(at + 1), username.substring(0, at));
        }
        return new UserIdentity(null, defaultDomain, username);
    }

    private WindowsIdentityUtil() {
    }
}
