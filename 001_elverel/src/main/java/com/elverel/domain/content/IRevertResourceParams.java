package com.elverel.domain.content;

import com.elverel.domain.LocalizationInfo;

/**
 * Carries the XML base, host and localization info that go with a revert request, separate from
 * the resource being reverted.
 */
public interface IRevertResourceParams {
    String getXmlBase();
    String getHost();
    /** The language and locale of the request. */
    LocalizationInfo getLocalizationInfo();
    /** The client identifier of the request. */
    String getUserAgent();
    /** The unique identifier of the request. */
    String getRequestId();
}
