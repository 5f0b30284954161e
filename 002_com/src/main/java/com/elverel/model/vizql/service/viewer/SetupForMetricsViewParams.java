/*
 * Setup parameters for a metrics view: stores the metrics data id and sets isMetricsView true,
 * leaving workbook, view and revision null.
 */
package com.elverel.model.vizql.service.viewer;

public class SetupForMetricsViewParams extends SetupForViewParams
{
    public String metricsDataId;

    public SetupForMetricsViewParams(String sessionId, String metricsDataId)
    {
        super(sessionId, null, null, null, null, null);
        this.metricsDataId = metricsDataId;
        this.isMetricsView = true;
    }
}
