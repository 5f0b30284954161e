/*
 * Fluent builder for AsyncSendEmailService. Its setters override the defaults of 50 workers, a
 * 1,000-entry queue and a 1,000 ms idle timeout, and create builds a new thread pool and service
 * on each call. Monitoring starts as the deactivated monitor until withMonitoring replaces it. The
 * pool uses one value for both core and maximum threads together with a bounded queue. With the
 * defaults, 50 emails send at once and 1,000 wait, so the next one is rejected.
 */
package com.elverel.domain.notifications.service.async;

import com.google.common.util.concurrent.ThreadFactoryBuilder;
import com.elverel.domain.notifications.service.IAsyncSendEmailService;
import com.elverel.domain.notifications.service.ISendEmailService;
import com.elverel.domain.notifications.service.async.monitoring.IAsyncSendEmailServiceMonitor;

import java.util.Objects;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class AsyncSendEmailServiceBuilder {
	static final int DEFAULT_MAX_WORKER_THREADS = 50;
	static final int DEFAULT_TIMEOUT_FREE_WORKERS_AFTER_MILLISECONDS = 1_000;
	static final int DEFAULT_MAX_EMAIL_QUEUE_SIZE = 1_000;

	private final ISendEmailService m_synchronousEmailService;
    private int m_maxWorkerThreads = DEFAULT_MAX_WORKER_THREADS;
    private int m_timeoutFreeWorkersInMs = DEFAULT_TIMEOUT_FREE_WORKERS_AFTER_MILLISECONDS;
    private int m_maxEmailQueueSize = DEFAULT_MAX_EMAIL_QUEUE_SIZE;
    private IAsyncSendEmailServiceMonitor m_monitoring;
	 
	
    public AsyncSendEmailServiceBuilder( ISendEmailService synchronousEmailService ) {
		Objects.requireNonNull(synchronousEmailService);
    	m_monitoring = IAsyncSendEmailServiceMonitor.deactivated();
    	m_synchronousEmailService = synchronousEmailService;
    }
	
	public static AsyncSendEmailServiceBuilder builder( ISendEmailService synchronousEmailService ) {
		return new AsyncSendEmailServiceBuilder( synchronousEmailService );
	}
	
	/**
	 * The value is not checked here. A value below 1 is stored and later makes the
	 * ThreadPoolExecutor constructor in create throw IllegalArgumentException.
	 */
	public AsyncSendEmailServiceBuilder withMaxWorkerThreads( int maxWorkerThreads ) {
		m_maxWorkerThreads = maxWorkerThreads;
		return this;
	}
	
	/**
	 * Sets the LinkedBlockingQueue capacity; a value below 1 makes create throw
	 * IllegalArgumentException.
	 */
	public AsyncSendEmailServiceBuilder withMaxEmailQueueSize( int m_maxEmailQueueSize ) {
		this.m_maxEmailQueueSize = m_maxEmailQueueSize;
		return this;
	}
	
	/**
	 * Used as the pool's keep-alive time. Because core threads are allowed to time out, it must be
	 * above 0 or allowCoreThreadTimeOut throws IllegalArgumentException.
	 */
	public AsyncSendEmailServiceBuilder withFreeWorkerTimeout( int freeWorkerTimeoutInMilliseconds ) {
		m_timeoutFreeWorkersInMs = freeWorkerTimeoutInMilliseconds;
		return this;
	}
	
	public AsyncSendEmailServiceBuilder withMonitoring( IAsyncSendEmailServiceMonitor monitoring ) {
		Objects.requireNonNull(monitoring);
		m_monitoring = monitoring;
		return this;
	}

    public IAsyncSendEmailService create() {
        ThreadPoolExecutor executor = createThreadPoolExecutor();
        return new AsyncSendEmailService( m_synchronousEmailService, executor, m_monitoring );
    }

	private ThreadPoolExecutor createThreadPoolExecutor() {
		ThreadFactory threadFactory = createThreadFactory();
		BlockingQueue<Runnable> queue = createWorkQueue();
		return createThreadPoolExecutor(threadFactory, queue);
	}

    private ThreadFactory createThreadFactory() {
		return new ThreadFactoryBuilder().setNameFormat("Tableau-SendEmails-%d").build();
	}

	private BlockingQueue<Runnable> createWorkQueue() {
		return new LinkedBlockingQueue<>(m_maxEmailQueueSize);
	}

	private ThreadPoolExecutor createThreadPoolExecutor(ThreadFactory threadFactory, BlockingQueue<Runnable> queue) {
		ThreadPoolExecutor threadPoolExecutor = new ThreadPoolExecutor(m_maxWorkerThreads, m_maxWorkerThreads, m_timeoutFreeWorkersInMs,
				TimeUnit.MILLISECONDS, queue, threadFactory);
		// Since core and maximum sizes are equal, this is what lets idle workers end after the
		// timeout. An idle pool can then shrink to no threads, and execute starts new ones as
		// needed.
		threadPoolExecutor.allowCoreThreadTimeOut(true);
		return threadPoolExecutor;
	}
	
}
