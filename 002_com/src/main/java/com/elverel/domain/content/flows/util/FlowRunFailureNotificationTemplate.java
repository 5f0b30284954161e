/*
 * Supplies the flow-run failure email's HTML resource path and builds the plain-text version from
 * content already stored in the template. getText writes the title, site and flow name on their
 * own lines, then "prompt: value" pairs in a fixed order, ending with the flow link. Each value is
 * read through getContent, so the text mirrors whatever the notification helper set.
 */
package com.elverel.domain.content.flows.util;

import com.elverel.core.localization.ILocalizedStrings;
import com.elverel.core.localization.LanguageCode;
import com.elverel.core.util.NotificationTemplate;

public class FlowRunFailureNotificationTemplate extends NotificationTemplate {

    /**
     * Classpath-style resource path returned by getTemplateResourceFile for the HTML body.
     */
    private static final String FLOW_RUN_FAILURE_EMAIL_TEMPLATE_NAME = "emailTemplates/flowRunFailureNotificationTemplate.html";

    public FlowRunFailureNotificationTemplate(ILocalizedStrings localizedStrings, LanguageCode languageCode) {
        super(localizedStrings, languageCode);
    }

    @Override
    public String getTemplateResourceFile() {
        return FLOW_RUN_FAILURE_EMAIL_TEMPLATE_NAME;
    }

    @Override
    public String getText() {
        // Uses the platform's line separator, so the text output differs between operating
        // systems.
        String ls = System.getProperty("line.separator");
        StringBuilder textBuilder = new StringBuilder();

        textBuilder.append(getContent(ContentKey.FLOW_RUN_TITLE));
        textBuilder.append(ls);
        textBuilder.append(getContent(ContentKey.SITE_NAME));
        textBuilder.append(ls);
        textBuilder.append(getContent(ContentKey.FLOW_NAME));
        textBuilder.append(ls);
        // When the run is not suspended, the helper stores empty strings for the prompt and the
        // schedule list, so this line prints just ": ".
        textBuilder.append(getContent(ContentKey.FLOW_FAILED_SCHEDULES_PROMPT)).append(": ").append(getContent(ContentKey.FLOW_FAILED_SCHEDULES)).append(ls);
        textBuilder.append(getContent(ContentKey.FLOW_FAILED_OUTPUT_STEPS_PROMPT)).append(": ").append(getContent(ContentKey.FLOW_FAILED_OUTPUT_STEPS)).append(ls);
        textBuilder.append(getContent(ContentKey.FLOW_RUN_ID_PROMPT)).append(": ").append(getContent(ContentKey.FLOW_RUN_ID)).append(ls);
        textBuilder.append(getContent(ContentKey.FAILURE_STATUS_PROMPT)).append(": ").append(getContent(ContentKey.FLOW_FAILURE_STATUS)).append(ls);
        textBuilder.append(getContent(ContentKey.FLOW_RUN_DURATION_PROMPT)).append(": ").append(getContent(ContentKey.FLOW_RUN_DURATION)).append(ls);
        textBuilder.append(getContent(ContentKey.FLOW_START_AT_PROMPT)).append(": ").append(getContent(ContentKey.FLOW_START_AT_TIME)).append(ls);
        textBuilder.append(getContent(ContentKey.FLOW_FAILED_AT_PROMPT)).append(": ").append(getContent(ContentKey.FAILED_AT_TIME)).append(ls);
        textBuilder.append(getContent(ContentKey.RESOLUTION_DETAIL_PROMPT)).append(": ").append(getContent(ContentKey.RESOLUTION_DETAIL)).append(ls);
        // The last line has no trailing separator.
        textBuilder.append(getContent(ContentKey.VIEW_FLOW_PROMPT)).append(": ").append(getContent(ContentKey.OBJECT_URL));

        return textBuilder.toString();
    }

}
