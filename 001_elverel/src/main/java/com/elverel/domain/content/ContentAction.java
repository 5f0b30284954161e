package com.elverel.domain.content;

/**
 * All actions that can be performed on a specific content (Workbook/Datasource)
 */
public enum ContentAction {
    /**
     * These constants are the keys of the map from IDatasourceService.getDatasourceActions, so
     * renaming one renames that key.
     */
    LAUNCH_WEB_AUTHORING,
    DELETE,
    DOWNLOAD,
    CHANGE_PERMISSIONS,
    CHANGE_OWNER,
    CHANGE_NAME,
    CHANGE_PROJECT,
    ADD_REMOVE_TAGS,
    TOGGLE_DISPLAY_TABS,
    CHANGE_CONNECTION,
    CHANGE_DESCRIPTION,
    ADD_COMMENT,
    VIEW_COMMENTS,
    REFRESH_EXTRACT,
    // Actions the later content services and web client ask about as well; appended so the
    // constants above keep their positions.
    CHANGE_CERTIFICATION,
    CHANGE_CONTACT,
    CHANGE_NLP_SETTING,
    CHANGE_SETTINGS,
    CREATE_EXTRACTS,
    CREATE_PREDICTIVE_MODEL,
    CREATE_PROJECT,
    CREATE_SUBSCRIPTION,
    DECRYPT_EXTRACTS,
    DELETE_LINKED_TASK,
    DISABLE_ACCELERATION,
    EDIT,
    EDIT_ALLOWED_PUBLISHED_DATASOURCE,
    EDIT_DATASOURCE,
    EDIT_DATA_FRESHNESS,
    EDIT_DESCRIPTION,
    EDIT_LINKED_TASK,
    ENABLE_ACCELERATION,
    ENCRYPT_EXTRACTS,
    EXTRACTS_TO_LIVE,
    LAUNCH_CONNECTED_EXPERIENCE,
    MANAGE_EXTRACT,
    MANAGE_FLOW,
    NLP,
    RUN_FLOW,
    RUN_LINKED_TASK,
    SEND_EMAIL,
    SHARE,
    UPDATE_REMOVE_DATA_QUALITY,
    VERSION_MANAGEMENT,
    VIEW_DATA_QUALITY,
    WEB_EDIT_FLOW,
    WEB_EDIT_PUBLISHED_CONNECTION,
    WHO_HAS_SEEN_THIS_VIEW,
}
