/*
 * Describes where a service instance lives on disk and how it is named, and builds that
 * description from a service directory. newEnvironmentFromDirectory parses the identity from the
 * directory's name and loads the environment manifest from the parent directory and the service
 * manifest from the directory itself. The environment manifest's legacy-paths flag then picks the
 * legacy or the modern layout. Either layout fills a ServiceEnvironmentBuilder, and build rejects
 * any missing value before the private constructor copies the fields. The config name decides
 * development mode, which adds the config name to unique and display names.
 */
package com.elverel.service;

import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;

import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;
import java.util.Map;

/**
 * All fields are final and set once, either from a builder that passed build's null checks or from
 * another environment through the copy constructor.
 */
public class ServiceEnvironment implements IServiceEnvironment {

	/**
	 * Any config name that does not equal this value puts the environment in development mode.
	 */
	private static final String PRODUCTION_CONFIG_NAME = "tabsvc";

	private final ServiceIdentity m_identity;
	private final ServiceManifest m_serviceManifest;
	private final EnvironmentManifest m_environmentManifest;
	private final String m_configName;
	/**
	 * Not held by the builder; both constructors derive it from the config name, so it cannot
	 * disagree with m_configName.
	 */
	private final boolean m_developmentMode;

	private final Path m_serviceDir;
	private final Path m_cacheDir;
	private final Path m_configDir;
	private final Path m_crashDumpDir;
	private final Path m_dataDir;
	private final Path m_logsDir;
	private final Path m_tempDir;

	/**
	 * Does no checks of its own; it relies on build having already rejected null values.
	 */
	private ServiceEnvironment(ServiceEnvironmentBuilder builder) {
		this.m_identity = builder.m_identity;
		this.m_serviceManifest = builder.m_serviceManifest;
		this.m_environmentManifest = builder.m_environmentManifest;
		this.m_serviceDir = builder.m_serviceDir;
		this.m_cacheDir = builder.m_cacheDir;
		this.m_configDir = builder.m_configDir;
		this.m_crashDumpDir = builder.m_crashDumpDir;
		this.m_dataDir = builder.m_dataDir;
		this.m_logsDir = builder.m_logsDir;
		this.m_tempDir = builder.m_tempDir;
		this.m_configName = builder.m_configName;
		// A config name of "tabsvc" gives false; any other name, such as "dev", gives true.
		this.m_developmentMode = !PRODUCTION_CONFIG_NAME.equals(m_configName);
	}

	/*
	 * Copy constructor
	 */
	protected ServiceEnvironment(final ServiceEnvironment src) {
		// Reads through src's getters rather than its fields, so a subclass that overrides a
		// getter changes what is copied; development mode is recomputed, not copied.
		this.m_identity = src.getIdentity();
		this.m_serviceManifest = src.getManifest();
		this.m_environmentManifest = src.getEnvironmentManifest();

		this.m_serviceDir = src.getServiceDir();
		this.m_cacheDir = src.getCacheDir();
		this.m_configDir = src.getConfigDir();
		this.m_crashDumpDir = src.getCrashDumpDir();
		this.m_dataDir = src.getDataDir();
		this.m_logsDir = src.getLogDir();
		this.m_tempDir = src.getTempDir();

		this.m_configName = src.getConfigName();
		this.m_developmentMode = !PRODUCTION_CONFIG_NAME.equals(this.m_configName);
	}

	public static ServiceEnvironmentBuilder builder() {
		return new ServiceEnvironmentBuilder();
	}

	@Override
	public ServiceIdentity getIdentity() {
		return m_identity;
	}

	@Override
	public String getBaseName() {
		// The name parts and the version come from the identity; this class only delegates to it.
		return m_identity.getBaseName();
	}

	@Override
	public String getInstanceName() {
		return m_identity.getInstanceName();
	}

	@Override
	public int getInstanceId() {
		return m_identity.getInstanceId();
	}

	@Override
	public String getVersion() {
		return m_identity.getVersion();
	}

	@Override
	public ServiceManifest getManifest() {
		return m_serviceManifest;
	}

	@Override
	public EnvironmentManifest getEnvironmentManifest()
	{
		return m_environmentManifest;
	}

	@Override
	public Path getServiceDir() {
		return m_serviceDir;
	}

	@Override
	public Path getCacheDir() {
		return m_cacheDir;
	}

	@Override
	public Path getConfigDir() {
		return m_configDir;
	}

	@Override
	public Path getCrashDumpDir() {
		return m_crashDumpDir;
	}

	@Override
	public Path getDataDir() {
		return m_dataDir;
	}

	@Override
	public Path getLogDir() {
		return m_logsDir;
	}

	@Override
	public Path getTempDir() {
		return m_tempDir;
	}

	@Override
	public String getClusterId() {
		// The cluster id comes from the environment manifest held at construction, not from a
		// fresh read.
		return m_environmentManifest.getClusterId();
	}

	@Override
	public String getConfigName() {
		return m_configName;
	}

	@Override
	public String getUniqueName() {
		// Combines this environment's base name, instance id and config name through
		// formatUniqueName.
		return formatUniqueName(getBaseName(), getInstanceId(), getConfigName());
	}

	@Override
	public String getUniqueDisplayName() {
		// In development mode with display name "Gateway" and config "dev", the result is "Gateway
		// - dev"; in production it is just "Gateway".
		return m_developmentMode
			? String.format("%s - %s", getManifest().getDisplayName(), getConfigName())
			: getManifest().getDisplayName();
	}

	@Override
	public String formatUniqueName(final String baseName, final int instanceId, final String configName) {
		// Only this environment's mode chooses the format, so in production the configName
		// argument is ignored: base "gateway", id 1, config "dev" gives "gateway_1.dev" in
		// development mode and "gateway_1" in production.
		return m_developmentMode
			? String.format("%s_%d.%s", baseName, instanceId, configName)
			: String.format("%s_%d", baseName, instanceId);
	}

	/**
	 * Gets a path to a directory for a particular instance of a service.
	 *
	 * @param serviceIdentity	Identity of the service
	 * @return the path of the directory for the service instance
	 */
	private static Path getServiceSpecificDirectory(final String baseDirectory, final ServiceIdentity serviceIdentity)
	{
		// Keyed by instance name, so each instance gets its own directory under the root.
		return Paths.get(baseDirectory, serviceIdentity.getInstanceName());
	}

	private static Path getVersionedServiceSpecificDirectory(final String baseDirectory, final ServiceIdentity serviceIdentity)
	{
		// Keyed by the identity's directory name rather than its instance name; the layouts use
		// this for config and temp, and the modern layout also uses it for cache.
		return Paths.get(baseDirectory, serviceIdentity.getDirectoryName());
	}

	public Path getCrashReporterDumpDir() {
		// Reloads the environment manifest from disk on each call instead of using the stored one,
		// and returns the crash-dump root itself with no per-service subdirectory.
		EnvironmentManifest environmentManifest = EnvironmentManifest.loadJson(Services.getEnvironmentManifestPath(getServiceDir().getParent()));
		return Paths.get(environmentManifest.getRoots().getCrashDump());
	}

	public static ServiceEnvironment newEnvironmentFromDirectory(Path serviceDirectory) {
		// Fails early with NullPointerException, since every later step derives paths from this
		// directory.
		Preconditions.checkNotNull(serviceDirectory);

		// The identity is parsed from the last path element alone, so the directory name must
		// follow the format ServiceIdentity.valueOf accepts.
		ServiceIdentity serviceIdentity = ServiceIdentity.valueOf(serviceDirectory.getFileName().toString());

		// The environment manifest is found under the parent of the service directory, while the
		// service manifest is found under the service directory itself.
		EnvironmentManifest environmentManifest = EnvironmentManifest.loadJson(Services.getEnvironmentManifestPath(serviceDirectory.getParent()));
		ServiceManifest serviceManifest = ServiceManifest.loadJson(Services.getServiceManifestPath(serviceDirectory));

		// The manifest's legacy-paths flag alone picks the layout; both branches use the same
		// identity and manifests.
		if (environmentManifest.getRoots().getEnableLegacyPaths()) {
			return newEnvironmentWithLegacyLayout(environmentManifest, serviceIdentity, serviceDirectory, serviceManifest);
		} else {
			return newEnvironmentWithModernLayout(environmentManifest, serviceIdentity, serviceDirectory, serviceManifest);
		}
	}

	@Override
	public String toString() {
		// Identifies the environment only by its identity, so two environments with the same
		// identity print the same.
		return getIdentity().toString();
	}

	/**
	 * Creates a service environment that uses the modern directory layout.
	 * @param environmentManifest Environment manifest object
	 * @param serviceIdentity Identity of the service that the environment is for
	 * @param serviceDirectory service directory
	 * @param serviceManifest service manifest
	 * @return the service environment
	 */
	private static ServiceEnvironment newEnvironmentWithModernLayout(EnvironmentManifest environmentManifest,
																	 ServiceIdentity serviceIdentity,
																	 Path serviceDirectory,
																	 ServiceManifest serviceManifest) {

		// Each directory goes under its own root from the manifest: cache, config and temp are
		// keyed by the identity's directory name, while crash dump, data and logs are keyed by
		// instance name.
		return ServiceEnvironment.builder()
				.withIdentity(serviceIdentity)
				.withServiceManifest(serviceManifest)
				.withEnvironmentManifest(environmentManifest)
				.withServiceDir(serviceDirectory)
				.withConfigName(environmentManifest.getConfigName())
				.withCacheDir(getVersionedServiceSpecificDirectory(environmentManifest.getRoots().getCache(), serviceIdentity))
				.withCrashDumpDir(getServiceSpecificDirectory(environmentManifest.getRoots().getCrashDump(), serviceIdentity))
				.withDataDir(getServiceSpecificDirectory(environmentManifest.getRoots().getData(), serviceIdentity))
				.withConfigDir(getVersionedServiceSpecificDirectory(environmentManifest.getRoots().getConfiguration(), serviceIdentity))
				.withLogsDir(getServiceSpecificDirectory(environmentManifest.getRoots().getLog(), serviceIdentity))
				.withTempDir(getVersionedServiceSpecificDirectory(environmentManifest.getRoots().getTemp(), serviceIdentity))
				.build();
	}

	/**
	 * Creates a service environment that uses the legacy directory layout under the data root.
	 * @param environmentManifest Environment manifest object
	 * @param serviceIdentity Identity of the service that the environment is for
	 * @param serviceDirectory service directory
	 * @param serviceManifest service manifest
	 * @return the service environment
	 */
	public static ServiceEnvironment newEnvironmentWithLegacyLayout(EnvironmentManifest environmentManifest,
																	 ServiceIdentity serviceIdentity,
																	 Path serviceDirectory,
																	 ServiceManifest serviceManifest) {

		// Every legacy directory is derived from this single data root; the manifest's other roots
		// are not used here.
		final Path rootDataDir = Paths.get(environmentManifest.getRoots().getData());

		final Path legacyServiceDataDir = getLegacyDataDirForService(serviceIdentity, rootDataDir);
		final Path legacyServiceLogDir = getLegacyLogDirForService(serviceIdentity, rootDataDir);
		// Config and temp sit under the "config" and "temp" folders of the data root, each keyed
		// by the identity's directory name.
		final Path configDir = getVersionedServiceSpecificDirectory(rootDataDir.resolve("config").toString(), serviceIdentity);
		final Path tempDir = getVersionedServiceSpecificDirectory(rootDataDir.resolve("temp").toString(), serviceIdentity);

			// Cache shares the temp directory and crash dumps share the log directory, so those
			// pairs point at the same path.
			return ServiceEnvironment.builder()
				.withIdentity(serviceIdentity)
				.withServiceManifest(serviceManifest)
				.withEnvironmentManifest(environmentManifest)
				.withServiceDir(serviceDirectory)
				.withConfigName(environmentManifest.getConfigName())
				.withCacheDir(tempDir)
				.withCrashDumpDir(legacyServiceLogDir)
				.withDataDir(legacyServiceDataDir)
				.withConfigDir(configDir)
				.withLogsDir(legacyServiceLogDir)
				.withTempDir(tempDir)
				.build();
	}

	/**
	 * Services whose legacy data directory name differs from their base name
	 */
	private static final Map<String, String> LEGACY_DATA_DIR_NAMING_EXCEPTIONS = ImmutableMap.of(
		"gateway", "httpd");

	// Hard coded list of services that don't get an instance subdirectory
	private static final List<String> LEGACY_DATA_DIR_NON_INSTANCED_SERVICES = ImmutableList.of(
		"gateway",
		"cacheserver",
		"dataengine",
		"pgsql");

	/**
	 * With data root /data, base name "gateway" maps to /data/httpd with no instance folder, while
	 * a base name "search" with instance id 2 gives /data/search/2.
	 */
	static Path getLegacyDataDirForService(ServiceIdentity serviceIdentity, Path dataDirRoot) {
		Path legacyDataDir;

		// Some service do not follow standard naming pattern
		final String serviceBaseName = serviceIdentity.getBaseName();
		if (LEGACY_DATA_DIR_NAMING_EXCEPTIONS.containsKey(serviceBaseName)) {
			legacyDataDir = dataDirRoot.resolve(LEGACY_DATA_DIR_NAMING_EXCEPTIONS.get(serviceBaseName));
		} else {
			legacyDataDir = dataDirRoot.resolve(serviceBaseName);
		}

		// Services in the non-instanced list share one directory across all their instances.
		if (!LEGACY_DATA_DIR_NON_INSTANCED_SERVICES.contains(serviceBaseName)) {
			legacyDataDir = legacyDataDir.resolve(Integer.toString(serviceIdentity.getInstanceId()));
		}

		return legacyDataDir;
	}

	/**
	 * Services whose legacy log directory name differs from their base name
	 */
	private static final Map<String, String> LEGACY_LOG_DIR_NAMING_EXCEPTIONS = ImmutableMap.of(
		"gateway", "httpd");

	/**
	 * Unlike data, logs never get an instance subfolder: root /data gives /data/logs/httpd for
	 * "gateway" and /data/logs/<base name> for others, shared by all instances.
	 */
	static Path getLegacyLogDirForService(ServiceIdentity serviceIdentity, Path dataDirRoot) {
		Path legacyLogDir;

		// Some service do not follow standard naming pattern
		final String serviceBaseName = serviceIdentity.getBaseName();
		if (LEGACY_LOG_DIR_NAMING_EXCEPTIONS.containsKey(serviceBaseName)) {
			legacyLogDir = dataDirRoot.resolve("logs").resolve(LEGACY_LOG_DIR_NAMING_EXCEPTIONS.get(serviceBaseName));
		} else {
			legacyLogDir = dataDirRoot.resolve("logs").resolve(serviceBaseName);
		}

		return legacyLogDir;
	}

	/**
	 * Setters only assign and return this for chaining; nothing is checked until build, so calls
	 * may come in any order.
	 */
	public static class ServiceEnvironmentBuilder {

		private ServiceIdentity m_identity;
		private ServiceManifest m_serviceManifest;
		private EnvironmentManifest m_environmentManifest;

		private Path m_serviceDir;
		private Path m_cacheDir;
		private Path m_configDir;
		private Path m_crashDumpDir;
		private Path m_dataDir;
		private Path m_logsDir;
		private Path m_tempDir;

		private String m_configName;

		public ServiceEnvironmentBuilder() {
		}

		/**
		 * Copies the fields directly so a changed environment can be built from an existing one;
		 * development mode is not copied but recomputed when build runs.
		 */
		public ServiceEnvironmentBuilder(ServiceEnvironment environment) {
			this.m_identity = environment.m_identity;
			this.m_serviceManifest = environment.m_serviceManifest;
			this.m_environmentManifest = environment.m_environmentManifest;
			this.m_serviceDir = environment.m_serviceDir;
			this.m_cacheDir = environment.m_cacheDir;
			this.m_configDir = environment.m_configDir;
			this.m_crashDumpDir = environment.m_crashDumpDir;
			this.m_dataDir = environment.m_dataDir;
			this.m_logsDir = environment.m_logsDir;
			this.m_tempDir = environment.m_tempDir;
			this.m_configName = environment.m_configName;
		}

		public ServiceEnvironmentBuilder withIdentity(ServiceIdentity identity) {
			this.m_identity = identity;
			return this;
		}

		public ServiceEnvironmentBuilder withServiceManifest(ServiceManifest serviceManifest) {
			this.m_serviceManifest = serviceManifest;
			return this;
		}

		public ServiceEnvironmentBuilder withEnvironmentManifest(EnvironmentManifest environmentManifest) {
			this.m_environmentManifest = environmentManifest;
			return this;
		}

		public ServiceEnvironmentBuilder withServiceDir(Path serviceDir) {
			this.m_serviceDir = serviceDir;
			return this;
		}

		public ServiceEnvironmentBuilder withCacheDir(Path cacheDir) {
			this.m_cacheDir = cacheDir;
			return this;
		}

		public ServiceEnvironmentBuilder withConfigDir(Path configDir) {
			this.m_configDir = configDir;
			return this;
		}

		public ServiceEnvironmentBuilder withCrashDumpDir(Path crashDumpDir) {
			this.m_crashDumpDir = crashDumpDir;
			return this;
		}

		public ServiceEnvironmentBuilder withDataDir(Path dataDir) {
			this.m_dataDir = dataDir;
			return this;
		}

		public ServiceEnvironmentBuilder withLogsDir(Path logsDir) {
			this.m_logsDir = logsDir;
			return this;
		}

		public ServiceEnvironmentBuilder withTempDir(Path tempDir) {
			this.m_tempDir = tempDir;
			return this;
		}

		public ServiceEnvironmentBuilder withConfigName(String configName) {
			this.m_configName = configName;
			return this;
		}

		/**
		 * Each of the eleven values must be set; the first null one makes Preconditions throw
		 * NullPointerException and nothing is built.
		 */
		public ServiceEnvironment build() {
			Preconditions.checkNotNull(m_identity);
			Preconditions.checkNotNull(m_serviceManifest);
			Preconditions.checkNotNull(m_environmentManifest);
			Preconditions.checkNotNull(m_serviceDir);
			Preconditions.checkNotNull(m_cacheDir);
			Preconditions.checkNotNull(m_configDir);
			Preconditions.checkNotNull(m_crashDumpDir);
			Preconditions.checkNotNull(m_dataDir);
			Preconditions.checkNotNull(m_logsDir);
			Preconditions.checkNotNull(m_tempDir);
			Preconditions.checkNotNull(m_configName);

			// Each call builds a new environment from the builder's current values, so one builder
			// can be changed and built again.
			return new ServiceEnvironment(this);
		}
	}
}
