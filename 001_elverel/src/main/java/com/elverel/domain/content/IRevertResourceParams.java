package com.elverel.domain.content;

import java.util.Locale;

/**
 * Carries the XML base, host and locale that go with a revert request, separate from the resource
 * being reverted.
 */
public interface IRevertResourceParams {
    String getXmlBase();
    String getHost();
    Locale getLocale();
}
