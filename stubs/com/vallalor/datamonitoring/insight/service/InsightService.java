// Stand-in for com.vallalor.datamonitoring.insight.service.InsightService of the data monitoring
// library, which no served package provides. Its signals come from the anomaly detection engine,
// which can't be had here (see insight.training.AnomalyDetectionService), so no sheet has any.
package com.vallalor.datamonitoring.insight.service;

import com.vallalor.datamonitoring.SheetIdentifier;

import java.sql.Timestamp;
import java.util.Collections;
import java.util.List;

import org.springframework.stereotype.Service;

@Service
public class InsightService {

    /** The sheets of the site with a signal since beginTime: none. */
    public List<SheetIdentifier> getSheetsWithSignals(final int siteId, final Timestamp beginTime) {
        return Collections.emptyList();
    }
}
