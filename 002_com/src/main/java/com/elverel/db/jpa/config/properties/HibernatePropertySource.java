package com.elverel.db.jpa.config.properties;

import com.vallalor.core.config.IAppConfig;
import com.elverel.db.datasource.config.DataSourceOptions;
import com.elverel.db.datasource.config.DataSourceType;

import java.util.Properties;

import org.hibernate.dialect.Dialect;
import org.hibernate.dialect.PostgreSQL9Dialect;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class HibernatePropertySource extends PropertySource {

	// The logger
	private static final Logger S_LOGGER = LoggerFactory.getLogger(HibernatePropertySource.class);

	/**
	 * Hibernate configuration setting for whether it should gather SessionFactory statistics. This is useful for
	 * benchmarking Session/SessionFactory operation frequency
	 *
	 * Default is false
	 */
	private static final String GENERATE_STATISTICS_KEY = "hibernate.generate_statistics";

	/**
	 * Hibernate configuration setting for whether to register with JMX
	 */
	private static final String ENABLE_JMX_KEY = "hibernate.jmx.enabled";

	/**
	 * NOT_SPECIFIED by default; can be set explicitly via setUseJdbcMetadataDefaults
	 */
	private UseJdbcMetadataDefaultsSetting m_useJdbcMetadataDefaultsSetting;

	/**
	 * The data source options used to derive the jdbc metadata defaults setting; can be re-set via
	 * setDataSourceOptions
	 */
	private DataSourceOptions m_dataSourceOptions;

	/**
	 * Whether or not to specify hibernate.temp.use_jdbc_metadata_defaults at all, and if so specify it as true or
	 * false.
	 */
	public enum UseJdbcMetadataDefaultsSetting {
		TRUE,
		FALSE,
		NOT_SPECIFIED
	}

	@Deprecated
	public HibernatePropertySource(DataSourceOptions dataSourceOptions) {
		// Store the data source options and the default metadata setting
		m_dataSourceOptions = dataSourceOptions;
		// Starts unset so the effective value is derived from the data source options.
		m_useJdbcMetadataDefaultsSetting = UseJdbcMetadataDefaultsSetting.NOT_SPECIFIED;

		// Add non-specific default properties
		setNewGeneratorMappings(false);
		setOrderUpdates(true);
		setShowSql(false);
		setDialect(PostgreSQL9Dialect.class);
		setGatherStatistics(false);
		setEnableJmx(false);
	}

	/**
	 * Creates HibernatePropertySource from DataSourceOptions, overriding the statistics and JMX settings from
	 * IAppConfig, including per-process-type settings.
	 */
	public HibernatePropertySource(IAppConfig appConfig, DataSourceOptions dataSourceOptions) {
		this(dataSourceOptions);

		// read the prop from the config and override it
		appConfig.getProperty(GENERATE_STATISTICS_KEY, Boolean.class)
				.ifPresent(gather -> setGatherStatistics(gather));

		appConfig.getProperty(ENABLE_JMX_KEY, Boolean.class)
				.ifPresent(enable -> setEnableJmx(enable));

		// Per-process-type keys are read after the generic ones so they take precedence, e.g. with
		// process_type "worker", "worker.hibernate.jmx.enabled" replaces the value from
		// "hibernate.jmx.enabled".
		appConfig.getProperty("process_type", String.class)
				.ifPresent(processType -> {
					// read the per-process-type prop from the config and override it and the more generic setting
					// from above
					appConfig.getProperty(processType + "." + GENERATE_STATISTICS_KEY, Boolean.class)
							.ifPresent(gather -> setGatherStatistics(gather));

					appConfig.getProperty(processType + "." + ENABLE_JMX_KEY, Boolean.class)
							.ifPresent(enable -> setEnableJmx(enable));
				});
	}

	/**
	 * Affects later getProperties calls only while no explicit metadata setting has been made.
	 */
	public void setDataSourceOptions(DataSourceOptions dataSourceOptions) {
		this.m_dataSourceOptions = dataSourceOptions;
	}

	/**
	 * Returns only the explicit setting; calculateUseJdbcMetadataDefaultSetting gives the
	 * effective value.
	 */
	public UseJdbcMetadataDefaultsSetting getUseJdbcMetadataDefaultSetting() {
		return m_useJdbcMetadataDefaultsSetting;
	}

	/**
	 * Calculates the value of m_useJdbcMetadataDefaultsSetting at runtime
	 */
	public UseJdbcMetadataDefaultsSetting calculateUseJdbcMetadataDefaultSetting() {
		// use the explicitly set value if there is one, otherwise derive it from the data source options
		if (!m_useJdbcMetadataDefaultsSetting.equals(UseJdbcMetadataDefaultsSetting.NOT_SPECIFIED)) {
			return m_useJdbcMetadataDefaultsSetting;
		}

		// Lazy connections or a Hikari pool give FALSE, so Hibernate does not read JDBC metadata
		// while booting; otherwise the key is left out. The data source options must be non-null
		// on this path.
		return m_dataSourceOptions.isUseLazyConnections()
				|| DataSourceType.HIKARI.equals(m_dataSourceOptions.getDataSourceType())
		       ? UseJdbcMetadataDefaultsSetting.FALSE
		       : UseJdbcMetadataDefaultsSetting.NOT_SPECIFIED;

	}

	/**
	 * No setter returns the value to NOT_SPECIFIED once it has been set.
	 */
	public void setUseJdbcMetadataDefaults(boolean useMetadataDefaults) {
		m_useJdbcMetadataDefaultsSetting =
				useMetadataDefaults
						? UseJdbcMetadataDefaultsSetting.TRUE
						: UseJdbcMetadataDefaultsSetting.FALSE;
	}

	public void setNewGeneratorMappings(boolean newMappings) {
		put("hibernate.id.new_generator_mappings", newMappings);
	}

	public void setOrderUpdates(boolean orderUpdates) {
		put("hibernate.order_updates", orderUpdates);
	}

	public void setShowSql(boolean showSql) {
		put("hibernate.show_sql", showSql);
	}

	public void setDialect(Class<? extends Dialect> dialect) {
		// Stores the class name, e.g. PostgreSQL9Dialect becomes
		// "org.hibernate.dialect.PostgreSQL9Dialect".
		setDialect(dialect.getName());
	}

	public void setDialect(String dialect) {
		put("hibernate.dialect", dialect);
	}

	public void setFlushMode(String flushMode) {
		put("org.hibernate.flushMode", flushMode);
	}

	public void setGatherStatistics(boolean gather) {
		put(GENERATE_STATISTICS_KEY, gather);
	}

	public void setEnableJmx(boolean registerWithJmx) {
		put(ENABLE_JMX_KEY, registerWithJmx);
	}

	/**
	 * Gets the hibernate property mappings
	 *
	 * @return the hibernate property mappings.
	 */
	@Override
	public Properties getProperties() {
		Properties returnProps = super.getProperties();

		// This key is decided on every read rather than stored with put, so it follows the data
		// source options current at that moment.
		switch (calculateUseJdbcMetadataDefaultSetting()) {
			case FALSE:
				returnProps.put("hibernate.temp.use_jdbc_metadata_defaults", false);
				break;

			case TRUE:
				returnProps.put("hibernate.temp.use_jdbc_metadata_defaults", true);
				break;

			// The key stays absent, leaving Hibernate's own default in effect.
			case NOT_SPECIFIED:
				S_LOGGER.info("Not specifying any value for hibernate.temp.use_jdbc_metadata_defaults");
				break;
		}

		return returnProps;
	}
}
