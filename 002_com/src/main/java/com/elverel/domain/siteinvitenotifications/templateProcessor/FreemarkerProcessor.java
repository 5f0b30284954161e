/*
 * Renders the recommendations section of an email as an HTML string, using the injected FreeMarker
 * Configuration and the caller's model. An empty model returns an empty string without loading any
 * template. Loading and rendering failures are each wrapped in a TableauRuntimeException with a
 * separate error code, so callers only ever receive an unchecked exception.
 */
package com.elverel.domain.siteinvitenotifications.templateProcessor;

import com.elverel.server.status.reporting.ServerStatusInfo;
import com.elverel.server.status.reporting.TableauErrorCode;
import com.elverel.server.status.reporting.TableauErrorSource;
import com.elverel.server.status.reporting.TableauRuntimeException;
import com.elverel.server.status.reporting.TableauStatusCode;

import freemarker.template.Configuration;
import freemarker.template.Template;
import freemarker.template.TemplateException;

import java.io.IOException;
import java.io.StringWriter;
import java.io.Writer;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class FreemarkerProcessor implements ITemplateProcessor {
    private static Logger s_logger = LoggerFactory.getLogger(ITemplateProcessor.class);

    private Configuration m_freemarkerConfig;

    @Autowired
    public FreemarkerProcessor(Configuration freemarkerConfig) {
        m_freemarkerConfig = freemarkerConfig;
    }

    @Override
    public String processRecommendations(Map<String, Object> model) {
        // A null model fails here with a NullPointerException; an empty map counts as no content.
        if (model.size() == 0) {
            // Just return an empty string if there is no content.
            return "";
        }

        Writer output = new StringWriter();
        Template template = null;
        try {
            // The ".html.ftl" ending makes the configured HTML output format apply, so model
            // values are HTML-escaped.
            template = m_freemarkerConfig.getTemplate("RecommendationsSection.html.ftl");
        } catch(IOException ex) {
            throw new TableauRuntimeException(
                    new ServerStatusInfo(
                            new TableauErrorCode(1309133486),
                            TableauErrorSource.NeedsClassification,
                            TableauStatusCode.UNKNOWN),
                    ex
            );
        }

        try {
            // Reaching this line means the template loaded, because the catch above always throws.
            // If rendering fails, any partial output in the StringWriter is discarded.
            template.process(model, output);
        } catch(TemplateException | IOException ex) {
            throw new TableauRuntimeException(
                    new ServerStatusInfo(
                            new TableauErrorCode(537690112),
                            TableauErrorSource.NeedsClassification,
                            TableauStatusCode.UNKNOWN),
                    ex
            );
        }

        return output.toString();
    }
}
