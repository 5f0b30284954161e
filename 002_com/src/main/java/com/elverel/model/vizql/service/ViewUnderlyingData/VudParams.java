/*
 * Carries the request fields for an underlying-data or summary export; the constructor turns the
 * table id and caption from null into empty strings, and fileFormat and separator also start
 * empty.
 */
package com.elverel.model.vizql.service.ViewUnderlyingData;

import com.elverel.model.vizql.session.VizqlParams;

public class VudParams extends VizqlParams
{

    /*
     * FORM params
     */

    public boolean m_csv;
    public Long m_maxrows;
    public String m_showall; // non-null to export all columns
    public String underlyingDataTableId;
    public String underlyingDataTableCaption;

    /*
     * JSON params
     */
    public Integer selectX;
    public Integer selectY;
    public boolean summary;

    /**
     * Both defaults are passed unchanged to the internal export service.
     */
    public String fileFormat = "";
    public String separator = "";

    public VudParams(String sessionId, String sheetName) {
        super(sessionId, null, sheetName);
        this.underlyingDataTableId = "";
        this.underlyingDataTableCaption = "";

    }
}
