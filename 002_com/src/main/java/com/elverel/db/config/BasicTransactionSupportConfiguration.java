/*
 * Builds a plain JDBC transaction manager over the data source registered as "workgroupDataSource"
 * and offers it as the primary bean named "transactionManager". Through @DependsOn, the bean named
 * "txManagementInitialized" must be created before this one is.
 */
package com.elverel.db.config;

import javax.sql.DataSource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.DependsOn;
import org.springframework.context.annotation.Primary;
import org.springframework.jdbc.datasource.DataSourceTransactionManager;
import org.springframework.transaction.PlatformTransactionManager;

public class BasicTransactionSupportConfiguration
{
    private static final Logger S_LOGGER = LoggerFactory.getLogger(BasicTransactionSupportConfiguration.class);

    public BasicTransactionSupportConfiguration()
    {
        S_LOGGER.info("Creating BasicTransactionSupportConfiguration");
    }

    /**
     * Defines a transactionManager bean.
     *
     * @param datasource the required workgroupDataSource bean
     *
     * @return a configured DataSourceTransactionManager instance.
     */
    @Primary
    @Bean(name = "transactionManager")
    @DependsOn("txManagementInitialized")
    public PlatformTransactionManager transactionManager(
            @Qualifier("workgroupDataSource") DataSource datasource
    )
    {
        // Spring's DataSourceTransactionManager ties one JDBC connection from this data source to
        // the running thread for each transaction. Code must get its connections from the same
        // data source for its statements to join that transaction.
        DataSourceTransactionManager transactionManager = new DataSourceTransactionManager(datasource);
        return transactionManager;
    }
}
