package com.elverel.model.vizql.service.dataalert;

import com.elverel.model.vizql.service.viewer.workbookpayload.FetchViewResponse;
import com.elverel.model.vizql.service.viewer.workbookpayload.NormalWorkbookPayloadParams;

/**
 * DataAlert service:
 * 1. Returns alert specification based on the alert id
 */
public interface IDataAlertService {
    /**
     * Fills or clears the response's alert specification and alert view id using the alert id in
     * params.
     */
    void applyDataAlertsEditingDialog(NormalWorkbookPayloadParams params, FetchViewResponse response)
            throws Exception;
}
