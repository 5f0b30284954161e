/*
 * Holds a deleted sharer's id and two names in public fields that Jackson serializes directly.
 */
package com.elverel.api.webclient.viewmodels;

import com.fasterxml.jackson.annotation.JsonProperty;

public class ShareDeletedSharerViewModel {
    public ShareDeletedSharerViewModel(int id, String name, String friendlyName) {
        this.id = id;
        this.name = name;
        this.friendlyName = friendlyName;
    }

    public int id;
    /**
     * The JSON key is "username", not "name".
     */
    @JsonProperty("username")
    public String name;
    /**
     * The JSON key is "displayName".
     */
    @JsonProperty("displayName")
    public String friendlyName;
}
