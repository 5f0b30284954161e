package com.elverel.vqlweb.tmpl;

import com.elverel.model.vizql.util.IFreemarkerConfig;

import freemarker.template.Configuration;
import freemarker.template.TemplateExceptionHandler;

/**
 * The viz server's FreeMarker configuration: templates load from this package on the classpath,
 * as UTF-8; errors in a template reach the caller.
 */
public class FreemarkerConfig implements IFreemarkerConfig {
    private final Configuration m_config;

    public FreemarkerConfig() {
        m_config = new Configuration(Configuration.VERSION_2_3_30);
        m_config.setClassForTemplateLoading(FreemarkerConfig.class, "/com/elverel/vqlweb/tmpl");
        m_config.setDefaultEncoding("UTF-8");
        m_config.setTemplateExceptionHandler(TemplateExceptionHandler.RETHROW_HANDLER);
        m_config.setLogTemplateExceptions(false);
        m_config.setWrapUncheckedExceptions(true);
    }

    @Override
    public Configuration getConfig() {
        return m_config;
    }
}
