/*
 * Extends NotificationTemplate for flow-run cancel emails: names the HTML resource and renders the
 * content set by FlowRunJobCancelNotificationHelper as plain text and as HTML table rows.
 * getHeroTableRows is shared by getText and getHeroTableHTML, so both renderings show the same
 * label/value rows in the same order.
 */
package com.elverel.domain.content.flows.util;

import com.elverel.core.localization.ILocalizedStrings;
import com.elverel.core.localization.LanguageCode;
import com.elverel.core.util.NotificationTemplate;
import com.elverel.utils.Pair;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.apache.commons.lang.StringEscapeUtils;

/**
 * This generates the template using either HTML or text.
 * It is agnostic regarding who or how this will be sent, meant to simply be data used to create templates.
 *
 */
public class FlowRunJobCancelNotificationTemplate extends NotificationTemplate {
    private static final String JOB_CANCEL_EMAIL_TEMPLATE_NAME =
        "emailTemplates/flowRunJobCancelNotificationTemplate.html";
    
    /**
     * Platform line separator, so the plain-text body uses "\r\n" on Windows and "\n" on most
     * other systems.
     */
    protected static final String LS = System.getProperty("line.separator");

    public FlowRunJobCancelNotificationTemplate(ILocalizedStrings localizedStrings,
            LanguageCode languageCode) {
        super(localizedStrings, languageCode);
    }

    @Override
    public String getTemplateResourceFile() {
        return JOB_CANCEL_EMAIL_TEMPLATE_NAME;
    }

    /**
     * Generate the text of the email from its content
     * 
     * @return String text version of the email
     */
    public String getText() {
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append(getContent(NotificationTemplate.ContentKey.CANCEL_HEADER)).append(LS);
        stringBuilder.append(getContent(NotificationTemplate.ContentKey.CANCEL_SUBHEADER)).append(LS);
        String siteAdminMessage =
            getContent(NotificationTemplate.ContentKey.CANCEL_MESSAGE_SITE_ADMIN);
        String serverAdminMessage =
            getContent(NotificationTemplate.ContentKey.CANCEL_MESSAGE_SERVER_ADMIN);
        // Prefers the site-admin message and falls back to the server-admin one; the helper sets
        // only one of them.
        stringBuilder.append(siteAdminMessage != null ? siteAdminMessage : serverAdminMessage);

        // Each row is preceded by LS and the rows always end with LS. With no rows, only a single LS is
        // appended.
        stringBuilder.append(getHeroTableRows()
                            .map( p -> LS + p.first + ": " + p.second)
                            .collect( Collectors.joining("","",LS)));
        
        return stringBuilder.toString();
    }

    /**
     * Pairs each prompt label with its value in a fixed order and drops pairs whose value is null.
     * For example, with no affected content and no notes, only the cancelled-on and run-time rows
     * remain.
     */
    protected Stream<Pair<String,String>> getHeroTableRows() {
        List<Pair<String,String>> lines = new ArrayList<Pair<String,String>>();
        lines.add(new Pair<String, String>(getContent(NotificationTemplate.ContentKey.CANCEL_CANCELLED_ON_PROMPT),
                                          getContent(NotificationTemplate.ContentKey.CANCEL_CANCELLED_ON)));
        lines.add(new Pair<String, String>(getContent(NotificationTemplate.ContentKey.CANCEL_AFFECTED_CONTENT_PROMPT), 
                                          getContent(NotificationTemplate.ContentKey.CANCEL_AFFECTED_CONTENT)));
        lines.add(new Pair<String, String>(getContent(NotificationTemplate.ContentKey.CANCEL_RUNTIME_PROMPT), 
                                          getContent(NotificationTemplate.ContentKey.CANCEL_RUNTIME)));
        lines.add(new Pair<String, String>(getContent(NotificationTemplate.ContentKey.CANCEL_NOTES_PROMPT), 
                                          getContent(NotificationTemplate.ContentKey.CANCEL_NOTES)));
        return lines.stream().filter(p -> p.second != null);
    }

    /**
     * Emits one two-cell row per hero pair with a bold label cell; the value is HTML-escaped, so
     * "a<b" becomes "a&lt;b". The rows are joined with no separator and no surrounding table tag.
     */
    public String getHeroTableHTML() {
        return getHeroTableRows()
                            .map( (p) -> "<tr>" +
                                         "<td align=\"left\" valign=\"top\" style=\"font-weight:bold\">" +
                                         p.first +
                                         "</td>" +
                                         "<td align=\"left\" valign=\"top\">" +
                                         StringEscapeUtils.escapeHtml(p.second) +
                                         "</td>" +
                                         "</tr>")
                            .collect(Collectors.joining());
    }
}
