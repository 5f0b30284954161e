package com.elverel.domain.licensing;

import com.elverel.domain.site.ISite;
import com.elverel.domain.user.IAuthenticatedUser;

import java.util.Map;

/**
 * Records the usage reports of identity-based activation.
 */
public interface IIbaReportService {

    /** Keeps the known fields of a report a client sent for the user on the site, and stores it. */
    void validateAndPost(Map<String, String> report, IAuthenticatedUser user, ISite site);

    /** Stores the event of a request for authorization to run. */
    void validateAndPostAtrEvent(IbaReportAtrRequestData atrRequestData);
}
