// Stand-in for com.vallalor.datamonitoring.insight.training.AnomalyDetectionService of the data
// monitoring library: its anomaly detection engine is no served package and can't be had here.
// A run detects nothing and records no signal; it only logs that it was asked.
package com.vallalor.datamonitoring.insight.training;

import com.vallalor.datamonitoring.SheetIdentifier;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

@Service
public class AnomalyDetectionService {

    private static final Logger LOGGER = LoggerFactory.getLogger(AnomalyDetectionService.class);

    public void runAnomalyDetection(final SheetIdentifier sheet) {
        LOGGER.info("No anomaly detection engine is present; nothing detected for {}", sheet);
    }
}
