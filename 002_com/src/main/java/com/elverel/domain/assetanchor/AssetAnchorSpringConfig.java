/*
 * Supplies two beans for asset anchor lookups: a DatabaseAssetMarshaller taken from a Guice
 * injector built only from MarshallerModule, and the fixed-size pool that AssetAnchorService
 * requests by name.
 */
package com.elverel.domain.assetanchor;

import com.google.inject.Guice;
import com.google.inject.Injector;
import com.vallalor.core.config.IAppConfig;
import com.vallalor.databaseasset.marshaller.DatabaseAssetMarshaller;
import com.vallalor.databaseasset.marshaller.modules.MarshallerModule;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

@Configuration
public class AssetAnchorSpringConfig {
	@Bean
	public DatabaseAssetMarshaller databaseAssetMarshaller() {
		Injector injector = Guice.createInjector(new MarshallerModule());
		return injector.getInstance(DatabaseAssetMarshaller.class);
	}

	@Bean(name = "assetanchor.executorService")
	public ExecutorService executorService(IAppConfig appConfig) {
		// Executors.newFixedThreadPool throws IllegalArgumentException for a size of zero or less,
		// which fails context startup.
		int threadPoolSize = appConfig.getInt("assetanchorservice.request.threadpool.size");
		return Executors.newFixedThreadPool(threadPoolSize);
	}
}
