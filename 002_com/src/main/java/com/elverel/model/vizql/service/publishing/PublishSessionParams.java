/*
 * Holds the publishing parameters for a vizql session. Session id, request id and user agent are
 * fixed by the constructor; the other fields are public and filled in later.
 */
package com.elverel.model.vizql.service.publishing;

import com.elverel.model.vizql.session.VizqlParams;

/**
 * Publish vizql session: URL parameters
 */
public class PublishSessionParams extends VizqlParams {
    public final String userAgent;
    public final String requestId;

    public Integer projectId;
    public String workbookName;
    /**
     * Boxed Boolean flags distinguish unset (null) from false; the keychain setup checks
     * saveDbPasswords for null.
     */
    public Boolean noOverwrite;
    public Boolean saveDbPasswords;
    public Boolean displayTabs;
    public int[] oauthCredentialIds;
    public String requestUrl;
    public String locationId;
    public String locationType;

    public PublishSessionParams(String vqlSessionId, String requestId, String userAgent) {
        super(vqlSessionId);
        this.requestId = requestId;
        this.userAgent = userAgent;
    }

}
