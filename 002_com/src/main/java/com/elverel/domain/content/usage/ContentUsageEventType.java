package com.elverel.domain.content.usage;

/**
 * Kinds of content usage that are recorded. Events that show people using the content delay the
 * automatic pausing of its extract refreshes; scheduled refreshes and administrative changes don't.
 */
public enum ContentUsageEventType {
    ACCESS_VIEW(true),
    DOWNLOAD(true),
    PRINT_WORKBOOK_VIEW(true),
    PRINT_WORKBOOK_VIEW_PDF(true),
    PRINT_WORKBOOK_VIEW_PNG(true),
    PRINT_WORKBOOK_VIEW_PPTX(true),
    PRINT_WORKBOOK_DATA_CSV(true),
    DATASERVER_LOAD(true),
    PUBLISH_WORKBOOK(true),
    REPUBLISH_WORKBOOK(true),
    CHANGE_DESCRIPTION(true),
    TOGGLE_DISPLAY_TABS(true),
    CREATE_EXTRACTS(true),
    MANUAL_EXTRACT_REFRESH(true),
    SCHEDULED_EXTRACT_REFRESH(false),
    ENCRYPT_EXTRACTS(false),
    DECRYPT_EXTRACTS(false),
    REKEY_EXTRACTS(false),
    CHANGE_OWNER(false),
    MOVE(false),
    /**
     * Marks content found without usage. It counts as usage when usage rows are read, so that the
     * flags themselves are found; recording one never removes another.
     */
    INACTIVITY_FLAG(true);

    private final boolean m_delaysAutoPauseRefresh;

    ContentUsageEventType(boolean delaysAutoPauseRefresh) {
        m_delaysAutoPauseRefresh = delaysAutoPauseRefresh;
    }

    public boolean delaysAutoPauseRefresh() {
        return m_delaysAutoPauseRefresh;
    }
}
