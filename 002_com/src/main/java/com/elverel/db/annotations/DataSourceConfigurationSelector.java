/*
 * Turns the attributes of ImportDataSourceConfiguration on the importing class into configuration
 * class names for Spring to import. The workgroup data source always comes first. Unless only the
 * data source is asked for, three more follow: a transaction support configuration, one class
 * enabling annotation-driven transactions in the chosen advice mode, and the marker that signals
 * that setup.
 */
package com.elverel.db.annotations;

import com.elverel.db.config.BasicTransactionSupportConfiguration;
import com.elverel.db.config.HibernateSupportConfiguration;
import com.elverel.db.config.WorkgroupDataSourceConfig;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.springframework.context.annotation.AdviceMode;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.ImportSelector;
import org.springframework.core.type.AnnotationMetadata;
import org.springframework.transaction.annotation.EnableTransactionManagement;

/**
 * Selects the configurations that {@link ImportDataSourceConfiguration} asks for.
 */
public class DataSourceConfigurationSelector implements ImportSelector
{
    @Override
    public String[] selectImports(AnnotationMetadata importingClassMetadata)
    {
        // Null when the annotation is absent; the fallbacks below then equal the annotation's own
        // defaults.
        Map<String, Object> attributes =
            importingClassMetadata.getAnnotationAttributes(ImportDataSourceConfiguration.class.getName());
        Features features = attributes != null ? (Features) attributes.get("features") : Features.HIBERNATE_AND_TX;
        AdviceMode adviceMode = attributes != null ? (AdviceMode) attributes.get("txAdviceMode") : AdviceMode.PROXY;

        List<String> imports = new ArrayList<>();
        imports.add(WorkgroupDataSourceConfig.class.getName());
        if (features == Features.DATASOURCE_ONLY)
        {
            return imports.toArray(new String[0]);
        }
        // For example, JDBC_AND_TX with ASPECTJ imports WorkgroupDataSourceConfig,
        // BasicTransactionSupportConfiguration, AspectJTransactionManagement and
        // TxManagementInitialized, in that order.
        imports.add(features == Features.HIBERNATE_AND_TX
                        ? HibernateSupportConfiguration.class.getName()
                        : BasicTransactionSupportConfiguration.class.getName());
        // Spring's transaction configurations want @EnableTransactionManagement on the class that
        // imports them, so they come in through one such class per advice mode.
        imports.add(adviceMode == AdviceMode.ASPECTJ
                        ? AspectJTransactionManagement.class.getName()
                        : ProxyTransactionManagement.class.getName());
        imports.add(TxManagementInitialized.class.getName());
        return imports.toArray(new String[0]);
    }

    @EnableTransactionManagement(mode = AdviceMode.ASPECTJ)
    public static class AspectJTransactionManagement
    {
    }

    /**
     * Chosen for every advice mode other than ASPECTJ; the annotation's default mode is PROXY.
     */
    @EnableTransactionManagement
    public static class ProxyTransactionManagement
    {
    }

    /**
     * Marks that annotation-driven transactions are set up; the transaction managers depend on
     * it.
     */
    public static class TxManagementInitialized
    {
        /**
         * Only the bean's presence under this name is used, as something other beans can declare a
         * dependency on; the Boolean value carries nothing.
         */
        @Bean(name = "txManagementInitialized")
        public Object txManagementInitialized()
        {
            return Boolean.TRUE;
        }
    }
}
