/*
 * Holds what a page showing a view's underlying data needs, as public fields that callers set
 * directly; each getter returns its field unchanged and adds no logic.
 */
package com.elverel.controller.vizql.util;

public class ViewUnderlyingDataViewerModel extends BaseHtmlViewerModel {
    public boolean allowViewUnderlying, allowExportData, showAll, summary;
    /**
     * Boxed Integer rather than int, so selectX and selectY stay null until a caller assigns them.
     */
    public Integer selectX, selectY;
    public String viewUnderlyingDataBaseUrl, datatableCss;

    public boolean getAllowViewUnderlying() {
        return allowViewUnderlying;
    }

    public boolean getAllowExportData() {
        return allowExportData;
    }

    public boolean getShowAll() {
        return showAll;
    }

    public boolean getSummary() {
        return summary;
    }

    public Integer getSelectX() {
        return selectX;
    }

    public Integer getSelectY() {
        return selectY;
    }

    public String getViewUnderlyingDataBaseUrl() {
        return viewUnderlyingDataBaseUrl;
    }

    public String getDatatableCss() {
        return datatableCss;
    }

}
