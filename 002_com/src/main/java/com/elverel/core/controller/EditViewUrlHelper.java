package com.elverel.core.controller;

/**
 * Link that opens a view of a workbook for editing: "{sitePrefix}/authoring/{repositoryUrl}/{sheetId}".
 */
public final class EditViewUrlHelper
{
    private static final String EDIT_VIEW_URL = "%s/authoring/%s/%s";

    private EditViewUrlHelper()
    {
    }

    public static String getEditViewUrl(String sitePrefix, String workbookRepositoryUrl, String sheetId)
    {
        return String.format(EDIT_VIEW_URL, sitePrefix == null ? "" : sitePrefix, workbookRepositoryUrl, sheetId);
    }
}
