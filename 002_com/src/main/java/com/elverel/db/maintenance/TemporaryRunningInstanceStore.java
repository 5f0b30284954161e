/*
 * Keeps at most one PostgreSQL instance per store, keyed by its data directory path, in two fields
 * that are always set or cleared together. createRunningInstance starts a new instance and blocks
 * until it accepts a connection. getRunningTemporaryInstance hands out the held instance, or
 * attaches to whatever runs at a path when nothing is held. destroyRunningTemporaryInstance and
 * the bean's shutdown hook stop the instance and reset the fields. Each path-taking method rejects
 * a path that differs from the held one, so callers must use the same path throughout.
 */
package com.elverel.db.maintenance;

import com.google.common.base.Preconditions;
import com.elverel.db.maintenance.exceptions.DatabaseInstanceNotFoundException;
import com.elverel.db.maintenance.exceptions.DatabaseInstanceNotRunningException;
import com.elverel.service.ServiceEnvironment;
import com.elverel.service.repository.user.StandardRepositoryUser;

import java.sql.SQLException;
import java.util.Optional;
import java.util.concurrent.TimeUnit;

import javax.annotation.PreDestroy;

import net.jodah.failsafe.Failsafe;
import net.jodah.failsafe.RetryPolicy;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class TemporaryRunningInstanceStore
{
	private static final Logger LOGGER = LoggerFactory.getLogger(TemporaryRunningInstanceStore.class);

	private final ServiceEnvironment m_currentService;

	private String m_runningInstancePath;
	private DatabaseInstance.RunningInstance m_runningInstance;

	@Autowired
	public TemporaryRunningInstanceStore(DatabaseMaintenanceAppEnvironment appEnvironment)
	{
		m_currentService = appEnvironment.getServiceEnvironment();
	}

	@PreDestroy
	void shutdown()
	{
		// The path is non-null whenever an instance was stored by either createRunningInstance or
		// getRunningTemporaryInstance, so both must be set for a stop to happen.
		boolean weStartedInstance = (m_runningInstancePath != null);
		if (m_runningInstance != null && weStartedInstance)
		{
			LOGGER.info("Shutting down instance {}.", m_runningInstancePath);
			try
			{
				m_runningInstance.getInstance().stop();
				m_runningInstance.handleCompletion();
			}
			finally
			{
				// Cleared in finally so a failing stop or completion still leaves the store empty
				// rather than pointing at a half-stopped instance.
				m_runningInstance = null;
				m_runningInstancePath = null;
			}
		}
	}

	IRunningInstance createRunningInstance(String path, Optional<Integer> port)
	{
		Preconditions.checkNotNull(path);

		// A held instance that has completed or stopped is silently dropped, but a live one blocks
		// the start, whatever path is requested.
		if (m_runningInstance != null)
		{
			if (m_runningInstance.hasCompleted() || !m_runningInstance.isRunning())
			{
				m_runningInstance = null;
				m_runningInstancePath = null;
			}
			else
			{
				throw new IllegalStateException(
					String.format("Instance %s is already running. Cannot start %s.", m_runningInstancePath, path));
			}
		}

		m_runningInstancePath = path;
		TemporaryDatabaseInstance dbInstance = new TemporaryDatabaseInstance(m_currentService, m_runningInstancePath, port);

		LOGGER.info("Starting database instance {}.", m_runningInstancePath);
		// Blocks here, so the caller only gets the instance back once an admin connection has
		// succeeded or the retry window has run out.
		m_runningInstance = dbInstance.startWithLocalTrust();
		waitUntilStarted(m_runningInstance);
		return m_runningInstance;
	}

	public IRunningInstance getRunningTemporaryInstance(String path)
	{
		Preconditions.checkNotNull(path);

		// With nothing held, a RunningInstance is built around the path without starting anything,
		// so the isRunning check below can tell whether a server already runs there.
		if (m_runningInstance == null)
		{
			TemporaryDatabaseInstance dbInstance = new TemporaryDatabaseInstance(m_currentService, path, Optional.empty());
			m_runningInstance = dbInstance.new RunningInstance(dbInstance);
			m_runningInstancePath = path;
		}

		// For example, with "/a" held but stopped, a call for "/a" completes any leftover command,
		// clears the store and throws not-running, while a call for "/b" throws not-found and
		// leaves "/a" held.
		if (!m_runningInstance.isRunning())
		{
			if (m_runningInstancePath != null && m_runningInstancePath.equals(path))
			{
				try
				{
					if (m_runningInstance.getRunningCommand() != null)
					{
						m_runningInstance.handleCompletion();
					}
					throw new DatabaseInstanceNotRunningException(path, String.format("The instance for %s is not currently running.", path));
				}
				finally
				{
					m_runningInstance = null;
					m_runningInstancePath = null;
				}
			}
			throw new DatabaseInstanceNotFoundException(path, String.format("No running instance of postgres could be found for %s", path));
		}
		// A live instance held for another path is kept untouched; only the caller is told nothing
		// runs at its path.
		if (!path.equals(m_runningInstancePath))
		{
			throw new DatabaseInstanceNotFoundException(path, String.format("No running instance of postgres could be found for %s", path));
		}
		return m_runningInstance;
	}

	/**
	 * Each attempt opens and immediately closes an admin connection to the "postgres" database.
	 * SQLExceptions are retried with delays growing from 1 to at most 10 seconds, for up to one
	 * minute in total. Once that limit passes, the failure is logged and surfaces to the caller.
	 */
	private void waitUntilStarted(DatabaseInstance.RunningInstance instance)
	{
		RetryPolicy policy = new RetryPolicy().retryOn(SQLException.class).withBackoff(1, 10, TimeUnit.SECONDS)
			.withMaxDuration(1, TimeUnit.MINUTES);

		Failsafe.with(policy)
			.onFailedAttempt(failure -> LOGGER.debug("Connection attempt failed. Retrying.", failure))
			.onFailure(failure -> LOGGER.warn("Failed to connect to database in time."))
			.onSuccess(connection -> LOGGER.info("Successfully connected to database instance."))
			.run(() -> instance.getDatasource("postgres", StandardRepositoryUser.ADMIN).getConnection().close());
	}

	void destroyRunningTemporaryInstance(String path)
	{
		Preconditions.checkNotNull(path);

		// A mismatched path throws before any state is touched, so the held instance survives.
		if (m_runningInstancePath != null && !m_runningInstancePath.equals(path))
		{
			throw new DatabaseInstanceNotFoundException(
				path, String.format("The provided path to destroy %s does not match the current running instance path %s", path, m_runningInstancePath));
		}

		try
		{
			try
			{
				// Called only as a check. Any exception, including the not-running case that
				// already cleared the fields, ends the method quietly.
				getRunningTemporaryInstance(path);
			}
			catch (Exception e)
			{
				LOGGER.debug("Unable to find a running instance for the given path {}. Assuming it's already" + "stopped and returning.", path);
				return;
			}
			// Reaching here means the lookup succeeded, so m_runningInstance is the instance for
			// this path, possibly one just attached for it.
			m_runningInstance.getInstance().stop();
			m_runningInstance.handleCompletion();
		}
		finally
		{
			m_runningInstance = null;
			m_runningInstancePath = null;
		}
	}

}
