package com.elverel.domain.user.auth;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.HashMap;
import java.util.Map;

/**
 * What a session keeps for viz sessions, stored as JSON in the session's shared_vizql_write
 * column. Keys this version does not know are ignored when reading.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class VizqlSessionData {
    /** Id of the user a trusted ticket signed in, or null when the session is not trusted. */
    public Integer trustedUser;
    /** Sticky viz session key to the viz session id kept for it. */
    public Map<String, String> googleTabs = new HashMap<>();
    /** Published data source name to whether its credentials are saved. */
    public Map<String, Boolean> publishedDsToSaveCredentialsMap = new HashMap<>();
    /** Encrypted keychain of the session, and the id of the asset key it is encrypted with. */
    public String sessionKC;
    public Integer sessionKCAssetKeyID;
    /** Encrypted keychain kept only for a short time, with its asset key id. */
    public String ephemeralKC;
    public Integer ephemeralKCAssetKeyID;
    /** When the ephemeral keychain was last written, in milliseconds since the epoch. */
    public Long accessTime;
}
