/*
 * FreeMarker directive that writes a mention for a site user, in the "<@id>" form, or a fallback
 * text, and then renders its nested body. The id comes from ISlackUserMappingService. Without a
 * body, nothing is written.
 */
package com.elverel.domain.usernotifications.templates;

import com.elverel.domain.slack.interfaces.ISlackUserMappingService;

import freemarker.core.Environment;
import freemarker.template.TemplateDirectiveBody;
import freemarker.template.TemplateDirectiveModel;
import freemarker.template.TemplateException;
import freemarker.template.TemplateModel;

import java.io.IOException;
import java.io.Writer;
import java.util.Map;
import java.util.Optional;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SlackMentionDirective implements TemplateDirectiveModel {
  private static final String PARAM_NAME_SITE_ID = "siteId";
  private static final String PARAM_NAME_USER_ID = "userId";
  private static final String PARAM_NAME_BACKUP_VALUE = "backupValue";

  private final ISlackUserMappingService m_slackUserMappingService;
  private final Logger m_logger = LoggerFactory.getLogger(getClass());

  public SlackMentionDirective(final ISlackUserMappingService slackUserMappingService) {
    m_slackUserMappingService = slackUserMappingService;
  }

  public void execute(
      final Environment env,
      final Map params,
      final TemplateModel[] loopVars,
      final TemplateDirectiveBody body)
      throws TemplateException, IOException {
    // Requires exactly three parameters: the siteId and userId numbers and the backupValue string.
    DirectiveUtils.checkCorrectNumerOfParams(params, 3);
    // intValue narrows the template numbers, so 12.7 becomes 12.
    final Number siteId = DirectiveUtils.getNumberValue(params, PARAM_NAME_SITE_ID);
    final Number userId = DirectiveUtils.getNumberValue(params, PARAM_NAME_USER_ID);
    final String backUpValue = DirectiveUtils.getStringValue(params, PARAM_NAME_BACKUP_VALUE);
    final Writer out = env.getOut();
    Optional<String> slackId = Optional.empty();
    if (body != null) {
      // If either id is missing, the lookup is skipped and the backup value is used.
      if (siteId != null && userId != null) {
        try {
          slackId =
              m_slackUserMappingService.updateAndGetIdOfUserInSite(
                  siteId.intValue(), userId.intValue());
        } catch (Exception e) {
          // A failed lookup is logged at warn and treated as no id, so the backup value is written
          // instead.
          m_logger.warn(
              "Failed to fetch slackId of user with userId:{}, siteId:{}",
              userId.intValue(),
              siteId.intValue());
        }
      }
      // write the backupValue or "<@SLACK_ID>"
      if (slackId.isEmpty() && backUpValue != null) {
        out.write(backUpValue);
      } else if (slackId.isPresent()) {
        // For an id U123, the output is "<@U123>".
        out.write("<@" + slackId.get() + ">");
      }
      // The body is rendered even when neither a mention nor a backup value was written.
      body.render(env.getOut());
    }
  }
}
