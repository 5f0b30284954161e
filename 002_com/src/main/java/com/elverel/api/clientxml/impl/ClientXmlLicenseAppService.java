/*
 * Receives client-submitted reports and authorization-to-run requests for an authenticated user
 * and passes them on to the licensing services. collectIbaReport first checks that identity-based
 * activation reporting is enabled for the user and site. It then bounds the raw JSON length,
 * parses the JSON into a flat string map, logs only whitelisted keys and hands the map to the IBA
 * report service. requestAuthorizationToRun delegates to the server license service and, when
 * reporting is enabled, posts a success or failure event before returning or rethrowing.
 * collectReport applies similar length and field-count checks to usage reports, but only logs bad
 * input instead of throwing. The static JSON mapper and key whitelist are shared by all calls and
 * are filled at class load.
 */
package com.elverel.api.clientxml.impl;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.elverel.api.clientxml.IClientXmlLicenseAppService;
import com.elverel.domain.exceptions.InvalidParameterException;
import com.elverel.domain.exceptions.errorcodes.CommonErrorCode;
import com.elverel.domain.licensing.AuthorizationToRunDTO;
import com.elverel.domain.licensing.AuthorizeToRunResult;
import com.elverel.domain.licensing.IIbaReportService;
import com.elverel.domain.licensing.ILicenseManagementService;
import com.elverel.domain.licensing.IServerLicenseService;
import com.elverel.domain.licensing.IbaReportAtrRequestData;
import com.elverel.domain.site.ISite;
import com.elverel.domain.site.ISiteService;
import com.elverel.domain.user.IAuthenticatedUser;

import java.io.IOException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class ClientXmlLicenseAppService implements IClientXmlLicenseAppService {
    private final Logger m_logger = LoggerFactory.getLogger(ClientXmlLicenseAppService.class);
    /**
     * Character limit (String.length) on the raw, untrimmed content for both report paths; it is
     * checked before parsing, so oversized payloads never reach Jackson.
     */
    private static final int REPORT_FORM_MAX_LENGTH = 2000;
    /**
     * collectReport posts only maps with fewer than this many entries, so at most 24 fields; the
     * IBA path does not use this limit.
     */
    private static final int REPORT_FORM_FIELD_NUM = 25;

    private static final ObjectMapper JSON_MAPPER = new ObjectMapper();

    private final IServerLicenseService m_serverLicenseService;

    private final ILicenseManagementService m_licenseReportValidator;

    private final IIbaReportService m_ibaReportService;

    private final ISiteService m_siteService;

    /**
     * Whitelist filled once in the static block below; keys outside it are never written by
     * logNonPersonallyIdentifiableValues.
     */
    private static final Set<String> NON_PERSONALLY_IDENTIFIABLE_KEYS = new HashSet<String>();

    private static final String IBA_USER_ID = "ibaUserId";
    private static final String SITE_ID = "siteId";
    private static final String USER_ROLE = "userRole";

    static {
        NON_PERSONALLY_IDENTIFIABLE_KEYS.add(IBA_USER_ID);
        NON_PERSONALLY_IDENTIFIABLE_KEYS.add(SITE_ID);
        NON_PERSONALLY_IDENTIFIABLE_KEYS.add("deviceFingerprint");
        NON_PERSONALLY_IDENTIFIABLE_KEYS.add("productType");
        NON_PERSONALLY_IDENTIFIABLE_KEYS.add(USER_ROLE);
        NON_PERSONALLY_IDENTIFIABLE_KEYS.add("hostName");
        NON_PERSONALLY_IDENTIFIABLE_KEYS.add("productVersion");
        NON_PERSONALLY_IDENTIFIABLE_KEYS.add("registrationDate");
        NON_PERSONALLY_IDENTIFIABLE_KEYS.add("atrExpirationDate");
        NON_PERSONALLY_IDENTIFIABLE_KEYS.add("hardwareSerialNumber");
        NON_PERSONALLY_IDENTIFIABLE_KEYS.add("customRegistrationField");
        NON_PERSONALLY_IDENTIFIABLE_KEYS.add("machineOs");
        NON_PERSONALLY_IDENTIFIABLE_KEYS.add("virtualMachine");
        NON_PERSONALLY_IDENTIFIABLE_KEYS.add("atrChainId");
        NON_PERSONALLY_IDENTIFIABLE_KEYS.add("domainInformation");
    }

    @Autowired
    public ClientXmlLicenseAppService(ISiteService siteService, 
    		IServerLicenseService serverLicenseService, 
    		IIbaReportService ibaReportService, 
    		ILicenseManagementService licenseReportValidator) {
        m_siteService = siteService;
        m_serverLicenseService = serverLicenseService;
        m_ibaReportService = ibaReportService;
        m_licenseReportValidator = licenseReportValidator;
    }

    /**
     * Logs the given map's values whose keys are non-personally identifiable.
     *
     * @param ibaReportJsonDataMap
     *            the map whose content is to be logged.
     */
    private void logNonPersonallyIdentifiableValues(final Map<String, String> ibaReportJsonDataMap) {
        // Builds a filtered copy so the input map passed on later is left untouched; e.g.
        // {"siteId":"s1","name":"x"} is logged as {siteId=s1}, in HashMap order.
        final Map<String, String> nonPersonallyIdentifiableValues = new HashMap<String, String>();
        for (final Map.Entry<String, String> nameValue : ibaReportJsonDataMap.entrySet()) {
            if (NON_PERSONALLY_IDENTIFIABLE_KEYS.contains(nameValue.getKey())) {
                nonPersonallyIdentifiableValues.put(nameValue.getKey(), nameValue.getValue());
            }
        }
        m_logger.info("collectIbaReport(): nonPII content = " + nonPersonallyIdentifiableValues);
    }

    @Override
    public void collectIbaReport(final IAuthenticatedUser user, String content) {
        m_logger.debug("collectIbaReport(): START.");
        // The site is resolved first because its LUID and IBA flag feed the enablement check; when
        // reporting is disabled the method returns quietly, even for invalid content.
        final ISite site = m_siteService.getSite(user, user.getSiteId());
        if (!m_serverLicenseService.isIdentityBasedActivationReportingEnabled(user.getUser().getLuid(), site.getLuid(), site.isIdentityBasedActivationEnabled())) {
            m_logger.info("Identity Based Activation Reporting is NOT enabled. collectIbaReport() will NOT be called.");
            return;
        }
        // throwExceptionInvalidIbaContent always throws, so later steps see only non-blank
        // content; whitespace-only content counts as empty here.
        if (content == null || content.trim().isEmpty()) {
            m_logger.warn("collectIbaReport: Content is null or empty.");
            throwExceptionInvalidIbaContent();
        }

        // The length is measured before trimming, so 2001 characters are rejected even if most of
        // them are spaces.
        if (content.length() > REPORT_FORM_MAX_LENGTH) {
            m_logger.warn("collectIbaReport: Content max length exceeded.");
            throwExceptionInvalidIbaContent();
        }
        m_logger.debug("collectIbaReport(): content = " + content);

        try {
            // Binds a flat JSON object to String values; nested objects or arrays fail to bind and
            // raise an IOException subtype, which lands in the first catch below. An empty object
            // {} parses to an empty map and takes the else branch.
            final Map<String, String> ibaReportJsonDataMap = JSON_MAPPER.readValue(content, new TypeReference<Map<String, String>>() {
            });
            logNonPersonallyIdentifiableValues(ibaReportJsonDataMap);
            if (ibaReportJsonDataMap != null && !ibaReportJsonDataMap.isEmpty()) {
            	m_ibaReportService.validateAndPost(ibaReportJsonDataMap, user, site);
            }else {
                m_logger.warn("collectIbaReport(): ibaReportJsonDataMap is null or empty.");
                throwExceptionInvalidIbaContent();
            }
        } catch (IOException e) {
        	m_logger.error("collectIbaReport(): Invalid parsing result for JSON Client String.");
            m_logger.error("collectIbaReport(): e.getMessage() = " + e.getMessage(), e);
            throwExceptionInvalidIbaContent();
        } catch (Throwable t) {
        	m_logger.error("collectIbaReport(): Invalid parsing result on receiving end.");
            m_logger.error("collectIbaReport(): t.getMessage() = " + t.getMessage(), t);
            throwExceptionInvalidIbaContent();
        }
        m_logger.debug("collectIbaReport(): END.");
    }

    /**
     * Declared void but never returns normally; each call site ends that path by throwing.
     */
    private void throwExceptionInvalidIbaContent() {
        throw new InvalidParameterException(CommonErrorCode.UNEXPECTED_PARAMETER_VALUE, "Invalid IBA Content.  See Vizportal Server Logs for specifics.");
    }

    @Override
    public AuthorizeToRunResult requestAuthorizationToRun(final IAuthenticatedUser user, final AuthorizationToRunDTO authorizationToRunDTO) {
        // User and site are resolved outside the try, so a failure here propagates without posting
        // any ATR event.
        final String userLuid = user.getUser().getLuid();
        final ISite userSite = m_siteService.getSite(user, user.getSiteId());
        final String siteLuid = userSite.getLuid();
        try {
            m_logger.debug("Requesting authorization to run");
            final AuthorizeToRunResult authorizeToRunResult = m_serverLicenseService.requestAuthorizationToRun(user, authorizationToRunDTO);
            // Enablement is checked only after the authorization succeeded, and the success event
            // is posted before the result is returned; a failure while posting falls into the
            // catch below and also posts a failure event.
            if (m_serverLicenseService.isIdentityBasedActivationReportingEnabled(userLuid, siteLuid, userSite.isIdentityBasedActivationEnabled())) {
                IbaReportAtrRequestData ibaReportAtrRequestData = buildIbaReportAtrRequestData(authorizationToRunDTO);
                ibaReportAtrRequestData.indicateAtrIssuanceSucceeded();
                m_ibaReportService.validateAndPostAtrEvent(ibaReportAtrRequestData);
            }
            return authorizeToRunResult;
        } catch (Throwable t) {
            m_logger.error("Error/exception occurred: " + t.getMessage());
            if (m_serverLicenseService.isIdentityBasedActivationReportingEnabled(userLuid, siteLuid, userSite.isIdentityBasedActivationEnabled())) {
                IbaReportAtrRequestData ibaReportAtrRequestData = buildIbaReportAtrRequestData(authorizationToRunDTO);
                ibaReportAtrRequestData.indicateAtrIssuanceFailed();
                m_ibaReportService.validateAndPostAtrEvent(ibaReportAtrRequestData);
            }
            throw t;
        }
    }

    /**
     * Copies identity fields from the DTO, plus the product and device fingerprint from its nested
     * request; the caller marks success or failure on the result afterwards.
     */
    private IbaReportAtrRequestData buildIbaReportAtrRequestData(final AuthorizationToRunDTO authorizationToRunDTO) {
        IbaReportAtrRequestData ibaReportAtrRequestData = new IbaReportAtrRequestData();
        ibaReportAtrRequestData.setIbaUserId(authorizationToRunDTO.getIbaUserid());
        ibaReportAtrRequestData.setServerUserName(authorizationToRunDTO.getServerUserName());
        ibaReportAtrRequestData.setSiteId(authorizationToRunDTO.getSiteId());
        ibaReportAtrRequestData.setSiteLuid(authorizationToRunDTO.getSiteLuid());
        ibaReportAtrRequestData.setUserRole(authorizationToRunDTO.getUserRole());
        ibaReportAtrRequestData.setProductType(authorizationToRunDTO.getAuthorizationToRunRequest().getProduct());
        ibaReportAtrRequestData.setDeviceFingerprint(authorizationToRunDTO.getAuthorizationToRunRequest().getDeviceFingerprint());
        ibaReportAtrRequestData.setServerEmail(authorizationToRunDTO.getServerEmail());
        return ibaReportAtrRequestData;
    }

    @Override
    public void collectReport(String content, String version) {
        // Unlike the IBA path, invalid content is only logged and nothing is thrown; the message
        // says null or empty even when the content is over the length limit.
        if (content == null || content.trim().isEmpty() || content.length() > REPORT_FORM_MAX_LENGTH) {
            m_logger.info("licUsagereport: Content is null or empty.");
        } else {
        	int versionNum = 0;
        	m_logger.info("licUsagereport: version number is:" + version);
        	// Only one- or two-character versions are parsed, e.g. "12" gives 12 while "123"
        	// leaves 0; non-numeric text such as "ab" throws NumberFormatException, which is
        	// outside the try and reaches the caller.
        	if ((version != null) && !version.isEmpty() && (version.length()<3))
        		versionNum = Integer.parseInt(version);
            m_logger.info("licUsagereport: content received is:" + content);

            try {

                Map<String, String> map = JSON_MAPPER.readValue(content, new TypeReference<Map<String, String>>() {
                });

                // Posts only maps with 1 to 24 entries; larger or empty maps are dropped without
                // any log.
                if (map != null && !map.isEmpty() && map.size() < REPORT_FORM_FIELD_NUM) {

                    m_licenseReportValidator.validateAndPost(map, versionNum);
                }
            } catch (IOException e) {
                m_logger.error("licUsagereport: Invalid parsing result for JSON Client String.");
                m_logger.error("licUsagereport: e.getMessage() = " + e.getMessage(), e);
            }
        }
    }
}
