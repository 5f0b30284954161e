/*
 * Reports whether a site has creator and viewer capacity, serialized under fixed JSON names from
 * public final fields.
 */
package com.elverel.api.webclient.viewmodels;

import com.fasterxml.jackson.annotation.JsonProperty;

public class ServerSiteCapacityInfoViewModel
{
    public final @JsonProperty("hasCreatorCapacity") boolean hasCreatorCapacity;
    public final @JsonProperty("hasViewerCapacity") boolean hasViewerCapacity;

    /**
     * Author capacity becomes hasCreatorCapacity and basic capacity becomes hasViewerCapacity.
     */
    public ServerSiteCapacityInfoViewModel(final boolean hasAuthorCapacity, final boolean hasBasicCapacity)
    {
        this.hasCreatorCapacity = hasAuthorCapacity;
        this.hasViewerCapacity = hasBasicCapacity;
    }
}
