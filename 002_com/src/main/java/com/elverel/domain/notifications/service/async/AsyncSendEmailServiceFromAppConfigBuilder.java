/*
 * Builds AsyncSendEmailService from application config. It reads three integer properties for
 * worker count, queue size and idle timeout and passes them, with a combined monitor, to
 * AsyncSendEmailServiceBuilder. Any RuntimeException raised while reading the config or building
 * the pool is logged and rethrown as FailedToCreateAsyncEmailServiceException, so the caller
 * catches a single failure type.
 */
package com.elverel.domain.notifications.service.async;

import com.vallalor.core.config.IAppConfig;
import com.elverel.domain.notifications.service.IAsyncSendEmailService;
import com.elverel.domain.notifications.service.ISendEmailService;
import com.elverel.domain.notifications.service.async.monitoring.AsyncEmailServiceDispatcherMonitor;
import com.elverel.domain.notifications.service.async.monitoring.AsyncEmailServiceNewrelicMonitor;
import com.elverel.domain.notifications.service.async.monitoring.AsyncEmailServiceTableauInstrumentedMonitor;
import com.elverel.domain.notifications.service.async.monitoring.IAsyncSendEmailServiceMonitor;

import java.util.Arrays;
import java.util.List;
import java.util.Objects;

import javax.annotation.Nonnull;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AsyncSendEmailServiceFromAppConfigBuilder {
	private final IAppConfig m_appConfig;
	private final ISendEmailService m_synchronousEmailService;
    private final Logger m_logger = LoggerFactory.getLogger(AsyncSendEmailServiceFromAppConfigBuilder.class);
	
	public AsyncSendEmailServiceFromAppConfigBuilder( @Nonnull IAppConfig appConfig, @Nonnull ISendEmailService synchronousEmailService ) {
		Objects.requireNonNull(appConfig);
		Objects.requireNonNull(synchronousEmailService);
		m_appConfig = appConfig;
		m_synchronousEmailService = synchronousEmailService;
	}

	/**
	 * Each call builds a new thread pool, so two calls yield two independent services.
	 */
	public IAsyncSendEmailService createAsyncService() {
		try {
			return doCreateService();
		} catch ( RuntimeException e ) {
			m_logger.error("Failed to create SMTP service.", e);
			throw new FailedToCreateAsyncEmailServiceException("Failed to create AsyncSendEmailService.", e);
		}
    }

	/**
	 * The setter order does not matter, because create reads all the collected settings only at
	 * the end of the chain.
	 */
	private IAsyncSendEmailService doCreateService() {
        return AsyncSendEmailServiceBuilder.builder( m_synchronousEmailService )
				.withMonitoring( createMonitoring() )
				.withMaxWorkerThreads( getMaxNumberOfThreads() )
				.withFreeWorkerTimeout( getWorkerTimeout() )
				.withMaxEmailQueueSize( getMaxQueueSize() )
                .create();
	}

	/**
	 * Both monitors are wrapped in one AsyncEmailServiceDispatcherMonitor, which is the single
	 * monitor the service receives; a new set is made on every build.
	 */
	private IAsyncSendEmailServiceMonitor createMonitoring() {
		List<IAsyncSendEmailServiceMonitor> monitors = Arrays.asList(
				new AsyncEmailServiceNewrelicMonitor(),
				new AsyncEmailServiceTableauInstrumentedMonitor()
		);
		return new AsyncEmailServiceDispatcherMonitor(monitors);
	}

	private int getMaxNumberOfThreads() {
		final String maxWorkerThreadsProperty = "svcmonitor.notification.smtp.service.max_worker_threads";
		return getFromProperties( maxWorkerThreadsProperty );
	}

	private int getMaxQueueSize() {
		final String maxEmailQueueSize = "svcmonitor.notification.smtp.service.max_queue_size";
		return getFromProperties( maxEmailQueueSize );
	}

	private int getWorkerTimeout() {
		final String workerTimeoutInMlsProperty = "svcmonitor.notification.smtp.service.timeout_free_worker_threads_millis";
		return getFromProperties( workerTimeoutInMlsProperty );
	}

	/**
	 * No default or range check is applied. The value from getInt goes straight to the builder,
	 * and if getInt throws a RuntimeException, createAsyncService wraps it.
	 */
	private int getFromProperties( String propertyKey ) {
		int maxThreads = m_appConfig.getInt(propertyKey);
		m_logger.info("Retrieved property: {} = {}", propertyKey, maxThreads);
		return maxThreads;
	}

	/**
	 * The constructor is package-private, so only this package creates the exception; the original
	 * exception is kept as its cause.
	 */
	public static class FailedToCreateAsyncEmailServiceException extends RuntimeException {
		FailedToCreateAsyncEmailServiceException( String details, RuntimeException originalException) {
			super(details, originalException);
		}
	}
}
