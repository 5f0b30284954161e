/*
 * Picks the device-type override for a request. A non-empty device type from the user's show
 * options wins; otherwise, only under ALLOW_OVERRIDE, the value of the first cookie named
 * device_layout_override is used. In every other case the empty string comes back, meaning no
 * override.
 */
package com.elverel.controller.vizql.util;

import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;

public final class DeviceTypeOverrideResolver {

    public static final String DEVICE_LAYOUT_OVERRIDE_COOKIE_NAME = "device_layout_override";

    public static enum CookieBehavior {
        ALLOW_OVERRIDE,
        IGNORE_OVERRIDE
    }

    private final CookieBehavior m_cookieBehavior;

    public DeviceTypeOverrideResolver(final CookieBehavior cookieBehavior) {
        m_cookieBehavior = cookieBehavior;
    }

    public String resolve(final HttpServletRequest request, final UserShowOptions userOptions) {
        // getDeviceType must not return null here, since isEmpty is called on it directly.
        if (! userOptions.getDeviceType().isEmpty()) {
            return userOptions.getDeviceType();
        } else if (m_cookieBehavior == CookieBehavior.ALLOW_OVERRIDE && request.getCookies() != null) {
            for (Cookie cookie : request.getCookies()) {
                if (cookie != null && DEVICE_LAYOUT_OVERRIDE_COOKIE_NAME.equals(cookie.getName())) {
                    return cookie.getValue();
                }
            }

            return "";
        } else {
            return "";
        }
    }
}
