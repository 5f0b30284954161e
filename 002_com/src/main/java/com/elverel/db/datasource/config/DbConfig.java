/*
 * Pulls in WorkgroupDataSourceConfig through @Import, so loading this configuration registers the
 * same data source, entity manager and transaction beans, and logs a warning pointing to that
 * class once constructed.
 */
package com.elverel.db.datasource.config;

import javax.annotation.PostConstruct;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Import;

@Configuration
@Import({ WorkgroupDataSourceConfig.class })
public class DbConfig {

    private static final Logger S_LOGGER = LoggerFactory.getLogger(DbConfig.class);

    @PostConstruct
    public void notifier() {
        S_LOGGER.warn("Deprecated tab-db-datasource DbConfig is being used. Please use the new tab-db-datasource WorkgroupDataSourceConfig");
    }

}
