package com.elverel.domain.mentions.notifications.usernotifications;

/**
 * These are map keys that the generator writes and the formatters and templates read. A key must
 * be spelled the same on every side.
 */
public class CommentingMentionUserNotificationKeys {
    /** Comment date */
    public static final String COMMENT_DATE = "commentDate";

    /** Comment text */
    public static final String COMMENT_TEXT = "commentText";

    /** URL of the view that the mention is referenced in */
    public static final String VIEW_URL = "viewUrl";

    /** Repository URL of the workbook containing the view */
    public static final String REPOSITORY_URL = "repositoryUrl";

    /** Name of the view, linked to the view URL */
    public static final String VIEW_NAME_WITH_URL = "viewNameWithUrl";

    /** Name of the view that the mention is referenced in */
    public static final String VIEW_NAME = "viewName";

    /** Name of the workbook containing the view */
    public static final String WORKBOOK_NAME = "workbookName";

    /** Sheet Id associated with the view */
    public static final String SHEET_ID = "sheetId";

    /** Friendly name of the user that made the comment */
    public static final String SENDER_FRIENDLY_NAME = "senderFriendlyName";

    /** ID of the user that made the comment */
    public static final String SENDER_USER_ID = "senderUserId";

    /** ID of the comment */
    public static final String COMMENT_ID = "commentId";

    /** ID of the site the mention is from */
    public static final String SITE_ID = "siteId";

    /** Map key for the TableauEntity field holding the View */
    public static final String VIEW_ENTITY = "viewEntity";

    public static final String VIZ_SNAPSHOT = "vizSnapshot";

    public static final String VIEW_THUMBNAIL = "viewThumbnail";

    public static final String SHOW_VIZ_SNAPSHOT = "showVizSnapshot";

    /**
     * These are resource paths of FreeMarker templates. The Slack formatter loads this one through
     * getResource.
     */
    public static final String COMMENTING_MENTION_SLACK_NOTIFICATION_TEXT_TEMPLATE_FTL = "slackTemplates/commentingMentionSlackNotificationTextMessageTemplate.text.ftl";

    public static final String COMMENTING_MENTION_NOTIFICATION_TEMPLATE_TEXT_FTL = "emailTemplates/commentingMentionNotificationTemplate.text.ftl";

    public static final String COMMENTING_MENTION_NOTIFICATION_TEMPLATE_HTML_FTL = "emailTemplates/commentingMentionNotificationTemplate.html.ftl";
}
