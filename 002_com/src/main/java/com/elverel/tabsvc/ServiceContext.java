package com.elverel.tabsvc;

import com.google.common.base.Preconditions;
import com.elverel.process.ISystemProcess;
import com.elverel.service.ServiceEnvironment;

import java.nio.file.Files;
import java.nio.file.Path;
import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.List;

/** Holds a service's environment and status along with its mutable state:
 * the active process and the history of automatic restarts.
 */
final class ServiceContext
{
	/** The {@link ServiceEnvironment} of this service, including its manifest. */
	private final ServiceEnvironment m_environment;

	private final TabSvcServiceStatus m_status;

	/** The single active {@link ISystemProcess} instance for this service or {@code null}. */
	private volatile ISystemProcess m_process;

	/** The zoned date/time of each restart of this service.  Pruned to the lookback
	 * window when checking whether the service is restartable.
	 */
	private List<ZonedDateTime> m_restartTimes;

    private ServiceContext(
            ServiceEnvironment environment,
            TabSvcServiceStatus status) {
        m_environment = environment;
        m_status = status;
        // Starts empty, so the first restart has no delay and is always allowed.
        m_restartTimes = new ArrayList<>();
    }

	/** Constructs a service context for the given ServiceDirectory.
	 * Preconditions:
	 *    - serviceDirectoryPath exists
	 *    - serviceDirectoryPath is a directory
	 * Throws IllegalArgumentException on failure.
	 */
    static ServiceContext newInstance(Path serviceDirectoryPath, TabSvcServiceStatus status) {
        // Existence is checked first so a missing path gets its own message before the directory
        // check.
        Preconditions.checkArgument(Files.exists(
                serviceDirectoryPath),
                "Could not find the service directory: " + serviceDirectoryPath.toString());
        Preconditions.checkArgument(Files.isDirectory(
                serviceDirectoryPath),
                "Path is not a directory: " + serviceDirectoryPath.toString());

        return newInstance(ServiceEnvironment.newEnvironmentFromDirectory(serviceDirectoryPath),
                status);
    }

    /** Constructs a service context for the given ServiceEnvironment.
	 * Preconditions:
	 *    - environment is not null
	 *    - status is not null
	 */
    static ServiceContext newInstance(ServiceEnvironment environment, TabSvcServiceStatus status) {
        Preconditions.checkNotNull(environment);
        Preconditions.checkNotNull(status);

        return new ServiceContext(environment, status);
    }

	/** Returns the service environment for this service instance. */
	ServiceEnvironment getEnvironment()
	{
		return m_environment;
	}

	/** 
	 * Returns the current service status for this service instance. 
	 */
	TabSvcServiceStatus getStatus()
	{
		return m_status;
	}

	/** Returns the active process, <code>null</code> if not current active. */
	ISystemProcess getProcess()
	{
		return m_process;
	}

	/** Sets the process for this service. */
	void setProcess(ISystemProcess process)
	{
		m_process = process;
	}

	/** Returns the number of seconds to delay between restart attempts. */
	int getRestartDelaySeconds()
	{
		// The delay applies only with two or more restarts inside the lookback window. With one
		// recent restart this returns 0. With two, it returns the manifest's delay. This does not
		// prune m_restartTimes.
		if (filterOutOldRestartTime().size() > 1)
		{
			return getEnvironment().getManifest().getAutoRestartDelaySeconds();
		}
		return 0;
	}

	/** Returns the maximum number of attempts for an automatic restart. */
	int getRestartMaxAttempts()
	{
		return getEnvironment().getManifest().getAutoRestartMaxAttempts();
	}

	/** Returns true if automatic restart should be attempted. */
	boolean isRestartable()
	{
		// This is the only place that prunes the stored list; until it runs, old times stay in it.
		m_restartTimes = filterOutOldRestartTime();
		// Uses <=, so with a max of 3 and 3 restarts in the window, another restart is still
		// allowed. A 4th recorded time blocks restarts.
		return m_restartTimes.size() <= getRestartMaxAttempts();
	}

	/** Adds a record of a restart attempt for this service. */
	void addRestartTime()
	{
		// The time is recorded here but not checked against the window until the next prune.
		m_restartTimes.add(ZonedDateTime.now());
	}

	/**
	 * Return a copy of restart times list which are within the service's
	 * AutoRestartLookbackWindowSeconds setting.
	 */
	private List<ZonedDateTime> filterOutOldRestartTime()
	{
		int lookbackWindowSeconds = getEnvironment().getManifest().getAutoRestartLookbackWindowSeconds();
		// With a lookback of 0, the window starts now, so every earlier restart is dropped.
		ZonedDateTime windowStart = ZonedDateTime.now().minusSeconds(lookbackWindowSeconds);

		List<ZonedDateTime> validTimes = new ArrayList<>();
		for (ZonedDateTime restartTime: m_restartTimes)
		{
			// Strictly after: a restart exactly at the window start counts as expired.
			if (restartTime.isAfter(windowStart))
			{
				validTimes.add(restartTime);
			}
		}

		return validTimes;
	}
}
