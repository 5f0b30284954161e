/*
 * Holds the data acceleration settings as one immutable value: callers set values on the nested
 * builder, and build() copies every builder field into the final fields of a new instance. Later
 * builder calls therefore never change an instance that was already built. A value that is never
 * set keeps its Java default of zero, false or null. Most members are plain getters. Two of them
 * derive values: isRunningOnlineOrPublic combines the two deployment flags, and getAWSAccountID
 * picks one of the three stored account ids from the prefix of the pod universe.
 */
package com.elverel.domain.materializedviews;

import java.util.Locale;

/**
 * The data acceleration settings read from the app configuration when the service starts.
 */
public class MaterializedViewsConfigurations {
    private final int m_bloomFilterBuildPeriod;
    private final int m_maxBatchSubmissionCount;
    private final int m_webAuthoringBatchHoldMinutes;
    private final int m_disableInactiveAfterDays;
    /**
     * The three account ids have no getters of their own; they are read only through
     * getAWSAccountID, which returns one of them depending on the universe.
     */
    private final String m_devAWSAccountID;
    private final String m_vnextAWSAccountID;
    private final String m_prodAWSAccountID;
    private final String m_heatMapFileFormatVersion;
    private final String m_podId;
    private final String m_podUniverse;
    private final String m_heatmapS3BucketNamePrefix;
    /**
     * Either flag alone is enough to make isRunningOnlineOrPublic return true. With saas false and
     * public true, the result is true.
     */
    private final boolean m_saasEnabled;
    private final boolean m_publicEnabled;
    private final int m_minScheduledJobsIntervalInMinutes;
    private final int m_jobSosIdRetainPeriodInHour;

    /**
     * Called only from build(). Being nested, it reads the builder's private fields directly, so
     * the builder needs no getters.
     */
    private MaterializedViewsConfigurations(MaterializedViewsConfigurationsBuilder b) {
        m_bloomFilterBuildPeriod = b.m_bloomFilterBuildPeriod;
        m_maxBatchSubmissionCount = b.m_maxBatchSubmissionCount;
        m_webAuthoringBatchHoldMinutes = b.m_webAuthoringBatchHoldMinutes;
        m_disableInactiveAfterDays = b.m_disableInactiveAfterDays;
        m_devAWSAccountID = b.m_devAWSAccountID;
        m_vnextAWSAccountID = b.m_vnextAWSAccountID;
        m_prodAWSAccountID = b.m_prodAWSAccountID;
        m_heatMapFileFormatVersion = b.m_heatMapFileFormatVersion;
        m_podId = b.m_podId;
        m_podUniverse = b.m_podUniverse;
        m_heatmapS3BucketNamePrefix = b.m_heatmapS3BucketNamePrefix;
        m_saasEnabled = b.m_saasEnabled;
        m_publicEnabled = b.m_publicEnabled;
        m_minScheduledJobsIntervalInMinutes = b.m_minScheduledJobsIntervalInMinutes;
        m_jobSosIdRetainPeriodInHour = b.m_jobSosIdRetainPeriodInHour;
    }

    /**
     * Each call returns a fresh builder with every field at its Java default. Values therefore
     * never carry over from one configuration to the next.
     */
    public static MaterializedViewsConfigurationsBuilder builder() {
        return new MaterializedViewsConfigurationsBuilder();
    }

    public int getBloomFilterBuildPeriod() {
        return m_bloomFilterBuildPeriod;
    }

    public int getMaxBatchSubmissionCount() {
        return m_maxBatchSubmissionCount;
    }

    public int getWebAuthoringBatchHoldMinutes() {
        return m_webAuthoringBatchHoldMinutes;
    }

    public int getDisableInactiveAfterDays() {
        return m_disableInactiveAfterDays;
    }

    public String getHeatMapFileFormatVersion() {
        return m_heatMapFileFormatVersion;
    }

    public String getPodId() {
        return m_podId;
    }

    public String getPodUniverse() {
        return m_podUniverse;
    }

    public String getHeatmapS3BucketNamePrefix() {
        return m_heatmapS3BucketNamePrefix;
    }

    public int getMinScheduledJobsIntervalInMinutes() {
        return m_minScheduledJobsIntervalInMinutes;
    }

    public int getJobSosIdRetainPeriodInHour() {
        return m_jobSosIdRetainPeriodInHour;
    }

    /**
     * Online and public deployments are the ones that run as a service.
     */
    public boolean isRunningOnlineOrPublic() {
        return m_saasEnabled || m_publicEnabled;
    }

    /**
     * The account of the pod's universe: the dev or vnext account for those universes, the
     * production account otherwise; null when the pod has no universe.
     */
    public String getAWSAccountID() {
        // Checked first because toLowerCase would throw on a null universe.
        if (m_podUniverse == null) {
            return null;
        }
        // Lower-casing with Locale.ROOT makes the prefix tests case-insensitive whatever the JVM's
        // default locale is. For example, "Vnext-East" becomes "vnext-east" and selects the vnext
        // account.
        final String universe = m_podUniverse.toLowerCase(Locale.ROOT);
        // The prefixes are tested in order, dev first. A universe that begins with "dev" gets the
        // dev account even if "vnext" appears later in the name.
        if (universe.startsWith("dev")) {
            return m_devAWSAccountID;
        }
        if (universe.startsWith("vnext")) {
            return m_vnextAWSAccountID;
        }
        // Any universe matching neither prefix, such as "production", selects the production
        // account.
        return m_prodAWSAccountID;
    }

    /**
     * Mutable and unsynchronized. Each with method overwrites one field and returns the same
     * builder so calls can chain, and setting a value twice keeps the last one. build() may be
     * called repeatedly; each call yields an independent instance from the current values.
     */
    public static final class MaterializedViewsConfigurationsBuilder {
        private int m_bloomFilterBuildPeriod;
        private int m_maxBatchSubmissionCount;
        private int m_webAuthoringBatchHoldMinutes;
        private int m_disableInactiveAfterDays;
        private String m_devAWSAccountID;
        private String m_vnextAWSAccountID;
        private String m_prodAWSAccountID;
        private String m_heatMapFileFormatVersion;
        private String m_podId;
        private String m_podUniverse;
        private String m_heatmapS3BucketNamePrefix;
        private boolean m_saasEnabled;
        private boolean m_publicEnabled;
        private int m_minScheduledJobsIntervalInMinutes;
        private int m_jobSosIdRetainPeriodInHour;

        /**
         * Private, so a builder can only be obtained through
         * MaterializedViewsConfigurations.builder().
         */
        private MaterializedViewsConfigurationsBuilder() {
        }

        public MaterializedViewsConfigurationsBuilder withBloomFilterBuildPeriod(int value) {
            m_bloomFilterBuildPeriod = value;
            return this;
        }

        public MaterializedViewsConfigurationsBuilder withMaxBatchSubmissionCount(int value) {
            m_maxBatchSubmissionCount = value;
            return this;
        }

        public MaterializedViewsConfigurationsBuilder withWebAuthoringBatchHoldMinutes(int value) {
            m_webAuthoringBatchHoldMinutes = value;
            return this;
        }

        public MaterializedViewsConfigurationsBuilder withDisableInactiveAfterDays(int value) {
            m_disableInactiveAfterDays = value;
            return this;
        }

        public MaterializedViewsConfigurationsBuilder withDevAWSAccountID(String value) {
            m_devAWSAccountID = value;
            return this;
        }

        public MaterializedViewsConfigurationsBuilder withVnextAWSAccountID(String value) {
            m_vnextAWSAccountID = value;
            return this;
        }

        public MaterializedViewsConfigurationsBuilder withProdAWSAccountID(String value) {
            m_prodAWSAccountID = value;
            return this;
        }

        public MaterializedViewsConfigurationsBuilder withHeatMapFileFormatVersion(String value) {
            m_heatMapFileFormatVersion = value;
            return this;
        }

        public MaterializedViewsConfigurationsBuilder withPodId(String value) {
            m_podId = value;
            return this;
        }

        public MaterializedViewsConfigurationsBuilder withPodUniverse(String value) {
            m_podUniverse = value;
            return this;
        }

        public MaterializedViewsConfigurationsBuilder withHeatmapS3BucketNamePrefix(String value) {
            m_heatmapS3BucketNamePrefix = value;
            return this;
        }

        public MaterializedViewsConfigurationsBuilder withSaasEnabled(boolean value) {
            m_saasEnabled = value;
            return this;
        }

        public MaterializedViewsConfigurationsBuilder withPublicEnabled(boolean value) {
            m_publicEnabled = value;
            return this;
        }

        public MaterializedViewsConfigurationsBuilder withMinScheduledJobsIntervalInMinutes(int value) {
            m_minScheduledJobsIntervalInMinutes = value;
            return this;
        }

        /**
         * Fills m_jobSosIdRetainPeriodInHour, which getJobSosIdRetainPeriodInHour later returns.
         */
        public MaterializedViewsConfigurationsBuilder withJodSosIdRetainPeriodInHour(int value) {
            m_jobSosIdRetainPeriodInHour = value;
            return this;
        }

        /**
         * Nothing is validated here: zero or negative numbers and null strings pass into the built
         * instance unchanged.
         */
        public MaterializedViewsConfigurations build() {
            return new MaterializedViewsConfigurations(this);
        }
    }
}
