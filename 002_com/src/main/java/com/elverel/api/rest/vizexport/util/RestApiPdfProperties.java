/*
 * Holds the settings of one PDF export: the viz size and pixel ratio used for rendering, the page
 * size and orientation, maxAge, and a show-command string set after construction. The two static
 * checks tell whether a raw string names a known page size or orientation.
 */
package com.elverel.api.rest.vizexport.util;

import com.elverel.domain.subscription.PageOrientation;
import com.elverel.domain.subscription.PageSizeOption;

public class RestApiPdfProperties {

    public static final float DEFAULT_PIXEL_RATIO = 1.0f;

    private int m_vizHeight;
    private int m_vizWidth;
    private float m_vizPixelRatio;
    private PageSizeOption m_pdfPageSize;
    private PageOrientation m_pdfPageOrientation;
    private Integer m_maxAge;
    /**
     * Empty by default, so hasShowCommands is false until a show-command string is set.
     */
    private String m_showCommands = "";

    /**
     * Stores page size and orientation exactly as given, including null. Only the other
     * constructor substitutes defaults.
     */
    public RestApiPdfProperties(int vizHeight, int vizWidth, float vizPixelRatio,
            PageSizeOption pageSizeOption, PageOrientation pageOrientation, Integer maxAge) {
        m_vizHeight = vizHeight;
        m_vizWidth = vizWidth;
        m_vizPixelRatio = vizPixelRatio;
        m_pdfPageSize = pageSizeOption;
        m_pdfPageOrientation = pageOrientation;
        m_maxAge = maxAge;
    }

    /**
     * Example: new RestApiPdfProperties(null, null, 60) yields 800 by 600 at ratio 1.0, with
     * UNSPECIFIED size and PORTRAIT orientation.
     */
    public RestApiPdfProperties(PageSizeOption pageSizeOption, PageOrientation pageOrientation,
            Integer maxAge) {
        m_vizHeight = ExportTypeExtensionsHelper.DEFAULT_VIZ_HEIGHT;
        m_vizWidth = ExportTypeExtensionsHelper.DEFAULT_VIZ_WIDTH;
        m_vizPixelRatio = ExportTypeExtensionsHelper.DEFAULT_VIZ_STANDARD_PIXEL_RATIO;
        m_pdfPageSize = pageSizeOption != null ? pageSizeOption : PageSizeOption.UNSPECIFIED;
        m_pdfPageOrientation = pageOrientation != null ? pageOrientation : PageOrientation.PORTRAIT;
        m_maxAge = maxAge;
    }
    
    /**
     * Matches each constant's toString, ignoring case. A null argument returns false because
     * equalsIgnoreCase(null) is false.
     */
    public static boolean isSupportedSize(String sizeParam) {
        for (PageSizeOption efs : PageSizeOption.values()) {
            if (efs.toString().equalsIgnoreCase(sizeParam)) {
                return true;
            }

        }
        return false;
    }

    public static boolean isSupportedOrientation(String orientationParam) {
        for (PageOrientation efo : PageOrientation.values()) {
            if (efo.toString().equalsIgnoreCase(orientationParam)) {
                return true;
            }

        }
        return false;
    }

    public int getVizHeight() {
        return m_vizHeight;
    }

    public int getVizWidth() {
        return m_vizWidth;
    }

    public float getVizPixelRatio() {
        return m_vizPixelRatio;
    }

    public PageSizeOption getPdfPageSize() {
        return m_pdfPageSize;
    }

    public PageOrientation getPdfPageOrientation() {
        return m_pdfPageOrientation;
    }

    public final String getShowCommandString() {
        return m_showCommands;
    }

    public final void setShowCommandString(String s) {
        m_showCommands = s;
    }

    /**
     * Counts any non-empty text, including whitespace only, unlike the isNotBlank check in
     * RestApiImageProperties.
     */
    public final boolean hasShowCommands() {
        return m_showCommands.length() != 0;
    }
    
    public Integer getMaxAge() {
        return m_maxAge;
    }

}
