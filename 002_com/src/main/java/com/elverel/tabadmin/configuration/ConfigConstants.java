package com.elverel.tabadmin.configuration;

import com.google.common.collect.ImmutableList;
import com.elverel.solr.Core;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

/**
 * Lists that several services' configuration code shares.
 */
public final class ConfigConstants {

    private ConfigConstants() {
    }

    /**
     * The languages the server is localized into: each locale, then each bare language, as the
     * viewer's localization maps them.
     */
    /**
     * The services the gateway proxies to and follows in service discovery: each one's instances
     * become the gateway's proxy targets.
     */
    public static final List<String> GATEWAY_WATCHED_SERVICES = ImmutableList.of(
        com.elverel.service.ServiceConfiguration.VIZPORTAL.getServiceName(),
        com.elverel.service.ServiceConfiguration.VIZQLSERVER.getServiceName(),
        com.elverel.service.ServiceConfiguration.DATASERVER.getServiceName(),
        com.elverel.service.ServiceConfiguration.FILESTORE.getServiceName());

    public static final List<String> SUPPORTED_LANGUAGES = ImmutableList.of(
        "de_DE", "en_GB", "en_US", "es_ES", "fr_FR", "ga_IE", "it_IT", "ja_JP", "ko_KR", "pt_BR", "zh_CN", "zh_TW",
        "de", "en", "es", "fr", "ga", "it", "ja", "ko", "pt", "zh");

    /** Locales served with the traditional Chinese (zh_TW) localization. */
    public static final List<String> TRADITIONAL_CHINESE_FALLBACK_LANGUAGES = ImmutableList.of("zh_HK", "zh_MO");

    /** The names of the search server's cores. */
    public static final List<String> SOLR_CORES = ImmutableList.copyOf(
        Arrays.stream(Core.values()).map(Core::toString).collect(Collectors.toList()));

    /**
     * Configuration keys that hold a generated internal password and that nothing else has to
     * follow when the value changes (each is read by the services at start or written into their
     * files at deploy), so a fresh random password can replace each while the server is stopped.
     * The ZooKeeper digest logins (zookeeper.tsm.password and the services' *.zookeeper.password)
     * are left out: the ACLs of existing nodes are bound to them.
     */
    public static final List<String> SERVICE_PASSWORD_KEYS = ImmutableList.of(
        // UserSettingsManager.INSTALL_STAGE_CREDENTIALS; GenerateCoreServiceSecretsOperation.generateSecureJMXConfig
        "jmx.user.password",
        // UserSettingsManager.INSTALL_STAGE_CREDENTIALS
        "grpc.request.secret",
        "grpc.response.secret",
        // GenerateCoreServiceSecretsOperation.generateZookeeperMTLSConfig and BootstrapZookeeperConfig;
        // the stores are rebuilt from the certificates at deploy (ZooKeeperKeystoreAndTruststoreDeployer)
        "zookeeper.server.keystore.password",
        "zookeeper.client.keystore.password",
        "zookeeper.truststore.password");

    /**
     * Configuration keys that hold a Base64 256-bit AES key, which the key generator makes anew.
     */
    public static final List<String> SERVER_CONFIG_KEYS_REQUIRING_KEY_GENERATOR = ImmutableList.of(
        // OAuthController.loadSecretKey: the Base64 of a 256-bit AES key
        "vizportal.secret_key");
}
