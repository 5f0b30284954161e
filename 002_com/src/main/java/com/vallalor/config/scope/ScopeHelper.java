package com.vallalor.config.scope;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Builds the scope of a configuration lookup: the site and user asking.
 */
public class ScopeHelper extends HashMap<String, Object> {

    public static final String SITE_LUID = "siteLuid";
    public static final String USER_LUID = "userLuid";

    /** The scope of a server-wide lookup. */
    public static final Map<String, Object> SERVER_SCOPE = Collections.emptyMap();

    public ScopeHelper withSiteLuid(String siteLuid) {
        put(SITE_LUID, siteLuid);
        return this;
    }

    public ScopeHelper withUserLuid(String userLuid) {
        put(USER_LUID, userLuid);
        return this;
    }

    public Map<String, Object> toMap() {
        return new HashMap<>(this);
    }
}
