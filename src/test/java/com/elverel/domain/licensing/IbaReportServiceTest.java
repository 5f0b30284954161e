/*
 * Checks how an ATR event becomes a stored report. An anonymous license management service copies
 * each map passed to validateAndPost into a local map, and the test reads back the action,
 * fingerprint and user id keys.
 */
package com.elverel.domain.licensing;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import java.util.HashMap;
import java.util.Map;

import org.junit.jupiter.api.Test;

class IbaReportServiceTest {

    @Test
    void anAtrEventIsStoredWithItsOutcomeAndNoProductKey() {
        Map<String, String> stored = new HashMap<>();
        IbaReportService service = new IbaReportService(new ILicenseManagementService() {
            @Override
            public void validateAndPost(Map<String, String> report, int tableVersion) {
                // Keeps every entry of the report; tableVersion is not used here.
                stored.putAll(report);
            }

            @Override
            public void purge() {
            }
        });
        IbaReportAtrRequestData data = new IbaReportAtrRequestData();
        data.setIbaUserId("iba-1");
        data.setDeviceFingerprint("fp");
        // Marks the issuance as failed, which the first assertion expects to appear as
        // ACTION_ATR_FAILED.
        data.indicateAtrIssuanceFailed();
        service.validateAndPostAtrEvent(data);

        assertEquals(IbaReportService.ACTION_ATR_FAILED, stored.get("action"));
        // The device fingerprint is stored under umn, and the user id under action_key on the next
        // line.
        assertEquals("fp", stored.get("umn"));
        assertEquals("iba-1", stored.get("action_key"));
        // An ATR event carries no product keys, so the key must be absent altogether, not present
        // with an empty value.
        assertFalse(stored.containsKey("product_keys"));
    }
}
