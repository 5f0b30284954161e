/*
 * Resolves configuration keys as LaunchDarkly flags through one LDClient created from the
 * application's SDK key. Each lookup turns the scope map into an LDUser and asks for the flag's
 * JSON value, with JSON null as the default. A null result becomes an empty Optional, so a
 * composite source can move on to its next source.
 */
package com.vallalor.config.source.launchdarkly;

import com.launchdarkly.sdk.LDUser;
import com.launchdarkly.sdk.LDValue;
import com.launchdarkly.sdk.server.LDClient;
import com.vallalor.config.IConfigSource;
import com.vallalor.config.scope.Scope;
import com.vallalor.config.scope.ScopeHelper;
import com.vallalor.core.config.IAppConfig;

import java.util.Map;
import java.util.Objects;
import java.util.Optional;

/**
 * Configuration values from LaunchDarkly flags. The scope becomes the LaunchDarkly user: keyed by
 * the user luid, else the site luid, else the pod name, with every scope attribute (and the pod
 * name) as a custom attribute.
 */
public class LaunchDarklySource implements IConfigSource {

    public static final String SDK_KEY = "saas.launchdarkly.sdkkey";
    static final String SERVER_USER_KEY = "server";

    private final LDClient m_client;
    private final String m_podName;

    private LaunchDarklySource(LDClient client, String podName) {
        m_client = client;
        m_podName = podName;
    }

    public static Builder builder() {
        return new Builder();
    }

    @Override
    public Optional<String> getValue(String key, Map<String, ?> scope) {
        LDValue value = m_client.jsonValueVariation(key, toUser(scope), LDValue.ofNull());
        if (value == null || value.isNull()) {
            return Optional.empty();
        }
        // String flags come back as their text and all other values as JSON text; for example, a
        // flag of 5 gives "5" and true gives "true", which getInt and getBool then parse.
        return Optional.of(value.isString() ? value.stringValue() : value.toJsonString());
    }

    private LDUser toUser(Map<String, ?> scope) {
        // Key choice: with scope {siteLuid: s1, podName: p2} and no user luid, the key is s1; with
        // only podName it is p2; with an empty scope it is this process's pod name, or "server"
        // when that is null too.
        Object key = scope.get(ScopeHelper.USER_LUID);
        if (key == null) {
            key = scope.get(ScopeHelper.SITE_LUID);
        }
        if (key == null) {
            key = scope.get(Scope.POD_NAME) != null ? scope.get(Scope.POD_NAME) : m_podName;
        }
        LDUser.Builder user = new LDUser.Builder(key == null ? SERVER_USER_KEY : key.toString());
        // The process pod is added first, so a podName entry in the scope replaces it among the
        // custom attributes added below.
        if (m_podName != null) {
            user.custom(Scope.POD_NAME, m_podName);
        }
        // Null values are skipped and all others are sent as text, so flag rules see every scope
        // attribute as a string.
        scope.forEach((name, value) -> {
            if (value != null) {
                user.custom(name, value.toString());
            }
        });
        return user.build();
    }

    public static class Builder {
        private IAppConfig m_appConfig;
        private String m_podName;

        public Builder withAppConfig(IAppConfig appConfig) {
            m_appConfig = appConfig;
            return this;
        }

        /** The pod this process runs in, or null. */
        public Builder withPodName(String podName) {
            m_podName = podName;
            return this;
        }

        public LaunchDarklySource build() {
            // Building reads the SDK key from the application configuration and creates the client
            // right away; without appConfig, build fails with NullPointerException before any
            // client exists.
            Objects.requireNonNull(m_appConfig, "appConfig");
            return new LaunchDarklySource(new LDClient(m_appConfig.getString(SDK_KEY)), m_podName);
        }
    }
}
