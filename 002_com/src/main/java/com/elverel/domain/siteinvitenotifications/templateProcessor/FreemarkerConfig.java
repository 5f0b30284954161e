package com.elverel.domain.siteinvitenotifications.templateProcessor;

import freemarker.cache.ConditionalTemplateConfigurationFactory;
import freemarker.cache.FileExtensionMatcher;
import freemarker.cache.FirstMatchTemplateConfigurationFactory;
import freemarker.cache.TemplateConfigurationFactory;
import freemarker.core.HTMLOutputFormat;
import freemarker.core.TemplateConfiguration;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

// An @Bean in a @Configuration will be retrieved by its Method name. In this case, freemarkerConfig
// object will be retrieved by the "getConfig" name.
@Configuration
public class FreemarkerConfig{
    /**
     * One shared FreeMarker configuration used for every template, including encoding, escaping
     * and loading rules.
     */
    @Bean
    public freemarker.template.Configuration getConfig() {
        // The incompatible-improvements version sets FreeMarker's defaults; raising it can change
        // how existing templates render.
        freemarker.template.Configuration freeMarkerConfig = new freemarker.template.Configuration(freemarker.template.Configuration.VERSION_2_3_30);

        freeMarkerConfig.setDefaultEncoding("UTF-8");
        freeMarkerConfig.setFallbackOnNullLoopVariable(false);
        freeMarkerConfig.setInterpolationSyntax(21);
        // FreeMarker does not log template errors itself; they propagate to the caller, which
        // wraps them.
        freeMarkerConfig.setLogTemplateExceptions(false);
        // Unchecked exceptions thrown while a template runs become TemplateException, so callers'
        // TemplateException handling also covers them.
        freeMarkerConfig.setWrapUncheckedExceptions(true);

        // Templates ending in "html.ftl" use the HTML output format, so interpolated values are HTML-escaped
        TemplateConfiguration tcHTML = new TemplateConfiguration();
        tcHTML.setOutputFormat(HTMLOutputFormat.INSTANCE);
        // Because no-match is disallowed, loading any template whose name does not end in
        // "html.ftl" fails instead of using default settings.
        freeMarkerConfig.setTemplateConfigurations(
                new FirstMatchTemplateConfigurationFactory(
                        new TemplateConfigurationFactory[]{new ConditionalTemplateConfigurationFactory(new FileExtensionMatcher("html.ftl"), tcHTML)}
                ).allowNoMatch(false));

        // Load ftl templates from the "/emailTemplates" folder on the classpath, relative to this class,
        // so they are also found when packaged inside a jar.
        freeMarkerConfig.setClassForTemplateLoading(getClass(), "/emailTemplates");

        return freeMarkerConfig;
    }
}
