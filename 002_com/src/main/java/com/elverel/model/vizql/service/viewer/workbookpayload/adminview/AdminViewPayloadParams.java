package com.elverel.model.vizql.service.viewer.workbookpayload.adminview;

import com.elverel.model.vizql.service.viewer.workbookpayload.NormalWorkbookPayloadParams;

/**
 * All the parameters needed to fetch a workbook payload for admin view URLs.
 */
public class AdminViewPayloadParams extends NormalWorkbookPayloadParams
{
    public String requestHost;
    public String xforwardedHost;
    public String requestPort;
    public String httpReferer;

    public Integer adminViewId;
    public Integer datasourceId;
    public Integer lensId;

    /**
     * Passes false where the customized-view params pass their isAuthoring flag, so admin view
     * params are never built with it true.
     */
    public AdminViewPayloadParams()
    {
        super(false);
    }

}
