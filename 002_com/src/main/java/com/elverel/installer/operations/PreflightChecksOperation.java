/*
 * Runs the ports and permissions preflight checks before an upgrade and stops the upgrade when a
 * blocking check fails. perform first decides whether checks apply at all. It then builds
 * per-check parameters from the server's requested configuration and hands them to
 * PreflightCheckRunner along with an anonymous callback. The callback fills m_errorMessages and
 * m_errorRollupMessages while the runner works. Those maps are read afterwards, both for telemetry
 * and for printing console errors. Telemetry is sent before the blocking-failure decision, so
 * failed runs are still reported.
 */
package com.elverel.installer.operations;

import com.sun.jna.Platform;
import com.elverel.installer.Operation;
import com.elverel.installer.PreFlightCheckException;
import com.elverel.installer.ServerApiFactory;
import com.elverel.installer.UserSettingsManager;
import com.elverel.installer.configuration.InstallerConfiguration;
import com.elverel.pfc.framework.PreflightCheckRunner;
import com.elverel.pfc.interfaces.PreflightCheckBase;
import com.elverel.pfc.shared.Check;
import com.elverel.pfc.shared.PreflightCheckParameters;
import com.elverel.pfc.shared.PreflightCheckRunParameters;
import com.elverel.pfc.shared.PreflightCheckRunnerResults;
import com.elverel.service.ServiceConfiguration;
import com.elverel.tabadmin.agent.util.configuration.IConfiguration;
import com.elverel.tabadmin.cli.Console;
import com.elverel.tabadmin.cli.ServerApi;
import com.elverel.tabadmin.configuration.ConfigurationSettingsImpl;
import com.elverel.tabadmin.configuration.IConfigurationSettingsAdapter;
import com.elverel.tabadmin.preflightchecks.PreflightCheckPortBuilder;
import com.elverel.tabadmin.telemetry.TSMEventGenerator;
import com.elverel.tabadmin.telemetry.TSMTelemetryReporter;
import com.elverel.telemetry.client.ProductUsageEvent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Class for performing PreflightChecks (PFC)
 *
 * If enabled, it runs the following PFC:
 * 	port checks
 * 	permission checks
 */
public class PreflightChecksOperation extends Operation<Void>
{
	private final ServerApiFactory m_apiFactory;
	private final UserSettingsManager m_userSettingsManager;
	private final ExternalRepositoryUpgradeHelper m_externalRepositoryUpgradeHelper;
	private static final Logger LOGGER = LoggerFactory.getLogger(PreflightChecksOperation.class);
	/**
	 * Filled by m_logAndStoreErrorsCallback during the run and keyed by Check. Nothing in this
	 * class clears the two maps, so messages accumulate if perform runs more than once on one
	 * instance.
	 */
	private Map<Check, List<String>> m_errorMessages = new HashMap<>();
	private Map<Check, List<String>> m_errorRollupMessages = new HashMap<>();

	public PreflightChecksOperation(InstallerConfiguration config, ServerApiFactory apiFactory, UserSettingsManager settingsManager, ExternalRepositoryUpgradeHelper externalRepositoryUpgradeHelper)
	{
		super(config, PreflightChecksOperation.class.getSimpleName());
		m_beforePerformMessageKey = "upgrader.preflight.check";
		m_performFailedMessageKey = "upgrader.preflight.check.failed";
		m_apiFactory = apiFactory;
		m_userSettingsManager = settingsManager;
		m_externalRepositoryUpgradeHelper = externalRepositoryUpgradeHelper;
	}

	@Override
	public void perform()
	{
		// Returning here skips the checks without raising an error, so the upgrade goes on as if
		// they had passed.
		if (!isPreflightCheckEnabled())
		{
			return;
		}
		ServerApi serverApi = m_apiFactory.getClient();
		PreflightCheckRunner runner = new PreflightCheckRunner();

		Set<String> checksToRun = new HashSet<>();
		// Only these two checks are requested, and params below carries an entry for each.
		// gatherDataAndSendTelemetry loops over the keys of params, so adding a check means adding
		// it in both places.
		checksToRun.add(Check.ports.name());
		checksToRun.add(Check.permissions.name());

		PreflightCheckRunParameters params = new PreflightCheckRunParameters();
		params.put(Check.permissions, fetchPermissionsParameters(serverApi));
		params.put(Check.ports, fetchPortsParameters(serverApi));

		PreflightCheckRunnerResults results;

		try
		{
			LOGGER.debug("Running Preflight Check with args: {}", params);
			// The callback fills the error maps during this call. Any exception from the runner is
			// rethrown as PreFlightCheckException, which ends the operation before telemetry is
			// sent.
			results = runner.performPreflightChecks(checksToRun, params, m_logAndStoreErrorsCallback);
		}
		catch (Exception e)
		{
			throw new PreFlightCheckException("Failed to run preflight check", e);
		}

		// Sent before the blocking check below, so runs with blocking failures still reach
		// telemetry.
		reportResultsToTelemetry(results, params);

		if (!results.getChecksWarned().isEmpty())
		{
			LOGGER.debug("Checks Warned: {}. Error output above, this could be an indication of misconfiguration.", results.getChecksWarned());
		}
		LOGGER.debug("{} checks failed out of {} run", results.getChecksFailed(), results.getChecksRun());
		// Failed checks are mapped to Check values and only the blocking ones are kept. A failed
		// non-blocking check is logged but lets the upgrade proceed.
		Set<Check> failingChecksThatBlock = results.getChecksFailed().stream()
				.map(Check::getCheck)
				.filter(Check::isBlocking)
				.collect(Collectors.toSet());
		if (failingChecksThatBlock.size() != 0)
		{
			for (Check check : failingChecksThatBlock)
			{
				// Both maps are printed for every failing check. A check whose errors came only
				// through error() therefore also logs the no-errors warning for the rollup map,
				// and the reverse also holds.
				printCheckErrorsToConsoleIfNotNull(check, m_errorMessages);
				printCheckErrorsToConsoleIfNotNull(check, m_errorRollupMessages);
			}

			throw new PreFlightCheckException("Preflight Check(s) failed, see output above for more info.");
		}
	}

	private boolean isPreflightCheckEnabled()
	{
		// Platform is JNA's operating-system detection. On Linux the method returns false before
		// the skip flag or the feature flag is checked, so no skipped message is printed there.
		if (Platform.isLinux())
		{
			LOGGER.debug("PFC not enabled for linux at the moment, so not running.");
			return false;
		}

		if (m_configuration.skipPreflightCheck())
		{
			Console.infoLoc("upgrader.preflight.check.skipped");
			LOGGER.debug("Skipping preflight check because user supplied skip flag.");
			return false;
		}

		if (!m_userSettingsManager.isFeatureFlagEnabledInFeaturesYml("features.PreflightCheck"))
		{
			Console.infoLoc("upgrader.preflight.check.skipped");
			LOGGER.debug("Feature flag is turned off or doesn't exist, skipping PFC.");
			return false;
		}

		return true;
	}

	private PreflightCheckParameters fetchPermissionsParameters(ServerApi serverApi)
	{
		PreflightCheckParameters parameters = new PreflightCheckParameters();
		Map<String, Object> config = serverApi.getRequestedConfiguration().getConfigKeys();

		// Objects.toString with a null default turns a missing key into null, which putIfNotEmpty
		// then drops. For example, with no data.dir set, the permissions check gets no datadir
		// parameter.
		putIfNotEmpty(parameters, "installdir", Objects.toString(config.get("install.dir"), null));
		putIfNotEmpty(parameters, "datadir", Objects.toString(config.get("data.dir"), null));
		putIfNotEmpty(parameters, "runasuser", Objects.toString(config.get("service.runas.username"), null));
		return parameters;
	}

	private PreflightCheckParameters fetchPortsParameters(ServerApi serverApi)
	{
		PreflightCheckParameters parameters = new PreflightCheckParameters();
		PreflightCheckPortBuilder portBuilder = new PreflightCheckPortBuilder(serverApi, Optional.of(getEnvironmentRoot()));
		putIfNotEmpty(parameters, "httpd", portBuilder.getAddressesToService(ServiceConfiguration.GATEWAY));
		putIfNotEmpty(parameters, "httpd", portBuilder.getAddressesToService(ServiceConfiguration.GATEWAY));
		putIfNotEmpty(parameters, "tabadminagent", portBuilder.getAddressesToService(ServiceConfiguration.TABADMINAGENT));
		putIfNotEmpty(parameters, "tabadmincontroller", portBuilder.getAddressesToService(ServiceConfiguration.TABADMINCONTROLLER));
		// Postgres addresses are added only when the upgrade does not use an external repository.
		if (!m_externalRepositoryUpgradeHelper.usesExternalRepository())
		{
			putIfNotEmpty(parameters, "postgres", portBuilder.getAddressesToService(ServiceConfiguration.PGSQL));
		}

		// verbose is always set, so this map is never empty, even when no service address was
		// found.
		parameters.put("verbose", Boolean.toString(true));
		return parameters;
	}

	private void putIfNotEmpty(PreflightCheckParameters parameters, String key, String value)
	{
		// isNotBlank rejects null, empty and whitespace-only values, so callers can pass a null
		// value directly.
		if (StringUtils.isNotBlank(value))
		{
			parameters.put(key, value);
		}
	}

	private void reportResultsToTelemetry(PreflightCheckRunnerResults results, PreflightCheckRunParameters params)
	{
		// Old versions starting with 10, 2018, 20191 or 20192 skip telemetry. matches needs the
		// whole string to match, which is why the pattern ends in .*.
		if (m_configuration.getOldVersion().matches("^((10)|(2018)|(20191)|(20192)).*"))
		{
			LOGGER.info("Skipping sending telemetry information. Upgrade is from a pre-telemetry version.");
			return;
		}

		try
		{
			// Any exception in here is caught and logged, including a failure to fetch the server
			// configuration, so telemetry cannot fail the upgrade.
			gatherDataAndSendTelemetry(params, results);
		}
		catch (Exception e)
		{
			// Telemetry failures are ignored and do not stop the upgrade.
			LOGGER.warn("Failed to report telemetry. This does not stop execution.", e);
		}
	}

	private void gatherDataAndSendTelemetry(PreflightCheckRunParameters params, PreflightCheckRunnerResults results)
	{
		// Builds an IConfiguration from the server's requested configuration keys, so the reporter
		// works from the server's settings.
		Map<String, Object> serverConfig = m_apiFactory.getClient().getRequestedConfiguration().getConfigKeys();
		IConfiguration config = new IConfigurationSettingsAdapter(ConfigurationSettingsImpl.newConfigurationSettings(serverConfig));

		TSMTelemetryReporter reporter = new TSMTelemetryReporter(config);

		// Sends one event per check in params, each carrying the messages the callback stored. If
		// sending one event fails, the failure is logged and the loop goes on to the next check.
		for (Check check : params.keySet())
		{
			ProductUsageEvent event = TSMEventGenerator.generatePFCEvent(check,
																		params.get(check),
																		results,
																		m_errorMessages,
																		reporter.isPreRelease(),
																		m_configuration.getVersion());
			event.setProperty("check_call_site", "Upgrade");
			try
			{
				reporter.reportEventOnPremOnly(event);
			}
			catch (Exception e)
			{
				LOGGER.warn("Not sending telemetry for pfc check because: {}", e.getMessage());
			}
		}
	}

	private void printCheckErrorsToConsoleIfNotNull(Check check, Map<Check, List<String>> errorMap)
	{
		// The map has no entry for a check if the callback never reported an error of this kind
		// for it.
		List<String> messages = errorMap.get(check);
		if (messages != null && !messages.isEmpty())
		{
			messages.forEach(Console::errorString);
		}
		else
		{
			LOGGER.warn("Check {} failed but there were no errors returned in the callback", check);
		}
	}

	/**
	 * The callback is held in a field so it can write into this instance's error maps. Only error
	 * and errorRollup record anything, while success and verbose do nothing.
	 */
	private PreflightCheckBase.ICallback m_logAndStoreErrorsCallback = new PreflightCheckBase.ICallback()
	{
		@Override
		public void error(String checkName, String message)
		{
			LOGGER.error(message);
			// computeIfAbsent creates the list on the first error for a check and appends any
			// later ones. Two errors from the same check therefore give one list of two messages.
			m_errorMessages.computeIfAbsent(Check.getCheck(checkName), k -> new ArrayList<>()).add(message);

		}

		@Override
		public void success(String checkName, String message)
		{
			// Success messages are not recorded.
		}

		@Override
		public void verbose(String checkName, String message)
		{
			// Verbose messages are ignored.
		}

		@Override
		public void errorRollup(String checkName, String message)
		{
			LOGGER.error(message);
			// Rollup messages go to a separate map, and the failure path prints them after that
			// check's individual errors.
			m_errorRollupMessages.computeIfAbsent(Check.getCheck(checkName), k -> new ArrayList<>()).add(message);
		}
	};
}
