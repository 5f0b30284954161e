package com.elverel.model.vizql.service.metrics;

import com.elverel.model.vizql.service.session.BaseResponse;

/**
 * The id under which the recorded metrics were saved.
 */
public class SaveMetricsDataResponse extends BaseResponse
{
    public Integer metricsDataId;
}
