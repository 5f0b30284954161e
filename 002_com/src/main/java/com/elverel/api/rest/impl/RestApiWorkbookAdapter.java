/*
 * Wraps a workbook so a REST response can read its fields. Almost every getter delegates to the
 * wrapped IWorkbook on each call, so it returns whatever that object holds at that moment. The
 * default view luid is the only value stored apart from the workbook. It is either passed in or
 * looked up once, at construction, through the workbook service for the given user.
 */
package com.elverel.api.rest.impl;

import com.elverel.api.rest.util.RestApiUtils;
import com.elverel.domain.content.workbooks.IWorkbook;
import com.elverel.domain.content.workbooks.IWorkbookService;
import com.elverel.domain.user.IAuthenticatedUser;

import java.util.Collection;
import java.util.Date;

public class RestApiWorkbookAdapter {
    private IWorkbook m_workbook;
    private String m_defaultViewLuid;

    public RestApiWorkbookAdapter(IWorkbook workbook, String defaultViewLuid) {
        m_workbook = workbook;
        m_defaultViewLuid = defaultViewLuid;
    }

    public RestApiWorkbookAdapter(IWorkbook workbook, IAuthenticatedUser user, IWorkbookService wbService) {
        m_workbook = workbook;
        // The lookup runs in the constructor, so every call of this constructor costs a service
        // call and needs getDefaultView to return a view.
        m_defaultViewLuid = wbService.getDefaultView(user, workbook.getId()).getLuid();
    }

    public static RestApiWorkbookAdapter adaptWorkbook(IWorkbook workbooks, String defaultViewLuid) {
        return new RestApiWorkbookAdapter(workbooks, defaultViewLuid);
    }

    public IWorkbook getWorkbooks() {
        return m_workbook;
    }

    public String getId() {
        return m_workbook.getLuid();
    }

    public String getName() {
        return m_workbook.getName();
    }

    /**
     * Content URL and repository URL both read the workbook's repository URL, so they always
     * match.
     */
    public String getContentUrl() {
        return m_workbook.getRepositoryUrl();
    }

    public String getRepositoryUrl() {
        return m_workbook.getRepositoryUrl();
    }

    public boolean getShowTabs() {
        return m_workbook.getDisplayTabs();
    }

    public Collection<String> getTags() {
        return m_workbook.getTags();
    }

    // workbook size in megabytes
    public long getSize() {
        // intValue drops any fractional part of the converted figure, which is then widened to
        // long, so the size is reported in whole megabytes.
        return RestApiUtils.convertBytesToMB(m_workbook.getSize()).intValue();
    }

    public Date getCreatedAt() {
        return m_workbook.getCreatedAt();
    }

    public Date getUpdatedAt() {
        return m_workbook.getUpdatedAt();
    }

    public String getDescription() {
        return m_workbook.getDescription();
    }

    /**
     * The sheet count reported is the workbook's view count.
     */
    public int getSheetCount() {
        return m_workbook.getViewCount();
    }

    public boolean getHasExtracts() {
        return m_workbook.hasRefreshableExtracts();
    }

    public String getDefaultViewId() {
        return m_defaultViewLuid;
    }

}
