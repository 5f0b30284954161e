/*
 * Holds the parameters for publishing an embedded datasource. The session id goes to the
 * VizqlParams parent, and request id and user agent are fixed at construction; all other fields
 * are public and mutable, set afterwards.
 */
package com.elverel.model.vizql.service.publishing;

import com.elverel.model.vizql.session.VizqlParams;

public class PublishEmbeddedDatasourceParams extends VizqlParams {
    public final String requestId;
    public final String userAgent;
    /**
     * The Integer type lets an unset project stay null, while the primitive boolean flags below
     * default to false.
     */
    public Integer projectId;
    public String datasource;
    public String publishedName;
    public String description;
    public boolean noOverwrite;
    public boolean saveDbPasswords;
    public int[] oauthCredentialIds;
    public String requestUrl;
    public String sourceRepositoryUrl;
    public boolean embedCredentialsIsSetByTheUser;

    public PublishEmbeddedDatasourceParams(String vizqlSessionId, String requestId, String userAgent) {
        super(vizqlSessionId);
        this.requestId = requestId;
        this.userAgent = userAgent;
    }
}
