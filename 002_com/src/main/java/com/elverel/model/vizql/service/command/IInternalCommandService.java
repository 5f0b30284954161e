/*
 * Declares operations that run directly against a native session, which each method takes as its
 * first argument. Results come back as strings, string-to-string maps or a Boolean. The exception
 * is writeThumbnail, which returns nothing.
 */
package com.elverel.model.vizql.service.command;

import com.elverel.model.vizql.util.Capabilities;
import com.elverel.nativeapi.dll.VQLSessionPtr;

import java.util.HashMap;

public interface IInternalCommandService {

    String getBaseSheetAttribute(VQLSessionPtr session, String sheetName, String attributeName, String objectId);


    String ensureLayoutExists(VQLSessionPtr session, String viewName, String layoutName);


    String saveCustomizedView(VQLSessionPtr session, String viewName, String customViewId);


    void writeThumbnail(VQLSessionPtr session,
                        String thumbnailPath,
                        String workbookName,
                        String viewName,
                        String thumbnailSize);


    /**
     * Returns a boxed Boolean, so code that unboxes the result into a boolean throws if null comes
     * back.
     */
    Boolean hasCapability(VQLSessionPtr session, String workbook, Capabilities capability);


    String fillCache(VQLSessionPtr session, String sheetName, String filterField, int fieldCubeDim, boolean readOnly);


    /**
     * Targets one filter within a named workbook and sheet; parentSpecKey, startIndex and
     * maxResultCount are passed along and the result is a string map.
     */
    HashMap<String, String> getFilterItemsJson(final VQLSessionPtr session, final String workbookName,
                                               final String sheetName, final String filterName, final String parentSpecKey, final int
                                                       startIndex, final
                                               int maxResultCount);

    /**
     * Compared with getFilterItemsJson, this takes a search string and customSQL in place of the
     * parent key and start index.
     */
    HashMap<String, String> filterSearchJson(final VQLSessionPtr session, final String workbookName, final String
            sheetName,
                                             final String customSQL, final String searchStr, final String filterName,
                                             final int maxResultCount);


    /**
     * Same inputs as filterSearchJson plus temporaryTableName.
     */
    HashMap<String, String> filterSearchWithIndexJson(final VQLSessionPtr session, final String workbookName, final
    String sheetName,
                                                      final String customSQL,
                                                      final String searchStr, final String filterName,
                                                      final int maxResultCount, final String temporaryTableName);


    /**
     * excludeDuplicates is the only option this export accepts beyond workbook and sheet.
     */
    String exportCrossTab(final VQLSessionPtr session, final String workbookName, final String sheetName,
                          final boolean excludeDuplicates);


    /**
     * port, timestamp and encoding are all passed as strings, so callers convert any numeric
     * values before calling.
     */
    String showDataExportToCSV(VQLSessionPtr session, String workbook, String worksheet, boolean useRAW, boolean ExcludeAgg,
                               String port, String timestamp, String encoding);
}
