/*
 * Immutable record of one remote agent's details, exposed as public final fields and filled only
 * through the Jackson creator constructor. This class has no ignore-unknown setting, so under
 * Jackson's default configuration JSON carrying extra properties fails to bind.
 */
package com.elverel.api.webclient.viewmodels;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * A ViewModel for an LiveQuery Remote Agent assigned to a site
 */
public class SiteAdminRemoteAgentViewModel {
    public final String id;
    public final String agentName;
    public final String ownerId;
    public final String ownerFriendlyName;
    public final String deviceId;
    /**
     * Kept as the received text; nothing here parses or validates it.
     */
    public final String lastUsed;
    /**
     * Boxed, so unlike the primitive flags it stays null when the JSON omits it.
     */
    public final Boolean pooled; // pooled mode
    public final boolean modifiable;
    /**
     * Primitive int: an absent value binds as 0.
     */
    public final int extractRefreshDatasourceCount;
    public final boolean inServiceMode;
    public final boolean supportsLiveQuery;
    public final String version;
    public final boolean needsUpgrade;
    public final String poolId;

    /**
     * Each parameter binds to the JSON property of the same name; absent primitive properties
     * default to false or 0, while absent strings become null.
     */
    @JsonCreator
    public SiteAdminRemoteAgentViewModel(
            @JsonProperty("id") String id,
            @JsonProperty("agentName") String agentName,
            @JsonProperty("ownerId") String ownerId,
            @JsonProperty("ownerFriendlyName") String ownerFriendlyName,
            @JsonProperty("deviceId") String deviceId,
            @JsonProperty("lastUsed") String lastUsed,
            @JsonProperty("pooled") Boolean pooled,
            @JsonProperty("modifiable") boolean modifiable,
            @JsonProperty("extractRefreshDatasourceCount") int extractRefreshDatasourceCount,
            @JsonProperty("inServiceMode") boolean inServiceMode,
            @JsonProperty("supportsLiveQuery") boolean supportsLiveQuery,
            @JsonProperty("version") String version,
            @JsonProperty("needsUpgrade") boolean needsUpgrade,
            @JsonProperty("poolId") String poolId) {
        this.id = id;
        this.agentName = agentName;
        this.ownerId = ownerId;
        this.ownerFriendlyName = ownerFriendlyName;
        this.deviceId = deviceId;
        this.lastUsed = lastUsed;
        this.pooled = pooled;
        this.modifiable = modifiable;
        this.extractRefreshDatasourceCount = extractRefreshDatasourceCount;
        this.inServiceMode = inServiceMode;
        this.supportsLiveQuery = supportsLiveQuery;
        this.version = version;
        this.needsUpgrade = needsUpgrade;
        this.poolId = poolId;
    }
}
