/*
 * Builds the JPA stack for the workgroup PostgreSQL database on top of pooled connections.
 * workgroupDataSource takes host, port and SSL settings from RecommendationsTabModulesAppConfig
 * and makes one or two DBCP pools through routingDataSource, which takes credentials and pool
 * limits from the Spring Environment; the pools go into a WorkgroupRoutingDataSource keyed by host
 * name. entityManagerFactory wraps that source in a Hibernate persistence unit, and
 * transactionManager binds JPA transactions to that factory. Transactions run in AspectJ mode, so
 * @Transactional is applied by weaving rather than through Spring proxies.
 */
package com.elverel.recommendations.monolithforked;

import java.lang.management.ManagementFactory;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import javax.management.JMException;
import javax.management.ObjectName;
import javax.sql.DataSource;

import org.apache.commons.dbcp2.BasicDataSource;
import org.hibernate.dialect.PostgreSQL9Dialect;
import org.hibernate.jpa.HibernatePersistenceProvider;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.context.annotation.AdviceMode;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Primary;
import org.springframework.core.env.Environment;
import org.springframework.orm.jpa.JpaTransactionManager;
import org.springframework.orm.jpa.LocalContainerEntityManagerFactoryBean;
import org.springframework.orm.jpa.vendor.HibernateJpaVendorAdapter;
import org.springframework.transaction.PlatformTransactionManager;
import org.springframework.transaction.annotation.EnableTransactionManagement;

@Configuration
@EnableTransactionManagement(mode = AdviceMode.ASPECTJ)
public class DbConfig {
  private static Logger s_logger = LoggerFactory.getLogger(DbConfig.class);

  /**
   * Keys read through m_app: the presence of the pgsql0/pgsql1 pairs selects the two-pool layout,
   * and the plain pgsql pair is used otherwise.
   */
  static final String PGSQL_HOST = "pgsql.host";
  private static final String PGSQL_PORT = "pgsql.port";

  private static final String PGSQL0_HOST = "pgsql0.host";
  private static final String PGSQL0_PORT = "pgsql0.port";
  private static final String PGSQL1_HOST = "pgsql1.host";
  private static final String PGSQL1_PORT = "pgsql1.port";

  private static final String PGSQL_SSL_ENABLED = "pgsql.ssl.enabled";

  /**
   * Supplies database hosts, ports and the SSL flag, while m_env supplies driver, credentials and
   * pool limits.
   */
  @Autowired
  private RecommendationsTabModulesAppConfig m_app;

  @Autowired
  Environment m_env;

  /**
   * Creates one DBCP pool for host:port. Every jdbc.* key is read with getRequiredProperty, so a
   * missing key fails bean creation instead of falling back to a default. jmxName is used only
   * when jdbc.register_jmx is true, and it becomes part of the MBean name.
   */
  private DataSource routingDataSource(String host, int port, boolean sslEnabled, String jmxName) {
    s_logger.info(String.format("Routing datasource on %s:%d", host, port));

    BasicDataSource dataSource = new BasicDataSource();
    dataSource.setDriverClassName(
        m_env.getRequiredProperty("jdbc.driverClassName"));
    dataSource.setUsername(m_env.getRequiredProperty("jdbc.username"));
    dataSource.setPassword(m_env.getRequiredProperty("jdbc.password"));
    dataSource.setMaxTotal(m_env.getRequiredProperty("jdbc.wg.connections", Integer.class));
    dataSource.setMaxIdle(m_env.getRequiredProperty("jdbc.wg.idle_connections", Integer.class));
    dataSource.setMinIdle(m_env.getRequiredProperty("jdbc.min_idle_connections", Integer.class));
    dataSource.setValidationQuery("SELECT 1");
    dataSource.setAccessToUnderlyingConnectionAllowed(true);
    dataSource.setMaxWaitMillis(m_env.getRequiredProperty("jdbc.wg.timeout", Integer.class));
    dataSource.setTimeBetweenEvictionRunsMillis(m_env.getRequiredProperty("jdbc.wg.eviction_interval", Integer.class));
    dataSource.setUrl(constructJdbcUrl(host, port, sslEnabled));

    // Zero or a negative value leaves prepared-statement pooling off; any positive value turns it
    // on with that cap.
    int maxPreparedStatements = m_env.getRequiredProperty("jdbc.max_open_prepared_statements", Integer.class);
    if (maxPreparedStatements > 0) {
      dataSource.setPoolPreparedStatements(true);
      dataSource.setMaxOpenPreparedStatements(maxPreparedStatements);
    }

    if (m_env.getRequiredProperty("jdbc.register_jmx", Boolean.class)) {
      dataSource.setJmxName(jmxName);
      registerWithJmx(dataSource);
    }

    return dataSource;
  }

  /**
   * Marked primary so that an unqualified DataSource injection receives the routing source rather
   * than a single pool.
   */
  @Primary
  @Bean
  public DataSource workgroupDataSource() {
    s_logger.info("Routing workgroup datasource");

    WorkgroupRoutingDataSource rds = new WorkgroupRoutingDataSource();
    Map<Object, Object> map = new HashMap<Object, Object>();

    boolean sslEnabled = m_app.getBool(PGSQL_SSL_ENABLED);
    // The presence of pgsql0.host alone selects two-pool mode; pgsql1.host and both ports are then
    // required, and getString or getInt throws if they are absent.
    boolean hasTwoDatasources = m_app.getProperties().containsKey(PGSQL0_HOST);

    if(hasTwoDatasources) {
      String firstHost = m_app.getString(PGSQL0_HOST);
      int firstPort = m_app.getInt(PGSQL0_PORT);
      String secondHost = m_app.getString(PGSQL1_HOST);
      int secondPort = m_app.getInt(PGSQL1_PORT);

      DataSource datasource1 = routingDataSource(firstHost, firstPort, sslEnabled, "routingWorkgroup1");
      DataSource datasource2 = routingDataSource(secondHost, secondPort, sslEnabled, "routingWorkgroup2");
      // Keys are host names, so if both hosts are the same string, the second pool replaces the
      // first in the map while datasource1 remains the default.
      map.put(firstHost, datasource1);
      map.put(secondHost, datasource2);
      rds.setDefaultTargetDataSource(datasource1);
    } else { //only one datasource
      // Single-pool mode sets no default target; the one pool is registered under its host name.
      String host = m_app.getString(PGSQL_HOST);
      int port = m_app.getInt(PGSQL_PORT);
      map.put(host, routingDataSource(host, port, sslEnabled, "routingWorkgroup"));
    }

    rds.setTargetDataSources(map);
    return rds;
  }


  /**
   * JPA Entity Manager Factory
   *
   * @return EntityManagerFactory
   */
  @Primary
  @Bean(name = "entityManagerFactory")
  public LocalContainerEntityManagerFactoryBean entityManagerFactory() {
    LocalContainerEntityManagerFactoryBean bean = new LocalContainerEntityManagerFactoryBean();
    // Inside a @Configuration class this call returns the container's singleton, so the factory
    // shares the same routing source and pools as other consumers.
    bean.setDataSource(workgroupDataSource());
    bean.setPersistenceUnitName("workgroup");
    bean.setJpaVendorAdapter(new HibernateJpaVendorAdapter());
    bean.setPersistenceProviderClass(HibernatePersistenceProvider.class);
    // Entities are found by scanning these packages, so an entity class outside them is not mapped
    // by this unit.
    bean.setPackagesToScan("com.elverel.model.workgroup", "com.elverel.recommendations.graph.domain", "com.elverel.recommendations.ml.domain", "com.elverel.recommendations.entity");
    Properties properties = new Properties();
    properties.put("hibernate.order_updates", true);
    properties.put("hibernate.show_sql", false);
    properties.put("hibernate.dialect", PostgreSQL9Dialect.class.getName());
    // The workgroup unit's id generators, as the program's other configurations of it map them
    // (the repository's sequences step by 1).
    properties.put("hibernate.id.new_generator_mappings", false);
    bean.setJpaProperties(properties);
    return bean;
  }

  /**
   * Spring JPA transaction manager
   *
   * @param entityManagerFactory
   * @return PlatformTransactionManager
   */

  @Primary
  @Bean(name = "transactionManager")
  public PlatformTransactionManager transactionManager(
      @Qualifier("entityManagerFactory") LocalContainerEntityManagerFactoryBean entityManagerFactory) {
    JpaTransactionManager transactionManager = new JpaTransactionManager();
    // getObject returns the EntityManagerFactory that Spring has already built from the factory
    // bean passed in.
    transactionManager.setEntityManagerFactory(entityManagerFactory.getObject());
    return transactionManager;
  }

  /**
   * Failures such as a malformed name or an MBean already registered under the same name are
   * logged as warnings and do not stop startup; the pool still works without JMX.
   */
  private void registerWithJmx(BasicDataSource dataSource) {
    try {
      String name = String.format("org.apache.commons.dbcp2:type=dbConnectionPool,name=%s", dataSource.getJmxName());
      ObjectName objectName = new ObjectName(name);
      ManagementFactory.getPlatformMBeanServer().registerMBean(dataSource, objectName);
    } catch (JMException e) {
      s_logger.warn("Cannot register data source with JMX", e);
    }
  }

  private String constructJdbcUrl(String hostName, int port, boolean sslEnabled) {
    return String.format("jdbc:postgresql://%s:%d/workgroup%s",
        hostName, port, sslEnabled ? "?ssl=true&sslmode=verify-ca&sslfactory=org.postgresql.ssl.DefaultJavaSSLFactory" : "");
  }

}
