/*
 * Describes one node's environment (cluster, node and configuration names plus a Roots set of
 * directory strings) and reads it from or writes it to JSON through the Json helper. Jackson
 * builds both types through their Builder classes. The outer type uses its annotated constructor,
 * and Roots uses its with-prefixed setters and build, which are Jackson's default builder names.
 * Every with-setter that takes a string, and the outer constructor, reject null or empty strings,
 * so values that pass are non-empty, while roots never set stay null.
 */
package com.elverel.service;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.google.common.base.Preconditions;
import com.google.common.base.Strings;
import com.elverel.json.Json;

import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Path;

@JsonDeserialize(builder = EnvironmentManifest.Builder.class)
public final class EnvironmentManifest
{
    /**
     * Root directories are kept as plain strings with no path checks, and the legacy-paths flag
     * defaults to false.
     */
    @JsonDeserialize(builder = Roots.Builder.class)
    public static final class Roots
    {
        public static final class Builder
        {
            /**
             * Each builder owns one Roots that every with-call fills in place. build hands back
             * that same object, so calls made after build still change it.
             */
            private Roots m_target = new Roots();

            public Builder()
            {
            }

            public Roots build()
            {
                return m_target;
            }

            /**
             * Checks the argument with Guava Preconditions and throws IllegalArgumentException for
             * null or empty input; the six string setters below follow the same pattern.
             */
            public Builder withCache(String value)
            {
                Preconditions.checkArgument(!Strings.isNullOrEmpty(value), "value cannot be null");
                m_target.m_cache = value;
                return this;
            }

            public Builder withConfiguration(String value)
            {
                Preconditions.checkArgument(!Strings.isNullOrEmpty(value), "value cannot be null");
                m_target.m_configuration = value;
                return this;
            }

            public Builder withCrashDump(String value)
            {
                Preconditions.checkArgument(!Strings.isNullOrEmpty(value), "value cannot be null");
                m_target.m_crashDump = value;
                return this;
            }

            public Builder withData(String value)
            {
                Preconditions.checkArgument(!Strings.isNullOrEmpty(value), "value cannot be null");
                m_target.m_data = value;
                return this;
            }

            public Builder withLog(String value)
            {
                Preconditions.checkArgument(!Strings.isNullOrEmpty(value), "value cannot be null");
                m_target.m_log = value;
                return this;
            }

            public Builder withTemp(String value)
            {
                Preconditions.checkArgument(!Strings.isNullOrEmpty(value), "value cannot be null");
                m_target.m_temp = value;
                return this;
            }

            public Builder withInstallDir(String value)
            {
                Preconditions.checkArgument(!Strings.isNullOrEmpty(value), "value cannot be null");
                m_target.m_installDir = value;
                return this;
            }

            /**
             * The only setter without a check, since a boolean has no empty value.
             */
            public Builder withEnableLegacyPaths(boolean value)
            {
                m_target.m_enableLegacyPaths = value;
                return this;
            }
        }

        private String m_cache;
        private String m_crashDump;
        private String m_configuration;
        private String m_data;
        private String m_log;
        private String m_temp;
        private String m_installDir;
        private boolean m_enableLegacyPaths;

        /**
         * Private, so instances come only from Roots.Builder.
         */
        private Roots()
        {
        }

        public String getCache()
        {
            return m_cache;
        }

        public String getConfiguration()
        {
            return m_configuration;
        }

        public String getCrashDump()
        {
            return m_crashDump;
        }

        public String getData()
        {
            return m_data;
        }

        public String getLog()
        {
            return m_log;
        }

        public String getTemp()
        {
            return m_temp;
        }

        public String getInstallDir()
        {
            return m_installDir;
        }

        public boolean getEnableLegacyPaths()
        {
            return m_enableLegacyPaths;
        }
    }

    /**
     * Unlike Roots, all four values are required up front in the constructor, so a built manifest
     * always has them set.
     */
    public static final class Builder
    {
        private EnvironmentManifest m_target = new EnvironmentManifest();

        /**
         * Jackson passes the JSON properties clusterId, nodeId, configName and roots here. A
         * missing or empty string is rejected by checkArgument, and missing roots by checkNotNull.
         */
        @JsonCreator
        public Builder(
                @JsonProperty("clusterId") String clusterId, @JsonProperty("nodeId") String nodeId,
                @JsonProperty("configName") String configName,
                @JsonProperty("roots") EnvironmentManifest.Roots roots)
        {
            Preconditions.checkArgument(!Strings.isNullOrEmpty(clusterId), "clusterId cannot be null");
            Preconditions.checkArgument(!Strings.isNullOrEmpty(nodeId), "nodeId cannot be null");
            Preconditions.checkArgument(!Strings.isNullOrEmpty(configName), "configName cannot be null");
            Preconditions.checkNotNull(roots, "roots cannot be null");
            m_target.m_clusterId = clusterId;
            m_target.m_nodeId = nodeId;
            m_target.m_configName = configName;
            m_target.m_roots = roots;
        }

        public EnvironmentManifest build()
        {
            return m_target;
        }
    }

    private String m_clusterId;
    private String m_nodeId;
    private String m_configName;
    private Roots m_roots;

    /**
     * Private, so a manifest comes only from Builder or from JSON loading.
     */
    private EnvironmentManifest()
    {
    }

    public String getClusterId()
    {
        return m_clusterId;
    }

    public String getNodeId()
    {
        return m_nodeId;
    }

    public String getConfigName()
    {
        return m_configName;
    }

    public Roots getRoots()
    {
        return m_roots;
    }

    /**
     * Both load methods delegate to Json.readValue, which goes through the Builder path above, so
     * validation failures surface from there.
     */
    public static EnvironmentManifest loadJson(Path path)
    {
        return Json.readValue(path, EnvironmentManifest.class);
    }

    public static EnvironmentManifest loadJson(InputStream inStream)
    {
        return Json.readValue(inStream, EnvironmentManifest.class);
    }

    /**
     * Writes pretty-printed JSON through the Json helper, and loadJson reads it back.
     */
    public void saveJson(Path path)
    {
        Json.writePrettyValue(path, this);
    }

    public void saveJson(OutputStream outStream)
    {
        Json.writePrettyValue(outStream, this);
    }
}
