/*
 * Holds the field names shared between SharingUserNotificationGenerator's content map and its
 * readers: message, content name, view and customized-view identifiers, collection luid, and the
 * key listing context-parameter names.
 */
package com.elverel.domain.content.sharing.notifications;

/**
 * Constant keys that are passed as part of the content from sharing notifications.
 */
public class SharingUserNotificationKeys {
    public static final String SHARE_MESSAGE = "shareMessage";
    public static final String CONTENT_NAME = "contentName";
    public static final String REPOSITORY_URL = "repositoryUrl";
    public static final String SHEET_ID = "sheetId";
    public static final String CV_OWNER_USER_NAME = "cvOwnerUserName";
    public static final String CV_URL_ID = "cvUrlId";
    public static final String CV_LUID = "cvLuid";
    public static final String COLLECTION_LUID = "collectionLuid";
    public static final String CONTEXT_PARAMS_KEYSET = "contextParamsKeySet";
}
