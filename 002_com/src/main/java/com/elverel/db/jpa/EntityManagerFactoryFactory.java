package com.elverel.db.jpa;

import com.elverel.db.jpa.config.JPAOptions;
import com.elverel.db.jpa.config.properties.IPropertySource;
import com.elverel.db.jpa.config.properties.ISystemPropertySource;

import java.util.List;
import java.util.Properties;

import javax.sql.DataSource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.orm.jpa.LocalContainerEntityManagerFactoryBean;
import org.springframework.orm.jpa.vendor.HibernateJpaVendorAdapter;

/**
 * Builds the entity manager factory bean of a data source with Hibernate as the JPA provider.
 */
public final class EntityManagerFactoryFactory {

	private static final Logger S_LOGGER = LoggerFactory.getLogger(EntityManagerFactoryFactory.class);

	private EntityManagerFactoryFactory() {
	}

	/**
	 * The system properties are set first, then the JPA properties are merged in list order, a
	 * later source replacing a value of an earlier one.
	 */
	public static LocalContainerEntityManagerFactoryBean buildEntityManagerFactory(
			DataSource dataSource,
			JPAOptions jpaOptions,
			List<IPropertySource> propertySources,
			List<ISystemPropertySource> systemPropertySources) {
		systemPropertySources.forEach(ISystemPropertySource::apply);

		Properties jpaProperties = new Properties();
		propertySources.forEach(source -> jpaProperties.putAll(source.getProperties()));

		LocalContainerEntityManagerFactoryBean factory = new LocalContainerEntityManagerFactoryBean();
		factory.setDataSource(dataSource);
		factory.setPersistenceUnitName(jpaOptions.getPersistenceUnitName());
		factory.setPackagesToScan(jpaOptions.getPackagesToScan().toArray(new String[0]));
		factory.setJpaVendorAdapter(new HibernateJpaVendorAdapter());
		factory.setJpaProperties(jpaProperties);
		S_LOGGER.info("Building entity manager factory for persistence unit {} scanning {}",
				jpaOptions.getPersistenceUnitName(), jpaOptions.getPackagesToScan());
		return factory;
	}
}
