package com.elverel.db.annotations;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import org.springframework.context.annotation.AdviceMode;
import org.springframework.context.annotation.Import;

/**
 * Imports the workgroup data source into a configuration, with the features asked for, and
 * enables annotation-driven transactions in the given advice mode when a transaction manager is
 * part of them.
 */
@Target(ElementType.TYPE)
@Retention(RetentionPolicy.RUNTIME)
@Documented
@Import(DataSourceConfigurationSelector.class)
public @interface ImportDataSourceConfiguration
{
    Features features() default Features.HIBERNATE_AND_TX;

    AdviceMode txAdviceMode() default AdviceMode.PROXY;
}
