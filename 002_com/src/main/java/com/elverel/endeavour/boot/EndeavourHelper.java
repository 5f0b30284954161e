package com.elverel.endeavour.boot;

import com.google.common.base.Strings;
import com.google.common.hash.Hashing;
import com.vallalor.core.config.IAppConfig;
import com.elverel.core.FeatureFlags;
import com.elverel.endeavour.client.Endeavour;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class EndeavourHelper {

    private static final String LOG_PREFIX = "[endeavour-edpa-007]";
    private static final Logger LOGGER = LoggerFactory.getLogger(EndeavourHelper.class);

    /**
     * Null until setAppConfig is called. Until then isEndeavourEnabled returns false and
     * checkContext does nothing.
     */
    private static IAppConfig s_app;

    static void setAppConfig(IAppConfig app) {
        s_app = app;
    }

    /**
     * Check if Endeavour is enabled using the EndeavourJava feature flag.
     *
     * @return true if the EndeavourJava feature flag is set, otherwise false.
     */
    public static boolean isEndeavourEnabled() {
        if (s_app == null) {
            LOGGER.info("AppConfig not set.");
            return false;
        }
        return FeatureFlags.isFeatureFlagSet(s_app, "EndeavourJava");
    }

    /**
     * Validate if the current span has span context set.
     */
    public static void checkContext() {
        // Returning early means the tracer is only queried when the config is set and the logs
        // flag is on.
        if (s_app == null || !FeatureFlags.isFeatureFlagSet(s_app, "EndeavourJavaLogs")) {
            return;
        }
        // Validate for span context before recording span
        boolean isSpanContextValid = Endeavour.getTracer()
                .getCurrentSpan().getContext().isValid();
        if (!isSpanContextValid) {
            LOGGER.info("{} Span is missing context. {}", LOG_PREFIX, getStackTrace());
        }
    }

    /**
     * Hashes the input value with SHA-256.
     *
     * @param value The string to be anonymized
     * @return The hashed string with sha-256, or the input value if it is null or empty.
     */
    public static String anonymizeString(String value) {
        if (Strings.isNullOrEmpty(value)) {
            return value;
        }
        // Gives 64 lowercase hex characters. Equal inputs always hash equally, so anonymized
        // values can still be matched to each other.
        return Hashing.sha256().hashString(value, StandardCharsets.UTF_8).toString();
    }

    private static String getStackTrace() {
        var objects = Arrays.stream(Thread.currentThread().getStackTrace()).toArray();
        // Turns each comma into a newline to put one frame per line. Commas inside a frame's own
        // text are split as well, and the surrounding brackets stay.
        return Arrays.toString(objects).replace(',', '\n');
    }

}
