package com.elverel.domain.licensing;

import com.elverel.domain.site.ISite;
import com.elverel.domain.user.IAuthenticatedUser;

import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * Records the usage reports of identity-based activation as desktop reports: the known fields of an
 * IBA report (or of an authorization-to-run event) are renamed to the desktop report's keys and
 * handed to the license management service, which filters, truncates and stores them (one record
 * per product keys, machine and action).
 *
 * <p>An identity-based activation has no product key, so the stored record has none: nothing here
 * makes up a key or a license. The device fingerprint is the record's machine number, the IBA user
 * id its action key, and the action tells an IBA usage report from an ATR event.
 */
@Service
public class IbaReportService implements IIbaReportService {

    private static final Logger LOGGER = LoggerFactory.getLogger(IbaReportService.class);

    /** Version of the desktop report format the renamed maps follow. */
    static final int DESKTOP_REPORT_TABLE_VERSION = 1;

    /** Action of the records of the usage reports clients send. */
    static final String ACTION_IBA_REPORT = "iba_report";
    /** Action of an authorization to run that was issued. */
    static final String ACTION_ATR_ISSUED = "iba_atr_issued";
    /** Action of an authorization to run that was refused or failed. */
    static final String ACTION_ATR_FAILED = "iba_atr_failed";
    /** Action of an authorization-to-run request whose outcome was not given. */
    static final String ACTION_ATR_REQUESTED = "iba_atr_requested";

    /**
     * The IBA report keys kept, with the desktop report key each becomes. Keys not listed are
     * dropped.
     */
    static final Map<String, String> IBA_TO_DESKTOP_KEYS = new HashMap<>();

    static {
        IBA_TO_DESKTOP_KEYS.put("ibaUserId", "action_key");
        IBA_TO_DESKTOP_KEYS.put("deviceFingerprint", "umn");
        IBA_TO_DESKTOP_KEYS.put("productType", "product_name");
        IBA_TO_DESKTOP_KEYS.put("productVersion", "app_version");
        IBA_TO_DESKTOP_KEYS.put("userRole", "type");
        IBA_TO_DESKTOP_KEYS.put("hostName", "host_name");
        IBA_TO_DESKTOP_KEYS.put("registrationDate", "registration_date");
        IBA_TO_DESKTOP_KEYS.put("atrExpirationDate", "expiration_date");
        IBA_TO_DESKTOP_KEYS.put("hardwareSerialNumber", "bios_serial");
        IBA_TO_DESKTOP_KEYS.put("machineOs", "os_version");
        IBA_TO_DESKTOP_KEYS.put("domainInformation", "domain");
    }

    private final ILicenseManagementService m_licenseManagementService;

    @Autowired
    public IbaReportService(ILicenseManagementService licenseManagementService) {
        m_licenseManagementService = licenseManagementService;
    }

    @Override
    @Transactional
    public void validateAndPost(Map<String, String> report, IAuthenticatedUser user, ISite site) {
        if (report == null || report.isEmpty()) {
            return;
        }
        Map<String, String> desktopReport = toDesktopReport(report, user, site);
        m_licenseManagementService.validateAndPost(desktopReport, DESKTOP_REPORT_TABLE_VERSION);
    }

    @Override
    @Transactional
    public void validateAndPostAtrEvent(IbaReportAtrRequestData atrRequestData) {
        if (atrRequestData == null) {
            return;
        }
        Map<String, String> desktopReport = toDesktopReport(atrRequestData);
        LOGGER.debug("Recording ATR event {} for site {}", desktopReport.get("action"), atrRequestData.getSiteLuid());
        m_licenseManagementService.validateAndPost(desktopReport, DESKTOP_REPORT_TABLE_VERSION);
    }

    /**
     * The desktop report map of a client's IBA report: the known keys renamed, the server user's
     * name and e-mail and the site's name added, and the IBA report action. Null and empty values
     * are dropped.
     */
    static Map<String, String> toDesktopReport(Map<String, String> report, IAuthenticatedUser user, ISite site) {
        Map<String, String> desktopReport = new HashMap<>();
        for (Map.Entry<String, String> entry : report.entrySet()) {
            String desktopKey = IBA_TO_DESKTOP_KEYS.get(entry.getKey());
            if (desktopKey != null) {
                putIfPresent(desktopReport, desktopKey, entry.getValue());
            }
        }
        if (user != null) {
            putIfPresent(desktopReport, "user_id", user.getName());
            putIfPresent(desktopReport, "email", user.getEmail());
        }
        if (site != null) {
            putIfPresent(desktopReport, "company", site.getName());
        }
        desktopReport.put("action", ACTION_IBA_REPORT);
        return desktopReport;
    }

    /** The desktop report map of an authorization-to-run event; its action tells the outcome. */
    static Map<String, String> toDesktopReport(IbaReportAtrRequestData data) {
        Map<String, String> desktopReport = new HashMap<>();
        putIfPresent(desktopReport, "action_key", data.getIbaUserId());
        putIfPresent(desktopReport, "umn", data.getDeviceFingerprint());
        putIfPresent(desktopReport, "product_name", data.getProductType());
        putIfPresent(desktopReport, "type", data.getUserRole());
        putIfPresent(desktopReport, "user_id", data.getServerUserName());
        putIfPresent(desktopReport, "email", data.getServerEmail());
        Boolean succeeded = data.getAtrIssuanceSucceeded();
        String action = succeeded == null ? ACTION_ATR_REQUESTED
                : succeeded ? ACTION_ATR_ISSUED : ACTION_ATR_FAILED;
        desktopReport.put("action", action);
        return desktopReport;
    }

    private static void putIfPresent(Map<String, String> map, String key, String value) {
        if (value != null && !value.trim().isEmpty()) {
            map.put(key, value);
        }
    }
}
