/*
 * Renders data quality warnings into an email section in two forms, HTML and plain text. Warnings
 * are collected by addWarning; each build method then copies and sorts them so severe ones lead,
 * and looks up every label through the Localization. Hidden data is replaced: a null asset name
 * shows the permission text, and a null message shows the redacted text. The HTML form escapes the
 * values it inserts, while the text form appends them as they are.
 */
package com.vallalor.modules.dataquality.subscriptions;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import org.apache.commons.lang3.StringEscapeUtils;

/**
 * The data quality warnings section of a subscription email, as HTML and as plain text: the
 * introduction, then each warning (severe ones first) with its severity, type, asset and message.
 */
public class EmailContent {
    private final Localization m_localization;
    private final List<Warning> m_warnings = new ArrayList<>();

    public EmailContent(Localization localization) {
        m_localization = localization;
    }

    public void addWarning(Warning warning) {
        m_warnings.add(warning);
    }

    private List<Warning> ordered() {
        // Sorting a copy leaves m_warnings in insertion order, so repeated builds give the same
        // result.
        final List<Warning> ordered = new ArrayList<>(m_warnings);
        // Sorting on !isSevere puts severe warnings first, since false orders before true.
        // List.sort is stable, so warnings keep their added order within each group.
        ordered.sort(Comparator.comparing(w -> !w.isSevere()));
        return ordered;
    }

    private String severity(Warning warning) {
        return warning.isSevere() ? m_localization.severeWarning() : m_localization.standardWarning();
    }

    private String message(Warning warning) {
        return warning.getMessage() == null ? m_localization.redacted() : warning.getMessage();
    }

    public String buildHtmlString() {
        final StringBuilder html = new StringBuilder();
        html.append("<div class=\"data-quality-warnings\">").append(m_localization.introductionHtml()).append("<ul>");
        for (Warning warning : ordered()) {
            html.append("<li><strong>").append(escape(severity(warning))).append("</strong> ")
                .append(escape(m_localization.warningType(warning.getWarningType()))).append(": ");
            // A null name means the asset is hidden, so its link is dropped even when a URL is
            // present.
            if (warning.getAssetName() == null) {
                html.append(escape(m_localization.permissionRequired()));
            } else if (warning.getAssetUrl() == null) {
                html.append(escape(warning.getAssetName()));
            } else {
                html.append("<a href=\"").append(escape(warning.getAssetUrl().toString())).append("\">")
                    .append(escape(warning.getAssetName())).append("</a>");
            }
            html.append("<br/>").append(escape(message(warning))).append("</li>");
        }
        return html.append("</ul></div>").toString();
    }

    public String buildTextString() {
        final StringBuilder text = new StringBuilder();
        text.append(m_localization.introductionText()).append('\n');
        for (Warning warning : ordered()) {
            text.append("- ").append(severity(warning)).append(' ')
                .append(m_localization.warningType(warning.getWarningType())).append(": ")
                .append(warning.getAssetName() == null ? m_localization.permissionRequired() : warning.getAssetName());
            // The link is shown only with a visible name, matching the HTML branch.
            if (warning.getAssetName() != null && warning.getAssetUrl() != null) {
                text.append(" (").append(warning.getAssetUrl()).append(')');
            }
            text.append('\n').append("  ").append(message(warning)).append('\n');
        }
        return text.toString();
    }

    /**
     * escapeHtml4 turns a double quote into &quot;, which keeps the asset URL inside its href
     * attribute.
     */
    private static String escape(String value) {
        return StringEscapeUtils.escapeHtml4(value);
    }
}
