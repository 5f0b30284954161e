package com.elverel.core.util;

import java.util.Map;

public class UserAgentUtils {

    public static final String COLON_MOBILE = ":mobile";
    public static final String MOBILE = "mobile";

    /**
     * Only the first value of each parameter is read; a missing key or an empty array counts as
     * unset. The map itself must not be null.
     */
    public static boolean isMobile(String userAgent, Map<String, String[]> parameters) {
        String colonMobileParam = parseParameter(COLON_MOBILE, parameters);
        String mobileParam = parseParameter(MOBILE, parameters);
        return isMobile(userAgent, colonMobileParam, mobileParam);
    }

    public static boolean isMobile(String userAgent, String colonMobileParam, String mobileParam) {
        // Determine mobile status by checking user-agent and optional ":mobile" or "mobile" parameter.
        return isMobileUserAgent(userAgent) || hasMobileParam(colonMobileParam, mobileParam);
    }

    /**
     * Returns true if the user-agent is a mobile device. This does not consider if the
     * mobile HTML parameter (":mobile" or "mobile") is set.
     */
    public static boolean isMobileUserAgent(String userAgent) {
        if (userAgent == null) {
            return false;
        }
        // These checks are case-sensitive, and "Mobile" counts only alongside "AppleWebKit".
        return userAgent.contains("iPad") ||
               userAgent.contains("Android") ||
               (userAgent.contains("AppleWebKit") && userAgent.contains("Mobile"));
    }

    /**
     * Returns true if the user-agent is a mobile device and the mobile HTML parameter is set.
     */
    public static boolean isMobileApp(String userAgent, String mobileParameter) {
        // Unlike isMobile, the parameter alone is not enough: the parameter and a mobile user
        // agent are both required.
        boolean hasMobileOverride = BooleanUtils.toBool(mobileParameter);
        return hasMobileOverride && isMobileUserAgent(userAgent);
    }

    private static boolean hasMobileParam(String colonMobileParam, String mobileParam) {
        return BooleanUtils.toBool(colonMobileParam) || BooleanUtils.toBool(mobileParam);
    }

    private static String parseParameter(String param, Map<String, String[]> parameters) {
        String[] values = parameters.get(param);
        return (values == null || values.length == 0) ? null : values[0];
    }
}
