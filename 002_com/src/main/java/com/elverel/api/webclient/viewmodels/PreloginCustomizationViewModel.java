/*
 * Carries the prelogin notification image URL and link and a reset password URL.
 */
package com.elverel.api.webclient.viewmodels;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.google.common.base.Strings;

public class PreloginCustomizationViewModel {
    private final String m_preloginNotificationImgUrl;
    private final String m_preloginNotificationImgLink;
    private final String m_resetPasswordUrl;

    public PreloginCustomizationViewModel(String preloginNotificationImgUrl,
                                          String preloginNotificationImgLink,
                                          String resetPasswordUrl) {
        m_preloginNotificationImgUrl = preloginNotificationImgUrl;
        m_preloginNotificationImgLink = preloginNotificationImgLink;
        // An empty reset URL becomes null, and the NON_NULL rule on its getter then leaves the
        // property out of the JSON. The two image values are not normalized, so an empty string
        // there is written as "".
        m_resetPasswordUrl = Strings.isNullOrEmpty(resetPasswordUrl) ? null : resetPasswordUrl;
    }

    public String getPreloginNotificationImgUrl() {
        return m_preloginNotificationImgUrl;
    }
    public String getPreloginNotificationImgLink() {
        return m_preloginNotificationImgLink;
    }

    @JsonInclude(value = JsonInclude.Include.NON_NULL)
    public String getResetPasswordUrl() {
        return m_resetPasswordUrl;
    }
}
