/*
 * Holds one workbook display-tabs audit event and turns it into a key/value payload for the audit
 * history, using the public constants as map keys.
 */
package com.elverel.domain.content.workbooks.auditevent;

import com.elverel.auditing.UserAuditHistoryEventData;

import java.util.HashMap;
import java.util.Map;

public class DisplayTabsAuditEventData extends UserAuditHistoryEventData {
    public static final String EVENT_TYPE = "DisplayTabsAuditEventData";
    public static final String WORKBOOK_ID = "workbookId";
    public static final String DISPLAY_TABS = "displayTabs";
    private Integer m_workbookId;
    private boolean m_displayTabs;

    public DisplayTabsAuditEventData(Integer workbookId, boolean displayTabs) {
        this.m_workbookId = workbookId;
        this.m_displayTabs = displayTabs;
    }

    public String eventType() {
        return EVENT_TYPE;
    }

    @Override
    public Map<String, Object> getEventPayload() {
        Map<String, Object> eventData = new HashMap<>();
        // A null workbook id leaves the key out instead of storing null, but the flag is always
        // written, so a null id with tabs off gives {displayTabs=false}.
        if (this.m_workbookId != null) {
            eventData.put(WORKBOOK_ID, this.m_workbookId);
        }
        eventData.put(DISPLAY_TABS, this.m_displayTabs);
        return eventData;
    }
}
