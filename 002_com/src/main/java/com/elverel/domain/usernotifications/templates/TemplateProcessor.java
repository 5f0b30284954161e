/*
 * Renders FreeMarker template text, passed in as a string, against a context map and returns the
 * output as a string. Each instance owns its own Configuration, set to UTF-8, class-path loading
 * under /emailTemplates and rethrowing error handling. Directives registered through
 * addTemplateDirective become shared variables for every later template this instance processes.
 * The plain and HTML entry points differ only in the template name. With incompatible improvements
 * at 2.3.28, FreeMarker chooses the HTML output format, and so auto-escaping, from the .ftlh
 * extension.
 */
package com.elverel.domain.usernotifications.templates;

import com.elverel.server.status.reporting.ServerStatusInfo;
import com.elverel.server.status.reporting.TableauErrorCode;
import com.elverel.server.status.reporting.TableauErrorSource;
import com.elverel.server.status.reporting.TableauRuntimeException;
import com.elverel.server.status.reporting.TableauStatusCode;

import freemarker.template.Configuration;
import freemarker.template.Template;
import freemarker.template.TemplateDirectiveModel;
import freemarker.template.TemplateException;
import freemarker.template.TemplateExceptionHandler;

import java.io.IOException;
import java.io.StringReader;
import java.io.StringWriter;
import java.io.Writer;
import java.util.Locale;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Utility class for processing templates using FreeMarker.
 */
public final class TemplateProcessor {
    /**
     * Only the extension matters here, because the template body always comes from the given
     * string.
     */
    public static final String TEMPLATE_FTL = "template.ftl";
    public static final String TEMPLATE_FTLH = "template.ftlh";

    private final Logger m_logger = LoggerFactory.getLogger(TemplateProcessor.class);
    /**
     * Created per instance and used by every template this instance processes.
     */
    private final Configuration m_freeMarkerConfig = new Configuration(Configuration.VERSION_2_3_28);

    private TemplateProcessor() {
        m_freeMarkerConfig.setDefaultEncoding("UTF-8");
        // The base path for templates loaded by name, such as through include or import. The main
        // template itself is read from the supplied string.
        m_freeMarkerConfig.setClassForTemplateLoading(getClass(), "/emailTemplates");
        // Rethrowing means template errors propagate to the catch in processTemplate instead of
        // being written into the output.
        m_freeMarkerConfig.setTemplateExceptionHandler(TemplateExceptionHandler.RETHROW_HANDLER);
    }

    /**
     * Each call returns a fresh configuration, so directives added to one processor do not appear
     * in another.
     */
    public static TemplateProcessor createTemplateProcessor() {
        return new TemplateProcessor();
    }

    public void addTemplateDirective(String templateDirectiveName, TemplateDirectiveModel templateDirectiveModel) {
        m_freeMarkerConfig.setSharedVariable(templateDirectiveName, templateDirectiveModel);
    }

    public String processTemplate(final String templateString, final Map<String, Object> templateContext,
                                  final Locale locale) {
        return processTemplate(TEMPLATE_FTL, templateString, templateContext, locale);
    }

    public String processHtmlTemplate(final String templateString, final Map<String, Object> templateContext,
                                  final Locale locale) {
        return processTemplate(TEMPLATE_FTLH, templateString, templateContext, locale);
    }

    /**
     * Any failure, whether in parsing or rendering, is logged together with the whole context and
     * rethrown as an internal-status runtime exception. Partial output is discarded.
     */
    private String processTemplate(final String templateName, final String templateString, final Map<String, Object> templateContext,
                                   final Locale locale) {

        // The output is read with toString before try-with-resources closes the writer.
        try (StringReader templateReader = new StringReader(templateString); Writer stringWriter = new StringWriter()) {

            createAndProcessTemplate(templateName, templateContext, locale, templateReader, stringWriter);
            return stringWriter.toString();

        } catch (Exception e) {
            m_logger.error("Error processing template. Context: {}", templateContext, e);
            throw new TableauRuntimeException(
                    "Error processing template. ",
                    new ServerStatusInfo(new TableauErrorCode(-835677924), TableauErrorSource.System,
                            TableauStatusCode.INTERNAL),
                    e);
        }
    }

    private void createAndProcessTemplate(String templateName, Map<String, Object> templateContext, Locale locale, StringReader templateReader, Writer stringWriter) throws IOException, TemplateException {
        // The template string is parsed again on every call, because nothing is cached.
        Template template = new Template(templateName, templateReader, m_freeMarkerConfig);
        // The locale controls FreeMarker's number and date formatting for this render.
        template.setLocale(locale);
        template.process(templateContext, stringWriter);
    }
}
