/*
 * Builds the suspend-threshold helper from a one-entry config map and checks which failure counts
 * on either side of the configured value it treats as meeting the threshold.
 */
package com.elverel.domain.content.dataalerts.util;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.vallalor.core.config.AppConfigMapAdapter;
import com.elverel.domain.content.dataalerts.entity.DataAlert;

import java.util.Collections;

import org.junit.jupiter.api.Test;

class DataAlertSuspendThresholdHelperTest {

    /** With a threshold of 3, an alert is suspended at its third failure in a row, not before. */
    @Test
    void theFailureThatReachesTheThresholdSuspendsTheAlert() {
        // The threshold is read from the key dataAlerts.SuspendFailureThreshold as the string 3.
        // The alert has nothing set but its failure count.
        DataAlertSuspendThresholdHelper helper = new DataAlertSuspendThresholdHelper(
                new AppConfigMapAdapter(Collections.singletonMap("dataAlerts.SuspendFailureThreshold", "3")));
        DataAlert alert = new DataAlert();

        alert.setFailureCount(2);
        assertFalse(helper.hasSuspendThresholdMet(alert));
        alert.setFailureCount(3);
        assertTrue(helper.hasSuspendThresholdMet(alert));
    }
}
