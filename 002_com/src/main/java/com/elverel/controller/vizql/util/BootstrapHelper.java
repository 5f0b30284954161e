package com.elverel.controller.vizql.util;

import com.fasterxml.jackson.databind.JsonMappingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.common.base.MoreObjects;
import com.google.common.base.Splitter;
import com.google.common.base.Strings;
import com.google.common.primitives.Ints;
import com.elverel.core.util.BooleanUtils;
import com.elverel.domain.user.IAuthenticatedUser;
import com.elverel.domain.user.ISystemUserService;
import com.elverel.model.vizql.exception.InvalidRequestException;
import com.elverel.model.vizql.service.session.BootstrapParams;
import com.elverel.model.vizql.service.viewer.ApplySheetLinkParams;
import com.elverel.nativeapi.enums.NavigationSource;
import com.elverel.nativeapi.enums.NavigationType;
import com.elverel.utils.EncodingUtils;
import com.elverel.web.utils.SimpleParams;

import java.io.IOException;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Parses the HTTP request parameters used to bootstrap a new viz session.
 */
public final class BootstrapHelper {

    private static final ObjectMapper OBJECT_MAPPER = new ObjectMapper();

    private SimpleParams m_requestParams;
    private BootstrapParams m_params;

    /**
     * Fills the settings shared by online and offline mode. Missing w and h give an 800x600
     * default for both port sizes.
     */
    private BootstrapHelper(Map<String, String[]> parameterMap, String sessionId, String userAgent, boolean defaultMarkAnimationEnabledValue) throws InvalidRequestException {
        m_params = new BootstrapParams(sessionId);
        m_requestParams = new SimpleParams(parameterMap);
        final int w = (int) m_requestParams.getInteger("w", 800);
        final int h = (int) m_requestParams.getInteger("h", 600);
        final BootstrapParams.PortSize defaultPort = new BootstrapParams.PortSize(w, h);
        // Sets client defaults
        m_params.setUserAgent(Strings.nullToEmpty(userAgent));
        // getPortSizeFor builds a new PortSize from the default, so the worksheet and dashboard
        // sizes never share one object.
        m_params.setWorksheetPortSize(getPortSizeFor("worksheetPortSize", defaultPort));
        m_params.setDashboardPortSize(getPortSizeFor("dashboardPortSize", defaultPort));
        m_params.setLanguage(m_requestParams.getString("language", ""));
        m_params.setLocale(m_requestParams.getString("locale", ""));
        m_params.setWorkbookLocale(m_requestParams.getString("workbookLocale", ""));
        m_params.setClientNum(m_requestParams.getInteger("clientNum", -1));
        // determineNeedsClone re-reads clientNum as a string rather than reusing the value set
        // above.
        m_params.setNeedsClone(BootstrapHelper.determineNeedsClone(m_requestParams, sessionId));
        // Device type override requested by the client at bootstrap time.
        m_params.setDeviceTypeOverride(m_requestParams.getString(":device", ""));
        m_params.setDevicePixelRatio(m_requestParams.getFloat("devicePixelRatio", 1));
        m_params.setImageSizeLimit((int) m_requestParams.getInteger("imageSizeLimit", -1));
        m_params.setTransparentLineMarkLimit((int) m_requestParams.getInteger("transparentLineMarkLimit", -1));
        m_params.setClientRenderPixelLimit((int) m_requestParams.getInteger("clientRenderPixelLimit", -1));
        m_params.setRenderMapsClientSide(Boolean.parseBoolean(m_requestParams.getString("renderMapsClientSide", "false")));
        // Unlike renderMapsClientSide, an absent isBrowserRendering defaults to true.
        m_params.setBrowserRenderingSupportedAndConfigured(BooleanUtils.toBool(m_requestParams.getString("isBrowserRendering", "true")));
        // An explicit request value wins over the user's system setting, even when it is false.
        // Any text other than "true" (ignoring case) parses as false.
        if (m_requestParams.containsKey("isMarkAnimationEnabled"))
        {
            m_params.setIsMarkAnimationEnabled(Boolean.parseBoolean(m_requestParams.get("isMarkAnimationEnabled")));
        }
        else
        {
            m_params.setIsMarkAnimationEnabled(defaultMarkAnimationEnabledValue);
        }
        m_params.setAllowDeferredBootstrap(m_requestParams.getBoolean(":allowDeferredBootstrap", true));
    }

    private ApplySheetLinkParams parseShowParams() throws InvalidRequestException {
        // An absent showParams parses as an empty JSON object. Malformed JSON becomes an
        // InvalidRequestException.
        final String showParams = m_requestParams.getString("showParams", "{}");
        try {
            final ApplySheetLinkParams result = OBJECT_MAPPER.readValue(showParams, ApplySheetLinkParams.class);
            // A missing revertType is stored as "" so later readers never see null.
            result.setRevertType(MoreObjects.firstNonNull(result.getRevertType(), ""));
            return result;
        } catch (IOException ex) {
            throw new InvalidRequestException(ex);
        }
    }

    /**
     * This concrete subclass gives Jackson the String key and value types, which a raw Map.class
     * could not carry.
     */
    private static class StringMap extends HashMap<String, String> {
    }

    /**
     * Flag values arrive as strings and go through BooleanUtils.toBool. An absent parameter yields
     * an empty, unmodifiable map.
     */
    private Map<String, Boolean> parseSessionFlags() throws InvalidRequestException {
        final String sessionFlags = m_requestParams.getString(":session_feature_flags", "{}");
        final Map<String, Boolean> result = new HashMap<>();
        try {
            for (Map.Entry<String, String> value : OBJECT_MAPPER.readValue(sessionFlags, StringMap.class).entrySet()) {
                result.put(value.getKey(), BooleanUtils.toBool(value.getValue()));
            }
        } catch (IOException ex) {
            throw new InvalidRequestException(ex);
        }
        return Collections.unmodifiableMap(result);
    }

    /**
     * Builds up the bootstrap parameters for online mode.
     *
     * @throws InvalidRequestException thrown if sheet_id is null or empty or a parameter cannot be parsed.
     */
    private void parseOnlineParamsHelper() throws InvalidRequestException {
        // sheet_id is URL-decoded before the emptiness check, so a value that decodes to "" is
        // rejected.
        final String sheetId = EncodingUtils.urlDecode(m_requestParams.getString("sheet_id", ""));
        throwIfEmptyOrNull("sheet_id", sheetId);
        m_params.setSheetName(sheetId);
        m_params.setShowParams(parseShowParams());
        m_params.setSessionFlags(parseSessionFlags());
        // A non-numeric value makes Integer.parseInt throw an unchecked NumberFormatException, not
        // InvalidRequestException.
        m_params.setBrowserRenderingThreshold(Integer.parseInt(m_requestParams.getString("browserRenderingThreshold", "100")));
        m_params.setFilterTileSize(Integer.parseInt(m_requestParams.getString("filterTileSize", "-100")));
        m_params.setVerboseMode(BooleanUtils.toBool(m_requestParams.getString("verboseMode", "true")));
        // This replaces the imageSizeLimit the constructor already set; an absent parameter gives
        // -1 again.
        m_params.setImageSizeLimit(Integer.parseInt(m_requestParams.getString("imageSizeLimit", "-1")));
        // This defaults to the worksheet port size, so it relies on the constructor having set
        // that first.
        m_params.setClientDimension(getPortSizeFor("clientDimension", m_params.getWorksheetPortSize()));
        m_params.setAllowAutogenWorksheetPhoneLayouts(BooleanUtils.toBool(m_requestParams.getString("allowAutogenWorksheetPhoneLayouts", "false")));
        m_params.setStickySessionKey(m_requestParams.getString("stickySessionKey", ""));
        m_params.setSyncSessionState(m_requestParams.getString("sync_session_state", ""));
        m_params.setFormatDataValueLocally(BooleanUtils.toBool(m_requestParams.getString("formatDataValueLocally", "false")));
        m_params.setKeychainVersion(m_requestParams.getLong("keychain_version", 0));
        // Unlike the other strings here, an absent value stays null rather than "".
        m_params.setRecoveryOldSessionId(m_requestParams.getString(":recover_old_session_id", null));
        m_params.setRecoveryTickets(tryParseSessionRecoveryTickets(m_requestParams));
    }

    /**
     * Performs all the parsing and validation required to initiate a new viz.
     *
     * @param parameterMap                     The HTTP request parameters posted into the bootstrap URL.
     * @param sessionId                        The unique sessionID to be associated to this new viz.
     * @param userAgent                        The user agent character string used by the current client when requesting the viz.
     * @param user                             Connected user
     * @param systemUserService                system user service
     * @return The initialized BootStrapParameters object containing all the initializers for a new viz session.
     * @throws InvalidRequestException thrown if there is a problem with bootstrap parameters.
     */
    public static BootstrapParams parseParams(final Map<String, String[]> parameterMap, final String sessionId, final String userAgent, final IAuthenticatedUser user, final ISystemUserService systemUserService) throws InvalidRequestException {
        // The user's mark animation setting is only a default; the request parameter overrides it.
        final boolean defaultMarkAnimationEnabledValue = systemUserService.getMarkAnimationEnabled(user);
        final BootstrapHelper self = new BootstrapHelper(parameterMap, sessionId, userAgent, defaultMarkAnimationEnabledValue);
        self.parseOnlineParamsHelper();
        return self.m_params;
    }

    /**
     * Builds up the bootstrap parameters required for offline mode.
     *
     * @param parameterMap                    The HTTP request parameters posted into the bootstrap URL.
     * @param sessionId                       The unique sessionID to be associated to this new viz.
     * @param userAgent                       The user agent character string used by the current client when requesting the viz.
     * @param user                            Connected user
     * @param systemUserService               system user service
     * @param sheetId                         The id of the exported sheet.
     * @param browserRenderingThreshold       The browser rendering threshold for this visualization.
     * @param filterTileSize                  The filter tile size for this visualization.
     * @param debugEnabled                    Whether debugging of the specified visualization is enabled.
     * @return The initialized BootStrapParameters object containing all the initializers for a new viz session.
     * @throws InvalidRequestException thrown if there is a problem with bootstrap parameters.
     */
    public static BootstrapParams parseParamsForOfflineMode(final Map<String, String[]> parameterMap, final String sessionId, final String userAgent, final String sheetId, final int browserRenderingThreshold, final int filterTileSize, final boolean debugEnabled, final IAuthenticatedUser user, final ISystemUserService systemUserService) throws InvalidRequestException {
        final boolean defaultMarkAnimationEnabledValue = systemUserService.getMarkAnimationEnabled(user);
        final BootstrapHelper self = new BootstrapHelper(parameterMap, sessionId, userAgent, defaultMarkAnimationEnabledValue);
        self.parseOfflineParamsHelper(sheetId, browserRenderingThreshold, filterTileSize, debugEnabled);
        return self.m_params;
    }

    /**
     * Offline values come from the arguments, not from request parameters beyond the
     * constructor's, so this never throws.
     */
    private void parseOfflineParamsHelper(final String sheetId, final int browserRenderingThreshold, final int filterTileSize, final boolean debugEnabled) {
        m_params.setSheetName(sheetId);
        m_params.setVerboseMode(debugEnabled);
        m_params.setShowParams(new ApplySheetLinkParams());
        m_params.setStickySessionKey("");
        m_params.setSyncSessionState("");
        m_params.setFormatDataValueLocally(false);
        m_params.setBrowserRenderingThreshold(browserRenderingThreshold);
        m_params.setFilterTileSize(filterTileSize);
        m_params.setSessionFlags(Collections.unmodifiableMap(new HashMap<String, Boolean>()));

        // Set fields that normally get filled in by parseOnlineParamsHelper.
        m_params.setClientDimension(m_params.getWorksheetPortSize());
        m_params.setAllowAutogenWorksheetPhoneLayouts(true);
        m_params.setIsOfflineMode(true);
    }

    private static Logger s_logger = LoggerFactory.getLogger(BootstrapHelper.class);

    /**
     * A session is reused only when navType parses to Reload and clientNum is an integer other
     * than -1. Any other case needs a clone, including an empty or unknown navType. navSrc only
     * affects the log line.
     */
    private static boolean determineNeedsClone(SimpleParams requestParams, String sessionId) {
        String navType = requestParams.getString("navType", "");
        String navSrc = requestParams.getString("navSrc", "");
        // Ints.tryParse returns null for text such as "abc", which maps to -1 and so forces a
        // clone.
        int clientNumber = Optional.ofNullable(requestParams.getString("clientNum", "-1"))
                .map(Ints::tryParse)
                .orElse(-1);
        NavigationType navTypeEnum = null;
        if (!navType.isEmpty()) {
            try {
                navTypeEnum = NavigationType.forValue(navType);
            } catch (RuntimeException e) {
                // An unknown value is kept only as log text; the enum stays null.
                navType = "exception, param='" + navType + "'";
            }
        }
        NavigationSource navSrcEnum = null;
        if (!navSrc.isEmpty()) {
            try {
                navSrcEnum = NavigationSource.forValue(navSrc);
            } catch (RuntimeException e) {
                navSrc = "exception, param='" + navSrc + "'";
            }
        }

        boolean canReuse = navTypeEnum != null && navTypeEnum == NavigationType.Reload && clientNumber != -1;
        boolean needsClone = !canReuse;

        s_logger.info("SessionId= " + sessionId + " needsClone=" + (needsClone ? "y" : "n") + " navType=" + navType +
                " navSrc=" + navSrc + " clientNumber=" + clientNumber);
        return needsClone;
    }

    /**
     * The JSON parameter, when present, wins. Otherwise a fresh copy of the default is returned,
     * or null when there is no default.
     */
    private BootstrapParams.PortSize getPortSizeFor(String paramName, BootstrapParams.PortSize defaultPort) throws InvalidRequestException {
        try {
            final String worksheetStr = m_requestParams.getString(paramName, null);
            if (worksheetStr != null) {
                return OBJECT_MAPPER.readValue(worksheetStr, BootstrapParams.PortSize.class);
            } else if (defaultPort == null) {
                return null;
            } else {
                return new BootstrapParams.PortSize(defaultPort.getW(), defaultPort.getH());
            }
        } catch (JsonMappingException e) {
            throw new InvalidRequestException(e);
        } catch (IOException e) {
            throw new InvalidRequestException(e);
        }
    }

    private static void throwIfEmptyOrNull(String key, String value) throws InvalidRequestException {
        if (Strings.isNullOrEmpty(value)) {
            throw new InvalidRequestException(String.format("Parameter %s is null or empty", key));
        }
    }

    //
    // Parses the comma-separated session recovery tickets; null when the parameter is absent.
    //
    private static List<String> tryParseSessionRecoveryTickets(SimpleParams requestParams) {
        // For example, " a, ,b " gives [a, b]. An empty string gives an empty list, not null.
        String tickets = requestParams.getString(":recover_session_state_tickets", null);
        if (tickets == null) {
            return null;
        }
        return Splitter.on(",").trimResults().omitEmptyStrings().splitToList(tickets);
    }
}
