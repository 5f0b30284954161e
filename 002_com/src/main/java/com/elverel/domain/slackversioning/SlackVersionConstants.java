package com.elverel.domain.slackversioning;

/** Constants for the strings used in sending a slack bot version upgrade request to site admins. */
public final class SlackVersionConstants {
    // The subject (title) for email
    public static final String LOCALIZATION_SUBJECT
            = "slack.app.upgrade.email.notification.subject";
    public static final String LOCALIZATION_INTRODUCTION
            = "slack.app.upgrade.email.notification.introduction";
    public static final String LOCALIZATION_ACTION
            = "slack.app.upgrade.email.notification.action";
    // It explains the Slack store upgrade steps.
    public static final String LOCALIZATION_STEPS
            = "slack.app.upgrade.email.notification.steps";
    public static final String LOCALIZATION_REASON
            = "slack.app.upgrade.email.notification.reason";
    public static final String LOCALIZATION_PRIVACY
            = "slack.app.upgrade.email.notification.footer.privacy";

    /**
     * These are model variable names, so each must match the name the .ftl templates reference.
     */
    public static final String SUBJECT                      = "subject";
    public static final String INTRODUCTION                 = "introduction";
    public static final String ACTION                       = "action";
    public static final String STEPS                        = "steps";
    public static final String REASON                       = "reason";
    public static final String PRIVACY                      = "privacy";
    public static final String FOOTER                       = "footer";
    public static final String COPYRIGHT                    = "copyright";

    /**
     * Loaded from /emailTemplates on the classpath; the .html.ftl suffix is what makes the
     * notifier's FreeMarker configuration apply the HTML output format.
     */
    public static final String SLACK_VERSION_EMAIL_HTML_TEMPLATE =
            "slackVersionUpgradeEmailTemplate.html.ftl";
    public static final String SLACK_VERSION_EMAIL_TEXT_TEMPLATE =
            "slackVersionUpgradeEmailTemplate.text.ftl";

}
