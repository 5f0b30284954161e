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
}
