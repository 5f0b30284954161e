package com.elverel.domain.user.auth;

import java.util.regex.Pattern;

/**
 * Helpers for user and group names as directories write them.
 */
public final class IdentityUtils {

    /**
     * Splits an Active Directory down-level name "DOMAIN\name": group 1 is the domain, group 2 the
     * name. A string without a backslash, or with nothing on either side of it, does not match.
     */
    public static final Pattern ACTIVE_DIRECTORY_DOMAIN_TOKENIZER = Pattern.compile("^([^\\\\]+)\\\\(.+)$", Pattern.DOTALL);

    private IdentityUtils() {
    }
}
