package com.vallalor.loom.common;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * The flow document features this process has turned on ({@link #initialize(Map)}); a flag not
 * given is off.
 */
public final class FeatureFlags {

    /** Documents of releases after the server's own are accepted. */
    public static final String FUTURE_FEATURE_FLAG = "futureFeature";
    /** Flow documents carry thumbnails. */
    public static final String FLOW_THUMBNAILS_FEATURE_FLAG = "flowThumbnails";

    private static volatile Map<String, Boolean> s_flags = Collections.emptyMap();

    private FeatureFlags() {
    }

    public static void initialize(Map<String, Boolean> flags) {
        s_flags = Collections.unmodifiableMap(new HashMap<>(flags));
    }

    public static boolean isEnabled(String flag) {
        return Boolean.TRUE.equals(s_flags.get(flag));
    }
}
