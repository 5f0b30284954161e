package com.vallalor.config.scope;

import java.util.HashMap;

/**
 * The scope of a configuration lookup: pod, site and any custom attributes.
 */
public class Scope extends HashMap<String, Object> {

    public static final String POD_NAME = "podName";

    public Scope withPodName(String podName) {
        put(POD_NAME, podName);
        return this;
    }

    public Scope withSiteLuid(String siteLuid) {
        put(ScopeHelper.SITE_LUID, siteLuid);
        return this;
    }

    public Scope withCustom(String name, Object value) {
        put(name, value);
        return this;
    }
}
