/*
 * Builds the shared StaticAssets bean from application config. The asset host, SSL setting and CDN
 * URL prefix are read as strings and set on it once, when Spring creates the bean.
 */
package com.elverel.controller.vizql;

import com.vallalor.core.config.IAppConfig;
import com.elverel.controller.vizql.util.StaticAssets;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

/**
 * Centralize config of static assets.
 */
@Configuration
public class StaticAssetsConfig {

    @Autowired
    @Bean
    public StaticAssets staticAssets(final IAppConfig app) {
        final StaticAssets staticAssets = new StaticAssets(app);
        String assetHost = app.getString("asset_host");
        staticAssets.setAssetHost(assetHost);
        // ssl.enabled is passed on as the raw string and is not parsed into a boolean here.
        String sslEnabled = app.getString("ssl.enabled");
        staticAssets.setSslEnabled(sslEnabled);
        String cdnUrlPrefix = app.getString("vizqlserver.cdn_vizql_url_prefix");
        staticAssets.setCdnUrlPrefix(cdnUrlPrefix);

        return staticAssets;
    }

}
