/*
 * Collects a workbook id and display-tabs flag through chained setters, then wraps them in a
 * single DisplayTabsAuditEventData inside a list.
 */
package com.elverel.domain.content.workbooks.auditevent;

import com.elverel.auditing.IUserAuditHistoryEventData;
import com.elverel.auditing.IUserAuditHistoryEventDataBuilder;

import java.util.ArrayList;
import java.util.List;

public class DisplayTabsAuditEventDataBuilder implements IUserAuditHistoryEventDataBuilder {

    /**
     * Stays null unless withWorkbookId is called, and then the built payload has no workbook id
     * entry.
     */
    private Integer m_workbookId;

    /**
     * Defaults to false when withDisplayTabs is never called.
     */
    private boolean m_displayTabs;

    public DisplayTabsAuditEventDataBuilder() {
    }

    public DisplayTabsAuditEventDataBuilder withWorkbookId(Integer workbookId) {
        this.m_workbookId = workbookId;
        return this;
    }

    public DisplayTabsAuditEventDataBuilder withDisplayTabs(boolean displayTabs) {
        this.m_displayTabs = displayTabs;
        return this;
    }


    /**
     * Each call builds a new list holding exactly one event made from the current field values.
     */
    public List<IUserAuditHistoryEventData> build() {
        List<IUserAuditHistoryEventData> eventData = new ArrayList<>();
        eventData.add(new DisplayTabsAuditEventData(m_workbookId, m_displayTabs));
        return eventData;
    }
}
