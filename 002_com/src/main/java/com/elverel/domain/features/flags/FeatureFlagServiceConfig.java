package com.elverel.domain.features.flags;

import com.vallalor.config.IConfigSource;
import com.vallalor.config.source.AppConfigSource;
import com.vallalor.config.source.CompositeSource;
import com.vallalor.config.source.launchdarkly.LaunchDarklySource;
import com.vallalor.core.config.IAppConfig;
import com.vallalor.featureflag.FeatureFlagService;
import com.vallalor.featureflag.IFeatureFlagService;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

/** FeatureFlagServiceConfig configures FeatureFlagService when the application starts. */
@Configuration
public class FeatureFlagServiceConfig {
    private static final Logger LOGGER = LoggerFactory.getLogger(FeatureFlagServiceConfig.class);

    /**
     * Creates IConfigSource instance.
     *
     * @param appConfig application configuration.
     * @return IConfigSource instance.
     */
    @Bean
    public IConfigSource getConfigSource(IAppConfig appConfig) {
        // ldSource is null when LaunchDarkly is disabled or has no sdk key; it is passed to the
        // composite builder as is, alongside the app config source, which is always created.
        LaunchDarklySource ldSource = getLaunchDarklySource(appConfig);
        AppConfigSource appConfigSource = getAppConfigSource(appConfig);
        return CompositeSource.builder()
                .setLdSource(ldSource)
                .setAppConfigSource(appConfigSource)
                .build();
    }

    /**
     * Creates the FeatureFlagService instance, injected both as IFeatureFlagService and as the class
     * (FlowDocumentService takes the class).
     *
     * @param configSource configuration source.
     * @return FeatureFlagService instance.
     */
    @Bean
    public FeatureFlagService featureFlagService(IConfigSource configSource) {
        // Flags are read through the composite source bean built above.
        return new FeatureFlagService(configSource);
    }

    /**
     * Creates a LaunchDarklySource instance.
     *
     * @param appConfig application configuration.
     * @return LaunchDarklySource instance, or null when LaunchDarkly is disabled or has no sdk key.
     */
    private LaunchDarklySource getLaunchDarklySource(IAppConfig appConfig) {
        // LaunchDarkly is opt-in: an absent enabled property counts as false, and null is returned
        // before the sdk key is read.
        if (!appConfig
                .getProperty("saas.launchdarkly.enabled", Boolean.class)
                .orElse(false)) {
            LOGGER.info(
                    "Config Source is not using launchdarkly because it is not enabled");
            return null;
        }
        String sdkKey =
                appConfig
                        .getProperty("saas.launchdarkly.sdkkey", String.class)
                        .orElse("");
        // A missing sdk key and an empty one are treated alike, since the property defaults to "".
        // The key is only checked here; the builder receives the whole appConfig rather than
        // sdkKey.
        if (sdkKey.isEmpty()) {
            LOGGER.info(
                    "Config Source is not using launchdarkly because there is no sdk key");
            return null;
        }
        // The pod name is optional; when the property is absent, null is passed to the builder.
        String podName =
                appConfig
                        .getProperty("launchdarkly.pod.name", String.class)
                        .orElse(null);
        return LaunchDarklySource.builder().withAppConfig(appConfig).withPodName(podName).build();
    }

    /**
     * Creates an AppConfigSource instance.
     *
     * @param appConfig application configuration.
     * @return AppConfigSource instance.
     */
    private AppConfigSource getAppConfigSource(IAppConfig appConfig) {
        return new AppConfigSource(appConfig);
    }
}
