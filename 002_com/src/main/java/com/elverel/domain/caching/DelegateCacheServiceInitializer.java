package com.elverel.domain.caching;

import com.google.common.base.Optional;
import com.elverel.server.status.reporting.ServerStatusInfo;
import com.elverel.server.status.reporting.TableauErrorCode;
import com.elverel.server.status.reporting.TableauErrorSource;
import com.elverel.server.status.reporting.TableauRuntimeException;
import com.elverel.server.status.reporting.TableauStatusCode;

import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Phaser;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A decorator that wraps an ICacheService implementation to block access calls until the wrapped cache is initialized.
 * It also prevents calling {@link #shutdown()} while there are still pending requests for the underlying cache to avoid
 * race conditions.
 */
public class DelegateCacheServiceInitializer<KeyType, ValueType> implements ICacheService<KeyType, ValueType> {

    /**
     * This class should be thread safe.
     */
    private final ICacheService<KeyType, ValueType> m_delegate;
    private final CountDownLatch m_initLatch;
    /**
     * Parties are the init thread's registration, which shutdown arrives with, plus one per call
     * currently inside the delegate.
     */
    private final Phaser m_inUsePhaser;
    private final long m_initTimeoutInSec;
    /**
     * Volatile because the init and shutdown threads write it and every caller thread reads it.
     */
    private volatile boolean m_valid;
    private final Logger m_logger;

    /**
     * Creates a new initializer.
     * @param delegate
     *        the delegate.
     * @param initTimeoutInSec
     *        the maximum time to wait for the underlying cache to finish initialization before allowing any other access calls (in seconds).
     */
    public DelegateCacheServiceInitializer(ICacheService<KeyType, ValueType> delegate, long initTimeoutInSec) {
        m_delegate = delegate;
        m_initLatch = new CountDownLatch(1);
        m_inUsePhaser = new Phaser();
        m_initTimeoutInSec = initTimeoutInSec;
        m_valid = false;
        m_logger = LoggerFactory.getLogger(DelegateCacheServiceInitializer.class);
    }

    @Override
    public void initialize() {
        // Returns at once. The delegate initializes on a background thread, and callers block in
        // waitUntilInitialized until it is done.
        new Thread(() -> {
            try {
                // If this throws, m_valid stays false and the latch is never released. Unbounded
                // waits then never return, and bounded ones end in IllegalStateException.
                m_delegate.initialize();
                // Register the party that shutdown arrives with
                m_inUsePhaser.register();
                // Caller can start using the cache after this point
                m_valid = true;
                // m_valid is set before the countdown, so a released waiter always passes
                // throwIfNotValid.
                m_initLatch.countDown();
            } catch (Exception ex) {
                m_logger.error("Error initializing cache service.", ex);
            }
        }).start();
    }

    @Override
    public void shutdown() {
        // Shutdown before successful initialization throws here. So does a repeat call once the
        // first shutdown has cleared m_valid.
        waitUntilInitialized();
        throwIfNotValid();
        // Shutdown is asynchronous: this returns before the delegate is shut down. Calls that pass
        // the validity check before m_valid is cleared still run.
        new Thread(() -> {
            try {
                // Prevent the caller from invoking, while advising clients that we are no longer valid.
                m_valid = false;
                // Wait on the underlying cache usages before shutting down.
                m_inUsePhaser.arriveAndAwaitAdvance();
                m_delegate.shutdown();
            } catch (Exception ex) {
                m_logger.error("Error shutting down cache service.", ex);
            }
        }).start();
    }


    @Override
    public void store(KeyType key, ValueType val) {
        waitUntilInitialized();
        throwIfNotValid();
        // The caller's thread is in use
        m_inUsePhaser.register();
        try {
            throwIfNotValid();
            m_delegate.store(key, val);
        } finally {
            // The caller's thread is no longer in use
            m_inUsePhaser.arriveAndDeregister();
        }
    }

    @Override
    public void store(KeyType key, ValueType val, int ttlSeconds) {
        waitUntilInitialized();
        throwIfNotValid();
        // The caller's thread is in use
        m_inUsePhaser.register();
        try {
            throwIfNotValid();
            m_delegate.store(key, val, ttlSeconds);
        } finally {
            // The caller's thread is no longer in use
            m_inUsePhaser.arriveAndDeregister();
        }
    }

    @Override
    public Optional<ValueType> load(KeyType key) {
        waitUntilInitialized();
        throwIfNotValid();
        // The caller's thread is in use
        m_inUsePhaser.register();
        try {
            throwIfNotValid();
            return m_delegate.load(key);
        } finally {
            // The caller's thread is no longer in use
            m_inUsePhaser.arriveAndDeregister();
        }
    }

    @Override
    public void drop(KeyType key) {
        waitUntilInitialized();
        throwIfNotValid();
        // The caller's thread is in use
        m_inUsePhaser.register();
        try {
            throwIfNotValid();
            m_delegate.drop(key);
        } finally {
            // The caller's thread is no longer in use
            m_inUsePhaser.arriveAndDeregister();
        }
    }

    private void waitUntilInitialized() {
        try {
            // A negative timeout waits indefinitely, and zero does not wait at all.
            if (m_initTimeoutInSec < 0) {
                // The server won't handle requests until it is completely initialized.
                m_initLatch.await();
            } else {
                boolean completed = m_initLatch.await(m_initTimeoutInSec, TimeUnit.SECONDS);
                // Timing out only logs. The caller then fails in throwIfNotValid with
                // IllegalStateException.
                if (!completed) {
                    m_logger.error("Waiting time elapsed before the cache service has been initialized.");
                }
            }
        } catch (InterruptedException e) {
            // Interruption is rethrown as an unchecked TableauRuntimeException, with the interrupt
            // as its cause.
            throw new TableauRuntimeException(
                new ServerStatusInfo(new TableauErrorCode(-1668806158),
                        TableauErrorSource.NeedsClassification,
                        TableauStatusCode.UNKNOWN),
               e);
        }
    }

    private void throwIfNotValid() {
        if (!m_valid) {
            throw new IllegalStateException("Not initialized yet.");
        }
    }

	@Override
	public Map<ValueType, ValueType> loadMap(KeyType key) {
		waitUntilInitialized();
        throwIfNotValid();
        // The caller's thread is in use
        m_inUsePhaser.register();
        try {
            throwIfNotValid();
            return m_delegate.loadMap(key);
        } finally {
            // The caller's thread is no longer in use
            m_inUsePhaser.arriveAndDeregister();
        }
	}

	@Override
	public Set<ValueType> loadSet(KeyType key) {
		waitUntilInitialized();
        throwIfNotValid();
        // The caller's thread is in use
        m_inUsePhaser.register();
        try {
            throwIfNotValid();
            return m_delegate.loadSet(key);
        } finally {
            // The caller's thread is no longer in use
            m_inUsePhaser.arriveAndDeregister();
        }
	}

	@Override
	public List<ValueType> loadList(KeyType key) {
		waitUntilInitialized();
        throwIfNotValid();
        // The caller's thread is in use
        m_inUsePhaser.register();
        try {
            throwIfNotValid();
            return m_delegate.loadList(key);
        } finally {
            // The caller's thread is no longer in use
            m_inUsePhaser.arriveAndDeregister();
        }
	}

}
