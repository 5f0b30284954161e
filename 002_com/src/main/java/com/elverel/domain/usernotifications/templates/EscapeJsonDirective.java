/*
 * FreeMarker directive that writes its single "value" parameter escaped as JSON string content,
 * then renders its nested body. It writes only when a body exists and escaping produced text. A
 * missing value or a failed escape therefore writes nothing, not even the body.
 */
package com.elverel.domain.usernotifications.templates;

import freemarker.core.Environment;
import freemarker.template.TemplateDirectiveBody;
import freemarker.template.TemplateDirectiveModel;
import freemarker.template.TemplateException;
import freemarker.template.TemplateModel;

import java.io.IOException;
import java.io.Writer;
import java.util.Map;

import org.apache.commons.text.StringEscapeUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class EscapeJsonDirective implements TemplateDirectiveModel {
  private static final String PARAM_NAME_VALUE = "value";

  private final Logger m_logger = LoggerFactory.getLogger(getClass());

  public void execute(
      final Environment env,
      final Map params,
      final TemplateModel[] loopVars,
      final TemplateDirectiveBody body)
      throws TemplateException, IOException {
    // Exactly one parameter is required; if its name is not "value", the value reads as null and
    // nothing is written.
    DirectiveUtils.checkCorrectNumerOfParams(params, 1);
    final String value = DirectiveUtils.getStringValue(params, PARAM_NAME_VALUE);
    final Writer out = env.getOut();
    String escapedJson = null;
    if (body != null) {
      if (value != null) {
        try {
          // Quotes and backslashes are escaped, so a"b becomes a\"b.
          escapedJson = StringEscapeUtils.escapeJson(value);
        } catch (Exception e) {
          m_logger.warn("Failed to fetch value value:{}", value);
        }
      }

      if (escapedJson != null) {
        out.write(escapedJson);
        // The body is rendered after the escaped text.
        body.render(env.getOut());
      }
    }
  }
}
