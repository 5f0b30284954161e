/*
 * Wraps a LaunchDarkly server client and returns flag values as Gson types or strings. The client
 * is either passed in ready-made or built from an SDK key plus optional stream and events URIs,
 * read from app config or from a settings map. isFlagKnown, stringVariation, jsonVariation and
 * allFlags forward to that one client. They convert each LDValue by serializing it to JSON text
 * and parsing that text with Gson.
 */
package com.elverel.features.client;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.launchdarkly.sdk.LDUser;
import com.launchdarkly.sdk.LDValue;
import com.launchdarkly.sdk.server.Components;
import com.launchdarkly.sdk.server.LDClient;
import com.launchdarkly.sdk.server.LDConfig;
import com.vallalor.core.config.IAppConfig;

import java.net.URI;
import java.util.HashMap;
import java.util.Map;

import org.checkerframework.checker.nullness.qual.NonNull;
import org.checkerframework.checker.nullness.qual.Nullable;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Wrapper for the launch darkly client to allow another custom layer
 * on top of it (if needed) and for easy testing
 */
public class LDClientWrapper {

    // AppConfig keys for the launch darkly settings
    protected static final String APPCONFIG_LD_SDKKEY_KEY = "saas.launchdarkly.sdkkey";
    protected static final String APPCONFIG_LD_BASE_URI_KEY = "saas.launchdarkly.baseuri";
    protected static final String APPCONFIG_LD_STREAM_URI_KEY = "saas.launchdarkly.streamuri";
    protected static final String APPCONFIG_LD_EVENTS_URI_KEY = "saas.launchdarkly.eventsuri";

    private static final Logger LOG = LoggerFactory.getLogger(LDClientWrapper.class);
    private final LDClient m_ldClient;

    /**
     * Uses the given client as is; no config is read and no null check is made.
     */
    public LDClientWrapper(LDClient ldClient) {
        m_ldClient = ldClient;
    }

    /**
     * Fails with IllegalArgumentException when the config is null or the SDK key is missing or
     * empty. The URI keys are optional, and an absent one is stored as a null map value.
     */
    public LDClientWrapper(@NonNull IAppConfig appConfig) {
        if (appConfig == null) {
            throw new IllegalArgumentException("AppConfig must be provided");
        }

        String ldSDKKey = getOptionalString(appConfig, APPCONFIG_LD_SDKKEY_KEY);
        if (isNullOrEmpty(ldSDKKey)) {
            throw new IllegalArgumentException(
                    String.format("A LaunchDarkly SDK key must be provided via the %s in app config", APPCONFIG_LD_SDKKEY_KEY));
        }

        Map<String, String> settings = new HashMap<>();
        settings.put(APPCONFIG_LD_BASE_URI_KEY, getOptionalString(appConfig,APPCONFIG_LD_BASE_URI_KEY));
        settings.put(APPCONFIG_LD_STREAM_URI_KEY, getOptionalString(appConfig,APPCONFIG_LD_STREAM_URI_KEY));
        settings.put(APPCONFIG_LD_EVENTS_URI_KEY, getOptionalString(appConfig,APPCONFIG_LD_EVENTS_URI_KEY));

        m_ldClient = buildLDClient(ldSDKKey, settings);
    }


    public LDClientWrapper(@NonNull String ldSDKKey, @Nullable Map<String, String> settings) {
        m_ldClient = buildLDClient(ldSDKKey, settings);
    }

    /**
     * Starts from SDK defaults and only overrides the stream and events base URIs when their
     * settings are non-empty, so null or empty values keep the defaults. URI.create throws
     * IllegalArgumentException on a malformed string. A null map skips every override.
     */
    private static LDClient buildLDClient(@NonNull String ldSDKKey, @Nullable Map<String, String> settings) {
        LDConfig.Builder builder = new LDConfig.Builder();

        if (settings != null) {
            String ldStreamUri = settings.getOrDefault(APPCONFIG_LD_STREAM_URI_KEY, null);
            if (!isNullOrEmpty(ldStreamUri)) {
                builder.dataSource(
                        Components
                                .streamingDataSource()
                                .baseURI(URI.create(ldStreamUri)));
            }

            String ldEventsUri = settings.getOrDefault(APPCONFIG_LD_EVENTS_URI_KEY, null);
            if (!isNullOrEmpty(ldEventsUri)) {
                builder.events(Components
                        .sendEvents()
                        .baseURI(URI.create(ldEventsUri)));
            }
            LOG.info("Initializing Launch Darkly client with customized settings =" + settings);
        } else {
            LOG.info("Initializing Launch Darkly client with default settings");
        }

        return new LDClient(ldSDKKey, builder.build());
    }

    /**
     * Only null and "" count as empty; a whitespace-only string such as " " is treated as a real
     * value.
     */
    public static boolean isNullOrEmpty(String s) {
        return (s == null || s.length() == 0);
    }

    /**
     * Any exception from getString is logged and turned into null, so a missing key and any other
     * lookup failure look the same to callers.
     */
    private static String getOptionalString(@NonNull IAppConfig config, @NonNull String keyname) {
        String value = null;
        try {
            value = config.getString(keyname);
        } catch (Exception e) {
            LOG.info(keyname + " was not found");
        }
        return value;
    }

    public boolean isFlagKnown(String featureName) {
        return m_ldClient.isFlagKnown(featureName);
    }

    /**
     * Evaluates with a JSON-null default, so a JSON-null result falls back to defaultValue.
     * Otherwise scalars lose their JSON quoting and objects keep it: a JSON string "abc" gives
     * abc, true gives "true", and {"a":1} gives the text {"a":1}.
     */
    public String stringVariation(String featureName, LDUser ldUser, String defaultValue) {
        com.launchdarkly.sdk.LDValue ldValue = m_ldClient.jsonValueVariation(featureName, ldUser, null);
        // if ldValue is null (JSON null), then the default value should be returned
        if (ldValue.isNull()) {
            return defaultValue;
        } else {
            // at this point, the ldValue could be a JSON scalar or a JSON object
            JsonElement json = JsonParser.parseString(ldValue.toJsonString());
            // if ldValue is a scalar, extract its string value
            // if ldValue is a JSON object, then provide a string representation of the JSON
            return json.isJsonPrimitive() ? json.getAsString() : json.toString();
        }
    }

    /**
     * The default is carried across by its JSON text, and the result is reparsed. A JSON-null
     * result comes back as Gson's JsonNull, not Java null.
     */
    public JsonElement jsonVariation(String featureName, LDUser ldUser, @Nullable JsonElement defaultValue) {
        LDValue defaultLdValue = defaultValue == null
                ? LDValue.ofNull()
                : LDValue.parse(defaultValue.toString());
        return JsonParser.parseString(
                m_ldClient.jsonValueVariation(featureName, ldUser, defaultLdValue).toJsonString());
    }

    /**
     * Flags whose value is JSON null are stored as Java null map entries, so containsKey is true
     * but get returns null for them.
     */
    public Map<String, JsonElement> allFlags(LDUser ldUser) {
        Map<String, LDValue> flags = m_ldClient.allFlagsState(ldUser).toValuesMap();
        Map<String, JsonElement> jsonFlags = new HashMap<>();
        flags.forEach((String flagName, LDValue flagValue) -> {
            JsonElement element = jsonFlags.put(
                    flagName,
                    flagValue.isNull() ? null : JsonParser.parseString(flagValue.toJsonString()));
        });
        return jsonFlags;
    }
}
